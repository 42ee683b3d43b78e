package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.WearerInventoryModDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wearer Inventory persistent Interface
 */
public interface IPDWearerInventory extends IPDPOChild<WearerInventory> {

	/**
	 * returns information for the wearer_inventory
	 * 
	 */
	public ArrayList getShortWearerInventoryForCustomer(long Id, boolean filterInactiveWearers, SelectionCriteria sc, boolean allInfo, boolean excludeZeroInventory, boolean excludeOldInventory)
			throws ServerArchipelException;
	
    /**
     * this method will return all wearer inventories for a customer & date range, for which some lines need to be invoiced

    */
	public  ArrayList getWearerInvToInvoice(long customerId,Date endDate, boolean allLines) throws ServerArchipelException;
	
	/**
	 * Overload that also takes a customer activities list and a withoutActivePLPC flag. The list is a raw
	 * ArrayList, so the compiler does not check its element type; callers must pass the same
	 * element type the implementation reads.
	 */
	public  ArrayList getWearerInvToInvoice(long customerId,Date endDate, boolean allLines, ArrayList custActivities, boolean withoutActivePLPC) throws ServerArchipelException;
	
    /**
     * this method will return all wearer inventories for a customer & date range, for which some lines need to be invoiced
    */
	public  ArrayList getWearerInvToInvoice(long customerId,Date endDate, boolean allLines, Date startDate, boolean lossCharge) throws ServerArchipelException;

    /**
     * Overload of the start-date and lossCharge variant that adds the addInacPLPCDepreciationLoss
     * flag. The other parameters keep the same order, so callers can switch between the two by
     * adding one argument.
     */
    public  ArrayList getWearerInvToInvoice(long customerId,Date endDate, boolean allLines, Date startDate, boolean lossCharge, boolean addInacPLPCDepreciationLoss) 
    throws ServerArchipelException;
	/**
	 * Widest invoicing overload: it takes a start and end date, the loss flag, a wearer list with
	 * excludeWearers, and includeVat. Adjacent boolean parameters can be swapped without a compile
	 * error, so check the argument order at each call site.
	 */
	public  ArrayList getWearerInvToInvoice(long customerId,Date endDate, boolean allLines, Date startDate, boolean lossCharge, ArrayList wearers, boolean excludeWearers, boolean includeVat) 
	    throws ServerArchipelException;
	
	/**
	  * returns max inventory
	  */
	public int getMaxInventory(long customerId, Date date) throws ServerArchipelException;

	/**
	 * returns in circulation inventory
	 */
	public int getInCircInventory(long customerId, Date date) throws ServerArchipelException;
	
	/**
	 * returns the in circulation inventory per customer product size finishing method
	 * 
	 * @param customerId
	 * @param date
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<CustomerProdSizeFM> getInCircInventoryPerPSFM(long customerId, Date date) throws ServerArchipelException;
	
	/**
	 * returns the max inventory per customer product size finishing method
	 * 
	 * @param customerId
	 * @param date
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<CustomerProdSizeFM> getMaxInventoryPerPSFM(long customerId, Date date) throws ServerArchipelException;
	
	
	/**
	 * updates all lines
	 */
	public void updateSwingSuitSetCharged(ArrayList lines, short linkingGroup, short linkingLine) throws ServerArchipelException;

	/**
		 * this method will return all old wearer inventories for a customer & date range, for which some lines need to be invoiced.
		 * 	if isGrace is false => lines wearing as of Date
		 * 	if isGrace is true => lines ragged as of Date
		 * 
		 */
		public  ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(long customerId,Date endDate, int weeksWarnLossCharge) throws ServerArchipelException;
		
		/**
		 * Overload that adds isGrace. The comment above explains it: false selects lines wearing
		 * as of the date, and true selects lines ragged as of the date.
		 */
		public  ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(long customerId,Date endDate, int regularInvoiceCategory, boolean isGrace) throws ServerArchipelException;
		
		/**
		 * Overload that narrows by customer activities and has no grace flag. The raw ArrayList puts no
		 * compile-time limit on what the list holds.
		 */
		public  ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(long customerId,Date endDate, int weeksWarnLossCharge, ArrayList custActivities) throws ServerArchipelException;
		
		/**
		 * Widest overload of the old-inventory invoicing query: it takes isGrace, a wearer list
		 * and excludeWearers together.
		 */
		public  ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(long customerId,Date endDate, int regularInvoiceCategory, boolean isGrace, ArrayList wearers, boolean excludeWearers) throws ServerArchipelException;

	/**
	 * find the default emblem template for the product - finishing method 
	 * 
	 */
	public PersistentObject getDefaultEmblemTemplate(long customerId, long productId, long finishingMethodId) throws ServerArchipelException;

		/**
	     * looks for a not completed work order for the given wearer, product, size and finishing method
	     */
	    public long existNotCompletedWorkOrderForWearerInventory(long wearerId, long productId,
	            long sizeId, long finishingId) throws ServerArchipelException;
	    
	    /**
	     * Returns from wearerinventory collection of objects of types: long Id, 
	     * long wearerId, long productId, long sizeId, short finishingid, 
	     * deleted, lostDate, String comment
	     * 
	     * @param wearerInventoryId
	     * @return
	     * @throws ServerArchipelException
	     */
	    public ArrayList getInfoWearerInventory(long wearerInventoryId)
	    throws ServerArchipelException;

	    /**
	     * Modifications are addressed by the pair (wearerInventoryId, type). The same pair is used
	     * by the create, update and unique-get methods below.
	     */
	    public void deleteWearerInventoryModification(long wearerInventoryId,
	            short type) throws ServerArchipelException;

	    /**
	     * Creates a modification for the (wearerInventoryId, type) pair and records orgUnitId with
	     * it.
	     */
	    public void createWearerInventoryModification(long wearerInventoryId,
	            short type, long orgUnitId) throws ServerArchipelException;

	    /**
	     * Updates the modification for the same (wearerInventoryId, type) pair and writes
	     * orgUnitId.
	     */
	    public void updateWearerInventoryModification(long wearerInventoryId,
	            short type, long orgUnitId) throws ServerArchipelException;
	    
	    /**
	     * The name states that at most one modification is expected per (wearerInventoryId, type)
	     * pair. Callers must handle the case where no object matches.
	     */
	    public WearerInventoryModification getUniqueWearerInventoryModification(long wearerInventoryId,
	            short type) throws ServerArchipelException;

	    /**
	     * This method returns all modifications for a wearerInventory
	     * 
	     * @param wearerInventoryId The identifier of the wearerInventory
	     *                          
	     * @return the modifications
	     *
	     * @throws ServerArchipelException
	     */
	    public ArrayList loadAllModifications(long wearerInventoryId)
	            throws ServerArchipelException;
	    
	    /**
	     * Returns void and fills data into the WearerInventory passed in, using the given
	     * language. The caller's object is changed in place.
	     */
	    public void loadInfoForPrintQueue(WearerInventory obj, Language language) throws ServerArchipelException;	

	    /**
	     * Four boolean flags in a row: isSetProductuniqueItemAdd, resetQtyRetuned,
	     * countInCirculation and updateGdpRelProd. Their order matters, and a swapped argument
	     * still compiles.
	     */
	    public void updateWearerInventoryForReturnToStock(long wearerInventoryId,
				boolean isSetProductuniqueItemAdd, boolean resetQtyRetuned,
				boolean countInCirculation, boolean updateGdpRelProd)
				throws ServerArchipelException;
		
		/**
		 * Takes java.sql.Date, so the issue date has day precision and no time of day.
		 */
		public ArrayList getWearerInvToIssue(long customerId, Date issueDate) throws ServerArchipelException;

		/**
		 * Loads one inventory by id with the data needed for issuing. The non-unique variant above
		 * works on the same id.
		 */
		public WearerInventory getWearerInvInfoToIssue(long wearerInventoryId) throws ServerArchipelException;

        /**
         * marks wearer inventory as not to be add as to non unique Item & qty is increased
         *  
         * @param wearerInventoryId
         * @param noOfItems
         * @param quantityIsRagged
         * @param quantityRagFabricNotReturning
         * @param countInCirculation
         * @param updateGdpRelProd
         * @param decreaseQtyReturned
         * @throws ServerArchipelException
         */
		public void updateWearerInventoryForReturnToStockNonUnique(long wearerInventoryId,
				int noOfItems, int quantityIsRagged, int quantityRagFabricNotReturning, 
				boolean countInCirculation, boolean updateGdpRelProd, boolean decreaseQtyReturned)
				throws ServerArchipelException ;

		/**
		 * marks wearer inventory as issued for the work order
		 */
		public void updateWearerInventoryForIssueWO(long wearerInventoryId,int qtyIssued,
				boolean palsAddedToUniqueItem, boolean resetQtyRetuned, long workOrderId,Date issueDate,
                boolean countInUniqueItems, boolean updateGdpRelProd )
				throws ServerArchipelException;
		
		/**
		 * 
		 * for each wearerInventory - updates issued qty returned
		 */
		public void updateWearerInventoryTemporaryRentStop(ArrayList inventories,Date date, Date resumedOn) throws ServerArchipelException;
		
		/**
		 * Looks up an inventory by the natural key: wearer, product, size and finishing method.
		 */
		public WearerInventory loadInfoOutscanWearerInventory(long wearerId, long productId, long sizeId, long finishingMethodId) 
			throws ServerArchipelException;


		/**
		 * marks returned + increases quantity returned for workorder
		 */
		public void updateWearerInventoryForOutscan(long wearerInventoryId, boolean updateQtyReturned,Boolean returnToStock) 
			throws ServerArchipelException;

		/**
		 * Returns all wearer inventories including information about wearer, issue, return and productlist per customer
		 *
		 * @param customerId - unique identifier of the customer
		 * @return collection of inventories
		 * @throws ServerArchipelException
		 */
		public ArrayList getWInvForInitialUpload(long customerId) throws ServerArchipelException;
		
		/**
		 * Unlike most query methods here, this one returns a typed ArrayList of WearerInventory,
		 * keyed by wearer and collection id.
		 */
		public ArrayList<WearerInventory> getCollectionForWEB(long wearerId,long collectionID) throws ServerArchipelException;

		/**
		 * Works on a whole customer: every affected inventory gets the same end date.
		 */
		public void updateWearerInventoriesEndDate(long customerId, Date endDate) throws ServerArchipelException;

		/**
		 * checks if wearer inventory is WF completed or has qtyToBeReturned > 0
		 * 
		 * @param wearerInventoryId
		 * @return
		 */
		public boolean isWearerInventoryWFComplete(long wearerInventoryId, long wearerFunctionID) throws ServerArchipelException;

		/**
		 * The wearer ids are typed Long, so null elements are possible in the list.
		 */
		public ArrayList getAllProducts(ArrayList<Long> wearers, long customerId)
				throws ServerArchipelException;

		/**
		 * Keyed by wearer and product only, with no size or finishing method, so one call can
		 * touch several inventories of that product.
		 */
		public void updateWearerInventoryChangesPerWeek(long wearerId, long productId , int changesPerWeek)
				throws ServerArchipelException;

        /**
         * Two-argument form of the lease-wash invoicing query. The overload below adds
         * laundriesAlone.
         */
        public ArrayList getWearerInvForLeaseWashToInvoice(long customerId, Date endDate) throws ServerArchipelException;

        /**
         * 
         * @param customerId
         * @param endDate
         * @param laundriesAlone - if laundries are counted alone (payableDescrParking)
         * @return
         * @throws ServerArchipelException
         */
        public ArrayList getWearerInvForLeaseWashToInvoice(long customerId, Date endDate, boolean laundriesAlone) throws ServerArchipelException;

        /**
         * returns true if wearer inventory exists for the wearer function and note awaiting transfer back or replacement
         * 
		 * @param wearerId
		 * @param wearerFunctionId
		 * @param modificationType
		 * @return
		 * @throws ServerArchipelException
		 */
		public boolean existsWearerInventoryForWearerFunction(long wearerId, long wearerFunctionId,
				int modificationType) throws ServerArchipelException;

        /**
         * statusSIL is a plain int code, and its allowed values are not constrained by this
         * signature.
         */
        public ArrayList getAllWearerInventoriesForStandardInventory(long standardInventoryId, long productId,
                int statusSIL) throws ServerArchipelException;

		/**
		 * Returns an int count for a single customer.
		 */
		public int countWearerInventoryWithCircInventory(long customerId)
				throws ServerArchipelException;

        /**
         * Takes four dates for one wearer inventory: doneOn, physicalReceipt, stopRentOn and
         * resumedOn. All are java.sql.Date, so they carry day precision only.
         */
        public void updateInventoriesForGDWearer(long wearerInId, Date doneOn, Date physicalReceipt,
                Date stopRentOn, Date resumedOn) throws ServerArchipelException;

        /**
         * returns all NONCOMPLETED orderlines for a wearerInventory
         * 
         * @param wearerId - wearerid
         * @param productId - productid
         * @param sizeId - sizeid
         * @param finishingMethodId - finishingmethodid
         * @return - arraylist containing lineGroup and lineId (both are 0 if no work order line was found for the given parameters or its status is completed
         * @throws ServerArchipelException
         */
		public ArrayList getAllNotCompletedWorkOrderLinesForWearerInventory(
				long wearerId, long productId, long sizeId,
				long finishingMethodId) throws ServerArchipelException;

		/**
		 * Returns true or false for a single inventory id.
		 * getNumberOfSubstitutesForWearerInventory gives the actual count.
		 */
		public boolean hasWearerInventorySubstitutes(long wearerInventoryId) throws ServerArchipelException;

		/**
		 * Selects by period start date and folder id. It has no customer parameter.
		 */
		public ArrayList getAllWInvForRagAfterGracePeriod(Date periodStartDate, long folderId) throws ServerArchipelException;

		/**
		 * Single-argument form. The overload below adds lossChargeAndFabricDevaluation.
		 */
		public void updateLossInvoiceLine(ArrayList wearerInventoryList) throws ServerArchipelException;
		public void updateLossInvoiceLine(ArrayList wearerInventoryList, boolean lossChargeAndFabricDevaluation) throws ServerArchipelException;

		/**
		 * Returns all Wearer Inventories that Qty to Be Credited<>0
		 * 
		 * @param customerId
		 * @return
		 * @throws ServerArchipelException
		 */
		public ArrayList getAllWearerInventoriesWithCredits(long customerId) throws ServerArchipelException;

		/**
		 * Returns the open credits of one inventory. updateOpenCredits takes that list back
		 * together with the id of the invoice header that settles them.
		 */
		public ArrayList loadAllOpenCredits(long wearerInventoryId) throws ServerArchipelException;

		/**
		 * Expects the credits list and the invoiceHeaderId of the invoice that settles them. Passing
		 * the wearerInventoryId the list was loaded for instead is not prevented by the types.
		 */
		public void updateOpenCredits(ArrayList credits, long invoiceHeaderId) throws ServerArchipelException;

		/**
		 * return all wearerinventories with status 'updateEmblem'
		 * 
		 * @param customerId
		 * @return arraylist containing wearerinventories to update wfid + employment id for each wearerInventory
		 * @throws ServerArchipelException
		 */
		public ArrayList getAllWearerInventoriesForUpdateEmblem(long customerId,long productId,long sizeId,long finishingMethodId, long wearerFunctionId, 
				boolean overwriteExisting, long minDepartmentNumber,long maxDepartmentNumber,boolean connect) 
		throws ServerArchipelException;

		/**
		 * update the embleminfo
		 * 	for unique itemy - reset quantityreturned, quantityragged, add to unique item, add wearerinventorymodification with EMBLEM_CHANGE
		 * 	for non-unique items - split first wearerinventory with 'updateEmblem' with amount of qtyToBeReturned
		 * 			if you find all items, update their emblemId
		 * 			otherwise - create a new wearer inventory based on the old wearerinventory
		 * 
		 * @param wearerInventoryId
		 * @param emblemTemplateId
		 * @return - true if update done - false otherwise
		 * @throws ServerArchipelException
		 */
		public boolean updateEmblem(long wearerInventoryId, long emblemTemplateId)
		throws ServerArchipelException;

		/**
		 * Unique-item counterpart of getNonUniqueItemForUpdateEmblem. Both return a String rather
		 * than an object.
		 */
		public String getUniqueItemForUpdateEmblem(long wearerInventoryId, long flagId, boolean connect)
		throws ServerArchipelException;

		public String getNonUniqueItemForUpdateEmblem(long wearerInventoryId, long flagId, boolean connect)
		throws ServerArchipelException;
		
        /**
         * creationReason is a plain int code.
         */
        public int getNoOfNotAddedProducts(long wearerId,long customerId, int creationReason)
        		throws ServerArchipelException;

        public BusinessUnit getBUOfFirstInventoryLine(long wearerInventoryId) throws ServerArchipelException;

        public boolean isSizeUsedByWearerInventory(long sizeId) throws ServerArchipelException;

        /**
         * Keyed by wearer, employment and product. Size and finishing method are not part of this
         * key.
         */
        public WearerInventory getWearerInventory(long wearerId, long employmentId, long productId) throws ServerArchipelException;

		/**
		 * Same key as getWearerInventory, but returns only the id as a long.
		 */
		public long getWearerInventoryID(long wearerId, long employmentId,
				long productId) throws ServerArchipelException;
		
		public WearerInventory getFirstWearerInventory(long wearerId, long emplId, long productId) throws ServerArchipelException;
        
		/**
		 * All five parameters are ids: customer, product, size (-1 for the special size), size
		 * definition and finishing method of the inventory lines to reactivate.
		 */
		public void updateWearerInventoryReturnedQty(long customerID, long productID, long sizeId, long sizeDefinitionID, long finishingMethodID)throws ServerArchipelException;

		public void updateWearerInventoriesDateInactive(ArrayList wearerInventoriesToUpdate,Date dateInactive) throws ServerArchipelException;

		public boolean hasInvoicableItemsInCirculation(long wearerInventoryId,Date date) throws ServerArchipelException;

		/**
		 * isUniqueItem selects which of the two quantity counts is read.
		 */
		public int getquantityCOG(long wearerInventoryId,boolean isUniqueItem)throws ServerArchipelException;

		public void updateWearerInventoriesIssuedQuitAndEndDateForAllWearers(long customerId)
				 throws ServerArchipelException;

		public void loadAdditionalInfoForMoveUniqueItems(PersistentObject wi) throws ServerArchipelException;

		public boolean isSales(long wearerInventoryId, long customerId) throws ServerArchipelException;

		public long getInventoryQtyPerWearerEmployment(long wearerEmploymentId)  throws ServerArchipelException;
		
		/**
		 * returns emblem tempateid from wearerFunction - otherwise from productListPerCustomer
		 * @param wearerId
		 * @param employmentId
		 * @param productId
		 * @param sizeId
		 * @param fmId
		 * @return
		 * @throws ServerArchipelException
		 */
		public EmblemTemplate getEmblemTemplateFromWearerFunctionOrPLPC(long wearerId, long employmentId,
				long productId, long sizeId, long fmId) throws ServerArchipelException;

        public ArrayList getAllInventoriesForProductConversion(long wearerId, long employmentId, long productId, long sizeId, long fmId) throws ServerArchipelException;
        public ArrayList getAllInventoriesForInvoiceCategory(long wearerId) throws ServerArchipelException;
        /**
         * Returns an int quantity. The overload further below with the same base name returns the
         * inventories themselves.
         */
        public int getInventoryForCustomerProductSizeFM(long customerId, long productId, long sizeId, long finishingMethodId, Date date,boolean byMaxInventory, boolean isGrace, int invoiceCategory)throws ServerArchipelException ;

	public long getCustomerIDFromWearerInventory(long wearerInventoryId)throws ServerArchipelException;
        
        public void loadDetailForPLPCDefined(PersistentObject wi, long customerId) throws ServerArchipelException;
        
        /**
         * isSet selects how the loss-charged quantity is read.
         */
        public int loadLossChargedQty(long wearerInventoryId, boolean isSet)throws ServerArchipelException;
        
        /**
         * 
         * @param customerID
         * @param wearerID
         * @param wearerEmploymentID
         * @param productID
         * @param sizeID
         * @param finishingMethodID
         * @return empty string if all ok field in error
         */
        public String existsWearerInventoryWithDifferentFinishMethod(long customerID, long wearerID,
				long wearerEmploymentID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;

        public SizeDefinition getSizeFromWI(long wearerInventoryId,long sizeProfileId) throws ServerArchipelException;

        public FinishingMethod getFinishingMethodFromWI(long wearerInventoryId,long finishingMethodProfileId) throws ServerArchipelException;

        public ArrayList getInfoCollection2(long wearerId, long collectionId,boolean includeCurrent) throws ServerArchipelException;
        
        public WearerInventory getWearerInventoryAndEmployment(long wearerInventoryId) throws ServerArchipelException;
        /**
         * Returns a WearerInventory, not a boolean, even though the name reads like a yes/no
         * question. Callers must handle the no-match result.
         */
        public WearerInventory hasAlreadyWearerInventory(long wearerId,long employmentId, long productId) throws ServerArchipelException;
        
        public ArrayList fillInfoForWearerInv(ArrayList wearerList)throws ServerArchipelException ;
        
        /**
         * max limits how far the quantity to be returned on the old inventory is decreased.
         */
        public void updateQtyToBeReturnedDecreaseMaxForOldWI(long oldWearerInventoryId, WorkOrderLine workOrderLine, int max)throws ServerArchipelException;
        
        /**
         * 
         * @param wearerInventoriesHE arraylist containg wearerInventories
         * @return Map<wearerInventoryId,qtyOrdered>
         * @throws ServerArchipelException
         */
        public HashMap getOrderedQtyForWearerInventory(ArrayList wearerInventoriesHE) throws ServerArchipelException;
        
        /**
         * 
         * @param wearerInventoriesHE
         * @param mapContainingQtyOrdered
         * @throws ServerArchipelException
         */
        public void getAmountsCollectionWearerInventory(ArrayList wearerInventoriesHE,HashMap mapContainingQtyOrdered) throws ServerArchipelException;

	    /**
	     * for the wearer of an employment check if inventories of his other employments exist for the given dates
	     */
		public boolean existsOtherWearerInvEmployment(long wearerEmploymentId, Date invoiceDate, Date startDate, Date endDate) throws ServerArchipelException;
		
		/**
		 * for a wearer & employment & product & size check if wearerinventory exists.
		 * <ul>
		 * <li>if it exists only add quantity
		 * <li>if not create a wearerinventory
		 * </ul>
		 * 
		 * @param wearerId
         * @param employmentId
		 * @param productId
		 * @param sizeId
		 * @param userLogin
		 * @param transactionDate
		 * @throws ServerArchipelException
		 */
		public void createOrUpdateWearerInventoryForLctTransaction(long wearerId,long employmentId, long productId,	long sizeId, String userLogin, Date transactionDate) throws ServerArchipelException;
		
		
		public ArrayList getWearerInventoriesForIssueBagContents(long wearerId) throws ServerArchipelException;
		
		public void updateWearerInventoryForIssuebagContentsScan(long wearerInventoryId, String userLogin, WearerInventory wearerInv) throws ServerArchipelException;
		
		
		/**
		 * count the inventories of this wearer
		 * 
		 * @param wearerId
		 * @return
		 * @throws ServerArchipelException
		 */
		public int countWearerInventories(long wearerId) throws ServerArchipelException;
		

		//TODO revise this method
		public long getFirstProductWithoutInvLine(long customerId, String arrayOfIds, long folderId) throws ServerArchipelException;


		/**
		 * This method returns the product id's and employmentId's from a specified wearer
		 * 		during a certain period of time (begin to endempldate)
		 * (if enddate IS NULL => given date >= begindate) 
		 * @param wearerId
		 * @param date
		 * @return 
		 */
		public ArrayList getInfoWearerInventoryForPDA(long wearerId,Date date)throws ServerArchipelException;


		public ArrayList getInfoWearerInventoryForPDA(long wearerId, Date date, Language pdalanguage) throws ServerArchipelException;


		/**
		 * isSwitchToInTransfer is a boxed Boolean, so null is a possible third value next to true
		 * and false.
		 */
		public void attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean isMaxInventoryToBeModified, Boolean isSwitchToInTransfer, Wearer wearer)throws ServerArchipelException;


		public void deleteModifications(long wearerInventoryId) throws ServerArchipelException;


		public void updateWearerInventoryForSwingSuitInvoicing(long invoiceHeaderID) throws ServerArchipelException;


		public ArrayList getWearerInventoryInfoForDefaultGrade(long wearerInventoryId) throws ServerArchipelException;


		public void updateWIMaxInventory(long wiId, int maxInventory) throws ServerArchipelException;

		public long getReplacementWearerInventoryID(long wearerInventoryId,boolean forCombined)throws ServerArchipelException;
		public void updateReplStillToBeCharged(ArrayList repStillToBeChargedRel)throws ServerArchipelException;
        
		public void deleteWearerInventory(long wearerInventoryId)throws ServerArchipelException;
        
		public ArrayList<WearerInventory> getInventoryForCustomerProductSizeFM(long customerId, long productId, long sizeId,
				long finishingMethodId, Date date, boolean byMaxInventory)throws ServerArchipelException;

		/**
		 * loss related info which should count on this period
		 * 
		 * @param wearerInventoryList
		 * @param endDate
		 * @param depreciationLossSchemeId
		 * @param wprod
		 * @return
		 * @throws ServerArchipelException 
		 */
		public ArrayList getWearerInventoryToInvoiceDepreciationLoss(ArrayList wearerInventoryList,
				Date endDate, long depreciationLossSchemeId,ProductListPerCustomer wprod) throws ServerArchipelException;

		/**
		 * for wearer/emmployment combination load losscharge related invoicelines
		 * @param wiContainingAttach
		 * @param dateEndLastPeriod
		 * @param depreciationLossSchemeId
		 * @param productId
		 * @throws ServerArchipelException
		 */
		public ArrayList getWearerInvToInvoiceDepreciationLossInactivePLPC(ArrayList wiContainingAttach, Date dateEndLastPeriod, long depreciationLossSchemeId,
				long productId) throws ServerArchipelException;

	    /**
	     * qtyDecrease is an int count applied to one non-unique inventory.
	     */
	    public void attachDecreaseFlagNonUniqueItem(long wearerInId, int qtyDecrease) throws ServerArchipelException;
	    
	    /**
	     * returns wearerinventory for chipId or createsone from replaced object
	     *
	     */
		public WearerInventory getWearerInventoryForGD(long customerId, Object objectToBeUpdated, String gdOldCode, 
				String gdNewCode, long xmeoId, int xmeoTypeOfObject) throws ServerArchipelException;
		
	    /**
	     * Takes two ids, wiId and wearerInvId, plus the new code. Their order must match what the
	     * implementation expects.
	     */
	    public void updateWearerInventoryForGD(long wiId, long wearerInvId, String gdNewCode) throws ServerArchipelException;


		
	    /**
	     * 
	     * @param wearerInv arraylist
	     * @throws ServerArchipelException
	     */
		public void updateWearerInventoriesDateInactiveInSettlement( ArrayList wearerInv) throws ServerArchipelException;

		/**
		 * to swith from one item to another 
		 * 
		 * @param wi
		 * @param wf
		 * @param maxInvToday
		 * @return
		 * @throws ServerArchipelException
		 */
		public long addWearerInventoryWithProductConversion(WearerInventory wi, PersistentObject wf, boolean maxInvToday)
				throws ServerArchipelException;

        public long getProcessingBUForWI(long productID, long customerId)throws ServerArchipelException;

        public void removeAllOtherSimilarPhaseout(long wearerEmplId, long productId)throws ServerArchipelException;

        /**
         * @param wi
         * @param language
         * @throws ServerArchipelException
         */
        public void loadRelatedInfoForInvoiceLine(WearerInventory wi, Language language) throws ServerArchipelException;

        /**
         * set productSizeFMId and finishingMethodId
         * 
         * @param wi
         *            the wearerinventory to fill in productSizeFMId and
         *            prodfinishingMethodId
         * @throws ServerArchipelException
         */
        public void loadProdSizeFmIDs(WearerInventory wi) throws ServerArchipelException;
        public long getReplacementWorkOrderID(long woId, boolean forCombined) throws ServerArchipelException;

        /**
         * qty is a double, although the other quantities in this interface are integers.
         */
        public void updateQtytoBeReturned(long wiId, boolean palsAddedToUniqueItem, double qty)throws ServerArchipelException;

        public int getNumberOfSubstitutesForWearerInventory(long wiId) throws ServerArchipelException;
        
		public List<WearerInventoryModDTO> getAllModificationsPerWearerInvForRA(long wearerInventoryID) throws ServerArchipelException;
		
		public List<WearerInventoryModification> loadModificationAndModificationGroupDesc(long wearerInventoryId, Language language) throws ServerArchipelException;

        /**
         * Returns a Map keyed by WearerInventory. Lookups into it depend on how WearerInventory
         * defines equals and hashCode.
         */
        public Map <WearerInventory,Integer> getWearerInventoryForBudgetProtection(long customerId, long productId, long sizeId, long finishingMethodId,
                Date date, int invoiceCategory, boolean byMaxInventory, boolean isGrace)
                   throws ServerArchipelException;
        
        public void updateLossChargeDate(long wearerInvId, Date lossChargeFrom) throws ServerArchipelException;
		
		public ArrayList<WearerInventoryCredit> loadAllWearerInventoryCredits(long wearerInventoryId) throws ServerArchipelException;

		void markGarmentsOfWearerInventory(long wearerInventoryID, long flagID, long reasonCodeID, boolean customerOwned) throws ServerArchipelException;
 }
