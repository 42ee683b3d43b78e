package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link BusinessUnitActivities}.
 */
public interface IPDBusinessUnitActivities extends IPersistenceDelegate<BusinessUnitActivities> {
}
