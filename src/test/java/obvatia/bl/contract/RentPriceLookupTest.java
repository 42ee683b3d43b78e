package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

/**
 * The wearer inventory's rent price lookups through the contract manager: a product's rent price comes from the
 * customer's own price, else from the rent price list of its contract before a general one of higher priority, and
 * is -999 without one; the default price for a number of changes a week is that of exactly that number; the
 * priority of the customer's own prices is that of its list that names no general price list. The contract customer's
 * price lists are those of the contract's lists. An emblem line's sales price is that of its product for the
 * template's customer.
 */
class RentPriceLookupTest {

	@Test
	void aCustomersRentPriceComesFromItsOwnPriceThenItsContractListBeforeTheGeneralOne() throws Exception {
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
		assertEquals(5.0, contractMgr.getRentProductPricePerCustomer(6301, 6301));
		assertEquals(2.0, contractMgr.getRentProductPricePerCustomer(6301, 6302));
		assertEquals(-999.0, contractMgr.getRentProductPricePerCustomer(6301, 6303));
		assertEquals(List.of(6302L), ProxyAppServer.getInstance().getCustomerMgr().populatePriceListsPerContractTable(6301, 6301).stream()
				.map(priceList -> priceList.getID()).toList());

		long today = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));
		assertEquals(2.5, contractMgr.getDefaultWearerInventoryPrice(3, 6301, 6304, 0, 0, today, true, false).getPrice());
		assertNull(contractMgr.getDefaultWearerInventoryPrice(4, 6301, 6304, 0, 0, today, true, false));
		assertEquals(3, contractMgr.getSpecificPriceListPriority(6301, 7, today));
		assertEquals(-1, contractMgr.getSpecificPriceListPriority(6301, 4, today));

		EmblemTemplate template = new EmblemTemplate(-1L);
		template.setCustomer(new Customer(6301));
		EmblemTemplateLine emblem = new EmblemTemplateLine(-1L);
		emblem.setEmblemTemplate(template);
		emblem.setProduct(new Product(6305));
		assertEquals(7.5, contractMgr.findPrice(4, emblem, today).getPrice());
	}
}
