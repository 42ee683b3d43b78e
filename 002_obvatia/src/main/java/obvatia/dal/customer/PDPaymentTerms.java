package obvatia.dal.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The payment terms of the invoices (table PAYMENTTERMS): the days to pay and the discount for paying early.
 */
@Repository
public class PDPaymentTerms extends PersistenceDelegate<PaymentTerms> implements IPDPaymentTerms {

	public PDPaymentTerms() {
		LOAD = "select PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS, DISCOUNTDAYS, PAYMENTDISCOUNT, SYSTEMUSER_ID, TIMESTAMP from PAYMENTTERMS where PAYMENTTERMS_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, PaymentTerms paymentTerms, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPaymentTerms.create");
	}

	@Override
	public void store(PreparedStatement stmt, PaymentTerms paymentTerms, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPaymentTerms.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PaymentTerms paymentTerms) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, paymentTerms.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			paymentTerms.setCode(rs.getString(2));
			paymentTerms.setNetPaymentDays(rs.getInt(3));
			paymentTerms.setDiscountDays(rs.getInt(4));
			paymentTerms.setPaymentDiscount(rs.getDouble(5));
			paymentTerms.setSystemUserID(rs.getLong(6));
			paymentTerms.setTimestamp(rs.getTimestamp(7));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPaymentTerms.getCollection");
	}
}
