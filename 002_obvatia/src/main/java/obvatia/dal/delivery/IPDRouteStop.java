package obvatia.dal.delivery;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDRouteStop extends IPersistenceDelegate<RouteStop> {

	ArrayList getCustomerAndDeliverySchemesForDateField(long parentID) throws ServerArchipelException;

	RouteStop getFirstRouteStopForCustomer(long id, Date date) throws ServerArchipelException;

	int getNoOfRouteStopsForCustomer(long customerID, long deliveryPointID, long processingPlantID) throws ServerArchipelException;

	RouteStop getRouteStopForCustomerForRoute(long iD, long id1, Object value, Date date) throws ServerArchipelException;

	ArrayList<RouteStop> getRouteStopsAtCustomersToInvoice(RouteControl routeControl, Date date, BusinessUnit businessUnit, InvoiceFrequency invoiceFrequency, boolean flag) throws ServerArchipelException;
}
