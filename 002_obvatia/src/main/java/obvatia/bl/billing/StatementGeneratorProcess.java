package obvatia.bl.billing;

import java.sql.Date;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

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

	/** Charges finance charges on what is overdue today, for the business units of the plant. */
	public void generateFinanceCharges() throws ServerArchipelException {
		StatementGenerator statementGenerator = Main.getBean(StatementGenerator.class);
		statementGenerator.generateFinanceChargesOnTrans(new ProxyCallbackProgressListener(null), new Date(System.currentTimeMillis()));
	}

	public void generatePrintAndExportStatements(int processID) throws ServerArchipelException {
		throw new UnsupportedOperationException("StatementGeneratorProcess.generatePrintAndExportStatements is not written yet");
	}

	/**
	 * The statements of every customer of the session's business unit, by customer number, with
	 * today as cut-off and statement date; the process number tells the run which process made them.
	 */
	public void generateStatements(int processID) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		StatementGenerator statementGenerator = Main.getBean(StatementGenerator.class);
		statementGenerator.generateStatementsOnTrans(new ProxyCallbackProgressListener(null), 0, today, today, -1, -1, -1, false, null, null, -1,
				AppServer.getCurrentSession().getCurrentBusinessUnit().getID(), processID);
	}
}
