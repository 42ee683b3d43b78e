package obvatia.bl.ors;

import java.sql.Timestamp;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.garment.Stay;

/** The OR (operating-room) set logic that the product manager hands on to. */
@Service
public class ORSService extends GenericService {

	public String quickLoadORSAssembler(String firstUniqueItemID, String lastUniqueItemID, long cartID, double cartVolume,
			long loadEmployeeID, long assembleEmployeeID, Timestamp timestamp, Stay stay, int type, long treatmentTypeID) {
		throw new UnsupportedOperationException("ORSService.quickLoadORSAssembler");
	}
}
