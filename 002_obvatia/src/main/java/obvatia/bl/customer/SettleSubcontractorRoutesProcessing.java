package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import org.springframework.stereotype.Service;

@Service
public class SettleSubcontractorRoutesProcessing {

	public void runProcess(PlantProcess p0) {
		throw new UnsupportedOperationException("SettleSubcontractorRoutesProcessing.runProcess");
	}

}
