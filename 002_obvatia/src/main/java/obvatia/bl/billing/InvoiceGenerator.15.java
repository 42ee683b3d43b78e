package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SendReportsFromServer;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {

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
                pdCustomer.updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), Integer.valueOf(1), 4);
            }
            if (sendInvoiceByFax) {
                pdCustomer.updateColumn("INVOICEHEADER", "FAXSTATUS", invoiceHeader.getID(), Integer.valueOf(1), 4);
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



}
