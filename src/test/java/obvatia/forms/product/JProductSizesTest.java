package obvatia.forms.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.forms.ScreenServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;

/**
 * The menu's product sizes screen, on a product chosen by its code, shows the product's sizes in
 * ProductSizesTable; a size removed there is no longer the product's once saved.
 */
class JProductSizesTest {

	@Test
	void aSizeRemovedFromTheChosenProductIsStored() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into SIZETYPE (SIZETYPE_ID, CODE) values (9401, 'TROUSERS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (9401, 9401, '48', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (9402, 9401, '50', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, TYPEOFMERCHANDISE) values (9401, 'TROUSER', 9401, 2)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (9401, 9401, 1, 1)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (9401, 9402, 2, 1)");
		int[] rows = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JProductSizes form = new JProductSizes();
				JDataEntryDialog dialog = new JDataEntryDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null, false, false) {
					private static final long serialVersionUID = 1L;

					protected JABSPresentationObject createPresentationObject() {
						return form;
					}
				};
				dialog.actionOpen(JABSPresentationObjectGeneric.MODE_ADD, null);
				form.srfProduct.searchDialogClosed(form.srfProduct.getPersistentObjectForCode("TROUSER"));
				rows[0] = form.sizesTable.getTableModel().getRowCount();
				form.sizesTable.deleteRecord(form.sizesTable.getTableModel().getRowID(0));
				assertTrue(dialog.saveCurrentRecord());
				dialog.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(2, rows[0]);
		assertEquals("1", TestServer.value("select count(*) from PRODUCTSIZE where PRODUCT_ID = 9401"));
	}
}
