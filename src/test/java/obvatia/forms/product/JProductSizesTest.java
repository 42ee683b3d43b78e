package obvatia.forms.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.product.ProductSize;
import obvatia.forms.ScreenServer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;

/**
 * The menu's product sizes screen, on a product chosen by its code, shows its grid of the product's
 * sizes with their descriptions; a size picked in the size selection shows its description at once, and it and one removed in the grid are stored with the product
 * once saved, and the grid shows the stored sizes again. A code typed and left with Tab shows that product's sizes, also
 * after a refused Save and after another product's code.
 */
class JProductSizesTest {

	private Set<Window> windowsBefore;

	@BeforeEach
	void noteTheWindowsShown() {
		windowsBefore = ScreenServer.showing();
	}

	/** A window that a test leaves open (as when it fails) is closed, so that the next tests' windows get the focus. */
	@AfterEach
	void closeTheWindowsLeftOpen() throws Exception {
		ScreenServer.closeOpenedSince(windowsBefore);
	}

	@Test
	void aPickedSizeAndARemovedOneAreStoredAndShownAgain() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into SIZETYPE (SIZETYPE_ID, CODE) values (9401, 'TROUSERS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, DESCRIPTION, SEQUENCENUMBER) values (9401, 9401, '48', 'Waist 48', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, DESCRIPTION, SEQUENCENUMBER) values (9402, 9401, '50', 'Waist 50', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, DESCRIPTION, SEQUENCENUMBER) values (9403, 9401, '52', 'Waist 52', 3)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, TYPEOFMERCHANDISE) values (9401, 'TROUSER', 9401, 2)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (9401, 9401, 1, 1)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (9401, 9403, 2, 1)");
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
				shown[0] += ", " + form.sizesTable.getTableModel().getValueAt(2, 1);
				sizes.dispose();
				form.sizesTable.deleteRecord(9401);
				assertTrue(dialog.saveCurrentRecord());
				shown[1] = form.sizesTable.getTableModel().getRowCount() + " " + ((ProductSize) form.sizesTable.getTableModel().getObjectAt(0)).getCode();
				dialog.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("48 Waist 48, Waist 50", shown[0]);
		assertEquals("2 52", shown[1]);
		// stored in the grid's order: the picked size after the product's own
		assertEquals("9403,9402", TestServer.value("select listagg(SIZEDEFINITION_ID, ',') within group (order by SEQUENCENUMBER) from PRODUCTSIZE where PRODUCT_ID = 9401"));
	}

	@Test
	void eachCodeTypedAndLeftWithTabShowsItsProductsSizes() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into SIZETYPE (SIZETYPE_ID, CODE) values (9411, 'COATS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (9411, 9411, 'M', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (9412, 9411, 'L', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, TYPEOFMERCHANDISE) values (9411, 'SMOCK', 9411, 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, TYPEOFMERCHANDISE) values (9412, 'JUMPSUIT', 9411, 2)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (9411, 9411, 1, 1)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (9412, 9412, 1, 1)");
		JDataEntryDialog[] dialog = new JDataEntryDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog[0] = (JDataEntryDialog) ScreenServer.open(JProductSizes.class);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		JProductSizes form = (JProductSizes) dialog[0].getPresentationObject();
		Component code = form.srfProduct.getEditor().getEditorComponent();
		Semaphore left = new Semaphore(0);
		code.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// another window taking the focus is no leaving: the field looks nothing up then
				if (!e.isTemporary())
					left.release();
			}
		});
		// Save with no product: the empty field is left, and the save is refused
		type(code, left, "");
		SwingUtilities.invokeLater(ScreenServer.button(dialog[0], "Save")::doClick);
		Object refusal = ScreenServer.shownMessage();
		String[] shown = new String[2];
		type(code, left, "SMOCK");
		shown[0] = shownOnceItIs("9411 M", form);
		type(code, left, "JUMPSUIT");
		shown[1] = shownOnceItIs("9412 L", form);
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
		assertEquals("Please fill in all mandatory fields with a valid value.", refusal);
		assertEquals("9411 M", shown[0]);
		assertEquals("9412 L", shown[1]);
	}

	/** Another product's code typed over the product shown and Enter pressed: that product shows, and the window stays open with no other box (Enter does not press Save). */
	@Test
	void aCodeTypedOverAShownProductAndEnteredShowsItsProduct() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into SIZETYPE (SIZETYPE_ID, CODE) values (96001, 'APRONS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (96001, 96001, 'S', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, TYPEOFMERCHANDISE) values (96001, 'BIB', 96001, 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, TYPEOFMERCHANDISE) values (96002, 'PINAFORE', 96001, 2)");
		JDataEntryDialog[] dialog = new JDataEntryDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog[0] = (JDataEntryDialog) ScreenServer.open(JProductSizes.class);
				JProductSizes form = (JProductSizes) dialog[0].getPresentationObject();
				form.srfProduct.searchDialogClosed(form.srfProduct.getPersistentObjectForCode("BIB"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		JProductSizes form = (JProductSizes) dialog[0].getPresentationObject();
		Component code = form.srfProduct.getEditor().getEditorComponent();
		for (long end = System.currentTimeMillis() + 10000; !code.isFocusOwner() && System.currentTimeMillis() < end; Thread.sleep(100))
			SwingUtilities.invokeLater(code::requestFocus);
		Set<Window> before = ScreenServer.showing();
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		queue.postEvent(new KeyEvent(code, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'a'));
		for (char key : "PINAFORE".toCharArray())
			queue.postEvent(new KeyEvent(code, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
		queue.postEvent(new KeyEvent(code, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			shown[0] = form.getCurrentObject().getID() + " " + form.srfProduct.getDisplayedText() + ", the same windows show: " + ScreenServer.showing().equals(before);
			dialog[0].dispose();
		});
		assertEquals("96002 PINAFORE, the same windows show: true", shown[0]);
	}

	/**
	 * The user clicks into the field, selects its text (Ctrl+A), types the keys and leaves the field with Tab. Keys that
	 * reached no field, as another window took the focus just then, are typed again, at most three times.
	 */
	private static void type(Component field, Semaphore left, String keys) throws Exception {
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		for (int attempt = 1; ; attempt++) {
			for (long end = System.currentTimeMillis() + 10000; !field.isFocusOwner() && System.currentTimeMillis() < end; Thread.sleep(100))
				SwingUtilities.invokeLater(field::requestFocus);
			// the field is left with this Tab, not with a focus change before it
			left.drainPermits();
			queue.postEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'a'));
			for (char key : keys.toCharArray())
				queue.postEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
			String[] typed = new String[1];
			SwingUtilities.invokeAndWait(() -> typed[0] = field.isFocusOwner() ? ((JTextComponent) field).getText() : null);
			if (keys.equals(typed[0])) {
				queue.postEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t'));
				if (left.tryAcquire(10, TimeUnit.SECONDS))
					return;
			}
			assertTrue(attempt < 3, "the field was left");
		}
	}

	/** The product and the sizes that the form shows, read once they are the expected ones, or after 20 s. */
	private static String shownOnceItIs(String expected, JProductSizes form) throws Exception {
		String[] shown = new String[1];
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(100)) {
			SwingUtilities.invokeAndWait(() -> shown[0] = form.getCurrentObject().getID() + " " + sizes(form));
			if (shown[0].equals(expected) || System.currentTimeMillis() > end)
				return shown[0];
		}
	}

	/** The codes of the sizes in the grid. */
	private static String sizes(JProductSizes form) {
		StringBuilder codes = new StringBuilder();
		for (int row = 0; form.sizesTable != null && row < form.sizesTable.getTableModel().getRowCount(); row++)
			codes.append(((ProductSize) form.sizesTable.getTableModel().getObjectAt(row)).getCode());
		return codes.toString();
	}
}
