package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Department;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.DepartmentRoomWeb;
import obvatia.dal.PDTable;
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
		departmentRoom.setDepartment(new Department(rs.getLong(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DepartmentRoom departmentRoom) throws SQLException {
		setID(stmt, index++, departmentRoom.getDepartment());
		return index;
	}

	/** Saves the rooms of the department by their db flag: 'I' inserted, 'U' updated, 'D' removed. */
	@Override
	public void storeAll(long departmentID, ArrayList departmentRooms) throws ServerArchipelException {
		if (departmentRooms == null) {
			return;
		}
		for (Object o : departmentRooms) {
			DepartmentRoom departmentRoom = (DepartmentRoom) o;
			departmentRoom.setDepartment(new Department(departmentID));
			storeByFlag(departmentRoom);
		}
	}

	@Override
	public ArrayList<DepartmentRoomWeb> getDepartmentRoomsForWeb(long customerID, long departmentID, int status, boolean activeOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDepartmentRoom.getDepartmentRoomsForWeb");
	}

	@Override
	public boolean existsClientResident(long roomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDepartmentRoom.existsClientResident");
	}

	/** The rooms of the department. */
	@Override
	public ArrayList<DepartmentRoom> getDepartmentRoomsByDepartment(long departmentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DEPARTMENT_ID", SelectionCriteria.EQUAL, Long.valueOf(departmentID), SelectionCriteria.AND);
		return getCollection(sc);
	}
}
