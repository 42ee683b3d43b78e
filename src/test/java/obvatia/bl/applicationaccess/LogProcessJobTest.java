/*
 * Works on the shared database within one server session held for the whole class. It creates a
 * log job, a part under it and lines through the LogProcessJob bean. It reads them back as rows
 * through ApplicationAccessMgr, and as the file that the client is given.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.util.SelectionCriteria;

/**
 * A process log written through the server's context (in-memory H2 loaded from schema.sql), in the
 * session of the seed user that logs in.
 */
class LogProcessJobTest {

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		TestServer.openSession();
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aLongMessageIsStoredAsLinesOfAtMost1000Characters() throws Exception {
		LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
		// The job made from a context holding null must carry plant 1, which the last assertion
		// checks.
		AbsLogProcessJob job = logProcessJob.createAbsLogProcessJobObject(new ContextAbsLogProcessJobCreation(null));
		assertNotNull(job);
		AbsLogProcessJobPart part = new AbsLogProcessJobPart();
		part.setAbsLogProcessJob(job);
		part.setProcessName("Test");
		part = logProcessJob.createAbsLogProcessJobPart(part);

		// The 2500 characters are split into lines of at most 1000: a 1000-character run of a,
		// then of b, then the 500-character rest of c. The line passed with -1 must read back with
		// priority 1.
		logProcessJob.writeAbsProcessLogLineToDB(part.getID(), "a".repeat(1000) + "b".repeat(1000) + "c".repeat(500), -1);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("ABSLOGPROCESSJOBPART_ID", SelectionCriteria.EQUAL, Long.valueOf(part.getID()), SelectionCriteria.AND);
		ArrayList<AbsLogProcessJobLine> lines = Main.getBean(ApplicationAccessMgr.class).genericGetAll(sc, AbsLogProcessJobLine.class);
		assertEquals(3, lines.size());
		assertEquals("a".repeat(1000), lines.get(0).getMessage());
		assertEquals("c".repeat(500), lines.get(2).getMessage());
		assertEquals(1, lines.get(2).getPriority());
		assertEquals(1L, logProcessJob.getAbsLogProcessJob(job.getID()).getPlant().getID());
	}

	/** "View log": the plant process's latest log job, whose lines go to the client. */
	@Test
	void theLatestLogOfAPlantProcessGoesToTheClient() throws Exception {
		LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
		ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);
		ContextAbsLogProcessJobCreation context = new ContextAbsLogProcessJobCreation(null);
		// Plant process 4711 is stored with the job, so the lookup below by that number finds it.
		context.setPlantProcessID(4711);
		AbsLogProcessJob job = logProcessJob.createAbsLogProcessJobObject(context);
		AbsLogProcessJobPart part = new AbsLogProcessJobPart();
		part.setAbsLogProcessJob(job);
		part.setProcessName("Invoices");
		part = logProcessJob.createAbsLogProcessJobPart(part);
		logProcessJob.writeAbsProcessLogLineToDB(part.getID(), "42 invoices generated", 1);

		assertEquals(job.getID(), mgr.getAbsProcessLogForPlantProcess(4711));
		// A plant process with no log job gives -1.
		assertEquals(-1, mgr.getAbsProcessLogForPlantProcess(4712));
		// The file's lines are joined and searched for the part's name followed by the message, as
		// they appear to the client.
		assertTrue(String.join("\n", Files.readAllLines(mgr.writeAbsLogProcessJob(null, job.getID(), -1).toPath())).contains("Invoices: 42 invoices generated"));
	}
}
