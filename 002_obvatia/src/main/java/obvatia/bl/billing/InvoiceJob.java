package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class InvoiceJob extends PersistentObject {

	private String code;
	private int invoiceType;

	public InvoiceJob() {
		this(-1L);
	}

	public InvoiceJob(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public int getInvoiceType() {
		return invoiceType;
	}


}
