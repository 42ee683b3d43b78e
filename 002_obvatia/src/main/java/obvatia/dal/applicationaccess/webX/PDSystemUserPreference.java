/*
 * Stores system user preferences in SYSTEMUSERPREFERENCE through PDTable, which relies on newRow,
 * readColumns and bindColumns to turn rows into SystemUserPreference objects and back. It also
 * gathers one user's preferences into a map keyed by preference key.
 */
package obvatia.dal.applicationaccess.webX;

import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

@Repository
public class PDSystemUserPreference extends PDTable<SystemUserPreference> implements IPDSystemUserPreference {

	public PDSystemUserPreference() {
		// The data columns PREFERENCEKEY and SETTINGVALUE follow the key-then-value order that
		// readColumns and bindColumns use.
		super("SYSTEMUSERPREFERENCE", "PREFERENCEKEY", "PREFERENCEKEY", "SETTINGVALUE");
	}

	@Override
	protected SystemUserPreference newRow(long id) {
		return new SystemUserPreference(id);
	}

	/**
	 * Reads from the given index and returns the next free one, so the column order here must stay
	 * in step with bindColumns.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, SystemUserPreference po) throws SQLException {
		po.setPreferenceKey(rs.getString(index++));
		po.setValue(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SystemUserPreference po) throws SQLException {
		stmt.setString(index++, po.getPreferenceKey());
		stmt.setString(index++, po.getValue());
		return index;
	}

	/**
	 * The preferences of the system user, by key.
	 */
	public HashMap<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("SYSTEMUSER_ID", SelectionCriteria.EQUAL, Long.valueOf(sysUserID), SelectionCriteria.AND);
		HashMap<String, SystemUserPreference> preferences = new HashMap<String, SystemUserPreference>();
		// If two rows share a preference key, the later row in iteration order replaces the
		// earlier. The map exists before the loop, so a user with no rows gets an empty map.
		for (SystemUserPreference preference : getCollection(sc)) {
			preferences.put(preference.getPreferenceKey(), preference);
		}
		return preferences;
	}
}
