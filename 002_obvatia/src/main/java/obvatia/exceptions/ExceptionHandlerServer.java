package obvatia.exceptions;

import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyServerUI;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.DlgError;
import obvatia.util.MessageQueueThread;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;

public final class ExceptionHandlerServer extends ExceptionHandlerBase {

	// ....................................................................
	// ERROR DATABASES CODES
	// ....................................................................

	private static final String strUser = null;

	private static int dbServerType=0;
	
	//user connected internally
	private static final String USER_SYSTEM = "system";
	
	// ORA-00001. unique constraint violated
	public static int DUP_VAL_ON_INDEX ;
	// ORA-00054: resource busy and acquire with NOWAIT specified
	public static int RESOURCE_BUSY_NOWAIT;
	// ORA-00060: deadlock detected while waiting for resource
	public static int DEADLOCK_DETECTED ;
	// ORA-01403. no data found
	public static int NO_DATA_FOUND;
	// ORA-01422. exact fetch returns more than requested number of rows
	public static int TOO_MANY_ROWS;
	// ORA-01476: divisor is equal to zero
	public static int ZERO_DIVIDE;
	// ORA-01722: invalid number
	public static int INVALID_NUMBER;
	// ORA-02291: integrity constraint violated - parent key not found
	public static int INTEGRITY_CONSTRAINT_PARENT;
	// ORA-02292: integrity constraint violated - child record found
	public static int INTEGRITY_CONSTRAINT_CHILD;
	// ORA-17011: ResultSet is exhausted
	public static int EXHAUSTED_RESULTSET;
	// ORA-08004: invalid sequence number 
	public static int SEQ_NEXTVAL_FAILURE;
	// ORA-02289: sequence does not exist
	public static int SEQ_NOT_FOUND;

	// Violating primary key constraint
	public static int PRIMARY_KEY_VIOLATED;

	public static int INSUFFICIENT_PRIVILEGES;
	public static int INVALID_USERNAME_OR_PASSWORD;
	public static int CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA;
	
	public static int CONNECTION_CLOSE;
	public static int INVALID_COLUMN_TYPE;
	public static int TABLE_DOES_NOT_EXISTS;

	
	private static ProxyServerUI serverUI;
	private static Frame parentFrame;

	// To create Logging for ExecutedTransactions
	private static OutputStreamWriter fileOutputOpenT = null;
	private static OutputStreamWriter fileOutputExecutedTransactions = null;

	private static boolean writeMessageToDatabase = true;
	
	private static AppServer appSrv;

	/**
	 * May be called only once; a second call throws IllegalArgumentException, which the catch
	 * below does not handle.
	 */
	public static void setLogFileName(String path, String logFileName) {
		try {
			if (getErrorLog() != null)
				throw new IllegalArgumentException("Function should be called once.");
			setErrorLog(new MessageQueueThread(path, logFileName));
		} catch (ServerArchipelException sae) {
			new DlgError().showDialogError(parentFrame, sae.getMessage(),
					sae.getOriginalMessage());
		}
	}

	public static void setMainFrameServer(Frame parentFrame) {
		ExceptionHandlerServer.parentFrame = parentFrame;
	}

	public static void setMainFrameServer(ProxyServerUI serverUI) {
		ExceptionHandlerServer.serverUI = serverUI;
	}

	public static void stopWritingMessagesToDatabase(){
		writeMessageToDatabase = false;
	}
	
	public static boolean isWritingMessagesToDatabase(){
		return writeMessageToDatabase;
	}

	public static void addToLogPdProvider(String strMessage, boolean writeMessageIntoDB) {
		addToLog(strMessage, false, 3, writeMessageIntoDB);
	}

	public static void addToLog(String strMessage) {
		addToLog(strMessage, false, 1, true);
	}

	public static void addToLog(String strMessage, int logType) {
		addToLog(strMessage, false, logType, true);
	}
	
	/**
	 * @param strMessage
	 * @param addTimestamp
	 */
	public static void addToLog(String strMessage, boolean addTimestamp) {
		addToLog(strMessage, addTimestamp, 1, true);
	}

	/**
	 * Logs the message locally and in the UI; in database only if databaseLogging property is true.
	 * @param strMessage
	 * @param addTimestamp
	 * @param logPriority <=0 is error log (stored with formatted details), otherwise used as given
	 */
	public static void addToLog(String strMessage, boolean addTimestamp, int logPriority, boolean writeMessageIntoDB) {
		// The timestamp goes only into the local log and the database; the UI always gets the
		// plain message.
		String str = strMessage + (addTimestamp ? " " + Calendar.getInstance().getTime() : "");
		getErrorLog().add(str);
		if (serverUI != null) {
			serverUI.addMessage(strMessage);
		}
		if (ServerMgr.databaseLogging&&writeMessageIntoDB) {
			if (writeMessageToDatabase) {
				writeMessageToDatabase(str, logPriority);
			}
		}
	}

	
	public static void addToLogOnly(String strMessage) {
		addToLogOnly(strMessage, 1);
	}

	/**
	 * Adds the message to the local log file (not to the UI) and, if database logging is enabled, to the database.
	 * If no local log exists, the message is printed to the console.
	 * @param strMessage
	 */
	public static void addToLogOnly(String strMessage, int logPriority) {
		if (getErrorLog() == null) {
			System.out.println(strMessage);
		} else {
			getErrorLog().add(strMessage);
		}
		if (ServerMgr.databaseLogging) {
			if (writeMessageToDatabase) {
				writeMessageToDatabase(strMessage, logPriority);
			}
		}
	}
	
	/**
	 * Exceptions from the handler are swallowed unless ProxyAppServer marks them reconnectable;
	 * those are rethrown so the caller can reconnect.
	 */
	public static void handleWithLogOnly(Exception exc, String userMessage) {
		try {
			handle(exc, USER_SYSTEM, userMessage, false, true, null, Locale
					.getDefault());
		} catch (Exception excReconnectable) {
			if (ProxyAppServer.reconnectable(excReconnectable))
				throw (RuntimeException) excReconnectable;
		}
	}

	/**
	 * Handles the exception and shows it in a dialog.
	 * Intentionally omits to throw ServerArchipelException.
	 * 
	 * @param parentDlg
	 * @param exc
	 * @param userMessage
	 */
	public static void handleWithDialog(Dialog parentDlg, Exception exc,
			String userMessage) {
		try {
			// handle with a null session resolves to the current session overload is not used
			// here; the locale is passed explicitly, and any thrown exception is dropped so the
			// dialog is always shown.
			handle(exc, " ", null, Locale.getDefault());
		} catch (Exception excCatched) {
		}

		showDialog(parentDlg, exc, userMessage);
	}

	/**
	 * Handles the exception and shows it in a dialog.
	 * Intentionally omits to throw ServerArchipelException.
	 * 
	 * @param parentDlg
	 * @param exc
	 * @param userMessage
	 */
	public static void handleWithDialog(Frame parentDlg, Exception exc,
			String userMessage) {

		try {
			// When handling fails the raw exception and user message are at least written to the
			// log before the dialog opens.
			handle(exc, " ", null, Locale.getDefault());
		} catch (Exception excCatched) {
			addToLog(exc.toString() + " \n " + userMessage);
		}

		showDialog(parentDlg, exc, userMessage);
	}

	/**
	 * @param thr
	 *            the exception to be handled
	 */
	public static void handle(Throwable thr) throws ServerArchipelException {
		handle(thr, " ", AppServer.getCurrentSession());
	}

	/**
	 * Generic handle; logs exception and throws ServerArchipelException that wraps the given one
	 * and transports the message to the client. For SQLExceptions it will add a message to the current error message.
	 * 
	 * @param thr
	 *            the exception to be handled
	 */
	public static void handle(Throwable thr, boolean writeToLog, Session session) throws ServerArchipelException {
		handle(thr, USER_SYSTEM, " ", true, writeToLog, session, null);
	}

	/**
	 * Generic handle; logs exception and throws ServerArchipelException that wraps the given one
	 * and transports the message to the client. For SQLExceptions it will add a message to the current error message.
	 * 
	 * @param thr
	 *            the exception to be handled
	 */
	public static void handle(Throwable thr, boolean writeToLog, Session session, Locale locale) throws ServerArchipelException {
		handle(thr, USER_SYSTEM, " ", true, writeToLog, session, locale);
	}

	/**
	 * Generic handle; logs exception and throws ServerArchipelException that wraps the given one
	 * and transports the message to the client. For SQLExceptions it will add a message to the current error message.
	 * 
	 * @param thr
	 *            the exception to be handled
	 */
	public static void handle(Throwable thr, String userMessage, Session session) throws ServerArchipelException {
		handle(thr, USER_SYSTEM, userMessage, true, true, session, null);
	}

	/**
	 * Generic handle; logs exception and throws ServerArchipelException that wraps the given one
	 * and transports the message to the client. For SQLExceptions it will add a message to the current error message.
	 * 
	 * @param thr
	 *            the exception to be handled
	 */
	public static void handle(Throwable thr, String userMessage, Session session, Locale locale) throws ServerArchipelException {
		handle(thr, USER_SYSTEM, userMessage, true, true, session, locale);
	}

	/**
	 * Central handler. A ServerArchipelException is passed through untouched so it is not logged
	 * or wrapped twice. All other throwables are logged, shown and, if throwException is set,
	 * mapped to a typed ServerArchipelException carrying messageLoggedToDb.
	 */
	public static void handle(Throwable thr, String strUserName, String userMessage, boolean throwException, boolean writeToLog, Session session, Locale locale2) throws ServerArchipelException {
		if (thr instanceof ServerArchipelException) {
			ServerArchipelException sae = (ServerArchipelException) thr;
			if (throwException) {
				throw sae;
			} else {
				return;
			}
		}
		/*
		 * Locale has to be taken in the following order: 1. Transmited in
		 * method 2. From session if exists 3. From system
		 */
		Locale locale = locale2 != null ? locale2
				: session != null && session.getLocale() != null ? session
						.getLocale() : Locale.getDefault();

		ABSResourceBundle res;
		ABSResourceBundle resEnUs;

		res = ABSResourceBundle.getBundle("ExceptionHandlerServer_Res", locale);
		// A second en_US bundle builds the English copy written to the database next to the
		// localized one.
		resEnUs = ABSResourceBundle.getBundle("ExceptionHandlerServer_Res", new Locale("en","US"));
		
		String strMessage = "";
		//Used for writing to database(always English)
		String absLogMessage_EN = "";
		String absLogMessage = "";
		String strConstraintMessage = "";
		String strAddConstraintMessage = "";
		int sqlErrorCode = 0;
		String strDetailsMessage = thr.getMessage();

		try {

			// java.sql.SQLException( message, SQLState, vendorCode )
			if (thr instanceof SQLException) {
				
				sqlErrorCode = ((SQLException) thr).getErrorCode();
				
				strMessage = "\n"
					+ res.getString("msgDatabaseError") + " "
					+ sqlErrorCode + ".";

				absLogMessage = res.getString("msgDatabaseError") + " "
				+sqlErrorCode + ".";	
				
				absLogMessage_EN = resEnUs.getString("msgDatabaseError") + " "
				+sqlErrorCode + ".";
				
			} else {
				strMessage = res.getString("msgUnexpected");

				absLogMessage = res.getString("msgUnexpected");	
				
				absLogMessage_EN = resEnUs.getString("msgUnexpected");
			}
			
		} finally {

			// The constraint text and the error code are resolved in the finally block, so they
			// are filled in even if a resource bundle lookup above throws; with any other server
			// type strConstraintMessage stays "" and indexOf below still works.
			if (dbServerType==0){			
				strConstraintMessage = Main.getBean(HelperMgr.class).getConstraintDescriptionOracle(thr.getMessage(), sqlErrorCode, locale);
			}
			if (dbServerType==1){			
				strConstraintMessage = "";	
			}
			
			// if there is an additional exceptionmessage, that will be added to the message dialog.
			int delimitator = strConstraintMessage.indexOf("#");
			
			// Text after the first "#" is extra detail: it is moved in front of the details
			// message and cut off the user-facing constraint text. Example: "Key exists#Row 5"
			// gives "Key exists" and "Row 5".
			if (delimitator != -1){				
				strAddConstraintMessage = strConstraintMessage.substring(delimitator + 1);				
				strConstraintMessage = strConstraintMessage.substring(0, delimitator);
			}

			strMessage = userMessage + strConstraintMessage + strMessage;

			//These are used for writing to database
			absLogMessage = (userMessage != null && !userMessage.trim().equals("") ? userMessage : "") + strConstraintMessage + absLogMessage;	
			absLogMessage_EN = (userMessage != null && !userMessage.trim().equals("") ? userMessage : "") + strConstraintMessage + absLogMessage_EN;
			
			strDetailsMessage = strAddConstraintMessage + strDetailsMessage;

			boolean messageLoggedToDb = false;
			// Always false here, because a ServerArchipelException returned or was rethrown at the
			// top of this method before reaching this point.
			boolean exceptionIsAlreadyLoggedToDatabase = (thr instanceof ServerArchipelException)?((ServerArchipelException)thr).isMessageLoggedToDb():false;	
			
			// An exhausted result set is an expected end-of-data condition, so it is never written
			// to the local log or the database.
			if (writeToLog &&
					(
							sqlErrorCode != EXHAUSTED_RESULTSET &&
							!( thr instanceof ExhaustedResultSetException)
					)
			) { 

				getErrorLog().add(strUserName, strMessage, strDetailsMessage, thr);

				//see if exception is already logged to db
				if (ServerMgr.databaseLogging) {
					if (writeMessageToDatabase&&!exceptionIsAlreadyLoggedToDatabase) {
						writeMessageToDatabase(session, strUserName, absLogMessage, absLogMessage_EN, strDetailsMessage, thr);
						messageLoggedToDb = true;
					}
				}
			}

			// Expected data conditions (duplicate key, primary key, no data, parent/child
			// integrity, exhausted result set) are kept out of the server UI; everything else is
			// shown there too.
			if (serverUI!=null&&
					(sqlErrorCode != EXHAUSTED_RESULTSET&&
							!( thr instanceof ExhaustedResultSetException)&&
							sqlErrorCode != DUP_VAL_ON_INDEX && 
							!(thr instanceof UniqueConstrainedException) &&
							sqlErrorCode != PRIMARY_KEY_VIOLATED && 
							!(thr instanceof UniqueConstrainedException) &&							
							sqlErrorCode != NO_DATA_FOUND && 
							!(thr instanceof NoDataFoundException) &&
							sqlErrorCode != INTEGRITY_CONSTRAINT_PARENT && 
							!(thr instanceof IntegrityConstraintException) &&
							sqlErrorCode != INTEGRITY_CONSTRAINT_CHILD && 
							!(thr instanceof IntegrityConstraintException) 
							)
			) {
				
				getErrorLog();
				serverUI
						.addMessage(MessageQueueThread.formatException(false,
								false, false, strUserName, strMessage,
								strDetailsMessage, null));
				
				//see if exception is already logged to db
				if (ServerMgr.databaseLogging) {
					// messageLoggedToDb keeps the UI branch from writing a second database row
					// when the log branch above already wrote one.
					if (writeMessageToDatabase&&!exceptionIsAlreadyLoggedToDatabase&&!messageLoggedToDb) {
						writeMessageToDatabase(session, strUserName, absLogMessage, absLogMessage_EN, strDetailsMessage, null);
						messageLoggedToDb = true;
					}
				}
			}

			// The error code picks the exception type; the first matching branch wins, so a code
			// shared by two constants is mapped by the earlier test. Codes set to -1 for a server
			// type never match a real vendor code.
			if (throwException) {
				if (sqlErrorCode == DUP_VAL_ON_INDEX)

					throw new UniqueConstrainedException(strMessage,
							strDetailsMessage, messageLoggedToDb);
				else if (sqlErrorCode == RESOURCE_BUSY_NOWAIT)

					throw new ResourceBusyException(strMessage,
							strDetailsMessage, messageLoggedToDb);
				else if (sqlErrorCode == DEADLOCK_DETECTED)

					throw new DeadlockException(strMessage,
							strDetailsMessage, messageLoggedToDb);
				else if (sqlErrorCode == NO_DATA_FOUND)

					throw new NoDataFoundException(strMessage,
							(strDetailsMessage == null || strDetailsMessage.equals("")) ? "ORA-01403: " + res.getString("msgNoDataFound") : strDetailsMessage,
							messageLoggedToDb);
				else if (sqlErrorCode == TOO_MANY_ROWS)

					throw new TooManyRowsException(strMessage,
							strDetailsMessage, messageLoggedToDb);
				else if (sqlErrorCode == ZERO_DIVIDE)

					throw new ZeroDivideException(strMessage,
							strDetailsMessage, messageLoggedToDb);
				else if (sqlErrorCode == INVALID_NUMBER)

					throw new InvalidNumberException(strMessage,
							strDetailsMessage, messageLoggedToDb);
				else if (sqlErrorCode == INTEGRITY_CONSTRAINT_PARENT)

					throw new IntegrityConstraintException(strMessage,
							strDetailsMessage, messageLoggedToDb);
				else if (sqlErrorCode == INTEGRITY_CONSTRAINT_CHILD)

					throw new IntegrityConstraintException(strMessage,
							strDetailsMessage, messageLoggedToDb);
				else if (sqlErrorCode == EXHAUSTED_RESULTSET)
					throw new ExhaustedResultSetException(strMessage,
							strDetailsMessage, messageLoggedToDb);
				else if (sqlErrorCode == SEQ_NEXTVAL_FAILURE)
					throw new SeqNextValFailure(res
							.getString("Msg_max_sequence"), res
							.getString("Msg_max_sequence"), messageLoggedToDb);

				else if (sqlErrorCode == SEQ_NOT_FOUND)

					throw new SequenceNotFound(strMessage , 
							strDetailsMessage, messageLoggedToDb);

				else if (sqlErrorCode == PRIMARY_KEY_VIOLATED )
					

					throw new UniqueConstrainedException (strMessage , 
							strDetailsMessage, messageLoggedToDb);
				
				else if (sqlErrorCode == INSUFFICIENT_PRIVILEGES )
					

					throw new DbLoginException (INSUFFICIENT_PRIVILEGES, strMessage , 
							strDetailsMessage, messageLoggedToDb);
				
				else if (sqlErrorCode == INVALID_USERNAME_OR_PASSWORD )
					throw new DbLoginException (INVALID_USERNAME_OR_PASSWORD, strMessage , 
							strDetailsMessage, messageLoggedToDb);
				
				else if (sqlErrorCode == CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA )
					throw new DbLoginException (CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA, strMessage , 
							strDetailsMessage, messageLoggedToDb);
				
				else if (sqlErrorCode == CONNECTION_CLOSE )
					throw new DbConnectionClose (CONNECTION_CLOSE, strMessage , 
							strDetailsMessage, messageLoggedToDb);


				else if (thr instanceof RuntimeException) {
					// Unmapped runtime exceptions are rethrown unchanged; only unmapped checked
					// exceptions are wrapped.
					throw (RuntimeException) thr;
				} else // any other checked exception
					throw new ServerArchipelException(strMessage,
							strDetailsMessage, messageLoggedToDb);

			} else if (thr instanceof RuntimeException) {
				// Even when throwException is false, a runtime exception is still rethrown; only
				// checked exceptions are swallowed.
				throw (RuntimeException) thr;
			}
		}
	}

	public static void writeMessageToDatabase(String strMessage, int logPriority) {
		if (!ServerMgr.databaseLogging)
			return;
		if (strMessage != null && !strMessage.trim().equals("")) {
			writeMessageToDatabase(logPriority, null , null, strMessage, null, null, null);
		}
	}

	// Used for writing messages in db only

	public static void writeMessageToDatabase(Session session, String strUserName, String strMessage, String strMessage_EN, String strDetailsMessage, Throwable thr) {
		// -1 marks an error entry: the text is formatted with user and details, and stored with
		// priority 3, or 4 when a throwable is given.
		writeMessageToDatabase(-1 , session, strUserName, strMessage, strMessage_EN, strDetailsMessage, thr);
	}

	public static void writeMessageToDatabase(int logPriority, Session session, String strUserName, String strMessage, String strMessage_EN, String strDetailsMessage, Throwable thr) {

		if (!ServerMgr.databaseLogging)
			return;

		// Class-wide lock serializes database log writes from all threads.
		synchronized (ExceptionHandlerServer.class) {
			try {
				String userNameToStore = null;
				// The internal "system" user and blank names are stored as null.
				if (strUserName != null
						&& !strUserName.trim().equalsIgnoreCase(USER_SYSTEM)) {
					userNameToStore = strUserName.trim();
					if (userNameToStore != null && userNameToStore.trim().equalsIgnoreCase("")) 					
						userNameToStore = null;
				}

				String line = null;
				if (logPriority <= 0) {
					getErrorLog();
					line = MessageQueueThread.formatException(false, false,
							false, userNameToStore, strMessage, strDetailsMessage,
							null, false); //no time stamp
				} else {
					line = strMessage;
				}
				
				String line_EN = null;
				if (logPriority <= 0) {
					getErrorLog();
					line_EN = MessageQueueThread.formatException(false, false,
							false, userNameToStore, strMessage_EN, strDetailsMessage,
							null, false); //no time stamp
				} else {
					line_EN = strMessage;
				}

				// errors carrying a throwable are always stored with priority 4
				int priority = (logPriority <= 0) ? 3 : logPriority;
				if (thr != null) {
					priority = 4;
				}
				
				try {
					AppServer appSrv = AppServer.getInstance();
					if (appSrv != null) {
						appSrv.writeGeneralLogMessage(session, priority, line, thr);
					}
				} catch (Exception ex) {
					// failures of the database log itself are ignored
				}
			} catch (Exception ex) {
				// Database logging is turned off while the failure is handled, so the nested log
				// call cannot recurse back into this method; it is switched on again afterwards.
				writeMessageToDatabase = false;
				
				handleWithLogOnly(ex, "Error writing log into DB!");

				writeMessageToDatabase = true;
			}
		}
	}

	private static void showDialog(Dialog parent, Exception exc,
			String userMessage) {
		// development mode
		if (workingMode == DEBUG_WORKING_MODE)
			exc.printStackTrace();

		String user = (userMessage != null && userMessage.length() != 0) ? userMessage
				: "";
		String details = " ";

		if (exc instanceof ServerArchipelException) {
			user += "\n" + exc.getMessage();
			details = " " + ((ServerArchipelException)exc).getOriginalMessage();
		} else {
			details = exc.getMessage();
			if (details == null)
				details = exc.toString();
		}

		// The dialog is always parented on the stored parentFrame, not on the parent argument.
		new DlgError(parentFrame, user, details);
	}

	private static void showDialog(Frame parent, Exception exc,
			String userMessage) {
		// development mode
		if (workingMode == DEBUG_WORKING_MODE)
			exc.printStackTrace();

		String user = (userMessage != null && userMessage.length() != 0) ? userMessage
				: "";
		String details = " ";

		if (exc instanceof ServerArchipelException) {
			user += "\n" + exc.getMessage();
			details = " " + ((ServerArchipelException)exc).getOriginalMessage();
		} else {
			details = exc.getMessage();
			if (details == null)
				details = exc.toString();
		}

		// As above, the parent argument is not used for the dialog.
		new DlgError(parentFrame, user, details);
	}

	private static long usedMemory() {
		return Runtime.getRuntime().totalMemory()
				- Runtime.getRuntime().freeMemory();
	}

	/**
	 * Display memory used.
	 */
	public static void displayTimeAndMemory(boolean cleanUp) {
		displayTimeAndMemory(cleanUp, "");
	}

	/**
	 * Display memory used.
	 */
	public static void displayTimeAndMemory(boolean cleanUp, String msgPlace) {
		try {
			if (cleanUp)
				ABSUtil.runGC();
		} catch (Exception e) {
			handleWithLogOnly(e, "");
		}
		long totalMemory = Runtime.getRuntime().totalMemory();
		long crtMemoryValue = totalMemory - Runtime.getRuntime().freeMemory();
		// Priority 5 for memory reports. Example: 3,145,728 bytes used shows as 3072 Kb = 3 Mb;
		// the divisions truncate.
		addToLogOnly(
				msgPlace + "MEMORY AT ="
					+ Calendar.getInstance().getTime()
					+ ": Used/Total "
					+ (cleanUp ? " after calling gc" : "") + "="
					+ crtMemoryValue + " (" + crtMemoryValue / (1024)
					+ " Kb = " + crtMemoryValue / (1024 * 1024) + " Mb)"
					+ " /" + totalMemory + " (" + totalMemory / (1024)
					+ " Kb = " + totalMemory / (1024 * 1024) + "Mb)", 5);
	}

	/**
	 * Must run before any handle call: until then every code constant is 0, and a vendor code of 0
	 * would match DUP_VAL_ON_INDEX. Type 0 loads Oracle codes, type 1 another set; other values
	 * leave the constants unchanged.
	 */
	public static void initSQLExceptions(int serverType) {
		dbServerType = serverType;
		if (dbServerType==0){

			// ORA-00001. unique constraint violated
			DUP_VAL_ON_INDEX = 1;
			// ORA-00054: resource busy and acquire with NOWAIT specified
			RESOURCE_BUSY_NOWAIT = 54;
			// ORA-00060: deadlock detected while waiting for resource
			DEADLOCK_DETECTED = 60;
			// ORA-01403. no data found
			NO_DATA_FOUND = 1403;
			// ORA-01422. exact fetch returns more than requested number of rows
			TOO_MANY_ROWS = 1422;
			// ORA-01476: divisor is equal to zero
			ZERO_DIVIDE = 1476;
			// ORA-01722: invalid number
			INVALID_NUMBER = 1722;
			// ORA-02291: integrity constraint violated - parent key not found
			INTEGRITY_CONSTRAINT_PARENT = 2291;
			// ORA-02292: integrity constraint violated - child record found
			INTEGRITY_CONSTRAINT_CHILD = 2292;
			// ORA-17011: ResultSet is exhausted
			EXHAUSTED_RESULTSET = 17011;
			// ORA-08004: invalid sequence number 
			SEQ_NEXTVAL_FAILURE = 8004;
			// ORA-02289: sequence does not exist
			SEQ_NOT_FOUND = 2289;
			// not used for this server type
			PRIMARY_KEY_VIOLATED = -1;
			
			// ORA-01031: insufficient privileges
			INSUFFICIENT_PRIVILEGES = 1031;
			// ORA-01017: invalid username/password;
			INVALID_USERNAME_OR_PASSWORD = 1017;
			// ORA-28009: connection as SYS should be as SYSDBA
			CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA = 28009;
			
			CONNECTION_CLOSE = 17008;
			
			INVALID_COLUMN_TYPE = 17004;
			
			TABLE_DOES_NOT_EXISTS = 942;
		}
		
		if (dbServerType==1){
			
			DUP_VAL_ON_INDEX = 2601;
			
			// -1 disables this mapping, since it never equals a vendor error code.
			RESOURCE_BUSY_NOWAIT = -1;
			
			DEADLOCK_DETECTED = 1205;
			
			NO_DATA_FOUND = 30001;
			
			TOO_MANY_ROWS = 512;
			
			ZERO_DIVIDE = 8134;
			
			INVALID_NUMBER = 245;
			
			INTEGRITY_CONSTRAINT_PARENT = 547;
			
			INTEGRITY_CONSTRAINT_CHILD = 30004;
			
			EXHAUSTED_RESULTSET = 30010;
			
			SEQ_NEXTVAL_FAILURE = 30002;
			
			SEQ_NOT_FOUND = 30003;
			
			PRIMARY_KEY_VIOLATED = 2627;
			
			// login errors are not mapped for this server type
			INSUFFICIENT_PRIVILEGES = -1;
			INVALID_USERNAME_OR_PASSWORD = -1;
			CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA = -1;
			
			CONNECTION_CLOSE = -1;
		}
	}

	public static void createExecutedTransactionsLog(String pathFile,
			String aFileNamePostFix) throws ServerArchipelException {
		try {
			// The file is opened only once; later calls keep the existing writer. The file is
			// truncated on open (append is false).
			if (fileOutputExecutedTransactions == null) {
				// The date suffix is used only when no postfix is given.
				String fileNamePostFix = ABSUtil.getCurrentDateToString();
				if (aFileNamePostFix != null)
					fileNamePostFix = aFileNamePostFix;
				fileOutputExecutedTransactions = new OutputStreamWriter(
						new FileOutputStream(pathFile + File.separatorChar
								+ "ExecutedTransactionsLog_" + fileNamePostFix
								+ ".log", false));
			}
		} catch (Exception ex) {
			handle(ex, " ", null, Locale.getDefault());
		}
	}

	public static void writeInExecutedTransactionsLog(String s) {
		try {
			// A null argument throws NullPointerException here, which is caught and logged below.
			if (s.equals(""))
				return;
			if (fileOutputExecutedTransactions == null)
				return;
			fileOutputExecutedTransactions.write(s);
			fileOutputExecutedTransactions.write("\r\n");
			// Flushed after each line so entries survive an abrupt stop.
			fileOutputExecutedTransactions.flush();
		} catch (Exception ex) {
			handleWithLogOnly(ex, " ");
		}
	}

	public static void closeExecutedTransactionsLog()
			throws ServerArchipelException {
		try {
			// The closing line is written before the writer is closed; it is silently skipped if
			// no log was created.
			writeInExecutedTransactionsLog("Logging disabled...");
			if (fileOutputExecutedTransactions != null)
				fileOutputExecutedTransactions.close();
			fileOutputExecutedTransactions = null;
		} catch (Exception ex) {
			handle(ex, " ", null, Locale.getDefault());
		}
	}

	public final static String NODATAFOUND_EXCEPTION_WARNING_TAG = "No data found Exception Warning";

}
