/*
 * Runs manual batches of payment transactions against an invoice-header data layer, either
 * applying each payment or handling it as open credit, and records the run in a log file and,
 * optionally, in a log process job. The constructor reads the plant's log destination setting
 * once, and both processing methods use it to decide whether to create a job. Each method then
 * opens a log file through createLogFileForInvoice and passes that file's job-part ID and the
 * current user's ID into every per-transaction call. processPaymentTransaction also writes a
 * tab-separated report to a progress listener, formatting each row with getMessageText and
 * setBlank. Both methods close the log file in a finally block whether or not processing failed.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDGenericInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class PaymentTransactionProcedures 
{
	/**
	 * Supplies the business unit whose plant selects the log destination, and the user profile
	 * used for the report header and the user ID.
	 */
	private Session session;
	// -1 = logging not activated
	private int settingLogDestination = -1;
	/**
	 * Bundle 'PaymentTransactions_Res', loaded once in the constructor; every label and result
	 * text in this class comes from it.
	 */
	protected ABSResourceBundle res;
	
	private static final String TAB = "\t";
	private static final String BLANK = " ";
	
	public PaymentTransactionProcedures(Session session)
	throws ServerArchipelException
	{
	    this.session = session;
	    // This is the only place the field is assigned, so a later change to the plant's setting
	    // affects only objects built afterwards.
	    settingLogDestination 
		= ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
		res = ABSResourceBundle.getBundle("PaymentTransactions_Res");
	}
	
	/**
	 * Each element must be a PaymentTransaction, or the cast throws and the remaining rows are
	 * skipped. Exceptions from the try block are passed to ExceptionHandlerServer.handle.
	 */
	public void processPaymentTransaction
	(
	    CallbackObject progressListener,
		ArrayList paymentTransactions,
		String remark,
		IPDGenericInvoiceHeader pdInvoiceHeader
	) throws ServerArchipelException
	{
		ProxyCallbackProgressListener proxyPL;
        // log processjob and parts
        long absLogProcessJobPartID = -1;
		long absLogProcessJobID     = -1;
        ScheduledProcessLogFile     logProcessing       = null;
		proxyPL = new ProxyCallbackProgressListener(progressListener);
        Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
		try
        {
            proxyPL.startProcess();
            // create AbsLogProcessJob if needed
            if(settingLogDestination > -1 && settingLogDestination != 1)
            {
                // A process job is created only when logging is activated and the destination is
                // not 1. Otherwise absLogProcessJobID stays -1 and the log file is created without
                // a job.
                LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
     			ContextAbsLogProcessJobCreation contextAbsLogprocess 
     				= new ContextAbsLogProcessJobCreation("PaymentTransactions");
				AbsLogProcessJob absLogProcessJob
				    = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

				if(absLogProcessJob != null)
				{
     				absLogProcessJobID = absLogProcessJob.getID();
     			}
			}
			// create of logFile
            logProcessing       = createLogFileForInvoice(res.getString("msgManualProcess"),
                                                          absLogProcessJobID);
     		// Each processed transaction is tagged with the part ID taken from the log file, not
     		// with the job ID.
     		absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
			// Create Header in progressListener
     		proxyPL.setMessage(res.getString("msgManualProcess"));
            proxyPL.setMessage(res.getString("msgProcessDate") + " " 
								+ DateFormat.getDateTimeInstance().format(startTimestamp));
			proxyPL.setMessage(res.getString("msgProcessedBy") + " " + session.getSysUserProfile().getFullName());
			// Header row for the report; each transaction row below uses the same tab-separated
			// layout.
			proxyPL.setMessage(res.getString("colCustomer") + TAB 
								+ res.getString("lblPaymentDate") + TAB
								+ res.getString("colReference") + TAB
								+ res.getString("colAmount") + TAB
								+ res.getString("msgResult"));
			// Separator line of 75 dashes, made by padding an empty string.
			proxyPL.setMessage(ABSUtil.rightPad("",75,'-'));
			// get system user
			long systemUser_id = (session.getSysUserProfile() != null)
								 ? session.getSysUserProfile().getID() 
								 : -1;
			// now loop through payment transactions
			proxyPL.setNoOfUnitsBar(paymentTransactions.size());
			Iterator itPaymentTransactions = paymentTransactions.iterator();
			while (itPaymentTransactions.hasNext())
			{
                PaymentTransaction pt = (PaymentTransaction)itPaymentTransactions.next();
                
                String message = "";
                // Customer number and name are joined with no separator. The whole customer column
                // is omitted when the transaction has no customer link, which shifts that row's
                // remaining columns left by one.
                if (pt.getCustomerLink() != null)
                {
                    message += pt.getCustomerLink().getCustomerNumber() 
                    			+ pt.getCustomerLink().getName() + TAB;
                }
				// The row is written before the payment is processed, so the result text reflects
				// the message number as it stands at that point. For example, message number 0
				// gives date, two blanks, reference, amount, then the 'rbMessageNumberOk' text.
				message += pt.getPaymentDate() + setBlank(2) + TAB
                            + pt.getReference() + TAB
                            + pt.getAmount() + TAB
							+ getMessageText(pt.getMessageNumber());
                proxyPL.setMessage(message);
                pdInvoiceHeader.processPaymentTransaction(pt,
                										  absLogProcessJobPartID,
                										  remark,
														  systemUser_id);
				// The bar advances only after a call returns normally, so an exception leaves it
				// short of the count set by setNoOfUnitsBar.
				proxyPL.incrementBar();
			}
		} catch (Exception e) 
		{
			ExceptionHandlerServer.handle(e);
		} finally 
		{
			// logProcessing is still null when an exception occurs before the log file is
			// assigned, or when creation returned null, so end() is skipped in those cases.
			if (logProcessing != null)
			{
				logProcessing.end();
			}
			// The progress listener is ended in every case, including after an exception.
			proxyPL.endProcess(session);
		}
	}
    
    /**
     * Uses the same job and log-file setup as processPaymentTransaction but writes no progress
     * output. Each transaction is passed to processOpenCredit with the log part ID, the remark and
     * the user ID.
     */
    public void processOpenCredit
	(
	    CallbackObject pl,
		ArrayList paymentTransactions,
		String remark,
		IPDGenericInvoiceHeader pdInvoiceHeader
	) throws ServerArchipelException
	{
		// log processjob and parts
        long absLogProcessJobID     = -1;
        ScheduledProcessLogFile     logProcessing       = null;
        long absLogProcessJobPartID = -1;
		try
        {
            // create AbsLogProcessJob if needed
            if(settingLogDestination > -1 && settingLogDestination != 1)
            {
                LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
     			ContextAbsLogProcessJobCreation contextAbsLogprocess
     				= new ContextAbsLogProcessJobCreation("PaymentTransactions");
     			AbsLogProcessJob absLogProcessJob 
     							= logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
     		
     			if(absLogProcessJob != null)
     			{
     			    absLogProcessJobID = absLogProcessJob.getID();
     			}
                
            }
            // create of logFile
            logProcessing       = createLogFileForInvoice(res.getString("msgManualProcess"),
                                                          absLogProcessJobID);
     		absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
            // get system user
			long systemUser_id = (session.getSysUserProfile() != null)
								 ? session.getSysUserProfile().getID() : -1;
			// now loop through payment transactions
			Iterator itPaymentTransactions = paymentTransactions.iterator();
			while (itPaymentTransactions.hasNext())
			{
                PaymentTransaction pt = (PaymentTransaction)itPaymentTransactions.next();
                pdInvoiceHeader.processOpenCredit(pt,
                										  absLogProcessJobPartID,
                										  remark,
														  systemUser_id);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (logProcessing != null){
				logProcessing.end();
			}
		}
	}
	
	/**
	 * Default overload that writes into the 'INVOICE' directory. Both overloads are synchronized
	 * on this instance, so concurrent calls on one object create log files one at a time.
	 */
	protected synchronized ScheduledProcessLogFile createLogFileForInvoice(String fileName,
	                                                       		           long absLogProcessJobID)
	{
	    return createLogFileForInvoice("INVOICE",
	    								fileName,
	    								absLogProcessJobID);
	    
	}
	
	protected synchronized ScheduledProcessLogFile createLogFileForInvoice 
	                                                      (String directory,
	                                                       String fileName,
	                                                       long absLogProcessJobID)
	{
	    String folder = null;
			
		if(ABSFolders.getInstance().getLogFolder().length() > 0)
		{
			// The directory is appended with no separator added; for example, a log folder of
			// '/logs/' gives '/logs/INVOICE'.
			folder =ABSFolders.getInstance().getLogFolder() + directory;
		}
		else
		{
			// An empty log folder falls back to the relative folder 'INVOICE', whatever directory
			// was passed in.
			folder = "INVOICE";
		}
		
		String subFileName = fileName;
		try
		{
			// fileName serves both as the log title and as the file name within the folder.
			return new ScheduledProcessLogFile(fileName,
												null, // batchNo
												null,        // extended Title 
												0,                     //  insertLevel
				                            	absLogProcessJobID,
												settingLogDestination, // logdestination
												folder,
												subFileName);
		}
		catch(ServerArchipelException e)
		{
			// Creation failures are only logged, and the caller receives null.
			ExceptionHandlerServer.handleWithLogOnly(e,"");
			return null;
		}
	}
	
	/**
	 * 	
	 * @param messageNumber
	 * @return textual message from resourcebundle
	 */
	public String getMessageText(int messageNumber) 
	{	
		// Maps result codes 0 to 4 to bundle texts; for example, 3 gives the
		// 'rbMessageNumberDetails' text. Any other number yields an empty string, which leaves the
		// report's result column blank.
		switch(messageNumber)
		{
			case 0 : {return res.getString("rbMessageNumberOk"); }
			case 1 : {return res.getString("rbMessageNumberNotFound"); }
			case 2 : {return res.getString("rbMessageNumberCust"); }
			case 3 : {return res.getString("rbMessageNumberDetails"); }
			case 4 : {return res.getString("rbMessageNumberSum"); }
			default : {return ""; }
		}
	}
	
	/**
	 * Returns a string of `no` spaces; for example, 2 gives two blanks, and zero or a negative
	 * count gives an empty string.
	 */
	public String setBlank(int no)
	{
		StringBuffer txt = new StringBuffer("");
		for (int i=1; i<=no; i++)
			txt.append(" ");	
			return txt.toString();
	}
	
}
