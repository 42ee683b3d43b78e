package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.sql.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class WashDiscountType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "startDate")
	private Date startDate;
	@XmlElement(name = "washDiscount")
	private float washDiscount;

	public Date getStartDate() {
		return startDate;
	}

	public float getWashDiscount() {
		return washDiscount;
	}

	public void setWashDiscount(float washDiscount) {
		this.washDiscount = washDiscount;
	}
}
