package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDStandardDelivery extends IPersistenceDelegate<StandardDelivery> {

	ArrayList getAllSequences(long p0) throws ServerArchipelException;
	List<StandardDelivery> getCollection(long p0, boolean p1) throws ServerArchipelException;
	List<StandardDelivery> getCollection(long p0, boolean p1, boolean p2, long p3, int p4) throws ServerArchipelException;
	ArrayList getCollection(long p0, boolean p1, boolean p2, long p3, int p4, SelectionCriteria p5) throws ServerArchipelException;
	PersistentObject getDeliveryStandard(long p0, byte p1) throws ServerArchipelException;
	long getDeliveryStandardForDistributionPoint(long p0) throws ServerArchipelException;
	long getFirstProductOfDeliveryStandard(long p0, byte p1) throws ServerArchipelException;
	int getStandardDeliveryAmountForIOL(long p0, int p1, InternetOrderLine p2) throws ServerArchipelException;
	Object getStandardDeliveryMinInfoForWeb(long p0) throws ServerArchipelException;
	Object loadDetailsForConsumptionPoint(StandardDelivery p0, long p1) throws ServerArchipelException;
	StandardDeliveryLine loadInfoBDE(StandardDeliveryLine p0) throws ServerArchipelException;
	int noOfCPSameCombinedTransportationNr(long p0, int p1, long p2) throws ServerArchipelException;
	void updateSDForPlannedData(long p0) throws ServerArchipelException;
}
