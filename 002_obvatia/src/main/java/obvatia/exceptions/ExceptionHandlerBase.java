/*
 * Static state shared by the exception handlers: one error log queue and a working mode. The mode
 * starts as production and only setWorkingMode changes it. The log stays null until a subclass or
 * a class of this package calls setErrorLog.
 */
package obvatia.exceptions;

import obvatia.util.MessageQueueThread;

/**
 * What the exception handlers share: the log file and the working mode (0 is development: errors
 * are also printed).
 */
public class ExceptionHandlerBase {

	public static final int DEBUG_WORKING_MODE = 0;
	public static final int PRODUCTION_WORKING_MODE = 1;

	protected static int workingMode = PRODUCTION_WORKING_MODE;

	private static MessageQueueThread errorLog;

	public static MessageQueueThread getErrorLog() {
		return errorLog;
	}

	protected static void setErrorLog(MessageQueueThread log) {
		errorLog = log;
	}

	public static void setWorkingMode(int mode) {
		workingMode = mode;
	}

	public static boolean isDebugWorkingMode() {
		return workingMode == DEBUG_WORKING_MODE;
	}
}
