package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * The open transactions a statement lists, each with what has been applied to it, up to the cut-off.
 */
class PDARTransactionTest {

	@Service
	@AbsTransactional(doCommit = true)
	public static class OpenItems {
		IPDARTransaction pdARTransaction;

		public ArrayList<ARTransaction> openOfDebtor(long debtorID, Date cutOff, boolean onlyDebits) throws Exception {
			long invoice = create(debtorID, "D", 100, "2024-03-01");
			long payment = create(debtorID, "C", 40, "2024-03-05");
			create(debtorID, "D", 70, "2024-04-02"); // after the cut-off
			create(debtorID + 1, "D", 55, "2024-03-01"); // another debtor's
			long closed = create(debtorID, "D", 20, "2024-03-02");
			try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(
					"insert into CASHAPPLICATION (CASHAPPLICATION_ID, CREDITARTRANSACTION_ID, DEBITARTRANSACTION_ID, AMOUNT) values (CASHAPPLICATION_SEQ.nextval, ?, ?, 40)")) {
				stmt.setLong(1, payment);
				stmt.setLong(2, invoice);
				stmt.executeUpdate();
			}
			try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(
					"update ARTRANSACTION set ISOPEN_YN = 'N' where ARTRANSACTION_ID = ?")) {
				stmt.setLong(1, closed);
				stmt.executeUpdate();
			}
			return pdARTransaction.getAllOpenTransactions(debtorID, -1, cutOff, onlyDebits, true);
		}

		private long create(long debtorID, String debitCredit, double amount, String date) throws ServerArchipelException {
			ARTransaction ar = new ARTransaction();
			ar.setBillToCustomerLinK(new CustomerLink(debtorID));
			ar.setDebitCredit(debitCredit);
			ar.setAmount(amount);
			ar.setArtransactionDate(Date.valueOf(date));
			return pdARTransaction.create(ar);
		}
	}

	@BeforeAll
	static void startServerContext() throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:openitems;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
	}

	@Test
	void openTransactionsUpToTheCutOffCarryTheirAppliedAmount() throws Exception {
		ArrayList<ARTransaction> open = Main.getBean(OpenItems.class).openOfDebtor(31L, Date.valueOf("2024-03-31"), false);
		assertEquals(2, open.size());
		assertEquals(100.0 - 40.0, open.get(0).getAmount() - open.get(0).getTotalAppliedAmount());
		assertEquals("C", open.get(1).getDebitCredit());
		assertEquals(0.0, open.get(1).getAmount() - open.get(1).getTotalAppliedAmount());

		ArrayList<ARTransaction> debits = Main.getBean(OpenItems.class).openOfDebtor(41L, Date.valueOf("2024-03-31"), true);
		assertEquals(1, debits.size());
		assertEquals("D", debits.get(0).getDebitCredit());
	}
}
