/*
 * Builds a combo box of every compliancy template the contract manager returns, shown through a
 * code and multilingual description model. A failed read is only logged, and the box stays empty
 * instead of stopping the screen.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

/**
 * Combo box of the compliancy templates that can be applied to a contract.
 */
public class CompliancyTemplateComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private CompliancyTemplateComboBox(boolean showCode) {
		super(new POCodeMLDescriptionTableModel(showCode));
	}

	/** A combo box filled with all compliancy templates. */
	public static CompliancyTemplateComboBox createComboBox(boolean showCode) {
		CompliancyTemplateComboBox cmb = new CompliancyTemplateComboBox(showCode);
		try {
			cmb.setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, CompliancyTemplate.class));
		} catch (Exception ex) {
			// the templates belong to contract management; without it the list stays empty
			ExceptionHandler.handleWithLogOnly(ex, "Cannot read the compliancy templates");
		}
		// Returned even after a failed read, so callers always get a box, possibly empty.
		return cmb;
	}
}
