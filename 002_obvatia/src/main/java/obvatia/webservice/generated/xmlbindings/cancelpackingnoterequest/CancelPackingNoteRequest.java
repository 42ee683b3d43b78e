/*
 * Root element of a cancel request, which only wraps one CancelPackingNote under the
 * cancelPackingNote element.
 */
package obvatia.webservice.generated.xmlbindings.cancelpackingnoterequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** The request that cancels a packing note. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CancelPackingNoteRequest")
public class CancelPackingNoteRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Because it is marked required, schema generation declares the element mandatory, but the
	 * field is still null until it is set or read, since JAXB does not enforce required on
	 * unmarshal.
	 */
	@XmlElement(name = "cancelPackingNote", required = true)
	private CancelPackingNote cancelPackingNote;

	public CancelPackingNote getCancelPackingNote() {
		return cancelPackingNote;
	}

	public void setCancelPackingNote(CancelPackingNote cancelPackingNote) {
		this.cancelPackingNote = cancelPackingNote;
	}
}
