/*
 * Carries an uploaded stop as a serializable value: the id and the invoice list are fixed by the
 * constructor, the calls and the arrival time can be set later, and the other fields can only be
 * read here.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

/** A stop of a route control as a pocket PC uploads it: the stop's id, its times, its invoices (InvoiceHeaderXML) and calls (CallXML). */
public class StopXML implements Serializable {

	/**
	 * Serializing a StopXML also writes the raw lists, so every element in them must be
	 * Serializable too, or writing fails with NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	private ArrayList allCalls;
	private ArrayList allInvoices;
	private Object arrivalTime;
	private Object departureTime;
	private long id;
	private ArrayList travelMinutes;
	private ArrayList visitMinutes;

	/**
	 * The invoice list is kept as given, not copied; a null list is accepted and getAllInvoices
	 * returns it unchanged.
	 */
	public StopXML(long id, ArrayList allInvoices) {
		this.id = id;
		this.allInvoices = allInvoices;
	}

	public ArrayList getAllCalls() {
		return allCalls;
	}

	public void setAllCalls(ArrayList allCalls) {
		this.allCalls = allCalls;
	}

	public ArrayList getAllInvoices() {
		return allInvoices;
	}

	public Object getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(Object arrivalTime) {
		this.arrivalTime = arrivalTime;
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
