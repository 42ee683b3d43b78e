package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helper bean class for easy logging of events during invoice generation process
 */
@Service
@Scope("prototype")
public class InvoiceLogger {

	/**
	 * Prototype scope gives each invoice run its own logger, so the job ID, proxy and log file are
	 * per instance and never shared between runs.
	 */
	protected Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Stays -1 when no job is created and none is passed in, and that value then goes into the log
	 * file as the job ID.
	 */
	private long absLogProcessJobID = -1;
	
	/**
	 * proxy object that will write to UI
	 */
	private ProxyCallbackProgressListener proxyPL;
    /**
	 * log file of the process
	 */
	private ScheduledProcessLogFile logProcessing = null;
	
	
	protected int DEBUG_LEVEL = 0;
	
	/**
	 * Read once, when the bean is built, so the session, language and plant of the creating thread
	 * apply for the bean's whole life.
	 */
	protected Session session = AppServer.getCurrentSession();
   
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
	 
	/**
	 * Per plant: 1 writes only a log file, 2 writes a file and creates a job, other values of zero
	 * or more create a job without a file, and negative values do neither.
	 */
	int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant()); 	
	
	/**
	 * initializes the proxy and log objects
	 * @param pl
	 * @param logFileName
	 * @param dialogCode a code that identifies the process
	 * @param debugLevel
	 * @param absLogProcessJobID used when no callback object is given
	 */
	void initialize(CallbackObject pl, String logFileName, String dialogCode, int debugLevel, long absLogProcessJobID) {
		// With a callback the job is created here and the given ID is ignored; without one, the
		// caller's ID is kept.
		if(pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
			proxyPL.startProcess();

			// create abs log process job
			absLogProcessJobID = createAbsLogProcessJob(dialogCode, settingLogDestination);

		} else {
			// This assignment sets the field; in the other branch only the parameter is
			// overwritten, and the field is set inside createAbsLogProcessJob.
			this.absLogProcessJobID = absLogProcessJobID;
		}

		// Must be set before any showDebugMessage call; until then only level 0 and below pass the
		// filter.
		this.DEBUG_LEVEL = debugLevel;
		// create the log file
		logProcessing = createLogFile(absLogProcessJobID, logFileName, settingLogDestination);
	}

	/**
	 * creates the abs log process job.
	 * @param dialogCode
	 * @param settingLogDestination
	 * @return
	 */
	protected long createAbsLogProcessJob(String dialogCode, int settingLogDestination) {
		// Destination 1 means file only, so no job is made for it; if the job bean returns null
		// the previous ID, normally -1, is returned.
		if(settingLogDestination > -1 && settingLogDestination != 1) {
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if(absLogProcessJob != null)
				absLogProcessJobID = absLogProcessJob.getID();
		}

		return absLogProcessJobID;
	}

	/**
	 * creates the log file.
	 * @param absLogProcessJobID
	 * @param logFileName
	 * @param settingLogDestination
	 * @return
	 */
	protected ScheduledProcessLogFile createLogFile(long absLogProcessJobID, String logFileName, int settingLogDestination) {
		ScheduledProcessLogFile logFile = null;
		// Only destinations 1 and 2 get a file; otherwise logProcessing stays null and every write
		// method silently skips the file.
		if(settingLogDestination == 1 || settingLogDestination == 2) {
			logFile = createLogFileForInvoice("INVOICE", logFileName, absLogProcessJobID, settingLogDestination);
		}
		return logFile;
	}
	
	public ProxyCallbackProgressListener getProxyPL() {
		return proxyPL;
	}

	public ScheduledProcessLogFile getLogProcessing() {
		return logProcessing;
	}

	public static final String TAB = "\t";
    public static final String SPACE = " ";
	public static final String COMMA = ", ";
    public static final String NEWLINE = "\r\n";
    public static final String POINTS = ":";
    protected static final String LOG_SEPARATOR = ";";
    /**
     * SimpleDateFormat is not thread safe, so it is shared here only inside the class-locked
     * block of createLogFileForInvoice.
     */
    protected static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
    
    /**
     * Static, so it is shared by all instances; it keeps two logs from getting the same minute
     * stamp in their names.
     */
    protected static String lastLogMask = "";
    
    /**
     * invoice generator log
     * @param directory
     * @param fileName
     * @param absLogProcessJobID
     * @param settingLogDestination
     * @return - a handle to the log file 
     */     
   
	protected synchronized ScheduledProcessLogFile createLogFileForInvoice(String directory, String fileName, long absLogProcessJobID, int settingLogDestination){
  		// If the current minute was already used, one minute is added until the stamp differs. For
  		// example, two runs at 20240101_10h05 give 10h05 and 10h06.
  		String logMask;
  		synchronized (InvoiceLogger.class) {
  		Calendar cal = Calendar.getInstance();
 		// Minute precision, so the stamp looks like yyyyMMdd_HHhmm and has no seconds.
 		logMask = sdf.format(cal.getTime());
        while (logMask.equals(lastLogMask)) {
			cal.add(Calendar.MINUTE, 1);
			logMask = sdf.format(cal.getTime());
        }
		lastLogMask = logMask;
  		}
        // ( root logFolder + directory )
		String folder = null;
		// With an empty log folder root, the relative folder "INVOICE" is used rather than a path
		// with an empty prefix.
		if(ABSFolders.getInstance().getLogFolder().length() > 0)
			folder = ABSFolders.getInstance().getLogFolder()  + directory;
		else 
			folder = "INVOICE";
        try {			
			// On failure the error is only logged and null is returned, so the logger goes on
			// writing to the UI only.
			return new ScheduledProcessLogFile(fileName,logMask, null, ScheduledProcessLogFile.NO_STYLE, absLogProcessJobID, settingLogDestination, folder, fileName);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
        return null;
    }
	
	public void writeProcessLOG(int priority, String message){
		writeProcessLOG(priority, message, true, true);
	}
	
	/**
	 * File write failures are swallowed here so that logging never stops invoice generation.
	 */
	public void writeProcessLOG(int priority, String message, boolean writeProxyPL, boolean writeToLog) {
		if(writeProxyPL && proxyPL != null)
			proxyPL.setMessage(message);
		if(writeToLog && logProcessing != null)
			try {
				addToLog(logProcessing, message, priority);				
			} catch (IOException e) {}
		
	}
	
	public void addToLog(ScheduledProcessLogFile logProcessing, String message, int priority) throws IOException {
		// Every message also goes to log4j at info level, even when no log file exists.
		if (logger.isInfoEnabled())
			logger.info(message);
		if(logProcessing != null)
			try {
				logProcessing.addMessageLinePlusNewLine(message, priority);
			} catch (ServerArchipelException e) {
			}
	}
	public void showDebugMessage(int level, String message){
		// Level 0 always passes, even when DEBUG_LEVEL is 0; each level adds one tab of indent, so
		// level 2 gives two tabs.
		if (level <= DEBUG_LEVEL) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < level; i++)
				ABSUtil.concatenateStringsToStringBuilder(builder,TAB );
			if(proxyPL != null)
				proxyPL.setMessage(builder.toString() + message);
			
			if(logProcessing != null)
				try {
					// Debug lines are written to the file with priority 5.
					addToLog(logProcessing, builder.toString() + message, 5);
				} catch (IOException e) {}
		}		
	}

	public void writeMessage(String message){
		writeMessage(message,true);
	}
	
	public void writeMessage(String message, boolean writeToProxyPL) {
		if(writeToProxyPL && proxyPL != null)
			proxyPL.setMessage(message);
		if(logProcessing != null)
			try {
				addToLog(logProcessing, message, 1);
			} catch (IOException e) {
			}
	}
	
	/**
	 * Ends the UI process before the file; a failure while closing the file is logged and not
	 * thrown.
	 */
	public void closeLoger() {
		if(proxyPL != null)
			proxyPL.endProcess(session);
		try {
			if(logProcessing != null)
				logProcessing.end();
		}catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "Generate Invoices");
		}
	}
	/**
	 * shows an error message and adds it to the log
	 * @param msg
	 */
	public void setErrorMessage(String msg) {
		setErrorMessage(true, msg);
	}
	/**
	 * shows an error message and optionally adds it to the log
	 * @param addToLog
	 * @param message
	 */
	public void setErrorMessage(boolean addToLog,String message) {
		if(proxyPL != null)
			proxyPL.setErrorMessage('~'+message);
		if(addToLog && logProcessing != null)
			try {
				addToLog(logProcessing, message, 3);
			} catch (IOException e) {
			}
	}
	
	public void incrementProgressBar() {
		if(proxyPL != null)
			proxyPL.incrementBar();
	}
	
	public void incrementProgressSubBar() {
		if(proxyPL != null)
			proxyPL.incrementSubUnitsBar();
	}
	
	public void addObjectToProxyPL(long no) {
		if(proxyPL != null)
			proxyPL.addProcessedObject(no);
	}
	public void setNoOfSubunitsBar(int size) {
		if(proxyPL!= null)
			proxyPL.setNoOfSubunitsBar(size);
	}
	
	public void setNoOfUnitsBar(int size) {
		if(proxyPL != null)
			proxyPL.setNoOfUnitsBar(size);
	}
	
	public int getNoOfUnitsBar() {
		// Unlike the other proxy methods, this has no null check and throws when the logger was
		// set up without a callback.
		return proxyPL.getNoOfUnitsBar();
	}
	
	/**
	 * log the invoice line with a missing price
	 * @param invoiceHeader
	 * @param invoiceLine
	 * @throws IOException
	 */
	public void writeLogMissingPrices(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) throws IOException {
		// Starts empty so the '+=' parts below build on it; an explicit line remark takes
		// precedence over the built one.
		String remark = "";
		
		if(invoiceLine.getRemark() != null)
			remark = invoiceLine.getRemark();
		else if(invoiceLine instanceof InvoiceLineProduct) {
			InvoiceLineProduct ilp = (InvoiceLineProduct) invoiceLine;
			if(ilp.getSizeDefinition() != null)
				remark += SPACE + res.getString("msgSize") + ilp.getSizeDefinition().getCode(); 
			if(ilp.getFinishingMethod() != null)
				remark += SPACE + res.getString("msgFinMeth") + ilp.getFinishingMethod().getCode();
			// Quantity column changes are added only for line type ID 1 with a non-zero column.
			if(invoiceLine.getInvoiceLineType().getID() == 1L && ilp.getInvoiceQtyColumn() != 0)
				remark += SPACE + res.getString("msgChanges") + ilp.getInvoiceQtyColumn();
		}
		
		String type = invoiceLine.getInvoiceLineType().getFactoryDescription();
		// One line of fields joined with ';', in the column order of the header written by
		// initLogMissingPrices.
		addToLog(logProcessing, invoiceHeader.getCustomer().getNumber() + LOG_SEPARATOR + type + LOG_SEPARATOR + invoiceLine.getLineNumber() + LOG_SEPARATOR + invoiceLine.getCode() + LOG_SEPARATOR + invoiceLine.getDescription() + LOG_SEPARATOR + invoiceLine.getBilledQty() + LOG_SEPARATOR + remark, 3);
		
		// document types 4 and 5 get a zero price
		if(invoiceHeader.getDocumentType() == 4 
		|| invoiceHeader.getDocumentType() == 5 )
			invoiceLine.setPrice(0.00d);
	}	
	

    public long getAbsLogProcessJobID() {
        return absLogProcessJobID;
    }

    /**
     * initialize the log, header line
     * 
     * @throws IOException
     */
    protected void initLogMissingPrices() throws IOException {

    	addToLog(logProcessing,
    			res.getString("Customer_") + LOG_SEPARATOR + res.getString("invoicelinetype_") + LOG_SEPARATOR
    					+ res.getString("invoiceline_") + LOG_SEPARATOR + res.getString("code") + LOG_SEPARATOR + res.getString("description") + LOG_SEPARATOR
    					+ res.getString("quantity") + LOG_SEPARATOR + res.getString("remark_"), 3);
    }

    /**
     * Initialize the log for not processed notes, header line
     * 
     * @throws IOException
     */
    protected void initLogNotProcessedNotes() throws IOException {
    	// initialize the log header-line
    	addToLog(logProcessing,
    			res.getString("_Type_of_Note_") + LOG_SEPARATOR + res.getString("Note_") + LOG_SEPARATOR + res.getString("Customer_") + LOG_SEPARATOR + res.getString("date") + LOG_SEPARATOR
						+ res.getString("status"), 3);
    }

    /**
     * Initialize the log for not closed batches, header line
     * @throws IOException
     */
    protected void initLogNotClosedBatches()throws IOException{
    	// initialize the log header-line
    	addToLog(logProcessing,
    			ABSUtil.rightPad(res.getString("BusinessUnit"),16,' ')+
    			ABSUtil.rightPad(res.getString("Year"),6,' ')+
    			ABSUtil.rightPad(res.getString("Week"),5,' ')+
    			ABSUtil.rightPad(res.getString("Batch"),10,' ')+
    			ABSUtil.rightPad(res.getString("Day"),12,' ')+
    			ABSUtil.rightPad(res.getString("Customer"),30,' ')+
    			ABSUtil.rightPad(res.getString("NumberOfNotes"),10,' '),3);
    	
    	// The separator line is written with DEBUG_LEVEL as its priority, while the header uses 3.
    	addToLog(logProcessing,
    			ABSUtil.rightPad("-",90,'-'),DEBUG_LEVEL);
    }
	

    /**
     * Initialize the log for not invoiced activities, header line
     * @throws IOException
     */
    protected void initLogNotInvoicedActivities()throws IOException{
    	// initialize the log header-line
    	addToLog(logProcessing,
    			res.getString("Customer_") + LOG_SEPARATOR + res.getString("msgActivityCode") + LOG_SEPARATOR + res.getString("msgInvoicedTill"), 3);   	    	
    }

    /**
     * Initialize the log for not invoiced customers, header line
     * @throws IOException
     */
    protected void initLogNotInvoicedCustomers() throws IOException {
        // initialize the log header-line
        addToLog(logProcessing, NEWLINE, 1);
        // Starts with a blank line so this block stands apart from the log output before it.
        addToLog(logProcessing, res.getString("logCustomer") + LOG_SEPARATOR + res.getString("logName") + LOG_SEPARATOR + res.getString("logLastInvoiceDate") + LOG_SEPARATOR + res.getString("logReason"), 3);
    }
    
    
	 public void setLogProcessing(ScheduledProcessLogFile logProcessing) {
		 this.logProcessing = logProcessing;
	 }

}
