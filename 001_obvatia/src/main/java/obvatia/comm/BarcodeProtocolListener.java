/*
 * TCPUDoorPort calls messageReceived with each whole line, status lines included.
 */
package obvatia.comm;

/** Receives each code that a TCP port takes out of its protocol. */
public interface BarcodeProtocolListener {
	void messageReceived(String strScanned);
}
