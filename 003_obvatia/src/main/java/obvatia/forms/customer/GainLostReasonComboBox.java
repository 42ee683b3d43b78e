/*
 * Builds combo boxes of GainLostReason records over a POCodeMLDescriptionTableModel. The rows come
 * either from a list the caller already holds or from the customer manager, filtered on one flag
 * column. A box can only be built through the two createComboBox factories.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GainLostReason;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of the reasons why business was gained, or lost.
 */
public class GainLostReasonComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private GainLostReasonComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
	}

	/** A combo box with these reasons (read before by the screen). */
	public static GainLostReasonComboBox createComboBox(ArrayList data) {
		GainLostReasonComboBox cmb = new GainLostReasonComboBox(new POCodeMLDescriptionTableModel(true));
		// The list is used as given; no server call is made.
		cmb.setDataArray(data);
		return cmb;
	}

	/** A combo box with the gain reasons (gain true) or the lost reasons (gain false) from the server. */
	public static GainLostReasonComboBox createComboBox(boolean gain) {
		GainLostReasonComboBox cmb = new GainLostReasonComboBox(new POCodeMLDescriptionTableModel(true));
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// The column depends on gain, GAINREASON for true and LOSTREASON for false, and is
			// compared with "Y"; a reason flagged in both columns appears in both kinds of box.
			sc.addCondition(gain ? "GAINREASON" : "LOSTREASON", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
			cmb.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, GainLostReason.class));
		} catch (Exception ex) {
			// On failure the error is handled and the box is still returned, without rows, so
			// callers always get a box.
			ExceptionHandler.handle(ex);
		}
		return cmb;
	}
}
