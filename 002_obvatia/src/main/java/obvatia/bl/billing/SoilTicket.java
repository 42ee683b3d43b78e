/*
 * Represents a soil ticket, a soil header tied to a customer and a stop on a route. It adds the
 * ticket and route stop numbers, import, export and invoice dates, the invoice number it went
 * onto, the processing business unit and a processed flag. The ticket's lines live in the header's
 * allSoilLines list, and the allSoilTicketsLines accessors only forward to that list. New tickets
 * start with id -1, invoice number 0, null dates and processed false.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

public class SoilTicket extends SoilHeader {

	private Customer customer;
	/**
	 * employee is held as a plain Object, so any value is accepted without a type check.
	 */
	private Object employee;
	private Date exportDate;
	private Date importDate;
	private Date invoiceDate;
	/**
	 * invoiceNumber stays 0 until setInvoiceNumber is called.
	 */
	private long invoiceNumber;
	private BusinessUnit processBusinessUnit;
	/**
	 * routeControl and stop are the route and stop the ticket was taken on, and routeStopNumber is
	 * kept beside them as a separate number. The three are set independently and are not checked
	 * against each other.
	 */
	private RouteControl routeControl;
	private int routeStopNumber;
	private int soilTicketNumber;
	private Stop stop;

	public SoilTicket() {
		this(-1L);
	}

	public SoilTicket(long id) {
		super(id);
	}

	/** The ticket's lines: the soil lines of the header. */
	public ArrayList getAllSoilTicketsLines() {
		return getAllSoilLines();
	}

	/**
	 * This replaces the header's list, so getAllSoilLines and getAllSoilTicketsLines always return
	 * the same list object.
	 */
	public void setAllSoilTicketsLines(ArrayList allSoilTicketsLines) {
		setAllSoilLines(allSoilTicketsLines);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setEmployee(Object employee) {
		this.employee = employee;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public void setImportDate(Date importDate) {
		this.importDate = importDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public void setRouteStopNumber(int routeStopNumber) {
		this.routeStopNumber = routeStopNumber;
	}

	public int getSoilTicketNumber() {
		return soilTicketNumber;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public int getRouteStopNumber() {
		return routeStopNumber;
	}

	public void setSoilTicketNumber(int soilTicketNumber) {
		this.soilTicketNumber = soilTicketNumber;
	}

	public Stop getStop() {
		return stop;
	}

	/**
	 * processed is false for a new ticket until setProcessed(true) is called.
	 */
	private boolean processed;

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}
}
