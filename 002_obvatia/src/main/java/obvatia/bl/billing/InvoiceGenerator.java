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
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.product.Activity;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.PDCountry;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import java.util.HashSet;
import java.util.Iterator;
import obvatia.bl.session.Session;
import java.util.Hashtable;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.PlantService;
import obvatia.exceptions.TooManySqitemincirculationLinesToProcessException;
import obvatia.util.SelectionCriteria;
import java.io.IOException;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import java.util.Calendar;
import java.util.Collections;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.pwb.Client;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.customer.CustomerLink;
import obvatia.util.SendReportsFromServer;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import java.util.Enumeration;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.customer.Season;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientResident;
import java.io.File;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.util.ABSResourceBundle;
import java.util.Locale;
import obvatia.bl.pwb.Batch;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.PaymentTerms;

/**
 * A class for the Invoice generation process. Utility class to create invoices.
 * @see InvoiceHeader
 * @see InvoiceLine
 * @see InvoiceLineProduct
 * @see ServerArchipelException
 * <p>
 * Prototype scope gives each bean lookup a new instance, so per-run fields such as the counters
 * and directInvoiceAllServices are not shared between runs.
 */
@Service
@Scope("prototype")
public
class InvoiceGenerator extends InvoiceGenerator_Rent
{
	/** <b>plpcInvoicedCPFM</b> to collect all the sizes invoiced per customer, product and finishing method */
	protected HashMap plpcInvoicedCPFM = new HashMap();

	/** <b>allDatesInInvoicePeriod</b> all dates of the period for which rent is created from RQA */
	protected ArrayList allDatesInInvoicePeriod;

	protected ArrayList batchesNotInvoiced;

	// used when invoicing per activity, for the activities that were not invoiced
	/**
	 * Holds the first invoice created in per-activity mode. Assigned only while null. Read by the
	 * unfinalized-invoice check.
	 */
	protected InvoiceHeader firstInvoiceCreated;

	//this one says all the customer activities that are not finally processed in consecutive period
	/**
	 * Receives the activities of per-activity customers (groups) for which no invoice was created.
	 * It is filled only when the caller has set it, and only added to, never cleared.
	 */
	protected Set activitiesNotInvoiced;

	/**
	 * Total amount of the generated invoices on RSC. Running totals for route status control: only
	 * added to, never reset.
	 */
	protected double totalGeneratedAmountOnRSC = 0.0;

	/**
	 * Number of invoices generated on RSC
	 */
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
			    LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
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

    //Start Invoice Generator Process		
    public ArrayList generateInvoices(long absLogProcessJobID, ProxyCallbackProgressListener proxyPL, BusinessUnit invoiceBU, Cluster cluster, InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo, boolean allCustomers, Date cutOffDate, Date fromDate, Date toDate, Date invoiceDate,
            boolean excludeCustomersInCluster, Date fromDateInAdvance, Date toDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv, boolean generateCreditInvoice, Boolean isEndOfYearInvoicing, boolean corectionsOnly, boolean generateRevenueInvoices, boolean closeActivitiesForPeriod,
            RouteControl routeControl, RouteStop routeStop, Stop stop, boolean directInvoiceAllServices, ScheduledProcessLogFile logProcessingDirect, ScheduledProcessLogFile logMissingPricesDirect, ScheduledProcessLogFile logNotProcessedNotesDirect, ScheduledProcessLogFile logFinalization, InvoiceFinalization invoiceFinalization, boolean simulationJob, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logNotInvoicedActivities, ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, ScheduledProcessLogFile logNotInvoicedCustomers, Date downPaymentsDate)
            throws ServerArchipelException {

        ArrayList customers = null;

        ArrayList invoicesGenerated = new ArrayList();

        try {

            // The US tax definition supports a single taxable country, so generation stops before
            // any customer is touched.
            boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(session);
            if (isTaxDefinitionUS && PDCountry.getNumberOfTaxableCountries() > 1) {
                throw new ServerArchipelException("Invoice generation can not be started because tax is defined for multiple countries !");
            }

            // Returning here still runs the finally block, which ends the log files owned by this
            // call.
            if (!initializeGeneralData(proxyPL, logProcessing, false)) {
                return null;
            }

            ArrayList subTypesRegular = new ArrayList();
            subTypesRegular.add(0);
            subTypesRegular.add(2);

            ArrayList subTypesReference = new ArrayList();
            subTypesReference.add(1);
            subTypesReference.add(2);

            // The reference SQ flags apply only to monthly frequencies outside down-payment runs.
            // Otherwise they are reset so a value from an earlier call on this instance does not
            // carry over.
            if (invoiceFrequency != null && invoiceFrequency.isMonthly() && downPaymentsDate == null) {
                //If process "Reference SQ mats in circulation" is defined per plant then in advance lines will be calculated for SQMatInCirculation having subtypes 1 or 2
                this.useReferenceSQMats = pdPlantProcess.isProcessDefinedPerPlant(72, invoiceBU.getPlant().getID());
                //If process "Reference SQ items in circulation" is defined per plant then in advance lines will be calculated for SQItemInCirculation having subtypes 1 or 2
                this.useReferenceSQItems = pdPlantProcess.isProcessDefinedPerPlant(71, invoiceBU.getPlant().getID());

                if (this.useReferenceSQItems) {
                    showMessage(proxyPL, logProcessing, "Process \" Reference SQ items in circulation \" is defined per plant. \n In advance lines were be calculated for SQItemInCirculation having subtypes 1 or 2");
                }
                if (this.useReferenceSQMats) {
                    showMessage(proxyPL, logProcessing, "Process \" Reference SQ mats in circulation \" is defined per plant. \n In advance lines were be calculated for SQMatInCirculation having subtypes 1 or 2");
                }
            } else {
                this.useReferenceSQMats = false;
                this.useReferenceSQItems = false;
            }

            if (onlySales) {
                //restrict the invoice line types in order to generate only sales invoices:
                //only types 5, 17, 16 and 18 are kept, the content of the other types is deleted
                for (int i = 0; i < invoiceLineTypes.length; i++) {
                    // Only indices 5, 16, 17 and 18 keep their line types. The others are nulled
                    // in the instance field, and nothing in this method restores them.
                    if (i == 5 || i == 17 || i == 16 || i == 18) {
                        continue;
                    }
                    invoiceLineTypes[i] = null;
                }
            }

            showMessage(proxyPL, logProcessing, res.getString("Invoice_Business_Unit") + " " + invoiceBU.getCode() + " " + invoiceBU.getDescription());

            if (cluster != null) {
                showMessage(proxyPL, logProcessing, res.getString("Cluster") + " " + cluster.getCode() + " " + cluster.getDescription());
            } else {
                // Without a cluster, invoiceFrequency must not be null; it is also used at 182,
                // and at 237 for per-activity customers.
                showMessage(proxyPL, logProcessing, res.getString("Frequency") + " " + invoiceFrequency.getInvoiceFrequencyNumber() + " " + invoiceFrequency.getDescription(session.getCurrentLanguage()));
                if (!allCustomers) {
                    showMessage(proxyPL, logProcessing, res.getString("From_Customer") + " " + minCustomerNo + " " + res.getString("to") + " " + maxCustomerNo);
                }
            }

            if (downPaymentsDate != null) {
                showMessage(proxyPL, logProcessing, res.getString("DownPayments_invoice"));
                showMessage(proxyPL, logProcessing, "\t" + res.getString("DownPayment_Date") + " " + ABSUtil.getDefaultDateFormat().format(downPaymentsDate));
            } else if (cutOffDate != null || onlyGenerateCorectionInv) {
                if (onlyGenerateCorectionInv) {
                    showMessage(proxyPL, logProcessing, res.getString("msgOnlyGenInvForCorr"));
                    if (generateCreditInvoice) {
                        showMessage(proxyPL, logProcessing, "\t" + res.getString("msgGenerateCreditInvoices"));
                    }
                } else {
                    if (fromDateInAdvance == null) {
                        showMessage(proxyPL, logProcessing, res.getString("Not_yet_invoiced"));
                    } else {
                        showMessage(proxyPL, logProcessing, res.getString("InvoicedInAdv"));

                    }
                }
                showMessage(proxyPL, logProcessing, "\t" + res.getString("Cut_Off_Date") + " " + ((fromDateInAdvance != null && this.hasModuleCorrectionsInvoicesInAdvance) ? "(" + res.getString("msgInvServUntDate") + ")" + " " : "") + ": " + (cutOffDate != null ? ABSUtil.getDefaultDateFormat().format(cutOffDate) : "null"));
            } else {
                showMessage(proxyPL, logProcessing, res.getString("Additional_invoices"));
                showMessage(proxyPL, logProcessing, "\t" + res.getString("From_Date") + " " + ABSUtil.getDefaultDateFormat().format(fromDate) + " " + res.getString("to") + " " + ABSUtil.getDefaultDateFormat().format(toDate));
            }
            showMessage(proxyPL, logProcessing, res.getString("Invoice_Date") + " " + ABSUtil.getDefaultDateFormat().format(invoiceDate));
            if (fromDateInAdvance != null) {
                showMessage(proxyPL, logProcessing, res.getString("InvoicedInAdv1") + " " + ABSUtil.getDefaultDateFormat().format(fromDateInAdvance) + " " + res.getString("to") + " " + ABSUtil.getDefaultDateFormat().format(toDateInAdvance));
            }
            
            if (onlySales) {
                showMessage(proxyPL, logProcessing, res.getString("msgOnlySalesNotes"));
            }

            if (logMissingPrices == null) {
                if (logMissingPricesDirect == null) {
                    // Log files created here get a "ForRevenue" suffix for revenue runs and are
                    // ended in the finally block. Logs passed in as "direct" are reused and left
                    // for the caller to end.
                    logMissingPrices = createLogFileForInvoice(generateRevenueInvoices ? (MISSING_PRICE_FILE_NAME + "ForRevenue") : MISSING_PRICE_FILE_NAME, absLogProcessJobID);
                    initLogMissingPrices(logMissingPrices);
                } else {
                    logMissingPrices = logMissingPricesDirect;
                }
            }

            if (logNotProcessedNotes == null) {
                if (logNotProcessedNotesDirect == null) {
                    logNotProcessedNotes = createLogFileForInvoice(generateRevenueInvoices ? (NOT_PROCESSED_FILE_NAME + "ForRevenue") : NOT_PROCESSED_FILE_NAME, absLogProcessJobID);
                    initLogNotProcessedNotes(logNotProcessedNotes);

                    // The not-invoiced-activities log is created only together with the
                    // not-processed-notes log. Otherwise the parameter value is kept and may be
                    // null.
                    logNotInvoicedActivities = createLogFileForInvoice(NOT_INVOICED_ACTIVITTIES_FILE_NAME, absLogProcessJobID);
                    initLogNotInvoicedActivities(logNotInvoicedActivities);

                } else {
                    logNotProcessedNotes = logNotProcessedNotesDirect;
                }

            }

            // With the PWB basis active, a new not-closed-batches log always replaces the one
            // passed in.
            if (hasPWBBasis) {
                logNotClosedBatches = createLogFileForInvoice(NOT_CLOSED_BATCHES_FILE_NAME, absLogProcessJobID);
                initLogNotClosedBatches(logNotClosedBatches);

            }
            ArrayList allowedCustomerRentPeriods = new ArrayList();
            // Rent periods accepted: 0 for a normal cut-off run, and 1 and 2 for invoicing in
            // advance or correction-only runs. For a run by date range the list stays empty.
            if (cutOffDate != null || onlyGenerateCorectionInv) {
                //Prepare the list of customer rent periods that shall be accepted for invoice generation
                boolean invoiceRentInAdvance = (fromDateInAdvance != null);
                if (!invoiceRentInAdvance && !onlyGenerateCorectionInv) {
                    allowedCustomerRentPeriods.add(0);
                } else {
                    allowedCustomerRentPeriods.add(1);
                    allowedCustomerRentPeriods.add(2);
                }

            }

            showMessage(proxyPL, logProcessing, res.getString("msgCalculationNoCust"));

            if (cluster != null) {
                customers = pdCustomer.getCustomersToInvoice(cluster.getID(), false, allowedCustomerRentPeriods, invoiceBU,
                        onlyGenerateCorectionInv, false, pwbSelection == 1, corectionsOnly, false, false);
            } else {
                // When all customers are selected, -1 is passed for both customer number bounds.
                customers = pdCustomer.getCustomersToInvoice(invoiceFrequency.getID(),
                        (allCustomers ? -1 : minCustomerNo), (allCustomers ? -1 : maxCustomerNo),
                        false, excludeCustomersInCluster, allowedCustomerRentPeriods,
                        invoiceBU, onlyGenerateCorectionInv, false,
                        pwbSelection == 1, corectionsOnly, false, false);
            }

            if (customers == null || customers.size() == 0) {

                showErrorMessage(proxyPL, logProcessing, res.getString("tproxyPL_ErrorMessage"));

                return null;
            }

            showMessage(proxyPL, logProcessing, customers.size() + " " + res.getString("msgNoCust"));

            // In debug mode, runs with more than 100 customers are refused.
            if (DEBUG_LEVEL > 0 && customers.size() > 100) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgDebugInvoice"));

                return null;
            }

            if (proxyPL != null) {
                proxyPL.setNoOfUnitsBar(customers.size());
            }
            Iterator itCustomers = customers.iterator();
            int noCust = 0;

            if (logNotInvoicedCustomers == null) {
                logNotInvoicedCustomers = createLogFileForInvoice(NOT_INVOICED_CUSTOMERS_FILE_NAME, absLogProcessJobID);
                initLogNotInvoicedCustomers(logNotInvoicedCustomers);
            }

            long prevCustID;
            while (itCustomers.hasNext()) {
                // The SQ cache is prepared again for every customer.
                sqProcessHelper.prepareCache();

                Customer customer = (Customer) itCustomers.next();

                actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);

                noCust++;

                //Request a garbage collection each 500 customers processed
                this.runGarbageCollector = (noCust % 500 == 0);

                //6 -> correction invoices, 8 -> down payment invoices, 1 -> invoices up to the cut off date, 4 -> all services
                int invoiceType = (onlyGenerateCorectionInv ? 6 : (downPaymentsDate != null ? 8 : (cutOffDate != null ? 1 : 4)));
                ArrayList custActivities = null;
                boolean isInvoicedPerActivity = hasInvoicePerActivity && customer.isSplitInvoicesPerActivity();
                ArrayList customerActivitiesForDifferentInvoice = null;
                java.util.Date cutOffDateCA = null;
                if (invoiceType == 1 || generateRevenueInvoices) {

                    ArrayList customerActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(),
                            invoiceBU.getID(), null, -1, isInvoicedPerActivity ? invoiceFrequency.getID() : -1);
                    if (customerActivities != null) {
                        custActivities = new ArrayList();
                        // The flag becomes true at the first activity that includes unrelated
                        // charges and the scan stops there. cutOffDateCA is the first non-null
                        // cut-off date met up to that point.
                        for (Iterator it = customerActivities.iterator(); it.hasNext();) {
                            CustomerActivities custActivity = (CustomerActivities) it.next();
                            if (cutOffDateCA == null) {
                                cutOffDateCA = custActivity.getCutOffDate();
                            }
                            if (custActivity.isIncludeNotActivityRelCharges()) {
                                custActivities.add(custActivity.isIncludeNotActivityRelCharges());
                                break;
                            }
                        }
                        if (custActivities.isEmpty()) {
                            custActivities.add(false);
                        }
                        // custActivities always has two entries: index 0 is a Boolean telling
                        // whether the invoice also takes charges not related to an activity, and
                        // index 1 is the activity list itself. checkInfoAndProcessCustomer and the
                        // correction call at 306 read it in that layout.
                        custActivities.add(customerActivities);
                    }

                    // The per-activity split applies only to cut-off runs that do not invoice in
                    // advance.
                    if (isInvoicedPerActivity && fromDateInAdvance == null && cutOffDate != null && customerActivities != null && customerActivities.size() > 0) {
                        this.firstInvoiceCreated = null;
                        this.activitiesNotInvoiced = new HashSet();

                        // Each entry of customerActivitiesForDifferentInvoice has the same [flag,
                        // activity list] layout as custActivities. The combined invoice for all
                        // non-separate activities comes first, then one single-activity entry per
                        // separate activity. Three combinable and two separate activities give
                        // three entries, so three passes of the loop at 332.
                        ArrayList custActivitiesForDifferentInvoice = new ArrayList();
                        customerActivitiesForDifferentInvoice = new ArrayList();
                        //first the combined invoice
                        ArrayList customerActivitiesCombinable = new ArrayList();
                        for (Iterator it = customerActivities.iterator(); it.hasNext();) {
                            CustomerActivities custActivity = (CustomerActivities) it.next();
                            if (!custActivity.isSeparateInvoice()) {
                                customerActivitiesCombinable.add(custActivity);
                                // Removing here also shrinks the list held at index 1 of
                                // custActivities, since both refer to the same list. After the
                                // split, custActivities.get(1) holds only the activities that need
                                // a separate invoice.
                                it.remove();
                            }
                        }
                        if (customerActivitiesCombinable.size() > 0) {

                            //this is the flag that indicates if the invoice also includes the not activity related charges
                            custActivitiesForDifferentInvoice.add(0, verifyIncludeNotActivityRelated(null, null, customerActivitiesCombinable));
                            //then the rest are the activities for the invoice
                            custActivitiesForDifferentInvoice.add(1, customerActivitiesCombinable);
                            customerActivitiesForDifferentInvoice.add(custActivitiesForDifferentInvoice);
                        }
                        for (Iterator it = customerActivities.iterator(); it.hasNext();) {
                            custActivitiesForDifferentInvoice = new ArrayList();
                            CustomerActivities custActivity = (CustomerActivities) it.next();
                            //this is the flag that indicates if the invoice also includes the not activity related charges
                            custActivitiesForDifferentInvoice.add(0, custActivity.isIncludeNotActivityRelCharges());
                            //then the rest are the activities for the invoice
                            ArrayList ca = new ArrayList();
                            ca.add(custActivity);
                            custActivitiesForDifferentInvoice.add(1, ca);

                            customerActivitiesForDifferentInvoice.add(custActivitiesForDifferentInvoice);
                        }
                    }
                }
                // Cleared for every customer so in-advance invoices of the previous customer are
                // not corrected again.
                previousIHsInAdvanceToCorrect = null;

                // Down payment and correction customers are committed one by one, so a later
                // failure does not undo customers already done.
                if (invoiceType == 8) {
                    this.checkInfoAndProcessCustomerForDownPaymentInvoice(proxyPL, customer, invoiceBU, invoiceDate, cluster, logProcessing, downPaymentsDate);
                    Transaction.commit();
                    if (proxyPL != null) {
                        proxyPL.incrementBar();
                    }

                    continue;
                }

                if (onlyGenerateCorectionInv || corectionsOnly) {
                    this.checkInfoAndProcessCustomerForCorrectionInvoice(proxyPL, customer, invoiceBU, invoiceDate, cluster,
                            logProcessing, logMissingPrices, logNotProcessedNotes, onlySales,
                            pwbCustomers, pwbSelection, pwbClients, minClientNo, maxClientNo,
                            allClients, generateCreditInvoice, false, isInvoicedPerActivity && custActivities != null ? (ArrayList) custActivities.get(1) : null, corectionsOnly);
                    Transaction.commit();
                    if (proxyPL != null) {
                        proxyPL.incrementBar();
                    }

                    continue;
                } else
                {
                    // Without a per-activity split, a known cut-off date wraps the single
                    // custActivities so the loop below makes exactly one pass with it.
                    if (customerActivitiesForDifferentInvoice == null && cutOffDateCA != null) {
                        customerActivitiesForDifferentInvoice = new ArrayList();
                        customerActivitiesForDifferentInvoice.add(custActivities);
                    }

                    ArrayList invoices;
                    Iterator itCustomerActivitiesForDifferentInvoice = null;
                    if (customerActivitiesForDifferentInvoice != null && customerActivitiesForDifferentInvoice.size() > 0) {
                        itCustomerActivitiesForDifferentInvoice = customerActivitiesForDifferentInvoice.iterator();
                    }
                    invoices = new ArrayList();
                    //Indicates whether the customer changed since the previous call of checkInfoAndProcessCustomer
                    boolean customerChanged = false;
                    prevCustID = -1;
                    do {
                        if (itCustomerActivitiesForDifferentInvoice != null && itCustomerActivitiesForDifferentInvoice.hasNext()) {
                            Object obj = itCustomerActivitiesForDifferentInvoice.next();
                            if (obj instanceof ArrayList) {
                                custActivities = (ArrayList) obj;
                            }
                        }
                        // prevCustID is reset to -1 for every customer, so customerChanged is true
                        // only on the first pass for a customer and false on the later
                        // per-activity passes.
                        customerChanged = (prevCustID != customer.getID());
                        // If no activity list was prepared (no activities, or no cut-off date
                        // found among them), the customer is skipped unless the run invoices all
                        // services (type 4). In that case custActivities may still be null when
                        // passed.
                        if (itCustomerActivitiesForDifferentInvoice != null || invoiceType == 4)
                        {
                            invoices = this.checkInfoAndProcessCustomer(proxyPL, customer, invoiceBU, cutOffDate, fromDate, toDate, invoiceDate, cluster,
                                    invoiceFrequency, fromDateInAdvance, toDateInAdvance, logProcessing,
                                    logMissingPrices, logNotProcessedNotes, onlySales,
                                    pwbCustomers, pwbSelection, pwbClients, minClientNo, maxClientNo, allClients,
                                    simulationJob, custActivities,
                                    isEndOfYearInvoicing,
                                    false, settingStoreTestInvoiceJob, generateRevenueInvoices, false, closeActivitiesForPeriod,
                                    logNotInvoicedActivities, logNotClosedBatches, routeControl, routeStop, stop, logFinalization, invoiceFinalization,
                                    false, customerChanged, logNotInvoicedCustomers);
                            if (invoices != null) {
                                invoicesGenerated.addAll(invoices);
                            }
                            // In revenue or direct all-services mode, a pass is rolled back
                            // instead of committed whenever noOfMissingPrices is above zero at
                            // this point.
                            if ((generateRevenueInvoices || directInvoiceAllServices) && noOfMissingPrices > 0) {
                                Transaction.rollback();
                            } else {
                                Transaction.commit();
                            }
                        }
                        if (proxyPL != null) {

                            proxyPL.incrementBar();
                        }
                        prevCustID = customer.getID();

                    }
                    while (itCustomerActivitiesForDifferentInvoice != null && itCustomerActivitiesForDifferentInvoice.hasNext());

                    // Activities left uninvoiced are recorded only for a per-activity customer
                    // whose first created invoice has no next period start date. When
                    // closeActivitiesForPeriod is set, each one is linked to that first invoice so
                    // it counts as closed for the period.
                    if (activitiesNotInvoiced != null && activitiesNotInvoiced.size() > 0 && isInvoicedPerActivity && firstInvoiceCreated != null && firstInvoiceCreated.getNextPeriodStartDate() == null) {
                        Iterator activitiesInvoicedIt = activitiesNotInvoiced.iterator();
                        Activity activity;
                        ActivityPerInvoice activityPerInvoice;
                        while (activitiesInvoicedIt.hasNext()) {
                            activity = (Activity) activitiesInvoicedIt.next();

                            if (closeActivitiesForPeriod) {
                                activityPerInvoice = new ActivityPerInvoice();
                                activityPerInvoice.setInvoiceHeader(this.firstInvoiceCreated);
                                activityPerInvoice.setActivity(activity);
                                activityPerInvoice.setRestoreCutOffDate(false);

                                // Each link is committed on its own. A failure rolls back only
                                // that link, is reported, and the loop goes on; the activity is
                                // still written to the log below.
                                try {
                                    pdActivityPerInvoice.create(activityPerInvoice);
                                    Transaction.commit();
                                } catch (Exception ex) {
                                    Transaction.rollback();
                                    ExceptionHandlerServer.handle(ex);
                                }
                            }
                            // The log line is "customerNo;activityCode;endDate". The end date
                            // stays empty when activities are not closed for the period.
                            addToLog(logNotInvoicedActivities, "" + customer.getNumber() + ";" + activity.getCode() + ";" + (closeActivitiesForPeriod ? this.firstInvoiceCreated.getEndDate() : ""), 3);
                            noOfNotInvoicedActivities++;
                        }
                    }
                }
            }
        } catch (ProcessCancelledException pce) {
            //nothing shall be treated here
            return null;
        } catch (SeqNextValFailure snvfe) {
            showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());
            return null;
        } catch (Exception ex) {
            showErrorMessage(proxyPL, logProcessing, res.getString("tproxyPL_ErrorMessage1") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices"));
            return null;
        } finally {
            try {
                // Totals are reported only for logs this call created; with direct logs the caller
                // reports them.
                if (this.noOfMissingPrices > 0 && logMissingPricesDirect == null) {
                    showErrorMessage(proxyPL, logProcessing, res.getString(" proxyPL_ErrorMessage2") + " " + this.noOfMissingPrices + " " + res.getString("missing_prices_see_") + logMissingPrices.getLogFileName() + ">");
                }
                if (this.noOfNotProcessedNotes > 0 && logNotProcessedNotesDirect == null) {
                    showErrorMessage(proxyPL, logProcessing, res.getString(" proxyPL_ErrorMessage2") + " " + this.noOfNotProcessedNotes + " " + res.getString("not_processed_notes") + logNotProcessedNotes.getLogFileName() + ">");
                }
                if (this.noOfNotInvoicedActivities > 0 && logNotInvoicedActivities != null) {
                    showErrorMessage(proxyPL, logProcessing, res.getString(" proxyPL_ErrorMessage2") + " " + this.noOfNotInvoicedActivities + " " + res.getString("not_invoiced_activities") + logNotInvoicedActivities.getLogFileName() + ">");
                }
                if (this.noOfNotClosedBatches > 0 && logNotClosedBatches != null) {
                    showErrorMessage(proxyPL, hasModulePWBBASIS ? logProcessing : null, res.getString(" proxyPL_ErrorMessage2") + " " + this.noOfNotClosedBatches + " " + res.getString("not_cloased_batches") + logNotClosedBatches.getLogFileName() + ">");
                }
                if (this.noOfNotInvoicedCustomers > 0 && logNotInvoicedCustomers != null) {
                    showErrorMessage(proxyPL, logProcessing, res.getString(" proxyPL_ErrorMessage2") + " " + this.noOfNotInvoicedCustomers + " " + res.getString("not_invoiced_customers") + logNotInvoicedCustomers.getLogFileName() + ">");
                }
                if (logNotProcessedNotesDirect == null) {
                    showMessage(proxyPL, logProcessing, res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
                    if (cutOffDate != null) {
                        // Amounts are shown rounded to three decimals.
                        showMessage(proxyPL, logProcessing, res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 3) + ", " + res.getString("last_gen_invoice") + " " + (invoiceFrequency != null ? res.getString("frequency") + invoiceFrequency.getInvoiceFrequencyNumber() : " ") + " " + ABSUtil.round(lastGeneratedAmount, 3));
                    } else {
                        showMessage(proxyPL, logProcessing, res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 3));
                    }

                }
                if (logProcessing != null && logProcessingDirect == null) {

                    logProcessing.end();
                }
                if (logMissingPrices != null && logMissingPricesDirect == null) {
                    // Only logs created in this call are ended. Direct logs stay open for the
                    // caller.
                    logMissingPrices.end();
                }
                if (logNotProcessedNotes != null && logNotProcessedNotesDirect == null) {
                    logNotProcessedNotes.end();
                }
                if (logNotInvoicedActivities != null) {
                    logNotInvoicedActivities.end();
                }
                if (logNotClosedBatches != null) {
                    logNotClosedBatches.end();
                }
            }
            catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
        }

        // Null is returned on cancel, error, no customers or refused start. Otherwise the list of
        // generated invoices is returned, which may be empty.
        return invoicesGenerated;
    }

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
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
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

			InvoiceFinalization invoiceFinalization = Main.getBean(InvoiceFinalization.class);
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
								
	private ArrayList processRouteControl(ProxyCallbackProgressListener proxyPL, 
			BusinessUnit invoiceBU, RouteControl routeControl, int sortingType,
			ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, 
			ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logFinalization,
			InvoiceFinalization invoiceFinalization, ScheduledProcessLogFile logNotClosedBatches)
	throws ServerArchipelException, ProcessCancelledException{
		ArrayList generatedInvoicesPerRouteControl = new ArrayList();

		try {			
			
			InvoiceFrequency invoiceFrequency = new InvoiceFrequency(0L);

			InvoiceFrequency invoiceFrequencyAllServices = null;

			Hashtable sessionPerInvoicingBU = null;
			Session ds = null;
			pdRouteControl.loadInfo(routeControl);

			pdRoute.loadInfo(routeControl.getRoute());

			showMessage(proxyPL, logProcessing, res.getString("Process_Route_Control") + routeControl.getRoute().getRouteNumber()+
					res.getString("_Date") + ABSUtil.getDefaultDateFormat().format(routeControl.getDrivingDate()));			

			ArrayList routeStops = pdRouteStop.getRouteStopsAtCustomersToInvoice(routeControl, session.getCurrentBusinessUnit(), sortingType == 1);
			// A route control with no stops to invoice returns an empty list and does not get its
			// invoice status updated.
			if (routeStops == null || routeStops.size() == 0 ){
				showMessage(proxyPL, logProcessing, "\t"+res.getString("No_Customer_found_")); //$NON-NLS$
				return generatedInvoicesPerRouteControl;
			}

			// One progress unit per stop; the loop's end advances it for skipped stops too, so the bar
			// always completes.
			proxyPL.setNoOfSubunitsBar(routeStops.size());
			RouteStop rS = null;					
			// Reset for each stop so a value left over from an earlier stop cannot select the
			// all-services path.
			int credited = -1;
			Stop stop;
			for (Iterator it = routeStops.iterator(); it.hasNext(); )  {
				rS = (RouteStop)it.next();
				rS.setRoute(routeControl.getRoute());
				stop = new Stop(rS.getSystemUserID());
				ArrayList generatedInvoicesPerStop = null; 
				pdStop.loadInfo(stop);
				if (stop.getStatus() == 1){
					showWarningMessage(proxyPL, logProcessing,res.getString("Customer1") + " " + rS.getCustomer().getNumber() + ":"+ " " + //$NON-NLS-1$ //$NON-NLS-2$
							res.getString("No_invoice_was")); //$NON-NLS-1$
					//Do not generate invoices
				}else if (stop.getStatus() == 2){
					// The move-to stop, its route and its route control are loaded first because
					// the warning below reads the route number, description and driving date from
					// them.
					pdStop.loadInfo(stop.getMoveToStop());

					pdRouteStop.loadInfo(stop.getMoveToStop().getRouteStop());
					pdRoute.loadInfo(stop.getMoveToStop().getRouteStop().getRoute());
					pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
					showWarningMessage(proxyPL, logProcessing,res.getString("Customer1") + " " + rS.getCustomer().getNumber() + ":"+ " " + //$NON-NLS-1$ //$NON-NLS-2$
							res.getString("No_invoice_was1") + " " + stop.getMoveToStop().getRouteStop().getRoute().getRouteNumber() + " " + //$NON-NLS-1$
							stop.getMoveToStop().getRouteStop().getRoute().getDescription() + " " +
							res.getString("for_driving_date") + " "+ ABSUtil.getDefaultDateFormat().format(stop.getMoveToStop().getRouteControl().getDrivingDate())); //$NON-NLS-1$
					//Do not generate invoices
				}else if (stop.getServices() == 1){
					showWarningMessage(proxyPL, logProcessing,res.getString("Customer1") + " " + rS.getCustomer().getNumber() + ":"+ " " + //$NON-NLS-1$ //$NON-NLS-2$
							res.getString("GenerateDirectInvoicesStop_Services_1")); //$NON-NLS-1$
					//Do not generate invoices					
				}
				else if (stop.getStatus() == 3){
					// A status 3 stop loads its move-out stop and route control, then is invoiced
					// exactly like the default branch below.
					stop.setMoveOutStop(pdStop.getMoveOutStop(stop.getID()));
					pdRouteControl.loadInfo(stop.getMoveOutStop().getRouteControl());					
					credited = -1;				
					if (hasModuleDIRECTINVOICEALLSERVICES && hasModuleFAKT && rS.getCustomer().getInvoiceFrequency().getID() == 5L &&
							ABSUtil.compareSQLDates(routeControl.getOriginalDrivingDate(), pdCustomerActivities.getMaxCutOffDate(rS.getCustomer().getID())) > 0) {				
						credited = pdInvoiceHeader.getInvoiceCredited(stop.getID());
						// Any other credited value generates nothing for this stop, so the null
						// result adds nothing to the list.
						if (credited < 0 || credited == 2) {
							directInvoiceAllServices = true;
							if (sessionPerInvoicingBU == null)
								sessionPerInvoicingBU = new Hashtable();
							// Only the first customer activity decides the invoicing business
							// unit; an empty list ends in the general Exception handler, which
							// rolls back and skips the remaining stops.
							BusinessUnit buFilterInvoicingBU = ((CustomerActivities)rS.getCustomer().getAllCustomerActivities().get(0)).getInvoiceBusinessUnit();
							// One dummy session is built per invoicing business unit and cached,
							// so later stops of the same unit reuse it.
							if (! sessionPerInvoicingBU.containsKey(buFilterInvoicingBU)){
								pdBusinessUnit.loadInfo(buFilterInvoicingBU);
								ds = AppServer.getInstance().createDummySession(buFilterInvoicingBU.getPlant());
								ds.setSysUserProfile(session.getSysUserProfile());
								pdPlant.loadInfo(buFilterInvoicingBU.getPlant());								
								ds.setBusinessUnit(buFilterInvoicingBU);			
								sessionPerInvoicingBU.put(buFilterInvoicingBU, ds);
							}else{
								// use the already loaded business unit stored as key
								Iterator itInvoicingBU = sessionPerInvoicingBU.keySet().iterator();
								// The loop body is empty: it stops at the stored key equal to the
								// filter, and the containsKey check above guarantees such a key
								// exists.
								BusinessUnit invoicingBU = new BusinessUnit(-1L);
								for(; itInvoicingBU.hasNext() && !buFilterInvoicingBU.equals(invoicingBU); 
								invoicingBU = (BusinessUnit)itInvoicingBU.next());
								if (buFilterInvoicingBU.equals(invoicingBU))
									buFilterInvoicingBU = invoicingBU;
								ds = (Session)sessionPerInvoicingBU.get(buFilterInvoicingBU);
							}				 		
							if (invoiceFrequencyAllServices == null){
								invoiceFrequencyAllServices = new InvoiceFrequency(5L);
								pdInvoiceFrequency.loadInfo(invoiceFrequencyAllServices);
							}
							// The nested session wraps only the generation, and finally ends it
							// even when generation throws.
							try {
								AppServer.startNestedSession(ds);	
								InvoiceGenerator ig = Main.getBean(InvoiceGenerator.class);
								// The customer number is both the lower and the upper bound, so
								// only this customer is invoiced; the original driving date is
								// both the start date and the invoice date.
								generatedInvoicesPerStop = ig.generateInvoices(proxyPL, 
										buFilterInvoicingBU, null/*groupingBU*/, invoiceFrequencyAllServices, rS.getCustomer().getNumber(), 
										rS.getCustomer().getNumber(), false/*hasDimensionTypes*/, 
										routeControl.getOriginalDrivingDate()/*fromDate*/, null /*daysStorage*/, null /*daysStorageCharges*/,
										routeControl.getOriginalDrivingDate()/*invoiceDate*/, false /*daysStorageInPlant*/, null /*daysStorageNote*/, 
										null/*invoiceNote*/, false /*sameDueDate*/, true /*assignCreditedInvoice*/, 0/*documentDateOption*/, 
										false /*closeInvoices*/, 
										0L /*paymentTermsAtDate*/, 0L /*paymentTermsAtFooter*/, false/*createCreditNote*/, 
										false/*automaticCreditedInvoicePayment*/, false/*cashDiscountAtInvoiceLevel*/, 

										Boolean.valueOf(false)/*invoiceOutsideBU*/, false /*improveDunning*/, "RouteStatusControl", //$NON-NLS-1$ 
										false, false, routeControl, rS, stop, true /*createRSC*/,
										logProcessing, logMissingPrices, logNotProcessedNotes, logFinalization, invoiceFinalization, null); //$NON-NLS-1$ //$NON-NLS-2$

								// Totals come from the nested generator's own fields and are added
								// only when it returned at least one invoice.
								if (generatedInvoicesPerStop != null && generatedInvoicesPerStop.size() > 0 && generatedInvoicesPerStop.get(0) != null){									
									((InvoiceHeader)generatedInvoicesPerStop.get(0)).setInvoiceType(2);	
									totalGeneratedAmountOnRSC+=ig.generatedAmount;
									noOfInvoicesGeneratedOnRSC+=ig.noOfInvoicesGenerated;
								}
							} finally{								
								AppServer.endNestedSession();
							}
						}
					}else {				
						directInvoiceAllServices = false;						

						generatedInvoicesPerStop = processCustomerDirectInvoiceEU(proxyPL, rS.getCustomer(), 
								invoiceBU, routeControl.getDrivingDate(), routeControl,
								stop, rS, invoiceFrequency, 
								logProcessing, logMissingPrices, logNotProcessedNotes, logNotClosedBatches);
						// This path reads this instance's own generatedAmount and
						// noOfInvoicesGenerated, as they stand after the call.
						totalGeneratedAmountOnRSC+=generatedAmount;
						noOfInvoicesGeneratedOnRSC+=noOfInvoicesGenerated;
					}
					//Generate Direct Invoices	
					if (generatedInvoicesPerStop != null && generatedInvoicesPerStop.size() > 0 && generatedInvoicesPerStop.get(0) != null){
						generatedInvoicesPerRouteControl.addAll(generatedInvoicesPerStop);
					}
				}else {
					credited = -1;
					if (hasModuleDIRECTINVOICEALLSERVICES && hasModuleFAKT && rS.getCustomer().getInvoiceFrequency().getID() == 5L &&
							ABSUtil.compareSQLDates(routeControl.getOriginalDrivingDate(), pdCustomerActivities.getMaxCutOffDate(rS.getCustomer().getID())) > 0) {				
						credited = pdInvoiceHeader.getInvoiceCredited(stop.getID());
						if (credited < 0 || credited == 2) {
							directInvoiceAllServices = true;
							if (sessionPerInvoicingBU == null)
								sessionPerInvoicingBU = new Hashtable();
							BusinessUnit buFilterInvoicingBU = ((CustomerActivities)rS.getCustomer().getAllCustomerActivities().get(0)).getInvoiceBusinessUnit();
							if (! sessionPerInvoicingBU.containsKey(buFilterInvoicingBU)){
								pdBusinessUnit.loadInfo(buFilterInvoicingBU);
								ds = AppServer.getInstance().createDummySession(buFilterInvoicingBU.getPlant());
								ds.setSysUserProfile(session.getSysUserProfile());
								pdPlant.loadInfo(buFilterInvoicingBU.getPlant());								
								ds.setBusinessUnit(buFilterInvoicingBU);			
								sessionPerInvoicingBU.put(buFilterInvoicingBU, ds);
							}else{
								// use the already loaded business unit stored as key
								Iterator itInvoicingBU = sessionPerInvoicingBU.keySet().iterator();
								BusinessUnit invoicingBU = new BusinessUnit(-1L);
								for(; itInvoicingBU.hasNext() && !buFilterInvoicingBU.equals(invoicingBU); 
								invoicingBU = (BusinessUnit)itInvoicingBU.next());
								if (buFilterInvoicingBU.equals(invoicingBU))
									buFilterInvoicingBU = invoicingBU;
								ds = (Session)sessionPerInvoicingBU.get(buFilterInvoicingBU);
							}				 		
							if (invoiceFrequencyAllServices == null){
								invoiceFrequencyAllServices = new InvoiceFrequency(5L);
								pdInvoiceFrequency.loadInfo(invoiceFrequencyAllServices);
							}						
							// Unlike the status 3 branch, this call runs in the current session
							// without starting a nested one.
							InvoiceGenerator ig = Main.getBean(InvoiceGenerator.class);
							generatedInvoicesPerStop = ig.generateInvoices(proxyPL, 
									buFilterInvoicingBU, null/*groupingBU*/, invoiceFrequencyAllServices, rS.getCustomer().getNumber(), 
									rS.getCustomer().getNumber(), false/*hasDimensionTypes*/, 
									routeControl.getOriginalDrivingDate()/*fromDate*/, null /*daysStorage*/, null /*daysStorageCharges*/,
									routeControl.getOriginalDrivingDate()/*invoiceDate*/, false /*daysStorageInPlant*/, null /*daysStorageNote*/, 
									null /*invoiceNote*/, false /*sameDueDate*/, true /*assignCreditedInvoice*/, 0/*documentDateOption*/, 
									false /*closeInvoices*/,
									0L /*paymentTermsAtDate*/, 0L /*paymentTermsAtFooter*/, false /*createCreditNote*/,
									false /*automaticCreditedInvoicePayment*/, false /*cashDiscountAtInvoiceLevel*/, 

									Boolean.valueOf(false)/*invoiceOutsideBU*/, false /*improveDunning*/, "RouteStatusControl", //$NON-NLS-1$ 
									false, false, routeControl, rS, stop, true /*createRSC*/,
									logProcessing, logMissingPrices, logNotProcessedNotes, logFinalization, invoiceFinalization, null);
							
							if (generatedInvoicesPerStop != null && generatedInvoicesPerStop.size() > 0 && generatedInvoicesPerStop.get(0) != null){									
									((InvoiceHeader)generatedInvoicesPerStop.get(0)).setInvoiceType(2);	
									totalGeneratedAmountOnRSC+=ig.generatedAmount;
									noOfInvoicesGeneratedOnRSC+=ig.noOfInvoicesGenerated;
							}
						}
					} else {				
						directInvoiceAllServices = false;

						generatedInvoicesPerStop = processCustomerDirectInvoiceEU(proxyPL, rS.getCustomer(), invoiceBU, routeControl.getDrivingDate(),
								routeControl, stop, 
								rS, invoiceFrequency, 
								logProcessing, logMissingPrices, logNotProcessedNotes, logNotClosedBatches);
						totalGeneratedAmountOnRSC+=generatedAmount;
						noOfInvoicesGeneratedOnRSC+=noOfInvoicesGenerated;
					}					
					if (generatedInvoicesPerStop != null && generatedInvoicesPerStop.size() > 0 && generatedInvoicesPerStop.get(0) != null){
						generatedInvoicesPerRouteControl.addAll(generatedInvoicesPerStop);
					}						
				}
				proxyPL.incrementSubUnitsBar();
			}
			// Stored only after every stop finished without an exception; the rollback handlers
			// below leave the status unchanged.
			routeControl.setInvoicesGenStatus(3);			
			pdRouteControl.storeInfo(routeControl);			
		} catch (ProcessCancelledException pce) {
			throw pce;
		} catch (SeqNextValFailure snvfe ){
			// A sequence failure is reported and rethrown without a rollback here, ending the run
			// for the caller.
			showErrorMessage(proxyPL, logProcessing,"\t" + res.getString("ERROR_Maximum_Invoice")); //$NON-NLS-1$ //$NON-NLS-2$
			throw snvfe;
		} catch (ServerArchipelException sae ){
			showErrorMessage(proxyPL, logProcessing, "\t"+res.getString("ERROR") + sae.getOriginalMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			Transaction.rollback();
		} catch (Exception ex ){
			showErrorMessage(proxyPL, logProcessing,"\t"+res.getString("Unexpected_Error") + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices1")); //$NON-NLS-1$
			Transaction.rollback();
		}		
		// After a caught error this returns the invoices collected before the failure, even though
		// their transaction was rolled back.
		return generatedInvoicesPerRouteControl;
	}

	/**
	 * Decides the invoicing period for one customer, checks everything that must hold before
	 * invoicing, and then calls processCustomer once per activity group. It returns the invoices
	 * from processCustomer. It returns null when the customer is skipped; most of those paths also
	 * count the customer in noOfNotInvoicedCustomers. In per-activity mode (hasInvoicePerActivity)
	 * many skip paths return the empty or partial list instead. Cancellation is rolled back and
	 * rethrown. Any other failure is rolled back and logged, and the current list is returned so
	 * the job can go on with the next customer.
	 */
	protected ArrayList checkInfoAndProcessCustomer
							
							(final ProxyCallbackProgressListener proxyPL,
												Customer customer, final BusinessUnit invoiceBU,
												Date cutOffDate, final Date fromDate, final Date toDate,
												final Date invoiceDate, final Cluster cluster,
												final InvoiceFrequency invoiceFrequency,
												Date fromDateInAdvance, final Date toDateInAdvanceGeneral,
												final ScheduledProcessLogFile logProcessing,
												final ScheduledProcessLogFile logMissingPrices,
												final ScheduledProcessLogFile logNotProcessedNotes,
												final boolean onlySales, boolean pwbCustomers,
												final int pwbSelection, final boolean pwbClients, final long minClientNo,
												final long maxClientNo, final boolean allClients,
												final boolean simulationJob,
												final ArrayList customerActivities,
												final Boolean isEndOfYearInvoicing,
												final boolean usePrevSQ,
												final boolean settingStoreTestInvoiceJob,
												final boolean generateRevenueInvoices,
												final boolean isCalledFromCreateCorrectionInvoice,
												final boolean closeActivitiesForPeriod,
												final ScheduledProcessLogFile logNotInvoicedActivities,
												final ScheduledProcessLogFile logNotClosedBatches,
												final RouteControl rc,
												final RouteStop routeStop, final Stop stop,
												final ScheduledProcessLogFile logFinalization,
												final InvoiceFinalization invoiceFinalization,
												final boolean formInAdvanceToInArrear,
												final boolean customerChanged,
												final ScheduledProcessLogFile logNotInvoicedCustomers)
																throws ServerArchipelException,
																ProcessCancelledException {
		ArrayList invoices = new ArrayList(); // invoices created for the customer
		
		try {
			// The invoice number sequence of the current BU and the session stay locked until the
			// finally block.
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();
			
			// The field is reset for each customer because the same instance handles several
			// customers.
			doNotProcessInArrearPeriod = false;
			// Lock the customer so that no one modifies during invoice
			// generation
			pdCustomer.lockAndGetUpdateInfo(customer);
			
			if (customer.getStates() != null) {
				pdStates.loadInfo(customer.getStates());
			}
			if (customer.getCityTaxAuthority() != null) {
				pdCityCounty.load(customer.getCityTaxAuthority());
			}
			if (customer.getCountyTaxAuthority() != null) {
				pdCityCounty.load(customer.getCountyTaxAuthority());
			}
			
			Date toDateInAdvance = toDateInAdvanceGeneral;
			boolean onlyGenerateCorectionInv = false;
			// 1 when a cut off date is given, 4 otherwise
			int invoiceType = onlyGenerateCorectionInv ? 6 : cutOffDate != null ? 1 : 4;
			
			Date endDate = null; // end of period for which invoice is
			// executed
			int endYearCorrections = 0;
			int endWeekCorrections = 0;
			
			Date endDateCorrections = null;
			
			Date startDate = null; // start of period for which invoice is
			// executed
			int startYearCorrections = 0;
			int startWeekCorrections = 0;
			
			Date startDateCorrections = null;
			
			// Per-activity invoicing needs both the module flag and the customer's split setting.
			final boolean isInvoicedPerActivity = hasInvoicePerActivity
																					&& customer.isSplitInvoicesPerActivity();
			
			String activitiesCode;
			Iterator itm;
			
			showMessage(proxyPL, logProcessing,
									"Process customer: " + customer.getNumber());
			if (customer.getSplitInvoices() == 2 && pwbCustomers) {
				showMessage(proxyPL, logProcessing,
										", invoice will be splitted on cost center");
			} else
				if (customer.getSplitInvoices() == 4 && pwbCustomers) {
					showMessage(proxyPL, logProcessing,
											", invoice will be splitted on cost center group");
				}
			
			if (customer.isSplitInvoicesPerActivity()) {
				showMessage(proxyPL, logProcessing, // NOI18N
										", invoice will be splitted on activity"); // NOI18N
			}
			
			// With invoice currencies the total is rounded with the customer currency's method.
			if (hasInvoiceCurrency) {
				pdCurrency.load(customer.getCurrency());
				roundTotalAmntInvoice = customer.getCurrency()
																				.getRoundingMethod();
			}
			
			try {
				// Garbage collection is optional, and its failures are only logged so they never
				// stop invoicing.
				if (runGarbageCollector) {
					ABSUtil.runGC();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
			
			boolean invoiceCustomer = true;
			
			ArrayList helperDates = new ArrayList(); // Dates for weeks of
			// entire period
			int noOfDeliveries = 0;
			ArrayList visitDates =
															null; // Delivery dates in entire period
			ArrayList custActivitiesWithoutInvoicePerActivity =
																													 null;
			
			// When element 1 of customerActivities is itself a list, that list holds the
			// activities. Otherwise the whole list is used.
			if (customerActivities != null &&
									customerActivities.size() > 1
									&& customerActivities.get(1) instanceof ArrayList) {
				custActivitiesWithoutInvoicePerActivity =
																								(ArrayList) customerActivities.get(1);
			} else {
				custActivitiesWithoutInvoicePerActivity =
																								customerActivities;
			}
			
			ArrayList activityGroups =
																															new ArrayList();
			// A null activity list still gives one empty group when invoiceType is 4, so the given
			// period is invoiced. With invoiceType 1 it leaves no group, and the customer is
			// logged as not invoiced.
			if (custActivitiesWithoutInvoicePerActivity != null) {
				activityGroups.add(custActivitiesWithoutInvoicePerActivity);
				
				if (isInvoicedPerActivity) {
					startDate = null;
					// Per-activity mode replaces the single group with one group per
					// createActivityGroups result.
					activityGroups =
													createActivityGroups(proxyPL, logProcessing,
																							 custActivitiesWithoutInvoicePerActivity);
				}
			} else
				if (invoiceType == 4) {
					activityGroups.add(new ArrayList());
				}
			
			if (activityGroups.size() == 0) {
				showMessage(proxyPL, logProcessing,
										"No Activity groups for customer : " + customer.getNumber());
				addToLog(logNotInvoicedCustomers,
									customer.getNumber() + ";" + customer.getName() + ";" +
											pdCustomer.getLastInvoiceDate(customer.getID()) + ";" +
											"No Activity groups for customer", 3);
				noOfNotInvoicedCustomers++;
				return null; // no activities selected, no invoice
				// generated
			}
			
			Currency plantCountryCurrency;
			ArrayList exchangeRateValues;
			// Both exchange rates must exist on the invoice date before any group is processed:
			// customer currency to plant currency, and customer currency to invoice currency. A
			// missing rate skips the customer.
			if (hasInvoiceCurrency) {
				plantCountryCurrency =
												pdCurrency.getPlantCurrencyByBU(session.getCurrentBusinessUnit()
																															 .getID());
				if (!plantCountryCurrency.equals(customer.getCurrency())) {
					exchangeRateValues =
											pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(customer.getCurrency()
																																													.getID(),
																																									plantCountryCurrency.getID(),
																																									invoiceDate);
					if (exchangeRateValues.isEmpty()) {
						showErrorMessage(proxyPL, logProcessing,
															"No exchangeRate for plantCountryCurrency");
						addToLog(logNotInvoicedCustomers,
											 customer.getNumber() + ";" + customer.getName() + ";" +
													 pdCustomer.getLastInvoiceDate(customer.getID()) +
													 ";" + "No exchangeRate for currency", 3);
						noOfNotInvoicedCustomers++;
						return null;
					}
				}
				//check exchangeRate for invoiceCurrency only when customer invoiceCurrency is not null
				if (customer.getInvoiceCurrency() != null &&
									!customer.getInvoiceCurrency()
													 .equals(customer.getCurrency())) {
					exchangeRateValues =
											pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(customer.getCurrency()
																																													.getID(),
																																									customer.getInvoiceCurrency()
																																													.getID(),
																																									invoiceDate);
					if (exchangeRateValues.isEmpty()) {
						showErrorMessage(proxyPL, logProcessing,
															"No exchangeRate for currency : " +
																		customer.getInvoiceCurrency()
																						.getCode());
						addToLog(logNotInvoicedCustomers,
											 customer.getNumber() + ";" + customer.getName() + ";" +
													 pdCustomer.getLastInvoiceDate(customer.getID()) +
													 ";" + "No exchangeRate for currency", 3);
						noOfNotInvoicedCustomers++;
						return null; // no exchangerate defined
						// no invoice generated
					}
				}
			}
			
			// Each activity group is checked and invoiced separately. invoices holds the result of
			// the latest processCustomer call.
			Iterator itGroup = activityGroups.iterator();
			while (itGroup.hasNext()) {
				ArrayList custActivities = (ArrayList) itGroup.next();
				if (invoiceType == 1) { // has cutOffDate
					showMessage(proxyPL, logProcessing,
											"Process Activities for customer : " + customer.getNumber());
					
					if (customerActivities != null && customerActivities.size() > 1) {
						customerActivities.add(1, custActivities);
					}
					
					
					if (custActivities == null) {
						custActivities =
										 pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(),
																																			 invoiceBU.getID(),
																																			 null, -1, -1);
					}
					
					// get previous generated invoice
					previousIH =
										 pdInvoiceHeader.getPreviousGeneratedInvoice(customer.getID(),
																																 -1, null, false,
																																 checkInvoicedBU ? invoiceBU.getID() :
																																							 -1,
																																 isInvoicedPerActivity ?
																																												custActivities :
																																												null,
																																 true);
					
					// Processing BUs are collected per activity afresh for each group.
					allProcessingBUPerActivity = new Hashtable();
					/*
					 * Check Cut Off date. There should not be any Activity whose cut off date is not the same as
					 * cutoffdate customer
					 */
					defaultBUisProcessBU = false;
					if (custActivities != null) {
						// check cut off dates:
						final Iterator it = custActivities.iterator();
						CustomerActivities custActivity;
						activitiesCode = ""; // activities with cutOffDate earlier than
						// the one from the current invoice
						Date activityCutOffDate = null; // cutOffDate for activities with cutOffDate
						// earlier than the one from the current invoice
						while (it.hasNext()) {
							custActivity = (CustomerActivities) it.next();
							showMessage(proxyPL, logProcessing,
													"Activitiea are separated on invoices : " +
															custActivity.isSeparateInvoice());
							// Only activities with a cut-off take part. A correction run allows an
							// activity cut-off equal to the invoice cut-off (strict >). A normal
							// run treats equal as already invoiced (>=).
							if (custActivity.getCutOffDate() != null // consider only the activities with cutOffDate
									&& (isCalledFromCreateCorrectionInvoice
													? ABSUtil.compareSQLDates(custActivity.getCutOffDate(),
																										cutOffDate) > 0
													: ABSUtil.compareSQLDates(custActivity.getCutOffDate(),
																										cutOffDate) >= 0)) {
								// And the activity has greater
								// cutOffDate than invoice cutOffDate
								if ((previousIH != null &&
										previousIH.getNextPeriodStartDate() == null ||
										previousIH == null) && fromDateInAdvance != null) {
									// Case: Previous invoice
									// is InArrear and invoicing
									// In Advance and In Arrear
									// in same job
									cutOffDate =
														 ABSUtil.getDatePlusDays(custActivity.getCutOffDate(),
																										 1);
									startDate = cutOffDate;
									doNotProcessInArrearPeriod = true;
									
								} else
									if (!generateRevenueInvoices &&
											isInvoicedPerActivity &&
											fromDateInAdvance == null) // add an activity to the list
									{
										if (custActivity.getCutOffDate() != null &&
												ABSUtil.compareSQLDates(custActivity.getCutOffDate(),
																								cutOffDate) >= 0) {
											activitiesCode = activitiesCode +
																					(activitiesCode.equals("") ? "" : ", ") +
																					custActivity.getActivity()
																											.getCode();
											if (activityCutOffDate == null) {
												activityCutOffDate =
																					 custActivity.getCutOffDate();
											}
										}
										
									} else // The activities should all have
										// the same cutOffDate as the
										// one
										// from the invoice
										// unless we invoice in
										// advance.
										if ((!hasInvoicePerActivity ||
													ABSUtil.compareSQLDates(custActivity.getCutOffDate(),
																									cutOffDate) != 0 ||
													fromDateInAdvance == null) &&
												!formInAdvanceToInArrear) {
											showErrorMessage(proxyPL, logProcessing,
																				res.getString("msgCustomerInvTill") +
																						" " +
																						custActivity.getCutOffDate() +
																						"; " +
																						res.getString("msgNoInvGen"));
											addToLog(logNotInvoicedCustomers,
																customer.getNumber() + ";" +
																		customer.getName() + ";" +
																		pdCustomer.getLastInvoiceDate(customer.getID()) +
																		";" +
																		res.getString("msgCustomerInvTill") +
																		" " +
																		custActivity.getCutOffDate(), 3);
											noOfNotInvoicedCustomers++;
											return null;
											
										}
							}
							
							ArrayList allProcessingBU = null;
							if (!allProcessingBUPerActivity.containsKey(custActivity.getActivity())) {
								allProcessingBU = new ArrayList();
							} else {
								allProcessingBU = (ArrayList) allProcessingBUPerActivity.get(custActivity.getActivity());
							}
							allProcessingBU.add(custActivity.getProcessBusinessUnit());
							// Set once any activity is processed by the customer's default BU.
							if (!defaultBUisProcessBU &&
									custActivity.getProcessBusinessUnit().getID() == customer.getDefaultBU().getID()) {
								defaultBUisProcessBU = true;
							}
							
							allProcessingBUPerActivity.put(custActivity.getActivity(), allProcessingBU);
						} // end while
						// Per-activity mode returns the empty list so the run can continue.
						// Otherwise null is returned.
						if (!activitiesCode.equals("")) {
							showErrorMessage(proxyPL, logProcessing,
																res.getString("msgActivitiesInvoicedTill1") +
																		" " + activitiesCode + " " +
																		res.getString("msgActivitiesInvoicedTill2") +
																		" " + customer.getNumber() + " " +
																		res.getString("msgActivitiesInvoicedTill3") +
																		" " + activityCutOffDate + " " +
																		res.getString("msgActivitiesInvoicedTill4"));
							
							if (hasInvoicePerActivity) {
								return invoices;
							} else {
								return null;
							}
						}
						
					}
					
					// The start comes from the activities' minimum invoiced-till date. Invoiced
					// till day D gives a start of D+1. A correction run whose cut-off equals that
					// minimum restarts at D itself.
					if (startDate == null) {
						final Date minDate =
																calculateMinInvoicedTillDate(custActivities);
						// No invoiced-till date means the customer is new, and the period starts
						// at the customer's active date.
						if (minDate == null) { // new customer
							startDate = customer.getDateActive();
							ABSUtil.getDatePlusDays(startDate, -1);
							if (custActivities != null) {
								final Iterator it = custActivities.iterator();
								CustomerActivities custActivity;
								while (it.hasNext()) {
									custActivity = (CustomerActivities) it.next();
									// A new customer's activity without a cut-off stops the whole
									// customer outside per-activity mode. In per-activity mode
									// only the first such activity is reported and processing
									// continues.
									if (custActivity.getCutOffDate() == null) {
										showErrorMessage(proxyPL, logProcessing,
																			res.getString("Customer") + " " +
																					customer.getNumber() + ":" +
																					" " +
																					res.getString("msgActivity") +
																					" " +
																					custActivity.getActivity()
																											.getCode() +
																					" " +
																					res.getString("msgNoCutOffDate"));
										if (!hasInvoicePerActivity) {
											addToLog(logNotInvoicedCustomers,
																customer.getNumber() + ";" +
																		customer.getName() + ";" +
																		pdCustomer.getLastInvoiceDate(customer.getID()) +
																		";" +
																		"No cut off date defined", 3);
											noOfNotInvoicedCustomers++;
											return null;
										}
										break;
									}
								}
								
							}
						} else // existing customer
						{
							showDebugMessage(proxyPL, logProcessing, 1,
															res.getString("Customer") + " " +
																	customer.getNumber() + ":" +
																	" " +
																	"Min Invoiced Till Date from Customer Activities" +
																	minDate);
							
							if (isCalledFromCreateCorrectionInvoice &&
									ABSUtil.compareSQLDates(cutOffDate, minDate) == 0) {
								startDate = minDate;
								
							} else {
								startDate = ABSUtil.getDatePlusDays(minDate, 1);
							}
						}
					}
					
					// && binds tighter than ||. The cut-off is used as the end when the
					// invoiceInactiveCustomer setting is neither 1 nor 2, when invoiceType is 4,
					// or when the customer becomes inactive on or after the cut-off. Otherwise the
					// period ends at the inactive date.
					if (invoiceInactiveCustomer != 2 &&
							invoiceInactiveCustomer != 1 ||
							invoiceType == 4 ||
							ABSUtil.compareSQLDates(customer.getDateInactive(),
																			cutOffDate) >= 0) {
						// With the in-arrear period skipped, endDate is the day before the moved
						// cut-off, so it falls one day before startDate. Example: start D+1 gives
						// end D. Later steps use startDate in place of endDate for that reason.
						if (doNotProcessInArrearPeriod) {
							endDate = ABSUtil.getDatePlusDays(cutOffDate, -1);
							
						} else if (fromDateInAdvance != null &&
									 !hasInvoicePerActivity) {
							// In-advance invoicing outside per-activity mode ends the in-arrear
							// period the day before the advance starts. It is clamped to startDate
							// so it never falls earlier. Example: advance from day A gives end
							// A-1.
							final Date cutOffDateInadvance =
																			 ABSUtil.getDatePlusDays(fromDateInAdvance,
																															 -1);
							
							endDate =
															ABSUtil.compareSQLDates(cutOffDateInadvance,
																											startDate) <
																			0 ? startDate : // nothing to
																											// process in
																											// arrear
																											// period
																			cutOffDateInadvance;
						} else {
							// The in-arrear period ends at the cut-off. It is clamped to
							// startDate, so a cut-off before the start yields a period of a single
							// day.
							endDate =
															ABSUtil.compareSQLDates(cutOffDate,
																											startDate) < 0 ?
										startDate : cutOffDate;
						}
					} else {
						// customer is inactive => endDate must be set to end date
						endDate = customer.getDateInactive();
					}
					
					showMessage(proxyPL, logProcessing,
											res.getString("Invoice_Period_") + startDate + " / " +
													endDate);
					
					// the cut off date is earlier than the invoiced till date of at least one activity,
					// so no correct invoice can be created for the selected cut off date
					if (isInvoicedPerActivity &&
							ABSUtil
										 .compareSQLDates(startDate, endDate) > 0) {
						showErrorMessage(proxyPL, logProcessing,
															res.getString("Customer") + " " +
																	customer.getNumber() + ":" +
																	" " + " is invoiced till " +
																	ABSUtil.getDatePlusDays(startDate,
																													-1) +
																	", but selected cut off date is " +
																	endDate + ": No invoice created! ");
						if (hasInvoicePerActivity) {
							return invoices;
						} else {
							addToLog(logNotInvoicedCustomers,
												customer.getNumber() + ";" + customer.getName() + ";" +
														pdCustomer.getLastInvoiceDate(customer.getID()) +
														";" + "Wrong cut off date", 3);
							noOfNotInvoicedCustomers++;
							return null;
						}
					}
					
					if (hasTextileControlling &&
							isInvoiceLineTypeDefined(31) &&
							pdCustomerBudgetDefinition.existsCustomerBudgetDefForCust(customer.getID(), startDate,
																																				endDate)) {
						// The budget flag is set on the customer object and read by the split
						// check below.
						customer.setCustomerBudgetDef(true);
					}
					
					// Splitting on cost center or cost center group cannot be combined with an
					// active customer budget.
					if (customer.getSplitInvoices() != 0 && pwbCustomers) {
						if (customer.isCustomerBudgetDef()) {
							showErrorMessage(proxyPL, logProcessing,
																"Customer is splitted on cost center and it has at least 1 active customer " +
																		"budget defined. " + res.getString("msgNoInvGen"));
							return null;
						}
					}
					
					// Correction runs skip this check. Existing invoices are matched on the
					// invoice BU only when checkInvoicedBU is set, and on the group's activities
					// only in per-activity mode.
					if (!isCalledFromCreateCorrectionInvoice) {
						/*
						 * check if an invoice already exists if yes an error should be generated to the user
						 */
						long existingInvoiceHeaderNr = 0;
						if (isInvoicedPerActivity) {
							existingInvoiceHeaderNr =
																			pdInvoiceHeader.existsGeneratedInvoice(customer.getID(),
																																						 checkInvoicedBU ?
																																															invoiceBU.getID() :
																																															-1,
																																						 startDate,
																																						 doNotProcessInArrearPeriod ?
																																																				startDate :
																																																				endDate,
																																						 custActivities);
						} else {
							existingInvoiceHeaderNr =
																			pdInvoiceHeader.existsGeneratedInvoice(customer.getID(),
																																						 checkInvoicedBU ?
																																															invoiceBU.getID() :
																																															-1,
																																						 startDate,
																																						 doNotProcessInArrearPeriod ?
																																																				startDate :
																																																				endDate,
																																						 null);
						}
						
						// A value above -1 is the number of the invoice already generated for the
						// period.
						if (existingInvoiceHeaderNr > -1) {
							final String msgGenInv =
																		 res.getString("Customer") + " " +
																				 customer.getNumber() + ", " +
																				 res.getString("no_invoice_created") +
																				 ", " +
																				 res.getString("invoice_already") +
																				 ": " +
																				 existingInvoiceHeaderNr;
							showWarningMessage(proxyPL, logProcessing, msgGenInv);
							invoiceCustomer = false;
							// With pwbClients the customer is not skipped here. invoiceCustomer =
							// false is carried to the processCustomer call below.
							if (!pwbClients) {
								if (hasInvoicePerActivity) {
									return invoices;
								} else {
									addToLog(logNotInvoicedCustomers,
														customer.getNumber() + ";" + customer.getName() +
																";" +
																pdCustomer.getLastInvoiceDate(customer.getID()) +
																";" +
																res.getString("invoice_already"), 3);
									noOfNotInvoicedCustomers++;
									return null;
								}
							}
						}
					}
					
					/*
					 * if an invoice exists which is not finalized for same Customer and Invoice type an error
					 * should be generated
					 */
					final SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("customer", SelectionCriteria.EQUAL,
												customer.getID(), SelectionCriteria.AND);
					sc.addCondition("status", SelectionCriteria.EQUAL,
												statusInvoice.getID(), SelectionCriteria.AND);
					sc.addCondition("invoiceType", SelectionCriteria.NOT_EQUAL,
												Long.valueOf(2L),
												SelectionCriteria.AND);
					sc.addCondition("invoiceBusinessUnit",
												SelectionCriteria.EQUAL, invoiceBU.getID(),
												SelectionCriteria.AND);
					
					// In per-activity mode only unfinalized invoices of the same frequency block.
					if (isInvoicedPerActivity) {
						sc.addCondition("invoiceFrequency",
													SelectionCriteria.EQUAL,
													invoiceFrequency.getID(),
													SelectionCriteria.AND);
					}
					
					final boolean existNotFinalizedInvoice =
																								 pdInvoiceHeader.existsInvoice(sc);
					
					// An unfinalized invoice of the same customer, status and invoice BU blocks
					// invoicing only while firstInvoiceCreated is null.
					if (existNotFinalizedInvoice &&
							firstInvoiceCreated == null) {
						/* Do not generate invoice if a non-finalized invoice exists */
						
						showErrorMessage(proxyPL, logProcessing,
															res.getString("msgNotFinalizedInvoices") +
																	" " + res.getString("msgNoInvGenPerCust"));
						
						if (hasInvoicePerActivity) {
							return invoices;
						} else {
							addToLog(logNotInvoicedCustomers,
												customer.getNumber() + ";" + customer.getName() + ";" +
														pdCustomer.getLastInvoiceDate(customer.getID()) +
														";" + res.getString("msgNotFinalizedInvoices"), 3);
							noOfNotInvoicedCustomers++;
							return null;
						}
					}
					
					// A credited restore invoice with unsettled credit stops invoicing unless
					// pwbClients is set.
					if (invoiceCustomer &&
							pdInvoiceHeader.existsCreditedRestoreInvWithUnsettledCredit(customer.getID(),
																																					checkInvoicedBU ?
																																														 invoiceBU.getID() :
																																														 -1)) {
						/* Show message if a restore invoice with credit on account already exists */
						
						showMessage(proxyPL, logProcessing,
												res.getString("msgNoInvForCust") + " " +
														customer.getNumber() + " ! \n" +
														res.getString("msgTheCreditInv"));
						invoiceCustomer = false;
						if (!pwbClients) {
							if (hasInvoicePerActivity) {
								return invoices;
							} else {
								addToLog(logNotInvoicedCustomers,
													customer.getNumber() + ";" + customer.getName() + ";" +
															pdCustomer.getLastInvoiceDate(customer.getID()) +
															";" + res.getString("msgTheCreditInv"), 3);
								noOfNotInvoicedCustomers++;
								return null;
							}
						}
					}
					
					/*
					 * Creates weeks contained by period
					 */
					if (forCompanyLLG) {
						helperDates =
											ABSUtil.getWeekDayOccurrencesInInterval(startDate, endDate,
																															7);
					} else {
						
						helperDates =
											ABSUtil.calculateAllEndOfWeekDates(startDate, endDate);
					}
					
					/*
					 * fill visitDates with TourStop for activities with MondayTime equals FridayTime (LLG scenario) or
					 * with delivery dates in the interval endOfWeek - NextEndOfWeek -1 day
					 */
					visitDates =
											calculateDeliveries(proxyPL, logProcessing, customer,
																					startDate, endDate);
					// A null delivery list counts as zero deliveries.
					noOfDeliveries =
														 visitDates == null ? 0 : visitDates.size();
					showDebugMessage(proxyPL, logProcessing, 1, // NOI18N
													"Number Of Weeks=" + helperDates.size()); // NOI18N
					showDebugMessage(proxyPL, logProcessing, 1, // NOI18N
													"Number Of Deliveries=" + // NOI18N
															noOfDeliveries);
				} else { // no cut off date: use the given period
					// Without a cut-off the given period is used directly, and the checks of the
					// cut-off branch do not run.
					startDate = fromDate;
					endDate = toDate;
				}
				
				// Advance lines are generated only when an advance start is given.
				boolean generateInAdvanceLines =
																			 fromDateInAdvance != null;
				if (invoiceCustomer && fromDateInAdvance != null) {
					// check if invoice still valid
					
					if (ABSUtil
									 .compareSQLDates(customer.getDateInactive(),
																		fromDateInAdvance) <= 0) {
						showWarningMessage(proxyPL, logProcessing,
															res.getString("msgDageInactiveOfCust") + " (" +
																	customer.getDateInactive() + ") " +
																	res.getString("msgDateInactive2") + ". " +
																	res.getString("msgDateInactive3"));
						
						generateInAdvanceLines = false; //don't generate in advance lines
					} else if (ABSUtil
											.compareSQLDates(customer.getDateInactive(),
																			 toDateInAdvance) < 0) { // customer inactive within advance
						// period
						showWarningMessage(proxyPL, logProcessing,
															res.getString("msgDageInactiveOfCust") + " (" +
																	customer.getDateInactive() + ") " +
																	res.getString("msgInTheInv") + ". " +
																	res.getString("msgNoRentInAdv"));
						// A customer becoming inactive inside the advance period is invoiced in
						// advance only up to the inactive date.
						toDateInAdvance = customer.getDateInactive();
					}
					
					// With the correction module, an advance invoice already covering the selected
					// advance period disables advance lines instead of stopping the customer.
					if (hasModuleCorrectionsInvoicesInAdvance) {
						InvoiceHeader invoiceHeaderInAdvance =
											pdInvoiceHeader.getGeneratedInvoiceInAdvance(customer.getID(),
																																	 checkInvoicedBU ?
																																										invoiceBU.getID() :
																																										-1,
																																	 fromDateInAdvance,
																																	 toDateInAdvanceGeneral,
																																	 isInvoicedPerActivity ?
																																													 custActivities :
																																													 null);
						
						if (invoiceHeaderInAdvance != null) {
							showErrorMessage(proxyPL, logProcessing,
																res.getString("msgSelectedAdvPer") + " " +
																		fromDateInAdvance + " - " +
																		toDateInAdvanceGeneral + " " +
																		res.getString("msgOverlapsWithAdvPer") +
																		" " +
																		invoiceHeaderInAdvance.getNextPeriodStartDate() +
																		" - " +
																		invoiceHeaderInAdvance.getNextPeriodEndDate() +
																		" " +
																		res.getString("msgOfTheInvNr") +
																		invoiceHeaderInAdvance.getInvoiceNumber() +
																		" / " +
																		invoiceHeaderInAdvance.getInvoiceDate() +
																		".");
							generateInAdvanceLines = false; //don't generate in advance lines
						}
					}
					
					// The week range ends at the last end-of-week before endDate, so a partial
					// trailing week is left out. When the in-arrear period is skipped, endDate is
					// used as is.
					final Date lastDateFromWeekBeforeEndDate =
																					 doNotProcessInArrearPeriod ?
																												endDate :
																												ABSUtil.getPrevEndOfWeekBeforeDate(endDate);
					
					int endYear =
													ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
					int endWeek =
													ABSUtil.getWeekNumber(lastDateFromWeekBeforeEndDate);
					final int startYear =
													ABSUtil.getYearNumberOfWeek(startDate);
					final int startWeek =
													ABSUtil.getWeekNumber(startDate);
					
					/* period crossing the year boundary: use the start year and week as the end */
					if (startYear > endYear && endWeek > 50) {
						endYear = startYear;
						endWeek = startWeek;
					}
					
					/*
					 * check if already exits a SQSystem weekly run on wearer- level in the selected period => otherwise
					 * no invoice can be created
					 */
					if (!pdSQSetInCirculation.existInfoOnWearerLevel(customer.getID(), startYear,
																													 startWeek, endYear, endWeek)) {
						final String msgGenInv =
																	 res.getString("Customer") + " " +
																			 customer.getNumber() + ", " +
																			 res.getString("no_invoice_created") +
																			 ", " +
																			 res.getString("noSQSetRunOnWearerLevel");
						showErrorMessage(proxyPL, logProcessing, msgGenInv);
						invoiceCustomer = false;
						if (!pwbClients) {
							if (hasInvoicePerActivity) {
								return invoices;
							} else {
								addToLog(logNotInvoicedCustomers,
													customer.getNumber() + ";" + customer.getName() + ";" +
															pdCustomer.getLastInvoiceDate(customer.getID()) +
															";" + res.getString("noSQSetRunOnWearerLevel"), 3);
								noOfNotInvoicedCustomers++;
								return null;
							}
						}
					}
					
					/*
					 * check if item runs on wearer level exist in the selected period; if not log message and
					 * do not invoice customer
					 */
					
					if (invoiceCustomer && !pdSQItemInCirculation
																								 .existInfoOnWearerLevel(customer.getID(),
																																				 startYear, startWeek,
																																				 endYear, endWeek)) {
						
						final String msgGenInv =
																	 res.getString("Customer") + " " +
																			 customer.getNumber() + ", " +
																			 res.getString("no_invoice_created") +
																			 ", " +
																			 res.getString("noSQItemRunOnWearerLevel");
						showErrorMessage(proxyPL, logProcessing, msgGenInv);
						invoiceCustomer = false;
						if (!pwbClients) {
							if (hasInvoicePerActivity) {
								return invoices;
							} else {
								addToLog(logNotInvoicedCustomers,
													customer.getNumber() + ";" + customer.getName() + ";" +
															pdCustomer.getLastInvoiceDate(customer.getID()) +
															";" + res.getString("noSQItemRunOnWearerLevel"), 3);
								noOfNotInvoicedCustomers++;
								return null;
							}
						}
					}
					
					/* ignore a previous invoice whose in advance period ends before the start date */
					if (previousIH != null) {
						if (ABSUtil.compareSQLDates(previousIH.getNextPeriodEndDate(),
																				startDate) < 0) {
							previousIH = null;
						}
					}
					
					if (invoiceCustomer) {
						if (previousIH != null &&
										previousIH.getNextPeriodEndDate() == null) {
							showDebugMessage(proxyPL, logProcessing, 3,
															"Previous invoice found : ID = " +
																	previousIH.getID() +
																	" and it is an InArrear invoice.");
						} else if (previousIH != null &&
											 // If there is a previous invoice "In Advance"
											 previousIH.getNextPeriodEndDate() != null) {
							
							// All advance invoices overlapping the previous invoice's advance
							// period are collected for correction.
							previousIHsInAdvanceToCorrect =
																			pdInvoiceHeader.getGeneratedInvoicesInAdvance(customer.getID(),
																																										checkInvoicedBU ?
																																																			 invoiceBU.getID() :
																																																			 -1,
																																										previousIH.getNextPeriodStartDate(),
																																										previousIH.getNextPeriodEndDate(),
																																										isInvoicedPerActivity ?
																																																						custActivities :
																																																						null);
							
							if (previousIHsInAdvanceToCorrect != null &&
									previousIHsInAdvanceToCorrect.size() >= 0) {
								String msg = "Invoices in advance that will be corrected: ";
								
								StringBuilder builder =
																				new StringBuilder();
								ABSUtil.concatenateStringsToStringBuilder(builder,
																													msg);
								InvoiceHeader ih;
								itm =
										 previousIHsInAdvanceToCorrect.iterator();
								while (itm.hasNext()) {
									ih = (InvoiceHeader) itm.next();
									ABSUtil.concatenateStringsToStringBuilder(builder,
																														"" +
																																ih.getInvoiceNumber(),
																														"/",
																														"" +
																																ih.getInvoiceDate(),
																														", ");
								}
								
								msg = builder.toString();
								showDebugMessage(proxyPL, logProcessing, 6, msg);
							}
						} else {
							showDebugMessage(proxyPL, logProcessing, 3,
															"NO Previous invoice found!");
						}
						
						if (previousIH != null &&
								previousIH.getNextPeriodEndDate() != null) {
							
							// Without the correction module, a new advance period must start after
							// the previous advance end.
							if (!hasModuleCorrectionsInvoicesInAdvance &&
											ABSUtil.compareSQLDates(fromDateInAdvance,
																							previousIH.getNextPeriodEndDate()) <=
													0) {
								showErrorMessage(proxyPL, logProcessing,
																	res.getString("msgNoInvGen") + " " +
																			customer.getNumber() + ", " +
																			res.getString("msgRentInAdvStillB") +
																			" " +
																			previousIH.getNextPeriodEndDate());
								invoiceCustomer = false;
								if (!pwbClients) {
									if (hasInvoicePerActivity) {
										return invoices;
									} else {
										addToLog(logNotInvoicedCustomers,
															customer.getNumber() + ";" +
																	customer.getName() + ";" +
																	pdCustomer.getLastInvoiceDate(customer.getID()) +
																	";" +
																	res.getString("msgRentInAdvStillB") +
																	" " +
																	previousIH.getNextPeriodEndDate(), 3);
										noOfNotInvoicedCustomers++;
										return null;
									}
								}
							}
							
							// With hasBM2Excess, the previous advance period must match the
							// current period exactly. Any difference at either end stops the
							// customer, even for pwbClients.
							if (hasBM2Excess &&
									(ABSUtil
													.compareSQLDates(previousIH.getNextPeriodStartDate(),
																					 startDate) != 0 ||
											ABSUtil.compareSQLDates(previousIH.getNextPeriodEndDate(),
																							endDate) != 0)) {
								showErrorMessage(proxyPL, logProcessing,
																	res.getString("msgNoInvGen") + " " +
																			customer.getNumber() + ", " +
																			"There is a gap between the in-advance period of the " +
																			"previous invoice and the standard correction period of the current invoice"); //NOI18N
								invoiceCustomer = false;
								if (hasInvoicePerActivity) {
									return invoices;
								} else {
									addToLog(logNotInvoicedCustomers,
														customer.getNumber() + ";" +
																customer.getName() + ";" +
																pdCustomer.getLastInvoiceDate(customer.getID()) +
																";" + "There is a gap between the " +
																"in-advance period of the previous invoice and the standard correction period " +
																"of the current invoice", 3); //NOI18N
									noOfNotInvoicedCustomers++;
									return null;
								}
							}
							
							// With the correction module, corrections run from the current start
							// to the in-arrear end. When no advance lines are generated, they run
							// up to the general advance end instead.
							if (hasModuleCorrectionsInvoicesInAdvance) {
								
								startYearCorrections = startYear;
								startWeekCorrections = startWeek;
								startDateCorrections = startDate;
								if (generateInAdvanceLines) {
									endYearCorrections = endYear;
									endWeekCorrections = endWeek;
									endDateCorrections =
																		 lastDateFromWeekBeforeEndDate;
								} else {
									endDateCorrections =
																		 toDateInAdvanceGeneral;
									endYearCorrections =
																			ABSUtil.getYearNumberOfWeek(toDateInAdvanceGeneral);
									endWeekCorrections =
																			 ABSUtil.getWeekNumber(toDateInAdvanceGeneral);
								}
							} else
								if (invoiceCustomer) { // process previous invoice with all cases
									
									startDateCorrections =
																			 previousIH.getNextPeriodStartDate();
									endDateCorrections =
																		 previousIH.getNextPeriodEndDate();
									final Date lastDateFromWeekBeforeNextPeriodEndDate
																												 =
																												 ABSUtil.getPrevEndOfWeekBeforeDate(previousIH.getNextPeriodEndDate());
									startYearCorrections =
																				 ABSUtil.getYearNumberOfWeek(previousIH.getNextPeriodStartDate());
									startWeekCorrections =
																	 ABSUtil.getWeekNumber(previousIH.getNextPeriodStartDate());
									endYearCorrections =
																			ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeNextPeriodEndDate);
									endWeekCorrections =
																	 ABSUtil.getWeekNumber(lastDateFromWeekBeforeNextPeriodEndDate);
									if (startYearCorrections >
											endYearCorrections && endWeekCorrections > 50) {
										endYearCorrections =
																			 startYearCorrections;
										endWeekCorrections =
																			 startWeekCorrections;
									}
								}
						} else {
							// Case: Previous invoice not found or It's an InArrear invoice
							startYearCorrections = startYear;
							startWeekCorrections = startWeek;
							endYearCorrections = endYear;
							endWeekCorrections =
																	 doNotProcessInArrearPeriod ?
																								endWeek - 1 :
																								endWeek;
							startDateCorrections = startDate;
							endDateCorrections = lastDateFromWeekBeforeEndDate;
							
						}
						
						// An advance start on or before the cut-off would overlap the in-arrear
						// period. It moves to the cut-off when in-arrear is skipped, otherwise to
						// the day after endDate. Example: endDate D gives advance from D+1.
						if (cutOffDate != null &&
								ABSUtil
											 .compareSQLDates(fromDateInAdvance,
																				cutOffDate) <= 0) {
							fromDateInAdvance =
																doNotProcessInArrearPeriod ? cutOffDate :
																													 ABSUtil.getDatePlusDays(endDate,
																																									 1);
							
							showWarningMessage(proxyPL, logProcessing,
																 "In advance period changed : " +
																		 fromDateInAdvance + " / " +
																		 toDateInAdvance);
						}
						
					}
				}
				// pwbClients still runs processCustomer after a failed check. pwbCustomers is then
				// forced to false because invoiceCustomer is false.
				if (invoiceCustomer || pwbClients) {
					pwbCustomers = invoiceCustomer && pwbCustomers;
					invoices =
									 processCustomer(proxyPL, customer, invoiceBU, invoiceDate, cluster,
																	 fromDateInAdvance, toDateInAdvance,
																	 generateInAdvanceLines, startDate, endDate,
																	 invoiceType, helperDates, visitDates,
																	 noOfDeliveries, customerActivities,
																	 logProcessing, logMissingPrices,
																	 logNotProcessedNotes, false,
																	 onlySales, startYearCorrections,
																	 startWeekCorrections, endYearCorrections,
																	 endWeekCorrections, startDateCorrections,
																	 endDateCorrections, pwbCustomers, pwbSelection,
																	 pwbClients, minClientNo, maxClientNo,
																	 allClients, simulationJob, invoiceFrequency,
																	 isEndOfYearInvoicing, usePrevSQ,
																	 settingStoreTestInvoiceJob,
																	 generateRevenueInvoices, null, closeActivitiesForPeriod,
																	 logNotInvoicedActivities, rc, routeStop, stop,
																	 logFinalization, invoiceFinalization);
					
					// An empty or null result counts the customer as not invoiced.
					if (invoices == null || invoices.size() == 0) {
						addToLog(logNotInvoicedCustomers,
											customer.getNumber() + ";" + customer.getName() + ";" +
													pdCustomer.getLastInvoiceDate(customer.getID()), 3);
						noOfNotInvoicedCustomers++;
					}
					checkNotProcessedNotes(logNotProcessedNotes, logNotClosedBatches, customer,
																 invoiceBU, startDate, endDate, pwbCustomers,
																 pwbClients, false, customerChanged);
				} else {
					return null;
				}
			}
			
			return invoices;
			
		} catch (final ProcessCancelledException pce) {
			// Process was cancelled.
			Transaction.rollback();
			throw pce;
		} catch (final TooManySqitemincirculationLinesToProcessException tmsltpEx) {
			// Too many SQ item lines skips only this customer. The work is rolled back and the
			// customer logged.
			Transaction.rollback();
			showErrorMessage(proxyPL, logProcessing,
												tmsltpEx.getOriginalMessage() + "; " +
														res.getString("msgNoInvGen"));
			try {
				addToLog(logNotInvoicedCustomers,
									customer.getNumber() + ";" + customer.getName() + ";" +
											pdCustomer.getLastInvoiceDate(customer.getID()) + ";" +
											tmsltpEx.getOriginalMessage(), 3);
			} catch (final IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,
																							 res.getString("Cannot_write_to"));
			}
			noOfNotInvoicedCustomers++;
			
			// continue process from the next customer
			return invoices;
		} catch (final ServerArchipelException ex) {
			// Other failures roll back this customer's work, and the invoices list is returned so
			// the job continues.
			Transaction.rollback();
			showMessage(proxyPL, logProcessing,
									res.getString("Customer") + " " + customer.getNumber() + ", " +
											res.getString("ERROR_") + ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			
			return invoices;
			
		} catch (final Exception ex) {
			Transaction.rollback();
			showMessage(proxyPL, logProcessing,
									res.getString("Customer") + " " + customer.getNumber() + ", " +
											res.getString("ERROR_") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			
			return invoices;
			
		} finally {
			// Releases the sequence and session locks taken at the start on every exit, including
			// the early returns.
			PlantService
									.unlockBUSequence(session.getCurrentBusinessUnit(),
																		"SEQ_INVOICE");
			session.unlock();
			
		}
	}



    // Checks whether a correction invoice may be generated for the customer and, if so, processes it.
    public void checkInfoAndProcessCustomerForCorrectionInvoice(ProxyCallbackProgressListener proxyPL, Customer customer, BusinessUnit invoiceBU, Date invoiceDate, Cluster cluster, ScheduledProcessLogFile logProcessing
            , ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, boolean onlySales, boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo, long maxClientNo
            , boolean allClients, boolean generateCreditInvoice, boolean simulationJob, ArrayList custActivities, boolean corectionsOnly) throws ServerArchipelException, ProcessCancelledException
    {

        try {

            // The invoice sequence, the session and the customer are locked before any check, so
            // the checks and the generation see the same state; the finally block releases the
            // first two on every exit, including the early returns.
            PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
            session.lock();
            pdCustomer.lockAndGetUpdateInfo(customer);


            // The per-activity lookup applies only when both the module flag and the customer
            // setting are on; only then is the previous invoice search limited to custActivities.
            boolean isInvoicedPerActivity = hasInvoicePerActivity && customer.isSplitInvoicesPerActivity();

            int invoiceType = 6;
            showMessage(proxyPL, logProcessing, "Process customer: " + customer.getNumber() + ((customer.getSplitInvoices() == 2 && pwbCustomers) ? ", invoice will be splitted on cost center" : ""));

            try {
                if (runGarbageCollector)
                    ABSUtil.runGC();
            } catch (Exception e) {
                // A garbage collection failure is only logged and never stops the customer.
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }

            // when process for BU, get previous invoice from current BU only
            previousIH = pdInvoiceHeader.getPreviousGeneratedInvoice(customer.getID(), -1L, null, false, checkInvoicedBU ? invoiceBU.getID() : -1L, isInvoicedPerActivity ? custActivities : null);
            if (previousIH != null) {
                showDebugMessage(proxyPL, logProcessing, 3, "Previous invoice found : ID = " + previousIH.getID());
            } else {
                showDebugMessage(proxyPL, logProcessing, 3, "NO Previous invoice found!");
            }

            // test if a previous invoice exists, if not, don't create correction invoice
            if (previousIH == null) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNoInvGenPerCust") + " " + customer.getNumber() + "!" + " " + res.getString("msgNoCorrectionInvoiceEither"));
                return;
            }
            // The correction covers the previous invoice's next period, so it cannot be built
            // without that period's end date.
            if (previousIH.getNextPeriodEndDate() == null) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNoInvAdvGenPerCust") + "!" + " " + res.getString("msgNoCorrectionInvoice"));
                return;
            }

            //need to check if there is a non finalized correction invoice, because if yes we can't add another one
            SelectionCriteria sc = new SelectionCriteria();
            // An invoice already in statusInvoice for the same customer and the same period blocks
            // a second correction.
            sc.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customer.getID()), SelectionCriteria.AND);
            sc.addCondition("status", SelectionCriteria.EQUAL, Long.valueOf(statusInvoice.getID()), SelectionCriteria.AND);
            sc.addCondition("startdate", SelectionCriteria.EQUAL, previousIH.getNextPeriodStartDate(), SelectionCriteria.AND);
            sc.addCondition("enddate", SelectionCriteria.EQUAL, previousIH.getNextPeriodEndDate(), SelectionCriteria.AND);
            boolean existNotFinalizedCorrectionInvoice = pdInvoiceHeader.existsInvoice(sc);
            if (existNotFinalizedCorrectionInvoice) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNotFinalizedCorrectionInvoices") + " " + res.getString("msgNoCorrectionInvoice"));
                return;
            }

            //need to check if there is a non finalized invoice, because if yes we can't add another one
            sc = new SelectionCriteria();
            sc.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customer.getID()), SelectionCriteria.AND);
            sc.addCondition("status", SelectionCriteria.EQUAL, Long.valueOf(statusInvoice.getID()), SelectionCriteria.AND);
            // This check does not look at the period, so any matching invoice of this customer
            // blocks the correction.
            sc.addCondition("invoiceType", SelectionCriteria.NOT_EQUAL, Long.valueOf(2L), SelectionCriteria.AND);
            boolean existNotFinalizedInvoice = pdInvoiceHeader.existsInvoice(sc);
            if (existNotFinalizedInvoice) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNotFinalizedInvoices") + " " + res.getString("msgNoCorrectionInvoice"));
                return;
            }

            //This is to check if the rent invoice line type was defined in the Billing Module Settings.
            if (!isInvoiceLineTypeDefined(1)) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgRENTNotBilled") + " " + res.getString("msgNoCorrectionInvoice"));
                return;
            }

            // The period dates come from the previous invoice, never from invoiceDate.
            processCustomerForCorrectionInvoice(proxyPL, customer, invoiceBU, invoiceDate, cluster, previousIH.getNextPeriodStartDate(), previousIH.getNextPeriodEndDate(), invoiceType, logProcessing, logMissingPrices, logNotProcessedNotes, pwbCustomers, pwbSelection, pwbClients, minClientNo, maxClientNo, allClients, generateCreditInvoice, simulationJob, corectionsOnly, custActivities);

        } catch (ProcessCancelledException pce) {
            // Cancellation is rolled back and rethrown so the caller stops the whole run; any
            // other error is rolled back, logged and swallowed so the caller can go on with the
            // next customer.
            Transaction.rollback();
            throw pce;
        } catch (ServerArchipelException ex) {
            Transaction.rollback();
            showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getOriginalMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
            return;
        } catch (Exception ex) {
            Transaction.rollback();
            showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
            return;
        } finally {
            // Unlock the same sequence key for the same business unit that was locked above, or
            // the sequence stays held.
            PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
            session.unlock();
        }

    }

    protected final InvoiceHeader processCustomerForCorrectionInvoice(ProxyCallbackProgressListener proxyPL, 
                                                         Customer customer, BusinessUnit invoiceBU, Date invoiceDate,
                                                         Cluster cluster, java.sql.Date startDate, java.sql.Date endDate, 
                                                         int invoiceType, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, 
                                                         boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients, 
                                                         boolean generateCreditInvoice, boolean simulationJob, boolean corectionsOnly, ArrayList custActivities) throws Exception {
        ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
        CostCenter defaultCostCenter = null;
        if (costCenters!=null && costCenters.size()!=0){
            defaultCostCenter = (CostCenter)costCenters.get(0);
        }
        // Widens previousIH's next period to cover every in-advance invoice found. If previousIH
        // spans weeks 10-13 and one found spans 8-11, the period becomes weeks 8-13. The local
        // startDate and endDate follow the widened bounds, and previousIH is changed in place.
        previousIHsInAdvanceToCorrect = pdInvoiceHeader.getGeneratedInvoicesInAdvance(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1L,
                                                                                      previousIH.getNextPeriodStartDate(), previousIH.getNextPeriodEndDate(), null, true);
        
        if (previousIHsInAdvanceToCorrect!=null && previousIHsInAdvanceToCorrect.size()>0){
            Iterator it = previousIHsInAdvanceToCorrect.iterator();
            while (it.hasNext()){
                InvoiceHeader ihPrev = (InvoiceHeader)it.next();
                if (ABSUtil.compareSQLDates(ihPrev.getNextPeriodStartDate(), previousIH.getNextPeriodStartDate()) < 0){
                    previousIH.setNextPeriodStartDate(ihPrev.getNextPeriodStartDate());
                    startDate = ihPrev.getNextPeriodStartDate();
                }
                if (ABSUtil.compareSQLDates(ihPrev.getNextPeriodEndDate(), previousIH.getNextPeriodEndDate()) > 0){
                    previousIH.setNextPeriodEndDate(ihPrev.getNextPeriodEndDate());
                    endDate = ihPrev.getNextPeriodEndDate();
                }
            }
        }
        
        // Queries again over the widened period, this time without the trailing flag, and the
        // result replaces the list from the first query.
        previousIHsInAdvanceToCorrect = pdInvoiceHeader.getGeneratedInvoicesInAdvance(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1L,
                                                                                      previousIH.getNextPeriodStartDate(), previousIH.getNextPeriodEndDate(), null);
        // In corrections-only mode only invoices with getCredited() <= 0 are kept, and previousIH
        // ends as the last one kept. If none is kept the list becomes null and every later block
        // that needs it is skipped.
        if (corectionsOnly && previousIHsInAdvanceToCorrect!=null && previousIHsInAdvanceToCorrect.size()>=0){
            Iterator itm = previousIHsInAdvanceToCorrect.iterator();
            ArrayList prevIHsInAdvanceToCorrect = null;
            while (itm.hasNext()){
                InvoiceHeader ih = (InvoiceHeader)itm.next();
                if (ih.getCredited() <= 0){
                    if (prevIHsInAdvanceToCorrect==null){
                        prevIHsInAdvanceToCorrect = new ArrayList();
                    }
                    prevIHsInAdvanceToCorrect.add(ih);
                    previousIH = ih;
                }
            }
            previousIHsInAdvanceToCorrect = prevIHsInAdvanceToCorrect;
        }
        
        if (previousIHsInAdvanceToCorrect!=null && previousIHsInAdvanceToCorrect.size()>=0){
            String msg = "Invoices in advance that will be corrected: ";
            StringBuilder builder = new StringBuilder();
            ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{msg});
            
            Iterator itm = previousIHsInAdvanceToCorrect.iterator();
            while (itm.hasNext()){
                InvoiceHeader ih = (InvoiceHeader)itm.next();
                // This also moves previousIH to the last invoice in the list, so the period copied
                // onto the new header below comes from that invoice.
                previousIH = ih;

                ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{"" + ih.getInvoiceNumber(),"/","" + ih.getInvoiceDate(),", "});
            }
            msg = builder.toString();
            this.showDebugMessage(proxyPL, logProcessing, 6, msg);
        }
       
        ArrayList plpcLines = new ArrayList();
        // Corrections-only mode uses the overload that takes the corrections flag; the other path
        // passes true.
        if (corectionsOnly){
            plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, endDate, plantLanguage.getID(), -1L, false, corectionsOnly);
        } else {
            plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, endDate, plantLanguage.getID(), -1L, true);
        }
        Collections.sort(plpcLines, new AbstractInvoiceGenerator_OldMechanism.MyPLPCComparator());
        
        showDebugMessage(proxyPL, logProcessing, 1, "Number of PLPC lines=" + plpcLines.size());
       
        // init temporar invoice line ID generator
        crtTemporarDummyID = 1;

        // The address falls back to the debtor's when the customer has none. The extra names come
        // from the same source so they match the address.
        InvoiceHeader invoiceHeader = createInvoiceHeader(customer, (customer.getInvoiceAddress()!=null)?customer.getInvoiceAddress():customer.getDebtor().getInvoiceAddress(), 
                                                          customer.getInvoiceFrequency(), null, null,
                                                          null, invoiceBU, 6, startDate, 
                                                          endDate, invoiceDate, cluster, 
                                                          (customer.getInvoiceAddress()!=null)?customer.getExtraname1():customer.getDebtor().getExtraname1(), 
                                                          (customer.getInvoiceAddress()!=null)?customer.getExtraname2():customer.getDebtor().getExtraname2());
        // Copies the next period from previousIH, which at this point is the last invoice in the
        // list.
        invoiceHeader.setShouldGetInAdvanceLines(false);
        // When generating corrections, look at the period set on the correction invoice
        invoiceHeader.setNextPeriodStartDate(previousIH.getNextPeriodStartDate());
        invoiceHeader.setNextPeriodEndDate(previousIH.getNextPeriodEndDate());
        invoiceHeader.setNextPeriodStartWeek(previousIH.getNextPeriodStartWeek());
        invoiceHeader.setNextPeriodEndWeek(previousIH.getNextPeriodEndWeek());
        invoiceHeader.setNextPeriodNoWeeks(previousIH.getNextPeriodNoWeeks());
        // The residential flag takes pwbSelection only when the customer has residential settings.
        if (customer.getCustomerResidentialSettings()!=null){
            invoiceHeader.setContainResidentialService(pwbSelection);
        } else {
            invoiceHeader.setContainResidentialService(0);
        }

        // Existing correction lines are loaded once and passed to every SDL correction call.
        ArrayList correctionInvoiceLines = pdInvoiceLine.getInvoiceLinesCorrection(invoiceHeader);
        
        // Only additions are made when rent period is 1 or no credit invoice was asked for.
        boolean justAdditions = invoiceHeader.getCustomer().getRentPeriod()==1 || !generateCreditInvoice;
        
        // Prices are taken at the next period start when inAdvancePriceDate is 1 and that date is
        // set, otherwise at the end date. The lists are cached under the last day of that week.
        // Type 2 is the list checkPriceLists reports as RENT.
        ArrayList priceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, (inAdvancePriceDate==1 && (invoiceHeader.getNextPeriodStartDate()!=null)) ? invoiceHeader.getNextPeriodStartDate() : invoiceHeader.getEndDate(), true);
        Hashtable allActiveRENTPriceListsPerDate = new Hashtable();
        allActiveRENTPriceListsPerDate.put(ABSUtil.getDateLastDayOfWeek((inAdvancePriceDate==1 && (invoiceHeader.getNextPeriodStartDate()!=null)) ? invoiceHeader.getNextPeriodStartDate() : invoiceHeader.getEndDate()), priceLists);

        if (previousIHsInAdvanceToCorrect!=null && previousIHsInAdvanceToCorrect.size()>=0){
            if (((InvoiceHeader)previousIHsInAdvanceToCorrect.get(0))!=null){
                // the calculation is based on the first previous invoice in advance to correct
                Date nextInAdvanceStartDate = ((InvoiceHeader)previousIHsInAdvanceToCorrect.get(0)).getNextPeriodStartDate();

                InvoiceHeader beforePreviousIH = pdInvoiceHeader.getPreviousFinalInvoice(invoiceHeader.getCustomer().getID(), nextInAdvanceStartDate, ((InvoiceHeader)previousIHsInAdvanceToCorrect.get(0)).getID());

                // With BDE, if the previous final invoice has no next period, ended on a Thursday
                // or later, and falls in the same week number as the in-advance start, that week
                // is skipped. The start moves to seven days after the header's next period start.
                // Only week numbers are compared here, not years.
                if (((hasBDE && (invoiceHeader.getNextPeriodStartDate()!=null)) && (beforePreviousIH!=null) && (beforePreviousIH.getNextPeriodStartDate()==null) && (ABSUtil.getABSDayOfWeek(beforePreviousIH.getEndDate())>=ABSUtil.fromJavaToABSDayOfWeek(Calendar.THURSDAY)) && (ABSUtil.getWeekNumber(nextInAdvanceStartDate)==ABSUtil.getWeekNumber(beforePreviousIH.getEndDate())))){
                    startDate = ABSUtil.getDatePlusDays(invoiceHeader.getNextPeriodStartDate(), 7);
                }
            }
        }
        showDebugMessage(proxyPL, logProcessing, 1, "Create RENT Invoice Lines");
        // for each plpc line do ....
        Iterator it = plpcLines.iterator();
        while (it.hasNext()){
            ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
            showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode()
                                                        + ", billingMeth=" + plpc.getBillingMethod() + ", dateActive=" + plpc.getDateActive() + ", dateInactive=" + plpc.getDateInactive() 
                                                        + ", merchType=" + plpc.getProduct().getTypeOfMerchandise() + ", changesPerWeek=" + plpc.isChangesPerWeek() 
                                                        + ", invBillingType=" + plpc.getInventoryBillingType());

            // Lines that shouldInvoice rejects produce no invoice lines at all.
            if (!plpc.shouldInvoice(1, -1, hasUnderUse, ssCogEnabled, false)){
                continue;
            }

            // process SDL lines
            if (plpc.getProduct().getTypeOfMerchandise()==1){
                // Merchandise type 1 with billing method 1 and no changes per week is handled
                // entirely from SDL lines and then skipped, so such lines never reach the RQA
                // corrections below.
                if (plpc.getBillingMethod() == 1){
                    if (!plpc.isChangesPerWeek()){
                        // get the SDL lines for the billing period
                        ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(),startDate, ABSUtil.compareSQLDates(invoiceHeader.getCustomer().getDateInactive(), endDate)<0 ? invoiceHeader.getCustomer().getDateInactive() : endDate, true, 0);
                        fillDeliveryWeeksPerYear(standardDeliveryLines, startDate, endDate);
                        showDebugMessage(proxyPL, logProcessing, 3, "Create Corrections for the previous RENT in Advance, process SDL between " + startDate + " and " + endDate);

                        // correction of RENT in advance are based on previous RENT in Advance invoice lines from the period for recalculation 
                        int startYearCorrections = ABSUtil.getYearNumberOfWeek(previousIH.getNextPeriodStartDate());
                        int startWeekCorrections = ABSUtil.getWeekNumber(previousIH.getNextPeriodStartDate());
                        int endYearCorrections = ABSUtil.getYearNumberOfWeek(previousIH.getNextPeriodEndDate());
                        int endWeekCorrections = ABSUtil.getWeekNumber(previousIH.getNextPeriodEndDate());

                    
                        // A "*" size code is expanded into one dummy line per entry derived from
                        // the SDL lines. Each dummy line is processed against the same SDL list.
                        if (plpc.getSizeDefinition().getCode().equals("*")){
                            ArrayList dummyPLPCs = getDummyPLPCLinesFromSDL_NeglectPricesAndDates(invoiceHeader, plpc, standardDeliveryLines);
                            if (dummyPLPCs!=null){
                                Iterator itDummy = dummyPLPCs.iterator();
                                while (itDummy.hasNext()){
                                    ProductListPerCustomer dummyPLPC = (ProductListPerCustomer)itDummy.next();
                                    createRENTInAdvanceCorrectionInvoiceLinesFromSDL(proxyPL, logProcessing, invoiceHeader, dummyPLPC, standardDeliveryLines, correctionInvoiceLines, justAdditions, allActiveRENTPriceListsPerDate,
                                                                                    startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections);
                                }
                            }
                        } else {
                            // add RENT invoice lines for RENT in advance
                            createRENTInAdvanceCorrectionInvoiceLinesFromSDL(proxyPL, logProcessing, invoiceHeader, plpc, standardDeliveryLines, correctionInvoiceLines, justAdditions, allActiveRENTPriceListsPerDate,
                                                                          startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections);
                        }
                        continue;
                    }
                }
            }

            if (corectionsOnly){
                pdInvoiceFrequency.loadInfo(invoiceHeader.getInvoiceFrequency());

                ArrayList allDipForCustAndPLPC =  pdDistributionPoint.getAllDistrPointsForPLPC(plpc);
                HashMap allInvoiceCorrectionTypesCodePerID = pdInvoiceCorrectionType.allInvoiceCorrectionTypesCodePerID();


                // Only the first invoice in the list is used for RQA corrections, since this is an
                // if, not a loop.
                if (previousIHsInAdvanceToCorrect!=null && previousIHsInAdvanceToCorrect.size()>=0){
                    Iterator itm = previousIHsInAdvanceToCorrect.iterator();
                    if (itm.hasNext()){
                        InvoiceHeader ih = (InvoiceHeader)itm.next();
                        // add RENT invoice lines for corrections from RQA
                        SelectionCriteria sc1 = new SelectionCriteria();
                        sc1.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(ih.getID()), SelectionCriteria.AND);
                        sc1.addCondition("product", SelectionCriteria.EQUAL, Long.valueOf(plpc.getProduct().getID()), SelectionCriteria.AND);
                        sc1.addCondition("sizedefinition", SelectionCriteria.EQUAL, Long.valueOf(plpc.getSizeDefinition().getID()), SelectionCriteria.AND); 
                        sc1.addCondition("finishingMethod", SelectionCriteria.EQUAL, Long.valueOf(plpc.getFinishingMethod().getID()), SelectionCriteria.AND); 
                        // For invoice type 6 only lines with origin 1 are matched; otherwise only
                        // lines whose correction is null.
                        if (ih.getInvoiceType()==6){
                            sc1.addCondition("origin", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
                        } else {
                            sc1.addCondition("correction", SelectionCriteria.EQUAL, null, SelectionCriteria.AND);
                        }

                        // One frequency step back from the header's end date.
                        Date standardStartDate = invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(invoiceHeader.getEndDate(),-1);

                        createRENTInAdvanceCorrectionInvoiceLinesFromRQA(proxyPL, logProcessing, sc1, invoiceHeader, plpc, ih, 
                                                                         allInvoiceCorrectionTypesCodePerID, 
                                                                         allDipForCustAndPLPC, corectionsOnly, 
                                                                         standardStartDate);
                    }
                }
            }
        }
        // The header keeps its own dates while lines are built, and only now takes previousIH's
        // start and end.
        invoiceHeader.setStartDate(previousIH.getStartDate());
        invoiceHeader.setEndDate(previousIH.getEndDate());

        // Week numbers are set only for BNL customers with frequency ID 110 to 170 (not 115), a
        // non-monthly price, and rent period 1 or 2.
        if (isCustomerBNL && (customer.getInvoiceFrequency().getID()>=110L) && (customer.getInvoiceFrequency().getID()<=170L) && (customer.getInvoiceFrequency().getID()!=115L) && !isMonthlyPrice1(customer.getInvoiceFrequency().getID()) && ((customer.getRentPeriod()==1) || (customer.getRentPeriod()==2))){
            invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(previousIH.getStartDate()));
            invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(previousIH.getEndDate()));
        }

        // With no lines, special charges are tried only when BDE is on and line type 16 is
        // defined. Otherwise the transaction is rolled back and nothing is created.
        if ((invoiceHeader.getInvoiceLines()==null) || invoiceHeader.getInvoiceLines().size()==0){
            if (hasBDE && isInvoiceLineTypeDefined(16)){
                String codeSP = null;
                
                ArrayList restrictedCustomerSpecialCharges = this.attachSpecialChargesToInvoiceLinesJustDelFee(invoiceHeader);

                // add SERVICE invoice lines only if no other invoice lines were created
                showDebugMessage(proxyPL, logProcessing, 1, "Create SPECIAL CHARGE Invoice Lines");
                codeSP = createSPECIALInvoiceLines(proxyPL, logProcessing, invoiceHeader, defaultCostCenter, null, 0, false, null, restrictedCustomerSpecialCharges, null, null, true, null);
                
                // attach taxes for US 
                if (isInvoiceLineTypeDefined(18) && "US".equals(taxDefinition)){
                    this.attachTaxesToInvoiceLinesUS_SC(proxyPL, logProcessing, invoiceHeader);
                }                
                
                if (isInvoiceLineTypeDefined(18)){
                    showDebugMessage(proxyPL, logProcessing, 1, "Create TAX Invoice Lines");
                    // Consolidated-invoice debtors get no tax lines here.
                    if (!invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()){
                        createTAXInvoiceLines(proxyPL, logProcessing, invoiceHeader);
                    }
                }
                
                if ((invoiceHeader.getInvoiceLines()!=null) && invoiceHeader.getInvoiceLines().size()!=0){
                    // A simulation rolls back after saving and returns the header. A real run
                    // commits and falls through.
                    saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, codeSP!=null ? codeSP: "", simulationJob, true);
                    displayAmtAfterGeneratingInvoice(proxyPL, logProcessing, invoiceHeader, invoiceType, null);
                    if (simulationJob){
                        Transaction.rollback();
                        return invoiceHeader;
                    }else {
                        Transaction.commit();
                    }
                } else {
                    Transaction.rollback();
                    showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " +  res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
                }
            } else {
                Transaction.rollback();
                showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " +  res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
            }
        } else {
            // add correction invoice
            createInvoices(proxyPL, logProcessing, logMissingPrices, invoiceType, invoiceHeader, costCenters, defaultCostCenter, null, null, null, 
                           null, null, null, null, null, null, null, null, null, null, 
                           0, false, null, 
                           null, null, true, false, true, null, 
                           null, null, null, null, null, null, null, null, 
                           null, null, null, false, null, simulationJob, 
                           createActivityGroups(proxyPL, logProcessing, custActivities), null);
        }
        
        // Null is returned on every path except a simulation that produced special charge lines.
        return null;
    }
    
    /**
     * Warns once per price list type that has no active list on the given date. It never throws
     * for a missing list and does not stop processing. Types 2, 1, 3, 4, 7, 9, 6 and 5 are
     * reported as RENT, WASH, REPLACE, SALES, EMBLEM, INSURANCE, REPAIR and WEIGHT.
     */
    private void checkPriceLists(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
            Customer customer, Date date) throws ServerArchipelException {
        String dateStr = ABSUtil.getDefaultDateFormat().format(date);
        ArrayList lists = pdPrices.getAllActivePriceLists(customer, 2, date, true);
        if (lists == null || lists.size() == 0) {
            showWarningMessage(proxyPL, logProcessing, "Customer " + customer.getNumber() + ": No active RENT price list in " + dateStr);
        }
        lists = pdPrices.getAllActivePriceLists(customer, 1, date, true);
        if (lists == null || lists.size() == 0) {
            showWarningMessage(proxyPL, logProcessing, "Customer " + customer.getNumber() + ": No active WASH price list in " + dateStr);
        }
        lists = pdPrices.getAllActivePriceLists(customer, 3, date, true);
        if (lists == null || lists.size() == 0) {
            showWarningMessage(proxyPL, logProcessing, "Customer " + customer.getNumber() + ": No active REPLACE price list in " + dateStr);
        }
        lists = pdPrices.getAllActivePriceLists(customer, 4, date, true);
        if (lists == null || lists.size() == 0) {
            showWarningMessage(proxyPL, logProcessing, "Customer " + customer.getNumber() + ": No active SALES price list in " + dateStr);
        }
        lists = pdPrices.getAllActivePriceLists(customer, 7, date, true);
        if (lists == null || lists.size() == 0) {
            showWarningMessage(proxyPL, logProcessing, "Customer " + customer.getNumber() + ": No active EMBLEM price list in " + dateStr);
        }
        lists = pdPrices.getAllActivePriceLists(customer, 9, date, true);
        if (lists == null || lists.size() == 0) {
            showWarningMessage(proxyPL, logProcessing, "Customer " + customer.getNumber() + ": No active INSURANCE price list in " + dateStr);
        }
        lists = pdPrices.getAllActivePriceLists(customer, 6, date, true);
        if (lists == null || lists.size() == 0) {
            showWarningMessage(proxyPL, logProcessing, "Customer " + customer.getNumber() + ": No active REPAIR price list in " + dateStr);
        }
        lists = pdPrices.getAllActivePriceLists(customer, 5, date, true);
        if (lists == null || lists.size() == 0) {
            showWarningMessage(proxyPL, logProcessing, "Customer " + customer.getNumber() + ": No active WEIGHT price list in " + dateStr);
        }
    }
  // Processes one customer: gathers product and weighing-category lines, prepares activity and
  // business unit data, and then creates invoice headers for the customer or for each of its clients.
  protected final ArrayList processCustomer(ProxyCallbackProgressListener proxyPL,
                                          Customer customer, BusinessUnit invoiceBU,
                                          Date invoiceDate, Cluster cluster,
                                          Date fromDateInAdvance, Date toDateInAdvance,
                                          boolean generateInAdvanceLines, Date startDate,
                                          Date endDate, int invoiceType,
                                          ArrayList helperDates, ArrayList visitDates,
                                          int noOfDeliveries,ArrayList customerActivities, ScheduledProcessLogFile logProcessing,
                                          ScheduledProcessLogFile logMissingPrices,
                                          ScheduledProcessLogFile logNotProcessedNotes,
                                          boolean tgForecastGen,
                                          boolean onlySales,
                                          int startYearCorrections, int startWeekCorrections, int endYearCorrections, int endWeekCorrections,
                                          Date startDateCorrections, Date endDateCorrections, boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo,
                                          long maxClientNo, boolean allClients, boolean simulationJob, InvoiceFrequency invoiceFrequency,Boolean isEndOfYearInvoicing, boolean usePrevSQ,
                                          boolean settingStoreTestInvoiceJob, boolean generateRevenueInvoices, Hashtable allCDNPerClient, boolean closeActivitiesForPeriod,
                                          ScheduledProcessLogFile logNotInvoicedActivities, RouteControl rc, RouteStop routeStop, Stop stop,
                                          ScheduledProcessLogFile logFinalization, InvoiceFinalization invoiceFinalization) throws Exception{
    // DEBUG - begin
    if (DEBUG_LEVEL > 0)
      checkPriceLists(proxyPL,logProcessing,customer,endDate);
    // DEBUG - end
    ArrayList wPriceLists = null, wDiscountLists = null;

    ArrayList custActivities = null;
    // When element 1 is itself a list, that nested list is taken as the activities; otherwise,
    // including lists of one element or fewer, the argument is used as it stands.
    if (customerActivities != null && customerActivities.size() > 1 && customerActivities.get(1) instanceof ArrayList)
      custActivities = (ArrayList)customerActivities.get(1);
    else
      custActivities = customerActivities;

    // retrieve basic data
    ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
    CostCenter defaultCostCenter = null;
    // The first cost center becomes the customer default; a null or empty result leaves it null.
    if (costCenters != null && costCenters.size() != 0) defaultCostCenter = (CostCenter)costCenters.get(0);

    ArrayList plpcLines = null;
    if (isInvoiceLineTypeDefined(1) ||
        isInvoiceLineTypeDefined(2) ||
        isInvoiceLineTypeDefined(5) ||
        isInvoiceLineTypeDefined(26) ||
          isInvoiceLineTypeDefined(28)) {
      // Frequency ID 5 and a delivery-note map both select lines by invoice date; other cases use
      // the range startDate up to toDateInAdvance, or endDate when there is no in-advance end.
      if (invoiceFrequency != null && invoiceFrequency.getID() == 5L)
        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, plantLanguage.getID());
      else if (allCDNPerClient != null)
        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, plantLanguage.getID());
      else if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity())
        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, toDateInAdvance == null ? endDate : toDateInAdvance, plantLanguage.getID(),
                                                              checkInvoicedBU ? invoiceBU.getID() : -1, false, custActivities,endDate,false);
      else
        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, toDateInAdvance == null ? endDate : toDateInAdvance, plantLanguage.getID(),
                                                              checkInvoicedBU ? invoiceBU.getID() : -1);
      // The lines are ordered with MyPLPCComparator before being handed to customer and client
      // processing.
      Collections.sort(plpcLines, new AbstractInvoiceGenerator_OldMechanism.MyPLPCComparator());
      showDebugMessage(proxyPL,logProcessing,1,"Number of PLPC lines=" + plpcLines.size());
    }

    ArrayList wcpcLines = null;
    if (isInvoiceLineTypeDefined(4) ||
        isInvoiceLineTypeDefined(3)) {
      // Per-activity selection applies only without a delivery-note map; when a map is given,
      // lines are selected by invoice date as for the product lines.
      if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity() && allCDNPerClient == null)
        wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, startDate, endDate, custActivities);
      else if (allCDNPerClient != null)
        wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, invoiceDate);
      else
        wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, startDate, endDate);

      // Each weighing category description is refreshed in the customer's language before lines
      // are built.
      if (wcpcLines != null) {
        Iterator it = wcpcLines.iterator();
        while(it.hasNext()) {
          WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)it.next();
          updateStrDescription(wcpc.getWeighingCategory(), customer.getLanguage());
        }
      }

      showDebugMessage(proxyPL,logProcessing,1,"Number of WCPC lines=" + (wcpcLines == null ? 0 : wcpcLines.size()));
    }

    // process
    ArrayList createdInvoiceHeaders = new ArrayList();
    ArrayList customerInvoiceHeader = new ArrayList();

    // The map is filled only while the field is null and only for invoice type 4, so later
    // customers on the same instance reuse it.
    if (allProcessingBUPerActivity == null && invoiceType == 4) {
      // Activities loaded here replace custActivities, so the same list is also passed to
      // processClient.
      if (custActivities == null)
        custActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(), invoiceBU.getID(), null, -1L, -1L);
      allProcessingBUPerActivity = new Hashtable();
      defaultBUisProcessBU = false;
      if (custActivities != null) {
        Iterator it = custActivities.iterator();
        while (it.hasNext()) {
          CustomerActivities custActivity = (CustomerActivities)it.next();
          ArrayList allProcessingBU = null;
          // Process BUs are grouped by activity and duplicates are kept; the flag becomes true
          // once any activity is processed by the customer's default BU.
          if (!allProcessingBUPerActivity.containsKey(custActivity.getActivity()))
            allProcessingBU = new ArrayList();
          else
            allProcessingBU = (ArrayList)allProcessingBUPerActivity.get(custActivity.getActivity());
          allProcessingBU.add(custActivity.getProcessBusinessUnit());
          if (!defaultBUisProcessBU && custActivity.getProcessBusinessUnit().getID() == customer.getDefaultBU().getID())
            defaultBUisProcessBU = true;
          allProcessingBUPerActivity.put(custActivity.getActivity(), allProcessingBU);
        }
      }
    }

    // A customer-level invoice is made for sales-only runs or PWB customers; with pwbClients as
    // well, client invoices are appended after it.
    if (onlySales || pwbCustomers) {
      customerInvoiceHeader = processCustomer(proxyPL, customer, invoiceBU, invoiceDate,
                                              cluster, fromDateInAdvance, toDateInAdvance, generateInAdvanceLines, startDate, endDate, invoiceType,
                                              helperDates, visitDates, noOfDeliveries, customerActivities, logProcessing, logMissingPrices, tgForecastGen, onlySales,
                                              startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, startDateCorrections,
                                              endDateCorrections, pwbCustomers, pwbSelection, costCenters, defaultCostCenter, plpcLines, wcpcLines, simulationJob,
                                              invoiceFrequency, isEndOfYearInvoicing, usePrevSQ, settingStoreTestInvoiceJob, generateRevenueInvoices, rc, routeStop, stop,
                                              logFinalization, invoiceFinalization);
      if (customerInvoiceHeader != null)
        createdInvoiceHeaders.addAll(customerInvoiceHeader);
    }
    if (!onlySales && pwbClients) {
      // Residential settings must be loaded before the capped-invoice flag is read below.
      pdCustomer.loadCustomerResidentialSettings(customer);

      ArrayList clientsPerCustomer = null;

      // With a non-empty delivery-note map, exactly the clients in its keys are invoiced;
      // otherwise the number range applies, with -1 for both bounds when allClients is set, and
      // the capped flag is false when there are no residential settings.
      if (allCDNPerClient != null && allCDNPerClient.size() > 0) {
        Set keys =  allCDNPerClient.keySet();
        clientsPerCustomer = pdClient.getClientsByID(new ArrayList(keys));
      }
      else
        clientsPerCustomer = pdClient.getClientsToInvoice(customer.getID(), (allClients) ? -1 : minClientNo, (allClients) ? -1 : maxClientNo,
                                                          (customer.getCustomerResidentialSettings() != null ? customer.getCustomerResidentialSettings().getCappedClientInvoice() == 1 : false));

      if (clientsPerCustomer != null && clientsPerCustomer.size() > 0) {
        // Price and discount lists are read once per customer and shared by all its clients, and
        // only when there is at least one client.
        wPriceLists = pdPrices.getAllActivePriceLists(customer, 1, endDate, true);
        wDiscountLists = pdPrices.getAllActivePriceLists(customer, 1, endDate, false);

        showMessage(proxyPL, logProcessing, res.getString("msgNoClients") + " (" + customer.getNumber() + "): "  + clientsPerCustomer.size());

        Iterator itClient = clientsPerCustomer.iterator();
        while (itClient.hasNext()) {
          InvoiceHeader clientInvoiceHeader = null;
          ArrayList clientDeliveryNotesPerClient = null;
          Client client = (Client)itClient.next();
          // Without a delivery-note map this stays null for every client.
          if (allCDNPerClient != null && allCDNPerClient.size() > 0)
            clientDeliveryNotesPerClient = (ArrayList)allCDNPerClient.get(client.getID());

          showMessage(proxyPL, logProcessing, res.getString("msgInvClient") + ": " + client.getClientNumber() + " " + client.getName());
          // The customer default cost center is never used for clients; each client gets its own
          // or null.
          if (hasWeekStatistics)
            defaultCostCenter = pdClient.getDefaultCostCenter(customer.getID(), client.getID());
          else
            defaultCostCenter = null;

          clientInvoiceHeader = processClient(proxyPL, customer, invoiceBU, invoiceDate,
                                              startDate, endDate, invoiceType,
                                              helperDates, visitDates, noOfDeliveries, custActivities, logProcessing,
                                              logMissingPrices, logNotProcessedNotes, tgForecastGen, client, plpcLines,
                                              wcpcLines, cluster, wPriceLists, wDiscountLists, clientDeliveryNotesPerClient, generateRevenueInvoices, defaultCostCenter, invoiceFrequency);
          if (clientInvoiceHeader != null)
            createdInvoiceHeaders.add(clientInvoiceHeader);
        }
      }
    }
    plpcLines = null;
    wcpcLines = null;
    return createdInvoiceHeaders;
  }

    /**
     * Reads every billable source for the enabled line types, builds the lines on one header, then
     * saves it, rolls back, or hands it to createInvoices. Returns the created headers, the
     * unsaved header in forecast or simulation runs, or null when nothing was returned.
     */
    private final ArrayList processCustomer(
            ProxyCallbackProgressListener proxyPL,
            Customer customer,
            BusinessUnit invoiceBU,
            Date invoiceDate,
            Cluster cluster,
            Date fromDateInAdvance,
            Date toDateInAdvance,
            boolean generateInAdvanceLines,
            Date startDate,
            Date endDate,
            int invoiceType,
            ArrayList helperDates,
            ArrayList visitDates,
            int noOfDeliveries,
            ArrayList customerActivities,
            ScheduledProcessLogFile logProcessing,
            ScheduledProcessLogFile logMissingPrices,
            boolean tgForecastGen,
            boolean onlySales,
            int startYearCorrections,
            int startWeekCorrections,
            int endYearCorrections,
            int endWeekCorrections,
            Date startDateCorrections,
            Date endDateCorrections,
            boolean pwbCustomers,
            int pwbSelection,
            ArrayList costCenters,
            CostCenter defaultCostCenter,
            ArrayList plpcLines,
            ArrayList wcpcLines,
            boolean simulationJob,
            InvoiceFrequency invoiceFrequency,
            Boolean isEndOfYearInvoicing,
            boolean usePrevSQ,
            boolean settingStoreTestInvoiceJob,
            boolean generateRevenueInvoices,
            RouteControl rc,
            RouteStop routeStop,
            Stop stop,
            ScheduledProcessLogFile logFinalization,
            InvoiceFinalization invoiceFinalization)
            throws Exception {

        // For each invoice generated we create a new dummy ID
        crtTemporarDummyID = 1L;

        ArrayList onSiteInventoryForUpdate = new ArrayList();

        // Hanle split per invoice options
        ArrayList custActivities = null;
        // When element 1 is a list, the argument is a wrapper. Element 1 holds the activities, and
        // element 0 is the Boolean checked before print label lines are read in per-activity mode.
        // A null, single-element or plain list is used as the activity list itself.
        if (customerActivities == null || customerActivities.size() <= 1 || !(customerActivities.get(1) instanceof ArrayList)) {
            custActivities = customerActivities;
        } else {
            custActivities = (ArrayList) customerActivities.get(1);
        }

        // Hanle PWB invoice options
        if (pwbCustomers && pwbSelection == 1) {
            // A PWB-only selection forces invoice type 4. Every RENT, EMBLEMRENT, LOCKER_RENT and
            // SERVICE COSTS step below requires type 1, so none of them run for it.
            invoiceType = 4;
        }

        // The invoice address falls back to the debtor's, and the extra names come from the same
        // source as the address. A frequency argument overrides the customer's own frequency.
        InvoiceHeader invoiceHeader = createInvoiceHeader(customer, customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress(),
                invoiceFrequency != null ? invoiceFrequency : customer.getInvoiceFrequency(), rc, routeStop, stop, invoiceBU, invoiceType, startDate, endDate, invoiceDate, cluster,
                customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1(), customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor()
                        .getExtraname2(), generateRevenueInvoices);
        // The header records the split level as passed, including 4. The customer object is then
        // changed from 4 to 2, and the caller keeps that change.
        invoiceHeader.setSplitLevel(customer.getSplitInvoices());
        if (customer.getSplitInvoices() == 4) {
            customer.setSplitInvoices(2);
        }

        if (customer.getCustomerResidentialSettings() != null) {
            // The residential flag copies pwbSelection only when residential settings are already
            // on the customer. Otherwise it is 0.
            invoiceHeader.setContainResidentialService(pwbSelection);
        } else {
            invoiceHeader.setContainResidentialService(0);
        }

        // pwbSelection 0 reads only non-PWB data, 1 only PWB data, and 2 both. Any other value
        // reads neither, leaving only the ungated steps.
        boolean includeOther = ((pwbSelection == 0) || (pwbSelection == 2));
        boolean includePWB = ((pwbSelection == 1) || (pwbSelection == 2));

        if (forCompanySTE) {
            fillRouteInfoForSTE(proxyPL, logProcessing, invoiceHeader);
        }

        // Get the list of correction invoice lines if applicable
        ArrayList correctionInvoiceLines = null;

        if (fromDateInAdvance != null) {
            invoiceHeader.setShouldGetInAdvanceLines(generateInAdvanceLines);
            invoiceHeader.setNextPeriodStartDate(fromDateInAdvance);
            invoiceHeader.setNextPeriodEndDate(toDateInAdvance);
            // start year and start/end week of the next period
            int nextPeriodStartYear = ABSUtil.getYearNumberOfWeek(fromDateInAdvance);
            int nextPeriodStartWeek = ABSUtil.getWeekNumber(fromDateInAdvance);
            int nextPeriodEndWeek = ABSUtil.getWeekNumber(toDateInAdvance);

            // BNL rule for frequencies 110 to 170, excluding 115 and monthly-price frequencies,
            // with rent period 1 or 2. Day 7 is treated as the end of the week. The start week
            // comes from the week end on or after fromDateInAdvance. The end week comes from the
            // week end before toDateInAdvance, so a partial last week is not counted. For example,
            // an end date on day 3 minus 3 days lands on day 7 of the previous week.
            if (isCustomerBNL
                    && customer.getInvoiceFrequency().getID() >= 110L && customer.getInvoiceFrequency().getID() <= 170L
                    && customer.getInvoiceFrequency().getID() != 115L
                    && !isMonthlyPrice1(customer.getInvoiceFrequency().getID())
                    && (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2)) {
                int dayOfWeekStartDate = ABSUtil.getABSDayOfWeek(fromDateInAdvance);
                if (dayOfWeekStartDate == 7) {
                    nextPeriodStartWeek = ABSUtil.getWeekNumber(fromDateInAdvance);
                } else {
                    nextPeriodStartWeek = ABSUtil.getWeekNumber(ABSUtil.getDatePlusDays(fromDateInAdvance, (7 - dayOfWeekStartDate)));
                }
                int dayOfWeekEndDate = ABSUtil.getABSDayOfWeek(toDateInAdvance);
                if (dayOfWeekEndDate == 7) {
                    nextPeriodEndWeek = ABSUtil.getWeekNumber(toDateInAdvance);
                } else {
                    nextPeriodEndWeek = ABSUtil.getWeekNumber(ABSUtil.getDatePlusDays(toDateInAdvance, -dayOfWeekEndDate));
                }
            }

            // The week count always runs to the last week end before toDateInAdvance, using the
            // start year of fromDateInAdvance. It can therefore differ from the nextPeriodEndWeek
            // stored below when the BNL rule has not moved it.
            Date previousEndOfWeek = ABSUtil.getPrevEndOfWeekBeforeDate(toDateInAdvance);
            int nextEndYear = ABSUtil.getYearNumberOfWeek(previousEndOfWeek);
            int nextEndWeek = ABSUtil.getWeekNumber(previousEndOfWeek);
            int noOfWeeksInBetween = ABSUtil.getNoWeeksInBetween(nextPeriodStartYear, nextPeriodStartWeek, nextEndYear, nextEndWeek);

            invoiceHeader.setNextPeriodStartWeek(nextPeriodStartWeek);
            invoiceHeader.setNextPeriodEndWeek(nextPeriodEndWeek);
            invoiceHeader.setNextPeriodNoWeeks(noOfWeeksInBetween);
            // Correction lines are read after the next-period fields are set on the header,
            // because the query takes the header as its only input.
            correctionInvoiceLines = pdInvoiceLine.getInvoiceLinesCorrection(invoiceHeader);
        }

        ArrayList oldPlpcLines = null;
        ArrayList wInvLines = null;
        ArrayList wearerInventories = null;
        ArrayList processedWINVLines = new ArrayList();
        ArrayList processedWINVLinesR = new ArrayList();
        ArrayList processedDecreaseWinv = new ArrayList();
        ArrayList lossPriceLists = null;

        // Loss data is read only for non-PWB type 9 invoices. Both wearer inventory lists stay
        // null unless the customer is charged loss charges.
        if (includeOther && isInvoiceLineTypeDefined(9)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {

                oldPlpcLines = pdProductListPerCustomer.getPLPCForLossChargesToInvoice(customer, endDate, plantLanguage.getID(), custActivities);
                if (customer.isChargeLossCharge()) {
                    wInvLines = pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customer.getID(), invoiceHeader.getEndDate(), weeksWarnLossCharge, custActivities);

                    wearerInventories = pdWearerInventory.getWearerInvToInvoice(customer.getID(), invoiceHeader.getEndDate(), true, custActivities, true);
                }

            } else {
                oldPlpcLines = pdProductListPerCustomer.getPLPCForLossChargesToInvoice(customer, endDate, plantLanguage.getID());
                if (customer.isChargeLossCharge()) {
                    wInvLines = pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customer.getID(), invoiceHeader.getEndDate(), weeksWarnLossCharge);

                    ArrayList noFilterPerActivities = null;
                    wearerInventories = pdWearerInventory.getWearerInvToInvoice(customer.getID(), invoiceHeader.getEndDate(), true, noFilterPerActivities, true);
                }
            }

            // oldPlpcLines must be non-null here. Loss lines are created in comparator order.
            Collections.sort(oldPlpcLines, new AbstractInvoiceGenerator_OldMechanism.MyPLPCComparator());

            showDebugMessage(proxyPL, logProcessing, 2, "Number of OLD PLPC lines=" + oldPlpcLines.size());
            if (wInvLines != null) {
                showDebugMessage(proxyPL, logProcessing, 2, "Number of OLD WINV lines=" + wInvLines.size());
            }
            if (wearerInventories != null) {
                showDebugMessage(proxyPL, logProcessing, 2, "Number of WINV for OLD PLPC lines=" + wearerInventories.size());
            }

            lossPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), true);
        }

        // Helper dates are week ends. The window runs from 6 days before the first one to the last
        // one, so a single date D gives the 7 days ending on D. With no helper dates, the window
        // ends one day before it starts.
        Date fromDateStartWeek = startDate;
        Date toDateEndWeek = ABSUtil.getDatePlusDays(startDate, -1);
        if (helperDates.size() > 0) {
            fromDateStartWeek = ABSUtil.getDatePlusDays((Date) helperDates.get(0), -6);
            toDateEndWeek = (Date) helperDates.get(helperDates.size() - 1);
        }
        // Frequency 115 and monthly-price frequencies bill up to the invoice end date rather than
        // the last helper week end.
        if (customer.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(customer.getInvoiceFrequency().getID())) {
            toDateEndWeek = invoiceHeader.getEndDate();
        }

        // Max-item lines use their own end date. For BDE outside in-advance runs, it reaches the
        // invoice end when the end date falls at or after the ABS equivalent of Java day 5.
        Date toDateEndWeekMaxItem = toDateEndWeek;
        // BDE - rent is for a full week if the invoice date is part of the last week
        if (hasBDE) {
            if ((invoiceHeader.getNextPeriodStartDate() == null) && (ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5))) {
                toDateEndWeekMaxItem = invoiceHeader.getEndDate();
            }
        }

        // Retrive the last year & week for which a SQItem was undertaken for
        // the processed invoices
        if (fromDateInAdvance != null && generateInAdvanceLines) {
            // The in-advance SQ queries below read the lastYear and lastWeek fields. When this
            // call is skipped, they are read with whatever values those fields already hold.
            determineLastRunSQDates(proxyPL, logProcessing, invoiceBU, fromDateStartWeek, invoiceHeader.getEndDate(), true, true, true, usePrevSQ);
        }

        ArrayList sqItemLines = null;
        ArrayList sqSetLines = null;
        ArrayList sqWearerLines = null;
        ArrayList sqMaxItemLines = null;
        ArrayList sqMatInCirculationLines = null;

        ArrayList sqItemLinesForInAdvance = null;
        ArrayList sqMatInCirculationLinesForAdvance = null;

        // Sub type 2 belongs to both lists, so it is read whichever list is chosen.
        ArrayList sqSubTypesReferenceOrCombined = new ArrayList();
        sqSubTypesReferenceOrCombined.add(Integer.valueOf(1));
        sqSubTypesReferenceOrCombined.add(Integer.valueOf(2));
        ArrayList sqSubTypesRegularOrCombined = new ArrayList();
        sqSubTypesRegularOrCombined.add(Integer.valueOf(0));
        sqSubTypesRegularOrCombined.add(Integer.valueOf(2));

        // SQ items feed RENT (1), EMBLEMRENT (19), INSURANCE (11) and SERVICE COSTS (28).
        if (includeOther
                && (isInvoiceLineTypeDefined(1)
                || isInvoiceLineTypeDefined(19)
                || isInvoiceLineTypeDefined(11)
                || isInvoiceLineTypeDefined(28))) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqItemLines = pdSQItemInCirculation.getLinesToInvoiceForCustomer_OLD(invoiceHeader.getCustomer().getID(),
                        checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined, custActivities);

                if (fromDateInAdvance != null) {
                    sqItemLinesForInAdvance = pdSQItemInCirculation.getLinesToInvoiceForCustomer_OLD(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID()
                            : -1L, null, null, lastYearSQItemsInCirculation, lastWeekSQItemsInCirculation, useReferenceSQItems ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined, custActivities);
                }
            } else {
                sqItemLines = pdSQItemInCirculation.getLinesToInvoiceForCustomer_OLD(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined);

                // This field is reset only in the non-split branch. In per-activity mode it keeps
                // the value from earlier customers, including in the log line below.
                useSQItemFromPreviousWeek = false;
                // Get the currrent date and time of the system
                Date currentDate = new Date(System.currentTimeMillis());

                // True only when exactly one week end falls between now and the invoice end date,
                // and the invoice end date is still after today.
                boolean isRouteMovedToNextWeek = ((ABSUtil.getNoWeeksEndsInBetween(currentDate, invoiceHeader.getEndDate()) == 1) && (ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), currentDate) > 0));
                // noOfWeeksOfSQNotInvoiced is the week-number gap between the previous invoice's
                // end date and its creation timestamp. For example, a previous invoice ending in
                // week 12 and created in week 11 gives 1. The search start is then moved back 7
                // days per such week from the previous invoice's start. With no previous invoice,
                // the gap is 0 and the search starts one week before this invoice's start.
                int noOfWeeksOfSQNotInvoiced = previousIH != null ? (ABSUtil.getWeekNumber(previousIH.getEndDate()) - ABSUtil.getWeekNumber(previousIH.getCreationTimestamp())) : 0;
                Date startDateOfSearch = previousIH != null ? ABSUtil.getDatePlusDays(previousIH.getStartDate(), -7 * noOfWeeksOfSQNotInvoiced) : ABSUtil.getDatePlusDays(
                        invoiceHeader.getStartDate(), -7);
                boolean isRouteInvoiceWithOneWeekBeforeSoNoSQOnThatWeek = (noOfWeeksOfSQNotInvoiced > 0);

                // Direct invoicing of all services: add the sq items of the
                // weeks not yet invoiced
                if (directInvoiceAllServices && (invoiceHeader.getNextPeriodEndDate() == null) && (isRouteMovedToNextWeek || isRouteInvoiceWithOneWeekBeforeSoNoSQOnThatWeek)) {

                    // The range is shifted back again by the same number of weeks. With a gap of 1
                    // it runs from 14 days before the previous invoice's start to 7 days before
                    // endDate. With no previous invoice, only isRouteMovedToNextWeek can lead
                    // here, and the range is one week before the invoice start up to endDate.
                    ArrayList<SQItemInCirculation> arPreviousWeek = pdSQItemInCirculation.getLinesToInvoiceForCustomer_OLD(invoiceHeader.getCustomer().getID(),
                            checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L,
                            ABSUtil.getDatePlusDays(startDateOfSearch, -7 * noOfWeeksOfSQNotInvoiced),
                            ABSUtil.getDatePlusDays(endDate, -7 * noOfWeeksOfSQNotInvoiced),
                            -1,
                            -1,
                            sqSubTypesRegularOrCombined);

                    // Only the first returned line is checked. The previous-week lines are added
                    // only when its status quo date is later than the previous invoice's creation
                    // date (date comparison) or its timestamp (millisecond comparison). Otherwise
                    // the lines are treated as already billed.
                    if ((arPreviousWeek != null) && !arPreviousWeek.isEmpty() && (arPreviousWeek.get(0) != null) && ((previousIH == null) || (ABSUtil.compareSQLDates(previousIH.getCreationTimestamp(),
                                    arPreviousWeek.get(0).getStatusQuoHeader().getStatusQuoDate()) < 0) || (ABSUtil.compareLongs(previousIH.getTimestamp().getTime(),
                            arPreviousWeek.get(0).getStatusQuoHeader().getStatusQuoDate().getTime()) < 0))) {

                        // the sq items for the previous week belong to this invoice
                        sqItemLines.addAll(arPreviousWeek);

                        useSQItemFromPreviousWeek = true;
                    }

                }

                // Last week SQ Items in Circulation
                if (fromDateInAdvance != null) {
                    sqItemLinesForInAdvance = pdSQItemInCirculation.getLinesToInvoiceForCustomer_OLD(invoiceHeader.getCustomer().getID(),
                            checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, null, null,
                            lastYearSQItemsInCirculation, lastWeekSQItemsInCirculation, useReferenceSQItems ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);

                }
            }

            showDebugMessage(proxyPL, logProcessing, 3, "SQItemInCirculation: " + sqItemLines.size() + " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek + (useSQItemFromPreviousWeek ? " useSQItemFromPreviousWeek" : ""));
        }

        if (includeOther && (isInvoiceLineTypeDefined(1) || isInvoiceLineTypeDefined(19))) {
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, fromDateStartWeek, toDateEndWeek, custActivities);
            } else {
                sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, fromDateStartWeek, toDateEndWeek);
            }

            // When nothing is found in the window and usePrevSQ is set, the set lines are read
            // again without dates and without the activity filter.
            if (usePrevSQ && (sqSetLines == null || sqSetLines.size() == 0)) {
                sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, null, null, null);
            } else {
                showDebugMessage(proxyPL, logProcessing, 3, "SQSetInCirculation: " + sqSetLines.size() + " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
            }
        }

        // SQ wearer lines feed rent for garment rent specifications 6 and 7, and locker rent (20).
        if (includeOther
                && ((isInvoiceLineTypeDefined(1) && (customer.getGarmentRentSpecification() == 6 || customer.getGarmentRentSpecification() == 7)) || isInvoiceLineTypeDefined(20))) {
            sqWearerLines = pdSQWearer.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, fromDateStartWeek, toDateEndWeek);
            showDebugMessage(proxyPL, logProcessing, 3, "SQWearer: " + sqWearerLines.size() + " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
        }

        // Mat lines are read only when an in-advance period was set on the header.
        if (includeOther && isInvoiceLineTypeDefined(1) && (invoiceHeader.getNextPeriodStartDate() != null)) {
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqMatInCirculationLines = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L,
                        fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined, custActivities);

                sqMatInCirculationLinesForAdvance = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID()
                        : -1L, null, null, lastYearSQMats, lastWeekSQMats, useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined, custActivities);
            } else {
                sqMatInCirculationLines = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L,
                        fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined);

                sqMatInCirculationLinesForAdvance = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID()
                        : -1L, null, null, lastYearSQMats, lastWeekSQMats, useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);
            }
            showDebugMessage(proxyPL, logProcessing, 3, "SQMatsInCirculationLines: " + sqMatInCirculationLines.size() + " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
        }

        // Max-item lines exist only with BDE or RENTBASEDONMAX and use the max-item end date.
        if ((hasBDE || hasRENTBASEDONMAX) && includeOther && isInvoiceLineTypeDefined(1)) {
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(
                        invoiceHeader.getCustomer().getID(),
                        checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L,
                        fromDateStartWeek, toDateEndWeekMaxItem, custActivities);
            } else {
                sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(
                        invoiceHeader.getCustomer().getID(),
                        checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L,
                        fromDateStartWeek, toDateEndWeekMaxItem);
            }
            showDebugMessage(proxyPL, logProcessing, 3, "SQMaxItemInCirculationLines: " + sqMaxItemLines.size() + " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeekMaxItem);
        }

        ArrayList deliveryNotes = null;
        ArrayList deliveryNotesWihoutLines = new ArrayList();
        ArrayList transferDeliveryNotes = new ArrayList();
        // Copies of the delivery notes, together with their lines
        ArrayList deliveryNotesCopy = new ArrayList();
        if (includeOther && (isInvoiceLineTypeDefined(16)
                || isInvoiceLineTypeDefined(1)
                || isInvoiceLineTypeDefined(2)
                || isInvoiceLineTypeDefined(4)
                || isInvoiceLineTypeDefined(3)
                || (isInvoiceLineTypeDefined(5) && !onlySales))) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                deliveryNotes = findDeliveryNotesToInvoice(customer, invoiceType, startDate, endDate, invoiceBU, tgForecastGen, custActivities);
            } else {
                // When in-advance lines are generated, the search may start on
                // the day before the first day of the week
                Date startDateForDN = startDate;
                if (forCompanyLLG && generateInAdvanceLines
                        && (ABSUtil.getABSDayOfWeek(startDate) < ABSUtil.fromJavaToABSDayOfWeek(1))
                        && invoiceHeader.getNextPeriodStartDate() != null) {
                    startDateForDN = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(startDate), -1);
                }

                deliveryNotes = findDeliveryNotesToInvoice(customer, invoiceType, startDateForDN, endDate, invoiceBU, tgForecastGen);
            }

            showDebugMessage(proxyPL, logProcessing, 1, "Number of Delivery Notes=" + deliveryNotes.size());

            // copy the packing notes together with their lines
            if (deliveryNotes != null && deliveryNotes.size() != 0) {
                Iterator deliveryNotesIt = deliveryNotes.iterator();
                while (deliveryNotesIt.hasNext()) {
                    PackingNote oldDN = (PackingNote) deliveryNotesIt.next();
                    PackingNote dn = (PackingNote) oldDN.makeCopy();
                    if (oldDN.getAllPackingNoteLines() != null) {
                        dn.setAllPackingNoteLines((ArrayList) oldDN.getAllPackingNoteLines().clone());
                    }
                    deliveryNotesCopy.add(dn);
                }
            }

            // search for DeliveryNotes without lines
            if (deliveryNotes != null) {

                Iterator itDN = deliveryNotes.iterator();

                while (itDN.hasNext()) {
                    PackingNote packingNote = (PackingNote) itDN.next();
                    // verify if the packing note has lines attached
                    ArrayList pnlines = packingNote.getAllPackingNoteLines();
                    if (pnlines != null && pnlines.size() > 0) {
                        Iterator itLines = pnlines.iterator();
                        ArrayList pnlIdToAdd = new ArrayList();
                        while (itLines.hasNext()) {
                            PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
                            // collect the IDs of the packing note lines
                            pnlIdToAdd.add(pnLine.getID());
                        }
                        // The line IDs are captured before prepareDeliveryNoteLines runs.
                        packingNote.setPackingNoteLinesIds(pnlIdToAdd);
                    }
                    ArrayList pnContainer = packingNote.getAllPNContainers();

                    // packing notes with neither lines nor containers
                    if ((pnlines == null || pnlines.size() == 0) && (pnContainer == null || pnContainer.size() == 0)) {
                        deliveryNotesWihoutLines.add(packingNote);
                    }
                }
            }

            // no packing notes, or only a single one without lines: nothing to invoice
            if (directInvoiceAllServices && forCompanySMG && (deliveryNotes == null || deliveryNotes.size() == 0
                    || (deliveryNotes.size() == 1 && deliveryNotesWihoutLines.size() == 1))) {

                showErrorMessage(proxyPL, logProcessing, res.getString("msgDirectAllServicesNoPNorPNL"));
                // Processing of this customer ends here, before any invoice line is built.
                return null;
            }

            prepareDeliveryNoteLines(proxyPL, logProcessing, plpcLines, deliveryNotes, true);
        }

        HashSet deliveryDates = null;
        HashMap deliveryDatesNoCorrTickets = null;
        if (includeOther && (isInvoiceLineTypeDefined(1)
                || isInvoiceLineTypeDefined(2)
                || isInvoiceLineTypeDefined(5))) {
            deliveryDates = getDistinctDeliveryDates(deliveryNotes);
            deliveryDatesNoCorrTickets = getDistinctDeliveryDatesNoCorrTickets(deliveryNotes);
        }

        ArrayList cleanTickets = null;
        // Tickets are not read for customers directly invoiced on clean weights. The same holds
        // for soil weights below.
        if (includeOther && isInvoiceLineTypeDefined(4) && !customer.isDirectInvCleanWeights()) {
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                cleanTickets = findWeighingTicketsToInvoice(customer, invoiceType, false, startDate, endDate, invoiceBU, tgForecastGen, custActivities);
            } else {
                cleanTickets = findWeighingTicketsToInvoice(customer, invoiceType, false, startDate, endDate, invoiceBU, tgForecastGen);
            }
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Clean Tickets=" + cleanTickets.size());
        }

        ArrayList soilTickets = null;
        if (includeOther && isInvoiceLineTypeDefined(3) && !customer.isDirectInvSoilWeights()) {
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                soilTickets = findWeighingTicketsToInvoice(customer, invoiceType, true, startDate, endDate, invoiceBU, tgForecastGen, custActivities);
            } else {
                soilTickets = findWeighingTicketsToInvoice(customer, invoiceType, true, startDate, endDate, invoiceBU, tgForecastGen);
            }
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Soil Tickets=" + soilTickets.size());
        }

        ArrayList salesHistoryLines = null;
        ArrayList salesAndCreditNotesLines = null;
        if (includeOther && isInvoiceLineTypeDefined(5)) {
            if (hasTrade) {
                salesHistoryLines = pdGarmentSalesHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, tgForecastGen, (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) ? custActivities : null);
                salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesOrder(checkInvoicedBU ? invoiceBU : null,
                        customer, -1L, settingEmblemsOnSalesNote == 1 ? true : false);
            } else {
                // Invoice per Activity ?
                if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                    salesHistoryLines = pdGarmentSalesHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null,
                            customer, startDate, endDate, tgForecastGen, custActivities);
                    salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(checkInvoicedBU ? invoiceBU : null,
                            customer, startDate, endDate, tgForecastGen, custActivities, settingEmblemsOnSalesNote == 1 ? true : false);
                } else {
                    salesHistoryLines = pdGarmentSalesHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null,
                            customer, startDate, endDate, tgForecastGen);
                    salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(checkInvoicedBU ? invoiceBU : null,
                            customer, startDate, endDate, tgForecastGen, null, settingEmblemsOnSalesNote == 1 ? true : false);
                }
            }
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Sales History Lines=" + salesHistoryLines.size());
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Sales or Credit Notes Lines=" + salesAndCreditNotesLines.size());
        }

        ArrayList repairLines = null;
        if (includeOther && isInvoiceLineTypeDefined(6)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                repairLines = pdRepairHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer, startDate, endDate, custActivities);
            } else {
                repairLines = pdRepairHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer, startDate, endDate);
            }
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Repair Lines=" + repairLines.size());
        }

        ArrayList outOfCircLines = null;
        if (includeOther && isInvoiceLineTypeDefined(10)) {

            ArrayList allowedChargeTypes = new ArrayList();
            allowedChargeTypes.add(1);
            allowedChargeTypes.add(4);
            allowedChargeTypes.add(3);

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                outOfCircLines = pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null,
                        customer, startDate, endDate, allowedChargeTypes, custActivities);
            } else {
                outOfCircLines = pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null,
                        customer, startDate, endDate, allowedChargeTypes);
            }
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Out Of Circ Lines=" + outOfCircLines.size());
        }

        ArrayList emblemHistories = null;
        ArrayList issueLines = null;
        ArrayList restockingLines = null;
        ArrayList printLabelLines = null;
        if (includeOther && isInvoiceLineTypeDefined(12)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                emblemHistories = pdEmblemHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, custActivities);
                issueLines = pdIssueHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, custActivities, exportProteus);
                restockingLines = pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, 2, custActivities);
                // In per-activity mode, print label lines are read only when element 0 of the
                // wrapper is true.
                if (customerActivities != null && ((Boolean) customerActivities.get(0))) {
                    printLabelLines = pdPrintQueue.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer, startDate, endDate);
                }
            } else {
                emblemHistories = pdEmblemHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate);
                issueLines = pdIssueHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, null, exportProteus);

                restockingLines = pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, 2);

                printLabelLines = pdPrintQueue.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate);
            }

            showDebugMessage(proxyPL, logProcessing, 1, emblemHistories != null ? " Number of Emblem History Lines=" + emblemHistories.size() : " Number of Emblem History Lines=0");
            showDebugMessage(proxyPL, logProcessing, 1, issueLines != null ? "Number of Issue History Lines=" + issueLines.size() : "Number of Issue History Lines=0");
            showDebugMessage(proxyPL, logProcessing, 1, restockingLines != null ? "Number of Restocking  Lines=" + restockingLines.size() : "Number of Restocking  Lines=0");
            showDebugMessage(proxyPL, logProcessing, 1, printLabelLines != null ? "Number of Printed Labels=" + printLabelLines.size() : "Number of Printed Labels=0");
        }

        ArrayList miscLines = null;
        if (includeOther && isInvoiceLineTypeDefined(15)) {
            miscLines = pdMiscellaneousCharge.getNotInvoicedLines(customer.getID(), 0, checkInvoicedBU ? invoiceBU.getID() : -1L, startDate, endDate);
            showDebugMessage(proxyPL, logProcessing, 1, miscLines != null ? "Number of Miscellaneous=" + miscLines.size() : "Number of Miscellaneous=0");
        }

        ArrayList<CustomerDownPaymentInvLine> customerDownPaymentInvLines = null;
        // Down payment lines are read whenever type 32 is defined, without the includeOther check.
        // The down payment step relies on this: its condition implies the list was read, so it can
        // call isEmpty without a null check.
        if (isInvoiceLineTypeDefined(32)) {
            customerDownPaymentInvLines = pdCustomerDownPaymentInvLine.getLinesToInvoice(customer.getID(), invoiceHeader.getEndDate());
        }

        ArrayList sqLeaseItemsLines = null;
        if (includeOther && isInvoiceLineTypeDefined(22)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqLeaseItemsLines = pdSQLease.getLinesToInvoiceForCustomer(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1L, startDate, endDate, custActivities);
            } else {
                sqLeaseItemsLines = pdSQLease.getLinesToInvoiceForCustomer(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1L, startDate, endDate);
            }

            showDebugMessage(proxyPL, logProcessing, 1, sqLeaseItemsLines != null ? "Number of SQLease Lines=" + sqLeaseItemsLines.size() : "Number of SQLease Lines=0");
        }

        ArrayList sqStockChargeLines = null;
        if (includeOther && isInvoiceLineTypeDefined(23)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqStockChargeLines = pdSQStockCharge.getLinesToInvoiceForCustomer(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1L, startDate, endDate, custActivities);
            } else {
                sqStockChargeLines = pdSQStockCharge.getLinesToInvoiceForCustomer(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1L, startDate, endDate);
            }

            showDebugMessage(proxyPL, logProcessing, 1, sqStockChargeLines != null ? "Number of SQStockCharge lines grouped on Year/week=" + sqStockChargeLines.size() : "Number of SQStockCharge lines grouped on Year/week=0");
        }

        ArrayList financeCharges = null;
        if (includeOther && isInvoiceLineTypeDefined(13)) {
            financeCharges = pdFinanceCharge.getOutstandingFinanceChargesForCustomer(customer.getID(), false);
            showDebugMessage(proxyPL, logProcessing, 1, "Number of finance lines =" + financeCharges.size());
        }

        ArrayList cdnHeaders = null;
        ArrayList cdnLines = null;
        ArrayList printResidentialLabelLines = null;
        ArrayList cdnForPrintQueResLabel = null;
        HashMap clientRentAdjustmentLines = null;
        ArrayList cDelNotesForLabels = new ArrayList();
        ArrayList cDelNotesForCustomerSpCharges = new ArrayList();

        pdCustomer.loadCustomerResidentialSettings(customer);
        // Only for capped residential clients
        customerIsCappedClientInvoice = hasCappedClientInvoices || hasResidentialFlatRate;
        if (!customerIsCappedClientInvoice) {
            if (includePWB && (isInvoiceLineTypeDefined(3) || isInvoiceLineTypeDefined(27))) {
                cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotes(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, 0, tgForecastGen, false, clientInvoicedBasedOn);
                showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery notes =" + cdnHeaders.size());
            }
            if (includePWB && (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5))) {
                cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLines(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
                cdnForPrintQueResLabel = pdClientDeliveryNote.getNotInvoicedClientDelNotes(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, -1, false, true,
                        clientInvoicedBasedOn);
                showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery note lines =" + cdnLines.size());
            }

            // A note is collected for residential labels when its category has invoiceLabels 0,
            // and for special charges when invoiceTo is 0. contains keeps each note in each list
            // once.
            if (includePWB && cdnLines != null && (isInvoiceLineTypeDefined(27) || isInvoiceLineTypeDefined(16))) {
                Iterator it = cdnForPrintQueResLabel.iterator();
                ClientDeliveryNote cdn;
                while (it.hasNext()) {
                    cdn = (ClientDeliveryNote) it.next();
                    if (!cDelNotesForLabels.contains(cdn)) {
                        if (cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceLabels() == 0) {
                            cDelNotesForLabels.add(cdn);
                        }
                    }
                }
                it = cdnLines.iterator();
                ClientDeliveryNoteLine cdnl;
                while (it.hasNext()) {
                    cdnl = (ClientDeliveryNoteLine) it.next();
                    if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0) {
                        if (!cDelNotesForCustomerSpCharges.contains(cdnl.getClientDeliveryNote())) {
                            cDelNotesForCustomerSpCharges.add(cdnl.getClientDeliveryNote());
                        }
                    }
                }
            }

            if (includePWB && cdnHeaders != null) {
                Iterator it = cdnHeaders.iterator();
                while (it.hasNext()) {
                    ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
                    // remove client delivery notes without weighing category
                    // specified if SOIL_WEIGHT are not handled
                    if (cdn.getWeighingCategory() == null || !isInvoiceLineTypeDefined(3)) {
                        it.remove();
                        if (latestClientDeliveryNote == null) {
                            latestClientDeliveryNote = cdn;
                        }
                    }
                    if (isInvoiceLineTypeDefined(27) && (!cDelNotesForLabels.contains(cdn))) {
                        if (cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceLabels() == 0) {
                            cDelNotesForLabels.add(cdn);
                        }
                    }
                    if ((cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0) && isInvoiceLineTypeDefined(16)) {
                        if (!cDelNotesForCustomerSpCharges.contains(cdn)) {
                            cDelNotesForCustomerSpCharges.add(cdn);
                        }
                    }
                }
            }
        } else {

            if (includePWB) {

                if ((isInvoiceLineTypeDefined(3) || isInvoiceLineTypeDefined(27))) {
                    cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, tgForecastGen, false);
                    showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery notes =" + cdnHeaders.size());
                }
                if ((isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5))) {
                    cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLinesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
                    cdnForPrintQueResLabel = pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, false, true);
                    showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery note lines =" + cdnLines.size());
                }

                if (cdnLines != null && isInvoiceLineTypeDefined(16)) {
                    Iterator it = cdnLines.iterator();
                    ClientDeliveryNoteLine cdnl;
                    while (it.hasNext()) {
                        cdnl = (ClientDeliveryNoteLine) it.next();
                        if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0) {
                            if (!cDelNotesForCustomerSpCharges.contains(cdnl.getClientDeliveryNote())) {
                                cDelNotesForCustomerSpCharges.add(cdnl.getClientDeliveryNote());
                            }
                        }
                    }
                }
                // In the capped branch, every not-invoiced note is added for labels without the
                // invoiceLabels check used in the other branch.
                if (cdnForPrintQueResLabel != null) {

                    Iterator it = cdnForPrintQueResLabel.iterator();
                    ClientDeliveryNote cdn;
                    while (it.hasNext()) {
                        cdn = (ClientDeliveryNote) it.next();
                        if (!cDelNotesForLabels.contains(cdn)) {
                            cDelNotesForLabels.add(cdn);
                        }
                        if ((cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0) && isInvoiceLineTypeDefined(16)) {
                            if (!cDelNotesForCustomerSpCharges.contains(cdn)) {
                                cDelNotesForCustomerSpCharges.add(cdn);
                            }
                        }
                    }
                }
            }

        }

        if (hasPWBRent && isInvoiceLineTypeDefined(30)) {
            clientRentAdjustmentLines = pdClientRentAdjustment.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(customer.getID(), -1L, startDate, endDate,
                    invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
        }

        if (includePWB && cDelNotesForLabels != null && isInvoiceLineTypeDefined(27)) {
            printResidentialLabelLines = pdPrintQueueResidential.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, cDelNotesForLabels, tgForecastGen);
            showDebugMessage(proxyPL, logProcessing, 1, "Number of print residential label lines =" + printResidentialLabelLines.size());
        }

        ArrayList clientDelNoteSpCharges = null;
        if (includePWB && cdnLines != null && isInvoiceLineTypeDefined(16)) {
            clientDelNoteSpCharges = pdClientDeliveryNoteSpecCharge.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, cDelNotesForCustomerSpCharges, tgForecastGen);
            showDebugMessage(proxyPL, logProcessing, 1, "Number of client del note sp charge lines =" + clientDelNoteSpCharges.size());
        }

        // Inventory categories are loaded only for capped or flat-rate setups that have
        // residential data to bill.
        if ((hasCappedClientInvoices || hasResidentialFlatRate)
                && (((cdnHeaders != null && cdnHeaders.size() > 0) && isInvoiceLineTypeDefined(3))
                || ((cdnLines != null && cdnLines.size() > 0) && (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5)))
                || ((printResidentialLabelLines != null && printResidentialLabelLines.size() > 0) && isInvoiceLineTypeDefined(27))
                || clientRentAdjustmentLines != null)) {
            allInventoryCategory = pdInventoryCategoryProduct.getAllInventoryCategoryUseForInvoicingPerCustomer(customer.getID(), customer.getCountry().getID());
        }

        ArrayList processedCDNLines = new ArrayList();
        ArrayList processedLabelResidential = new ArrayList();

        ArrayList wearerInvCredits = null;
        InvoiceHeader creditLossInvoiceHeader = null;
        if (includeOther && !onlySales && isInvoiceLineTypeDefined(9)) {
            wearerInvCredits = pdWearerInventory.getAllWearerInventoriesWithCredits(customer.getID());
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Wearer Inv Credits=" + wearerInvCredits.size());
            if (wearerInvCredits != null && wearerInvCredits.size() != 0) {
                // the loss credits go on a copy of the header, as invoice type 4
                creditLossInvoiceHeader = (InvoiceHeader) invoiceHeader.makeCopy();
                creditLossInvoiceHeader.setInvoiceType(4);
            }
        }

        HashMap uiLossCredit = null;
        if (includeOther && isInvoiceLineTypeDefined(9) && hasLossForPool && invoiceHeader.getCustomer().getChargeLossForPoolItems() == 1) {
            uiLossCredit = pdUniqueItemLoss.getUniqueItemLossToInvoice(invoiceHeader.getCustomer().getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), lossForPoolMethod);
        }

        // End reading information from DB
        if (includeOther && isInvoiceLineTypeDefined(9)) {
            // Create LOSS Lines

            showDebugMessage(proxyPL, logProcessing, 1, "Create LOSS Lines");
            if (oldPlpcLines != null) {
                Iterator it = oldPlpcLines.iterator();
                while (it.hasNext()) {
                    ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                    // Billing method 5 gets no regular loss lines. Merchandise type 2 gets an
                    // extra pass over the old or replaced wearer inventory lines when the customer
                    // is charged loss charges.
                    if (plpc.getBillingMethod() != 5) {
                        ArrayList wInvLinesDepreciation = wearerInventories;
                        if (customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {
                            wInvLinesDepreciation = pdWearerInventory.getWearerInvToInvoiceDepreciationLossInactivePLPC(
                                    wearerInventories, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc.getProduct().getID());
                            // Removing the depreciation subset from the shared list keeps later
                            // PLPC lines from charging the same wearer inventory again.
                            wearerInventories.removeAll(wInvLinesDepreciation);
                        }
                        createLOSSInvoiceLines(proxyPL, logProcessing,
                                invoiceHeader, plpc, wInvLinesDepreciation, false,
                                lossPriceLists, processedWINVLines,
                                defaultCostCenter, processedWINVLinesR, processedDecreaseWinv);
                    }
                    if (customer.isChargeLossCharge() && plpc.getProduct().getTypeOfMerchandise() == 2) {
                        ArrayList wInvLinesDepreciation = wInvLines;
                        if (customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {
                            wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(
                                    wInvLines, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);
                            wearerInventories.removeAll(wInvLinesDepreciation);
                        }
                        createLOSSInvoiceLines(proxyPL, logProcessing,
                                invoiceHeader, plpc, wInvLinesDepreciation, false,
                                lossPriceLists, processedWINVLines,
                                defaultCostCenter, processedWINVLinesR, processedDecreaseWinv);
                    }
                }
            }
        }

        // Differing or missing cut-off dates among non-separate activities are only logged. Rent
        // lines are still created. The first activity's date is taken even when it is invoiced
        // separately.
        if (includeOther && invoiceType == 1 && isInvoiceLineTypeDefined(1)) {
            Date cutOffDate = null;
            boolean first = true;
            boolean differentDate = false;
            if (custActivities != null) {
                Iterator itCustActivities = custActivities.iterator();
                while (itCustActivities.hasNext() && !differentDate) {
                    CustomerActivities custActivity = (CustomerActivities) itCustActivities.next();
                    // take the first activity selected
                    if (first) {
                        cutOffDate = custActivity.getCutOffDate();
                        first = false;
                    }
                    if (!(custActivity.isSeparateInvoice())) {
                        if (cutOffDate == null || (custActivity.getCutOffDate() == null) || cutOffDate.compareTo(custActivity.getCutOffDate()) != 0) {
                            differentDate = true;
                            break;
                        }
                    }
                }
                if (differentDate) {
                    showDebugMessage(proxyPL, logProcessing, 1, "Customer Activities with different CutOffDate or CutOffDate null!");
                }
            }
            // Each consumer of sqItemLines gets its own shallow copy. A builder can then change
            // its list without shortening the list seen by the builders that follow. Every copy
            // site requires includeOther and one of the types 1, 19, 11 or 28, so sqItemLines was
            // read.
            ArrayList sqItemLinesCopy = new ArrayList(sqItemLines.size());
            sqItemLinesCopy.addAll(sqItemLines);
            showDebugMessage(proxyPL, logProcessing, 1, "Create RENT Invoice Lines");

            createRENTInvoiceLines(proxyPL, logProcessing,
                    invoiceHeader, plpcLines, custActivities, helperDates, sqItemLinesCopy, sqSetLines, sqWearerLines, sqMatInCirculationLines, sqMaxItemLines,
                    deliveryNotes, visitDates, deliveryDates, defaultCostCenter, wInvLines, processedWINVLines, lossPriceLists, startYearCorrections, startWeekCorrections,
                    endYearCorrections, endWeekCorrections, startDateCorrections, endDateCorrections, processedWINVLinesR, correctionInvoiceLines, null,
                    sqItemLinesForInAdvance, sqMatInCirculationLinesForAdvance, processedDecreaseWinv
                    );
        }

        // Correction rent lines do not depend on includeOther. Any type 1 invoice for a customer
        // with a new cut-off date gets them.
        if (customer.getNewCutOffDate() != null && invoiceType == 1 && isInvoiceLineTypeDefined(1)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                addCorrectionRENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, custActivities);
            } else {
                addCorrectionRENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, null);
            }
        }

        if (includeOther && invoiceType == 1 && isInvoiceLineTypeDefined(19)) {
            ArrayList sqItemLinesCopy = new ArrayList(sqItemLines.size());
            sqItemLinesCopy.addAll(sqItemLines);
            showDebugMessage(proxyPL, logProcessing, 1, "Create EMBLEMRENT Invoice Lines");
            createEMBLEMRENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, sqItemLinesCopy);
        }

        //Create WASH or SALES Invoice Lines
        if (isInvoiceLineTypeDefined(2) || (isInvoiceLineTypeDefined(5) && !onlySales)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create WASH or SALES Invoice Lines");
            createWASHorSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, deliveryNotes, cdnLines,
                    processedCDNLines, defaultCostCenter, true, onSiteInventoryForUpdate, custActivities);
        }

        // The ticket copies keep only ID, number, dates, line IDs and a fresh list of the same
        // line objects. They are taken before createWEIGHTInvoiceLines uses the originals, and
        // createInvoices receives the copies.
        ArrayList soilTicketsCopy = null, cleanTicketsCopy = null;

        if (soilTickets != null && soilTickets.size() > 0) {
            soilTicketsCopy = new ArrayList();
            for (int i = 0; i < soilTickets.size(); i++) {
                WeighingTicket wt = (WeighingTicket) soilTickets.get(i);
                WeighingTicket wtCopy = new WeighingTicket();
                wtCopy.setID(wt.getID());
                ArrayList wtlCopy = new ArrayList();
                Iterator itWTLines = wt.getWeighingTicketLines().iterator();
                while (itWTLines.hasNext()) {
                    WeighingTicketLine wtLine = (WeighingTicketLine) itWTLines.next();
                    wtlCopy.add(wtLine);
                }
                wtCopy.setWeighingTicketLines(wtlCopy);
                wtCopy.setTicketNumber(wt.getTicketNumber());
                wtCopy.setWeighingDate(wt.getWeighingDate());
                wtCopy.setDeliveryDate(wt.getDeliveryDate());
                wtCopy.setWeighingTicketLinesIds(wt.getWeighingTicketLinesIds());
                soilTicketsCopy.add(wtCopy);
            }
        }

        if (cleanTickets != null && cleanTickets.size() > 0) {
            cleanTicketsCopy = new ArrayList();
            for (int i = 0; i < cleanTickets.size(); i++) {
                WeighingTicket wt = (WeighingTicket) cleanTickets.get(i);
                WeighingTicket wtCopy = new WeighingTicket();
                wtCopy.setID(wt.getID());
                ArrayList wtlCopy = new ArrayList();
                Iterator itWTLines = wt.getWeighingTicketLines().iterator();
                while (itWTLines.hasNext()) {
                    WeighingTicketLine wtLine = (WeighingTicketLine) itWTLines.next();
                    wtlCopy.add(wtLine);
                }
                wtCopy.setWeighingTicketLines(wtlCopy);
                wtCopy.setTicketNumber(wt.getTicketNumber());
                wtCopy.setWeighingDate(wt.getWeighingDate());
                wtCopy.setDeliveryDate(wt.getDeliveryDate());
                wtCopy.setWeighingTicketLinesIds(wt.getWeighingTicketLinesIds());
                cleanTicketsCopy.add(wtCopy);
            }
        }

        if (includeOther && isInvoiceLineTypeDefined(4)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create CLEAN WEIGHT Lines");
            createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader,
                    wcpcLines, cleanTickets, deliveryNotes,
                    null, false, transferDeliveryNotes);
        }

        // Soil weight lines do not depend on includeOther, and they also receive the PWB client
        // delivery notes.
        if (isInvoiceLineTypeDefined(3)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create SOIL WEIGHT Lines");
            createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, wcpcLines, soilTickets, deliveryNotes, cdnHeaders,
                    true, transferDeliveryNotes);
        }

        // Create SALES Invoice Lines
        ArrayList salesAndCreditNotesInvoiced = new ArrayList();
        ArrayList deliveryNotesForSales = null;
        if (includeOther && isInvoiceLineTypeDefined(5)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Lines");
            createSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesHistoryLines);
            deliveryNotesForSales = createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines,
                    salesAndCreditNotesInvoiced);

            // Postage and discount lines apply only to invoice types 1 or 4, with trade active and
            // no settlement.
            if ((invoiceType == 1 || invoiceType == 4) && hasTrade && !settlementActive) {
                // Postage & transport costs on invoice header level
                createSALESOrderPostageTransportCostInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, startDate, endDate);
                // Discount on invoice header level
                createSALESOrderDiscountInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, startDate, endDate, null);
            }
        }

        // Create REPAIR Invoice Lines
        if (includeOther && isInvoiceLineTypeDefined(6)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create REPAIR Invoice Lines");
            createREPAIRInvoiceLines(proxyPL, logProcessing, invoiceHeader, repairLines);
        }

        // Create REMAINING VALUE Invoice Lines
        if (includeOther && isInvoiceLineTypeDefined(10)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create REMAINING VALUE Invoice Lines");
            createREMAININGInvoiceLines(proxyPL, logProcessing, invoiceHeader, outOfCircLines);
        }

        if (includeOther && isInvoiceLineTypeDefined(12)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create EMBLEM Invoice Lines");
            createEMBLEMInvoiceLines(proxyPL, logProcessing, invoiceHeader, issueLines, emblemHistories, customer);

            showDebugMessage(proxyPL, logProcessing, 1, "Create RESTOCKING Invoice Lines");
            createRESTOCKINGInvoiceLines(proxyPL, logProcessing, invoiceHeader, restockingLines);

            showDebugMessage(proxyPL, logProcessing, 1, "Create EMBLEM Invoice Lines for Printed Labels");
            createLABELInvoiceLines(proxyPL, logProcessing, invoiceHeader, printLabelLines, defaultCostCenter);
        }

        if (includeOther && isInvoiceLineTypeDefined(15)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create MISCELLANEOUS Invoice Lines");
            createMISCInvoiceLines(proxyPL, logProcessing, invoiceHeader, miscLines, defaultCostCenter);
        }

        if (includeOther && customer.getCustomerLockerManagement() != null) {
            if (customer.getCustomerLockerManagement().getChargeRent() != 0 && invoiceType == 1 && isInvoiceLineTypeDefined(20)) {

                showDebugMessage(proxyPL, logProcessing, 1, "Create LOCKER_RENT Invoice Line");
                createLOCKER_RENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, sqWearerLines, defaultCostCenter, helperDates);
            }

            if (customer.getCustomerLockerManagement().getChargeService() != 0 && isInvoiceLineTypeDefined(21)) {

                showDebugMessage(proxyPL, logProcessing, 1, "Create LOCKER_SERVICE Invoice Lines");

                createLOCKER_SERVICEInvoiceLines(proxyPL, logProcessing, invoiceHeader, deliveryNotes);
            }
        }

        if (includeOther && sqLeaseItemsLines != null && sqLeaseItemsLines.size() > 0 && isInvoiceLineTypeDefined(22)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create LEASE Invoice Lines");
            createLEASEInvoiceLines(proxyPL, logProcessing, invoiceHeader, sqLeaseItemsLines);
        }

        if (includeOther && sqStockChargeLines != null && sqStockChargeLines.size() > 0 && isInvoiceLineTypeDefined(23)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create STOCK CHARGE Invoice Lines");
            createSTOCK_CHARGELine(proxyPL, logProcessing, invoiceHeader, sqStockChargeLines, defaultCostCenter);
        }

        if (includeOther && financeCharges != null && financeCharges.size() > 0 && isInvoiceLineTypeDefined(13)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create FINANCE Invoice Lines");
            createFINANCEInvoiceLines(proxyPL, logProcessing, invoiceHeader, financeCharges, defaultCostCenter);
        }

        if (clientRentAdjustmentLines != null) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL RENT Lines");
            createRESIDENTIAL_RENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, null, clientRentAdjustmentLines, -1L);
        }

        if (includePWB && cdnLines != null && cdnLines.size() != 0 && isInvoiceLineTypeDefined(26)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL_WASH Invoice Lines");
            createRESIDENTIAL_WASHInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, cdnLines, processedCDNLines, custActivities);
        }

        if (includePWB && printResidentialLabelLines != null && printResidentialLabelLines.size() != 0 && isInvoiceLineTypeDefined(27)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL_LABEL Invoice Lines");
            createRESIDENTIAL_LABELInvoiceLines(proxyPL, logProcessing, invoiceHeader, printResidentialLabelLines, processedLabelResidential, -1L);
        }

        if (includeOther && isInvoiceLineTypeDefined(11) && customer.getGarmentInsurance() != 0) {

            ArrayList sqItemLinesCopy = new ArrayList(sqItemLines.size());
            sqItemLinesCopy.addAll(sqItemLines);
            showDebugMessage(proxyPL, logProcessing, 1, "CREATE INSURANCE LINES ");
            createINSURANCEInvoiceLines(proxyPL, logProcessing, customer, invoiceHeader, sqItemLinesCopy, custActivities);
        }

        if (includePWB && clientDelNoteSpCharges != null && clientDelNoteSpCharges.size() != 0 && isInvoiceLineTypeDefined(16)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create SPECIAL CHARGES Invoice Lines based on ClientDeliveryNotes");
            createRESIDENTIAL_SPECIAL_Customer_InvoiceLines(proxyPL, logProcessing, invoiceHeader, clientDelNoteSpCharges);
        }

        // Add SERVICE COSTS on SQItem
        if (includeOther && customer.isChargeServiceCosts() && hasSERVICECOSTS
                && invoiceType == 1 && isInvoiceLineTypeDefined(28)) {

            ArrayList sqItemLinesCopy = new ArrayList(sqItemLines.size());
            sqItemLinesCopy.addAll(sqItemLines);

            showDebugMessage(proxyPL, logProcessing, 1, "Create SERVICE COSTS Invoice Lines");

            createSERVICE_COSTS_InvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, sqItemLinesCopy);
        }

        // Forecast runs return the unsaved header here. Loss credits, budget, down payment lines
        // and saving are never reached, and no commit or rollback is done.
        if (tgForecastGen) {
            ArrayList invoiceHeaders = new ArrayList();
            invoiceHeaders.add(invoiceHeader);
            return invoiceHeaders;
        }

        ArrayList processedWICredits = new ArrayList();
        // Create loss CREDIT invoice lines
        if (includeOther && (creditLossInvoiceHeader != null)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create loss CREDIT INVOICE");

            Iterator it = wearerInvCredits.iterator();
            while (it.hasNext()) {
                WearerInventory wINV = (WearerInventory) it.next();
                createLOSS_CREDITInvoiceLine(proxyPL, logProcessing, creditLossInvoiceHeader, wINV, processedWICredits);
            }
        }

        // The same pool loss map is processed twice, once with line type 37 and once with line
        // type 38.
        if (includeOther && uiLossCredit != null) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create loss CREDIT for POOL INVOICE");
            createLOSS_CREDIT_ForPool_InvoiceLine(proxyPL, logProcessing, invoiceHeader, uiLossCredit, 37);
        }

        if (includeOther && uiLossCredit != null) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create loss CREDIT for POOL INVOICE");
            createLOSS_CREDIT_ForPool_InvoiceLine(proxyPL, logProcessing, invoiceHeader, uiLossCredit, 38);
        }

        // Budget
        if (customer.isCustomerBudgetDef()) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create BUDGET Invoice Line");
            createBudgetInvoiceLines(proxyPL, logProcessing, invoiceHeader, customer.getID());
        }
        // Hanle Down payment functionality
        if ((invoiceType == 1) && isInvoiceLineTypeDefined(32)) {
            // A non-null list is guaranteed here because it was read whenever type 32 is defined.
            if (!customerDownPaymentInvLines.isEmpty()) {
                showDebugMessage(proxyPL, logProcessing, 1, "Create DOWN_PAYMENT Credit Invoice Lines");
                createDownPaymentInvoiceLine(proxyPL, logProcessing, invoiceHeader, null, customerDownPaymentInvLines);
            }
        }

        // Sales delivery notes are appended so createInvoices handles them with the service
        // delivery notes; a run of sales only (line types 1 to 4 left out) read no service notes.
        if (deliveryNotesForSales != null) {
            if (deliveryNotes == null) {
                deliveryNotes = new ArrayList();
            }
            deliveryNotes.addAll(deliveryNotesForSales);
        }

        ArrayList generatedInvoices = new ArrayList();
        // This if handles all possible cases for no invoice line to be created
        if ((invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0) && !(creditLossInvoiceHeader == null && onlyMinAmountInvoice && customer.getMinimumInvoiceAmount() > 0)) {

            // Per-activity customers outside in-advance runs only have their activities recorded.
            // No rollback happens here, and generatedInvoices stays empty, so the method returns
            // null.
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity() && fromDateInAdvance == null) {
                if (custActivities != null && custActivities.size() > 0 && activitiesNotInvoiced != null) {
                    Iterator itA = custActivities.iterator();

                    while (itA.hasNext()) {
                        Activity activity = ((CustomerActivities) itA.next()).getActivity();
                        activitiesNotInvoiced.add(activity);
                    }
                }
            } else if (hasBDE && isInvoiceLineTypeDefined(16) //no delivery fee invoice
                    ) {

                // BDE - add delivery fee charges to invoice lines and generate invoices 
                ArrayList restrictedCustomerSpecialCharges =
                        attachSpecialChargesToInvoiceLinesJustDelFee(
                                invoiceHeader);

                showDebugMessage(proxyPL, logProcessing, 1, "Create SPECIAL CHARGE Invoice Lines");

                String codeSP = createSPECIALInvoiceLines(
                        proxyPL,
                        logProcessing,
                        invoiceHeader,
                        defaultCostCenter,
                        null,
                        0,
                        false,
                        null,
                        restrictedCustomerSpecialCharges,
                        null,
                        null,
                        true,
                        null);

                // For US tax definitions, taxes are attached to the lines before TAX lines are
                // created.
                if (isInvoiceLineTypeDefined(18) && "US".equals(taxDefinition)) {
                    //attach taxes to invoiceLine
                    attachTaxesToInvoiceLinesUS_SC(proxyPL,
                            logProcessing,
                            invoiceHeader);
                }

                if (isInvoiceLineTypeDefined(18)) {
                    showDebugMessage(proxyPL, logProcessing, 1, "Create TAX Invoice Lines");
                    // Debtors with consolidated invoices get no TAX lines on this invoice.
                    if (!invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()) {
                        createTAXInvoiceLines(proxyPL, logProcessing, invoiceHeader);
                    }
                }

                // The header is saved only when the delivery fee step produced lines. Otherwise
                // everything is rolled back.
                if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0) {

                    // now create invoice!
                    saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, codeSP != null ? codeSP : "", simulationJob, settingStoreTestInvoiceJob);

                    if (isRunFromInvoiceJob && invoiceCreated != null) {
                        invoiceCreated.add(invoiceHeader);
                    }
                    //fill the message which will appear at the end of the JobExecution
                    if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                        displayAmtAfterGeneratingInvoice(proxyPL, logProcessing, invoiceHeader, invoiceType, custActivities);
                    } else {
                        displayAmtAfterGeneratingInvoice(proxyPL, logProcessing, invoiceHeader, invoiceType, null);
                    }

                    // In a simulation that does not store test invoices, the header is saved so
                    // the amounts can be shown, then rolled back and returned.
                    if (simulationJob && !settingStoreTestInvoiceJob) {
                        Transaction.rollback();
                        ArrayList invoiceHeaders = new ArrayList();
                        invoiceHeaders.add(invoiceHeader);
                        return invoiceHeaders;
                    }
                    // With direct invoicing of all services, the transaction is left open and the
                    // header is not added to the result. Unless other invoices are added, the
                    // method returns null.
                    if (!directInvoiceAllServices) {
                        Transaction.commit();
                        if (generatedInvoices == null) {
                            generatedInvoices = new ArrayList();
                        }
                        if (!generatedInvoices.contains(invoiceHeader)) {
                            generatedInvoices.add(invoiceHeader);
                        }
                    }

                } else {
                    Transaction.rollback();
                    showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
                }
            } else {
                Transaction.rollback();
                showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
            }
        } else {

            // All activities form one group for createInvoices.
            ArrayList custActivitiesGroups = new ArrayList();
            custActivitiesGroups.add(custActivities);
            generatedInvoices = createInvoices(proxyPL, logProcessing, logMissingPrices, invoiceType,
                    invoiceHeader, costCenters,
                    defaultCostCenter, deliveryNotes, soilTicketsCopy, cleanTicketsCopy,
                    salesHistoryLines, repairLines, outOfCircLines, restockingLines, issueLines,
                    miscLines, sqLeaseItemsLines, sqStockChargeLines, printLabelLines,
                    helperDates, noOfDeliveries, false, transferDeliveryNotes,
                    deliveryDates, salesAndCreditNotesInvoiced, true, true,
                    true, processedWINVLines, null, financeCharges, cdnHeaders,
                    processedCDNLines, printResidentialLabelLines, deliveryNotesCopy, visitDates, processedWINVLinesR,
                    processedDecreaseWinv, clientDelNoteSpCharges, emblemHistories, false, deliveryDatesNoCorrTickets, simulationJob,
                    custActivitiesGroups, onSiteInventoryForUpdate,
                    isEndOfYearInvoicing, false, settingStoreTestInvoiceJob, generateRevenueInvoices, uiLossCredit, logFinalization, invoiceFinalization, null, null, null, customerDownPaymentInvLines);

            //first creation in case of splitInvoicePerActivity
            if (firstInvoiceCreated == null && hasInvoicePerActivity && customer.isSplitInvoicesPerActivity() && generatedInvoices != null && generatedInvoices.size() > 0) {
                firstInvoiceCreated = (InvoiceHeader) generatedInvoices.get(0);
            }
            // free up memory
            oldPlpcLines = null;
            wInvLines = null;
            wearerInventories = null;
            processedWINVLines.clear();
            processedWINVLinesR.clear();
            processedDecreaseWinv.clear();
            lossPriceLists = null;

            sqItemLines = null;
            sqSetLines = null;
            sqWearerLines = null;
            sqMatInCirculationLines = null;

            deliveryNotes = null;
            transferDeliveryNotes = null;
            deliveryDates = null;
            deliveryDatesNoCorrTickets = null;
            deliveryNotesCopy = new ArrayList();
            cleanTickets = null;
            soilTickets = null;
            salesHistoryLines = null;
            salesAndCreditNotesLines = null;
            repairLines = null;
            outOfCircLines = null;

            issueLines = null;
            emblemHistories = null;
            restockingLines = null;
            printLabelLines = null;

            miscLines = null;
            sqLeaseItemsLines = null;
            sqStockChargeLines = null;
            financeCharges = null;
            cdnHeaders = null;
            cdnLines = null;
            printResidentialLabelLines = null;
            processedCDNLines = null;
            wearerInvCredits = null;
            clientDelNoteSpCharges = null;
            allInventoryCategory = null;
        }

        // Loss credits become a separate type 4 invoice, created after the main one. This runs on
        // every path that gets this far, including the empty-header path. Its result is not added
        // to the returned list.
        if (includeOther && (creditLossInvoiceHeader != null) && creditLossInvoiceHeader.getInvoiceLines() != null && creditLossInvoiceHeader.getInvoiceLines().size() != 0) {
            createInvoices(proxyPL, logProcessing, logMissingPrices, 4,
                    creditLossInvoiceHeader,
                    costCenters, defaultCostCenter, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, 0, false,
                    null, null, null, false, false,
                    true, null, processedWICredits, null, null, null,
                    null, null, null, null, null, null, null, false, null,
                    simulationJob,
                    null, null, null,
                    false,
                    true,
                    generateRevenueInvoices, null);
        }

        // return the generated invoices, if any
        if (generatedInvoices != null && generatedInvoices.size() > 0 && generatedInvoices.get(0) != null) {
            return generatedInvoices;
        }
        return null;
    }

	/**
	 * For customer with Invoice frequency DIRECT, setup on the logistics unit level
	 * <br/>
	 * We must find all delivery notes and weighing tickets to be invoiced for such
	 * a customer and we must divide them depending on :
	 * <br/>
	 * - BU := the invoice business unit of each note, ticket or line
	 * <br/><br/>
	 * <p>
	 * <em>Pentru EU:</em><br/>
	 * <b>
	 * Liniile se iau pe rand pentru fiecare BU invoice separat.
	 * </b>
	 * </p>
	 */
	private ArrayList processCustomerDirectInvoiceEU(ProxyCallbackProgressListener proxyPL, Customer customer, BusinessUnit invoiceBU,
			Date invoiceDate, RouteControl routeControl, Stop stop, RouteStop routeStop,
			InvoiceFrequency invoiceFrequency, ScheduledProcessLogFile logProcessing,
			ScheduledProcessLogFile logMissingPrices,
			ScheduledProcessLogFile logNotProcessedNotes,
			ScheduledProcessLogFile logNotClosedBatches) throws ServerArchipelException, IOException {
		ArrayList generatedInvoicesPerStop = new ArrayList();
		boolean isDIRECTinvoiceGeneration = true;
		try {				
			showMessage(proxyPL, logProcessing, "Process customer: " + customer.getNumber() +
					(customer.getSplitInvoices() == 2 ? 
							", invoice will be splitted on cost center" : ""));														
			// Frequency ID 0 is the value that the previous-invoice check below treats as a direct
			// invoice.
			customer.setInvoiceFrequency(new InvoiceFrequency(0L));
			actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);
			// The customer is locked before anything is read for invoicing.
			pdCustomer.lockAndGetUpdateInfo(customer);
			
			// This is null when the customer has no cost centers. That null is passed on as the
			// default cost center.
			ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
			CostCenter defaultCostCenter = null;
			if ((costCenters != null) && (costCenters.size() != 0)) {
				//the default cost center is the last one
				defaultCostCenter = (CostCenter) costCenters.get(costCenters.size() - 1);
			}
			ArrayList plpcLines = null;
			// PLPC lines are needed for deliveries with line types 2 or 5, and for type 1 only
			// when hasBDE is set. Otherwise the list stays null.
			if (customer.isDirectInvDeliveries() && 
					(    isInvoiceLineTypeDefined(2) ||
						 isInvoiceLineTypeDefined(5) ||
						 (isInvoiceLineTypeDefined(1) && hasBDE)
					)) {
				plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, plantLanguage.getID());
				// The sort order is fixed here, before the lines are matched against delivery note
				// lines and turned into invoice lines.
				Collections.sort(plpcLines, new AbstractInvoiceGenerator_OldMechanism.MyPLPCComparator());
				showDebugMessage(proxyPL, logProcessing, 1, "Number of PLPC lines=" + plpcLines.size());
			}
			ArrayList wcpcLines = null;
			if ((customer.isDirectInvCleanWeights() || customer.isDirectInvSoilWeights()) &&
					(isInvoiceLineTypeDefined(4) ||
							isInvoiceLineTypeDefined(3))) {
				wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, invoiceDate);

				// The lookup may return null. Descriptions are set in the customer's language
				// before the weight lines use them.
				if (wcpcLines != null) {
					// aici se cauta descrierile pentru weighing_category din WCPCLine
    				Iterator it = wcpcLines.iterator();
    				while(it.hasNext()) {
    					WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)it.next();
        				updateStrDescription(wcpc.getWeighingCategory(), customer.getLanguage());
    				}

				}

				showDebugMessage(proxyPL, logProcessing, 1, "Number of WCPC lines=" + ((wcpcLines == null) ? 0 : wcpcLines.size()));
			}
			ArrayList deliveryNotes = null;
			if ((customer.isDirectInvDeliveries() || customer.isDirectInvCleanWeights()) &&
					(isInvoiceLineTypeDefined(2) ||
							isInvoiceLineTypeDefined(4) ||
							isInvoiceLineTypeDefined(5))) {
				deliveryNotes = findDeliveryNotesToInvoiceDirectEU(customer, routeControl, invoiceDate,invoiceBU);
				showDebugMessage(proxyPL, logProcessing, 1, "Number of Delivery Notes=" + deliveryNotes.size());
				prepareDeliveryNoteLines(proxyPL, logProcessing, 
						plpcLines, deliveryNotes, 
						true);
			}
			ArrayList cleanTickets = null;							
			if (customer.isDirectInvCleanWeights() && isInvoiceLineTypeDefined(4)) {
				cleanTickets = findWeighingTicketsToInvoiceDirectEU(customer, false, 
					    invoiceDate,				    
					    invoiceBU,
					    isDIRECTinvoiceGeneration);				
				
				showDebugMessage(proxyPL, logProcessing, 1, "Number of Clean Tickets=" + cleanTickets.size());
			}
			ArrayList soilTickets = null;
			if (customer.isDirectInvSoilWeights() && isInvoiceLineTypeDefined(3)) {
				soilTickets = findWeighingTicketsToInvoiceDirectEU(customer, true,
						invoiceDate,
						invoiceBU,
						isDIRECTinvoiceGeneration);				
						
				showDebugMessage(proxyPL, logProcessing, 1, "Number of Soil Tickets=" + soilTickets.size());
			}
			// Credit/Sales Notes Invoice
			ArrayList salesAndCreditNotesLines = null;
			ArrayList salesAndCreditDeliveryNotesLines = null;
			// Only one of the two sales sources is loaded: sales order lines when hasTrade is set,
			// sales and credit note lines otherwise.
			if(hasTrade){
				if (customer.isDirectInvSalesNotes() && isInvoiceLineTypeDefined(5)) {
					salesAndCreditDeliveryNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesOrder(invoiceBU, customer, 
							routeControl.getRoute().getID(),settingEmblemsOnSalesNote==1); 
					showDebugMessage(proxyPL, logProcessing, 1, "Number of Sales or Credit Delivery Notes Lines=" + salesAndCreditDeliveryNotesLines.size());
				}				
			}else{
				if (customer.isDirectInvSalesNotes() && isInvoiceLineTypeDefined(5)) {
					salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(
							invoiceBU, customer, routeControl.getRoute().getID(),
							false,settingEmblemsOnSalesNote==1);
					showDebugMessage(proxyPL, logProcessing, 1, "Number of Sales or Credit Notes Lines=" + salesAndCreditNotesLines.size());
				}
			}
			
			// Each source is grouped by its invoice BU. allInvoiceBU keeps the BUs in first-seen
			// order without duplicates, and the BUs are invoiced in that order.
			ArrayList allInvoiceBU = new ArrayList();
			HashMap deliveryNotesPerInvoiceBU = new HashMap();
			if (deliveryNotes != null) {
				BusinessUnit bu;
				ArrayList deliveryNotesOfInvoiceBU;
				PackingNote deliveryNote;
				Iterator itDN = deliveryNotes.iterator();
				while(itDN.hasNext()) {
					deliveryNote = (PackingNote) itDN.next();
					bu = deliveryNote.getInvoiceBU();
					deliveryNotesOfInvoiceBU = (ArrayList) deliveryNotesPerInvoiceBU.get(bu);
					if (deliveryNotesOfInvoiceBU == null) { 
						deliveryNotesOfInvoiceBU = new ArrayList();
					}
					deliveryNotesOfInvoiceBU.add(deliveryNote);
					deliveryNotesPerInvoiceBU.put(bu, deliveryNotesOfInvoiceBU);
					if (!allInvoiceBU.contains(bu)) {
						allInvoiceBU.add(bu);
					}
				} 
			}
			HashMap cleanTicketsPerInvoiceBU = new HashMap();
			if (cleanTickets != null) {
				BusinessUnit bu;
				ArrayList cleanTicketsOfInvoiceBU;
				WeighingTicket cleanTicket;
				Iterator itCT = cleanTickets.iterator();
				while(itCT.hasNext()) {
					cleanTicket = (WeighingTicket) itCT.next();
					bu = cleanTicket.getInvoiceBU();
					cleanTicketsOfInvoiceBU = (ArrayList) cleanTicketsPerInvoiceBU.get(bu);
					if (cleanTicketsOfInvoiceBU == null) { 
						cleanTicketsOfInvoiceBU = new ArrayList();
					}
					cleanTicketsOfInvoiceBU.add(cleanTicket);
					cleanTicketsPerInvoiceBU.put(bu, cleanTicketsOfInvoiceBU);
					if (!allInvoiceBU.contains(bu)) {
						allInvoiceBU.add(bu);
					}
				} 
			}
			HashMap soilTicketsPerInvoiceBU = new HashMap();
			if (soilTickets != null) {
				BusinessUnit bu;
				ArrayList soilTicketsOfInvoiceBU;
				WeighingTicket soilTicket;
				Iterator itST = soilTickets.iterator();
				while(itST.hasNext()) {
					soilTicket = (WeighingTicket) itST.next();
					bu = soilTicket.getInvoiceBU();
					soilTicketsOfInvoiceBU = (ArrayList) soilTicketsPerInvoiceBU.get(bu);
					if (soilTicketsOfInvoiceBU == null) { 
						soilTicketsOfInvoiceBU = new ArrayList();
					}
					soilTicketsOfInvoiceBU.add(soilTicket);
					soilTicketsPerInvoiceBU.put(bu, soilTicketsOfInvoiceBU);
					if (!allInvoiceBU.contains(bu)) {
						allInvoiceBU.add(bu);
					}
				} 
			}
			// Credit/Sales Notes Invoice
			HashMap salesNotesPerInvoiceBU = new HashMap();
			if (salesAndCreditNotesLines != null) {
				BusinessUnit bu;
				ArrayList salesNotesOfInvoiceBU;
				WorkOrderLine salesNote;
				Iterator itSN = salesAndCreditNotesLines.iterator();
				while(itSN.hasNext()) {
					salesNote = (WorkOrderLine) itSN.next();
					// For work order lines the BU comes from the work order, not from the line.
					bu = salesNote.getWorkOrder().getInvoiceBusinessUnit();
					salesNotesOfInvoiceBU = (ArrayList) salesNotesPerInvoiceBU.get(bu); 
					if (salesNotesOfInvoiceBU == null) {
						salesNotesOfInvoiceBU = new ArrayList();
					}
					salesNotesOfInvoiceBU.add(salesNote);
					salesNotesPerInvoiceBU.put(bu, salesNotesOfInvoiceBU);
					if (!allInvoiceBU.contains(bu)) {
						allInvoiceBU.add(bu);
					}
				} 
			}
			HashMap salesOrdersPerInvoiceBU = new HashMap();
			if(salesAndCreditDeliveryNotesLines != null){
				BusinessUnit bu;
				ArrayList salesOrdersOfInvoiceBU;
				WorkOrderLine salesOrderLine;
				Iterator itSO = salesAndCreditDeliveryNotesLines.iterator();
				while(itSO.hasNext()){
					salesOrderLine = (WorkOrderLine)itSO.next();
					bu = salesOrderLine.getWorkOrder().getInvoiceBusinessUnit();
					salesOrdersOfInvoiceBU = (ArrayList)salesOrdersPerInvoiceBU.get(bu);
					if(salesOrdersOfInvoiceBU == null){
						salesOrdersOfInvoiceBU = new ArrayList();
					}
					salesOrdersOfInvoiceBU.add(salesOrderLine);
					salesOrdersPerInvoiceBU.put(bu, salesOrdersOfInvoiceBU);
					if(!allInvoiceBU.contains(bu)){
						allInvoiceBU.add(bu);
					}
				}
			}
						
			// Rent lines are built only for the invoice BU passed in. It is therefore added when
			// no note, ticket or sales line points to it, otherwise BDE rent would never be billed
			// for it.
			if ((allInvoiceBU.size() == 0) || (!allInvoiceBU.contains(invoiceBU))) {
				if (hasBDE && customer.isDirectInvDeliveries() && isInvoiceLineTypeDefined(1)) {					
					allInvoiceBU.add(invoiceBU);
				}
			}			
												
			Iterator it = allInvoiceBU.iterator();
			while(it.hasNext()) {
				BusinessUnit bu = (BusinessUnit) it.next();										 
				// The equal entry is replaced by the passed-in invoiceBU instance. Any other BU is
				// loaded fully before the invoice header is built on it. The map lookups still
				// work because they go by equals.
				if (bu.equals(invoiceBU)) {
					bu = invoiceBU;
				} else {
					pdBusinessUnit.loadInfo(bu);
				}
				try {
					// The invoice sequence of this BU and the session stay locked for the whole
					// header and line creation. The finally block releases both even when a step
					// throws.
					PlantService.lockBUSequence(bu, "SEQ_INVOICE");
					session.lock();
					
					ArrayList deliveryNotesOfInvoiceBU = (ArrayList) deliveryNotesPerInvoiceBU.get(bu);
					ArrayList cleanTicketsOfInvoiceBU = (ArrayList) cleanTicketsPerInvoiceBU.get(bu);
					ArrayList soilTicketsOfInvoiceBU = (ArrayList) soilTicketsPerInvoiceBU.get(bu);
					// Credit/Sales Notes Invoice
					ArrayList salesNotesOfInvoiceBU = (ArrayList) salesNotesPerInvoiceBU.get(bu);
					ArrayList salesOrdersOfInvoiceBU = (ArrayList) salesOrdersPerInvoiceBU.get(bu);
					
					ArrayList sqMaxItemLines = null;
					ArrayList alreadyBilledQtyPerWeek = null;
					HashSet deliveryDates = null;
					if(isInvoiceLineTypeDefined(2) 
						|| isInvoiceLineTypeDefined(5)) {
						deliveryDates = getDistinctDeliveryDates(deliveryNotesOfInvoiceBU);
					}
					ArrayList transferDeliveryNotes = new ArrayList();
					
					// The invoice address falls back to the debtor's. The extra names follow the
					// same choice, so name and address always come from the same party.
					InvoiceHeader invoiceHeader = createInvoiceHeader(customer,  
							(customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress()), 
							invoiceFrequency, null, null, null, 
							bu, 
							1, 
							invoiceDate, invoiceDate, invoiceDate, null,
							(customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1()), 
							(customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2()));
					invoiceHeader.setRouteControl(routeControl);
					invoiceHeader.setStop(stop);
					invoiceHeader.setRouteStop(routeStop);
					invoiceHeader.setStatus(statusFinalInvoice);
					

					if (bu.equals(invoiceBU)) {						
						if (hasBDE && customer.isDirectInvDeliveries() && isInvoiceLineTypeDefined(1)) {						
							boolean billJustAdditionsForBDEMaxSQ = false;
							
							// The billing period defaults to the week of the invoice date. With a
							// previous non-direct invoice (frequency ID not 0), it starts the week
							// after the week holding that invoice's end date. With a previous
							// direct invoice in an earlier week, it starts the week after that
							// invoice's week. For example, a week-7 invoice and a week-10 invoice
							// date give the first day of week 8 through the last day of week 10.
							Date firstDayOfBillingPeriod = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
							Date lastDayOffBillingPeriod = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());
							previousIH = pdInvoiceHeader.getPreviousDirectOrPeriodicalInvoice(customer.getID(), invoiceHeader.getInvoiceDate());
							if (previousIH != null) {
								if (previousIH.getInvoiceFrequency().getID() != 0L) {
									firstDayOfBillingPeriod = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(previousIH.getEndDate()), 7);
								} else if (previousIH.getInvoiceFrequency().getID() == 0L) {
									int previousInvoiceYear = ABSUtil.getYearNumberOfWeek(previousIH.getInvoiceDate());
									int previousInvoiceWeek = ABSUtil.getWeekNumber(previousIH.getInvoiceDate());
									int crtInvoiceYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
									int crtInvoiceWeek = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());
									// Week-based years are compared, so week 1 of a new year
									// counts as after week 52 of the old one. A previous direct
									// invoice in the same week leaves the period as this week and
									// only bills additions.
									if (previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek == crtInvoiceWeek) {
										billJustAdditionsForBDEMaxSQ = true;
									} else if (previousInvoiceYear < crtInvoiceYear || (previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek < crtInvoiceWeek)) {
										firstDayOfBillingPeriod = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(previousIH.getInvoiceDate()), 7);
									}
								}
							}
							sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(),
									invoiceHeader.getInvoiceBusinessUnit().getID(), firstDayOfBillingPeriod, lastDayOffBillingPeriod);
							showDebugMessage(proxyPL, logProcessing, 1, "Number of SQMaxItemInCirculation Lines=" + sqMaxItemLines.size() + " between  " + firstDayOfBillingPeriod + ", " + lastDayOffBillingPeriod);
							// The already-billed quantities are loaded only in the same-week case
							// and only when there are SQ max lines, so the rent lines can subtract
							// what was billed before.
							if (billJustAdditionsForBDEMaxSQ && sqMaxItemLines != null && sqMaxItemLines.size() > 0) {
								alreadyBilledQtyPerWeek = pdInvoiceLine.getCummulatedInvoiceLineInfo(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
							}
						}
						
						if (hasBDE && customer.isDirectInvDeliveries() && isInvoiceLineTypeDefined(1)) {
							showDebugMessage(proxyPL, logProcessing, 1, "Create RENT Invoice Lines");
							ArrayList helperDates = new ArrayList();
							// Rent lines get a single helper date, the last day of the invoice
							// week.
							helperDates.add(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
							createRENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, 
									plpcLines, null, helperDates, 
									null, null, 
									null, null, sqMaxItemLines, 
									null, null, null, 
									defaultCostCenter, null, 
									null, null, 0, 0, 0, 0,
									null, null, null, null, 
									alreadyBilledQtyPerWeek,
									null, null, null);
						}
					}

					// The copy is taken before any line creation, and each note gets its own clone
					// of the line list, so the dates without corrective tickets at 412 come from
					// the notes as they were at this point. ArrayList.clone is shallow, so the
					// line objects themselves are shared.
					ArrayList deliveryNotesCopy = new ArrayList();
					if(deliveryNotesOfInvoiceBU!=null) {
						Iterator deliveryNotesIt = deliveryNotesOfInvoiceBU.iterator();
						while(deliveryNotesIt.hasNext()) {
							PackingNote oldDN = (PackingNote) deliveryNotesIt.next();
							PackingNote dn = (PackingNote) oldDN.makeCopy();
							if(oldDN.getAllPackingNoteLines() != null) {
								dn.setAllPackingNoteLines((ArrayList)oldDN.getAllPackingNoteLines().clone());
							}
							deliveryNotesCopy.add(dn);
						}
					}

					if (isInvoiceLineTypeDefined(2) 
							|| isInvoiceLineTypeDefined(5)) {
						showDebugMessage(proxyPL, logProcessing, 1, "Create WASH or SALES Invoice Lines");
						createWASHorSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, 
								plpcLines, deliveryNotesOfInvoiceBU, 
								null, null, 
								defaultCostCenter, 
								true,
								null, null);
					}
					
					ArrayList salesAndCreditNotesInvoiced = new ArrayList();
					ArrayList deliveryNotesForSales = null;
					if (customer.isDirectInvSalesNotes() && isInvoiceLineTypeDefined(5)) {
						showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Lines from Sales/Credit Notes");
						deliveryNotesForSales = createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesNotesOfInvoiceBU, salesAndCreditNotesInvoiced);
					} 
					ArrayList gshForSalesOrderLinesInvoiced = new ArrayList();
					ArrayList gshForSalesOrderLineEmblemsInvoiced = new ArrayList();
					if(customer.isDirectInvSalesNotes() && hasTrade){
						if(isInvoiceLineTypeDefined(5)){
							showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Lines from Sales/Credit Delivery Notes");
							if(deliveryNotesForSales == null){
								deliveryNotesForSales = new ArrayList();
							}
							deliveryNotesForSales.addAll(createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesOrdersOfInvoiceBU, null, true, gshForSalesOrderLinesInvoiced, gshForSalesOrderLineEmblemsInvoiced,null));
							createSALESOrderDiscountInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesOrdersOfInvoiceBU,null,null,null);						
						}
						// Line type 16 adds postage and transport cost for sales orders
						// independently of type 5.
						if(isInvoiceLineTypeDefined(16)){
							createSALESOrderPostageTransportCostInvoiceLines(proxyPL,logProcessing,invoiceHeader,salesOrdersOfInvoiceBU, null, null);
						}
					}
					
					if (isInvoiceLineTypeDefined(4)) {
						showDebugMessage(proxyPL, logProcessing, 1, "Create CLEAN WEIGHT Lines");
						createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, 
							wcpcLines, cleanTicketsOfInvoiceBU, 
							deliveryNotesOfInvoiceBU,
							null, false, 
							transferDeliveryNotes);
					}
										
					if (isInvoiceLineTypeDefined(3)) {
						showDebugMessage(proxyPL, logProcessing, 1, "Create SOIL WEIGHT Lines");
						createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, 
							wcpcLines, soilTicketsOfInvoiceBU, 
							deliveryNotesOfInvoiceBU,
							null, 
							true, 
							transferDeliveryNotes);
					}
					
					HashMap deliveryDatesNoCorrTickets = null;
					// Both the copied and the current notes are kept per BU. The corrective-ticket
					// dates come from the copy, the delivery dates from the original list.
					if (deliveryNotesCopy != null ) {
						deliveryDatesNoCorrTickets = getDistinctDeliveryDatesNoCorrTickets(deliveryNotesCopy);
					}
					
					// Sales delivery notes are appended only after the weight lines are built, so
					// those steps never see them, but createInvoices gets them. This appends into
					// the list stored in the map for this BU, or into a new list when the BU had
					// no delivery notes.
					if (deliveryNotesForSales != null) {
						// a business unit may have sales lines but no delivery notes
						if (deliveryNotesOfInvoiceBU == null) {
							deliveryNotesOfInvoiceBU = new ArrayList();
						}
						deliveryNotesOfInvoiceBU.addAll(deliveryNotesForSales);
					}
					// When no line was produced for this BU, its work is rolled back and logged,
					// and the loop goes on with the next BU.
					if (invoiceHeader.getInvoiceLines() == null ||
							invoiceHeader.getInvoiceLines().size() == 0) {
						Transaction.rollback(); 
						showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + 
								res.getString("no_invoice_created") + " " + 
								" per business unit " + bu.getCode() + ", " + res.getString("nothing_found_to"));
					} else {
						generatedInvoicesPerStop = createInvoices(proxyPL, logProcessing, logMissingPrices,
								1, 
								invoiceHeader, costCenters, defaultCostCenter, deliveryNotesOfInvoiceBU, soilTicketsOfInvoiceBU, cleanTicketsOfInvoiceBU, 
								null, null, null, 
								null, null, null, 
								null, null, null, 
								null, 0, 
								true,
								transferDeliveryNotes, 
								deliveryDates,
								salesAndCreditNotesInvoiced,
								true,
								true,
								true,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								false,
								deliveryDatesNoCorrTickets,false,null,null,null,false,
								true,
								false,
								null,
								null,
								null,
								gshForSalesOrderLinesInvoiced,
								gshForSalesOrderLineEmblemsInvoiced,
								null,
								null
								);
					}
				} finally {
					PlantService.unlockBUSequence(bu, "SEQ_INVOICE");
					session.unlock();
				}					
			}

			showMessage(proxyPL, logProcessing, "\r\n");
			showMessage(proxyPL, logProcessing, "\r\n");
			// Notes left unprocessed are checked once, after all BUs, against the passed-in
			// invoice BU.
			checkNotProcessedNotes(logNotProcessedNotes,logNotClosedBatches,customer, invoiceBU, invoiceDate,true,false, true);
		} catch (ProcessCancelledException pce) {
			Transaction.rollback(); 
			throw pce;
		} catch (ServerArchipelException ex) {
			Transaction.rollback(); 
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + 
					res.getString("ERROR_") + ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
		} catch (Exception ex) {
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + 
					res.getString("ERROR_") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
		} 
		return generatedInvoicesPerStop;	
	}

    /**
     * Shortest of three overloads. Each one widens the parameter list, fills the newly added
     * trailing parameters with fixed values and passes everything on. All arguments are positional
     * and many neighbours share a type (ArrayList, boolean), so a swapped pair still compiles. Any
     * parameter added or reordered here has to change in the same position in every call of the
     * chain.
     */
    private ArrayList createInvoices(ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing,
            ScheduledProcessLogFile logMissingPrices,
            int invoiceType,
            InvoiceHeader invoiceHeader,
            ArrayList costCenters,
            CostCenter defaultCostCenter,
            ArrayList deliveryNotes,
            ArrayList soilTickets,
            ArrayList cleanTickets,
            ArrayList salesHistoryLines,
            ArrayList repairLines,
            ArrayList outOfCircLines,
            ArrayList restockingLines,
            ArrayList issueLines,
            ArrayList miscLines,
            ArrayList sqLeaseItemsLines,
            ArrayList sqStockChargeLines,
            ArrayList printLabelLines,
            ArrayList helperDates,
            int noOfDeliveries,
            boolean direct,
            ArrayList transferDeliveryNotes,
            HashSet deliveryDates,
            ArrayList salesAndCreditNotesInvoiced,
            boolean createSpecialChargeLines,
            boolean createMinInvAmountLines,
            boolean createTaxInvoiceLines,
            ArrayList processedWINVLines,
            ArrayList processedWINVCredits,
            ArrayList financeCharges,
            ArrayList cdNotes,
            ArrayList processedCDNLines,
            ArrayList printResidentialLabelLines,
            ArrayList deliveryNotesCopy,
            ArrayList visitDates,
            ArrayList processedWINVLinesR,
            ArrayList processedDecreaseWINV,
            ArrayList clientDelNoteSpCharges,
            ArrayList emblemHistories,
            boolean alwaysAttachTaxes,
            HashMap deliveryDatesNoCorrTickets,
            boolean simulationJob,
            ArrayList custActivitiesGroups,
            ArrayList soilHistoryForUpdate) 
            throws ServerArchipelException, IOException {
        // The 50 arguments match the next overload by position. soilHistoryForUpdate fills the
        // slot named onSiteInventory there. The literals then set isEndOfYearInvoicing to null,
        // createTransactions to false, settingStoreTestInvoiceJob to true, generateRevenueInvoices
        // to false and uiLossCredit to null. isEndOfYearInvoicing is a boxed Boolean, so null
        // stays distinct from false, and unboxing it would throw NullPointerException.
        return this.createInvoices(proxyPL,
                logProcessing,
                logMissingPrices,
                invoiceType,
                invoiceHeader,
                costCenters,
                defaultCostCenter,
                deliveryNotes,
                soilTickets,
                cleanTickets,
                salesHistoryLines,
                repairLines,
                outOfCircLines,
                restockingLines,
                issueLines,
                miscLines,
                sqLeaseItemsLines,
                sqStockChargeLines,
                printLabelLines,
                helperDates,
                noOfDeliveries,
                direct,
                transferDeliveryNotes,
                deliveryDates,
                salesAndCreditNotesInvoiced,
                createSpecialChargeLines,
                createMinInvAmountLines,
                createTaxInvoiceLines,
                processedWINVLines,
                processedWINVCredits,
                financeCharges,
                cdNotes,
                processedCDNLines,
                printResidentialLabelLines,
                deliveryNotesCopy,
                visitDates,
                processedWINVLinesR,
                processedDecreaseWINV,
                clientDelNoteSpCharges,
                emblemHistories,
                alwaysAttachTaxes,
                deliveryDatesNoCorrTickets,
                simulationJob,
                custActivitiesGroups, 
                soilHistoryForUpdate,
                null,
                false,
                true,
                false, null);
    }

    /**
     * Extends the first overload's parameters with onSiteInventory, the end-of-year, transaction,
     * store-test and revenue flags, and the uiLossCredit map. The shared 44 parameters keep the
     * same order.
     */
    private ArrayList createInvoices(ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing,
            ScheduledProcessLogFile logMissingPrices,
            int invoiceType,
            InvoiceHeader invoiceHeader,
            ArrayList costCenters,
            CostCenter defaultCostCenter,
            ArrayList deliveryNotes,
            ArrayList soilTickets,
            ArrayList cleanTickets,
            ArrayList salesHistoryLines,
            ArrayList repairLines,
            ArrayList outOfCircLines,
            ArrayList restockingLines,
            ArrayList issueLines,
            ArrayList miscLines,
            ArrayList sqLeaseItemsLines,
            ArrayList sqStockChargeLines,
            ArrayList printLabelLines,
            ArrayList helperDates,
            int noOfDeliveries,
            boolean direct,
            ArrayList transferDeliveryNotes,
            HashSet deliveryDates,
            ArrayList salesAndCreditNotesInvoiced,
            boolean createSpecialChargeLines,
            boolean createMinInvAmountLines,
            boolean createTaxInvoiceLines,
            ArrayList processedWINVLines,
            ArrayList processedWINVCredits,
            ArrayList financeCharges,
            ArrayList cdNotes,
            ArrayList processedCDNLines,
            ArrayList printResidentialLabelLines,
            ArrayList deliveryNotesCopy,
            ArrayList visitDates,
            ArrayList processedWINVLinesR,
            ArrayList processedDecreaseWINV,
            ArrayList clientDelNoteSpCharges,
            ArrayList emblemHistories,
            boolean alwaysAttachTaxes,
            HashMap deliveryDatesNoCorrTickets,
            boolean simulationJob,
            ArrayList custActivitiesGroups,
            ArrayList onSiteInventory,
            Boolean isEndOfYearInvoicing,
            boolean createTransactions,
            boolean settingStoreTestInvoiceJob, 
            boolean generateRevenueInvoices, HashMap uiLossCredit)
            throws ServerArchipelException, IOException {
        // Passes every parameter through unchanged and sets only the two finalization arguments,
        // logFinalization and invoiceFinalization, to null.
        return this.createInvoices(proxyPL,
                logProcessing,
                logMissingPrices,
                invoiceType,
                invoiceHeader,
                costCenters,
                defaultCostCenter,
                deliveryNotes,
                soilTickets,
                cleanTickets,
                salesHistoryLines,
                repairLines,
                outOfCircLines,
                restockingLines,
                issueLines,
                miscLines,
                sqLeaseItemsLines,
                sqStockChargeLines,
                printLabelLines,
                helperDates,
                noOfDeliveries,
                direct,
                transferDeliveryNotes,
                deliveryDates,
                salesAndCreditNotesInvoiced,
                createSpecialChargeLines,
                createMinInvAmountLines,
                createTaxInvoiceLines,
                processedWINVLines,
                processedWINVCredits,
                financeCharges,
                cdNotes,
                processedCDNLines,
                printResidentialLabelLines,
                deliveryNotesCopy,
                visitDates,
                processedWINVLinesR,
                processedDecreaseWINV,
                clientDelNoteSpCharges,
                emblemHistories,
                alwaysAttachTaxes,
                deliveryDatesNoCorrTickets,
                simulationJob,
                custActivitiesGroups,
                onSiteInventory,
                isEndOfYearInvoicing,
                createTransactions,
                settingStoreTestInvoiceJob,
                generateRevenueInvoices, uiLossCredit,
                null,
                null);
    }

    /**
     * Widest overload declared in this class. It takes the finalization log and the
     * InvoiceFinalization object in addition to the 50 parameters of the overload above.
     */
    private ArrayList createInvoices(ProxyCallbackProgressListener proxyPL,
            ScheduledProcessLogFile logProcessing,
            ScheduledProcessLogFile logMissingPrices,
            int invoiceType,
            InvoiceHeader invoiceHeader,
            ArrayList costCenters,
            CostCenter defaultCostCenter,
            ArrayList deliveryNotes,
            ArrayList soilTickets,
            ArrayList cleanTickets,
            ArrayList salesHistoryLines,
            ArrayList repairLines,
            ArrayList outOfCircLines,
            ArrayList restockingLines,
            ArrayList issueLines,
            ArrayList miscLines,
            ArrayList sqLeaseItemsLines,
            ArrayList sqStockChargeLines,
            ArrayList printLabelLines,
            ArrayList helperDates,
            int noOfDeliveries,
            boolean direct,
            ArrayList transferDeliveryNotes,
            HashSet deliveryDates,
            ArrayList salesAndCreditNotesInvoiced,
            boolean createSpecialChargeLines,
            boolean createMinInvAmountLines,
            boolean createTaxInvoiceLines,
            ArrayList processedWINVLines,
            ArrayList processedWINVCredits,
            ArrayList financeCharges,
            ArrayList cdNotes,
            ArrayList processedCDNLines,
            ArrayList printResidentialLabelLines,
            ArrayList deliveryNotesCopy,
            ArrayList visitDates,
            ArrayList processedWINVLinesR,
            ArrayList processedDecreaseWINV,
            ArrayList clientDelNoteSpCharges,
            ArrayList emblemHistories,
            boolean alwaysAttachTaxes,
            HashMap deliveryDatesNoCorrTickets,
            boolean simulationJob,
            ArrayList custActivitiesGroups,
            ArrayList onSiteInventory,
            Boolean isEndOfYearInvoicing,
            boolean createTransactions,
            boolean settingStoreTestInvoiceJob,
            boolean generateRevenueInvoices, HashMap uiLossCredit,
            ScheduledProcessLogFile logFinalization,
            InvoiceFinalization invoiceFinalization)
            throws ServerArchipelException, IOException {
        // No 56-parameter createInvoices is declared in this class, so this call binds to one
        // inherited through InvoiceGenerator_Rent. The four trailing nulls have no type of their
        // own and fit any reference parameters. If another inherited overload of the same length
        // is added, this call can become ambiguous and stop compiling.
        return this.createInvoices(proxyPL,
                logProcessing,
                logMissingPrices,
                invoiceType,
                invoiceHeader,
                costCenters,
                defaultCostCenter,
                deliveryNotes,
                soilTickets,
                cleanTickets,
                salesHistoryLines,
                repairLines,
                outOfCircLines,
                restockingLines,
                issueLines,
                miscLines,
                sqLeaseItemsLines,
                sqStockChargeLines,
                printLabelLines,
                helperDates,
                noOfDeliveries,
                direct,
                transferDeliveryNotes,
                deliveryDates,
                salesAndCreditNotesInvoiced,
                createSpecialChargeLines,
                createMinInvAmountLines,
                createTaxInvoiceLines,
                processedWINVLines,
                processedWINVCredits,
                financeCharges,
                cdNotes,
                processedCDNLines,
                printResidentialLabelLines,
                deliveryNotesCopy,
                visitDates,
                processedWINVLinesR,
                processedDecreaseWINV,
                clientDelNoteSpCharges,
                emblemHistories,
                alwaysAttachTaxes,
                deliveryDatesNoCorrTickets,
                simulationJob,
                custActivitiesGroups,
                onSiteInventory,
                isEndOfYearInvoicing,
                createTransactions,
                settingStoreTestInvoiceJob,
                generateRevenueInvoices, uiLossCredit,
                logFinalization,
                invoiceFinalization,
                null, 
                null, 
                null,
                null);
    }

    /**
     * Splits one prepared invoice header into the invoices that are actually created and returns
     * them. The returned list is never null and may be empty. Split level 4 makes one invoice per
     * cost-center group, split level 2 one per cost center, and any other level one invoice in
     * total. In each case there is also one invoice per activity group when invoicing per
     * activity. Header lines are copied per split, with quantities and amounts cut down to that
     * split. Related records (delivery notes, histories, losses, ticket lines, down payments and
     * so on) are moved rather than copied: each record that goes to a split is removed from the
     * list the caller passed in. So a moved record lands on at most one invoice, and whatever no
     * split claims is left in the caller's list afterwards. The caller's header is changed too:
     * lines are removed in the first step, and its activity data and line links are overwritten
     * while splitting.
     */
    private ArrayList createInvoices(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
            ScheduledProcessLogFile logMissingPrices, final int invoiceType, final InvoiceHeader invoiceHeader,
            ArrayList<CostCenter> costCenters, final CostCenter defaultCostCenter, final ArrayList deliveryNotes,
            final ArrayList soilTickets, final ArrayList cleanTickets, final ArrayList salesHistoryLines,
            ArrayList repairLines, ArrayList outOfCircLines, ArrayList restockingLines,
            ArrayList issueLines, ArrayList miscLines, final ArrayList sqLeaseItemsLines,
            final ArrayList sqStockChargeLines, ArrayList printLabelLines, final ArrayList helperDates,
            final int noOfDeliveries, final boolean direct, final ArrayList transferDeliveryNotes,
            final HashSet deliveryDates, final ArrayList salesAndCreditNotesInvoiced,
            final boolean createSpecialChargeLines, final boolean createMinInvAmountLines,
            final boolean createTaxInvoiceLines, final ArrayList processedWINVLines,
            final ArrayList processedWINVCredits, ArrayList financeCharges, final ArrayList cdNotes,
            final ArrayList processedCDNLines, final ArrayList printResidentialLabelLines,
            ArrayList deliveryNotesCopy, final ArrayList visitDates, final ArrayList processedWINVLinesR,
            final ArrayList processedDecreaseWINV, final ArrayList clientDelNoteSpCharges,
            ArrayList emblemHistories, final boolean alwaysAttachTaxes,
            final HashMap deliveryDatesNoCorrTickets, final boolean simulationJob,
            final ArrayList custActivitiesGroups, final ArrayList onSiteInventory,
            final Boolean isEndOfYearInvoicing, final boolean createTransactions,
            final boolean settingStoreTestInvoiceJob, final boolean generateRevenueInvoices,
            final HashMap uiLossCredit, final ScheduledProcessLogFile logFinalization,
            final InvoiceFinalization invoiceFinalization, final ArrayList gshForSalesOrderLinesInvoiced,
            final ArrayList gshForSalesOrderLineEmblemsInvoiced, final ArrayList deliveryNotesWithoutLines,
            final ArrayList<CustomerDownPaymentInvLine> allCdpInvLines) throws ServerArchipelException, IOException {

        // Collects every invoice that createInvoice returns; a null result is not added.
        ArrayList generatedInvoices = new ArrayList();

        // Drop negative subtype-8 product lines, together with an offsetting positive line
        // of the same product and size but another finishing method
        if (invoiceHeader.getNextPeriodStartDate() != null
                && invoiceHeader.getCustomer().getRentPeriod() == 1) {
            // Lines are only flagged 'D' in this pass and removed in the pass below. The inner
            // loop walks the same list with a second iterator, and removing through either one
            // here would make the other throw ConcurrentModificationException.
            if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() > 0) {
                Iterator lines = invoiceHeader.getInvoiceLines().iterator();
                while (lines.hasNext()) {
                    InvoiceLine firstLine = (InvoiceLine) lines.next();

                    if (firstLine instanceof InvoiceLineProduct) {
                        if (firstLine.getInvoiceLineSubType() == 8L
                                && firstLine.getBilledQty() < 0) {
                            Iterator lines2 = invoiceHeader.getInvoiceLines().iterator();
                            while (lines2.hasNext()) {
                                InvoiceLine secondLine = (InvoiceLine) lines2.next();
                                if (secondLine instanceof InvoiceLineProduct) {
                                    if (secondLine.getInvoiceLineSubType() == 8L
                                            && secondLine.getBilledQty() > 0) {
                                        InvoiceLineProduct il1 = (InvoiceLineProduct) firstLine;
                                        InvoiceLineProduct il2 = (InvoiceLineProduct) secondLine;

                                        if (il1.getProduct().getID() == il2.getProduct().getID()
                                                && (il1.getSizeDefinition().getID() == il2.getSizeDefinition()
                                                .getID())
                                                && (il1.getFinishingMethod().getID() != il2.getFinishingMethod()
                                                .getID())) {
                                            // The positive line is dropped only when it cancels
                                            // exactly: -4 against 4 removes both, while -4 against
                                            // 6 keeps the 6 line. The comparison is exact on
                                            // doubles.
                                            if (il1.getBilledQty() * -1 == il2.getBilledQty()) {

                                                il2.setDbFlag('D');
                                            }

                                            // The search stops at the first positive line of the
                                            // same product and size with another finishing method,
                                            // even when its quantity does not offset. Later
                                            // candidates are never looked at.
                                            break;

                                        }
                                    }
                                }
                            }
                            // The negative line is dropped whether or not an offsetting line was
                            // found.
                            firstLine.setDbFlag('D');

                        }

                    }
                }
            }
            // Removes every line flagged 'D', including any that carried the flag before this
            // method ran.
            if (invoiceHeader.getInvoiceLines() != null) {
                Iterator lines = invoiceHeader.getInvoiceLines().iterator();
                while (lines.hasNext()) {
                    InvoiceLine firstLine = (InvoiceLine) lines.next();
                    if ('D' == firstLine.getDbFlag()) {
                        lines.remove();
                    }

                }
            }
        }
        // Invoices are split per activity only when the customer asks for it and
        // hasInvoicePerActivity is set.
        final boolean isInvoicePerActivity = invoiceHeader.getCustomer().isSplitInvoicesPerActivity()
                && hasInvoicePerActivity;

        // Cleared at the start of every run.
        lastInvoicedCostCenter = null;

        if (invoiceHeader.getSplitLevel() == 4) {
            ArrayList<CostCenterGroup> costCenterGroups = pdCostCenterGroup.getInfoCollection(
                    invoiceHeader.getCustomer().getID());

            Iterator it = costCenterGroups.iterator();
            while (it.hasNext()) {

                Iterator activityGroupIt = null;
                if (isInvoicePerActivity) {
                    activityGroupIt = custActivitiesGroups != null ? custActivitiesGroups.iterator() : null;
                }

                final CostCenterGroup costCenterGroup = (CostCenterGroup) it.next();
                // Runs at least once. Without per-activity invoicing, or with it but no groups
                // list, the single pass uses a null activity group. The activity iterator is
                // created anew for each cost-center group, so every group is combined with every
                // activity group. A non-null custActivitiesGroups must hold at least one group,
                // because next() is called before hasNext().
                do {

                    final ArrayList activityGroup = isInvoicePerActivity
                            ? activityGroupIt != null ? (ArrayList) activityGroupIt.next() : null
                            : null;

                    // Decides whether records not tied to an activity (histories, losses, charges,
                    // labels) may go with this group. Without per-activity invoicing it is always
                    // true. Most moves below also happen whenever the header has no next period
                    // start date, whatever this value is. The loss lists under keys 37 and 38
                    // depend on this value alone.
                    boolean isIncludeNotActivityRelated = isInvoicePerActivity
                            ? verifyIncludeNotActivityRelated(proxyPL, logProcessing, activityGroup)
                            : true;

                    ArrayList ccCDNLines = new ArrayList();
                    ArrayList ccCDNotes = new ArrayList();
                    ArrayList ccCdpInvLines = new ArrayList();

                    ArrayList ccPrintResidentialLabelLines = new ArrayList();
                    ArrayList ccClientDelNoteSpCharges = new ArrayList();
                    ArrayList ccSoilTickets = null;
                    ArrayList ccCleanTickets = null;
                    ArrayList ccMiscellaneousChargeLines = new ArrayList();

                    // Set on the shared header before it is copied, so the copy carries this
                    // group's activities and reference. The caller's header keeps the last group's
                    // values afterwards.
                    invoiceHeader.setCustomerActivitiesInvoiced(activityGroup);

                    //Load Activity Reference - START
                    if (activityGroup != null && activityGroup.size() == 1
                            && ((CustomerActivities) activityGroup.get(0)).isSeparateInvoice()) {
                        // Here the reference is taken only for a single activity marked as a
                        // separate invoice. The cost-center and unsplit branches take the first
                        // activity's reference from any non-empty group.
                        invoiceHeader.setActivityReference(
                                ((CustomerActivities) activityGroup.get(0)).getActivityReference());
                    } else {
                        invoiceHeader.setActivityReference(null);
                    }
                    //Load Activity Reference - END

                    InvoiceHeader ccIH = (InvoiceHeader) invoiceHeader.makeCopy();
                    if (costCenterGroup.getInvoiceAddress() != null) {
                        ccIH.setAddress(costCenterGroup.getInvoiceAddress());
                    }
                    if (costCenterGroup.getContactPerson() != null) {
                        ccIH.setContactPerson(costCenterGroup.getContactPerson());
                    }
                    ccIH.setSplitUpCode(costCenterGroup.getCode());
                    ccIH.setSplitUpDesc(costCenterGroup.getDescription());

                    // The copy starts with an empty line list, and lines are added as they are
                    // found to belong to this group.
                    ccIH.setInvoiceLines(new ArrayList());
                    if (invoiceHeader.getInvoiceLines() != null) {
                        Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
                        while (itLines.hasNext()) {
                            InvoiceLine invoiceLine = (InvoiceLine) itLines.next();

                            // Keeps only the cost-center lines of this invoice line that belong to
                            // the group. An empty result means the line has nothing for this group
                            // and is skipped.
                            ArrayList<CostCenterInvoiceLine> costCenterGroupInvoiceLines = getCostCenterGroupInvoiceLines(
                                    invoiceLine.getAllCostCenterInvoiceLines(), costCenterGroup, costCenters);

                            ArrayList<InvoiceLineActivity> invoiceLineActivity_costCenterGroup
                                    = getInvoiceLineActivity_CostCenterGroup(
                                            invoiceLine.getAllInvoiceLineActivities(), costCenterGroup, costCenters);
                            final boolean isSoil = invoiceLine.getInvoiceLineType().getType() == 3
                                    || invoiceLine.getInvoiceLineType().getType() == 4;
                            final boolean isResVal = invoiceLine.getInvoiceLineType().getType() == 10;
                            final boolean isEmblem = invoiceLine.getInvoiceLineType().getType() == 12;

                            final boolean isEmblemRent = invoiceLine.getInvoiceLineType().getType() == 19;
                            final boolean isRepair = invoiceLine.getInvoiceLineType().getType() == 6;
                            final boolean isMiscellaneousCharge = invoiceLine.getInvoiceLineType().getType() == 15;
                            final boolean isInvoiceLineTypeToBeAdded
                                    = invoiceLine.getInvoiceLineType().getType() == 20
                                    || invoiceLine.getInvoiceLineType().getType() == 21
                                    || invoiceLine.getInvoiceLineType().getType() == 16;
                            // Records whether the copy was put on the invoice, so the service-cost
                            // and residual-value steps below don't add it a second time.
                            boolean isAlreadyAdded = false;

                            if (costCenterGroupInvoiceLines.size() > 0) {
                                InvoiceLine ccIL = (InvoiceLine) invoiceLine.makeCopy();
                                ccIL.setAllCostCenterInvoiceLines(costCenterGroupInvoiceLines);
                                ccIL.setAllCostCenterReportLines(getCostCenterGroupReportLines(
                                        invoiceLine.getAllCostCenterReportLines(), costCenterGroup, costCenters));
                                ccIL.setInvoiceHeader(ccIH);
                                ccIL.setAllInvoiceLineActivities(invoiceLineActivity_costCenterGroup);

                                // The group copy's quantities and amount are sums over the group's
                                // cost-center lines. For two cost centers with 3 and 2 pieces at
                                // amounts 12.50 and 8.00, billedQty is 5 and amount is 20.50. The
                                // amount is rounded to the currency's invoice decimals once, after
                                // summing, not per cost center.
                                double billedQty = 0d;
                                double deliveredQty = 0d;
                                double amount = 0d;
                                for (CostCenterInvoiceLine cci : costCenterGroupInvoiceLines) {
                                    billedQty = billedQty + cci.getQuantity();
                                    deliveredQty = deliveredQty + cci.getDeliveredQuantity();
                                    amount = amount + cci.getAmount();
                                }

                                if (ccIL instanceof InvoiceLineProduct) { //Product
                                    InvoiceLineProduct ilp = (InvoiceLineProduct) ccIL;

                                    // After these setters the original line is pointed at this
                                    // copy, replacing a link set for an earlier group. The loss
                                    // records moved further down read that link, so it has to be
                                    // set here, before they are moved, for them to reach this
                                    // group's copy.
                                    ilp.setBilledQty(billedQty);
                                    ilp.setDeliveredQty(deliveredQty);
                                    ilp.setAmount(ABSUtil.round(amount,
                                            invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                                    ((InvoiceLineProduct) invoiceLine).setSetNewInvoiceLineProduct(ilp);

                                    // Per activity, a product line goes with the group when its
                                    // product group's activity is in the group; soil lines use
                                    // their weighing category's activity instead. A line with
                                    // neither set never goes on an activity invoice through this
                                    // test.
                                    if (isInvoicePerActivity) {
                                        if (!isSoil && ilp.getProductGroup() != null
                                                && findValueInArray(ilp.getProductGroup().getActivity(), activityGroup)
                                                || (isSoil && ilp.getWeighingCategory() != null
                                                && findValueInArray(ilp.getWeighingCategory().getActivity(),
                                                        activityGroup))) {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);
                                            isAlreadyAdded = true;
                                        }
                                        // Emblem rent and repair product lines are also added here
                                        // whenever the header has no next period start date or the
                                        // group includes non-activity records.
                                        if (isEmblemRent || isRepair) {
                                            if (invoiceHeader.getNextPeriodStartDate() == null
                                                    || isIncludeNotActivityRelated) {
                                                if (ccIH.getInvoiceLines() == null) {
                                                    ccIH.setInvoiceLines(new ArrayList());
                                                }
                                                ccIH.getInvoiceLines().add(ccIL);
                                            }
                                        }

                                    } else {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        // A residual value line is skipped when
                                        // residualValueLineAlreadyExists finds it among the lines
                                        // already on this invoice. isAlreadyAdded is set in either
                                        // case, so the residual value step below does not add it
                                        // either.
                                        if (isResVal) {
                                            if (!residualValueLineAlreadyExists(ccIL, ccIH.getInvoiceLines())) {
                                                ccIH.getInvoiceLines().add(ccIL);
                                            }
                                        } else {
                                            ccIH.getInvoiceLines().add(ccIL);
                                        }

                                        isAlreadyAdded = true;
                                    }

                                } else {
                                    // Non-product lines go when the group includes non-activity
                                    // records or their type is in the always-added set. Emblem,
                                    // repair and miscellaneous charge lines also go whenever the
                                    // header has no next period start date.
                                    if (isIncludeNotActivityRelated || isInvoiceLineTypeToBeAdded
                                            || ((isEmblem || isRepair || isMiscellaneousCharge)
                                                    && invoiceHeader.getNextPeriodStartDate() == null)) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                        isAlreadyAdded = true;

                                        // Every non-product line that reaches this point must be
                                        // an InvoiceLineVarious, otherwise the cast throws
                                        // ClassCastException.
                                        InvoiceLineVarious ilv = (InvoiceLineVarious) ccIL;

                                        // Only emblem lines (type 12) have their billed quantity
                                        // replaced by the group total; every line here gets the
                                        // total as over amount.
                                        if (ilv.getInvoiceLineType().getType() == 12) {
                                            ilv.setBilledQty(billedQty);
                                        }
                                        ilv.setOverAmount(billedQty);
                                        ilv.setAmount(ABSUtil.round(amount,
                                        invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                                    }
                                    // Service-cost lines (type 28) go only when hasSERVICECOSTS is
                                    // set and the line was not already added above.
                                    if (hasSERVICECOSTS
                                            && invoiceLine.getInvoiceLineType().getType() == 28
                                            && !isAlreadyAdded) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                    }
                                }
                                if (isResVal) {
                                    if ((invoiceHeader.getNextPeriodStartDate() == null
                                            || isIncludeNotActivityRelated)
                                            && !isAlreadyAdded) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                    }
                                }

                                //Related CDNotes
                                if (processedCDNLines != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    // Linked records follow a line only when its copy actually
                                    // landed on this invoice. They are matched by the temporary ID
                                    // of the original line, repointed to the copy, and removed
                                    // from the caller's list so no other group can take them. Here
                                    // the record's cost center must also be in the group.
                                    Iterator it1 = processedCDNLines.iterator();
                                    while (it1.hasNext()) {
                                        ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it1.next();
                                        if (costCenterBelongsToGroup(costCenters, cdnl.getCostCenter(),
                                                costCenterGroup.getID())) {
                                            if (cdnl.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                it1.remove();
                                                cdnl.setInvoiceLine(ccIL);
                                                ccCDNLines.add(cdnl);
                                            }
                                        }
                                    }
                                }

                                //Related CDNote Specific Amount Lines
                                if (cdNotes != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    Iterator it1 = cdNotes.iterator();
                                    while (it1.hasNext()) {
                                        ClientDeliveryNote cdn = (ClientDeliveryNote) it1.next();
                                        if (costCenterBelongsToGroup(costCenters, cdn.getCostCenter(),
                                                costCenterGroup.getID())) {

                                            if (cdn.getInvoiceLine() != null
                                                    && cdn.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                it1.remove();
                                                cdn.setInvoiceLine(ccIL);
                                                ccCDNotes.add(cdn);
                                            }
                                        }
                                    }
                                }
                                //Related print residential item lines

                                if (printResidentialLabelLines != null
                                        && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    // Residential labels and special charges are not tied to the
                                    // line landing on the invoice. They follow whenever the
                                    // next-period condition allows, matched by cost center and
                                    // line ID.
                                    Iterator it1 = printResidentialLabelLines.iterator();
                                    while (it1.hasNext()) {
                                        PrintQueueResidentialItem pqri = (PrintQueueResidentialItem) it1.next();

                                        if (costCenterBelongsToGroup(costCenters, pqri.getCostCenter(),
                                                costCenterGroup.getID())) {

                                            if (pqri.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {

                                                it1.remove();
                                                pqri.setInvoiceLine(ccIL);
                                                ccPrintResidentialLabelLines.add(pqri);
                                            }
                                        }
                                    }
                                }

//Client Delivery Note Special Charges
                                if (clientDelNoteSpCharges != null
                                        && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    Iterator it1 = clientDelNoteSpCharges.iterator();
                                    while (it1.hasNext()) {
                                        ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge) it1.
                                                next();

                                        if (costCenterBelongsToGroup(costCenters,
                                                clientdeliverynotespeccharge.getCostCenter(), costCenterGroup.getID())) {

                                            if (clientdeliverynotespeccharge.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {

                                                it1.remove();
                                                clientdeliverynotespeccharge.setInvoiceLine(ccIL);
                                                ccClientDelNoteSpCharges.add(clientdeliverynotespeccharge);
                                            }
                                        }
                                    }
                                }

                                // Down-payment lines are moved only for lines of type 32. The down
                                // payment's cost center must be in the group and must equal the
                                // line's cost center. A match through the credit line (sub type 1)
                                // is tried first, then through the invoice line (sub type 0).
                                // Entries that match neither stay in the caller's list.
                                if (allCdpInvLines != null
                                        && invoiceLine.getInvoiceLineType().getType() == 32) {
                                    Iterator it1 = allCdpInvLines.iterator();
                                    while (it1.hasNext()) {
                                        CustomerDownPaymentInvLine cdpil = (CustomerDownPaymentInvLine) it1.
                                                next();
                                        if (costCenterBelongsToGroup(costCenters, cdpil.getCustomerDownPayment().getCostCenter(),
                                                costCenterGroup.getID())) {
                                            // A type-32 line must have a cost center, since equals
                                            // is called on it.
                                            if (invoiceLine.getCostCenter().equals(cdpil.getCustomerDownPayment().getCostCenter())) {
                                                if (cdpil.getCreditInvoiceLine() != null
                                                        && cdpil.getCreditInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()
                                                        && cdpil.getCreditInvoiceLine().getInvoiceLineSubType() == 1L) {
                                                    it1.remove();
                                                    cdpil.setCreditInvoiceLine(ccIL);
                                                    ccCdpInvLines.add(cdpil);
                                                } else {
                                                    if (cdpil.getInvoiceLine() != null
                                                            && cdpil.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()
                                                            && cdpil.getInvoiceLine().getInvoiceLineSubType() == 0L) {
                                                        it1.remove();
                                                        cdpil.setInvoiceLine(ccIL);
                                                        ccCdpInvLines.add(cdpil);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                //Soil & Clean Tickets
                                if (soilTickets != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    // Tickets are not removed from the caller's lists. Each group
                                    // gets copies that hold only the ticket lines whose
                                    // department's cost center is in the group, and a ticket with
                                    // no such lines is left out. The list is rebuilt for every
                                    // line that landed on the invoice, so it ends up as built for
                                    // the last one. It stays null when no line landed.
                                    Iterator it1 = soilTickets.iterator();
                                    ccSoilTickets = new ArrayList();

                                    while (it1.hasNext()) {
                                        WeighingTicket wt = (WeighingTicket) it1.next();

                                        WeighingTicket ccwt = (WeighingTicket) wt.makeCopy();
                                        ArrayList<WeighingTicketLine> wtls = wt.getWeighingTicketLines();
                                        ArrayList<WeighingTicketLine> ccwtls = new ArrayList();
                                        for (WeighingTicketLine wtl : wtls) {

                                            if (costCenterBelongsToGroup(costCenters, wtl.getDepartment().
                                                    getCostCenter(), costCenterGroup.getID())) {
                                                ccwtls.add(wtl);
                                            }
                                        }

                                        // The copy shares its line objects with the original
                                        // ticket; only the list is new.
                                        if (ccwtls.size() > 0) {
                                            ccwt.setWeighingTicketLines(ccwtls);
                                            ccSoilTickets.add(ccwt);
                                        }
                                    }

                                }

                                if (cleanTickets != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    Iterator it1 = cleanTickets.iterator();
                                    ccCleanTickets = new ArrayList();

                                    while (it1.hasNext()) {
                                        WeighingTicket wt = (WeighingTicket) it1.next();

                                        WeighingTicket ccwt = (WeighingTicket) wt.makeCopy();
                                        ArrayList<WeighingTicketLine> wtls = wt.getWeighingTicketLines();
                                        ArrayList<WeighingTicketLine> ccwtls = new ArrayList();
                                        for (WeighingTicketLine wtl : wtls) {
                                            if (costCenterBelongsToGroup(costCenters, wtl.getDepartment().
                                                    getCostCenter(), costCenterGroup.getID())) {
                                                ccwtls.add(wtl);
                                            }
                                        }

                                        if (ccwtls.size() > 0) {
                                            ccwt.setWeighingTicketLines(ccwtls);
                                            ccCleanTickets.add(ccwt);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A split is only invoiced when its copy got at least one line, when
                    // databasecodeURM is set, or when the customer wants the minimum invoice per
                    // split group. The history, loss and note records of a split that fails this
                    // test are not moved and stay in the caller's lists.
                    if ((ccIH.getInvoiceLines() != null && ccIH.getInvoiceLines().size() != 0) || databasecodeURM
                            || invoiceHeader.getCustomer().isMinInvoicePerSplitGroup()) {
                        //Delivery Notes List
                        ArrayList ccDN = new ArrayList();
                        if (deliveryNotes != null) {
                            Iterator it1 = deliveryNotes.iterator();
                            while (it1.hasNext()) {
                                PackingNote pn = (PackingNote) it1.next();
                                // The distribution point is loaded before its cost center is read.
                                // Delivery notes are not filtered by activity, so with
                                // per-activity invoicing the first activity group of each
                                // cost-center group that passes the test above takes all of them.
                                pdDistributionPoint.load(pn.getDistributionPoint());

                                if (costCenterBelongsToGroup(costCenters,
                                        pn.getDistributionPoint().getCostCenter(), costCenterGroup.getID())) {
                                    it1.remove();
                                    ccDN.add(pn);
                                }
                            }
                        }

                        //Print Lable Lines
                        ArrayList ccprintQueue = new ArrayList();
                        if (printLabelLines != null) {
                            Iterator it1 = printLabelLines.iterator();
                            while (it1.hasNext()) {
                                PrintQueue printQueue = (PrintQueue) it1.next();

                                // A print queue item without wearer employment counts for the
                                // default cost center.
                                CostCenter cc = null;
                                if (printQueue.getWearerEmployment() != null) {
                                    cc = printQueue.getWearerEmployment().getDistributionPoint().getCostCenter();
                                } else {
                                    cc = defaultCostCenter;
                                }

                                if (costCenterBelongsToGroup(costCenters, cc, costCenterGroup.getID())) {
                                    it1.remove();
                                    ccprintQueue.add(printQueue);
                                }
                            }
                        }

                        //Miscellaneous Charge Lines
                        if (miscLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                || isIncludeNotActivityRelated)) {

                            Iterator it1 = miscLines.iterator();
                            while (it1.hasNext()) {
                                MiscellaneousCharge msc = (MiscellaneousCharge) it1.next();

                                CostCenter cc = null;

                                // A charge without its own cost center is billed to the default
                                // cost center.
                                if (msc.getCostCenter() != null) {
                                    cc = msc.getCostCenter();
                                } else {
                                    cc = defaultCostCenter;
                                }

                                if (costCenterBelongsToGroup(costCenters, cc,
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccMiscellaneousChargeLines.add(msc);
                                }
                            }
                        }

                        //Sales History Lines
                        ArrayList ccSHL = new ArrayList();
                        if (salesHistoryLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                || isIncludeNotActivityRelated)) {
                            Iterator it1 = salesHistoryLines.iterator();
                            while (it1.hasNext()) {
                                GarmentSalesHistory shl = (GarmentSalesHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccSHL.add(shl);
                                }
                            }
                        }

                        //Repair Lines
                        ArrayList ccRL = new ArrayList();
                        if (repairLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                || isIncludeNotActivityRelated)) {
                            Iterator it1 = repairLines.iterator();
                            while (it1.hasNext()) {
                                RepairHistory shl = (RepairHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccRL.add(shl);
                                }
                            }
                        }

                        //Out of Circulation Lines
                        ArrayList ccOL = new ArrayList();
                        if (outOfCircLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                || isIncludeNotActivityRelated)) {
                            Iterator it1 = outOfCircLines.iterator();
                            while (it1.hasNext()) {
                                OutOfCirculationHistory shl = (OutOfCirculationHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccOL.add(shl);
                                }
                            }
                        }

                        //Restocking Lines
                        ArrayList ccRSL = new ArrayList();
                        if (restockingLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                || isIncludeNotActivityRelated)) {
                            Iterator it1 = restockingLines.iterator();
                            while (it1.hasNext()) {
                                OutOfCirculationHistory shl = (OutOfCirculationHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccRSL.add(shl);
                                }
                            }
                        }

                        //Issue Lines
                        ArrayList ccIL = new ArrayList();
                        if (issueLines != null) {
                            Iterator it1 = issueLines.iterator();
                            // The next-period condition sits in the loop test. When it is false
                            // nothing is moved, the same as with the if used for the lists above.
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                IssueHistory shl = (IssueHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccIL.add(shl);
                                }
                            }
                        }
                        //Emblem Lines
                        ArrayList ccEL = new ArrayList();
                        if (emblemHistories != null) {
                            Iterator it1 = emblemHistories.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                EmblemHistory shl = (EmblemHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccEL.add(shl);
                                }
                            }
                        }

                        ArrayList ccLEASE = new ArrayList();
                        if (sqLeaseItemsLines != null) {
                            Iterator it1 = sqLeaseItemsLines.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                SQLease sql = (SQLease) it1.next();
                                // A lease item without its own distribution point uses the one of
                                // its wearer employment.
                                DistributionPoint dip = sql.getDistributionPoint();
                                if (dip == null) {
                                    dip = sql.getWearerEmployment().getDistributionPoint();
                                }
                                if (costCenterBelongsToGroup(costCenters, dip.getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccLEASE.add(sql);
                                }
                            }
                        }
                        //Losses
                        ArrayList ccWinvLines = new ArrayList();
                        if (processedWINVLines != null) {
                            Iterator it1 = processedWINVLines.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                WearerInventory wi = (WearerInventory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        wi.getWearerEmployment().getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    // A moved loss record is repointed from its original line to
                                    // the copy that line's link names. That is this group's copy
                                    // if the line had cost-center lines in the group, otherwise
                                    // the copy made for an earlier group. Each record is repointed
                                    // once, since it leaves the list here.
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                    ccWinvLines.add(wi);
                                }
                            }
                        }
                        //Losses Recoverables
                        ArrayList ccWinvLinesR = new ArrayList();
                        if (processedWINVLinesR != null) {
                            Iterator it1 = processedWINVLinesR.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                WearerInventory wi = (WearerInventory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        wi.getWearerEmployment().getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccWinvLinesR.add(wi);
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                }
                            }
                        }

                        ArrayList ccWinvLinesDecrese = new ArrayList();
                        if (processedDecreaseWINV != null) {
                            Iterator it1 = processedDecreaseWINV.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                WearerInventory wi = (WearerInventory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        wi.getWearerEmployment().getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccWinvLinesDecrese.add(wi);
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                }
                            }
                        }

                        //Losses Credits
                        ArrayList ccWinvCredits = new ArrayList();
                        if (processedWINVCredits != null) {
                            Iterator it1 = processedWINVCredits.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                WearerInventoryCredit wic = (WearerInventoryCredit) it1.next();
                                if (costCenterBelongsToGroup(costCenters, wic.getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccWinvCredits.add(wic);
                                }
                            }
                        }

                        //SOIL updates
                        ArrayList ccSOIL = new ArrayList();
                        if (onSiteInventory != null && (invoiceHeader.getNextPeriodStartDate() == null || isIncludeNotActivityRelated)) {
                            Iterator it1 = onSiteInventory.iterator();
                            while (it1.hasNext()) {
                                OnSiteInventoryAdjustment onSite = (OnSiteInventoryAdjustment) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        onSite.getProductListPerDistribPoint().getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccSOIL.add(onSite);
                                }
                            }
                        }

                        boolean createInvoice = (ccIH.getInvoiceLines() != null || databasecodeURM);

                        // A per-activity group that produced no invoice has its activities added
                        // to activitiesNotInvoiced.
                        if (!createInvoice && isInvoicePerActivity) {
                            Iterator activityIt = activityGroup.iterator();
                            if (activityIt != null) {
                                while (activityIt.hasNext()) {
                                    activitiesNotInvoiced.add(
                                            ((CustomerActivities) (activityIt.next())).getActivity());
                                }
                            }
                        }

                        //Losses POOL
                        ArrayList ccLOSSPOOL = new ArrayList();
                        // Loss entries are moved by cost-center id. Only the id is known, so a
                        // CostCenter is built around it for the group check. These two lists
                        // depend on isIncludeNotActivityRelated only, not on the next period start
                        // date.
                        if (uiLossCredit != null
                                && uiLossCredit.get(37) != null
                                && isIncludeNotActivityRelated) {
                            Iterator it1 = ((ArrayList) uiLossCredit.get(37)).
                                    iterator();
                            while (it1.hasNext()) {
                                UniqueItemLoss uil = (UniqueItemLoss) it1.next();

                                if (costCenterBelongsToGroup(costCenters, new CostCenter(uil.getCostCenterID()), costCenterGroup.getID())) {
                                    it1.remove();
                                    ccLOSSPOOL.add(uil);
                                }
                            }
                        }

                        //Losses CREDIT
                        ArrayList ccLOSSCREDIT = new ArrayList();
                        if (uiLossCredit != null
                                && uiLossCredit.get(38) != null
                                && isIncludeNotActivityRelated) {
                            Iterator it1 = ((ArrayList) uiLossCredit.get(38)).
                                    iterator();
                            while (it1.hasNext()) {
                                UniqueItemLoss uil = (UniqueItemLoss) it1.next();

                                if (costCenterBelongsToGroup(costCenters, new CostCenter(uil.getCostCenterID()), costCenterGroup.getID())) {
                                    it1.remove();
                                    ccLOSSCREDIT.add(uil);
                                }
                            }
                        }

                        // Stock charge lines and delivery dates are handed only to the group that
                        // contains the default cost center, so they are billed once; all other
                        // groups get null for them. The other shared lists (helper dates, transfer
                        // notes, visit dates and the like) go to every group unchanged.
                        if (createInvoice) {
                            InvoiceHeader generatedInvoice = createInvoice(proxyPL, logProcessing, logMissingPrices,
                                    invoiceType, ccIH, defaultCostCenter, ccDN, ccSoilTickets,
                                    ccCleanTickets, ccSHL, ccRL, ccOL, ccRSL, ccIL, ccMiscellaneousChargeLines,
                                    ccLEASE, costCenterBelongsToGroup(costCenters, defaultCostCenter,
                                            costCenterGroup.getID()) ? sqStockChargeLines : null, ccprintQueue,
                                    helperDates, noOfDeliveries, direct,
                                    transferDeliveryNotes, costCenterBelongsToGroup(costCenters, defaultCostCenter,
                                            costCenterGroup.getID()) ? deliveryDates : null,
                                    salesAndCreditNotesInvoiced, createSpecialChargeLines,
                                    createMinInvAmountLines, createTaxInvoiceLines, ccWinvLines,
                                    ccWinvCredits, financeCharges, ccCDNotes, ccCDNLines,
                                    ccPrintResidentialLabelLines, deliveryNotesCopy, visitDates,
                                    ccWinvLinesR, ccWinvLinesDecrese, ccClientDelNoteSpCharges,
                                    ccEL, alwaysAttachTaxes, deliveryDatesNoCorrTickets, simulationJob, ccSOIL,
                                    isEndOfYearInvoicing, createTransactions, settingStoreTestInvoiceJob,
                                    generateRevenueInvoices, ccLOSSPOOL, ccLOSSCREDIT, logFinalization,
                                    invoiceFinalization, gshForSalesOrderLinesInvoiced,
                                    gshForSalesOrderLineEmblemsInvoiced, deliveryNotesWithoutLines, ccCdpInvLines);
                            if (generatedInvoice != null) {
                                generatedInvoices.add(generatedInvoice);
                            }
                        }

                        // Finance charges go only to the first split that reaches this point;
                        // every later split receives null. This happens whether or not an invoice
                        // was created for that split.
                        financeCharges = null;
                    }

                } while (activityGroupIt != null && activityGroupIt.hasNext());
            }
            // After all groups, one minimum-invoice-amount line is made over all cost centers.
            // This is skipped when the customer wants the minimum per split group instead, and it
            // needs line type 17 to be defined.
            if (!invoiceHeader.getCustomer().isMinInvoicePerSplitGroup()
                    && createMinInvAmountLines && invoiceType == 1) {
                if (isInvoiceLineTypeDefined(17)) {
                    this.showDebugMessage(proxyPL, logProcessing, 1,
                            "Create MIN INVOICE AMOUNT Invoice Line For All CostCenters");
                    createMINInvoiceLinePerOneCostCenter(proxyPL, logProcessing, generatedInvoices, direct, invoiceHeader,
                            defaultCostCenter);
                }
            }
        } else {
            // Split level 2 makes one invoice per cost center in costCenters, and per activity
            // group when invoicing per activity. It runs the same steps as the group branch, but
            // each line is cut to its single cost-center line, and records are matched by equal
            // cost-center ID instead of group membership.
            if (invoiceHeader.getSplitLevel() == 2) {
                Iterator it = costCenters.iterator();
                while (it.hasNext()) {

                    Iterator activityGroupIt = null;
                    if (isInvoicePerActivity) {
                        activityGroupIt = custActivitiesGroups != null ? custActivitiesGroups.iterator() : null;
                    }

                    final CostCenter costCenter = (CostCenter) it.next();
                    // Same pass structure as the group branch: at least one pass, and every cost
                    // center combined with every activity group.
                    do {
                        final ArrayList activityGroup = isInvoicePerActivity
                                ? activityGroupIt != null ? (ArrayList) activityGroupIt.next() : null
                                : null;
                        boolean isIncludeNotActivityRelated = isInvoicePerActivity
                                ? verifyIncludeNotActivityRelated(proxyPL, logProcessing,
                                        activityGroup)
                                : true;

                        ArrayList ccCDNLines = new ArrayList();
                        ArrayList ccCDNotes = new ArrayList();
                        ArrayList ccPrintResidentialLabelLines = new ArrayList();
                        ArrayList ccClientDelNoteSpCharges = new ArrayList();
                        ArrayList ccMiscellaneousChargeLines = new ArrayList();
                        ArrayList ccCdpInvLines = new ArrayList();
                        ArrayList ccSoilTickets = null;
                        ArrayList ccCleanTickets = null;

                        invoiceHeader.setCustomerActivitiesInvoiced(activityGroup);

                        //Load Activity Reference - START
                        if (activityGroup != null && activityGroup.size() > 0) {
                            // Any non-empty activity group sets the reference from its first
                            // activity.
                            invoiceHeader.setActivityReference(
                                    ((CustomerActivities) activityGroup.get(0)).getActivityReference());
                        } else {
                            invoiceHeader.setActivityReference(null);
                        }
                        //Load Activity Reference - END

                        InvoiceHeader ccIH = (InvoiceHeader) invoiceHeader.makeCopy();
                        if (costCenter.getInvoiceAddress() != null) {
                            ccIH.setAddress(costCenter.getInvoiceAddress());
                        }
                        if (costCenter.getContactPerson() != null) {
                            ccIH.setContactPerson(costCenter.getContactPerson());
                        }
                        ccIH.setSplitUpCode(costCenter.getCode());
                        // Unlike a group invoice, this copy carries its cost center.
                        ccIH.setCostCenter(costCenter);
                        ccIH.setSplitUpDesc(costCenter.getDescription());

                        ccIH.setInvoiceLines(new ArrayList());
                        if (invoiceHeader.getInvoiceLines() != null) {
                            Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
                            while (itLines.hasNext()) {
                                InvoiceLine invoiceLine = (InvoiceLine) itLines.next();
                                // Null when the line has no part for this cost center; such a line
                                // is skipped.
                                CostCenterInvoiceLine cci = getCostCenterInvoiceLine(
                                        invoiceLine.getAllCostCenterInvoiceLines(), costCenter);

                                ArrayList<InvoiceLineActivity> invoiceLineActivity_costCenter
                                        = getInvoiceLineActivity_CostCenter(invoiceLine.getAllInvoiceLineActivities(),
                                                costCenter);

                                final boolean isSoil = invoiceLine.getInvoiceLineType().getType() == 3
                                        || invoiceLine.getInvoiceLineType().getType() == 4;
                                final boolean isResVal = invoiceLine.getInvoiceLineType().getType() == 10;
                                final boolean isEmblem = invoiceLine.getInvoiceLineType().getType() == 12;

                                final boolean isEmblemRent = invoiceLine.getInvoiceLineType().getType() == 19;
                                final boolean isRepair = invoiceLine.getInvoiceLineType().getType() == 6;
                                final boolean isMiscellaneousCharge = invoiceLine.getInvoiceLineType().getType() == 15;
                                final boolean isInvoiceLineTypeToBeAdded
                                        = invoiceLine.getInvoiceLineType().getType() == 20
                                        || invoiceLine.getInvoiceLineType().getType() == 21
                                        || invoiceLine.getInvoiceLineType().getType() == 16;
                                boolean isAlreadyAdded = false;

                                if (cci != null) {
                                    InvoiceLine ccIL = (InvoiceLine) invoiceLine.makeCopy();
                                    ccIL.setAllCostCenterInvoiceLines(new ArrayList());
                                    ccIL.getAllCostCenterInvoiceLines().add(cci);
                                    ccIL.setAllCostCenterReportLines(getCostCenterReportLines(
                                            invoiceLine.getAllCostCenterReportLines(), costCenter));
                                    ccIL.setInvoiceHeader(ccIH);
                                    ccIL.setAllInvoiceLineActivities(invoiceLineActivity_costCenter);

                                    if (ccIL instanceof InvoiceLineProduct) { //Product
                                        InvoiceLineProduct ilp = (InvoiceLineProduct) ccIL;

                                        // Quantities and amount come straight from the one
                                        // cost-center line. Only the amount is rounded, to the
                                        // currency's invoice decimals.
                                        ilp.setBilledQty(cci.getQuantity());
                                        ilp.setDeliveredQty(cci.getDeliveredQuantity());
                                        ilp.setAmount(ABSUtil.round(cci.getAmount(),
                                                invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                                        ((InvoiceLineProduct) invoiceLine).setSetNewInvoiceLineProduct(ilp);
                                        if (isInvoicePerActivity) {
                                            if (!isSoil && ilp.getProductGroup() != null
                                                    && findValueInArray(ilp.getProductGroup().getActivity(), activityGroup)
                                                    || (isSoil && ilp.getWeighingCategory() != null
                                                    && findValueInArray(ilp.getWeighingCategory().getActivity(),
                                                            activityGroup))) {
                                                if (ccIH.getInvoiceLines() == null) {
                                                    ccIH.setInvoiceLines(new ArrayList());
                                                }
                                                ccIH.getInvoiceLines().add(ccIL);
                                                isAlreadyAdded = true;
                                            }
                                            if (isEmblemRent || isRepair) {
                                                if (invoiceHeader.getNextPeriodStartDate() == null
                                                        || isIncludeNotActivityRelated) {
                                                    if (ccIH.getInvoiceLines() == null) {
                                                        ccIH.setInvoiceLines(new ArrayList());
                                                    }
                                                    ccIH.getInvoiceLines().add(ccIL);
                                                }
                                            }
                                        } else {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            if (isResVal) {
                                                if (!residualValueLineAlreadyExists(ccIL, ccIH.getInvoiceLines())) {
                                                    ccIH.getInvoiceLines().add(ccIL);
                                                }
                                            } else {
                                                ccIH.getInvoiceLines().add(ccIL);
                                            }

                                            isAlreadyAdded = true;
                                        }
                                    } else {
                                        if (isIncludeNotActivityRelated || isInvoiceLineTypeToBeAdded
                                                || ((isEmblem || isRepair || isMiscellaneousCharge)
                                                && invoiceHeader.getNextPeriodStartDate() == null)) {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);
                                            isAlreadyAdded = true;

                                            InvoiceLineVarious ilv = (InvoiceLineVarious) ccIL;
                                            if (ilv.getInvoiceLineType().getType() == 12) {
                                                ilv.setBilledQty(cci.getQuantity());
                                            }
                                            ilv.setOverAmount(cci.getQuantity());
                                            ilv.setAmount(ABSUtil.round(cci.getAmount(),
                                            invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                                        }
                                        if (hasSERVICECOSTS
                                                && invoiceLine.getInvoiceLineType().getType() == 28
                                                && !isAlreadyAdded) {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);
                                        }
                                    }
                                    if (isResVal) {
                                        if ((invoiceHeader.getNextPeriodStartDate() == null
                                                || isIncludeNotActivityRelated) && !isAlreadyAdded) {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);
                                        }
                                    }

                                    //Related CDNotes
                                    if (processedCDNLines != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                        Iterator it1 = processedCDNLines.iterator();
                                        while (it1.hasNext()) {
                                            ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it1.next();
                                            if (cdnl.getCostCenter().getID() == costCenter.getID()) {
                                                if (cdnl.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                    it1.remove();
                                                    cdnl.setInvoiceLine(ccIL);
                                                    ccCDNLines.add(cdnl);
                                                }
                                            }
                                        }
                                    }

                                    //Related CDNote Specific Amount Lines
                                    if (cdNotes != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                        Iterator it1 = cdNotes.iterator();
                                        while (it1.hasNext()) {
                                            ClientDeliveryNote cdn = (ClientDeliveryNote) it1.next();
                                            if (cdn.getCostCenter() != null && cdn.getCostCenter().getID() == costCenter.getID()) {
                                                if (cdn.getInvoiceLine() != null
                                                        && cdn.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                    it1.remove();
                                                    cdn.setInvoiceLine(ccIL);
                                                    ccCDNotes.add(cdn);
                                                }
                                            }
                                        }
                                    }

                                    //Related print residential item lines

                                    if (printResidentialLabelLines != null
                                            && (invoiceHeader.getNextPeriodStartDate() == null
                                            || isIncludeNotActivityRelated)) {
                                        Iterator it1 = printResidentialLabelLines.iterator();
                                        while (it1.hasNext()) {
                                            PrintQueueResidentialItem pqri = (PrintQueueResidentialItem) it1.next();

                                            if (pqri.getCostCenter().getID() == costCenter.getID()) {

                                                if (pqri.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {

                                                    it1.remove();
                                                    pqri.setInvoiceLine(ccIL);
                                                    ccPrintResidentialLabelLines.add(pqri);
                                                }
                                            }

                                        }
                                    }

                                    //Client Delivery Note Special Charges
                                    if (clientDelNoteSpCharges != null
                                            && (invoiceHeader.getNextPeriodStartDate() == null
                                            || isIncludeNotActivityRelated)) {
                                        Iterator it1 = clientDelNoteSpCharges.iterator();
                                        while (it1.hasNext()) {
                                            ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge) it1.
                                                    next();

                                            if (clientdeliverynotespeccharge.getCostCenter().getID() == costCenter.getID()) {
                                                if (clientdeliverynotespeccharge.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                    it1.remove();
                                                    clientdeliverynotespeccharge.setInvoiceLine(ccIL);
                                                    ccClientDelNoteSpCharges.add(clientdeliverynotespeccharge);
                                                }
                                            }

                                        }
                                    }

                                    if (allCdpInvLines != null
                                            && invoiceLine.getInvoiceLineType().getType() == 32) {

                                        Iterator it1 = allCdpInvLines.iterator();
                                        while (it1.hasNext()) {
                                            CustomerDownPaymentInvLine cdpil = (CustomerDownPaymentInvLine) it1.
                                                    next();
                                            if (cdpil.getCustomerDownPayment() != null && cdpil.getCustomerDownPayment().getCostCenter().
                                                    getID() == costCenter.getID()) {
                                                // Every down-payment line of this cost center is
                                                // moved on the first type-32 line and kept in this
                                                // invoice's list, even when neither of its links
                                                // matches that line. Only a matching link is
                                                // repointed to the copy.
                                                it1.remove();
                                                if (cdpil.getCreditInvoiceLine() != null
                                                        && cdpil.getCreditInvoiceLine().getInvoiceLineSubType() == 1L
                                                        && cdpil.getCreditInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                    cdpil.setCreditInvoiceLine(ccIL);
                                                } else {
                                                    if (cdpil.getInvoiceLine().getInvoiceLineSubType() == 0L
                                                            && cdpil.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                        cdpil.setInvoiceLine(ccIL);
                                                    }
                                                }
                                                ccCdpInvLines.add(cdpil);
                                            }

                                        }
                                    }

                                    //Soil & Clean Tickets
                                    if (soilTickets != null) {
                                        // Here tickets are rebuilt for every line that has a
                                        // cost-center line, whether or not that line was added to
                                        // the invoice.
                                        Iterator it1 = soilTickets.iterator();
                                        ccSoilTickets = new ArrayList();

                                        while (it1.hasNext()) {
                                            WeighingTicket wt = (WeighingTicket) it1.next();

                                            WeighingTicket ccwt = (WeighingTicket) wt.makeCopy();
                                            ArrayList<WeighingTicketLine> wtls = wt.getWeighingTicketLines();
                                            ArrayList<WeighingTicketLine> ccwtls = new ArrayList();
                                            for (WeighingTicketLine wtl : wtls) {
                                                if (wtl.getDepartment().getCostCenter().getID() == costCenter.getID()) {
                                                    ccwtls.add(wtl);
                                                }
                                            }

                                            if (ccwtls.size() > 0) {
                                                ccwt.setWeighingTicketLines(ccwtls);
                                                ccSoilTickets.add(ccwt);
                                            }
                                        }

                                    }

                                    if (cleanTickets != null) {
                                        Iterator it1 = cleanTickets.iterator();
                                        ccCleanTickets = new ArrayList();

                                        while (it1.hasNext()) {
                                            WeighingTicket wt = (WeighingTicket) it1.next();

                                            WeighingTicket ccwt = (WeighingTicket) wt.makeCopy();
                                            ArrayList<WeighingTicketLine> wtls = wt.getWeighingTicketLines();
                                            ArrayList<WeighingTicketLine> ccwtls = new ArrayList();
                                            for (WeighingTicketLine wtl : wtls) {
                                                if (wtl.getDepartment().getCostCenter().getID() == costCenter.getID()) {
                                                    ccwtls.add(wtl);
                                                }
                                            }

                                            if (ccwtls.size() > 0) {
                                                ccwt.setWeighingTicketLines(ccwtls);
                                                ccCleanTickets.add(ccwt);
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        // Same test per cost center: at least one line, databasecodeURM, or the
                        // minimum invoice per split group.
                        if ((ccIH.getInvoiceLines() != null && ccIH.getInvoiceLines().size() != 0) || databasecodeURM
                                || invoiceHeader.getCustomer().isMinInvoicePerSplitGroup()) {
                            //Delivery Notes List
                            ArrayList ccDN = new ArrayList();
                            if (deliveryNotes != null) {
                                Iterator it1 = deliveryNotes.iterator();
                                while (it1.hasNext()) {
                                    PackingNote pn = (PackingNote) it1.next();
                                    pdDistributionPoint.load(pn.getDistributionPoint());
                                    if (pn.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccDN.add(pn);
                                    }
                                }
                            }

                            //Print Lable Lines
                            ArrayList ccprintQueue = new ArrayList();
                            if (printLabelLines != null) {
                                Iterator it1 = printLabelLines.iterator();
                                while (it1.hasNext()) {
                                    PrintQueue printQueue = (PrintQueue) it1.next();

                                    CostCenter cc = null;
                                    if (printQueue.getWearerEmployment() != null) {
                                        cc = printQueue.getWearerEmployment().getDistributionPoint().getCostCenter();
                                    } else {
                                        cc = defaultCostCenter;
                                    }

                                    // Print queue items without wearer employment, and charges
                                    // without a cost center below, count for the default cost
                                    // center.
                                    if (cc.getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccprintQueue.add(printQueue);
                                    }
                                }
                            }

                            //Miscellaneous Charge Lines
                            if (miscLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {

                                Iterator it1 = miscLines.iterator();
                                while (it1.hasNext()) {
                                    MiscellaneousCharge msc = (MiscellaneousCharge) it1.next();

                                    CostCenter cc = null;

                                    if (msc.getCostCenter() != null) {
                                        cc = msc.getCostCenter();
                                    } else {
                                        cc = defaultCostCenter;
                                    }

                                    if (cc.getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccMiscellaneousChargeLines.add(msc);
                                    }

                                }
                            }

                            //Sales History Lines
                            ArrayList ccSHL = new ArrayList();
                            if (salesHistoryLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                Iterator it1 = salesHistoryLines.iterator();
                                while (it1.hasNext()) {
                                    GarmentSalesHistory shl = (GarmentSalesHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccSHL.add(shl);
                                    }
                                }
                            }

                            //Repair Lines
                            ArrayList ccRL = new ArrayList();
                            if (repairLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                Iterator it1 = repairLines.iterator();
                                while (it1.hasNext()) {
                                    RepairHistory shl = (RepairHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccRL.add(shl);
                                    }
                                }
                            }

                            //Out of Circulation Lines
                            ArrayList ccOL = new ArrayList();
                            if (outOfCircLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                Iterator it1 = outOfCircLines.iterator();
                                while (it1.hasNext()) {
                                    OutOfCirculationHistory shl = (OutOfCirculationHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccOL.add(shl);
                                    }
                                }
                            }

                            //Restocking Lines
                            ArrayList ccRSL = new ArrayList();
                            if (restockingLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                Iterator it1 = restockingLines.iterator();
                                while (it1.hasNext()) {
                                    OutOfCirculationHistory shl = (OutOfCirculationHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccRSL.add(shl);
                                    }
                                }
                            }

                            //Issue Lines
                            ArrayList ccIL = new ArrayList();
                            if (issueLines != null) {
                                Iterator it1 = issueLines.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    IssueHistory shl = (IssueHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccIL.add(shl);
                                    }
                                }
                            }
                            //Emblem Lines
                            ArrayList ccEL = new ArrayList();
                            if (emblemHistories != null) {
                                Iterator it1 = emblemHistories.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    EmblemHistory shl = (EmblemHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccEL.add(shl);
                                    }
                                }
                            }

                            ArrayList ccLEASE = new ArrayList();
                            if (sqLeaseItemsLines != null) {
                                Iterator it1 = sqLeaseItemsLines.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    SQLease sql = (SQLease) it1.next();
                                    DistributionPoint dip = sql.getDistributionPoint();
                                    if (dip == null) {
                                        dip = sql.getWearerEmployment().getDistributionPoint();
                                    }
                                    if (dip.getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccLEASE.add(sql);
                                    }
                                }
                            }
                            //Losses
                            ArrayList ccWinvLines = new ArrayList();
                            if (processedWINVLines != null) {
                                Iterator it1 = processedWINVLines.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    if (wi.getWearerEmployment().getDistributionPoint().getCostCenter().getID() == costCenter.
                                            getID()) {
                                        it1.remove();
                                        wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                                ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                                : null);
                                        ccWinvLines.add(wi);
                                    }
                                }
                            }

                            ArrayList ccWinvLinesR = new ArrayList();
                            if (processedWINVLinesR != null) {
                                Iterator it1 = processedWINVLinesR.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    if (wi.getWearerEmployment().getDistributionPoint().getCostCenter().getID() == costCenter.
                                            getID()) {
                                        it1.remove();
                                        ccWinvLinesR.add(wi);
                                        wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                                ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                                : null);
                                    }
                                }
                            }

                            ArrayList ccWinvLinesDecrese = new ArrayList();
                            if (processedDecreaseWINV != null) {
                                Iterator it1 = processedDecreaseWINV.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    if (wi.getWearerEmployment().getDistributionPoint().getCostCenter().getID() == costCenter.
                                            getID()) {
                                        it1.remove();
                                        ccWinvLinesDecrese.add(wi);
                                        wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                                ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                                : null);
                                    }
                                }
                            }

                            //Losses Credits
                            ArrayList ccWinvCredits = new ArrayList();
                            if (processedWINVCredits != null) {
                                Iterator it1 = processedWINVCredits.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    WearerInventoryCredit wic = (WearerInventoryCredit) it1.next();
                                    if (wic.getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccWinvCredits.add(wic);
                                    }
                                }
                            }

                            //SOIL updates
                            ArrayList ccSOIL = new ArrayList();
                            if (onSiteInventory != null && (invoiceHeader.getNextPeriodStartDate() == null || isIncludeNotActivityRelated)) {
                                Iterator it1 = onSiteInventory.iterator();
                                while (it1.hasNext()) {
                                    OnSiteInventoryAdjustment onSite = (OnSiteInventoryAdjustment) it1.next();
                                    if (onSite.getProductListPerDistribPoint().getDistributionPoint().getCostCenter().
                                            getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccSOIL.add(onSite);
                                    }
                                }
                            }

                            boolean createInvoice = (ccIH.getInvoiceLines() != null || databasecodeURM);

                            if (!createInvoice && isInvoicePerActivity && activitiesNotInvoiced != null) {
                                Iterator activityIt = activityGroup.iterator();

                                if (activityIt != null) {
                                    while (activityIt.hasNext()) {
                                        activitiesNotInvoiced.add(
                                                ((CustomerActivities) (activityIt.next())).getActivity());
                                    }
                                }
                            }

                            // For direct invoicing the stop is replaced by the first stop of this
                            // customer and cost center on the route. The route is passed as -1
                            // when the header has no route control. If no stop is found, the
                            // copied stop is kept.
                            if (direct) {
                                Stop correctStop = pdStop.getFirstStopForCostCenter(
                                        ccIH.getCustomer().getID(),
                                        costCenter.getID(),
                                        ccIH.getRouteControl() != null
                                                ? ccIH.getRouteControl().getID()
                                                : -1L);
                                if (correctStop != null) {
                                    ccIH.setStop(correctStop);
                                }
                            }

                            //Losses POOL
                            ArrayList ccLOSSPOOL = new ArrayList();
                            // Here loss entries match directly on the cost-center id.
                            if (uiLossCredit != null
                                    && uiLossCredit.get(37) != null
                                    && isIncludeNotActivityRelated) {
                                Iterator it1 = ((ArrayList) uiLossCredit.get(37)).
                                        iterator();
                                while (it1.hasNext()) {
                                    UniqueItemLoss uil = (UniqueItemLoss) it1.next();
                                    if (uil.getCostCenterID() == costCenter.getID()) {
                                        it1.remove();
                                        ccLOSSPOOL.add(uil);
                                    }
                                }
                            }

                            //Losses CREDIT
                            ArrayList ccLOSSCREDIT = new ArrayList();
                            if (uiLossCredit != null
                                    && uiLossCredit.get(38) != null
                                    && isIncludeNotActivityRelated) {
                                Iterator it1 = ((ArrayList) uiLossCredit.get(38)).
                                        iterator();
                                while (it1.hasNext()) {
                                    UniqueItemLoss uil = (UniqueItemLoss) it1.next();
                                    if (uil.getCostCenterID() == costCenter.getID()) {
                                        it1.remove();
                                        ccLOSSCREDIT.add(uil);
                                    }
                                }
                            }

                            if (createInvoice) {
                                // Stock charge lines and delivery dates go only to the default
                                // cost center's invoice. Here the invoice's own cost center is
                                // passed where the group branch passes the default one.
                                InvoiceHeader generatedInvoice = createInvoice(proxyPL, logProcessing, logMissingPrices,
                                        invoiceType, ccIH, costCenter, ccDN, ccSoilTickets,
                                        ccCleanTickets, ccSHL, ccRL, ccOL, ccRSL, ccIL, ccMiscellaneousChargeLines,
                                        ccLEASE, costCenter.getID() == defaultCostCenter.getID() ? sqStockChargeLines
                                                : null, ccprintQueue,
                                        helperDates, noOfDeliveries, direct,
                                        transferDeliveryNotes, costCenter.getID() == defaultCostCenter.getID() ? deliveryDates
                                                : null, salesAndCreditNotesInvoiced, createSpecialChargeLines,
                                        createMinInvAmountLines, createTaxInvoiceLines, ccWinvLines,
                                        ccWinvCredits, financeCharges, ccCDNotes, ccCDNLines,
                                        ccPrintResidentialLabelLines, deliveryNotesCopy, visitDates,
                                        ccWinvLinesR, ccWinvLinesDecrese, ccClientDelNoteSpCharges, ccEL,
                                        alwaysAttachTaxes, deliveryDatesNoCorrTickets, simulationJob, ccSOIL,
                                        isEndOfYearInvoicing, createTransactions, settingStoreTestInvoiceJob,
                                        generateRevenueInvoices, ccLOSSPOOL, ccLOSSCREDIT, logFinalization,
                                        invoiceFinalization, gshForSalesOrderLinesInvoiced,
                                        gshForSalesOrderLineEmblemsInvoiced, deliveryNotesWithoutLines, ccCdpInvLines);
                                if (generatedInvoice != null) {
                                    generatedInvoices.add(generatedInvoice);
                                }
                            }

                            // Same rule per cost center: only the first cost center that passes
                            // the test above gets the finance charges.
                            financeCharges = null;

                        }
                    } while (activityGroupIt != null && activityGroupIt.hasNext());
                }

                // Same as for groups, but also skipped whenever processedWINVCredits was passed.
                if (processedWINVCredits == null && !invoiceHeader.getCustomer().isMinInvoicePerSplitGroup()
                        && createMinInvAmountLines
                        && invoiceType == 1) {
                    if (isInvoiceLineTypeDefined(17)) {
                        this.showDebugMessage(proxyPL, logProcessing, 1,
                                "Create MIN INVOICE AMOUNT Invoice Line For All CostCenters");
                        createMINInvoiceLinePerOneCostCenter(proxyPL, logProcessing, generatedInvoices, direct,
                                invoiceHeader, defaultCostCenter);
                    }
                }

            } else { // no cost center split

                // Without a cost-center split: with per-activity invoicing and a groups list,
                // there is one invoice per activity group, built from copies of the header.
                // Otherwise the header itself is invoiced once with all lists as passed.
                Iterator activityGroupIt = null;

                if (isInvoicePerActivity && custActivitiesGroups != null) {
                    activityGroupIt = custActivitiesGroups.iterator();
                }

                // When custActivitiesGroups is non-null but empty, nothing is invoiced in this
                // branch. The while body never runs, and the single-invoice path below is not
                // taken.
                if (activityGroupIt != null) {
                    while (activityGroupIt.hasNext()) {
                        // isInvoicePerActivity is always true inside this loop, since the iterator
                        // is only created in that case.
                        final ArrayList activityGroup = isInvoicePerActivity
                                ? (ArrayList) activityGroupIt.next()
                                : null;
                        boolean isIncludeNotActivityRelated = isInvoicePerActivity
                                ? verifyIncludeNotActivityRelated(proxyPL, logProcessing,
                                        activityGroup)
                                : true;
                        ArrayList ccCDNLines = new ArrayList();
                        ArrayList ccCDNotes = new ArrayList();

                        ArrayList ccOutOfCircLines = new ArrayList();
                        ArrayList ccIssueLines = new ArrayList();
                        ArrayList ccEmblemHistories = new ArrayList();
                        ArrayList ccRestockingLines = new ArrayList();
                        ArrayList ccPrintLabelLines = new ArrayList();
                        ArrayList ccRepairLines = new ArrayList();
                        ArrayList ccMiscLines = new ArrayList();
                        ArrayList ccPrintResidentialLabelLines = new ArrayList();
                        ArrayList ccClientDelNoteSpCharges = new ArrayList();
                        ArrayList ccCdpInvLines = new ArrayList();
                        invoiceHeader.setCustomerActivitiesInvoiced(activityGroup);

                        //Load Activity Reference - START
                        if (activityGroup != null && activityGroup.size() > 0) {
                            invoiceHeader.setActivityReference(
                                    ((CustomerActivities) activityGroup.get(0)).getActivityReference());
                        } else {
                            invoiceHeader.setActivityReference(null);
                        }
                        //Load Activity Reference - END

                        InvoiceHeader ccIH = (InvoiceHeader) invoiceHeader.makeCopy();
                        // Stays null unless a soil line of this group matched ticket lines. It is
                        // passed as the soil tickets and clean tickets are passed as null, since
                        // both kinds were merged into weighingTickets.
                        ArrayList ticketsPerInvoice = null;
                        ArrayList weighingTickets = null;

                        if (soilTickets != null || cleanTickets != null) {
                            weighingTickets = new ArrayList();
                        }

                        if (soilTickets != null) {
                            weighingTickets.addAll(soilTickets);
                        }
                        if (cleanTickets != null) {
                            weighingTickets.addAll(cleanTickets);
                        }

                        // The loss lists under keys 37 and 38 are passed whole, not split. The
                        // same list objects go to every activity group that includes non-activity
                        // records.
                        ArrayList ccLOSSPOOL = null;
                        ArrayList ccLOSSCREDIT = null;

                        if (uiLossCredit != null
                                && uiLossCredit.get(37) != null
                                && isIncludeNotActivityRelated) {
                            ccLOSSPOOL = (ArrayList) uiLossCredit.get(37);
                        }
                        if (uiLossCredit != null
                                && uiLossCredit.get(38) != null
                                && isIncludeNotActivityRelated) {
                            ccLOSSCREDIT = (ArrayList) uiLossCredit.get(38);
                        }

                        if (invoiceHeader.getInvoiceLines() != null) {
                            Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
                            while (itLines.hasNext()) {
                                InvoiceLine invoiceLine = (InvoiceLine) itLines.next();

                                // A copy is made for every line but kept only when one of the
                                // steps below adds it. Lines are not cut down here, so the copy
                                // keeps the original cost-center lines, quantities and amounts.
                                InvoiceLine ccIL = (InvoiceLine) invoiceLine.makeCopy();

                                final boolean isSoil = invoiceLine.getInvoiceLineType().getType() == 3
                                        || invoiceLine.getInvoiceLineType().getType() == 4;
                                final boolean isResVal = invoiceLine.getInvoiceLineType().getType() == 10;
                                final boolean isEmblem = invoiceLine.getInvoiceLineType().getType() == 12;

                                final boolean isEmblemRent = invoiceLine.getInvoiceLineType().getType() == 19;
                                final boolean isRepair = invoiceLine.getInvoiceLineType().getType() == 6;
                                final boolean isResidentialLabel = invoiceLine.getInvoiceLineType().getType() == 27;
                                final boolean isMiscellaneousCharge = invoiceLine.getInvoiceLineType().getType() == 15;
                                // This branch also adds types 23 and 11 to the always-added set
                                // used by the split branches.
                                final boolean isInvoiceLineTypeToBeAdded
                                        = invoiceLine.getInvoiceLineType().getType() == 23
                                        || invoiceLine.getInvoiceLineType().getType() == 11
                                        || invoiceLine.getInvoiceLineType().getType() == 20
                                        || invoiceLine.getInvoiceLineType().getType() == 21
                                        || invoiceLine.getInvoiceLineType().getType() == 16;

                                ccIL.setInvoiceHeader(ccIH);

                                if (ccIL instanceof InvoiceLineProduct) { //Product
                                    // The original line is pointed at this copy, and the loss
                                    // records repointed after the line loop pick it up from there.
                                    InvoiceLineProduct ilp = (InvoiceLineProduct) ccIL;

                                    ((InvoiceLineProduct) invoiceLine).setSetNewInvoiceLineProduct(ilp);

                                    if (isInvoicePerActivity) {
                                        if (!isSoil && ilp.getProductGroup() != null
                                                && findValueInArray(ilp.getProductGroup().getActivity(), activityGroup)
                                                || (isSoil && ilp.getWeighingCategory() != null
                                                && findValueInArray(ilp.getWeighingCategory().getActivity(),
                                                        activityGroup))) {

                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);

                                            // Only soil lines collect ticket lines.
                                            // ilp.getWeighingCategory() is non-null here, because
                                            // a soil line only gets into this block through the
                                            // second half of the test above. For each ticket, the
                                            // lines whose weighing category equals this line's
                                            // category move into a new per-invoice ticket and are
                                            // removed from the original ticket. This changes the
                                            // ticket objects the caller passed in, so a ticket
                                            // line lands on one invoice only, and later activity
                                            // groups see the tickets without it.
                                            if (isSoil && weighingTickets != null) {
                                                //Loop from Weighing tickets
                                                Iterator itWT = weighingTickets.iterator();
                                                while (itWT.hasNext()) {
                                                    WeighingTicket wt = (WeighingTicket) itWT.next();
                                                    // The per-invoice ticket carries the original's ID,
                                                    // number and dates, plus only the matched lines,
                                                    // whose IDs are also listed separately.
                                                    WeighingTicket wtPerInvoice = new WeighingTicket();
                                                    wtPerInvoice.setID(wt.getID());

                                                    //Loop from Weighing Ticket Lines
                                                    Iterator itWTLines = wt.getWeighingTicketLines().iterator();
                                                    while (itWTLines.hasNext()) {
                                                        WeighingTicketLine wtLine = (WeighingTicketLine) itWTLines.next();
                                                        if (wtLine.getWeighingCategory().getID()
                                                                == ilp.getWeighingCategory().getID()) {
                                                            if (wtPerInvoice.getWeighingTicketLines() == null) {
                                                                wtPerInvoice.setWeighingTicketLines(new ArrayList());
                                                            }
                                                            if (wtPerInvoice.getWeighingTicketLinesIds() == null) {
                                                                wtPerInvoice.setWeighingTicketLinesIds(new ArrayList());
                                                            }
                                                            if (ticketsPerInvoice == null) {
                                                                ticketsPerInvoice = new ArrayList();
                                                            }

                                                            wtPerInvoice.getWeighingTicketLines().add(wtLine);
                                                            wtPerInvoice.getWeighingTicketLinesIds().add(wtLine.getID());
                                                            itWTLines.remove();
                                                        }
                                                    }

                                                    wtPerInvoice.setTicketNumber(wt.getTicketNumber());
                                                    wtPerInvoice.setWeighingDate(wt.getWeighingDate());
                                                    wtPerInvoice.setDeliveryDate(wt.getDeliveryDate());
                                                    //If there are tickets and lines, then they can be added to the list
                                                    if (wtPerInvoice.getWeighingTicketLines() != null
                                                            && wtPerInvoice.getWeighingTicketLines().size() > 0) {
                                                        // ticketsPerInvoice was created when the first line
                                                        // was matched, so it is non-null whenever this line
                                                        // is reached.
                                                        ticketsPerInvoice.add(wtPerInvoice);
                                                    }
                                                }
                                            }
                                        }
                                        if (isEmblemRent || isRepair) {
                                            if (invoiceHeader.getNextPeriodStartDate() == null
                                                    || isIncludeNotActivityRelated) {
                                                if (ccIH.getInvoiceLines() == null) {
                                                    ccIH.setInvoiceLines(new ArrayList());
                                                }
                                                ccIH.getInvoiceLines().add(ccIL);
                                            }
                                        }

                                    } else {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                    }
                                } else {
                                    // Non-product emblem lines are added whenever the next-period
                                    // condition allows, regardless of activity.
                                    if (isEmblem) {
                                        if (invoiceHeader.getNextPeriodStartDate() == null
                                                || isIncludeNotActivityRelated) {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);
                                            // Each of these history lists goes whole to the first
                                            // invoice that takes an emblem line with the matching
                                            // sub type: 9 takes issueLines, 10 emblemHistories, 12
                                            // restockingLines and 11 printLabelLines. The
                                            // parameter is then set to null, so later activity
                                            // groups start with an empty list for it.
                                            if (invoiceLine.getInvoiceLineSubType() == 9L) {
                                                ccIssueLines = issueLines;
                                                issueLines = null;
                                            }
                                            if (invoiceLine.getInvoiceLineSubType() == 10L) {
                                                ccEmblemHistories = emblemHistories;
                                                emblemHistories = null;
                                            }
                                            if (invoiceLine.getInvoiceLineSubType() == 12L) {
                                                ccRestockingLines = restockingLines;
                                                restockingLines = null;
                                            }
                                            if (invoiceLine.getInvoiceLineSubType() == 11L) {
                                                ccPrintLabelLines = printLabelLines;
                                                printLabelLines = null;
                                            }
                                        }
                                    }
                                    if (hasSERVICECOSTS
                                            && invoiceLine.getInvoiceLineType().getType() == 28) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                    }
                                    if (isRepair && (invoiceHeader.getNextPeriodStartDate() == null
                                            || isIncludeNotActivityRelated)) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                        // Repair history goes whole with the first repair line
                                        // taken. The parameter is then nulled, so later activity
                                        // groups get none.
                                        ccRepairLines = repairLines;
                                        repairLines = null;
                                    }
                                }
                                if (isResVal && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    if (ccIH.getInvoiceLines() == null) {
                                        ccIH.setInvoiceLines(new ArrayList());
                                    }
                                    ccIH.getInvoiceLines().add(ccIL);
                                    // Out-of-circulation lines go whole with the first residual
                                    // value line taken, and later activity groups get none.
                                    ccOutOfCircLines = outOfCircLines;
                                    outOfCircLines = null;
                                }
                                if (isMiscellaneousCharge) {
                                    if (invoiceHeader.getNextPeriodStartDate() == null
                                            || isIncludeNotActivityRelated) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                        // Miscellaneous charges go whole with the first
                                        // miscellaneous charge line taken, and later activity
                                        // groups get none.
                                        ccMiscLines = miscLines;

                                        miscLines = null;
                                    }
                                }

                                //Related CDNotes
                                if (processedCDNLines != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    // Without a split, client delivery note lines and notes are
                                    // matched by the line's temporary ID alone.
                                    Iterator it1 = processedCDNLines.iterator();
                                    while (it1.hasNext()) {
                                        ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it1.next();

                                        if (cdnl.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                            it1.remove();
                                            cdnl.setInvoiceLine(ccIL);
                                            ccCDNLines.add(cdnl);
                                        }
                                    }
                                }

                                //Related CDNote Specific Amount Lines
                                if (cdNotes != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    Iterator it1 = cdNotes.iterator();
                                    while (it1.hasNext()) {
                                        ClientDeliveryNote cdn = (ClientDeliveryNote) it1.next();

                                        if (cdn.getInvoiceLine() != null
                                                && cdn.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                            it1.remove();
                                            cdn.setInvoiceLine(ccIL);
                                            ccCDNotes.add(cdn);
                                        }
                                    }
                                }

                                //Print Residential Labels
                                if (isResidentialLabel && printResidentialLabelLines != null
                                        && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    // Only lines flagged as residential labels are added here and
                                    // bring residential label records with them.
                                    if (ccIH.getInvoiceLines() == null) {
                                        ccIH.setInvoiceLines(new ArrayList());
                                    }
                                    ccIH.getInvoiceLines().add(ccIL);

                                    Iterator it1 = printResidentialLabelLines.iterator();
                                    while (it1.hasNext()) {
                                        PrintQueueResidentialItem pqri = (PrintQueueResidentialItem) it1.next();

                                        if (pqri.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {

                                            it1.remove();
                                            pqri.setInvoiceLine(ccIL);
                                            ccPrintResidentialLabelLines.add(pqri);
                                        }
                                    }
                                }

                                //Client Delivery Note Special Charges
                                if (clientDelNoteSpCharges != null
                                        && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    Iterator it1 = clientDelNoteSpCharges.iterator();

                                    while (it1.hasNext()) {
                                        ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge) it1.
                                                next();

                                        if (clientdeliverynotespeccharge.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {

                                            it1.remove();
                                            clientdeliverynotespeccharge.setInvoiceLine(ccIL);
                                            ccClientDelNoteSpCharges.add(clientdeliverynotespeccharge);
                                        }
                                    }
                                }

                                //Other invoice line types that are always taken over
                                if (isInvoiceLineTypeToBeAdded
                                        && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    // The line is added whenever the next-period condition allows.
                                    if (ccIH.getInvoiceLines() == null) {
                                        ccIH.setInvoiceLines(new ArrayList());
                                    }
                                    ccIH.getInvoiceLines().add(ccIL);
                                }

                                // Without a split, down-payment lines follow any line that landed
                                // on the invoice, not only type 32.
                                if (allCdpInvLines != null
                                        && ccIH.getInvoiceLines().contains(ccIL)) {
                                    Iterator it1 = allCdpInvLines.iterator();
                                    while (it1.hasNext()) {
                                        CustomerDownPaymentInvLine cdpil = (CustomerDownPaymentInvLine) it1.
                                                next();

                                        if (cdpil.getCreditInvoiceLine() != null
                                                && cdpil.getCreditInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()
                                                && cdpil.getCreditInvoiceLine().getInvoiceLineSubType() == 1L) {
                                            it1.remove();
                                            cdpil.setCreditInvoiceLine(ccIL);
                                            ccCdpInvLines.add(cdpil);
                                        } else {
                                            if (cdpil.getInvoiceLine() != null
                                                    && cdpil.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()
                                                    && cdpil.getInvoiceLine().getInvoiceLineSubType() == 0L) {
                                                it1.remove();
                                                cdpil.setInvoiceLine(ccIL);
                                                ccCdpInvLines.add(cdpil);
                                            }
                                        }
                                    }
                                }
                            }

                            // After the line loop, loss records are repointed to the copy named by
                            // their line's link. These records are not moved: all of them stay in
                            // the caller's lists and are passed whole to the invoice, and the
                            // repointing runs again for every activity group.
                            if (processedWINVLines != null) {
                                Iterator it1 = processedWINVLines.iterator();
                                while (it1.hasNext()) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                }
                            }

                            if (processedWINVLinesR != null) {
                                Iterator it1 = processedWINVLinesR.iterator();
                                while (it1.hasNext()) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                }
                            }

                            if (processedDecreaseWINV != null) {
                                Iterator it1 = processedDecreaseWINV.iterator();
                                while (it1.hasNext()) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                }
                            }
                        }

                        // A group whose copy got no line list produces no invoice. Its activities
                        // go into activitiesNotInvoiced, when that set exists, and the loop moves
                        // on to the next group. activityGroup cannot be null here, because this
                        // loop only runs when invoicing per activity.
                        if (ccIH.getInvoiceLines() == null) {
                            if (activitiesNotInvoiced != null) {
                                Iterator activityIt = activityGroup.iterator();

                                if (activityIt != null) {
                                    while (activityIt.hasNext()) {
                                        activitiesNotInvoiced.add(
                                                ((CustomerActivities) (activityIt.next())).getActivity());
                                    }
                                }
                            }
                            // Skips the removal at the end of the loop, so this group stays in
                            // custActivitiesGroups.
                            continue;
                        }
                        // Apart from the per-group lists built above, this invoice gets the lists
                        // as passed. Delivery notes, sales history, lease items, stock charges,
                        // losses and the rest are not split per activity group. Clean tickets are
                        // null because they were merged into ticketsPerInvoice.
                        InvoiceHeader generatedInvoice = createInvoice(proxyPL, logProcessing, logMissingPrices,
                                invoiceType, ccIH, defaultCostCenter, deliveryNotes, ticketsPerInvoice,
                                null, salesHistoryLines, ccRepairLines, ccOutOfCircLines,
                                ccRestockingLines, ccIssueLines, ccMiscLines, sqLeaseItemsLines,
                                sqStockChargeLines, ccPrintLabelLines, helperDates, noOfDeliveries, direct,
                                transferDeliveryNotes, deliveryDates, salesAndCreditNotesInvoiced, createSpecialChargeLines,
                                createMinInvAmountLines, createTaxInvoiceLines, processedWINVLines,
                                processedWINVCredits, financeCharges, ccCDNotes, ccCDNLines,
                                ccPrintResidentialLabelLines, deliveryNotesCopy, visitDates,
                                processedWINVLinesR, processedDecreaseWINV, ccClientDelNoteSpCharges, ccEmblemHistories,
                                alwaysAttachTaxes, deliveryDatesNoCorrTickets, simulationJob, onSiteInventory,
                                isEndOfYearInvoicing, createTransactions, settingStoreTestInvoiceJob,
                                generateRevenueInvoices, ccLOSSPOOL, ccLOSSCREDIT, logFinalization,
                                invoiceFinalization, gshForSalesOrderLinesInvoiced,
                                gshForSalesOrderLineEmblemsInvoiced, deliveryNotesWithoutLines, allCdpInvLines);
                        if (generatedInvoice != null) {
                            generatedInvoices.add(generatedInvoice);
                        }

                        // Activity groups that were invoiced are removed from the caller's
                        // custActivitiesGroups. Groups skipped by the continue above stay in it.
                        activityGroupIt.remove();
                    }
                } else {
                    // With no split at all, the caller's header is invoiced directly with every
                    // list as passed. A key 37 or 38 missing from uiLossCredit passes null.
                    InvoiceHeader generatedInvoice = createInvoice(proxyPL, logProcessing, logMissingPrices,
                            invoiceType, invoiceHeader, defaultCostCenter, deliveryNotes, soilTickets,
                            cleanTickets, salesHistoryLines, repairLines, outOfCircLines, restockingLines,
                            issueLines, miscLines, sqLeaseItemsLines, sqStockChargeLines, printLabelLines,
                            helperDates, noOfDeliveries, direct, transferDeliveryNotes, deliveryDates,
                            salesAndCreditNotesInvoiced, createSpecialChargeLines, createMinInvAmountLines,
                            createTaxInvoiceLines, processedWINVLines, processedWINVCredits, financeCharges,
                            cdNotes, processedCDNLines, printResidentialLabelLines, deliveryNotesCopy, visitDates,
                            processedWINVLinesR, processedDecreaseWINV, clientDelNoteSpCharges, emblemHistories,
                            alwaysAttachTaxes, deliveryDatesNoCorrTickets, simulationJob, onSiteInventory,
                            isEndOfYearInvoicing, createTransactions, settingStoreTestInvoiceJob,
                            generateRevenueInvoices, (uiLossCredit != null ? (ArrayList) uiLossCredit.get(37) : null),
                            (uiLossCredit != null ? (ArrayList) uiLossCredit.get(38) : null),
                            logFinalization, invoiceFinalization, gshForSalesOrderLinesInvoiced,
                            gshForSalesOrderLineEmblemsInvoiced, deliveryNotesWithoutLines, allCdpInvLines);
                    if (generatedInvoice != null) {
                        generatedInvoices.add(generatedInvoice);
                    }
                }
            }
        }

        // When run from the invoice job, the new invoices are also appended to invoiceCreated.
        if (isRunFromInvoiceJob && generatedInvoices != null && invoiceCreated != null) {
            invoiceCreated.addAll(generatedInvoices);
        }

        return generatedInvoices;
    }
    /**
     * A line counts as already present only when its code, billed quantity and amount all match an
     * existing line. A null or empty list, or a null line, gives false.
     */
    private boolean residualValueLineAlreadyExists(InvoiceLine ccIL, ArrayList lines)
    {
        if (lines == null || lines.size() == 0 || ccIL == null)
            return false;

        for (Iterator it = lines.iterator(); it.hasNext();)
        {
            InvoiceLine il = (InvoiceLine) it.next();
            if (il.getCode().equals(ccIL.getCode())
                && il.getBilledQty() == ccIL.getBilledQty()
                && il.getAmount() == ccIL.getAmount())
                return true;
        }
        return false;
    }

    private CostCenterInvoiceLine getCostCenterInvoiceLine(ArrayList costCenterInvoices, CostCenter costCenter)
    {
        // Returns the first line whose cost center has the same ID, or null if none does.
        for (Iterator it = costCenterInvoices.iterator(); it.hasNext();)
        {
            CostCenterInvoiceLine cci = (CostCenterInvoiceLine) it.next();
            if (cci.getCostCenter().getID() == costCenter.getID())
                return cci;
        }
        return null;
    }

    // Returns null when no activity belongs to the given cost center.
    private ArrayList<InvoiceLineActivity> getInvoiceLineActivity_CostCenter(
        ArrayList<InvoiceLineActivity> invoiceLineActivity, CostCenter costCenter)
    {
        // A null input also yields null, so callers must check for null either way.
        if (invoiceLineActivity == null)
            return null;
        Iterator it = invoiceLineActivity.iterator();
        ArrayList<InvoiceLineActivity> invoiceLineActivity_perCC = null;
        while (it.hasNext())
        {
            InvoiceLineActivity cci = (InvoiceLineActivity) it.next();
            if (cci.getCostCenter().getID() == costCenter.getID())
            {
                // The list is created only on the first match, so the caller gets null rather than
                // an empty list when nothing matches.
                if (invoiceLineActivity_perCC == null)
                    invoiceLineActivity_perCC = new ArrayList<InvoiceLineActivity>();
                invoiceLineActivity_perCC.add(cci);
            }
        }
        return invoiceLineActivity_perCC;
    }

    /**
     * Keeps only lines whose cost center belongs to the group, as costCenterBelongsToGroup decides
     * from the given cost centers. Returns an empty list, never null.
     */
    private ArrayList<CostCenterInvoiceLine> getCostCenterGroupInvoiceLines(ArrayList<CostCenterInvoiceLine> costCenterInvoices,
                                                                     CostCenterGroup costCenterGroup,
                                                                     ArrayList<CostCenter> costCenters)
    {
        ArrayList<CostCenterInvoiceLine> result = new ArrayList<CostCenterInvoiceLine>();
        for (CostCenterInvoiceLine cci : costCenterInvoices)
            if (costCenterBelongsToGroup(costCenters, cci.getCostCenter(), costCenterGroup.getID()))
                result.add(cci);
        return result;
    }

    private ArrayList<InvoiceLineActivity> getInvoiceLineActivity_CostCenterGroup(ArrayList<InvoiceLineActivity> invoiceLineActivity,
                                                                                  CostCenterGroup costCenterGroup,
                                                                                  ArrayList<CostCenter> costCenters)
    {
        // A null input gives null, but no match gives an empty list, unlike the per-cost-center
        // version.
        if (invoiceLineActivity == null)
            return null;
        ArrayList<InvoiceLineActivity> result = new ArrayList<InvoiceLineActivity>();
        for (InvoiceLineActivity cci : invoiceLineActivity)
            if (costCenterBelongsToGroup(costCenters, cci.getCostCenter(), costCenterGroup.getID()))
                result.add(cci);
        return result;
    }

    private ArrayList getCostCenterReportLines(ArrayList costCenterReportLines, CostCenter costCenter)
    {
        // Returns an empty list when nothing matches, unlike the activity filter.
        ArrayList result = new ArrayList();
        for (Iterator it = costCenterReportLines.iterator(); it.hasNext(); )
        {
            CostCenterReport ccr = (CostCenterReport) it.next();
            if (ccr.getCostCenter().getID() == costCenter.getID())
                result.add(ccr);
        }
        return result;
    }

    private ArrayList<CostCenterReport> getCostCenterGroupReportLines(ArrayList<CostCenterReport> costCenterReportLines,
                                                                      CostCenterGroup costCenterGroup,
                                                                      ArrayList<CostCenter> costCenters)
    {
        ArrayList<CostCenterReport> result = new ArrayList<CostCenterReport>();
        for (CostCenterReport ccr : costCenterReportLines)
            if (costCenterBelongsToGroup(costCenters, ccr.getCostCenter(), costCenterGroup.getID()))
                result.add(ccr);
        return result;
    }
    /**
     * Completes the supplied invoice header with special charge, minimum amount and tax lines,
     * saves it, marks all processed source lines as invoiced and reports the result.
     *
     *@return the saved invoice header, or null if no invoice was created
     *@exception ServerArchipelException
     */
    public InvoiceHeader createInvoice(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, int invoiceType, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter, ArrayList deliveryNotes, ArrayList soilTickets, ArrayList cleanTickets, ArrayList salesHistoryLines, ArrayList repairLines, ArrayList outOfCircLines, ArrayList restockingLines, ArrayList issueLines, ArrayList miscLines, ArrayList sqLeaseItemsLines, ArrayList sqStockChargeLines, ArrayList printLabelLines, ArrayList helperDates, int noOfDeliveries, boolean direct, ArrayList transferDeliveryNotes, HashSet deliveryDates, ArrayList salesAndCreditNotesInvoiced, boolean createSpecialChargeLines, boolean createMinInvAmountLines, boolean createTaxInvoiceLines, ArrayList processedWINVLines, ArrayList processedWINVCredits, ArrayList financeCharges, ArrayList cdNotes, ArrayList processedCDNLines, ArrayList printResidentialLabelLines, ArrayList deliveryNotesCopy, ArrayList visitDates, ArrayList processedWINVLinesR, ArrayList processedDecreaseWINV, ArrayList clientDelNoteSpCharges, ArrayList emblemHistories, boolean alwaysAttachTaxes, HashMap deliveryDatesNoCorrTickets, boolean simulationJob, ArrayList onSiteInventoryForUpdate, Boolean isEndOfYearInvoicing, boolean createTransactions, boolean settingStoreTestInvoiceJob, boolean generateRevenueInvoices, ArrayList uiLOSSPOOL, ArrayList uiLOSSCREDIT, ScheduledProcessLogFile logFinalization, InvoiceFinalization invoiceFinalization, ArrayList gshForSalesOrderLinesInvoiced,ArrayList gshForSalesOrderLineEmblemsInvoiced, ArrayList deliveryNotesWihoutLines, ArrayList<CustomerDownPaymentInvLine> allCdnpInvLines) throws ServerArchipelException, IOException
    {
		//checks the taxation of the invoice lines 
		if(createTaxInvoiceLines &&isInvoiceLineTypeDefined(18))
		{
		    attachTaxesToInvoiceLines(proxyPL,logProcessing,invoiceHeader);
		}
		
	    if( !direct && //Model to Product
	    	invoiceCollapseModels && 
	    	!hasTextileControlling && 
	    	(isInvoiceLineTypeDefined(1) || isInvoiceLineTypeDefined(2)))
	    {
			showDebugMessage(proxyPL,logProcessing,1,"Collapse RENT and WASH Invoice Lines from MODEL level to PRODUCT level");
			collapseInvoiceLinesFromModelsToProducts(proxyPL, logProcessing, invoiceHeader);
	    }
	    
	    // Stays null when no special charge lines are built; the save then receives an empty
	    // string instead.
	    String codeSP = null;
	    if( createSpecialChargeLines && 
	    	isInvoiceLineTypeDefined(16) )
		{	
	    	ArrayList restrictedCustomerSpecialCharges = null;
		    //GET RESTRICTED RANGE OF SPECIAL CHARGES
			restrictedCustomerSpecialCharges = attachSpecialChargesToInvoiceLines(invoiceHeader, direct);
		
			showDebugMessage(proxyPL,logProcessing,1,"Create SPECIAL CHARGE Invoice Lines");
			codeSP = createSPECIALInvoiceLines(proxyPL, logProcessing, invoiceHeader, defaultCostCenter, helperDates, noOfDeliveries, direct, deliveryDates, restrictedCustomerSpecialCharges, deliveryNotes, visitDates, (hasBDE || this.databasecodeURM), deliveryDatesNoCorrTickets);
		}
	    
	    if( createTaxInvoiceLines &&
	    	isInvoiceLineTypeDefined(18) && "US".equals(taxDefinition))
		{
	    	// This runs after the special charge lines are created; moved earlier, it would
	    	// run before those lines exist.
	    	attachTaxesToInvoiceLinesUS_SC(proxyPL,logProcessing,invoiceHeader);
		}
		
		// the minimum invoice amount is only checked when this is not end of year invoicing
	    if(	isEndOfYearInvoicing != null &&  !isEndOfYearInvoicing.booleanValue() && 
	    	invoiceHeader.getCustomer().getMinInvoiceAmountToBeReached() > 0)
	    {
	    	// Only lines flagged as extended count toward this total. With a minimum of 50,
	    	// extended lines of 30 stop the invoice, while a total of 0 lets it go on to the
	    	// normal minimum amount handling.
	    	double tia = 0;
			if( invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0)
			{
			    for( Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext(); )
			    {
					InvoiceLine invLine = (InvoiceLine) it.next();
					if(invLine.isExtend())
					{
					    tia += invLine.getAmount();
					}
			    }
			}
			
			//no min invoice amount to be reached because of extended items only
			if( invoiceHeader.getCustomer().getMinInvoiceAmountToBeReached() > tia &&
			    tia > 0)
			{
			    showDebugMessage(proxyPL,logProcessing,1,res.getString("Customer_") + " " + invoiceHeader.getCustomer().getNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("invoice_amount") + " " + ABSUtil.round(tia, 3) + " " + res.getString("less_agreed") + " " + res.getString("Minimum_invoice") + " " + ABSUtil.round(invoiceHeader.getCustomer().getMinInvoiceAmountToBeReached(), 3));
			    // Rolling back here discards everything written in the current transaction,
			    // including the tax and special charge lines added above.
			    Transaction.rollback();
			    return null;
			}
	    }
	    
	    // min invoice amount
		if( processedWINVCredits == null &&
			(invoiceHeader.getCustomer().getSplitInvoices() == 0 || invoiceHeader.getCustomer().isMinInvoicePerSplitGroup()) &&
		    createMinInvAmountLines && invoiceType == 1 && isInvoiceLineTypeDefined(17) )
		{
			// Minimum amount lines are only added for invoice type 1 and when no wearer inventory
			// credits were passed in. The customer must also either not split invoices or apply
			// the minimum per split group.
			showDebugMessage(proxyPL,logProcessing,1,"Create MIN INVOICE AMOUNT Invoice Line");
			createMINInvoiceLines(proxyPL, logProcessing, invoiceHeader, defaultCostCenter, direct);
		}
		
		// taxes
	    if(createTaxInvoiceLines && isInvoiceLineTypeDefined(18))
		{
	    	showDebugMessage(proxyPL,logProcessing,1,"Create TAX Invoice Lines");
	    	// Consolidated debtors get no tax lines here unless alwaysAttachTaxes forces them.
	    	if( alwaysAttachTaxes ||
	    	    !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() )
	    	{
	    		createTAXInvoiceLines(proxyPL, logProcessing, invoiceHeader);
	    	}
		}

	    if( doNotProcessInArrearPeriod )
		{
		    // Frequencies with an ID below 100 clear the month range; otherwise both months come
		    // from the start date.
		    if(invoiceHeader.getCustomer().getInvoiceFrequency().getID() < 100L)
		    {
		    	invoiceHeader.setStartMonth(0);
		    	invoiceHeader.setEndMonth(0);
		    }
		    else
		    {
		    	invoiceHeader.setStartMonth( ABSUtil.getMonthNumber(invoiceHeader.getStartDate()) );
		    	invoiceHeader.setEndMonth( ABSUtil.getMonthNumber(invoiceHeader.getStartDate()) );
		    }
		    // The order matters: months and weeks are read before the dates are overwritten. For a
		    // start date of the 1st of a month, the month stays that month, while both dates
		    // become the last day of the previous month.
		    invoiceHeader.setStartWeek( ABSUtil.getWeekNumber(invoiceHeader.getEndDate()) );
		    invoiceHeader.setEndWeek( ABSUtil.getWeekNumber(invoiceHeader.getEndDate()) );
		    invoiceHeader.setStartDate( ABSUtil.getDatePlusDays(invoiceHeader.getStartDate(), -1) );
		    // The end date takes the start date already moved back one day, so both dates end up
		    // equal.
		    invoiceHeader.setEndDate( invoiceHeader.getStartDate() );
		}

		// An invoice without lines is never saved; the else branch rolls the transaction back.
		if(	invoiceHeader.getInvoiceLines() != null &&
		    invoiceHeader.getInvoiceLines().size() != 0)
		{
		    //SAVE THE INVOICE
		    saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, (codeSP != null ? codeSP : ""), simulationJob, settingStoreTestInvoiceJob, false, false, false, generateRevenueInvoices);
		   
		    //UPDATE ALL PROCESSED ITEMS AS BEING INVOICED
		    if( !generateRevenueInvoices && 
			    (!simulationJob || settingStoreTestInvoiceJob)  )
		    {
			    // Source lines are marked as invoiced only for non-revenue runs that are real runs
			    // or simulations that store test invoices.
			    if(hasTrade)
			    {
				    if( gshForSalesOrderLinesInvoiced != null &&
						gshForSalesOrderLinesInvoiced.size() > 0
					  )
				    {
					    pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(gshForSalesOrderLinesInvoiced, invoiceHeader);
					    pdPackingNoteLine.setLinesToInvoicedForSalesOrder(gshForSalesOrderLinesInvoiced, invoiceHeader);
				    }
				    
				    if( gshForSalesOrderLineEmblemsInvoiced != null &&
						gshForSalesOrderLineEmblemsInvoiced.size() > 0
					  )
				    {
					    pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(gshForSalesOrderLineEmblemsInvoiced, invoiceHeader);
					    pdPackingNoteLine.setLinesToInvoicedForSalesOrder(gshForSalesOrderLineEmblemsInvoiced, invoiceHeader);
					    pdEmblemHistory.setLinesToInvoicedForSalesOrder(gshForSalesOrderLineEmblemsInvoiced, invoiceHeader);
				    }
			    }
			    
			    	// This adds to the caller's deliveryNotes list, and creates a list when none
			    	// was passed, so notes without lines are marked as invoiced too.
			    	if( deliveryNotesWihoutLines != null)
				{
					if(deliveryNotes == null){
					    deliveryNotes=new ArrayList();
					}
					deliveryNotes.addAll(deliveryNotesWihoutLines);
				}
			    if( deliveryNotes != null )
			    {
				    pdPackingNote.setDeliveryNotesToInvoiced(deliveryNotes, invoiceHeader);
			    }
				
			    if( cleanTickets != null )
			    {
				    // Clean and soil tickets are marked through the same call, one list after the
				    // other.
				    pdWeighingTicket.setWeighingTicketsToInvoiced(cleanTickets, invoiceHeader);
			    }
			    
			    if( soilTickets != null )
			    {
				    pdWeighingTicket.setWeighingTicketsToInvoiced(soilTickets, invoiceHeader);
			    }
			    if( transferDeliveryNotes != null )
			    {
				    pdWeighingTicket.setTransferWeighingTicketsToInvoiced(transferDeliveryNotes, invoiceHeader);
			    }
	
			    if( salesHistoryLines != null )
			    {
				    pdGarmentSalesHistory.setLinesToInvoiced(salesHistoryLines, invoiceHeader);
			    }
			
			    if( repairLines != null )
			    {
				    pdRepairHistory.setLinesToInvoiced(repairLines, invoiceHeader);
			    }
			    
			    if( outOfCircLines != null )
			    {
				    pdOutOfCirculationHistory.setLinesToInvoiced(outOfCircLines, invoiceHeader);
			    }
	
			    if( restockingLines != null )
			    {
				    pdOutOfCirculationHistory.setLinesToInvoiced(restockingLines, invoiceHeader);
			    }		
			    
			    if( issueLines != null )
			    {
				    pdIssueHistory.setLinesToInvoiced(issueLines, invoiceHeader);
			    }
	
			    if( emblemHistories != null )
			    {
				    pdEmblemHistory.setLinesToInvoiced(emblemHistories, invoiceHeader);
			    }
	
			    if( miscLines != null )
			    {
				    pdMiscellaneousCharge.setLinesToInvoiced(miscLines, invoiceHeader);
			    }
	
			    //processedCancelledLines
			    pdMiscellaneousCharge.setCancelledLinesToInvoiced(invoiceHeader);
	
			    if( sqLeaseItemsLines != null )
			    {
				    pdSQLease.setLinesToInvoiced(sqLeaseItemsLines, invoiceHeader);
			    }
	
			    if( printLabelLines != null )
			    {
				    pdPrintQueue.setLinesToInvoiced(printLabelLines, invoiceHeader);
			    }
			    
			    
	
			    // With split mode 2, a work order is marked only when its distribution point's
			    // cost center matches defaultCostCenter. Work orders with no distribution point or
			    // cost center are not marked, and none are marked when defaultCostCenter is null.
			    if(invoiceHeader.getCustomer().getSplitInvoices() == 2 && salesAndCreditNotesInvoiced != null)
			    {
				    ArrayList salesNoteInvoicedArray = new ArrayList();
					
				    for(Iterator it = salesAndCreditNotesInvoiced.iterator(); it.hasNext(); )
				    {
					WorkOrder workOrder = (WorkOrder) it.next();
					if(workOrder.getDistributionPoint() != null)
					{
						if((workOrder.getDistributionPoint().getCostCenter() != null)  && (defaultCostCenter != null))
						{
						    if(workOrder.getDistributionPoint().getCostCenter().getID() == defaultCostCenter.getID())  
						    {
				    	salesNoteInvoicedArray.add(workOrder);
				    		}
						}
					}
				    }
					
				    if(salesNoteInvoicedArray.size() > 0)
				    {
					pdWorkOrder.setLinesToInvoiced(salesNoteInvoicedArray, invoiceHeader);
				    }
	
			    }
			    else
			    {
				    if( salesAndCreditNotesInvoiced != null )
				    {
					pdWorkOrder.setLinesToInvoiced(salesAndCreditNotesInvoiced, invoiceHeader);
				    }
			    }
			    
			    if( salesAndCreditNotesInvoiced != null )
				{
					pdGarmentSalesHistory.setLinesToInvoicedForWO(salesAndCreditNotesInvoiced, invoiceHeader);
				}
				
			     if(createTransactions){
					createStockTransactionsForSalesNotes(salesAndCreditNotesInvoiced,invoiceHeader.getInvoiceDate());
				 }
				
					
			    if( processedWINVLines != null )
			    {
			    	pdWearerInventory.updateLossInvoiceLine(processedWINVLines);
			    }
			    	
			    if( processedDecreaseWINV != null )
			    {
			    	pdWearerInventory.updateLossInvoiceLine(processedDecreaseWINV);
			    	pdUniqueItemFixedInfo.updateLossInvoiceLine(processedDecreaseWINV, invoiceHeader.getInvoiceDate(), true); 
			    }
	
			    if( processedWINVLines != null )
			    {
			    	pdUniqueItemFixedInfo.updateLossInvoiceLine(processedWINVLines, true);
					
			    }
				
			    if( processedWINVLinesR != null ){
		
			    	pdWearerInventory.updateReplStillToBeCharged(processedWINVLinesR);
			    	pdUniqueItem.updateLossInvoiceLine(processedWINVLinesR, invoiceHeader.getInvoiceDate());
				}
				
				if( processedDecreaseWINV != null )
				{
					pdUniqueItem.updateLossDecreaseInvoiceLine(processedDecreaseWINV, invoiceHeader.getInvoiceDate());  
				}					
				
			    // Either list may be null here; both are passed through as they are.
			    if( processedWINVLines != null || processedWINVLinesR != null ){
			    	
			    	pdUniqueItemNonPool.updateChargedForLoss(processedWINVLines, processedWINVLinesR, invoiceHeader.getInvoiceDate(), true);
				}
				
				if( processedDecreaseWINV != null )
				{
					pdUniqueItemNonPool.updateChargedForLossDecreaseMaxInv(processedDecreaseWINV, invoiceHeader.getInvoiceDate()); 
				}	
				
			    if( processedWINVLines != null || processedWINVLinesR != null ){
			    	
			    	pdNonUniqueItem.updateChargedForLoss(processedWINVLines, processedWINVLinesR, invoiceHeader.getInvoiceDate());
				}
				
				if( processedDecreaseWINV != null )
				{
					pdNonUniqueItem.updateChargedForLossDecreaseInv(processedDecreaseWINV, invoiceHeader.getInvoiceDate());
				}
				
	
			    if( financeCharges != null )
			    {
				    pdFinanceCharge.setDateProcessed(financeCharges, invoiceHeader.getInvoiceDate());
			    }
	
			    if( processedWINVCredits != null )
			    {
					pdWearerInventory.updateOpenCredits(processedWINVCredits, invoiceHeader.getID());
			    }
				
				if( sqStockChargeLines != null )
			    {
					pdSQStockCharge.setLinesToInvoiced(invoiceHeader.getCustomer().getID(),
													   invoiceHeader.getInvoiceBusinessUnit().getID(),
													   invoiceHeader.getID(),
													   invoiceHeader.getStartDate(),
													   invoiceHeader.getEndDate()
													  );
			    }
			   	if( cdNotes != null )
				{
					pdClientDeliveryNote.setNotesToInvoiced(cdNotes);
				}
			    if( processedCDNLines != null )
			    {
					pdClientDeliveryNoteLine.setLinesToInvoiced(processedCDNLines);
			    }
	
				if( printResidentialLabelLines != null )
			    {
					pdPrintQueueResidential.setLinesToInvoiced(printResidentialLabelLines);
				}
					if( clientDelNoteSpCharges != null )
					{
						pdClientDeliveryNoteSpecCharge.setLinesToInvoiced(clientDelNoteSpCharges);
					}
				
					if( allCdnpInvLines != null )
					{
						// The flag is true only for invoice type 8.
						pdCustomerDownPaymentInvLine.setLinesToInvoiced(allCdnpInvLines, invoiceHeader.getInvoiceType() == 8);
					}
			    
				//update only when the invoice is stored
			    if( ((simulationJob && settingStoreTestInvoiceJob) || !simulationJob) &&
					onSiteInventoryForUpdate != null ) //update only if a record exists
			    {
					pdOnSiteInventoryAdjustment.setLinesToInvoiced(onSiteInventoryForUpdate, invoiceHeader.getID());
			    }
			    
			    if( uiLOSSPOOL != null )
			    {
					pdUniqueItemLoss.setLinesInvoiced( uiLOSSPOOL, invoiceHeader.getID(), true);
			    }
	
			    if( uiLOSSCREDIT != null )
			    {
					pdUniqueItemLoss.setLinesInvoiced( uiLOSSCREDIT, invoiceHeader.getID(), false);
			    }
		    }
		    // A failed direct finalization rolls back the whole transaction, including all the
		    // marking above, and returns no invoice.
		    if(	direct &&
			    !finalizeDirectInvoiceEU(proxyPL, logProcessing, invoiceHeader, false))
		    {
            		Transaction.rollback();
        		return null;
		    }
		    
		    if (directInvoiceAllServices &&
				invoiceHeader != null &&
				invoiceHeader.getInvoiceLines()!= null)
		    {
			try 
			{
			    // A finalization bean is fetched only when the caller did not pass one in.
			    if (invoiceFinalization == null)
			    {
				invoiceFinalization = Main.getBean(InvoiceFinalization.class);
			    }

			    ArrayList data = new ArrayList();
			    data.add(invoiceHeader.getID()); 
			    // The invoice ID list holds a single entry, and the customer number is passed as
			    // both range bounds, so only this customer's new invoice is in scope.
			    ArrayList result = invoiceFinalization.finalizeInvoices(proxyPL, data, -1L, 5L, invoiceHeader.getCustomer().getNumber(), invoiceHeader.getCustomer().getNumber(), true, null, null, false, false, 0L, 0L, true, true, invoiceHeader.getInvoiceBusinessUnit(), false, false, false,directInvoiceAllServices, logFinalization);
			    // A null result undoes the saved invoice and every marking, like a failed direct
			    // finalization.
			    if( result == null)
			    {
		            Transaction.rollback();
	        		return null;
			    }
			}
			catch (Exception e) 
			{
				//an exception during finalization does not roll back the generated invoice
			}
		    } 
		    
		    // Commit happens before the summary messages and counters, so a failure while building
		    // messages does not undo the stored invoice.
		    Transaction.commit();
		    	    
		    //GET LAST CREATED INVOICE'S AMOUNT FOR REFERENCE
		    InvoiceHeader lastIH = null;
		    String lastAmountText = "";
		    if(invoiceType == 1 &&
		       !direct)
		    {
		    	// The business unit filter is -1 unless checkInvoicedBU is set.
		    	lastIH = pdInvoiceHeader.getPreviousGeneratedInvoice(invoiceHeader.getCustomer().getID(), invoiceHeader.getID(), invoiceHeader.getSplitUpCode(), true, (checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1), invoiceHeader.getCustomerActivitiesInvoiced());
		    	// When no previous invoice exists, the message shows 0 as its amount.
		    	lastAmountText = res.getString("last_gen_invoice") + " " + res.getString("frequency") + invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() + " " + (lastIH == null? 0 : lastIH.getPreBilledAmount()) + ", ";
		    }	
		    
		    String splitText = "";
		    if(invoiceHeader.getSplitUpCode() != null)
		    {
		    	splitText = res.getString("CostCenter") + " " + invoiceHeader.getSplitUpCode() + ", ";
		    }
		    if(!direct)
		    { 
			showMessage(proxyPL,logProcessing,res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ", " + splitText + " " + res.getString("invoice_amount") + " " + invoiceHeader.getPreBilledAmount() + ", " + lastAmountText + res.getString("invoice_period") + " " + ABSUtil.getDefaultDateFormat().format(invoiceHeader.getStartDate()) + "/" + ABSUtil.getDefaultDateFormat().format(invoiceHeader.getEndDate()));			
		    }
		    else //if generated directly then show the invoice number also
		    {
                showMessage(proxyPL,logProcessing,res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + splitText + " " + res.getString("Invoice1") + " " + invoiceHeader.getInvoiceNumber());
		    }				     		    						    		
		    showMessage(proxyPL, logProcessing, "\r\n");
		    showMessage(proxyPL, logProcessing, "\r\n");
			
			/*
			 * count how many invoices were generated
			 */
			noOfInvoicesGenerated++;
			
			/*
	 		 * count how much was generated
	 		 */
			if(lastIH != null)
			{
				// Previous amounts are only added for type 1 invoices that are not direct, because
				// lastIH stays null otherwise.
				lastGeneratedAmount += lastIH.getPreBilledAmount();
			}	
			generatedAmount += invoiceHeader.getPreBilledAmount();
			
			if(simulationJob && !settingStoreTestInvoiceJob){
				Transaction.rollback();
			}
			
		    return invoiceHeader;
		}
		else //NO INVOICE LINES GENERATED
		{
		    // Rolls back anything attached to the header during this call, since nothing was
		    // saved.
		    Transaction.rollback();
		    showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
		}	
		
		return null;
    }

    /**
     * Validates the invoice, numbers it, exports and sends it, and, when turnover groups are used,
     * books one debit AR transaction with a detail per turnover group and business unit. Returns
     * false only when the price or turnover group checks fail.
     */
    private boolean finalizeDirectInvoiceEU(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, boolean calledFromBatchDialog) throws ServerArchipelException {
        //check that there is a price for all invoicelines and that at least 1 invoiceline has an
        //amount <>0 (or 1 invoiceline and bFinalizeZeroAmount = true)
        if (!checkPricesAndTurnoverGroups(proxyPL, logProcessing, invoiceHeader, calledFromBatchDialog)) {
            return false;
        }
        // A zero-amount invoice finalized under bFinalizeZeroAmount gets no invoice number. The
        // sequence prefix depends on whether the batch dialog called this.
        if (!bFinalizeZeroAmount || invoiceHeader.getPreBilledAmount() != 0)
            pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, calledFromBatchDialog ? "SEQ_CLIENTINVOICE_" : "SEQ_INVOICE_");
        // An IOException while filling accept giro fields is swallowed, and finalization goes on
        // without them.
        try {
            if (acceptGiroFormat != 0 && invoiceHeader.getPayThisAmount() > 0)
                invoiceFinalization.fillAcceptGiroFields(invoiceHeader, acceptGiroFormat, logProcessing, plantCurrency);
        } catch (IOException ioe) {
            // ignored
        }


        Customer cust = (Customer) pdInvoiceHeader.getCustomerInfoForPrint(invoiceHeader);
        String sysSettingWeighingUnit = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEIGHTUNIT");
        boolean sendInvoiceByEmail = cust.getCustomerBillingInfo().isSendInvoiceByEmail();
        boolean sendInvoiceByFax = cust.getCustomerBillingInfo().isSendInvoiceByFax();
        String pdfInvoiceFileName = null;
        // Export and script failures are only logged, and finalization goes on. pdfInvoiceFileName
        // then stays null, so no e-mail or fax flag is set below.
        try {
            if (sendInvoiceByEmail || sendInvoiceByFax) {
                String pdfExportPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
                SendReportsFromServer sendReportsFromServer = Main.getBean(SendReportsFromServer.class);
                sendReportsFromServer.initialize(pdfExportPath, 0);
                // The report run is created first, because the export reads its parameters by this
                // ID.
                long reportRunID = sendReportsFromServer.createReportParamForPeriodicalInvoice(invoiceHeader.getID(), 0);
                pdfInvoiceFileName = sendReportsFromServer.exportDirectInvoiceEU(session.getCurrentBusinessUnit().getPlant(), invoiceHeader, reportRunID, session.getCurrentLanguage().getCode(), true, "directInvoiceEUR");

                ArrayList<InvoiceAppendix> appendixes = pdInvoiceHeader.getAppendixesToPrintForInvoice(invoiceHeader.getID(), 0, false, false, true);
                if (appendixes != null && appendixes.size() > 0) {
                    for (InvoiceAppendix ia : appendixes) {
                        sendReportsFromServer.exportInvoiceAppendix(session.getCurrentBusinessUnit().getPlant(),
                                invoiceHeader, ia, session.getCurrentLanguage(),
                                false, invoiceHeader.getDebtor().getNumber(), sysSettingWeighingUnit, "DeliveryNoteAppendix");
                    }
                }
            }

            boolean hasInvoiceScript = false;
            // A failing module lookup is treated as the module being absent.
            try{ hasInvoiceScript = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INVOICESCRIPT"); }catch (Exception ex){}
            if(hasInvoiceScript){
                try {
                    boolean runOK = Main.getBean(RunInvoiceDatabaseScripts.class).runInvoiceScript(proxyPL, invoiceHeader, session.getCurrentLanguage().getCode(), null, null, null);
                    if (runOK) showMessage(proxyPL, logProcessing, res.getString("msgScriptSuccess"));
                    else showErrorMessage(proxyPL, logProcessing,res.getString("msgScriptExecutionFailed"));
                }catch (Exception ex){
                    ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgScriptExecutionFailed"));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgErrorExportInvoice") + " " + invoiceHeader.getInvoiceNumber());
        }
        // The status flags are set only when a PDF was produced, so nothing is queued for sending
        // without a file.
        if (pdfInvoiceFileName != null) { //if an invoice has previously been created and exported to PDF
            if (sendInvoiceByEmail) {
                //flag the invoice for sending by e-mail and fax
                pdCustomer.updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), Integer.valueOf(1), Types.INTEGER);
            }
            if (sendInvoiceByFax) {
                pdCustomer.updateColumn("INVOICEHEADER", "FAXSTATUS", invoiceHeader.getID(), Integer.valueOf(1), Types.INTEGER);
            }
        }
        // Without turnover groups no AR transaction is created, and the invoice still counts as
        // finalized.
        if (!useTurnoverGroup)
            return true;

        //Create ArTTransaction
        ARTransaction arTransaction = new ARTransaction();
        arTransaction.setBusinessUnit(session.getCurrentBusinessUnit());
        arTransaction.setBillToCustomerLinK(new CustomerLink(invoiceHeader.getDebtor().getID()));
        arTransaction.setDelToCustomerLink(new CustomerLink(invoiceHeader.getCustomer().getID()));
        arTransaction.setArtransactionDate(computeArTransactionDate(invoiceHeader));
        arTransaction.setDebitCredit("D");
        arTransaction.setARTransactionType(invARTransactionType);
        arTransaction.setCurrency(invoiceHeader.getCurrency());
        // With creditSqueezeToAR the credit limit amount is added to the header amount, matching
        // the credit-squeeze entry the turnover group map gets, e.g. 100.00 + 5.00 = 105.00,
        // rounded to the currency's invoice decimals.
        double arAmount = invoiceHeader.getPreBilledAmount();
        if (creditSqueezeToAR) {
            arAmount += invoiceHeader.getCreditLimitAmount();
        }
        arTransaction.setAmount(ABSUtil.round(arAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
        arTransaction.setRoute(null);
        // Collection type 1 maps to payment type 0, and every other type maps to 1.
        if (invoiceHeader.getRealCollectionType() == 1) {
            arTransaction.setPaymenttype(0);
        } else {
            arTransaction.setPaymenttype(1);
        }
        arTransaction.setRemitIdentification(null);

        arTransaction.setInvoiceNumber(invoiceHeader.getInvoiceNumber());
        arTransaction.setTotalAppliedAmount(0);
        arTransaction.setIsOpen_YN(true);
        arTransaction.setRemark(null);
        arTransaction.setRemitBatch(null);

        arTransaction.setInvoiceHeader(invoiceHeader);
        arTransaction.setExportStatus(0);
        arTransaction.setParentARTransaction(null);

        // Falls back to the customer's default business unit when no process business unit is
        // found.
        BusinessUnit processBU = pdInvoiceHeader.getProcessBUForARTransaction(invoiceHeader.getID(), true, invoiceHeader.getCustomer().getDefaultBU().getID());
        if (processBU == null) {
            processBU = invoiceHeader.getCustomer().getDefaultBU();
        }
        arTransaction.setProcessBusinessUnitID(processBU);

        //Create ARTransactionDetails
        if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0) {
            //Build the Hashmap of amounts per tg
            HashMap htable = createHashMapTurnoverGroups(invoiceHeader);
            //Create the ARTransactionDetail objects, keys are "turnoverGroupID||businessUnitID"
            arTransaction.setAllARTransactionDetails(new ArrayList<ARTransactionDetail>());
            for (Object key: htable.keySet()) {
                double amount = (Double) htable.get(key);
                ARTransactionDetail arTransactionDetail = new ARTransactionDetail();
                arTransactionDetail.setArtransaction(arTransaction);
                // Keys are "turnoverGroupID||businessUnitID" and are split at the first "||", so
                // "12||3" gives turnover group 12 and business unit 3. A key without "||" makes
                // indexOf return -1 and substring(0, -1) throw.
                arTransactionDetail.setTurnoverGroup(new TurnoverGroup(Long.parseLong(((String) key).substring(0, ((String) key).indexOf("||")))));
                arTransactionDetail.setBusinessUnit(new BusinessUnit(Long.parseLong(((String) key).substring(((String) key).indexOf("||") + 2))));
                arTransactionDetail.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                // With an invoice currency the plant amount is the rounded detail amount times the
                // plant currency rate and is not rounded again, e.g. 10.00 * 1.5 = 15.00.
                // Otherwise it uses the invoice currency rate and is rounded.
                if (hasInvoiceCurrency) {
                    arTransactionDetail.setAmountInPlantCurrency(arTransactionDetail.getAmount() * plantCurrency.getExchangeRate());
                } else {
                    arTransactionDetail.setAmountInPlantCurrency(ABSUtil.round(amount * invoiceHeader.getCurrency().getExchangeRate(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                }
                arTransactionDetail.setDbFlag('I');
                arTransaction.getAllARTransactionDetails().add(arTransactionDetail);
            }
        }
        if (hasInvoiceCurrency) {
            // A non-zero exchangeRateDateDetermination takes the rate of the day before the
            // invoice date.
            Date exchangeRateDate = (exchangeRateDateDetermination == 0) ? invoiceHeader.getInvoiceDate()
                    : ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -1);
            long plantCountryCurrencyID;
            Currency plantCountryCurrency;
            plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(session.getCurrentBusinessUnit().getID());
            plantCountryCurrencyID = plantCountryCurrency.getID();
            double exchangeRate = 1;
            // The plant currency's own rate is used when no rate determination is set or the
            // invoice is already in plant currency. Otherwise the rate for the date is looked up;
            // index 0 holds the rate and index 1 its date. An empty result keeps rate 1 and the
            // requested date.
            if (exchangeRateDetermination == 0 || plantCountryCurrencyID == (arTransaction.getCurrency().getID())) {//No exchange rate
                exchangeRate = plantCountryCurrency.getExchangeRate();
            } else {//society exchange rate
                ArrayList exchangeRateValues;
                exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(arTransaction.getCurrency().getID(), plantCountryCurrencyID, exchangeRateDate);
                if (!exchangeRateValues.isEmpty()) {
                    exchangeRate = (Double) exchangeRateValues.get(0);
                    exchangeRateDate = (Date) exchangeRateValues.get(1);
                }
            }
            arTransaction.setExchangeRate(exchangeRate);
            arTransaction.setExchangeRateDate(exchangeRateDate);
            arTransaction.setPlantCountryCurrency(plantCountryCurrency);
        }

        pdARTransaction.create(arTransaction);
        logger.debug("Created ARTransaction " + arTransaction.getID() + " for invoice " + invoiceHeader.getID());
        return true;
    }

    /**
     * add the amounts from the invoicelines to the hashtable containing totalAmount per turnoverGroup
     *
     * @param htable        hashtable with amounts per turnovergroup
     * @param invoiceHeader invoiceHeader object
     */
    protected void updateHashMapTurnoverGroups(HashMap htable, InvoiceHeader invoiceHeader) {
        double amount;
        for (Object key: invoiceHeader.getInvoiceLines()) {
            InvoiceLine invoiceLine = (InvoiceLine) key;
            // A type 15 line without a turnover group and with zero amount is skipped, as is every
            // non-extend line. Every remaining line must have a turnover group, because its ID is
            // read next.
            if ((invoiceLine.getInvoiceLineType().getID() == 15L && invoiceLine.getTurnoverGroup() == null && invoiceLine.getAmount() == 0))
                continue;
            if (!invoiceLine.isExtend())
                continue;
            updateTGAmounts(htable, invoiceLine.getAmountPerCustomerTurnoverGroupAndBU(), invoiceLine.getAllInvoiceLineActivities(), invoiceLine.getTurnoverGroup().getID());
        }
        if (creditSqueezeToAR) {
            if (invoiceHeader.getCreditLimitAmount() != 0) {
                String creditSqueezeKey = tgCreditSqueeze.getID() + "||" + session.getCurrentBusinessUnit().getID();
                // An absent key starts at the credit limit amount, and a present one is increased
                // by it.
                amount = ((Double) htable.get(creditSqueezeKey)) == null ? invoiceHeader.getCreditLimitAmount() : ((Double) htable.get(creditSqueezeKey)) + invoiceHeader.getCreditLimitAmount();
                htable.put(creditSqueezeKey, amount);
            }
        }
        if (roundTotalAmntInvoice > 0) {
            if (invoiceHeader.getRoundingAmount() != 0) {
                String roundingKey = tgRoundInvoiceAmnt.getID() + "||" + session.getCurrentBusinessUnit().getID();
                amount = ((Double) htable.get(roundingKey)) == null ? invoiceHeader.getRoundingAmount() : ((Double) htable.get(roundingKey)) + invoiceHeader.getRoundingAmount();
                htable.put(roundingKey, amount);
            }
        }
    }

    /**
     * @param invoiceHeader invoiceHeader object
     * @return Hashtable containing the sum of the invoicelines amount for each turnover group
     */
    protected HashMap createHashMapTurnoverGroups(InvoiceHeader invoiceHeader) {
        // Returns an empty map when the invoice has no line list.
        HashMap htable = new HashMap();
        double amount;
        if (invoiceHeader.getInvoiceLines() == null)
            return htable;
        for (Object key: invoiceHeader.getInvoiceLines()) {
            InvoiceLine invoiceLine = (InvoiceLine) key;
            if ((invoiceLine.getInvoiceLineType().getID() == 15L && invoiceLine.getTurnoverGroup() == null && invoiceLine.getAmount() == 0))
                continue;
            if (!invoiceLine.isExtend())
                continue;
            updateTGAmounts(htable, invoiceLine.getAmountPerCustomerTurnoverGroupAndBU(), invoiceLine.getAllInvoiceLineActivities(), invoiceLine.getTurnoverGroup().getID());
        }
        // Credit squeeze and rounding amounts are booked on their own turnover groups in the
        // current business unit, and only when those groups are configured.
        if (tgCreditSqueeze != null && creditSqueezeToAR && invoiceHeader.getCreditLimitAmount() != 0) {
            String creditSqueezeKey = tgCreditSqueeze.getID() + "||" + session.getCurrentBusinessUnit().getID();
            amount = ((Double) htable.get(creditSqueezeKey)) == null ? invoiceHeader.getCreditLimitAmount() : ((Double) htable.get(creditSqueezeKey)) + invoiceHeader.getCreditLimitAmount();
            htable.put(creditSqueezeKey, amount);
        }
        if (tgRoundInvoiceAmnt != null && roundTotalAmntInvoice > 0 && invoiceHeader.getRoundingAmount() != 0) {
            String roundingKey = tgRoundInvoiceAmnt.getID() + "||" + session.getCurrentBusinessUnit().getID();
            amount = ((Double) htable.get(roundingKey)) == null ? invoiceHeader.getRoundingAmount() : ((Double) htable.get(roundingKey)) + invoiceHeader.getRoundingAmount();
            htable.put(roundingKey, amount);
        }
        return htable;
    }

    /**
     * checks for each invoiceline wheither a price has been set, has an amount (1 line with an amount other than 0 is ok)
     * and a turnovergroup
     * shows an error message and returns false when a check fails, otherwise returns true
     */
    private boolean checkPricesAndTurnoverGroups(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, boolean calledFromBatchDialog) throws ServerArchipelException {
        boolean found = false;
        boolean hasModuleHTSStockTransactions= false;
        try{hasModuleHTSStockTransactions = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "HTSSTOCKTRANSACTIONS");}catch(Exception ex){}
        for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
            InvoiceLine invLine = (InvoiceLine) it.next();
            // A price of -999 marks a missing price. The first such line stops the whole invoice.
            if (invLine.getPrice() == -999) {
                if (invLine.getInvoiceLineType().getID() == 2L || invLine.getInvoiceLineType().getID() == 5L || invLine.getInvoiceLineType().getID() == 1L) {
                    showErrorMessage(proxyPL, logProcessing, res.getString("Customer1") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + res.getString("Product") + " " + invLine.getCode() + " " + res.getString("has_no_price"));
                } else if (invLine.getInvoiceLineType().getID() == 4L || invLine.getInvoiceLineType().getID() == 3L) {
                    showErrorMessage(proxyPL, logProcessing, res.getString("Customer1") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + res.getString("Weighing_category") + " " + invLine.getCode() + " " + res.getString("has_no_price"));
                }
                if (calledFromBatchDialog && (invLine.getInvoiceLineType().getID() == 26L || invLine.getInvoiceLineType().getID() == 27L)) { //no finishingMethodPriceList and BatchDialog
                    // Line types 26 and 27 are cast to InvoiceLineProduct to report their
                    // finishing method.
                    showErrorMessage(proxyPL, logProcessing, res.getString("Customer1") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + res.getString("Product") + " " + invLine.getCode() + " " + res.getString("Finishing_Method") + " " + ((InvoiceLineProduct) invLine).getFinishingMethod().getCode() + " " + res.getString("has_no_price"));
                }
                return false; //action = stop
            }
            //delete zero lines
            if (deleteZeroLines && !hasModuleHTSStockTransactions) {
                if (invLine.getAdjustmentReason() != null && invLine.getAdjustmentAmount() == 0) {
                    pdInvoiceLine.remove(invLine.getID());
                    it.remove();
                } else if (invLine.getAmount() == 0) {
                    pdInvoiceLine.remove(invLine.getID());
                    it.remove();
                }
            }
            // The amount that counts is the adjustment amount when an adjustment reason is set,
            // else the line amount. Once found is true it stays true.
            if (!found && !hasModuleHTSStockTransactions) {
                if (invLine.getAdjustmentReason() != null) {
                    found = invLine.getAdjustmentAmount() != 0;
                }else{
                    found = invLine.getAmount() != 0;
                }
            }

            // With bFinalizeZeroAmount any priced line is enough, even at zero.
            if(!found && bFinalizeZeroAmount && !hasModuleHTSStockTransactions)found=true; //if this field is true all lines with amount other than -999 is ok (even if zero)

        }

        // An empty line list also fails here. With the HTSSTOCKTRANSACTIONS module, zero lines are
        // neither deleted nor checked.
        if (!found && !hasModuleHTSStockTransactions) {
            showErrorMessage(proxyPL, logProcessing, res.getString("Customer1") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + res.getString("Invoice_has_no"));
            return false;
        }

        if (useTurnoverGroup) {
            ArrayList taxAuthoritiesUS = null;

            // US tax definitions need the US info and tax authorities loaded before turnover
            // groups are assigned.
            if ("US".equals(taxDefinition)) {
                pdInvoiceHeader.loadUSInfo(invoiceHeader);
                taxAuthoritiesUS = pdInvoiceHeader.getTaxAuthorities(invoiceHeader);
            }

            try {
                // A failure on any line aborts the check, and its message is shown prefixed with
                // the customer number.
                for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
                    InvoiceLine invLine = (InvoiceLine) it.next();
                        pdInvoiceLine.updateTurnoverGroupForInvoiceLine(invLine, pdTaxGroup.loadTaxGroupsForCountry(invoiceHeader.getCustomer().getCountry().getID()), "US".equals(taxDefinition), turnoverGroups, invoiceHeader.getCustomer(), invoiceHeader.getCurrency(), true, true, true, taxAuthoritiesUS);
                }
            } catch (ServerArchipelException sae) {
                showErrorMessage(proxyPL, logProcessing, res.getString("Customer1") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + sae.getMessage());
                return false;
            }
        }
        pdBusinessUnit.loadInfo(invoiceHeader.getInvoiceBusinessUnit());
        return true;

    }

    /**
     * update tgTotalAmounts with increase or decrease of  the amounts
     *
     * @param tgTotalAmounts: cumuluated total amounts map per BU and turnovergroup
     * @param tgLineAmounts:  map from invoiceline per BU and turnovergroup
     */
    protected void updateTGAmounts(HashMap tgTotalAmounts, HashMap tgLineAmounts, ArrayList invoiceLineActivities, long turnoverGroupID) {
        if (tgLineAmounts == null)
            return;
        Double amount;
        Double totalAmount;
        Iterator it = tgLineAmounts.keySet().iterator();
        long buID = session.getCurrentBusinessUnit().getID();
        if (invoiceLineActivities != null && invoiceLineActivities.size() > 0) {
            Iterator itILA = invoiceLineActivities.iterator();

            while (itILA.hasNext()) {
                InvoiceLineActivity ilA = (InvoiceLineActivity) itILA.next();

                buID = ilA.getProcessingBusinessUnit().getID();
                // An activity with BU -1 or 0 is logged and booked on the current business unit
                // instead, so its amount is not lost.
                if (buID == -1 || buID == 0) {
                    ExceptionHandlerServer.addToLogOnly("ILA with no bu attached !!!!" + ilA.getInvoiceLine() + ",linetype:" + ilA.getInvoiceLine().getInvoiceLineType());
                    if (ilA.getInvoiceLine() instanceof InvoiceLineProduct) {
                        ExceptionHandlerServer.addToLogOnly("ILA with no bu attached is a product invoiceline!!!! ProductCode " + ((InvoiceLineProduct) ilA.getInvoiceLine()).getProduct().getCode() + ", SizeCode " + ((InvoiceLineProduct) ilA.getInvoiceLine()).getSizeDefinition().getCode() + " ,FinishingMethod " + ((InvoiceLineProduct) ilA.getInvoiceLine()).getFinishingMethod().getCode());
                    } else {
                        ExceptionHandlerServer.addToLogOnly("ILA with no bu attached is not a product invoiceline!!!! InvoicelineNumber " + ilA.getInvoiceLine().getLineNumber());
                    }
                    buID = session.getCurrentBusinessUnit().getID();
                }
                if (tgTotalAmounts.get(turnoverGroupID + "||" + buID) != null) {
                    tgTotalAmounts.put((turnoverGroupID + "||" + buID), ilA.getAmount() + (Double) tgTotalAmounts.get(turnoverGroupID + "||" + buID));
                } else {
                    tgTotalAmounts.put((turnoverGroupID + "||" + buID), ilA.getAmount());
                }
            }

        } else {
            // Without activities the line's own map is merged key by key, summing into any
            // existing total.
            while (it.hasNext()) {
                String key = (String) it.next();
                amount = (Double) tgLineAmounts.get(key);
                totalAmount = (Double) tgTotalAmounts.get(key);
                totalAmount = (totalAmount == null) ? amount : totalAmount + amount;
                tgTotalAmounts.put(key, totalAmount);
            }
        }
    }

	/**
	 * Creates the rent, replacement, loss and loan invoice lines for invoiceHeader from plpcLines.
	 * It can return without creating any lines. It modifies wInvLines, the plpc objects and the
	 * header's rent stop dates.
	 */
	private void createRENTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList customerActivities,
			ArrayList helperDates, ArrayList sqItemLines, ArrayList sqSetLines, ArrayList sqWearerLines, ArrayList sqMatInCirculationLines, 
			ArrayList sqMaxItemLines, ArrayList deliveryNotes, ArrayList visitDates, HashSet deliveryDates, CostCenter defaultCostCenter,
			ArrayList wInvLines, ArrayList processedWInvLines, ArrayList lossPriceLists, int startYearCorrections, int startWeekCorrections, int endYearCorrections,
			int endWeekCorrections, Date startDateCorrections, Date endDateCorrections, ArrayList processedWINVLinesR, ArrayList correctionInvoiceLines, ArrayList alreadyBilledQtyPerWeek, ArrayList sqItemLinesForAdvance, 
			ArrayList sqMatInCirculationLinesForAdvance, ArrayList processedDecreaseWinv) throws ServerArchipelException {

		// The sizes per customer, product and finishing method must start empty for each invoice,
		// because this instance can be called again.
		plpcInvoicedCPFM.clear();

		// This comes from the customer and is separate from the hasInvoicePerActivity field used
		// further down.
		boolean isInvoicePerActivity = invoiceHeader.getCustomer().isSplitInvoicesPerActivity(); 

		// helperDates is empty when the invoice is in advance, but subscriptions are on invoice
		if ((helperDates != null && helperDates.size() != 0) || hasInvoiceSubscriptions || isInvoicePerActivity || forCompanyLLG || forCompanySGS) {
			boolean customerHasNonBusinessDay = false;
			double rentStopFactor = 1.0;
			ArrayList nonBusinessDaysInfo = null;
			ArrayList nonBusinessDaysInArrear = null;

			// In arrear (no next period start), closed days only produce a message and the
			// end-date flag. In advance, they yield the rent stop factor and the rent stop dates
			// on the header.
			if (hasBM2Excess) {
				nonBusinessDaysInArrear = pdNonBusinessDay.getAllClosedDaysForCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), 4);
				if (invoiceHeader.getNextPeriodStartDate() == null && nonBusinessDaysInArrear.size() > 0) {
					showMessage(proxyPL, logProcessing, "Customer has NonBusinessDay from : " + nonBusinessDaysInArrear.get(0) + " to " + nonBusinessDaysInArrear.get(nonBusinessDaysInArrear.size()-1) + " including Rent Stop.");
					if (nonBusinessDaysInArrear.contains(ABSUtil.getDateClear(invoiceHeader.getEndDate())))
						customerHasNonBusinessDay = true;
				} else {
					// nonBusinessDaysInfo: 0 :rentStopStartDate, 1: rentStopEndDate, 2: closedDaysNumber
					nonBusinessDaysInfo = pdNonBusinessDay.getClosedDayForCustomerToInvoice(invoiceHeader.getCustomer().getID(), invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate(), 4);
					if (nonBusinessDaysInfo.size() > 0) {
						int closedDaysNumber = ((Integer)nonBusinessDaysInfo.get(2)).intValue();
						// count at least one closed day
						if (closedDaysNumber == 0) closedDaysNumber ++;
						// rentStopFactor is the share of a 30-day month still charged.
						// closedDaysNumber is at least 1 here, so the factor is at most 29/30.
						// With 12 closed days it is (30 - 12) / 30 = 0.6. With 30 or more closed
						// days, or every day of the next period's month closed (for example 28 in
						// a 28-day month), it is 0.
						if ((ABSUtil.getNoOfDaysOfMonth(invoiceHeader.getNextPeriodEndDate()) == closedDaysNumber) || (closedDaysNumber >= 30))
							rentStopFactor = 0;
						else
							rentStopFactor = Math.min(30 - closedDaysNumber, 30) / 30.0;
						showDebugMessage(proxyPL, logProcessing, 3, "rentStopFactor = " + rentStopFactor);
						if (rentStopFactor < 1) {
							showDebugMessage(proxyPL, logProcessing, 3, "rentStopStartDate = " + nonBusinessDaysInfo.get(0) + " and rentStopEndDate = " + nonBusinessDaysInfo.get(1));
						}
						// The rent stop dates are stored whenever closed-day info is found.
						invoiceHeader.setRentStopStartDate((Date)nonBusinessDaysInfo.get(0));
						invoiceHeader.setRentStopEndDate((Date)nonBusinessDaysInfo.get(1));
					}
				}
			}
				
			boolean rentInAdvanceSubscriptions = false;
			// Without helper dates and with subscriptions, an in-arrear invoice makes no lines at
			// all, except in the BDE case, which adds the week end of the end date as its only
			// helper date. This return also comes before the SQ wearer lines.
			if ((helperDates == null || helperDates.size() == 0) && hasInvoiceSubscriptions) {
				if (hasBDE && previousIH != null && previousIH.getNextPeriodStartDate() != null && invoiceHeader.getNextPeriodStartDate() == null && 
						ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5) &&
						ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()) == 0) {
					helperDates.add(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()));
				} else {
					if (invoiceHeader.getNextPeriodStartDate() == null) {
						return;
					}
				}
				if (plpcLines == null || plpcLines.size() == 0)
					return;
				
				// Rent in advance when there is a per piece item billed per unit without changes per week
				Iterator itBDE = plpcLines.iterator();
				ProductListPerCustomer plpcBDE = null;
				// The loop stops at the first line that qualifies for rent in advance.
				while (itBDE.hasNext() && !rentInAdvanceSubscriptions) {
					plpcBDE = (ProductListPerCustomer)itBDE.next();
					if (plpcBDE.getProduct().getTypeOfMerchandise() == 1 && plpcBDE.getBillingMethod() == 1 && !plpcBDE.isChangesPerWeek()) {
						rentInAdvanceSubscriptions = true;
					}
				}
			}
			
			// systematic items
			if (((helperDates != null && helperDates.size() != 0) || 
					rentInAdvanceSubscriptions || 
					isInvoicePerActivity || bm3RentBasedOnRQA == 1 || forCompanyLLG || forCompanySGS)) {
				Date toDate = null;
				// toDate is the last helper date. It stays null when rent in advance comes from
				// subscriptions.
				if (!rentInAdvanceSubscriptions && helperDates.size() > 0)
					toDate = (Date)helperDates.get(helperDates.size()-1);
			
				//=====================================================================
				// SQ WEARER
				//---------------------------------------------------------------------
				if (!rentInAdvanceSubscriptions && (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices)
						&& (invoiceHeader.getCustomer().getGarmentRentSpecification() == 6 
								|| invoiceHeader.getCustomer().getGarmentRentSpecification() == 7)) {
					createRENTInvoiceLinesFromSQWearer(proxyPL, logProcessing, invoiceHeader, sqWearerLines);
				}

				// This return comes after the SQ wearer lines, so those lines are created even
				// when there are no product lines.
				if (plpcLines == null || plpcLines.size() == 0)
					return;
			
				//=====================================================================
				// PRICE DETERMINATION LISTS
				//---------------------------------------------------------------------
				ArrayList priceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, 
						(invoiceHeader.getNextPeriodEndDate() != null ? invoiceHeader.getNextPeriodEndDate() : invoiceHeader.getEndDate()), true);
				// discount lists are taken at the end date of the invoice
				ArrayList discountLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), false);
				
				ArrayList replacementPriceLists = null;
				if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices)
					replacementPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), true);

				ArrayList weekEndsForPriceDetermination = new ArrayList();
				Iterator itD;
				Date firstWeekend = null;
				
				// firstWeekend stays null when rent in advance comes from subscriptions or when
				// there are no helper dates.
				if (!rentInAdvanceSubscriptions && toDate != null)
					firstWeekend = (Date) helperDates.get(0);

				// week ends of deliveries before the first helper date
				if (deliveryNotes != null && deliveryNotes.size() > 0) {
					Date endWeekOfPackingNoteDate;
					itD = deliveryNotes.iterator();
					PackingNote pn;
					while (itD.hasNext()) {
						pn = (PackingNote)itD.next();
						// Each delivery counts by the last day of its week.
						endWeekOfPackingNoteDate = ABSUtil.getDateLastDayOfWeek(pn.getDeliveryDate());
						// for LLG the week end is taken one day earlier
						if (forCompanyLLG)
							endWeekOfPackingNoteDate = ABSUtil.getDatePlusDays(endWeekOfPackingNoteDate, -1);
						
						// Only deliveries whose week end lies before the first helper date are
						// added here, because the helper dates themselves are added right after.
						// Several deliveries in one week give duplicate dates. That is harmless,
						// because Hashtable.put keeps one entry per date.
						if (ABSUtil.compareSQLDates(endWeekOfPackingNoteDate, firstWeekend) < 0)
							weekEndsForPriceDetermination.add(endWeekOfPackingNoteDate);
					}
				}
				weekEndsForPriceDetermination.addAll(helperDates);

				if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && !rentInAdvanceSubscriptions && toDate != null) {
					// A last helper date D also adds D + 7, so price lists exist for the week that
					// follows the last helper date.
					weekEndsForPriceDetermination.add(ABSUtil.getDatePlusDays(toDate, 7));
				}
				if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && rentInAdvanceSubscriptions && invoiceHeader.getNextPeriodStartDate() != null) {
					// For subscriptions in advance, prices are also needed at the week end before
					// the next period starts.
					weekEndsForPriceDetermination.add(ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getNextPeriodStartDate()));
				}

				// week ends of products which become active after the end of the invoice
				if (hasInvoiceSubscriptions && invoiceHeader.getNextPeriodEndDate() != null) {
					Iterator itplpc = plpcLines.iterator();
					Date dateActive = null;
					while (itplpc.hasNext()) {
						dateActive = ((ProductListPerCustomer)itplpc.next()).getDateActive();
						if (ABSUtil.compareSQLDates(dateActive, invoiceHeader.getEndDate()) > 0)
							weekEndsForPriceDetermination.add(ABSUtil.getDateLastDayOfWeek(dateActive));
					}
				}

				if (useSQItemFromPreviousWeek) {
					// With useSQItemFromPreviousWeek, prices are needed for the week before the
					// invoice start.
					weekEndsForPriceDetermination.add(ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getStartDate()));
				}
				
				// The sort orders the dates gathered from several sources. Each date later becomes
				// a Hashtable key.
				Collections.sort(weekEndsForPriceDetermination);
				int noW = weekEndsForPriceDetermination.size();
				Hashtable allActiveRENTPriceListsPerDate = new Hashtable(noW);
				Hashtable allActiveREPLACEPriceListsPerDate = new Hashtable(noW);

				// In this branch, price lists are looked up for each week end. Replacement lists
				// are looked up only when there are delivery notes. In the else branch, the same
				// rent lists and replacement lists are used for every week end.
				if ((invoicePriceDeterminationMethod != 0 && invoiceHeader.getInvoiceFrequency().getID() != 115 && !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()) && invoiceHeader.getInvoiceFrequency().getID() != 0) || directInvoiceAllServices) {
					// price lists active on each week end
					if (weekEndsForPriceDetermination != null && weekEndsForPriceDetermination.size() > 0) {
						Iterator itHelperDates = weekEndsForPriceDetermination.iterator();
						Date lastDayOfWeek;
						while (itHelperDates.hasNext()) {
							lastDayOfWeek = (Date)itHelperDates.next();
							ArrayList activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, lastDayOfWeek, true);
							if (activePriceLists != null)
								allActiveRENTPriceListsPerDate.put(lastDayOfWeek, activePriceLists);
							if (deliveryNotes != null && deliveryNotes.size() > 0) {
								ArrayList activeRPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, lastDayOfWeek, true);
								if (activeRPriceLists != null)
									allActiveREPLACEPriceListsPerDate.put(lastDayOfWeek, activeRPriceLists);
							}
						}
						// Invoices in arrear under BDE also need an entry under the exact end
						// date, which need not be a week end. An existing entry is kept.
						if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null && !allActiveRENTPriceListsPerDate.containsKey(invoiceHeader.getEndDate()))
							allActiveRENTPriceListsPerDate.put(invoiceHeader.getEndDate(), priceLists);
						// The previous-week key is the start date minus one week. A missing entry
						// is filled with the lists at the invoice date.
						if (useSQItemFromPreviousWeek && !allActiveRENTPriceListsPerDate.containsKey(ABSUtil.getDatePlusWeeks(invoiceHeader.getStartDate(), -1)))
							allActiveRENTPriceListsPerDate.put(ABSUtil.getDatePlusWeeks(invoiceHeader.getStartDate(), -1), priceLists);
					}
					// This put always runs and replaces any per-week lists already stored for the
					// week end of the invoice end date.
					if (doNotProcessInArrearPeriod)
						allActiveRENTPriceListsPerDate.put(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()), priceLists);
				} else if (weekEndsForPriceDetermination != null && weekEndsForPriceDetermination.size() > 0) {
					// the same price lists for each week end
					Iterator itHelperDates = weekEndsForPriceDetermination.iterator();
					Date lastDayOfWeek;
					while (itHelperDates.hasNext()) {
						lastDayOfWeek = (Date)itHelperDates.next();
						allActiveRENTPriceListsPerDate.put(lastDayOfWeek, priceLists);
						if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices)
							allActiveREPLACEPriceListsPerDate.put(lastDayOfWeek, replacementPriceLists);
					}
					if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null && !allActiveRENTPriceListsPerDate.containsKey(invoiceHeader.getEndDate()))
						allActiveRENTPriceListsPerDate.put(invoiceHeader.getEndDate(), priceLists);
					if (useSQItemFromPreviousWeek && !allActiveRENTPriceListsPerDate.containsKey(ABSUtil.getDatePlusWeeks(invoiceHeader.getStartDate(), -1)))
						allActiveRENTPriceListsPerDate.put(ABSUtil.getDatePlusWeeks(invoiceHeader.getStartDate(), -1), priceLists);
					if (doNotProcessInArrearPeriod)
						allActiveRENTPriceListsPerDate.put(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate()), priceLists);
				}

				//=====================================================================
				// PRICES
				//---------------------------------------------------------------------
				Hashtable allActiveRENTPricesPerDate = new Hashtable();
				Hashtable allActiveREPLACEMENTPricesPerDate = new Hashtable();
			
				HashMap allInvoiceCorrectionTypesCodePerID = pdInvoiceCorrectionType.allInvoiceCorrectionTypesCodePerID();

				// standardStartDate is the frequency date before the end date, and it is only set
				// for per-activity invoicing.
				Date standardStartDate = hasInvoicePerActivity ? 
						invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(invoiceHeader.getEndDate(), -1) : null;
				// delivery variations for rent of loans
				HashMap deliveryVariations = null;

				// For loan billing, this collects the packing note lines that match product, size
				// and finishing method. Only type 1 lines with billing method 2 or 4 that are
				// active on the delivery date count. As a side effect, each such plpc gets its
				// price of type 104 at the end date.
				if (hasRELATEDLOANBILLING && invoiceHeader.getInvoiceType() == 1) {
	
					ArrayList packingNoteLines = new ArrayList();
					Iterator itPLPC = plpcLines.iterator();
					while (itPLPC.hasNext()) {
						ProductListPerCustomer plpc = (ProductListPerCustomer) itPLPC.next();
						
						if (plpc.getProduct().getTypeOfMerchandise() != 1 || 
								(plpc.getBillingMethod() != 2 && 
								plpc.getBillingMethod() != 4))
							continue;
						
						plpc.setCurrentPrice(104, pdPrices.findPrice(104, plpc, invoiceHeader.getEndDate()));
						
						Iterator it = deliveryNotes.iterator();
						while (it.hasNext()) {
							PackingNote pn = (PackingNote)it.next();
							if (!plpc.isActive(pn.getDeliveryDate()) || pn.getAllPackingNoteLines() == null) continue;
							
							Iterator itLines = pn.getAllPackingNoteLines().iterator();
							while (itLines.hasNext()) {
								PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
								if (plpc.getProduct().getID() != pnLine.getProduct().getID() || 
										plpc.getSizeDefinition().getID() != pnLine.getSizeDefinition().getID() || 
										plpc.getFinishingMethod().getID() != pnLine.getFinishingMethod().getID())
									continue;
								packingNoteLines.add(Long.valueOf(pnLine.getID()));
							}
						}
					}

					if (packingNoteLines.size() > 0)
						deliveryVariations = pdDeliveryVariation.getAllForPackingNoteLine(packingNoteLines);
				}

				//=====================================================================
				// INVOICE LINES
				//---------------------------------------------------------------------
				Iterator it = plpcLines.iterator();
				ProductListPerCustomer plpc;
				while (it.hasNext()) {
					plpc = (ProductListPerCustomer)it.next();
					// When rent in advance comes from subscriptions, only type 1, billing method 1
					// lines without changes per week are processed. With per-activity invoices,
					// type 1, billing method 3 lines with an invoice frequency related rent price
					// are also processed.
					if 	((rentInAdvanceSubscriptions && ((plpc.getProduct().getTypeOfMerchandise() != 1 || plpc.getBillingMethod() != 1 || plpc.isChangesPerWeek()) &&
							(!hasInvoicePerActivity || plpc.getProduct().getTypeOfMerchandise() != 1 || plpc.getBillingMethod() != 3 || !plpc.isInvoiceFreqRelatedRentPrice()))))
						continue;
					
					// Frequency 0 without directInvoiceAllServices uses the direct EU check. Every
					// other case uses the general shouldInvoice check.
					if (!((invoiceHeader.getInvoiceFrequency().getID() == 0 && !directInvoiceAllServices) ? plpc.shouldInvoiceDirectEU(1) : plpc.shouldInvoice(1, -1, hasUnderUse, ssCogEnabled, hasRELATEDLOANBILLING, false, false)))
						continue;
					
					ArrayList allProcessingBU = null;
					if (hasBDE && invoiceHeader.getCustomer().isDirectInvDeliveries() && customerActivities == null)
						plpc.setRentBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
					else {
						// allProcessingBUPerActivity is looked up by the activity of the product
						// group.
						allProcessingBU = (ArrayList)allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup().getActivity());
						// The rent business unit is set only when the plpc has none. With several
						// processing units, the customer's default unit is used if
						// defaultBUisProcessBU is set, otherwise the first unit is used. With no
						// units found, the value is left unchanged.
						if (plpc.getRentBusinessUnit() == null && allProcessingBU != null) {
							if (allProcessingBU.size() > 1) {
								plpc.setRentBusinessUnit(defaultBUisProcessBU ? invoiceHeader.getCustomer().getDefaultBU() : (BusinessUnit)allProcessingBU.get(0));
							} else if (allProcessingBU.size() == 1) {
								plpc.setRentBusinessUnit((BusinessUnit)allProcessingBU.get(0));
							}
						}
					}
					showDebugMessage(proxyPL, logProcessing, 2, "PROCESS " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode() + 
							", billingMeth=" + plpc.getBillingMethod() + ", dateActive=" + plpc.getDateActive() + ", dateInactive=" + plpc.getDateInactive() + 
							", merchType=" + plpc.getProduct().getTypeOfMerchandise() + ", changesPerWeek=" + plpc.isChangesPerWeek() + ", invBillingType=" + plpc.getInventoryBillingType() + 
							", invInCirc=" + plpc.getInventoryInCirc() + ", qtyReturned=" + plpc.getQuantityReturned() + ", percAfterDepreciation =" + plpc.getPercentageAfterDepreciation() + 
							", chargeRentNoReturnPoolAfterWeeks =" + plpc.getChargeRentNoReturnPoolAfterWeeks());

					// cut off date of the customer activity of the product
					Date cutOffDate = null;
					if (customerActivities != null) {
						CustomerActivities custActivity;
						Iterator itCustActivities = customerActivities.iterator();
						while (itCustActivities.hasNext() && cutOffDate == null) {
							custActivity = (CustomerActivities)itCustActivities.next();
							if (custActivity.getActivity().getID() == plpc.getProduct().getProductGroup().getActivity().getID())
								cutOffDate = custActivity.getCutOffDate();
						}
						// A product whose activity is not among customerActivities is skipped
						// entirely. No rent, replacement, loss or loan lines are made for it.
						if (cutOffDate == null) {
							showDebugMessage(proxyPL, logProcessing, 3, "Customer Activity not found !!!");
							continue;
						}
					}
									
					// Price tables are rebuilt for each product. The previous table is emptied
					// before it is replaced, so anything still holding it sees no entries.
					allActiveRENTPricesPerDate.clear(); allActiveRENTPricesPerDate = null;
					allActiveRENTPricesPerDate = new Hashtable(noW);
					allActiveREPLACEMENTPricesPerDate.clear(); allActiveREPLACEMENTPricesPerDate = null;
					allActiveREPLACEMENTPricesPerDate = new Hashtable(noW);
					
					// Garment lines with billing method 1 and changes per week get their prices
					// per number of changes in the GARMENT section below, so they are skipped
					// here.
					if (plpc.getProduct().getTypeOfMerchandise() != 2 || plpc.getBillingMethod() != 1 || !plpc.isChangesPerWeek()) {
						buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDate);

						if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
							buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDate);
						}
					}

					// discount only needed at end date
					plpc.setCurrentDiscount(2, pdPrices.findDiscount(2, discountLists, plpc, invoiceHeader.getEndDate()));
					ArrayList currHelperDates = new ArrayList();
					if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && helperDates != null && helperDates.size() > 0) {
						Iterator itHelperDates = helperDates.iterator();
						Date myDate;
						while (itHelperDates.hasNext()) {
							myDate = (Date)itHelperDates.next();
							// Only helper dates strictly after the activity cut-off date are kept.
							// The list stays empty for frequency 0 unless directInvoiceAllServices
							// is set.
							if (ABSUtil.compareSQLDates(cutOffDate, myDate) < 0)
								currHelperDates.add(myDate);
						}
					}

					Hashtable deliveredAmtIncludingNoChargeCC = null;
					Hashtable deliveredAmtIncludingNoChargePerPrice = new Hashtable();
					Hashtable deliveredAmtPerDelSchemePerPrice = new Hashtable();

					// Delivered amounts are not computed for billing method 2. For garment billing
					// method 1 with changes per week, they are computed per number of changes
					// further down.
					if (plpc.getBillingMethod() != 2 && 
							(plpc.getProduct().getTypeOfMerchandise() != 2 || plpc.getBillingMethod() != 1 || !plpc.isChangesPerWeek())) {
						deliveredAmtIncludingNoChargeCC = getDeliveredAmtIncludingNoCharge(proxyPL, logProcessing, plpc, deliveryNotes, true, allActiveRENTPricesPerDate, 
								deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
					}

					// sizes invoiced per customer, product and finishing method
					InvoiceGeneratorBasic.KeyFrom3Longs key = new InvoiceGeneratorBasic.KeyFrom3Longs(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getFinishingMethod().getID());
					// The sizes list is shared by every plpc with the same customer, product and
					// finishing method, and it is passed to the rent creators below. A "*" line is
					// never recorded, and it sees only the explicit sizes of lines processed
					// before it in plpcLines. The list is still null if no explicit size with that
					// key has come earlier.
					ArrayList sizesInvoicedPerCPFM = (ArrayList)plpcInvoicedCPFM.get(key);
					if (!plpc.getSizeDefinition().getCode().equals("*")) {
						if (sizesInvoicedPerCPFM == null)
							sizesInvoicedPerCPFM = new ArrayList();
						sizesInvoicedPerCPFM.add(plpc.getSizeDefinition());
						plpcInvoicedCPFM.put(key, sizesInvoicedPerCPFM);
					}
					
					//=====================================================================
					// RENT
					//---------------------------------------------------------------------
					ArrayList corrHelperDates = new ArrayList();
					boolean calcInArrearRentForCorrPer = false;
					// This runs only for invoices in advance, and it overwrites the
					// endDateCorrections parameter for the rest of the method, including the later
					// SQ item calls. With no previous header, corrections end at this header's end
					// date. Then the check below compares equal dates, corrHelperDates stays empty
					// and no in-arrear correction rent is made.
					if (invoiceHeader.getNextPeriodStartDate() != null) {
						if (previousIH != null && previousIH.getNextPeriodStartDate() == null)
							endDateCorrections = previousIH.getEndDate();
						if (previousIH == null)
							endDateCorrections = invoiceHeader.getStartDate();
						if (previousIH == null && invoiceHeader.getNextPeriodStartDate() != null)
							endDateCorrections = invoiceHeader.getEndDate();

						if (ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {
							Iterator itcurrhd = currHelperDates.iterator(); Date cDate = null;
							while (itcurrhd.hasNext()) {
								cDate = (Date) itcurrhd.next();
								if (ABSUtil.compareSQLDates(endDateCorrections, cDate) < 0)
									corrHelperDates.add(cDate);
							}
							if (corrHelperDates.size() > 0)
								calcInArrearRentForCorrPer = true;
						}
					}

					// Process the SQItem depending on whether the invoice is in advance or in arrear.
					if ((plpc.getProduct().getTypeOfMerchandise() == 1) && plpc.getBillingMethod() == 1 && !plpc.isChangesPerWeek()) {
						// In arrear, rent comes from SDL. In advance with subscriptions, the
						// advance lines are made and then, when correction weeks exist, in-arrear
						// rent for those weeks. Other advance invoices use SQ mats.
						if (invoiceHeader.getNextPeriodStartDate() == null) {
							createRENTInvoiceLinesFromSDL(proxyPL, logProcessing, invoiceHeader, currHelperDates, plpc, allActiveRENTPricesPerDate, discountLists, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
						} else if (hasInvoiceSubscriptions) {
							createRENTInAdvanceInvoiceLinesFromSDL(proxyPL, logProcessing, invoiceHeader, plpc, startDateCorrections, endDateCorrections, startYearCorrections, 
								startWeekCorrections, endYearCorrections, endWeekCorrections, correctionInvoiceLines, priceLists);
							if (calcInArrearRentForCorrPer)
								createRENTInvoiceLinesFromSDL(proxyPL, logProcessing, invoiceHeader, corrHelperDates, plpc, allActiveRENTPricesPerDate, discountLists, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
						} else {
							createRENTInAdvanceInvoiceLinesFromSQMats(proxyPL, logProcessing, invoiceHeader, plpc, sqMatInCirculationLines, deliveredAmtIncludingNoChargeCC, 
								startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, sqMatInCirculationLinesForAdvance, priceLists, corrHelperDates, sizesInvoicedPerCPFM);
						}
						//====================================================================
						// REPLACEMENT
						//---------------------------------------------------------------------
						createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDate);
					}

					// Loan and billing-method-2 rent fall back to defaultCostCenter when the plpc
					// has no cost center.
					CostCenter cc = pdCostCenter.getFirstCostCenterForPLPC(plpc);
					
					// customerHasNonBusinessDay is set only when the end date of an in-arrear
					// invoice falls on a closed day. In that case no billing-method-2 rent and no
					// loan rent is created for any product.
					if (plpc.getBillingMethod() == 2 && !customerHasNonBusinessDay) {
						// Only process rent in advance
						if (invoiceHeader.getNextPeriodStartDate() != null)
							createRENTInAdvanceInvoiceLinesFromRQA_BM2(proxyPL, logProcessing, invoiceHeader, plpc, cc != null ? cc : defaultCostCenter, rentStopFactor, nonBusinessDaysInfo, priceLists);
						createRENTInvoiceLinesFromDN(proxyPL, logProcessing, invoiceHeader, currHelperDates, plpc, deliveryNotes, visitDates, deliveryDates,
								cc != null ? cc : defaultCostCenter, allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate, helperDates, invoiceHeader.getNextPeriodStartDate() != null, plpcLines, priceLists, nonBusinessDaysInArrear);
					}
					
					//=====================================================================
					// ADVANCED INVENTORYBILLINGTYPE
					//---------------------------------------------------------------------
					if (plpc.getBillingMethod() == 3 && plpc.getInventoryBillingType() == 0) {
						// The advance path runs only with a next period start date, and, for
						// per-activity invoicing, only when the rent price is related to the
						// invoice frequency.
						if (invoiceHeader.getNextPeriodStartDate() != null && (invoiceHeader.getNextPeriodStartDate() == null || !hasInvoicePerActivity || plpc.isInvoiceFreqRelatedRentPrice())) {
							if (hasInvoicePerActivity && plpc.isInvoiceFreqRelatedRentPrice()) {
								// The field is overwritten for each product that takes this path.
								allDatesInInvoicePeriod = ABSUtil.calculateAllDatesInPeriod(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
								createRENTInAdvanceInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, plpc, allDatesInInvoicePeriod, allInvoiceCorrectionTypesCodePerID, ABSUtil.getDatePlusDays(cutOffDate, 1), standardStartDate);
							} else if (bm3RentBasedOnRQA == 1) {
								showDebugMessage(proxyPL, logProcessing, 3, "Create RENT From RQA between " + invoiceHeader.getStartDate() + " and " + invoiceHeader.getEndDate());
								pdDistributionPoint.getAllDistrPointsForPLPC(plpc);
								createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, 
									ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate()), 
									plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate(), true, false);
								
								createRENTInAdvanceCorrectionFromRQAbm3RentBasedOnRQA(proxyPL, logProcessing, invoiceHeader, currHelperDates, plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
							} else {
								createRENTInAdvanceInvoiceLinesFromSQMats(proxyPL, logProcessing, invoiceHeader, plpc, sqMatInCirculationLines, deliveredAmtIncludingNoChargeCC, 
									startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, sqMatInCirculationLinesForAdvance, priceLists, corrHelperDates, sizesInvoicedPerCPFM);
							}
						} else if (!hasBDE && !hasRENTBASEDONMAX) {
							if (hasInvoicePerActivity && invoiceHeader.getNextPeriodStartDate() == null && plpc.isInvoiceFreqRelatedRentPrice()) {
								showDebugMessage(proxyPL, logProcessing, 3, "Create RENT From RQA between " + ABSUtil.getDatePlusDays(cutOffDate, 1) + " and " + invoiceHeader.getEndDate());
								pdInvoiceFrequency.loadInfo(invoiceHeader.getInvoiceFrequency());
								ArrayList allDipForCustAndPLPC = pdDistributionPoint.getAllDistrPointsForPLPC(plpc);
								// Rent from RQA runs from the day after the cut-off date up to the
								// invoice end date.
								allDatesInInvoicePeriod = ABSUtil.calculateAllDatesInPeriod(ABSUtil.getDatePlusDays(cutOffDate, 1), invoiceHeader.getEndDate());
								createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, plpc, allDatesInInvoicePeriod, ABSUtil.getDatePlusDays(cutOffDate, 1), 
									invoiceHeader.getEndDate(), allDipForCustAndPLPC, false, null, allInvoiceCorrectionTypesCodePerID, false, 9, false, false, standardStartDate);
							} else {
								createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, currHelperDates, plpc, deliveredAmtIncludingNoChargePerPrice, 
									allActiveRENTPricesPerDate, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
							}
						} else {
							// A "*" line is split into dummy sizes from the SQ max items. The "*"
							// line itself is still billed after the loop.
							if (plpc.getSizeDefinition().getCode().equals("*")) {
								ArrayList dummyPLPCs = getDummyPLPCLinesFromSQ(proxyPL, logProcessing, invoiceHeader, plpc, sqMaxItemLines, priceLists, discountLists, 2, plpcLines);
								if (dummyPLPCs != null) {
									Iterator itDummy = dummyPLPCs.iterator();
									ProductListPerCustomer dummyPLPC;
									while (itDummy.hasNext()) {
										dummyPLPC = (ProductListPerCustomer)itDummy.next();
										Hashtable allActiveRENTPricesPerDateForSize = new Hashtable();
										buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize);
										createRENTInvoiceLinesFromSQMaxItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), dummyPLPC, sqMaxItemLines, allActiveRENTPricesPerDateForSize, alreadyBilledQtyPerWeek);
										allActiveRENTPricesPerDateForSize.clear(); allActiveRENTPricesPerDateForSize = null;
									}
								}
							}
						
							createRENTInvoiceLinesFromSQMaxItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), plpc, sqMaxItemLines, allActiveRENTPricesPerDate, alreadyBilledQtyPerWeek);
						}
						//=====================================================================
						// REPLACEMENT
						//---------------------------------------------------------------------
						if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
							createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDate);
						}
					}
					
					//=====================================================================
					// MATERIAL RENT ON SITE ITEMS
					//---------------------------------------------------------------------
					if (plpc.getBillingMethod() == 3 && plpc.getInventoryBillingType() == 3) {
						if (recOnSiteInventory) {
							createRENTInvoiceLinesFromOSIA(proxyPL, logProcessing, invoiceHeader, currHelperDates, plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
							//=====================================================================
							// REPLACEMENT
							//---------------------------------------------------------------------
							createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDate);
						} else {
							// no on site inventory is received for this product
							showWarningMessage(proxyPL, logProcessing, res.getString("On_Site_Inventory") + " " + plpc.getProduct().getCode() + ", " + " " + 
								res.getString("Size") + " " + plpc.getSizeDefinition().getCode() + ", " + " " + res.getString("Finishing_Method") + " " + plpc.getFinishingMethod().getCode());
						}
					}

					// rent for pool items which were not returned after a number of weeks
					boolean rentForNonReturnedPool = plpc.getInventoryBillingType() == 4 && plpc.getChargeRentNoReturnPoolAfterWeeks() > 0 && 
							(plpc.getProduct().getTypeOfMerchandise() == 2 ||
							plpc.getProduct().isUniquePoolItem()) && plpc.isCodeUniquely();
					if ((plpc.getProduct().getTypeOfMerchandise() == 2 || (plpc.getProduct().getTypeOfMerchandise() == 1 && rentForNonReturnedPool )) && plpc.getBillingMethod() == 3 && 
					(plpc.getInventoryBillingType() == 1 || (plpc.getInventoryBillingType() == 2 && invoiceHeader.getCustomer().getGarmentRentSpecification() == 4) || rentForNonReturnedPool)) {

						// Break down PLPC into sizes
						if (plpc.getSizeDefinition().getCode().equals("*")) {
							// The SQ item lines are the source unless BDE or RENTBASEDONMAX
							// applies without non-returned pool rent; then the SQ max item lines
							// are used.
							ArrayList dummyPLPCs = getDummyPLPCLinesFromSQ(proxyPL, logProcessing, invoiceHeader, plpc, ((!hasBDE && !hasRENTBASEDONMAX) || rentForNonReturnedPool) ? sqItemLines : sqMaxItemLines, priceLists, discountLists, 2, plpcLines);
							if (dummyPLPCs != null) {
								Iterator itDummy = dummyPLPCs.iterator();
								ProductListPerCustomer dummyPLPC;
								while (itDummy.hasNext()) {
									dummyPLPC = (ProductListPerCustomer)itDummy.next();
									Hashtable allActiveRENTPricesPerDateForSize = new Hashtable();
									Hashtable allActiveREPLACEMENTPricesPerDateForSize = new Hashtable();
									buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize);
									if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
										buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDateForSize);
									}

									//=====================================================================
									// RENT
									//---------------------------------------------------------------------
									if ((!hasBDE && !hasRENTBASEDONMAX) || rentForNonReturnedPool) {
										createRENTInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), dummyPLPC, sqItemLines, 
											deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, deliveredAmtIncludingNoChargeCC, startYearCorrections, 
											startWeekCorrections, endYearCorrections, endWeekCorrections, sqItemLinesForAdvance, priceLists, endDateCorrections, sizesInvoicedPerCPFM);
									} else if (plpc.getInventoryBillingType() == 1 && 
										(invoiceHeader.getInvoiceFrequency().getID() == 0 || directInvoiceAllServices || invoiceHeader.getCustomer().getGarmentRentSpecification() != 1) && 
										invoiceHeader.getNextPeriodStartDate() == null) {
										createRENTInvoiceLinesFromSQMaxItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), dummyPLPC, sqMaxItemLines, allActiveRENTPricesPerDateForSize, alreadyBilledQtyPerWeek);
									}

									//=====================================================================
									// REPLACEMENT
									//---------------------------------------------------------------------
									if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
										createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, dummyPLPC, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDateForSize);
									}
									allActiveRENTPricesPerDateForSize.clear(); allActiveRENTPricesPerDateForSize = null;
									allActiveREPLACEMENTPricesPerDateForSize.clear(); allActiveREPLACEMENTPricesPerDateForSize = null;
								}
							}
						}

						// && binds tighter than ||, so this reads (!hasBDE && !hasRENTBASEDONMAX)
						// || rentForNonReturnedPool. That is the same test used for the per-size
						// dummy lines above.
						if (!hasBDE && !hasRENTBASEDONMAX || rentForNonReturnedPool) {
							//=====================================================================
							// RENT
							//---------------------------------------------------------------------
							createRENTInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), plpc, sqItemLines, 
								deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, deliveredAmtIncludingNoChargeCC, startYearCorrections, 
								startWeekCorrections, endYearCorrections, endWeekCorrections, sqItemLinesForAdvance, priceLists, endDateCorrections, sizesInvoicedPerCPFM);

						} else if (plpc.getInventoryBillingType() == 1 && 
								(invoiceHeader.getInvoiceFrequency().getID() == 0 || directInvoiceAllServices || invoiceHeader.getCustomer().getGarmentRentSpecification() != 1) && 
								invoiceHeader.getNextPeriodStartDate() == null) {
							createRENTInvoiceLinesFromSQMaxItem(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), plpc, sqMaxItemLines, allActiveRENTPricesPerDate, alreadyBilledQtyPerWeek);
						} else if (plpc.getInventoryBillingType() == 1) {
							showDebugMessage(proxyPL, logProcessing, 4, "No rent lines generated either because InventoryBillingType of the productlistpercustomer is not set to 'Real Quantity'  " + 
								"OR NextPeriodStartDate is not filled " +
								"OR (it is not a Direct invoice and customer is set on Products per Wearer) !");
						}

						if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
							//=====================================================================
							// REPLACEMENT
							//---------------------------------------------------------------------
							createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDate);
						}
					}
								
					//=====================================================================
					// GARMENT
					//---------------------------------------------------------------------
					// BM1 with changes per week and fixed wearers
					if ((plpc.getProduct().getTypeOfMerchandise() == 2) && plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek() && plpc.isBm1FixedWearers()) {
						// In advance, rent uses the week ends of the next period. In arrear, it
						// uses all helperDates, without the cut-off filtering applied to
						// currHelperDates.
						if (invoiceHeader.getNextPeriodStartDate() != null) {
							ArrayList nextHelperDates = ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
							showDebugMessage(proxyPL, logProcessing, 3, "process PLPCFixedWearers in advance");
							createRENTInvoiceLinesFromFixedWearers(proxyPL, logProcessing, invoiceHeader, nextHelperDates, plpc, allActiveRENTPricesPerDate);
						} else {
							showDebugMessage(proxyPL, logProcessing, 3, "process PLPCFixedWearers in arrear");
							createRENTInvoiceLinesFromFixedWearers(proxyPL, logProcessing, invoiceHeader, helperDates, plpc, allActiveRENTPricesPerDate);
						}
					}

					//=====================================================================
					// GARMENT
					//---------------------------------------------------------------------
					// BM1, where several changes per week can be seen.
					if ((plpc.getProduct().getTypeOfMerchandise() == 2) && (plpc.getBillingMethod() == 1) && plpc.isChangesPerWeek() && !plpc.isBm1FixedWearers()) {
						// collect the distinct changes per week of the SQ garment sets
						ArrayList acw = new ArrayList();
						Iterator itSQSetLines = sqSetLines.iterator();
						SQSetInCirculation sqSetInCirculation;
						while (itSQSetLines.hasNext()) {
							sqSetInCirculation = (SQSetInCirculation)itSQSetLines.next();
							// process only SQSetInCirculation with changes per week defined
							if (sqSetInCirculation.getChangesPerWeek() > 0) {
								Integer icw = Integer.valueOf(sqSetInCirculation.getChangesPerWeek());
								if (!acw.contains(icw)) {
									acw.add(icw);
								}
							}
						}
						// now process all changes per week
						Iterator itcw = acw.iterator(); int changesPerWeek;
						while (itcw.hasNext()) {
							changesPerWeek = ((Integer)itcw.next()).intValue();
							showDebugMessage(proxyPL, logProcessing, 5, "ChangesPerWeek=" + changesPerWeek);
							// This mutates the plpc. After the loop it keeps the last number of
							// changes per week.
							plpc.setNumberWashesSpecialTreatment(changesPerWeek);
							buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDate);
							buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDate);

							//=====================================================================
							// PRICES
							//---------------------------------------------------------------------
							plpc.setCurrentPrice(2, pdPrices.findChangesPerWeekPrice(2, changesPerWeek, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), false));
							
							// dummy plpc lines per size based on SQ Garment Sets
							if (plpc.getSizeDefinition().getCode().equals("*")) {
								ArrayList dummyPLPCs = getDummyPLPCLinesFromSQSet(proxyPL, logProcessing, invoiceHeader, plpc, sqSetLines, changesPerWeek, priceLists, discountLists, 2);
								if (dummyPLPCs != null) {
									Iterator itDummy = dummyPLPCs.iterator();
									ProductListPerCustomer dummyPLPC;
									while (itDummy.hasNext()) {
										dummyPLPC = (ProductListPerCustomer)itDummy.next();
										showDebugMessage(proxyPL, logProcessing, 5, "determine for Size=" + dummyPLPC.getSizeDefinition().getCode());
											
										Hashtable allActiveRENTPricesPerDateForSize = new Hashtable();
										Hashtable allActiveREPLACEMENTPricesPerDateForSize = new Hashtable();
										buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize);
										buildPriceListsPerDate(invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDateForSize);
										// clean the Hashtables which were filled with previous calculation
										deliveredAmtIncludingNoChargePerPrice.clear(); deliveredAmtPerDelSchemePerPrice.clear();
										deliveredAmtIncludingNoChargeCC = getDeliveredAmtIncludingNoCharge(proxyPL, logProcessing, dummyPLPC, deliveryNotes, true, allActiveRENTPricesPerDateForSize, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
										
										String strPrice = "Price=" + dummyPLPC.getCurrentPriceValue(2);
										// This builds debug text only and does not affect the
										// invoice lines.
										if (invoiceHeader.getInvoiceFrequency().getID() == 115)
											strPrice = "Price/month=" + transformInMonthlyPrice(dummyPLPC.getCurrentPriceValue(2), invoiceHeader, 4.33);
										else if (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
											strPrice = "Price/month=" + dummyPLPC.getCurrentPriceValue(2);
										showDebugMessage(proxyPL, logProcessing, 5, strPrice);  												
										createRENTInvoiceLinesFromSQSet(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), dummyPLPC, changesPerWeek, sqSetLines, 
											deliveredAmtIncludingNoChargeCC, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, startYearCorrections, startWeekCorrections, 
											endYearCorrections, endWeekCorrections, priceLists, sizesInvoicedPerCPFM);

										//=====================================================================
										// REPLACEMENT
										//---------------------------------------------------------------------
										createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, dummyPLPC, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDateForSize);
										allActiveRENTPricesPerDateForSize.clear(); allActiveRENTPricesPerDateForSize = null;
										allActiveREPLACEMENTPricesPerDateForSize.clear(); allActiveREPLACEMENTPricesPerDateForSize = null;
									}
								}
							}
							// clean the Hashtables which were filled with previous calculation
							deliveredAmtIncludingNoChargePerPrice.clear(); deliveredAmtPerDelSchemePerPrice.clear();
							deliveredAmtIncludingNoChargeCC = getDeliveredAmtIncludingNoCharge(proxyPL, logProcessing, plpc, deliveryNotes, true, allActiveRENTPricesPerDate, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
							
							String strPrice = "Price=" + plpc.getCurrentPriceValue(2);
							if (invoiceHeader.getInvoiceFrequency().getID() == 115)
								strPrice = "Price/month=" + transformInMonthlyPrice(plpc.getCurrentPriceValue(2), invoiceHeader, 4.33);
							else if (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
								strPrice = "Price/month=" + plpc.getCurrentPriceValue(2);
							showDebugMessage(proxyPL, logProcessing, 5, strPrice);  												
							createRENTInvoiceLinesFromSQSet(proxyPL, logProcessing, invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), plpc, changesPerWeek, sqSetLines, deliveredAmtIncludingNoChargeCC, 
								deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, priceLists, sizesInvoicedPerCPFM);

							//=====================================================================
							// REPLACEMENT
							//---------------------------------------------------------------------
							createREPLACEAndAUTOInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryNotes, allActiveREPLACEMENTPricesPerDate);
						}
					}

					//=====================================================================
					// LOSSES
					//---------------------------------------------------------------------
					if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && invoiceHeader.getCustomer().isChargeLossCharge() && plpc.getBillingMethod() != 5 && plpc.getProduct().getTypeOfMerchandise() != 1) {
					
						// When the customer charges depreciation losses and the product has a
						// depreciation scheme, the selected lines are removed from the caller's
						// own wInvLines list, not from a copy. Later products in plpcLines and the
						// regular loss processing no longer see them, so the order of plpcLines
						// decides which product claims a wearer inventory line. Without
						// depreciation, wInvLinesDepreciation is the same list object as
						// wInvLines.
						ArrayList wInvLinesDepreciation = wInvLines;
						if (invoiceHeader.getCustomer().isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {
							wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(wInvLines, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);
							// remove all inventory lines to invoice for losses depreciation from regular loss processing
							wInvLines.removeAll(wInvLinesDepreciation);
						}
	
						createLOSSInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpc, wInvLinesDepreciation, true, lossPriceLists, processedWInvLines, defaultCostCenter, processedWINVLinesR, processedDecreaseWinv);
					}

					// rent of loans
					if (hasRELATEDLOANBILLING && invoiceHeader.getInvoiceType() == 1 && !customerHasNonBusinessDay &&
							plpc.getProduct().getTypeOfMerchandise() == 1 && 
							(plpc.getBillingMethod() == 2 || plpc.getBillingMethod() == 4)) {
						// Rent from the delivery variations of this product
						if (deliveryVariations != null && deliveryVariations.size() > 0) {
							// The delivery variations are keyed by product, size and finishing
							// method IDs joined with "*". For example, product 12, size 3 and
							// finishing method 7 give "12*3*7".
							ArrayList deliveryVariationsPerPLPC = (ArrayList)deliveryVariations.get(plpc.getProduct().getID() + "*" + plpc.getSizeDefinition().getID() + "*" + plpc.getFinishingMethod().getID());
							if (deliveryVariationsPerPLPC != null && deliveryVariationsPerPLPC.size() > 0)
								createRentNewLoanInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, deliveryVariationsPerPLPC);
						}
						// Rent from outstanding loans
						if (!plpc.isNotChargeOutstandingLoans())
							createRentOutstandingLoanInvoiceLines(proxyPL, logProcessing, plpc, invoiceHeader, 
								cc != null ? cc : defaultCostCenter, nonBusinessDaysInArrear);
					}
					// These are cleared per product; the next iteration builds new tables.
					if (allActiveRENTPricesPerDate != null)
						allActiveRENTPricesPerDate.clear();
					if (allActiveREPLACEMENTPricesPerDate != null)
						allActiveREPLACEMENTPricesPerDate.clear();
					deliveredAmtIncludingNoChargeCC = null;
					deliveredAmtIncludingNoChargePerPrice = null;
					deliveredAmtPerDelSchemePerPrice = null;
				}
				
				// References are dropped once all products are done.
				priceLists = null;
				discountLists = null;
				replacementPriceLists = null;
			
				if (allActiveRENTPriceListsPerDate != null)
					allActiveRENTPriceListsPerDate.clear();
				if (allActiveREPLACEPriceListsPerDate != null)
					allActiveREPLACEPriceListsPerDate.clear();
				allActiveRENTPriceListsPerDate = null;
				allActiveREPLACEPriceListsPerDate = null;

				weekEndsForPriceDetermination = null;
				allActiveRENTPricesPerDate = null;
				allActiveREPLACEMENTPricesPerDate = null;
			}
		}
	}

	// Create REPLACE, AUTO invoice lines
	private void createREPLACEAndAUTOInvoiceLines(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, ArrayList deliveryNotes,
			Hashtable allActiveREPLACEMENTPricesPerDate ) throws ServerArchipelException {

		// With no notes, nothing is collected and no invoice lines are created.
		if (deliveryNotes == null || deliveryNotes.size() == 0)
			return;

		// report and invoice data per price, for REPLACE and AUTO
		Hashtable costCenterReportLinesReplacePerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesReplacePerPrice = new Hashtable();
		Hashtable costCenterReportLinesAutoPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesAutoPerPrice = new Hashtable();
		// invoice line activities per price
		Hashtable invoiceLineActivitiesReplacePerPrice = new Hashtable();
		Hashtable invoiceLineActivitiesAutoPerPrice = new Hashtable();

		Iterator it = deliveryNotes.iterator();
		while (it.hasNext()) {
			PackingNote packingNote = (PackingNote) it.next();

			// free of charge packing note: drop its lines
			if (packingNote.getFreeOfChargeReason() != null) {
				// This changes the shared packing note. On later passes over the same notes its
				// lines are null, and the null check below skips it.
				packingNote.setAllPackingNoteLines(null);
				continue;
			}

			// is this plpc active on the delivery date of the packing note?
			if (!plpc.isActive(packingNote.getDeliveryDate())) continue;

			// This can be null after a free of charge note was cleared.
			if (packingNote.getAllPackingNoteLines() == null)
				continue;

			Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
			while (itLines.hasNext()) {
				PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
				if (pnLine.getDbFlag() == 'D') // line already used by another plpc, counted as deleted record, so skip it
					continue;

				// only lines with the same product, size (unless the plpc size is "*") and finishing method
				if (plpc.getProduct().getID() != pnLine.getProduct().getID()
				|| (plpc.getSizeDefinition().getID() != pnLine.getSizeDefinition().getID() && !plpc.getSizeDefinition().getCode().equals("*"))
				|| plpc.getFinishingMethod().getID() != pnLine.getFinishingMethod().getID())
					continue;

				// The replacement price depends only on the note's delivery date, so every line of
				// one note gets the same price.
				double replacementPrice = getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveREPLACEMENTPricesPerDate);
				updateReplaceAndAuto(plpc, packingNote, pnLine, costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice,
						costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, replacementPrice, invoiceLineActivitiesReplacePerPrice,
						invoiceLineActivitiesAutoPerPrice);
				// Marking the line 'D' makes the check above skip it on later passes, so each
				// packing note line is counted for one plpc only. The first plpc to match it keeps
				// it, so the order of calls over the same notes decides which plpc bills it.
				pnLine.setDbFlag('D');// mark the line as used

			} // while (itLines.hasNext())

		} // while (it.hasNext())

		// Now proceed in creating the invoice lines
		createReplaceAndAutoLines(proxyPL, logProcessing, plpc, invoiceHeader,
				costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice,
				costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice,
				invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);

		// release the tables for garbage collection
		costCenterReportLinesReplacePerPrice.clear();
		costCenterInvoiceLinesReplacePerPrice.clear();
		costCenterReportLinesAutoPerPrice.clear();
		costCenterInvoiceLinesAutoPerPrice.clear();
		costCenterReportLinesReplacePerPrice = null;
		costCenterInvoiceLinesReplacePerPrice = null;
		costCenterReportLinesAutoPerPrice = null;
		costCenterInvoiceLinesAutoPerPrice = null;
	}
 /**
  * Verify Delivery notes for rent and create invoice lines
  * @param proxyPL Progress listener for the progress bar
  * @param logProcessing Log file writer
  * @param invoiceHeader Current invoice
  * @param helperDates All relevant dates
  * @param plpc Product records
  * @param deliveryNotes All delivery lines of the specified plpc
  * @param visitDates All visit dates
  * @param deliveryDates Dates that fall on a delivery week, used for minimum frequency 4
  * @param defaultCostCenter Cost centre for Excess charge and for minimum quantity lines
  * @param allActiveRENTPricesPerDate Rent prices per date
  * @param allActiveREPLACEMENTPricesPerDate Replacement prices per date
  * @param saturdayHelperDates Dates used for excess charge
  * @param onlyExcessLine True if only the excess line is to be created
  * @param plpcLines Product lines
  * @param priceLists Active price lists
  * @param nonBusinessDaysInArrear Days that are skipped in the rent calculation
  * @throws ServerArchipelException
  */
    private void createRENTInvoiceLinesFromDN (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList helperDates, ProductListPerCustomer plpc
                                    , ArrayList deliveryNotes, ArrayList visitDates, HashSet deliveryDates, CostCenter defaultCostCenter, Hashtable allActiveRENTPricesPerDate
                                    , Hashtable allActiveREPLACEMENTPricesPerDate, ArrayList saturdayHelperDates, boolean onlyExcessLine, ArrayList plpcLines, ArrayList priceLists, ArrayList nonBusinessDaysInArrear) throws ServerArchipelException {

        // This stays null for frequencies other than 1, 2, 4 and 5, or for 4 without
        // deliveryDates. Null sends the run down the whole-period path below, which applies no
        // minimum.
        ArrayList datesToCalculate = null;
        // Both flags need opposite values of hasBM2Excess, so they are never true together.
        boolean chargeExcess         = hasBM2Excess && plpc.getChargeExcess() != 0;
        boolean chargeMinSplitOnCC   = !hasBM2Excess && invoiceHeader.getCustomer().getSplitInvoices() == 2 && plpc.getMinimumQuantity() == 0;//2: on cost center

        // Frequency 5 needs a delivery scheme. Without one, the plpc itself is switched to
        // frequency 4, so the rest of this method and later users of plpc see 4.
        if (plpc.getMinFrequency() == 5 && plpc.getDeeDeliveryScheme() == null) {

            showWarningMessage(proxyPL, logProcessing, "Customer " + invoiceHeader.getCustomer().getNumber() + ": No delivery scheme is set in product list per customer for product" + plpc.getProduct().getCode() + ", size " + plpc.getSizeDefinition().getCode() + ", finishing method " + plpc.getFinishingMethod().getCode() + ".");
            plpc.setMinFrequency(4);
        }

        switch (plpc.getMinFrequency()) {

            case 1:
                // Cloned so the in-place sort below leaves helperDates untouched.
                datesToCalculate = (ArrayList) helperDates.clone();
                break;
            case 2:
                datesToCalculate = visitDates;
                break;
            case 4:
                // A HashSet has no order, so it is copied into a list that can be sorted.
                datesToCalculate = deliveryDates == null?null:new ArrayList(deliveryDates);
                break;
            case 5:
                datesToCalculate = helperDates;
                break;
        }

        // -999 marks "no price". It is checked before pricing amounts. After the loop rentPrice
        // holds the price of the last processed date, and the excess line is priced with it.
        double rentPrice = -999, rentPriceForExcess = -999;
        // Charging excess overrides the frequency choice entirely.
        if (chargeExcess) datesToCalculate = saturdayHelperDates;

        //Sort array list from old to new dates
        if (datesToCalculate != null) Collections.sort(datesToCalculate);

        int delAmount = 0;
        Hashtable costCenterReportLinesPerPrice                     = new Hashtable();
        Hashtable costCenterInvoiceLinesPerPrice                    = new Hashtable();

        Hashtable costCenterReportLinesReplacePerPrice              = new Hashtable();
        Hashtable costCenterInvoiceLinesReplacePerPrice             = new Hashtable();

        Hashtable costCenterReportLinesAutoPerPrice                 = new Hashtable();
        Hashtable costCenterInvoiceLinesAutoPerPrice                = new Hashtable();

        ArrayList costCenterReportLinesExcess                       = new ArrayList();
        ArrayList costCenterInvoiceLinesExcess                      = new ArrayList();


        Hashtable invoiceLineActivitiesReplacePerPrice              = new Hashtable();
        Hashtable invoiceLineActivitiesAutoPerPrice                 = new Hashtable();

        Date startDate = null;

        double discount = plpc.getCurrentDiscountValue(2);
        int minQuantityForInvoice = plpc.getMinimumQuantity();

        ArrayList minQuantityPerCC = null;
        HashMap<String, Integer> minQuantityPerCCPerYearWeek = new HashMap<String, Integer>();
        // Per-cost-center minimums apply only with split mode 2 and no fixed minimum. The call
        // also fills minQuantityPerCCPerYearWeek, keyed "costCenterID*year*week".
        if (chargeMinSplitOnCC && datesToCalculate != null) {

            minQuantityPerCC = pdRentalQuantityAdjustment.getRQAtoInvoicePerCostCenter(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), datesToCalculate, -1, minQuantityPerCCPerYearWeek);
        }

        if (datesToCalculate == null) {

            // With no dates, one pass covers all delivery notes from a null start up to the
            // invoice end date.
            delAmount = createCostLinesFromDN(proxyPL, logProcessing, plpc, deliveryNotes, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, startDate, invoiceHeader.getEndDate(),
                        costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate,
                        false, 0, 0, false, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice, null);
            minQuantityForInvoice = 0;
        }
        else {

            int refYear = 0;
            int year, week;

            Iterator it = datesToCalculate.iterator();
            Date date;

            double replacementPrice;
            HashMap<Integer, Integer> amountsPerWeek = new HashMap<Integer, Integer>();

            while (it.hasNext()) {

                date = (Date) it.next();

                // Skipped days never become startDate, so deliveries on a non-business day fall
                // into the window of the next processed date.
                if (nonBusinessDaysInArrear != null && nonBusinessDaysInArrear.contains(date)) continue;

                year = ABSUtil.getYearNumberOfWeek(date);
                week = ABSUtil.getWeekNumber(date);

                // By default a date counts when the plpc is active on it. For frequency 5, the
                // delivery scheme decides instead.
                boolean isWeekDeliveryWeek = plpc.isActive(date);
                if (plpc.getMinFrequency() == 5) { //Delivery scheme

                    isWeekDeliveryWeek = deliverySchemeProcedures.isWeekDeliveryWeek(year, week, plpc.getDeeDeliveryScheme().getFrequency(), plpc.getDeeDeliveryScheme().getOffsetWeek());
                    if (!isWeekDeliveryWeek) showDebugMessage(proxyPL, logProcessing, 4, "Week " + week + "/" + year + " is not a delivery week for delivery scheme " + plpc.getDeeDeliveryScheme().getCode());
                }
                if (!isWeekDeliveryWeek) continue;

                replacementPrice = getPriceAtWeekend(date, allActiveREPLACEMENTPricesPerDate);

                rentPrice = getPriceAtWeekend(date, allActiveRENTPricesPerDate);

                //Check if an amount is already billed
                if (!hasBM2Excess && refYear != year) {

                    refYear = year;
                    amountsPerWeek = pdInvoiceLine.getBilledAmountRentGenerated(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID()
                                                                               , plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), refYear);
                }

                int alreadyBilledAmount = 0;
                // Earlier billing is subtracted only for frequencies 1 and 5, and is looked up by
                // week number alone within the loaded year.
                if ((plpc.getMinFrequency() == 1 || plpc.getMinFrequency() == 5) && !amountsPerWeek.isEmpty() && amountsPerWeek.get(week) != null) alreadyBilledAmount = amountsPerWeek.get(week).intValue();

                if (alreadyBilledAmount != 0) showDebugMessage(proxyPL, logProcessing, 4, "Amount " + alreadyBilledAmount + " for product ID " + plpc.getProduct().getID() + " size definition ID " + plpc.getSizeDefinition().getID() + " finishing method ID " + plpc.getFinishingMethod().getID() + " customer ID " + invoiceHeader.getCustomer().getID() + " week " + week + " year " + year);

                int minQuantity = 0, minQuantityForExcess = 0;
                ArrayList priceAndMinQuantity = null;
                if (chargeExcess) {

                    if (plpc.getChargeExcess() == 2 && !plpc.isAlreadyInvoiced()) priceAndMinQuantity = getPriceAndMinQuantityOnPlpcChargedOverAllSizes(proxyPL, logProcessing, plpc, plpcLines, date, priceLists);

                    minQuantity = plpc.getMinimumQuantity();

                    if (minQuantity == 0) { //Get RQA as min quantity

                        // The excess minimum looks up RQA with -1 in place of the finishing method
                        // ID.
                        int rqaQuantity = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), -1, date, -1, -1, true);
                        // Example: turnaround 80 and RQA 26 give 20.8, which rounds to 21.
                        minQuantity = (int) Math.round(plpc.getMinimumTurnAround() * rqaQuantity / 100.0);
                        showDebugMessage(proxyPL, logProcessing, 3, "ChargeExcess= yes, RQAQuantity = " + rqaQuantity + ", minQuantity" + minQuantity + " ,date= " + date);

                    }
                }

                // Pricing over all sizes wins when it returns values: index 0 is the price and
                // index 1 the minimum quantity.
                if (priceAndMinQuantity != null && priceAndMinQuantity.size() > 0) {

                    rentPriceForExcess      = (Double)  priceAndMinQuantity.get(0);
                    minQuantityForExcess    = (Integer) priceAndMinQuantity.get(1);
                }
                else if (chargeExcess && !plpc.isAlreadyInvoiced()) {

                    minQuantityForExcess = minQuantity;
                    rentPriceForExcess = rentPrice;
                }

                // Minimum difference lines are always booked on the default cost center.
                CostCenter lastCostCenter = defaultCostCenter;
                int deliveredAmount = 0;
                // With hasBM2Excess and no excess charge, no delivery lines are built and
                // deliveredAmount stays 0.
                if (plpc.getChargeExcess() != 0 || !hasBM2Excess) deliveredAmount = createCostLinesFromDN(proxyPL, logProcessing, plpc, deliveryNotes, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, startDate, date,
                                                                                                          costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice,
                                                                                                          allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate, chargeExcess, minQuantity, rentPrice, onlyExcessLine, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice, lastCostCenter);

                // Only delivery above the minimum is excess, booked on the default cost center.
                // Example: delivered 130 with minimum 100 books 30.
                if (chargeExcess && !plpc.isAlreadyInvoiced() && deliveredAmount > minQuantityForExcess) {

                    insertOrUpdateCostCenterReport(costCenterReportLinesExcess, defaultCostCenter, date, deliveredAmount - minQuantityForExcess);
                    insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesExcess, defaultCostCenter, deliveredAmount - minQuantityForExcess);
                }

                // The auto lines accumulate over all dates processed so far at this date's
                // replacement price.
                ArrayList costCenterReportLinesAuto = (ArrayList) costCenterReportLinesAutoPerPrice.get(replacementPrice);
                if (costCenterReportLinesAuto == null) costCenterReportLinesAuto = new ArrayList();
                int autoReplaceAmount = (int) processCostCenterReport(costCenterReportLinesAuto, 0, 0, 0);

                /*
                 * For minimum frequency 4 the minimum quantity is only checked
                 * when the delivered amount exceeds the automatic replacement amount
                 */
                boolean checkMin = plpc.getMinFrequency() != 4 || (plpc.getMinFrequency() == 4 && deliveredAmount > autoReplaceAmount);

                // When checkMin is false and excess is off, minQuantity stays 0, so this date gets
                // no minimum line.
                if (checkMin && !chargeExcess && minQuantityPerCC == null) {

                    minQuantity = plpc.getMinimumQuantity();

                    if (minQuantity == 0) { //Get RQA as min quantity

                        int rqaQuantity = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), date, -1, -1, true);
                        // Without hasBM2Excess, the fraction goes through ABSUtil.roundUp rather
                        // than Math.round.
                        if (hasBM2Excess) minQuantity = (int) Math.round(plpc.getMinimumTurnAround() * rqaQuantity / 100.0);
                        else minQuantity = (int) ABSUtil.roundUp(plpc.getMinimumTurnAround() * rqaQuantity / 100.0);
                        // This sum grows only for dates that take the RQA minimum. With a fixed
                        // minimum it keeps its starting value.
                        minQuantityForInvoice += minQuantity;

                    }
                }

                // Frequency 1 matches any date in the report's week; the other frequencies match
                // only on the report's dummy date. A cost center below its minimum is raised to it
                // and the shortfall is invoiced. A missing cost center gets a new line for the
                // full minimum, but only when that minimum is above 0.
                if (minQuantityPerCC != null) { //Add reports, which do not exist in the database, for the difference (min quantity - quantity)

                    Iterator itMin = minQuantityPerCC.iterator();
                    while (itMin.hasNext()) {

                        CostCenterReport minCostCenterReport = (CostCenterReport) itMin.next();
                        if (minCostCenterReport.getYear() == year && minCostCenterReport.getWeek() == week && (plpc.getMinFrequency() == 1 || ABSUtil.compareSQLDates(date, minCostCenterReport.getDummyDate()) == 0)) {

                            // Example: turnaround 90 and quantity 47 give 42.3, which rounds to
                            // 42.
                            int minQty = (int) Math.round(plpc.getMinimumTurnAround() * (int) minCostCenterReport.getQuantity() / 100.0);

                            //For minimum frequency 2, use the minimum quantity per cost center, year and week when available
                            if (plpc.getMinFrequency() == 2 && minQuantityPerCCPerYearWeek != null && minQuantityPerCCPerYearWeek.get(minCostCenterReport.getCostCenter().getID() + "*" + year + "*" + week) != null) {

                                minQty = (int) Math.round(plpc.getMinimumTurnAround() * minQuantityPerCCPerYearWeek.get(minCostCenterReport.getCostCenter().getID() + "*" + year + "*" + week).intValue() / 100.0);
                            }

                            ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(rentPrice);
                            if (costCenterReportLines == null) costCenterReportLines = new ArrayList();

                            boolean foundCC = false;
                            Iterator itCC = costCenterReportLines.iterator();
                            while (itCC.hasNext()) {

                                CostCenterReport costReportInfo = (CostCenterReport) itCC.next();
                                if (costReportInfo.getCostCenter().getID() == minCostCenterReport.getCostCenter().getID() && costReportInfo.getYear() == year && costReportInfo.getWeek() == week) {

                                    if (costReportInfo.getQuantity() < minQty) {

                                        insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, minCostCenterReport.getCostCenter(), minQty - costReportInfo.getQuantity(), rentPrice, 0, true);
                                        costReportInfo.setQuantity(minQty);
                                    }

                                    foundCC = true;
                                }
                            }

                            if (!foundCC && minQty > 0) {

                                minCostCenterReport.setQuantity(minQty);
                                costCenterReportLines.add(minCostCenterReport);
                                // putIfAbsent stores the list only when this price had none yet.
                                // An existing list is already in the table.
                                costCenterReportLinesPerPrice.putIfAbsent(rentPrice, costCenterReportLines);

                                insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, minCostCenterReport.getCostCenter(), minQty, rentPrice, 0, true);
                            }
                        }
                    }
                }
                else {

                    // Tops delivery up to the minimum left after earlier billing, then subtracts
                    // what this week already holds at this price. Example: min 100, already billed
                    // 20, delivered 50 gives 80; with 50 already in the week's report lines, 30 is
                    // added.
                    double billedQuantity = Math.max(minQuantity - alreadyBilledAmount, deliveredAmount);
                    if ((ArrayList) costCenterReportLinesPerPrice.get(new Double(rentPrice)) != null) {

                        billedQuantity -= processCostCenterReportPerWeek((ArrayList) costCenterReportLinesPerPrice.get(new Double(rentPrice)), week, year);
                    }
                    // A difference line is written only when the remaining minimum exceeds
                    // delivery. A negative delivered amount never gets one.
                    if (!onlyExcessLine && (minQuantity - alreadyBilledAmount) > deliveredAmount && deliveredAmount >= 0) {

                        showDebugMessage(proxyPL, logProcessing, 3, "billedQuantity, " + billedQuantity + " ,minQuantity= " + minQuantity + " ,alreadyBilledAmount = " + alreadyBilledAmount + " ,deliveredAmount = " + deliveredAmount);

                        //Add a line for the difference (min quantity - delivered amount)
                        insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, lastCostCenter, date, billedQuantity, rentPrice, false, 0);
                        insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, lastCostCenter, billedQuantity, rentPrice, 0, true);

                        if (!hasBM2Excess) {

                            if (plpc.getMinFrequency() == 1 || plpc.getMinFrequency() == 5) showDebugMessage(proxyPL, logProcessing, 4, "Already billed " + alreadyBilledAmount + " in " + year + "/" + week);

                            showDebugMessage(proxyPL, logProcessing, 4, "Date: " + date + ", Billed " + billedQuantity + ", Min " + minQuantity + ", Delivered " + deliveredAmount + ", rentPrice=" + rentPrice);
                        }
                    }
                }

                // The next date's delivery window starts here.
                startDate = date;
                delAmount += deliveredAmount;
            }
        }

        // One invoice line is made per distinct rent price. Price -999 still gets a line, but with
        // amount 0.
        if (!onlyExcessLine && costCenterReportLinesPerPrice != null && costCenterReportLinesPerPrice.size() != 0) {

            Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
            Double dPrice;
            double price;
            ArrayList costCenterReportLines, costCenterInvoiceLines;

            while (itCostCenterReportLinesPerPrice.hasNext()) {

                dPrice                  = (Double) itCostCenterReportLinesPerPrice.next();

                costCenterReportLines   = (ArrayList) costCenterReportLinesPerPrice.get(dPrice);
                costCenterInvoiceLines  = (ArrayList) costCenterInvoiceLinesPerPrice.get(dPrice);

                price = dPrice.doubleValue();
                double lineDiscount = discount;

                //If NETPRICEONINVOICE is enabled, then discount shouldn't be used
                if (costCenterReportLines != null && costCenterInvoiceLines != null) {

                    // With net prices, the discount is folded into the price and the line discount
                    // drops to 0.
                    if (isNETPRICEONINVOICE && price != -999) {

                        price = getNETPrice(price, lineDiscount, invoiceHeader.getCustomer().getCurrency().getDecimals());
                        lineDiscount = 0;
                    }

                    // Two extra decimals keep intermediate amounts finer than the invoice
                    // currency.
                    double billQuantity = processCostCenterReport(costCenterReportLines, price, lineDiscount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

                    double notRoundedAmount = 0.0;
                    if (price != -999) notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, lineDiscount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

                    InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, lineDiscount, billQuantity, delAmount, 0, notRoundedAmount, plpc.getProcessBU_ID(), plpc);
                    invLine.setAllCostCenterReportLines(costCenterReportLines);
                    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                    // Every price line carries the same total minimum.
                    invLine.setMinQuantity(minQuantityForInvoice);
                }
            }
        }

        if (costCenterReportLinesExcess.size() > 0 && costCenterInvoiceLinesExcess.size() > 0) {

            double billQuantity = processCostCenterReport(costCenterReportLinesExcess, rentPrice, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

            double notRoundedAmount = 0.0;
            if (rentPrice != -999) notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLinesExcess, rentPrice, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

            // With charge-excess mode 2 the excess covers all sizes, so no size definition is set.
            InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], invoiceHeader, plpc.getProduct(), plpc.getChargeExcess() != 2?plpc.getSizeDefinition():null, plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), rentPriceForExcess, discount, billQuantity, delAmount, 0, notRoundedAmount, plpc.getProcessBU_ID(), plpc);
            invLine.setInvoiceLineSubType(43); //Rent Excess
            invLine.setAllCostCenterReportLines(costCenterReportLinesExcess);
            invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesExcess);
        }

        //Calculate REPLACEMENT and AUTO invoice lines
        if (!onlyExcessLine) createReplaceAndAutoLines(proxyPL, logProcessing, plpc, invoiceHeader, costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);

        costCenterReportLinesPerPrice.clear();
        costCenterInvoiceLinesPerPrice.clear();

        costCenterReportLinesReplacePerPrice.clear();
        costCenterInvoiceLinesReplacePerPrice.clear();

        costCenterReportLinesAutoPerPrice.clear();
        costCenterInvoiceLinesAutoPerPrice.clear();

        costCenterReportLinesPerPrice = null;
        costCenterInvoiceLinesPerPrice = null;

        costCenterReportLinesReplacePerPrice = null;
        costCenterInvoiceLinesReplacePerPrice = null;

        costCenterReportLinesAutoPerPrice = null;
        costCenterInvoiceLinesAutoPerPrice = null;
    }

	private void createReplaceAndAutoLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Hashtable costCenterReportLinesReplacePerPrice, Hashtable costCenterInvoiceLinesReplacePerPrice, Hashtable costCenterReportLinesAutoPerPrice, Hashtable costCenterInvoiceLinesAutoPerPrice, Hashtable invoiceLineActivitiesReplacePerPrice, Hashtable invoiceLineActivitiesAutoPerPrice) throws ServerArchipelException {
		// The three per-price tables are read with the same Double price key. A key missing from
		// the invoice or activity table yields null, and that null is passed on.
		if (isInvoiceLineTypeDefined(7) && costCenterReportLinesReplacePerPrice != null && costCenterReportLinesReplacePerPrice.size() != 0) {
			//create replacement invoice line
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesReplacePerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				Double dPrice = ((Double)itCostCenterReportLinesPerPrice.next());
				double price = dPrice.doubleValue();
				double discount = 0;
				ArrayList costCenterReportLinesReplace = (ArrayList)costCenterReportLinesReplacePerPrice.get(dPrice);
				ArrayList costCenterInvoiceLinesReplace = (ArrayList)costCenterInvoiceLinesReplacePerPrice.get(dPrice);
				ArrayList invoiceLineActivitiesReplace = (ArrayList)invoiceLineActivitiesReplacePerPrice.get(dPrice);
				// Intermediate amounts use two decimals more than the currency, for example 4 for
				// a 2-decimal currency. Replacement lines use a price factor of 1.
				double billQuantity = processCostCenterReport(costCenterReportLinesReplace, price, discount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2);
				double notRoundedAmount=0;
				// At price -999.0 the amount stays 0, but the activities are still repriced below.
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLinesReplace, price, discount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,1);
				}
				processInvoiceLineActivitiesPerProc(invoiceLineActivitiesReplace, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1);//update price 
				
				// The int quantity truncates, so a billQuantity of 12.7 gives 12.
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[7], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, billQuantity, (int)billQuantity,0
						, notRoundedAmount, plpc.getProcessBU_ID(), plpc);
				invLine.setParentInvoiceLineType(invoiceLineTypes[1]);
				invLine.setAllCostCenterReportLines(costCenterReportLinesReplace);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesReplace);
				// Per-BU activity lines are only created when hasMoreBU reports true.
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesReplace);
				if (hasMoreBU) {
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesReplace, invLine);
				}
			}
		}

		if (isInvoiceLineTypeDefined(8) && costCenterReportLinesAutoPerPrice != null && costCenterReportLinesAutoPerPrice.size() != 0) {
			Iterator itCostCenterReportLinesAutoPerPrice = costCenterReportLinesAutoPerPrice.keySet().iterator();
			while (itCostCenterReportLinesAutoPerPrice.hasNext()) {
				Double dPrice = ((Double)itCostCenterReportLinesAutoPerPrice.next());
				double price = dPrice.doubleValue();
				double discount = 0;
				ArrayList costCenterReportLinesAuto = (ArrayList)costCenterReportLinesAutoPerPrice.get(dPrice);
				ArrayList costCenterInvoiceLinesAuto = (ArrayList)costCenterInvoiceLinesAutoPerPrice.get(dPrice);
				ArrayList invoiceLineActivitiesAuto = (ArrayList)invoiceLineActivitiesAutoPerPrice.get(dPrice);
				
				// Auto-replacement lines scale by the finishing method's price factor, unlike
				// replacement lines.
				double billQuantity = processCostCenterReport(costCenterReportLinesAuto, price, discount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount=0;
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLinesAuto, price, discount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
				}
				// Here the currency decimals are passed without the +2 used for the other steps.
				processInvoiceLineActivitiesPerProc(invoiceLineActivitiesAuto, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());//update price 
				
				// The int quantity is filled only when the customer delivers the replacement
				// quantity; otherwise it is 0.
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[8], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, billQuantity, plpc.isDeliverReplaceQty()?(int)billQuantity:0,0
						, notRoundedAmount, plpc.getProcessBU_ID(), plpc);
				invLine.setParentInvoiceLineType(invoiceLineTypes[1]);
				invLine.setAllCostCenterReportLines(costCenterReportLinesAuto);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesAuto);
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesAuto);
				if (hasMoreBU) {
					createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesAuto, invLine);
				}
			}
		}
	}

	private int createCostLinesFromDN(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc, ArrayList deliveryNotes, Hashtable costCenterReportLinesPerPrice, Hashtable costCenterInvoiceLinesPerPrice, java.sql.Date startDate, java.sql.Date endDate, Hashtable costCenterReportLinesReplacePerPrice, Hashtable costCenterInvoiceLinesReplacePerPrice, Hashtable costCenterReportLinesAutoPerPrice, Hashtable costCenterInvoiceLinesAutoPerPrice, Hashtable allActiveRENTPricesPerDate, Hashtable allActiveREPLACEMENTPricesPerDate, boolean chargeExcess, int minQuantity, double rentPrice, boolean onlyExcessLine, Hashtable invoiceLineActivitiesReplacePerPrice, Hashtable invoiceLineActivitiesAutoPerPrice, CostCenter lastCostCenter) throws ServerArchipelException {
		int delAmount = 0;
		Iterator it = deliveryNotes.iterator();
		while (it.hasNext()) {
			PackingNote packingNote = (PackingNote)it.next();

			// Clearing the lines of a free-of-charge note means any later pass over the same note
			// stops at the null-lines check.
			if (packingNote.getFreeOfChargeReason() != null) {
				packingNote.setAllPackingNoteLines(null);
				continue;
			}
							
			if (!plpc.isActive(packingNote.getDeliveryDate())) {
				continue;
			}
			// startDate is exclusive and endDate is inclusive. A note delivered on startDate is
			// skipped, and one delivered on endDate is counted.
			if (startDate != null && ABSUtil.compareSQLDates(startDate, packingNote.getDeliveryDate()) >= 0) {//packingNote.getDeliveryDate()<=startDate
				continue;
			}
			if (ABSUtil.compareSQLDates(packingNote.getDeliveryDate(), endDate) > 0) {
				continue;
			}
			if (packingNote.getAllPackingNoteLines() == null) {
				continue;
			}

			Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
			while (itLines.hasNext()) {
				PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
				if (pnLine.getDbFlag() == 'D') {
					continue;
				}
				if (plpc.getProduct().getID() != pnLine.getProduct().getID()) {
					continue;
				}
				// A size mismatch is tolerated when the customer size code is "*" or
				// getChargeExcess() is 2.
				if (plpc.getSizeDefinition().getID() != pnLine.getSizeDefinition().getID()
						&& !plpc.getSizeDefinition().getCode().equals("*")
						&& plpc.getChargeExcess()!=2
						) {
					continue;
				}
				// Finishing methods only have to match when excess is not charged.
				if (!chargeExcess
						&& plpc.getFinishingMethod().getID() != pnLine.getFinishingMethod().getID()) {
					continue;
				}
				// Billable quantity is the delivered amount minus every no-charge and excluded
				// part, for example 10 delivered - 2 first issue - 3 clean load = 5. Plain int
				// subtraction lets it go below zero if the deductions exceed the delivery.
				int deliveredAmt = pnLine.getDeliveredAmount()-pnLine.getNoChargeFirstIssue()-pnLine.getNoChargeActiveSeason()
								-pnLine.getNoChargeFirstIssueCog()-pnLine.getDeliveredExclExcessQty()
								-pnLine.getNoChargePrevRejected()-pnLine.getNoChargePrevShortage()-pnLine.getNoChargeGDDeliveryForPool()-pnLine.getCleanLoadQty();
				// delAmount counts every matching line, including lines where onlyExcessLine skips
				// the table updates.
				delAmount += deliveredAmt;
				showDebugMessage(proxyPL, logProcessing, 3, "NOTE=" + packingNote.getNoteNumber() + ", QTY=" + deliveredAmt);
				double replacementPrice = getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveREPLACEMENTPricesPerDate);
				// With chargeExcess the caller's rentPrice is kept for every line. Otherwise it is
				// replaced per delivery date, and the last value carries into the next iteration.
				if (!chargeExcess) {
					rentPrice = getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveRENTPricesPerDate);
				}

				boolean skipPLPC = false;
				if (hasBM2Excess && minQuantity == 0 && plpc.getChargeExcess() == 0) {
					skipPLPC = true;
				}
				double qtyDelivered = 0;
				if (!onlyExcessLine) {
					lastCostCenter = packingNote.getDistributionPoint().getCostCenter();
					qtyDelivered = insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), deliveredAmt, rentPrice, chargeExcess, minQuantity);
					insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, packingNote.getDistributionPoint().getCostCenter(), deliveredAmt, rentPrice, deliveredAmt, true, chargeExcess, minQuantity);
	
					updateReplaceAndAuto(plpc, packingNote, pnLine, costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, replacementPrice, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);
				}
				// Marking the line 'D' makes later passes skip it at the flag check above. This
				// happens even when onlyExcessLine is set, so such lines are consumed without
				// reaching the cost-center tables.
				pnLine.setDbFlag('D');
			}
		}
		return delAmount;
	}

	private void updateReplaceAndAuto(ProductListPerCustomer plpc, PackingNote packingNote, PackingNoteLine pnLine, Hashtable costCenterReportLinesReplacePerPrice, Hashtable costCenterInvoiceLinesReplacePerPrice, Hashtable costCenterReportLinesAutoPerPrice, Hashtable costCenterInvoiceLinesAutoPerPrice, double price, Hashtable invoiceLineActivitiesReplacePerPrice, Hashtable invoiceLineActivitiesAutoPerPrice) throws ServerArchipelException {
		// Both replacement and auto-replacement quantities are priced with the replacement price
		// found for the delivery date. Zero quantities add no entries.
		if (plpc.shouldInvoice(7, 0) && pnLine.getReplacementQty() != 0) {
			insertOrUpdateCostCenterReportHT(costCenterReportLinesReplacePerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price, false,0.0);
			insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesReplacePerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getReplacementQty(), price);
			insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesReplacePerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price);
		}
		if (plpc.shouldInvoice(8, 0) && pnLine.getAutoReplacementQty() != 0) {
			insertOrUpdateCostCenterReportHT(costCenterReportLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(), price, false,0.0);
			insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getAutoReplacementQty(), price);
			insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesAutoPerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(), price);
		}
	}

	private void createRENTInvoiceLinesFromSDL(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing
			, InvoiceHeader invoiceHeader, ArrayList helperDates, ProductListPerCustomer plpc
			, Hashtable allActiveRENTPricesPerDate, ArrayList discountLists
			, Hashtable deliveredAmtIncludingNoChargePerPrice, Hashtable deliveredAmtPerDelSchemePerPrice) throws ServerArchipelException {
		// No dates means there is no period to charge, so no lines are created.
		if (helperDates == null || helperDates.size() == 0) {
			return;
		}

		java.sql.Date startDate = (java.sql.Date)helperDates.get(0);
		java.sql.Date endDate = (java.sql.Date)helperDates.get(helperDates.size() - 1);
		// endWeekends is the same list object as helperDates, so the removes and adds below also
		// change the caller's list. This stops once the branch below assigns a new list.
		ArrayList endWeekends = helperDates;
		if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null && previousIH != null && previousIH.getEndDate() != null) {
			if ((ABSUtil.getABSDayOfWeek(previousIH.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5))
					&&
					(
					(ABSUtil.getWeekNumber(startDate) == ABSUtil.getWeekNumber(previousIH.getEndDate()))
					&& endWeekends.contains(startDate)
					)) {
				// startDate is element 0 of the list, so removing index 0 drops exactly the date
				// the contains check matched.
				endWeekends.remove(0);
			}
			if (ABSUtil.compareSQLDates(ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getEndDate()), endDate) != 0
					&& ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5)) {
				endWeekends.add(invoiceHeader.getEndDate());
			}
		} else {
			if (hasBDE && !ABSUtil.containsDate(endWeekends, invoiceHeader.getEndDate())
					&& (ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5))
					&&	ABSUtil.getWeekNumber(invoiceHeader.getNextPeriodStartDate()) != ABSUtil.getWeekNumber(invoiceHeader.getEndDate())
			) {
				endWeekends.add(invoiceHeader.getEndDate());
			}
		}
		//calculate again weekends
		if (hasBDE && invoiceHeader.getNextPeriodStartDate() != null && previousIH != null && previousIH.getNextPeriodStartDate() == null && ABSUtil.getABSDayOfWeek(previousIH.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5)) {
			if ((ABSUtil.getWeekNumber(startDate) == ABSUtil.getWeekNumber(previousIH.getEndDate()))
				&& endWeekends.contains(startDate)) {
				endWeekends.remove(0);
			}
		}
		// For these frequencies the period collapses to endDate. The SDL query then covers a
		// single day, and at most one end weekend is charged.
		if (invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())){
			startDate = endDate;
			// A fresh list is used here, so the caller's helperDates is no longer changed from
			// this point.
			endWeekends = new ArrayList();
			if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null && previousIH != null && previousIH.getEndDate() != null) {
				if (ABSUtil.compareSQLDates(ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getEndDate()), endDate) != 0
						&& ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5)) {
					endWeekends.add(invoiceHeader.getEndDate());
				}
			} else {
				endWeekends.add(endDate);
			}
		}

		showDebugMessage(proxyPL, logProcessing, 3, "process SDL: start date=" + startDate + ", end date=" + endDate);
		ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), startDate, endDate);
		if (standardDeliveryLines == null || standardDeliveryLines.size() == 0) {
			return;
		}
		// remove from the standardDeliveryLines list those that does not include rent quantity
		Iterator it = standardDeliveryLines.iterator();
		// SDLs with no fixed rent quantity are dropped before any pricing.
		while (it.hasNext()) {
			StandardDeliveryLine sdl = (StandardDeliveryLine)it.next();
			if (sdl.getFixedRentQuantity()  == 0) {
				it.remove();
			}
		}

		double discount = plpc.getCurrentDiscountValue(2);
		if (plpc.isRentPriceFrequency()) {
			showDebugMessage(proxyPL, logProcessing, 3, "Rent price frequency");
			createRENTInvoiceLinesFromSDL_PriceFrequency(proxyPL, logProcessing, invoiceHeader
					, endWeekends, plpc, standardDeliveryLines, discount, deliveredAmtPerDelSchemePerPrice
					, (plpc.isStraightEvenExchange()? null : deliveredAmtIncludingNoChargePerPrice));
		} else {
			showDebugMessage(proxyPL, logProcessing, 3, "Rent price no frequency");
			// With size "*" every dummy customer line is invoiced separately, each with its own
			// discount rather than the one read above.
			if (plpc.getSizeDefinition().getCode().equals("*")) {
				ArrayList dummyPLPCs = getDummyPLPCLinesFromSDL_NeglectPrices(proxyPL, logProcessing
					, invoiceHeader, plpc, endWeekends, standardDeliveryLines);
				if (dummyPLPCs != null) {
					it = dummyPLPCs.iterator();
					while (it.hasNext()) {
						ProductListPerCustomer dummyPLPC = (ProductListPerCustomer)it.next();
						createRENTInvoiceLinesFromSDL_PriceNoFrequency(proxyPL, logProcessing, invoiceHeader
								, endWeekends, dummyPLPC, standardDeliveryLines, dummyPLPC.getCurrentDiscountValue(2)
								, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
					}
				}
			} else {
				createRENTInvoiceLinesFromSDL_PriceNoFrequency(proxyPL, logProcessing, invoiceHeader
					, endWeekends, plpc, standardDeliveryLines, discount
					, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
			}
		}
	}

	private void createRENTInvoiceLinesFromSDL_PriceFrequency (ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader, 
			ArrayList helperDates,ProductListPerCustomer plpc,ArrayList standardDeliveryLines,
			double discount,Hashtable deliveredAmtPerDelSchemePerPrice,Hashtable deliveredAmtIncludingNoChargePerPrice) throws ServerArchipelException
	  {
	    Hashtable sdlPerPrice= null;
	    Hashtable sdlPerPricePerFrequency=new Hashtable();
	    int frequency=-1;
	    ArrayList standardDeliveryLinesAndDates=null;	    
	    

	    Iterator itHelperDates=helperDates.iterator();
		while (itHelperDates.hasNext())
		{ 
			Date date = (Date)itHelperDates.next();
		  // The frequency is reset for each date, so the first billable line of every date always
		  // looks up its price.
		  frequency=-1;
		  Iterator itSDL = standardDeliveryLines.iterator();
		  while(itSDL.hasNext())
		  {
		      StandardDeliveryLine sdl = (StandardDeliveryLine)itSDL.next();
		      if (sdl.getDeliveryScheme()==null || !shouldBillRentFromSDL(sdl,date,false))
		    	  continue;

		      // The price is looked up only when the frequency differs from the previous billable
		      // line of the same date. Following lines with the same frequency join the list
		      // chosen for that earlier line.
		      if (frequency==-1 || frequency!=sdl.getDeliveryScheme().getFrequency())
		      {
		    	  frequency=sdl.getDeliveryScheme().getFrequency();
		    	  if (sdlPerPricePerFrequency.get(frequency)==null)
		    	  {
		    		  sdlPerPrice = new Hashtable();
		    		  sdlPerPricePerFrequency.put(frequency, sdlPerPrice);
		    	  }
		    	  else
		    		  sdlPerPrice = (Hashtable)sdlPerPricePerFrequency.get(frequency);
		    	  // When invoicePriceDeterminationMethod is 0, the price valid at the invoice end
		    	  // date is used. Otherwise the price valid at each helper date is used.
		    	  GenericPrice gPrice=pdPrices.findChangesPerWeekPrice(plpc.getRentType(hasUnderUse),frequency,
		    			  	invoiceHeader.getCustomer().getID(),sdl.getProductListPerDistrPoint().getProduct().getID(),
		    			  	sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
		    			  	sdl.getProductListPerDistrPoint().getFinishingMethod().getID(),
		    			  	invoicePriceDeterminationMethod==0 ? invoiceHeader.getEndDate() : date);
		    	  // -999 marks a missing price. Later it makes the line amount 0 and triggers the
		    	  // frequency remark, so it must stay equal to the value tested in
		    	  // createRENTInvoiceLineFromSDL.
		    	  Double price = gPrice==null ? -999 : gPrice.getPrice();

		    	  String txtPrice=", Price="+price;
		    	  if (invoiceHeader.getInvoiceFrequency().getID()==115L)
		    	  {//invoice frequency monthly
		    		  price = transformInMonthlyPrice(price,invoiceHeader,4.33);
		    		  txtPrice=", Price/month="+price;
		    	  }
		    	  else
		    		  if (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
		    		  {
		    			txtPrice=", Price/month="+price;
		    		  }
		    		  
		    	  standardDeliveryLinesAndDates=(ArrayList)sdlPerPrice.get(price);
		    	  if (standardDeliveryLinesAndDates==null)
		    		  standardDeliveryLinesAndDates=new ArrayList();    
				  sdlPerPrice.put(price,standardDeliveryLinesAndDates); 
				  
				  showDebugMessage(proxyPL, logProcessing, 4, "Frequency="+frequency+", date="+date+txtPrice);    
		      }
		      // The list holds alternating pairs of delivery line and date;
		      // createRENTInvoiceLineFromSDL reads two elements per step, so both adds must always
		      // stay together.
		      standardDeliveryLinesAndDates.add(sdl);
			  standardDeliveryLinesAndDates.add(date);  
		  }
		}

	    //build the invoice line for every price and frequency	    
	    Enumeration enumFreqIter = sdlPerPricePerFrequency.keys();
	    while (enumFreqIter.hasMoreElements())
	    {		    	
	    	Integer freqKey = (Integer)enumFreqIter.nextElement();
	    	//now sdlPerPrice has the prices 
	    	sdlPerPrice=(Hashtable)sdlPerPricePerFrequency.get(freqKey);
	    	Enumeration enumIter = sdlPerPrice.keys();
	    	
	    	while (enumIter.hasMoreElements())
		    {		    	
		    	Double price = (Double)enumIter.nextElement();	    	
		    	
			    //create an invoice line for every price
		    	if (deliveredAmtIncludingNoChargePerPrice==null) 
		    	{//compute the delivered amount from the CC delivered quantities
		    		// With no precomputed amounts, deliveredAmtPerDelSchemePerPrice must hold an
		    		// entry for this price. It is used to work out the cost-center delivered
		    		// amounts.
		    		Hashtable delAmountsPerScheme=(Hashtable)deliveredAmtPerDelSchemePerPrice.get(price);
			    	Hashtable deliveredAmtIncludingNoChargeCC=calculateCCDeliveredAmount((ArrayList)sdlPerPrice.get(price),delAmountsPerScheme,true);
			    	createRENTInvoiceLineFromSDL(proxyPL,logProcessing,invoiceHeader,plpc,helperDates,(ArrayList)sdlPerPrice.get(price),price,discount,deliveredAmtIncludingNoChargeCC);
		    	}
		    	else	    	    	
			    	createRENTInvoiceLineFromSDL(proxyPL,logProcessing,invoiceHeader,plpc,helperDates,(ArrayList)sdlPerPrice.get(price),price,discount,(Hashtable)deliveredAmtIncludingNoChargePerPrice.get(price));
		    } 
	    	// The lists already handed to the invoice lines are kept. Only this frequency's map of
	    	// prices to lists is emptied.
	    	sdlPerPrice.clear();
	    	sdlPerPrice=null;
	    }
	    
	  }
	
	  private void createRENTInvoiceLinesFromSDL_PriceNoFrequency (ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,
			  InvoiceHeader invoiceHeader,ArrayList helperDates,ProductListPerCustomer plpc,
			  ArrayList standardDeliveryLines,double discount,Hashtable deliveredAmtIncludingNoChargePerPrice, 
			  Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException
	  {
	    Hashtable sdlPerPrice=new Hashtable();	    
	    ArrayList standardDeliveryLinesAndDates=null;	    

	    Iterator itHelperDates=helperDates.iterator();
		while (itHelperDates.hasNext())
		{ 
			Date date = (Date)itHelperDates.next();
		  // The price is taken per date from the active rent prices. Dates without a price are
		  // grouped under -999.
		  Double dPrice=(Double)allActiveRENTPricesPerDate.get(date);
		  double price=dPrice!=null ? dPrice.doubleValue() : -999;
		  String txtPrice=", Price="+price;
		  // Here 112 and 115 only change the debug text. The price itself is not converted.
		  if (invoiceHeader.getInvoiceFrequency().getID()==115L || invoiceHeader.getInvoiceFrequency().getID()==112L
	    		  || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
    	  {
    		  txtPrice=", Price/month="+price;
    	  }

		  Iterator itSDL = standardDeliveryLines.iterator();
		  while(itSDL.hasNext())
		  { 
		      StandardDeliveryLine sdl = (StandardDeliveryLine)itSDL.next();
		      if (!shouldBillRentFromSDL(sdl,date,false))
		    	  continue;
		      
		      standardDeliveryLinesAndDates=(ArrayList)sdlPerPrice.get(price);
		      if (standardDeliveryLinesAndDates==null)
		    	  standardDeliveryLinesAndDates=new ArrayList();
		      
		      standardDeliveryLinesAndDates.add(sdl);
		      standardDeliveryLinesAndDates.add(date);
			  sdlPerPrice.put(price,standardDeliveryLinesAndDates);
			  
			  showDebugMessage(proxyPL, logProcessing, 6, "StDelLineID="+sdl.getID()+",Date="+date+txtPrice);    
		  }
		}

	    //now sdlPerPrice has the prices 
	    Enumeration enumIter = sdlPerPrice.keys();
	    while (enumIter.hasMoreElements())
	    {	    	
	    	Object obj=enumIter.nextElement();
	    	
	    	if (obj==null)
	    		continue;
	    	
	    	Double price=(Double)obj;
	    	
		    //create an invoice line for every price
		    createRENTInvoiceLineFromSDL(proxyPL,logProcessing,invoiceHeader,plpc,helperDates,(ArrayList)sdlPerPrice.get(price),price,discount,(Hashtable)deliveredAmtIncludingNoChargePerPrice.get(price));
	    }
	    
	    sdlPerPrice.clear();
	    sdlPerPrice=null;
	    standardDeliveryLinesAndDates=null;
	  }	  

	  private void createRENTInvoiceLineFromSDL(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader,
			  ProductListPerCustomer plpc, ArrayList endWeekends, ArrayList standardDeliveryLinesAndDates, 
			  double price,double discount,Hashtable deliveredAmtIncludingNoChargeCC) throws ServerArchipelException
	  {
		  ArrayList costCenterReportLines=new ArrayList();
		  ArrayList costCenterInvoiceLines=new ArrayList();
		  Iterator it = standardDeliveryLinesAndDates.iterator();	
		  int frequency=-1;
		  String frequencies="";
		  DeliveryScheme delSchemeWithMinFrequency=null;
		  Hashtable costCenterInvoiceLinesPerBudget=new Hashtable();
		  Hashtable costCenterReportLinesPerBudget=new Hashtable();
		  CustomerBudgetDefinition budget;
	      while (it.hasNext())
	      {
	      	StandardDeliveryLine sdl=(StandardDeliveryLine)it.next();
	      	Date date=(Date) it.next();
	      	// The strict comparison keeps the first scheme seen when several share the lowest
	      	// frequency.
	      	if (sdl.getDeliveryScheme()!=null && (delSchemeWithMinFrequency==null || delSchemeWithMinFrequency.getFrequency()>sdl.getDeliveryScheme().getFrequency()))
	      		delSchemeWithMinFrequency=sdl.getDeliveryScheme();    	

	    	// The year of the week is used, not the calendar year, so days at the turn of the year
	    	// fall into the right week.
	    	int year=ABSUtil.getYearNumberOfWeek(date);
	    	int week=ABSUtil.getWeekNumber(date);
	    	
	    	boolean useBudget=false;
	    	if (plpc.getBudgetUsage()==2 && plpc.getCustomerBudegetDef()!=null)
	    	{ // check again for budget dates if they are not valid 
	    		budget=plpc.getCustomerBudegetDef();
	    		// The budget applies only if the invoice end date lies within its start and end
	    		// dates, both inclusive, and it is marked for invoicing.
	    		if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate())<=0 && 
	    				ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate())>=0
	    				&& budget.isUsedForInvoicing())
	    			useBudget=true;
	    	}	    	

	    	String budgetCode="";
	    	if (useBudget)
	    	{  
		    	// Products that allow return to stock, and distribution points in the no-budget
		    	// list, are billed under the empty budget code instead.
		    	if (sdl.getProductListPerCustomer().getAllowReturnToStock()>0 )
		    		budgetCode="";
		    	else	    			
	    			budgetCode=plpc.getCustomerBudegetDef().getCode();
	    		
	    		if (!budgetCode.equals(""))
	    		{
	    			ArrayList list=plpc.getAllPLPCDistribPointNoBudget();
	    			if (list!=null)
	    			{
	    				Iterator iterator = list.iterator();
			    		PLPCDistribPointNoBudget plpcDistribPointNoBudget;
		    			while (iterator.hasNext())
		    			{  
		    				plpcDistribPointNoBudget=(PLPCDistribPointNoBudget)iterator.next(); 
		    				if (sdl.getProductListPerDistrPoint().getDistributionPoint().equals(plpcDistribPointNoBudget.getDistributionPoint()))
		    				{
		    					budgetCode="";
		    					break;
		    				}
		    			}
	    			}
	    		}
	    	}	    	
	    	
	    	// Quantities are grouped by budget code, and each code later yields its own invoice
	    	// line. The empty code groups everything billed without a budget.
	    	insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), sdl.getFixedRentQuantity(), false, budgetCode);
	    	insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget,sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), 
	    			year, week, sdl.getFixedRentQuantity(), budgetCode);
	    	
	    	showDebugMessage(proxyPL, logProcessing, 6, 
	    			"StdDelLineID="+sdl.getID()+", FixedRentQty="+sdl.getFixedRentQuantity()+", date="+date+", costCenterID="+sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter().getID());
	    	
    		//without a price, collect the frequencies for the remark of the invoice line
    		if (plpc.isRentPriceFrequency() && price==-999 && sdl.getDeliveryScheme()!=null && sdl.getDeliveryScheme().getFrequency()!=frequency )
    		{//this frequency is different from the previous frequency, so save it in frequencies
    			frequency=sdl.getDeliveryScheme().getFrequency();
    			frequencies+=","+frequency;
    		}	    	  

	      }	      
		  
		  // If no delivery line was passed in, no invoice line is created at all.
		  if (costCenterReportLinesPerBudget==null || costCenterReportLinesPerBudget.size()==0)
			  return;

		  Iterator itCostCenterReportLinesPerBudget=costCenterReportLinesPerBudget.keySet().iterator();
	      while (itCostCenterReportLinesPerBudget.hasNext())
	      { 
	    	  String budget_=(String)itCostCenterReportLinesPerBudget.next();
	    	  costCenterReportLines=(ArrayList)costCenterReportLinesPerBudget.get(budget_);
	    	  costCenterInvoiceLines=(ArrayList)costCenterInvoiceLinesPerBudget.get(budget_);
	    	  // Price and discount are copied for each budget code, so the monthly and net-price
	    	  // adjustments below start again from the original values and do not pile up across
	    	  // budget groups.
	    	  double linePrice=price;
	    	  double lineDiscount=discount;
	    	  
		      //if isMonthlyPrice then store into DB the monthly price
		      if (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()) && linePrice!=-999)
		      {//invoice frequency monthly
		    	  // A monthly price is scaled to the whole invoice period. For example, 10 per
		    	  // month over 3 months gives 30.
		    	  linePrice=linePrice*invoiceHeader.getInvoiceFrequency().getNoOfWeekOrMonthInInvoicePeriod();
		      }
		    
		      if (isNETPRICEONINVOICE && linePrice!=-999)
		      {
		    	  linePrice = getNETPrice(linePrice, lineDiscount,invoiceHeader.getCustomer().getCurrency().getDecimals());
		    	  // The discount is already folded into the net price, so it is zeroed to keep it
		    	  // from being applied a second time.
		    	  lineDiscount=0;
		      }

		      // Two extra decimals are kept in the cost-center amounts before the invoice amount
		      // is rounded.
		      double quantity=processCostCenterReport(costCenterReportLines,linePrice,lineDiscount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor()); 

		      int deliveredAmtIncludingNoCharge=processCCDelAmounts(deliveredAmtIncludingNoChargeCC,costCenterInvoiceLines);	      
		      double notRoundedAmount=0;
			  if (linePrice!=-999)
			  {
			    notRoundedAmount=processCostCenterInvoice(costCenterInvoiceLines,linePrice,lineDiscount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor());
			  }
			  
			  InvoiceLine invLine=createProductInvoiceLine(proxyPL,logProcessing,invoiceLineTypes[1],invoiceHeader,plpc.getProduct(),plpc.getSizeDefinition(),plpc.getFinishingMethod(),
				    plpc.getCustomCode(),plpc.getCustomDescription(),plpc.getBillingMethod(),plpc.getSoilCountMethod(),linePrice,lineDiscount,quantity,deliveredAmtIncludingNoCharge,0,notRoundedAmount,plpc.getProcessBU_ID(),0,budget_,plpc);    	   
			  
			  if (plpc.isRentPriceFrequency() && price==-999)			  
			  {//there is no price, so the frequencies go into a remark; remove the introducing character (ex: ,)
				  // frequencies starts with a separator, so ",2,5,2" becomes "2,5,2". A value is
				  // added only when it differs from the previous line, so repeats that are not
				  // next to each other show again.
				  invLine.setRemark(res.getString(" invLine_Remark")+" "+frequencies.substring(1));
			  }
		      
			  if (delSchemeWithMinFrequency!=null)
				  ((InvoiceLineProduct)invLine).setDeliverySchemeCode(delSchemeWithMinFrequency.getCode());
			  
			  invLine.setAllCostCenterReportLines(costCenterReportLines);			  	
			  invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);			  	
		}
	      
	  }  
	  
	  private void createRENTInvoiceLinesFromRQA(ProxyCallbackProgressListener proxyPL,ScheduledProcessLogFile logProcessing,InvoiceHeader invoiceHeader, 
			  ArrayList helperDates,ProductListPerCustomer plpc,Hashtable deliveredAmtIncludingNoChargePerPrice, 
			  Hashtable allActiveRENTPricesPerDate,Date startDate, Date endDate) throws ServerArchipelException
	  {
		// Delegates to the full overload with both trailing flags set to false.
		createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, helperDates, plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, startDate, endDate, false, false);
	  }
	/**
	 * Builds rent invoice lines for one customer product from rental quantity adjustments, grouped
	 * by budget code and weekly price. It returns without adding lines when there are no helper
	 * dates or no standard delivery lines to invoice.
	 */
	private void createRENTInvoiceLinesFromRQA(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList helperDates,
			ProductListPerCustomer plpc, Hashtable deliveredAmtIncludingNoChargePerPrice,
			Hashtable allActiveRENTPricesPerDate, java.sql.Date startDate, java.sql.Date endDate, boolean inadvance,
			boolean justAdditions) throws ServerArchipelException {
		if ((helperDates == null) || (helperDates.size() == 0)) {
			return;
		}
		showDebugMessage(proxyPL, logProcessing, 3, "process RQA"); //$NON-NLS-1$
		ArrayList costCenterReportLinesRQA;
		CostCenterReport ccri;
		java.sql.Date endOfWeek;

		InvoiceLine invLine;
		Hashtable costCenterReportLinesPerBudgetPrice = null;
		Hashtable costCenterInvoiceLinesPerBudgetPrice = null;
		ArrayList costCenterReportLines;
		ArrayList costCenterInvoiceLines;
		double discount;
		double discount1;
		double price;
		double quantity;
		double notRoundedAmount;
		int deliveredAmtIncludingNoCharge;
		String budgetCode;
		double coef;
		GenericPrice rentPriceFromPLPC;
		discount = plpc.getCurrentDiscountValue(2);
		//rent price from RQA
		ArrayList endWeekends = helperDates;
		// For these frequencies only the last helper date is passed to the query, so adjustments
		// are fetched for a single week end rather than for each one.
		if ((invoiceHeader.getInvoiceFrequency().getID() == 115)
				|| (invoiceHeader.getInvoiceFrequency().getID() == 112)
				|| (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))) {
			endWeekends = new ArrayList();
			if (helperDates.size() > 0) {
				endWeekends.add(helperDates.get(helperDates.size() - 1));
			}
		}
		boolean useBudget = false;
		// A budget code is used only when budget usage is 2 and the budget definition covers
		// endDate and is marked for invoicing.
		if ((plpc.getBudgetUsage() == 2)
				&& (plpc.getCustomerBudegetDef() != null)) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
			if ((ABSUtil.compareSQLDates(budget.getStartDate(), endDate) <= 0)
					&& (ABSUtil.compareSQLDates(budget.getEndDate(), endDate) >= 0) && budget.isUsedForInvoicing()) {
				useBudget = true;
			}
		}
		ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), startDate, endDate,
				false, this.invoiceInactiveCPLProducts);
		if ((standardDeliveryLines == null) || (standardDeliveryLines.size() == 0)) {
			return;
		}
		StandardDeliveryLine sdl;
		Iterator itSdl = standardDeliveryLines.iterator();
		costCenterReportLinesPerBudgetPrice = new Hashtable();
		costCenterInvoiceLinesPerBudgetPrice = new Hashtable();
		KeyStructure key;
		coef = invoiceHeader.getCustomer().getContractCoefficient();
		while (itSdl.hasNext()) {
			sdl = (StandardDeliveryLine) itSdl.next();
			costCenterReportLinesRQA = pdRentalQuantityAdjustment.getRQAtoInvoicePerCostCenter(invoiceHeader.getCustomer()
					.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
					plpc.getFinishingMethod().getID(), endWeekends, sdl.getID(), null);
			if ((costCenterReportLinesRQA != null) && (costCenterReportLinesRQA.size() != 0)) {
				budgetCode = ""; //$NON-NLS-1$
				if (useBudget) {
					// Delivery lines that allow return to stock never carry a budget code.
					if (sdl.getProductListPerCustomer().getAllowReturnToStock() > 0) {
						budgetCode = ""; //$NON-NLS-1$
					} else {
						budgetCode = plpc.getCustomerBudegetDef().getCode();
					}
					// Distribution points listed as without budget drop the code, even when the
					// budget applies.
					if (!budgetCode.equals("")) { //$NON-NLS-1$
						// distribution points listed as without budget get no budget code
						ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
						if (list != null) {
							for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list) {
								if (sdl.getProductListPerDistrPoint().getDistributionPoint()
										.equals(plpcDistribPointNoBudget.getDistributionPoint())) {
									budgetCode = ""; //$NON-NLS-1$
									break;
								}
							}
						}
					}
				}
				Iterator it = costCenterReportLinesRQA.iterator();
				while (it.hasNext()) {
					ccri = (CostCenterReport) it.next();
					// The week is rebuilt from year and week number using the JVM's default first
					// day of the week, so week ends depend on the default locale.
					endOfWeek = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(ccri.getYear(),
							ccri.getWeek(), Calendar.getInstance().getFirstDayOfWeek()));
					// The delivery line decides whether a week is billed. The OSIA path checks the
					// product's active state instead.
					if (shouldBillRentFromSDL(sdl, endOfWeek, false, false)) {
						price = getPriceAtWeekend(endOfWeek, allActiveRENTPricesPerDate);
						if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
							rentPriceFromPLPC = plpc.getCurrentPrice(2);
							if (rentPriceFromPLPC instanceof CustomerRentPrice) {
								// This replaces coef for every later week and delivery line. The
								// last value found is the one stored on the invoice lines.
								coef = ((CustomerRentPrice) rentPriceFromPLPC).getCoefficient();
							}
							price = transformInMonthlyPrice(price, invoiceHeader, coef);
						}
						// A price of -999 is a marker value. Only in-advance runs fall back to the
						// product's current rent price. Otherwise -999 is kept and the amount
						// calculation is skipped.
						if ((inadvance) && (price == -999)) {
							price = plpc.getCurrentPriceValue(2);
						}
						// Report and invoice lines are grouped per price and budget code. Each
						// group becomes one invoice line.
						insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerBudgetPrice, ccri
								.getCostCenter(), endOfWeek, ccri.getQuantity(), price, budgetCode);
						insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerBudgetPrice, ccri
								.getCostCenter(), ccri.getQuantity(), price, ccri.getQuantity(), false, false, 0,
								budgetCode);
					}
				} //loop CCRI
			} //end RQA
		} //loop SDL
		if ((costCenterReportLinesPerBudgetPrice != null) && (costCenterReportLinesPerBudgetPrice.size() != 0)) {
			//generate lines for IL
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerBudgetPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				costCenterReportLines = (ArrayList) costCenterReportLinesPerBudgetPrice.get(key);
				costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudgetPrice.get(key);
				price = key.getPrice();
				String budget = key.getBudget();
				discount1 = discount;
				// With net prices on invoices, the discount is folded into the price and the
				// discount is set to 0 so it is not applied twice. The -999 marker is left
				// untouched.
				if (isNETPRICEONINVOICE && price != -999) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
				// The lookup uses the key's gross price, not the net price computed above, because
				// the delivered amounts are stored per gross price.
				deliveredAmtIncludingNoCharge = getDeliveredAmtIncludingNoChargefromHTHT(key.getPrice(),
						deliveredAmtIncludingNoChargePerPrice);
				// Two extra decimals beyond the invoice amount precision keep rounding error out
				// of the intermediate sums.
				quantity = processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency()
						.getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				notRoundedAmount = 0;
				// Only in-advance runs that invoice additions skip groups with no positive
				// quantity. All other runs create a line even for zero quantity.
				if ((!inadvance) || (!justAdditions) || (quantity > 0)) {
					if (price != -999) {
						notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount1,
								invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
								deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor());
					}
					invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
							invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc
									.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc
									.getSoilCountMethod(), price, discount1, quantity, deliveredAmtIncludingNoCharge,
							0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, budget, plpc);
					if (inadvance) {
						// Sub type 7 marks lines invoiced in advance.
						invLine.setInvoiceLineSubType(7L);
					}
					if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
						invLine.setContractCoefficient(coef);
					}
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				}
			} //loop per costcenter report
		} //end RQA
		costCenterReportLinesPerBudgetPrice.clear();
		costCenterInvoiceLinesPerBudgetPrice.clear();
		costCenterReportLinesPerBudgetPrice = null;
		costCenterInvoiceLinesPerBudgetPrice = null;
	}

	/**
	 * Builds rent invoice lines from on-site inventory adjustments, grouped by weekly price only.
	 * These lines never carry a budget code. It returns early when there are no helper dates or no
	 * adjustments.
	 */
	private void createRENTInvoiceLinesFromOSIA(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList helperDates,
			ProductListPerCustomer plpc, Hashtable deliveredAmtIncludingNoChargePerPrice,
			Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException {
		if ((helperDates == null) || (helperDates.size() == 0)) {
			return;
		}
		showDebugMessage(proxyPL, logProcessing, 3, "process OSIA"); //$NON-NLS-1$
		double price;
		double discount;
		double discount1;
		double quantity;
		ArrayList costCenterReportLinesFromOSIA;
		CostCenterReport ccri;
		java.sql.Date endOfWeek;
		Hashtable costCenterReportLinesPerPrice;
		Hashtable costCenterInvoiceLinesPerPrice;
		ArrayList costCenterReportLines;
		ArrayList costCenterInvoiceLines;
		double notRoundedAmount;
		int deliveredAmtIncludingNoCharge;

		GenericPrice rentPriceFromPLPC;
		discount = plpc.getCurrentDiscountValue(2);
		ArrayList endWeekends = helperDates;
		if ((invoiceHeader.getInvoiceFrequency().getID() == 115)
				|| (invoiceHeader.getInvoiceFrequency().getID() == 112)
				|| (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))) {
			endWeekends = new ArrayList();
			// No size check is needed here because empty helper dates already returned above.
			endWeekends.add(helperDates.get(helperDates.size() - 1));
		}
		costCenterReportLinesPerPrice = new Hashtable();
		costCenterInvoiceLinesPerPrice = new Hashtable();

		costCenterReportLinesFromOSIA = pdOnSiteInventoryAdjustment.getOSIAtoInvoicePerCostCenter(invoiceHeader.getCustomer()
				.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
				plpc.getFinishingMethod().getID(), endWeekends);
		if ((costCenterReportLinesFromOSIA == null) || (costCenterReportLinesFromOSIA.size() == 0)) {
			return;
		}
		// As in the RQA path, a customer rent price coefficient found in the loop replaces the
		// contract coefficient. The last one found is stored on the lines.
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		Iterator it = costCenterReportLinesFromOSIA.iterator();
		while (it.hasNext()) {
			ccri = (CostCenterReport) it.next();
			endOfWeek = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(ccri.getYear(),
					ccri.getWeek(), Calendar.getInstance().getFirstDayOfWeek()));
			if (plpc.isActive(endOfWeek)) {
				price = getPriceAtWeekend(endOfWeek, allActiveRENTPricesPerDate);
				if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
					rentPriceFromPLPC = plpc.getCurrentPrice(2);
					if (rentPriceFromPLPC instanceof CustomerRentPrice) {
						coef = ((CustomerRentPrice) rentPriceFromPLPC).getCoefficient();
					}
					price = transformInMonthlyPrice(price, invoiceHeader, coef);
				}
				insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, ccri.getCostCenter(), endOfWeek, ccri
						.getQuantity(), price, false, 0);
				insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, ccri.getCostCenter(), ccri
						.getQuantity(), price);
			}
		} //loop CCRI
		if ((costCenterReportLinesPerPrice != null) && (costCenterReportLinesPerPrice.size() != 0)) {
			//generate lines for IL
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				// Keys are the Double prices used when grouping. They stay gross even when net
				// pricing changes price below.
				Double dPrice = (Double) itCostCenterReportLinesPerPrice.next();
				costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(dPrice);
				costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(dPrice);
				price = dPrice.doubleValue();
				discount1 = discount;
				if (isNETPRICEONINVOICE && price != -999) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
				deliveredAmtIncludingNoCharge = getDeliveredAmtIncludingNoChargefromHTHT(dPrice,
						deliveredAmtIncludingNoChargePerPrice);
				quantity = processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency()
						.getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				showDebugMessage(proxyPL, logProcessing, 3, "price = " + price + " quantity=" + quantity); //$NON-NLS-1$

				// Unlike the RQA path, groups whose quantity is zero or negative never produce an
				// invoice line.
				if (quantity <= 0) {
					continue;
				}
				notRoundedAmount = 0;
				if (price != -999) {
					notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount1,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor());
				}
				InvoiceLine invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
						invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc
								.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc
								.getSoilCountMethod(), price, discount1, quantity, deliveredAmtIncludingNoCharge, 0,
						notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, "", plpc); //$NON-NLS-1$

				if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
					invLine.setContractCoefficient(coef);
				}
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			} //loop per costcenter report
		}
		costCenterReportLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice.clear();

		costCenterReportLinesFromOSIA = null;
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice = null;
	}
    /**
     * Creates the RENT invoice lines for one product line from the status-quo items in
     * circulation. It picks in arrear or in advance by the product line's inventory billing type,
     * the customer's rent specification and whether a next period start date is set. With a next
     * period start, the in-advance lines cover the correction weeks and any remainder up to the
     * invoice end date is added in arrear.
     */
    private void createRENTInvoiceLinesFromSQItem(final ProxyCallbackProgressListener proxyPL, final ScheduledProcessLogFile logProcessing,
                                                  final InvoiceHeader invoiceHeader, final Date startDate, final ProductListPerCustomer plpc,
                                                  final ArrayList sqLines, final Hashtable deliveredAmtIncludingNoChargePerPrice,
                                                  final Hashtable allActiveRENTPricesPerDate, final Hashtable deliveredAmtIncludingNoChargeCC,
                                                  final int startYearCorrections, final int startWeekCorrections, final int endYearCorrections,
                                                  final int endWeekCorrections, final ArrayList sqItemLinesForAdvance,
                                                  final ArrayList priceLists, final Date endDateCorrections,
                                                  final ArrayList sizesInvoicedPerCPFM) throws ServerArchipelException {
        //load wearers per distribution point
        Hashtable allWePerDip = getAllWearersEmpPerDistP(plpc, sqLines);

        // A null map means nothing is preloaded. The per-wearer in-advance table at 124 then stays
        // empty.
        if (allWePerDip != null) {
            ArrayList wePerDip = new ArrayList();
            final Set keys = allWePerDip.keySet();
            Iterator itDip = keys.iterator();
            while (itDip.hasNext()) {
                final DistributionPoint dip = (DistributionPoint) itDip.next();
                wePerDip = (ArrayList) allWePerDip.get(dip);
                //load the invoice related info of each wearer employment
                final Iterator itWEmps2 = wePerDip.iterator();
                WearerEmployment crtWEmp = null;
                while (itWEmps2.hasNext()) {
                    crtWEmp = (WearerEmployment) itWEmps2.next();
                    // Null entries in a distribution point's list are skipped.
                    if (crtWEmp != null) {
                        try {
                            // A failure to load one wearer's invoice info is swallowed, so it does
                            // not stop invoicing. That wearer is still billed with whatever was
                            // loaded.
                            pdWearerEmploymentLink.loadRelatedInfoForInvoice(crtWEmp);
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }
            }
        }

        // Only billing types 1, 2 and 4 are handled. Any other type produces no rent lines from SQ
        // items.
        if (plpc.getInventoryBillingType() == 1) {
            if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 1) {
                // separate calculation per Wearer employment
                if (!sqOnWearerLevel) {
                    // Per-wearer rent requires the SQ-on-wearer-level setting. Without it the
                    // whole run for this product line aborts before any line is created.
                    throw new ServerArchipelException(res.getString("msgChangeSystemSetting"));
                }

                final ArrayList employments = new ArrayList();
                if (sqLines != null && sqLines.size() > 0) {
                    final Iterator it = sqLines.iterator();
                    while (it.hasNext()) {
                        final SQItemInCirculation sqItemInCirculation = (SQItemInCirculation) it.next();
                        // Items without a wearer employment cannot be billed per wearer. They are
                        // only warned about and skipped. The contains check keeps each employment
                        // once, in first-seen order.
                        if (sqItemInCirculation.getWearerEmployment() == null) {
                            showWarningMessage(proxyPL, logProcessing, res.getString("msgSQONWEARERLEVEL"));
                        } else if (!employments.contains(sqItemInCirculation.getWearerEmployment())){
                            employments.add(sqItemInCirculation.getWearerEmployment());
                        }
                    }
                }

                if (invoiceHeader.getNextPeriodStartDate() != null
                        && invoiceHeader.isShouldGetInAdvanceLines()) {
                    // Only a debug note; in-advance generation still proceeds below.
                    if (lastYearSQItemsInCirculation <= 0 || lastWeekSQItemsInCirculation <= 0) {
                        showDebugMessage(proxyPL, logProcessing, 4,
                                "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");
                    }

                }

                // This grouping is filled only for an in-arrear run. The in-advance branch below
                // does not read it.
                final Hashtable allSQPerWearerEmploymentHT = new Hashtable();
                if (invoiceHeader.getNextPeriodStartDate() == null) {
                    if (sqLines != null && sqLines.size() > 0) {
                        final Iterator itSQItemInCirculation = sqLines.iterator();
                        ArrayList allSQLines = null;
                        while (itSQItemInCirculation.hasNext()) {
                            final SQItemInCirculation sqItemInCirculation = (SQItemInCirculation) itSQItemInCirculation.next();
                            if (sqItemInCirculation.getWearerEmployment() != null) {
                                // An item counts for this product line only if product, size and
                                // finishing method IDs all match. A size code of "*" on the
                                // product line matches any size.
                                if ((plpc.getProduct().getID() == sqItemInCirculation.getProduct().getID()) &&
                                        ((plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefinition().getID()) || plpc.getSizeDefinition().getCode().equals("*")) &&
                                        plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethod().getID()) {
                                    allSQLines = (ArrayList) allSQPerWearerEmploymentHT.get(sqItemInCirculation.getWearerEmployment());
                                    if (allSQLines == null) {
                                        allSQLines = new ArrayList();
                                    }
                                    allSQLines.add(sqItemInCirculation);

                                    allSQPerWearerEmploymentHT.put(sqItemInCirculation.getWearerEmployment(), allSQLines);
                                }
                            }
                        }

                    }
                }

                final Iterator it = employments.iterator();
                while (it.hasNext()) {
                    final WearerEmployment wEmp = (WearerEmployment) it.next();
                    if (invoiceHeader.getNextPeriodStartDate() == null) {

                        // This gets null for the SQ lines when none of the employment's items
                        // matched the product line at 94.
                        createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate,
                                plpc, wEmp,
                                (ArrayList) allSQPerWearerEmploymentHT.get(wEmp),
                                deliveredAmtIncludingNoChargePerPrice,
                                allActiveRENTPricesPerDate);
                    } else {
                        //create table of wearers belonging to 1 distribution point
                        final Hashtable oneWEmpPerDip = new Hashtable();
                        // Builds a table holding only this wearer employment, mapped to a
                        // one-element list under every distribution point that lists it. A wearer
                        // found under two points appears under both.
                        if (allWePerDip != null) {
                            final Set keys = allWePerDip.keySet();
                            final Iterator itDip = keys.iterator();
                            while (itDip.hasNext()) {
                                final DistributionPoint dip = (DistributionPoint) itDip.next();
                                if (((ArrayList) allWePerDip.get(dip)).contains(wEmp)) {
                                    ArrayList ar = new ArrayList();
                                    ar.add(wEmp);
                                    oneWEmpPerDip.put(dip, ar);
                                }
                            }
                        }

                        // Snapshot of sqLines taken before the in-advance call, so the trailing
                        // in-arrear call gets the list contents as they were at this point.
                        // sqLines must be non-null here, or size() throws.
                        final ArrayList sqLinesCopy = new ArrayList(sqLines.size());
                        sqLinesCopy.addAll(sqLines);
                        createRENTInAdvanceInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate,
                                plpc, wEmp, sqItemLinesForAdvance, oneWEmpPerDip, deliveredAmtIncludingNoChargeCC,
                                startYearCorrections, startWeekCorrections, endYearCorrections,
                                endWeekCorrections, priceLists, sizesInvoicedPerCPFM);

                        // the part of the invoice period after the correction period is calculated in arrear
                        if (invoiceHeader.getInvoiceFrequency().getID() != 112L &&
                                ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {

                            // Starts the day after the correction period ends, so that day is not
                            // billed twice. For example, if corrections end on the 14th, the
                            // in-arrear part starts on the 15th.
                            Date nextDateAfterEndDateCorrections = ABSUtil.getDatePlusDays(endDateCorrections, 1);
                            showDebugMessage(proxyPL, logProcessing, 4,
                                    "Calculate rent in arrear between end date correction period (" +
                                            nextDateAfterEndDateCorrections + ") and end date invoice (" +
                                            invoiceHeader.getEndDate() + ") ");

                            createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader,
                                    nextDateAfterEndDateCorrections, plpc, wEmp, sqLinesCopy,
                                    deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
                        }
                    }
                }
            } else {
                // Customer-level calculation: no wearer employment is passed, so all SQ lines are
                // handled together.
                if (invoiceHeader.getNextPeriodStartDate() == null) {
                    createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, null, sqLines,
                            deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
                } else {
                    if (lastYearSQItemsInCirculation <= 0 || lastWeekSQItemsInCirculation <= 0) {
                        showDebugMessage(proxyPL, logProcessing, 4,
                                "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");
                    }
                    final ArrayList sqLinesCopy = new ArrayList(sqLines.size());
                    sqLinesCopy.addAll(sqLines);
                    createRENTInAdvanceInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, null, sqItemLinesForAdvance,
                            allWePerDip, deliveredAmtIncludingNoChargeCC, startYearCorrections, startWeekCorrections, endYearCorrections,
                            endWeekCorrections, priceLists, sizesInvoicedPerCPFM);

                    // the part of the invoice period after the correction period is calculated in arrear
                    if (invoiceHeader.getInvoiceFrequency().getID() != 112L &&
                            ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {
                        Date nextDateAfterEndDateCorrections = ABSUtil.getDatePlusDays(endDateCorrections, 1);
                        showDebugMessage(proxyPL, logProcessing, 4,
                                "Calculate rent in arrear between end date correction period (" +
                                        endDateCorrections + ") and end date invoice (" + invoiceHeader.getEndDate() + ") ");
                        createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, nextDateAfterEndDateCorrections,
                                plpc, null, sqLinesCopy, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
                    }
                }
            }
        } else if (plpc.getInventoryBillingType() == 2) {
            // Type 2 is handled only with rent specification 4. It always runs in advance, whether
            // or not a next period start date is set.
            if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 4) {
                if (lastYearSQItemsInCirculation <= 0 || lastWeekSQItemsInCirculation <= 0) {
                    showDebugMessage(proxyPL, logProcessing, 4,
                            "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");
                }
                final ArrayList sqLinesCopy = new ArrayList(sqLines.size());
                sqLinesCopy.addAll(sqLines);
                createRENTInAdvanceInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, null, sqItemLinesForAdvance,
                        allWePerDip, deliveredAmtIncludingNoChargeCC, startYearCorrections, startWeekCorrections,
                        endYearCorrections, endWeekCorrections, priceLists, sizesInvoicedPerCPFM, true);
                // the part of the invoice period after the correction period is calculated in arrear
                if (invoiceHeader.getInvoiceFrequency().getID() != 112L &&
                        ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {
                    Date nextDateAfterEndDateCorrections = ABSUtil.getDatePlusDays(endDateCorrections, 1);
                    showDebugMessage(proxyPL, logProcessing, 4,
                            "Calculate rent in arrear between end date correction period (" +
                                    endDateCorrections + ") and end date invoice (" + invoiceHeader.getEndDate() + ") ");
                    createRENTInArrearInvoiceLinesFromSQItem_MaxInv(proxyPL, logProcessing, invoiceHeader,
                            startDate, plpc, null, sqLines,
                            deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
                }
            }
        } else if (plpc.getInventoryBillingType() == 4) {
            // only when not running for the next period
            if (invoiceHeader.getNextPeriodStartDate() == null) {
                createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, null, sqLines,
                        deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, true);
            }
        }
    }

    /**
     * Convenience overload that passes false as the final flag of the full in-arrear method.
     */
    private void createRENTInArrearInvoiceLinesFromSQItem(final ProxyCallbackProgressListener proxyPL,
                                                          final ScheduledProcessLogFile logProcessing,
                                                          final InvoiceHeader invoiceHeader, final Date startDate,
                                                          final ProductListPerCustomer plpc, final WearerEmployment wEmp,
                                                          final ArrayList sqLines, final Hashtable deliveredAmtIncludingNoChargePerPrice,
                                                          final Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException {
        createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, wEmp, sqLines,
                deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, false);

    }

	/**
	 * This method is used to create RENT in arrear invoice lines from the given status quo lines. Every
	 * matching SQItemInCirculation is distributed over cost center lines (regular, beyond life time,
	 * deposit stock, return pool and free of charge) and removed from the passed list; afterwards one
	 * invoice line is created per price key and line kind.
	 * 
	 * @param plpc
	 *            - {@link ProductListPerCustomer}
	 * @param wEmp
	 *            - wearer employment when invoicing on wearer level, otherwise null
	 * @param sqLines
	 *            - list of {@link SQItemInCirculation}; processed items are removed from it
	 * @param rentReturnPoolItems
	 *            - true when only the return pool items are to be processed
	 * @throws ServerArchipelException
	 */
	private void createRENTInArrearInvoiceLinesFromSQItem(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, Date startDate,
			ProductListPerCustomer plpc, WearerEmployment wEmp, ArrayList sqLines,
			Hashtable deliveredAmtIncludingNoChargePerPrice, Hashtable allActiveRENTPricesPerDate,
			boolean rentReturnPoolItems) throws ServerArchipelException {
		// Without status quo lines, nothing is created.
		if (sqLines == null) {
			return;
		}
		double discount = plpc.getCurrentDiscountValue(2);
		long invQuantity = 0L;
		Hashtable costCenterReportLinesPerPrice = new Hashtable<>();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable<>();
		Hashtable costCenterReportBeyondLinesPerPrice = new Hashtable<>();
		Hashtable costCenterInvoiceBeyondLinesPerPrice = new Hashtable<>();
		Hashtable costCenterReportDepositStockLinesPerPrice = new Hashtable<>();
		Hashtable costCenterInvoiceDepositStockLinesPerPrice = new Hashtable<>();
		Hashtable costCenterReportLinesPerPricePool = new Hashtable<>();
		Hashtable costCenterInvoiceLinesPerPricePool = new Hashtable<>();
		ArrayList costCenterReportLinesFreeOfCharge = new ArrayList<>();
		ArrayList costCenterInvoiceLinesFreeOfCharge = new ArrayList<>();
		Hashtable invoicelineActivitiesPerProcBU_PerPrice = new Hashtable<>();
		Hashtable invoicelineActivitiesBeyondPerProcBU_PerPrice = new Hashtable<>();
		Hashtable invoicelineActivitiesDepositStockPerProcBU_PerPrice = new Hashtable<>();
		Hashtable invoicelineActivitiesFreeOfChargePerProcBU = new Hashtable<>();
		int startYear = ABSUtil.getYearNumberOfWeek(startDate);
		int startWeek = ABSUtil.getWeekNumber(startDate);
		// The status quo of the week before is used, so the start week moves back one week. Year
		// and week are recomputed because the shift can cross a year boundary.
		if (useSQItemFromPreviousWeek) {
			startDate = ABSUtil.getDatePlusWeeks(startDate, -1);
			startYear = ABSUtil.getYearNumberOfWeek(startDate);
			startWeek = ABSUtil.getWeekNumber(startDate);
		}
		showDebugMessage(proxyPL, logProcessing, 3,
				"process SQItemInCirculation" + (rentReturnPoolItems ? "for Return Pool items" : "") + ": start date="
				+ startDate + ", start year=" + startYear + ", start week=" + startWeek);
		if (wEmp != null) {
			showDebugMessage(proxyPL, logProcessing, 4, "wemp=" + wEmp.getID());
		}
		// This is the last week that ends before the invoice end date. It is the only week
		// accepted for the frequencies handled in the else branch below.
		Date lastDateFromWeekBeforeEndDate = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
		int maxYear = ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
		int maxWeek = ABSUtil.getWeekNumber(lastDateFromWeekBeforeEndDate);
		// a budget is only used when it is valid at the invoice end date and flagged for invoicing
		boolean useBudget = false;
		if (hasTextileControlling && plpc.getBudgetUsage() == 2 && plpc.getCustomerBudegetDef() != null) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
			if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0
					&& ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0
					&& budget.isUsedForInvoicing()) {
				useBudget = true;
			}
		}
		ArrayList allProcessingBU = (ArrayList) allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup()
				.getActivity());
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		Iterator it = sqLines.iterator();
		while (it.hasNext()) {
			SQItemInCirculation sqItemInCirculation = (SQItemInCirculation) it.next();
			boolean dateOk = true;
			// For frequency 115, frequency 112 and the frequencies isMonthlyPrice1 accepts, only
			// one week counts. All other frequencies check a week range from the start week and
			// the plpc active period.
			if (invoiceHeader.getInvoiceFrequency().getID() != 115L
					&& invoiceHeader.getInvoiceFrequency().getID() != 112L
					&& !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
				// status quo week must lie after the start week and inside the plpc validity
				dateOk = startYear < sqItemInCirculation.getStatusQuoHeader().getYear() || startYear
						== sqItemInCirculation.getStatusQuoHeader().getYear()
						&& startWeek <= sqItemInCirculation.getStatusQuoHeader().getWeek();
				int startYearPLPC = ABSUtil.getYearNumberOfWeek(plpc.getDateActive());
				int startWeekPLPC = ABSUtil.getWeekNumber(plpc.getDateActive());
				int endYearPLPC = ABSUtil.getYearNumberOfWeek(plpc.getDateInactive());
				int endWeekPLPC = ABSUtil.getWeekNumber(plpc.getDateInactive());
				dateOk = dateOk && (startYearPLPC <= sqItemInCirculation.getStatusQuoHeader().getYear()
						&& startWeekPLPC <= sqItemInCirculation.getStatusQuoHeader().getWeek()
						|| startYearPLPC < sqItemInCirculation.getStatusQuoHeader().getYear());
				int startYearNewPLPC = ABSUtil.getYearNumberOfWeek(plpc.getDateUtilCorrection());
				int startWeekNewPLPC = ABSUtil.getWeekNumber(plpc.getDateUtilCorrection());
				if (plpc.getDateUtilCorrection() != null && startYearNewPLPC == endYearPLPC
						&& endWeekPLPC == startWeekNewPLPC) {
					// the corrected plpc starts in the end week, so the end week itself is excluded
					dateOk = dateOk && (endYearPLPC >= sqItemInCirculation.getStatusQuoHeader().getYear()
							&& endWeekPLPC > sqItemInCirculation.getStatusQuoHeader().getWeek()
							|| endYearPLPC > sqItemInCirculation.getStatusQuoHeader().getYear());
				} else {
					dateOk = dateOk && (endYearPLPC >= sqItemInCirculation.getStatusQuoHeader().getYear()
							&& endWeekPLPC >= sqItemInCirculation.getStatusQuoHeader().getWeek()
							|| endYearPLPC > sqItemInCirculation.getStatusQuoHeader().getYear());
				}
			} else {
				// only the last week before the invoice end date is used
				dateOk = maxYear == sqItemInCirculation.getStatusQuoHeader().getYear()
						&& maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek();
			}
			// On wearer level, an item without a wearer employment cannot be matched. A warning is
			// written for each such item, and it is left in the list.
			if (wEmp != null && sqItemInCirculation.getWearerEmployment() == null) {
				showWarningMessage(proxyPL, logProcessing, res.getString("msgSQONWEARERLEVEL"));
				continue;
			}
			// Without a wearer employment, every wearer is accepted.
			boolean wearerOk = wEmp == null || wEmp.getID() == sqItemInCirculation.getWearerEmployment().getID();
			if (dateOk && wearerOk && plpc.getProduct().getID() == sqItemInCirculation.getProduct().getID()
					&& (plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefinition().getID()
					|| plpc.getSizeDefinition().getCode().equals("*"))
					&& plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethod().getID()) {
				// invQuantity sums the inventory of all matched items over all prices. The same
				// total is set on every wearer level regular and deposit stock line.
				invQuantity += sqItemInCirculation.getTotalCircInv();
				double price = getPriceAtWeekend(sqItemInCirculation.getStatusQuoHeader().getStatusQuoDate(),
						allActiveRENTPricesPerDate);
				// For frequency 112, the weekly price is turned into a monthly price with the
				// contract coefficient. The rent price coefficient of the plpc takes precedence
				// when one exists.
				if (invoiceHeader.getInvoiceFrequency().getID() == 112L) {
					GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
					if (rentPriceFromPLPC instanceof CustomerRentPrice) {
						// coef is overwritten here and is not reset for the next item. Later items
						// and the contract coefficient set further below therefore use the value
						// from the last CustomerRentPrice seen, or the customer contract
						// coefficient if there was none.
						coef = ((CustomerRentPrice) rentPriceFromPLPC).getCoefficient();
					}
					price = transformInMonthlyPrice(price, invoiceHeader, coef);
				}
				showDebugMessage(proxyPL, logProcessing, 4,
						"QTYRENTED=" + sqItemInCirculation.getQtyRentedPerPiece() + ", QTYBEYOND="
						+ sqItemInCirculation.getBeyondLifeTimeCirc() + ", QTYSEASONFREE="
						+ sqItemInCirculation.getFreeSeasonCircInv() + ", QTYDEPOSITSTOCK="
						+ sqItemInCirculation.getQtyRentedDepositStock() + ", QTYRENTEDPOOL="
						+ sqItemInCirculation.getQtyRentedPerPiecePool() + ", YEAR="
						+ sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK="
						+ sqItemInCirculation.getStatusQuoHeader().getWeek() + ", price=" + price + ", BU_ID="
						+ sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnit().getID());
				// An empty budget code means the item is not booked against a budget.
				String budgetCode = "";
				if (hasTextileControlling) {
					if (useBudget) {
						// Items flagged as having no department budget get no budget code even
						// when the budget is used.
						if (sqItemInCirculation.isNoDepartmentBudget()) {
							budgetCode = "";
						} else {
							budgetCode = plpc.getCustomerBudegetDef().getCode();
						}
					}
					if (!budgetCode.equals("")) {
						// distribution points without budget get no budget code
						ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
						if (list != null) {
							Iterator iterator = list.iterator();
							while (iterator.hasNext()) {
								PLPCDistribPointNoBudget plpcDistribPointNoBudget = (PLPCDistribPointNoBudget) iterator.next();
								if (sqItemInCirculation.getDistributionPoint()
										.equals(plpcDistribPointNoBudget.getDistributionPoint())) {
									budgetCode = "";
									break;
								}
							}
						}
					}
				}
				// The regular quantity is the rented quantity minus the free season quantity, e.g.
				// 10 rented and 2 season free gives 8. The free of charge quantity is only filled
				// when the plpc shows free of charge rent on the invoice. It is issued + season
				// free + rent stop, plus the beyond life time quantity when the percentage after
				// depreciation is 0. For example, 1 + 2 + 0 + 3 = 6.
				createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece()
						- sqItemInCirculation.getFreeSeasonCircInv(), sqItemInCirculation.getBeyondLifeTimeCirc(),
						sqItemInCirculation.getQtyRentedDepositStock(), sqItemInCirculation.getQtyRentedPerPiecePool(),
						plpc.isShowFOCRentOnInvoice()
						? sqItemInCirculation.getFreeIssuedCircInv() + sqItemInCirculation.getFreeSeasonCircInv()
						+ sqItemInCirculation.getQtyCustomerRentStop() + (plpc.getPercentageAfterDepreciation() == 0
						? sqItemInCirculation.getBeyondLifeTimeCirc() : 0L) : 0L,
						sqItemInCirculation.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice,
						costCenterInvoiceLinesPerPrice, costCenterReportBeyondLinesPerPrice,
						costCenterInvoiceBeyondLinesPerPrice, costCenterReportDepositStockLinesPerPrice,
						costCenterInvoiceDepositStockLinesPerPrice, costCenterReportLinesPerPricePool,
						costCenterInvoiceLinesPerPricePool, costCenterReportLinesFreeOfCharge,
						costCenterInvoiceLinesFreeOfCharge, sqItemInCirculation.getStatusQuoHeader().getYear(),
						sqItemInCirculation.getStatusQuoHeader().getWeek(), plpc.getPercentageAfterDepreciation(),
						price, 0.0, false, rentReturnPoolItems, budgetCode,
						allProcessingBU.size() > 0 ? sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnit()
						: null, invoicelineActivitiesPerProcBU_PerPrice, invoicelineActivitiesBeyondPerProcBU_PerPrice,
						invoicelineActivitiesDepositStockPerProcBU_PerPrice, invoicelineActivitiesFreeOfChargePerProcBU);
				// Only matched items are removed, so the caller keeps the unmatched ones for later
				// passes. Items skipped by the wearer level check above also stay in the list.
				it.remove();
			}
		}
		// BEGIN regular rent lines
		if (costCenterReportLinesPerPrice != null && costCenterReportLinesPerPrice.size() != 0 && !rentReturnPoolItems) {
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				KeyStructure key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(key);
				ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(key);
				ArrayList invoicelineActivitiesPerProcBU = (ArrayList) invoicelineActivitiesPerProcBU_PerPrice.get(key);
				// The delivered amount is looked up with the key price before any net price
				// conversion.
				int deliveredAmtIncludingNoCharge = getDeliveredAmtIncludingNoChargefromHTHT(key.getPrice(),
						deliveredAmtIncludingNoChargePerPrice);
				double price = key.getPrice();
				double discount1 = discount;
				// The discount is folded into the net price and then set to 0, so it is not
				// applied twice on the line.
				if (isNETPRICEONINVOICE && price != -999.0) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0.0;
				}
				// Amounts are computed with two more decimals than the invoice amount. Rounding
				// happens later, from the not rounded amount.
				double quantity = processCostCenterReport(costCenterReportLines, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				// A regular rent line is only created for a positive quantity. The other line
				// kinds below are created even when their quantity is 0.
				if (quantity > 0.0) {
					processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, discount1,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
					double notRoundedAmount = 0.0;
					// A price of -999.0 is treated as a marker. The quantity is still counted, but
					// no net price and no amount are computed for it.
					if (price != -999.0) {
						notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount1,
								invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
								deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor());
					}
					InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
							invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
							plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
							plpc.getSoilCountMethod(), price, discount1, quantity, deliveredAmtIncludingNoCharge, 0L,
							notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc);
					if (invoiceHeader.getInvoiceFrequency().getID() == 112L) {
						invLine.setContractCoefficient(coef);
					}
					if (wEmp != null) {
						pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
						invLine.setInvoiceLineSubType(1L);
						invLine.setWearerEmployment(wEmp);
						invLine.setInventoryQty(invQuantity);
					}
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					// When the activities span several processing business units, they are split
					// per unit and the line gets no single processing business unit. With exactly
					// one activity entry, that unit is set on the line.
					boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
					if (hasMoreBU) {
						createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
						continue;
					}
					if (invoicelineActivitiesPerProcBU != null && invoicelineActivitiesPerProcBU.size() == 1) {
						invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesPerProcBU));
					}
				}
			}
		}
		// END regular rent lines
		// BEGIN beyond life time lines
		if (costCenterReportBeyondLinesPerPrice != null && costCenterReportBeyondLinesPerPrice.size() != 0
				&& !rentReturnPoolItems) {
			Iterator itCostCenterReportLinesPerPrice = costCenterReportBeyondLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				KeyStructure key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				ArrayList costCenterReportBeyondLines = (ArrayList) costCenterReportBeyondLinesPerPrice.get(key);
				ArrayList costCenterInvoiceBeyondLines = (ArrayList) costCenterInvoiceBeyondLinesPerPrice.get(key);
				ArrayList invoicelineActivitiesBeyondPerProcBU = (ArrayList) invoicelineActivitiesBeyondPerProcBU_PerPrice.get(key);
				double price = key.getPrice();
				// Beyond life time items are charged at the percentage after depreciation, so the
				// rest is given as a discount. For example, 30 percent gives a discount of 70.
				double discount1 = 100 - plpc.getPercentageAfterDepreciation();
				if (isNETPRICEONINVOICE && price != -999.0) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0.0;
				}
				double quantity = processCostCenterReport(costCenterReportBeyondLines, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0;
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceBeyondLines, price, discount1,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
				}
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesBeyondPerProcBU, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
						invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
						plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
						plpc.getSoilCountMethod(), price, discount1, quantity, 0, 0L, notRoundedAmount,
						plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc);
				if (wEmp != null) {
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
					invLine.setInvoiceLineSubType(1L);
					invLine.setWearerEmployment(wEmp);
				}
				invLine.setAllCostCenterReportLines(costCenterReportBeyondLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceBeyondLines);
				boolean hasMoreBU = hasMoreBU(invoicelineActivitiesBeyondPerProcBU);
				if (hasMoreBU) {
					createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesBeyondPerProcBU, invLine);
					continue;
				}
				if (invoicelineActivitiesBeyondPerProcBU != null && invoicelineActivitiesBeyondPerProcBU.size() == 1) {
					invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesBeyondPerProcBU));
				}
			}
		}
		// END beyond life time lines
		// BEGIN deposit stock lines
		if (costCenterReportDepositStockLinesPerPrice != null && costCenterReportDepositStockLinesPerPrice.size() != 0
				&& !rentReturnPoolItems) {
			Iterator itCostCenterReportLinesPerPrice = costCenterReportDepositStockLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				KeyStructure key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				ArrayList costCenterReportDepositStockLines = (ArrayList) costCenterReportDepositStockLinesPerPrice.get(key);
				ArrayList costCenterInvoiceDepositStockLines = (ArrayList) costCenterInvoiceDepositStockLinesPerPrice.get(key);
				ArrayList invoicelineActivitiesDepositStockPerProcBU = (ArrayList) invoicelineActivitiesDepositStockPerProcBU_PerPrice.get(key);
				double price = key.getPrice();
				double discount1 = discount;
				// deposit stock is charged with a percentage of the rent price
				double priceForDepositStock = -999.0;
				if (price != -999.0) {
					// The deposit stock price is a percentage of the rent price, rounded to the
					// currency decimals. For example, 2.50 at 40 percent gives 1.00.
					priceForDepositStock = ABSUtil.round(price * plpc.getDepositStockChargePercentage() / 100.0,
							invoiceHeader.getCurrency().getDecimals());
				}
				if (isNETPRICEONINVOICE && price != -999.0) {
					priceForDepositStock = getNETPrice(priceForDepositStock, discount1,
							invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0.0;
				}
				double quantity = processCostCenterReport(costCenterReportDepositStockLines, priceForDepositStock,
						discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0;
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceDepositStockLines,
							priceForDepositStock, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
				}
				// The activities of deposit stock lines are priced with the full key price, not
				// with priceForDepositStock, while the report and invoice cost center lines use
				// the reduced price.
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesDepositStockPerProcBU, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
						invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
						plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
						plpc.getSoilCountMethod(), priceForDepositStock, discount1, quantity, 0, 0L, notRoundedAmount,
						plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc);
				// Deposit stock lines always get subtype 14, also on wearer level, where other
				// lines get subtype 1.
				invLine.setInvoiceLineSubType(14L);
				if (wEmp != null) {
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
					invLine.setWearerEmployment(wEmp);
					invLine.setInventoryQty(invQuantity);
				}
				invLine.setAllCostCenterReportLines(costCenterReportDepositStockLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceDepositStockLines);
				boolean hasMoreBU = hasMoreBU(invoicelineActivitiesDepositStockPerProcBU);
				if (hasMoreBU) {
					createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesDepositStockPerProcBU, invLine);
					continue;
				}
				if (invoicelineActivitiesDepositStockPerProcBU != null
						&& invoicelineActivitiesDepositStockPerProcBU.size() == 1) {
					invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesDepositStockPerProcBU));
				}
			}
		}
		// END deposit stock lines
		// BEGIN rent not returned pool items
		if (costCenterReportLinesPerPricePool != null && costCenterReportLinesPerPricePool.size() != 0
				&& plpc.getChargeRentNoReturnPoolAfterWeeks() > 0 && plpc.isCodeUniquely()
				&& plpc.getInventoryBillingType() == 4) {
			if (!recOnSiteInventory) {
				showDebugMessage(proxyPL, logProcessing, 3,
						"No invoice line for Rent Not Returned Pool Items will be created because system setting RECORDONSITEINVENTORY = N.");
			}
			Iterator itcostCenterReportLinesPerPricePool = costCenterReportLinesPerPricePool.keySet().iterator();
			// The loop condition repeats the setting check, so no pool line is created when it is
			// off, even though the pool cost center lines were already collected.
			while (itcostCenterReportLinesPerPricePool.hasNext() && recOnSiteInventory) {
				KeyStructure key = (KeyStructure) itcostCenterReportLinesPerPricePool.next();
				ArrayList costCenterReportPoolLines = (ArrayList) costCenterReportLinesPerPricePool.get(key);
				ArrayList costCenterInvoicePoolLines = (ArrayList) costCenterInvoiceLinesPerPricePool.get(key);
				double price = key.getPrice();
				double discount1 = discount;
				if (isNETPRICEONINVOICE && price != -999.0) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0.0;
				}
				double quantity = processCostCenterReport(costCenterReportPoolLines, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0;
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoice(costCenterInvoicePoolLines, price, discount1,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
				}
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
						invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
						plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
						plpc.getSoilCountMethod(), price, discount1, quantity, 0, 0L, notRoundedAmount,
						plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc);
				// Pool lines are never on wearer level and carry no inventory quantity, even when
				// wEmp is given.
				invLine.setInvoiceLineSubType(44L);
				invLine.setWearerEmployment(null);
				invLine.setInventoryQty(0.0);
				invLine.setAllCostCenterReportLines(costCenterReportPoolLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoicePoolLines);
			}
		}
		// END rent not returned pool items
		// BEGIN free of charge lines
		if (costCenterReportLinesFreeOfCharge != null && costCenterReportLinesFreeOfCharge.size() != 0) {
			// Free of charge items are collected in one list over all prices, so at most one line
			// with price and discount 0 is created.
			double quantity = processCostCenterReport(costCenterReportLinesFreeOfCharge, 0.0, 0.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					plpc.getFinishingMethod().getPriceFactor());
			processCostCenterInvoice(costCenterInvoiceLinesFreeOfCharge, 0.0, 0.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					plpc.getFinishingMethod().getPriceFactor());
			InvoiceLineType invLineType = invoiceLineTypes[1];
			ArrayList<InvoiceLineSubType> invLineSubTypes = new ArrayList<>();
			InvoiceLineSubType invLineSubType = new InvoiceLineSubType();
			invLineSubType.setSubtype(45L);
			invLineSubTypes.add(invLineSubType);
			// This replaces the subtype list on the shared invoiceLineTypes[1] object rather than
			// on a copy. Every later line created with invoiceLineTypes[1] therefore carries this
			// single subtype 45 list.
			invLineType.setSubType(invLineSubTypes);
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invLineType, invoiceHeader,
					plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
					plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), 0.0, 0.0, quantity,
					0, 0, plpc.getRentBusinessUnit().getID(), 0, null, plpc);
			invLine.setInvoiceLineSubType(45L);
			invLine.setWearerEmployment(null);
			invLine.setInventoryQty(0.0);
			invLine.setAllCostCenterReportLines(costCenterReportLinesFreeOfCharge);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesFreeOfCharge);
		}
		// END free of charge lines
		// BEGIN garbage collection
		costCenterReportLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice.clear();
		costCenterReportBeyondLinesPerPrice.clear();
		costCenterInvoiceBeyondLinesPerPrice.clear();
		costCenterReportDepositStockLinesPerPrice.clear();
		costCenterInvoiceDepositStockLinesPerPrice.clear();
		costCenterReportLinesPerPricePool.clear();
		costCenterInvoiceLinesPerPricePool.clear();
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice = null;
		costCenterReportBeyondLinesPerPrice = null;
		costCenterInvoiceBeyondLinesPerPrice = null;
		costCenterReportDepositStockLinesPerPrice = null;
		costCenterInvoiceDepositStockLinesPerPrice = null;
		costCenterReportLinesPerPricePool = null;
		costCenterInvoiceLinesPerPricePool = null;
		// END garbage collection
	}

	// methode qui cree les lignes de factures avec le MaxInv a partir de factures en retard sur statusquo
	// A partir de la ligne de Status Quo
	private void createRENTInArrearInvoiceLinesFromSQItem_MaxInv(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, Date startDate,
			ProductListPerCustomer plpc, WearerEmployment wEmp, ArrayList sqLines, Hashtable deliveredAmtIncludingNoChargePerPrice, Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException
	{
		double discount = plpc.getCurrentDiscountValue (2);

		Hashtable costCenterReportLinesPerPrice = new Hashtable ();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable ();

		// Start and max limits are compared as (year, week) pairs against the status quo header.
		int startYear = ABSUtil.getYearNumberOfWeek (startDate);
		int startWeek = ABSUtil.getWeekNumber (startDate);

		showDebugMessage (proxyPL, logProcessing, 3, "process SQItemInCirculation: start date=" + startDate + ", start year=" + startYear + ", start week=" + startWeek);

		// retrieve year and week of the week before Invoice EndDate
		Date lastDateFromWeekBeforeEndDate = ABSUtil.getPrevEndOfWeekBeforeDate (invoiceHeader.getEndDate ());
		int maxYear = ABSUtil.getYearNumberOfWeek (lastDateFromWeekBeforeEndDate);
		int maxWeek = ABSUtil.getWeekNumber (lastDateFromWeekBeforeEndDate);

		boolean useBudget = false;
		// The budget applies only with textile controlling, budget usage 2, and a definition that
		// is used for invoicing and whose dates include the invoice end date.
		if (this.hasTextileControlling && (plpc.getBudgetUsage () == 2) && plpc.getCustomerBudegetDef () != null)
		{
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef ();
			// has to be a current budget for the InvoiceEnddate
			if (ABSUtil.compareSQLDates (budget.getStartDate (), invoiceHeader.getEndDate ()) <= 0 && ABSUtil.compareSQLDates (budget.getEndDate (), invoiceHeader.getEndDate ()) >= 0 && budget.isUsedForInvoicing ())
				useBudget = true;
		}

		double coef = invoiceHeader.getCustomer ().getContractCoefficient ();

		Iterator it = sqLines.iterator ();
		while (it.hasNext ())
		{
			SQItemInCirculation sqItemInCirculation = (SQItemInCirculation) it.next ();

			boolean dateOk = true;
			// For frequencies 115 and 112 and monthly prices, only the status quo of the week
			// before the invoice end date counts; otherwise every week from the start week onward
			// counts, with no upper bound.
			if ((invoiceHeader.getInvoiceFrequency ().getID () == 115L || invoiceHeader.getInvoiceFrequency ().getID () == 112L)
							|| isMonthlyPrice1 (invoiceHeader.getInvoiceFrequency ().getID ()))
				dateOk = (maxYear == sqItemInCirculation.getStatusQuoHeader ().getYear ()) && (maxWeek == sqItemInCirculation.getStatusQuoHeader ().getWeek ());
			else
				dateOk = (startYear < sqItemInCirculation.getStatusQuoHeader ().getYear ()) || ((startYear == sqItemInCirculation.getStatusQuoHeader ().getYear ()) && (startWeek <= sqItemInCirculation
								.getStatusQuoHeader ().getWeek ()));

			// A null employment accepts the status quo lines of every wearer.
			boolean wearerOk = wEmp == null || (wEmp.getID () == sqItemInCirculation.getWearerEmployment ().getID ());

			String budgetCode = "";
			if (useBudget)
			{
				if (sqItemInCirculation.isNoDepartmentBudget ())
				{
					// when "No Department Budget" is checked we must put ""
					budgetCode = "";
				}
				else budgetCode = plpc.getCustomerBudegetDef ().getCode ();

			}
			// On skippe le budget pour tous les customerDP qui sont a "non" dans l'onglet Budget du PLPC
			if (!"".equals (budgetCode))
			{
				// A distribution point listed as having no budget clears the budget code.
				ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget ();
				if (list != null)
					for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list)
					{
						if (sqItemInCirculation.getDistributionPoint ().equals (plpcDistribPointNoBudget.getDistributionPoint ()))
						{
							budgetCode = "";
							break;
						}
					}
			}

			if (plpc.getSeasonType () != null)
			{
				ArrayList seasons = plpc.getSeasonType ().getAllSeasons ();
				Iterator seasonIt = null;
				if (seasons != null) seasonIt = seasons.iterator ();

				// Process the seasons
				boolean weekInSeason = false;
				// Only the first season is tested; with no seasons, or a null list, the line is
				// rejected.
				if (seasonIt != null && seasonIt.hasNext ())
				{
					Season season = (Season) seasonIt.next ();
					weekInSeason = season.containsWeek (sqItemInCirculation.getStatusQuoHeader ().getWeek ());
				}

				if (!weekInSeason) dateOk = false;
			}

			if (dateOk && wearerOk)
			{
				// A size code "*" on the PLPC matches every size.
				if ((plpc.getProduct ().getID () == sqItemInCirculation.getProduct ().getID ()) && ((plpc.getSizeDefinition ().getID () == sqItemInCirculation.getSizeDefinition ().getID ()) || plpc
								.getSizeDefinition ().getCode ().equals ("*")) && (plpc.getFinishingMethod ().getID () == sqItemInCirculation.getFinishingMethod ().getID ()))
				{
					showDebugMessage (proxyPL, logProcessing, 6, "SqItemInCircID=" + sqItemInCirculation.getID () + ", MAXINV=" + sqItemInCirculation.getMaxInv () + ", TOTALCIRCINV=" + sqItemInCirculation
									.getTotalCircInv () + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader ().getYear () + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader ().getWeek ());

					if (sqItemInCirculation.getTotalCircInv () > 0)
					{
						// le prix est defini au dimanche debut de semaine du sqItemInCirculation
						Double dPrice = getPriceAtWeekend (sqItemInCirculation.getStatusQuoHeader ().getStatusQuoDate (), allActiveRENTPricesPerDate);

						// si c'est monthly price -> on transforme le prix Annuel en mensuel
						if (invoiceHeader.getInvoiceFrequency ().getID () == 112L)
						{
							GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice (2);
							// The coefficient replaces the customer's contract coefficient for
							// this and all later status quo lines, and the last value is what gets
							// stored on the invoice lines.
							if (rentPriceFromPLPC instanceof CustomerRentPrice) coef = ((CustomerRentPrice) rentPriceFromPLPC).getCoefficient ();
							dPrice = transformInMonthlyPrice (dPrice, invoiceHeader, coef);
						}

						ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get (dPrice);
						createCCLinesHTBudget (sqItemInCirculation.getDistributionPoint ().getCostCenter (), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, sqItemInCirculation
										.getStatusQuoHeader ().getYear (), sqItemInCirculation.getStatusQuoHeader ().getWeek (), sqItemInCirculation.getMaxInv (), dPrice, budgetCode);
					}

					// Removal is from the caller's list, so a matched line is not seen again by
					// later calls on that list; it is removed even when TotalCircInv is not
					// positive and no line is built.
					it.remove ();
				}
			}
		}

		// les sqLines ont ete effaces pour ameliorer la memoire
		// Car cet objet peut etre vraiment grand
		// On itere maintenant sur notre structure intermediaire
		if (costCenterReportLinesPerPrice == null || costCenterReportLinesPerPrice.size () == 0) return;

		ArrayList costCenterReportLines = null;
		ArrayList costCenterInvoiceLines = null;
		double price;
		Iterator itC = costCenterReportLinesPerPrice.keySet ().iterator ();
		while (itC.hasNext ())
		{
			KeyStructure key = (KeyStructure) itC.next ();
			price = key.getPrice ();

			costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get (key);
			costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get (key);

			int deliveredAmtIncludingNoCharge = getDeliveredAmtIncludingNoChargefromHTHT (key.getPrice (), deliveredAmtIncludingNoChargePerPrice);

			// Reset per price key because the NET branch zeroes it.
			double discount1 = discount;
			if (isNETPRICEONINVOICE)
			{
				// A price of -999 gets neither the net price conversion nor a Fill Deliv amount,
				// so notRoundedAmount stays 0.
				if (price != -999)
				{
					price = getNETPrice (price, discount1, invoiceHeader.getCustomer ().getCurrency ().getDecimals ());
					// The discount is already inside the net price; leaving it would apply it
					// twice.
					discount1 = 0;
				}
			}

			// Work two decimals finer than the invoice amounts, e.g. 4 decimals when amounts show
			// 2.
			double quantity = processCostCenterReport (costCenterReportLines, price, discount1, invoiceHeader.getCurrency ().getInvoiceAmountDecimals () + 2, plpc.getFinishingMethod ().getPriceFactor ());

			double notRoundedAmount = 0;
			if (price != -999)
				notRoundedAmount = processCostCenterInvoiceFillDelQty (costCenterInvoiceLines, price, discount1, invoiceHeader.getCurrency ().getInvoiceAmountDecimals () + 2, deliveredAmtIncludingNoChargePerPrice,
								plpc.getFinishingMethod ().getPriceFactor ());

			InvoiceLineProduct invLine = createProductInvoiceLine (proxyPL, logProcessing, this.invoiceLineTypes[1], invoiceHeader, plpc.getProduct (), plpc.getSizeDefinition (),
							plpc.getFinishingMethod (), plpc.getCustomCode (), plpc.getCustomDescription (), plpc.getBillingMethod (), plpc.getSoilCountMethod (), price, discount1, quantity, deliveredAmtIncludingNoCharge, 0,
							notRoundedAmount, plpc.getProcessBU_ID (), 0, key.getBudget (), plpc);

			invLine.setAllCostCenterReportLines (costCenterReportLines);

			// Only frequency 112 converted prices to monthly, so only it records the coefficient.
			if (invoiceHeader.getInvoiceFrequency ().getID () == 112L) invLine.setContractCoefficient (coef);

			// lignes Fill deliv, si facture en retard, il faudrait prendre date a date le cout pour gerer le changment de prix au cours du temps
			invLine.setAllCostCenterInvoiceLines (costCenterInvoiceLines);
		}

		// cleanup memory
		costCenterReportLinesPerPrice.clear ();
		costCenterInvoiceLinesPerPrice.clear ();
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice = null;
	}

	
	/**
	 * Process all invoices for the specified client, wash categories and all other data are already received.
	 * @param proxyPL Proxy reference to callback interface
	 * @param customer the related customer object
	 * @param invoiceBU the related invoice BusinessUnit
	 * @param invoiceDate the date of invoice
	 * @param helperDates ArrayList of type Date
	 * @param visitDates ArrayList of type Date
	 * @param custActivities ArrayList of active sales activities for the customer
	 * @param logProcessing the log file to write messages into
	 * @param logMissingPrices the log file to write missing article prices log information
	 * @return the generated invoice header or <code>null</code> if no invoice was created
	 * @throws Exception technical problem occurred while generating the invoice
	 */
	private final InvoiceHeader processClient(ProxyCallbackProgressListener proxyPL, Customer customer, 
			BusinessUnit invoiceBU,
			Date invoiceDate, Date startDate, Date endDate, int invoiceType, 
			ArrayList helperDates, ArrayList visitDates, int noOfDeliveries, 
			ArrayList custActivities, ScheduledProcessLogFile logProcessing, 
			ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, boolean tgForecastGen,
			Client client, ArrayList plpcLines, ArrayList wcpcLines, 
			Cluster cluster, ArrayList wPriceLists, ArrayList wDiscountLists, 
			ArrayList clientDeliveryNotesPerClient, boolean generateRevenueInvoices, CostCenter defaultCostCenter, 
			InvoiceFrequency invoiceFrequency) throws Exception {

		// These fields carry state between clients on the shared generator, so they must be reset
		// here; latestClientDeliveryNote is later one of the signals that lets an invoice be
		// created.
		crtTemporarDummyID = 1L;
		latestClientDeliveryNote = null;

		ClientContactPerson clientContactPerson = pdClientContactPerson.getContactPersonForType(client.getID(), -1);
		
		client.setCustomer(customer);
		client.setBillingInfo(new ClientBillingInfo(client.getID()));
		pdClientBillingInfo.loadInfo(client.getBillingInfo());
		pdClientInvoiceCategory.loadInfo(client.getBillingInfo().getInvoiceCategory());
		if (client.getBillingInfo() != null && client.getBillingInfo().getInvoiceCategory() != null) {			
			if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null) {
				pdPaymentTerms.loadInfo(client.getBillingInfo().getInvoiceCategory().getPaymentTerms());
			} 
		}
		if (clientContactPerson != null) {
			String eMail = null;
			// The addresses are joined with ";". For example, client "a@x" plus contact "b@y"
			// gives "a@x;b@y". If neither send-by value is 1, the contact's email is overwritten
			// with null.
			if (client.getBillingInfo().getSendInvoiceBy() == 1) {
				eMail = client.getEmail();
			} 
			if (clientContactPerson.getSendInvoiceBy() == 1) {
				eMail = (eMail != null && !eMail.isEmpty()) ? (eMail  + ";" + clientContactPerson.getEmail()) : clientContactPerson.getEmail();
			}
			clientContactPerson.setEmail(eMail);
		}
		// This is 1 when an explicit delivery note list is passed (direct invoicing) and 0 for
		// period runs.
		int clientInvoiceType = clientDeliveryNotesPerClient != null ? 1 : 0;
		long clientCategoryID = -1L;
		boolean hasRentLines = false;
		// The invoice address falls back to the debtor's, and the extra names come from the same
		// source as the address. The frequency passed in wins; otherwise a period run uses the
		// customer's frequency and a direct run uses frequency 0.
		InvoiceHeader invoiceHeader = createClientInvoiceHeader(customer, 
				customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress(), 
			    invoiceFrequency != null ? invoiceFrequency : (clientDeliveryNotesPerClient == null ? customer.getInvoiceFrequency() : new InvoiceFrequency(0L)), 
				invoiceBU, invoiceType, startDate, endDate, invoiceDate, 
				customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1(), 
				customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2(),
				clientContactPerson, client, cluster, generateRevenueInvoices,  clientInvoiceType);

		ArrayList cdnHeaders = null, cdnLines = null, printResidentialLabelLines = null, 
					clientDelNoteSpCharges = null;
		ArrayList<ClientDeliveryNote> cDelNotesForLabels = new ArrayList<ClientDeliveryNote>(), 
				cDelNotesForCustomerSpCharges = new ArrayList<ClientDeliveryNote>();
		HashMap clientRentAdjustmentLines = null;
		// Capped and flat-rate customers take the else branch, which uses the capped-client
		// queries and the per-category option flags.
		customerIsCappedClientInvoice = hasCappedClientInvoices || hasResidentialFlatRate;
		
		if (!customerIsCappedClientInvoice) {
			boolean isInvoicingLabels = client.getBillingInfo().getInvoiceCategory().getInvoiceLabels() == 1,
					isInvoicingWeight = client.getBillingInfo().getInvoiceCategory().getInvoiceWeight() == 1.0;
			if(customerIsCappedClientInvoice)
			{
				if (client instanceof ClientResident){
					ClientResident cr = (ClientResident)client;
					if(cr.getClientCategory()!=null){
						clientCategoryID=cr.getClientCategory().getID();
					}
				}
				Boolean[] usedForOptionSelected = pdClientCategory.getAllUsedForOptionSelectedPerClientCategory(customer.getID(), clientCategoryID, false);
				isInvoicingLabels = usedForOptionSelected != null && usedForOptionSelected[2] != null;
				isInvoicingWeight = usedForOptionSelected != null && usedForOptionSelected[4] != null;
			}
			if (isInvoiceLineTypeDefined(3) || isInvoiceLineTypeDefined(27)) {
				if (clientDeliveryNotesPerClient != null) {
					cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotesDirect(clientDeliveryNotesPerClient, tgForecastGen);
				} else {
					// With checkInvoicedBU unset, -1 is passed instead of the business unit ID.
					cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotes(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), client.getID(), startDate, endDate, 1, tgForecastGen);								
				}
				// The size call requires the lookups to return a list, not null.
				showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery notes =" + cdnHeaders.size());
			}
			
			if (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5)) {
				if (clientDeliveryNotesPerClient != null) {
					cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLinesDirect(clientDeliveryNotesPerClient, tgForecastGen);
				} else {
					cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLines(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
				}
				showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery note lines =" + cdnLines.size());
			}
			// Collect the delivery notes used for label invoicing and for special charges
			if (cdnLines != null && (isInvoiceLineTypeDefined(27) || isInvoiceLineTypeDefined(16))) {
				for (Iterator it = cdnLines.iterator(); it.hasNext(); ) {
					ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
					if (!cDelNotesForLabels.contains(cdnl.getClientDeliveryNote()) && isInvoicingLabels) {
						cDelNotesForLabels.add(cdnl.getClientDeliveryNote());
					}
					if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() != 0 && !cDelNotesForCustomerSpCharges.contains(cdnl.getClientDeliveryNote())) {
						cDelNotesForCustomerSpCharges.add(cdnl.getClientDeliveryNote());
					}
				}
			}
			if (cdnHeaders != null){
				for (Iterator it = cdnHeaders.iterator(); it.hasNext(); ) {
					ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
					// A header with no weighing category, or with weight not invoiced, is dropped
					// from weight invoicing but can still feed labels. The first such note is kept
					// as latestClientDeliveryNote so the invoice can still be created below.
					if (cdn.getWeighingCategory() == null || !isInvoiceLineTypeDefined(3) || !isInvoicingWeight ) { 
						it.remove();	// no weighing is invoiced for this delivery note -> remove from collection
						if (latestClientDeliveryNote == null) {
							latestClientDeliveryNote = cdn;
						}
					} 
					if (isInvoiceLineTypeDefined(27) && !cDelNotesForLabels.contains(cdn) && isInvoicingLabels) {
						cDelNotesForLabels.add(cdn);
					}
				}
			}		
		} else {
			if (client instanceof ClientResident){
				ClientResident cr = (ClientResident)client;
				if(cr.getClientCategory()!=null){
					clientCategoryID=cr.getClientCategory().getID();
				}
			}
			Boolean[] usedForOptionSelected = pdClientCategory.getAllUsedForOptionSelectedPerClientCategory(customer.getID(), clientCategoryID, false);
			if (isInvoiceLineTypeDefined(3) || isInvoiceLineTypeDefined(27)) {
				if (clientDeliveryNotesPerClient != null) {
					cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotesDirect(clientDeliveryNotesPerClient, tgForecastGen);
				} else {
					cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, false);
				}			
				// In the capped branch the label note list is always replaced by a period query
				// with the last flag true, even when a direct note list was passed.
				cDelNotesForLabels = pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), client.getID(), startDate, endDate, false, true);
				showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery notes =" + cdnHeaders.size());
			}
			if (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5)) {
				if (clientDeliveryNotesPerClient != null) {
					cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLinesDirect(clientDeliveryNotesPerClient, tgForecastGen);
				} else {
					cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLinesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), client.getID(), startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
				}
				showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery note lines =" + cdnLines.size());
			}
			if (cdnLines != null && (isInvoiceLineTypeDefined(27) || isInvoiceLineTypeDefined(16))) {
				for (Iterator it = cdnLines.iterator(); it.hasNext(); ) {
					ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
					// Labels here depend on a non-null element at index 2 of the per-category
					// option flags.
					if (!cDelNotesForLabels.contains(cdnl.getClientDeliveryNote()) && usedForOptionSelected != null && usedForOptionSelected[2] != null) {
						cDelNotesForLabels.add(cdnl.getClientDeliveryNote());
					}
					// Unlike the other branch, every note goes to special charges here, with no
					// check on the invoice category's invoiceTo value.
					if (!cDelNotesForCustomerSpCharges.contains(cdnl.getClientDeliveryNote()))
						cDelNotesForCustomerSpCharges.add(cdnl.getClientDeliveryNote());									
				}
			}
			if (cdnHeaders != null){
				for (Iterator it = cdnHeaders.iterator(); it.hasNext(); ) {
					ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
					if (cdn.getWeighingCategory() == null || !isInvoiceLineTypeDefined(3)) {	
						it.remove();	// no weighing is invoiced for this delivery note -> remove from collection
						if (latestClientDeliveryNote == null) {
							latestClientDeliveryNote = cdn;
						}
					} 
					if (isInvoiceLineTypeDefined(27) && !cDelNotesForLabels.contains(cdn) && usedForOptionSelected != null && usedForOptionSelected[2] != null) {
						cDelNotesForLabels.add(cdn);
					}
					// In the capped branch, headers also feed the special charges list.
					if (isInvoiceLineTypeDefined(16) && !cDelNotesForCustomerSpCharges.contains(cdn))
						cDelNotesForCustomerSpCharges.add(cdn);
				}
			}
		}		
		if (isInvoiceLineTypeDefined(27)) {
			printResidentialLabelLines = pdPrintQueueResidential.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, cDelNotesForLabels, 
					tgForecastGen);
			showDebugMessage(proxyPL, logProcessing, 1, "Number of print residential label lines =" + printResidentialLabelLines.size());
		}					
		// Special charges per note need cdnLines, which is loaded only for line types 26 or 5,
		// even though headers may have added notes.
		if (cdnLines != null && isInvoiceLineTypeDefined(16)){
			clientDelNoteSpCharges = pdClientDeliveryNoteSpecCharge.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, cDelNotesForCustomerSpCharges, tgForecastGen);
			showDebugMessage(proxyPL, logProcessing, 1, "Number of client del note sp charge lines =" + clientDelNoteSpCharges.size());
		}		
		ArrayList spChargesPerInvCategory = null;
		if (isInvoiceLineTypeDefined(16)) {
			spChargesPerInvCategory = pdClientInvoiceCategoryCharge.getLinesToInvoice(client.getBillingInfo().getInvoiceCategory().getID());
			showDebugMessage(proxyPL, logProcessing, 1, "Number of sp charge defined per invoice category =" + spChargesPerInvCategory.size());
		}
		if ((hasCappedClientInvoices || hasResidentialFlatRate) && 
				( (cdnHeaders != null && cdnHeaders.size() > 0 && isInvoiceLineTypeDefined(3)) || 
				(cdnLines != null && cdnLines.size() > 0 && (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5))) ||
				(printResidentialLabelLines != null && printResidentialLabelLines.size() > 0 && isInvoiceLineTypeDefined(27)) || clientRentAdjustmentLines != null)) {
			allInventoryCategory = pdInventoryCategoryProduct.getAllInventoryCategoryUseForInvoicingPerCustomer(customer.getID(), customer.getCountry().getID());
		}		
		ArrayList processedCDNLines = new ArrayList(), processedCDNHeaders = new ArrayList();		
		// Rent lines need the PWB rent feature, rent enabled for clients, line type 30 and a
		// non-zero invoiceTo.
		if 	(hasPWBRent && customer.getCustomerResidentialSettings() != null && customer.getCustomerResidentialSettings().getRentForClients() == 1 && isInvoiceLineTypeDefined(30) &&
		     client.getBillingInfo().getInvoiceCategory().getInvoiceTo() != 0) {
			Date lastClientRentdate = startDate;
			// For invoice type 4, rent starts the day after the last client rent date; a last rent
			// on day 10 gives day 11. Nothing is fetched unless that start is before endDate.
			if (invoiceType == 4)   // start the day after the last client rent date
				lastClientRentdate = ABSUtil.getDatePlusDays(pdClient.getLastClientRentdate(client.getID()), 1);
			if (ABSUtil.compareSQLDates(lastClientRentdate, endDate) < 0) {
				clientRentAdjustmentLines = pdClientRentAdjustment.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(-1L, client.getID(), 
						startDate, endDate, invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
			}
		}
		// This check repeats after the rent lookup, so a client whose only content is rent
		// adjustments still gets inventory categories. The null check keeps an already loaded list
		// from being fetched again.
		if ((hasCappedClientInvoices || hasResidentialFlatRate) && allInventoryCategory == null && 
        		( (cdnHeaders != null && cdnHeaders.size() > 0 && isInvoiceLineTypeDefined(3)) || 
        		(cdnLines != null && cdnLines.size() > 0 && (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5))) ||
				(printResidentialLabelLines != null && printResidentialLabelLines.size() > 0 && isInvoiceLineTypeDefined(27)) || clientRentAdjustmentLines != null)) {
			allInventoryCategory = pdInventoryCategoryProduct.getAllInventoryCategoryUseForInvoicingPerCustomer(customer.getID(), customer.getCountry().getID());
		}
		if (clientRentAdjustmentLines != null) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL RENT Lines");
			// hasRentLines lets an invoice be created even without delivery notes.
			createRESIDENTIAL_RENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, client, clientRentAdjustmentLines, clientCategoryID);
			hasRentLines = true;					
		}					
		if (cdnHeaders != null && cdnHeaders.size() > 0 && isInvoiceLineTypeDefined(3)) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create SOIL WEIGHT Lines");
			createRESIDENTIAL_WEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, wcpcLines, cdnHeaders, processedCDNHeaders, clientCategoryID);
		}					
		// Wash and sales lines read the same cdnLines and share processedCDNLines, which is then
		// passed to createInvoiceForClient.
		if (cdnLines != null && cdnLines.size() != 0 && isInvoiceLineTypeDefined(26)) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL WASH Invoice Lines");
			createRESIDENTIAL_WASH_Client_InvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, cdnLines, processedCDNLines, wPriceLists, wDiscountLists, custActivities, clientCategoryID);					
		}
		if (cdnLines != null && cdnLines.size() != 0 && isInvoiceLineTypeDefined(5)) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Invoice Lines");
			createSALES_Client_InvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, cdnLines, processedCDNLines, wPriceLists, wDiscountLists, custActivities, clientCategoryID);					
		}
		ArrayList processedLabelResidential = new ArrayList();
		if (printResidentialLabelLines != null && printResidentialLabelLines.size() != 0 && isInvoiceLineTypeDefined(27)) {						
			showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL LABEL Invoice Lines");					
			createRESIDENTIAL_LABELInvoiceLines(proxyPL, logProcessing, invoiceHeader, printResidentialLabelLines, processedLabelResidential, clientCategoryID);
		}
		if (clientDelNoteSpCharges != null && clientDelNoteSpCharges.size() != 0 && isInvoiceLineTypeDefined(16)) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create SPECIAL CHARGES Invoice Lines based on ClientDeliveryNotes");
			createRESIDENTIAL_SPECIAL_Client_InvoiceLines(proxyPL, logProcessing, invoiceHeader, clientDelNoteSpCharges);
		}
		// Charges defined per invoice category are added only when the invoice already has lines,
		// so they never create an invoice on their own.
		if (spChargesPerInvCategory != null && spChargesPerInvCategory.size() > 0 && isInvoiceLineTypeDefined(16) && invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0) {
			showDebugMessage(proxyPL, logProcessing, 1, "Create SPECIAL CHARGES Invoice Lines defined per Invoice Category");
			// The overload with a cost center is used only when week statistics are on and a
			// default cost center exists.
			if (hasWeekStatistics && defaultCostCenter != null) {
				createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(proxyPL, logProcessing, invoiceHeader, spChargesPerInvCategory, defaultCostCenter);
			} else {
				createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(proxyPL, logProcessing, invoiceHeader, spChargesPerInvCategory);
			}
		}

		// A forecast run returns the header before any commit or rollback, and before the counters
		// are updated.
		if (tgForecastGen) {
			return invoiceHeader; 
		}
		// create the invoice only if there's a delivery note, rent lines or label notes
		// and at least one invoice line
		if ((latestClientDeliveryNote != null || hasRentLines || cDelNotesForLabels != null) && invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0) {
			// Direct invoicing writes the invoice with the final status.
			if (clientDeliveryNotesPerClient != null) {
				invoiceHeader.setStatus(statusFinalInvoice);
			}
			fillClientInvoiceHeaderInfo(invoiceHeader, latestClientDeliveryNote, client, customer, clientContactPerson);
			createInvoiceForClient(proxyPL, logProcessing, logMissingPrices, invoiceType, invoiceHeader, true, true, true, processedCDNHeaders, processedCDNLines, 
					processedLabelResidential, clientDelNoteSpCharges, generateRevenueInvoices, defaultCostCenter);
			// If finalizing a direct invoice fails, the batch of every passed note is recorded
			// once, everything written for this client is rolled back, and null is returned.
			// Period runs always commit.
			if (clientDeliveryNotesPerClient != null && !finalizeDirectInvoiceEU(proxyPL, logProcessing, invoiceHeader, true)) {
				if (batchesNotInvoiced == null)
					batchesNotInvoiced = new ArrayList();
				for (int i = 0; i < clientDeliveryNotesPerClient.size(); i++) {
					ClientDeliveryNote cdn = (ClientDeliveryNote) clientDeliveryNotesPerClient.get(i);
					if (!batchesNotInvoiced.contains(cdn.getBatch()))
						batchesNotInvoiced.add(cdn.getBatch());
				}
				Transaction.rollback();
				return null;
			} else {
				Transaction.commit();
			}
			showMessage(proxyPL, logProcessing, res.getString("msgInvCreatedClient") + 
					" " + invoiceHeader.getInvoiceHeaderClient().getClient().getClientNumber() + ", " + 
					res.getString("invoice_amount") + " " + invoiceHeader.getPreBilledAmount() + ".");
			showMessage(proxyPL, logProcessing, "\r\n");
			showMessage(proxyPL, logProcessing, "\r\n");
			// The counters change only for invoices that were committed.
			noOfInvoicesGenerated++;
			generatedAmount += invoiceHeader.getPreBilledAmount();
			cdnHeaders = null; cdnLines = null; printResidentialLabelLines = null; processedCDNLines = null; clientDelNoteSpCharges = null;
			return invoiceHeader;
		}
		else {
			// This discards anything written for this client in the open transaction.
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("msgClient") + 
					" " + client.getClientNumber() + ", " + 
					res.getString("no_invoice_created") + 
					", " +
					res.getString("nothing_found_to"));
			return null;
		}
	}	
	/**
	 * Builds one direct invoice for a customer from a list of delivery notes. Null or empty input
	 * returns at once. Cancellation is rolled back and rethrown. Any other error is rolled back,
	 * reported for the customer and swallowed, so the caller's loop carries on.
	 */
	protected void generateInvoiceForDeliveryNotes(
			ProxyCallbackProgressListener proxyPL, ArrayList deliveryNotes, BusinessUnit invoiceBU, java.sql.Date invoiceDate, 
			ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes) 
					throws ServerArchipelException
	{
		if (deliveryNotes == null || deliveryNotes.size() < 1)
			return;

		// The customer is taken from the first note only. The other notes are never checked
		// against it.
		Customer customer = ((PackingNote) deliveryNotes.get(0)).getCustomer();
		
		// take the invoice business unit from the first delivery note
		Iterator<?> itDNBU = deliveryNotes.iterator();
		// The list is non-empty here, so the invoiceBU argument is always replaced by the first
		// note's invoice business unit.
		if (itDNBU.hasNext()){
			PackingNote packingNote = ((PackingNote) itDNBU.next());
			invoiceBU = packingNote.getInvoiceBU(); 
		}
		
		
		// Snapshots of the notes are taken before any processing and handed to createInvoices. The
		// line list is cloned with ArrayList.clone, which is shallow, so the line objects
		// themselves are still shared with the originals.
		ArrayList deliveryNotesCopy = new ArrayList();

		Iterator deliveryNotesIt = deliveryNotes.iterator();
		while (deliveryNotesIt.hasNext())
		{
			PackingNote oldDN = (PackingNote) deliveryNotesIt.next();
			PackingNote dn = (PackingNote) oldDN.makeCopy();
			if (oldDN.getAllPackingNoteLines() != null)
				dn.setAllPackingNoteLines((ArrayList) oldDN.getAllPackingNoteLines().clone());
			deliveryNotesCopy.add(dn);
		}

		
		try
		{
			// The invoice sequence and the session are locked before any data is read. Both are
			// released in the finally block on every exit path, including the early returns.
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();

			pdCustomer.loadInfo(customer);
			pdCustomer.loadCustomerInfoForInvoice(customer);
			if (customer.getDebtor().getCustomerBillingInfo() != null)
				pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());

			// Without an invoice currency, roundTotalAmntInvoice keeps whatever value this
			// instance already holds.
			if (hasInvoiceCurrency) 
				roundTotalAmntInvoice = customer.getCurrency().getRoundingMethod();

			// get the special charges for current customer
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));

			// get invoice comment for current customer
			customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));

			customer.setSplitInvoices(0);
			actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);

			//lock the customer
			pdCustomer.lockAndGetUpdateInfo(customer);

			// get the cost centers for the customer
			ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
			CostCenter defaultCostCenter = null;
			// The first cost center is the default. It stays null when the customer has none.
			if (costCenters != null && costCenters.size() != 0)
				defaultCostCenter = (CostCenter) costCenters.get(0);

			// initialize the invoice frequency for wash invoice
			InvoiceFrequency invoiceFrequency = new InvoiceFrequency(0L);
			
			// The invoice address falls back to the debtor's when the customer has none. The extra
			// names follow the same source so they match the address.
			InvoiceHeader invoiceHeader = createInvoiceHeader(customer, 
					customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress(), 
							invoiceFrequency, null, null, null, invoiceBU, 1, invoiceDate, 
							invoiceDate, invoiceDate, null, customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1(), 
									customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2());

			// Route and stop are kept only when the invoice covers a single note, since several
			// notes may belong to different routes.
			if (deliveryNotes.size() > 1)
			{
				invoiceHeader.setRouteControl(null);
				invoiceHeader.setStop(null);
				invoiceHeader.setRouteStop(null);
			} 
			else
			{
				RouteControl routeControl = ((PackingNote) deliveryNotes.get(0)).getRouteControl();
				Stop stop = ((PackingNote) deliveryNotes.get(0)).getStop();
				invoiceHeader.setRouteControl(routeControl);

				if (routeControl != null)
				{
					RouteStop routeStop = new RouteStop();
					routeStop.setRoute(routeControl.getRoute());
					invoiceHeader.setStop(stop);
					invoiceHeader.setRouteStop(routeStop);
				}
				else
				{
					invoiceHeader.setStop(null);
					invoiceHeader.setRouteStop(null);
				} 
			}
			
			ArrayList deliveryNotesIDs= new ArrayList();
			ArrayList deliveryNotesWihoutLines = new ArrayList();

			if(deliveryNotes.size() > 0){
				Iterator itDN = deliveryNotes.iterator();
				while (itDN.hasNext()){
					PackingNote packingNote = (PackingNote) itDN.next();
					deliveryNotesIDs.add(Long.valueOf(packingNote.getID()));
					ArrayList pnlines = packingNote.getAllPackingNoteLines();
					if (pnlines != null && pnlines.size() > 0){
						Iterator itLines = pnlines.iterator();
						ArrayList pnlIdToAdd = new ArrayList();
						while(itLines.hasNext()){
							PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
							pnlIdToAdd.add(Long.valueOf(pnLine.getID()));
						}
						packingNote.setPackingNoteLinesIds(pnlIdToAdd);
					}
					ArrayList pnContainer = packingNote.getAllPNContainers();
					// Notes with neither lines nor containers are collected separately and passed
					// to createInvoices.
					if ((pnlines == null || pnlines.size() == 0) && 
							(pnContainer == null || pnContainer.size() == 0)){
						deliveryNotesWihoutLines.add(packingNote);
					}
				}
			}
			
			invoiceHeader.setStatus(statusFinalInvoice);

			// get invoice PLPC lines for current customer
			ArrayList plpcLines = null;
			if (customer.isDirectInvDeliveries() && (isInvoiceLineTypeDefined(2) ||
					isInvoiceLineTypeDefined(5) ||
					(isInvoiceLineTypeDefined(1) && hasBDE) )){
				plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, plantLanguage.getID());
				Collections.sort(plpcLines, new AbstractInvoiceGenerator_OldMechanism.MyPLPCComparator());
				showDebugMessage(proxyPL, logProcessing, 1, "Number of PLPC lines="+plpcLines.size());
			}

			// get invoice WCPC lines for current customer
			ArrayList wcpcLines = null;
			if ((customer.isDirectInvCleanWeights() || customer.isDirectInvSoilWeights()) && 
					(isInvoiceLineTypeDefined(4) || isInvoiceLineTypeDefined(3)) ){					
				wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, invoiceDate);
				if (wcpcLines != null)
				{
					Iterator it = wcpcLines.iterator();
					while(it.hasNext())
					{
						WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)it.next();
						updateStrDescription(wcpc.getWeighingCategory(), customer.getLanguage());
					}
				}
				showDebugMessage(proxyPL, logProcessing, 1, "Number of WCPC lines="+(wcpcLines==null ? 0 : wcpcLines.size()));
			}

			ArrayList transferDeliveryNotes = new ArrayList();

			//get BD equipment to be billed in this week
			ArrayList sqMaxItemLines = null;
			ArrayList alreadyBilledQtyPerWeek = null;
			// The BDE billing period defaults to the week containing the invoice date. A previous
			// periodical invoice moves the start to the week after the week of its end date. A
			// previous direct invoice in an earlier week moves the start to the week after that
			// invoice's week. For example, with the invoice in week 10 and a previous direct
			// invoice in week 8, the period runs from the first day of week 9 to the last day of
			// week 10.
			if (hasBDE && customer.isDirectInvDeliveries() && isInvoiceLineTypeDefined(1))
			{
				// check if there is already a previous invoice for this customer;
				// for bde - get all lines for the week that contains the invoice date
				java.sql.Date firstDayOfBillingPeriod = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
				java.sql.Date lastDayOffBillingPeriod = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());
				boolean billJustAdditionsForBDEMaxSQ = false;

				InvoiceHeader previousIH = pdInvoiceHeader.getPreviousDirectOrPeriodicalInvoice(customer.getID(), invoiceHeader.getInvoiceDate());
				if (previousIH != null)
				{
					// previous invoice was a periodical one
					if (previousIH.getInvoiceFrequency().getID() != 0)
						firstDayOfBillingPeriod = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(previousIH.getEndDate()), 7);
					else
						// previous invoice was a direct one
						if (previousIH.getInvoiceFrequency().getID() == 0)
						{
							int previousInvoiceYear = ABSUtil.getYearNumberOfWeek(previousIH.getInvoiceDate());
							int previousInvoiceWeek = ABSUtil.getWeekNumber(previousIH.getInvoiceDate());

							int crtInvoiceYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
							int crtInvoiceWeek = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());							

							// Year-of-week is compared together with the week number, so week 52
							// of the prior year still counts as earlier than week 1. A previous
							// direct invoice in the same week keeps the start date and sets
							// billJustAdditionsForBDEMaxSQ. Already billed quantities for the week
							// are then loaded so only additions are billed.
							if (previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek == crtInvoiceWeek)
								// regenerate invoice for current week
								billJustAdditionsForBDEMaxSQ = true;
							else
								if ((previousInvoiceYear < crtInvoiceYear) ||
										(previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek < crtInvoiceWeek)	)
									firstDayOfBillingPeriod = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(previousIH.getInvoiceDate()), 7);
						}
				}

				sqMaxItemLines =  pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceBusinessUnit().getID(), 
						firstDayOfBillingPeriod, lastDayOffBillingPeriod);
				
				showDebugMessage(proxyPL, logProcessing, 1, "Number of SQMaxItemInCirculation Lines=" + sqMaxItemLines.size() + " between  "+firstDayOfBillingPeriod+", "+lastDayOffBillingPeriod);
				if (billJustAdditionsForBDEMaxSQ && sqMaxItemLines != null && sqMaxItemLines.size() > 0)
					alreadyBilledQtyPerWeek = pdInvoiceLine.getCummulatedInvoiceLineInfo(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
			}
			
			if (hasBDE && customer.isDirectInvDeliveries() && isInvoiceLineTypeDefined(1) && 
					sqMaxItemLines != null && sqMaxItemLines.size() > 0)
			{
				showDebugMessage(proxyPL, logProcessing, 1, "Create RENT Invoice Lines");
				ArrayList helperDates = new ArrayList();
				// The only helper date is the last day of the invoice week.
				helperDates.add(ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
				createRENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, 
						plpcLines, null, helperDates, 
						null, null, null, null, sqMaxItemLines, null, null, 
						null, defaultCostCenter, null, null, 
						null, 0, 0, 0, 0, null, 
						null, null, null,
						alreadyBilledQtyPerWeek,
						null, null, null);
			}			
			
			// get packing notes to invoice for current customer
			
			ArrayList deliveryNotesExcludingTrade = new ArrayList(); 
			if(deliveryNotes.size() > 0){
				Iterator itDN = deliveryNotes.iterator();
				while(itDN.hasNext()){
					PackingNote packingNote = (PackingNote) itDN.next();
					// Notes with origin 11 or 12 are treated as trade notes and are left out of
					// wash invoicing.
					boolean isPackingNoteForTrade = (packingNote.getOrigin() == 11 || packingNote.getOrigin() == 12);
					
					if (isPackingNoteForTrade == false)
						deliveryNotesExcludingTrade.add(packingNote);
				}
			}
			
			// Wash lines use only notes that are not yet invoiced and not trade notes. The weight
			// lines below are built from the full input list instead.
			ArrayList deliveryNotesWash =  pdPackingNote.getNotInvoicedNotes(deliveryNotesExcludingTrade);
			pdPackingNoteLine.fillLinesToInvoice(deliveryNotesWash);		

			// generate invoice lines for Wash Orders
			prepareDeliveryNoteLines(proxyPL, logProcessing, plpcLines, deliveryNotesWash, true);
			createWASHorSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, deliveryNotesWash, 
					null, null, defaultCostCenter, false, 
					null, null);

			// generate invoice lines for Weight
			if(isInvoiceLineTypeDefined(4))
			{
				showDebugMessage(proxyPL, logProcessing, 1, "Create CLEAN WEIGHT Lines");
				createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, wcpcLines, null, deliveryNotes, null, false, transferDeliveryNotes);
			}		
			
			// generate invoice lines for Weight
			if(isInvoiceLineTypeDefined(3))
			{
				showDebugMessage(proxyPL, logProcessing, 1, "Create SOIL WEIGHT Lines");
				createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, wcpcLines, null, deliveryNotes, null, true, transferDeliveryNotes);
			}
			
			HashMap deliveryDatesNoCorrTickets = getDistinctDeliveryDatesNoCorrTickets(deliveryNotes);

			//generate invoice lines for Sale
			ArrayList gshForSalesOrderLinesInvoiced = new ArrayList();
			ArrayList gshForSalesOrderLineEmblemsInvoiced = new ArrayList();

			if (customer.isDirectInvSalesNotes() && hasTrade)
			{
				ArrayList salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesOrder(invoiceBU, customer, -1L, settingEmblemsOnSalesNote == 1);

				//generate sales and discount invoice lines
				if (isInvoiceLineTypeDefined(5))
				{
					showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Lines from Sales/Credit Delivery Notes");
					createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, null, true, gshForSalesOrderLinesInvoiced, gshForSalesOrderLineEmblemsInvoiced, deliveryNotes);
					createSALESOrderDiscountInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, 
							null, null, 
							deliveryNotesIDs);
				}
				
				if (isInvoiceLineTypeDefined(16))
				{
					createSALESOrderPostageTransportCostInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, null, null);
				}
			}			
			
			// With no lines the whole transaction is rolled back and no invoice is created. The
			// export step below runs only when an invoice number above 0 was assigned.
			if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0){
				Transaction.rollback();

				showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() +
						", " + res.getString("no_invoice_created") +
						", " + res.getString("nothing_found_to"));
			}
			else
			{
				createInvoices(proxyPL, logProcessing, logMissingPrices, 1, invoiceHeader, costCenters, defaultCostCenter, deliveryNotes, 
						null, null, null, 
						null, null, 
						null, 
						null, null, null, null,
						null, null, 0, true, null, null, null, true, true, true,
						null, null, null, null, null, null, deliveryNotesCopy, null, null, null, null,
						null, false, deliveryDatesNoCorrTickets, false, 
						null, null, null, 
						false, true, false, null, null,
						null, gshForSalesOrderLinesInvoiced, gshForSalesOrderLineEmblemsInvoiced,
						deliveryNotesWihoutLines, null);
 
			}
			//now export the invoice to axapta
			if(invoiceHeader.getInvoiceNumber() > 0){
				
				// Only the first record returned for this invoice is exported.
				ArrayList ihList = pdInvoiceHeader.getExportResendPostingToAxapta(invoiceHeader.getID());
				if(ihList != null && ihList.size() > 0){
					InvoiceHeader ihexp = (InvoiceHeader)ihList.get(0);
					pdInvoiceHeader.export_AxaptaDK(ihexp);
				}
			}
		} catch (ProcessCancelledException pce){
			// Cancellation is rethrown after rollback so the whole run stops rather than moving on
			// to the next customer.
			Transaction.rollback();
			throw pce;
		} catch (ServerArchipelException ex){
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return;
		}
		catch (Exception ex){
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return;
		}
		finally
		{
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.unlock();
		}
		return;
	}
	
	/**
	 * Builds one direct invoice from the given sales and credit note work orders. It returns the
	 * header, or null when no direct frequency exists, nothing is invoiced, or an error occurred.
	 * Every error except cancellation is rolled back and swallowed.
	 */
	protected InvoiceHeader createSalesNoteInvoice(ProxyCallbackProgressListener proxyPL, BusinessUnit invoiceBU, Customer customer, 
			java.sql.Date invoiceDate, ArrayList workOrders, ScheduledProcessLogFile logProcessing) throws ServerArchipelException, IOException
	{
		boolean hasModuleHTSStockTransactions = false;
		try
		{
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();

			pdCustomer.loadCustomerInfoForInvoice(customer);

			if (customer.getDebtor().getCustomerBillingInfo() != null)
				pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());

			// get invoice frequency (direct)
			SelectionCriteria sc = new SelectionCriteria();
			// The first frequency matching invoiceFrequencyNumber 0 is used as the direct
			// frequency.
			sc.addCondition("invoiceFrequencyNumber", SelectionCriteria.EQUAL, Integer.valueOf(0), SelectionCriteria.AND);
			ArrayList invFreq = pdInvoiceFrequency.getCollection(sc);

			if (invFreq == null || invFreq.size() == 0)
			{
				showErrorMessage(proxyPL, logProcessing,  "Direct invoice frequency not found !");
				return null;
			}
            
			InvoiceFrequency directInvoiceFrequency = (InvoiceFrequency)invFreq.get(0);

			// get the special charges for current customer
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));

			// get invoice comment for current customer
			customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));

			customer.setSplitInvoices(0);

			//lock the customer
			pdCustomer.lockAndGetUpdateInfo(customer);

			// get the cost centers for the customer
			ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
			CostCenter defaultCostCenter = null;
			if (costCenters != null && costCenters.size() != 0)
				defaultCostCenter = (CostCenter) costCenters.get(0);
			
			// get the invoice's currency
			pdCurrency.load(customer.getCurrency());

			InvoiceHeader invoiceHeader = createInvoiceHeader(customer, 
					customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress(),
							directInvoiceFrequency, null, null, null, invoiceBU, 4, invoiceDate, 
							invoiceDate, invoiceDate, null, customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1(), 
									customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2());

			invoiceHeader.setStatus(statusFinalInvoice);

			///////////////////////////////////////////////////////////////////////////////////
			//generate invoice lines for sales/credit notes
			{
				ArrayList salesAndCreditNotesInvoiced = new ArrayList();
				ArrayList deliveryNotesForSales = null;
				ArrayList salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(invoiceBU, customer, workOrders, settingEmblemsOnSalesNote == 1);
				deliveryNotesForSales = createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, salesAndCreditNotesInvoiced);

				// Relinking runs before the empty check, so it also runs when the invoice is then
				// rolled back.
				relinkWorkOrderLines(salesAndCreditNotesInvoiced, salesAndCreditNotesLines);

				if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0)
				{
					Transaction.rollback();
					showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() +
							", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
					return null;
				}
				else
				{
					createInvoices(proxyPL, logProcessing, null, 4, invoiceHeader, costCenters, defaultCostCenter, deliveryNotesForSales, 
							null, null, null, 
							null, null, 
							null, 
							null, null, null, null,
							null, null, 0, true, null, null, 
							salesAndCreditNotesInvoiced, true, false, true,
							null, null, null, null,
							null, null, null, null,
							null, null, null, null,
							true, null, false, null, null, 
							null, true, true, false, null);

					for (Iterator it = workOrders.iterator(); it.hasNext();)
					{
						WorkOrder wo = (WorkOrder)it.next();
						// Origin 6 is reported as a sales note. Every other origin is reported as
						// a credit note.
						showMessage(proxyPL, logProcessing, (wo.getOrigin() == 6 ? "Sales note: " : "Credit note: ")
								+ wo.getWorkOrderNumber());
					}

					return invoiceHeader;
				}
			}
		}
		catch (ProcessCancelledException pce)
		{
			Transaction.rollback();
			throw pce;
		}
		catch (ServerArchipelException ex)
		{
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return null;
		}
		catch (Exception ex)
		{
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("ERROR_") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return null;
		}
		finally
		{
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.unlock();
		}
	}

    /**
     * Invoices the given delivery notes and returns true on success. It returns false if setup
     * fails, line type 2 is undefined, a sequence value can't be fetched, any other exception
     * occurs, or the run is cancelled. invoiceBU, deliveryNotes and calledFromDialog must be
     * non-null.
     */
    public boolean generateDirectEUInvoicesForDeliveryNotes(CallbackObject pl, boolean oneInvoiceForAll, BusinessUnit invoiceBU, ArrayList deliveryNotes, Date invoiceDate, String calledFromDialog, int tabNr, long debtorID) throws ServerArchipelException {
        obvatia.util.ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        ScheduledProcessLogFile logProcessing = null;
        ScheduledProcessLogFile logMissingPrices = null;
        ScheduledProcessLogFile logNotProcessedNotes = null;
        // This instance accumulates these counters across calls, so they are reset here. The
        // finally block reports them.
        this.noOfMissingPrices = 0;
        this.noOfNotProcessedNotes = 0;
        this.lastGeneratedAmount = 0;
        this.generatedAmount = 0;
        this.noOfInvoicesGenerated = 0;
        long absLogProcessJobID=-1;
        try {
            proxyPL.startProcess();
            // A job record is created only for a non-negative setting other than 1. Otherwise the
            // log files get job ID -1.
            if (this.settingLogDestination>(-1) && this.settingLogDestination!=1) {
            
                LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(calledFromDialog);
                AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

                if (absLogProcessJob!=null)
                    absLogProcessJobID=absLogProcessJob.getID();
            }
            
            logProcessing = createLogFileForInvoice(DIRECT_PROCESSING_FILE_NAME, absLogProcessJobID);
            if (!initializeGeneralData(proxyPL, logProcessing, true)) {
                return false;
            }
            this.showMessage(proxyPL, logProcessing, res.getString("Invoice_Business_Unit") + " " + invoiceBU.getCode() + " " + invoiceBU.getDescription());
           
            logMissingPrices = createLogFileForInvoice(DIRECT_MISSING_PRICE_FILE_NAME, absLogProcessJobID);
            initLogMissingPrices(logMissingPrices);
            logNotProcessedNotes = this.createLogFileForInvoice(DIRECT_NOT_PROCESSED_FILE_NAME,absLogProcessJobID);
            this.initLogNotProcessedNotes(logNotProcessedNotes);
            if (!isInvoiceLineTypeDefined(2)) {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgWASHNotDef"));
                return false;
            }
             
            proxyPL.setNoOfUnitsBar(deliveryNotes.size());
            if (oneInvoiceForAll) {
                // The sales-order variant is used when called from "SalesOrder" or from tab 4 of
                // "MaintainDeliveryNotes". The per-note branch below checks only "SalesOrder".
                if (calledFromDialog.equals("SalesOrder") || (calledFromDialog.equals("MaintainDeliveryNotes") && tabNr==4))
                    generateSalesOrderInvoiceForDeliveryNotes(proxyPL, deliveryNotes, invoiceBU, invoiceDate, logProcessing, logMissingPrices, logNotProcessedNotes, debtorID);
                else
                    generateInvoiceForDeliveryNotes(proxyPL, deliveryNotes, invoiceBU, invoiceDate, logProcessing, logMissingPrices, logNotProcessedNotes);
                
                // All notes go into one call, so they are committed together. The bar is then
                // advanced once per note to reach its full count.
                Transaction.commit();
                for(int i=0; i<deliveryNotes.size(); i++)
                    proxyPL.incrementBar();
            } else {
                Iterator it = deliveryNotes.iterator();
                while (it.hasNext()) {
                    PackingNote deliveryNote = (PackingNote) it.next();
                    // Each note is wrapped in its own one-element list and invoiced under its own
                    // invoice BU. The invoiceBU parameter is ignored in this branch.
                    ArrayList oneDeliveryNote = new ArrayList();
                    oneDeliveryNote.add(deliveryNote);
                    if (calledFromDialog.equals("SalesOrder"))
                        generateSalesOrderInvoiceForDeliveryNotes(proxyPL, oneDeliveryNote, deliveryNote.getInvoiceBU(), invoiceDate, logProcessing, logMissingPrices, logNotProcessedNotes, debtorID);
                    else
                        generateInvoiceForDeliveryNotes(proxyPL, oneDeliveryNote, deliveryNote.getInvoiceBU(), invoiceDate, logProcessing, logMissingPrices, logNotProcessedNotes);
                    
                    // This commits after every note, so notes invoiced before a later failure stay
                    // committed.
                    Transaction.commit();
                    proxyPL.incrementBar();
                }
            }
            return true;
        } catch (ProcessCancelledException pce) {
        } catch (SeqNextValFailure snvfe) {
            this.showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());
            return false;
        } catch (Exception ex) {
            showErrorMessage(proxyPL, logProcessing, "tproxyPL_ErrorMessage1" + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices"));
            return false;
        } finally {
            // This runs on every exit, including the early returns. Errors while reporting or
            // closing logs are only logged, so endProcess is always called.
            try {
                if (noOfMissingPrices > 0) {
                    showErrorMessage(proxyPL, logProcessing, res.getString(" proxyPL_ErrorMessage2") + " " + noOfMissingPrices + " " + res.getString("missing_prices_see_") + logMissingPrices.getLogFileName()+ ">");
                }
                if (noOfNotProcessedNotes > 0) {
                    showErrorMessage(proxyPL, logProcessing, res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotProcessedNotes + " " + res.getString("not_processed_notes") + logNotProcessedNotes.getLogFileName()+">");
                }
                showMessage(proxyPL, logProcessing, res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);
                // The total is rounded to 7 decimals for display only. The field itself keeps its
                // value.
                showMessage(proxyPL, logProcessing, res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 7));

                if (logProcessing != null) {
                    logProcessing.end();
                }
                if (logMissingPrices != null) {
                    logMissingPrices.end();
                }
                if (logNotProcessedNotes != null) {
                    logNotProcessedNotes.end();
                }

            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(this.session);
        }
        // reached only when the process was cancelled
        return false;
    }

    /**
     * Groups work orders by invoice BU, then by customer, and creates one sales-note invoice per
     * pair. It returns the headers created so far even after an error or cancellation.
     */
    public ArrayList generateSalesNotesDirectEUInvoices(CallbackObject pl, ArrayList workOrders, Date myDate, String calledFromDialog) throws ServerArchipelException {
        
        obvatia.util.ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        ScheduledProcessLogFile logProcessing = null;
        long absLogProcessJobID=-1;
       
        ArrayList invoices = new ArrayList();
        try {
            proxyPL.startProcess();
            if (this.settingLogDestination>(-1) && this.settingLogDestination!=1) {
            
               LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(calledFromDialog);
                AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

                if (absLogProcessJob!=null)
                    absLogProcessJobID=absLogProcessJob.getID();
            }
            
            logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME_SALES_NOTE,absLogProcessJobID);
            initializeGeneralData(proxyPL, logProcessing, true);
           
             
            if (!isInvoiceLineTypeDefined(5)) {
                // Invoice line type SALES NOTE NOT DEFINED
                showErrorMessage(proxyPL, logProcessing, res.getString("msgSalesLineNotD"));
                return invoices;
            }

            // This maps BusinessUnit to a map of Customer to a list of WorkOrders. Grouping
            // depends on equals and hashCode of BusinessUnit and Customer.
            HashMap workOrdersPerCustomerAndBU = new HashMap();
            Iterator itWO = workOrders.iterator();

            while (itWO.hasNext()) {
                try {
                    WorkOrder workOrder = (WorkOrder) itWO.next();
                    // If the check fails, the catch below logs it and skips only this work order.
                    // The loop continues with the rest.
                    pdWorkOrder.checkTimestamp(workOrder);
                    // Work orders without an invoice BU fall back to the session's current BU.
                    BusinessUnit bu =  workOrder.getInvoiceBusinessUnit() != null ? (workOrder.getInvoiceBusinessUnit()) : session.getCurrentBusinessUnit();
                    HashMap workOrdersPerCustomer = (HashMap) workOrdersPerCustomerAndBU.get(bu);
                    if (workOrdersPerCustomer == null) {
                        workOrdersPerCustomer = new HashMap();
                    }
                    if (workOrder.getCustomer() != null) { // work orders without a customer are not invoiced
                        ArrayList custWorkOrders = (ArrayList) workOrdersPerCustomer.get(workOrder.getCustomer());
                        if (custWorkOrders == null) {
                            custWorkOrders = new ArrayList();
                        }
                        custWorkOrders.add(workOrder);
                        workOrdersPerCustomer.put(workOrder.getCustomer(), custWorkOrders);
                    }
                    // The BU entry is stored even when this work order has no customer. Such a BU
                    // can hold an empty customer map and yield no invoice.
                    workOrdersPerCustomerAndBU.put(bu, workOrdersPerCustomer);
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Workorder timestamp already changed. Reload it again !" + e.getMessage());
                }
            }

            // The map is empty when the input list is empty or every work order failed the
            // timestamp check.
            if (workOrdersPerCustomerAndBU == null || workOrdersPerCustomerAndBU.size() == 0) {
                showErrorMessage(proxyPL, logProcessing, "No Customer selected !");
                return invoices;
            }

            proxyPL.setNoOfUnitsBar(workOrdersPerCustomerAndBU.keySet().size());
            Iterator itCustomerAndBU = workOrdersPerCustomerAndBU.keySet().iterator();
            while (itCustomerAndBU.hasNext()) {
                BusinessUnit invoiceBU = (BusinessUnit) itCustomerAndBU.next();
                HashMap workOrdersPerCustomer = (HashMap) workOrdersPerCustomerAndBU.get(invoiceBU);
                Iterator itCustomer = workOrdersPerCustomer.keySet().iterator();
                while (itCustomer.hasNext()) {
                    proxyPL.incrementBar();
                    Customer customer = (Customer) itCustomer.next();
                    pdCustomer.loadInfo(customer);
                    actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);

                    // A null header means no invoice was created for this customer. In that case
                    // nothing is added or exported, but the commit still runs.
                    InvoiceHeader ih = createSalesNoteInvoice(proxyPL, invoiceBU, customer, myDate, (ArrayList) workOrdersPerCustomer.get(customer), logProcessing);
                    if (ih != null) {
                        invoices.add(ih);
                        this.pdInvoiceHeader.export_AxaptaDK(ih);
                    }
                    // This commits per customer, so earlier invoices survive a failure on a later
                    // one.
                    Transaction.commit();
                }
            }

            return invoices;
        } catch (ProcessCancelledException pce) {
        } catch (SeqNextValFailure snvfe) {
            this.showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());
        } catch (Exception ex) {
            showErrorMessage(proxyPL, logProcessing, "tproxyPL_ErrorMessage1" + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices"));
        } finally {
            try {
              
                if (logProcessing != null) {
                    logProcessing.end();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(this.session);
        }
        // This is reached after a cancellation or a caught error, and returns the invoices already
        // committed.
        return invoices;
    }
    
    

    /**
     * Builds a correction invoice for one customer, always with credit invoices enabled. Returns
     * false on a sequence failure, cancellation, any other exception, failed initialisation or
     * when no customer is found. Every exit still runs the finally block, which reports the
     * counters and closes the logs.
     */
    public boolean createCorrectionInvoice(Customer customer_,
            String processNumber, boolean formInAdvanceToInArrear)
            throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(
                null);
        Customer customer = null;
        ArrayList customers = null;
        BusinessUnit invoiceBU = null;
        InvoiceFrequency invoiceFrequency = null;
        Date invoiceDate = null;
        File fileLogMissingPrices = null;
        File fileLogNotProcessedNotes = null;
        ScheduledProcessLogFile logProcessing = null;
        ScheduledProcessLogFile logMissingPrices = null;
        ScheduledProcessLogFile logNotProcessedNotes = null;
        ScheduledProcessLogFile logNotClosedBatches = null;
        boolean generateCreditInvoices = false;
        
        Date cutOffDate = null;
        
        // Counters
        noOfMissingPrices = 0;
        noOfNotProcessedNotes = 0;
        lastGeneratedAmount = 0;
        generatedAmount = 0;
        noOfInvoicesGenerated = 0;

        long absLogProcessJobID = -1;
        ArrayList subTypesRegular;
        noOfNotClosedBatches = 0;
        
        try {
            
            proxyPL.startProcess();
            // only for creating correction invoice
            generateCreditInvoices = true;
            // The cut-off date is read from the incoming customer before loadInfo runs. It is set
            // again further below because the customer taken from the query result need not carry
            // it.
            cutOffDate = customer_.getNewCutOffDate();
            
            pdCustomer.loadInfo(customer_);
            customer = customer_;
            invoiceBU = session.getCurrentBusinessUnit();
            invoiceFrequency = customer.getInvoiceFrequency();
            invoiceDate = new Date(System.currentTimeMillis());
            
            // A log process job is created only when a log destination is set and it is not 1.
            // Otherwise absLogProcessJobID stays -1.
            if (this.settingLogDestination > -1&& this.settingLogDestination != 1) {
                LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);

                ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(
                        processNumber);

                AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

                // A null job leaves absLogProcessJobID at -1, and the log files are created with
                // that value.
                if (absLogProcessJob != null) {
                    absLogProcessJobID = absLogProcessJob.getID();

                }
            }
            
            // set log processing
            logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME,
                    absLogProcessJobID);

            if (initializeGeneralData(proxyPL, logProcessing, false) == false) {
                return false;
            }
            
            
            
            // Sub types
            subTypesRegular = new ArrayList();
            subTypesRegular
                    .add(Integer.valueOf(0));
            subTypesRegular.add(Integer
                    .valueOf(2));
            
            // Start process
            showMessage(proxyPL, logProcessing, res
                    .getString("Invoice_Business_Unit")
                    + " "
                    + invoiceBU.getCode() + " " + invoiceBU.getDescription());
            showMessage(proxyPL, logProcessing, res.getString("Frequency")
                    + " " + invoiceFrequency.getInvoiceFrequencyNumber() + " "
                    + invoiceFrequency.getDescription(session.getCurrentLanguage()));
            
            
                // invoicing in-advance
                showMessage(proxyPL, logProcessing, res
                        .getString("InvoicedInAdv"));
                // A missing cut-off date is printed as the text "null" so the date formatter is
                // never given null.
                showMessage(proxyPL, logProcessing, "\t"
                        + res.getString("Cut_Off_Date")
                        + " "
                        + ((cutOffDate != null) ? ABSUtil.getDefaultDateFormat()
                        .format(cutOffDate)
                        : "null"));
                showMessage(proxyPL, logProcessing, res
                        .getString("Invoice_Date")
                        + " "
                        + ABSUtil.getDefaultDateFormat()
                        .format(invoiceDate));

            
            // For missing prices & notes
            logMissingPrices = createLogFileForInvoice(MISSING_PRICE_FILE_NAME,
                    absLogProcessJobID);
            initLogMissingPrices(logMissingPrices);
            logNotProcessedNotes = createLogFileForInvoice(
                    NOT_PROCESSED_FILE_NAME, absLogProcessJobID);
            initLogNotProcessedNotes(logNotProcessedNotes);
            // The not-closed-batches log exists only with hasPWBBasis, so the log may be null when
            // it is closed in the finally block.
            if (hasPWBBasis) {
                logNotClosedBatches = createLogFileForInvoice(
                        NOT_CLOSED_BATCHES_FILE_NAME, absLogProcessJobID);
                initLogNotClosedBatches(logNotClosedBatches);
            }
            
            // Only customer rent period 0 is accepted.
            ArrayList allowedCustomerRentPeriods = new ArrayList();
            allowedCustomerRentPeriods.add(Integer
                    .valueOf(0));
            // Passing the same number as both lower and upper bound restricts the query to this
            // one customer.
            customers = pdCustomer.getCustomersToInvoice(
                    invoiceFrequency.getID(), customer.getNumber(), customer
                    .getNumber(), false, false, allowedCustomerRentPeriods,
                    invoiceBU, false);
            
            if (customers == null || customers.size() == 0) {
                showErrorMessage(proxyPL, logProcessing, res
                        .getString("tproxyPL_ErrorMessage"));
                return false;
            }
            
            
            proxyPL.setNoOfUnitsBar(customers.size());
            
            // Generate invoices
            customer = (Customer) customers.get(0);
            
            // Only the first customer in the result is processed. The bar is sized to the whole
            // list but advanced once.
            actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer); 
                customer.setNewCutOffDate(cutOffDate);
                
                // get all activities that are to be invoiced or not invoiced by customer
                ArrayList custActivities = null;
                // A per-activity split needs both the feature flag and the customer setting. Only
                // then are activities filtered by the invoice frequency; otherwise -1 is passed.
                boolean isInvoicedPerActivity = hasInvoicePerActivity && 
                    customer.isSplitInvoicesPerActivity();
                ArrayList customerActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(),
                        invoiceBU.getID(), null, -1, isInvoicedPerActivity ?
                                invoiceFrequency.getID() : -1);
                // custActivities holds whether any activity includes charges not related to an activity,
                // followed by the list of the customer's activities
                if(customerActivities != null) {
                    // Layout of custActivities: index 0 is a Boolean, index 1 is the full activity
                    // list. For activities [A(false), B(true), C(true)] the loop stops at B and
                    // the result is [true, [A, B, C]].
                    custActivities = new ArrayList();
                    for(Iterator it = customerActivities.iterator(); it.hasNext(); ) {
                        CustomerActivities cact = (CustomerActivities)it.next();
                        if(cact.isIncludeNotActivityRelCharges()) {
                            custActivities.add(cact.isIncludeNotActivityRelCharges());
                            break;
                        }
                    }
                    // If no activity includes non-activity charges, false is added so the list
                    // still sits at index 1. If customerActivities is null, custActivities stays
                    // null and is passed on as null.
                    if(custActivities.isEmpty()) {
                        custActivities.add(false);
                    }
                    custActivities.add(customerActivities);
                }
                
                // checks and generates, if allowed and needed, the invoices
                boolean isCalledFromCreateCorrectionInvoice = true;
                checkInfoAndProcessCustomer(proxyPL, customer, invoiceBU, cutOffDate,
                        null, null, invoiceDate, null, null, null, null,
                        logProcessing, logMissingPrices, logNotProcessedNotes,
                        false, true, 2,
                        generateCreditInvoices, 0L, 0L, true, false, 
                        custActivities, null,
                        false, true, false, isCalledFromCreateCorrectionInvoice, false, null, logNotClosedBatches, 
                        null, null, null, null, null, formInAdvanceToInArrear, true, null);
                
                // The commit runs only after the customer was processed without an exception. Any
                // catch path returns before it.
                Transaction.commit();
                proxyPL.incrementBar();
            
            
            
        } catch (SeqNextValFailure snvfe) {
            showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());
            return false;
        } catch (ProcessCancelledException pce) {
            // Cancellation returns false without writing an error message.
            return false;
        } catch (Exception ex) {
            showErrorMessage(proxyPL, logProcessing, "tproxyPL_ErrorMessage1" + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices"));
            return false;
        } finally {
            // The inner try keeps a failure while reporting or closing logs from skipping
            // endProcess below.
            try {
                if (noOfMissingPrices > 0) {
                    showErrorMessage(proxyPL, logProcessing, 
                            res.getString(" proxyPL_ErrorMessage2") + " " 
                            + noOfMissingPrices + " " 
                            + res.getString("missing_prices_see_") 
                            + logMissingPrices.getLogFileName() + ">");
                }
                if (noOfNotProcessedNotes > 0) {
                    showErrorMessage(proxyPL, logProcessing, res
                            .getString(" proxyPL_ErrorMessage2")
                            + " " + noOfNotProcessedNotes + " "
                            + res.getString("not_processed_notes")
                            + logNotProcessedNotes.getLogFileName() + ">");
                }
                if (noOfNotClosedBatches > 0) {
                    showErrorMessage(proxyPL, logProcessing, res
                            .getString(" proxyPL_ErrorMessage2")
                            + " "
                            + noOfNotClosedBatches
                            + " "
                            + res.getString("not_cloased_batches")
                            + logNotClosedBatches.getLogFileName() + ">");
                }
                showMessage(proxyPL, logProcessing, res
                        .getString("Number_of_invoices")
                        + " " + noOfInvoicesGenerated);
                showMessage(proxyPL, logProcessing, res
                        .getString("Total_invoice_amount")
                        + " "
                        + ABSUtil.round(generatedAmount, 7)
                        + ", "
                        + res.getString("last_gen_invoice")
                        + " "
                        + ABSUtil.round(lastGeneratedAmount, 7));

                if (logProcessing != null) {
                    logProcessing.end();
                }
                if (logMissingPrices != null) {
                    logMissingPrices.end();
                }
                if (logNotProcessedNotes != null) {
                    logNotProcessedNotes.end();
                }
                if (logNotClosedBatches != null) {
                    logNotClosedBatches.end();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(session);
        }
        
        return true;
        
    }

    /**
     * Returns true when there is no activity or no group list, since an empty list means no
     * restriction. Otherwise it is true only if some CustomerActivities entry has an activity with
     * the same ID.
     */
    private boolean findValueInArray(Activity a, ArrayList activityGroups) {
        if(a == null || activityGroups == null || activityGroups.size() == 0) {
            return true;
        } 
        for(Iterator it = activityGroups.iterator(); it.hasNext(); ) {
            long activityID = ((CustomerActivities)it.next()).getActivity().getID();
            if(a.getID() == activityID) {
                return true;
            }
        }
        return false;
    }
	
	
	private boolean verifyIncludeNotActivityRelated(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ArrayList activityGroups) {
		// A null list means no activity grouping applies, so non-activity charges are included. An
		// empty list excludes them.
		if(activityGroups == null)
			return true;
		
		if(activityGroups.size() <= 0)
			return false;
		
		CustomerActivities cua;
		for (Iterator it = activityGroups.iterator() ; it.hasNext();) {
			cua = (CustomerActivities)it.next();
			if(cua.isIncludeNotActivityRelCharges()==true){
				showMessage(proxyPL, logProcessing, "Activity code : " + cua.getActivity().getCode() + " has includeNotActivityRelCharges = Y");
				return true;
			} 
		}
		
		return false;
	}
	
	
	private ArrayList createActivityGroups(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ArrayList custActivities){
		ArrayList activityGroups = new ArrayList();
		ArrayList activityGroupSeparteInvoice=null;
		ArrayList activityGroupNonSeparteInvoice=new ArrayList();		
		
		// Returns null, not an empty list, for null or empty input. Callers can pass that null to
		// verifyIncludeNotActivityRelated, which then answers true.
		if(custActivities==null || custActivities.size()==0)
			return null;
		
		CustomerActivities cua;
		for (Iterator it = custActivities.iterator(); it.hasNext();) {
			activityGroupSeparteInvoice = new ArrayList();
			cua=(CustomerActivities) it.next();
			
			// Each separately invoiced activity gets its own one-element group, in input order.
			// All other activities share one group, which is appended last and only if non-empty.
			if(cua.isSeparateInvoice()){
				showMessage(proxyPL, logProcessing, "Activity code : " + cua.getActivity().getCode() + " is separated invoiced");
				activityGroupSeparteInvoice.add(cua);
				activityGroups.add(activityGroupSeparteInvoice);		
			}else {
				showMessage(proxyPL, logProcessing, "Activity code : " + cua.getActivity().getCode() + " is not separated invoiced");
				activityGroupNonSeparteInvoice.add(cua);
			}
		}
		
		if(activityGroupNonSeparteInvoice!=null && activityGroupNonSeparteInvoice.size()>0)
			activityGroups.add(activityGroupNonSeparteInvoice);
		
		return activityGroups;
	}
	
	// Creates credit correction invoices for the customer's previous invoices in advance that are to be credited
	public boolean createCreditCorrectionInvoicesHTS(Customer customer, String calledFromDialog) throws ServerArchipelException, IOException, ProcessCancelledException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(null);
		ScheduledProcessLogFile logProcessing = null;
		noOfInvoicesGenerated = 0;

		long absLogProcessJobID = -1;

		try {
			proxyPL.startProcess();

			//Load cust data
			pdCustomer.loadInfo(customer);

			// Destinations -1 and 1 create no job, so the ID stays -1 and the end-timestamp update
			// in finally is skipped.
			if (settingLogDestination > -1 && settingLogDestination != 1) {
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				//creating abslogobjectprocessjob
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(calledFromDialog);
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				if(absLogProcessJob!=null)
				 absLogProcessJobID = absLogProcessJob.getID();
				 
			}
			logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME, absLogProcessJobID);
			
			// Returning here still runs finally, which writes the summary and closes the log.
			if (initializeGeneralData(proxyPL, logProcessing, false) == false) {
				return false;
			}

			ArrayList toBeCredited = pdInvoiceHeader.getPrevInvoicesInAdvToBeCredited(customer.getID());
			InvoiceHeader crPerInv;
			InvoiceHeader ih;
			for (Iterator it = toBeCredited.iterator(); it.hasNext();) {
				ih = (InvoiceHeader)it.next();

				pdInvoiceHeader.load(ih);
				crPerInv = addCreditCorrectionInvoiceHTSSplitUp(ih);

				saveInvoiceHeader(proxyPL, logProcessing, null, crPerInv, "", false, true);
				// The original is flagged as credited and stored only after its credit invoice was
				// saved. If saving throws, the original stays uncredited.
				ih.setCredited(1);
				pdInvoiceHeader.store(ih);
			}

			// The bar advances once per call, not once per credited invoice.
			proxyPL.incrementBar();
			return true;

		} catch (SeqNextValFailure snvfe) {

			showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());
			ExceptionHandlerServer.handle(snvfe);
			return false;
		} catch (Exception ex) {
			showErrorMessage(proxyPL, logProcessing, "tproxyPL_ErrorMessage1" + ex.getMessage());

			ExceptionHandlerServer.handle(ex, res.getString("Generate_Invoices"), session);

			return false;
		} finally {
			// Errors while writing the summary are only logged, so the job end timestamp and
			// endProcess still run.
			try {
				showMessage(proxyPL, logProcessing, res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated);

				showMessage(proxyPL, logProcessing, res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 7) + ", " + res.getString("last_gen_invoice") + " " + ABSUtil.round(lastGeneratedAmount,7));

				if (logProcessing != null) {
					logProcessing.end();
				}

			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString("Error_closing_log"));

			}
			if (absLogProcessJobID > 0) {
				Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
			}
			
			proxyPL.endProcess(session);
		}
	}
	
	//creates credit invoices for the original invoice and its split-up invoices and returns the last one
	protected InvoiceHeader addCreditCorrectionInvoiceHTSSplitUp(InvoiceHeader originalInvoiceHeader) throws ServerArchipelException { 
		ArrayList addInvoices = new ArrayList();
		InvoiceHeader ih;
		InvoiceHeader creditInvoiceHeader = null;
		
		if((originalInvoiceHeader.getSplitUpCode() != null) && (originalInvoiceHeader.getCustomer()!=null)) {
			addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(originalInvoiceHeader.getID(), originalInvoiceHeader.getCustomer().getID(), originalInvoiceHeader.getInvoiceDate()
					,originalInvoiceHeader.getInvoiceFrequency().getID() ,originalInvoiceHeader.getInvoiceBusinessUnit().getID(), 0,"2");
		}
		if(addInvoices == null)
			addInvoices = new ArrayList();
		// The original is appended after its split-up invoices, so it is processed last and its
		// credit is the one returned. Credits built for the split-ups are not returned.
		addInvoices.add(originalInvoiceHeader);	
		long idIH = -1;
		for (Iterator it = addInvoices.iterator(); it.hasNext();) {
			ih = (InvoiceHeader)it.next();
			pdInvoiceHeader.load(ih);
			creditInvoiceHeader = addCreditCorrectionInvoiceHTS(ih);
		}
		
		return creditInvoiceHeader;
	}
	
	protected InvoiceHeader addCreditCorrectionInvoiceHTS(InvoiceHeader originalInvoiceHeader) throws ServerArchipelException {
		long creditInvoiceHeaderID = -1;
		String commInCustLang = null;
		Status status = new Status();
		
		status.setStatusType("IN");
		status.setCode("1");
		pdStatus.loadByUniqueIndex(status);
		
		Language lang = ((originalInvoiceHeader.getCustomer() == null) || (originalInvoiceHeader.getCustomer().getLanguage() == null))?null:new Language(originalInvoiceHeader.getCustomer().getLanguage().getID());
		if (lang != null) {
			pdLanguage.loadInfo(lang);
			// Assumes the language code has at least five characters, with the language in
			// positions 0-1 and the country in 3-4. For example, "nl_BE" gives locale nl_BE.
			String langCode = lang.getCode().substring(0, 2).toLowerCase();
        	String country = lang.getCode().substring(3, 5).toUpperCase();
        	ABSResourceBundle myResources = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(langCode, country));
        	if (myResources != null) {
        		commInCustLang = myResources.getString("txtCreditComment");
        	}
			
		}
		// Falls back to the default bundle when the customer has no language or the localized text
		// is blank.
		if ((commInCustLang == null) || (commInCustLang.trim().equals(""))) {
			commInCustLang = res.getString("txtCreditComment");
		}

		InvoiceHeader creditInvoiceHeader = originalInvoiceHeader.makeCreditCopy(false);
		creditInvoiceHeader.setStatus(status);
		// This reads the invoice number from the copy before it is replaced by -999 further down,
		// so moving this call after that assignment would put -999 into the comment.
		creditInvoiceHeader.setInvoiceComments(commInCustLang + " " + creditInvoiceHeader.getInvoiceNumber());
		
		//set the customer and related data
		Customer customer = new Customer(originalInvoiceHeader.getCustomer().getID());
		pdCustomer.loadInfo(customer);	
		pdAddress.loadInfo(customer.getVisitAddress());
		Customer cust = new Customer(originalInvoiceHeader.getDebtor().getID());
		pdCustomer.loadCustomerInfoForInvoice(cust);
		// The customer's own invoice address is preferred, and the debtor's is used only when the
		// customer has none.
		Address invAddress = customer.getInvoiceAddress();
		if(invAddress == null)
			invAddress = cust.getInvoiceAddress();
		if(invAddress != null) {
			pdAddress.loadInfo(invAddress);
		}
		creditInvoiceHeader.setAddress(invAddress);
		creditInvoiceHeader.setDeliveryAddress(customer.getVisitAddress());
		creditInvoiceHeader.setDebtor(cust.getDebtor());
		creditInvoiceHeader.setInvoiceNumber(-999L);
		// The copy's lines are cleared so that it carries only the credit lines built below.
		creditInvoiceHeader.setInvoiceLines(null);
		
		//Get invoice lines
		ArrayList invoiceLines = originalInvoiceHeader.getInvoiceLines();
		if(invoiceLines != null) {
			boolean otherBM = false;
			ArrayList invoiceLinesOtherBM = new ArrayList();

			for (Iterator it = invoiceLines.iterator(); it.hasNext();) {
				InvoiceLine crtIl = (InvoiceLine)it.next();

				//credit product invoice lines of subtype 7 or 8
				if ((crtIl instanceof InvoiceLineProduct) && ((crtIl.getInvoiceLineSubType() == 7) || (crtIl.getInvoiceLineSubType() == 8))) {
					ArrayList oldInvoiceLineDetails = crtIl.getAllInvoiceLineDetails();
					//copy invoice lines
					crtIl.setInvoiceHeader(creditInvoiceHeader); //sets the new invoice header where the line is copied
					// Lines with details are rebuilt through createInvoiceLines from a
					// product-list entry that mirrors the line. Lines without details are
					// collected and turned into credit lines in one call afterwards.
					if(oldInvoiceLineDetails != null && oldInvoiceLineDetails.size() > 0) {
						ArrayList allInvoiceLineDetails = InvoiceHeader.makeCreditInvoiceLineDetails(crtIl.getAllInvoiceLineDetails(), creditInvoiceHeader);
						
						ProductListPerCustomer plpc = new ProductListPerCustomer();
						plpc.setProduct(((InvoiceLineProduct)crtIl).getProduct());
						plpc.setSizeDefinition(((InvoiceLineProduct)crtIl).getSizeDefinition());
						plpc.setFinishingMethod(((InvoiceLineProduct)crtIl).getFinishingMethod());
						plpc.setCustomCode(crtIl.getCode());
						plpc.setCustomDescription(crtIl.getDescription());
						plpc.setBillingMethod(((InvoiceLineProduct)crtIl).getBillingMethod());
						plpc.setSoilCountMethod(((InvoiceLineProduct)crtIl).getSoilCountMethod());
						
						createInvoiceLines(creditInvoiceHeader, plpc, allInvoiceLineDetails, null, false);
					}
					else {
						otherBM = true;
						invoiceLinesOtherBM.add(crtIl);
					}
				}
			}

			if(otherBM) {
				creditInvoiceHeader.setInvoiceLines(InvoiceHeader.makeCreditInvoiceLines(invoiceLinesOtherBM, true));
			}
			// Taxes are attached before the SPECIAL line is created. TAX lines are added only for
			// debtors without consolidated invoicing.
			if (isInvoiceLineTypeDefined(18)) {
				attachTaxesToInvoiceLines(null, null, creditInvoiceHeader);
			}
			
			ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
			CostCenter defaultCostCenter = null;
			// The first cost center returned becomes the default, and it stays null when the
			// customer has none.
			if((costCenters != null) && (costCenters.size() != 0)) {
				defaultCostCenter = (CostCenter)costCenters.get(0);
			}
			//Create the SPECIAL Invoice Line, if it is defined
			if (isInvoiceLineTypeDefined(16)) {
				createSPECIALInvoiceLines(null, null, creditInvoiceHeader, defaultCostCenter, null, 0, false, null, null, null, null, false, null);
			}
			
			if (isInvoiceLineTypeDefined(18)) {
				showDebugMessage(null, null, 1, "Create TAX Invoice Lines");
				if(!creditInvoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice())
					createTAXInvoiceLines(null, null, creditInvoiceHeader);
			}

		}
		return creditInvoiceHeader;
	}

	
	public ArrayList generateDirectClientInvoicesForBatches(CallbackObject pl, BusinessUnit invoiceBU,
			ArrayList batches, Date invoiceDate, String dialogCode) throws ServerArchipelException {
		noOfInvoicesGenerated = 0;
		ArrayList generatedInvoices = new ArrayList();

		// Stays -1 when no log job is created; the log files below are then created with -1 as the
		// job ID.
		long absLogProcessJobID = -1;

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		ScheduledProcessLogFile logProcessing = null;
		ScheduledProcessLogFile logMissingPrices = null;
		try {
			proxyPL.startProcess();

			// create a new AbsLogProcessJob instance and get its ID as it
			// will be necessary for the creation of ScheduledProcesslogFile's.
			if (settingLogDestination > -1 && settingLogDestination != 1) {

				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

				if (absLogProcessJob != null) {
					absLogProcessJobID = absLogProcessJob.getID();
				}

			}

			logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME, absLogProcessJobID);
			// Initialize the general data
			if (!initializeGeneralData(proxyPL, null, true)) {
				// Returning here still runs the finally block, so the summary is shown, open logs
				// are ended and endProcess is called.
				return generatedInvoices;
			}
			
			showMessage(proxyPL, null, res.getString("Invoice_Business_Unit") + " "
					+ invoiceBU.getCode()+" "
					+ invoiceBU.getDescription());

			logMissingPrices = createLogFileForInvoice(MISSING_PRICE_FILE_NAME, absLogProcessJobID);
			initLogMissingPrices(logMissingPrices);

			ArrayList allCDNforDI = pdClientDeliveryNote.getClientDelNotesForDirectInvoice(invoiceBU.getID(), batches);
			
			Hashtable allCDNPerClient = null;
			Hashtable allCDNPerClientPerCustomer = new Hashtable();
			long customerID=-1;
			ArrayList clientDeliveryNotes = null;
			for (Iterator it = allCDNforDI.iterator(); it.hasNext();) {
				ClientDeliveryNote cdn = (ClientDeliveryNote)it.next();
				
				// The customer's inner map is looked up only when the customer differs from the
				// previous note. Notes for one customer that are not consecutive still end up in
				// the same inner map.
				if(customerID==-1 || customerID != cdn.getCustomer().getID()){
					customerID = cdn.getCustomer().getID();
					if(allCDNPerClientPerCustomer.get(customerID)==null){
						allCDNPerClient = new Hashtable();
						allCDNPerClientPerCustomer.put(customerID, allCDNPerClient);
					}
					else
						allCDNPerClient = (Hashtable)allCDNPerClientPerCustomer.get(customerID);
				}
				
				long clientID = cdn.getClient().getID();
				
				clientDeliveryNotes = (ArrayList)allCDNPerClient.get(clientID);
				
				if(clientDeliveryNotes==null){
					clientDeliveryNotes = new ArrayList();
				}
				
				clientDeliveryNotes.add(cdn);
				// Only needed when the list was just created; putting back an existing list
				// changes nothing.
				allCDNPerClient.put(clientID, clientDeliveryNotes);
			}
			
			proxyPL.setNoOfUnitsBar(allCDNPerClientPerCustomer.size());
			for (Iterator itAllCDNPerClientPerCustomer = allCDNPerClientPerCustomer.keySet().iterator(); itAllCDNPerClientPerCustomer.hasNext();) {
				// Hashtable keys are autoboxed Long values, so they are unboxed here. Hashtable
				// gives no iteration order, so customers are processed in no set order.
				long custID = (Long)itAllCDNPerClientPerCustomer.next();
				allCDNPerClient = (Hashtable) allCDNPerClientPerCustomer.get(custID);
				Customer customer;
				ArrayList generatedInvoicesPerCustomer;
				customer = new Customer(custID);
				pdCustomer.loadInfo(customer);
				pdCustomer.loadCustomerInfoForInvoice(customer);
				
				if(customer.getDebtor().getCustomerBillingInfo()!=null) {
					pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
				}
				customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
				customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));	
				customer.setSplitInvoices(0);

				actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);
				pdCustomer.lockAndGetUpdateInfo(customer);
				InvoiceFrequency invoiceFrequency = new InvoiceFrequency(0L);
				
				generatedInvoicesPerCustomer = processCustomer(proxyPL, customer, invoiceBU,
						invoiceDate, null, null, null, false, invoiceDate, invoiceDate, 1, null, null, -1, null, 
						logProcessing, logMissingPrices, null, false, false, -1, -1, 
						-1, -1, null, null, false, 0, true, -1L, 999999999999L, 
						false, false, invoiceFrequency, null, false, true, false, allCDNPerClient, false, null, null, null, null, null, null);
				
				generatedInvoices.addAll(generatedInvoicesPerCustomer);
				proxyPL.incrementBar();
			}
			
			// Batches in batchesNotInvoiced are removed from the caller's own list, so they are
			// skipped by the timestamp update below. contains, indexOf and remove all match by
			// equals.
			if(batchesNotInvoiced!=null && batchesNotInvoiced.size()>0){
				for (int i = 0; i < batchesNotInvoiced.size(); i++) {
					Batch batchToBeRemoved = (Batch)batchesNotInvoiced.get(i);
					if(batches.contains(batchToBeRemoved))
					{
						showErrorMessage(proxyPL, logProcessing, res.getString("Batch") + " "+
								((Batch) (batches.get(batches.indexOf(batchesNotInvoiced.get(i))))).getBatchNumber() + " "
								+ res.getString("cannot_be_invoiced"));
						batches.remove(batchesNotInvoiced.get(i));

					}
				}
			}
			// Nothing is committed here when no batches remain.
			if (batches != null && batches.size() > 0) {
				pdBatch.updateDirectInvoiceTimestamp(batches);
				Transaction.commit();
			}
		} catch (ProcessCancelledException pce) {

		} catch (SeqNextValFailure snvfe) {
			showErrorMessage(proxyPL, null, snvfe.getMessage());
		} catch (Exception ex) {
			showErrorMessage(proxyPL, null, res.getString("tproxyPL_ErrorMessage1") + ex.getMessage());

			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices"));
		} finally {

			// Runs after success, an early return, a cancellation or an error, so the counts shown
			// may be partial. A cancellation is swallowed without any message.
			try {
				showMessage(proxyPL, null, res.getString("Number_of_invoices") + " "
						+ noOfInvoicesGenerated);
				showMessage(proxyPL, null, res.getString("Total_invoice_amount") + " "
						+ ABSUtil.round(generatedAmount, 7));
				if (logProcessing != null) {
					logProcessing.end();
				}

				if (logMissingPrices != null) {
					logMissingPrices.end();
				}
			} catch (Exception ex) {
				// A failure while closing the logs is only logged, so endProcess below is still
				// reached.
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}
			proxyPL.endProcess(session);

		}

		return generatedInvoices;
	}
  /**
   * Builds one new invoice per delivery-to customer from the headers returned for the given
   * customers. Each invoice gets one negative line per run of headers that share client number,
   * EDI method and accounting string. Each header is compared only with the one before it, so
   * equal keys join one line only when they are adjacent in the list.
   */
  public void generateClientExcessAmountInvoices(ProxyCallbackProgressListener proxyPL, ArrayList customers, Date invoiceDate) throws ServerArchipelException
  {
    ScheduledProcessLogFile logProcessing = null;
    try
    {
      int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
      // This stays -1 when no log process job is created.
      long absLogProcessJobID = -1L;
      if (settingLogDestination > -1 &&
          settingLogDestination != 1) // no log process job when no destination is set or when logging to the console
      {          
        LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
        ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ClientExcessAmount");
        AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
        if (absLogProcessJob != null)
        {
          absLogProcessJobID = absLogProcessJob.getID();
        }          
      }
      String name = "ClientExcessAmountInvoices";
      // The log file is opened before the null check on customers, so the finally block always
      // ends both the log and the progress bar, even on an early return.
      logProcessing = new ScheduledProcessLogFile(name, sdf.format(Calendar.getInstance().getTime()), absLogProcessJobID, settingLogDestination);
     
      if (customers == null)
      {
        return;
      }
      if (retrievePlantInvoiceLineTypes(proxyPL))
      {
        // The status is loaded once and kept in the field for later calls.
        if (statusInvoice == null)
        {
          statusInvoice = new Status();
          statusInvoice.setStatusType("IN");
          statusInvoice.setCode("1");
          pdStatus.loadByUniqueIndex(statusInvoice);
        }
        showMessage(proxyPL, logProcessing, res.getString("logClientExcessAmountInvoices"));
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
        //print header to the screen
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // This local sdf hides the field sdf that formats the log file name above.
        String hlp = sdf.format(Calendar.getInstance().getTime());
        showMessage(proxyPL, logProcessing, res.getString("logDateTime") + hlp);
        showMessage(proxyPL, logProcessing, res.getString("logUser") + session.getSysUserProfile().getName());
        showMessage(proxyPL, logProcessing, ABSUtil.RightPad("", 60, ' '));
        showMessage(proxyPL, logProcessing, ABSUtil.RightPad(res.getString("logCustomer"), 10, ' ') +
                    ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad("", 16, ' ') + ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad(res.getString("logInvoiceDate"), 12, ' ') + ABSUtil.RightPad("", 5, ' ') +
                    ABSUtil.RightPad(res.getString("logAmount"), 8, ' '));
        showMessage(proxyPL, logProcessing, ABSUtil.RightPad("-", 60, '-'));
        // nf0 prints whole numbers without grouping, e.g. 12345 as "12345". nf1 always prints two
        // decimals, e.g. 12.5 as "12.50".
        NumberFormat nf0 = NumberFormat.getInstance();
        NumberFormat nf1 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
        nf1.setMinimumFractionDigits(2);
        nf1.setMaximumFractionDigits(2);
        nf1.setParseIntegerOnly(true);
        nf1.setGroupingUsed(false);
        ArrayList customersList = pdCustomer.getCustomersForClientExcessAmountInvoice(customers);
        if ( customersList != null && customersList.size() > 0)
        {
          // The bar has one unit per header and is advanced once per loop pass.
          proxyPL.setNoOfUnitsBar(customersList.size());
          Iterator it = customersList.iterator();
          long delToCustomerID = -1, prevDelToCustomerID = -1;
          boolean delToCustomerChanged = false;
          long clientNumber = -1, prevClientNumber = -1;
          boolean clientNumberChanged = false;
          InvoiceHeader ih, invoiceHeader = null;
          int invoiceLineSubType = -1, prevInvoiceLineSubType = -1;              
          InvoiceLineVarious invoiceLine = null;
          InvoiceLineType ilt = new InvoiceLineType(29L);
          ArrayList invoiceLines = new ArrayList();
          ArrayList invoiceLinesExcessAmountToBeUpdated = new ArrayList();
          String taxGroupCode = "", prevTaxGroupCode = "";
          boolean taxGroupCodeChanged = false;
          double amount = 0.0;              
          TaxGroup taxGroup = null;
          boolean firstTime = true;
          InvoiceHeader prevIh = null;
          Date startDate = null, endDate = null;

          try
          {
            while (it.hasNext())
            {
              ih = (InvoiceHeader) it.next();
              delToCustomerID = ih.getCustomer().getID();
              // The first header of a customer sets the period in the customer-change block; only
              // later headers of that customer widen it here.
              if (delToCustomerID == prevDelToCustomerID)
              { // invoice headers belonging to the same delivery-to customer widen the period
                startDate =  (startDate == null) ? ih.getStartDate() : ABSUtil.getMinDate(startDate, ih.getStartDate());
                endDate   =  (endDate == null) ? ih.getEndDate() : ABSUtil.getMaxDate(endDate, ih.getEndDate());                   
              }
              clientNumber = ih.getInvoiceHeaderClient().getClient().getClientNumber();
              invoiceLineSubType = ih.getEDIMethod();
              taxGroupCode = ih.getAccountingString(); // the accounting string is used as tax group code; a change starts another invoice line
              delToCustomerChanged = delToCustomerID != prevDelToCustomerID;
              clientNumberChanged = clientNumber != prevClientNumber;
              boolean invoiceLineSubTypeChanged = invoiceLineSubType != prevInvoiceLineSubType;
              // A null accounting string leaves taxGroupCodeChanged as the previous header set it.
              if (taxGroupCode != null)
              {
                taxGroupCodeChanged = !taxGroupCode.equals(prevTaxGroupCode);
              }
              // Skipped for the first header because no group is open yet.
              if (firstTime == false &&
                   (clientNumberChanged || invoiceLineSubTypeChanged || taxGroupCodeChanged || delToCustomerChanged))
              { // A new invoiceLine starts
                // This closes the previous group, so it reads prevIh; ih already belongs to the
                // next group. It must run before a customer change replaces invoiceHeader, so the
                // line lands on the previous customer's invoice. The amount is negated: headers of
                // 100.00 and 50.00 give a line of -150.00.
                invoiceLine = createVariousInvoiceLine(null, null, ilt, invoiceHeader, String.valueOf(prevIh.getInvoiceHeaderClient().getClient().getClientNumber()), prevIh.getInvoiceHeaderClient().getClient().getName(), 0.0, 0.0, 0.0, -1.0 * amount, 0.0, session.getCurrentBusinessUnit().getID(), "");
                // EDI method 0 gives line subtype 2, any other value subtype 3.
                if (prevIh.getEDIMethod() == 0)
                {
                  invoiceLine.setInvoiceLineSubType(2L);
                }
                else
                {
                  invoiceLine.setInvoiceLineSubType(3L);
                }
                // The lookup uses the previous group's code and that customer's country. The code
                // is copied onto the result only when a tax group is found; otherwise the line
                // gets null.
                taxGroup = pdTaxGroup.getTaxGroupForCode(prevTaxGroupCode, prevIh.getCustomer().getCountry().getID());
                if (taxGroup != null)
                {
                  taxGroup.setCode(prevTaxGroupCode);
                }
                invoiceLine.setTaxGroup(taxGroup);
                invoiceLine.setAllAdjustments(invoiceLinesExcessAmountToBeUpdated);
                invoiceLines.add(invoiceLine);
                // init
                amount = 0.0;
                invoiceLinesExcessAmountToBeUpdated = new ArrayList();
              }

              if (delToCustomerChanged)
              { // a new invoiceHeader to be created
                // This finishes the previous customer's invoice. Lines are set before tax lines
                // are created, and the widened period overrides the dates given at creation.
                if (invoiceHeader != null)
                {
                  invoiceHeader.setInvoiceLines(invoiceLines);
                  createTAXInvoiceLines(null, null, invoiceHeader);
                  invoiceHeader.setStartDate(startDate);
                  invoiceHeader.setEndDate(endDate);
                  invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
                  invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
                  invoiceHeader.setStartYear(ABSUtil.getYearNumberOfWeek(startDate));
                  invoiceHeader.setEndYear(ABSUtil.getYearNumberOfWeek(endDate));
                  saveInvoiceHeader(null, null, null, invoiceHeader, "", false, false, false, false, true, false);
                  //print invoiceheader to the screen
                  //"Customer"     10 positions
                  //"     "         5 positions
                  //"Name"         16 positions
                  //"     "         5 positions
                  //"Invoice date" 10 positions
                  //"     "         5 positions
                  //"Amount"        8 positions left aligned  with 2 digits behind the comma
                  showMessage(proxyPL, logProcessing, ABSUtil.RightPad(nf0.format(invoiceHeader.getCustomer().getNumber()), 10, ' ') +
                              ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad(invoiceHeader.getCustomer().getName(), 16, ' ', true) +
                              ABSUtil.RightPad("", 5, ' ') + sdf2.format(invoiceHeader.getInvoiceDate()) + ABSUtil.RightPad("", 5, ' ') +
                              ABSUtil.RightPad(nf1.format(invoiceHeader.getPreBilledAmount()), 8, ' '));
                  // The list is renewed only after the saved invoice has taken its lines.
                  invoiceLines = new ArrayList();
                }
                // The new invoice starts with this header's period; later headers of the same
                // customer widen it.
                invoiceHeader = createInvoiceHeader(ih.getCustomer(), ih.getCustomer().getDebtor().getInvoiceAddress(), new InvoiceFrequency(200L), null, null, null, session.getCurrentBusinessUnit(), 7, ih.getStartDate(), ih.getEndDate(), invoiceDate, null, null, null, false);
                startDate = null;
                endDate   = null;
                if (startDate == null)
                {
                  startDate = ih.getStartDate();
                }
                if (endDate == null)
                {
                  endDate = ih.getEndDate();
                }
              } // new invoiceheader to be created

              // set some prev values
              prevDelToCustomerID = delToCustomerID;
              prevClientNumber = ih.getInvoiceHeaderClient().getClient().getClientNumber();
              prevInvoiceLineSubType = ih.getEDIMethod();
              prevTaxGroupCode = taxGroupCode;
              prevIh = ih;
              // These add the current header to the group that is now open, after any closing
              // above, so it counts toward the new line.
              invoiceLinesExcessAmountToBeUpdated.add(ih.getSystemUserID());
              amount = amount + ih.getSumInvoiceLineAmounts();
              proxyPL.incrementBar();
              firstTime = false;
            } // while
            // close last invoiceLine and invoiceHeader
            if (invoiceHeader != null)
            {
              // A group is closed only when a key changes, so the last group and invoice are
              // closed here after the loop.
              invoiceLine = createVariousInvoiceLine(null, null, ilt, invoiceHeader, String.valueOf(prevIh.getInvoiceHeaderClient().getClient().getClientNumber()), prevIh.getInvoiceHeaderClient().getClient().getName(), 0.0, 0.0, 0.0, -1.0 * amount, 0.0, session.getCurrentBusinessUnit().getID(), "");
              if (prevIh.getEDIMethod() == 0)
              {
                invoiceLine.setInvoiceLineSubType(2L);
              }
              else
              {
                invoiceLine.setInvoiceLineSubType(3L);
              }
              taxGroup = pdTaxGroup.getTaxGroupForCode(prevTaxGroupCode, prevIh.getCustomer().getCountry().getID());
              if (taxGroup != null)
              {
                taxGroup.setCode(prevTaxGroupCode);
              }
              invoiceLine.setTaxGroup(taxGroup);
              invoiceLine.setAllAdjustments(invoiceLinesExcessAmountToBeUpdated);
              invoiceLines.add(invoiceLine);
              invoiceHeader.setInvoiceLines(invoiceLines);
              createTAXInvoiceLines(null, null, invoiceHeader);
              invoiceHeader.setStartDate(startDate);
              invoiceHeader.setEndDate(endDate);
              invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
              invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
              invoiceHeader.setStartYear(ABSUtil.getYearNumberOfWeek(startDate));
              invoiceHeader.setEndYear(ABSUtil.getYearNumberOfWeek(endDate));
              saveInvoiceHeader(null, null, null, invoiceHeader, "", false, false, false, false, true, false);
              //print invoiceheader to the screen
              //"Customer"     10 positions
              //"     "         5 positions
              //"Name"         16 positions
              //"     "         5 positions
              //"Invoice date" 10 positions
              //"     "         5 positions
              //"Amount"        8 positions left aligned  with 2 digits behind the comma
              showMessage(proxyPL, logProcessing, ABSUtil.RightPad(nf0.format(invoiceHeader.getCustomer().getNumber()), 10, ' ') +
                          ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad(invoiceHeader.getCustomer().getName(), 16, ' ', true) +
                          ABSUtil.RightPad("", 5, ' ') + sdf2.format(invoiceHeader.getInvoiceDate()) + ABSUtil.RightPad("", 5, ' ') + ABSUtil.RightPad(nf1.format(invoiceHeader.getPreBilledAmount()), 8, ' '));
            }
            // A single commit covers every invoice saved in this run. Any exception rolls all of
            // them back and is handled here rather than rethrown.
            Transaction.commit();
          }
          catch (Exception ex)
          {
            ExceptionHandlerServer.handle(ex);
            Transaction.rollback();
          }
        }
      }
    }
    finally
    {
      // A failure while ending is handled here, so it does not replace an exception thrown by the
      // body.
      try
      {
        if (proxyPL != null)
        {
          proxyPL.endProcess(session);
        }
        if (logProcessing != null)
        {
          logProcessing.end();
        }
      }
      catch (Exception ex)
      {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

		
	protected void generateSalesOrderInvoiceForDeliveryNotes(ProxyCallbackProgressListener proxyPL, ArrayList deliveryNotes, BusinessUnit invoiceBU, Date invoiceDate, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, long debtorID) throws ServerArchipelException{
		// Null or empty input returns before any lock is taken, so no unlock is needed on this
		// path.
		if(deliveryNotes== null || deliveryNotes.size()< 1) return;
		Customer customer = ((PackingNote) deliveryNotes.get(0)).getCustomer();
		Iterator itDNBU = deliveryNotes.iterator();
		if (itDNBU.hasNext()){
			PackingNote packingNote = ((PackingNote) itDNBU.next());
			// The invoiceBU argument is always replaced by the invoice business unit of the first
			// delivery note.
			invoiceBU = packingNote.getInvoiceBU();
		}
		ArrayList<PackingNote> deliveryNotesCopy = new ArrayList<>();
		for(Iterator deliveryNotesIt = deliveryNotes.iterator(); deliveryNotesIt.hasNext();){
			PackingNote oldDN = (PackingNote) deliveryNotesIt.next();
			// The copies are taken before the lines are bound to the invoice header below.
			// ArrayList.clone gives a new list that holds the same line objects.
			PackingNote dn = (PackingNote) oldDN.makeCopy();
			if(oldDN.getAllPackingNoteLines()!= null){
				dn.setAllPackingNoteLines((ArrayList) oldDN.getAllPackingNoteLines().clone());
			}
			
			deliveryNotesCopy.add(dn);
		}
		try {
			// The invoice sequence and the session are locked for the whole run. The finally block
			// releases both on every path, including the returns in the catch blocks.
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();
			pdCustomer.loadInfo(customer);
			pdCustomer.loadCustomerInfoForInvoice(customer);
			if (customer.getDebtor().getCustomerBillingInfo() != null)
				pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
			// A debtorID below 1 is looked up from the customer. A value of -999 skips the debtor
			// override.
			if (debtorID < 1) debtorID = helperService.getIdByCode("CUSTOMER", "DEBTOR_ID", "CUSTOMER_ID", customer.getID());
			// A different debtor brings its own invoice info and payment terms and replaces the
			// customer's debtor for this invoice.
			if (debtorID != -999 && customer.getDebtor().getID() != debtorID){
				Customer debtor = new Customer(debtorID);
				pdCustomer.loadCustomerInfoForInvoice(debtor);
				if (debtor.getDebtor().getCustomerBillingInfo() != null)
					pdPaymentTerms.loadInfo(debtor.getDebtor().getCustomerBillingInfo().getPaymentTerms());
				customer.setDebtor(debtor.getDebtor());
			}
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
			customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
			
			pdCustomer.lockAndGetUpdateInfo(customer);
			// the first cost center of the customer is used as default
			ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
			CostCenter defaultCostCenter = null;
			if (costCenters != null && costCenters.size() != 0)
				defaultCostCenter = (CostCenter)costCenters.get(0);
			InvoiceFrequency invoiceFrequency = new InvoiceFrequency(0);
			Address invoiceAddress = customer.getInvoiceAddress()!= null ?customer.getInvoiceAddress():
									 customer.getDebtor().getInvoiceAddress();
			// For customer type 1 the debtor's invoice address is always used, even when the
			// customer has its own.
			if(customer.getCustomerType()== 1)
				invoiceAddress =customer.getDebtor().getInvoiceAddress();  
			InvoiceHeader invoiceHeader = createInvoiceHeader(customer, invoiceAddress, invoiceFrequency, null, null, null, invoiceBU, 4, invoiceDate, invoiceDate, invoiceDate, null, customer.getInvoiceAddress() != null?customer.getExtraname1():customer.getDebtor().getExtraname1(), customer.getInvoiceAddress() != null?customer.getExtraname2():customer.getDebtor().getExtraname2());
			// A header covering several delivery notes cannot carry a single route or stop.
			if(deliveryNotes.size() > 1){
				invoiceHeader.setRouteControl(null);
				invoiceHeader.setStop(null);
				invoiceHeader.setRouteStop(null);
			}
			else{
				RouteControl routeControl = ((PackingNote) deliveryNotes.get(0)).getRouteControl();
				Stop stop = ((PackingNote) deliveryNotes.get(0)).getStop();
				invoiceHeader.setRouteControl(routeControl);
				if (routeControl != null){
					// The route stop carries only the route of the route control.
					RouteStop routeStop = new RouteStop();
					routeStop.setRoute(routeControl.getRoute());
					invoiceHeader.setStop(stop);
					invoiceHeader.setRouteStop(routeStop); 
				}
				else {
					invoiceHeader.setStop(null);
					invoiceHeader.setRouteStop(null);
				}
			}
			ArrayList deliveryNotesIDs = new ArrayList<>();
			if(deliveryNotes.size() > 0){
				for(Iterator itDN = deliveryNotes.iterator(); itDN.hasNext();){
					PackingNote packingNote = (PackingNote)itDN.next();
					deliveryNotesIDs.add(packingNote.getID());
	        		ArrayList pnlines = packingNote.getAllPackingNoteLines();
					if(pnlines != null && pnlines.size() > 0){
						Iterator itLines = pnlines.iterator();
						ArrayList pnlIdToAdd = new ArrayList();
						while(itLines.hasNext()){
		        			PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
		        			// Every delivery note line is bound to the new header, and its ID is
		        			// recorded on its note.
		        			pnLine.setInvoiceHeader(invoiceHeader);
		        			pnlIdToAdd.add(pnLine.getID());
		        		}
		        		packingNote.setPackingNoteLinesIds(pnlIdToAdd);
		        	}
				}
			}
			invoiceHeader.setStatus(statusFinalInvoice);
			ArrayList gshForSalesOrderLinesInvoiced = new ArrayList();
			ArrayList gshForSalesOrderLineEmblemsInvoiced = new ArrayList();
			ArrayList salesAndCreditNotesLinesForSalesOrder = null;
			// Sales and credit note lines are picked up only when trade is active and the customer
			// is invoiced directly or has invoice frequency number 5.
			if((customer.isDirectInvSalesNotes() || 
				customer.getInvoiceFrequency().getInvoiceFrequencyNumber() == 5) &&
				hasTrade
			   ){
				salesAndCreditNotesLinesForSalesOrder = pdWorkOrderLine.getLinesToInvoiceForSalesOrder(invoiceBU, customer, deliveryNotesIDs, (settingEmblemsOnSalesNote==1));
			    if(isInvoiceLineTypeDefined(5)){
				     showDebugMessage(proxyPL, logProcessing, 1, "Number of Sales/Credit Notes Lines="+ salesAndCreditNotesLinesForSalesOrder.size()); 
				     showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Lines from Sales/Credit Delivery Notes");
				     createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLinesForSalesOrder, null, true, gshForSalesOrderLinesInvoiced, gshForSalesOrderLineEmblemsInvoiced, deliveryNotes);
				     createSALESOrderDiscountInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLinesForSalesOrder, null, null, deliveryNotesIDs);
			    }
			    if(isInvoiceLineTypeDefined(16)){
				     createSALESOrderPostageTransportCostInvoiceLines(proxyPL, logProcessing, invoiceHeader , salesAndCreditNotesLinesForSalesOrder, null, null);
			    }
			}
			HashMap deliveryDatesNoCorrTickets =  getDistinctDeliveryDatesNoCorrTickets(deliveryNotes);
			// When no lines were created, everything done so far is rolled back and no invoice is
			// produced.
			if(invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0){
				
				// product lines first, then the other lines; each group sorted by invoice line sequence
				ArrayList<InvoiceLine> linesPreOrdered1 = new ArrayList();
				ArrayList<InvoiceLine> linesPreOrdered2 = new ArrayList();
				for (InvoiceLine lineCrt : invoiceHeader.getInvoiceLines()){
					if (lineCrt instanceof InvoiceLineProduct){
						linesPreOrdered1.add(lineCrt);
					}
					else
						linesPreOrdered2.add(lineCrt);
				}
				Collections.sort(linesPreOrdered1, new MyInvoiceLineComparator(invoiceLineSequences, null));
				Collections.sort(linesPreOrdered2, new MyInvoiceLineComparator(invoiceLineSequences, null));
				// Product lines end up before all other lines.
				linesPreOrdered1.addAll(linesPreOrdered2);
				invoiceHeader.setInvoiceLines(linesPreOrdered1);
							
				createInvoices(proxyPL, logProcessing, logMissingPrices, 4, invoiceHeader,
						costCenters, defaultCostCenter, deliveryNotes, null, null, null, null, null,
						null, null, null, null, null, null, null, 0, true, null, null, null, true, true, true, null, null,
						null, null, null, null, deliveryNotesCopy, null, null, null, null, null, true, deliveryDatesNoCorrTickets, false, null, null, null, false,
						true, false, null, null, null, gshForSalesOrderLinesInvoiced, gshForSalesOrderLineEmblemsInvoiced, null, null);
			}//endif invoice lines ==null
			else{
				Transaction.rollback();
				showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", "+res.getString("no_invoice_created")+", "+res.getString("nothing_found_to"));
			}
		}//end try
		catch(ProcessCancelledException pce){
			// A cancellation is rolled back and passed on to the caller.
			Transaction.rollback();
			throw pce;
		}
		catch (ServerArchipelException ex) {
			// Other errors are rolled back, reported and logged, but not rethrown.
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", "+res.getString("ERROR_")+ ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return;
		}
		catch (Exception ex) {
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", "+res.getString("ERROR_")+ ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return;
		}
		finally {		
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.unlock();
	    }
		return;
	}

	/**
     * Recalculates the RENT lines for the period and subtracts the quantities already billed on the
     * previous invoice (see subtractInvoiceQuantities()), adding the differences as correction lines.
     */
    public void createRENTInAdvanceCorrectionFromRQAbm3RentBasedOnRQA(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
    		InvoiceHeader invoiceHeader, ArrayList currHelperDates, ProductListPerCustomer plpc,
            Hashtable deliveredAmtIncludingNoChargePerPrice,
            Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException {

        //-Create a temporary Invoice Header
        InvoiceHeader ih2 = (InvoiceHeader)invoiceHeader.makeCopy();
        // Lines are built on a copy with an empty list, so only the corrected lines reach the real
        // header.
        ih2.setInvoiceLines(new ArrayList());

        // With rent period 1, negative differences are clamped to 0, so the correction never
        // credits.
        boolean justAdditions =  false;
		if (invoiceHeader.getCustomer().getRentPeriod() == 1)
			justAdditions = true;
        createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, ih2, currHelperDates,
                                        plpc,
                                        deliveredAmtIncludingNoChargePerPrice,
                                        allActiveRENTPricesPerDate,
                                        invoiceHeader.getStartDate(), invoiceHeader.getEndDate(),
                                        true, justAdditions);
      //-load the lines of the previous invoice, to subtract their quantities

        if (previousIH != null && previousIH.getNextPeriodStartDate()!=null) { //-previous invoice

            SelectionCriteria sc1 = new SelectionCriteria();
            sc1.addCondition("invoiceHeader", SelectionCriteria.EQUAL, previousIH.getID(), SelectionCriteria.AND);
            previousIH.setInvoiceLines(pdInvoiceLine.getCollection(sc1,true,true,false,true));
            // If the previous invoice has no lines, the method returns before anything is added to
            // the invoice, so the recalculated lines are discarded too.
            if (previousIH.getInvoiceLines() == null || previousIH.getInvoiceLines().size() < 1) return;

            //-method: restrict previous iLines to similar one of cur bill
            for (Iterator it=previousIH.getInvoiceLines().iterator();it.hasNext();){
                Object il = it.next();
                if (!(il instanceof InvoiceLineProduct)){
                    // Only product lines of this product, size and finishing method, with line
                    // type invoiceLineTypes[1] and subtype 7, take part in the subtraction.
                    it.remove();
                    continue;
                }
                InvoiceLineProduct ilp = (InvoiceLineProduct)il;
                if (ilp.getProduct().getID() != plpc.getProduct().getID() ||
                    ilp.getSizeDefinition().getID() != plpc.getSizeDefinition().getID() ||
                    ilp.getFinishingMethod().getID() != plpc.getFinishingMethod().getID() ||
                    ilp.getInvoiceLineType().getID() != invoiceLineTypes[1].getID() ||
                    ilp.getInvoiceLineSubType() != 7L) {
                        it.remove();
                        continue;
                }
                //-reverse the billed quantity and amount; the cost center report lines keep their sign
                ilp.setBilledQty(ilp.getBilledQty() * -1.0);
                ilp.setAmount(ilp.getAmount() * -1.0);
                // The cost center report lines must be loaded here because
                // subtractInvoiceQuantities matches on them per cost center, year and week.
                ArrayList allccrLines = pdInvoiceLine.getCostCenterReportLines(ilp.getID());
                ilp.setAllCostCenterReportLines(allccrLines);
            }
        }
        ArrayList correctedInvoiceLines = (ArrayList)ih2.getInvoiceLines();
        if (previousIH != null && previousIH.getInvoiceLines() != null && ih2.getInvoiceLines() != null){
            correctedInvoiceLines = subtractInvoiceQuantities(justAdditions,ih2.getInvoiceLines(),previousIH.getInvoiceLines());

        }

        if (correctedInvoiceLines != null && correctedInvoiceLines.size() > 0){
            for (Iterator it=correctedInvoiceLines.iterator();it.hasNext();){
                InvoiceLineProduct ilp = (InvoiceLineProduct)it.next();
                // Correction lines are marked with subtype 8, which keeps them apart from the
                // subtype 7 lines selected above.
                ilp.setInvoiceLineSubType(8L);
                ilp.setInvoiceHeader(invoiceHeader);
                //-recalculate the inv line qty according to selected ccr (they can produce qty < 0 !)
                ilp.setBilledQty(processCostCenterReport(ilp.getAllCostCenterReportLines(),ilp.getPrice(),ilp.getDiscountPercentage(),0));
                if(justAdditions)
                	if(ilp.getBilledQty() < 0){
                		ilp.setBilledQty(0);
                	}
                // The amount is always recomputed after the quantity, rounded to the currency's
                // invoice amount decimals.
                ilp.setAmount(ABSUtil.round(ilp.getBilledQty()*ilp.getPrice(),invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }
            invoiceHeader.getInvoiceLines().addAll(correctedInvoiceLines);
        }
    }

    
    protected ArrayList subtractInvoiceQuantities(boolean justAdditions, ArrayList invLinesToBeInvoiced, ArrayList invLinesAlreadyInvoiced){
        ArrayList invLinesCorrected = new ArrayList();
        // When there are no previously invoiced lines, the lines to be invoiced are returned
        // unchanged and no corrections are made.
        for (Iterator it1=invLinesAlreadyInvoiced.iterator();!it1.hasNext();){
            return invLinesToBeInvoiced;
        }

        for (Iterator itAlreadyInvoiced = invLinesAlreadyInvoiced.iterator();itAlreadyInvoiced.hasNext();){
            InvoiceLineProduct ilpAlreadyInvoiced = (InvoiceLineProduct)itAlreadyInvoiced.next();
            for (int i=0;ilpAlreadyInvoiced.getAllCostCenterReportLines().size() > i;i++){
                CostCenterReport ccrAlreadyInvoiced = (CostCenterReport)(ilpAlreadyInvoiced.getAllCostCenterReportLines().get(i));
                boolean foundInToBeInvoiced = false;
                for (Iterator itToBeInvoiced = invLinesToBeInvoiced.iterator();itToBeInvoiced.hasNext();){
                    InvoiceLineProduct ilpToBeInvoiced = (InvoiceLineProduct)itToBeInvoiced.next();
                    for (int j=0;ilpToBeInvoiced.getAllCostCenterReportLines().size() > j;j++){
                        CostCenterReport ccrToBeInvoiced = (CostCenterReport)(ilpToBeInvoiced.getAllCostCenterReportLines().get(j));
                        if (
                            (ilpToBeInvoiced.getProduct().equals(ilpAlreadyInvoiced.getProduct())) &&
                            (ilpToBeInvoiced.getSizeDefinition().equals(ilpAlreadyInvoiced.getSizeDefinition())) &&
                            (ilpToBeInvoiced.getFinishingMethod().equals(ilpAlreadyInvoiced.getFinishingMethod())) &&
                            (
                        		((ilpToBeInvoiced.getDeliverySchemeCode() == null && ilpAlreadyInvoiced.getDeliverySchemeCode() == null) || 
                        	       (ilpToBeInvoiced.getDeliverySchemeCode() != null && ilpAlreadyInvoiced.getDeliverySchemeCode() != null && 
                        	    		   ilpToBeInvoiced.getDeliverySchemeCode().equals(ilpAlreadyInvoiced.getDeliverySchemeCode())) || (ilpToBeInvoiced.getBillingMethod() == 3) )
                		) &&
                            (ccrAlreadyInvoiced.getCostCenter().equals(ccrToBeInvoiced.getCostCenter())) &&
                            (ccrAlreadyInvoiced.getYear() == ccrToBeInvoiced.getYear()) &&
                            (ccrAlreadyInvoiced.getWeek() == ccrToBeInvoiced.getWeek())){
                                foundInToBeInvoiced =  true;
                                double newQty=0.0;
                                    // The difference is billed for this cost center and week: 10
                                    // now and 7 already invoiced gives 3; 10 now and 12 already
                                    // invoiced gives -2, which becomes 0 when justAdditions is
                                    // set.
                                    newQty = ccrToBeInvoiced.getQuantity() - ccrAlreadyInvoiced.getQuantity();
                                if(justAdditions){
                                	if (newQty<0) newQty = 0;
                                }
                                ccrToBeInvoiced.setQuantity(newQty);
                                // The difference is priced with the price and discount of the
                                // previous invoice line, not the recalculated ones.
                                ilpToBeInvoiced.setPrice(ilpAlreadyInvoiced.getPrice());
                                ilpToBeInvoiced.setDiscountPercentage(ilpAlreadyInvoiced.getDiscountPercentage());
                                break;
                        } //end if (ilp1...
                    }//end for (inner loop)
                }//end for
                // A cost center week billed before but absent now is credited in full. For
                // example, 5 already invoiced gives -5. With justAdditions it becomes 0 and the
                // line is not added.
                if (!foundInToBeInvoiced){
                        //-add it
                        double newQty=0.0;
                                newQty = 0.0 - ccrAlreadyInvoiced.getQuantity();
                        if(justAdditions){
                        	if (newQty<0) newQty = 0;
                        }

                        if (newQty!=0.0){
                            ccrAlreadyInvoiced.setQuantity(newQty);
                            invLinesCorrected.add(ilpAlreadyInvoiced);
                        }
                }
            }//end for (loop outer)
        }//end for
        // The credit-only lines come first, followed by all lines to be invoiced, including those
        // left unmatched.
        invLinesCorrected.addAll(invLinesToBeInvoiced);
        return invLinesCorrected;
    }

    /**
     * Invoice for customer down payments
     *
     * @param proxyPL
     * @param customer
     * @param invoiceBU
     * @param invoiceDate
     * @param cluster
     * @param logProcessing
     * @param downPaymentDate date used to select the down payments to invoice
     * @throws ServerArchipelException
     * @throws ProcessCancelledException
     */
    public void checkInfoAndProcessCustomerForDownPaymentInvoice(ProxyCallbackProgressListener proxyPL, Customer customer, BusinessUnit invoiceBU,
            Date invoiceDate, Cluster cluster, ScheduledProcessLogFile logProcessing, Date downPaymentDate)
            throws ServerArchipelException, ProcessCancelledException {
        
        try {
            // These locks are held for the whole run. The finally block releases the BU sequence
            // and session locks on every exit path, including the early returns.
            PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
            session.lock();
            pdCustomer.lockAndGetUpdateInfo(customer);
            
            ArrayList<CustomerDownPayment> customerDownPayments = pdCustomerDownPayment.getCustomerDownPaymentsForInvoice(customer.getID(), downPaymentDate);
            ArrayList<CustomerDownPaymentInvLine> customerDownPaymentInvLines  = new ArrayList<>();
            // If the customer has no down payments up to downPaymentDate, the method returns
            // silently with no message.
            if(customerDownPayments.isEmpty()) return;
            
            showMessage(proxyPL, logProcessing, "Process customer: " + customer.getNumber() + (customer.getSplitInvoices() == 2 ? ", invoice will be splitted on cost center" : ""));
            boolean existFinalizedInvoice = false;
            PaymentTerms thePaymentTerms = null;
            // Payment terms come from the first down payment. The loop breaks at the first down
            // payment that is already invoiced, so the flag is true if any of them is invoiced.
            for(CustomerDownPayment cdp : customerDownPayments) {
                existFinalizedInvoice = cdp.isAlreadyInvoiced();
                if(thePaymentTerms == null) thePaymentTerms = cdp.getPaymentTerms();
                if(existFinalizedInvoice) break;
            }
            // A single already-invoiced down payment rejects the whole customer, so no partial
            // invoice is produced.
            if(existFinalizedInvoice) {
                showErrorMessage(proxyPL, logProcessing, res.getString("Customer1")+" "+customer.getNumber()+" "+res.getString("msgDownPaymentsAlready1")+ " " +downPaymentDate+" "+res.getString("msgDownPaymentsAlready2"));
                return;
            }

            // This checks for an existing invoice for this customer with the same type 8 used
            // below, in statusInvoice, up to downPaymentDate. If one exists, no new invoice is
            // created.
            SelectionCriteria sc =  new SelectionCriteria();
            sc.addCondition("customer", SelectionCriteria.EQUAL, customer.getID(), SelectionCriteria.AND);
            sc.addCondition("status", SelectionCriteria.EQUAL, statusInvoice.getID(), SelectionCriteria.AND);
            sc.addCondition("invoiceType", SelectionCriteria.EQUAL, 8L, SelectionCriteria.AND);
            sc.addCondition("enddate", SelectionCriteria.EQUAL, downPaymentDate, SelectionCriteria.AND);
            boolean existNotFinalizedInvoice = pdInvoiceHeader.existsInvoice(sc);
            if((!existNotFinalizedInvoice)) {
                // The invoice address and both extra names come from the customer when it has its
                // own invoice address, and from the debtor otherwise.
                InvoiceHeader invoiceHeader = createInvoiceHeader(customer,customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress(),
                                                                customer.getInvoiceFrequency(), null, null, null, invoiceBU, 8, downPaymentDate,
                                                                downPaymentDate,  invoiceDate, null, customer.getInvoiceAddress() != null ? 
                                                                customer.getExtraname1() : customer.getDebtor().getExtraname1(), customer.getInvoiceAddress() != null ? 
                                                                customer.getExtraname2() : customer.getDebtor().getExtraname2());

                // The header records the original split level before a customer value of 4 is
                // replaced by 2, so these two steps must stay in this order.
                invoiceHeader.setSplitLevel(customer.getSplitInvoices());
                if (customer.getSplitInvoices() == 4) {
                  customer.setSplitInvoices(2);
                }

                // This overwrites the debtor's payment terms with the down payments' terms. Every
                // payment field set on the header below reads them back from here.
                customer.getDebtor().getCustomerBillingInfo().setPaymentTerms(thePaymentTerms);

                invoiceHeader.setPaymentDiscountDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays());
                invoiceHeader.setNetPaymentDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());

                // A missing description for the session language becomes an empty string.
                if(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage()) != null){
                    invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage()).toString(), invoiceHeader));
                }else{
                    invoiceHeader.setPaymentTermsDescription("");
                }    

                invoiceHeader.setPaymentDiscount(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
                invoiceHeader.setDiscountdays2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays2());
                invoiceHeader.setPaymentDiscount2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2());
                invoiceHeader.setSendInvoiceBy(customer.getDebtor().getCustomerBillingInfo().getSendInvoiceBy());

                // 32: down payment invoice line type
                if(isInvoiceLineTypeDefined(32)){
                    showDebugMessage(proxyPL, logProcessing, 1, "Create DOWN_PAYMENT Debit Invoice Lines");
                    createDownPaymentInvoiceLine(proxyPL, logProcessing, invoiceHeader, customerDownPayments, customerDownPaymentInvLines);
                }

                ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
                CostCenter defaultCostCenter = null;
                if( costCenters!= null && !costCenters.isEmpty() ){
                    // The last cost center in the list serves as the default.
                    defaultCostCenter = (CostCenter) costCenters.get(costCenters.size()-1);
                }

                // An invoice without lines is not kept. The transaction is rolled back, and the
                // customer is reported as having no invoice.
                if(invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0){
                    Transaction.rollback();
                    showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", " + res.getString("no_invoice_created") +", "+res.getString("nothing_found_to"));
                    return; 
                }
                //Down payment  start
                createInvoices(proxyPL, logProcessing, null, 8, invoiceHeader, costCenters, defaultCostCenter, 
                        null, null, null, null, null, null, null, null, null, null, null, null, null, 
                         0, false, null, null, null, false, false, true, null, null, null, null, null, null,
                        null, null, null, null, null, null, false, null, false, null, null, null, false, true, false, null, null, null, null, null, null, customerDownPaymentInvLines);
            }else {
                showErrorMessage(proxyPL, logProcessing, res.getString("msgNotFinalizedInvoices") + " " + res.getString("msgNoCorrectionInvoice"));
                return; 
            }
        }
        catch(ProcessCancelledException pce){
            // A cancellation is rolled back and rethrown so the caller stops. Other exceptions are
            // rolled back, reported and logged but not rethrown.
            Transaction.rollback();
            throw(pce);
        }
        catch(ServerArchipelException ex){
            Transaction.rollback();
            showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", " + res.getString("ERROR_") + ex.getOriginalMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
        }
        catch (Exception ex) {
            Transaction.rollback();
            showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", " + res.getString("ERROR_") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
        }
        finally {
            PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
            session.unlock();
        }
    }

	/** fills the accept giro fields of a direct invoice when it is finalized */
	protected InvoiceFinalization invoiceFinalization;
}
