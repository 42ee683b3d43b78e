package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class RentPriceType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "changesPerWeek")
	private BigInteger changesPerWeek;
	@XmlElement(name = "invoiceFrequencyNumber")
	private Integer invoiceFrequencyNumber;
	@XmlElement(name = "rentPrice")
	private float rentPrice;
	@XmlElement(name = "startDate")
	private Date startDate;
	@XmlElement(name = "typeOfRent")
	private BigInteger typeOfRent;

	public BigInteger getChangesPerWeek() {
		return changesPerWeek;
	}

	public Integer getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public float getRentPrice() {
		return rentPrice;
	}

	public Date getStartDate() {
		return startDate;
	}

	public BigInteger getTypeOfRent() {
		return typeOfRent;
	}

	public void setChangesPerWeek(BigInteger changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public void setRentPrice(float rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setTypeOfRent(BigInteger typeOfRent) {
		this.typeOfRent = typeOfRent;
	}
}
