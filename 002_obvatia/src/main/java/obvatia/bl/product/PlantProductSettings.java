package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PlantProductSettings extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private boolean changedForUpdate;
	private boolean cleanRoomBatchPairScan;
	private int minApprovalQty;
	private Plant plant;
	private Product product;
	private int putUpType;

	public PlantProductSettings(long p0) {
		super(p0);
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

	public boolean isCleanRoomBatchPairScan() {
		return cleanRoomBatchPairScan;
	}

	public void setActive(boolean p0) {
		this.active = p0;
	}

	public void setPlant(Plant p0) {
		this.plant = p0;
	}

	public void setProduct(Product p0) {
		this.product = p0;
	}

}
