/*
 * Persists route controls, each the record of one route driven on one day from a plant, and
 * answers the billing queries built on them. The constructor's CREATE, STORE, LOAD and lock
 * statements are run by the PersistenceDelegate base, which hands the prepared statement to
 * create, store or loadInfo. Those three share bindFields and read, so the column order in FIELDS
 * holds in every statement, and loadInfo then loads the truck and driver through the injected
 * delegates. The remaining methods run their own statements against ROUTECONTROL, INVOICEHEADER,
 * PACKINGNOTE, STOP and ROUTE, many through base helpers such as selectObjects, update and
 * selectLong.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.CGPSortBox;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dto.DTOCode;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.dto.billing.DTORouteInfoCGP;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The route controls (ROUTECONTROL): one route driven on one day from a plant, with the states of
 * its packing, invoicing, settlement and soil count, whether its route list and soil tickets
 * were printed, and the truck and the driver (an employee) that drive it. Queries that nothing
 * calls throw UnsupportedOperationException.
 */
@Repository
public class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {

	/**
	 * loadInfo uses these delegates to fill in the truck and driver that it has read by id, and no
	 * other method here uses them.
	 */
	private IPDTruck pdTruck;
	private IPDEmployee pdEmployee;

	/**
	 * These are fifteen columns in a fixed order. read takes them as columns 2 to 16 after
	 * ROUTECONTROL_ID, bindFields binds the first thirteen, and create and store bind TRUCK_ID and
	 * DRIVER_ID after them, so a column added here must be added in all of those places.
	 */
	private static final String FIELDS = "ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, PACKINGSTATUS, INVOICESGENSTATUS, "
			+ "SETTLEMENTSTATUS, POCKETPCSTATUS, SOILCOUNTSTATUS, ROUTELISTPRINTED_YN, SOILTICKETPRINTED_YN, SYSTEMUSER_ID, TIMESTAMP, TRUCK_ID, DRIVER_ID";

	public PDRouteControl() {
		// The count of 16 covers the id plus the fifteen columns of FIELDS.
		CREATE = "insert into ROUTECONTROL (ROUTECONTROL_ID, " + FIELDS + ") values (" + getParams(16) + ")";
		// There are fifteen set placeholders, followed by the id as parameter 16, which is the
		// order in which store binds them.
		STORE = "update ROUTECONTROL set ROUTE_ID = ?, PLANT_ID = ?, DRIVINGDATE = ?, ORIGINALDRIVINGDATE = ?, PACKINGSTATUS = ?, INVOICESGENSTATUS = ?, "
				+ "SETTLEMENTSTATUS = ?, POCKETPCSTATUS = ?, SOILCOUNTSTATUS = ?, ROUTELISTPRINTED_YN = ?, SOILTICKETPRINTED_YN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, TRUCK_ID = ?, DRIVER_ID = ? "
				+ "where ROUTECONTROL_ID = ?";
		LOAD = "select ROUTECONTROL_ID, " + FIELDS + " from ROUTECONTROL where ROUTECONTROL_ID = ?";
		// The for update clause locks the row for the rest of the transaction while its user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTECONTROL where ROUTECONTROL_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Lets criteria name the route and the plant by property, and any other name is used as
		// the column itself.
		if ("route".equals(property)) {
			return "ROUTE_ID";
		}
		if ("plant".equals(property)) {
			return "PLANT_ID";
		}
		return property;
	}

	/**
	 * Binds the first thirteen columns of FIELDS starting at index and returns the next free
	 * index. From 2 in create that is 15, and from 1 in store it is 14, where the truck and driver
	 * follow.
	 */
	private static int bindFields(PreparedStatement stmt, int index, RouteControl routeControl, long sysUserID) throws SQLException {
		if (routeControl.getRoute() != null) {
			stmt.setLong(index++, routeControl.getRoute().getID());
		} else {
			// A route control without a route or plant stores NULL, which read turns back into
			// null.
			stmt.setNull(index++, Types.NUMERIC);
		}
		if (routeControl.getPlant() != null) {
			stmt.setLong(index++, routeControl.getPlant().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setDate(index++, routeControl.getDrivingDate());
		// A missing original driving date takes the driving date, so the stored row carries one
		// whenever the driving date is set.
		stmt.setDate(index++, routeControl.getOriginalDrivingDate() != null ? routeControl.getOriginalDrivingDate() : routeControl.getDrivingDate());
		stmt.setInt(index++, routeControl.getPackingstatus());
		stmt.setInt(index++, routeControl.getInvoicesGenStatus());
		stmt.setInt(index++, routeControl.getSettlementstatus());
		stmt.setInt(index++, routeControl.getPocketPCStatus());
		stmt.setInt(index++, routeControl.getSoilcountstatus());
		// The flags are stored as Y or N.
		stmt.setString(index++, routeControl.isRouteListPrinted() ? "Y" : "N");
		stmt.setString(index++, routeControl.isSoilTicketPrinted() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// the route control keeps the timestamp it is stored with, so that it can be locked again
		routeControl.setTimestamp(new Timestamp(System.currentTimeMillis()));
		stmt.setTimestamp(index++, routeControl.getTimestamp());
		return index;
	}

	@Override
	public long create(PreparedStatement stmt, RouteControl routeControl, long sysUserID) throws Exception {
		long id = getTableNextID("ROUTECONTROL");
		stmt.setLong(1, id);
		int index = bindFields(stmt, 2, routeControl, sysUserID);
		setID(stmt, index++, routeControl.getTruck());
		// The driver is the last parameter of the insert, number 16.
		setID(stmt, index, routeControl.getDriver());
		stmt.executeUpdate();
		routeControl.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, RouteControl routeControl, long sysUserID) throws Exception {
		int index = bindFields(stmt, 1, routeControl, sysUserID);
		setID(stmt, index++, routeControl.getTruck());
		setID(stmt, index++, routeControl.getDriver());
		// The id is the last parameter, number 16, and feeds the where clause.
		stmt.setLong(index, routeControl.getID());
		// No row updated means the id is unknown, and this is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * getLong gives 0 for NULL, so each nullable key is checked with wasNull right after it is
	 * read and becomes null rather than an object with id 0.
	 */
	private static void read(ResultSet rs, RouteControl routeControl) throws SQLException {
		routeControl.setID(rs.getLong(1));
		long id = rs.getLong(2);
		routeControl.setRoute(rs.wasNull() ? null : new Route(id));
		id = rs.getLong(3);
		routeControl.setPlant(rs.wasNull() ? null : new Plant(id));
		routeControl.setDrivingDate(rs.getDate(4));
		// The original driving date is read as stored, with no fallback, because the fallback to
		// the driving date is applied only in bindFields.
		routeControl.setOriginalDrivingDate(rs.getDate(5));
		routeControl.setPackingstatus(rs.getInt(6));
		routeControl.setInvoicesGenStatus(rs.getInt(7));
		routeControl.setSettlementstatus(rs.getInt(8));
		routeControl.setPocketPCStatus(rs.getInt(9));
		routeControl.setSoilcountstatus(rs.getInt(10));
		// Anything other than Y, NULL included, reads as false.
		routeControl.setRouteListPrinted("Y".equals(rs.getString(11)));
		routeControl.setSoilTicketPrinted("Y".equals(rs.getString(12)));
		routeControl.setSystemUserID(rs.getLong(13));
		routeControl.setTimestamp(rs.getTimestamp(14));
		id = rs.getLong(15);
		routeControl.setTruck(rs.wasNull() ? null : new Truck(id));
		id = rs.getLong(16);
		routeControl.setDriver(rs.wasNull() ? null : new Employee(id));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteControl routeControl) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, routeControl.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, routeControl);
		} finally {
			DbUtils.close(rs);
		}
		// The truck and driver are loaded in full by their own delegates after the result set is
		// closed, and a route control without them skips those loads.
		if (routeControl.getTruck() != null) {
			pdTruck.loadInfo(routeControl.getTruck());
		}
		if (routeControl.getDriver() != null) {
			pdEmployee.loadInfo(routeControl.getDriver());
		}
	}

	/** The route controls that meet the criteria (e.g. "route", "drivingDate"), by driving date. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc, null);
	}

	/** The route controls that the condition (none: null) with its values and the criteria select. */
	private ArrayList getCollection(SelectionCriteria sc, String condition, Object... values) throws ServerArchipelException {
		// Ordering by DRIVINGDATE and then ROUTECONTROL_ID gives a fixed order to controls of the
		// same day, and the values fill the placeholders of the condition.
		return selectObjects("select ROUTECONTROL_ID, " + FIELDS + " from ROUTECONTROL", condition, sc, " order by DRIVINGDATE, ROUTECONTROL_ID", rs -> {
			RouteControl routeControl = new RouteControl();
			read(rs, routeControl);
			return routeControl;
		}, values);
	}


	/** Whether no invoice of another business unit than the given one is connected to the route control. */
	@Override
	public boolean canInvoiceForBU(long routeControlID, long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// count(*) yields one row, so the method returns true when the count is 0, for example
			// when there are invoices only of the given unit or none at all. It returns false as
			// soon as one invoice of another unit exists.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from INVOICEHEADER where ROUTECONTROL_ID = ? and BUSINESSUNIT_ID <> ?");
			stmt.setLong(1, routeControlID);
			stmt.setLong(2, businessUnitID);
			rs = stmt.executeQuery();
			return !rs.next() || rs.getInt(1) == 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This line is reached only when the catch block completes after a failed query.
		return false;
	}

	@Override
	public PersistentObject getRouteControlForRouteAndDate(long routeId, Date routeDate) throws ServerArchipelException {
		// the route's route control of the driving date; null when the route is not driven that day
		long routeControlID = -1;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The driving date must match exactly, and the original driving date is not looked at.
			stmt = Transaction.getConnection().prepareStatement("select ROUTECONTROL_ID from ROUTECONTROL where ROUTE_ID = ? and DRIVINGDATE = ?");
			stmt.setLong(1, routeId);
			stmt.setDate(2, routeDate);
			rs = stmt.executeQuery();
			// If several rows share the route and date, only the first one returned is used.
			if (rs.next()) {
				routeControlID = rs.getLong(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (routeControlID < 0) {
			return null;
		}
		RouteControl routeControl = new RouteControl(routeControlID);
		// The id found is then loaded in full through the generic load.
		load(routeControl);
		return routeControl;
	}

	@Override
	public PersistentObject getRouteControlForRouteAndDate(long routeId, Date routeDate, boolean fraudulentControl) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlForRouteAndDate");
	}

	@Override
	public PersistentObject getRouteControlForRouteAndDate(long routeId,Date routeDate,boolean showInfo, boolean loadingDock) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlForRouteAndDate");
	}

	@Override
	public void lockRouteControl(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.lockRouteControl");
	}

	@Override
	public boolean hasRouteControlPackingNotes(long routeId,long routeControlId,boolean commitNotes,boolean deletePending) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.hasRouteControlPackingNotes");
	}

	@Override
	public ArrayList getCollectionForDriverDeparture(long businessUnitId,boolean isCntUsage) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getCollectionForDriverDeparture");
	}

	@Override
	public void updateRouteControlAfterCancelInvoice(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateRouteControlAfterCancelInvoice");
	}

	@Override
	public void updateStatusOfRouteControlAfterProcessingNote(PackingNote pn) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateStatusOfRouteControlAfterProcessingNote");
	}

	/** Sets the packing status of the route control (its id, as InterfaceBOSWebSrv passes it). */
	@Override
	public void updateRouteControlPackingStatus(long routeControlID, int packingStatus) throws ServerArchipelException {
		// Only PACKINGSTATUS changes, while TIMESTAMP and SYSTEMUSER_ID stay as they were, and an
		// id without a row changes nothing.
		update("update ROUTECONTROL set PACKINGSTATUS = ? where ROUTECONTROL_ID = ?", packingStatus, routeControlID);
	}

	@Override
	public ArrayList getOutstandingRecords(long routeId,long routeControlID,long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getOutstandingRecords");
	}

	@Override
	public ArrayList getOutstandingNotInvoicedRecords(long businessUnitId,long collectionId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getOutstandingNotInvoicedRecords");
	}

	@Override
	public ArrayList getAvailableRouteControl(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getAvailableRouteControl");
	}

	@Override
	public boolean isRouteControlNotImportedFromPocketPC(long routeControlID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.isRouteControlNotImportedFromPocketPC");
	}

	@Override
	public void updateRouteControlSettlementStatusInProgress(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateRouteControlSettlementStatusInProgress");
	}

	@Override
	public ArrayList getRouteControlforPDA(long businessUnitId, long warehouseId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlforPDA");
	}

	@Override
	public void updateMarkTransfer(long businessUnitId, int routeControlStatus, boolean exportCNT, boolean warningFromMSA) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateMarkTransfer");
	}

	@Override
	public ArrayList getNotCompletePackingRouteControls(long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getNotCompletePackingRouteControls");
	}

	@Override
	public RouteControl getRCForOptimizingStatus(long routeId,Date routeDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRCForOptimizingStatus");
	}

	@Override
	public void updateExportDate(long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateExportDate");
	}

	@Override
	public RouteControl getRouteControlforPDA(String routeNumber, String routeControlNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlforPDA");
	}

	@Override
	public RouteControl getRouteControlforPDA(String routeNumber, String routeControlNumber, long routeWarehouseId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlforPDA");
	}

	@Override
	public ArrayList getCollectionFromVStockRoomPerRoute(ArrayList routeIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getCollectionFromVStockRoomPerRoute");
	}

	@Override
	public void updateRouteControlSortingStatus(ArrayList routeControlIds, int sortingStatusId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateRouteControlSortingStatus");
	}

	@Override
	public RouteControl getRouteForMoveInvoice(long routeId,Date date,long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteForMoveInvoice");
	}

	@Override
	public long getBusinessUnitIDForRouteControl(long routeNr,long DAROPTConstants,Date routeDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getBusinessUnitIDForRouteControl");
	}

	@Override
	public ArrayList getCollectionForSettleWebCatalogRoutes(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		// the route controls of the criteria (PLANT_ID, DRIVINGDATE) that are not settled yet
		return getCollection(selectionCriteria, "(SETTLEMENTSTATUS is null or SETTLEMENTSTATUS <> ?)", 3);
	}

	@Override
	public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long routeId, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getAllRouteControlsForSpecialOrders");
	}

	@Override
	public VStockRoomPerRoute getRouteFromVStockRoomPerRoute(long routeControlId, Date stockroomDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteFromVStockRoomPerRoute");
	}

	@Override
	public ArrayList getCollectionPerformance(SelectionCriteria selectionCriteria, String loginId, int profileId, int languageRefId, int numberOfWeeks, int currentWeek) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getCollectionPerformance");
	}

	@Override
	public VStockRoomPerRoute getRouteFromVStockRoomPerRouteControl(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteFromVStockRoomPerRouteControl");
	}

	@Override
	public ArrayList getImportedRouteControls(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getImportedRouteControls");
	}

	@Override
	public void loadDetails(RouteControl routeControl) throws ServerArchipelException {
		// the number of the route control's route
		if (routeControl.getRoute() != null) {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = Transaction.getConnection().prepareStatement("select ROUTENUMBER from ROUTE where ROUTE_ID = ?");
				stmt.setLong(1, routeControl.getRoute().getID());
				rs = stmt.executeQuery();
				// When there is no row for the route, its number is left as it was.
				if (rs.next()) {
					routeControl.getRoute().setRouteNumber(rs.getInt(1));
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}
	}

	@Override
	public RouteControl loadRouteControlMinInfo(long routeControlId) throws ServerArchipelException {
		// the route control with the number of its route
		RouteControl routeControl = new RouteControl(routeControlId);
		load(routeControl);
		return routeControl;
	}

	@Override
	public RouteControl getImportedRouteControlInfo(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getImportedRouteControlInfo");
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.dynamicGetCollection");
	}

	@Override
	public RouteControl getRouteControlForOutscanSortBatch(Date outScanDate,long sortBatchId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlForOutscanSortBatch");
	}

	@Override
	public double getMileagePrevDay(String code,Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getMileagePrevDay");
	}

	@Override
	public void updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(RouteControl rc, boolean settleProcess) throws ServerArchipelException {
		// The route control that a moved stop goes back to was packed (1) without that stop's notes: it is changed (2)
		// after packing, as a packing note added to a packed route control makes it. Otherwise the status given is stored.
		int packingStatus = settleProcess && rc.getPackingstatus() == 1 ? 2 : rc.getPackingstatus();
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update ROUTECONTROL set PACKINGSTATUS = ? where ROUTECONTROL_ID = ?");
			stmt.setInt(1, packingStatus);
			stmt.setLong(2, rc.getID());
			stmt.executeUpdate();
			// The object gets the new status only after the update has run.
			rc.setPackingstatus(packingStatus);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getAllRouteControlForPackingAssistant(long routeWarehouseId,long packingTestProfileId,Date checkDay,short type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getAllRouteControlForPackingAssistant");
	}

	@Override
	public Date getLastVisitedOnDate(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getLastVisitedOnDate");
	}

	/**
	 * The route controls of the route that the criteria select, that a special order of the customer can go with:
	 * unless the route is being assigned to the customer (assignRoute), only those with a stop of the customer.
	 */
	@Override
	public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long customerID, long routeID, boolean assignRoute, boolean isCreditInvoice) throws ServerArchipelException {
		// The caller's criteria object is changed in place, because the route condition and the IN
		// condition below are added to it; with no criteria given, ROUTE_ID still limits the
		// result to the route.
		SelectionCriteria criteria = sc != null ? sc : new SelectionCriteria();
		criteria.addCondition("ROUTE_ID", SelectionCriteria.EQUAL, routeID, SelectionCriteria.AND);
		if (!assignRoute) {
			// Example: if the customer has stops on route controls 5 and 9, only those two of the
			// route are kept.
			ArrayList<Object> visited = selectColumn("select distinct ROUTECONTROL_ID from STOP where CUSTOMER_ID = ?", customerID);
			// With no stop of the customer the result is empty without a query, so the IN
			// condition is never given an empty list.
			if (visited.isEmpty()) {
				return new ArrayList<RouteControl>();
			}
			criteria.addCondition("ROUTECONTROL_ID", SelectionCriteria.IN, visited, SelectionCriteria.AND);
		}
		return getCollection(criteria, null);
	}

	@Override
	public void updatePackingStatusAfterPNProcessing(ArrayList packingNoteIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updatePackingStatusAfterPNProcessing");
	}

	@Override
	public void updatePackingStatusAfterPNProcessing(ArrayList packingNoteIds, long rcId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updatePackingStatusAfterPNProcessing");
	}

	@Override
	public ArrayList<RouteControl> getRouteControlForBagTransferStatusControl(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlForBagTransferStatusControl");
	}

	/**
	 * After a packing note of the route control was cancelled: with none of its packing notes left that is not
	 * cancelled (status PN 40), it has nothing to pack (packing status 0); the status it ends with is returned.
	 */
	@Override
	public DTORouteControlPackingStatus updateRouteControlPackingStatus(RouteControl rc) throws ServerArchipelException {
		// Counts the notes whose status is not the PN status with code 40, notes without a status
		// included. Example: three notes with two cancelled give 1, so the packing status stays;
		// with all three cancelled the count is 0 and the status is reset to 0.
		long notCancelled = selectLong("select count(*) from PACKINGNOTE where ROUTECONTROL_ID = ? and (STATUS_ID is null or STATUS_ID not in"
				+ " (select STATUS_ID from STATUS where STATUSTYPE = ? and CODE = ?))", 0L, rc.getID(), "PN", "40");
		if (notCancelled == 0) {
			update("update ROUTECONTROL set PACKINGSTATUS = ? where ROUTECONTROL_ID = ?", 0, rc.getID());
		}
		// The status is read back from the table, so the result shows the stored value whether or
		// not it was reset here.
		return new DTORouteControlPackingStatus(rc.getID(), (int) selectLong("select PACKINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = ?", 0L, rc.getID()));
	}

	@Override
	public ArrayList<RouteControl> getRouteControlsForRouteRangeAndDate(long fromRouteNumber,long toRouteNumber,Date routeControlDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlsForRouteRangeAndDate");
	}

	@Override
	public void completeRouteForOutscanBulk(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.completeRouteForOutscanBulk");
	}

	@Override
	public void updateAllRouteControlsForOutscanBulk(ArrayList routeIds,boolean updateRouteControlStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateAllRouteControlsForOutscanBulk");
	}

	@Override
	public void updateNotConnectedNotes(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateNotConnectedNotes");
	}

	@Override
	public DTORouteInfoCGP getRouteInfoCGPRouteCollection(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteInfoCGPRouteCollection");
	}

	@Override
	public ArrayList<RouteControl> getAllRoutesForCgpRouteCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getAllRoutesForCgpRouteCollection");
	}

	@Override
	public void updateRoutesControlCollectWorkstation(long collectWorkstationId,long cgpRouteCollectionId,ArrayList routeIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateRoutesControlCollectWorkstation");
	}

	@Override
	public String getRouteControlCollectWorkstationForPackingScreenSortBox(CGPSortBox sortBox) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlCollectWorkstationForPackingScreenSortBox");
	}

	@Override
	public boolean isStoreSortBox(CGPSortBox cGPSortBox) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.isStoreSortBox");
	}

	@Override
	public ArrayList<RouteControl> getRoutesForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRoutesForCheckInScreen");
	}

	@Override
	public ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getCollectionForRouteDistrictManagerCombo");
	}

	@Override
	public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControls) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getAllCustomerForRC");
	}

	@Override
	public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControls, boolean onlyForMovedInSGF) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getAllCustomerForRC");
	}

	@Override
	public void updateRouteControlWorkstationLock(long mobileLaneId, boolean locked) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateRouteControlWorkstationLock");
	}

	/**
	 * The stop's customer's invoices that no run made (no invoice frequency) and no route control holds yet, dated up to
	 * the route control's original driving date, go with the route control and its stop (which the route stop carries
	 * where the system user would).
	 */
	@Override
	public void assignManualInvoicesToRouteControl(RouteControl rcOld,RouteStop rs) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Invoices are matched to the stop through DELTOCUSTOMER_LINK_ID holding the stop's
			// customer id. The original driving date, not the current one, bounds the invoice
			// date. Since only invoices without a route control match, a second call leaves those
			// already assigned alone.
			stmt = Transaction.getConnection().prepareStatement("update INVOICEHEADER set ROUTECONTROL_ID = ?, STOP_ID = ? where DELTOCUSTOMER_LINK_ID = ?"
					+ " and ROUTECONTROL_ID is null and INVOICEFREQUENCY_ID is null and INVOICEDATE <= ?");
			stmt.setLong(1, rcOld.getID());
			stmt.setLong(2, rs.getSystemUserID());
			stmt.setLong(3, rs.getCustomer().getID());
			stmt.setDate(4, rcOld.getOriginalDrivingDate());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateRouteControlPocketPcStatus(String oldPocketPCId, int routeControlPocketPcStatusId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateRouteControlPocketPcStatus");
	}

	@Override
	public void updateRouteControlEmailCNTUsageRpt(long routeControlId, int cntUsageStatusId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateRouteControlEmailCNTUsageRpt");
	}

	@Override
	public void updateEmailCNTUsageRpt(long routeControlId,boolean EmailCNTUsageRpt) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updateEmailCNTUsageRpt");
	}

	@Override
	public boolean calculateDnNotLinked(ArrayList<RouteControl> selectedRouteControls) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.calculateDnNotLinked");
	}

	@Override
	public void updatePackingStatusAfterPNReduce(ArrayList packingNoteIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.updatePackingStatusAfterPNReduce");
	}

	@Override
	public boolean existsPickUpContainersForThisDateAndCustomer(Date pickupcontainerdate, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.existsPickUpContainersForThisDateAndCustomer");
	}

	@Override
	public List<Customer> getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(RouteControl rc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl");
	}

	@Override
	public ArrayList<RouteControl> getCollectionForSampleInvoices(long minCustomerNumber, long maxCustomerNumber, long chainID, long masterAccountID,
			Date deliveryDate) throws ServerArchipelException {
		// the route controls of the date with a stop of a customer of the filters (zero or below: not used) and no real invoice
		List<Object> values = new ArrayList<Object>();
		values.add(deliveryDate);
		// A filter of zero or below adds neither its clause nor a value, so the values stay in the
		// order of the placeholders: the delivery date, then the filters used, then the document
		// type. Example: a minimum of 100 and chain 5 give the values date, 100, 5 and 8.
		String filtered = onlyIf(minCustomerNumber > 0, " and C.CUSTOMERNUMBER >= ?", values, minCustomerNumber)
				+ onlyIf(maxCustomerNumber > 0, " and C.CUSTOMERNUMBER <= ?", values, maxCustomerNumber) + onlyIf(chainID > 0, " and C.CHAIN_ID = ?", values, chainID)
				+ onlyIf(masterAccountID > 0, " and C.MASTERACCOUNT_ID = ?", values, masterAccountID);
		// The document type is bound last because its placeholder comes last in the query. A route
		// control with an invoice header of any document type other than 8, or of no document
		// type, is left out.
		values.add(8);
		// The distinct keeps one entry per route control however many matching stops it has, and
		// each route control returned carries only its id.
		return queryObjects("select distinct RC.ROUTECONTROL_ID from ROUTECONTROL RC, STOP S, CUSTOMER C"
				+ " where RC.DRIVINGDATE = ? and S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and C.CUSTOMER_ID = S.CUSTOMER_ID" + filtered
				+ " and not exists (select 1 from INVOICEHEADER H where H.ROUTECONTROL_ID = RC.ROUTECONTROL_ID"
				+ " and (H.DOCUMENTTYPE is null or H.DOCUMENTTYPE <> ?)) order by RC.ROUTECONTROL_ID", rs -> new RouteControl(rs.getLong(1)), values.toArray());
	}

	@Override
	public int getRouteControlExportedToPDAStatus(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlExportedToPDAStatus");
	}

	@Override
	public Date getRouteControlDateFromMovedStop(long routeStopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteControl.getRouteControlDateFromMovedStop");
	}

	/** The first column of the first row that the query gives; null when it gives none. */
	@Override
	public Object selectOneColumnGeneric(String sql) throws ServerArchipelException {
		return selectOneColumnGeneric(Transaction.getConnection(), sql, null);
	}

	@Override
	public ArrayList<DTOCode> getRoutesWithRouteControls() throws ServerArchipelException {
		ArrayList<DTOCode> routes = new ArrayList<DTOCode>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only routes with at least one route control are listed, ordered by route number.
			stmt = Transaction.getConnection().prepareStatement("select R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION from ROUTE R "
					+ "where exists (select 1 from ROUTECONTROL RC where RC.ROUTE_ID = R.ROUTE_ID) order by R.ROUTENUMBER");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The label is the route number followed by a space and the description, or the
				// number alone when the description is NULL; for example, route 12 with
				// description North gives "12 North".
				routes.add(new DTOCode(rs.getLong(1), rs.getLong(2) + (rs.getString(3) == null ? "" : " " + rs.getString(3))));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return routes;
	}

	/**
	 * Returns the ids of the plant's route controls driven strictly before the date and not at
	 * settlement status 3, oldest first. The result is empty unless the plant is marked with
	 * SUBCONTRACTOR 1.
	 */
	public ArrayList<Long> getRouteControlsToSettleForSubcontractor(long plantID, Date date) throws ServerArchipelException {
		ArrayList<Long> routeControlIDs = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select rc.ROUTECONTROL_ID from ROUTECONTROL rc join PLANT p on p.PLANT_ID = rc.PLANT_ID "
					+ "where rc.PLANT_ID = ? and p.SUBCONTRACTOR = ? and rc.DRIVINGDATE < ? and (rc.SETTLEMENTSTATUS is null or rc.SETTLEMENTSTATUS <> ?) order by rc.DRIVINGDATE, rc.ROUTECONTROL_ID");
			stmt.setLong(1, plantID);
			stmt.setInt(2, 1);
			stmt.setDate(3, date);
			stmt.setInt(4, 3);
			rs = stmt.executeQuery();
			while (rs.next()) {
				routeControlIDs.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return routeControlIDs;
	}
}
