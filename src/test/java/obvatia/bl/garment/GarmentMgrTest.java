package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import obvatia.bl.Main;

/**
 * The sound that the scanning screens play for an event is read from its configuration by the
 * garment manager of the server's context.
 */
class GarmentMgrTest {

	private static final String URL = "jdbc:h2:mem:garmentmgrtest;MODE=Oracle;DB_CLOSE_DELAY=-1";

	@Test
	void soundOfAnEventComesFromItsConfiguration() throws Exception {
		Main.createContext(URL, "sa", "");
		try (Connection con = DriverManager.getConnection(URL, "sa", ""); Statement st = con.createStatement()) {
			st.execute("insert into SOUND (SOUND_ID, SOUNDDATA) values (1, 'good.wav')");
			st.execute("insert into SOUNDCONFIGURATION (SOUNDCONFIGURATION_ID, CATEGORY, EVENT, SOUND_ID) values (1, 'Scanning', 'Good Scan', 1)");
		}
		IGarmentMgr mgr = Main.getBean(IGarmentMgr.class);
		assertEquals("good.wav", mgr.getSoundConfigurationForEvent("Scanning", "Good Scan").getSound().getSoundData());
		assertNull(mgr.getSoundConfigurationForEvent("Scanning", "Error Scan"));
	}
}
