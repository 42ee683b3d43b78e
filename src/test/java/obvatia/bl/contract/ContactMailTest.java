/*
 * Starts an in-memory SMTP server, points the system settings at its port, and seeds two contacts
 * for one customer: one with a category and cause, one with neither. It then has the contract
 * manager send mail for both and checks each received message. The mail server is static and
 * shared by setup, test and teardown. It starts before the application server so that its port can
 * be written into the settings rows, and it stops once after all tests have run.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;

/** The contact-submission mail names the contact's customer by number and name, and its category and cause by description. */
class ContactMailTest {

	/**
	 * Holds every message the application sends during this class; set in the setup and read by
	 * the test.
	 */
	private static GreenMail smtp;

	@BeforeAll
	static void startServerAndMail() throws Exception {
		smtp = TestServer.startMail();
		// The port is read from the running mail server rather than fixed, so the settings update
		// below must come after startMail returns.
		int port = smtp.getSmtp().getPort();
		// The second contact has null category and cause to exercise the empty case. The
		// EMAILSETTING row for plant 1 supplies the sender account, and the mail user is given the
		// address the mail goes to.
		TestServer.startOn("contactmail", "update SYSTEMSETTING set VALUE = '127.0.0.1' where NAME = 'SMTPSERVERNAME'",
				"update SYSTEMSETTING set VALUE = '" + port + "' where NAME = 'MAILPORT'",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (SYSTEMSETTING_SEQ.NEXTVAL, 'MAILUSERNAME', 'laundry')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (SYSTEMSETTING_SEQ.NEXTVAL, 'MAILUSERPASSWORD', 'secret')", "update SYSUSERPROFILE set EMAIL = 'ann@localhost' where SYSUSERPROFILE_ID = 1",
				"insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT) values (95901, 1, 8, 'laundry@localhost')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (95902, 4401, 'Hotel Aurora')",
				"insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE, DESCRIPTION) values (95903, 'COMPLAINT', 'Complaint')",
				"insert into CONTACTCAUSE (CONTACTCAUSE_ID, CODE, DESCRIPTION) values (95904, 'LATE', 'Late delivery')",
				"insert into CONTACT (CONTACT_ID, CALLNUMBER, CUSTOMER_ID, CONTACTCATEGORY_ID, CONTACTCAUSE_ID, STATUS, FOLLOWUPBYUSER_ID) values "
						+ "(95905, 1001, 95902, 95903, 95904, 1, 1), (95906, 1002, 95902, null, null, 1, 1)");
	}

	@AfterAll
	static void stopMail() {
		smtp.stop();
	}

	@Test
	void theMailNamesTheCustomerCategoryAndCause() throws Exception {
		// Both contact ids go in one call; the test expects one message per contact, in the order
		// the ids are given.
		ProxyAppServer.getInstance().getContractMgr().sendEmail(new ArrayList<Long>(Arrays.asList(95905L, 95906L)));
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(2, mails.length);
		// The subject has two spaces after the colon and no category text for the second contact,
		// so exact spacing is part of what is checked.
		assertEquals("Contact:  1001 - 4401 Hotel Aurora Complaint", mails[0].getSubject());
		String body = GreenMailUtil.getBody(mails[0]);
		// The body is passed as the assertion message so that a failure prints the whole mail
		// text.
		assertTrue(body.contains("Customer  -  4401 Hotel Aurora") && body.contains("Contact: 1001Complaint") && body.contains("Cause: Late delivery"), body);
		assertEquals("Contact:  1002 - 4401 Hotel Aurora", mails[1].getSubject());
		// With no cause the label is followed directly by a CRLF line end, so the body must still
		// carry the empty label.
		assertTrue(GreenMailUtil.getBody(mails[1]).contains("Cause: \r\n"));
	}
}
