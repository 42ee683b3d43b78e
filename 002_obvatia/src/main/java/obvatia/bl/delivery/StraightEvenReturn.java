/*
 * Carries no data beyond PersistentObject. The ID constructor hands the ID up, and the other
 * constructor leaves it at the default.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StraightEvenReturn extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public StraightEvenReturn() {
	}

	public StraightEvenReturn(long id) {
		super(id);
	}
}
