/*
 * A finishing method entry written into a product response. It has setters only, because with
 * field access JAXB reads the fields directly when marshalling.
 */
package obvatia.webservice.generated.xmlbindings.productresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class FinishingMethodType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "active")
	private boolean active;
	@XmlElement(name = "code")
	private String code;
	@XmlElement(name = "description")
	private String description;
	/**
	 * A float, so it keeps about seven significant decimal digits. When unset it is 0, and that 0
	 * is still written out.
	 */
	@XmlElement(name = "priceFactor")
	private float priceFactor;

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPriceFactor(float priceFactor) {
		this.priceFactor = priceFactor;
	}
}
