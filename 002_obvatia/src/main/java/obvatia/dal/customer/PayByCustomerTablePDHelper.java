/*
 * Finds the customers that pay for another customer. It reads the distinct PAYBYCUSTOMER_ID values
 * from CUSTOMERBILLINGINFO, adds them as an IN condition to the caller's criteria, and passes
 * those criteria to the customer delegate.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** Loads the pay-by customers for the table of their search field. */
@Repository
public class PayByCustomerTablePDHelper {

	private IPDCustomer pdCustomer;

	/** The customers that pay for a customer (PAYBYCUSTOMER_ID of its billing info) and that the criteria select, by number. */
	public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Long> payByIDs = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT DISTINCT PAYBYCUSTOMER_ID FROM CUSTOMERBILLINGINFO WHERE PAYBYCUSTOMER_ID IS NOT NULL");
			rs = stmt.executeQuery();
			while (rs.next()) {
				payByIDs.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// With no pay-by ids, including when the handler returned after a failed query, an empty
		// list is returned without calling pdCustomer.
		if (payByIDs.isEmpty()) {
			return new ArrayList();
		}
		// The condition is added to the caller's own criteria object, so the caller sees it
		// afterwards. A null argument is replaced by fresh criteria.
		SelectionCriteria criteria = sc != null ? sc : new SelectionCriteria();
		criteria.addCondition("CUSTOMER_ID", SelectionCriteria.IN, payByIDs, SelectionCriteria.AND);
		return pdCustomer.getCollection(criteria);
	}

}
