/*
 * Seeds rows with TestServer.start, calls the customer manager from ProxyAppServer, and compares
 * what it returns, or the rows it writes as read with TestServer.rows, against what the seeded
 * data fixes. Some expectations rest on rows present before each test: the grade codes USED and
 * NEW, the business unit code BU1 and the language code EN are not inserted here. Each test keeps
 * to its own id range. Results are mostly compared as ids, codes or strings rather than as whole
 * objects.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTOCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * A customer's full info as the wearer screens ask the customer manager for it over the client's bridge: its
 * debtor, its grades, its master account with the master account's restriction to active products, its default
 * business unit's code, and whether it uses garment dispensers; its delivery settings, the business units that process or invoice its
 * activities and the one activity that takes the charges of no activity, and the delivery days of its departments; the
 * customers of the EDIFakt open orders and of the LCT transactions, the tax invoice fields, special scans and contract
 * document of a customer; the renewal of the product list lines.
 */
class CustomerInfoTest {

	@Test
	void theFullInfoCarriesTheDebtorGradesMasterAccountAndGarmentDispensers() throws Exception {
		// Customer 8401 is the master account of 8402 and restricts it to master-account products.
		// The debtor of 8402, 8401, comes from CUSTOMERBILLINGINFO. The dispenser row uses the
		// customer's id as its own.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, RESTRICTONMAPRODUCTS) values (8401, 8401, 'Care group', 'Y')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, MASTERACCOUNT_ID, QUALITYGRADE_ID) values (8402, 8402, 'Care home', 1, 8401, 2)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID) values (8402, 8401)",
				"insert into CUSTOMERGARMENTDISPENSER (CUSTOMERGARMENTDISPENSER_ID) values (8402)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();

		Customer customer = (Customer) customerMgr.getCustomerInfo(8402);
		assertEquals("Care home", customer.getName());
		assertEquals(8401, customer.getDebtor().getID());
		// Quality grade 2 is not inserted by this test; USED is the code of the grade already
		// present.
		assertEquals("USED", customer.getQualityGrade().getCode());
		// The master account of 8402 is another customer, so 8402 is not its own master account.
		assertFalse(customer.isOwnMasterAccount());
		assertTrue(customer.getMasterAccount().isRestrictOnMAProducts());
		assertEquals(1, customer.getDefaultBU().getID());
		// The dispenser flag is read by passing in the customer that getCustomerInfo loaded.
		assertTrue(customerMgr.loadCustomerGarmentDispenserAndLockerManagement(customer).isUsesGarmentDispenser());
	}

	@Test
	void aCustomerWithoutBillingInfoIsItsOwnDebtorOrThatOfItsRow() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEBTOR_ID) values (45201, 45201, 'Marina shop', 1, 45203)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (45203, 45203, 'Marina group')");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();
		// Created through the manager, with no billing row anywhere.
		Customer created = new Customer(-1L);
		created.setNumber(45202);
		created.setName("Marina bar");
		created.setDefaultBU(new BusinessUnit(1L));
		long createdID = customerMgr.genericCreate(created);

		// With no billing info and no debtor on its row, the new customer is expected to be its
		// own debtor. Its business unit 1 carries the code BU1 from data already present.
		Customer customer = (Customer) customerMgr.getCustomerInfo(createdID, true);
		assertEquals(createdID, customer.getDebtor().getID());
		assertEquals("BU1", customer.getDefaultBU().getCode());
		// 45201 has no billing info either, but its row names debtor 45203, which is returned
		// instead.
		assertEquals(45203, ((Customer) customerMgr.getCustomerInfo(45201, true)).getDebtor().getID());
	}

	@Test
	void theBusinessUnitsAndChargesOfItsActivitiesAndTheDeliveryDaysOfADepartment() throws Exception {
		// Activity 8415 is processed by business unit 8412 and invoiced by 8413. Delivery days are
		// days 1 and 4 for type 2 and day 2 for type 1. Department 8414 takes no delivery on day
		// 4.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, RETURNSAMECONTAINER) values (8411, 8411, 'Clinic', 'Y')",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (8411, 8411, 8415, 8412, 8413)",
				"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (8411, 2, 1)",
				"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (8411, 2, 4)",
				"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (8411, 1, 2)",
				"insert into DEPARTMENTNODELIVERYDAY (DEPARTMENT_ID, DAY_ID) values (8414, 4)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();

		assertTrue(customerMgr.isReturnSameContainer(8411));
		// No payment-on-delivery value is seeded, so the check is false.
		assertFalse(customerMgr.isCustomerFullPaymentOnDelivery(8411));
		// 8412 processes the activity and 8413 only invoices it, so the processing check holds for
		// 8412 only.
		assertTrue(customerMgr.isCustomerProcessedByBusinessUnit(8411, 8412));
		assertFalse(customerMgr.isCustomerProcessedByBusinessUnit(8411, 8413));
		// 8413 is matched as the invoicing unit with the flags (false, true), and not with (true,
		// false).
		assertTrue(customerMgr.isCustomerProcessedOrInvoicedByBU(8411, 8413, false, true));
		assertFalse(customerMgr.isCustomerProcessedOrInvoicedByBU(8411, 8413, true, false));
		// Before the set call no activity of the customer has the flag; afterwards activity 8415
		// has it.
		assertFalse(customerMgr.existsCAIncludeNotActivityRelCharges(8411));
		customerMgr.setIncludeNotActivityRelCharges(8411, 8415);
		assertTrue(customerMgr.existsCAIncludeNotActivityRelCharges(8411));
		// Type 2 gives days 1 and 4, and the department's no-delivery day 4 is removed, leaving 1.
		// Day 2 of type 1 plays no part.
		assertEquals(List.of(1L), customerMgr.getDeliveryDaysForCustomerAndDepartment(8411, 8414, 2).stream().map(Day::getID).collect(Collectors.toList()));
	}

	@Test
	void theNumbersBusinessUnitPlantLanguageDebtorAndAddressOfACustomer() throws Exception {
		// Visit address 8423 has no row. The invoice header names only the bill-to customer number
		// 84021.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID, DEFAULTBUSINESSUNIT_ID, VISITADDRESS_ID, DEBTOR_ID) "
						+ "values (8421, 84021, 'Sports club', 1, 1, 8423, 8422)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8422, 84022, 'Sports union')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, BILLTOCUSTOMERNUMBER) values (8424, 84021)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();

		assertEquals(84021, customerMgr.getCustomerNumberById(8421));
		assertEquals(1, customerMgr.getCustomerDefaultBusinessUnitID(8421));
		// Customer 8421 has business unit 1 and gets plant 1; 8422 has no business unit and gets
		// 0.
		assertEquals(1, customerMgr.getCustomerPlantID(8421));
		assertEquals(0, customerMgr.getCustomerPlantID(8422));
		// The argument is invoice header 8424. Its bill-to number 84021 leads to customer 8421
		// with language 1, whose code EN comes from data already present.
		assertEquals("EN", customerMgr.getCustomerLanguageCode(8424));
		assertEquals(8422, customerMgr.getDebtorForCustomer(8421).getID());
		// 8422 names no debtor, so the result is null rather than an empty object.
		assertEquals(null, customerMgr.getDebtorForCustomer(8422));
		// The range is of customer numbers, not ids, and both ends are included.
		assertEquals(List.of(8421L, 8422L), customerMgr.getCollectionByCustomerNumberRange(84021, 84022).stream().map(Customer::getID).collect(Collectors.toList()));
		assertEquals("Sports club", customerMgr.getCustomerMinimalInfoForWO(8421).getName());
	}

	@Test
	void theDeliverySchemesOfACustomerWithTheirDaysLeaveTheSuspendedDaysOut() throws Exception {
		// All three rows are scheme 1 at plant 1, and only day 5 is marked suspended.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8431, 84031, 'Ski lodge')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (8431, 1, 1, 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) values (8431, 1, 4, 1)",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID, SUSPENDED) values (8431, 1, 5, 1, 1)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();

		// A single scheme-per-week object for scheme 1, holding days 1 and 4 but not the suspended
		// day 5.
		List<?> schemes = customerMgr.getCustomerDeliverySchemes(8431);
		assertEquals(1, schemes.size());
		assertEquals(List.of(1L, 4L), ((CustomerDeliverySchemePerWeek) schemes.get(0)).getAllDays().stream().map(day -> ((Day) day).getID()).collect(Collectors.toList()));
		assertEquals(1, customerMgr.getCustomerAndDeliverySchemes(8431).getAllDeliverySchemes().size());
	}

	@Test
	void theCustomerScreensCombosListTheChainsSegmentsCommunicationMethodsAndRankingsByCodeAndABusinessUnitsChains() throws Exception {
		// CH8441B is inserted first with id 8442, CH8441A second with id 8441. A has both the
		// lower id and the lower code, so the order asserted below does not tell sorting by id
		// apart from sorting by code. Grade TORN is marked as a defect item.
		TestServer.start("insert into CHAIN (CHAIN_ID, CODE) values (8442, 'CH8441B')", "insert into CHAIN (CHAIN_ID, CODE) values (8441, 'CH8441A')",
				"insert into MARKETSEGMENT (MARKETSEGMENT_ID, CODE, DESCRIPTION) values (8441, 'CARE', 'Health care')",
				"insert into COMMUNICATIONMETHOD (COMMUNICATIONMETHOD_ID, CODE) values (8441, 'FAX')",
				"insert into CUSTOMERRANKING (CUSTOMERRANKING_ID, CODE) values (8441, 'A')", "insert into SALESAREA (SALESAREA_ID, CODE) values (8441, 'NORTH')",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE) values (8441, 'NET60')", "insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, DEFECTITEM) values (8441, 'TORN', 'Y')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, COMMUNICATIONMETHOD_ID, CHAIN_ID, DEFAULTBUSINESSUNIT_ID) values (8441, 84041, 'Eye clinic', 8441, 8442, 8443)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();

		// A list of lists read by position: 3 market segments, 4 sales areas, 5 chains, 7 payment
		// terms and the last entry customer rankings. The quality grades are searched for in any
		// position.
		List<?> info = customerMgr.getFixedInfoForCombosInCustomerScreen();
		List<?> segments = (List<?>) info.get(3);
		assertTrue(segments.stream().anyMatch(segment -> ((DTOCode) segment).getID() == 8441 && "CARE".equals(((DTOCode) segment).getStringValue())));
		// Only this test's chains are kept, by the CH8441 prefix, since the list can hold others.
		assertEquals(List.of("CH8441A", "CH8441B"), ((List<?>) info.get(5)).stream().map(chain -> ((Chain) chain).getCode())
				.filter(code -> code.startsWith("CH8441")).collect(Collectors.toList()));
		assertTrue(((List<?>) info.get(info.size() - 1)).stream().anyMatch(ranking -> ((DTOCode) ranking).getID() == 8441));
		assertTrue(((List<?>) info.get(4)).stream().anyMatch(area -> ((SalesArea) area).getCode().equals("NORTH")));
		assertTrue(((List<?>) info.get(7)).stream().anyMatch(terms -> ((PaymentTerms) terms).getCode().equals("NET60")));
		// the grades that are not of defect items: the seeded NEW, not TORN
		assertTrue(info.stream().anyMatch(list -> list instanceof List && ((List<?>) list).stream()
				.anyMatch(grade -> grade instanceof QualityGrade && "NEW".equals(((QualityGrade) grade).getCode()))));
		assertFalse(info.stream().anyMatch(list -> list instanceof List && ((List<?>) list).stream()
				.anyMatch(grade -> grade instanceof QualityGrade && "TORN".equals(((QualityGrade) grade).getCode()))));
		SelectionCriteria eyeClinic = new SelectionCriteria();
		eyeClinic.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(8441), SelectionCriteria.AND);
		// The details call returns the customer objects themselves, so the first is read straight
		// from the list.
		assertEquals("Eye clinic", ((Customer) customerMgr.getCustomerDetailsDataContainer(eyeClinic).get(0)).getName());
		assertEquals("FAX", customerMgr.getCommunicationMethodCodeForPrintingOrderForms(8441));
		// Business unit 8443 is the default of customer 8441 only, whose chain is 8442 (CH8441B).
		// CH8441A belongs to no customer.
		assertEquals(List.of("CH8441B"), customerMgr.getChainsForDebtorsForBusinessUnit(8443).stream().map(Chain::getCode).collect(Collectors.toList()));
	}

	@Test
	void aCustomersCostCentreGroupsSpecialChargesPerCostCentreClustersAndMasterAgreementsAreKept() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8451, 84051, 'Town hall')",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (8451, 'Market square', 'Delft')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (8451, 8451, 'CC1')",
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (8451, 'FUEL'), (8452, 'TOLL')",
				"insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID) values (8451, 8451), (8451, 8452)",
				"insert into INVOICECLUSTER (INVOICECLUSTER_ID, CODE) values (8451, 'CITY')",
				"insert into CUSTOMERSPERCLUSTER (CUSTOMERSPERCLUSTER_ID, INVOICECLUSTER_ID, CUSTOMER_ID) values (8451, 8451, 8451)",
				"insert into MASTERAGREEMENT (MASTERAGREEMENT_ID, CODE, DESCRIPTION, CUSTOMER_ID, TERMOFNOTICE) values (8451, 'MA-CITY', 'City framework', 8451, 3)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();

		// Only the invoice address id 8451 is set; the reload below must bring its city from the
		// seeded ADDRESS row.
		CostCenterGroup group = new CostCenterGroup(-1L);
		group.setCustomerID(8451);
		group.setCode("NORTH");
		group.setInvoiceAddress(new Address(8451));
		customerMgr.addCostCenterGroup(group);
		List<CostCenterGroup> groups = customerMgr.getAllCostCenterGroupsPerCustomer(8451);
		assertEquals(List.of("NORTH"), groups.stream().map(CostCenterGroup::getCode).collect(Collectors.toList()));
		assertEquals("Delft", groups.get(0).getInvoiceAddress().getCity());

		// Customer and cost centre both have id 8451, so these calls do not tell the two id
		// arguments apart. Storing TOLL 8452 for the cost centre returns it. FUEL 8451, the
		// customer's other charge, is then the only one still available.
		List<?> charged = customerMgr.storeAllCostCenterSpecialCharges(8451, 8451, new ArrayList(List.of(new SpecialCharge(8452))));
		assertEquals(List.of(8452L), charged.stream().map(charge -> ((SpecialCharge) charge).getID()).collect(Collectors.toList()));
		assertEquals(List.of(8451L), customerMgr.getAllAvailableCostCenterSpecialCharges(8451).stream().map(charge -> ((SpecialCharge) charge).getID())
				.collect(Collectors.toList()));
		// After TOLL is removed, the cost centre has no special charges left.
		customerMgr.removeCostCenterSpecialCharge(8451, 8451, 8452);
		assertTrue(customerMgr.getCostCenterSpecialCharges(8451).isEmpty());

		// The customer belongs to a single cluster, CITY.
		assertEquals("CITY", ((Cluster) customerMgr.loadAllCustomersPerClusters(8451).get(0)).getCode());
		SelectionCriteria sc = new SelectionCriteria();
		// LIKE with MA-C% matches MA-CITY; the description, customer link and term of notice all
		// come from that row.
		sc.addCondition("CODE", SelectionCriteria.LIKE, "MA-C%", SelectionCriteria.AND);
		MasterAgreement agreement = customerMgr.getAllMasterAgreementsForSearchField(sc).get(0);
		assertEquals(Arrays.asList("City framework", 8451L, 3), Arrays.asList(agreement.getDescription(), agreement.getCustomerLink().getID(), agreement.getTermOfNotice()));
	}

	@Test
	void twoPredefinedContactNotesSwitchTheirSequenceNumbers() throws Exception {
		TestServer.start("insert into PREDEFINEDCONTACTNOTES (PREDEFINEDCONTACTNOTES_ID, SEQUENCENUMBER) values (8461, '3'), (8462, '5')");
		// Both objects carry their current numbers, 3 and 5, which match the rows, and the numbers
		// are strings. After the switch 8461 has 5 and 8462 has 3.
		PredefinedContactNotes first = new PredefinedContactNotes(8461);
		first.setSequenceNumber("3");
		PredefinedContactNotes second = new PredefinedContactNotes(8462);
		second.setSequenceNumber("5");
		ProxyAppServer.getInstance().getCustomerMgr().switchSequenceSpeedNotes(first, second);
		assertEquals(List.of("8461 5", "8462 3"), TestServer.rows("select PREDEFINEDCONTACTNOTES_ID, SEQUENCENUMBER from PREDEFINEDCONTACTNOTES"
				+ " where PREDEFINEDCONTACTNOTES_ID in (8461, 8462) order by 1"));
	}

	@Test
	void aCustomersLockerManagementIsReadAndNoneWhereItHasNone() throws Exception {
		// No customer row is needed, since the settings are keyed by customer id 8471. Charge
		// service is not seeded and reads 0. Customer 8472 has no row, and the call returns null.
		TestServer.start("insert into CUSTOMERLOCKERMANAGEMENT (CUSTOMER_ID, CHARGERENT, RENTPRICE) values (8471, 1, 2.5)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();
		CustomerLockerManagement lockers = (CustomerLockerManagement) customerMgr.getCustomerLockerManagement(8471);
		assertEquals(Arrays.asList(1, 0, 2.5), Arrays.asList(lockers.getChargeRent(), lockers.getChargeService(), lockers.getRentPrice()));
		assertEquals(null, customerMgr.getCustomerLockerManagement(8472));
	}

	@Test
	void aCountrysPostalCodeAndPhoneDefinitionsAreFoundAndAPriceIndexHistoryIsDeleted() throws Exception {
		TestServer.start("insert into POSTALCODEDEFINITION (POSTALCODEDEFINITION_ID, COUNTRY_ID) values (8481, 8481)",
				"insert into PHONEFAXDEFINITION (PHONEFAXDEFINITION_ID, COUNTRY_ID, FORMAT) values (8482, 8481, '+31 99 9999999')",
				"insert into PRICEINDEXHISTORY (PRICEINDEXHISTORY_ID) values (8481)");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();
		// Country 8481 has postal-code definition 8481 and phone/fax definition 8482. Country 8489
		// has neither and gives 0.
		assertEquals(Arrays.asList(8481L, 8482L, 0L), Arrays.asList(customerMgr.getDefIDPerCountry(8481), customerMgr.getPhoneFaxDefID(8481),
				customerMgr.getDefIDPerCountry(8489)));
		// Called with definition id 8482, the list holds that id, its country 8481 and its format.
		// Numbers are turned into long so the comparison does not depend on which Number type the
		// list holds.
		assertEquals(Arrays.asList(8482L, 8481L, "+31 99 9999999"), ((List<?>) customerMgr.getDefaultPhoneFaxDefinition(8482)).stream()
				.map(value -> value instanceof Number ? (Object) ((Number) value).longValue() : value).collect(Collectors.toList()));
		// The history object carries only its id, and the row must be gone afterwards.
		customerMgr.deletePriceIndexHistory(new PriceIndexHistory(8481));
		assertTrue(TestServer.rows("select 1 from PRICEINDEXHISTORY where PRICEINDEXHISTORY_ID = 8481").isEmpty());
	}

	@Test
	void theCustomersOfTheOutsideSystemsTheirTaxInvoiceFieldsSpecialScansAndContractDocument() throws Exception {
		// Customer 84901 has been inactive since 2000 and has invoice address 84902. EDI open
		// order 84903 has 84901 as its debtor and 84904 as its deliver-to.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LEGACYCUSTOMERNUMBER, DATEINACTIVE, INVOICEADDRESS_ID) values (84901, 84901, 'Airline', 'KLM', date '2000-01-01', 84902)",
				"insert into ADDRESS (ADDRESS_ID, STREET, HOUSENR, ZIPCODE, CITY) values (84902, 'Main street', 5, '1000', 'Utrecht')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (84904, 84904, 'Airport', 1)",
				"insert into C_EDI_FAKTOIOOPENORDERS (C_EDI_FAKTOIOOPENORDERS_ID, DEBTOR_ID, DELIVERTO_ID) values (84903, 84901, 84904)",
				"insert into CUSTOMERSPECIALSCAN (CUSTOMERSPECIALSCAN_ID, CUSTOMER_ID, SCANTYPE) values (84905, 84904, 1)",
				"insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, CONTRACTDOCUMENT) values (84906, 84904, date '2020-01-01', '/docs/airport.pdf')");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();

		// With 0, the first argument 84904 comes back as given. With 1 and 2, 84903 is read as the
		// open order, and its debtor 84901 and deliver-to 84904 come back.
		assertEquals(Arrays.asList(84904, 84901, 84904), Arrays.asList(customerMgr.getCustForEDIFAKTOIO(84904, 0), customerMgr.getCustForEDIFAKTOIO(84903, 1),
				customerMgr.getCustForEDIFAKTOIO(84903, 2)));
		// The list is read by position: name at 1, street at 2, postal code at 5, city at 6.
		List<?> cfd = customerMgr.getCustomerInfoForCFD(84901);
		assertEquals(Arrays.asList("Airline", "Main street", "1000", "Utrecht"), Arrays.asList(cfd.get(1), cfd.get(2), cfd.get(5), cfd.get(6)));
		assertEquals(List.of(84904L), ((List<?>) customerMgr.getCustomersWithSpecialScan(1)).stream().map(customer -> ((Customer) customer).getID())
				.collect(Collectors.toList()));
		// 84904 has a contract row with a document path; 84901 has none and gets null.
		assertEquals("/docs/airport.pdf", customerMgr.getPathToOpenFile(84904));
		assertEquals(null, customerMgr.getPathToOpenFile(84901));
		// The LCT customer (KLM) is inactive: it is found only once the LCT import has saved transactions for its wearers.
		assertThrows(Exception.class, () -> customerMgr.getCustomerForLCTTransaction());
		// These rows give a wearer of 84901 an employment and an inventory row, after which the
		// lookup returns 84901.
		TestServer.execute("insert into WEARER (WEARER_ID, CUSTOMER_ID) values (84907, 84901)", "insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (84907, 84907)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID) values (84907, 84907)");
		assertEquals(84901, customerMgr.getCustomerForLCTTransaction().getID());
	}

	@Test
	void aRenewalRunsTheSelectedProductListLinesOnAndATestRunChangesNone() throws Exception {
		// Both product list lines of the customer end on 2030-06-30, inside the renewal window of
		// June and July 2030. Only the sheet falls inside the product code range.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (84911, 84911, 'Hotel')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (84912, 'RENEWSHEET')", "insert into PRODUCT (PRODUCT_ID, CODE) values (84913, 'RENEWTOWEL')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEINACTIVE) values (84914, 84911, 84912, date '2030-06-30')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEINACTIVE) values (84915, 84911, 84913, date '2030-06-30')");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();
		// The window bounds are converted with ABSUtil.fromDateToLong, the form in which
		// cplRenewal takes its dates.
		long from = ABSUtil.fromDateToLong(Date.valueOf("2030-06-01"));
		long to = ABSUtil.fromDateToLong(Date.valueOf("2030-07-31"));
		// Ordered by product id, the sheet 84912 comes before the towel 84913.
		String ends = "select DATEINACTIVE from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 84911 order by PRODUCT_ID";

		// Customer number range 84911 to 84911, product range RENEWSHEET to RENEWSHEET, and 12
		// months. With the last argument true, both end dates stay unchanged.
		customerMgr.cplRenewal(new CallbackObject("renewal"), from, to, 84911, 84911, "RENEWSHEET", "RENEWSHEET", 12, "", "", true);
		assertEquals(List.of("2030-06-30", "2030-06-30"), TestServer.rows(ends));
		// With false, the sheet's end moves 12 months, from 2030-06-30 to 2031-06-30. The towel,
		// outside the product range, keeps its end.
		customerMgr.cplRenewal(new CallbackObject("renewal"), from, to, 84911, 84911, "RENEWSHEET", "RENEWSHEET", 12, "", "", false);
		assertEquals(List.of("2031-06-30", "2030-06-30"), TestServer.rows(ends));
	}
}
