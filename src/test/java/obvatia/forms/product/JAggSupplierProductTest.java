/*
 * Runs the supplier product screen as the menu opens it, on a new record, all on the event thread.
 * The test first checks that Add opens nothing before a size type is chosen. It then fills in
 * supplier, code, description and size type, and copies them into the current object. Size M is
 * picked through AvailableSupplierProductSizes and the record is saved. The stored size is read,
 * the size row is deleted in the grid, and the record is saved again. Afterwards it checks that no
 * row for M remains and that supplier, description and size type were stored.
 */
package obvatia.forms.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import obvatia.TestServer;
import obvatia.forms.ScreenServer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;

/**
 * The menu's supplier product screen, in its data-entry dialog on a new record as the menu opens it: a
 * supplier product given its supplier, code, size type and a size picked in the size selection is saved
 * with that size; a size removed from it afterwards is gone once saved again.
 */
class JAggSupplierProductTest {

	@Test
	@Timeout(60)
	void aNewSupplierProductIsSavedWithItsSupplierCodeAndSize() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME) values (9601, 9601, 'Textile Works')",
				"insert into SIZETYPE (SIZETYPE_ID, CODE) values (9601, 'SHIRTS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (9601, 9601, 'M', 1)");
		String[] savedSizes = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JDataEntryDialog dialog = (JDataEntryDialog) ScreenServer.open(JAggSupplierProduct.class);
				JAggSupplierProduct form = (JAggSupplierProduct) dialog.getPresentationObject();
				// before a size type is chosen, Add has no sizes to offer: nothing opens
				form.sizesTable.actionAdd();
				// Looks through all windows of the process for a showing size selection; none may
				// be open after the Add.
				assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof AvailableSupplierProductSizes && w.isShowing()));
				form.cmbSupplier.setSelectedItemByID(9601);
				form.txtCode.setText("TW-SHIRT");
				form.txtDescription.setText("Work shirt");
				form.cmbSizeType.setSelectedItemByID(9601);
				// Copies the screen's choices into the current object before the size selection is
				// built on the grid.
				form.mapScreenToObject(form.getCurrentObject());
				AvailableSupplierProductSizes sizes = new AvailableSupplierProductSizes(JABSPresentationObjectGeneric.ACCESS_FULL, form.sizesTable);
				sizes.initialSettings();
				// Size type 9601 has only size M, so ">" picks M.
				ScreenServer.button(sizes.getContentPane(), ">").doClick();
				sizes.actionSave();
				sizes.dispose();
				assertTrue(dialog.saveCurrentRecord());
				// Joins the size row to its definition for the code, and to the supplier product
				// to find it by 'TW-SHIRT'.
				savedSizes[0] = TestServer.value("select sd.CODE from AGGSUPPLIERPRODUCTSIZE s join SIZEDEFINITION sd on sd.SIZEDEFINITION_ID = s.SIZEDEFINITION_ID"
						+ " join AGGSUPPLIERPRODUCT p on p.AGGSUPPLIERPRODUCT_ID = s.AGGSUPPLIERPRODUCT_ID where p.CODE = 'TW-SHIRT'");
				// Deletes the record of the grid's first and only row, by its row ID.
				form.sizesTable.deleteRecord(form.sizesTable.getTableModel().getRowID(0));
				assertTrue(dialog.saveCurrentRecord());
				dialog.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("M", savedSizes[0]);
		// After the second save no size row of definition 9601 is left.
		assertEquals("0", TestServer.value("select count(*) from AGGSUPPLIERPRODUCTSIZE where SIZEDEFINITION_ID = 9601"));
		// The three columns are concatenated with spaces, so one string checks supplier 9601, the
		// description and size type 9601 together.
		assertEquals("9601 Work shirt 9601", TestServer.value("select SUPPLIER_ID || ' ' || DESCRIPTION || ' ' || SIZETYPE_ID from AGGSUPPLIERPRODUCT where CODE = 'TW-SHIRT'"));
	}
}
