/*
 * Links a workstation, held by its id only, to one numbered serial port and the SerialDevice on
 * it; every number starts at 0 until set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A serial port of a workstation and the device on it (for a sort cabinet also its rows and boxes).
 */
public class ComportConfiguration extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain id, so the workstation object itself is not held in this record.
	 */
	private long workstationID;
	private int comport;
	private SerialDevice serialDevice;
	/**
	 * These three fields are filled for a sort cabinet and together describe its layout, such as 4
	 * rows of 6 boxes; for other devices they stay 0.
	 */
	private int sortDeviceNumber;
	private int sortRows;
	private int sortBoxesPerRow;

	public ComportConfiguration() {
	}

	public ComportConfiguration(long id) {
		setID(id);
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public int getComport() {
		return comport;
	}

	public void setComport(int comport) {
		this.comport = comport;
	}

	public SerialDevice getSerialDevice() {
		return serialDevice;
	}

	public void setSerialDevice(SerialDevice serialDevice) {
		this.serialDevice = serialDevice;
	}

	public int getSortDeviceNumber() {
		return sortDeviceNumber;
	}

	public void setSortDeviceNumber(int sortDeviceNumber) {
		this.sortDeviceNumber = sortDeviceNumber;
	}

	public int getSortRows() {
		return sortRows;
	}

	public void setSortRows(int sortRows) {
		this.sortRows = sortRows;
	}

	public int getSortBoxesPerRow() {
		return sortBoxesPerRow;
	}

	public void setSortBoxesPerRow(int sortBoxesPerRow) {
		this.sortBoxesPerRow = sortBoxesPerRow;
	}
}
