/*
 * Unchecked exception of invoice generation; one of its constructors also records the message as
 * an error in a run's logger.
 */
package obvatia.bl.invgen;

/**
 * Stops the invoice of a customer (or the whole run): the message says why. Unchecked, as the
 * line generators throw it from methods that declare no exception.
 */
public class InvoiceGenerationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvoiceGenerationException() {
	}

	public InvoiceGenerationException(String message) {
		super(message);
	}

	/** The message is written as an error into the log of the run as well. */
	public InvoiceGenerationException(InvoiceLogger invoiceLog, String message) {
		super(message);
		// A null logger is allowed; the exception is then built with nothing logged.
		if (invoiceLog != null)
			invoiceLog.setErrorMessage(message);
	}

	public InvoiceGenerationException(Throwable cause) {
		super(cause);
	}
}
