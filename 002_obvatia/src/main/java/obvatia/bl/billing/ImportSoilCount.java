package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (18) that imports the soil count files of the plant.
 */
@Service
@Scope("prototype")
public class ImportSoilCount {

	public void importSoilCountFiles(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("ImportSoilCount.importSoilCountFiles is not written yet");
	}
}
