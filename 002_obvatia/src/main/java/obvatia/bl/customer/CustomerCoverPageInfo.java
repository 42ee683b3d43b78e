package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerCoverPageInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private char DBFlag;
	private long customerID;

	public CustomerCoverPageInfo(long p0) {
		super(p0);
	}

	public CustomerCoverPageInfo() {
	}

	public void setCustomerID(long p0) {
		this.customerID = p0;
	}

	public void setDBFlag(char p0) {
		this.DBFlag = p0;
	}

}
