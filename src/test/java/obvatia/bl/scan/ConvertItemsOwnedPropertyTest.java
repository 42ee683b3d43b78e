/*
 * Opens one session for both tests and stores a customer with two dated product-list lines, each
 * with its own residual value scheme, plus two of its wearer's items. It then runs the scan
 * manager's conversion and counts the rows it writes with single-value queries. The helper fixes
 * everything but the action, so a test run and a final run differ only in that number. The second
 * case uses its own customer and an item the customer already owns, and converts it the other way.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.callback.CallbackObject;

/**
 * Through the scan manager's opener, a wearer's items change from the laundry to the customer in a final run, with their scans, the flag put on them
 * and their out-of-circulation history charged by the residual value scheme of the line in force at their first issue; a test run reports the same items and changes nothing.
 * Items that go back to the laundry on a line without end date rent in full without end.
 */
@TestMethodOrder(MethodOrderer.MethodName.class) // the second case's scan would count in the first's
class ConvertItemsOwnedPropertyTest {

	/**
	 * Fixes the run to customer 801, reason code 81 and flag 100, as inserted in the session, with
	 * each range bounded from a blank or zero up to a run of Z or nines.
	 */
	private static void convert(int action) throws Exception {
		Main.getBean(IScanMgr.class).convertItemsOwnedProperty(new CallbackObject("convert"), 1, action, 1, 1, 801, 0L, 999999999999L, " ", "ZZZZZZ",
				" ", "ZZZZZZZZZZZZ", " ", "ZZZZZZZZZZZZ", " ", "ZZZZZZ", false, true, 81, 100);
	}

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("convertitems");
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (801, 801, 'Convert', 1)",
				"insert into REASONCODE (REASONCODE_ID, CODE, ISCHARGERESIDUALVALUE) values (81, 'CONV', 'Y')",
				"insert into FLAG (FLAG_ID, CODE) values (100, 'OWNED')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (801, 'JACKET')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (801, 'M')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (801, 801, 12, 'Ann')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (801, 801)",
				"insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONWEEKS) values (801, 'RV20', 20)",
				"insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONWEEKS) values (802, 'RV40', 40)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, DATEINACTIVE, RESIDUALVALUESCHEME_ID)"
						+ " values (801, 801, 801, 801, date '2020-01-01', date '2021-01-01', 801)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, RESIDUALVALUESCHEME_ID)"
						+ " values (802, 801, 801, 801, date '2021-01-01', 802)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, WEAREREMPLOYMENT_ID, FIRSTISSUEDATE, DAYSINCIRCPREVISSUE)"
						+ " values (801, 'CONV1', 1, 801, 801, 801, 801, date '2020-03-02', 70)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, WEAREREMPLOYMENT_ID, FIRSTISSUEDATE, DAYSINCIRCPREVISSUE)"
						+ " values (802, 'CONV2', 1, 801, 801, 801, 801, date '2022-03-01', 70)");
	}

	@AfterAll
	static void endSession() {
		// Closes the session after both tests have used its rows.
		TestServer.endSession();
	}

	/**
	 * The method names sort so that this case runs first.
	 */
	@Test
	void aFinalRunMakesTheItemsTheCustomersAndATestRunDoesNot() throws Exception {
		// Action 1 is the test run: it must leave no item owned by the customer and write no scan.
		convert(1);
		assertEquals("0", TestServer.value("select count(*) from UNIQUEITEM where CUSTOMEROWNED = 'Y'"));
		assertEquals("0", TestServer.value("select count(*) from SCAN"));

		// Action 2 converts both items. Each becomes owned, gets reason 81 and a full-rent end of
		// today, and gets one scan, one flag 100 and one out-of-circulation row at status 0 for
		// the customer and wearer employment.
		convert(2);
		assertEquals("2", TestServer.value("select count(*) from UNIQUEITEM where CUSTOMEROWNED = 'Y' and REASONCODE_ID = 81 and ENDDATEFULLRENT = CURRENT_DATE"));
		assertEquals("2", TestServer.value("select count(*) from SCAN where TRANSACTIONTYPE_ID = 85"));
		assertEquals("2", TestServer.value("select count(*) from UNIQUEITEMFLAG where FLAG_ID = 100"));
		assertEquals("2", TestServer.value("select count(*) from OUTOFCIRCULATIONHISTORY where CUSTOMER_ID = 801 and WEAREREMPLOYMENT_ID = 801 and STATUS = 0"));
		// ten weeks in circulation: the 20-week scheme of the line in force at the first issue leaves 50%, the 40-week one 75%
		assertEquals("50 75", TestServer.value("select cast(min(TOBECHARGEPERCENTAGE) as int) || ' ' || cast(max(TOBECHARGEPERCENTAGE) as int) from OUTOFCIRCULATIONHISTORY"));
	}

	@Test
	void itemsBackToTheLaundryOnAnOpenLineRentInFullWithoutEnd() throws Exception {
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (811, 811, 'Return', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (811, 811, 14, 'Bob')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID) values (811, 811)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE) values (811, 811, 801, 801, date '2020-01-01')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, WEAREREMPLOYMENT_ID, FIRSTISSUEDATE, CUSTOMEROWNED)"
						+ " values (811, 'BACK1', 1, 811, 801, 801, 811, date '2020-03-02', 'Y')");
		// Differs from the helper in the first argument, 2 instead of 1, in the last boolean,
		// false instead of true, and in flag 0.
		Main.getBean(IScanMgr.class).convertItemsOwnedProperty(new CallbackObject("convert back"), 2, 2, 1, 1, 811, 0L, 999999999999L, " ", "ZZZZZZ",
				" ", "ZZZZZZZZZZZZ", " ", "ZZZZZZZZZZZZ", " ", "ZZZZZZ", false, false, 81, 0);
		// The item is no longer the customer's and, because its line has no end date, its full
		// rent ends on 9999-12-31.
		assertEquals("N 9999-12-31", TestServer.value("select CUSTOMEROWNED || ' ' || TO_CHAR(ENDDATEFULLRENT, 'YYYY-MM-DD') from UNIQUEITEM where UNIQUEITEM_ID = 811"));
	}
}
