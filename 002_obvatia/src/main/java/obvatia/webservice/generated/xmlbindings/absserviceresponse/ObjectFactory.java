/*
 * The JAXB registry factory that creates empty response objects for the binding context.
 */
package obvatia.webservice.generated.xmlbindings.absserviceresponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ABSServiceResponse createABSServiceResponse() {
		return new ABSServiceResponse();
	}
}
