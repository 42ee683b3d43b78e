/*
 * Drives the wearer screens (wearer grid, wearer form, inventory line form, move dialog, search,
 * combos) against the screen tests' server, using rows that the @BeforeAll method inserts once and
 * that every test then shares. Swing objects are built and read on the event dispatch thread
 * through SwingUtilities.invokeAndWait, and the values read there are passed out through small
 * arrays, because a lambda can only capture effectively final locals. Assertions then run on the
 * test thread. Where a form opens a window or the server finishes later, the test thread polls
 * with a deadline instead of waiting inside the event thread. Tests that need a real display skip
 * themselves when headless.
 */
package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.icegreen.greenmail.util.GreenMail;

import obvatia.TestServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.forms.ScreenServer;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.garment.WearersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.SelectionCriteria;

/**
 * A wearer opens in its dialog with the inventory of its employment in the grid; a line typed into in its form
 * enables Save and is stored on the server; a line moved to another wearer of the customer belongs to that wearer's current employment.
 */
class WearerInventoryTest {

	@BeforeAll
	static void startServerAndRows() throws Exception {
		// The server must be up before execute can insert anything; the rows below stay for every
		// test in the class.
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8801, 88001, 'Harbour kitchen')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (8801, 'JACKET', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, DESCRIPTION) values (8801, 'L', 'Large')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (8801, 8801, 1, 1)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, DESCRIPTION) values (8801, 'FOLD', 'Folded')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (8801, 8801)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BILLINGMETHOD, DATEACTIVE) values (8801, 8801, 8801, 8801, 8801, 1, DATE '2020-01-01')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (8801, 8801, 'Ann Cook', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (8802, 8801, 'Bob Baker', 2)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (8801, 8801, 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (8802, 8802, 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (8803, 8802, 2)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (8803, 8801, 'Cy Chef', 3)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (8804, 8803, 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, ISACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (8802, 8804, 8801, 8801, 8801, 2, 'Y', DATE '2020-01-01', DATE '9999-12-31')",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, ISACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (8801, 8801, 8801, 8801, 8801, 4, 'Y', DATE '2020-01-01', DATE '9999-12-31')",
				"insert into CONTRACT (CONTRACT_ID, CODE) values (8801, 'HARBOUR-PO')",
				"insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER) values (8801, 8801, 'PO-88')",
				"insert into CONTRACTPURCHASEORDERLINE (CONTRACTPURCHASEORDERLINE_ID, CONTRACTPURCHASEORDER_ID, LINENUMBER, PRICE) values (8801, 8801, '10', 2.5)",
				"insert into CONTRACTPURCHASEORDERLINE (CONTRACTPURCHASEORDERLINE_ID, CONTRACTPURCHASEORDER_ID, LINENUMBER, PRICE) values (8802, 8801, '20', 3)",
				"insert into CONTRACTPURCHASEORDERLINE (CONTRACTPURCHASEORDERLINE_ID, CONTRACTPURCHASEORDER_ID, LINENUMBER, PRICE) values (8803, 8801, '30', 4)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, FINISHINGMETHOD_ID) values (8801, 8801, 8801, 8801)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (8802, 8801, 8801, 8801, 8802)",
				"insert into CONTRACTPRODUCTMISCELLANEOUS (CONTRACTPRODUCT_ID, CONTRACTPURCHASEORDER_ID, CONTRACTPURCHASEORDERLINE_ID) values (8801, 8801, 8801)",
				"insert into CONTRACTPRODUCTMISCELLANEOUS (CONTRACTPRODUCT_ID, CONTRACTPURCHASEORDER_ID, CONTRACTPURCHASEORDERLINE_ID) values (8802, 8801, 8802)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, DESCRIPTION) values (8802, 'XL', 'Extra large')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (8801, 8802, 2, 0)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, DESCRIPTION, ACTIVE) values (8802, 'HANG', 'On a hanger', 0)",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (8801, 8802)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BILLINGMETHOD, DATEACTIVE) values (8802, 8801, 8801, 8802, 8802, 1, DATE '2020-01-01')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (8802, 'APRON', 2)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (8802, 8801, 1, 1)",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (8802, 8801)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BILLINGMETHOD, DATEACTIVE) values (8803, 8899, 8802, 8801, 8801, 1, DATE '2020-01-01')",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, ISACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (8803, 8802, 8801, 8801, 8801, 2, 'Y', DATE '2020-01-01', DATE '9999-12-31')",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, ISACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (8804, 8802, 8802, 8801, 8801, 2, 'Y', DATE '2020-01-01', DATE '9999-12-31')");
	}

	/** The wearers grid of customer 8801, loaded as the customer's screen loads it. */
	private static WearersTable wearersGridOfCustomer8801() throws Exception {
		return wearersGridOfCustomer(8801);
	}

	/** The wearers grid of the customer, loaded as the customer's screen loads it. */
	private static WearersTable wearersGridOfCustomer(long customerID) throws Exception {
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customerID, Customer.class);
		WearersTable grid = new WearersTable(null);
		grid.setParentObject(customer);
		grid.setCustomerID(customer.getID(), false);
		grid.setCustomer(customer);
		// Callers read the model straight after this returns, so they rely on the refresh having
		// filled it by then.
		grid.actionRefreshGrid();
		return grid;
	}

	/** The wearers grid has each fetched value at its model column, the columns it fetches beside the shown ones too (the wearer's id). */
	@Test
	void theWearersGridReadsEachValueAtItsColumn() throws Exception {
		// assumeFalse marks the test skipped, not failed, when no display is available.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the grid needs a display (xvfb-run)");
		Object[] shown = new Object[2];
		// A checked exception inside the Runnable is wrapped in IllegalStateException;
		// invokeAndWait rethrows it as InvocationTargetException, which fails the test.
		SwingUtilities.invokeAndWait(() -> {
			try {
				WearersTable grid = wearersGridOfCustomer8801();
				// The row is looked up by id 8801 rather than taken as row 0, so the result does
				// not depend on row order.
				int row = ((WearersTableModel) grid.getTableModel()).getIndexOf(8801);
				// Columns 33 and 32 are model indexes, so they reach fetched columns whether or
				// not the view shows them.
				shown[0] = grid.getTableModel().getValueAt(row, 33);
				shown[1] = grid.getTableModel().getValueAt(row, 32);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(Long.valueOf(8801), shown[0]);
		assertEquals("External cupboard locker", shown[1]);
	}

	/** The rows that Load more fetches after the first page show the wearer's delivery kind in words, as the first page does. */
	@Test
	void loadMoreShowsTheDeliveryKindInWords() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the grid needs a display (xvfb-run)");
		ArrayList<Object> shown = new ArrayList<Object>();
		// The shared setting is saved first, because ABSSettings is static and other tests' grids
		// read it too.
		int chunkSize = ABSSettings.getChunkSizeRowLoad();
		// With a chunk of 1 the first page holds one row, and one Load more adds one more: 1 + 1 =
		// 2 rows, both of which the assertion checks.
		ABSSettings.setChunkSizeRowLoad(1);
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					WearersTable grid = wearersGridOfCustomer8801();
					// btnLoadMore is a private field of JABSTablePanel, so it is reached by
					// reflection; doClick runs the button's listeners right away on this thread.
					Field loadMore = JABSTablePanel.class.getDeclaredField("btnLoadMore");
					loadMore.setAccessible(true);
					((JButton) loadMore.get(grid)).doClick();
					for (int row = 0; row < grid.getTableModel().getRowCount(); row++)
						shown.add(grid.getTableModel().getValueAt(row, 32));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			// The setting is restored in finally, so a failing assertion or exception still leaves
			// the normal chunk size for later tests.
			ABSSettings.setChunkSizeRowLoad(chunkSize);
		}
		assertEquals(List.of("External cupboard locker", "External cupboard locker"), shown);
	}

	/**
	 * The test loads employment 8801 into the wearer form and opens its only line in a line
	 * dialog. It types into the remark field the way the keyboard would, then checks that Save
	 * turns on and that the server stores the new remark.
	 */
	@Test
	@Timeout(40)
	void showsTheInventoryOfTheWearerAndStoresAChangedLine() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the form needs a display (xvfb-run)");
		// Slots: 0 is the grid's row count (later prefixed with the save result), 1 is the product
		// code in model column 1, 2 is Save before typing, and 3 is Save after typing.
		Object[] shown = new Object[4];
		WearerDialog[] dialog = new WearerDialog[1];
		WearerInventoryDialog[] lineDialog = new WearerInventoryDialog[1];
		JABSStringTextField[] remark = new JABSStringTextField[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(8801, Customer.class);
				dialog[0] = new WearerDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null);
				dialog[0].setRedisplayField(customer);
				JWearer wearerForm = (JWearer) dialog[0].getPresentationObject();
				wearerForm.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				// The id passed is an employment id. Loading 8804 elsewhere in this class reaches
				// wearer 8803, the owner of employment 8804.
				wearerForm.actionLoad(8801);
				shown[0] = Integer.valueOf(wearerForm.inventoryTable.getTableModel().getRowCount());
				WearerInventory line = (WearerInventory) wearerForm.inventoryTable.getTableModel().getObjectAt(0);
				shown[1] = wearerForm.inventoryTable.getTableModel().getValueAt(0, 1);

				lineDialog[0] = new WearerInventoryDialog(wearerForm.inventoryTable, JABSPresentationObjectGeneric.ACCESS_FULL,
						wearerForm.inventoryTable.getTableModel());
				lineDialog[0].setRedisplayFields(customer, line.getWearerEmployment());
				JWearerInventory lineForm = (JWearerInventory) lineDialog[0].getPresentationObject();
				lineDialog[0].setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				lineForm.setCurrentObject(line);
				// nothing changed yet: Save is off
				shown[2] = Boolean.valueOf(ScreenServer.button(lineDialog[0], "Save").isEnabled());
				// txtRemark is private in JWearerInventory and is read by reflection; the test
				// thread keeps the field for the focus loop and key event below.
				Field remarkField = JWearerInventory.class.getDeclaredField("txtRemark");
				remarkField.setAccessible(true);
				remark[0] = (JABSStringTextField) remarkField.get(lineForm);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the user types a remark into the line form
		SwingUtilities.invokeLater(() -> {
			// Each JTabbedPane ancestor is switched to the tab that contains the remark field, so
			// the field is showing and can take focus once the dialog is visible.
			for (Component tab = remark[0]; tab.getParent() != null; tab = tab.getParent())
				if (tab.getParent() instanceof JTabbedPane)
					((JTabbedPane) tab.getParent()).setSelectedComponent(tab);
			// Queued, not awaited: the test thread does not wait for setVisible to return and goes
			// straight on to the focus loop.
			lineDialog[0].setVisible(true);
		});
		// Focus arrives asynchronously once the window shows, so the request is repeated every 100
		// ms for up to 10 s. If time runs out, the loop ends anyway and the Save assertion reports
		// it.
		for (long end = System.currentTimeMillis() + 10000; !remark[0].isFocusOwner() && System.currentTimeMillis() < end; Thread.sleep(100))
			SwingUtilities.invokeLater(remark[0]::requestFocusInWindow);
		// The text is set without its last letter; the posted KEY_TYPED 'n' below completes it to
		// "Left sleeve torn", the remark asserted at the end.
		SwingUtilities.invokeAndWait(() -> remark[0].setText("Left sleeve tor"));
		// The event goes through the system event queue to the field, as a key press would, rather
		// than being a direct change to the field's text.
		Toolkit.getDefaultToolkit().getSystemEventQueue()
				.postEvent(new KeyEvent(remark[0], KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'n'));
		// invokeAndWait queues this block behind the posted key event on the same event queue, so
		// the key has been handled before Save is read.
		SwingUtilities.invokeAndWait(() -> {
			shown[3] = Boolean.valueOf(ScreenServer.button(lineDialog[0], "Save").isEnabled());
			// The save result is joined to the earlier row count, so a good run gives "true 1".
			shown[0] = Boolean.valueOf(lineDialog[0].getPresentationObject().actionSave()) + " " + shown[0];
			lineDialog[0].actionDestroy();
			dialog[0].actionDestroy();
		});
		assertEquals("true 1", shown[0]);
		assertEquals("JACKET", shown[1]);
		assertEquals(Boolean.FALSE, shown[2]);
		assertEquals(Boolean.TRUE, shown[3]);
		WearerEmployment stored = ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(8801);
		assertEquals("Left sleeve torn", stored.getWearerInventories().get(0).getRemark());
	}

	/** A line opened from the wearer's inventory grid is read from the server with the quantities that its save compares with. */
	@Test
	@Timeout(40)
	void aLineOpenedFromTheGridKeepsItsStoredMaximumInventory() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the form needs a display (xvfb-run)");
		WearerDialog[] dialog = new WearerDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog[0] = new WearerDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null);
				dialog[0].setRedisplayField((Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(8801, Customer.class));
				JWearer wearerForm = (JWearer) dialog[0].getPresentationObject();
				wearerForm.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				wearerForm.actionLoad(8801);
				// The first row is selected because actionModify opens the selected line.
				wearerForm.inventoryTable.getTable().setRowSelectionInterval(0, 0);
				// Queued with invokeLater so this block returns and the test thread can wait for
				// the line dialog through ScreenServer.shownDialog.
				SwingUtilities.invokeLater(wearerForm.inventoryTable::actionModify);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		JDataEntryDialog lineDialog = ScreenServer.shownDialog(JWearerInventory.class);
		int[] shown = { ((JWearerInventory) lineDialog.getPresentationObject()).prevMaxInv };
		SwingUtilities.invokeAndWait(() -> {
			lineDialog.dispose();
			dialog[0].actionDestroy();
		});
		assertEquals(4, shown[0]);
	}

	/**
	 * The combos of a line offer what the line may take: of the chosen contract purchase order the lines that a
	 * contract product of the product, size and finishing method names; in add or modify mode the sizes and
	 * finishing methods active for the product only.
	 */
	@Test
	@Timeout(40)
	void theLineCombosOfferWhatTheProductSizeAndFinishingMethodAllow() throws Exception {
		Object[] shown = new Object[4];
		SwingUtilities.invokeAndWait(() -> {
			ContractPurchaseOrderLineComboBox lines = ContractPurchaseOrderLineComboBox.createEmptyComboBox();
			lines.refresh(8801, 8801, 8801, 8801);
			shown[0] = codes(lines);
			lines.refresh(8801, 8801, 8801, 8802);
			shown[0] = shown[0] + " " + codes(lines);
			SizeDefinitionComboBox sizes = SizeDefinitionComboBox.createComboBox(true);
			// With the flag true only L is offered, because XL's size row for the product is
			// inactive; with false both come back in sequence order: L,XL.
			sizes.refreshFinishedSizes(8801, 8801, true);
			shown[1] = codes(sizes);
			sizes.refreshFinishedSizes(8801, 8801, false);
			shown[2] = codes(sizes);
			FinishingMethodComboBox finishingMethods = FinishingMethodComboBox.createComboBox(true);
			// HANG is inserted inactive, so the third argument true gives FOLD only and false
			// gives FOLD,HANG.
			finishingMethods.refresh(8801, 8801, true, true, false);
			shown[3] = codes(finishingMethods);
			finishingMethods.refresh(8801, 8801, false, true, false);
			shown[3] = shown[3] + " " + codes(finishingMethods);
		});
		assertEquals("10 20", shown[0]);
		assertEquals("L", shown[1]);
		assertEquals("L,XL", shown[2]);
		assertEquals("FOLD FOLD,HANG", shown[3]);
	}

	/** The first column of each row the combo offers, comma-separated. */
	private static String codes(JABSComboBox combo) {
		StringBuilder codes = new StringBuilder();
		// Row count comes from getModel and values from getTableModel, so the two must hold the
		// same rows; an empty combo gives an empty string.
		for (int row = 0; row < combo.getModel().getSize(); row++)
			codes.append(row > 0 ? "," : "").append(combo.getTableModel().getValueAt(row, 0));
		return codes.toString();
	}

	/**
	 * The grid's lines come with their product, size and finishing method marked defined when the customer's product
	 * list holds them (the grid greys them otherwise, those cells only); another customer's list does not count.
	 */
	@Test
	@Timeout(40)
	void marksWhatTheCustomersProductListHoldsAsDefined() throws Exception {
		List<String> shown = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				WearerDialog dialog = new WearerDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null);
				JWearer wearerForm = (JWearer) dialog.getPresentationObject();
				// Employment 8802 holds a JACKET line, whose product, size and finishing method
				// are on customer 8801's list, and an APRON line, which is listed only for
				// customer 8899.
				wearerForm.actionLoad(8802);
				JABSTable table = wearerForm.inventoryTable.getTable();
				// Model column 1 is the product code column; it is converted to its view index
				// because prepareRenderer takes view coordinates.
				int column = table.convertColumnIndexToView(1);
				// each line's product cell, painted twice, so that each follows the other line's
				for (int paint = 0; paint < 2 * table.getRowCount(); paint++) {
					int row = paint % table.getRowCount();
					boolean grey = ABSSettings.COLOR_INACTIVE.equals(table.prepareRenderer(table.getCellRenderer(row, column), row, column).getBackground());
					WearerInventory line = (WearerInventory) wearerForm.inventoryTable.getTableModel().getObjectAt(table.convertViewRowToModelRow(row));
					if (paint >= table.getRowCount())
						shown.add(line.getProduct().getCode() + " " + line.getProduct().isProductDefined() + " " + line.getSizeDefinition().isProductSizeDefined()
								+ " " + line.getFinishingMethod().isProductFinishingMethodDefined() + " grey " + grey);
				}
				dialog.actionDestroy();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Sorted because the grid's row order is not fixed; the APRON line sorts first.
		shown.sort(null);
		assertEquals(List.of("APRON false false false grey true", "JACKET true true true grey false"), shown);
	}

	/** A changed name of the wearer is stored from the wearer's form. */
	@Test
	@Timeout(40)
	void storesTheChangedNameOfTheWearer() throws Exception {
		boolean[] saved = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				WearerDialog dialog = new WearerDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null);
				JWearer wearerForm = (JWearer) dialog.getPresentationObject();
				wearerForm.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
				// 8804 is the employment of wearer 8803, whose stored full name the last assertion
				// reads.
				wearerForm.actionLoad(8804);
				Field name = JWearer.class.getDeclaredField("txtFullName");
				name.setAccessible(true);
				((JABSStringTextField) name.get(wearerForm)).setText("Cy Chefs");
				// actionSave returns whether the save succeeded; the form is destroyed only after
				// the value is kept.
				saved[0] = wearerForm.actionSave();
				dialog.actionDestroy();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(true, saved[0]);
		assertEquals("Cy Chefs", ProxyAppServer.getInstance().getGarmentMgr().getWearerInfo(8803).getFullName());
	}

	@Test
	@Timeout(40)
	void movesALineToTheCurrentEmploymentOfAnotherWearer() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(8801, Customer.class);
				WearerDialog dialog = new WearerDialog(JABSPresentationObjectGeneric.ACCESS_FULL, null);
				dialog.setRedisplayField(customer);
				JWearer wearerForm = (JWearer) dialog.getPresentationObject();
				wearerForm.actionLoad(8804);
				WearerInventory line = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventoryAndEmployment(8802);
				// The line read from the server gets the form's loaded wearer as its employment's
				// wearer, so the move dialog starts from the wearer shown in the form.
				line.getWearerEmployment().setWearer(wearerForm.wearer);
				MoveWearerInventoryDialog move = new MoveWearerInventoryDialog(null, customer, line, wearerForm.inventoryTable);
				move.cmbWearer.setSelectedItemByID(8802);
				move.actionMove();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		WearerEmployment current = null;
		// The move completes later than actionMove returns, so the employment is read again every
		// 200 ms for up to 50 tries (10 s). If it is still empty after that, get(0) below fails
		// the test.
		for (int i = 0; i < 50 && (current == null || current.getWearerInventories().isEmpty()); i++) {
			Thread.sleep(200);
			current = ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(8803);
		}
		assertEquals(8802, current.getWearerInventories().get(0).getID());
		assertEquals(0, ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(8804).getWearerInventories().size());
	}

	@Test
	@Timeout(40)
	void listsTheEmploymentsOfTheCustomersWearers() throws Exception {
		Object[] shown = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JWearers wearers = new JWearers();
				wearers.srfCustomer.setPersistentObject(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(8801, Customer.class));
				wearers.customerSelected();
				// 4 rows, one for each employment inserted for customer 8801's wearers: 8801,
				// 8802, 8803 and 8804.
				shown[0] = Integer.valueOf(wearers.wearersTable.getTableModel().getRowCount());
				shown[1] = wearers.wearersTable.getTableModel().getValueAt(0, 1);
				// Destroying the table releases the grid the panel built.
				wearers.wearersTable.actionDestroy();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(4, shown[0]);
		assertEquals("Ann Cook", shown[1]);
	}

	@Test
	@Timeout(40)
	void findsAWearerByPartOfItsName() throws Exception {
		Object[] shown = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			JExtendedWearerSearch search = new JExtendedWearerSearch();
			// The typed part differs in case from the stored name and still matches exactly one
			// wearer. The empty SelectionCriteria leaves the narrowing to the field's text.
			search.txtFullName.setText("ann c");
			search.wearersTable.populate(new SelectionCriteria());
			shown[0] = Integer.valueOf(search.wearersTable.getTableModel().getRowCount());
			// Column 36 holds customer number and customer name joined by a space.
			shown[1] = search.wearersTable.getTableModel().getValueAt(0, 36);
		});
		assertEquals(1, shown[0]);
		assertEquals("88001 Harbour kitchen", shown[1]);
	}

	/** Sorted by number downwards, the wearers grid e-mails the web password to the wearer of the row selected. */
	@Test
	@Timeout(40)
	void theSortedGridMailsThePasswordToTheWearerSelected() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the grid needs a display (xvfb-run)");
		// GreenMail receives the mail locally. The current SMTP host and port settings are read
		// first so that finally can put them back.
		GreenMail smtp = TestServer.startMail();
		String host = TestServer.value("select VALUE from SYSTEMSETTING where NAME = 'SMTPSERVERNAME'");
		String port = TestServer.value("select VALUE from SYSTEMSETTING where NAME = 'MAILPORT'");
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8851, 88051, 'Dock kitchen')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER, ISWEBWEARER, EMAILADDRESS, PASSWORD, EMAILSTATUS) values (8851, 8851, 'Dora Dock', 1, 'Y', 'dora@localhost', 'd0ra', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER, ISWEBWEARER, EMAILADDRESS, PASSWORD, EMAILSTATUS) values (8852, 8851, 'Eve Dock', 2, 'Y', 'eve@localhost', '3ve', 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (8851, 8851, 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (8852, 8852, 1)",
				"insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT, SUBJECT, BODY) values (8851, 1, 4, 'laundry@localhost', 'Your web access', 'Your password: {0}')",
				"update SYSTEMSETTING set VALUE = '127.0.0.1' where NAME = 'SMTPSERVERNAME'",
				"update SYSTEMSETTING set VALUE = '" + smtp.getSmtp().getPort() + "' where NAME = 'MAILPORT'");
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					WearersTable grid = wearersGridOfCustomer(8851);
					// Column 0 is sorted downwards, so view row 0 is wearer number 2. The mail
					// must go to that wearer's address, not to the wearer at model row 0.
					grid.getTable().addSortCriteria(0, false, false);
					grid.getTable().sort();
					grid.getTable().setRowSelectionInterval(0, 0);
					grid.actionSendEmail();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// The first message received must have that wearer's address as its first recipient.
			assertEquals("eve@localhost", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			// Settings are restored and the e-mail setting deleted even when the assertion fails,
			// because other tests read SYSTEMSETTING too.
			ScreenServer.execute("update SYSTEMSETTING set VALUE = '" + host + "' where NAME = 'SMTPSERVERNAME'",
					"update SYSTEMSETTING set VALUE = '" + port + "' where NAME = 'MAILPORT'", "delete from EMAILSETTING where EMAILSETTING_ID = 8851");
			smtp.stop();
		}
	}

	/** The emblem combo of a line selects the line's template among the customer's templates, as the line's form does. */
	@Test
	@Timeout(40)
	void theEmblemComboSelectsTheTemplateOfTheLine() throws Exception {
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8861, 88061, 'Quay bakery')",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, CUSTOMER_ID, DESCRIPTION) values (8861, 'LOGO', 8861, 'Company logo')",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, CUSTOMER_ID, DESCRIPTION) values (8862, 'NAME', 8861, 'Name tag')");
		Object[] shown = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			EmblemTemplateComboBox emblems = EmblemTemplateComboBox.createComboBoxWithInvalidHightlight();
			// Refreshing for customer 8861 loads both templates, LOGO and NAME.
			emblems.refresh(8861);
			// The template passed carries only id 8862; the assertion reads NAME, the code stored
			// for 8862.
			emblems.refreshExtraObjectAndSelect(new EmblemTemplate(8862));
			shown[0] = ((EmblemTemplate) emblems.getSelectedItem()).getCode();
		});
		assertEquals("NAME", shown[0]);
	}
}
