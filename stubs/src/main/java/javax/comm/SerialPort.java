/* STAND-IN: javax.comm (see CommPortIdentifier). Hands on to a jSerialComm port. */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class SerialPort extends CommPort {
	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;

	private final com.fazecast.jSerialComm.SerialPort port;
	private SerialPortEventListener listener;
	private volatile Thread notifier;

	SerialPort(String name, com.fazecast.jSerialComm.SerialPort port) {
		this.name = name;
		this.port = port;
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
	}

	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		// javax.comm numbers 1.5 stop bits 3 and two stop bits 2; jSerialComm the other way round.
		int jStop = stopBits == 2 ? 3 : stopBits == 3 ? 2 : 1;
		if (!port.setComPortParameters(baudrate, dataBits, jStop, parity)) {
			throw new UnsupportedCommOperationException("Parameters not supported by " + name);
		}
	}

	public void setFlowControlMode(int mode) throws UnsupportedCommOperationException {
		// Only the two RTS/CTS bits are read; the XON/XOFF modes that javax.comm also defines
		// (FLOWCONTROL_XONXOFF_IN and _OUT) are ignored here.
		int flow = ((mode & FLOWCONTROL_RTSCTS_IN) != 0 ? com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED : 0)
				| ((mode & FLOWCONTROL_RTSCTS_OUT) != 0 ? com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED : 0);
		if (!port.setFlowControl(flow)) {
			throw new UnsupportedCommOperationException("Flow control not supported by " + name);
		}
	}

	public void setDTR(boolean dtr) {
		if (dtr) {
			port.setDTR();
		} else {
			port.clearDTR();
		}
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	public synchronized void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
		if (listener != null) {
			throw new TooManyListenersException();
		}
		listener = l;
	}

	public synchronized void removeEventListener() {
		listener = null;
	}

	/** While on, a thread tells the listener each time bytes wait to be read. */
	public synchronized void notifyOnDataAvailable(boolean enable) {
		if (!enable) {
			notifier = null;
			return;
		}
		if (notifier != null) {
			return;
		}
		// Unlike javax.comm, which signals DATA_AVAILABLE as data arrives, this stub polls every
		// 20 ms and signals again on each poll while bytes stay unread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (notifier == Thread.currentThread() && port.isOpen()) {
					SerialPortEventListener l = listener;
					if (l != null && port.bytesAvailable() > 0) {
						l.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "javax.comm " + name);
		t.setDaemon(true);
		notifier = t;
		t.start();
	}

	public void close() {
		notifier = null;
		port.closePort();
	}
}
