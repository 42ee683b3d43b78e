/*
 * Persists a user's grid settings as rows of SYSTEMUSERWEBGRIDSETTINGS, with the parent PDTable
 * handling the ID column and the statements around the two value columns. readColumns and
 * bindColumns walk COMPONENT then SETTINGVALUE, in the order the constructor lists them, and the
 * finder selects one row by user and component.
 */
package obvatia.dal.x;

import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDSystemUserWebGridSettings extends PDTable<SystemUserWebGridSettings> implements IPDSystemUserWebGridSettings {

	public PDSystemUserWebGridSettings() {
		super("SYSTEMUSERWEBGRIDSETTINGS", "SYSTEMUSERWEBGRIDSETTINGS_ID", "COMPONENT", "SETTINGVALUE");
	}

	@Override
	protected SystemUserWebGridSettings newRow(long id) {
		return new SystemUserWebGridSettings(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SystemUserWebGridSettings po) throws SQLException {
		// Must keep the constructor's column order; the returned index is the next column for the
		// parent to use.
		po.setComponent(rs.getString(index++));
		po.setValue(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SystemUserWebGridSettings po) throws SQLException {
		stmt.setString(index++, po.getComponent());
		stmt.setString(index++, po.getValue());
		return index;
	}

	public SystemUserWebGridSettings findGridSettingsBySystemUserAndPage(long sysUserID, String component) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("SYSTEMUSER_ID", SelectionCriteria.EQUAL, Long.valueOf(sysUserID), SelectionCriteria.AND);
		sc.addCondition("COMPONENT", SelectionCriteria.EQUAL, component, SelectionCriteria.AND);
		ArrayList<SystemUserWebGridSettings> found = getCollection(sc);
		// Several matching rows give the first one that getCollection returns; no match gives
		// null.
		return found.isEmpty() ? null : found.get(0);
	}
}
