/*
 * Declares repair type persistence, adding a collection lookup by an int repair pointer value.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.RepairType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDRepairType extends IPersistenceDelegate<RepairType> {

	ArrayList getCollectionForRepairPointer(int value) throws ServerArchipelException;
}
