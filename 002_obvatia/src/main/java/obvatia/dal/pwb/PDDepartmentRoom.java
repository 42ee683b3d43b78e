/*
 * Maps DEPARTMENTROOM rows through the PDTable base, with the department as the only data column,
 * and adds queries for the web portal. storeAll saves a department's rooms by their db flag after
 * pointing each one at the department. getDepartmentRoomsForWeb lists a customer's rooms with a
 * count of active residents. existsClientResident tests one room, and
 * getDepartmentRoomsByDepartment filters the base collection.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Department;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.DepartmentRoomWeb;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The DEPARTMENTROOM rows: the rooms of a department.
 */
@Repository
public class PDDepartmentRoom extends PDTable<DepartmentRoom> implements IPDDepartmentRoom {

	public PDDepartmentRoom() {
		super("DEPARTMENTROOM", "DEPARTMENTROOM_ID", "DEPARTMENT_ID");
	}

	@Override
	protected DepartmentRoom newRow(long id) {
		return new DepartmentRoom(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, DepartmentRoom departmentRoom) throws SQLException {
		// Every room gets a Department built from the ID alone; a NULL column reads as ID 0.
		departmentRoom.setDepartment(new Department(rs.getLong(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DepartmentRoom departmentRoom) throws SQLException {
		// setID is the base helper that binds the department's ID at this index.
		setID(stmt, index++, departmentRoom.getDepartment());
		return index;
	}

	/** Saves the rooms of the department by their db flag: 'I' inserted, 'U' updated, 'D' removed. */
	@Override
	public void storeAll(long departmentID, ArrayList departmentRooms) throws ServerArchipelException {
		// A null list is ignored, and an empty one does nothing.
		if (departmentRooms == null) {
			return;
		}
		for (Object o : departmentRooms) {
			DepartmentRoom departmentRoom = (DepartmentRoom) o;
			// Each room's department is overwritten with the given one before saving, so a room
			// that held another department is saved under this one.
			departmentRoom.setDepartment(new Department(departmentID));
			storeByFlag(departmentRoom);
		}
	}

	@Override
	/**
	 * The rooms of the department (none, 0 or less: of the customer's departments; activeOnly: of its active ones) for
	 * the web portal, each with its department and whether a resident lives in it; status 1: the occupied rooms only,
	 * 2: the free ones only, otherwise all.
	 */
	public ArrayList<DepartmentRoomWeb> getDepartmentRoomsForWeb(long customerID, long departmentID, int status, boolean activeOnly) throws ServerArchipelException {
		ArrayList<DepartmentRoomWeb> rooms = new ArrayList<DepartmentRoomWeb>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The first two values are the 'Y' of the subquery's ACTIVE test and the customer.
			// onlyIf appends the department ID and the numeric active flag 1 only with their
			// clauses, in clause order, so the list matches the placeholders.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList("Y", customerID));
			stmt = prepare("SELECT R.DEPARTMENTROOM_ID, D.DEPARTMENT_ID, D.DESCRIPTION, (SELECT COUNT(*) FROM CLIENT C WHERE C.DEPARTMENTROOM_ID = R.DEPARTMENTROOM_ID"
					+ " AND C.ACTIVE = ?) FROM DEPARTMENTROOM R, DEPARTMENT D WHERE D.DEPARTMENT_ID = R.DEPARTMENT_ID AND D.CUSTOMER_ID = ?"
					+ onlyIf(departmentID > 0, " AND D.DEPARTMENT_ID = ?", values, departmentID) + onlyIf(activeOnly, " AND D.ACTIVE = ?", values, 1)
					+ " ORDER BY D.DEPARTMENTNUMBER, R.DEPARTMENTROOM_ID", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A count above 0 means occupied; for example, two active clients in a room make
				// it occupied. The status filter runs in Java after the query, so every room of
				// the selection is read even when only one kind is returned.
				boolean occupied = rs.getInt(4) > 0;
				if ((status == 1 && !occupied) || (status == 2 && occupied)) {
					continue;
				}
				DepartmentRoomWeb room = new DepartmentRoomWeb(rs.getLong(1));
				room.setDepartmentID(rs.getLong(2));
				room.setDepartmentDescription(rs.getString(3));
				room.setOccupied(occupied);
				rooms.add(room);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rooms;
	}

	@Override
	/** Whether an active resident (CLIENT) lives in the room. */
	public boolean existsClientResident(long roomID) throws ServerArchipelException {
		// Any matching row makes the result true; the selected value itself is not used.
		return selectValue("SELECT 1 FROM CLIENT WHERE DEPARTMENTROOM_ID = ? AND ACTIVE = ?", roomID, "Y") != null;
	}

	/** The rooms of the department. */
	@Override
	public ArrayList<DepartmentRoom> getDepartmentRoomsByDepartment(long departmentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// A single equality condition on DEPARTMENT_ID; the base getCollection builds the query
		// from it.
		sc.addCondition("DEPARTMENT_ID", SelectionCriteria.EQUAL, Long.valueOf(departmentID), SelectionCriteria.AND);
		return getCollection(sc);
	}
}
