package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProductDeliveryDayType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "dayNumber")
	private BigInteger dayNumber;
	@XmlElement(name = "deliveryType")
	private String deliveryType;

	public BigInteger getDayNumber() {
		return dayNumber;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDayNumber(BigInteger dayNumber) {
		this.dayNumber = dayNumber;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}
}
