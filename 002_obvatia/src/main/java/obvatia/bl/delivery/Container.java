/*
 * Holds a container's scanned code and its type as two unchecked strings, on top of the id from
 * PersistentObject.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/** A registered container: its ID code (as scanned) and its container type. */
public class Container extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * DeliveryMgr.getContainer hands this code string to its delegate to find a container.
	 */
	private String primaryID;
	private String containerType;

	public Container() {
	}

	public Container(long id) {
		super(id);
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getContainerType() {
		return containerType;
	}

	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}
}
