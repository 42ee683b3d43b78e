/*
 * Runs a plant's scheduled status quo processes and one invoice export. runSQ turns the process
 * code into one snapshot for each business unit of the plant. First header writes a
 * STATUSQUOHEADER row and returns its id. Then one insert-select statement copies the current
 * inventory, sets, mats, wearers or stock of the business unit's customers into the matching SQ
 * table under that id. Leased garments go through runSQLeaseFromInvoicing, one customer at a time,
 * which invoicing can also call directly. execute, column and executeUpdate bind values by
 * position, so every caller passes them in the order of the statement's marks.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.File;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class StatusQuoScheduledProcess {

	/**
	 * Exports the plant's invoices made since the last finished run to Etra, an outside system: a file ETRA_... in the
	 * folder of the setting etra.folder (server.properties), one line an invoice (PlantProcessExport.export).
	 */
	public Object runExportInvoicesToEtra(PlantProcess plantProcess) throws ServerArchipelException {
		// Answers the file, or null when PlantProcessExport finds no new invoice; in that case
		// only a note is logged.
		File file = PlantProcessExport.export(plantProcess, "etra.folder", "ETRA");
		logger.info(file != null ? "The invoices are exported to Etra in " + file : "No new invoice for Etra");
		return file;
	}

	/** Items in circulation: a wearer's active inventory, and the pool items of a distribution point. */
	private static final String ITEMS = "insert into SQITEMINCIRCULATION (SQITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, SQSUBTYPE, DISTRIBUTIONPOINT_ID,"
			+ " WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TOTALCIRCINV, MAXINV, SYSTEMUSER_ID, TIMESTAMP)"
			+ " select SQITEMINCIRCULATION_SEQ.nextval, ?, ?, L.* , ?, CURRENT_TIMESTAMP from ("
			+ "select WE.DISTRIBUTIONPOINT_ID, WI.WEAREREMPLOYMENT_ID, WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID, WI.CIRCINVENTORY, WI.MAXINVENTORY"
			+ " from WEARERINVENTORY WI join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
			+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
			+ " join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID where C.DEFAULTBUSINESSUNIT_ID = ? and WI.ISACTIVE = ? and WI.CIRCINVENTORY > ?"
			+ " union all select UI.DISTRIBUTIONPOINT_ID, null, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, count(*), ? from UNIQUEITEM UI"
			+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
			+ " join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID where C.DEFAULTBUSINESSUNIT_ID = ? and UI.WEAREREMPLOYMENT_ID is null and UI.POOLITEM = ?"
			+ " group by UI.DISTRIBUTIONPOINT_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID) L";

	/** The active wearer inventory of the customers of a business unit, for the sets and the maximum items. */
	private static final String WEARER_INVENTORY = " from WEARERINVENTORY WI join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
			+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
			+ " join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID where C.DEFAULTBUSINESSUNIT_ID = ? and WI.ISACTIVE = ?";

	/**
	 * Marks in order: header id, user, then business unit, active flag and the lower bound for
	 * CHANGESPERWEEK; only inventory lines changed more often than that bound become sets.
	 */
	private static final String SETS = "insert into SQSETINCIRCULATION (SQSETINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, WEAREREMPLOYMENT_ID,"
			+ " PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CHANGESPERWEEK, SETSINCIRCULATION, SYSTEMUSER_ID, TIMESTAMP) select SQSETINCIRCULATION_SEQ.nextval, ?,"
			+ " WE.DISTRIBUTIONPOINT_ID, WI.WEAREREMPLOYMENT_ID, WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID, WI.CHANGESPERWEEK, WI.CIRCINVENTORY, ?,"
			+ " CURRENT_TIMESTAMP" + WEARER_INVENTORY + " and WI.CHANGESPERWEEK > ?";

	/**
	 * Marks in order: header id, user, business unit, active flag. The maximum inventory is summed
	 * over all active wearer lines of a point, product, size and finishing method, so wearers drop
	 * out of the key.
	 */
	private static final String MAX_ITEMS = "insert into SQMAXITEMINCIRCULATION (SQMAXITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID,"
			+ " SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINV, SYSTEMUSER_ID, TIMESTAMP) select SQMAXITEMINCIRCULATION_SEQ.nextval, ?, L.*, ?, CURRENT_TIMESTAMP from ("
			+ "select WE.DISTRIBUTIONPOINT_ID, WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID, sum(WI.MAXINVENTORY)" + WEARER_INVENTORY
			+ " group by WE.DISTRIBUTIONPOINT_ID, WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID) L";

	/** Mats: the pool items of a distribution point, counted per product, size and finishing method. */
	private static final String MATS = "insert into SQMATINCIRCULATION (SQMATINCIRCULATION_ID, STATUSQUOHEADER_ID, SQSUBTYPE, DISTRIBUTIONPOINT_ID, PRODUCT_ID,"
			+ " SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QTYINCIRCULATION, SYSTEMUSER_ID, TIMESTAMP) select SQMATINCIRCULATION_SEQ.nextval, ?, ?, L.*, ?, CURRENT_TIMESTAMP"
			+ " from (select UI.DISTRIBUTIONPOINT_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, count(*) from UNIQUEITEM UI"
			+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
			+ " join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID where C.DEFAULTBUSINESSUNIT_ID = ? and UI.WEAREREMPLOYMENT_ID is null and UI.POOLITEM = ?"
			+ " group by UI.DISTRIBUTIONPOINT_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID) L";

	/** Wearers: per distribution point and function, the wearers with active inventory. */
	private static final String WEARERS = "insert into SQWEARER (SQWEARER_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, WEARERFUNCTION_ID, ACTIVEWEARERSWITHFUNCTION,"
			+ " SYSTEMUSER_ID, TIMESTAMP) select SQWEARER_SEQ.nextval, ?, L.*, ?, CURRENT_TIMESTAMP from (select WE.DISTRIBUTIONPOINT_ID, WE.WEARERFUNCTION_ID,"
			+ " count(distinct WE.WEAREREMPLOYMENT_ID)" + WEARER_INVENTORY + " and WE.WEARERFUNCTION_ID is not null group by WE.DISTRIBUTIONPOINT_ID, WE.WEARERFUNCTION_ID) L";

	/** Stock charge: the customer's garments held in stock (in no distribution point and with no wearer), per product, size and processing business unit. */
	private static final String STOCK_CHARGE = "insert into SQSTOCKCHARGE (SQSTOCKCHARGE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, BUSINESSUNIT_ID, PROCESSBU_ID,"
			+ " CHARGEDATE, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) select SQSTOCKCHARGE_SEQ.nextval, L.CUSTOMER_ID, L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.CUSTOMERBU, L.PROCESSBU,"
			+ " ?, L.QUANTITY, ?, CURRENT_TIMESTAMP from (select UI.CUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, C.DEFAULTBUSINESSUNIT_ID CUSTOMERBU,"
			+ " UI.BUSINESSUNIT_ID PROCESSBU, count(*) QUANTITY from UNIQUEITEM UI join CUSTOMER C on C.CUSTOMER_ID = UI.CUSTOMER_ID"
			+ " where C.DEFAULTBUSINESSUNIT_ID = ? and UI.DISTRIBUTIONPOINT_ID is null and UI.WEAREREMPLOYMENT_ID is null"
			+ " group by UI.CUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, C.DEFAULTBUSINESSUNIT_ID, UI.BUSINESSUNIT_ID) L";

	private static final Logger logger = Logger.getLogger(StatusQuoScheduledProcess.class);

	private IPDBusinessUnit pdBusinessUnit;

	/**
	 * Takes the status quo that the invoice generators read, for each business unit of the plant (its processing
	 * business unit) and today, of the kind of the process code: a status quo header (STATUSQUOHEADER: date, year,
	 * week, SQTYPE, SQSUBTYPE) with its lines for the distribution points of the business unit's customers.
	 * Codes 1, 30, 51 and 88 take the items in circulation (SQTYPE 1, regular), 23 their reference and 24 their
	 * combined subtype; 2 and 36 the sets (SQTYPE 2); 3 the mats (SQTYPE 7, regular), 71 their reference and 72 their
	 * combined subtype; 4 and 124 the maximum items in circulation (SQTYPE 3); 5 and 38 the wearers per function
	 * (SQTYPE 5); 6 and 39 the stock charge of the garments held in stock (SQSTOCKCHARGE); 7 the leased garments
	 * (SQLEASE, as before a direct invoice).
	 */
	public Object runSQ(PlantProcess plantProcess) throws ServerArchipelException {
		// The process id is the code that chooses the kind of status quo below.
		int processCode = (int) plantProcess.getProcess().getID();
		// One date serves all business units of the run, so their headers share date, week and
		// year.
		Date today = ABSUtil.getTruncSysdate();
		long userID = plantProcess.getSystemUserID();
		// The sum of inserted rows over all business units; code 7 adds nothing to it.
		int lines = 0;
		// Each business unit gets its own header, even when its insert then adds no rows.
		for (BusinessUnit bu : pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID())) {
			long buID = bu.getID();
			switch (processCode) {
			case 2:
			case 36:
				// Binds header id, user, business unit, 'Y' for active, and 0, so only lines
				// changed at least once a week count.
				lines += execute(SETS, header(buID, today, 2, 0, userID), userID, buID, "Y", 0);
				break;
			case 3:
			case 71:
			case 72:
				// Example: code 71 gives subtype 1 and code 72 gives subtype 2; the subtype goes
				// both into the header and into each mat row.
				int matSubType = processCode == 3 ? 0 : processCode == 71 ? 1 : 2;
				// Binds header id, subtype, user, business unit and 1 for POOLITEM.
				lines += execute(MATS, header(buID, today, 7, matSubType, userID), matSubType, userID, buID, 1);
				break;
			case 4:
			case 124:
				lines += execute(MAX_ITEMS, header(buID, today, 3, 0, userID), userID, buID, "Y");
				break;
			case 5:
			case 38:
				lines += execute(WEARERS, header(buID, today, 5, 0, userID), userID, buID, "Y");
				break;
			case 6:
			case 39:
				// Stock charge has no header: each row carries the date itself, bound together
				// with the user and business unit.
				lines += execute(STOCK_CHARGE, today, userID, buID);
				break;
			case 7:
				// The business unit's customers are leased one by one in id order; the rows they
				// insert are not counted in lines.
				for (Object customerID : column("select CUSTOMER_ID from CUSTOMER where DEFAULTBUSINESSUNIT_ID = ? order by CUSTOMER_ID", buID)) {
					runSQLeaseFromInvoicing(((Number) customerID).longValue());
				}
				break;
			default:
				// Every code not listed above lands here, so 1, 30, 51, 88 and any other code take
				// the regular items with subtype 0.
				int itemSubType = processCode == 23 ? 1 : processCode == 24 ? 2 : 0;
				// Binds, in mark order: header id, subtype, user, business unit, 'Y', 0 for
				// CIRCINVENTORY > ? of the wearer part, 0 as MAXINV of the pool rows, business
				// unit again, and 1 for POOLITEM of the pool part.
				lines += execute(ITEMS, header(buID, today, 1, itemSubType, userID), itemSubType, userID, buID, "Y", 0, 0, buID, 1);
				break;
			}
		}
		logger.info("Status quo of process " + processCode + " for plant " + plantProcess.getPlant().getID() + ": " + lines + " lines");
		// Answered as an Integer because the method returns Object.
		return Integer.valueOf(lines);
	}

	/** Stores the header of a status quo run of the business unit, the type and subtype on the date; returns its id. */
	private long header(long businessUnitID, Date date, int sqType, int sqSubType, long userID) throws ServerArchipelException {
		// The id is taken from the sequence before the insert, so it can be both stored and
		// returned for the lines' STATUSQUOHEADER_ID.
		long id = ((Number) column("select STATUSQUOHEADER_SEQ.nextval from dual").get(0)).longValue();
		// Week and year both come from ABSUtil on the same date, so readers that combine them as
		// year * 100 + week get a matching pair.
		execute("insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, PROCESSBUSINESSUNIT_ID, STATUSQUODATE, WEEK, STATUSQUOYEAR, SQTYPE, SQSUBTYPE, SYSTEMUSER_ID,"
				+ " TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", id, businessUnitID, date, ABSUtil.getWeekNumber(date),
				ABSUtil.getYearNumberOfWeek(date), sqType, sqSubType, userID);
		return id;
	}

	private int execute(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The statement is closed in finally whether it ran or failed.
			stmt = Transaction.getConnection().prepareStatement(sql);
			return executeUpdate(stmt, values);
		} catch (SQLException e) {
			// When the handler returns, the statement counts as 0 rows.
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Binds the values into the prepared statement in their order and runs it; answers the rows it changed. */
	private static int executeUpdate(PreparedStatement stmt, Object... values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			// JDBC marks count from 1, so value i fills mark i + 1; setObject leaves the SQL type
			// to the driver, which infers it from the Java type.
			stmt.setObject(i + 1, values[i]);
		}
		return stmt.executeUpdate();
	}

	private ArrayList<Object> column(String sql, Object... values) throws ServerArchipelException {
		ArrayList<Object> column = new ArrayList<Object>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Only the first column of each row is kept, in the order the query returns the
				// rows.
				column.add(rs.getObject(1));
			}
		} catch (SQLException e) {
			// When the handler returns, the rows read so far are answered, which may be none.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return column;
	}

	private IPricesPDHelper pricesPDHelper;

	/**
	 * The status quo of the customer's leased garments, run before its direct invoice: for each of its product list
	 * lines active today that lease (billing method 5), the garments of the line's product and size that each wearer
	 * employment of the customer has in circulation and that no lease charge not invoiced yet holds, booked in SQLEASE
	 * today at the line's rent price of today (-999, a missing price, without one).
	 */
	public void runSQLeaseFromInvoicing(long customerID) throws ServerArchipelException {
		Date today = ABSUtil.getTruncSysdate();
		ArrayList<ProductListPerCustomer> leaseLines = new ArrayList<ProductListPerCustomer>();
		PreparedStatement stmt = null;
		PreparedStatement leaseOfSize = null;
		PreparedStatement leaseOfProduct = null;
		ResultSet rs = null;
		try {
			// A line is active today when it started on or before today and has not ended, with a
			// null DATEINACTIVE counting as active; marks 3 and 4 both get today.
			stmt = Transaction.getConnection().prepareStatement("select PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID from PRODUCTLISTPERCUSTOMER"
					+ " where CUSTOMER_ID = ? and BILLINGMETHOD = ? and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by PRODUCTLISTPERCUSTOMER_ID");
			stmt.setLong(1, customerID);
			stmt.setInt(2, 5);
			stmt.setDate(3, today);
			stmt.setDate(4, today);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(1));
				plpc.setCustomerID(customerID);
				plpc.setProduct(new Product(rs.getLong(2)));
				long sizeDefinitionID = rs.getLong(3);
				// A null size leaves the SizeDefinition null, so the line covers every size of its
				// product through leaseOfProduct below.
				plpc.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
				leaseLines.add(plpc);
			}
			// The list is read in full and its statement closed before the inserts; the variables
			// are cleared so finally does not close them again.
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = null;
			// Marks in order: lease date, price, customer, product, then the size for leaseOfSize
			// only, then the active flag and the lower bound for CIRCINVENTORY.
			String lease = "insert into SQLEASE (SQLEASE_ID, CUSTOMER_ID, WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID,"
					+ " SIZEDEFINITION_ID, LEASEDATE, QUANTITY, PRICE, TIMESTAMP) select SQLEASE_SEQ.nextval, W.CUSTOMER_ID, WI.WEAREREMPLOYMENT_ID,"
					+ " WE.DISTRIBUTIONPOINT_ID, WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, ?, WI.CIRCINVENTORY, ?, CURRENT_TIMESTAMP from WEARERINVENTORY WI"
					+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID"
					+ " where W.CUSTOMER_ID = ? and WI.PRODUCT_ID = ?";
			// Leaves out garments already in an SQLEASE row with no invoice header, so a second
			// run before invoicing books nothing twice for the same employment, product and size.
			String leaseNotCharged = " and WI.ISACTIVE = ? and WI.CIRCINVENTORY > ?"
					+ " and not exists (select 1 from SQLEASE SL where SL.CUSTOMER_ID = W.CUSTOMER_ID and SL.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
					+ " and SL.PRODUCT_ID = WI.PRODUCT_ID and SL.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID and SL.INVOICEHEADER_ID is null)";
			// Both statements are prepared once and reused for every lease line of the customer.
			leaseOfSize = Transaction.getConnection().prepareStatement(lease + " and WI.SIZEDEFINITION_ID = ?" + leaseNotCharged);
			leaseOfProduct = Transaction.getConnection().prepareStatement(lease + leaseNotCharged);
			for (ProductListPerCustomer plpc : leaseLines) {
				GenericPrice rentPrice = pricesPDHelper.findPrice(2, plpc, today);
				double price = rentPrice != null ? rentPrice.getPrice() : -999.0;
				if (plpc.getSizeDefinition() != null) {
					// Example: a line with a size binds seven values (today, price, customer,
					// product, size, 'Y', 0); a line without one binds six.
					executeUpdate(leaseOfSize, today, price, customerID, plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), "Y", 0);
				} else {
					executeUpdate(leaseOfProduct, today, price, customerID, plpc.getProduct().getID(), "Y", 0);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closes all four; rs and stmt are already null once the first query has finished.
			DbUtils.close(rs, stmt, leaseOfSize, leaseOfProduct);
		}
	}
}
