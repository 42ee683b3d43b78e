package obvatia.webservice.generated.xmlbindings.cancelpackingnoterequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CancelPackingNoteRequest")
public class CancelPackingNoteRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "cancelPackingNote")
	private String cancelPackingNote;

	public String getCancelPackingNote() {
		return cancelPackingNote;
	}
}
