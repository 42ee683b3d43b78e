package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class CustomerDeliveryScheme extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allRoutes;
	private long customerID;
	private Day day;

	public CustomerDeliveryScheme(long p0) {
		super(p0);
	}

	public CustomerDeliveryScheme() {
	}

	public void setAllRoutes(ArrayList p0) {
		this.allRoutes = p0;
	}

	public void setCustomerID(long p0) {
		this.customerID = p0;
	}

	public void setDay(Day p0) {
		this.day = p0;
	}

}
