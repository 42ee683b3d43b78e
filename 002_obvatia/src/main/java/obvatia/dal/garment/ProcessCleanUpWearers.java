package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ProcessCleanUpWearers {

	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessCleanUpWearers.initialize");
	}

	public void run() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessCleanUpWearers.run");
	}
}
