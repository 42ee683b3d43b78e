/*
 * Maps the GLOBALDELIVERYNOTEREMARK table onto GlobalDeliveryNoteRemark rows; PDPlantRow supplies
 * the code, description and plant columns.
 */
package obvatia.dal.plant;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.GlobalDeliveryNoteRemark;

@Repository
public class PDGlobalDeliveryNoteRemark extends PDPlantRow<GlobalDeliveryNoteRemark> {

	public PDGlobalDeliveryNoteRemark() {
		super("GLOBALDELIVERYNOTEREMARK");
	}

	protected GlobalDeliveryNoteRemark newRow() {
		return new GlobalDeliveryNoteRemark();
	}
}
