package obvatia.bl.customer;

import obvatia.bl.plant.Plant;
import org.springframework.stereotype.Service;

@Service
public class InterfaceAutomaticBilling {

	public void runProcess(Plant plantprocess) {
		throw new UnsupportedOperationException("InterfaceAutomaticBilling.runProcess");
	}

}
