/*
 * A JAXB-bound bean for the response element. Field access maps each field to the child element
 * named in its annotation.
 */
package obvatia.webservice.generated.xmlbindings.absserviceresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** The answer header of a web service request: the request's message id, OK or ERROR, the error code and its text. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ABSServiceResponse")
public class ABSServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a string although the header's message id is a long. The long setter converts it, so
	 * 42 is stored as "42".
	 */
	@XmlElement(name = "messageID")
	private String messageID;
	/**
	 * Free text; this class does not limit it to OK or ERROR.
	 */
	@XmlElement(name = "responseCode")
	private String responseCode;
	@XmlElement(name = "code")
	private String code;
	@XmlElement(name = "message")
	private String message;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	/**
	 * Takes the id as the long that the header holds.
	 */
	public void setMessageID(long messageID) {
		this.messageID = String.valueOf(messageID);
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
