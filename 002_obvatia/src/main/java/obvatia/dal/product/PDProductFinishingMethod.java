/*
 * Reads and writes the links between a product and the finishing methods it offers. The parent
 * class drives the insert, update and delete statements given to the constructor, and it calls
 * create, store and remove to bind their parameters. A row is keyed by the pair of product id and
 * finishing-method id, and that pair is also the child's id. The loadAll overloads build one SQL
 * query, adding optional conditions and their bind values side by side. The web and special-charge
 * lookups all pass through the five-argument loadAll or through queryObjects.
 */
package obvatia.dal.product;

import obvatia.bl.billing.SpecialCharge;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** The finishing methods a product offers (PRODUCTFINISHINGMETHOD); the id is the finishing method's. */
@Repository
public class PDProductFinishingMethod extends PDPOChild<ProductFinishingMethod> implements IPDProductFinishingMethod {

	public PDProductFinishingMethod() {
		// The three statements bind their keys in different orders: insert takes product first,
		// update puts its SET values before the product and method keys, and delete takes product
		// then method; create, store, remove and removeProductFinishingMethod must keep these
		// orders.
		super("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")",
				"update PRODUCTFINISHINGMETHOD set SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?",
				"delete from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?");
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductFinishingMethod po, long sysUserID) throws Exception {
		// Parameters follow the insert's column order: product, finishing method, user, time.
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// No key is generated; the child keeps the finishing method's id as its own.
		return po.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductFinishingMethod po, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, parentID);
		stmt.setLong(4, po.getID());
		// No row updated means the product does not offer this finishing method, and that is
		// reported as NO_DATA_FOUND rather than passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ProductFinishingMethod po) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getID());
		stmt.executeUpdate();
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Needs the child's product to be set; storeAll sets it on every child before it hands the
		// list on.
		return ((ProductFinishingMethod) po).getProduct().getID();
	}

	/** Each finishing method is stored under the product given. */
	@Override
	public void storeAll(long parentID, ArrayList children) throws ServerArchipelException {
		// A null list stores nothing and never reaches the parent class.
		if (children == null) {
			return;
		}
		// Each element is cast, so a list holding any other type fails with ClassCastException
		// before anything is stored.
		for (Object child : children) {
			((ProductFinishingMethod) child).setProduct(new Product(parentID));
		}
		super.storeAll(parentID, children);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductFinishingMethod po) throws Exception {
		throw new UnsupportedOperationException("PDProductFinishingMethod.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductFinishingMethod.getCollection");
	}

	/** The product's finishing methods by code. */
	@Override
	public ArrayList loadAll(long productID) throws ServerArchipelException {
		// Returns every finishing method, active or not, including those with special charges,
		// with no customer filter.
		return loadAll(productID, false, true, -1L, -1L);
	}

	@Override
	public boolean existsFinMethodSize(long productID, long finishingMethodID) throws ServerArchipelException {
		// True when the select returns a value, meaning a PRODUCTFINISHINGMETHOD row exists for
		// the pair.
		return selectValue("select 1 from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?", productID, finishingMethodID) != null;
	}

	@Override
	public void removeProductFinishingMethod(long productID, long finishingMethodID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Reuses the delete statement from the constructor, binding product then method.
			// Unlike store, a delete that matches no row is not an error.
			stmt = Transaction.getConnection().prepareStatement(REMOVE);
			stmt.setLong(1, productID);
			stmt.setLong(2, finishingMethodID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public ArrayList getAllProductFinishingMethods(long productID) throws ServerArchipelException {
		return loadAll(productID);
	}

	/** The product's active finishing methods in the customer's product list for the size, for the web (the star size: for any size). */
	public ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long customerID, long productID, long sizeID, long webUserLanguageID, long sizeStarID) throws ServerArchipelException {
		// Passing the star size means no size filter, because the size test is only added for ids
		// above 0. For example, sizeID 12 with sizeStarID 12 becomes -1, which leaves the customer
		// filter alone.
		return loadAll(productID, true, true, customerID, sizeID == sizeStarID ? -1L : sizeID);
	}

	public ArrayList loadAll(long productID, boolean onlyActive, boolean withSpecialCharges) throws ServerArchipelException {
		return loadAll(productID, onlyActive, withSpecialCharges, -1L, -1L);
	}

	/**
	 * The product's finishing methods by code: only active ones where asked, without those that carry a special charge
	 * for the product unless withSpecialCharges, and with a customer only those in its product list (for the size, when
	 * one is given).
	 */
	public ArrayList loadAll(long productID, boolean onlyActive, boolean withSpecialCharges, long priceListCustomerID, long priceListSizeDefinitionID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductFinishingMethod> al = new ArrayList<ProductFinishingMethod>();
		try {
			// The values list must grow in the same order as the placeholders appear in the SQL,
			// because it is bound by position; productID comes first for pf.PRODUCT_ID.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID));
			// Example: onlyActive true, withSpecialCharges false and customer 7 with size -1 give
			// values [id, 1, 7]. The conditions are then the ACTIVE test, the special-charge
			// not-exists test (which has no placeholder) and the customer exists test.
			String conditions = onlyIf(onlyActive, " and fm.ACTIVE = ?", values, 1) + (withSpecialCharges ? ""
					: " and not exists (select 1 from PRODUCTFINMETHODSPECIALCHARGE sc where sc.PRODUCT_ID = pf.PRODUCT_ID and sc.FINISHINGMETHOD_ID = pf.FINISHINGMETHOD_ID)");
			if (priceListCustomerID > 0) {
				values.add(priceListCustomerID);
				conditions += " and exists (select 1 from PRODUCTLISTPERCUSTOMER plpc where plpc.CUSTOMER_ID = ? and plpc.PRODUCT_ID = pf.PRODUCT_ID"
						+ " and plpc.FINISHINGMETHOD_ID = pf.FINISHINGMETHOD_ID"
						+ onlyIf(priceListSizeDefinitionID > 0, " and plpc.SIZEDEFINITION_ID = ?", values, priceListSizeDefinitionID) + ")";
			}
			stmt = prepare("select fm.FINISHINGMETHOD_ID, fm.CODE from PRODUCTFINISHINGMETHOD pf, FINISHINGMETHOD fm"
					+ " where pf.FINISHINGMETHOD_ID = fm.FINISHINGMETHOD_ID and pf.PRODUCT_ID = ?" + conditions + " order by fm.CODE", values.toArray());
			rs = stmt.executeQuery();
			// A single Product instance is shared by every row returned.
			Product product = new Product(productID);
			while (rs.next()) {
				// Column 1 is the finishing method's id, which becomes the child's id.
				ProductFinishingMethod pf = new ProductFinishingMethod(rs.getLong(1));
				pf.setCode(rs.getString(2));
				pf.setProduct(product);
				pf.setDbFlag('X');
				al.add(pf);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public ArrayList loadRelatedSpecialCharges(long productID, long finishingMethodID, int chargeType, boolean perDeliveredPiece) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID, finishingMethodID, chargeType));
		// With perDeliveredPiece true the PERDELIVEREDPIECE column is not filtered, so all charges
		// come back. With false, only rows marked "N" are returned.
		return queryObjects("select SPECIALCHARGE_ID from PRODUCTFINMETHODSPECIALCHARGE where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ? and CHARGETYPE = ?"
				+ onlyIf(!perDeliveredPiece, " and PERDELIVEREDPIECE = ?", values, "N") + " order by SPECIALCHARGE_ID", rs -> new SpecialCharge(rs.getLong(1)),
				values.toArray());
	}

	public ArrayList loadRelatedSpecialCharges(long productID, long finishingMethodID, int chargeType) throws ServerArchipelException {
		// Defaults to true, so no PERDELIVEREDPIECE filter is applied.
		return loadRelatedSpecialCharges(productID, finishingMethodID, chargeType, true);
	}
}
