/*
 * Holds one line of a packing note as JAXB-bound fields, and every field is an object type, so
 * each one reads as null when its element is absent.
 */
package obvatia.webservice.generated.xmlbindings.addpackingnoterequest;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** One line of a packing note: the product, size and finishing method, the quantity, where it is packed and how. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PackingnoteLine")
public class PackingnoteLine implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The product, size and finishing method codes are stored as plain strings, with no check on
	 * their format or length here.
	 */
	private String productCode;
	private String sizeCode;
	private String finishingMethodCode;
	/**
	 * The quantity is nullable and has no Java int limit, so converting it with intValueExact
	 * throws ArithmeticException past the int range, while intValue keeps only the low 32 bits.
	 */
	private BigInteger quantityLOG;
	private String location;
	private String packingInstructions;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public BigInteger getQuantityLOG() {
		return quantityLOG;
	}

	public void setQuantityLOG(BigInteger quantityLOG) {
		this.quantityLOG = quantityLOG;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPackingInstructions() {
		return packingInstructions;
	}

	public void setPackingInstructions(String packingInstructions) {
		this.packingInstructions = packingInstructions;
	}
}
