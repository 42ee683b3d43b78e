/*
 * Shows one purchase order from the status-control grid and confirms it. JDataEntryDialog builds
 * the JConfirmPurchaseOrder screen through createPresentationObject, and mapObjectToScreen puts
 * the order into a PurchaseOrderField. mapScreenToObject looks up the confirmed status and stamps
 * the confirmation date and the current user. store then writes getCurrentObject() as it stands,
 * so those three values reach the server only if mapScreenToObject has run on that object first.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.ArrayList;

/** Confirms the selected purchase order: its status becomes confirmed (code 25) with today's date and user. */
public class ConfirmPurchaseOrderDialog extends JDataEntryDialog {

	private static final long serialVersionUID = 1L;

	public ConfirmPurchaseOrderDialog(PurchaseOrdersStatusControlTable tablePanel, int accessLevel, IABSTableModel tableModel) throws Exception {
		super(accessLevel, tableModel);
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JConfirmPurchaseOrder(this);
	}

	/** The order that is confirmed. */
	static class JConfirmPurchaseOrder extends JABSPresentationObject {

		private static final long serialVersionUID = 1L;

		PurchaseOrderField srfPurchaseOrder;

		JConfirmPurchaseOrder(ConfirmPurchaseOrderDialog dialog) {
			super(dialog);
		}

		protected void jbInit() {
			setLayout(new BorderLayout());
			// The field exists only once jbInit has run, so mapObjectToScreen depends on jbInit
			// being called before it.
			srfPurchaseOrder = new PurchaseOrderField();
			add(srfPurchaseOrder, BorderLayout.NORTH);
		}

		protected void mapObjectToScreen(PersistentObject po) {
			srfPurchaseOrder.setPersistentObject(po);
		}

		protected void mapScreenToObject(PersistentObject po) {
			PurchaseOrderHeader order = (PurchaseOrderHeader) po;
			try {
				SelectionCriteria sc = new SelectionCriteria();
				// The status is found by two string conditions, type "PO" and code "25", and the
				// first row returned is used.
				sc.addCondition("statusType", SelectionCriteria.EQUAL, "PO", SelectionCriteria.AND);
				sc.addCondition("code", SelectionCriteria.EQUAL, "25", SelectionCriteria.AND);
				// If no status matches, get(0) throws IndexOutOfBoundsException inside the try, so
				// it ends up as the same IllegalStateException as a server failure.
				ArrayList statuses = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Status.class);
				order.setStatus((Status) statuses.get(0));
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
			// The confirmation date is the day of the client's clock, held as a java.sql.Date.
			order.setConfirmDate(new Date(System.currentTimeMillis()));
			order.setConfirmedUser_id(ProxyAppServer.getInstance().getCurrentSysUserID());
		}

		public void store() throws Exception {
			ProxyAppServer.getInstance().getDeliveryMgr().genericStore(getCurrentObject());
		}
	}
}
