/*
 * Reads and writes MODIFICATION rows for the generic PersistenceDelegate, which runs the
 * statements built from the SQL set in the constructor, and answers list queries that join the
 * group, repair-type, product and unique-item tables. Every read goes through SELECT and read, so
 * the column positions in SELECT, read and the row mappers must move together. Creates and stores
 * share one binding method because CREATE and STORE take the same eight values in the same order,
 * with the id last. A modification counts as active when ACTIVE is 1 and DATEINACTIVE is missing
 * or after today.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import org.springframework.stereotype.Repository;
import obvatia.bl.product.Modification;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The modifications of garments (MODIFICATION): code, whether active (until DATEINACTIVE) and whether the web
 * application offers them. The groups that hold them are MODIFICATIONSPERGROUP's, a product's groups
 * PRODUCTMODIFICATIONGROUP's.
 */
@Repository
public class PDModification extends PersistenceDelegate<Modification> implements IPDModification {

	/**
	 * Column 1 is the id, which the row mappers pass to the constructor; read takes columns 2 to
	 * 8.
	 */
	private static final String SELECT = "select M.MODIFICATION_ID, M.CODE, M.ACTIVE, M.DATEINACTIVE, M.USEINWEBAPPLICATION, M.SYSTEMUSER_ID, M.TIMESTAMP,"
			+ " M.STOCKWITHSTANDARDSIZE from MODIFICATION M";

	public PDModification() {
		// MODIFICATION_ID is the last insert column so that it takes the eighth value, as in
		// STORE's where clause; createOrStore relies on this shared order.
		CREATE = "insert into MODIFICATION (CODE, ACTIVE, DATEINACTIVE, USEINWEBAPPLICATION, SYSTEMUSER_ID, TIMESTAMP, STOCKWITHSTANDARDSIZE, MODIFICATION_ID)"
				+ " values (" + getParams(8) + ")";
		STORE = "update MODIFICATION set CODE = ?, ACTIVE = ?, DATEINACTIVE = ?, USEINWEBAPPLICATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?,"
				+ " STOCKWITHSTANDARDSIZE = ? where MODIFICATION_ID = ?";
		REMOVE = "delete from MODIFICATION where MODIFICATION_ID = ?";
		LOAD = SELECT + " where M.MODIFICATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MODIFICATION where MODIFICATION_ID = ? for update";
	}

	/**
	 * The integer flags read as true only for exactly 1, and any other value gives false; a SQL
	 * null DATEINACTIVE stays null.
	 */
	private static void read(ResultSet rs, Modification po) throws SQLException {
		po.setCode(rs.getString(2));
		po.setActive(rs.getInt(3) == 1);
		po.setDateInactive(rs.getDate(4));
		po.setUseInWebApplication(rs.getInt(5) == 1);
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
		po.setStockWithStandardSize(rs.getInt(8) == 1);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Modification po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is reported as an SQLException carrying NO_DATA_FOUND instead of
				// leaving the object unfilled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, Modification po, long sysUserID, boolean createOperation) throws Exception {
		// A create draws a new id through getTableNextID on the transaction's connection before
		// binding; a store keeps the object's own id.
		long id = createOperation ? getTableNextID(Transaction.getConnection(), "MODIFICATION") : po.getID();
		stmt.setString(1, po.getCode());
		stmt.setInt(2, po.isActive() ? 1 : 0);
		stmt.setDate(3, po.getDateInactive());
		stmt.setInt(4, po.isUseInWebApplication() ? 1 : 0);
		stmt.setLong(5, sysUserID);
		// The stored timestamp is always the server's current time, never the object's own
		// timestamp.
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(7, po.isStockWithStandardSize() ? 1 : 0);
		stmt.setLong(8, id);
		// An update that touches no row means no row with the id exists, and it fails with
		// NO_DATA_FOUND; the insert's count is not checked.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// The id is set only after the statement has run, so a create that throws leaves the
		// object's id unchanged.
		po.setID(id);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Modification po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Modification po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The modifications that the criteria select (on MODIFICATION's columns, alias M), by code. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "M.CODE", rs -> {
			Modification po = new Modification(rs.getLong(1));
			read(rs, po);
			po.setDbFlag('X');
			return po;
		});
	}

	/**
	 * The flag (STOCKWITHSTANDARDSIZE) may be set to the value when it holds it already, or while no line of a
	 * wearer's inventory asks for the modification (WEARERINVENTORYMODIFICATION).
	 */
	@Override
	public boolean canChangeStockWithStandardSizeFlag(long modificationID, boolean stockWithStandardSize) throws ServerArchipelException {
		// For a modification stored with flag 1, asking for 1 finds the row and returns true at
		// once; asking for 0 returns true only when WEARERINVENTORYMODIFICATION has no line of it.
		return selectValue("select 1 from MODIFICATION where MODIFICATION_ID = ? and STOCKWITHSTANDARDSIZE = ?", modificationID, stockWithStandardSize ? 1 : 0) != null
				|| selectValue("select 1 from WEARERINVENTORYMODIFICATION where MODIFICATION_ID = ?", modificationID) == null;
	}

	/** The modifications that the repair type makes (MODIFICATIONSPERREPAIRTYPE), by code. */
	@Override
	public ArrayList getModificationsByRepairType(long repairTypeID) throws ServerArchipelException {
		return select(" join MODIFICATIONSPERREPAIRTYPE MPR on MPR.MODIFICATION_ID = M.MODIFICATION_ID where MPR.REPAIRTYPE_ID = ?", repairTypeID);
	}

	/**
	 * The active modifications of the product's modification group at the sequence number (PRODUCTMODIFICATIONGROUP),
	 * by code; with onlyWEB only those the web application offers. Those that the unique item (above 0) carries at the
	 * sequence number (UNIQUEITEMMODIFICATION) stay offered even when no longer active.
	 */
	@Override
	public ArrayList getModificationsOfProduct(long productID, int productModificationSeqNr, boolean onlyWEB, long uniqueItemId) throws ServerArchipelException {
		// The values follow the placeholders: product, sequence number, ACTIVE = 1, today, the
		// unique item, and the sequence number again. onlyIf appends 1 for USEINWEBAPPLICATION
		// last, which matches that condition's place at the end of the SQL.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID, productModificationSeqNr, 1, ABSUtil.getTruncSysdate(), uniqueItemId,
				productModificationSeqNr));
		// The outer parentheses keep both alternatives under the product and sequence conditions;
		// inside them, and binds tighter than or, so a modification the unique item carries needs
		// no ACTIVE or date check.
		return select(" join MODIFICATIONSPERGROUP MPG on MPG.MODIFICATION_ID = M.MODIFICATION_ID join PRODUCTMODIFICATIONGROUP PMG"
				+ " on PMG.MODIFICATIONGROUP_ID = MPG.MODIFICATIONGROUP_ID where PMG.PRODUCT_ID = ? and PMG.SEQUENCENUMBER = ?"
				+ " and (M.ACTIVE = ? and (M.DATEINACTIVE is null or M.DATEINACTIVE > ?) or M.MODIFICATION_ID in (select UIM.MODIFICATION_ID"
				+ " from UNIQUEITEMMODIFICATION UIM where UIM.UNIQUEITEM_ID = ? and UIM.SEQUENCENUMBER = ?))"
				+ onlyIf(onlyWEB, " and M.USEINWEBAPPLICATION = ?", values, 1), values.toArray());
	}

	/** The modifications that the group gathers (MODIFICATIONSPERGROUP), by code. */
	@Override
	public ArrayList getModificationsOfGroup(long modificationGroupID) throws ServerArchipelException {
		return select(" join MODIFICATIONSPERGROUP MPG on MPG.MODIFICATION_ID = M.MODIFICATION_ID where MPG.MODIFICATIONGROUP_ID = ?", modificationGroupID);
	}

	/** The modifications of SELECT with the joins and condition that follow it, by code, its values bound in their order. */
	private ArrayList<Modification> select(String joinsAndCondition, Object... values) throws ServerArchipelException {
		// The order by is appended after the caller's text, so callers pass only joins and a where
		// clause.
		return queryObjects(SELECT + joinsAndCondition + " order by M.CODE", rs -> {
			Modification po = new Modification(rs.getLong(1));
			read(rs, po);
			po.setDbFlag('X');
			return po;
		}, values);
	}

	/** Whether the modification is active and not ended by today (DATEINACTIVE). */
	@Override
	public boolean isModificationActive(long id) throws ServerArchipelException {
		// DATEINACTIVE must be after today's truncated date, so a modification whose end date is
		// today already counts as inactive.
		return selectValue("select 1 from MODIFICATION where MODIFICATION_ID = ? and ACTIVE = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)", id, 1,
				ABSUtil.getTruncSysdate()) != null;
	}
}
