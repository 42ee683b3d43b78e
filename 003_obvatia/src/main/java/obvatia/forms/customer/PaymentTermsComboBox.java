/*
 * Lists every payment term read from the server, showing code and description; createComboBox
 * fills it once and refresh reloads it.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the payment terms: code and description.
 */
public class PaymentTermsComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept so refresh can load the data straight into the model.
	 */
	private final POCodeMLDescriptionTableModel model;

	private PaymentTermsComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	/** A combo box filled with all payment terms. */
	public static PaymentTermsComboBox createComboBox() {
		PaymentTermsComboBox cmb = new PaymentTermsComboBox(new POCodeMLDescriptionTableModel(true));
		cmb.refresh();
		return cmb;
	}

	public void refresh() {
		try {
			// Always reads all terms; a failure is reported and leaves the list as it was.
			model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(new SelectionCriteria(), PaymentTerms.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
