package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** Checks the items of a purchase order in at a receiving stockroom. */
public class CheckInItemsFromPOForm {

	final JCheckInItemsPO presentation = new JCheckInItemsPO();

	/** The receiving stockroom, the order and the lines still to check in. */
	static class JCheckInItemsPO extends JABSPresentationObject {

		private static final long serialVersionUID = 1L;

		JABSComboBox cmbReceivingStockroom;
		PurchaseOrderField srfPurchaseOrder;
		DefaultListModel lines;

		protected void jbInit() {
			setLayout(new BorderLayout());
			cmbReceivingStockroom = new JABSComboBox();
			srfPurchaseOrder = new PurchaseOrderField();
			lines = new DefaultListModel();
			add(cmbReceivingStockroom, BorderLayout.NORTH);
			add(srfPurchaseOrder, BorderLayout.SOUTH);
			add(new JScrollPane(new JList(lines)), BorderLayout.CENTER);
		}

		/** Fills the choice of receiving stockrooms. */
		void fillStockroomCmb() {
			try {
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

		protected void mapScreenToObject(PersistentObject po) {
			throw new UnsupportedOperationException("JCheckInItemsPO.mapScreenToObject: the order itself is not edited here");
		}
	}
}
