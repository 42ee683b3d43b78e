/*
 * A size definition entry of a product response. It is filled through setters and written to XML
 * through its fields, so it needs no getters.
 */
package obvatia.webservice.generated.xmlbindings.productresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class SizeDefinitionType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "code")
	private String code;
	@XmlElement(name = "description")
	private String description;
	/**
	 * legacyCode, length and width are declared as Object, so the code fixes no type for them.
	 * Only values whose type the JAXB context knows can be marshalled.
	 */
	@XmlElement(name = "legacyCode")
	private Object legacyCode;
	@XmlElement(name = "length")
	private Object length;
	@XmlElement(name = "sizeTypeCode")
	private String sizeTypeCode;
	@XmlElement(name = "sizeTypeDescription")
	private String sizeTypeDescription;
	/**
	 * Both flags are primitives, so when unset they are written as false.
	 */
	@XmlElement(name = "unfinishedLength")
	private boolean unfinishedLength;
	/**
	 * Carries no annotation but is still bound as an element named unfinishedSizeCode, because
	 * field access binds every non-static field.
	 */
	private String unfinishedSizeCode;
	@XmlElement(name = "usedForEmblem")
	private boolean usedForEmblem;
	@XmlElement(name = "width")
	private Object width;

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLegacyCode(Object legacyCode) {
		this.legacyCode = legacyCode;
	}

	public void setLength(Object length) {
		this.length = length;
	}

	public void setSizeTypeCode(String sizeTypeCode) {
		this.sizeTypeCode = sizeTypeCode;
	}

	public void setSizeTypeDescription(String sizeTypeDescription) {
		this.sizeTypeDescription = sizeTypeDescription;
	}

	public void setUnfinishedLength(boolean unfinishedLength) {
		this.unfinishedLength = unfinishedLength;
	}

	public void setUnfinishedSizeCode(String unfinishedSizeCode) {
		this.unfinishedSizeCode = unfinishedSizeCode;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}

	public void setWidth(Object width) {
		this.width = width;
	}
}
