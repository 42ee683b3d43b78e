/*
 * Builds, for one customer, a lookup of the inventory category that invoice lines are booked
 * under, keyed by client category, use for invoicing and product. One join of
 * INVENTORYCATEGORYPRODUCT with INVENTORYCATEGORY takes the customer's own categories and those of
 * its country that belong to no customer. Rows with a null CUSTOMER_ID come first, so country rows
 * are put into the Hashtable before customer rows, and a customer row with the same key replaces
 * the country one. The generic create, store, loadInfo and getCollection operations all throw
 * UnsupportedOperationException.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.pwb.InventoryCategoryProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The inventory categories (INVENTORYCATEGORY, a customer's own or its country's) that the lines of a client
 * category's products are invoiced under, per use for invoicing (INVENTORYCATEGORYPRODUCT; no product: -1).
 */
@Repository
public class PDInventoryCategoryProduct extends PersistenceDelegate<InventoryCategoryProduct> implements IPDInventoryCategoryProduct {

	/**
	 * Per "clientCategoryID*useForInvoicing*productID" (as InvoiceLineUtilityBean.getInventoryCategory asks), its
	 * inventory category: the customer's own over its country's.
	 */
	public Hashtable getAllInventoryCategoryUseForInvoicingPerCustomer(long customerID, long countryID) throws ServerArchipelException {
		Hashtable categories = new Hashtable();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The two arguments follow the order of the placeholders: customerID first, then
			// countryID.
			stmt = prepare("select ICP.CLIENTCATEGORY_ID, ICP.USEFORINVOICING, ICP.PRODUCT_ID, IC.INVENTORYCATEGORY_ID, IC.CATEGORYCODE"
					+ " from INVENTORYCATEGORYPRODUCT ICP, INVENTORYCATEGORY IC where IC.INVENTORYCATEGORY_ID = ICP.INVENTORYCATEGORY_ID"
					+ " and (IC.CUSTOMER_ID = ? or (IC.CUSTOMER_ID is null and IC.COUNTRY_ID = ?)) order by IC.CUSTOMER_ID nulls first", customerID, countryID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InventoryCategory category = new InventoryCategory(rs.getLong(4));
				category.setCategoryCode(rs.getString(5));
				long productID = rs.getLong(3);
				// getLong reads a missing product as 0, so wasNull turns it into -1. A client
				// category 12 with use 1 and no product then gets the key "12*1*-1".
				if (rs.wasNull()) productID = -1;
				// When two rows share a key, only the last one put is kept. Given the ordering,
				// that is the customer's own category.
				categories.put(rs.getLong(1) + "*" + rs.getInt(2) + "*" + productID, category);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs whether or not the query failed, closing the result set before its statement.
			DbUtils.close(rs, stmt);
		}
		return categories;
	}

	@Override
	public long create(PreparedStatement stmt, InventoryCategoryProduct po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInventoryCategoryProduct.create");
	}

	@Override
	public void store(PreparedStatement stmt, InventoryCategoryProduct po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInventoryCategoryProduct.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InventoryCategoryProduct po) throws Exception {
		throw new UnsupportedOperationException("PDInventoryCategoryProduct.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInventoryCategoryProduct.getCollection");
	}
}
