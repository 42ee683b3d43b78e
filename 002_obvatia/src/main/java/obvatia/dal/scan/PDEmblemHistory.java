/*
 * Reads EMBLEMHISTORY rows for the invoice run and writes the invoice back onto them; creating,
 * storing and collection reads throw. getLinesToInvoice hands this class's select, column names
 * and row reader to LinesToInvoice to get the uncharged emblems. setLinesToInvoiced stores on each
 * line its invoice header together with its quantity, charge and amount. Emblems of sales order
 * lines are marked through their WORKORDERLINE_ID instead.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.EmblemHistory;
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
 * The emblems put on the garments of a customer's wearers (table EMBLEMHISTORY); an emblem is charged once, and
 * INVOICEHEADER_ID then holds its invoice.
 */
@Repository
public class PDEmblemHistory extends PersistenceDelegate<EmblemHistory> implements IPDEmblemHistory {

	/**
	 * read relies on this column order (positions 1 to 16), so a column added here must also be
	 * read at its index there.
	 */
	private static final String SELECT = "select EH.EMBLEMHISTORY_ID, EH.WEAREREMPLOYMENT_ID, EH.DISTRIBUTIONPOINT_ID, EH.BUSINESSUNIT_ID, EH.EMBLEMTEMPLATELINE_ID, EH.PRODUCT_ID, EH.SIZEDEFINITION_ID, EH.EMBLEMPRODUCT_ID, EH.EMBLEMTYPE, EH.ISSUEDATE, EH.QUANTITY, EH.EMBLEMCHARGE, EH.AMOUNT, EH.STATUS, EH.SYSTEMUSER_ID, EH.TIMESTAMP from EMBLEMHISTORY EH";

	public PDEmblemHistory() {
		// Lookup by key; loadInfo binds the key into its one mark.
		LOAD = SELECT + " where EH.EMBLEMHISTORY_ID = ?";
	}

	private static void read(ResultSet rs, EmblemHistory emblem) throws SQLException {
		emblem.setID(rs.getLong(1));
		long wearerEmploymentID = rs.getLong(2);
		// Nullable keys read as 0, so wasNull decides between null and an object holding only the
		// ID; the same holds for each key below.
		emblem.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		long distributionPointID = rs.getLong(3);
		emblem.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		long businessUnitID = rs.getLong(4);
		emblem.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long emblemTemplateLineID = rs.getLong(5);
		emblem.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(emblemTemplateLineID));
		long productID = rs.getLong(6);
		emblem.setProduct(rs.wasNull() ? null : new PersistentObjectDesc(productID));
		long sizeDefinitionID = rs.getLong(7);
		emblem.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long emblemProductID = rs.getLong(8);
		emblem.setEmblemProduct(rs.wasNull() ? null : new Product(emblemProductID));
		// Type, quantity, charge and amount read as 0 when null.
		emblem.setEmblemType(rs.getInt(9));
		emblem.setIssueDate(rs.getDate(10));
		emblem.setQuantity(rs.getInt(11));
		emblem.setEmblemCharge(rs.getDouble(12));
		emblem.setAmount(rs.getDouble(13));
		emblem.setStatus(rs.getInt(14));
		emblem.setSystemUserID(rs.getLong(15));
		emblem.setTimestamp(rs.getTimestamp(16));
	}

	@Override
	public long create(PreparedStatement stmt, EmblemHistory emblem, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDEmblemHistory.create");
	}

	@Override
	public void store(PreparedStatement stmt, EmblemHistory emblem, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDEmblemHistory.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmblemHistory emblem) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, emblem.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row raises an SQLException whose vendor code is
				// ExceptionHandlerServer.NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, emblem);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDEmblemHistory.getCollection");
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		return select(invoiceBU, customer, startDate, endDate, custActivities);
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) throws ServerArchipelException {
		// No activity filter, so all the customer's emblems count.
		return select(invoiceBU, customer, startDate, endDate, null);
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// The invoice date is the end date and there is no start date, so every older uncharged
		// emblem counts.
		return select(invoiceBU, customer, null, invoiceDate, null);
	}

	/** The customer's emblems not invoiced yet issued up to the end date (from the start date when given). */
	private ArrayList select(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		// The issue date bounds the dates and BUSINESSUNIT_ID the business unit; there is no
		// further condition.
		return LinesToInvoice.select(SELECT, "EH", "ISSUEDATE", "BUSINESSUNIT_ID", "EMBLEMHISTORY_ID", "",
				invoiceBU, customer, startDate, endDate, custActivities, rs -> {
			EmblemHistory emblem = new EmblemHistory();
			read(rs, emblem);
			return emblem;
		});
	}

	public void setLinesToInvoiced(ArrayList emblemHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (emblemHistories == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			// Besides the invoice, the line's quantity, charge and amount are stored, so values
			// changed on the objects during pricing are saved.
			stmt = Transaction.getConnection().prepareStatement("update EMBLEMHISTORY set INVOICEHEADER_ID = ?, QUANTITY = ?, EMBLEMCHARGE = ?, AMOUNT = ? where EMBLEMHISTORY_ID = ?");
			// One update per line on the same statement; the first failure stops the loop, and
			// lines updated before it stay updated.
			for (Object line : emblemHistories) {
				EmblemHistory emblem = (EmblemHistory) line;
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setInt(2, emblem.getQuantity());
				stmt.setDouble(3, emblem.getEmblemCharge());
				stmt.setDouble(4, emblem.getAmount());
				stmt.setLong(5, emblem.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void setLinesToInvoicedForSalesOrder(ArrayList salesOrderLineIDs, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only emblems not invoiced yet are set, so an emblem already on an invoice keeps it;
			// a line with no emblems changes nothing.
			stmt = Transaction.getConnection().prepareStatement("update EMBLEMHISTORY set INVOICEHEADER_ID = ? where WORKORDERLINE_ID = ? and INVOICEHEADER_ID is null");
			for (Object salesOrderLineID : salesOrderLineIDs) {
				stmt.setLong(1, invoiceHeader.getID());
				// The IDs must be Long objects.
				stmt.setLong(2, (Long) salesOrderLineID);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
