/*
 * Holds one delivery variation: a product and size, a signed amount, dates and reason codes. It
 * also holds where the variation came from and the packing note it was processed on.
 * DeliveryMgr.addToDeliveryNote reads the product, size and amount, adds the amount to the note's
 * matching line, and then sets the packing note and the processed flag here. Several fields have
 * setters but no getters in this class, so they can be filled in but not read back through it.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrderLine;

import java.io.Serializable;
import java.sql.Date;

public class DeliveryVariations extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The fields with no getter here are this flag, adjustmentReason, causeNote, deliveryScheme,
	 * endDate, fixedAmount, normStockLevel, stockCountDate, stockCountQty and webOrderLine.
	 */
	private boolean addToExistingPN;
	private ReasonCode adjustmentReason;
	/**
	 * Added as it stands to a line's delivered amount, so a negative amount lowers it. For
	 * example, 5 plus -2 gives 3.
	 */
	private int amount;
	/**
	 * Typed as Object, so any value can be stored here; the same holds for reference.
	 */
	private Object causeNote;
	private Date deliveryDate;
	private DeliveryScheme deliveryScheme;
	private DistributionPoint distributionPoint;
	private Date endDate;
	private PersistentObjectDesc finishingMethod;
	private boolean fixedAmount;
	/**
	 * Read through isProcessed() and written through setProcessed. addToDeliveryNote sets it to
	 * true.
	 */
	private boolean isProcessed;
	private int netQty;
	private int normStockLevel;
	private int origin;
	/**
	 * Left null until the variation is added to a note by addToDeliveryNote.
	 */
	private PackingNote packingNote;
	/**
	 * Matched by id against a note line's product; a null product counts as id 0 there.
	 */
	private Product product;
	private ReasonCode reasonCode;
	private Object reference;
	/**
	 * Matched by id in the same way as the product. A missing size matches only a line that also
	 * has no size.
	 */
	private SizeDefinition sizeDefinition;
	private int soilCountSubType;
	private Date stockCountDate;
	private int stockCountQty;
	private boolean updateRentQty;
	private WebOrderLine webOrderLine;

	public DeliveryVariations() {
	}

	public DeliveryVariations(long id) {
		super(id);
	}

	public int getAmount() {
		return amount;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public int getNetQty() {
		return netQty;
	}

	public int getOrigin() {
		return origin;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public int getSoilCountSubType() {
		return soilCountSubType;
	}

	public boolean isProcessed() {
		return isProcessed;
	}

	public boolean isUpdateRentQty() {
		return updateRentQty;
	}

	public void setAddToExistingPN(boolean addToExistingPN) {
		this.addToExistingPN = addToExistingPN;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCauseNote(Object causeNote) {
		this.causeNote = causeNote;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setFinishingMethod(PersistentObjectDesc finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public void setNormStockLevel(int normStockLevel) {
		this.normStockLevel = normStockLevel;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public void setProcessed(boolean isProcessed) {
		this.isProcessed = isProcessed;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setReference(Object reference) {
		this.reference = reference;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setSoilCountSubType(int soilCountSubType) {
		this.soilCountSubType = soilCountSubType;
	}

	public void setStockCountDate(Date stockCountDate) {
		this.stockCountDate = stockCountDate;
	}

	public void setStockCountQty(int stockCountQty) {
		this.stockCountQty = stockCountQty;
	}

	public void setUpdateRentQty(boolean updateRentQty) {
		this.updateRentQty = updateRentQty;
	}

	public void setWebOrderLine(WebOrderLine webOrderLine) {
		this.webOrderLine = webOrderLine;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public Object getReference() {
		return reference;
	}

	public void setNetQty(int netQty) {
		this.netQty = netQty;
	}
}
