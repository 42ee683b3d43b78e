/*
 * Maps CREDITCARDTRANSACTION rows through the PDTable base. The constructor lists the table, the
 * id column and then nine data columns. readColumns and bindColumns handle those columns in the
 * same order, and the three reference columns are nullable both ways.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PDTable;

/**
 * The credit card payments to collect (CREDITCARDTRANSACTION): the receivable and the statement or invoice they pay,
 * the merchant and the customer's card profile, exported once (LASTEXPORTTIMESTAMP, ProcessCreditCardTransaction).
 */
@Repository
public class PDCreditCardTransaction extends PDTable<CreditCardTransaction> implements IPDCreditCardTransaction {

	public PDCreditCardTransaction() {
		// The nine data columns after the id column must stay in the order readColumns and
		// bindColumns use.
		super("CREDITCARDTRANSACTION", "CREDITCARDTRANSACTION_ID", "ARTRANSACTION_ID", "BUSINESSUNIT_ID", "CREATIONDATE", "INVOICEHEADER_ID",
				"LASTEXPORTTIMESTAMP", "ORIGIN", "MERCHANTID", "PROFILENUMBER", "STATUS");
	}

	@Override
	protected CreditCardTransaction newRow(long id) {
		return new CreditCardTransaction(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CreditCardTransaction transaction) throws SQLException {
		// One id variable is reused for the three references. Each wasNull check directly follows
		// its own getLong, which keeps a null column a null reference rather than id 0.
		long id = rs.getLong(index++);
		transaction.setArtransaction(rs.wasNull() ? null : new ARTransaction(id));
		id = rs.getLong(index++);
		transaction.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		transaction.setCreationDate(rs.getDate(index++));
		id = rs.getLong(index++);
		transaction.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(id));
		transaction.setLastExportTimestamp(rs.getTimestamp(index++));
		transaction.setOrigin(rs.getInt(index++));
		transaction.setMerchantID(rs.getString(index++));
		transaction.setProfileNumber(rs.getString(index++));
		transaction.setStatus(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CreditCardTransaction transaction) throws SQLException {
		setID(stmt, index++, transaction.getArtransaction());
		setID(stmt, index++, transaction.getBusinessUnit());
		stmt.setDate(index++, transaction.getCreationDate());
		setID(stmt, index++, transaction.getInvoiceHeader());
		// The export timestamp must be a Timestamp or null, or the cast throws ClassCastException.
		stmt.setTimestamp(index++, (Timestamp) transaction.getLastExportTimestamp());
		stmt.setInt(index++, transaction.getOrigin());
		stmt.setString(index++, transaction.getMerchantID());
		stmt.setString(index++, transaction.getProfileNumber());
		stmt.setInt(index++, transaction.getStatus());
		return index;
	}
}
