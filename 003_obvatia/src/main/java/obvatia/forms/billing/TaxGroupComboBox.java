/*
 * Builds a combo box over a POCodeMLDescriptionTableModel and fills it with every tax group read
 * from the billing manager. The constructor is private, so createComboBox is the way to get one,
 * and it loads the data before returning the box.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.TaxGroup;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the tax groups: code and description.
 */
public class TaxGroupComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final POCodeMLDescriptionTableModel model;

	private TaxGroupComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	/** A combo box filled with all tax groups. */
	public static TaxGroupComboBox createComboBox() {
		TaxGroupComboBox cmb = new TaxGroupComboBox(new POCodeMLDescriptionTableModel(true));
		cmb.refresh();
		return cmb;
	}

	public void refresh() {
		try {
			// An empty SelectionCriteria asks for all tax groups; a failed read is handled and the
			// model keeps its previous rows.
			model.setDataArray(ProxyAppServer.getInstance().getBillingMgr().genericGetAll(new SelectionCriteria(), TaxGroup.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
