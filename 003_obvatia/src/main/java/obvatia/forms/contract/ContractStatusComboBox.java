/*
 * Combo box of contract statuses, shown by code and description. It starts empty and is filled by
 * refresh from the contract manager with a status-type filter; a failure goes to ExceptionHandler
 * and leaves the earlier rows.
 */
package obvatia.forms.contract;

import obvatia.bl.delivery.Status;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the statuses a contract can have; made empty, and filled by refresh.
 */
public class ContractStatusComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private ContractStatusComboBox() {
		// true is the showCode argument of the model.
		super(new POCodeMLDescriptionTableModel(true));
	}

	public static ContractStatusComboBox createEmptyComboBox() {
		return new ContractStatusComboBox();
	}

	/** Fills the combo box with the statuses of a contract (type CO), each shown by its code and description. */
	public void refresh() {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("statusType", SelectionCriteria.EQUAL, "CO", SelectionCriteria.AND);
			setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, Status.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
