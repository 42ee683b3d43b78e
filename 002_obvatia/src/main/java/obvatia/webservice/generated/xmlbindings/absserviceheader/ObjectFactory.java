/*
 * The JAXB registry factory that creates empty header objects for the binding context.
 */
package obvatia.webservice.generated.xmlbindings.absserviceheader;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ABSServiceHeader createABSServiceHeader() {
		return new ABSServiceHeader();
	}
}
