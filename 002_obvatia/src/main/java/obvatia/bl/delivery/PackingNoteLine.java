/*
 * Holds one line of a packing note as a persistent record: the product, size and finishing method
 * packed; the amounts to deliver, delivered, sold and replaced; the pieces given free of charge
 * for several reasons; prices; and links back to the packing note and the invoice header. Fields
 * are filled by setters and read by getters with no logic between them, so any sum or check over
 * the quantities is done by callers.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;
import java.util.ArrayList;

public class PackingNoteLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are raw lists, so the code fixes no element type and a reader must cast each element.
	 * The getter returns the stored list itself, so a caller that changes it changes this line.
	 */
	private ArrayList allDeliverySchemes;
	/**
	 * A second list of delivery schemes, kept beside the first and stored and returned the same
	 * way.
	 */
	private ArrayList allDeliverySchemesNonSee;
	private int autoReplacementQty;
	private int auxiliaryStatus;
	private int cleanLoadQty;
	private String customCode;
	private String customDesc;
	/**
	 * Delivered amounts are whole pieces held in ints and are 0 until set. deliveredCogQty and
	 * deliveredExclExcessQty are held apart from deliveredAmount, and none of them is derived from
	 * another here.
	 */
	private int deliveredAmount;
	private int deliveredCogQty;
	private int deliveredExclExcessQty;
	/**
	 * This is a byte, so only values from -128 to 127 fit. A caller casting a larger int gets a
	 * wrapped value, e.g. (byte) 200 arrives as -56.
	 */
	private byte discount;
	private FinishingMethod finishingMethod;
	private int heavySoilQty;
	private InvoiceHeader invoiceHeader;
	private boolean isNoDepartmentBudget;
	private String location;
	/**
	 * Counts of pieces not charged, one field per reason. Each is set on its own, and no total of
	 * them is kept in this class.
	 */
	private int noChargeActiveSeason;
	private int noChargeFirstIssue;
	private int noChargeFirstIssueCog;
	private int noChargeGDDeliveryForPool;
	private int noChargeGDDeliveryForPoolCOG;
	private int noChargePrevRejected;
	private int noChargePrevShortage;
	/**
	 * Pieces not delivered, with a separate COG count beside it, as for the other COG fields.
	 */
	private int noDeliveryAmount;
	private int noDeliveryAmountCOG;
	/**
	 * Link back to the owning packing note. Setting it only stores the reference and changes
	 * nothing on the note itself.
	 */
	private PackingNote packingNote;
	private int packingSequence;
	/**
	 * Prices are doubles, so sums of them carry binary rounding; price and priceCOG are kept
	 * apart.
	 */
	private double price;
	private double priceCOG;
	private Product product;
	private int putUpType;
	private int qtyFreeCleanChange;
	private int qtySold;
	private String remarkForPackingInstructions;
	/**
	 * This is the only double among the replacement quantities, so a fractional loss fits here,
	 * while replacementQty and autoReplacementQty stay whole.
	 */
	private double replacementLossQty;
	private int replacementQty;
	private SizeDefinition sizeDefinition;
	private double standardAmount;
	/**
	 * The substitute product and size are held as plain IDs rather than as objects, and are 0
	 * until set.
	 */
	private long substituteProductID;
	private long substituteSizeID;
	/**
	 * The amount to deliver is kept beside the delivered amount, and neither is computed from the
	 * other here.
	 */
	private int toBeDeliveredAmount;
	private double variationAmount;

	public PackingNoteLine() {
	}

	public PackingNoteLine(long id) {
		super(id);
	}

	/**
	 * Returns the stored list, or null while none has been set.
	 */
	public ArrayList getAllDeliverySchemes() {
		return allDeliverySchemes;
	}

	public ArrayList getAllDeliverySchemesNonSee() {
		return allDeliverySchemesNonSee;
	}

	public int getAutoReplacementQty() {
		return autoReplacementQty;
	}

	public int getCleanLoadQty() {
		return cleanLoadQty;
	}

	public int getDeliveredAmount() {
		return deliveredAmount;
	}

	public int getDeliveredCogQty() {
		return deliveredCogQty;
	}

	public int getDeliveredExclExcessQty() {
		return deliveredExclExcessQty;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public int getHeavySoilQty() {
		return heavySoilQty;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public int getNoChargeActiveSeason() {
		return noChargeActiveSeason;
	}

	public int getNoChargeFirstIssue() {
		return noChargeFirstIssue;
	}

	public int getNoChargeFirstIssueCog() {
		return noChargeFirstIssueCog;
	}

	public int getNoChargeGDDeliveryForPool() {
		return noChargeGDDeliveryForPool;
	}

	public int getNoChargeGDDeliveryForPoolCOG() {
		return noChargeGDDeliveryForPoolCOG;
	}

	public int getNoChargePrevRejected() {
		return noChargePrevRejected;
	}

	public int getNoChargePrevShortage() {
		return noChargePrevShortage;
	}

	public int getNoDeliveryAmount() {
		return noDeliveryAmount;
	}

	public int getNoDeliveryAmountCOG() {
		return noDeliveryAmountCOG;
	}

	/**
	 * Returns the owning note as set, or null on a line not yet linked.
	 */
	public PackingNote getPackingNote() {
		return packingNote;
	}

	public Product getProduct() {
		return product;
	}

	public int getQtyFreeCleanChange() {
		return qtyFreeCleanChange;
	}

	public int getQtySold() {
		return qtySold;
	}

	public String getRemarkForPackingInstructions() {
		return remarkForPackingInstructions;
	}

	public double getReplacementLossQty() {
		return replacementLossQty;
	}

	public int getReplacementQty() {
		return replacementQty;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	/**
	 * Returns 0 while no ID has been set, since a long field starts at 0.
	 */
	public long getSubstituteProductID() {
		return substituteProductID;
	}

	public long getSubstituteSizeID() {
		return substituteSizeID;
	}

	public int getToBeDeliveredAmount() {
		return toBeDeliveredAmount;
	}

	public boolean isNoDepartmentBudget() {
		return isNoDepartmentBudget;
	}

	public void setAutoReplacementQty(int autoReplacementQty) {
		this.autoReplacementQty = autoReplacementQty;
	}

	public void setAuxiliaryStatus(int auxiliaryStatus) {
		this.auxiliaryStatus = auxiliaryStatus;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public void setCustomDesc(String customDesc) {
		this.customDesc = customDesc;
	}

	public void setDeliveredAmount(int deliveredAmount) {
		this.deliveredAmount = deliveredAmount;
	}

	/**
	 * Takes a byte, so a caller holding an int must narrow it first.
	 */
	public void setDiscount(byte discount) {
		this.discount = discount;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public void setPackingSequence(int packingSequence) {
		this.packingSequence = packingSequence;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPriceCOG(double priceCOG) {
		this.priceCOG = priceCOG;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	public void setRemarkForPackingInstructions(String remarkForPackingInstructions) {
		this.remarkForPackingInstructions = remarkForPackingInstructions;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStandardAmount(double standardAmount) {
		this.standardAmount = standardAmount;
	}

	public void setToBeDeliveredAmount(int toBeDeliveredAmount) {
		this.toBeDeliveredAmount = toBeDeliveredAmount;
	}

	public void setVariationAmount(double variationAmount) {
		this.variationAmount = variationAmount;
	}

	/**
	 * Stores the caller's list as is, without copying, so later changes to it show through
	 * getAllDeliverySchemes.
	 */
	public void setAllDeliverySchemes(ArrayList allDeliverySchemes) {
		this.allDeliverySchemes = allDeliverySchemes;
	}

	public void setAllDeliverySchemesNonSee(ArrayList allDeliverySchemesNonSee) {
		this.allDeliverySchemesNonSee = allDeliverySchemesNonSee;
	}

	public void setCleanLoadQty(int cleanLoadQty) {
		this.cleanLoadQty = cleanLoadQty;
	}

	public void setDeliveredCogQty(int deliveredCogQty) {
		this.deliveredCogQty = deliveredCogQty;
	}

	public void setDeliveredExclExcessQty(int deliveredExclExcessQty) {
		this.deliveredExclExcessQty = deliveredExclExcessQty;
	}

	public void setHeavySoilQty(int heavySoilQty) {
		this.heavySoilQty = heavySoilQty;
	}

	public void setNoChargeActiveSeason(int noChargeActiveSeason) {
		this.noChargeActiveSeason = noChargeActiveSeason;
	}

	public void setNoChargeFirstIssue(int noChargeFirstIssue) {
		this.noChargeFirstIssue = noChargeFirstIssue;
	}

	public void setNoChargeFirstIssueCog(int noChargeFirstIssueCog) {
		this.noChargeFirstIssueCog = noChargeFirstIssueCog;
	}

	public void setNoChargeGDDeliveryForPool(int noChargeGDDeliveryForPool) {
		this.noChargeGDDeliveryForPool = noChargeGDDeliveryForPool;
	}

	public void setNoChargeGDDeliveryForPoolCOG(int noChargeGDDeliveryForPoolCOG) {
		this.noChargeGDDeliveryForPoolCOG = noChargeGDDeliveryForPoolCOG;
	}

	public void setNoChargePrevRejected(int noChargePrevRejected) {
		this.noChargePrevRejected = noChargePrevRejected;
	}

	public void setNoChargePrevShortage(int noChargePrevShortage) {
		this.noChargePrevShortage = noChargePrevShortage;
	}

	public void setNoDeliveryAmount(int noDeliveryAmount) {
		this.noDeliveryAmount = noDeliveryAmount;
	}

	public void setNoDeliveryAmountCOG(int noDeliveryAmountCOG) {
		this.noDeliveryAmountCOG = noDeliveryAmountCOG;
	}

	public void setQtyFreeCleanChange(int qtyFreeCleanChange) {
		this.qtyFreeCleanChange = qtyFreeCleanChange;
	}

	public void setQtySold(int qtySold) {
		this.qtySold = qtySold;
	}

	public void setReplacementLossQty(double replacementLossQty) {
		this.replacementLossQty = replacementLossQty;
	}

	public void setReplacementQty(int replacementQty) {
		this.replacementQty = replacementQty;
	}

	/**
	 * Any long is accepted, and nothing here checks that the ID exists.
	 */
	public void setSubstituteProductID(long substituteProductID) {
		this.substituteProductID = substituteProductID;
	}

	public void setSubstituteSizeID(long substituteSizeID) {
		this.substituteSizeID = substituteSizeID;
	}
}
