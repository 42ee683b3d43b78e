/*
 * Maps DELIVERYPOINT onto DeliveryPoint objects through the generic table base, sorted by code,
 * and keeps each point's delivery address in step through pdAddress. createInfo and storeInfo
 * write the address before the point, and loadDetails loads it. Most lookups run in two steps: a
 * query collects point ids, then withIDs or getCollection reads them with an IN condition. Every
 * list therefore comes back in code order, whatever order the ids had. delivery loads a single
 * point by id and turns an id of 0 or less into null.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.PDTable;
import obvatia.dto.ra.DeliveryPointDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The DELIVERYPOINT rows: the delivery points of a customer (the parent), by code, each with its delivery
 * address (stored through IPDAddress).
 */
@Repository
public class PDDeliveryPoint extends PDTable<DeliveryPoint> implements IPDDeliveryPoint {

	/**
	 * The store for the points' delivery addresses. The methods here call it without a null check,
	 * so it must be set before a point with an address is saved or loaded.
	 */
	private IPDAddress pdAddress;

	public PDDeliveryPoint() {
		super("DELIVERYPOINT", "CODE", "CUSTOMER_ID", "CODE", "DESCRIPTION", "DELIVERYADDRESS_ID", "ACTIVE");
	}

	@Override
	protected DeliveryPoint newRow(long id) {
		return new DeliveryPoint(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, DeliveryPoint deliveryPoint) throws SQLException {
		deliveryPoint.setCustomer(new Customer(rs.getLong(index++)));
		deliveryPoint.setCode(rs.getString(index++));
		deliveryPoint.setDescription(rs.getString(index++));
		// A NULL DELIVERYADDRESS_ID reads as 0 through getLong, so wasNull is needed to leave the
		// address null rather than point it at id 0.
		long addressID = rs.getLong(index++);
		deliveryPoint.setDeliveryAddress(rs.wasNull() ? null : new Address(addressID));
		// ACTIVE is kept as 1 or 0, and any value other than 1 reads as inactive.
		deliveryPoint.setActive(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DeliveryPoint deliveryPoint) throws SQLException {
		setID(stmt, index++, deliveryPoint.getCustomer());
		stmt.setString(index++, deliveryPoint.getCode());
		stmt.setString(index++, deliveryPoint.getDescription());
		setID(stmt, index++, deliveryPoint.getDeliveryAddress());
		stmt.setInt(index++, deliveryPoint.isActive() ? 1 : 0);
		return index;
	}

	/** A new delivery address is inserted, a changed one updated, before the point that names it. */
	private void storeAddress(Address address) throws ServerArchipelException {
		if (address == null) {
			return;
		}
		// An id above 0 marks an address already in the table; 0 or less marks a new one to
		// insert.
		if (address.getID() > 0) {
			pdAddress.store(address);
		} else {
			pdAddress.create(address);
		}
	}

	@Override
	public long createInfo(DeliveryPoint deliveryPoint) throws ServerArchipelException {
		// The address goes first because bindColumns writes the address's id into the
		// DELIVERYADDRESS_ID of the point's row.
		storeAddress(deliveryPoint.getDeliveryAddress());
		return super.createInfo(deliveryPoint);
	}

	@Override
	public void storeInfo(DeliveryPoint deliveryPoint) throws ServerArchipelException {
		storeAddress(deliveryPoint.getDeliveryAddress());
		super.storeInfo(deliveryPoint);
	}

	@Override
	public void loadDetails(DeliveryPoint deliveryPoint) throws ServerArchipelException {
		// A point without an address needs nothing further loaded.
		if (deliveryPoint.getDeliveryAddress() != null) {
			pdAddress.loadInfo(deliveryPoint.getDeliveryAddress());
		}
	}

	private ArrayList<DeliveryPoint> getCustomerDeliveryPoints(long customerId, boolean onlyActive) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerId), SelectionCriteria.AND);
		// Active means ACTIVE = 1; without this condition, active and inactive points come back
		// together.
		if (onlyActive) {
			sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	/** The delivery points of the customer, active and inactive. */
	@Override
	public ArrayList loadAll(long customerId) throws ServerArchipelException {
		return getCustomerDeliveryPoints(customerId, false);
	}

	/** Saves the delivery points of the customer by their db flag: 'I' inserted, 'U' updated, 'D' removed. */
	@Override
	public void storeAll(long customerId, ArrayList deliveryPoints) throws ServerArchipelException {
		// A null list saves nothing.
		if (deliveryPoints == null) {
			return;
		}
		for (Object o : deliveryPoints) {
			DeliveryPoint deliveryPoint = (DeliveryPoint) o;
			// Every point is tied to the given customer before saving, so bindColumns writes this
			// customer's id even for a point that held another one.
			deliveryPoint.setCustomer(new Customer(customerId));
			storeByFlag(deliveryPoint);
		}
	}

	/** The delivery points of the customer; activeYN "Y" gives the active ones only. */
	@Override
	public ArrayList getInfoCollection(long customerId, String activeYN) throws ServerArchipelException {
		// Only the exact "Y" limits the list to active points; "N", null or anything else gives
		// all of them.
		return getCustomerDeliveryPoints(customerId, "Y".equals(activeYN));
	}

	/**
	 * As getInfoCollection(customerId, activeYN): the delivery points carry no route stops of their own here,
	 * so withoutRouteStops selects the same points.
	 */
	@Override
	public ArrayList<DeliveryPoint> getInfoCollection(long customerId, String activeYN, boolean withoutRouteStops) throws ServerArchipelException {
		return getCustomerDeliveryPoints(customerId, "Y".equals(activeYN));
	}

	/** Loads the point's main customer (the customer whose delivery point it is, and at which sub customers' wearers may work) into the point. */
	@Override
	public void loadMainCustomerInfo(DeliveryPoint deliveryPoint) throws ServerArchipelException {
		if (deliveryPoint.getCustomer() != null) {
			genericLoadInfo(deliveryPoint.getCustomer());
		}
	}

	/**
	 * The delivery points of the customer and those of the main customers at which the customer has wearer employments,
	 * that the criteria select, by code.
	 */
	@Override
	public ArrayList<DeliveryPoint> getCollectionForMainCustomerDeliveryPoints(long customerId, SelectionCriteria criteria) throws ServerArchipelException {
		// The customer id is bound twice: once for the customer's own points, and once for the
		// points named by wearer employments at distribution points of the customer's departments.
		ArrayList<Object> ids = selectColumn("SELECT DL.DELIVERYPOINT_ID FROM DELIVERYPOINT DL WHERE DL.CUSTOMER_ID = ? OR DL.DELIVERYPOINT_ID IN (SELECT WE.DELIVERYPOINT_ID"
				+ " FROM WEAREREMPLOYMENT WE, DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID AND D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " AND D.CUSTOMER_ID = ?)", customerId, customerId);
		if (ids.isEmpty()) {
			return new ArrayList<DeliveryPoint>();
		}
		// The caller's own criteria object gets the IN condition added, so it still holds that
		// condition after the call.
		SelectionCriteria sc = criteria != null ? criteria : new SelectionCriteria();
		sc.addCondition("DELIVERYPOINT_ID", SelectionCriteria.IN, ids, SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	/**
	 * The customer's active delivery points to print container stickers for, by code: the delivery point, that of the
	 * stop's route stop, and those of the distribution point and of the department's distribution points, each where
	 * its id is above 0. The points keep no record of stickers printed, so afterStickerPrint selects the same points.
	 */
	public ArrayList getDeliveryPointsForContainerStickerInAdvance(long customerID, long deliveryPointID, long stopID, long distributionPointID, long departmentID,
			boolean afterStickerPrint) throws ServerArchipelException {
		// Only the customer's active points (ACTIVE = 1) are considered. Each filter whose id is
		// above 0 appends a condition and its value in the same order, so placeholders and values
		// stay aligned. With deliveryPointID 0, stopID 12 and the rest 0, just the stop condition
		// is added, and the query binds the customer, 1 and 12.
		StringBuilder sql = new StringBuilder("SELECT DL.DELIVERYPOINT_ID FROM DELIVERYPOINT DL WHERE DL.CUSTOMER_ID = ? AND DL.ACTIVE = ?");
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, 1));
		if (deliveryPointID > 0) {
			sql.append(" AND DL.DELIVERYPOINT_ID = ?");
			values.add(deliveryPointID);
		}
		if (stopID > 0) {
			sql.append(" AND DL.DELIVERYPOINT_ID IN (SELECT RS.DELIVERYPOINT_ID FROM STOP S, ROUTESTOP RS WHERE RS.ROUTESTOP_ID = S.ROUTESTOP_ID AND S.STOP_ID = ?)");
			values.add(stopID);
		}
		if (distributionPointID > 0) {
			sql.append(" AND DL.DELIVERYPOINT_ID IN (SELECT DELIVERYPOINT_ID FROM DISTRIBUTIONPOINT WHERE DISTRIBUTIONPOINT_ID = ?)");
			values.add(distributionPointID);
		}
		if (departmentID > 0) {
			sql.append(" AND DL.DELIVERYPOINT_ID IN (SELECT DELIVERYPOINT_ID FROM DISTRIBUTIONPOINT WHERE DEPARTMENT_ID = ?)");
			values.add(departmentID);
		}
		return withIDs(selectColumn(sql.toString(), values.toArray()));
	}

	@Override
	/** The delivery points of the customer with the number, by code. */
	public ArrayList getDeliveryPointOverview(long customerNumber, int custType) throws ServerArchipelException {
		// The customer is found by its customer number, not its id, through the join with
		// CUSTOMER; active and inactive points both come back.
		return withIDs(selectColumn("SELECT DL.DELIVERYPOINT_ID FROM DELIVERYPOINT DL, CUSTOMER C WHERE C.CUSTOMER_ID = DL.CUSTOMER_ID AND C.CUSTOMERNUMBER = ?", customerNumber));
	}

	@Override
	public boolean existsDeliveryPointOverview(long customerNumber, int overviewType) throws ServerArchipelException {
		// True when the customer with that number has at least one delivery point; the points are
		// loaded to decide it.
		return !getDeliveryPointOverview(customerNumber, overviewType).isEmpty();
	}

	/** The delivery points with the ids, by code. */
	private ArrayList<DeliveryPoint> withIDs(ArrayList<Object> ids) throws ServerArchipelException {
		// An empty id list returns an empty list without querying, so no IN condition with no
		// values is built.
		if (ids.isEmpty()) {
			return new ArrayList<DeliveryPoint>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DELIVERYPOINT_ID", SelectionCriteria.IN, ids, SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	public long existsDeliveryPoint(long customerId, String personId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryPoint.existsDeliveryPoint");
	}

	@Override
	public DeliveryPoint getDeliveryPointForRoutePlanningInfoExport(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryPoint.getDeliveryPointForRoutePlanningInfoExport");
	}

	@Override
	public DeliveryPoint getFirstDEliveryPoint(long customerId) throws ServerArchipelException {
		// The customer's lowest code is found first, and MIN over the ids decides between two
		// points that share that code. When the customer has no point, the MINs find nothing, and
		// delivery returns null for an id of 0 or less.
		return delivery(selectLong("SELECT MIN(DELIVERYPOINT_ID) FROM DELIVERYPOINT WHERE CUSTOMER_ID = ? AND CODE = (SELECT MIN(CODE) FROM DELIVERYPOINT"
				+ " WHERE CUSTOMER_ID = ?)", 0, customerId, customerId));
	}

	/** The delivery points of the point's main customer (the customer whose point it is); activeYN "Y" gives the active ones only. */
	@Override
	public ArrayList getMainCustDelPointForDelPoint(long delPointID, String activeYN) throws ServerArchipelException {
		// The point's customer id is looked up first and then that customer's points are read, so
		// the given point is itself in the list whenever it passes the active filter.
		return getCustomerDeliveryPoints(selectLong("SELECT CUSTOMER_ID FROM DELIVERYPOINT WHERE DELIVERYPOINT_ID = ?", 0, delPointID), "Y".equals(activeYN));
	}

	/**
	 * The active delivery points of the customer that the web user sees: where he is limited to departments, those
	 * that a distribution point of one of his departments is delivered at.
	 */
	@Override
	public ArrayList getDeliveryPointForWebCustomer(long customerId, long webUserId) throws ServerArchipelException {
		// A web user with no department rows for this customer sees all of the customer's active
		// points. A web user with department rows sees only the points at which a distribution
		// point of one of those departments is delivered. The values bind the customer, ACTIVE 1
		// and the web user twice, once for each subquery.
		ArrayList<Object> ids = selectColumn("SELECT DL.DELIVERYPOINT_ID FROM DELIVERYPOINT DL WHERE DL.CUSTOMER_ID = ? AND DL.ACTIVE = ?"
				+ " AND (NOT EXISTS (SELECT 1 FROM WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD WHERE WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID"
				+ " AND WUC.WEBUSER_ID = ? AND WUC.CUSTOMER_ID = DL.CUSTOMER_ID) OR EXISTS (SELECT 1 FROM DISTRIBUTIONPOINT DP, WEBUSERCUSTOMER WUC,"
				+ " WEBUSERDEPARTMENT WUD WHERE DP.DELIVERYPOINT_ID = DL.DELIVERYPOINT_ID AND WUD.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " AND WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID AND WUC.WEBUSER_ID = ? AND WUC.CUSTOMER_ID = DL.CUSTOMER_ID))", customerId, 1, webUserId,
				webUserId);
		if (ids.isEmpty()) {
			return new ArrayList<DeliveryPoint>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DELIVERYPOINT_ID", SelectionCriteria.IN, ids, SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	public DeliveryPoint getDeliveryPointForDistribPoint(long id) throws ServerArchipelException {
		// The distribution point's DELIVERYPOINT_ID is read and then loaded; a result of 0 or less
		// gives null through delivery.
		return delivery(selectLong("SELECT DELIVERYPOINT_ID FROM DISTRIBUTIONPOINT WHERE DISTRIBUTIONPOINT_ID = ?", 0, id));
	}

	@Override
	public void updateDeliveryPointForReplacedPerson(long customerId, long newCustomerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryPoint.updateDeliveryPointForReplacedPerson");
	}

	@Override
	public void updateGPSCoordinates(long deliveryPointId, long routeId, RouteTransaction routeTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryPoint.updateGPSCoordinates");
	}

	@Override
	public List<DeliveryPointDTO> getAllDeliveryPointsForRA(List<Long> ids) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryPoint.getAllDeliveryPointsForRA");
	}

	@Override
	public void inactivateAllContainerUsageReportsByEmail(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryPoint.inactivateAllContainerUsageReportsByEmail");
	}

	@Override
	public DeliveryPoint getDeliveryPointWithDeliveryAddressDetails(long deliveryPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryPoint.getDeliveryPointWithDeliveryAddressDetails");
	}

	@Override
	public DeliveryPoint getOnlyUniqueDeliveryPoint(long customerId) throws ServerArchipelException {
		// Exactly one point gives that point through getFirstDEliveryPoint; none, or two or more,
		// give null. The count includes inactive points.
		return selectLong("SELECT COUNT(*) FROM DELIVERYPOINT WHERE CUSTOMER_ID = ?", 0, customerId) == 1 ? getFirstDEliveryPoint(customerId) : null;
	}

	@Override
	public Address getDeliveryPointAddressCoordinates(long deliveryPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryPoint.getDeliveryPointAddressCoordinates");
	}

	@Override
	public boolean existsDeliveryPointForDistributionPoints(long deliveryPointId, long customerId, long plantId, long routeId,
			long deliverySchemeId, long plantDepartmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryPoint.existsDeliveryPointForDistributionPoints");
	}

	/** The delivery point with the id, loaded; null for none (0 or less). */
	private DeliveryPoint delivery(long deliveryPointID) throws ServerArchipelException {
		// Ids of 0 or less stand for no point, so no load is tried.
		if (deliveryPointID <= 0) {
			return null;
		}
		DeliveryPoint deliveryPoint = new DeliveryPoint(deliveryPointID);
		loadInfo(deliveryPoint);
		return deliveryPoint;
	}
}
