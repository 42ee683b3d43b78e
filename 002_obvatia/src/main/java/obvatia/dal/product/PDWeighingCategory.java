package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.Activity;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The weighing categories (WEIGHINGCATEGORY): code, description and the activity they are weighed for.
 */
@Repository
public class PDWeighingCategory extends PersistenceDelegate<WeighingCategory> implements IPDWeighingCategory {

	public PDWeighingCategory() {
		CREATE = "insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, DESCRIPTION, ACTIVITY_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update WEIGHINGCATEGORY set CODE = ?, DESCRIPTION = ?, ACTIVITY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGCATEGORY_ID = ?";
		REMOVE = "delete from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ?";
		LOAD = "select CODE, DESCRIPTION, ACTIVITY_ID, SYSTEMUSER_ID, TIMESTAMP from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WeighingCategory po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** Reads code, description, activity, user and timestamp from the column at index on. */
	private static void read(ResultSet rs, int index, WeighingCategory po) throws SQLException {
		po.setCode(rs.getString(index));
		po.setStrDescription(rs.getString(index + 1));
		long activityID = rs.getLong(index + 2);
		po.setActivity(rs.wasNull() ? null : new Activity(activityID));
		po.setSystemUserID(rs.getLong(index + 3));
		po.setTimestamp(rs.getTimestamp(index + 4));
	}

	private long createOrStore(PreparedStatement stmt, WeighingCategory po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WEIGHINGCATEGORY");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getStrDescription());
		if (po.getActivity() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getActivity().getID());
		}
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
	public long create(PreparedStatement stmt, WeighingCategory po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WeighingCategory po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The weighing categories that the criteria select (on WEIGHINGCATEGORY's columns), by code. */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WeighingCategory> al = new ArrayList<WeighingCategory>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select WEIGHINGCATEGORY_ID, CODE, DESCRIPTION, ACTIVITY_ID, SYSTEMUSER_ID, TIMESTAMP"
					+ " from WEIGHINGCATEGORY" + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingCategory po = new WeighingCategory(rs.getLong(1));
				read(rs, 2, po);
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

	/** The weighing categories that the linking screen lists: those of the criteria. */
	public ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The weighing categories that a combo offers: those of the criteria. */
	public ArrayList<WeighingCategory> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** Whether no customer's line of another weighing category (WEIGHINGCATEGPERCUSTOMER) has the EAN number (ProductMgr passes the category, then the number). */
	public boolean isEANNumberUnique(long weighingCategoryID, long eanNumber) throws ServerArchipelException {
		return selectValue("select 1 from WEIGHINGCATEGPERCUSTOMER where EANNUMBER = ? and WEIGHINGCATEGORY_ID <> ?", eanNumber, weighingCategoryID) == null;
	}

	/** Reads the weighing category's activity; returns it. */
	public Object loadActivityDetails(WeighingCategory weighingCategory) throws ServerArchipelException {
		genericLoadInfo(weighingCategory.getActivity());
		return weighingCategory.getActivity();
	}
}
