package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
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

@Repository
public class PDUserGroup extends PersistenceDelegate<UserGroup> implements IPDUserGroup {

	private static final String SELECT = "select USERGROUP_ID, CODE, DESCRIPTION, PLANT_ID, AUTHRIGHTSCONTRACT, AUTHRIGHTSPRICELIST, SYSTEMUSER_ID, TIMESTAMP from USERGROUP";

	public PDUserGroup() {
		CREATE = "insert into USERGROUP (USERGROUP_ID, CODE, DESCRIPTION, PLANT_ID, AUTHRIGHTSCONTRACT, AUTHRIGHTSPRICELIST, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update USERGROUP set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, AUTHRIGHTSCONTRACT = ?, AUTHRIGHTSPRICELIST = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERGROUP_ID = ?";
		REMOVE = "delete from USERGROUP where USERGROUP_ID = ?";
		LOAD = SELECT + " where USERGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from USERGROUP where USERGROUP_ID = ? for update";
	}

	private static void read(ResultSet rs, UserGroup po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		long plantID = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		po.setAuthRightsContract("Y".equals(rs.getString(index++)));
		po.setAuthRightsPricelist(rs.getInt(index++) == 1);
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UserGroup po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, UserGroup po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "USERGROUP");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		if (po.getPlant() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPlant().getID());
		}
		stmt.setString(index++, po.isAuthRightsContract() ? "Y" : "N");
		stmt.setInt(index++, po.isAuthRightsPricelist() ? 1 : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, UserGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UserGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<UserGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UserGroup> al = new ArrayList<UserGroup>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserGroup po = new UserGroup(rs.getLong(1));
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

	public ArrayList<UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plantID), SelectionCriteria.AND);
		return getCollection(sc);
	}
}
