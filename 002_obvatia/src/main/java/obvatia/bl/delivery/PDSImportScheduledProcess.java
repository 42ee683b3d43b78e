package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class PDSImportScheduledProcess {

	public Object importPDS() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSImportScheduledProcess.importPDS");
	}

	public void initialize(PlantProcess plantProcess, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSImportScheduledProcess.initialize");
	}
}
