/*
 * Runs the monthly invoice for two customers and checks the label lines. Label print-queue rows of
 * the run's month are summed by label type and priced at the customer's own price in force at the
 * period end, else at the general price of the customer's label layout, else at zero with a log
 * line. It then checks that the charged queue rows carry the new invoice's number.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.proxy.ProxyAppServer;

/**
 * The monthly invoice run charges the labels printed for a customer in the month, code labels apart from name labels,
 * at the customer's own label prices in force at the end of the month, else at the general price of the customer's label
 * layout, and marks the printed labels invoiced; labels without a price are charged nothing and go into the run's log of
 * missing prices.
 */
class PeriodicalLabelRunTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("periodicallabel");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
	}

	@Test
	void thePrintedLabelsAreChargedAtTheCustomersLabelPrices() throws Exception {
		// customer 990 has label prices, customer 991 none, but a name label layout with a general price of 0.50
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE, NAMELABELLAYOUT_ID) values"
						+ " (990, 9900, 'Labeled', 1, 110, DATE '2026-01-01', null), (991, 9910, 'Unpriced', 1, 110, DATE '2026-01-01', 990)",
				"insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE) values (990, 'NAME', 2)",
				"insert into LABELLAYOUTPRICE (LABELLAYOUTPRICE_ID, LABELLAYOUT_ID, STARTDATE, PRICE) values (990, 990, DATE '2026-01-01', 0.50)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (990, 990), (991, 991)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values"
						+ " (990, 990, 1, 1, 1, DATE '2026-04-30'), (991, 991, 1, 1, 1, DATE '2026-04-30')",
				// a plant invoices at least one of the delivery line types (wash here) besides the labels
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0), (12, 12, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (990, 1, 2, 1), (991, 1, 12, 2)",
				// code labels: 0.40 until June, 0.35 from June on; name labels 1.20
				"insert into CUSTOMERLABELLAYOUTPRICE (CUSTOMERLABELLAYOUTPRICE_ID, CUSTOMER_ID, LABELTYPE, STARTDATE, PRICE) values"
						+ " (991, 990, 1, DATE '2026-01-01', 0.40), (992, 990, 1, DATE '2026-06-01', 0.35), (993, 990, 2, DATE '2026-01-01', 1.20)",
				// 3 + 2 code labels and 4 name labels printed in May, and a code label printed in April that an earlier invoice charged
				"insert into PRINTQUEUE (PRINTQUEUE_ID, LABELTYPE, PROCESSED, QUANTITY, BUSINESSUNIT_ID, CUSTOMER_ID, ISSUEDATE, INVOICENUMBER) values"
						+ " (991, 1, 1, 3, 1, 990, DATE '2026-05-04', null), (992, 1, 1, 2, 1, 990, DATE '2026-05-20', null),"
						+ " (993, 2, 1, 4, 1, 990, DATE '2026-05-20', null), (994, 1, 1, 7, 1, 990, DATE '2026-04-20', 77), (995, 1, 1, 6, 1, 991, DATE '2026-05-20', null),"
						+ " (996, 2, 1, 2, 1, 991, DATE '2026-05-20', null)");
		// The frequency is loaded inside a server transaction before the run, because
		// generateInvoices receives the loaded object.
		InvoiceFrequency monthly = new InvoiceFrequency(110L);
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return null;
		});
		// The customer number range, 9900 to 9910, covers both customers. The period runs over the
		// month ending on the 31st, which is also the date at which label prices are looked up.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(), null, monthly, 9900, 9910,
					false, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), false, null, null, false, true, 0, false, 0, 0, false, false, false, Boolean.FALSE,
					false, "", false, false, null, null, null, false, null);

		// Customer 990: 3 + 2 = 5 code labels at 0.40 give 2.0. The 0.35 price starts only after
		// the period end, and the row that already holds invoice number 77 is not counted. Its 4
		// name labels at 1.20 give 4.8.
		assertEquals("Code labels 5.0 2.0, Name labels 4.0 4.8", TestServer.value("select listagg(L.CODE || ' ' || L.BILLEDQTY || ' ' || L.AMOUNT, ', ') within group (order by L.CODE)"
				+ " from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 990 and L.INVOICELINETYPE_ID = 12"));
		// Customer 991 has no label prices of its own. Its 6 code labels find no price and are
		// charged 0.0, while its 2 name labels take the layout's general price: 2 × 0.50 = 1.0.
		assertEquals("Code labels 6.0 0.0, Name labels 2.0 1.0", TestServer.value("select listagg(L.CODE || ' ' || L.BILLEDQTY || ' ' || L.AMOUNT, ', ')"
				+ " within group (order by L.CODE) from INVOICEHEADER H, INVOICELINE L"
				+ " where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 991 and L.INVOICELINETYPE_ID = 12"));
		// One log line is written for customer number 9910's unpriced code labels.
		assertEquals("1", TestServer.value("select count(*) from ABSLOGPROCESSJOBLINE where MESSAGE like '9910;%Code labels;%no price found'"));
		// The three queue rows of 990 that were charged now carry the new invoice's number.
		assertEquals("3", TestServer.value("select count(*) from PRINTQUEUE P, INVOICEHEADER H where P.INVOICENUMBER = H.INVOICENUMBER and H.DELTOCUSTOMER_LINK_ID = 990"));
	}
}
