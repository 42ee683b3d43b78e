package obvatia.bl.invgen;


public class InvoiceGenerationException extends Exception {


	public InvoiceGenerationException() {
	}

	public InvoiceGenerationException(String message) {
		super(message);
	}

	public InvoiceGenerationException(Throwable cause) {
		super(cause);
	}


}
