package obvatia.bl.billing;

import java.util.ArrayList;

/**
 * The rent part of the periodical invoice run: what the rent lines of a customer's invoice read
 * from the invoices before it (rent in advance is corrected on the next invoice, rent in arrear is
 * skipped for a period already billed).
 */
public abstract class InvoiceGenerator_Rent extends AbstractInvoiceGenerator_OldMechanism {

	/** the customer's last invoice before the one being made */
	protected InvoiceHeader previousIH;

	/** earlier invoices whose rent in advance the invoice being made corrects */
	protected ArrayList previousIHsInAdvanceToCorrect;

	/** true when the rent in arrear of the period was billed already */
	protected boolean doNotProcessInArrearPeriod;

	/** true when the quantities in circulation are taken from the week before the period */
	protected boolean useSQItemFromPreviousWeek;
}
