package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CGPCountButtonDTO;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {
    private IPDProductFinishingMethod pdProductFinishingMethod;
    private IPDProductListPerCustomer pdProductListPerCustomer;

    private IPDUnrelatedLoan pdUnrelatedLoan;

    private IPDPlant pdPlant;
    private IPDProduct pdProduct;
    private IPDImage pdImage;
    private IPDCreditCardTransaction pdCreditCardTransaction;

    /**
     * This one formatter is shared by every call on this service; SimpleDateFormat is not
     * thread-safe, so concurrent calls to logCustomerActivitiesNotInvoced can corrupt the
     * timestamp. Example output: 20240105_14h30.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

    public List<CGPCountButtonDTO> loadCGPCountButtonsBase(long customerId, long distributionPointId, boolean includeUnrelatedLoans) throws ServerArchipelException {

        List<CGPCountButtonDTO> list = new ArrayList<>();

        // One timestamp is shared by both queries so the plan products and the unrelated loans are
        // taken for the same moment.
        final Date NOW = new Date(System.currentTimeMillis());

        // A null result is treated the same as an empty one.
        ArrayList result = pdProductListPerCustomer.getCollectionForSoilCount(
                distributionPointId, customerId, NOW, -1L, false, getSession().getCurrentBusinessUnit().getID(),false, -1L);

        if (result == null) {
            //no results
        } else {

            Iterator it = result.iterator();
            while (it.hasNext()) {

                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                final Product product = plpc.getProduct();

                String desc = DescriptionObjectPDHelper.getDescription("PRODUCT", product.getID(),
                        getSession().getCurrentLanguage().getID(), getSession().getLocale());

                if (desc != null) {
                    product.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), desc));
                }
                pdProduct.loadInfo(product);

                if (product.getImage() != null) {
                    pdImage.loadDetails(product.getImage());
                }

                // Plan entries are always added before unrelated loans, so all non-loan buttons
                // come first in the list.
                CGPCountButtonDTO cb = new CGPCountButtonDTO(product, plpc.getSizeDefinition(), plpc.getFinishingMethod());
                cb.setUnrelatedLoan(false);
                cb.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

                list.add(cb);

            }   //end: loop over results
        }   //end: else there are results


        // Returns only the plan-based buttons; loans are not queried at all when excluded.
        if (!includeUnrelatedLoans) {
            return list;
        }
        //loop over unrelated loans
        ArrayList unrelatedLoans = pdUnrelatedLoan.getCollectionForSoilTicket(
                customerId, NOW, false);

        if (unrelatedLoans == null) {
            //no results
        } else {
            Iterator it = unrelatedLoans.iterator();

            while (it.hasNext()) {
                UnrelatedLoan unrelatedLoan = (UnrelatedLoan) it.next();

                ArrayList prodFinMeths = pdProductFinishingMethod.loadAll(
                        unrelatedLoan.getProduct().getID(), true,false);
                // Loans whose product has no finishing method are skipped, since a button needs
                // one; the first method returned is used.
                if (prodFinMeths == null || prodFinMeths.size() == 0) {
                    continue;
                }
                final Product product = unrelatedLoan.getProduct();

                String desc = DescriptionObjectPDHelper.getDescription("PRODUCT", product.getID(),
                        getSession().getCurrentLanguage().getID(), getSession().getLocale());

                if (desc != null) {
                    product.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), desc));
                }

                CGPCountButtonDTO cb = new CGPCountButtonDTO(product, unrelatedLoan.getSizeDefinition(),
                        (FinishingMethod) prodFinMeths.get(0));
                cb.setUnrelatedLoan(true);

                list.add(cb);
            }
        }

        return list;
    }

    public MailSender getMailSender(long plantID) throws Exception {

        Plant plant = new Plant(plantID);
        pdPlant.load(plant);

        MailSender mailSender = new MailSender();

        String SMTPServerName = null;

        int port = 0;
        String username =null;
        String pwrd =null;

        String msg;
        ABSResourceBundle res = getResourceBundle("SendInvoice_Res");

        // The message is built before each lookup so the exception names exactly the setting that
        // is missing for this plant.
        msg = res.getString("System_Setting") + " " + "SMTPSERVERNAME" + " " + res.getString("for_plant") + " " + plant.getCode() +" " + res.getString("not_defined_process");
        SMTPServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
        if (SMTPServerName == null) {
            throw new Exception(msg);
        }
        msg = res.getString("System_Setting") +  " " + "MAILUSERNAME" + " " + res.getString("for_plant") + " " + plant.getCode() +" " + res.getString("not_defined_process");
        username = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
        if (username == null) {
            throw new Exception(msg);
        }
        msg = res.getString("System_Setting") + " " + "MAILUSERPASSWORD" + " " + res.getString("for_plant") + " " + plant.getCode() +" " + res.getString("not_defined_process");
        pwrd = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
        if (pwrd == null) {
            throw new Exception(msg);
        }
        msg = res.getString("System_Setting") + " " + "MAILPORT" + " " + res.getString("for_plant") + " " + plant.getCode() +" " + res.getString("not_defined_process");
        port = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
        // A port of 0 counts as not configured and aborts, so port 0 can never be used.
        if (port == 0) {
            throw new Exception(msg);
        }

        mailSender.setSmtpServer(SMTPServerName);
        mailSender.setMailPort(port);
        mailSender.setUserName(username);
        mailSender.setPassword(pwrd);

        return mailSender;
    }

    public void prepareCSVExport(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals, int appendixCsvType) throws ServerArchipelException {
        ExportInvoiceAppendixToCSV exportInvoiceAppendixToCSV = Main.getBean(ExportInvoiceAppendixToCSV.class);

        // Types 30 and 36 always export; type 37 exports only when the WEARERINVOICECATEGORY
        // module is present. Any other value does nothing.
        if (appendixCsvType == 30) {
            exportInvoiceAppendixToCSV.prepareInvoiceExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        } else if ((appendixCsvType == 36)) {
            exportInvoiceAppendixToCSV.prepareClientCSVExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        } else if (AppServer.getInstance().hasModule("WEARERINVOICECATEGORY")) {
            if ((appendixCsvType == 37)) {
                exportInvoiceAppendixToCSV.prepareCostsPerWearerCSVExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
            }
        }
    }

    public CreditCardTransaction findCreditCardTransaction(long arTransactionID) throws ServerArchipelException {
        // Looks up the CREDITCARDTRANSACTION_ID whose ARTRANSACTION_ID matches, then loads that
        // row into a new object.
        long id = this.helperService.getIDByCode("CREDITCARDTRANSACTION", "ARTRANSACTION_ID", "CREDITCARDTRANSACTION_ID", Long.valueOf(arTransactionID));
        CreditCardTransaction obj = new CreditCardTransaction(id);
        pdCreditCardTransaction.loadInfo(obj);
        return obj;
    }


    public ArrayList uploadRouteControlsFromPocketPC(CallbackObject pl, Employee employee, ArrayList routeControls, ArrayList safety, String directory, String configVersion,
                                                     ArrayList garmentFlagsPerCust, ArrayList garmToReplacePerCust, ArrayList invTransPerCust, ArrayList invTransContractPerCust,RALogFile log, String plantCode, String pdaCode) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = null;

        if (pl != null) {
            proxyPL = new ProxyCallbackProgressListener(pl);
        }

        try {

            if (proxyPL != null) {
                proxyPL.startProcess();
            }

            if (proxyPL != null) {
                proxyPL.setNoOfUnitsBar(routeControls.size());
                //from version 12.0 on, create a log file when none was given
                double vers = Double.parseDouble(configVersion);
                // A log is created only for version 12.0 or later and only when a progress
                // listener was given; otherwise log may stay null for the whole upload.
                if (vers >= 12.0) {
                    if(log == null) {
                            RouteAssistantWebServices ra = Main.getBean(RouteAssistantWebServices.class);
                            ra.initPD();
                            log = ra.createLogFile(getSession().getCurrentBusinessUnit().getPlant(), String.valueOf(employee.getPDANumber()),"Create log files for active Aync", getSession(), "RouteAssistant", "Upload from PDA");
                            // The plant code is replaced only when the log was created here, so
                            // the log and the imported records use the session plant together.
                            plantCode = getSession().getCurrentBusinessUnit().getPlant().getCode();
                    }
                }

            }

            Iterator it = routeControls.iterator();
            ArrayList result = new ArrayList();
            while (it.hasNext()) {
                RouteControlXML routeControl = (RouteControlXML) it.next();
                RouteControl rcimported = this.importRouteControl(proxyPL, routeControl, safety, configVersion, garmentFlagsPerCust, garmToReplacePerCust, invTransPerCust, invTransContractPerCust, directory, log,plantCode,pdaCode);

                if (rcimported != null) {
                    result.add(rcimported);
                }

                // Each route control is committed on its own, so an exception later in the loop
                // leaves earlier ones saved even though the method returns null.
                Transaction.commit();

                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
            }

            return result;

        } catch (ProcessCancelledException pce) {
            return null;
        } catch (Exception ex) {

            if (proxyPL != null) {
                proxyPL.setErrorMessage(ex.getMessage());
            }

            writeInLog(log, ex.getMessage(),3);
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            return null;

        } finally {
            // Runs on success, cancel and error alike; the end line is written before the log is
            // closed, so closing must stay last.
            Timestamp today = new Timestamp(System.currentTimeMillis());
            SimpleDateFormat sdftLog = new SimpleDateFormat("MM-dd-yyyy");
            writeInLog(log, "END import " + sdftLog.format(today),1);

            if (proxyPL != null) {
                proxyPL.endProcess(getSession());
            }

            if (log != null) {
                log.close();
            }
        }

    }

    public void logCustomerActivitiesNotInvoced(ArrayList<CustomerActivities> custActiv){

        long absLogProcessJobID = -1;
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener();

        int settingLogDestination = 1;
        String folder = null;
        // An empty log folder setting makes the path relative, "INVOICE", instead of
        // "<logFolder>/INVOICE".
        if(ABSFolders.getInstance().getLogFolder().length() > 0){
            folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "INVOICE";
        } else{
            folder = "INVOICE";
        }

        // With settingLogDestination fixed at 1 this branch never runs, so absLogProcessJobID
        // stays -1 and only the file log in the INVOICE folder is written.
        if(settingLogDestination > -1 && settingLogDestination != 1){
            LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
            ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("MaintainInvoices");
            AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
            if(absLogProcessJob != null){
                absLogProcessJobID = absLogProcessJob.getID();
            }
        }

        ScheduledProcessLogFile logProcessing;

        try {
            logProcessing = new ScheduledProcessLogFile("NotInvoicedCustomerActivities", sdf.format(Calendar.getInstance().getTime()), absLogProcessJobID, settingLogDestination, folder);

            // On an empty list the file log is still created but receives no lines.
            if (!custActiv.isEmpty()){
                custActiv.forEach( x -> {
                    try {
                        String msg = "Customer: " + x.getCustomer().getNumber()
                                + " | " + x.getCustomer().getName()
                                + "; Activity code: " + x.getActivity().getCode()
                                + "; CutOffDate: " +x.getCutOffDate().toString();

                        addToLog(proxyPL, logProcessing, msg, 1);
                    } catch (IOException e) {
                        ExceptionHandlerServer.addToLog(e.getMessage());
                    }
                });


            };

        } catch (ServerArchipelException e) {
            e.printStackTrace();
            ExceptionHandlerServer.addToLog(e.getMessage());
        }



    }


    /**
     * Errors from the log file are only reported, never rethrown, so one bad write does not stop
     * the caller.
     */
    private void addToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, int priority) throws IOException {
        try {
            if(proxyPL != null) {
                proxyPL.setMessage(message);
            }
            fw.addMessageLine(message, priority, true);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }
}
