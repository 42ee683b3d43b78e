/*
 * Declares unique item flag persistence: creating or updating a customer's flags on a date, an
 * item's free text repair flag, its flags for the web in a language, and removing one flag.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

public interface IPDUniqueItemFlag extends IPersistenceDelegate<UniqueItemFlag> {

	void createOrUpdateUniqueItemFlag(long customerID, Date date) throws ServerArchipelException;

	Object getFreeTextRepairFlag(long uniqueItemID) throws ServerArchipelException;

	List<UniqueItemFlag> loadAllForWEB(long uniqueItemId, long languageId) throws ServerArchipelException;

	Object removeUniqueItemFlagForFlag(long uniqueItemID, long flagID) throws ServerArchipelException;
}
