package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class AllocationTransaction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public AllocationTransaction() {
	}

	public AllocationTransaction(long id) {
		super(id);
	}
}
