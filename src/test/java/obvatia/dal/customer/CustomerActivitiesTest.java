/*
 * Each test seeds rows in its own ID block (93100s, 93200s and so on) with direct SQL. It calls
 * CustomerMgr, ContractMgr or IPDCustomerActivities and checks the returned IDs, dates or counts.
 * All tests share the one session opened before them, and the separate blocks keep their rows
 * apart. ids turns a returned list of persistent objects into their IDs, so lists can be compared
 * with Arrays.asList in the order the manager returns them.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractMgr;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The customer's activity of a weighing category (through the category's activity) and the business unit that
 * invoices it: -1 and null where the customer has no such activity; the cut-off date of a product's activity and
 * the processing business unit of a customer in a plant; the customer's departments that have rooms (its
 * active ones only, on request), and its departments that criteria select; the active delivery points that a web user
 * sees (limited to departments: those of his departments' distribution points); a customer's only activity of a
 * product group that the customer has is not deleted, and is once it has none (nor a weighing category of it); a
 * customer has a weighing category in a business unit where an activity of it is processed there (and, when one is
 * asked, processed internally by the internal business unit); the search field's debtors are those that a billing
 * info names, and a debtor's customers count, when only active ones are asked, where they are not inactive; a product
 * group's new activity goes to the customers of its old one that have a product of the group.
 */
class CustomerActivitiesTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aWeighingCategoryFindsTheCustomersActivityOfItsActivityAndItsInvoiceBusinessUnit() throws Exception {
		// Category 93101 points to activity 93102, which customer 93100 has with invoice unit
		// 93106. Category 93103's activity 93104 belongs only to customer 93108.
		TestServer.execute("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (93101, 'W93101', 93102)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (93103, 'W93103', 93104)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID) values (93105, 93100, 93102, 93106)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID) values (93107, 93108, 93104, 93109)");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);

		assertEquals(93105, customerMgr.getCustomerActivityForWeighingCategory(93100, 93101).getID());
		assertEquals(93106, customerMgr.getInvoiceBUForWeighingCategory(93100, 93101));
		// Customer 93100 lacks activity 93104, so the activity is null and the invoice unit is
		// -1L.
		assertNull(customerMgr.getCustomerActivityForWeighingCategory(93100, 93103));
		assertEquals(-1L, customerMgr.getInvoiceBUForWeighingCategory(93100, 93103));
	}

	@Test
	void theCutOffDateOfAProductIsThatOfTheCustomersActivityOfItsGroup() throws Exception {
		// Product 93403 is in group 93401, whose activity is 93402. Customer 93400 has two
		// activities, and only 93406 is of that activity.
		TestServer.execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (93401, 'G93401', 93402)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (93403, 'P93403', 93401)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, CUTOFFDATE) values (93404, 93400, 93405, DATE '2026-01-31')",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, CUTOFFDATE) values (93406, 93400, 93402, DATE '2026-02-28')");
		ContractMgr contractMgr = Main.getBean(ContractMgr.class);

		// The result is the matching cut-off date in milliseconds. A customer without the activity
		// gets 0.
		assertEquals(Date.valueOf("2026-02-28").getTime(), contractMgr.getCutOffDateForProduct(93400, 93403));
		assertEquals(0L, contractMgr.getCutOffDateForProduct(93409, 93403));
	}

	@Test
	void theProcessingBusinessUnitForTheWebLabelPrinterIsOneOfThePlant() throws Exception {
		// Unit 93501 is in plant 93502 and unit 93503 in plant 93504. The customer's two
		// activities are processed by one unit each.
		TestServer.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (93501, 'B93501', 93502)",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (93503, 'B93503', 93504)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (93505, 93500, 1, 93503)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (93506, 93500, 2, 93501)");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);

		// Plant 93502 yields the customer's unit 93501. Plant 93507 has no unit, so the result is
		// null.
		assertEquals(93501, customerMgr.getProcessingBUFOrWebLabelPrinter(93502, 93500).getID());
		assertNull(customerMgr.getProcessingBUFOrWebLabelPrinter(93507, 93500));
	}

	/**
	 * Keeps the order of the rows. Each row must be a PersistentObject, or the cast throws.
	 */
	private static ArrayList<Long> ids(ArrayList<?> rows) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Object row : rows) {
			ids.add(((PersistentObject) row).getID());
		}
		return ids;
	}

	@Test
	void theDepartmentsWithRoomsAreThoseThatARoomBelongsTo() throws Exception {
		// Department 93202 is inactive but has a room. 93203 is active but has none.
		TestServer.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (93201, 93200, 1, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (93202, 93200, 2, 0)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (93203, 93200, 3, 1)",
				"insert into DEPARTMENTROOM (DEPARTMENTROOM_ID, DEPARTMENT_ID) values (93204, 93201)",
				"insert into DEPARTMENTROOM (DEPARTMENTROOM_ID, DEPARTMENT_ID) values (93205, 93202)");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);

		// The plain call returns both departments with rooms, the inactive one included. The
		// active flag keeps only 93201.
		assertEquals(Arrays.asList(93201L, 93202L), ids(customerMgr.getDepartmentsWithRooms(93200)));
		assertEquals(Arrays.asList(93201L), ids(customerMgr.getDepartmentsWithActiveRooms(93200, true)));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(93200), SelectionCriteria.AND);
		sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
		// The criteria on CUSTOMER_ID and ACTIVE select the active departments whether or not they
		// have rooms.
		assertEquals(Arrays.asList(93201L, 93203L), ids(customerMgr.dynamicGetDepartmentCollection(sc)));
	}

	@Test
	void aWebUserLimitedToDepartmentsSeesTheActiveDeliveryPointsOfTheirDistributionPoints() throws Exception {
		// Point 93303 is inactive. Distribution point 93304 ties department 93305 to point 93302,
		// and web user 93307 is limited to that department.
		TestServer.execute("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (93301, 93300, 'A', 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (93302, 93300, 'B', 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (93303, 93300, 'C', 0)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DELIVERYPOINT_ID) values (93304, 93305, 93302)",
				"insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (93306, 93307, 93300)",
				"insert into WEBUSERDEPARTMENT (WEBUSERCUSTOMER_ID, DEPARTMENT_ID) values (93306, 93305)");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);

		// User 93308 has no department limit and sees every active point. User 93307 sees only
		// 93302.
		assertEquals(Arrays.asList(93301L, 93302L), ids(customerMgr.getDeliveryPointForWebCustomer(93300, 93308)));
		assertEquals(Arrays.asList(93302L), ids(customerMgr.getDeliveryPointForWebCustomer(93300, 93307)));
	}

	@Test
	void theOnlyActivityOfAProductGroupOfTheCustomerIsNotDeletedAndIsOnceItHasNone() throws Exception {
		// Product group 93603 uses activity 93602, and the customer holds that group. Weighing
		// category 93604 uses a different activity, 93605.
		TestServer.execute("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID) values (93601, 93600, 93602, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (93603, 'G93603', 93602)",
				"insert into PRODUCTGROUPPERCUSTOMER (CUSTOMER_ID, PRODUCTGROUP_ID) values (93600, 93603)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (93604, 'W93604', 93605)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID) values (93606, 93600, 93604)");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);

		// The delete is refused with this message while a product group of the customer refers to
		// the activity.
		ServerArchipelException refused = assertThrows(ServerArchipelException.class, () -> customerMgr.deleteCustomerActivities(93600, 93602, 1, true));
		assertEquals("The record cannot be deleted: product groups of customers refer to it.", refused.getMessage());
		// Once the customer's product-group link is gone, the same delete succeeds and removes the
		// activity.
		TestServer.execute("delete from PRODUCTGROUPPERCUSTOMER where CUSTOMER_ID = 93600");
		customerMgr.deleteCustomerActivities(93600, 93602, 1, true);
		assertEquals("0", TestServer.value("select count(*) from CUSTOMERACTIVITIES where CUSTOMER_ID = 93600"));
	}

	@Test
	void aCustomerHasAWeighingCategoryWhereItsActivityIsProcessedByTheBusinessUnitAndTheInternalOne() throws Exception {
		// The activity is processed by unit 93703 and internally by 93704. The customer's weighing
		// category of that activity is active over the whole range.
		TestServer.execute("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID) values (93701, 93700, 93702, 93703, 93704)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVITY_ID) values (93705, 'W93705', 93702)",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE) values (93706, 93700, 93705, DATE '2020-01-01', DATE '2099-12-31')");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);

		// With 0 as the internal unit, any internal unit is accepted. With 93707, or with
		// processing unit 93707, nothing matches.
		assertTrue(customerMgr.isAnyWeighingCategoryDefinedForCustomer(93700, 93703, 0));
		assertTrue(customerMgr.isAnyWeighingCategoryDefinedForCustomer(93700, 93703, 93704));
		assertFalse(customerMgr.isAnyWeighingCategoryDefinedForCustomer(93700, 93703, 93707));
		assertFalse(customerMgr.isAnyWeighingCategoryDefinedForCustomer(93700, 93707, 0));
		// Both units must match in their own roles. Swapping 93704 into the processing role fails.
		assertTrue(customerMgr.hasCustomerActivitiesProcessedAndInternal(93700, 93703, 93704));
		assertFalse(customerMgr.hasCustomerActivitiesProcessedAndInternal(93700, 93703, 93707));
		assertFalse(customerMgr.hasCustomerActivitiesProcessedAndInternal(93700, 93704, 93704));
		assertEquals(93704, ((CustomerActivities) customerMgr.getAllCustomerActivitiesExtraInfo(93700).get(0)).getInternalProcessingBU().getID());
		// The customer row is added only here, before the search that returns customers.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (93700, 93700, 'Internally processed')");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("internalProcessingBU", SelectionCriteria.EQUAL, Long.valueOf(93704), SelectionCriteria.AND);
		assertEquals(Arrays.asList(93700L), ids(customerMgr.getAllCustomersForSearchField(null, sc, false, false)));
	}

	@Test
	void aProductGroupsNewActivityGoesToTheCustomersOfTheOldOneWithAProductOfTheGroup() throws Exception {
		// behind the web service's licence check (processProductGroup): the delegate that it calls
		TestServer.execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (93901, 'G93901', 93902)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (93903, 'P93903', 93901)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (93904, 93900, 93903)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID) values (93905, 93900, 93902)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID) values (93915, 93910, 93902)");
		IPDCustomerActivities pdCustomerActivities = Main.getBean(IPDCustomerActivities.class);

		// The arguments are the group, the new activity and the old one. Customer 93900 has a
		// product of the group and gets 93906. Customer 93910 has the old activity but no product,
		// so it does not.
		assertTrue(TestServer.inTransaction("test", () -> pdCustomerActivities.addNotDefinedCustActiv(93901, 93906, 93902)));
		assertEquals(Arrays.asList("93900"), TestServer.rows("select CUSTOMER_ID from CUSTOMERACTIVITIES where ACTIVITY_ID = 93906"));
	}

	@Test
	void theSearchFieldsDebtorsAreThoseThatABillingInfoNamesAndADebtorsActiveCustomersCountWhenAsked() throws Exception {
		// Branch 93801 has been inactive since its DATEINACTIVE. It belongs to debtor 93800, and
		// its billing info names 93800 as its debtor.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (93800, 93800, 'Debtor')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DATEINACTIVE) values (93801, 93801, 'Closed branch', 93800, DATE '2020-01-01')",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (93801, 93800)");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("number", SelectionCriteria.GREATER_OR_EQUAL, Long.valueOf(93800), SelectionCriteria.AND);
		sc.addCondition("number", SelectionCriteria.LESS_OR_EQUAL, Long.valueOf(93801), SelectionCriteria.AND);
		// The number criteria keep the search to these two customers. With the third argument
		// true, only debtor 93800 comes back.
		assertEquals(Arrays.asList(93800L, 93801L), ids(customerMgr.getAllCustomersForSearchField(null, sc, false, true)));
		assertEquals(Arrays.asList(93800L), ids(customerMgr.getAllCustomersForSearchField(null, sc, true, true)));
		assertTrue(customerMgr.existsCustomersForDebtor(93800, false));
		// With only active customers asked, the inactive branch does not count, so the debtor has
		// none.
		assertFalse(customerMgr.existsCustomersForDebtor(93800, true));
	}
}
