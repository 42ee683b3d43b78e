package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that exports printed delivery notes and work orders to the PDF archive.
 */
@Service
public class ProcessSaperionPDFArchiving {

	public Object doExport(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessSaperionPDFArchiving.doExport is not written yet");
	}
}
