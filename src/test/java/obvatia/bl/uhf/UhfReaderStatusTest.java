package obvatia.bl.uhf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.scan.IScanMgr;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.proxy.ProxyAppServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The status that an attended reader reports through the scan manager is stored per reader configuration; a
 * failure status (-1) keeps the time the reader was last seen, and a reader going into failure has the plant's
 * recipients mailed; the buffer monitor shows the status of the readers at a production process buffer with the
 * items in it.
 */
class UhfReaderStatusTest {

	private static GreenMail smtp;

	@BeforeAll
	static void startServer() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		smtp.start();
		TestServer.startOn("uhfstatus", "update SYSTEMSETTING set VALUE = '127.0.0.1' where NAME = 'SMTPSERVERNAME'",
				"update SYSTEMSETTING set VALUE = '" + port + "' where NAME = 'MAILPORT'",
				"insert into UHFREADERCONFIGURATION (UHFREADERCONFIGURATION_ID, DESCRIPTION, PLANT_ID) values (7, 'Dock 7', 1), (8, 'Buffer 8', 1)",
				"insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT, TOACCOUNT) values (22, 1, 22, 'laundry@localhost', 'it@localhost')");
	}

	@AfterAll
	static void stopMail() {
		smtp.stop();
	}

	private static Object[] statusRow(long configurationID) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select STATUS, TIMESTAMPLASTSEEN from UHFREADERSTATUS where UHFREADERCONFIGURATION_ID = " + configurationID)) {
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

		mgr.updateStatusForAttendedUhfReaderConfiguration(7L, 1);
		Timestamp lastSeen = (Timestamp) statusRow(7L)[1];
		assertNotNull(lastSeen);
		mgr.updateStatusForAttendedUhfReaderConfiguration(7L, -1);
		row = statusRow(7L);
		assertEquals(-1, row[0]);
		assertEquals(lastSeen, row[1]);
		int failureMails = 0;
		for (MimeMessage mail : smtp.getReceivedMessages())
			failureMails += mail.getSubject().startsWith("Failure: UHF reader Dock 7") ? 1 : 0;
		assertEquals(1, failureMails);
	}

	@Test
	void theBufferMonitorShowsTheReadersStatusAndTheItemsInTheBuffer() throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("insert into PRODUCTIONPROCESSBUFFER (PRODUCTIONPROCESSBUFFER_ID, PLANT_ID, SEQUENCENUMBER, ACTIVE) values (61, 1, 3, 'Y')");
			st.executeUpdate("insert into WORKSTATION (WORKSTATION_ID, PLANT_ID, CODE, PRODUCTIONPROCESSBUFFER_ID) values (61, 1, 'BUFFER61', 61)");
			st.executeUpdate("insert into WORKSTATIONUHFREADER (WORKSTATIONUHFREADER_ID, WORKSTATION_ID, UHFREADERCONFIGURATION_ID) values (61, 61, 8)");
			st.executeUpdate("insert into UNIQUEITEMBUFFERINFO (UNIQUEITEMBUFFERINFO_ID, PRODUCTIONPROCESSBUFFER_ID, PLANT_ID, PRODUCT_ID, TIMEIN, TIMEOUT) values "
					+ "(1, 61, 1, 5, current_timestamp, null), (2, 61, 1, 5, current_timestamp, null), (3, 61, 1, 6, current_timestamp, null), "
					+ "(4, 61, 1, 6, current_timestamp, current_timestamp)");
		}
		ProxyAppServer.getInstance().getScanMgr().updateStatusForAttendedUhfReaderConfiguration(8L, -1);
		ProductionProcessBufferDTO buffer = monitoredBuffer(new FilterOptionsMonitorSelectionDTO());
		assertEquals(61, buffer.getProductionProcessBuffer().getID());
		assertEquals(3, buffer.getNumber());
		assertEquals(-1, buffer.getNumber2());

		ProxyAppServer.getInstance().getScanMgr().updateStatusForAttendedUhfReaderConfiguration(8L, 1);
		assertEquals(1, monitoredBuffer(new FilterOptionsMonitorSelectionDTO()).getNumber2());

		FilterOptionsMonitorSelectionDTO onlyProduct5 = new FilterOptionsMonitorSelectionDTO();
		onlyProduct5.setProductID(5);
		assertEquals(2, monitoredBuffer(onlyProduct5).getNumber());
	}

	/** The buffer with sequence number 3 of plant 1 as the monitor reads it, in a server transaction. */
	private static ProductionProcessBufferDTO monitoredBuffer(FilterOptionsMonitorSelectionDTO filters) throws Exception {
		Transaction t = TransactionManager.getInstance().getServerTransaction("UhfReaderStatusTest", "monitor");
		Transaction.push(t);
		try {
			Map<Integer, List<ProductionProcessBufferDTO>> buffers = Main.getBean(UhfService.class).findProductionProcessBuffersPerPlant(1L, filters);
			return buffers.get(3).get(0);
		} finally {
			Transaction.pop();
			TransactionManager.getInstance().releaseTransaction(t);
		}
	}
}
