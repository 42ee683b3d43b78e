/*
 * Reads repairs for invoicing and marks them invoiced. The three getLinesToInvoice overloads
 * narrow to select, which hands the shared LinesToInvoice.select this table's query, alias and
 * column names plus read as the row mapper. setLinesToInvoiced then stores the invoice and the
 * prices worked out for each repair. loadInfo uses the same read through LOAD. Creating, storing
 * and the generic collection throw UnsupportedOperationException.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueItem;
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
 * The repairs done on the garments of a customer's wearers (table REPAIRHISTORY); a repair is charged once, and
 * INVOICEHEADER_ID then holds its invoice.
 */
@Repository
public class PDRepairHistory extends PersistenceDelegate<RepairHistory> implements IPDRepairHistory {

	/**
	 * Column 15 is a subquery fetching the distribution point's cost center, so a repair arrives
	 * with its cost center without a separate load.
	 */
	private static final String SELECT = "select RH.REPAIRHISTORY_ID, RH.WEAREREMPLOYMENT_ID, RH.DISTRIBUTIONPOINT_ID, RH.BUSINESSUNIT_ID, RH.UNIQUEITEM_ID, RH.REPAIRTYPE_ID, RH.QUANTITY, RH.MINUTES, RH.PRICEPERMINUTE, RH.UNITPRICE, RH.AMOUNT, RH.STATUS, RH.SYSTEMUSER_ID, RH.TIMESTAMP,"
			+ " (select DP.COSTCENTER_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = RH.DISTRIBUTIONPOINT_ID) from REPAIRHISTORY RH";

	public PDRepairHistory() {
		LOAD = SELECT + " where RH.REPAIRHISTORY_ID = ?";
	}

	private static void read(ResultSet rs, RepairHistory repair) throws SQLException {
		repair.setID(rs.getLong(1));
		long wearerEmploymentID = rs.getLong(2);
		repair.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		long distributionPointID = rs.getLong(3);
		repair.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		// The cost center is read only when there is a distribution point. It is read only after
		// that point's wasNull has been used, because reading column 15 changes what wasNull
		// reports.
		if (repair.getDistributionPoint() != null) {
			long costCenterID = rs.getLong(15);
			repair.getDistributionPoint().setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		}
		long businessUnitID = rs.getLong(4);
		repair.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long uniqueItemID = rs.getLong(5);
		repair.setUniqueItem(rs.wasNull() ? null : new UniqueItem(uniqueItemID));
		long repairTypeID = rs.getLong(6);
		repair.setRepairType(rs.wasNull() ? null : new RepairType(repairTypeID));
		repair.setQuantity(rs.getInt(7));
		int minutes = rs.getInt(8);
		// MINUTES stays null rather than 0 when the column is null, so a repair without minutes is
		// told apart from one of zero minutes.
		repair.setMinutes(rs.wasNull() ? null : minutes);
		repair.setPricePerMinute(rs.getDouble(9));
		repair.setUnitPrice(rs.getDouble(10));
		repair.setAmount(rs.getDouble(11));
		repair.setStatus(rs.getInt(12));
		repair.setSystemUserID(rs.getLong(13));
		repair.setTimestamp(rs.getTimestamp(14));
	}

	@Override
	public long create(PreparedStatement stmt, RepairHistory repair, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRepairHistory.create");
	}

	@Override
	public void store(PreparedStatement stmt, RepairHistory repair, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRepairHistory.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RepairHistory repair) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, repair.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// When no row has the ID, this raises an SQLException with NO_DATA_FOUND; the
				// statement is left for the caller to close.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, repair);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRepairHistory.getCollection");
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		return select(invoiceBU, customer, startDate, endDate, custActivities);
	}

	/**
	 * The overloads without activities pass null, so no activity restriction is requested.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) throws ServerArchipelException {
		return select(invoiceBU, customer, startDate, endDate, null);
	}

	/**
	 * A single invoice date means no start date, so every uninvoiced repair up to that date is
	 * taken.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate) throws ServerArchipelException {
		return select(invoiceBU, customer, null, invoiceDate, null);
	}

	/** The customer's repairs not invoiced yet done up to the end date (from the start date when given). */
	private ArrayList select(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		// The arguments name this table's alias and its date, business-unit and ID columns. The
		// lambda builds a fresh RepairHistory per row through read, the same mapping loadInfo
		// uses.
		return LinesToInvoice.select(SELECT, "RH", "REPAIRDATE", "BUSINESSUNIT_ID", "REPAIRHISTORY_ID", "",
				invoiceBU, customer, startDate, endDate, custActivities, rs -> {
			RepairHistory repair = new RepairHistory();
			read(rs, repair);
			return repair;
		});
	}

	/**
	 * Stores the invoice ID with the price per minute, unit price, amount and status held on each
	 * object, so prices set during billing are kept. Once INVOICEHEADER_ID is set, the repair no
	 * longer counts as not invoiced. A null list writes nothing.
	 */
	public void setLinesToInvoiced(ArrayList repairLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (repairLines == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update REPAIRHISTORY set INVOICEHEADER_ID = ?, PRICEPERMINUTE = ?, UNITPRICE = ?, AMOUNT = ?, STATUS = ? where REPAIRHISTORY_ID = ?");
			for (Object line : repairLines) {
				// Each element must be a RepairHistory; quantity and minutes are not rewritten.
				RepairHistory repair = (RepairHistory) line;
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setDouble(2, repair.getPricePerMinute());
				stmt.setDouble(3, repair.getUnitPrice());
				stmt.setDouble(4, repair.getAmount());
				stmt.setInt(5, repair.getStatus());
				stmt.setLong(6, repair.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
