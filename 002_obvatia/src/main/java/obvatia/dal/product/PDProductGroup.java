/*
 * Maps product-group rows to ProductGroup objects for the shared code-table base, which supplies
 * the select and save statements. readColumns and bindColumns must read and bind the same columns
 * in the same order. The query methods pass a WHERE fragment and its values, in placeholder order,
 * to selectInOrder.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The product groups (table PRODUCTGROUP): code, description and the activity their products belong to.
 */
@Repository
public class PDProductGroup extends PDCodeTable<ProductGroup> implements IPDProductGroup {

	public PDProductGroup() {
		// readColumns and bindColumns both handle the code first and then these two columns, in
		// this order.
		super("PRODUCTGROUP", "DESCRIPTION", "ACTIVITY_ID");
	}

	@Override
	protected ProductGroup newRow(long id) {
		return new ProductGroup(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ProductGroup productGroup) throws SQLException {
		productGroup.setCode(rs.getString(index++));
		// Clearing the descriptions first means a re-read replaces the description instead of
		// adding a second one.
		productGroup.removeAllDescriptions();
		productGroup.addDescription(new DescriptionObject('U', null, rs.getString(index++)));
		long activityID = rs.getLong(index++);
		// getLong returns 0 for SQL NULL, so wasNull is what tells a missing activity apart from
		// an id of 0.
		productGroup.setActivity(rs.wasNull() ? null : new Activity(activityID));
		return index;
	}

	/** Binds code, description (the one the group carries, as read) and activity, in that order. */
	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ProductGroup productGroup) throws SQLException {
		ArrayList descriptions = productGroup.getAllDescriptions();
		stmt.setString(index++, productGroup.getCode());
		// When the group holds no description objects, the plain string description is written
		// instead.
		stmt.setString(index++, descriptions == null || descriptions.isEmpty() ? productGroup.getStrDescription()
				: ((DescriptionObject) descriptions.get(0)).getDescription());
		setID(stmt, index++, productGroup.getActivity());
		return index;
	}

	/** The product groups the customer has (PRODUCTGROUPPERCUSTOMER) and uses (ACTIVE 'Y'). */
	public ArrayList getCollectionForCustomer(long customerID, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		// "Y" binds PGC.ACTIVE and customerID binds PGC.CUSTOMER_ID, in that order.
		return selectInOrder("PRODUCTGROUP_ID in (select PGC.PRODUCTGROUP_ID from PRODUCTGROUPPERCUSTOMER PGC where PGC.ACTIVE = ? and PGC.CUSTOMER_ID = ?)",
				"Y", customerID);
	}

	/** The product groups that one of the customers has and uses, each once. */
	public ArrayList<ProductGroup> getCollectionForWeb(ArrayList<Long> customerIds, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		values.add("Y");
		// Values are "Y" first, then one value per customer id in list order, matching the ACTIVE
		// placeholder followed by the placeholders that prepareConditionsForSqlInSplitted builds
		// for customerIds.size() ids. Because the test is an in-subquery, a group held by several
		// customers still appears once.
		values.addAll(customerIds);
		return selectInOrder("PRODUCTGROUP_ID in (select PGC.PRODUCTGROUP_ID from PRODUCTGROUPPERCUSTOMER PGC where PGC.ACTIVE = ? and "
				+ ABSUtil.prepareConditionsForSqlInSplitted("PGC.CUSTOMER_ID", customerIds.size()) + ")", values.toArray());
	}

	/** The product group of the product; null when it has none. */
	public ProductGroup getProductGroupForProduct(long productID) throws ServerArchipelException {
		ArrayList<ProductGroup> groups = selectInOrder("PRODUCTGROUP_ID = (select P.PRODUCTGROUP_ID from PRODUCT P where P.PRODUCT_ID = ?)", productID);
		// The list is empty when the product does not exist or has no group.
		return groups.isEmpty() ? null : groups.get(0);
	}
}
