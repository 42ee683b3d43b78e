/*
 * Tests the billing manager's direct client invoicing of batches in one test session that both
 * tests share. Each test writes its own rows with TestServer.execute, keyed in the 970s so the
 * tests do not read each other's data. It then builds an InvoiceParametersForDirectInvoiceEUDTO
 * and passes the batch by id alone. Results are read back with plain SQL through TestServer.rows
 * and, in the first test, through the manager's listing and appendix calls, so the generation call
 * has to run before those reads.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.pwb.Batch;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

/**
 * A direct invoice of batches invoices each resident (client) of a residential customer on an
 * invoice of its own, with the washes that the client delivery notes of the batches delivered at
 * the customer's wash price, and marks the batches invoiced; the billing manager lists these client invoices with their
 * residents, and the notes each bills for its appendix.
 */
class DirectClientInvoicesForBatchesTest {

	/**
	 * Runs once before any test, so both tests and every SQL check work in the same session and
	 * see the rows the other test left behind.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("clientbatches");
	}

	/**
	 * Ends the shared session after the last test; no inserted row is deleted, which is why each
	 * test keeps to its own ids.
	 */
	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void eachClientOfTheBatchesGetsAnInvoiceOfItsWashes() throws Exception {
		// One customer whose two residents each have a note in batch 970. Resident one's note
		// counts out 4 blouses; resident two's counts out 1 and scans out 2. Wash list 970 prices
		// them at 1.25 from 2024-01-01, which is before the 2024-06-03 delivery, and both
		// residents share category 970 with its 14-day terms.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (970, 9700, 'Care home', 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (970, 'N14', 14)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (970, 970, 970)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (2, 2, 0)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (26, 26, 0)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (970, 1, 2, 1)",
				"insert into PLANTINVOICELINETYPE (PLANTINVOICELINETYPE_ID, PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) values (971, 1, 26, 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (970, 'BLOUSE', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (970, '*')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
						+ " values (970, 970, 970, 970, 1, DATE '2024-01-01')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (970, 'WASH', 1)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (970, 970, 970, DATE '2024-01-01', 1.25)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (970, 970, 970, 1, 1, DATE '2024-01-01')",
				"insert into CLIENTINVOICECATEGORY (CLIENTINVOICECATEGORY_ID, CODE, PAYMENTTERMS_ID) values (970, 'PRIVATE', 970)",
				"insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (971, 970, 1, 'Resident one')",
				"insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (972, 970, 2, 'Resident two')",
				"insert into CLIENTBILLINGINFO (CLIENT_ID, CLIENTINVOICECATEGORY_ID) values (971, 970)",
				"insert into CLIENTBILLINGINFO (CLIENT_ID, CLIENTINVOICECATEGORY_ID) values (972, 970)",
				"insert into BATCH (BATCH_ID, BATCHNUMBER, BATCHDATE) values (970, 70, DATE '2024-06-03')",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, DELIVERYDATE, INVOICEBU_ID, BATCH_ID) values (971, 1, 970, 971, DATE '2024-06-03', 1, 970)",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, DELIVERYDATE, INVOICEBU_ID, BATCH_ID) values (972, 2, 970, 972, DATE '2024-06-03', 1, 970)",
				"insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERYNOTE_ID, PRODUCT_ID, FINISHINGMETHOD_ID, QTYCOUNTEDOUT) values (971, 971, 970, 1, 4)",
				"insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERYNOTE_ID, PRODUCT_ID, FINISHINGMETHOD_ID, QTYCOUNTEDOUT, QTYSCANNEDOUT) values (972, 972, 970, 1, 1, 2)");

		InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
		// The invoice date 2024-06-04 is the day after the batch and note dates.
		param.setInvoiceDate(Date.valueOf("2024-06-04"));
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		param.setProcessingFileName("DirectClientInvoices");
		// The Batch carries only its id 970, so everything else the run uses comes from the rows
		// written above.
		ProxyAppServer.getInstance().getBillingMgr().generateInvoicesDirectClientForBatches(new ArrayList<PersistentObject>(Arrays.asList(new Batch(970L))), param);

		// 4 washes of resident one and 3 of resident two at 1.25, each on a client invoice (document type 3)
		assertEquals(Arrays.asList("3 3.75", "3 5.0"), TestServer.rows("select H.DOCUMENTTYPE, sum(L.AMOUNT) from INVOICELINE L, INVOICEHEADER H"
				+ " where H.INVOICEHEADER_ID = L.INVOICEHEADER_ID group by H.INVOICEHEADER_ID, H.DOCUMENTTYPE order by 2"));
		// Exactly one batch in the session is stamped. That shows batch 970 was marked invoiced,
		// and also that batch 975 of the other test, if that test ran first, was not.
		assertEquals(1, TestServer.rows("select BATCH_ID, DIRECTINVOICETIMESTAMP from BATCH where DIRECTINVOICETIMESTAMP is not null").size());

		// the billing manager lists them with their residents (none of a route control), and the appendix the notes billed
		ArrayList<?> clientInvoices = ProxyAppServer.getInstance().getBillingMgr().getAllClientInvoiceHeaders(null, "INVOICEHEADER_ID", false);
		// In INVOICEHEADER_ID order the first header belongs to Resident one, so that client's
		// invoice received the lower id.
		assertEquals("Resident one", ((InvoiceHeader) clientInvoices.get(0)).getInvoiceHeaderClient().getClient().getName());
		assertEquals(2, clientInvoices.size());
		// The call with true returns nothing, so the two headers above appear only in the false
		// listing.
		assertEquals(0, ProxyAppServer.getInstance().getBillingMgr().getAllClientInvoiceHeaders(null, null, true).size());
		// Element 1 is resident two's invoice, and get(0) takes the first row of its appendix data
		// as an Object[].
		Object[] note = (Object[]) ProxyAppServer.getInstance().getBillingMgr().getAdditionalPwbDataForInvoiceAppendix(((InvoiceHeader) clientInvoices.get(1)).getID()).get(0);
		// The last value, 3, is resident two's 1 counted plus 2 scanned washes, the same quantity
		// billed as 3 × 1.25 = 3.75. Element 3 of the row is not checked.
		assertEquals("2 Resident two 2 3", note[0] + " " + note[1] + " " + note[2] + " " + note[4]);
	}

	@Test
	void aClientThatCannotBeInvoicedLeavesItsBatchNotInvoiced() throws Exception {
		// the resident's billing info is missing
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (975, 9750, 'Hospice', 1)",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (975, 'N10', 10)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID) values (975, 975, 975)",
				"insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (975, 975, 1, 'Resident')",
				"insert into BATCH (BATCH_ID, BATCHNUMBER, BATCHDATE) values (975, 75, DATE '2024-06-03')",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, NOTENUMBER, CUSTOMER_ID, CLIENT_ID, DELIVERYDATE, INVOICEBU_ID, BATCH_ID) values (975, 5, 975, 975, DATE '2024-06-03', 1, 975)");

		InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
		param.setInvoiceDate(Date.valueOf("2024-06-04"));
		param.setInvoiceBU(AppServer.getCurrentSession().getCurrentBusinessUnit());
		param.setProcessingFileName("DirectClientInvoices");
		// Customer 975's resident has no client billing info, and the run fails with
		// ServerArchipelException instead of skipping that client.
		assertThrows(ServerArchipelException.class, () -> ProxyAppServer.getInstance().getBillingMgr()
				.generateInvoicesDirectClientForBatches(new ArrayList<PersistentObject>(Arrays.asList(new Batch(975L))), param));

		// Batch 975 keeps a null timestamp, so a failed client leaves its batch open for a later
		// run.
		assertEquals(0, TestServer.rows("select BATCH_ID from BATCH where BATCH_ID = 975 and DIRECTINVOICETIMESTAMP is not null").size());
	}
}
