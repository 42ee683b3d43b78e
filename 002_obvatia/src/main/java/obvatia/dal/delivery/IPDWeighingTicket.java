/*
 * Declares the persistence calls for WeighingTicket beyond the generic delegate: a flag-driven
 * selection for clean-up, the not yet invoiced tickets of a customer, and two calls that mark
 * tickets as invoiced by an InvoiceHeader.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingTicket;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceHeader;

/**
 * The invoiced markers take the invoice header itself, so a caller can only mark tickets once that
 * invoice exists.
 */
public interface IPDWeighingTicket extends IPersistenceDelegate<WeighingTicket> {

	/**
	 * The five flags and the date together decide the selection, and unlike the raw lists below
	 * this one is typed as WeighingTicket.
	 */
	ArrayList<WeighingTicket> getCollectionForCleanUp(boolean invoiced, boolean soil, boolean transfer, boolean notProcessed, boolean cleanUpAll, Date date) throws ServerArchipelException;

	/**
	 * The customer's soil (or clean) weighing tickets in the status not invoiced yet, weighed up to the date in the
	 * business unit; transfer only those of transfer deliveries, otherwise none of them.
	 */
	ArrayList getNotInvoicedTickets(long customerID, long statusID, boolean soil, long businessUnitID, Date date, boolean transfer)
			throws ServerArchipelException;

	/** Marks the weighing tickets of the transfer delivery notes as invoiced by the invoice. */
	void setTransferWeighingTicketsToInvoiced(ArrayList transferDeliveryNotes, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** Marks the weighing tickets ({@link WeighingTicket}) as invoiced by the invoice. */
	void setWeighingTicketsToInvoiced(ArrayList weighingTickets, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
