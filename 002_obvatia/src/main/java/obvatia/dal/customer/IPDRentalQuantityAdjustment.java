package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDRentalQuantityAdjustment extends IPersistenceDelegate<RentalQuantityAdjustment> {

	ArrayList getCircInventoryPerProductDip(long productDipID, long p1, long p2, long p3, Date countDate, int p5) throws ServerArchipelException;
	ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria SelectionCriteria) throws ServerArchipelException;
	ArrayList getRQAPerPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date firstDayOfCorrectionPeriod, Date lastDayOfCorrectionPeriod) throws ServerArchipelException;
	ArrayList getRQAtoInvoicePerCostCenter(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, ArrayList endWeekends, long sdlID, HashMap<String,Integer> minQuantityPerCCPerYearWeek) throws ServerArchipelException;
	ArrayList getRQAtoInvoicePerDip(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID, ArrayList allDatesInInvoicePeriod, boolean p6, boolean p7, long plpcID) throws ServerArchipelException;
	int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, long p5, int p6, boolean p7) throws ServerArchipelException;
	int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date invoiceDate, long p5, int p6, boolean p7, boolean p8, boolean p9) throws ServerArchipelException;
	long getUnique(RentalQuantityAdjustment rqa) throws ServerArchipelException;
	ArrayList loadAll(long customerID) throws ServerArchipelException;
	void storeAllForProductListPerDistribPoint(Object allRentalQuantitiesAdjustment, long productListPerDistrPointID) throws ServerArchipelException;

	/** The rent quantity of the customer's product, size and finishing method on the date, over every distribution point. */
	int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException;
}
