/*
 * Holds one colour entry of a mat, and propOrder fixes the order in which it is written:
 * colorCode, then matColor, then sequenceNumber.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A colour of a mat: its colour code, its kind and its place in the sequence. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MatColorType", propOrder = { "colorCode", "matColor", "sequenceNumber" })
public class MatColorType implements Serializable {

	private static final long serialVersionUID = 1L;

	// Only the colour code has an isSet check, although the two numbers are also nullable and read
	// as null when absent.
	private String colorCode;
	// The type is BigInteger, so the value is not limited to the Java int range.
	private BigInteger matColor;
	private BigInteger sequenceNumber;

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public boolean isSetColorCode() {
		return colorCode != null;
	}

	public BigInteger getMatColor() {
		return matColor;
	}

	public void setMatColor(BigInteger matColor) {
		this.matColor = matColor;
	}

	public BigInteger getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(BigInteger sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
