package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import org.springframework.stereotype.Service;

@Service
public class SettleWebCatalogRoutesProcessing {

	public void runProcess(PlantProcess plantprocess) {
		throw new UnsupportedOperationException("SettleWebCatalogRoutesProcessing.runProcess");
	}

}
