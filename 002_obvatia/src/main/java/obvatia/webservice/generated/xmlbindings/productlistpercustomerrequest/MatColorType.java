package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MatColorType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "colorCode")
	private String colorCode;
	@XmlElement(name = "isSetColorCode")
	private boolean isSetColorCode;
	@XmlElement(name = "matColor")
	private BigInteger matColor;
	@XmlElement(name = "sequenceNumber")
	private BigInteger sequenceNumber;

	public String getColorCode() {
		return colorCode;
	}

	public BigInteger getMatColor() {
		return matColor;
	}

	public BigInteger getSequenceNumber() {
		return sequenceNumber;
	}

	public boolean isSetColorCode() {
		return isSetColorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public void setMatColor(BigInteger matColor) {
		this.matColor = matColor;
	}

	public void setSequenceNumber(BigInteger sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
