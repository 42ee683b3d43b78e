/*
 * Combo box whose rows are one customer's cost centres, set through the model it keeps.
 */
package obvatia.forms.customer;

import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo box of the cost centres of a customer: code and description. Empty until refresh is given a customer.
 */
public class CostCenterComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept so that refresh can set data on the model directly.
	 */
	private final POCodeMLDescriptionTableModel model;

	private CostCenterComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	public static CostCenterComboBox createComboBox() {
		return new CostCenterComboBox(new POCodeMLDescriptionTableModel(true));
	}

	/** Fills the list for this customer; a customer id of 0 or less empties it. */
	public void refresh(long customerID) {
		// For example, an id of 0 or -1 shows an empty list without calling the server.
		if (customerID <= 0) {
			model.setDataArray(new ArrayList());
			return;
		}
		try {
			model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().getAllCostCentersPerCustomer(customerID));
		} catch (Exception ex) {
			// On failure the handler reports it, and the rows of the previous customer stay shown.
			ExceptionHandler.handle(ex);
		}
	}
}
