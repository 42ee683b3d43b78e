/*
 * Persists SizeDefinition objects on SIZEDEFINITION and answers the size questions other product
 * code asks: which sizes a product, customer, supplier link, stock room or packing note involves.
 * Loading and saving run on the statements set in the constructor. Most queries go through select,
 * which fills a size's code, description, type and flags and marks the size 'X'. readFlags is
 * shared, so full loads and list reads decode the last three columns the same way.
 * getAllSizesForRA builds its rows without the flags, and getAllStockRoomSize loads each size one
 * by one.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** The size definitions (SIZEDEFINITION); the star size is the one coded '*'. */
@Repository
public class PDSizeDefinition extends PersistenceDelegate<SizeDefinition> implements IPDSizeDefinition {

	/**
	 * The code that marks the star size; getSizeStarID and getSpecialSizeID both look it up by
	 * this value.
	 */
	private static final String SIZE_STAR = "*";

	public PDSizeDefinition() {
		// Columns 8 to 10 are the flag columns that readFlags reads from index 8 on.
		LOAD = "select SIZEDEFINITION_ID, CODE, DESCRIPTION, SIZETYPE_ID, SYSTEMUSER_ID, TIMESTAMP, LEGACYSIZECODE, USEDFOREMBLEM, UNFINISHEDLENGTH, UNFINISHEDSIZEDEFINITION_ID"
				+ " from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
		// The placeholder order must match the binding order in createOrStore, with the id last,
		// so that create and store share one binder.
		CREATE = "insert into SIZEDEFINITION (SIZETYPE_ID, CODE, DESCRIPTION, USEDFOREMBLEM, UNFINISHEDLENGTH, UNFINISHEDSIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP,"
				+ " SIZEDEFINITION_ID) values (" + getParams(9) + ")";
		// Uses the same column order as CREATE, with the id in the where clause as the ninth
		// parameter.
		STORE = "update SIZEDEFINITION set SIZETYPE_ID = ?, CODE = ?, DESCRIPTION = ?, USEDFOREMBLEM = ?, UNFINISHEDLENGTH = ?, UNFINISHEDSIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where SIZEDEFINITION_ID = ?";
		REMOVE = "delete from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeDefinition po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setCode(rs.getString(2));
			po.setStrDescription(rs.getString(3));
			po.setSizeType(new SizeType(rs.getLong(4)));
			po.setSystemUserID(rs.getLong(5));
			po.setTimestamp(rs.getTimestamp(6));
			po.setLegacySizeCode(rs.getString(7));
			readFlags(rs, 8, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** Reads USEDFOREMBLEM, UNFINISHEDLENGTH and UNFINISHEDSIZEDEFINITION_ID from the index on into the size. */
	private static void readFlags(ResultSet rs, int index, SizeDefinition sd) throws SQLException {
		sd.setUsedForEmblem(rs.getInt(index) == 1);
		sd.setUnfinishedLength(rs.getInt(index + 1) == 1);
		// wasNull must come right after getLong, because a null column reads as 0 and only wasNull
		// tells it apart from a real id 0.
		long unfinishedSizeID = rs.getLong(index + 2);
		sd.setUnfinishedSizeDefinition(rs.wasNull() ? null : new SizeDefinition(unfinishedSizeID));
	}

	/**
	 * Binds the column list shared by CREATE and STORE by position, nine values in all, then runs
	 * the statement. create takes a new id from getTableNextID, while store keeps the object's id.
	 * Returns the id used.
	 */
	private long createOrStore(PreparedStatement stmt, SizeDefinition po, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		// A size without a type writes SQL NULL into SIZETYPE_ID instead of failing on a null
		// reference.
		if (po.getSizeType() != null) {
			stmt.setLong(index++, po.getSizeType().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setString(index++, po.getCode());
		// the description the size carries (the product message's, as its processing sets it), else the one read
		ArrayList descriptions = po.getAllDescriptions();
		// When a size carries several descriptions, only the first one is written.
		stmt.setString(index++, descriptions == null || descriptions.isEmpty() ? po.getStrDescription()
				: ((DescriptionObject) descriptions.get(0)).getDescription());
		stmt.setInt(index++, po.isUsedForEmblem() ? 1 : 0);
		stmt.setInt(index++, po.isUnfinishedLength() ? 1 : 0);
		if (po.getUnfinishedSizeDefinition() != null) {
			stmt.setLong(index++, po.getUnfinishedSizeDefinition().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setLong(index++, sysUserID);
		// The timestamp is always this JVM's current time rather than the object's, so every save
		// refreshes it.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// For create, the id is the next SIZEDEFINITION id, taken on the current Transaction
		// connection.
		long id = createOperation ? getTableNextID(Transaction.getConnection(), "SIZEDEFINITION") : po.getID();
		stmt.setLong(index, id);
		// For store, zero updated rows means the id no longer exists, and this is reported as
		// NO_DATA_FOUND. For create, the count is not checked.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, SizeDefinition po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SizeDefinition po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSizeDefinition.getCollection");
	}

	/** The id of the star size, 0 when there is none. */
	@Override
	public long getSizeStarID() throws ServerArchipelException {
		// min() always returns one row, which is null when no size is coded '*', and the 0 default
		// covers that case. When several sizes carry the star code, the lowest id wins.
		return selectLong("select min(SIZEDEFINITION_ID) from SIZEDEFINITION where CODE = ?", 0L, SIZE_STAR);
	}

	/** The special size is the star size (ContractService reads it as sizeStarID). */
	@Override
	public long getSpecialSizeID() throws ServerArchipelException {
		return getSizeStarID();
	}

	/**
	 * The sizes of the product on the product-list lines of the customer (of all customers when none is given) that a
	 * product conversion may start from; only those of
	 * the customer that the wizard's customer field names (a customer number; empty: any).
	 */
	public ArrayList getAllSizesForConversion(long customerID, String customerField, long productID) throws ServerArchipelException {
		// values starts with the product id and is passed to ofConversionCustomer before binding.
		// The fragment it returns goes after the product placeholder, so any values it adds are
		// bound after the product.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID));
		String ofCustomer = PDFinishingMethod.ofConversionCustomer(customerID, customerField, values);
		return select("SIZEDEFINITION_ID in (select PLPC.SIZEDEFINITION_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.PRODUCT_ID = ?" + ofCustomer + ")",
				values.toArray());
	}

	/** The sizes of the product that are linked (PRODSIZEAGGSUPPLPRODSIZE) to a size of a supplier product of the supplier model. */
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long productID, long supplierModelID) throws ServerArchipelException {
		return selectLinked("ASP.SUPPLIERMODEL_ID = ?", productID, supplierModelID);
	}

	/** The sizes of the product that are linked (PRODSIZEAGGSUPPLPRODSIZE) to the supplier product size. */
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long productID, long aggSupplierProductSizeID) throws ServerArchipelException {
		return selectLinked("ASPS.AGGSUPPLIERPRODUCTSIZE_ID = ?", productID, aggSupplierProductSizeID);
	}

	/** The sizes of the product that are linked (PRODSIZEAGGSUPPLPRODSIZE) to a size of the supplier product. */
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long productID, long aggSupplierProductID) throws ServerArchipelException {
		return selectLinked("ASP.AGGSUPPLIERPRODUCT_ID = ?", productID, aggSupplierProductID);
	}

	private ArrayList<SizeDefinition> selectLinked(String supplierCondition, long productID, long supplierKey) throws ServerArchipelException {
		// ASPS and ASP are the aliases that supplierCondition may use. The product binds first and
		// supplierKey second: product 5 with supplier model 9 gives L.PRODUCT_ID = 5 and
		// ASP.SUPPLIERMODEL_ID = 9.
		return select("SIZEDEFINITION_ID in (select L.SIZEDEFINITION_ID from PRODSIZEAGGSUPPLPRODSIZE L join AGGSUPPLIERPRODUCTSIZE ASPS"
				+ " on ASPS.AGGSUPPLIERPRODUCTSIZE_ID = L.AGGSUPPLIERPRODUCTSIZE_ID join AGGSUPPLIERPRODUCT ASP on ASP.AGGSUPPLIERPRODUCT_ID = ASPS.AGGSUPPLIERPRODUCT_ID"
				+ " where L.PRODUCT_ID = ? and " + supplierCondition + ")", productID, supplierKey);
	}

	/** The size definitions that meet the condition (on SIZEDEFINITION's columns), in their sequence, its values bound in their order. */
	ArrayList<SizeDefinition> select(String condition, Object... values) throws ServerArchipelException {
		// Returns an empty list, not null, when nothing matches. Errors are passed to
		// ExceptionHandlerServer.handle.
		ArrayList<SizeDefinition> al = new ArrayList<SizeDefinition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// condition is inserted as SQL text, and its ? placeholders are bound from values in
			// order. The result is sorted by SEQUENCENUMBER, with CODE breaking ties.
			stmt = prepare("select SIZEDEFINITION_ID, CODE, DESCRIPTION, SIZETYPE_ID, USEDFOREMBLEM, UNFINISHEDLENGTH, UNFINISHEDSIZEDEFINITION_ID from SIZEDEFINITION where "
					+ condition + " order by SEQUENCENUMBER, CODE", values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeDefinition sd = new SizeDefinition(rs.getLong(1));
				sd.setCode(rs.getString(2));
				sd.setStrDescription(rs.getString(3));
				sd.setSizeType(new SizeType(rs.getLong(4)));
				// Here the flags are columns 5 to 7, read with the same helper that loadInfo uses
				// from index 8.
				readFlags(rs, 5, sd);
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

	/**
	 * The size definitions that the route assistant needs: the sizes of the contract products' products and those
	 * on the product lists of the customers.
	 */
	public Object getAllSizesForRA(List<Long> customerIDList, List<Long> rsContractsProdIds) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeDefinition> al = new ArrayList<SizeDefinition>();
		try {
			// One placeholder is generated per product id and per customer id, so the loops below
			// must bind all products first, then all customers, in list order.
			stmt = Transaction.getConnection().prepareStatement("select SIZEDEFINITION_ID, CODE, DESCRIPTION, SIZETYPE_ID from SIZEDEFINITION"
					+ " where SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from PRODUCTSIZE where " + ABSUtil.prepareConditionsForSqlInSplitted("PRODUCT_ID", rsContractsProdIds.size())
					+ ") or SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from PRODUCTLISTPERCUSTOMER where " + ABSUtil.prepareConditionsForSqlInSplitted("CUSTOMER_ID", customerIDList.size())
					+ ") order by SEQUENCENUMBER, CODE");
			int index = 1;
			for (Long productID : rsContractsProdIds) {
				stmt.setLong(index++, productID);
			}
			for (Long customerID : customerIDList) {
				stmt.setLong(index++, customerID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeDefinition sd = new SizeDefinition(rs.getLong(1));
				sd.setCode(rs.getString(2));
				sd.setStrDescription(rs.getString(3));
				sd.setSizeType(new SizeType(rs.getLong(4)));
				// Unlike select, this query does not read the flag columns, so these sizes keep
				// whatever flags a new SizeDefinition has.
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

	/**
	 * The sizes of the product that the customer's packing notes delivered (PACKINGNOTELINE), for the web's average
	 * delivery; a size has one description (SIZEDEFINITION), whatever the language.
	 */
	public ArrayList<SizeDefinition> getAllSizesForWebAvgDelivery(long customerID, long productID, long languageID) throws ServerArchipelException {
		// A size is listed once, however many of the customer's packing note lines delivered it,
		// because the outer query filters SIZEDEFINITION with in.
		return select("SIZEDEFINITION_ID in (select PNL.SIZEDEFINITION_ID from PACKINGNOTELINE PNL join PACKINGNOTE PN"
				+ " on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID where PN.CUSTOMER_ID = ? and PNL.PRODUCT_ID = ?)", customerID, productID);
	}

	/** The sizes of the product that the stock room keeps (STOCKDEFINITIONPERITEM), in their sequence. */
	public ArrayList getAllStockRoomSize(long stockRoomID, long productID) throws ServerArchipelException {
		ArrayList<SizeDefinition> sizes = new ArrayList<SizeDefinition>();
		// SEQUENCENUMBER is in the select list so that the distinct query can be ordered by it.
		// Each value used below is a numeric size id.
		for (Object id : selectColumn("select distinct SD.SIZEDEFINITION_ID, SD.SEQUENCENUMBER from SIZEDEFINITION SD join STOCKDEFINITIONPERITEM S"
				+ " on S.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID where S.STOCKROOM_ID = ? and S.PRODUCT_ID = ? order by SD.SEQUENCENUMBER", stockRoomID, productID)) {
			SizeDefinition size = new SizeDefinition(((Number) id).longValue());
			// genericLoadInfo then fills each size separately, one call per size.
			genericLoadInfo(size);
			sizes.add(size);
		}
		return sizes;
	}

	/** The size of the supplier product size, where the product offers it; null where it does not. */
	public SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long productID, long aggSupplierProductSizeID) throws ServerArchipelException {
		// -1 is the default when no row matches, which happens when the supplier size's size is
		// not a PRODUCTSIZE of the product. For example, a supplier size in size 12 for a product
		// without size 12 gives -1 and so null.
		long sizeID = selectLong("select S.SIZEDEFINITION_ID from AGGSUPPLIERPRODUCTSIZE S join PRODUCTSIZE PS on PS.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID"
				+ " where PS.PRODUCT_ID = ? and S.AGGSUPPLIERPRODUCTSIZE_ID = ?", -1L, productID, aggSupplierProductSizeID);
		if (sizeID < 0) {
			return null;
		}
		SizeDefinition size = new SizeDefinition(sizeID);
		genericLoadInfo(size);
		return size;
	}

	/** The id of a size whose unfinished size is the size (UNFINISHEDSIZEDEFINITION_ID); -1 when none refers to it. */
	public long getUnfinishedSizeID(long sdID) throws ServerArchipelException {
		// min() returns null when no size refers to sdID, which maps to -1. When several sizes
		// refer to it, the lowest id is returned.
		return selectLong("select min(SIZEDEFINITION_ID) from SIZEDEFINITION where UNFINISHEDSIZEDEFINITION_ID = ?", -1L, sdID);
	}

	/**
	 * Marks whether the product offers the size (PRODUCTSIZE), and with a customer (above 0) whether a line of the
	 * customer's product list has the product in the size; returns the size.
	 */
	public Object loadProductSizeDefined(SizeDefinition sd, long customerID, long productID) throws ServerArchipelException {
		// With customerID 0, only the PRODUCTSIZE check runs, on product and size. Above 0, the
		// exists clause also requires a product-list line, and its three values are bound after
		// the first two.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID, sd.getID()));
		sd.setProductSizeDefined(selectValue("select 1 from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?" + onlyIf(customerID > 0,
				" and exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ?)", values,
				customerID, productID, sd.getID()), values.toArray()) != null);
		return sd;
	}

	/** The size billing group that the size is billed in regardless of product group (SIZEBILLGROUPPERPRODGROUP); null when there is none. */
	public SizeBillingGroup loadSizeBillingGroupForSpecificSize(long sizeDefinitionID) throws ServerArchipelException {
		// Rows with a product group are skipped, so only the size's group-wide assignment counts.
		// min() gives null when nothing matches, which maps to the 0 default, and any id not above
		// 0 returns null.
		long sizeBillingGroupID = selectLong("select min(SIZEBILLINGGROUP_ID) from SIZEBILLGROUPPERPRODGROUP where SIZEDEFINITION_ID = ?"
				+ " and PRODUCTGROUP_ID is null", 0L, sizeDefinitionID);
		return sizeBillingGroupID > 0 ? new SizeBillingGroup(sizeBillingGroupID) : null;
	}

}
