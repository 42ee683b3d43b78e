package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.plant.Plant;
import obvatia.dal.TransactionManager;
import obvatia.dto.ra.TransactionDTO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With the route check-in screen in use (USEROUTECHECKINSCREEN), an order on an invoice line from the route-assistant
 * mobile becomes a route transaction of the line to be checked in; an order sent again for the line changes that one.
 * An order on a line that names no product-list line looks up the customer's first active one with no error in the
 * run's log.
 */
class RAMobileRouteCheckInTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("racheckin");
		// Customer link 9804 has no product list line inserted. Reason code 9808 and stop 9809
		// appear only in the order transaction, not in any seeded row.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE, PLANT_ID) values (9800, 'USEROUTECHECKINSCREEN', 'Y', 1)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER) values (9801, 81)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (9802, 9801, 1, DATE '2024-03-05')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BUSINESSUNIT_ID, DELTOCUSTOMER_LINK_ID, STATUS_ID, ROUTECONTROL_ID)"
						+ " values (9803, 9803, DATE '2024-03-05', 1, 1, 9804, 2, 9802)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID, AMOUNT)"
						+ " values (9805, 9803, 1, 'P', 13, 9806, null, 10)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/** Imports the order; returns the run's log. */
	private static File importOrder(long quantity) throws Exception {
		TransactionDTO order = new TransactionDTO();
		// Names alternate with values. Quantity goes to long1, and the stop id is the one expected
		// back on the route transaction.
		Object[] namesAndValues = { "type", 310, "invoiceLineID", 9805L, "reasonCodeID", 9808L, "long1", quantity, "routeID", 9802L, "stopID", 9809L };
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Field field = TransactionDTO.class.getDeclaredField((String) namesAndValues[i]);
			field.setAccessible(true);
			field.set(order, namesAndValues[i + 1]);
		}
		List<TransactionDTO> transactions = new ArrayList<TransactionDTO>(List.of(order));
		Map<Long, List<TransactionDTO>> invoices = new HashMap<Long, List<TransactionDTO>>();
		invoices.put(9803L, transactions);
		RAMobileInvoicing invoicing = Main.getBean(RAMobileInvoicing.class);
		// A new log file per call, so the file returned holds only this import's lines.
		File log = File.createTempFile("racheckin", ".log");
		invoicing.initLogFilePlantAndSettings(new Plant(1), new RALogFile(log.getPath()));
		TestServer.inTransaction("RAMobileRouteCheckInTest", () -> {
			invoicing.processAllInvoicesAdjAndSettleTransactions(invoices);
			return null;
		});
		return log;
	}

	@Test
	void anOrderBecomesTheLinesRouteTransactionToCheckIn() throws Exception {
		// The first import creates the line's route transaction with 3, and the second must change
		// that same row to 5 rather than add another.
		importOrder(3);
		File log = importOrder(5);

		try (Connection con = TransactionManager.getDataSource().getConnection(); ResultSet rs = con.createStatement().executeQuery(
				"select ROUTETRANSACTIONTYPE_ID || ' ' || NUMBERVALUE1 || ' ' || STOP_ID from ROUTETRANSACTION where INVOICELINE_ID = 9805")) {
			rs.next();
			assertEquals("310 5 9809", rs.getString(1));
			assertEquals(false, rs.next());
		}
		// Lines whose third space-separated word is 3 are the ones the test treats as errors, and
		// the second run must log none.
		assertEquals(List.of(), Files.readAllLines(log.toPath()).stream().filter(line -> line.matches("\\S+ \\S+ 3 .*")).toList());
	}
}
