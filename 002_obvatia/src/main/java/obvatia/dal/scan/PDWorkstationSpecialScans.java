package obvatia.dal.scan;

import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.dal.applicationaccess.PDWorkstationChild;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * The special scans of the workstations (table WORKSTATIONSPECIALSCANS), the children of a workstation.
 */
@Repository
public class PDWorkstationSpecialScans extends PDWorkstationChild<WorkstationSpecialScans> implements IPDWorkstationSpecialScans {

	public PDWorkstationSpecialScans() {
		super("WORKSTATIONSPECIALSCANS", WorkstationSpecialScans::new);
	}

	/** Only PDWorkstation.getWorkstationForSpecialScan asks for it, and nothing calls that. */
	@Override
	public SpecialScan getSpecialScan(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSpecialScan");
	}
}
