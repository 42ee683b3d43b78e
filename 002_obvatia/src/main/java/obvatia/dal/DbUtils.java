/*
 * Takes any number of AutoCloseables, skips null entries and a null array, and carries on after a
 * failed close, so one failing resource never leaves those after it open.
 */
package obvatia.dal;

import org.apache.log4j.Logger;

/**
 * Closes JDBC result sets and statements; a failure to close is logged, not thrown.
 */
public final class DbUtils {

	private static final Logger log = Logger.getLogger(DbUtils.class);

	private DbUtils() {
	}

	public static void close(AutoCloseable... resources) {
		if (resources == null) {
			return;
		}
		for (AutoCloseable resource : resources) {
			if (resource != null) {
				try {
					resource.close();
				} catch (Exception e) {
					log.warn("Cannot close " + resource, e);
				}
			}
		}
	}
}
