/*
 * Starts an in-memory SMTP server once for the class and points the system's mail settings at it.
 * It seeds a web user with an order for distribution point 97600, plus two variations there, one
 * processed and one not. The test then has the stock counting service mail the future deliveries
 * for that order and reads what the server received. The session is opened and ended once around
 * all tests, and the mail server is stopped last.
 */
package obvatia.dal.delivery;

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
import obvatia.bl.Main;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.StockCountingService;

/**
 * The web users who order for a distribution point get by e-mail what is still to be delivered there: its delivery
 * variations not processed yet from today on, not the processed ones.
 */
class FutureDeliveryMailTest {

	/**
	 * Shared by the setup, the test and the teardown, so it lives for the whole class.
	 */
	private static GreenMail smtp;

	@BeforeAll
	static void startMail() throws Exception {
		smtp = TestServer.startMail();
		int port = smtp.getSmtp().getPort();
		TestServer.openSession("futuredelivery");
		// Both variations have the same date, product and size. Amount 6 is PROCESSED 'N' and
		// amount 4 is 'Y'; the mail must show only the 6.
		TestServer.execute("update SYSTEMSETTING set VALUE = '127.0.0.1' where NAME = 'SMTPSERVERNAME'", "update SYSTEMSETTING set VALUE = '" + port + "' where NAME = 'MAILPORT'",
				"update SYSUSERPROFILE set EMAIL = 'laundry@localhost'",
				"insert into WEBUSER (WEBUSER_ID, LOGINNAME, EMAILADDRESS) values (97601, 'ward', 'ward@localhost')",
				"insert into INTERNETORDER (INTERNETORDER_ID, DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS, WEBUSER_ID) values (97602, 97600, DATE '2026-01-05', 3, 97601)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (97603, 'GOWN976')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (97604, 'M976')",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DELIVERYDATE, AMOUNT, PROCESSED) values"
						+ " (97605, 97600, 97603, 97604, DATE '2099-01-02', 6, 'N'), (97606, 97600, 97603, 97604, DATE '2099-01-02', 4, 'Y')");
	}

	@AfterAll
	static void stopMail() {
		// The session ends before the mail server stops.
		TestServer.endSession();
		smtp.stop();
	}

	@Test
	void theWebUsersGetTheQuantitiesStillToBeDelivered() throws Exception {
		// The order carries only its distribution point. The service is expected to find the web
		// user through the seeded INTERNETORDER row of that point.
		InternetOrder order = new InternetOrder();
		order.setDistributionPoint(new DistributionPoint(97600));
		TestServer.inTransaction("FutureDeliveryMailTest", () -> {
			Main.getBean(StockCountingService.class).emailFutureDeliveryQty(new ArrayList<InternetOrder>(Arrays.asList(order)));
			return null;
		});

		MimeMessage[] mails = smtp.getReceivedMessages();
		// One mail goes to the web user's address. Its body is date;product code;size code;amount
		// for the unprocessed variation, so 6 and not 4 or 10. The body is passed as the failure
		// message so a mismatch shows it.
		assertEquals(1, mails.length);
		assertEquals("ward@localhost", mails[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mails[0]).trim().equals("2099-01-02;GOWN976;M976;6"), GreenMailUtil.getBody(mails[0]));
	}
}
