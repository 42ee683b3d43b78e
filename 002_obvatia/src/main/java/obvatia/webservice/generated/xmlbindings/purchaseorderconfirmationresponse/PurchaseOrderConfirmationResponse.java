/*
 * Declares no fields, so it marshals to an empty PurchaseOrderConfirmationResponse root element.
 * Only its root element name and its serializability matter.
 */
package obvatia.webservice.generated.xmlbindings.purchaseorderconfirmationresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The answer to a purchase order confirmation; its outcome is in the answer header. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PurchaseOrderConfirmationResponse")
public class PurchaseOrderConfirmationResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
