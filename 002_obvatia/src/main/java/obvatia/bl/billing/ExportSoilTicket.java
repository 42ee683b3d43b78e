/*
 * Reads all soil ticket lines of one route control in a single query and turns each row into a
 * record with PlantProcessExport.line. The records go into one new file through
 * PlantProcessExport.write. When a file is written, its path is logged and passed to the optional
 * process log and progress listener.
 */
package obvatia.bl.billing;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Hands the soil tickets of a route control to the plant's counting system the way this program talks to an outside
 * system: it writes them into a new file in the folder of the setting soiltickets.folder (server.properties), one line
 * a soil ticket line: soil ticket number;customer number;route stop number;product code;size code;finishing method
 * code;counted quantity.
 */
@Service
public class ExportSoilTicket {

	/**
	 * Records where each route control's soil tickets went.
	 */
	private static final Logger logger = Logger.getLogger(ExportSoilTicket.class);

	/** Writes the soil ticket lines of the route control into a file named by the route control and the time; returns it, null when there were none. */
	public File exportSoilTicketsFromRouteControl(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, RouteControl routeControl)
			throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join on the product drops lines without a product, while size and
			// finishing method are optional; ordering by ticket number and then line id keeps each
			// ticket's lines together.
			stmt = Transaction.getConnection().prepareStatement("select ST.SOILTICKETNUMBER, C.CUSTOMERNUMBER, ST.ROUTESTOPNUMBER"
					+ ", P.CODE, SD.CODE, FM.CODE, STL.COUNTED from SOILTICKET ST"
					+ " join SOILTICKETLINE STL on STL.SOILTICKET_ID = ST.SOILTICKET_ID join CUSTOMER C on C.CUSTOMER_ID = ST.CUSTOMER_ID"
					+ " join PRODUCT P on P.PRODUCT_ID = STL.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = STL.SIZEDEFINITION_ID"
					+ " left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = STL.FINISHINGMETHOD_ID where ST.ROUTECONTROL_ID = ?"
					+ " order by ST.SOILTICKETNUMBER, STL.SOILTICKETLINE_ID");
			// Only the tickets of this route control are exported.
			stmt.setLong(1, routeControl.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// PlantProcessExport.line turns the row's columns into one record, in the column
				// order of the select.
				lines.add(PlantProcessExport.line(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The file name is built from "SOILTICKETS" and the route control id; a null result means
		// nothing was written, so nothing is logged or reported below.
		File file = PlantProcessExport.write("soiltickets.folder", "export/soiltickets", PlantProcessExport.fileName("SOILTICKETS", routeControl.getID()), lines);
		if (file == null) {
			return null;
		}
		logger.info("Soil tickets of route control " + routeControl.getID() + " exported to " + file);
		// Both logProcessing and proxyPL may be null; when present, each is given the path of the
		// new file.
		if (logProcessing != null) {
			logProcessing.addMessageLinePlusNewLine("Soil tickets exported to " + file.getPath());
		}
		if (proxyPL != null) {
			proxyPL.setMessage(file.getPath());
		}
		return file;
	}
}
