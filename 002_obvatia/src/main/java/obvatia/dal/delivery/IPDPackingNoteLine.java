/*
 * Persistence delegate for PackingNoteLine with reads of a note's lines, lines to invoice per
 * delivery note, lines for average calculation, and updates of invoice marks and delivered
 * amounts.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceHeader;

public interface IPDPackingNoteLine extends IPersistenceDelegate<PackingNoteLine> {

	/**
	 * Takes a date range and two int settings, standardsBasedOn and settingAvgBasedCalc, and
	 * returns a raw ArrayList whose element type the signature does not fix.
	 */
	ArrayList getAllLinesForAverageCalcDelStd(long iD, Date date, Date toDate, int standardsBasedOn, int settingAvgBasedCalc) throws ServerArchipelException;

	/** The lines of the packing note. */
	ArrayList getLinesOfPackingNote(PackingNote packingNote) throws ServerArchipelException;

	/** Loads the lines to invoice of each of the delivery notes into it. */
	void fillLinesToInvoice(ArrayList deliveryNotes) throws ServerArchipelException;

	/** Marks the packing note lines of the sales order lines (their ids) as invoiced by the invoice. */
	void setLinesToInvoicedForSalesOrder(ArrayList salesOrderLineIDs, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** Sets the delivered amount of the lines of the product and size (by code) on the packing note of the number; gives the number of lines set. */
	int updateDeliveredAmount(long noteNumber, String productCode, String sizeCode, int deliveredAmount) throws ServerArchipelException;
}
