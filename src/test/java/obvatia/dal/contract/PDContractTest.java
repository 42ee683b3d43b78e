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
import obvatia.bl.Main;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.CustomerMgr;
import obvatia.callback.CallbackObject;
import obvatia.bl.customer.Address;
import obvatia.dal.TransactionManager;
import obvatia.util.ABSUtil;

/**
 * Maintaining a contract with its address: the contract and its address are stored through the
 * server's context and read back, the address by the id that the contract row keeps; an extended
 * contract runs with its customers, products and discount lists to the new end date, a terminated one
 * ends on its termination date with the reason it was lost for, as the customer manager runs them; a contract
 * that ran out without being terminated is extended by its duration, with what ended with it.
 */
class PDContractTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aContractIsStoredWithItsAddressAndLoadedBack() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		Contract contract = new Contract(-1L);
		contract.setCode("C-100");
		contract.setDescription("Hospital linen");
		contract.setStartDate(Date.valueOf("2025-01-01"));
		contract.setEndDate(Date.valueOf("2027-12-31"));
		Address address = new Address(-1L);
		address.setStreet("Main street");
		address.setCity("Springfield");
		contract.setAddress(address);
		long id = mgr.genericCreate(contract);

		Contract loaded = (Contract) mgr.genericLoad(id, Contract.class);
		assertEquals("Hospital linen", loaded.getDescription());
		assertEquals(Date.valueOf("2027-12-31"), loaded.getEndDate());
		assertEquals("Springfield", loaded.getAddress().getCity());
	}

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
				"insert into CONTRACTPRODUCTMISCELLANEOUS (CONTRACTPRODUCT_ID) values (201)");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);
		customerMgr.extendContract(new CallbackObject("extendcontract"), contract, ABSUtil.fromDateToLong(contract.getEndDate()), 48,
				ABSUtil.fromDateToLong(Date.valueOf("2028-12-31")));
		Contract extended = (Contract) mgr.genericLoad(id, Contract.class);
		assertEquals(Date.valueOf("2028-12-31"), extended.getEndDate());
		assertEquals(48, extended.getDuration());
		assertEquals(List.of("2028-12-31", "2025-12-31"), endDates("select ENDDATE from CONTRACTPRODUCT where CONTRACT_ID = " + id + " order by CONTRACTPRODUCT_ID"));
		assertEquals(List.of("2028-12-31"), endDates("select ENDDATE from CONTRACTCUSTOMER where CONTRACT_ID = " + id));
		assertEquals(List.of("2028-12-31"), endDates("select ENDDATE from CONTRACTDISCOUNTLIST where CONTRACT_ID = " + id));

		customerMgr.terminateContract(new CallbackObject("terminatecontract"), extended, 7, -1, ABSUtil.fromDateToLong(Date.valueOf("2027-12-31")), false);
		Contract terminated = (Contract) mgr.genericLoad(id, Contract.class);
		assertEquals(Date.valueOf("2027-12-31"), terminated.getEndDate());
		assertEquals(Date.valueOf("2027-12-31"), terminated.getTerminationDate());
		assertEquals(7, terminated.getLostReason().getID());
		assertEquals(null, terminated.getLostCompetitor());
		assertEquals(List.of("2027-12-31", "2025-12-31"), endDates("select ENDDATE from CONTRACTPRODUCT where CONTRACT_ID = " + id + " order by CONTRACTPRODUCT_ID"));
		assertEquals(List.of("2027-12-31"), endDates("select ENDDATE from CONTRACTCUSTOMER where CONTRACT_ID = " + id));
		assertEquals(List.of("2027-12-31"), endDates("select ENDDATE from CONTRACTDISCOUNTLIST where CONTRACT_ID = " + id));
		assertEquals(List.of("2027-12-31"), endDates("select CP.ENDDATE from CONTRACTPRODUCT CP join CONTRACTPRODUCTMISCELLANEOUS M"
				+ " on M.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID where M.LOSTREASON_ID = 7"));
	}

	@Test
	void aContractThatRanOutWithoutTerminationIsExtendedByItsDurationWithWhatEndedWithIt() throws Exception {
		TestServer.execute("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE, DURATION) values (301, 'C-301', DATE '2024-01-01', DATE '2025-12-31', 12)",
				"insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE, DURATION, TERMINATIONDATE) values (302, 'C-302', DATE '2024-01-01', DATE '2025-12-31', 12, DATE '2025-12-31')",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (301, 301, 1, DATE '2024-01-01', DATE '2025-12-31')",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, STARTDATE, ENDDATE) values (301, 301, 1, DATE '2024-01-01', DATE '2025-06-30')");
		TestServer.inTransaction("ApplicationAccessService", () -> {
			Main.getBean(IPDContract.class).automaticExtendContracts(null);
			return null;
		});
		assertEquals(List.of("2026-12-31", "2025-12-31"), endDates("select ENDDATE from CONTRACT where CONTRACT_ID in (301, 302) order by CONTRACT_ID"));
		assertEquals(List.of("2026-12-31"), endDates("select ENDDATE from CONTRACTCUSTOMER where CONTRACT_ID = 301"));
		assertEquals(List.of("2025-06-30"), endDates("select ENDDATE from CONTRACTPRODUCT where CONTRACT_ID = 301"));
	}
}
