/*
 * Holds the network address, mode switches, sensor timing and compartment list of one rack, plus
 * three workstation links named by colour, as plain fields. No method acts on them. Values are
 * stored and returned as given, so callers must enforce any rules themselves.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The configuration of a SorTexx put-to-light rack.
 */
public class SorTexxDeviceConfig extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * The address is kept as an unparsed String, and the port is an int with no range check, so 0
	 * or a negative number is stored as given.
	 */
	private String ipNumber;
	private int port;
	/**
	 * Null until setCompartments is called. The getter hands back this same list, so a caller that
	 * adds or removes compartments changes this configuration.
	 */
	private ArrayList<SorTexxDevCompartment> compartments;
	private boolean confirmModeDefOn;
	private boolean debugMode;
	private boolean sensorsAttached;
	private boolean warningLightAttached;
	private boolean userMayChangeMode;
	/**
	 * Counts and times are plain ints that default to 0 and have no range check; this class does
	 * not fix the unit of the delay and poll values.
	 */
	private int noOfSimultaneousItems;
	private int sensorDelayTime;
	private int sensorPollInterval;
	/**
	 * Three independent references: the same Workstation may be set for more than one colour, and
	 * any of them may stay null.
	 */
	private Workstation greenWorkstation;
	private Workstation redWorkstation;
	private Workstation yellowWorkstation;

	public SorTexxDeviceConfig() {
	}

	public SorTexxDeviceConfig(long id) {
		setID(id);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIpNumber(String ipNumber) {
		this.ipNumber = ipNumber;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public ArrayList<SorTexxDevCompartment> getCompartments() {
		return compartments;
	}

	public void setCompartments(ArrayList<SorTexxDevCompartment> compartments) {
		this.compartments = compartments;
	}

	public boolean isConfirmModeDefOn() {
		return confirmModeDefOn;
	}

	public void setConfirmModeDefOn(boolean confirmModeDefOn) {
		this.confirmModeDefOn = confirmModeDefOn;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isSensorsAttached() {
		return sensorsAttached;
	}

	public void setSensorsAttached(boolean sensorsAttached) {
		this.sensorsAttached = sensorsAttached;
	}

	public boolean isWarningLightAttached() {
		return warningLightAttached;
	}

	public void setWarningLightAttached(boolean warningLightAttached) {
		this.warningLightAttached = warningLightAttached;
	}

	public void setUserMayChangeMode(boolean userMayChangeMode) {
		this.userMayChangeMode = userMayChangeMode;
	}

	public int getNoOfSimultaneousItems() {
		return noOfSimultaneousItems;
	}

	public void setNoOfSimultaneousItems(int noOfSimultaneousItems) {
		this.noOfSimultaneousItems = noOfSimultaneousItems;
	}

	public int getSensorDelayTime() {
		return sensorDelayTime;
	}

	public void setSensorDelayTime(int sensorDelayTime) {
		this.sensorDelayTime = sensorDelayTime;
	}

	public void setSensorPollInterval(int sensorPollInterval) {
		this.sensorPollInterval = sensorPollInterval;
	}

	public Workstation getGreenWorkstation() {
		return greenWorkstation;
	}

	public void setGreenWorkstation(Workstation greenWorkstation) {
		this.greenWorkstation = greenWorkstation;
	}

	public Workstation getRedWorkstation() {
		return redWorkstation;
	}

	public void setRedWorkstation(Workstation redWorkstation) {
		this.redWorkstation = redWorkstation;
	}

	public Workstation getYellowWorkstation() {
		return yellowWorkstation;
	}

	public void setYellowWorkstation(Workstation yellowWorkstation) {
		this.yellowWorkstation = yellowWorkstation;
	}
}
