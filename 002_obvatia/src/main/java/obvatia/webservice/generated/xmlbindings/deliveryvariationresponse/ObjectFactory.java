/*
 * JAXB registry for this package, returning a response whose quantity is 0.
 */
package obvatia.webservice.generated.xmlbindings.deliveryvariationresponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public DeliveryVariationResponse createDeliveryVariationResponse() {
		return new DeliveryVariationResponse();
	}
}
