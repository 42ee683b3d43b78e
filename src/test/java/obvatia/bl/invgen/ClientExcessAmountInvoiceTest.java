/*
 * Seeds a residential customer with two clients and three client invoices (document type 3), then
 * runs the client excess amount generation three times and checks that the customer's own invoices
 * hold exactly one excess line. Each client invoice is tied to a client through a client delivery
 * note that points at one of its invoice lines, and that link is how a type 29 credit on that
 * invoice is traced back to a client. The database rows, the session from openSession and the
 * billing manager reached through ProxyAppServer are shared by every call, so the runs must come
 * after the inserts.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.Customer;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.proxy.ProxyAppServer;

/**
 * The client excess amount invoice charges a residential customer what its clients' capped invoices credited over
 * the cap, one line a client.
 */
class ClientExcessAmountInvoiceTest {

	/**
	 * Opens one named server session for the whole class; the inserts and the billing runs all go
	 * through it.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("clientexcess");
	}

	/**
	 * Closes the session after the last test so the next class can open its own.
	 */
	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theCustomerIsChargedWhatItsClientsInvoicesCreditedOverTheCap() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (985, 9850, 'Care home', 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (985, 'N30', 30)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (985, 985, 985)",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (985, 985, 'MAIN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (29, 29, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (985, 1, 2, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (986, 1, 29, 2)",
				"insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (986, 985, 1, 'Resident one')",
				"insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (987, 985, 2, 'Resident two')",
				// the client invoices: washes of 30 and 12 capped at 20 and 10, and one under its cap
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (985, 1, 3, 985, DATE '2024-05-01', DATE '2024-05-31')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (986, 2, 3, 985, DATE '2024-06-01', DATE '2024-06-30')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (987, 3, 3, 985, DATE '2024-06-01', DATE '2024-06-30')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT) values (985, 985, 2, 30)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT) values (986, 985, 29, -10)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT) values (987, 986, 2, 12)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT) values (988, 986, 29, -2)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT) values (989, 987, 2, 8)",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, INVOICELINE_ID) values (985, 1, 985, 986, 985)",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, INVOICELINE_ID) values (986, 2, 985, 986, 987)",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, INVOICELINE_ID) values (987, 3, 985, 987, 989)");

		// Only customer 985 is passed, so any line found for it afterwards comes from these runs.
		ArrayList<Customer> customers = new ArrayList<Customer>(Arrays.asList(new Customer(985L)));
		InvoiceParametersForGlobalUseDTO param = new InvoiceParametersForGlobalUseDTO();
		// The invoice date of 1 July falls after both months covered by the client invoices, May
		// and June.
		param.setInvoiceDate(Date.valueOf("2024-07-01"));
		param.setProcessingFileName("ClientExcessAmounts");
		ProxyAppServer.getInstance().getBillingMgr().generateClientExcessAmountInvoices(customers, param);
		// a second run, of either mechanism, charges nothing more
		ProxyAppServer.getInstance().getBillingMgr().generateClientExcessAmountInvoices(customers, param);
		// This overload takes a leading null, the same customer list and the invoice date as epoch
		// milliseconds, again 1 July. The expected single row is 12.0 = 10 + 2 from resident one's
		// two invoices, with code 1 matching that client's number. The query keeps only type 29
		// lines on headers that are not client invoices, so the client invoices' own credits are
		// excluded.
		ProxyAppServer.getInstance().getBillingMgr().generateClientExcessAmountInvoices(null, customers, Date.valueOf("2024-07-01").getTime());

		// resident one's invoices credited 10 and 2 over the cap; resident two's none
		assertEquals(Arrays.asList("1 12.0"), TestServer.rows("select L.CODE, cast(L.AMOUNT as double) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 985 and H.DOCUMENTTYPE <> 3 and L.INVOICELINETYPE_ID = 29"));
	}
}
