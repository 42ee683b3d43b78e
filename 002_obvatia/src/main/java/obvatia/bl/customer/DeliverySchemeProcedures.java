package obvatia.bl.customer;

import java.sql.Date;
import java.util.HashMap;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import org.springframework.stereotype.Service;

@Service
public class DeliverySchemeProcedures {

	private DeliveryScheme deliveryScheme;

	public HashMap calculateVisitScheme(long p0, long p1, int p2, StandardDeliveryLine p3, long p4) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.calculateVisitScheme");
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public Date getNextDeliveryDate(Date p0, long p1, long p2, int p3, boolean p4) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextDeliveryDate");
	}

	public Date getNextDeliveryDate(Date p0, long p1, long p2, int p3, boolean p4, long p5) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextDeliveryDate");
	}

	public Date getNextDeliveryDate(Date p0, long p1, long p2, int p3, boolean p4, long p5, boolean p6, long p7, long p8, long p9, boolean p10) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextDeliveryDate");
	}

	public Date getNextDeliveryDate(Date p0, CustomerDeliverySchemePerWeek p1, StandardDeliveryLine p2, boolean p3, long p4, boolean p5) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextDeliveryDate");
	}

	public Date getNextDeliveryDateAccordingToDeliveryScheme(DeliveryScheme p0, Plant p1, long p2, ProductListPerCustomer p3, int p4, Date p5) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme");
	}

	public RouteStop getNextRouteStopForCustomer(Date p0, long p1, int p2, int p3, boolean p4, long p5, long p6) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextRouteStopForCustomer");
	}

	public RouteStop getNextRouteStopForCustomer(Date p0, long p1, long p2, int p3, boolean p4, long p5) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextRouteStopForCustomer");
	}

	public RouteStop getRouteStopForCustomer(Date p0, long p1, long p2) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getRouteStopForCustomer");
	}

	public RouteStop getRouteStopForCustomer(Date p0, long p1, long p2, Plant p3, long p4) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getRouteStopForCustomer");
	}

	public boolean isCustomerVisited(Date p0, long p1, boolean p2) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.isCustomerVisited");
	}

	public boolean isCustomerVisitedOrHasMovedInStop(Date p0, long p1, boolean p2, boolean p3) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop");
	}

	public static boolean isDeliverySchemeActive(CustomerDeliverySchemePerWeek p0, Date p1) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.isDeliverySchemeActive");
	}

	public static boolean isWeekDeliveryWeek(int p0, int p1, int p2, int p3) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.isWeekDeliveryWeek");
	}

}
