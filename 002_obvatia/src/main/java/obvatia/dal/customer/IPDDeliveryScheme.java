/*
 * Declares the data-access contract for DeliveryScheme records, typed through
 * IPersistenceDelegate<DeliveryScheme>. It covers frequency and code lookups, delivery-date
 * calculation, matching, and language-dependent collections. Every method declares
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public interface IPDDeliveryScheme extends IPersistenceDelegate<DeliveryScheme>{

    public ArrayList getDeliverySchemesPerRouteStop(long idRouteStop) throws
        ServerArchipelException;

    /**
     * This overload leads with routeControlID, while the six-argument one leads with deliveryDayId
     * and adds countryId and businessUnitId. Both take a java.sql.Date and a java.util.Calendar.
     */
    public Date getDeliveryDateExchangeMethod4(long routeControlID,
        long customerId, Date futureDate, Calendar calendar) throws ServerArchipelException;

    public Date getDeliveryDateExchangeMethod4(long deliveryDayId,
        long countryId,
        long customerId, Date futureDate, Calendar calendar, long businessUnitId) throws
        ServerArchipelException;
    public int getDeliverySchemeFrequencyForCode(String code) throws
        ServerArchipelException;
    
    /**
     * Compares two DeliveryScheme objects, a system one and a custom one, and returns a boolean.
     */
    public boolean matchDeliveryScheme(DeliveryScheme systemDS, DeliveryScheme customDS) throws
        ServerArchipelException;

    long getDeliverySchemeWithHighFrequency() throws ServerArchipelException;

    /**
     * Receives an empty DeliveryScheme object as an argument alongside the plant id.
     */
    ArrayList getDeliverySchemesAndRoutesForCustomerScreen(long plantId, DeliveryScheme emptyDeliveryScheme) throws ServerArchipelException;

    public ArrayList getCollection(SelectionCriteria errorCriteria, Language selectedLanguage) throws ServerArchipelException;

    public ArrayList getDeliverySchemesThroughPLPDP(long distributionPointID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;

    public DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(long customerId, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;

    public ArrayList getCollectionForPDA(Language selectedLanguage) throws ServerArchipelException;

    /**
     * frequency and offset are ints; the result is a long id.
     */
    public long getDeliverySchemeIDForFrequencyAndOffset(long deliverySchemeId, int frequency, int offset) throws ServerArchipelException;

    public List<Integer> getAllDeliveryFrequencies() throws ServerArchipelException;

    public ArrayList getDeliverySchemesForCustomerDay(long customerID, long dayID) throws ServerArchipelException;
}
