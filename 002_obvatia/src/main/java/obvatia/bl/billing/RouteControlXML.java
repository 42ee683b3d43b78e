/*
 * Carries an uploaded route control as a serializable value; its constructor sets only the id and
 * the stop list, and the other fields are read through getters.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

/** A route control as a pocket PC uploads it: the route control's id, what the driver noted and its stops (StopXML). */
public class RouteControlXML implements Serializable {

	/**
	 * A raw list kept as the constructor received it, not copied, so its elements are untyped.
	 */
	private ArrayList allStops;
	private Object endMileage;
	private Object endTime;
	private long id;
	private ArrayList safetyRemarks;
	private Object startMileage;
	private Object startTime;
	private double voucherAmount;

	public RouteControlXML(long id, ArrayList allStops) {
		this.id = id;
		this.allStops = allStops;
	}

	public ArrayList getAllStops() {
		return allStops;
	}

	public Object getEndMileage() {
		return endMileage;
	}

	public Object getEndTime() {
		return endTime;
	}

	public long getID() {
		return id;
	}

	public ArrayList getSafetyRemarks() {
		return safetyRemarks;
	}

	public Object getStartMileage() {
		return startMileage;
	}

	public Object getStartTime() {
		return startTime;
	}

	public double getVoucherAmount() {
		return voucherAmount;
	}


}
