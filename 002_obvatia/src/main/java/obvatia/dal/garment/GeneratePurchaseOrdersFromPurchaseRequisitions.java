package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class GeneratePurchaseOrdersFromPurchaseRequisitions {

	public ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> listPReq, boolean combinePurchaseCategory) throws ServerArchipelException {
		throw new UnsupportedOperationException("GeneratePurchaseOrdersFromPurchaseRequisitions.generatePurchaseOrdersFromPRequisions");
	}
}
