package obvatia.forms.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.product.ProductSize;
import obvatia.forms.ScreenServer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;

/**
 * The menu's product sizes screen, on a product chosen by its code, shows its grid of the product's
 * sizes with their descriptions; a size picked in the size selection and one removed in the grid are stored with the product
 * once saved, and the grid shows the stored sizes again.
 */
class JProductSizesTest {

	@Test
	void aPickedSizeAndARemovedOneAreStoredAndShownAgain() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into SIZETYPE (SIZETYPE_ID, CODE) values (9401, 'TROUSERS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, DESCRIPTION, SEQUENCENUMBER) values (9401, 9401, '48', 'Waist 48', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (9402, 9401, '50', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, TYPEOFMERCHANDISE) values (9401, 'TROUSER', 9401, 2)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (9401, 9401, 1, 1)");
		String[] shown = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JDataEntryDialog dialog = (JDataEntryDialog) ScreenServer.open(JProductSizes.class);
				assertTrue(dialog.getHeight() > 300, "the window has room for its grid: " + dialog.getSize());
				JProductSizes form = (JProductSizes) dialog.getPresentationObject();
				form.srfProduct.searchDialogClosed(form.srfProduct.getPersistentObjectForCode("TROUSER"));
				shown[0] = ((ProductSize) form.sizesTable.getTableModel().getObjectAt(0)).getCode() + " " + form.sizesTable.getTableModel().getValueAt(0, 1);
				AvailableProductSizeDefinitions sizes = new AvailableProductSizeDefinitions(JABSPresentationObjectGeneric.ACCESS_FULL, form.sizesTable);
				sizes.initialSettings();
				assertEquals("Maintain the sizes of a product", sizes.getTitle());
				ScreenServer.button(sizes.getContentPane(), ">").doClick();
				sizes.actionSave();
				sizes.dispose();
				form.sizesTable.deleteRecord(9401);
				assertTrue(dialog.saveCurrentRecord());
				shown[1] = form.sizesTable.getTableModel().getRowCount() + " " + ((ProductSize) form.sizesTable.getTableModel().getObjectAt(0)).getCode();
				dialog.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("48 Waist 48", shown[0]);
		assertEquals("1 50", shown[1]);
		assertEquals("9402", TestServer.value("select listagg(SIZEDEFINITION_ID, ',') from PRODUCTSIZE where PRODUCT_ID = 9401"));
	}
}
