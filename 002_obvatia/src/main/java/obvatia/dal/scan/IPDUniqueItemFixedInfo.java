/*
 * Adds field updates for UniqueItemFixedInfo to the generic persistence delegate, each keyed by a
 * fixed-info ID: last issue date, loss charge date, stock room location and rewash employee. It
 * also declares a loss-charge lookup by wearer inventory, batch loss invoice updates and an
 * out-of-service check.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDUniqueItemFixedInfo extends IPersistenceDelegate<UniqueItemFixedInfo>{
	void updateLastIssueDate(long uniqueItemFixedInfoID,Date lastIssueDate) throws ServerArchipelException;

	void updateLossChargeDate(long uniqueItemFixedInfoID,Date lossChargeDate) throws ServerArchipelException;

	void updateStockRoomLocation(long uniqueItemFixedInfoID, long stockRoomLocationID) throws ServerArchipelException;

	/**
	 * The declared return type is the generic PersistentObject, so a caller needs a cast to reach
	 * item-specific members.
	 */
	PersistentObject getUniqueItemForLossCharge(long wearerInventoryID) throws ServerArchipelException;

	void updateRewashEmployeeID(long uniqueItemFixedInfoID, long rewashEmployeeID) throws ServerArchipelException;

	/**
	 * Two overloads: one also takes a loss charge date; the flag moves the charge date to the last
	 * day of its month.
	 */
	void updateLossInvoiceLine(ArrayList wearerInventories, boolean lossDateIsLastDayOfMonth)throws ServerArchipelException;

	/**
	 * The list is a raw ArrayList, so the compiler does not check what kind of elements it holds.
	 */
	void updateLossInvoiceLine(ArrayList wearerInventories, Date lossChargeDate, boolean lossDateIsLastDayOfMonth)throws ServerArchipelException;

	boolean checkOutOfService(long uniqueItemFixedInfoID) throws ServerArchipelException;
}
