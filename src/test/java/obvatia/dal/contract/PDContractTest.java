package obvatia.dal.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Address;

/**
 * Maintaining a contract with its address: the contract and its address are stored through the
 * server's context and read back, the address by the id that the contract row keeps.
 */
class PDContractTest {

	@BeforeAll
	static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	void aContractIsStoredWithItsAddressAndLoadedBack() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		Contract contract = new Contract(-1L);
		contract.setCode("C-100");
		contract.setDescription("Hospital linen");
		contract.setStartDate(Date.valueOf("2025-01-01"));
		contract.setEndDate(Date.valueOf("2027-12-31"));
		Address address = new Address(-1L);
		address.setStreet("Main street");
		address.setCity("Springfield");
		contract.setAddress(address);
		long id = mgr.genericCreate(contract);

		Contract loaded = (Contract) mgr.genericLoad(id, Contract.class);
		assertEquals("Hospital linen", loaded.getDescription());
		assertEquals(Date.valueOf("2027-12-31"), loaded.getEndDate());
		assertEquals("Springfield", loaded.getAddress().getCity());
	}
}
