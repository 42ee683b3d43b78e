/*
 * A combo box of flags of one type that offers only the active ones when asked. Each call to
 * refresh queries the garment manager and replaces the list.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Flag;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/** The flags that can be put on garments (code and description). */
public class FlagComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final POCodeMLDescriptionTableModel model;

	private FlagComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	public static FlagComboBox createComboBox() {
		return new FlagComboBox(new POCodeMLDescriptionTableModel(true));
	}

	/** The flags of this type for the dialog that asks (as "Wearer"); onlyActive leaves the inactive ones out. */
	public void refresh(int flagType, String dialogCode, boolean onlyActive) {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Only flags whose FLAGTYPE equals flagType are read.
			sc.addCondition("FLAGTYPE", SelectionCriteria.EQUAL, Integer.valueOf(flagType), SelectionCriteria.AND);
			// Without onlyActive there is no ACTIVE condition, so active and inactive flags both
			// appear.
			if (onlyActive)
				sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
			// On an exception the list is not replaced and keeps its previous flags.
			model.setDataArray(ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Flag.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
