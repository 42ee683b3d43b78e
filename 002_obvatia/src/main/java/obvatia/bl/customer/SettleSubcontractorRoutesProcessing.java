/*
 * Runs one pass that settles a plant's subcontractor route controls. The data layer picks the ids
 * for the plant and the current time, then each id goes to the billing manager one after another.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.IBillingMgr;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (137) that settles the routes of a subcontractor plant: each route control of the plant
 * (when the plant is a subcontractor) driven before today and not yet settled gets its settlement completed as the
 * billing manager completes it (the payment transactions of its invoices, settlement status 3).
 */
@Service
public class SettleSubcontractorRoutesProcessing {

	private static final Logger logger = Logger.getLogger(SettleSubcontractorRoutesProcessing.class);

	private IPDRouteControl pdRouteControl;

	public void runProcess(PlantProcess plantprocess) throws ServerArchipelException {
		// The current moment is passed as a java.sql.Date; the data layer query decides which
		// controls count as due.
		ArrayList<Long> routeControlIDs = pdRouteControl.getRouteControlsToSettleForSubcontractor(plantprocess.getPlant().getID(),
				new Date(System.currentTimeMillis()));
		IBillingMgr billingMgr = Main.getBean(IBillingMgr.class);
		// Calls run in list order. An exception from one settlement ends the pass, so the later
		// ids stay unsettled in this pass and the log line is skipped.
		for (Long routeControlID : routeControlIDs) {
			billingMgr.completeSettlement(null, routeControlID);
		}
		logger.info(routeControlIDs.size() + " subcontractor route controls settled");
	}

}
