/*
 * Drives the purchase order status control, its confirm dialog, the receive form and the check-in
 * form against the shared screen-test server. Rows are inserted directly, and stock is read back
 * through the stock room manager. Screens are built and clicked on the Swing event thread, while
 * the test thread waits for dialogs opened later and checks what the server stored. The class-wide
 * timeout bounds every test, including the waiting loop that has no limit of its own.
 */
package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;

/**
 * The status control lists a stockroom's purchase orders up to received (new, sent, confirmed), not the completed
 * ones nor another stockroom's, and the confirm dialog stores the chosen order as confirmed on the server; the
 * receive form books what is still to receive of the chosen line into the order's stockroom, and the check-in
 * form checks the open lines of the chosen order in at the receiving stockroom. The stockroom list and the status
 * and stockroom columns show codes, the supplier column the supplier's name; the receive grid shows the line's product, its description, its size and what it still awaits.
 */
@Timeout(90)
class PurchaseOrderStatusControlTest {

	@BeforeAll
	static void startServerAndRows() throws Exception {
		ScreenServer.start();
		// Orders 95001 and 95003 are in stockroom 9501 and should be listed; 95002 in the same
		// stockroom is left out by its status, and 95004 belongs to stockroom 1. Only 95001 has
		// supplier Weaver.
		ScreenServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (9501, 'PO-CONTROL', 1)",
				"insert into SUPPLIER (SUPPLIER_ID, NAME) values (9501, 'Weaver')",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, STATUS_ID, STOCKROOM_ID, SUPPLIER_ID) values (9501, 95001, 0, 71, 9501, 9501)",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, STATUS_ID, STOCKROOM_ID) values (9502, 95002, 0, 10, 9501)",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, STATUS_ID, STOCKROOM_ID) values (9503, 95003, 0, 70, 9501)",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, STATUS_ID, STOCKROOM_ID) values (9504, 95004, 0, 71, 1)");
	}

	@Test
	void listsTheOrdersInProgressAndConfirmsOne() throws Exception {
		PurchaseOrderStatusControlForm[] form = new PurchaseOrderStatusControlForm[1];
		SwingUtilities.invokeAndWait(() -> {
			form[0] = new PurchaseOrderStatusControlForm();
			form[0].inProgressTable.populate(new StockRoom(9501));
		});
		PurchaseOrdersInProgressStatusControlTable grid = form[0].inProgressTable;
		// Two rows are listed, 95001 and then 95003, as checked below.
		assertEquals(2, grid.getTable().getRowCount());
		JComboBox<?> stockrooms = form[0].presentation.cmbStockroom;
		List<String> stockroomTexts = new ArrayList<String>();
		// String.valueOf gives the text each list item shows, and that text must include the code
		// PO-CONTROL.
		for (int i = 0; i < stockrooms.getItemCount(); i++) {
			stockroomTexts.add(String.valueOf(stockrooms.getItemAt(i)));
		}
		assertTrue(stockroomTexts.contains("PO-CONTROL"), stockroomTexts.toString());
		assertEquals("20", String.valueOf(grid.getTableModel().getValueAt(0, 2)));
		// Columns 3 and 4 hold the supplier name and the stockroom code, joined into one string so
		// one check covers both.
		assertEquals("Weaver PO-CONTROL", grid.getTableModel().getValueAt(0, 3) + " " + grid.getTableModel().getValueAt(0, 4));
		assertEquals(95001, ((PurchaseOrderHeader) grid.getTableModel().getObjectAt(0)).getPurchaseOrderNumber());
		assertEquals(95003, ((PurchaseOrderHeader) grid.getTableModel().getObjectAt(1)).getPurchaseOrderNumber());

		SwingUtilities.invokeAndWait(() -> grid.getTable().setRowSelectionInterval(0, 0));
		// Queued with invokeLater so the test thread can wait for the confirm dialog; the loop
		// checks every 50 ms that the grid's data entry form is that dialog and is visible.
		SwingUtilities.invokeLater(grid::actionConfirmPurchaseOrder);
		while (!(grid.getDataEntryFormIC() instanceof ConfirmPurchaseOrderDialog) || !((ConfirmPurchaseOrderDialog) grid.getDataEntryFormIC()).isVisible()) {
			Thread.sleep(50);
		}
		// Saving the dialog stores the selected order 95001 as confirmed.
		SwingUtilities.invokeAndWait(() -> ((ConfirmPurchaseOrderDialog) grid.getDataEntryFormIC()).actionSave());

		ArrayList<?> orders = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, PurchaseOrderHeader.class);
		List<String> confirmed = null;
		// Order 9501 is found by scanning all orders; confirmed stays null if it is missing, which
		// fails the comparison below.
		for (Object order : orders) {
			PurchaseOrderHeader po = (PurchaseOrderHeader) order;
			if (po.getID() == 9501) {
				confirmed = List.of(po.getStatus().getStatusType(), po.getStatus().getCode());
			}
		}
		// After confirming, the order's status has type PO and code 25.
		assertEquals(List.of("PO", "25"), confirmed);
		SwingUtilities.invokeAndWait(() -> form[0].actionDestroy());
	}

	@Test
	void receivingALineThroughTheReceiveFormRaisesTheStockOfTheOrdersStockroom() throws Exception {
		// Order 95005 in new stockroom 9502 has one line with 7 ordered and 2 received, so 5 are
		// still awaited; the stockroom has a receiving location IN.
		ScreenServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (9502, 'PO-RECEIVE', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (9511, 'PO-RCV')", "insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (9511, 1, 'Receive jacket')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9511, 'PO-SIZE')",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE, RECEIVINGLOCATION) values (9502, 9502, 'IN', 'Y')",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, CURRENCY_ID, STATUS_ID, FIRSTRECEIVINGDATE, "
						+ "LASTRECEIVINGDATE, STOCKROOM_ID) values (9505, 95005, 0, 1, 8, date '9999-12-31', date '2020-01-01', 9502)",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, QUANTITYORDERED, "
						+ "QUANTITYRECEIVED) values (9505, 9505, 9511, 9511, 1, 7, 2)");
		// Picks order 9505 out of all orders; order stays null if it is absent.
		PurchaseOrderHeader order = null;
		for (Object po : ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, PurchaseOrderHeader.class)) {
			order = ((PurchaseOrderHeader) po).getID() == 9505 ? (PurchaseOrderHeader) po : order;
		}
		ReceiveItemsFromPOForm form = new ReceiveItemsFromPOForm(new StockRoom(9502));
		// An effectively final copy, so the lambda below can use it.
		PurchaseOrderHeader received = order;
		JReceiveItemsPO receiveScreen = (JReceiveItemsPO) form.getPresentationObject();
		SwingUtilities.invokeAndWait(() -> form.setPurchaseOrder(received));
		JTable lines = receiveScreen.linesTable.getTable();
		List<Object> shown = new ArrayList<Object>();
		// Reads the first row's first four columns: product code, description, size code and the 7
		// - 2 = 5 still awaited.
		for (int col = 0; col < 4; col++) {
			shown.add(lines.getValueAt(0, col));
		}
		assertEquals(Arrays.asList("PO-RCV", "Receive jacket", "PO-SIZE", 5), shown);
		// Receiving books all 5 into stockroom 9502, which held no stock before this test, so the
		// stock read for the line's IDs is 5.
		SwingUtilities.invokeAndWait(() -> receiveScreen.btnReceive.doClick());
		assertEquals(5, ProxyAppServer.getInstance().getStockRoomMgr().getActualStock(9502, 9511, 9511, 1, false));
	}

	@Test
	void checkingInTheChosenOrderRaisesTheStockOfTheReceivingStockroom() throws Exception {
		// Order 95006 in new stockroom 9503 has one line with 4 ordered and nothing received.
		ScreenServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (9503, 'PO-CHECKIN', 1)",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, CURRENCY_ID, STATUS_ID, FIRSTRECEIVINGDATE, "
						+ "LASTRECEIVINGDATE, STOCKROOM_ID) values (9506, 95006, 0, 1, 8, date '9999-12-31', date '2020-01-01', 9503)",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, QUANTITYORDERED) "
						+ "values (9506, 9506, 9512, 5, 1, 4)");
		PurchaseOrderStatusControlForm[] form = new PurchaseOrderStatusControlForm[1];
		SwingUtilities.invokeAndWait(() -> {
			form[0] = new PurchaseOrderStatusControlForm();
			// Populating, selecting, opening the check-in form and clicking check-in all run in
			// one event-thread task, so the check-in acts on the first and only listed order.
			form[0].inProgressTable.populate(new StockRoom(9503));
			form[0].inProgressTable.getTable().setRowSelectionInterval(0, 0);
			form[0].inProgressTable.btnCheckInPurchaseOrder.doClick();
			form[0].inProgressTable.checkInItemsForm.presentation.btnCheckIn.doClick();
		});
		// All 4 open pieces land in stockroom 9503.
		assertEquals(4, ProxyAppServer.getInstance().getStockRoomMgr().getActualStock(9503, 9512, 5, 1, false));
		SwingUtilities.invokeAndWait(() -> {
			// The check-in dialog is disposed before the form is destroyed.
			form[0].inProgressTable.checkInDialog.dispose();
			form[0].actionDestroy();
		});
	}
}
