/*
 * Combo box of the finishing methods that a customer's contracts give a product, read from the
 * product manager on the server. refresh asks for the methods of the contracts valid at the moment
 * of the call and can narrow them to those active for the product. refreshAndCheckFmIsValid asks
 * for one size, with the definition check made by the server call. Both end in fill, which
 * replaces the model's rows and turns a null result into an empty list.
 */
package obvatia.forms.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.IProductMgr;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The finishing methods of a product in a customer's contracts (code and description). */
public class FinishingMethodComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	/**
	 * The model the combo was built with is kept so that fill can set rows on it directly.
	 */
	private final POCodeMLDescriptionTableModel model;

	private FinishingMethodComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	/** With highlightInactive, a finishing method of a line that is no longer available is shown highlighted. */
	public static FinishingMethodComboBox createComboBox(boolean highlightInactive) {
		FinishingMethodComboBox cmb = new FinishingMethodComboBox(new POCodeMLDescriptionTableModel(true));
		cmb.setHighlightUnavailableObject(highlightInactive);
		return cmb;
	}

	/** The finishing methods of the product in the customer's contracts valid today; with onlyActive those active for the product. */
	public void refresh(long customerID, long productID, boolean onlyActive, boolean loadSpecialCharge, boolean excludeConvertedPlpc) {
		try {
			IProductMgr productMgr = ProxyAppServer.getInstance().getProductMgr();
			// System.currentTimeMillis() is the reference time, so which contracts count depends
			// on when refresh runs.
			ArrayList finishingMethods = productMgr.getAllProductContractFinishingMethods(customerID, productID,
					System.currentTimeMillis(), loadSpecialCharge, excludeConvertedPlpc);
			if (onlyActive && finishingMethods != null) {
				Set<Long> activeIDs = new HashSet<Long>();
				// The active IDs go into a set so the filter below does one hash lookup per method
				// instead of scanning the active list.
				for (FinishingMethod active : productMgr.getFinishingMethodsPerProduct(customerID, productID, -1L))
					activeIDs.add(Long.valueOf(active.getID()));
				// Methods are matched by ID, not by object, because the two lists come from
				// separate server calls; e.g. contract methods 3, 5 and 8 with active IDs 5 and 8
				// leave 5 and 8.
				finishingMethods.removeIf(fm -> !activeIDs.contains(Long.valueOf(((FinishingMethod) fm).getID())));
			}
			fill(finishingMethods);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** The finishing methods of the product and size in the customer's contracts, each checked as defined for the product. */
	public void refreshAndCheckFmIsValid(long customerID, long productID, long sizeDefinitionID) {
		try {
			fill(ProxyAppServer.getInstance().getProductMgr().getAllProductContractFinishingMethodsAndCheckDefined(customerID, productID, sizeDefinitionID));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	private void fill(ArrayList finishingMethods) {
		// A null list becomes an empty one, so the model never holds null and the combo just shows
		// no rows.
		model.setDataArray(finishingMethods != null ? finishingMethods : new ArrayList());
	}
}
