/*
 * A background thread marks purchase orders as sent. It looks up the PO status with code 20, sets
 * it on each order, and stores each order through the delivery manager. Afterwards, on the Swing
 * thread, it may refresh the grid that getTablePanel returns and show a message. A failure stops
 * the loop at that order, and the user sees a dialog, but orders already stored stay stored and
 * the refresh and message still follow.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Sends purchase orders to their suppliers outside the Swing thread: each order gets the status
 * "sent" (code 20) and is stored; the grid is refreshed and the user told when asked.
 */
public abstract class SendPurchaseOrdersThread extends Thread {

	private static final Logger logger = Logger.getLogger(SendPurchaseOrdersThread.class);

	/**
	 * Orders are stored in list order.
	 */
	private final ArrayList orders;
	private final boolean resend;
	private final boolean refreshGridAtFinish;
	private final boolean showMessageAtFinish;

	public SendPurchaseOrdersThread(ArrayList orders, boolean resend, boolean refreshGridAtFinish, boolean showMessageAtFinish) {
		this.orders = orders;
		this.resend = resend;
		this.refreshGridAtFinish = refreshGridAtFinish;
		this.showMessageAtFinish = showMessageAtFinish;
	}

	/** The grid the orders were chosen in. */
	protected abstract PurchaseOrdersStatusControlTable getTablePanel();

	public void run() {
		final ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Both conditions must match: status type PO and code 20.
			sc.addCondition("statusType", SelectionCriteria.EQUAL, "PO", SelectionCriteria.AND);
			sc.addCondition("code", SelectionCriteria.EQUAL, "20", SelectionCriteria.AND);
			ArrayList statuses = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Status.class);
			// The first matching status is used. An empty result throws, goes to the error dialog,
			// and no order is sent.
			Status sent = (Status) statuses.get(0);
			for (Object order : orders) {
				PurchaseOrderHeader po = (PurchaseOrderHeader) order;
				logger.info((resend ? "Sending again purchase order " : "Sending purchase order ") + po.getPurchaseOrderNumber());
				po.setStatus(sent);
				// Each order is stored as soon as its status is set, so the orders before a
				// failing one stay sent.
				ProxyAppServer.getInstance().getDeliveryMgr().genericStore((PersistentObject) po);
			}
		} catch (Exception ex) {
			// The message is the same whether sending or resending.
			ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_resend"));
		}
		// The finish work runs later on the Swing thread, where the grid and dialogs belong, and
		// it runs even after a failure.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (refreshGridAtFinish) {
					getTablePanel().actionRefreshGrid();
				}
				if (showMessageAtFinish) {
					JOptionPane.showMessageDialog(getTablePanel(), res.getString("msgPurchaseOrdersSent"));
				}
			}
		});
	}
}
