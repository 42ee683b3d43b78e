/*
 * Fills a combo box with placements from the garment manager, leaving out those that other lines
 * of the same emblem template already use. createComboBox builds it with every placement by
 * calling refresh with zero IDs. refresh can be called again whenever the template or line being
 * edited changes. A load error goes to ExceptionHandler, and the list stays as it was because
 * setDataArray is never reached.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Placement;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of the placements of an emblem on a garment: code and description.
 */
public class PlacementComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private PlacementComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	/** A combo box filled with all placements. */
	public static PlacementComboBox createComboBox() {
		PlacementComboBox cmb = new PlacementComboBox();
		cmb.refresh(0, 0);
		return cmb;
	}

	/**
	 * Fills the list with the placements that no other line of the emblem template uses, so that each
	 * placement stands once in a template (all placements for no template).
	 */
	public void refresh(long emblemTemplateID, long emblemTemplateLineID) {
		try {
			ArrayList placements = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, Placement.class);
			// A zero or negative template ID skips the filter, so the 0, 0 passed by
			// createComboBox gives every placement.
			if (emblemTemplateID > 0) {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("EMBLEMTEMPLATE_ID", SelectionCriteria.EQUAL, Long.valueOf(emblemTemplateID), SelectionCriteria.AND);
				for (Object row : ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, EmblemTemplateLine.class)) {
					EmblemTemplateLine line = (EmblemTemplateLine) row;
					if (line.getID() != emblemTemplateLineID && line.getPlacement() != null) {
						placements.removeIf(placement -> ((Placement) placement).getID() == line.getPlacement().getID());
					}
				}
			}
			setDataArray(placements);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
