/*
 * Reads correction types through the PersistenceDelegate base. LOAD is the query whose statement
 * loadInfo fills one type by ID, and a separate query maps every code to its ID. Create, store and
 * getCollection always throw UnsupportedOperationException, so this class only reads types.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The kinds of correction that a correction invoice line holds (INVOICECORRECTIONTYPE), known by
 * their code: 103/104 a price subtraction/addition over an interval, 105/106 a discount
 * recalculation (subtraction/addition) over an interval, 102, 109 and 110 the quantity and rent
 * stop corrections.
 */
@Repository
public class PDInvoiceCorrectionType extends PersistenceDelegate<InvoiceCorrectionType> implements IPDInvoiceCorrectionType {

	public PDInvoiceCorrectionType() {
		// The column order fixes the indexes that loadInfo reads: 2 is the code, 3 the system user
		// and 4 the timestamp. Column 1, the ID, is not read back.
		LOAD = "select INVOICECORRECTIONTYPE_ID, CODE, SYSTEMUSER_ID, TIMESTAMP from INVOICECORRECTIONTYPE where INVOICECORRECTIONTYPE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceCorrectionType correctionType, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInvoiceCorrectionType.create");
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceCorrectionType correctionType, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInvoiceCorrectionType.store");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceCorrectionType.getCollection");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceCorrectionType correctionType) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, correctionType.getID());
			rs = stmt.executeQuery();
			// A missing ID is reported as an SQLException with the NO_DATA_FOUND code, so the
			// object is never left unfilled without an error.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			correctionType.setCode(rs.getString(2));
			correctionType.setSystemUserID(rs.getLong(3));
			correctionType.setTimestamp(rs.getTimestamp(4));
		} finally {
			// Only the result set is closed here, because the statement is passed in by the
			// caller.
			DbUtils.close(rs);
		}
	}

	/** The IDs (Long) of all correction types by their code. */
	@Override
	public HashMap allInvoiceCorrectionTypesCodePerID() throws ServerArchipelException {
		// Keys are code strings and values are Long IDs. If a code appears twice, the last row
		// read wins, and the query sets no order.
		HashMap idsPerCode = new HashMap();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CODE, INVOICECORRECTIONTYPE_ID from INVOICECORRECTIONTYPE");
			rs = stmt.executeQuery();
			while (rs.next()) {
				idsPerCode.put(rs.getString(1), Long.valueOf(rs.getLong(2)));
			}
		} catch (SQLException e) {
			// If handle returns, the method returns the entries read before the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return idsPerCode;
	}
}
