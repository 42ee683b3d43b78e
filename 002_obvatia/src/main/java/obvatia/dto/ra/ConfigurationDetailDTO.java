/*
 * Holds one name and string value pair, written only through setters. Both start as null.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ConfigurationDetailDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String propertyName;
	private String propertyValue;

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
