/*
 * A turnover group bound field by field. The accessors read and replace single fields without
 * checks.
 */
package obvatia.webservice.generated.xmlbindings.turnovergroupresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** One turnover group as it was stored. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TurnoverGroupType")
public class TurnoverGroupType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * code and description are null until set, and a null one is left out of the XML.
	 */
	private String code;
	private String description;
	/**
	 * A primitive, so it is false when never set. It is read through getActive rather than an
	 * is-prefixed getter.
	 */
	private boolean active;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
