/*
 * Binds IPersistenceDelegate to StatusQuoHeader and adds one lookup that returns a single header
 * for a type, a business unit and a date range.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StatusQuoHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDStatusQuoHeader extends IPersistenceDelegate<StatusQuoHeader> {

	/**
	 * sqSubTypes is typed Object, so the compiler checks nothing about what is passed there.
	 */
	StatusQuoHeader getLastSQForSQType(int sqType, long businessUnitID, Date startDate, Date endDate, Object sqSubTypes) throws ServerArchipelException;
}
