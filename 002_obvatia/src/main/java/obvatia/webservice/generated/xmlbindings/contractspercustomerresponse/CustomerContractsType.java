/*
 * Pairs a customer number with the contracts returned for that customer. The number is primitive,
 * so the customer element is written even when the contract list is empty.
 */
package obvatia.webservice.generated.xmlbindings.contractspercustomerresponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** A customer with its contracts. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerContractsType")
public class CustomerContractsType implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerNumber;
	private List<ContractResponseType> contract;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	/**
	 * Creates the list lazily and returns the live list, and since there is no setter, contracts
	 * are added through this getter.
	 */
	public List<ContractResponseType> getContract() {
		if (contract == null) {
			contract = new ArrayList<ContractResponseType>();
		}
		return contract;
	}
}
