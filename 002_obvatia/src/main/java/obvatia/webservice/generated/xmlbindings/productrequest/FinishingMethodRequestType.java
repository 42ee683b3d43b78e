/*
 * A plain JAXB-bound value. Because it uses field access, code and description map to child
 * elements of the same names, and the getters and setters only read and replace those fields
 * without any checks.
 */
package obvatia.webservice.generated.xmlbindings.productrequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A finishing method of a product request: its code and description. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FinishingMethodRequestType")
public class FinishingMethodRequestType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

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
}
