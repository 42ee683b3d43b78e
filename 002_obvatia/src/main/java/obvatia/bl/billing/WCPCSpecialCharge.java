package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class WCPCSpecialCharge extends PersistentObject {


	public WCPCSpecialCharge() {
		this(-1L);
	}

	public WCPCSpecialCharge(long id) {
		super(id);
	}


}
