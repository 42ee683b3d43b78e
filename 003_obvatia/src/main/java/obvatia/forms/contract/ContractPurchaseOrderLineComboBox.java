package obvatia.forms.contract;

import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/** The lines of a contract purchase order for a product, size and finishing method. Empty until refreshed. */
public class ContractPurchaseOrderLineComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final POCodeMLDescriptionTableModel model;

	private ContractPurchaseOrderLineComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	public static ContractPurchaseOrderLineComboBox createEmptyComboBox() {
		return new ContractPurchaseOrderLineComboBox(new POCodeMLDescriptionTableModel(true));
	}

	public void refresh(long contractPurchaseOrderID, long productID, long sizeDefinitionID, long finishingMethodID) {
		try {
			if (contractPurchaseOrderID <= 0) {
				model.setDataArray(new ArrayList());
				return;
			}
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CONTRACTPURCHASEORDER_ID", SelectionCriteria.EQUAL, Long.valueOf(contractPurchaseOrderID), SelectionCriteria.AND);
			sc.addCondition("PRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
			sc.addCondition("SIZEDEFINITION_ID", SelectionCriteria.EQUAL, Long.valueOf(sizeDefinitionID), SelectionCriteria.AND);
			sc.addCondition("FINISHINGMETHOD_ID", SelectionCriteria.EQUAL, Long.valueOf(finishingMethodID), SelectionCriteria.AND);
			model.setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ContractPurchaseOrderLine.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
