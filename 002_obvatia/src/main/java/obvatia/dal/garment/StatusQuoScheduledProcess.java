package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class StatusQuoScheduledProcess {

	public Object runExportInvoicesToEtra(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("StatusQuoScheduledProcess.runExportInvoicesToEtra");
	}

	public Object runSQ(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("StatusQuoScheduledProcess.runSQ");
	}
}
