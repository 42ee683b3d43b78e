/*
 * Stores one grid setting value per web user and page in WEBUSERGRIDSETTINGS, and finds the
 * setting for a given user and page. readColumns and bindColumns follow the constructor's order
 * after the id, and the object's value is kept in SETTINGVALUE.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserGridSettings;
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
public class PDWebUserGridSettings extends PDTable<WebUserGridSettings> implements IPDWebUserGridSettings {

	public PDWebUserGridSettings() {
		super("WEBUSERGRIDSETTINGS", "WEBUSERGRIDSETTINGS_ID", "WEBUSER_ID", "PAGE", "SETTINGVALUE");
	}

	@Override
	protected WebUserGridSettings newRow(long id) {
		return new WebUserGridSettings(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WebUserGridSettings po) throws SQLException {
		long webUserID = rs.getLong(index++);
		// A NULL WEBUSER_ID gives no user object rather than one with id 0.
		po.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		po.setPage(rs.getString(index++));
		po.setValue(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WebUserGridSettings po) throws SQLException {
		setID(stmt, index++, po.getWebUser());
		stmt.setString(index++, po.getPage());
		stmt.setString(index++, po.getValue());
		return index;
	}

	public WebUserGridSettings getByWebUserIDAndPage(long webUserID, String page) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Both conditions must hold. If several rows match, only the first is returned, and none
		// gives null.
		sc.addCondition("WEBUSER_ID", SelectionCriteria.EQUAL, Long.valueOf(webUserID), SelectionCriteria.AND);
		sc.addCondition("PAGE", SelectionCriteria.EQUAL, page, SelectionCriteria.AND);
		ArrayList<WebUserGridSettings> found = getCollection(sc);
		return found.isEmpty() ? null : found.get(0);
	}
}
