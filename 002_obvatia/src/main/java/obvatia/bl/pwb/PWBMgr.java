/*
 * Manager service that hands box position queries straight to the IPDWorkstation data access
 * object, adding no logic of its own.
 */
package obvatia.bl.pwb;

import java.util.HashMap;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDWorkstation;

/** The box positions of the workstations' PaterNoster cabinets (table WORKSTATIONBOXPOSITION). */
@Service
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr {

	/**
	 * Transient, so Java serialization of the manager leaves this reference out.
	 */
	private transient IPDWorkstation pdWorkstation;

	@Override
	public HashMap<Integer, WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int boxNumber) throws Exception {
		return pdWorkstation.getWorkstationBoxPosition(workstationID, boxNumber);
	}
}
