/*
 * Drives the customer manager's price update entry points through the application server proxy and
 * checks the price rows they leave in the database. Each test inserts its own price lists,
 * products and prices under distinct IDs. It then calls updatePrices, updatePricePerChain, or the
 * import and export of outside prices, and reads the affected table back as sorted text rows. The
 * private helpers fix the long argument lists, so a test varies only the list type, the start
 * date, the customer range and the commit and anniversary switches. Prices are compared as text
 * with two decimals, so a raised price of 11 reads 11.00.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.ServerMgr;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

/**
 * A price update run of the customer manager over the bridge, one per branch of PriceUpdates: a definitive run of a
 * general price list adds, for each selected price, a price raised by the percentage from the start date; a test run
 * leaves the prices as they were; a price that already starts on the start date is not raised again; each other kind
 * of general or customer run raises the prices of its own kind only, a heavy-soil run from the heavy-soil price in force
 * before the start date; a customer run of one price index code runs; a customer insurance run without its module
 * ends; a customer run that excludes anniversary customers skips them; a run per chain raises the price lists of the
 * chain's customers and no other, and gives their own price lists a new price index code and lock date; the outside
 * price system's prices come into their general price list, which goes out to it.
 */
class PriceUpdateTest {

	/** A price update run of the customer manager, as the price update screen starts it (product TOWEL only). */
	private static void run(boolean updateGeneralPriceList, int priceUpdateListType, String startDate, boolean canCommit, boolean excludeAniversary)
			throws Exception {
		// Every raise in these tests goes up by the 10.0 in these arguments: a price of 10 becomes
		// 11 and one of 0.5 becomes 0.55. The start date is passed as a long converted by ABSUtil,
		// and canCommit false makes the run a test run.
		ProxyAppServer.getInstance().getCustomerMgr().updatePrices(new CallbackObject("priceupdate"), 1L, updateGeneralPriceList, priceUpdateListType,
				true, "", "", true, "", "", true, "", "", true, "", "", true, 0L, 0L,
				true, false, true, true, true, true, true, true, true,
				"", "", "TOWEL", "TOWEL", "", "", "", "", "", "", 0L, 0L, 0L, 0L, "", "", "", "", "", "",
				true, false, true, 10.0, false, 0.0, false, -1L, ABSUtil.fromDateToLong(Date.valueOf(startDate)),
				false, excludeAniversary, false, canCommit, "PRICEUPDATE", true, 0, 0);
	}

	/** A customer run of the customer of the number only (product TOWEL only), of the price index codes from and to unless all. */
	private static void runForCustomer(int priceUpdateListType, String startDate, long customerNumber, boolean allPriceIndexCodes, String priceIndexCode)
			throws Exception {
		// The customer range is the one customer number with its all flag off, and the list is
		// never the general one. This run always commits and never excludes anniversary customers.
		ProxyAppServer.getInstance().getCustomerMgr().updatePrices(new CallbackObject("priceupdate"), 1L, false, priceUpdateListType,
				allPriceIndexCodes, priceIndexCode, priceIndexCode, true, "", "", true, "", "", true, "", "", false, customerNumber, customerNumber,
				true, false, true, true, true, true, true, true, true,
				"", "", "TOWEL", "TOWEL", "", "", "", "", "", "", 0L, 0L, 0L, 0L, "", "", "", "", "", "",
				true, false, true, 10.0, false, 0.0, false, -1L, ABSUtil.fromDateToLong(Date.valueOf(startDate)),
				false, false, false, true, "PRICEUPDATE", true, 0, 0);
	}

	/**
	 * A definitive run that does not exclude anniversary customers.
	 */
	private static void run(boolean updateGeneralPriceList, int priceUpdateListType, String startDate) throws Exception {
		run(updateGeneralPriceList, priceUpdateListType, startDate, true, false);
	}

	/** The prices of the table that the condition selects: what ("key"), the start date and the price, by what and date. */
	private static List<String> prices(String key, String table, String condition) throws Exception {
		// Rows come back as text ordered by key and then start date, so each expected list shows
		// the older price before the raised one. The key may be a literal such as 'sales' when the
		// table holds one price line per date.
		return TestServer.rows("select " + key + ", STARTDATE, TO_CHAR(PRICE, 'FM990.00') from " + table + " where " + condition + " order by 1, 2");
	}

	/**
	 * Starts the test server once for the class, and every test then reaches it through the proxy.
	 */
	@BeforeAll
	static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	void theSelectedWashPricesAreRaisedFromTheStartDateAndATestRunLeavesThem() throws Exception {
		// Both wash prices sit on the same general list. SHEET lies outside the TOWEL product
		// range, so it shows what the run leaves alone.
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (10, 'WASH-STD', 'Standard wash', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (60, 'TOWEL', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (61, 'SHEET', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (11, 10, 60, DATE '2025-01-01', 10)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (12, 10, 61, DATE '2025-01-01', 4)");
		// A run with canCommit false leaves both prices as they were.
		run(true, 1, "2026-01-01", false, false);
		assertEquals(List.of("60 2025-01-01 10.00", "61 2025-01-01 4.00"), prices("PRODUCT_ID", "GENERALWASHPRICE", "GENERALPRICELIST_ID = 10"));

		// The second definitive run finds TOWEL already priced from the start date and adds
		// nothing, so only one 11.00 row appears (10 raised by 10 percent), while SHEET keeps
		// 4.00.
		run(true, 1, "2026-01-01");
		run(true, 1, "2026-01-01");
		assertEquals(List.of("60 2025-01-01 10.00", "60 2026-01-01 11.00", "61 2025-01-01 4.00"), prices("PRODUCT_ID", "GENERALWASHPRICE", "GENERALPRICELIST_ID = 10"));
	}

	/** Rent (of its type of rent only), sales, soil weighing, budget protection, emblem, special charge and repair runs of the general lists. */
	@Test
	void eachGeneralRunRaisesThePricesOfItsKind() throws Exception {
		// One general list per kind, each with one priced line. The rent list has two lines of
		// different rent type so the check can show that only one type is raised.
		TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (70, 'TOWEL', 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (20, 'RENT-STD', 'Standard rent', 2, 1)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT) values (21, 20, 70, DATE '2025-01-01', 2, 1)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT) values (22, 20, 70, DATE '2025-01-01', 3, 6)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (30, 'SALES-STD', 'Standard sales', 4, 1)",
				"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (31, 30, 70, DATE '2025-01-01', 20)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (9051, 'WEIGHT-STD', 'Standard weight', 5, 1)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (9051, 'FLAT')",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE, PRICE) values (9051, 9051, 9051, DATE '2025-01-01', 0.5)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (9071, 'BP-STD', 'Budget protection', 9, 1)",
				"insert into GENERALBGPROTECTIONPRICE (GENERALBGPROTECTIONPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICECOMPONENT, STARTDATE, PRICE)"
						+ " values (9071, 9071, 70, 2, DATE '2025-01-01', 4)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID) values (9082, 'EMBLEM', 7, 1)",
				"insert into GENERALEMBLEMPRICE (GENERALEMBLEMPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (9081, 9082, 70, DATE '2025-01-01', 5)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID) values (9083, 'CHARGES', 10, 1)",
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (9081, 'LINENFEE')",
				"insert into GENERALSPECIALCHARGEPRICE (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, STARTDATE, PRICE)"
						+ " values (9081, 9083, 9081, DATE '2025-01-01', 6)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID) values (9084, 'REPAIRS', 6, 1)",
				"insert into REPAIRTYPE (REPAIRTYPE_ID, CODE) values (9081, 'SEAM')",
				"insert into GENERALREPAIRPRICE (GENERALREPAIRPRICE_ID, GENERALPRICELIST_ID, REPAIRTYPE_ID, STARTDATE, PRICE) values (9081, 9084, 9081, DATE '2025-01-01', 7)");

		// All seven runs share one start date. Each list should end with its original row and
		// exactly one row 10 percent higher from that date.
		for (int priceUpdateListType : new int[] {2, 7, 5, 28, 10, 20, 9})
			run(true, priceUpdateListType, "2026-02-01");

		// Rent type 1 goes from 2.00 to 2.20 while type 6 keeps 3.00.
		assertEquals(List.of("1 2025-01-01 2.00", "1 2026-02-01 2.20", "6 2025-01-01 3.00"), prices("TYPEOFRENT", "GENERALRENTPRICE", "GENERALPRICELIST_ID = 20"));
		assertEquals(List.of("sales 2025-01-01 20.00", "sales 2026-02-01 22.00"), prices("'sales'", "GENERALSALESPRICE", "GENERALPRICELIST_ID = 30"));
		// The raise of 0.5 gives 0.55, so the result keeps two decimals.
		assertEquals(List.of("weight 2025-01-01 0.50", "weight 2026-02-01 0.55"), prices("'weight'", "GENERALWEIGHTPRICE", "GENERALPRICELIST_ID = 9051"));
		assertEquals(List.of("2 2025-01-01 4.00", "2 2026-02-01 4.40"), prices("PRICECOMPONENT", "GENERALBGPROTECTIONPRICE", "GENERALPRICELIST_ID = 9071"));
		assertEquals(List.of("emblem 2025-01-01 5.00", "emblem 2026-02-01 5.50"), prices("'emblem'", "GENERALEMBLEMPRICE", "GENERALPRICELIST_ID = 9082"));
		assertEquals(List.of("charge 2025-01-01 6.00", "charge 2026-02-01 6.60"), prices("'charge'", "GENERALSPECIALCHARGEPRICE", "GENERALPRICELIST_ID = 9083"));
		assertEquals(List.of("repair 2025-01-01 7.00", "repair 2026-02-01 7.70"), prices("'repair'", "GENERALREPAIRPRICE", "GENERALPRICELIST_ID = 9084"));
	}

	/**
	 * Image-care, insurance, weighing, special charge, rent (once on a day), budget protection (of the lines with a budget
	 * protection only), emblem template, wearer employment, wearer function and garment runs of a customer.
	 */
	@Test
	void eachCustomerRunRaisesTheCustomersOwnPricesOfItsKind() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (9061, 9061, 'Image hotel', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9061, 'TOWEL', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9062, 'TOWEL', 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (9061, 9061, 9061, DATE '2025-01-01')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (9062, 9061, 9062, DATE '2025-01-01')",
				"insert into CUSTOMERIMAGECAREPRICE (CUSTOMERIMAGECAREPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (9061, 9061, 9061, DATE '2025-01-01', 2)",
				"insert into PLPCINSURANCEPRICE (PLPCINSURANCEPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (9061, 9061, 9061, DATE '2025-01-01', 3)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (9061, 'TOWEL')",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID) values (9061, 9061, 9061)",
				"insert into CUSTOMERWEIGHTPRICE (CUSTOMERWEIGHTPRICE_ID, WEIGHINGCATEGPERCUSTOMER_ID, STARTDATE, PRICE) values (9061, 9061, DATE '2025-01-01', 1)",
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (9061, 'FUEL')",
				"insert into CUSTOMERSPECIALCHARGEPRICE (CUSTOMER_ID, SPECIALCHARGE_ID, STARTDATE, PRICE) values (9061, 9061, DATE '2025-01-01', 4)",
				"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT)"
						+ " values (9061, 9061, 9061, 9061, DATE '2025-01-01', 3, 1)",
				"insert into PLPCBUDGETPROTECTION (PRODUCTLISTPERCUSTOMER_ID, GARMENTLOSS) values (9061, 'Y')",
				"insert into CUSTOMERBGPROTECTIONPRICE (CUSTOMERBGPROTECTIONPRICE_ID, CUSTOMER_ID, PRODUCT_ID, PRICECOMPONENT, STARTDATE, PRICE)"
						+ " values (9061, 9061, 9061, 4, DATE '2025-01-01', 4)",
				"insert into CUSTOMERBGPROTECTIONPRICE (CUSTOMERBGPROTECTIONPRICE_ID, CUSTOMER_ID, PRODUCT_ID, PRICECOMPONENT, STARTDATE, PRICE)"
						+ " values (9062, 9061, 9062, 4, DATE '2025-01-01', 7)",
				"insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, CUSTOMER_ID, PRODUCT_ID) values (9061, 9061, 9061)",
				"insert into EMBLEMTEMPLATELINEPRICE (EMBLEMTEMPLATELINEPRICE_ID, EMBLEMTEMPLATELINE_ID, STARTDATE, PRICE) values (9061, 9061, DATE '2025-01-01', 3)",
				"insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE) values (9061, 'NURSE')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE) values (9061, 9061, 9061, 'A. Nurse', DATE '2025-01-01')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, WEARERFUNCTION_ID, SEQUENCENUMBER) values (9061, 9061, 9061, 1)",
				"insert into WEAREREMPPRICE (WEAREREMPPRICE_ID, WEAREREMPLOYMENT_ID, STARTDATE, PRICE) values (9061, 9061, DATE '2025-01-01', 8)",
				"insert into DEFAULTWEARERPRICE (DEFAULTWEARERPRICE_ID, WEARERFUNCTION_ID, STARTDATE, PRICE) values (9061, 9061, DATE '2025-01-01', 12)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, DATEACTIVE) values (9061, 9061, 9061, DATE '2025-01-01')",
				"insert into WEARERINVPRICE (WEARERINVPRICE_ID, WEARERINVENTORY_ID, STARTDATE, PRICE) values (9061, 9061, DATE '2025-01-01', 5)");

		// List type 2 runs twice in a row at the same start date, yet the rent check below still
		// finds a single raised row.
		for (int priceUpdateListType : new int[] {18, 27, 5, 20, 2, 2, 28, 10, 11, 25})
			run(false, priceUpdateListType, "2026-07-01");
		// The last run goes with WEARERINVENTPRICE at 1. The setting is put back to 0 in the
		// finally block even if the run fails, so later tests see it at 0.
		TestServer.execute("update SYSTEMSETTING set VALUE = '1' where NAME = 'WEARERINVENTPRICE'");
		try {
			run(false, 12, "2026-07-01");
		} finally {
			TestServer.execute("update SYSTEMSETTING set VALUE = '0' where NAME = 'WEARERINVENTPRICE'");
		}

		assertEquals(List.of("care 2025-01-01 2.00", "care 2026-07-01 2.20"), prices("'care'", "CUSTOMERIMAGECAREPRICE", "CUSTOMER_ID = 9061"));
		assertEquals(List.of("insurance 2025-01-01 3.00", "insurance 2026-07-01 3.30"), prices("'insurance'", "PLPCINSURANCEPRICE", "CUSTOMER_ID = 9061"));
		assertEquals(List.of("weight 2025-01-01 1.00", "weight 2026-07-01 1.10"), prices("'weight'", "CUSTOMERWEIGHTPRICE", "WEIGHINGCATEGPERCUSTOMER_ID = 9061"));
		assertEquals(List.of("charge 2025-01-01 4.00", "charge 2026-07-01 4.40"), prices("'charge'", "CUSTOMERSPECIALCHARGEPRICE", "CUSTOMER_ID = 9061"));
		assertEquals(List.of("1 2025-01-01 3.00", "1 2026-07-01 3.30"), prices("TYPEOFRENT", "CUSTOMERRENTPRICE", "PRODUCTLISTPERCUSTOMER_ID = 9061"));
		// Product 9061, the line with budget protection, goes from 4.00 to 4.40, while product
		// 9062 without it keeps 7.00.
		assertEquals(List.of("9061 2025-01-01 4.00", "9061 2026-07-01 4.40", "9062 2025-01-01 7.00"), prices("PRODUCT_ID", "CUSTOMERBGPROTECTIONPRICE", "CUSTOMER_ID = 9061"));
		assertEquals(List.of("emblem 2025-01-01 3.00", "emblem 2026-07-01 3.30"), prices("'emblem'", "EMBLEMTEMPLATELINEPRICE", "EMBLEMTEMPLATELINE_ID = 9061"));
		assertEquals(List.of("employment 2025-01-01 8.00", "employment 2026-07-01 8.80"), prices("'employment'", "WEAREREMPPRICE", "WEAREREMPLOYMENT_ID = 9061"));
		// The default price of 12 for the wearer function becomes 13.20.
		assertEquals(List.of("function 2025-01-01 12.00", "function 2026-07-01 13.20"), prices("'function'", "DEFAULTWEARERPRICE", "WEARERFUNCTION_ID = 9061"));
		assertEquals(List.of("garment 2025-01-01 5.00", "garment 2026-07-01 5.50"), prices("'garment'", "WEARERINVPRICE", "WEARERINVENTORY_ID = 9061"));
	}

	/** A customer run of one price index code raises the prices of the customer whose price list has that code. */
	@Test
	void aCustomerRunOfOnePriceIndexCodeRaisesThePricesOfItsCustomer() throws Exception {
		// The customer's own price list carries IDX9, the price index code that the run asks for.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (94611, 94611, 'Index hotel', 1, 1)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE, PRICEINDEXCODE)"
						+ " values (94611, 94611, 4, 1, DATE '2025-01-01', 'IDX9')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (94611, 'TOWEL', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (94611, 94611, 94611, DATE '2025-01-01')",
				"insert into CUSTOMERSALESPRICE (CUSTOMERSALESPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (94611, 94611, 94611, DATE '2025-01-01', 20)");

		// With allPriceIndexCodes false the run is limited to IDX9, and list type 7 raises the
		// customer's sales price from 20 to 22.
		runForCustomer(7, "2026-05-01", 94611, false, "IDX9");

		assertEquals(List.of("94611 2025-01-01 20.00", "94611 2026-05-01 22.00"), prices("CUSTOMER_ID", "CUSTOMERSALESPRICE", "CUSTOMER_ID = 94611"));
	}

	/** A heavy-soil wash run raises the heavy-soil price in force before the start date when the last one starts after it. */
	@Test
	void aHeavySoilRunRaisesTheHeavySoilPriceInForceBeforeTheStartDate() throws Exception {
		// Two price type 5 rows sit on either side of the run's start date, at 10 before it and 12
		// after it. The price type 2 row at 4 is a control.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (94621, 94621, 'Soil hotel', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (94621, 'TOWEL', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (94621, 94621, 94621, DATE '2025-01-01')",
				"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, STARTDATE, PRICE) values (94621, 94621, 5, DATE '2025-01-01', 10)",
				"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, STARTDATE, PRICE) values (94622, 94621, 5, DATE '2026-09-01', 12)",
				"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, STARTDATE, PRICE) values (94623, 94621, 2, DATE '2025-01-01', 4)");

		// The run covers all price index codes, for this one customer only.
		runForCustomer(24, "2026-07-01", 94621, true, "");

		// The latest type 5 price starts after the start date, so the run raises the 10.00 in
		// force before it to 11.00 from the start date. The later 12.00 row and the type 2 price
		// of 4.00 are left unchanged.
		assertEquals(List.of("2 2025-01-01 4.00", "5 2025-01-01 10.00", "5 2026-07-01 11.00", "5 2026-09-01 12.00"),
				prices("PRICETYPE", "CUSTOMERWASHPRICE", "PRODUCTLISTPERCUSTOMER_ID = 94621"));
	}

	/** A customer insurance run on a plant without the customer insurance price module ends, and leaves the prices. */
	@Test
	void aCustomerInsuranceRunWithoutItsModuleEndsAndLeavesThePrices() throws Exception {
		// One insurance price of 3 for the single customer and product.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (94631, 94631, 'Insured hotel', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (94631, 'TOWEL', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (94631, 94631, 94631, DATE '2025-01-01')",
				"insert into PLPCINSURANCEPRICE (PLPCINSURANCEPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (94631, 94631, 94631, DATE '2025-01-01', 3)");

		// If the run has not returned within 60 seconds, the test fails; the run is executed on
		// another thread and abandoned, rather than left to hang the build.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> runForCustomer(19, "2026-07-01", 94631, true, ""));

		// Only the original 3.00 row remains.
		assertEquals(List.of("insurance 2025-01-01 3.00"), prices("'insurance'", "PLPCINSURANCEPRICE", "CUSTOMER_ID = 94631"));
	}

	/** A customer sales run that excludes anniversary customers skips a customer whose contract has its anniversary in the start month. */
	@Test
	void aRunThatExcludesAnniversaryCustomersSkipsThem() throws Exception {
		// Both customers share the one TOWEL product and a sales price of 20.
		TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (91401, 'TOWEL', 1)");
		for (long customerID : new long[] {91401, 91402}) {
			TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (" + customerID + ", " + customerID + ", 'Hotel', 1, 1)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (" + customerID + ", " + customerID + ", 91401, DATE '2025-01-01')",
					"insert into CUSTOMERSALESPRICE (CUSTOMERSALESPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (" + customerID + ", " + customerID + ", 91401, DATE '2025-01-01', 20)");
		}
		// Only 91401 gets a contract, with anniversary price adjustment on and its next
		// anniversary within the start month of the run.
		TestServer.execute("insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, ANNIVERSARYPRICEADJ, NEXTANNIVERSARYDATE) values (91401, 91401, 1, DATE '2026-11-20')");

		// A definitive customer sales run with the exclusion of anniversary customers switched on.
		run(false, 7, "2026-11-01", true, true);

		// Customer 91401 keeps only 20.00, while 91402 gets 22.00 from the start date.
		assertEquals(List.of("91401 2025-01-01 20.00", "91402 2025-01-01 20.00", "91402 2026-11-01 22.00"), prices("CUSTOMER_ID", "CUSTOMERSALESPRICE", "CUSTOMER_ID in (91401, 91402)"));
	}

	@Test
	void aRunPerChainRaisesThePriceListsOfTheChainsCustomersOnly() throws Exception {
		// Each chain has one customer, each tied to its own general wash list pricing NAPKIN at 5
		// and at 8. Only the HOTELS customer has NAPKIN in its product list.
		TestServer.execute("insert into CHAIN (CHAIN_ID, CODE) values (40, 'HOTELS')", "insert into CHAIN (CHAIN_ID, CODE) values (41, 'CLINICS')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CHAIN_ID) values (4001, 4001, 'Grand hotel', 1, 40)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CHAIN_ID) values (4002, 4002, 'City clinic', 1, 41)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID) values (40, 'WASH-HOTEL', 1, 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID) values (41, 'WASH-CLINIC', 1, 1)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (4001, 4001, 40, 1, 1, DATE '2025-01-01')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (4002, 4002, 41, 1, 1, DATE '2025-01-01')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (90, 'NAPKIN', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (4001, 4001, 90, DATE '2025-01-01')",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (40, 40, 90, DATE '2025-01-01', 5)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (41, 41, 90, DATE '2025-01-01', 8)");
		// The list type chosen for the chain run is a GeneralPriceList with ID 1, code WASH and
		// price type 1.
		GeneralPriceList washListType = new GeneralPriceList(1L);
		washListType.setCode("WASH");
		washListType.setPriceType(1);

		// The chain range runs from HOTELS to HOTELS with a 10.0 percent raise. The null and 0L
		// after the start date mean that no new price index code or lock date is given.
		ProxyAppServer.getInstance().getCustomerMgr().updatePricePerChain(new CallbackObject("chainupdate"), 1L, true, false, "HOTELS", "HOTELS", -1L, true,
				0L, 0L, new ArrayList<GeneralPriceList>(List.of(washListType)), null, true, "", true, 10.0, ABSUtil.fromDateToLong(Date.valueOf("2026-04-01")),
				null, 0L, 0L, false, false, true);

		// List 40 of the HOTELS customer rises from 5.00 to 5.50, while list 41 of the CLINICS
		// customer stays at 8.00.
		assertEquals(List.of("40 2025-01-01 5.00", "40 2026-04-01 5.50", "41 2025-01-01 8.00"), prices("GENERALPRICELIST_ID", "GENERALWASHPRICE", "PRODUCT_ID = 90"));
	}

	/** The chain's customers' own wash price lists get the new price index code and lock date and stay active; the closing lines count them. */
	@Test
	void aRunPerChainWithANewPriceIndexCodeAndLockDateStampsTheChainCustomersPriceLists() throws Exception {
		// Customer 9552 has a SIC code and 9551 has none. Both own price lists carry IDX6, but
		// only the one of 9551 has an inactive date.
		TestServer.execute("insert into CHAIN (CHAIN_ID, CODE) values (9551, 'HOTELS55')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CHAIN_ID) values (9551, 9551, 'Beach hotel', 1, 9551)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CHAIN_ID, SICCODE_ID) values (9552, 9552, 'Spa hotel', 1, 9551, 7)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE, DATEINACTIVE, PRICEINDEXCODE)"
						+ " values (9551, 9551, 1, 1, DATE '2025-01-01', DATE '2030-12-31', 'IDX6')",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE, PRICEINDEXCODE)"
						+ " values (9552, 9552, 1, 1, DATE '2025-01-01', 'IDX6')");
		// This list type is given price type 1 only, with no code.
		GeneralPriceList washListType = new GeneralPriceList(1L);
		washListType.setPriceType(1);

		// A 5.0 percent chain run that passes the new index code IDX7 and a lock date in the
		// places left null and 0 in the run above.
		ProxyAppServer.getInstance().getCustomerMgr().updatePricePerChain(new CallbackObject("chainstamp"), 1L, true, false, "HOTELS55", "HOTELS55", -1L, true,
				0L, 0L, new ArrayList<GeneralPriceList>(List.of(washListType)), null, true, "", true, 5.0, ABSUtil.fromDateToLong(Date.valueOf("2026-04-01")),
				"IDX7", ABSUtil.fromDateToLong(Date.valueOf("2027-06-30")), 0L, false, false, true);

		// Both lists now carry IDX7 and the lock date. The inactive date of 9551 is kept and that
		// of 9552 stays null, so stamping closes neither list.
		assertEquals(List.of("9551 IDX7 2027-06-30 2030-12-31", "9552 IDX7 2027-06-30 null"),
				TestServer.rows("select CUSTOMER_ID, PRICEINDEXCODE, PRICEUPDATELOCKDATE, DATEINACTIVE from PRICELISTPERCUSTOMER where CUSTOMER_ID in (9551, 9552) order by 1"));
		// Only log lines after the latest line mentioning HOTELS55 are read, which keeps out the
		// totals of earlier chain runs. The SIC-code total is 1 from 1 because only 9551 lacks a
		// SIC code.
		assertEquals(List.of("Total price lists of customers without a SIC code given the new price index code or lock date: 1 from 1  .",
				"Total price lists per customer given the new price index code or lock date: 2 from 2  ."), TestServer.rows("select MESSAGE from ABSLOGPROCESSJOBLINE"
						+ " where MESSAGE like 'Total price lists%' and ABSLOGPROCESSJOBLINE_ID > (select max(ABSLOGPROCESSJOBLINE_ID) from ABSLOGPROCESSJOBLINE"
						+ " where MESSAGE like '%HOTELS55%') order by 1"));
	}

	@Test
	void theOutsidePriceSystemsPricesComeIntoTheirListAndTheListGoesOutToIt() throws Exception {
		// The general list has price type 1 and no currency, and the product shares the ID 91301.
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (91301, 'EXTWASH', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (91301, 'EXTSHEET', 1)");
		// The outside file must be in the externalprices.folder before the import reads it.
		File folder = new File(ServerMgr.getInstance().getProperty("externalprices.folder", ""));
		folder.mkdirs();
		// The single line carries 91301 twice, then two empty fields, a start date and a price of
		// 2.5.
		Files.write(new File(folder, "EXTERNALPRICES_91.txt").toPath(), List.of("91301;91301;;;2026-01-01;2.5"));

		// The import adds a general wash price of 2.5 to list 91301 from that start date.
		ProxyAppServer.getInstance().getCustomerMgr().importExternalPrices();
		assertEquals("2.5", TestServer.value("select PRICE from GENERALWASHPRICE where GENERALPRICELIST_ID = 91301 and STARTDATE = DATE '2026-01-01'"));

		// Sends list 91301 out with every other argument at -1, and the output files start with
		// GENERALPRICES in the same folder.
		ProxyAppServer.getInstance().getCustomerMgr().externalUpdatePrices(91301, -1, -1, -1, -1, -1);
		List<String> sent = new ArrayList<>();
		// Lines from every matching file are collected and each file is deleted, so a later export
		// starts from an empty set.
		for (File file : folder.listFiles((dir, name) -> name.startsWith("GENERALPRICES"))) {
			sent.addAll(Files.readAllLines(file.toPath()));
			file.delete();
		}
		// The exported line equals the imported one, so the price goes out exactly as it came in.
		assertEquals(List.of("91301;91301;;;2026-01-01;2.5"), sent);
		// The import leaves its input under a .done name, and deleting it both checks that and
		// clears the folder.
		assertTrue(new File(folder, "EXTERNALPRICES_91.txt.done").delete(), "the file taken in is marked done");
	}
}
