/*
 * Imports settlement data from route mobile devices into billing: for each invoice it applies line
 * adjustments, loss charges and one-time orders, rewrites the header totals, and then records the
 * settlement's check number, cash and signature. processAllInvoicesAdjAndSettleTransactions drives
 * this. It resets the per-invoice sums, lets the line handlers add to them, and then has
 * updateInvoiceHeaderAmounts write them before processSettleTransaction runs, so that order must
 * hold. A second entry point, processAllStatementsTransactions, turns statement and payment
 * transactions into route transactions and collects the invoices to be emailed. When route
 * check-in is enabled, adjustments and orders also produce route transactions. Failures there are
 * logged and swallowed, while store failures in the main flow end the import with code 999.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.billing.BillingService;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import java.util.Base64;

/**
 * Relies on inherited state from RouteAssistantMobileBasicWS: the pd* data stores, session, plant,
 * mobileDevice, useRouteCheckInScreen and the logging helpers. The per-invoice fields below live
 * on the instance, so calls on one instance must not overlap. Prototype scope gives every Spring
 * lookup a fresh instance.
 */
@Service
@Scope("prototype")
public class RAMobileInvoicing extends RouteAssistantMobileBasicWS {

	/**
	 * Used only to ask for the default start date of an order adjustment built from a one-time
	 * order transaction.
	 */
	private BillingService billingService;

    /**
     * Set per invoice from the header's adjustment reason. While true, every handler zeroes
     * adjustments instead of applying them and adds nothing to the sums.
     */
    private boolean isInvoiceUndeliverable = false;
    /**
     * Running total for the invoice being imported: the amount of every extended line plus all
     * applied adjustment amounts. It is rounded to two decimals only when written to the header.
     */
    private double sumPayThisAmount = 0;
    /**
     * Sum of the non-negative adjustment amounts applied to extended lines of the current invoice.
     */
    private double sumTotalPlusAdjustments = 0.0;
    /**
     * Sum of the negative adjustment amounts, stored as a positive number. An adjustment of -7.5
     * adds 7.5 here.
     */
    private double sumTotalMinusAdjustments = 0.0;
    /**
     * Rebuilt on each non-empty call of processAllStatementsTransactions and returned from it, so
     * the caller receives this same list object.
     */
    private List<InvoiceHeader> invoicesToBeEmailed;

    /**
     * Expects a map from invoice ID (Long) to that invoice's list of TransactionDTO, which is
     * modified in place as transactions are consumed. Each invoice is skipped when its route
     * cannot be imported or it is already settled. Otherwise loss lines are created, adjustments
     * and orders are applied line by line, totals are rewritten, and the settle transaction is
     * applied. Any exception is logged and rethrown as WebServicesException("999"), ending the
     * run.
     */
    public void processAllInvoicesAdjAndSettleTransactions(Map allInvoiceAdjTransHM) throws WebServicesException {

        // An empty or missing map is not an error; it only logs a message and returns.
        if (allInvoiceAdjTransHM == null || allInvoiceAdjTransHM.size() <= 0) {
            writeMessage("No Invoice Transactions found to import!");
            return;
        }

        try {
            Map allInvTrans = allInvoiceAdjTransHM;

            Iterator itHash = allInvTrans.entrySet().iterator();
            RouteControl routeControl = null;
            // The flag must start false because the check inside the loop dereferences
            // routeControl, which stays null until the first invoice has been loaded.
            updateSTRAIGHTEVENRETURNSTATUS = false;
            boolean foundTransForInvLine = true;

            AppServer appServer = AppServer.getInstance();
            // Looked up once per call from the pair "IN","2" in the session locale. Each invoice's
            // status is compared to it with equals to detect an invoice that is already settled.
            long statusSettledInvoiceID = appServer.getStatusID("IN", "2", session.getLocale());
            Status statusSettledInvoice = new Status(statusSettledInvoiceID);

            while (itHash.hasNext()) {
                Map.Entry pairsHash = (Map.Entry) itHash.next();
                long invoiceID = ((Long) pairsHash.getKey()).longValue();
                InvoiceHeader invoice = new InvoiceHeader(invoiceID);

                // When the inherited flag is set, the route control left over from the previous
                // invoice is stored with straight-even-return status 1 before it is replaced
                // below.
                if (updateSTRAIGHTEVENRETURNSTATUS) {
                    routeControl.setStraightEvenReturnStatus(1);
                    pdRouteControl.storeInfo(routeControl);
                }
                pdInvoiceHeader.loadInfo(invoice);
                // Replaced for every invoice, so after the loop it holds the last invoice's route,
                // which the final update after the loop relies on.
                routeControl = new RouteControl(invoice.getRouteControl().getID());
                pdRouteControl.loadInfo(routeControl);
                // A route that is being settled, is completed or was already imported leaves its
                // invoices untouched, and the remaining invoices in the map still get their turn.
                if (!canBeRouteImported(routeControl)) {
                    continue;
                }
                if (invoice.getStatus().equals(statusSettledInvoice)) {
                    writeError("Invoice header is already settled, import is not done for it !! " + invoice.getInvoiceNumber());
                    continue;
                }
                writeMessage("Start of Import invoice number " + invoice.getInvoiceNumber());

                // The unchecked cast assumes every map value is a List of TransactionDTO. Other
                // value types fail later with a ClassCastException, which the outer catch turns
                // into error 999.
                List<TransactionDTO> invoiceAdjustmentTransList = (List) pairsHash.getValue();

                ArrayList<InvoiceLine> allInvoiceLines = new ArrayList<InvoiceLine>();
                ListIterator<InvoiceLine> itInvoiceLine = null;
                SelectionCriteria scInvHeadID = new SelectionCriteria();
                scInvHeadID.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(invoice.getID()), SelectionCriteria.AND);
                // All lines of the invoice are read once here. Lines created for loss charges
                // below are appended, so they take part in the matching loop like stored lines.
                allInvoiceLines = pdInvoiceLine.getCollection(scInvHeadID, true);

                // loss charges without an invoice line get a new invoice line first
                ListIterator<TransactionDTO> itTransList = invoiceAdjustmentTransList.listIterator();
                while (itTransList.hasNext()) {
                    TransactionDTO invoiceAdjTrans = itTransList.next();
                    if (invoiceAdjTrans.getType().intValue() == 703) {
                        // A loss transaction whose line ID is -1 gets a freshly created product
                        // line. The transaction itself stays in the list, and
                        // filterAndProcessInvoiceAdjTrans later applies it to that new line by
                        // matching wearer, product, size and finishing method.
                        if (invoiceAdjTrans.getInvoiceLineID().longValue() == -1) {
                            InvoiceLine invoiceLine = processNewInvoiceLine(invoice, routeControl, invoiceAdjTrans);
                            allInvoiceLines.add(invoiceLine);
                        }
                    }
                }


                // take out the settle transaction
                itTransList = invoiceAdjustmentTransList.listIterator();
                // Only the first type-700 transaction is taken. Removing it through the iterator
                // keeps the line loop from seeing it, and any later type-700 entry is ignored
                // because the line loop handles no such type.
                TransactionDTO settleTrans = null;
                while (itTransList.hasNext()) {
                    TransactionDTO invAdjTransOrSettle = itTransList.next();
                    if (invAdjTransOrSettle.getType().intValue() == 700) {
                        settleTrans = invAdjTransOrSettle;
                        itTransList.remove();
                        break;
                    }
                }
                // Recomputed per invoice, because the handlers read the flag and it must not carry
                // over from the previous invoice.
                isInvoiceUndeliverable = (invoice.getAdjustmentReason() != null);
                // The sums are reset for every invoice, so each header receives only its own
                // lines' amounts.
                sumPayThisAmount = 0;
                sumTotalPlusAdjustments = 0.0;
                sumTotalMinusAdjustments = 0.0;

                itInvoiceLine = allInvoiceLines.listIterator();
                while (itInvoiceLine.hasNext()) {
                    InvoiceLine currentInvoiceLine = itInvoiceLine.next();
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("invoiceLine_id", SelectionCriteria.EQUAL, Long.valueOf(currentInvoiceLine.getID()), SelectionCriteria.AND);
                    // Each line is read again by its own ID before use, so a line created earlier
                    // in this run, or one stored by a previous adjustment, is handled in its
                    // stored state. If the first result is null, the line loaded with the invoice
                    // is kept.
                    ArrayList<InvoiceLine> result = pdInvoiceLine.getCollection(sc, false);
                    final InvoiceLine resultInvoiceLine = result.get(0);
                    currentInvoiceLine = resultInvoiceLine != null ? resultInvoiceLine : currentInvoiceLine;

                    itTransList = invoiceAdjustmentTransList.listIterator();
                    // Every line scans the whole remaining transaction list. Matched transactions
                    // are removed through the iterator, so each one is applied to at most one
                    // line, and lines earlier in the list get first claim on transactions with
                    // line ID -1.
                    foundTransForInvLine = false;
                    while (itTransList.hasNext()) {
                        TransactionDTO currentTrans = itTransList.next();
                        final int transType = currentTrans.getType().intValue();
                        if ((transType == 701)
                                || (transType == 702)
                                || (transType == 703)
                                || (transType == 704)) {
                            // When a transaction is applied, the line counts as adjusted. The
                            // handler then adds the line's own amount to sumPayThisAmount itself,
                            // which is why the check after this loop skips such lines.
                            if (filterAndProcessInvoiceAdjTrans(invoice, currentInvoiceLine, currentTrans, itTransList)) {
                                foundTransForInvLine = true;
                                continue;
                            }
                        }
                        // one time order
                        if (transType == 310) {
                            // One-time orders match only by exact line ID. The transaction is
                            // removed even when processOrderTransaction decides to do nothing with
                            // it.
                            if (currentTrans.getInvoiceLineID().longValue() == currentInvoiceLine.getID()) {
                                TransactionDTO invLineOrderTrans = currentTrans;
                                processOrderTransaction(invoice, currentInvoiceLine, invLineOrderTrans);
                                itTransList.remove();
                            }
                        }
                    }
                    // A line without an applied adjustment adds its own amount; adjusted lines
                    // were already counted by their handler. With lines of 40 and 60 where the
                    // second gets -10, the sum becomes 40 + 60 + (-10) = 90.
                    if ((!foundTransForInvLine) && currentInvoiceLine.isExtend() && !isInvoiceUndeliverable) {
                        sumPayThisAmount += currentInvoiceLine.getAmount();
                    }
                }
                // Totals are stored before the settle transaction. processSettleTransaction then
                // sets cash and check number on the same header object and stores it again.
                updateInvoiceHeaderAmounts(invoice);
                processSettleTransaction(settleTrans, invoice);
            }
            // The route control of the last invoice is stored here, because the update at the top
            // of the loop only covers the invoices before it. The ID check keeps an unsaved route
            // control from being stored.
            if (updateSTRAIGHTEVENRETURNSTATUS && routeControl != null && routeControl.getID() > 0) {
                routeControl.setStraightEvenReturnStatus(1);
                pdRouteControl.storeInfo(routeControl);
            }
        } catch (Exception e) {
            // Every failure, including one rethrown from processSettleTransaction or
            // processInvoiceLineOrderTrans, ends up as the same code 999.
            writeError("Error while processing Invoice Adjustments", e);
            throw new WebServicesException("999");
        }
    }

    /**
     * Rounds the three sums to two decimals and writes them to the header, or writes zeros (cash
     * collected included) when the invoice is undeliverable. It then checks that the header still
     * balances, recomputes the total excluding VAT from the stored lines, and stores the header.
     */
    private void updateInvoiceHeaderAmounts(InvoiceHeader invoice) throws ServerArchipelException {
        sumPayThisAmount = ABSUtil.round(sumPayThisAmount, 2);
        sumTotalPlusAdjustments = ABSUtil.round(sumTotalPlusAdjustments, 2);
        sumTotalMinusAdjustments = ABSUtil.round(sumTotalMinusAdjustments, 2);

        if (!isInvoiceUndeliverable) {
            invoice.setTotalPlusAdjustment(sumTotalPlusAdjustments);
            invoice.setTotalMinusAdjustment(sumTotalMinusAdjustments);
            invoice.setPayThisAmount(sumPayThisAmount);
        } else {
            invoice.setTotalPlusAdjustment(0.0);
            invoice.setTotalMinusAdjustment(0.0);
            invoice.setPayThisAmount(0.0);
            invoice.setCashCollected(0.0);
        }

        // Pre-billed must equal pay-this minus plus-adjustments plus minus-adjustments. A line of
        // 100 adjusted by +10 gives 110 - 10 + 0 = 100, and the same line adjusted by -15 gives 85
        // - 0 + 15 = 100. A mismatch only logs warnings and does not stop the import.
        if (!isInvoiceUndeliverable && ABSUtil.round(invoice.getPreBilledAmount(), 2) != ABSUtil.round(
                invoice.getPayThisAmount() - invoice.getTotalPlusAdjustment() + invoice.getTotalMinusAdjustment(), 2)) {
            writeWarning("Invoice " + invoice.getInvoiceNumber() + " " + "pay this amount != prebilled + plus - minus "
                    + "invoice.getPayThisAmount()=" + invoice.getPayThisAmount()
                    + " invoice.getTotalPlusAdjustment() =" + invoice.getTotalPlusAdjustment()
                    + " invoice.getTotalMinusAdjustment() =" + invoice.getTotalMinusAdjustment()
                    + " invoice.getPreBilledAmount() = " + invoice.getPreBilledAmount());
            writeWarning("Please solve this problem in settlement form!");
        }

        // Selects the invoice's extended lines, leaving out line types 18 and 14. Because the
        // lines were stored by the handlers before this runs, the sum reflects this run's
        // adjustments.
        SelectionCriteria scInvHeader = new SelectionCriteria();
        scInvHeader.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(invoice.getID()), SelectionCriteria.AND);
        scInvHeader.addCondition("invoiceLineType_id", SelectionCriteria.NOT_EQUAL, Long.valueOf(18L), SelectionCriteria.AND);
        scInvHeader.addCondition("extend", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
        scInvHeader.addCondition("invoiceLineType_id", SelectionCriteria.NOT_EQUAL, Integer.valueOf(14), SelectionCriteria.AND);
        double totalAmtExclVAT = ABSUtil.round(pdInvoiceLine.getSumOfAmountsOrAdjustments(scInvHeader), 2);
        invoice.setTotalAmountExclVAT(totalAmtExclVAT);
        pdInvoiceHeader.storeInfo(invoice);
    }

    /**
     * Applies a transaction to the line when its line ID equals the line's ID. A transaction with
     * line ID -1 may instead match a type-9 product line whose wearer employment, product, size
     * and finishing method equal those of the transaction's wearer inventory. A match removes the
     * transaction through the caller's iterator and returns true; otherwise nothing changes and
     * false is returned.
     */
    private boolean filterAndProcessInvoiceAdjTrans(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO currentTrans, ListIterator<TransactionDTO> itTransList) throws ServerArchipelException {
        if (currentTrans.getInvoiceLineID().longValue() == currentInvoiceLine.getID()) {
            TransactionDTO invLineAdjTrans = currentTrans;
            processInvoiceAdjustmentTransaction(invoice, currentInvoiceLine, invLineAdjTrans);
            itTransList.remove();
            return true;
        } else if (currentTrans.getInvoiceLineID().longValue() == -1 && currentInvoiceLine.getInvoiceLineType().getID() == 9L
                && currentInvoiceLine instanceof InvoiceLineProduct) {

            // The wearer inventory's product, size and finishing method IDs are loaded so they can
            // be compared with the line. The wearer employment is taken as the first
            // sequence-numbered one for the transaction's wearer.
            WearerInventory wi = new WearerInventory(currentTrans.getWearerInvID().longValue());
            pdWearerInventory.loadProdSizeFmIDs(wi);
            long wearerEmploymentID = pdWearerEmployment.getFirstSequenceNumberWearerEmploymentForWearer(currentTrans.getWearerID());
            InvoiceLineProduct cilProduct = (InvoiceLineProduct) currentInvoiceLine;

            // All four IDs must match. Lines built by processNewInvoiceLine take these values from
            // the same wearer inventory, so they normally meet this test.
            if (wearerEmploymentID == cilProduct.getWearerEmployment().getID() && cilProduct.getProduct().getID() == wi.getProduct().getID()
                    && cilProduct.getSizeDefinition().getID() == wi.getSizeDefinition().getID() && cilProduct.getFinishingMethod().getID() == wi.getFinishingMethod().getID()) {
                TransactionDTO invLineAdjTrans = currentTrans;
                processInvoiceAdjustmentTransaction(invoice, currentInvoiceLine, invLineAdjTrans);
                itTransList.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when the transaction carries both a reason code and a quantity, the invoice is
     * deliverable, the reason code ID is positive and the quantity is non-zero. Without the
     * check-in screen the order becomes an invoice line adjustment at once; with it, a route
     * transaction records the order instead.
     */
    private void processOrderTransaction(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineOrderTrans) throws Exception {

        if (invLineOrderTrans.getReasonCodeID() == null || invLineOrderTrans.getLong1() == null){
            return;
        }
        if (!isInvoiceUndeliverable){
            if (invLineOrderTrans.getReasonCodeID() > 0
                    && invLineOrderTrans.getLong1() != 0) {
                if (!useRouteCheckInScreen) {
                    processInvoiceLineOrderTrans(invoice, currentInvoiceLine, invLineOrderTrans);
                } else {
                    createRouteTransactionForOneTimeOrder(invoice, currentInvoiceLine, invLineOrderTrans);
                }
            }
        }
    }

    /**
     * Types 701 and 702 are manual adjustments and 703 and 704 are loss adjustments. Any other
     * type is silently ignored, although the caller only passes these four.
     */
    private void processInvoiceAdjustmentTransaction(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineAdjTrans) throws ServerArchipelException {

        int transType = invLineAdjTrans.getType();
        switch (transType) {
            case 701:
            case 702:
                processManualInvoiceLineAdjustmentTransaction(invoice, currentInvoiceLine, invLineAdjTrans);
                break;
            case 703:
            case 704:
                processInvoiceLineLossAdjustment(invoice, currentInvoiceLine, invLineAdjTrans);
                break;
            default:
                break;
        }
    }

    /**
     * Applies a manual adjustment. The line's billed quantity and amount adjustments accumulate,
     * the delivered quantity and reason are replaced, and the amount delta goes into the invoice
     * sums. With check-in enabled, route transactions are created as well. The line is always
     * stored at the end, also when the invoice is undeliverable and the adjustment was zeroed.
     */
    private void processManualInvoiceLineAdjustmentTransaction(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineAdjTrans) throws ServerArchipelException {
        Long reasonCodeIDFromTrans = null;
        Double adjAmountFromTrans = null;

        if (!isInvoiceUndeliverable) {
            // The line's own amount is added only while its stored adjustment amount is still
            // zero. In practice that is the first adjustment applied to it, so later adjustments
            // to the same line add only their deltas.
            if (currentInvoiceLine.isExtend() && !isInvoiceUndeliverable && currentInvoiceLine.getAdjustmentAmount() == 0) {
                    sumPayThisAmount += currentInvoiceLine.getAmount();
            }

            Long adjBilledQtyFromTrans = invLineAdjTrans.getLong1();
            // Billed quantity adjustments add up. A line at 2 that receives 3 ends at 5, while a
            // missing value leaves it unchanged.
            currentInvoiceLine.setAdjustmentBilledQty(adjBilledQtyFromTrans != null ? currentInvoiceLine.getAdjustmentBilledQty() + adjBilledQtyFromTrans.longValue() : currentInvoiceLine.getAdjustmentBilledQty());

            Long adjDelivQtyFromTrans = invLineAdjTrans.getLong2();
            // The delivered quantity is overwritten rather than added, and only product lines
            // carry it.
            if ((currentInvoiceLine instanceof InvoiceLineProduct) && (adjDelivQtyFromTrans != null)) {
                ((InvoiceLineProduct) currentInvoiceLine).setAdjustmentDeliveredQty(adjDelivQtyFromTrans.longValue());
            }

            reasonCodeIDFromTrans = invLineAdjTrans.getReasonCodeID();
            // The reason is replaced by the transaction's reason, and a missing reason clears it.
            currentInvoiceLine.setAdjustmentReason(reasonCodeIDFromTrans != null ? new ReasonCode(reasonCodeIDFromTrans.longValue()) : null);

            adjAmountFromTrans = invLineAdjTrans.getDouble1();
            // The first adjustment is based on the line amount; later ones build on the previous
            // result. A line of 50 receiving -5 and then -3 ends at 45 and then 42, while
            // sumPayThisAmount gets 50 once plus -5 and -3.
            if (currentInvoiceLine.getAdjustmentAmount() == 0) {
                currentInvoiceLine.setAdjustmentAmount(adjAmountFromTrans != null
                        ? currentInvoiceLine.getAmount() + adjAmountFromTrans.doubleValue() : currentInvoiceLine.getAdjustmentAmount());
            } else {
                currentInvoiceLine.setAdjustmentAmount(adjAmountFromTrans != null
                        ? currentInvoiceLine.getAdjustmentAmount() + adjAmountFromTrans.doubleValue() : currentInvoiceLine.getAdjustmentAmount());
            }
            // Rounded after every adjustment, so repeated deltas do not build up floating-point
            // noise.
            currentInvoiceLine.setAdjustmentAmount(ABSUtil.round(currentInvoiceLine.getAdjustmentAmount(), 2));
        } else {
            // An undeliverable invoice clears the adjustments instead of applying them.
            currentInvoiceLine.setAdjustmentBilledQty(0);
            currentInvoiceLine.setAdjustmentAmount(0.0);
        }
        Double overAmountFromTrans = invLineAdjTrans.getDouble2();
        // Only InvoiceLineVarious lines carry an over amount. It is taken from double2 and set to
        // zero when absent or when the invoice is undeliverable.
        if (currentInvoiceLine instanceof InvoiceLineVarious) {

            if (!isInvoiceUndeliverable && overAmountFromTrans != null) {
                ((InvoiceLineVarious) currentInvoiceLine).setOverAmount(overAmountFromTrans.doubleValue());
            }else{
                ((InvoiceLineVarious) currentInvoiceLine).setOverAmount(0.0);
            }
        }

        // A non-extended line changes neither total, so its adjustment is stored on the line
        // without affecting the header sums. A negative delta is added to the minus sum as a
        // positive value.
        if (currentInvoiceLine.isExtend() && !isInvoiceUndeliverable && adjAmountFromTrans != null) {
                sumPayThisAmount += adjAmountFromTrans.doubleValue();
                double adjAmountValueFromTrans = adjAmountFromTrans.doubleValue();
                if (adjAmountValueFromTrans >= 0) {
                    sumTotalPlusAdjustments += adjAmountValueFromTrans;
                } else {
                    sumTotalMinusAdjustments -= adjAmountValueFromTrans;
                }
        }
        // With the check-in screen, the adjustment is also recorded as a route transaction. A
        // reason code may then lead to an extra inventory route transaction.
        if (!isInvoiceUndeliverable && useRouteCheckInScreen) {
            createRouteTransactionForInvoiceLineAdjustment(invoice, currentInvoiceLine, invLineAdjTrans);
            if (reasonCodeIDFromTrans != null) {
                ReasonCode adjReasoncode = new ReasonCode(reasonCodeIDFromTrans.longValue());
                pdReasonCode.loadInfo(adjReasoncode);
                int reasonCodeInventoryTrigger = adjReasoncode.getInventoryTrigger();
                int typeOfMerchandise = -1;
                if (currentInvoiceLine instanceof InvoiceLineProduct) {
                    if (((InvoiceLineProduct) currentInvoiceLine).getProduct() != null) {
                        typeOfMerchandise = ((InvoiceLineProduct) currentInvoiceLine).getProduct().getTypeOfMerchandise();
                    }
                }
                // The inventory route transaction is made only for inventory triggers 1 to 4 or 6,
                // on product lines with merchandise type 1 and without a wearer employment. For
                // every other line typeOfMerchandise stays -1 and the test fails.
                if (((reasonCodeInventoryTrigger >= 1 && reasonCodeInventoryTrigger <= 4)
                        || reasonCodeInventoryTrigger == 6)
                        && typeOfMerchandise == 1 && (currentInvoiceLine instanceof InvoiceLineProduct)
                        && (((InvoiceLineProduct) currentInvoiceLine).getWearerEmployment() == null)) {
                    createRtForInvLineInvDecreaseOrIncrease(invoice, currentInvoiceLine, invLineAdjTrans, reasonCodeInventoryTrigger);
                }
            }
        }
        pdInvoiceLine.storeInfo(currentInvoiceLine);
    }

    /**
     * Applies a loss adjustment (types 703 and 704). It counts the line amount on the first
     * adjustment, marks the line and items as charged for a 703, accumulates quantity and amount,
     * adds the delta to the sums and, with check-in, records a route transaction. The line is
     * stored in every case.
     */
    private void processInvoiceLineLossAdjustment(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO lossChargeAdjustTrans) throws ServerArchipelException {
        Double adjAmountFromTrans = null;

        if (!isInvoiceUndeliverable) {
            if (lossChargeAdjustTrans != null) {
                if (currentInvoiceLine.isExtend() && currentInvoiceLine.getAdjustmentAmount() == 0) {
                    sumPayThisAmount += currentInvoiceLine.getAmount();
                }
                // Runs before the amounts are set, so a non-extended line hit by a 703 is already
                // extended, with amount 0, when the sums are updated below.
                markInvoiceLineAsBilledForLoss(invoice, currentInvoiceLine, lossChargeAdjustTrans);

                Long adjBilledQtyFromTrans = lossChargeAdjustTrans.getLong1();
                // Lines made by processNewInvoiceLine already carry the transaction's quantity, so
                // a transaction with line ID -1 does not add it a second time.
                if(lossChargeAdjustTrans.getInvoiceLineID().longValue() != -1){
                   currentInvoiceLine.setAdjustmentBilledQty(
                         adjBilledQtyFromTrans != null 
                                  ?  currentInvoiceLine.getAdjustmentBilledQty() + adjBilledQtyFromTrans.longValue() : currentInvoiceLine.getAdjustmentBilledQty()); 
                }
                Long reasonCodeIDFromTrans = lossChargeAdjustTrans.getReasonCodeID();
                currentInvoiceLine.setAdjustmentReason(reasonCodeIDFromTrans != null ? new ReasonCode(reasonCodeIDFromTrans.longValue()) : null);

                adjAmountFromTrans = lossChargeAdjustTrans.getDouble1();
                if (adjAmountFromTrans != null) {
                    // For a new loss line the amount is recomputed from the line amount (0) rather
                    // than added to the value set at creation. A charge of 30 therefore stays 30
                    // instead of becoming 60.
                    if (currentInvoiceLine.getAdjustmentAmount() == 0.0 || lossChargeAdjustTrans.getInvoiceLineID().longValue() == -1 ) {
                        currentInvoiceLine.setAdjustmentAmount(currentInvoiceLine.getAmount() + adjAmountFromTrans.doubleValue());
                    } else {
                        currentInvoiceLine.setAdjustmentAmount(currentInvoiceLine.getAdjustmentAmount()
                                + adjAmountFromTrans.doubleValue());
                    }
                }
                currentInvoiceLine.setAdjustmentAmount(ABSUtil.round(currentInvoiceLine.getAdjustmentAmount(), 2));
            }
        }else{
            // An undeliverable invoice zeroes the line's adjustment quantity and amount and leaves
            // the loss marking and the sums untouched.
            currentInvoiceLine.setAdjustmentBilledQty(0);
            currentInvoiceLine.setAdjustmentAmount(0.0);
        }

        // The delta enters the sums here. For a non-extended line of 20 hit by a 703 of 30, only
        // 30 counts, because the marking set the amount to 0 and the line was not extended when
        // its own amount would have been added.
        if (currentInvoiceLine.isExtend() && !isInvoiceUndeliverable && adjAmountFromTrans != null) {
                sumPayThisAmount += adjAmountFromTrans.doubleValue();
                double adjAmountValueFromTrans = adjAmountFromTrans.doubleValue();
                if (adjAmountValueFromTrans >= 0) {
                    sumTotalPlusAdjustments += adjAmountValueFromTrans;
                } else {
                    sumTotalMinusAdjustments -= adjAmountValueFromTrans;
                }
        }
        if (!isInvoiceUndeliverable && lossChargeAdjustTrans != null && useRouteCheckInScreen) {
            createRouteTransactionForInvoiceLineAdjustment(invoice, currentInvoiceLine, lossChargeAdjustTrans);
        }
        pdInvoiceLine.storeInfo(currentInvoiceLine);
    }

    /**
     * Only type 703 marks anything; a 704 leaves the line and the items as they are. A line not
     * yet extended becomes extended with billed quantity and amount 0, so the loss charge alone
     * makes up its value.
     */
    private void markInvoiceLineAsBilledForLoss(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO lossChargeAdjustTrans) {
        if (lossChargeAdjustTrans.getType().intValue() == 703) {

            if (!currentInvoiceLine.isExtend() && lossChargeAdjustTrans.getType().intValue() == 703) {
                currentInvoiceLine.setExtend(true);
                currentInvoiceLine.setBilledQty(0);
                currentInvoiceLine.setAmount(0);
            }
            markItemsAsInvoiced(invoice, currentInvoiceLine);
        }
    }

    /**
     * Settlement status above 1 blocks the import, with status 2 reported as settlement in
     * progress and higher values as complete. A route whose pocket PC status is 2 counts as
     * already imported.
     */
    private boolean canBeRouteImported(RouteControl routeControl) {

        if (routeControl.getSettlementstatus() > 1) {
            if (routeControl.getSettlementstatus() == 2) {
                writeMessage("Route " + routeControl.getRoute().getRouteNumber() + " not imported. Settlement is in progress!");
            } else {
                writeMessage("Route" + routeControl.getRoute().getRouteNumber() + " not imported.Settlement in complete!");
            }
            return false;
        } else if (routeControl.getSettlementstatus() == 3) {
            writeMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already completed!");
            return false;
        } else if (routeControl.getPocketPCStatus() == 2) {
            writeMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already imported!");
            return false;
        }

        return true;
    }

    /**
     * Builds an InvoiceLineAdjust from a one-time order, taking quantity and reason from the
     * transaction, and creates it, or updates it when creation fails. Errors outside the date
     * lookup and the store attempts are logged and rethrown, which ends the whole import through
     * the caller.
     */
    private void processInvoiceLineOrderTrans(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineOrderTrans) throws Exception {
        if (invLineOrderTrans == null) {
            writeMessage("No Order Transactions found to import for for invoiceLineID " + currentInvoiceLine.getID(), 1);
            return;
        }
        try {
            writeMessage("Create invoiceline adjustment for invoice " + invoice.getInvoiceNumber() + ", invoice line " + currentInvoiceLine.getLineNumber(), 1);
            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

            // Keyed by the transaction's invoice line ID, which the caller has already checked to
            // equal the current line's ID.
            InvoiceLineAdjust invoiceLineAdjust = new InvoiceLineAdjust(invLineOrderTrans.getInvoiceLineID());
            invoiceLineAdjust.setQuantity(invLineOrderTrans.getLong1());
            ReasonCode reasoncode = null;
            reasoncode = new ReasonCode(invLineOrderTrans.getReasonCodeID().longValue());
            pdReasonCode.loadInfo(reasoncode);
            invoiceLineAdjust.setReasonCode(reasoncode);
            try {
                // The default start date comes from the billing service. When none is found, it
                // falls back to seven days after the invoice date: an invoice dated day D starts
                // on D+7 and, for inventory trigger 3, ends on D+14. A lookup failure is only
                // logged and leaves both dates unset.
                Date startdate = billingService.getDefaultStartDateForInvoiceLineAdjust(currentInvoiceLine.getID());
                if (startdate == null) {
                    startdate = ABSUtil.getDatePlusDays(invoice.getInvoiceDate(), 7);
                }
                invoiceLineAdjust.setStartDate(startdate);
                if (reasoncode.getInventoryTrigger() == 3) {
                    invoiceLineAdjust.setEndDate(ABSUtil.getDatePlusDays(startdate, 7));
                }

            } catch (ServerArchipelException ex) {
                writeError("Error customer has no visit days or No delivery scheme found for customer!", ex);

            }
            try {
                // Creation is tried first and a failure falls back to updating an existing
                // adjustment. If both fail, only the second error is logged and processing
                // continues.
                pdInvoiceLineAdjust.create(invoiceLineAdjust, false);
            } catch (Exception e1) {

                try {
                    pdInvoiceLineAdjust.storeInfo(invoiceLineAdjust);
                } catch (Exception e2) {
                    writeError("Error while processing Invoice Line Order Transaction for invoicelineID ", e2);
                }
            }
        } catch (Exception ex) {
            writeError("Error while processing Invoice Line Order Transaction for invoicelineID " + currentInvoiceLine.getID(), ex);
            throw ex;
        }

    }

    /**
     * Records a one-time order as a type-310 route transaction for the invoice line. An existing
     * one for the same invoice and line is reused and overwritten, so a repeated import updates it
     * instead of adding a second one. All errors are logged and swallowed.
     */
    private void createRouteTransactionForOneTimeOrder(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineOrderTrans) {
        Timestamp nowTS = new Timestamp(System.currentTimeMillis());
        if (invLineOrderTrans == null) {
            writeMessage("No Order Transactions found to import for for invoiceLineID " + currentInvoiceLine.getID(), 1);
            return;
        }
        try {
            boolean createTrans = false;
            RouteTransaction rt = pdRouteTransaction.getRouteTransactionForInvoiceLineAndTransType(invoice, currentInvoiceLine, 310);
            if (rt == null) {
                rt = new RouteTransaction();
                createTrans = true;
                rt.setRouteTransactionType(new RouteTransactionType(310L));
                pdRouteTransactionType.load(rt.getRouteTransactionType());
                // Only new transactions get an approval state. A type set for manual approval
                // waits at status 0; otherwise the transaction is approved now by the current
                // system user.
                if (rt.getRouteTransactionType().isApproveManually_YN()) {
                    rt.setApprovalStatus(0);
                } else {
                    rt.setApprovalStatus(1);
                    rt.setApprovalTimestamp(nowTS);
                    rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
                }
            }
            // Route and stop IDs are unboxed without checks. A missing one throws, and the outer
            // catch only logs it, so no route transaction is saved.
            rt.setRouteControl(new RouteControl(invLineOrderTrans.getRouteID().longValue()));
            rt.setMobileDevice(mobileDevice);
            rt.setStop(new Stop(invLineOrderTrans.getStopID().longValue()));
            rt.setInvoiceHeader(invoice);
            rt.setInvoiceLine(currentInvoiceLine);

            // The reason code is present here because processOrderTransaction returns early
            // without one.
            rt.setReasonCode(new ReasonCode(invLineOrderTrans.getReasonCodeID().longValue()));
            rt.setCreationSystemUserID(invLineOrderTrans.getCreationSystemUserID());
            rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(invLineOrderTrans.getCreationTimestamp()));
            rt.setImportedTimestamp(nowTS);
            rt.setDeviceTransaction_ID(invLineOrderTrans.getTransactionDtoID());
            rt.setNumberValue1(invLineOrderTrans.getLong1());
            if (currentInvoiceLine instanceof InvoiceLineProduct) {

                // Product, size and finishing method IDs go into number values 3 to 5, with -1 for
                // any part the line lacks.
                rt.setNumberValue3((((InvoiceLineProduct) currentInvoiceLine).getProduct() != null) ? ((InvoiceLineProduct) currentInvoiceLine).getProduct().getID() : -1);
                rt.setNumberValue4((((InvoiceLineProduct) currentInvoiceLine).getSizeDefinition() != null) ? ((InvoiceLineProduct) currentInvoiceLine).getSizeDefinition().getID() : -1);
                rt.setNumberValue5((((InvoiceLineProduct) currentInvoiceLine).getFinishingMethod() != null) ? ((InvoiceLineProduct) currentInvoiceLine).getFinishingMethod().getID() : -1);
                // The line's own product list entry is preferred. Otherwise the first active entry
                // for the customer and these IDs is looked up, and a failed lookup only logs and
                // leaves the entry null.
                if (((InvoiceLineProduct) currentInvoiceLine).getProductListPerCustomer() != null) {
                    rt.setPlpc(((InvoiceLineProduct) currentInvoiceLine).getProductListPerCustomer());
                } else {
                    ProductListPerCustomer plpc = null;
                    try {
                        plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(invoice.getCustomer().getID(),
                                ((InvoiceLineProduct) currentInvoiceLine).getProduct() != null ? ((InvoiceLineProduct) currentInvoiceLine).getProduct().getID() : -1,
                                -1,
                                ((InvoiceLineProduct) currentInvoiceLine).getSizeDefinition() != null ? ((InvoiceLineProduct) currentInvoiceLine).getSizeDefinition().getID() : -1,
                                ((InvoiceLineProduct) currentInvoiceLine).getFinishingMethod() != null ? ((InvoiceLineProduct) currentInvoiceLine).getFinishingMethod().getID() : -1);
                    } catch (Exception ex) {
                        writeError("", ex);
                    }
                    rt.setPlpc(plpc);
                }
            }
            try {
                if (createTrans) {
                    pdRouteTransaction.create(rt);
                } else {
                    pdRouteTransaction.store(rt);
                }
            } catch (Exception ex) {
                writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_ONE_TIME_ORDER transactiontype ", ex);
            }

        } catch (Exception ex) {
            writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_ONE_TIME_ORDER transactiontype ", ex);
        }
    }

    /**
     * Records an adjustment as a new route transaction carrying the device transaction's IDs and
     * values. It is always created, never reused. Any error, including a missing route, stop or
     * amount, is logged and nothing is saved.
     */
    private void createRouteTransactionForInvoiceLineAdjustment(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineAdjustTrans) {
        try {
            RouteTransaction rt = new RouteTransaction();

            RouteTransactionType rtType = new RouteTransactionType(invLineAdjustTrans.getType().intValue());
            // manual adjustments get their type from the sign of the amount
            if (invLineAdjustTrans.getType().intValue() == 701
                    || invLineAdjustTrans.getType().intValue() == 702) {
                rtType.setID(invLineAdjustTrans.getDouble1() >= 0 ? 702L : 701L);
            }
            rt.setRouteTransactionType(rtType);
            // The type is loaded so its manual-approval flag can be read. Without the load the
            // approval state would be decided from an empty type.
            pdRouteTransactionType.load(rt.getRouteTransactionType());
            Timestamp nowTS = new Timestamp(System.currentTimeMillis());
            if (rt.getRouteTransactionType().isApproveManually_YN()) {
                rt.setApprovalStatus(0);
            } else {
                rt.setApprovalStatus(1);
                rt.setApprovalTimestamp(nowTS);
                rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
            }
            rt.setRouteControl(new RouteControl(invLineAdjustTrans.getRouteID().longValue()));
            rt.setMobileDevice(mobileDevice);
            rt.setStop(new Stop(invLineAdjustTrans.getStopID().longValue()));
            rt.setInvoiceHeader(invoice);
            rt.setInvoiceLine(currentInvoiceLine);
            if (invLineAdjustTrans.getReasonCodeID() != null) {
                rt.setReasonCode(new ReasonCode(invLineAdjustTrans.getReasonCodeID().longValue()));
            }
            rt.setCreationSystemUserID(invLineAdjustTrans.getCreationSystemUserID());
            rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(invLineAdjustTrans.getCreationTimestamp()));
            rt.setImportedTimestamp(nowTS);
            rt.setDeviceTransaction_ID(invLineAdjustTrans.getTransactionDtoID());

            // Optional values are copied only when present, so absent ones keep the route
            // transaction's defaults.
            if (invLineAdjustTrans.getWearerID() != null) {
                rt.setWearer(new Wearer(invLineAdjustTrans.getWearerID().longValue()));
            }
            if (invLineAdjustTrans.getWearerInvID() != null) {
                rt.setWearerInventory(new WearerInventory(invLineAdjustTrans.getWearerInvID().longValue()));
            }
            // set the numberValues
            if (invLineAdjustTrans.getLong1() != null) {
                rt.setNumberValue1(invLineAdjustTrans.getLong1());
            }
            if (invLineAdjustTrans.getLong2() != null) {
                rt.setNumberValue2(invLineAdjustTrans.getLong2());
            }

            // set the doubleValues
            if (invLineAdjustTrans.getDouble1() != null) {
                rt.setDoubleValue1(invLineAdjustTrans.getDouble1());
            }
            if (invLineAdjustTrans.getDouble2() != null) {
                rt.setDoubleValue2(invLineAdjustTrans.getDouble2());
            }
            if (invLineAdjustTrans.getDouble3() != null) {
                rt.setDoubleValue3(invLineAdjustTrans.getDouble3());
            }
            // set the stringValues
            if (invLineAdjustTrans.getString1() != null) {
                rt.setStringValue1(invLineAdjustTrans.getString1());
            }
            if (invLineAdjustTrans.getString2() != null) {
                rt.setStringValue2(invLineAdjustTrans.getString2());
            }
            if (invLineAdjustTrans.getString3() != null) {
                rt.setStringValue3(invLineAdjustTrans.getString3());
            }

            pdRouteTransaction.create(rt);
        } catch (Exception ex) {
            writeError("Error occurred while creating RouteTransaction for INVOICE_LINE_TRANSACTION_ADJUST transactiontype ", ex);
        }
    }

    /**
     * Records an inventory increase or decrease for a product line without a wearer employment,
     * dated from the customer's next delivery. Errors are logged and swallowed.
     */
    private void createRtForInvLineInvDecreaseOrIncrease(InvoiceHeader invoice, InvoiceLine currentInvoiceLine, TransactionDTO invLineAdjustTrans, int reasonCodeInventoryTrigger) {
        try {
            InvoiceLineProduct ilp = ((InvoiceLineProduct) currentInvoiceLine);

            RouteTransaction rt = new RouteTransaction();

            // The sign of the quantity picks the type: -2 gives 308, while 0 or more gives 309.
            RouteTransactionType rtType = new RouteTransactionType(invLineAdjustTrans.getLong1().longValue() >= 0 ? 309L : 308L);

            rt.setRouteTransactionType(rtType);
            pdRouteTransactionType.load(rt.getRouteTransactionType());
            Timestamp nowTS = new Timestamp(System.currentTimeMillis());
            if (rt.getRouteTransactionType().isApproveManually_YN()) {
                rt.setApprovalStatus(0);
            } else {
                rt.setApprovalStatus(1);
                rt.setApprovalTimestamp(nowTS);
                rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
            }
            rt.setRouteControl(new RouteControl(invLineAdjustTrans.getRouteID().longValue()));
            rt.setMobileDevice(mobileDevice);
            rt.setStop(new Stop(invLineAdjustTrans.getStopID().longValue()));
            rt.setInvoiceHeader(invoice);
            rt.setInvoiceLine(currentInvoiceLine);

            // The caller only gets here with a reason code, so the unboxing is safe for that
            // field.
            rt.setReasonCode(new ReasonCode(invLineAdjustTrans.getReasonCodeID().longValue()));
            rt.setCreationSystemUserID(invLineAdjustTrans.getCreationSystemUserID());
            rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(invLineAdjustTrans.getCreationTimestamp()));
            rt.setImportedTimestamp(nowTS);
            rt.setDeviceTransaction_ID(invLineAdjustTrans.getTransactionDtoID());
            // A missing product list entry is looked up by invoice date, customer, product, size
            // and finishing method and set on the line through both setters. The caller stores the
            // line afterwards, which keeps the entry.
            if (ilp.getProductListPerCustomer() == null) {
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
                        ilp.getInvoiceHeader().getInvoiceDate(), ilp.getInvoiceHeader().getCustomer().getID(), ilp.getProduct().getID(), ilp.getSizeDefinition() != null ? ilp.getSizeDefinition().getID() : -1, ilp.getFinishingMethod() != null ? ilp.getFinishingMethod().getID() : -1);
                ilp.setProductListPerCustomer(plpc);
                ilp.setPLPC(plpc);
            }
            rt.setPlpc(ilp.getProductListPerCustomer());
            rt.setNumberValue1(invLineAdjustTrans.getLong1());
            rt.setNumberValue3(ilp.getProduct() != null ? ilp.getProduct().getID() : -1);
            rt.setNumberValue4(ilp.getSizeDefinition() != null ? ilp.getSizeDefinition().getID() : -1);
            rt.setNumberValue5(ilp.getFinishingMethod() != null ? ilp.getFinishingMethod().getID() : -1);
            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            // The next delivery date is searched from the day after the invoice date.
            Date nextDeliveryDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(invoice.getInvoiceDate(), 1), invoice.getCustomer().getID(), -1, 0, false);
            rt.setDateValue1(nextDeliveryDate);
            // Inventory trigger 3 also sets a second date seven days after that delivery date.
            if (reasonCodeInventoryTrigger == 3) {
                rt.setDateValue2(ABSUtil.getDatePlusDays(nextDeliveryDate, 7));
            }

            try {
                pdRouteTransaction.create(rt);
            } catch (Exception ex) {
                writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_INCREASE_OR_DECREASE_INVENTORY or  transactiontype ", ex);
            }

        } catch (Exception ex) {
            writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_INCREASE_OR_DECREASE_INVENTORY transactiontype ", ex);
        }
    }

    /**
     * Applies the settle transaction to an invoice. It takes the check number from string2 and the
     * cash collected from double2, and stores a signature when one is sent. Without a transaction
     * it only logs. Any failure is logged and rethrown as error 999.
     */
    private void processSettleTransaction(TransactionDTO settleTrans, InvoiceHeader invoice) throws WebServicesException {

        if (settleTrans == null) {
            writeMessage("No Settle Transactions found to import for for invoice " + invoice.getInvoiceNumber());
            return;
        }
        try {
            invoice.setCheckNumber(settleTrans.getString2());
            // Overwrites the cash collected, including the zero written earlier for an
            // undeliverable invoice.
            invoice.setCashCollected(settleTrans.getDouble2());
            if (settleTrans.getImageSignature() != null) {
                // The MIME decoder skips line separators inside the Base64 text, so wrapped
                // signature data still decodes.
                byte[] mydata = Base64.getMimeDecoder().decode(settleTrans.getImageSignature());
                InternalImage signature = new InternalImage();
                signature.setInternalImageSize(mydata.length);
                signature.setInternalImageData(mydata);
                String personIdentification = (settleTrans.getString3());
                // The person identification is cut to its first six characters, so "ABCDEFGH" is
                // stored as "ABCDEF". Shorter or null values pass unchanged.
                if (personIdentification != null && personIdentification.length() > 6) {
                    personIdentification = settleTrans.getString3().substring(0, 6);
                }
                pdInvoiceHeader.createInvoiceSignature(invoice.getID(), personIdentification, signature);
                writeMessage("Create signature for invoice " + invoice.getInvoiceNumber(), 1);
            }
            // The header is stored first, and the check number is then written again through its
            // own update call.
            pdInvoiceHeader.storeInfo(invoice);
            pdInvoiceHeader.updateInvoiceCheckNumber(invoice.getID(), invoice.getCheckNumber());
        } catch (Exception e) {
            writeError("Error while processing Settle Transaction for invoice " + invoice.getInvoiceNumber(), e);
            throw new WebServicesException("999");
        }
    }

    /**
     * Creates and stores a type-9 product line for a loss charge that has no line yet. Product,
     * size, finishing method and wearer employment come from the transaction's wearer inventory,
     * and the charge lives in the adjustment fields while the regular amount is zero. With
     * check-in enabled, a route transaction is created for it as well.
     */
    private InvoiceLine processNewInvoiceLine(InvoiceHeader invoiceHeader, RouteControl routeControl, TransactionDTO transaction) throws ServerArchipelException {

        Language plantLanguage = plant.getLanguage();
        InvoiceLineProduct lossInvoiceLine = new InvoiceLineProduct();
        lossInvoiceLine.setInvoiceHeader(invoiceHeader);
        // The next free line number of the invoice is used, so the new line sorts after the
        // existing ones.
        int nextInvoiceLineNumber = pdInvoiceHeader.getNextInvoiceLineNumber(invoiceHeader.getID());
        lossInvoiceLine.setLineNumber(nextInvoiceLineNumber);
        lossInvoiceLine.setInvoiceLineType(new InvoiceLineType(9L));
        pdInvoiceLineType.load(lossInvoiceLine.getInvoiceLineType());

        WearerInventory currentWearerInventory = new WearerInventory(Long.valueOf(transaction.getWearerInvID().longValue()).longValue());
        pdWearerInventory.loadRelatedInfoForInvoiceLine(currentWearerInventory, plantLanguage);
        Wearer currentWearer = currentWearerInventory.getWearerEmployment().getWearer();
        // the sub type depends on whether the wearer is inactive on the driving date
        if (currentWearer == null || ABSUtil.compareSQLDates(currentWearer.getDateInactive(), routeControl.getDrivingDate()) > 0) {
            lossInvoiceLine.setInvoiceLineSubType(34L);
        } else {
            lossInvoiceLine.setInvoiceLineSubType(35L);
        }

        lossInvoiceLine.setProduct(currentWearerInventory.getProduct());
        lossInvoiceLine.setSizeDefinition(currentWearerInventory.getSizeDefinition());
        lossInvoiceLine.setFinishingMethod(currentWearerInventory.getFinishingMethod());
        lossInvoiceLine.setWearerEmployment(currentWearerInventory.getWearerEmployment());

        lossInvoiceLine.setCode(transaction.getString1());
        lossInvoiceLine.setDescription(transaction.getString2());
        // Delivered and billed quantities and the amount are zero, so only the adjustment values
        // set below carry the charge.
        lossInvoiceLine.setDeliveredQty(0);
        lossInvoiceLine.setBilledQty(0);
        lossInvoiceLine.setInventoryQty(currentWearerInventory.getCircInventory());
        lossInvoiceLine.setInvoiceQtyColumn(0);
        lossInvoiceLine.setPrice(transaction.getDouble3());
        lossInvoiceLine.setDiscountPercentage(0);
        lossInvoiceLine.setExtend(true);
        lossInvoiceLine.setAmount(0);
        // Quantity, amount and reason are set here from the transaction.
        // processInvoiceLineLossAdjustment therefore skips adding the quantity again and
        // recomputes the amount from zero for line ID -1.
        lossInvoiceLine.setAdjustmentBilledQty(transaction.getLong1().longValue());
        lossInvoiceLine.setAdjustmentPrice(0);
        lossInvoiceLine.setAdjustmentAmount(transaction.getDouble1());
        lossInvoiceLine.setAdjustmentReason(new ReasonCode(transaction.getReasonCodeID().longValue()));
        // Minimum-charge inclusion and tax type are copied from the loaded line type, which is why
        // the type is loaded before this point.
        lossInvoiceLine.setSubjectToMinimum(lossInvoiceLine.getInvoiceLineType().isIncludeInMinimumCalc());
        lossInvoiceLine.setTaxType(lossInvoiceLine.getInvoiceLineType().getTaxType());
        lossInvoiceLine.setTaxGroup(null);
        lossInvoiceLine.setBillingMethod(0);
        lossInvoiceLine.setAdjustmentPermitted(true);
        lossInvoiceLine.setMinPercentage(0);
        lossInvoiceLine.setSoilCountMethod(0);
        lossInvoiceLine.setSoilQuantity(0l);
        lossInvoiceLine.setAbusedQuantity(0);
        lossInvoiceLine.setProductGroup(currentWearerInventory.getProduct().getProductGroup());
        lossInvoiceLine.setReplacementPrice(transaction.getDouble3());
        lossInvoiceLine.setPriceFactor(currentWearerInventory.getFinishingMethod().getPriceFactor());
        // The invoice's business unit is used when it has one; otherwise the session's current
        // business unit is.
        if (invoiceHeader.getInvoiceBusinessUnit() != null) {
            lossInvoiceLine.setProcessingBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
        } else {
            lossInvoiceLine.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
        }

        pdInvoiceLine.create(lossInvoiceLine);

        if (!isInvoiceUndeliverable && transaction != null && useRouteCheckInScreen) {
            createRouteTransactionForInvoiceLineAdjustment(invoiceHeader, lossInvoiceLine, transaction);
        }
        return lossInvoiceLine;
    }

    /**
     * Links the wearer inventory of a loss line back to that line and marks its items as charged.
     * The sub type picks the way: 33, 34 or 35 quit, 36 replacement, 39 decrease, while other sub
     * types mark nothing. All errors are logged and swallowed.
     */
    private void markItemsAsInvoiced(InvoiceHeader invoiceHeader, InvoiceLine currentInvoiceLine) {
        long wearerInventoryID = -1;
        try {
            wearerInventoryID = pdInvoiceLine.getWearerInventoryIdForInvoiceLine(currentInvoiceLine.getID());
        } catch (ServerArchipelException e) {
            writeError("Error occurred while determining the wearerinventory of invoiceline with ID =  " + currentInvoiceLine.getID(), e);
        }
        // -1 means no wearer inventory was found or the lookup failed, and in both cases nothing
        // is marked.
        if (wearerInventoryID == -1) {
            return;
        }
        WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
        try {
            pdWearerInventory.loadInfo(wearerInventory);
            // The loss charge line is set on the wearer inventory object that the marking methods
            // below receive.
            wearerInventory.setLossChargeInvoiceLine((InvoiceLineProduct) currentInvoiceLine);
        } catch (ServerArchipelException e) {
            writeError("Error loading wearerinventory for id = " + wearerInventoryID, e);
        }
        try {
            if (currentInvoiceLine.getInvoiceLineSubType() == 33L
                    || currentInvoiceLine.getInvoiceLineSubType() == 34L
                    || currentInvoiceLine.getInvoiceLineSubType() == 35L) {
                markAsInvoicedLossChargeGarmentsForQuit(wearerInventory, invoiceHeader);
            } else if (currentInvoiceLine.getInvoiceLineSubType() == 36L) {
                markAsInvoicedLossChargeGarmentsForReplacement(wearerInventory, invoiceHeader);
            } else if (currentInvoiceLine.getInvoiceLineSubType() == 39L) {
                markAsInvoicedLossChargeGarmentsForDecrease(wearerInventory, invoiceHeader);
            }
        } catch (Exception e) {
            writeError("Error occurred while marking items as invoiced belonging to wearerinventory of invoiceline with ID =  " + currentInvoiceLine.getID(), e);
        }
    }

    /**
     * The store methods take lists, so the single wearer inventory is wrapped in one. The list is
     * passed in the first list position of the charged-for-loss updates, and the replacement
     * variant uses the second.
     */
    private void markAsInvoicedLossChargeGarmentsForQuit(WearerInventory wearerInventory, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        ArrayList processedLossWearerInventories = new ArrayList();
        processedLossWearerInventories.add(wearerInventory);
        pdWearerInventory.updateLossInvoiceLine(processedLossWearerInventories);
        pdUniqueItemFixedInfo.updateLossInvoiceLine(processedLossWearerInventories, false);
        pdUniqueItemNonPool.updateChargedForLoss(processedLossWearerInventories, null, invoiceHeader.getInvoiceDate(), false);
        pdNonUniqueItem.updateChargedForLoss(processedLossWearerInventories, null, invoiceHeader.getInvoiceDate());
    }

    /**
     * The wearer inventory goes in the second list position of the charged-for-loss updates, with
     * null in the first.
     */
    private void markAsInvoicedLossChargeGarmentsForReplacement(WearerInventory wearerInventory, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        ArrayList processedLossWearerInventoriesR = new ArrayList();
        processedLossWearerInventoriesR.add(wearerInventory);
        pdUniqueItem.updateLossInvoiceLine(processedLossWearerInventoriesR, invoiceHeader.getInvoiceDate());
        pdUniqueItemNonPool.updateChargedForLoss(null, processedLossWearerInventoriesR, invoiceHeader.getInvoiceDate(), false);
        pdNonUniqueItem.updateChargedForLoss(null, processedLossWearerInventoriesR, invoiceHeader.getInvoiceDate());
    }

    /**
     * Uses the decrease-specific store updates, all dated with the invoice date.
     */
    private void markAsInvoicedLossChargeGarmentsForDecrease(WearerInventory wearerInventory, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        ArrayList processedLossDecreaseWearerInventories = new ArrayList();
        processedLossDecreaseWearerInventories.add(wearerInventory);
        pdUniqueItemFixedInfo.updateLossInvoiceLine(processedLossDecreaseWearerInventories, false);
        pdUniqueItem.updateLossDecreaseInvoiceLine(processedLossDecreaseWearerInventories, invoiceHeader.getInvoiceDate());
        pdUniqueItemNonPool.updateChargedForLossDecreaseMaxInv(processedLossDecreaseWearerInventories, invoiceHeader.getInvoiceDate());
        pdNonUniqueItem.updateChargedForLossDecreaseInv(processedLossDecreaseWearerInventories, invoiceHeader.getInvoiceDate());
    }
    
    /**
     * Turns statement and payment transactions into route transactions and returns the invoices to
     * be emailed, each carrying the address from string5. Apply-payment transactions add no
     * invoice, and transactions whose route transaction fails are skipped.
     */
    public List<InvoiceHeader> processAllStatementsTransactions(List<TransactionDTO> listTransaction) throws WebServicesException {
        // An empty or null input returns a new empty list and leaves the previous
        // invoicesToBeEmailed untouched.
        if (listTransaction == null || listTransaction.isEmpty())
            return new ArrayList<InvoiceHeader>();
        
        invoicesToBeEmailed = new ArrayList<InvoiceHeader>();
        for(TransactionDTO transDTO : listTransaction) {
            // apply payment
            if(transDTO.getType().intValue() == 752) {
                // The payment is recorded as a route transaction only; nothing is added to the
                // email list.
                createRouteTransactionApplyPayment(transDTO);
            }
            else {
                RouteTransaction routeTransaction = createRouteTransactionStatementRelated(transDTO);

                if(routeTransaction != null) {
                    InvoiceHeader ih = null;
                    // For type 750, the invoice is the header referenced by the route transaction,
                    // which holds only the ID taken from the device transaction.
                    if(transDTO.getType().intValue() == 750){
                        ih = routeTransaction.getInvoiceHeader();
                        ih.setEmaiAddress(routeTransaction.getStringValue5());
                        invoicesToBeEmailed.add(ih);                        
                    } else {
                        try{
                          // Other types find their invoice through the AR transaction ID in number
                          // value 1. A failed or empty lookup leaves the transaction out of the
                          // list.
                          ih = pdInvoiceHeader.getInvoiceHeaderForARTransaction(routeTransaction.getNumberValue1());   
                        } catch (ServerArchipelException ex) {
                          writeError("Error occurred while getting Invoice Header for arTransactionID: " + routeTransaction.getNumberValue1(), ex);
                        }
                        if (ih != null) {
                          ih.setEmaiAddress(routeTransaction.getStringValue5());
                          invoicesToBeEmailed.add(ih);
                        }
                    }
                }              
            }
        }
        
        return invoicesToBeEmailed;
    }

    /**
     * Creates an approved route transaction from a statement-related device transaction. It is
     * returned so the caller can read its invoice, number value 1 and email address. Any error is
     * logged and null is returned.
     */
    public RouteTransaction createRouteTransactionStatementRelated(TransactionDTO transDTO) {
        try {
            RouteTransaction rt = new RouteTransaction();

            rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
            rt.setRouteControl(new RouteControl(transDTO.getRouteID().longValue()));
            if (transDTO.getStopID() != null) {
                rt.setStop(new Stop(transDTO.getStopID().longValue()));
            }
            if (transDTO.getCustomerID() != null) {
                rt.setCustomerLink(new CustomerLink(transDTO.getCustomerID().longValue()));
            }
            // The device type is used as the route transaction type as sent, without loading the
            // type or checking its approval setting.
            rt.setRouteTransactionType(new RouteTransactionType(transDTO.getType().intValue()));
            if (transDTO.getInvoiceID() != null) {
                rt.setInvoiceHeader(new InvoiceHeader(transDTO.getInvoiceID().longValue()));
            }
            if (transDTO.getLong1() != null) {
                rt.setNumberValue1(transDTO.getLong1());
            }
            
            rt.setStringValue5(transDTO.getString5());
            // Always approved, with approver -1 and the device's creation time as the approval
            // time. The process status starts at 0 with no error message.
            rt.setApprovalStatus(1);
            rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
            rt.setApprovedBySystemUserID(-1l);
            rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
            rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
            rt.setApprovalTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
            rt.setMobileDevice(new MobileDevice(transDTO.getMobileUserDtoID()));
            rt.setSystemUserID(transDTO.getCreationSystemUserID());
            rt.setTimestamp(new Timestamp(System.currentTimeMillis()));
            rt.setProcessStatus(0);
            rt.setProcessErrorMessage(null);

            pdRouteTransaction.create(rt);
            return rt;
        } catch (Exception ex) {
            writeError("Error occurred while creating RouteTransaction for transactiontype: " + transDTO.getType(), ex);

        }
        return null;
    }
    /**
     * Records an apply-payment transaction as an approved route transaction with approver -1.
     * Quantity and amount are copied without null checks. Errors are only logged, so the caller
     * continues with the next transaction.
     */
    public void createRouteTransactionApplyPayment(TransactionDTO transDTO){
        try {
            RouteTransaction rt = new RouteTransaction();

            rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
            rt.setRouteControl(new RouteControl(transDTO.getRouteID().longValue()));
            if (transDTO.getStopID() != null) {
                rt.setStop(new Stop(transDTO.getStopID().longValue()));
            }

            rt.setRouteTransactionType(new RouteTransactionType(transDTO.getType().intValue()));

            rt.setNumberValue1(transDTO.getLong1());
            rt.setDoubleValue1(transDTO.getDouble1());

            rt.setApprovalStatus(1);
            rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
            rt.setApprovedBySystemUserID(-1l);
            rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
            rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
            rt.setApprovalTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
            rt.setMobileDevice(new MobileDevice(transDTO.getMobileUserDtoID()));
            rt.setSystemUserID(transDTO.getCreationSystemUserID());
            rt.setTimestamp(new Timestamp(System.currentTimeMillis()));
            rt.setProcessStatus(0);
            rt.setProcessErrorMessage(null);

            pdRouteTransaction.create(rt);
        } catch (Exception ex) {
            writeError("Error occurred while creating RouteTransaction for transactiontype: " + transDTO.getType(), ex);
        }
    }
}
