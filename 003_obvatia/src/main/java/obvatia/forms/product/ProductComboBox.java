/*
 * Combo box of the merchandise garments in a customer's product list, read from the product
 * manager. refreshedCustomerID remembers the customer last loaded, so repeated refreshes for that
 * customer skip the server until resetCustomerForRefresh sets it back to -1.
 */
package obvatia.forms.product;

import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

/**
 * The products of a customer (code and description). The list of a customer is read once: a
 * refresh for the same customer keeps it until resetCustomerForRefresh.
 */
public class ProductComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final POCodeMLDescriptionTableModel model;
	/**
	 * -1 means nothing has been loaded; the field is set only after a successful load, so a failed
	 * call is tried again on the next refresh.
	 */
	private long refreshedCustomerID = -1;

	private ProductComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	/** An inactive product of a line is shown highlighted. */
	public static ProductComboBox createComboBoxWithHightlightInactive() {
		ProductComboBox cmb = new ProductComboBox(new POCodeMLDescriptionTableModel(true));
		cmb.setHighlightUnavailableObject(true);
		return cmb;
	}

	/** The next refresh reads the list again, whatever customer it is for. */
	public void resetCustomerForRefresh() {
		refreshedCustomerID = -1;
	}

	/** The garments (merchandise) in the customer's product list. */
	public void refreshMerchandiseGarmentsPerCustomerMinimalInfo(long customerID, boolean excludeConvertedPlpc) {
		// excludeConvertedPlpc is not part of this check: a second call for the same customer with
		// the other flag value keeps the list already loaded.
		if (customerID == refreshedCustomerID)
			return;
		try {
			model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getMerchandiseGarmentsPerCustomerMinimalInfo(customerID, excludeConvertedPlpc));
			// Set after setDataArray, so an exception leaves the old ID in place.
			refreshedCustomerID = customerID;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
