package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.callback.CallbackObject;
import obvatia.dal.TransactionManager;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ServerArchipelException;

/**
 * Cancelling packing notes: an open note gets the cancelled status and its lines deliver nothing; a note already
 * delivered is left as it is, told to the callback, or without one stops the cancel.
 */
class CancelPackingNotesTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
		TestServer.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID) values (7401, 74010, 5)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID) values (7402, 74020, 7)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (7401, 7401, 6, 2)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	private static ArrayList<DTOPackingNote> notes(long... ids) {
		ArrayList<DTOPackingNote> notes = new ArrayList<DTOPackingNote>();
		for (long id : ids) {
			DTOPackingNote dto = new DTOPackingNote();
			dto.setPackingNoteID(id);
			notes.add(dto);
		}
		return notes;
	}

	private static String value(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void cancelsTheOpenNoteAndLeavesTheDeliveredOne() throws Exception {
		IDeliveryMgr deliveryMgr = Main.getBean(IDeliveryMgr.class);
		CallbackObject callback = new CallbackObject("cancelPackingNotes");
		deliveryMgr.cancelPackingNotes(callback, notes(7401, 7402), true, "test");
		assertEquals(Arrays.asList("90", "30"), Arrays.asList(
				value("select S.CODE from PACKINGNOTE N, STATUS S where S.STATUS_ID = N.STATUS_ID and N.PACKINGNOTE_ID = 7401"),
				value("select S.CODE from PACKINGNOTE N, STATUS S where S.STATUS_ID = N.STATUS_ID and N.PACKINGNOTE_ID = 7402")));
		assertEquals("0 0", value("select TOBEDELIVEREDAMOUNT || ' ' || DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 7401"));
		assertEquals(1, callback.getErrorMessages().size());

		assertThrows(ServerArchipelException.class, () -> deliveryMgr.cancelPackingNotes(null, notes(7402), false, "test"));
	}
}
