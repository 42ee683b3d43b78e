/*
 * Persistence calls for StandardDeliveryLine, the widest delegate in this package. Beyond the
 * inherited calls it creates, loads, stores, ends and inactivates lines and sums their delivery
 * amounts. Most methods are keyed on a plpc id, a standard delivery id, or a customer or
 * distribution point together with product, size and finishing method. Many names come in
 * overloads whose shorter forms take fewer flags. Typed ArrayList<StandardDeliveryLine> returns
 * sit beside untyped ArrayList ones, so callers of the untyped forms must cast the elements
 * themselves.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStandardDeliveryLine extends IPersistenceDelegate<StandardDeliveryLine> {

	/**
	 * Overloads the inherited create with a flag that says whether a unique-constraint exception
	 * is logged.
	 */
	void create(StandardDeliveryLine sdl, boolean logUniqueConstrainedException) throws ServerArchipelException;
	/**
	 * Takes ids only, with no StandardDeliveryLine object, unlike create.
	 */
	void createNotExistingSDL(long plpdpID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;
	void deleteFutureSDLofCustomer(long customerID, Date inactiveDate, Activity activity) throws ServerArchipelException;
	boolean existsLinesForProductListDistributionPoint(long plpdpID) throws ServerArchipelException;
	/**
	 * The three-argument form is typed. The five-argument form adds a free-of-charge filter and an
	 * int switch for inactive products, and returns an untyped list.
	 */
	ArrayList<StandardDeliveryLine> getSDLToInvoice(long plpcID, Date invoiceDate, Date endDate) throws ServerArchipelException;
	ArrayList getSDLToInvoice(long plpcID, Date startDate, Date endDate, boolean onlyFreeOfCharge, int invoiceInactiveCPLProducts) throws ServerArchipelException;
	ArrayList getSDLinesWithFreeOfCharge(long productID, long sizeDefID, long finishingMethodID, long costCenterID, long distributionPointID, Date endDate, int invoiceFrequencyID) throws ServerArchipelException;
	ArrayList getSDLinesWithFreeOfChargeInCplPerDate(long productID, long sizeDefID, long finishingMethodID, long costCenterID, long distributionPointID, Date startDate, Date endDate, int invoiceFrequencyID) throws ServerArchipelException;
	ArrayList getStandardDeliveriesLines(long custID, long deptID, long distribPointID, int dayNo, Timestamp deliveryDate) throws ServerArchipelException;
	ArrayList getStandardDeliveriesLinesWithoutOverlappingTempDelStop(long customerID, long productID, long sizeID, long fmID, Date tempDelStopStartDate, Date tempDelStopEndDate, Object overlappingTempDelStopIDs) throws ServerArchipelException;
	/**
	 * The longer overload adds isPercentageOption and a percentage; both forms return an int sum.
	 */
	int getSumOfStandardDelAmountForAutoSoil(long customerID, long productID, long sizeID, long finishingMethodID, long dayID) throws ServerArchipelException;
	int getSumOfStandardDelAmountForAutoSoil(long customerID, long productID, long sizeID, long finishingMethodID, long dayID, boolean isPercentageOption, double percentage) throws ServerArchipelException;
	void inactivateSDLForDepartmentDistributionPoint(long depID, long dipID) throws ServerArchipelException;
	/**
	 * There are four loadAll overloads. This one takes only a standard delivery id; the others add
	 * plpc, date, language, day and filter flags. The date is typed Date in one of them and Object
	 * in the other two.
	 */
	ArrayList<StandardDeliveryLine> loadAll(long standardDeliveryID) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long standardDeliveryID, boolean forPLPC, Date cDate, long languageID, int dayOfWeek, boolean onlyEndDate, boolean onlyActive, boolean forWeb) throws ServerArchipelException;
	ArrayList loadAll(long standardDeliveryID, boolean forPLPC, Object cDate, int languageID, boolean loadAllDays) throws ServerArchipelException;
	ArrayList loadAll(long plpcID, boolean forPLPC, Object cDate, int languageID, long customerID, boolean onlyEndDate, boolean onlyActive, boolean forWeb, boolean loadAllDays) throws ServerArchipelException;
	ArrayList loadAllForPLPC(long plpcID) throws ServerArchipelException;
	void storeAll(long standardDeliveryID, ArrayList<StandardDeliveryLine> standardDeliveryLines) throws ServerArchipelException;
	/**
	 * A generic single-column update that takes table, key column, row id, column, the value as a
	 * String and an int sqlType.
	 */
	void updateColumn(String tableName, String keyColumn, Long objID, String column, String value, int sqlType) throws ServerArchipelException;
	void updateSDLLifespan(long productListPerCustomerID, Date date, Date dateInactive) throws ServerArchipelException;
	void updateStandardDeliveryLineEndDate(long customerID, Date inactiveDate, Activity activity) throws ServerArchipelException;
	void updateStandardDeliveryLineLocation(long productListPerCustomerID, Object location, Object oldLocation) throws ServerArchipelException;
	int updateStdDelAmntForAvgCalculation(long distributionPointID, long productID, long sizeID, long finishingMethodID, int dayNumber, int avg, Date toDate) throws ServerArchipelException;
}
