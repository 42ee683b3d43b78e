/*
 * Registry through which JAXB creates the purchase order confirmation response. Its one method
 * returns a new, empty instance.
 */
package obvatia.webservice.generated.xmlbindings.purchaseorderconfirmationresponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public PurchaseOrderConfirmationResponse createPurchaseOrderConfirmationResponse() {
		return new PurchaseOrderConfirmationResponse();
	}
}
