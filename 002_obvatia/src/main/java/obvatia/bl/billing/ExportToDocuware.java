package obvatia.bl.billing;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (52) that writes the index and PDF files of the plant's invoices for the Docuware archive.
 */
@Service
@Scope("prototype")
public class ExportToDocuware {

	private Plant plant;
	private boolean fromProcess;

	public void initialize(Plant plant, boolean fromProcess) {
		this.plant = plant;
		this.fromProcess = fromProcess;
	}

	public void createIndexAndPDFFilesForProcess() throws ServerArchipelException {
		throw new UnsupportedOperationException("ExportToDocuware.createIndexAndPDFFilesForProcess is not written yet");
	}
}
