/*
 * Shared state of a label print queue entry, which concrete subclasses extend with the thing being
 * labelled. Besides the printer, layout, quantity, station, business units, creation time and
 * processed flag, it carries the text to print. That text sits in a transient StringBuffer, which
 * Java serialization skips. A deserialized copy therefore has it null, and it must be set again
 * before it is read.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * What every queued label holds, an item's (PrintQueue) or a residential item's (PrintQueueResidentialItem):
 * the printer and layout, how many, from which station and business unit, and whether it was printed.
 */
public abstract class AbstractPrintQueue extends PersistentObject implements Serializable, IPrintQueue {

	private static final long serialVersionUID = 1L;

	private LabelPrinter labelPrinter;
	private LabelLayout labelLayout;
	private boolean processed;
	private Timestamp creationDate;
	private String stationNumber;
	private int quantity;
	private BusinessUnit businessUnit;
	/**
	 * Kept apart from businessUnit, so the unit on the entry and the unit invoiced can be set to
	 * different units.
	 */
	private BusinessUnit invoicedBusinessUnit;
	private transient StringBuffer stringBufferToPrint;

	public LabelPrinter getLabelPrinter() {
		return labelPrinter;
	}

	public void setLabelPrinter(LabelPrinter labelPrinter) {
		this.labelPrinter = labelPrinter;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public String getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(String stationNumber) {
		this.stationNumber = stationNumber;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	/**
	 * Returns the buffer itself, not a copy, so appending to it changes the text this entry holds.
	 */
	public StringBuffer getStringBufferToPrint() {
		return stringBufferToPrint;
	}

	public void setStringBufferToPrint(StringBuffer stringBufferToPrint) {
		this.stringBufferToPrint = stringBufferToPrint;
	}
}
