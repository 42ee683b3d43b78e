package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {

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
                        sc1.addCondition("invoiceHeader", 1, Long.valueOf(ih.getID()), 9);
                        sc1.addCondition("product", 1, Long.valueOf(plpc.getProduct().getID()), 9);
                        sc1.addCondition("sizedefinition", 1, Long.valueOf(plpc.getSizeDefinition().getID()), 9); 
                        sc1.addCondition("finishingMethod", 1, Long.valueOf(plpc.getFinishingMethod().getID()), 9); 
                        // For invoice type 6 only lines with origin 1 are matched; otherwise only
                        // lines whose correction is null.
                        if (ih.getInvoiceType()==6){
                            sc1.addCondition("origin", 1, Integer.valueOf(1), 9);
                        } else {
                            sc1.addCondition("correction", 1, null, 9);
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
}
