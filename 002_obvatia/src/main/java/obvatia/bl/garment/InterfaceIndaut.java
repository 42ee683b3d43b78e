package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class InterfaceIndaut {

	public Object exportIndaut() throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceIndaut.exportIndaut is not written yet");
	}

	public Object importIndaut() throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceIndaut.importIndaut is not written yet");
	}

	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceIndaut.initialize is not written yet");
	}
}
