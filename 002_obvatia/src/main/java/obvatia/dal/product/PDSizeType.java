package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.SizeTypeSizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The size types (SIZETYPE) and the size definitions that belong to them (SIZEDEFINITION).
 */
@Repository
public class PDSizeType extends PersistenceDelegate<SizeType> implements IPDSizeType {

	private IPDSizeDefinition pdSizeDefinition;

	private static final String SELECT = "select SIZETYPE_ID, CODE, DESCRIPTION, USAGETYPE, SYSTEMUSER_ID, TIMESTAMP from SIZETYPE";

	public PDSizeType() {
		CREATE = "insert into SIZETYPE (SIZETYPE_ID, CODE, DESCRIPTION, USAGETYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update SIZETYPE set CODE = ?, DESCRIPTION = ?, USAGETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SIZETYPE_ID = ?";
		REMOVE = "delete from SIZETYPE where SIZETYPE_ID = ?";
		LOAD = SELECT + " where SIZETYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SIZETYPE where SIZETYPE_ID = ? for update";
	}

	private static void read(ResultSet rs, SizeType po) throws SQLException {
		po.setCode(rs.getString(2));
		po.setStrDescription(rs.getString(3));
		po.setUsageType(rs.getInt(4));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeType po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, SizeType po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SIZETYPE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getStrDescription());
		stmt.setInt(index++, po.getUsageType());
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
	public long create(PreparedStatement stmt, SizeType po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SizeType po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The size definitions of the size type, as its maintenance shows them. */
	@Override
	public void loadDetails(SizeType po) throws ServerArchipelException {
		ArrayList<SizeTypeSizeDefinition> sizeDefinitions = new ArrayList<SizeTypeSizeDefinition>();
		for (Object sizeDefinition : loadAllSizeDefinitions(po.getID(), false, -1L)) {
			SizeTypeSizeDefinition sd = new SizeTypeSizeDefinition(((SizeDefinition) sizeDefinition).getID());
			sd.setCode(((SizeDefinition) sizeDefinition).getCode());
			sd.setStrDescription(((SizeDefinition) sizeDefinition).getStrDescription());
			sd.setUsedForEmblem(((SizeDefinition) sizeDefinition).isUsedForEmblem());
			sd.setUnfinishedLength(((SizeDefinition) sizeDefinition).isUnfinishedLength());
			sd.setSizeType(po);
			sd.setDbFlag('X');
			sizeDefinitions.add(sd);
		}
		po.setSizeDefinitions(sizeDefinitions);
	}

	/** The size definitions the size type carries go with it, each by its db flag (I inserted, U updated, D deleted). */
	@Override
	protected void actionsAfterCreatePO(SizeType po) throws ServerArchipelException {
		storeSizeDefinitions(po);
	}

	@Override
	protected void actionsAfterStorePO(SizeType po) throws ServerArchipelException {
		storeSizeDefinitions(po);
	}

	private void storeSizeDefinitions(SizeType po) throws ServerArchipelException {
		if (po.getSizeDefinitions(false) == null) {
			return;
		}
		for (Object sizeDefinition : po.getSizeDefinitions(false)) {
			SizeDefinition sd = (SizeDefinition) sizeDefinition;
			sd.setSizeType(po);
			if (sd.getDbFlag() == 'I') {
				pdSizeDefinition.create(sd);
			} else if (sd.getDbFlag() == 'U') {
				pdSizeDefinition.store(sd);
			} else if (sd.getDbFlag() == 'D') {
				pdSizeDefinition.remove(sd.getID());
			}
		}
	}

	public ArrayList<SizeType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeType> al = new ArrayList<SizeType>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeType po = new SizeType(rs.getLong(1));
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

	/** The code of the size type of the product, or null when it has none. */
	public String getSizeTypeCodeForProduct(long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select st.CODE from SIZETYPE st, PRODUCT p where p.SIZETYPE_ID = st.SIZETYPE_ID and p.PRODUCT_ID = ?");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The size definitions of the size type in their sequence; only those used for emblems when
	 * onlyForEmblems; with a product group (above 0), each carries the size billing group that the
	 * product group gives it.
	 */
	public ArrayList loadAllSizeDefinitions(long sizeTypeID, boolean onlyForEmblems, long productGroupID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeDefinition> al = new ArrayList<SizeDefinition>();
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select sd.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION, sd.USEDFOREMBLEM, sd.UNFINISHEDLENGTH, sg.SIZEBILLINGGROUP_ID"
							+ " from SIZEDEFINITION sd left join SIZEBILLGROUPPERPRODGROUP sg"
							+ " on sg.SIZEDEFINITION_ID = sd.SIZEDEFINITION_ID and sg.PRODUCTGROUP_ID = ?"
							+ " where sd.SIZETYPE_ID = ?" + (onlyForEmblems ? " and sd.USEDFOREMBLEM = 1" : "")
							+ " order by sd.SEQUENCENUMBER, sd.CODE");
			stmt.setLong(1, productGroupID);
			stmt.setLong(2, sizeTypeID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeDefinition sd = new SizeDefinition(rs.getLong(1));
				sd.setCode(rs.getString(2));
				sd.setStrDescription(rs.getString(3));
				sd.setUsedForEmblem(rs.getInt(4) == 1);
				sd.setUnfinishedLength(rs.getInt(5) == 1);
				long billingGroupID = rs.getLong(6);
				if (!rs.wasNull()) {
					sd.setSizeBillingGroup(new SizeBillingGroup(billingGroupID));
				}
				sd.setSizeType(new SizeType(sizeTypeID));
				sd.setDbFlag('X');
				al.add(sd);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
