/*
 * Reads count files line by line, turns each line into a stock count line of an internet order,
 * stores the orders and hands them, customer by customer, to StockCountingService. One prepared
 * query resolves each line's codes to IDs. Two maps share the same order objects: one groups lines
 * by point and date, the other groups orders by customer. Unmatched lines are skipped, and are
 * also written to a log made lazily on the first skip. Orders are stored only after the whole file
 * set is read, and only then processed.
 */
package obvatia.bl.delivery;

import obvatia.bl.Main;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (14) that imports the stock counts of the hand-held terminals (HHT), an outside system: the
 * files HHT*.txt in the folder of the setting hht.folder (server.properties), one line a counted product:
 * distribution point number;count date yyyy-mm-dd;product code;size code;finishing method code;counted. The counts
 * of one distribution point and date make one internet order, each count a stock count line (type 1); the stock
 * counting service then makes each customer's imported orders into delivery variations. Answers the number of
 * counts stored; a line of an unknown distribution point or product is skipped, and a plant process's run names it in
 * its log (View log).
 */
@Service
public class HHTImportExport {

	/**
	 * Receives the warning for each skipped line and the final count.
	 */
	private static final Logger logger = Logger.getLogger(HHTImportExport.class);

	/**
	 * Server message texts; msgHHTCountSkipped is formatted with the skipped line joined back with
	 * semicolons.
	 */
	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	private IPDInternetOrder pdInternetOrder;

	public Object importCountsFromHHt(PlantProcess plantProcess) throws ServerArchipelException {
		return importCounts("hht.folder", "HHT", plantProcess);
	}

	/** Imports the count files of the prefix from the folder of the setting, as the class comment tells. */
	public Object importCounts(String folderSetting, String prefix) throws ServerArchipelException {
		return importCounts(folderSetting, prefix, null);
	}

	/** The same for a run of the plant process (or none), whose log names each line skipped. */
	public Object importCounts(String folderSetting, String prefix, PlantProcess plantProcess) throws ServerArchipelException {
		// Keyed by the trimmed distribution point number and count date as written, so all lines
		// of one point and date fall into one order. Insertion order keeps the orders in file
		// order when they are stored.
		Map<String, InternetOrder> orders = new LinkedHashMap<String, InternetOrder>();
		// The same order objects grouped by customer ID; each order is added once, when it is
		// first made.
		Map<Long, ArrayList<InternetOrder>> ordersPerCustomer = new LinkedHashMap<Long, ArrayList<InternetOrder>>();
		int stored = 0;
		// Stays null unless a line is skipped during a plant process's run.
		ScheduledProcessLogFile skippedLog = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The cross join with PRODUCT gives a row only when both the point number and the
			// product code match, so one unknown code skips the whole line. The size and finishing
			// method come from min-ID subselects by code; an unmatched code gives SQL null there,
			// not a missing row.
			stmt = Transaction.getConnection().prepareStatement("select d.DISTRIBUTIONPOINT_ID, dep.CUSTOMER_ID, p.PRODUCT_ID,"
					+ " (select min(s.SIZEDEFINITION_ID) from SIZEDEFINITION s where s.CODE = ?), (select min(f.FINISHINGMETHOD_ID) from FINISHINGMETHOD f where f.CODE = ?)"
					+ " from DISTRIBUTIONPOINT d join DEPARTMENT dep on dep.DEPARTMENT_ID = d.DEPARTMENT_ID, PRODUCT p where d.DISTRIBUTIONPOINTNUMBER = ? and p.CODE = ?");
			// One statement is reused for every line. Fields are read by position, so a line with
			// fewer than six fields throws ArrayIndexOutOfBoundsException, and a non-numeric point
			// number or count throws NumberFormatException. Neither is caught here.
			for (String[] record : PlantProcessExport.read(folderSetting, prefix)) {
				stmt.setString(1, record[3].trim());
				stmt.setString(2, record[4].trim());
				stmt.setLong(3, Long.parseLong(record[0].trim()));
				stmt.setString(4, record[2].trim());
				rs = stmt.executeQuery();
				// No row means an unknown distribution point or product; the line is logged and
				// counted nowhere.
				if (!rs.next()) {
					logger.warn(prefix + " count for unknown distribution point " + record[0] + " or product " + record[2] + " skipped");
					if (plantProcess != null) {
						if (skippedLog == null) {
							// the plant-process form (JPlantProcess) names process 14's log by the day of its last run, every other process's by the full stamp
							String lastRun = ABSUtil.getTimestampToString(plantProcess.getLastRun());
							// Process 14 uses the first eight characters of the last-run stamp and
							// every other process uses the whole stamp. The log job ID is -1 when
							// the plant process has no log job.
							skippedLog = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(), plantProcess.getProcess().getID() == 14 ? lastRun.substring(0, 8) : lastRun, "",
									ScheduledProcessLogFile.STYLE_SQ, plantProcess.getAbsLogProcessJob() != null ? plantProcess.getAbsLogProcessJob().getID() : -1,
									ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant()));
						}
						skippedLog.addMessageLine(MessageFormat.format(res.getString("msgHHTCountSkipped"), String.join(";", record)));
					}
					// Closed before continue so that the next line's query can reuse the
					// statement.
					rs.close();
					continue;
				}
				// For example, two lines of point 12 with the same count date share one key and so
				// one order with two lines. A line of point 12 with another date starts a second
				// order.
				String key = record[0].trim() + ";" + record[1].trim();
				InternetOrder order = orders.get(key);
				if (order == null) {
					order = new InternetOrder();
					// Only the point and customer of the first line of a key are used; later lines
					// with the same key add lines only.
					order.setDistributionPoint(new DistributionPoint(rs.getLong(1)));
					order.setDate(Date.valueOf(record[1].trim()));
					order.setInternetOrderLines(new ArrayList<InternetOrderLine>());
					orders.put(key, order);
					// A customer with several points or dates gets several orders in its list.
					ordersPerCustomer.computeIfAbsent(Long.valueOf(rs.getLong(2)), customerID -> new ArrayList<InternetOrder>()).add(order);
				}
				InternetOrderLine line = new InternetOrderLine();
				line.setProduct(new Product(rs.getLong(3)));
				// rs.getLong gives 0 for SQL null, so an unmatched size or finishing code becomes
				// an object with ID 0.
				line.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
				line.setFinishingMethod(new PersistentObjectDesc(rs.getLong(5)));
				// Closed here, once every column has been read, before the next line reuses the
				// statement.
				rs.close();
				line.setType((byte) 1);
				// Parsed after the order may have been made, so a bad count still leaves that
				// order in the maps.
				line.setQuantity(Integer.parseInt(record[5].trim()));
				order.getInternetOrderLines().add(line);
				stored++;
			}
		} catch (SQLException e) {
			// If handle returns, reading stops at the failing line, but the orders gathered so far
			// are still stored and processed below.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (skippedLog != null) {
			// Ended only after reading, so one log holds every skipped line of the run.
			skippedLog.end();
		}
		// Every order is created before any customer's batch is processed.
		for (InternetOrder order : orders.values()) {
			pdInternetOrder.create(order);
		}
		StockCountingService stockCountingService = Main.getBean(StockCountingService.class);
		for (Map.Entry<Long, ArrayList<InternetOrder>> customerOrders : ordersPerCustomer.entrySet()) {
			// Called once per customer with that customer's orders and the file prefix; the other
			// arguments are the same on every call.
			stockCountingService.processInternetOrdersWithTrans(null, customerOrders.getKey().longValue(), prefix, -1, false, null, null,
					customerOrders.getValue());
		}
		logger.info(stored + " counts imported from " + prefix);
		// The count is of stored lines, not orders: three lines of one point and date make one
		// order and return 3.
		return Integer.valueOf(stored);
	}
}
