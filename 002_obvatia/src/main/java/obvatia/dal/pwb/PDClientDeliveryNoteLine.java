/*
 * Reads client delivery note lines together with their notes, and marks lines as invoiced. The
 * shared SELECT lists the line's twelve columns first and then the note's columns taken from
 * PDClientDeliveryNote.SELECT, so read fills the line from positions 1 to 12 and hands position 13
 * on to PDClientDeliveryNote.read. Lookup by ID goes through LOAD and loadInfo, and the billing
 * queries go through select, which maps every row with read. Creating, storing and the generic
 * collection throw. setLinesToInvoiced writes back the INVOICELINE_ID that each line carries.
 */
package obvatia.dal.pwb;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The lines of the residents' delivery notes (table CLIENTDELIVERYNOTELINE): the products counted or scanned out to a
 * client; a line is invoiced once, and INVOICELINE_ID then holds the line that invoiced it.
 */
@Repository
public class PDClientDeliveryNoteLine extends PersistenceDelegate<ClientDeliveryNoteLine> implements IPDClientDeliveryNoteLine {

	/**
	 * The note's column list is reused by cutting the leading "select " and the " from
	 * CLIENTDELIVERYNOTE CDN" clause out of PDClientDeliveryNote.SELECT. This only works while
	 * that string starts with "select " and holds that exact from clause. Its column references
	 * resolve only through the CDN alias that the join below gives the note table.
	 */
	private static final String SELECT = "select CDNL.CLIENTDELIVERYNOTELINE_ID, CDNL.PRODUCT_ID, CDNL.SIZEDEFINITION_ID, CDNL.FINISHINGMETHOD_ID, CDNL.QTYCOUNTEDOUT, CDNL.QTYSCANNEDOUT, CDNL.COSTCENTER_ID, CDNL.WEIGHINGCATEGORY_ID, CDNL.NODEPARTMENTBUDGET, CDNL.INVOICELINE_ID, CDNL.SYSTEMUSER_ID, CDNL.TIMESTAMP, "
			+ PDClientDeliveryNote.SELECT.substring("select ".length()).replace(" from CLIENTDELIVERYNOTE CDN", "")
			+ " from CLIENTDELIVERYNOTELINE CDNL join CLIENTDELIVERYNOTE CDN on CDN.CLIENTDELIVERYNOTE_ID = CDNL.CLIENTDELIVERYNOTE_ID";

	public PDClientDeliveryNoteLine() {
		// The one placeholder takes the line ID, which loadInfo binds.
		LOAD = SELECT + " where CDNL.CLIENTDELIVERYNOTELINE_ID = ?";
	}

	private static void read(ResultSet rs, ClientDeliveryNoteLine line) throws SQLException {
		line.setID(rs.getLong(1));
		line.setProduct(new Product(rs.getLong(2)));
		// getLong returns 0 for SQL NULL, so wasNull is tested right after each read to tell a
		// missing size definition from ID 0. Columns 4, 7, 8 and 10 follow the same pattern.
		long sizeDefinitionID = rs.getLong(3);
		line.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(4);
		line.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		line.setQtyCountedOut(rs.getInt(5));
		line.setQtyScannedOut(rs.getInt(6));
		long costCenterID = rs.getLong(7);
		line.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		long weighingCategoryID = rs.getLong(8);
		line.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		// Only the exact string "Y" gives true; NULL, "N" or any other value gives false.
		line.setNoDepartmentBudget("Y".equals(rs.getString(9)));
		long invoiceLineID = rs.getLong(10);
		line.setInvoiceLine(rs.wasNull() ? null : new InvoiceLine(invoiceLineID));
		line.setSystemUserID(rs.getLong(11));
		line.setTimestamp(rs.getTimestamp(12));
		ClientDeliveryNote note = new ClientDeliveryNote();
		// 13 is the first note column, right after the twelve line columns of SELECT. Adding a
		// line column to SELECT means moving this index.
		PDClientDeliveryNote.read(rs, 13, note);
		line.setClientDeliveryNote(note);
	}

	@Override
	public long create(PreparedStatement stmt, ClientDeliveryNoteLine line, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.create");
	}

	@Override
	public void store(PreparedStatement stmt, ClientDeliveryNoteLine line, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientDeliveryNoteLine line) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, line.getID());
			rs = stmt.executeQuery();
			// An ID without a row raises an SQLException with NO_DATA_FOUND as its vendor code,
			// instead of leaving the line unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, line);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientDeliveryNoteLine.getCollection");
	}

	private ArrayList<ClientDeliveryNoteLine> select(String condition, Object... values) throws ServerArchipelException {
		// Each row builds a new line and, through read, a new ClientDeliveryNote. Two lines of the
		// same note therefore hold separate note objects.
		return queryObjects(SELECT + condition, rs -> {
			ClientDeliveryNoteLine line = new ClientDeliveryNoteLine();
			read(rs, line);
			return line;
		}, values);
	}

	/** The lines no invoice line holds yet of the customer's (or the client's) notes of the period, in the business unit (any when -1). */
	private ArrayList<ClientDeliveryNoteLine> selectNotInvoiced(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate,
			int invoiceLevel, int clientInvoicedBasedOn) throws ServerArchipelException {
		// A value of 1 filters and sorts on the delivery date; any other value uses the note date.
		String dateColumn = clientInvoicedBasedOn == 1 ? "CDN.DELIVERYDATE" : "CDN.NOTEDATE";
		ArrayList<Object> values = new ArrayList<Object>();
		// The helper returns the client, business unit and level condition and appends its bind
		// values to values first. The two dates added next then line up with the date placeholders
		// that follow the condition. The text is appended directly after SELECT's join, so it has
		// to open the where clause.
		String condition = PDClientDeliveryNote.ofClientBUAndLevel(customerID, clientID, invoiceBUID, invoiceLevel, values);
		values.add(startDate);
		values.add(endDate);
		// Both date bounds are inclusive. The ordering keeps each client's lines together, by
		// date, then by note number, then by line ID.
		return select(condition + " and " + dateColumn + " >= ? and " + dateColumn + " <= ? and CDNL.INVOICELINE_ID is null"
				+ " order by CDN.CLIENT_ID, " + dateColumn + ", CDN.NOTENUMBER, CDNL.CLIENTDELIVERYNOTELINE_ID", values.toArray());
	}

	public ArrayList getNotInvoicedLines(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate, boolean tgForecastGen,
			int clientInvoicedBasedOn) throws ServerArchipelException {
		// A given client (any ID other than -1) is selected at level 1, and -1 at level 0;
		// tgForecastGen is not used.
		return selectNotInvoiced(invoiceBUID, customerID, clientID, startDate, endDate, clientID != -1L ? 1 : 0, clientInvoicedBasedOn);
	}

	public ArrayList getNotInvoicedLinesForCappedClient(long invoiceBUID, long customerID, long clientID, Date startDate, Date endDate,
			boolean tgForecastGen, int clientInvoicedBasedOn) throws ServerArchipelException {
		// Level -1 is passed whatever the client is; what it selects is decided by
		// ofClientBUAndLevel.
		return selectNotInvoiced(invoiceBUID, customerID, clientID, startDate, endDate, -1, clientInvoicedBasedOn);
	}

	public ArrayList getNotInvoicedLinesDirect(ArrayList clientDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException {
		ArrayList<ClientDeliveryNoteLine> lines = new ArrayList<ClientDeliveryNoteLine>();
		// One query runs per note, so the result is grouped by note in the list's order, with each
		// note's lines sorted by ID. An empty list gives an empty result, and every element must
		// be a ClientDeliveryNote or the cast fails.
		for (Object clientDeliveryNote : clientDeliveryNotes) {
			lines.addAll(select(" where CDN.CLIENTDELIVERYNOTE_ID = ? and CDNL.INVOICELINE_ID is null order by CDNL.CLIENTDELIVERYNOTELINE_ID",
					((ClientDeliveryNote) clientDeliveryNote).getID()));
		}
		return lines;
	}

	public void setLinesToInvoiced(ArrayList clientDeliveryNoteLines) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update CLIENTDELIVERYNOTELINE set INVOICELINE_ID = ? where CLIENTDELIVERYNOTELINE_ID = ?");
			for (Object clientDeliveryNoteLine : clientDeliveryNoteLines) {
				ClientDeliveryNoteLine line = (ClientDeliveryNoteLine) clientDeliveryNoteLine;
				// A line without an invoice line writes NULL, which makes it match the
				// INVOICELINE_ID is null filters of the queries above again.
				if (line.getInvoiceLine() == null) {
					stmt.setNull(1, Types.NUMERIC);
				} else {
					stmt.setLong(1, line.getInvoiceLine().getID());
				}
				stmt.setLong(2, line.getID());
				// One update runs per line on the transaction's connection, without batching. The
				// update count is not checked, so an unknown line ID changes nothing and raises
				// nothing.
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
