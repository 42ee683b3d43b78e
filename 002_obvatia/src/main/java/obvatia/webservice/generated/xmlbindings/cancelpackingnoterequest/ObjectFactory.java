/*
 * JAXB registry for this package, returning an empty cancel request with no CancelPackingNote set.
 */
package obvatia.webservice.generated.xmlbindings.cancelpackingnoterequest;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public CancelPackingNoteRequest createCancelPackingNoteRequest() {
		return new CancelPackingNoteRequest();
	}
}
