/*
 * Lets any queued label, whatever its kind, be routed to its LabelPrinter.
 */
package obvatia.bl.applicationaccess;

/**
 * A label waiting in a print queue (an item's label or a residential item's label), with the printer it goes to.
 */
public interface IPrintQueue {

	LabelPrinter getLabelPrinter();
}
