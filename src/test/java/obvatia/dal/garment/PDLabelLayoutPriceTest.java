/*
 * Seeds label layout prices once and asks the delegate for layout 5's price at three dates, each
 * in its own transaction. The price that holds is the one with the latest start date on or before
 * the date, and before the first start there is none.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;

/**
 * The price of a label layout that an invoice takes is the one started last by the invoice's date; before the
 * first one started there is none.
 */
class PDLabelLayoutPriceTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("labellayoutprice");
		// Layout 5 costs 0.40 from 2024-01-01 and 0.55 from 2024-07-01. Layout 6's row must not
		// leak into layout 5's answers.
		TestServer.execute("insert into LABELLAYOUTPRICE (LABELLAYOUTPRICE_ID, LABELLAYOUT_ID, STARTDATE, PRICE) values"
				+ " (51, 5, DATE '2024-01-01', 0.40), (52, 5, DATE '2024-07-01', 0.55), (53, 6, DATE '2024-03-01', 9)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void thePriceStartedLastByTheDateHolds() throws Exception {
		IPDLabelLayoutPrice pd = Main.getBean(IPDLabelLayoutPrice.class);
		// 2024-06-30 still gets 0.40, 2024-07-01 already gets 0.55 because the start date is
		// inclusive, and 2023-12-31 gets null.
		assertEquals(0.40, TestServer.inTransaction("PDLabelLayoutPriceTest", () -> pd.getActualPrice(5, Date.valueOf("2024-06-30"))).getPrice());
		assertEquals(0.55, TestServer.inTransaction("PDLabelLayoutPriceTest", () -> pd.getActualPrice(5, Date.valueOf("2024-07-01"))).getPrice());
		assertNull(TestServer.inTransaction("PDLabelLayoutPriceTest", () -> pd.getActualPrice(5, Date.valueOf("2023-12-31"))));
	}
}
