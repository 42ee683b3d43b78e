/*
 * Scanning code hands errors to the single eager FACTORY instance. It passes them to whatever
 * ExceptionManager was last set through initExceptionManager, and falls back to a log4j error
 * entry until one is set. The manager can be set from one thread and used from another, which is
 * why the field is volatile.
 */
package obvatia.scan.multiread.exceptions;

import org.apache.log4j.Logger;

/**
 * Hands the scanning code's errors to the ExceptionManager of the screen that runs it; before a
 * screen set one they are logged.
 */
public final class ExceptionHandlerFactory {
	private static final ExceptionHandlerFactory FACTORY = new ExceptionHandlerFactory();
	private static final Logger LOGGER = Logger.getLogger(ExceptionHandlerFactory.class);

	/**
	 * Null until a screen calls initExceptionManager; a later call replaces the earlier manager
	 * for all callers.
	 */
	private volatile ExceptionManager exceptionManager;

	private ExceptionHandlerFactory() {
	}

	public static ExceptionHandlerFactory getFactory() {
		return FACTORY;
	}

	public void initExceptionManager(ExceptionManager exceptionManager) {
		this.exceptionManager = exceptionManager;
	}

	public void handle(Throwable exc) {
		// A null message goes to the manager as it is; only the log fallback turns it into an
		// empty string.
		handle(exc, null);
	}

	public void handle(Throwable exc, String message) {
		// The field is read once into a local so that the null check and the call see the same
		// manager, even if initExceptionManager swaps it concurrently.
		ExceptionManager manager = exceptionManager;
		if (manager != null) {
			manager.handle(exc, message);
		} else {
			LOGGER.error(message != null ? message : "", exc);
		}
	}
}
