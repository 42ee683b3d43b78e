package obvatia.dal.garment;

import obvatia.bl.garment.StatusQuoHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDStatusQuoHeader extends IPersistenceDelegate<StatusQuoHeader> {

	StatusQuoHeader getLastSQForSQType(int value, long id, Date date, Date endDate, Object value4) throws ServerArchipelException;
}
