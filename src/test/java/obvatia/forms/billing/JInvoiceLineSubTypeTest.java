/*
 * Puts the menu's invoice line sub-type grid into a frame of its own, selects the seeded sub-type
 * 5 and opens it for change. It then reads and edits the description field of the
 * JInvoiceLineSubType form in the dialog that opens. Turnover groups are switched on by the seed
 * and set back once the dialog work is done. The stored row is then read directly through the data
 * source to check the description, tax group, code, sub-type and type.
 */
package obvatia.forms.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.dal.TransactionManager;
import obvatia.forms.ScreenServer;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;

/**
 * The grid of invoice line sub-types (the menu's) opens a saved sub-type in JInvoiceLineSubType, under its
 * invoice line type: its description in the user's language is shown, the turnover group can be ticked
 * under a type that defines one (INVOICELINETYPE.DEFINETURNOVERGROUP), and a changed description is
 * saved through the billing manager with the sub-type's code and sub-type kept.
 */
class JInvoiceLineSubTypeTest {

	@Test
	void theMenuGridOpensASubTypeAndSavesItsDescription() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		ScreenServer.start();
		// Sub-type 5 belongs to type 12, which has DEFINETURNOVERGROUP 'Y'. With USETURNOVERGROUP
		// also on, the turnover group box is expected to be enabled.
		ScreenServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (500, 'TAXDEFINITION', 'EU')",
				"update SYSTEMSETTING set VALUE = 'Y' where NAME = 'USETURNOVERGROUP'",
				"insert into TAXGROUP (TAXGROUP_ID, CODE) values (1, 'HIGH')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, TAXTYPE, DEFINETURNOVERGROUP) values (12, 12, 1, 'Y')",
				"insert into INVOICELINESUBTYPE (INVOICELINESUBTYPE_ID, INVOICELINETYPE_ID, SUBTYPE, CODE, TAXGROUP_ID) values (5, 12, 2, 'Rent', 1)",
				"insert into INVOICELINESUBTYPEDESC (INVOICELINESUBTYPEDESC_ID, INVOICELINESUBTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (1, 5, 1, 'Rent of linen')");

		InvoiceLineSubTypesTable[] grid = new InvoiceLineSubTypesTable[1];
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0] = new JFrame();
				grid[0] = new InvoiceLineSubTypesTable();
				frame[0].add(grid[0]);
				frame[0].pack();
				frame[0].setVisible(true);
				// getRowForID gives the model row of sub-type 5. convertModelRowToViewRow maps it
				// to the possibly sorted view before selecting, because the selection interval
				// works on view rows.
				int row = grid[0].getTable().convertModelRowToViewRow(((ABSPOTableModel) grid[0].getTableModel()).getRowForID(5));
				grid[0].getTable().setRowSelectionInterval(row, row);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// actionModify is queued rather than run here, so the test thread is free to wait in
		// ScreenServer.shownDialog for the JInvoiceLineSubType dialog it opens.
		SwingUtilities.invokeLater(grid[0]::actionModify);
		JDataEntryDialog dialog = ScreenServer.shownDialog(JInvoiceLineSubType.class);
		String[] description = new String[1];
		boolean[] turnoverGroup = new boolean[1];
		// Both values are read before setText changes the field, so description holds the text
		// loaded from INVOICELINESUBTYPEDESC.
		SwingUtilities.invokeAndWait(() -> {
			JABSDescriptionField field = find(dialog.getPresentationObject());
			description[0] = field.getText();
			// The combo is reached through the static getCbTurnoverGroup accessor; its enabled
			// state is only recorded here and asserted later.
			turnoverGroup[0] = JInvoiceLineSubType.getCbTurnoverGroup((JInvoiceLineSubType) dialog.getPresentationObject()).isEnabled();
			field.setText("Rent of bed linen");
			assertTrue(dialog.actionSave());
			frame[0].dispose();
		});
		// The setting goes back to '0' before the assertions run, so a failed check does not leave
		// turnover groups switched on for later tests.
		ScreenServer.execute("update SYSTEMSETTING set VALUE = '0' where NAME = 'USETURNOVERGROUP'");
		assertEquals("Rent of linen", description[0]);
		assertTrue(turnoverGroup[0]);
		// This joins the language 1 description to its sub-type. The columns after the description
		// show that saving a new text kept tax group 1, code Rent, sub-type 2 and type 12 as
		// seeded.
		try (Connection con = TransactionManager.getDataSource().getConnection();
				ResultSet rs = con.createStatement().executeQuery(
						"select d.DESCRIPTION, s.TAXGROUP_ID, s.CODE, s.SUBTYPE, s.INVOICELINETYPE_ID from INVOICELINESUBTYPEDESC d, INVOICELINESUBTYPE s"
								+ " where s.INVOICELINESUBTYPE_ID = d.INVOICELINESUBTYPE_ID and s.INVOICELINESUBTYPE_ID = 5 and d.LANGUAGE_ID = 1")) {
			assertTrue(rs.next());
			assertEquals("Rent of bed linen", rs.getString(1));
			assertEquals(1, rs.getLong(2));
			assertEquals("Rent", rs.getString(3));
			assertEquals(2, rs.getLong(4));
			assertEquals(12, rs.getLong(5));
		}
	}

	/**
	 * Returns the first JABSDescriptionField found depth-first, or null. The caller dereferences
	 * the result directly, so a form without such a field fails with NullPointerException.
	 */
	private static JABSDescriptionField find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JABSDescriptionField)
				return (JABSDescriptionField) child;
			if (child instanceof Container) {
				JABSDescriptionField f = find((Container) child);
				if (f != null)
					return f;
			}
		}
		return null;
	}
}
