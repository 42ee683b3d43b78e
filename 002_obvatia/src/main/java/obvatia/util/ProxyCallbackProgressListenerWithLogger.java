/*
 * Forwards progress messages to a wrapped callback listener and also records them in a
 * ScheduledProcessLogFile. Each constructor builds that log through one of two prepare methods.
 * One reads the log destination setting for the session's plant and may create a log process job.
 * The other takes an existing job and derives the destination from it. The message methods call
 * the parent first and write to the log in a finally block, so a line is recorded even when the
 * parent throws ProcessCancelledException, and endProcess closes the log unless the session is
 * logging out.
 */
package obvatia.util;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Wrap the ProgressListener and print the messages in a file, also.
 *
 */
public class ProxyCallbackProgressListenerWithLogger extends ProxyCallbackProgressListener {
	
	/**
	 * Set once by the constructors; the message methods still check for null before writing.
	 */
	ScheduledProcessLogFile processingLog = null;
	
	/**
	 * Produces timestamps of the form date digits, underscore, hour, a literal 'h', then minutes.
	 */
	protected static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

	/**
	 * Stays -1 when no job is used: the setting is 1 or negative, creation returned null, or a
	 * null job was passed in.
	 */
	private long absLogProcessJobID = -1;

	
	private ScheduledProcessLogFile prepareScheduledProcessLogFile(String dialogCode, String logName, Session session, boolean useDefaultFolder) throws ServerArchipelException {
		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
		AbsLogProcessJob absLogProcessJob = null;
		// destination 1 is file only: no log process job is needed then
		if (settingLogDestination > -1 && settingLogDestination!=1) {
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
			absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			// A null job from the factory leaves the ID at -1 while the destination setting is
			// still passed on unchanged.
			absLogProcessJobID = (absLogProcessJob != null) ? absLogProcessJob.getID() : -1;
		} 
		
		String timeStamp = sdf.format(Calendar.getInstance().getTime());
		if (!useDefaultFolder) {
			// With log folder "logs" and logName "run", the folder becomes "logs" + separator +
			// "run"; with an empty log folder it is just "run".
			String folder = logName;
			// if there is a log folder concatenate it to the filename
			if (ABSFolders.getInstance().getLogFolder().length()>0){
				folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + folder;
			}
			return new ScheduledProcessLogFile(logName, timeStamp, absLogProcessJobID, settingLogDestination, folder);	
		} else {	
			// A null folder lets ScheduledProcessLogFile choose its default location.
			return new ScheduledProcessLogFile(logName, timeStamp, absLogProcessJobID, settingLogDestination, null);
		}
	}
	
	public ProxyCallbackProgressListenerWithLogger(CallbackObject pl, String dialogCode, String logName, Session session) throws ServerArchipelException {
		this(pl,dialogCode,logName,session,false);
	}

	public ProxyCallbackProgressListenerWithLogger(CallbackObject pl, String dialogCode, String logName, Session session, boolean useDefaultFolder) throws ServerArchipelException {
		super(pl);	
		processingLog = prepareScheduledProcessLogFile(dialogCode, logName, session, useDefaultFolder);
	}
	
	/**
	 * If absLogProcessJob is null, the log is written to file only.
	 */
	public ProxyCallbackProgressListenerWithLogger(CallbackObject pl, AbsLogProcessJob absLogProcessJob, String logName, boolean useDefaultFolder) throws ServerArchipelException { 
		super(pl);
		processingLog = prepareScheduledProcessLogFile(absLogProcessJob, logName, useDefaultFolder);
	}
	
	private ScheduledProcessLogFile prepareScheduledProcessLogFile(AbsLogProcessJob absLogProcessJob, String logName, boolean useDefaultFolder) throws ServerArchipelException  {
		// 1: file only, 2: log process job and file, 0: log process job only
		int settingLogDestination = 1;
		if (absLogProcessJob != null) {
			absLogProcessJobID = absLogProcessJob.getID();
			// For example, a job whose isWriteAlsoInFile is true gives destination 2 and its ID is
			// used for the log.
			settingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 :
				0;
		} 
		
		String timeStamp = sdf.format(Calendar.getInstance().getTime());
		if (!useDefaultFolder) {
			// create the file with absoluteFolder
			String folder = logName;
			// if there is a log folder concatenate it to the filename
			if (ABSFolders.getInstance().getLogFolder().length()>0){
				folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + folder;
			}
			return new ScheduledProcessLogFile(logName, timeStamp, absLogProcessJobID, settingLogDestination, folder);	
		} else {
			// create the file with default folder
			return new ScheduledProcessLogFile(logName, timeStamp, absLogProcessJobID, settingLogDestination, null);
		}
	}

	
	@Override
	public void setMessage(String msg) throws ProcessCancelledException {
		// wrapper of super method
		try {
			super.setMessage(msg);
		}
		finally {
			if (processingLog!=null) {
				try {
					final int INFO  = 1;
					final int ERROR = 2;
					final int WARN  = 3;
					final boolean ONLY_IF_ENABLED = true;

					// A leading '~' marks a warning and '^' an error, and the marker is stripped,
					// so "~Disk low" is logged as "Disk low" at level 3; null or empty text goes
					// to the log as info.
					if (msg != null && msg.length() > 0  && (msg.charAt(0) == '~' || msg.charAt(0) == '^')) {
				 		if (msg.charAt(0) == '~') {
				 			// warning message 
				 			processingLog.addMessageLine(msg.substring(1), WARN, ONLY_IF_ENABLED);
				 		}
				 		else {
				 			// error message 
				 			processingLog.addMessageLine(msg.substring(1), ERROR, ONLY_IF_ENABLED);
				 		}
				 	}
				 	else {
				 		// info message
				 		processingLog.addMessageLine(msg, INFO, ONLY_IF_ENABLED);
				 	}
				 	// Checked after every message, so each message sent after cancellation adds
				 	// another cancellation line.
				 	if (pl != null && pl.isProcessCancelled()) {
				 		// canceled message 
				 		processingLog.addMessageLine("Process cancelled.", INFO,  ONLY_IF_ENABLED);
				 	}
				}
				catch (ServerArchipelException ex) {
			   		// Log write failures are only logged, so they neither mask a
			   		// ProcessCancelledException from the parent nor interrupt the caller.
			   		ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
		}
	}
	
	public void setDebugMessage(String msg) throws ProcessCancelledException {
		// print a message in debug
		try {
			// Calls the parent directly rather than this class's setMessage, so the text is not
			// also logged at info level; the parent receives the unstripped message.
			super.setMessage(msg);
		}
		finally {
			if (processingLog!=null) {
				try {
					final int DEBUG = 5;
					final boolean ONLY_IF_ENABLED = true;
				
					String str = msg;
					// The '~' or '^' marker is removed, but the level stays debug whatever the
					// prefix.
					if (msg!=null && msg.length()>0 && (msg.charAt(0) == '~' || msg.charAt(0) == '^')) {
						str = msg.substring(1);
					}
				 	processingLog.addMessageLine(str, DEBUG, ONLY_IF_ENABLED);
				}
				catch (ServerArchipelException ex) {
			   		ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
		}
	}
	
	@Override
	public void endProcess(Session session) throws ProcessCancelledException {
		// if it is not a logout, end the process and close the log
		try {
			// On logout neither the parent's endProcess nor the log's end runs, so the log is left
			// open.
			if (!session.isLogout()) { 
				super.endProcess(session);
			}
		} finally {
			if (!session.isLogout() && processingLog!=null) {
				try {
					processingLog.end();
				} catch (ServerArchipelException e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
		}
	}

}
