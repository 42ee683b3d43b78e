/*
 * Seeds five receivables transactions with IPDARTransaction, applies part of a payment to an
 * invoice and closes another transaction with direct SQL. It then reads one debtor's open items up
 * to the cut-off and checks what remains on each. Each call of openOfDebtor uses a fresh debtor,
 * so rows from earlier calls stay out of its result.
 */
package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.CustomerLink;
import obvatia.exceptions.ServerArchipelException;

/**
 * The open transactions a statement lists, each with what has been applied to it, up to the cut-off.
 */
class PDARTransactionTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Creates one transaction for the debtor, either "D" or "C", with the given amount and date,
	 * and returns its new ID.
	 */
	private static long create(long debtorID, String debitCredit, double amount, String date) throws ServerArchipelException {
		ARTransaction ar = new ARTransaction();
		ar.setBillToCustomerLinK(new CustomerLink(debtorID));
		ar.setDebitCredit(debitCredit);
		ar.setAmount(amount);
		ar.setArtransactionDate(Date.valueOf(date));
		return Main.getBean(IPDARTransaction.class).create(ar);
	}

	/** The debtor's open transactions up to the end of March: an invoice paid in part, a payment, and one closed. */
	private static ArrayList<ARTransaction> openOfDebtor(long debtorID, boolean onlyDebits) throws Exception {
		// The array order matters for the SQL below. Index 0 is an invoice of 100 and 1 a payment
		// of 40. Index 2 is dated after the cut-off, 3 belongs to debtorID + 1, and 4 is closed
		// next.
		long[] ids = TestServer.inTransaction("OpenItems", () -> new long[] { create(debtorID, "D", 100, "2024-03-01"), create(debtorID, "C", 40, "2024-03-05"),
				create(debtorID, "D", 70, "2024-04-02"), create(debtorID + 1, "D", 55, "2024-03-01"), create(debtorID, "D", 20, "2024-03-02") });
		// Applies 40 of payment ids[1] to invoice ids[0], leaving 100 − 40 = 60 open on the
		// invoice and nothing on the payment. It also marks ids[4] as no longer open.
		TestServer.execute("insert into CASHAPPLICATION (CASHAPPLICATION_ID, CREDITARTRANSACTION_ID, DEBITARTRANSACTION_ID, AMOUNT) values (CASHAPPLICATION_SEQ.nextval, "
				+ ids[1] + ", " + ids[0] + ", 40)", "update ARTRANSACTION set ISOPEN_YN = 'N' where ARTRANSACTION_ID = " + ids[4]);
		return TestServer.inTransaction("OpenItems",
				() -> Main.getBean(IPDARTransaction.class).getAllOpenTransactions(debtorID, -1, Date.valueOf("2024-03-31"), onlyDebits, true));
	}

	@Test
	void openTransactionsUpToTheCutOffCarryTheirAppliedAmount() throws Exception {
		// Debtors 31 and 41 are ten apart, so the neighbouring debtors 32 and 42 seeded by each
		// call never collide with the other call's debtor.
		ArrayList<ARTransaction> open = openOfDebtor(31L, false);
		// Only the part-paid invoice and the payment remain. The later invoice, the neighbour's
		// invoice and the closed one are left out.
		assertEquals(2, open.size());
		assertEquals(100.0 - 40.0, open.get(0).getAmount() - open.get(0).getTotalAppliedAmount());
		assertEquals("C", open.get(1).getDebitCredit());
		assertEquals(0.0, open.get(1).getAmount() - open.get(1).getTotalAppliedAmount());

		// With onlyDebits true, the payment drops out and only the part-paid invoice is returned.
		ArrayList<ARTransaction> debits = openOfDebtor(41L, true);
		assertEquals(1, debits.size());
		assertEquals("D", debits.get(0).getDebitCredit());
	}
}
