/*
 * Reads, through the client-side proxy of the contract manager, a standard delivery line that has
 * two temporary stops: one from today to today plus six days, and one from 1 to 14 March 2026. The
 * customer's scheme 1 has one row for each day 1 to 7, made by H2's system_range, so without stops
 * every day is a delivery day. Expected dates come from LocalDate.now(), the same day the inserts
 * take through trunc(sysdate).
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

/**
 * A product-list line stopped for a week, over the client's link: its standard delivery line is read with its stops,
 * and the line's next delivery date (the customer is delivered every day) passes over the stopped week, as its
 * visits in a year pass over two stopped weeks.
 */
class StoppedLineNextDeliveryDateTest {

	@Test
	void aLineStoppedForAWeekIsNextDeliveredAfterTheStop() throws Exception {
		TestServer.start("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
					+ " values (35101, 35101, 35101, 1, 1, DATE '2026-01-01')",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE) values (35101, 35101, 35101, DATE '2026-01-01')",
				"insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STANDARDDELIVERYLINE_ID,"
					+ " STARTDATE, ENDDATE) values (35101, 35101, 35101, 1, 1, 35101, trunc(sysdate), trunc(sysdate) + 6)",
				"insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STANDARDDELIVERYLINE_ID,"
					+ " STARTDATE, ENDDATE) values (35102, 35101, 35101, 1, 1, 35101, DATE '2026-03-01', DATE '2026-03-14')",
				"insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID) select 35101, 1, X, 1 from system_range(1, 7)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		Date today = Date.valueOf(LocalDate.now());

		StandardDeliveryLine line = (StandardDeliveryLine) contractMgr.getAllStandardDeliveryLinesForPLPC(35101).get(0);
		// The stop's end date, today plus six, still counts as stopped, so the end is inclusive.
		assertNotNull(line.getDateStop(ABSUtil.getDatePlusDays(today, 6)));
		// The two calls differ only in their fifth argument; with true the stop is passed over and
		// the next delivery is today plus seven, the first day after it.
		assertEquals(ABSUtil.getDatePlusDays(today, 7).toString(), new Date(contractMgr.getNextDeliveryDatePerSDL(35101, -1, 1, false, true, 35101, 1, 1, false)).toString());
		// With false the stop is not taken into account, and the next delivery is today itself.
		assertEquals(today.toString(), new Date(contractMgr.getNextDeliveryDatePerSDL(35101, -1, 1, false, false, 35101, 1, 1, false)).toString());
		HashMap visits = contractMgr.calculateVisitScheme(35101, -1, 2026, line, 1);
		// Week 10 of 2026 runs from 2 to 8 March, wholly inside the March stop, so it has no
		// entry; week 12, 16 to 22 March, comes after the stop and lists all seven days.
		assertNull(visits.get(10));
		assertEquals(7, ((List) visits.get(12)).size());
	}
}
