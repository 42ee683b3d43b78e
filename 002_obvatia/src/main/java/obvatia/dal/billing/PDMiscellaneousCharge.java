/*
 * Reads a customer's hand-entered charges that no invoice holds yet, and stamps charges with the
 * invoice that takes them. Invoicing calls one of the getNotInvoicedLines variants to pick open
 * charges up to a date. It then calls setLinesToInvoiced with those charges and the new invoice,
 * and setCancelledLinesToInvoiced so that cancelled charges of the same period are tied to that
 * invoice too. Once INVOICEHEADER_ID is set, the is-null test in select leaves a charge out of
 * every later run. Rows are only read and updated here, and loadInfo serves the generic load by
 * id.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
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

import org.springframework.stereotype.Repository;

/**
 * The charges entered by hand for a customer (table MISCELLANEOUSCHARGE; STATUS 0 open, 1 cancelled); a charge is
 * invoiced once, and INVOICEHEADER_ID then holds its invoice.
 */
@Repository
public class PDMiscellaneousCharge extends PersistenceDelegate<MiscellaneousCharge> implements IPDMiscellaneousCharge {

	/** The status of a cancelled charge. */
	private static final int CANCELLED = 1;

	/**
	 * The column order is fixed because read takes columns 1 to 13 by position, so a column added
	 * or moved here must be matched there.
	 */
	private static final String SELECT = "select MISCELLANEOUSCHARGE_ID, BUSINESSUNIT_ID, COSTCENTER_ID, CREATIONDATE, DESCRIPTION, QUANTITY, PRICE, DISCOUNT, AMOUNT, TAXGROUP_ID, TURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP from MISCELLANEOUSCHARGE";

	public PDMiscellaneousCharge() {
		LOAD = SELECT + " where MISCELLANEOUSCHARGE_ID = ?";
	}

	/**
	 * Nullable foreign keys go through wasNull because getLong gives 0 for NULL, so a missing
	 * business unit, cost center, tax group or turnover group becomes null rather than an object
	 * with id 0.
	 */
	private static void read(ResultSet rs, MiscellaneousCharge charge) throws SQLException {
		charge.setID(rs.getLong(1));
		long businessUnitID = rs.getLong(2);
		charge.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long costCenterID = rs.getLong(3);
		charge.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		charge.setCreationDate(rs.getDate(4));
		charge.setDescription(rs.getString(5));
		charge.setQuantity(rs.getDouble(6));
		charge.setPrice(rs.getDouble(7));
		charge.setDiscount(rs.getDouble(8));
		charge.setAmount(rs.getDouble(9));
		long taxGroupID = rs.getLong(10);
		charge.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
		long turnoverGroupID = rs.getLong(11);
		charge.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		charge.setSystemUserID(rs.getLong(12));
		charge.setTimestamp(rs.getTimestamp(13));
	}

	@Override
	public long create(PreparedStatement stmt, MiscellaneousCharge charge, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDMiscellaneousCharge.create");
	}

	@Override
	public void store(PreparedStatement stmt, MiscellaneousCharge charge, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDMiscellaneousCharge.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MiscellaneousCharge charge) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, charge.getID());
			rs = stmt.executeQuery();
			// An unknown id raises an SQLException with the NO_DATA_FOUND code instead of leaving
			// the charge empty.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, charge);
		} finally {
			// Only the result set is closed here, because the statement is passed in by the
			// caller, which owns it.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDMiscellaneousCharge.getCollection");
	}

	public ArrayList getNotInvoicedLines(long customerID, int status, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException {
		return select(customerID, status, invoiceBUID, startDate, endDate);
	}

	/**
	 * With no start date, the query takes every open charge created up to and including the
	 * invoice date, however old it is.
	 */
	public ArrayList getNotInvoicedLines(long customerID, int status, long invoiceBUID, Date invoiceDate) throws ServerArchipelException {
		return select(customerID, status, invoiceBUID, null, invoiceDate);
	}

	/** The customer's charges in the status not invoiced yet created up to the end date (from the start date when given). */
	private ArrayList select(long customerID, int status, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException {
		ArrayList<MiscellaneousCharge> charges = new ArrayList<MiscellaneousCharge>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Placeholders are bound in the order their clauses appear: customer, status and end
			// date, then the start date and the business unit only when their clauses were added.
			// For example, a start date with invoiceBUID -1 gives four parameters and no business
			// unit filter, since -1 means all business units. Ordering by creation date and then
			// by id keeps charges of the same day in a fixed order.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and STATUS = ? and INVOICEHEADER_ID is null and CREATIONDATE <= ?"
					+ (startDate != null ? " and CREATIONDATE >= ?" : "") + (invoiceBUID != -1L ? " and BUSINESSUNIT_ID = ?" : "")
					+ " order by CREATIONDATE, MISCELLANEOUSCHARGE_ID");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, status);
			stmt.setDate(index++, endDate);
			if (startDate != null) {
				stmt.setDate(index++, startDate);
			}
			if (invoiceBUID != -1L) {
				stmt.setLong(index++, invoiceBUID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MiscellaneousCharge charge = new MiscellaneousCharge();
				read(rs, charge);
				charges.add(charge);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return charges;
	}

	public void setLinesToInvoiced(ArrayList miscLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (miscLines == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update MISCELLANEOUSCHARGE set INVOICEHEADER_ID = ? where MISCELLANEOUSCHARGE_ID = ?");
			// Each element must be a MiscellaneousCharge. Every charge is updated by its own
			// executeUpdate, and an id that matches no row changes nothing without raising an
			// error.
			for (Object line : miscLines) {
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setLong(2, ((MiscellaneousCharge) line).getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void setCancelledLinesToInvoiced(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update MISCELLANEOUSCHARGE set INVOICEHEADER_ID = ? where CUSTOMER_ID = ? and STATUS = ? and INVOICEHEADER_ID is null and CREATIONDATE <= ?");
			stmt.setLong(1, invoiceHeader.getID());
			stmt.setLong(2, invoiceHeader.getCustomer().getID());
			stmt.setInt(3, CANCELLED);
			// The invoice's end date bounds the cancelled charges, and the invoice date is used
			// when the invoice has no end date, so the update always has an upper bound.
			stmt.setDate(4, invoiceHeader.getEndDate() != null ? invoiceHeader.getEndDate() : invoiceHeader.getInvoiceDate());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
