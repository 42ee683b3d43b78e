/*
 * Lists the languages read from the server, with code and multilingual description; the private
 * constructor leaves createComboBox as the only way in.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Language;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the languages.
 */
public class LanguageComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private LanguageComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	public static LanguageComboBox createComboBox() {
		LanguageComboBox cmb = new LanguageComboBox();
		// Empty criteria read every language.
		cmb.refresh(new SelectionCriteria());
		return cmb;
	}

	/** Reads the languages that match the criteria from the server. */
	public void refresh(SelectionCriteria sc) {
		try {
			setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, Language.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
