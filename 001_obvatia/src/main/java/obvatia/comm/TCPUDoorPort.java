/*
 * openReader connects the socket, wraps its input in a line reader, and creates the reading
 * thread, which runs run(). That thread is started at once only if autoStartReadingAfterOpen is
 * set. The loop calls getAnswerFromReader for each line while the socket is open. Lines read while
 * reading is stopped are dropped. An ITEM_READ line is passed on only if its ID code is new to the
 * shared set, and every other line is always passed on. A lost connection ends the loop and closes
 * the port, unless close() already replaced that connection.
 */
package obvatia.comm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TCP/IP layer of a UDoor RFID door. The door sends one message a line, its type first and its
 * fields after colons: ITEM_READ:...:IDCODE for a tag, INFO:, WARNING: and ERROR: for its status.
 * Each tag is passed on once until clearBarcodeList; status lines always.
 */
public class TCPUDoorPort implements ITCPPort {
	private Socket connection;
	private BufferedReader brInputStream;
	private Thread readThread;
	private final boolean autoStartReadingAfterOpen;
	/**
	 * Checked once per line: false drops incoming lines without stopping the thread or closing the
	 * socket.
	 */
	private final AtomicBoolean shouldRead = new AtomicBoolean(false);
	/**
	 * ID codes already passed on. It is guarded by this object's lock, which clearBarcodeList
	 * shares.
	 */
	private final Set<String> barcodeList = new HashSet<String>();
	private final ArrayList<BarcodeProtocolListener> barcodeListener = new ArrayList<BarcodeProtocolListener>();

	public TCPUDoorPort(boolean autoStartReadingAfterOpen) {
		this.autoStartReadingAfterOpen = autoStartReadingAfterOpen;
	}

	@Override
	public void openReader(String ipAddress, int port) throws ABSSocketException {
		try {
			connection = new Socket(ipAddress, port);
			brInputStream = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		} catch (IOException e) {
			throw new ABSSocketException("Error reader : " + e.getMessage());
		}
		// The thread is created here but started by startReading, either right away or when the
		// caller chooses.
		readThread = new Thread(this, "UDOOR READING THREAD");
		if (autoStartReadingAfterOpen) {
			startReading();
		}
	}

	public void startReading() {
		shouldRead.set(true);
		// Starts the thread only if it exists and is not running, so calling again while it runs
		// just turns the gate back on.
		if (readThread != null && !readThread.isAlive()) {
			readThread.start();
		}
	}

	public void stopReading() {
		shouldRead.set(false);
	}

	public synchronized void clearBarcodeList() {
		barcodeList.clear();
	}

	/** The ID code is the last field of an ITEM_READ message. */
	public String getIDCodeFromMessage(String message) {
		// Example: "ITEM_READ:1:ABC " splits into three parts and yields "ABC"; a line with no
		// colon yields itself, trimmed.
		String[] parts = message.split(":");
		return parts[parts.length - 1].trim();
	}

	@Override
	public void init(String initString) throws ABSSocketException {
		// A null or empty init string sends nothing.
		if (initString == null || initString.length() == 0) {
			return;
		}
		try {
			// CR LF is appended, and the text is encoded with the platform's default charset.
			connection.getOutputStream().write((initString + "\r\n").getBytes());
			connection.getOutputStream().flush();
		} catch (IOException e) {
			throw new ABSSocketException("Error when send message " + initString + " to reader \n " + e.getMessage());
		}
	}

	@Override
	public void close() throws ABSSocketException {
		shouldRead.set(false);
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
			throw new ABSSocketException("Error when close connection\n " + e.getMessage());
		} finally {
			// Cleared even when close fails, so isActiveCommunication reports false afterwards and
			// the loop stops.
			connection = null;
			readThread = null;
		}
	}

	@Override
	public boolean isActiveCommunication() {
		return connection != null && !connection.isClosed();
	}

	@Override
	public void getAnswerFromReader() throws ABSSocketException {
		String line;
		try {
			// Blocks until a whole line arrives; closing the socket from another thread makes this
			// read fail.
			line = brInputStream.readLine();
		} catch (IOException e) {
			throw new ABSSocketException("Connection lost...");
		}
		// A null line means the door closed the stream, which is handled the same way as an I/O
		// failure.
		if (line == null) {
			throw new ABSSocketException("Connection lost...");
		}
		// Blank lines and lines read while stopped are used up here and never delivered later.
		if (line.trim().length() == 0 || !shouldRead.get()) {
			return;
		}
		// The prefix test ignores case, and duplicate filtering applies only to tag reads.
		if (line.toUpperCase().startsWith("ITEM_READ")) {
			synchronized (this) {
				// Set.add returns false for a code already seen, so a repeat returns before anyone
				// is notified.
				if (!barcodeList.add(getIDCodeFromMessage(line))) {
					return;
				}
			}
		}
		notifyBarcodeListeners(line);
	}

	@Override
	public void run() {
		// Remembers the connection this thread served, so that after close() and a new openReader
		// the old thread does not close the new connection.
		Socket ownConnection = connection;
		try {
			while (isActiveCommunication()) {
				getAnswerFromReader();
			}
		} catch (ABSSocketException e) {
			// the door closed the connection, or close() did
			if (ownConnection != null && ownConnection == connection) {
				try {
					close();
				} catch (ABSSocketException ignored) {
					// the connection is already gone
				}
			}
		}
	}

	@Override
	public void addBarcodeListener(BarcodeProtocolListener bpl) {
		barcodeListener.add(bpl);
	}

	@Override
	public void removeBarcodeListener(BarcodeProtocolListener bpl) {
		barcodeListener.remove(bpl);
	}

	@Override
	public void notifyBarcodeListeners(String strScanned) {
		// Listeners run on the reading thread, in the order they were added.
		for (BarcodeProtocolListener bpl : barcodeListener) {
			bpl.messageReceived(strScanned);
		}
	}

	@Override
	public String formatBuffer(String strBuffer) {
		StringBuilder str = new StringBuilder();
		for (byte b : strBuffer.getBytes()) {
			str.append("(").append(b).append(")");
		}
		return str.toString();
	}
}
