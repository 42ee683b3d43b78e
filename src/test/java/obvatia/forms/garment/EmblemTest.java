/*
 * Drives the emblem screen for lines of template LOGO of one customer on the Swing event thread,
 * against the shared screen-test server filled once in startServerAndRows. newForm builds the
 * screen on a new line, openedLine reopens a stored line in modify mode and shows it, and find and
 * codes reach nested parts of the screen. A repeating timer that disposes any showing JDialog gets
 * the tests past warnings. Each test stores through the screen and reads lines back through the
 * garment manager, and the two sales price tests switch the EMBLEMSONSALESNOTE setting on and back
 * off around their work.
 */
package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.Product;
import obvatia.forms.ScreenServer;
import obvatia.forms.contract.GenericContractSalesPriceTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSStringTextField;

/** Lines of a customer's emblem template entered in the emblem screen are stored and read back from the server. */
class EmblemTest {

	@BeforeAll
	static void startServerAndRows() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8901, 89001, 'Dock canteen')",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, CUSTOMER_ID, DESCRIPTION) values (8901, 'LOGO', 8901, 'Company logo')",
				"insert into EMBLEMFONT (EMBLEMFONT_ID, DESCRIPTION) values (8901, 'Block letters')",
				"insert into FABRIC (FABRIC_ID, CODE, DESCRIPTION, USEDFOREMBLEM) values (8901, 'TW', 'Twill', 'Y')",
				"insert into COLOR (COLOR_ID, CODE, DESCRIPTION, USEDFOREMBLEM) values (8901, 'NV', 'Navy', 'Y')",
				"insert into PLACEMENT (PLACEMENT_ID, CODE, DESCRIPTION) values (8901, 'LC', 'Left chest')",
				// an emblem product, with its emblem details, and the emblem size of its size type
				"insert into SIZETYPE (SIZETYPE_ID, CODE) values (8901, 'BADGES')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER, USEDFOREMBLEM) values (8901, 8901, 'S', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, TYPEOFMERCHANDISE) values (8901, 'BADGE', 8901, 4)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (8901, 8901, 1, 1)",
				// its text in white, a colour of emblems, and its border in blue, a colour that only it brings
				"insert into COLOR (COLOR_ID, CODE, DESCRIPTION, USEDFOREMBLEM) values (8902, 'WH', 'White', 'Y')",
				"insert into COLOR (COLOR_ID, CODE, DESCRIPTION) values (8903, 'BL', 'Blue')",
				"insert into EMBLEMPRODUCT (PRODUCT_ID, EMBLEMTYPE, TEXTCOLOR_ID, BORDERCOLOR_ID, EMBLEMFONT_ID) values (8901, 1, 8902, 8903, 8901)",
				// the customer's emblems are already made on a navy background
				"insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, CUSTOMER_ID, BKGCOLOR_ID, DESCRIPTION) values (8902, 8901, 8901, 8901, 'Name tag')",
				"insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, TEXTCOLOR_ID, DESCRIPTION) values (8903, 8901, 8901, 8901, 8901, 8901, 'Badge')");
	}

	/**
	 * A line of each kind, entered in the shown screen, is stored: one of an emblem product, which brings its emblem
	 * details (its text and border colours among them) and sizes, and a user-defined one in a font, fabric, colour, placement and emblem size of its lists.
	 */
	@Test
	@Timeout(60)
	void storesALineOfAnEmblemProductAndAUserDefinedLine() throws Exception {
		// Slot 0 gets the ID of the product line, slot 1 that of the user-defined line.
		long[] stored = new long[2];
		// the screen warns that the customer is not charged for emblems; the warning is closed as a user would
		Timer closeWarnings = new Timer(300, event -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					window.dispose();
		});
		// The Swing Timer fires on the event thread every 300 ms; while the screen shows a modal
		// warning, that dialog's own event loop still runs the timer, which disposes it and lets
		// the task go on.
		closeWarnings.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					JFrame frame = new JFrame();
					JEmblem form = newForm();
					frame.add(form);
					frame.pack();
					frame.setVisible(true);
					// Setting the product and calling actionProductSelected stands for a user
					// picking product 8901, which fills the font from its emblem details, as the
					// next line checks.
					form.srfProduct.setPersistentObject(new Product(8901));
					form.actionProductSelected();
					assertEquals(8901, ((EmblemFont) form.cmbFont.getSelectedItem()).getID());
					form.cmbSizeDefinition.setSelectedItemByID(8901);
					form.txtDescription.setText("Badge");
					form.sfQtyGarment.setIntValue(1);
					form.cmbPlacement.setSelectedItemByID(8901);
					assertTrue(form.actionSave());
					// The ID comes from the screen's current object once the save has stored it.
					stored[0] = form.getCurrentObject().getID();
					// The first screen is taken out so the second one, built on a fresh line, is
					// alone in the frame.
					frame.remove(form);

					form = newForm();
					frame.add(form);
					frame.validate();
					// The radio values 2 and 1 are the ones the user-defined line is entered with;
					// every list below is then set by ID 8901.
					form.rbDefinition.setSelectedValue(2);
					form.rbEmblemType.setSelectedValue(1);
					form.txtDescription.setText("Logo left chest");
					form.sfQtyGarment.setIntValue(2);
					form.cmbFont.setSelectedItemByID(8901);
					form.cmbFabric.setSelectedItemByID(8901);
					form.cmbBackgroundColor.setSelectedItemByID(8901);
					form.cmbPlacement.setSelectedItemByID(8901);
					form.cmbSizeDefinition.setSelectedItemByID(8901);
					// The palette field is reached through reflection, and setAccessible(true)
					// lets it be read whatever its declared access.
					Field palette = JEmblem.class.getDeclaredField("txtColorPalette");
					palette.setAccessible(true);
					((JABSStringTextField) palette.get(form)).setText("navy, white");
					assertTrue(form.actionSave());
					stored[1] = form.getCurrentObject().getID();
					frame.dispose();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			// Stopped in finally so the timer cannot dispose dialogs of later tests, even when the
			// task fails.
			closeWarnings.stop();
		}
		EmblemTemplateLine badge = ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplateLine(stored[0]);
		assertEquals(8901, badge.getProduct().getID());
		assertEquals(8901, badge.getSizeDefinition().getID());
		// The text and border colours come from the product's emblem details, white 8902 and blue
		// 8903, although blue is not marked for emblems.
		assertEquals(8902, badge.getTextColor().getID());
		assertEquals(8903, badge.getBorderColor().getID());
		EmblemTemplateLine line = ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplateLine(stored[1]);
		assertEquals("Logo left chest", line.getDescription());
		assertEquals(2, line.getQtyPerGarment());
		// The palette typed into the reflected field is stored as typed.
		assertEquals("navy, white", line.getColorPalette());
		// The line belongs to template 8901, the parent that newForm gave it.
		assertEquals(8901, line.getEmblemTemplate().getID());
		assertEquals(8901, line.getFont().getID());
		assertEquals(8901, line.getFabric().getID());
		assertEquals(8901, line.getBkgColor().getID());
		assertEquals(8901, line.getPlacement().getID());
		assertEquals(8901, line.getSizeDefinition().getID());
	}

	/**
	 * A saved line of an emblem product, opened again with Modify, shows its product's code; the focus leaving the
	 * unchanged field keeps the line's own text colour (navy, not the product's white).
	 */
	@Test
	@Timeout(40)
	void aSavedLineOpenedWithModifyShowsItsProductsCode() throws Exception {
		JEmblem[] form = new JEmblem[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				form[0] = newForm();
				form[0].setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				form[0].actionLoad(8903);
				JFrame frame = new JFrame();
				frame.add(form[0]);
				frame.pack();
				frame.setVisible(true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the user clicks into the product field, then into the description
		for (Component field : new Component[] { form[0].srfProduct.getEditor().getEditorComponent(), form[0].txtDescription })
			for (long end = System.currentTimeMillis() + 10000; !field.isFocusOwner() && System.currentTimeMillis() < end; Thread.sleep(100))
				SwingUtilities.invokeLater(field::requestFocusInWindow);
		// Focus requests take effect later, so the loops above re-queue one every 100 ms until
		// each field owns focus or 10 seconds pass; the product field loses focus unchanged when
		// the description takes it.
		String[] shown = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			shown[0] = form[0].srfProduct.getDisplayedText();
			// Colour ID and focus flag are packed into one string, so the expected "8901 true"
			// means the line's navy colour survived the focus change and the description really
			// took focus.
			shown[1] = ((Color) form[0].cmbTextColor.getSelectedItem()).getID() + " " + form[0].txtDescription.isFocusOwner();
			// The frame built in the first task is reached through the form's window ancestor.
			SwingUtilities.getWindowAncestor(form[0]).dispose();
		});
		assertEquals("BADGE", shown[0]);
		assertEquals("8901 true", shown[1]);
	}

	/**
	 * Colours added to a line's embroidery on the emblem screen, from those that the customer's emblems may use (red only
	 * as the border of one of its lines), are stored in their order; one removed there is gone once the line is saved.
	 */
	@Test
	@Timeout(60)
	void embroideryColoursAreAddedAndRemovedOnTheScreen() throws Exception {
		ScreenServer.execute("insert into COLOR (COLOR_ID, CODE, DESCRIPTION) values (80001, 'RD', 'Red')",
				"insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, CUSTOMER_ID, EMBLEMTYPE, EMBLEMFONT_ID, FABRIC_ID, BKGCOLOR_ID,"
						+ " BORDERCOLOR_ID, PLACEMENT_ID, SIZEDEFINITION_ID, DESCRIPTION, QTYPERGARMENT) values (80001, 8901, 8901, 1, 8901, 8901, 8901, 80001, 8901, 8901, 'Chest', 1)");
		// The same warning closer as in the first test, stopped in finally below.
		Timer closeWarnings = new Timer(300, event -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					window.dispose();
		});
		closeWarnings.start();
		String[] shown = new String[2];
		boolean[] saved = new boolean[2];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					JEmblem form = openedLine(80001);
					EmbroideryColorTable colors = find(form, EmbroideryColorTable.class);
					// Red is added before white, so the stored order is RD then WH.
					colors.cmbColor.setSelectedItemByID(80001);
					colors.btnAdd.doClick();
					colors.cmbColor.setSelectedItemByID(8902);
					colors.btnAdd.doClick();
					saved[0] = form.actionSave();
					SwingUtilities.getWindowAncestor(form).dispose();

					// Each reopen loads the line from the server, so the table shows what was
					// stored, not what was entered.
					form = openedLine(80001);
					colors = find(form, EmbroideryColorTable.class);
					shown[0] = codes(colors);
					// Row 1 is white, the second colour added; after the delete and the save only
					// red should come back.
					colors.table.setRowSelectionInterval(1, 1);
					colors.btnDelete.doClick();
					saved[1] = form.actionSave();
					SwingUtilities.getWindowAncestor(form).dispose();

					form = openedLine(80001);
					shown[1] = codes(find(form, EmbroideryColorTable.class));
					SwingUtilities.getWindowAncestor(form).dispose();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			closeWarnings.stop();
		}
		assertTrue(saved[0]);
		assertEquals("RD WH", shown[0]);
		assertTrue(saved[1]);
		assertEquals("RD", shown[1]);
	}

	/** The emblem screen, shown, on the stored line with this id opened with Modify. */
	private static JEmblem openedLine(long id) throws Exception {
		// The screen comes from newForm in add mode and is switched to modify before the stored
		// line is loaded.
		JEmblem form = newForm();
		form.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
		form.actionLoad(id);
		// The frame is made visible here; callers close it through the form's window ancestor.
		JFrame frame = new JFrame();
		frame.add(form);
		frame.pack();
		frame.setVisible(true);
		return form;
	}

	/** The codes of the embroidery colours shown, in their order. */
	private static String codes(EmbroideryColorTable colors) {
		// Joins the column 0 values with single spaces, so rows RD and WH give "RD WH"; with no
		// rows nothing is appended.
		StringBuilder codes = new StringBuilder();
		for (int row = 0; row < colors.table.getRowCount(); row++)
			codes.append(row > 0 ? " " : "").append(colors.table.getValueAt(row, 0));
		return codes.toString();
	}

	/** The emblem screen on a new line of the customer's template. */
	private static JEmblem newForm() throws Exception {
		// The customer is loaded from the server on every call and given currency 1 on this loaded
		// object only.
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(8901, Customer.class);
		customer.setCurrency(new Currency(1));
		// The template is built locally with ID 8901 and code LOGO rather than loaded, and becomes
		// the parent of the new line.
		EmblemTemplate template = new EmblemTemplate(8901);
		template.setCustomer(customer);
		template.setCode("LOGO");
		JEmblem form = new JEmblem();
		form.setParentObject(template);
		form.setMode(JABSPresentationObjectGeneric.MODE_ADD);
		form.init();
		// An empty EmblemTemplateLine becomes the current object, so each test starts from a blank
		// line.
		form.setCurrentObject(new EmblemTemplateLine());
		return form;
	}

	/** With emblems on the sales note, the line's sales price opens the sales prices by volume (GenericContractSalesPriceTable). */
	@Test
	@Timeout(40)
	void opensTheSalesPricesByVolumeOfTheLine() throws Exception {
		// The setting is switched on for this test only and set back to 0 in finally, whatever it
		// held before, because the server is shared.
		ScreenServer.execute("update SYSTEMSETTING set VALUE = '1' where NAME = 'EMBLEMSONSALESNOTE'");
		try {
			JEmblem[] form = new JEmblem[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					form[0] = newForm();
					// the line of an emblem product
					form[0].srfProduct.setPersistentObject(new Product(8901));
					form[0].actionProductSelected();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// Opened through invokeLater so the test thread can search for the dialog while it
			// shows.
			SwingUtilities.invokeLater(() -> form[0].salesPrice.openDialog());
			GenericContractSalesPriceTable[] grid = new GenericContractSalesPriceTable[1];
			String[] title = new String[1];
			// Polls every 100 ms for up to 20 seconds for a showing JDialog holding the price
			// grid; the null check keeps the first match and its title.
			for (long end = System.currentTimeMillis() + 20000; grid[0] == null && System.currentTimeMillis() < end; Thread.sleep(100))
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && grid[0] == null) {
						grid[0] = find(window, GenericContractSalesPriceTable.class);
						title[0] = ((JDialog) window).getTitle();
					}
			// All showing dialogs are closed on the event thread before the grid's columns are
			// read.
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing())
						window.dispose();
			});
			// the volume is the grid's third column
			assertEquals("Volume", find(grid[0], JTable.class).getColumnName(2));
			assertEquals("Prices of the emblem", title[0]);
		} finally {
			ScreenServer.execute("update SYSTEMSETTING set VALUE = '0' where NAME = 'EMBLEMSONSALESNOTE'");
		}
	}

	/** With emblems on the sales note, a sales price added to a stored line of a product takes the priority of the customer's own sales price list. */
	@Test
	@Timeout(40)
	void aSalesPriceOfAProductLineTakesTheCustomersPriority() throws Exception {
		// A price list for customer 8901 with priority 3 is added for this test, and finally
		// deletes it and switches the setting back off.
		ScreenServer.execute("update SYSTEMSETTING set VALUE = '1' where NAME = 'EMBLEMSONSALESNOTE'",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (8901, 8901, 4, 3, DATE '2020-01-01')");
		try {
			int[] priority = new int[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					JEmblem form = openedLine(8903);
					priority[0] = form.salesPrice.createPriceObject().getPriority();
					SwingUtilities.getWindowAncestor(form).dispose();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			assertEquals(3, priority[0]);
		} finally {
			ScreenServer.execute("update SYSTEMSETTING set VALUE = '0' where NAME = 'EMBLEMSONSALESNOTE'",
					"delete from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = 8901");
		}
	}

	/**
	 * Searches depth-first in component order, so a child of the wanted type is returned before
	 * its own descendants or later siblings; returns null when nothing in the tree matches.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container && find((Container) child, type) != null)
				return find((Container) child, type);
		}
		return null;
	}
}
