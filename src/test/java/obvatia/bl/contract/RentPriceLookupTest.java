/*
 * Seeds price lists together with rent, sales, budget-protection and insurance prices for one
 * customer per test, and compares what the contract manager's lookups return through the client
 * proxy with the seeded values. Every seeded price starts well before the current day, which the
 * lookups get as an ABSUtil long. The two anniversary tests instead open a server session, insert
 * a plant process for process 15 and run it in a transaction through the application access bean.
 * They then read the customer's price rows back with SQL and end the session in finally.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

/**
 * The wearer inventory's rent price lookups through the contract manager: a product's rent price comes from the
 * customer's own price, else from the rent price list of its contract before a general one of higher priority, and
 * is -999 without one; the default price for a number of changes a week is that of exactly that number; the
 * priority of the customer's own prices is that of its list that names no general price list. The contract customer's
 * price lists are those of the contract's lists. An emblem line's sales price is that of its product for the
 * template's customer. The scheduled price update at the anniversary date raises the customer's own prices by its
 * contract's percentages from that date and moves the anniversary on a year.
 */
class RentPriceLookupTest {

	@Test
	void aCustomersRentPriceComesFromItsOwnPriceThenItsContractListBeforeTheGeneralOne() throws Exception {
		// Customer 6301 has lists of price type 2 with priority 1 (general list 6301) and priority
		// 2 (general list 6302), and only 6302 is the contract's list. Product 6301 costs 3 on the
		// first list and 5 on the second. Product 6302 costs 3 on the first list and has an own
		// price of 2. Product 6303 has no price at all. Product 6304 has two list prices of rent
		// type 2, for 2 and 3 changes a week.
		TestServer.start("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE) values (6301, 'RP-1', DATE '2020-01-01', DATE '2099-12-31')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (6301, 6301, 6301, DATE '2020-01-01', DATE '2099-12-31')",
				"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, STARTDATE, ENDDATE) values (6301, 6301, 6302, DATE '2020-01-01', DATE '2099-12-31')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (6301, 6301, 6301, 2, 1, DATE '2020-01-01')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (6302, 6301, 6302, 2, 2, DATE '2020-01-01')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (6303, 6301, 7, 3, DATE '2020-01-01')",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (6301, 6301, 6301, DATE '2020-01-01', 3)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (6302, 6302, 6301, DATE '2020-01-01', 5)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (6303, 6301, 6302, DATE '2020-01-01', 3)",
				"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (6301, 6301, 6301, 6302, DATE '2020-01-01', 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK) values (6304, 6301, 6304, DATE '2020-01-01', 1.5, 2, 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK) values (6305, 6301, 6304, DATE '2020-01-01', 2.5, 2, 3)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (6304, 6301, 6303, 4, 1, DATE '2020-01-01')",
				"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (6301, 6303, 6305, DATE '2020-01-01', 7.5)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// The answer is 5, not 3: the contract's list wins although the other list has priority 1.
		assertEquals(5.0, contractMgr.getRentProductPricePerCustomer(6301, 6301));
		// The customer's own price of 2 wins over the list price of 3.
		assertEquals(2.0, contractMgr.getRentProductPricePerCustomer(6301, 6302));
		// Product 6303 has no price row anywhere, and the lookup answers -999.0.
		assertEquals(-999.0, contractMgr.getRentProductPricePerCustomer(6301, 6303));
		// Only list 6302 comes back: of the customer's lists, only that one matches the contract's
		// price-list row.
		assertEquals(List.of(6302L), ProxyAppServer.getInstance().getCustomerMgr().populatePriceListsPerContractTable(6301, 6301).stream()
				.map(priceList -> priceList.getID()).toList());

		long today = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));
		// Asking for 3 changes a week finds product 6304's row priced 2.5.
		assertEquals(2.5, contractMgr.getDefaultWearerInventoryPrice(3, 6301, 6304, 0, 0, today, true, false).getPrice());
		// There is no row for 4 changes a week, and the rows for 2 and 3 are not used in its
		// place, so the result is null.
		assertNull(contractMgr.getDefaultWearerInventoryPrice(4, 6301, 6304, 0, 0, today, true, false));
		// List 6303 of type 7 names no general list and has priority 3.
		assertEquals(3, contractMgr.getSpecificPriceListPriority(6301, 7, today));
		// The only type 4 list names general list 6303, so there is no own list of that type and
		// the answer is -1.
		assertEquals(-1, contractMgr.getSpecificPriceListPriority(6301, 4, today));

		// The template and the line are new objects with ID -1; the lookup is given the template's
		// customer and the line's product, with nothing stored for them.
		EmblemTemplate template = new EmblemTemplate(-1L);
		template.setCustomer(new Customer(6301));
		EmblemTemplateLine emblem = new EmblemTemplateLine(-1L);
		emblem.setEmblemTemplate(template);
		emblem.setProduct(new Product(6305));
		// Price type 4 leads to the customer's list 6304, whose general list 6303 holds the sales
		// price 7.5 for product 6305.
		assertEquals(7.5, contractMgr.findPrice(4, emblem, today).getPrice());
	}

	@Test
	void aBudgetProtectionOrInsurancePriceComesFromTheCustomersOwnPriceElseFromItsInsuranceList() throws Exception {
		// Customer 6501's list holds a budget-protection price of 0.7 for component 2 and an
		// insurance price of 0.9. The customer also has an own budget price of 0.4 and an
		// image-care price of 1.1, both for size 6502 only.
		TestServer.start("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (6501, 6501, 6501, 9, 1, DATE '2020-01-01')",
				"insert into GENERALBGPROTECTIONPRICE (GENERALBGPROTECTIONPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICECOMPONENT, STARTDATE, PRICE) values (6501, 6501, 6501, 2, DATE '2020-01-01', 0.7)",
				"insert into CUSTOMERBGPROTECTIONPRICE (CUSTOMERBGPROTECTIONPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICECOMPONENT, STARTDATE, PRICE) values (6501, 6501, 6501, 6502, 2, DATE '2020-01-01', 0.4)",
				"insert into GENERALINSURANCEPRICE (GENERALINSURANCEPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (6501, 6501, 6501, DATE '2020-01-01', 0.9)",
				"insert into CUSTOMERIMAGECAREPRICE (CUSTOMERIMAGECAREPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE) values (6501, 6501, 6501, 6502, DATE '2020-01-01', 1.1)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		long today = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));
		// Size 6502 with component 2 finds the customer's own price of 0.4.
		assertEquals(0.4, contractMgr.findBudgetPrice(6501, 6501, 6502, 2, today).getPrice());
		// Size 6503 has no own price, so the list's 0.7 for component 2 is used.
		assertEquals(0.7, contractMgr.findBudgetPrice(6501, 6501, 6503, 2, today).getPrice());
		// Component 3 has no price anywhere, and here the answer is null rather than the -999 that
		// the rent lookup gives.
		assertNull(contractMgr.findBudgetPrice(6501, 6501, 6503, 3, today));
		// With true, the customer's image-care price of 1.1 is returned; with false, the list's
		// insurance price of 0.9 comes back even though the customer has a price for the same
		// size.
		assertEquals(1.1, contractMgr.findInsurancePrice(6501, 6501, 6502, 0, today, true).getPrice());
		assertEquals(0.9, contractMgr.findInsurancePrice(6501, 6501, 6502, 0, today, false).getPrice());
	}

	@Test
	void theAnniversaryProcessRaisesTheCustomersOwnPricesByTheContractsPercentagesAndMovesTheAnniversaryOnAYear() throws Exception {
		// The session stays open across the inserts, the run and the checks, and ends in finally.
		TestServer.openSession();
		try {
			TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (15, 'Anniversary prices', 'AnniversaryPrices')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (6401, 1, 15, 0, 0, 1, 1)",
					"insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, ANNIVERSARYPRICEADJ, NEXTANNIVERSARYDATE, FIXEDRENTPERC, FIXEDWASHPERC)"
							+ " values (6401, 6401, 1, DATE '2025-03-01', 10, 0)",
					"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE) values (6401, 6401, 6401, DATE '2024-01-01', 2)",
					"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE) values (6402, 6401, 6401, DATE '2024-06-01', 3)",
					"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE) values (6403, 6401, 6402, DATE '2025-03-01', 4)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (6401, 6401, 6401)",
					"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE) values (6401, 6401, DATE '2024-01-01', 1)");
			// The process is loaded by its plant-process ID and run inside a transaction.
			TestServer.inTransaction("RentPriceLookupTest", () -> Main.getBean(ApplicationAccessService.class)
					.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(6401), false, null, null));
			assertEquals(List.of("6401 2024-01-01 2", "6401 2024-06-01 3", "6401 2025-03-01 3.3000", "6402 2025-03-01 4"),
					TestServer.rows("select PRODUCTLISTPERCUSTOMER_ID || ' ' || TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || PRICE from CUSTOMERRENTPRICE where CUSTOMER_ID = 6401 order by 1"));
			// With a wash percentage of 0, the single wash price of 1 stays and no new row is
			// added.
			assertEquals(List.of("1"), TestServer.rows("select PRICE || '' from CUSTOMERWASHPRICE where PRODUCTLISTPERCUSTOMER_ID = 6401"));
			// The anniversary moves on exactly one year.
			assertEquals(List.of("2026-03-01"), TestServer.rows("select TO_CHAR(NEXTANNIVERSARYDATE, 'YYYY-MM-DD') from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = 6401"));
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void theAnniversaryProcessRaisesTheLatestRentPriceOfEachTypeOfRentOfALine() throws Exception {
		TestServer.openSession("anniversaryrent");
		try {
			TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (15, 'Anniversary prices', 'AnniversaryPrices')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (6411, 1, 15, 0, 0, 1, 1)",
					"insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, ANNIVERSARYPRICEADJ, NEXTANNIVERSARYDATE, FIXEDRENTPERC) values (6411, 6411, 1, DATE '2025-03-01', 10)",
					"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE) values (6411, 6411, 6411, DATE '2024-01-01', 2)",
					"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK)"
							+ " values (6412, 6411, 6411, DATE '2024-06-01', 3, 2, 2)");
			TestServer.inTransaction("RentPriceLookupTest", () -> Main.getBean(ApplicationAccessService.class)
					.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(6411), false, null, null));
			// Each type gets its own new row: 2 becomes 2.2 for type 1 (how the row without
			// TYPEOFRENT reads back) and 3 becomes 3.3 for type 2. So not just the line's single
			// latest price is raised.
			assertEquals(List.of("1 2024-01-01 2", "1 2025-03-01 2.2000", "2 2024-06-01 3", "2 2025-03-01 3.3000"), TestServer.rows("select TYPEOFRENT || ' '"
					+ " || TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || PRICE from CUSTOMERRENTPRICE where CUSTOMER_ID = 6411 order by 1"));
		} finally {
			TestServer.endSession();
		}
	}
}
