/*
 * JAXB registry for this package, whose one method returns an empty response.
 */
package obvatia.webservice.generated.xmlbindings.addpackingnoteresponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public AddPackingNoteResponse createAddPackingNoteResponse() {
		return new AddPackingNoteResponse();
	}
}
