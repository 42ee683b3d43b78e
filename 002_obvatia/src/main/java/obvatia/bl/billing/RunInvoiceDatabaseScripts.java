/*
 * Runs every database script linked to an invoice's customer, writes each successful script's text
 * output to an export file and records one execution row per script. runInvoiceScript drives the
 * whole flow: it finds the customer and debtor, optionally registers a log process job, opens a
 * log file, then loops over the scripts. Inside the loop it calls
 * getExportFolderForDatabaseScript, addToLog and createDatabaseScriptExecution. All rows are
 * committed together at the end, and the method reports success as a boolean rather than throwing.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.dal.database.IPDDatabaseScriptCustomer;
import obvatia.dal.database.IPDDatabaseScriptExecution;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Clob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class provides methods attached to InvoiceScripts

 */
@Service
@Scope("prototype")
public class RunInvoiceDatabaseScripts implements MethodObject {

	
	/**
	 * Used for the log file name mask: year, month and day, an underscore, then hour, a literal
	 * 'h' and minutes.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
	private static final String SPACE = " ";
	/**
	 * Resolved when the instance is constructed, so construction needs a current session whose
	 * locale picks the message bundle.
	 */
	private ABSResourceBundle res= ABSResourceBundle.getBundle("DatabaseScripts_Res", AppServer.getCurrentSession().getLocale());

	/**
	 * Set at the start of runInvoiceScript and read by addToLog, so log messages reach the
	 * caller's progress listener as well.
	 */
	private ProxyCallbackProgressListener proxyPL;
	private IPDDatabaseScriptCustomer pdDatabaseScriptCustomer;	
	private IPDDatabaseScript pdDatabaseScript;
	private IPDDatabaseScriptExecution pdDatabaseScriptExecution;	
	
	public RunInvoiceDatabaseScripts() {
	}	

	/**
	 * The 'InvoiceHeader' parameter is the invoice on which the script(s) is/are executed. 
	 * 'reference' and 'comment' are the additional fields that can be set when running a script.
	 * 
	 * This method creates a log for script executions. No exception will be thrown. This will also be logged. 
	 * 
	 * @param proxyPL
	 * @param invoiceHeader
	 * @param languageCode
	 * @param reference
	 * @param comment
	 * @param userSelectedFilePath
	 * @return 
	 * @throws ServerArchipelException
	 */
	public boolean runInvoiceScript(ProxyCallbackProgressListener proxyPL, InvoiceHeader invoiceHeader, String languageCode, 
			String reference, String comment, String userSelectedFilePath) throws ServerArchipelException {		
		try {
			this.proxyPL = proxyPL;
			// Prefers the loaded customer entity, then the DTO, else -1; a -1 is still passed to
			// the script lookup and stored on every execution record.
			long customerID = invoiceHeader.getCustomer()!= null?invoiceHeader.getCustomer().getID():invoiceHeader.getDTOCustomer()!= null?invoiceHeader.getDTOCustomer().getID():-1;
			List<DatabaseScript> dsList = pdDatabaseScriptCustomer.getDatabaseScriptsForInvoice(customerID);
			// Same fallback order as the customer; the debtor number only feeds the default export
			// folder, e.g. debtor 4711 gives a subfolder named 4711.
			long debtorNumber = invoiceHeader.getDebtor()!= null?invoiceHeader.getDebtor().getNumber():(invoiceHeader.getDTODebtor()!= null?invoiceHeader.getDTODebtor().getNumber():-1);
			// export file name: prefix + "_" + invoiceNumber + "." + extension, as stored in the database script
			String msg = "";
			// Keeps the last script's outcome; each iteration overwrites it before it is stored in
			// the execution record.
			int scriptResult = -1;
			String statusMessage = "";
			
			// use scheduled process to log Invoice Script(s) execution data to a log file if necessary
			long absLogProcessJobID = -1;
			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant());
			// A log process job is registered only when the setting is 0 or at least 2; otherwise
			// the job ID stays -1 for createLogFile.
			if (settingLogDestination > -1 && settingLogDestination != 1) {				
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("DatabaseScripts");
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				if (absLogProcessJob != null) {
					absLogProcessJobID = absLogProcessJob.getID();
					absLogProcessJob.setWorkstation(null);
					absLogProcessJob.setPlantProcess(null);
				}
			} 

			ScheduledProcessLogFile logProcessing = null;			
			// The "processes" folder and "InvoiceScript" name are combined with the log root and
			// session ID inside createLogFile.
			logProcessing = createLogFile("processes", "InvoiceScript", absLogProcessJobID, settingLogDestination);

			for (DatabaseScript ds: dsList) {
				try {				  
					addToLog(logProcessing,res.getString("msgExecutingInvoiceScript")+":" + SPACE + ds.getCode() + SPACE + ds.getDescription() , 1);
					// The returned list is read positionally: index 0 holds the Clob output, index
					// 1 the Integer result code (0 means success), and index 2 the status text.
					ArrayList result = pdDatabaseScript.executeInvoiceScript(ds, invoiceHeader.getID(), languageCode); 	  
				  	scriptResult = (Integer) result.get(1);
					if (scriptResult == 0) {												  
						Clob fileContent = (Clob) result.get(0);						
						BufferedReader reader = null; 
					    BufferedWriter writer = null;
						String exportFolder = "";
						String completeFileNameAndPath="";
						// A folder chosen by the user overrides the script's configured location
						// for every script in this run.
						if (userSelectedFilePath != null && !userSelectedFilePath.equals("")){
							exportFolder = userSelectedFilePath;
						} else {
							exportFolder = getExportFolderForDatabaseScript(ds, debtorNumber);
						}						
						// A missing folder is logged as an error and no file is written, but the
						// execution record is still created below.
						if (exportFolder == null || "".equals(exportFolder.trim())){
							msg = res.getString("msgError") + ":"+ SPACE+res.getString("msgNoExportPathDefined") + SPACE + "PDFEXPORTPATH" + "." ;
							addToLog(logProcessing, msg, 3);		
						} else {
							String exportFileName = ds.getFileNamePrefix() + "_" + invoiceHeader.getInvoiceNumber() + "." + ds.getFileNameExtension();
							try {
								// A separator is added only when the folder lacks a trailing one,
								// e.g. "/exp/4711" plus "INV_1002.txt" gives
								// "/exp/4711/INV_1002.txt".
								completeFileNameAndPath = exportFolder+(!exportFolder.endsWith(File.separatorChar+"") ?File.separatorChar:"")+exportFileName; 
								File file = new File(completeFileNameAndPath);	
								try {
									file.createNewFile();
								} catch(SecurityException se) {
									msg = res.getString("msgError") + ":" + SPACE + res.getString("msgFile") + SPACE + completeFileNameAndPath + SPACE+ res.getString("msgFileCantBeAccessed");
									addToLog(logProcessing, msg, 3);
								} catch(IOException ioe) {
									msg = res.getString("msgError") + ":" + SPACE + res.getString("msgFile") + SPACE + completeFileNameAndPath + SPACE + res.getString("msgFileCantBeCreated");
									addToLog(logProcessing, msg, 3);
								}								
						        // The Clob is copied line by line; newLine writes the platform
						        // line ending, so original line endings are normalised.
						        reader = new BufferedReader(fileContent.getCharacterStream());
						        writer = new BufferedWriter(new FileWriter(file));						        						        
						        String line;
						        while ((line = reader.readLine()) != null) {
						            writer.write(line);
						            writer.newLine();
						        }												
							} catch (Exception e) {				
								ExceptionHandlerServer.handle(e);							
							} finally {
								// Both streams are closed here even when copying failed partway; a
								// failure while closing is only logged.
								try {
									if (null != writer) {
										writer.close();
									}
									if (null != reader) {
										reader.close();
									}
								} catch (IOException ioe) {
									ExceptionHandlerServer.handleWithLogOnly(ioe, "Error closing streams");
								}
							}							
						}
					}
					// Read after the file export, so the stored status text always comes from the
					// script result, even when the export itself failed.
					statusMessage = (String) result.get(2);

					if (scriptResult != 0) {
						addToLog(logProcessing, res.getString("msgError") + ":" +SPACE+(String) result.get(2), 3);							
					} else {
						addToLog(logProcessing, res.getString("msgScriptSuccess"), 1);	
					}
				} catch (Exception e) {										
					scriptResult = 1;
					statusMessage = "";
					msg = res.getString("msgError") + ":"+SPACE+res.getString("msgScriptExecutionFailed");
					addToLog(logProcessing, msg, 3);
				}				
			
				// create a new record in database script execution table
				DatabaseScriptExecution dse = createDatabaseScriptExecution(invoiceHeader, customerID,
						ds, reference, comment, scriptResult, statusMessage);
				// An execution row is created for every script, whether it succeeded or failed.
				pdDatabaseScriptExecution.create(dse);
			
			}
			// One commit covers all rows from the loop; if an exception reaches the outer catch
			// first, this commit is skipped.
			Transaction.commit();
			// True only when no error message was assigned to msg in any iteration; a non-zero
			// script result on its own logs an error but leaves msg empty.
			return "".equals(msg);
		} catch (Exception e) {								
			ExceptionHandlerServer.handle(e);
			return false;
		}		
	}

	private String getExportFolderForDatabaseScript(DatabaseScript ds, long debtorNumber) throws ServerArchipelException {
		// The export path is either:
		// - the setting PDFEXPORTPATH followed by the debtor number, or
		// - the specific location of the script when its store location is specific
		String exportFolder = "";
		// The setting is always read and suffixed with the debtor number, e.g. "/data/pdf" and
		// 4711 give "/data/pdf/4711"; store location 1 then replaces it entirely.
		exportFolder = AppServer.getInstance().getStringSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(),
				  "PDFEXPORTPATH") +File.separatorChar + debtorNumber;
		if (ds.getStoreLocation() == 1){
			exportFolder = ds.getSpecificLocation();
		} 
		return exportFolder;
	}

	private DatabaseScriptExecution createDatabaseScriptExecution(InvoiceHeader invoiceHeader,
			long customerID, DatabaseScript ds, String reference, String comment, int scriptResult,
			String statusMessage) {
		DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
		databaseScriptExecution.setResult(scriptResult);
		databaseScriptExecution.setStatusMessage(statusMessage);
		databaseScriptExecution.setDatabaseScript(ds);
		// An empty or null reference falls back to the invoice number as text, so every record has
		// a reference.
		databaseScriptExecution.setReference(reference!= null && !reference.equals("")?reference:invoiceHeader.getInvoiceNumber()+"");
		// An empty comment is stored as null, not as an empty string.
		databaseScriptExecution.setComment(comment!=null && !comment.equals("") ? comment:null) ;
		databaseScriptExecution.setScript(ds.getScript());		
		// The customer and invoice are attached as objects built from only their IDs, not the
		// loaded instances.
		databaseScriptExecution.setCustomer(new Customer(customerID));
		databaseScriptExecution.setInvoiceHeader(new InvoiceHeader(invoiceHeader.getID()));
		return databaseScriptExecution;
	}
	
	/**
	 * Creates the log file for the process.
	 * 
	 * @param directory_p
	 * @param processName_p
	 * @param absLogProcessJobID_p
	 * @param settingLogDestination_p
	 * @return the log file, or null if it could not be created
	 */
	private synchronized ScheduledProcessLogFile createLogFile (String directory_p, String processName_p, long absLogProcessJobID_p, int settingLogDestination_p) {
		Calendar cal = Calendar.getInstance();
		String logMask = sdf.format(cal.getTime());
		
		// Removes the characters matched by the pattern so that the process name is usable as a
		// file name.
		String fileName = processName_p.replaceAll("\\\\|/|:|/(?)/|\"|<|>|/|[(.*?/|)]|", "");		
		
		String folder = null;
		// An empty log root makes the folder relative to the working directory.
		if (ABSFolders.getInstance().getLogFolder().length() > 0) {
			folder = ABSFolders.getInstance().getLogFolder() + directory_p;
		} else {
			folder = directory_p;
		}
		String subFileName = null;
		subFileName = fileName;
		// The session object ID keeps concurrent sessions from sharing one file name; subFileName
		// keeps the bare name for ScheduledProcessLogFile.
		fileName = fileName + AppServer.getCurrentSession().getObjectID();
		try {
			return new ScheduledProcessLogFile(fileName, logMask, null, ScheduledProcessLogFile.NO_STYLE, absLogProcessJobID_p, settingLogDestination_p, 
					folder, subFileName);
		} catch (ServerArchipelException e) {
			// Creation failures are only logged, and null is returned to the caller.
			ExceptionHandlerServer.handleWithLogOnly(e, ""); 
			return null;
		}
	}
	
	/**
	 * Adds a message to the log and passes it to the progress listener.
	 * 
	 * @param fw
	 * @param message
	 */
	private void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws IOException {
		// The message is written with its priority (1 for progress, 3 for errors in this class),
		// then forwarded to the progress listener when one was supplied.
		try {
			fw.addMessageLinePlusNewLine(message, priority);
			if(proxyPL != null){
				proxyPL.setMessage(message);
			}
		} catch(ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}
	
}
