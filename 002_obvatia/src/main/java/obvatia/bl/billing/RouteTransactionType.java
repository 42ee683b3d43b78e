package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class RouteTransactionType extends PersistentObject {


	public RouteTransactionType() {
		this(-1L);
	}

	public RouteTransactionType(long id) {
		super(id);
	}


}
