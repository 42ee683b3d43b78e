/*
 * Reads and writes turnover forecast headers through the generic table base, and inserts, tests
 * and deletes their detail rows with hand-written SQL on the current transaction's connection.
 * Headers are selected and deleted by invoicing business unit, year and an inclusive range of week
 * numbers. Deleting removes the details before the headers they belong to. On an SQLException each
 * method passes it to ExceptionHandlerServer and, if that returns, reports false, -1, the rows
 * read so far, or nothing.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.billing.TurnoverForecastDetail;
import obvatia.bl.billing.TurnoverForecastHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * The turnover forecasts (TURNOVERFORECASTHEADER): per invoicing business unit, year and week (one header each) the
 * date of the forecast and its total in the plant's currency; its details (TURNOVERFORECASTDETAIL) hold the amount of
 * a customer and debtor per turnover group, in the invoice's and in the plant's currency.
 */
@Repository
public class PDTurnoverForecastHeader extends PDTable<TurnoverForecastHeader> implements IPDTurnoverForecastHeader {

	public PDTurnoverForecastHeader() {
		// The five column names after the table name are the ones readColumns reads and
		// bindColumns binds, in the same order, so a new column has to go in at the same position
		// in all three places.
		super("TURNOVERFORECASTHEADER", "YEARNUMBER, WEEKNUMBER", "FORECASTDATE", "INVOICEBU_ID", "TOTALAMOUNT", "WEEKNUMBER", "YEARNUMBER");
	}

	@Override
	protected TurnoverForecastHeader newRow(long id) {
		return new TurnoverForecastHeader(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, TurnoverForecastHeader po) throws SQLException {
		po.setDate(rs.getDate(index++));
		// Only the business unit's id is read; the BusinessUnit built here carries nothing else
		// from the row.
		po.setInvoiceBU(new BusinessUnit(rs.getLong(index++)));
		po.setTotalAmount(rs.getDouble(index++));
		po.setWeek(rs.getInt(index++));
		po.setYear(rs.getInt(index++));
		// Returns the index after the last column read (five past the given one), so the caller
		// can carry on reading from there.
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, TurnoverForecastHeader po) throws SQLException {
		stmt.setDate(index++, po.getDate());
		setID(stmt, index++, po.getInvoiceBU());
		stmt.setDouble(index++, po.getTotalAmount());
		stmt.setInt(index++, po.getWeek());
		stmt.setInt(index++, po.getYear());
		// Like readColumns, returns the index after the last parameter bound.
		return index;
	}

	/** Whether the forecast already holds a detail of the customer for the turnover group. */
	@Override
	public boolean alreadyExists(TurnoverForecastDetail turnoverForecastDetail) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Selecting the constant 1 only tests whether a row exists; the key is the triple of
			// header, customer and turnover group, with no regard to debtor.
			stmt = Transaction.getConnection().prepareStatement("select 1 from TURNOVERFORECASTDETAIL where TURNOVERFORECASTHEADER_ID = ? and CUSTOMER_ID = ?"
					+ " and TURNOVERGROUP_ID = ?");
			stmt.setLong(1, turnoverForecastDetail.getTurnoverForecastHeaderID());
			// Customer and turnover group must be set, since their ids are read straight off them.
			stmt.setLong(2, turnoverForecastDetail.getCustomer().getID());
			stmt.setLong(3, turnoverForecastDetail.getTurnoverGroup().getID());
			rs = stmt.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// An SQL error, once handled, gives false, which the caller cannot tell apart from no
			// existing detail.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long createTurnoverForecastDetail(TurnoverForecastDetail turnoverForecastDetail) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The new id is taken before the insert, so a failed insert uses up the id without a
			// row.
			long id = getTableNextID(Transaction.getConnection(), "TURNOVERFORECASTDETAIL");
			stmt = Transaction.getConnection().prepareStatement("insert into TURNOVERFORECASTDETAIL (TURNOVERFORECASTDETAIL_ID, TURNOVERFORECASTHEADER_ID, CUSTOMER_ID,"
					+ " DEBTOR_ID, TURNOVERGROUP_ID, AMOUNT, AMOUNTINPLANTCURRENCY, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")");
			stmt.setLong(1, id);
			stmt.setLong(2, turnoverForecastDetail.getTurnoverForecastHeaderID());
			setID(stmt, 3, turnoverForecastDetail.getCustomer());
			setID(stmt, 4, turnoverForecastDetail.getDebtor());
			setID(stmt, 5, turnoverForecastDetail.getTurnoverGroup());
			stmt.setDouble(6, turnoverForecastDetail.getAmount());
			stmt.setDouble(7, turnoverForecastDetail.getAmountInPlantCurrency());
			// The acting system user and the current time stamp the row.
			stmt.setLong(8, getSysUserID());
			stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
			// The id is set on the detail only after the insert has run without error.
			turnoverForecastDetail.setID(id);
			return id;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// -1 marks a failed insert, as real ids are taken from the table's id sequence.
			return -1L;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The business unit's forecasts of the year in the range of weeks, by week. */
	@Override
	public ArrayList getCollection(BusinessUnit businessUnit, int year, int fromWeekNo, int toWeekNo) throws ServerArchipelException {
		ArrayList<TurnoverForecastHeader> al = new ArrayList<TurnoverForecastHeader>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// BETWEEN includes both ends: weeks 10 to 12 return the headers of weeks 10, 11 and
			// 12, in that order; a from week above the to week returns none.
			stmt = Transaction.getConnection().prepareStatement(select + " where INVOICEBU_ID = ? and YEARNUMBER = ? and WEEKNUMBER between ? and ? order by WEEKNUMBER");
			stmt.setLong(1, businessUnit.getID());
			stmt.setInt(2, year);
			stmt.setInt(3, fromWeekNo);
			stmt.setInt(4, toWeekNo);
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(readRow(rs));
			}
		} catch (SQLException e) {
			// The list may then hold the rows read before the error.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Deletes the business unit's forecasts of the year in the range of weeks, with their details. */
	@Override
	public void removeAllTurnoverForecastHeaders(BusinessUnit businessUnit, int year, int fromWeekNo, int toWeekNo) throws ServerArchipelException {
		// One subquery picks the headers for both deletes, with the same four parameters bound
		// each time.
		String headers = "select TURNOVERFORECASTHEADER_ID from TURNOVERFORECASTHEADER where INVOICEBU_ID = ? and YEARNUMBER = ? and WEEKNUMBER between ? and ?";
		PreparedStatement stmt = null;
		try {
			// Details go first: their rows are found through the header ids, which the second
			// statement deletes, so the other order would leave the details behind.
			for (String sql : new String[] { "delete from TURNOVERFORECASTDETAIL where TURNOVERFORECASTHEADER_ID in (" + headers + ")",
					"delete from TURNOVERFORECASTHEADER where TURNOVERFORECASTHEADER_ID in (" + headers + ")" }) {
				stmt = Transaction.getConnection().prepareStatement(sql);
				stmt.setLong(1, businessUnit.getID());
				stmt.setInt(2, year);
				stmt.setInt(3, fromWeekNo);
				stmt.setInt(4, toWeekNo);
				stmt.executeUpdate();
				// Each statement is closed before the next is prepared; the finally block closes
				// the one left open when executeUpdate throws.
				DbUtils.close(stmt);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
