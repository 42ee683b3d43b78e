package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class InvoiceFrequency extends PersistentObject {

	private String description;
	private int invoiceFrequencyNumber;
	private boolean monthly;
	private Object noOfWeekOrMonthInInvoicePeriod;
	private int priceFrequencyNumber;

	public InvoiceFrequency() {
		this(-1L);
	}

	public InvoiceFrequency(long id) {
		super(id);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public boolean isMonthly() {
		return monthly;
	}

	public Object getNoOfWeekOrMonthInInvoicePeriod() {
		return noOfWeekOrMonthInInvoicePeriod;
	}

	public int getPriceFrequencyNumber() {
		return priceFrequencyNumber;
	}


}
