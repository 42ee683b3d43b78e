package obvatia.bl.billing;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class  BillingService extends GenericService {

    private IPDInvoiceHeader pdInvoiceHeader;

    private IPDARTransaction pdARTransaction;

    private IPDStatementLine pdStatementLine;

    private IPDSoilTicket pdSoilTicket;

    private IPDSoilTicketLine pdSoilTicketLine;

    private IPDSoilCount pdSoilCount;

    private IPDSoilCountLine pdSoilCountLine;

    private IPDCashApplication pdCashApplication;

    /**
     * Applies one credit transaction, given by parentTransactionID, to each debit in the list,
     * creating or extending cash applications. Write-off, discount and over-payment transactions
     * are created as needed. Debits are loaded from the store, so only their IDs and the applied
     * and discount amounts set by the caller are taken as given.
     */
    public void applyCash(List<ARTransaction> debits, long parentTransactionID, double difference, boolean discount, java.sql.Date applyDate) throws ServerArchipelException {
        Iterator<ARTransaction> it = debits.iterator();

        long typeDebit2_id = HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID", "DEBITCREDIT", "D", "TYPENUMBER", 2);
        long typeDebit4_id = HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID", "DEBITCREDIT", "D", "TYPENUMBER", 4);
        long typeCredit4_id = HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID", "DEBITCREDIT", "C", "TYPENUMBER", 4);

        // With no apply date, both the timestamp and the date fall back to the current time; with
        // one, the timestamp is midnight-based on that date.
        Timestamp applyTimestampToday = applyDate != null ? new Timestamp(applyDate.getTime()) :  new Timestamp(System.currentTimeMillis());

        // Without a session user profile, -1 is recorded as the applying user.
        long currentSystemUserID = (getSession().getSysUserProfile() != null ? getSession().getSysUserProfile().getID() : -1);
        java.sql.Date applyDateToday = applyDate != null ? applyDate :  new java.sql.Date(System.currentTimeMillis());

        ArrayList<Long> debitIDs = new ArrayList();
        ARTransaction at = new ARTransaction(parentTransactionID); // credit transaction
        pdARTransaction.load(at);
        // accept mismatches within the tolerance limit (currency decimals + 1)
        int decimals = at.getCurrency().getInvoiceAmountDecimals();
        // Tolerance is one digit finer than the currency precision, e.g. 2 invoice decimals gives
        // 0.001. Its sign follows the credit amount, and the check below tests both bounds, so a
        // negative credit still accepts the same band.
        double limit = Math.pow(10, -(decimals + 1));
        if (at.getAmount()<0) { // reverse
            limit = -limit;
        }

        while (it.hasNext()) {
            ARTransaction at1 = it.next(); // debit
            pdARTransaction.load(at1);  // just to be safe
            debitIDs.add(at1.getID());
            CashApplication ca = null;
            // Debits of type D/2 are matched through their original transaction ID rather than
            // their own, so repeated applications against the same original accumulate into one
            // cash application.
            ca = pdCashApplication.getExistingCashApplication(at1.getARTransactionType().getID() == typeDebit2_id ? at1.getOriginalArtransaction() : at1.getID(), at.getID());

            if (ca == null) {
                ca = new CashApplication();
                ca.setCreditARTransaction(at);
                ca.setDebitARTransaction(at1.getARTransactionType().getID() == typeDebit2_id ? new ARTransaction(at1.getOriginalArtransaction()) : at1);
                ca.setApplyDate(applyDateToday);
                ca.setApplyTimestamp(applyTimestampToday);
                ca.setApplySystemUserID(currentSystemUserID);
                ca.setAmount(at1.getAppliedAmount());
                ca.setUnapplyDate(null);
                ca.setUnapplyTimestamp(null);
                ca.setUnapplySystemUserID(-1);
                ca.setUnapplied_YN(false);
                ca.setOrigin((byte) 1);
                pdCashApplication.create(ca);
            } else {
                // An existing application for this debit/credit pair is increased by the newly
                // applied amount, never replaced.
                ca.setAmount(ca.getAmount() + at1.getAppliedAmount());
                pdCashApplication.store(ca);
            }

            // update remit batch ID in ALL debit transactions (even with 0 applied)
            pdARTransaction.load(at1);  // just to be safe
            at1.setRemitBatch(at.getRemitBatch());
            pdARTransaction.store(at1);

            // The credit transaction is reloaded on each pass so later steps see totals updated by
            // the applications just stored.
            pdARTransaction.loadInfo(at); // reload the credit transaction
            // accept mismatches up to the tolerance value
            double appliedAmount = at1.getTotalAppliedAmount();
            // Fires only when the debit's open amount, after applied cash and discount, lies
            // outside the tolerance band in either direction.
            if (at1.getAmount() - (appliedAmount + at1.getDiscount()) > limit || at1.getAmount() - (appliedAmount + at1.getDiscount()) < (-limit)) { // adjust applied + discount to be exactly equal to the transaction
                // round the open amount
                double openDiff = ABSUtil.round(at1.getAmount(), decimals) - (appliedAmount + at1.getDiscount());
                // A write-off is created only when the debit type has a write-off type and the
                // open difference is positive, or negative on a negative debit.
                if ((openDiff > 0 || openDiff < 0 && at1.getAmount() < 0) && at1.getWriteOff() != null) {
                    ARTransaction arWriteOff = (ARTransaction) at1.makeCopy();
                    arWriteOff.setDebitCredit("C");
                    arWriteOff.setRemitIdentification(at.getRemitIdentification());
                    arWriteOff.setARTransactionType(at1.getWriteOff());
                    arWriteOff.setAmount(openDiff);
                    arWriteOff.setOrigin(6);
                    arWriteOff.setOriginalArtransaction(at1.getOriginalArtransaction());
                    arWriteOff.setARBalance(null);
                    arWriteOff.setParentARTransaction(null);
                    arWriteOff.setTotalAppliedAmount(0);
                    arWriteOff.setRemitBatch(at.getRemitBatch());
                    arWriteOff.setArtransactionDate(at.getArtransactionDate());
                    pdARTransaction.create(arWriteOff);

                    CashApplication caWriteOff = new CashApplication();
                    caWriteOff.setCreditARTransaction(arWriteOff);
                    caWriteOff.setDebitARTransaction((at1.getARTransactionType().getID() == typeDebit2_id ? new ARTransaction(at1.getOriginalArtransaction()) : at1));
                    caWriteOff.setApplyDate(applyDateToday);
                    caWriteOff.setApplyTimestamp(applyTimestampToday);
                    caWriteOff.setApplySystemUserID(currentSystemUserID);
                    caWriteOff.setAmount(openDiff);
                    caWriteOff.setUnapplyDate(null);
                    caWriteOff.setUnapplyTimestamp(null);
                    caWriteOff.setUnapplySystemUserID(-1);
                    caWriteOff.setUnapplied_YN(false);
                    caWriteOff.setOrigin((byte) 1);
                    pdCashApplication.create(caWriteOff);

                    pdARTransaction.loadInfo(at1);
                    pdARTransaction.loadInfo(arWriteOff);
                }
            }

            // A discount transaction (type C/4) is created only when the discount has the same
            // sign as the credit amount; a zero discount never creates one.
            if (at.getAmount() >= 0 && at1.getDiscount() > 0 || at.getAmount() < 0 && at1.getDiscount() < 0) {

                ARTransaction arDiscount = (ARTransaction) at1.makeCopy();
                arDiscount.setDebitCredit("C");
                arDiscount.setARTransactionType(new ARTransactionType(typeCredit4_id));
                // The discount is rounded to currency decimals so the transaction and its cash
                // application carry the same amount.
                arDiscount.setAmount(ABSUtil.round(at1.getDiscount(), decimals));
                arDiscount.setRemitBatch(at.getRemitBatch());
                arDiscount.setARBalance(null);
                arDiscount.setParentARTransaction(null);
                arDiscount.setTotalAppliedAmount(0);
                arDiscount.setRemitIdentification(at.getRemitIdentification());
                pdARTransaction.create(arDiscount);

                CashApplication caDiscount = new CashApplication();
                caDiscount.setCreditARTransaction(arDiscount);
                caDiscount.setDebitARTransaction(at1.getARTransactionType().getID() == typeDebit2_id ? new ARTransaction(at1.getOriginalArtransaction()) : at1);
                caDiscount.setApplyDate(applyDateToday);
                caDiscount.setApplyTimestamp(applyTimestampToday);
                caDiscount.setApplySystemUserID(currentSystemUserID);
                caDiscount.setAmount(ABSUtil.round(at1.getDiscount(), decimals));
                caDiscount.setUnapplyDate(null);
                caDiscount.setUnapplyTimestamp(null);
                caDiscount.setUnapplySystemUserID(-1);
                caDiscount.setUnapplied_YN(false);
                caDiscount.setOrigin((byte) 1);
                pdCashApplication.create(caDiscount);

                pdARTransaction.loadInfo(at1);
                pdARTransaction.loadInfo(arDiscount);
            }

        }

        // over-payment
        if (discount) {
            ARTransaction arOverpayment = (ARTransaction) at.makeCopy();
            arOverpayment.setDebitCredit("D");
            arOverpayment.setAmount(ABSUtil.round(difference, decimals));
            arOverpayment.setARTransactionType(new ARTransactionType(typeDebit4_id));
            arOverpayment.setARBalance(null);
            arOverpayment.setTotalAppliedAmount(0);
            arOverpayment.setParentARTransaction(null);

            // invoice number taken from the applied debits
            if (debitIDs != null && debitIDs.size() > 0) {
                long maxInvoiceNumber = pdARTransaction.getMaxInvNumberForDebitsInApplyCash(debitIDs);
                arOverpayment.setInvoiceNumber(maxInvoiceNumber);
            }

            try {
                pdARTransaction.create(arOverpayment);
            } catch (Exception ex) {
                // A duplicate-key error on insert is retried once with a numbered "__" suffix on
                // the remit identification, e.g. "R100" becomes "R100__1" and "R100__1" becomes
                // "R100__2"; a null identification becomes "__1". Any other exception rolls back
                // and is handed to the server exception handler.
                if (ex instanceof SQLException && ((SQLException) ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
                    // make the remit identification unique with a numbered "__" suffix
                    int itemNo = 1;
                    String remitIdentif = null;
                    if (arOverpayment.getRemitIdentification() != null) {
                        String ri = arOverpayment.getRemitIdentification();
                        if (ri.lastIndexOf("__") != -1) {
                            // The text after the last "__" must parse as an integer, otherwise
                            // Integer.parseInt throws and the retry never happens.
                            String i = ri.substring(ri.lastIndexOf("__") + 2, ri.length());
                            itemNo = Integer.parseInt(i) + 1;
                            remitIdentif = ri.substring(0, ri.lastIndexOf("__") + 2) + itemNo;
                            arOverpayment.setRemitIdentification(remitIdentif);
                        } else {
                            ri = ri + "__" + itemNo;
                            remitIdentif = "" + ri;
                            arOverpayment.setRemitIdentification(remitIdentif);
                        }
                    } else {
                        remitIdentif = "__" + itemNo;
                        arOverpayment.setRemitIdentification(remitIdentif);
                    }
                    // Only one retry is made; a second duplicate propagates out of this catch
                    // block.
                    pdARTransaction.create(arOverpayment);

                } else {
                    Transaction.rollback();
                    ExceptionHandlerServer.handle(ex);
                }
            }

            CashApplication caOverpayment = new CashApplication();
            caOverpayment.setCreditARTransaction(at);
            caOverpayment.setDebitARTransaction(arOverpayment);
            caOverpayment.setApplyDate(applyDateToday);
            caOverpayment.setApplyTimestamp(applyTimestampToday);
            caOverpayment.setApplySystemUserID(currentSystemUserID);
            caOverpayment.setAmount(ABSUtil.round(difference, decimals));
            caOverpayment.setUnapplyDate(null);
            caOverpayment.setUnapplyTimestamp(null);
            caOverpayment.setUnapplySystemUserID(-1);
            caOverpayment.setUnapplied_YN(false);
            caOverpayment.setOrigin((byte) 1);
            pdCashApplication.create(caOverpayment);

            pdARTransaction.loadInfo(at);
            pdARTransaction.loadInfo(arOverpayment);
        }

    }





    /**
     * Returns the invoice headers to print for the given statements, or null when the statement
     * lines yield no invoice numbers. Null numbers and numbers whose header lookup fails or
     * returns null are skipped silently.
     */
    public ArrayList getInvoicesToPrintForStatement(ArrayList statements, ArrayList<java.sql.Date> printStatementCutOffDateList) throws ServerArchipelException {
        ArrayList result = null;
        result = pdStatementLine.getInvoicesToPrintForStatement(statements, printStatementCutOffDateList);
        ArrayList invoices = null;
        if (result != null && result.size() > 0) {
            invoices = new ArrayList();
            Iterator it = result.iterator();
            while (it.hasNext()) {
                Long l = (Long) it.next();
                if (l != null) {
                    long invNr = l.longValue();
                    InvoiceHeader h = null;
                    try {
                        h = pdInvoiceHeader.getDocumentHeaderByNumber(invNr, 1);
                    } catch (Exception ex) {
                        h = null;
                    }
                    if (h != null) {
                        invoices.add(h);
                    }
                }
            }
        }

        return invoices;
    }

    public void reloadSoilQuantities(SoilHeader soilHeader, int countMode) throws ServerArchipelException {
        reloadSoilQuantities(soilHeader, countMode, false);
    }



    /**
     * Reloads the header and its lines from the store and merges stored counts into the caller's
     * lines. The caller's header ends up with the stored timestamp and system user ID, so a later
     * save does not clash with the stored version.
     */
    public void reloadSoilQuantities(SoilHeader soilHeader, int countMode, boolean forBagTags) throws ServerArchipelException {
        // get soil header
        SoilHeader newSoilHeader = null;

        if (soilHeader instanceof SoilCount) {
            newSoilHeader = new SoilCount(soilHeader.getID());
            pdSoilCount.loadInfo((SoilCount) newSoilHeader);
        } else {
            newSoilHeader = new SoilTicket(soilHeader.getID());
            pdSoilTicket.loadInfo((SoilTicket) newSoilHeader);
        }

        // if there are any lines, reload
        if (soilHeader.getAllSoilLines()!=null && soilHeader.getAllSoilLines().size() > 0) {

            if (newSoilHeader instanceof SoilCount) {
                newSoilHeader.setAllSoilLines(pdSoilCountLine.loadAll(newSoilHeader.getID()));
            } else {
                newSoilHeader.setAllSoilLines(pdSoilTicketLine.loadAll(newSoilHeader.getID()));
            }

            // go through lines of the 2 headers to update the counts
            reloadSoilLines(newSoilHeader.getAllSoilLines(), soilHeader.getAllSoilLines(), newSoilHeader, countMode, forBagTags);
        }// lines are being reloaded

        // put back the new timestamp and system user id
        soilHeader.setTimestamp(newSoilHeader.getTimestamp());
        soilHeader.setSystemUserID(newSoilHeader.getSystemUserID());

    }

    /**
     * Merges counts from freshly loaded lines into the old lines in place. Only old lines flagged
     * 'U' with a matching ID among the new lines are touched. Matched new lines are removed from
     * newSoilLines, so the caller's list is changed.
     */
    public static void reloadSoilLines(ArrayList newSoilLines, ArrayList oldSoilLines, SoilHeader newSoilHeader, int countMode, boolean forBagTags) {

        if (newSoilLines !=null && newSoilLines.size() > 0) {

            SoilLine scl = null;
            SoilLine newScl = null;

            Iterator it = oldSoilLines.iterator();
            while (it.hasNext()) {
                scl = (SoilLine) it.next();

                // only continuing with lines which have been updated
                if (scl.getDbFlag()!='U') {
                    continue;
                }

                // looking for the same line in the new lines
                boolean found = false;

                Iterator it2 = newSoilLines.iterator();
                while (it2.hasNext() && !found) {
                    newScl = (SoilLine) it2.next();

                    found = (newScl.getID() == scl.getID());

                    if (found) {
                        // remove the element from the new list as it will no longer be used
                        it2.remove();
                    }
                }

                if (!found) {
                    continue;
                }

                // update system user id and timestamp
                scl.setSystemUserID(newScl.getSystemUserID());
                scl.setTimestamp(newScl.getTimestamp());

                if (newSoilHeader instanceof SoilCount) {

                    // Count mode 1 copies the stored abused and keypad counts unchanged and skips
                    // the additive merge below.
                    if (countMode==1) {
                        scl.setCountAbused(newScl.getCountAbused());
                        scl.setCountKeyPad(newScl.getCountKeyPad());
                        continue;
                    }// forcing invoicing values

                    // Entered quantities are added on top of the stored counts; a value of -999 on
                    // either side counts as 0 in the sum, e.g. stored 5 plus entered 3 gives 8.
                    if (scl.getAbused() != -999 && scl.getAbused() != 0) {
                        scl.setCountAbused((newScl.getCountAbused()!=-999 ? newScl.getCountAbused() : 0) + (scl.getAbused()!=-999 ? scl.getAbused() : 0));
                    }

                    if (scl.getCounted() != -999 && scl.getCounted() != 0) {
                        scl.setCountKeyPad((newScl.getCountKeyPad()!=-999 ? newScl.getCountKeyPad() : 0) + (scl.getCounted()!=-999 ? scl.getCounted() : 0));
                    } else {
                        // With no entered quantity, the stored keypad count is copied only for bag
                        // tags; otherwise the old line keeps its own count.
                        if (forBagTags) {
                            scl.setCountKeyPad(newScl.getCountKeyPad());
                        }
                    }

                    if (scl.getCountLightFrame() != newScl.getCountLightFrame()) {
                        scl.setCountLightFrame(newScl.getCountLightFrame());
                    }
                    if (scl.getCountConverted() != newScl.getCountConverted()) {
                        scl.setCountConverted(newScl.getCountConverted());
                    }

                    // incorporate heavy soil and clean return counts
                    if (scl.getHeavySoil() != 0) {
                        scl.setCountHeavySoil(newScl.getCountHeavySoil() + scl.getHeavySoil());
                    }
                    if (scl.getCleanReturn() != 0) {
                        scl.setCountCleanReturn(newScl.getCountCleanReturn() + scl.getCleanReturn());
                    }
                    continue;
                } // soil count

                // Unlike soil counts, a ticket line with no entered quantity always takes the
                // stored abused and keypad counts.
                if (scl.getAbused() != -999 && scl.getAbused() != 0) {
                    scl.setCountAbused((newScl.getCountAbused() != -999 ? newScl.getCountAbused() : 0) + (scl.getAbused() != -999 ? scl.getAbused() : 0));
                } else {
                    scl.setCountAbused(newScl.getCountAbused());
                }
                if (scl.getCounted() != -999 && scl.getCounted() != 0) {
                    scl.setCountKeyPad((newScl.getCountKeyPad() != -999 ? newScl.getCountKeyPad() : 0) + (scl.getCounted() != -999 ? scl.getCounted() : 0));
                } else {
                    scl.setCountKeyPad(newScl.getCountKeyPad());
                }

                if (scl.getCountLightFrame() != newScl.getCountLightFrame()) {
                    scl.setCountLightFrame(newScl.getCountLightFrame());
                }
                if (scl.getCountConverted() != newScl.getCountConverted()) {
                    scl.setCountConverted(newScl.getCountConverted());
                }

            }
        }
    }
}
