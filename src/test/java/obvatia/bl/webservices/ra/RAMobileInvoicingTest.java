/*
 * Seeds route control 9401, driven on 2024-03-05, for customer 9410. The customer has two product
 * list lines, one with a standard delivery line on scheme 9430 and one without, and a customer
 * delivery scheme on day 4. The fixture also holds invoice 9450 with three lines and a wearer with
 * two inventory rows. Each test gives RAMobileInvoicing its plant and log file, passes the
 * transactions of an invoice in a map keyed by invoice id, and checks the stored rows with
 * TestServer.value queries.
 */
package obvatia.bl.webservices.ra;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.plant.Plant;
import obvatia.dto.ra.TransactionDTO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A route invoice settled on the route-assistant mobile: an order on an invoice line starts on the next day that the
 * customer is delivered by the delivery scheme of the line's standard delivery (from the driving date on), or, for a
 * line without one, by the customer's delivery scheme from a week after the driving date on; an adjustment changes the
 * line's amount and billed quantity and what the invoice asks, a loss charge marks the wearer's garments charged on its
 * line, a loss charge without a line gets a new line of the wearer; the check and cash that paid the invoice and the signature on it are stored.
 * A statement transaction is stored as a route transaction and names the invoice of its AR transaction to be e-mailed.
 */
class RAMobileInvoicingTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
		TestServer.execute("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DAYOFWEEK) values (9400, 40, 2)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (9401, 9400, 1, DATE '2024-03-05')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (9411, 9410)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DELIVERYPOINT_ID) values (9412, 9411, 9413)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9402, 'RA-TOWEL', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9403, 'RA-MAT', 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
						+ " values (9420, 9410, 9403, 1, 1, DATE '2024-01-01')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
						+ " values (9421, 9410, 9402, 1, 1, DATE '2024-01-01')",
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY) values (9430, 'RA-WEEK', 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (9410, 9430, 4, 1)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DELIVERYSCHEME_ID, DATEACTIVE)"
						+ " values (9431, 9432, 9420, 9430, DATE '2024-01-01')",
				"insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (9440, 'RA-ORDER', 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BUSINESSUNIT_ID, DELTOCUSTOMER_LINK_ID, STATUS_ID, ROUTECONTROL_ID,"
						+ " PREBILLAMOUNT) values (9450, 9450, DATE '2024-03-05', 1, 1, 9410, 2, 9401, 30)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT)"
						+ " values (9451, 9450, 1, 'P', 13, 9403, 1, 1, 10)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT)"
						+ " values (9452, 9450, 2, 'P', 13, 9402, 1, 1, 20)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, INVOICELINESUBTYPE, AMOUNT, EXTEND_YN)"
						+ " values (9453, 9450, 3, 'P', 13, 34, 0, 'N')",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, DUMMYLOSSCHARGEINVOICELINE_ID) values (9454, 9453)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9457, 9456, 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID) values (9456, 9410)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9458, 'RA-FOLD')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9459, 'RA-L')",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (9455, 9457, 9402, 9459, 9458)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, INVOICENUMBER) values (9460, 9450)",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE) values (9, 9, 2)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Arguments alternate between a field name and its value. An odd count throws
	 * ArrayIndexOutOfBoundsException, and Field.set throws IllegalArgumentException when a value
	 * does not fit the field's type.
	 */
	private static TransactionDTO transaction(Object... namesAndValues) throws Exception {
		TransactionDTO transaction = new TransactionDTO();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Field field = TransactionDTO.class.getDeclaredField((String) namesAndValues[i]);
			field.setAccessible(true);
			field.set(transaction, namesAndValues[i + 1]);
		}
		return transaction;
	}

	@Test
	void ordersOnTheLinesStartOnTheNextDeliveryAndTheCheckIsStored() throws Exception {
		RAMobileInvoicing invoicing = Main.getBean(RAMobileInvoicing.class);
		invoicing.initLogFilePlantAndSettings(new Plant(1), new RALogFile(File.createTempFile("routeassistant", ".log").getPath()));
		List<TransactionDTO> transactions = new ArrayList<TransactionDTO>();
		// Two orders (310) with quantities 4 and 6 in long1, one on each product line.
		transactions.add(transaction("type", 310, "invoiceLineID", 9451L, "reasonCodeID", 9440L, "long1", 4L));
		transactions.add(transaction("type", 310, "invoiceLineID", 9452L, "reasonCodeID", 9440L, "long1", 6L));
		transactions.add(transaction("type", 702, "invoiceLineID", 9452L, "reasonCodeID", 9440L, "long1", -1L, "double1", -2.5));
		transactions.add(transaction("type", 703, "invoiceLineID", 9453L, "reasonCodeID", 9440L, "long1", 1L, "double1", 45.0));
		// invoiceLineID -1 names no line, so this loss charge works from wearer inventory 9455 and
		// wearer 9456. string1 gives the new line's code.
		transactions.add(transaction("type", 703, "invoiceLineID", -1L, "wearerInvID", 9455L, "wearerID", 9456L, "reasonCodeID", 9440L, "long1", 1L,
				"double1", 60.0, "double3", 60.0, "string1", "LOSS"));
		// The settlement (700) carries the check number in string2, the amount paid in double2,
		// and the signer and the signature image in string3 and imageSignature.
		transactions.add(transaction("type", 700, "invoiceLineID", -1L, "string2", "CHK-77", "double2", 132.5,
				"string3", "JANSEN-PETERS", "imageSignature", "c2lnbmVk"));
		Map<Long, List<TransactionDTO>> invoices = new HashMap<Long, List<TransactionDTO>>();
		invoices.put(9450L, transactions);
		TestServer.inTransaction("RAMobileInvoicingTest", () -> {
			invoicing.processAllInvoicesAdjAndSettleTransactions(invoices);
			return null;
		});

		assertEquals("2024-03-07 4", value("select to_char(STARTDATE, 'YYYY-MM-DD') || ' ' || cast(QUANTITY as int) from INVOICELINEADJUST where INVOICELINE_ID = 9451"));
		assertEquals("2024-03-14 6", value("select to_char(STARTDATE, 'YYYY-MM-DD') || ' ' || cast(QUANTITY as int) from INVOICELINEADJUST where INVOICELINE_ID = 9452"));
		assertEquals("17.5 -1 9440", value("select cast(ADJUSTMENTAMOUNT as decimal(9,1)) || ' ' || cast(ADJUSTMENTBILLEDQTY as int) || ' ' || ADJUSTMENTREASON_ID"
				+ " from INVOICELINE where INVOICELINE_ID = 9452"));
		assertEquals("Y 45.0 9453", value("select EXTEND_YN || ' ' || cast(ADJUSTMENTAMOUNT as decimal(9,1)) || ' ' || (select LOSSCHARGEINVOICELINE_ID"
				+ " from WEARERINVENTORY where WEARERINVENTORY_ID = 9454) from INVOICELINE where INVOICELINE_ID = 9453"));
		// The new line takes number 4, after the three existing lines, and product 9402 from
		// wearer inventory 9455.
		assertEquals("4 LOSS 60.0 9402", value("select LINENUMBER || ' ' || CODE || ' ' || cast(ADJUSTMENTAMOUNT as decimal(9,1)) || ' ' || PRODUCT_ID"
				+ " from INVOICELINE where INVOICEHEADER_ID = 9450 and WEAREREMPLOYMENT_ID = 9457"));
		// the new loss line takes the tax type of the loss line type
		assertEquals("2", value("select TAXTYPE from INVOICELINE where INVOICEHEADER_ID = 9450 and WEAREREMPLOYMENT_ID = 9457"));
		// Worked: 10 + 17.5 + 45 + 60 = 132.5, which is the amount the invoice now asks and also
		// the cash collected from double2.
		assertEquals("CHK-77 132.5 132.5", value("select CHECKNUMBER || ' ' || cast(PAYTHISAMOUNT as decimal(9,1)) || ' ' || cast(CASHCOLLECTED as decimal(9,1))"
				+ " from INVOICEHEADER where INVOICEHEADER_ID = 9450"));
		assertEquals("JANSEN 6", value("select PERSONIDENTIFICATION || ' ' || IMAGESIZE from INVOICESIGNATURE where INVOICEHEADER_ID = 9450"));
	}

	/** A loss charge without a line passes over the wearer's loss line of another product, which still counts toward what the invoice asks. */
	@Test
	void aLossLineOfAnotherProductCountsTowardWhatTheInvoiceAsks() throws Exception {
		TestServer.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BUSINESSUNIT_ID, DELTOCUSTOMER_LINK_ID, STATUS_ID, ROUTECONTROL_ID,"
						+ " PREBILLAMOUNT) values (9470, 9470, DATE '2024-03-05', 1, 1, 9410, 2, 9401, 25)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
						+ " FINISHINGMETHOD_ID, AMOUNT, EXTEND_YN) values (9471, 9470, 1, 'P', 9, 9457, 9403, 9459, 9458, 25, 'Y')");
		RAMobileInvoicing invoicing = Main.getBean(RAMobileInvoicing.class);
		invoicing.initLogFilePlantAndSettings(new Plant(1), new RALogFile(File.createTempFile("routeassistant", ".log").getPath()));
		Map<Long, List<TransactionDTO>> invoices = new HashMap<Long, List<TransactionDTO>>();
		invoices.put(9470L, new ArrayList<TransactionDTO>(List.of(transaction("type", 703, "invoiceLineID", -1L, "wearerInvID", 9455L, "wearerID", 9456L,
				"reasonCodeID", 9440L, "long1", 1L, "double1", 60.0, "double3", 60.0, "string1", "LOSS"))));
		TestServer.inTransaction("RAMobileInvoicingTest", () -> {
			invoicing.processAllInvoicesAdjAndSettleTransactions(invoices);
			return null;
		});

		// Worked: the existing 25 plus the new loss line's 60 gives 85.
		assertEquals("85.0", value("select cast(PAYTHISAMOUNT as decimal(9,1)) from INVOICEHEADER where INVOICEHEADER_ID = 9470"));
	}

	@Test
	void aStatementTransactionNamesTheInvoiceOfItsARTransactionToBeEmailed() throws Exception {
		RAMobileInvoicing invoicing = Main.getBean(RAMobileInvoicing.class);
		// No log file is given here, and processing statements still completes.
		invoicing.initLogFilePlantAndSettings(new Plant(1), null);
		List<InvoiceHeader> invoices = TestServer.inTransaction("RAMobileInvoicingTest", () -> invoicing.processAllStatementsTransactions(
				List.of(transaction("type", 751, "routeID", 9401L, "long1", 9460L, "string5", "ra@example.org"))));

		assertEquals(9450, invoices.get(0).getInvoiceNumber());
		assertEquals("ra@example.org", invoices.get(0).getEmaiAddress());
		// The statement is stored on route control 9401 with its type 751 and the AR transaction
		// id in NUMBERVALUE1.
		assertEquals("751 9460", value("select ROUTETRANSACTIONTYPE_ID || ' ' || NUMBERVALUE1 from ROUTETRANSACTION where ROUTECONTROL_ID = 9401"));
	}
}
