package obvatia.bl.invgen.comparator;

import obvatia.bl.billing.AbstractInvoiceGenerator_OldMechanism;

/**
 * Orders the product list lines of a customer by product, size and finishing method, as the
 * old-mechanism invoice run does.
 */
public class ComparatorPLPC extends AbstractInvoiceGenerator_OldMechanism.MyPLPCComparator {
}
