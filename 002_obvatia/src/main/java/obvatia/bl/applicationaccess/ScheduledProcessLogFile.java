/*
 * Writes the log of a scheduled process to a local text file, to database log lines through
 * LogProcessJob, or to both. A destination setting decides which: values 0 and 2 turn on database
 * lines, and 1 and 2 turn on the file. Every constructor ends in createLogFileAndWriteInDB, which
 * fixes the folder and file name, picks a line header from the process type and, for a positive
 * job ID, creates a job part whose ID keys all later database writes. Nothing is opened at
 * construction: the first addMessageLine, addMessageLineWithNoTimestamp or addLine call runs
 * start(), and for some log styles it also writes a column header. Row helpers build fixed-width
 * lines for the same two sinks, and end() writes the finish message, closes the file and stamps
 * the job's end time.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * This class is used to create a log file for a process and add information to
 * it.
 */
public class ScheduledProcessLogFile implements IScheduledProcessLogFile {

	/**
	 * Resource bundle for the localized texts. It must stay declared above startMsg, whose
	 * initializer reads it as each instance is built, so the date in the start message is the
	 * construction time, not the time the file is opened.
	 */
	ABSResourceBundle res = ABSResourceBundle
			.getBundle("ServerMessages_Res");

	

	/**
	 * Only the exact processType "_Ok" selects the msgProcessed line header; any other non-null
	 * type, even "", selects msgFailed. Because the value starts with an underscore, a name joined
	 * with it gets a double underscore, e.g. "Invoice_T1__Ok".
	 */
	public static final String OK_LOG = "_Ok"; // used to identify that the
												// entries are for successful
												// executions
	public static final String FAILED_LOG = "_Failed"; // used to identify that
														// the entries are for
														// errors

	public static final int NO_STYLE = 0; // no header lines are written
	/**
	 * STYLE_1 and STYLE_2 get their column header from addMessageLine as well as from addLine; the
	 * STYLE_SQ and STYLE_4 headers are written only when addLine starts the log.
	 */
	public static final int STYLE_1 = 1; // 1 = with customer columns
	public static final int STYLE_2 = 2; // 2 = with customer, wearer and product columns
	public static final int STYLE_SQ = 3; // 3 = with quantity info
	/**
	 * Selects the header built by addLine4; addLine itself writes rows only for STYLE_1 and
	 * STYLE_2.
	 */
	public static final int STYLE_4 = 4;

	/**
	 * Set once in createLogFileAndWriteInDB; decides the header block and which row layout addLine
	 * uses.
	 */
	private int logStyle;

	/**
	 * Folder of the local file; start() joins it with fileName when it opens the stream.
	 */
	private String path = ""; // the path where the log file is created
	/**
	 * Can differ from fileNameNoExtension plus ".log": with a sub-process name the file on disk is
	 * named after the process, while getLogFileName reports the sub-process name.
	 */
	private String fileName = ""; // the name of the log file
	private String fileNameNoExtension = ""; // the name of the log file without
												// extension

	private final String startMsg = res
			.getString("msgProcess_started_on")
			+ " " + new Date(); // the message to write at the beginning
									// of log file
	private OutputStreamWriter fileOutput = null; // the stream used to write to
													// the log file

	private String lineHeader = null; // optional header for each file line
										// which has the meaning of the message

	private static final String NEWLINE = "\r\n";
	/**
	 * Only its first character is used, as the padding character of the fixed-width columns.
	 */
	private static final String SPACE = " ";

	/**
	 * Together with DECIMAL_DIGITS this gives at most 5 + 1 + 3 = 9 characters for a non-negative
	 * number, the same width formatDouble pads to.
	 */
	private static final int INTEGER_DIGITS = 5;
	private static final int DECIMAL_DIGITS = 3;

	/**
	 * Every line passed to addMessageLine or addMessageLineWithNoTimestamp also goes to this
	 * logger at info level, whatever the destination setting.
	 */
	protected Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Positive only when a job record exists. Zero or less skips creating a job part and skips the
	 * end-time update in end().
	 */
	private long absLogProcessJobID;
	/**
	 * Zero until a part is created or set. writeAbsProcessLogLineToDB writes nothing while it is
	 * zero or negative, so database lines need a created or assigned part.
	 */
	private long absLogProcessJobPartID;
	
	/**
	 * Destination setting: 0 or 2 turns on database lines and 1 or 2 turns on the local file. Any
	 * other value, such as -1, leaves both off, so only the logger receives messages.
	 */
	private int systemSettingEnableLogging;
	/**
	 * Set by the first start() while database logging is on. It only feeds the "not yet started"
	 * checks; the database writes themselves test the part ID instead.
	 */
	private boolean startedWritingProcessLogIntoDB = false;
	
	private IAppServer appServer = null;
	
	/**
	 * Copied from the created job part; set to -1 when creating the part fails.
	 */
	private long systemUser_ID;

	

	/**
	 * Uses no processType, so there is no line header, and NO_STYLE, so there is no header block.
	 * A null folder selects the default process folder.
	 */
	public ScheduledProcessLogFile(String processName, String timestamp,
			long absLogProcessJobID, int settingLogDestination) throws ServerArchipelException {
		this(processName, timestamp, absLogProcessJobID, settingLogDestination, null);
	}

	public ScheduledProcessLogFile(String processName, String timestamp,
			long absLogProcessJobID, int settingLogDestination, String folder) throws ServerArchipelException {
		// constructor with no style for the log: only a normal log file is created
		this.createLogFileAndWriteInDB(processName, timestamp, null, NO_STYLE,
				absLogProcessJobID, settingLogDestination, folder);
	}

	/**
	 * The file name comes from the process's log file name and last run time, and the style is
	 * STYLE_SQ. The job ID is -1 when the process has no job, and the destination is read from the
	 * plant's settings.
	 */
	public ScheduledProcessLogFile(PlantProcess plantProcess,
			String processType) throws ServerArchipelException {
		this(plantProcess.getProcess().getLogFileName(), ABSUtil
				.getTimestampToString(plantProcess.getLastRun()), processType,
				STYLE_SQ, (plantProcess.getAbsLogProcessJob() != null ? plantProcess
						.getAbsLogProcessJob().getID()
						: -1), getSettingLogDestination(plantProcess.getPlant()));
	}

	/**
	 * Passes -1 as both job ID and destination through the next overload, so neither the file nor
	 * the database is written and only the logger gets messages.
	 */
	public ScheduledProcessLogFile(String processName, String timestamp,
			String processType, int logStyle) throws ServerArchipelException {
		this(processName, timestamp, processType, logStyle, -1);
	}

	public ScheduledProcessLogFile(String processName, String timestamp,
			String processType, int logStyle, int settingLogDestination) throws ServerArchipelException {
		this(processName, timestamp, processType, logStyle, -1, settingLogDestination, null);
	}

	/**
	 * A job ID is given but the destination is -1, so a job part is still created and end() still
	 * stamps the job, yet no line reaches the part or a file.
	 */
	public ScheduledProcessLogFile(String processName, String timestamp,
			String processType, int logStyle, long absLogProcessJobID) throws ServerArchipelException {
		this(processName, timestamp, processType, logStyle, absLogProcessJobID, -1, null);
	}

	public ScheduledProcessLogFile(String processName, String timestamp,
			String processType, int logStyle, long absLogProcessJobID, int settingLogDestination) throws ServerArchipelException {
		this(processName, timestamp, processType, logStyle, absLogProcessJobID, settingLogDestination, null);
	}

	public ScheduledProcessLogFile(String processName, String timestamp,
			String processType, int logStyle, long absLogProcessJobID, int settingLogDestination, String folder) throws ServerArchipelException {
		this.createLogFileAndWriteInDB(processName, timestamp, processType, logStyle,
				absLogProcessJobID, settingLogDestination, folder);
	}
	
	/**
	 * With a sub-process name, the job part and getLogFileName use that name while the file on
	 * disk keeps the process name.
	 */
	public ScheduledProcessLogFile(String processName, String timestamp,
			String processType, int logStyle, long absLogProcessJobID, int settingLogDestination, String folder, String subProcessName) throws ServerArchipelException{
		this.createLogFileAndWriteInDB(processName, timestamp, processType, logStyle,
				absLogProcessJobID, settingLogDestination, folder, subProcessName);
	}

	/**
	 * Optionally creates a new job record first, then stores the resulting job ID and destination
	 * in the context, which then drives createLogFileAndWriteInDB.
	 */
	public ScheduledProcessLogFile(ContextScheduleProcessLog contextScheduleLog) throws ServerArchipelException {
		this.absLogProcessJobID = -1;
		
		if (contextScheduleLog.useCreateAbsJob()){
			
			try {
				this.systemSettingEnableLogging = -1;
				try {
					// A failed read falls back to -1 here, unlike getSettingLogDestination, which
					// falls back to 1.
					this.systemSettingEnableLogging = AppServer.getInstance().getIntSettingValue(contextScheduleLog.getPlant(), "LOGDESTINATION"); 
				}
				catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting LOGDESTINATION");
					this.systemSettingEnableLogging = -1;
				}
				// The job record is created only when database lines are enabled; otherwise the ID
				// stays -1 and no job part is made later.
				if (this.systemSettingEnableLogging==0 || this.systemSettingEnableLogging==2){
					// create the absLogProcessJob used for writing the log lines into the DB
					
					LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
					
					ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(contextScheduleLog.getCalledFromDialog());
	
					contextAbsLogprocess.setPlantID(contextScheduleLog.getPlant().getID());
					contextAbsLogprocess.setMobileDeviceCode(contextScheduleLog.getMobileDeviceCode());
					// Uses -999 as the workstation ID when the session has no workstation.
					contextAbsLogprocess.setWorkstationID(contextScheduleLog.getSession().getWorkstation() != null ? contextScheduleLog.getSession().getWorkstation().getID() : -999);
	
					AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
	
					if (absLogProcessJob != null)
						this.absLogProcessJobID = absLogProcessJob.getID();
				}
			}
			catch (Exception ex) {
			   // Any failure while creating the job is only logged. The ID stays -1 and
			   // construction goes on with the local log.
			   ExceptionHandlerServer.handleWithLogOnly(ex, "Error when create absLogProcessJob "+ ex.getMessage());
			}
			contextScheduleLog.setABSLogProcessJobID(absLogProcessJobID);
		}
		else{
			// In this branch systemSettingEnableLogging keeps its field default of zero and is
			// passed on as the destination. With a -1 job ID that means nothing reaches the
			// database and no local file is opened.
			contextScheduleLog.setABSLogProcessJobID(-1);
		}
		
		//create the local log file anyway
		contextScheduleLog.setSettingLogDestination(this.systemSettingEnableLogging);
		// Reads the job ID and destination just stored in the context, so the two set calls above
		// must come first.
		this.createLogFileAndWriteInDB(contextScheduleLog);
	}

	private void createLogFileAndWriteInDB(ContextScheduleProcessLog contextScheduleLog) throws ServerArchipelException {
		createLogFileAndWriteInDB(contextScheduleLog.getProcessName(), contextScheduleLog.getTimestamp(), contextScheduleLog.getProcessType(), contextScheduleLog.getLogStyle(),
				contextScheduleLog.getABSLogProcessJobID(), contextScheduleLog.getSettingLogDestination(),
				contextScheduleLog.getFolder());
	}

	private void createLogFileAndWriteInDB(String processName, String timestamp,
			String processType, int logStyle, long absLogProcessJobID, int settingLogDestination, String folder) throws ServerArchipelException {
		createLogFileAndWriteInDB(processName, timestamp, processType, logStyle, absLogProcessJobID, settingLogDestination, folder, null);
	}
	
	/**
	 * Errors in the folder and name step are handed to ExceptionHandlerServer.handle inside the
	 * first try. The job part is created afterwards, outside that try.
	 */
	private void createLogFileAndWriteInDB(String processName, String timestamp,
			String processType, int logStyle, long absLogProcessJobID, int settingLogDestination, String folder, String subProcessName) throws ServerArchipelException {
		
		appServer = AppServer.getInstance();
		
		String processNameForJobPart = null;

		
		try {
			// get the path where the log file is created: the default scheduled
			// process log path if no folder is given
			
			if(folder == null)
			{
				// Without a folder, logs go to <logFolder>/processes (an empty log folder is the
				// working folder). mkdir creates only the last level, so the log folder must already exist.
				this.path = new File(ABSFolders.getInstance().getLogFolder()).getAbsolutePath()
						+ File.separatorChar + "processes";
				File dir = new File(path);
				if (!dir.isDirectory()) {
					boolean created = dir.mkdir();
					// The exception thrown here is caught by the enclosing catch below and passed
					// to ExceptionHandlerServer.handle.
					if(!created)
						throw new ServerArchipelException("File cannot be created: " + dir.getName());
				}
				// path becomes dir.getPath(), which keeps the absolute form built above.
				this.path = dir.getPath();
			}
			else
			{
				File dir = new File(folder);
				if (!dir.isDirectory()) {
					// For a caller's folder the result of mkdir is not checked, and the folder
					// string is kept as given, whether relative or absolute.
					dir.mkdir(); // create the directory
				}
				this.path = folder;
			}

			// A null or blank timestamp adds no "_" part; because of trim(), a whitespace-only
			// timestamp counts as blank.
			if (subProcessName != null) {			
				// This branch leaves processType out of every name. Example: process "Invoice",
				// sub-process "Part", timestamp "T1" gives getLogFileName "Part_T1", the file
				// "Invoice_T1.log" and the job part name "Part".
				this.fileNameNoExtension = subProcessName
					+ (timestamp != null && !timestamp.trim().equals("") ? "_"
							+ timestamp
							: "");
				
				this.fileName = processName
						+ (timestamp != null && !timestamp.trim().equals("") ? "_"
								+ timestamp
								: "") + ".log";
				
				processNameForJobPart = subProcessName;
			}
			else {
				// Example: process "Invoice", timestamp "T1", type "_Ok" gives the base name
				// "Invoice_T1__Ok", the file "Invoice_T1__Ok.log" and the job part name
				// "Invoice__Ok", which has no timestamp.
				this.fileNameNoExtension = processName
					+ (timestamp != null && !timestamp.trim().equals("") ? "_"
							+ timestamp
							: "")
					+ (processType != null && !processType.trim().equals("") ? "_"
							+ processType
							: "");

				this.fileName = fileNameNoExtension + ".log";
				
				processNameForJobPart = processName
					+ (processType != null && !processType.trim().equals("") ? "_"
							+ processType
							: "");
			}
			
			// lineHeader below stays null when no processType is given, and an empty type still
			// selects the failed header.
			this.logStyle = logStyle;
			/*
			 * if the process type is provided, get the message that must be
			 * displayed before each log file line
			 */
			if (processType != null)
				lineHeader = (processType.equals(OK_LOG) ? res
						.getString("msgProcessed") : res.getString("msgFailed"));

			this.systemSettingEnableLogging = settingLogDestination;// If not from xProcess, the method getSettingLogDestination must be called and passed to settingLogDestination

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ", null, Locale
					.getDefault());
		}

		// The job ID is stored even if the folder or name step failed.
		this.absLogProcessJobID = absLogProcessJobID;

		// A job part is created only for a positive job ID, and it carries the name without the
		// timestamp computed above.
		if (this.absLogProcessJobID > 0) {
			
			AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart();
			
			LogProcessJob logProcessJob = Main
					.getBean(LogProcessJob.class);
			
			// The job record is read back by its ID so the new part can point to it.
			AbsLogProcessJob absLogProcessJob = logProcessJob.getAbsLogProcessJob(this.absLogProcessJobID);
			absLogProcessJobPart.setAbsLogProcessJob(absLogProcessJob);
				
			absLogProcessJobPart.setProcessName(processNameForJobPart);
			
			
		
			try {
				if (absLogProcessJobPart != null) {
					
					// The part returned by LogProcessJob supplies the ID that keys every later
					// database line.
					absLogProcessJobPart = logProcessJob.createAbsLogProcessJobPart(absLogProcessJobPart);
				
					this.absLogProcessJobPartID = absLogProcessJobPart.getID();
					this.systemUser_ID = absLogProcessJobPart.getSystemUserID();
					
				}
			} catch (Exception ex) {
				// On failure both IDs become -1, which makes writeAbsProcessLogLineToDB skip all
				// database writes.
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
				this.absLogProcessJobPartID = -1;
				this.systemUser_ID = -1;
			}
		}
	}
	
	/**
	 * 
	 * @return this.fileNameNoExtension
	 */
	public String getLogFileName() {
		// Returns the base name without ".log"; with a sub-process it names the sub-process, not
		// the file on disk.
		return this.fileNameNoExtension;
	}
	
	/**
	 * Reads the plant's LOGDESTINATION setting. Any exception is only logged, and 1 is returned,
	 * which selects the local file alone.
	 */
	public static int getSettingLogDestination(Plant plant)
	{
		int settingLogDestination = 1;
		
		// get system setting logdestination
		try {
			settingLogDestination = AppServer.getInstance().
				getIntSettingValue(plant, "LOGDESTINATION");
		} catch (Exception e) {
			//this is not a critical error.
			ExceptionHandlerServer.handleWithLogOnly(e,
					"Error getting system setting LOGDESTINATION");
			settingLogDestination = 1;
		}
		
		return settingLogDestination;
	}
	
	
	
	public void writeAbsProcessLogLineToDB(String msg)
	{	
		writeAbsProcessLogLineToDB(msg, -1);
	}
	
	/**
	 * Writes one line to the job part only when a part ID exists and database logging (0 or 2) is
	 * on. Failures are only logged, so the process goes on. Unlike addMessageLine, it never runs
	 * start().
	 */
	public void writeAbsProcessLogLineToDB(String msg, int priority)
	{		
		// write in the ABSprocesslogline table if systemSettingEnableLogging is 0 or 2
		if (this.absLogProcessJobPartID <= 0)
			return;

		if (this.systemSettingEnableLogging==0 || this.systemSettingEnableLogging==2) {
			try{
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);	
				logProcessJob
						.writeAbsProcessLogLineToDB(this.absLogProcessJobPartID, msg, priority);				
			}
			catch (ServerArchipelException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			}
			
		}		
	}

	/**
	 * Runs the one-time setup for each enabled destination: it marks database logging as begun,
	 * then opens the file and writes startMsg. The stream is opened without append, so an earlier
	 * file of the same name is replaced. A second call does nothing for a sink that is already set
	 * up.
	 */
	private void start() throws ServerArchipelException{
		
		/*1) write in db */
		if ((systemSettingEnableLogging==0 || systemSettingEnableLogging==2) && startedWritingProcessLogIntoDB == false) { //only the first time
			startedWritingProcessLogIntoDB = true;
		}
		
		/*2) create the local log file if (systemSettingEnableLogging = 1 or 2) && fileOutput is null */
		if ((systemSettingEnableLogging==1 || systemSettingEnableLogging==2) && fileOutput==null) { //only the first time
			// If the file cannot be opened, fileOutput stays null, later file writes are skipped
			// by their null checks, and the next addMessageLine tries to open it again.
			try {
				// create the stream to write to the log file
				fileOutput = new MyOutputStreamWriter(new FileOutputStream(path
						+ File.separatorChar + fileName, false));
				// then write the initial message
				fileOutput.write(this.startMsg);
				// startMsg is written with the writer's date-time prefix and no newline after it.
				fileOutput.flush();
	
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ", null, Locale
						.getDefault());
			}
		}	
	}
	
	/**
	 * Ends without sending the finish message to the database.
	 */
	@Override
	public void end() throws ServerArchipelException{
		end(false);
	}
		
	/**
	 * The finish message goes to the database only when outputFooter is true, but to the file
	 * whenever the file is still open. The job end time is updated in both cases. end() never runs
	 * start(), so a log that got no lines gets no file.
	 */
	public void end(boolean outputFooter) throws ServerArchipelException{
		String msg = res.getString("msgProcess_finished_on")+ " " + new Date();
		/*write in db if outputFooter = true */
		if(outputFooter){
			writeAbsProcessLogLineToDB(msg);
		}
			
		// The isClosed check makes a second end call skip the file part. The cast holds because
		// start() is the only place fileOutput is assigned, and it always assigns a
		// MyOutputStreamWriter.
		if ((systemSettingEnableLogging==1 || systemSettingEnableLogging==2) && this.fileOutput!=null && !((MyOutputStreamWriter)fileOutput).isClosed())
			
		/*write the final message to the local log file if it is still open */
			try {
				// write the final message
				fileOutput.write(this.NEWLINE);
				fileOutput.write(msg);
				fileOutput.flush();
				// close the stream
				fileOutput.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ", null, Locale
						.getDefault());
			}
			
		// Runs on every call to end, even when the file part failed.
		if (this.absLogProcessJobID > 0){
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			logProcessJob.updateAbsLogProcessJobForEndTimestamp(this.absLogProcessJobID);
		}

	}
	@Override
	public void addMessageLinePlusNewLine(String msg) throws ServerArchipelException  {
		int priority = -1;
		addMessageLine(msg, priority, true);
	}
	public void addMessageLinePlusNewLine(String msg, int priority ) throws ServerArchipelException  {
		addMessageLine(msg, priority, true);
	}
	public void addMessageLine(String msg) throws ServerArchipelException  {
		int priority = -1;
		addMessageLine(msg,priority, false);
	}
	public void addMessageLine(String msg, int priority ) throws ServerArchipelException  {
		addMessageLine(msg,priority, false);
	}
	
	/**
	 * Sends msg to the database part, to the logger at info level, and to the file if it is open.
	 * With addNewLine, only the file copy gets "\r\n" appended; the database line does not.
	 */
	public void addMessageLine(String msg, int priority, boolean addNewLine ) throws ServerArchipelException {

		// True while a destination enabled by the setting has not been set up yet. The first line
		// therefore opens the file and, for STYLE_1 and STYLE_2, writes the column header before
		// the message.
		if (		
				(this.systemSettingEnableLogging==0 && startedWritingProcessLogIntoDB==false) 
						||
							(this.systemSettingEnableLogging==1 && fileOutput==null)
									||
										 (this.systemSettingEnableLogging==2 && (fileOutput==null || startedWritingProcessLogIntoDB==false))
				) {
						this.start();	
					if(this.logStyle== STYLE_1 || this.logStyle== STYLE_2) {
						this.addHeader();
					}	
		}

		// The priority goes with the database line; the text is sent here before any newline is
		// appended.
		writeAbsProcessLogLineToDB(msg, priority);
	
		try {
			if (logger.isInfoEnabled())
				logger.info(msg);

			/*write to the local log file if (systemSettingEnableLogging = 1 or 2) && fileOutput is open */

			if ((systemSettingEnableLogging==1 || systemSettingEnableLogging==2) && fileOutput!=null && !((MyOutputStreamWriter)fileOutput).isClosed()) {

				if(addNewLine)
					msg = msg + NEWLINE;

				// The writer puts the current date-time in front of the text.
				fileOutput.write(msg);
				fileOutput.flush();
			}	
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ", null, Locale
					.getDefault());
		}
	}
	
	/**
	 * Adds a message line; in the local log file it is written without the timestamp prefix.
	 * @param msg
	 * @param priority
	 * @param addNewLine
	 * @throws ServerArchipelException
	 */
	public void addMessageLineWithNoTimestamp(String msg, int priority, boolean addNewLine ) throws ServerArchipelException {

		// Works like addMessageLine, except that the file copy bypasses the date-time prefix and
		// the open-file check does not test isClosed.
		if (		
				(this.systemSettingEnableLogging==0 && startedWritingProcessLogIntoDB==false) 
						||
							(this.systemSettingEnableLogging==1 && fileOutput==null)
									||
										 (this.systemSettingEnableLogging==2 && (fileOutput==null || startedWritingProcessLogIntoDB==false))
				) {
						this.start();	
					if(this.logStyle== STYLE_1 || this.logStyle== STYLE_2) {
						this.addHeader();
					}	
		}

		writeAbsProcessLogLineToDB(msg, priority);
	
		try {
			if (logger.isInfoEnabled())
				logger.info(msg);

			/*write to the local log file if (systemSettingEnableLogging = 1 or 2) && fileOutput is not null */

			if ((systemSettingEnableLogging==1 || systemSettingEnableLogging==2) && fileOutput!=null) {

				if(addNewLine)
					msg = msg + NEWLINE;

				if (fileOutput instanceof MyOutputStreamWriter) {
					((MyOutputStreamWriter)fileOutput).writeWithNoTimestamp(msg);
				}
				else {
					fileOutput.write(msg);
				}
				fileOutput.flush();
			}	
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ", null, Locale
					.getDefault());
		}
	}
	
	/**
	 * Writes only to a file that is already open. It neither runs start() nor touches the database
	 * or the logger. The text still gets the writer's date-time prefix, and no newline is added.
	 */
	public void addMessageLineOnlyInASCIIfile(String msg) throws ServerArchipelException  {
		if(this.systemSettingEnableLogging==1 || this.systemSettingEnableLogging==2){
			if (fileOutput!=null) {
				try {
					fileOutput.write(msg);
					fileOutput.flush();
				} catch (Exception ex) {
					ExceptionHandlerServer.handle(ex, " ", null, Locale
							.getDefault());
				}
			}	
		}
	}

	
	/**
	 * Writes an empty line to both sinks: the database gets "\r\n" with priority 1, and the file
	 * gets "\r\n" after the writer's prefix. It does not run start(), so before the first message
	 * line it reaches only the database.
	 */
	private void addNewLine() throws ServerArchipelException {
		if (this.systemSettingEnableLogging==0 || this.systemSettingEnableLogging==2) {
			if (this.absLogProcessJobPartID > 0) {
				try {
					LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
					logProcessJob
							.writeAbsProcessLogLineToDB(
									this.absLogProcessJobPartID,
									"\r\n", 1);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
		}
		
		
		if (this.systemSettingEnableLogging==1 || this.systemSettingEnableLogging==2) {
			if (fileOutput != null) {
				try {
					fileOutput.write("\r\n");
					fileOutput.flush();
	
				} catch (Exception ex) {
					ExceptionHandlerServer.handle(ex, " ", null, Locale
							.getDefault());
				}
			}
		}

	}

	// writes the customer header block of the price change log
	public void addLinePrice(String customerNumber, String customerName, String signalOnlyMsg, String signalOnlyMsg2)  throws ServerArchipelException {
		String msg = null;
		// With no signal-only text, the customer line carries column titles: the name padded to
		// 41, then "Old price" and "New price" in 9-wide columns 4 apart. Otherwise the trimmed
		// name is followed by that text.
		if(signalOnlyMsg==null || signalOnlyMsg.equals("")){
			msg = ABSUtil.rightPad(customerName, 41, ' ') + ABSUtil.rightPad("Old price" , 9, ' ') + ABSUtil.rightPad(" ", 4, ' ') + ABSUtil.rightPad("New price" , 9, ' ');
		}
		else{
			msg = customerName.trim() + " " + signalOnlyMsg;
		}
		
		// On a fresh log this blank line does not open the file; the first
		// addMessageLinePlusNewLine below runs start().
		addNewLine();
		// A line of 85 dashes is written above and below the customer block.
		addMessageLinePlusNewLine(ABSUtil.rightPad("-", 85, '-'));
		addMessageLinePlusNewLine(ABSUtil.rightPad("Customer", 10, ' ')  + ": " + ABSUtil.rightPad(customerNumber, 10, ' ') + msg);
		if(signalOnlyMsg2!=null && !signalOnlyMsg2.equals("")){
			addMessageLinePlusNewLine(signalOnlyMsg2);
		}
		addMessageLinePlusNewLine(ABSUtil.rightPad("-", 85, '-'));
	}
	
	
	public void addLinePrice(String productCode, String productDesc, String sizeCode, String finMethCode, double oldPrice, double newPrice)  throws ServerArchipelException
	{
		// Product-only rows: the null wearer fields skip both wearer layouts.
		addLinePrice(null, null, null, productCode, productDesc, sizeCode, finMethCode, formatDouble(oldPrice), formatDouble(newPrice));
	}
	
	
	
	//added the following function in case some old prices are for signal_only and some not.
	public void addLinePrice(String productCode, String productDesc, String sizeCode, String finMethCode, double oldPrice, String newPrice)  throws ServerArchipelException
	{
		// newPrice is passed on as text unchanged, so it may hold a non-numeric value, while
		// oldPrice is formatted to 9 characters.
		addLinePrice(null, null, null, productCode, productDesc, sizeCode, finMethCode, formatDouble(oldPrice), newPrice);
	}
	


	public void addLinePrice(String wearerNumber, String wearerName, String wearerEmployment, String productCode, String productDesc, String sizeCode, String finMethCode, double oldPrice, double newPrice)  throws ServerArchipelException
	{
		addLinePrice(wearerNumber, wearerName, wearerEmployment, productCode, productDesc, sizeCode, finMethCode,  formatDouble(oldPrice), formatDouble(newPrice) );
	}

	public void addLinePrice(String wearerNumber, String wearerName, String wearerEmployment, String productCode, String productDesc, String sizeCode, String finMethCode, double oldPrice, String newPrice)  throws ServerArchipelException
	{
		addLinePrice(wearerNumber, wearerName, wearerEmployment, productCode, productDesc, sizeCode, finMethCode,  formatDouble(oldPrice), newPrice );
	}
	
	//finally the code that actually adds the line
	public void addLinePrice(String wearerNumber, String wearerName, String wearerEmployment, String productCode, String productDesc, String sizeCode, String finMethCode, String oldPrice, String newPrice)  throws ServerArchipelException
	{
		// Default widths of the product code and description columns.
		int productCodeLength = 13;
		int productDescLength = 31;
		
		// with a wearer employment, the wearer data replaces the product columns
		if(wearerNumber!=null && (wearerEmployment!=null && !wearerEmployment.equals(""))){
			// With an employment value, the wearer number, name and employment take the code,
			// description and size columns at widths 9 and 35. Since 9 + 35 equals 13 + 31, the
			// price columns stay where product rows put them.
			productCode = wearerNumber;
			productCodeLength = 9;
			productDesc = wearerName;
			productDescLength = 35;
			sizeCode = wearerEmployment;
		}
		
		String wearerInfo = "";
		// A wearer without an employment instead gets its number in a 10-wide column in front,
		// which shifts the prices 10 characters to the right.
		if (wearerNumber!=null && (wearerEmployment==null || wearerEmployment.equals(""))){
			wearerInfo = ABSUtil.rightPad(wearerNumber, 10, ' ');
		}

		
		// Columns are code, description, size at 9, finMethCode at 7, a 3-space gap, the old
		// price, a 4-space gap and the new price. Numeric prices arrive already padded to 9 by
		// formatDouble.
		this.addMessageLinePlusNewLine(wearerInfo + ABSUtil.rightPad(productCode, productCodeLength, ' ') + ABSUtil.rightPad(productDesc, productDescLength, ' ') + ABSUtil.rightPad(sizeCode, 9, ' ') + ABSUtil.rightPad(finMethCode, 7, ' ') + ABSUtil.rightPad(" ", 3, ' ') + oldPrice + ABSUtil.rightPad(" ", 4, ' ') + newPrice);
	}

	/**
	 * @parameter primaryID depending of the calling process it is: customer /
	 *            wearer / product
	 * @throws ServerArchipelException
	 */
	public void addLine(String primaryID, String customerNumber,
			String customerName) throws ServerArchipelException {
		// Fills the wearer, product and size columns with empty strings; only STYLE_2 prints those
		// columns.
		this.addLine(primaryID, customerNumber, customerName, "", "", "");
	}

	/**
	 * @parameter primaryID depending of the calling process it is: customer /
	 *            wearer / product
	 * @throws ServerArchipelException
	 */
	public void addLine(String primaryID, String customerNumber,
			String customerName, String wearerNumber, String productCode,
			String sizeCode) throws ServerArchipelException {

		// First use runs start() and then addHeader() for every style, unlike addMessageLine,
		// which adds the header only for STYLE_1 and STYLE_2.
		if (		
				(this.systemSettingEnableLogging==0 && startedWritingProcessLogIntoDB==false) 
						||
							(this.systemSettingEnableLogging==1 && fileOutput==null)
									||
										 (this.systemSettingEnableLogging==2 && (fileOutput==null || startedWritingProcessLogIntoDB==false))
				) {
					
				this.start();	
				this.addHeader();
		}
	
		// Only STYLE_1 and STYLE_2 produce a row; for other styles addLine writes nothing beyond
		// the first-use header.
		if (this.logStyle == STYLE_1) {

			this.addLine1(this.lineHeader, primaryID, customerNumber,
					customerName);

		}
		if (this.logStyle == STYLE_2) {

			this.addLine2(this.lineHeader, primaryID, customerNumber,
					customerName, wearerNumber, productCode, sizeCode);

		}

	}

	/**
	 * Writes the column titles for the current style, each block followed by an empty line;
	 * NO_STYLE writes nothing. Its own start check repeats the callers' check, so it also opens
	 * the sinks when it runs first.
	 */
	private void addHeader() throws ServerArchipelException
	
	{
			if (		
					(this.systemSettingEnableLogging==0 && startedWritingProcessLogIntoDB==false) 
							||
								(this.systemSettingEnableLogging==1 && fileOutput==null)
										||
											 (this.systemSettingEnableLogging==2 && (fileOutput==null || startedWritingProcessLogIntoDB==false))
					) {
						this.start();	
					}				
		
		if (this.logStyle == STYLE_1) {
			// A blank stands in the line-header column so the titles line up with the rows below.
			this.addLine1(" ", res.getString("lblUnique_item"), res
					.getString("lblCustomer_number"), res
					.getString("lblCustomer_name"));
			this.addNewLine();
		}

		if (this.logStyle == STYLE_2) {
			this.addLine2(" ", res.getString("lblUnique_item"), res
					.getString("lblCustomer_number"), res
					.getString("lblCustomer_name"), res
					.getString("lblWearer_number"), res
					.getString("lblProduct_code"), res
					.getString("lblSize_code"));
			this.addNewLine();
		}
		
		if (this.logStyle == STYLE_SQ) {
			// Uses plain English titles here, not bundle texts.
			this.addLineSQ("Quantity", "Current", "Variation");
			this.addNewLine();
		}
		
		if (this.logStyle == STYLE_4) {
			this.addLine4(" ", res.getString("lblCustomer_number"), res
					.getString("lblCustomer_name"), res.getString("lblProduct_code"),
					res.getString("lblSize_code"), res.getString("lblInCirc"), res.getString("lblBeyond")
					, res.getString("lblAlreadyFlagged"), res.getString("lblFlaggedNow"));
			this.addNewLine();
		}
		
	}
	
	/**
	 * Row for STYLE_1 with widths 14, 25, 20 and 40. The text and NEWLINE go to the file in two
	 * write calls, and each call gets its own date-time prefix.
	 */
	private void addLine1(String header, String primaryID,
			String customerNumber, String customerName)
			throws ServerArchipelException {
		String msg = ABSUtil.rightPad(header, 14, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(primaryID, 25, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(customerNumber, 20, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(customerName, 40, this.SPACE.charAt(0));
		this.writeAbsProcessLogLineToDB(msg);

		/*write to the local log file if (systemSettingEnableLogging = 1 or 2) && fileOutput is not null */
		if ((this.systemSettingEnableLogging==1 || this.systemSettingEnableLogging==2) && this.fileOutput != null) {
			try {
				fileOutput.write(msg);
				fileOutput.write(this.NEWLINE);
				fileOutput.flush();

			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ", null, Locale
						.getDefault());
			}
		}
		
	}

	/**
	 * Row for STYLE_2 with widths 14, 25, 16, 40, 14, 14 and 14; the customer number column is 4
	 * narrower than in STYLE_1.
	 */
	private void addLine2(String header, String primaryID,
			String customerNumber, String customerName, String wearerNumber,
			String productCode, String sizeCode)
			throws ServerArchipelException {
		String msg = ABSUtil.rightPad(header, 14, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(primaryID, 25, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(customerNumber, 16, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(customerName, 40, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(wearerNumber, 14, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(productCode, 14, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(sizeCode, 14, this.SPACE.charAt(0));
		this.writeAbsProcessLogLineToDB(msg);

		/*write to the local log file if (systemSettingEnableLogging = 1 or 2) && fileOutput is not null */
		if ((this.systemSettingEnableLogging==1 || this.systemSettingEnableLogging==2) && this.fileOutput != null) {
			try {
				fileOutput.write(msg);
				fileOutput.write(this.NEWLINE);
				fileOutput.flush();

			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ", null, Locale
						.getDefault());
			}
		}
	}
	
	/**
	 * Writes STYLE_SQ rows: a 32-wide label, ": ", then two 14-wide values. It never runs start(),
	 * so it reaches the file only once the file is open.
	 */
	public void addLineSQ(String header, String current, String variation)
			throws ServerArchipelException
	{
		String msg = ABSUtil.rightPad(header, 32, this.SPACE.charAt(0)) + ": "
				+ ABSUtil.rightPad(current, 14, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(variation, 14, this.SPACE.charAt(0));
		this.writeAbsProcessLogLineToDB(msg);
		
		/*write to the local log file if (systemSettingEnableLogging = 1 or 2) && fileOutput is not null */
		if ((this.systemSettingEnableLogging==1 || this.systemSettingEnableLogging==2) && this.fileOutput != null) {
			try {
				fileOutput.write(msg);
				fileOutput.write(this.NEWLINE);
				fileOutput.flush();

			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ", null, Locale
						.getDefault());
			}
		}
	}
	
	/**
	 * Nine columns with widths 16, 40, 14, 14, 10, 10, 10, 16 and 10, 140 characters in all. Text
	 * and NEWLINE go in one write call, so the row gets a single date-time prefix.
	 */
	public void addLine4(String customerNumber, String customerName, String productCode,
							String sizeCode, String inCirc, String beyond, String perc, String alreadyFlagged, String flaggedNow) throws ServerArchipelException {
	
		String msg = ABSUtil.rightPad(customerNumber, 16, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(customerName, 40, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(productCode, 14, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(sizeCode, 14, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(inCirc, 10, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(beyond, 10, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(perc, 10, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(alreadyFlagged, 16, this.SPACE.charAt(0))
				+ ABSUtil.rightPad(flaggedNow, 10, this.SPACE.charAt(0));
			
		this.writeAbsProcessLogLineToDB(msg);

		/*write to the local log file if (systemSettingEnableLogging = 1 or 2) && fileOutput is not null */
		if ((this.systemSettingEnableLogging==1 || this.systemSettingEnableLogging==2) && this.fileOutput != null) {
			try {
				fileOutput.write(msg + this.NEWLINE);
				fileOutput.flush();

			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex, " ", null, Locale
						.getDefault());
			}
		}
	}
	
	
	/**
	 * Uses the default-locale number format with exactly three decimals, no grouping and at most
	 * five integer digits, then left-pads to 9. Example: 12.5 gives "12.500", padded to "
	 * 12.500". For 123456.7 only the low five integer digits are kept, giving "23456.700".
	 */
	private String formatDouble(double val) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(ScheduledProcessLogFile.DECIMAL_DIGITS);
		nf.setMinimumFractionDigits(ScheduledProcessLogFile.DECIMAL_DIGITS);
		nf.setMaximumIntegerDigits(ScheduledProcessLogFile.INTEGER_DIGITS);
		nf.setGroupingUsed(false);
		return ABSUtil.LeftPad(nf.format(val), 9, this.SPACE.charAt(0)); //SPACE.charAt(0) means a space character
	}	
	
	/**
	 * Attaching an existing job part enables database lines without a job ID, but end() updates
	 * the end time only for a positive job ID.
	 */
	public void setAbsLogProcessJobPartID(long absLogProcessJobPartID)
	{	
		this.absLogProcessJobPartID = absLogProcessJobPartID;
	}
	
	public long getAbsLogProcessJobPartID()
	{
		return absLogProcessJobPartID;
	}
	
	/**
	 * add override to the OutputStreamWriter class in order to know when the file is closed. 
	 */
	private class MyOutputStreamWriter extends OutputStreamWriter
	{
		/**
		 * Set only after super.close() returns, so a close that fails leaves it false.
		 */
		boolean isClosed = false;
		
		/**
		 * The one-argument OutputStreamWriter constructor uses the platform default charset.
		 */
		public MyOutputStreamWriter(FileOutputStream f) {
			super(f);
		}
		
		@Override
		public void close() throws IOException
		{
			super.close();			
			isClosed = true;
		}
		
		boolean isClosed()
		{
			return isClosed;
		}
		/**
		 * Every write(String) call, even one holding only NEWLINE, gets the current date-time and
		 * a space in front. The other write overloads are not prefixed here.
		 */
		@Override
		public void write(String str) throws IOException {
			super.write(ABSUtil.getCurrentDateTimeToString() + " " + str);
		}
		
		/**
		 * Writes the text unchanged; addMessageLineWithNoTimestamp uses it.
		 */
		public void writeWithNoTimestamp(String str) throws IOException {
			super.write(str);
		}
		
	}
	
}
