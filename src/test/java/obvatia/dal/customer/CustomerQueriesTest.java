package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ICustomerMgr;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.uhf.UhfService;
import obvatia.dto.DTONumber;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

/**
 * The customer delegates' queries as the customer manager (over the bridge) and the UHF monitor ask them: the ends of a
 * business unit's customer range, free customer numbers, a customer activity stored, changed and selected, the next distribution point number of a department, a
 * distribution point's last visit, and the customers whose items are in a process buffer, filtered by product.
 */
class CustomerQueriesTest {

	@BeforeAll
	static void rows() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (9401, 94001, 'First laundry client', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (9402, 94002, 'Second client', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (9403, 94004, 'Other unit client', 1)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (9401, 9401, 1, 9401)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (9402, 9402, 1, 9401)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (9403, 9403, 1, 9402)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9401, 9401, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, PROOFOFVISITBARCODE) values (9401, 9401, 7, 'POV-9401')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (9401, 501, 9401, 9401, DATE '2026-03-02')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (9402, 502, 9401, 9401, DATE '2026-03-09')");
	}

	@Test
	void theRangeOfABusinessUnitsCustomersAndTheFreeNumbers() throws Exception {
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		assertEquals("94001 94002", ((Customer) customers.getMinCustomer(true, false, 9401, false, false)).getNumber() + " "
				+ ((Customer) customers.getMaxCustomer(true, false, 9401, false, false)).getNumber());
		assertNull(customers.getMinCustomer(true, false, 9499, false, false));
		assertEquals(94003, customers.getFirstFreeCustomerNumber(94001, 94010));
		assertEquals(94000, customers.getFirstFreeCustomerNumber(94000, 94010));
		assertEquals(-1, customers.getFirstFreeCustomerNumber(94001, 94002));
	}

	@Test
	void aCustomerActivityIsStoredChangedAndSelected() throws Exception {
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		CustomerActivities activity = new CustomerActivities();
		activity.setCustomer(new Customer(9402));
		activity.setActivity(new Activity(2));
		activity.setInvoiceBusinessUnit(new BusinessUnit(9401));
		activity.setProcessBusinessUnit(new BusinessUnit(9401));
		activity.setCutOffDate(Date.valueOf("2026-01-31"));
		long id = customers.addCustomerActivities(activity);
		activity.setID(id);
		activity.setSeparateInvoice(true);
		customers.updateCustomerActivities(activity);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CA.CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(9402), SelectionCriteria.AND);
		sc.addCondition("CA.SEPARATEINVOICE", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		ArrayList<?> found = customers.getAllCustomerActivitiess(sc);
		assertEquals(id + " 2026-01-31", ((CustomerActivities) found.get(0)).getID() + " " + ((CustomerActivities) found.get(0)).getCutOffDate());
		assertEquals(1, found.size());
		assertEquals(9401, customers.getFirstCustomerActivities(9401).getID());
	}

	@Test
	void aDistributionPointsNextNumberAndLastVisit() throws Exception {
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		assertEquals(8, customers.getNextAvailableDistributionPointNumber(9401));
		assertEquals(9401, customers.getDistributionPointForProofOfVisitBarcode("POV-9401", true).getID());
		String lastVisit = customers.getLastVisitInformation(9401);
		assertTrue(lastVisit.endsWith("packing note 502"), lastVisit);
	}

	@Test
	void theCustomersOfTheItemsInAProcessBufferFilteredByProduct() throws Exception {
		TestServer.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, CUSTOMER_ID, PRODUCT_ID) values (9401, 'B-9401', 9401, 9401)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, CUSTOMER_ID, PRODUCT_ID) values (9402, 'B-9402', 9402, 9402)",
				"insert into UNIQUEITEMBUFFERINFO (UNIQUEITEMBUFFERINFO_ID, PLANT_ID, UNIQUEITEM_ID, PRODUCT_ID, TIMEIN) values (9401, 1, 9401, 9401, TIMESTAMP '2026-03-01 08:00:00')",
				"insert into UNIQUEITEMBUFFERINFO (UNIQUEITEMBUFFERINFO_ID, PLANT_ID, UNIQUEITEM_ID, PRODUCT_ID, TIMEIN, TIMEOUT) values (9402, 1, 9402, 9402,"
						+ " TIMESTAMP '2026-03-01 08:00:00', TIMESTAMP '2026-03-01 09:00:00')");
		TestServer.openSession();
		try {
			FilterOptionsMonitorSelectionDTO filters = new FilterOptionsMonitorSelectionDTO();
			List<DTONumber> inBuffer = TestServer.inTransaction("buffer", () -> Main.getBean(UhfService.class).findAllCustomersForProcessBuffer(1, filters));
			assertEquals("9401 94001", inBuffer.get(0).getID() + " " + inBuffer.get(0).getNumber());
			assertEquals(1, inBuffer.size());
			filters.setProductID(9402);
			assertEquals(0, TestServer.inTransaction("buffer", () -> Main.getBean(UhfService.class).findAllCustomersForProcessBuffer(1, filters)).size());
		} finally {
			TestServer.endSession();
		}
	}
}
