/*
 * Opens AllowConfirmMultiReadPanel against a loopback gateway and a server that knows one unique
 * item, E2001111. It then sends three readings: the known tag, a repeat of it and an unknown tag.
 * Every read or write of Swing state goes through onEdt, and await polls a condition on the event
 * thread, because the readings are handled on other threads.
 */
package obvatia.scan.multiread.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import obvatia.comm.DeviceServer;
import obvatia.scan.multiread.TagPilotGateway;

import org.junit.jupiter.api.Test;

/**
 * The allow/confirm panel, opened in a frame on the workstation that the client logged in on, counts the tags that
 * the workstation's TCP reader (a TagPilot gateway played on 127.0.0.1) reports, each once, shows the server's
 * validation of them against the unique items, and lets the user assign once all were validated.
 */
class AllowConfirmMultiReadPanelTest {

	/**
	 * invokeAndWait runs the callable on the event thread, and the list carries its result out,
	 * since a lambda cannot assign a local. A checked exception is wrapped in
	 * IllegalStateException, which invokeAndWait passes on wrapped in an
	 * InvocationTargetException.
	 */
	private static <T> T onEdt(Callable<T> c) throws Exception {
		List<T> out = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				out.add(c.call());
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return out.get(0);
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Checks every 50 ms and fails with "timed out" once 10 s have passed.
		long end = System.currentTimeMillis() + 10000;
		while (!onEdt(condition)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	@Test
	void countsEachTagOnceAndShowsTheValidation() throws Exception {
		try (TagPilotGateway gateway = new TagPilotGateway()) {
			DeviceServer.start("allowconfirm", gateway.onWS1(),
					"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, BUSINESSUNIT_ID) values (1, 'E2001111', 1)");
			JFrame frame = new JFrame();
			AllowConfirmMultiReadPanel panel = onEdt(() -> new AllowConfirmMultiReadPanel(2));
			// The controller is started on its own thread, so this thread is free to accept the
			// reader's connection and answer its login meanwhile.
			Thread opener = new Thread(() -> panel.initializeMultiReadController(2));
			opener.start();
			assertTrue(gateway.accept(true).startsWith("login|"));
			// The join is bounded to 5 s, so a controller that never returns does not hang the
			// test.
			opener.join(5000);
			SwingUtilities.invokeAndWait(() -> {
				frame.add(panel);
				frame.pack();
				frame.setVisible(true);
				panel.btnStart.doClick();
			});

			gateway.send("readTAG|E2001111");
			// After the first reading there is one batch row and assigning is already allowed.
			await(() -> panel.getBatchContentsTable().getTableModel().getRowCount() == 1 && panel.btnAssign.isEnabled());
			// The repeat must not be counted again, so three readings give a total of 2, and only
			// the unknown tag gets a rejection row.
			gateway.send("readTAG|E2001111");
			gateway.send("readTAG|E2002222");
			await(() -> panel.getMultiReadInfoPanel().getTotalScanned() == 2 && panel.rejectionReasonsTable.getTableModel().getRowCount() == 1
					&& panel.btnAssign.isEnabled());

			// the known tag is approved, the unknown one listed with the server's reason
			assertEquals(1L, (long) onEdt(() -> panel.getBatchContentsTable().getNoOfApprovedItems()));
			assertEquals("IDCodeUnknown", onEdt(() -> panel.rejectionReasonsTable.getTableModel().getValueAt(0, 0)));
			// The panel is shut down before the frame goes away.
			panel.shutdown();
			frame.dispose();
		}
	}
}
