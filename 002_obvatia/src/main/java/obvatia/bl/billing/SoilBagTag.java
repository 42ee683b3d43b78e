/*
 * Holds a soil bag tag, which is its number, the soil ticket it belongs to and an int status, all
 * set and read through plain accessors with no checks.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class SoilBagTag extends PersistentObject {

	private long soilBagTagNumber;
	private SoilTicket soilTicket;
	private int status;

	/**
	 * A tag made without an id gets -1 as its id, like every class in this package.
	 */
	public SoilBagTag() {
		this(-1L);
	}

	public SoilBagTag(long id) {
		super(id);
	}

	public void setSoilBagTagNumber(long soilBagTagNumber) {
		this.soilBagTagNumber = soilBagTagNumber;
	}

	public void setSoilTicket(SoilTicket soilTicket) {
		this.soilTicket = soilTicket;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getSoilBagTagNumber() {
		return soilBagTagNumber;
	}

	public SoilTicket getSoilTicket() {
		return soilTicket;
	}

	public int getStatus() {
		return status;
	}
}
