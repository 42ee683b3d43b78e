/* STAND-IN: Serialio serial library (see ExTimeout). Output of a serial port with a write timeout. */
package Serialio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.ExecutionException;

public class SerOutputStream {
	private final OutputStream out;
	private int writeTimeout;
	/** Run before each write: a modem drops what it gathered, so that a command reads only what follows it. */
	private Runnable beforeWrite;

	public SerOutputStream(OutputStream out) {
		this.out = out;
	}

	/** Milliseconds a write may take; 0 waits as long as it needs. */
	public void setWriteTimeout(int tmo) {
		writeTimeout = tmo;
	}

	public void setBeforeWrite(Runnable beforeWrite) {
		this.beforeWrite = beforeWrite;
	}

	public void write(final byte[] b) throws IOException, ExTimeout {
		if (beforeWrite != null) {
			beforeWrite.run();
		}
		if (writeTimeout <= 0) {
			out.write(b);
			out.flush();
			return;
		}
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			Future<?> f = ex.submit(() -> {
				out.write(b);
				out.flush();
				return null;
			});
			f.get(writeTimeout, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			throw new ExTimeout("write took longer than " + writeTimeout + " ms");
		} catch (ExecutionException e) {
			throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
		} catch (InterruptedException e) {
			throw new IOException(e);
		} finally {
			ex.shutdownNow();
		}
	}
}
