package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ProcessChippingRate {

	public Object calculateChippingPercentage(PlantProcess plantProcess, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessChippingRate.calculateChippingPercentage");
	}
}
