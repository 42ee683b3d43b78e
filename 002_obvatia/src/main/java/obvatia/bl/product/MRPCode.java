/*
 * Adds nothing to PersistentObjectDesc but the two constructors, one of which passes an ID up.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObjectDesc;

/** A material requirements planning code. */
public class MRPCode extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	public MRPCode(long id) {
		super(id);
	}

	public MRPCode() {
	}
}
