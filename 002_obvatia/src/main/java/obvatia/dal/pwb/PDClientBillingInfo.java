/*
 * Persists a client's billing info in its own table, keyed by the client's id, with the insert,
 * update and load statements set up in the constructor. createOrStore binds both the insert and
 * the update. loadInfo reads one row and fully loads the referenced invoice category. Collection
 * queries are not supported.
 */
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The billing info of a resident (table CLIENTBILLINGINFO, keyed by CLIENT_ID): the invoice category it is invoiced
 * under, how its invoices are sent and how many labels are free of charge.
 */
@Repository
public class PDClientBillingInfo extends PersistenceDelegate<ClientBillingInfo> implements IPDClientBillingInfo {

	/**
	 * CREATE puts CLIENT_ID first and STORE puts it last, which is the order createOrStore binds
	 * in.
	 */
	public PDClientBillingInfo() {
		LOAD = "select CLIENT_ID, CLIENTINVOICECATEGORY_ID, SENDINVOICEBY, LABELSFREEOFCHARGE, SYSTEMUSER_ID, TIMESTAMP from CLIENTBILLINGINFO where CLIENT_ID = ?";
		CREATE = "insert into CLIENTBILLINGINFO (CLIENT_ID, CLIENTINVOICECATEGORY_ID, SENDINVOICEBY, LABELSFREEOFCHARGE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
		STORE = "update CLIENTBILLINGINFO set CLIENTINVOICECATEGORY_ID = ?, SENDINVOICEBY = ?, LABELSFREEOFCHARGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENT_ID = ?";
	}

	/** The billing info takes its client's id. */
	private long createOrStore(PreparedStatement stmt, ClientBillingInfo clientBillingInfo, long sysUserID, boolean createOperation) throws Exception {
		// The index counter lets one binding sequence serve both statements: the id is bound at 1
		// on create and at 6 on update. A missing invoice category is written as a NUMERIC null.
		// An update that touches no row raises NO_DATA_FOUND, while a create does not check its
		// count.
		int index = 1;
		if (createOperation) {
			stmt.setLong(index++, clientBillingInfo.getID());
		}
		if (clientBillingInfo.getInvoiceCategory() != null) {
			stmt.setLong(index++, clientBillingInfo.getInvoiceCategory().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setInt(index++, clientBillingInfo.getSendInvoiceBy());
		stmt.setInt(index++, clientBillingInfo.getLabelsFreeOfCharge());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, clientBillingInfo.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Returns the preset id in both modes, since the id is never generated here.
		return clientBillingInfo.getID();
	}

	@Override
	public long create(PreparedStatement stmt, ClientBillingInfo clientBillingInfo, long sysUserID) throws Exception {
		return createOrStore(stmt, clientBillingInfo, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ClientBillingInfo clientBillingInfo, long sysUserID) throws Exception {
		createOrStore(stmt, clientBillingInfo, sysUserID, false);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientBillingInfo clientBillingInfo) throws Exception {
		ResultSet rs = null;
		try {
			// The id must be set beforehand, and a missing row raises NO_DATA_FOUND.
			stmt.setLong(1, clientBillingInfo.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long invoiceCategoryID = rs.getLong(2);
			// wasNull keeps a null category from turning into a category with id 0. A present
			// category is then fully loaded through genericLoad, which costs one more query.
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
