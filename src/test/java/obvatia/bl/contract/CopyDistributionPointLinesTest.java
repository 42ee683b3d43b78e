/*
 * Each test seeds its own rows through TestServer.start and most build them with
 * aLineOnTheFirstOfTwoPoints from a base id of their own, so no two tests share row ids. It then
 * calls copyProductListPerDistributionPoint on the contract manager reached through
 * ProxyAppServer, passing a CallbackObject, the source point id and the target point id. The four
 * booleans that follow are set differently in each test. Results are read back with
 * TestServer.rows, which gives one space-joined string per row, or with TestServer.value for a
 * single value.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;

/**
 * A distribution point's standard delivery lines copied to another point of the customer over the client's link: the
 * line in force (with no end date) gets the product at the other point, with its standard amounts and its temporary
 * stop there, and its rental quantities as one adjustment; the line that has ended is not copied. Copied to a point of
 * another department, the line keeps the amounts of the days that department is delivered on. Copied onto a point that
 * already has a line of the same product, size and finishing method, the line is not copied again, and the user reads
 * why in the process's message.
 */
class CopyDistributionPointLinesTest {

	/**
	 * Customer id's department id with its points id (number 1) and id + 1 (number 2), each with a standard delivery of
	 * its id; the product TOWEL, size L and finishing method FOLD (all of id) on the customer's product list from
	 * 1 January 2026 and on point id, with a standard delivery line in force; followed by the test's own rows.
	 */
	private static String[] aLineOnTheFirstOfTwoPoints(long id, String... more) {
		// Of the fixed rows, only the second DISTRIBUTIONPOINT and its STANDARDDELIVERY use id +
		// 1. That leaves id + 1 free in the other tables for the caller's rows, which the tests
		// use for a second line or point entry. For base 35201 the copy target is point 35202.
		long second = id + 1;
		// Only the first point gets a PRODUCTLISTPERDISTRIBPOINT row and a line, so the second
		// point starts with nothing unless the caller's rows add it. The line gets no
		// DATEINACTIVE.
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (" + id + ", " + id + ", 'Copy hotel')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (" + id + ", " + id + ", 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (" + id + ", " + id + ", 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (" + second + ", " + id + ", 2)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (" + id + ", " + id + ", 1)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (" + second + ", " + second + ", 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (" + id + ", 'TOWEL')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (" + id + ", 'L')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (" + id + ", 'FOLD')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
					+ " values (" + id + ", " + id + ", " + id + ", " + id + ", " + id + ", DATE '2026-01-01')",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
					+ " FINISHINGMETHOD_ID, COUNTSEQUENCE) values (" + id + ", " + id + ", " + id + ", " + id + ", " + id + ", " + id + ", 1)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE)"
					+ " values (" + id + ", " + id + ", " + id + ", " + id + ", DATE '2026-01-01')" };
		// Arrays.copyOf pads the 12 fixed rows with nulls up to the combined length, and arraycopy
		// fills those slots with the caller's rows in their order. The fixed rows therefore always
		// run first: 12 fixed plus 3 extra give 15 statements, and with no extra rows the result
		// is a plain copy of the fixed ones.
		String[] all = Arrays.copyOf(rows, rows.length + more.length);
		System.arraycopy(more, 0, all, rows.length, more.length);
		return all;
	}

	@Test
	void theLinesInForceAreCopiedWithTheirAmountsAndStops() throws Exception {
		TestServer.start(aLineOnTheFirstOfTwoPoints(35201, "insert into PLPDAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, STANDARDAMOUNT, NORMSTOCK) values (35201, 2, 30, 40)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE,"
					+ " DATEINACTIVE) values (35202, 35201, 35201, 35201, DATE '2026-01-01', DATE '2026-02-01')",
				"insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DISTRIBUTIONPOINT_ID,"
					+ " STANDARDDELIVERYLINE_ID, STARTDATE, ENDDATE) values (35201, 35201, 35201, 35201, 35201, 35201, 35201, DATE '2027-03-01', DATE '2027-03-07')"));
		// The callback name is not read back in this test.
		ProxyAppServer.getInstance().getContractMgr().copyProductListPerDistributionPoint(new CallbackObject("copy"), 35201, 35202, true, true, false, true);

		// Exactly one row is expected: the entry at point 35202 carries the same product, size and
		// finishing method ids as the source and the day 2 amount 30 with norm stock 40. A second
		// row would mean the ended line, which points at the same source entry, was copied as
		// well.
		assertEquals(List.of("35201 35201 35201 2 30 40"), TestServer.rows("select P.PRODUCT_ID, P.SIZEDEFINITION_ID, P.FINISHINGMETHOD_ID, A.DAY_ID, A.STANDARDAMOUNT,"
				+ " A.NORMSTOCK from STANDARDDELIVERYLINE L join PRODUCTLISTPERDISTRIBPOINT P on P.PRODUCTLISTPERDISTRIBPOINT_ID = L.PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " join PLPDAMOUNT A on A.PRODUCTLISTPERDISTRIBPOINT_ID = P.PRODUCTLISTPERDISTRIBPOINT_ID where L.STANDARDDELIVERY_ID = 35202 and P.DISTRIBUTIONPOINT_ID = 35202"));
		// The stop is reached through the copied line on delivery 35202. It now names point 35202
		// and keeps the start and end dates of the original.
		assertEquals(List.of("35202 2027-03-01 2027-03-07"), TestServer.rows("select T.DISTRIBUTIONPOINT_ID, T.STARTDATE, T.ENDDATE from TEMPORARYDELIVERYSTOP T"
				+ " join STANDARDDELIVERYLINE L on L.STANDARDDELIVERYLINE_ID = T.STANDARDDELIVERYLINE_ID where L.STANDARDDELIVERY_ID = 35202"));
	}

	@Test
	void theRentalQuantitiesOfTheLineAreCopiedAsOneAdjustment() throws Exception {
		// The source entry has two adjustments, of 12 and 3.
		TestServer.start(aLineOnTheFirstOfTwoPoints(35221,
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) values (35221, 35221, DATE '2026-01-05', 12)",
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) values (35222, 35221, DATE '2026-02-05', 3)"));
		// Here only the third of the four flags is true.
		ProxyAppServer.getInstance().getContractMgr().copyProductListPerDistributionPoint(new CallbackObject("copyRent"), 35221, 35222, false, false, true, false);

		// One row holding 12 + 3 = 15 shows that the two adjustments were summed into a single one
		// on the target point rather than copied one by one.
		assertEquals(List.of("15"), TestServer.rows("select A.QUANTITY from RENTALQUANTITYADJUSTMENT A join PRODUCTLISTPERDISTRIBPOINT P"
				+ " on P.PRODUCTLISTPERDISTRIBPOINT_ID = A.PRODUCTLISTPERDISTRIBPOINT_ID where P.DISTRIBUTIONPOINT_ID = 35222"));
	}

	@Test
	void aLineThatThePointHasAlreadyIsNotCopiedAndTheUserIsTold() throws Exception {
		// Point 47402 gets its own entry for the same customer entry 47401, and so for the same
		// product, size and finishing method, plus a line on its delivery 47402.
		TestServer.start(aLineOnTheFirstOfTwoPoints(47401,
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
					+ " FINISHINGMETHOD_ID, COUNTSEQUENCE) values (47402, 47401, 47402, 47401, 47401, 47401, 1)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE)"
					+ " values (47402, 47402, 47401, 47402, DATE '2026-01-01')"));
		// The callback name given here is the key that getProcessState uses below to read the
		// message.
		ProxyAppServer.getInstance().getContractMgr().copyProductListPerDistributionPoint(new CallbackObject("copyOntoDuplicate"), 47401, 47402, true, true, false, false);

		// The message names the codes TOWEL, L and FOLD from the base rows.
		assertEquals("Not copied: the distribution point already has a line for TOWEL / L / FOLD.",
				ProxyAppServer.getInstance().getHelperMgr().getProcessState("copyOntoDuplicate").getMessage());
		// The count stays at 1, which is the line that existed before the copy, so no second line
		// was written.
		assertEquals("1", TestServer.value("select count(*) from STANDARDDELIVERYLINE where STANDARDDELIVERY_ID = 47402"));
	}

	@Test
	void aCopyToAPointOfAnotherDepartmentKeepsTheAmountsOfTheDaysItIsDeliveredOn() throws Exception {
		// These rows are written out in full because the target point must belong to a second
		// department. The customer delivers on days 1 and 3 with delivery day type 1, department
		// 35212 lists day 3 as a no-delivery day, and the source entry has amount 6 on day 1 and 8
		// on day 3.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (35211, 35211, 'Two wing hotel')",
				"insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID) values (35211, 1, 1), (35211, 1, 3)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (35211, 35211, 10), (35212, 35211, 20)",
				"insert into DEPARTMENTNODELIVERYDAY (DEPARTMENT_ID, DAY_ID) values (35212, 3)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (35211, 35211, 1), (35212, 35212, 1)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (35211, 35211, 1), (35212, 35212, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (35211, 'SHEET')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (35211, 'M')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (35211, 'ROLL')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
					+ " values (35211, 35211, 35211, 35211, 35211, DATE '2026-01-01')",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
					+ " FINISHINGMETHOD_ID, COUNTSEQUENCE) values (35211, 35211, 35211, 35211, 35211, 35211, 1)",
				"insert into PLPDAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, STANDARDAMOUNT) values (35211, 1, 6), (35211, 3, 8)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE)"
					+ " values (35211, 35211, 35211, 35211, DATE '2026-01-01')");
		// Only the first of the four flags is true here.
		ProxyAppServer.getInstance().getContractMgr().copyProductListPerDistributionPoint(new CallbackObject("copy"), 35211, 35212, true, false, false, false);

		// Only "1 6" remains. Day 3 is a customer delivery day, but the target department does not
		// deliver on it, so its amount 8 is left behind.
		assertEquals(List.of("1 6"), TestServer.rows("select A.DAY_ID, A.STANDARDAMOUNT from PRODUCTLISTPERDISTRIBPOINT P join PLPDAMOUNT A"
				+ " on A.PRODUCTLISTPERDISTRIBPOINT_ID = P.PRODUCTLISTPERDISTRIBPOINT_ID where P.DISTRIBUTIONPOINT_ID = 35212 order by A.DAY_ID"));
	}
}
