package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class CustomerDeliverySchemePerWeek extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allDays;
	private ArrayList allRoutes;
	private int frequency;

	public CustomerDeliverySchemePerWeek(long p0) {
		super(p0);
	}

	public CustomerDeliverySchemePerWeek() {
	}

	public ArrayList getAllDays() {
		return allDays;
	}

	public ArrayList getAllRoutes() {
		return allRoutes;
	}

	public int getFrequency() {
		return frequency;
	}

}
