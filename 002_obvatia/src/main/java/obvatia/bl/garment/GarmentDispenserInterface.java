package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class GarmentDispenserInterface {

	public Object exportToGarmentDispenser(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("GarmentDispenserInterface.exportToGarmentDispenser");
	}

	public Object importFromGarmentDispenser(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("GarmentDispenserInterface.importFromGarmentDispenser");
	}
}
