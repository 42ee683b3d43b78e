/*
 * Persists the queue of labels for the label printers. Each row records a label with its printer,
 * layout, status and quantity, references to business unit, customer, item, product and others,
 * and its invoicing fields. readColumns and bindColumns follow the constructor's column list
 * position by position, turning NULL foreign keys into null references and storing booleans as 0
 * or 1. Billing uses the two extra methods in turn: getLinesToInvoice picks a customer's
 * processed, not yet invoiced labels in a date range, and setLinesToInvoiced then stamps the
 * chosen rows with the invoice number and the invoiced business unit.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;
import java.sql.Date;
import obvatia.bl.billing.InvoiceHeader;

/**
 * The labels queued for the label printers.
 */
@Repository
public class PDPrintQueue extends PDTable<PrintQueue> implements IPDPrintQueue {

	public PDPrintQueue() {
		super("PRINTQUEUE", "PRINTQUEUE_ID", "LABELPRINTER_ID", "LABELLAYOUT_ID", "LABELTYPE", "PRINTQUEUETYPE", "STATUS", "PROCESSED", "CREATIONDATE",
				"STATIONNUMBER", "QUANTITY", "BUSINESSUNIT_ID", "INVOICEDBUSINESSUNIT_ID", "CUSTOMER_ID", "UNIQUEITEM_ID", "PRODUCT_ID", "SIZEDEFINITION_ID",
				"REASONCODE_ID", "WEAREREMPLOYMENT_ID", "GARMENTSEQUENCENUMBER", "INVOICENUMBER", "ISSUEDATE", "FINISHINGMETHOD_ID");
	}

	@Override
	protected PrintQueue newRow(long id) {
		return new PrintQueue(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PrintQueue po) throws SQLException {
		long labelPrinterID = rs.getLong(index++);
		po.setLabelPrinter(rs.wasNull() ? null : new LabelPrinter(labelPrinterID));
		long labelLayoutID = rs.getLong(index++);
		po.setLabelLayout(rs.wasNull() ? null : new LabelLayout(labelLayoutID));
		po.setLabelType(rs.getInt(index++));
		po.setPrintQueueType(rs.getInt(index++));
		po.setStatus(rs.getInt(index++));
		// PROCESSED holds 1 for true; any other value, including a NULL read as 0, gives false.
		po.setProcessed(rs.getInt(index++) == 1);
		po.setCreationDate(rs.getTimestamp(index++));
		po.setStationNumber(rs.getString(index++));
		po.setQuantity(rs.getInt(index++));
		long businessUnitID = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long invoicedBusinessUnitID = rs.getLong(index++);
		po.setInvoicedBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoicedBusinessUnitID));
		long customerID = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long uniqueItemID = rs.getLong(index++);
		po.setUniqueItem(rs.wasNull() ? null : new UniqueItem(uniqueItemID));
		long productID = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long reasonCodeID = rs.getLong(index++);
		po.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		long wearerEmploymentID = rs.getLong(index++);
		po.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		// These two numbers are read with getInt, so a NULL arrives as 0; getLinesToInvoice
		// likewise treats a NULL or 0 INVOICENUMBER as not invoiced.
		po.setGarmentSequenceNumber(rs.getInt(index++));
		po.setInvoiceNumber(rs.getInt(index++));
		po.setIssueDate(rs.getDate(index++));
		long finishingMethodID = rs.getLong(index++);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PrintQueue po) throws SQLException {
		setID(stmt, index++, po.getLabelPrinter());
		setID(stmt, index++, po.getLabelLayout());
		stmt.setInt(index++, po.getLabelType());
		stmt.setInt(index++, po.getPrintQueueType());
		stmt.setInt(index++, po.getStatus());
		stmt.setInt(index++, po.isProcessed() ? 1 : 0);
		stmt.setTimestamp(index++, po.getCreationDate());
		stmt.setString(index++, po.getStationNumber());
		stmt.setInt(index++, po.getQuantity());
		setID(stmt, index++, po.getBusinessUnit());
		setID(stmt, index++, po.getInvoicedBusinessUnit());
		setID(stmt, index++, po.getCustomer());
		setID(stmt, index++, po.getUniqueItem());
		setID(stmt, index++, po.getProduct());
		setID(stmt, index++, po.getSizeDefinition());
		setID(stmt, index++, po.getReasonCode());
		setID(stmt, index++, po.getWearerEmployment());
		stmt.setInt(index++, po.getGarmentSequenceNumber());
		stmt.setInt(index++, po.getInvoiceNumber());
		stmt.setDate(index++, po.getIssueDate());
		setID(stmt, index++, po.getFinishingMethod());
		return index;
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) throws ServerArchipelException {
		ArrayList<PrintQueue> al = new ArrayList<PrintQueue>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The base select is wrapped as subquery P and left-joined to LABELLAYOUT, so a label
			// without a layout still appears. The business unit filter is appended only when
			// invoiceBU is given, which is why parameter 6 is bound only in that case. Rows come
			// back ordered by issue date, then by ID.
			stmt = Transaction.getConnection().prepareStatement("select P.*, L.CODE, L.LABELTYPE from (" + select
					+ " where CUSTOMER_ID = ? and PROCESSED = ? and (INVOICENUMBER is null or INVOICENUMBER = ?) and ISSUEDATE >= ? and ISSUEDATE <= ?"
					+ (invoiceBU != null ? " and BUSINESSUNIT_ID = ?" : "") + ") P left outer join LABELLAYOUT L on L.LABELLAYOUT_ID = P.LABELLAYOUT_ID"
					+ " order by P.ISSUEDATE, P.PRINTQUEUE_ID");
			// customer must not be null. PROCESSED = 1 together with INVOICENUMBER null or 0
			// selects labels that were processed but not yet invoiced. The issue date range
			// includes both ends, so a startDate equal to endDate returns that one day's labels.
			stmt.setLong(1, customer.getID());
			stmt.setInt(2, 1);
			stmt.setLong(3, 0);
			stmt.setDate(4, startDate);
			stmt.setDate(5, endDate);
			if (invoiceBU != null) {
				stmt.setLong(6, invoiceBU.getID());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PrintQueue po = readRow(rs);
				if (po.getLabelLayout() != null) {
					// The joined CODE and LABELTYPE are read by position after the columns of P.*,
					// so any change to the table's column list moves them, and these indexes must
					// follow.
					po.getLabelLayout().setCode(rs.getString(25));
					po.getLabelLayout().setLabelType(rs.getInt(26));
				}
				al.add(po);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public void setLinesToInvoiced(ArrayList printLabelLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PRINTQUEUE set INVOICENUMBER = ?, INVOICEDBUSINESSUNIT_ID = ? where PRINTQUEUE_ID = ?");
			// One prepared statement serves every line. Each line gets the same invoice number and
			// invoiced business unit and differs only in its PRINTQUEUE_ID. An empty list runs no
			// update.
			for (Object printLabelLine : printLabelLines) {
				stmt.setLong(1, invoiceHeader.getInvoiceNumber());
				if (invoiceHeader.getInvoiceBusinessUnit() == null) {
					// Without an invoice business unit the column is set to NULL rather than left
					// unchanged.
					stmt.setNull(2, Types.NUMERIC);
				} else {
					stmt.setLong(2, invoiceHeader.getInvoiceBusinessUnit().getID());
				}
				// Each element must be a PrintQueue, since the raw list gives no compile-time
				// check.
				stmt.setLong(3, ((PrintQueue) printLabelLine).getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
