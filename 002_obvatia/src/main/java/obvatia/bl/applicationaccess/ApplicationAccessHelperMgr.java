package obvatia.bl.applicationaccess;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDPrinterPerWorkstation;
import obvatia.exceptions.ServerArchipelException;

/**
 * The application-access helper manager: what a workstation has defined.
 */
@Service
@AbsTransactional
public class ApplicationAccessHelperMgr extends GenericManager implements IApplicationAccessHelperMgr {

	private transient PDPrinterPerWorkstation pdPrinterPerWorkstation;

	@Override
	public boolean isAnyPrinterDefinedPerWorkStation(long workstationID) throws ServerArchipelException {
		return !pdPrinterPerWorkstation.loadAll(workstationID).isEmpty();
	}
}
