/*
 * Holds one named configuration property with a boolean value, a string value, an int type code
 * and an optional list of detail entries. Values are written through the constructor or the
 * setters.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class ConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ConfigurationDetailDTO> configurationDetailList;
	private String propertyName;
	private boolean propertyValue;
	private String stringValue;
	private int type;

	public ConfigurationDTO() {
	}

	/**
	 * Fills only the name, string value and type. propertyValue stays false and
	 * configurationDetailList stays null.
	 */
	public ConfigurationDTO(String propertyName, String stringValue, int type) {
		this.propertyName = propertyName;
		this.stringValue = stringValue;
		this.type = type;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through this object.
	 */
	public void setConfigurationDetailList(List<ConfigurationDetailDTO> configurationDetailList) {
		this.configurationDetailList = configurationDetailList;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setPropertyValue(boolean propertyValue) {
		this.propertyValue = propertyValue;
	}

	public void setType(int type) {
		this.type = type;
	}
}
