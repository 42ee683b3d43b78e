/*
 * Reads invoice frequencies through the PersistenceDelegate base and derives statement periods
 * from them. One column list and read() serve the load by ID, the criteria search and the
 * statement-frequency query, so all three fill an InvoiceFrequency the same way. Lookups by
 * frequency number go through getCollection. The statement period is computed in Java from the
 * monthly flag and the period length. Create and store always throw, so frequencies are only read.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The invoice frequencies (INVOICEFREQUENCY): how often a customer is invoiced, known by their
 * number (0 is the direct invoice), with the number of weeks or months an invoice period holds.
 */
@Repository
public class PDInvoiceFrequency extends PersistenceDelegate<InvoiceFrequency> implements IPDInvoiceFrequency {

	/**
	 * This order fixes the indexes that read() uses, so any change here must be matched there.
	 */
	private static final String COLUMNS = "INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, DESCRIPTION, MONTHLY, NOOFWEEKORMONTHININVOICEPERIOD, PRICEFREQUENCYNUMBER";

	public PDInvoiceFrequency() {
		LOAD = "select " + COLUMNS + " from INVOICEFREQUENCY where INVOICEFREQUENCY_ID = ?";
	}

	private static void read(ResultSet rs, InvoiceFrequency invoiceFrequency) throws SQLException {
		invoiceFrequency.setID(rs.getLong(1));
		invoiceFrequency.setInvoiceFrequencyNumber(rs.getInt(2));
		invoiceFrequency.setDescription(rs.getString(3));
		// Only the exact string Y means monthly; any other value, including null, means weekly.
		invoiceFrequency.setMonthly("Y".equals(rs.getString(4)));
		invoiceFrequency.setNoOfWeekOrMonthInInvoicePeriod(rs.getInt(5));
		invoiceFrequency.setPriceFrequencyNumber(rs.getInt(6));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceFrequency po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The frequency with this number; null when there is none. */
	@Override
	public InvoiceFrequency loadInfo(int invoiceFrequencyNumber) throws ServerArchipelException {
		// When several rows share the number, the order by does not decide which of them is
		// returned first.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceFrequencyNumber", SelectionCriteria.EQUAL, Integer.valueOf(invoiceFrequencyNumber), SelectionCriteria.AND);
		ArrayList frequencies = getCollection(sc);
		return frequencies.isEmpty() ? null : (InvoiceFrequency) frequencies.get(0);
	}

	/** The frequencies that meet the criteria (properties name the columns), by number. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList frequencies = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With no conditions getSQLWhere gives null, so the where clause and the binding are
			// skipped and every frequency is returned.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from INVOICEFREQUENCY"
					+ (where != null ? " where " + where : "") + " order by INVOICEFREQUENCYNUMBER");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceFrequency invoiceFrequency = new InvoiceFrequency();
				read(rs, invoiceFrequency);
				frequencies.add(invoiceFrequency);
			}
		} catch (SQLException e) {
			// If handle returns, the frequencies read before the failure are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return frequencies;
	}

	@Override
	public int getInvoiceFrequencyForPLPC(long customerID, long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A row exists only when the product is on the customer's product list, but the
			// frequency comes from the customer, not from the list row.
			stmt = Transaction.getConnection().prepareStatement("select f.INVOICEFREQUENCYNUMBER from PRODUCTLISTPERCUSTOMER p "
					+ "join CUSTOMER c on c.CUSTOMER_ID = p.CUSTOMER_ID join INVOICEFREQUENCY f on f.INVOICEFREQUENCY_ID = c.INVOICEFREQUENCY_ID "
					+ "where p.CUSTOMER_ID = ? and p.PRODUCT_ID = ?");
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			rs = stmt.executeQuery();
			// Only the first row is used. -1 means no matching row or a failed query.
			return rs.next() ? rs.getInt(1) : -1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	/**
	 * The statement period of the customer's debtor (the one given, else the customer's own) up to the
	 * date, on a header of the debtor's statement frequency: its years, weeks and months, the
	 * frequency's number of weeks or months back; null when the debtor has no statement frequency.
	 */
	public InvoiceHeader getInvoiceHeaderStatementFreq(long customerID, Date cutOffDate, Long debtorID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The key column is prefixed with F so that it is read from the frequency table rather
			// than from the billing info aliases.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS.replace("INVOICEFREQUENCY_ID", "F.INVOICEFREQUENCY_ID")
					+ " from CUSTOMERBILLINGINFO CB, CUSTOMERBILLINGINFO DB, INVOICEFREQUENCY F where CB.CUSTOMER_ID = ?"
					+ " and DB.CUSTOMER_ID = nvl(?, CB.DEBTOR_ID) and F.INVOICEFREQUENCY_ID = DB.STATEMENTFREQUENCY_ID");
			stmt.setLong(1, customerID);
			stmt.setObject(2, debtorID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			InvoiceFrequency statementFrequency = new InvoiceFrequency();
			read(rs, statementFrequency);
			// A period length of zero or less counts as one, so the start never falls after the
			// cut-off date.
			int periods = Math.max(1, statementFrequency.getNoOfWeekOrMonthInInvoicePeriod());
			Calendar start = Calendar.getInstance();
			start.setTime(cutOffDate);
			if (statementFrequency.isMonthly()) {
				// Goes back periods-1 months from the first of the cut-off month: with a cut-off
				// of 15 March and 3 months, this gives 1 March and then 1 January.
				start.set(Calendar.DAY_OF_MONTH, 1);
				start.add(Calendar.MONTH, 1 - periods);
			} else {
				// Covers 7*periods days ending on the cut-off: 2 weeks back from 15 March is 15 +
				// (1 - 14), which gives 2 March, 14 days counted inclusively.
				start.add(Calendar.DAY_OF_YEAR, 1 - 7 * periods);
			}
			Date startDate = new Date(start.getTimeInMillis());
			Calendar end = Calendar.getInstance();
			end.setTime(cutOffDate);
			// The header only carries the period and the frequency; it is not stored here.
			InvoiceHeader statementPeriod = new InvoiceHeader();
			statementPeriod.setInvoiceFrequency(statementFrequency);
			// Weekly periods take their years from ABSUtil.getYearNumberOfWeek, to match the week
			// numbers; monthly periods use the calendar year.
			statementPeriod.setStartYear(statementFrequency.isMonthly() ? start.get(Calendar.YEAR) : ABSUtil.getYearNumberOfWeek(startDate));
			statementPeriod.setEndYear(statementFrequency.isMonthly() ? end.get(Calendar.YEAR) : ABSUtil.getYearNumberOfWeek(cutOffDate));
			statementPeriod.setStartWeek(ABSUtil.getWeekNumber(startDate));
			statementPeriod.setEndWeek(ABSUtil.getWeekNumber(cutOffDate));
			// Calendar months count from 0, hence the +1. Week and month fields are set for both
			// kinds of frequency.
			statementPeriod.setStartMonth(start.get(Calendar.MONTH) + 1);
			statementPeriod.setEndMonth(end.get(Calendar.MONTH) + 1);
			return statementPeriod;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Frequencies cannot be created or stored through this class.
	 */
	@Override
	public long create(PreparedStatement stmt, InvoiceFrequency po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInvoiceFrequency.create");
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceFrequency po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInvoiceFrequency.store");
	}
}
