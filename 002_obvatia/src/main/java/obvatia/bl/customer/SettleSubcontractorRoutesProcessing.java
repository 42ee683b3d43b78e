package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import org.springframework.stereotype.Service;

@Service
public class SettleSubcontractorRoutesProcessing {

	public void runProcess(PlantProcess plantprocess) {
		throw new UnsupportedOperationException("SettleSubcontractorRoutesProcessing.runProcess");
	}

}
