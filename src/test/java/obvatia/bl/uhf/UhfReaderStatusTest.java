package obvatia.bl.uhf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import obvatia.bl.Main;
import obvatia.bl.scan.ScanMgr;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * G7: the status that an attended reader reports through the scan manager is stored per reader configuration;
 * a failure status (-1) keeps the time the reader was last seen.
 */
class UhfReaderStatusTest {

	@BeforeAll
	static void startServerContext() throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:uhfstatus;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
	}

	private static Object[] statusRow(long configurationID) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select STATUS, TIMESTAMPLASTSEEN from UHFREADERSTATUS where UHFREADERCONFIGURATION_ID = " + configurationID)) {
			return rs.next() ? new Object[] { rs.getInt(1), rs.getTimestamp(2) } : null;
		}
	}

	@Test
	void aReportedStatusIsStoredAndAFailureKeepsTheLastSeenTime() throws Exception {
		ScanMgr mgr = Main.getBean(ScanMgr.class);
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
	}
}
