/*
 * A persistent record carrying only its inherited identity, built either empty or for a given id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class InternalSupplyChain extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public InternalSupplyChain() {
	}

	public InternalSupplyChain(long id) {
		super(id);
	}
}
