/*
 * Declares persistence for department rooms. It adds to the generic delegate operations a bulk
 * store of one department's rooms and two list queries: a web view by customer, department, status
 * and active flag, and a plain list by department. It also has a check for residents in a room.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.bl.pwb.DepartmentRoomWeb;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link DepartmentRoom}.
 */
public interface IPDDepartmentRoom extends IPersistenceDelegate<DepartmentRoom> {

	void storeAll(long departmentID, ArrayList departmentRooms) throws ServerArchipelException;

	ArrayList<DepartmentRoomWeb> getDepartmentRoomsForWeb(long customerID, long departmentID, int status, boolean activeOnly) throws ServerArchipelException;

	boolean existsClientResident(long roomID) throws ServerArchipelException;

	ArrayList<DepartmentRoom> getDepartmentRoomsByDepartment(long departmentID) throws ServerArchipelException;

}
