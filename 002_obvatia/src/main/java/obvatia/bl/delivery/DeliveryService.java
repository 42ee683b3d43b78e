/*
 * Holds reads used by other delivery code: stops moved in, route stops for a date, the date a work
 * order is needed, and statuses looked up by type and code. It also completes weighing tickets.
 * Each method builds a key or a shell object and passes it to the delegate in its fields. Only
 * getStatus opens a transaction of its own; the rest run in whatever transaction the caller has.
 */
package obvatia.bl.delivery;

import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService {

	private IPDStatus pdStatus;
	private ContractService contractService;
	private IPDStop pdStop;
	private IPDRouteControl pdRouteControl;
	private IPDRouteStop pdRouteStop;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDWeighingTicket pdWeighingTicket;

	/** The customer's stops on the date that were moved in from another day. */
	public ArrayList<Stop> getMovedInStopsForCustomerAndDate(long customerID, Date deliveryDate) throws ServerArchipelException {
		return pdStop.getMovedInStopsForCustomerAndDate(customerID, deliveryDate);
	}

	/**
	 * The date a generated work order is needed: the first delivery to the customer's department
	 * on or after the later of the date given (in milliseconds) and today plus the default number
	 * of requested delivery days; for a wearer, the first such day on which a route stops at the
	 * delivery point of the wearer's employment, where any route stops there.
	 */
	public Date getNeededDateForWOrkOrderGeneration(long dateInMillis, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long wearerID, long processingStockRoomID, int systemSettingDefaultRequestedDeliveryDays) throws ServerArchipelException {
		// For example, a given date of tomorrow with a default of 3 days gives today plus 3. A
		// given date 10 days ahead stays 10 days ahead.
		Date earliestDate = ABSUtil.getMaxDate(ABSUtil.fromLongToDate(dateInMillis),
				ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), systemSettingDefaultRequestedDeliveryDays));
		// The wearer id and the non-business-day check pass through to the contract service
		// unchanged.
		return contractService.getNextDeliveryDate(Main.getBean(DeliverySchemeProcedures.class), wearerID, earliestDate, customerID, departmentID,
				typeOfMerchandise, checkNonBusinessDays);
	}

	/** The day a moved-in stop was first planned on: the driving date of the stop that was moved out to it. */
	public java.util.Date getRouteControlDateFromMovedStop(Stop stop) throws ServerArchipelException {
		// The moved-out stop's route control is loaded by loadInfo before its driving date is
		// read. The stop passed in needs only its id.
		RouteControl routeControl = pdStop.getMoveOutStop(stop.getID()).getRouteControl();
		pdRouteControl.loadInfo(routeControl);
		return routeControl.getDrivingDate();
	}

	/**
	 * The customer's route stop on the delivery date: at the delivery point (any when -1), on a route of the plant of
	 * the business unit; null when none serves it.
	 */
	public RouteStop getRouteStopForCustomerForDate(long custID, Date deliveryDate, long delPointID, long buID) throws ServerArchipelException {
		BusinessUnit businessUnit = new BusinessUnit(buID);
		// The business unit is loaded only to reach its plant.
		pdBusinessUnit.loadInfo(businessUnit);
		// A business unit with no plant passes plant id 0 to the delegate.
		return pdRouteStop.getRouteStopForCustomerOnDate(custID, delPointID, businessUnit.getPlant() == null ? 0 : businessUnit.getPlant().getID(), deliveryDate);
	}

	/** The status of the type and code (a work order's "WO" "10" ...), in a transaction of its own when none runs. */
	@AbsTransactional
	public Status getStatus(String statusType, String code) throws ServerArchipelException {
		// Delegates to the within-transaction version; the annotation alone supplies the
		// transaction.
		return getStatusWithinTrans(statusType, code);
	}

	/** The status of the type and code, read in the caller's transaction. */
	public Status getStatusWithinTrans(String statusType, String code) throws ServerArchipelException {
		// Type and code together form the unique key that loadByUniqueIndex fills the status
		// object from.
		Status status = new Status();
		status.setStatusType(statusType);
		status.setCode(code);
		pdStatus.loadByUniqueIndex(status);
		return status;
	}

	/** Completes the weighing ticket in the caller's transaction: it gets the status WN 30, with which it is invoiced. */
	public void processWeighingTicketWithinTrans(WeighingTicket weighingTicket) throws ServerArchipelException {
		// Writes the status column by ticket id, so the WeighingTicket object passed in keeps its
		// old status.
		pdWeighingTicket.updateColumn("WEIGHINGTICKET", "STATUS_ID", weighingTicket.getID(), Long.valueOf(getStatusWithinTrans("WN", "30").getID()));
	}
}
