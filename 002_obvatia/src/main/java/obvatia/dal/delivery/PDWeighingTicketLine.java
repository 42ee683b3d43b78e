/*
 * Gives read access to WEIGHINGTICKETLINE rows. loadInfo fills one line by id through the LOAD
 * query set in the constructor, and getLinesToInvoice sums the weights of a customer's uninvoiced
 * tickets per weighing category.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.product.WeighingCategory;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The weighed containers of the weighing tickets (table WEIGHINGTICKETLINE, its ticket in WEIGHINGTICKET).
 */
@Repository
public class PDWeighingTicketLine extends PersistenceDelegate<WeighingTicketLine> implements IPDWeighingTicketLine {

	public PDWeighingTicketLine() {
		// loadInfo binds the line id to the single placeholder and reads columns 2 to 6 by
		// position, so this column order must stay as it is.
		LOAD = "select WEIGHINGTICKETLINE_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT, SYSTEMUSER_ID, TIMESTAMP from WEIGHINGTICKETLINE where WEIGHINGTICKETLINE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, WeighingTicketLine line, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWeighingTicketLine.create");
	}

	@Override
	public void store(PreparedStatement stmt, WeighingTicketLine line, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWeighingTicketLine.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WeighingTicketLine line) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, line.getID());
			rs = stmt.executeQuery();
			// No row for the id raises an SQLException with NO_DATA_FOUND as its SQL state. The id
			// already on the line is kept, since column 1 is never read.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			line.setWeighingCategory(new PersistentObjectDesc(rs.getLong(2)));
			line.setGrossWeight(rs.getDouble(3));
			line.setTareWeight(rs.getDouble(4));
			line.setSystemUserID(rs.getLong(5));
			line.setTimestamp(rs.getTimestamp(6));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingTicketLine.getCollection");
	}

	/** One line per weighing category: the gross and tare weights of the tickets' lines summed. */
	public ArrayList getLinesToInvoice(long customerID, long statusID, boolean soil, long businessUnitID, Date invoiceDate)
			throws ServerArchipelException {
		ArrayList<WeighingTicketLine> lines = new ArrayList<WeighingTicketLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The ticket filters match those of getNotInvoicedTickets, except that the business
			// unit is always bound with no -1 wildcard and there is no transfer filter.
			stmt = Transaction.getConnection().prepareStatement("select WTL.WEIGHINGCATEGORY_ID, sum(WTL.GROSSWEIGHT), sum(WTL.TAREWEIGHT)"
					+ " from WEIGHINGTICKET WT, WEIGHINGTICKETLINE WTL where WTL.WEIGHINGTICKET_ID = WT.WEIGHINGTICKET_ID"
					+ " and WT.CUSTOMER_ID = ? and WT.STATUS_ID = ? and WT.SOIL = ? and WT.PROCESSBU_ID = ? and WT.WEIGHINGDATE <= ?"
					+ " and WT.INVOICEHEADER_ID is null group by WTL.WEIGHINGCATEGORY_ID order by WTL.WEIGHINGCATEGORY_ID");
			stmt.setLong(1, customerID);
			stmt.setLong(2, statusID);
			stmt.setString(3, soil ? "Y" : "N");
			stmt.setLong(4, businessUnitID);
			stmt.setDate(5, invoiceDate);
			rs = stmt.executeQuery();
			// Each result row is a sum over many stored lines, so the line is built without an id.
			// For example, two lines of one category weighing 12.5 and 7.5 gross give one line
			// with a gross weight of 20.
			while (rs.next()) {
				WeighingTicketLine line = new WeighingTicketLine();
				line.setWeighingCategory(new WeighingCategory(rs.getLong(1)));
				line.setGrossWeight(rs.getDouble(2));
				line.setTareWeight(rs.getDouble(3));
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}
}
