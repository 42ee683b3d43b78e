/*
 * Reads ISSUEHISTORY rows for the invoice run and writes the invoice and charges back onto them;
 * creating, storing and collection reads throw. getLinesToInvoice selects the uncharged issues
 * through LinesToInvoice with this class's select and reader, optionally only exported ones. It
 * then loads each line's reason code and distribution point through the two delegates.
 * setLinesToInvoiced stores on each line its invoice, status, prep charge and amount.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The garments issued to the wearers of a customer (table ISSUEHISTORY); the preparation of an issue is charged once,
 * and INVOICEHEADER_ID then holds its invoice.
 */
@Repository
public class PDIssueHistory extends PersistenceDelegate<IssueHistory> implements IPDIssueHistory {

	/**
	 * read takes the columns by position 1 to 15 in this order, so the two must change together.
	 */
	private static final String SELECT = "select IH.ISSUEHISTORY_ID, IH.WEAREREMPLOYMENT_ID, IH.DISTRIBUTIONPOINT_ID, IH.PROCESSBUSINESSUNIT_ID, IH.PRODUCT_ID, IH.SIZEDEFINITION_ID, IH.REASONCODE_ID, IH.ASSIGNDATE, IH.INCIRCDATE, IH.ISSUESTATUS, IH.QUANTITY, IH.PREPCHARGE, IH.AMOUNT, IH.SYSTEMUSER_ID, IH.TIMESTAMP from ISSUEHISTORY IH";

	/**
	 * Delegates that select uses to fill in each line's reason code and distribution point; they
	 * must be set before any lines are read.
	 */
	private IPDReasonCode pdReasonCode;
	private IPDDistributionPoint pdDistributionPoint;

	public PDIssueHistory() {
		// Lookup by key; loadInfo binds the key into its one mark.
		LOAD = SELECT + " where IH.ISSUEHISTORY_ID = ?";
	}

	private static void read(ResultSet rs, IssueHistory issue) throws SQLException {
		issue.setID(rs.getLong(1));
		long wearerEmploymentID = rs.getLong(2);
		issue.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		long distributionPointID = rs.getLong(3);
		issue.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		long processBusinessUnitID = rs.getLong(4);
		issue.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBusinessUnitID));
		// The product is always built, with ID 0 when the column is null; the other keys use
		// wasNull to give null.
		issue.setProduct(new PersistentObjectDesc(rs.getLong(5)));
		long sizeDefinitionID = rs.getLong(6);
		issue.setSizeDefinition(rs.wasNull() ? null : new PersistentObjectDesc(sizeDefinitionID));
		long reasonCodeID = rs.getLong(7);
		issue.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		issue.setAssignDate(rs.getDate(8));
		issue.setInCircDate(rs.getDate(9));
		issue.setIssueStatus(rs.getInt(10));
		issue.setQuantity(rs.getInt(11));
		issue.setPrepCharge(rs.getDouble(12));
		issue.setAmount(rs.getDouble(13));
		issue.setSystemUserID(rs.getLong(14));
		issue.setTimestamp(rs.getTimestamp(15));
	}

	@Override
	public long create(PreparedStatement stmt, IssueHistory issue, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDIssueHistory.create");
	}

	@Override
	public void store(PreparedStatement stmt, IssueHistory issue, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDIssueHistory.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, IssueHistory issue) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, issue.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row raises an SQLException whose vendor code is
				// ExceptionHandlerServer.NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, issue);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDIssueHistory.getCollection");
	}

	/** The last date an item of the stock reservation was assigned to a wearer; null when none was. */
	public Date getMaxAssignDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException {
		Object assignDate = selectValue("select max(ASSIGNDATE) from ISSUEHISTORY where STOCKRESERVATIONPERGRADE_ID = ?", stockReservationPerGrade.getID());
		// max gives null when no issue has the reservation; otherwise the value is passed through
		// ABSUtil.getDateClear.
		return assignDate != null ? ABSUtil.getDateClear((java.util.Date) assignDate) : null;
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// The invoice date is the end date, with no start date, no activity filter and no export
		// filter.
		return select(invoiceBU, customer, null, invoiceDate, null, false);
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities,
			boolean exportProteus) throws ServerArchipelException {
		return select(invoiceBU, customer, startDate, endDate, custActivities, exportProteus);
	}

	/** The customer's issues not charged yet, put in circulation up to the end date (from the start date when given). */
	private ArrayList select(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities, boolean exportProteus)
			throws ServerArchipelException {
		// The in-circulation date bounds the dates and PROCESSBUSINESSUNIT_ID the business unit.
		// With exportProteus, the extra condition is bound to Y after the business unit. Example:
		// with a start date and a business unit, 1 is the customer, 2 the end date, 3 the start
		// date, 4 the unit and 5 the Y.
		ArrayList<IssueHistory> issues = LinesToInvoice.select(SELECT, "IH", "INCIRCDATE", "PROCESSBUSINESSUNIT_ID", "ISSUEHISTORY_ID", exportProteus ? " and IH.EXPORTED = ?" : "", exportProteus ? "Y" : null,
				invoiceBU, customer, startDate, endDate, custActivities, rs -> {
			IssueHistory issue = new IssueHistory();
			read(rs, issue);
			return issue;
		});
		// the prep charges read whether the reason code allows them and the cost centre of the distribution point
		for (IssueHistory issue : issues) {
			if (issue.getReasonCode() != null)
				pdReasonCode.loadInfo(issue.getReasonCode());
			if (issue.getDistributionPoint() != null)
				pdDistributionPoint.loadInfo(issue.getDistributionPoint());
		}
		return issues;
	}

	public void setLinesToInvoiced(ArrayList issueLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (issueLines == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			// Besides the invoice, the line's issue status, prep charge and amount are stored, so
			// values set during pricing are saved.
			stmt = Transaction.getConnection().prepareStatement("update ISSUEHISTORY set INVOICEHEADER_ID = ?, ISSUESTATUS = ?, PREPCHARGE = ?, AMOUNT = ? where ISSUEHISTORY_ID = ?");
			// One update per line on the same statement; the first failure stops the loop.
			for (Object line : issueLines) {
				IssueHistory issue = (IssueHistory) line;
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setInt(2, issue.getIssueStatus());
				stmt.setDouble(3, issue.getPrepCharge());
				stmt.setDouble(4, issue.getAmount());
				stmt.setLong(5, issue.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
