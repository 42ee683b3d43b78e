package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class WashPriceType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "startDate")
	private Date startDate;
	@XmlElement(name = "typeOfWash")
	private BigInteger typeOfWash;
	@XmlElement(name = "washPrice")
	private float washPrice;

	public Date getStartDate() {
		return startDate;
	}

	public BigInteger getTypeOfWash() {
		return typeOfWash;
	}

	public float getWashPrice() {
		return washPrice;
	}

	public void setTypeOfWash(BigInteger typeOfWash) {
		this.typeOfWash = typeOfWash;
	}

	public void setWashPrice(float washPrice) {
		this.washPrice = washPrice;
	}
}
