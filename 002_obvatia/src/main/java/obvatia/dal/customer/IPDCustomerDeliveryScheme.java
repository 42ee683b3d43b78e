/*
 * Declares the data-access contract for a customer's delivery schemes and delivery days, typed
 * through IPDPOChild<CustomerDeliveryScheme>. Methods are keyed by long customer, scheme, day and
 * plant ids, plus int day-of-week or day values. Most results are raw ArrayLists that callers
 * cast. Overloads differ by trailing flags or ids, so the chosen argument list selects the filter.
 * Every method declares ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDCustomerDeliveryScheme extends
    IPDPOChild<CustomerDeliveryScheme> {

    public void removeCustomerDeliveryScheme(long customerId,
        long deliverySchemeId, long dayId) throws ServerArchipelException;

    /**
     * Returns a boolean outcome, and takes the schemes as a raw list plus a java.sql.Date active
     * date.
     */
    public boolean storeCustomerDeliverySchemes(long customerId, long deliverySchemeId,
        ArrayList customerDeliverySchemes, boolean noMessageWhenSaving, Date dateActive) throws
        ServerArchipelException;

    public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(
        long customerId, long deliverySchemeId) throws ServerArchipelException;

    public void deleteCustomerDeliverySchemes(long customerId,
        long plantId) throws
        ServerArchipelException;

    public void deleteCustomerDeliverySchemesForOneCustomer(
        long customerId) throws ServerArchipelException;

    public void deleteCustomerDeliveryDays(long customerId, long plantId) throws
        ServerArchipelException;

    /**
     * The three-argument overload takes both plantId and plantID, two longs whose names differ
     * only in case. Because they share a type, swapping them still compiles.
     */
    void deleteRouteStops(long customerId, long plantId) throws ServerArchipelException;

    public void deleteRouteStops(long customerId, long plantId, long plantID) throws ServerArchipelException;

    public void cleanCustomerAndDepartmentDeliveryDays(long customerId) throws
        ServerArchipelException;

    /**
     * The four-argument overload below adds a plantId filter after onlyNotSuspended.
     */
    public ArrayList getCustomerDeliverySchemeForDay(long customerId,
        int dayOfWeek, boolean onlyNotSuspended) throws ServerArchipelException;

    public ArrayList getCustomerDeliverySchemeForDay(long customerId,
        int dayOfWeek, boolean onlyNotSuspended, long plantId) throws
        ServerArchipelException;

    /**
     * Returns a single DeliveryScheme rather than a list.
     */
    public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerId,
        int dayOfWeek) throws ServerArchipelException;

    /**
     * typeOfDeliveryDay is an int code and deliveryDays is a raw list.
     */
    public void storeDeliveryDays(long customerId, long deliverySchemeId,
        int typeOfDeliveryDay, ArrayList deliveryDays) throws ServerArchipelException;

    /**
     * One of three loadAllInfo overloads: this takes a customer id; one adds loadRouteStops and a
     * delivery date; and the two-argument form treats its leading long as a plant id. The same
     * leading long therefore means a customer or a plant depending on which overload is called.
     */
    public ArrayList loadAllInfo(long customerId) throws
        ServerArchipelException;

    /**
     * Customer variant with a load-route-stops flag and a delivery date.
     */
    public ArrayList loadAllInfo(long customerId, boolean loadRouteStops, Date deliveryDate) throws
        ServerArchipelException;

    public ArrayList loadAllDeliveryDays(long customerId,
        long deliverySchemeId) throws
        ServerArchipelException;

    public boolean existsOtherSchemeWithDelivery(long customerId,
        long deliverySchemeId, int dayOfWeek) throws ServerArchipelException;

    public boolean existsOtherDayWithDelivery(long customerId,
        long deliverySchemeId, int dayOfWeek) throws ServerArchipelException;

    /**
     * The active days are passed as a single String rather than as a list of day ids.
     */
    public void deleteCustomerDeliverySchemesWithoutRouteStop(long customerId,
        long plantId, String activeDays) throws
        ServerArchipelException;

    /**
     * The three-argument overload adds an int dayOfWeek.
     */
    ArrayList loadAll(long customerId, boolean includeSuspended) throws ServerArchipelException;

    ArrayList loadAll(long customerId, boolean includeSuspended, int dayOfWeek) throws ServerArchipelException;

    /**
     * departmentId is an int here, whereas the other ids in this interface are long. The
     * five-argument getNextDeliveryDay further down takes dayId, dayOfWeek, day and plantID
     * instead.
     */
    int getNextDeliveryDay(long customerId, long plantId, int departmentId,
        int day) throws
        ServerArchipelException;

    boolean isCustomerDeliveredOnDay(long customerId,
        long deliverySchemeId, int typeOfMerchandise,
        int dayId) throws ServerArchipelException;

    boolean isCustomerDeliverySchemeDefined(long customerId,
        long deliverySchemeId) throws ServerArchipelException;

    public ArrayList getAllDistinctCustomerDeliverySchemes(long customerId) throws
        ServerArchipelException;

    public String getDeliverySchemeCodeWithHighFreq(long customerId) throws
        ServerArchipelException;

    /**
     * Adds getOnlyIfNotSuspended to the two-argument getCustomerDeliverySchemePerWeek.
     */
    public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(
        long customerId, long deliverySchemeId,
        boolean getOnlyIfNotSuspended) throws ServerArchipelException;

    public ArrayList getCustomerDeliveryDaysForLogForProcessInactivateCustDS(
        long customerId, boolean getInactive) throws ServerArchipelException;

    void deleteCustomerDeliveryDay(long customerId, long dayId) throws ServerArchipelException;

    void deleteDeliveryDayAndProductDeliveryDay(long customerId,
        long dayId) throws
        ServerArchipelException;

    boolean existsDeliveryDay(long customerId, long dayId) throws ServerArchipelException;

    /**
     * Adds getOnlyIfNotSuspended to the two-argument existsDeliveryDay above.
     */
    boolean existsDeliveryDay(long customerId, long dayId,
        boolean getOnlyIfNotSuspended) throws
        ServerArchipelException;

    public boolean existsOtherBillingDay(long customerId,
        long dayId) throws ServerArchipelException;

    public void updateCustomerDeliverySchemsForProcessInactivateCustDS(
        long customerId, long dayId, long plantID) throws
        ServerArchipelException;

    public int getNextDeliveryDay(long customerId,
        long dayId, int dayOfWeek, int day,
        long plantID) throws ServerArchipelException;

    /**
     * Here the leading long is a plant id, not a customer id as in the single-argument
     * loadAllInfo.
     */
    ArrayList loadAllInfo(long plantId, boolean getInactive) throws
        ServerArchipelException;

    ArrayList loadRoutes(long customerId, long plantId,
        long driverId, int day, boolean getInactiveroutes) throws ServerArchipelException;

    ArrayList getRouteStopsForDeliverySchemeAndDay(long deliverySchemeId, long dayId,
        long plantID) throws ServerArchipelException;

    /**
     * Keyed by route and cut-off date rather than by customer.
     */
    boolean existsDeliveryDayForMovedInRoute(long routeID, Date cutOffDate, boolean includeNotStartedMovingRoutes) throws ServerArchipelException;

    ArrayList getDeliverySchemeForCustomerAndRoute(long customerID, long routeID) throws ServerArchipelException;

    boolean existsDeliveryDayOfTypeOfMerchandise(long customerID, int type) throws ServerArchipelException;

    public CustomerDeliveryScheme getCustomerDeliverySchemeForDayAndScheme(long customerID, long dayId, long deliverySchemeId) throws ServerArchipelException;

    /**
     * The typed ArrayList<Day> form. The two-argument loadAllDeliveryDays returns a raw list and
     * also takes deliverySchemeId.
     */
    public ArrayList<Day> loadAllDeliveryDays(long customerID) throws ServerArchipelException;

    /**
     * Suspends the delivery days of the plant's customers that are no longer active on the date; returns how many.
     */
    public int suspendDeliverySchemesOfInactiveCustomers(long plantID, Date date, long systemUserID) throws ServerArchipelException;
}
