/*
 * Persists packing notes and answers the queries on them that delivery, invoicing, route and
 * mobile flows use. Every note read goes through SELECT and read(), which depend on fixed column
 * positions; create and store share createOrStore, which binds CREATE and STORE in one column
 * order and numbers and opens a new note on create. The other methods prepare their own statements
 * on Transaction.getConnection(), mostly build notes with read() and pass SQL failures to
 * ExceptionHandlerServer. The invoice link lives in INVOICEHEADER_ID, set and cleared by several
 * methods, and the note's place on a route in ROUTE_ID, ROUTECONTROL_ID and STOPNUMBER, which the
 * stop methods match against STOP rows.
 */
package obvatia.dal.delivery;

import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExportDeliveryNoteToCSV;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteTax;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.ors.RecallPNLCBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.webservice.LinenAssist.PackingNoteStruct;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.dto.la.LAPackingNoteHeaderDTO;
import obvatia.dto.la.LAPackingNoteItemDTO;
import obvatia.dto.ra.DeliveryPickUpDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;
import org.springframework.stereotype.Repository;

/** The packing (delivery) notes (PACKINGNOTE); their lines are PDPackingNoteLine's. */
@Repository
public class PDPackingNote extends PersistenceDelegate<PackingNote> implements IPDPackingNote {

	/**
	 * read() takes these columns by position: 1 id, 2 to 15 the note's own columns, 16 the cost
	 * center of its distribution point, 17 and 18 status id and code, 19 and 20 transport article
	 * and free of charge reason, 21 the invoice number as text, 22 the customer number, 23
	 * PNREMARK. A new column must go at the end or every index in read() moves. The subselects
	 * name PACKINGNOTE itself, so this text works only against that table without an alias.
	 */
	private static final String SELECT = "select PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, ROUTE_ID, ROUTECONTROL_ID, DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID, STOPNUMBER, ORIGIN, REMARK, PLANTDEPARTMENT_ID, SYSTEMUSER_ID, TIMESTAMP, PROCESSBU_ID,"
			+ " (select DP.COSTCENTER_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = PACKINGNOTE.DISTRIBUTIONPOINT_ID),"
			+ " STATUS_ID, (select S.CODE from STATUS S where S.STATUS_ID = PACKINGNOTE.STATUS_ID), TRANSPORTARTICLE_ID, FREEOFCHARGEREASON,"
			+ " (select to_char(IH.INVOICENUMBER) from INVOICEHEADER IH where IH.INVOICEHEADER_ID = PACKINGNOTE.INVOICEHEADER_ID),"
			+ " (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = PACKINGNOTE.CUSTOMER_ID), PNREMARK from PACKINGNOTE";

	/** A note created without a number gets the next one. */
	private static final String LAST_NOTE_NUMBER = "select max(NOTENUMBER) from PACKINGNOTE";
	/** A note created without a status is open: the status PN 10. */
	private static final String OPEN_STATUS = "select STATUS_ID from STATUS where STATUSTYPE = ? and CODE = ?";

	/**
	 * Source of the lines that loadDetails puts on a note; being transient, it is not part of this
	 * object's serialized state.
	 */
	private transient IPDPackingNoteLine pdPackingNoteLine;

	public PDPackingNote() {
		// CREATE starts with the id and STORE ends with it in the where clause; the eighteen other
		// columns stand in the same order in both, which lets createOrStore bind them with one
		// running index. Both lists end with SYSTEMUSER_ID and TIMESTAMP, nineteen parameters
		// each.
		CREATE = "insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, ROUTE_ID, ROUTECONTROL_ID, DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID, STOPNUMBER, ORIGIN, REMARK, PLANTDEPARTMENT_ID, PROCESSBU_ID, STATUS_ID, TRANSPORTARTICLE_ID, FREEOFCHARGEREASON, PNREMARK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(19) + ")";
		STORE = "update PACKINGNOTE set NOTENUMBER = ?, CUSTOMER_ID = ?, DELIVERYDATE = ?, ROUTE_ID = ?, ROUTECONTROL_ID = ?, DISTRIBUTIONPOINT_ID = ?, DELIVERYPOINT_ID = ?, STOPNUMBER = ?, ORIGIN = ?, REMARK = ?, PLANTDEPARTMENT_ID = ?, PROCESSBU_ID = ?, STATUS_ID = ?, TRANSPORTARTICLE_ID = ?, FREEOFCHARGEREASON = ?, PNREMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?";
		REMOVE = "delete from PACKINGNOTE where PACKINGNOTE_ID = ?";
		LOAD = SELECT + " where PACKINGNOTE_ID = ?";
		// for update keeps the row locked until the transaction ends, so no other transaction can
		// change the note between reading its user and timestamp and writing it.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTE where PACKINGNOTE_ID = ? for update";
	}

	/**
	 * A missing reference becomes 0, which setID writes as NULL; a null object and an object with
	 * id 0 therefore store alike.
	 */
	private static long idOf(PersistentObject po) {
		return po != null ? po.getID() : 0;
	}

	/** The first column of the first row of the query on the values (null without a row). */
	private static Object selectOneColumn(String sql, Object... values) throws SQLException {
		// Each value is bound with setObject, so its Java type decides the SQL type; callers pass
		// Long, String or Integer. The value returned is whatever type the driver gives for the
		// column, which is why callers cast it to Number rather than Long.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			// An aggregate such as max over no rows still returns one row whose value is null, so
			// no row and a NULL value both come back as null.
			return rs.next() ? rs.getObject(1) : null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/**
	 * Ids of 0 or less are written as SQL NULL of type NUMERIC, so an unset reference never points
	 * at row 0.
	 */
	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(index, id);
		} else {
			stmt.setNull(index, Types.NUMERIC);
		}
	}

	/**
	 * Expects the current row of a query built on SELECT. getLong reads NULL as 0, and every id of
	 * 0 or less becomes a null reference; the values that hang off a reference (customer number,
	 * cost center, status code) are set only when that reference exists.
	 */
	private static void read(ResultSet rs, PackingNote po) throws SQLException {
		po.setNoteNumber(rs.getLong(2));
		po.setCustomer(rs.getLong(3) > 0 ? new Customer(rs.getLong(3)) : null);
		if (po.getCustomer() != null) {
			po.getCustomer().setNumber(rs.getLong(22));
		}
		po.setDeliveryDate(rs.getDate(4));
		po.setRoute(rs.getLong(5) > 0 ? new Route(rs.getLong(5)) : null);
		po.setRouteControl(rs.getLong(6) > 0 ? new RouteControl(rs.getLong(6)) : null);
		po.setDistributionPoint(rs.getLong(7) > 0 ? new DistributionPoint(rs.getLong(7)) : null);
		if (po.getDistributionPoint() != null) {
			po.getDistributionPoint().setCostCenter(rs.getLong(16) > 0 ? new CostCenter(rs.getLong(16)) : null);
		}
		po.setDeliveryPoint(rs.getLong(8) > 0 ? new DeliveryPoint(rs.getLong(8)) : null);
		po.setStopNumber(rs.getInt(9));
		po.setOrigin(rs.getInt(10));
		po.setRemark(rs.getString(11));
		po.setPlantDepartment(rs.getLong(12) > 0 ? new PlantDepartment(rs.getLong(12)) : null);
		po.setSystemUserID(rs.getLong(13));
		po.setTimestamp(rs.getTimestamp(14));
		po.setProcessBU(rs.getLong(15) > 0 ? new BusinessUnit(rs.getLong(15)) : null);
		if (rs.getLong(17) > 0) {
			Status status = new Status(rs.getLong(17));
			status.setCode(rs.getString(18));
			po.setStatus(status);
		} else {
			po.setStatus(null);
		}
		po.setTransportArticle(rs.getLong(19) > 0 ? new TransportArticle(rs.getLong(19)) : null);
		po.setFreeOfChargeReason(rs.getString(20));
		// The invoice comes back only as its number in text, through to_char; no InvoiceHeader is
		// built, and a note without invoice gets null.
		po.setInvoiceHeaderShortCut(rs.getString(21));
		po.setPnRemark(rs.getString(23));
	}

	/**
	 * Binds the id as the one parameter of the statement passed in, the where clause of LOAD. A
	 * missing row is reported as an SQLException with vendor code NO_DATA_FOUND, and the id in
	 * column 1 is not read again.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, PackingNote po) throws Exception {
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

	/** The lines of the note. */
	@Override
	public void loadDetails(PackingNote po) throws ServerArchipelException {
		// Replaces the note's whole line list with what pdPackingNoteLine returns for it.
		po.setAllPackingNoteLines(pdPackingNoteLine.getLinesOfPackingNote(po));
	}

	/**
	 * Both operations go through here so that CREATE and STORE stay bound in the same order.
	 * create returns the id it used; store gets 0 back and ignores it.
	 */
	private long createOrStore(PreparedStatement stmt, PackingNote po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// A note that already carries an id above 0 keeps it on create; only otherwise is the
			// next table id drawn. The id is set on the note before the insert runs, so the note
			// holds it even if the insert fails.
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "PACKINGNOTE");
			po.setID(id);
			stmt.setLong(index++, id);
			// Numbering and the default status apply only on create; store writes the note number
			// and status the object holds, 0 and null included.
			if (po.getNoteNumber() == 0) {
				Number lastNoteNumber = (Number) selectOneColumn(LAST_NOTE_NUMBER);
				// The next number runs over all notes of every business unit: with a highest
				// NOTENUMBER of 4711 the new note gets 4712, and in an empty table max is null and
				// the note gets 1. getNoteNumber, by contrast, counts only one business unit's
				// notes.
				po.setNoteNumber(lastNoteNumber == null ? 1 : lastNoteNumber.longValue() + 1);
			}
			if (po.getStatus() == null) {
				Number statusID = (Number) selectOneColumn(OPEN_STATUS, "PN", "10");
				// If no status PN 10 exists, the note stays without status and STATUS_ID is
				// written as NULL.
				po.setStatus(statusID == null ? null : new Status(statusID.longValue()));
			}
		}
		// From here the columns are shared: on create the index is 2, after the id; on store it
		// starts at 1.
		stmt.setLong(index++, po.getNoteNumber());
		setID(stmt, index++, idOf(po.getCustomer()));
		stmt.setDate(index++, po.getDeliveryDate());
		setID(stmt, index++, idOf(po.getRoute()));
		setID(stmt, index++, idOf(po.getRouteControl()));
		setID(stmt, index++, idOf(po.getDistributionPoint()));
		setID(stmt, index++, idOf(po.getDeliveryPoint()));
		stmt.setInt(index++, po.getStopNumber());
		stmt.setInt(index++, po.getOrigin());
		stmt.setString(index++, po.getRemark());
		setID(stmt, index++, idOf(po.getPlantDepartment()));
		setID(stmt, index++, idOf(po.getProcessBU()));
		setID(stmt, index++, idOf(po.getStatus()));
		setID(stmt, index++, idOf(po.getTransportArticle()));
		stmt.setString(index++, po.getFreeOfChargeReason());
		stmt.setString(index++, po.getPnRemark());
		stmt.setLong(index++, sysUserID);
		// The write time always comes from the clock, never from the note's own timestamp, and the
		// user is the sysUserID passed in rather than the one stored on the note.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// Only STORE has the id as its last parameter, in the where clause.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// A successful insert always adds one row, so the zero check matters only for store, where
		// it means the note no longer exists; that case is turned into NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	/** The note numbered as given or the first one after it (of the plant department, when one is given), or null. */
	public PersistentObject getNextNoteNumber(long noteNumber, long plantDepartmentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ordering by NOTENUMBER and taking the first row gives the lowest number not below
			// the one asked for. Example: notes 10, 12 and 15 and a request for 11 give note 12; a
			// request for 16 gives null. A plantDepartmentID of 0 or less searches all departments
			// and leaves the second parameter unbound.
			String sql = SELECT + " where NOTENUMBER >= ?" + (plantDepartmentID > 0 ? " and PLANTDEPARTMENT_ID = ?" : "") + " order by NOTENUMBER";
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, noteNumber);
			if (plantDepartmentID > 0) {
				stmt.setLong(2, plantDepartmentID);
			}
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			PackingNote packingNote = new PackingNote(rs.getLong(1));
			read(rs, packingNote);
			return packingNote;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
			// Reached only when handle returns; any exception, not only SQLException, ends here.
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/**
	 * Marks the note as in process at the workstation (markInProcess) unless another one holds it, and returns the
	 * workstation that holds it; otherwise releases the workstation's mark and returns null.
	 */
	public Workstation updateInProcessAtWorkstation(long packingNoteID, long workstationID, boolean markInProcess) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Releasing clears the mark only where this same workstation holds it; a note held by
			// another workstation, or by none, is left as it is, and null is returned either way.
			if (!markInProcess) {
				stmt = Transaction.getConnection().prepareStatement("update PACKINGNOTE set INPROCESSWORKSTATION_ID = null where PACKINGNOTE_ID = ? and INPROCESSWORKSTATION_ID = ?");
				stmt.setLong(1, packingNoteID);
				stmt.setLong(2, workstationID);
				stmt.executeUpdate();
				return null;
			}
			// for update locks the note's row, so two workstations marking it at the same time are
			// serialised: the second waits and then reads the first one's mark.
			stmt = Transaction.getConnection().prepareStatement("select INPROCESSWORKSTATION_ID from PACKINGNOTE where PACKINGNOTE_ID = ? for update");
			stmt.setLong(1, packingNoteID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long holdingWorkstationID = rs.getLong(1);
			// Any holder, this workstation included, is returned without an update; a NULL column
			// reads as 0 and means the note is free. A note with no row ends as NO_DATA_FOUND.
			if (holdingWorkstationID > 0) {
				return new Workstation(holdingWorkstationID);
			}
			// The select is closed before the update is prepared, and rs is set to null so that
			// finally closes only the update statement then held in stmt.
			DbUtils.close(rs);
			DbUtils.close(stmt);
			rs = null;
			stmt = Transaction.getConnection().prepareStatement("update PACKINGNOTE set INPROCESSWORKSTATION_ID = ? where PACKINGNOTE_ID = ?");
			stmt.setLong(1, workstationID);
			stmt.setLong(2, packingNoteID);
			stmt.executeUpdate();
			// The returned workstation is this one when the mark was set and another one when the
			// note was already held, which is how a caller can tell the two outcomes apart.
			return new Workstation(workstationID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/**
	 * Both delegate to createOrStore, which differs between them only in the id handling at the
	 * start and end of the parameter list.
	 */
	@Override
	public long create(PreparedStatement stmt, PackingNote po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PackingNote po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The notes that meet the criteria, by note number. */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList notes = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// getSQLWhere turns the criteria into a where clause; null selects every note, and
			// then no variable is bound. If handle returns after a failure, the notes read before
			// it are returned.
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by NOTENUMBER");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNote packingNote = new PackingNote(rs.getLong(1));
				read(rs, packingNote);
				notes.add(packingNote);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
		return notes;
	}

	/** The columns of the properties that the packing note search names. */
	@Override
	public String getDBColumnByProperty(String property) {
		// The subselects for customer number and status code refer to PACKINGNOTE by name, so like
		// SELECT they hold only in a query on that table without an alias. A property not listed
		// is returned unchanged and used as a column name as it stands; getPackingNotesForWeb
		// relies on customer mapping to CUSTOMER_ID.
		if ("noteNumber".equals(property)) {
			return "NOTENUMBER";
		} else if ("customer".equals(property)) {
			return "CUSTOMER_ID";
		} else if ("customerNumber".equals(property)) {
			return "(select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = PACKINGNOTE.CUSTOMER_ID)";
		} else if ("plantDepartment".equals(property)) {
			return "PLANTDEPARTMENT_ID";
		} else if ("origin".equals(property)) {
			return "ORIGIN";
		} else if ("deliveryDate".equals(property)) {
			return "DELIVERYDATE";
		} else if ("statusCode".equals(property)) {
			return "(select S.CODE from STATUS S where S.STATUS_ID = PACKINGNOTE.STATUS_ID)";
		}
		return property;
	}

	/** The transport articles that a note can be delivered in (TRANSPORTARTICLE), by code. */
	public ArrayList<TransportArticle> getAllTransportArticles() throws ServerArchipelException {
		// Each article carries only its id, code and description.
		ArrayList<TransportArticle> transportArticles = new ArrayList<TransportArticle>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select TRANSPORTARTICLE_ID, CODE, DESCRIPTION from TRANSPORTARTICLE order by CODE");
			rs = stmt.executeQuery();
			while (rs.next()) {
				TransportArticle transportArticle = new TransportArticle(rs.getLong(1));
				transportArticle.setCode(rs.getString(2));
				transportArticle.setDescription(rs.getString(3));
				transportArticles.add(transportArticle);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
		return transportArticles;
	}


	public ArrayList getCollectionForCancel(SelectionCriteria selectionCriteria, boolean b) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getCollectionForCancel");
	}

	public ArrayList getCollectionForCleanUp(boolean b, boolean b2, boolean b3, Date dateTimeBulkFrom, boolean b4, boolean b5) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getCollectionForCleanUp");
	}

	public boolean isAnyBulkOrBinForCleanUp(int i, boolean b, boolean b2, boolean b3, Date dateTimeBulkFrom) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isAnyBulkOrBinForCleanUp");
	}

	public void setToNullBulkPackingNote( PersistentObject packingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.setToNullBulkPackingNote");
	}

	public ArrayList getCollectionForSearchField(CallbackObject obj, SelectionCriteria selectionCriteria, ArrayList pkTypes, ArrayList pkValues) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getCollectionForSearchField");
	}

	public boolean hasLines(long pk) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.hasLines");
	}

	public int loadWithLock(PersistentObject packingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.loadWithLock");
	}

	public PackingNote loadInfoForOrderForm(long pk) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.loadInfoForOrderForm");
	}

	public boolean isPackingNoteFound(long customerId, Date date, int pnType, long routeControlId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isPackingNoteFound");
	}

	public PackingNote getPackingNote(long customerId, Date deliveryDate, int pnType, long routeControlId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNote");
	}

	public ArrayList getNotInvoicedNotes(long customerId, ArrayList alNotesToExclude, long routeControlId, long plantId, java.sql.Date deliveryDate, boolean bIncludeBulkNotes, boolean bIncludeReturnData, boolean bIncludeIncompleteNotes, boolean bConsiderInvoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotInvoicedNotes");
	}

	public ArrayList getNotInvoicedNotes(long customerId, long routeControlId, long plantId, java.sql.Date fromDate, java.sql.Date toDate, boolean bIncludeBulk, boolean bIncludeReturnData, int pnTypeId, boolean bConsiderInvoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotInvoicedNotes");
	}

	/**
	 * The customer's delivery notes that no invoice holds yet, delivered from fromDate (when given) up to toDate, by delivery
	 * date and note number: on the route control and of the plant (through its route control) when these are not -1, less
	 * the notes ({@link PackingNote}) to exclude.
	 */
	public ArrayList getNotInvoicedNotes(long customerId, long routeControlId, long plantId, java.sql.Date fromDate, java.sql.Date toDate, boolean bIncludeBulk, boolean bIncludeReturnData, int pnTypeId, boolean bConsiderInvoiceDate, ArrayList packingNotesToExclude) throws ServerArchipelException {
		// Besides customer, toDate and no invoice, only the three optional clauses restrict the
		// query: fromDate, route control and plant are left out when fromDate is null or the id is
		// -1.
		ArrayList<PackingNote> deliveryNotes = new ArrayList<PackingNote>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// values starts with the two fixed parameters; each onlyIf receives values along with
			// its clause and value, and values.toArray() is bound in order afterwards, so the
			// clauses must be joined in the same sequence as their placeholders appear. Example:
			// no fromDate, route control 5 and plant -1 give the parameters customer, toDate, 5.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerId, toDate));
			// The plant filter goes through the note's route control, so once a plant is given a
			// note without route control never matches.
			stmt = prepare(SELECT + " where CUSTOMER_ID = ? and INVOICEHEADER_ID is null and DELIVERYDATE <= ?"
					+ onlyIf(fromDate != null, " and DELIVERYDATE >= ?", values, fromDate) + onlyIf(routeControlId != -1, " and ROUTECONTROL_ID = ?", values, routeControlId)
					+ onlyIf(plantId != -1, " and ROUTECONTROL_ID in (select RC.ROUTECONTROL_ID from ROUTECONTROL RC where RC.PLANT_ID = ?)", values, plantId)
					+ " order by DELIVERYDATE, NOTENUMBER", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNote deliveryNote = new PackingNote(rs.getLong(1));
				read(rs, deliveryNote);
				boolean excluded = false;
				// Exclusion is by id and done in memory after the query; a null list excludes
				// nothing. Each excluded element must be a PackingNote, or the cast throws
				// ClassCastException.
				for (Object excludedNote : packingNotesToExclude != null ? packingNotesToExclude : new ArrayList()) {
					excluded |= ((PackingNote) excludedNote).getID() == deliveryNote.getID();
				}
				if (!excluded) {
					deliveryNotes.add(deliveryNote);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryNotes;
	}

	public ArrayList getNotInvoicedNotes(long customerId, long routeControlId, long plantId, java.sql.Date fromDate, java.sql.Date toDate, boolean bIncludeBulk, boolean bIncludeReturnData, int pnTypeId, boolean bConsiderInvoiceDate, boolean includeContainer, ArrayList packingNotesToExclude) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotInvoicedNotes");
	}

	public ArrayList getNotInvoicedNotes(long customerId, long routeControlId, long plantId, java.sql.Date deliveryDate, int pnTypeId, boolean bIncludeBulk) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotInvoicedNotes");
	}

	public ArrayList getNotInvoicedNotes(long customerId, long routeControlId, long plantId, java.sql.Date deliveryDate, int pnTypeId, boolean bIncludeBulk, ArrayList memorizedCustomers) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotInvoicedNotes");
	}

	/** Those of the given notes ({@link PackingNote}) that no invoice holds yet, read again; null for no list. */
	public ArrayList getNotInvoicedNotes(ArrayList packingNotesIds) throws ServerArchipelException {
		// A null list gives null, not an empty list; an empty list gives an empty one without
		// running the query.
		if (packingNotesIds == null) {
			return null;
		}
		ArrayList<PackingNote> deliveryNotes = new ArrayList<PackingNote>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One query per element: notes already invoiced or no longer present are left out, and
			// the result keeps the order of the input list. Elements must be PackingNote objects
			// despite the parameter's name.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where PACKINGNOTE_ID = ? and INVOICEHEADER_ID is null");
			for (Object packingNote : packingNotesIds) {
				stmt.setLong(1, ((PackingNote) packingNote).getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					PackingNote deliveryNote = new PackingNote(rs.getLong(1));
					read(rs, deliveryNote);
					deliveryNotes.add(deliveryNote);
				}
				DbUtils.close(rs);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryNotes;
	}

	public ArrayList getNotInvoicedNotes(long customerId, long routeControlId, long plantId, java.sql.Date fromDate, java.sql.Date toDate, boolean bIncludeBulk, boolean bIncludeReturnData, int pnTypeId, boolean bConsiderInvoiceDate, boolean bONPOs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotInvoicedNotes");
	}

	public boolean isNoteInvoiced(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isNoteInvoiced");
	}

	public boolean isNoteAlreadyCorrected(long pnId, long itCorrectingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isNoteAlreadyCorrected");
	}

	/** Stores the invoice on the delivery notes ({@link PackingNote}). */
	public void setDeliveryNotesToInvoiced(ArrayList pnIdList, InvoiceHeader ih) throws ServerArchipelException {
		// Each note gets the invoice id whatever INVOICEHEADER_ID it held before; the update count
		// is not looked at, so an id with no row is passed over. ih must not be null.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PACKINGNOTE set INVOICEHEADER_ID = ? where PACKINGNOTE_ID = ?");
			for (Object deliveryNote : pnIdList) {
				stmt.setLong(1, ih.getID());
				stmt.setLong(2, ((PackingNote) deliveryNote).getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public ArrayList getNotesInfo(long customerId, ArrayList packingNoteIds, long routeControlId, java.sql.Date deliveryDate, java.sql.Date invoiceDate, boolean bIncludeBulkNotes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotesInfo");
	}

	public ArrayList getPackingNotesForRouteControls(ArrayList rCIds, String fromInvoiceDate, String toInvoiceDate, boolean bIncludeLineData) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForRouteControls");
	}

	public void processDeliveryNotesOnCompleteSettlement( long customerId, Date from, DeliveryNoteProcessing dnPrint) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.processDeliveryNotesOnCompleteSettlement");
	}

	/** The number of a new packing note of the business unit (by code): the next after the highest of the notes it processes. */
	public long getNoteNumber(String strPKey) throws ServerArchipelException {
		// Only notes whose PROCESSBU_ID is a business unit with the given code count, unlike the
		// all-notes numbering in createOrStore; with a highest number of 120 the result is 121.
		// Nothing is reserved, so the same number comes back until a note with it is written.
		return selectLong(LAST_NOTE_NUMBER + " where PROCESSBU_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where CODE = ?)", 0, strPKey) + 1;
	}

	public PackingNote getLastNote(long annoFisc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getLastNote");
	}

	public ArrayList getNotesForConsignment(long customerId, Date deliveryDate, boolean bIncludeBulkNotes, long routeCId, long plantId, String notesFromNumber, String notesToNumber, int pnTypeId, boolean bIncludeEmptyNotes, long departmentId, long consignmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotesForConsignment");
	}

	public int getRemainingPNNotesForNotConsignment(long customerId, long routeCId, long plantId, Date deliveryDate, boolean bIncludeBulkNotes, long pnTypeId, long consignmentId, String notesFromNumber, String notesToNumber, int custSupplPNType, boolean bIncludeEmptyNotes, long saleTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getRemainingPNNotesForNotConsignment");
	}

	public void setNotesForConsignment(ArrayList pnIdsToUpdate, long mcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.setNotesForConsignment");
	}

	public boolean arePackingNotesForCustomerRouteDate( long customerId, long routeControlId, java.sql.Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.arePackingNotesForCustomerRouteDate");
	}

	public int updatePackingNotesForCustomerRouteDate( long customerId, long routeControlId, java.sql.Date deliveryDate, long routeControlId2, long plantId, int departmentId, long userId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNotesForCustomerRouteDate");
	}

	public ArrayList getBundlePackingNotesForRouteControls( ArrayList routeControlIds, String fromDate, String toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getBundlePackingNotesForRouteControls");
	}

	public ArrayList getBundlePackingNotes(ArrayList rcIds, boolean bIncludeOrigin) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getBundlePackingNotes");
	}

	public ArrayList getDetailsCollection(String whereSQL, SelectionCriteria selectionCriteria, boolean bLoadLines) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getDetailsCollection");
	}

	public void updatePackingNotesForMoveStop(long customerId, long fromStopId, RouteControl destinationRouteControl, int destinationStopNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNotesForMoveStop");
	}

	/**
	 * The match needs route control, customer and stop number all to equal the stop's. Afterwards
	 * the notes have no route control, so neither getPackingNotesToMove nor a later move of the
	 * stop finds them. No user or timestamp is written.
	 */
	public void updatePackingNotesForCancelStop(long stopId) throws ServerArchipelException {
		// The packing notes of the stop (its route control, customer and stop number) leave the route: they wait for
		// the customer's next stop.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PACKINGNOTE set ROUTE_ID = null, ROUTECONTROL_ID = null, STOPNUMBER = null"
					+ " where exists (select 1 from STOP S where S.STOP_ID = ? and S.ROUTECONTROL_ID = PACKINGNOTE.ROUTECONTROL_ID"
					+ " and S.CUSTOMER_ID = PACKINGNOTE.CUSTOMER_ID and S.STOPNUMBER = PACKINGNOTE.STOPNUMBER)");
			stmt.setLong(1, stopId);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void updatePackingNotesForCancelStop(ArrayList stopIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNotesForCancelStop");
	}

	public void updatePackingNotesForStopNumber(long stopId, int stopNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNotesForStopNumber");
	}

	public ArrayList<PackingNote> getNotAssignedDelNotes(RouteControl rc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotAssignedDelNotes");
	}

	/** The packing note goes out with the stop: its route control, that one's route and the stop's number. */
	public void updatePackingNoteWithStop(long packingNoteID, Stop stop) throws ServerArchipelException {
		// The stop must have a route control; its route may be null, and then ROUTE_ID is written
		// as NULL. Unlike the stop cancel and move updates, this one also stamps user and time.
		RouteControl routeControl = stop.getRouteControl();
		update("update PACKINGNOTE set ROUTECONTROL_ID = ?, ROUTE_ID = ?, STOPNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?", routeControl.getID(),
				routeControl.getRoute() != null ? routeControl.getRoute().getID() : null, stop.getStopNumber(), getSysUserID(), new Timestamp(System.currentTimeMillis()),
				packingNoteID);
	}

	/** Whether the customer has packing notes, not invoiced, for a distribution point of the (bulk-delivery) department. */
	public boolean existsBulkPackingNotes(long customerId, long departmentId) throws ServerArchipelException {
		try {
			// Only the first row is read: one uninvoiced note for a distribution point of the
			// department is enough. The ids go in as Long so that setObject binds them as numbers.
			return selectOneColumn("select N.PACKINGNOTE_ID from PACKINGNOTE N, DISTRIBUTIONPOINT D where D.DISTRIBUTIONPOINT_ID = N.DISTRIBUTIONPOINT_ID"
					+ " and N.CUSTOMER_ID = ? and D.DEPARTMENT_ID = ? and N.INVOICEHEADER_ID is null", Long.valueOf(customerId), Long.valueOf(departmentId)) != null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
			return false;
		}
	}

	public PackingNote getNotInvoicedPackingNote(long customerId, Date deliveryDate, int pnTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotInvoicedPackingNote");
	}

	public void setBulkPackingNote(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.setBulkPackingNote");
	}

	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getCollectionForCombo");
	}

	public int getNumberOfAdditionalDeliveryNotes(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNumberOfAdditionalDeliveryNotes");
	}

	public Date getDeliveryDate(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getDeliveryDate");
	}

	public void lockPackingNotes(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.lockPackingNotes");
	}

	/**
	 * Sets the status without checking that the note exists: an unknown id changes nothing and
	 * raises nothing.
	 */
	public void updatePackingNoteStatus(long packingNoteId, long newStatusId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PACKINGNOTE set STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?");
			stmt.setLong(1, newStatusId);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, packingNoteId);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** With bToSet the packing notes (their ids) are freed of their invoice, to be invoiced again. */
	public void updateInvoiceStatus(ArrayList packingNotesIds, boolean bToSet) throws ServerArchipelException {
		// With bToSet false nothing is done. The elements are plain Long ids, not PackingNote
		// objects as in setDeliveryNotesToInvoiced; any other type throws ClassCastException.
		if (!bToSet) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PACKINGNOTE set INVOICEHEADER_ID = null where PACKINGNOTE_ID = ?");
			for (Object packingNoteID : packingNotesIds) {
				stmt.setLong(1, (Long) packingNoteID);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The customer's delivery notes still open or being packed (statuses PN 10 and 20), not delivered yet, of the
	 * business unit that processes them (any when -1), by delivery date.
	 */
	public ArrayList getOutstandingNotes(long customerId, long businessUnitID) throws ServerArchipelException {
		ArrayList<PackingNote> deliveryNotes = new ArrayList<PackingNote>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The parameters run customer, then the business unit when one is given, then the
			// status type and the two codes; processBU is built before the status values are added
			// so its value lands second. Example: business unit 3 gives customer, 3, PN, 10, 20.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerId));
			String processBU = onlyIf(businessUnitID != -1, " and PROCESSBU_ID = ?", values, businessUnitID);
			values.addAll(Arrays.asList("PN", "10", "20"));
			// Statuses are matched by type and code through STATUS, so a note without status or
			// with any other code is left out, as is every invoiced note.
			stmt = prepare(SELECT + " where CUSTOMER_ID = ? and INVOICEHEADER_ID is null" + processBU
					+ " and STATUS_ID in (select S.STATUS_ID from STATUS S where S.STATUSTYPE = ? and S.CODE in (?, ?)) order by DELIVERYDATE, NOTENUMBER", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNote deliveryNote = new PackingNote(rs.getLong(1));
				read(rs, deliveryNote);
				deliveryNotes.add(deliveryNote);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryNotes;
	}

	public ArrayList getOutstandingNotInvoicedNotes(long customerId, long pkFiscalYear) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getOutstandingNotInvoicedNotes");
	}

	public ArrayList getNotesForBulkConsignment(long customerId, Date bulkDateFrom) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotesForBulkConsignment");
	}

	public double getTheoreticalWeightOfPackingNote(long packingNoteId, boolean value) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getTheoreticalWeightOfPackingNote");
	}

	public boolean hasShortagesForReport(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.hasShortagesForReport");
	}

	public long getPackingNoteInProgress(long customerId, long routeCId, long plantId, Date deliveryDate, long specialDepartment, long packingNoteIdToIgnore) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNoteInProgress");
	}

	public long getRouteID(long packingNoteID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getRouteID");
	}

	public PackingNote getPackingNoteInfoForPrintingContainerLabels(long delNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNoteInfoForPrintingContainerLabels");
	}

	public ArrayList getAllForExportToPassePartout(java.sql.Date fromDatePN, java.sql.Date toDatePN) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getAllForExportToPassePartout");
	}

	public void insertPackingNoteTax(PackingNoteTax taxToStore) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.insertPackingNoteTax");
	}

	public ArrayList getDeliveryNotesForAsciiPrinting(ArrayList packingNotesIds, boolean bSortedFromCompany) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getDeliveryNotesForAsciiPrinting");
	}

	public ArrayList updatePackingNoteForShowOnInvoiceAppendix(long packingNoteId, boolean bIsExchangeData) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNoteForShowOnInvoiceAppendix");
	}

	public void updateOutOfCirculationHistoryForPackingNote(PackingNote packingNote, int outOfCirculation) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateOutOfCirculationHistoryForPackingNote");
	}

	public boolean containsWiperBox(long delNoteId, boolean bIsReturn) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.containsWiperBox");
	}

	public ArrayList getPackingNotesForWiperStickerBNL(ArrayList packingNotesIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForWiperStickerBNL");
	}

	public ArrayList getPackingNotesForWiperStickerBDE(ArrayList packingNotesIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForWiperStickerBDE");
	}

	public boolean existOtherPNNotCompleted(long packingNoteId, List<String> list) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.existOtherPNNotCompleted");
	}

	public String getDelInfoForPDAEU(Stop stop, Plant plant, RouteControl rc, double equivalenceFactorBetweenKgAndBaskets) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getDelInfoForPDAEU");
	}

	public long getPackingNotesForExportToDelNote(Plant plant, OutputStreamWriter osw, FileWriter fileWriter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForExportToDelNote");
	}

	public void updateExportedPackingNotes(Plant plant) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateExportedPackingNotes");
	}

	public ArrayList getTransportArticlesForExternalRouteOptimization(long rcId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getTransportArticlesForExternalRouteOptimization");
	}

	public void updateForExternalOptimizing(long packingNoteId, long transpArtId, long rcId, int sequence, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateForExternalOptimizing");
	}

	public ArrayList getDetailsCollection( SelectionCriteria selectionCriteria, boolean b) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getDetailsCollection");
	}

	public PackingNote getPackingNoteForContainerStickerLST(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNoteForContainerStickerLST");
	}

	public ArrayList getPackingNotesForContainerStickerLST(ArrayList packingNotesIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForContainerStickerLST");
	}

	public boolean hasLinesWithPutup(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.hasLinesWithPutup");
	}

	public void automaticReplacementUnitex(ArrayList articleIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.automaticReplacementUnitex");
	}

	public boolean verifyFinishedPacking(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.verifyFinishedPacking");
	}

	public PackingNote loadInfoForErrorMessage(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.loadInfoForErrorMessage");
	}

	public PackingNoteStruct getNoteNumber_PDAInfo(long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNoteNumber_PDAInfo");
	}

	/** Whether a line of the note has a quantity to deliver. */
	public boolean packingNoteHasDeliverableLine(long packingNoteId) throws ServerArchipelException {
		try {
			// The 0 is bound with setObject as an Integer; a note whose lines all have a
			// TOBEDELIVEREDAMOUNT of 0, NULL or below has no deliverable line.
			return selectOneColumn("select PACKINGNOTELINE_ID from PACKINGNOTELINE where PACKINGNOTE_ID = ? and TOBEDELIVEREDAMOUNT > ?", Long.valueOf(packingNoteId), 0) != null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
			return false;
		}
	}

	public boolean hasAnyLinesNotBulk(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.hasAnyLinesNotBulk");
	}

	public void updatePackingNotesForMoveStop(long stopId, long originalStopId, RouteControl routeControl, int stopNumber, Date deliveryDate) throws ServerArchipelException {
		// The packing notes of the moved stop (its route control, customer and stop number) go to the original stop: its
		// route, route control, stop number and driving date.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PACKINGNOTE set ROUTE_ID = ?, ROUTECONTROL_ID = ?, STOPNUMBER = ?, DELIVERYDATE = ?"
					+ " where exists (select 1 from STOP S where S.STOP_ID = ? and S.ROUTECONTROL_ID = PACKINGNOTE.ROUTECONTROL_ID"
					+ " and S.CUSTOMER_ID = PACKINGNOTE.CUSTOMER_ID and S.STOPNUMBER = PACKINGNOTE.STOPNUMBER)");
			// The stop is matched as it stands before the update, by route control, customer and
			// stop number. The route control passed in must have a route, or getRoute().getID()
			// throws NullPointerException before the statement runs; updatePackingNoteWithStop
			// instead writes NULL for a missing route.
			stmt.setLong(1, routeControl.getRoute().getID());
			stmt.setLong(2, routeControl.getID());
			stmt.setInt(3, stopNumber);
			stmt.setDate(4, deliveryDate);
			stmt.setLong(5, stopId);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void unlinkPNFromStop(long fromStopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.unlinkPNFromStop");
	}

	public ArrayList getCollectionFromVCreatePickListRscPnas(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getCollectionFromVCreatePickListRscPnas");
	}

	public ArrayList getCollectionFromVCreatePickListRscPnps(long plantId, long rcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getCollectionFromVCreatePickListRscPnps");
	}

	public int updatePackingNoteForTruckLoadList(ArrayList packingNoteIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNoteForTruckLoadList");
	}

	/** The packing note of the invoice that has the origin; ExhaustedResultSetException when it has none. */
	public long getPackingNoteIDForinvoiceAndOrigin(long invoiceHeaderID, int origin) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// When several notes of the invoice share the origin, the first row the database
			// returns is taken, in no set order.
			stmt = Transaction.getConnection().prepareStatement("select PACKINGNOTE_ID from PACKINGNOTE where INVOICEHEADER_ID = ? and ORIGIN = ?");
			stmt.setLong(1, invoiceHeaderID);
			stmt.setInt(2, origin);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// No matching note is reported by an ExhaustedResultSetException carrying the
				// No_data_found text of getResourceBundle(), not by a return value.
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}
			return rs.getLong(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// -1 comes back only when handle returns after an SQLException.
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public ArrayList getPackingNotesForInvoices() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForInvoices");
	}

	public void updateInvoiceStatus(ArrayList packingNoteIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateInvoiceStatus");
	}

	public void updateInvoiceStatus(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateInvoiceStatus");
	}

	/** The ids of the packing notes that the invoices ({@link InvoiceHeader}) hold. */
	public ArrayList<Long> getPackingNotesForDeletedTestInvoices(ArrayList invoiceIds) throws ServerArchipelException {
		ArrayList<Long> packingNoteIDs = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PACKINGNOTE_ID from PACKINGNOTE where INVOICEHEADER_ID = ? order by PACKINGNOTE_ID");
			// One query per invoice; the ids come grouped by invoice in input order, ascending
			// within each. An invoice listed twice gives its notes twice. Elements must be
			// InvoiceHeader objects.
			for (Object invoiceHeader : invoiceIds) {
				stmt.setLong(1, ((InvoiceHeader) invoiceHeader).getID());
				rs = stmt.executeQuery();
				while (rs.next()) {
					packingNoteIDs.add(rs.getLong(1));
				}
				DbUtils.close(rs);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return packingNoteIDs;
	}

	public boolean isPackingNoteOnPickList(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isPackingNoteOnPickList");
	}

	public ArrayList getPackingNotesForExportPDS(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForExportPDS");
	}

	public ArrayList getPackingNotesForPrintingPackers( ArrayList purgedNoteList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForPrintingPackers");
	}

	/** The ids of the packing notes of the stop (its route control and customer), which go with it when it moves. */
	public ArrayList getPackingNotesToMove(long stopID) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		// Notes are matched by the stop's route control and customer only, not by stop number as
		// the cancel and move updates do, so a customer with two stops on one route control gets
		// the notes of both.
		for (Object id : selectColumn("select PN.PACKINGNOTE_ID from PACKINGNOTE PN, STOP S where S.STOP_ID = ? and PN.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
				+ " and PN.CUSTOMER_ID = S.CUSTOMER_ID order by PN.PACKINGNOTE_ID", stopID)) {
			// selectColumn yields the driver's number type for the id, so it is converted through
			// Number to Long.
			ids.add(Long.valueOf(((Number) id).longValue()));
		}
		return ids;
	}

	public ArrayList getDeliveryNotesPerRouteControl(long routeControlId, boolean isDelNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getDeliveryNotesPerRouteControl");
	}

	public boolean isPackingNoteLineOnPickList(long pnlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isPackingNoteLineOnPickList");
	}

	public ArrayList dynamicGetCollection( SelectionCriteria selectionCriteria, boolean b) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.dynamicGetCollection");
	}

	public boolean arePackingNotesForCustomerRouteDate( long customerId, long routeControlId, Date deliveryDate, boolean bOnlyWithPLScheduled) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.arePackingNotesForCustomerRouteDate");
	}

	public void storeNumberOfColli(PersistentObject pn) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.storeNumberOfColli");
	}

	public void updatePackingNoteDeliveryDate(long pkDelNote, Date newDate, boolean canUpdateInvoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNoteDeliveryDate");
	}

	public void loadAndExportPackingNotesToCSV(ArrayList packingNoteIds, ExportDeliveryNoteToCSV eDNtoCSV) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.loadAndExportPackingNotesToCSV");
	}

	public void storeNumberOfColliGivenPNL(int numberOfColli, long pkPackingNoteLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.storeNumberOfColliGivenPNL");
	}

	public void updateSortBatchesForPN(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateSortBatchesForPN");
	}

	/** The customer's packing notes that meet the criteria of the web portal, by number. */
	public ArrayList<PackingNote> getPackingNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException {
		// A criteria object passed in is changed in place: the caller's criteria gain the customer
		// condition and keep it after the call. getDBColumnByProperty maps the property customer
		// to CUSTOMER_ID.
		SelectionCriteria customerCriteria = sc != null ? sc : new SelectionCriteria();
		customerCriteria.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		return getCollection(customerCriteria);
	}

	public ArrayList<SendReportsByEmail.POEmailEntity> getDeliveryNotesToBeSendByEmail(long customerId, ArrayList packingNoteIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getDeliveryNotesToBeSendByEmail");
	}

	public boolean existsNewPackingNoteforDistribPoint(long customerDeliveryPointId, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.existsNewPackingNoteforDistribPoint");
	}

	public ArrayList<PackingNote> getPackingNotesForPackingAssistant( RouteControl routeControl, long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForPackingAssistant");
	}

	public void fillPackingNotesForPackingAssistant( PackingNote packingNote, long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.fillPackingNotesForPackingAssistant");
	}

	public boolean getDepartmentEmailMayBeSent(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getDepartmentEmailMayBeSent");
	}

	public void updatePackingNoteSignature(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNoteSignature");
	}

	public void updatePackingNoteSignature(long packingNoteId, long pkSignature) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNoteSignature");
	}

	public PackingNote loadPackingNoteForContainerShipping(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.loadPackingNoteForContainerShipping");
	}

	public void updateDeliveryDateAndRouteInfo(long delNoteId, Date newDate, long newRcId, long newStopId, long plantId, long userId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateDeliveryDateAndRouteInfo");
	}

	public Date getOldestCutoffDate(long val) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getOldestCutoffDate");
	}

	public void setPackingNotesForRouteToSigned(long rcId, boolean signedPreviousValue) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.setPackingNotesForRouteToSigned");
	}

	public ArrayList getRouteControlForSelectedDeliveryDate(Date initialDeliveryDate, ArrayList routeControlIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getRouteControlForSelectedDeliveryDate");
	}

	public void updateStatusEmptyPackingNotes(ArrayList<Long> emptyNotesId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateStatusEmptyPackingNotes");
	}

	public ArrayList getCollectionForSalesOrders(SelectionCriteria cs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getCollectionForSalesOrders");
	}

	public boolean isTransportCostCalculated(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isTransportCostCalculated");
	}

	public ArrayList getPackingNotesForTransportCost(ArrayList packingNoteIds, Date fromDateOriginalInvoice, Date toDateOriginalInvoice) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForTransportCost");
	}

	public void setBtCreatedPerCust(Hashtable btCreatedPerCust) {
		throw new UnsupportedOperationException("PDPackingNote.setBtCreatedPerCust");
	}

	public Hashtable getBtCreatedPerCust() {
		throw new UnsupportedOperationException("PDPackingNote.getBtCreatedPerCust");
	}

	public ArrayList getBagTagsForRouteControl(RouteControl rc, String fromDeliveryDate, String toDeliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getBagTagsForRouteControl");
	}

	public ArrayList getBagTagsForRouteControls(ArrayList routeControlIds, String fromDeliveryDate, String toDeliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getBagTagsForRouteControls");
	}

	public ArrayList getBagTagsForPackingNotes(ArrayList packingNotesIds, boolean bSortedFromCompany) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getBagTagsForPackingNotes");
	}

	/**
	 * Hands the printed packing note to the PDF archive: a record of the note (number;delivery date;customer;route)
	 * and one of each of its lines (product;size;to be delivered;delivered).
	 */
	public void exportToSaperionPDFArchiving(SendReportsFromServer SRFS, long pkPrintedPackingNote, ProcessSaperionPDFArchiving pspa) throws ServerArchipelException {
		// Records are the semicolon-joined text of each value: a null delivery date becomes the
		// text null, and a NULL customer or route becomes 0.
		List<String> records = new ArrayList<String>();
		long noteNumber = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select NOTENUMBER, DELIVERYDATE, CUSTOMER_ID, ROUTE_ID from PACKINGNOTE where PACKINGNOTE_ID = ?");
			stmt.setLong(1, pkPrintedPackingNote);
			rs = stmt.executeQuery();
			// A note that does not exist adds no header record, but its lines, if any, are still
			// read and archived under DELIVERYNOTE_0.
			if (rs.next()) {
				noteNumber = rs.getLong(1);
				records.add(noteNumber + ";" + rs.getDate(2) + ";" + rs.getLong(3) + ";" + rs.getLong(4));
			}
			// The note's statement is closed before the line query reuses rs and stmt; finally
			// closes the line query's pair.
			DbUtils.close(rs, stmt);
			stmt = Transaction.getConnection().prepareStatement("select PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT from PACKINGNOTELINE "
					+ "where PACKINGNOTE_ID = ? order by PACKINGNOTELINE_ID");
			stmt.setLong(1, pkPrintedPackingNote);
			rs = stmt.executeQuery();
			while (rs.next()) {
				records.add(rs.getLong(1) + ";" + rs.getLong(2) + ";" + rs.getInt(3) + ";" + rs.getInt(4));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Example: note 4711 with two lines gives three records archived as DELIVERYNOTE_4711.
		// Nothing is archived when no record was read; if handle returns after a failure, the
		// records read up to then are still archived.
		if (!records.isEmpty()) {
			pspa.archiveDocument("DELIVERYNOTE_" + noteNumber, records);
		}
	}

	public PackingNote loadPackingNoteStatus(PackingNote packingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.loadPackingNoteStatus");
	}

	public void unlockPackingNote(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.unlockPackingNote");
	}

	public boolean isPackingNoteLockedByAnotherWorkstation(long pkPackingNote, long pkWorkstation) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isPackingNoteLockedByAnotherWorkstation");
	}

	public void updatePackingNoteWithStopForDelivery(long packingNoteId, Stop stopSelected) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNoteWithStopForDelivery");
	}

	public long getPackingNoteInProgress(long customerId, long routeCId, long plantId, Date deliveryDate, long specialDepartment, long packingNoteIdToIgnore, boolean bGetLastPNInProgress) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNoteInProgress");
	}

	public HashMap getVisitedDays(long customerId, long plantId, long rcId, long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getVisitedDays");
	}

	public long existsPackingNoteForDistribPoint(long distrPointId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.existsPackingNoteForDistribPoint");
	}

	public PackingNote getPNForCRBLWorkstationPlantDep(long pkWorkstation, long plantDepartmentIdList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPNForCRBLWorkstationPlantDep");
	}

	public PackingNote getPackingNoteByNumber(long noteNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNoteByNumber");
	}

	public ArrayList getVisitedDaysForDeliveryPoint(long stopId, Date inWeekDate, Date finWeekDate, long pkPlant) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getVisitedDaysForDeliveryPoint");
	}

	public long getLatestPNForPackingTS(String pkString, long pkPlant) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getLatestPNForPackingTS");
	}

	public long getExistingPackingNoteforPackingTS(long customerId, long pkPlant, long plantDepartmentIdList, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getExistingPackingNoteforPackingTS");
	}

	public int getServiceDaysForPackingNoteProdDate(long pkDelNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getServiceDaysForPackingNoteProdDate");
	}

	public void updatePNProductionDate(long pkDelNote, Date prodDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePNProductionDate");
	}

	public PackingNote getPackingNoteFound(long customerId, Date deliveryDate, int pnType, long routeControlId, boolean bbulk) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNoteFound");
	}

	public long getDeliveryPointID(long pkPackingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getDeliveryPointID");
	}

	public ArrayList<PackingNote> getPackingNotesForStop(Stop stop) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForStop");
	}

	public ArrayList<PackingNote> getNotesInProgressAfterDate(long customerId, Date deliveryDate, long routeControlId, long destinationPlantId, long specialDepPN) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNotesInProgressAfterDate");
	}

	/**
	 * The deliveries and pick-ups of the stops (their ids separated by commas) for the route-assistant mobile: the
	 * lines of the packing notes delivered at each stop, the straight even returns of the stop and the soil count lines
	 * of its customer on the driving date.
	 */
	public List<DeliveryPickUpDTO> getDelPickUpInfoForRAMobile( String barcodeP) throws ServerArchipelException {
		List<DeliveryPickUpDTO> deliveriesAndPickUps = new ArrayList<DeliveryPickUpDTO>();
		// Null or blank input gives an empty list without a query. Each piece is trimmed, so
		// spaces around commas are allowed, but an empty or non-numeric piece, as in 12,,13,
		// throws NumberFormatException before the try, outside the handler below.
		String[] stopIDs = barcodeP == null || barcodeP.trim().length() == 0 ? new String[0] : barcodeP.split(",");
		if (stopIDs.length == 0)
			return deliveriesAndPickUps;
		// each of the three parts: its kind (1 delivery, 2 straight even return, 3 soil count) and its stops, and before
		// the third one's stops the count that marks a line not counted
		int parts = stopIDs.length + 1;
		// The parameters follow the placeholders of the three selects: with stops 11 and 12, parts
		// is 3 and values is {1, 11, 12, 2, 11, 12, 3, -999, 11, 12}, ten entries, parts * 3 + 1.
		// The extra entry is the value compared with COUNTED in the soil count select.
		Object[] values = new Object[parts * 3 + 1];
		values[0] = 1;
		values[parts] = 2;
		values[2 * parts] = 3;
		values[2 * parts + 1] = -999;
		for (int i = 0; i < stopIDs.length; i++) {
			// The same Long fills the three places of stop i, one in each select's in-list.
			values[i + 1] = values[i + parts + 1] = values[i + 2 * parts + 2] = Long.valueOf(stopIDs[i].trim());
		}
		// One placeholder per stop; this in-list appears in all three selects.
		String stops = "S.STOP_ID in (" + getParams(stopIDs.length) + ")";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The three selects line up in thirteen columns: kind, line id, packing note line,
			// route control, stop, customer, distribution point, product, size, finishing method,
			// delivery scheme, delivered quantity, and returned or counted quantity; casts to
			// NUMBER fill what a kind lacks. order by uses the first select's aliases, giving per
			// stop the deliveries, then returns, then soil counts, each by line id. A delivery
			// takes DELIVEREDAMOUNT, or TOBEDELIVEREDAMOUNT when that is NULL; a COUNTED equal to
			// the bound marker comes back as NULL.
			stmt = prepare("select cast(? as NUMBER) KIND, PNL.PACKINGNOTELINE_ID LINE_ID, PNL.PACKINGNOTELINE_ID, S.ROUTECONTROL_ID, S.STOP_ID, S.CUSTOMER_ID, PN.DISTRIBUTIONPOINT_ID, "
					+ "PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID, cast(null as NUMBER), nvl(PNL.DELIVEREDAMOUNT, PNL.TOBEDELIVEREDAMOUNT), "
					+ "cast(null as NUMBER) from PACKINGNOTE PN, PACKINGNOTELINE PNL, STOP S where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
					+ "and PN.ROUTECONTROL_ID = S.ROUTECONTROL_ID and PN.CUSTOMER_ID = S.CUSTOMER_ID and " + stops
					+ " union all select cast(? as NUMBER), SER.STRAIGHTEVENRETURN_ID, SER.PACKINGNOTELINE_ID, S.ROUTECONTROL_ID, S.STOP_ID, S.CUSTOMER_ID, SER.DISTRIBUTIONPOINT_ID, "
					+ "SER.PRODUCT_ID, SER.SIZEDEFINITION_ID, SER.FINISHINGMETHOD_ID, SER.DELIVERYSCHEME_ID, SER.QTYDELIVERED, SER.QTYRETURNED "
					+ "from STRAIGHTEVENRETURN SER, STOP S where SER.STOP_ID = S.STOP_ID and " + stops
					+ " union all select cast(? as NUMBER), SCL.SOILCOUNTLINE_ID, cast(null as NUMBER), S.ROUTECONTROL_ID, S.STOP_ID, S.CUSTOMER_ID, SC.DISTRIBUTIONPOINT_ID, "
					+ "SCL.PRODUCT_ID, SCL.SIZEDEFINITION_ID, SCL.FINISHINGMETHOD_ID, cast(null as NUMBER), cast(null as NUMBER), "
					+ "case when SCL.COUNTED = ? then null else SCL.COUNTED end from SOILCOUNTLINE SCL, SOILCOUNT SC, DISTRIBUTIONPOINT DP, DEPARTMENT D, "
					+ "STOP S, ROUTECONTROL RC where SCL.SOILCOUNT_ID = SC.SOILCOUNT_ID and SC.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID "
					+ "and DP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = S.CUSTOMER_ID and S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID "
					+ "and SC.COUNTDATE = RC.DRIVINGDATE and " + stops + " order by STOP_ID, KIND, LINE_ID", values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Columns 3, 7 and 11 to 13 go through nullableLong and nullableInteger so that
				// NULL stays null instead of becoming 0; the other ids are read with getLong,
				// where NULL becomes 0.
				deliveriesAndPickUps.add(new DeliveryPickUpDTO(rs.getInt(1), rs.getLong(2), nullableLong(rs, 3), rs.getLong(4), rs.getLong(5),
						rs.getLong(6), nullableLong(rs, 7), rs.getLong(8), rs.getLong(9), rs.getLong(10), nullableLong(rs, 11),
						nullableInteger(rs, 12), nullableInteger(rs, 13)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveriesAndPickUps;
	}

	/**
	 * wasNull reports on the last getter called, so it must come straight after getLong on the
	 * same column.
	 */
	private static Long nullableLong(ResultSet rs, int index) throws SQLException {
		long value = rs.getLong(index);
		return rs.wasNull() ? null : Long.valueOf(value);
	}

	private static Integer nullableInteger(ResultSet rs, int index) throws SQLException {
		int value = rs.getInt(index);
		return rs.wasNull() ? null : Integer.valueOf(value);
	}

	public ArrayList<Boolean> existNotesForCancelStop(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.existNotesForCancelStop");
	}

	public ArrayList<PackingNote> getAllLinkedNotes( long justCreatedStopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getAllLinkedNotes");
	}

	public void updateLinkedNotes( PackingNote creationSourcePackingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateLinkedNotes");
	}

	public void updateCustomerPN(PackingNote creationSourcePackingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateCustomerPN");
	}

	public void updateStatusCustomerPackingNote(Long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateStatusCustomerPackingNote");
	}

	public boolean isLinkedToCustomerPackingNote(long linkedToPackingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isLinkedToCustomerPackingNote");
	}

	public boolean isCustomerPNWithProcessedLinkedNotes( long customerPackingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isCustomerPNWithProcessedLinkedNotes");
	}

	public void updateStatusCustomerPackingNoteWhenAllLinkedCancelled( ArrayList toUpdate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateStatusCustomerPackingNoteWhenAllLinkedCancelled");
	}

	public void updateDeliveredQtyCustomerPackingNote(Long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updateDeliveredQtyCustomerPackingNote");
	}

	public long getNumberOfExtraBags(long pknote, int bagType) throws SQLException {
		throw new UnsupportedOperationException("PDPackingNote.getNumberOfExtraBags");
	}

	public ArrayList<RecallPNLCBean> getPackContentsForCreatePackingNote(PackingNoteLine pnl) throws SQLException {
		throw new UnsupportedOperationException("PDPackingNote.getPackContentsForCreatePackingNote");
	}

	public int updatePackContentsForCreatePackingNote(RecallPNLCBean pcb) throws SQLException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackContentsForCreatePackingNote");
	}

	public void insertPackContentsForCreatePackingNote(RecallPNLCBean pcb) throws SQLException {
		throw new UnsupportedOperationException("PDPackingNote.insertPackContentsForCreatePackingNote");
	}

	public ArrayList<DTOPackingNote> getPrePackingNotesForLinenSmoothener(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPrePackingNotesForLinenSmoothener");
	}

	public ArrayList<DTOLinenSmoothenerQuantities> getReduceQuantitiesForLinenSmoothener(ArrayList<Long> packingNoteIds, SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getReduceQuantitiesForLinenSmoothener");
	}

	public String getCustomerWithWrongReduceFactor(ArrayList<Long> packingNoteIds, int reduceFactor) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getCustomerWithWrongReduceFactor");
	}

	public void updatePrePackingNotes(List<Long> toUpdate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePrePackingNotes");
	}

	public String getNoteNumbers(ArrayList<Long> packingNoteIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getNoteNumbers");
	}

	public List<DTONumber> getBulkPackingNotes(List<Long> packingNumbers) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getBulkPackingNotes");
	}

	public List<Long> getChildNotesForBulkPackingNotes(List<Long> bulkNumbers) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getChildNotesForBulkPackingNotes");
	}

	public void updatePakingNoteWithBulkPackingNote(PackingNote packingNote, long updateBulkNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePakingNoteWithBulkPackingNote");
	}

	public PackingNote getBulkPackingNoteForChild(long childNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getBulkPackingNoteForChild");
	}

	public void updatePackingNoteSignatureForDelNotes(long packingNoteId, String signatureName) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNoteSignatureForDelNotes");
	}

	public boolean hasDeliveryScansForPackingNote(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.hasDeliveryScansForPackingNote");
	}

	public void updatePakingNoteWithBulkPackingNoteNull(PackingNote packingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePakingNoteWithBulkPackingNoteNull");
	}

	public boolean isPrePackingNote(long delNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isPrePackingNote");
	}

	/**
	 * The customer's delivery notes in one of the statuses ({@link obvatia.bl.delivery.Status}) that no invoice holds
	 * yet, delivered up to the date, on any route control, by delivery date and note number. bIncludeIncompleteNotes
	 * leaves the selection as it is: its one caller, the direct run, passes true (incomplete notes included), and no
	 * column of PACKINGNOTE marks a note incomplete that false could leave out.
	 */
	public ArrayList getNotInvoicedNotesAlsoFromOtherRC( long customerId, ArrayList alNotesToExclude, long routeControlId, long plantId, java.sql.Date deliveryDate, boolean bIncludeBulkNotes, boolean bIncludeReturnData, boolean bIncludeIncompleteNotes, boolean bConsiderInvoiceDate) throws ServerArchipelException {
		// alNotesToExclude holds the statuses to select, read as PersistentObject ids; a null or
		// empty list gives an empty result without a query, since an empty in-list is not valid
		// SQL.
		ArrayList<PackingNote> deliveryNotes = new ArrayList<PackingNote>();
		if (alNotesToExclude == null || alNotesToExclude.isEmpty()) {
			return deliveryNotes;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One placeholder per status, bound after customer and date in the list's order.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and INVOICEHEADER_ID is null and DELIVERYDATE <= ?"
					+ " and STATUS_ID in (" + getParams(alNotesToExclude.size()) + ") order by DELIVERYDATE, NOTENUMBER");
			int index = 1;
			stmt.setLong(index++, customerId);
			stmt.setDate(index++, deliveryDate);
			for (Object status : alNotesToExclude) {
				stmt.setLong(index++, ((PersistentObject) status).getID());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNote deliveryNote = new PackingNote(rs.getLong(1));
				read(rs, deliveryNote);
				deliveryNotes.add(deliveryNote);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryNotes;
	}

	public boolean canPrintPackingNote(long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.canPrintPackingNote");
	}

	public PackingNote existsPackingNoteForDistributionPoint( long distrPointId, long plantId, Date dateTimeBulk) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.existsPackingNoteForDistributionPoint");
	}

	public PackingNote existsPackingNoteForDistributionPoint(long distrPointId, long plantId, Date dateTimeBulk, boolean bIncludeBulk) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.existsPackingNoteForDistributionPoint");
	}

	public void batchUpdatePackingNotesForCustomerRouteDate(ArrayList<Stop> stops) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.batchUpdatePackingNotesForCustomerRouteDate");
	}

	public PackingNote getPackingNoteForExchangeCart( ExchangeCart exchangeCart, Date deliveryStartDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNoteForExchangeCart");
	}

	public void updatePackingNoteForExchangeCart(long packingNoteId, String cartWeight) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.updatePackingNoteForExchangeCart");
	}

	public void loadDetailsForContainerScan(PackingNote packingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.loadDetailsForContainerScan");
	}

	public PackingNote existsPackingnoteForPLPC(long customerId, Date deliveryDate, long homePlanId, long homeRcId, long pkPackingNoteType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.existsPackingnoteForPLPC");
	}

	public List<LAPackingNoteHeaderDTO> getLastPackingNotesForCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getLastPackingNotesForCustomer");
	}

	public List<Date> getLastTwoDeliveryDaysForCustomer(long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getLastTwoDeliveryDaysForCustomer");
	}

	public List<LAPackingNoteHeaderDTO> getPackingNotesForLastTwoDeliveryDaysForCustomer(Date firstDate, Date lastDate, long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesForLastTwoDeliveryDaysForCustomer");
	}

	public List<LAPackingNoteItemDTO> getPackingNotesItemsForCustomerAndDeliveryNotes(long customerId, ArrayList packingNoteList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPackingNotesItemsForCustomerAndDeliveryNotes");
	}

	public void recordEmployeeDN(long employeeId, long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.recordEmployeeDN");
	}

	public void blockOutscanForAllLinkedToCustomerPackingNote( long fromDeliveryNoteID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.blockOutscanForAllLinkedToCustomerPackingNote");
	}

	public void blockOutscanForCustomerPackingNote( long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.blockOutscanForCustomerPackingNote");
	}

	public long getPNLinkedToCustomerPackingNote( long fromDeliveryNoteID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.getPNLinkedToCustomerPackingNote");
	}

	public boolean existsNotInvoicedDeliveryNote(long customerId, long procFiscalYear, Date sqlDate, int delNoteTypePLPC) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.existsNotInvoicedDeliveryNote");
	}

	public boolean isStandardDeliveryProcessedOnPackingNote(long customerId, Date deliveryDate, int packingNoteTypeId, long homeRcId, long homePlanId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNote.isStandardDeliveryProcessedOnPackingNote");
	}

	/**
	 * The packing notes of a cleanroom batch's counts out (CLEANROOMBATCHDETAIL): one for each distribution point
	 * counted out, for the customer of its department, with a line that delivers the count out of the first product of
	 * the distribution point's standard delivery.
	 */
	public ArrayList<PackingNote> getPackingNotesForCleanroomBatch(long cleanroomBatchID) throws ServerArchipelException {
		// The notes and lines built here exist only in memory: they have no ids and nothing is
		// written. A batch with no count out above 0 gives an empty list.
		ArrayList<PackingNote> packingNotes = new ArrayList<PackingNote>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One row per customer and distribution point, with that point's counts out summed.
			// The product is the lowest PRODUCT_ID among the standard delivery lines of the
			// distribution point; with none, min gives NULL. Example: counts out of 3 and 5 for
			// one distribution point give one note whose line delivers 8.
			stmt = Transaction.getConnection().prepareStatement("select DE.CUSTOMER_ID, D.DISTRIBUTIONPOINT_ID, sum(D.COUNTOUT),"
					+ " (select min(PLC.PRODUCT_ID) from STANDARDDELIVERY SD, STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER PLC"
					+ " where SD.DISTRIBUTIONPOINT_ID = D.DISTRIBUTIONPOINT_ID and SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID"
					+ " and PLC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID)"
					+ " from CLEANROOMBATCHDETAIL D, DISTRIBUTIONPOINT DP, DEPARTMENT DE where DP.DISTRIBUTIONPOINT_ID = D.DISTRIBUTIONPOINT_ID"
					+ " and DE.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CLEANROOMBATCH_ID = ? and D.COUNTOUT > ?"
					+ " group by DE.CUSTOMER_ID, D.DISTRIBUTIONPOINT_ID order by DE.CUSTOMER_ID, D.DISTRIBUTIONPOINT_ID");
			stmt.setLong(1, cleanroomBatchID);
			// Rows with a count out of 0 or less are dropped before summing.
			stmt.setInt(2, 0);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNote packingNote = new PackingNote();
				packingNote.setCustomer(new Customer(rs.getLong(1)));
				packingNote.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
				PackingNoteLine line = new PackingNoteLine();
				line.setPackingNote(packingNote);
				// A NULL from min reads as 0, and the line then has no product.
				line.setProduct(rs.getLong(4) > 0 ? new Product(rs.getLong(4)) : null);
				// The summed count out is both the quantity to be delivered and the quantity
				// delivered, so the line shows as fully delivered.
				line.setToBeDeliveredAmount(rs.getInt(3));
				line.setDeliveredAmount(rs.getInt(3));
				packingNote.setAllPackingNoteLines(new ArrayList(Arrays.asList(line)));
				packingNotes.add(packingNote);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
		return packingNotes;
	}
}
