/*
 * Holds a run's list of orders and writes its messages to the class's log4j logger. Failures are
 * logged at error level with their exception, and plain messages at info level.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The log of one run over the internet orders and inventory counts: its lines go to the server's
 * log; the orders that the run names are kept in its order list.
 */
public class LALogFile extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(LALogFile.class);

	/**
	 * A raw list, returned as is by getOrderList.
	 */
	private ArrayList orderList;

	public LALogFile() {
	}

	public LALogFile(long id) {
		super(id);
	}

	public ArrayList getOrderList() {
		return orderList;
	}

	/** Logs a failure of the run with the text that tells what failed. */
	public void write(Exception exception, String text) {
		logger.error(text, exception);
	}

	/**
	 * Writes at info level, unlike the two-argument write, which logs at error.
	 */
	public void write(String msg) {
		logger.info(msg);
	}
}
