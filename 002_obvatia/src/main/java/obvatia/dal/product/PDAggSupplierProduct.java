/*
 * Maps supplier products between AGGSUPPLIERPRODUCT rows and AggSupplierProduct objects, and
 * answers questions about which supplier product sizes supply a laundry product. The constructor
 * fills the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO statements, which
 * loadInfo, create and store receive already prepared. Those methods bind by position, so the
 * column order in each statement and in the binding code must stay in step. Every row shaped like
 * SELECT goes through read, from loadInfo and from the collection queries alike. The size lookups
 * build their SQL from optional fragments, and each fragment's values are appended in the order
 * the fragments appear.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * A supplier's product (AGGSUPPLIERPRODUCT): its code and description, its size type, the supplier model it
 * belongs to and its order and price terms levels. Its sizes are AGGSUPPLIERPRODUCTSIZE's (PDAggSupplierProductSize).
 */
@Repository
public class PDAggSupplierProduct extends PersistenceDelegate<AggSupplierProduct> implements IPDAggSupplierProduct {

	/**
	 * The left outer join keeps products that have no size type, whose st.CODE is then null;
	 * columns 1 to 10 here are the positions read and getCollection rely on.
	 */
	private static final String SELECT = "select p.AGGSUPPLIERPRODUCT_ID, p.SUPPLIER_ID, p.CODE, p.DESCRIPTION, p.SIZETYPE_ID, st.CODE,"
			+ " p.ORDERTERMSLEVEL, p.PRICETERMSLEVEL, p.SYSTEMUSER_ID, p.TIMESTAMP"
			+ " from AGGSUPPLIERPRODUCT p left outer join SIZETYPE st on st.SIZETYPE_ID = p.SIZETYPE_ID";

	public PDAggSupplierProduct() {
		// Nine placeholders for the nine listed columns; createOrStore binds them in this order,
		// starting with the new id.
		CREATE = "insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, SUPPLIER_ID, CODE, DESCRIPTION, SIZETYPE_ID, ORDERTERMSLEVEL,"
				+ " PRICETERMSLEVEL, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		// The id comes last here, so createOrStore binds it after the timestamp when storing.
		STORE = "update AGGSUPPLIERPRODUCT set SUPPLIER_ID = ?, CODE = ?, DESCRIPTION = ?, SIZETYPE_ID = ?, ORDERTERMSLEVEL = ?,"
				+ " PRICETERMSLEVEL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where AGGSUPPLIERPRODUCT_ID = ?";
		REMOVE = "delete from AGGSUPPLIERPRODUCT where AGGSUPPLIERPRODUCT_ID = ?";
		LOAD = SELECT + " where p.AGGSUPPLIERPRODUCT_ID = ?";
		// Locks the row with for update and returns the user and timestamp that createOrStore last
		// wrote.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from AGGSUPPLIERPRODUCT where AGGSUPPLIERPRODUCT_ID = ? for update";
	}

	/** The criteria name the columns of the supplier product (alias p). */
	@Override
	public String getDBColumnByProperty(String property) {
		// The property is prefixed unchanged, so it must already be a column name, e.g. CODE
		// becomes p.CODE, which is valid in SELECT where p aliases AGGSUPPLIERPRODUCT.
		return "p." + property;
	}

	/**
	 * Fills everything but the id from a SELECT row; the caller has already given po its id. The
	 * supplier gets only its id, while the size type also gets its code from the join.
	 */
	private static void read(ResultSet rs, AggSupplierProduct po) throws SQLException {
		po.setSupplier(new Supplier(rs.getLong(2)));
		po.setCode(rs.getString(3));
		po.setDescription(rs.getString(4));
		// getLong returns 0 for a null SIZETYPE_ID, so wasNull tells a missing size type apart; in
		// that case po's size type is left as it was rather than set to an object with id 0.
		long sizeTypeID = rs.getLong(5);
		if (!rs.wasNull()) {
			SizeType sizeType = new SizeType(sizeTypeID);
			sizeType.setCode(rs.getString(6));
			po.setSizeType(sizeType);
		}
		po.setOrderTermsLevel(rs.getInt(7));
		po.setPriceTermsLevel(rs.getInt(8));
		po.setSystemUserID(rs.getLong(9));
		po.setTimestamp(rs.getTimestamp(10));
	}

	/**
	 * Binds po's id into LOAD and fills po from its one row; no row raises an SQLException with
	 * NO_DATA_FOUND as its error code. The result set is closed either way, while the statement
	 * stays with the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, AggSupplierProduct po) throws Exception {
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
	 * Binds po into CREATE or STORE, whose placeholder orders differ only in where the id goes.
	 * Create binds the id at 1, the supplier at 2 and so on up to the timestamp at 9; store binds
	 * the supplier at 1, the timestamp at 8 and the id at 9. Returns the new id on create and 0 on
	 * store.
	 */
	private long createOrStore(PreparedStatement stmt, AggSupplierProduct po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The new id is drawn on the transaction's connection and set on po before the insert
			// runs, so po holds it even if the insert then fails.
			id = getTableNextID(Transaction.getConnection(), "AGGSUPPLIERPRODUCT");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, po.getSupplier().getID());
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		// A null size type is written as NULL, which read turns back into no size type.
		if (po.getSizeType() != null) {
			stmt.setLong(index++, po.getSizeType().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setInt(index++, po.getOrderTermsLevel());
		stmt.setInt(index++, po.getPriceTermsLevel());
		stmt.setLong(index++, sysUserID);
		// The timestamp written is always the current time, never po's own, so the row records
		// when it was last written.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// An update that touches no row means the id no longer exists; the insert's row count is
		// not checked.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, AggSupplierProduct po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, AggSupplierProduct po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The supplier products that the criteria select (on AGGSUPPLIERPRODUCT's columns), by code. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Each row takes its id from column 1 and is flagged 'X' after reading; p.CODE is passed
		// as the ordering.
		return selectObjects(SELECT, sc, "p.CODE", rs -> {
			AggSupplierProduct po = new AggSupplierProduct(rs.getLong(1));
			read(rs, po);
			po.setDbFlag('X');
			return po;
		});
	}

	/** The supplier products grid (Products > Supplier product sizes): those the criteria select. */
	@Override
	public ArrayList<AggSupplierProduct> dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The supplier products a purchase order line may take: those the condition selects. */
	@Override
	public ArrayList<AggSupplierProduct> getAggSupplierProductCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException {
		return getCollection(condition);
	}

	@Override
	public boolean existSupplierProductsForSupplierModel(long supplierModel_id) throws ServerArchipelException {
		// Any one matching row is enough; a non-null value means at least one exists.
		return selectValue("select 1 from AGGSUPPLIERPRODUCT where SUPPLIERMODEL_ID = ?", supplierModel_id) != null;
	}

	/**
	 * Whether a product of the supplier has a size active today (DATEACTIVE) that supplies a laundry product
	 * (PRODSIZEAGGSUPPLPRODSIZE) with modifications (PRODUCTMODIFICATIONGROUP).
	 */
	@Override
	public boolean existsActiveSuppProdWithModificationsForSupplier(long supplierID) throws ServerArchipelException {
		// Truncated to the day, so a size whose DATEACTIVE is today counts as active, and a null
		// DATEACTIVE counts as always active.
		Date today = ABSUtil.getTruncSysdate();
		return selectValue("select 1 from AGGSUPPLIERPRODUCT ASP join AGGSUPPLIERPRODUCTSIZE S on S.AGGSUPPLIERPRODUCT_ID = ASP.AGGSUPPLIERPRODUCT_ID"
				+ " join PRODSIZEAGGSUPPLPRODSIZE L on L.AGGSUPPLIERPRODUCTSIZE_ID = S.AGGSUPPLIERPRODUCTSIZE_ID where ASP.SUPPLIER_ID = ?"
				+ " and (S.DATEACTIVE is null or S.DATEACTIVE <= ?) and exists (select 1 from PRODUCTMODIFICATIONGROUP PMG where PMG.PRODUCT_ID = L.PRODUCT_ID)",
				supplierID, today) != null;
	}

	/** The supplier product sizes that supply the product in the size, of the external suppliers (no stock room of their own), else of the internal ones. */
	@Override
	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, Date referenceDate,
			boolean checkDate, boolean forExternalSuppliers) throws ServerArchipelException {
		// A supplier with no STOCKROOM_ID counts as external; neither fragment has a placeholder,
		// so no supplier values follow.
		return selectSuppliersPerProductSize(forExternalSuppliers ? " and S.STOCKROOM_ID is null" : " and S.STOCKROOM_ID is not null", productID, sizeDefinitionID,
				referenceDate, checkDate);
	}

	/** The supplier product sizes that supply the product in the size, of the supplier when one is given. */
	@Override
	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, Date referenceDate,
			boolean checkDate, long supplierID) throws ServerArchipelException {
		ArrayList<Object> supplierValues = new ArrayList<Object>();
		// supplierValues receives the id together with the condition; with supplierID 0 both stay
		// empty and every supplier qualifies.
		String ofSupplier = onlyIf(supplierID > 0, " and S.SUPPLIER_ID = ?", supplierValues, supplierID);
		return selectSuppliersPerProductSize(ofSupplier, productID, sizeDefinitionID, referenceDate, checkDate, supplierValues.toArray());
	}

	/**
	 * The sizes of supplier products that supply the laundry's product in the size (PRODSIZEAGGSUPPLPRODSIZE), by
	 * supplier and code; with checkDate only those active on the reference date; the condition on the supplier (S)
	 * follows, its values after the product, size and date.
	 */
	private ArrayList<DTOSupplierPerProductSizes> selectSuppliersPerProductSize(String supplierCondition, long productID, long sizeDefinitionID, Date referenceDate,
			boolean checkDate, Object... supplierValues) throws ServerArchipelException {
		ArrayList<DTOSupplierPerProductSizes> al = new ArrayList<DTOSupplierPerProductSizes>();
		// The values follow the placeholder order of the query: product, size, then the reference
		// date if checkDate adds its condition, then the supplier values. Example: checkDate with
		// supplier 5 gives productID, sizeDefinitionID, referenceDate, 5.
		ArrayList<Object> values = new ArrayList<Object>(List.of(productID, sizeDefinitionID));
		String activeOnDate = onlyIf(checkDate, " and (PS.DATEACTIVE is null or PS.DATEACTIVE <= ?)", values, referenceDate);
		values.addAll(List.of(supplierValues));
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare("select S.SUPPLIER_ID, S.NAME, P.AGGSUPPLIERPRODUCT_ID, P.CODE, PS.AGGSUPPLIERPRODUCTSIZE_ID, PS.DATEACTIVE from PRODSIZEAGGSUPPLPRODSIZE L"
					+ " join AGGSUPPLIERPRODUCTSIZE PS on PS.AGGSUPPLIERPRODUCTSIZE_ID = L.AGGSUPPLIERPRODUCTSIZE_ID join AGGSUPPLIERPRODUCT P"
					+ " on P.AGGSUPPLIERPRODUCT_ID = PS.AGGSUPPLIERPRODUCT_ID join SUPPLIER S on S.SUPPLIER_ID = P.SUPPLIER_ID where L.PRODUCT_ID = ?"
					+ " and L.SIZEDEFINITION_ID = ?" + activeOnDate + supplierCondition + " order by S.NAME, P.CODE",
					values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(new DTOSupplierPerProductSizes(rs.getLong(1), rs.getString(2), rs.getLong(3), rs.getString(4), rs.getLong(5), rs.getDate(6)));
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the list holds whatever rows were read
			// before the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Whether a size of the supplier product has ordering terms of its own (an order terms level). */
	@Override
	public boolean hasOrderingTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException {
		// Any positive order terms level counts, since the comparison is against the bound 0.
		return selectValue("select 1 from AGGSUPPLIERPRODUCTSIZE where AGGSUPPLIERPRODUCT_ID = ? and ORDERTERMSLEVEL > ?", supplierProductID, 0) != null;
	}

	/** Whether a size of the supplier product has price terms of its own (a price terms level). */
	@Override
	public boolean hasPriceTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException {
		return selectValue("select 1 from AGGSUPPLIERPRODUCTSIZE where AGGSUPPLIERPRODUCT_ID = ? and PRICETERMSLEVEL > ?", supplierProductID, 0) != null;
	}
}
