package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * The scheduled process (87) that computes the revenue growth figures for business intelligence.
 */
@Service
public class BusinessIntelligenceProcessing {

	public void runRevenueGrowthProcess(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("BusinessIntelligenceProcessing.runRevenueGrowthProcess is not written yet (plant process "
				+ plantProcess.getID() + ")");
	}
}
