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
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The labels of residential items queued for the label printers.
 */
@Repository
public class PDPrintQueueResidentialItem extends PersistenceDelegate<PrintQueueResidentialItem> implements IPDPrintQueueResidentialItem {

	private static final String SELECT = "select PRINTQUEUERESIDENTIALITEM_ID, LABELPRINTER_ID, LABELLAYOUT_ID, PROCESSED, CREATIONDATE, STATIONNUMBER, QUANTITY, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, UNIQUERESIDENTIALITEM_ID, CLIENT_ID, INVOICELINE_ID, PRICE, AMOUNT, CLIENTDELIVERYNOTE_ID, CHARGEABLE, PREPRINTED, PATCHING, SYSTEMUSER_ID, TIMESTAMP from PRINTQUEUERESIDENTIALITEM";

	public PDPrintQueueResidentialItem() {
		CREATE = "insert into PRINTQUEUERESIDENTIALITEM (PRINTQUEUERESIDENTIALITEM_ID, LABELPRINTER_ID, LABELLAYOUT_ID, PROCESSED, CREATIONDATE, STATIONNUMBER, QUANTITY, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, UNIQUERESIDENTIALITEM_ID, CLIENT_ID, INVOICELINE_ID, PRICE, AMOUNT, CLIENTDELIVERYNOTE_ID, CHARGEABLE, PREPRINTED, PATCHING, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(20) + ")";
		STORE = "update PRINTQUEUERESIDENTIALITEM set LABELPRINTER_ID = ?, LABELLAYOUT_ID = ?, PROCESSED = ?, CREATIONDATE = ?, STATIONNUMBER = ?, QUANTITY = ?, BUSINESSUNIT_ID = ?, INVOICEDBUSINESSUNIT_ID = ?, UNIQUERESIDENTIALITEM_ID = ?, CLIENT_ID = ?, INVOICELINE_ID = ?, PRICE = ?, AMOUNT = ?, CLIENTDELIVERYNOTE_ID = ?, CHARGEABLE = ?, PREPRINTED = ?, PATCHING = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTQUEUERESIDENTIALITEM_ID = ?";
		REMOVE = "delete from PRINTQUEUERESIDENTIALITEM where PRINTQUEUERESIDENTIALITEM_ID = ?";
		LOAD = SELECT + " where PRINTQUEUERESIDENTIALITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRINTQUEUERESIDENTIALITEM where PRINTQUEUERESIDENTIALITEM_ID = ? for update";
	}

	private static void read(ResultSet rs, PrintQueueResidentialItem po) throws SQLException {
		int index = 2;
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
		double price = rs.getDouble(index++);
		po.setPrice(rs.wasNull() ? null : price);
		po.setAmount(rs.getDouble(index++));
		po.setClientDeliveryNoteID(rs.getLong(index++));
		po.setChargeable(rs.getInt(index++) == 1);
		po.setPreprinted(rs.getInt(index++) == 1);
		po.setPatching(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PrintQueueResidentialItem po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, PrintQueueResidentialItem po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PRINTQUEUERESIDENTIALITEM");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getLabelPrinter() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getLabelPrinter().getID());
		}
		if (po.getLabelLayout() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getLabelLayout().getID());
		}
		stmt.setInt(index++, po.isProcessed() ? 1 : 0);
		stmt.setTimestamp(index++, po.getCreationDate());
		stmt.setString(index++, po.getStationNumber());
		stmt.setInt(index++, po.getQuantity());
		if (po.getBusinessUnit() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getBusinessUnit().getID());
		}
		if (po.getInvoicedBusinessUnit() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getInvoicedBusinessUnit().getID());
		}
		if (po.getUniqueResidentialItem() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getUniqueResidentialItem().getID());
		}
		if (po.getClient() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getClient().getID());
		}
		if (po.getInvoiceLine() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getInvoiceLine().getID());
		}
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
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, PrintQueueResidentialItem po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PrintQueueResidentialItem po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<PrintQueueResidentialItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PrintQueueResidentialItem> al = new ArrayList<PrintQueueResidentialItem>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by PRINTQUEUERESIDENTIALITEM_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PrintQueueResidentialItem po = new PrintQueueResidentialItem(rs.getLong(1));
				read(rs, po);
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public void loadAdditionalPrintInformation(PrintQueueResidentialItem po) throws ServerArchipelException {
		load(po);
	}

	public void updateClientDeliveryNote(long uniqueResidentialItemID, long clientDeliveryNoteID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PRINTQUEUERESIDENTIALITEM set CLIENTDELIVERYNOTE_ID = ? where UNIQUERESIDENTIALITEM_ID = ?");
			stmt.setLong(1, clientDeliveryNoteID);
			stmt.setLong(2, uniqueResidentialItemID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, ArrayList clientDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException {
		ArrayList<PrintQueueResidentialItem> al = new ArrayList<PrintQueueResidentialItem>();
		if (clientDeliveryNotes == null || clientDeliveryNotes.isEmpty()) {
			return al;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CHARGEABLE = 1 and INVOICELINE_ID is null"
					+ " and CLIENTDELIVERYNOTE_ID in (" + getParams(clientDeliveryNotes.size()) + ")"
					+ (invoiceBU != null ? " and BUSINESSUNIT_ID = ?" : "") + " order by PRINTQUEUERESIDENTIALITEM_ID");
			int index = 1;
			for (Object clientDeliveryNote : clientDeliveryNotes) {
				stmt.setLong(index++, ((ClientDeliveryNote) clientDeliveryNote).getID());
			}
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PrintQueueResidentialItem po = new PrintQueueResidentialItem(rs.getLong(1));
				read(rs, po);
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public void setLinesToInvoiced(ArrayList printQueueResidentialItems) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PRINTQUEUERESIDENTIALITEM set INVOICELINE_ID = ?, INVOICEDBUSINESSUNIT_ID = ?, PRICE = ?, AMOUNT = ? where PRINTQUEUERESIDENTIALITEM_ID = ?");
			for (Object item : printQueueResidentialItems) {
				PrintQueueResidentialItem po = (PrintQueueResidentialItem) item;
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
