/*
 * Checks two delivered-garment queries against customer 881, who has three items: 881 and 882
 * scanned out on packing note 881, with 882 free of charge, and the customer-owned 883 on note
 * 882. The quantity query runs on note 881 alone. Note 882 then joins the same list before the
 * per-wearer query, so the order of the steps matters.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.DeliveryScan;

/**
 * The garments of a wearer that the rent invoice counts as delivered: those scanned out on the invoice's delivery
 * notes, the free-of-charge ones only when asked for; the wash per wearer counts them apart from the customer's own.
 */
class PDDeliveryScanTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("deliveryscan");
		TestServer.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, WEAREREMPLOYMENT_ID, CUSTOMEROWNED) values"
						+ " (881, 881, 881, 881, 881, 881, 'N'), (882, 881, 881, 881, 881, 881, 'N'), (883, 881, 881, 881, 881, 881, 'Y')",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, FREEOFCHARGE) values (881, 881, 0), (882, 882, 1), (883, 883, 0)",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, PACKINGNOTE_ID, UNIQUEITEM_ID) values (881, 881, 881), (882, 881, 882), (883, 882, 883)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theGarmentsScannedOutOnTheDeliveryNotesAreDelivered() throws Exception {
		IPDDeliveryScan pd = Main.getBean(IPDDeliveryScan.class);
		ArrayList<PackingNote> notes = new ArrayList<PackingNote>(Arrays.asList(new PackingNote(881)));
		// Only item 881 counts: 882 is on the same note, but it is free of charge and the flag is
		// false.
		assertEquals(1, (int) TestServer.inTransaction("PDDeliveryScanTest", () -> pd.getRealDeliveredQty(881, 881, 881, 881, 881, false, notes)));
		// With the flag true, 882 is counted as well: 1 + 1 = 2.
		assertEquals(2, (int) TestServer.inTransaction("PDDeliveryScanTest", () -> pd.getRealDeliveredQty(881, -1, 881, 881, 881, true, notes)));

		notes.add(new PackingNote(882));
		// Over both notes the result splits in two: the first entry holds 2 pieces, matching 881
		// and 882, and the second is the one with washing charged.
		ArrayList<DeliveryScan> perWearer = TestServer.inTransaction("PDDeliveryScanTest", () -> pd.getDeliveryScansPerWearerToInvoice(notes, 1, new Customer(881)));
		assertEquals(2, perWearer.size());
		assertEquals(2, perWearer.get(0).getTotalNumberOfPieces());
		assertEquals(true, perWearer.get(1).isChargeWashing());
	}
}
