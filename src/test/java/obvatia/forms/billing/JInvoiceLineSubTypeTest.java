package obvatia.forms.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.dal.TransactionManager;
import obvatia.forms.ScreenServer;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;

/**
 * An invoice line sub-type opened against the screen tests' server shows its description in the
 * user's language, and a changed description is saved through the billing manager.
 */
class JInvoiceLineSubTypeTest {

	@Test
	void showsAndSavesTheDescription() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (500, 'TAXDEFINITION', 'EU')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (501, 'USETURNOVERGROUP', 'N')",
				"insert into TAXGROUP (TAXGROUP_ID, CODE) values (1, 'HIGH')",
				"insert into INVOICELINESUBTYPE (INVOICELINESUBTYPE_ID, SUBTYPE, CODE, TAXGROUP_ID) values (5, 2, 'Rent', 1)",
				"insert into INVOICELINESUBTYPEDESC (INVOICELINESUBTYPEDESC_ID, INVOICELINESUBTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (1, 5, 1, 'Rent of linen')");

		JDataEntryDialog[] dialog = new JDataEntryDialog[1];
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog[0] = new JDataEntryDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null, false) {
					protected JABSPresentationObject createPresentationObject() {
						return new JInvoiceLineSubType();
					}
				};
				dialog[0].actionOpen(JABSPresentationObjectGeneric.MODE_MODIFY, null);
				dialog[0].getPresentationObject().actionLoad(5);
				JABSDescriptionField description = find(dialog[0].getPresentationObject());
				shown[0] = description.getText();
				description.setText("Rent of bed linen");
				assertTrue(dialog[0].saveCurrentRecord());
				dialog[0].dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("Rent of linen", shown[0]);
		try (Connection con = TransactionManager.getDataSource().getConnection();
				ResultSet rs = con.createStatement().executeQuery(
						"select d.DESCRIPTION, s.TAXGROUP_ID from INVOICELINESUBTYPEDESC d, INVOICELINESUBTYPE s"
								+ " where s.INVOICELINESUBTYPE_ID = d.INVOICELINESUBTYPE_ID and s.INVOICELINESUBTYPE_ID = 5 and d.LANGUAGE_ID = 1")) {
			assertTrue(rs.next());
			assertEquals("Rent of bed linen", rs.getString(1));
			assertEquals(1, rs.getLong(2));
		}
	}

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
