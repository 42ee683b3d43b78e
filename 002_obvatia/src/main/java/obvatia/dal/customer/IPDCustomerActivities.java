/*
 * Declares the data-access contract for customer activity records, typed through
 * IPersistenceDelegate<CustomerActivities>. Lookups are keyed by primitive long ids for customer,
 * product, activity, plant and business unit. Many return a raw ArrayList, so the caller has to
 * know the element type and cast each element. Several names come in overload families that differ
 * only in trailing filter arguments, so the argument list chosen decides which query is meant.
 * Every method declares ServerArchipelException except createCustomerActivitiesForDestinationPLPC,
 * which declares SQLException instead.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface IPDCustomerActivities extends IPersistenceDelegate<CustomerActivities> {

    public void removeCustomerActivities(long customerId, long activityId,
        long invoiceBusinessUnitId) throws ServerArchipelException;

    /**
     * Returns a raw ArrayList, so the compiler does not check element types and callers cast each
     * element. The overload below narrows the same lookup by productListPerCustomerId.
     */
    public ArrayList getAllCustomerActivities(long customerId) throws
        ServerArchipelException;

    public ArrayList getAllCustomerActivities(long customerId,
        long productListPerCustomerId) throws
        ServerArchipelException;

    /**
     * Unlike the single-customer loaders, this takes a list of customer ids and returns a typed
     * ArrayList<Activity>, so no cast is needed.
     */
    ArrayList<Activity> getAllCustomerActivitiesForWeb(ArrayList<Long> customerIds) throws
        ServerArchipelException;

    /**
     * Returns a long id rather than a BusinessUnit object. The PWB variant below takes only
     * customerId and no product id.
     */
    public long getProcessBUForProduct(long customerId, long productId) throws
        ServerArchipelException;

    public long getProcessBUForPWBProduct(long customerId) throws
        ServerArchipelException;

    /**
     * First of five getAllActivitiesInvoicedByBU overloads. Each later one adds trailing filters:
     * the separateInvoice flag, then plant, then invoice frequency, then orderByCutOffDate.
     */
    public ArrayList getAllActivitiesInvoicedByBU(long customerId,
        long businessUnitId) throws
        ServerArchipelException;

    public ArrayList getAllActivitiesInvoicedByBU(long customerId,
        long businessUnitId, Boolean separateInvoice) throws
        ServerArchipelException;

    public ArrayList getAllActivitiesInvoicedByBU(long customerId,
        long businessUnitId, Boolean separateInvoice,
        long plantId) throws ServerArchipelException;

    /**
     * Same as the five-filter overload plus a primitive orderByCutOffDate flag, which,
     * unlike the Boolean before it, cannot be null.
     */
    ArrayList getAllActivitiesInvoicedByBU(long customerId, long businessUnitId,
        Boolean separateInvoice, long plantId, long invoiceFrequencyId,
        boolean orderByCutOffDate) throws
        ServerArchipelException;

    /**
     * Sits between the four-argument and six-argument overloads: it adds invoiceFrequencyId after
     * plantId but takes no ordering flag.
     */
    ArrayList getAllActivitiesInvoicedByBU(long customerId, long businessUnitId,
        Boolean separateInvoice, long plantId,
        long invoiceFrequencyId) throws
        ServerArchipelException;

    public CustomerActivities getFirstCustomerActivities(long customerId) throws
        ServerArchipelException;

    public ArrayList getAllActiveActivitiesPerCustomer(long customerId,
        long languageId) throws
        ServerArchipelException;

    public ArrayList getActivitiesNotProcessedByNewBU(long customerId,
        long plantId, long productId) throws ServerArchipelException;

    public ArrayList getActivitiesNotInvoicedYet(long customerId,
        long plantId) throws ServerArchipelException;

    /**
     * Takes the same three arguments as updateProcessBU below. This one returns void, while
     * updateProcessBU returns an ArrayList, so only the process variant hands a result back to the
     * caller.
     */
    public void updateInvoiceBU(long customerId, long plantId,
        long oldBusinessUnitId) throws ServerArchipelException;

    public ArrayList updateProcessBU(long customerId, long plantId,
        long oldBusinessUnitId) throws
        ServerArchipelException;

    public long getInvoiceBUForProduct(long customerId,
        long productId) throws ServerArchipelException;

    public ArrayList getAllInvoiceBUForCustomer(long customerId) throws
        ServerArchipelException;

    public long getInvoiceBUForWeighingCategory(long customerId,
        long weighingCategoryId) throws ServerArchipelException;

    /**
     * processingBusinessUnitId comes first, ahead of customerId, unlike the sibling lookups that
     * lead with customerId. Because both are long, swapping them still compiles.
     */
    public long getInternalBUForWeighingCategory(long processingBusinessUnitId,
        long customerId, long weighingCategoryId) throws ServerArchipelException;

    public long getInvoiceBUForActivity(long customerId, long activityId) throws
        ServerArchipelException;

    public long getInvoiceBUForCustomer(long customerId) throws
        ServerArchipelException;

    long getProcessBUForPLPC(long productListPerCustomerId) throws
        ServerArchipelException;

    /**
     * Returns java.sql.Date. updatedOnly is a primitive, so there is no null case.
     * getMaxCutOffDate below takes no such filter.
     */
    Date getLastCutOffDate(long customerId, boolean updatedOnly) throws
        ServerArchipelException;

    Date getMaxCutOffDate(long customerId) throws ServerArchipelException;

    long getInvoiceBUForCustProduct(long customerId, long productId,
        long processBusinessUnitId) throws ServerArchipelException;

    public void updateInvoiceFrequencyForCustomer(long customerId,
        long invoiceFrequencyId) throws ServerArchipelException;

    /**
     * Six parameters: four are long ids of the same type, followed by a java.sql.Date. Only
     * position tells the ids apart, so a misordered call compiles.
     */
    public boolean isActivitiyPerCustomerCombinable(long customerId,
        long processBusinessUnitId, long activityId, long invoiceBusinessUnitId, long invoiceFrequencyId,
        Date cutOffDate) throws ServerArchipelException;

    /**
     * The only method in this interface that receives a java.sql.Connection. Every other method
     * takes only ids and values.
     */
    public InvoiceFrequency getDefaultInvoiceFrequency(Connection connection,
        long invoicingBusinessUnit) throws ServerArchipelException;

    /**
     * Has the same three-argument shape (productGroupId, newActivityId, oldActivityId) as
     * doesAllBUinUsedHaveNewActivity, and both return boolean.
     */
    boolean addNotDefinedCustActiv(long productGroupId, long newActivityId, long oldActivityId) throws
        ServerArchipelException;

    /**
     * Differs from the next overload only in its fifth parameter: boolean invoicedOnly here, long
     * invoiceBusinessUnitId there. For example, passing true selects this one, while passing 0
     * selects the other, because the int widens to long.
     */
    boolean isDefinedCustomerActivity(long customerId, long activityId,
        long processBusinessUnitId,
        long internalBusinessUnitId, boolean invoicedOnly) throws ServerArchipelException;

    boolean isDefinedCustomerActivity(long customerId, long activityId,
        long processBusinessUnitId, long internalBusinessUnitId,
        long invoiceBusinessUnitId) throws
        ServerArchipelException;

    /**
     * The parameter order is customer, product, activity, plant, with the names idCust2 and
     * idPlant2 as declared.
     */
    boolean isDefinedCustomerActivityPerPlant(long idCust2, long idProduct,
        long idActivity, long idPlant2) throws
        ServerArchipelException;

    boolean isInvoicedIntoOneInvBU(long id, long idProduct, long idActivity,
        long invoicingBU) throws ServerArchipelException;

    /**
     * Takes a raw list of activities, the previous cut-off date and a trailing long named i.
     */
    void updateCustomerActivities(ArrayList customerActivities,
        Date oldCutOffDate,
        long i) throws ServerArchipelException;

    long getInvoicedBUForPrintQueueResidentialLabels(long customerId,
        long processBusinessUnitId) throws
        ServerArchipelException;

    ArrayList getProcessBUCodeForProduct(long customerId,
        long idProduct) throws
        ServerArchipelException;

    long getProcessBUForWeighingCategory(long customerId,
        long idWeighingCategory) throws
        ServerArchipelException;

    boolean isInvoicedByDifferentBU(long customerId,
        long plantId) throws
        ServerArchipelException;

    CustomerActivities getCustomerActivityIncludeNotRelated(long id) throws
        ServerArchipelException;

    /**
     * The one-argument form takes only customerId. The overload below adds activityId and a
     * checkDefaultBU flag.
     */
    ArrayList getAllCustomerActivitiesExtraInfo(long customerId) throws
        ServerArchipelException;

    ArrayList getAllCustomerActivitiesExtraInfo(long customerId,
        long activityId, boolean checkDefaultBU) throws
        ServerArchipelException;

    boolean sameCutOffDate(long customerId) throws
        ServerArchipelException;

    /**
     * One of two getInternalBUForProduct overloads, both returning BusinessUnit. This one adds
     * productListPerCustomerId after productId.
     */
    BusinessUnit getInternalBUForProduct(long customerId, long productId, long productListPerCustomerId) throws ServerArchipelException;

    ArrayList getInternalAndInvBUForProduct(long customerId, long productId,
        long productListPerCustomerId) throws ServerArchipelException;

    ArrayList getCutOffDateAndInvoicingBU(long customerId) throws
        ServerArchipelException;

    ArrayList getAllBUForGeneralPoolItem(long customerId, long productId,
        long productListPerCustomerId) throws ServerArchipelException;

    /**
     * Takes a raw list of customer activities plus a packing note id and reduces them to a single
     * java.sql.Date.
     */
    Date getMinCutOffDateForPackingNote(ArrayList customerActivities, long packingNoteId) throws ServerArchipelException;

    BusinessUnit getProductProcessingBUforInternal(long productId,
        long productListPerCustomerId)
        throws ServerArchipelException;

    ArrayList getAllInternalRelatedBU(long customerId, long productId) throws
        ServerArchipelException;

    BusinessUnit getInternalBUForProduct(long customerId, long productId) throws
        ServerArchipelException;

    /**
     * Keyed by cut-off date and plant rather than by customer, unlike most lookups here.
     */
    ArrayList getAllProcessingBUForCustomerSoiledPLPC(Date cutoffDate, long plantId) throws ServerArchipelException;

    BusinessUnit getProcessingBUFOrWebLabelPrinter(long plantId, long customerId) throws ServerArchipelException;

    PlantDepartment getCustProductPlantDepartForInternal(long customerId,
        long productId) throws
        ServerArchipelException;

    boolean hasCustomerActivitiesProcessedAndInternal(long customerId,
        long processBusinessUnitId, long internalProcessingBUId) throws
        ServerArchipelException;

    public long getPlantIDForProcessingBUForPLPC(long productListPerCustomerId) throws
        ServerArchipelException;

    public long getPlantIDForProcessingBUForCustomer(long customerId) throws
        ServerArchipelException;

    public boolean doesAllBUinUsedHaveNewActivity(long productGroupId, long newActivityId, long oldActivityId) throws
        ServerArchipelException;

    /**
     * newProcessingBU comes first and oldProcessingBU last, with customerId and activityId between
     * them. All four are long, so only position separates old from new.
     */
    void updateRentBusinessUnit(long newProcessingBU, long customerId,
        long activityId, long oldProcessingBU) throws ServerArchipelException;

    long getCustActivityBURentForCustomerAndProduct(long customerId, long plantId) throws ServerArchipelException;

    public BusinessUnit getInternalProcessBUForPWBProduct(long productId) throws ServerArchipelException;

    public Date getCutOffDateForProduct(long customerId, long productId) throws ServerArchipelException;

    /**
     * Takes a typed ArrayList<Long> like getAllCustomerActivitiesForWeb, plus
     * productListPerCustomerId and a parameter named PlantId.
     */
    ArrayList<Activity> getAllActiveActivitiesPerCustomers(ArrayList<Long> list, long productListPerCustomerId, long PlantId) throws ServerArchipelException;

    public ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(long customerId) throws ServerArchipelException;

    /**
     * The only method that declares java.sql.SQLException instead of ServerArchipelException, so
     * callers must catch or propagate that exception separately. It takes the destination as an
     * object and the source only as an id.
     */
    public void createCustomerActivitiesForDestinationPLPC(ProductListPerCustomer destinationPLPC, long sourcePLPCId) throws SQLException;

    /**
     * Takes the same arguments as getCustomerActivitiesNotInvoced below. This one answers with a
     * boolean, while that one returns a typed list of the records.
     */
    public boolean areThereCustomerActivitiesNotInvoced(long customerId, Date cutOffDate) throws ServerArchipelException;

    public ArrayList<CustomerActivities> getCustomerActivitiesNotInvoced(long customerId, Date cutOffDate) throws ServerArchipelException;

    /**
     * The cut-off date comes first and the record id second, which reverses the id-first order
     * used elsewhere.
     */
    public void updateCutOffDateForCustomerActivities(Date cutOffDate, long PDACustomerActivityId) throws ServerArchipelException;

    /**
     * Takes no arguments and returns a long rather than a Date, despite the name.
     */
    public long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException;

    public CustomerActivities getCustomerActivityForWeighingCategory(long customerId, long weighingCateId) throws ServerArchipelException;

    public boolean existsCAIncludeNotActivityRelCharges(long customerId) throws ServerArchipelException;

    public void setIncludeNotActivityRelCharges(long customerId, long activityId) throws ServerArchipelException;

    /**
     * Declares a List result instead of the ArrayList used by most other methods.
     */
    public List<BusinessUnit> getAllProcessingBUForCustomer(long customerId) throws ServerArchipelException;

	/** The first column of the first row that the query returns, null when it returns none. */
	Object selectOneColumnGeneric(String sql) throws ServerArchipelException;
}
