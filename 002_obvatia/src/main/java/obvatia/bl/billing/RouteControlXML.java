package obvatia.bl.billing;

import java.util.ArrayList;

public class RouteControlXML {

	private ArrayList allStops;
	private Object endMileage;
	private Object endTime;
	private long id;
	private ArrayList safetyRemarks;
	private Object startMileage;
	private Object startTime;
	private double voucherAmount;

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
