/*
 * Runs one database script of a plant process, the pre, scheduled or post script chosen by
 * scriptType 1, 2 or 3, and reports the outcome. run first reads the plant's log-destination
 * setting, because that value decides whether a database log job is created through LogProcessJob
 * and is also passed into the log file. It then opens a ScheduledProcessLogFile and executes the
 * script. It reports success or the error to both the progress listener and the log, and in
 * finally always ends the log and the listener's process.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The process that executes the database hooks (pre, scheduled and post scripts).
 */
@Service
@Scope("prototype")
class ProcessDatabaseScript implements MethodObject {

    protected static ABSResourceBundle res = ABSResourceBundle.getBundle("DatabaseScripts_Res");

    private Session session = AppServer.getCurrentSession();
    /**
     * Set by readSystemSettings. A value above -1 other than 1 makes run create a database log
     * job, and the value is passed to every log file.
     */
    private int settingLogDestination;

    /**
     * Shared by the instance; createLogFile, which formats with it, is synchronized.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
    private static final String PROCESSES_FOLDER = "processes";
    private IPDDatabaseScript pdDatabaseScript;

    /**
     * A scriptType outside 1 to 3 loads and executes nothing and leaves the name empty, but the
     * success message is still reported.
     */
    public void run(CallbackObject callbackObj, PlantProcess plantProcess, int scriptType) throws Exception {
        String processName = "";

        // Read the log destination setting
        readSystemSettings(plantProcess.getPlant());

        ProxyCallbackProgressListener proxyPL = null;
        proxyPL = new ProxyCallbackProgressListener(callbackObj);
        long absLogProcessJobID = -1;

        /**
         * Retrieve script.
         */
        switch (scriptType) {
            case 1:
                pdDatabaseScript.load(plantProcess.getPreScript());
                processName = plantProcess.getPreScript().getCode() + " "
                        + plantProcess.getPreScript().getDescription();
                break;
            case 2:
                pdDatabaseScript.load(plantProcess.getScheduledScript());
                processName = plantProcess.getScheduledScript().getCode() + " "
                        + plantProcess.getScheduledScript().getDescription();
                break;
            case 3:
                pdDatabaseScript.load(plantProcess.getPostScript());
                processName = plantProcess.getPostScript().getCode() + " "
                        + plantProcess.getPostScript().getDescription();
                break;
            default:
                break;
        }
        if (!processName.isEmpty()) {
            // For example, a 120-character code plus description keeps only its first 89
            // characters.
            processName = processName.substring(0, processName.length() > 89 ? 89 : processName.length()); // Need to limit filename length
        }
        ScheduledProcessLogFile logProcessing = null;

        // A negative setting or the value 1 skips the database log, so absLogProcessJobID stays -1
        // and is passed on as -1. A null result from createAbsLogProcessJobObject has the same
        // effect.
        if (settingLogDestination > -1 && settingLogDestination != 1) {

            LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
            ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("DatabaseScripts");
            contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
            contextAbsLogprocess.setPlantProcessID(plantProcess.getID());
            AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
                // These changes are made on the returned object only after it has been stored.
                absLogProcessJob.setWorkstation(null);
                absLogProcessJob.setPlantProcess(plantProcess);
            }
        }
        try {
            proxyPL.startProcess();

            // Created inside the try so that its failures reach the error handling. The result may
            // be null, which showMessage and the finally block both allow.
            logProcessing = createLogFile(PROCESSES_FOLDER, processName, absLogProcessJobID);
            switch (scriptType) {
                case 1:
                    pdDatabaseScript.executeScript(plantProcess.getPreScript());
                    break;
                case 2:
                    pdDatabaseScript.executeScript(plantProcess.getScheduledScript());
                    break;
                case 3:
                    pdDatabaseScript.executeScript(plantProcess.getPostScript());
                    break;
                default:
                    break;
            } // switch
            showMessage(proxyPL, logProcessing, res.getString("msgScriptSuccess"), false);

        } catch (ProcessCancelledException e) {
            // cancelled: nothing to report
        } catch (Exception ex) {
            // The error is shown on the listener and written to the log first, then passed to the
            // general handler with the default locale.
            showMessage(proxyPL, logProcessing, res.getString("msgScriptError") + "\n" + ex.getMessage(), true);
            ExceptionHandlerServer.handle(ex, ex.getMessage(), null, Locale.getDefault());
        } finally {
            // Ending the log has its own guard so that endProcess is still reached when closing
            // the log fails.
            try {
                if (logProcessing != null) {
                    logProcessing.end();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            }
            proxyPL.endProcess(session);
        }
    }

    /**
     * Must run before createLogFile, which passes settingLogDestination into the log file.
     */
    public void readSystemSettings(Plant plant) throws Exception {
        settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plant);
    } // readSystemSettings

    protected synchronized ScheduledProcessLogFile createLogFile(
            String directory, String fileName, long absLogProcessJobID) {
        // Create a mask with current date.
        Calendar cal = Calendar.getInstance();
        String logMask = sdf.format(cal.getTime());

        // Removes characters that are unsafe in file names: backslash, slash, colon, double quote,
        // angle brackets, parentheses, dot, asterisk, question mark and pipe. Spaces are kept.
        fileName = fileName.replaceAll("\\\\|/|:|/(?)/|\"|<|>|/|[(.*?/|)]|", "");

        String folder = null;

        // A non-empty log folder is put directly in front of the directory name; this code adds no
        // separator.
        if (ABSFolders.getInstance().getLogFolder().length() > 0) {
            folder = ABSFolders.getInstance().getLogFolder() + directory;
        } else {
            folder = directory;
        }

        // keep the original file name
        String subFileName = null;
        subFileName = fileName;
        // The session object ID is appended to the file name, while subFileName keeps the name
        // without it; both are passed to the log file.
        fileName += session.getObjectID();
        try {
            return new ScheduledProcessLogFile(fileName, logMask, null, ScheduledProcessLogFile.NO_STYLE,
                    absLogProcessJobID, settingLogDestination, folder, subFileName);
        } catch (ServerArchipelException e) {
            // A ServerArchipelException from the constructor is only logged, and the method then
            // returns null.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return null;
    }

    /**
     * Shows a message on the progress listener and writes it to the log.
     */
    protected void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean error) {
        // Each output is null-checked, so a missing listener or log file just skips that output.
        // Messages always go to the log with priority 1.
        if (proxyPL != null) {
            if (error) {
                proxyPL.setErrorMessage(message);
            } else {
                proxyPL.setMessage(message);
            }
        }
        if (fw != null) {
            try {
                addToLog(fw, message, 1);
            } catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
            }
        }
    }

    protected void addToLog(ScheduledProcessLogFile fw, String message) throws IOException {
        // The short form passes priority -1 to the log file.
        addToLog(fw, message, -1);
    }

    protected void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws IOException {
        try {
            // A ServerArchipelException from the log file is only logged. An IOException goes on
            // to the caller, where showMessage logs it.
            fw.addMessageLinePlusNewLine(message, priority);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }
}
