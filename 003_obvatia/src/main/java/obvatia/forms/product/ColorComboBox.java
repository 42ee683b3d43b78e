/*
 * Combo box of colours that starts empty and is filled from the product manager on the server.
 * Each refresh method replaces the whole data array: one with the colours flagged for emblem use,
 * the other with the colours of one colour kind for one customer. When the server call fails, the
 * error goes to the exception handler and the list is not replaced.
 */
package obvatia.forms.product;

import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the colours: code and description.
 */
public class ColorComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private ColorComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	/** An empty combo box; a refresh method fills it. */
	public static ColorComboBox createComboBox() {
		return new ColorComboBox();
	}

	/** Fills the list with the colours that emblems are made in. */
	public void refreshForEmblem() {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// The condition is joined with AND, so further conditions added to the same criteria
			// would narrow the result.
			sc.addCondition("USEDFOREMBLEM", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
			setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllColorsForCombo(sc));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/**
	 * Fills the list with the colours of this kind (0 background, 1 text, 2 border) that the customer's
	 * emblems are made in.
	 */
	public void refreshForEmblemTypeAndCustomer(int colorKind, long customerID) {
		try {
			// colorKind and customerID are passed through unchanged; no filtering happens on this
			// side.
			setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllColorsForEmblemTypeAndCustomer(colorKind, customerID));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
