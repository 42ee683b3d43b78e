/*
 * Maps the payment-term code table to PaymentTerms objects for the inherited code-table
 * operations; each row carries a code, the net payment days, the discount days and the discount
 * rate.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The PAYMENTTERMS rows: the days within which an invoice is paid, and the discount for paying within fewer.
 */
@Repository
public class PDPaymentTerms extends PDCodeTable<PaymentTerms> implements IPDPaymentTerms {

	public PDPaymentTerms() {
		super("PAYMENTTERMS", "NETPAYMENTDAYS", "DISCOUNTDAYS", "PAYMENTDISCOUNT");
	}

	@Override
	protected PaymentTerms newRow(long id) {
		return new PaymentTerms(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PaymentTerms paymentTerms) throws SQLException {
		// The code is read first, ahead of the three columns that the constructor names, and
		// bindColumns writes in the same order; the two must stay in step with each other and with
		// that column list.
		paymentTerms.setCode(rs.getString(index++));
		paymentTerms.setNetPaymentDays(rs.getInt(index++));
		paymentTerms.setDiscountDays(rs.getInt(index++));
		paymentTerms.setPaymentDiscount(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PaymentTerms paymentTerms) throws SQLException {
		stmt.setString(index++, paymentTerms.getCode());
		stmt.setInt(index++, paymentTerms.getNetPaymentDays());
		stmt.setInt(index++, paymentTerms.getDiscountDays());
		stmt.setDouble(index++, paymentTerms.getPaymentDiscount());
		return index;
	}

	/** The payment terms that the criteria select, by code; a term has no descriptions, so loadOnlyCurrentDescription asks for nothing more. */
	@Override
	public ArrayList<PaymentTerms> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The option is removed from what is handed to the inherited query, so the rest of the
		// criteria still applies unchanged.
		return super.getCollection(withoutOptions(sc, "loadOnlyCurrentDescription"));
	}
}
