/*
 * Maps standard delivery lines and runs the queries and bulk updates that invoicing, planning and
 * delivery screens need on them. Reading a row fills its delivery scheme, with the customer's
 * delivery days, and its season, with its weeks, through extra queries, and the lists built by
 * lines also load each line's temporary delivery stops. Creating a line passes through
 * actionsAfterCreatePO, which writes the line's standard amounts per day to its product at the
 * distribution point and creates its new stops, so create and storeAll share that path. The field
 * tables fill the product-list lines, products at distribution points and stops that lines refer
 * to.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.product.Activity;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The STANDARDDELIVERYLINE rows: a product of a customer's product list (PRODUCTLISTPERCUSTOMER_ID) on the
 * standard delivery of a distribution point (through its product list per distribution point), in force from
 * its active date up to its inactive date, of a season (with its weeks) where it has one.
 */
@Repository
public class PDStandardDeliveryLine extends PDTable<StandardDeliveryLine> implements IPDStandardDeliveryLine {

	private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

	public PDStandardDeliveryLine() {
		// The order of the columns listed here is the order in which readColumns reads and
		// bindColumns binds them, so a column added here needs both changed together.
		super("STANDARDDELIVERYLINE", "STANDARDDELIVERY_ID, DATEACTIVE", "STANDARDDELIVERY_ID", "PRODUCTLISTPERCUSTOMER_ID",
				"PRODUCTLISTPERDISTRIBPOINT_ID", "DATEACTIVE", "DATEINACTIVE", "LOCATION", "FIXEDRENTQUANTITY", "DELIVERYSCHEME_ID", "QTYFREEOFCHARGE", "FREEQTYFREQUENCY", "SEASON_ID");
	}

	@Override
	protected StandardDeliveryLine newRow(long id) {
		return new StandardDeliveryLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StandardDeliveryLine sdl) throws SQLException {
		sdl.setStandardDelivery(new StandardDelivery(rs.getLong(index++)));
		// PRODUCTLISTPERCUSTOMER_ID is kept as a bare id, 0 for NULL, while the product at the
		// distribution point becomes an object or null by wasNull.
		sdl.setProductListPerCustomerID(rs.getLong(index++));
		long plpdpID = rs.getLong(index++);
		sdl.setProductListPerDistrPoint(rs.wasNull() ? null : new ProductListPerDistributionPoint(plpdpID));
		sdl.setDateActive(rs.getDate(index++));
		sdl.setDateInactive(rs.getDate(index++));
		sdl.setLocation(rs.getString(index++));
		sdl.setFixedRentQuantity(rs.getInt(index++));
		long deliverySchemeID = rs.getLong(index++);
		// The product-list line id read above is needed here to find the customer whose delivery
		// days the scheme gets, so the two reads must keep this order.
		sdl.setDeliveryScheme(rs.wasNull() ? null : loadDeliveryScheme(deliverySchemeID, sdl.getProductListPerCustomerID()));
		sdl.setQtyFreeOfCharge(rs.getInt(index++));
		sdl.setFreeQtyFrequency(rs.getInt(index++));
		// A line with a season runs one query for its weeks and one with a delivery scheme
		// another, so a list of lines costs up to two extra queries per line.
		long seasonID = rs.getLong(index++);
		if (!rs.wasNull()) {
			sdl.setSeason(new Season(seasonID));
			sdl.getSeason().setAllWeeks(PDSeason.loadWeeks(seasonID));
		}
		return index;
	}

	/** The line's delivery scheme with the days of the week on which it delivers the customer of the line (not suspended). */
	private static CustomerDeliverySchemePerWeek loadDeliveryScheme(long deliverySchemeID, long plpcID) throws SQLException {
		CustomerDeliverySchemePerWeek deliveryScheme = new CustomerDeliverySchemePerWeek(deliverySchemeID);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The left join keeps the scheme's row even when the customer has no days for it, in
			// which case DAY_ID is NULL and the day list stays empty; SUSPENDED NULL or 0 counts
			// as not suspended.
			stmt = Transaction.getConnection().prepareStatement("select DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK, CDS.DAY_ID from DELIVERYSCHEME DS"
					+ " left join CUSTOMERDELIVERYSCHEME CDS on CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID and (CDS.SUSPENDED is null or CDS.SUSPENDED = ?)"
					+ " and CDS.CUSTOMER_ID = (select CUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?)"
					+ " where DS.DELIVERYSCHEME_ID = ? order by CDS.DAY_ID");
			stmt.setInt(1, 0);
			stmt.setLong(2, plpcID);
			stmt.setLong(3, deliverySchemeID);
			rs = stmt.executeQuery();
			ArrayList<Day> days = new ArrayList<Day>();
			while (rs.next()) {
				// Code, frequency and offset repeat on every row and are simply set again; if the
				// scheme id has no row, the loop never runs and the scheme keeps only its id and
				// an empty day list.
				deliveryScheme.setCode(rs.getString(1));
				deliveryScheme.setFrequency(rs.getInt(2));
				deliveryScheme.setOffsetWeek(rs.getInt(3));
				long dayID = rs.getLong(4);
				if (!rs.wasNull()) {
					days.add(new Day(dayID));
				}
			}
			deliveryScheme.setAllDays(days);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryScheme;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StandardDeliveryLine sdl) throws SQLException {
		setID(stmt, index++, sdl.getStandardDelivery());
		stmt.setLong(index++, sdl.getProductListPerCustomerID());
		setID(stmt, index++, sdl.getProductListPerDistrPoint());
		// The active date is bound as given; the inactive date gets a typed DATE null when
		// missing.
		stmt.setDate(index++, sdl.getDateActive());
		if (sdl.getDateInactive() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setDate(index++, sdl.getDateInactive());
		}
		stmt.setString(index++, sdl.getLocation());
		stmt.setInt(index++, sdl.getFixedRentQuantity());
		setID(stmt, index++, sdl.getDeliveryScheme());
		stmt.setInt(index++, sdl.getQtyFreeOfCharge());
		stmt.setInt(index++, sdl.getFreeQtyFrequency());
		setID(stmt, index++, sdl.getSeason());
		return index;
	}

	/** Inserts the line; its standard amounts per day of the week go to its product at the distribution point. */
	@Override
	public void create(StandardDeliveryLine sdl, boolean logUniqueConstrainedException) throws ServerArchipelException {
		// The flag is not passed on; the line goes through the plain create and its after-create
		// step.
		create(sdl);
	}

	/** A new line's standard amounts go to its product at the distribution point; its temporary stops flagged to insert are created for it. */
	@Override
	protected void actionsAfterCreatePO(StandardDeliveryLine sdl) throws ServerArchipelException {
		// This runs after the insert, so the line has its id when its stops are created; without a
		// product at the distribution point no amounts are stored.
		if (sdl.getProductListPerDistrPoint() != null) {
			PDProductListPerDistributionPoint.storeAmounts(sdl.getProductListPerDistrPoint().getID(), sdl.getAllAmounts(), "STANDARDAMOUNT", getSysUserID());
		}
		if (sdl.getTemporaryDeliveryStops() != null) {
			for (Object stop : sdl.getTemporaryDeliveryStops()) {
				if (((TemporaryDeliveryStop) stop).getDbFlag() == 'I') {
					((TemporaryDeliveryStop) stop).setStandardDeliveryLine(sdl);
					pdTemporaryDeliveryStop.create((TemporaryDeliveryStop) stop);
				}
			}
		}
	}

	/** A line is loaded with its temporary delivery stops. */
	@Override
	public void loadDetails(StandardDeliveryLine sdl) throws ServerArchipelException {
		// Each call runs one query for the line's stops, and lines calls it for every line it
		// returns.
		sdl.setTemporaryDeliveryStops(pdTemporaryDeliveryStop.loadAllForStandardDeliveryLine(sdl));
	}

	/**
	 * Loads the line's product at the distribution point: its product, size and finishing method with their codes, its
	 * norm stock per day of the week, and the line's standard amounts per day.
	 */
	private void loadProductAtDistributionPoint(StandardDeliveryLine sdl) throws ServerArchipelException {
		ProductListPerDistributionPoint plpdp = sdl.getProductListPerDistrPoint();
		if (plpdp == null) {
			return;
		}
		// The product at the distribution point is loaded first because its product, size and
		// finishing method references come from that load.
		pdProductListPerDistributionPoint.load(plpdp);
		genericLoadInfo(plpdp.getProduct());
		genericLoadInfo(plpdp.getSizeDefinition());
		genericLoadInfo(plpdp.getFinishingMethod());
		ArrayList<AmountPerDay> standardAmounts = new ArrayList<AmountPerDay>();
		ArrayList<AmountPerDay> normStock = new ArrayList<AmountPerDay>();
		// Each PLPDAMOUNT row feeds both lists: a row with day 2, standard amount 5 and norm stock
		// 8 adds 5 for day 2 to the line and 8 for day 2 to the product at the distribution point.
		for (int[] amounts : queryObjects("select DAY_ID, STANDARDAMOUNT, NORMSTOCK from PLPDAMOUNT where PRODUCTLISTPERDISTRIBPOINT_ID = ? order by DAY_ID",
				rs -> new int[] { rs.getInt(1), rs.getInt(2), rs.getInt(3) }, Long.valueOf(plpdp.getID()))) {
			standardAmounts.add(new AmountPerDay(amounts[0], amounts[1]));
			normStock.add(new AmountPerDay(amounts[0], amounts[2]));
		}
		sdl.setAllAmounts(standardAmounts);
		plpdp.setAllAmounts(normStock);
	}

	/**
	 * Ends today the lines still in force on the distribution point (dipID above 0) or on every distribution
	 * point of the department (depID above 0).
	 */
	@Override
	public void inactivateSDLForDepartmentDistributionPoint(long depID, long dipID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Lines already ended today or earlier are left alone; the others get today as their
			// end date.
			stmt = Transaction.getConnection().prepareStatement("update STANDARDDELIVERYLINE set DATEINACTIVE = trunc(sysdate), SYSTEMUSER_ID = ?,"
					+ " TIMESTAMP = ? where (DATEINACTIVE is null or DATEINACTIVE > trunc(sysdate)) and STANDARDDELIVERY_ID in"
					+ " (select SD.STANDARDDELIVERY_ID from STANDARDDELIVERY SD join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID"
					+ (dipID > 0 ? " where DP.DISTRIBUTIONPOINT_ID = ?)" : " where DP.DEPARTMENT_ID = ?)"));
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			// A dipID above 0 wins over depID; otherwise the department id is bound whatever its
			// value, against the department condition built above.
			stmt.setLong(3, dipID > 0 ? dipID : depID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The lines of the product list per customer, by standard delivery and start. */
	@Override
	public ArrayList loadAllForPLPC(long plpcID) throws ServerArchipelException {
		return lines(plpcID, true, null, false);
	}

	/** Gives the product at the distribution point a standard delivery line from today on the distribution point's standard delivery, for its product-list line, unless a line delivers it already or the point has no standard delivery. */
	@Override
	public void createNotExistingSDL(long plpdpID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// Any line for the product at the distribution point, even an ended one, stops the
		// creation.
		if (existsLinesForProductListDistributionPoint(plpdpID)) {
			return;
		}
		Date today = new Date(System.currentTimeMillis());
		// The lowest standard delivery id at the point is taken, not the lowest sequence number;
		// no delivery or no product-list line both end at the -1 fallback and the early return.
		long standardDeliveryID = selectLong("select min(SD.STANDARDDELIVERY_ID) from STANDARDDELIVERY SD join PRODUCTLISTPERDISTRIBPOINT P"
				+ " on P.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID where P.PRODUCTLISTPERDISTRIBPOINT_ID = ?", -1L, Long.valueOf(plpdpID));
		long plpcID = selectLong("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = ?", -1L,
				Long.valueOf(plpdpID));
		if (standardDeliveryID <= 0 || plpcID <= 0) {
			return;
		}
		// The new line has id -1 until created, starts today and has no end date, delivery scheme
		// or season; create also passes it through actionsAfterCreatePO.
		StandardDeliveryLine sdl = new StandardDeliveryLine(-1L);
		sdl.setStandardDelivery(new StandardDelivery(standardDeliveryID));
		sdl.setProductListPerCustomerID(plpcID);
		sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(plpdpID));
		sdl.setDateActive(today);
		create(sdl);
	}

	/** Deletes the customer's standard delivery lines (of the products of the activity, when given) that start after the date. */
	@Override
	public void deleteFutureSDLofCustomer(long customerID, Date inactiveDate, Activity activity) throws ServerArchipelException {
		// Only lines starting strictly after the date are deleted; a line starting on it is kept.
		updateLinesOfCustomer("DELETE FROM STANDARDDELIVERYLINE WHERE DATEACTIVE > ?", customerID, activity, inactiveDate);
	}

	/** True when a standard delivery line delivers the product at the distribution point. */
	@Override
	public boolean existsLinesForProductListDistributionPoint(long plpdpID) throws ServerArchipelException {
		// Any row, ended or not, makes this true.
		return selectValue("select 1 from STANDARDDELIVERYLINE where PRODUCTLISTPERDISTRIBPOINT_ID = ?", Long.valueOf(plpdpID)) != null;
	}

	/**
	 * The lines of the product list per customer in force in the period, with their product-list line, their temporary
	 * delivery stops and their product at the distribution point, whose cost center the rent is billed to.
	 */
	@Override
	public ArrayList<StandardDeliveryLine> getSDLToInvoice(long plpcID, Date invoiceDate, Date endDate) throws ServerArchipelException {
		return getSDLToInvoice(plpcID, invoiceDate, endDate, false, 0);
	}

	/**
	 * As above from the start date; with invoiceInactiveCPLProducts (the setting INVOICEINACTIVECPLPRODUCT) also the
	 * lines that ended before the period; with onlyFreeOfCharge only the lines with a quantity free of charge.
	 */
	@Override
	public ArrayList getSDLToInvoice(long plpcID, Date startDate, Date endDate, boolean onlyFreeOfCharge, int invoiceInactiveCPLProducts) throws ServerArchipelException {
		ArrayList<StandardDeliveryLine> lines = new ArrayList<StandardDeliveryLine>();
		ProductListPerCustomer plpc = null;
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(plpcID), SelectionCriteria.AND);
		// All lines of the product-list line are read and then filtered here: a line is kept if it
		// starts no later than the end date, has a free quantity when onlyFreeOfCharge, and,
		// unless the setting is non-zero, has no end date or ends after the start date.
		for (StandardDeliveryLine sdl : getCollection(sc)) {
			// Because after is strict, a line whose inactive date equals the start date is left
			// out when the setting is 0, while one starting on the end date is kept.
			if (!sdl.getDateActive().after(endDate) && (!onlyFreeOfCharge || sdl.getQtyFreeOfCharge() > 0)
					&& (invoiceInactiveCPLProducts != 0 || sdl.getDateInactive() == null || sdl.getDateInactive().after(startDate))) {
				if (lines.isEmpty()) {
					// The product-list line is loaded once, for the first line kept, and the same
					// object is set on every later line; when no line is kept it is never loaded.
					plpc = new ProductListPerCustomer(plpcID);
					pdProductListPerCustomer.load(plpc);
				}
				sdl.setProductListPerCustomer(plpc);
				sdl.setTemporaryDeliveryStops(pdTemporaryDeliveryStop.loadAllForStandardDeliveryLine(sdl));
				if (sdl.getProductListPerDistrPoint() != null) {
					// The product at the distribution point and its distribution point are loaded
					// only when the line has one.
					genericLoad(sdl.getProductListPerDistrPoint());
					genericLoad(sdl.getProductListPerDistrPoint().getDistributionPoint());
				}
				lines.add(sdl);
			}
		}
		return lines;
	}

	/**
	 * The lines in force on the end date with a quantity free of charge, of the product, size and finishing method at
	 * the distribution point of the cost center; see freeOfChargeLines.
	 */
	@Override
	public ArrayList getSDLinesWithFreeOfCharge(long productID, long sizeDefID, long finishingMethodID, long costCenterID, long distributionPointID, Date endDate, int invoiceFrequencyID) throws ServerArchipelException {
		// The end date is passed as both start and end, so only lines in force on that day remain:
		// started on or before it and ending after it.
		return freeOfChargeLines(productID, sizeDefID, finishingMethodID, costCenterID, distributionPointID, endDate, endDate, invoiceFrequencyID);
	}

	/**
	* The lines with a quantity free of charge, in force at some time from the start to the end date, of the
	* product, size and finishing method (through their product at the distribution point) at the distribution point
	* of the cost center; each with its product-list line and its product at the distribution point loaded, by start. The
	* product at the distribution point takes the number and texts of the invoice frequency (the customer's activities') as
	* the frequency of its free quantities.
	*/
	private ArrayList<StandardDeliveryLine> freeOfChargeLines(long productID, long sizeDefID, long finishingMethodID, long costCenterID, long distributionPointID,
			Date startDate, Date endDate, int invoiceFrequencyID) throws ServerArchipelException {
		ArrayList<StandardDeliveryLine> lines = new ArrayList<StandardDeliveryLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Values follow the placeholders: 0 for the free quantity, the end date against
			// DATEACTIVE, the start date against DATEINACTIVE, then point, cost center, product,
			// size and finishing method; a line counts when it starts by the end and ends after
			// the start.
			stmt = prepare(select + " where QTYFREEOFCHARGE > ? and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) and PRODUCTLISTPERDISTRIBPOINT_ID in"
					+ " (select PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID"
					+ " and PLPDP.DISTRIBUTIONPOINT_ID = ? and DP.COSTCENTER_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ?)"
					+ " order by DATEACTIVE, STANDARDDELIVERYLINE_ID", Integer.valueOf(0), endDate, startDate, Long.valueOf(distributionPointID), Long.valueOf(costCenterID), Long.valueOf(productID),
					Long.valueOf(sizeDefID), Long.valueOf(finishingMethodID));
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// With no lines the frequency, its descriptions and the distribution point are not read at
		// all.
		if (lines.isEmpty()) {
			return lines;
		}
		// 0 is the fallback when the invoice frequency id matches no row.
		int frequencyNumber = (int) selectLong("select INVOICEFREQUENCYNUMBER from INVOICEFREQUENCY where INVOICEFREQUENCY_ID = ?", 0, Long.valueOf(invoiceFrequencyID));
		ArrayList<DescriptionObject> frequencyDescriptions = loadDescriptions("INVOICEFREQUENCY_DESC", "INVOICEFREQUENCY_ID", invoiceFrequencyID);
		// Every line's product at the distribution point is at the one distribution point asked for.
		DistributionPoint point = new DistributionPoint(distributionPointID);
		genericLoad(point);
		for (StandardDeliveryLine sdl : lines) {
			ProductListPerCustomer plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
			pdProductListPerCustomer.load(plpc);
			sdl.setProductListPerCustomer(plpc);
			// The IN condition on PRODUCTLISTPERDISTRIBPOINT_ID leaves out lines without one,
			// since NULL matches no IN list, so every line here has a product at the distribution
			// point to load.
			pdProductListPerDistributionPoint.load(sdl.getProductListPerDistrPoint());
			sdl.getProductListPerDistrPoint().setDistributionPoint((DistributionPoint) point.makeCopy());
			sdl.getProductListPerDistrPoint().setFreeQtyFrequencyFromCustomerActivities(frequencyNumber);
			sdl.getProductListPerDistrPoint().setFreeQtyFrequencyDescriptionFromCustomerActivities(new ArrayList<DescriptionObject>(frequencyDescriptions));
		}
		return lines;
	}

	/** The lines with a quantity free of charge in force at some time in the invoice period; as getSDLinesWithFreeOfCharge. */
	@Override
	public ArrayList getSDLinesWithFreeOfChargeInCplPerDate(long productID, long sizeDefID, long finishingMethodID, long costCenterID, long distributionPointID, Date startDate, Date endDate, int invoiceFrequencyID) throws ServerArchipelException {
		return freeOfChargeLines(productID, sizeDefID, finishingMethodID, costCenterID, distributionPointID, startDate, endDate, invoiceFrequencyID);
	}

	/**
	 * The lines of the distribution point's standard deliveries that are in force on the delivery date and deliver a
	 * standard amount on its day of the week (the distribution point is the customer's, of its department).
	 */
	@Override
	public ArrayList getStandardDeliveriesLines(long custID, long deptID, long distribPointID, int dayNo, Timestamp deliveryDate) throws ServerArchipelException {
		ArrayList<StandardDeliveryLine> lines = new ArrayList<StandardDeliveryLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(select + " where STANDARDDELIVERY_ID in (select STANDARDDELIVERY_ID from STANDARDDELIVERY"
					+ " where DISTRIBUTIONPOINT_ID = ?) and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?)"
					+ " and PRODUCTLISTPERDISTRIBPOINT_ID in (select PRODUCTLISTPERDISTRIBPOINT_ID from PLPDAMOUNT where DAY_ID = ? and STANDARDAMOUNT > ?)"
					+ " order by STANDARDDELIVERY_ID, STANDARDDELIVERYLINE_ID");
			// The delivery timestamp becomes a java.sql.Date for the two date placeholders; a line
			// ending on that date is not in force since the test is >.
			Date date = new Date(deliveryDate.getTime());
			stmt.setLong(1, distribPointID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			// dayNo is matched against DAY_ID, and only amounts above the 0 bound next count.
			stmt.setInt(4, dayNo);
			stmt.setInt(5, 0);
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	@Override
	/**
	 * The lines of the customer's product, size and finishing method in force in the period that no temporary delivery
	 * stop overlapping the period holds yet; the stops of the given ids (kept and given the period) are such stops too.
	 */
	public ArrayList getStandardDeliveriesLinesWithoutOverlappingTempDelStop(long customerID, long productID, long sizeID, long fmID, Date tempDelStopStartDate, Date tempDelStopEndDate, Object overlappingTempDelStopIDs) throws ServerArchipelException {
		ArrayList<StandardDeliveryLine> lines = new ArrayList<StandardDeliveryLine>();
		// The ids must come as an ArrayList of Numbers; null counts as none and leaves out the IN
		// clause.
		ArrayList<?> keptStopIDs = overlappingTempDelStopIDs != null ? (ArrayList<?>) overlappingTempDelStopIDs : new ArrayList<Object>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A line is excluded when one of its stops starts by the period end and has no end or
			// ends on or after the period start, or when it holds one of the given stop ids
			// whatever its dates.
			stmt = Transaction.getConnection().prepareStatement(select + " where PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER"
					+ " where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?)"
					+ " and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) and not exists (select 1 from TEMPORARYDELIVERYSTOP T"
					+ " where T.STANDARDDELIVERYLINE_ID = STANDARDDELIVERYLINE.STANDARDDELIVERYLINE_ID and ((T.STARTDATE <= ? and (T.ENDDATE is null or T.ENDDATE >= ?))"
					+ (keptStopIDs.isEmpty() ? "" : " or T.TEMPORARYDELIVERYSTOP_ID in " + ABSUtil.addMarksInSQLStatement(keptStopIDs.size())) + "))"
					+ " order by STANDARDDELIVERYLINE_ID");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeID);
			stmt.setLong(index++, fmID);
			// The line dates come first (end against DATEACTIVE, start against DATEINACTIVE), then
			// the stop dates (end against STARTDATE, start against ENDDATE), then the kept ids in
			// list order, one placeholder each.
			stmt.setDate(index++, tempDelStopEndDate);
			stmt.setDate(index++, tempDelStopStartDate);
			stmt.setDate(index++, tempDelStopEndDate);
			stmt.setDate(index++, tempDelStopStartDate);
			for (Object id : keptStopIDs) {
				stmt.setLong(index++, ((Number) id).longValue());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	/** As the sum of the standard amounts, whole. */
	@Override
	public int getSumOfStandardDelAmountForAutoSoil(long customerID, long productID, long sizeID, long finishingMethodID, long dayID) throws ServerArchipelException {
		// Without the percentage option the plain sum is returned.
		return getSumOfStandardDelAmountForAutoSoil(customerID, productID, sizeID, finishingMethodID, dayID, false, 0);
	}

	/** The customer's standard delivery amount of the product, size and finishing method on the day of the week, over the standard delivery lines in force today that soil is counted from automatically; with isPercentageOption, that percentage of it, rounded. */
	@Override
	public int getSumOfStandardDelAmountForAutoSoil(long customerID, long productID, long sizeID, long finishingMethodID, long dayID, boolean isPercentageOption, double percentage) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		// Values follow the placeholders in order: day, customer, product, whatever idCondition
		// adds for size and finishing method, then today twice for the line dates.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(Long.valueOf(dayID), Long.valueOf(customerID), Long.valueOf(productID)));
		String ofLine = idCondition("P.SIZEDEFINITION_ID", sizeID, values) + " and "
				+ idCondition("P.FINISHINGMETHOD_ID", finishingMethodID, values);
		values.addAll(Arrays.asList(today, today));
		// A sum over no rows gives the 0 fallback.
		long sum = selectLong("select sum(A.STANDARDAMOUNT) from PLPDAMOUNT A where A.DAY_ID = ? and A.PRODUCTLISTPERDISTRIBPOINT_ID in"
				+ " (select SDL.PRODUCTLISTPERDISTRIBPOINT_ID from STANDARDDELIVERYLINE SDL join PRODUCTLISTPERCUSTOMER P"
				+ " on P.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID where P.CUSTOMER_ID = ? and P.PRODUCT_ID = ?"
				+ " and " + ofLine + " and SDL.DATEACTIVE <= ?"
				+ " and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?))", 0, values.toArray());
		// Example: a sum of 37 with percentage 50 gives 18.5, which Math.round makes 19; the long
		// sum is cast to int in both cases.
		return isPercentageOption ? (int) Math.round(sum * percentage / 100) : (int) sum;
	}

	/** The lines of the standard delivery, by start, each with its product at the distribution point (as the copy of a distribution point's lines reads them). */
	@Override
	public ArrayList<StandardDeliveryLine> loadAll(long standardDeliveryID) throws ServerArchipelException {
		// The lines come with their stops from lines; each then gets its product at the
		// distribution point, its codes and its amounts, one set of queries per line.
		ArrayList<StandardDeliveryLine> lines = lines(standardDeliveryID, false, null, false);
		for (StandardDeliveryLine sdl : lines) {
			loadProductAtDistributionPoint(sdl);
		}
		return lines;
	}

	/**
	 * The lines of the standard delivery (of the product-list line, forPLPC), with the date those in force on it; with
	 * onlyEndDate those without an end date; with a day of the week (not -1), those whose product at the distribution
	 * point has a standard amount on that day (PLPDAMOUNT). Names are read by the client from the lines.
	 */
	@Override
	public ArrayList<StandardDeliveryLine> loadAll(long standardDeliveryID, boolean forPLPC, Date cDate, long languageID, int dayOfWeek, boolean onlyEndDate,
			boolean onlyActive, boolean forWeb) throws ServerArchipelException {
		// The date filters only when onlyActive or forWeb is set; otherwise every line of the
		// delivery is returned.
		return lines(standardDeliveryID, forPLPC, onlyActive || forWeb ? cDate : null, onlyEndDate, dayOfWeek);
	}

	/** The lines of the standard delivery (of the product-list line, forPLPC), with a date those in force on it. */
	@Override
	public ArrayList loadAll(long standardDeliveryID, boolean forPLPC, Object cDate, int languageID, boolean loadAllDays) throws ServerArchipelException {
		// cDate must be a java.sql.Date or null; null returns every line.
		return lines(standardDeliveryID, forPLPC, (Date) cDate, false);
	}

	/** As the load of eight parameters; the customer is that of the product-list line. */
	@Override
	public ArrayList loadAll(long plpcID, boolean forPLPC, Object cDate, int languageID, long customerID, boolean onlyEndDate, boolean onlyActive,
			boolean forWeb, boolean loadAllDays) throws ServerArchipelException {
		// The first id belongs to a standard delivery or a product-list line depending on forPLPC,
		// the date filters only with onlyActive or forWeb, and there is no day-of-week filter.
		return lines(plpcID, forPLPC, onlyActive || forWeb ? (Date) cDate : null, onlyEndDate);
	}

	/** The lines of the standard delivery or product-list line (forPLPC), in force on the date when there is one, only open ones with onlyOpen. */
	private ArrayList<StandardDeliveryLine> lines(long id, boolean forPLPC, Date date, boolean onlyOpen) throws ServerArchipelException {
		return lines(id, forPLPC, date, onlyOpen, -1);
	}

	/** As the lines above, of the day of the week (not -1): those whose product at the distribution point has a standard amount on that day. */
	private ArrayList<StandardDeliveryLine> lines(long id, boolean forPLPC, Date date, boolean onlyOpen, int dayOfWeek) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// forPLPC chooses which column the id is matched against.
		sc.addCondition(forPLPC ? "PRODUCTLISTPERCUSTOMER_ID" : "STANDARDDELIVERY_ID", SelectionCriteria.EQUAL, Long.valueOf(id), SelectionCriteria.AND);
		if (onlyOpen) {
			// onlyOpen adds an IS NULL test on the inactive date to the criteria, keeping only
			// open-ended lines.
			sc.addCondition("DATEINACTIVE", SelectionCriteria.IS_NULL, null, SelectionCriteria.AND, 0);
		}
		ArrayList<String> conditions = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		// Conditions the criteria do not express are gathered as SQL text with their values in the
		// same order; with a date and day 3 the values are date, date, 3, 0.
		if (date != null) {
			conditions.add("DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?)");
			values.addAll(Arrays.asList(date, date));
		}
		if (dayOfWeek != -1) {
			conditions.add("PRODUCTLISTPERDISTRIBPOINT_ID in (select PRODUCTLISTPERDISTRIBPOINT_ID from PLPDAMOUNT where DAY_ID = ? and STANDARDAMOUNT > ?)");
			values.addAll(Arrays.asList(Integer.valueOf(dayOfWeek), Integer.valueOf(0)));
		}
		// Without extra conditions the plain criteria query is used; otherwise selectInOrder runs
		// them joined with and.
		ArrayList<StandardDeliveryLine> lines = conditions.isEmpty() ? getCollection(sc)
				: selectInOrder(String.join(" and ", conditions), sc, values.toArray());
		for (StandardDeliveryLine sdl : lines) {
			// Every returned line gets its temporary stops, one query each.
			loadDetails(sdl);
		}
		return lines;
	}

	/**
	 * Saves the lines of the standard delivery by their db flag; a new line's standard amounts per day go to its
	 * product at the distribution point, as create does.
	 */
	@Override
	public void storeAll(long standardDeliveryID, ArrayList<StandardDeliveryLine> standardDeliveryLines) throws ServerArchipelException {
		for (StandardDeliveryLine sdl : standardDeliveryLines) {
			// Every line is pointed at the given standard delivery before saving, whatever it held
			// before.
			sdl.setStandardDelivery(new StandardDelivery(standardDeliveryID));
			// New lines go through create so their amounts and stops are written; the others are
			// handled by storeByFlag according to their own flag.
			if (sdl.getDbFlag() == 'I') {
				create(sdl, false);
			} else {
				storeByFlag(sdl);
			}
		}
	}

	/** Sets the column of the table's rows whose key column holds the id (the lines of a standard delivery). */
	@Override
	public void updateColumn(String tableName, String keyColumn, Long objID, String column, String value, int sqlType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only the value, user, time and id are bound; the table, key and column names go into
			// the statement text as given, so they must be names the table has.
			stmt = Transaction.getConnection().prepareStatement("update " + tableName + " set " + column + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + keyColumn + " = ?");
			// The value string is bound with the caller's SQL type, leaving the conversion to the
			// driver.
			stmt.setObject(1, value, sqlType);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, objID.longValue());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The lines of the product list per customer take its period: the start date when one is given, and the
	 * inactive date.
	 */
	@Override
	public void updateSDLLifespan(long productListPerCustomerID, Date date, Date dateInactive) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Without a start date DATEACTIVE is left unchanged, while a null inactive date clears
			// the end date to NULL rather than leaving it.
			stmt = Transaction.getConnection().prepareStatement("update STANDARDDELIVERYLINE set " + (date != null ? "DATEACTIVE = ?, " : "")
					+ "DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?");
			// Index trace: with a start date the values go to 1 to 5 (date, inactive date, user,
			// time, id); without one, to 1 to 4.
			int index = 1;
			if (date != null) {
				stmt.setDate(index++, date);
			}
			if (dateInactive == null) {
				stmt.setNull(index++, Types.DATE);
			} else {
				stmt.setDate(index++, dateInactive);
			}
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index, productListPerCustomerID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Ends the customer's standard delivery lines (of the products of the activity, when given) that run past the date on that date. */
	@Override
	public void updateStandardDeliveryLineEndDate(long customerID, Date inactiveDate, Activity activity) throws ServerArchipelException {
		// The date is bound twice, as the new end date and as the bound that picks the lines;
		// lines already ending on or before it are left alone.
		updateLinesOfCustomer("UPDATE STANDARDDELIVERYLINE SET DATEINACTIVE = ? WHERE (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", customerID, activity,
				inactiveDate, inactiveDate);
	}

	/** Runs the statement, its parameters the dates, on the lines of the customer's product list (of the products of the activity, when given). */
	private void updateLinesOfCustomer(String sql, long customerID, Activity activity, Date... dates) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The date placeholders sit in the given statement before the appended customer
			// clause, so the dates are bound first, then the customer, then the activity when
			// given.
			stmt = Transaction.getConnection().prepareStatement(sql + " AND PRODUCTLISTPERCUSTOMER_ID IN (SELECT PRODUCTLISTPERCUSTOMER_ID FROM PRODUCTLISTPERCUSTOMER"
					+ " WHERE CUSTOMER_ID = ?"
					+ (activity != null ? " AND PRODUCT_ID IN (SELECT P.PRODUCT_ID FROM PRODUCT P, PRODUCTGROUP PG WHERE PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID AND PG.ACTIVITY_ID = ?)" : "")
					+ ")");
			int index = 1;
			for (Date date : dates) {
				stmt.setDate(index++, date);
			}
			stmt.setLong(index++, customerID);
			if (activity != null) {
				stmt.setLong(index, activity.getID());
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The lines of the product list per customer that were at its old location get its new location. */
	@Override
	public void updateStandardDeliveryLineLocation(long productListPerCustomerID, Object location, Object oldLocation) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// A null old location uses IS NULL, since an equality test with NULL matches no row;
			// the fifth placeholder exists only otherwise.
			stmt = Transaction.getConnection().prepareStatement("update STANDARDDELIVERYLINE set LOCATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where PRODUCTLISTPERCUSTOMER_ID = ? and " + (oldLocation == null ? "LOCATION is null" : "LOCATION = ?"));
			stmt.setObject(1, location, Types.VARCHAR);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, productListPerCustomerID);
			if (oldLocation != null) {
				stmt.setObject(5, oldLocation, Types.VARCHAR);
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The average becomes the standard amount of the product, size and finishing method at the distribution point, for
	 * its lines in force on the date: on the day of the week, or (day -1) on each day it is delivered. Returns the
	 * number of amounts changed.
	 */
	@Override
	public int updateStdDelAmntForAvgCalculation(long distributionPointID, long productID, long sizeID, long finishingMethodID, int dayNumber, int avg,
			Date toDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PLPDAMOUNT set STANDARDAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where " + (dayNumber == -1 ? "STANDARDAMOUNT > ?" : "DAY_ID = ?") + " and PRODUCTLISTPERDISTRIBPOINT_ID in"
					+ " (select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT PLPD join STANDARDDELIVERYLINE L"
					+ " on L.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID where PLPD.DISTRIBUTIONPOINT_ID = ? and PLPD.PRODUCT_ID = ?"
					+ " and PLPD.SIZEDEFINITION_ID = ? and PLPD.FINISHINGMETHOD_ID = ? and L.DATEACTIVE <= ? and (L.DATEINACTIVE is null or L.DATEINACTIVE > ?))");
			int index = 1;
			stmt.setInt(index++, avg);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			// Example: days with amounts 5, 0 and 7, avg 6 and day -1 turn 5 and 7 into 6, leave
			// the 0, and return 2.
			stmt.setInt(index++, dayNumber == -1 ? 0 : dayNumber);
			stmt.setLong(index++, distributionPointID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeID);
			stmt.setLong(index++, finishingMethodID);
			// The date is bound twice: the line must start on or before it and end after it.
			stmt.setDate(index++, toDate);
			stmt.setDate(index, toDate);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// When the handler returns, a failure reports 0 changed amounts.
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
