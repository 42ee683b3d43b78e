/*
 * Declares the data-access contract for delivery points, typed through IPDPOChild<DeliveryPoint>.
 * It covers lookups by customer, person, distribution point and web user, changes to coordinates
 * and replaced persons, and a bulk fetch into DeliveryPointDTO. Every method declares
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.DeliveryPointDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDDeliveryPoint extends IPDPOChild<DeliveryPoint>{
    
    /**
     * The raw-list form. The three-argument overload returns a typed list and takes a withoutRouteStops
     * flag.
     */
    public ArrayList getInfoCollection(long customerId, String activeYN) throws
        ServerArchipelException;

    public ArrayList<DeliveryPoint> getInfoCollection(long customerId, String activeYN, boolean withoutRouteStops) throws
        ServerArchipelException;

    public void loadMainCustomerInfo(DeliveryPoint deliveryPoint) throws
        ServerArchipelException;

    public ArrayList<DeliveryPoint> getCollectionForMainCustomerDeliveryPoints(long customerId, SelectionCriteria criteria) throws
        ServerArchipelException;

    // Used when printing Container Stickers for Delivery Points in advance
    public ArrayList getDeliveryPointsForContainerStickerInAdvance(
        long customerID, long deliveryPointID, long stopID, long distributionPointID, long departmentID,
        boolean afterStickerPrint) throws
        ServerArchipelException;

    /**
     * The int parameters custType here and overviewType in existsDeliveryPointOverview below are
     * plain codes with no enum.
     */
    public ArrayList getDeliveryPointOverview(long customerNumber, int custType) throws
        ServerArchipelException;

    public boolean existsDeliveryPointOverview(long customerNumber, int overviewType) throws
        ServerArchipelException;

    /**
     * Despite the exists prefix, this returns a long rather than a boolean, and the person is
     * identified by a String.
     */
    public long existsDeliveryPoint(long customerId, String personId) throws
        ServerArchipelException;

    public DeliveryPoint getDeliveryPointForRoutePlanningInfoExport(long id) throws
        ServerArchipelException;

    public DeliveryPoint getFirstDEliveryPoint(long customerId) throws ServerArchipelException;

    public ArrayList getMainCustDelPointForDelPoint(long delPointID,
        String activeYN) throws
        ServerArchipelException;

    public ArrayList getDeliveryPointForWebCustomer(long customerId,
        long webUserId) throws
        ServerArchipelException;

    public DeliveryPoint getDeliveryPointForDistribPoint(long id) throws
        ServerArchipelException;

    public void updateDeliveryPointForReplacedPerson(long customerId,
        long newCustomerId) throws ServerArchipelException;

    /**
     * Takes the route id together with a RouteTransaction object.
     */
    void updateGPSCoordinates(long deliveryPointId, long routeId, RouteTransaction routeTransaction) throws ServerArchipelException;

    /**
     * The only method that works with DeliveryPointDTO. It maps a List<Long> of ids to a List of
     * DTOs.
     */
    List<DeliveryPointDTO> getAllDeliveryPointsForRA(List<Long> ids) throws ServerArchipelException;

    void inactivateAllContainerUsageReportsByEmail(long customerId) throws ServerArchipelException;

    public DeliveryPoint getDeliveryPointWithDeliveryAddressDetails(long deliveryPointId) throws ServerArchipelException;

    public DeliveryPoint getOnlyUniqueDeliveryPoint(long customerId) throws ServerArchipelException;

    public Address getDeliveryPointAddressCoordinates(long deliveryPointId) throws ServerArchipelException;

    /**
     * Six long ids, checked only by position, so a misordered call compiles.
     */
    public boolean existsDeliveryPointForDistributionPoints(long deliveryPointId,
                                                            long customerId,
                                                            long plantId,
                                                            long routeId,
                                                            long deliverySchemeId,
                                                            long plantDepartmentId) throws ServerArchipelException;
}
