package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class InterfaceSoilScan {

	public Object importSoilScan(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("InterfaceSoilScan.importSoilScan");
	}
}
