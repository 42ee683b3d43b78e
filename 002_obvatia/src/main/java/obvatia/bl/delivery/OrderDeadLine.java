/*
 * A persistent order-deadline record that carries only the identity inherited from
 * PersistentObject and has no fields of its own.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class OrderDeadLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public OrderDeadLine() {
	}

	public OrderDeadLine(long id) {
		super(id);
	}
}
