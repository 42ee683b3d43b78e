/*
 * Extends the generic persistence delegate for RentalQuantityAdjustment with invoicing and
 * rent-amount reads, plus bulk load and store per distribution point product list. Most queries
 * start with customer, product, size definition and finishing method IDs in that order, followed
 * by their own dates, points and flags. Many results are raw ArrayLists, so elements must be cast.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDRentalQuantityAdjustment extends IPersistenceDelegate<RentalQuantityAdjustment> {

	ArrayList getCircInventoryPerProductDip(long productDipID, long productID, long sizeDefinitionID, long finishingMethodID, Date countDate, int quantityType) throws ServerArchipelException;
	/**
	 * The parameter shares its type's name, SelectionCriteria.
	 */
	ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria SelectionCriteria) throws ServerArchipelException;
	ArrayList getRQAPerPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date firstDayOfCorrectionPeriod, Date lastDayOfCorrectionPeriod) throws ServerArchipelException;
	/**
	 * Takes a String-keyed map of Integer. Keys must match exactly, since HashMap compares them
	 * with equals.
	 */
	ArrayList getRQAtoInvoicePerCostCenter(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, ArrayList endWeekends, long sdlID, HashMap<String,Integer> minQuantityPerCCPerYearWeek) throws ServerArchipelException;
	ArrayList getRQAtoInvoicePerDip(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID, ArrayList allDatesInInvoicePeriod, boolean sampleQuantity, boolean isGAPCorrectionDate, long plpcID) throws ServerArchipelException;
	/**
	 * Three overloads share this name: this eight-argument form, a ten-argument form that adds
	 * budget-protection and sample flags, and a five-argument form without point, weekday or week
	 * flag.
	 */
	int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, long distributionPointID, int dayOfWeek, boolean lastWeekOnly) throws ServerArchipelException;
	int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date invoiceDate, long distributionPointID, int dayOfWeek, boolean lastWeekOnly, boolean forBudgetProtection, boolean includeSamples) throws ServerArchipelException;
	/**
	 * Returns a long for a whole RentalQuantityAdjustment, as the price list per customer delegate
	 * does for its own type.
	 */
	long getUnique(RentalQuantityAdjustment rqa) throws ServerArchipelException;
	ArrayList loadAll(long productListPerDistributionPointID) throws ServerArchipelException;
	/**
	 * Takes the adjustments as a plain Object, so the compiler checks nothing about what is
	 * passed.
	 */
	void storeAllForProductListPerDistribPoint(Object allRentalQuantitiesAdjustment, long productListPerDistrPointID) throws ServerArchipelException;

	/** The rent quantity of the customer's product, size and finishing method on the date, over every distribution point. */
	int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException;
}
