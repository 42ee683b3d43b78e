/*
 * Lists the seasons the server returns for one customer, product, size and finishing method, shown
 * with code and description. It starts empty and is filled only through refresh.
 */
package obvatia.forms.customer;

import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

/** The seasons of a customer for a product, size and finishing method of its product list. */
public class SeasonComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final POCodeMLDescriptionTableModel model;

	private SeasonComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	public static SeasonComboBox createComboBox() {
		// Starts empty; refresh must be called with the IDs before any season shows.
		return new SeasonComboBox(new POCodeMLDescriptionTableModel(true));
	}

	/** The seasons of the season type of the customer's product list line for the product, size and finishing method. */
	public void refresh(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) {
		try {
			// Each call replaces the whole list; on failure the error is reported and the previous
			// seasons remain.
			model.setDataArray(ProxyAppServer.getInstance().getContractMgr().getSeasonsForProductSizeFM(customerID, productID, sizeDefinitionID, finishingMethodID));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
