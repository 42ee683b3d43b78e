/*
 * A persistent order priority that carries only the id passed to PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class OrderPriority extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public OrderPriority() {
	}

	public OrderPriority(long id) {
		super(id);
	}
}
