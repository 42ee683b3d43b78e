/*
 * Data access for pick list line origins, each tying a pick list line to a record in an origin
 * table with a quantity to issue. It adds creation, a per-list read, a default issue quantity
 * lookup and a check for whether a table record is linked.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineOrigin;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDPickListLineOrigin extends IPersistenceDelegate<PickListLineOrigin> {

	ArrayList getAllPLLOriginForPickList(long pickListID) throws ServerArchipelException;

	PickListLineOrigin getDefaultIssueQty(long pickListLineOriginID) throws ServerArchipelException;

	boolean isPickListLineRelated(String tableName, long recordID) throws ServerArchipelException;

	long createPickListLineOrigin(long pickListID, long pickListLineID, String originTable, long originRecordID, int qtyToIssue) throws ServerArchipelException;
}
