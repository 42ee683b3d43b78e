/*
 * JAXB registry for the response package, returning empty instances of the response, the
 * per-customer group and the contract.
 */
package obvatia.webservice.generated.xmlbindings.contractspercustomerresponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ContractsPerCustomerResponse createContractsPerCustomerResponse() {
		return new ContractsPerCustomerResponse();
	}

	public CustomerContractsType createCustomerContractsType() {
		return new CustomerContractsType();
	}

	public ContractResponseType createContractResponseType() {
		return new ContractResponseType();
	}
}
