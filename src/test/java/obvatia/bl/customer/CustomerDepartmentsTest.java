/*
 * Drives the customer manager through ProxyAppServer against rows seeded with TestServer.start or
 * created through the manager itself. Results are checked through the manager, through data-access
 * beans run in TestServer.inTransaction, or with raw SQL through TestServer.rows. Each test keeps
 * to its own id range. The department test depends on its own order of steps: the customer,
 * delivery point and cost centre must exist before addDepartment, and the standard delivery lines
 * can only be inserted once the new point's standard delivery exists.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

/**
 * The customer screens' calls to the customer manager over the client's bridge: a customer with a delivery
 * point gets a department, which brings its first distribution point with its standard delivery; the
 * departments grid, the distribution point screen (with the point's budget protection) and the cost-centre (of the customer, of a group) and
 * delivery-point lists read them back; inactivating a point's standard-delivery lines ends those in force; the grid's occupancy and days
 * are stored. The combo boxes list a customer's contact persons, the payment terms (those that criteria select) and delivery schemes; a
 * plant's non-business days are listed per year, a customer's closed day is stored with its stops. A postal code
 * gives its places; a CRM record gets its chain, national account and status; imported purchase orders and their
 * invoice line types are written to their contract.
 */
class CustomerDepartmentsTest {

	@Test
	void aDepartmentIsAddedWithItsFirstDistributionPointAndReadBackByTheScreens() throws Exception {
		// A default plant department for plant 1, seeded before the department is added.
		TestServer.start("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, CODE, ISDEFAULT, PLANT_ID) values (4001, 'LINEN', 1, 1)");
		ICustomerMgr mgr = ProxyAppServer.getInstance().getCustomerMgr();
		// The -1 id is replaced with the id genericCreate returns. Without setID, the delivery
		// point, cost centre and department below, which take this object as their customer, would
		// carry -1.
		Customer customer = new Customer(-1L);
		customer.setNumber(4702);
		customer.setName("Harbour hotel");
		customer.setDateActive(Date.valueOf("2025-01-01"));
		customer.setDefaultBU(new BusinessUnit(1L));
		long customerID = mgr.genericCreate(customer);
		customer.setID(customerID);
		// Created before the department, since the assertions below expect the department's first
		// distribution point to be linked to this delivery point.
		DeliveryPoint deliveryPoint = new DeliveryPoint(-1L);
		deliveryPoint.setCustomer(customer);
		deliveryPoint.setCode("MAIN");
		deliveryPoint.setDescription("Main entrance");
		deliveryPoint.setActive(true);
		long deliveryPointID = mgr.genericCreate(deliveryPoint);
		CostCenter costCenter = new CostCenter(-1L);
		costCenter.setCustomer(customer);
		costCenter.setCode("CC-K");
		costCenter.setDescription("Kitchen");
		long costCenterID = mgr.genericCreate(costCenter);

		Department department = new Department(-1L);
		department.setCustomer(customer);
		department.setNumber(10);
		department.setDescription("Kitchen");
		// Only the cost centre's id is set, yet the grid below must show its code CC-K and
		// description, so those come from the stored row.
		department.setCostCenter(new CostCenter(costCenterID));
		department.setActive(true);
		// addDepartment is used rather than genericCreate because the assertions below expect it
		// to also create exactly one distribution point, numbered 1, on the customer's delivery
		// point.
		long departmentID = mgr.addDepartment(department);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, customerID, SelectionCriteria.AND);
		// The grid is a data container whose rows are fetched separately by its uuid, with the two
		// null arguments and 100 as given. One row is expected for the single department.
		DTORemoteDataContainerInfo grid = mgr.getDepartmentsDataContainer(sc);
		ArrayList<?> rows = ProxyAppServer.getInstance().getRows(grid.getUuid(), null, null, 100);
		assertEquals(1, rows.size());
		// the row's cost centre code and description (after the id, number, customer number and description)
		assertEquals(List.of("CC-K", "Kitchen"), ((List<?>) rows.get(0)).subList(4, 6));
		// The container is destroyed once its rows are read, before the test moves on to generic
		// loads.
		mgr.destroyDepartmentsDataContainer();
		Department loaded = (Department) mgr.genericLoad(departmentID, Department.class);
		assertEquals("Kitchen", loaded.getDescription());
		SelectionCriteria ofDepartment = new SelectionCriteria();
		ofDepartment.addCondition("DEPARTMENT_ID", SelectionCriteria.EQUAL, departmentID, SelectionCriteria.AND);
		// All points of the department, found by DEPARTMENT_ID; a second point here would mean
		// addDepartment created more than one.
		ArrayList<?> points = mgr.genericGetAll(ofDepartment, DistributionPoint.class);
		assertEquals(1, points.size());
		// The listed point is loaded again by its id. This loaded instance is the one that gets
		// the barcode and protection and is passed to the update.
		DistributionPoint dip = (DistributionPoint) mgr.genericLoad(((DistributionPoint) points.get(0)).getID(), DistributionPoint.class);
		assertEquals(1, dip.getDistributionPointNumber());
		assertEquals(deliveryPointID, dip.getDeliveryPoint().getID());
		// the new point's standard delivery, with a line in force and one that ended, which keeps its end
		long standardDeliveryID = TestServer.inTransaction("sd", () -> ((StandardDelivery) Main.getBean(IPDStandardDelivery.class)
				.getDeliveryStandard(dip.getID(), (byte) 1)).getID());
		TestServer.execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, DATEACTIVE) values (4001, "
				+ standardDeliveryID + ", DATE '2025-01-01')", "insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID,"
				+ " DATEACTIVE, DATEINACTIVE) values (4002, " + standardDeliveryID + ", DATE '2025-01-01', DATE '2025-06-01')");
		// B-1 is stored by the update below and is what the uniqueness checks further down look
		// for.
		dip.setProofOfVisitBarcode("B-1");
		// the point's budget protection, saved with the point under its id, as the distribution point screen loads it
		DistribPointBgProtection protection = new DistribPointBgProtection();
		protection.setGarmentRepair(true);
		dip.setDistributionPointBgProtection(protection);
		mgr.updateDistributionPointInactivateSDL(dip, true);
		protection = (DistribPointBgProtection) mgr.genericLoad(dip.getID(), DistribPointBgProtection.class);
		assertTrue(protection.isGarmentRepair());
		// Only garment repair was set before the save, so garment loss must read back false.
		assertFalse(protection.isGarmentLoss());
		// The ends are compared in the order getCollection returns the lines: 4001 first with
		// today's date, then 4002 with its own end.
		assertEquals(List.of(Date.valueOf(LocalDate.now()), Date.valueOf("2025-06-01")), TestServer.inTransaction("sdl", () -> {
			List<Date> ends = new ArrayList<>();
			SelectionCriteria ofStandardDelivery = new SelectionCriteria();
			ofStandardDelivery.addCondition("STANDARDDELIVERY_ID", SelectionCriteria.EQUAL, standardDeliveryID, SelectionCriteria.AND);
			for (Object line : Main.getBean(IPDStandardDeliveryLine.class).getCollection(ofStandardDelivery))
				ends.add(((StandardDeliveryLine) line).getDateInactive());
			return ends;
		}));
		// Passing the point's own id gives true. Passing -1, as for a point not yet stored, gives
		// false because this point already carries B-1.
		assertTrue(mgr.isBarcodeUniquePerCustomer(customerID, "B-1", dip.getID()));
		assertFalse(mgr.isBarcodeUniquePerCustomer(customerID, "B-1", -1L));

		// The customer's only cost centre, compared by code through the codes helper.
		assertEquals(List.of("CC-K"), codes(mgr.getAllCostCentersPerCustomer(customerID)));
		// the cost centres of a group: those that name it, of any customer
		TestServer.execute("insert into COSTCENTERGROUP (COSTCENTERGROUP_ID, CUSTOMER_ID, CODE) values (4701, " + customerID + ", 'G-K')",
				"insert into COSTCENTERGROUP (COSTCENTERGROUP_ID, CUSTOMER_ID, CODE) values (4702, " + customerID + ", 'G-L')",
				"update COSTCENTER set COSTCENTERGROUP_ID = 4701 where COSTCENTER_ID = " + costCenterID);
		// Group 4701 now holds CC-K, while group 4702 of the same customer holds none. The
		// grouping therefore follows COSTCENTERGROUP_ID, not the customer.
		assertEquals(List.of("CC-K"), codes(mgr.getAllCostCentersPerGroup(4701)));
		assertEquals(List.of(), codes(mgr.getAllCostCentersPerGroup(4702)));
		// The one delivery point, created active above; "Y" is passed as it stands.
		assertEquals(1, mgr.getAllDeliveryPointsPerCustomer(customerID, "Y").size());
		// 4702 is the customer number set above, not an id. The customer found must be the one
		// genericCreate stored.
		Customer found = mgr.loadCustForSearchField(4702, false);
		assertEquals(customerID, found.getID());

		// the grid's days: the department is kept from the customer's Wednesday delivery
		TestServer.execute("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (" + customerID + ", 1, 1)",
				"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (" + customerID + ", 2, 3)");
		// Day 1 is stored with delivery-day type 1 and day 3 with type 2. The two calls are
		// joined, type 1 first, so the list holds both days.
		ArrayList<?> customerDays = mgr.getDeliveryDaysPerCustomer(customerID, 1);
		customerDays.addAll(mgr.getDeliveryDaysPerCustomer(customerID, 2));
		assertEquals(List.of(new Day(1), new Day(3)), customerDays);
		// A fresh Department with only its id, customer, occupancy and delivery days set. The
		// update is expected to store occupancy 80 and only day 1, leaving day 3 off the
		// department.
		Department changed = new Department(departmentID);
		changed.setCustomer(customer);
		changed.setOccupancy((short) 80);
		changed.setAllDeliveryDays(new ArrayList<>(List.of(new Day(1))));
		mgr.updateDepartments(new ArrayList<>(List.of(changed)));
		loaded = (Department) mgr.genericLoad(departmentID, Department.class);
		assertEquals(80, loaded.getOccupancy());
		assertEquals(List.of(new Day(1)), loaded.getAllDeliveryDays());

		// Afterwards the original CUSTOMER_ID criteria find no department, as the customer had
		// only this one.
		mgr.deleteDepartment(departmentID);
		assertFalse(mgr.genericGetAll(sc, Department.class).iterator().hasNext());
	}

	@Test
	void theComboBoxesOfTheCustomerScreensListItsContactPersonsThePaymentTermsAndTheDeliverySchemes() throws Exception {
		// The one payment terms row this test inserts; the empty-criteria read below expects it to
		// come first.
		TestServer.start("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (4001, 'NET30', 30)");
		// The id genericCreate returns goes straight into setID, so the contact persons created
		// below link to the stored customer.
		Customer customer = new Customer(-1L);
		customer.setNumber(4002);
		customer.setName("Dental practice");
		customer.setDefaultBU(new BusinessUnit(1L));
		customer.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(customer));
		// Two contact persons, only the first of them active. The loop below suffixes the inactive
		// one's name with " (inactive)".
		for (String name : new String[] { "Ann", "Bert" }) {
			ContactPerson contactPerson = new ContactPerson(-1L);
			contactPerson.setCustomer(customer);
			contactPerson.setName(name);
			contactPerson.setActive(name.equals("Ann"));
			ProxyAppServer.getInstance().getCustomerMgr().genericCreate(contactPerson);
		}

		SelectionCriteria ofCustomer = new SelectionCriteria();
		ofCustomer.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, customer.getID(), SelectionCriteria.AND);
		List<String> names = new ArrayList<>();
		// The expected list fixes the order genericGetAll must return: the active person before
		// the inactive one.
		for (Object o : ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(ofCustomer, ContactPerson.class))
			names.add(((ContactPerson) o).getName() + (((ContactPerson) o).isActive() ? "" : " (inactive)"));
		assertEquals(List.of("Ann", "Bert (inactive)"), names);
		// Empty criteria select all payment terms, and the NET30 row with 30 net payment days must
		// come first.
		PaymentTerms net30 = (PaymentTerms) ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(new SelectionCriteria(), PaymentTerms.class).get(0);
		assertEquals(30, net30.getNetPaymentDays());
		SelectionCriteria byCode = new SelectionCriteria();
		byCode.addCondition("CODE", SelectionCriteria.EQUAL, "NET30", SelectionCriteria.AND);
		assertEquals(List.of(4001L), ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(byCode, PaymentTerms.class).stream()
				.map(terms -> ((PaymentTerms) terms).getID()).collect(Collectors.toList()));
		// The CODE condition is replaced rather than added to, so the criteria now ask only for
		// NET99, which no row has.
		byCode.addConditionWithDeletePrevious("CODE", SelectionCriteria.EQUAL, "NET99", SelectionCriteria.AND);
		assertTrue(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(byCode, PaymentTerms.class).isEmpty());
		// Read through the contract manager with null criteria. No scheme is inserted by this
		// test, so the expected frequency 1 is that of the first scheme already present.
		DeliveryScheme weekly = (DeliveryScheme) ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, DeliveryScheme.class).get(0);
		assertEquals(1, weekly.getFrequency());
	}

	@Test
	void thePlantsNonBusinessDaysOfTheChosenYearAreListedByTheirDay() throws Exception {
		// Rows 4001 and 4002 are plant 1's days in 2026, inserted out of date order. Row 4003
		// falls in 2027 and 4004 has parent type 2. The query for plant 1 and 2026 must return
		// only the first two, with 1 January before 25 December.
		TestServer.start("insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, PARENTOBJTYPE, PARENT_ID, NONBUSINESSDATE) values (4001, 1, 1, DATE '2026-12-25')",
				"insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, PARENTOBJTYPE, PARENT_ID, NONBUSINESSDATE) values (4002, 1, 1, DATE '2026-01-01')",
				"insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, PARENTOBJTYPE, PARENT_ID, NONBUSINESSDATE) values (4003, 1, 1, DATE '2027-01-01')",
				"insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, PARENTOBJTYPE, PARENT_ID, NONBUSINESSDATE) values (4004, 2, 1, DATE '2026-05-01')");

		List<LocalDate> days = new ArrayList<>();
		// getNonBusinessDay holds an epoch day, turned back into a LocalDate for the comparison.
		for (Object o : ProxyAppServer.getInstance().getCustomerMgr().getAllPlantNonBusinessDays(1L, 2026))
			days.add(LocalDate.ofEpochDay(((NonBusinessDay) o).getNonBusinessDay()));
		assertEquals(List.of(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 25)), days);
	}

	@Test
	void aCustomersClosedDayIsStoredWithAStopOfItsStandardDeliveriesAndReadBackInItsYear() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (4741, 47041, 'Dune hotel')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (4742, 4741, 1)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (4743, 4744)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID) values (4745, 4743, 4742)");
		ICustomerMgr mgr = ProxyAppServer.getInstance().getCustomerMgr();
		NonBusinessDay closed = new NonBusinessDay(-1L);
		closed.setCustomer(new Customer(4741L));
		// The day is set as an int epoch day, the same form getNonBusinessDay returns.
		closed.setNonBusinessDay((int) LocalDate.of(2026, 5, 1).toEpochDay());
		closed.setCloseStatus(1);
		closed.setDbFlag('I');
		// Called with true; the last assertion expects a stop on point 4744 in
		// TEMPORARYDELIVERYSTOP that starts and ends on the closed day.
		mgr.storeNonBusinessDaysAndTempStops(new ArrayList<>(List.of(closed)), true);

		// Read back per customer and year: 2026 holds only this one day.
		ArrayList days = mgr.getAllCustomerNonBusinessDays(4741L, 2026);
		assertEquals(1, days.size());
		assertEquals(LocalDate.of(2026, 5, 1), LocalDate.ofEpochDay(((NonBusinessDay) days.get(0)).getNonBusinessDay()));
		assertEquals(List.of("4744 2026-05-01 2026-05-01"), TestServer.rows("select DISTRIBUTIONPOINT_ID, STARTDATE, ENDDATE from TEMPORARYDELIVERYSTOP where CUSTOMER_ID = 4741"));
	}

	@Test
	void aSubCustomerUsesTheDeliveryPointAndRouteOfItsMainCustomer() throws Exception {
		// Employment 4757 ties the main customer's delivery point 4753 to distribution point 4756
		// of the sub customer's department 4755. It is the only seeded row linking GATE to the sub
		// customer.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (4751, 47051, 'Main yard')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (4752, 47052, 'Sub crew')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (4753, 4751, 'GATE', 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (4754, 4752, 'OWN', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (4755, 4752, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (4756, 4755, 1, 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DELIVERYPOINT_ID, DISTRIBUTIONPOINT_ID) values (4757, 4753, 4756)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER) values (4758, 47)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID) values (4759, 4758, 4751, 4753)");
		ICustomerMgr mgr = ProxyAppServer.getInstance().getCustomerMgr();
		List<String> points = new ArrayList<>();
		// The expected list holds the main customer's GATE next to the sub customer's own OWN.
		for (DeliveryPoint point : mgr.getAllDeliveryPointsPerCustomerForMainCustomerDeliveryPoints(4752L, new SelectionCriteria()))
			points.add(point.getCode());
		assertEquals(List.of("GATE", "OWN"), points);
		assertEquals("Main yard", mgr.loadDeliveryPointInfoInclMainCustomer(4753L).getCustomer().getName());
		// The stop of route 4758 at 4753 belongs to the main customer 4751. Asked for the sub
		// customer 4752, the route with number 47 is found; asked for 4751 itself, the result is
		// null.
		assertEquals(47, mgr.findRouteAtMainCustomer(4752L, 4758L, 4753L).getRouteNumber());
		assertEquals(null, mgr.findRouteAtMainCustomer(4751L, 4758L, 4753L));
	}

	@Test
	void aWebUsersDepartmentCountAndDepartmentsByCostCentreAreThoseHeIsLimitedTo() throws Exception {
		// Department 45111 has cost centre N and 45112 has cost centre S. WEBUSERDEPARTMENT limits
		// the web user's customer link 45141 to 45112.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (45101, 45101, 'Ward hospital')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (45121, 45101, 'N'), (45122, 45101, 'S')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, COSTCENTER_ID, ACTIVE) values"
						+ " (45111, 45101, 1, 'Ward North', 45121, 1), (45112, 45101, 2, 'Ward South', 45122, 1)",
				"insert into WEBUSER (WEBUSER_ID, LOGINNAME, PLANT_ID) values (45131, 'south.web', 1)",
				"insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (45141, 45131, 45101)",
				"insert into WEBUSERDEPARTMENT (WEBUSERCUSTOMER_ID, DEPARTMENT_ID) values (45141, 45112)");
		ICustomerMgr mgr = ProxyAppServer.getInstance().getCustomerMgr();

		// The count is 1 of the customer's 2 departments: the one the web user is limited to.
		assertEquals(1, mgr.countDepartmentsForWebMoveEmployment(45131, 45101));
		// By cost centre S, the user's department 45112 is found. By N nothing is found, since
		// 45111 is not among the user's departments.
		assertEquals(List.of(new Department(45112)), mgr.getDepartmentsByCostCenterForWeb(45101, 45131, 45122));
		assertTrue(mgr.getDepartmentsByCostCenterForWeb(45101, 45131, 45121).isEmpty());
	}

	/**
	 * Maps cost centres to their codes in the order the manager returned them, so the assertions
	 * compare strings rather than CostCenter objects.
	 */
	private static List<String> codes(ArrayList<CostCenter> costCenters) {
		List<String> codes = new ArrayList<>();
		for (CostCenter cc : costCenters)
			codes.add(cc.getCode());
		return codes;
	}

	@Test
	void theDistributionPointsOfADepartmentByItsIdAndByTheNumbersOfCustomerAndDepartment() throws Exception {
		// Department 4732 has number 3 under customer number 47031. Its point 4733 (number 1) is
		// active and 4734 (number 2) is not. Only 4733 has an allocation status: 2, for schedule 7
		// on 2026-03-02.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (4731, 47031, 'Lake hotel')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (4732, 4731, 3)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (4733, 4732, 1, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (4734, 4732, 2, 0)",
				"insert into ALLOCATIONSTATUS (ALLOCATIONSTATUS_ID, ALLOCATIONDATE, DISTRIBUTIONPOINT_LINK_ID, STOCKCOUNTSCHEDULE_LINK_ID, STATUS) values (4735, DATE '2026-03-02', 4733, 7, 2)");
		ICustomerMgr mgr = ProxyAppServer.getInstance().getCustomerMgr();

		// The three-argument call returns 4733 alone, with its department filled in with number 3.
		List<DistributionPoint> active = mgr.getAllDistributionPointsPerDepartment(4732, true, true);
		assertEquals(1, active.size());
		assertEquals(3, active.get(0).getDepartment().getNumber());
		// The four-argument call returns both points, the inactive one included.
		assertEquals(2, mgr.getAllDistributionPointsPerDepartment(4732, false, false, true).size());
		// Looked up by customer number 47031 and department number 3, not by ids; the second entry
		// is 4734. Department number 4 does not exist and gives an empty list.
		assertEquals(4734, mgr.getAllLinkDistributionPointsPerDepartment(47031, 3).get(1).getID());
		assertTrue(mgr.getAllLinkDistributionPointsPerDepartment(47031, 4).isEmpty());
		// Only 4733 is active, so there is one entry, carrying status 2 from the row for schedule
		// 7. For schedule 8, which has no row, the status comes back as -1.
		List<DepartmentStockForWeb> stocks = mgr.getAllActiveDistrPointsForCustWithAllocationStatus(4731, 7, Date.valueOf("2026-03-02").getTime());
		assertEquals(1, stocks.size());
		assertEquals(2, stocks.get(0).getAllocationStatus());
		assertEquals(-1, mgr.getAllActiveDistrPointsForCustWithAllocationStatus(4731, 8, Date.valueOf("2026-03-02").getTime()).get(0).getAllocationStatus());
	}

	@Test
	void aPostalCodeGivesItsPlacesAndACrmRecordGetsItsChainNationalAccountAndStatus() throws Exception {
		// Postal code 2000 is seeded for country 77401 only, so the lookup for 77402 finds
		// nothing.
		TestServer.start("insert into POSTALCODE (POSTALCODE_ID, COUNTRY_ID, POSTALCODE, CITY, STATE) values (77401, 77401, '2000', 'Antwerp', 'AN')",
				"insert into CUSTOMERINTERFACE (CUSTOMERINTERFACE_ID, RECNUM, PLANTNUMBER, DELTOCUSTOMER, CHAINCODE, NATIONALACCOUNTCODE)"
						+ " values (77401, 77401, 'P1', 77461, 'CH77401', 'NA77401')");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();
		Address place = (Address) customerMgr.getPostalCode("2000", 77401).get(0);
		assertEquals("2000 Antwerp AN", place.getZipCode() + " " + place.getCity() + " " + place.getState());
		assertTrue(customerMgr.getPostalCode("2000", 77402).isEmpty());

		// The record's fields mirror the seeded CUSTOMERINTERFACE row 77401.
		CustomerInterface record = new CustomerInterface(77401);
		record.setRecnum(77401);
		record.setPlantNumber("P1");
		record.setDelToCustomer(77461);
		record.setChainCode("CH77401");
		record.setNationalAccountCode("NA77401");
		// Expected afterwards: exactly one CHAIN with code CH77401, one NATIONALACCOUNT with
		// NA77401, and CHAINANDNATIONALACCOUNT set to 1 on the row.
		customerMgr.addChainAndNationalAccount(record);
		assertEquals(List.of("1 1 1"), TestServer.rows("select (select count(*) from CHAIN where CODE = 'CH77401'), (select count(*) from NATIONALACCOUNT"
				+ " where CODE = 'NA77401'), CHAINANDNATIONALACCOUNT from CUSTOMERINTERFACE where RECNUM = 77401"));
		// Plant code P1 and customer number 77461 are the PLANTNUMBER and DELTOCUSTOMER of the
		// seeded record.
		Plant plant = new Plant(1);
		plant.setCode("P1");
		Customer customer = new Customer(77401);
		customer.setNumber(77461);
		// With the flag cleared on the record, the change call must write CHAINANDNATIONALACCOUNT
		// 0. updateStatusForCRMI then sets STATUS 2 on the record found by customer number 77461,
		// plant P1 and record number 77401.
		record.setChainAndNationalAccount(false);
		customerMgr.changeChainAndNationalAccount(record, plant, customer);
		customerMgr.updateStatusForCRMI(77461, "P1", 77401, 2);
		assertEquals(List.of("0 2"), TestServer.rows("select CHAINANDNATIONALACCOUNT, STATUS from CUSTOMERINTERFACE where RECNUM = 77401"));
	}

	@Test
	void importedPurchaseOrdersAndTheirInvoiceLineTypesAreWrittenToTheContract() throws Exception {
		// Import row 77411 names the existing contract C77411; 77412 names NONE, a code no
		// contract has.
		TestServer.start("insert into CONTRACT (CONTRACT_ID, CODE) values (77411, 'C77411')",
				"insert into IMP_CONTRACTPO (IMP_CONTRACTPO_ID, CONTRACTCODE, PURCHASEORDERNUMBER, STARTDATE, VALUE) values (77411, 'C77411', 'PO-1', DATE '2026-01-01', 900)",
				"insert into IMP_CONTRACTPO (IMP_CONTRACTPO_ID, CONTRACTCODE, PURCHASEORDERNUMBER, VALUE) values (77412, 'NONE', 'PO-2', 100)",
				"insert into IMP_CONTRACTPOINVLINETYPE (IMP_CONTRACTPOINVLINETYPE_ID, CONTRACTCODE, PURCHASEORDERNUMBER, INVOICELINETYPE_ID)"
						+ " values (77411, 'C77411', 'PO-1', 13)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();
		// Called with 77411 and 1, each direct import returns 1.
		assertEquals(1, customerMgr.processDirectImp_ContractPO(77411, 1));
		assertEquals(1, customerMgr.processDirectImp_ContractPOInvLnType(77411, 1));
		// The value changes from 900 to 950 before the reprocess, which takes the import ids as
		// one comma-separated string.
		TestServer.execute("update IMP_CONTRACTPO set VALUE = 950 where IMP_CONTRACTPO_ID = 77411");
		customerMgr.reprocessImp_ContractPO("77411,77412");
		customerMgr.reprocessImp_ContractPOInvLineType("77411");

		// A single joined row with value 950.0 shows the reprocess updated the purchase order
		// written by the first import instead of adding a second one. It also shows the order kept
		// invoice line type 13.
		assertEquals(List.of("PO-1 950.0 13"), TestServer.rows("select P.PURCHASEORDERNUMBER, P.VALUE, L.INVOICELINETYPE_ID from CONTRACTPURCHASEORDER P"
				+ " join CONTRACTPOINVOICELINETYPE L on L.CONTRACTPURCHASEORDER_ID = P.CONTRACTPURCHASEORDER_ID where P.CONTRACT_ID = 77411"));
		// Sorted by status, the two import rows hold 1 and 2; this assertion does not fix which
		// row holds which.
		assertEquals(List.of("1", "2"), TestServer.rows("select STATUS from IMP_CONTRACTPO where IMP_CONTRACTPO_ID in (77411, 77412) order by 1"));
	}
}
