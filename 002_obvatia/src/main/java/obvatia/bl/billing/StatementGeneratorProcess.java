package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled processes of statements (105, 106, 114, 147): finance charges, statements, their print and export.
 */
@Service
@Scope("prototype")
public class StatementGeneratorProcess {

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void generateFinanceCharges() throws ServerArchipelException {
		throw new UnsupportedOperationException("StatementGeneratorProcess.generateFinanceCharges is not written yet");
	}

	public void generatePrintAndExportStatements(int processID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StatementGeneratorProcess.generatePrintAndExportStatements is not written yet");
	}

	public void generateStatements(int processID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StatementGeneratorProcess.generateStatements is not written yet");
	}
}
