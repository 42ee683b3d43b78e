package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup a new instance, so per-run fields such as the counters
 * and directInvoiceAllServices are not shared between runs.
 */
@Service
@Scope("prototype")
public
class InvoiceGenerator extends InvoiceGenerator_Rent
{
	protected HashMap plpcInvoicedCPFM = new HashMap();

	protected ArrayList allDatesInInvoicePeriod;

	protected ArrayList batchesNotInvoiced;

	protected InvoiceHeader firstInvoiceCreated;

	//this one says all the customer activities that are not finally processed in consecutive period
	protected Set activitiesNotInvoiced;

	protected double totalGeneratedAmountOnRSC = 0.0;

	protected int noOfInvoicesGeneratedOnRSC = 0;

	/**
	 * Runs once after Spring injection, before any generateInvoices call can use the delegates.
	 */
	@PostConstruct
	private void initialize() throws ServerArchipelException {
		initializeDelegates();
	}

	/**
	 * Entry point for callers holding a plain callback; it wraps the callback and leaves every log
	 * file and the finalization null, so the run resets its counters.
	 */
	@SuppressWarnings( "unchecked" )
	public ArrayList generateInvoices(
        CallbackObject pl
            , BusinessUnit invoiceBU
            , Cluster cluster
            , InvoiceFrequency invoiceFrequency
            , long minCustomerNo
            , long maxCustomerNo
            , boolean allCustomers
            , Date cutOffDate
            , Date fromDate
            , Date toDate
            , Date invoiceDate
            , boolean excludeCustomersInCluster
            , Date fromDateInAdvance
            , Date toDateInAdvance
            , boolean onlySales
            , boolean pwbCustomers
            , int pwbSelection
            , boolean pwbClients
            , long minClientNo
            , long maxClientNo
            , boolean allClients
            , boolean onlyGenerateCorectionInv
            , boolean generateCreditInvoice
            , Boolean isEndOfYearInvoicing
            , boolean corectionsOnly
            , String dialogCode
            , boolean generateRevenueInvoices
            , boolean closeActivitiesForPeriod
            , RouteControl routeControl
            , RouteStop routeStop
            , Stop stop
            , boolean directInvoiceAllServices
            , Date downPaymentsDate
            ) throws ServerArchipelException
	{
		// if is invoked from new form sent to engine then pl should be a proxCallback
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener( pl );
		// Set unconditionally here, so the next overload's "only if false" check cannot keep a
		// true value left by an earlier call on this instance.
		this.directInvoiceAllServices = directInvoiceAllServices;
		return generateInvoices(proxyPL, invoiceBU, cluster, invoiceFrequency, minCustomerNo, 
				            maxCustomerNo, allCustomers, cutOffDate,fromDate, toDate, 
				            invoiceDate, excludeCustomersInCluster, fromDateInAdvance, 
				            toDateInAdvance, onlySales, pwbCustomers, pwbSelection, 
				            pwbClients, minClientNo, maxClientNo, allClients, onlyGenerateCorectionInv,
				            generateCreditInvoice, isEndOfYearInvoicing, corectionsOnly,
				            dialogCode,	generateRevenueInvoices, closeActivitiesForPeriod, 
				            routeControl, routeStop, stop, directInvoiceAllServices, null, null, null, null, null, downPaymentsDate );
	}
	/**
	 * Opens the progress process, log job and processing log file, runs generation, and ends the
	 * progress process in the finally block, even when generation throws.
	 */
	public ArrayList generateInvoices(
        ProxyCallbackProgressListener proxyPL
            , BusinessUnit invoiceBU
            , Cluster cluster
            , InvoiceFrequency invoiceFrequency
            , long minCustomerNo
            , long maxCustomerNo
            , boolean allCustomers
            , Date cutOffDate
            , Date fromDate
            , Date toDate
            , Date invoiceDate
            , boolean excludeCustomersInCluster
            , Date fromDateInAdvance
            , Date toDateInAdvance
            , boolean onlySales
            , boolean pwbCustomers
            , int pwbSelection
            , boolean pwbClients
            , long minClientNo
            , long maxClientNo
            , boolean allClients
            , boolean onlyGenerateCorectionInv
            , boolean generateCreditInvoice
            , Boolean isEndOfYearInvoicing
            , boolean corectionsOnly
            , String dialogCode
            , boolean generateRevenueInvoices
            , boolean closeActivitiesForPeriod
            , RouteControl routeControl
            , RouteStop routeStop
            , Stop stop
            , boolean directInvoiceAllServices
            , ScheduledProcessLogFile logProcessingDirect
            , ScheduledProcessLogFile logMissingPricesDirect
            , ScheduledProcessLogFile logNotProcessedNotesDirect 
            , ScheduledProcessLogFile logFinalization
            , InvoiceFinalization invoiceFinalization
            , Date downPaymentsDate
			) throws ServerArchipelException
	{
		// Once the field is true it stays true for this instance; a false argument never clears
		// it.
		if (!this.directInvoiceAllServices)
			this.directInvoiceAllServices = directInvoiceAllServices;
		ScheduledProcessLogFile logProcessing = null;
		
		// Counters are reset only when no missing-prices log is handed in. A caller that passes
		// its own log file keeps the counts running across several calls.
		if(logMissingPricesDirect==null){
		    noOfMissingPrices = 0;
		    noOfNotProcessedNotes = 0;
		    noOfNotInvoicedActivities = 0;
		    noOfNotInvoicedCustomers = 0;
		    noOfNotClosedBatches = 0;
			lastGeneratedAmount = 0;
			generatedAmount = 0;			
			noOfInvoicesGenerated = 0;
		}
		
		//this daor is used to catch all daos used in this transaction then for each one will be calculated totals query and list values
		long absLogProcessJobID=-1;
		try
		{
	    	// These classes are cached in the transaction for the whole run.
	    	Class[] cache = {Address.class,ProductGroup.class,ProductGroupPerCustomer.class};
			Transaction.startCaching(cache);
			// Starting only when not yet started lets an outer caller that already opened the
			// process call in without restarting it.
			if(proxyPL.isProcessStarted()==false){
				proxyPL.startProcess();
			}
			// A log job is created only for destinations other than -1 and 1; otherwise
			// absLogProcessJobID stays -1.
			if(settingLogDestination>-1 && settingLogDestination != 1){
			    LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
			    ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
			    AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			    // A null job also leaves the ID at -1.
			    if(absLogProcessJob!=null)
			        absLogProcessJobID=absLogProcessJob.getID();			    
			}


	        // Revenue runs write to a separate processing file, named with the "ForRevenue"
	        // suffix.
	        if(logProcessingDirect==null)
                    logProcessing = createLogFileForInvoice(generateRevenueInvoices?PROCESSING_FILE_NAME+"ForRevenue":PROCESSING_FILE_NAME,absLogProcessJobID);
	        else 
	            logProcessing = logProcessingDirect;
            // The false argument marks this as a real run, not a simulation.
            return generateInvoices(absLogProcessJobID,proxyPL , invoiceBU, cluster, invoiceFrequency, minCustomerNo, 
                    maxCustomerNo, allCustomers, cutOffDate,fromDate, toDate, 
                    invoiceDate, excludeCustomersInCluster, fromDateInAdvance, 
                    toDateInAdvance, onlySales, pwbCustomers, pwbSelection, 
                    pwbClients, minClientNo, maxClientNo, allClients, onlyGenerateCorectionInv,
                    generateCreditInvoice, isEndOfYearInvoicing, corectionsOnly,
                    generateRevenueInvoices, closeActivitiesForPeriod, 
                    routeControl, routeStop, stop, directInvoiceAllServices, logProcessingDirect, 
                    logMissingPricesDirect, logNotProcessedNotesDirect, logFinalization, invoiceFinalization, false, logProcessing, downPaymentsDate); //false: is not simulation
		}
		finally{
			// Skipped for revenue invoices so the session stays open. Otherwise the process is
			// ended only for the two delivery-note dialogs, or when the field (not the parameter)
			// is false. A true value left over from an earlier call therefore keeps the process
			// open for other dialogs.
			if(!generateRevenueInvoices){//the session stays open for revenue invoices
				if("DeliveryNote".equals(dialogCode) || "MaintainDeliveryNotes".equals(dialogCode) || !this.directInvoiceAllServices)
					proxyPL.endProcess(session);
			}
		}
	}
	
	/**
	 * Overload that also takes the log job ID, a simulation flag and the resolved processing log.
	 */
	@SuppressWarnings("unchecked")	
	public ArrayList generateInvoices(
	        long absLogProcessJobID
	            , ProxyCallbackProgressListener proxyPL
	            , BusinessUnit invoiceBU
	            , Cluster cluster
	            , InvoiceFrequency invoiceFrequency
	            , long minCustomerNo
	            , long maxCustomerNo
	            , boolean allCustomers
	            , Date cutOffDate
	            , Date fromDate
	            , Date toDate
	            , Date invoiceDate
	            , boolean excludeCustomersInCluster
	            , Date fromDateInAdvance
	            , Date toDateInAdvance
	            , boolean onlySales
	            , boolean pwbCustomers
	            , int pwbSelection
	            , boolean pwbClients
	            , long minClientNo
	            , long maxClientNo
	            , boolean allClients
	            , boolean onlyGenerateCorectionInv
	            , boolean generateCreditInvoice
	            , Boolean isEndOfYearInvoicing
	            , boolean corectionsOnly
	            , boolean generateRevenueInvoices
	            , boolean closeActivitiesForPeriod
	            , RouteControl routeControl
	            , RouteStop routeStop
	            , Stop stop
	            , boolean directInvoiceAllServices
	            , ScheduledProcessLogFile logProcessingDirect
	            , ScheduledProcessLogFile logMissingPricesDirect
	            , ScheduledProcessLogFile logNotProcessedNotesDirect 
	            , ScheduledProcessLogFile logFinalization
	            , InvoiceFinalization invoiceFinalization
	            , boolean simulationJob
	            , ScheduledProcessLogFile logProcessing
	            , Date downPaymentsDate
	        ) throws ServerArchipelException{
		// Forwards with five extra null arguments, placed just before downPaymentsDate.
		return generateInvoices(absLogProcessJobID, proxyPL, invoiceBU, cluster, invoiceFrequency, minCustomerNo, 
	            maxCustomerNo, allCustomers, cutOffDate,fromDate, toDate, 
	            invoiceDate, excludeCustomersInCluster, fromDateInAdvance, 
	            toDateInAdvance, onlySales, pwbCustomers, pwbSelection, 
	            pwbClients, minClientNo, maxClientNo, allClients, onlyGenerateCorectionInv,
	            generateCreditInvoice, isEndOfYearInvoicing, corectionsOnly,
	            generateRevenueInvoices, closeActivitiesForPeriod, 
	            routeControl, routeStop, stop, directInvoiceAllServices, logProcessingDirect, 
	            logMissingPricesDirect, logNotProcessedNotesDirect, logFinalization, invoiceFinalization, simulationJob, logProcessing,
	            null, null, null, null, null, downPaymentsDate );
	}			
}
