package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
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
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

	private static final String SELECT = "select BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID, WORKORDERNUMBERLENGTH, "
			+ "WORKORDERNUMBERPREFIX, CREATECONTACTCOG, CONTACTCATEGORY_ID, FOLLOWUPUSER_ID, MERCHANTID, SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNIT ";

	public PDBusinessUnit() {
		CREATE = "insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID, WORKORDERNUMBERLENGTH, "
				+ "WORKORDERNUMBERPREFIX, CREATECONTACTCOG, CONTACTCATEGORY_ID, FOLLOWUPUSER_ID, MERCHANTID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
		STORE = "update BUSINESSUNIT set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, WORKORDERNUMBERLENGTH = ?, "
				+ "WORKORDERNUMBERPREFIX = ?, CREATECONTACTCOG = ?, CONTACTCATEGORY_ID = ?, FOLLOWUPUSER_ID = ?, MERCHANTID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUSINESSUNIT_ID = ?";
		REMOVE = "delete from BUSINESSUNIT where BUSINESSUNIT_ID = ?";
		LOAD = SELECT + "where BUSINESSUNIT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNIT where BUSINESSUNIT_ID = ? for update";
	}

	private static void read(ResultSet rs, BusinessUnit bu) throws SQLException {
		int index = 2;
		bu.setCode(rs.getString(index++));
		bu.setDescription(rs.getString(index++));
		bu.setPlant(new Plant(rs.getLong(index++)));
		bu.setWorkOrderNumberLength(rs.getInt(index++));
		bu.setWorkOrderNumberPrefix(rs.getString(index++));
		bu.setCreateContactCOG(rs.getInt(index++));
		long contactCategoryID = rs.getLong(index++);
		bu.setContactCategory(rs.wasNull() ? null : new ContactCategory(contactCategoryID));
		long followUpUserID = rs.getLong(index++);
		bu.setFollowUpUser(rs.wasNull() ? null : new SysUserProfile(followUpUserID));
		bu.setMerchantId(rs.getString(index++));
		bu.setSystemUserID(rs.getLong(index++));
		bu.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BusinessUnit bu) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, bu.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, bu);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, BusinessUnit bu, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "BUSINESSUNIT");
			bu.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, bu.getCode());
		stmt.setString(index++, bu.getDescription());
		stmt.setLong(index++, bu.getPlant().getID());
		stmt.setInt(index++, bu.getWorkOrderNumberLength());
		stmt.setString(index++, bu.getWorkOrderNumberPrefix());
		stmt.setInt(index++, bu.getCreateContactCOG());
		setID(stmt, index++, bu.getContactCategory());
		setID(stmt, index++, bu.getFollowUpUser());
		stmt.setString(index++, bu.getMerchantId());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, bu.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, po.getID());
		}
	}

	@Override
	public long create(PreparedStatement stmt, BusinessUnit bu, long sysUserID) throws Exception {
		return createOrStore(stmt, bu, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, BusinessUnit bu, long sysUserID) throws Exception {
		createOrStore(stmt, bu, sysUserID, false);
	}

	public ArrayList<BusinessUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BusinessUnit> al = new ArrayList<BusinessUnit>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? "where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit(rs.getLong(1));
				read(rs, bu);
				bu.setDbFlag('X');
				al.add(bu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private ArrayList<BusinessUnit> query(String column, long value) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		if (column != null) {
			sc.addCondition(column, SelectionCriteria.EQUAL, Long.valueOf(value), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	public ArrayList<BusinessUnit> getAllBusinessUnits() throws ServerArchipelException {
		return query(null, 0);
	}

	public ArrayList<BusinessUnit> getAllBusinessUnitsOfPlant(long plantID) throws ServerArchipelException {
		return query("PLANT_ID", plantID);
	}

	public BusinessUnit getFirstBusinessUnitOfPlant(long plantID) throws ServerArchipelException {
		ArrayList<BusinessUnit> all = getAllBusinessUnitsOfPlant(plantID);
		if (all.isEmpty()) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
		BusinessUnit bu = all.get(0);
		genericLoadInfo(bu.getPlant());
		return bu;
	}

	/**
	 * The business units of the plant; a system user works in every business unit of its plant.
	 */
	public ArrayList<BusinessUnit> getCollectionPerSystemUserAndPlant(long plantID) throws ServerArchipelException {
		return getAllBusinessUnitsOfPlant(plantID);
	}

	public BusinessUnit getBusinessUnitCodeAndDesc(long businessUnitID) throws ServerArchipelException {
		ArrayList<BusinessUnit> al = query("BUSINESSUNIT_ID", businessUnitID);
		if (al.isEmpty()) {
			return null;
		}
		BusinessUnit bu = new BusinessUnit(businessUnitID);
		bu.setCode(al.get(0).getCode());
		bu.setDescription(al.get(0).getDescription());
		return bu;
	}
}
