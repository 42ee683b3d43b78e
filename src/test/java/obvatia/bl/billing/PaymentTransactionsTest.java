/*
 * Checks how payments are booked against a customer's open receivables. Invoices are inserted
 * straight into ARTRANSACTION for customer link 80. Payments are passed to the billing manager's
 * payment or open-credit procedure, and the open amounts are then read back through the
 * receivables data bean inside a server transaction. The three steps share the same rows and must
 * run in the order shown.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.TransactionManager;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.proxy.ProxyAppServer;

/**
 * Payments received for a customer are booked against its open invoices: the invoice that a
 * payment names first, then the oldest. What is left of a payment stays an open credit, which the
 * open-credit run applies to a later invoice.
 */
class PaymentTransactionsTest {

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		TestServer.openSession("payments");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Inserts an open debit of type 1 for link 80 as both bill-to and deliver-to, on its own
	 * connection. The date decides which invoice counts as oldest.
	 */
	private static void insertInvoice(long id, long invoiceNumber, String date, double amount) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			stmt.execute("insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, "
					+ "ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, AMOUNT, INVOICENUMBER, ISOPEN_YN) values (" + id + ", 1, 80, 80, DATE '"
					+ date + "', 'D', 1, " + amount + ", " + invoiceNumber + ", 'Y')");
		}
	}

	/**
	 * Every payment is for link 80 and shares one payment date. The reference names an invoice
	 * number, or is null when the payment names none.
	 */
	private static PaymentTransaction payment(double amount, String reference) {
		PaymentTransaction payment = new PaymentTransaction();
		payment.setCustomerLink(new CustomerLink(80L));
		payment.setPaymentDate(Date.valueOf("2024-03-01"));
		payment.setAmount(amount);
		payment.setReference(reference);
		return payment;
	}

	/** Runs the procedure through the billing manager, as the payment screen's call does. */
	private static void inTransaction(boolean openCredits, PaymentTransaction... payments) throws Exception {
		ArrayList<PaymentTransaction> list = new ArrayList<PaymentTransaction>(Arrays.asList(payments));
		if (openCredits)
			ProxyAppServer.getInstance().getBillingMgr().processOpenCredit(null, list, "open credits");
		else
			ProxyAppServer.getInstance().getBillingMgr().processPaymentTransaction(null, list, "bank statement 12");
	}

	/** The open amounts of the customer, "D" or "C" with what is still open, oldest first. */
	private static ArrayList<String> openAmounts() throws Exception {
		// Each entry is the debit or credit flag followed by the amount minus what has already
		// been applied. For example, the 100 invoice with 20 applied reads "D 80.0".
		ArrayList<String> open = new ArrayList<String>();
		for (Object o : TestServer.inTransaction("BillingMgr", () -> Main.getBean(IPDARTransaction.class).getAllOpenTransactions(80L, -1, null, false, false))) {
			ARTransaction ar = (ARTransaction) o;
			open.add(ar.getDebitCredit() + " " + (ar.getAmount() - ar.getTotalAppliedAmount()));
		}
		return open;
	}

	@Test
	void aPaymentPaysTheNamedInvoiceThenTheOldestAndAnOverpaymentStaysAnOpenCreditForTheNextInvoice() throws Exception {
		// Invoice 901 is older than 902, so any amount left after a named invoice goes to 901.
		insertInvoice(801, 901, "2024-01-10", 100);
		insertInvoice(802, 902, "2024-02-10", 50);

		inTransaction(false, payment(70, "902"));
		// 50 pays invoice 902 in full, 20 goes to the older invoice 901
		assertEquals(Arrays.asList("D 80.0"), openAmounts());

		inTransaction(false, payment(100, null));
		// 80 closes invoice 901, 20 is left as a credit
		assertEquals(Arrays.asList("C 20.0"), openAmounts());

		insertInvoice(803, 903, "2024-03-10", 15);
		// The open-credit run applies the earlier 20 credit to the new 15 invoice, leaving 20 − 15
		// = 5 open as a credit.
		inTransaction(true, payment(15, null));
		assertEquals(Arrays.asList("C 5.0"), openAmounts());
	}
}
