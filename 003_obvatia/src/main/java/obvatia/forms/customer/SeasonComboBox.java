package obvatia.forms.customer;

import obvatia.bl.customer.Season;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/** The seasons of a customer (code and description), for a product, size and finishing method of its product list. */
public class SeasonComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final POCodeMLDescriptionTableModel model;

	private SeasonComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	public static SeasonComboBox createComboBox() {
		return new SeasonComboBox(new POCodeMLDescriptionTableModel(true));
	}

	/** The seasons of the customer (a season is the same for each product, size and finishing method of the customer). */
	public void refresh(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
			model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Season.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
