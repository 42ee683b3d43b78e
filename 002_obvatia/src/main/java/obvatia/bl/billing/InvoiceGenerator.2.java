package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDCountry;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup its own instance, since the run keeps counters and
 * per-customer state in fields.
 */
@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {

    // used when invoicing per activity, for the activities that were not invoiced
    protected InvoiceHeader firstInvoiceCreated;
    protected Set activitiesNotInvoiced;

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
                            Object obj = (Object) itCustomerActivitiesForDifferentInvoice.next();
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

}
