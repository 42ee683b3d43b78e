/*
 * Runs one batch change of customer sales person and reports it line by line, both to a progress
 * listener and to a scheduled process log file. A prototype Spring bean captures the current
 * session when it is built, and initialize then loads the localized texts. updateSalesPerson may
 * first open a log-process job record, then writes a header block, delegates the actual change to
 * pdCustomer, and echoes each returned report line. It then commits or rolls back the transaction
 * depending on canCommit. All output goes through showMessage, which forwards to the listener and
 * then to addToLog; the finally block always closes the log file and stamps the job's end time
 * when a job exists.
 */
package obvatia.bl.customer;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup a new instance, so the session, msg and logProcessing
 * fields belong to a single run and are overwritten by its steps.
 */
@Service
@Scope("prototype")
public class UpdateSalesPerson implements MethodObject {

    /**
     * Stays null until initialize has run; every label in the report is read from this bundle.
     */
    ABSResourceBundle res;

    private static final String SP = " ";
    private static final String TAB = "\t";
    private static final String COLUMN = ":";
    /**
     * Timestamp pattern for the log file's name, with a literal underscore between date and time
     * and a literal h between hour and minute.
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
    /**
     * Day/month/year pattern used only for the Date/Time header line.
     */
    private final static SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private ScheduledProcessLogFile logProcessing = null;
    private String msg = null;
    /**
     * Evaluated at construction, so the bean must be created on a thread that already has a
     * current session.
     */
    private Session session = AppServer.getCurrentSession();
    IPDCustomer pdCustomer;

    @PostConstruct
    private void initialize() {
        // The bundle locale combines the session's language, lowercased, with the country of the
        // JVM's default locale, not with a country taken from the session.
        String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        languageCode = languageCode.toLowerCase();
        res = ABSResourceBundle.getBundle("ChangeSalesPerson_Res", new Locale(languageCode, country));
    }

    /**
     * Parameters are passed through unchanged to pdCustomer.updateSalesPerson; selectZIPCode also
     * chooses the selection label, where only 1 gives Exact and any other value gives Starts.
     * Cancellation and other exceptions raised inside the try are handled here and not rethrown.
     */
    public void updateSalesPerson(ProxyCallbackProgressListener proxyPL, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID, String currentPerson,
					long newSalesPersonID, String newPerson, boolean canCommit, String calledFromDialog) throws Exception {
	// -1 marks "no job record", and the finally block then skips the end-timestamp update, which
	// requires an ID above 0.
	long absLogProcessJobID = -1;
	int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
	// A job record is created only for a non-negative destination setting other than 1; any other
	// value leaves the ID at -1.
	if (settingLogDestination > -1 && settingLogDestination != 1) {
            LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
	    ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(calledFromDialog);
	    AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
	    // A null job object leaves the ID at -1, so the run continues with logging only.
	    if (absLogProcessJob != null) {
		absLogProcessJobID = absLogProcessJob.getID();
	    }
	}

	final String name = "UpdateSalesPerson";
	String updateMode = (canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run"));
	String selection = (selectZIPCode == 1 ? res.getString("Exact") : res.getString("Starts"));
	// The log file is created before the try, so a failure here or in the job creation above
	// propagates to the caller and no cleanup in finally runs.
	logProcessing = new ScheduledProcessLogFile(name, sdf.format(Calendar.getInstance().getTime()), absLogProcessJobID, settingLogDestination);

	try {
	    // Each header line has the form label, tab, colon, space, value, so the values line up
	    // after the tab.
	    msg = res.getString("Date/Time") + TAB + COLUMN + SP + sdf2.format(Calendar.getInstance().getTime());
	    showMessage(proxyPL, logProcessing, msg, false);
	    msg = res.getString("User") + TAB + COLUMN + SP + this.session.getSysUserProfile().getFullName();
	    showMessage(proxyPL, logProcessing, msg, false);
	    msg = res.getString("Update_mode") + TAB + COLUMN + SP + updateMode;
	    showMessage(proxyPL, logProcessing, msg, false);
	    msg = res.getString("Target_ZIP_Code") + TAB + COLUMN + SP + zipCode;
	    showMessage(proxyPL, logProcessing, msg, false);
	    msg = res.getString("Selection") + TAB + COLUMN + SP + selection;
	    showMessage(proxyPL, logProcessing, msg, false);
	    msg = res.getString("lblCurrentSalesPerson_Text") + TAB + COLUMN + currentPerson;
	    showMessage(proxyPL, logProcessing, msg, false);
	    msg = res.getString("lblNewSalesPerson_Text") + TAB + COLUMN + SP + newPerson;
	    showMessage(proxyPL, logProcessing, msg, false);

	    // Column header padded to fixed widths 29, 15, 15, 8, 10, 15, 4 and 4, giving 100
	    // characters, which the report lines from pdCustomer are expected to align under.
	    String line = ABSUtil.rightPad(res.getString("Customer_Name"), 29, ' ') + ABSUtil.rightPad(res.getString("Zip"), 15, ' ') + ABSUtil.rightPad(res.getString("Old_Sales_Person"), 15, ' ')
			    + ABSUtil.rightPad(res.getString("Activity"), 8, ' ') + ABSUtil.rightPad(res.getString("Product_Gr"), 10, ' ') + ABSUtil.rightPad(res.getString("Product"), 15, ' ')
			    + ABSUtil.rightPad(res.getString("Size"), 4, ' ') + ABSUtil.rightPad(res.getString("FM"), 4, ' ');
	    showMessage(proxyPL, logProcessing, line, false);

	    // Changes the sales person for the matching customers and returns the report lines
	    ArrayList fileLines = pdCustomer.updateSalesPerson(selectZIPCode, zipCode, selectReplace, currentSalesPersonID, currentPerson, newSalesPersonID, newPerson);

	    // Each element is cast to String, so the list must hold only strings or the cast throws
	    // ClassCastException, which the generic catch below handles.
	    if(fileLines.size()>0) {
		String fLine = (String)fileLines.get(0);
		int j = 0;
		for(int i = 0; i < fileLines.size(); i++) {
		    fLine = (String)fileLines.get(i);
		    showMessage(proxyPL, logProcessing, fLine, false);
		    j = i;
		}
		showMessage(proxyPL, logProcessing, res.getString("msgLines") + j, false);
	    } else {
		showMessage(proxyPL, logProcessing, res.getString("msgNoLines"), false);
	    }

	    // The customer changes are made inside the current transaction, so a test run rolls them
	    // back and only leaves the report, while a definitive run commits them.
	    if (canCommit) {
		Transaction.commit();
	    } else {
		Transaction.rollback();
	    }
	} catch (ProcessCancelledException pce) {
	    if (proxyPL != null) {
		proxyPL.setCancelledMessage(pce.getMessage());
	    }
	} catch (Exception ex) {
	    // Any other failure is passed to the central handler and not rethrown, so the caller
	    // cannot tell from the return whether the update succeeded.
	    ExceptionHandlerServer.handle(ex);
	} finally {
	    proxyPL = null;
	    if (logProcessing != null) {
		// Closes the log file on success, cancellation or error alike.
		logProcessing.end();
	    }
	    if (absLogProcessJobID > 0) {
		Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
	    }
	}
    }

    /*
     * Show & Log Message
     */
    private void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean error) {
	// The error flag chooses the listener channel and the log priority, 3 for errors and 1 for
	// normal lines; proxyPL is dereferenced here, so the listener must be non-null for any message
	// to be shown.
	try {
	    if (error) {
		proxyPL.setErrorMessage(message);
		addToLog(fw, message, 3);
	    } else {
		proxyPL.setMessage(message);
		addToLog(fw, message, 1);
	    }
	} catch (IOException ex) {
	    // A failed log write is only logged with a localized text, so reporting continues and the
	    // run is not aborted.
	    ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_into_log"));
	}
    }

    /*
     * Add message to log
     */
    private void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws IOException {
	// Only ServerArchipelException is absorbed here, with an empty message; an IOException escapes
	// to showMessage, which handles it.
	try {
	    fw.addMessageLine(message, priority);
	} catch (ServerArchipelException ex) {
	    ExceptionHandlerServer.handleWithLogOnly(ex, "");
	}
    }
}
