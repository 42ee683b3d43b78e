/*
 * Persistent pairing of a truck and a safety check with the day that check was last done, each set
 * on its own; a new row gets the id -1.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Truck;

public class SafetyCheckPerTruck extends PersistentObject {

	private Date lastCheckDate;
	/**
	 * An untyped Object that holds whatever the caller sets.
	 */
	private Object safetyCheck;
	private Truck truck;

	public SafetyCheckPerTruck() {
		this(-1L);
	}

	public SafetyCheckPerTruck(long id) {
		super(id);
	}

	public void setLastCheckDate(Date lastCheckDate) {
		this.lastCheckDate = lastCheckDate;
	}

	public Object getSafetyCheck() {
		return safetyCheck;
	}

	public Truck getTruck() {
		return truck;
	}

	public Date getLastCheckDate() {
		return lastCheckDate;
	}

	public void setSafetyCheck(Object safetyCheck) {
		this.safetyCheck = safetyCheck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}
}
