package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;

import obvatia.swing.JABSPresentationObject;

/** The purchase order that is received, with its lines. */
public class JReceiveItemsPO extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	PurchaseOrderField srfPurchaseOrder;
	PurchaseOrderLinesForIssueTable linesTable;

	protected void jbInit() {
		setLayout(new BorderLayout());
		srfPurchaseOrder = new PurchaseOrderField();
		linesTable = new PurchaseOrderLinesForIssueTable(this);
		add(srfPurchaseOrder, BorderLayout.NORTH);
		add(linesTable, BorderLayout.CENTER);
	}

	/** Shows the order and its lines; the order is kept only when its lines could be read. */
	protected void mapObjectToScreen(PersistentObject po) {
		srfPurchaseOrder.setPersistentObject(null);
		if (po == null) {
			return;
		}
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("purchaseOrderHeader_ID", SelectionCriteria.EQUAL, Long.valueOf(po.getID()), SelectionCriteria.AND);
			ArrayList lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PurchaseOrderLine.class);
			linesTable.populate(lines);
			srfPurchaseOrder.setPersistentObject((PurchaseOrderHeader) po);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		throw new UnsupportedOperationException("JReceiveItemsPO.mapScreenToObject: the order itself is not edited here");
	}
}
