/*
 * Maps WORKORDERREFERENCECUSTOMER with only its id column for the base class and sets the expected
 * complete date with plain SQL. updateExpectedCompleteDateForReference writes the date into every
 * row that pairs the reference number with the customer.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The customers of a work order reference number (WORKORDERREFERENCECUSTOMER), with the date their orders are expected complete. */
@Repository
public class PDWorkOrderReferenceCustomer extends PDGarmentTable<WorkOrderReferenceCustomer> implements IPDWorkOrderReferenceCustomer {

	public PDWorkOrderReferenceCustomer() {
		super("WORKORDERREFERENCECUSTOMER", "WORKORDERREFERENCECUSTOMER_ID");
	}

	@Override
	protected WorkOrderReferenceCustomer newRow(long id) {
		return new WorkOrderReferenceCustomer(id);
	}

	/**
	 * No data columns are read or bound, so the index is returned unchanged.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, WorkOrderReferenceCustomer po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WorkOrderReferenceCustomer po) throws SQLException {
		return index;
	}

	/** Sets the date the orders of the customer (iD) under the reference number are expected complete. */
	@Override
	public void updateExpectedCompleteDateForReference(Date date, long workOrderReferenceNumberID, long iD) throws ServerArchipelException {
		// iD is matched against CUSTOMER_ID. When no row pairs the two ids, nothing changes.
		update("update WORKORDERREFERENCECUSTOMER set EXPECTEDCOMPLETEDATE = ? where WORKORDERREFERENCENUMBER_ID = ? and CUSTOMER_ID = ?", date, workOrderReferenceNumberID, iD);
	}
}
