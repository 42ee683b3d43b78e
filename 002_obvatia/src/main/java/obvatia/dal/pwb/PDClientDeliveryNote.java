/*
 * Reads client delivery notes, marks them invoiced and moves them between route stops. Every query
 * shares SELECT and the static read, which turns one row into a note with shell references plus
 * the batch's date, year and week. The not-invoiced lookups all go through selectNotInvoiced,
 * whose where clause starts from ofClientBUAndLevel, while the direct-invoice lookups work per
 * note or per batch. setNotesToInvoiced writes the invoice line back, so a note drops out of the
 * later queries that require INVOICELINE_ID to be null. Inserts and updates through the generic
 * delegate, and collection queries, are not supported.
 */
package obvatia.dal.pwb;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The delivery notes of the residents (clients) of a customer (table CLIENTDELIVERYNOTE; INVOICELEVEL 1 invoiced to
 * the client, 0 to the customer); a note is invoiced once, and INVOICELINE_ID then holds the line that invoiced it.
 */
@Repository
public class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote {

	/**
	 * The query has sixteen columns, and read depends on their order. The last is the batch date
	 * from a correlated subquery, null when the note has no batch.
	 */
	static final String SELECT = "select CDN.CLIENTDELIVERYNOTE_ID, CDN.NOTENUMBER, CDN.CUSTOMER_ID, CDN.CLIENT_ID, CDN.DELIVERYDATE, CDN.INVOICEBU_ID, CDN.PROCESSBU_ID, CDN.BATCH_ID, CDN.COSTCENTER_ID, CDN.WEIGHINGCATEGORY_ID, CDN.INVOICELINE_ID, CDN.SYSTEMUSER_ID, CDN.TIMESTAMP,"
			+ " CDN.GROSSWEIGHT, CDN.TAREWEIGHT, (select B.BATCHDATE from BATCH B where B.BATCH_ID = CDN.BATCH_ID) from CLIENTDELIVERYNOTE CDN";

	public PDClientDeliveryNote() {
		LOAD = SELECT + " where CDN.CLIENTDELIVERYNOTE_ID = ?";
	}

	/**
	 * index is the column where the note's columns start, so the same reader serves rows whose
	 * note columns do not begin at 1. Each nullable foreign key is checked with wasNull, so a null
	 * becomes a null reference rather than an object with id 0.
	 */
	static void read(ResultSet rs, int index, ClientDeliveryNote note) throws SQLException {
		note.setID(rs.getLong(index++));
		note.setNoteNumber(rs.getLong(index++));
		note.setCustomer(new Customer(rs.getLong(index++)));
		long clientID = rs.getLong(index++);
		note.setClient(rs.wasNull() ? null : new Client(clientID));
		note.setDeliveryDate(rs.getDate(index++));
		long invoiceBUID = rs.getLong(index++);
		note.setInvoiceBU(rs.wasNull() ? null : new BusinessUnit(invoiceBUID));
		long processBUID = rs.getLong(index++);
		note.setProcessBU(rs.wasNull() ? null : new BusinessUnit(processBUID));
		long batchID = rs.getLong(index++);
		note.setBatch(rs.wasNull() ? null : new Batch(batchID));
		long costCenterID = rs.getLong(index++);
		note.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		long weighingCategoryID = rs.getLong(index++);
		note.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		long invoiceLineID = rs.getLong(index++);
		note.setInvoiceLine(rs.wasNull() ? null : new InvoiceLine(invoiceLineID));
		note.setSystemUserID(rs.getLong(index++));
		note.setTimestamp(rs.getTimestamp(index++));
		note.setGrossWeight(rs.getDouble(index++));
		note.setTareWeight(rs.getDouble(index++));
		Date batchDate = rs.getDate(index++);
		if (note.getBatch() != null && batchDate != null) {
			// the batch's year and week are those of its date
			note.getBatch().setBatchDate(batchDate);
			note.getBatch().setYear(ABSUtil.getYearNumberOfWeek(batchDate));
			note.getBatch().setWeek(ABSUtil.getWeekNumber(batchDate));
		}
	}

	@Override
	public long create(PreparedStatement stmt, ClientDeliveryNote note, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientDeliveryNote.create");
	}

	@Override
	public void store(PreparedStatement stmt, ClientDeliveryNote note, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientDeliveryNote.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientDeliveryNote note) throws Exception {
		ResultSet rs = null;
		try {
			// The id is preset, and a missing row raises NO_DATA_FOUND.
			stmt.setLong(1, note.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, note);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNote.getCollection");
	}

	/** The notes of the rows after the condition, with the values bound in order. */
	private ArrayList<ClientDeliveryNote> select(String condition, Object... values) throws ServerArchipelException {
		return queryObjects(SELECT + condition, rs -> {
			ClientDeliveryNote note = new ClientDeliveryNote();
			read(rs, 1, note);
			return note;
		}, values);
	}

	/**
	 * The customer's (or the client's) notes of the period in the business unit (any when -1), at the invoice level
	 * (any when -1): those no invoice line holds yet or, forLabels, those with printed labels not invoiced yet; by
	 * delivery date (clientInvoicedBasedOn 1) or by note date.
	 */
	private ArrayList<ClientDeliveryNote> selectNotInvoiced(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate, int invoiceLevel,
			boolean forLabels, int clientInvoicedBasedOn) throws ServerArchipelException {
		// Any value other than 1 selects NOTEDATE. Both date bounds are inclusive.
		String dateColumn = clientInvoicedBasedOn == 1 ? "CDN.DELIVERYDATE" : "CDN.NOTEDATE";
		ArrayList<Object> values = new ArrayList<Object>();
		// The date placeholders come after those of ofClientBUAndLevel, so start and end are added
		// only after it has appended its values, which keeps values in placeholder order.
		String condition = ofClientBUAndLevel(customerID, clientID, invoiceBUID, invoiceLevel, values) + " and " + dateColumn + " >= ? and " + dateColumn + " <= ?";
		values.add(startDate);
		values.add(endDate);
		// With forLabels, 1 is bound for CHARGEABLE, and notes that still have a chargeable,
		// uninvoiced printed label are kept whatever their own invoice line. Otherwise only notes
		// without an invoice line remain. Example: client -1, business unit 7, level 1 and
		// forLabels false bind customer, 7, 1, start and end, then add INVOICELINE_ID is null.
		return select(condition
				+ onlyIf(forLabels, " and exists (select 1 from PRINTQUEUERESIDENTIALITEM P where P.CLIENTDELIVERYNOTE_ID = CDN.CLIENTDELIVERYNOTE_ID and P.CHARGEABLE = ? and P.INVOICELINE_ID is null)",
						values, 1) + onlyIf(!forLabels, " and CDN.INVOICELINE_ID is null", values)
				+ " order by CDN.CLIENT_ID, " + dateColumn + ", CDN.NOTENUMBER", values.toArray());
	}

	/**
	 * The condition on the customer's notes (CDN) of the client, in the business unit and at the invoice level, each
	 * only when it is not -1; its values are added to the list.
	 */
	static String ofClientBUAndLevel(long customerID, long clientID, long invoiceBUID, int invoiceLevel, ArrayList<Object> values) {
		// The customer is always filtered. Concatenation runs left to right, so each optional
		// value is added in the same order as its placeholder. Example: client 5, business unit -1
		// and level 0 give the values customer, 5, 0.
		values.add(customerID);
		return " where CDN.CUSTOMER_ID = ?" + onlyIf(clientID != -1, " and CDN.CLIENT_ID = ?", values, clientID)
				+ onlyIf(invoiceBUID != -1, " and CDN.INVOICEBU_ID = ?", values, invoiceBUID) + onlyIf(invoiceLevel != -1, " and CDN.INVOICELEVEL = ?", values, invoiceLevel);
	}

	/**
	 * Uses delivery dates and keeps only notes without an invoice line.
	 */
	public ArrayList getNotInvoicedClientDelNotes(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate, int invoiceLevel,
			boolean tgForecastGen) throws ServerArchipelException {
		return selectNotInvoiced(invoiceBUID, customerID, clientID, startDate, endDate, invoiceLevel, false, 1);
	}

	public ArrayList getNotInvoicedClientDelNotes(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate, int invoiceLevel,
			boolean tgForecastGen, boolean forLabels, int clientInvoicedBasedOn) throws ServerArchipelException {
		return selectNotInvoiced(invoiceBUID, customerID, clientID, startDate, endDate, invoiceLevel, forLabels, clientInvoicedBasedOn);
	}

	/**
	 * Ignores the invoice level, so notes of both levels are returned.
	 */
	public ArrayList getNotInvoicedClientDelNotesForCappedClient(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate,
			boolean tgForecastGen, boolean forLabels) throws ServerArchipelException {
		return selectNotInvoiced(invoiceBUID, customerID, clientID, startDate, endDate, -1, forLabels, 1);
	}

	/**
	 * Re-reads each given note by id, one query per note, and keeps only those not yet invoiced. A
	 * note invoiced in the meantime simply drops out.
	 */
	public ArrayList getNotInvoicedClientDelNotesDirect(ArrayList clientDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException {
		ArrayList<ClientDeliveryNote> notes = new ArrayList<ClientDeliveryNote>();
		for (Object clientDeliveryNote : clientDeliveryNotes) {
			notes.addAll(select(" where CDN.CLIENTDELIVERYNOTE_ID = ? and CDN.INVOICELINE_ID is null", ((ClientDeliveryNote) clientDeliveryNote).getID()));
		}
		return notes;
	}

	/**
	 * Runs one query per batch. Notes come ordered by client and number within each batch, and the
	 * batches follow list order.
	 */
	public ArrayList getClientDelNotesForDirectInvoice(long invoiceBUID, ArrayList batches) throws ServerArchipelException {
		ArrayList<ClientDeliveryNote> notes = new ArrayList<ClientDeliveryNote>();
		for (Object batch : batches) {
			notes.addAll(select(" where CDN.BATCH_ID = ? and CDN.INVOICEBU_ID = ? and CDN.INVOICELINE_ID is null order by CDN.CLIENT_ID, CDN.NOTENUMBER",
					((Batch) batch).getID(), invoiceBUID));
		}
		return notes;
	}

	/**
	 * One statement serves every note. A note without an invoice line writes NULL, which clears
	 * the link so the note counts as not invoiced again.
	 */
	public void setNotesToInvoiced(ArrayList clientDeliveryNotes) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update CLIENTDELIVERYNOTE set INVOICELINE_ID = ? where CLIENTDELIVERYNOTE_ID = ?");
			for (Object clientDeliveryNote : clientDeliveryNotes) {
				ClientDeliveryNote note = (ClientDeliveryNote) clientDeliveryNote;
				if (note.getInvoiceLine() == null) {
					stmt.setNull(1, Types.NUMERIC);
				} else {
					stmt.setLong(1, note.getInvoiceLine().getID());
				}
				stmt.setLong(2, note.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Detaches every note from the stop; the notes themselves remain.
	 */
	public void updateClientDeliveryNotesForCancelStop(long stopID) throws ServerArchipelException {
		update("update CLIENTDELIVERYNOTE set STOP_ID = null where STOP_ID = ?", stopID);
	}

	/**
	 * Every note on stopID is moved to originalStopID and takes the route control, the stop number
	 * and the driving date as its delivery date. routeControl must not be null.
	 */
	public void updateClientDeliveryNotesForMoveStop(long stopID, long originalStopID, RouteControl routeControl, int stopNumber, Date drivingDate)
			throws ServerArchipelException {
		update("update CLIENTDELIVERYNOTE set STOP_ID = ?, ROUTECONTROL_ID = ?, STOPNUMBER = ?, DELIVERYDATE = ? where STOP_ID = ?", originalStopID,
				routeControl.getID(), stopNumber, drivingDate, stopID);
	}
}
