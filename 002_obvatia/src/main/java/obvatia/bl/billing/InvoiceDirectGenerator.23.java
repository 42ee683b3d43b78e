package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RepairHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {
    private ScheduledProcessLogFile logProcessing = null;

    protected boolean reduceReplacementPrice(WearerInventory wInv) {
        // The 90-day reduction applies only when generating for the WMU company; every other
        // company keeps the full replacement price.
        if (!forCompanyWMU) return false;
        // Returns true only when the inactive date falls more than 90 days after the active date;
        // exactly 90 days or fewer still returns false.
        if (ABSUtil.compareSQLDates(wInv.getDateInActive(), ABSUtil.getDatePlusDays(wInv.getDateActive(), 90)) <= 0) {
            return false;
        }
        return true;
    }

    private void setStatusForLastRHLines(ArrayList lastRHs, int status) {
        if ((lastRHs != null) && (lastRHs.size() > 0)) {
            Iterator it = lastRHs.iterator();
            RepairHistory lastRH = null;
            while (it.hasNext()) {
                lastRH = (RepairHistory) it.next();
                lastRH.setStatus(status);
            }
        }
    }

    // Puts inventory with a replacement still to be charged ("Y") first and unset values last.
    protected static class MyWearerInventoryComparator implements Comparator {
        /**
         * Returns 0 for pairs not matched below, so two "Y" entries or two nulls keep their
         * relative order in a stable sort.
         */
        public int compare(Object o1, Object o2) {
            WearerInventory wi1 = (WearerInventory) o1;
            WearerInventory wi2 = (WearerInventory) o2;
            if ("Y".equals(wi1.getReplStillToBeCharged()) && !"Y".equals(wi2.getReplStillToBeCharged())) return -1;
            // A null flag ranks after "N", so the full order is "Y", then "N", then null; any
            // other value compares equal to everything.
            if ("N".equals(wi1.getReplStillToBeCharged()) && wi2.getReplStillToBeCharged() == null) return -1;
            if (wi1.getReplStillToBeCharged() == null && wi2.getReplStillToBeCharged() != null) return 1;
            if ("N".equals(wi1.getReplStillToBeCharged()) && "Y".equals(wi2.getReplStillToBeCharged())) return 1;
            else return 0;
        }
    }

    private int createEasyCareLines(ProxyCallbackProgressListener proxyPL, Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
                                    int lastLineNumber, ArrayList specialCharges, Hashtable custSpecChargeAmounts) throws ServerArchipelException {
        // A breakdown setting of 0 bills one line for the whole product, size and finishing
        // method; any other value bills one line per wearer employment.
        if (customer.getInvWearerBreakdown() == 0) {
            int invInCirc = 0;
            // Only merchandise type 2 has easycare inventory; for other types the quantity stays 0
            // and no line is created.
            if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                // Insurance method 1 passes false for the flag that method 2 and others pass as
                // true; both calls are otherwise identical.
                if (invoiceInsuranceMethod == 1) {
                    invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), false, false, -1);
                } else {
                    invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), true, false, -1);
                }
            }
            if (invInCirc != 0) {
                showDebugMessage(proxyPL, logProcessing, 3, "Create easycare line, qty =" + invInCirc);
                lastLineNumber = createInsuranceLine_PricePerCustomer(proxyPL, invInCirc, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, lastLineNumber, plpc);
            }
        } else {
            ArrayList arResult = null;
            if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                if (invoiceInsuranceMethod == 1) {
                    arResult = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), false);
                } else {
                    arResult = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), true);
                }
            }
            if ((arResult != null) && (arResult.size() > 0)) {
                Iterator it = arResult.iterator();
                while (it.hasNext()) {
                    WearerInventory winv = (WearerInventory) it.next();
                    // Zero quantities are skipped so no empty lines are created; negative
                    // quantities still produce a line.
                    if (winv.getCircInventory() != 0) {
                        showDebugMessage(proxyPL, logProcessing, 3, "Create easycare line, qty =" + winv.getCircInventory());
                        lastLineNumber = createInsuranceLine_PricePerCustomer(proxyPL, winv.getCircInventory(), customer, invoiceHeader, specialCharges, custSpecChargeAmounts, lastLineNumber, plpc, winv.getWearerEmployment());
                    }
                }
            }
        }
        return lastLineNumber;
    }

    private InvoiceLineVarious createStatementFeeLine(InvoiceHeader invoiceHeader, int lastLineNumber) throws ServerArchipelException {
        // Line type 33 is the statement fee; the same index is used for the description and the
        // tax group.
        InvoiceLineType invoiceLineTypeStatementFee = (InvoiceLineType) invoiceLineTypes[33];
        String lineTypeDescription = pdInvoiceLineType.getDescriptionByType(33, session.getCurrentBusinessUnit().getPlant().getLanguage().getID());
        // An empty description for the plant language falls back to the bill-to customer's
        // language.
        if ("".equals(lineTypeDescription)) {
            lineTypeDescription = pdInvoiceLineType.getDescriptionByType(33, invoiceHeader.getBillToCustomer().getLanguage().getID());
        }

        double price = 0.0;
        IPOPrice ipoPrice = null;
        // A debtor-specific statement handling price, if flagged and found, takes precedence over
        // the plant price.
        if (invoiceHeader.getDebtor().getCustomerBillingInfo().isSpecStatementHandlingPrice()) ipoPrice = pdCustomerStmtHandlingPrice.getActualPrice(invoiceHeader.getDebtor().getID(), invoiceHeader.getInvoiceDate());
        if (ipoPrice == null) ipoPrice = pdPlantStmtHandlingPrice.getActualPrice(session.getCurrentBusinessUnit().getPlant().getID(), invoiceHeader.getInvoiceDate());

        // With no price found at either level the fee line is still created, at 0.0.
        if (ipoPrice != null) {
            price = ipoPrice.getPrice();
        }

        InvoiceLineVarious invoiceLine = new InvoiceLineVarious();
        invoiceLine.setInvoiceHeader(invoiceHeader);
        invoiceLine.setInvoiceLineType(invoiceLineTypeStatementFee);
        invoiceLine.setInvoiceLineSubType(0L);
        invoiceLine.setCode("-");
        invoiceLine.setDescription(lineTypeDescription);
        invoiceLine.setBilledQty(1);
        invoiceLine.setPrice(price);
        invoiceLine.setAmount(price);
        invoiceLine.setSubjectToMinimum(invoiceLineTypeStatementFee.isIncludeInMinimumCalc());
        invoiceLine.setTaxType(invoiceLineTypeStatementFee.getTaxType());
        invoiceLine.setTaxGroup(getTaxGroup(invoiceHeader.getCustomer(), 4, 33L));
        invoiceLine.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
        if (hasContractPO && invoiceLine.getInvoiceLineType().isIncludePOCheck()) {
            getPurchaseOrder(invoiceLine);
        }
        // The caller's line number is used as is here, unlike the other creators which increment
        // it first.
        invoiceLine.setLineNumber(lastLineNumber);
        return invoiceLine;
    }

    private int createBudgetProtectionLines(ProxyCallbackProgressListener proxyPL, Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
                                            int lastLineNumber, ArrayList specialCharges, Hashtable custSpecChargeAmounts) throws ServerArchipelException {
        int invInCirc = 0;
        // Material maintenance applies only to merchandise type 1 with a positive customer
        // percentage, billing method other than 1, and a PLPC percentage that is either unset
        // (-999.0) or positive.
        if ((plpc.getProduct().getTypeOfMerchandise() == 1) && (customer.getCustomerBudgetProtection().getMaterialMaintenacePercentage() > 0.0)
                && (plpc.getBillingMethod() != 1) && (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999.0 || plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() > 0.0)) {
            invInCirc = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), -1L, -1, false, true, true);
            if (invInCirc != 0) {
                lastLineNumber = createBudgetProtectionLine(proxyPL, invInCirc, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, lastLineNumber, plpc, 0);
            }
        } else if (plpc.getProduct().getTypeOfMerchandise() == 2) {

            // Budget protection types: 1 = maintenance, 2 = setup, 3 = loss, 4 = repair
            for (int j = 1; j <= 4; j++) {
                if (((j == 2) && (plpc.getPlpcBudgetProtection().isGarmentSetup()))
                        || ((j == 1) && (plpc.getPlpcBudgetProtection().isGarmentMaintenance()))
                        || ((j == 3) && (plpc.getPlpcBudgetProtection().isGarmentLoss()))
                        || ((j == 4) && (plpc.getPlpcBudgetProtection().isGarmentRepair()))) {
                    invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), false, true, j);
                    if (invInCirc != 0) {
                        lastLineNumber = createBudgetProtectionLine(proxyPL, invInCirc, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, lastLineNumber, plpc, j);
                    }
                }
            }
        }
        return lastLineNumber;
    }

    protected int createBudgetProtectionLine(ProxyCallbackProgressListener proxyPL, int invInCirc, Customer customer, InvoiceHeader invoiceHeader, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber, ProductListPerCustomer plpc, int budgetProtectionType)
            throws ServerArchipelException {
        // -999.0 is the "no price" marker used throughout; it stays when no percentage price or
        // budget protection price is found.
        Double price = -999.0;
        // Type 0 is the material maintenance case; its price is derived from price value 2 rather
        // than looked up.
        if ((budgetProtectionType == 0) && (plpc.getCurrentPriceValue(2) != -999.0)) {
            // A PLPC-specific percentage of -999.0 means none is set, so the customer-wide
            // percentage applies; e.g. 20.00 at 15% gives 3.00 before rounding to the currency's
            // decimals.
            if (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999.0) {
                price = plpc.getCurrentPriceValue(2) * customer.getCustomerBudgetProtection().getMaterialMaintenacePercentage() / 100.0;
            } else {
                price = plpc.getCurrentPriceValue(2) * plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() / 100.0;
            }
            price = ABSUtil.round(price, invoiceHeader.getCurrency().getDecimals());
        } else if (budgetProtectionType > 0) {
            GenericPrice gwp = pdPrices.findBudgetProtectionPrice(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), budgetProtectionType, invoiceHeader.getInvoiceDate());
            price = (gwp == null ? -999.0 : gwp.getPrice());
        }
        ArrayList infoForInsuranceLine = getInfoForInsurance(invoiceHeader.getCustomer().getLanguage(), budgetProtectionType, 0);
        int invLineSubType = ((Integer) infoForInsuranceLine.get(0)).intValue();

        showDebugMessage(proxyPL, logProcessing, 3, "Create invLineSubType " + invLineSubType + " line, qty =" + invInCirc);
        TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());

        InvoiceLineProduct invLineProduct = createProductInvoiceLine(proxyPL, (InvoiceLineType) invoiceLineTypes[11],
                invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
                0, price, 0.0, 0, invInCirc, invInCirc, true,
                taxGroup, null, specialCharges, custSpecChargeAmounts, 0.0, plpc.getProcessBU_ID(), plpc);
        // The line number is incremented before use, so lastLineNumber always holds the number of
        // the last line added.
        lastLineNumber = lastLineNumber + 1;
        invLineProduct.setLineNumber(lastLineNumber);
        invoiceHeader.getInvoiceLines().add(invLineProduct);
        // The subtype is set after the line is added to the header, on the same object, so the
        // header sees it.
        invLineProduct.setInvoiceLineSubType(invLineSubType);
        return lastLineNumber;
    }

    private InvoiceLineProduct createCustomGarmentChargeLine(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int billedQty, ProductListPerCustomer plpc, WearerInventory wInventory) throws ServerArchipelException {
        TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());

        Double price = -999.0;
        // The check on calculation weeks avoids dividing by zero; e.g. a residual value of 52.00
        // over 26 weeks charges 2.00 per line.
        if (plpc.getCurrentPriceValue(3) != -999.0 && plpc.getResidualValueScheme().getCalculationWeeks() != 0) {
            price = ABSUtil.round(plpc.getCurrentPriceValue(3) / plpc.getResidualValueScheme().getCalculationWeeks(), invoiceHeader.getCurrency().getDecimals());
        }
        InvoiceLineProduct invoiceLine = createProductInvoiceLine(proxyPL, (InvoiceLineType) invoiceLineTypes[34],
                invoiceHeader, plpc.getProduct(), wInventory.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
                0, price, 0.0, 0, billedQty, billedQty, true,
                taxGroup, null, specialCharges, custSpecChargeAmounts, 0.0, true, plpc.getProcessBU_ID(), plpc);
        invoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
        // Contract PO references are copied from the inventory only when the invoice uses contract
        // POs.
        if (hasContractPO) {
            invoiceLine.setContractPOLine(wInventory.getContractPurchaseOrderLine());
            invoiceLine.setContractPO(wInventory.getContractPurchaseOrder());
        }
        // Tax type is taken from line type 34 and overrides whatever createProductInvoiceLine set.
        invoiceLine.setTaxType(invoiceLineTypes[34].getTaxType());
        return invoiceLine;
    }

    private double calculateQtyInvoiced(InvoiceHeader invoiceHeader) {
        // Sums billed quantities of extended lines only; lines with isExtend false are left out.
        double qty = invoiceHeader.getInvoiceLines().stream().filter(t -> ((InvoiceLine) t).isExtend()).
                mapToDouble(t -> ((InvoiceLine) t).getBilledQty()).sum();
        return qty;
    }


}
