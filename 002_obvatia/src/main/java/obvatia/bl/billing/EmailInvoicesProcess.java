/*
 * Sends a plant's waiting invoices to their customers, by mail or through a fax gateway file.
 * sendInvoicesByEmail makes sure the session has a business unit and opens a log for the plant
 * process. It then fetches the invoices with e-mail status 1 and hands them to the static
 * sendAllInvoices. sendAllInvoices finds the one e-mail setting of the plant and document type and
 * sets up the mail sender once. It then sends one message per invoice, with the exported files
 * that carry the invoice number. sendInvoicesByFax writes every fax line into one file before it
 * marks any invoice. getEmailAddresses splits the recipient lists of the setting for the mail
 * sender.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSEmailUtil;
import obvatia.util.ABSFolders;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled processes that e-mail (21, 22, 25, 138) or fax (26 to 28) the invoices to the customers.
 */
@Service
@Scope("prototype")
public class EmailInvoicesProcess {

	/**
	 * The data access the two runs use; sendInvoicesByEmail passes all of them on to the static
	 * sendAllInvoices, which can therefore also be driven by a caller that holds its own.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDEmailSetting pdEmailSetting;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDRouteTransaction pdRouteTransaction;
	private IPDStatementLine pdStatementLine;
	private IPDCustomer pdCustomer;

	/**
	 * Mails the plant's invoices that wait for it (e-mail status 1, set when the invoice was exported) with their
	 * exported files to the recipients of the plant's e-mail setting of the process; a sent one gets status 2. The run
	 * is logged in EmailInvoices_ and the plant process in the log folder.
	 */
	public void sendInvoicesByEmail(PlantProcess plantProcess, int processID) throws ServerArchipelException {
		// sendAllInvoices reads the plant and the e-mail setting through the session's current
		// business unit, so a session without one gets the plant's first business unit before
		// anything is sent.
		Session session = AppServer.getCurrentSession();
		if (session.getCurrentBusinessUnit() == null) {
			session.setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));
		}
		RALogFile log = null;
		try {
			// One log per plant process, for example process 7 logs to EmailInvoices_7.log in the
			// log folder; it is made inside the try so that the finally block can close it.
			log = new RALogFile(new File(ABSFolders.getInstance().getLogFolder(), "EmailInvoices_" + plantProcess.getID() + ".log").getPath());
			// The process id is passed on as the documentType that selects the e-mail setting, and
			// updateEmailStatus is true so that each mailed invoice leaves status 1 and is not
			// picked up by the next run.
			sendAllInvoices(log, pdInvoiceHeader.getInvoicesToSend(plantProcess.getPlant().getID(), "EMAILSTATUS"), processID, true, session,
					pdInvoiceHeader, pdEmailSetting, pdBusinessUnit, pdRouteTransaction, pdStatementLine, pdCustomer);
		} catch (ServerArchipelException e) {
			// A ServerArchipelException goes up unchanged so that its own message reaches the
			// caller; any other failure, such as the log file not opening, is wrapped with that
			// exception's text.
			throw e;
		} catch (Exception e) {
			throw new ServerArchipelException("Invoices not sent by e-mail", e.toString());
		} finally {
			// log stays null when opening it threw, and then there is nothing to close.
			if (log != null) {
				log.close();
			}
		}
	}

	/**
	 * Hands the plant's invoices that wait for a fax (fax status 1) to the fax gateway: a file in the folder of the
	 * setting fax.folder (server.properties), one line an invoice: invoice number;customer number;amount. Each gets
	 * fax status 2.
	 */
	public void sendInvoicesByFax(PlantProcess plantProcess, int processID) throws ServerArchipelException {
		// The same query as the e-mail run, but on the fax status column.
		ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesToSend(plantProcess.getPlant().getID(), "FAXSTATUS");
		ArrayList<String> lines = new ArrayList<String>();
		for (InvoiceHeader invoiceHeader : invoices) {
			// The customer is loaded first because only its number goes into the line.
			pdCustomer.loadInfo(invoiceHeader.getCustomer());
			lines.add(invoiceHeader.getInvoiceNumber() + ";" + invoiceHeader.getCustomer().getNumber() + ";" + invoiceHeader.getPreBilledAmount());
		}
		// The file name is built from "FAX" plus the process id and from the plant id, so each fax
		// process of a plant writes its own file.
		PlantProcessExport.write("fax.folder", "export/fax", PlantProcessExport.fileName("FAX" + processID, plantProcess.getPlant().getID()), lines);
		// The statuses are set only after write has returned, so invoices are marked 2 only once
		// their lines are in the file; with no invoices both loops do nothing.
		for (InvoiceHeader invoiceHeader : invoices) {
			pdInvoiceHeader.updateColumn("INVOICEHEADER", "FAXSTATUS", invoiceHeader.getID(), Integer.valueOf(2), Types.NUMERIC);
		}
	}

	/** The addresses of a list separated by ';' or ',' (none for an empty or missing list). */
	public static String[] getEmailAddresses(String addresses) {
		// A null or blank list gives an empty array rather than null, so sendEmail always gets an
		// array for the To, CC and BCC recipients.
		if (addresses == null || addresses.trim().length() == 0) {
			return new String[0];
		}
		// For example, "a; b,,c" splits into "a", " b", "" and "c"; trimming and dropping the
		// empty piece leaves a, b and c.
		return java.util.Arrays.stream(addresses.split("[;,]")).map(String::trim).filter(a -> a.length() > 0)
				.toArray(String[]::new);
	}

	/**
	 * Mails each exported invoice (document type 1) or statement (2) with its exported files (those in the plant's
	 * PDFEXPORTPATH folder that carry its number) to the recipients of the plant's e-mail setting for that document
	 * type; with updateEmailStatus a sent one gets e-mail status 2. One that cannot be sent is logged and the others go
	 * on.
	 */
	public static void sendAllInvoices(RALogFile raLog, ArrayList<InvoiceHeader> invoices, int documentType, boolean updateEmailStatus, Session session,
			IPDInvoiceHeader pdInvoiceHeader, IPDEmailSetting pdEmailSetting, IPDBusinessUnit pdBusinessUnit, IPDRouteTransaction pdRouteTransaction,
			IPDStatementLine pdStatementLine, IPDCustomer pdCustomer) throws Exception {
		// The plant is loaded onto the business unit only when it is missing, because the plant id
		// and code are needed below.
		BusinessUnit businessUnit = session.getCurrentBusinessUnit();
		if (businessUnit.getPlant() == null) {
			pdBusinessUnit.loadInfo(businessUnit);
		}
		Plant plant = businessUnit.getPlant();
		SelectionCriteria sc = new SelectionCriteria();
		// Both conditions must hold, so the setting is the one for this plant and this document
		// type.
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, plant.getID(), SelectionCriteria.AND);
		sc.addCondition("documentType", SelectionCriteria.EQUAL, Long.valueOf(documentType), SelectionCriteria.AND);
		ArrayList emailSettings = pdEmailSetting.getCollection(sc);
		// Zero settings, or more than one, are logged at level 3 and nothing is sent, so no
		// invoice's e-mail status changes.
		if (emailSettings == null || emailSettings.size() != 1) {
			raLog.write("No e-mail setting for plant " + plant.getCode() + " and document type " + documentType, 3);
			return;
		}
		EmailSetting emailSetting = (EmailSetting) emailSettings.get(0);
		// The server, port and login come from the e-mail settings checked for the session's
		// system user; the sender is configured once and reused for every invoice of the run.
		DTOEmail dtoEmail = Main.getBean(ABSEmailUtil.class).emailSettingValidations(session, session.getSysUserID());
		MailSender mailSender = dtoEmail.getMailSender();
		mailSender.setSmtpServer(dtoEmail.getSmtpServerName());
		mailSender.setMailPort(dtoEmail.getMailPort());
		mailSender.setUserName(dtoEmail.getMailUserName());
		mailSender.setPassword(dtoEmail.getMailUserPass());
		// listFiles gives null when the PDFEXPORTPATH path is not a readable folder; the loop
		// below then uses an empty array, so the invoices go out without attachments.
		File[] exportedFiles = new File(AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH")).listFiles();
		for (InvoiceHeader invoiceHeader : invoices) {
			ArrayList<String> attachments = new ArrayList<String>();
			for (File file : exportedFiles != null ? exportedFiles : new File[0]) {
				// A file matches only when the invoice number stands between "_" and "_" or ".";
				// for invoice 1005, X_1005_a.pdf and X_1005.pdf match but X_10050.pdf does not.
				if (file.getName().contains("_" + invoiceHeader.getInvoiceNumber() + "_") || file.getName().contains("_" + invoiceHeader.getInvoiceNumber() + ".")) {
					attachments.add(file.getPath());
				}
			}
			try {
				// Each message takes the setting's subject followed by a space and the invoice
				// number; the recipients and the body are the same for every invoice.
				mailSender.sendEmail(getEmailAddresses(emailSetting.getToAccount()), getEmailAddresses(emailSetting.getToCC()),
						getEmailAddresses(emailSetting.getToBCC()), emailSetting.getFromAccount(), emailSetting.getSubject() + " " + invoiceHeader.getInvoiceNumber(),
						emailSetting.getBody(), attachments.toArray(new String[attachments.size()]));
				// Level 1 is written for a sent invoice and level 3 for a failed one.
				raLog.write("E-mail " + invoiceHeader.getInvoiceNumber() + " sent to " + emailSetting.getToAccount(), 1);
				// The status changes only after sendEmail has returned, so an invoice that failed
				// keeps its old status and a later run will try it again.
				if (updateEmailStatus) {
					pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), Integer.valueOf(2), Types.NUMERIC);
				}
			} catch (SendEmailException e) {
				raLog.write("E-mail " + invoiceHeader.getInvoiceNumber() + " not sent: " + e.getMessage(), 3);
			}
		}
	}
}
