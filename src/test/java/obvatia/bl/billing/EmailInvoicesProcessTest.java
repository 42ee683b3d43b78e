/*
 * Starts a local GreenMail SMTP server, points the system's mail settings at it, and seeds one
 * invoice waiting for both e-mail and fax, along with the two plant processes that send them. The
 * test runs the e-mail process and checks the single mail and the header's e-mail status. It then
 * runs the fax process and checks the gateway file and the fax status. Finally it runs the e-mail
 * process again to show the invoice is not mailed twice.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.loadbalancer.LoadBalancerMgr;

/**
 * The scheduled processes that send the exported invoices: the e-mail one (21) mails each invoice waiting for it to
 * the recipients of the plant's e-mail setting of the process, the fax one (26) hands those waiting for a fax to the
 * fax gateway's folder; each sent invoice is marked sent.
 */
class EmailInvoicesProcessTest {

	/**
	 * Shared by setup, test and teardown; it is started before the session so its port can be
	 * written into MAILPORT.
	 */
	private static GreenMail smtp;

	@BeforeAll
	static void start() throws Exception {
		smtp = TestServer.startMail();
		int port = smtp.getSmtp().getPort();
		TestServer.openSession("emailinvoices");
		// EMAILSTATUS and FAXSTATUS both start at 1, and the e-mail setting is stored under
		// document type 21, the same value as the e-mail process id.
		TestServer.execute("update SYSTEMSETTING set VALUE = '127.0.0.1' where NAME = 'SMTPSERVERNAME'",
				"update SYSTEMSETTING set VALUE = '" + port + "' where NAME = 'MAILPORT'",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (SYSTEMSETTING_SEQ.NEXTVAL, 'MAILUSERNAME', 'laundry')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (SYSTEMSETTING_SEQ.NEXTVAL, 'MAILUSERPASSWORD', 'secret')",
				"insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT, TOACCOUNT, SUBJECT, BODY) "
						+ "values (1, 1, 21, 'laundry@localhost', 'customer@localhost', 'Invoice', 'Your invoice')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (920, 9200, 'Hotel')",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, DOCUMENTTYPE, PREBILLAMOUNT, EMAILSTATUS, FAXSTATUS)"
						+ " values (920, 92001, 1, 920, 920, 1, 48.5, 1, 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (21, 'E-mail invoices', 'EmailInvoices')",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (26, 'Fax invoices', 'FaxInvoices')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (921, 1, 21, 0, 0, 1, 1)",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (926, 1, 26, 0, 0, 1, 1)");
	}

	@AfterAll
	static void end() {
		TestServer.endSession();
		// Stopped only after the session has ended.
		smtp.stop();
	}

	/**
	 * Loads the plant process row by its id and runs it inside a transaction that the test server
	 * opens under this class's name.
	 */
	private static void run(long plantProcessID) throws Exception {
		TestServer.inTransaction("EmailInvoicesProcessTest",
				() -> Main.getBean(ApplicationAccessService.class).runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(plantProcessID), false, null, null));
	}

	@Test
	void theWaitingInvoiceIsMailedAndFaxedOnce() throws Exception {
		run(921);
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		// The subject is the setting's "Invoice" followed by the invoice number 92001.
		assertEquals("Invoice 92001", mails[0].getSubject());
		assertEquals("2", TestServer.value("select EMAILSTATUS from INVOICEHEADER where INVOICEHEADER_ID = 920"));

		run(926);
		// Falls back to export/fax without a fax.folder property; the name prefix picks out only
		// this process's files.
		File[] faxes = new File(ServerMgr.getInstance().getProperty("fax.folder", "export/fax")).listFiles((folder, name) -> name.startsWith("FAX26_1_"));
		assertEquals(1, faxes.length);
		// One line holding invoice number 92001, customer number 9200 and prebill amount 48.5,
		// separated by semicolons.
		assertEquals("92001;9200;48.5", Files.readAllLines(faxes[0].toPath(), StandardCharsets.UTF_8).get(0));
		// The file is removed so a later run of the test finds no leftover fax.
		faxes[0].delete();
		assertEquals("2", TestServer.value("select FAXSTATUS from INVOICEHEADER where INVOICEHEADER_ID = 920"));

		run(921);
		// Still one received message: the status 2 set by the first run keeps the invoice out of
		// the second e-mail run.
		assertEquals(1, smtp.getReceivedMessages().length);
	}
}
