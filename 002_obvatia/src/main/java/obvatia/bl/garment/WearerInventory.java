/*
 * Persistent state of one garment line held for a wearer employment: which product, size,
 * finishing method and emblem, how many pieces (maximum and circulating inventory, changes per
 * week, free-of-charge counts), when it is active, rent stop periods and loss-charge data, with
 * links to the order records that produced it. Almost every member is a get/set pair with no
 * checks. The only logic is fillDefaultValues, which seeds a new line, and getModification, which
 * looks up one entry of allModifications by sequence number. Setters keep the references passed
 * in, so lists and maps returned by getters are the same objects other code holds.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Season;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import obvatia.util.ABSUtil;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

public class WearerInventory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as the IPOPrice interface, so a WearerInvPrice or any other implementation can be
	 * stored.
	 */
	private IPOPrice actualPrice;
	/**
	 * Every element must be a WearerInventoryModification, because getModification casts each
	 * entry and a different type would throw ClassCastException.
	 */
	private ArrayList allModifications;
	private ArrayList allWearerInventoryCredits;
	/**
	 * Plain int with no range check; any value, including a negative one, is stored as given.
	 */
	private int changesPerWeek;
	private int circInvCOG;
	private int circInventory;
	private boolean continueUpdate;
	private ContractPurchaseOrder contractPurchaseOrder;
	private ContractPurchaseOrderLine contractPurchaseOrderLine;
	/**
	 * dateActive and dateInActive bound when the line counts as active; fillDefaultValues sets the
	 * first to now and the second from ABSUtil.getABSMaxDate(), and no setter checks that the
	 * first comes before the second.
	 */
	private Date dateActive;
	private Date dateInActive;
	private int decreaseInventory;
	private ArrayList defaultPrices;
	private int deliveredQtyPerInventory;
	private int dispenseCredit;
	private Date dummyFlagDecreaseStartDate;
	private Date dummyFlagStartDate;
	/**
	 * dummyLossChargeInvoiceLine and lossChargeInvoiceLine are separate references; setting one
	 * leaves the other unchanged.
	 */
	private InvoiceLine dummyLossChargeInvoiceLine;
	private EmblemTemplate emblemTemplate;
	private FinishingMethod finishingMethod;
	private int freeOfChargerQty;
	/**
	 * The four loss maps are raw HashMaps; key and value types are not fixed here, so callers cast
	 * what they read, and each getter returns the stored map itself.
	 */
	private HashMap hashLossDecreaseInv;
	private HashMap hashLossInactivePLPC;
	private HashMap hashLossInactiveWearer;
	private HashMap hashLossReplacement;
	/**
	 * Read by isActive() and written by setActive and fillDefaultValues.
	 */
	private boolean isActive;
	private boolean isContinueUpdate;
	private boolean isPersonalizedGarment;
	private boolean isReactivate;
	/**
	 * lossChargeDate, lossChargedQty and lossChargeInvoiceLine are each set separately; no setter
	 * changes the others.
	 */
	private Date lossChargeDate;
	private InvoiceLine lossChargeInvoiceLine;
	private int lossChargedQty;
	private int maxFreeOfCharge;
	/**
	 * fillDefaultValues sets this to 1; otherwise it starts at 0.
	 */
	private int maxInventory;
	private int numberOfSubstitutes;
	/**
	 * setChangesPerWeek and setMaxInventory do not copy the previous value into these old fields;
	 * they change only through their own setters.
	 */
	private int oldChangesPerWeek;
	private int oldMaxInventory;
	private int pendingOrder;
	/**
	 * Plain strings, not references to Product or SizeDefinition, so they are not kept in step
	 * with product and sizeDefinition.
	 */
	private String phaseInProductCode;
	private String phaseInSizeCode;
	/**
	 * product, sizeDefinition and finishingMethod are independent references; changing the product
	 * leaves size and finishing as they were.
	 */
	private Product product;
	/**
	 * A double, unlike the int qtyToBeReturnedDecreaseMax beside it, so it can hold a fractional
	 * quantity.
	 */
	private double qtyToBeReturnedDecreaseFree;
	private int qtyToBeReturnedDecreaseMax;
	private String remark;
	private int remove;
	/**
	 * A plain long id rather than an object reference; 0 when never set.
	 */
	private long rentStopDeactivatedByItem_ID;
	private String replStillToBeCharged;
	private int returnedQty;
	private Season season;
	private int selectFlagReturn;
	private SizeDefinition sizeDefinition;
	private QualityGrade specialGrade;
	private Date startDateProductConversion;
	/**
	 * Set through setStore_replStillToBeCharged and read through isStore_replStillToBeCharged,
	 * independent of the replStillToBeCharged string.
	 */
	private boolean store_replStillToBeCharged;
	private short swingSuitStatus;
	/**
	 * The two temporary rent stop dates are set separately; nothing here checks that the end date
	 * follows the start date.
	 */
	private Date temporaryRentStopEndDate;
	private Date temporaryRentStopStartDate;
	/**
	 * setWearerEmployment only stores the reference; nothing here registers the line with that
	 * employment.
	 */
	private WearerEmployment wearerEmployment;
	private WearerInvoiceCategory wearerInvoiceCategory;
	/**
	 * setWorkOrder only stores the reference; it does not add this line to anything held by the
	 * WorkOrder.
	 */
	private WorkOrder workOrder;

	public WearerInventory() {
	}

	public WearerInventory(long id) {
		super(id);
	}

	/** A new line: active from today, open-ended, with a maximum inventory of one. */
	public void fillDefaultValues() {
		// Only these four fields change and all others keep what they held, so calling this on a
		// loaded object overwrites its dates and maximum but nothing else.
		isActive = true;
		// Current clock time as milliseconds since the epoch, wrapped in java.sql.Date.
		dateActive = new Date(System.currentTimeMillis());
		dateInActive = ABSUtil.getABSMaxDate();
		// Overwrites any maximum already set; for example, a loaded 3 becomes 1.
		maxInventory = 1;
	}

	public IPOPrice getActualPrice() {
		return actualPrice;
	}

	public ArrayList getAllModifications() {
		return allModifications;
	}

	public ArrayList getAllWearerInventoryCredits() {
		return allWearerInventoryCredits;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public int getCircInvCOG() {
		return circInvCOG;
	}

	public int getCircInventory() {
		return circInventory;
	}

	public ContractPurchaseOrder getContractPurchaseOrder() {
		return contractPurchaseOrder;
	}

	public ContractPurchaseOrderLine getContractPurchaseOrderLine() {
		return contractPurchaseOrderLine;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInActive() {
		return dateInActive;
	}

	public int getDecreaseInventory() {
		return decreaseInventory;
	}

	public ArrayList getDefaultPrices() {
		return defaultPrices;
	}

	public int getDeliveredQtyPerInventory() {
		return deliveredQtyPerInventory;
	}

	public int getDispenseCredit() {
		return dispenseCredit;
	}

	public Date getDummyFlagDecreaseStartDate() {
		return dummyFlagDecreaseStartDate;
	}

	public Date getDummyFlagStartDate() {
		return dummyFlagStartDate;
	}

	public InvoiceLine getDummyLossChargeInvoiceLine() {
		return dummyLossChargeInvoiceLine;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public int getFreeOfChargerQty() {
		return freeOfChargerQty;
	}

	public HashMap getHashLossDecreaseInv() {
		return hashLossDecreaseInv;
	}

	public HashMap getHashLossInactivePLPC() {
		return hashLossInactivePLPC;
	}

	public HashMap getHashLossInactiveWearer() {
		return hashLossInactiveWearer;
	}

	public HashMap getHashLossReplacement() {
		return hashLossReplacement;
	}

	public Date getLossChargeDate() {
		return lossChargeDate;
	}

	public InvoiceLine getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public int getLossChargedQty() {
		return lossChargedQty;
	}

	public int getMaxFreeOfCharge() {
		return maxFreeOfCharge;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	/** The modification of the line with this sequence number (1 to 3); null when it has none. */
	public WearerInventoryModification getModification(short sequenceNumber) {
		// A null list means no modifications were loaded, and the result is null just as when
		// nothing matches.
		if (allModifications == null)
			return null;
		// Linear scan in list order; if two entries share a sequence number the first one wins.
		// Example: entries numbered 2, 1, 2 with argument 2 return the first entry.
		for (Object modification : allModifications) {
			// Compares short values directly, so an argument matching no stored number, such as 0
			// or 4, falls through to null.
			if (((WearerInventoryModification) modification).getSequenceNumber() == sequenceNumber)
				return (WearerInventoryModification) modification;
		}
		return null;
	}

	public int getNumberOfSubstitutes() {
		return numberOfSubstitutes;
	}

	public int getOldChangesPerWeek() {
		return oldChangesPerWeek;
	}

	public int getOldMaxInventory() {
		return oldMaxInventory;
	}

	public int getPendingOrder() {
		return pendingOrder;
	}

	public String getPhaseInProductCode() {
		return phaseInProductCode;
	}

	public String getPhaseInSizeCode() {
		return phaseInSizeCode;
	}

	public Product getProduct() {
		return product;
	}

	public double getQtyToBeReturnedDecreaseFree() {
		return qtyToBeReturnedDecreaseFree;
	}

	public int getQtyToBeReturnedDecreaseMax() {
		return qtyToBeReturnedDecreaseMax;
	}

	public String getRemark() {
		return remark;
	}

	public String getReplStillToBeCharged() {
		return replStillToBeCharged;
	}

	public Season getSeason() {
		return season;
	}

	public int getSelectFlagReturn() {
		return selectFlagReturn;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public QualityGrade getSpecialGrade() {
		return specialGrade;
	}

	public Date getStartDateProductConversion() {
		return startDateProductConversion;
	}

	public short getSwingSuitStatus() {
		return swingSuitStatus;
	}

	public Date getTemporaryRentStopEndDate() {
		return temporaryRentStopEndDate;
	}

	public Date getTemporaryRentStopStartDate() {
		return temporaryRentStopStartDate;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public WearerInvoiceCategory getWearerInvoiceCategory() {
		return wearerInvoiceCategory;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Reads continueUpdate, the field setContinueUpdate writes.
	 */
	public boolean isContinueUpdate() {
		return continueUpdate;
	}

	public boolean isPersonalizedGarment() {
		return isPersonalizedGarment;
	}

	public boolean isReactivate() {
		return isReactivate;
	}

	/**
	 * Stores the list as given; later changes made through the caller's reference are seen by
	 * getModification.
	 */
	public void setAllModifications(ArrayList allModifications) {
		this.allModifications = allModifications;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public void setCircInventory(int circInventory) {
		this.circInventory = circInventory;
	}

	public void setContinueUpdate(boolean continueUpdate) {
		this.continueUpdate = continueUpdate;
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public void setContractPurchaseOrderLine(ContractPurchaseOrderLine contractPurchaseOrderLine) {
		this.contractPurchaseOrderLine = contractPurchaseOrderLine;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInActive(Date dateInActive) {
		this.dateInActive = dateInActive;
	}

	public void setDefaultPrices(ArrayList defaultPrices) {
		this.defaultPrices = defaultPrices;
	}

	public void setDispenseCredit(int dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

	public void setDummyLossChargeInvoiceLine(InvoiceLine dummyLossChargeInvoiceLine) {
		this.dummyLossChargeInvoiceLine = dummyLossChargeInvoiceLine;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setFreeOfChargerQty(int freeOfChargerQty) {
		this.freeOfChargerQty = freeOfChargerQty;
	}

	public void setHashLossDecreaseInv(HashMap hashLossDecreaseInv) {
		this.hashLossDecreaseInv = hashLossDecreaseInv;
	}

	public void setHashLossInactivePLPC(HashMap hashLossInactivePLPC) {
		this.hashLossInactivePLPC = hashLossInactivePLPC;
	}

	public void setHashLossInactiveWearer(HashMap hashLossInactiveWearer) {
		this.hashLossInactiveWearer = hashLossInactiveWearer;
	}

	public void setHashLossReplacement(HashMap hashLossReplacement) {
		this.hashLossReplacement = hashLossReplacement;
	}

	public void setLossChargeDate(Date lossChargeDate) {
		this.lossChargeDate = lossChargeDate;
	}

	public void setLossChargeInvoiceLine(InvoiceLine lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public void setLossChargedQty(int lossChargedQty) {
		this.lossChargedQty = lossChargedQty;
	}

	public void setMaxFreeOfCharge(int maxFreeOfCharge) {
		this.maxFreeOfCharge = maxFreeOfCharge;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}

	public void setNumberOfSubstitutes(int numberOfSubstitutes) {
		this.numberOfSubstitutes = numberOfSubstitutes;
	}

	public void setPersonalizedGarment(boolean isPersonalizedGarment) {
		this.isPersonalizedGarment = isPersonalizedGarment;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQtyToBeReturnedDecreaseFree(double qtyToBeReturnedDecreaseFree) {
		this.qtyToBeReturnedDecreaseFree = qtyToBeReturnedDecreaseFree;
	}

	public void setQtyToBeReturnedDecreaseMax(int qtyToBeReturnedDecreaseMax) {
		this.qtyToBeReturnedDecreaseMax = qtyToBeReturnedDecreaseMax;
	}

	public void setReactivate(boolean isReactivate) {
		this.isReactivate = isReactivate;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRemove(int remove) {
		this.remove = remove;
	}

	public void setRentStopDeactivatedByItem_ID(long rentStopDeactivatedByItem_ID) {
		this.rentStopDeactivatedByItem_ID = rentStopDeactivatedByItem_ID;
	}

	public void setReplStillToBeCharged(String replStillToBeCharged) {
		this.replStillToBeCharged = replStillToBeCharged;
	}

	public void setReturnedQty(int returnedQty) {
		this.returnedQty = returnedQty;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	public void setSelectFlagReturn(int selectFlagReturn) {
		this.selectFlagReturn = selectFlagReturn;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setSpecialGrade(QualityGrade specialGrade) {
		this.specialGrade = specialGrade;
	}

	public void setStore_replStillToBeCharged(boolean store_replStillToBeCharged) {
		this.store_replStillToBeCharged = store_replStillToBeCharged;
	}

	public void setSwingSuitStatus(short swingSuitStatus) {
		this.swingSuitStatus = swingSuitStatus;
	}

	public void setTemporaryRentStopEndDate(Date temporaryRentStopEndDate) {
		this.temporaryRentStopEndDate = temporaryRentStopEndDate;
	}

	public void setTemporaryRentStopStartDate(Date temporaryRentStopStartDate) {
		this.temporaryRentStopStartDate = temporaryRentStopStartDate;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setWearerInvoiceCategory(WearerInvoiceCategory wearerInvoiceCategory) {
		this.wearerInvoiceCategory = wearerInvoiceCategory;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public void setActualPrice(IPOPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public void setCircInvCOG(int circInvCOG) {
		this.circInvCOG = circInvCOG;
	}

	public void setDecreaseInventory(int decreaseInventory) {
		this.decreaseInventory = decreaseInventory;
	}

	public void setDeliveredQtyPerInventory(int deliveredQtyPerInventory) {
		this.deliveredQtyPerInventory = deliveredQtyPerInventory;
	}

	public void setDummyFlagDecreaseStartDate(Date dummyFlagDecreaseStartDate) {
		this.dummyFlagDecreaseStartDate = dummyFlagDecreaseStartDate;
	}

	public void setDummyFlagStartDate(Date dummyFlagStartDate) {
		this.dummyFlagStartDate = dummyFlagStartDate;
	}

	/**
	 * Writes isActive, the field that isActive() returns and fillDefaultValues sets to true.
	 */
	public void setActive(boolean Active) {
		this.isActive = Active;
	}

	public void setOldChangesPerWeek(int oldChangesPerWeek) {
		this.oldChangesPerWeek = oldChangesPerWeek;
	}

	public void setOldMaxInventory(int oldMaxInventory) {
		this.oldMaxInventory = oldMaxInventory;
	}

	public void setPendingOrder(int pendingOrder) {
		this.pendingOrder = pendingOrder;
	}

	public void setPhaseInProductCode(String phaseInProductCode) {
		this.phaseInProductCode = phaseInProductCode;
	}

	public void setPhaseInSizeCode(String phaseInSizeCode) {
		this.phaseInSizeCode = phaseInSizeCode;
	}

	public int getRemove() {
		return remove;
	}

	public long getRentStopDeactivatedByItem_ID() {
		return rentStopDeactivatedByItem_ID;
	}

	public int getReturnedQty() {
		return returnedQty;
	}

	public void setStartDateProductConversion(Date startDateProductConversion) {
		this.startDateProductConversion = startDateProductConversion;
	}

	public boolean isStore_replStillToBeCharged() {
		return store_replStillToBeCharged;
	}
}
