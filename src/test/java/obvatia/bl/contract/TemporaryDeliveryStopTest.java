package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.util.ABSUtil;

/**
 * Temporary delivery stops added through the contract manager, in a server session: a stop of the customer's product
 * that overlaps the new period is found; kept, it gets the new period and its standard delivery line no new stop,
 * while each other line of the product in force in the period gets a stop of its own. A line read for invoicing
 * carries its stops: the one that holds a date, the whole week of a date, or a day of its week.
 */
class TemporaryDeliveryStopTest {

	@Test
	void aNewStopGoesOnTheLinesWithoutOneAndAKeptOverlappingStopGetsThePeriod() throws Exception {
		TestServer.start("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
					+ " values (8201, 8201, 8201, 1, 1, DATE '2026-01-01')",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (8201, 8201)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (8202, 8202)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE) values (8201, 8201, 8201, DATE '2026-01-01')",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE) values (8202, 8202, 8201, DATE '2026-01-01')",
				"insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DISTRIBUTIONPOINT_ID,"
					+ " STANDARDDELIVERYLINE_ID, STARTDATE, ENDDATE) values (8201, 8201, 8201, 1, 1, 8202, 8202, DATE '2026-07-01', DATE '2026-07-10')");
		// Both bounds go to the overlap search and to the add as longs made by
		// ABSUtil.fromDateToLong.
		long start = ABSUtil.fromDateToLong(Date.valueOf("2026-07-06"));
		long end = ABSUtil.fromDateToLong(Date.valueOf("2026-07-19"));
		TestServer.openSession();
		try {
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);
			ArrayList overlapping = contractMgr.getOverlappingTemporaryDelStops(8201, 8201, 1, 1, start, end);
			// Stop 8201, 1 to 10 July, overlaps the new period from 6 July, so its id is the only
			// one found.
			assertEquals(List.of(8201L), overlapping);
			// The list handed to addTempDelStops starts with a Boolean placed before the
			// overlapping stop ids; with FALSE the overlapping stop is kept and given the new
			// period, as the final query shows.
			overlapping.add(0, Boolean.FALSE);
			TemporaryDeliveryStop stop = new TemporaryDeliveryStop();
			stop.setStartDate(Date.valueOf("2026-07-06"));
			stop.setEndDate(Date.valueOf("2026-07-19"));
			contractMgr.addTempDelStops(stop, 8201, 8201, 1, 1, start, end, overlapping);

			// getSDLToInvoice runs inside a transaction named InvoiceGenerator for the
			// product-list line and the month of July; the first line read carries a stop starting
			// 6 July.
			StandardDeliveryLine line = TestServer.inTransaction("InvoiceGenerator",
					() -> Main.getBean(IPDStandardDeliveryLine.class).getSDLToInvoice(8201, Date.valueOf("2026-07-01"), Date.valueOf("2026-07-31"))).get(0);
			// 19 July, the stop's last day, still finds it.
			assertEquals(Date.valueOf("2026-07-06"), line.getDateStop(Date.valueOf("2026-07-19")).getStartDate());
			// 15 July is a Wednesday in the week of 13 to 19 July, a week the stop covers.
			assertEquals(Date.valueOf("2026-07-06"), line.getWeekStop(Date.valueOf("2026-07-15")).getStartDate());
			// 29 July falls in the week of 27 July to 2 August, wholly after the stop, so no stop
			// is found.
			assertNull(line.getYearWeekStop(Date.valueOf("2026-07-29")));
		} finally {
			TestServer.endSession();
		}

		assertEquals(List.of("8201 8201 2026-07-06 2026-07-19", "8202 8202 2026-07-06 2026-07-19"), TestServer.rows(
				"select STANDARDDELIVERYLINE_ID || ' ' || DISTRIBUTIONPOINT_ID || ' ' || TO_CHAR(STARTDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(ENDDATE, 'YYYY-MM-DD')"
						+ " from TEMPORARYDELIVERYSTOP where CUSTOMER_ID = 8201 order by STANDARDDELIVERYLINE_ID"));
	}
}
