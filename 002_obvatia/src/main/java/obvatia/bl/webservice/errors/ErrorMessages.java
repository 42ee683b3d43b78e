/*
 * A single shared instance looks up web-service error texts in the ErrorMessages_Res bundle.
 */
package obvatia.bl.webservice.errors;

import java.util.MissingResourceException;

import obvatia.util.ABSResourceBundle;

/**
 * The texts of the error codes that the web services answer with (ErrorMessages_Res); an empty code (no error)
 * has an empty text.
 */
public class ErrorMessages {

	/**
	 * The instance is created, and the bundle loaded, once when the class is initialised.
	 */
	private static final ErrorMessages INSTANCE = new ErrorMessages();

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ErrorMessages_Res");

	private ErrorMessages() {
	}

	public static ErrorMessages getInstance() {
		return INSTANCE;
	}

	/** The text of the error code; the code itself when the bundle has no text for it. */
	public String getMessage(String code) {
		// Both null and "" give "" without touching the bundle.
		if (code == null || code.isEmpty()) {
			return "";
		}
		try {
			return res.getString(code);
		} catch (MissingResourceException e) {
			return code;
		}
	}
}
