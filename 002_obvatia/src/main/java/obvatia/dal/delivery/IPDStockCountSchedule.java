package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStockCountSchedule extends IPersistenceDelegate<StockCountSchedule> {

	boolean existsStockCountScheduleForCustomer(long id) throws ServerArchipelException;

	ArrayList<Day> getAllCountDaysForCustomer(long id) throws ServerArchipelException;

	ArrayList<Department> getAllDeptForCustomer(long id) throws ServerArchipelException;

	Object updateOrdersPendingRequestInsertInternetOrders(long id, String text, Date date) throws ServerArchipelException;

	Object updateOrdersPendingRequestUpdateInternetOrders(long id, String text, Date date) throws ServerArchipelException;
}
