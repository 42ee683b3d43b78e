/*
 * Runs scheduled plant processes one by one and checks what each writes or stores. Each plant
 * process row is loaded by the load balancer and run within a transaction by the application
 * access service. The setup inserts invoice 7101 and processes 44 and 55, and both tests share
 * that data. The import reads a semicolon file from a configured folder, and the exports write
 * files with a fixed prefix into configured folders, which the test deletes after checking.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.dal.Transaction;

/**
 * A scheduled import from the Axapta ERP (44) stores the payment conditions of the file it finds in the Axapta
 * folder and marks the file read; a scheduled export to the Stralfors print service (55) writes the plant's new
 * invoices into the Stralfors folder, one line an invoice; the automatic billing export (80) likewise; the stock
 * transactions of the plant, valued (83), go to the financial system (84) once.
 */
class OutsideSystemProcessesTest {

	@BeforeAll
	static void startServer() throws Exception {
		TestServer.openSession("outsidesystems");
		// Invoice 7101, numbered 55001 for business unit 1, is the invoice that both the print
		// export and the billing export are expected to write. The plant process rows bind
		// processes 44 and 55 to plant 1 as active.
		TestServer.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, BILLTOCUSTOMERNUMBER, BILLTOCUSTOMERNAME, "
						+ "PREBILLAMOUNT, BUSINESSUNIT_ID, TIMESTAMP) values (7101, 55001, DATE '2024-04-02', 100, 'Hospital', 123.45, 1, CURRENT_TIMESTAMP)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (44, 'Axapta payment conditions', 'AxaptaPaymentConditions')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (55, 'Stralfors invoices', 'Stralfors')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7102, 1, 44, 0, 0, 1, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7103, 1, 55, 0, 0, 1, 1)");
	}

	@AfterAll
	static void stopServer() {
		TestServer.endSession();
	}

	/**
	 * Loads the plant process by id and runs it in its own transaction. Each call is a separate
	 * run, which is what the repeated calls below rely on.
	 */
	private static void run(long plantProcessID) throws Exception {
		TestServer.inTransaction("OutsideSystemProcessesTest",
				() -> Main.getBean(ApplicationAccessService.class).runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(plantProcessID), false, null, null));
	}

	@Test
	void paymentConditionsAreImportedFromAxaptaAndInvoicesExportedToStralfors() throws Exception {
		// The folder is created if it does not exist, because the file must be written before the
		// import runs.
		File axapta = new File(ServerMgr.getInstance().getProperty("axapta.folder", ""));
		axapta.mkdirs();
		File conditions = new File(axapta, "PAYMENTCONDITIONS_test.txt");
		// The fields are code, net payment days, discount days and payment discount.
		Files.write(conditions.toPath(), Arrays.asList("NET30X;30;10;2.5"), StandardCharsets.UTF_8);
		run(7102);
		BigDecimal[] stored = TestServer.inTransaction("OutsideSystemProcessesTest", () -> {
			Connection connection = Transaction.getConnection();
			try (ResultSet rs = connection.createStatement().executeQuery("select NETPAYMENTDAYS, DISCOUNTDAYS, PAYMENTDISCOUNT from PAYMENTTERMS where CODE = 'NET30X'")) {
				rs.next();
				return new BigDecimal[] { rs.getBigDecimal(1), rs.getBigDecimal(2), rs.getBigDecimal(3) };
			}
		});
		assertEquals(30, stored[0].intValue());
		assertEquals(10, stored[1].intValue());
		// compareTo is used instead of equals because BigDecimal.equals also compares scale, so
		// 2.5 and 2.50 would differ.
		assertEquals(0, new BigDecimal("2.5").compareTo(stored[2]));
		File read = new File(conditions.getPath() + ".done");
		// After the import, the file is renamed with a .done suffix and the original name is gone.
		assertEquals(true, read.exists() && !conditions.exists());
		read.delete();

		run(7103);
		// Only files with this prefix are counted, so other files in the folder do not affect the
		// count of 1.
		File[] exported = new File(ServerMgr.getInstance().getProperty("stralfors.folder", "")).listFiles((folder, name) -> name.startsWith("STRALFORS_1_"));
		assertEquals(1, exported.length);
		List<String> lines = Files.readAllLines(exported[0].toPath(), StandardCharsets.UTF_8);
		// The fields are invoice number;invoice date;bill-to customer number;bill-to name;pre-bill
		// amount, taken from invoice 7101.
		assertEquals("55001;2024-04-02;100;Hospital;123.45", lines.get(0));
		exported[0].delete();
	}

	@Test
	void invoicesGoToTheAutomaticBillingSystemAndValuedStockTransactionsToTheFinancialSystem() throws Exception {
		// Stock transaction 7109 lies in stock room location A1 of a stock room of plant 1, with
		// quantity 3 at calculation price 2.5.
		TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (80, 'Automatic billing', 'AutomaticBilling')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (83, 'HTS collect', 'HTSCollect')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (84, 'HTS export', 'HTSExport')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7104, 1, 80, 0, 0, 1, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7105, 1, 83, 0, 0, 1, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7106, 1, 84, 0, 0, 1, 1)",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID) values (7107, 'HTS', 1)",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (7108, 7107, 'A1')",
				"insert into STOCKTRANSACTION (STOCKTRANSACTION_ID, STOCKROOMLOCATION_ID, TRANSACTIONTYPE, TRANSACTIONDATE, QUANTITY, CALCULATIONPRICE)"
						+ " values (7109, 7108, 1, DATE '2024-04-03', 3, 2.5)");
		run(7104);
		File[] billed = new File(ServerMgr.getInstance().getProperty("automaticbilling.folder", "")).listFiles((folder, name) -> name.startsWith("AUTOMATICBILLING_1_"));
		assertEquals(1, billed.length);
		// The billing export writes the same line for invoice 7101 as the print export does.
		assertEquals("55001;2024-04-02;100;Hospital;123.45", Files.readAllLines(billed[0].toPath(), StandardCharsets.UTF_8).get(0));
		billed[0].delete();

		// collected once (a second run adds nothing), exported once
		run(7105);
		run(7105);
		run(7106);
		run(7106);
		File[] financial = new File(ServerMgr.getInstance().getProperty("htsfinancial.folder", "")).listFiles((folder, name) -> name.startsWith("HTSFINANCIAL_1_"));
		assertEquals(1, financial.length);
		// The value is quantity times price, 3 × 2.5 = 7.5, after the transaction id, date and
		// type.
		assertEquals(Arrays.asList("7109;2024-04-03;1;3;7.5"), Files.readAllLines(financial[0].toPath(), StandardCharsets.UTF_8));
		// The collected row is flagged Y once it has been exported.
		assertEquals("Y", TestServer.value("select EXPORTED_YN from HTSFINANCIALSTOCKTRANSACTION where STOCKTRANSACTION_ID = 7109"));
		financial[0].delete();
	}
}
