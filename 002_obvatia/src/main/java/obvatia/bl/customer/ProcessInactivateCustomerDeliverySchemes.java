package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import org.springframework.stereotype.Service;

@Service
public class ProcessInactivateCustomerDeliverySchemes {

	public void run(PlantProcess p0) {
		throw new UnsupportedOperationException("ProcessInactivateCustomerDeliverySchemes.run");
	}

}
