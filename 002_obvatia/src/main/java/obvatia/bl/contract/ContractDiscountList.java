/*
 * A persistent record that holds no state beyond the id inherited from PersistentObject.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractDiscountList extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ContractDiscountList(long id) {
		super(id);
	}

	public ContractDiscountList() {
	}

}
