/*
 * Persists queued labels for residential items, mapping PRINTQUEUERESIDENTIALITEM rows to
 * PrintQueueResidentialItem objects through PDTable; the constructor's column list fixes the read
 * and bind order. Besides printing data, each row carries the client, the delivery note it belongs
 * to and whether it is chargeable, and once billed also the invoice line, price and amount.
 * Invoicing goes through getLinesToInvoice, which selects chargeable, unbilled rows of given
 * delivery notes. setLinesToInvoiced then writes back the invoice line, business unit, price and
 * amount set on each object.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.UniqueResidentialItem;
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

/**
 * The labels of residential items queued for the label printers.
 */
@Repository
public class PDPrintQueueResidentialItem extends PDTable<PrintQueueResidentialItem> implements IPDPrintQueueResidentialItem {

	public PDPrintQueueResidentialItem() {
		super("PRINTQUEUERESIDENTIALITEM", "PRINTQUEUERESIDENTIALITEM_ID", "LABELPRINTER_ID", "LABELLAYOUT_ID", "PROCESSED", "CREATIONDATE",
				"STATIONNUMBER", "QUANTITY", "BUSINESSUNIT_ID", "INVOICEDBUSINESSUNIT_ID", "UNIQUERESIDENTIALITEM_ID", "CLIENT_ID", "INVOICELINE_ID", "PRICE",
				"AMOUNT", "CLIENTDELIVERYNOTE_ID", "CHARGEABLE", "PREPRINTED", "PATCHING");
	}

	@Override
	protected PrintQueueResidentialItem newRow(long id) {
		return new PrintQueueResidentialItem(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PrintQueueResidentialItem po) throws SQLException {
		long labelPrinterID = rs.getLong(index++);
		po.setLabelPrinter(rs.wasNull() ? null : new LabelPrinter(labelPrinterID));
		long labelLayoutID = rs.getLong(index++);
		po.setLabelLayout(rs.wasNull() ? null : new LabelLayout(labelLayoutID));
		po.setProcessed(rs.getInt(index++) == 1);
		po.setCreationDate(rs.getTimestamp(index++));
		po.setStationNumber(rs.getString(index++));
		po.setQuantity(rs.getInt(index++));
		long businessUnitID = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long invoicedBusinessUnitID = rs.getLong(index++);
		po.setInvoicedBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoicedBusinessUnitID));
		long uniqueResidentialItemID = rs.getLong(index++);
		po.setUniqueResidentialItem(rs.wasNull() ? null : new UniqueResidentialItem(uniqueResidentialItemID));
		long clientID = rs.getLong(index++);
		po.setClient(rs.wasNull() ? null : new Client(clientID));
		long invoiceLineID = rs.getLong(index++);
		po.setInvoiceLine(rs.wasNull() ? null : new InvoiceLine(invoiceLineID));
		// Price is nullable: wasNull turns a NULL into a null Double, and bindColumns writes null
		// back as NULL. Amount has no such case, so a NULL amount is read as 0.
		double price = rs.getDouble(index++);
		po.setPrice(rs.wasNull() ? null : price);
		po.setAmount(rs.getDouble(index++));
		// CLIENTDELIVERYNOTE_ID is kept as a plain long, so a NULL reads as 0 and bindColumns then
		// writes 0, not NULL.
		po.setClientDeliveryNoteID(rs.getLong(index++));
		po.setChargeable(rs.getInt(index++) == 1);
		po.setPreprinted(rs.getInt(index++) == 1);
		po.setPatching(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PrintQueueResidentialItem po) throws SQLException {
		setID(stmt, index++, po.getLabelPrinter());
		setID(stmt, index++, po.getLabelLayout());
		stmt.setInt(index++, po.isProcessed() ? 1 : 0);
		stmt.setTimestamp(index++, po.getCreationDate());
		stmt.setString(index++, po.getStationNumber());
		stmt.setInt(index++, po.getQuantity());
		setID(stmt, index++, po.getBusinessUnit());
		setID(stmt, index++, po.getInvoicedBusinessUnit());
		setID(stmt, index++, po.getUniqueResidentialItem());
		setID(stmt, index++, po.getClient());
		setID(stmt, index++, po.getInvoiceLine());
		if (po.getPrice() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setDouble(index++, po.getPrice());
		}
		stmt.setDouble(index++, po.getAmount());
		stmt.setLong(index++, po.getClientDeliveryNoteID());
		stmt.setInt(index++, po.isChargeable() ? 1 : 0);
		stmt.setInt(index++, po.isPreprinted() ? 1 : 0);
		stmt.setInt(index++, po.getPatching());
		return index;
	}

	public void loadAdditionalPrintInformation(PrintQueueResidentialItem po) throws ServerArchipelException {
		// Delegates to the inherited load for the given object.
		load(po);
	}

	public void updateClientDeliveryNote(long uniqueResidentialItemID, long clientDeliveryNoteID) throws ServerArchipelException {
		// This changes every queue row of the residential item, not just one, since the filter is
		// on UNIQUERESIDENTIALITEM_ID.
		update("update PRINTQUEUERESIDENTIALITEM set CLIENTDELIVERYNOTE_ID = ? where UNIQUERESIDENTIALITEM_ID = ?", clientDeliveryNoteID,
				uniqueResidentialItemID);
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, ArrayList clientDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException {
		// An empty IN list is not valid SQL, so a null or empty note list returns an empty result
		// without querying.
		if (clientDeliveryNotes == null || clientDeliveryNotes.isEmpty()) {
			return new ArrayList<PrintQueueResidentialItem>();
		}
		// Values must follow the placeholder order of the where clause: the CHARGEABLE flag 1
		// first, then one ID per delivery note for the IN list, then the business unit when given.
		// For two notes and a unit that is [1, note1, note2, unit].
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(1);
		for (Object clientDeliveryNote : clientDeliveryNotes) {
			values.add(((ClientDeliveryNote) clientDeliveryNote).getID());
		}
		if (invoiceBU != null) {
			values.add(invoiceBU.getID());
		}
		return selectInOrder("CHARGEABLE = ? and INVOICELINE_ID is null and CLIENTDELIVERYNOTE_ID in (" + getParams(clientDeliveryNotes.size()) + ")"
				+ (invoiceBU != null ? " and BUSINESSUNIT_ID = ?" : ""), values.toArray());
	}

	public void setLinesToInvoiced(ArrayList printQueueResidentialItems) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One statement is reused for all items, with each item's own values bound before its
			// update; an empty list runs none.
			stmt = Transaction.getConnection().prepareStatement("update PRINTQUEUERESIDENTIALITEM set INVOICELINE_ID = ?, INVOICEDBUSINESSUNIT_ID = ?, PRICE = ?, AMOUNT = ? where PRINTQUEUERESIDENTIALITEM_ID = ?");
			for (Object item : printQueueResidentialItems) {
				PrintQueueResidentialItem po = (PrintQueueResidentialItem) item;
				// A null invoice line, business unit or price is written as NULL, so items whose
				// invoice line was cleared are unlinked in the table as well.
				if (po.getInvoiceLine() == null) {
					stmt.setNull(1, Types.NUMERIC);
				} else {
					stmt.setLong(1, po.getInvoiceLine().getID());
				}
				if (po.getInvoicedBusinessUnit() == null) {
					stmt.setNull(2, Types.NUMERIC);
				} else {
					stmt.setLong(2, po.getInvoicedBusinessUnit().getID());
				}
				if (po.getPrice() == null) {
					stmt.setNull(3, Types.NUMERIC);
				} else {
					stmt.setDouble(3, po.getPrice());
				}
				stmt.setDouble(4, po.getAmount());
				stmt.setLong(5, po.getID());
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
