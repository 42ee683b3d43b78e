package obvatia.bl.customer;

import java.sql.Date;
import java.util.HashMap;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import org.springframework.stereotype.Service;

@Service
public class DeliverySchemeProcedures {

	private DeliveryScheme deliveryScheme;

	public HashMap calculateVisitScheme(long customerID, long departmentID, int year, StandardDeliveryLine stdDeliveryLine, long languageID) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.calculateVisitScheme");
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public Date getNextDeliveryDate(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextDeliveryDate");
	}

	public Date getNextDeliveryDate(Date date, long customerID, long p2, int typeOfMerchandise, boolean checkNonBusinessDays, long p5) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextDeliveryDate");
	}

	public Date getNextDeliveryDate(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long p5, boolean perPLPC, long productID, long sizeDefinitionID, long fmID, boolean isOutscanBulk) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextDeliveryDate");
	}

	public Date getNextDeliveryDate(Date date, CustomerDeliverySchemePerWeek deliveryScheme, StandardDeliveryLine sdl, boolean p3, long customerID, boolean p5) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextDeliveryDate");
	}

	public Date getNextDeliveryDateAccordingToDeliveryScheme(DeliveryScheme ds, Plant plant, long customerID, ProductListPerCustomer plpc, int typeOfMerchandise, Date date) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme");
	}

	public RouteStop getNextRouteStopForCustomer(Date requestedDate, long customerID, int p2, int p3, boolean p4, long p5, long plantID) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextRouteStopForCustomer");
	}

	public RouteStop getNextRouteStopForCustomer(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getNextRouteStopForCustomer");
	}

	public RouteStop getRouteStopForCustomer(Date firstDeliveryDate, long customerID, long deliveryPointID) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getRouteStopForCustomer");
	}

	public RouteStop getRouteStopForCustomer(Date requestedDate, long customerID, long delPointID, Plant plant, long p4) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.getRouteStopForCustomer");
	}

	public boolean isCustomerVisited(Date visitDate, long customerID, boolean checkNonBusinessDays) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.isCustomerVisited");
	}

	public boolean isCustomerVisitedOrHasMovedInStop(Date visitDate, long customerID, boolean checkNonBusinessDays, boolean weekCheck) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop");
	}

	public static boolean isDeliverySchemeActive(CustomerDeliverySchemePerWeek deliveryScheme, Date date) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.isDeliverySchemeActive");
	}

	public static boolean isWeekDeliveryWeek(int year, int week, int frequency, int offsetWeek) {
		throw new UnsupportedOperationException("DeliverySchemeProcedures.isWeekDeliveryWeek");
	}

}
