/*
 * A JAXB-bound bean for the header element. Field access maps each private field to the child
 * element named in its annotation, and code uses the plain getters and setters.
 */
package obvatia.webservice.generated.xmlbindings.absserviceheader;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The header of a web service request: its message id, the sending application, function, customer and web user,
 * and the transaction type (New, Update, CreateOrUpdate, Remove, Retrieve).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ABSServiceHeader")
public class ABSServiceHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No element is marked required, so any of the string fields may be null after unmarshalling.
	 */
	@XmlElement(name = "application")
	private String application;
	@XmlElement(name = "customer")
	private String customer;
	@XmlElement(name = "function")
	private String function;
	/**
	 * A primitive long, so a missing messageID element leaves 0.
	 */
	@XmlElement(name = "messageID")
	private long messageID;
	/**
	 * A plain string; nothing here checks it against the listed transaction types.
	 */
	@XmlElement(name = "transactionType")
	private String transactionType;
	@XmlElement(name = "webuser")
	private String webuser;

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public long getMessageID() {
		return messageID;
	}

	public void setMessageID(long messageID) {
		this.messageID = messageID;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getWebuser() {
		return webuser;
	}

	public void setWebuser(String webuser) {
		this.webuser = webuser;
	}
}
