/*
 * A size definition entry of a product request, bound through its fields to child elements with
 * the same names. Each accessor only reads or replaces one field, with no checks and no link
 * between fields.
 */
package obvatia.webservice.generated.xmlbindings.productrequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A size definition of a product request: its code and description, its size type (code and description), whether
 * it is used for emblems and has an unfinished length, and the code of its unfinished size.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SizeDefinitionRequestType")
public class SizeDefinitionRequestType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * The size type's code and description are stored apart from this definition's own code and
	 * description, and setting one pair leaves the other unchanged.
	 */
	private String sizeTypeCode;
	private String sizeTypeDescription;
	/**
	 * Both flags are primitives, so an unset flag reads as false and is still written out as
	 * false.
	 */
	private boolean usedForEmblem;
	private boolean unfinishedLength;
	/**
	 * Stored as given. Nothing here ties it to unfinishedLength, so a code may be set while that
	 * flag is false, and the other way round.
	 */
	private String unfinishedSizeCode;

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

	public String getSizeTypeCode() {
		return sizeTypeCode;
	}

	public void setSizeTypeCode(String sizeTypeCode) {
		this.sizeTypeCode = sizeTypeCode;
	}

	public String getSizeTypeDescription() {
		return sizeTypeDescription;
	}

	public void setSizeTypeDescription(String sizeTypeDescription) {
		this.sizeTypeDescription = sizeTypeDescription;
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}

	public boolean isUnfinishedLength() {
		return unfinishedLength;
	}

	public void setUnfinishedLength(boolean unfinishedLength) {
		this.unfinishedLength = unfinishedLength;
	}

	public String getUnfinishedSizeCode() {
		return unfinishedSizeCode;
	}

	public void setUnfinishedSizeCode(String unfinishedSizeCode) {
		this.unfinishedSizeCode = unfinishedSizeCode;
	}
}
