/*
 * A checked exception whose message tells the caller that a second instance was refused.
 */
package obvatia.util;

/**
 * Thrown when a class that allows one instance at a time (such as the database tool's window) is
 * asked for a second one.
 */
public class SingletonException extends Exception {

	private static final long serialVersionUID = 1L;

	public SingletonException(String message) {
		super(message);
	}
}
