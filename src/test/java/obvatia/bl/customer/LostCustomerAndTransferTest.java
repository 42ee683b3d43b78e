/*
 * Runs the customer manager's batch operations through the proxy app server against a database
 * seeded by TestServer, then reads the resulting rows back with plain SQL. The rows inserted
 * before all tests give customer 79201 a jacket with a replacement price of 40 and a 52-week
 * residual value scheme, issued as two items of which one is customer-owned. The lost-customer
 * test invoices and inactivates that customer. The other tests insert their own customers under
 * distinct ids, so each test's queries match only its own rows even though all tests share the one
 * database.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

/**
 * The customer manager's runs over the bridge: a lost customer's residual value invoice of the laundry's items it
 * keeps, then the settled invoice, the items ragged and the customer inactive; a customer's activities moved to
 * another business unit (a test run moves none); customers without a product list inactivated, and an inactivation
 * that fails reported as failed; a begun product conversion carried into the wearer inventories and the product list, its
 * run ended for the progress dialog.
 */
class LostCustomerAndTransferTest {

	@BeforeAll
	static void rows() throws Exception {
		// The scheme reaches the jacket through its product group: DEFRESIDUALVALUESCHEME links
		// group 79201 to the 52-week scheme. The replacement price starts in 2025, before both
		// item dates.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (79201, 79201, 'Lost hotel', 1, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (79201, 'JACKET', 79201)",
				"insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONWEEKS) values (79201, 'RV52', 52)",
				"insert into DEFRESIDUALVALUESCHEME (DEFRESIDUALVALUESCHEME_ID, PRODUCTGROUP_ID, RESIDUALVALUESCHEME_ID) values (79201, 79201, 79201)",
				"insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (79201, 79201, 79201, DATE '2025-01-01', 40)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, CUSTOMER_ID, PRODUCT_ID, LASTISSUEDATE, DAYSINCIRCPREVISSUE) values (79201, 'J-79201', 79201, 79201, DATE '2026-01-01', 0)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, CUSTOMER_ID, PRODUCT_ID, LASTISSUEDATE, CUSTOMEROWNED) values (79202, 'J-79202', 79201, 79201, DATE '2026-01-01', 'Y')");
	}

	@Test
	void aLostCustomerIsChargedTheResidualValueOfTheItemsItKeepsWhichAreThenRagged() throws Exception {
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		SelectionCriteria sc = new SelectionCriteria();
		// The criteria carry the customer and the inactivation date into the manager; 2026-07-02
		// is 182 days after the items' last issue on 2026-01-01.
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(79201), SelectionCriteria.AND);
		sc.addCondition("DATEINACTIVE", SelectionCriteria.EQUAL, Date.valueOf("2026-07-02"), SelectionCriteria.AND);

		// The first step returns the criteria with an added INVOICEHEADER_ID condition, and that
		// same object is passed unchanged to the finalizing step so it knows which invoice to
		// settle.
		SelectionCriteria withInvoice = customers.recordLostCustomer_calcResValAndCreateInvoice(new CallbackObject("lost"), sc);
		long invoiceHeaderID = ((Number) withInvoice.getConditionForField("INVOICEHEADER_ID").getValue()).longValue();
		// 182 days of a 52-week scheme: half of the replacement price is left
		assertEquals("J-79201 20.0", TestServer.value("select CODE || ' ' || AMOUNT from INVOICELINE where INVOICEHEADER_ID = " + invoiceHeaderID));
		// There is only one line because item 79202 is customer-owned and is not charged; J-79201
		// is charged 40 × (364 − 182) / 364 = 20.
		assertEquals("1", TestServer.value("select count(*) from INVOICELINE where INVOICEHEADER_ID = " + invoiceHeaderID));

		InvoiceHeader invoice = customers.recordLostCust_FinalizeInvAndRagGarments(new CallbackObject("lost"), withInvoice);
		assertEquals(20.0, invoice.getPayThisAmount());
		// Finalizing sets item 79201's status to 17 and leaves the customer-owned item's status
		// empty, which coalesce shows as 0.
		assertEquals("79201:17 79202:0", TestServer.value("select listagg(UNIQUEITEM_ID || ':' || coalesce(STATUS_ID, 0), ' ') within group (order by UNIQUEITEM_ID)"
				+ " from UNIQUEITEM where CUSTOMER_ID = 79201"));
		// The customer's inactivation date matches the DATEINACTIVE condition that was given in
		// the criteria.
		assertEquals("2026-07-02", TestServer.value("select TO_CHAR(DATEINACTIVE, 'YYYY-MM-DD') from CUSTOMER where CUSTOMER_ID = 79201"));
	}

	@Test
	void aCustomersActivitiesMoveToTheOtherBusinessUnitAndATestRunMovesNone() throws Exception {
		// This customer has one activity, both processed and invoiced in unit 1.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79202, 79202, 'Moving clinic', 1)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (79202, 79202, 1, 1, 1)");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();
		Customer customer = new Customer(79202);
		customer.setNumber(79202);

		// With the last argument true nothing is written, so both units of the activity stay at 1.
		assertTrue(customers.transferCustomer(new CallbackObject("transfer"), customer, new BusinessUnit(1), new BusinessUnit(79202), null, true, true));
		assertEquals("1 1", TestServer.value("select PROCESSBUSINESSUNIT_ID || ' ' || INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES where CUSTOMERACTIVITIES_ID = 79202"));

		assertTrue(customers.transferCustomer(new CallbackObject("transfer"), customer, new BusinessUnit(1), new BusinessUnit(79202), null, true, false));
		// With the last argument false, only the activity's process unit moves to 79202; the
		// invoice unit stays at 1 and the customer's default unit follows the move.
		assertEquals("79202 1 79202", TestServer.value("select CA.PROCESSBUSINESSUNIT_ID || ' ' || CA.INVOICEBUSINESSUNIT_ID || ' ' || C.DEFAULTBUSINESSUNIT_ID"
				+ " from CUSTOMERACTIVITIES CA, CUSTOMER C where C.CUSTOMER_ID = CA.CUSTOMER_ID and CA.CUSTOMERACTIVITIES_ID = 79202"));
	}

	@Test
	void theCustomersOfTheRangeWithoutAProductListAreInactivated() throws Exception {
		// 79211 has no product list line and 79212 has one; both fall inside the number range
		// passed below.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79211, 79211, 'Closed bistro', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79212, 79212, 'Busy hotel', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (79212, 79212, 79201, DATE '2025-01-01')");

		ProxyAppServer.getInstance().getCustomerMgr().inactivateCustomers(new CallbackObject("inactivate"), 79211, 79219, new SelectionCriteria(), false);

		// listagg over the range yields only 79211, so the customer with a product list line stays
		// active.
		assertEquals("79211", TestServer.value("select listagg(CUSTOMER_ID, ',') from CUSTOMER where CUSTOMERNUMBER between 79211 and 79219 and DATEINACTIVE is not null"));
	}

	@Test
	void anInactivationThatFailsIsReportedToTheCaller() throws Exception {
		// the customers have no CITY column (it is on their address), so the selection fails
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CITY", SelectionCriteria.EQUAL, "Springfield", SelectionCriteria.AND);

		// The failed selection reaches the caller as ServerArchipelException, thrown from the
		// proxy call.
		assertThrows(ServerArchipelException.class,
				() -> ProxyAppServer.getInstance().getCustomerMgr().inactivateCustomers(new CallbackObject("inactivate"), 79231, 79239, sc, false));
	}

	@Test
	void aBegunProductConversionChangesTheWearerInventoriesAndEndsTheProductListLine() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79221, 79221, 'Clinic', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (79221, 79221, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (79221, 79221, 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID) values (79221, 79221)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (79221, 79221, 79221, 79231, 79241)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (79221, 79221, 79221, DATE '2025-01-01')",
				"insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, CUSTOMER_ID, PRODUCT_ID, CONVERTTOPRODUCT_ID, STARTDATE) values (79221, 79221, 79221, 79222, DATE '2026-02-01')",
				"insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID, DESTINATIONPLPC_ID) values (79221, 79221, 79221, 79222)",
				"insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID) values (79221, 79221, 79231, 79232)");
		ICustomerMgr customers = ProxyAppServer.getInstance().getCustomerMgr();

		// With the last argument true, the inventory keeps its product and size.
		customers.convertProductsForCustomer(new CallbackObject("conversion"), "PRODCONV", 1, 79221, true);
		assertEquals("79221 79231", TestServer.value("select PRODUCT_ID || ' ' || SIZEDEFINITION_ID from WEARERINVENTORY where WEARERINVENTORY_ID = 79221"));

		customers.convertProductsForCustomer(new CallbackObject("conversion"), "PRODCONV", 1, 79221, false);
		// With the last argument false, the product and size are replaced by the conversion's
		// mappings, while finishing method 79241 is kept.
		assertEquals("79222 79232 79241", TestServer.value("select PRODUCT_ID || ' ' || SIZEDEFINITION_ID || ' ' || FINISHINGMETHOD_ID from WEARERINVENTORY where WEARERINVENTORY_ID = 79221"));
		// The source product list line ends on 2026-01-31, the day before the conversion's start
		// date.
		assertEquals("2026-01-31", TestServer.value("select TO_CHAR(DATEINACTIVE, 'YYYY-MM-DD') from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 79221"));
	}

	@Test
	void aProductConversionRunEndsItsProcessSoThatTheProgressDialogCloses() throws Exception {
		// This conversion has no lines and no size mappings.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (79225, 79225, 'Care home', 1)",
				"insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, CUSTOMER_ID, PRODUCT_ID, CONVERTTOPRODUCT_ID, STARTDATE) values (79225, 79225, 79225, 79226, DATE '2026-02-01')");

		// The name given to the CallbackObject is the key under which the helper manager returns
		// the process's state afterwards.
		ProxyAppServer.getInstance().getCustomerMgr().convertProductsForCustomer(new CallbackObject("conversionEnds"), "PRODCONV", 1, 79225, true);
		CallbackObject state = ProxyAppServer.getInstance().getHelperMgr().getProcessState("conversionEnds");
		// One unit is done for the one conversion, and the process is marked ended, which is the
		// state the progress dialog waits for.
		assertEquals(1, state.getUnitsDone());
		assertTrue(state.isProcessEnded());
	}
}
