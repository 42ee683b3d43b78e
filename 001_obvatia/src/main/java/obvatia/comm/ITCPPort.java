/*
 * A port opens a socket with openReader and can send an init string. It is then run on a thread
 * whose loop, in TCPUDoorPort, calls getAnswerFromReader until the connection ends. Codes read
 * this way go out through notifyBarcodeListeners to the registered BarcodeProtocolListeners. The
 * GPI methods come last and do nothing unless a port overrides them.
 */
package obvatia.comm;

import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.llrp.ABSGPIChangeListener;

/**
 * A reader on the network, spoken to in its own protocol: BarcodeTCPReader hands the work to one.
 * run() is the reading loop of the port's thread.
 */
public interface ITCPPort extends Runnable {
	void openReader(String ipAddress, int port) throws ABSSocketException;

	void init(String initString) throws ABSSocketException;

	void close() throws ABSSocketException;

	/**
	 * In TCPUDoorPort this is true while the socket exists and is open, and its reading loop runs
	 * only as long as it stays true.
	 */
	boolean isActiveCommunication();

	void getAnswerFromReader() throws ABSSocketException;

	void addBarcodeListener(BarcodeProtocolListener bpl);

	void removeBarcodeListener(BarcodeProtocolListener bpl);

	void notifyBarcodeListeners(String strScanned);

	/**
	 * In TCPUDoorPort each byte of the string is written as its signed value in parentheses.
	 */
	String formatBuffer(String strBuffer);

	/** Only ports of readers with inputs (TagPilot) report GPI changes; the others have none to tell. */
	default void addABSGPIChangeListener(ABSGPIChangeListener listener) {
	}

	default void removeABSGPIChangeListener(ABSGPIChangeListener listener) {
	}

	default void notifyABSGPIChangeListeners(ABSGPIChangeEvent event) {
	}
}
