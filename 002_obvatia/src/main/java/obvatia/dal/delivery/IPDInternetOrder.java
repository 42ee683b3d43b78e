package obvatia.dal.delivery;

import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.LALogFile;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDInternetOrder extends IPersistenceDelegate<InternetOrder> {

	ArrayList changeFinishingMethod(long id, long id1, long id2, long id3, long id4, long id5) throws ServerArchipelException;

	Object createLine(long id, InternetOrderLine internetOrderLine) throws ServerArchipelException;

	void createOrStoreLine(long id, InternetOrderLine internetOrderLine, boolean flag) throws ServerArchipelException;

	void deleteNotProcessedForDistrPoint(long id, long id1, long id2, long id3) throws ServerArchipelException;

	void deleteObsoleteData(long id) throws ServerArchipelException;

	Object emailFutureDeliveryQty(long id) throws ServerArchipelException;

	Object generateInternetOrders(ArrayList<Date> arrayList, long id, long id2, long id3, long id4, long id5, long id6, long id7, long id8) throws ServerArchipelException;

	ArrayList getCollection(Date date, long customerID, long webUserID) throws ServerArchipelException;

	ArrayList getCollectionForSCS(Date date, long id, long id2) throws ServerArchipelException;

	ArrayList<InternetOrder> getNotProcessedForCustomer(long id, long id1, boolean flag, Date date) throws ServerArchipelException;

	ArrayList<InternetOrder> getNotProcessedForDistrPoint(long id) throws ServerArchipelException;

	Object getProcessedOrdersForCustomer(long id, LALogFile lALogFile) throws ServerArchipelException;

	int returnStdAmount(long id, Date date, long id2, long id3, double amount) throws ServerArchipelException;

	int returnStdAmount(long id, Date date, long id2, long id3, int value) throws ServerArchipelException;
}
