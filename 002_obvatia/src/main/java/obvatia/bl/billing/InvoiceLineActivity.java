/*
 * An InvoiceLine subtype tied to a week and a year and holding a reference to another InvoiceLine;
 * its setters store week and year without any range check.
 */
package obvatia.bl.billing;


public class InvoiceLineActivity extends InvoiceLine {

	private InvoiceLine invoiceLine;
	private int week;
	private int year;

	public InvoiceLineActivity() {
		this(-1L);
	}

	public InvoiceLineActivity(long id) {
		super(id);
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}


}
