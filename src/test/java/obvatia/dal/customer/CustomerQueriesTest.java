/*
 * Checks the customer manager, reached through the application-server proxy, and the UHF service's
 * process-buffer query against rows seeded once for the class when the server starts. Customers
 * 79401 and 79402 process in business unit 79401 and customer 79403 in unit 79402, which sets the
 * range ends. Customer numbers 794001, 794002 and 794004 leave 794003 and 794000 free. Tests that
 * need more rows insert them themselves. The buffer test wraps its service calls in an opened
 * session and named transactions, and ends the session in a finally block.
 */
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
import obvatia.bl.customer.CustomerSurveyType;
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
 * business unit's customer range, free customer numbers, a customer activity stored, changed and selected, a customer's billing
 * info stored and read, the next survey after a survey, the next distribution point number of a department, a
 * distribution point's delivery point and last visit, and the customers whose items are in a process buffer, filtered by product.
 */
class CustomerQueriesTest {

	@BeforeAll
	static void rows() throws Exception {
		// All three customers share default unit 1, so the unit-79401 range of 794001 to 794002
		// can only come from the activity rows' process business unit. Customer 79403 processes in
		// unit 79402 and stays out. The department, delivery point, distribution point and both
		// packing notes hang under customer 79401 for the distribution-point test.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79401, 794001, 'First laundry client', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79402, 794002, 'Second client', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79403, 794004, 'Other unit client', 1)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (79401, 79401, 1, 79401)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (79402, 79402, 1, 79401)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (79403, 79403, 1, 79402)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (79401, 79401, 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (79401, 79401, 'MAIN')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, PROOFOFVISITBARCODE, DELIVERYPOINT_ID)"
						+ " values (79401, 79401, 7, 'POV-79401', 79401)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (79401, 501, 79401, 79401, DATE '2026-03-02')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (79402, 502, 79401, 79401, DATE '2026-03-09')");
	}

	@Test
	void theRangeOfABusinessUnitsCustomersAndTheFreeNumbers() throws Exception {
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		// Both ends get the same flags. In the next call only the unit changes: unit 79499 has no
		// activity rows, so the lookup yields null rather than a customer.
		assertEquals("794001 794002", ((Customer) customers.getMinCustomer(true, false, 79401, false, false)).getNumber() + " "
				+ ((Customer) customers.getMaxCustomer(true, false, 79401, false, false)).getNumber());
		assertNull(customers.getMinCustomer(true, false, 79499, false, false));
		// Within 794001 to 794010 the taken numbers are 794001, 794002 and 794004, so the first
		// gap is 794003. Starting at 794000 returns the lower bound itself because it is free.
		assertEquals(794003, customers.getFirstFreeCustomerNumber(794001, 794010));
		assertEquals(794000, customers.getFirstFreeCustomerNumber(794000, 794010));
		// When every number from 794001 to 794002, both ends included, is taken, the answer is -1.
		assertEquals(-1, customers.getFirstFreeCustomerNumber(794001, 794002));
	}

	@Test
	void aCustomerActivityIsStoredChangedAndSelected() throws Exception {
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		CustomerActivities activity = new CustomerActivities();
		activity.setCustomer(new Customer(79402));
		activity.setActivity(new Activity(2));
		activity.setInvoiceBusinessUnit(new BusinessUnit(79401));
		activity.setProcessBusinessUnit(new BusinessUnit(79401));
		activity.setCutOffDate(Date.valueOf("2026-01-31"));
		// The id returned by the add is set back on the object before the update, so the update
		// addresses the row just stored. The separate-invoice flag is set only by the update, so
		// the selection below proves the change was written.
		long id = customers.addCustomerActivities(activity);
		activity.setID(id);
		activity.setSeparateInvoice(true);
		customers.updateCustomerActivities(activity);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CA.CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(79402), SelectionCriteria.AND);
		// Condition columns carry the CA alias that the activities query uses, and the flag is
		// stored as the character Y.
		sc.addCondition("CA.SEPARATEINVOICE", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		ArrayList<?> found = customers.getAllCustomerActivitiess(sc);
		assertEquals(id + " 2026-01-31", ((CustomerActivities) found.get(0)).getID() + " " + ((CustomerActivities) found.get(0)).getCutOffDate());
		assertEquals(1, found.size());
		// For 79401 the seeded activity row 79401 comes back; the row added above belongs to 79402
		// and does not interfere.
		assertEquals(79401, customers.getFirstCustomerActivities(79401).getID());
	}

	@Test
	void aSurveyDoneSetsTheNextSurveyAfterTheInterval() throws Exception {
		// Interval 4 yields a next survey 28 days after the date passed in, so the interval is
		// counted in weeks.
		TestServer.execute("insert into CUSTOMERSURVEYTYPE (CUSTOMERSURVEYTYPE_ID, CUSTOMER_ID, SURVEYTYPE_ID, SURVEYINTERVAL) values (79401, 79401, 79401, 4)");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();

		// The survey date goes in as epoch milliseconds from Date.getTime().
		customers.updateCustomerSurveyTypeDate(79401, 79401, Date.valueOf("2026-03-02").getTime());

		CustomerSurveyType survey = (CustomerSurveyType) customers.getAllCustomerSurveyTypes(79401).get(0);
		assertEquals("2026-03-02 2026-03-30", survey.getLastSurveyDate() + " " + survey.getNextSurveyDate());
	}

	@Test
	void aDistributionPointsNextNumberAndLastVisit() throws Exception {
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		// The department's only distribution point uses number 7, so the next one offered is 8.
		assertEquals(8, customers.getNextAvailableDistributionPointNumber(79401));
		assertEquals("MAIN", customers.getDeliveryPointForDistribPoint(79401).getCode());
		assertEquals(79401, customers.getDistributionPointForProofOfVisitBarcode("POV-79401", true).getID());
		// Of the two packing notes for the point, 502 has the later delivery date, so the text
		// ends with it. The whole text is the message of a failing assert.
		String lastVisit = customers.getLastVisitInformation(79401);
		assertTrue(lastVisit.endsWith("packing note 502"), lastVisit);
	}

	@Test
	void theCustomersOfTheItemsInAProcessBufferFilteredByProduct() throws Exception {
		// Both items enter the buffer of plant 1, but item 79402 also has a TIMEOUT. So only item
		// 79401 counts as still inside, and its customer comes back as id 79401 with number
		// 794001.
		TestServer.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, CUSTOMER_ID, PRODUCT_ID) values (79401, 'B-79401', 79401, 79401)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, CUSTOMER_ID, PRODUCT_ID) values (79402, 'B-79402', 79402, 79402)",
				"insert into UNIQUEITEMBUFFERINFO (UNIQUEITEMBUFFERINFO_ID, PLANT_ID, UNIQUEITEM_ID, PRODUCT_ID, TIMEIN) values (79401, 1, 79401, 79401, TIMESTAMP '2026-03-01 08:00:00')",
				"insert into UNIQUEITEMBUFFERINFO (UNIQUEITEMBUFFERINFO_ID, PLANT_ID, UNIQUEITEM_ID, PRODUCT_ID, TIMEIN, TIMEOUT) values (79402, 1, 79402, 79402,"
						+ " TIMESTAMP '2026-03-01 08:00:00', TIMESTAMP '2026-03-01 09:00:00')");
		// The UHF service is taken as a bean, not through the proxy, so a session is opened here
		// and each call runs in a named transaction.
		TestServer.openSession();
		try {
			FilterOptionsMonitorSelectionDTO filters = new FilterOptionsMonitorSelectionDTO();
			List<DTONumber> inBuffer = TestServer.inTransaction("buffer", () -> Main.getBean(UhfService.class).findAllCustomersForProcessBuffer(1, filters));
			assertEquals("79401 794001", inBuffer.get(0).getID() + " " + inBuffer.get(0).getNumber());
			assertEquals(1, inBuffer.size());
			// The same filters object is reused, so only the product differs. Product 79402's item
			// has left the buffer, which leaves nothing to return.
			filters.setProductID(79402);
			assertEquals(0, TestServer.inTransaction("buffer", () -> Main.getBean(UhfService.class).findAllCustomersForProcessBuffer(1, filters)).size());
		} finally {
			TestServer.endSession();
		}
	}
}
