/*
 * Declares the data-access contract for ProductListPerCustomer records by extending the generic
 * IPersistenceDelegate for that type. Most lookups take some mix of customer, product, size
 * definition and finishing method ids, often with a java.sql.Date. They return a single
 * ProductListPerCustomer, a scalar, or a raw ArrayList whose element type the caller must know.
 * Many members come as overload families that add trailing flags or dates, so widening a family
 * means every implementing class must gain the new signature. Apart from setPlantProcess, which
 * declares no checked exception, and nine members that throw java.sql.SQLException, every method
 * reports failure as ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.DTOSelectProductSizeFinMethod;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.CustomerProductDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds the inherited persistence operations to ProductListPerCustomer. No member below has a
 * body, so each one is abstract and must be implemented, including the ones written without the
 * abstract keyword. Date in this interface is java.sql.Date because of the import, so the short
 * and fully qualified forms name the same type.
 */
public interface IPDProductListPerCustomer extends IPersistenceDelegate<ProductListPerCustomer> {
    /**
     * Takes no arguments, so the returned id cannot vary with any customer or product the caller
     * has in hand. It can vary only with whatever the implementation reads.
     */
    public abstract long getSpecialSizeID() throws ServerArchipelException;

    /**
     * Unlike every other member, this declares no checked exception. It hands the implementation a
     * PlantProcess without any query key. disableSoilCountPerProduct is the only other member that
     * accepts a PlantProcess, and it takes one on each call.
     */
    public abstract void setPlantProcess(PlantProcess plantProcess);

    /**
     * First of a family keyed by customer and product. The next two overloads add
     * checkPlantProduct and then plantID. The result is a raw ArrayList, so entries are not
     * type-checked at compile time and callers cast them.
     */
    public abstract ArrayList getProdContractSizeCollection(long customerID, long productID) throws ServerArchipelException;

    /**
     * The boolean sits in the same position as excludeConvertedPlpc in the five-argument overload
     * that ends with a Date. The compiler tells the two apart only by argument count and the
     * trailing Date, not by what the flag means.
     */
    public abstract ArrayList getProdContractSizeCollection(long customerID, long productID, boolean checkPlantProduct) throws ServerArchipelException;

    /**
     * A four-argument call with a boolean third argument always binds here, never to the overload
     * that also takes a Date. With four arguments, the last long is read as plantID.
     */
    public abstract ArrayList getProdContractSizeCollection(long customerID, long productID, boolean checkPlantProduct, long plantID) throws ServerArchipelException;

    /**
     * Keyed by all four ids with no date parameter, so no date from the caller can narrow the
     * check.
     */
    public abstract boolean existsNotConvertedPlpc(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;

    /**
     * Looks up by an original plpc id and returns an object rather than a boolean. Which value
     * signals that nothing was found is decided by the implementation.
     */
    public abstract ProductListPerCustomer existsConvertedPlpc(long originalPlpcID) throws ServerArchipelException;

    /**
     * Has two other overloads. The three-argument one reads its second long as plantID, not
     * productID, so passing a product id there compiles but keys a different column. The
     * four-argument one adds a Date and excludeConvertedPlpc.
     */
    public abstract ArrayList getProdContractFinMethCollection(long customerID, long productID) throws ServerArchipelException;

    /**
     * The all flag is the only difference from a plain customer-and-product query. Its effect on
     * the returned raw list is set by the implementation.
     */
    public abstract ArrayList getProdContractValidCombinations(long customerID, long productID, boolean all) throws ServerArchipelException;

    /**
     * Has exactly the same parameter list as the next member and differs only in name. Choosing
     * between them is a matter of which method is called, since overload resolution cannot
     * separate them.
     */
    public ProductListPerCustomer getProductListPerCustomerLoadInfo(java.sql.Date validDate,
                                                                    long customerID,
                                                                    long productID,
                                                                    long sizeId,
                                                                    long finishingMethodId) throws ServerArchipelException;

    /**
     * Base form of a large getProductListPerCustomer family. A sixth int binds to the
     * typeMerchandise overload and a sixth boolean to the filterOnCreatedAsOfValidDate overload.
     * An int followed by a boolean starts the deliverySchemeID chain. Three arguments select the
     * date, customer and product form.
     */
    public ProductListPerCustomer getProductListPerCustomer(java.sql.Date validDate,
                                                            long customerID,
                                                            long productID,
                                                            long sizeId,
                                                            long finishingMethodId) throws ServerArchipelException;

    /**
     * Both the sizePlantProductIDs argument and the returned HashMap are raw. Neither the key type
     * nor the value type is fixed by the signature, so both sides must agree on them outside the
     * compiler.
     */
    public abstract java.util.HashMap getProductListPerCustomerForMoveWearer(java.sql.Date validDate,
                                                                             long customerID,
                                                                             java.util.ArrayList sizePlantProductIDs) throws ServerArchipelException;

    /**
     * Same shape as getProductListPerCustomer except that the second long is named
     * productListPerCustomerID. Passing a customer id in that position still compiles.
     */
    public ProductListPerCustomer getOldProductListPerCustomer(java.sql.Date validDate,
                                                               long productListPerCustomerID,
                                                               long productID,
                                                               long sizeId,
                                                               long finishingMethodId) throws ServerArchipelException;

    /**
     * Four adjacent boolean flags (onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity)
     * share one type. A swapped pair compiles without warning, so callers must match positions
     * exactly.
     */
    public abstract ArrayList getCollection(SelectionCriteria selectionCriteria,
                                            long customerID,
                                            boolean onlyActive,
                                            boolean loadPrices,
                                            boolean loadRentalQuantity,
                                            boolean loadFixedQuantity) throws ServerArchipelException;

    /**
     * Adds a trailing Date to the six-argument form. Every flag keeps its position, so callers can
     * move to this overload by appending the date.
     */
    public abstract ArrayList getCollection(SelectionCriteria selectionCriteria,
                                            long customerID,
                                            boolean onlyActive,
                                            boolean loadPrices,
                                            boolean loadRentalQuantity,
                                            boolean loadFixedQuantity,
                                            Date date) throws ServerArchipelException;

    /**
     * Adds loadFixedQuantityPerDate after the Date. This places a fifth boolean next to the
     * existing four, again distinguished only by position.
     */
    public abstract ArrayList getCollection(SelectionCriteria selectionCriteria,
                                            long customerID,
                                            boolean onlyActive,
                                            boolean loadPrices,
                                            boolean loadRentalQuantity,
                                            boolean loadFixedQuantity,
                                            Date date,
                                            boolean loadFixedQuantityPerDate) throws ServerArchipelException;

    /**
     * The int check level travels with the plpc object. The returned count is an int, so it is
     * bounded by Integer.MAX_VALUE.
     */
    public abstract int getNumberOfDependentRecords(ProductListPerCustomer pplpc, int numberOfDependentRecordsCheckLevel) throws ServerArchipelException;

    /**
     * Keyed by a single plpc id and returns an int count.
     */
    public abstract int getNumberWashesSpecialTreatment(long plpcID) throws ServerArchipelException;

    /**
     * Shortest invoicing overload: only an end date, with no start date and no invoice method. The
     * processObjectID is passed straight in as a long.
     */
    public abstract ArrayList getPLPCToInvoice(Customer customer,
                                               java.sql.Date endDate,
                                               long processObjectID) throws ServerArchipelException;

    /**
     * startDate comes before endDate and both are java.sql.Date. Swapping them compiles, so
     * callers must keep the start-then-end order.
     */
    public abstract ArrayList getPLPCToInvoice(Customer customer,
                                               java.sql.Date startDate,
                                               java.sql.Date endDate,
                                               long processObjectID,
                                               long invoiceMethod) throws ServerArchipelException;

    /**
     * Extends the five-argument form with fullMonth. It is the common prefix of the next two
     * overloads.
     */
    public abstract ArrayList getPLPCToInvoice(Customer customer,
                                               java.sql.Date startDate,
                                               java.sql.Date endDate,
                                               long processObjectID,
                                               long invoiceMethod,
                                               boolean fullMonth) throws ServerArchipelException;

    /**
     * Adds singleInvoicing after fullMonth.
     */
    public abstract ArrayList getPLPCToInvoice(Customer customer,
                                               java.sql.Date startDate,
                                               java.sql.Date endDate,
                                               long processObjectID,
                                               long invoiceMethod,
                                               boolean fullMonth,
                                               boolean singleInvoicing) throws ServerArchipelException;

    /**
     * Branches from the fullMonth form, not from the singleInvoicing one. It adds a raw
     * coreProducts list, a separate startDateSoil and a calculateSoilForComputedSalesMerch flag,
     * so it has no singleInvoicing argument.
     */
    public abstract ArrayList getPLPCToInvoice(Customer customer,
                                               java.sql.Date startDate,
                                               java.sql.Date endDate,
                                               long processObjectID,
                                               long invoiceMethod,
                                               boolean fullMonth,
                                               ArrayList coreProducts,
                                               java.sql.Date startDateSoil,
                                               boolean calculateSoilForComputedSalesMerch) throws ServerArchipelException;

    /**
     * Takes only a start date and a process object id, unlike the invoicing family, which also
     * needs an end date.
     */
    public abstract ArrayList getPLPCForLossChargesToInvoice(Customer customer,
                                                             java.sql.Date startDate,
                                                             long processObjectID) throws ServerArchipelException;


    /**
     * Adds a raw finishingMethods list. Its element type is not declared, so the caller must
     * supply whatever the implementation casts to.
     */
    public abstract ArrayList getPLPCForLossChargesToInvoice(Customer customer,
                                                             java.sql.Date startDate,
                                                             long processObjectID,
                                                             ArrayList finishingMethods) throws ServerArchipelException;

    /**
     * Takes the Customer object rather than its id, with one end date.
     */
    public abstract ArrayList getSoilPLPC(Customer customer,
                                          java.sql.Date endDate) throws ServerArchipelException;

    /**
     * Declares java.sql.SQLException instead of ServerArchipelException, so callers handle a JDBC
     * exception directly. The ProxyCallbackProgressListener comes first. Activity, GainLostReason
     * and Competitor are passed as objects, not ids.
     */
    public abstract void setProductListPerCustomerInactive(ProxyCallbackProgressListener proxyListener,
                                                           Customer customer,
                                                           Activity activity,
                                                           java.sql.Date validDate,
                                                           GainLostReason reason,
                                                           Competitor competitor) throws java.sql.SQLException;

    /**
     * Returns a finishing method as a long id from a customer, product and size key that carries
     * no date.
     */
    public abstract long getPLPCFinishingMethod(long customerID,
                                                long productID,
                                                long sizeDefinitionID) throws ServerArchipelException;

    /**
     * Same five-argument shape as getProductListPerCustomer but under a different name. Overload
     * resolution never picks between the two.
     */
    public abstract ProductListPerCustomer getProductListPerCustomerForIssue(java.sql.Date validDate,
                                                                             long customerID,
                                                                             long productID,
                                                                             long sizeDefinitionID,
                                                                             long finishingMethodID) throws ServerArchipelException;

    /**
     * Puts productID first and customerID third, unlike the customer-first order used by most
     * members. All four are long, so misordering compiles. ReturnScheduleID is an int, and the
     * result is a java.sql.Date.
     */
    public abstract Date getEndDateFullRent(long productID,
                                            long sizeDefinitionID,
                                            long customerID,
                                            long finishingMethodID,
                                            int ReturnScheduleID) throws ServerArchipelException;

    /**
     * Returns a long id from a plpc id.
     */
    public abstract long getSeasonTypeID(long plpcID) throws ServerArchipelException;

    /**
     * Takes the date first, then product, size, finishing method and customer, with the customer
     * id last. This ordering differs from the customer-first lookups and compiles if confused.
     */
    public abstract int getFixedRentQuantity(java.sql.Date validDate,
                                             long productID,
                                             long sizeDefinitionID,
                                             long finishingMethodID,
                                             long customerID) throws ServerArchipelException;

    /**
     * Identical to the previous overload plus fullRentOnly, so appending false or true chooses
     * this form.
     */
    public abstract int getFixedRentQuantity(java.sql.Date validDate,
                                             long productID,
                                             long sizeDefinitionID,
                                             long finishingMethodID,
                                             long customerID,
                                             boolean fullRentOnly) throws ServerArchipelException;

    /**
     * Uses the date-then-product ordering with customerID fifth. customerInternalPlantID is an int
     * here, while getPLPCWithoutOtherBillingDay takes the same name as a long.
     */
    public abstract boolean isProductInActiveSeasonChargedWashings(java.sql.Date startDate,
                                                                   long productID,
                                                                   long sizeDefinitionID,
                                                                   long finishingMethodID,
                                                                   long customerID,
                                                                   int customerInternalPlantID) throws ServerArchipelException;

    /**
     * Writes an int minimumQuantity for the key and date and returns nothing. Failure reaches the
     * caller only as ServerArchipelException.
     */
    public abstract void updateMinQtyInProductListPerCustomer(long productID,
                                                              long sizeDefinitionID,
                                                              long finishingMethodID,
                                                              long customerID,
                                                              int minimumQuantity,
                                                              java.sql.Date validDate) throws ServerArchipelException;

    /**
     * Returns void. The passed plpc is the only object the caller holds that this call can fill,
     * so callers read the loaded data from it afterwards.
     */
    public abstract void loadAdditionalInfoForManualInvoice(ProductListPerCustomer plpc,
                                                            long plantID) throws ServerArchipelException;

    /**
     * The int sdpID sits between productID and sizeDefinitionID. A long value needs an explicit
     * cast there, while ids of type int widen silently into the neighbouring long slots.
     */
    public abstract ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID,
                                                                                long productID,
                                                                                int sdpID,
                                                                                long sizeDefinitionID,
                                                                                long finishingMethodID) throws ServerArchipelException;

    /**
     * Same as the previous overload with a trailing validDate.
     */
    public abstract ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID,
                                                                                long productID,
                                                                                int sdpID,
                                                                                long sizeDefinitionID,
                                                                                long finishingMethodID,
                                                                                java.sql.Date validDate) throws ServerArchipelException;

    /**
     * The record id comes first and the EAN number is a long, so a value wider than a long cannot
     * be passed. The productID trails.
     */
    public abstract boolean isEANNumberUnique(long ID,
                                              long eanNumber,
                                              long productID) throws ServerArchipelException;

    /**
     * Mixes an int invoiceMethodID with long ids and ends with onlyActive. The returned finishing
     * method is a long.
     */
    public abstract long getFirstFinishingMethodForProduct(long customerID,
                                                           long productID,
                                                           java.sql.Date validDate,
                                                           int invoiceMethodID,
                                                           boolean onlyActive) throws ServerArchipelException;

    /**
     * Returns a long rather than an object, so the caller gets only an id back.
     */
    public abstract long getMostRecentInactivePLPC(long customerID,
                                                   long productID,
                                                   long sizeDefinitionID,
                                                   long finishingMethodID,
                                                   java.sql.Date validDate) throws ServerArchipelException;

    /**
     * Two-key form keyed by customer and product only.
     */
    public abstract boolean extstsProductListPerCustomer(long customerID,
                                                         long productID) throws ServerArchipelException;

    /**
     * Adds sizeDefinitionID. A three-long call binds here and a two-long call to the previous
     * form.
     */
    public abstract boolean extstsProductListPerCustomer(long customerID,
                                                         long productID,
                                                         long sizeDefinitionID) throws ServerArchipelException;

    /**
     * Despite the is prefix, returns a ProductListPerCustomer rather than a boolean.
     * isContractProduct is the trailing flag that separates it from the six-argument form.
     */
    public abstract ProductListPerCustomer isInProductListPerCustomer(long customerID,
                                                                      long productID,
                                                                      long sizeDefinitionID,
                                                                      long finishingMethodID,
                                                                      long plantID,
                                                                      java.sql.Date validDate,
                                                                      boolean isContractProduct) throws ServerArchipelException;

    /**
     * Same as the previous member without isContractProduct.
     */
    public abstract ProductListPerCustomer isInProductListPerCustomer(long customerID,
                                                                      long productID,
                                                                      long sizeDefinitionID,
                                                                      long finishingMethodID,
                                                                      long plantID,
                                                                      java.sql.Date validDate) throws ServerArchipelException;

    /**
     * Keyed by customer and plant and returns a raw list.
     */
    public abstract ArrayList getPLPCForInitialUpload(long customerID,
                                                      long plantID) throws ServerArchipelException;

    /**
     * Keyed by product and plant, with no customer id.
     */
    public abstract ArrayList getPLPCSizesForInitialUpload(long productID,
                                                           long plantID) throws ServerArchipelException;

    /**
     * Combines a size id with two strings and returns a String. What it does with a null or empty
     * string is up to the implementation.
     */
    public abstract String getPLPCDescriptionForInitialUpload(long sizeID,
                                                              String shortCount,
                                                              String productDescription) throws ServerArchipelException;

    /**
     * Singular-named variant taking customer and a long customerInternalPlantID. Its name differs
     * from the next member by one letter, and their parameters differ too.
     */
    public abstract ArrayList getPLPCWithoutOtherBillingDay(long customerID,
                                                            long customerInternalPlantID) throws ServerArchipelException;

    /**
     * Takes an original plpc id first and the customer second. This is a different key from the
     * singular-named variant above.
     */
    public abstract ArrayList getPLPCWithoutOtherBillingDays(long originalPlpcID,
                                                             long customerID) throws ServerArchipelException;

    /**
     * Two plpc ids of the same type appear in source-then-target order. Swapping them compiles and
     * reverses the direction of the copy.
     */
    public abstract void copyDeliveryDay(long originalPlpcID,
                                         long targetPlpcID,
                                         long customerID) throws ServerArchipelException;

    /**
     * Keyed by a billing-day plpc id and a client plant id, with no customer or date.
     */
    public abstract void deleteDeliveryDay(long billingDayPLPCID,
                                           long clientPlantID) throws ServerArchipelException;

    /**
     * Eight arguments, three of them boolean or flag-like: endLifePLPC, alleenKMGarderobe and the
     * delivery scheme id. customerInternalPlantID and customerPlantID are both long and sit apart,
     * so mixing them up compiles.
     */
    public abstract ArrayList getCollectionForSoilCount(long customerID,
                                                        long customerInternalPlantID,
                                                        java.sql.Date startDate,
                                                        long productTypeID,
                                                        boolean endLifePLPC,
                                                        long deliverySchemeID,
                                                        boolean alleenKMGarderobe,
                                                        long customerPlantID) throws ServerArchipelException;

    /**
     * Returns one EmblemTemplate for customer, product and plant. It takes no size or finishing
     * method.
     */
    public abstract EmblemTemplate getEmblemTemplate(long customerID,
                                                     long productID,
                                                     long plantID) throws ServerArchipelException;

    /**
     * languageID is a long alongside two trailing flags, onlyActive and budgetRelevant.
     */
    public abstract ArrayList getAllProductsPerCustomer(long customerID,
                                                        long languageID,
                                                        boolean onlyActive,
                                                        boolean budgetRelevant) throws ServerArchipelException;

    /**
     * Has exactly the same parameters as the next member. Only the name, with or without Only,
     * decides which one runs.
     */
    public abstract boolean isProductChargeWashOnlyForCog(java.sql.Date deliveryDate,
                                                           long customerID,
                                                           long productID,
                                                           long sizeID,
                                                           long finishingMethodID) throws ServerArchipelException;

    /**
     * See the Only variant above. Callers must pick the right name, since the argument lists
     * cannot tell them apart.
     */
    public abstract boolean isProductChargeWashForCog(java.sql.Date deliveryDate,
                                                      long customerID,
                                                      long productID,
                                                      long sizeID,
                                                      long finishingMethodID) throws ServerArchipelException;

    /**
     * Returns an int rather than a boolean, so callers must know which values the implementation
     * returns before treating the result as a yes or no.
     */
    public abstract int existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException;

    /**
     * Takes a Date next to the plpc and returns an int like the exists family.
     */
    public abstract int existsSizeStarForProductListPerCustomer(ProductListPerCustomer plpc,
                                                                Date date) throws ServerArchipelException;

    /**
     * Adds trackTrace.
     */
    public abstract int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean trackTrace) throws ServerArchipelException;

    /**
     * A plpc followed by two booleans binds here. Adding a Date selects the four-argument form
     * with sizeStar instead, where the second boolean means something else.
     */
    public abstract int existsProductListPerCustomer(ProductListPerCustomer plpc,
                                                     boolean trackTrace,
                                                     boolean standardContract) throws ServerArchipelException;

    /**
     * Returns a product id as a long from a plpc id.
     */
    public abstract long getFirstProductOfProductListPerCustomer(long plpcID) throws ServerArchipelException;

    /**
     * Three-long key without a date or finishing method, returning one object.
     */
    public abstract ProductListPerCustomer getPLPCWithFirstFinishingMethod(long customerID,
                                                                           long productID,
                                                                           long sizeDefinitionID) throws ServerArchipelException;

    /**
     * Copies from a price list id into a customer starting at a java.sql.Date and returns nothing,
     * so success shows only as the absence of an exception.
     */
    public abstract void copyPLPCFromPriceList(long priceListID,
                                               long customerID,
                                               java.sql.Date startDate) throws ServerArchipelException;

    /**
     * Takes the PlantProcess per call rather than relying on setPlantProcess.
     */
    public abstract void disableSoilCountPerProduct(PlantProcess plantProcess) throws ServerArchipelException;

    /**
     * Plant id comes before customer id.
     */
    public abstract ArrayList getAllProductsForASCIIOrderForm(long plantID,
                                                              long customerID) throws ServerArchipelException;

    /**
     * Eleven arguments. includelocation is a boxed Boolean, so null compiles where the primitive
     * flags would not. distributionPoints and locations are raw lists, and additionalFields is a
     * String.
     */
    public abstract ArrayList getAllProductListPerCustomer(long customerID,
                                                           long productID,
                                                           long sizeDefinitionID,
                                                           long finishingMethodID,
                                                           Boolean includelocation,
                                                           java.util.ArrayList distributionPoints,
                                                           java.util.ArrayList locations,
                                                           String additionalFields,
                                                           boolean showExtraFields,
                                                           boolean code,
                                                           boolean showProductDescription) throws ServerArchipelException;

    /**
     * Returns an int type code from a plpc id.
     */
    public abstract int getTypeOfMerchandiseFromPLPC(long plpcID) throws ServerArchipelException;

    /**
     * The sixth argument is an int typeMerchandise. A boolean in the same position binds to the
     * filterOnCreatedAsOfValidDate overload instead.
     */
    public ProductListPerCustomer getProductListPerCustomer(java.sql.Date validDate,
                                                            long customerID,
                                                            long productID,
                                                            long sizeId,
                                                            long finishingMethodId,
                                                            int typeMerchandise) throws ServerArchipelException;

    /**
     * Keyed by plpc id only.
     */
    public abstract boolean isPLPCUniqueCoded(long plpcID) throws ServerArchipelException;

    /**
     * Three long ids (fromID, toID, additionalID) of the same type are adjacent and
     * order-sensitive, followed by a Date. The int result lets more than two outcomes come back.
     */
    public abstract int checkImpProductAssignPLPC(long fromID, long toID, long additionalID, Date date) throws ServerArchipelException;

    /**
     * Takes and returns a ProductListPerCustomer. Whether the result is the same instance is not
     * fixed by this signature. deposit is an int.
     */
    public abstract ProductListPerCustomer getAllPricesForPlpc(ProductListPerCustomer plpc, Date date, int deposit) throws ServerArchipelException;

    /**
     * Keyed by a customer number, not a customer id, plus an int customer type.
     */
    public abstract ArrayList getProductOverview(long customerNumber, int customerType) throws ServerArchipelException;

    /**
     * Same key shape as getProductOverview, but the int is named overviewType.
     */
    public abstract boolean existsProductOverview(long customerNumber, int overviewType) throws ServerArchipelException;

    /**
     * Product id comes before customer id, the reverse of most two-key members.
     */
    public abstract boolean isSales(long productID, long customerID) throws ServerArchipelException;

    /**
     * Starts the deliverySchemeID chain. After the five-argument key it takes an int
     * deliverySchemeID and getResidualValueScheme. Each following overload appends one boolean.
     */
    public abstract ProductListPerCustomer getProductListPerCustomer(java.sql.Date validDate,
                                                                     long customerID,
                                                                     long productID,
                                                                     long sizeID,
                                                                     long finishingMethodID,
                                                                     int deliverySchemeID,
                                                                     boolean getResidualValueScheme) throws ServerArchipelException;

    /**
     * Appends getPackMaterial.
     */
    public abstract ProductListPerCustomer getProductListPerCustomer(java.sql.Date validDate,
                                                                     long customerID,
                                                                     long productID,
                                                                     long sizeID,
                                                                     long finishingMethodID,
                                                                     int deliverySchemeID,
                                                                     boolean getResidualValueScheme,
                                                                     boolean getPackMaterial) throws ServerArchipelException;

    /**
     * Appends a boolean named emblemTemplateID. Despite the name, it is a flag, not an id.
     */
    public abstract ProductListPerCustomer getProductListPerCustomer(java.sql.Date validDate,
                                                                     long customerID,
                                                                     long productID,
                                                                     long sizeID,
                                                                     long finishingMethodID,
                                                                     int deliverySchemeID,
                                                                     boolean getResidualValueScheme,
                                                                     boolean getPackMaterial,
                                                                     boolean emblemTemplateID) throws ServerArchipelException;

    /**
     * Appends billingMethod as a fourth trailing boolean. That makes four unnamed true or false
     * literals in a row at call sites.
     */
    public abstract ProductListPerCustomer getProductListPerCustomer(java.sql.Date validDate,
                                                                     long customerID,
                                                                     long productID,
                                                                     long sizeID,
                                                                     long finishingMethodID,
                                                                     int deliverySchemeID,
                                                                     boolean getResidualValueScheme,
                                                                     boolean getPackMaterial,
                                                                     boolean emblemTemplateID,
                                                                     boolean billingMethod) throws ServerArchipelException;

    /**
     * Returns void, so any result reaches the caller as ServerArchipelException or as changes to
     * the passed object.
     */
    public abstract void checkLifespan(ProductListPerCustomer productListPerCustomer) throws ServerArchipelException;

    /**
     * Takes the whole plpc plus a long NAN number.
     */
    public abstract boolean isNANNumberUnique(ProductListPerCustomer plpc,
                                              long nanNumber) throws ServerArchipelException;

    /**
     * Same five-argument shape as getProductListPerCustomer under its own name.
     */
    public abstract ProductListPerCustomer getProductListPerCustomerForResValue(java.sql.Date validDate,
                                                                                long customerID,
                                                                                long productID,
                                                                                long sizeId,
                                                                                long finishingMethodId) throws ServerArchipelException;

    /**
     * The uniqueLocation and onStandardDeliveries flags are passed alongside a date range bounded by validDate and
     * expireDate.
     */
    public abstract boolean existsPlpcLocation(long plpcID, long processBusinessUnitID, String location, boolean uniqueLocation, boolean onStandardDeliveries,
                                               Date validDate, Date expireDate) throws ServerArchipelException;

    /**
     * The first argument is named pricePerCustomerId although the method name refers to a plpc id.
     * Both are long, and the result is a String.
     */
    public abstract String getSortAddressForPlpcIdAndPlantId(long pricePerCustomerId, long plantId) throws ServerArchipelException;

    /**
     * Four longs: customer and product, then filterCustomerID and filterFinishingMethodID. The
     * finishing-method counterpart below uses filterSizeDefinitionID in the last slot.
     */
    public abstract ArrayList getProdContractSizesInPriceListPerCustomer(long customerID, long productID,
                                                                         long filterCustomerID, long filterFinishingMethodID) throws ServerArchipelException;

    /**
     * Product first, then size, a Date in the third slot, and the customer fifth. The int return
     * caps the inventory count at Integer.MAX_VALUE.
     */
    public abstract int getCirculatingInventory(long productID,
                                                long sizeDefinitionID,
                                                java.sql.Date validDate,
                                                long finishingMethodID,
                                                long customerID,
                                                long plantID) throws ServerArchipelException;

    /**
     * Adds calculateFirstClean to the six-argument form.
     */
    public abstract int getCirculatingInventory(long productID,
                                                long sizeDefinitionID,
                                                java.sql.Date validDate,
                                                long finishingMethodID,
                                                long customerID,
                                                long plantID,
                                                boolean calculateFirstClean) throws ServerArchipelException;

    /**
     * Also seven arguments, but clientID comes first, the Date second and the boolean sixth. The
     * compiler separates it from the calculateFirstClean form only by where the Date and boolean
     * sit.
     */
    public abstract int getCirculatingInventory(long clientID,
                                                java.sql.Date date,
                                                long productID,
                                                long finishingMethodID,
                                                long deliverySchemeType,
                                                boolean propToSource,
                                                long plantID) throws ServerArchipelException;

    /**
     * Product lookup for soil counting, paired with getSizesForSoilCount, which takes a plpdpID.
     */
    public abstract ArrayList getProductsForSoilCount(long customerID,
                                                      java.sql.Date startDate,
                                                      boolean endLifePLPC) throws ServerArchipelException;

    /**
     * Takes a plpdpID where the product query takes endLifePLPC.
     */
    public abstract ArrayList getSizesForSoilCount(long customerID,
                                                   java.sql.Date startDate,
                                                   long plpdpID) throws ServerArchipelException;

    /**
     * Second long is plantID here, while the other two overloads use productID in that slot.
     */
    public abstract ArrayList getProdContractFinMethCollection(long customerID,
                                                               long plantID,
                                                               Date date) throws ServerArchipelException;

    /**
     * Four-argument form with excludeConvertedPlpc after the Date.
     */
    public abstract ArrayList getProdContractFinMethCollection(long customerID,
                                                               long productID,
                                                               Date date,
                                                               boolean excludeConvertedPlpc) throws ServerArchipelException;

    /**
     * Same parameters as getProductsForSoilCount; only the name selects the WashPriceTable
     * variant.
     */
    public abstract ArrayList getProductsForSoilCountFromWashPriceTable(long customerID,
                                                                        java.sql.Date startDate,
                                                                        boolean endLifePLPC) throws ServerArchipelException;

    /**
     * Same parameters as getSizesForSoilCount, with selection by name only.
     */
    public abstract ArrayList getSizesForSoilCountFromWashPriceTable(long customerID,
                                                                     java.sql.Date startDate,
                                                                     long plpdpID) throws ServerArchipelException;

    /**
     * Three-argument getProductListPerCustomer with no size or finishing method. It returns one
     * object even though the key is narrower.
     */
    public abstract ProductListPerCustomer getProductListPerCustomer(java.sql.Date validDate,
                                                                     long customerID,
                                                                     long productID) throws ServerArchipelException;

    /**
     * Filter dates come as a start-then-end pair of java.sql.Date, after a SelectionCriteria and
     * two ids.
     */
    public abstract ArrayList getPendingDeliveries(SelectionCriteria selectionCriteria,
                                                   long processObjectID,
                                                   long customerID,
                                                   java.sql.Date filterStartDate,
                                                   java.sql.Date filterEndDate) throws ServerArchipelException;

    /**
     * priceType is an int and referenceDate a java.sql.Date.
     */
    public abstract ArrayList getCollectionForMissingPrices(long customerID,
                                                            int priceType,
                                                            Date referenceDate) throws ServerArchipelException;

    /**
     * Keyed by customer id only.
     */
    public abstract ArrayList getProductListsForExportToIndaut(long customerID) throws ServerArchipelException;

    /**
     * Takes a progress listener and an inclusive or exclusive customer-number range whose bounds
     * the implementation decides. Returns a long.
     */
    public abstract long createReportParamsForCustomerPrices(ProxyCallbackProgressListener proxyListener,
                                                             Date forDate,
                                                             long minCustomerNumber,
                                                             long maxCustomerNumber,
                                                             long businessUnitID) throws ServerArchipelException;

    /**
     * void. typeOfMerchandise is an int, matching the int returned by
     * getTypeOfMerchandiseFromPLPC.
     */
    public abstract void copyProductDeliveryDaysFromCustomer(long customerID,
                                                             int typeOfMerchandise) throws ServerArchipelException;

    /**
     * The plpc id to exclude comes first, followed by the usual key, a start-then-end date pair
     * and a plant id.
     */
    public abstract boolean existsAnotherFinMethodForInvWashBasedOnSoil(long excludeFMplpcID,
                                                                        long customerID,
                                                                        long productID,
                                                                        long sizeDefinitionID,
                                                                        java.sql.Date startDate,
                                                                        java.sql.Date endDate,
                                                                        long plantID) throws ServerArchipelException;

    /**
     * Despite the get prefix, returns a boolean.
     */
    public abstract boolean getPLPCCustomerRelated(long customerID,
                                                   long productID,
                                                   long sizeDefinitionID,
                                                   long finishingMethodID) throws ServerArchipelException;

    /**
     * Customer first, then size, finishing method, product and plant. Product comes fourth, unlike
     * most members, and every argument is a long.
     */
    public abstract String getSortAddressPerCustProdSizeFmForOutscanScreen(long customerID,
                                                                           long sizeDefinitionID,
                                                                           long finishingMethodID,
                                                                           long productID,
                                                                           long plantID) throws ServerArchipelException;

    /**
     * Date first, then size, finishing method, product and an original plpc id.
     */
    public abstract boolean isPLPCCodeUniquely(Date validDate,
                                               long sizeDefinitionID,
                                               long finishingMethodID,
                                               long productID,
                                               long originalPlpcID) throws ServerArchipelException;

    /**
     * Returns a java.sql.Date from the key and an end date.
     */
    public abstract Date getStartDateForNextActivePlpc(long customerID,
                                                        long productID,
                                                        long sizeDefinitionID,
                                                        long finishingMethodID,
                                                        Date endDate) throws ServerArchipelException;

    /**
     * Uses the original customer, size and finishing method ids plus the current plant and a
     * conversion date.
     */
    public abstract ArrayList getCollectionForProductConversion(long originalCustomerID,
                                                                long currentPlantID,
                                                                long originalProdContractSizeID,
                                                                long originalFinishingMethodID,
                                                                Date productConversionDate) throws ServerArchipelException;

    /**
     * Has no finishing method id, unlike most ProductListPerCustomer lookups, and takes the
     * residual value and pack material flags.
     */
    public abstract ProductListPerCustomer getProductListPerCustomerWithMaxImageCare(Date date,
                                                                                     long customerID,
                                                                                     long productID,
                                                                                     long sizeID,
                                                                                     boolean getResidualValueScheme,
                                                                                     boolean getPackMaterial) throws ServerArchipelException;

    /**
     * Looks up by date and the four-id key.
     */
    public abstract int getSpecificPutUpTypeByPLPC(Date date,
                                                   long customerID,
                                                   long productID,
                                                   long sizeID,
                                                   long finishingMethodID) throws ServerArchipelException;

    /**
     * Looks up by an existing plpc object plus a plant id.
     */
    public abstract int getSpecificPutUpTypeByPLPC(ProductListPerCustomer plpc,
                                                   long plantID) throws ServerArchipelException;

    /**
     * void update keyed by plant and product, with an int putUpType and a long washingProcessID.
     */
    public abstract void updateForPlantSpecificSettings(long plantID,
                                                        long productID,
                                                        int putUpType,
                                                        long washingProcessID) throws ServerArchipelException;

    /**
     * Returns the PersistentObject supertype, so callers must cast to use anything specific.
     */
    public abstract PersistentObject getPLPCForNonPoolItem(long plantID,
                                                           long customerID,
                                                           long productID,
                                                           long sizeDefinitionID) throws ServerArchipelException;

    /**
     * Date sits in the third slot between customerID and productID. sizeDefinitionID comes last.
     */
    public abstract long getHighestFreqDeliverySchemeIdFromSdl(long finishingMethodID,
                                                               long customerID,
                                                               java.sql.Date deliveryDate,
                                                               long productID,
                                                               long plantID,
                                                               long sizeDefinitionID) throws ServerArchipelException;

    /**
     * Takes no arguments and returns nothing, so its only observable outcome through this
     * interface is whether it throws.
     */
    public abstract void testAllPrices() throws ServerArchipelException;

    /**
     * Returns a StringBuffer, not a String, and takes a java.sql.Timestamp.
     */
    public abstract StringBuffer getPDAContractProducts(long plantID,
                                                        Timestamp timeStamp,
                                                        long customerID,
                                                        boolean isTablet) throws ServerArchipelException;

    /**
     * Seven arguments with paymentConditionID as an int among longs and a trailing isTablet flag.
     * Returns a StringBuffer.
     */
    public abstract StringBuffer getPDAContractCustomer(long plantID,
                                                        long customerID,
                                                        long vatGroupID,
                                                        java.sql.Date currentDate,
                                                        int paymentConditionID,
                                                        long clientID,
                                                        boolean isTablet) throws ServerArchipelException;

    /**
     * Loads by plpc id alone.
     */
    public abstract ProductListPerCustomer loadPLPCminInfo(long plpcID) throws ServerArchipelException;

    /**
     * Four-id key, returning an int.
     */
    public abstract int getDelayedEvenExchangeFromPLCP(long customerID, long productID, long sizeDefinitionID,
                                                       long finishingMethodID) throws ServerArchipelException;

    /**
     * Adds isLimitedFrequencyDelivery.
     */
    public abstract int getDelayedEvenExchangeFromPLCP(long customerID, long productID, long sizeDefinitionID,
                                                       long finishingMethodID, boolean isLimitedFrequencyDelivery) throws ServerArchipelException;

    /**
     * Keyed by customer and finishing method only, despite mentioning product in its name.
     */
    public abstract boolean existsPLPCForProductAndFinishingMethod(long customerID, long finishingMethodID) throws ServerArchipelException;

    /**
     * Two-id key of customer and product.
     */
    public abstract ProductListPerCustomer getPLPCForLctTransaction(long customerID, long productID) throws ServerArchipelException;

    /**
     * Raw list. originPlantID sits between size and customer.
     */
    public abstract ArrayList getPrices(long productID, long sizeDefinitionID, long originPlantID, long customerID, Date date) throws ServerArchipelException;

    /**
     * A String short count code is placed between customer and product ids.
     */
    public abstract ProductListPerCustomer getPLPCWithSameShortCountCode(long customerID, String shortCountCode, long productID,
                                                                         long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

    /**
     * void, keyed by customer id alone.
     */
    public abstract void updateCustomerRelated(long customerID) throws ServerArchipelException;

    /**
     * Ends with a toDate.
     */
    public abstract ProductListPerCustomer getPLPCForInvoiceLineAdjust(long customerID,
                                                                       long productID,
                                                                       long sizeDefinitionID,
                                                                       long finishingMethodID,
                                                                       Date toDate) throws ServerArchipelException;

    /**
     * Takes a finishing method id and returns a long finishing method id.
     */
    public abstract long getFinishingMethodForProductSizeFM(long customerID,
                                                            long productID,
                                                            long sizeDefinitionID,
                                                            long finishingMethodID) throws ServerArchipelException;

    /**
     * Returns a single DTO for a finishing method and exact size code string.
     */
    public abstract DTOSelectProductSizeFinMethod getPSFMForExactMatchingShortCode(long finishingMethodID,
                                                                                   String exactSizeCode) throws ServerArchipelException;

    /**
     * Same arguments as the single-DTO lookup but returns a raw list.
     */
    public abstract ArrayList getAllPSFMForShortCode(long finishingMethodID,
                                                     String exactSizeCode) throws ServerArchipelException;

    /**
     * One of the few members with a typed list, ArrayList of FinishingMethod. checkClean precedes
     * validDate.
     */
    public ArrayList<FinishingMethod> getPLPCFinishingMethods(long customerID,
                                                              long productID,
                                                              long sizeDefinitionID,
                                                              boolean checkClean,
                                                              Date validDate) throws ServerArchipelException;

    /**
     * Returns an int from the four-id key with no date.
     */
    public abstract int getPLPCBillingMethod(long customerID,
                                             long productID,
                                             long sizeDefinitionID,
                                             long finishingMethodID) throws ServerArchipelException;

    /**
     * Adds a Date named newDate.
     */
    public abstract int getPLPCBillingMethod(long customerID,
                                             long productID,
                                             long sizeDefinitionID,
                                             long finishingMethodID,
                                             Date newDate) throws ServerArchipelException;

    /**
     * Adds selectProductIfSizeNotExist.
     */
    public abstract int getPLPCBillingMethod(long customerID,
                                             long productID,
                                             long sizeDefinitionID,
                                             long finishingMethodID,
                                             Date newDate,
                                             boolean selectProductIfSizeNotExist) throws ServerArchipelException;

    /**
     * Customer, product and finishing method, with no size.
     */
    public abstract long getFirstSizeNotStar(long customerID,
                                             long productID,
                                             long finishingMethodID) throws ServerArchipelException;

    /**
     * Keyed by a rental average ticket id.
     */
    public abstract ProductListPerCustomer getPLPCbelongingToRAT(long rentalAverageTicketID) throws ServerArchipelException;

    /**
     * Plpc-id form of getPLPCChargeWashOnlyForCog. Returns an int, while
     * isProductChargeWashOnlyForCog returns a boolean.
     */
    public abstract int getPLPCChargeWashOnlyForCog(long plpcID) throws ServerArchipelException;

    /**
     * Returns one StandardDeliveryLine. The Date argument is named deliveryTime.
     */
    public abstract StandardDeliveryLine getMinFrequencyPerPLPC(long plpcID, Date deliveryTime) throws ServerArchipelException;

    /**
     * Key-and-date form of the same int lookup.
     */
    public abstract int getPLPCChargeWashOnlyForCog(Date date,
                                                    long customerID,
                                                    long productID,
                                                    long sizeDefinitionID,
                                                    long finishingMethodID) throws ServerArchipelException;

    /**
     * Plpc, delivery scheme and customer ids, returning a raw list.
     */
    public abstract ArrayList loadDeliveryDaysPerDeliveryScheme(long plpcID, long deliverySchemeID,
                                                                long customerID) throws ServerArchipelException;

    /**
     * void, writes a delivery scheme id against a plpc id.
     */
    public abstract void updateDeeDeliveryScheme(long plpcID,
                                                 long deliverySchemeID) throws ServerArchipelException;

    /**
     * Has no customer id.
     */
    public abstract boolean isAutomaticSales(long productID,
                                             long sizeDefinitionID,
                                             long finishingMethodID,
                                             Date date) throws ServerArchipelException;

    /**
     * Takes a SoilCount object between the date and the flags, and a garment category id last.
     */
    public abstract ArrayList getCollectionForSoilCountInternalCalc(long customerID,
                                                                    long customerInternalPlantID,
                                                                    Date startDate,
                                                                    SoilCount soilCount,
                                                                    boolean calculateFirstSoil,
                                                                    boolean onlyPLPCWithMinFreqDelScheme,
                                                                    long garmentCategoryID) throws ServerArchipelException;

    /**
     * Returns a raw list for a plpc id and SelectionCriteria.
     */
    public abstract ArrayList getAllOtherPLPCs(long plpcID,
                                               SelectionCriteria selectionCriteria) throws ServerArchipelException;

    /**
     * The plpc id list is raw, so the element type is not checked. chargeExcess is an int applied
     * to the whole list in one call.
     */
    public abstract void updateChargeExcess(int chargeExcess,
                                            ArrayList plpcIDs) throws ServerArchipelException;

    /**
     * Takes only SelectionCriteria.
     */
    public abstract ArrayList getPLPCDeliveryHistory(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    /**
     * Returns an int bundle size for the four-id key.
     */
    public abstract int getBundleSize(long customerID,
                                      long productID,
                                      long sizeDefinitionID,
                                      long finishingMethodID) throws ServerArchipelException;

    /**
     * Base of a five-member chain. Only the longest form is written with abstract, but all five
     * are abstract and each must be implemented.
     */
    public ArrayList getAllActiveProductListPerCustomerPerDate(long customerID,
                                                               Date date,
                                                               long plantID) throws ServerArchipelException;

    /**
     * Adds productID.
     */
    public ArrayList getAllActiveProductListPerCustomerPerDate(long customerID,
                                                               Date date,
                                                               long plantID,
                                                               long productID) throws ServerArchipelException;

    /**
     * Adds includeDeletedProducts.
     */
    public ArrayList getAllActiveProductListPerCustomerPerDate(long customerID,
                                                               Date date,
                                                               long plantID,
                                                               long productID,
                                                               boolean includeDeletedProducts) throws ServerArchipelException;

    /**
     * Adds an int invoiceMethodID.
     */
    public ArrayList getAllActiveProductListPerCustomerPerDate(long customerID,
                                                               Date date,
                                                               long plantID,
                                                               long productID,
                                                               boolean includeDeletedProducts,
                                                               int invoiceMethodID) throws ServerArchipelException;

    /**
     * Longest form, adding showActualProductsOnly.
     */
    public abstract ArrayList getAllActiveProductListPerCustomerPerDate(long customerID,
                                                                        Date date,
                                                                        long plantID,
                                                                        long productID,
                                                                        boolean includeDeletedProducts,
                                                                        int invoiceMethodID,
                                                                        boolean showActualProductsOnly) throws ServerArchipelException;

    /**
     * Fourth exists overload: plpc, trackTrace, sizeStar and a Date. Its two booleans are ordered
     * differently from the standardContract form.
     */
    public abstract int existsProductListPerCustomer(ProductListPerCustomer plpc,
                                                     boolean trackTrace,
                                                     boolean sizeStar,
                                                     Date date) throws ServerArchipelException;


    /**
     * Product first and customer last.
     */
    public abstract ProductListPerCustomer loadPLPForWeb(long productID, long sizeDefinitionID, long finishingMethodID, long customerID) throws ServerArchipelException;

    /**
     * Takes a garmentID and puts size before product.
     */
    public abstract ArrayList getCustomDescriptions(Date date,
                                                    long customerID,
                                                    long sizeDefinitionID,
                                                    long productID,
                                                    long garmentID) throws ServerArchipelException;

    /**
     * Customer and plant, returning a raw list.
     */
    public abstract ArrayList getDefaultValuesForStockTakeInsert(long customerID, long plantID) throws ServerArchipelException;

    /**
     * Three-id key with no finishing method, returning an int.
     */
    public abstract int getPLPCBillingMethodForSizeStar(long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException;

    /**
     * Keyed by a plpc id.
     */
    public abstract boolean existsSDLForPLPC(long plpcID) throws ServerArchipelException;

    /**
     * Keyed by customer id only.
     */
    public abstract ArrayList getPLPCForGDABSStandardInitialUpload(long customerID) throws ServerArchipelException;

    /**
     * Typed ArrayList of Product, keyed by customer and language ids.
     */
    public abstract ArrayList<Product> getAllActivePoolProductsPerCustomer(long customerID, long languageID) throws ServerArchipelException;

    /**
     * Raw list for a customer id.
     */
    public abstract ArrayList getActivePLPCForCustomer(long customerID) throws ServerArchipelException;

    /**
     * The caller supplies the JDBC Connection, so the query runs on whichever connection the
     * caller chooses. Both a plpc id and the full four-id key are passed alongside the date.
     */
    public abstract ArrayList loadActiveDeliveryDays(Connection connection,
                                                     long plpcID,
                                                     Date date,
                                                     long customerID,
                                                     long productID,
                                                     long sizeID,
                                                     long finishingMethodID) throws ServerArchipelException;

    /**
     * void, keyed by customer and product without size or finishing method.
     */
    public abstract void updateRentBUFromPLPC(long newBusinessUnitID,
                                  long customerID,
                                  long productID) throws ServerArchipelException;

    /**
     * Written without abstract and ends with a Date.
     */
    public ProductListPerCustomer getPLPCRentBU(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException;

    /**
     * void update over the four-id key, with no date.
     */
    public abstract void updatePLPCRentBusinessUnitForRQA(long customerID,
                                                          long productID,
                                                          long sizeDefinitionID,
                                                          long finishingMethodID) throws ServerArchipelException;

    /**
     * Returns an int from the four-id key.
     */
    public abstract int getPLPCSelfPayment(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

    /**
     * Returns a java.sql.Timestamp from a plpc id.
     */
    public abstract Timestamp getTimestampFromPLPC(long plpcID) throws ServerArchipelException;

    /**
     * Takes a UniqueItem object in place of the id key.
     */
    public abstract ProductListPerCustomer getProductListPerCustomerForUniqueItemLoadInfo(java.sql.Date validDate,
                                                                                          UniqueItem uniqueItem) throws ServerArchipelException;

    /**
     * Base of the UniqueItem chain. Each overload appends sdpID, then booleans.
     */
    public abstract ProductListPerCustomer getProductListPerCustomerForUniqueItem(java.sql.Date validDate,
                                                                                  UniqueItem uniqueItem) throws ServerArchipelException;

    /**
     * Adds an int sdpID.
     */
    public ProductListPerCustomer getProductListPerCustomerForUniqueItem(java.sql.Date validDate,
                                                                         UniqueItem uniqueItem,
                                                                         int sdpID) throws ServerArchipelException;

    /**
     * Adds addExtraSDP.
     */
    public ProductListPerCustomer getProductListPerCustomerForUniqueItem(java.sql.Date validDate,
                                                                         UniqueItem uniqueItem,
                                                                         int sdpID,
                                                                         boolean addExtraSDP) throws ServerArchipelException;

    /**
     * Adds dontUseClientID.
     */
    public abstract ProductListPerCustomer getProductListPerCustomerForUniqueItem(java.sql.Date validDate,
                                                                                  UniqueItem uniqueItem,
                                                                                  int sdpID,
                                                                                  boolean addExtraSDP,
                                                                                  boolean dontUseClientID) throws ServerArchipelException;

    /**
     * Adds updateImageCare.
     */
    public abstract ProductListPerCustomer getProductListPerCustomerForUniqueItem(java.sql.Date validDate,
                                                                                  UniqueItem uniqueItem,
                                                                                  int sdpID,
                                                                                  boolean addExtraSDP,
                                                                                  boolean dontUseClientID,
                                                                                  boolean updateImageCare) throws ServerArchipelException;

    /**
     * Adds setImageCare. That makes four adjacent booleans whose order matters at every call site.
     */
    public abstract ProductListPerCustomer getProductListPerCustomerForUniqueItem(java.sql.Date validDate,
                                                                                  UniqueItem uniqueItem,
                                                                                  int sdpID,
                                                                                  boolean addExtraSDP,
                                                                                  boolean dontUseClientID,
                                                                                  boolean updateImageCare,
                                                                                  boolean setImageCare) throws ServerArchipelException;

    /**
     * void, keyed by product then customer.
     */
    public abstract void updateImageCare(long productID,
                                         long customerID) throws ServerArchipelException;

    /**
     * Product, size, finishing method, then customer.
     */
    public abstract boolean isEasyCareFromPLPC(long productID,
                                               long sizeDefinitionID,
                                               long finishingMethodID,
                                               long customerID) throws ServerArchipelException;

    /**
     * Takes a typed List of Long ids and a Plant object. Returns a typed List of
     * CustomerProductDTO.
     */
    public abstract List<CustomerProductDTO> getAllCustomerPlpcForRA(List<Long> distributionPointClientIDLists_, Plant clientplant, Date validDate) throws ServerArchipelException;

    /**
     * Date first, then customer, product, size and finishing method.
     */
    public abstract boolean isFreeCleanChange(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

    /**
     * Eleven arguments. The int sixth slot is named sdpID here but deliverySchemeID in the
     * ten-argument chain, and four booleans follow the residual value flag.
     */
    public abstract ProductListPerCustomer getProductListPerCustomer(java.sql.Date validDate,
                                                                     long customerID,
                                                                     long productID,
                                                                     long sizeID,
                                                                     long finishingMethodID,
                                                                     int sdpID,
                                                                     boolean getResidualValueScheme,
                                                                     boolean loanRestPrice,
                                                                     boolean firstOnly,
                                                                     boolean updateImageCare,
                                                                     boolean dontUseClientID) throws ServerArchipelException;

    /**
     * Takes a typed list of ProductListPerCustomer and returns a typed list of the same element
     * type.
     */
    public abstract ArrayList<ProductListPerCustomer> getSoilCountFilteredOnDeliveryScheme(ArrayList<ProductListPerCustomer> plpcsWithoutDeliverySchemeFilter, long processObjectID, Date createdAsOfValidDate) throws ServerArchipelException;

    /**
     * Keyed by an internal product number and two Strings, with no customer id.
     */
    public abstract ProductListPerCustomer getProductListPerCustomerForGD(long internalProductNumber, String shortSize, String shortCode) throws ServerArchipelException;

    /**
     * Returns a long scheme id from the four-id key.
     */
    public abstract long getResidualValueSchemeID(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

    /**
     * void. The int preWash is applied per customer.
     */
    public abstract void updatePLPCPreWashFromCustomer(long customerID, int preWash) throws ServerArchipelException;

    /**
     * void. The contract flag sits between customer id and preWash.
     */
    public abstract void updatePLPCPreWashFromProduct(long customerID, boolean contract, int preWash) throws ServerArchipelException;

    /**
     * Two filter flags follow the customer id.
     */
    public abstract boolean existsPLPCForAllowPreWashCustomer(long customerID, boolean filterProduct, boolean filterPLPC) throws ServerArchipelException;

    /**
     * Two adjacent boolean parameters, filterCustomer and filterPLPC, share the same type, so swapping
     * them is not caught by the compiler.
     */
    public abstract boolean existsPLPCForAllowPreWashProduct(long productID, boolean filterCustomer, boolean filterPLPC, boolean plpcWithPreWash) throws ServerArchipelException;

    /**
     * Six arguments ending in a boolean. A call whose sixth argument is boolean binds here, while
     * an int binds to the typeMerchandise overload.
     */
    public ProductListPerCustomer getProductListPerCustomer(java.sql.Date validDate,
                                                            long customerID,
                                                            long productID,
                                                            long sizeID,
                                                            long finishingMethodID,
                                                            boolean filterOnCreatedAsOfValidDate) throws ServerArchipelException;

    /**
     * Product then customer.
     */
    public abstract boolean existsPLPCWithDeeSchemeDelivery(long productID, long customerID) throws ServerArchipelException;

    /**
     * Typed list result for a customer.
     */
    public abstract ArrayList<ProductListPerCustomer> getActivePLPCGarmentsForGDImportRelevant(long customerID) throws ServerArchipelException;

    /**
     * Caller-supplied Connection plus a whole plpc and a date-filter flag.
     */
    public abstract boolean isPLPCTheOnlyRowActive(Connection connection, ProductListPerCustomer plpc, boolean useDateFilter) throws ServerArchipelException;

    /**
     * void. Takes a typed list of plpcs to act on as one call.
     */
    public abstract void markPLPCsGDImportRelevant(ArrayList<ProductListPerCustomer> actualPlpcs) throws ServerArchipelException;

    /**
     * Caller-supplied Connection with a plpc id.
     */
    public abstract boolean existsGDWithConditions(Connection connection, long plpcID) throws ServerArchipelException;

    /**
     * Declares SQLException and takes a Product and a PackingNoteLine.
     */
    public abstract ProductListPerCustomer retrievePLPCForCreatePNL(Product product, PackingNoteLine packingNoteLine) throws SQLException;

    /**
     * void and throws SQLException. Takes four objects whose order differs from the previous
     * member: the line first, then product.
     */
    public abstract void retrieveStandardDeliveryForCreatePNL(PackingNoteLine packingNoteLine, Product product, PackingNote packingNote, StandardDelivery standardDelivery) throws SQLException;

    /**
     * Returns a typed list of String and throws SQLException.
     */
    public abstract ArrayList<String> runCheckPriceListPerCustomer(long priceListID, Customer customer, Date date) throws SQLException;

    /**
     * Throws SQLException and returns an int for a Customer and plpc pair. The next four checks
     * take the same pair.
     */
    public abstract int checkProductAlreadyDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws SQLException;

    /**
     * Same arguments as the previous check.
     */
    public abstract int checkProductAlreadyDefinedFMForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws SQLException;

    /**
     * Returns a String rather than an int, unlike its neighbouring checks.
     */
    public abstract String checkProductGroupNotDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws SQLException;

    /**
     * int result, SQLException.
     */
    public abstract int checkActivityNotDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws SQLException;

    /**
     * int result, SQLException. This is the last of the nine members that throw SQLException.
     */
    public abstract int checkCustomerActivityExistForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws SQLException;

    /**
     * Takes Product, SizeDefinition and FinishingMethod objects and also a separate productID
     * long, then getServicePrice. Returns a double.
     */
    public abstract double determinePriceForResValueWearerReport(long customerID, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, long productID, boolean getServicePrice) throws ServerArchipelException;

    /**
     * Returns a double for a UniqueItem and an exchange date.
     */
    public abstract double getResidualValueWithLinearDepreciationPrice(UniqueItem uniqueItem, Date exchangeDate) throws ServerArchipelException;

    /**
     * Size first, then customer, plant and finishing method. Returns a double.
     */
    public abstract double getSoilWeight(long sizeDefinitionID, long customerID, long plantID, long finishingMethodID) throws ServerArchipelException;

    /**
     * The finishing method parameter is named fmID and is followed by checkPlant.
     */
    public abstract boolean isSterilizationRequired(long customerID, long productID, long sizeID, long fmID, boolean checkPlant) throws ServerArchipelException;

    /**
     * Customer id with a flag, returning a raw list.
     */
    public abstract ArrayList loadDeliveryDays(long customerID, boolean deliveryDaysPerSizeNotUsed) throws ServerArchipelException;

    /**
     * Customer, product, size and fmID.
     */
    public abstract boolean useChippingRateExchangeCart(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException;

    /**
     * Four-id key returning a boolean.
     */
    public abstract boolean hasWashPrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

    /**
     * Four-id key returning one object.
     */
    public abstract ProductListPerCustomer getAdditionalInfoForSoilTicket(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

    /**
     * Finishing-method counterpart of the sizes query. Its last filter is filterSizeDefinitionID.
     */
    public abstract ArrayList getProdContractFinMethInPriceListPerCustomer(long customerID, long productID, long filterCustomerID, long filterSizeDefinitionID) throws ServerArchipelException;

    /**
     * Product then customer.
     */
    public abstract ProductListPerCustomer getPLPCForSpecialScanProduct(long productID, long customerID) throws ServerArchipelException;

    /**
     * Takes a ProductListPerDistributionPoint object with the customer id.
     */
    public abstract ProductListPerCustomer getProductListPerCustomerForLA(long customerID, ProductListPerDistributionPoint pplpdp) throws ServerArchipelException;

    /**
     * Typed list result for a customer id.
     */
    public abstract List<ProductListPerCustomer> getProductsForClientFilterOnProductAndFM(long customerID) throws ServerArchipelException;

    /**
     * Returns a long id for a customer and an assign-to product.
     */
    public abstract long getExistingStandardProduct(long customerID, long assignToProductID) throws ServerArchipelException;

    /**
     * void, taking a long id, such as the one getExistingStandardProduct returns.
     */
    public abstract void removeStandardFromProduct(long existingID) throws ServerArchipelException;

    /**
     * Customer then product, returning a long.
     */
    public abstract long getStandardFinishingMethodForCustomer(long customerID, long productID) throws ServerArchipelException;

    /**
     * Customer then product, returning a long.
     */
    public abstract long getSingleNotStandardProductFinishingMethod(long customerID, long productID) throws ServerArchipelException;

    /**
     * void, keyed by plpc id.
     */
    public abstract void updateStandardForProduct(long plpcID) throws ServerArchipelException;

    /**
     * Same parameters as getStandardFinishingMethodForCustomer. Only the name separates the two.
     */
    public abstract long getStandardFinishingMethodForClient(long customerID, long productID) throws ServerArchipelException;

    /**
     * Despite the exists prefix, returns a long.
     */
    public abstract long existsPlpcForContractProduct(long plpcID, long customerID, Date selectionDate) throws ServerArchipelException;

    /**
     * Plpc id and date, returning one object.
     */
    public abstract ProductListPerCustomer getPLPCIfActive(long plpcID, Date date) throws ServerArchipelException;

    /**
     * void, taking a whole plpc.
     */
    public abstract void updatePLPCForModifyBillingTransaction(ProductListPerCustomer plpc) throws ServerArchipelException;

    /**
     * Product first, then customer and a selection date.
     */
    public abstract ProductListPerCustomer getPlpcForContractProduct(long productID, long customerID, Date selectionDate) throws ServerArchipelException;

    /**
     * void: date, then customer, then product.
     */
    public abstract void inactivatePLPCForRouteTransaction(Date date, long customerID, long productID) throws ServerArchipelException;

    /**
     * int schedule id first, then the plpc id.
     */
    public abstract void updateReturnScheduleForRouteTransaction(int returnScheduleID, long plpcID) throws ServerArchipelException;

    /**
     * Returns a String for a plpc id.
     */
    public abstract String getContractCodeForPLPC(long plpcID) throws ServerArchipelException;

    /**
     * Five-argument overload that adds a Date after finishingMethodID. Its boolean is named
     * excludeConvertedPlpc where the four-argument form names it checkPlantProduct.
     */
    public ArrayList getProdContractSizeCollection(long customerID, long productID, boolean excludeConvertedPlpc, long finishingMethodID, Date date) throws ServerArchipelException;

    /**
     * Keyed by a plpc id only.
     */
    public abstract boolean existMultipleProductDeliveryDays(long plpcID) throws ServerArchipelException;

    /**
     * Plpc id with a date.
     */
    public abstract boolean existProductConversionLines(long plpcID, Date date) throws ServerArchipelException;

    /**
     * Product first, then customer and selection date.
     */
    public abstract boolean isProductConversionInThePastWeek(long productID, long customerID, Date selectionDate) throws ServerArchipelException;

    /**
     * Original plpc id with a date named aDate, returning one object.
     */
    public abstract ProductListPerCustomer retrieveProductConversionSourcePLPC(long originalPlpcID, Date aDate) throws ServerArchipelException;
}
