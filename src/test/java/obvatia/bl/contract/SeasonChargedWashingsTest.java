/*
 * Checks, through the client-side proxy of the contract manager, that season-charged washing
 * depends on the week number passed in: a product-list line with season type 39101, whose season
 * holds weeks 22 and 23, is in its active season for week 22 and not for week 30. Its standard
 * delivery line reads back with that season and its weeks in order.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.SeasonWeek;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.proxy.ProxyAppServer;

/**
 * Over the client's link: a product-list line whose season type has a season of weeks 22 and 23 has its washes
 * charged by season in week 22, not in week 30; its standard delivery line of that season carries the weeks.
 */
class SeasonChargedWashingsTest {

	@Test
	void aLineIsInItsActiveSeasonOnlyInTheWeeksOfASeasonOfItsType() throws Exception {
		TestServer.start("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE,"
					+ " SEASONTYPE_ID) values (39101, 39101, 39101, 1, 1, DATE '2026-01-01', 39101)",
				"insert into SEASON (SEASON_ID, SEASONTYPE_ID) values (39101, 39101)",
				"insert into SEASONWEEK (SEASONWEEK_ID, SEASON_ID, WEEKNUMBER) values (39101, 39101, 22)",
				"insert into SEASONWEEK (SEASONWEEK_ID, SEASON_ID, WEEKNUMBER) values (39102, 39101, 23)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, SEASON_ID)"
					+ " values (39101, 39101, 39101, DATE '2026-01-01', 39101)");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		// 2026-05-27 is a Wednesday of ISO week 22 (25 to 31 May); both calls below pass this same
		// date and differ only in the week argument.
		long date = Date.valueOf("2026-05-27").getTime();

		assertTrue(contractMgr.isProductInActiveSeasonChargedWashings(date, 39101, 39101, 1, 1, 22));
		assertFalse(contractMgr.isProductInActiveSeasonChargedWashings(date, 39101, 39101, 1, 1, 30));
		StandardDeliveryLine line = (StandardDeliveryLine) contractMgr.getAllStandardDeliveryLinesForPLPC(39101).get(0);
		// Index 1 is week 23, the second season week row (39102), so the weeks come back in that
		// order.
		assertEquals(23, ((SeasonWeek) line.getSeason().getAllWeeks().get(1)).getWeekNumber());
	}
}
