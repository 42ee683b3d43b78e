/*
 * JAXB registry for the request package, returning empty instances of the request, the
 * per-customer entry and the contract.
 */
package obvatia.webservice.generated.xmlbindings.contractspercustomerrequest;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ContractsPerCustomerRequest createContractsPerCustomerRequest() {
		return new ContractsPerCustomerRequest();
	}

	public ContractsPerCustomerType createContractsPerCustomerType() {
		return new ContractsPerCustomerType();
	}

	public ContractType createContractType() {
		return new ContractType();
	}
}
