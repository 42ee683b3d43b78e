/*
 * Persistent header of a work order: who it is for (customer, distribution point, wearer
 * employment), which business units and stock room handle it, its dates, status, priority and
 * flags, and its lines. Every member is a plain accessor with no checks or derived values, so
 * keeping related fields consistent rests with the callers. A WorkOrderLine points back through
 * its own workOrder field, and neither side's setter updates the other.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

public class WorkOrder extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed list of WorkOrderLine; the getter returns the stored list itself, so adding through it
	 * changes this order without any setter call.
	 */
	private ArrayList<WorkOrderLine> allWorkOrderLines;
	private boolean allowPhasedDelivery;
	/**
	 * approvedByCustomer and iApprovedByCustomer are separate fields, and setting one leaves the
	 * other as it was; for example, setApprovedByCustomer(true) keeps getiApprovedByCustomer() at
	 * 0.
	 */
	private boolean approvedByCustomer;
	private boolean billToCustomerRelated;
	/**
	 * businessUnit, internalProcessingBU and invoiceBusinessUnit are three independent references
	 * that may point to the same unit or to different ones.
	 */
	private BusinessUnit businessUnit;
	private Date completionDate;
	/**
	 * creationUserID, deliverFrom and dialogID are stored as plain long ids, not object
	 * references, and default to 0.
	 */
	private long creationUserID;
	private Customer customer;
	private boolean customerOwned;
	private long deliverFrom;
	private long dialogID;
	/**
	 * Typed as DistributionPoint, not DistributionPointLink as in WearerEmploymentLink.
	 */
	private DistributionPoint distributionPoint;
	/**
	 * The seven java.sql.Date fields (entry, request, needed, expected completion, completion,
	 * internal shipping, start rent) are set independently. No setter checks their order, so a
	 * completion date before the entry date, for example, is stored as given.
	 */
	private Date entryDate;
	private Date expectedCompleteDate;
	private boolean fixedStockRoom;
	private int iApprovedByCustomer;
	private BusinessUnit internalProcessingBU;
	private Date internalShippingDate;
	private BusinessUnit invoiceBusinessUnit;
	/**
	 * Read by isExpressOrder() and written by setExpressOrder.
	 */
	private boolean isExpressOrder;
	private Date neededDate;
	private boolean notCreatedBecauseOfGarmentBudget;
	private OrderPriority orderPriority;
	/**
	 * origin and startRentFrom are ints stored without range checks.
	 */
	private int origin;
	private PlantDepartment plantDepartment;
	/**
	 * processingStockRoom and fixedStockRoom are set separately; the flag does not stop
	 * setProcessingStockRoom from replacing the stock room reference.
	 */
	private StockRoom processingStockRoom;
	private ReasonCode reasonCode;
	/**
	 * referenceNumber, workOrderNumber and workOrderReferenceNumber are separate; setting one does
	 * not change the others.
	 */
	private String referenceNumber;
	private String remark;
	private boolean replacement;
	private Date requestDate;
	private Route route;
	private Date startRentDate;
	private int startRentFrom;
	/**
	 * setStatus replaces the reference without any transition check.
	 */
	private Status status;
	/**
	 * setWearerEmployment only stores the reference and does not register this order with the
	 * employment.
	 */
	private WearerEmployment wearerEmployment;
	private String webUserName;
	private int workOrderNumber;
	/**
	 * setWorkOrderPrinted(false) is accepted after true; nothing here makes the flag one-way.
	 */
	private boolean workOrderPrinted;
	private WorkOrderReferenceNumber workOrderReferenceNumber;

	public WorkOrder() {
	}

	/**
	 * The id goes to the PersistentObject constructor; the no-argument form leaves it to
	 * PersistentObject's default.
	 */
	public WorkOrder(long id) {
		super(id);
	}

	public ArrayList<WorkOrderLine> getAllWorkOrderLines() {
		return allWorkOrderLines;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public Customer getCustomer() {
		return customer;
	}

	public long getDeliverFrom() {
		return deliverFrom;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public Date getExpectedCompleteDate() {
		return expectedCompleteDate;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public int getOrigin() {
		return origin;
	}

	public StockRoom getProcessingStockRoom() {
		return processingStockRoom;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public String getRemark() {
		return remark;
	}

	public Status getStatus() {
		return status;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public int getWorkOrderNumber() {
		return workOrderNumber;
	}

	public int getiApprovedByCustomer() {
		return iApprovedByCustomer;
	}

	public boolean isExpressOrder() {
		return isExpressOrder;
	}

	/**
	 * Stores the list as given, so lines added later through the caller's reference appear here;
	 * this call does not set each line's workOrder.
	 */
	public void setAllWorkOrderLines(ArrayList<WorkOrderLine> allWorkOrderLines) {
		this.allWorkOrderLines = allWorkOrderLines;
	}

	public void setAllowPhasedDelivery(boolean allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}

	public void setApprovedByCustomer(boolean approvedByCustomer) {
		this.approvedByCustomer = approvedByCustomer;
	}

	public void setBillToCustomerRelated(boolean billToCustomerRelated) {
		this.billToCustomerRelated = billToCustomerRelated;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public void setDeliverFrom(long deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public void setDialogID(long dialogID) {
		this.dialogID = dialogID;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public void setExpectedCompleteDate(Date expectedCompleteDate) {
		this.expectedCompleteDate = expectedCompleteDate;
	}

	public void setExpressOrder(boolean isExpressOrder) {
		this.isExpressOrder = isExpressOrder;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public void setInternalShippingDate(Date internalShippingDate) {
		this.internalShippingDate = internalShippingDate;
	}

	public void setNeededDate(Date neededDate) {
		this.neededDate = neededDate;
	}

	public void setNotCreatedBecauseOfGarmentBudget(boolean notCreatedBecauseOfGarmentBudget) {
		this.notCreatedBecauseOfGarmentBudget = notCreatedBecauseOfGarmentBudget;
	}

	public void setOrderPriority(OrderPriority orderPriority) {
		this.orderPriority = orderPriority;
	}

	/**
	 * Any int is accepted, including 0, which is also the value before the first call.
	 */
	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public void setProcessingStockRoom(StockRoom processingStockRoom) {
		this.processingStockRoom = processingStockRoom;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setReplacement(boolean replacement) {
		this.replacement = replacement;
	}

	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	public void setStartRentFrom(int startRentFrom) {
		this.startRentFrom = startRentFrom;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setWebUserName(String webUserName) {
		this.webUserName = webUserName;
	}

	/**
	 * The parameter is an int, so numbers above 2147483647 cannot be passed and any overflow
	 * happens in the caller, not here.
	 */
	public void setWorkOrderNumber(int workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public void setWorkOrderPrinted(boolean workOrderPrinted) {
		this.workOrderPrinted = workOrderPrinted;
	}

	public void setWorkOrderReferenceNumber(WorkOrderReferenceNumber workOrderReferenceNumber) {
		this.workOrderReferenceNumber = workOrderReferenceNumber;
	}

	public void setiApprovedByCustomer(int iApprovedByCustomer) {
		this.iApprovedByCustomer = iApprovedByCustomer;
	}

	public boolean isAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public boolean isApprovedByCustomer() {
		return approvedByCustomer;
	}

	public boolean isBillToCustomerRelated() {
		return billToCustomerRelated;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public long getDialogID() {
		return dialogID;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public Date getInternalShippingDate() {
		return internalShippingDate;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public Date getNeededDate() {
		return neededDate;
	}

	public boolean isNotCreatedBecauseOfGarmentBudget() {
		return notCreatedBecauseOfGarmentBudget;
	}

	public OrderPriority getOrderPriority() {
		return orderPriority;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public boolean isReplacement() {
		return replacement;
	}

	public Date getRequestDate() {
		return requestDate;
	}

	public Route getRoute() {
		return route;
	}

	public Date getStartRentDate() {
		return startRentDate;
	}

	public int getStartRentFrom() {
		return startRentFrom;
	}

	public String getWebUserName() {
		return webUserName;
	}

	public boolean isWorkOrderPrinted() {
		return workOrderPrinted;
	}

	public WorkOrderReferenceNumber getWorkOrderReferenceNumber() {
		return workOrderReferenceNumber;
	}
}
