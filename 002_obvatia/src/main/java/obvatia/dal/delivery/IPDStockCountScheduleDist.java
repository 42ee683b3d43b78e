/*
 * Persistence delegate for StockCountScheduleDist with three delivery-date lookups. One gives a
 * date from a distribution point and date, one a day number from a customer and weekday, and one a
 * date from a customer, offset in days, order date, department and distribution point.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDStockCountScheduleDist extends IPersistenceDelegate<StockCountScheduleDist> {

	Date getDeliveryDateVarManualDetermination(DistributionPoint distributionPoint, Date date) throws ServerArchipelException;

	int getDeliveryDayDetermination(long customerID, int dayOfWeek, long distributionPointID) throws ServerArchipelException;

	Date getDeliveryVarAutomaticalDetermination(long customerID, int daysAfter, Date orderDate, long departmentID, long distributionPointID) throws ServerArchipelException;
}
