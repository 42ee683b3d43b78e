package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.sql.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class RentDiscountType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "rentDiscount")
	private float rentDiscount;
	@XmlElement(name = "startDate")
	private Date startDate;

	public float getRentDiscount() {
		return rentDiscount;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setRentDiscount(float rentDiscount) {
		this.rentDiscount = rentDiscount;
	}
}
