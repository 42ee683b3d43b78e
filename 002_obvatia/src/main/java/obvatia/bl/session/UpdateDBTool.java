package obvatia.bl.session;

import obvatia.bl.IServerMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.callback.CallbackObject;
import obvatia.dal.session.DBTool;
import obvatia.dal.session.DBToolOracle;
import obvatia.dal.session.DBToolSQLHelper;
import obvatia.dal.session.DBToolUtils;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.DlgAdminTool;
import obvatia.forms.FrameServer;
import obvatia.forms.MainUI;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.JABSProgressBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.NamingException;
import javax.swing.JOptionPane;

/**
 * This class obtains a list of files from a specified directory and executes them one after
 * the other. Currently, execution means running a program on the command line with the file
 * name as a parameter. It is coded to execute .sql scripts in a pre-defined folder against an Oracle 
 * or MSSQL Server database. The SQL scripts under processing are stored in the DB for tracking.
 * 
 * @see obvatia.dal.session.DBTool
 */
public class UpdateDBTool  {

	private String dbSID = null;		
	private String dbUser = null;
	private String dbPassword = null;
	private String dbServerName = null;
	private File sqlScriptsDir = null;
	private String databaseHomeDir = null;
	private String dbUpdateType = null;
	IServerMgr serverMgr;
	protected DBToolSQLHelper dbToolSQLHelper;

	/**
	 * Constructs the tool and binds it to the previously logged-in server.
	 * @param dbSID - the SID of the database being queried.
	 * @param dbUser - the user name under which to access the database.
	 * @param dbPassword - the password.
	 * @param dbServerName - the Server name.
	 * @param sqlScriptsDir - directory of the scripts.
	 * @param updateType - Database update type, e.g. 'procedure'.
	 */
	public UpdateDBTool(String dbSID, 
			String dbUser, 
			String dbPassword, 
			String dbServerName,
			File sqlScriptsDir,
			String updateType) throws RemoteException, NamingException	{
		
		/*
		 * If we are running on a remote client in the Client/Server model then 
		 * grab the Remote IServerMgr interface object from the calling frame object. 
		 * Local calls to server will go directly to the ServerMgr object through methods 
		 * made public through the ServerMgr Singleton.
		 */
		if (FrameServer.isRemoteServer()){
			this.serverMgr = MainUI.getServerManager();
		}
		else {
			this.serverMgr = ServerMgr.getInstance();
		}		
		
		this.dbSID = dbSID;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		this.dbServerName = dbServerName;
		this.sqlScriptsDir = sqlScriptsDir;
		this.dbUpdateType = updateType;
		
		try {
			databaseHomeDir = serverMgr.getDatabaseHomeDir();	
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		dbToolSQLHelper = Main.getBean(DBToolSQLHelper.class);
	}
	
	
	
	/**
	 * Return a collection of script files in the folder for cleanup purposes
	 * @throws ServerArchipelException 
	 */
	private ArrayList getTempFilesToDelete () throws ServerArchipelException {
		
		ArrayList scripts = new ArrayList();
		
		try {
			
			FilenameFilter ff = new FilenameFilter () {
				public boolean accept (File dir, String name) {
					return name.toLowerCase().startsWith("script_".toLowerCase())
						&& name.toLowerCase().endsWith(".tmp");
				}
			};
			
			File [] files = sqlScriptsDir.listFiles(ff);
			
			if (files != null) {
				for (int i = 0; i < files.length; i++) 
					scripts.add (files[i]);
			}
			
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
		}
		
		return scripts;
	}


	/**
	 * Error codes (returnCode):
	 * <code>0 - Success</code><br>
	 * <code>1 - Exception thrown while running the scripts</code><br>
	 * otherwise the exit code of the failed script run.
	 */
	public void executeScripts(Object parentObj, List<File> scriptsToRun, JABSProgressBar progressBar, 
							   boolean disposeProgressBar) throws DBToolException {
		
		String scriptName = "";
		String logName = "";
		int errorCode = 0;
		
		// the database home directory is read from server.properties
		
		if (databaseHomeDir == null) {
			throw new DBToolException (
					"OracleHome must be defined in server.properties file!", "");
		}
		
		try {
			
			if (scriptsToRun != null && scriptsToRun.size() > 0) {
				
				Iterator<File> it = scriptsToRun.iterator();
				boolean reportError = true;
				
				while (it.hasNext()) {
										
					File currentScript = it.next();
					scriptName = currentScript.getName();
	
					String command = "";
					
					if (serverMgr.getServerType() == 0) {
						command = executeScriptOracle(currentScript);
					}
					
					if (serverMgr.getServerType() == 1) {
						command = executeScriptMSSql(currentScript);
					}
	
					if (progressBar != null) progressBar.setTitle("Run script " + scriptName);
				
					try { 
					
						errorCode = executeOneCommand (command, serverMgr.getServerType() == 1);
						serverMgr.saveScriptContent (currentScript);
		
						if (progressBar != null) progressBar.increment();
						if (progressBar != null) progressBar.repaint();
						
						if (errorCode == 0) {
							
							File script = new File (sqlScriptsDir + String.valueOf(File.separatorChar) + scriptName);							
							File renameToScript = new File (ABSFolders.getInstance().getSQLScriptsCompletedFolder() + scriptName);

							boolean b = false;
							if (renameToScript.exists() && !renameToScript.getAbsolutePath().equals(script.getAbsolutePath()))
								b = renameToScript.delete();
							
							b = script.renameTo(renameToScript);

							if (!b) {
								if (reportError) {
									String errMessage = "Scripts can't be moved to 'Completed' folder. Please check access rights!";
									
									serverMgr.addToLog (errMessage);
									
									if (progressBar != null) {
										progressBar.setModal (false);
										JOptionPane.showMessageDialog(progressBar, errMessage, "", 
												JOptionPane.INFORMATION_MESSAGE);
										progressBar.setModal (true);
									}
									
									reportError = false;
								}							
							}	

						} else
							break;
						
					} catch (Exception ex) {
						try {
							this.serverMgr.handleWithLogOnly(ex, "Skipped running " + currentScript + " due to incorrect file name " + ex.getMessage());
						} catch (Exception x) {
							ExceptionHandlerServer.handleWithLogOnly(x, "");
						}
						errorCode = 1;
						break;
					}										
				}
			}
			
			if (dbUpdateType.compareToIgnoreCase("procedure") == 0) {
				/*
				 *	Delete client created temp files if any modified/deleted
				 */
				try {
					ArrayList tmpFiles = this.getTempFilesToDelete();
					Iterator it = tmpFiles.iterator();
					boolean b = false;
					while (it.hasNext()) {
						b = ((File)it.next()).delete();
					}
				} catch (Exception x) {
					ExceptionHandlerServer.handleWithLogOnly(x, "");
				}

			}
			
			if (errorCode != 0) {
				// Set log name
				logName = ABSFolders.getInstance().getSQLScriptsLogFolder() + scriptName.substring (0, scriptName.length()-3) + "log";
			}

		} catch (Exception ex) {
			
			errorCode = 1;
			
			try {				
				serverMgr.addToLog ("!!! Fail to run " + scriptName + "!\n" + ex.getMessage());
			} catch (Exception x) {
				ExceptionHandlerServer.handleWithLogOnly(x, "");
			}
								
		} finally {
			if (parentObj instanceof DlgAdminTool) {
				DlgAdminTool.setValues(scriptName, errorCode, logName);
			} 
			if (parentObj instanceof DBTool) {
				DBTool.setValues(scriptName, errorCode, logName);
			}
			
			if (progressBar != null && disposeProgressBar) progressBar.dispose();
		}
	}
	
	
	/**
	 * Constructs and returns the command file.
	 * @param currentScript - the current script.
	 * @return String - the command line required to execute the command file for the script.
	 */
	public String executeScriptOracle(File currentScript) throws Exception {
								
		rewriteCommandFileOracle (currentScript);		
		
		this.serverMgr.addToLog ("... running " + currentScript.getPath());	
										
		return databaseHomeDir + File.separatorChar + "bin" + File.separatorChar + "sqlplus "
				+ dbUser + "@" + this.serverMgr.getDBConnectionURL() + " @" + sqlScriptsDir
				+ String.valueOf(File.separatorChar) + "command.file";					
	}
	
	
	/**
	 * Constructs and returns the command file.
	 * @param currentScript - the current script.
	 * @return String - the command line required to execute the command file for the script.
	 */
	public String executeScriptMSSql(File currentScript) throws Exception {					
		
		rewriteCommandFileMSSql(currentScript);
		
		this.serverMgr.addToLog("... running " + currentScript.getPath());
										
		return "osql -U " + dbUser + " -S " + dbServerName + " -d " + dbSID + " -e -n -b -i " 
				+ sqlScriptsDir + String.valueOf(File.separatorChar) + "command.file" 
				+ " -o " + sqlScriptsDir + String.valueOf(File.separatorChar) + "command.log" + " -P";
	}
	
	
	/**
	 * Executes the command line.
	 * @param command - the command line to execute.
	 * @return int - the exit code of the process, or 1 if the error stream is checked and not empty.
	 * @throws Exception 
	 */
	private int executeOneCommand (String command, boolean checkErrorStream) throws Exception {	
		
		Runtime rt = Runtime.getRuntime();
		Process process = null;
		
			// the password reaches the tool neither on its command line nor in its command file: osql takes it from
			// OSQLPASSWORD (its -P given without one), sqlplus from its input, where it asks for it
			List<String> environment = new ArrayList<String>();
			for (Map.Entry<String, String> variable : System.getenv().entrySet()) {
				environment.add(variable.getKey() + "=" + variable.getValue());
			}
			environment.add("OSQLPASSWORD=" + dbPassword);
			process = rt.exec(command, environment.toArray(new String[0]));
			if (serverMgr.getServerType() == 0) {
				OutputStream input = process.getOutputStream();
				input.write((dbPassword + System.lineSeparator()).getBytes(Charset.defaultCharset()));
				input.close();
			}
			// any error message?
	        StreamGobbler errorGobbler = new StreamGobbler(ExceptionHandlerServer.getErrorLog(),process.getErrorStream());
			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(ExceptionHandlerServer.getErrorLog(),process.getInputStream());
			// kick them off
			errorGobbler.start();
			outputGobbler.start();
			int ret = process.waitFor();
			// in the Mssql case we should check the error stream for error messages.
			if (checkErrorStream && !errorGobbler.isEmpty()) {
				return 1;
			}
			return ret;
	}
	
	
	/**
	 * Re-writes the command file to either create the procedure or run
	 * an arbitrary script file.
	 * @param script - the current script.
	 */
	private void rewriteCommandFileOracle(File script) throws ServerArchipelException {			
						
		String scriptName = script.getName();
		String abssoluteName = script.getAbsolutePath();
		File f = new File (sqlScriptsDir + String.valueOf(File.separatorChar) + "command.file");	
		
		OutputStream fileOutput = null;
		
		int scriptType = 1;
		if (scriptName.startsWith("Plsql_")) scriptType = 2;
		if (scriptName.startsWith("System_Settings")) scriptType = 3; 		
		if ((scriptName.startsWith("Script_") || scriptName.startsWith("deleteITables")) 
				&& dbUpdateType.compareToIgnoreCase("procedure") == 0) scriptType = 4;
		
		String [] line = new String [25];
		String logName = getNewLogFileName (ABSFolders.getInstance().getSQLScriptsLogFolder(), scriptName);
		int i = 0;
	
		try {
			
			// simple script
			  
			if (scriptType == 1 || scriptType == 3) {
				
				line[i++] = "whenever sqlerror exit sql.sqlcode\r\n"	;
				line[i++] = "set echo on\r\n";
				line[i++] = "set define off\r\n";		
				line[i++] = "spool " + logName + "\r\n";				
				line[i++] = "\r\ndeclare\r\n";
				line[i++] = "begin\r\n";
				line[i++] = "  insert into " + this.dbUser + ".sqlscript (scriptname, issuccessful, createddate)"
							+ " values ('" + scriptName + "', 'N', sysdate);\r\n";
				line[i++] = "exception when dup_val_on_index then \r\n";  
				line[i++] = "  update " + this.dbUser + ".sqlscript set issuccessful = 'N', modifieddate = "
							+ "sysdate where scriptname = '" + scriptName + "';\r\n";
				line[i++] = "end;\r\n";
				line[i++] = "/\r\n";		
				line[i++] = "commit;\r\n\r\n";		
				line[i++] = "@\"" + abssoluteName + "\"\r\n";				
				line[i++] = "\r\nupdate " + this.dbUser + ".sqlscript set issuccessful = 'Y' "
							+ "where scriptname = '" + scriptName + "';\r\n";		
				line[i++] = "commit;\r\n";	
				line[i++] = "set define on\r\n";
				line[i++] = "set echo off\r\n";
				line[i++] = "spool off\r\n";
				line[i++] = "exit\r\n";						
			}		

			if (scriptType == 2) {
				
				// PL/SQL script, run without stopping on sql errors
				
				line[i++] = "set echo on\r\n";
				line[i++] = "set define off\r\n";						
				line[i++] = "spool " + logName + "\r\n";
				line[i++] = "\r\ndeclare\r\n";
				line[i++] = "begin\r\n";
				line[i++] = "  insert into " + this.dbUser + ".sqlscript (scriptname, issuccessful, createddate)"
							+ " values ('" + scriptName + "', 'N', sysdate);\r\n";
				line[i++] = "exception when dup_val_on_index then \r\n";  
				line[i++] = "  update " + this.dbUser + ".sqlscript set issuccessful = 'N', modifieddate = "
							+ "sysdate where scriptname = '" + scriptName + "';\r\n";
				line[i++] = "end;\r\n";
				line[i++] = "/\r\n";
				line[i++] = "@\"" + abssoluteName + "\"\r\n";						
				line[i++] = "\r\nupdate " + this.dbUser + ".sqlscript set issuccessful = 'Y' "
							+ "where scriptname = '" + scriptName + "';\r\n";		
				line[i++] = "set define on\r\n";
				line[i++] = "set echo off\r\n";
				line[i++] = "spool off\r\n";
				line[i++] = "exit\r\n";						
				line[i++] = "\r\n";	
				line[i++] = "\r\n";	
				line[i++] = "\r\n";									
			}
			
			if (scriptType == 4) {
				// script wrapped into a clob and executed by Pack_Script.execScriptFile
				
				BufferedReader in = null;
	      BufferedWriter out = null;
	      
	      try {
	      	
	      	File tempFile = File.createTempFile(scriptName.substring(0, scriptName.indexOf(".sql") + 1), ".tmp", sqlScriptsDir);        
	        tempFile.deleteOnExit();
	        
					Path path = Paths.get(abssoluteName);	      		
	      	in = Files.newBufferedReader(path, Charset.defaultCharset());

	      	path = Paths.get(tempFile.getAbsolutePath());
	      	out = Files.newBufferedWriter(path, Charset.defaultCharset());        	
	      	
	        String str;

	        out.write("declare\r\nc clob := '';\r\nbegin\r\n");
	      	out.write("dbms_output.enable(100000);\r\nc := c || '");

	        while ((str = in.readLine()) != null) {
	          if (str.contains("--section break")) out.write("';\r\nc := c || '");
	          if (!str.trim().equalsIgnoreCase("/"))
	            out.write(str.replaceAll("'", "''") + '\r' + '\n');
	        }

	        out.write("';\r\n");
	        out.write(this.dbUser + ".Pack_Script.execScriptFile(c);\r\nend;\r\n/");
	      		
				line[i++] = "whenever sqlerror exit sql.sqlcode\r\n"	;
				line[i++] = "set echo on\r\n";
				line[i++] = "set define off\r\n";						
				line[i++] = "spool " + logName + "\r\n";
				line[i++] = "\r\ndeclare\r\n";
				line[i++] = "begin\r\n";
				line[i++] = "  insert into " + this.dbUser + ".sqlscript (scriptname, issuccessful, createddate)"
							+ " values ('" + scriptName + "', 'N', sysdate);\r\n";
				line[i++] = "exception when dup_val_on_index then \r\n";  
				line[i++] = "  update " + this.dbUser + ".sqlscript set issuccessful = 'N', modifieddate = "
							+ "sysdate where scriptname = '" + scriptName + "';\r\n";
				line[i++] = "end;\r\n";
				line[i++] = "/\r\n";		
				line[i++] = "commit;\r\n\r\n";		
				line[i++] = "set serveroutput on size 100000\r\n";				
				line[i++] = "@\"" + tempFile.getAbsolutePath() + "\"\r\n";
				line[i++] = "\r\nset serveroutput off\r\n";
				line[i++] = "update " + this.dbUser + ".sqlscript set issuccessful = 'Y' "
							+ "where scriptname = '" + scriptName + "';\r\n";		
				line[i++] = "commit;\r\n";	
				line[i++] = "set define on\r\n";
				line[i++] = "set echo off\r\n";
				line[i++] = "spool off\r\n";
				line[i++] = "exit\r\n";																
	      	
	      } catch (IOException x) {
	      	this.serverMgr.handleWithLogOnly(x, "Error while writing command file for script " + scriptName + "\n");
	      	throw new ServerArchipelException ("Error while writing command file!", x.getMessage());
	      } finally {
	        try {
	        	if(in!=null) in.close();
	        	if(out!=null) out.close();
	        } catch (Exception ex) {
						this.serverMgr.handleWithLogOnly(ex,"");
	        }
	      }
			}

			boolean b = false;
			// delete the previous command file
			b = f.delete();
			try {
				// create a new empty file for the next command
				b = f.createNewFile();
			} catch (Exception ex) {
				throw new ServerArchipelException("Command file can not be created: " + ex.getMessage(), ex.getMessage());
			}
			
			// open the empty file for writing
			Path path = Paths.get(f.getAbsolutePath());
			fileOutput = Files.newOutputStream(path);
		
			// write the command to the command file
			for (i=0 ; i<line.length; i++) {
				if (line[i] != null) {
					fileOutput.write(line[i].getBytes(Charset.defaultCharset()));
				}
			}
		
			fileOutput.flush();
					
		} catch (IOException ex) {
			try {
				this.serverMgr.handle(ex);
			} catch (Exception x) {
				ExceptionHandlerServer.handleWithLogOnly(x, "");
			}
		} finally {
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (Exception ex) {
					try {
						this.serverMgr.handle(ex);
					} catch (Exception x) {
						ExceptionHandlerServer.handleWithLogOnly(x, "");
					}
				}
			}
		}
	}
	
	
	/**
	 * Re-writes the command file to either create the procedure or run
	 * an arbitrary script file.
	 * @param script - the current script.
	 */
	private void rewriteCommandFileMSSql(File script) throws ServerArchipelException {
				
		String scriptName = script.getName();	
		String abssoluteName = script.getAbsolutePath();
		File f = new File (sqlScriptsDir + String.valueOf(File.separatorChar) + "command.file");
		
		OutputStream fileOutput = null;
		boolean duplicateFile = false;
		// TSQL_views scripts are run several times in a row
		if (scriptName.startsWith("TSQL_views"))
			duplicateFile = true;
		
		int scriptType = 1;
		if (scriptName.startsWith("TSQL_")) scriptType = 2;
		if (scriptName.startsWith("System_Settings")) scriptType = 3; 
		
		String [] line = new String [8];
		String logName = getNewLogFileName (ABSFolders.getInstance().getSQLScriptsLogFolder(), scriptName);
		int i = 0;
		
		try {
		 
			String osqlCommand = "osql -U " + dbUser + " -S " + dbServerName + " -d " + dbSID + " -e -n" +
									// Run in 'batch mode' for simple scripts; this will stop processing 
									// immediately when an error in a batch is encountered. 
									(scriptType == 1||scriptType == 3 ? " -b" : "") + " -i " + 
									 abssoluteName 
									 + " -o " + logName.replace (' ', '_') 									 
									 + " -r 1 -P";
		
			if (scriptType == 1 || scriptType == 3) {	
				
				line[i++] = "set ansi_nulls on\r\n";
				line[i++] = "go\r\n";			
				line[i++] = "!!" + osqlCommand + "\r\n";	
				line[i++] = "set ansi_nulls on\r\n";	
				line[i++] = "select * from sqlscript where scriptname = '" + scriptName + "' and issuccessful != 'Y';\r\n" ;		
				line[i++] = "EXIT (SELECT @@ROWCOUNT)\r\n";
				line[i++] = "go\r\n";
				line[i++] = "\r\n";	
				
			}
	
			if (scriptType == 2) {
				
				line[i++] = "set ansi_nulls on\r\n";
				line[i++] = "go\r\n";				
				line[i++] = "!!" + osqlCommand + "\r\n";	
				if (duplicateFile) {
					line[i++] = "!!" + osqlCommand + "\r\n";	
					line[i++] = "!!" + osqlCommand + "\r\n";	
					line[i++] = "!!" + osqlCommand + "\r\n";	
				}
				line[i++] = "set ansi_nulls on\r\n";
				line[i++] = "go\r\n";
				if (!duplicateFile) {
					line[i++] = "\r\n";
					line[i++] = "\r\n";	
					line[i++] = "\r\n";	
				}									
			}
			
			boolean b = false;
			// delete the previous command file
			b = f.delete();
			// create a new empty file for the next command
			b = f.createNewFile();
			// open the empty file for writing
			Path path = Paths.get(f.getAbsolutePath());
			fileOutput = Files.newOutputStream(path);
			// write the command to the command file
			for (i=0 ; i<line.length; i++)
				fileOutput.write(line[i].getBytes(Charset.defaultCharset()));					
			
			fileOutput.flush();
					
		} catch (IOException ex) {
			try {
				this.serverMgr.handle(ex);
			} catch (Exception x) {
				ExceptionHandlerServer.handleWithLogOnly(x, "");
			}
		} finally {
			try {
				fileOutput.close();
			} catch (Exception ex) {
				try {
					this.serverMgr.handle(ex);
				} catch (Exception x) {
					ExceptionHandlerServer.handleWithLogOnly(x, "");
				}
			}
		}
	}
	
	
    private String getNewLogFileName(String path, String scriptName) throws DBToolException {
    	
    	String logName = scriptName.substring (0, scriptName.lastIndexOf(".")) + ".log";
    	
    	logName = logName.replace (' ', '_');

    	// delete the old log file
		File f = new File(path + logName);

		boolean result= true;
		if (f.exists()) result = f.delete();
		if (!result) throw new DBToolException ("Existing log file " + f.getAbsolutePath() + " can't be deleted.\r\n" 
	        		+ "Please check access permissions!", "");
    	
        return path + logName;  
    }
    
    
	/**
	 * Returns the conversion scripts for the current server version that are
	 * present in the scripts folder.
	 * 
	 * @throws ServerArchipelException 
	 */
	public List<File> getConversionScriptsToRun () throws ServerArchipelException {
		
		final List<File> scripts = new ArrayList<File>();
		
		try {
				
			VersionDto serverVersion = this.serverMgr.getServerVer();
					
			String version = serverVersion.getMajor() + "." + ABSUtil.LeftPad (serverVersion.getMinor(), 2, '0')
						+ "." + ABSUtil.LeftPad(serverVersion.getMicro(), 2, '0');
			
			String revisionNumberForScript = "";
			if (ABSUtil.hashToRevision.get(serverVersion.getHash()) != null)
				revisionNumberForScript = ABSUtil.hashToRevision.get(serverVersion.getHash()).toString();
			else
				revisionNumberForScript = serverVersion.getHash();
			
			final String [] template = {
					"deleteITables" + "." + revisionNumberForScript + ".sql",
					"EmptyITableDatabaseScript" + "." + revisionNumberForScript + ".sql",
					"Plsql_import_packages_" + version + "." + revisionNumberForScript + ".sql" };
			
			FilenameFilter ff = new FilenameFilter () {
				
				public boolean accept (File dir, String name) {
					return name.equalsIgnoreCase(template[0]);
				}
			};
			
			File [] files = sqlScriptsDir.listFiles(ff);
			
			if (files != null && files.length > 0) {
					scripts.add (files[0]);
			}
			
			ff = new FilenameFilter () {
				
				public boolean accept (File dir, String name) {
					return name.equalsIgnoreCase(template[1]);
				}
			};
			
			files = sqlScriptsDir.listFiles(ff);
			
			if (files != null && files.length > 0)
				scripts.add (files[0]);
			
			ff = new FilenameFilter () {
				
				public boolean accept (File dir, String name) {
					return name.equalsIgnoreCase(template[2]);
				}
			};
			
			files = sqlScriptsDir.listFiles(ff);
			
			if (files != null && files.length > 0)
				scripts.add (files[0]);
			
			if (scripts.size() > 0 && scripts.size() < 3) {
				
				for (int i = 0; i < template.length; i++) {
					
					File scriptChk = new File (sqlScriptsDir + String.valueOf(File.separatorChar) + template[i]);
					
					if (!scripts.contains(scriptChk)) 
						ExceptionHandlerServer.addToLog (template[i] + " is missing.", 2);					
				}
			}
			
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
		}
		
		return scripts;		
	}


	/**
	 * The consistency check of the database: each active check of DBCONSISTENCYCHECK is run and its finding written
	 * into the log DBConsistencyCheck_... of the log folder; false when a check fails.
	 */
	public boolean checkDatabaseConsistency(CallbackObject progress) {
		return dbToolSQLHelper.doCheck(progress, 0);
	}

	/** The update scripts (Script_*.sql) of a scripts folder. */
	private static final FilenameFilter UPDATE_SCRIPTS = (dir, name) -> name.startsWith("Script_") && name.endsWith(".sql");

	/**
	 * Checks that no update script (Script_*.sql) of a version that the database has run scripts of is missing, in
	 * the database or else in the scripts folder (of the current version only with checkCurVers): the last script
	 * of each version in the folder closes its range; a missing one is logged, and DBToolException thrown.
	 */
	public boolean checkMissingScripts(boolean checkCurVers, List<File> scriptsToRun) throws Exception {
		TreeMap<String, String> lastScriptList = new TreeMap<String, String>();
		File[] scripts = sqlScriptsDir.listFiles(UPDATE_SCRIPTS);
		for (File script : scripts != null ? scripts : new File[0]) {
			String version = DBToolUtils.getVersionMajorAndMinorFromScript(script.getName(), "last");
			String last = lastScriptList.get(version);
			if (last == null || DBToolUtils.convertScriptNameToNumber(script.getName()) > DBToolUtils.convertScriptNameToNumber(last)) {
				lastScriptList.put(version, script.getName());
			}
		}
		if (lastScriptList.isEmpty()) {
			return true;
		}
		String lastScriptRun;
		try {
			lastScriptRun = dbToolSQLHelper.getLastScriptRunIntoDB();
		} catch (NoDataFoundException e) {
			// the database has run no update script yet: it is new, and no script can be missing
			return true;
		}
		String[] dbVersion = DBToolUtils.getVersionMajorAndMinorFromScript(lastScriptRun, "last").split("\\.");
		return dbToolSQLHelper.getMissingScripts(checkCurVers, scriptsToRun, sqlScriptsDir, lastScriptList,
				new VersionDto(Integer.parseInt(dbVersion[0]), Integer.parseInt(dbVersion[1]), 0, null), serverMgr.getServerVer());
	}

	/**
	 * Starts the tool on its own: on the server's database settings (server.properties) and the scripts folder
	 * (the first argument, else sqlscripts.folder). With the second argument "check" it runs the consistency check,
	 * with "missing" the check for missing update scripts; else it lists the conversion scripts of this server's
	 * version that are still to run, and runs them with the database's command-line tool (sqlplus under db.home, or
	 * osql), after which an Oracle database gets its invalid objects compiled (DBToolOracle).
	 */
	public static void main(String[] args) throws Exception {
		ServerMgr settings = ServerMgr.getInstance();
		Main.startLog(settings.getLogFolder());
		try {
			Main.createContext(settings.getDBConnectionURL(), settings.getDBUser(), settings.getDBPassword());
			File scriptsDir = new File(args.length > 0 ? args[0] : ABSFolders.getInstance().getSQLScriptsFolder());
			String mode = args.length > 1 ? args[1] : "update";
			ABSResourceBundle res = ABSResourceBundle.getBundle("DBTool_Res");
			UpdateDBTool tool = new UpdateDBTool(settings.getProperty("db.sid", ""), settings.getDBUser(), settings.getDBPassword(),
					settings.getProperty("db.server", ""), scriptsDir, mode);
			if ("check".equals(mode)) {
				System.out.println(res.getString(tool.checkDatabaseConsistency(null) ? "msgDatabaseConsistent" : "msgConsistencyErrors"));
				return;
			}
			if ("missing".equals(mode)) {
				// the scripts in the folder are there to run: only a script neither run nor in the folder is missing, and a
				// script name that gives no number fails the check too (each logged)
				File[] scriptsInFolder = scriptsDir.listFiles(UPDATE_SCRIPTS);
				boolean noneMissing;
				try {
					noneMissing = tool.checkMissingScripts(false, Arrays.asList(scriptsInFolder != null ? scriptsInFolder : new File[0]));
				} catch (ServerArchipelException e) {
					noneMissing = false;
				}
				System.out.println(res.getString(noneMissing ? "msgNoScriptMissing" : "msgScriptsMissing"));
				return;
			}
			List<File> scriptsToRun = tool.getConversionScriptsToRun();
			System.out.println(MessageFormat.format(res.getString("msgScriptsToRun"), scriptsToRun.size(), scriptsDir.getAbsolutePath()));
			for (File script : scriptsToRun) {
				System.out.println(script.getName());
			}
			tool.executeScripts(null, scriptsToRun, null, false);
			if (settings.getDBConnectionURL().startsWith("jdbc:oracle:")) {
				DBToolOracle oracle = new DBToolOracle(settings.getProperty("db.sid", ""), settings.getDBUser(), settings.getDBPassword(),
						settings.getProperty("db.server", ""), "thin", "tcp", Integer.parseInt(settings.getProperty("db.port", "1521")),
						settings.getDatabaseHomeDir(), null);
				try {
					System.out.println(MessageFormat.format(res.getString("msgInvalidObjectsCompiled"), oracle.compileInvalidObjectsWrapper()));
				} finally {
					oracle.close();
				}
			}
		} finally {
			// the log's last lines are written out before the tool ends
			ExceptionHandlerServer.getErrorLog().done();
		}
	}
}
