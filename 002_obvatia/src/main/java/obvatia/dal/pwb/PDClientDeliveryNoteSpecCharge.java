/*
 * Reads the special charges of client delivery notes that are still open for invoicing, and marks
 * them invoiced. getLinesToInvoice runs one prepared query per note, maps rows with read and
 * attaches the note passed in. It then loads each distinct special charge once through
 * pdSpecialCharge and shares that instance among the charges that refer to it. setLinesToInvoiced
 * writes the invoice line each charge carries, and lookup by ID uses LOAD with loadInfo.
 */
package obvatia.dal.pwb;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * The special charges on the residents' delivery notes (table CLIENTDELIVERYNOTESPECCHARGE); a charge is invoiced
 * once, and INVOICELINE_ID then holds the line that invoiced it.
 */
@Repository
public class PDClientDeliveryNoteSpecCharge extends PersistenceDelegate<ClientDeliveryNoteSpecCharge> implements IPDClientDeliveryNoteSpecCharge {

	private static final String SELECT = "select S.CLIENTDELIVERYNOTESPECCHARGE_ID, S.COSTCENTER_ID, S.INVOICELINE_ID, S.SYSTEMUSER_ID, S.TIMESTAMP,"
			+ " S.SPECIALCHARGE_ID, S.QUANTITY, S.PRICE from CLIENTDELIVERYNOTESPECCHARGE S";

	/**
	 * Nothing in this class assigns it. getLinesToInvoice calls it as soon as any charge has a
	 * special charge, so it must be set before then.
	 */
	private IPDSpecialCharge pdSpecialCharge;

	public PDClientDeliveryNoteSpecCharge() {
		// The one placeholder takes the charge ID, which loadInfo binds.
		LOAD = SELECT + " where S.CLIENTDELIVERYNOTESPECCHARGE_ID = ?";
	}

	private static void read(ResultSet rs, ClientDeliveryNoteSpecCharge charge) throws SQLException {
		charge.setID(rs.getLong(1));
		long costCenterID = rs.getLong(2);
		charge.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		long invoiceLineID = rs.getLong(3);
		charge.setInvoiceLine(rs.wasNull() ? null : new InvoiceLine(invoiceLineID));
		charge.setSystemUserID(rs.getLong(4));
		charge.setTimestamp(rs.getTimestamp(5));
		// The column order follows SELECT: ID, cost center, invoice line, user, timestamp, special
		// charge, quantity, price. The three nullable IDs use wasNull, so NULL becomes null rather
		// than an object with ID 0.
		long specialChargeID = rs.getLong(6);
		charge.setSpecialCharge(rs.wasNull() ? null : new SpecialCharge(specialChargeID));
		charge.setQuantity(rs.getDouble(7));
		charge.setPrice(rs.getDouble(8));
	}

	@Override
	public long create(PreparedStatement stmt, ClientDeliveryNoteSpecCharge charge, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.create");
	}

	@Override
	public void store(PreparedStatement stmt, ClientDeliveryNoteSpecCharge charge, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientDeliveryNoteSpecCharge charge) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, charge.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, charge);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.getCollection");
	}

	/**
	 * The special charges of the client delivery notes (in the invoice business unit when one is given) that no
	 * invoice line holds yet, each with its note and its special charge loaded; a forecast run reads them the same way.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, ArrayList clientDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException {
		ArrayList<ClientDeliveryNoteSpecCharge> charges = new ArrayList<ClientDeliveryNoteSpecCharge>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The business unit filter adds a second placeholder only when invoiceBU is given. The
			// binding in the loop repeats the same test, so the parameter indexes match.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " join CLIENTDELIVERYNOTE CDN on CDN.CLIENTDELIVERYNOTE_ID = S.CLIENTDELIVERYNOTE_ID"
					+ " where S.CLIENTDELIVERYNOTE_ID = ? and S.INVOICELINE_ID is null" + (invoiceBU != null ? " and CDN.INVOICEBU_ID = ?" : "")
					+ " order by S.CLIENTDELIVERYNOTESPECCHARGE_ID");
			for (Object clientDeliveryNote : clientDeliveryNotes) {
				// The statement is prepared once and rebound for each note, so every execution
				// filters on the current note.
				stmt.setLong(1, ((ClientDeliveryNote) clientDeliveryNote).getID());
				if (invoiceBU != null) {
					stmt.setLong(2, invoiceBU.getID());
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					ClientDeliveryNoteSpecCharge charge = new ClientDeliveryNoteSpecCharge();
					read(rs, charge);
					// The note object from the caller's list is attached; the join is used only
					// for filtering and no note columns are read.
					charge.setClientDeliveryNote((ClientDeliveryNote) clientDeliveryNote);
					charges.add(charge);
				}
				// Each note's result set is closed before the next execute; the finally block only
				// covers the last one.
				DbUtils.close(rs);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The cache is keyed by special charge ID. For example, five charges over two special
		// charges give two loadInfo calls, and all charges with the same ID then share one loaded
		// object.
		HashMap<Long, SpecialCharge> specialCharges = new HashMap<Long, SpecialCharge>();
		for (ClientDeliveryNoteSpecCharge charge : charges) {
			// A charge whose SPECIALCHARGE_ID was NULL keeps a null special charge and is still
			// returned.
			if (charge.getSpecialCharge() == null) {
				continue;
			}
			SpecialCharge specialCharge = specialCharges.get(charge.getSpecialCharge().getID());
			if (specialCharge == null) {
				specialCharge = charge.getSpecialCharge();
				// This runs outside the try, after the statement is closed, so its exceptions do
				// not go through the SQLException handler above.
				pdSpecialCharge.loadInfo(specialCharge);
				specialCharges.put(specialCharge.getID(), specialCharge);
			}
			charge.setSpecialCharge(specialCharge);
		}
		return charges;
	}

	public void setLinesToInvoiced(ArrayList clientDeliveryNoteSpecCharges) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update CLIENTDELIVERYNOTESPECCHARGE set INVOICELINE_ID = ? where CLIENTDELIVERYNOTESPECCHARGE_ID = ?");
			for (Object specCharge : clientDeliveryNoteSpecCharges) {
				ClientDeliveryNoteSpecCharge charge = (ClientDeliveryNoteSpecCharge) specCharge;
				// A NULL invoice line makes the charge match the INVOICELINE_ID is null filter of
				// getLinesToInvoice again.
				if (charge.getInvoiceLine() == null) {
					stmt.setNull(1, Types.NUMERIC);
				} else {
					stmt.setLong(1, charge.getInvoiceLine().getID());
				}
				stmt.setLong(2, charge.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
