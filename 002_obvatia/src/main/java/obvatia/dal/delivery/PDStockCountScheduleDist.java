/*
 * Works out when stock counted at a distribution point gets delivered. getDeliveryDayDetermination
 * tells a caller which of the two date methods applies. getDeliveryDateVarManualDetermination
 * walks forward to the delivery weekday set for the count day.
 * getDeliveryVarAutomaticalDetermination asks the customer's delivery schemes instead. The
 * row-level persistence calls all throw.
 */
package obvatia.dal.delivery;

import obvatia.bl.Main;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The stock count days of the distribution points (STOCKCOUNTSCHEDULEDIST) and how the delivery date of a count made
 * on such a day is found: 0 automatically from the customer's delivery scheme, 1 manually, the next delivery day set
 * for the count day.
 */
@Repository
public class PDStockCountScheduleDist extends PersistenceDelegate<StockCountScheduleDist> implements IPDStockCountScheduleDist {

	/** How the delivery date of a count on the day of the week is found; automatically (0) when the day has no schedule. */
	public int getDeliveryDayDetermination(long customerID, int dayOfWeek, long distributionPointID) throws ServerArchipelException {
		// The three binds narrow the query to one customer's distribution point on one day. The
		// join through DEPARTMENT ties the point to the customer, so a point that belongs to
		// another customer gives no row.
		Object determination = selectValue("select S.DELIVERYDAYDETERMINATION from STOCKCOUNTSCHEDULEDIST S join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ? and S.DAY_ID = ? and S.DISTRIBUTIONPOINT_ID = ?", customerID, dayOfWeek, distributionPointID);
		// No row comes back as null and is read as automatic; any other number is returned as it
		// stands.
		return determination == null ? 0 : ((Number) determination).intValue();
	}

	/**
	 * The delivery date of a count made on the date at the distribution point: the first day after it that is the
	 * delivery day set for the count's day of the week; the next day when none is set.
	 */
	public Date getDeliveryDateVarManualDetermination(DistributionPoint distributionPoint, Date date) throws ServerArchipelException {
		// The count's weekday is taken with ABSUtil.getABSDayOfWeek, the same numbering that the
		// loop below compares with DELIVERYDAY_ID.
		Object deliveryDay = selectValue("select DELIVERYDAY_ID from STOCKCOUNTSCHEDULEDIST where DISTRIBUTIONPOINT_ID = ? and DAY_ID = ?",
				distributionPoint.getID(), ABSUtil.getABSDayOfWeek(date));
		// Starting one day on means the count date itself is never the delivery date.
		Date deliveryDate = ABSUtil.getDatePlusDays(date, 1);
		if (deliveryDay != null) {
			// The loop steps one day at a time until the weekday matches, so it ends within seven
			// steps when DELIVERYDAY_ID is a value getABSDayOfWeek returns. A delivery day equal
			// to the count's own weekday gives the date seven days later, and the following
			// weekday gives the next day.
			while (ABSUtil.getABSDayOfWeek(deliveryDate) != ((Number) deliveryDay).intValue()) {
				deliveryDate = ABSUtil.getDatePlusDays(deliveryDate, 1);
			}
		}
		return deliveryDate;
	}

	/**
	 * The delivery date of a count made on the order date: the customer's next delivery date by its delivery schemes
	 * from the given number of days after the order date on. Refused (no data found) when the schemes give none.
	 */
	public Date getDeliveryVarAutomaticalDetermination(long customerID, int daysAfter, Date orderDate, long departmentID, long distributionPointID) throws ServerArchipelException {
		// The scheme procedures are fetched from the bean container on every call.
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		// The search starts daysAfter days past the order date, so daysAfter 2 on a Monday order
		// starts from Wednesday.
		Date deliveryDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(orderDate, daysAfter), customerID, departmentID, 0, false);
		if (deliveryDate == null) {
			// A null date from the schemes is passed to the handler as NO_DATA_FOUND.
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
		return deliveryDate;
	}

	@Override
	public long create(PreparedStatement stmt, StockCountScheduleDist po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStockCountScheduleDist.create");
	}

	@Override
	public void store(PreparedStatement stmt, StockCountScheduleDist po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStockCountScheduleDist.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockCountScheduleDist po) throws Exception {
		throw new UnsupportedOperationException("PDStockCountScheduleDist.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockCountScheduleDist.getCollection");
	}
}
