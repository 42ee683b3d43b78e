/*
 * Runs process 14 on a count file whose only line names an unknown product, then looks for that
 * line in two places. One is the log that the application access manager writes for the plant
 * process's run. The other is the file that the plant process form's Log file field names, under
 * the processes folder of the log folder. The test opens its own session and ends it in finally,
 * so the session closes even when an assertion fails.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.forms.ScreenServer;
import obvatia.forms.applicationaccess.JPlantProcess;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSFolders;

/**
 * A hand-held terminal's count line that names an unknown product is skipped by process 14, and View log of the run names it,
 * as does the log file that the process's form names.
 */
class HHTCountLogTest {

	@Test
	void viewLogOfTheRunNamesTheSkippedCountLine() throws Exception {
		TestServer.openSession("hhtcountlog");
		try {
			TestServer.execute("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (14, 'HHT counts', 'Process14')",
					"insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, STATUS, ACTIVE, SYSTEMUSER_ID) values (93601, 1, 14, 0, 0, 1, 1)");
			File counts = new File(ServerMgr.getInstance().getProperty("hht.folder", ""), "HHT_93601.txt");
			counts.getParentFile().mkdirs();
			// No product row has code NOSUCH, so the run skips this line and logs it.
			Files.write(counts.toPath(), List.of("93602;2026-03-02;NOSUCH;L93;FOLD93;3"), StandardCharsets.UTF_8);
			TestServer.inTransaction("HHTCountLogTest", () -> Main.getBean(ApplicationAccessService.class)
					.runProcessWithinTrans(Main.getBean(LoadBalancerMgr.class).loadPlantProcess(93601), false, null, null));
			// Removes the file named after the count file with .done appended, so it does not stay
			// behind for a later run.
			new File(counts.getPath() + ".done").delete();

			IApplicationAccessMgr mgr = ProxyAppServer.getInstance().getApplicationAccessMgr();
			String log = String.join("\n", Files.readAllLines(mgr.writeAbsLogProcessJob(null, mgr.getAbsProcessLogForPlantProcess(93601), -1).toPath()));
			assertTrue(log.contains("93602;2026-03-02;NOSUCH;L93;FOLD93;3"), log);

			// A one-element array carries the field's text out of the lambda, which can only
			// capture effectively final locals.
			String[] logFile = new String[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					JPlantProcess form = new JPlantProcess();
					form.init();
					form.actionLoad(93601);
					logFile[0] = ScreenServer.labelled(form, "Log file", JTextField.class).getText();
				} catch (Exception e) {
					// invokeAndWait rethrows this wrapped in an InvocationTargetException, so a
					// failure on the event thread fails the test.
					throw new IllegalStateException(e);
				}
			});
			File named = new File(new File(ABSFolders.getInstance().getLogFolder()).getAbsolutePath() + File.separator + "processes", logFile[0]);
			assertTrue(named.isFile(), named.getPath());
			assertTrue(Files.readString(named.toPath()).contains("93602;2026-03-02;NOSUCH;L93;FOLD93;3"));
		} finally {
			TestServer.endSession();
		}
	}
}
