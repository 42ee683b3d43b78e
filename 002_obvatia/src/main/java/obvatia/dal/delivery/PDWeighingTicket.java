/*
 * Reads WEIGHINGTICKET rows, fetching tickets for clean-up and for invoicing, and marks tickets as
 * invoiced by setting INVOICEHEADER_ID. SELECT and read define the nine columns read, and the
 * constructor sets LOAD so that loadInfo can fetch one ticket by id. getNotInvoicedTickets returns
 * tickets with their lines, read by a second query per ticket.
 * setTransferWeighingTicketsToInvoiced and setWeighingTicketsToInvoiced then store an invoice
 * header on them, one update per packing note or ticket.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.plant.BusinessUnit;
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
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * The weighing tickets of a customer's soil and clean linen (table WEIGHINGTICKET, their lines in WEIGHINGTICKETLINE);
 * a ticket is invoiced once, and INVOICEHEADER_ID then holds its invoice.
 */
@Repository
public class PDWeighingTicket extends PersistenceDelegate<WeighingTicket> implements IPDWeighingTicket {

	private static final String SELECT = "select WEIGHINGTICKET_ID, TICKETNUMBER, ORIGIN, WEIGHINGDATE, DELIVERYDATE, PROCESSBU_ID, INVOICEBU_ID, SYSTEMUSER_ID, TIMESTAMP from WEIGHINGTICKET";

	public PDWeighingTicket() {
		// loadInfo binds the ticket id to the single placeholder of this query, so it must keep
		// exactly one.
		LOAD = SELECT + " where WEIGHINGTICKET_ID = ?";
	}

	/**
	 * Reads by position in SELECT's column order; a null business unit column gives a null
	 * reference instead of a unit with id 0.
	 */
	private static void read(ResultSet rs, WeighingTicket ticket) throws SQLException {
		ticket.setID(rs.getLong(1));
		ticket.setTicketNumber(rs.getInt(2));
		ticket.setOrigin(rs.getInt(3));
		ticket.setWeighingDate(rs.getDate(4));
		ticket.setDeliveryDate(rs.getDate(5));
		long processBUID = rs.getLong(6);
		ticket.setProcessBU(rs.wasNull() ? null : new BusinessUnit(processBUID));
		long invoiceBUID = rs.getLong(7);
		ticket.setInvoiceBU(rs.wasNull() ? null : new BusinessUnit(invoiceBUID));
		ticket.setSystemUserID(rs.getLong(8));
		ticket.setTimestamp(rs.getTimestamp(9));
	}

	@Override
	public long create(PreparedStatement stmt, WeighingTicket ticket, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWeighingTicket.create");
	}

	@Override
	public void store(PreparedStatement stmt, WeighingTicket ticket, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWeighingTicket.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WeighingTicket ticket) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, ticket.getID());
			rs = stmt.executeQuery();
			// A missing ticket raises an SQLException with NO_DATA_FOUND as its SQL state.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, ticket);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWeighingTicket.getCollection");
	}

	/**
	 * The tickets weighed up to the date: all of them with cleanUpAll, else those that meet each filter asked for
	 * (invoiced, soil, transfer, not processed yet: not completed with the status WN 30), in the order they were weighed.
	 */
	public ArrayList<WeighingTicket> getCollectionForCleanUp(boolean invoiced, boolean soil, boolean transfer, boolean notProcessed, boolean cleanUpAll, Date date) throws ServerArchipelException {
		ArrayList<WeighingTicket> tickets = new ArrayList<WeighingTicket>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The date is bound first, for WEIGHINGDATE; each filter then adds its text and its
			// values in the same order. With notProcessed, the status type and the code are added
			// in that order.
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(date);
			StringBuilder sql = new StringBuilder(SELECT + " where WEIGHINGDATE <= ?");
			// With cleanUpAll the other flags are ignored, so every ticket weighed on or before
			// the date is returned.
			if (!cleanUpAll) {
				if (invoiced) {
					sql.append(" and INVOICEHEADER_ID is not null");
				}
				if (soil) {
					sql.append(" and SOIL = ?");
					values.add("Y");
				}
				if (transfer) {
					sql.append(" and TRANSFER = ?");
					values.add("Y");
				}
				if (notProcessed) {
					// Tickets with no status at all also count as not processed.
					sql.append(" and (STATUS_ID is null or STATUS_ID not in (select STATUS_ID from STATUS where STATUSTYPE = ? and CODE = ?))");
					values.add("WN");
					values.add("30");
				}
			}
			stmt = prepare(sql + " order by WEIGHINGDATE, WEIGHINGTICKET_ID", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingTicket ticket = new WeighingTicket();
				read(rs, ticket);
				tickets.add(ticket);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return tickets;
	}

	/** The tickets come with their lines. */
	public ArrayList getNotInvoicedTickets(long customerID, long statusID, boolean soil, long businessUnitID, Date date, boolean transfer)
			throws ServerArchipelException {
		ArrayList<WeighingTicket> tickets = new ArrayList<WeighingTicket>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// values follows the placeholder order: customer, status and soil flag, then the
			// optional business unit, then date and transfer flag. onlyIf sits between the two
			// groups so that its value lands in the right position; a businessUnitID of -1 leaves
			// the unit unfiltered.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, statusID, soil ? "Y" : "N"));
			String processBU = onlyIf(businessUnitID != -1, " and PROCESSBU_ID = ?", values, businessUnitID);
			values.addAll(Arrays.asList(date, transfer ? "Y" : "N"));
			stmt = prepare(SELECT + " where CUSTOMER_ID = ? and STATUS_ID = ? and SOIL = ?" + processBU
					+ " and WEIGHINGDATE <= ? and TRANSFER = ? and INVOICEHEADER_ID is null order by WEIGHINGDATE, TICKETNUMBER", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingTicket ticket = new WeighingTicket();
				read(rs, ticket);
				tickets.add(ticket);
			}
			// The ticket statement is closed here before stmt is reused for the line query; the
			// finally block then closes only the line statement.
			DbUtils.close(rs, stmt);
			// A line's department is its own DEPARTMENT_ID or, when that is null, the department
			// of its distribution point. The left join keeps lines with neither, and those lines
			// then have no department.
			stmt = Transaction.getConnection().prepareStatement("select WTL.WEIGHINGTICKETLINE_ID, WTL.WEIGHINGCATEGORY_ID, WTL.GROSSWEIGHT, WTL.TAREWEIGHT,"
					+ " D.DEPARTMENT_ID, D.COSTCENTER_ID, WTL.DISTRIBUTIONPOINT_ID from WEIGHINGTICKETLINE WTL left join DEPARTMENT D on D.DEPARTMENT_ID = nvl(WTL.DEPARTMENT_ID,"
					+ " (select DP.DEPARTMENT_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = WTL.DISTRIBUTIONPOINT_ID))"
					+ " where WTL.WEIGHINGTICKET_ID = ? order by WTL.WEIGHINGTICKETLINE_ID");
			// One prepared statement serves all tickets, rebound with each ticket's id; every
			// result set is closed before the next execution.
			for (WeighingTicket ticket : tickets) {
				ArrayList<WeighingTicketLine> lines = new ArrayList<WeighingTicketLine>();
				ArrayList<Long> lineIDs = new ArrayList<Long>();
				stmt.setLong(1, ticket.getID());
				rs = stmt.executeQuery();
				while (rs.next()) {
					WeighingTicketLine line = new WeighingTicketLine(rs.getLong(1));
					line.setWeighingCategory(new PersistentObjectDesc(rs.getLong(2)));
					line.setGrossWeight(rs.getDouble(3));
					line.setTareWeight(rs.getDouble(4));
					long departmentID = rs.getLong(5);
					// The cost center is read only when a department was found, since it is set on
					// that department.
					if (!rs.wasNull()) {
						line.setDepartment(new Department(departmentID));
						long costCenterID = rs.getLong(6);
						line.getDepartment().setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
					}
					long distributionPointID = rs.getLong(7);
					line.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
					lines.add(line);
					lineIDs.add(line.getID());
				}
				DbUtils.close(rs);
				ticket.setWeighingTicketLines(lines);
				// lineIDs holds the same ids as lines, in the same order.
				ticket.setWeighingTicketLinesIds(lineIDs);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return tickets;
	}

	public void setTransferWeighingTicketsToInvoiced(ArrayList transferDeliveryNotes, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only the transfer tickets of each packing note that are not yet invoiced get the
			// header. Tickets already invoiced keep their invoice, and a note without such tickets
			// updates nothing.
			stmt = Transaction.getConnection().prepareStatement("update WEIGHINGTICKET set INVOICEHEADER_ID = ? where PACKINGNOTE_ID = ? and TRANSFER = ? and INVOICEHEADER_ID is null");
			for (Object deliveryNote : transferDeliveryNotes) {
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setLong(2, ((PackingNote) deliveryNote).getID());
				stmt.setString(3, "Y");
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Stores the invoice on the weighing tickets; none when the invoice has no weighing lines (null). */
	public void setWeighingTicketsToInvoiced(ArrayList weighingTickets, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (weighingTickets == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			// Here the header is set by ticket id with no check on INVOICEHEADER_ID, so a ticket
			// already invoiced is given the new header.
			stmt = Transaction.getConnection().prepareStatement("update WEIGHINGTICKET set INVOICEHEADER_ID = ? where WEIGHINGTICKET_ID = ?");
			for (Object ticket : weighingTickets) {
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setLong(2, ((WeighingTicket) ticket).getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
