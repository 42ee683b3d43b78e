package obvatia.bl.delivery;

import obvatia.bl.billing.Stop;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService {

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

	public Status getStatus(String text, String otherText) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryService.getStatus");
	}

	public Status getStatusWithinTrans(String text, String otherText) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryService.getStatusWithinTrans");
	}

	public void processWeighingTicketWithinTrans(WeighingTicket weighingTicket) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryService.processWeighingTicketWithinTrans");
	}
}
