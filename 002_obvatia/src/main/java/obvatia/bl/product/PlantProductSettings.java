/*
 * Holds, for one plant and one product, an active flag, a minimum approval quantity, a put-up type
 * and a clean room batch pair scan flag. minApprovalQty and putUpType share their names with
 * fields on Product, but this class only stores them.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PlantProductSettings extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * A flag that the caller sets and reads back; nothing in this class sets it when a value
	 * changes.
	 */
	private boolean changedForUpdate;
	private boolean cleanRoomBatchPairScan;
	/**
	 * An int stored as given and 0 until set, with no check against the product's own value.
	 */
	private int minApprovalQty;
	private Plant plant;
	private Product product;
	private int putUpType;

	public PlantProductSettings(long id) {
		super(id);
	}

	public PlantProductSettings() {
	}

	public int getMinApprovalQty() {
		return minApprovalQty;
	}

	public Plant getPlant() {
		return plant;
	}

	public Product getProduct() {
		return product;
	}

	public int getPutUpType() {
		return putUpType;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isChangedForUpdate() {
		return changedForUpdate;
	}

	public void setChangedForUpdate(boolean changedForUpdate) {
		this.changedForUpdate = changedForUpdate;
	}

	public boolean isCleanRoomBatchPairScan() {
		return cleanRoomBatchPairScan;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCleanRoomBatchPairScan(boolean cleanRoomBatchPairScan) {
		this.cleanRoomBatchPairScan = cleanRoomBatchPairScan;
	}

	public void setMinApprovalQty(int minApprovalQty) {
		this.minApprovalQty = minApprovalQty;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

}
