/*
 * Registry that JAXB uses to create each bound type of the product request package. Every method
 * returns a new, empty instance whose fields all hold their defaults.
 */
package obvatia.webservice.generated.xmlbindings.productrequest;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ProductRequest createProductRequest() {
		return new ProductRequest();
	}

	public SizeDefinitionRequestType createSizeDefinitionRequestType() {
		return new SizeDefinitionRequestType();
	}

	public FinishingMethodRequestType createFinishingMethodRequestType() {
		return new FinishingMethodRequestType();
	}

	public ProductRequestType createProductRequestType() {
		return new ProductRequestType();
	}
}
