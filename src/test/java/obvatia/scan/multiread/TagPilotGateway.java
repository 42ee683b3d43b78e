/*
 * Plays a reader gateway on a single loopback connection, exchanging one text line at a time.
 * Construct it, add onWS1's SQL to the server setup so the client dials this port, then accept.
 * After that, exchange lines with send, readLine and awaitLine. close shuts the accepted socket
 * and the listening one.
 */
package obvatia.scan.multiread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test fixture: a TagPilot UHF gateway (socket protocol 7) on 127.0.0.1, played by the test: it accepts the
 * reader's connection and login, then the test sends it readings and inputs and reads the outputs it is told to set.
 */
public class TagPilotGateway implements AutoCloseable {
	private final ServerSocket server;
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;

	public TagPilotGateway() throws IOException {
		// Port 0 picks a free port, the backlog of 1 fits the single reader, and binding to
		// loopback keeps the socket off other interfaces.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	}

	/** The SQL that makes the gateway the TCP reader of workstation WS1. */
	public String onWS1() {
		return "update WORKSTATION set IPADDRESS = '127.0.0.1', PORTNUMBER = " + server.getLocalPort() + ", SOCKETPROTOCOL = 7 where WORKSTATION_ID = 1";
	}

	/** Waits for the reader to connect and returns its login line (the gateway answers it as accepted when told to). */
	public String accept(boolean answerLogin) throws IOException {
		socket = server.accept();
		// With the 10-second timeout, a line that never comes makes readLine throw
		// SocketTimeoutException instead of blocking the test forever.
		socket.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// Autoflush sends each println at once, so the reader sees a line as soon as send returns.
		out = new PrintWriter(socket.getOutputStream(), true);
		String login = in.readLine();
		if (answerLogin) {
			out.println("login|ok");
		}
		return login;
	}

	public void send(String line) {
		out.println(line);
	}

	public String readLine() throws IOException {
		return in.readLine();
	}

	/** Reads until the wanted line comes (returned) or the reader closes the connection (null). */
	public String awaitLine(String wanted) throws IOException {
		String line;
		// The loop body is empty: every line before the wanted one is read and dropped.
		while ((line = in.readLine()) != null && !line.equals(wanted)) {
		}
		return line;
	}

	public void close() throws IOException {
		// socket stays null when accept was never called, and then only the listening socket is
		// closed.
		if (socket != null) {
			socket.close();
		}
		server.close();
	}
}
