/*
 * Persistent record tying an InvoiceJob to one run's type code, invoice count and cut-off date;
 * each field is stored and returned as given, with no validation.
 */
package obvatia.bl.billing;

import java.sql.Date;

import obvatia.bl.PersistentObject;

public class InvoiceJobSchedule extends PersistentObject {

	private InvoiceJob invoiceJob;
	private int typeRun;
	private int numberOfInvoices;
	private Date cutOffDate;

	public InvoiceJobSchedule() {
		// Passes the id -1 on to PersistentObject; until the setters run, the job and the date are
		// null and both numbers are zero.
		this(-1L);
	}

	public InvoiceJobSchedule(long id) {
		super(id);
	}

	public InvoiceJob getInvoiceJob() {
		return invoiceJob;
	}

	public void setInvoiceJob(InvoiceJob invoiceJob) {
		this.invoiceJob = invoiceJob;
	}

	public int getTypeRun() {
		return typeRun;
	}

	public void setTypeRun(int typeRun) {
		this.typeRun = typeRun;
	}

	/** The number of invoices that the schedule's run generated. */
	public int getNumberOfInvoices() {
		return numberOfInvoices;
	}

	public void setNumberOfInvoices(int numberOfInvoices) {
		this.numberOfInvoices = numberOfInvoices;
	}

	/** The cut-off date of the invoices of the run; null invoices without one. */
	public Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}
}
