package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class TemporaryDeliveryStop extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private StandardDeliveryLine standardDeliveryLine;
	private boolean tempRentStopWeek;
	private boolean tempRentStopYearWeek;
	private boolean tempStopRentForDate;

	public TemporaryDeliveryStop(long id) {
		super(id);
	}

	public TemporaryDeliveryStop() {
	}

	public boolean isTempRentStopWeek() {
		return tempRentStopWeek;
	}

	public boolean isTempRentStopYearWeek() {
		return tempRentStopYearWeek;
	}

	public boolean isTempStopRentForDate() {
		return tempStopRentForDate;
	}

	public void setStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
	}

}
