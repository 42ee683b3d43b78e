package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class InterfaceIndaut {

	public Object exportIndaut() throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceIndaut.exportIndaut");
	}

	public Object importIndaut() throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceIndaut.importIndaut");
	}

	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceIndaut.initialize");
	}
}
