/*
 * STAND-IN: Serialio serial library (see Serialio.ExTimeout). The base of SerModem: its streams, the
 * task that gathers what the modem sends, and the wait for a reply pattern.
 */
package Serialio.modem;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class Modem {
	protected static ResourceBundle sMsgs = new ListResourceBundle() {
		protected Object[][] getContents() {
			return new Object[][] { { "sendingCmd", "Sending command" }, { "waiting", "Waiting" },
					{ "forReplyOf", "for reply of" } };
		}
	};

	protected ModemInterfaceProvider mip;
	protected SerOutputStream mos;
	protected SerInputStream mis;
	protected ModemTask mTask;
	protected String eMsg;
	/** What the modem sent, gathered by the ModemTask. */
	protected final Spy spy = new Spy();

	protected void statusMsgExpert(String msg) {
		if (mip != null) {
			mip.statusMsg(msg);
		}
	}

	/** Reads the modem's input into the spy until the stream ends; each command written drops what came before it. */
	protected class ModemTask extends Thread {
		public ModemTask() {
			super("ModemTask");
			setDaemon(true);
			if (mos != null) {
				mos.setBeforeWrite(spy::clear);
			}
		}

		public void run() {
			byte[] buf = new byte[256];
			try {
				int n;
				while ((n = mis.read(buf)) >= 0) {
					if (n > 0) {
						spy.received(buf, n);
					}
				}
			} catch (IOException e) {
				statusMsgExpert(e.toString());
			}
		}
	}

	protected static class Spy {
		private final ByteArrayOutputStream seen = new ByteArrayOutputStream();

		synchronized void clear() {
			seen.reset();
		}

		synchronized void received(byte[] b, int n) {
			seen.write(b, 0, n);
			notifyAll();
		}

		/**
		 * Waits up to tmo ms for the pattern and consumes the input up to its end. Returns the ms
		 * it took, or -1 when it did not come.
		 */
		public synchronized int waitFor(byte[] pattern, int tmo) throws InterruptedException {
			long start = System.currentTimeMillis();
			while (true) {
				String s = new String(seen.toByteArray(), StandardCharsets.ISO_8859_1);
				int at = s.indexOf(new String(pattern, StandardCharsets.ISO_8859_1));
				if (at >= 0) {
					byte[] rest = Arrays.copyOfRange(seen.toByteArray(), at + pattern.length, seen.size());
					seen.reset();
					seen.write(rest, 0, rest.length);
					return (int) (System.currentTimeMillis() - start);
				}
				long left = tmo - (System.currentTimeMillis() - start);
				if (left <= 0) {
					return -1;
				}
				wait(left);
			}
		}
	}
}
