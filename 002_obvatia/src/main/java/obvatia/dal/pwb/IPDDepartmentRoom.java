package obvatia.dal.pwb;

import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link DepartmentRoom}.
 */
public interface IPDDepartmentRoom extends IPersistenceDelegate<DepartmentRoom> {
}
