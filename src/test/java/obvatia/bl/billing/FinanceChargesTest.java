/*
 * Tests the finance charge run on rows written straight into the database. Each test seeds plant,
 * customers, billing info and receivables with SQL, then runs
 * StatementGenerator.generateFinanceChargesOnTrans for a cut-off date inside a named TestServer
 * transaction. It then reads every FINANCECHARGE row back as "link date amount percentage" and
 * compares the list. Both tests share the one session opened for the class, so rows one test
 * leaves are visible to the other.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.TransactionManager;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Finance charges are charged on what a debtor owes past its finance charge days at the cut-off
 * date (credits lower it), at the plant's percentage; a debtor charged less than 25 days before is
 * not charged again.
 */
class FinanceChargesTest {

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		TestServer.openSession("financecharges");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Runs the statements in order on one data source connection, outside any TestServer
	 * transaction; the first statement that fails throws and stops the rest.
	 */
	private static void execute(String... statements) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			for (String sql : statements)
				stmt.execute(sql);
		}
	}

	/**
	 * Builds an open receivable in business unit 1 whose bill-to and deliver-to are both the
	 * debtor; "D" gets type 1 and anything else type 5. The amount goes in through Java's double
	 * text, so 200 is written as 200.0.
	 */
	private static String arTransaction(long id, long debtorID, String date, String debitCredit, double amount) {
		return "insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, "
				+ "DEBITCREDIT, ARTRANSACTIONTYPE_ID, AMOUNT, ISOPEN_YN) values (" + id + ", 1, " + debtorID + ", " + debtorID + ", DATE '" + date
				+ "', '" + debitCredit + "', " + ("D".equals(debitCredit) ? 1 : 5) + ", " + amount + ", 'Y')";
	}

	private static void generateFinanceCharges(String cutOffDate) throws Exception {
		TestServer.inTransaction("StatementGeneratorProcess", () -> {
			Main.getBean(StatementGenerator.class).generateFinanceChargesOnTrans(new ProxyCallbackProgressListener(null), Date.valueOf(cutOffDate));
			return null;
		});
	}

	/**
	 * Rows come in FINANCECHARGE_ID order, so a charge of 120 at 1.5 for debtor 900 with cut-off
	 * 2024-03-15 reads "900 2024-03-15 120.0 1.5".
	 */
	private static ArrayList<String> financeCharges() throws Exception {
		ArrayList<String> charges = new ArrayList<String>();
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select CUSTOMER_LINK_ID, CUTOFFDATE, AMOUNTDUE, PERCENTAGE from FINANCECHARGE order by FINANCECHARGE_ID")) {
			while (rs.next())
				charges.add(rs.getLong(1) + " " + rs.getDate(2) + " " + rs.getDouble(3) + " " + rs.getDouble(4));
		}
		return charges;
	}

	@Test
	void theOverdueBalanceOfADebtorIsChargedOnceWithin25Days() throws Exception {
		// Debtor 901 has 0 finance charge days, so its 500 from early January is expected to give
		// no row at all.
		execute("update PLANT set FINANCECHARGEPERCENTAGE = 1.5 where PLANT_ID = 1",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (900, 9000, 'Debtor with charges', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (901, 9001, 'Debtor without days', 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, FINANCECHARGEDAYS) values (900, 900, 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, FINANCECHARGEDAYS) values (901, 901, 0)",
				// overdue at the cut-off (more than 30 days old): 200 owed, 50 paid on it, a credit of 30
				arTransaction(900, 900, "2024-01-05", "D", 200), arTransaction(901, 900, "2024-01-20", "C", 30),
				"insert into CASHAPPLICATION (CASHAPPLICATION_ID, CREDITARTRANSACTION_ID, DEBITARTRANSACTION_ID, AMOUNT) values (900, 999, 900, 50)",
				// not overdue yet
				arTransaction(902, 900, "2024-03-01", "D", 80),
				arTransaction(903, 901, "2024-01-05", "D", 500));

		// Thirty days before the 2024-03-15 cut-off is 2024-02-14, so the 80 from 2024-03-01 is
		// left out: 200 less the 50 applied to it and the 30 credit gives 120, at the plant's 1.5.
		generateFinanceCharges("2024-03-15");
		assertEquals(Arrays.asList("900 2024-03-15 120.0 1.5"), financeCharges());

		// From 2024-03-15 to 2024-04-05 is 21 days, under 25, so no second row appears though the
		// 120 is still overdue.
		generateFinanceCharges("2024-04-05");
		assertEquals(1, financeCharges().size(), "charged 21 days before: not charged again");
	}

	@Test
	void withChargesPerCustomerTheCustomersOfADebtorThatPutsThemOnItsCustomersAreChargedEachOnItsOwnBalance() throws Exception {
		// The 40 is billed to 910 but delivered to 911, so 911 is expected to get its own charge
		// of 40 while 910 keeps its own 100. Both are well past 30 days at 2024-06-01.
		execute("update PLANT set FINANCECHARGEPERCENTAGE = 1.5 where PLANT_ID = 1",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'FINANCECHARGEAPPLIESTO', '2', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (910, 9100, 'Debtor of a group', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (911, 9101, 'Customer of the group', 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, FINANCECHARGEDAYS, FINANCECHARGEPUTON) values (910, 910, 30, 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (911, 910)",
				arTransaction(910, 910, "2024-01-05", "D", 100),
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT,"
						+ " ARTRANSACTIONTYPE_ID, AMOUNT, ISOPEN_YN) values (911, 1, 910, 911, DATE '2024-01-05', 'D', 1, 40, 'Y')");
		try {
			generateFinanceCharges("2024-06-01");
			ArrayList<String> charged = financeCharges();
			// Leaves out rows of other debtors, such as 900, that sit in the same table during
			// this session.
			charged.removeIf(charge -> !charge.startsWith("91"));
			assertEquals(Arrays.asList("910 2024-06-01 100.0 1.5", "911 2024-06-01 40.0 1.5"), charged);
		} finally {
			// Runs even when the assertion fails, so a later test that compares the whole
			// FINANCECHARGE table sees neither these rows nor the setting.
			execute("delete from SYSTEMSETTING where NAME = 'FINANCECHARGEAPPLIESTO'", "delete from FINANCECHARGE where CUSTOMER_LINK_ID in (910, 911)");
		}
	}
}
