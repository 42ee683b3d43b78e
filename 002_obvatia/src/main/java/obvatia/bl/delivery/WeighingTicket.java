/*
 * Holds a weighing ticket as a persistent record. It keeps the ticket number, the weighing and
 * delivery dates, an origin code, the business units that process and invoice it, and its lines.
 * The lines are kept both as a list and as a separate list of IDs.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

public class WeighingTicket extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date deliveryDate;
	/**
	 * The invoicing and processing business units are separate fields and can be set to different
	 * units.
	 */
	private BusinessUnit invoiceBU;
	private int origin;
	private BusinessUnit processBU;
	private int ticketNumber;
	private Date weighingDate;
	/**
	 * These are raw lists with no element type fixed. They are set separately, so nothing here
	 * keeps the ID list matching the lines.
	 */
	private ArrayList weighingTicketLines;
	private ArrayList weighingTicketLinesIds;

	public WeighingTicket() {
	}

	public WeighingTicket(long id) {
		super(id);
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public int getOrigin() {
		return origin;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public int getTicketNumber() {
		return ticketNumber;
	}

	public Date getWeighingDate() {
		return weighingDate;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show in the ticket; null until set.
	 */
	public ArrayList getWeighingTicketLines() {
		return weighingTicketLines;
	}

	public ArrayList getWeighingTicketLinesIds() {
		return weighingTicketLinesIds;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setTicketNumber(int ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public void setWeighingDate(Date weighingDate) {
		this.weighingDate = weighingDate;
	}

	public void setWeighingTicketLines(ArrayList weighingTicketLines) {
		this.weighingTicketLines = weighingTicketLines;
	}

	public void setWeighingTicketLinesIds(ArrayList weighingTicketLinesIds) {
		this.weighingTicketLinesIds = weighingTicketLinesIds;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}
}
