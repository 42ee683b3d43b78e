package obvatia.bl.customer;

import obvatia.bl.plant.Plant;
import org.springframework.stereotype.Service;

@Service
public class InterfaceAutomaticBilling {

	public void runProcess(Plant p0) {
		throw new UnsupportedOperationException("InterfaceAutomaticBilling.runProcess");
	}

}
