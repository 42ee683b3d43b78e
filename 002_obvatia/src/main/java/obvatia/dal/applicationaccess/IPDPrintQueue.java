package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.dal.IPersistenceDelegate;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link PrintQueue}.
 */
public interface IPDPrintQueue extends IPersistenceDelegate<PrintQueue> {

	/** The customer's processed labels issued from the start date to the end date that no invoice holds yet, printed in the business unit (any when null). */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) throws ServerArchipelException;

	/** Stores the invoice's number and business unit on the labels ({@link PrintQueue}). */
	void setLinesToInvoiced(ArrayList printLabelLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
