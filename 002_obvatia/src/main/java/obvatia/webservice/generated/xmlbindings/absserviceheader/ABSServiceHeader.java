package obvatia.webservice.generated.xmlbindings.absserviceheader;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.TransactionType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ABSServiceHeader")
public class ABSServiceHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "application")
	private String application;
	@XmlElement(name = "customer")
	private Customer customer;
	@XmlElement(name = "function")
	private String function;
	@XmlElement(name = "messageID")
	private long messageID;
	@XmlElement(name = "transactionType")
	private TransactionType transactionType;
	@XmlElement(name = "webuser")
	private String webuser;

	public String getApplication() {
		return application;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getFunction() {
		return function;
	}

	public long getMessageID() {
		return messageID;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public String getWebuser() {
		return webuser;
	}
}
