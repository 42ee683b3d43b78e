package obvatia.scan.multiread.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.ServerBridgeStandIn;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.ConfigurationManager;
import obvatia.util.ABSStyleProperties;

import org.junit.jupiter.api.Test;

/**
 * D9: the allow/confirm panel, opened in a frame, counts the tags that the workstation's TCP reader
 * (a TagPilot gateway played on 127.0.0.1) reports, each once, shows the server's validation of
 * them, and lets the user assign once all were validated.
 */
class AllowConfirmMultiReadPanelTest {

	private static MultiReadDirectIssuePoolBatchContents row(String reason, boolean ok) {
		MultiReadDirectIssuePoolBatchContents row = new MultiReadDirectIssuePoolBatchContents(1L);
		row.setErrorMessage(reason);
		row.setQuantity(1);
		row.setValidatedOK(ok);
		return row;
	}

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
		long end = System.currentTimeMillis() + 10000;
		while (!onEdt(condition)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	@Test
	void countsEachTagOnceAndShowsTheValidation() throws Exception {
		ArrayList<Object> contents = new ArrayList<Object>();
		contents.add(row("OK", true));
		contents.add(row("Unknown tag", false));
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("createMultiReadScanBatch", new MultiReadScanBatch(5L));
		answers.put("validateMultiRead", new ArrayList<Object>());
		answers.put("getMultiReadBatchContents", contents);
		answers.put("updateStatusForAttendedUhfReaderConfiguration", null);
		ServerBridgeStandIn.connectClient(answers);

		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Workstation ws = new Workstation(1L);
			ws.setIPAddress("127.0.0.1");
			ws.setPortNumber(server.getLocalPort());
			ws.setSocketProtocol(7);
			ConfigurationFactory.setConfigurationManager(new ConfigurationManager() {
				public Workstation getWorkstationSettings() {
					return ws;
				}

				public List<WorkstationUHFReader> getUhfReaderConfigurations() {
					return Collections.emptyList();
				}

				public StackCheckProperties getStackCheckProperties() {
					return null;
				}
			});
			JFrame frame = new JFrame();
			AllowConfirmMultiReadPanel panel = onEdt(() -> new AllowConfirmMultiReadPanel(2));
			Thread opener = new Thread(() -> panel.initializeMultiReadController(2));
			opener.start();
			Socket s = server.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			assertTrue(in.readLine().startsWith("login|"));
			out.println("login|ok");
			opener.join(5000);
			SwingUtilities.invokeAndWait(() -> {
				frame.add(panel);
				frame.pack();
				frame.setVisible(true);
				panel.btnStart.doClick();
			});

			out.println("readTAG|E2001111");
			await(() -> panel.getBatchContentsTable().getTableModel().getRowCount() == 1 && panel.btnAssign.isEnabled());
			out.println("readTAG|E2001111");
			out.println("readTAG|E2002222");
			await(() -> panel.getMultiReadInfoPanel().getTotalScanned() == 2 && panel.btnAssign.isEnabled());

			assertEquals(ABSStyleProperties.NEW_RED_COLOR, onEdt(() -> panel.getProcessScanInfoPanel().getBackground()));
			assertEquals("Unknown tag", onEdt(() -> panel.rejectionReasonsTable.getTableModel().getValueAt(0, 0)));
			panel.shutdown();
			frame.dispose();
		}
	}
}
