/*
 * Immutable: the three strings are fixed in the constructor, which does not check them, so any of
 * them may be null.
 */
package obvatia.comm;

/** The login a TagPilot gateway asks for: user, password and the reader's ID. */
public class TCPCredentials {
	private final String username;
	private final String password;
	private final String readerID;

	public TCPCredentials(String username, String password, String readerID) {
		this.username = username;
		this.password = password;
		this.readerID = readerID;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getReaderID() {
		return readerID;
	}
}
