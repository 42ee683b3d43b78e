/*
 * Turns a list of purchase requisitions into purchase order headers by handing the whole list to
 * the requisition persistence delegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * New purchase orders from purchase requisitions: one for each stock room and supplier, a line for each requisition
 * (PDPurchaseRequisition).
 */
@Service
public class GeneratePurchaseOrdersFromPurchaseRequisitions {

	private PDPurchaseRequisition pdPurchaseRequisition;

	public ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> listPReq, boolean combinePurchaseCategory) throws ServerArchipelException {
		// The result is the delegate's list as returned, with no filtering or ordering added, and
		// any delegate exception propagates unchanged.
		return pdPurchaseRequisition.generatePurchaseOrders(listPReq);
	}
}
