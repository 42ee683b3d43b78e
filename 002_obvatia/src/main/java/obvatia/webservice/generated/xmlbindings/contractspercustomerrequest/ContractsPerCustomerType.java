/*
 * Groups the contracts sent for one customer, and it has no setters, so its values come only from
 * JAXB filling the fields on unmarshal.
 */
package obvatia.webservice.generated.xmlbindings.contractspercustomerrequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ContractsPerCustomerType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "contract")
	private List<ContractType> contract;
	/**
	 * This is a primitive int, so a missing customerNumber element reads as 0.
	 */
	@XmlElement(name = "customerNumber")
	private int customerNumber;

	public List<ContractType> getContract() {
		if (contract == null) {
			contract = new ArrayList<ContractType>();
		}
		return contract;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}
}
