/*
 * Follow-up steps on soil counts, run through three collaborators. processCompleteSoilCount asks
 * DeliverySchemeProcedures for the return day. processCompleteSoilHeaderBagTag and getSoilCounts
 * update, load or create counts through IPDSoilCount, and completeSoilTickets writes columns per
 * ticket through IPDSoilTicket.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * What follows on a completed soil count or on the soil tickets of a route whose soil count is
 * complete: the day the counted soil goes back clean, and the soil tickets marked processed.
 */
@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing {

	/**
	 * None of the three collaborators is assigned in this class; each must be in place before a
	 * method that uses it runs.
	 */
	private IPDSoilTicket pdSoilTicket;

	private IPDSoilCount pdSoilCount;

	private DeliverySchemeProcedures deliverySchemeProcedures;

	/**
	 * The day that the goods of the completed soil count are delivered back clean: the customer's
	 * first delivery day after the count (after the sterilization, when the goods are sterilized
	 * later), passing over the days it is closed; null when the count names no distribution point.
	 */
	public Date processCompleteSoilCount(SoilCount soilCount, boolean inBatchJob, long cleanroomBatchID, String customerContainer, boolean recalculate,
			Date sterilizationDate) throws ServerArchipelException {
		DistributionPoint distributionPoint = soilCount.getDistributionPoint();
		if (distributionPoint == null || distributionPoint.getDepartment() == null || distributionPoint.getDepartment().getCustomer() == null) {
			return null;
		}
		// With no count date, today is used.
		Date readyDate = soilCount.getCountDate() != null ? soilCount.getCountDate() : new Date(System.currentTimeMillis());
		// A later sterilization date replaces it and an earlier or equal one is ignored; e.g.
		// count on day 10 and sterilization on day 12 start the search on day 13, while
		// sterilization on day 9 starts it on day 11.
		if (sterilizationDate != null && ABSUtil.compareSQLDates(sterilizationDate, readyDate) > 0) {
			readyDate = sterilizationDate;
		}
		// The search starts the day after readyDate, never on it, for the customer and department
		// of the distribution point checked above.
		return deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(readyDate, 1), distributionPoint.getDepartment().getCustomer().getID(),
				distributionPoint.getDepartment().getID(), 0, true);
	}

	/**
	 * Completes the soil count of a bag tag (on no stop of its own, -999): what its lines counted is taken as
	 * processed.
	 */
	public void processCompleteSoilHeaderBagTag(long stopID, SoilCount soilCount, boolean recordOnSiteInventory, long customerID) throws ServerArchipelException {
		// Works from the count's id alone.
		pdSoilCount.updateProcessedQuantities(soilCount.getID());
	}

	/**
	 * Completes the soil tickets (of a route whose soil count is complete): each is linked to the
	 * route control and marked processed.
	 */
	public void completeSoilTickets(ProxyCallbackProgressListener proxyPL, ArrayList soilTickets, RouteControl routeControl, boolean showMessages)
			throws ServerArchipelException {
		// A null list does nothing; an empty one loops zero times.
		if (soilTickets == null) {
			return;
		}
		for (Object element : soilTickets) {
			// Each element must be a SoilTicket, or the cast throws ClassCastException.
			SoilTicket soilTicket = (SoilTicket) element;
			if (routeControl != null) {
				// With no route control, the ticket keeps its ROUTECONTROL_ID and is still marked
				// processed.
				pdSoilTicket.updateColumn("SOILTICKET", "ROUTECONTROL_ID", soilTicket.getID(), Long.valueOf(routeControl.getID()));
			}
			// Tickets are written one column at a time, so a failure midway leaves the earlier
			// tickets already marked.
			pdSoilTicket.updateColumn("SOILTICKET", "PROCESSED", soilTicket.getID(), "Y");
			if (proxyPL != null && showMessages) {
				proxyPL.setMessage("Soil ticket " + soilTicket.getSoilTicketNumber() + " completed");
			}
		}
	}

	/**
	 * The soil counts of the customers visited at the route control's stop (all its stops for -1) on its driving
	 * date, with their lines when withLines; with createForExchange each of their distribution points without one
	 * gets a new one, stored when store.
	 */
	public ArrayList getSoilCounts(RouteControl routeControl, boolean withLines, boolean createForExchange, long stopID, boolean store) throws ServerArchipelException {
		ArrayList soilCounts = pdSoilCount.getSoilCountsOfStops(routeControl.getID(), stopID, createForExchange);
		for (Object element : soilCounts) {
			SoilCount soilCount = (SoilCount) element;
			// A saved count gets its lines only when withLines; an unsaved one (id 0 or below) is
			// stored only when store, and then takes the new id, so later calls see it as saved.
			if (soilCount.getID() > 0 && withLines) {
				pdSoilCount.loadDetails(soilCount);
			} else if (soilCount.getID() <= 0 && store) {
				soilCount.setID(pdSoilCount.create(soilCount));
			}
		}
		// The same list is returned, with its counts changed in place.
		return soilCounts;
	}
}
