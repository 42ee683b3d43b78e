package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;

public class SettleSubcontractorRoutesProcessing {

	public void runProcess(PlantProcess p0) {
		throw new UnsupportedOperationException("SettleSubcontractorRoutesProcessing.runProcess");
	}

}
