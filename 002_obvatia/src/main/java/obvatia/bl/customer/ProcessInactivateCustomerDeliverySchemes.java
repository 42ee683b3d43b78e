/*
 * Runs one plant process that delegates to the delivery scheme data access object, passing the
 * plant id, today's date and the process's system user, and logs how many delivery days were
 * suspended.
 */
package obvatia.bl.customer;

import java.sql.Date;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (102) that inactivates the delivery schemes of the customers that are no longer active: the
 * delivery days of the plant's customers whose inactive date has come are suspended, so that they are no longer
 * delivered.
 */
@Service
public class ProcessInactivateCustomerDeliverySchemes {

	private static final Logger logger = Logger.getLogger(ProcessInactivateCustomerDeliverySchemes.class);

	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	public void run(PlantProcess plantprocess) throws ServerArchipelException {
		// The date is taken from the clock at run time and truncated to a day by java.sql.Date's
		// use; the count returned is only logged.
		int suspended = pdCustomerDeliveryScheme.suspendDeliverySchemesOfInactiveCustomers(plantprocess.getPlant().getID(),
				new Date(System.currentTimeMillis()), plantprocess.getSystemUserID());
		logger.info(suspended + " delivery days of inactive customers suspended");
	}

}
