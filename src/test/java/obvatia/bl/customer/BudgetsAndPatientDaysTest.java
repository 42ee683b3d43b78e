/*
 * Exercises the budget and patient-day calls of the customer manager through the client-side
 * proxy. Rows loaded once before all tests give customer 79101 an active Ward A (79101) and an
 * inactive Ward B (79102), a web user of the customer limited to Ward A, and two plant periods of
 * 2026. Each test then inserts the rows it needs, using its own ids where the shared rows would
 * get in the way. It calls the manager and compares what is read back, often joined into one
 * string so that one assertion checks several fields.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.product.Product;
import obvatia.dto.customer.DTOBudgetProductsPerConsPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * Budgets and patient days through the customer manager over the bridge: a customer's months are made as the calendar
 * months and may be moved; patient days and budgets are stored per department, a web user limited to a department
 * sees its rows only and an inactive department's patient days are not budget relevant; the plant's periods; usage
 * targets generated from the deliveries of the months, which end the targets before them; a budget definition's invoice
 * budgets and invoice line types, which another definition of its period may not take; the departments without a budget
 * and the distribution points kept out of a product's budget; a product-list line stored with its budget usage, budget
 * definition and a point kept out of its budget reads back with them.
 */
class BudgetsAndPatientDaysTest {

	/**
	 * Runs once before the tests; later inserts reuse ids 79101 and 79102 only in other tables.
	 */
	@BeforeAll
	static void rows() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79101, 79101, 'Care home', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, COSTCENTER_ID, ACTIVE) values (79101, 79101, 1, 'Ward A', 79101, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, COSTCENTER_ID, ACTIVE) values (79102, 79101, 2, 'Ward B', 79102, 0)",
				"insert into WEBUSER (WEBUSER_ID, LOGINNAME, PASSWORD, PLANT_ID) values (79101, 'ward.a', 'secret1', 1)",
				"insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (79101, 79101, 79101)",
				"insert into WEBUSERDEPARTMENT (WEBUSERCUSTOMER_ID, DEPARTMENT_ID) values (79101, 79101)",
				"insert into PERIOD (PERIOD_ID, YEARNUMBER, PERIODNUMBER, STARTDATE, ENDDATE) values (79101, 2026, 1, DATE '2026-01-01', DATE '2026-01-28')",
				"insert into PERIOD (PERIOD_ID, YEARNUMBER, PERIODNUMBER, STARTDATE, ENDDATE) values (79102, 2026, 2, DATE '2026-01-29', DATE '2026-02-25')");
	}

	/**
	 * Builds a January 2026 patient-day row of customer 79101, always marked budget relevant, so
	 * whether it counts for the budget is left to the department.
	 */
	private static PatientDay patientDay(long departmentID, int days, int adjustedDays) {
		PatientDay day = new PatientDay();
		day.setCustomerID(79101);
		day.setDepartment(new Department(departmentID));
		day.setYear(2026);
		day.setMonth(1);
		day.setPatientDays(days);
		day.setAdjustedPatientDays(adjustedDays);
		day.setBudgetRelevant(true);
		return day;
	}

	/**
	 * Renders rows as department id and days, such as 79101:300, separated by single spaces; trim
	 * drops the last space, and an empty list gives an empty string. Every row must be a
	 * PatientDay, or the cast fails.
	 */
	private static String departments(List<?> rows) {
		StringBuilder found = new StringBuilder();
		for (Object row : rows) {
			PatientDay day = (PatientDay) row;
			found.append(day.getDepartment().getID()).append(':').append(day.getPatientDays()).append(' ');
		}
		return found.toString().trim();
	}

	@Test
	void aCustomersMonthsAreTheCalendarMonthsUntilTheyAreMoved() throws Exception {
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		// Months not yet stored come back as the twelve calendar months of 2026.
		ArrayList months = customers.getMonthsPerYear(79101, 2026);
		assertEquals(12, months.size());
		CustomerMonth january = (CustomerMonth) months.get(0);
		CustomerMonth february = (CustomerMonth) months.get(1);
		assertEquals("2026-01-01 2026-01-31", january.getStartDate() + " " + january.getEndDate());

		// January's end and February's start move together so the months stay back to back; only
		// these two months are sent to the update.
		january.setEndDate(Date.valueOf("2026-01-25"));
		february.setStartDate(Date.valueOf("2026-01-26"));
		customers.updateMonthsPerYear(79101, new ArrayList<>(List.of(january, february)));

		// Month start and end dates are returned as millisecond values, so they are compared with
		// getTime of the dates set.
		assertEquals(Date.valueOf("2026-01-25").getTime(), customers.getCustomerMonthEndDate(79101, 2026, 1));
		assertEquals(Date.valueOf("2026-01-26").getTime(), customers.getCustomerMonthStartDate(79101, 2026, 2));
		// After the update the months count as defined for 2026, and 2026 is the customer's only
		// year.
		assertTrue(customers.areCustomerMonthsDefined(79101, 2026));
		assertEquals(List.of(2026), customers.getYears(79101));
	}

	@Test
	void patientDaysAreKeptPerDepartmentAndAWebUserSeesHisDepartmentOnly() throws Exception {
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		// Ward A gets 300 days, 280 adjusted; Ward B gets 100 days, 90 adjusted.
		customers.updatePatientDays(new ArrayList<>(List.of(patientDay(79101, 300, 280), patientDay(79102, 100, 90))), 79101, 2026);

		// With department 0 and false, both wards come back with their plain counts.
		assertEquals("79101:300 79102:100", departments(customers.getAllMonthlyPatientDaysPerYearCustomer(2026, 79101, 0, false)));
		// Given web user 79101 and true, only Ward A, the department the user is limited to, is
		// returned, with its adjusted count 280 instead of 300.
		assertEquals("79101:280", departments(customers.getAllMonthlyPatientDaysPerYearCustomer(2026, 79101, 79101, true)));
		// Over months 1 to 12 the plain counts add up: 300 plus 100 is 400.
		assertEquals(400, customers.getNoOfPatientDays(0, 79101, 2026, 2026, 1, 12, 0, 0, false, null));
		// Changing the seventh and eighth arguments from 0 and 0 to 1 and 1 leaves only Ward A's
		// 300.
		assertEquals(300, customers.getNoOfPatientDays(0, 79101, 2026, 2026, 1, 12, 1, 1, false, null));
		// Ward B is inactive: its patient days do not count for the budget
		assertEquals("79101:300", departments(customers.getAllPatientDaysPerYearCustomerWeb(2026, 79101, false, 0, 0, 0, true, false, 1, false, true, null)));
	}

	@Test
	void budgetsAreKeptPerMonthAndPerPeriodOfThePlant() throws Exception {
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		// A January budget of 500 and a budget of 450 flagged as a period budget, with its month
		// field set to 2, both for Ward A in 2026.
		BudgetPerYearCustomer monthly = new BudgetPerYearCustomer();
		monthly.setCustomerID(79101);
		monthly.setDepartment(new Department(79101));
		monthly.setYear(2026);
		monthly.setMonth(1);
		monthly.setAmount(500);
		BudgetPerYearCustomer perPeriod = new BudgetPerYearCustomer();
		perPeriod.setCustomerID(79101);
		perPeriod.setDepartment(new Department(79101));
		perPeriod.setYear(2026);
		perPeriod.setMonth(2);
		perPeriod.setPeriodBudget(true);
		perPeriod.setAmount(450);
		customers.updateBudgets(new ArrayList<>(List.of(monthly, perPeriod)), 79101);

		// With web user 79101 and false only the monthly row comes back, and it carries that web
		// user's id.
		ArrayList<BudgetPerYearCustomer> months = customers.getAllMonthlyBudgetsPerYearCustomer(2026, 79101, 79101, false);
		assertEquals("1 500.0 79101", months.get(0).getMonth() + " " + months.get(0).getAmount() + " " + months.get(0).getWebUserID());
		assertEquals(1, months.size());
		// With 0 and true only the period budget is returned.
		ArrayList<BudgetPerYearCustomer> periods = customers.getAllMonthlyBudgetsPerYearCustomer(2026, 79101, 0, true);
		assertEquals("2 450.0", periods.get(0).getMonth() + " " + periods.get(0).getAmount());
		// Period years and start dates come from the PERIOD rows loaded before all tests; period 2
		// starts on 29 January 2026.
		assertEquals(List.of(2026), customers.getPeriodYears());
		assertEquals(Date.valueOf("2026-01-29").getTime(), customers.getPeriodStartDate(2026, 2));
	}

	@Test
	void usageTargetsComeFromTheMonthsDeliveriesAndEndTheTargetsBeforeThem() throws Exception {
		// Product 79101 is delivered to Ward A's point: 60 on 15 January and 30 on 15 February
		// 2026.
		TestServer.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (79101, 79101, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (79101, 79101, 79101, DATE '2026-01-15')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (79102, 79101, 79101, DATE '2026-02-15')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (79101, 79101, 79101, 79101, 79101, 60)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (79102, 79102, 79101, 79101, 79101, 30)");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		long march = ABSUtil.fromDateToLong(Date.valueOf("2026-03-01"));
		long april = ABSUtil.fromDateToLong(Date.valueOf("2026-04-01"));

		// March targets from months 1 to 2 of 2026: the average of 60 and 30 is 45, and the 10
		// raises it by ten percent to 49.5.
		customers.generateUsageTargets(79101, 79150, march, 10, 0, 2026, 2026, 1, 2);
		// The April run, without a raise, gives 45.0 and ends the March target on the day before
		// April.
		customers.generateUsageTargets(79101, 79150, april, 0, 0, 2026, 2026, 1, 2);

		ArrayList<TargetUsagePerBudgetUnit> inMarch = customers.getTargetUsagePerBudgetUnitForCustomer(march, 79101, 79150);
		// The March target now ends on 31 March 2026 and is the only target found for 1 March.
		assertEquals("79101 49.5 2026-03-31", inMarch.get(0).getProduct().getID() + " " + inMarch.get(0).getTargetUsage() + " " + inMarch.get(0).getEndDate());
		assertEquals(1, inMarch.size());
		ArrayList<TargetUsagePerBudgetUnit> inApril = customers.getTargetUsagePerBudgetUnitForCustomer(april, 79101, 79150);
		// The April target has no end yet, shown as 9999-12-31.
		assertEquals("45.0 9999-12-31", inApril.get(0).getTargetUsage() + " " + inApril.get(0).getEndDate());
	}

	@Test
	void aBudgetDefinitionKeepsItsInvoiceBudgetsAndItsInvoiceLineTypesOnceInAPeriod() throws Exception {
		// B1 covers 2026 and B2 starts on 1 June 2026 with no end, so the two overlap from June to
		// December.
		TestServer.execute("insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID, CODE, STARTDATE, ENDDATE) values (79101, 79101, 'B1', DATE '2026-01-01', DATE '2026-12-31')",
				"insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID, CODE, STARTDATE) values (79102, 79101, 'B2', DATE '2026-06-01')");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		CustomerBudgetDefinition definition = new CustomerBudgetDefinition(79101);
		CustomerInvoiceBudget january = new CustomerInvoiceBudget();
		january.setYear(2026);
		january.setMonth(1);
		january.setAmount(120);
		january.setDbFlag('I');
		definition.setAllCustomerInvoiceBudgets(new ArrayList<>(List.of(january)));
		// The January budget of 120 is saved under definition B1.
		customers.saveCustomerInvoiceBudgets(new ArrayList<>(List.of(definition)));
		SelectionCriteria ofCustomer = new SelectionCriteria();
		ofCustomer.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, 79101L, SelectionCriteria.AND);
		// Reading by customer returns B1 first, with its January budget.
		CustomerBudgetDefinition read = customers.getAllCustomerInvoiceBudgetsPerYear(ofCustomer).get(0);
		CustomerInvoiceBudget readJanuary = (CustomerInvoiceBudget) read.getAllCustomerInvoiceBudgets().get(0);
		assertEquals("B1 2026 1 120.0", read.getCode() + " " + readJanuary.getYear() + " " + readJanuary.getMonth() + " " + readJanuary.getAmount());

		// Invoice line type 13 is stored for both definitions, one call per definition.
		for (long definitionID : new long[] { 79101, 79102 }) {
			CustomerBudgetDefInvoiceLineType rent = new CustomerBudgetDefInvoiceLineType();
			rent.setCustomerBudgetDefinitionID(definitionID);
			rent.setInvoiceLineTypeID(13);
			rent.setDbFlag('I');
			customers.createInvoiceLinesTypesForCustomerBudget(definitionID, new ArrayList<>(List.of(rent)));
		}
		// B2's type 13 is stored even though B1 holds the same type in the overlapping months.
		assertEquals(1, customers.getInvoiceLinesTypesForCustomerBudget(79102).size());
		long june = ABSUtil.fromDateToLong(Date.valueOf("2026-06-01"));
		// The overlap check finds B1's type 13 within B2's period from June to December.
		assertTrue(customers.overlapCustomerBudgetInvLineType(79102, june, ABSUtil.fromDateToLong(Date.valueOf("2026-12-31"))));
		// Once B1's line types are deleted, nothing overlaps B2's period any more.
		customers.deleteInvoiceLinesTypesForCustomerBudget(79101);
		assertFalse(customers.overlapCustomerBudgetInvLineType(79102, june, ABSUtil.fromDateToLong(Date.valueOf("2026-12-31"))));
	}

	@Test
	void departmentsWithoutABudgetAndPointsKeptOutOfAProductsBudgetAreListed() throws Exception {
		// Customer 77601's Ward A holds a January 2026 budget and Ward B none; SHEET and TOWEL are
		// both on its product list, but only SHEET has a line at distribution point 77601.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (77601, 77601, 'Clinic')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (77601, 77601, 1, 'Ward A')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (77602, 77601, 2, 'Ward B')",
				"insert into BUDGET (BUDGET_ID, CUSTOMER_ID, DEPARTMENT_ID, YEARNUMBER, MONTHNUMBER, WEEKNUMBER, AMOUNT) values (77601, 77601, 77601, 2026, 1, 0, 100)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (77601, 77601, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (77601, 'SHEET')", "insert into PRODUCT (PRODUCT_ID, CODE) values (77602, 'TOWEL')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (77601, 77601, 77601)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (77602, 77601, 77602)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (77601, 77601, 77601)");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		SelectionCriteria ofCustomer = new SelectionCriteria();
		ofCustomer.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, 77601L, SelectionCriteria.AND);
		StringBuilder departments = new StringBuilder();
		// Each department comes back once: Ward A with a budget row, Ward B flagged as without
		// one.
		for (NoBudgetDepartment department : customers.getAllBudgetsOrNoBudgetsDepartment(ofCustomer)) {
			departments.append(department.getDepartment().getDescription()).append(':').append(department.isNoBudget()).append(' ');
		}
		assertEquals("Ward A:false Ward B:true", departments.toString().trim());

		// Both product-list lines are listed for the point, SHEET before TOWEL.
		ArrayList<DTOBudgetProductsPerConsPoint> products = customers.getPLPCBudgetProducts(77601, 77601, 77601, false);
		assertEquals("SHEET TOWEL", products.get(0).getProductCode() + " " + products.get(1).getProductCode());
		// Only SHEET is changed before the update; read again, SHEET is out of the budget and
		// TOWEL still in it.
		products.get(0).setBudget(false);
		customers.updatePLPCBudgetProducts(77601, products);
		products = customers.getPLPCBudgetProducts(77601, 77601, 77601, false);
		assertEquals("false true", products.get(0).isBudget() + " " + products.get(1).isBudget());
		// With the last flag true a single line is returned.
		assertEquals(1, customers.getPLPCBudgetProducts(77601, 77601, 77601, true).size());
	}

	@Test
	void aProductListLineKeepsItsBudgetUsageDefinitionAndPointsOutOfItsBudget() throws Exception {
		// The definition's USEDFORINVOICING value of Y reads back as true.
		TestServer.execute("insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID, CODE, STARTDATE, ENDDATE, USEDFORINVOICING)"
				+ " values (77651, 77651, 'BUD-77651', DATE '2026-01-01', DATE '2026-12-31', 'Y')");
		// A new line with id -1 for customer and product 77651 carries budget usage 2, definition
		// 77651 and distribution point 77651 kept out of its budget; it is stored by
		// addProductListPerCustomer with false.
		ProductListPerCustomer plpc = new ProductListPerCustomer(-1L);
		plpc.setCustomer(new Customer(77651));
		plpc.setProduct(new Product(77651));
		plpc.setDateActive(Date.valueOf("2026-01-01"));
		plpc.setBudgetUsage(2);
		plpc.setCustomerBudegetDef(new CustomerBudgetDefinition(77651));
		PLPCDistribPointNoBudget noBudget = new PLPCDistribPointNoBudget();
		noBudget.setDistributionPoint(new DistributionPoint(77651));
		noBudget.setDbFlag('I');
		plpc.setAllPLPCDistribPointNoBudget(new ArrayList<>(List.of(noBudget)));
		ProxyAppServer.getInstance().getContractMgr().addProductListPerCustomer(plpc, false);

		SelectionCriteria ofCustomer = new SelectionCriteria();
		ofCustomer.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, 77651L, SelectionCriteria.AND);
		// genericGetAll returns the stored line with its definition and its no-budget rows
		// attached.
		ProductListPerCustomer read = (ProductListPerCustomer) ProxyAppServer.getInstance().getContractMgr().genericGetAll(ofCustomer, ProductListPerCustomer.class).get(0);
		PLPCDistribPointNoBudget readNoBudget = (PLPCDistribPointNoBudget) read.getAllPLPCDistribPointNoBudget().get(0);
		// The no-budget row carries the stored line's new id, which it did not have when it was
		// built.
		assertEquals("2 BUD-77651 true 77651 " + read.getID(), read.getBudgetUsage() + " " + read.getCustomerBudegetDef().getCode() + " "
				+ read.getCustomerBudegetDef().isUsedForInvoicing() + " " + readNoBudget.getDistributionPoint().getID() + " " + readNoBudget.getProductListPerCustomerID());
	}

	@Test
	void usageTargetsGeneratedAgainForTheSameDateReplaceTheTargetsOfThatDate() throws Exception {
		// Its own ids, 79111 and 79160, keep the targets of the earlier target test out; a single
		// delivery of 30 falls in January 2026.
		TestServer.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (79111, 79111, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (79111, 79111, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (79111, 79111, 79111, DATE '2026-01-15')",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (79111, 79111, 79111, 79111, 79111, 30)");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		long march = ABSUtil.fromDateToLong(Date.valueOf("2026-03-01"));

		customers.generateUsageTargets(79111, 79160, march, 10, 0, 2026, 2026, 1, 2);
		// The second run for the same date, without a raise, replaces the first: 30 spread over
		// months 1 and 2 gives 15.0.
		customers.generateUsageTargets(79111, 79160, march, 0, 0, 2026, 2026, 1, 2);

		ArrayList<TargetUsagePerBudgetUnit> inMarch = customers.getTargetUsagePerBudgetUnitForCustomer(march, 79111, 79160);
		// Only one target remains for 1 March, and it has no end date.
		assertEquals(List.of("15.0 9999-12-31"), inMarch.stream().map(target -> target.getTargetUsage() + " " + target.getEndDate()).toList());
	}
}
