/*
 * Builds semicolon-separated order form lines for a route control and hands them to
 * PlantProcessExport for the route control's plant. The public entry points reduce their raw lists
 * to ids and call print, which gets the rows from getOrderFormLines and the plant from getPlantID.
 * getOrderFormLines is also used by PrintXMLOrderForm, so both outputs come from the same rows in
 * the same order. All database access goes through the connection of Transaction.getConnection.
 */
package obvatia.bl.customer;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Prints the order forms of route controls in plain text through the print service, an outside system: a file
 * ORDERFORM_... a route control in the folder of the setting orderforms.folder (server.properties), one line a
 * product that a stop's customer can order on the route's driving date: route number;driving date;stop number;
 * customer number;customer name;product code;size code. The stops are those of the route active on that date, or
 * the ones given.
 */
@Service
public class PrintASCIIOrderForm {

	private static final Logger logger = Logger.getLogger(PrintASCIIOrderForm.class);

	/**
	 * Prints only the given stops of one route control. The raw list must hold PersistentObject
	 * items, or the cast throws ClassCastException; an empty list selects no stop at all, unlike
	 * the null used for all stops.
	 */
	public void printOrderFormReportsForRouteControlAndStops(RouteControl rc, ArrayList stops) throws ServerArchipelException {
		List<Long> stopIDs = new ArrayList<Long>();
		for (Object stop : stops) {
			// Keeps the ids as Long, the type that stopIDs.contains in getOrderFormLines compares
			// against.
			stopIDs.add(((PersistentObject) stop).getID());
		}
		print(rc.getID(), stopIDs);
	}

	/**
	 * Prints every stop of each route control; passing null as the stop list means no filtering.
	 */
	public void printOrderFormReportsForRouteControls(ArrayList routeControls) throws ServerArchipelException {
		for (Object rc : routeControls) {
			print(((RouteControl) rc).getID(), null);
		}
	}

	/**
	 * Each row becomes one text line joined by ";". For example, route 7, stop 3, customer 1001,
	 * product A10 with no size gives "7;<date>;3;1001;<name>;A10;", with an empty last field.
	 */
	private static void print(long routeControlID, List<Long> stopIDs) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		for (String[] line : getOrderFormLines(routeControlID, stopIDs)) {
			lines.add(String.join(";", line));
		}
		PlantProcess plantProcess = new PlantProcess();
		// The plant is taken from the route control's row, so the export uses that plant's
		// settings; a missing route control yields plant id 0.
		plantProcess.setPlant(new Plant(getPlantID(routeControlID)));
		// Returns the file written, or null; the log line below treats null as having no order
		// form.
		File file = PlantProcessExport.write(plantProcess, "orderforms.folder", "ORDERFORM", lines);
		logger.info(file != null ? "The order forms of route control " + routeControlID + " are printed in " + file : "No order form for route control " + routeControlID);
	}

	/**
	 * Reads the plant of the route control; 0 when no row matches.
	 */
	private static long getPlantID(long routeControlID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLANT_ID from ROUTECONTROL where ROUTECONTROL_ID = ?");
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0L;
		} catch (SQLException e) {
			// 0 is returned only if handle returns normally.
			ExceptionHandlerServer.handle(e);
			return 0L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The lines of the order forms of the route control, for the stops of the route active on its driving date (only
	 * the given ones unless stopIDs is null), each product of a stop's customer's product list active on that date:
	 * route number, driving date, stop number, customer number, customer name, product code, size code.
	 */
	static List<String[]> getOrderFormLines(long routeControlID, List<Long> stopIDs) throws ServerArchipelException {
		List<String[]> lines = new ArrayList<String[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Joins route control, route, stops, customers and their product lines. A stop or line
			// counts when its active date is null or not after the driving date and its inactive
			// date is null or after it, so an inactive date equal to the driving date already
			// excludes it. The left join keeps lines without a size, and the sort by stop, product
			// and size is what lets PrintXMLOrderForm group rows by stop.
			stmt = Transaction.getConnection().prepareStatement("select r.ROUTENUMBER, rc.DRIVINGDATE, rs.STOPNUMBER, c.CUSTOMERNUMBER, c.NAME, p.CODE, sd.CODE, rs.ROUTESTOP_ID "
					+ "from ROUTECONTROL rc join ROUTE r on r.ROUTE_ID = rc.ROUTE_ID join ROUTESTOP rs on rs.ROUTE_ID = r.ROUTE_ID "
					+ "join CUSTOMER c on c.CUSTOMER_ID = rs.CUSTOMER_ID join PRODUCTLISTPERCUSTOMER l on l.CUSTOMER_ID = c.CUSTOMER_ID "
					+ "join PRODUCT p on p.PRODUCT_ID = l.PRODUCT_ID left join SIZEDEFINITION sd on sd.SIZEDEFINITION_ID = l.SIZEDEFINITION_ID "
					+ "where rc.ROUTECONTROL_ID = ? and (rs.ACTIVEDATE is null or rs.ACTIVEDATE <= rc.DRIVINGDATE) "
					+ "and (rs.INACTIVEDATE is null or rs.INACTIVEDATE > rc.DRIVINGDATE) and (l.DATEACTIVE is null or l.DATEACTIVE <= rc.DRIVINGDATE) "
					+ "and (l.DATEINACTIVE is null or l.DATEINACTIVE > rc.DRIVINGDATE) order by rs.STOPNUMBER, p.CODE, sd.CODE");
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Filters stops in Java after the query. The column is boxed to Long before
				// contains, so the list must hold Long values; Integer ids would never match.
				if (stopIDs == null || stopIDs.contains(rs.getLong(8))) {
					// A java.sql.Date prints as yyyy-mm-dd. A missing size becomes an empty
					// string, while other null columns stay null and String.join writes them as
					// the text null.
					lines.add(new String[] { rs.getString(1), String.valueOf(rs.getDate(2)), rs.getString(3), rs.getString(4), rs.getString(5),
							rs.getString(6), rs.getString(7) != null ? rs.getString(7) : "" });
				}
			}
		} catch (SQLException e) {
			// After a handled SQL error, the rows read so far are still returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

}
