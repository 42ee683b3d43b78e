/*
 * A persistent record holding one token string for resetting a web user's password, set and read
 * through its accessors.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class WebUserResetPassword extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;

	public WebUserResetPassword(long id) {
		super(id);
	}

	public WebUserResetPassword() {
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
