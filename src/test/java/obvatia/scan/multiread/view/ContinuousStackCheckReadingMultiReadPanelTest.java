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

import javax.swing.SwingUtilities;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.ServerBridgeStandIn;
import obvatia.scan.multiread.MultiReadTagContainerFactory;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.ConfigurationManager;
import obvatia.swing.ABSSettings;

import org.junit.jupiter.api.Test;

/**
 * D9: the stack check with a conveyor belt. The stack passes the workstation's TCP reader (a TagPilot gateway
 * played on 127.0.0.1) between the sensor going high and low; a correct stack opens valve A (output 1) after its
 * delay, for its pulse time.
 */
class ContinuousStackCheckReadingMultiReadPanelTest {

	private static String awaitLine(BufferedReader in, String wanted) throws Exception {
		String line;
		while ((line = in.readLine()) != null && !line.equals(wanted)) {
		}
		return line;
	}

	@Test
	void aCorrectStackOpensItsValveWhenTheSensorGoesLow() throws Exception {
		MultiReadStackCheckStackContents item = new MultiReadStackCheckStackContents();
		item.setIDCode("E2003333");
		item.setProductID(7L);
		item.setProductIdentified(true);
		ArrayList<Object> stack = new ArrayList<Object>();
		stack.add(item);
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("createMultiReadScanBatch", new MultiReadScanBatch(5L));
		answers.put("validateMultiRead", stack);
		answers.put("processMultiRead", null);
		answers.put("hasModule", false);
		ServerBridgeStandIn.connectClient(answers);

		Plant plant = new Plant(1L);
		plant.setCode("P1");
		BusinessUnit bu = new BusinessUnit(1L);
		bu.setPlant(plant);
		ABSSettings.setCurrentBusinessUnit(bu);
		ABSSettings.setWorkstationSettings(new Workstation(1L));
		StackCheckProperties properties = new StackCheckProperties(1L);
		properties.setGridRefreshRateMilliseconds(200);
		properties.setOutputATrigger(1);
		properties.setOutputADelayStart(1);
		properties.setOutputADelay(300);
		properties.setOutputAPulseHighTime(500);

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
					return properties;
				}
			});
			int screen = MultiReadTagContainerFactory.STACK_CHECK_SCREEN;
			List<ContinuousStackCheckReadingMultiReadPanel> panels = new ArrayList<ContinuousStackCheckReadingMultiReadPanel>();
			SwingUtilities.invokeAndWait(() -> panels.add(new ContinuousStackCheckReadingMultiReadPanel(screen)));
			ContinuousStackCheckReadingMultiReadPanel panel = panels.get(0);
			Thread opener = new Thread(() -> panel.initializeMultiReadController(screen));
			opener.start();
			Socket s = server.accept();
			s.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			assertTrue(in.readLine().startsWith("login|"));
			out.println("login|ok");
			opener.join(5000);

			out.println("inputChange|1|high");
			assertEquals("startRFID", awaitLine(in, "startRFID"));
			out.println("readTAG|E2003333");
			long end = System.currentTimeMillis() + 10000;
			while (panel.getNoOfItemsInMainPanel() != 1) {
				assertTrue(System.currentTimeMillis() < end, "the stack was not validated");
				Thread.sleep(50);
			}
			out.println("inputChange|1|low");
			assertEquals("setIO|IO1|high", awaitLine(in, "setIO|IO1|high"));
			assertEquals("setIO|IO1|low", awaitLine(in, "setIO|IO1|low"));
			panel.shutdown();
		}
	}
}
