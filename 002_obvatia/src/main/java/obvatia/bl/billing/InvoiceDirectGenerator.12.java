package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Creates ALL kind of direct invoices.
 * 
 */
@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {

    /*------------------------------------------------------------------------*\
     |*							Private Attributes					*|
	 \*------------------------------------------------------------------------*/

	// LOG file (used to write all important info in a file)
	private ScheduledProcessLogFile logProcessing = null;

	//Used for checking if the lines should be created according to
    // direct handling charges option and if the customer has delivery days (RSC)
    private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = false;
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen = false;

    private int createSALESInvoiceLinesFromWO(ProxyCallbackProgressListener proxyPL, Customer customer,
                                                InvoiceHeader invoiceHeader, ArrayList salesAndCreditNotesLines, ArrayList specialCharges, Hashtable custSpecChargeAmounts,
                                                int lastLineNumber, ArrayList salesAndCreditNotesInvoiced, boolean fromRSC) throws ServerArchipelException {

        proxyPL.setNoOfSubunitsBar(salesAndCreditNotesInvoiced.size());

        boolean extend = true;
        Hashtable wolEmblemsPerProductSizePriceHT = new Hashtable();

        double billQty = 0;
        double amount = 0;
        long invoiceLineSubType = 0;
        ProductListPerCustomer plpc;
        Date salesDate = null;
        int prevWorkOrderNumber = -1;
        TaxGroup taxGroup = null;

        Iterator it = salesAndCreditNotesLines.iterator();


        // When both the linen and the garment skip flags are set for an RSC run, every line would
        // be skipped, so the method returns before touching the iterator. lastLineNumber is
        // returned unchanged.
        if (fromRSC && (skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm)) {
            showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
                    + ":  has no billing day. No SALES lines will be created!");
            return lastLineNumber;
        }

        boolean createLines = false;
        // Pre-scan: stops at the first line that would survive the RSC merchandise-type filter.
        // This avoids logging work or touching the invoice when every line would be skipped.
        while (!createLines && it.hasNext()) {
            WorkOrderLine wol = (WorkOrderLine) it.next();
            loadProductFromList(wol.getProduct());

            //RSC Customers does not have billing days
            if (fromRSC && ((wol.getProduct().getTypeOfMerchandise() == 1 && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen) || (wol.getProduct().getTypeOfMerchandise() == 2 && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm))) {
                continue;
            }
            createLines = true;
        }

        if (!createLines) {
            showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
                    + ":  has no billing day. No SALES lines will be created!");
            return lastLineNumber;
        }

        it = salesAndCreditNotesLines.iterator();
        while (it.hasNext()) {
            proxyPL.incrementSubUnitsBar();
            WorkOrderLine wol = (WorkOrderLine) it.next();
            salesDate = wol.getWorkOrder().getCompletionDate();

            loadProductFromList(wol.getProduct());

            //RSC Customers does not have billing days
            if (fromRSC && ((wol.getProduct().getTypeOfMerchandise() == 1 && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen) ||
                    (wol.getProduct().getTypeOfMerchandise() == 2 && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm))) {
                continue;
            }

            loadSizeDefinitionFromList(wol.getSizeDefinition());
            loadFinishingMethodFromList(wol.getFinishingMethod());

            String supplMsg = "";

            // Origin 6 bills the filled quantity as a positive sales line (subtype 17). Origin 7
            // bills the returned quantity negated, as a credit line (subtype 18). For any other
            // origin, billQty, invoiceLineSubType and supplMsg keep the values from the previous
            // line, or the initial 0 and empty string.
            if (wol.getWorkOrder().getOrigin() == 6) {
                invoiceLineSubType = 17L;
                supplMsg = " SALES NOTE=";
                billQty = wol.getQuantityFilled();
            } else if (wol.getWorkOrder().getOrigin() == 7) {
                invoiceLineSubType = 18L;
                supplMsg = " CREDIT NOTE=";
                billQty = -wol.getQuantityReturned();
            }

            if (prevWorkOrderNumber != wol.getWorkOrder().getWorkOrderNumber()) {
                showDebugMessage(proxyPL, logProcessing, 3, "PROCESS " + supplMsg + wol.getWorkOrder().getWorkOrderNumber() + ", Sales Date=" + salesDate);
            }

            plpc = null;
            // Any failure while loading descriptions or the customer price list is swallowed, so
            // plpc can stay null. The custom code and description arguments below must therefore
            // tolerate null.
            try {
                updateStrDescription(wol.getProduct(), invoiceHeader.getCustomer().getLanguage());

                updateStrDescription(wol.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());

                updateStrDescription(wol.getFinishingMethod(), invoiceHeader.getCustomer().getLanguage());


                fillPGDescription(invoiceHeader.getCustomer(), wol.getProduct().getProductGroup());

                plpc = pdProductListPerCustomer.getProductListPerCustomer(
                        invoiceHeader.getInvoiceDate(),
                        invoiceHeader.getCustomer().getID(),
                        wol.getProduct().getID(),
                        wol.getSizeDefinition().getID(),
                        wol.getFinishingMethod().getID());
            } catch (Exception e) {
                //do nothing
            }

            taxGroup = getTaxGroup(customer, 2, wol.getProduct().getID());

            // Set after the debug check above, so the "PROCESS" message is logged once per run of
            // consecutive lines from the same work order.
            prevWorkOrderNumber = (int) wol.getWorkOrder().getWorkOrderNumber();

            // The -999 sentinel is never billed. Only origin 6 replaces it, and every later use
            // checks origin 6 again before reading netSalesPrice. Example: price 20.00, discount
            // 15, 2 decimals gives 20.00 * 0.85 = 17.00.
            double netSalesPrice = -999;
            if (wol.getWorkOrder().getOrigin() == 6) { // use discounted sales price
                netSalesPrice = ABSUtil.round(
                        wol.getSalesPrice() * ((100.00d - wol.getDiscount()) / 100.00d),
                        invoiceHeader.getCurrency().getInvoiceAmountDecimals()); // use price-amount decimals
            }
            showDebugMessage(proxyPL, logProcessing, 4, "Product=" + wol.getProduct().getCode()
                    + ", SizeDef=" + wol.getSizeDefinition().getCode()
                    + ", FinMeth=" + wol.getFinishingMethod().getCode()
                    + ", BilledQty=" + billQty
                    + ", SalesPrice=" + (wol.getWorkOrder().getOrigin() == 6 ? netSalesPrice : wol.getSalesPrice()));
            if (wol.getWorkOrder().getOrigin() == 6) {
                amount = billQty * netSalesPrice;
            } else {
                amount = billQty * wol.getSalesPrice();
            }

            // The finishing method's price factor is forced to 1 before the line is built,
            // overwriting whatever value the loaded object held.
            wol.getFinishingMethod().setPriceFactor(1);

            InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL,
                    invoiceLineTypes[5],
                    invoiceHeader,
                    wol.getProduct(),
                    wol.getSizeDefinition(),
                    wol.getFinishingMethod(),
                    forCompanyWMU ? String.valueOf(wol.getWorkOrder().getWorkOrderNumber()) : (plpc != null ? plpc.getCustomCode() : null), // use WO order# for WMU
                    forCompanyWMU ? wol.getWorkOrder().getRemark() : (plpc != null ? plpc.getCustomDescription() : null), // use WO remark for WMU
                    0,
                    0, // priceFactor
                    wol.getWorkOrder().getOrigin() == 6 ? netSalesPrice : wol.getSalesPrice(),
                    0,
                    (int) billQty,
                    (int) billQty, // set billable qty
                    0,
                    extend,
                    taxGroup,
                    (TurnoverGroup) null,
                    specialCharges,
                    custSpecChargeAmounts, 0,
                    false, // override extend with Special Charges categories - For LINEN
                    wol.getWorkOrder().getBusinessUnit().getID(),
                    plpc);

            // This overrides whatever amount createProductInvoiceLine computed. It uses billQty
            // times the discounted price, rounded to the currency's invoice-amount decimals.
            invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals())); // use price-amount decimals

            // Add Special Charge Amounts per InvoiceLine
            addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);

            // Line numbers continue from the caller's last number. The caller must keep the
            // returned value to avoid duplicate numbers.
            lastLineNumber++;
            invLine.setLineNumber(lastLineNumber);
            invLine.setInvoiceLineSubType(invoiceLineSubType);
            invoiceHeader.getInvoiceLines().add(invLine);

            // Each work order is recorded once, even though several of its lines are invoiced.
            if (!salesAndCreditNotesInvoiced.contains(wol.getWorkOrder())) {
                salesAndCreditNotesInvoiced.add(wol.getWorkOrder());
            }

            // Emblems are grouped by product, size and sales price across all work order lines.
            // This yields one combined invoice line per group instead of one per emblem. Emblems
            // missing a product or size are left out.
            if (settingEmblemsOnSalesNote == 1) {
                if (wol.getAllEmblems() != null && wol.getAllEmblems().size() > 0) {
                    Iterator itEmblems = wol.getAllEmblems().iterator();
                    while (itEmblems.hasNext()) {
                        WorkOrderLineEmblem wole = (WorkOrderLineEmblem) itEmblems.next();
                        if (wole.getProduct() != null && wole.getSizeDefinition() != null) {
                            ProductSizePrice psp = new ProductSizePrice(wole.getProduct().getID(), wole.getSizeDefinition().getID(), wole.getSalesPrice());
                            ArrayList<WorkOrderLineEmblem> wolEmblems = (ArrayList<WorkOrderLineEmblem>) wolEmblemsPerProductSizePriceHT.get(psp);
                            if (wolEmblems == null) {
                                wolEmblems = new ArrayList<WorkOrderLineEmblem>();
                            }
                            wolEmblems.add(wole);
                            wolEmblemsPerProductSizePriceHT.put(psp, wolEmblems);
                        }
                    }
                }
            }
        } // while


        // The grouped emblem lines reuse the tax group and subtype of the last processed work
        // order line.
        if (settingEmblemsOnSalesNote == 1) {
            if (wolEmblemsPerProductSizePriceHT.size() > 0) {
                // The line number returned by the emblem call is discarded, so the value returned
                // below does not count the emblem lines.
                createSALESInvoiceLineForWOLE(proxyPL,
                        logProcessing,
                        invoiceHeader,
                        wolEmblemsPerProductSizePriceHT,
                        extend,
                        taxGroup,
                        invoiceLineSubType,
                        lastLineNumber,
                        specialCharges,
                        custSpecChargeAmounts);
                wolEmblemsPerProductSizePriceHT.clear();
            }
        }

        return lastLineNumber;
    }


    /**
     * Builds one invoice line per product/size/price group, using the summed issued quantity times
     * the group price. Returns the updated last line number.
     */
    private int createSALESInvoiceLineForWOLE(ProxyCallbackProgressListener proxyPL,
                                                ScheduledProcessLogFile logProcessing,
                                                InvoiceHeader invoiceHeader,
                                                Hashtable wolEmblemsPerProductSizePriceHT,
                                                boolean extend,
                                                TaxGroup taxGroup,
                                                long invoiceLineSubType,
                                                int lastLineNumber,
                                                ArrayList specialCharges,
                                                Hashtable custSpecChargeAmounts) throws ServerArchipelException {

        InvoiceLine invLine;
        double amount = 0;

        showDebugMessage(proxyPL, logProcessing, 3, "create SALES Invoice Line For WOL Emblem ");

        Iterator it = wolEmblemsPerProductSizePriceHT.keySet().iterator();
        while (it.hasNext()) {
            ProductSizePrice psp = (ProductSizePrice) it.next();
            double price = psp.getPrice();

            // Product and size objects are rebuilt from their IDs and filled from the loaded
            // lists, because the grouping key holds only IDs and the price.
            Product product = new Product(psp.getProduct_ID());
            SizeDefinition size = new SizeDefinition(psp.getSizeDefinition_ID());

            loadProductFromList(product);
            loadSizeDefinitionFromList(size);

            updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());
            updateStrDescription(size, invoiceHeader.getCustomer().getLanguage());

            ArrayList<WorkOrderLineEmblem> wolEmblems = (ArrayList<WorkOrderLineEmblem>) wolEmblemsPerProductSizePriceHT.get(psp);

            int billQty = 0;
            amount = 0;
            Iterator itEmblems = wolEmblems.iterator();
            while (itEmblems.hasNext()) {
                WorkOrderLineEmblem wole = (WorkOrderLineEmblem) itEmblems.next();
                billQty += wole.getQtyIssued();
            }
            amount = billQty * price;


            invLine = createProductInvoiceLine(proxyPL,
                    invoiceLineTypes[5],
                    invoiceHeader,
                    product,
                    size,
                    null,
                    null,
                    null,
                    0,
                    0, // priceFactor
                    price,
                    0,
                    billQty,
                    billQty, // set billable qty
                    0,
                    extend,
                    taxGroup,
                    null,
                    specialCharges,
                    custSpecChargeAmounts, 0,
                    false, // override extend with Special Charges categories - For LINEN
                    session.getCurrentBusinessUnit().getID());

            invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals())); // use price-amount decimals

            // Add Special Charge Amounts per InvoiceLine
            addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);

            lastLineNumber++;
            invLine.setLineNumber(lastLineNumber);
            invLine.setInvoiceLineSubType(invoiceLineSubType);
            invoiceHeader.getInvoiceLines().add(invLine);
        }

        return lastLineNumber;
    }


    /**
     * Creates emblem and issue charge lines, either per wearer employment or once for the whole
     * customer. Returns the last line number used.
     */
    private int createEmblemLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader,
                                    ArrayList emblemLines, ArrayList issueLines, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException {
        showDebugMessage(proxyPL, logProcessing, 2, "US=" + deliveryDaysUS);
        showDebugMessage(proxyPL, logProcessing, 2, "EmblemSpecification=" + customer.getEmblemSpecification());
        // Outside US delivery-day mode the customer's emblem specification is forced to 4. This
        // disables per-wearer grouping below and changes the customer object held by the caller.
        if (!deliveryDaysUS)
            customer.setEmblemSpecification(4);

        // Emblem charges fall within the free period until the active date plus the number of
        // no-prep-charge days.
        Date endFreeDate = ABSUtil.getDatePlusDays(customer.getDateActive(), customer.getDaysNoPrepCharge());
        showDebugMessage(proxyPL, logProcessing, 2, "End Free Date=" + endFreeDate);

        ArrayList wearerEmployments = new ArrayList();
        // Only specifications 1 and 2 split lines by wearer employment.
        boolean perWearer = customer.getEmblemSpecification() == 2 || customer.getEmblemSpecification() == 1;

        // The single null entry makes the loop below call the per-employment overload exactly once
        // for the whole customer.
        if (!perWearer) // if direct invoicing does not inlude wearer(emplmt) assumably there is only one wearer per order/customer
            wearerEmployments.add(null);

        Iterator it = issueLines.iterator();
        WearerEmployment wEmployment;
        while (it.hasNext()) {
            IssueHistory ih = (IssueHistory) it.next();
            // Employments are collected in first-seen order without duplicates, so each wearer
            // gets one pass. In non-per-wearer mode the history rows are detached from their
            // wearer, which matches the single null pass.
            if (perWearer) {
                if (!wearerEmployments.contains(ih.getWearerEmployment()))
                    wearerEmployments.add(ih.getWearerEmployment());
            } else
                ih.setWearerEmployment(null);
        }

        it = emblemLines.iterator();
        while (it.hasNext()) {
            EmblemHistory eh = (EmblemHistory) it.next();
            if (perWearer) {
                if (!wearerEmployments.contains(eh.getWearerEmployment()))
                    wearerEmployments.add(eh.getWearerEmployment());
            } else
                eh.setWearerEmployment(null);
        }

        it = wearerEmployments.iterator();
        while (it.hasNext()) {
            wEmployment = (WearerEmployment) it.next();
            // The null entry used in non-per-wearer mode is passed on without loading employment
            // info.
            if (wEmployment != null)
                // this method fills only some info but does NOT load employment info completely
                pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmployment);


            lastLineNumber = createEmblemLines(proxyPL, customer, invoiceHeader, wEmployment, endFreeDate, emblemLines, issueLines, specialCharges, custSpecChargeAmounts, lastLineNumber);
        }

        return lastLineNumber;
    }
}
