/*
 * Seeds route control 9101 with one stop and, for that stop, a straight even return, a soil ticket
 * line and a packing note line. The first test feeds RAMobileDelivery two transactions built by
 * reflection, then reads the changed columns back with plain JDBC queries. The second test exports
 * the stop's deliveries and pick-ups and checks the ids and quantities the device receives. The
 * delivery bean is given its plant and log file before processing.
 */
package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.plant.Plant;
import obvatia.dal.TransactionManager;
import obvatia.dto.ra.DeliveryPickUpDTO;
import obvatia.dto.ra.TransactionDTO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A route's delivery transactions from the route-assistant mobile: a pick-up puts its quantity on the straight even
 * return it names, and a soil count sets the keypad count of the soil ticket line and marks the route's soil count
 * as done; the stops' packing note lines and straight even returns go to the device under the record ids that its
 * transactions name again.
 */
class RAMobileDeliveryTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
		// SOILCOUNTSTATUS starts at 1, so the change to 2 shows that the soil count was marked
		// done. The return delivers 10 under delivery scheme 5. The packing note line is to
		// deliver 6, and its header names distribution point 9104.
		TestServer.execute("insert into ROUTE (ROUTE_ID, ROUTENUMBER) values (9100, 12)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, SOILCOUNTSTATUS) values (9101, 9100, 1, DATE '2024-03-05', 1)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER) values (9102, 9101, 9100, 1)",
				"insert into STRAIGHTEVENRETURN (STRAIGHTEVENRETURN_ID, STOP_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
						+ "DELIVERYSCHEME_ID, QTYDELIVERED) values (9103, 9102, 9104, 31, 1, 1, 5, 10)",
				"insert into SOILTICKET (SOILTICKET_ID, ROUTECONTROL_ID, STOP_ID, CUSTOMER_ID, PROCESSBU_ID) values (9105, 9101, 9102, 9100, 1)",
				"insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (9106, 9105, 31, 1, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, ROUTECONTROL_ID, DISTRIBUTIONPOINT_ID) values (9107, 9107, 9100, 9101, 9104)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TOBEDELIVEREDAMOUNT) "
						+ "values (9108, 9107, 31, 1, 1, 6)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Every transaction gets route 9101. The varargs fill long1, long2 and so on in order, and a
	 * null entry leaves that numbered field null, so a value's position decides which field it
	 * lands in.
	 */
	private static TransactionDTO transaction(int type, Long... longs) throws Exception {
		TransactionDTO transaction = new TransactionDTO();
		set(transaction, "type", Integer.valueOf(type));
		set(transaction, "routeID", Long.valueOf(9101));
		for (int i = 0; i < longs.length; i++) {
			set(transaction, "long" + (i + 1), longs[i]);
		}
		return transaction;
	}

	/**
	 * getDeclaredField throws NoSuchFieldException for an unknown name, so a misspelled field
	 * fails the test instead of being skipped.
	 */
	private static void set(TransactionDTO transaction, String name, Object value) throws Exception {
		Field field = TransactionDTO.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(transaction, value);
	}

	/**
	 * Returns the first column of the first row. The query must return a row, since the result of
	 * rs.next() is not checked before reading.
	 */
	private static int number(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); ResultSet rs = con.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void aPickUpAndASoilCountAreStoredOnTheRoute() throws Exception {
		RAMobileDelivery delivery = Main.getBean(RAMobileDelivery.class);
		Plant plant = new Plant(1);
		plant.setCode("P1");
		delivery.initLogFilePlantAndSettings(plant, new RALogFile(File.createTempFile("routeassistant", ".log").getPath()));
		TestServer.inTransaction("RAMobileDeliveryTest", () -> {
			delivery.processDeliveryTransactions(Arrays.asList(transaction(401, null, 2L, 9103L, null, 7L, 5L), transaction(403, 9106L, 12L)));
			return null;
		});

		assertEquals(7, number("select QTYRETURNED from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = 9103"));
		assertEquals(12, number("select COUNTKEYPAD from SOILTICKETLINE where SOILTICKETLINE_ID = 9106"));
		// 2 is the status the route control is expected to have after the soil count transaction.
		assertEquals(2, number("select SOILCOUNTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9101"));
	}

	@Test
	void theStopsDeliveriesAndPickUpsGoToTheDeviceWithTheIdsItSendsBack() throws Exception {
		RAMobileDelivery delivery = Main.getBean(RAMobileDelivery.class);
		// The stop is passed as the text of its id, 9102.
		List<DeliveryPickUpDTO> deliveriesAndPickUps = TestServer.inTransaction("RAMobileDeliveryTest", () -> delivery.exportDelPickUpInfo("9102"));

		// The packing note line comes first and the straight even return second, each tagged by
		// its source record, 1 and 2.
		assertEquals(2, deliveriesAndPickUps.size());
		DeliveryPickUpDTO packingNoteLine = deliveriesAndPickUps.get(0);
		// Record id 9108 is the packing note line. The route control and distribution point come
		// from its packing note header, and the quantity 6 comes from TOBEDELIVEREDAMOUNT.
		assertEquals(Arrays.asList(1, 9108L, 9101L, 9104L, 6), Arrays.asList(packingNoteLine.getSourceRecord(), packingNoteLine.getRecordID(),
				packingNoteLine.getRouteControlID(), packingNoteLine.getDistributionPointID(), packingNoteLine.getQtyDelivered()));
		DeliveryPickUpDTO straightEvenReturn = deliveriesAndPickUps.get(1);
		// Record id 9103 is the same id the pick-up transaction in the other test names in long3,
		// and 5 and 10 are the return's delivery scheme and delivered quantity.
		assertEquals(Arrays.asList(2, 9103L, 5L, 10), Arrays.asList(straightEvenReturn.getSourceRecord(), straightEvenReturn.getRecordID(),
				straightEvenReturn.getDeliverySchemeID(), straightEvenReturn.getQtyDelivered()));
	}
}
