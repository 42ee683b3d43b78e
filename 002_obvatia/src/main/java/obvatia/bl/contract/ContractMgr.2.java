package obvatia.bl.contract;

import obvatia.bl.AmountPerDay;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomerTableRowHelper;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.StandardDeliveryTableRowHelper;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.ProductListPerCustomerPDHelper;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.IPOTableRowHelper;
import obvatia.util.ITableRowHelper;
import obvatia.util.PORemoteDataContainer;
import obvatia.util.RemoteDataContainer;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {

    private transient IPDStandardDelivery pdStandardDelivery;
    
    private transient IPDStandardDeliveryLine pdStandardDeliveryLine;

    private transient IPDProductListPerCustomer pdProductListPerCustomer;
        
    private transient IPDDeliveryScheme pdDeliveryScheme;

    private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

    private transient IPDDistributionPoint pdDistributionPoint;

    private transient IPDDepartment pdDepartment;

    private transient IPDCustomer pdCustomer;

    private transient IPDInternetOrder pdInternetOrder;

    private transient IPDStraightEvenReturn pdStraightEvenReturn;
        

    /** 
     * Gets a DataContainer of StandardDelivery (dto).
     * @param customerID
     * @param onlyActive
     * @return DTORemoteDataContainerInfo
     * @throws ServerArchipelException
     */
    public DTORemoteDataContainerInfo getStandardDeliveryDataContainer(final long customerID, final boolean onlyActive)
            throws ServerArchipelException {
        IPOTableRowHelper tableRowHelper = new StandardDeliveryTableRowHelper(AppServer.getInstance(), getSession().getCurrentLanguage());
        final PORemoteDataContainer standardDeliveryDataContainer = new PORemoteDataContainer(pdStandardDelivery.getCollection(customerID,
                onlyActive), tableRowHelper);
        // The container is registered under a fixed name, so a later registration under the same
        // name belongs to the same container that the add, update and delete methods below change.
        AppServer.registerRemoteDataContainer("standardDeliveryDataContainer", standardDeliveryDataContainer);
        return standardDeliveryDataContainer.getDTORemoteDataContainerInfo("standardDeliveryDataContainer");
    }

    /** 
     * Gets detailed info on StandardDelivery.
     * @param id
     * @param customerID
     * @return PersistentObject
     * @throws ServerArchipelException
     */
    public PersistentObject getStandardDeliveryForConsumptionPoint(final long id, final long customerID)
            throws ServerArchipelException {
        final StandardDelivery standardDelivery = new StandardDelivery();
        standardDelivery.setID(id);
        pdStandardDelivery.loadDetailsForConsumptionPoint(standardDelivery, customerID);
        return standardDelivery;
    }

    /** 
     * Inserts a StandardDelivery.
     * @param obj
     * @return long
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public long addStandardDelivery(final StandardDelivery obj) throws ServerArchipelException {
        long id = pdStandardDelivery.create(obj);
        // The new object is added to the registered container only after the row exists, and it
        // carries the ID returned by create.
        AppServer.addObjectInRemoteDataContainer("standardDeliveryDataContainer", obj);
        return id;
    }

    /** 
     * Updates a StandardDelivery.
     * @param obj
     * @param updatePLPDforPlannedData
     * @param updateSDLforRecalcMinStockQty
     * @param updateSDLforRecalcStdDelQty
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void updateStandardDelivery(final StandardDelivery obj, final boolean updatePLPDforPlannedData,
            final boolean updateSDLforRecalcMinStockQty, final boolean updateSDLforRecalcStdDelQty) throws ServerArchipelException {
        // The database row is stored first, then the registered container is updated, so clients
        // see the change only once it is stored.
        pdStandardDelivery.store(obj);
        AppServer.updateObjectInRemoteDataContainer("standardDeliveryDataContainer", obj);
        if (updatePLPDforPlannedData) {
            // Planned data of the product lists is refreshed only after the delivery itself is
            // stored, so the refresh sees the new values.
            pdProductListPerDistributionPoint.updatePLPDForPlannedData(obj.getID());
        }
        if (updateSDLforRecalcMinStockQty) {
            // These two steps reset the recalculation flags to "N" on every line of this standard
            // delivery in one column update, without loading the lines.
            pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "STANDARDDELIVERY_ID", Long.valueOf(obj.getID()),
                    "RECALCULATEMINSTOCKQTY", "N", java.sql.Types.VARCHAR);
        }
        if (updateSDLforRecalcStdDelQty) {
            pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "STANDARDDELIVERY_ID", Long.valueOf(obj.getID()),
                    "RECALCULATESTDDELIVERYQTY", "N", java.sql.Types.VARCHAR);
        }
    }

    /**
     * Deletes a StandardDelivery.
     * @param id
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void deleteStandardDelivery(final long id) throws ServerArchipelException {
        pdStandardDelivery.remove(id);
        // The container entry is removed by ID after the row is gone.
        AppServer.deleteObjectInRemoteDataContainer("standardDeliveryDataContainer", id);
    }

    /**
	 * Gets a collection holding all sequences of the StandardDeliveries for the 
	 * given distributionpoint.
	 * @param distributionpoint_id
	 * @return collection
	 * @throws ServerArchipelException
	 */
    public ArrayList getAllSequencesStandardDelivery(long distributionpoint_id) throws ServerArchipelException {
		return pdStandardDelivery.getAllSequences(distributionpoint_id);
    }
    
    /**
	 * Gets the standard delivery with the given distributionpointID and the
	 * given sequence.
	 * @param distributionpoint_id
	 * @param sequence
	 * @return PersistentObject
	 * @throws ServerArchipelException
	 */    
    public PersistentObject getStandardDelivery(final long distributionpoint_id, final byte sequence) throws ServerArchipelException {
		return pdStandardDelivery.getDeliveryStandard(distributionpoint_id, sequence);
    }

    /** 
     * Gets detailed data from StandardDeliveryLine.
     * @param id
     * @return PersistentObject
     * @throws ServerArchipelException
     */
    public PersistentObject getStandardDeliveryLine(final long id) throws ServerArchipelException {
        final StandardDeliveryLine standardDeliveryLine = new StandardDeliveryLine();
        standardDeliveryLine.setID(id);

        pdStandardDeliveryLine.load(standardDeliveryLine);
        // Each level (delivery, distribution point, department) has to be loaded before the next
        // one, because each is reached through the one before.
        pdStandardDelivery.loadInfo(standardDeliveryLine.getStandardDelivery());
        pdDistributionPoint.loadInfo(standardDeliveryLine.getStandardDelivery().getDistributionPoint());
        pdDepartment.loadInfo(standardDeliveryLine.getStandardDelivery().getDistributionPoint().getDepartment());
        // A line may have no delivery scheme, and then nothing is loaded for it.
        if (standardDeliveryLine.getDeliveryScheme() != null) {
            pdDeliveryScheme.loadInfo(standardDeliveryLine.getDeliveryScheme());
        }
        // The product list is given the distribution point that was just loaded, so callers can
        // reach its department without a further load.
        standardDeliveryLine.getProductListPerDistrPoint().setDistributionPoint(standardDeliveryLine.getStandardDelivery().getDistributionPoint());
        return standardDeliveryLine;
    }

    /** 
     * Inserts a StandardDeliveryLine.
     * @param obj
     * @param logUniqueConstrainedException
     * @param routeAssistantTransaction_ID
     * @return long
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public long addStandardDeliveryLine(final StandardDeliveryLine obj, final boolean logUniqueConstrainedException,
            long routeAssistantTransaction_ID) throws ServerArchipelException {
        return contractService.addStandardDeliveryLine(obj, logUniqueConstrainedException, routeAssistantTransaction_ID);
    }

    /**
     * Updates a StandardDeliveryLine.
     * @param sdl
     * @param updateStraightEvenReturnRecords
     * @param oldDeliverySchemeID
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void updateStandardDeliveryLine(final StandardDeliveryLine sdl, final boolean updateStraightEvenReturnRecords, final long oldDeliverySchemeID) throws ServerArchipelException {
        // A failure while asking for the module counts as the module being absent, so the update
        // still goes on without the extra store.
        boolean hasFixedDeliveryAdjustCirc = false;
        try {
            hasFixedDeliveryAdjustCirc = AppServer.getInstance().hasModule("FIXEDDELIVERYADJUSTCIRC");
        } catch (Exception e) {
            hasFixedDeliveryAdjustCirc = false;
        }
        
        // The product-list-per-distribution-point row is written only when bit 1 of the change
        // flags is set, or always when the FIXEDDELIVERYADJUSTCIRC module is present; otherwise
        // only the line itself is stored.
        if ((sdl.getChangeFlags() & 1) != 0 || hasFixedDeliveryAdjustCirc) {
            pdProductListPerDistributionPoint.store(sdl.getProductListPerDistrPoint());  
        }
        pdStandardDeliveryLine.store(sdl);

        // Outstanding straight-even returns are moved from the old delivery scheme to the current
        // one, using the next delivery date from today as the pick-up date. This needs the line's
        // delivery scheme to be set, because its ID is read without a null check here.
        if (updateStraightEvenReturnRecords) {
            Date pickUpDate = null;
            DeliverySchemeProcedures deliverySchemesProcedures = (DeliverySchemeProcedures) Main.getBean(DeliverySchemeProcedures.class);
            pickUpDate = deliverySchemesProcedures.getNextDeliveryDate(new Date(System.currentTimeMillis()), sdl.getDeliveryScheme(), sdl, true, sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getCustomer().getID(), false);
            pdStraightEvenReturn.updateOutstandingStraightEvenReturns(getSession().getCurrentBusinessUnit().getID(), sdl.getProductListPerDistrPoint().getDistributionPoint().getID(),
                    sdl.getProductListPerDistrPoint().getProduct().getID(), sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
                    sdl.getProductListPerDistrPoint().getFinishingMethod().getID(), sdl.getDeliveryScheme().getID(),
                    oldDeliverySchemeID, pickUpDate);
        }

        // After the line is saved, each internet order of this distribution point that is not yet
        // processed gets its matching order lines refreshed with the new standard amounts.
        ArrayList<InternetOrder> internetOrders = pdInternetOrder.getNotProcessedForDistrPoint(sdl.getProductListPerDistrPoint().getDistributionPoint().getID());
        if (internetOrders != null && !internetOrders.isEmpty()) {
            Iterator<InternetOrder> it = internetOrders.iterator();
            // The customer's language is loaded once, on the first matching order, and -1 marks
            // that it has not been loaded yet.
            long languageID = -1;
            InternetOrder io;
            while (it.hasNext()) {
                io = it.next();
                // Orders dated outside the line's active period, or on a day the product list does
                // not count, are left unchanged.
                if (sdl.isActive(io.getDate()) && sdl.getProductListPerDistrPoint().isCounted(io.getDate())) {
                    ProductListPerCustomer plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
                    pdProductListPerCustomer.loadInfo(plpc);
                    if (languageID == -1) {
                        pdCustomer.loadInfo(plpc.getCustomer());
                        languageID = plpc.getCustomer().getLanguage().getID();
                    }
                    pdInternetOrder.load(io);
                    Iterator<InternetOrderLine> itIOL = io.getInternetOrderLines() != null ? io.getInternetOrderLines().iterator() : null;
                    InternetOrderLine iol;
                    while (itIOL != null && itIOL.hasNext()) {
                        iol = itIOL.next();
                        // An order line matches only when product, size, finishing method and
                        // ordering type all equal those of the product list, and the line has
                        // amounts per day.
                        if (iol.getProduct().getID() == sdl.getProductListPerDistrPoint().getProduct().getID() &&
                                iol.getSizeDefinition().getID() == sdl.getProductListPerDistrPoint().getSizeDefinition().getID() &&
                                iol.getFinishingMethod().getID() == sdl.getProductListPerDistrPoint().getFinishingMethod().getID() &&
                                iol.getType() == sdl.getProductListPerDistrPoint().getOrderingMethod() && sdl.getAllAmounts() != null) {
                            Iterator<AmountPerDay> itAmt = sdl.getAllAmounts().iterator();
                            AmountPerDay amount;
                            while (itAmt.hasNext()) {
                                amount = itAmt.next();
                                // Only the amount whose day number equals the order date's day of
                                // week is copied. If several amounts share that day, the last one
                                // wins.
                                if (amount.getDayNumber() == ABSUtil.getABSDayOfWeek(io.getDate())) {
                                    iol.setStandardDeliveryAmount(amount.getAmount());
                                }
                            }
                        }
                        // The department is loaded lazily here because the standard amount lookup
                        // below needs its ID.
                        if (sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment() == null) {
                            pdDistributionPoint.loadDepartmentInfo(sdl.getProductListPerDistrPoint().getDistributionPoint());
                        }
                        int stdAmount = 0;
                        // A standard amount that is null, zero or negative is never passed to the
                        // lookup; stdAmount then stays 0.
                        if (iol.getStandardDeliveryAmount() != null && iol.getStandardDeliveryAmount().intValue() > 0) {
                            stdAmount = pdInternetOrder.returnStdAmount(sdl.getID(), io.getDate(), plpc.getCustomer().getID(), sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getID(), iol.getStandardDeliveryAmount());
                        }
                        // Only a zero result overwrites the line's amount. A nonzero result from
                        // the lookup is not written back, so the amount copied above is kept.
                        if (stdAmount == 0) {
                            iol.setStandardDeliveryAmount(stdAmount);
                        }
                        // A failure while storing one order line is swallowed so that the
                        // remaining lines and orders are still processed.
                        try {
                            pdInternetOrder.createOrStoreLine(io.getID(), iol, false);
                        } catch (Exception e) {
                            // nothing to do here.
                        }
                    }
                }
            }
        }
    }

    /** 
     * Deletes a StandardDeliveryLine.
     * @param id
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void deleteStandardDeliveryLine(final long id) throws ServerArchipelException {
        StandardDeliveryLine sdl = new StandardDeliveryLine(id);
        pdStandardDeliveryLine.load(sdl);
        // The line is loaded before removal so that its product list and inactive date are still
        // known afterwards.
        pdStandardDeliveryLine.remove(sdl.getID());
        // The product list per distribution point is removed only when no other standard delivery
        // line depends on it any more.
        if (pdProductListPerDistributionPoint.getNoOfDependentSDL(sdl.getProductListPerDistrPoint().getID()) == 0) {
            pdProductListPerDistributionPoint.remove(sdl.getProductListPerDistrPoint().getID());
        }
        // Unprocessed internet orders for this product are deleted only when the line's inactive
        // date is today or later.
        if (ABSUtil.compareSQLDates(sdl.getDateInactive(), new Date(System.currentTimeMillis())) >= 0) {
            pdInternetOrder.deleteNotProcessedForDistrPoint(sdl.getProductListPerDistrPoint().getDistributionPoint().getID(),
                    sdl.getProductListPerDistrPoint().getProduct().getID(), sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
                    sdl.getProductListPerDistrPoint().getFinishingMethod().getID());
        }
    }

    /** 
     * Gets all StandardDeliveryLines from ProductListPerCustomer.
     * @param plpcID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllStandardDeliveryLinesForPLPC(final long plpcID) throws ServerArchipelException {
        return pdStandardDeliveryLine.loadAllForPLPC(plpcID);
    }

    /** 
     * Gets all StandardDeliveryLines from ProductListPerCustomer.
     * @param plpcID
     * @param customerID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllStandardDeliveryLinesForPLPCEndDate(final long plpcID, long customerID) throws ServerArchipelException {
        return pdStandardDeliveryLine.loadAll(plpcID, true, null, -1, customerID, true, false, false, true);
    }

    /**
     * Gets detailed info from all StandardDeliveryLines of StandardDelivery.
     * @param sdID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllStandardDeliveryLinesForSD(final long sdID) throws ServerArchipelException {
        return pdStandardDeliveryLine.loadAll(sdID, false, null, -1, true);
    }

    /** 
     * Saves a collection of StandardDeliveryLines.
     * @param lines
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public void saveAllStandardDeliveryLines(final ArrayList<StandardDeliveryLine> lines) throws ServerArchipelException {
        // An empty or null list is a no-op. Otherwise all lines are stored under the standard
        // delivery of the first line, so every line must belong to that same delivery.
        if (lines == null || lines.size() == 0) {
            return;
        }
        StandardDeliveryLine sdl = (StandardDeliveryLine) lines.get(0);        
        pdStandardDeliveryLine.storeAll(sdl.getStandardDelivery().getID(), lines);
    }

    /**
     * Fills the basic fields of the {@link obvatia.bl.customer.StandardDeliveryLine}
     * that is used by Java BDE.
     * @param sdl {@link obvatia.bl.customer.StandardDeliveryLine} The standard delivery line.
     * @return {@link obvatia.bl.customer.StandardDeliveryLine} Filled standard delivery line.
     * @throws ServerArchipelException if loading fails.
     */
    public StandardDeliveryLine loadInfoBDE(final StandardDeliveryLine sdl) throws ServerArchipelException {
        return pdStandardDelivery.loadInfoBDE(sdl);
    }

    /** 
     * Gets the sum of the standard delivery amounts for this product, on this day.
     * @param customerID
     * @param productID
     * @param sizeID
     * @param finishingMethodID
     * @param dayID
     * @return int
     * @throws ServerArchipelException
     */
    public int getSumOfStandardDelAmountForAutoSoil(final long customerID, final long productID, final long sizeID, final long finishingMethodID, final long dayID)
            throws ServerArchipelException {
        return pdStandardDeliveryLine.getSumOfStandardDelAmountForAutoSoil(customerID, productID, sizeID, finishingMethodID, dayID);
    }

    /** 
     * Gets the sum of the standard delivery amounts for this product, on this day.
     * @param customerID
     * @param productID
     * @param sizeID
     * @param finishingMethodID
     * @param dayID
     * @param isPercentageOption
     * @param percentage
     * @return int
     * @throws ServerArchipelException
     */
    public int getSumOfStandardDelAmountForAutoSoil(final long customerID, final long productID, final long sizeID, final long finishingMethodID, final long dayID,
            final boolean isPercentageOption, final double percentage) throws ServerArchipelException {
        return pdStandardDeliveryLine.getSumOfStandardDelAmountForAutoSoil(customerID, productID, sizeID, finishingMethodID, dayID, isPercentageOption,
                percentage);
    }

    /**
     * Gets all active products per customer.
     * @param customerID
     * @param languageID
     * @param budgetRelevant
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllActiveProductsPerCustomer(final long customerID, final long languageID, final boolean budgetRelevant) throws ServerArchipelException {
        return pdProductListPerCustomer.getAllProductsPerCustomer(customerID, languageID, true, budgetRelevant);
    }

    /**
     * Exists converted ProductListPerCustomer?
     * @param plpcId
     * @return ProductListPerCustomer
     * @throws ServerArchipelException
     */
    public ProductListPerCustomer existsConvertedPlpc(long plpcId) throws ServerArchipelException {
        return pdProductListPerCustomer.existsConvertedPlpc(plpcId);
    }

    /**
     * Gets all the product contract sizes, for today's date.
     * @param customerID
     * @param productID
     * @param takeSizesFromProductWhenSizeStar
     * @param distributionPointID
     * @param excludeConvertedPlpc
     * @param fmID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllProductContractSizes(final long customerID, final long productID, final boolean takeSizesFromProductWhenSizeStar,
            final long distributionPointID, final boolean excludeConvertedPlpc, final long fmID) throws ServerArchipelException {
        // Today's date, converted to its long form, is used as the delivery date.
        return contractService.getAllProductContractSizes(customerID, productID, takeSizesFromProductWhenSizeStar, distributionPointID, excludeConvertedPlpc,
                fmID, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
    }

    /**
     * Gets all the product contract sizes.
     * @param customerID
     * @param productID
     * @param takeSizesFromProductWhenSizeStar
     * @param distributionPointID
     * @param excludeConvertedPlpc
     * @param fmID
     * @param deliveryDate
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getAllProductContractSizes(final long customerID, final long productID, final boolean takeSizesFromProductWhenSizeStar,
            final long distributionPointID, final boolean excludeConvertedPlpc, final long fmID, final long deliveryDate) throws ServerArchipelException {
        return contractService.getAllProductContractSizes(customerID, productID, takeSizesFromProductWhenSizeStar, distributionPointID, excludeConvertedPlpc,
                fmID, deliveryDate);
    }

    /**
     * Gets the product contract sizes in the given price list per customer.
     * @param customerID
     * @param productID
     * @param filterForPriceListPerCustomer_CustomerID
     * @param filterForPriceListPerCustomer_FinMethodID
     * @return ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getProdContractSizeDefInPriceListPerCustomer(final long customerID, final long productID,
            final long filterForPriceListPerCustomer_CustomerID, final long filterForPriceListPerCustomer_FinMethodID)
            throws ServerArchipelException {
        return pdProductListPerCustomer.getProdContractSizesInPriceListPerCustomer(customerID, productID,
                filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_FinMethodID);
    }

    /** 
     * Fetches in one call all the details the collection must hold.
     */
    public ArrayList getDetailsAllProductListsPerCustomer(final SelectionCriteria sc, final long customerID,
                                                          final boolean onlyActive, final boolean loadPrices, final boolean loadRentalQuantity,
                                                          final boolean loadFixedQuantity, final String visibleColumn)
            throws ServerArchipelException {
        return getDetailsAllProductListsPerCustomer(sc, customerID, onlyActive, loadPrices, loadRentalQuantity,
                loadFixedQuantity, visibleColumn, null);
    }

    /** 
     * Fetches in one call all the details the collection must hold.
     */
    public ArrayList getDetailsAllProductListsPerCustomer(final SelectionCriteria sc, final long customerID,
                                                          final boolean onlyActive, final boolean loadPrices, final boolean loadRentalQuantity,
                                                          final boolean loadFixedQuantity, final String visibleColumn, ITableRowHelper tableRowHelper)
            throws ServerArchipelException {
        // A nonblank visible column sends the load through the helper, which also gets the session
        // and the row helper. A null or empty value uses the plain collection load, which ignores
        // the row helper.
        if (visibleColumn != null && !visibleColumn.equals("")) {
            // A visible column is given: load through the helper.
            ProductListPerCustomerPDHelper pdProductListPerCustomerHelper = (ProductListPerCustomerPDHelper) Main.getBean(ProductListPerCustomerPDHelper.class);
            // The fixed-quantity flag is passed twice, for two parameters of the load, and the
            // reference date is always the current date.
            return pdProductListPerCustomerHelper.getCollection(getSession(), sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, new Date(System.currentTimeMillis()), loadFixedQuantity, visibleColumn, (PDProductListPerCustomer) pdProductListPerCustomer, tableRowHelper);
        } else {
            return pdProductListPerCustomer.getCollection(sc, customerID, onlyActive, loadPrices, loadRentalQuantity,
                    loadFixedQuantity, new Date(System.currentTimeMillis()), loadFixedQuantity);
        }
    }

    /** 
     * Gets and registers the datacontainer productListPerCustDataContainer.
     * Fetches in one call all the details the collection must hold.
     */
    public DTORemoteDataContainerInfo getProductListPerCustDataContainer(final SelectionCriteria sc, final long customerID,
                                                                         final boolean onlyActive, final boolean loadPrices,
                                                                         final String visibleColumns)
            throws ServerArchipelException {
        // A missing or unreadable UNDERUSEMETHOD setting falls back to 0.
        int underusemethod = 0;
        try {
            underusemethod = AppServer.getIntSettingValue("UNDERUSEMETHOD");
        } catch (Exception e) {
            underusemethod = 0;
        }
        // The charge per week for change of garments is on only when the setting is true and
        // CHANGESWEEKRELATEDTOMAX equals 2.
        boolean ssCOGEnabled = AppServer.getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK") &&
               AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX") == 2;

        ITableRowHelper tableRowHelper = new ProductListPerCustomerTableRowHelper(AppServer.getInstance(),
                getSession().getCurrentLanguage(), AppServer.getInstance().hasModule("UNDERUSE"),
                AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET"), AppServer.getInstance().hasModule("CENTRALSTOCK"),
                AppServer.getInstance().hasModule("BUDGETCONTROL"), underusemethod,
                AppServer.getInstance().hasModule("RELATEDLOANBILLING"), AppServer.getInstance().hasModule("TEXTILECONTROLLING"),
                AppServer.getInstance().hasModule("SELFPAYINGCLIENTS"), AppServer.getInstance().hasModule("COMMISSION"), this,
                AppServer.getInstance().hasModule("BUDGETMGMTINVOICING"), AppServer.getInstance().hasModule("WEBPORTALBI"),
                ssCOGEnabled, AppServer.getInstance().hasModule("MINRESIDUALVALUEAMOUNT"),
                AppServer.getInstance().hasModule("CHARGESPECIALSIZE"),AppServer.getInstance().hasModule("CONTRACTMANAGEMENT"));
        // Any earlier container with this name is destroyed before a new one is built and
        // registered.
        AppServer.destroyRemoteDataContainer("productListPerCustDataContainer");
        // Rental and fixed quantities are always loaded for this container, and the same row
        // helper both builds the rows and backs the container.
        final RemoteDataContainer productListPerCustDataContainer = new RemoteDataContainer(getDetailsAllProductListsPerCustomer(sc,
                customerID, onlyActive, loadPrices, true, true, visibleColumns, tableRowHelper), tableRowHelper, true, false) {
            // The container marks itself as a product-list-per-customer container by overriding
            // this method.
            protected boolean isPLPCRemoteContainer() {
                return true;
            }
        };
        AppServer.registerRemoteDataContainer("productListPerCustDataContainer", productListPerCustDataContainer);
        return productListPerCustDataContainer.getDTORemoteDataContainerInfo("productListPerCustDataContainer");
    }

    /** 
     * Destroys the datacontainer productListPerCustDataContainer.
     */
    public void destroyProductListPerCustDataContainer() {
        AppServer.destroyRemoteDataContainer("productListPerCustDataContainer");
    }

    /**
     * Add a ProductListPerCustomer and corresponding StandardDeliveryLines.
     * @param plpc
     * @param sdlLines
     * @param matInfo
     * @param routeAssistantTransaction_ID
     * @return long
     * @throws ServerArchipelException
     */
    @AbsTransactional(doCommit = true)
    public long addProductListPerCustomerAndSDL(ProductListPerCustomer plpc,
            ArrayList sdlLines, MatOrderingInfo matInfo,
            long routeAssistantTransaction_ID) throws ServerArchipelException {
        return contractService.addProductListPerCustomerAndSDL(plpc, sdlLines, matInfo, routeAssistantTransaction_ID);
    }

}
