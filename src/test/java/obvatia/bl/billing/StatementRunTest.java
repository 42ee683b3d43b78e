/*
 * Runs finance charges and then statements for one cut-off date, and checks the statement headers,
 * the statement lines and the new AR transactions. Two debtors are set up: one with a statement
 * frequency and three transactions (one booked through a second customer), and one without a
 * frequency. The order matters. Finance charges are generated first so that the charge lands on
 * the statement as its own line and as a new AR transaction.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.TransactionManager;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * A statement run lists a debtor's open AR transactions up to the cut-off with the finance charge
 * put on its statement, which the statement turns into an open AR transaction; a debtor without a
 * statement frequency gets none.
 */
class StatementRunTest {

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		TestServer.openSession("statementrun");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Runs each statement on its own connection from the data source, outside TestServer's
	 * transactions.
	 */
	private static void execute(String... statements) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			for (String sql : statements)
				stmt.execute(sql);
		}
	}

	/**
	 * A debit gets type 1 and its reference in INVOICENUMBER. Anything else gets type 5 and
	 * REMITIDENTIFICATION. For example, (931, 930, "2024-04-20", "C", 100, "CHK 12") inserts a
	 * credit of 100.0 of type 5 with REMITIDENTIFICATION 'CHK 12'.
	 */
	private static String arTransaction(long id, long debtorID, String date, String debitCredit, double amount, String reference) {
		return "insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, AMOUNT, "
				+ ("D".equals(debitCredit) ? "INVOICENUMBER" : "REMITIDENTIFICATION") + ") values (" + id + ", 1, " + debtorID + ", DATE '" + date + "', '"
				+ debitCredit + "', " + ("D".equals(debitCredit) ? 1 : 5) + ", " + amount + ", '" + reference + "')";
	}

	@Test
	void theStatementListsTheOpenTransactionsAndTheFinanceCharge() throws Exception {
		// The plant charges 2 percent. Debtor 930 has 30 finance charge days, FINANCECHARGEPUTON 2
		// and statement frequency 110. Customer 931 is billed to 930. Debtor 932 has no statement
		// frequency.
		execute("update PLANT set FINANCECHARGEPERCENTAGE = 2 where PLANT_ID = 1",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (930, 'N30', 30)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (930, 9300, 'Debtor with statements', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (931, 9301, 'Customer of the debtor', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (932, 9302, 'Debtor without frequency', 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, FINANCECHARGEDAYS, FINANCECHARGEPUTON, PAYMENTTERMS_ID, STATEMENTFREQUENCY_ID) values (930, 930, 30, 2, 930, 110)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (931, 930, 930)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (932, 932, 930)",
				arTransaction(930, 930, "2024-04-01", "D", 300, "7001"), arTransaction(931, 930, "2024-04-20", "C", 100, "CHK 12"),
				arTransaction(932, 930, "2024-05-20", "D", 80, "7002"), arTransaction(933, 932, "2024-05-02", "D", 45, "7003"));

		TestServer.inTransaction("StatementGeneratorProcess", () -> {
			StatementGenerator statementGenerator = Main.getBean(StatementGenerator.class);
			// The expected charge of 4.0 matches 2 percent of 200: the 300 debit less the 100
			// credit, both more than 30 days old at 2024-05-31. The 80 of 2024-05-20 is younger
			// than that.
			statementGenerator.generateFinanceChargesOnTrans(new ProxyCallbackProgressListener(null), Date.valueOf("2024-05-31"));
			statementGenerator.generateStatementsOnTrans(new ProxyCallbackProgressListener(null), 0, Date.valueOf("2024-05-31"), Date.valueOf("2024-06-01"),
					-1, -1, -1, false, null, null, -1, 1, 106);
			return null;
		});

		// There is a single header, because debtor 932 gets no statement. Its amount is 300 - 100
		// + 80 + 4 = 284.
		assertEquals(Arrays.asList("9300 284.0 2"), TestServer.rows("select BILLTOCUSTOMERNUMBER, PREBILLAMOUNT, DOCUMENTTYPE from INVOICEHEADER"));
		// The finance charge line is type 13, and the query shows it with a null reference.
		assertEquals(Arrays.asList("7001 D 300.0", "CHK 12 C 100.0", "7002 D 80.0", "null D 4.0"),
				TestServer.rows("select case when INVOICELINETYPE_ID = 13 then null else TRANSACTIONREFERENCE end, DEBITCREDIT, AMOUNT from STATEMENTLINE order by STATEMENTLINE_ID"));
		// The finance charge also becomes the only new AR transaction: a type 3 debit of 4.0.
		assertEquals(Arrays.asList("3 D 4.0"), TestServer.rows("select ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT from ARTRANSACTION where ARTRANSACTION_ID not between 930 and 933"));
	}
}
