package obvatia.bl.billing;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineCurrency;
import obvatia.dal.billing.IPDInvoiceLineVariousCurrency;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDStatus;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {
    private IPDTaxGroup pdTaxGroup;
    private IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    private IPDStatus pdStatus;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDCustomer pdCustomer;
    private IPDAddress pdAddress;
    private IPDCustomerBillingInfo pdCustomerBillingInfo;
    private IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
    private IPDInvoiceLineCurrency pdInvoiceLineCurrency;
    private IPDInvoiceLineVariousCurrency pdInvoiceLineVariousCurrency;
    private IPDCurrency pdCurrency;

    /**
     * Create a credit invoice header with associated invoice lines for the original invoice header
     *
     * @param originalInvoiceHeader  The original invoice header
     * @param restoreCutOff          Marks the original invoice header as credited with restore instead of plainly credited
     * @param createCreditInvoice    Determines if a credit invoice header and lines should be created
     * @param invoiceComments        Invoice comments (invoice comment and internal remark)
     * @param isPartlyCredited       Determines if the invoice header should be partly credited
     * @return the id of the created credit invoice header, or -1 if none was created
     */
    protected long addManualCreditInvoiceHeader(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff,
                                                boolean createCreditInvoice, ArrayList invoiceComments, boolean isPartlyCredited) throws ServerArchipelException {
        long creditInvoiceHeaderID = -1;

        // a credit invoice header is created only if the createCreditInvoice parameter is true
        if(createCreditInvoice) {

            // The status with type "IN" and code "1" is loaded through its unique index and set on
            // the credit header.
            Status status = new Status();
            status.setStatusType("IN");
            status.setCode("1");
            pdStatus.loadByUniqueIndex(status);
            boolean hasInvoiceCurrency = AppServer.getInstance().hasModule("INVOICECURRENCY");

            // Child rows are loaded onto the original lines before makeCreditCopy so that the
            // copies carry them and they can be recreated under the new line IDs.
            if(originalInvoiceHeader.getInvoiceLines() != null) {
                Iterator itInvLines = originalInvoiceHeader.getInvoiceLines().iterator();
                while(itInvLines.hasNext()) {
                    InvoiceLine invLine = (InvoiceLine)itInvLines.next();
                    invLine.setAllCostCenterInvoiceLines(pdInvoiceLine.getCostCenterInvoiceLines(invLine.getID()));
                    invLine.setAllCostCenterReportLines(pdInvoiceLine.getCostCenterReportLines(invLine.getID()));
                    invLine.setAllCostReportExtraInfoLines(pdInvoiceLine.getCostReportExtraInfoLines(invLine.getID()));
                    invLine.setAllInvoiceLineAdditions(pdInvoiceLine.getInvoiceLinesAddition(invLine.getID()));

                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("invoiceLine_id", 1, invLine.getID(), 9);
                    invLine.setAllInvoiceLineCurrency(pdInvoiceLineCurrency.getCollection(sc));
                    invLine.setAllInvoiceLineVariousCurrency(pdInvoiceLineVariousCurrency.loadAll(invLine.getID()));
                }
            }

            // the settlement amounts are copied when the 'Invoice Currency' module is active
            if(hasInvoiceCurrency)
                originalInvoiceHeader.setAllInvoiceLineHeaderCurrencies(pdInvoiceHeaderCurrency.loadAll(originalInvoiceHeader.getID()));

            // make a credit copy of the original invoice header
            InvoiceHeader creditInvoiceHeader = (InvoiceHeader)originalInvoiceHeader.makeCreditCopy();
            creditInvoiceHeader.setStatus(status);
            creditInvoiceHeader.setInvoiceType(2);
            // credit invoices must not be shown on the web
            creditInvoiceHeader.setShowOnWeb(0);
            creditInvoiceHeader.setShowOnWebSystemUserId(0L);
            creditInvoiceHeader.setShowOnWebTimestamp(null);

            // update the invoice comments
            if(invoiceComments != null) {
                // The list must hold the invoice comment at index 0 and the internal remark at
                // index 1.
                creditInvoiceHeader.setInvoiceComments((String)invoiceComments.get(0));
                creditInvoiceHeader.setInternalRemark((String)invoiceComments.get(1));
            }

            // with settlement active the visit address is used; otherwise the customer's invoice address,
            // falling back to the debtor's invoice address
            Customer customer = new Customer(originalInvoiceHeader.getCustomer().getID());
            pdCustomer.loadInfo(customer);
            pdAddress.loadInfo(customer.getVisitAddress());
            InvoiceManualMaintenance invoiceManualMaintenance = (InvoiceManualMaintenance) Main.getBean(InvoiceManualMaintenance.class);
            // The maintenance bean is refreshed for this customer before isSettlementActive is
            // read, so both settlement checks below see this customer's state.
            invoiceManualMaintenance.refreshDBInfoForManualIH(creditInvoiceHeader.getCustomer().getID());
            if(invoiceManualMaintenance.isSettlementActive())
                creditInvoiceHeader.setAddress(customer.getVisitAddress());
            else {
                Address invAddress = customer.getInvoiceAddress();
                // If neither the customer nor the debtor has an invoice address, the credit header
                // is given a null address.
                if(invAddress == null) {
                    Customer debtor = new Customer(originalInvoiceHeader.getDebtor().getID());
                    pdCustomer.loadInfo(debtor);
                    invAddress = debtor.getInvoiceAddress();
                }
                if(invAddress != null)
                    pdAddress.loadInfo(invAddress);
                creditInvoiceHeader.setAddress(invAddress);
            }

            creditInvoiceHeader.setDeliveryAddress(customer.getVisitAddress());

            creditInvoiceHeader.setCashCollected(0.0);

            creditInvoiceHeader.setExternalPrintDate(null);

            // loadMinimalInfo needs a billing info object, so an empty one keyed by the debtor ID
            // is attached when none is set.
            if(creditInvoiceHeader.getDebtor().getCustomerBillingInfo() == null) {
                creditInvoiceHeader.getDebtor().setCustomerBillingInfo(new CustomerBillingInfo(creditInvoiceHeader.getDebtor().getID()));
            }
            pdCustomerBillingInfo.loadMinimalInfo(creditInvoiceHeader.getDebtor().getCustomerBillingInfo());

            // -999 marks an invoice without a parent; any other value makes the credit join a
            // consolidated invoice.
            if(originalInvoiceHeader.getParentInvoiceHeaderID() != -999L) {
                creditInvoiceHeader.setAddtoConsolidatedInv(true);
            }

            // Without settlement, the number -999 is set on the credit header.
            if(!invoiceManualMaintenance.isSettlementActive())
                creditInvoiceHeader.setInvoiceNumber(-999L);

            if(creditInvoiceHeader.getInvoiceLines() != null && creditInvoiceHeader.getInvoiceLines().size() != 0) {
                try {
                    if(hasInvoiceCurrency) {
                        pdCurrency.load(customer.getCurrency());
                        creditInvoiceHeader.setCustomer(customer);
                    }
                    // A failure here is logged and swallowed, so the method carries on with the
                    // direct create below instead of throwing.
                    creditInvoiceHeaderID = ((InvoiceGenerator)Main.getBean(InvoiceGenerator.class)).saveInvoiceHeader(null, null, null, creditInvoiceHeader, "", false, false, false, true);
                }
                catch(Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Error when updating the invoice header info");
                }
            }
            // the header was not saved above, so create it directly
            if(creditInvoiceHeaderID == -1)
                creditInvoiceHeaderID = pdInvoiceHeader.create(creditInvoiceHeader);
            creditInvoiceHeader.setID(creditInvoiceHeaderID);

            // if the 'Invoice Currency' module is active, create the header currency rows for the credit invoice header
            ArrayList<Currency> currencies = null;
            if(hasInvoiceCurrency && creditInvoiceHeader.getAllInvoiceHeaderCurrencies() != null) {
                // for Invoice Currency, create the settlement Amounts on the credit header
                for(Iterator itInvC = creditInvoiceHeader.getAllInvoiceHeaderCurrencies().iterator(); itInvC.hasNext(); ) {
                    InvoiceHeaderCurrency ihc = (InvoiceHeaderCurrency) itInvC.next();
                    // Each header currency row is re-keyed to the credit header ID before being
                    // created, so it must run after the header ID is known.
                    ihc.setID(creditInvoiceHeaderID);
                    pdInvoiceHeaderCurrency.create(ihc);
                }
                // we need the customer invoice currency and the plant currency for Invoice currency when communicating with the invoice manual maintenance
                Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(creditInvoiceHeader.getInvoiceBusinessUnit().getID());
                invoiceManualMaintenance.setCustomerInvoiceCurrency(creditInvoiceHeader.getCustomer().getInvoiceCurrency());
                invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
                // The order is relied on by updateTaxGroupLines: the header currency, then the
                // customer's invoice currency, then the plant country currency. It stays null
                // without the module.
                currencies = new ArrayList<>();
                currencies.add(creditInvoiceHeader.getCurrency());
                currencies.add(creditInvoiceHeader.getCustomer().getInvoiceCurrency());
                currencies.add(plantCountryCurrency);
            }

            // for HPL the tax code is made negative, provided a tax group with that negative code exists
            // for the customer's country
            boolean isCustomerHPL = (AppServer.getInstance().getDatabaseCode() != null && AppServer.getInstance().getDatabaseCode().equals("HPL"));
            HashMap taxCodesPerCustomer = new HashMap();
            HashMap taxDescrPerTaxGroupCode = new HashMap();

            HashMap<SpecialCharge, Double> overAmountPerSpecialCharge = new HashMap();

            // postpone the charge invoice lines because we need to calculate the correct percentage using the amount
            // from the lines if the percentage is used
            if(creditInvoiceHeader.getInvoiceLines() != null) {
                Iterator itInvLines = creditInvoiceHeader.getInvoiceLines().iterator();
                while(itInvLines.hasNext()) {
                    InvoiceLine invLine = (InvoiceLine)itInvLines.next();

                    if(isCustomerHPL) {
                        String newTaxGroupCode = null;
                        // For line type 18 the line's own code is negated; for other lines the tax
                        // group code is negated, and only when it is non-blank.
                        if(invLine.getInvoiceLineType().getType() == 18) {
                            newTaxGroupCode = "-" + invLine.getCode();
                        }
                        else {
                            if (invLine.getTaxGroup() != null && invLine.getTaxGroup().getCode() != null && !invLine.getTaxGroup().getCode().trim().equals("")) {
                                newTaxGroupCode = "-" + invLine.getTaxGroup().getCode();
                            }
                        }

                        if(newTaxGroupCode != null) {
                            boolean changeTaxCode = false;
                            // if we already have the information
                            Boolean isDefinedPerCustomer = (Boolean)taxCodesPerCustomer.get(newTaxGroupCode);
                            if(isDefinedPerCustomer != null) {
                                if(isDefinedPerCustomer) {
                                    changeTaxCode = true;
                                }
                            }
                            else {
                                // The tax group is looked up in the country of the original
                                // invoice's customer.
                                TaxGroup newTaxGroup = pdTaxGroup.getTaxGroupForCode(newTaxGroupCode, originalInvoiceHeader.getCustomer().getCountry().getID());
                                taxCodesPerCustomer.put(newTaxGroupCode, (newTaxGroup != null) ? true : false);
                                if(newTaxGroup != null) {
                                    taxDescrPerTaxGroupCode.put(newTaxGroupCode, newTaxGroup.getDescription());
                                }
                                if(newTaxGroup != null) {
                                    changeTaxCode = true;
                                }
                            }

                            if(changeTaxCode) {
                                String newTaxGroupDescr = (String)taxDescrPerTaxGroupCode.get(newTaxGroupCode);
                                if(invLine.getInvoiceLineType().getType() == 18) {
                                    invLine.setCode(newTaxGroupCode);
                                    if(newTaxGroupDescr != null) {
                                        invLine.setDescription(newTaxGroupDescr);
                                    }
                                }
                                else {
                                    // This changes the code on the tax group object held by the
                                    // line, so any other line sharing that object sees the new
                                    // code.
                                    invLine.getTaxGroup().setCode(newTaxGroupCode);
                                }
                            }
                        }
                    }
                    // Charge invoice lines are postponed because we need the right percentage amount from the other lines.
                    if(invLine.getInvoiceLineType().getID() == 16L) continue;
                    invLine.setInvoiceHeader(creditInvoiceHeader);
                    if(invLine.getProcessingBusinessUnit() == null)
                        invLine.setProcessingBusinessUnit(getSession().getCurrentBusinessUnit());

                    long origInvoiceLineID = invLine.getID();
                    // The new ID replaces the original one on the line object, so
                    // origInvoiceLineID must be captured first to link the original line to its
                    // credit line.
                    invLine.setID(pdInvoiceLine.create(invLine));
                    pdInvoiceLine.updateCreditInvoiceLine(origInvoiceLineID, invLine.getID());
                    // The cost center, report, addition and extra-info rows are all keyed by the
                    // new line ID, so they can only be created after the line itself is created.
                    pdInvoiceLine.createCostCenterInvoiceLines(invLine.getID(), invLine.getAllCostCenterInvoiceLines());
                    pdInvoiceLine.createCostCenterReport(invLine.getID(), invLine.getAllCostCenterReportLines());
                    pdInvoiceLine.createInvoiceLineAddition(invLine.getID(), invLine.getAllInvoiceLineAdditions());
                    pdInvoiceLine.createCostReportExtraInfo(invLine.getID(), invLine.getAllCostReportExtraInfoLines());
                    if(hasInvoiceCurrency) {
                        if(invLine.getAllInvoiceLineCurrency() != null)
                            pdInvoiceLine.createInvoiceLineCurrency(invLine.getID(), invLine.getAllInvoiceLineCurrency());
                        if(invLine.getAllInvoiceLineVariousCurrency() != null)
                            pdInvoiceLine.createInvoiceLineVariousCurrency(invLine.getID(), invLine.getAllInvoiceLineVariousCurrency());
                    }
                    if(isPartlyCredited && !isCustomerHPL) {
                        // Partial-credit tax recalculation runs only for invoices with no parent
                        // (-999) or that are their own parent, never for HPL.
                        if(originalInvoiceHeader.getParentInvoiceHeaderID() == -999L || originalInvoiceHeader.getID() == originalInvoiceHeader.getParentInvoiceHeaderID()) {
                            invoiceManualMaintenance.updateTaxGroupLines(invLine, true, true, null, currencies);
                            pdInvoiceHeader.storeUS(creditInvoiceHeader);
                        }
                    }

                    if (invLine.getAllSpecialCharges() != null) {
                        for (Iterator itSpecialCharge = invLine.getAllSpecialCharges().iterator(); itSpecialCharge.hasNext(); ) {
                            SpecialCharge specialCharge = (SpecialCharge)itSpecialCharge.next();
                            if (specialCharge.isFixedAmount()) {
                                continue;
                            }
                            // Fixed-amount charges do not depend on base amounts, so only
                            // percentage charges accumulate; the same charge on several lines sums
                            // their amounts, e.g. 100.0 + 250.0 gives 350.0.
                            overAmountPerSpecialCharge.put(specialCharge, (overAmountPerSpecialCharge.get(specialCharge) != null ? overAmountPerSpecialCharge.get(specialCharge) : 0.0) + invLine.getAmount());
                        }
                    }
                }

                // create charge invoice lines
                PricesPDHelper pdPrices = (PricesPDHelper) Main.getBean(PricesPDHelper.class);
                Iterator itSCInvLines = creditInvoiceHeader.getInvoiceLines().iterator();
                while(itSCInvLines.hasNext()) {
                    InvoiceLine invLine = (InvoiceLine)itSCInvLines.next();
                    if(invLine.getInvoiceLineType().getID() != 16L) continue;
                    invLine.setInvoiceHeader(creditInvoiceHeader);
                    invLine.setProcessingBusinessUnit(getSession().getCurrentBusinessUnit());

                    double amount = 0.0;
                    double overAmount = 0.0;
                    SpecialCharge currentSpecialCharge = null;
                    Set<SpecialCharge> allSpecialCharges = overAmountPerSpecialCharge.keySet();
                    for (SpecialCharge sp : allSpecialCharges) {
                        // Charges are matched to the charge line by code and the first match wins,
                        // so two accumulated charges sharing a code would not both be used.
                        if (sp.getCode().equals(invLine.getCode())) {
                            currentSpecialCharge = sp;
                            overAmount = overAmountPerSpecialCharge.get(sp);
                            // Percentage charges are recomputed from the summed base-line amounts
                            // and rounded to the header currency's invoice decimals, e.g. a base
                            // of 1250.00 at 4% with 2 decimals gives 50.00.
                            amount = ABSUtil.round((overAmountPerSpecialCharge.get(sp) * ((InvoiceLineVarious) invLine).getPercentage()) / 100, invLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals());
                            break;
                        }
                    }
                    // With no percentage-based special charge matching this line's code, the line
                    // keeps its own amount (rounded), and overAmount is left at 0.0, so the
                    // minimum and maximum clamps below never apply.
                    if (currentSpecialCharge == null) {
                        overAmount = amount;
                        amount = ABSUtil.round(invLine.getAmount(), invLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals());
                    }
                    // **** minimum
                    double spcMinAmount = 0.0;
                    double spcMaxAmount = 0.0;

                    // only load the minim amount if the special charge needs it
                    if (currentSpecialCharge != null && currentSpecialCharge.isHasMinim()) {
                        spcMinAmount = currentSpecialCharge.getMinimumAmount();
                        // The minimum is only enforced when some base amount exists; a zero base
                        // leaves the computed amount, normally 0.0, untouched.
                        if (amount < spcMinAmount && overAmount != 0) {
                            amount = spcMinAmount;
                        }
                    }
                    // **** maximum
                    // only load the maximum amount if the special charge needs it
                    if (currentSpecialCharge != null && currentSpecialCharge.isHasMaxim()) {
                        spcMaxAmount = currentSpecialCharge.getMaximumAmount();
                        if (amount > spcMaxAmount && overAmount != 0) {
                            // The maximum is applied only when it is above the minimum, so a
                            // maximum configured at or below the minimum never overrides a raised
                            // minimum.
                            if (spcMaxAmount > spcMinAmount) {
                                amount = spcMaxAmount;
                            }
                        }
                    }

                    // The recomputed amount is written back only for partial credits; a full
                    // credit keeps the amount copied from the original charge line.
                    if (isPartlyCredited) {
                        invLine.setAmount(amount);
                    }

                    invLine.setID(pdInvoiceLine.create(invLine));

                    if (hasInvoiceCurrency) {
                        if (invLine.getAllInvoiceLineCurrency() != null) {
                            pdInvoiceLine.createInvoiceLineCurrency(invLine.getID(), invLine.getAllInvoiceLineCurrency());
                        }
                        if (invLine.getAllInvoiceLineVariousCurrency() != null) {
                            pdInvoiceLine.createInvoiceLineVariousCurrency(invLine.getID(), invLine.getAllInvoiceLineVariousCurrency());
                        }
                    }
                    if (isPartlyCredited && !isCustomerHPL) {
                        if (originalInvoiceHeader.getParentInvoiceHeaderID() == -999L || originalInvoiceHeader.getID() == originalInvoiceHeader.getParentInvoiceHeaderID()) {
                            // reload the special charges maintained for that customer
                            creditInvoiceHeader.getCustomer().setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(creditInvoiceHeader.getCustomer().getID()));
                            // now get all price list that are active for the customer
                            ArrayList specialChargePriceLists = pdPrices.getAllActivePriceLists(creditInvoiceHeader.getCustomer(), 10, invLine.getInvoiceHeader().getEndDate(), true);
                            // update special charge applied to the invoice header and the invoice line by looking at its related base lines
                            invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(creditInvoiceHeader, true, true, specialChargePriceLists);
                        }
                    }
                    if (isPartlyCredited && !isCustomerHPL) {
                        if (originalInvoiceHeader.getParentInvoiceHeaderID() == -999L || originalInvoiceHeader.getID() == originalInvoiceHeader.getParentInvoiceHeaderID()) {
                            invoiceManualMaintenance.updateTaxGroupLines(invLine, true, true, null, currencies);
                            pdInvoiceHeader.storeUS(creditInvoiceHeader);
                        }
                    }
                }

                if (isPartlyCredited && !isCustomerHPL) {
                    // refresh total amounts
                    pdInvoiceHeader.updateInvoiceHeaderAmounts(creditInvoiceHeader, true, false, true, false);
                    // refresh settlement amounts
                    if(hasInvoiceCurrency) {
                        pdInvoiceHeader.load(creditInvoiceHeader);
                        invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(creditInvoiceHeader, false);
                    }
                }
            }
        }

        // The credited flag is updated even when no credit invoice is created: 2 for a restore, 1
        // otherwise, and 3 for a partial credit, which overrides both.
        if(restoreCutOff)
            originalInvoiceHeader.setCredited(2);
        else
            originalInvoiceHeader.setCredited(1);

        if(isPartlyCredited)
            originalInvoiceHeader.setCredited(3);

        pdInvoiceHeader.updateCredited(originalInvoiceHeader.getID(), originalInvoiceHeader.getCredited());
        // Returns -1 when createCreditInvoice is false.
        return creditInvoiceHeaderID;
    }

    /**
     * Applies cash to the given A/R debit transactions without an explicit apply date.
     *
     * @param debits               the A/R debit transactions
     * @param parentTransactionID  the parent cash transaction
     * @param difference           the difference between the cash amount and the applied amount
     * @param discount             whether the difference is handled as a discount
     * @exception ServerArchipelException if applying the cash fails
     */
    public void applyCash(List<ARTransaction> debits, long parentTransactionID, double difference, boolean discount) throws ServerArchipelException {
    	// Passes null as the apply date to the full overload.
    	applyCash(debits, parentTransactionID, difference, discount, null);
    }

}
