/*
 * Maps DISTRIBUTIONPOINT rows by hand through the PDPOChild base: the constructor supplies the
 * insert, update and delete SQL and sets LOAD, and create, store and loadInfo bind or read the
 * columns in the order of COLUMNS. Every list finder selects ids with its own SQL and passes them
 * to withIDs. withIDs reloads the points through getCollection with an IN condition and an
 * optional ACTIVE filter, so results are ordered by distribution point number. After a point is
 * created or stored, its budget protection is written through PDDistribPointBgProtection under the
 * same id. Department numbers are added separately by loadDepartmentInfo, with one query per
 * point.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LAConsumptionPointDTO;
import obvatia.dto.ra.ConsumpPointProdDTO;
import obvatia.dto.ra.ConsumpPointProdDelDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The DISTRIBUTIONPOINT rows: the distribution points of a department (the parent), by number, with
 * their cost centre, transport-label settings, packing- and delivery-note remarks and driver instruction.
 */
@Repository
public class PDDistributionPoint extends PDPOChild<DistributionPoint> implements IPDDistributionPoint {

	/**
	 * These nineteen columns are shared by the insert and every select, and read and bindColumns
	 * follow this order; a column added here must also be added to both methods and to the
	 * hand-written UPDATE.
	 */
	private static final String COLUMNS = "DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, COSTCENTER_ID, ACTIVE, DELIVERYPOINT_ID, PROOFOFVISITBARCODE,"
			+ " LABELCOLOR, NOOFTRANSPORTLABELS, INTERNALREMARKFORTRANSPLABEL, EXTERNALREMARKFORTRANSPLABEL, TRANSLABINTERNALREMARKENDDATE,"
			+ " TRANSLABEXTERNALREMARKENDDATE, LEGACYDISTRIBUTIONPOINTNUMBER, REMARKONPACKINGNOTE, PACKREMARKENDDATE, REMARKONDELIVERYNOTE,"
			+ " DELIVERREMARKENDDATE, DRIVERINSTRUCTION";

	/**
	 * Writes each point's budget protection in actionsAfterStorePO.
	 */
	private PDDistribPointBgProtection pdDistribPointBgProtection;

	public PDDistributionPoint() {
		// The insert needs 22 placeholders: the id, the 19 COLUMNS, SYSTEMUSER_ID and TIMESTAMP.
		// The update also binds 22, with the id last in its WHERE.
		super("INSERT INTO DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(22) + ")",
				"UPDATE DISTRIBUTIONPOINT SET DEPARTMENT_ID = ?, DISTRIBUTIONPOINTNUMBER = ?, DESCRIPTION = ?, COSTCENTER_ID = ?, ACTIVE = ?, DELIVERYPOINT_ID = ?, PROOFOFVISITBARCODE = ?,"
						+ " LABELCOLOR = ?, NOOFTRANSPORTLABELS = ?, INTERNALREMARKFORTRANSPLABEL = ?, EXTERNALREMARKFORTRANSPLABEL = ?, TRANSLABINTERNALREMARKENDDATE = ?,"
						+ " TRANSLABEXTERNALREMARKENDDATE = ?, LEGACYDISTRIBUTIONPOINTNUMBER = ?, REMARKONPACKINGNOTE = ?, PACKREMARKENDDATE = ?, REMARKONDELIVERYNOTE = ?,"
						+ " DELIVERREMARKENDDATE = ?, DRIVERINSTRUCTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE DISTRIBUTIONPOINT_ID = ?",
				"DELETE FROM DISTRIBUTIONPOINT WHERE DISTRIBUTIONPOINT_ID = ?");
		// LOAD selects no id, so loadInfo reads from column 1, while getCollection selects the id
		// first and reads from column 2.
		LOAD = "SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, COMBINEDTRANSPORTATIONNR FROM DISTRIBUTIONPOINT WHERE DISTRIBUTIONPOINT_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, DistributionPoint distributionPoint, long sysUserID) throws Exception {
		// The new id is drawn for the table on the transaction's connection before the insert, and
		// returned.
		long id = getTableNextID(Transaction.getConnection(), "DISTRIBUTIONPOINT");
		stmt.setLong(1, id);
		// bindColumns fills placeholders 2 to 20 and returns 21, where SYSTEMUSER_ID goes;
		// TIMESTAMP takes 22.
		int index = bindColumns(stmt, 2, parentID, distributionPoint);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, DistributionPoint distributionPoint, long sysUserID) throws Exception {
		// bindColumns fills placeholders 1 to 19 and returns 20: SYSTEMUSER_ID goes at 20,
		// TIMESTAMP at 21 and the point's id at 22 for the WHERE.
		int index = bindColumns(stmt, 1, parentID, distributionPoint);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, distributionPoint.getID());
		stmt.executeUpdate();
	}

	/** Saves the point's budget protection, if it has one, after the point. */
	@Override
	protected void actionsAfterCreatePO(DistributionPoint distributionPoint) throws ServerArchipelException {
		// Creating and storing write the protection the same way, because the count query in
		// actionsAfterStorePO decides between insert and update.
		actionsAfterStorePO(distributionPoint);
	}

	/** Saves the point's budget protection, if it has one, under the point's id: inserted when the point has none yet, else updated. */
	@Override
	protected void actionsAfterStorePO(DistributionPoint distributionPoint) throws ServerArchipelException {
		DistribPointBgProtection protection = distributionPoint.getDistribPointBgProtection();
		if (protection == null) {
			return;
		}
		// The protection shares the point's id, so the point must already carry its id when this
		// runs.
		protection.setID(distributionPoint.getID());
		// An existing row leads to an update rather than an insert, so saving a point twice does
		// not insert its protection twice.
		if (selectLong("SELECT COUNT(*) FROM DISTRIBPOINTBGPROTECTION WHERE DISTRIBPOINTBGPROTECTION_ID = ?", 0, distributionPoint.getID()) == 0) {
			pdDistribPointBgProtection.create(protection);
		} else {
			pdDistribPointBgProtection.store(protection);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		Department department = ((DistributionPoint) po).getDepartment();
		// -1 stands for a point without a department.
		return department != null ? department.getID() : -1L;
	}

	private int bindColumns(PreparedStatement stmt, int index, long departmentID, DistributionPoint distributionPoint) throws SQLException {
		stmt.setLong(index++, departmentID);
		stmt.setLong(index++, distributionPoint.getDistributionPointNumber());
		stmt.setString(index++, distributionPoint.getDescription());
		// A missing cost centre and one with an id of 0 or less are both stored as NULL. A
		// delivery point is stored as NULL only when it is missing, and its id is not checked.
		if (distributionPoint.getCostCenter() == null || distributionPoint.getCostCenter().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, distributionPoint.getCostCenter().getID());
		}
		stmt.setInt(index++, distributionPoint.isActive() ? 1 : 0);
		if (distributionPoint.getDeliveryPoint() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, distributionPoint.getDeliveryPoint().getID());
		}
		stmt.setString(index++, distributionPoint.getProofOfVisitBarcode());
		stmt.setString(index++, distributionPoint.getLabelColor());
		stmt.setInt(index++, distributionPoint.getNoOfTransportLabels());
		stmt.setString(index++, distributionPoint.getInternalRemarkForTranspLabel());
		stmt.setString(index++, distributionPoint.getExternalRemarkForTranspLabel());
		stmt.setDate(index++, distributionPoint.getTransLabInternalRemarkEndDate());
		stmt.setDate(index++, distributionPoint.getTransLabExternalRemarkEndDate());
		stmt.setString(index++, distributionPoint.getLegacyDistributionPointNumber());
		stmt.setString(index++, distributionPoint.getRemarkOnPackingNote());
		stmt.setDate(index++, distributionPoint.getPackRemarkEndDate());
		stmt.setString(index++, distributionPoint.getRemarkOnDeliveryNote());
		stmt.setDate(index++, distributionPoint.getDeliverRemarkEndDate());
		stmt.setString(index++, distributionPoint.getDriverInstruction());
		return index;
	}

	/** Reads COLUMNS, SYSTEMUSER_ID, TIMESTAMP and COMBINEDTRANSPORTATIONNR from index on. */
	private void read(ResultSet rs, int index, DistributionPoint distributionPoint) throws SQLException {
		// Department, cost centre and delivery point come back as objects holding only their ids;
		// wasNull follows each nullable getLong, so NULL becomes null instead of id 0.
		distributionPoint.setDepartment(new Department(rs.getLong(index++)));
		distributionPoint.setDistributionPointNumber(rs.getLong(index++));
		distributionPoint.setDescription(rs.getString(index++));
		long costCenterID = rs.getLong(index++);
		distributionPoint.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		distributionPoint.setActive(rs.getInt(index++) == 1);
		long deliveryPointID = rs.getLong(index++);
		distributionPoint.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(deliveryPointID));
		distributionPoint.setProofOfVisitBarcode(rs.getString(index++));
		distributionPoint.setLabelColor(rs.getString(index++));
		distributionPoint.setNoOfTransportLabels(rs.getInt(index++));
		distributionPoint.setInternalRemarkForTranspLabel(rs.getString(index++));
		distributionPoint.setExternalRemarkForTranspLabel(rs.getString(index++));
		distributionPoint.setTransLabInternalRemarkEndDate(rs.getDate(index++));
		distributionPoint.setTransLabExternalRemarkEndDate(rs.getDate(index++));
		distributionPoint.setLegacyDistributionPointNumber(rs.getString(index++));
		distributionPoint.setRemarkOnPackingNote(rs.getString(index++));
		distributionPoint.setPackRemarkEndDate(rs.getDate(index++));
		distributionPoint.setRemarkOnDeliveryNote(rs.getString(index++));
		distributionPoint.setDeliverRemarkEndDate(rs.getDate(index++));
		distributionPoint.setDriverInstruction(rs.getString(index++));
		// The last three values come after COLUMNS; COMBINEDTRANSPORTATIONNR is only read here,
		// and neither the insert nor the update sets it.
		distributionPoint.setSystemUserID(rs.getLong(index++));
		distributionPoint.setTimestamp(rs.getTimestamp(index++));
		distributionPoint.setCombinedTransportationNr(rs.getInt(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DistributionPoint distributionPoint) throws Exception {
		// The statement is LOAD with the point's id. When no row matches, an SQLException carrying
		// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code is raised; the result set is
		// closed either way, and the statement is left to the caller.
		stmt.setLong(1, distributionPoint.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, distributionPoint);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The distribution points that the criteria select (DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER ...), by number. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DistributionPoint> al = new ArrayList<DistributionPoint>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// getSQLWhere gives null when the criteria hold no condition; then there is no WHERE
			// and nothing to bind, and every distribution point is returned.
			String where = getSQLWhere(sc);
			// Ordering is by number alone, so points of different departments interleave: numbers
			// 1 and 2 of one department and 1 of another come back as 1, 1, 2.
			stmt = Transaction.getConnection().prepareStatement("SELECT DISTRIBUTIONPOINT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, COMBINEDTRANSPORTATIONNR"
					+ " FROM DISTRIBUTIONPOINT" + (where != null ? " WHERE " + where : "") + " ORDER BY DISTRIBUTIONPOINTNUMBER");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DistributionPoint distributionPoint = new DistributionPoint(rs.getLong(1));
				read(rs, 2, distributionPoint);
				al.add(distributionPoint);
			}
		} catch (SQLException e) {
			// If the handler returns, the points read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The distribution points of the department, by number. */
	@Override
	public ArrayList loadAll(long departmentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DEPARTMENT_ID", SelectionCriteria.EQUAL, Long.valueOf(departmentID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	/** The distribution points of the department, by number; only the active ones when asked. */
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DEPARTMENT_ID", SelectionCriteria.EQUAL, Long.valueOf(departmentID), SelectionCriteria.AND);
		if (onlyActive) {
			sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	@Override
	public long getFirstDistributionPointOfDepartment(long departmentID, boolean onlyActive) throws ServerArchipelException {
		ArrayList<Object> ofDepartment = new ArrayList<Object>(List.of(departmentID));
		// With onlyActive, onlyIf gives the ACTIVE fragment and appends 1, so ofDepartment becomes
		// [departmentID, 1]; without it, the fragment adds nothing and the list stays
		// [departmentID].
		String active = onlyIf(onlyActive, " AND ACTIVE = ?", ofDepartment, 1);
		// The subquery binds the same values as the query.
		ArrayList<Object> values = new ArrayList<Object>(ofDepartment);
		values.addAll(ofDepartment);
		// The values then run [departmentID, 1, departmentID, 1], matching the outer and inner
		// placeholders in order. The inner minimum also counts only active points, so an inactive
		// point with a lower number is skipped; 0 comes back when there is no match.
		return selectLong("SELECT MIN(DISTRIBUTIONPOINT_ID) FROM DISTRIBUTIONPOINT WHERE DEPARTMENT_ID = ?" + active
				+ " AND DISTRIBUTIONPOINTNUMBER = (SELECT MIN(DISTRIBUTIONPOINTNUMBER) FROM DISTRIBUTIONPOINT WHERE DEPARTMENT_ID = ?" + active + ")", 0, values.toArray());
	}

	@Override
	public ArrayList<DistributionPoint> buildDistributionPointsList(long customerID, Date date, boolean onlyActive, long nationalRegionID, long regimeID, long paymentMethodID, long discountID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.buildDistributionPointsList");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long scsID, long customerID, boolean withRelated) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getAllActiveDistrPointsInSCS");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long scsID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getAllActiveDistrPointsInSCS");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long scsID, long customerID, boolean withRelated, long saleRepInChargeID, long routeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getAllActiveDistrPointsInSCS");
	}

	@Override
	/** The distribution points of the department with the number, of the customer with the number, by number. */
	public ArrayList<DistributionPoint> getAllLinkDistributionPointsForDepartment(long customerNumber, long departmentNumber) throws ServerArchipelException {
		return withIDs(selectColumn("SELECT DP.DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " AND C.CUSTOMER_ID = D.CUSTOMER_ID AND C.CUSTOMERNUMBER = ? AND D.DEPARTMENTNUMBER = ?", customerNumber, departmentNumber), false);
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long departmentID) throws ServerArchipelException {
		// Returns the active points of the given department, or of all the customer's departments
		// when departmentID is 0 or less.
		return ofCustomer(customerID, departmentID, true);
	}

	@Override
	/** The customer's active distribution points of the department (all where it is 0 or less); withRelated each with its department's number. */
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long departmentID, boolean withRelated) throws ServerArchipelException {
		ArrayList<DistributionPoint> distributionPoints = ofCustomer(customerID, departmentID, true);
		if (withRelated) {
			for (DistributionPoint distributionPoint : distributionPoints) {
				loadDepartmentInfo(distributionPoint);
			}
		}
		return distributionPoints;
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean withRelated, boolean sortOnDescription) throws ServerArchipelException {
		return getAllActiveDistrPointsForCust(customerID, webUserID, withRelated, sortOnDescription, false);
	}

	@Override
	/**
	 * The customer's active distribution points, of the departments linked to the web user where one is given (not
	 * -1), by number or by description; withRelated each with its department's number. No distribution point holds
	 * whether its stock counts, so stockRelevant selects the same points.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean withRelated, boolean sortOnDescription, boolean stockRelevant)
			throws ServerArchipelException {
		// A webUserID of -1 means no web-user filter. Otherwise only departments linked to the web
		// user for this customer are kept, binding customerID, webUserID and customerID in
		// placeholder order, and a web user with no links gets no points.
		String sql = "SELECT DP.DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?";
		ArrayList<DistributionPoint> distributionPoints = withIDs(webUserID == -1 ? selectColumn(sql, customerID) : selectColumn(sql + " AND D.DEPARTMENT_ID IN"
				+ " (SELECT WUD.DEPARTMENT_ID FROM WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD WHERE WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID AND WUC.WEBUSER_ID = ?"
				+ " AND WUC.CUSTOMER_ID = ?)", customerID, webUserID, customerID), true);
		if (sortOnDescription) {
			// String.valueOf turns a missing description into "null", which then sorts among the
			// n's; List.sort is stable, so equal descriptions keep their number order.
			distributionPoints.sort((first, second) -> String.valueOf(first.getDescription()).compareTo(String.valueOf(second.getDescription())));
		}
		if (withRelated) {
			for (DistributionPoint distributionPoint : distributionPoints) {
				loadDepartmentInfo(distributionPoint);
			}
		}
		return distributionPoints;
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long departmentID, boolean withRelated, boolean forWeb, long adminOnlyId, long deliveryMethodID, boolean forAll) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getAllActiveDistrPointsForCust");
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentID) throws ServerArchipelException {
		return ofCustomer(customerID, departmentID, false);
	}

	@Override
	/**
	 * The customer's active distribution points of the department (all departments where it is 0 or less) and of the
	 * cost centre (any where it is 0 or less), of the departments linked to the web user when it has some, by number.
	 */
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerID, long departmentID, long webUserID, long costCenterID) throws ServerArchipelException {
		// Checks whether the web user has any department link for this customer. Only then is the
		// list filtered by that user; otherwise -1 lifts the filter, and all of the customer's
		// active points are taken.
		long webUserFilter = selectValue("SELECT 1 FROM WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD WHERE WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID"
				+ " AND WUC.WEBUSER_ID = ? AND WUC.CUSTOMER_ID = ?", webUserID, customerID) != null ? webUserID : -1L;
		ArrayList<DistributionPoint> distributionPoints = getAllActiveDistrPointsForCust(customerID, webUserFilter, false, false, false);
		// Department and cost centre are filtered in memory after loading, and a value of 0 or
		// less turns either filter off. A point without a cost centre is dropped whenever a cost
		// centre is asked for. Example: departmentID 5 with costCenterID 0 keeps every active
		// point of department 5.
		distributionPoints.removeIf(distributionPoint -> (departmentID > 0 && distributionPoint.getDepartment().getID() != departmentID)
				|| (costCenterID > 0 && (distributionPoint.getCostCenter() == null || distributionPoint.getCostCenter().getID() != costCenterID)));
		return distributionPoints;
	}

	/** Gives the distribution point its department, with the department's number. */
	@Override
	public void loadDepartmentInfo(DistributionPoint distrPoint) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The department is replaced by a new object holding only the id and number; if no row
			// is found, the point is left unchanged.
			stmt = Transaction.getConnection().prepareStatement("SELECT D.DEPARTMENT_ID, D.DEPARTMENTNUMBER FROM DISTRIBUTIONPOINT DP"
					+ " JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID WHERE DP.DISTRIBUTIONPOINT_ID = ?");
			stmt.setLong(1, distrPoint.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				Department department = new Department(rs.getLong(1));
				department.setNumber(rs.getLong(2));
				distrPoint.setDepartment(department);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	/** Reads the distribution point (its cost centre and delivery point with it) and gives it its department with the department's number. */
	public void loadRelatedInfo(DistributionPoint distrPoint) throws ServerArchipelException {
		// loadInfo must run first, because it sets the department to an object with only its id,
		// which loadDepartmentInfo then replaces with one that also has the number.
		loadInfo(distrPoint);
		loadDepartmentInfo(distrPoint);
	}

	@Override
	public void loadRelatedInfoLink(DistributionPointLink distributionPointLink) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.loadRelatedInfoLink");
	}

	/** How many distribution points the departments of the customer have. */
	@Override
	public int getNoDistrPointsPerCustomer(long customerID) throws ServerArchipelException {
		// Counts active and inactive points alike.
		return (int) selectLong("SELECT COUNT(*) FROM DISTRIBUTIONPOINT DP JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " WHERE D.CUSTOMER_ID = ?", 0L, customerID);
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID) throws ServerArchipelException {
		// Returns the customer's first point by number across all departments, active or not, and
		// null when there is none. Because ordering is by number alone, when two departments share
		// the lowest number the database decides which of them comes first.
		return first(ofCustomer(customerID, 0, false));
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean invoicePO) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getFirstDistributionPointOfCustomer");
	}

	@Override
	public long getCustomerOfDistributionPoint(long distributionPointID) throws ServerArchipelException {
		// Returns 0 when the point is not found.
		return selectLong("SELECT D.CUSTOMER_ID FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND DP.DISTRIBUTIONPOINT_ID = ?", 0,
				distributionPointID);
	}

	/**
	 * The customer's active distribution points of its active departments, by department and distribution point
	 * number, with their department (id and number): of the departments numbered from minDepCode up to maxDepCode and
	 * the distribution points numbered from minDipCode up to maxDipCode, each bound left open where its id is -1.
	 */
	@Override
	/**
	 * The customer's active distribution points in the ranges of department ids and numbers and of distribution point
	 * ids and numbers (-1 leaves a bound open), by department and number.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrbutionPointsForSelection(long customerID, long minDepartmentID, long maxDepartmentID, long minDepartmentNumber, long maxDepartmentNumber, long minDistributionPointID, long maxDistributionPointID, long minDistributionPointNumber, long maxDistributionPointNumber) throws ServerArchipelException {
		ArrayList<DistributionPoint> al = new ArrayList<DistributionPoint>();
		// COLUMNS.replace prefixes DP. to every column after the first, and the literal gives the
		// first column its DP.; the select list therefore matches read, which starts at column 2
		// after the id.
		StringBuilder sql = new StringBuilder("SELECT DP.DISTRIBUTIONPOINT_ID, DP." + COLUMNS.replace(", ", ", DP.") + ", DP.SYSTEMUSER_ID, DP.TIMESTAMP, DP.COMBINEDTRANSPORTATIONNR"
				+ " FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ? AND DP.ACTIVE = ?");
		ArrayList<Long> values = new ArrayList<Long>();
		values.add(customerID);
		values.add(1L);
		// Each bound is added only when its limit is not -1, so 0 applies as a real bound.
		// Example: setting only minDepartmentNumber to 10 adds "D.DEPARTMENTNUMBER >= ?", and the
		// values become [customerID, 1, 10].
		String[] bounds = { "D.DEPARTMENT_ID >= ?", "D.DEPARTMENT_ID <= ?", "D.DEPARTMENTNUMBER >= ?", "D.DEPARTMENTNUMBER <= ?", "DP.DISTRIBUTIONPOINT_ID >= ?",
				"DP.DISTRIBUTIONPOINT_ID <= ?", "DP.DISTRIBUTIONPOINTNUMBER >= ?", "DP.DISTRIBUTIONPOINTNUMBER <= ?" };
		long[] limits = { minDepartmentID, maxDepartmentID, minDepartmentNumber, maxDepartmentNumber, minDistributionPointID, maxDistributionPointID,
				minDistributionPointNumber, maxDistributionPointNumber };
		for (int i = 0; i < bounds.length; i++) {
			if (limits[i] != -1L) {
				sql.append(" AND ").append(bounds[i]);
				values.add(limits[i]);
			}
		}
		// Unlike getCollection, this orders by department number first.
		sql.append(" ORDER BY D.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			// All bound values are longs, set in the order in which their conditions were
			// appended.
			for (int i = 0; i < values.size(); i++) {
				stmt.setLong(i + 1, values.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DistributionPoint distributionPoint = new DistributionPoint(rs.getLong(1));
				read(rs, 2, distributionPoint);
				al.add(distributionPoint);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean invoicePO, long departmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getFirstDistributionPointOfCustomer");
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean invoicePO, long departmentID, boolean inOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getFirstDistributionPointOfCustomer");
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForRouteControl(long departmentID, long adminOnlyId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getAllActiveDistrPointsForRouteControl");
	}

	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive, boolean loadExtraInfo) throws ServerArchipelException {
		return loadAll(departmentID, onlyActive, loadExtraInfo, false);
	}

	/**
	 * The distribution points of the department, by number (only the active ones when asked), with loadExtraInfo each
	 * with its department and the department's number; a sales order asks for no other points.
	 */
	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive, boolean loadExtraInfo, boolean fromSalesOrder) throws ServerArchipelException {
		ArrayList<DistributionPoint> distributionPoints = loadAll(departmentID, onlyActive);
		if (loadExtraInfo) {
			for (DistributionPoint distributionPoint : distributionPoints) {
				loadDepartmentInfo(distributionPoint);
			}
		}
		return distributionPoints;
	}

	@Override
	public ArrayList<DistributionPoint> getDistributionPointsforMultipleDepartments(ArrayList<Long> departmentIdList, boolean activePrsonly, boolean forFrame) throws ServerArchipelException {
		// A null or empty id list returns an empty list before any IN condition is built.
		if (departmentIdList == null || departmentIdList.isEmpty()) {
			return new ArrayList<DistributionPoint>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DEPARTMENT_ID", SelectionCriteria.IN, departmentIdList, SelectionCriteria.AND);
		// activePrsonly adds the ACTIVE filter.
		if (activePrsonly) {
			sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	@Override
	public long getDistributionPointForPDA(long customerID, long departmentID, long scsID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getDistributionPointForPDA");
	}

	@Override
	public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcodeProofOfVisit, boolean onlyActive) throws ServerArchipelException {
		// isBarcodeUniquePerCustomer checks uniqueness only within a customer, so several points
		// may carry the barcode; the one with the lowest number is returned, or null when none
		// matches.
		return first(selected("PROOFOFVISITBARCODE", barcodeProofOfVisit, onlyActive));
	}

	@Override
	/**
	 * The customer's distribution points at the delivery point (only the active ones when asked), by number, each
	 * with its department and the department's number.
	 */
	public ArrayList<DistributionPoint> getDistributionPointForCustomerDelivPoint(long customerId, long customerDeliveryPointId, boolean onlyActive, boolean loadMore) throws ServerArchipelException {
		// onlyActive is applied when the ids are reloaded in withIDs, and each point then costs
		// one more query for its department.
		ArrayList<DistributionPoint> distributionPoints = withIDs(selectColumn("SELECT DP.DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT DP, DEPARTMENT D"
				+ " WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ? AND DP.DELIVERYPOINT_ID = ?", customerId, customerDeliveryPointId), onlyActive);
		for (DistributionPoint distributionPoint : distributionPoints) {
			loadDepartmentInfo(distributionPoint);
		}
		return distributionPoints;
	}

	@Override
	/** The distribution points that carry the customer's product list line (PRODUCTLISTPERDISTRIBPOINT), by number. */
	public ArrayList<DistributionPoint> getAllDistrPointsForPLPC(ProductListPerCustomer saleProduct) throws ServerArchipelException {
		return withIDs(selectColumn("SELECT DISTINCT DISTRIBUTIONPOINT_ID FROM PRODUCTLISTPERDISTRIBPOINT WHERE PRODUCTLISTPERCUSTOMER_ID = ?", saleProduct.getID()), false);
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointPerCostCenter(long costCenterId, boolean onlyActive) throws ServerArchipelException {
		// costCenterId is compared with COSTCENTER_ID, so points whose cost centre is NULL never
		// match.
		return selected("COSTCENTER_ID", costCenterId, onlyActive);
	}

	@Override
	public int getNoDistrPointsPerCustomer(long customerID, boolean onlyActive) throws ServerArchipelException {
		String sql = "SELECT COUNT(*)" + " FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?";
		// With onlyActive, the extra placeholder is bound to 1.
		return (int) (onlyActive ? selectLong(sql + " AND DP.ACTIVE = ?", 0, customerID, 1) : selectLong(sql, 0, customerID));
	}

	@Override
	/**
	 * The customer's distribution points of the department (all departments where it is 0 or less) and of the cost
	 * centre (any where it is 0 or less), only the active ones when asked, by number.
	 */
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentID, long costCenterID, boolean onlyActive) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("SELECT DP.DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(customerID);
		// The department and cost centre conditions are appended only for ids above 0, each adding
		// its value in placeholder order. Example: departmentID 0 with costCenterID 9 binds
		// [customerID, 9].
		if (departmentID > 0) {
			sql.append(" AND DP.DEPARTMENT_ID = ?");
			values.add(departmentID);
		}
		if (costCenterID > 0) {
			sql.append(" AND DP.COSTCENTER_ID = ?");
			values.add(costCenterID);
		}
		return withIDs(selectColumn(sql.toString(), values.toArray()), onlyActive);
	}

	@Override
	/** The number after the highest of the department's distribution points (1 for the first). */
	public long getNextAvailableDistributionPointNumber(long departmentID) throws ServerArchipelException {
		// MAX is NULL for a department without points, which gives the default 0. If the highest
		// number is 4, the result is 5, and gaps below the highest number are not reused.
		return selectLong("SELECT MAX(DISTRIBUTIONPOINTNUMBER) FROM DISTRIBUTIONPOINT WHERE DEPARTMENT_ID = ?", 0, departmentID) + 1;
	}

	@Override
	public DistributionPoint getFirstActiveDistrbutionPoints(long customerID) throws ServerArchipelException {
		// Passes departmentID 0, so all departments count, and returns the active point with the
		// lowest number, or null when there is none.
		return first(ofCustomer(customerID, 0, true));
	}

	@Override
	public long getDepartmentOfDistributionPoint(long distributionPointID) throws ServerArchipelException {
		return selectLong("SELECT DEPARTMENT_ID FROM DISTRIBUTIONPOINT WHERE DISTRIBUTIONPOINT_ID = ?", 0, distributionPointID);
	}

	@Override
	/**
	 * The customer's active distribution points at the delivery point that have a standard delivery from a plant
	 * department of the processing business unit's plant, where the route of the route control stops at that delivery
	 * point on the driving date; by number, each with its department and the department's number.
	 */
	public ArrayList<DistributionPoint> getDistributionPointForDeliveryScan(long searchCustomerID, long searchDeliveryPointID, Date scanDate, long routeControlID, long processBusinessUnitID) throws ServerArchipelException {
		// The route stop must be on the route control's route for this customer and delivery
		// point, and in force on scanDate: ACTIVEDATE on or before it, INACTIVEDATE after it, with
		// NULL leaving either end open; scanDate is bound twice. DISTINCT folds a point reached
		// through several standard deliveries or stops into one.
		ArrayList<DistributionPoint> distributionPoints = withIDs(selectColumn("SELECT DISTINCT DP.DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, STANDARDDELIVERY SD,"
				+ " PLANTDEPARTMENT PD, BUSINESSUNIT BU, ROUTECONTROL RC, ROUTESTOP RS WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ? AND DP.DELIVERYPOINT_ID = ?"
				+ " AND SD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID AND PD.PLANTDEPARTMENT_ID = SD.PLANTDEPARTMENT_ID AND BU.BUSINESSUNIT_ID = ? AND PD.PLANT_ID = BU.PLANT_ID"
				+ " AND RC.ROUTECONTROL_ID = ? AND RS.ROUTE_ID = RC.ROUTE_ID AND RS.CUSTOMER_ID = D.CUSTOMER_ID AND RS.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID"
				+ " AND (RS.ACTIVEDATE IS NULL OR RS.ACTIVEDATE <= ?) AND (RS.INACTIVEDATE IS NULL OR RS.INACTIVEDATE > ?)", searchCustomerID, searchDeliveryPointID,
				processBusinessUnitID, routeControlID, scanDate, scanDate), true);
		for (DistributionPoint distributionPoint : distributionPoints) {
			loadDepartmentInfo(distributionPoint);
		}
		return distributionPoints;
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointsForDeliveryPoint(long deliveryPointID) throws ServerArchipelException {
		// Returns active and inactive points alike, ordered by number.
		return selected("DELIVERYPOINT_ID", deliveryPointID, false);
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId) throws ServerArchipelException {
		return ofCustomer(customerId, 0, false);
	}

	@Override
	public ArrayList<LAConsumptionPointDTO> getDepartmentsForLA(final long relationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getDepartmentsForLA");
	}

	@Override
	public DistributionPoint getDistributionPointForUniqueItemCRBL(long distributionPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getDistributionPointForUniqueItemCRBL");
	}

	@Override
	public ArrayList<DistributionPoint> getDistributionPointAndCustomerForDeliveryPoint(long deliveryPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getDistributionPointAndCustomerForDeliveryPoint");
	}

	@Override
	public ArrayList<DepartmentStockForWeb> getDistribPointsForWebStockCount(long customerID, long departmentID, long routeID, Date requiredDeliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getDistribPointsForWebStockCount");
	}

	@Override
	/**
	 * The customer's active distribution points, by number, each with its allocation status (ALLOCATIONSTATUS.STATUS) for the stock
	 * count schedule on the allocation date; -1 where it has none.
	 */
	public ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(long customerID, long stockCountScheduleId, Date allocationDate) throws ServerArchipelException {
		ArrayList<DepartmentStockForWeb> stocks = new ArrayList<DepartmentStockForWeb>();
		// Passes departmentID -1, which selects all departments, since ofCustomer filters only on
		// values above 0.
		for (DistributionPoint distributionPoint : ofCustomer(customerID, -1, true)) {
			DepartmentStockForWeb stock = new DepartmentStockForWeb(distributionPoint.getID());
			stock.setDistributionPoint(distributionPoint);
			// Runs one query per point. MAX picks the highest status when the point has several
			// rows for the schedule and date, and the default -1 stands for none.
			stock.setAllocationStatus(selectLong("SELECT MAX(STATUS) FROM ALLOCATIONSTATUS WHERE DISTRIBUTIONPOINT_LINK_ID = ? AND STOCKCOUNTSCHEDULE_LINK_ID = ?"
					+ " AND ALLOCATIONDATE = ?", -1, distributionPoint.getID(), stockCountScheduleId, allocationDate));
			stocks.add(stock);
		}
		return stocks;
	}

	@Override
	/** The customer's distribution points of the departments with the description, by number. */
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId, String departmentDescription) throws ServerArchipelException {
		// The description is compared exactly, so every department that shares it contributes its
		// points.
		return withIDs(selectColumn("SELECT DP.DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?"
				+ " AND D.DESCRIPTION = ?", customerId, departmentDescription), false);
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId, String stationNo, boolean showInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getAllDistributionPointsForCustomer");
	}

	@Override
	public List<Long> getAllActiveDistrPointIdsAndUpdateWebUser(ItemDispenseWebUserDTO webUserDTO) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getAllActiveDistrPointIdsAndUpdateWebUser");
	}

	@Override
	public List<DistributionPoint> getCollectionForSearchField(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getCollectionForSearchField");
	}

	@Override
	public long getDeliveryPointForDistributionPoint(long distributionPointID) throws ServerArchipelException {
		// Returns 0 when the point is not found.
		return selectLong("SELECT DELIVERYPOINT_ID FROM DISTRIBUTIONPOINT WHERE DISTRIBUTIONPOINT_ID = ?", 0, distributionPointID);
	}

	@Override
	public DistributionPoint getDistributionPointForPrimaryOrSecondaryID(String customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getDistributionPointForPrimaryOrSecondaryID");
	}

	@Override
	public List<ConsumpPointProdDTO> getAllConsumptionPointProductsForRA(List<Long> stationIds, Date validFrom) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getAllConsumptionPointProductsForRA");
	}

	@Override
	public List<ConsumpPointProdDelDTO> getAllConsumptionPointProdDelsForRA(long plpdId, Date fromDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDistributionPoint.getAllConsumptionPointProdDelsForRA");
	}

	/** The distribution points whose column holds the value (onlyActive: the active ones), by number. */
	private ArrayList<DistributionPoint> selected(String column, Object value, boolean onlyActive) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The column name goes into the criteria as given, so it must be a DISTRIBUTIONPOINT
		// column.
		sc.addCondition(column, SelectionCriteria.EQUAL, value, SelectionCriteria.AND);
		if (onlyActive) {
			sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	/** The customer's distribution points (of the department, where one is given; onlyActive: the active ones), by number. */
	private ArrayList<DistributionPoint> ofCustomer(long customerID, long departmentID, boolean onlyActive) throws ServerArchipelException {
		// A departmentID of 0 or less selects the points of all the customer's departments.
		ArrayList<Object> ids = departmentID > 0 ? selectColumn("SELECT DP.DISTRIBUTIONPOINT_ID" + " FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?" + " AND DP.DEPARTMENT_ID = ?", customerID, departmentID)
				: selectColumn("SELECT DP.DISTRIBUTIONPOINT_ID" + " FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?", customerID);
		return withIDs(ids, onlyActive);
	}

	/** The distribution points with the ids (only the active ones when asked), by number. */
	private ArrayList<DistributionPoint> withIDs(ArrayList<Object> ids, boolean onlyActive) throws ServerArchipelException {
		// Returns early, so an IN condition is never built with no values.
		if (ids.isEmpty()) {
			return new ArrayList<DistributionPoint>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		// Reloading through getCollection orders the points by number, whatever order the ids came
		// in.
		sc.addCondition("DISTRIBUTIONPOINT_ID", SelectionCriteria.IN, ids, SelectionCriteria.AND);
		if (onlyActive) {
			sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	private static DistributionPoint first(ArrayList<DistributionPoint> distributionPoints) {
		// Returns null for an empty list, otherwise the point with the lowest number.
		return distributionPoints.isEmpty() ? null : distributionPoints.get(0);
	}
}
