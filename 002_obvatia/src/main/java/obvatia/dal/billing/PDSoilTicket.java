/*
 * Saves and reads soil tickets, each together with its lines. Create and store write the ticket
 * row, then storeLines deletes all of the ticket's lines and inserts its current ones under fresh
 * ids. loadInfo fills a ticket's own columns by position from LOAD, and loadDetails reads its
 * lines. getCollection lists ticket ids by the criteria and then loads each ticket. Tickets can
 * also be deleted with their lines, or moved to a route control and stop, by invoice number.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The soil tickets (SOILTICKET) of the stops of a route control, with their lines (SOILTICKETLINE):
 * the product, size and finishing method and the counts, which the line's own columns hold under
 * the names of its fields.
 */
@Repository
public class PDSoilTicket extends PersistenceDelegate<SoilTicket> implements IPDSoilTicket {

	/**
	 * Column order shared by CREATE, STORE, LOAD and bindFields; loadInfo reads LOAD's result by
	 * these positions, so a change here must be made in all of them.
	 */
	private static final String FIELDS = "SOILTICKETNUMBER, ROUTECONTROL_ID, STOP_ID, CUSTOMER_ID, ROUTESTOPNUMBER, INVOICENUMBER, INVOICEDATE, "
			+ "PROCESSBU_ID, COUNTDATE, SYSTEMUSER_ID, TIMESTAMP";

	public PDSoilTicket() {
		// 12 placeholders: the id plus the 11 FIELDS.
		CREATE = "insert into SOILTICKET (SOILTICKET_ID, " + FIELDS + ") values (" + getParams(12) + ")";
		STORE = "update SOILTICKET set SOILTICKETNUMBER = ?, ROUTECONTROL_ID = ?, STOP_ID = ?, CUSTOMER_ID = ?, ROUTESTOPNUMBER = ?, INVOICENUMBER = ?, "
				+ "INVOICEDATE = ?, PROCESSBU_ID = ?, COUNTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILTICKET_ID = ?";
		LOAD = "select " + FIELDS + " from SOILTICKET where SOILTICKET_ID = ?";
	}

	/**
	 * Binds the 11 FIELDS from index on and returns index + 11, where store binds the ticket id.
	 * SYSTEMUSER_ID and TIMESTAMP always come from the caller's user and the current time, not
	 * from the ticket.
	 */
	private static int bindFields(PreparedStatement stmt, int index, SoilTicket soilTicket, long sysUserID) throws SQLException {
		stmt.setInt(index++, soilTicket.getSoilTicketNumber());
		setID(stmt, index++, soilTicket.getRouteControl());
		setID(stmt, index++, soilTicket.getStop());
		setID(stmt, index++, soilTicket.getCustomer());
		stmt.setInt(index++, soilTicket.getRouteStopNumber());
		stmt.setLong(index++, soilTicket.getInvoiceNumber());
		stmt.setDate(index++, soilTicket.getInvoiceDate());
		setID(stmt, index++, soilTicket.getProcessBusinessUnit());
		stmt.setDate(index++, soilTicket.getCountDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public long create(PreparedStatement stmt, SoilTicket soilTicket, long sysUserID) throws Exception {
		long id = getTableNextID("SOILTICKET");
		stmt.setLong(1, id);
		bindFields(stmt, 2, soilTicket, sysUserID);
		stmt.executeUpdate();
		// The id goes on the ticket before storeLines runs, because storeLines binds it to every
		// line.
		soilTicket.setID(id);
		storeLines(soilTicket);
		return id;
	}

	/** Saves the ticket and puts its lines in place of those it had. */
	@Override
	public void store(PreparedStatement stmt, SoilTicket soilTicket, long sysUserID) throws Exception {
		int index = bindFields(stmt, 1, soilTicket, sysUserID);
		stmt.setLong(index, soilTicket.getID());
		// Zero rows means no ticket with this id; the exception comes before storeLines, so the
		// lines stay untouched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		storeLines(soilTicket);
	}

	private void storeLines(SoilTicket soilTicket) throws Exception {
		// All of the ticket's lines are deleted first, even when the ticket holds no line list.
		// Each save therefore replaces the stored lines, and the rewritten lines get new ids.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement("delete from SOILTICKETLINE where SOILTICKET_ID = ?");
		try {
			stmt.setLong(1, soilTicket.getID());
			stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
		// A null line list leaves the ticket with no lines. An empty list does the same, but still
		// prepares the insert without running it.
		if (soilTicket.getAllSoilTicketsLines() == null) {
			return;
		}
		// an insert names its columns without the table
		String columns = getGenericTableFields(SoilTicketLine.class).replace("SOILTICKETLINE.", "");
		// The generic columns start with the line id, so the field count leaves it out. Example:
		// id plus 3 fields gives 4 columns and fieldCount 3, so 3 + 5 = 8 placeholders: id,
		// fields, ticket id and three references.
		int fieldCount = columns.split(",").length - 1;
		stmt = Transaction.getConnection().prepareStatement("insert into SOILTICKETLINE (" + columns
				+ ", SOILTICKET_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (" + getParams(fieldCount + 5) + ")");
		try {
			for (Object element : soilTicket.getAllSoilTicketsLines()) {
				SoilTicketLine line = (SoilTicketLine) element;
				long id = getTableNextID("SOILTICKETLINE");
				// The new id is set on the line object too, so the caller's lines carry the ids
				// they were stored under.
				line.setID(id);
				stmt.setLong(1, id);
				// The fields take placeholders from 2 on; the four reference values follow at the
				// returned index, in the column list's order.
				int index = genericWriteDataFromObject(stmt, line, 2, SoilTicketLine.class);
				stmt.setLong(index++, soilTicket.getID());
				setID(stmt, index++, line.getProduct());
				setID(stmt, index++, line.getSizeDefinition());
				setID(stmt, index++, line.getFinishingMethod());
				stmt.executeUpdate();
			}
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoilTicket soilTicket) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, soilTicket.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			soilTicket.setSoilTicketNumber(rs.getInt(1));
			// For each reference column, wasNull after getLong tells a NULL apart from id 0; a
			// NULL leaves the reference null.
			long id = rs.getLong(2);
			soilTicket.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
			id = rs.getLong(3);
			soilTicket.setStop(rs.wasNull() ? null : new Stop(id));
			id = rs.getLong(4);
			soilTicket.setCustomer(rs.wasNull() ? null : new Customer(id));
			soilTicket.setRouteStopNumber(rs.getInt(5));
			soilTicket.setInvoiceNumber(rs.getLong(6));
			soilTicket.setInvoiceDate(rs.getDate(7));
			id = rs.getLong(8);
			soilTicket.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
			soilTicket.setCountDate(rs.getDate(9));
			soilTicket.setSystemUserID(rs.getLong(10));
			soilTicket.setTimestamp(rs.getTimestamp(11));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The ticket with its lines, in the order they were counted. */
	@Override
	public void loadDetails(SoilTicket soilTicket) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Column 1 is the line id and the generic fields follow from 2. The three reference
			// ids come after them, at the index genericReadDataIntoObject returns.
			stmt = Transaction.getConnection().prepareStatement("select " + getGenericTableFields(SoilTicketLine.class)
					+ ", SOILTICKETLINE.PRODUCT_ID, SOILTICKETLINE.SIZEDEFINITION_ID, SOILTICKETLINE.FINISHINGMETHOD_ID from SOILTICKETLINE "
					+ "where SOILTICKETLINE.SOILTICKET_ID = ? order by SOILTICKETLINE.SOILTICKETLINE_ID");
			stmt.setLong(1, soilTicket.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilTicketLine line = new SoilTicketLine(rs.getLong(1));
				int index = genericReadDataIntoObject(rs, line, 2, SoilTicketLine.class);
				long id = rs.getLong(index++);
				line.setProduct(rs.wasNull() ? null : new Product(id));
				id = rs.getLong(index++);
				line.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
				id = rs.getLong(index++);
				line.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
				// Every line points back to this same ticket object.
				line.setSoilTicket(soilTicket);
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The list replaces the ticket's lines even when no row was found, leaving an empty list.
		soilTicket.setAllSoilTicketsLines(lines);
	}

	@Override
	public void deleteSoilTickets(long invoiceNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Lines go first because they are found through their tickets' invoice number; once
			// the tickets are deleted, this subquery would find none.
			stmt = Transaction.getConnection().prepareStatement("delete from SOILTICKETLINE where SOILTICKET_ID in (select SOILTICKET_ID from SOILTICKET where INVOICENUMBER = ?)");
			stmt.setLong(1, invoiceNumber);
			stmt.executeUpdate();
			// Closed here because stmt is reused; the finally closes only the second statement.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement("delete from SOILTICKET where INVOICENUMBER = ?");
			stmt.setLong(1, invoiceNumber);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Puts the soil tickets of the invoice (its number) on the route control and its stop. */
	@Override
	public void updateRouteControl(long invoiceNumber, RouteControl routeControl, Stop stop) throws ServerArchipelException {
		// A null route control or stop is written as NULL; every ticket with the invoice number is
		// changed.
		update("update SOILTICKET set ROUTECONTROL_ID = ?, STOP_ID = ? where INVOICENUMBER = ?", routeControl == null ? null : routeControl.getID(),
				stop == null ? null : stop.getID(), invoiceNumber);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// the tickets whose columns meet the criteria (the properties name the columns), without their lines
		ArrayList tickets = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Without criteria getSQLWhere gives null and all tickets are listed. Bind variables
			// are set only when there is a where clause.
			stmt = Transaction.getConnection().prepareStatement("select SOILTICKET_ID from SOILTICKET" + (where != null ? " where " + where : "")
					+ " order by SOILTICKETNUMBER");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				tickets.add(new SoilTicket(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Each ticket is loaded after the id query is closed, with one query per ticket.
		for (Object ticket : tickets) {
			loadInfo((SoilTicket) ticket);
		}
		return tickets;
	}

}
