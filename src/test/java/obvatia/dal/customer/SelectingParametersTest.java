/*
 * Each test seeds a few rows and checks one selecting parameter of a contract, product or
 * persistence delegate. The parameters covered are the budget relevant flag, a price list id
 * exported to a file folder, a web user id, a wearer inventory id, a minimum frequency switch and
 * a budget exclusion switch. Every test gets its own session from the BeforeEach/AfterEach pair.
 * Persistence delegates are called inside TestServer.inTransaction, while manager beans are called
 * directly.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.contract.ContractMgr;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductMgr;

/**
 * The parameters that the delegates of the customers select by: a customer's budget relevant products, the repair
 * price list that goes to the outside price system, a web user's departments' standard deliveries, a wearer
 * inventory's finishing method in a product conversion, the lines with a minimum delivery frequency and the
 * distribution points kept out of a line's budget.
 */
class SelectingParametersTest {

	/**
	 * A fresh session before each test, ended after it, keeps one test's session from carrying
	 * into the next.
	 */
	@BeforeEach
	void open() throws Exception {
		TestServer.openSession();
	}

	@AfterEach
	void close() {
		TestServer.endSession();
	}

	@Test
	void budgetRelevantTakesTheProductsOfTheBudgetRelevantLines() throws Exception {
		// Customer 97391 has two product lines: 97391 is flagged BUDGETRELEVANT 'Y', and 97392 has
		// no flag.
		TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, BUDGETRELEVANT)"
				+ " values (97391, 97391, 97391, DATE '2020-01-01', 'Y')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (97392, 97391, 97392, DATE '2020-01-01')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (97391, 'BR-97391', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (97392, 'BR-97392', 1)");
		ContractMgr contractMgr = Main.getBean(ContractMgr.class);
		// With true only the flagged line's product comes back. With false both come back, and
		// List equality also fixes their order as 97391 then 97392.
		assertEquals(List.of(97391L), ids(contractMgr.getAllActiveProductsPerCustomer(97391, 1, true)));
		assertEquals(List.of(97391L, 97392L), ids(contractMgr.getAllActiveProductsPerCustomer(97391, 1, false)));
	}

	/**
	 * Casts each element to Product to take its id. An element of another type fails with
	 * ClassCastException.
	 */
	private static List<Long> ids(ArrayList<?> products) {
		return products.stream().map(product -> ((Product) product).getID()).toList();
	}

	@Test
	void theRepairPriceListGoesToTheOutsidePriceSystem() throws Exception {
		// One repair price: list 97391, repair type 97392, start 2026-01-01, price 4.5.
		TestServer.execute("insert into GENERALREPAIRPRICE (GENERALREPAIRPRICE_ID, GENERALPRICELIST_ID, REPAIRTYPE_ID, STARTDATE, PRICE)"
				+ " values (97391, 97391, 97392, DATE '2026-01-01', 4.5)");
		// The export folder is whatever the server property externalprices.folder names. If that
		// folder does not exist, listFiles returns null and the loop below throws.
		File folder = new File(ServerMgr.getInstance().getProperty("externalprices.folder", ""));
		// Only the last argument, the price list 97391, is set; the others are -1.
		Main.getBean(CustomerMgr.class).externalUpdatePrices(-1, -1, -1, -1, -1, 97391);
		List<String> sent = new ArrayList<>();
		// Collects the lines of every GENERALPRICES file and deletes each file after reading it,
		// so files from one run are not read again by the next.
		for (File file : folder.listFiles((dir, name) -> name.startsWith("GENERALPRICES"))) {
			sent.addAll(Files.readAllLines(file.toPath()));
			file.delete();
		}
		// The one expected line is list id, repair type id, two empty fields, start date and
		// price, separated by semicolons.
		assertEquals(List.of("97391;97392;;;2026-01-01;4.5"), sent);
	}

	@Test
	void aWebUserSeesTheStandardDeliveriesOfHisDepartments() throws Exception {
		// Customer 97392 has departments 97391 and 97392, each with one distribution point and one
		// standard delivery. Web user 97391 belongs to the customer but is linked only to
		// department 97392.
		TestServer.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (97391, 97392)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (97392, 97392)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (97391, 97391)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (97392, 97392)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (97391, 97391, 1)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (97392, 97392, 1)",
				"insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (97391, 97391, 97392)",
				"insert into WEBUSERDEPARTMENT (WEBUSERCUSTOMER_ID, DEPARTMENT_ID) values (97391, 97392)");
		ContractMgr contractMgr = Main.getBean(ContractMgr.class);
		// With web user 97391 only the delivery of department 97392 comes back. With -1 both
		// deliveries of the customer do.
		assertEquals(List.of(97392L), contractMgr.getAllStandardDeliverysPerCustomer(97392, false, false, 97391, 1).stream().map(StandardDelivery::getID).toList());
		assertEquals(2, contractMgr.getAllStandardDeliverysPerCustomer(97392, false, false, -1, 1).size());
	}

	@Test
	void aConversionOfFinishingMethodsConvertsTheWearerInventoriesOfThoseOnly() throws Exception {
		// One conversion for customer 97393 maps product 97391 to 97392, size 97391 to 97392 and
		// finishing method 97391 to 97392. Inventory 97391 carries method 97391, which the
		// conversion lists; inventory 97392 carries 97393, which it does not.
		TestServer.execute("insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, CUSTOMER_ID, PRODUCT_ID, CONVERTTOPRODUCT_ID) values (97391, 97393, 97391, 97392)",
				"insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID)"
						+ " values (97391, 97391, 97391, 97392)",
				"insert into PRODUCTCONVERSIONFM (PRODUCTCONVERSIONFM_ID, PRODUCTCONVERSION_ID, FINISHINGMETHOD_ID, CONVERTTOFINISHINGMETHOD_ID) values (97391, 97391, 97391, 97392)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, FINISHINGMETHOD_ID) values (97391, 97391)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, FINISHINGMETHOD_ID) values (97392, 97393)");
		ProductMgr productMgr = Main.getBean(ProductMgr.class);
		// The calls differ only in the last argument. Inventory 97391 matches (true), inventory
		// 97392 does not (false), and -1 gives true.
		assertTrue(productMgr.existsProductConversionForWearerInvProductAndSizeDef(97393, 97391, 97392, 97391, 97392, 97391));
		assertFalse(productMgr.existsProductConversionForWearerInvProductAndSizeDef(97393, 97391, 97392, 97391, 97392, 97392));
		assertTrue(productMgr.existsProductConversionForWearerInvProductAndSizeDef(97393, 97391, 97392, 97391, 97392, -1));
	}

	@Test
	void aLimitedFrequencyDeliveryTakesTheReturnOptionOfALineWithAMinimumFrequency() throws Exception {
		TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE,"
				+ " DELAYEDEVENEXCHANGE) values (97393, 97394, 97391, 97391, 97391, DATE '2020-01-01', 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE,"
						+ " DELAYEDEVENEXCHANGE, MINIMUMFREQUENCY) values (97394, 97394, 97391, 97391, 97391, DATE '2019-01-01', 3, 2)");
		IPDProductListPerCustomer pd = Main.getBean(IPDProductListPerCustomer.class);
		// The flag false yields 2, the value of the line without a minimum frequency. The flag
		// true yields 3, the value of the line that has one.
		assertEquals(2, (int) TestServer.inTransaction("test", () -> pd.getDelayedEvenExchangeFromPLCP(97394, 97391, 97391, 97391, false)));
		assertEquals(3, (int) TestServer.inTransaction("test", () -> pd.getDelayedEvenExchangeFromPLCP(97394, 97391, 97391, 97391, true)));
	}

	@Test
	void theRentOfABudgetProtectionLeavesOutThePointsKeptOutOfTheBudget() throws Exception {
		// One customer line is placed at points 97393 and 97394, with rental adjustments of 5 and
		// 3 from 2020. Point 97394 is listed in PLPCDISTRIBPOINTNOBUDGET for that line.
		TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
				+ " values (97395, 97395, 97391, 97391, 97391, DATE '2020-01-01')",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (97391, 97395, 97393)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (97392, 97395, 97394)",
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) values (97391, 97391, DATE '2020-01-01', 5)",
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) values (97392, 97392, DATE '2020-01-01', 3)",
				"insert into PLPCDISTRIBPOINTNOBUDGET (PLPCDISTRIBPOINTNOBUDGET_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (97391, 97395, 97394)");
		IPDRentalQuantityAdjustment pd = Main.getBean(IPDRentalQuantityAdjustment.class);
		Date date = Date.valueOf("2021-01-01");
		// The two calls differ only in the ninth argument. With true, point 97394 is left out and
		// the amount is 5. With false, both points count and the amount is 5 + 3 = 8.
		assertEquals(5, (int) TestServer.inTransaction("test", () -> pd.getRentAmountPerPLPCustomer(97395, 97391, 97391, 97391, date, -1, -1, false, true, true)));
		assertEquals(8, (int) TestServer.inTransaction("test", () -> pd.getRentAmountPerPLPCustomer(97395, 97391, 97391, 97391, date, -1, -1, false, false, true)));
	}
}
