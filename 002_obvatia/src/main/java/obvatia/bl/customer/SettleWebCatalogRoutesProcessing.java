/*
 * Runs one pass that settles a plant's web catalog route controls. It builds the selection
 * criteria itself from the plant id and ABSUtil.getTruncSysdate(), then hands each selected
 * control's id to the billing manager.
 */
package obvatia.bl.customer;

import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.IBillingMgr;
import obvatia.bl.billing.RouteControl;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (85) that settles the web catalog routes of a plant: each of the plant's route controls that
 * the route control delegate selects for it (PLANT_ID, driven before today: DRIVINGDATE) gets its settlement completed
 * as the billing manager completes it, as the subcontractor routes of process 137 do.
 */
@Service
public class SettleWebCatalogRoutesProcessing {

	private static final Logger logger = Logger.getLogger(SettleWebCatalogRoutesProcessing.class);

	private IPDRouteControl pdRouteControl;

	public void runProcess(PlantProcess plantprocess) throws ServerArchipelException {
		// The two conditions are joined with AND: the plant must match, and the driving date must
		// be strictly less than the value of getTruncSysdate.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plantprocess.getPlant().getID()), SelectionCriteria.AND);
		sc.addCondition("DRIVINGDATE", SelectionCriteria.LESS, ABSUtil.getTruncSysdate(), SelectionCriteria.AND);
		ArrayList routeControls = pdRouteControl.getCollectionForSettleWebCatalogRoutes(sc);
		IBillingMgr billingMgr = Main.getBean(IBillingMgr.class);
		// Elements of the raw list must be RouteControl objects. A failure in one settlement stops
		// the loop, and the count is then not logged.
		for (Object routeControl : routeControls) {
			billingMgr.completeSettlement(null, ((RouteControl) routeControl).getID());
		}
		logger.info(routeControls.size() + " web catalog route controls settled");
	}

}
