/*
 * Runs contract handling against one test server session and checks the results straight in the
 * database. Contracts are created through HelperMgr or inserted as rows with TestServer.execute.
 * They are then extended or terminated by CustomerMgr, or handled by a plant process run through
 * ApplicationAccessService inside a transaction. Afterwards endDates or TestServer.value read the
 * stored dates and prices back over a pooled connection. Every test uses its own fixed row ids and
 * contract codes, because the session and its database are shared by all tests of the class.
 */
package obvatia.dal.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.Main;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.CustomerMgr;
import obvatia.callback.CallbackObject;
import obvatia.dal.TransactionManager;
import obvatia.util.ABSUtil;

/**
 * An extended contract runs with its customers, products and discount lists to the new end date, a terminated one
 * ends on its termination date with the reason it was lost for, and so do the customers' product-list lines it
 * brought, as the customer manager runs them, also when no client follows the progress; a contract that ran out
 * without being terminated (no termination date, or the screen's 9999-12-31) is extended by its duration with what
 * ended with it (process 65); the products of a running contract take the rent prices of its price lists
 * (process 64).
 */
class PDContractTest {

	@BeforeAll
	static void openSession() throws Exception {
		// Opened once, before any test, since Main.getBean and TransactionManager's data source
		// are used only after it.
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Returns the first column of each row as a java.sql.Date passed to String.valueOf, so
	 * "2025-12-31" for a date and "null" for an empty column, in the row order the query gives.
	 */
	private static List<String> endDates(String sql) throws Exception {
		List<String> dates = new ArrayList<>();
		try (Connection con = TransactionManager.getDataSource().getConnection(); ResultSet rs = con.createStatement().executeQuery(sql)) {
			while (rs.next())
				dates.add(String.valueOf(rs.getDate(1)));
		}
		return dates;
	}

	@Test
	void anExtendedContractRunsToTheNewEndDateAndATerminatedOneEndsOnItsTerminationDate() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		// A Contract built with -1L goes to genericCreate. The key it returns is set on the object
		// at 484, because the managers get this object and the child rows below use the key.
		Contract contract = new Contract(-1L);
		contract.setCode("C-200");
		contract.setStartDate(Date.valueOf("2025-01-01"));
		contract.setEndDate(Date.valueOf("2027-06-30"));
		contract.setDuration((short) 30);
		long id = mgr.genericCreate(contract);
		contract.setID(id);
		TestServer.execute("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE)"
				+ " values (201, " + id + ", 1, DATE '2025-01-01', DATE '2027-06-30')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, STARTDATE, ENDDATE) values (201, " + id + ", 1, DATE '2025-01-01', DATE '2027-06-30')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, STARTDATE, ENDDATE) values (202, " + id + ", 2, DATE '2025-01-01', DATE '2025-12-31')",
				"insert into CONTRACTDISCOUNTLIST (CONTRACTDISCOUNTLIST_ID, CONTRACT_ID, GENERALDISCOUNTLIST_ID, STARTDATE, ENDDATE)"
				+ " values (201, " + id + ", 1, DATE '2025-01-01', DATE '2027-06-30')",
				"insert into CONTRACTPRODUCTMISCELLANEOUS (CONTRACTPRODUCT_ID) values (201)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (201, 1, 1, DATE '2025-01-01')",
				"insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (201, 201)");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);
		// Passes the current end 2027-06-30 as a long, the new duration 48 and the new end
		// 2028-12-31.
		customerMgr.extendContract(new CallbackObject("extendcontract"), contract, ABSUtil.fromDateToLong(contract.getEndDate()), 48,
				ABSUtil.fromDateToLong(Date.valueOf("2028-12-31")));
		Contract extended = (Contract) mgr.genericLoad(id, Contract.class);
		assertEquals(Date.valueOf("2028-12-31"), extended.getEndDate());
		assertEquals(48, extended.getDuration());
		// Product 201 ran to the old contract end and moves to 2028-12-31. Product 202 keeps its
		// earlier 2025-12-31. The order by keeps the list in id order 201, 202.
		assertEquals(List.of("2028-12-31", "2025-12-31"), endDates("select ENDDATE from CONTRACTPRODUCT where CONTRACT_ID = " + id + " order by CONTRACTPRODUCT_ID"));
		assertEquals(List.of("2028-12-31"), endDates("select ENDDATE from CONTRACTCUSTOMER where CONTRACT_ID = " + id));
		assertEquals(List.of("2028-12-31"), endDates("select ENDDATE from CONTRACTDISCOUNTLIST where CONTRACT_ID = " + id));

		// Terminates with lost reason 7 on 2027-12-31, passing -1 as the competitor argument. The
		// load below finds no competitor stored for it.
		customerMgr.terminateContract(new CallbackObject("terminatecontract"), extended, 7, -1, ABSUtil.fromDateToLong(Date.valueOf("2027-12-31")), false);
		Contract terminated = (Contract) mgr.genericLoad(id, Contract.class);
		assertEquals(Date.valueOf("2027-12-31"), terminated.getEndDate());
		assertEquals(Date.valueOf("2027-12-31"), terminated.getTerminationDate());
		assertEquals(7, terminated.getLostReason().getID());
		assertEquals(null, terminated.getLostCompetitor());
		assertEquals(List.of("2027-12-31", "2025-12-31"), endDates("select ENDDATE from CONTRACTPRODUCT where CONTRACT_ID = " + id + " order by CONTRACTPRODUCT_ID"));
		assertEquals(List.of("2027-12-31"), endDates("select ENDDATE from CONTRACTCUSTOMER where CONTRACT_ID = " + id));
		assertEquals(List.of("2027-12-31"), endDates("select ENDDATE from CONTRACTDISCOUNTLIST where CONTRACT_ID = " + id));
		// Only the miscellaneous row of product 201 takes lost reason 7, and its product ends on
		// the termination date.
		assertEquals(List.of("2027-12-31"), endDates("select CP.ENDDATE from CONTRACTPRODUCT CP join CONTRACTPRODUCTMISCELLANEOUS M"
				+ " on M.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID where M.LOSTREASON_ID = 7"));
		// The product-list line, active since 2025-01-01 and linked to product 201, becomes
		// inactive on the termination date.
		assertEquals(List.of("2027-12-31"), endDates("select DATEINACTIVE from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 201"));
	}

	/**
	 * Same setup as the first test but without child rows. Each caller passes its own code, C-210
	 * or C-220.
	 */
	private static Contract newContract(String code) throws Exception {
		Contract contract = new Contract(-1L);
		contract.setCode(code);
		contract.setStartDate(Date.valueOf("2025-01-01"));
		contract.setEndDate(Date.valueOf("2027-06-30"));
		contract.setDuration((short) 30);
		contract.setID(Main.getBean(HelperMgr.class).genericCreate(contract));
		return contract;
	}

	@Test
	void aContractIsExtendedWhenNoClientFollowsTheProgress() throws Exception {
		Contract contract = newContract("C-210");
		// A null callback runs the extension without a client following the progress.
		Main.getBean(CustomerMgr.class).extendContract(null, contract, ABSUtil.fromDateToLong(contract.getEndDate()), 48,
				ABSUtil.fromDateToLong(Date.valueOf("2028-12-31")));
		assertEquals(Date.valueOf("2028-12-31"), ((Contract) Main.getBean(HelperMgr.class).genericLoad(contract.getID(), Contract.class)).getEndDate());
	}

	@Test
	void aContractIsTerminatedWhenNoClientFollowsTheProgress() throws Exception {
		Contract contract = newContract("C-220");
		Main.getBean(CustomerMgr.class).terminateContract(null, contract, 7, -1, ABSUtil.fromDateToLong(Date.valueOf("2026-12-31")), false);
		assertEquals(Date.valueOf("2026-12-31"), ((Contract) Main.getBean(HelperMgr.class).genericLoad(contract.getID(), Contract.class)).getTerminationDate());
	}

	private static void runProcess(int process) throws Exception {
		// The merges are keyed on their ids, so calling this twice or from several tests updates
		// rows instead of failing on a duplicate key. The plant process id is 30_000 plus the
		// process, so 65 gives 30065 on plant 1.
		TestServer.execute("merge into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) key (PROCESS_ID) values (" + process + ", 'Process " + process + "', 'Process" + process + "')",
				"merge into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) key (PLANTPROCESS_ID) values (" + (30_000 + process) + ", 1, " + process + ", 0, 0, 1, 1)");
		TestServer.inTransaction("PDContractTest", () -> Main.getBean(ApplicationAccessService.class)
				.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(30_000 + process), false, null, null));
	}

	@Test
	void aContractThatRanOutWithoutTerminationIsExtendedByItsDurationWithWhatEndedWithIt() throws Exception {
		// Contract 301 has no termination date and a duration of 12, so it runs from 2025-12-31 to
		// 2026-12-31. Contract 302 was terminated on its end date and stays. Contract 303 carries
		// 9999-12-31 and a duration of 6, so it runs to 2026-06-30.
		TestServer.execute("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE, DURATION) values (301, 'C-301', DATE '2024-01-01', DATE '2025-12-31', 12)",
				"insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE, DURATION, TERMINATIONDATE) values (302, 'C-302', DATE '2024-01-01', DATE '2025-12-31', 12, DATE '2025-12-31')",
				"insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE, DURATION, TERMINATIONDATE) values (303, 'C-303', DATE '2024-01-01', DATE '2025-12-31', 6, DATE '9999-12-31')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (301, 301, 1, DATE '2024-01-01', DATE '2025-12-31')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, STARTDATE, ENDDATE) values (301, 301, 1, DATE '2024-01-01', DATE '2025-06-30')");
		runProcess(65);
		assertEquals(List.of("2026-12-31", "2025-12-31", "2026-06-30"),
				endDates("select ENDDATE from CONTRACT where CONTRACT_ID in (301, 302, 303) order by CONTRACT_ID"));
		// The customer line ended with contract 301 and moves with it. The product line, which
		// ended on 2025-06-30, stays.
		assertEquals(List.of("2026-12-31"), endDates("select ENDDATE from CONTRACTCUSTOMER where CONTRACT_ID = 301"));
		assertEquals(List.of("2025-06-30"), endDates("select ENDDATE from CONTRACTPRODUCT where CONTRACT_ID = 301"));
	}

	@Test
	void theProductsOfARunningContractTakeTheRentPricesOfItsPriceLists() throws Exception {
		// Contract 402 was terminated on 2024-06-30. Price list 401 holds three prices for product
		// 401: 2.5 with no size, 9.0 for size 12 while both contract products have size 11, and
		// 3.0 only from 2099-01-01.
		TestServer.execute("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE) values (401, 'C-401', DATE '2024-01-01', DATE '2099-12-31')",
				"insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE, TERMINATIONDATE) values (402, 'C-402', DATE '2024-01-01', DATE '2099-12-31', DATE '2024-06-30')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (401, 'RENT-401', 2)",
				"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, STARTDATE) values (401, 401, 401, DATE '2024-01-01')",
				"insert into CONTRACTPRICELIST (CONTRACTPRICELIST_ID, CONTRACT_ID, GENERALPRICELIST_ID, STARTDATE) values (402, 402, 401, DATE '2024-01-01')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE) values (401, 401, 401, 11, DATE '2024-01-01')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE) values (402, 402, 401, 11, DATE '2024-01-01')",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, CHANGESPERWEEK) values (401, 401, 401, DATE '2024-01-01', 2.5, 1)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE, CHANGESPERWEEK) values (402, 401, 401, 12, DATE '2024-01-01', 9.0, 1)",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE, CHANGESPERWEEK) values (403, 401, 401, DATE '2099-01-01', 3.0, 1)");
		runProcess(64);
		// A second run must not add a row: the check below expects exactly one.
		runProcess(64);
		// listagg joins every matching row with ", ". The single expected entry shows that only
		// the running contract's product took the 2.5 price with its start date, and that the
		// size-12 price and the 2099 price were not taken.
		assertEquals("401 1 2024-01-01 00:00:00 2.5", TestServer.value("select listagg(CONTRACTPRODUCT_ID || ' ' || CHANGESPERWEEK || ' ' || STARTDATE || ' ' || PRICE, ', ')"
				+ " from CONTRACTPRODUCTRENTPRICE where CONTRACTPRODUCT_ID in (401, 402)"));
	}
}
