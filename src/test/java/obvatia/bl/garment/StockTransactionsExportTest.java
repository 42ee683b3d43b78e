/*
 * Seeds process 47, a plant process 4701 for plant 1, one stock room, product, size and
 * grade-record chain, and two bookings on that chain. It then runs the plant process inside a test
 * transaction and reads back the single file left in the folder named by the
 * stocktransactions.folder property.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.loadbalancer.LoadBalancerMgr;

/** The scheduled export of stock transactions (47) writes the day's bookings of the plant's stock rooms into the stock system's folder, one line a booking. */
class StockTransactionsExportTest {

	@AfterAll
	static void stopServer() {
		TestServer.endSession();
	}

	@Test
	void todaysBookingsOfThePlantsStockRoomsAreWrittenOneLineEach() throws Exception {
		TestServer.openSession("stocktransactionsexport");
		// The second booking is dated in the past and has no link number, so it must stay out of
		// the export; the first, booked on CURRENT_DATE, is the one line expected.
		TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (47, 'Stock transactions', 'StockTransactions')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (4701, 1, 47, 0, 0, 1, 1)",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (4701, 'MAIN', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (4701, 'COAT')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (4701, 'L')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (4701, 4701, 4701, 4701)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (4701, 4701, 1)",
				"insert into STOCKTRANSACTION (STOCKTRANSACTION_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, TRANSACTIONTYPE, TRANSACTIONDATE, LINKNUMBER) "
						+ "values (4701, 4701, 8, 12, CURRENT_DATE, 5001)",
				"insert into STOCKTRANSACTION (STOCKTRANSACTION_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, TRANSACTIONTYPE, TRANSACTIONDATE) "
						+ "values (4702, 4701, 3, 12, DATE '2020-01-01')");
		// The plant process is loaded by its id 4701 and run within the transaction that
		// TestServer.inTransaction provides.
		TestServer.inTransaction("StockTransactionsExportTest", () -> Main.getBean(ApplicationAccessService.class)
				.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(4701), false, null, null));
		// The name prefix carries plant 1, the plant of plant process 4701, so files of other
		// plants in the folder are not counted.
		File[] exported = new File(ServerMgr.getInstance().getProperty("stocktransactions.folder", "")).listFiles((folder, name) -> name.startsWith("STOCKTRANSACTIONS_1_"));
		assertEquals(1, exported.length);
		List<String> lines = Files.readAllLines(exported[0].toPath(), StandardCharsets.UTF_8);
		// The file is deleted before its content is compared, so a content mismatch does not leave
		// it behind for the next run to count.
		exported[0].delete();
		// Fields in order: booking id, today as java.sql.Date prints it (yyyy-mm-dd), stock room
		// code, product code, size code, the code expected for quality grade 1, transaction type
		// 12, quantity 8 and link number 5001.
		assertEquals(List.of("4701;" + new Date(System.currentTimeMillis()) + ";MAIN;COAT;L;NEW;12;8;5001"), lines);
	}
}
