/*
 * Hands out threads from one shared factory. newThread(Runnable) draws the next number from a
 * counter that all callers share and names the thread after it. newThread(Runnable, String) takes
 * the caller's name instead. Both make daemon threads, which do not keep the JVM running.
 */
package obvatia.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the server's worker threads: daemon threads whose names carry a running number.
 */
public final class AbsThreadFactory implements ThreadFactory {

	private static final AbsThreadFactory INSTANCE = new AbsThreadFactory();

	/**
	 * incrementAndGet makes the first name ABS-Thread-1 and keeps the numbers unique across
	 * concurrent callers.
	 */
	private final AtomicLong counter = new AtomicLong();

	private AbsThreadFactory() {
	}

	public static AbsThreadFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * A new name prefix, "ABS-Thread-n".
	 */
	public String getNextThreadNamePrefix() {
		return "ABS-Thread-" + counter.incrementAndGet();
	}

	public Thread newThread(Runnable runnable) {
		return newThread(runnable, getNextThreadNamePrefix());
	}

	public Thread newThread(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		return thread;
	}
}
