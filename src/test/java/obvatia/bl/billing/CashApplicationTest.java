/*
 * Checks what the billing manager reads back from receivables rows inserted straight into the
 * database. The cases are cash applied to an invoice in two steps, a debtor's amounts when some of
 * its transactions belong to a consolidated group, the amounts of a customer that pays for
 * another, and the due date an invoice ages from. One session is opened before all tests and
 * closed after them. Each test uses its own ids, so the tests share one database without reading
 * each other's rows.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * A payment applied to part of an invoice lowers the invoice's open amount in the customer's AR aging.
 */
class CashApplicationTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void anAppliedPaymentLowersTheOpenAmountInTheAging() throws Exception {
		// The invoice is an open debit of 100 and the payment an open credit of 75, both billed to
		// customer link 970. The payment names transaction type 971, so that type row is inserted
		// first.
		TestServer.execute("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, DEBITCREDIT, TYPENUMBER, CODE) values (971, 'C', 1, 'PAY')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, "
						+ "ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, INVOICENUMBER, ISOPEN_YN) values (970, 1, 970, 970, DATE '2026-03-01', 'D', 1, 1, 100, 7970, 'Y')",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, "
						+ "ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, ISOPEN_YN) values (971, 1, 970, 970, DATE '2026-04-20', 'C', 971, 1, 75, 'Y')");
		IBillingMgr billingMgr = ProxyAppServer.getInstance().getBillingMgr();
		// 60 of the payment applied to the invoice in two parts: the second adds to the pair's cash application
		ARTransaction invoice = new ARTransaction(970);
		invoice.setAppliedAmount(35);
		// Both calls pass payment 971 and a one-element list holding the same invoice object. The
		// object's applied amount is changed between the calls.
		billingMgr.applyCash(Arrays.asList(invoice), 971, 0, false);
		invoice.setAppliedAmount(25);
		billingMgr.applyCash(Arrays.asList(invoice), 971, 0, false);

		// The open amount left on the invoice is 100 - 35 - 25 = 40. The report date is 50 days
		// after the invoice date, and the assertions expect the 40 in getAmount30 and nothing in
		// the current column.
		SelectionCriteria customer = new SelectionCriteria();
		customer.addCondition("BILLTOCUSTOMER_LINK_ID", SelectionCriteria.EQUAL, 970L, SelectionCriteria.AND);
		// The report date is passed as the long that ABSUtil.fromDateToLong returns, not as a
		// Date.
		customer.addCondition("from_date_report_delinquency_letter", SelectionCriteria.EQUAL, ABSUtil.fromDateToLong(Date.valueOf("2026-04-20")), SelectionCriteria.AND);
		ARAgingControlDTO aging = billingMgr.getFinancialAggingInformation(customer);
		assertEquals(40, aging.getAmount30(), 0.001);
		assertEquals(0, aging.getAmountCurrent(), 0.001);
	}

	@Test
	void aDebtorsFinancialAmountsLeaveOutTheChildrenOfAConsolidatedTransaction() throws Exception {
		String columns = "insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, AMOUNT, "
				+ "ISOPEN_YN, PARENTARTRANSACTION_ID) values ";
		// 976 is its own parent and 977 names 976 as its parent. 978 is closed and has no parent,
		// and 979 is delivered to 976 but billed to 979. Of the 140 inserted, the assertion
		// expects only the 50 of 976 as the first amount.
		TestServer.execute(columns + "(976, 976, 976, CURRENT_DATE, 'D', 50, 'Y', 976)", columns + "(977, 976, 976, CURRENT_DATE, 'D', 30, 'Y', 976)",
				columns + "(978, 976, 976, CURRENT_DATE, 'D', 20, 'N', null)", columns + "(979, 979, 976, CURRENT_DATE, 'D', 40, 'Y', null)");

		ArrayList<?> amounts = ProxyAppServer.getInstance().getBillingMgr().getFinancialAmounts(976);
		assertEquals(50.0, (Double) amounts.get(0), 0.001);
	}

	@Test
	void theFinancialAmountsOfACustomerThatPaysForAnotherHoldTheInvoicesItPays() throws Exception {
		// 98802 names 98801 as the customer that pays for it, and the invoice's extra info names
		// 98801 as payer. The open 60 itself stays billed to 98802.
		TestServer.execute("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID) values (98801)", "insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYBYCUSTOMER_ID) values (98802, 98801)",
				"insert into INVOICEHEADEREXTRAINFO (INVOICEHEADER_ID, PAYBYCUSTOMER_LINK_ID) values (98803, 98801)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, AMOUNT, ISOPEN_YN, INVOICEHEADER_ID)"
						+ " values (98803, 98802, 98802, CURRENT_DATE, 'D', 60, 'Y', 98803)");

		assertEquals(60.0, (Double) ProxyAppServer.getInstance().getBillingMgr().getFinancialAmounts(98801).get(0), 0.001);
	}

	@Test
	void anInvoiceAgesFromItsDateAndTheNetPaymentDaysOfItsTerms() throws Exception {
		TestServer.execute("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (975, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (975, 975, 975)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID)"
						+ " values (975, 7975, DATE '2026-02-20', 1, 975, 975)");

		// The expected due date is the invoice date plus the 30 net days of the terms.
		// java.sql.Date equality compares milliseconds, so the result must fall at the same
		// midnight that Date.valueOf gives.
		assertEquals(Date.valueOf("2026-03-22"), ProxyAppServer.getInstance().getBillingMgr().getARAgingDueDate(975));
	}
}
