/*
 * Combo box over a code-and-description table model, built only through createComboBox. refresh
 * replaces the model's data with the wearer invoice categories that the garment manager returns
 * for the given customer and, optionally, product.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/** The invoice categories of a customer's wearers (code and description), for one product or all (-1). */
public class WearerInvoiceCategoryComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final POCodeMLDescriptionTableModel model;

	private WearerInvoiceCategoryComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	public static WearerInvoiceCategoryComboBox createComboBox() {
		return new WearerInvoiceCategoryComboBox(new POCodeMLDescriptionTableModel(true));
	}

	public void refresh(long customerID, long productID) {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
			// A product id of 0 or below adds no product condition, so every category of the
			// customer is listed.
			if (productID > 0)
				sc.addCondition("PRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
			model.setDataArray(ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, WearerInvoiceCategory.class));
		} catch (Exception ex) {
			// On failure the error is reported and the model keeps its previous entries.
			ExceptionHandler.handle(ex);
		}
	}
}
