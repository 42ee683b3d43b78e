package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDCountry;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent
{
	/**
	 * Total amount of the generated invoices on RSC
	 */
	protected double totalGeneratedAmountOnRSC = 0;

	/**
	 * Number of invoices generated on RSC
	 */
	protected int noOfInvoicesGeneratedOnRSC = 0;

	/**
	 * Invoices each route control in turn and returns every invoice generated. Returns null only
	 * when general data initialisation declines to start; on cancel or error, returns what was
	 * generated so far.
	 */
	public ArrayList generateDirectEUInvoices(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls, int sortingType, boolean routeList, String dialogCode) throws ServerArchipelException
	{
		ArrayList generatedInvoices  = null;

		// initialize
		// wrap the given progress listener
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		ScheduledProcessLogFile logProcessing = null;
		ScheduledProcessLogFile logMissingPrices = null;
		ScheduledProcessLogFile logNotProcessedNotes = null;
		ScheduledProcessLogFile logFinalization = null;
		ScheduledProcessLogFile logNotClosedBatches = null;
		// These are instance fields, so they are reset here to keep a second call on the same
		// instance from adding to the previous totals.
		noOfInvoicesGeneratedOnRSC = 0;
		totalGeneratedAmountOnRSC = 0;
		noOfMissingPrices = 0;
		noOfNotProcessedNotes = 0;
		noOfNotClosedBatches = 0;
		lastGeneratedAmount = 0;
		generatedAmount = 0;
		
		noOfInvoicesGenerated = 0;
		// Stays -1 when no log process job is created; the log files are still created with this
		// value.
		long absLogProcessJobID = -1;
		
		// Created before the try so cancel and error paths return an empty or partial list instead
		// of null.
		generatedInvoices = new ArrayList();
		
		Iterator it;

		try {
			proxyPL.startProcess();
			if(settingLogDestination > -1 && settingLogDestination != 1)
			{
				LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
				AbsLogProcessJob absLogProcessJob =logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				if(absLogProcessJob != null)
					{
					absLogProcessJobID = absLogProcessJob.getID();
		 		
					}
			}

			
			// with the US tax definition,
			// the tax must be defined only for one country!
			boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(session);
			if (isTaxDefinitionUS)
			{
				// This check runs before any log file exists, so a failure here reaches the
				// finally block with every log still null.
				if (PDCountry.getNumberOfTaxableCountries() > 1)
					throw new ServerArchipelException("Invoice generation can not be started because tax is defined for multiple countries !");
			}
			logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME, absLogProcessJobID);

			boolean generationStarted = initializeGeneralData(proxyPL, logProcessing, true);
			// The finally block still runs on this return, so the summary messages are shown and
			// the process is ended.
			if (!generationStarted)
				return null;

			showMessage(proxyPL, null, res.getString("Invoice_Business_Unit") + " " +
					invoiceBU.getCode() + " " + invoiceBU.getDescription());
			logMissingPrices = createLogFileForInvoice(DIRECT_MISSING_PRICE_FILE_NAME, absLogProcessJobID);
			initLogMissingPrices(logMissingPrices);
			logNotProcessedNotes = createLogFileForInvoice(DIRECT_NOT_PROCESSED_FILE_NAME, absLogProcessJobID);
			initLogNotProcessedNotes(logNotProcessedNotes);
			if (hasPWBBasis)
			{
				logNotClosedBatches = createLogFileForInvoice(DIRECT_NOT_CLOSED_BATCHES_FILE_NAME, absLogProcessJobID);
				initLogNotClosedBatches(logNotClosedBatches);
			}
			logFinalization = createLogFileForInvoice(PROCESSING_FILE_NAME_FINALIZATION, absLogProcessJobID);

			// One progress unit per route control, advanced only after that route control is
			// committed.
			proxyPL.setNoOfUnitsBar(routeControls.size());
			it = routeControls.iterator();

			InvoiceFinalization invoiceFinalization = (InvoiceFinalization) Main.getBean(InvoiceFinalization.class);
			while (it.hasNext())
			{
				RouteControl routeControl = (RouteControl) it.next();

				// process the route control
				ArrayList generatedInvoicesPerRouteControl = processRouteControl(proxyPL, invoiceBU, routeControl, sortingType,
						logProcessing, logMissingPrices, logNotProcessedNotes, logFinalization, invoiceFinalization, logNotClosedBatches);
				if (generatedInvoicesPerRouteControl != null)
				{
					generatedInvoices.addAll(generatedInvoicesPerRouteControl);
					//init number of invoices generated
					if (hasModuleDIRECTINVOICEALLSERVICES)
						noOfInvoicesGenerated = generatedInvoicesPerRouteControl.size();
				}

				// commit the route control
				Transaction.commit();
				proxyPL.incrementBar();
			}
		}
		catch (ProcessCancelledException pce)
		{
		}
		catch (SeqNextValFailure snvfe)
		{
			showErrorMessage(proxyPL, null, snvfe.getMessage());
		}
		catch (Exception ex)
		{
			showErrorMessage(proxyPL, null, res.getString("tproxyPL_ErrorMessage1") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices"));
		}
		finally
		{
			// A separate try, so a failure while reporting or closing logs cannot skip ending the
			// process.
			try {
				// The counters are reset to zero at the start and only grow during processing, so
				// a log file name is read only after that file has been created.
				if (noOfMissingPrices > 0)
					showErrorMessage(proxyPL, hasModuleDIRECTINVOICEALLSERVICES ? logProcessing : null, res.getString(" proxyPL_ErrorMessage2") + " " + noOfMissingPrices + " " + res.getString("missing_prices_see_") + logMissingPrices.getLogFileName() + ">");
				if (noOfNotProcessedNotes > 0)
					showErrorMessage(proxyPL, hasModuleDIRECTINVOICEALLSERVICES ? logProcessing : null, res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotProcessedNotes + " " + res.getString("not_processed_notes") + logNotProcessedNotes.getLogFileName() + ">");
				if (noOfNotClosedBatches > 0)
					showErrorMessage(proxyPL, hasModuleDIRECTINVOICEALLSERVICES ? logProcessing : null, res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotClosedBatches + " " + res.getString("not_cloased_batches") + logNotClosedBatches.getLogFileName() + ">");
				
				showMessage(proxyPL, hasModuleDIRECTINVOICEALLSERVICES ? logProcessing : null, res.getString("Number_of_invoices") + " " + noOfInvoicesGeneratedOnRSC);
				showMessage(proxyPL, hasModuleDIRECTINVOICEALLSERVICES ? logProcessing : null, res.getString("Total_invoice_amount") + " " + ABSUtil.round(totalGeneratedAmountOnRSC, 7));
				if (hasModuleDIRECTINVOICEALLSERVICES)
				{
					showMessage(null, logFinalization, res.getString("msgNumber_of_invoices") + " " + noOfInvoicesGeneratedOnRSC);
					showMessage(null, logFinalization, res.getString("msgTotal_amount") + " " + ABSUtil.round(totalGeneratedAmountOnRSC, 7));
				}

				// Each log is closed only if it was created, since an exception can stop the run
				// before any of them exist.
				if (logProcessing != null) logProcessing.end();
				if (logMissingPrices != null) logMissingPrices.end();
				if (logNotProcessedNotes != null) logNotProcessedNotes.end();
				if (logNotClosedBatches != null) logNotClosedBatches.end();
				if (logFinalization != null) logFinalization.end();
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}

			proxyPL.endProcess(session);
		}
		return generatedInvoices;
	}

}
