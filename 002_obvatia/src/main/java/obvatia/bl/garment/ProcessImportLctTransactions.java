package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ProcessImportLctTransactions {

	public void run(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessImportLctTransactions.run");
	}
}
