package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The product groups (table PRODUCTGROUP): code, description and the activity their products belong to.
 */
@Repository
public class PDProductGroup extends PersistenceDelegate<ProductGroup> implements IPDProductGroup {

	public PDProductGroup() {
		LOAD = "select PRODUCTGROUP_ID, CODE, DESCRIPTION, ACTIVITY_ID, SYSTEMUSER_ID, TIMESTAMP from PRODUCTGROUP where PRODUCTGROUP_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ProductGroup productGroup, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductGroup.create");
	}

	@Override
	public void store(PreparedStatement stmt, ProductGroup productGroup, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductGroup.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductGroup productGroup) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, productGroup.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			productGroup.setCode(rs.getString(2));
			productGroup.removeAllDescriptions();
			productGroup.addDescription(new DescriptionObject('U', null, rs.getString(3)));
			long activityID = rs.getLong(4);
			productGroup.setActivity(rs.wasNull() ? null : new Activity(activityID));
			productGroup.setSystemUserID(rs.getLong(5));
			productGroup.setTimestamp(rs.getTimestamp(6));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductGroup.getCollection");
	}

	public ArrayList getCollectionForCustomer(long customerID, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductGroup.getCollectionForCustomer");
	}

	public ArrayList<ProductGroup> getCollectionForWeb(ArrayList<Long> customerIds, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductGroup.getCollectionForWeb");
	}

	public ProductGroup getProductGroupForProduct(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductGroup.getProductGroupForProduct");
	}
}
