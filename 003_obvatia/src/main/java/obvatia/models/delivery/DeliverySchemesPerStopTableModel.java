/*
 * Shows one row per DeliverySchemesPerStop: the day and the scheme come from the row itself, all
 * other columns from the RouteStop it points to and that stop's route. Column indexes are public
 * constants so callers can address cells by name; the headers are read from the Route_Res bundle
 * by the COLUMNS key at the same index, so the constants and COLUMNS must stay in the same order.
 */
package obvatia.models.delivery;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.RouteStop;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The route stops of a customer, one row for each delivery scheme of a stop on a day: the day, the
 * route and the stop, the scheme, the contact persons of the stop and its active and inactive dates.
 */
public class DeliverySchemesPerStopTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	public static final int COLUMN_DAY_CODE = 0;
	public static final int COLUMN_DAY = 1;
	public static final int COLUMN_ROUTE_NUMBER = 2;
	public static final int COLUMN_ROUTE_DESCRIPTION = 3;
	public static final int COLUMN_STOP_NUMBER = 4;
	public static final int COLUMN_CONTACT_PERSON = 5;
	public static final int COLUMN_CONTACT_PERSON_2 = 6;
	public static final int COLUMN_DELIVERY_POINT = 7;
	public static final int COLUMN_DELIVERY_FEE = 8;
	public static final int COLUMN_SOIL_TICKETS = 9;
	public static final int COLUMN_DELIVERY_SCHEME = 10;
	public static final int COLUMN_INACTIVE_DATE = 11;
	public static final int COLUMN_ACTIVE_DATE = 12;

	private static final String[] COLUMNS = { "colDayCode", "colDay", "colRouteNumber", "colRouteDescription",
			"colStopNumber", "colContactPerson", "colContactPerson2", "colDeliveryPoint", "colDeliveryFee",
			"colSoilTickets", "colDeliveryScheme", "colInactiveDate", "colActiveDate" };

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Object getValueAt(int row, int col) {
		DeliverySchemesPerStop dsps = (DeliverySchemesPerStop) getObjectAt(row);
		if (dsps == null) {
			return null;
		}
		// The stop, and in the route columns its route, are read without a null check, so every
		// row must carry a stop with a route.
		RouteStop routeStop = dsps.getRouteStop();
		switch (col) {
		case COLUMN_DAY_CODE:
			// Without a day both day columns are empty; otherwise the day's ID is the code, and
			// its label comes from the key "day" plus that ID, so ID 3 reads day3.
			return dsps.getDay() == null ? null : Long.valueOf(dsps.getDay().getID());
		case COLUMN_DAY:
			return dsps.getDay() == null ? null : res.getString("day" + dsps.getDay().getID());
		case COLUMN_ROUTE_NUMBER:
			return Integer.valueOf(routeStop.getRoute().getRouteNumber());
		case COLUMN_ROUTE_DESCRIPTION:
			// The description object is turned into text with toString; a missing one stays null.
			return routeStop.getRoute().getDescription() == null ? null : routeStop.getRoute().getDescription().toString();
		case COLUMN_STOP_NUMBER:
			return Integer.valueOf(routeStop.getStopNumber());
		case COLUMN_CONTACT_PERSON:
			return contactPersonName(routeStop.getContactPerson());
		case COLUMN_CONTACT_PERSON_2:
			return contactPersonName(routeStop.getContactPerson2());
		case COLUMN_DELIVERY_POINT:
			return routeStop.getDeliveryPoint() == null ? null : Long.valueOf(routeStop.getDeliveryPoint().getID());
		case COLUMN_DELIVERY_FEE:
			return Double.valueOf(routeStop.getDeliveryFee());
		case COLUMN_SOIL_TICKETS:
			return Integer.valueOf(routeStop.getSoilTickets());
		case COLUMN_DELIVERY_SCHEME:
			return dsps.getDeliveryscheme();
		case COLUMN_INACTIVE_DATE:
			return routeStop.getInactiveDate();
		// The active date column and any index past it land here.
		default:
			return routeStop.getActiveDate();
		}
	}

	/**
	 * Turns a missing contact person into an empty cell; both contact columns use it.
	 */
	private static String contactPersonName(ContactPerson contactPerson) {
		return contactPerson == null ? null : contactPerson.getName();
	}
}
