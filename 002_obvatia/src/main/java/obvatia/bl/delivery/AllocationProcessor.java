package obvatia.bl.delivery;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class AllocationProcessor {

	public void processReallocateWeb(ArrayList<AllocationTransaction> qtysToAllocate, long stockCountScheduleID, Date date, long distributionPointID, long fromDistributionPointID, long webUser, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("AllocationProcessor.processReallocateWeb");
	}
}
