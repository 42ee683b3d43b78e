/*
 * Persistent line of a WorkOrder: the product, size, finishing, emblems and grade requested, the
 * ordered, filled, cancelled and returned quantities, prices and dates. All members are plain
 * accessors with no checks. No quantity is derived from the others, so filled plus cancelled, for
 * example, is not checked against the ordered amount. setWorkOrder only stores the back-reference
 * and does not add the line to the order's allWorkOrderLines list.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

public class WorkOrderLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList whose element types are not checked; getAllEmblems returns the stored list
	 * itself.
	 */
	private ArrayList allEmblems;
	private ArrayList allWorkOrderLineModification;
	private boolean codeUniquely;
	private Date completionDate;
	/**
	 * Independent of product; changing the product leaves the supplier as it was.
	 */
	private Supplier defaultSupplier;
	/**
	 * discount and salesPrice are separate doubles; no net price is computed here and no range is
	 * enforced, so a negative discount is stored as given.
	 */
	private double discount;
	private EmblemTemplate emblemTemplate;
	/**
	 * expectedDate, internalShippingDate, completionDate and startRentDate are set separately; no
	 * order among them is checked.
	 */
	private Date expectedDate;
	/**
	 * finishingMethod and emblemTemplate on the line are separate from the fields of the same name
	 * in WearerInventory; nothing copies between them.
	 */
	private FinishingMethod finishingMethod;
	private boolean freeOfCharge;
	private String instructions;
	private Date internalShippingDate;
	/**
	 * An int, not a boolean; any value is stored.
	 */
	private int prewash;
	private Product product;
	/**
	 * The filled, cancelled and returned counts are ints while quantityOrdered is a double, so
	 * comparing them widens the int; for example, 2 filled against 2.0 ordered compares as 2.0 ==
	 * 2.0.
	 */
	private int quantityCancelled;
	private int quantityFilled;
	/**
	 * A double can hold a fractional amount such as 1.5, which the int counts cannot match
	 * exactly.
	 */
	private double quantityOrdered;
	private int quantityReturned;
	private ReasonCode reasonCode;
	private QualityGrade requestedGrade;
	private double salesPrice;
	private SizeDefinition sizeDefinition;
	private Date startRentDate;
	/**
	 * A plain double with no link to salesPrice or quantityOrdered.
	 */
	private double wearerGarmentBudgetValue;
	private WorkOrder workOrder;

	public WorkOrderLine() {
	}

	public WorkOrderLine(long id) {
		// The id goes to the PersistentObject constructor.
		super(id);
	}

	public ArrayList getAllEmblems() {
		return allEmblems;
	}

	public double getDiscount() {
		return discount;
	}

	public Date getExpectedDate() {
		return expectedDate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Date getInternalShippingDate() {
		return internalShippingDate;
	}

	public int getPrewash() {
		return prewash;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public double getQuantityOrdered() {
		return quantityOrdered;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public double getWearerGarmentBudgetValue() {
		return wearerGarmentBudgetValue;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setAllEmblems(ArrayList allEmblems) {
		this.allEmblems = allEmblems;
	}

	public void setAllWorkOrderLineModification(ArrayList allWorkOrderLineModification) {
		this.allWorkOrderLineModification = allWorkOrderLineModification;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public void setExpectedDate(Date expectedDate) {
		this.expectedDate = expectedDate;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public void setInternalShippingDate(Date internalShippingDate) {
		this.internalShippingDate = internalShippingDate;
	}

	public void setPrewash(int prewash) {
		this.prewash = prewash;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * Takes a double, so a caller passing an int count widens it; for example, 3 becomes 3.0.
	 */
	public void setQuantityOrdered(double quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	public void setWearerGarmentBudgetValue(double wearerGarmentBudgetValue) {
		this.wearerGarmentBudgetValue = wearerGarmentBudgetValue;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}

	public void setQuantityReturned(int quantityReturned) {
		this.quantityReturned = quantityReturned;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public Date getStartRentDate() {
		return startRentDate;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	/** Whether the line orders the wearer's free-of-charge garments. */
	public boolean isFreeOfCharge() {
		return freeOfCharge;
	}

	public void setFreeOfCharge(boolean freeOfCharge) {
		this.freeOfCharge = freeOfCharge;
	}
}
