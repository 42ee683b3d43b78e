package obvatia.dal.product;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The contents of a pack (PACKCONTENTS): the products that a pack product (PACK_ID) holds, each in a size and finishing
 * method, with its amount, location, remark and sequence. A line keeps no dates, so every line of a pack is active.
 */
@Repository
public class PDPackContents extends PersistenceDelegate<PackContents> implements IPDPackContents {

	private static final String SELECT = "select PACKCONTENTS_ID, PACK_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT, LOCATION, REMARK,"
			+ " SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP from PACKCONTENTS";

	public PDPackContents() {
		CREATE = "insert into PACKCONTENTS (PACK_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT, LOCATION, REMARK, SEQUENCENUMBER, SYSTEMUSER_ID,"
				+ " TIMESTAMP, PACKCONTENTS_ID) values (" + getParams(11) + ")";
		STORE = "update PACKCONTENTS set PACK_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, AMOUNT = ?, LOCATION = ?, REMARK = ?,"
				+ " SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKCONTENTS_ID = ?";
		REMOVE = "delete from PACKCONTENTS where PACKCONTENTS_ID = ?";
		LOAD = SELECT + " where PACKCONTENTS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKCONTENTS where PACKCONTENTS_ID = ? for update";
	}

	private static void read(ResultSet rs, PackContents po) throws SQLException {
		po.setPack(new Product(rs.getLong(2)));
		po.setProduct(new Product(rs.getLong(3)));
		long sizeID = rs.getLong(4);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
		long finishingMethodID = rs.getLong(5);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		po.setAmount(rs.getDouble(6));
		po.setLocation(rs.getString(7));
		po.setRemark(rs.getString(8));
		po.setSequenceNumber(rs.getShort(9));
		po.setSystemUserID(rs.getLong(10));
		po.setTimestamp(rs.getTimestamp(11));
	}

	private static PackContents row(ResultSet rs) throws SQLException {
		PackContents po = new PackContents(rs.getLong(1));
		read(rs, po);
		po.setDbFlag('X');
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackContents po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, PackContents po, long sysUserID, boolean createOperation) throws Exception {
		long id = createOperation ? getTableNextID(Transaction.getConnection(), "PACKCONTENTS") : po.getID();
		stmt.setLong(1, po.getPack().getID());
		stmt.setLong(2, po.getProduct().getID());
		if (po.getSizeDefinition() != null) {
			stmt.setLong(3, po.getSizeDefinition().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (po.getFinishingMethod() != null) {
			stmt.setLong(4, po.getFinishingMethod().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		stmt.setDouble(5, po.getAmount());
		stmt.setString(6, po.getLocation());
		stmt.setString(7, po.getRemark());
		stmt.setShort(8, po.getSequenceNumber());
		stmt.setLong(9, sysUserID);
		stmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(11, id);
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		po.setID(id);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, PackContents po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PackContents po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The pack lines that the criteria select (on PACKCONTENTS's columns), by pack and sequence. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "PACK_ID, SEQUENCENUMBER", PDPackContents::row);
	}

	/** The pack lines to assemble or pack: those of the criteria. */
	@Override
	public ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/**
	 * The theoretical weight of the product in the size in the pack: its amount in the pack's lines of it (any size
	 * when none is given) times the product's weight (PRODUCT.WEIGHT); the lines keep no dates, so the date selects
	 * nothing.
	 */
	@Override
	public double getMTheoreticalWeightForPack(long packID, long prodID, long sizeID, Date referenceDate) throws ServerArchipelException {
		Object weight = selectValue("select sum(PC.AMOUNT * P.WEIGHT) from PACKCONTENTS PC join PRODUCT P on P.PRODUCT_ID = PC.PRODUCT_ID where PC.PACK_ID = ?"
				+ " and PC.PRODUCT_ID = ? and (? <= 0 or PC.SIZEDEFINITION_ID = ?)", packID, prodID, sizeID, sizeID);
		return weight instanceof Number ? ((Number) weight).doubleValue() : 0;
	}

	/** The highest sequence number of the pack's lines of the product, size and finishing method (0 when it has none). */
	@Override
	public int getMaxSequenceNumber(long packID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		return (int) selectLong("select max(SEQUENCENUMBER) from PACKCONTENTS where PACK_ID = ? and PRODUCT_ID = ? and NVL(SIZEDEFINITION_ID, 0) = ?"
				+ " and NVL(FINISHINGMETHOD_ID, 0) = ?", 0L, packID, productID, Math.max(sizeDefinitionID, 0L), Math.max(finishingMethodID, 0L));
	}

	/** The pack's lines whose product is on no line of the customer's product list. */
	@Override
	public ArrayList getPackContentsWithNoPLPC(long packID, long customerID) throws ServerArchipelException {
		return select("PACK_ID = ? and PRODUCT_ID not in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?)", packID, customerID);
	}

	/** Whether the pack holds the product. */
	@Override
	public boolean isParentPack(long productID, long packID) throws ServerArchipelException {
		return selectValue("select 1 from PACKCONTENTS where PACK_ID = ? and PRODUCT_ID = ?", packID, productID) != null;
	}

	/** Whether a pack holds the product. */
	@Override
	public boolean isProductaPackContent(long productID) throws ServerArchipelException {
		return selectValue("select 1 from PACKCONTENTS where PRODUCT_ID = ?", productID) != null;
	}

	/** The pack's lines in their sequence: a line keeps no dates, so each is active on the date; no column holds a pack type. */
	@Override
	public ArrayList loadAllActive(long productID, Date referenceDate, int packType) throws ServerArchipelException {
		return loadAllPackContents(productID, referenceDate, packType);
	}

	/** The pack's lines in their sequence (the pack type and date select nothing: no column holds them). */
	@Override
	public ArrayList loadAllPackContents(long productID, Date referenceDate, int packType) throws ServerArchipelException {
		return select("PACK_ID = ?", productID);
	}

	/** The pack lines that meet the condition, by pack and sequence, its values bound in their order. */
	private ArrayList<PackContents> select(String condition, Object... values) throws ServerArchipelException {
		ArrayList<PackContents> lines = new ArrayList<PackContents>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(SELECT + " where " + condition + " order by PACK_ID, SEQUENCENUMBER", values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(row(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}
}
