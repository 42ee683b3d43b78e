/*
 * Moves customers and routes between business units, and inactivates customers that are out of
 * use. transferRoute calls transferCustomer once for each customer on the route and then reassigns
 * the route itself. Each public method wraps the caller's callback in its own
 * ProxyCallbackProgressListener and sends messages through report. All reads and writes go through
 * pdCustomer. The plantProcess flag, set by initialize, is state kept on the instance between
 * calls.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * Moves customers and routes from one business unit to another (the units that process or that invoice the customers'
 * activities) and inactivates the customers of a number range that no longer have a product list; a test run reports
 * what it would change and changes nothing.
 */
@Service
public class TransferCustomerProcedures extends GenericService {

	private static final Logger log = Logger.getLogger(TransferCustomerProcedures.class);

	/**
	 * The customer data access that every method here reads and writes through.
	 */
	private IPDCustomer pdCustomer;
	/** Whether the run is a plant process, which logs what it does besides reporting it to the caller. */
	private boolean plantProcess;

	/**
	 * Call before a run to choose whether report also logs. Otherwise the flag keeps its last
	 * value, which is false on a fresh instance.
	 */
	public void initialize(boolean plantprocess) {
		this.plantProcess = plantprocess;
	}

	/**
	 * The message always goes to the caller's listener first. The info log gets a copy only for a
	 * plant process.
	 */
	private void report(ProxyCallbackProgressListener proxyPL, String message) throws ServerArchipelException {
		proxyPL.setMessage(message);
		if (plantProcess) {
			log.info(message);
		}
	}

	/**
	 * Moves the customer's activities that the from unit processes (isProcessBU) or invoices to the to unit, with the
	 * customer's default unit where it was the from unit; a processing unit's plant department packs the customer's
	 * standard deliveries. False when the from unit has no activity of the customer.
	 */
	public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep, boolean isProcessBU, boolean testRun)
			throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		proxyPL.startProcess();
		// testRun is passed down with the call, so the returned count is what moved or what would
		// move, and the report shows it either way.
		int activities = pdCustomer.transferCustomerActivities(customer.getID(), fromBU.getID(), toBU.getID(), isProcessBU, testRun);
		// The plant department changes only when all of these hold: a real run, a processing unit,
		// a department given, and at least one activity moved. A customer with 0 activities keeps
		// its department.
		if (!testRun && isProcessBU && plantDep != null && activities > 0) {
			pdCustomer.updatePlantDepartmentForCustomer(customer.getID(), plantDep.getID());
		}
		report(proxyPL, MessageFormat.format(getResourceBundle().getString("msgCustomerTransferred"), String.valueOf(customer.getNumber()),
				String.valueOf(activities)));
		// For example, 3 activities gives true and 0 gives false. In a test run, true means the
		// customer would have moved.
		return activities > 0;
	}

	/** Moves the route and each customer with a stop on it from one unit to the other; false when none of them moved. */
	public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun, boolean isProcessBU)
			throws ServerArchipelException {
		ArrayList<Customer> customers = pdCustomer.getCustomersOfRoute(route.getID());
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		// The bar has one unit per customer on the route. An empty route leaves the bar at 0 and
		// returns false.
		proxyPL.setNoOfUnitsBar(customers.size());
		boolean transferred = false;
		for (Customer customer : customers) {
			// The plant department is passed as null, so a route transfer never changes the
			// customers' department. With |=, one customer that moved makes the result true, and
			// every customer is still processed.
			transferred |= transferCustomer(pl, customer, fromBU, toBU, null, isProcessBU, testRun);
			proxyPL.incrementBar();
		}
		if (!testRun) {
			// On a real run the route's unit is rewritten even when none of its customers moved.
			pdCustomer.updateColumn("ROUTE", "BUSINESSUNIT_ID", route.getID(), Long.valueOf(toBU.getID()));
		}
		return transferred;
	}

	/**
	 * Inactivates from today the customers numbered from minCustomer to maxCustomer that the criteria select and that
	 * have no product list line active today, each committed as it is done (the manager commits nothing of this run);
	 * each is reported.
	 */
	public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun) throws ServerArchipelException {
		// The same truncated date selects the customers and becomes their inactive date, so both
		// use one day.
		Date today = ABSUtil.getTruncSysdate();
		// The data layer picks the customers in the number range that the criteria select and that
		// have no product list line active today.
		ArrayList<Customer> customers = pdCustomer.getCustomersToInactivate(minCustomer, maxCustomer, sc, today);
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		proxyPL.startProcess();
		proxyPL.setNoOfUnitsBar(customers.size());
		for (Customer customer : customers) {
			// In a test run nothing is set or stored, but each customer is still listed, reported
			// and counted on the bar.
			if (!testRun) {
				customer.setDateInactive(today);
				pdCustomer.updateCustomerForRecordLost(customer);
				// Committing per customer means a failure at a later customer leaves the earlier
				// ones already inactivated.
				Transaction.commit();
			}
			// The processed list gets the customer's number, not its id.
			proxyPL.addProcessedObject(Long.valueOf(customer.getNumber()));
			report(proxyPL, MessageFormat.format(getResourceBundle().getString("msgCustomerInactivated"), String.valueOf(customer.getNumber()),
					customer.getName()));
			proxyPL.incrementBar();
		}
	}
}
