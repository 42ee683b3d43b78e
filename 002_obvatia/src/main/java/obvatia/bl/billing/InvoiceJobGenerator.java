/*
 * Runs the invoice-job steps in a fixed order, sharing state between calls. setStartTimestamp must
 * come first, since generateInvoice formats it for log names and uses it as the invoice date. Each
 * generateInvoice call runs the periodical generator for one business unit, sets folder and adds
 * that unit's mailable log files to filesPerBU. writeSummary writes one line per schedule, and
 * closeInvoiceJob then mails every collected file set. The prototype scope makes each bean lookup
 * return a new instance, so this state lives only as long as the caller keeps that instance.
 */
package obvatia.bl.billing;

import java.io.File;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceJob;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.customer.IPDCluster;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSResourceBundle;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The steps of the invoice job (scheduled process 75): the invoices of each scheduled business unit, the
 * summary of the run and the closing of the job, with the log files of each business unit.
 */
@Service
@Scope("prototype")
public class InvoiceJobGenerator {

	private static final Logger logger = Logger.getLogger(InvoiceJobGenerator.class);

	/**
	 * Null until set; generateInvoice fails on it when formatting the log timestamp.
	 */
	private Timestamp startTimestamp;
	/**
	 * Keyed by the unit's mail address, "||" and the record's id, so address X of record 12 gives
	 * "X||12"; two units with one address stay apart, and rerunning a unit replaces its entry.
	 */
	private Hashtable<String, ArrayList<ScheduledProcessLogFile>> filesPerBU = new Hashtable<String, ArrayList<ScheduledProcessLogFile>>();
	/**
	 * Overwritten by each generateInvoice; closeInvoiceJob builds every attachment path from the
	 * last value, so all units of a run must log into the same directory.
	 */
	private String folder;

	private IPDInvoiceJob pdInvoiceJob;
	private IPDInvoiceJobSchedule pdInvoiceJobSchedule;
	private IPDInvoiceFrequency pdInvoiceFrequency;
	private IPDCluster pdCluster;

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

	/**
	 * Runs the periodical invoices of the business unit of the schedule's job (for the customers of the job's cluster
	 * when the business unit has no invoice frequency), with the schedule's cut-off date; a type of run other than 0
	 * is a test run, stored only with the setting STORETESTINVINVOICEJOB. The log files of the run are written into
	 * the invoice job's log folder and kept for the business unit's address. True when invoices were made.
	 */
	public boolean generateInvoice(InvoiceJobSchedule invoiceJobSchedule, InvoiceJobBusinessUnit invoiceJobBusinessUnit, String invoiceJobLogDir,
			long absLogProcessJobID, boolean statusQuoAlreadyRun, boolean storeTestInvoiceJob) throws ServerArchipelException {
		BusinessUnit businessUnit = invoiceJobBusinessUnit.getBusinessUnit();
		InvoiceJob invoiceJob = invoiceJobSchedule.getInvoiceJob();
		folder = invoiceJobLogDir;
		// mkdirs also creates missing parent directories and does nothing when the directory
		// already exists; its result is not checked.
		new File(invoiceJobLogDir).mkdirs();
		// For job code INV and unit code BU1 the name is InvoiceJob_INV_BU1; the other five log
		// files add their own suffixes to it.
		String name = "InvoiceJob_" + invoiceJob.getCode() + "_" + businessUnit.getCode();
		// Minute precision: a start at 14:05 gives a suffix ending in _14h05, so two runs in the
		// same minute share file names.
		String timestamp = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm").format(startTimestamp);
		// the logs of the run are mailed to the business unit's address: they are files (log destination 1)
		int logDestination = 1;
		ScheduledProcessLogFile processing = new ScheduledProcessLogFile(name, timestamp, absLogProcessJobID, logDestination, invoiceJobLogDir);
		ScheduledProcessLogFile notInvoicedActivities = new ScheduledProcessLogFile(name + "_NotInvoicedActivities", timestamp, absLogProcessJobID, logDestination, invoiceJobLogDir);
		ScheduledProcessLogFile missingPrices = new ScheduledProcessLogFile(name + "_MissingPrices", timestamp, absLogProcessJobID, logDestination, invoiceJobLogDir);
		ScheduledProcessLogFile notProcessedNotes = new ScheduledProcessLogFile(name + "_NotProcessedNotes", timestamp, absLogProcessJobID, logDestination, invoiceJobLogDir);
		ScheduledProcessLogFile notClosedBatches = new ScheduledProcessLogFile(name + "_NotClosedBatches", timestamp, absLogProcessJobID, logDestination, invoiceJobLogDir);
		ScheduledProcessLogFile notInvoicedCustomers = new ScheduledProcessLogFile(name + "_NotInvoicedCustomers", timestamp, absLogProcessJobID, logDestination, invoiceJobLogDir);

		InvoiceParametersForPeriodicalInvoiceDTO parameters = new InvoiceParametersForPeriodicalInvoiceDTO();
		parameters.setInvoiceBU(businessUnit);
		// Any id other than -999 is loaded and used as the run's frequency; -999 leads to the
		// job's cluster instead, so exactly one of the two is set.
		long frequencyID = pdInvoiceJob.getInvoiceFrequencyID(businessUnit.getID());
		if (frequencyID != -999L) {
			InvoiceFrequency invoiceFrequency = new InvoiceFrequency(frequencyID);
			pdInvoiceFrequency.loadInfo(invoiceFrequency);
			parameters.setInvoiceFrequency(invoiceFrequency);
		} else {
			Cluster cluster = invoiceJob.getCluster();
			pdCluster.loadInfo(cluster);
			parameters.setCluster(cluster);
		}
		parameters.setAllCustomers(true);
		parameters.setAllClients(true);
		parameters.setPwbCustomers(true);
		parameters.setPwbClients(true);
		parameters.setCutOffDate(invoiceJobSchedule.getCutOffDate());
		// Every unit of one run gets the same invoice date, taken from the start timestamp.
		parameters.setInvoiceDate(new Date(startTimestamp.getTime()));
		parameters.setRunFromInvoiceJob(true);
		parameters.setSimulationJob(invoiceJobSchedule.getTypeRun() != 0);
		parameters.setProcessingFileName(name);

		InvoiceGeneratorPeriodical invoiceGenerator = Main.getBean(InvoiceGeneratorPeriodical.class);
		invoiceGenerator.setLogFilesForInvoiceJob(processing, notInvoicedActivities, missingPrices, notProcessedNotes, notClosedBatches, notInvoicedCustomers);
		try {
			invoiceGenerator.doGenerate(null, parameters);
		} catch (ServerArchipelException | RuntimeException e) {
			// the failed run is undone and its schedule is due again (status 1) for the next run of the job
			Transaction.rollback();
			// Rolling back first keeps the failed work out; the separate commit makes the status
			// change last even though the exception is then rethrown to the caller.
			pdInvoiceJobSchedule.updateStatus(1, invoiceJobSchedule.getID());
			Transaction.commit();
			throw e;
		} finally {
			// All six log files are ended whether the run succeeded or failed.
			for (ScheduledProcessLogFile logFile : new ScheduledProcessLogFile[] { processing, notInvoicedActivities, missingPrices, notProcessedNotes,
					notClosedBatches, notInvoicedCustomers }) {
				logFile.end();
			}
		}
		int invoices = invoiceGenerator.getNoOfInvoicesGenerated();
		// The count is added, not set: a schedule whose units make 3 and 5 invoices ends with 8,
		// which writeSummary then reports.
		invoiceJobSchedule.setNumberOfInvoices(invoiceJobSchedule.getNumberOfInvoices() + invoices);

		// Only the processing, missing-prices and not-invoiced-customers logs are mailed; the
		// other three stay in the folder.
		ArrayList<ScheduledProcessLogFile> files = new ArrayList<ScheduledProcessLogFile>();
		files.add(processing);
		files.add(missingPrices);
		files.add(notInvoicedCustomers);
		// Reached only after a successful run, so a failed unit has no entry and gets no mail.
		filesPerBU.put(invoiceJobBusinessUnit.getEmailAddress() + "||" + invoiceJobBusinessUnit.getID(), files);
		return invoices > 0;
	}

	/** Writes into the log folder, for each job of the run, its schedules with the invoices that each made. */
	public void writeSummary(Timestamp startTimestamp, Hashtable<InvoiceJob, List<InvoiceJobSchedule>> invoiceJobSchedules, String invoiceJobLogDir,
			long absLogProcessJobID) throws ServerArchipelException {
		// Uses its own startTimestamp argument, not the field, for the file's timestamp.
		new File(invoiceJobLogDir).mkdirs();
		ScheduledProcessLogFile summary = new ScheduledProcessLogFile("InvoiceJobSummary", new SimpleDateFormat("yyyyMMdd'_'HH'h'mm").format(startTimestamp),
				absLogProcessJobID, 1, invoiceJobLogDir);
		for (Map.Entry<InvoiceJob, List<InvoiceJobSchedule>> job : invoiceJobSchedules.entrySet()) {
			for (InvoiceJobSchedule schedule : job.getValue()) {
				// Each line reads code;schedule id;type of run;invoices, for example INV;42;0;8.
				// Hashtable iteration order is unspecified, so the jobs appear in no fixed order.
				summary.addMessageLinePlusNewLine(job.getKey().getCode() + ";" + schedule.getID() + ";" + schedule.getTypeRun() + ";"
						+ schedule.getNumberOfInvoices());
			}
		}
		summary.end();
	}

	/**
	 * Ends the job: the log files of each business unit are mailed to its address (the plant's mail server
	 * settings), and the process log says how many schedules the job ran.
	 */
	public void closeInvoiceJob(ArrayList<InvoiceJobSchedule> invoiceJobSchedules, PlantProcess plantProcess, ScheduledProcessLogFile logProcessInvoiceJob,
			boolean storeTestInvoiceJob) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res", AppServer.getCurrentSession().getLocale());
		AppServer appServer = AppServer.getInstance();
		for (Map.Entry<String, ArrayList<ScheduledProcessLogFile>> files : filesPerBU.entrySet()) {
			// The address is the key up to "||"; a null address became the text "null" through the
			// string concatenation in generateInvoice, hence that check beside the empty one.
			String emailAddress = files.getKey().substring(0, files.getKey().indexOf("||"));
			if (emailAddress.isEmpty() || "null".equals(emailAddress) || files.getValue().isEmpty()) {
				continue;
			}
			ArrayList<String> attachments = new ArrayList<String>();
			for (ScheduledProcessLogFile logFile : files.getValue()) {
				attachments.add(folder + File.separator + logFile.getLogFileName() + ".log");
			}
			MailSender mailSender = new MailSender();
			mailSender.setSmtpServer(appServer.getStringSettingValue(plantProcess.getPlant(), "SMTPSERVERNAME"));
			mailSender.setMailPort(appServer.getIntSettingValue(plantProcess.getPlant(), "MAILPORT"));
			try {
				mailSender.sendEmail(new String[] { emailAddress }, null, null, appServer.getStringSettingValue(plantProcess.getPlant(), "MAILUSERNAME"),
						res.getString("subjectInvoiceJob"), "", attachments.toArray(new String[0]));
			} catch (SendEmailException e) {
				// A failed mail is logged and noted in the process log, and the loop goes on with
				// the other units.
				logger.error(res.getString("msgLogsNotSent") + " " + emailAddress, e);
				logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgLogsNotSent") + " " + emailAddress + ": " + e.getMessage());
			}
		}
		// The count is the size of the schedule list passed in, not the number of units mailed.
		logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgSchedulesRun") + " " + invoiceJobSchedules.size()
				+ (storeTestInvoiceJob ? ", " + res.getString("msgTestInvoicesStored") : ""));
	}
}
