/*
 * Root element that answers a cancel request with a single status code string, which JAXB binds
 * through the field.
 */
package obvatia.webservice.generated.xmlbindings.cancelpackingnoteresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The status of the packing note after a cancel request. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CancelPackingNoteResponse")
public class CancelPackingNoteResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The code is null until it is set, and it is passed through as text with no fixed set of
	 * values here.
	 */
	private String statusCode;

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
