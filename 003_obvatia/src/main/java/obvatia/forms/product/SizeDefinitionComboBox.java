/*
 * A combo box over a code and description table model, whose list is swapped by the refresh
 * methods. Each refresh asks the product manager on the app server for a list and puts it in the
 * model with setDataArray. A failed call goes to ExceptionHandler before setDataArray is reached,
 * so the model keeps its previous list. Instances come only from the createComboBox factories,
 * which set the highlighting of unavailable sizes.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductSize;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * The sizes of a product (code and description): those in a customer's price list, or all sizes
 * of the product.
 */
public class SizeDefinitionComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept beside the super's model so the refresh methods can replace the list through
	 * setDataArray.
	 */
	private final POCodeMLDescriptionTableModel model;

	/**
	 * Private, so every instance passes through createComboBox and gets its highlighting set.
	 */
	private SizeDefinitionComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	public static SizeDefinitionComboBox createComboBox() {
		// Unavailable sizes are not highlighted by default.
		return createComboBox(false);
	}

	/** With highlightInactive, a size of a line that is no longer available is shown highlighted. */
	public static SizeDefinitionComboBox createComboBox(boolean highlightInactive) {
		SizeDefinitionComboBox cmb = new SizeDefinitionComboBox(new POCodeMLDescriptionTableModel(true));
		cmb.setHighlightUnavailableObject(highlightInactive);
		return cmb;
	}

	/** The list is as wide as a size code with its description. */
	public void setColoredStandardLength() {
		setPrototypeDisplayValue("XXXXXXXX - XXXXXXXXXXXXXXXX");
	}

	/** The sizes of the product in the customer's price list (any finishing method). */
	public void refreshFinishedSizes(long customerID, long productID, boolean onlyActive) {
		// Passes 0 for the size definition and -1 for the finishing method, so every finishing
		// method is included.
		refreshFinishedSizes(customerID, productID, 0L, onlyActive, -1);
	}

	/**
	 * The sizes of the product in the customer's price list for this finishing method (-1: any); with onlyActive
	 * only the sizes active for the product (PRODUCTSIZE.ACTIVE). Every caller passes sizeDefinitionID 0: no size
	 * is chosen yet, so it selects nothing.
	 */
	public void refreshFinishedSizes(long customerID, long productID, long sizeDefinitionID, boolean onlyActive, long finishingMethodID) {
		try {
			ArrayList sizes = ProxyAppServer.getInstance().getProductMgr().getAllProductSizesInPriceListPerCustomer(productID, customerID, finishingMethodID);
			// A null answer becomes an empty list, so the model is cleared rather than left
			// holding the previous product's sizes.
			if (sizes == null)
				sizes = new ArrayList();
			if (onlyActive)
				sizes.removeIf(size -> !((ProductSize) size).isActive());
			model.setDataArray(sizes);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** The sizes of the product that an emblem can be made for. */
	public void refreshForEmblems(long productID) {
		try {
			// A productID of 0 or less clears the list without asking the server.
			model.setDataArray(productID > 0 ? ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForProduct(productID) : new ArrayList());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** No product chosen (a user-defined emblem): the sizes used for emblems, of every size type. */
	public void refreshForEmblems() {
		try {
			model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForSizeType(0, true, -1L));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
