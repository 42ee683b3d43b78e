package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.ServerMgr;
import obvatia.callback.CallbackObject;
import obvatia.dal.TransactionManager;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

/**
 * A price update run of the customer manager over the bridge, on an in-memory H2 loaded from schema.sql: a definitive run adds, for each selected price, a price raised by the
 * percentage from the start date; a test run leaves the prices as they were; a price that already
 * starts on the start date is not raised again; a rent per piece run raises the rent prices of that
 * type of rent only; a sales run raises the sales prices; a run per chain raises the price lists of the
 * chain's customers and no other; a customer sales run raises the customer's own sales prices and its test run
 * leaves them; a soil weighing run raises the weight prices of the general lists, a budget-protection run those of
 * their component, a customer image-care, insurance or weighing run the customer's own prices of that kind; the
 * outside price system's prices come into their general price list, which goes out to it.
 */
class PriceUpdateTest {

	/** A price update run of the customer manager, as the price update screen starts it (product TOWEL only). */
	private static void run(boolean updateGeneralPriceList, int priceUpdateListType, double percentage, Date startDate, boolean canCommit) throws Exception {
		run(updateGeneralPriceList, priceUpdateListType, percentage, startDate, canCommit, false);
	}

	private static void run(boolean updateGeneralPriceList, int priceUpdateListType, double percentage, Date startDate, boolean canCommit,
			boolean excludeAniversary) throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().updatePrices(new CallbackObject("priceupdate"), 1L, updateGeneralPriceList, priceUpdateListType,
				true, "", "", true, "", "", true, "", "", true, "", "", true, 0L, 0L,
				true, false, true, true, true, true, true, true, true,
				"", "", "TOWEL", "TOWEL", "", "", "", "", "", "", 0L, 0L, 0L, 0L, "", "", "", "", "", "",
				true, false, true, percentage, false, 0.0, false, -1L, ABSUtil.fromDateToLong(startDate),
				false, excludeAniversary, false, canCommit, "PRICEUPDATE", true, 0, 0);
	}

	private static void run(int priceUpdateListType, double percentage, Date startDate, boolean canCommit) throws Exception {
		run(true, priceUpdateListType, percentage, startDate, canCommit);
	}

	@BeforeAll
	static void startServer() throws Exception {
		TestServer.start();
	}

	private static List<String> washPrices() throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select PRODUCT_ID, STARTDATE, PRICE from GENERALWASHPRICE where GENERALPRICELIST_ID = 10 order by PRODUCT_ID, STARTDATE")) {
			while (rs.next()) {
				rows.add(rs.getLong(1) + " " + rs.getDate(2) + " " + rs.getBigDecimal(3).stripTrailingZeros().toPlainString());
			}
		}
		return rows;
	}

	private static List<String> salesPrices() throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select STARTDATE, PRICE from CUSTOMERSALESPRICE where CUSTOMER_ID = 4101 order by STARTDATE")) {
			while (rs.next()) {
				rows.add(rs.getDate(1) + " " + rs.getBigDecimal(2).stripTrailingZeros().toPlainString());
			}
		}
		return rows;
	}

	@Test
	void theSelectedWashPricesAreRaisedFromTheStartDateAndATestRunLeavesThem() throws Exception {
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (10, 'WASH-STD', 'Standard wash', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (60, 'TOWEL', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (61, 'SHEET', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (11, 10, 60, DATE '2025-01-01', 10)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (12, 10, 61, DATE '2025-01-01', 4)");
		run(1, 5.0, Date.valueOf("2026-01-01"), false);
		assertEquals(List.of("60 2025-01-01 10", "61 2025-01-01 4"), washPrices());

		run(1, 5.0, Date.valueOf("2026-01-01"), true);
		assertEquals(List.of("60 2025-01-01 10", "60 2026-01-01 10.5", "61 2025-01-01 4"), washPrices());

		run(1, 5.0, Date.valueOf("2026-01-01"), true);
		assertEquals(List.of("60 2025-01-01 10", "60 2026-01-01 10.5", "61 2025-01-01 4"), washPrices());
	}

	@Test
	void aRentPerPieceRunRaisesTheRentPerPiecePricesOnly() throws Exception {
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (20, 'RENT-STD', 'Standard rent', 2, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (70, 'TOWEL', 1)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT) values (21, 20, 70, DATE '2025-01-01', 2, 1)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT) values (22, 20, 70, DATE '2025-01-01', 3, 6)");

		run(2, 10.0, Date.valueOf("2026-02-01"), true);

		List<String> rows = new ArrayList<>();
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select TYPEOFRENT, STARTDATE, PRICE from GENERALRENTPRICE where GENERALPRICELIST_ID = 20 order by TYPEOFRENT, STARTDATE")) {
			while (rs.next()) {
				rows.add(rs.getInt(1) + " " + rs.getDate(2) + " " + rs.getBigDecimal(3).stripTrailingZeros().toPlainString());
			}
		}
		assertEquals(List.of("1 2025-01-01 2", "1 2026-02-01 2.2", "6 2025-01-01 3"), rows);
	}

	@Test
	void aSalesRunRaisesTheSalesPrices() throws Exception {
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (30, 'SALES-STD', 'Standard sales', 4, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (80, 'TOWEL', 1)",
				"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (31, 30, 80, DATE '2025-01-01', 20)");

		run(7, 10.0, Date.valueOf("2026-03-01"), true);

		List<String> rows = new ArrayList<>();
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select STARTDATE, PRICE from GENERALSALESPRICE where GENERALPRICELIST_ID = 30 order by STARTDATE")) {
			while (rs.next()) {
				rows.add(rs.getDate(1) + " " + rs.getBigDecimal(2).stripTrailingZeros().toPlainString());
			}
		}
		assertEquals(List.of("2025-01-01 20", "2026-03-01 22"), rows);
	}

	@Test
	void aSoilWeighingRunRaisesTheWeightPricesOfTheGeneralLists() throws Exception {
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (9051, 'WEIGHT-STD', 'Standard weight', 5, 1)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (9051, 'FLAT')",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE, PRICE) values (9051, 9051, 9051, DATE '2025-01-01', 0.5)");

		run(5, 10.0, Date.valueOf("2026-04-01"), true);

		assertEquals(List.of("2025-01-01 500", "2026-04-01 550"), TestServer.rows("select TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE * 1000))"
				+ " from GENERALWEIGHTPRICE where GENERALPRICELIST_ID = 9051 order by STARTDATE"));
	}

	@Test
	void aCustomerImageCareInsuranceWeighingOrSpecialChargeRunRaisesTheCustomersOwnPricesOfThatKind() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (9061, 9061, 'Image hotel', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9061, 'TOWEL', 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (9061, 9061, 9061, DATE '2025-01-01')",
				"insert into CUSTOMERIMAGECAREPRICE (CUSTOMERIMAGECAREPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (9061, 9061, 9061, DATE '2025-01-01', 2)");

		run(false, 18, 10.0, Date.valueOf("2026-07-01"), true);

		assertEquals(List.of("2025-01-01 2.00", "2026-07-01 2.20"), TestServer.rows("select TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.09')"
				+ " from CUSTOMERIMAGECAREPRICE where CUSTOMER_ID = 9061 order by STARTDATE"));

		TestServer.execute("insert into PLPCINSURANCEPRICE (PLPCINSURANCEPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (9061, 9061, 9061, DATE '2025-01-01', 3)");
		run(false, 27, 10.0, Date.valueOf("2026-07-01"), true);
		assertEquals(List.of("2025-01-01 3.00", "2026-07-01 3.30"), TestServer.rows("select TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.09')"
				+ " from PLPCINSURANCEPRICE where CUSTOMER_ID = 9061 order by STARTDATE"));

		TestServer.execute("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (9061, 'TOWEL')",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID) values (9061, 9061, 9061)",
				"insert into CUSTOMERWEIGHTPRICE (CUSTOMERWEIGHTPRICE_ID, WEIGHINGCATEGPERCUSTOMER_ID, STARTDATE, PRICE) values (9061, 9061, DATE '2025-01-01', 1)");
		run(false, 5, 10.0, Date.valueOf("2026-07-01"), true);
		assertEquals(List.of("2025-01-01 1.00", "2026-07-01 1.10"), TestServer.rows("select TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.09')"
				+ " from CUSTOMERWEIGHTPRICE where WEIGHINGCATEGPERCUSTOMER_ID = 9061 order by STARTDATE"));

		TestServer.execute("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (9061, 'FUEL')",
				"insert into CUSTOMERSPECIALCHARGEPRICE (CUSTOMER_ID, SPECIALCHARGE_ID, STARTDATE, PRICE) values (9061, 9061, DATE '2025-01-01', 4)");
		run(false, 20, 10.0, Date.valueOf("2026-07-01"), true);
		assertEquals(List.of("2025-01-01 4.00", "2026-07-01 4.40"), TestServer.rows("select TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.09')"
				+ " from CUSTOMERSPECIALCHARGEPRICE where CUSTOMER_ID = 9061 order by STARTDATE"));
	}

	@Test
	void aBudgetProtectionRunRaisesTheGeneralBudgetProtectionPricesOfTheirComponent() throws Exception {
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, CURRENCY_ID) values (9071, 'BP-STD', 'Budget protection', 9, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9071, 'TOWEL', 2)",
				"insert into GENERALBGPROTECTIONPRICE (GENERALBGPROTECTIONPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICECOMPONENT, STARTDATE, PRICE)"
						+ " values (9071, 9071, 9071, 2, DATE '2025-01-01', 4)");

		run(28, 10.0, Date.valueOf("2026-08-01"), true);

		assertEquals(List.of("2 2025-01-01 4.00", "2 2026-08-01 4.40"), TestServer.rows("select PRICECOMPONENT || ' ' || TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' '"
				+ " || TO_CHAR(ROUND(PRICE, 2), 'FM990.09') from GENERALBGPROTECTIONPRICE where GENERALPRICELIST_ID = 9071 order by STARTDATE"));
	}

	@Test
	void generalRunsRaiseTheRentPerChangesAWeekEmblemSpecialChargeAndRepairPrices() throws Exception {
		TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9081, 'TOWEL', 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID) values (9081, 'RENT-CPW', 2, 1)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK)"
						+ " values (9081, 9081, 9081, DATE '2025-01-01', 10, 2, 2)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT, CHANGESPERWEEK)"
						+ " values (9082, 9081, 9081, DATE '2025-01-01', 20, 2, 3)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID) values (9082, 'EMBLEM', 7, 1)",
				"insert into GENERALEMBLEMPRICE (GENERALEMBLEMPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (9081, 9082, 9081, DATE '2025-01-01', 5)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID) values (9083, 'CHARGES', 10, 1)",
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (9081, 'LINENFEE')",
				"insert into GENERALSPECIALCHARGEPRICE (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, STARTDATE, PRICE)"
						+ " values (9081, 9083, 9081, DATE '2025-01-01', 6)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, CURRENCY_ID) values (9084, 'REPAIRS', 6, 1)",
				"insert into REPAIRTYPE (REPAIRTYPE_ID, CODE) values (9081, 'SEAM')",
				"insert into GENERALREPAIRPRICE (GENERALREPAIRPRICE_ID, GENERALPRICELIST_ID, REPAIRTYPE_ID, STARTDATE, PRICE) values (9081, 9084, 9081, DATE '2025-01-01', 7)");

		run(3, 10.0, Date.valueOf("2026-09-01"), true);
		run(10, 10.0, Date.valueOf("2026-09-01"), true);
		run(20, 10.0, Date.valueOf("2026-09-01"), true);
		run(9, 10.0, Date.valueOf("2026-09-01"), true);

		assertEquals(List.of("2 2025-01-01 10.00", "2 2026-09-01 11.00", "3 2025-01-01 20.00", "3 2026-09-01 22.00"), TestServer.rows("select CHANGESPERWEEK || ' '"
				+ " || TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.00') from GENERALRENTPRICE where GENERALPRICELIST_ID = 9081"
				+ " order by CHANGESPERWEEK, STARTDATE"));
		assertEquals(List.of("2025-01-01 5.00", "2026-09-01 5.50"), TestServer.rows("select TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.00')"
				+ " from GENERALEMBLEMPRICE where GENERALPRICELIST_ID = 9082 order by STARTDATE"));
		assertEquals(List.of("2025-01-01 6.00", "2026-09-01 6.60"), TestServer.rows("select TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.00')"
				+ " from GENERALSPECIALCHARGEPRICE where GENERALPRICELIST_ID = 9083 order by STARTDATE"));
		assertEquals(List.of("2025-01-01 7.00", "2026-09-01 7.70"), TestServer.rows("select TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.00')"
				+ " from GENERALREPAIRPRICE where GENERALPRICELIST_ID = 9084 order by STARTDATE"));
	}

	@Test
	void aCustomerBudgetProtectionRunRaisesThePricesOfTheLinesWithABudgetProtectionOnly() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (9091, 9091, 'Protected hotel', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9091, 'TOWEL', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9092, 'TOWEL', 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (9091, 9091, 9091, DATE '2025-01-01')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (9092, 9091, 9092, DATE '2025-01-01')",
				"insert into PLPCBUDGETPROTECTION (PRODUCTLISTPERCUSTOMER_ID, GARMENTLOSS) values (9091, 'Y')",
				"insert into CUSTOMERBGPROTECTIONPRICE (CUSTOMERBGPROTECTIONPRICE_ID, CUSTOMER_ID, PRODUCT_ID, PRICECOMPONENT, STARTDATE, PRICE)"
						+ " values (9091, 9091, 9091, 4, DATE '2025-01-01', 4)",
				"insert into CUSTOMERBGPROTECTIONPRICE (CUSTOMERBGPROTECTIONPRICE_ID, CUSTOMER_ID, PRODUCT_ID, PRICECOMPONENT, STARTDATE, PRICE)"
						+ " values (9092, 9091, 9092, 4, DATE '2025-01-01', 7)");

		run(false, 28, 10.0, Date.valueOf("2026-09-01"), true);

		assertEquals(List.of("9091 2025-01-01 4.00", "9091 2026-09-01 4.40", "9092 2025-01-01 7.00"), TestServer.rows("select PRODUCT_ID || ' '"
				+ " || TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.00') from CUSTOMERBGPROTECTIONPRICE where CUSTOMER_ID = 9091"
				+ " order by PRODUCT_ID, STARTDATE"));
	}

	@Test
	void customerRunsRaiseTheEmblemTemplateLinesWearerEmploymentsFunctionsAndGarmentsPrices() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (9101, 9101, 'Wearer clinic', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9101, 'TOWEL', 1)",
				"insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, CUSTOMER_ID, PRODUCT_ID) values (9101, 9101, 9101)",
				"insert into EMBLEMTEMPLATELINEPRICE (EMBLEMTEMPLATELINEPRICE_ID, EMBLEMTEMPLATELINE_ID, STARTDATE, PRICE) values (9101, 9101, DATE '2025-01-01', 3)",
				"insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE) values (9101, 'NURSE')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE) values (9101, 9101, 9101, 'A. Nurse', DATE '2025-01-01')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, WEARERFUNCTION_ID, SEQUENCENUMBER) values (9101, 9101, 9101, 1)",
				"insert into WEAREREMPPRICE (WEAREREMPPRICE_ID, WEAREREMPLOYMENT_ID, STARTDATE, PRICE) values (9101, 9101, DATE '2025-01-01', 8)",
				"insert into DEFAULTWEARERPRICE (DEFAULTWEARERPRICE_ID, WEARERFUNCTION_ID, STARTDATE, PRICE) values (9101, 9101, DATE '2025-01-01', 12)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, DATEACTIVE) values (9101, 9101, 9101, DATE '2025-01-01')",
				"insert into WEARERINVPRICE (WEARERINVPRICE_ID, WEARERINVENTORY_ID, STARTDATE, PRICE) values (9101, 9101, DATE '2025-01-01', 5)");

		run(false, 10, 10.0, Date.valueOf("2026-10-01"), true);
		run(false, 11, 10.0, Date.valueOf("2026-10-01"), true);
		run(false, 25, 10.0, Date.valueOf("2026-10-01"), true);
		TestServer.execute("update SYSTEMSETTING set VALUE = '1' where NAME = 'WEARERINVENTPRICE'");
		try {
			run(false, 12, 10.0, Date.valueOf("2026-10-01"), true);
		} finally {
			TestServer.execute("update SYSTEMSETTING set VALUE = '0' where NAME = 'WEARERINVENTPRICE'");
		}

		String price = " || ' ' || TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.00')";
		assertEquals(List.of("emblem 2025-01-01 3.00", "emblem 2026-10-01 3.30", "employment 2025-01-01 8.00", "employment 2026-10-01 8.80",
				"function 2025-01-01 12.00", "function 2026-10-01 13.20", "garment 2025-01-01 5.00", "garment 2026-10-01 5.50"), TestServer.rows("select 'emblem'" + price + " from EMBLEMTEMPLATELINEPRICE"
				+ " where EMBLEMTEMPLATELINE_ID = 9101 union all select 'employment'" + price + " from WEAREREMPPRICE where WEAREREMPLOYMENT_ID = 9101"
				+ " union all select 'function'" + price + " from DEFAULTWEARERPRICE where WEARERFUNCTION_ID = 9101"
				+ " union all select 'garment'" + price + " from WEARERINVPRICE where WEARERINVENTORY_ID = 9101 order by 1"));
	}

	@Test
	void aRunPerChainRaisesThePriceListsOfTheChainsCustomersOnly() throws Exception {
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
		GeneralPriceList washListType = new GeneralPriceList(1L);
		washListType.setCode("WASH");
		washListType.setPriceType(1);

		ProxyAppServer.getInstance().getCustomerMgr().updatePricePerChain(new CallbackObject("chainupdate"), 1L, true, false, "HOTELS", "HOTELS", -1L, true,
				0L, 0L, new ArrayList<GeneralPriceList>(List.of(washListType)), null, true, "", true, 10.0, ABSUtil.fromDateToLong(Date.valueOf("2026-04-01")),
				null, 0L, 0L, false, false, true);

		List<String> rows = new ArrayList<>();
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select GENERALPRICELIST_ID, STARTDATE, PRICE from GENERALWASHPRICE where PRODUCT_ID = 90 order by GENERALPRICELIST_ID, STARTDATE")) {
			while (rs.next()) {
				rows.add(rs.getLong(1) + " " + rs.getDate(2) + " " + rs.getBigDecimal(3).stripTrailingZeros().toPlainString());
			}
		}
		assertEquals(List.of("40 2025-01-01 5", "40 2026-04-01 5.5", "41 2025-01-01 8"), rows);
	}

	@Test
	void aCustomerSalesRunRaisesTheCustomersOwnSalesPricesAndATestRunLeavesThem() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (4101, 4101, 'Spa hotel', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (95, 'TOWEL', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (4101, 4101, 95, DATE '2025-01-01')",
				"insert into CUSTOMERSALESPRICE (CUSTOMERSALESPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (1, 4101, 95, DATE '2025-01-01', 20)");
		run(false, 7, 10.0, Date.valueOf("2026-05-01"), false);
		assertEquals(List.of("2025-01-01 20"), salesPrices());

		run(false, 7, 10.0, Date.valueOf("2026-05-01"), true);
		assertEquals(List.of("2025-01-01 20", "2026-05-01 22"), salesPrices());
	}

	@Test
	void aRunThatExcludesAnniversaryCustomersSkipsACustomerWhoseContractHasItsAnniversaryInTheStartMonth() throws Exception {
		TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (91401, 'TOWEL', 1)");
		for (long customerID : new long[] {91401, 91402}) {
			TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (" + customerID + ", " + customerID + ", 'Hotel', 1, 1)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (" + customerID + ", " + customerID + ", 91401, DATE '2025-01-01')",
					"insert into CUSTOMERSALESPRICE (CUSTOMERSALESPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (" + customerID + ", " + customerID + ", 91401, DATE '2025-01-01', 20)");
		}
		TestServer.execute("insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, ANNIVERSARYPRICEADJ, NEXTANNIVERSARYDATE) values (91401, 91401, 1, DATE '2026-11-20')");

		run(false, 7, 10.0, Date.valueOf("2026-11-01"), true, true);

		assertEquals(List.of("91401 2025-01-01 20.00", "91402 2025-01-01 20.00", "91402 2026-11-01 22.00"), TestServer.rows("select CUSTOMER_ID || ' '"
				+ " || TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ROUND(PRICE, 2), 'FM990.00') from CUSTOMERSALESPRICE where CUSTOMER_ID in (91401, 91402)"
				+ " order by CUSTOMER_ID, STARTDATE"));
	}

	@Test
	void aCustomerRentRunRaisesTheLinesOwnRentPriceOfItsTypeOfRentOnce() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (91201, 91201, 'Rent hotel', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (91201, 'TOWEL', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (91201, 91201, 91201, DATE '2025-01-01')",
				"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE, TYPEOFRENT)"
						+ " values (91201, 91201, 91201, 91201, DATE '2025-01-01', 3, 1)");

		run(false, 2, 10.0, Date.valueOf("2026-06-01"), true);
		run(false, 2, 10.0, Date.valueOf("2026-06-01"), true);

		List<String> rows = new ArrayList<>();
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select TYPEOFRENT, STARTDATE, PRICE from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = 91201 order by STARTDATE")) {
			while (rs.next()) {
				rows.add(rs.getInt(1) + " " + rs.getDate(2) + " " + rs.getBigDecimal(3).stripTrailingZeros().toPlainString());
			}
		}
		assertEquals(List.of("1 2025-01-01 3", "1 2026-06-01 3.3"), rows);
	}

	@Test
	void theOutsidePriceSystemsPricesComeIntoTheirListAndTheListGoesOutToIt() throws Exception {
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (91301, 'EXTWASH', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (91301, 'EXTSHEET', 1)");
		File folder = new File(ServerMgr.getInstance().getProperty("externalprices.folder", ""));
		folder.mkdirs();
		Files.write(new File(folder, "EXTERNALPRICES_91.txt").toPath(), List.of("91301;91301;;;2026-01-01;2.5"));

		ProxyAppServer.getInstance().getCustomerMgr().importExternalPrices();
		assertEquals("2.5", TestServer.value("select PRICE from GENERALWASHPRICE where GENERALPRICELIST_ID = 91301 and STARTDATE = DATE '2026-01-01'"));

		ProxyAppServer.getInstance().getCustomerMgr().externalUpdatePrices(91301, -1, -1, -1, -1, -1);
		List<String> sent = new ArrayList<>();
		for (File file : folder.listFiles((dir, name) -> name.startsWith("GENERALPRICES"))) {
			sent.addAll(Files.readAllLines(file.toPath()));
			file.delete();
		}
		assertEquals(List.of("91301;91301;;;2026-01-01;2.5"), sent);
		assertTrue(new File(folder, "EXTERNALPRICES_91.txt.done").delete(), "the file taken in is marked done");
	}
}
