package obvatia.bl.webservices.ra;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.billing.StatementGeneratorProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SendReportsFromServer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rentalroutes: Exports invoices and statements to PDF
 *               and emails them to the customers.
 */
@Service
@Scope("prototype")
public class ExportAndSendInvoicesForRA implements MethodObject {

	/**
	 * Loaded in initialize() from the "SendInvoice_Res" bundle for the session locale; the catch
	 * blocks there use it to build messages, so it must be set before any setting is read.
	 */
	private ABSResourceBundle res;

	/**
	 * Taken once, when the bean is created; because the scope is prototype, each instance keeps
	 * the session that was current when it was made.
	 */
	private Session session = AppServer.getCurrentSession();
	private IPDLanguage pdLanguage = null;
	private IPDEmailSetting pdEmailSetting = null;
	private IPDBusinessUnit pdBusinessUnit = null;
	private IPDInvoiceHeader pdInvoiceHeader = null;
	private IPDReportParam pdReportParam = null;
	private IPDRouteTransaction pdRouteTransaction = null;
	private IPDStatementLine pdStatementLine = null;
	private IPDCustomer pdCustomer = null;

	private Plant plant = null;
	private RALogFile raLog = null;
	private ArrayList<InvoiceHeader> statementsToBeEmailed = null;
	private ArrayList<InvoiceHeader> invoicesToBeEmailed = null;
	private List<InvoiceHeader> invoices = null;

	private static final String SPACE = " ";

	private String msg = null;
	private String pdfExportPath = null;
	private int arAggingMethod = 0;
	private boolean settlementActive = false;


	public void initialize(List<InvoiceHeader> invoices, Plant plant, RALogFile raLog) {

		this.invoices = invoices;
		this.plant = plant;
		this.raLog = raLog;
		this.res = ABSResourceBundle.getBundle("SendInvoice_Res", session.getLocale());
		
		try {
			// A missing setting is logged to raLog and does not abort; the defaults are 0 for the
			// aging method, null for the export path and false for settlement. raLog must be set
			// first, because writeError() writes to it.
			arAggingMethod = AppServer.getInstance().getIntSettingValue(plant, "ARAGINGMETHOD");
		} catch (Exception e) {
			msg = res.getString("System_Setting") + SPACE + "ARAGINGMETHOD" + SPACE + res.getString("for_plant") + SPACE + plant.getCode() + SPACE + res.getString("not_defined_process");
			arAggingMethod = 0;
			writeError();
		}
		
		try {
			pdfExportPath = AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
		} catch (Exception e) {
			msg = res.getString("System_Setting") + SPACE + "PDFEXPORTPATH" + SPACE + res.getString("for_plant") + SPACE + plant.getCode() + SPACE + res.getString("not_defined_process");
			pdfExportPath = null;
			writeError();
		}
		
		try {
			settlementActive = AppServer.getInstance().getBooleanSettingValue(plant, "SETTLEMENTACTIVE");
		} catch (Exception e) {
			msg = res.getString("System_Setting") + SPACE + "SETTLEMENTACTIVE" + SPACE + res.getString("for_plant") + SPACE + plant.getCode() + SPACE + res.getString("not_defined_process");
			settlementActive = false;
			writeError();
		}
	}

	/* 
	 * Export invoices and statements to PDF and email them.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW)
	public void exportAndEmailInvoices() throws Exception {
		// Runs in its own transaction; any failure is logged and not rethrown, so the caller never
		// sees an exception from export or email.
		try {
			raLog.write("Export Invoices and Statements To PDF", 1);
			exportFilesToPDF();
			
			raLog.write("Email Invoices and Statements to Customers", 1);
			emailPdfFiles();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
		finally {
			// raLog is closed here on every path, so this instance cannot log after this method
			// returns.
			if (raLog != null){
				raLog.close();
			}
		}
	}


	/**
	 * Export PDF files for Invoices and statements.
	 * 
	 * @throws Exception
	 */
	public void exportFilesToPDF() throws Exception {
		//Check if invoices list is empty.
		//statements and invoices list can be empty separately,
		//but if the entire list is empty, there was no exported PDFs to send.
		if (invoices == null || invoices.isEmpty()) {
			// Leaves both email lists null; emailPdfFiles() checks for null and sends nothing.
			return;
		}

		// Recreated on every call, so a second export replaces what the previous call collected.
		statementsToBeEmailed = new ArrayList<InvoiceHeader>();
		invoicesToBeEmailed = new ArrayList<InvoiceHeader>();
		

		
		for (InvoiceHeader invoiceHeader : invoices) {
			// pdInvoiceHeader is used without a null check; it must be assigned before this method
			// runs.
			pdInvoiceHeader.loadInfo(invoiceHeader);

			try {
				//Export invoices and statements to PDF.
				if (invoiceHeader.getDocumentType() == 2) {
					// Document type 2 is handled as a statement; every other type goes through the
					// invoice path.
					exportStatementsToPDF(invoiceHeader);
					//Add statement to the list that will be emailed.
					statementsToBeEmailed.add(invoiceHeader);
				}
				else {
					exportInvoicesToPDF(invoiceHeader);
					//Add invoice to the list that will be emailed.
					invoicesToBeEmailed.add(invoiceHeader);
				}
			}
			catch (Exception e){
				// The first failure marks that transaction with status 3, logs it at level 3 and
				// stops the loop. Earlier invoices stay exported and queued but are not emailed,
				// because the rethrow skips emailPdfFiles().
				raLog.write(e.getMessage(), 3);
				//mark transaction details ID as ERROR, 
				//if exception occurred.
				pdRouteTransaction.updateTransactionToProcessed(invoiceHeader.getID(), 3, e.getMessage());
				throw e;
			}
		}
	}


	/**
	 * Export invoices to PDF.
	 * Depending on invoice type select the export method.
	 * @param invoiceHeader
	 * @throws Exception
	 */
	private void exportInvoicesToPDF(InvoiceHeader invoiceHeader) throws Exception {
		// The type decides both the export method below and the form of the report parameter.
		int type = SendReportsFromServer.getInvoiceType(invoiceHeader.getID(), invoiceHeader.getParentInvoiceHeaderID(), 
				invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber(), settlementActive);
		Language language = getLanguageFromCustomer(invoiceHeader);
		String fileName;
		// A new bean is fetched for each invoice and initialized with the plant's export path,
		// which may be null if the setting was missing.
		SendReportsFromServer sendReportsFromServer = Main.getBean(SendReportsFromServer.class);
		sendReportsFromServer.initialize(pdfExportPath, 0);
		// Returns -1 if the parameter could not be created; the export still runs with that ID.
		long reportRunID = createReportParamForInvoice(invoiceHeader ,type);
		
		
		// Types 1, 3 and 4 have their own export methods; any other value, 2 included, uses the EU
		// direct export.
		switch(type){
			case 1:
				fileName = sendReportsFromServer.exportConsolidatedInvoice(plant,
																	 invoiceHeader,
																	 reportRunID,
																	 language.getCode());
				break;
			case 3:
				fileName = sendReportsFromServer.exportDirectInvoiceUS(plant,
																   invoiceHeader,
																   reportRunID,
																   language.getCode(),true);
				break;
			case 4:
				fileName = sendReportsFromServer.exportPeriodicalInvoice(plant,
																	invoiceHeader,
																	reportRunID,
																	language.getCode(),false);
				break;
			default:
				fileName = sendReportsFromServer.exportDirectInvoiceEU(plant,
																   invoiceHeader,
																   reportRunID,
																   language.getCode(), true);
		}
		
		
		
		// A null file name is logged but not thrown, so the invoice still goes on the email list.
		if (fileName != null) {
			// The email status is updated only when the export produced a file.
			pdReportParam.updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), 1, 4);
			raLog.write("Export invoice " + invoiceHeader.getInvoiceNumber() + " to " + pdfExportPath);
		} else {
			raLog.write("Invoice " + invoiceHeader.getInvoiceNumber() + " has not been exported...");
		}
	}


	/**
	 * Get language from customer, or language based on the plant.
	 * @param invoiceHeader
	 * @return
	 * @throws Exception
	 */
	private Language getLanguageFromCustomer(InvoiceHeader invoiceHeader) throws Exception {
		// Falls back to the debtor when there is no customer; if both are null, cust.getID()
		// throws.
		Customer cust = invoiceHeader.getCustomer() != null ? invoiceHeader.getCustomer() : invoiceHeader.getDebtor();
		Language language = pdLanguage.getLanguageForCustomer(cust.getID());
		// The plant language is used only when the customer's language code is empty and a plant
		// is set.
		if (language.getCode().isEmpty() && plant != null) {
			language = plant.getLanguage();
		}

		return language;
	}


	/**
	 * Create a report param, and return the report runID.
	 *
	 * @param invoiceHeader
	 * @param type
	 * @return
	 */
	private long createReportParamForInvoice(InvoiceHeader invoiceHeader, int type) {
		try {
			ArrayList<ReportParam> params = new ArrayList<ReportParam>();
			// Report type 0 is used for every invoice type.
			int reportType = 0; 
			ReportParam rp;
			
			//Direct invoice (US) uses the invoice number
			if (type == 3)
				rp = new ReportParam(invoiceHeader.getInvoiceNumber(), reportType);
			else
				rp = new ReportParam(invoiceHeader.getID(), reportType);
			
			params.add(rp);

			return pdReportParam.createReportParams(params);
		} 
		catch (Exception e) {
			// Failures are only logged here; -1 tells the caller no parameter was created.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		return -1;
	}

	

	/**
	 * Export statements to PDF.
	 * @param invoiceHeader
	 * @throws Exception
	 */
	private void exportStatementsToPDF(InvoiceHeader invoiceHeader) throws Exception {
		StatementGeneratorProcess statementGeneratorProcess;
		statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
		//Use the customer's language for the statement export.
		session.getCurrentBusinessUnit().getPlant().setLanguage(getLanguageFromCustomer(invoiceHeader));
		// The statement process writes to the same raLog, so its entries land in this run's log.
		statementGeneratorProcess.exportStatementsToPDFForRA(raLog, 3, pdfExportPath, arAggingMethod, invoiceHeader, 1);
	}
	
	
	/**
	 * Send all exported PDF files to the designated emails.
	 * 
	 * @throws Exception 
	 */
	public void emailPdfFiles() throws Exception {
			
		// Statements are sent as document type 2 with the statement-line DAO. Invoices are sent as
		// type 1 without it, passing null.
		if (statementsToBeEmailed != null && !statementsToBeEmailed.isEmpty()) {
			EmailInvoicesProcess.sendAllInvoices(raLog, statementsToBeEmailed, 2, true, session, pdInvoiceHeader, pdEmailSetting, 
					pdBusinessUnit, pdRouteTransaction, pdStatementLine, pdCustomer);
		}
		
		if (invoicesToBeEmailed != null && !invoicesToBeEmailed.isEmpty()) {
			EmailInvoicesProcess.sendAllInvoices(raLog, invoicesToBeEmailed, 1, true, session, pdInvoiceHeader, pdEmailSetting, 
					pdBusinessUnit, pdRouteTransaction, null, pdCustomer);
		}
	}
	
	
	/**
	 * Write the current error message to the log.
	 */
	private void writeError() {
		// Uses whatever msg was set last; callers assign msg just before calling this.
		raLog.write(msg, 3);
	}
}
