package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class EasyMobiDikImportExport {

	public Object importStockCountsFromEasyMobiDik(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("EasyMobiDikImportExport.importStockCountsFromEasyMobiDik");
	}
}
