package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class InvoiceJobSchedule extends PersistentObject {

	private InvoiceJob invoiceJob;
	private int typeRun;

	public InvoiceJobSchedule() {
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


}
