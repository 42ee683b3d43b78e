package obvatia.bl.delivery;

import obvatia.bl.billing.Stop;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.IPDStatus;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService {

	private IPDStatus pdStatus;

	public ArrayList<Stop> getMovedInStopsForCustomerAndDate(long id, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryService.getMovedInStopsForCustomerAndDate");
	}

	public Date getNeededDateForWOrkOrderGeneration(long id, long customerID, long otherId, int number, boolean flag, long wearerID, long processingStockRoomID, int systemSettingDefaultRequestedDeliveryDays) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryService.getNeededDateForWOrkOrderGeneration");
	}

	public java.util.Date getRouteControlDateFromMovedStop(Stop stop) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryService.getRouteControlDateFromMovedStop");
	}

	public RouteStop getRouteStopForCustomerForDate(long custID, Date deliveryDate, long delPointID, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryService.getRouteStopForCustomerForDate");
	}

	/** The status of the type and code (a work order's "WO" "10" ...), in a transaction of its own when none runs. */
	@AbsTransactional
	public Status getStatus(String statusType, String code) throws ServerArchipelException {
		return getStatusWithinTrans(statusType, code);
	}

	/** The status of the type and code, read in the caller's transaction. */
	public Status getStatusWithinTrans(String statusType, String code) throws ServerArchipelException {
		Status status = new Status();
		status.setStatusType(statusType);
		status.setCode(code);
		pdStatus.loadByUniqueIndex(status);
		return status;
	}

	public void processWeighingTicketWithinTrans(WeighingTicket weighingTicket) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryService.processWeighingTicketWithinTrans");
	}
}
