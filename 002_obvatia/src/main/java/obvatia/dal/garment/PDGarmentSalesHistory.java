/*
 * Reads garment sales history rows and marks them invoiced; the create, store and getCollection
 * overrides all throw. One SELECT feeds both the single-row load and the invoicing selection, and
 * the static read maps its fifteen columns into a sale in both paths. An invoicing run first
 * fetches the uninvoiced lines through one of the getLinesToInvoice overloads. It then calls a
 * setLinesToInvoiced method with an InvoiceHeader that already carries its id. Every update runs
 * on the connection of the current Transaction.
 */
package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.scan.LinesToInvoice;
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
 * The garments sold to the wearers of a customer (table GARMENTSALESHISTORY); a sale is invoiced once, and
 * INVOICEHEADER_ID then holds its invoice.
 */
@Repository
public class PDGarmentSalesHistory extends PersistenceDelegate<GarmentSalesHistory> implements IPDGarmentSalesHistory {

	/**
	 * The fifteenth column is a scalar subquery for the cost center of the sale's distribution
	 * point, so that link loads in the same query; read depends on this exact column order, 1 to
	 * 15.
	 */
	private static final String SELECT = "select GSH.GARMENTSALESHISTORY_ID, GSH.WEAREREMPLOYMENT_ID, GSH.DISTRIBUTIONPOINT_ID, GSH.PRODUCT_ID, GSH.SIZEDEFINITION_ID, GSH.PROCESSBUSINESSUNIT_ID, GSH.SALESDATE, GSH.QUANTITY, GSH.SALESPRICE, GSH.DISCOUNTPERCENTAGE, GSH.AMOUNT, GSH.STATUS, GSH.SYSTEMUSER_ID, GSH.TIMESTAMP,"
			+ " (select DP.COSTCENTER_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = GSH.DISTRIBUTIONPOINT_ID) from GARMENTSALESHISTORY GSH";

	public PDGarmentSalesHistory() {
		// LOAD reuses SELECT with a key filter, so loadInfo finds the same columns in the same
		// positions as the invoicing query.
		LOAD = SELECT + " where GSH.GARMENTSALESHISTORY_ID = ?";
	}

	/**
	 * Fills the sale from the current row by fixed position. Nullable foreign keys become null
	 * through wasNull, while PRODUCT_ID is not checked, so a null there would give a Product with
	 * id 0.
	 */
	private static void read(ResultSet rs, GarmentSalesHistory sale) throws SQLException {
		sale.setID(rs.getLong(1));
		long wearerEmploymentID = rs.getLong(2);
		sale.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		long distributionPointID = rs.getLong(3);
		sale.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		// The cost center is read only when a distribution point exists, because it is set on that
		// object; without a point the subquery yields null anyway.
		if (sale.getDistributionPoint() != null) {
			long costCenterID = rs.getLong(15);
			sale.getDistributionPoint().setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		}
		sale.setProduct(new Product(rs.getLong(4)));
		long sizeDefinitionID = rs.getLong(5);
		sale.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long processBusinessUnitID = rs.getLong(6);
		sale.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBusinessUnitID));
		sale.setSalesdate(rs.getDate(7));
		sale.setQuantity(rs.getInt(8));
		sale.setSalesPrice(rs.getDouble(9));
		sale.setDiscountPercentage(rs.getDouble(10));
		sale.setAmount(rs.getDouble(11));
		sale.setStatus(rs.getInt(12));
		sale.setSystemUserID(rs.getLong(13));
		sale.setTimestamp(rs.getTimestamp(14));
	}

	@Override
	public long create(PreparedStatement stmt, GarmentSalesHistory sale, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDGarmentSalesHistory.create");
	}

	@Override
	public void store(PreparedStatement stmt, GarmentSalesHistory sale, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDGarmentSalesHistory.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GarmentSalesHistory sale) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, sale.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An unknown id surfaces as an SQLException carrying NO_DATA_FOUND rather than as
				// a half-filled sale.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, sale);
		} finally {
			// Only the result set is closed here; the statement belongs to the caller that passed
			// it in.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDGarmentSalesHistory.getCollection");
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, boolean tgForecastGen,
			ArrayList custActivities) throws ServerArchipelException {
		return select(invoiceBU, customer, startDate, endDate, custActivities);
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, boolean tgForecastGen)
			throws ServerArchipelException {
		return select(invoiceBU, customer, startDate, endDate, null);
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// Passing null as the start date leaves only the upper bound, so every uninvoiced sale up
		// to the invoice date comes back.
		return select(invoiceBU, customer, null, invoiceDate, null);
	}

	/** The customer's sales not invoiced yet up to the end date (from the start date when given). */
	private ArrayList select(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		// LinesToInvoice.select gets the alias, date column, business unit column and key column,
		// plus a mapper that reuses read; the invoicing rows therefore carry the same fields as a
		// loaded sale.
		return LinesToInvoice.select(SELECT, "GSH", "SALESDATE", "PROCESSBUSINESSUNIT_ID", "GARMENTSALESHISTORY_ID", "",
				invoiceBU, customer, startDate, endDate, custActivities, rs -> {
			GarmentSalesHistory sale = new GarmentSalesHistory();
			read(rs, sale);
			return sale;
		});
	}

	public void setLinesToInvoiced(ArrayList salesHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A null list is a no-op, but an empty list still prepares and closes the statement
		// without running any update.
		if (salesHistoryLines == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			// Price and amount are written from the in-memory sale, so values changed on it before
			// this call overwrite the stored ones; the statement is prepared once and rebound for
			// each line.
			stmt = Transaction.getConnection().prepareStatement("update GARMENTSALESHISTORY set INVOICEHEADER_ID = ?, SALESPRICE = ?, AMOUNT = ? where GARMENTSALESHISTORY_ID = ?");
			for (Object line : salesHistoryLines) {
				GarmentSalesHistory sale = (GarmentSalesHistory) line;
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setDouble(2, sale.getSalesPrice());
				stmt.setDouble(3, sale.getAmount());
				stmt.setLong(4, sale.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void setLinesToInvoicedForSalesOrder(ArrayList salesOrderLineIDs, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The INVOICEHEADER_ID is null guard means a sale already on an invoice keeps it, so
		// running this twice for the same lines changes nothing the second time.
		update("update GARMENTSALESHISTORY set INVOICEHEADER_ID = ? where WORKORDERLINE_ID = ? and INVOICEHEADER_ID is null", salesOrderLineIDs, invoiceHeader);
	}

	public void setLinesToInvoicedForWO(ArrayList workOrders, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<Long> workOrderIDs = new ArrayList<Long>();
		for (Object workOrder : workOrders) {
			workOrderIDs.add(((WorkOrder) workOrder).getID());
		}
		// Work orders are first reduced to their ids so that both bulk updates can share one
		// helper that binds Long values.
		update("update GARMENTSALESHISTORY set INVOICEHEADER_ID = ? where WORKORDER_ID = ? and INVOICEHEADER_ID is null", workOrderIDs, invoiceHeader);
	}

	/** Runs the update with the invoice's id and each of the ids. */
	private void update(String sql, ArrayList ids, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (Object id : ids) {
				stmt.setLong(1, invoiceHeader.getID());
				// Each id is unboxed from Long, so the list may hold only Long values; a null
				// element fails with NullPointerException.
				stmt.setLong(2, (Long) id);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
