/*
 * A remark row whose data comes from PlantRow.
 */
package obvatia.bl.plant;

/**
 * A remark that a plant prints on every delivery note.
 */
public class GlobalDeliveryNoteRemark extends PlantRow {

	private static final long serialVersionUID = 1L;
}
