/*
 * Root element of a contracts per customer request, with one entry per customer under repeated
 * contractsPerCustomer elements.
 */
package obvatia.webservice.generated.xmlbindings.contractspercustomerrequest;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ContractsPerCustomerRequest")
public class ContractsPerCustomerRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "contractsPerCustomer")
	private List<ContractsPerCustomerType> contractsPerCustomer;

	/**
	 * This getter does not create a list the way the other list getters do, so it returns null
	 * when the request had no such element.
	 */
	public List<ContractsPerCustomerType> getContractsPerCustomer() {
		return contractsPerCustomer;
	}
}
