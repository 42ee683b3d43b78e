/*
 * Writes the order that a settlement puts on an invoice line. Both create and store bind the same
 * seven values through one helper, then run the statement the caller prepared from CREATE or
 * STORE. The row is keyed by the invoice line's own id rather than a generated one, so create
 * returns that id unchanged. The logging create adds one log line only after the insert has gone
 * through.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The order that a settlement puts on an invoice line (INVOICELINEADJUST, one row per line, keyed by the line's id):
 * the quantity ordered for the reason code, from the start date to the end date.
 */
@Repository
public class PDInvoiceLineAdjust extends PersistenceDelegate<InvoiceLineAdjust> implements IPDInvoiceLineAdjust {

	public PDInvoiceLineAdjust() {
		// Both statements put INVOICELINE_ID last and list the other six columns in the same
		// order, which lets bind serve insert and update alike; keep the two lists aligned if a
		// column is added.
		CREATE = "insert into INVOICELINEADJUST (QUANTITY, REASONCODE_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP, INVOICELINE_ID) values (" + getParams(7) + ")";
		STORE = "update INVOICELINEADJUST set QUANTITY = ?, REASONCODE_ID = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINE_ID = ?";
	}

	/** Inserts the line's order, with a line in the log when withLog. */
	@Override
	public long create(InvoiceLineAdjust invoiceLineAdjust, boolean withLog) throws ServerArchipelException {
		long id = create(invoiceLineAdjust);
		if (withLog) {
			ExceptionHandlerServer.addToLogOnly("Order of " + invoiceLineAdjust.getQuantity() + " on invoice line " + id + " from " + invoiceLineAdjust.getStartDate());
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineAdjust invoiceLineAdjust, long sysUserID) throws Exception {
		bind(stmt, invoiceLineAdjust, sysUserID);
		stmt.executeUpdate();
		return invoiceLineAdjust.getID();
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineAdjust invoiceLineAdjust, long sysUserID) throws Exception {
		bind(stmt, invoiceLineAdjust, sysUserID);
		stmt.executeUpdate();
	}

	private static void bind(PreparedStatement stmt, InvoiceLineAdjust invoiceLineAdjust, long sysUserID) throws Exception {
		int index = 1;
		stmt.setDouble(index++, invoiceLineAdjust.getQuantity());
		// A missing reason code is written as SQL NULL, so the row then carries no reason.
		if (invoiceLineAdjust.getReasonCode() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceLineAdjust.getReasonCode().getID());
		}
		stmt.setDate(index++, invoiceLineAdjust.getStartDate());
		stmt.setDate(index++, invoiceLineAdjust.getEndDate());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the time of writing, taken on this server, not a value carried by the
		// object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// index is 7 here, so the line id fills the last placeholder: a value column on insert and
		// the where clause on update.
		stmt.setLong(index, invoiceLineAdjust.getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineAdjust invoiceLineAdjust) throws Exception {
		throw new UnsupportedOperationException("PDInvoiceLineAdjust.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLineAdjust.getCollection");
	}
}
