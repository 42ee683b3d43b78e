/*
 * Sets up one client of a customer invoiced on soiled weight for a weighing category, a weight
 * price of 0.50 and a batch of two client delivery notes. It then runs direct client invoicing for
 * that batch and checks the single invoice line it writes. Data flows from the notes' gross and
 * tare weights, through the customer's weight price list, into one line on an invoice for the
 * client's customer. The session opened before the test and its current business unit are shared
 * with the invoicing call.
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
import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Batch;
import obvatia.bl.session.AppServer;
import obvatia.proxy.ProxyAppServer;

/**
 * A client's invoice of a batch charges the net weight (gross less tare) of the client's delivery notes of a weighing
 * category that the customer has invoiced on soiled weight (INVOICEMETHOD 2), processed by the category's business unit;
 * a category weighed in a registration unit (WEIGHINGUSE 1) gets the line's sub type 42.
 */
class ClientWeightInvoiceTest {

	/**
	 * Opens one session for the class, named for this test; all inserts and the invoicing run use
	 * it.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("clientweight");
	}

	/**
	 * Ends the session so later classes start from their own.
	 */
	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aClientIsChargedTheNetWeightOfItsWeighedDeliveryNotes() throws Exception {
		// Line type 3 is the only type listed for plant 1, so the expected line carries it. The
		// category's process unit 96501 differs from the notes' PROCESSBU_ID of 1, which lets the
		// assertion tell which of the two the line takes. The weight price list (price type 5) is
		// attached to the customer at priority 1 from 2024, and the client's invoice category has
		// INVOICEWEIGHT 1.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (96501, 965010, 'Care home', 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (96501, 'N14', 14)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (96501, 96501, 96501)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (3, 3, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (96501, 1, 3, 1)",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (96501, 'WASH', 'Washing', 1)",
				// personal linen weighed in kilograms, processed by the washing unit, at 0.50 a kilogram
				"insert into REGISTRATIONUNIT (REGISTRATIONUNIT_ID, CODE, DECIMALS) values (96501, 'KG', 1)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID, WEIGHINGUSE, REGISTRATIONUNIT_ID, PROCESSBU_ID) values (96501, 'PERSONAL', 1, 1, 96501, 96501)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE, WEIGHTSOILED, WEIGHTCLEAN, INVOICEMETHOD)"
						+ " values (96501, 96501, 96501, DATE '2024-01-01', DATE '2099-12-31', 'Y', 'N', 2)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (96501, 'WEIGHT', 5)",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, STARTDATE, PRICE) values (96501, 96501, 96501, DATE '2024-01-01', 0.5)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (96501, 96501, 96501, 5, 1, DATE '2024-01-01')",
				"insert into CLIENTINVOICECATEGORY (CLIENTINVOICECATEGORY_ID, CODE, PAYMENTTERMS_ID, INVOICEWEIGHT) values (96501, 'PRIVATE', 96501, 1)",
				"insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (96501, 96501, 1, 'Resident')",
				"insert into CLIENTBILLINGINFO (CLIENT_ID, CLIENTINVOICECATEGORY_ID) values (96501, 96501)",
				"insert into BATCH (BATCH_ID, BATCHNUMBER, BATCHDATE) values (96501, 65, DATE '2024-06-03')",
				// 9 kg gross in a bag of 1 kg, and 5 kg in a bag of 1 kg
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, DELIVERYDATE, INVOICEBU_ID, PROCESSBU_ID, BATCH_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT)"
						+ " values (96501, 1, 96501, 96501, DATE '2024-06-04', 1, 1, 96501, 96501, 9, 1)",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, DELIVERYDATE, INVOICEBU_ID, PROCESSBU_ID, BATCH_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT)"
						+ " values (96502, 2, 96501, 96501, DATE '2024-06-04', 1, 1, 96501, 96501, 5, 1)");

		// Uses the same parameter type as delivery-note invoicing; the invoice date of 4 June
		// equals the notes' delivery date and comes one day after the batch date.
		InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
		param.setInvoiceDate(Date.valueOf("2024-06-04"));
		// The invoice unit is the open session's current unit, not the category's unit 96501.
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		param.setProcessingFileName("ClientWeightInvoice");
		// Only batch 96501 is passed, by id, and its two notes are what the line sums. The
		// expected row "3 42 12.0 6.0 96501" works out as net (9 - 1) + (5 - 1) = 12, times 0.50 =
		// 6.0. That is one line for both notes, not one per note.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoicesDirectClientForBatches(new ArrayList<PersistentObject>(Arrays.asList(new Batch(96501L))), param);

		// 8 and 4 kg net at 0.50, on a line of the category's business unit
		assertEquals(Arrays.asList("3 42 12.0 6.0 96501"), TestServer.rows("select L.INVOICELINETYPE_ID, L.INVOICELINESUBTYPE, L.BILLEDQTY, L.AMOUNT, L.PROCESSINGBU_ID"
				+ " from INVOICELINE L, INVOICEHEADER H where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID and H.DELTOCUSTOMER_LINK_ID = 96501"));
	}
}
