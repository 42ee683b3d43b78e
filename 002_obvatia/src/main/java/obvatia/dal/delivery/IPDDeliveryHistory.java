/*
 * Persistence delegate for DeliveryHistory with three plant processes. One takes plant, plant
 * process and system user ids and throws SQLException, and two take a PlantProcess and throw
 * ServerArchipelException.
 */
package obvatia.dal.delivery;

import java.sql.SQLException;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDeliveryHistory extends IPersistenceDelegate<DeliveryHistory> {

	void processDeliveredQuantitiesPlannedData(long plantId, long plantProcessId, long systemUserId) throws SQLException;

	void processRecalculateNormStockLevels(PlantProcess plantProcess) throws ServerArchipelException;

	void processRecalculateStandardDeliveries(PlantProcess plantProcess) throws ServerArchipelException;
}
