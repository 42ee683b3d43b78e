/*
 * Stores search settings per web user, page and property in WEBUSERSEARCHSETTINGS, and finds the
 * single value for a given user, page and property. readColumns and bindColumns move the columns
 * after the id in the constructor's order, with the value in SETTINGVALUE.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDWebUserSearchSettings extends PDTable<WebUserSearchSettings> implements IPDWebUserSearchSettings {

	public PDWebUserSearchSettings() {
		super("WEBUSERSEARCHSETTINGS", "WEBUSERSEARCHSETTINGS_ID", "WEBUSER_ID", "PAGE", "PROPERTY", "SETTINGVALUE");
	}

	@Override
	protected WebUserSearchSettings newRow(long id) {
		return new WebUserSearchSettings(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WebUserSearchSettings po) throws SQLException {
		long webUserID = rs.getLong(index++);
		// WEBUSER_ID may be NULL, in which case wasNull keeps the user null.
		po.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		po.setPage(rs.getString(index++));
		po.setProperty(rs.getString(index++));
		po.setValue(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WebUserSearchSettings po) throws SQLException {
		setID(stmt, index++, po.getWebUser());
		stmt.setString(index++, po.getPage());
		stmt.setString(index++, po.getProperty());
		stmt.setString(index++, po.getValue());
		return index;
	}

	public WebUserSearchSettings getByWebUserIDPageAndProperty(long webUserID, String page, String property) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// All three conditions must hold; the first match is returned, or null when nothing
		// matches.
		sc.addCondition("WEBUSER_ID", SelectionCriteria.EQUAL, Long.valueOf(webUserID), SelectionCriteria.AND);
		sc.addCondition("PAGE", SelectionCriteria.EQUAL, page, SelectionCriteria.AND);
		sc.addCondition("PROPERTY", SelectionCriteria.EQUAL, property, SelectionCriteria.AND);
		ArrayList<WebUserSearchSettings> found = getCollection(sc);
		return found.isEmpty() ? null : found.get(0);
	}
}
