/*
 * Reads and writes a product's sizes, where each row links a product to a size definition with a
 * sequence number and an active flag. The parent class drives the constructor's statements,
 * calling create, store, remove and loadInfo, while read fills a ProductSize from the shared
 * SELECT's columns. Most queries build SQL conditions and their bind values together in one list,
 * so the values always follow placeholder order. Several methods return plain SizeDefinition
 * objects through selectSizeDefinitions rather than ProductSize rows.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** The sizes a product offers (PRODUCTSIZE), each a size definition of the product's size type. */
@Repository
public class PDProductSize extends PDPOChild<ProductSize> implements IPDProductSize {

	/**
	 * read depends on these column positions: 1 size definition id, 2 code, 3 description, 4 size
	 * type, 5 sequence, 6 active, 7 legacy code. The string ends with the product placeholder so
	 * callers can append more "and" conditions and an order by.
	 */
	private static final String SELECT = "select sd.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION, sd.SIZETYPE_ID, ps.SEQUENCENUMBER, ps.ACTIVE, sd.LEGACYSIZECODE"
			+ " from PRODUCTSIZE ps, SIZEDEFINITION sd where ps.SIZEDEFINITION_ID = sd.SIZEDEFINITION_ID and ps.PRODUCT_ID = ?";

	public PDProductSize() {
		super("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")",
				"update PRODUCTSIZE set SEQUENCENUMBER = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?",
				"delete from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?");
		// LOAD adds the size-definition test after the product, which is the order loadInfo binds
		// them in.
		LOAD = SELECT + " and ps.SIZEDEFINITION_ID = ?";
	}

	/** Reads the columns of SELECT, from the size definition's code on, into the size of the product. */
	private static void read(ResultSet rs, ProductSize ps, Product product) throws SQLException {
		// Column 1 is skipped because the id is already set when the ProductSize is constructed.
		// ACTIVE is stored as 1 or 0, and any value other than 1 reads as inactive.
		ps.setCode(rs.getString(2));
		ps.setStrDescription(rs.getString(3));
		ps.setSizeType(new SizeType(rs.getLong(4)));
		ps.setSequenceNumber(rs.getShort(5));
		ps.setActive(rs.getInt(6) == 1);
		ps.setLegacySizeCode(rs.getString(7));
		ps.setProduct(product);
		ps.setDbFlag('X');
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductSize po, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getID());
		stmt.setShort(3, po.getSequenceNumber());
		// Active is written as 1 or 0, the same encoding read expects.
		stmt.setInt(4, po.isActive() ? 1 : 0);
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductSize po, long sysUserID) throws Exception {
		stmt.setShort(1, po.getSequenceNumber());
		stmt.setInt(2, po.isActive() ? 1 : 0);
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, parentID);
		stmt.setLong(6, po.getID());
		// No row updated means the product does not offer this size, and that is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ProductSize po) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getID());
		stmt.executeUpdate();
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((ProductSize) po).getProduct().getID();
	}

	/** A size flagged for deletion is removed from the product it is stored under. */
	@Override
	public void storeAll(long parentID, ArrayList children) throws ServerArchipelException {
		if (children == null) {
			return;
		}
		// Sets each child's product to parentID so that getParentID can read it.
		for (Object child : children) {
			((ProductSize) child).setProduct(new Product(parentID));
		}
		super.storeAll(parentID, children);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductSize po) throws Exception {
		// Needs po.getProduct() to be set; getProductSize builds such an object.
		stmt.setLong(1, po.getProduct().getID());
		stmt.setLong(2, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// No row for the pair is reported as NO_DATA_FOUND instead of leaving the object
			// partly filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po, po.getProduct());
		} finally {
			// Only the result set is closed here; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductSize.getCollection");
	}

	/** The product's sizes in their sequence, with the code and description of their size definition. */
	@Override
	public ArrayList loadAll(long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSize> al = new ArrayList<ProductSize>();
		try {
			// No active or star-size filter is applied, so every size of the product is returned.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " order by ps.SEQUENCENUMBER");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			Product product = new Product(productID);
			while (rs.next()) {
				ProductSize ps = new ProductSize(rs.getLong(1));
				read(rs, ps, product);
				al.add(ps);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public boolean existsProductSize(long productID, long sizeID) throws ServerArchipelException {
		// True when the select returns a value, meaning the product offers the size.
		return selectValue("select 1 from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", productID, sizeID) != null;
	}

	/**
	 * The sizes of products that the route assistant needs: those of the contract products' products in the contract
	 * products' sizes, and those that the product lists of the customers hold.
	 */
	public Object getAllProductSizesForRA(List<Long> customerIDList, List<Long> rsContractsProdIds, List<Long> rsContractProdSizeDef) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSize> al = new ArrayList<ProductSize>();
		try {
			// Column 8 adds the product id because rows span many products. The product and size
			// lists are tested independently, so any listed product paired with any listed size
			// matches. A size on some listed customer's product list matches as well.
			stmt = Transaction.getConnection().prepareStatement("select sd.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION, sd.SIZETYPE_ID, ps.SEQUENCENUMBER, ps.ACTIVE, sd.LEGACYSIZECODE, ps.PRODUCT_ID"
					+ " from PRODUCTSIZE ps, SIZEDEFINITION sd where ps.SIZEDEFINITION_ID = sd.SIZEDEFINITION_ID and (("
					+ ABSUtil.prepareConditionsForSqlInSplitted("ps.PRODUCT_ID", rsContractsProdIds.size()) + " and "
					+ ABSUtil.prepareConditionsForSqlInSplitted("ps.SIZEDEFINITION_ID", rsContractProdSizeDef.size())
					+ ") or exists (select 1 from PRODUCTLISTPERCUSTOMER plpc where plpc.PRODUCT_ID = ps.PRODUCT_ID and plpc.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID and "
					+ ABSUtil.prepareConditionsForSqlInSplitted("plpc.CUSTOMER_ID", customerIDList.size()) + ")) order by ps.PRODUCT_ID, ps.SEQUENCENUMBER");
			// Binding follows placeholder order: product ids, then size ids, then customer ids.
			// For example, 2 products, 1 size and 3 customers fill indexes 1 to 2, 3, and 4 to 6.
			int index = 1;
			for (List<Long> ids : List.of(rsContractsProdIds, rsContractProdSizeDef, customerIDList)) {
				for (Long id : ids) {
					stmt.setLong(index++, id);
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductSize ps = new ProductSize(rs.getLong(1));
				// Each row gets its own Product built from column 8, and the results are ordered
				// by product and then sequence.
				read(rs, ps, new Product(rs.getLong(8)));
				al.add(ps);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The size definitions of the product, but the star size, that a supplier product of the supplier has (AGGSUPPLIERPRODUCTSIZE), in the product's sequence. */
	public ArrayList getAllSizeDefForAggSupplierProductNoStar(long productID, long supplierID) throws ServerArchipelException {
		// The star size is excluded here by its code "*", whereas getFirstSize excludes it by id.
		return selectSizeDefinitions("select sd.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION from PRODUCTSIZE ps join SIZEDEFINITION sd"
				+ " on sd.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID where ps.PRODUCT_ID = ? and sd.CODE <> ? and exists (select 1 from AGGSUPPLIERPRODUCTSIZE s"
				+ " join AGGSUPPLIERPRODUCT p on p.AGGSUPPLIERPRODUCT_ID = s.AGGSUPPLIERPRODUCT_ID where p.SUPPLIER_ID = ? and s.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID)"
				+ " order by ps.SEQUENCENUMBER", productID, "*", supplierID);
	}

	/** The size definitions of the product, but the star size, for which the supplier has a price (SUPPLIERPRODUCT), in the product's sequence. */
	public ArrayList getAllSizeDefForProductPerSupplierNoStar(long productID, long supplierID) throws ServerArchipelException {
		return selectSizeDefinitions("select sd.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION from PRODUCTSIZE ps join SIZEDEFINITION sd"
				+ " on sd.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID where ps.PRODUCT_ID = ? and sd.CODE <> ? and exists (select 1 from SUPPLIERPRODUCT sp"
				+ " where sp.SUPPLIER_ID = ? and sp.PRODUCT_ID = ps.PRODUCT_ID and sp.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID) order by ps.SEQUENCENUMBER",
				productID, "*", supplierID);
	}

	/** The size definitions of the query (id, code, description). */
	private ArrayList<SizeDefinition> selectSizeDefinitions(String sql, Object... values) throws ServerArchipelException {
		// Only columns 1 to 3 are read, so the results carry no product, sequence or active flag.
		return queryObjects(sql, rs -> {
			SizeDefinition size = new SizeDefinition(rs.getLong(1));
			size.setCode(rs.getString(2));
			size.setStrDescription(rs.getString(3));
			return size;
		}, values);
	}

	/** The product's first size in its sequence but the star size; null when it has none. */
	public SizeDefinition getFirstSize(long productID, long sizeStarID) throws ServerArchipelException {
		// Ordering by sequence makes the first element the lowest-sequenced size other than
		// sizeStarID. The method returns null when the product has only the star size or no sizes
		// at all.
		ArrayList<SizeDefinition> sizes = selectSizeDefinitions("select sd.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION from PRODUCTSIZE ps join SIZEDEFINITION sd"
				+ " on sd.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID where ps.PRODUCT_ID = ? and ps.SIZEDEFINITION_ID <> ? order by ps.SEQUENCENUMBER",
				productID, sizeStarID);
		return sizes.isEmpty() ? null : sizes.get(0);
	}

	/** The highest sequence number among the sizes of the size's product (0 when it has none). */
	public int getMaxSequenceNumber(ProductSize productSize) throws ServerArchipelException {
		// Falls back to 0 when max returns no value. The result is narrowed to int.
		return (int) selectLong("select max(SEQUENCENUMBER) from PRODUCTSIZE where PRODUCT_ID = ?", 0L, productSize.getProduct().getID());
	}

	/** The size of the product with the size definition, by its keys only: load reads the rest (or finds no data). */
	public ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		// Does not touch the database; the ProductSize's id is the size definition's id.
		ProductSize ps = new ProductSize(sizeDefinitionID);
		ps.setProduct(new Product(productID));
		return ps;
	}

	/**
	 * A product-list line (plpc) that the distribution point has (PRODUCTLISTPERDISTRIBPOINT) and one that a distribution
	 * point of the department has, each where one is given (above 0), its id then added to the values.
	 */
	static String atDistributionPointAndDepartment(long distributionPointID, long departmentID, List<Object> values) {
		// When both ids are above 0, both conditions apply, so the line must satisfy each one.
		// Values are appended after the caller's existing values, distribution point first, so the
		// fragment must be placed after every earlier placeholder. For example, distribution point
		// 3 with department 0 appends only 3.
		return onlyIf(distributionPointID > 0, " and plpc.PRODUCTLISTPERCUSTOMER_ID in (select PLDP.PRODUCTLISTPERCUSTOMER_ID"
				+ " from PRODUCTLISTPERDISTRIBPOINT PLDP where PLDP.DISTRIBUTIONPOINT_ID = ?)", values, distributionPointID)
				+ onlyIf(departmentID > 0, " and plpc.PRODUCTLISTPERCUSTOMER_ID in (select PLDP.PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERDISTRIBPOINT PLDP"
						+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLDP.DISTRIBUTIONPOINT_ID where DP.DEPARTMENT_ID = ?)", values, departmentID);
	}

	/**
	 * The sizes of the product on the customer's product list (CPL) in lines valid on the delivery date that the
	 * distribution point and the department have (where given), in the product's sequence.
	 */
	public ArrayList getProductSizeFromCPL(long customerID, long productID, long distribPointID, long departmentID, Date deliveryDate) throws ServerArchipelException {
		// deliveryDate is bound twice, once for each end of the validity range. Both ends are
		// inclusive, and a null DATEACTIVE or DATEINACTIVE leaves that end open. The
		// distribution-point and department values follow these four.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID, customerID, deliveryDate, deliveryDate));
		return selectSizeDefinitions("select sd.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION from PRODUCTSIZE ps join SIZEDEFINITION sd"
				+ " on sd.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID where ps.PRODUCT_ID = ? and exists (select 1 from PRODUCTLISTPERCUSTOMER plpc"
				+ " where plpc.CUSTOMER_ID = ? and plpc.PRODUCT_ID = ps.PRODUCT_ID and plpc.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID"
				+ " and (plpc.DATEACTIVE is null or plpc.DATEACTIVE <= ?) and (plpc.DATEINACTIVE is null or plpc.DATEINACTIVE >= ?)"
				+ atDistributionPointAndDepartment(distribPointID, departmentID, values) + ") order by ps.SEQUENCENUMBER", values.toArray());
	}

	/** The sequence number of the size in the product (0 when the product does not offer it). */
	public short getSequenceOfProductSize(long productID, long sizeID) throws ServerArchipelException {
		// Falls back to 0 when no row exists, and the result is narrowed to short.
		return (short) selectLong("select SEQUENCENUMBER from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", 0L, productID, sizeID);
	}

	/**
	 * The active sizes of the product that a web user may order, in their sequence, without the star size; with a size
	 * selection other than 0 only those on a line of the customer's product list valid today.
	 */
	public ArrayList<ProductSize> getSizeDefinitionsForWeb(long productID, long customerID, long webUserLanguageID, long sizeStarId, int webUserSizeSelection) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSize> al = new ArrayList<ProductSize>();
		try {
			Date today = ABSUtil.getTruncSysdate();
			// Values follow the placeholders in order: product (from SELECT), then 1 for
			// ps.ACTIVE, then sizeStarId for the not-equal test; the customer and today's date
			// twice come after them. The star size is excluded by id here.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID, 1, sizeStarId));
			String onCustomerList = onlyIf(webUserSizeSelection != 0, " and exists (select 1 from PRODUCTLISTPERCUSTOMER plpc"
					+ " where plpc.CUSTOMER_ID = ? and plpc.PRODUCT_ID = ps.PRODUCT_ID and plpc.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID"
					+ " and (plpc.DATEACTIVE is null or plpc.DATEACTIVE <= ?) and (plpc.DATEINACTIVE is null or plpc.DATEINACTIVE >= ?))", values, customerID, today, today);
			// SELECT's columns are reused, so read can fill every field, including the legacy
			// code.
			stmt = prepare(SELECT + " and ps.ACTIVE = ? and ps.SIZEDEFINITION_ID <> ?" + onCustomerList + " order by ps.SEQUENCENUMBER", values.toArray());
			rs = stmt.executeQuery();
			Product product = new Product(productID);
			while (rs.next()) {
				ProductSize ps = new ProductSize(rs.getLong(1));
				read(rs, ps, product);
				al.add(ps);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The sizes of the product, in its sequence, that a catalogue line of the supplier (SUPPLIERPRODUCT) can take;
	 * with shouldCheckAlsoAlreadyUsedSizeDef without those that another of the supplier's lines for the product
	 * (not the line supplierProductID) already has.
	 */
	public ArrayList getSizesAvailableForProductsPerSupplier(long productID, long supplierProductID, long supplierID, boolean shouldCheckAlsoAlreadyUsedSizeDef) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID));
		// supplierID then supplierProductID bind the not-exists test. Excluding supplierProductID
		// stops the line being edited from ruling out its own size.
		String notUsed = onlyIf(shouldCheckAlsoAlreadyUsedSizeDef, " and not exists (select 1 from SUPPLIERPRODUCT sp where sp.SUPPLIER_ID = ?"
				+ " and sp.PRODUCT_ID = ps.PRODUCT_ID and sp.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID and sp.SUPPLIERPRODUCT_ID <> ?)", values, supplierID, supplierProductID);
		return selectSizeDefinitions("select sd.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION from PRODUCTSIZE ps join SIZEDEFINITION sd"
				+ " on sd.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID where ps.PRODUCT_ID = ?" + notUsed + " order by ps.SEQUENCENUMBER", values.toArray());
	}

	/**
	 * The sizes of the product (of the size type, when one is given): only active ones, with or without the star
	 * size, and with a customer only those in the customer's price list (for the finishing method, when one is
	 * given; valid at cDate, when one is given). A size with a price is one in the customer's price list.
	 */
	public ArrayList loadAll(long productID, long sizeTypeID, long cDate, boolean onlyActive, boolean onlyWithPrice, boolean withStarSize, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSize> al = new ArrayList<ProductSize>();
		try {
			// The price-list filter applies exactly when the customer id is above 0. onlyWithPrice
			// set with customer 0 gives 0, which adds no filter, and customer 9 gives 9 whether or
			// not onlyWithPrice is set.
			long customerID = onlyWithPrice || filterForPriceListPerCustomer_CustomerID > 0 ? filterForPriceListPerCustomer_CustomerID : -1;
			// cDate is in epoch milliseconds; 0 or less means no validity-date condition.
			Date date = cDate > 0 ? new Date(cDate) : null;
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID));
			// Values build in placeholder order: product, size type, 1, "*", then customer,
			// finishing method and the date twice, each added only with its condition.
			String conditions = onlyIf(sizeTypeID > 0, " and sd.SIZETYPE_ID = ?", values, sizeTypeID) + onlyIf(onlyActive, " and ps.ACTIVE = ?", values, 1)
					+ onlyIf(!withStarSize, " and sd.CODE <> ?", values, "*");
			if (customerID > 0) {
				values.add(customerID);
				conditions += " and exists (select 1 from PRODUCTLISTPERCUSTOMER plpc where plpc.CUSTOMER_ID = ? and plpc.PRODUCT_ID = ps.PRODUCT_ID"
						+ " and plpc.SIZEDEFINITION_ID = ps.SIZEDEFINITION_ID"
						+ onlyIf(filterForPriceListPerCustomer_FinMethodID > 0, " and plpc.FINISHINGMETHOD_ID = ?", values, filterForPriceListPerCustomer_FinMethodID)
						+ onlyIf(date != null, " and (plpc.DATEACTIVE is null or plpc.DATEACTIVE <= ?) and (plpc.DATEINACTIVE is null or plpc.DATEINACTIVE >= ?)",
								values, date, date) + ")";
			}
			// This select has no LEGACYSIZECODE column, so the fields are read inline rather than
			// through read, and the legacy code stays unset.
			stmt = prepare("select sd.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION, sd.SIZETYPE_ID, ps.SEQUENCENUMBER, ps.ACTIVE"
					+ " from PRODUCTSIZE ps, SIZEDEFINITION sd where ps.SIZEDEFINITION_ID = sd.SIZEDEFINITION_ID and ps.PRODUCT_ID = ?" + conditions
					+ " order by ps.SEQUENCENUMBER", values.toArray());
			rs = stmt.executeQuery();
			Product product = new Product(productID);
			while (rs.next()) {
				ProductSize ps = new ProductSize(rs.getLong(1));
				ps.setCode(rs.getString(2));
				ps.setStrDescription(rs.getString(3));
				ps.setSizeType(new SizeType(rs.getLong(4)));
				ps.setSequenceNumber(rs.getShort(5));
				ps.setActive(rs.getInt(6) == 1);
				ps.setProduct(product);
				ps.setDbFlag('X');
				al.add(ps);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Every size of the product becomes inactive. */
	public void setAllProductSizesToInactive(long productID) throws ServerArchipelException {
		// Rows are kept and only marked inactive (0), stamped with the current user and time.
		update("update PRODUCTSIZE set ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ?", 0, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), productID);
	}

	/** The size is billed in its billing group regardless of product group (SIZEBILLGROUPPERPRODGROUP without a product group). */
	public void updateSizeBillingGroupOfProductSize(SizeDefinition sd) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The update runs first, targeting only the row without a product group. The insert, with
		// a new id from getTableNextID, runs only when the update touched no row.
		// sd.getSizeBillingGroup() must not be null.
		if (update("update SIZEBILLGROUPPERPRODGROUP set SIZEBILLINGGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SIZEDEFINITION_ID = ?"
				+ " and PRODUCTGROUP_ID is null", sd.getSizeBillingGroup().getID(), getSysUserID(), now, sd.getID()) == 0) {
			try {
				update("insert into SIZEBILLGROUPPERPRODGROUP (SIZEBILLGROUPPERPRODGROUP_ID, SIZEDEFINITION_ID, SIZEBILLINGGROUP_ID, SYSTEMUSER_ID, TIMESTAMP)"
						+ " values (?, ?, ?, ?, ?)", getTableNextID("SIZEBILLGROUPPERPRODGROUP"), sd.getID(), sd.getSizeBillingGroup().getID(), getSysUserID(), now);
			} catch (SQLException e) {
				// An SQLException from the insert is passed to ExceptionHandlerServer.handle.
				ExceptionHandlerServer.handle(e);
			}
		}
	}

}
