package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

public interface IPDUniqueItemFlag extends IPersistenceDelegate<UniqueItemFlag> {

	void createOrUpdateUniqueItemFlag(long id, Date date) throws ServerArchipelException;

	Object getFreeTextRepairFlag(long id) throws ServerArchipelException;

	List<UniqueItemFlag> loadAllForWEB(long id, long id1) throws ServerArchipelException;

	Object removeUniqueItemFlagForFlag(long id, long id1) throws ServerArchipelException;
}
