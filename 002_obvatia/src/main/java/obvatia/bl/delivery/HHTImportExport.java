package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class HHTImportExport {

	public Object importCountsFromHHt(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("HHTImportExport.importCountsFromHHt");
	}
}
