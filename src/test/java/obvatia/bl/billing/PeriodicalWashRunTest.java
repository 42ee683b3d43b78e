/*
 * Tests the monthly run's wash, sales, tax, cluster, cost-centre split and missing-price handling.
 * Each test seeds its own customer, runs it through the billing manager and then queries the
 * invoice tables. Rows are written through execute and read through number, each opening its own
 * connection from the data source, while the run goes through the proxy app server. start seeds
 * the shared wash price list (towel at 0.75) and line types 2 and 5, and later tests add line
 * types, price lists and tax groups of their own. Runs are limited to one customer number or one
 * cluster.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Cluster;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.TransactionManager;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.customer.IPDCluster;
import obvatia.proxy.ProxyAppServer;

/**
 * The monthly invoice run invoices the wash of what was delivered to a customer in the month at the price of the customer's
 * wash price list; a wash without a price is charged nothing and goes into the run's log of missing prices. A run for a
 * cluster invoices the customers of that cluster only. A customer split on cost centre gets an invoice per cost centre of the
 * distribution points delivered to, with the sales, repairs and charges of each cost centre.
 */
class PeriodicalWashRunTest {

	@BeforeAll
	static void start() throws Exception {
		// The session must be open before washPriceList writes the shared rows, and every test's
		// customers use that towel and price list 990.
		TestServer.openSession("periodicalwash");
		washPriceList();
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	/**
	 * Runs the statements in order on a single statement of a fresh connection. The first failure
	 * throws, and the remaining statements are not run.
	 */
	private static void execute(String... statements) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			for (String sql : statements)
				stmt.execute(sql);
		}
	}

	/**
	 * Reads the first column of the first row as a double. JDBC's getDouble gives 0 for SQL NULL,
	 * so a sum over no lines reads as 0, which the missing-price test relies on. Every query
	 * passed in is an aggregate without grouping, so there is always one row to read.
	 */
	private static double number(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getDouble(1);
		}
	}

	/** A customer (id, number id * 10) washed monthly that was delivered 20 towels in May; priced on the wash price list when priced. */
	private static void deliveredCustomer(long id, boolean priced) throws Exception {
		// Every row is keyed by id: the customer number is id * 10 and the packing note number id
		// * 100, so 990 gives 9900 and 99000. The packing note has no distribution point; the
		// split tests set one afterwards.
		execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (" + id + ", " + id * 10 + ", 'Washed monthly', 1, 110, DATE '2026-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (" + id + ", " + id + ")",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (" + id + ", " + id + ", 1, 1, 1, DATE '2026-04-30')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, BILLINGMETHOD)"
						+ " values (" + id + ", " + id + ", 990, 990, DATE '2026-01-01', 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE) values (" + id + ", " + id * 100 + ", " + id + ", DATE '2026-05-12')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (" + id + ", " + id + ", 990, 990, 20, 20)");
		// Without this link to price list 990 the towel has no price for the customer, which is
		// the case the missing-price test checks.
		if (priced) {
			execute("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (" + id + ", " + id + ", 990, 1, 1, DATE '2026-01-01')");
		}
	}

	/**
	 * The customer's ward and kitchen: cost centres WARD (the customer's id) and KITCHEN (the id + 1), each with a
	 * department (numbers 1 and 2) and a distribution point (number 1) of its id.
	 */
	private static void wardAndKitchen(long id) throws Exception {
		// The kitchen takes id + 1 for its cost centre, department and distribution point, so
		// callers must not use id + 1 for another customer: 998's kitchen is 999, 988's is 989 and
		// 980's is 981.
		long kitchen = id + 1;
		execute("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + id + ", " + id + ", 'WARD')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + kitchen + ", " + id + ", 'KITCHEN')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (" + kitchen + ", " + id + ", 2, " + kitchen + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + id + ", " + id + ", 1, " + id + ")",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (" + kitchen + ", " + kitchen + ", 1, " + kitchen + ")");
	}

	/** The monthly run of May for the customer number, without the customers of a cluster when they are excluded. */
	private static void runMay(long customerNumber, boolean excludeCustomersInCluster) throws Exception {
		// The frequency object is filled from row 110 inside a transaction before the run gets it.
		InvoiceFrequency monthly = new InvoiceFrequency(110L);
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return null;
		});
		// The customer-number range is one number wide, so only that customer is invoiced.
		// excludeCustomersInCluster goes in the argument after the four dates, where the other
		// calls pass false.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(), null, monthly, customerNumber, customerNumber,
					false, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), excludeCustomersInCluster, null, null, false, true, 0, false, 0, 0, false, false, false,
					Boolean.FALSE, false, "", false, false, null, null, null, false, null);
	}

	/** The run of May for the customers of the cluster. */
	private static void runMayForCluster(long clusterID) throws Exception {
		// The cluster is filled from its stored row in a transaction before it is handed to the
		// run.
		Cluster cluster = new Cluster(clusterID);
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDCluster.class).loadInfo(cluster);
			return null;
		});
		// Compared with runMay, this passes the cluster in place of null and a null frequency. It
		// gives 0 to 0 as customer numbers and true in the argument where runMay passes false, so
		// the customers come from the cluster, not from a number range.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(), cluster, null, 0, 0,
					true, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), false, null, null, false, true, 0, false, 0, 0, false, false, false, Boolean.FALSE,
					false, "", false, false, null, null, null, false, null);
	}

	/** The plant's wash (2) and sales (5) line types, and the towel on the wash price list at 0.75. */
	private static void washPriceList() throws Exception {
		// Line types 2 and 5 are created once for the class, with sequence numbers 1 and 3 on
		// plant 1; tests that need other types add them themselves.
		execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (990, 1, 2, 1)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (5, 5, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (996, 1, 5, 3)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (990, 'TOWEL', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (990, 'L')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (990, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (990, 990, 990, DATE '2026-01-01', 0.75)");
	}

	@Test
	void theDeliveredWashIsInvoicedAtTheListPrice() throws Exception {
		deliveredCustomer(990, true);
		runMay(9900, false);
		// 20 towels x 0.75 = 15.00 on wash line type 2.
		assertEquals(15, number("select sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 990 and L.INVOICELINETYPE_ID = 2"), 0.001);
	}

	@Test
	void aSalesOnlyRunInvoicesTheGarmentsSoldInThePeriod() throws Exception {
		// The customer has only garment sales, with no product list or packing note, so anything
		// invoiced comes from the sales history.
		execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (996, 9960, 'Buys garments', 1, 110, DATE '2026-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (996, 996)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (996, 996, 1, 1, 1, DATE '2026-04-30')",
				// two sold in May, one in June
				"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT) values (996, 996, 990, DATE '2026-05-10', 2, 12.5, 25)",
				"insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT) values (997, 996, 990, DATE '2026-06-02', 1, 12.5, 12.5)");
		// The frequency is loaded here rather than through runMay because this run passes
		// different arguments.
		InvoiceFrequency monthly = new InvoiceFrequency(110L);
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return null;
		});
		// Differs from runMay's call only in the true after the two nulls. The period still ends
		// on 31 May, so the sale of 2 June stays out: 2 x 12.50 = 25, not 37.50.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(), null, monthly, 9960, 9960,
					false, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), false, null, null, true, true, 0, false, 0, 0, false, false, false,
					Boolean.FALSE, false, "", false, false, null, null, null, false, null);

		// the 2 garments of May at 12.50
		assertEquals(25, number("select sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 996"), 0.001);
	}

	@Test
	void aTaxableCustomerIsChargedTheTaxOfItsLineTypesGroupAndAnOtherNone() throws Exception {
		// The tax is expected on line type 18. VAT group 990 at 21 % is linked through
		// RELATEDTAXGROUP with TYPE 4 and PARENT_ID 2, the same pair that customer 997's own
		// CUSTOMERTAXGROUP row uses below.
		execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (18, 18, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (991, 1, 18, 2)",
				"insert into TAXGROUP (TAXGROUP_ID, CODE) values (990, 'VAT')",
				"insert into TAXGROUPRATE (TAXGROUPRATE_ID, TAXGROUP_ID, STARTDATE, RATE) values (990, 990, DATE '2020-01-01', 21)",
				"insert into RELATEDTAXGROUP (RELATEDTAXGROUP_ID, TYPE, PARENT_ID, COUNTRY_ID, TAXGROUP_ID) values (990, 4, 2, 1, 990)");
		// Three priced customers with 15.00 of wash each: 994 taxable with the related group, 997
		// taxable with its own group, and 995 left as created.
		deliveredCustomer(994, true);
		deliveredCustomer(995, true);
		deliveredCustomer(997, true);
		// customer 997 has its own tax group for the wash: 6%
		execute("update CUSTOMER set TAXABLE = 'Y' where CUSTOMER_ID in (994, 997)",
				"insert into TAXGROUP (TAXGROUP_ID, CODE) values (991, 'LOW')",
				"insert into TAXGROUPRATE (TAXGROUPRATE_ID, TAXGROUP_ID, STARTDATE, RATE) values (991, 991, DATE '2020-01-01', 6)",
				"insert into CUSTOMERTAXGROUP (CUSTOMERTAXGROUP_ID, CUSTOMER_ID, TYPE, PARENT_ID, TAXGROUP_ID) values (990, 997, 4, 2, 991)");
		// One run per customer number, since each run covers a single number.
		runMay(9940, false);
		runMay(9950, false);
		runMay(9970, false);
		// 21% of the 15.00 of wash
		assertEquals(3.15, number("select sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 994 and L.INVOICELINETYPE_ID = 18"), 0.001);
		// 6% of the 15.00 of wash
		assertEquals(0.9, number("select sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 997 and L.INVOICELINETYPE_ID = 18"), 0.001);
		// No tax line at all for 995, which is never set TAXABLE.
		assertEquals(0, number("select count(*) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 995 and L.INVOICELINETYPE_ID = 18"), 0);
	}

	@Test
	void aClusterRunInvoicesItsOwnCustomersAndAFrequencyRunLeavesClusteredOnesOutWhenAsked() throws Exception {
		// Both customers are priced and delivered the same way, so they differ only in their
		// cluster.
		deliveredCustomer(992, true);
		deliveredCustomer(993, true);
		execute("insert into INVOICECLUSTER (INVOICECLUSTER_ID, CODE, DESCRIPTION, PLANT_ID, INVOICEFREQUENCY_ID) values (98, 'NORTH', 'North', 1, 110)",
				"insert into INVOICECLUSTER (INVOICECLUSTER_ID, CODE, DESCRIPTION, PLANT_ID, INVOICEFREQUENCY_ID) values (99, 'SOUTH', 'South', 1, 110)",
				"insert into CUSTOMERSPERCLUSTER (CUSTOMERSPERCLUSTER_ID, INVOICECLUSTER_ID, CUSTOMER_ID) values (992, 98, 992)",
				"insert into CUSTOMERSPERCLUSTER (CUSTOMERSPERCLUSTER_ID, INVOICECLUSTER_ID, CUSTOMER_ID) values (993, 99, 993)");
		// Cluster 98 holds 992 only: 992 gets its 15.00, and 993, in cluster 99, gets no header.
		runMayForCluster(98);
		assertEquals(15, number("select sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 992"), 0.001);
		assertEquals(0, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 993"), 0);
		// Asked for 993's own number with clustered customers excluded, the run still makes no
		// header for 993.
		runMay(9930, true);
		assertEquals(0, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 993"), 0);
	}

	@Test
	void aCustomerSplitOnCostCentreGetsTheWashOfEachCostCentreOnAnInvoiceOfItsOwn() throws Exception {
		// Split with SPLITINVOICES 2. The first packing note is then moved to the ward's point
		// 998, and a second note of 10 goes to the kitchen's point 999.
		deliveredCustomer(998, true);
		execute("update CUSTOMER set SPLITINVOICES = 2 where CUSTOMER_ID = 998");
		wardAndKitchen(998);
		// the 20 towels went to the ward; 10 more to the kitchen
		execute("update PACKINGNOTE set DISTRIBUTIONPOINT_ID = 998 where PACKINGNOTE_ID = 998",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (999, 99900, 998, 999, DATE '2026-05-13')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (999, 999, 990, 990, 10, 10)");
		runMay(9980, false);
		// One header per cost centre, with the cost-centre code as SPLITUPCODE: 10 x 0.75 = 7.5
		// for the kitchen and 20 x 0.75 = 15 for the ward. The left-joined COSTCENTERINVOICELINE
		// amount equals the line amount because each line falls under a single cost centre.
		assertEquals(Arrays.asList("KITCHEN 10.0 7.5 7.5", "WARD 20.0 15.0 15.0"), TestServer.rows("select H.SPLITUPCODE, L.BILLEDQTY, L.AMOUNT, C.AMOUNT"
				+ " from INVOICEHEADER H join INVOICELINE L on L.INVOICEHEADER_ID = H.INVOICEHEADER_ID left join COSTCENTERINVOICELINE C on C.INVOICELINE_ID = L.INVOICELINE_ID"
				+ " where H.DELTOCUSTOMER_LINK_ID = 998 order by H.SPLITUPCODE"));
	}

	@Test
	void aCustomerSplitOnCostCentreGroupGetsTheWashOfEachGroupOnAnInvoiceOfItsOwn() throws Exception {
		// Split with SPLITINVOICES 4, with groups CARE (WARD) and SERVICES (KITCHEN). The
		// kitchen's point 986 sits under the ward's department 985 but has its own cost centre
		// 986, and its towels still land on SERVICES, so the point's cost centre is what counts.
		deliveredCustomer(985, true);
		execute("update CUSTOMER set SPLITINVOICES = 4 where CUSTOMER_ID = 985",
				"insert into COSTCENTERGROUP (COSTCENTERGROUP_ID, CUSTOMER_ID, CODE) values (985, 985, 'CARE')",
				"insert into COSTCENTERGROUP (COSTCENTERGROUP_ID, CUSTOMER_ID, CODE) values (986, 985, 'SERVICES')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, COSTCENTERGROUP_ID) values (985, 985, 'WARD', 985)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, COSTCENTERGROUP_ID) values (986, 985, 'KITCHEN', 986)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, COSTCENTER_ID) values (985, 985, 1, 985)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (985, 985, 1, 985)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (986, 985, 2, 986)",
				// the 20 towels went to the ward; 10 more to the kitchen
				"update PACKINGNOTE set DISTRIBUTIONPOINT_ID = 985 where PACKINGNOTE_ID = 985",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (986, 98600, 985, 986, DATE '2026-05-13')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (986, 986, 990, 990, 10, 10)");
		runMay(9850, false);
		// CARE gets 20 x 0.75 = 15 and SERVICES 10 x 0.75 = 7.5, each on a header of its own.
		assertEquals(Arrays.asList("CARE 20.0 15.0", "SERVICES 10.0 7.5"), TestServer.rows("select H.SPLITUPCODE, L.BILLEDQTY, L.AMOUNT"
				+ " from INVOICEHEADER H join INVOICELINE L on L.INVOICEHEADER_ID = H.INVOICEHEADER_ID where H.DELTOCUSTOMER_LINK_ID = 985 order by H.SPLITUPCODE"));
	}

	@Test
	void aCustomerSplitOnCostCentreGetsItsSalesRepairsAndChargesOnTheInvoiceOfTheirCostCentre() throws Exception {
		// Types 6 and 15 are added here beside sales type 5 from start. The customer is created
		// already split on cost centre and has no product list or delivery.
		execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (6, 6, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (986, 1, 6, 4)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (15, 15, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (987, 1, 15, 5)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE, SPLITINVOICES) values (988, 9880, 'Split', 1, 110, DATE '2026-01-01', 2)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (988, 988)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE)"
						+ " values (988, 988, 1, 1, 1, DATE '2026-04-30')");
		// Ward 988 with point 988, kitchen 989 with point 989: the sale names point 989, the
		// repair point 988, and the charge names no point.
		wardAndKitchen(988);
		// two garments sold to the kitchen, a repair for the ward, and a charge that names no cost centre (the default one, the first: the kitchen)
		execute("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SALESDATE, QUANTITY, SALESPRICE, AMOUNT) values (988, 988, 989, 990, DATE '2026-05-10', 2, 12.5, 25)",
				"insert into REPAIRHISTORY (REPAIRHISTORY_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, REPAIRDATE, QUANTITY, UNITPRICE, AMOUNT) values (988, 988, 988, DATE '2026-05-11', 1, 8, 8)",
				"insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_ID, CREATIONDATE, DESCRIPTION, QUANTITY, PRICE, AMOUNT) values (988, 988, DATE '2026-05-12', 'Extra', 1, 5, 5)");
		runMay(9880, false);
		// Ordered by code and then line type: the kitchen's sales (type 5, 2 x 12.50 = 25) and
		// charge (type 15, 5), then the ward's repair (type 6, 8). Each line has an equal
		// cost-centre amount.
		assertEquals(Arrays.asList("KITCHEN 5 25.0 25.0", "KITCHEN 15 5.0 5.0", "WARD 6 8.0 8.0"), TestServer.rows("select H.SPLITUPCODE, L.INVOICELINETYPE_ID, L.AMOUNT, C.AMOUNT"
				+ " from INVOICEHEADER H join INVOICELINE L on L.INVOICEHEADER_ID = H.INVOICEHEADER_ID left join COSTCENTERINVOICELINE C on C.INVOICELINE_ID = L.INVOICELINE_ID"
				+ " where H.DELTOCUSTOMER_LINK_ID = 988 order by H.SPLITUPCODE, L.INVOICELINETYPE_ID"));
	}

	@Test
	void aCustomerSplitOnCostCentreGetsTheWeightOfEachDepartmentOnTheInvoiceOfItsCostCentre() throws Exception {
		deliveredCustomer(980, true);
		// Weight lines use type 3, added here; the customer is split by cost centre, and its
		// towels go to the ward's point 980.
		execute("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (3, 3, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (980, 1, 3, 6)",
				"update CUSTOMER set SPLITINVOICES = 2 where CUSTOMER_ID = 980");
		wardAndKitchen(980);
		execute("update PACKINGNOTE set DISTRIBUTIONPOINT_ID = 980 where PACKINGNOTE_ID = 980",
				// 100 kg soiled weight of a point of the kitchen, 25 kg of the ward's department, at 0.40
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (980, 'FLAT', 1)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE, WEIGHTSOILED, INVOICEMETHOD)"
						+ " values (980, 980, 980, DATE '2026-01-01', DATE '2099-12-31', 'Y', 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (980, 'WEIGHT', 5)",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE, PRICE) values (980, 980, 980, DATE '2026-01-01', 0.4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (979, 980, 980, 5, 1, DATE '2026-01-01')",
				"insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, TICKETNUMBER, CUSTOMER_ID, STATUS_ID, SOIL, PROCESSBU_ID, WEIGHINGDATE) values (980, 1, 980, 13, 'Y', 1, DATE '2026-05-06')",
				"insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, DISTRIBUTIONPOINT_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT) values (980, 980, 981, 980, 110, 10)",
				"insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, DEPARTMENT_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT) values (981, 980, 980, 980, 30, 5)");
		runMay(9800, false);
		// Net weight is gross less tare. Point 981 (the kitchen's) has 110 - 10 = 100 kg, which at
		// 0.40 gives 40.00. The line on department 980 (the ward's) has 30 - 5 = 25 kg, which
		// gives 10.00, so a department line goes to its department's cost centre.
		assertEquals(Arrays.asList("KITCHEN 3 40.0 40.0", "WARD 3 10.0 10.0"), TestServer.rows("select H.SPLITUPCODE, L.INVOICELINETYPE_ID, L.AMOUNT, C.AMOUNT"
				+ " from INVOICEHEADER H join INVOICELINE L on L.INVOICEHEADER_ID = H.INVOICEHEADER_ID left join COSTCENTERINVOICELINE C on C.INVOICELINE_ID = L.INVOICELINE_ID"
				+ " where H.DELTOCUSTOMER_LINK_ID = 980 and L.INVOICELINETYPE_ID = 3 order by H.SPLITUPCODE"));
	}

	@Test
	void aCustomerWithoutPricesIsLoggedAsMissingAndChargedNothing() throws Exception {
		// Created without a price-list link, so the 20 towels delivered have no price.
		deliveredCustomer(991, false);
		runMay(9910, false);
		// Exactly one log line that names customer number 9910 and product TOWEL and ends in no
		// price found.
		assertEquals(1, number("select count(*) from ABSLOGPROCESSJOBLINE where MESSAGE like '9910;%TOWEL;%no price found'"), 0);
		// The sum reads as 0 whether the run made zero-amount lines or none at all, since number
		// turns a null sum into 0.
		assertEquals(0, number("select sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 991"), 0);
	}
}
