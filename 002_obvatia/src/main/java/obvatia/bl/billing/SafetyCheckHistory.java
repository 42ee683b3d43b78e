/*
 * Records one safety check of a truck as a persistent row: the day of the check, whether the truck
 * needs maintenance, and the check itself as an untyped Object; a new record has the id -1.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Truck;

public class SafetyCheckHistory extends PersistentObject {

	/**
	 * A java.sql.Date, so only the day counts.
	 */
	private Date checkDate;
	private boolean needsMaintenance;
	private Object safetyCheck;
	private Truck truck;

	public SafetyCheckHistory() {
		this(-1L);
	}

	public SafetyCheckHistory(long id) {
		super(id);
	}

	public void setCheckDate(Date checkDate) {
		this.checkDate = checkDate;
	}

	public void setNeedsMaintenance(boolean needsMaintenance) {
		this.needsMaintenance = needsMaintenance;
	}

	public void setSafetyCheck(Object safetyCheck) {
		this.safetyCheck = safetyCheck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}

	public Date getCheckDate() {
		return checkDate;
	}

	public boolean isNeedsMaintenance() {
		return needsMaintenance;
	}

	public Object getSafetyCheck() {
		return safetyCheck;
	}

	public Truck getTruck() {
		return truck;
	}
}
