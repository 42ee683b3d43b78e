package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Flag;

public class WCPCSpecialCharge extends PersistentObject {

	private Flag dbFlag;

	public WCPCSpecialCharge() {
		this(-1L);
	}

	public WCPCSpecialCharge(long id) {
		super(id);
	}

	public Flag getDbFlag() {
		return dbFlag;
	}


}
