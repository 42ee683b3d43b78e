/*
 * Starts a GreenMail SMTP server, points the SMTPSERVERNAME and MAILPORT system settings at it,
 * and adds plant 1's e-mail setting, whose body holds the {0} placeholder. The test then sends the
 * credentials mail for one wearer through the client proxy and inspects what GreenMail received.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;

/** The wearers grid's credentials mail: each wearer chosen gets its web password by the plant's password e-mail setting. */
class WearerCredentialsMailTest {

	private static GreenMail smtp;

	@BeforeAll
	static void startServerAndMail() throws Exception {
		smtp = TestServer.startMail();
		int port = smtp.getSmtp().getPort();
		// The port is read from the running GreenMail server, so these settings can only be
		// written after startMail.
		TestServer.startOn("wearercredentials", "update SYSTEMSETTING set VALUE = '127.0.0.1' where NAME = 'SMTPSERVERNAME'",
				"update SYSTEMSETTING set VALUE = '" + port + "' where NAME = 'MAILPORT'",
				"insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT, SUBJECT, BODY) "
						+ "values (1, 1, 4, 'laundry@localhost', 'Your web access', 'Your password: {0}')");
	}

	@AfterAll
	static void stopMail() {
		smtp.stop();
	}

	@Test
	void eachWearerGetsItsPassword() throws Exception {
		Wearer wearer = new Wearer(1);
		wearer.setEmailAddress("ann.cook@localhost");
		wearer.setPassword("s3cret");
		ArrayList<Wearer> wearers = new ArrayList<Wearer>();
		wearers.add(wearer);
		ProxyAppServer.getInstance().getGarmentMgr().sendEmailWearerCredentials(wearers);
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("ann.cook@localhost", mails[0].getAllRecipients()[0].toString());
		// The body check proves that the wearer's password replaced {0} in the setting's body
		// text.
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("Your password: s3cret"));
	}
}
