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
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * The special charges that client delivery notes carry (table CLIENTDELNOTESPECCHARGE): a special charge, how often
 * and at what price, on a cost centre; INVOICELINE_ID once an invoice line holds it.
 */
@Repository
public class PDClientDeliveryNoteSpecCharge extends PersistenceDelegate<ClientDeliveryNoteSpecCharge> implements IPDClientDeliveryNoteSpecCharge {

	private IPDSpecialCharge pdSpecialCharge;

	@Override
	public long create(PreparedStatement stmt, ClientDeliveryNoteSpecCharge po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.create");
	}

	@Override
	public void store(PreparedStatement stmt, ClientDeliveryNoteSpecCharge po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientDeliveryNoteSpecCharge po) throws Exception {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteSpecCharge.getCollection");
	}

	/**
	 * The special charges of the client delivery notes (of the invoice business unit when one is given) that no
	 * invoice line holds yet, each with its special charge loaded and its note; a forecast run reads them the same way.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, ArrayList clientDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException {
		ArrayList charges = new ArrayList();
		if (clientDeliveryNotes == null || clientDeliveryNotes.isEmpty()) {
			return charges;
		}
		HashMap<Long, SpecialCharge> specialCharges = new HashMap<Long, SpecialCharge>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CLIENTDELNOTESPECCHARGE_ID, SPECIALCHARGE_ID, QUANTITY, PRICE, COSTCENTER_ID"
					+ " from CLIENTDELNOTESPECCHARGE where CLIENTDELIVERYNOTE_ID = ? and INVOICELINE_ID is null order by CLIENTDELNOTESPECCHARGE_ID");
			for (Object element : clientDeliveryNotes) {
				ClientDeliveryNote clientDeliveryNote = (ClientDeliveryNote) element;
				if (invoiceBU != null && clientDeliveryNote.getInvoiceBU() != null && clientDeliveryNote.getInvoiceBU().getID() != invoiceBU.getID()) {
					continue;
				}
				stmt.setLong(1, clientDeliveryNote.getID());
				rs = stmt.executeQuery();
				while (rs.next()) {
					ClientDeliveryNoteSpecCharge charge = new ClientDeliveryNoteSpecCharge(rs.getLong(1));
					long specialChargeID = rs.getLong(2);
					SpecialCharge specialCharge = specialCharges.get(specialChargeID);
					if (specialCharge == null) {
						specialCharge = new SpecialCharge(specialChargeID);
						specialCharges.put(specialChargeID, specialCharge);
					}
					charge.setSpecialCharge(specialCharge);
					charge.setQuantity(rs.getDouble(3));
					charge.setPrice(rs.getDouble(4));
					long costCenterID = rs.getLong(5);
					charge.setCostCenter(rs.wasNull() ? clientDeliveryNote.getCostCenter() : new CostCenter(costCenterID));
					charge.setClientDeliveryNote(clientDeliveryNote);
					charges.add(charge);
				}
				DbUtils.close(rs);
				rs = null;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (SpecialCharge specialCharge : specialCharges.values()) {
			pdSpecialCharge.loadInfo(specialCharge);
		}
		return charges;
	}

	/** Stores the invoice line that now holds each of the special charges. */
	public void setLinesToInvoiced(ArrayList clientDeliveryNoteSpecCharges) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update CLIENTDELNOTESPECCHARGE set INVOICELINE_ID = ? where CLIENTDELNOTESPECCHARGE_ID = ?");
			for (Object element : clientDeliveryNoteSpecCharges) {
				ClientDeliveryNoteSpecCharge charge = (ClientDeliveryNoteSpecCharge) element;
				InvoiceLine invoiceLine = charge.getInvoiceLine();
				if (invoiceLine == null) {
					continue;
				}
				stmt.setLong(1, invoiceLine.getID());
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
