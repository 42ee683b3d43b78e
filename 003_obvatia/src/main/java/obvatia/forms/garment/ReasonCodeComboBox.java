/*
 * A combo box of the reason codes flagged as garment reasons, loaded once while it is created.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/** Reason codes (code and description): the garment reasons that a dialog offers. */
public class ReasonCodeComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private ReasonCodeComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
	}

	/** The garment reasons; the dialog code names the dialog that asks (as "Wearer"). */
	public static ReasonCodeComboBox createComboBoxGarmentReason(String dialogCode) {
		// The model is filled before the box exists, so the box starts with the list. After a load
		// error, ExceptionHandler reports it and the box starts empty.
		POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel(true);
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Keeps only rows whose ISGARMENTREASON column equals "Y".
			sc.addCondition("ISGARMENTREASON", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
			model.setDataArray(ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, ReasonCode.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return new ReasonCodeComboBox(model);
	}
}
