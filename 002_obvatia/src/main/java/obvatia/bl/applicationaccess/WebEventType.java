/*
 * Maps each web event kind to a fixed int code and back.
 */
package obvatia.bl.applicationaccess;

/**
 * The kinds of event that the web portal records (WebPortalEvent), stored by their code.
 */
public enum WebEventType {
	LOGIN(1), LOGOUT(2), OPEN_DIALOG(3), SAVE_DATA(4);

	private final int code;

	WebEventType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Searches all constants in turn: fromCode(3) returns OPEN_DIALOG, while a code with no
	 * constant, such as 0, throws IllegalArgumentException.
	 */
	public static WebEventType fromCode(int code) {
		for (WebEventType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown web event type " + code);
	}
}
