/*
 * Cancels packing notes through the delivery manager, builds delivery notes for a cleanroom batch,
 * cancels a single note while restoring its delivery variations, and reads the next note number of
 * a business unit, checking each result in the database. All four tests share one session, opened
 * before them and ended after them, and the rows inserted in openSession. Each test works on its
 * own notes or batch, so the order in which they run does not matter. The business-unit test
 * inserts its own rows when it runs.
 */
package obvatia.bl.delivery;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.callback.CallbackObject;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ServerArchipelException;

/**
 * The packing notes of the delivery manager. Cancelling: an open note gets the cancelled status and its lines deliver
 * nothing; a note already delivered is left as it is, told to the callback, or without one stops the cancel. A
 * cleanroom batch's delivery notes: an open one for each distribution point counted out, delivering its count out.
 * A note cancelled with its delivery variations restored leaves them open again.
 */
class DeliveryMgrPackingNotesTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
		// Rows shared by the tests: notes 7401 and 7402 with different statuses, and a line on
		// 7401 with 6 to be delivered and 2 delivered. Customer 7501 gets a department, two
		// distribution points and a standard delivery line for product 11 at point 7501. Batch 75
		// gets three details, and note 7403 gets a processed variation of 4 of product 11.
		TestServer.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID) values (7401, 74010, 5)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID) values (7402, 74020, 7)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (7401, 7401, 6, 2)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (7501, 7501, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7501, 7501, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7502, 7501, 2)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (7501, 7501)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (7501, 7501, 11)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID) values (7501, 7501, 7501)",
				"insert into CLEANROOMBATCHDETAIL (CLEANROOMBATCHDETAIL_ID, CLEANROOMBATCH_ID, DISTRIBUTIONPOINT_ID, COUNTOUT) values (7501, 75, 7501, 3)",
				"insert into CLEANROOMBATCHDETAIL (CLEANROOMBATCHDETAIL_ID, CLEANROOMBATCH_ID, DISTRIBUTIONPOINT_ID, COUNTOUT) values (7502, 75, 7501, 2)",
				"insert into CLEANROOMBATCHDETAIL (CLEANROOMBATCHDETAIL_ID, CLEANROOMBATCH_ID, DISTRIBUTIONPOINT_ID, COUNTOUT) values (7503, 75, 7502, 0)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID) values (7403, 74030, 5)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, PACKINGNOTE_ID, PRODUCT_ID, AMOUNT, PROCESSED) values (7403, 7403, 11, 4, 'Y')");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Builds DTOs that carry only an id, which is all the cancel call is given here; they are
	 * added in the order the ids are passed.
	 */
	private static ArrayList<DTOPackingNote> notes(long... ids) {
		ArrayList<DTOPackingNote> notes = new ArrayList<DTOPackingNote>();
		for (long id : ids) {
			DTOPackingNote dto = new DTOPackingNote();
			dto.setPackingNoteID(id);
			notes.add(dto);
		}
		return notes;
	}

	@Test
	void cancelsTheOpenNoteAndLeavesTheDeliveredOne() throws Exception {
		IDeliveryMgr deliveryMgr = Main.getBean(IDeliveryMgr.class);
		CallbackObject callback = new CallbackObject("cancelPackingNotes");
		// Both notes go in one call with a callback, so the delivered note 7402 is reported rather
		// than stopping the cancel of 7401.
		deliveryMgr.cancelPackingNotes(callback, notes(7401, 7402), true, "test");
		assertEquals(Arrays.asList("90", "30"), Arrays.asList(
				value("select S.CODE from PACKINGNOTE N, STATUS S where S.STATUS_ID = N.STATUS_ID and N.PACKINGNOTE_ID = 7401"),
				value("select S.CODE from PACKINGNOTE N, STATUS S where S.STATUS_ID = N.STATUS_ID and N.PACKINGNOTE_ID = 7402")));
		// The line's amounts, 6 and 2 beforehand, both read 0 once its note is cancelled.
		assertEquals("0 0", value("select TOBEDELIVEREDAMOUNT || ' ' || DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 7401"));
		// One message, for note 7402, the only note of the two that was not cancelled.
		assertEquals(1, callback.getErrorMessages().size());

		// Without a callback, the same note 7402, still at code 30, makes the call throw instead.
		assertThrows(ServerArchipelException.class, () -> deliveryMgr.cancelPackingNotes(null, notes(7402), false, "test"));
	}

	@Test
	void makesADeliveryNoteForEachDistributionPointACleanroomBatchCountedOut() throws Exception {
		// Batch 75 counts out 3 and 2 at point 7501 and 0 at point 7502, so one note comes back:
		// the point whose count is zero gets no note.
		List<PackingNote> notes = Main.getBean(IDeliveryMgr.class).generateDeliveryNoteForCleanroomBatch(null, 75, 7);
		assertEquals(1, notes.size());
		// Customer 7501 comes through the point's department, product 11 through the standard
		// delivery line, and the delivered amount is the sum of the point's counts, 3 + 2 = 5. The
		// note's status reads code 10.
		assertEquals("7501 7501 11 5 10", value("select N.CUSTOMER_ID || ' ' || N.DISTRIBUTIONPOINT_ID || ' ' || L.PRODUCT_ID || ' ' || L.DELIVEREDAMOUNT || ' ' || S.CODE"
				+ " from PACKINGNOTE N, PACKINGNOTELINE L, STATUS S where L.PACKINGNOTE_ID = N.PACKINGNOTE_ID and S.STATUS_ID = N.STATUS_ID and N.PACKINGNOTE_ID = " + notes.get(0).getID()));
	}

	@Test
	void aNoteCancelledWithItsVariationsRestoredLeavesThemOpen() throws Exception {
		// The processing bean is called directly rather than through the manager, so the call is
		// wrapped in a transaction here.
		TestServer.inTransaction("DeliveryNoteProcessing", () -> {
			Main.getBean(DeliveryNoteProcessing.class).cancelPackingNote(null, new PackingNote(7403), 80, true);
			return null;
		});
		// PACKINGNOTE_ID is appended right after PROCESSED with no space, so the expected "N" also
		// shows that the variation no longer names note 7403, since a null adds nothing. PROCESSED
		// was 'Y' before the cancel.
		assertEquals("90 N", value("select S.CODE || ' ' || V.PROCESSED || V.PACKINGNOTE_ID from PACKINGNOTE N, STATUS S, DELIVERYVARIATIONS V"
				+ " where S.STATUS_ID = N.STATUS_ID and N.PACKINGNOTE_ID = 7403 and V.DELIVERYVARIATIONS_ID = 7403"));
	}

	/**
	 * A note that the web service adds (behind its licence) takes the next number of its business unit's notes, whatever
	 * the numbers of another business unit's notes.
	 */
	@Test
	void aNewNoteOfABusinessUnitTakesTheNextNumberOfItsNotes() throws Exception {
		// Business unit 7491 has notes 5 and 7, so the next number is 7 + 1 = 8; note 749300 of
		// business unit 1 does not raise it.
		TestServer.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (7491, 'BU7491', 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, PROCESSBU_ID) values (7491, 5, 7491)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, PROCESSBU_ID) values (7492, 7, 7491)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, PROCESSBU_ID) values (7493, 749300, 1)");
		assertEquals(Long.valueOf(8), TestServer.inTransaction("InterfaceBOSWebSrv", () -> Main.getBean(IPDPackingNote.class).getNoteNumber("BU7491")));
	}
}
