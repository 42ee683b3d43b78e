package obvatia.bl.billing;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The steps of the invoice job (scheduled process 75): the invoices of each scheduled business unit, the
 * summary of the run and the closing of the job, with the log files of each business unit.
 */
@Service
@Scope("prototype")
public class InvoiceJobGenerator {

	private Timestamp startTimestamp;
	private Hashtable<String, ArrayList<ScheduledProcessLogFile>> filesPerBU = new Hashtable<String, ArrayList<ScheduledProcessLogFile>>();
	private String folder;

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Hashtable<String, ArrayList<ScheduledProcessLogFile>> getFilesPerBU() {
		return filesPerBU;
	}

	public void setFilesPerBU(Hashtable<String, ArrayList<ScheduledProcessLogFile>> filesPerBU) {
		this.filesPerBU = filesPerBU;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public boolean generateInvoice(InvoiceJobSchedule invoiceJobSchedule, InvoiceJobBusinessUnit invoiceJobBusinessUnit, String invoiceJobLogDir,
			long absLogProcessJobID, boolean statusQuoAlreadyRun, boolean storeTestInvoiceJob) throws ServerArchipelException {
		throw new UnsupportedOperationException("InvoiceJobGenerator.generateInvoice is not written yet");
	}

	public void writeSummary(Timestamp startTimestamp, Hashtable<InvoiceJob, List<InvoiceJobSchedule>> invoiceJobSchedules, String invoiceJobLogDir,
			long absLogProcessJobID) throws ServerArchipelException {
		throw new UnsupportedOperationException("InvoiceJobGenerator.writeSummary is not written yet");
	}

	public void closeInvoiceJob(ArrayList<InvoiceJobSchedule> invoiceJobSchedules, PlantProcess plantProcess, ScheduledProcessLogFile logProcessInvoiceJob,
			boolean storeTestInvoiceJob) throws ServerArchipelException {
		throw new UnsupportedOperationException("InvoiceJobGenerator.closeInvoiceJob is not written yet");
	}
}
