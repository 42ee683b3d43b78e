/*
 * Holds one delivery or pick-up record. It links a delivery scheme, distribution point, stop,
 * packing note line and soil count line with a product, size and finishing method. It also holds
 * the quantities delivered and returned, and a flag character. All of this is set and read through
 * unchecked accessors. isSERInLinkList is the only method with logic: it checks whether an id is
 * in the list of linked return records.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryOrPickUp extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private char dbFlagPNLPDS;
	private DeliveryScheme deliveryScheme;
	private DistributionPoint distributionPoint;
	private PersistentObjectDesc finishingMethod;
	/**
	 * This raw list has no setter here. isSERInLinkList only finds entries that are Long values,
	 * so an Integer with the same number never matches.
	 */
	private ArrayList linkedStrEvenReturnRecords;
	private PackingNoteLine packingNoteLine;
	private PersistentObjectDesc product;
	/**
	 * Both quantities are Integer rather than int, so null keeps "not set" apart from 0.
	 */
	private Integer qtyDelivered;
	private Integer qtyReturned;
	private PersistentObjectDesc sizeDefinition;
	private SoilCountLine soilCountLine;
	private Stop stop;

	public DeliveryOrPickUp() {
	}

	public DeliveryOrPickUp(long id) {
		super(id);
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public ArrayList getLinkedStrEvenReturnRecords() {
		return linkedStrEvenReturnRecords;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public PersistentObjectDesc getProduct() {
		return product;
	}

	public Integer getQtyReturned() {
		return qtyReturned;
	}

	public PersistentObjectDesc getSizeDefinition() {
		return sizeDefinition;
	}

	public SoilCountLine getSoilCountLine() {
		return soilCountLine;
	}

	public Stop getStop() {
		return stop;
	}

	public boolean isSERInLinkList(long straightEvenReturnID) {
		// A missing list gives false instead of throwing. For example, a list holding Long 12
		// makes the result true for 12 and false for 13.
		return linkedStrEvenReturnRecords != null && linkedStrEvenReturnRecords.contains(Long.valueOf(straightEvenReturnID));
	}

	public void setDbFlagPNLPDS(char dbFlagPNLPDS) {
		this.dbFlagPNLPDS = dbFlagPNLPDS;
	}

	public void setQtyDelivered(Integer qtyDelivered) {
		this.qtyDelivered = qtyDelivered;
	}

	public void setQtyReturned(Integer qtyReturned) {
		this.qtyReturned = qtyReturned;
	}

	public char getDbFlagPNLPDS() {
		return dbFlagPNLPDS;
	}

	public Integer getQtyDelivered() {
		return qtyDelivered;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setFinishingMethod(PersistentObjectDesc finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public void setProduct(PersistentObjectDesc product) {
		this.product = product;
	}

	public void setSizeDefinition(PersistentObjectDesc sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setSoilCountLine(SoilCountLine soilCountLine) {
		this.soilCountLine = soilCountLine;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}
}
