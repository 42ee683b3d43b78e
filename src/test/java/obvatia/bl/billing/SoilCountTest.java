/*
 * Stores a soil count and a soil ticket the way the client completes them, then reads them back. A
 * soil count comes back through the billing manager both with and without its lines, and a soil
 * ticket through the generic load. A bag tag soil count is also processed, with the route data
 * written straight into the database. The test checks that this marks the bag tag as sorted and
 * plans it on the customer's next stop. Each document's header is created first, so it has an ID
 * before its lines are added and processed.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.product.Product;
import obvatia.dal.TransactionManager;

/**
 * A soil count or soil ticket completed from the client is kept with its lines; the billing manager
 * gives a count back with or without them, with the counts as entered.
 */
class SoilCountTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Builds a soil count line with only a product, a key pad count and a heavy soil count set.
	 * The other fields stay at their defaults.
	 */
	private static SoilCountLine line(long productID, int keyPad, int heavySoil) {
		SoilCountLine line = new SoilCountLine();
		line.setProduct(new Product(productID));
		line.setCountKeyPad(keyPad);
		line.setCountHeavySoil(heavySoil);
		return line;
	}

	@Test
	void aCompletedSoilCountComesBackWithItsCounts() throws Exception {
		SoilCount soilCount = new SoilCount();
		soilCount.setCountDate(Date.valueOf("2024-03-05"));
		// The header is stored first with no lines. Its returned ID is the one the lines are read
		// back by later.
		long id = Main.getBean(HelperMgr.class).genericCreate(soilCount);

		soilCount.setAllSoilLines(new ArrayList<SoilLine>());
		soilCount.getAllSoilLines().add(line(31L, 40, 2));
		soilCount.getAllSoilLines().add(line(32L, 7, 0));
		BillingMgr billingMgr = Main.getBean(BillingMgr.class);
		// The lines exist only in memory until this call stores them with the count.
		billingMgr.processCompleteSoilCount(soilCount, false, true, -1L, null, 0L);

		// With true as the second argument, the lines come back. The checks on the first line
		// assume they come back in the order they were added, with product 31 first.
		SoilCount withLines = (SoilCount) billingMgr.getSoilCount(id, true, false, false, -1L, -1L);
		assertEquals(Date.valueOf("2024-03-05"), withLines.getCountDate());
		assertEquals(2, withLines.getAllSoilLines().size());
		SoilLine first = (SoilLine) withLines.getAllSoilLines().get(0);
		assertEquals(31L, first.getProduct().getID());
		assertEquals(40, first.getCountKeyPad());
		assertEquals(2, first.getCountHeavySoil());
		// Asking without lines may give either a null list or an empty one, and the test accepts
		// both.
		SoilCount withoutLines = (SoilCount) billingMgr.getSoilCount(id, false, false, false, -1L, -1L);
		assertTrue(withoutLines.getAllSoilLines() == null || withoutLines.getAllSoilLines().isEmpty());
	}

	@Test
	void aCompletedSoilTicketKeepsItsLines() throws Exception {
		SoilTicket soilTicket = new SoilTicket();
		soilTicket.setSoilTicketNumber(17);
		soilTicket.setRouteControl(new RouteControl(3L));
		HelperMgr mgr = Main.getBean(HelperMgr.class);
		// The ticket number 17 and route control 3 are stored with the header before any line
		// exists.
		long id = mgr.genericCreate(soilTicket);

		SoilTicketLine line = new SoilTicketLine();
		line.setProduct(new Product(31L));
		line.setInventory(12);
		line.setCountKeyPad(9);
		soilTicket.setAllSoilTicketsLines(new ArrayList());
		soilTicket.getAllSoilTicketsLines().add(line);
		Main.getBean(BillingMgr.class).processCompleteSoilTicket(3L, soilTicket);

		// The ticket is read back through the generic load rather than the billing manager, to
		// show that processCompleteSoilTicket stored its lines.
		SoilTicket loaded = (SoilTicket) mgr.genericLoad(id, SoilTicket.class);
		assertEquals(17, loaded.getSoilTicketNumber());
		assertEquals(3L, loaded.getRouteControl().getID());
		SoilTicketLine loadedLine = (SoilTicketLine) loaded.getAllSoilTicketsLines().get(0);
		assertEquals(12, loadedLine.getInventory());
		assertEquals(9, loadedLine.getCountKeyPad());
	}

	@Test
	void aCountedBagTagIsSortedAndPlannedOnTheCustomersNextStop() throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement()) {
			// The route control drives three days from today. Its stop links it to customer 1's
			// route stop at delivery point 9801, and bag tag 9801 sits on a distribution point of
			// that delivery point.
			for (String sql : new String[] { "insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9801, 1, 9801)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID) values (9801, 9801, 9801, 9801)",
					"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID) values (9801, 9801, 1, 9801)",
					"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (9801, 9801, trunc(sysdate) + 3)",
					"insert into STOP (STOP_ID, ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER) values (9801, 9801, 9801, 1, 1)",
					"insert into BAGTAG (BAGTAG_ID, DISTRIBUTIONPOINT_ID) values (9801, 9801)" })
				stmt.execute(sql);
		}
		SoilCount soilCount = new SoilCount();
		soilCount.setCountDate(new Date(System.currentTimeMillis()));
		soilCount.setDistributionPoint(new DistributionPoint(9801L));
		soilCount.setBagTag(new BagTag(9801L));
		Main.getBean(HelperMgr.class).genericCreate(soilCount);
		soilCount.setAllSoilLines(new ArrayList<SoilLine>());
		soilCount.getAllSoilLines().add(line(31L, 5, 2));
		((SoilLine) soilCount.getAllSoilLines().get(0)).setCounted(7);
		Main.getBean(BillingMgr.class).processCompleteSoilCountBagTag(soilCount, 1L);

		// Only the first row is read. It expects the bag tag sorted (1), stop 9801 and route 9801.
		// The planned delivery date should be 3 days from today, matching the route control's
		// driving date. It also expects soil count status 2 on the route control and 7 as the
		// processed count.
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select B.SORTED, B.STOP_ID, B.ROUTE_ID, B.PLANNEDDELIVERYDATE - trunc(sysdate), RC.SOILCOUNTSTATUS, L.PROCESSEDSOILCOUNT"
						+ " from BAGTAG B, ROUTECONTROL RC, SOILCOUNT S, SOILCOUNTLINE L where B.BAGTAG_ID = 9801 and RC.ROUTECONTROL_ID = 9801"
						+ " and S.BAGTAG_ID = 9801 and L.SOILCOUNT_ID = S.SOILCOUNT_ID")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals(9801L, rs.getLong(2));
			assertEquals(9801L, rs.getLong(3));
			assertEquals(3, rs.getInt(4));
			assertEquals(2, rs.getInt(5));
			assertEquals(7, rs.getInt(6));
		}
	}
}
