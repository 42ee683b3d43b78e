/*
 * Records on a route assistant transaction which object it produced. Each
 * updateRouteAssistantTransaction overload passes its own column and the object's id to link,
 * which writes that id and a fresh timestamp onto the transaction row.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The changes that a route assistant asked for on a route (ROUTEASSISTANTTRANSACTION): each, once made, points at
 * what it made (a standard delivery line, a product list line or a rental quantity adjustment).
 */
@Repository
public class PDRouteAssistantTransaction implements IPDRouteAssistantTransaction {

	public void updateRouteAssistantTransaction(long routeAssistantTransactionID, StandardDeliveryLine standardDeliveryLine) throws ServerArchipelException {
		// The object must already have its id, since only getID is stored.
		link(routeAssistantTransactionID, "STANDARDDELIVERYLINE_ID", standardDeliveryLine.getID());
	}

	public void updateRouteAssistantTransaction(long routeAssistantTransactionID, ProductListPerCustomer productListPerCustomer)
			throws ServerArchipelException {
		link(routeAssistantTransactionID, "PRODUCTLISTPERCUSTOMER_ID", productListPerCustomer.getID());
	}

	public void updateRouteAssistantTransaction(long routeAssistantTransactionID, RentalQuantityAdjustment rentalQuantityAdjustment)
			throws ServerArchipelException {
		link(routeAssistantTransactionID, "RENTALQUANTITYADJUSTMENT_ID", rentalQuantityAdjustment.getID());
	}

	/** The transaction points at what it made (its id in the column). */
	private static void link(long routeAssistantTransactionID, String column, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The column name is joined into the SQL text rather than bound, so only the three
			// fixed names passed by the overloads reach it.
			stmt = Transaction.getConnection().prepareStatement("update ROUTEASSISTANTTRANSACTION set " + column + " = ?, TIMESTAMP = ?"
					+ " where ROUTEASSISTANTTRANSACTION_ID = ?");
			stmt.setLong(1, id);
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, routeAssistantTransactionID);
			// An id that matches no row updates nothing and raises no error, and the row's other
			// link columns are left as they were.
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
