package obvatia.dal.customer;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStandardDeliveryLine extends IPersistenceDelegate<StandardDeliveryLine> {

	void create(StandardDeliveryLine p0, boolean p1) throws ServerArchipelException;
	void createNotExistingSDL(long p0, long p1, long p2, long p3) throws ServerArchipelException;
	void deleteFutureSDLofCustomer(long p0, Date p1, Activity p2) throws ServerArchipelException;
	boolean existsLinesForProductListDistributionPoint(long p0) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> getSDLToInvoice(long p0, Date p1, Date p2) throws ServerArchipelException;
	ArrayList getSDLToInvoice(long p0, Date p1, Date p2, boolean p3, int p4) throws ServerArchipelException;
	ArrayList getSDLinesWithFreeOfCharge(long p0, long p1, long p2, long p3, long p4, Date p5, int p6) throws ServerArchipelException;
	ArrayList getSDLinesWithFreeOfChargeInCplPerDate(long p0, long p1, long p2, long p3, long p4, Date p5, Date p6, int p7) throws ServerArchipelException;
	ArrayList getStandardDeliveriesLines(long p0, long p1, long p2, int p3, Timestamp p4) throws ServerArchipelException;
	ArrayList getStandardDeliveriesLinesWithoutOverlappingTempDelStop(long p0, long p1, long p2, long p3, Date p4, Date p5, Object p6) throws ServerArchipelException;
	int getSumOfStandardDelAmountForAutoSoil(long p0, long p1, long p2, long p3, long p4) throws ServerArchipelException;
	int getSumOfStandardDelAmountForAutoSoil(long p0, long p1, long p2, long p3, long p4, boolean p5, double p6) throws ServerArchipelException;
	void inactivateSDLForDepartmentDistributionPoint(long p0, long p1) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long p0) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long p0, boolean p1, Date p2, long p3, int p4, boolean p5, boolean p6, boolean p7) throws ServerArchipelException;
	ArrayList loadAll(long p0, boolean p1, Object p2, int p3, boolean p4) throws ServerArchipelException;
	ArrayList loadAll(long p0, boolean p1, Object p2, int p3, long p4, boolean p5, boolean p6, boolean p7, boolean p8) throws ServerArchipelException;
	ArrayList loadAllForPLPC(long p0) throws ServerArchipelException;
	void storeAll(long p0, ArrayList<StandardDeliveryLine> p1) throws ServerArchipelException;
	void updateColumn(String p0, String p1, Long p2, String p3, String p4, int p5) throws ServerArchipelException;
	void updateSDLLifespan(long p0, Date p1, Date p2) throws ServerArchipelException;
	void updateStandardDeliveryLineEndDate(long p0, Date p1, Activity p2) throws ServerArchipelException;
	void updateStandardDeliveryLineLocation(long p0, Object p1, Object p2) throws ServerArchipelException;
	int updateStdDelAmntForAvgCalculation(long p0, long p1, long p2, long p3, int p4, int p5, Date p6) throws ServerArchipelException;
}
