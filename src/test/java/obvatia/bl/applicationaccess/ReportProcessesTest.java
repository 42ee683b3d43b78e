/*
 * Runs the report plant processes 115, 117 and 130 against a single packing note and checks what
 * they send or write. Mails are caught by a GreenMail server, and files land in the archive and
 * report export folders. The SMTP settings are pointed at that server's port before any run, and
 * subjects picks each test's mails out of everything received by matching the subject. Each test
 * deletes the files it made.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.loadbalancer.LoadBalancerMgr;

/**
 * A scheduled run of the proof-of-delivery mail (115) mails the plant's delivery notes made since its last run to
 * the recipients of its e-mail setting, and one of the PDF archiving (117) writes each note into the archive folder;
 * the container usage report (130, as the consignment notes, 101) mails per customer the transport articles of its notes.
 */
class ReportProcessesTest {

	/**
	 * Shared by both tests and stopped only after the session ends, so its received messages pile
	 * up over the whole class.
	 */
	private static GreenMail smtp;

	@BeforeAll
	static void startServer() throws Exception {
		smtp = TestServer.startMail();
		int port = smtp.getSmtp().getPort();
		TestServer.openSession("reportprocesses");
		// Mail is sent to the local host on GreenMail's port. Each EMAILSETTING row's DOCUMENTTYPE
		// is the process code it serves. Packing note 7002, number 88001 for customer 100, has one
		// line of product 31, size 1, with 12 to be delivered and 11 delivered.
		TestServer.execute("update SYSTEMSETTING set VALUE = '127.0.0.1' where NAME = 'SMTPSERVERNAME'",
				"update SYSTEMSETTING set VALUE = '" + port + "' where NAME = 'MAILPORT'",
				"insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT, TOACCOUNT, SUBJECT, BODY) "
						+ "values (1, 1, 115, 'laundry@localhost', 'customer@localhost', 'Proof of delivery', 'Delivered:')",
				"insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT, TOACCOUNT, SUBJECT, BODY) "
						+ "values (2, 1, 130, 'laundry@localhost', 'customer@localhost', 'Container usage', 'Containers:')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (130, 'E-mail container usage', 'ContainerUsage')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7006, 1, 130, 0, 0, 1, 1)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, BUSINESSUNIT_ID) values (7001, 7, 1)",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, ROUTE_ID, PROCESSBU_ID, TRANSPORTARTICLE_ID, TIMESTAMP) "
						+ "values (7002, 88001, 100, DATE '2024-03-05', 7001, 1, 1, CURRENT_TIMESTAMP)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) "
						+ "values (7003, 7002, 31, 1, 12, 11)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (115, 'E-mail proofs of delivery', 'EmailPOD')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (117, 'PDF archiving', 'PDFArchiving')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7004, 1, 115, 0, 0, 1, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (7005, 1, 117, 0, 0, 1, 1)");
	}

	@AfterAll
	static void stopServer() {
		TestServer.endSession();
		smtp.stop();
	}

	/**
	 * Unlike ProcessCodesTest, the plant process status is not checked after the run.
	 */
	private static void run(long plantProcessID) throws Exception {
		TestServer.inTransaction("ReportProcessesTest",
				() -> Main.getBean(ApplicationAccessService.class).runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(plantProcessID), false, null, null));
	}

	/** The mails received with the subject. */
	private static List<MimeMessage> subjects(String subject) throws Exception {
		// Keeps only mails whose subject matches exactly; an empty list means no such mail
		// arrived.
		List<MimeMessage> mails = new ArrayList<MimeMessage>();
		for (MimeMessage mail : smtp.getReceivedMessages()) {
			if (subject.equals(mail.getSubject())) {
				mails.add(mail);
			}
		}
		return mails;
	}

	@Test
	void theProofsOfDeliveryAreMailedAndTheDeliveryNotesArchived() throws Exception {
		run(7004);
		List<MimeMessage> mails = subjects("Proof of delivery");
		assertEquals(1, mails.size());
		// The body line holds note number, delivery date, customer and delivered amount. The
		// report file for customer 100 left in reportexport.folder is then removed.
		assertTrue(GreenMailUtil.getBody(mails.get(0)).contains("88001;2024-03-05;100;11"));
		for (File sent : new File(ServerMgr.getInstance().getProperty("reportexport.folder", "")).listFiles((folder, name) -> name.startsWith("REPORT_100_"))) {
			sent.delete();
		}

		run(7005);
		// The archive must hold exactly one file for note 88001. Its second line is the note line:
		// product, size, to be delivered and delivered.
		File[] archived = new File(ServerMgr.getInstance().getProperty("pdfarchive.folder", "")).listFiles((folder, name) -> name.startsWith("DELIVERYNOTE_88001_"));
		assertEquals(1, archived.length);
		List<String> records = Files.readAllLines(archived[0].toPath(), StandardCharsets.UTF_8);
		assertEquals("31;1;12;11", records.get(1));
		archived[0].delete();
	}

	@Test
	void theContainerUsageIsMailedPerCustomer() throws Exception {
		run(7006);
		List<MimeMessage> mails = subjects("Container usage");
		assertEquals(1, mails.size());
		// Exactly one mail is expected, for the one customer with a note, and its body must pair
		// TROLLEY with 1.
		assertTrue(GreenMailUtil.getBody(mails.get(0)).contains("TROLLEY;1"));
		for (File sent : new File(ServerMgr.getInstance().getProperty("reportexport.folder", "")).listFiles((folder, name) -> name.startsWith("REPORT_100_"))) {
			sent.delete();
		}
	}
}
