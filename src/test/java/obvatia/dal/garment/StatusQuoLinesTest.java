/*
 * Seeds two customers' distribution points, three status quo runs and their lines once for the
 * class. It then reads through the delegates which lines the customer has in March and which run
 * of type 1 was the last in that month. All reads go through TestServer.inTransaction in the
 * session on the "garmentdelegates" database.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.bl.garment.StatusQuoHeader;

/**
 * The status quo lines that the rent invoicing reads: a customer's lines of the runs in the period, of the business
 * unit, each with its run; the lines of another customer's points and of a run outside the period are left out, and
 * the last run of a type in the period is the one of the latest date.
 */
class StatusQuoLinesTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("garmentdelegates");
		// Customer 81 has point 911 and customer 82 has point 912. The type-1 runs of business
		// unit 1 are 921 (March 2, week 10), 922 (March 9, week 11) and 923 (April 6, week 15).
		// The lines are 931 (run 921, point 911, 4), 932 (run 922, point 911, 5), 933 (run 922,
		// point 912, 7) and 934 (run 923, point 911, 9).
		TestServer.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (901, 81)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (902, 82)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (911, 901)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (912, 902)",
				"insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, STATUSQUODATE, STATUSQUOYEAR, WEEK, SQTYPE, PROCESSBUSINESSUNIT_ID) values (921, DATE '2026-03-02', 2026, 10, 1, 1)",
				"insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, STATUSQUODATE, STATUSQUOYEAR, WEEK, SQTYPE, PROCESSBUSINESSUNIT_ID) values (922, DATE '2026-03-09', 2026, 11, 1, 1)",
				"insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, STATUSQUODATE, STATUSQUOYEAR, WEEK, SQTYPE, PROCESSBUSINESSUNIT_ID) values (923, DATE '2026-04-06', 2026, 15, 1, 1)",
				"insert into SQMAXITEMINCIRCULATION (SQMAXITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, MAXINV) values (931, 921, 911, 31, 4)",
				"insert into SQMAXITEMINCIRCULATION (SQMAXITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, MAXINV) values (932, 922, 911, 31, 5)",
				"insert into SQMAXITEMINCIRCULATION (SQMAXITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, MAXINV) values (933, 922, 912, 31, 7)",
				"insert into SQMAXITEMINCIRCULATION (SQMAXITEMINCIRCULATION_ID, STATUSQUOHEADER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, MAXINV) values (934, 923, 911, 31, 9)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theLinesOfTheCustomerInThePeriodComeWithTheirRun() throws Exception {
		IPDSQMaxItemInCirculation pdSQMaxItemInCirculation = Main.getBean(IPDSQMaxItemInCirculation.class);
		Date start = Date.valueOf("2026-03-01");
		Date end = Date.valueOf("2026-03-31");
		// For customer 81 in March only 931 and 932 remain: 933 is customer 82's point and 934
		// lies in April.
		ArrayList lines = TestServer.inTransaction("test", () -> pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(81, 1, start, end, null));
		assertEquals(2, lines.size());
		// The second line must be 932 with its run of week 11, so the list comes back with run
		// 921's line first.
		SQMaxItemInCirculation last = (SQMaxItemInCirculation) lines.get(1);
		assertEquals(5, last.getMaxInv());
		assertEquals(11, last.getStatusQuoHeader().getWeek());
		// With 2 as the second argument nothing is found, as every run was inserted with business
		// unit 1.
		assertEquals(0, TestServer.inTransaction("test", () -> pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(81, 2, start, end, null)).size());

		StatusQuoHeader lastRun = TestServer.inTransaction("test",
				() -> Main.getBean(IPDStatusQuoHeader.class).getLastSQForSQType(1, -1, start, end, new ArrayList()));
		assertEquals(922, lastRun.getID());
	}
}
