/*
 * Receives the lines of a purchase order into stock. mapObjectToScreen reads the order's lines and
 * shows them with the order. mapScreenToObject collects the selected lines that still have a
 * quantity left into linesToReceive, and store reads that list and sends each line to the stock
 * room manager. The receive button runs actionSave and, when that succeeds, reads the lines again
 * so the grid shows the quantities after the receipt.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IStockRoomMgr;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import obvatia.swing.JABSPresentationObject;

/**
 * The purchase order that is received, with its lines: saving receives the quantity still to receive of the chosen
 * lines into the stock room of the order, on its standard receiving location when it has one.
 */
public class JReceiveItemsPO extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	PurchaseOrderField srfPurchaseOrder;
	PurchaseOrderLinesForIssueTable linesTable;
	JABSButton btnReceive;
	/** The lines chosen on the screen when it was last saved. */
	private final ArrayList<PurchaseOrderLine> linesToReceive = new ArrayList<PurchaseOrderLine>();

	protected void jbInit() {
		setLayout(new BorderLayout());
		srfPurchaseOrder = new PurchaseOrderField();
		linesTable = new PurchaseOrderLinesForIssueTable(this);
		btnReceive = new JABSButton();
		btnReceive.setText(ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res").getString("btnReceive_Text"));
		btnReceive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The grid is read again only when actionSave reports success, so after a failed
				// save the table keeps the lines the user selected.
				if (actionSave()) {
					showLinesAsReceived();
				}
			}
		});
		add(srfPurchaseOrder, BorderLayout.NORTH);
		add(linesTable, BorderLayout.CENTER);
		add(btnReceive, BorderLayout.SOUTH);
	}

	/** Shows the order and its lines; the order is kept, and can be received, only when its lines could be read. */
	protected void mapObjectToScreen(PersistentObject po) {
		// The order field is cleared before the lines are read. If reading fails, the field stays
		// empty and no order is left on the form to receive.
		srfPurchaseOrder.setPersistentObject(null);
		if (po == null) {
			return;
		}
		try {
			linesTable.populate(readLines(po));
			srfPurchaseOrder.setPersistentObject((PurchaseOrderHeader) po);
			// Modify mode is set only after both the lines and the order are in place.
			setMode(MODE_MODIFY);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	private static ArrayList readLines(PersistentObject po) throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		// The lines are selected by the order's id in purchaseOrderHeader_ID.
		sc.addCondition("purchaseOrderHeader_ID", SelectionCriteria.EQUAL, Long.valueOf(po.getID()), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PurchaseOrderLine.class);
	}

	/** Shows the order's lines read again after a receipt, the fulfilled ones hidden as the screen chooses. */
	private void showLinesAsReceived() {
		try {
			ABSPOActiveChildTableModel model = (ABSPOActiveChildTableModel) linesTable.getTableModel();
			model.populate(readLines(srfPurchaseOrder.getPersistentObject()));
			// The model is refilled first and the hide-fulfilled filter is then applied again from
			// the table's checkbox.
			model.setShowOnlyActive(linesTable.cbHideFullfilledLines.isSelected());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** Takes the selected lines that still have a quantity to receive. */
	protected void mapScreenToObject(PersistentObject po) {
		linesToReceive.clear();
		int[] selectedRows = linesTable.getTable().getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			// The selected view row is converted to a model row, because the grid may be sorted;
			// the view index alone could point to a different line.
			PurchaseOrderLine line = (PurchaseOrderLine) linesTable.getTableModel().getObjectAt(linesTable.getTable().convertViewRowToModelRow(selectedRows[i]));
			// Lines that are already fully received or cancelled are dropped without a message.
			if (quantityToReceive(line) > 0) {
				linesToReceive.add(line);
			}
		}
	}

	/** Ordered, less cancelled and received. */
	private static int quantityToReceive(PurchaseOrderLine line) {
		// Example: 10 ordered, 2 cancelled and 3 received leave 5 to receive. The result is zero
		// or negative when nothing remains, which the check in mapScreenToObject filters out.
		return line.getQuantityOrdered() - line.getQuantityCancelled() - line.getQuantityReceived();
	}

	/** Receives each line taken into stock through the stockroom manager. */
	public void store() throws Exception {
		PurchaseOrderHeader po = (PurchaseOrderHeader) srfPurchaseOrder.getPersistentObject();
		IStockRoomMgr stockRoomMgr = ProxyAppServer.getInstance().getStockRoomMgr();
		// When getShipTo() is 1, the ship-to stockroom is used; otherwise the order's own
		// stockroom is used. The receiving location is then looked up in that same stock room.
		long stockRoomID = po.getShipTo() == 1 ? po.getShipToStockroom().getID() : po.getStockRoom().getID();
		StockRoomLocation receivingLocation = stockRoomMgr.getStandardStockRoomLocation(stockRoomID, "RECEIVINGLOCATION");
		ArrayList stockRoomLocations = new ArrayList();
		// A single location is sent, or -1 when the stock room has no standard receiving location.
		stockRoomLocations.add(Long.valueOf(receivingLocation == null ? -1 : receivingLocation.getID()));
		// With no customer on the order, customerID is -1 and is passed both as the id and,
		// through customerID != -1, as false.
		long customerID = po.getCustomer() == null ? -1 : po.getCustomer().getID();
		for (PurchaseOrderLine line : linesToReceive) {
			ArrayList quantities = new ArrayList();
			// Each line is received with its whole remaining quantity in a call of its own. If one
			// call throws, store ends there and the lines after it are not sent.
			quantities.add(Integer.valueOf(quantityToReceive(line)));
			// The line's unique-item flag fills the first two arguments; the supplier id is -1
			// when the order has none, and the order's and line's ids go last.
			stockRoomMgr.receiveItemIntoStockPO(line.isUniqueitem(), line.isUniqueitem(), null, -1, stockRoomID, line.getProduct().getID(),
					line.getSizeDefinition().getID(), line.getQualityGrade().getID(), 0, customerID != -1, customerID, stockRoomLocations, quantities, false,
					null, po.getSupplier() == null ? -1 : po.getSupplier().getID(), true, po.getID(), line.getID(), false, null, null);
		}
	}
}
