/*
 * Reads and writes system users, finds them by name or by employee, checks a password against the
 * stored column, and reads or changes a user's language. Lookups go through queryOne, which takes
 * the first matching row. findSysUser builds on it and turns no match into an exception, which
 * getLanguageFromSystemUser relies on. updateLanguageFromSystemUser acts on the user of the
 * current session.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PDTable;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The system users (table SYSUSERPROFILE). The password is written by SQL only and never read into the object.
 */
@Repository
public class PDSysUserProfile extends PDTable<SysUserProfile> implements IPDSysUserProfile {

	public PDSysUserProfile() {
		super("SYSUSERPROFILE", "NAME", "NAME", "FULLNAME", "USERGROUP_ID", "BUSINESSUNIT_ID", "LANGUAGE_ID", "RATIFICATIONAUTHORIZATION",
				"MAYRUNDBSCRIPTS");
	}

	@Override
	protected SysUserProfile newRow(long id) {
		return new SysUserProfile(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SysUserProfile po) throws SQLException {
		po.setName(rs.getString(index++));
		po.setFullName(rs.getString(index++));
		// USERGROUP_ID and BUSINESSUNIT_ID may be NULL: wasNull after getLong tells NULL from 0,
		// and NULL gives no reference object rather than one with id 0.
		long userGroupID = rs.getLong(index++);
		po.setUserGroup(rs.wasNull() ? null : new UserGroup(userGroupID));
		long businessUnitID = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		// LANGUAGE_ID is read as a plain number without a NULL check, so NULL becomes 0.
		po.setLanguageID(rs.getLong(index++));
		po.setRatificationAuthorization(rs.getInt(index++));
		po.setMayRunDBScripts(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SysUserProfile po) throws SQLException {
		stmt.setString(index++, po.getName());
		stmt.setString(index++, po.getFullName());
		setID(stmt, index++, po.getUserGroup());
		setID(stmt, index++, po.getBusinessUnit());
		stmt.setLong(index++, po.getLanguageID());
		stmt.setInt(index++, po.getRatificationAuthorization());
		stmt.setInt(index++, po.isMayRunDBScripts() ? 1 : 0);
		return index;
	}

	private SysUserProfile queryOne(String condition, Object... values) throws ServerArchipelException {
		ArrayList<SysUserProfile> users = selectRows(condition, null, "", values);
		// Only the first row is used; no row gives null.
		return users.isEmpty() ? null : users.get(0);
	}

	public SysUserProfile findSysUser(String name) throws ServerArchipelException {
		// Both sides are upper-cased, so "admin" finds a user stored as "ADMIN".
		SysUserProfile user = queryOne("upper(NAME) = upper(?)", name);
		if (user == null) {
			throw new InvalidSysUserException("Unknown system user: " + name);
		}
		return user;
	}

	public boolean isPasswordValid(long sysUserID, String password) throws ServerArchipelException {
		ArrayList<Object> passwords = selectColumn("select PASSWORD from SYSUSERPROFILE where SYSUSERPROFILE_ID = ?", sysUserID);
		// No row for the id gives false rather than an exception.
		if (passwords.isEmpty()) {
			return false;
		}
		String stored = (String) passwords.get(0);
		// A NULL stored password accepts only a null or empty password. Otherwise the match is
		// exact and case-sensitive.
		return stored == null ? password == null || password.isEmpty() : stored.equals(password);
	}

	public SysUserProfile getSystemUserByEmployee(long employeeID, boolean checkMobileDevice) throws ServerArchipelException {
		// With checkMobileDevice the user must also have MOBILEDEVICEUSER = 1. Unlike findSysUser,
		// no match returns null.
		return checkMobileDevice ? queryOne("EMPLOYEE_ID = ? and MOBILEDEVICEUSER = ?", employeeID, 1) : queryOne("EMPLOYEE_ID = ?", employeeID);
	}

	public Language getLanguageFromSystemUser(String name) throws ServerArchipelException {
		Language language = new Language(findSysUser(name).getLanguageID());
		genericLoadInfo(language);
		return language;
	}

	public void updateLanguageFromSystemUser(String languageCode) throws ServerArchipelException {
		// The language is looked up by code inside the statement. An unknown code makes the
		// subquery yield NULL, so LANGUAGE_ID is set to NULL.
		update("update SYSUSERPROFILE set LANGUAGE_ID = (select LANGUAGE_ID from LANGUAGE where CODE = ?) where SYSUSERPROFILE_ID = ?", languageCode,
				getSession().getSysUserProfile().getID());
	}
}
