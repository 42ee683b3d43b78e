package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;

/** A contract comes with its owner (a customer's number and name, or a master agreement's code and description) and its type's code and description. */
class ContractOwnerTest {

	@Test
	void aContractComesWithItsOwnerAndType() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (95921, 4401, 'Hotel Aurora')",
				"insert into CONTRACTTYPE (CONTRACTTYPE_ID, CODE, DESCRIPTION) values (95922, 'RENT959', 'Rental')",
				"insert into MASTERAGREEMENT (MASTERAGREEMENT_ID, CODE, DESCRIPTION) values (95923, 'MA959', 'Hotel group')",
				"insert into CONTRACT (CONTRACT_ID, CODE, CONTRACTTYPE_ID, CUSTOMER_LINK_ID) values (95924, 'C959A', 95922, 95921)",
				"insert into CONTRACT (CONTRACT_ID, CODE, CONTRACTTYPE_ID, MASTERAGREEMENT_ID) values (95925, 'C959B', 95922, 95923)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (95926, 95924, 95921)");
		ContractCustomer contractCustomer = (ContractCustomer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(95926, ContractCustomer.class);
		Contract owned = contractCustomer.getContract();
		assertEquals("4401 Hotel Aurora", owned.getCustomer().getNumber() + " " + owned.getCustomer().getName());
		assertEquals("RENT959 Rental", owned.getContractType().getCode() + " " + owned.getContractType().getDescription());
		Contract underAgreement = ProxyAppServer.getInstance().getContractMgr().loadContractForSearchField("C959B");
		assertEquals("MA959 Hotel group", underAgreement.getMasterAgreement().getCode() + " " + underAgreement.getMasterAgreement().getDescription());
		assertEquals("Rental", underAgreement.getContractType().getDescription());
	}
}
