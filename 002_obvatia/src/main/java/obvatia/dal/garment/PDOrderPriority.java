/*
 * Looks up order priorities through PDTable, with only the key mapped; its one query finds the
 * priority flagged as default for an order category.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OrderPriority;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The priorities of orders (ORDERPRIORITY), one of them the default of each order category. */
@Repository
public class PDOrderPriority extends PDGarmentTable<OrderPriority> implements IPDOrderPriority {

	public PDOrderPriority() {
		super("ORDERPRIORITY", "ORDERPRIORITY_ID");
	}

	@Override
	protected OrderPriority newRow(long id) {
		return new OrderPriority(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, OrderPriority po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, OrderPriority po) throws SQLException {
		return index;
	}

	/** The default priority of the order category; null when it has none. */
	@Override
	public OrderPriority getDefaultPriorityForPurchaseOrderCategory(int orderCategory) throws ServerArchipelException {
		// If several rows of a category are flagged Y, the lowest ORDERPRIORITY_ID wins because of
		// the order by and selectRow's first-row pick.
		return selectRow("ORDERCATEGORY = ? and ISDEFAULT = ? order by ORDERPRIORITY_ID", orderCategory, "Y");
	}
}
