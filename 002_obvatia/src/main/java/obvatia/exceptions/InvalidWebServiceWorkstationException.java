package obvatia.exceptions;

public class InvalidWebServiceWorkstationException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidWebServiceWorkstationException() {
		super();
	}
}
