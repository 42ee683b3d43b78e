package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.delivery.PackingNote;

/**
 * The garments of a wearer that the rent invoice counts as delivered: those scanned out on the invoice's delivery
 * notes, the free-of-charge ones only when asked for.
 */
class PDDeliveryScanTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("deliveryscan");
		TestServer.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, WEAREREMPLOYMENT_ID) values"
						+ " (881, 881, 881, 881, 881, 881), (882, 881, 881, 881, 881, 881), (883, 881, 881, 881, 881, 881)",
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
		assertEquals(1, (int) TestServer.inTransaction("PDDeliveryScanTest", () -> pd.getRealDeliveredQty(881, 881, 881, 881, 881, false, notes)));
		assertEquals(2, (int) TestServer.inTransaction("PDDeliveryScanTest", () -> pd.getRealDeliveredQty(881, -1, 881, 881, 881, true, notes)));
	}
}
