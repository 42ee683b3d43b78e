package obvatia.dto.applicationaccess.webX;

import java.io.Serializable;
import java.util.ArrayList;

public class SystemUserSettingsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String languageCode;
	private ArrayList systemUserPreferences;

	public String getLanguageCode() {
		return languageCode;
	}

	public ArrayList getSystemUserPreferences() {
		return systemUserPreferences;
	}
}
