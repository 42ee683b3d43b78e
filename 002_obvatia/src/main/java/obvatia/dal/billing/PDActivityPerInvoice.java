/*
 * Maps ACTIVITYPERINVOICE rows through PDTable, which is given the table, its id column and the
 * data columns; readColumns and bindColumns handle the data columns in that same order.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.product.Activity;
import obvatia.dal.PDTable;

/**
 * The activities that an invoice closed for its period (ACTIVITYPERINVOICE), with whether removing the invoice
 * restores their cut-off date.
 */
@Repository
public class PDActivityPerInvoice extends PDTable<ActivityPerInvoice> implements IPDActivityPerInvoice {

	public PDActivityPerInvoice() {
		super("ACTIVITYPERINVOICE", "ACTIVITYPERINVOICE_ID", "INVOICEHEADER_ID", "ACTIVITY_ID", "RESTORECUTOFFDATE");
	}

	@Override
	protected ActivityPerInvoice newRow(long id) {
		return new ActivityPerInvoice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ActivityPerInvoice activityPerInvoice) throws SQLException {
		// Each reference is rebuilt as an object holding only its id.
		activityPerInvoice.setInvoiceHeader(new InvoiceHeader(rs.getLong(index++)));
		activityPerInvoice.setActivity(new Activity(rs.getLong(index++)));
		// Only 'Y' reads as true; 'N', any other value and NULL all read as false, and bindColumns
		// writes back 'Y' or 'N'.
		activityPerInvoice.setRestoreCutOffDate("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ActivityPerInvoice activityPerInvoice) throws SQLException {
		setID(stmt, index++, activityPerInvoice.getInvoiceHeader());
		setID(stmt, index++, activityPerInvoice.getActivity());
		stmt.setString(index++, activityPerInvoice.isRestoreCutOffDate() ? "Y" : "N");
		return index;
	}
}
