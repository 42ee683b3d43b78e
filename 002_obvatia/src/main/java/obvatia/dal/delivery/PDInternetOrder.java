/*
 * Reads and writes internet orders and their lines over JDBC on the transaction's connection, and
 * runs the batch jobs built around them. Single-order create, store, load and remove use the SQL
 * strings set in the constructor and the shared binding method, and the after-create and
 * after-store overrides then write the order's lines through createOrStoreLine. loadDetails fills
 * the lines in a separate query. Every list method builds a variant of SELECT and hands it to
 * query, which binds the criteria first and the extra values after them. Status 3 marks an order
 * as processed, and every "not processed" filter compares against it.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.LALogFile;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * The internet orders of the distribution points (INTERNETORDER) with their lines (INTERNETORDERLINE): a stock count
 * (line type 1) or a quantity ordered per product, size and finishing method. An order is not processed until the
 * stock counting service has made its delivery variations and set its status to 3.
 */
@Repository
public class PDInternetOrder extends PersistenceDelegate<InternetOrder> implements IPDInternetOrder {

	/**
	 * The only status value the code tests. Unprocessed means any other status, since the filters
	 * use STATUS <> 3, and processed means exactly 3.
	 */
	private static final int STATUS_PROCESSED = 3;

	/**
	 * read takes the columns by position in this order, 1 to 8. Department comes from the inner
	 * join, so an order whose distribution point row is missing is never returned.
	 */
	private static final String SELECT = "select IO.INTERNETORDER_ID, IO.DISTRIBUTIONPOINT_ID, DP.DEPARTMENT_ID, IO.ORDERDATE, IO.STATUS, IO.CONFIRMATIONTIMESTAMP,"
			+ " IO.SYSTEMUSER_ID, IO.TIMESTAMP from INTERNETORDER IO join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_ID";

	/**
	 * loadDetails reads these columns by position, 1 to 11. Ordering by line id gives a repeatable
	 * order for the list.
	 */
	private static final String SELECT_LINES = "select INTERNETORDERLINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TYPE, QUANTITY, STATUS, FIXEDAMOUNT,"
			+ " NORMSTOCKAMOUNT, STANDARDDELIVERYAMOUNT, DELIVERYVARIATIONS_ID from INTERNETORDERLINE where INTERNETORDER_ID = ? order by INTERNETORDERLINE_ID";

	public PDInternetOrder() {
		// The load statement binds only the order id.
		LOAD = SELECT + " where IO.INTERNETORDER_ID = ?";
		// The id is the last column so that the insert binds in the same order as the update
		// below, whose last parameter is the where id. This lets bindFields serve both statements.
		CREATE = "insert into INTERNETORDER (DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS, CONFIRMATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP, INTERNETORDER_ID) values ("
				+ getParams(7) + ")";
		STORE = "update INTERNETORDER set DISTRIBUTIONPOINT_ID = ?, ORDERDATE = ?, STATUS = ?, CONFIRMATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where INTERNETORDER_ID = ?";
		REMOVE = "delete from INTERNETORDER where INTERNETORDER_ID = ?";
		// for update locks the order row until the transaction ends, while it returns the user and
		// timestamp last written.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INTERNETORDER where INTERNETORDER_ID = ? for update";
	}

	/**
	 * Only the ids of the distribution point and its department are filled in. Their other fields
	 * stay unloaded.
	 */
	private static void read(ResultSet rs, InternetOrder order) throws SQLException {
		order.setID(rs.getLong(1));
		DistributionPoint distributionPoint = new DistributionPoint(rs.getLong(2));
		distributionPoint.setDepartment(new Department(rs.getLong(3)));
		order.setDistributionPoint(distributionPoint);
		order.setDate(rs.getDate(4));
		order.setStatus(rs.getInt(5));
		order.setConfirmationTimestamp(rs.getTimestamp(6));
		order.setSystemUserID(rs.getLong(7));
		order.setTimestamp(rs.getTimestamp(8));
	}

	/**
	 * Parameters 1 to 7 match both the CREATE and the STORE statements, with the id always last.
	 * The order gets the same timestamp that is written, so the object in memory agrees with the
	 * TIMESTAMP column.
	 */
	private long bindFields(PreparedStatement stmt, InternetOrder order, long sysUserID, long id) throws SQLException {
		stmt.setLong(1, order.getDistributionPoint().getID());
		stmt.setDate(2, order.getDate());
		stmt.setInt(3, order.getStatus());
		stmt.setTimestamp(4, order.getConfirmationTimestamp());
		stmt.setLong(5, sysUserID);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(6, now);
		stmt.setLong(7, id);
		order.setTimestamp(now);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, InternetOrder order, long sysUserID) throws Exception {
		// The next table id is drawn before anything is bound, because it fills parameter 7.
		long id = bindFields(stmt, order, sysUserID, getTableNextID("INTERNETORDER"));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InternetOrder order, long sysUserID) throws Exception {
		bindFields(stmt, order, sysUserID, order.getID());
		// No updated row means the order id no longer exists. This is reported as the handler's
		// no-data-found code, the same code loadInfo uses.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** The lines go with the order; a processed line keeps the delivery variation it made. */
	@Override
	protected void actionsAfterCreatePO(InternetOrder order) throws ServerArchipelException {
		// An order without a line list writes no lines.
		if (order.getInternetOrderLines() != null) {
			for (InternetOrderLine line : order.getInternetOrderLines()) {
				// Each line gets a new id and is inserted, even if it already had one.
				createOrStoreLine(order.getID(), line, true);
			}
		}
	}

	@Override
	protected void actionsAfterStorePO(InternetOrder order) throws ServerArchipelException {
		if (order.getInternetOrderLines() != null) {
			for (InternetOrderLine line : order.getInternetOrderLines()) {
				// A line with no id yet (0 or less) is new and is inserted. Any other line updates
				// its existing row.
				createOrStoreLine(order.getID(), line, line.getID() <= 0);
			}
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InternetOrder order) throws Exception {
		ResultSet rs = null;
		try {
			// The statement is the caller's, and only the result set is closed here.
			stmt.setLong(1, order.getID());
			rs = stmt.executeQuery();
			// A missing order raises no-data-found rather than leaving the order unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, order);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(InternetOrder order) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The order always gets a list, which is empty when it has no lines.
		ArrayList<InternetOrderLine> lines = new ArrayList<InternetOrderLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT_LINES);
			stmt.setLong(1, order.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				InternetOrderLine line = new InternetOrderLine(rs.getLong(1));
				line.setProduct(new Product(rs.getLong(2)));
				line.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
				line.setFinishingMethod(new PersistentObjectDesc(rs.getLong(4)));
				line.setType(rs.getByte(5));
				line.setQuantity(rs.getInt(6));
				line.setStatus(rs.getInt(7));
				// The flag is stored as "Y" or "N", and any other value reads as false.
				line.setFixedAmount("Y".equals(rs.getString(8)));
				// getInt gives 0 for a NULL column, so wasNull is what tells "no norm stock"
				// (null) apart from a real 0.
				int normStock = rs.getInt(9);
				line.setNormStockAmount(rs.wasNull() ? null : Double.valueOf(normStock));
				int standardAmount = rs.getInt(10);
				line.setStandardDeliveryAmount(rs.wasNull() ? null : Integer.valueOf(standardAmount));
				// A NULL variation id reads as 0. createOrStoreLine writes 0 or less back as NULL,
				// so the value survives a round trip.
				line.setDeliveryVariationID(rs.getLong(11));
				line.setDbFlag('X');
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		order.setInternetOrderLines(lines);
	}

	/** The orders that meet the criteria (columns of INTERNETORDER, alias IO), without their lines. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without criteria conditions, the statement has no where clause and returns every order.
		return query(SELECT + (where != null ? " where " + where : "") + " order by IO.ORDERDATE, IO.INTERNETORDER_ID", sc, null);
	}

	/** The orders of the query, its criteria's values bound first and then the further values. */
	private ArrayList<InternetOrder> query(String sql, SelectionCriteria sc, Object[] values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InternetOrder> orders = new ArrayList<InternetOrder>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int index = 1;
			// Criteria conditions take the first placeholders. For example, with two bound
			// conditions and values {a, b}, index becomes 3, so a goes to parameter 3 and b to
			// parameter 4.
			if (sc != null && sc.getNoConditions() > 0) {
				doBindVariables(stmt, sc);
				index += sc.getNoOfConditionsUsedToBindVariables();
			}
			if (values != null) {
				for (Object value : values) {
					stmt.setObject(index++, value);
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InternetOrder order = new InternetOrder();
				read(rs, order);
				order.setDbFlag('X');
				orders.add(order);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return orders;
	}

	/** The customer's orders of the date, of the web user's when one is given (not -1). */
	public ArrayList getCollection(Date date, long customerID, long webUserID) throws ServerArchipelException {
		// The value array follows the placeholders: customer, date, and then the web user only
		// when it is not -1.
		return query(SELECT + " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ? and IO.ORDERDATE = ?"
				+ (webUserID != -1 ? " and IO.WEBUSER_ID = ?" : "") + " order by IO.INTERNETORDER_ID", null,
				webUserID != -1 ? new Object[] { customerID, date, webUserID } : new Object[] { customerID, date });
	}

	/**
	 * The customer's orders that are not processed yet, of the web user's when one is given (not -1), of the date when
	 * one is given; with their lines when asked.
	 */
	public ArrayList<InternetOrder> getNotProcessedForCustomer(long customerID, long webUserID, boolean loadLines, Date date) throws ServerArchipelException {
		// Values are added in the same order as the optional clauses below. For example, web user
		// -1 with a date given yields [customer, 3, date].
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(customerID);
		values.add(STATUS_PROCESSED);
		if (webUserID != -1) {
			values.add(webUserID);
		}
		if (date != null) {
			values.add(date);
		}
		ArrayList<InternetOrder> orders = query(SELECT + " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ? and IO.STATUS <> ?"
				+ (webUserID != -1 ? " and IO.WEBUSER_ID = ?" : "") + (date != null ? " and IO.ORDERDATE = ?" : "")
				+ " order by IO.ORDERDATE, IO.INTERNETORDER_ID", null, values.toArray());
		if (loadLines) {
			for (InternetOrder order : orders) {
				// Lines are loaded with one extra query per order.
				loadDetails(order);
			}
		}
		return orders;
	}

	/** The orders of the distribution point that are not processed yet, without their lines. */
	public ArrayList<InternetOrder> getNotProcessedForDistrPoint(long distributionPointID) throws ServerArchipelException {
		return query(SELECT + " where IO.DISTRIBUTIONPOINT_ID = ? and IO.STATUS <> ? order by IO.ORDERDATE, IO.INTERNETORDER_ID", null,
				new Object[] { distributionPointID, STATUS_PROCESSED });
	}

	/** Removes the customer's orders of a date before today that were never processed, with their lines. */
	public void deleteObsoleteData(long customerID) throws ServerArchipelException {
		String orders = "select IO.INTERNETORDER_ID from INTERNETORDER IO join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ? and IO.STATUS <> ? and IO.ORDERDATE < ?";
		// Both deletes use the same cut-off, so they select the same set of orders.
		Date today = ABSUtil.getTruncSysdate();
		// Lines are deleted first because the subquery finds them through their orders. Deleting
		// the orders first would leave the second delete nothing to match their lines.
		update("delete from INTERNETORDERLINE where INTERNETORDER_ID in (" + orders + ")", customerID, STATUS_PROCESSED, today);
		update("delete from INTERNETORDER where INTERNETORDER_ID in (" + orders + ")", customerID, STATUS_PROCESSED, today);
	}

	/** Removes the lines of the product, size and finishing method from the distribution point's orders not processed yet. */
	public void deleteNotProcessedForDistrPoint(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// Lines in processed orders are left untouched.
		update("delete from INTERNETORDERLINE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and INTERNETORDER_ID in"
				+ " (select INTERNETORDER_ID from INTERNETORDER where DISTRIBUTIONPOINT_ID = ? and STATUS <> ?)",
				productID, sizeDefinitionID, finishingMethodID, distributionPointID, STATUS_PROCESSED);
	}

	/** Adds the line to the order; gives the line's new id. */
	public Object createLine(long internetOrderID, InternetOrderLine internetOrderLine) throws ServerArchipelException {
		createOrStoreLine(internetOrderID, internetOrderLine, true);
		// The id was assigned inside createOrStoreLine just before the insert.
		return Long.valueOf(internetOrderLine.getID());
	}

	/** Adds the line to the order (create) or updates it. */
	public void createOrStoreLine(long internetOrderID, InternetOrderLine internetOrderLine, boolean create) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Insert and update list their columns in the same order and both end with the line
			// id, so the single binding sequence below fits either statement.
			stmt = Transaction.getConnection().prepareStatement(create
					? "insert into INTERNETORDERLINE (INTERNETORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TYPE, QUANTITY, STATUS, FIXEDAMOUNT,"
							+ " NORMSTOCKAMOUNT, STANDARDDELIVERYAMOUNT, DELIVERYVARIATIONS_ID, SYSTEMUSER_ID, TIMESTAMP, INTERNETORDERLINE_ID) values (" + getParams(14) + ")"
					: "update INTERNETORDERLINE set INTERNETORDER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, TYPE = ?, QUANTITY = ?,"
							+ " STATUS = ?, FIXEDAMOUNT = ?, NORMSTOCKAMOUNT = ?, STANDARDDELIVERYAMOUNT = ?, DELIVERYVARIATIONS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
							+ " where INTERNETORDERLINE_ID = ?");
			if (create) {
				// A new id is taken before binding because it fills parameter 14.
				internetOrderLine.setID(getTableNextID("INTERNETORDERLINE"));
			}
			stmt.setLong(1, internetOrderID);
			stmt.setLong(2, internetOrderLine.getProduct().getID());
			stmt.setLong(3, internetOrderLine.getSizeDefinition().getID());
			stmt.setLong(4, internetOrderLine.getFinishingMethod().getID());
			stmt.setInt(5, internetOrderLine.getType());
			stmt.setInt(6, internetOrderLine.getQuantity());
			stmt.setInt(7, internetOrderLine.getStatus());
			stmt.setString(8, internetOrderLine.isFixedAmount() ? "Y" : "N");
			if (internetOrderLine.getNormStockAmount() != null) {
				// The norm stock is held as a Double but written through intValue, so its fraction
				// is dropped: 2.7 is stored as 2.
				stmt.setInt(9, internetOrderLine.getNormStockAmount().intValue());
			} else {
				stmt.setNull(9, Types.NUMERIC);
			}
			if (internetOrderLine.getStandardDeliveryAmount() != null) {
				stmt.setInt(10, internetOrderLine.getStandardDeliveryAmount());
			} else {
				stmt.setNull(10, Types.NUMERIC);
			}
			// A variation id of 0 or less is written as NULL.
			if (internetOrderLine.getDeliveryVariationID() > 0) {
				stmt.setLong(11, internetOrderLine.getDeliveryVariationID());
			} else {
				stmt.setNull(11, Types.NUMERIC);
			}
			stmt.setLong(12, getSysUserID());
			stmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(14, internetOrderLine.getID());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Moves the lines of the product (of every size when the size is the star size) from the old finishing method to
	 * the new one in the distribution point's orders not processed yet: the number moved, then the number of the
	 * processed orders' lines left as they were.
	 */
	public ArrayList changeFinishingMethod(long distributionPointID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(productID);
		// The size clause and its value are added only when the size is not the star size. With
		// the star size, every size of the product matches. The string ends at "STATUS " so the
		// two statements below can each complete the test with their own operator.
		String lines = " where PRODUCT_ID = ?" + onlyIf(sizeDefinitionID != sizeStarID, " and SIZEDEFINITION_ID = ?", values, sizeDefinitionID)
				+ " and FINISHINGMETHOD_ID = ? and INTERNETORDER_ID in (select INTERNETORDER_ID from INTERNETORDER where DISTRIBUTIONPOINT_ID = ? and STATUS ";
		// values now follows the where placeholders: product, optional size, old method, point, 3.
		values.addAll(Arrays.asList(oldFinishingMethodID, distributionPointID, STATUS_PROCESSED));
		// The set values come first because they precede the where placeholders. For example, with
		// the star size the update binds [new method, user, time, product, old method, point, 3].
		ArrayList<Object> updateValues = new ArrayList<Object>(Arrays.asList(newFinishingMethodID, getSysUserID(), new Timestamp(System.currentTimeMillis())));
		updateValues.addAll(values);
		ArrayList<Integer> counts = new ArrayList<Integer>();
		// With <> ?, only lines of unprocessed orders are moved.
		counts.add(Integer.valueOf(update("update INTERNETORDERLINE set FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?" + lines + "<> ?)", updateValues.toArray())));
		// The same filter with = ? counts the matching lines in processed orders, which the update
		// left on the old finishing method.
		counts.add(Integer.valueOf((int) selectLong("select count(*) from INTERNETORDERLINE" + lines + "= ?)", 0L, values.toArray())));
		return counts;
	}

	/**
	 * E-mails the quantities still to be delivered at the distribution point (its delivery variations not processed yet,
	 * from today on: one line a date, product, size and amount) to the web users who order for it, through the mail
	 * server of the session's plant (SMTPSERVERNAME, MAILPORT), from the system user's address. Gives the number of
	 * addresses mailed.
	 */
	@Override
	public Object emailFutureDeliveryQty(long distributionPointID) throws ServerArchipelException {
		ArrayList<Object> addresses = selectColumn("select distinct WU.EMAILADDRESS from INTERNETORDER IO join WEBUSER WU on WU.WEBUSER_ID = IO.WEBUSER_ID"
				+ " where IO.DISTRIBUTIONPOINT_ID = ? and WU.EMAILADDRESS is not null order by WU.EMAILADDRESS", distributionPointID);
		// With no address on file, nothing is queried or sent and the result is 0.
		if (addresses.isEmpty()) {
			return Integer.valueOf(0);
		}
		StringBuilder body = new StringBuilder();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Amounts are summed per date, product code and size code over the unprocessed ("N")
			// variations from today on. The left joins keep a variation whose product or size is
			// missing, and its code then reads as null.
			stmt = prepare("select DV.DELIVERYDATE, P.CODE, SD.CODE, sum(DV.AMOUNT) from DELIVERYVARIATIONS DV left join PRODUCT P on P.PRODUCT_ID = DV.PRODUCT_ID"
					+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID where DV.DISTRIBUTIONPOINT_ID = ? and DV.PROCESSED = ?"
					+ " and DV.DELIVERYDATE >= ? group by DV.DELIVERYDATE, P.CODE, SD.CODE order by DV.DELIVERYDATE, P.CODE, SD.CODE", distributionPointID, "N",
					ABSUtil.getTruncSysdate());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each body line is "date;product code;size code;amount". A null code is appended
				// by StringBuilder as the text "null".
				body.append(rs.getDate(1)).append(';').append(rs.getString(2)).append(';').append(rs.getString(3)).append(';').append(rs.getInt(4)).append(System.lineSeparator());
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		PersistentObject plant = getSession().getCurrentBusinessUnit().getPlant();
		MailSender mailSender = new MailSender();
		mailSender.setSmtpServer(AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME"));
		mailSender.setMailPort(AppServer.getInstance().getIntSettingValue(plant, "MAILPORT"));
		String from = (String) selectValue("select EMAIL from SYSUSERPROFILE where SYSUSERPROFILE_ID = ?", getSysUserID());
		// All addresses go in the to field, with no cc or bcc. The subject is the resource text
		// followed by the distribution point id.
		mailSender.sendEmail(addresses.stream().map(String::valueOf).toArray(String[]::new), new String[0], new String[0], from,
				getResourceBundle().getString("msgFuture_delivery_quantities") + " " + distributionPointID, body.toString());
		return Integer.valueOf(addresses.size());
	}

	/**
	 * Makes the customer's stock count orders for the dates: each distribution point counted on the day of the week of a
	 * date (by its stock count schedule, only the one given when not -1; of the departments numbered from and to when
	 * not -1) without an order of that date gets one, of the web user (when not -1), with a stock count line (type 1)
	 * for each product of the point, its norm stock of the day. The languages and the report run name how the orders
	 * are printed, not what they hold. Gives the number of orders made.
	 */
	public Object generateInternetOrders(ArrayList<Date> dates, long customerID, long stockCountScheduleID, long languageID1, long languageID2, long webUserID, long fromDepartmentNo, long toDepartmentNo, long reportRunID) throws ServerArchipelException {
		int made = 0;
		// One timestamp is shared by every order and line made in this run.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Date date : dates) {
			// ISO day of week, 1 for Monday to 7 for Sunday, so a Wednesday gives 3. The same
			// number selects the schedule's DAY_ID and the norm stock amount's day.
			int day = date.toLocalDate().getDayOfWeek().getValue();
			// Optional filters add their values between the day and the date, so the value list
			// stays in placeholder order: customer, day, optional schedule, from and to numbers,
			// date.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, day));
			String filters = onlyIf(stockCountScheduleID != -1, " and S.STOCKCOUNTSCHEDULEDIST_ID = ?", values, stockCountScheduleID)
					+ onlyIf(fromDepartmentNo != -1, " and D.DEPARTMENTNUMBER >= ?", values, fromDepartmentNo)
					+ onlyIf(toDepartmentNo != -1, " and D.DEPARTMENTNUMBER <= ?", values, toDepartmentNo);
			values.add(date);
			// The not exists test skips points that already have an order of the date, so running
			// again for the same date makes no duplicate orders.
			for (Object distributionPointID : selectColumn("select S.DISTRIBUTIONPOINT_ID from STOCKCOUNTSCHEDULEDIST S, DISTRIBUTIONPOINT DP, DEPARTMENT D"
					+ " where DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ? and S.DAY_ID = ?" + filters
					+ " and not exists (select 1 from INTERNETORDER IO where IO.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID and IO.ORDERDATE = ?)"
					+ " order by S.DISTRIBUTIONPOINT_ID", values.toArray())) {
				long orderID;
				try {
					orderID = getTableNextID("INTERNETORDER");
				} catch (SQLException e) {
					// When no id can be drawn, the run stops and reports the orders made so far.
					ExceptionHandlerServer.handle(e);
					return Integer.valueOf(made);
				}
				// New orders start with status 0, and the web user column is NULL when no user is
				// given.
				update("insert into INTERNETORDER (INTERNETORDER_ID, DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS, WEBUSER_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)",
						orderID, distributionPointID, date, 0, webUserID != -1 ? Long.valueOf(webUserID) : null, getSysUserID(), now);
				// Each product of the point gets a type 1 line with quantity 0. The left join
				// leaves NORMSTOCK NULL when the product has no amount for that day, and a point
				// with no products still gets an order with no lines.
				update("insert into INTERNETORDERLINE (INTERNETORDERLINE_ID, INTERNETORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TYPE, QUANTITY,"
						+ " NORMSTOCKAMOUNT, SYSTEMUSER_ID, TIMESTAMP) select INTERNETORDERLINE_SEQ.nextval, ?, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID,"
						+ " ?, ?, A.NORMSTOCK, ?, ? from PRODUCTLISTPERDISTRIBPOINT PLPD join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = PLPD.PRODUCTLISTPERCUSTOMER_ID"
						+ " left join PLPDAMOUNT A on A.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID and A.DAY_ID = ? where PLPD.DISTRIBUTIONPOINT_ID = ?",
						orderID, 1, 0, getSysUserID(), now, day, distributionPointID);
				// The count is of orders, not of lines.
				made++;
			}
		}
		return Integer.valueOf(made);
	}

	/** The orders of the date on the distribution point of the stock count schedule, of the web user's when one is given (not -1). */
	public ArrayList getCollectionForSCS(Date date, long stockCountScheduleID, long webUserID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockCountScheduleID, date));
		// The web user value is added only with its clause, after the schedule and the date.
		return query(SELECT + " join STOCKCOUNTSCHEDULEDIST S on S.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_ID where S.STOCKCOUNTSCHEDULEDIST_ID = ? and IO.ORDERDATE = ?"
				+ onlyIf(webUserID != -1, " and IO.WEBUSER_ID = ?", values, webUserID) + " order by IO.INTERNETORDER_ID", null, values.toArray());
	}

	/** Writes the customer's processed orders into the log, one line an order; gives their number. */
	public Object getProcessedOrdersForCustomer(long customerID, LALogFile logFile) throws ServerArchipelException {
		// Only orders with status exactly 3 are listed.
		ArrayList<InternetOrder> orders = query(SELECT + " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ? and IO.STATUS = ?"
				+ " order by IO.ORDERDATE, IO.INTERNETORDER_ID", null, new Object[] { customerID, STATUS_PROCESSED });
		for (InternetOrder order : orders) {
			logFile.write("Internet order " + order.getID() + " of " + order.getDate() + " for distribution point " + order.getDistributionPoint().getID() + " is processed");
		}
		return Integer.valueOf(orders.size());
	}

	public int returnStdAmount(long standardDeliveryLineID, Date orderDate, long customerID, long departmentID, double standardDeliveryAmount) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInternetOrder.returnStdAmount");
	}

	/**
	 * The standard delivery amount that an order of the date gets: none (0) when the standard delivery line is not
	 * active on the date or the department is not delivered on its day of the week, else the amount given.
	 */
	public int returnStdAmount(long standardDeliveryLineID, Date orderDate, long customerID, long departmentID, int standardDeliveryAmount) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Both counts come from one query on DUAL. The first is 1 when the line is active on
			// the date, with DATEACTIVE inclusive and DATEINACTIVE exclusive. The second counts
			// no-delivery entries for the department on the date's day.
			stmt = Transaction.getConnection().prepareStatement("select (select count(*) from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = ?"
					+ " and (DATEACTIVE is null or DATEACTIVE <= ?) and (DATEINACTIVE is null or DATEINACTIVE > ?)),"
					+ " (select count(*) from DEPARTMENTNODELIVERYDAY where DEPARTMENT_ID = ? and DAY_ID = ?) from DUAL");
			stmt.setLong(1, standardDeliveryLineID);
			stmt.setDate(2, orderDate);
			stmt.setDate(3, orderDate);
			stmt.setLong(4, departmentID);
			// The day is computed by ABSUtil.getABSDayOfWeek, not by the ISO numbering used in
			// generateInternetOrders.
			stmt.setInt(5, ABSUtil.getABSDayOfWeek(orderDate));
			rs = stmt.executeQuery();
			rs.next();
			// For example, an active line with no no-delivery entry and amount 12 gives 12. If
			// DATEINACTIVE equals the order date, the first count is 0 and the result is 0.
			return rs.getInt(1) > 0 && rs.getInt(2) == 0 ? standardDeliveryAmount : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// When the handler returns after an SQL error, the amount is 0.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
