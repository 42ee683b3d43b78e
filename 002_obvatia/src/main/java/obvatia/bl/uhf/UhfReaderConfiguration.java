/*
 * Gathers every setting of one reader into a plain bean. It covers the connection (address and
 * port), the plant it belongs to, the model and region, the inventory and LDC parameters, and the
 * power range. It also holds the list of channel frequencies and the list of antenna
 * configurations. Setters store values as given with no range or consistency checks. Each
 * UhfReaderFrequency keeps its own back reference to a configuration, and nothing here sets it, so
 * whoever fills allUhfReaderFrequency decides whether the two sides agree.
 */
package obvatia.bl.uhf;

import java.util.ArrayList;
import java.io.Serializable;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/** The configuration of one UHF (LLRP) reader: where it is, its model, region, frequencies, antennas and inventory settings. */
public class UhfReaderConfiguration extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These three values are raw numbers and text whose meaning lives with the code that reads
	 * them; no value is refused here.
	 */
	private int sensorConfiguration;
	private int readerStartStopControl;
	private String singleMulti;

	private String description;
	private String ipAddress;
	private int portNumber;
	private Plant plant;
	private UhfReaderModel uhfreadermodel;
	private UhfRegion uhfRegion;
	private int freqAutoset;
	private int searchMode;
	private int sessionNumber;
	private int readerMode;
	/**
	 * Both LDC values are longs with no unit fixed in this class; they start at zero until set.
	 */
	private long LDCEmptyFieldTimeout;
	private long LDCFieldPingInterval;
	private int maxNumberAntennas;
	/**
	 * The power bounds and step are set one by one, and nothing here keeps minPower at or below
	 * maxPower or the step positive.
	 */
	private int maxPower;
	private int minPower;
	private int incrementPower;
	/**
	 * Object references start null; a configuration built with only an id has no model, region,
	 * plant or capability data until they are set.
	 */
	private UhfDeviceCapabilities additionalDeviceCapabilities;
	/**
	 * Both lists stay null until a setter runs, so readers must allow for null as well as for an
	 * empty list.
	 */
	private ArrayList<UhfReaderFrequency> allUhfReaderFrequency;
	private ArrayList<UhfAntennaConfiguration> allUhfAntennaConfiguration;

	public UhfReaderConfiguration() {
	}

	/**
	 * Only the id is set, so the result refers to a stored configuration without carrying any of
	 * its settings.
	 */
	public UhfReaderConfiguration(long id) {
		setID(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public UhfReaderModel getUhfreadermodel() {
		return uhfreadermodel;
	}

	public void setUhfreadermodel(UhfReaderModel uhfreadermodel) {
		this.uhfreadermodel = uhfreadermodel;
	}

	public UhfRegion getUhfRegion() {
		return uhfRegion;
	}

	public void setUhfRegion(UhfRegion uhfRegion) {
		this.uhfRegion = uhfRegion;
	}

	public int getFreqAutoset() {
		return freqAutoset;
	}

	public void setFreqAutoset(int freqAutoset) {
		this.freqAutoset = freqAutoset;
	}

	public int getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}

	public int getSessionNumber() {
		return sessionNumber;
	}

	public void setSessionNumber(int sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public int getReaderMode() {
		return readerMode;
	}

	public void setReaderMode(int readerMode) {
		this.readerMode = readerMode;
	}

	public long getLDCEmptyFieldTimeout() {
		return LDCEmptyFieldTimeout;
	}

	public void setLDCEmptyFieldTimeout(long LDCEmptyFieldTimeout) {
		this.LDCEmptyFieldTimeout = LDCEmptyFieldTimeout;
	}

	public long getLDCFieldPingInterval() {
		return LDCFieldPingInterval;
	}

	public void setLDCFieldPingInterval(long LDCFieldPingInterval) {
		this.LDCFieldPingInterval = LDCFieldPingInterval;
	}

	public int getMaxNumberAntennas() {
		return maxNumberAntennas;
	}

	public void setMaxNumberAntennas(int maxNumberAntennas) {
		this.maxNumberAntennas = maxNumberAntennas;
	}

	public int getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(int maxPower) {
		this.maxPower = maxPower;
	}

	public int getMinPower() {
		return minPower;
	}

	public void setMinPower(int minPower) {
		this.minPower = minPower;
	}

	public int getIncrementPower() {
		return incrementPower;
	}

	public void setIncrementPower(int incrementPower) {
		this.incrementPower = incrementPower;
	}

	public UhfDeviceCapabilities getAdditionalDeviceCapabilities() {
		return additionalDeviceCapabilities;
	}

	public void setAdditionalDeviceCapabilities(UhfDeviceCapabilities additionalDeviceCapabilities) {
		this.additionalDeviceCapabilities = additionalDeviceCapabilities;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through it changes
	 * this configuration.
	 */
	public ArrayList<UhfReaderFrequency> getAllUhfReaderFrequency() {
		return allUhfReaderFrequency;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up here too.
	 */
	public void setAllUhfReaderFrequency(ArrayList<UhfReaderFrequency> allUhfReaderFrequency) {
		this.allUhfReaderFrequency = allUhfReaderFrequency;
	}

	/**
	 * Like the frequency list, this hands out the live list, not a copy.
	 */
	public ArrayList<UhfAntennaConfiguration> getAllUhfAntennaConfiguration() {
		return allUhfAntennaConfiguration;
	}

	public void setAllUhfAntennaConfiguration(ArrayList<UhfAntennaConfiguration> allUhfAntennaConfiguration) {
		this.allUhfAntennaConfiguration = allUhfAntennaConfiguration;
	}

	public int getSensorConfiguration() {
		return sensorConfiguration;
	}

	public void setSensorConfiguration(int sensorConfiguration) {
		this.sensorConfiguration = sensorConfiguration;
	}

	public int getReaderStartStopControl() {
		return readerStartStopControl;
	}

	public void setReaderStartStopControl(int readerStartStopControl) {
		this.readerStartStopControl = readerStartStopControl;
	}

	public String getSingleMulti() {
		return singleMulti;
	}

	public void setSingleMulti(String singleMulti) {
		this.singleMulti = singleMulti;
	}
}
