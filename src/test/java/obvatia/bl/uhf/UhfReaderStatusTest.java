/*
 * Sends reader statuses through the scan manager reached via ProxyAppServer, and reads
 * UHFREADERSTATUS rows directly. A GreenMail SMTP server starts before the application server, and
 * the plant's mail settings point to its port, so the failure mail can be counted. The server is
 * stopped after all tests. Reader configurations 7 and 8 serve the two tests separately, so their
 * status rows do not mix. The second test also builds a production process buffer with items and
 * checks the monitor's numbers and its customer list.
 */
package obvatia.bl.uhf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;

import obvatia.TestServer;
import obvatia.bl.scan.IScanMgr;
import obvatia.dal.TransactionManager;
import obvatia.dto.DTONumber;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.proxy.ProxyAppServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The status that an attended reader reports through the scan manager is stored per reader configuration; a
 * failure status (-1) keeps the time the reader was last seen, and a reader going into failure has the plant's
 * recipients mailed; the buffer monitor, through the scan manager, shows the status of the readers at a production process
 * buffer with the items in it, and the customers of those items.
 */
class UhfReaderStatusTest {

	private static GreenMail smtp;

	@BeforeAll
	static void startServer() throws Exception {
		// The mail server starts first because its port is written into the settings the
		// application server starts with.
		smtp = TestServer.startMail();
		int port = smtp.getSmtp().getPort();
		TestServer.startOn("uhfstatus", "update SYSTEMSETTING set VALUE = '127.0.0.1' where NAME = 'SMTPSERVERNAME'",
				"update SYSTEMSETTING set VALUE = '" + port + "' where NAME = 'MAILPORT'",
				"insert into UHFREADERCONFIGURATION (UHFREADERCONFIGURATION_ID, DESCRIPTION, PLANT_ID) values (7, 'Dock 7', 1), (8, 'Buffer 8', 1)",
				"insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT, TOACCOUNT) values (22, 1, 22, 'laundry@localhost', 'it@localhost')");
	}

	@AfterAll
	static void stopMail() {
		smtp.stop();
	}

	/**
	 * Returns the status and last-seen time stored for one reader configuration, or null when no
	 * row exists yet.
	 */
	private static Object[] statusRow(long configurationID) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select STATUS, TIMESTAMPLASTSEEN from UHFREADERSTATUS where UHFREADERCONFIGURATION_ID = " + configurationID)) {
			// getInt is boxed into an Integer, so assertEquals(1, row[0]) compares two Integers.
			return rs.next() ? new Object[] { rs.getInt(1), rs.getTimestamp(2) } : null;
		}
	}

	@Test
	void aReportedStatusIsStoredAndAFailureKeepsTheLastSeenTime() throws Exception {
		IScanMgr mgr = ProxyAppServer.getInstance().getScanMgr();
		mgr.updateStatusForAttendedUhfReaderConfiguration(7L, 1);
		Object[] row = statusRow(7L);
		assertNotNull(row);
		assertEquals(1, row[0]);

		// A second report of 1 comes before the last-seen time is read, and that time must be set.
		mgr.updateStatusForAttendedUhfReaderConfiguration(7L, 1);
		Timestamp lastSeen = (Timestamp) statusRow(7L)[1];
		assertNotNull(lastSeen);
		// The failure report must leave the last-seen time exactly as it was and send one mail
		// whose subject names the reader's description.
		mgr.updateStatusForAttendedUhfReaderConfiguration(7L, -1);
		row = statusRow(7L);
		assertEquals(-1, row[0]);
		assertEquals(lastSeen, row[1]);
		int failureMails = 0;
		// Counts over every message received so far, so a second failure mail would fail the test.
		for (MimeMessage mail : smtp.getReceivedMessages())
			failureMails += mail.getSubject().startsWith("Failure: UHF reader Dock 7") ? 1 : 0;
		assertEquals(1, failureMails);
	}

	@Test
	void theBufferMonitorShowsTheReadersStatusTheItemsInTheBufferAndTheirCustomers() throws Exception {
		// Buffer 61 has sequence number 3, and its workstation is linked to reader 8. Two open
		// rows are for product 5 and one open row holds item 63 of customer 62. A fourth row has
		// TIMEOUT set.
		TestServer.execute("insert into PRODUCTIONPROCESSBUFFER (PRODUCTIONPROCESSBUFFER_ID, PLANT_ID, SEQUENCENUMBER, ACTIVE) values (61, 1, 3, 'Y')",
				"insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, PRODUCTIONPROCESSBUFFER_ID) values (61, 1, 'BUFFER61', 61)",
				"insert into WORKSTATIONUHFREADER (WORKSTATIONUHFREADER_ID, WORKSTATION_ID, UHFREADERCONFIGURATION_ID) values (61, 61, 8)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (62, 6200, 'Buffer client')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, CUSTOMER_ID, PRODUCT_ID) values (63, 'B-63', 62, 6)",
				"insert into UNIQUEITEMBUFFERINFO (UNIQUEITEMBUFFERINFO_ID, PRODUCTIONPROCESSBUFFER_ID, PLANT_ID, PRODUCT_ID, UNIQUEITEM_ID, TIMEIN, TIMEOUT) values "
						+ "(1, 61, 1, 5, null, current_timestamp, null), (2, 61, 1, 5, null, current_timestamp, null), (3, 61, 1, 6, 63, current_timestamp, null), "
						+ "(4, 61, 1, 6, null, current_timestamp, current_timestamp)");
		IScanMgr mgr = ProxyAppServer.getInstance().getScanMgr();
		mgr.updateStatusForAttendedUhfReaderConfiguration(8L, -1);
		// get(3) and then get(0) pick buffer 61 out of the result.
		ProductionProcessBufferDTO buffer = mgr.findProductionProcessBuffersPerPlant(1L, new FilterOptionsMonitorSelectionDTO()).get(3).get(0);
		assertEquals(61, buffer.getProductionProcessBuffer().getID());
		// Three buffer rows have no TIMEOUT, so 3 is expected; the second number is the reader's
		// status, -1 here.
		assertEquals(3, buffer.getNumber());
		assertEquals(-1, buffer.getNumber2());

		mgr.updateStatusForAttendedUhfReaderConfiguration(8L, 1);
		// The new status 1 shows on the next lookup.
		assertEquals(1, mgr.findProductionProcessBuffersPerPlant(1L, new FilterOptionsMonitorSelectionDTO()).get(3).get(0).getNumber2());

		FilterOptionsMonitorSelectionDTO onlyProduct5 = new FilterOptionsMonitorSelectionDTO();
		onlyProduct5.setProductID(5);
		// Filtered to product 5, only that product's two open rows count.
		assertEquals(2, mgr.findProductionProcessBuffersPerPlant(1L, onlyProduct5).get(3).get(0).getNumber());
		// Only item 63 has a customer, so one entry is expected, giving the customer's number and
		// name.
		List<DTONumber> customers = mgr.findAllCustomersForProcessBuffer(1L, new FilterOptionsMonitorSelectionDTO());
		assertEquals("6200 Buffer client", customers.get(0).getNumber() + " " + customers.get(0).getName());
		assertEquals(1, customers.size());
	}
}
