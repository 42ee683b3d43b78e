/*
 * Combo box filled once at creation with the currencies from the contract manager. It has no
 * refresh afterwards.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

/**
 * Combo box of the currencies: code and description.
 */
public class CurrencyComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private CurrencyComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	/** A combo box filled with all currencies. */
	public static CurrencyComboBox createComboBox() {
		CurrencyComboBox cmb = new CurrencyComboBox();
		try {
			// The criteria are passed as null here. A failed read is reported and leaves the box
			// empty.
			cmb.setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, Currency.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return cmb;
	}
}
