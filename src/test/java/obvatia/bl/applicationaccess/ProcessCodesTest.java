/*
 * Runs plant processes of many process codes through
 * ApplicationAccessService.runProcessWithinTrans and then checks in the database what each run
 * changed. A fixture made once for the class holds one customer with a department, distribution
 * point, wearer, packing note and standard delivery line, plus one plant process per code. Tests
 * add their own rows with ids in the same 86 range. Every run goes through run, which loads the
 * plant process by id, runs it inside a TestServer transaction and requires the plant process to
 * end with status 2. The fixture is shared, so a test that changes its rows (the packing note's
 * lines, the customer's hold flag) can change what the other tests see.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.proxy.ProxyAppServer;

/**
 * Process codes run through the dispatcher, one a mechanism: the status quo that the invoice generators read
 * (StatusQuoScheduledProcess.runSQ), the plant process's own SQL work (PDPlantProcess), the database procedures
 * (H2 aliases of the dal's static methods), the delivery history (PDDeliveryHistory) and an outside system's file
 * (PlantProcessExport.read), which is done only when its run ends well.
 */
class ProcessCodesTest {

	@BeforeAll
	static void startServer() throws Exception {
		TestServer.openSession("processcodes");
		// History row 86018 belongs to plant process 86104 and ended long ago with status 2, so
		// the test for 8697 can expect it gone. Unique item 86015 is a pool item last issued long
		// ago at distribution point 86003.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, TIMESTAMP) values (86001, 86001, 'Clinic', 1, CURRENT_TIMESTAMP)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (86002, 86001, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (86003, 86002, 86003)",
				"insert into PRODUCT (PRODUCT_ID, CODE, WEIGHT) values (86004, 'COAT86', 0.5)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (86017, 'MOP86')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID) values (86005, 86001)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID) values (86006, 86005, 86003)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, CIRCINVENTORY, MAXINVENTORY, ISACTIVE) values (86007, 86006, 86004, 3, 5, 'Y')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, BUSINESSUNIT_ID) values (86008, 86, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, ROUTE_ID, PROCESSBU_ID, TIMESTAMP) "
						+ "values (86009, 86009, 86001, 86003, CURRENT_DATE, 86008, 1, CURRENT_TIMESTAMP)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, DELIVERYDATE, AMOUNT, PROCESSED) "
						+ "values (86010, 86003, 86017, CURRENT_DATE, 4, 'N')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (86011, 86009, 86004, 7, 6)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID) values (86012, 1, 86003, 86004)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (86013, 86003)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, RECALCULATESTDDELIVERYQTY) values (86014, 86013, 86012, 'Y')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, PRODUCT_ID, DISTRIBUTIONPOINT_ID, POOLITEM, LASTISSUEDATE) "
						+ "values (86015, 'POOL86', 1, 86004, 86003, 1, DATE '2020-01-01')",
				"insert into REMITBATCH (REMITBATCH_ID, BATCHNUMBER, PLANT_ID, PORTAL, STATUS) values (86016, 1, 1, 'Y', 0)",
				"insert into PLANTPROCESSHISTORY (PLANTPROCESSHISTORY_ID, PLANTPROCESS_ID, STARTTIMESTAMP, ENDTIMESTAMP, STATUS) "
						+ "values (86018, 86104, TIMESTAMP '2001-01-01 00:00:00', TIMESTAMP '2001-01-01 01:00:00', 2)");
		// Each plant process id is the code written after 86: code 104 gives 86104 and code 1
		// gives 861. All start at STATUS 0, so the status 2 that run checks must come from the run
		// itself.
		for (int process : new int[] { 1, 93, 97, 104, 109, 118, 122, 123, 128, 135, 139 }) {
			TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (" + process + ", 'Process " + process + "', 'Process" + process + "')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (86" + process + ", 1, " + process + ", 0, 0, 1, 1)");
		}
	}

	/**
	 * Ends the session opened under the name processcodes once all tests of the class are done.
	 */
	@AfterAll
	static void stopServer() {
		TestServer.endSession();
	}

	/**
	 * The plant process is loaded fresh from the database by id and run with false and two nulls
	 * inside TestServer.inTransaction. Afterwards its STATUS must read 2. An exception from the
	 * process leaves before that check, which is how the on-hold file test sees its
	 * NumberFormatException.
	 */
	private static void run(long plantProcessID) throws Exception {
		TestServer.inTransaction("ProcessCodesTest", () -> Main.getBean(ApplicationAccessService.class)
				.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(plantProcessID), false, null, null));
		assertEquals("2", TestServer.value("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = " + plantProcessID));
	}

	@Test
	void theStatusQuoOfTheItemsInCirculationIsTakenForTheInvoiceGenerators() throws Exception {
		// Code 1 copies the wearer inventory of employment 86006 (circulating 3, maximum 5) into a
		// status quo header of type 1, subtype 0 for business unit 1, which is read back as "3;5".
		run(861);
		assertEquals("3;5", TestServer.value("select L.TOTALCIRCINV || ';' || L.MAXINV from SQITEMINCIRCULATION L join STATUSQUOHEADER H "
				+ "on H.STATUSQUOHEADER_ID = L.STATUSQUOHEADER_ID where L.WEAREREMPLOYMENT_ID = 86006 and H.SQTYPE = 1 and H.SQSUBTYPE = 0 and H.PROCESSBUSINESSUNIT_ID = 1"));
	}

	@Test
	void anOrderedDeliveryVariationIsAddedToTheDeliveryNoteOfItsDay() throws Exception {
		// Variation 86010 orders 4 of product 86017 for today at distribution point 86003, where
		// packing note 86009 is also due today. The run must link the variation to a line of that
		// note holding 4 and mark the variation processed.
		run(86122);
		assertEquals("4", TestServer.value("select L.TOBEDELIVEREDAMOUNT from PACKINGNOTELINE L join DELIVERYVARIATIONS V "
				+ "on V.PACKINGNOTELINE_ID = L.PACKINGNOTELINE_ID where V.DELIVERYVARIATIONS_ID = 86010 and V.PROCESSED = 'Y' and L.PACKINGNOTE_ID = 86009"));
	}

	@Test
	void theDatabaseProceduresRunAsAliasesOfTheDalsMethods() throws Exception {
		// Code 104 must give pool item 86015, last issued long ago at the customer's distribution
		// point, a loss row for customer 86001 with status 1.
		run(86104);
		assertEquals("86001", TestServer.value("select CUSTOMER_ID from UNIQUEITEMLOSS where UNIQUEITEM_ID = 86015 and LOSSSTATUS = 1"));
		// Code 97 must delete the old history row 86018 made in the fixture.
		run(8697);
		assertEquals("0", TestServer.value("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESSHISTORY_ID = 86018"));
		run(8693);
		run(86139);
		assertEquals("6", TestServer.value("select TOTALDELIVERED from DELIVERYAVERAGE where PRODUCTLISTPERDISTRIBPOINT_ID = 86012 and DAY_ID = "
				+ "extract(ISO_DAY_OF_WEEK from CURRENT_DATE)"));
	}

	/**
	 * A plant's processes work on the customers of the plant: the delivery variations whose day has passed move to today
	 * (118) and the cleanroom batches left open are completed (123), those of another plant's customers stay.
	 */
	@Test
	void thePlantsProcessesMoveTheVariationsAndCompleteTheBatchesOfItsOwnCustomers() throws Exception {
		// A second plant 86600, with its business unit and a customer defaulting to it, supplies
		// distribution point 86603. Each kind of row is then made twice, once on 86003 of plant 1
		// and once on 86603, so the expected rows differ only in their plant.
		TestServer.execute("insert into PLANT (PLANT_ID, CODE, NAME, ACTIVE, SUBCONTRACTOR) values (86600, 'P866', 'Other plant', 1, 0)",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (86600, 'BU866', 86600)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (86601, 86601, 'Other clinic', 86600)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (86602, 86601, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (86603, 86602, 86603)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, DELIVERYDATE, AMOUNT, PROCESSED) values (86610, 86003, 86017, DATE '2020-01-06', 2, 'N')",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, DELIVERYDATE, AMOUNT, PROCESSED) values (86611, 86603, 86017, DATE '2020-01-06', 2, 'N')",
				"insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, BATCHNUMBER, BATCHSTATUS, TIMESTAMP) values (86620, 86620, 0, TIMESTAMP '2020-01-06 08:00:00')",
				"insert into CLEANROOMBATCH (CLEANROOMBATCH_ID, BATCHNUMBER, BATCHSTATUS, TIMESTAMP) values (86621, 86621, 0, TIMESTAMP '2020-01-06 08:00:00')",
				"insert into CLEANROOMBATCHDETAIL (CLEANROOMBATCHDETAIL_ID, CLEANROOMBATCH_ID, DISTRIBUTIONPOINT_ID, COUNTIN) values (86620, 86620, 86003, 3)",
				"insert into CLEANROOMBATCHDETAIL (CLEANROOMBATCHDETAIL_ID, CLEANROOMBATCH_ID, DISTRIBUTIONPOINT_ID, COUNTIN) values (86621, 86621, 86603, 3)");
		// Code 118 must move only 86610, which is on plant 1's distribution point, from its past
		// date to today. 86611 keeps its date, which the case expression shows as text.
		run(86118);
		assertEquals(Arrays.asList("86610 today", "86611 2020-01-06"), TestServer.rows("select DELIVERYVARIATIONS_ID,"
				+ " case when DELIVERYDATE = CURRENT_DATE then 'today' else to_char(DELIVERYDATE, 'YYYY-MM-DD') end from DELIVERYVARIATIONS"
				+ " where DELIVERYVARIATIONS_ID in (86610, 86611) order by 1"));
		// Code 123 must set open batch 86620 to status 8 with a COUNTOUT equal to the 3 counted
		// in. Batch 86621 of the other plant stays at status 0 with 0 out.
		run(86123);
		assertEquals(Arrays.asList("86620 8 3", "86621 0 0"), TestServer.rows("select B.CLEANROOMBATCH_ID, B.BATCHSTATUS, D.COUNTOUT from CLEANROOMBATCH B"
				+ " join CLEANROOMBATCHDETAIL D on D.CLEANROOMBATCH_ID = B.CLEANROOMBATCH_ID where B.CLEANROOMBATCH_ID in (86620, 86621) order by 1"));
	}

	@Test
	void theStandardAmountsAreRecalculatedFromTheDeliveriesAndThePortalsRemitBatchesClosed() throws Exception {
		run(86128);
		assertEquals("6", TestServer.value("select STANDARDAMOUNT from PLPDAMOUNT where PRODUCTLISTPERDISTRIBPOINT_ID = 86012"));
		run(86135);
		assertEquals("1", TestServer.value("select STATUS from REMITBATCH where REMITBATCH_ID = 86016"));
	}

	@Test
	void theTurnoverForecastOfAPlantWithoutALanguageRunsInTheProcessUsersLanguage() throws Exception {
		// Plant 86500 is given no language of its own. The turnover forecast run of code 35 is
		// checked only by run's status 2.
		TestServer.execute("insert into PLANT (PLANT_ID, CODE, NAME, ACTIVE, SUBCONTRACTOR) values (86500, 'P86', 'No language', 1, 0)",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (86500, 'BU86', 86500)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (35, 'Turnover forecast', 'TurnoverForecast')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (86535, 86500, 35, 0, 0, 1, 1)");
		run(86535);
	}

	@Test
	void theRevenueGrowthOfAPlantThatKeepsNoProcessLogsEndsAsDone() throws Exception {
		// The LOGDESTINATION setting inserted here holds for plant 86587 alone. Revenue growth
		// code 87 must still end with status 2.
		TestServer.execute("insert into PLANT (PLANT_ID, CODE, NAME, ACTIVE, SUBCONTRACTOR) values (86587, 'P87', 'No logs', 1, 0)",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (86587, 'BU87', 86587)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (86587, 'LOGDESTINATION', '-1', 86587)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (87, 'Revenue growth', 'RevenueGrowth')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (86587, 86587, 87, 0, 0, 1, 1)");
		run(86587);
	}

	@Test
	void theInvoiceJobWritesItsLinesIntoTheLogJobOfItsRun() throws Exception {
		// the invoice job loads its plant process again before it writes: it keeps the run's log job, which the client reads
		TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (75, 'Invoice job', 'InvoiceJob')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (8675, 1, 75, 0, 0, 1, 1)");
		// Two runs in a row check that each run's log job is the one stored in
		// ABSLOGPROCESSJOB_ID, and that the file written from it has a line ending in "Invoice job
		// processing".
		for (int runs = 1; runs <= 2; runs++) {
			run(8675);
			long logJob = Main.getBean(ApplicationAccessMgr.class).getAbsProcessLogForPlantProcess(8675);
			assertEquals(String.valueOf(logJob), TestServer.value("select ABSLOGPROCESSJOB_ID from PLANTPROCESS where PLANTPROCESS_ID = 8675"));
			// writeAbsLogProcessJob is given null and -1 along with the log job, and returns the
			// file whose lines are read back here.
			assertTrue(Files.readAllLines(Main.getBean(ApplicationAccessMgr.class).writeAbsLogProcessJob(null, logJob, -1).toPath()).stream().anyMatch(line -> line.endsWith("Invoice job processing")));
		}
	}

	/** View log: the log job of the run of a process that is given its plant alone (68) holds its lines, which reach the client in a file of its own. */
	@Test
	void theDeliveryNoteExportLogsItsRunAndTheClientGetsTheLinesInAFile() throws Exception {
		TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (68, 'Export delivery notes', 'ExportDeliveryNotes')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (8668, 1, 68, 0, 0, 1, 1)");
		run(8668);
		long logJob = Main.getBean(ApplicationAccessMgr.class).getAbsProcessLogForPlantProcess(8668);
		// The log is fetched through ProxyAppServer's ApplicationAccessMgr, the client's way in,
		// rather than through the bean.
		File file = ProxyAppServer.getInstance().getApplicationAccessMgr().writeAbsLogProcessJob(null, logJob, -1);
		String log = String.join("\n", Files.readAllLines(file.toPath()));
		String said = "ExportDeliveryNotes: The delivery notes are exported in ";
		// The log line ends with the exported file's path, which is cut out from just after the
		// text up to the line end. delete returning true also proves the file was there.
		assertTrue(log.contains(said), log);
		// the exported file goes: the outside system's folder is the other tests' too
		assertTrue(new File(log.substring(log.indexOf(said) + said.length()).split("\n")[0]).delete());
	}

	@Test
	void anInternalPurchaseOrderIsShippedFromTheStockRoomThatSuppliesIt() throws Exception {
		// Stockroom 86731 holds the stock definition of product 86004, and INTERNALSUPPLYCHAIN
		// names 86732 as the stockroom that supplies it. The internal purchase order of type 1
		// wants 10 and has received 3.
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID) values (86731, 'ORDERS73', 1)",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID) values (86732, 'SUPPLIES73', 1)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (86733, 86731, 86004, 1)",
				"insert into INTERNALSUPPLYCHAIN (INTERNALSUPPLYCHAIN_ID, STOCKROOM_ID, STOCKDEFINITIONPERITEM_ID) values (86734, 86732, 86733)",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, STOCKROOM_ID) values (86735, 86735, 1, 86731)",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, QUANTITYORDERED, QUANTITYRECEIVED) "
						+ "values (86736, 86735, 86004, 1, 1, 10, 3)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (73, 'Stock delivery', 'StockDelivery')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (8673, 1, 73, 0, 0, 1, 1)");
		// The run is made twice, yet there must be only one transfer header: the second run ships
		// nothing more, so the shipped sum stays at 10 - 3 = 7, from 86732 to 86731.
		run(8673);
		run(8673);
		assertEquals("86732;86731;7;1", TestServer.value("select H.SOURCESTOCKROOM_ID || ';' || H.TOSTOCKROOM_ID || ';' || sum(L.QTYSHIPPED) || ';' || count(distinct H.STOCKTRANSFERHEADER_ID)"
				+ " from STOCKTRANSFERHEADER H join STOCKTRANSFERLINE L on L.STOCKTRANSFERHEADER_ID = H.STOCKTRANSFERHEADER_ID where H.INTERNALPURCHASEORDERHEADER_ID = 86735"
				+ " group by H.SOURCESTOCKROOM_ID, H.TOSTOCKROOM_ID"));
	}

	@Test
	void anOutsideSystemsFileIsDoneOnlyWhenItsRunEndsWell() throws Exception {
		// The file goes into the gp.folder folder, which is made if missing. Its second line has a
		// customer field that is not a number.
		File folder = new File(ServerMgr.getInstance().getProperty("gp.folder", ""));
		folder.mkdirs();
		File onHold = new File(folder, "CUSTOMERSONHOLD_86.txt");
		Files.write(onHold.toPath(), Arrays.asList("86001;Y", "not a customer;Y"));
		// The bad line makes the run throw NumberFormatException before run can check the status,
		// and the file keeps its name so it can be read again.
		assertThrows(NumberFormatException.class, () -> run(86109));
		assertTrue(onHold.exists(), "a failed run leaves its file to be read again");

		// With only the valid line left, the run puts customer 86001 on hold and leaves the file
		// renamed with a .done suffix. That file is then deleted so no later run meets it.
		Files.write(onHold.toPath(), Arrays.asList("86001;Y"));
		run(86109);
		assertEquals("Y", TestServer.value("select ONHOLD from CUSTOMER where CUSTOMER_ID = 86001"));
		File done = new File(onHold.getPath() + ".done");
		assertTrue(done.exists());
		done.delete();
	}

	@Test
	void theAnniversaryPriceUpdateRaisesTheCustomersPricesByTheContractsPercentage() throws Exception {
		// The contract raises prices on its anniversary by 2.5 percent. The price of 20 becomes 20
		// × 1.025 = 20.5, shown with four decimals, in a new row starting at the anniversary date,
		// and the next anniversary moves one year on.
		TestServer.execute("insert into CUSTOMERSALESPRICE (CUSTOMERSALESPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (86015, 86001, 86004, DATE '2025-01-01', 20)",
				"insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, ANNIVERSARYPRICEADJ, NEXTANNIVERSARYDATE, FIXEDSALESPERC) values (86015, 86001, 1, DATE '2026-01-01', 2.5)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (15, 'Anniversary price update', 'AnniversaryPriceUpdate')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (8615, 1, 15, 0, 0, 1, 1)");
		run(8615);
		assertEquals("20.5000 2027-01-01 00:00:00", TestServer.value("select PRICE from CUSTOMERSALESPRICE where CUSTOMER_ID = 86001 and STARTDATE = DATE '2026-01-01'") + " "
				+ TestServer.value("select NEXTANNIVERSARYDATE from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = 86015"));
	}

	@Test
	void theSoilCountIsTurnedOffOnTheProductListLinesOfThePlantsCustomers() throws Exception {
		// Customer 86001's product list line starts with soil count method 2, which code 48 must
		// set to 0.
		TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SOILCOUNTMETHOD) values (86048, 86001, 86004, 2)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (48, 'Disable soil count', 'DisableSoilCount')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (8648, 1, 48, 0, 0, 1, 1)");
		run(8648);
		assertEquals("0", TestServer.value("select SOILCOUNTMETHOD from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 86048"));
	}

	@Test
	void theGarmentCodesGrantBudgetsImportDWDeliveriesMarkMountingOrdersAndTakeResidentialScansIn() throws Exception {
		// merge with key PROCESS_ID writes the process row whether or not that code already
		// exists. Plant process ids follow the same 86 plus code rule, so code 140 gives 86140.
		for (int process : new int[] { 56, 69, 76, 140 }) {
			TestServer.execute("merge into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) key (PROCESS_ID) values (" + process + ", 'Process " + process + "', 'Process" + process + "')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (86" + process + ", 1, " + process + ", 0, 0, 1, 1)");
		}
		// Rows for each code: the WEARERBUDGET setting of 500 is for code 56. Work order 86076,
		// its line for 2 of product 86004, the rental adjustment naming it as mounting order and 3
		// non-unique pieces in its processing stockroom 86077 are for code 76. The client and the
		// scan sharing idcode RES86 are for code 140.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (86056, 'WEARERBUDGET', '500', 1)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, STATUS_ID, PROCESSINGSTOCKROOM_ID) values (86076, 86076, 1, 15, 86077)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYORDERED) values (86076, 86076, 86004, 86078, 2)",
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, MOUNTINGORDER_ID) values (86076, 86012, 86076)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (86079, 86077, 86004, 86078)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID) values (86080, 86079)",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, QTYNONUNIQUE) values (86081, 86080, 3)",
				"insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER) values (86140, 86001, 86140)",
				"insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, CLIENT_ID, IDCODE, PRODUCT_ID) values (86141, 86140, 'RES86', 86004)",
				"insert into RESIDENTIALITEMSCAN (RESIDENTIALITEMSCAN_ID, IDCODE) values (86142, 'RES86')");
		File folder = new File(ServerMgr.getInstance().getProperty("dw.folder", ""));
		folder.mkdirs();
		// The DW file in dw.folder asks for 4 of COAT86 at distribution point 86003 on the date it
		// gives.
		File deliveries = new File(folder, "DW_86.txt");
		Files.write(deliveries.toPath(), Arrays.asList("86003;COAT86;2026-01-05;4"));

		run(8656);
		run(8669);
		run(8676);
		run(86140);
		// The assertions follow the order of the runs: a budget transaction of 500 with origin 1
		// for the wearer employment; a packing note for the customer of distribution point 86003
		// on the file's date with 4 of product 86004; work order status 76; and the scan given
		// client 86140 and INSCAN Y.
		assertEquals("500;1", TestServer.value("select ACTUALBUDGET || ';' || ORIGIN from WEARERBUDGETTRANSACTION where WEAREREMPLOYMENT_ID = 86006"));
		assertEquals("86001;4", TestServer.value("select N.CUSTOMER_ID || ';' || L.TOBEDELIVEREDAMOUNT from PACKINGNOTE N join PACKINGNOTELINE L on L.PACKINGNOTE_ID = N.PACKINGNOTE_ID"
				+ " where N.DISTRIBUTIONPOINT_ID = 86003 and N.DELIVERYDATE = DATE '2026-01-05' and L.PRODUCT_ID = 86004"));
		assertEquals("76", TestServer.value("select STATUS_ID from WORKORDER where WORKORDER_ID = 86076"));
		assertEquals("86140;Y", TestServer.value("select CLIENT_ID || ';' || INSCAN from RESIDENTIALITEMSCAN where RESIDENTIALITEMSCAN_ID = 86142"));
		new File(deliveries.getPath() + ".done").delete();
	}

	@Test
	void theStandardAmountOfAWeekdayIsTheAverageOfItsDaysTotalsOverThePackingNotesOfADay() throws Exception {
		// Distribution point 86090 has two packing notes on the same day a week ago, delivering 4
		// and 2 of product 86004.
		TestServer.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (86090, 86002, 86090)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID) values (86091, 1, 86090, 86004)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (86092, 86090)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, RECALCULATESTDDELIVERYQTY) values (86093, 86092, 86091, 'Y')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (86094, 86001, 86090, CURRENT_DATE - 7)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (86095, 86001, 86090, CURRENT_DATE - 7)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (86096, 86094, 86004, 4)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (86097, 86095, 86004, 2)");
		// That day's total is 4 + 2 = 6 and it is the only such day, so the standard amount is 6.
		// Averaging per note would give 3 instead.
		run(86128);
		assertEquals("6", TestServer.value("select STANDARDAMOUNT from PLPDAMOUNT where PRODUCTLISTPERDISTRIBPOINT_ID = 86091"));
	}
}
