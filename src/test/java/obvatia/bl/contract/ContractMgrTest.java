package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.Address;
import obvatia.bl.plant.Employee;
import obvatia.proxy.ProxyAppServer;

/**
 * The contract screen's calls to the contract manager over the client's bridge: a new contract with its
 * address, validity dates and account manager is stored and read back with them.
 */
class ContractMgrTest {

	@Test
	void aContractWithItsAddressAndValidityDatesIsStoredAndReadBack() throws Exception {
		TestServer.start("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME) values (7101, 7101, 'Anna Manager')");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		Contract contract = new Contract(-1L);
		contract.setCode("CM-1");
		contract.setDescription("Hotel linen");
		contract.setStartDate(Date.valueOf("2026-01-01"));
		contract.setEndDate(Date.valueOf("2028-12-31"));
		Address address = new Address(-1L);
		address.setStreet("Harbour road");
		address.setCity("Rotterdam");
		contract.setAddress(address);
		contract.setAccountManager(new Employee(7101));
		contract.setContractGeneralPricelist(new ArrayList());
		contract.setContractAmendments(new ArrayList());
		contract.setContractPurchaseOrderList(new ArrayList());
		long id = contractMgr.addContractAndBothPricelists(contract);

		Contract read = (Contract) contractMgr.getContractAndBothPricelists(0, id);
		assertEquals("Hotel linen", read.getDescription());
		assertEquals(Date.valueOf("2026-01-01"), read.getStartDate());
		assertEquals(Date.valueOf("2028-12-31"), read.getEndDate());
		assertEquals("Rotterdam", read.getAddress().getCity());
		assertEquals("Anna Manager", read.getAccountManager().getName());
	}
}
