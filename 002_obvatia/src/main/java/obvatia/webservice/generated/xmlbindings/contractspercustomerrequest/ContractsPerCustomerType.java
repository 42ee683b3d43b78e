package obvatia.webservice.generated.xmlbindings.contractspercustomerrequest;

import obvatia.bl.contract.Contract;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ContractsPerCustomerType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "contract")
	private Contract contract;
	@XmlElement(name = "customerNumber")
	private int customerNumber;

	public Contract getContract() {
		return contract;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}
}
