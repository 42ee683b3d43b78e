/*
 * Data access for OOSAction records, adding a read of all of them that takes an advanced
 * purchasing flag.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OOSAction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDOOSAction extends IPersistenceDelegate<OOSAction> {

	ArrayList<OOSAction> getAllOOSActions(boolean hasADVANCEDPURCHASING) throws ServerArchipelException;
}
