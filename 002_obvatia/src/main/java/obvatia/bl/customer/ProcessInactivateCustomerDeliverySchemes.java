package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;

public class ProcessInactivateCustomerDeliverySchemes {

	public void run(PlantProcess p0) {
		throw new UnsupportedOperationException("ProcessInactivateCustomerDeliverySchemes.run");
	}

}
