/*
 * Carries only the id inherited from PersistentObject; it has no fields of its own.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PriceIndexHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PriceIndexHistory(long id) {
		super(id);
	}

	public PriceIndexHistory() {
	}

}
