/*
 * Marks delivered quantities as invoiced. It reuses one update statement for each wearer inventory
 * in the list and closes the statement in a finally block.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerInventory;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The quantities delivered per wearer inventory on a driving date (table DELIVEREDQTYPERINVENTORY).
 */
@Repository
public class PDDeliveredQtyPerInventory implements IPDDeliveredQtyPerInventory {

	public void setLinesToInvoiced(long invoiceHeaderID, ArrayList wearerInventories, Date drivingDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only rows not yet on an invoice are changed. Running the call again for the same
			// inventories and date leaves rows invoiced earlier on their first invoice.
			stmt = Transaction.getConnection().prepareStatement("update DELIVEREDQTYPERINVENTORY set INVOICEHEADER_ID = ? where WEARERINVENTORY_ID = ? and DELIVERYDATE = ? and INVOICEHEADER_ID is null");
			// Each element must be a WearerInventory. An empty list runs no update.
			for (Object wearerInventory : wearerInventories) {
				stmt.setLong(1, invoiceHeaderID);
				stmt.setLong(2, ((WearerInventory) wearerInventory).getID());
				stmt.setDate(3, drivingDate);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			// If the handler returns, the updates already run are not undone here.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
