/*
 * A persistent record that carries only the id from PersistentObject and adds no fields or
 * behaviour of its own.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerWeighingCategTogDef extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerWeighingCategTogDef(long id) {
		super(id);
	}

	public CustomerWeighingCategTogDef() {
	}

}
