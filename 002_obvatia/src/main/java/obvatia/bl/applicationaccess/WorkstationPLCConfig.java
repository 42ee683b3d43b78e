/*
 * Holds, as a persistent record, which PLC relay number a workstation uses, the Sound tied to it,
 * a BusinessUnit and a depot given as a DescriptionObject. Values are only stored and returned
 * through plain accessors, and nothing here keeps the business unit and the depot exclusive.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Sound;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;

/**
 * The PLC relay (rail) of a workstation for a business unit, and the sound it plays.
 */
public class WorkstationPLCConfig extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private int relaisNumber;
	private Sound sound;
	private DescriptionObject depot;

	public WorkstationPLCConfig() {
	}

	/**
	 * Only the ID is set here; relaisNumber starts at 0 and the references at null until their
	 * setters are called.
	 */
	public WorkstationPLCConfig(long id) {
		setID(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getRelaisNumber() {
		return relaisNumber;
	}

	public void setRelaisNumber(int relaisNumber) {
		this.relaisNumber = relaisNumber;
	}

	public Sound getSound() {
		return sound;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
	}

	/**
	 * The depot whose rail this is, when the relay serves no business unit.
	 */
	public DescriptionObject getDepot() {
		return depot;
	}

	public void setDepot(DescriptionObject depot) {
		this.depot = depot;
	}
}
