/*
 * A combo box of all plants from the server. It is made through createComboBox and refilled by
 * refresh, which can leave out one plant.
 */
package obvatia.forms.plant;

import java.util.ArrayList;

import obvatia.bl.plant.Plant;
import obvatia.models.plant.PlantTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the plants; as a plant's head office, the plant itself is left out of the list.
 */
public class PlantComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private PlantComboBox() {
		super(new PlantTableModel());
	}

	/** With refresh, the list is read at once (else at the first refresh). */
	public static PlantComboBox createComboBox(boolean refresh) {
		PlantComboBox cmb = new PlantComboBox();
		if (refresh) {
			// Passing null excludes no plant, so the first fill lists every one.
			cmb.refresh(null);
		}
		return cmb;
	}

	/** Reads the plants from the server, all but the one given (none: all). */
	public void refresh(Plant except) {
		try {
			ArrayList plants = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(new SelectionCriteria(), Plant.class);
			// Null or an unsaved plant (id 0) excludes nothing. For example, with except id 5 the
			// plant with id 5 is removed and the rest are shown.
			if (except != null && except.getID() != 0) {
				plants.removeIf(p -> ((Plant) p).getID() == except.getID());
			}
			setDataArray(plants);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
