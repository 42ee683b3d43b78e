package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;

public class SettleWebCatalogRoutesProcessing {

	public void runProcess(PlantProcess p0) {
		throw new UnsupportedOperationException("SettleWebCatalogRoutesProcessing.runProcess");
	}

}
