/*
 * Combo box of all countries, read through the application access manager.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Country;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the countries.
 */
public class CountryComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private CountryComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	public static CountryComboBox createComboBox() {
		CountryComboBox cmb = new CountryComboBox();
		// Filled at once, so a new box already holds the countries.
		cmb.refresh();
		return cmb;
	}

	/** Reads the countries from the server. */
	public void refresh() {
		try {
			// No conditions are added to the criteria. On failure the handler reports it and the
			// rows already shown stay.
			setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(new SelectionCriteria(), Country.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
