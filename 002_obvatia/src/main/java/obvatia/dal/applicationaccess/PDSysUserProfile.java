package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The system users (table SYSUSERPROFILE). The password is written by SQL only and never read into the object.
 */
@Repository
public class PDSysUserProfile extends PersistenceDelegate<SysUserProfile> implements IPDSysUserProfile {

	private static final String SELECT = "select SYSUSERPROFILE_ID, NAME, FULLNAME, USERGROUP_ID, BUSINESSUNIT_ID, LANGUAGE_ID, "
			+ "RATIFICATIONAUTHORIZATION, MAYRUNDBSCRIPTS, SYSTEMUSER_ID, TIMESTAMP from SYSUSERPROFILE ";

	public PDSysUserProfile() {
		CREATE = "insert into SYSUSERPROFILE (SYSUSERPROFILE_ID, NAME, FULLNAME, USERGROUP_ID, BUSINESSUNIT_ID, LANGUAGE_ID, "
				+ "RATIFICATIONAUTHORIZATION, MAYRUNDBSCRIPTS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
		STORE = "update SYSUSERPROFILE set NAME = ?, FULLNAME = ?, USERGROUP_ID = ?, BUSINESSUNIT_ID = ?, LANGUAGE_ID = ?, "
				+ "RATIFICATIONAUTHORIZATION = ?, MAYRUNDBSCRIPTS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SYSUSERPROFILE_ID = ?";
		REMOVE = "delete from SYSUSERPROFILE where SYSUSERPROFILE_ID = ?";
		LOAD = SELECT + "where SYSUSERPROFILE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SYSUSERPROFILE where SYSUSERPROFILE_ID = ? for update";
	}

	private static void read(ResultSet rs, SysUserProfile user) throws SQLException {
		int index = 2;
		user.setName(rs.getString(index++));
		user.setFullName(rs.getString(index++));
		long userGroupID = rs.getLong(index++);
		user.setUserGroup(rs.wasNull() ? null : new UserGroup(userGroupID));
		long businessUnitID = rs.getLong(index++);
		user.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		user.setLanguageID(rs.getLong(index++));
		user.setRatificationAuthorization(rs.getInt(index++));
		user.setMayRunDBScripts(rs.getInt(index++) == 1);
		user.setSystemUserID(rs.getLong(index++));
		user.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SysUserProfile user) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, user.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, user);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, SysUserProfile user, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SYSUSERPROFILE");
			user.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, user.getName());
		stmt.setString(index++, user.getFullName());
		if (user.getUserGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, user.getUserGroup().getID());
		}
		if (user.getBusinessUnit() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, user.getBusinessUnit().getID());
		}
		stmt.setLong(index++, user.getLanguageID());
		stmt.setInt(index++, user.getRatificationAuthorization());
		stmt.setInt(index++, user.isMayRunDBScripts() ? 1 : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, user.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, SysUserProfile user, long sysUserID) throws Exception {
		return createOrStore(stmt, user, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SysUserProfile user, long sysUserID) throws Exception {
		createOrStore(stmt, user, sysUserID, false);
	}

	private SysUserProfile queryOne(String where, Object param) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(SELECT + where);
			stmt.setObject(1, param);
			rs = stmt.executeQuery();
			if (rs.next()) {
				SysUserProfile user = new SysUserProfile(rs.getLong(1));
				read(rs, user);
				user.setDbFlag('X');
				return user;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	public SysUserProfile findSysUser(String name) throws ServerArchipelException {
		SysUserProfile user = queryOne("where upper(NAME) = upper(?)", name);
		if (user == null) {
			throw new InvalidSysUserException("Unknown system user: " + name);
		}
		return user;
	}

	public boolean isPasswordValid(long sysUserID, String password) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select PASSWORD from SYSUSERPROFILE where SYSUSERPROFILE_ID = ?");
			stmt.setLong(1, sysUserID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				String stored = rs.getString(1);
				return stored == null ? password == null || password.isEmpty() : stored.equals(password);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	public SysUserProfile getSystemUserByEmployee(long employeeID, boolean checkMobileDevice) throws ServerArchipelException {
		return queryOne("where EMPLOYEE_ID = ?" + (checkMobileDevice ? " and MOBILEDEVICEUSER = 1" : ""), employeeID);
	}

	public ArrayList<SysUserProfile> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SysUserProfile> al = new ArrayList<SysUserProfile>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by NAME");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SysUserProfile po = new SysUserProfile(rs.getLong(1));
				read(rs, po);
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public Language getLanguageFromSystemUser(String name) throws ServerArchipelException {
		Language language = new Language(findSysUser(name).getLanguageID());
		genericLoadInfo(language);
		return language;
	}

	public void updateLanguageFromSystemUser(String languageCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update SYSUSERPROFILE set LANGUAGE_ID = "
					+ "(select LANGUAGE_ID from LANGUAGE where CODE = ?) where SYSUSERPROFILE_ID = ?");
			stmt.setString(1, languageCode);
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
