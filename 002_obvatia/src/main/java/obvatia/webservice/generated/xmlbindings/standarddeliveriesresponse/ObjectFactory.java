/*
 * Registry from which JAXB creates the standard deliveries response and its line type. Each method
 * returns a new instance with default values.
 */
package obvatia.webservice.generated.xmlbindings.standarddeliveriesresponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public StandardDeliveriesResponse createStandardDeliveriesResponse() {
		return new StandardDeliveriesResponse();
	}

	public StandardDeliveryLineType createStandardDeliveryLineType() {
		return new StandardDeliveryLineType();
	}
}
