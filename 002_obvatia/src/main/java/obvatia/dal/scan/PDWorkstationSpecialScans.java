/*
 * Reads the special scans that are rows of WORKSTATIONSPECIALSCANS. The parent PDWorkstationChild
 * gets the table name and the factory for new entries.
 */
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

	/**
	 * The special scan that a workstation used last (its LASTSPECIALSCANS_ID names the row of this table), as
	 * PDWorkstation.getWorkstationForSpecialScan reads it; null when that row is gone.
	 */
	@Override
	public SpecialScan getSpecialScan(long id) throws ServerArchipelException {
		// Counts the rows with this id rather than loading one, so the returned SpecialScan
		// carries only the id, and a count of zero gives null.
		return selectLong("select count(*) from WORKSTATIONSPECIALSCANS where WORKSTATIONSPECIALSCANS_ID = ?", 0, id) > 0 ? new SpecialScan(id) : null;
	}
}
