/*
 * Exercises general price lists through the contract manager, both over the proxy and as a bean.
 * It covers currency defaulting and the numeric-code lookup, the lists offered to a contract price
 * list, and inactivation reaching the customers' links. It also covers ratifying general and
 * customer prices, and the products with a wash price of customer-owned garments. Tests that touch
 * the database directly open a session, seed their own rows and end the session in finally.
 * Outcomes are read straight from the tables with value, so what the calls wrote is checked rather
 * than what they returned.
 */
package obvatia.dal.customer;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractMgr;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.product.Product;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.proxy.ProxyAppServer;

/**
 * The general price lists: one made on the screen (no currency) gets the currency of the country of the user's
 * business unit's plant, so that a price update can run on it, and a taken code gives way to the one after the highest
 * numeric code of its price type; a contract price list offers the active lists of its
 * price type that the contract does not hold yet; inactivating a contract price list ends it and, when asked, the
 * links of the contract's customers to its general list that run beyond it. The ratification lists the prices of a list
 * (of its currency) and a customer's own prices not ratified yet, ratifies those confirmed and deletes those refused.
 * The products with a wash price of customer-owned garments come with their description.
 */
class PDGeneralPriceListTest {

	@Test
	void aListMadeOnTheScreenGetsThePlantCountrysCurrency() throws Exception {
		// Country 1 gets currency 1 and plant 1 moves into country 1, so a list created without a
		// currency inherits 1 through the plant's country.
		TestServer.startOn("prices", "update COUNTRY set DEFAULTCURRENCY_ID = 1 where COUNTRY_ID = 1", "update PLANT set COUNTRY_ID = 1 where PLANT_ID = 1");
		GeneralPriceList gpl = new GeneralPriceList();
		gpl.setCode("WASH-NEW");
		gpl.setPriceType(1);
		gpl.setActive(true);

		// No currency is set on the object; the check below reads the stored row.
		long id = ProxyAppServer.getInstance().getContractMgr().genericCreate(gpl);

		assertEquals("1", value("select CURRENCY_ID from GENERALPRICELIST where GENERALPRICELIST_ID = " + id));
		// The added row has the numeric code 91670, so the lookup for type 1 answers 91671, one
		// above it. WASH-NEW is not numeric and does not count.
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (91671, '91670', 1)");
		assertEquals("91671", ProxyAppServer.getInstance().getContractMgr().getMaxNumericCodeForType(1));
	}

	@Test
	void aContractPriceListIsOfferedTheListsItLacksAndItsEndReachesTheCustomersLinks() throws Exception {
		TestServer.openSession();
		try {
			// Contract 91501 already holds RENT-A and RENT-C is inactive, so of the three type-2
			// lists only RENT-B should be offered. Customers 91501 and 91502 both link to RENT-A
			// with no inactive date, but only 91501 is a customer of the contract.
			TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, ACTIVE) values (91501, 'RENT-A', 2, 'Y')",
					"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, ACTIVE) values (91502, 'RENT-B', 2, 'Y')",
					"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, ACTIVE) values (91503, 'RENT-C', 2, 'N')",
					"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, STARTDATE, ENDDATE) values (91501, 91501, 91501,"
							+ " DATE '2020-01-01', DATE '2099-12-31')",
					"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (91501, 91501, 91501,"
							+ " DATE '2020-01-01', DATE '2099-12-31')",
					"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE)"
							+ " values (91501, 91501, 91501, 2, 1, DATE '2020-01-01')",
					"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE)"
							+ " values (91502, 91502, 91501, 2, 1, DATE '2020-01-01')");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);

			List<?> offered = contractMgr.getAllGeneralPriceListsForContractPriceListCombo(2, 91501);
			// Other type-2 lists may exist in the database, so only the codes RENT-A to RENT-C are
			// compared.
			assertEquals(List.of("RENT-B"), offered.stream().map(gpl -> ((GeneralPriceList) gpl).getCode()).filter(code -> code.matches("RENT-[ABC]")).toList());

			ContractPriceList cpl = new ContractPriceList(91501);
			cpl.setContract(new Contract(91501));
			cpl.setGeneralPriceList(new GeneralPriceList(91501));
			cpl.setEndDate(Date.valueOf("2025-06-30"));
			// Passing true asks for the customers' links to end too. Customer 91501's link gets
			// the new end date as DATEINACTIVE. Customer 91502, not on the contract, keeps its
			// open link.
			contractMgr.inactivateContractPriceList(cpl, true);

			assertEquals("2025-06-30", value("select to_char(ENDDATE, 'YYYY-MM-DD') from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = 91501"));
			assertEquals("2025-06-30", value("select to_char(DATEINACTIVE, 'YYYY-MM-DD') from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = 91501"));
			assertEquals(null, value("select DATEINACTIVE from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = 91502"));
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void theRatificationListsTheUnratifiedPricesRatifiesOneAndDeletesTheOther() throws Exception {
		TestServer.openSession();
		try {
			// Prices 91511 and 91512 have no ratification user and 91513 has one, so only the
			// first two await ratification. The customer's sales price 91511 is its own,
			// unratified price.
			TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, ACTIVE, CURRENCY_ID) values (91511, 'WASH-R', 1, 'Y', 1)",
					"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (91511, 91511, 91511, DATE '2026-01-01', 1.2)",
					"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (91512, 91511, 91512, DATE '2026-01-01', 1.4)",
					"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, RATIFICATIONUSER_ID)"
							+ " values (91513, 91511, 91513, DATE '2026-01-01', 1.6, 1)",
					"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CURRENCY_ID) values (91511, 91511, 'Ratified hotel', 1)",
					"insert into CUSTOMERSALESPRICE (CUSTOMERSALESPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (91511, 91511, 91511, DATE '2026-01-01', 9)");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);

			List<DTOPriceRatification> prices = contractMgr.getGeneralPricesForRatificationDialog(1, 91511, 1);
			assertEquals(List.of(91511L, 91512L), prices.stream().map(price -> price.getPriceID()).toList());
			// Only the last argument differs: with 2 instead of the list's currency 1, nothing is
			// listed.
			assertTrue(contractMgr.getGeneralPricesForRatificationDialog(1, 91511, 2).isEmpty());
			// Confirming sets a ratification user on 91511, and deleting removes row 91512
			// entirely; the combined count of 1 and 0 checks both.
			contractMgr.confirmRatificationForGeneralPrices(List.of(prices.get(0)));
			contractMgr.deleteGeneralPricesForRatification(List.of(prices.get(1)));
			assertEquals("1 0", value("select (select count(*) from GENERALWASHPRICE where GENERALWASHPRICE_ID = 91511 and RATIFICATIONUSER_ID is not null)"
					+ " || ' ' || (select count(*) from GENERALWASHPRICE where GENERALWASHPRICE_ID = 91512) from DUAL"));

			// Price type 4 is the one the customer-price test saves sales prices under. The
			// customer's price of 9 is listed, and after confirmation the same query is empty, so
			// confirmed prices drop out.
			List<DTOPriceRatification> own = contractMgr.getCustomerPricesForRatificationDialog(91511, 4, 1);
			assertEquals(List.of(9.0), own.stream().map(price -> price.getPrice()).toList());
			contractMgr.confirmRatificationForCustomerPrices(own);
			assertTrue(contractMgr.getCustomerPricesForRatificationDialog(91511, 4, 1).isEmpty());
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void theProductsWithAWashPriceOfCustomerOwnedGarmentsComeWithTheirDescription() throws Exception {
		TestServer.openSession();
		try {
			// Both products sit on list lines of customer 92700 with a wash price. Only COG-COAT's
			// price has price type 2; RENT-COAT's has type 1 and is left out. A description row
			// goes in for every language, so it is found whatever language is in use.
			TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (92701, 'COG-COAT')", "insert into PRODUCT (PRODUCT_ID, CODE) values (92702, 'RENT-COAT')",
					"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) select 92701, LANGUAGE_ID, 'Own coat' from LANGUAGE",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (92701, 92700, 92701)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (92702, 92700, 92702)",
					"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE) values (92701, 92701, 2, 1)",
					"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE) values (92702, 92702, 1, 1)");

			List<String> products = new ArrayList<String>();
			for (Object product : Main.getBean(ContractMgr.class).getAllProductsWithCOGPrice()) {
				// Other products may also have such a price, so the result is narrowed to these
				// two ids.
				if (((Product) product).getID() >= 92701 && ((Product) product).getID() <= 92702) {
					products.add(((Product) product).getCode() + " " + ((Product) product).getStrDescription());
				}
			}

			assertEquals(List.of("COG-COAT Own coat"), products);
		} finally {
			TestServer.endSession();
		}
	}
}
