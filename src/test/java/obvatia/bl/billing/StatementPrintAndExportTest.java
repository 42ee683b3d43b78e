/*
 * Writes statements as semicolon-separated files in a folder, in two ways. The first test calls
 * the print and export step directly for three statement numbers. The second runs the statement
 * process through the application access service, after pointing PDFEXPORTPATH at a temporary
 * folder. Each test uses its own fresh temporary folder, so the files it counts are only the ones
 * it wrote.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.dal.Transaction;

/**
 * Statements are handed to the print service and the archive as files of the export folder: one a
 * statement with its lines, sorted on the customer number when asked, and one print file of them all.
 */
class StatementPrintAndExportTest {

	@BeforeAll
	static void twoStatements() throws Exception {
		TestServer.openSession("statementprint");
		// The two statements (document type 2) belong to customers 300 and 100. Only statement
		// 5001 gets lines: a debit of 100 and a credit of 20. The name 'Clinic; South' holds the
		// field separator.
		TestServer.inTransaction("statementprint", () -> {
			try (Statement stmt = Transaction.getConnection().createStatement()) {
				stmt.executeUpdate("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BILLTOCUSTOMERNUMBER, BILLTOCUSTOMERNAME, PREBILLAMOUNT)"
						+ " values (901, 5001, DATE '2024-05-31', 2, 300, 'Hotel North', 80)");
				stmt.executeUpdate("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BILLTOCUSTOMERNUMBER, BILLTOCUSTOMERNAME, PREBILLAMOUNT)"
						+ " values (902, 5002, DATE '2024-05-31', 2, 100, 'Clinic; South', 25)");
				stmt.executeUpdate("insert into STATEMENTLINE (STATEMENTLINE_ID, INVOICEHEADER_ID, AMOUNT, DEBITCREDIT, TRANSACTIONDATE, TRANSACTIONREFERENCE)"
						+ " values (9011, 901, 100, 'D', DATE '2024-05-02', 'INV 17')");
				stmt.executeUpdate("insert into STATEMENTLINE (STATEMENTLINE_ID, INVOICEHEADER_ID, AMOUNT, DEBITCREDIT, TRANSACTIONDATE, TRANSACTIONREFERENCE)"
						+ " values (9012, 901, 20, 'C', DATE '2024-05-20', 'PAY 3')");
			}
			return null;
		});
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void eachStatementGoesIntoItsOwnFileAndAllIntoThePrintFile() throws Exception {
		File folder = Files.createTempDirectory("statements").toFile();
		// The list also names 5999, for which no statement exists.
		List<File> files = TestServer.inTransaction("statementprint", () -> Main.getBean(StatementGeneratorProcess.class).printAndExportStatements(
				null, 0, folder.getPath(), 0, null, new ArrayList<Object>(Arrays.asList(5001L, 5002L, 5999L)), true, Date.valueOf("2024-06-01"), 1, true));

		// Three files come back: two statement files and the print file. Statement 5999 adds none.
		assertEquals(3, files.size());
		// Statement 5002 comes first because its customer number, 100, is lower than 300. The
		// semicolon in its name is written as a comma, so the fields still split correctly.
		assertEquals(Arrays.asList("S;5002;2024-06-01;100;Clinic, South;25.0"), Files.readAllLines(files.get(0).toPath()));
		assertEquals(Arrays.asList("S;5001;2024-06-01;300;Hotel North;80.0", "L;2024-05-02;INV 17;D;100.0", "L;2024-05-20;PAY 3;C;20.0"),
				Files.readAllLines(files.get(1).toPath()));
		// The print file holds all four lines: the header of 5002, plus the header and two lines
		// of 5001.
		assertEquals(4, Files.readAllLines(files.get(2).toPath()).size());
	}

	@Test
	void theStatementProcessWritesTheStatementsItMadeIntoTheExportFolder() throws Exception {
		File folder = Files.createTempDirectory("statements").toFile();
		// Debtor 935 has statement frequency 110 and one open debit of 120, on invoice 7005. Plant
		// process 9350 runs process 106 for plant 1.
		TestServer.execute("update SYSTEMSETTING set VALUE = '" + folder.getPath() + "' where NAME = 'PDFEXPORTPATH'",
				"insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (935, 'N30', 30)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (935, 9350, 'Debtor of the process', 1)",
				"insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, DEBTOR_ID, PAYMENTTERMS_ID, STATEMENTFREQUENCY_ID) values (935, 935, 935, 110)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, AMOUNT, INVOICENUMBER)"
						+ " values (935, 1, 935, DATE '2024-04-01', 'D', 1, 120, '7005')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (106, 'Statements', 'Statements')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (9350, 1, 106, 0, 0, 1, 1)");

		TestServer.inTransaction("statementprint",
				() -> Main.getBean(ApplicationAccessService.class).runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(9350), false, null, null));

		// the statement of the debtor's open 120, in its own file
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		// The regex removes the record marker, the statement number, the date and the name, and
		// keeps the customer number and everything after it. For example,
		// "S;12;2024-06-01;9350;Debtor of the process;120.0" becomes "9350;120.0".
		assertEquals("9350;120.0", Files.readAllLines(files[0].toPath()).get(0).replaceAll("^S;\\d+;[^;]*;(\\d+);[^;]*;", "$1;"));
	}
}
