/*
 * A product entry of a product request, bound field by field to child elements with the same
 * names. The accessors only read and replace fields and check nothing.
 */
package obvatia.webservice.generated.xmlbindings.productrequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A product of a product request: its code, descriptions, product group and type of merchandise, and whether it is active. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductRequestType")
public class ProductRequestType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The String fields stay null until they are set, and a null field is left out when the object
	 * is marshalled.
	 */
	private String code;
	private String description;
	private String longDescription;
	private String productGroupCode;
	/**
	 * A primitive, so it is 0 when never set and cannot be told apart from an explicit 0.
	 */
	private int typeOfMerchandise;
	/**
	 * A primitive, so it is false when never set. Its accessor is named getActive rather than
	 * isActive.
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

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getProductGroupCode() {
		return productGroupCode;
	}

	public void setProductGroupCode(String productGroupCode) {
		this.productGroupCode = productGroupCode;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
