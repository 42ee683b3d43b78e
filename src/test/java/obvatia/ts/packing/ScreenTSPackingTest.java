/*
 * Seeds routes, stops and one packing note on the server, then checks the delivery manager's stop
 * lookups and the loaded note. It then prints stickers through the screen's dialog. The printed
 * text file is checked for its parameters, and the database for the run's REPORTPARAM rows. The
 * print folder property is set before anything prints.
 */
package obvatia.ts.packing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import obvatia.bl.delivery.IDeliveryMgr;
import obvatia.bl.delivery.PackingNote;
import obvatia.comm.DeviceServer;
import obvatia.dal.TransactionManager;
import obvatia.proxy.ProxyAppServer;

import org.junit.jupiter.api.Test;

/**
 * The packing screen's dialog prints the container stickers of a packing note stored on the server (no printer here: the printing
 * engine's stand-in writes the sticker into a folder) with the stop of the note's customer on its route that the
 * server finds, and the server keeps the run's rows with the route and delivery point.
 */
class ScreenTSPackingTest {
	@Test
	void printsOneStickerRunWithTheStopOfTheCustomerOnTheRoute() throws Exception {
		// A fresh temporary folder holds only this run's output, so the file counts below are
		// exact.
		Path folder = Files.createTempDirectory("stickers");
		System.setProperty("obvatia.print.folder", folder.toString());
		// Route 10 has route number 12. Stop 1 serves customer 40 at delivery point 30 on route 10
		// as stop 7. Stop 2, on route 11 and number 3, has an inactive date. Note 1 names customer
		// 40, route 10, distribution point 20 and delivery point 30.
		DeviceServer.start("tspacking",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, BUSINESSUNIT_ID) values (10, 12, 1)",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, STOPNUMBER, ACTIVEDATE) values (1, 10, 40, 30, 7, date '2026-01-01')",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, STOPNUMBER, ACTIVEDATE, INACTIVEDATE) "
						+ "values (2, 11, 40, 30, 3, date '2025-01-01', date '2026-01-01')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, ROUTE_ID, DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID) "
						+ "values (1, 501, 40, date '2026-12-14', 10, 20, 30)");
		// the stop the sticker names: the customer's active stop on the note's route, else the stop that serves the
		// delivery point on the delivery date (route number, stop number, route)
		IDeliveryMgr deliveryMgr = ProxyAppServer.getInstance().getDeliveryMgr();
		// Route 10's active stop for the customer gives stop number 7.
		assertEquals(7, deliveryMgr.getRouteStopForCustRouteDelPoint(40, 10, 30, false).getStopNumber());
		// With false, route 11 gives no stop at all; with true, the same lookup also returns the
		// stop that has an inactive date.
		assertNull(deliveryMgr.getRouteStopForCustRouteDelPoint(40, 11, 30, false));
		assertEquals(3, deliveryMgr.getRouteStopForCustRouteDelPoint(40, 11, 30, true).getStopNumber());
		long deliveryDate = Date.valueOf("2026-12-14").getTime();
		// Arrays.asList(12, 7, 10L) is equal only when the element types match, so the route must
		// come back as a Long and the two numbers as Integers.
		assertEquals(Arrays.asList(12, 7, 10L), deliveryMgr.getStopNumberAndRouteForDelDateCustDelPoint(deliveryDate, 40, 30));
		// Delivery point 31 has no stop, and the result is an empty list rather than null.
		assertTrue(deliveryMgr.getStopNumberAndRouteForDelDateCustDelPoint(deliveryDate, 40, 31).isEmpty());

		// the packing note as the screen loads it by the number typed
		PackingNote pn = (PackingNote) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(1L, PackingNote.class, true);
		assertEquals(10L, pn.getRoute().getID());
		assertEquals(40L, pn.getCustomer().getID());
		assertEquals(30L, pn.getDeliveryPoint().getID());

		// the sticker's texts are in the language that the customer manager loads
		JFrame frame = new JFrame();
		ScreenTSPacking screen = new ScreenTSPacking(frame);
		frame.add(screen);
		// PrintContainerStickerDialog is an inner class, so it is built on the screen instance
		// with screen.new.
		ScreenTSPacking.PrintContainerStickerDialog dialog = screen.new PrintContainerStickerDialog(pn);
		// Route 10, distribution point 20, delivery point 30 and customer 40 are taken from the
		// note; the last argument is 2, and two REPORTPARAM rows are counted below.
		assertTrue(dialog.printContainerStickers(pn.getRoute().getID(), pn.getDistributionPoint().getID(), pn.getDeliveryPoint().getID(),
				pn.getCustomer().getID(), pn.getDeliveryDate(), 2));
		dialog.dispose();
		frame.dispose();

		// One .txt file per print. Its first line is the report name and the PARAM_ lines follow.
		File[] texts = folder.toFile().listFiles((dir, name) -> name.endsWith(".txt"));
		assertEquals(1, texts.length);
		List<String> sticker = Files.readAllLines(texts[0].toPath());
		assertEquals("ContainerSticker.rpt", sticker.get(0));
		assertTrue(sticker.contains("PARAM_DELIVERYDATE=2026-12-14"));
		assertTrue(sticker.contains("PARAM_STOP_NUMBER=7"));
		assertEquals(1, folder.toFile().listFiles((dir, name) -> name.endsWith(".png")).length);
		// substring(20) drops the 20 characters of "PARAM_REPORT_RUN_ID=", leaving the run id used
		// in the query.
		String run = sticker.stream().filter(line -> line.startsWith("PARAM_REPORT_RUN_ID=")).findFirst().get().substring(20);
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select count(*), min(NUMBER1VALUE), min(NUMBER4VALUE), min(KEYVALUE) from REPORTPARAM where REPORTRUN_ID = " + run)) {
			rs.next();
			// There are two rows for the run, and their minimums show route 10, delivery point 30
			// and distribution point 20 in NUMBER1VALUE, NUMBER4VALUE and KEYVALUE.
			assertEquals(2, rs.getInt(1));
			assertEquals(10L, rs.getLong(2));
			assertEquals(30L, rs.getLong(3));
			assertEquals(20L, rs.getLong(4));
		}
	}
}
