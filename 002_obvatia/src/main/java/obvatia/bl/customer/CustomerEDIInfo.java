package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerEDIInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private char DBFlag;
	private long customerID;

	public CustomerEDIInfo(long id) {
		super(id);
	}

	public CustomerEDIInfo() {
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDBFlag(char DBFlag) {
		this.DBFlag = DBFlag;
	}

}
