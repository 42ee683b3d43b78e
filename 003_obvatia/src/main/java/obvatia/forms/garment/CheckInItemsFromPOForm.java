/*
 * A purchase-order check-in screen with three parts: a choice of receiving stockroom, a
 * purchase-order field, and a list of the order's lines still to check in. Selecting an order
 * fills the list through actionPurchaseOrderSelected. The check-in button switches to modify mode
 * and saves through actionSave. mapScreenToObject copies the listed lines, and store sends them to
 * the stockroom manager with the order, the stockroom and that stockroom's check-in location.
 * After a successful save the list is read again, so it shows only what is still open.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IStockRoomMgr;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Checks the items of a purchase order in at a receiving stockroom. */
public class CheckInItemsFromPOForm {

	/**
	 * Created together with the form; CheckInDialog places this component in its window.
	 */
	final JCheckInItemsPO presentation = new JCheckInItemsPO();

	/** The receiving stockroom, the order and the lines still to check in. */
	static class JCheckInItemsPO extends JABSPresentationObject {

		private static final long serialVersionUID = 1L;

		JABSComboBox cmbReceivingStockroom;
		PurchaseOrderField srfPurchaseOrder;
		/**
		 * An untyped model that holds DTOPurchaseOrderLine elements; mapScreenToObject casts them
		 * back.
		 */
		DefaultListModel lines;
		JABSButton btnCheckIn;
		/** The lines taken when the check-in was last saved. */
		private final ArrayList<DTOPurchaseOrderLine> linesToCheckIn = new ArrayList<DTOPurchaseOrderLine>();

		protected void jbInit() {
			setLayout(new BorderLayout());
			cmbReceivingStockroom = new JABSComboBox();
			srfPurchaseOrder = new PurchaseOrderField();
			lines = new DefaultListModel();
			btnCheckIn = new JABSButton();
			btnCheckIn.setText(ABSResourceBundle.getBundle("PurchaseOrder_Res").getString("btnCheckIn_Text"));
			btnCheckIn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setMode(MODE_MODIFY);
					if (actionSave()) {
						// Runs only after a successful save. Its return value is ignored, so an
						// order with nothing left simply shows an empty list.
						actionPurchaseOrderSelected();
					}
				}
			});
			JPanel south = new JPanel(new BorderLayout());
			south.add(srfPurchaseOrder, BorderLayout.CENTER);
			south.add(btnCheckIn, BorderLayout.EAST);
			add(cmbReceivingStockroom, BorderLayout.NORTH);
			add(south, BorderLayout.SOUTH);
			add(new JScrollPane(new JList(lines)), BorderLayout.CENTER);
		}

		/** Fills the choice of receiving stockrooms. */
		void fillStockroomCmb() {
			try {
				// Emptied first so a refill never duplicates stockrooms. If the server call fails,
				// the choice stays empty.
				cmbReceivingStockroom.removeAllItems();
				for (Object stockroom : ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(new SelectionCriteria(), StockRoom.class)) {
					cmbReceivingStockroom.addItem(stockroom);
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}

		/** Reads the order's lines still to check in; true when there are any. */
		boolean actionPurchaseOrderSelected() {
			// Cleared before the lookup, so a failed read leaves the list empty and the method
			// returns false.
			lines.clear();
			try {
				List<DTOPurchaseOrderLine> open = ProxyAppServer.getInstance().getStockRoomMgr()
						.getCollectionForCheckInItemsFromPO(srfPurchaseOrder.getPersistentObject().getID(), true);
				for (DTOPurchaseOrderLine line : open) {
					lines.addElement(line);
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			return !lines.isEmpty();
		}

		protected void mapObjectToScreen(PersistentObject po) {
			srfPurchaseOrder.setPersistentObject(po);
		}

		/** Takes the lines listed, each with what is still to receive of it. */
		protected void mapScreenToObject(PersistentObject po) {
			// Cleared first so a repeated save never sends a line twice.
			linesToCheckIn.clear();
			for (int i = 0; i < lines.size(); i++) {
				linesToCheckIn.add((DTOPurchaseOrderLine) lines.get(i));
			}
		}

		/** Checks the lines taken in at the receiving stockroom's check-in location through the stockroom manager. */
		public void store() throws Exception {
			IStockRoomMgr stockRoomMgr = ProxyAppServer.getInstance().getStockRoomMgr();
			// With nothing selected, the cast yields null and stockroom.getID() throws a
			// NullPointerException, so store fails before the manager is called.
			StockRoom stockroom = (StockRoom) cmbReceivingStockroom.getSelectedItem();
			// The check-in location is looked up for this stockroom with the fixed key
			// CHECKINLOCATION. The arguments 0, -1 and null are passed as they stand.
			stockRoomMgr.checkInItemsInStockFromPO((PurchaseOrderHeader) srfPurchaseOrder.getPersistentObject(), stockroom,
					stockRoomMgr.getStandardStockRoomLocation(stockroom.getID(), "CHECKINLOCATION"), linesToCheckIn, 0, -1, null);
		}
	}
}
