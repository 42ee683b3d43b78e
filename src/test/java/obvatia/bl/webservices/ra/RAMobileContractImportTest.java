/*
 * The test builds route-assistant TransactionDTOs by setting their fields by name through
 * reflection. It hands two of them to processAllContractTrans inside a transaction, then reads the
 * ROUTETRANSACTION rows of route 9700 over a separate connection. The type 999 transaction must be
 * left out, and the type 504 one must produce the single row that is compared.
 */
package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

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
 * A contract adjustment sent from the route-assistant mobile is stored as a route transaction of the route, approved
 * when its type needs no manual approval, with its values, the third and seventh made positive; a transaction of a
 * type that is no contract adjustment is left out and the others are still stored.
 */
class RAMobileContractImportTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/**
	 * Takes alternating field names and values, so the argument count must be even. Each name must
	 * be a field declared on TransactionDTO itself. Field.set unboxes each value into its field,
	 * so 9700L must fit routeID and 12.5 must fit double1.
	 */
	private static TransactionDTO transaction(Object... namesAndValues) throws Exception {
		TransactionDTO transaction = new TransactionDTO();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Field field = TransactionDTO.class.getDeclaredField((String) namesAndValues[i]);
			field.setAccessible(true);
			field.set(transaction, namesAndValues[i + 1]);
		}
		return transaction;
	}

	@Test
	void aContractAdjustmentIsStoredWithItsValues() throws Exception {
		RAMobileContractManagement management = Main.getBean(RAMobileContractManagement.class);
		// The log goes to a fresh temporary file, and plant 1's settings are loaded before
		// processing.
		management.initLogFilePlantAndSettings(new Plant(1), new RALogFile(File.createTempFile("racontract", ".log").getPath()));
		TestServer.inTransaction("RAMobileContractImportTest", () -> {
			// The type 999 transaction comes first, so the second one shows that a left-out
			// transaction does not stop the rest.
			management.processAllContractTrans(List.of(transaction("type", 999, "routeID", 9700L, "long1", 1L),
					transaction("type", 504, "routeID", 9700L, "long1", 9701L, "long2", 4L, "long3", -2L, "long7", -3L, "double1", 12.5)));
			return null;
		});

		// The SQL joins the row into one string, and DOUBLEVALUE1 is cast to one decimal place so
		// that 12.5 compares as text.
		try (Connection con = TransactionManager.getDataSource().getConnection(); ResultSet rs = con.createStatement().executeQuery(
				"select ROUTETRANSACTIONTYPE_ID || ' ' || APPROVALSTATUS || ' ' || NUMBERVALUE1 || ' ' || NUMBERVALUE2 || ' ' || NUMBERVALUE3 || ' ' || NUMBERVALUE7"
						+ " || ' ' || cast(DOUBLEVALUE1 as decimal(9,1)) from ROUTETRANSACTION where ROUTECONTROL_ID = 9700")) {
			rs.next();
			// Expected values are type 504, approval status 1, long1 9701 and long2 4, with long3
			// -2 and long7 -3 stored as 2 and 3, and double1 12.5.
			assertEquals("504 1 9701 4 2 3 12.5", rs.getString(1));
			// A second row would mean the type 999 transaction was stored as well.
			assertEquals(false, rs.next());
		}
	}
}
