package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientBillingInfo;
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
 * The billing info of a resident (table CLIENTBILLINGINFO, keyed by CLIENT_ID): the invoice category it is invoiced
 * under, how its invoices are sent and how many labels are free of charge.
 */
@Repository
public class PDClientBillingInfo extends PersistenceDelegate<ClientBillingInfo> implements IPDClientBillingInfo {

	public PDClientBillingInfo() {
		LOAD = "select CLIENT_ID, CLIENTINVOICECATEGORY_ID, SENDINVOICEBY, LABELSFREEOFCHARGE, SYSTEMUSER_ID, TIMESTAMP from CLIENTBILLINGINFO where CLIENT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ClientBillingInfo clientBillingInfo, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientBillingInfo.create");
	}

	@Override
	public void store(PreparedStatement stmt, ClientBillingInfo clientBillingInfo, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientBillingInfo.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientBillingInfo clientBillingInfo) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, clientBillingInfo.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long invoiceCategoryID = rs.getLong(2);
			clientBillingInfo.setInvoiceCategory(rs.wasNull() ? null : new ClientInvoiceCategory(invoiceCategoryID));
			if (clientBillingInfo.getInvoiceCategory() != null) {
				genericLoad(clientBillingInfo.getInvoiceCategory());
			}
			clientBillingInfo.setSendInvoiceBy(rs.getInt(3));
			clientBillingInfo.setLabelsFreeOfCharge(rs.getInt(4));
			clientBillingInfo.setSystemUserID(rs.getLong(5));
			clientBillingInfo.setTimestamp(rs.getTimestamp(6));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientBillingInfo.getCollection");
	}
}
