/*
 * A PlantRowTable over GlobalDeliveryNoteRemark rows, titled by the caller; reading, editing and
 * deleting all come from the base table.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.GlobalDeliveryNoteRemark;

/**
 * The remarks that the plant prints on every delivery note.
 */
public class GlobalDeliveryNoteRemarksTable extends PlantRowTable {

	private static final long serialVersionUID = 1L;

	public GlobalDeliveryNoteRemarksTable(JPlant plantForm, String title) {
		super(plantForm, title, GlobalDeliveryNoteRemark.class);
	}
}
