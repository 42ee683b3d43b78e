package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDNonBusinessDay {

	ArrayList<?> getAllClosedDaysForCustomer(long p0, Date p1, Date p2, int p3) throws ServerArchipelException;
	int getCloseStatusForCustomer(long p0, Date p1) throws ServerArchipelException;
	ArrayList getClosedDayForCustomerToInvoice(long p0, Date p1, Date p2, int p3) throws ServerArchipelException;
	ArrayList getClosedDaysForCustomer(long p0, Date p1, Date p2) throws ServerArchipelException;
	ArrayList getCustomerCollection(long p0, int p1) throws ServerArchipelException;
	ArrayList getDepartmentCollection(long p0, long p1, int p2) throws ServerArchipelException;
	ArrayList getPlantCollection(long p0, int p1) throws ServerArchipelException;
	ArrayList getStockroomCollection(long p0, int p1) throws ServerArchipelException;
	boolean hasDeliveriesForNonBusinessDays(int p0, long p1, Date p2, Date p3) throws ServerArchipelException;
	boolean isNonBusinessDay(int p0, long p1, Date p2) throws ServerArchipelException;
	void storeAllNonBusinessDays(ArrayList p0) throws ServerArchipelException;
}
