/*
 * Loads a client invoice category by ID into the object passed in, using the LOAD query with the
 * ID as its one placeholder; create, store and getCollection throw.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.pwb.ClientInvoiceCategory;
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
 * The invoice categories of the residents (table CLIENTINVOICECATEGORY): payment terms, whether weight and labels are
 * invoiced and to whom the invoice goes.
 */
@Repository
public class PDClientInvoiceCategory extends PersistenceDelegate<ClientInvoiceCategory> implements IPDClientInvoiceCategory {

	public PDClientInvoiceCategory() {
		// loadInfo reads this column list by position: payment terms at 2 through timestamp at 7.
		// Column 1, the ID, is selected but not read back, because the object already carries it.
		LOAD = "select CLIENTINVOICECATEGORY_ID, PAYMENTTERMS_ID, INVOICEWEIGHT, INVOICELABELS, INVOICETO, SYSTEMUSER_ID, TIMESTAMP from CLIENTINVOICECATEGORY where CLIENTINVOICECATEGORY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ClientInvoiceCategory clientInvoiceCategory, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientInvoiceCategory.create");
	}

	@Override
	public void store(PreparedStatement stmt, ClientInvoiceCategory clientInvoiceCategory, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientInvoiceCategory.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientInvoiceCategory clientInvoiceCategory) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, clientInvoiceCategory.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row raises an SQLException with NO_DATA_FOUND as its vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long paymentTermsID = rs.getLong(2);
			// wasNull makes a NULL payment terms ID give null, not PaymentTerms with ID 0.
			clientInvoiceCategory.setPaymentTerms(rs.wasNull() ? null : new PaymentTerms(paymentTermsID));
			// INVOICEWEIGHT is read as a double, while INVOICELABELS and INVOICETO are read as
			// ints. A NULL in any of them becomes 0.
			clientInvoiceCategory.setInvoiceWeight(rs.getDouble(3));
			clientInvoiceCategory.setInvoiceLabels(rs.getInt(4));
			clientInvoiceCategory.setInvoiceTo(rs.getInt(5));
			clientInvoiceCategory.setSystemUserID(rs.getLong(6));
			clientInvoiceCategory.setTimestamp(rs.getTimestamp(7));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientInvoiceCategory.getCollection");
	}
}
