package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDRentalQuantityAdjustment extends IPersistenceDelegate<RentalQuantityAdjustment> {

	ArrayList getCircInventoryPerProductDip(long p0, long p1, long p2, long p3, Date p4, int p5) throws ServerArchipelException;
	ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria p0) throws ServerArchipelException;
	ArrayList getRQAPerPLPC(long p0, long p1, long p2, long p3, Date p4, Date p5) throws ServerArchipelException;
	ArrayList getRQAtoInvoicePerCostCenter(long p0, long p1, long p2, long p3, ArrayList p4, long p5, HashMap<String,Integer> p6) throws ServerArchipelException;
	ArrayList getRQAtoInvoicePerDip(long p0, long p1, long p2, long p3, long p4, ArrayList p5, boolean p6, boolean p7, long p8) throws ServerArchipelException;
	int getRentAmountPerPLPCustomer(long p0, long p1, long p2, long p3, Date p4, long p5, int p6, boolean p7) throws ServerArchipelException;
	int getRentAmountPerPLPCustomer(long p0, long p1, long p2, long p3, Date p4, long p5, int p6, boolean p7, boolean p8, boolean p9) throws ServerArchipelException;
	long getUnique(RentalQuantityAdjustment p0) throws ServerArchipelException;
	ArrayList loadAll(long p0) throws ServerArchipelException;
	void storeAllForProductListPerDistribPoint(Object p0, long p1) throws ServerArchipelException;
}
