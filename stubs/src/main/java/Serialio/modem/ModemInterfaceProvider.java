/* STAND-IN: Serialio serial library (see Serialio.ExTimeout). Receives the modem's status messages. */
package Serialio.modem;

public interface ModemInterfaceProvider {
	void statusMsg(String msg);
}
