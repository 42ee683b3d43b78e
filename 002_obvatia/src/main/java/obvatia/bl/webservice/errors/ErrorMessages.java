package obvatia.bl.webservice.errors;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ErrorMessages extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ErrorMessages() {
	}

	public ErrorMessages(long id) {
		super(id);
	}

	public static Object getInstance() {
		throw new UnsupportedOperationException("ErrorMessages.getInstance is not written yet");
	}
}
