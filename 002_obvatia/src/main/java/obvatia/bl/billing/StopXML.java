package obvatia.bl.billing;

import java.util.ArrayList;

public class StopXML {

	private ArrayList allCalls;
	private ArrayList allInvoices;
	private Object arrivalTime;
	private Object departureTime;
	private long id;
	private ArrayList travelMinutes;
	private ArrayList visitMinutes;

	public ArrayList getAllCalls() {
		return allCalls;
	}

	public ArrayList getAllInvoices() {
		return allInvoices;
	}

	public Object getArrivalTime() {
		return arrivalTime;
	}

	public Object getDepartureTime() {
		return departureTime;
	}

	public long getID() {
		return id;
	}

	public ArrayList getTravelMinutes() {
		return travelMinutes;
	}

	public ArrayList getVisitMinutes() {
		return visitMinutes;
	}


}
