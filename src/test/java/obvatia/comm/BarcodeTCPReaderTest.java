package obvatia.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvatia.comm.BarcodeTCPReader.TCPReaderProtocols;

import org.junit.jupiter.api.Test;

/** TCP readers through BarcodeTCPReader, each against a reader played on 127.0.0.1. */
class BarcodeTCPReaderTest {
	private final BlockingQueue<String> codes = new LinkedBlockingQueue<String>();

	private BarcodeTCPReader reader(TCPReaderProtocols protocol) {
		BarcodeTCPReader reader = BarcodeTCPReader.getBarcodeTCPReader(protocol, true);
		reader.addBarCodeReaderListener(e -> codes.add(e.getString()));
		return reader;
	}

	@Test
	void datamarsTagFrameGivesTagId() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			BarcodeTCPReader reader = reader(TCPReaderProtocols.DATAMARS);
			reader.openPortBarCode("127.0.0.1", server.getLocalPort(), null);
			Socket s = server.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			char[] cmd = new char[9];
			in.read(cmd);
			assertEquals(TCPPort.START_DETECT, new String(cmd));
			s.getOutputStream().write("003203000000000012345678ABCDEF01\r".getBytes());
			assertEquals("12345678ABCDEF01", codes.poll(6, TimeUnit.SECONDS));
			reader.close();
		}
	}

	/** A tag frame that reaches the reader's port in two pieces, the second after the port's next poll, still gives its tag. */
	@Test
	void datamarsTagFrameSplitAcrossTwoReadsGivesTagId() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			BarcodeTCPReader reader = reader(TCPReaderProtocols.DATAMARS);
			reader.openPortBarCode("127.0.0.1", server.getLocalPort(), null);
			Socket s = server.accept();
			s.getOutputStream().write("0032030000000000".getBytes());
			Thread.sleep(3000); // the port polls every 2 seconds
			s.getOutputStream().write("12345678ABCDEF01\r".getBytes());
			assertEquals("12345678ABCDEF01", codes.poll(6, TimeUnit.SECONDS));
			reader.close();
		}
	}

	@Test
	void tagPilotLogsInReportsTagsAndInputsAndSetsOutputs() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			BarcodeTCPReader reader = reader(TCPReaderProtocols.TAGPILOT);
			BlockingQueue<String> inputs = new LinkedBlockingQueue<String>();
			reader.addABSGPIChangeListener(e -> inputs.add(e.getPort() + "=" + e.isState()));
			reader.openPortBarCode("127.0.0.1", server.getLocalPort(), new TCPCredentials("user", "secret", "R1"));
			Socket s = server.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			assertTrue(in.readLine().startsWith("login|user|"));
			out.println("login|ok");
			out.println("inputChange|2|high");
			out.println("readTAG|E2001234");
			assertEquals("2=true", inputs.poll(5, TimeUnit.SECONDS));
			assertEquals("E2001234", codes.poll(5, TimeUnit.SECONDS));
			reader.setGPOStateOnePort(3, true);
			String line = in.readLine();
			while ("checkState".equals(line)) { // the port's keep-alive may come first
				line = in.readLine();
			}
			assertEquals("setIO|IO3|high", line);
			reader.close();
		}
	}

	/** A TagPilot gateway that drops the connection is connected to again and logged in anew, and its tags arrive. */
	@Test
	void tagPilotConnectsAgainWhenTheGatewayDropsTheConnection() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(10000);
			BarcodeTCPReader reader = reader(TCPReaderProtocols.TAGPILOT);
			reader.openPortBarCode("127.0.0.1", server.getLocalPort(), new TCPCredentials("user", "secret", "R1"));
			try (Socket first = server.accept()) {
				assertTrue(new BufferedReader(new InputStreamReader(first.getInputStream())).readLine().startsWith("login|user|"));
			}
			Socket s = server.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			assertTrue(in.readLine().startsWith("login|user|"));
			new PrintWriter(s.getOutputStream(), true).println("readTAG|E2005678");
			assertEquals("E2005678", codes.poll(5, TimeUnit.SECONDS));
			reader.close();
		}
	}

	@Test
	void tagsysStxngPollsTagsThroughTheSdk() throws Exception {
		assertTagsysStxngDeliversTheTagAfter(0);
	}

	/** A TagSys STXNG reader that answers one poll with an error still delivers the tags of its next poll. */
	@Test
	void tagsysStxngKeepsPollingAfterAPollError() throws Exception {
		assertTagsysStxngDeliversTheTagAfter(1);
	}

	/** A TagSys STXNG stand-in answers its first failedPolls polls with an error and the next one with a tag. */
	private void assertTagsysStxngDeliversTheTagAfter(int failedPolls) throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread device = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					int polls = 0;
					for (String line; (line = in.readLine()) != null;) {
						if (line.equals("POLL") && ++polls <= failedPolls) {
							out.println("ERR busy");
							continue;
						} else if (line.equals("POLL") && polls == failedPolls + 1) {
							out.println("TAG E0040100AABBCCDD");
						} else if (line.equals("EVENT MASK?")) {
							out.println("2");
						}
						out.println("OK");
					}
				} catch (Exception e) {
					// connection closed by the reader's close()
				}
			});
			device.start();
			BarcodeTCPReader reader = reader(TCPReaderProtocols.TAGSYSSTXNG);
			reader.openPortBarCode("127.0.0.1", server.getLocalPort(), null);
			assertEquals("e0040100aabbccdd", codes.poll(5, TimeUnit.SECONDS));
			reader.close();
		}
	}

	/** A UDoor door that drops the connection is no longer taken as open, so the next opening connects again and its tags arrive. */
	@Test
	void udoorThatDroppedTheConnectionIsOpenedAgain() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(10000);
			BarcodeTCPReader reader = reader(TCPReaderProtocols.UDOOR);
			reader.openPortBarCode("127.0.0.1", server.getLocalPort(), null);
			server.accept().close();
			long end = System.currentTimeMillis() + 5000;
			while (reader.isActiveCommunication()) {
				assertTrue(System.currentTimeMillis() < end, "the dropped connection is still taken as open");
				Thread.sleep(50);
			}
			reader.openPortBarCode("127.0.0.1", server.getLocalPort(), null);
			Socket s = server.accept();
			new PrintWriter(s.getOutputStream(), true).println("ITEM_READ:1:E2009999");
			assertEquals("E2009999", codes.poll(5, TimeUnit.SECONDS));
			reader.close();
		}
	}

	/** A TagSys STXNG reader that cannot be reached makes the opening fail, so its caller knows the reader is not open. */
	@Test
	void tagsysStxngThatCannotBeReachedIsNotOpened() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		BarcodeTCPReader reader = reader(TCPReaderProtocols.TAGSYSSTXNG);
		assertThrows(ABSSocketException.class, () -> reader.openPortBarCode("127.0.0.1", port, null));
	}
}
