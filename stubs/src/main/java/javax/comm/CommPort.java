/* STAND-IN: javax.comm (see CommPortIdentifier). */
package javax.comm;

public abstract class CommPort {
	protected String name;

	public String getName() {
		return name;
	}

	public abstract void close();
}
