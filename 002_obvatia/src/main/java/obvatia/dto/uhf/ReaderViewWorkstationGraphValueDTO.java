/*
 * Serializable, setter-filled point of a reader-view graph for one workstation: a quantity counted
 * between an interval start and an interval end. Both times are kept as the strings the caller
 * formatted. Of the four values, only the workstation id can be read back.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

public class ReaderViewWorkstationGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int quantity;
	private long workStationID;
	private String xAxisIntervalEndTime;
	private String xAxisIntervalStartTime;

	public long getWorkStationID() {
		return workStationID;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setWorkStationID(long workStationID) {
		this.workStationID = workStationID;
	}

	public void setxAxisIntervalEndTime(String xAxisIntervalEndTime) {
		this.xAxisIntervalEndTime = xAxisIntervalEndTime;
	}

	public void setxAxisIntervalStartTime(String xAxisIntervalStartTime) {
		this.xAxisIntervalStartTime = xAxisIntervalStartTime;
	}
}
