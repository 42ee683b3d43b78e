package obvatia.scan.multiread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.ConfigurationManager;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.hf.TCPMultiReadDevice;

import org.junit.jupiter.api.Test;

/**
 * D9: the valve of the stack-check conveyor opens and closes on time through the workstation's
 * TCP reader (a TagPilot gateway, socket protocol 7, played on 127.0.0.1).
 */
class ValveTaskTest {
	@Test
	void valveOpensAndClosesAtTheQueuedTimes() throws Exception {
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
			MultiReadDevice gateway = new TCPMultiReadDevice();
			Socket s = server.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			assertTrue(in.readLine().startsWith("login|"));

			LinkedList<MultiReadStackEvent> queue = new LinkedList<MultiReadStackEvent>();
			ValveTask valve = new ValveTask(Collections.singletonList(gateway), queue, 3);
			Thread t = new Thread(valve);
			t.start();
			long start = System.currentTimeMillis();
			synchronized (queue) {
				queue.add(new MultiReadStackEvent(true, start + 200));
				queue.add(new MultiReadStackEvent(false, start + 400));
				queue.notifyAll();
			}
			assertEquals("setIO|IO3|high", in.readLine());
			assertTrue(System.currentTimeMillis() - start >= 190);
			assertEquals("setIO|IO3|low", in.readLine());
			valve.stopThread();
			t.join(2000);
			assertTrue(valve.isProcessFinished());
			gateway.disconnect();
		}
	}
}
