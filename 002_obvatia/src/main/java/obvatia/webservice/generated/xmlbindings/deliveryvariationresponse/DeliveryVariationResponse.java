/*
 * Root element that answers a delivery variation with one quantity, bound through the field.
 */
package obvatia.webservice.generated.xmlbindings.deliveryvariationresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The answer to a delivery variation: the quantity that it booked. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DeliveryVariationResponse")
public class DeliveryVariationResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a primitive int, so it is always written, and it reads as 0 when the element is
	 * absent.
	 */
	private int quantity;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
