/*
 * run connects to the interface, then reads one line at a time until the stream ends or stopThread
 * is called, and turns each valid line into a request for the panel. The panel later answers
 * through sendMessage, which writes on the same socket. socket and out are set only once run has
 * connected, so a sendMessage before then does nothing.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;
import obvatia.util.ExceptionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * The connection of the stack check to the conveyor's automatic stack check interface (host and port from the stack
 * check settings). The conveyor announces each stack with a line "conveyor|hasRFID (0 or 1)|number of items"; the
 * stack check answers "conveyor|correctness" (2 a valid stack, 1 no RFID and no items, 0 otherwise) and shows the
 * answer on the outputs.
 */
public class WilgengroepInterfaceThread implements Runnable {
	private final Logger logger = Logger.getLogger(getClass());
	private final ContinuousStackCheckReadingMultiReadPanel panel;
	private final String host;
	private final int port;
	/**
	 * volatile, because stopThread writes these fields on another thread than the one reading.
	 */
	private volatile boolean stopped;
	private volatile Socket socket;
	private volatile PrintWriter out;

	public WilgengroepInterfaceThread(ContinuousStackCheckReadingMultiReadPanel panel, String host, int port) {
		this.panel = panel;
		this.host = host;
		this.port = port;
	}

	@Override
	public void run() {
		// try-with-resources closes the socket when reading ends, whatever the reason.
		try (Socket s = new Socket(host, port)) {
			socket = s;
			out = new PrintWriter(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String line;
			// readLine blocks, and the flag is checked only between lines. Closing the socket in
			// stopThread is what releases a waiting read.
			while (!stopped && (line = in.readLine()) != null) {
				// Every line counts as a sign of life, even one ignored below.
				panel.setWigengroepLastMessageTime(System.currentTimeMillis());
				String[] fields = line.trim().split("\\|");
				// Example: "3|1|12" splits into 3, 1 and 12. A line with fewer than three fields
				// is logged and skipped.
				if (fields.length < 3) {
					logger.debug("Stack check interface message ignored: " + line);
					continue;
				}
				WilgengroepInterfaceRequest request = new WilgengroepInterfaceRequest();
				// A field that is not a number throws, which leaves the loop through the catch
				// below and ends reading.
				request.setConveyorBeltID(Long.parseLong(fields[0]));
				// Only exactly "1" means RFID; "0" and any other text give false.
				request.setHasRFID("1".equals(fields[1]));
				request.setNoOfItems(Integer.parseInt(fields[2]));
				// The lights of the previous answer go off before the panel takes the new request.
				panel.setLightsOffWilgengroep();
				panel.setWilgengroepInterfaceRequest(request);
			}
		} catch (IOException | RuntimeException e) {
			// An exception after stopThread comes from closing the socket and is not reported.
			if (!stopped)
				ExceptionHandler.handleWithLogOnly(e, "Stack check interface " + host + ":" + port);
		}
	}

	/** Answers the request with the stack's correctness, shows it on the outputs and stops the timeout answer. */
	public void sendMessage(WilgengroepInterfaceRequest request, int stackCorrectness) {
		// Nothing is sent before run has connected, or for a missing request.
		if (request == null || out == null)
			return;
		// Example: conveyor 3 with a valid stack sends "3|2". println flushes at once because the
		// writer was made with autoflush.
		out.println(request.getConveyorBeltID() + "|" + stackCorrectness);
		panel.setSendMessageTimeoutForWInterface(false);
		panel.setLightsOnWilgengroep(stackCorrectness);
	}

	public void stopThread() {
		stopped = true;
		try {
			// Closing the socket makes the blocked readLine throw, which ends run.
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			logger.debug("Closing the stack check interface", e);
		}
	}
}
