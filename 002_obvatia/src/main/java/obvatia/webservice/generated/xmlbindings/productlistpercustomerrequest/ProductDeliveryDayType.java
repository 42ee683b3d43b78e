/*
 * Holds one delivery day of a product as a day number and a delivery type string, and propOrder
 * fixes that writing order.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A delivery day of the product: the day number and the delivery type (B, D or P). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductDeliveryDayType", propOrder = { "dayNumber", "deliveryType" })
public class ProductDeliveryDayType implements Serializable {

	private static final long serialVersionUID = 1L;

	// The day number is a nullable BigInteger, so an absent element reads as null rather than 0.
	private BigInteger dayNumber;
	// The delivery type is stored as free text, and this class applies no restriction to
	// particular values.
	private String deliveryType;

	public BigInteger getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(BigInteger dayNumber) {
		this.dayNumber = dayNumber;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}
}
