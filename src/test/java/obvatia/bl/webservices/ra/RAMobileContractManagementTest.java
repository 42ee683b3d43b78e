/*
 * Seeds one contract, linked to customer link 9210, and the price and product list rows around it
 * once for both tests. The tests then ask RAMobileContractManagement and PricesPDHelper what is in
 * force on route date 2024-03-05, each call inside a TestServer.inTransaction. Results that the
 * DTOs keep in fields are read back with TestServer.field. The export test must give the
 * management bean its plant and log file before calling setContractsData.
 */
package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.sql.Date;
import java.util.List;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RSContractProdDTO;
import obvatia.dto.ra.RSContractsDTO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The route assistant's contract export for a customer: its contract in force with the contract products in force on
 * the route date with their rent prices from the contract's price list and per number of changes, and the products,
 * sizes and product sizes they need; the customer's product list lines in force on the route date, and the rent
 * prices of a line per number of changes a week.
 */
class RAMobileContractManagementTest {

	@BeforeAll
	static void openSession() throws Exception {
		// The session has to be open before execute can insert the fixture rows; all the inserts
		// share it until endSession.
		TestServer.openSession();
		// Worked dates: contract product 9205 (APRON) ends 2024-02-01, before the route date, so
		// only 9201 (JACKET, XL) is expected. Its rent price for 2 changes starts at 3.5 on
		// 2024-01-01 and becomes 4 on 2024-02-01, so 4 is in force on 2024-03-05. Customer price
		// list 9215 holds 2 then 2.5 for one change and 3 for two changes.
		TestServer.execute("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE) values (9200, 'RA-9200', DATE '2024-01-01')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (9200, 9200, 9210, DATE '2024-01-01')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9202, 'JACKET', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9204, 'APRON', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, LEGACYSIZECODE) values (9203, 'XL', 'X-L')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (9202, 9203)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE) values (9201, 9200, 9202, 9203, DATE '2024-01-01')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, STARTDATE, ENDDATE) values (9205, 9200, 9204, DATE '2024-01-01', DATE '2024-02-01')",
				"insert into CONTRACTPRODUCTRENTPRICE (CONTRACTPRODUCT_ID, CHANGESPERWEEK, STARTDATE, PRICE) values (9201, 2, DATE '2024-01-01', 3.5)",
				"insert into CONTRACTPRODUCTRENTPRICE (CONTRACTPRODUCT_ID, CHANGESPERWEEK, STARTDATE, PRICE) values (9201, 2, DATE '2024-02-01', 4)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE) values (9206, 'RA-RENT')",
				"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, STARTDATE, PRIORITY) values (9207, 9200, 9206, DATE '2024-01-01', 1)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE) values (9208, 9206, 9202, 9203, DATE '2024-01-01', 1.25)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (9209, 9210, 9202, 9203, 1, DATE '2024-01-01', 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE) values (9215, 'RA-CHANGES')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (9211, 9210, 9215, 2, 1, DATE '2024-01-01')",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK) values (9212, 9215, 9202, DATE '2024-01-01', 2, 2, 1)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK) values (9213, 9215, 9202, DATE '2024-02-01', 2.5, 2, 1)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK) values (9214, 9215, 9202, DATE '2024-01-01', 3, 2, 2)");
	}

	@AfterAll
	static void endSession() {
		// Runs once after both tests, so the rows inserted in openSession are visible to every
		// test in between.
		TestServer.endSession();
	}

	@Test
	void theExportOfACustomerListsItsContractsProductsAndSizes() throws Exception {
		RAMobileContractManagement management = Main.getBean(RAMobileContractManagement.class);
		Plant plant = new Plant(1);
		plant.setCode("P1");
		// The log file and plant are set before setContractsData, which runs with them; a fresh
		// temp file is used on each run.
		management.initLogFilePlantAndSettings(plant, new RALogFile(File.createTempFile("routeassistant", ".log").getPath()));
		MobileDeviceDataDTO data = new MobileDeviceDataDTO();
		TestServer.inTransaction("RAMobileContractManagementTest", () -> {
			// 9210 is the customer link of contract customer row 9200, which is how contract 9200
			// is reached. The route date falls after every February start date in the fixture.
			management.setContractsData(data, List.of(9210L), Date.valueOf("2024-03-05"), 1);
			return null;
		});

		// The DTO's lists are read by field name through reflection, with the names spelled as the
		// DTO declares them.
		List<RSContractsDTO> contracts = (List<RSContractsDTO>) TestServer.field(data, "rsContractList");
		assertEquals(1, contracts.size());
		List<RSContractProdDTO> products = contracts.get(0).getRsContractProducList();
		assertEquals(1, products.size());
		assertEquals(9202, products.get(0).getProduct_id());
		// 1.25 comes from general rent price 9208 for product 9202 and size 9203, on price list
		// 9206, which contract price list 9207 attaches to the contract with priority 1.
		assertEquals(1.25, products.get(0).getRentPrice());
		List<?> changes = (List<?>) TestServer.field(products.get(0), "rsContractProdChngList");
		// The first entry per number of changes is 4.0, not 3.5, because the 2024-02-01 row is the
		// newest one started by the route date.
		assertEquals(4.0, TestServer.field(changes.get(0), "rentPrice"));
		assertEquals("JACKET", TestServer.field(((List<?>) TestServer.field(data, "productList")).get(0), "code"));
		assertEquals("XL", ((SizeDefinition) ((List<?>) TestServer.field(data, "sizeDefitionList")).get(0)).getCode());
		// The expected product size carries product 9202 and the ID 9203 of its size definition.
		// Its legacy code X-L is the LEGACYSIZECODE of the SIZEDEFINITION row.
		ProductSize productSize = (ProductSize) ((List<?>) TestServer.field(data, "productSizeList")).get(0);
		assertEquals(9202, productSize.getProduct().getID());
		assertEquals(9203, productSize.getID());
		assertEquals("X-L", productSize.getLegacySizeCode());
		assertEquals(9209, TestServer.inTransaction("RAMobileContractManagementTest",
				() -> management.getAllCustomerPlpcForRA(List.of(9210L), plant, Date.valueOf("2024-03-05"))).get(0).getPlpc_id());
	}

	@Test
	void aLineHasTheNewestRentPriceOfEachNumberOfChangesAWeek() throws Exception {
		// The line is built in memory from ids alone, and no load is done, so the lookup below
		// needs only these four ids.
		ProductListPerCustomer plpc = new ProductListPerCustomer(9209);
		plpc.setCustomer(new Customer(9210));
		plpc.setProduct(new Product(9202));
		plpc.setSizeDefinition(new SizeDefinition(9203));
		// The lookup runs against price list 9215, which PRICELISTPERCUSTOMER 9211 gives to
		// customer 9210.
		List<?> prices = TestServer.inTransaction("RAMobileContractManagementTest",
				() -> Main.getBean(PricesPDHelper.class).findChangesPerWeekPrices(plpc, Date.valueOf("2024-03-05"), true));

		// Worked: for one change a week, the 2024-02-01 row at 2.5 beats the 2024-01-01 row at 2.
		// For two changes, the single row at 3 stays. The list is expected in ascending number of
		// changes.
		assertEquals(List.of("1 2.5", "2 3.0"), prices.stream().map(price -> ((GenericRentPrice) price).getChangesPerWeek() + " " + ((GenericRentPrice) price).getPrice()).toList());
	}
}
