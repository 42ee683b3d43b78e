/*
 * Runs customer master data through server beans from Main.getBean and managers from
 * ProxyAppServer, against the database that TestServer opens. Each test sets up rows either
 * through genericCreate on HelperMgr or as raw SQL through TestServer.execute, then reads them
 * back through the managers, through TestServer.rows or through a direct JDBC query. All tests
 * share one session and one database and delete nothing afterwards, so each uses its own customer
 * numbers and ids (1001 to 1006, 2001, 4761 and up, 9301 and up) to stay clear of the others.
 * Manager calls that read in the current transaction are handed to TestServer.inTransaction with a
 * label.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.HelperMgr;
import obvatia.bl.PersistentObject;
import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.IWebPortalMgr;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.contract.IContractMgr;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.dal.TransactionManager;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

/**
 * Customer master data through the server's context on an in-memory H2 loaded from schema.sql: a
 * customer with its visit address and its currency (the plant's until it has its own) and the debtor it is billed to, its cost centre and a department with its distribution points (listed
 * on the days the customer is delivered), a customer added with its default department that keeps its own delivery days, and
 * the sales person change by ZIP code, whose test run changes nothing; a web user and its password, which
 * must meet the plant's rules and signs the user in; a budget charged in its period; a customer's price list found on a date.
 */
class CustomerMasterDataTest {

	/**
	 * One session serves every test in the class, opened once before the first of them runs.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	/**
	 * JUnit runs this after the last test even when some failed, so the session is always ended.
	 */
	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Builds a new customer active from 2025-01-01 in business unit 1 and returns the id that
	 * genericCreate gives it; only the ZIP code varies, which the sales person test depends on.
	 */
	private static long createCustomer(long number, String name, String zipCode) throws ServerArchipelException {
		Customer customer = new Customer(-1L);
		customer.setNumber(number);
		customer.setName(name);
		customer.setDateActive(Date.valueOf("2025-01-01"));
		customer.setDefaultBU(new BusinessUnit(1L));
		Address address = new Address(-1L);
		address.setStreet("Main street");
		address.setZipCode(zipCode);
		address.setCity("Springfield");
		customer.setVisitAddress(address);
		return Main.getBean(HelperMgr.class).genericCreate(customer);
	}

	/**
	 * Reads past the managers on a connection of its own, so the value is what was stored, not
	 * what a manager returns.
	 */
	private static Long salesPersonOf(long customerID) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select SALESPERSON_ID from CUSTOMER where CUSTOMER_ID = " + customerID)) {
			// The row is assumed to exist; rs.next() is not checked.
			rs.next();
			long id = rs.getLong(1);
			// getLong gives 0 for an SQL NULL, so wasNull is what tells an unset sales person
			// (null) from an id of 0.
			return rs.wasNull() ? null : Long.valueOf(id);
		}
	}

	@Test
	void aCustomerIsStoredWithItsVisitAddressAndLoadedBack() throws Exception {
		long id = createCustomer(1001, "City hospital", "2000");

		Customer loaded = (Customer) Main.getBean(HelperMgr.class).genericLoad(id, Customer.class);
		assertEquals(1001, loaded.getNumber());
		assertEquals("City hospital", loaded.getName());
		assertEquals(1L, loaded.getDefaultBU().getID());
		assertEquals("2000", loaded.getVisitAddress().getZipCode());
		assertEquals("Springfield", loaded.getVisitAddress().getCity());
		// No currency was set on create, so EUR here comes from the default the customer takes.
		assertEquals("EUR", loaded.getCurrency().getCode());

		// The USD row must exist before the customer points at it as currency 7301.
		TestServer.execute("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS, EXCHANGERATE) values (7301, 'USD', 2, 2, 1)");
		loaded.setCurrency(new Currency(7301));
		// No row for 7303 is inserted; the check below compares only the stored id.
		loaded.setCountyTaxAuthority(new CityCounty(7303));
		Main.getBean(HelperMgr.class).genericStore(loaded);
		loaded = (Customer) Main.getBean(HelperMgr.class).genericLoad(id, Customer.class);
		assertEquals("USD", loaded.getCurrency().getCode());
		assertEquals(7303, loaded.getCountyTaxAuthority().getID());
		// The city tax authority was never set, so storing the county one must leave it empty.
		assertNull(loaded.getCityTaxAuthority());

		// The debtor comes only from this billing info row, which getCustomerRelatedInfo reads
		// together with the name.
		TestServer.execute("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (" + id + ", 7302)");
		Customer related = Main.getBean(CustomerMgr.class).getCustomerRelatedInfo(id);
		assertEquals("City hospital 7302", related.getName() + " " + related.getDebtor().getID());
	}

	@Test
	void anAddedCustomersDefaultDepartmentLeavesTheCustomersDeliveryDaysAsTheyWere() throws Exception {
		Customer customer = new Customer(-1L);
		customer.setNumber(1011);
		customer.setName("Linen and garment hotel");
		customer.setDateActive(Date.valueOf("2025-01-01"));
		customer.setDefaultBU(new BusinessUnit(1L));
		// The market segment is given as a bare PersistentObject with id 0 instead of a typed
		// object.
		customer.setMarketSegment(new PersistentObject(0L));
		customer.setVisitAddress(new Address(-1L));
		customer.setLinenDeliveryDays(new ArrayList<>(List.of(new DeliveryDay(1L))));
		customer.setGarmentDeliveryDays(new ArrayList<>(List.of(new DeliveryDay(4L))));

		// Only the customer is supplied; every other argument of addCustomer is null or 0.
		Main.getBean(CustomerMgr.class).addCustomer(null, customer, null, null, null, null, null, null, null, null, 0L, null);
		// One linen day was set before the add; still one afterwards shows that creating the
		// default department did not add or drop any.
		assertEquals(1, customer.getLinenDeliveryDays().size());
	}

	@Test
	void aCustomersCostCentreDepartmentAndItsDistributionPointsAreStoredAndLoaded() throws Exception {
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		long customerID = createCustomer(1002, "University clinic", "2100");
		CostCenter costCenter = new CostCenter(-1L);
		costCenter.setCustomer(new Customer(customerID));
		costCenter.setCode("CC-OR");
		costCenter.setDescription("Operating rooms");
		long costCenterID = mgr.genericCreate(costCenter);
		Department department = new Department(-1L);
		department.setCustomer(new Customer(customerID));
		department.setNumber(10);
		department.setDescription("Surgery");
		department.setCostCenter(new CostCenter(costCenterID));
		department.setActive(true);
		long departmentID = mgr.genericCreate(department);
		ArrayList<DistributionPoint> points = new ArrayList<>();
		// Points are created as number 2, then 1, so the load order below can be told from the
		// store order.
		for (long number : new long[] { 2, 1 }) {
			DistributionPoint point = new DistributionPoint(-1L);
			point.setDistributionPointNumber(number);
			point.setDescription("Locker " + number);
			point.setActive(true);
			// Each point carries the flag 'I' that genericStoreAll acts on.
			point.setDbFlag('I');
			points.add(point);
		}
		mgr.genericStoreAll(departmentID, points);

		Department loaded = (Department) mgr.genericLoad(departmentID, Department.class);
		assertEquals("Surgery", loaded.getDescription());
		assertEquals(customerID, loaded.getCustomer().getID());
		assertEquals("CC-OR", ((CostCenter) mgr.genericLoad(loaded.getCostCenter().getID(), CostCenter.class)).getCode());
		ArrayList<DistributionPoint> loadedPoints = mgr.genericLoadAll(departmentID, DistributionPoint.class);
		assertEquals(2, loadedPoints.size());
		// Locker 1 comes first although it was stored second, so genericLoadAll does not keep the
		// order the points were stored in.
		assertEquals("Locker 1", loadedPoints.get(0).getDescription());
		// The department was never set on a point; it comes from the departmentID given to
		// genericStoreAll.
		assertEquals(departmentID, loadedPoints.get(1).getDepartment().getID());

		// the customer is delivered on Mondays only: its points are listed for a Monday, not for a Tuesday
		TestServer.execute("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (" + customerID + ", 1, 1)");
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);
		// 2026-01-05 is a Monday and 2026-01-06 a Tuesday, so both points are listed for the first
		// date and none for the second.
		assertEquals(2, TestServer.inTransaction("points", () -> customerMgr.getAllDistributionPointsPerCustomer(customerID, true,
				ABSUtil.fromDateToLong(Date.valueOf("2026-01-05")))).size());
		assertEquals(0, TestServer.inTransaction("points", () -> customerMgr.getAllDistributionPointsPerCustomer(customerID, true,
				ABSUtil.fromDateToLong(Date.valueOf("2026-01-06")))).size());
	}

	@Test
	void theSalesPersonIsSetFromTheZipCodeAndATestRunLeavesIt() throws Exception {
		TestServer.execute("insert into EMPLOYEE (EMPLOYEE_ID, NAME) values (8, 'Bob')");
		// ZIP 2018 starts with the "20" passed below; 3000 does not, so only the first customer is
		// in the change.
		long inZip = createCustomer(2001, "Care home", "2018");
		long otherZip = createCustomer(2002, "Hotel", "3000");
		ICustomerMgr customers = Main.getBean(ICustomerMgr.class);

		// A call with false is the test run: the sales person of the customer in the ZIP range
		// stays null.
		customers.updateSalesPerson(new CallbackObject("salesperson"), 0, "20", 0, -1, "", 8, "Bob", false, null);
		assertNull(salesPersonOf(inZip));

		CallbackObject callback = new CallbackObject("salesperson");
		// With true the change is made; the callback's message reports it and the assertion shows
		// the message when it fails.
		customers.updateSalesPerson(callback, 0, "20", 0, -1, "", 8, "Bob", true, null);
		assertTrue(callback.getMessage().startsWith("Customers changed"), callback.getMessage());
		assertEquals(Long.valueOf(8), salesPersonOf(inZip));
		// The customer outside the ZIP range is left without a sales person.
		assertNull(salesPersonOf(otherZip));
	}

	@Test
	void aBudgetIsStoredAndChargedOnTheInvoicesOfItsPeriodOnly() throws Exception {
		long customerID = createCustomer(1003, "Rehabilitation centre", "2200");
		CustomerBudgetDefinition budget = new CustomerBudgetDefinition(-1L);
		budget.setCustomer(new Customer(customerID));
		budget.setCode("B2026");
		budget.setStartDate(Date.valueOf("2026-01-01"));
		budget.setEndDate(Date.valueOf("2026-12-31"));
		budget.setUsedForInvoicing(true);
		budget.setAmount(1200.0);
		ProxyAppServer.getInstance().getCustomerMgr().genericCreate(budget);

		CustomerMgr mgr = Main.getBean(CustomerMgr.class);
		// The budget runs 2026-01-01 to 2026-12-31; a range from 2026-06-01 overlaps it, one from
		// 2027-01-01 starts after its end.
		assertTrue(mgr.existsCustomerBudgetDefForCust(customerID, ABSUtil.fromDateToLong(Date.valueOf("2026-06-01")),
				ABSUtil.fromDateToLong(Date.valueOf("2027-06-01"))));
		assertFalse(mgr.existsCustomerBudgetDefForCust(customerID, ABSUtil.fromDateToLong(Date.valueOf("2027-01-01")),
				ABSUtil.fromDateToLong(Date.valueOf("2027-06-01"))));
		IPDCustomerBudgetDefinition budgets = Main.getBean(IPDCustomerBudgetDefinition.class);
		// An invoice dated 2026-03-31 lies inside the budget period and gets the budget's 1200.0;
		// one dated 2027-01-31 lies outside and gets nothing.
		ArrayList<?> charged = TestServer.inTransaction("budget", () -> budgets.getCustomerBudgetForInvoice(customerID, Date.valueOf("2026-03-31")));
		assertEquals(1200.0, ((CustomerBudgetDefinition) charged.get(0)).getAmount());
		assertTrue(TestServer.inTransaction("budget", () -> budgets.getCustomerBudgetForInvoice(customerID, Date.valueOf("2027-01-31"))).isEmpty());
	}

	@Test
	void aWebUsersNewPasswordMustMeetThePlantsLengthAndComplexityAndLeaveOutTheLoginName() throws Exception {
		// Plant 1 is given a minimum length of 8 and a complexity of 1, which the web user of
		// plant 1 is held to.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'MINPASSWLENGTH', '8', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (SYSTEMSETTING_SEQ.NEXTVAL, 'PASSWORDCOMPLEXITY', '1', 1)");
		WEBUser webUser = new WEBUser(-1L);
		webUser.setLoginName("ward.nurse");
		webUser.setPlant(new Plant(1L));
		long id = Main.getBean(HelperMgr.class).genericCreate(webUser);
		IWebPortalMgr portal = Main.getBean(IWebPortalMgr.class);

		// "abc12" has 5 characters against a minimum of 8, so the result is 3.
		assertEquals(3, portal.changeWebUserPassword(id, "", "abc12", false));
		// "onlyletters" is long enough but has no digit, so complexity gives 4.
		assertEquals(4, portal.changeWebUserPassword(id, "", "onlyletters", false));
		// "WARD.NURSE7" is long and mixed but holds the login name in another case, so the result
		// is 5.
		assertEquals(5, portal.changeWebUserPassword(id, "", "WARD.NURSE7", false));
		// The first four calls pass an empty old password; "linen2026" meets every rule and is
		// taken (0).
		assertEquals(0, portal.changeWebUserPassword(id, "", "linen2026", false));
		// A wrong old password gives 1 and leaves the password as it was, which the sign-in below
		// proves.
		assertEquals(1, portal.changeWebUserPassword(id, "wrong2026", "linen2027", false));
		assertEquals(id, portal.getWEBUserByLoginInfo("ward.nurse", "linen2026").getID());
	}

	@Test
	void theCustomersPriceListOfATypeIsFoundOnADateWithinItsValidityOnly() throws Exception {
		long customerID = createCustomer(1004, "Spa hotel", "2300");
		TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE) values (1004, 'SALES-SPA', 4)",
				"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE,"
						+ " DATEINACTIVE) values (1004, " + customerID + ", 1004, 4, 1, DATE '2026-01-01', DATE '2026-06-30')");
		IContractMgr contracts = ProxyAppServer.getInstance().getContractMgr();

		// The validity runs 2026-01-01 to 2026-06-30; its last day still finds the list, so the
		// end date counts as inside.
		assertEquals(1004, contracts.getPriceListPerCustomer(customerID, 4, 1004, ABSUtil.fromDateToLong(Date.valueOf("2026-06-30"))).getID());
		// The day after the validity ends finds nothing.
		assertNull(contracts.getPriceListPerCustomer(customerID, 4, 1004, ABSUtil.fromDateToLong(Date.valueOf("2026-07-01"))));
		// A date inside the validity but price type 2 instead of the list's 4 finds nothing.
		assertNull(contracts.getPriceListPerCustomer(customerID, 2, 1004, ABSUtil.fromDateToLong(Date.valueOf("2026-03-01"))));
	}

	@Test
	void aCustomerWithAnOutstandingWorkOrderIsNotDeletedUntilTheWorkOrderIsCompleted() throws Exception {
		long customerID = createCustomer(1005, "Dental practice", "2400");
		// A work order of origin 3 with no completion date is what blocks the delete.
		TestServer.execute("insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, ORIGIN) values (1005, " + customerID + ", 3)");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();

		// The refusal comes back as an exception whose message names the outstanding work orders;
		// String.valueOf keeps a null message from failing the check itself.
		Exception refused = assertThrows(Exception.class, () -> customers.deleteCustomer(customerID));
		assertTrue(String.valueOf(refused.getMessage()).contains("outstanding manual work orders"), refused.getMessage());
		// Setting a completion date clears the block, so the same delete then succeeds and the
		// customer can no longer be found.
		TestServer.execute("update WORKORDER set COMPLETIONDATE = DATE '2026-01-05' where WORKORDER_ID = 1005");
		customers.deleteCustomer(customerID);
		assertNull(Main.getBean(CustomerMgr.class).getCustomerRelatedInfo(customerID));
	}

	@Test
	void aDeliverySchemeIsStoredWithItsNewRouteStopWhichDeliversOnTheSchemesDay() throws Exception {
		long customerID = createCustomer(1006, "Nursing home", "2500");
		// Route 4501 runs on DAYOFWEEK 1, the same day id as the Monday scheme below.
		TestServer.execute("insert into ROUTE (ROUTE_ID, ROUTENUMBER, BUSINESSUNIT_ID, DAYOFWEEK) values (4501, 45, 1, 1)");
		RouteStop routeStop = new RouteStop(-1L);
		routeStop.setRoute(new Route(4501));
		routeStop.setStopNumber(4);
		// The stop has no id yet and carries the flag 'I', so it is created together with the
		// scheme.
		routeStop.setDbFlag('I');
		CustomerDeliveryScheme monday = new CustomerDeliveryScheme(1L);
		monday.setDay(new Day(1));
		monday.setAllRoutes(new ArrayList<>(List.of(routeStop)));
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		long activeFrom = ABSUtil.fromDateToLong(Date.valueOf("2026-01-01"));

		// Day 1 is given both on the scheme and in the list of days passed, and the schemes take
		// effect from 2026-01-01.
		assertTrue(customers.storeCustomerDeliverySchemes(customerID, 1, new ArrayList<>(List.of(monday)), new ArrayList<>(List.of(new Day(1))), activeFrom));
		CustomerDeliverySchemePerWeek scheme = (CustomerDeliverySchemePerWeek) customers.getAllCustomerDeliverySchemes(customerID, true, activeFrom).get(0);
		assertEquals("WEEKLY 1", scheme.getCode() + " " + ((Day) scheme.getAllDays().get(0)).getID());
		RouteStop stored = (RouteStop) scheme.getAllRoutes().get(0);
		assertEquals(4, stored.getStopNumber());
		// Asked for 2025-12-31, a day before activeFrom, no scheme has a route, so the new stop
		// applies only from activeFrom on.
		assertTrue(customers.getAllCustomerDeliverySchemes(customerID, true, ABSUtil.fromDateToLong(Date.valueOf("2025-12-31"))).stream()
				.allMatch(other -> ((CustomerDeliverySchemePerWeek) other).getAllRoutes().isEmpty()));

		Date next = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDateForRouteStop(System.currentTimeMillis(), stored.getID(),
				Calendar.MONDAY, -1));
		assertEquals(DayOfWeek.MONDAY, next.toLocalDate().getDayOfWeek());
		// The date must be a Monday and earlier than now plus 8 days, i.e. at most a week away.
		assertTrue(next.toLocalDate().isBefore(LocalDate.now().plusDays(8)));
	}

	@Test
	void aCustomersEDIInfoIsReadAndItsFlagsStored() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (4761, 47061, 'Port office')",
				"insert into CUSTOMEREDIINFO (CUSTOMEREDIINFO_ID, CUSTOMER_ID, ATTACHPDF) values (4762, 4761, 'Y')");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		CustomerEDIInfo info = (CustomerEDIInfo) customers.getCustomerEDIInfo(4761L);
		// The stored 'Y' in ATTACHPDF is read back as true.
		assertTrue(info.isAttachPDF());

		// The four booleans are stored as N or Y in the column order of the query below; the
		// expected row "N Y N Y" matches false, true, false, true.
		customers.updateCustomerEdiValues(info.getID(), false, true, false, true);
		assertEquals(List.of("N Y N Y"), TestServer.rows("select ATTACHPDF, EXCEPTEXPORTUNDECLARED, EXPORTWEIGHTSONLINE, EXPORTWEIGHTSONHEADER from CUSTOMEREDIINFO where CUSTOMER_ID = 4761"));
	}

	@Test
	void theCustomersOfTheRoutesDrivenOnTheDateGetOrderFormsByTheirCommunicationMethod() throws Exception {
		TestServer.execute("insert into COMMUNICATIONMETHOD (COMMUNICATIONMETHOD_ID, CODE) values (4771, 'MAIL')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, COMMUNICATIONMETHOD_ID) values (4772, 47072, 'Bay inn', 4771)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER) values (4773, 77)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID) values (4774, 4773, 4772)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (4775, 4773, 1, DATE '2026-04-07')");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		long day = ABSUtil.fromDateToLong(Date.valueOf("2026-04-07"));
		// Customer number 47072 lies in 47000 to 47999 and route number 77 in 70 to 79, and the
		// route is driven on 2026-04-07, so the customer is found.
		ArrayList found = customers.getCustomersToPrintOrderForm(day, 0, "", "", 70, 79, 47000, 47999, "", "", 0, 1);
		assertEquals(List.of(47072L), List.of(((Customer) found.get(0)).getNumber()));
		// The same call with "N" in place of the empty string finds no customer.
		assertTrue(customers.getCustomersToPrintOrderForm(day, 0, "", "", 70, 79, 47000, 47999, "N", "", 0, 1).isEmpty());
	}

	@Test
	void aCustomersInvoiceAppendixesAreStoredReadBackWithTheirTypeAndDeleted() throws Exception {
		TestServer.execute("insert into INVOICEAPPENDIX (INVOICEAPPENDIX_ID, INVOICEAPPENDIXTYPE) values (9301, 4)");
		CustomerInvoiceAppendix appendix = new CustomerInvoiceAppendix();
		appendix.setInvoiceAppendix(new InvoiceAppendix(9301));
		appendix.setDbFlag('I');
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();

		// The appendix of type 4 is stored for customer id 9302 with the flag 'I'.
		customers.storeAllCustomerInvoiceAppendixes(9302, new ArrayList<>(List.of(appendix)));
		ArrayList stored = customers.loadAllCustomerInvoiceAppendixes(9302);
		assertEquals(1, stored.size());
		// The type is not set on the appendix stored; it is read back from the INVOICEAPPENDIX
		// row.
		assertEquals(4, ((CustomerInvoiceAppendix) stored.get(0)).getInvoiceAppendix().getInvoiceAppendixType());
		// The appendix is deleted by customer and appendix id together, leaving none for the
		// customer.
		customers.deleteCustomerInvoiceAppendix(9302, 9301);
		assertTrue(customers.loadAllCustomerInvoiceAppendixes(9302).isEmpty());
	}

	@Test
	void enforcedPrepChargePricesDropTheFutureOnesAndUpdateAPriceOfTheSameStart() throws Exception {
		// Two prices exist before: one starting 2025-01-01 at 1 and one starting 2099-01-01 at 9.
		TestServer.execute("insert into CUSTOMERPREPCHARGE (CUSTOMERPREPCHARGE_ID, CUSTOMER_ID, REASONCODE_ID, STARTDATE, PRICE) values (9303, 9304, -1, DATE '2025-01-01', 1)",
				"insert into CUSTOMERPREPCHARGE (CUSTOMERPREPCHARGE_ID, CUSTOMER_ID, REASONCODE_ID, STARTDATE, PRICE) values (9305, 9304, -1, DATE '2099-01-01', 9)");
		CustomerPrepCharge price = new CustomerPrepCharge();
		price.setCustomer(new Customer(9304));
		price.setReasonCodeID(-1);
		price.setStartDate(Date.valueOf("2025-01-01"));
		price.setPrice(2.5);

		// One price is enforced, starting 2025-01-01 at 2.5.
		ProxyAppServer.getInstance().getCustomerMgr().enforceCustomerPrepChargePrices(9304, new ArrayList<>(List.of(price)));
		// A single row is left: the price of the same start now reads 2.5 and the 2099 price is
		// gone.
		assertEquals(List.of("2025-01-01 2.5"), TestServer.rows("select STARTDATE, PRICE from CUSTOMERPREPCHARGE where CUSTOMER_ID = 9304"));
	}
}
