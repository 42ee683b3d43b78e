/*
 * Records one run of a DatabaseScript. It keeps the script text as run, a result code, a
 * reference, a comment, a status message, and the customer and invoice header the run was for.
 * Every field is set and read through its accessors, with nothing derived.
 */
package obvatia.bl.database;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;

import java.io.Serializable;

/**
 * One run of a database script: the script text run and its result (0 ok, 1 failed).
 */
public class DatabaseScriptExecution extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DatabaseScript databaseScript;
	/**
	 * The text as run is kept apart from the script object. A later change to the DatabaseScript's
	 * text does not alter what this record shows was run.
	 */
	private String script;
	/**
	 * The default is 0, so a new record reads as ok until its result is set.
	 */
	private int result;
	private String reference;
	private String comment;
	private String statusMessage;
	/**
	 * The customer and the invoice header stay null unless the run was made for one.
	 */
	private Customer customer;
	private InvoiceHeader invoiceHeader;

	public DatabaseScriptExecution() {
	}

	public DatabaseScriptExecution(long id) {
		setID(id);
	}

	public DatabaseScript getDatabaseScript() {
		return databaseScript;
	}

	public void setDatabaseScript(DatabaseScript databaseScript) {
		this.databaseScript = databaseScript;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}
}
