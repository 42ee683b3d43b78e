/*
 * Combo box of emblem fonts that fills itself when it is created, with the EmblemFont objects the
 * garment manager returns for ACTIVE equal to "Y".
 */
package obvatia.forms.product;

import obvatia.bl.product.EmblemFont;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the active fonts of emblem lettering (description).
 */
public class EmblemFontComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private EmblemFontComboBox() {
		super(new POCodeMLDescriptionTableModel(false));
	}

	/** A combo box filled with the active emblem fonts. */
	public static EmblemFontComboBox createComboBox() {
		EmblemFontComboBox cmb = new EmblemFontComboBox();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
			cmb.setDataArray(ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, EmblemFont.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// The combo is returned even after a failed server call, so callers always get a box,
		// though it may be empty.
		return cmb;
	}
}
