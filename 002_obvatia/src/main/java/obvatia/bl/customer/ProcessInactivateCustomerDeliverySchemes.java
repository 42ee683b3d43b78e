package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import org.springframework.stereotype.Service;

@Service
public class ProcessInactivateCustomerDeliverySchemes {

	public void run(PlantProcess plantprocess) {
		throw new UnsupportedOperationException("ProcessInactivateCustomerDeliverySchemes.run");
	}

}
