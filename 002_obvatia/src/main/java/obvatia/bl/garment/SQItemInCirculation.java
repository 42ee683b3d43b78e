/*
 * One item line tied to a StatusQuoHeader: a product in a size and finishing method at a
 * distribution point for a wearer employment, with its inventory counts. The counts cover the
 * total in circulation, free-issued and free-season parts, items beyond lifetime, a maximum,
 * several rented quantities and, together with the emblem template, a rented-emblem quantity. All
 * values are set one by one through setters; nothing here derives one count from another or checks
 * them against each other.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

public class SQItemInCirculation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A separate count from totalCircInv; nothing here requires it to be part of the total or
	 * below it.
	 */
	private int beyondLifeTimeCirc;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * Free-issued and free-season counts are kept apart from totalCircInv, and the class never
	 * adds them together.
	 */
	private int freeIssuedCircInv;
	private int freeSeasonCircInv;
	/**
	 * Phrased as a negative, so its default false leaves the line not marked as lacking a
	 * department budget until setNoDepartmentBudget(true) is called.
	 */
	private boolean isNoDepartmentBudget;
	/**
	 * SQMaxItemInCirculation holds its own maxInv; the two values are not linked here.
	 */
	private int maxInv;
	private Product product;
	/**
	 * The four rented quantities are independent ints, each 0 until set.
	 */
	private int qtyCustomerRentStop;
	private int qtyRentedDepositStock;
	private int qtyRentedPerPiece;
	private int qtyRentedPerPiecePool;
	private SizeDefinition sizeDefinition;
	/**
	 * Ties the line to one StatusQuoHeader, the same type that SQMatInCirculation,
	 * SQMaxItemInCirculation, SQSetInCirculation and SQWearer point to.
	 */
	private StatusQuoHeader statusQuoHeader;
	private int totalCircInv;
	private WearerEmployment wearerEmployment;

	public SQItemInCirculation() {
	}

	public SQItemInCirculation(long id) {
		super(id);
	}

	public int getBeyondLifeTimeCirc() {
		return beyondLifeTimeCirc;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public int getFreeIssuedCircInv() {
		return freeIssuedCircInv;
	}

	public int getFreeSeasonCircInv() {
		return freeSeasonCircInv;
	}

	public int getMaxInv() {
		return maxInv;
	}

	public Product getProduct() {
		return product;
	}

	public int getQtyCustomerRentStop() {
		return qtyCustomerRentStop;
	}

	public int getQtyRentedDepositStock() {
		return qtyRentedDepositStock;
	}

	public int getQtyRentedPerPiece() {
		return qtyRentedPerPiece;
	}

	public int getQtyRentedPerPiecePool() {
		return qtyRentedPerPiecePool;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public int getTotalCircInv() {
		return totalCircInv;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public boolean isNoDepartmentBudget() {
		return isNoDepartmentBudget;
	}

	/** the emblem template of the items, and how many of them carry a rented emblem */
	private EmblemTemplate emblemTemplate;
	private int qtyRentEmblem;

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public int getQtyRentEmblem() {
		return qtyRentEmblem;
	}

	public void setBeyondLifeTimeCirc(int beyondLifeTimeCirc) {
		this.beyondLifeTimeCirc = beyondLifeTimeCirc;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setFreeIssuedCircInv(int freeIssuedCircInv) {
		this.freeIssuedCircInv = freeIssuedCircInv;
	}

	public void setFreeSeasonCircInv(int freeSeasonCircInv) {
		this.freeSeasonCircInv = freeSeasonCircInv;
	}

	public void setNoDepartmentBudget(boolean NoDepartmentBudget) {
		this.isNoDepartmentBudget = NoDepartmentBudget;
	}

	public void setMaxInv(int maxInv) {
		this.maxInv = maxInv;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQtyCustomerRentStop(int qtyCustomerRentStop) {
		this.qtyCustomerRentStop = qtyCustomerRentStop;
	}

	public void setQtyRentedDepositStock(int qtyRentedDepositStock) {
		this.qtyRentedDepositStock = qtyRentedDepositStock;
	}

	public void setQtyRentedPerPiece(int qtyRentedPerPiece) {
		this.qtyRentedPerPiece = qtyRentedPerPiece;
	}

	public void setQtyRentedPerPiecePool(int qtyRentedPerPiecePool) {
		this.qtyRentedPerPiecePool = qtyRentedPerPiecePool;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public void setTotalCircInv(int totalCircInv) {
		this.totalCircInv = totalCircInv;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public void setQtyRentEmblem(int qtyRentEmblem) {
		this.qtyRentEmblem = qtyRentEmblem;
	}
}
