/*
 * JAXB registry for this package, returning an empty response whose status code is null.
 */
package obvatia.webservice.generated.xmlbindings.cancelpackingnoteresponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public CancelPackingNoteResponse createCancelPackingNoteResponse() {
		return new CancelPackingNoteResponse();
	}
}
