/*
 * Seeds a customer linked to a contract that has a type and a master agreement. It then fetches
 * the contract's customer rows through the contract manager's generic query, filtered on the
 * contract. It checks that the first row's contract comes back loaded with its code, its
 * description, and its master agreement's code and description.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

/**
 * The rows of a contract's Customers tab, which its Modify dialog (JContractCustomer) shows as they are, carry their
 * contract's code, description and owner (here a master agreement).
 */
class ContractCustomerRowsTest {

	@Test
	void theRowsOfTheCustomersTabCarryTheirContractAndItsOwner() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (93301, 93301, 'Hotel Meridian')",
				"insert into CONTRACTTYPE (CONTRACTTYPE_ID, CODE, DESCRIPTION) values (93302, 'RENT933', 'Rental')",
				"insert into MASTERAGREEMENT (MASTERAGREEMENT_ID, CODE, DESCRIPTION) values (93303, 'MA933', 'Hotel group')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CONTRACTTYPE_ID, MASTERAGREEMENT_ID) values (93304, 'C933', 'Linen', 93302, 93303)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (93305, 93304, 93301)");
		SelectionCriteria sc = new SelectionCriteria();
		// The condition is keyed on the property name contract with a boxed Long id; the single
		// seeded link row makes rows.get(0) that row.
		sc.addCondition("contract", SelectionCriteria.EQUAL, Long.valueOf(93304), SelectionCriteria.AND);
		List<?> rows = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ContractCustomer.class);
		Contract contract = ((ContractCustomer) rows.get(0)).getContract();
		// Joining the four values into one string lets one assertion show every missing value at
		// once.
		assertEquals("C933 Linen MA933 Hotel group", contract.getCode() + " " + contract.getDescription() + " "
				+ contract.getMasterAgreement().getCode() + " " + contract.getMasterAgreement().getDescription());
	}
}
