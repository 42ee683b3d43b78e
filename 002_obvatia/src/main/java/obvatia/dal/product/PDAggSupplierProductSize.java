/*
 * Maps the sizes of supplier products between AGGSUPPLIERPRODUCTSIZE rows and
 * AggSupplierProductSize objects, and resolves the links (PRODSIZEAGGSUPPLPRODSIZE) between a
 * laundry product in a size and those supplier sizes. The constructor sets the inherited
 * statements that loadInfo, create and store receive prepared and bind by position. read expects
 * SELECT's ten-column layout, so the collection and manual-requisition queries all start from
 * SELECT. The back-order lookups and unlinkLaundryProductSize work on the link table directly
 * through the inherited query helpers.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The sizes of a supplier product (AGGSUPPLIERPRODUCTSIZE): the size definition, the date from
 * which it is active and the order and price terms levels.
 */
@Repository
public class PDAggSupplierProductSize extends PersistenceDelegate<AggSupplierProductSize> implements IPDAggSupplierProductSize {

	/**
	 * The inner join leaves out any size whose SIZEDEFINITION row is missing; columns 1 to 10 are
	 * the layout read expects.
	 */
	private static final String SELECT = "select s.AGGSUPPLIERPRODUCTSIZE_ID, s.AGGSUPPLIERPRODUCT_ID, s.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION,"
			+ " s.DATEACTIVE, s.ORDERTERMSLEVEL, s.PRICETERMSLEVEL, s.SYSTEMUSER_ID, s.TIMESTAMP"
			+ " from AGGSUPPLIERPRODUCTSIZE s join SIZEDEFINITION sd on sd.SIZEDEFINITION_ID = s.SIZEDEFINITION_ID";

	/** The links of the laundry's product sizes (L) to the sizes of supplier products (ASP), from "from" on. */
	private static final String LINKED_OF_SUPPLIER = " from PRODSIZEAGGSUPPLPRODSIZE L join AGGSUPPLIERPRODUCTSIZE S on S.AGGSUPPLIERPRODUCTSIZE_ID = L.AGGSUPPLIERPRODUCTSIZE_ID"
			+ " join AGGSUPPLIERPRODUCT ASP on ASP.AGGSUPPLIERPRODUCT_ID = S.AGGSUPPLIERPRODUCT_ID";

	public PDAggSupplierProductSize() {
		// Eight placeholders for the eight columns, bound by createOrStore starting with the new
		// id.
		CREATE = "insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE,"
				+ " ORDERTERMSLEVEL, PRICETERMSLEVEL, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		// The id comes last, after the timestamp, matching the store branch of createOrStore.
		STORE = "update AGGSUPPLIERPRODUCTSIZE set AGGSUPPLIERPRODUCT_ID = ?, SIZEDEFINITION_ID = ?, DATEACTIVE = ?, ORDERTERMSLEVEL = ?,"
				+ " PRICETERMSLEVEL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where AGGSUPPLIERPRODUCTSIZE_ID = ?";
		REMOVE = "delete from AGGSUPPLIERPRODUCTSIZE where AGGSUPPLIERPRODUCTSIZE_ID = ?";
		LOAD = SELECT + " where s.AGGSUPPLIERPRODUCTSIZE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from AGGSUPPLIERPRODUCTSIZE where AGGSUPPLIERPRODUCTSIZE_ID = ? for update";
	}

	/** The criteria name the columns of the supplier product size (alias s). */
	@Override
	public String getDBColumnByProperty(String property) {
		// The property is prefixed as given, e.g. DATEACTIVE becomes s.DATEACTIVE, valid in SELECT
		// where s aliases AGGSUPPLIERPRODUCTSIZE.
		return "s." + property;
	}

	/**
	 * Fills everything but the id; the supplier product gets only its id, while the size
	 * definition also gets its code and description from the join.
	 */
	private static void read(ResultSet rs, AggSupplierProductSize po) throws SQLException {
		po.setAggSupplierProduct(new AggSupplierProduct(rs.getLong(2)));
		SizeDefinition size = new SizeDefinition(rs.getLong(3));
		size.setCode(rs.getString(4));
		size.setStrDescription(rs.getString(5));
		po.setSize(size);
		// A null DATEACTIVE stays null here, which the date checks elsewhere treat as active from
		// the start.
		po.setDateActive(rs.getDate(6));
		po.setOrderTermsLevel(rs.getInt(7));
		po.setPriceTermsLevel(rs.getInt(8));
		po.setSystemUserID(rs.getLong(9));
		po.setTimestamp(rs.getTimestamp(10));
	}

	/**
	 * Binds the id into LOAD and fills po from the single row; no row raises an SQLException with
	 * NO_DATA_FOUND, and only the result set is closed here.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, AggSupplierProductSize po) throws Exception {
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

	/**
	 * Create binds the id at 1, the supplier product at 2, the size at 3, the date at 4, the
	 * levels at 5 and 6, the user at 7 and the time at 8; store shifts these down by one and binds
	 * the id at 8. Returns the new id on create and 0 on store.
	 */
	private long createOrStore(PreparedStatement stmt, AggSupplierProductSize po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The id is set on po before the insert runs, so po keeps it even if the insert fails.
			id = getTableNextID(Transaction.getConnection(), "AGGSUPPLIERPRODUCTSIZE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		// Both the supplier product and the size must be set on po, since there is no null branch
		// here as there is for the product's size type.
		stmt.setLong(index++, po.getAggSupplierProduct().getID());
		stmt.setLong(index++, po.getSize().getID());
		stmt.setDate(index++, po.getDateActive());
		stmt.setInt(index++, po.getOrderTermsLevel());
		stmt.setInt(index++, po.getPriceTermsLevel());
		stmt.setLong(index++, sysUserID);
		// The row always gets the current time as its timestamp, never po's own.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// An update that touches no row means the size row is gone; the insert's count is not
		// checked.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, AggSupplierProductSize po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, AggSupplierProductSize po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The supplier product sizes that the criteria select (on AGGSUPPLIERPRODUCTSIZE's columns), in the sizes' sequence. */
	public ArrayList<AggSupplierProductSize> getAllAggSupplierProductSizes(SelectionCriteria sc) throws ServerArchipelException {
		// Ordered by the size definitions' sequence number, then their code, so sizes follow their
		// defined order rather than alphabetical order.
		return selectObjects(SELECT, sc, "sd.SEQUENCENUMBER, sd.CODE", rs -> {
			AggSupplierProductSize po = new AggSupplierProductSize(rs.getLong(1));
			read(rs, po);
			po.setDbFlag('X');
			return po;
		});
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getAllAggSupplierProductSizes(sc);
	}

	/** The supplier product sizes a purchase order line may take: those the condition selects. */
	public ArrayList<AggSupplierProductSize> getAggSupplierProductSizeCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException {
		return getAllAggSupplierProductSizes(condition);
	}

	/**
	 * The supplier's product size that supplies the product and size of the back-ordered work order line (boeID: the
	 * line, WORKORDERLINE) by the link of the laundry's product sizes (PRODSIZEAGGSUPPLPRODSIZE); 0 when none does.
	 */
	public long getAggSupplierProductSizeForBackOrderWOL(long boeID, long supplierID) throws ServerArchipelException {
		// min picks a single id when several sizes of the supplier link the line's product and
		// size; when none does, min yields null and the 0L default is returned.
		return selectLong("select min(L.AGGSUPPLIERPRODUCTSIZE_ID)" + LINKED_OF_SUPPLIER + " join WORKORDERLINE W on W.PRODUCT_ID = L.PRODUCT_ID"
				+ " and W.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID where W.WORKORDERLINE_ID = ? and ASP.SUPPLIER_ID = ?", 0L, boeID, supplierID);
	}

	/** As getAggSupplierProductSizeForBackOrderWOL, for the product and size of the back-ordered emblem of a work order line (WORKORDERLINEEMBLEM). */
	public long getAggSupplierProductSizeForBackOrderWOLE(long boeID, long supplierID) throws ServerArchipelException {
		// Same lookup as the work order line version, but joined through the emblem's own product
		// and size.
		return selectLong("select min(L.AGGSUPPLIERPRODUCTSIZE_ID)" + LINKED_OF_SUPPLIER + " join WORKORDERLINEEMBLEM W on W.PRODUCT_ID = L.PRODUCT_ID"
				+ " and W.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID where W.WORKORDERLINEEMBLEM_ID = ? and ASP.SUPPLIER_ID = ?", 0L, boeID, supplierID);
	}

	/** The sizes of the supplier product that supply the laundry's product in the size (PRODSIZEAGGSUPPLPRODSIZE), for a manual purchase requisition. */
	public List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(long aggSupplierProductID, long laundryProductID, long laundrySizeID) throws ServerArchipelException {
		// The subquery keeps only the sizes linked to the laundry product in the laundry size; the
		// three ids bind in placeholder order.
		return queryObjects(SELECT + " where s.AGGSUPPLIERPRODUCT_ID = ? and s.AGGSUPPLIERPRODUCTSIZE_ID in (select L.AGGSUPPLIERPRODUCTSIZE_ID from PRODSIZEAGGSUPPLPRODSIZE L"
				+ " where L.PRODUCT_ID = ? and L.SIZEDEFINITION_ID = ?) order by sd.SEQUENCENUMBER, sd.CODE", rs -> {
			AggSupplierProductSize po = new AggSupplierProductSize(rs.getLong(1));
			read(rs, po);
			po.setDbFlag('X');
			return po;
		}, aggSupplierProductID, laundryProductID, laundrySizeID);
	}

	/** Removes the link of the laundry's product in the size to the supplier product size (PRODSIZEAGGSUPPLPRODSIZE). */
	void unlinkLaundryProductSize(long productID, long sizeID, long aggSupplierProductSizeID) throws ServerArchipelException {
		// Deletes only the one link row keyed by all three ids; the supplier product size itself
		// remains.
		update("delete from PRODSIZEAGGSUPPLPRODSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and AGGSUPPLIERPRODUCTSIZE_ID = ?", productID, sizeID,
				aggSupplierProductSizeID);
	}
}
