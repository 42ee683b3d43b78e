package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.proxy.ProxyAppServer;

/** A hand-held terminal's count line that names an unknown product is skipped by process 14, and View log of the run names it. */
class HHTCountLogTest {

	@Test
	void viewLogOfTheRunNamesTheSkippedCountLine() throws Exception {
		TestServer.openSession("hhtcountlog");
		try {
			TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (14, 'HHT counts', 'Process14')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (93601, 1, 14, 0, 0, 1, 1)");
			File counts = new File(ServerMgr.getInstance().getProperty("hht.folder", ""), "HHT_93601.txt");
			counts.getParentFile().mkdirs();
			Files.write(counts.toPath(), List.of("93602;2026-03-02;NOSUCH;L93;FOLD93;3"), StandardCharsets.UTF_8);
			TestServer.inTransaction("HHTCountLogTest", () -> Main.getBean(ApplicationAccessService.class)
					.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(93601), false, null, null));
			new File(counts.getPath() + ".done").delete();

			IApplicationAccessMgr mgr = ProxyAppServer.getInstance().getApplicationAccessMgr();
			String log = String.join("\n", Files.readAllLines(mgr.writeAbsLogProcessJob(null, mgr.getAbsProcessLogForPlantProcess(93601), -1).toPath()));
			assertTrue(log.contains("93602;2026-03-02;NOSUCH;L93;FOLD93;3"), log);
		} finally {
			TestServer.endSession();
		}
	}
}
