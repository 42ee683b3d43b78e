/*
 * A JAXB root element that wraps exactly one packing note, mapped by field access.
 */
package obvatia.webservice.generated.xmlbindings.addpackingnoterequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** The request that adds a packing note with its lines. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "AddPackingNoteRequest")
public class AddPackingNoteRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Marked required for the binding, yet null on a new object until it is set.
	 */
	@XmlElement(required = true)
	private Packingnote packingnote;

	public Packingnote getPackingnote() {
		return packingnote;
	}

	public void setPackingnote(Packingnote packingnote) {
		this.packingnote = packingnote;
	}
}
