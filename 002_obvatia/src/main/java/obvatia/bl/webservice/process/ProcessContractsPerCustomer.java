/*
 * Builds the XML reply that lists customers with their contracts. The caller passes Customer
 * objects whose delivery scheme lists hold ContractsPerCustomer entries. The retrieve flag decides
 * how much of each contract is written, and the filled response is marshalled through
 * WebServiceProcess.convertObjectToXML.
 */
package obvatia.bl.webservice.process;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;

import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.webservice.generated.xmlbindings.contractspercustomerresponse.ContractResponseType;
import obvatia.webservice.generated.xmlbindings.contractspercustomerresponse.ContractsPerCustomerResponse;
import obvatia.webservice.generated.xmlbindings.contractspercustomerresponse.CustomerContractsType;
import obvatia.webservice.generated.xmlbindings.contractspercustomerresponse.ObjectFactory;

/** The XML answer to a contracts per customer request. */
public class ProcessContractsPerCustomer {

	/**
	 * The answer holding each customer with its contracts (its delivery schemes list); a request that changed them
	 * is answered with their ids and codes, a retrieve with their dates as well.
	 */
	public static String convertToXML(ArrayList customers, boolean retrieve) throws JAXBException, FileNotFoundException, IOException {
		ObjectFactory objFactory = new ObjectFactory();
		ContractsPerCustomerResponse response = objFactory.createContractsPerCustomerResponse();
		for (Object element : customers) {
			// The list is raw, so an element that is not a Customer fails here with a
			// ClassCastException and no XML is produced.
			Customer customer = (Customer) element;
			CustomerContractsType customerType = objFactory.createCustomerContractsType();
			customerType.setCustomerNumber(customer.getNumber());
			// A customer whose scheme list is null still appears, with its number and no contract
			// elements.
			if (customer.getAllDeliverySchemes() != null) {
				for (Object scheme : customer.getAllDeliverySchemes()) {
					// Each delivery scheme must be a ContractsPerCustomer, or the cast fails.
					ContractsPerCustomer contract = (ContractsPerCustomer) scheme;
					ContractResponseType contractType = objFactory.createContractResponseType();
					contractType.setContractID(contract.getID());
					contractType.setCode(contract.getCode());
					// Without retrieve, only the id and code are set and the three date fields
					// stay empty in the response.
					if (retrieve) {
						contractType.setDateActive(contract.getDateActive());
						contractType.setDateInactive(contract.getDateInactive());
						contractType.setNextAnniversaryDate(contract.getNextAnniversaryDate());
					}
					customerType.getContract().add(contractType);
				}
			}
			response.getCustomer().add(customerType);
		}
		return WebServiceProcess.convertObjectToXML(ContractsPerCustomerResponse.class.getPackage().getName(), response);
	}
}
