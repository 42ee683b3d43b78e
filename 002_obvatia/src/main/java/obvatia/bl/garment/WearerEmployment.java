/*
 * Holds one employment of a Wearer: delivery and distribution points, a garment dispenser, a
 * locker, a function, three embroidery lines, a sequence number, a price and its inventories. It
 * points back to its Wearer, while Wearer keeps its employments in a raw list, and nothing here
 * keeps the two sides in step. Each accessor stores or returns its field directly.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;
import java.util.ArrayList;

public class WearerEmployment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private IPOPrice actualPrice;
	private DeliveryPoint deliveryPoint;
	private DistributionPoint distributionPoint;
	/**
	 * The three lettering lines are separate strings, each null until set, with no length check.
	 */
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private GarmentDispenser garmentDispenser;
	/**
	 * locker and garmentDispenser are set independently; nothing stops both being set or both
	 * being null.
	 */
	private Locker locker;
	/**
	 * Starts at 0 and is not checked for uniqueness among a wearer's employments.
	 */
	private int sequenceNumber;
	/**
	 * Setting wearer here does not add this employment to that Wearer's list, and
	 * Wearer.setWearerEmployments does not set this field.
	 */
	private Wearer wearer;
	private WearerFunction wearerFunction;
	/**
	 * The getter returns and the setter stores the caller's list itself, so adding to a returned
	 * list changes this employment. The list is null until it is set.
	 */
	private ArrayList<WearerInventory> wearerInventories;
	private ArrayList wearerInventoriesForProductConversion;

	public WearerEmployment() {
	}

	public WearerEmployment(long id) {
		super(id);
	}

	public IPOPrice getActualPrice() {
		return actualPrice;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public GarmentDispenser getGarmentDispenser() {
		return garmentDispenser;
	}

	public Locker getLocker() {
		return locker;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public ArrayList<WearerInventory> getWearerInventories() {
		return wearerInventories;
	}

	public ArrayList getWearerInventoriesForProductConversion() {
		return wearerInventoriesForProductConversion;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setGarmentDispenser(GarmentDispenser garmentDispenser) {
		this.garmentDispenser = garmentDispenser;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public void setWearerInventories(ArrayList<WearerInventory> wearerInventories) {
		this.wearerInventories = wearerInventories;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}
}
