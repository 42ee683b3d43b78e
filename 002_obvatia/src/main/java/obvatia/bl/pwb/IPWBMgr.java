package obvatia.bl.pwb;

import java.util.HashMap;

/** The put-to-light work benches (PaterNoster cabinets) of the workstations. */
public interface IPWBMgr {
	/**
	 * The box positions of a workstation, keyed by box number; boxNumber -1 gives all of them.
	 */
	HashMap<Integer, WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int boxNumber) throws Exception;
}
