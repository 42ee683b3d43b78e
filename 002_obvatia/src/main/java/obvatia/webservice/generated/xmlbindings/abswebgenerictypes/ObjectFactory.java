/*
 * The JAXB registry factory that creates empty timestamp objects for the binding context.
 */
package obvatia.webservice.generated.xmlbindings.abswebgenerictypes;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public DateTimeStampType createDateTimeStampType() {
		return new DateTimeStampType();
	}
}
