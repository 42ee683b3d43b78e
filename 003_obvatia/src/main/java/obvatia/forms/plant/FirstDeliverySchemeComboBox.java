/*
 * A combo box over a code-and-description model. It is built only through the static factory and
 * is filled only when refresh is called.
 */
package obvatia.forms.plant;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the first delivery schemes (a plant's default one).
 */
public class FirstDeliverySchemeComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private FirstDeliverySchemeComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	public static FirstDeliverySchemeComboBox createComboBox() {
		// The box starts empty, and nothing is loaded until refresh runs.
		return new FirstDeliverySchemeComboBox();
	}

	/** Reads the first delivery schemes from the server. */
	public void refresh() {
		try {
			// Empty criteria load every scheme. On failure the exception is handled and
			// setDataArray is skipped, so the previous list stays.
			setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(new SelectionCriteria(), FirstDeliveryScheme.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
