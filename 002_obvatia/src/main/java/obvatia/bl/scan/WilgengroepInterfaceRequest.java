/*
 * A persistent request record carrying a conveyor belt id, an item count and an RFID flag, with
 * plain accessors. The flag's getter is named hasRFID rather than taking a get or is form.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class WilgengroepInterfaceRequest extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long conveyorBeltID;
	private boolean hasRFID;
	/**
	 * Defaults to 0 until set; no range check is made, so any int is stored as given.
	 */
	private int noOfItems;

	public WilgengroepInterfaceRequest() {
	}

	public WilgengroepInterfaceRequest(long id) {
		super(id);
	}

	public long getConveyorBeltID() {
		return conveyorBeltID;
	}

	public int getNoOfItems() {
		return noOfItems;
	}

	public boolean hasRFID() {
		return hasRFID;
	}

	public void setConveyorBeltID(long conveyorBeltID) {
		this.conveyorBeltID = conveyorBeltID;
	}

	public void setHasRFID(boolean hasRFID) {
		this.hasRFID = hasRFID;
	}

	public void setNoOfItems(int noOfItems) {
		this.noOfItems = noOfItems;
	}
}
