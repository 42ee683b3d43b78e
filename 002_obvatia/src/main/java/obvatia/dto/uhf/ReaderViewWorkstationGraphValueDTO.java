package obvatia.dto.uhf;

import java.io.Serializable;

public class ReaderViewWorkstationGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int quantity;
	private long workStationID;

	public long getWorkStationID() {
		return workStationID;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setWorkStationID(long workStationID) {
		this.workStationID = workStationID;
	}

	public void setxAxisIntervalEndTime(String text) {
		throw new UnsupportedOperationException("ReaderViewWorkstationGraphValueDTO.setxAxisIntervalEndTime is not written yet");
	}

	public void setxAxisIntervalStartTime(String text) {
		throw new UnsupportedOperationException("ReaderViewWorkstationGraphValueDTO.setxAxisIntervalStartTime is not written yet");
	}
}
