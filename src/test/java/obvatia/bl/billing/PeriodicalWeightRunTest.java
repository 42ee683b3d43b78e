/*
 * Checks the monthly invoice run for a customer billed by soiled weight. Rows for one customer,
 * its weighing category, a weight price list and two weighing tickets are inserted with plain SQL.
 * The invoice frequency is then loaded inside a server transaction and handed to the billing
 * manager's invoice run through the proxy. Plain SQL then confirms the charged weight and amount
 * and that both tickets now point at the customer's invoice.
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
 * The monthly invoice run charges the net soiled weight of the customer's weighing tickets of the month per weighing
 * category that the customer is billed on by soiled weight, at the price of its weight price list, and marks the
 * tickets invoiced.
 */
class PeriodicalWeightRunTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.openSession("periodicalweight");
	}

	@AfterAll
	static void end() {
		// Runs once after the test to close the session opened in start.
		TestServer.endSession();
	}

	@Test
	void theSoiledWeightIsChargedAtTheWeightPrice() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DATEACTIVE) values (990, 9900, 'Nursing home', 1, 110, DATE '2026-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (990, 990)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CUTOFFDATE) values (990, 990, 1, 1, 1, DATE '2026-04-30')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (3, 3, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (990, 1, 3, 1)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (990, 'FLAT', 1)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE, WEIGHTSOILED, INVOICEMETHOD)"
						+ " values (990, 990, 990, DATE '2026-01-01', DATE '2099-12-31', 'Y', 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (990, 'WEIGHT', 5)",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE, PRICE) values (990, 990, 990, DATE '2026-01-01', 0.4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (990, 990, 990, 5, 1, DATE '2026-01-01')",
				// two tickets of the month, 100 kg and 25.5 kg net, in the completed status
				"insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, TICKETNUMBER, CUSTOMER_ID, STATUS_ID, SOIL, PROCESSBU_ID, WEIGHINGDATE) values (990, 1, 990, 13, 'Y', 1, DATE '2026-05-06')",
				"insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, TICKETNUMBER, CUSTOMER_ID, STATUS_ID, SOIL, PROCESSBU_ID, WEIGHINGDATE) values (991, 2, 990, 13, 'Y', 1, DATE '2026-05-20')",
				"insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT) values (990, 990, 990, 120, 20)",
				"insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT) values (991, 991, 990, 30.5, 5)");
		// Only the ID is set here; loadInfo fills the frequency from the database before the run
		// uses it.
		InvoiceFrequency monthly = new InvoiceFrequency(110L);
		// The DAL bean is called inside a named transaction, as the other server-side calls in
		// these tests are.
		TestServer.inTransaction("InvoiceGenerator", () -> {
			Main.getBean(IPDInvoiceFrequency.class).loadInfo(monthly);
			return null;
		});
		// The two 9900 arguments are the seeded CUSTOMERNUMBER, and the date arguments cover the
		// month in which both tickets were weighed.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoices((CallbackObject) null, AppServer.getCurrentSession().getCurrentBusinessUnit(), null, monthly, 9900, 9900,
					false, Date.valueOf("2026-05-31"), Date.valueOf("2026-05-01"), Date.valueOf("2026-05-31"), Date.valueOf("2026-05-31"), false, null, null, false, true, 0, false, 0, 0, false, false, false, Boolean.FALSE,
					false, "", false, false, null, null, null, false, null);

		// 125.5 kg at 0.40
		assertEquals("125.5 50.2", TestServer.value("select sum(L.BILLEDQTY) || ' ' || sum(L.AMOUNT) from INVOICEHEADER H, INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID"
				+ " and H.DELTOCUSTOMER_LINK_ID = 990 and L.INVOICELINETYPE_ID = 3"));
		// Both tickets, 990 and 991, must carry the INVOICEHEADER_ID of the customer's invoice.
		// That link is how the run marks them invoiced.
		assertEquals("2", TestServer.value("select count(*) from WEIGHINGTICKET T, INVOICEHEADER H where T.INVOICEHEADER_ID = H.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 990"));
	}
}
