/*
 * Lists client invoices, the INVOICEHEADER rows of document type 3, for the given criteria and
 * order. One query collects each invoice's id and, through a subquery on CLIENTDELIVERYNOTE, the
 * client it bills. After that result set is closed, each header is loaded through pdInvoiceHeader.
 * Each header with a client then gets its number and name from CLIENT, wrapped in an
 * InvoiceHeaderClient. This makes one loadInfo and up to one client query per invoice.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.pwb.Client;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The invoices of a customer's residents (clients): the INVOICEHEADER rows of document type 3, each with the client
 * whose delivery notes it bills (the old mechanism marks the notes, the new one their lines).
 */
@Repository
public class PDClientInvoiceHeader implements IPDClientInvoiceHeader {

	/**
	 * Does the per-invoice loadInfo. It has to be set before getCollection runs.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;

	/**
	 * The client invoices whose columns meet the criteria, ordered by the column given (by invoice number when none),
	 * only those of a route control when filterForRouteControlNotNull; each loaded, with its client's number and name.
	 */
	public ArrayList getCollection(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull) throws ServerArchipelException {
		PersistenceDelegate<?> headers = PersistenceDelegate.getDelegate(InvoiceHeader.class);
		// The InvoiceHeader delegate builds the where clause, so criteria name INVOICEHEADER
		// columns. Its bind variables are filled by that same delegate.
		String where = headers.getSQLWhere(sc);
		// Only letters, digits, underscores, commas and spaces pass. For example "INVOICEDATE
		// desc, INVOICENUMBER" is kept, while a value containing a dot or a bracket falls back to
		// INVOICENUMBER.
		String orderBy = orderByColumn != null && orderByColumn.matches("[A-Za-z0-9_, ]+") ? orderByColumn : "INVOICENUMBER";
		ArrayList<InvoiceHeader> invoiceHeaders = new ArrayList<InvoiceHeader>();
		ArrayList<Long> clientIDs = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// max(N.CLIENT_ID) over the delivery notes that match CLIENT_NOTE_BILLED yields one
			// client or null. It is null when no note matches.
			stmt = Transaction.getConnection().prepareStatement("select INVOICEHEADER_ID, (select max(N.CLIENT_ID) from CLIENTDELIVERYNOTE N where "
					+ PDGenericInvoiceHeader.CLIENT_NOTE_BILLED + ") from INVOICEHEADER where DOCUMENTTYPE = ?"
					+ (filterForRouteControlNotNull ? " and ROUTECONTROL_ID is not null" : "") + (where != null ? " and " + where : "") + " order by " + orderBy);
			// Document type 3 takes placeholder 1, so the criteria's variables are bound from 2.
			stmt.setInt(1, 3);
			if (where != null) {
				headers.doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				invoiceHeaders.add(new InvoiceHeader(rs.getLong(1)));
				long clientID = rs.getLong(2);
				// wasNull keeps an invoice without a client as null instead of client id 0. The
				// null skips the client lookup below.
				clientIDs.add(rs.wasNull() ? null : Long.valueOf(clientID));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// clientIDs runs parallel to invoiceHeaders: entry i belongs to header i.
		for (int i = 0; i < invoiceHeaders.size(); i++) {
			InvoiceHeader invoiceHeader = invoiceHeaders.get(i);
			pdInvoiceHeader.loadInfo(invoiceHeader);
			if (clientIDs.get(i) != null) {
				// get(0) expects the CLIENT row to exist for any id the subquery returned.
				Object[] row = PersistenceDelegate.queryRows("select CLIENTNUMBER, NAME from CLIENT where CLIENT_ID = ?", clientIDs.get(i)).get(0);
				Client client = new Client(clientIDs.get(i).longValue());
				client.setClientNumber(((Number) row[0]).longValue());
				client.setName((String) row[1]);
				InvoiceHeaderClient invoiceHeaderClient = new InvoiceHeaderClient();
				invoiceHeaderClient.setClient(client);
				invoiceHeader.setInvoiceHeaderClient(invoiceHeaderClient);
			}
		}
		return invoiceHeaders;
	}
}
