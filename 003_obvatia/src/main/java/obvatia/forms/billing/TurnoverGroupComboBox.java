/*
 * Builds a combo box over a POCodeMLDescriptionTableModel and fills it with turnover groups from
 * the billing manager. createComboBox is the only way to get one, and with loadAll false the box
 * stays empty until refresh names a tax group. Both paths go through load, which replaces the
 * model's rows.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the turnover groups: code and description; all of them, or those of one tax group.
 */
public class TurnoverGroupComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final POCodeMLDescriptionTableModel model;

	private TurnoverGroupComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	/**
	 * A combo box of turnover groups; filled with all of them when loadAll, else left empty until
	 * {@link #refresh(long)} names the tax group.
	 */
	public static TurnoverGroupComboBox createComboBox(boolean loadAll) {
		TurnoverGroupComboBox cmb = new TurnoverGroupComboBox(new POCodeMLDescriptionTableModel(true));
		if (loadAll)
			cmb.load(new SelectionCriteria());
		return cmb;
	}

	/** Shows the turnover groups of the tax group. */
	public void refresh(long taxGroupID) {
		SelectionCriteria sc = new SelectionCriteria();
		// Only groups whose TAXGROUP_ID equals the given id are read.
		sc.addCondition("TAXGROUP_ID", SelectionCriteria.EQUAL, Long.valueOf(taxGroupID), SelectionCriteria.AND);
		load(sc);
	}

	private void load(SelectionCriteria sc) {
		try {
			// A failed read is handled, and the model keeps its previous rows.
			model.setDataArray(ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, TurnoverGroup.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
