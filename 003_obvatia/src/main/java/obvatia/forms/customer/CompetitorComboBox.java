/*
 * Offers competitors in a combo box on a POCodeMLDescriptionTableModel. The rows come from a list
 * the caller already holds, from the contract manager, or from nowhere when the screen sets them
 * later.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Competitor;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of the competitors.
 */
public class CompetitorComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private CompetitorComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
	}

	/** A combo box with these competitors (read before by the screen). */
	public static CompetitorComboBox createComboBox(ArrayList data) {
		// No server call is made; the given list becomes the data as it is.
		CompetitorComboBox cmb = new CompetitorComboBox(new POCodeMLDescriptionTableModel(true));
		cmb.setDataArray(data);
		return cmb;
	}

	/** A combo box with all competitors from the server. */
	public static CompetitorComboBox createComboBox() {
		// The no-argument form is the same as passing true.
		return createComboBox(true);
	}

	/** With fill false the combo box stays empty (the screen sets its rows). */
	public static CompetitorComboBox createComboBox(boolean fill) {
		CompetitorComboBox cmb = new CompetitorComboBox(new POCodeMLDescriptionTableModel(true));
		if (fill) {
			try {
				cmb.setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(new SelectionCriteria(), Competitor.class));
			} catch (Exception ex) {
				// A failed read goes to ExceptionHandler, and the combo box is still returned,
				// only empty.
				ExceptionHandler.handle(ex);
			}
		}
		return cmb;
	}
}
