/*
 * Root element of the contracts answer, holding a list of customers with their contracts, bound
 * through the field as repeated customer elements.
 */
package obvatia.webservice.generated.xmlbindings.contractspercustomerresponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The answer to a contracts per customer request: the customers with their contracts. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ContractsPerCustomerResponse")
public class ContractsPerCustomerResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CustomerContractsType> customer;

	/**
	 * Creates the list on the first call and returns the live list, so callers fill the response
	 * by adding to it.
	 */
	public List<CustomerContractsType> getCustomer() {
		if (customer == null) {
			customer = new ArrayList<CustomerContractsType>();
		}
		return customer;
	}
}
