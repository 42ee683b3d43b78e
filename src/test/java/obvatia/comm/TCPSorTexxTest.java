package obvatia.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The SorTexx put-to-light rack, played on 127.0.0.1. The rack answers each 11-character
 * frame with itself; once the LED of rack 1 compartment 5 is lit, its button poll reports that
 * compartment pressed.
 */
class TCPSorTexxTest {
	private final List<String> frames = new CopyOnWriteArrayList<String>();
	private ServerSocket server;

	@BeforeEach
	void startRack() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread rack = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					byte[] frame = new byte[11];
					while (in.readNBytes(frame, 0, 11) == 11) {
						String f = new String(frame);
						frames.add(f);
						boolean lit = frames.contains("<001005210>");
						out.write((f.equals("<000000600>") && lit ? "<001005600>" : f).getBytes());
					}
				} catch (Exception e) {
					// next connection or server closed
				}
			}
		});
		rack.setDaemon(true);
		rack.start();
	}

	@AfterEach
	void stopRack() throws Exception {
		server.close();
	}

	/**
	 * The rack of boxes 5 to the last box (rack 1, compartment of the box's number) in one-piece confirmation mode with
	 * sensors, opened on the test's server; the listener's start and stop go into the queue.
	 */
	private TCPSorTexx openInConfirmationMode(int lastBox, BlockingQueue<String> waiting) throws Exception {
		SorTexxDeviceConfig cfg = new SorTexxDeviceConfig();
		ArrayList<SorTexxDevCompartment> compartments = new ArrayList<SorTexxDevCompartment>();
		for (int box = 5; box <= lastBox; box++) {
			SorTexxDevCompartment compartment = new SorTexxDevCompartment();
			compartment.setBoxNumber(box);
			compartment.setRackNumber(1);
			compartment.setCompartmentNumber(box);
			compartments.add(compartment);
		}
		cfg.setCompartments(compartments);
		cfg.setSensorsAttached(true);
		cfg.setConfirmModeDefOn(true);
		cfg.setNoOfSimultaneousItems(1);

		TCPSorTexx tcp = new TCPSorTexx();
		tcp.configure(cfg, null);
		tcp.addWaitForSensorsListener(new ISorTexxWaitForSensorListener() {
			public void startWaitingForSensors() {
				waiting.add("start");
			}

			public void stopWaitingForSensors() {
				waiting.add("stop");
			}
		});
		tcp.openReader("127.0.0.1", server.getLocalPort(), null);
		return tcp;
	}

	@Test
	void confirmationModeLightsBoxAndWaitsForItsSensor() throws Exception {
		BlockingQueue<String> waiting = new LinkedBlockingQueue<String>();
		TCPSorTexx tcp = openInConfirmationMode(5, waiting);
		tcp.processBoxNumber(5);
		assertEquals("start", waiting.poll(5, TimeUnit.SECONDS));
		tcp.startPollingSensors(50);
		assertEquals("stop", waiting.poll(5, TimeUnit.SECONDS));
		tcp.close();
		// reset, green continuous LED on, then off with the same parameter once the sensor fired
		assertEquals("<000000R00>", frames.get(0));
		assertTrue(frames.indexOf("<001005210>") < frames.indexOf("<001005310>"));
	}

	/**
	 * In one-piece confirmation mode a second box before the first is confirmed ends the wait for the first: its LED
	 * is switched off and its listeners told, before the second box's LED is lit.
	 */
	@Test
	void aSecondBoxInOnePieceModeEndsTheWaitForTheFirst() throws Exception {
		BlockingQueue<String> waiting = new LinkedBlockingQueue<String>();
		TCPSorTexx tcp = openInConfirmationMode(6, waiting);
		tcp.processBoxNumber(5);
		tcp.processBoxNumber(6);
		List<String> events = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			events.add(waiting.poll(5, TimeUnit.SECONDS));
		}
		assertEquals(List.of("start", "stop", "start"), events);
		assertTrue(frames.indexOf("<001005310>") >= 0 && frames.indexOf("<001005310>") < frames.indexOf("<001006210>"), frames.toString());
		tcp.close();
	}

	/** With confirmation suspended after a confirmed box, a press on the lit compartment of the next box switches its LED off. */
	@Test
	void freeModeAfterAConfirmedBoxSwitchesThePressedCompartmentOff() throws Exception {
		BlockingQueue<String> waiting = new LinkedBlockingQueue<String>();
		TCPSorTexx tcp = openInConfirmationMode(5, waiting);
		tcp.processBoxNumber(5);
		tcp.startPollingSensors(50);
		assertEquals("start", waiting.poll(5, TimeUnit.SECONDS));
		assertEquals("stop", waiting.poll(5, TimeUnit.SECONDS));
		tcp.suspendConfirmationMode();
		tcp.processBoxNumber(5);
		long end = System.currentTimeMillis() + 5000;
		while (frames.stream().filter("<001005310>"::equals).count() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(2, frames.stream().filter("<001005310>"::equals).count(), frames.toString());
		tcp.close();
	}

	/** A wait thread that another caller started on the rack does not keep close() from ending the wait for the box. */
	@Test
	void closeEndsTheWaitForTheBoxWhileAnotherWaitThreadWaits() throws Exception {
		BlockingQueue<String> waiting = new LinkedBlockingQueue<String>();
		TCPSorTexx tcp = openInConfirmationMode(5, waiting);
		TCPSorTexx.TCPSorTexxWaitForSensorThread other = tcp.new TCPSorTexxWaitForSensorThread(1);
		other.start();
		tcp.processBoxNumber(5);
		assertEquals("start", waiting.poll(5, TimeUnit.SECONDS));
		while (Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("ABS-TCPSorTexxWaitForSensorThread") && t.getState() == Thread.State.WAITING).count() < 2) {
			Thread.sleep(10);
		}
		assertTimeoutPreemptively(Duration.ofSeconds(5), tcp::close);
		assertEquals("stop", waiting.poll(5, TimeUnit.SECONDS));
		other.setShouldStop(true);
		other.interrupt();
	}

	@Test
	void mainResetsTheRackNamedBySettings() throws Exception {
		System.setProperty("sortexx.host", "127.0.0.1");
		System.setProperty("sortexx.port", "" + server.getLocalPort());
		TCPSorTexx.main(new String[0]);
		assertEquals("<000000R00>", frames.get(0));
	}
}
