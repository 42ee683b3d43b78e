/*
 * Opens the soil count entry dialog through ScreenServer, finds ticket 96001 by its number, types
 * a count of 5 on its only line and saves the lines. The seeded line already has a COUNTKEYPAD of
 * 12. After the save, both the grid's column 5 and the stored row must show 17, and the ticket
 * must have a count date.
 */
package obvatia.forms.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.dal.TransactionManager;
import obvatia.forms.ScreenServer;
import obvatia.swing.JDataEntryDialog;

/**
 * A soil ticket found by its number shows its lines; a count typed on a line is added to the line's count when
 * the lines are saved, the ticket gets its count date, and the grid shows the ticket as the server read it again.
 */
class JSoilCountEntryTest {

	@Test
	void countsATicketLineAndSavesIt() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9601, 'SHEET', 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (9601, 1, date '2026-03-03')",
				"insert into SOILTICKET (SOILTICKET_ID, SOILTICKETNUMBER, ROUTECONTROL_ID) values (9601, 96001, 9601)",
				"insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID, PRODUCT_ID, COUNTKEYPAD) values (9601, 9601, 9601, 12)");

		Object[] shown = new Object[3];
		SwingUtilities.invokeAndWait(() -> {
			JDataEntryDialog dialog;
			try {
				dialog = (JDataEntryDialog) ScreenServer.open(JSoilCountEntry.class);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			JSoilCountEntry entry = (JSoilCountEntry) dialog.getPresentationObject();
			// The number is given as a Long before actionFindSoilTicket looks it up and fills
			// soilTicketLinesTable.
			entry.txtSoilTicketNumber.setValue(96001L);
			entry.actionFindSoilTicket();
			SoilTicketLinesTable lines = entry.soilTicketLinesTable;
			shown[0] = lines.getTableModel().getValueAt(0, 0);
			// Column 4 takes the newly counted amount; the save adds it to the line's count, 12 +
			// 5 = 17, and column 5 shows the result as read back.
			lines.getTableModel().setValueAt(Integer.valueOf(5), 0, 4);
			shown[1] = Boolean.valueOf(lines.actionSave());
			shown[2] = lines.getTableModel().getValueAt(0, 5);
			dialog.dispose();
		});
		assertEquals("SHEET", shown[0]);
		assertEquals(Boolean.TRUE, shown[1]);
		assertEquals(17, shown[2]);
		// The row is read after the dialog is gone, straight from the data source, so the check
		// proves that the count reached the database and not only the grid.
		try (Connection con = TransactionManager.getDataSource().getConnection();
				ResultSet rs = con.createStatement().executeQuery("select L.COUNTKEYPAD, T.COUNTDATE from SOILTICKETLINE L, SOILTICKET T"
						+ " where T.SOILTICKET_ID = 9601 and L.SOILTICKET_ID = T.SOILTICKET_ID")) {
			assertTrue(rs.next());
			assertEquals(17, rs.getInt(1));
			assertTrue(rs.getDate(2) != null);
		}
	}
}
