package obvatia.webservice.generated.xmlbindings.productrequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A size definition of a product request: its code and description. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SizeDefinitionRequestType")
public class SizeDefinitionRequestType implements Serializable {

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
