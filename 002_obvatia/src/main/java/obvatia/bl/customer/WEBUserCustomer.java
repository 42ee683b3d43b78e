package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class WEBUserCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private long webUserID;

	public WEBUserCustomer(long p0) {
		super(p0);
	}

	public WEBUserCustomer() {
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setWebUserID(long p0) {
		this.webUserID = p0;
	}

}
