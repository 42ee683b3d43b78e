package obvatia.forms.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.IntSupplier;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import obvatia.TestServer;
import obvatia.comm.DeviceServer;
import obvatia.scan.multiread.TagPilotGateway;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.processinfopanel.ProcessScanInfoStackCheckPanel;

import org.junit.jupiter.api.Test;

/**
 * The stack check with a conveyor belt as the menu opens it, on the workstation that the client logged in on, with the workstation's
 * stack-check settings from the server (grid mode: REFRESHUPONREMOVEDITEMS 0; and refresh mode, 1). The stack passes the workstation's TCP reader (a TagPilot gateway played on
 * 127.0.0.1) between the sensor going high and low; the stack is judged as a whole when the sensor goes low: a stack
 * with a tag that no item carries opens valve B (output 2, wrong stacks) after its delay, for its pulse time, even
 * when a known tag was read after it, and its known item is not scanned. The grid shows the known item's product by its
 * code. The next stack is judged on the tags read while it passes, those of the wrong stack before among them. A stack
 * of two products is wrong too, a stack of one product (no size expected) correct: the panel, the valves and the answer
 * to the conveyor's interface (which announces each stack) give the same outcome, and the correct stack is scanned in.
 */
class MultiReadStackCheckTest {

	@Test
	void thePanelTheValvesAndTheInterfacesAnswerJudgeAStackAlikeWhenTheSensorGoesLow() throws Exception {
		// Port 0 picks a free port on loopback, with a backlog of 1; open writes that port into
		// the settings so the panel connects here.
		try (TagPilotGateway gateway = new TagPilotGateway(); ServerSocket conveyor = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A one-element array lets the event-thread task in open hand the dialog back to the
			// test thread.
			MultiReadMenuDialog[] dialog = new MultiReadMenuDialog[1];
			ContinuousStackCheckReadingMultiReadPanel panel = open("stackcheck0", gateway, conveyor, 0, dialog);
			// accept returns the connection the panel makes when open calls its connect method; a
			// 10-second read timeout makes a missing answer fail the test instead of hanging it.
			try (Socket conveyorInterface = conveyor.accept()) {
				conveyorInterface.setSoTimeout(10000);
				BufferedReader answers = new BufferedReader(new InputStreamReader(conveyorInterface.getInputStream()));
				PrintWriter requests = new PrintWriter(conveyorInterface.getOutputStream(), true);

				// the next stack carries the same tags: they count in it as they did in the stack before
				for (int stack = 1; stack <= 2; stack++) {
					// E2009999 belongs to no item and E2003333 is item 1 of product SHIRT, so each
					// stack must open valve 2.
					assertEquals(2, judged(gateway, requests, answers, panel, "E2009999", "E2003333"), "the valve of stack " + stack);
					String[] product = new String[1];
					SwingUtilities.invokeAndWait(() -> product[0] = String.valueOf(((MultiReadStackCheckContentsTable) panel.getBatchContentsTable()).getTableModel().getValueAt(0, 1)));
					assertEquals("SHIRT", product[0]);
				}
				// Items 1 and 2 carry products 7 and 8, so two products in one stack open valve 2.
				assertEquals(2, judged(gateway, requests, answers, panel, "E2003333", "E2004444"), "the valve of a stack of two products");
				// Only item 2, so one product and no size expected, opens valve 1.
				assertEquals(1, judged(gateway, requests, answers, panel, "E2004444"), "the valve of a stack of one product");
				// answered, the correct stack is scanned in, and the panel's row of the interface keeps the answer
				assertEquals("1", TestServer.value("select count(*) from SCAN where UNIQUEITEM_ID = 2"));
				// processScanInfoPanel is private to GeneralMultiReadPanel, so it is read by
				// reflection, and its lblInterface label must hold the last answer.
				Field info = GeneralMultiReadPanel.class.getDeclaredField("processScanInfoPanel");
				info.setAccessible(true);
				assertEquals("Conveyor 0: 1 / valid", ((JLabel) TestServer.field(info.get(panel), "lblInterface")).getText());
			}
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
			// After the dialog is disposed, item 1 must never have been scanned in, although it
			// was read in three stacks, all of them wrong.
			assertEquals("0", TestServer.value("select count(*) from SCAN where UNIQUEITEM_ID = 1"));
		}
	}

	/** In refresh mode (REFRESHUPONREMOVEDITEMS 1) each validation has only the codes read since: a stack of two products is wrong all the same. */
	@Test
	void inRefreshModeAStackOfTwoProductsReadInTwoValidationsIsWrong() throws Exception {
		try (TagPilotGateway gateway = new TagPilotGateway(); ServerSocket conveyor = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			MultiReadMenuDialog[] dialog = new MultiReadMenuDialog[1];
			// Opens with REFRESHUPONREMOVEDITEMS 1 on its own database.
			ContinuousStackCheckReadingMultiReadPanel panel = open("stackcheck1", gateway, conveyor, 1, dialog);
			try (Socket conveyorInterface = conveyor.accept()) {
				conveyorInterface.setSoTimeout(10000);
				// Each tag is validated before the next is read, so the two products arrive in
				// separate validations and must still open valve 2.
				assertEquals(2, judged(gateway, new PrintWriter(conveyorInterface.getOutputStream(), true),
						new BufferedReader(new InputStreamReader(conveyorInterface.getInputStream())), panel, "E2003333", "E2004444"));
			}
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
			// No stack was correct, so the SCAN table must stay empty.
			assertEquals("0", TestServer.value("select count(*) from SCAN"));
		}
	}

	/**
	 * A correct stack (conveyor 7, accept settings CREATEBUNDLES and CONFIRMVALIDSTACKS on) that the interface gets its answer for on the
	 * timeout (WILGENGROEPREADTAGSTIMEOUT) while it still passes the reader is answered once, 7|2, and scanned in when the sensor goes low.
	 */
	@Test
	void aCorrectStackAnsweredOnTheTimeoutIsAnsweredOnceAndScannedIn() throws Exception {
		try (TagPilotGateway gateway = new TagPilotGateway(); ServerSocket conveyor = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			MultiReadMenuDialog[] dialog = new MultiReadMenuDialog[1];
			// Adds item 97001 of product 8. These statements run after open's settings update, so
			// identifier 7 and the 3000 ms timeout replace the values open wrote.
			ContinuousStackCheckReadingMultiReadPanel panel = open("stackchecktimeout", gateway, conveyor, 0, dialog,
					"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, PRODUCT_ID) values (97001, 'E2097001', 1, 8)",
					"update STACKCHECKPROPERTIES set CREATEBUNDLES = 1, CONFIRMVALIDSTACKS = 1, JENSENCONVEYORIDENTIFIER = 7, WILGENGROEPREADTAGSTIMEOUT = 3000 "
							+ "where WORKSTATION_ID = 1");
			try (Socket conveyorInterface = conveyor.accept()) {
				conveyorInterface.setSoTimeout(10000);
				BufferedReader answers = new BufferedReader(new InputStreamReader(conveyorInterface.getInputStream()));
				// The announcement starts with 7, matching the conveyor identifier set above, and
				// ends with a count of one tag.
				new PrintWriter(conveyorInterface.getOutputStream(), true).println("7|1|1");
				// The panel's private request field is set once it has taken the announcement; the
				// test waits for that before moving the sensor.
				for (long end = System.currentTimeMillis() + 10000; TestServer.field(panel, "wilgengroepInterfaceRequest") == null; Thread.sleep(50))
					assertTrue(System.currentTimeMillis() < end, "the stack was not announced");
				gateway.send("inputChange|1|high");
				assertEquals("startRFID", gateway.awaitLine("startRFID"));
				gateway.send("readTAG|E2097001");
				// Waits until the tag counts in the panel before waiting for the answer, which
				// must then come from the timeout while the sensor is still high.
				await(panel::getNoOfItemsFromTables, 1);
				assertEquals("7|2", answers.readLine(), "the answer on the timeout");
				gateway.send("inputChange|1|low");
				// Once the sensor goes low, valve 1 goes high: the stack is correct.
				assertEquals("setIO|IO1|high", gateway.awaitLine("setIO|IO1|high"));
				// The scan-in happens after the sensor goes low, so the test polls for it for up
				// to 10 seconds.
				for (long end = System.currentTimeMillis() + 10000; !"1".equals(TestServer.value("select count(*) from SCAN where UNIQUEITEM_ID = 97001")); Thread.sleep(50))
					assertTrue(System.currentTimeMillis() < end, "the stack was not scanned in");
				// The timeout is shortened to 1.5 seconds, and a readLine that times out shows
				// that no second answer was sent.
				conveyorInterface.setSoTimeout(1500);
				assertThrows(SocketTimeoutException.class, answers::readLine, "a second answer");
			}
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	/**
	 * The stack check opened from the menu on the named database, in the mode (REFRESHUPONREMOVEDITEMS), after the test's own statements, with the
	 * conveyor's interface connected; the interface comes with the module AUTOSTACKCHECKINTERFACE, which no licence here gives: the test begins
	 * behind the licence.
	 */
	private static ContinuousStackCheckReadingMultiReadPanel open(String database, TagPilotGateway gateway, ServerSocket conveyor, int refreshUponRemovedItems,
			MultiReadMenuDialog[] dialog, String... statements) throws Exception {
		// Seeds the gateway's rows for the workstation, products 7 (SHIRT) and 8 (TOWEL) with
		// items 1 and 2, and stack-check settings: a 200 ms grid refresh, a 300 ms delay and 500
		// ms pulse for both outputs, the caller's refresh mode, and the conveyor socket's port.
		DeviceServer.start(database, gateway.onWS1(),
				"insert into PRODUCT (PRODUCT_ID, CODE) values (7, 'SHIRT')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (8, 'TOWEL')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, PRODUCT_ID) values (1, 'E2003333', 1, 7)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID, PRODUCT_ID) values (2, 'E2004444', 1, 8)",
				"update STACKCHECKPROPERTIES set GRIDREFRESHRATEMILLISECONDS = 200, OUTPUTATRIGGER = 1, OUTPUTADELAYSTART = 1, OUTPUTADELAY = 300, "
						+ "OUTPUTAPULSEHIGHTIME = 500, OUTPUTBTRIGGER = 2, OUTPUTBDELAYSTART = 1, OUTPUTBDELAY = 300, OUTPUTBPULSEHIGHTIME = 500, "
						+ "REFRESHUPONREMOVEDITEMS = " + refreshUponRemovedItems + ", WILGENGROEPINTERFACE = 1, WILGENGROEPHOST = '127.0.0.1', WILGENGROEPPORT = "
						+ conveyor.getLocalPort() + ", WILGENGROEPREADTAGSTIMEOUT = 30000 where WORKSTATION_ID = 1");
		// The test's own statements run last, so they can replace any of the values above.
		TestServer.execute(statements);
		// invokeLater leaves the test thread free to accept the gateway connection, whose first
		// line must begin with login|, while the dialog is being built.
		SwingUtilities.invokeLater(() -> dialog[0] = new MultiReadMenuDialog.StackCheck(null));
		assertTrue(gateway.accept(true).startsWith("login|"));
		long opened = System.currentTimeMillis() + 5000;
		while (dialog[0] == null && System.currentTimeMillis() < opened)
			Thread.sleep(50);
		ContinuousStackCheckReadingMultiReadPanel panel = (ContinuousStackCheckReadingMultiReadPanel) dialog[0].multiReadPanel;
		// The licence flag is set before the connect method is invoked, because the interface
		// belongs to a module that no licence here grants; both run on the test thread.
		Field licensed = ContinuousStackCheckReadingMultiReadPanel.class.getDeclaredField("hasAutoStackCheckInterface");
		licensed.setAccessible(true);
		licensed.set(panel, true);
		Method connect = ContinuousStackCheckReadingMultiReadPanel.class.getDeclaredMethod("startWilgenOrJensenIfPresent");
		connect.setAccessible(true);
		connect.invoke(panel);
		return panel;
	}

	/**
	 * The conveyor's interface announces a stack, which passes the reader with the tags (each validated before the next is read); returns the
	 * valve that opens for it when the sensor goes low (1 correct, 2 wrong), once the panel and the interface's answer have given the same outcome.
	 */
	private static int judged(TagPilotGateway gateway, PrintWriter requests, BufferedReader answers, ContinuousStackCheckReadingMultiReadPanel panel, String... tags)
			throws Exception {
		// Announces the stack on conveyor 0 with the number of tags that will follow.
		requests.println("0|1|" + tags.length);
		for (long end = System.currentTimeMillis() + 10000; TestServer.field(panel, "wilgengroepInterfaceRequest") == null; Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end, "the stack was not announced");
		// Sensor high must make the panel send startRFID before any tag is sent.
		gateway.send("inputChange|1|high");
		assertEquals("startRFID", gateway.awaitLine("startRFID"));
		// Each tag is sent only after the previous one counts in the panel, so after tag n the
		// count must be n.
		for (int read = 0; read < tags.length; read++) {
			gateway.send("readTAG|" + tags[read]);
			await(panel::getNoOfItemsFromTables, read + 1);
		}
		gateway.send("inputChange|1|low");
		String line;
		// Skips other gateway lines until one valve goes high; the loop ends only on IO1 or IO2.
		while (!(line = gateway.readLine()).matches("setIO\\|IO[12]\\|high")) {
		}
		// In "setIO|IO2|high" the character at index 8 is '2', so the valve is 2.
		int valve = line.charAt(8) - '0';
		// The same valve must go low again after its pulse.
		assertEquals("setIO|IO" + valve + "|low", gateway.awaitLine("setIO|IO" + valve + "|low"));
		// The interface is answered with 0|2 for a correct stack and 0|0 for a wrong one.
		assertEquals("0|" + (valve == 1 ? 2 : 0), answers.readLine(), "the interface's answer");
		Field info = GeneralMultiReadPanel.class.getDeclaredField("processScanInfoPanel");
		info.setAccessible(true);
		// The panel's own verdict must agree with the valve.
		assertEquals(valve == 1, ((ProcessScanInfoStackCheckPanel) info.get(panel)).isStackValid(), "the panel's judgement");
		return valve;
	}

	/**
	 * Polls the count every 50 ms for at most 10 seconds until it equals the expected value
	 * exactly.
	 */
	private static void await(IntSupplier count, int expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (count.getAsInt() != expected) {
			assertTrue(System.currentTimeMillis() < end, "the stack was not validated");
			Thread.sleep(50);
		}
	}
}
