/*
 * Maps WEBORDER rows to WebOrder objects for the PDTable base. readColumns and bindColumns walk
 * the columns in the constructor's order and return the next free index. The web user is the only
 * link, kept as a stub with just its id.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.WebOrder;
import obvatia.dal.PDTable;

/**
 * The orders that web users place (WEBORDER): STATUS 1 once processed into delivery variations, by the web user
 * (WEBUSER_ID) who had it processed; OVERRULEDELSTD 'Y' when the ordered amounts overrule the delivery standards.
 */
@Repository
public class PDWebOrder extends PDTable<WebOrder> implements IPDWebOrder {

	public PDWebOrder() {
		super("WEBORDER", "WEBORDER_ID", "WEBORDERNUMBER", "CUSTOMERREFERENCE", "DELIVERYDATE", "OVERRULEDELSTD", "STATUS", "WEBUSER_ID");
	}

	@Override
	protected WebOrder newRow(long id) {
		return new WebOrder(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WebOrder order) throws SQLException {
		order.setWebOrderNumber(rs.getString(index++));
		order.setCustomerReference(rs.getString(index++));
		order.setDeliveryDate(rs.getDate(index++));
		order.setOverruleDelStd(rs.getString(index++));
		order.setStatus(rs.getInt(index++));
		// getLong gives 0 for an SQL NULL, so wasNull, checked straight after, is what tells a
		// missing web user from id 0.
		long webUserID = rs.getLong(index++);
		order.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WebOrder order) throws SQLException {
		stmt.setString(index++, order.getWebOrderNumber());
		// The customer reference is written as its toString text, or as NULL when absent.
		stmt.setString(index++, order.getCustomerReference() != null ? order.getCustomerReference().toString() : null);
		stmt.setDate(index++, order.getDeliveryDate());
		stmt.setString(index++, order.getOverruleDelStd());
		stmt.setInt(index++, order.getStatus());
		setID(stmt, index++, order.getWebUser());
		return index;
	}
}
