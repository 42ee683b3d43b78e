package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class InternalValueCalculationProcess {

	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("InternalValueCalculationProcess.initialize");
	}

	public void runProcess() throws ServerArchipelException {
		throw new UnsupportedOperationException("InternalValueCalculationProcess.runProcess");
	}
}
