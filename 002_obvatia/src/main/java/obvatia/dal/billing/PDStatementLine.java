/*
 * Writes statement lines and reads back the invoices a statement lists. Only create and
 * getInvoicesToPrintForStatement do any work; the other persistence methods throw
 * UnsupportedOperationException. create takes the next STATEMENTLINE id, binds the line's fields
 * in CREATE's column order and inserts one row per call. The print query joins each statement's
 * INVOICEHEADER row through its lines to their AR transactions.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.StatementLine;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The lines of a statement (STATEMENTLINE): one per open AR transaction or finance charge, under the
 * statement's INVOICEHEADER row. The statement run creates them; the rest is not reached by a job.
 */
@Repository
public class PDStatementLine extends PersistenceDelegate<StatementLine> implements IPDStatementLine {

	public PDStatementLine() {
		// The 13 columns here fix the bind order in create: every setter there must stay at the
		// same position, with the two audit columns last.
		CREATE = "insert into STATEMENTLINE (STATEMENTLINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT, PERCENTAGE, DEBITCREDIT, "
				+ "TRANSACTIONTYPE_ID, TRANSACTIONDATE, TRANSACTIONREFERENCE, DELTOCUSTOMER_LINK_ID, ARTRANSACTION_ID, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(13) + ")";
	}

	@Override
	public long create(PreparedStatement stmt, StatementLine sl, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "STATEMENTLINE");
		// The id goes on the line before the insert runs, so a failed executeUpdate leaves the
		// object holding an id that has no row.
		sl.setID(id);
		int index = 1;
		stmt.setLong(index++, id);
		setID(stmt, index++, sl.getStatementHeader());
		setID(stmt, index++, sl.getInvoiceLineType());
		stmt.setDouble(index++, sl.getAmount());
		stmt.setDouble(index++, sl.getPercentage());
		stmt.setString(index++, sl.getDebitCredit());
		// The line's transaction is what fills TRANSACTIONTYPE_ID, the seventh column.
		setID(stmt, index++, sl.getTransaction());
		stmt.setDate(index++, sl.getTransactionDate());
		stmt.setString(index++, sl.getTransactionReference());
		setID(stmt, index++, sl.getDelToCustomer());
		setID(stmt, index++, sl.getARTransaction());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, StatementLine sl, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StatementLine sl) throws Exception {
		throw new UnsupportedOperationException("loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	/**
	 * The numbers of the invoices that the lines of the statements (their numbers) list, each statement's lines up to its
	 * print cut-off date (the date of the same place in the second list, when there is one).
	 */
	public ArrayList getInvoicesToPrintForStatement(ArrayList statements, ArrayList<Date> printStatementCutOffDates) throws ServerArchipelException {
		ArrayList invoiceNumbers = new ArrayList();
		for (int i = 0; i < statements.size(); i++) {
			// A missing or short date list means no cut-off. With statements [101, 102] and dates
			// [d], statement 101 keeps its lines dated up to d and 102 keeps all its lines.
			Date cutOffDate = printStatementCutOffDates != null && i < printStatementCutOffDates.size() ? printStatementCutOffDates.get(i) : null;
			String sql = "select distinct A.INVOICENUMBER from INVOICEHEADER S, STATEMENTLINE L, ARTRANSACTION A where S.DOCUMENTTYPE = ? and S.INVOICENUMBER = ?"
					+ " and L.INVOICEHEADER_ID = S.INVOICEHEADER_ID and A.ARTRANSACTION_ID = L.ARTRANSACTION_ID and A.DEBITCREDIT = ? and A.INVOICENUMBER is not null";
			long statementNumber = ((Number) statements.get(i)).longValue();
			// The values fill the placeholders in order: document type 2, the statement number,
			// 'D' for the AR transaction's debit/credit, then the cut-off when there is one. Only
			// debit AR transactions with an invoice number count.
			ArrayList<Object> numbers = cutOffDate == null ? selectColumn(sql + " order by A.INVOICENUMBER", 2, statementNumber, "D")
					: selectColumn(sql + " and L.TRANSACTIONDATE <= ? order by A.INVOICENUMBER", 2, statementNumber, "D", cutOffDate);
			// distinct works within one statement only, so an invoice listed by two statements
			// appears twice in the result. Every number comes back as a Long, whatever numeric
			// type the driver returns.
			for (Object invoiceNumber : numbers) {
				invoiceNumbers.add(Long.valueOf(((Number) invoiceNumber).longValue()));
			}
		}
		return invoiceNumbers;
	}
}
