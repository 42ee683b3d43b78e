/*
 * Loads contract records through the customer and contract managers after seeding rows, and checks
 * that the objects come back with their related records filled in. These are the owning customer
 * or master agreement, the contract type, the purchase orders tied to a contract customer, and the
 * customer values a contract product exposes.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.dto.contract.DTOContractForContractProduct;
import obvatia.proxy.ProxyAppServer;

/**
 * The records that the contract screens load: a contract comes with its owner (a customer's number and name, or a master
 * agreement's code and description) and its type's code and description; a contract customer with the purchase orders
 * that cover it; a contract product with what its contract's customer allows, which its ordering page enables fields by.
 */
class ContractRecordsTest {

	/**
	 * Contract C959A is owned by customer 95921 through CUSTOMER_LINK_ID, and C959B by master
	 * agreement 95923. Both share contract type 95922.
	 */
	@Test
	void aContractComesWithItsOwnerAndType() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (95921, 4401, 'Hotel Aurora')",
				"insert into CONTRACTTYPE (CONTRACTTYPE_ID, CODE, DESCRIPTION) values (95922, 'RENT959', 'Rental')",
				"insert into MASTERAGREEMENT (MASTERAGREEMENT_ID, CODE, DESCRIPTION) values (95923, 'MA959', 'Hotel group')",
				"insert into CONTRACT (CONTRACT_ID, CODE, CONTRACTTYPE_ID, CUSTOMER_LINK_ID) values (95924, 'C959A', 95922, 95921)",
				"insert into CONTRACT (CONTRACT_ID, CODE, CONTRACTTYPE_ID, MASTERAGREEMENT_ID) values (95925, 'C959B', 95922, 95923)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (95926, 95924, 95921)");
		// genericLoad is cast to the class that was asked for. The contract is then reached
		// through the contract customer rather than loaded by its own id.
		ContractCustomer contractCustomer = (ContractCustomer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(95926, ContractCustomer.class);
		Contract owned = contractCustomer.getContract();
		assertEquals("4401 Hotel Aurora", owned.getCustomer().getNumber() + " " + owned.getCustomer().getName());
		assertEquals("RENT959 Rental", owned.getContractType().getCode() + " " + owned.getContractType().getDescription());
		// This contract is found by its code, not its id, and it still carries its master
		// agreement and type.
		Contract underAgreement = ProxyAppServer.getInstance().getContractMgr().loadContractForSearchField("C959B");
		assertEquals("MA959 Hotel group", underAgreement.getMasterAgreement().getCode() + " " + underAgreement.getMasterAgreement().getDescription());
		assertEquals("Rental", underAgreement.getContractType().getDescription());
	}

	/**
	 * Contract C959D has two purchase orders, but CONTRACTPOCUSTOMER links only order 95954 to
	 * contract customer 95953. The customer owning the contract has CUSTOMERRELATED 1 and both 'Y'
	 * flags.
	 */
	@Test
	void aContractCustomerComesWithItsPurchaseOrdersAndAContractProductWithItsContractsValues() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CUSTOMERRELATED, ALLOWAUTOMATICSALES, INTERNETORDERING) values (95951, 95951, 'Clinic Borealis', 1, 'Y', 'Y')",
				"insert into CONTRACT (CONTRACT_ID, CODE, CUSTOMER_LINK_ID) values (95952, 'C959D', 95951)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (95953, 95952, 95951)",
				"insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER) values (95954, 95952, 'PO-959A'), (95955, 95952, 'PO-959B')",
				"insert into CONTRACTPOCUSTOMER (CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID) values (95954, 95953)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID) values (95956, 95952, 95957)");
		ContractCustomer contractCustomer = (ContractCustomer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(95953, ContractCustomer.class);
		// Only the linked order comes back, so the list follows the link table rather than every
		// order of the contract.
		assertEquals(List.of("PO-959A"), contractCustomer.getContractPOCustomerList().stream().map(po -> ((ContractPurchaseOrder) po).getPurchaseOrderNumber()).toList());
		// The contract product reaches customer 95951 through its contract 95952. The DTO carries
		// that customer's values, with each 'Y' read as true.
		DTOContractForContractProduct allowed = ((ContractProduct) ProxyAppServer.getInstance().getContractMgr().genericLoad(95956, ContractProduct.class))
				.getDtoContractForContractProduct();
		assertEquals("1 true true", allowed.getCustomerRelated() + " " + allowed.isAllowAutomaticSales() + " " + allowed.isInternetOrdering());
	}
}
