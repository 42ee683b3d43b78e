package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;

/**
 * The helper manager as the client calls it.
 */
public interface IHelperMgr {

	long getIDByCode(String table, String codeColumn, String idColumn, Object code) throws ServerArchipelException;

	PersistentObject genericLoad(long id, Class c) throws ServerArchipelException;
}
