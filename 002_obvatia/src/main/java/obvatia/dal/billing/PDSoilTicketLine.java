/*
 * Saves and reads single soil ticket lines through the child persistence base. Its statements are
 * fixed in the constructor, and bindFields and loadInfo follow their column order. loadAll lists a
 * ticket's line ids, then loads each line. changeFinishingMethod moves lines on a customer's
 * unprocessed tickets and counts the processed ones it leaves. The reasonability methods gather a
 * line's past counts on the same weekday. They compare the line's count with their average against
 * a system setting and write the SPECIALVAL flag.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilReasonability;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * One line of a soil ticket (SOILTICKETLINE) with its counts; the lines of a ticket as a whole are saved with the
 * ticket (PDSoilTicket).
 */
@Repository
public class PDSoilTicketLine extends PDPOChild<SoilTicketLine> implements IPDSoilTicketLine {

	public PDSoilTicketLine() {
		// The insert has 8 placeholders: the id, then the 7 columns in bindFields order. The
		// update binds the same 7 and puts the id last.
		super("insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNTED, COUNTKEYPAD, "
				+ "SPECIALVAL) values (" + getParams(8) + ")",
				"update SOILTICKETLINE set SOILTICKET_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, COUNTED = ?, COUNTKEYPAD = ?, "
				+ "SPECIALVAL = ? where SOILTICKETLINE_ID = ?",
				"delete from SOILTICKETLINE where SOILTICKETLINE_ID = ?");
		LOAD = "select SOILTICKET_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNTED, COUNTKEYPAD, SPECIALVAL from SOILTICKETLINE "
				+ "where SOILTICKETLINE_ID = ?";
	}

	/**
	 * Returns index + 7, the next free placeholder; SPECIALVAL is stored as "Y" or "N".
	 */
	private static int bindFields(PreparedStatement stmt, int index, long soilTicketID, SoilTicketLine soilTicketLine) throws SQLException {
		stmt.setLong(index++, soilTicketID);
		setID(stmt, index++, soilTicketLine.getProduct());
		setID(stmt, index++, soilTicketLine.getSizeDefinition());
		setID(stmt, index++, soilTicketLine.getFinishingMethod());
		stmt.setInt(index++, soilTicketLine.getCounted());
		stmt.setInt(index++, soilTicketLine.getCountKeyPad());
		stmt.setString(index++, soilTicketLine.isSpecialVal() ? "Y" : "N");
		return index;
	}

	@Override
	protected long create(PreparedStatement stmt, long soilTicketID, SoilTicketLine soilTicketLine, long sysUserID) throws Exception {
		long id = getTableNextID("SOILTICKETLINE");
		stmt.setLong(1, id);
		bindFields(stmt, 2, soilTicketID, soilTicketLine);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long soilTicketID, SoilTicketLine soilTicketLine, long sysUserID) throws Exception {
		int index = bindFields(stmt, 1, soilTicketID, soilTicketLine);
		stmt.setLong(index, soilTicketLine.getID());
		// Zero rows means the line id is not in the table, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The line's soil ticket must be set, or this throws NullPointerException.
		return ((SoilTicketLine) po).getSoilTicket().getID();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoilTicketLine soilTicketLine) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, soilTicketLine.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			soilTicketLine.setSoilTicket(new SoilTicket(rs.getLong(1)));
			long id = rs.getLong(2);
			soilTicketLine.setProduct(rs.wasNull() ? null : new Product(id));
			id = rs.getLong(3);
			soilTicketLine.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
			id = rs.getLong(4);
			soilTicketLine.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
			soilTicketLine.setCounted(rs.getInt(5));
			soilTicketLine.setCountKeyPad(rs.getInt(6));
			// Anything but "Y", NULL included, reads as false.
			soilTicketLine.setSpecialVal("Y".equals(rs.getString(7)));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList loadAll(long soilTicketID) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ids are read first and the statement closed. Each line is then loaded by loadInfo
			// with its own query, in id order.
			stmt = Transaction.getConnection().prepareStatement("select SOILTICKETLINE_ID from SOILTICKETLINE where SOILTICKET_ID = ? order by SOILTICKETLINE_ID");
			stmt.setLong(1, soilTicketID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(new SoilTicketLine(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Object line : lines) {
			loadInfo((SoilTicketLine) line);
		}
		return lines;
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSoilTicketLine.getCollection");
	}

	/**
	 * Moves the lines of the product (of every size when the size is the star size) from the old finishing method to
	 * the new one on the customer's soil tickets not processed yet: the number moved, then the number of the processed
	 * tickets' lines left as they were.
	 */
	@Override
	public ArrayList changeFinishingMethod(long customerID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID,
			long sizeStarID) throws ServerArchipelException {
		// Shared where clause, left open after PROCESSED so the update closes it with "= ?)" and
		// the count with "<> ?)". The size test passes every size when sizeDefinitionID equals
		// sizeStarID. With size 7 and star 7, "? = ?" is true for all rows; with size 5 and star
		// 7, only size 5 matches.
		String lines = " where PRODUCT_ID = ? and (SIZEDEFINITION_ID = ? or ? = ?) and FINISHINGMETHOD_ID = ? and SOILTICKET_ID in"
				+ " (select SOILTICKET_ID from SOILTICKET where CUSTOMER_ID = ? and PROCESSED ";
		ArrayList<Integer> counts = new ArrayList<Integer>();
		// Bind order: the new finishing method for the set clause, then product, size twice, star
		// size, old finishing method, customer and "N".
		counts.add(Integer.valueOf(update("update SOILTICKETLINE set FINISHINGMETHOD_ID = ?" + lines + "= ?)", newFinishingMethodID,
				productID, sizeDefinitionID, sizeDefinitionID, sizeStarID, oldFinishingMethodID, customerID, "N")));
		// Counts the same lines on tickets whose PROCESSED is not "N". A ticket with a NULL
		// PROCESSED matches neither = nor <>, so its lines are neither moved nor counted.
		counts.add(Integer.valueOf((int) selectLong("select count(*) from SOILTICKETLINE" + lines + "<> ?)", 0L,
				productID, sizeDefinitionID, sizeDefinitionID, sizeStarID, oldFinishingMethodID, customerID, "N")));
		return counts;
	}

	@Override
	public SoilReasonability getSoilReasonability(long businessUnitID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			int dayOfWeek) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double lastCount = 0;
		double countBefore = 0;
		double sum = 0;
		int counts = 0;
		try {
			// Rows come with the newest count date first; tickets without a count date are left
			// out.
			stmt = Transaction.getConnection().prepareStatement("select SOILTICKET.COUNTDATE, SOILTICKETLINE.COUNTED from SOILTICKETLINE, SOILTICKET "
					+ "where SOILTICKETLINE.SOILTICKET_ID = SOILTICKET.SOILTICKET_ID and SOILTICKET.PROCESSBU_ID = ? and SOILTICKET.CUSTOMER_ID = ? "
					+ "and SOILTICKETLINE.PRODUCT_ID = ? and SOILTICKETLINE.SIZEDEFINITION_ID = ? and SOILTICKETLINE.FINISHINGMETHOD_ID = ? "
					+ "and SOILTICKET.COUNTDATE is not null order by SOILTICKET.COUNTDATE desc");
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, productID);
			stmt.setLong(4, sizeDefinitionID);
			stmt.setLong(5, finishingMethodID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The weekday filter runs here in Java on ABSUtil's weekday numbering, which
				// dayOfWeek must use too.
				if (ABSUtil.getABSDayOfWeek(rs.getDate(1)) != dayOfWeek) {
					continue;
				}
				// The first matching row is the latest count and the second the one before it;
				// countBefore stays 0 when only one row matches. Example: matching counts 10, 8
				// and 12, newest first, give last 10, before 8 and average 30 / 3 = 10.
				if (counts == 0) {
					lastCount = rs.getInt(2);
				} else if (counts == 1) {
					countBefore = rs.getInt(2);
				}
				sum += rs.getInt(2);
				counts++;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// null when no past count falls on the weekday, which also keeps the division from running
		// with zero counts.
		return counts == 0 ? null : new SoilReasonability(lastCount, countBefore, sum / counts);
	}

	/**
	 * The line is unreasonable (special validation) when its count differs from the average of the counts on that
	 * weekday by more than the SOILDEVIATIONPERCENTAGE system setting.
	 */
	@Override
	public void updateSoilReasonability(SoilTicketLine soilTicketLine) throws ServerArchipelException {
		SoilTicket soilTicket = soilTicketLine.getSoilTicket();
		// Without a count date on the ticket, the route control's driving date decides the
		// weekday, so the route control must then be set.
		Date countDate = soilTicket.getCountDate() != null ? soilTicket.getCountDate() : soilTicket.getRouteControl().getDrivingDate();
		// A ticket without a process business unit is looked up with id -1. Customer, product,
		// size and finishing method must all be set.
		SoilReasonability soilReasonability = getSoilReasonability(soilTicket.getProcessBusinessUnit() != null ? soilTicket.getProcessBusinessUnit().getID() : -1,
				soilTicket.getCustomer().getID(), soilTicketLine.getProduct().getID(), soilTicketLine.getSizeDefinition().getID(),
				soilTicketLine.getFinishingMethod().getID(), ABSUtil.getABSDayOfWeek(countDate));
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			double deviationPercentage = 0;
			stmt = Transaction.getConnection().prepareStatement("select VALUE from SYSTEMSETTING where NAME = ?");
			stmt.setString(1, "SOILDEVIATIONPERCENTAGE");
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Without the setting the limit stays 0, so any difference from a positive average
				// flags the line. A value that is not a number throws NumberFormatException, which
				// the SQLException catch does not take.
				deviationPercentage = Double.parseDouble(rs.getString(1));
			}
			DbUtils.close(rs, stmt);
			// Set to null so the finally does not close this result set again; stmt is reassigned
			// below and closed there.
			rs = null;
			double average = soilReasonability != null ? soilReasonability.getSoilAverage() : 0;
			// No history, or an average of 0, never flags the line. Example: average 10 and a
			// count of 13 deviate by 3 * 100 / 10 = 30 percent, flagged when the setting is below
			// 30.
			soilTicketLine.setSpecialVal(average > 0 && Math.abs(soilTicketLine.getCounted() - average) * 100 / average > deviationPercentage);
			// Only SPECIALVAL is written; the flag was already set on the object above.
			stmt = Transaction.getConnection().prepareStatement("update SOILTICKETLINE set SPECIALVAL = ? where SOILTICKETLINE_ID = ?");
			stmt.setString(1, soilTicketLine.isSpecialVal() ? "Y" : "N");
			stmt.setLong(2, soilTicketLine.getID());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
