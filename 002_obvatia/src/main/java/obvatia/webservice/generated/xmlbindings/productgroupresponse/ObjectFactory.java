/*
 * JAXB registry for this package, returning an empty response or a group whose code and
 * description are null.
 */
package obvatia.webservice.generated.xmlbindings.productgroupresponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ProductGroupResponse createProductGroupResponse() {
		return new ProductGroupResponse();
	}

	public ProductGroupType createProductGroupType() {
		return new ProductGroupType();
	}
}
