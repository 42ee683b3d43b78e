/*
 * Persistence delegate for DeliveryAverage; the implementation's processFillDeliveryAverage calls
 * the processfilldeliveryaverage procedure of DatabaseProcedures for a PlantProcess.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.DeliveryAverage;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.SQLException;

public interface IPDDeliveryAverage extends IPersistenceDelegate<DeliveryAverage> {

	void processFillDeliveryAverage(PlantProcess plantprocess) throws SQLException, ServerArchipelException;
}
