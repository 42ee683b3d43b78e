/*
 * Carries a user's language code and a map of preferences keyed by string, so they travel together
 * as one serializable value.
 */
package obvatia.dto.applicationaccess.webX;

import obvatia.bl.applicationaccess.webX.SystemUserPreference;

import java.io.Serializable;
import java.util.HashMap;

public class SystemUserSettingsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String languageCode;
	private HashMap<String,SystemUserPreference> systemUserPreferences;

	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * Returns the map itself, so the caller's changes show in this object; null until set.
	 */
	public HashMap<String,SystemUserPreference> getSystemUserPreferences() {
		return systemUserPreferences;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setSystemUserPreferences(HashMap<String,SystemUserPreference> systemUserPreferences) {
		this.systemUserPreferences = systemUserPreferences;
	}
}
