/*
 * JAXB scans this registry for the types of the package, and each method returns a new instance
 * with every field at its default.
 */
package obvatia.webservice.generated.xmlbindings.addpackingnoterequest;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public AddPackingNoteRequest createAddPackingNoteRequest() {
		return new AddPackingNoteRequest();
	}

	public Packingnote createPackingnote() {
		return new Packingnote();
	}

	public ArrayOfPackingnoteLine createArrayOfPackingnoteLine() {
		return new ArrayOfPackingnoteLine();
	}

	public PackingnoteLine createPackingnoteLine() {
		return new PackingnoteLine();
	}
}
