/*
 * Extends InvoiceLine with what a product line needs: the product with its group, size definition,
 * finishing method and weighing category; the wearer employment; delivered, inventory and
 * over-or-under-use quantities; soil counts; repair and replacement prices; minimums; and a
 * billing method. All fields are stored as given, with no calculation between them. Only
 * getLaundryProductCode and getLaundryProductDescription derive a value, both from the product
 * reference.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;

public class InvoiceLineProduct extends InvoiceLine {

	/**
	 * An int, while the delivered, inventory and over-or-under-use quantities are doubles, so only
	 * whole counts fit here.
	 */
	private int abusedQuantity;
	/**
	 * Kept apart from deliveredQty; setting either leaves the other unchanged, just as
	 * InvoiceLine's adjustment fields sit beside their base values.
	 */
	private double adjustmentDeliveredQty;
	private double basePrice;
	private int billingMethod;
	private InvoiceHeader correctedInvoiceHeader;
	private int delayedEvenExchange;
	private double deliveredQty;
	private String deliverySchemeCode;
	/**
	 * startdate and enddate are stored without any check that the start comes before the end.
	 */
	private Date enddate;
	private FinishingMethod finishingMethod;
	private double inventoryQty;
	private InvoiceCorrectionType invoiceCorrectionType;
	private int invoiceQtyColumn;
	private int lossWeeksToGo;
	private double minPercentage;
	private int minQuantity;
	private int numberOfWeeks;
	/**
	 * plpc and productListPerCustomer are two separate fields of the same type, read through
	 * getPLPC and getProductListPerCustomer; setting one does not fill the other, so callers must
	 * read the one that was written.
	 */
	private ProductListPerCustomer plpc;
	private int priceFactor;
	private Product product;
	private ProductGroup productGroup;
	private ProductListPerCustomer productListPerCustomer;
	private double qtyOverUnderUse;
	private int relatedProduct;
	private int repairNumberOfMinutes;
	private double repairPricePerMinute;
	private double replacementPrice;
	private InvoiceLineProduct setNewInvoiceLineProduct;
	private SizeDefinition sizeDefinition;
	private double soil1;
	/**
	 * soil2 and soilAverage accept any Object, while soil1 is a double and soilQuantity a long;
	 * nothing converts between these forms.
	 */
	private Object soil2;
	private Object soilAverage;
	private int soilCountMethod;
	private long soilQuantity;
	private boolean specialSizeGroupPrice;
	private Date startdate;
	private int swingSuitBilledQty;
	private WearerEmployment wearerEmployment;
	private WeighingCategory weighingCategory;

	/**
	 * Builds through InvoiceLine's constructor with the id -1, so every inherited and own field
	 * starts at the Java default: null references, zero numbers and false flags.
	 */
	public InvoiceLineProduct() {
		this(-1L);
	}

	public InvoiceLineProduct(long id) {
		super(id);
	}

	public int getAbusedQuantity() {
		return abusedQuantity;
	}

	public void setAbusedQuantity(int abusedQuantity) {
		this.abusedQuantity = abusedQuantity;
	}

	public double getAdjustmentDeliveredQty() {
		return adjustmentDeliveredQty;
	}

	public void setAdjustmentDeliveredQty(double adjustmentDeliveredQty) {
		this.adjustmentDeliveredQty = adjustmentDeliveredQty;
	}

	public void setBasePrice(double basePrice) {
		this.basePrice = basePrice;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public void setCorrectedInvoiceHeader(InvoiceHeader correctedInvoiceHeader) {
		this.correctedInvoiceHeader = correctedInvoiceHeader;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public double getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(double deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public String getDeliverySchemeCode() {
		return deliverySchemeCode;
	}

	public void setDeliverySchemeCode(String deliverySchemeCode) {
		this.deliverySchemeCode = deliverySchemeCode;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public double getInventoryQty() {
		return inventoryQty;
	}

	public void setInventoryQty(double inventoryQty) {
		this.inventoryQty = inventoryQty;
	}

	public void setInvoiceCorrectionType(InvoiceCorrectionType invoiceCorrectionType) {
		this.invoiceCorrectionType = invoiceCorrectionType;
	}

	public int getInvoiceQtyColumn() {
		return invoiceQtyColumn;
	}

	public void setInvoiceQtyColumn(int invoiceQtyColumn) {
		this.invoiceQtyColumn = invoiceQtyColumn;
	}

	public void setLossWeeksToGo(int lossWeeksToGo) {
		this.lossWeeksToGo = lossWeeksToGo;
	}

	public void setMinPercentage(double minPercentage) {
		this.minPercentage = minPercentage;
	}

	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}

	public void setNumberOfWeeks(int numberOfWeeks) {
		this.numberOfWeeks = numberOfWeeks;
	}

	public ProductListPerCustomer getPLPC() {
		return plpc;
	}

	public void setPLPC(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	/**
	 * An int, so fractional factors cannot be stored.
	 */
	public int getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(int priceFactor) {
		this.priceFactor = priceFactor;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/** The code of the laundry product that the line charges. */
	public String getLaundryProductCode() {
		// Returns an empty string rather than null when no product is set, so callers can use the
		// result without a null check; otherwise the product's own code is returned unchanged.
		return product == null ? "" : product.getCode();
	}

	/** The description of the laundry product that the line charges, as a list shows it. */
	public String getLaundryProductDescription() {
		// Uses the same guard as the code getter: no product gives an empty string, otherwise the
		// product's getStrDescription result.
		return product == null ? "" : product.getStrDescription();
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setQtyOverUnderUse(double qtyOverUnderUse) {
		this.qtyOverUnderUse = qtyOverUnderUse;
	}

	public void setRelatedProduct(int relatedProduct) {
		this.relatedProduct = relatedProduct;
	}

	public void setRepairNumberOfMinutes(int repairNumberOfMinutes) {
		this.repairNumberOfMinutes = repairNumberOfMinutes;
	}

	public void setRepairPricePerMinute(double repairPricePerMinute) {
		this.repairPricePerMinute = repairPricePerMinute;
	}

	public void setReplacementPrice(double replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public void setSetNewInvoiceLineProduct(InvoiceLineProduct setNewInvoiceLineProduct) {
		this.setNewInvoiceLineProduct = setNewInvoiceLineProduct;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	/**
	 * Independent of product; setting a size does not check that it belongs to the line's product.
	 */
	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setSoil1(double soil1) {
		this.soil1 = soil1;
	}

	public void setSoil2(Object soil2) {
		this.soil2 = soil2;
	}

	public void setSoilAverage(Object soilAverage) {
		this.soilAverage = soilAverage;
	}

	/**
	 * An int code stored as given; soil1, soil2, soilAverage and soilQuantity are neither chosen
	 * nor computed from it here.
	 */
	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public void setSoilQuantity(long soilQuantity) {
		this.soilQuantity = soilQuantity;
	}

	public void setSpecialSizeGroupPrice(boolean specialSizeGroupPrice) {
		this.specialSizeGroupPrice = specialSizeGroupPrice;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	/**
	 * An int kept apart from the inherited billedQty double; neither one updates the other.
	 */
	public void setSwingSuitBilledQty(int swingSuitBilledQty) {
		this.swingSuitBilledQty = swingSuitBilledQty;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	/**
	 * Set on this line only; InvoiceLineAddition records hold their own wearer employment
	 * references, which this setter does not touch.
	 */
	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}


}
