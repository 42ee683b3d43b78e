package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The product groups (table PRODUCTGROUP): code, description and the activity their products belong to.
 */
@Repository
public class PDProductGroup extends PersistenceDelegate<ProductGroup> implements IPDProductGroup {

	private static final String SELECT = "select PRODUCTGROUP_ID, CODE, DESCRIPTION, ACTIVITY_ID, SYSTEMUSER_ID, TIMESTAMP from PRODUCTGROUP";

	public PDProductGroup() {
		CREATE = "insert into PRODUCTGROUP (CODE, DESCRIPTION, ACTIVITY_ID, SYSTEMUSER_ID, TIMESTAMP, PRODUCTGROUP_ID) values (" + getParams(6) + ")";
		STORE = "update PRODUCTGROUP set CODE = ?, DESCRIPTION = ?, ACTIVITY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTGROUP_ID = ?";
		REMOVE = "delete from PRODUCTGROUP where PRODUCTGROUP_ID = ?";
		LOAD = SELECT + " where PRODUCTGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTGROUP where PRODUCTGROUP_ID = ? for update";
	}

	/** Binds code, description (the one the group carries, as read), activity, user, timestamp and id, in that order. */
	private long createOrStore(PreparedStatement stmt, ProductGroup productGroup, long sysUserID, boolean createOperation) throws Exception {
		long id = createOperation ? getTableNextID(Transaction.getConnection(), "PRODUCTGROUP") : productGroup.getID();
		ArrayList descriptions = productGroup.getAllDescriptions();
		stmt.setString(1, productGroup.getCode());
		stmt.setString(2, descriptions == null || descriptions.isEmpty() ? productGroup.getStrDescription()
				: ((DescriptionObject) descriptions.get(0)).getDescription());
		if (productGroup.getActivity() != null) {
			stmt.setLong(3, productGroup.getActivity().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, id);
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		productGroup.setID(id);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ProductGroup productGroup, long sysUserID) throws Exception {
		return createOrStore(stmt, productGroup, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ProductGroup productGroup, long sysUserID) throws Exception {
		createOrStore(stmt, productGroup, sysUserID, false);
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
			read(rs, productGroup);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, ProductGroup productGroup) throws SQLException {
		productGroup.setCode(rs.getString(2));
		productGroup.removeAllDescriptions();
		productGroup.addDescription(new DescriptionObject('U', null, rs.getString(3)));
		long activityID = rs.getLong(4);
		productGroup.setActivity(rs.wasNull() ? null : new Activity(activityID));
		productGroup.setSystemUserID(rs.getLong(5));
		productGroup.setTimestamp(rs.getTimestamp(6));
	}

	/** The product groups that the criteria select (on PRODUCTGROUP's columns), by code. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return select(SELECT + (where != null ? " where " + where : "") + " order by CODE", sc);
	}

	/** The product groups the customer has (PRODUCTGROUPPERCUSTOMER) and uses (ACTIVE 'Y'). */
	public ArrayList getCollectionForCustomer(long customerID, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		return select(SELECT + " where PRODUCTGROUP_ID in (select PGC.PRODUCTGROUP_ID from PRODUCTGROUPPERCUSTOMER PGC where PGC.ACTIVE = 'Y'"
				+ " and PGC.CUSTOMER_ID = ?) order by CODE", customerID);
	}

	/** The product groups that one of the customers has and uses, each once. */
	public ArrayList<ProductGroup> getCollectionForWeb(ArrayList<Long> customerIds, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		return select(SELECT + " where PRODUCTGROUP_ID in (select PGC.PRODUCTGROUP_ID from PRODUCTGROUPPERCUSTOMER PGC where PGC.ACTIVE = 'Y' and "
				+ ABSUtil.prepareConditionsForSqlInSplitted("PGC.CUSTOMER_ID", customerIds.size()) + ") order by CODE", customerIds.toArray());
	}

	/** The product group of the product; null when it has none. */
	public ProductGroup getProductGroupForProduct(long productID) throws ServerArchipelException {
		ArrayList<ProductGroup> groups = select(SELECT + " where PRODUCTGROUP_ID = (select P.PRODUCTGROUP_ID from PRODUCT P where P.PRODUCT_ID = ?)", productID);
		return groups.isEmpty() ? null : groups.get(0);
	}

	/** The product groups of the query, its values bound in their order (or the criteria's, where given). */
	private ArrayList<ProductGroup> select(String sql, Object... values) throws ServerArchipelException {
		ArrayList<ProductGroup> groups = new ArrayList<ProductGroup>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if (values.length == 1 && values[0] instanceof SelectionCriteria) {
				stmt = Transaction.getConnection().prepareStatement(sql);
				doBindVariables(stmt, (SelectionCriteria) values[0]);
			} else {
				stmt = prepare(sql, values);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductGroup group = new ProductGroup(rs.getLong(1));
				read(rs, group);
				group.setDbFlag('X');
				groups.add(group);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return groups;
	}
}
