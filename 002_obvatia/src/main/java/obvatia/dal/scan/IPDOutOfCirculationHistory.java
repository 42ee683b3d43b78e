/*
 * Declares out-of-circulation history persistence. It lists a customer's garments taken out of
 * circulation that are still to be charged, and marks them as charged by an invoice with their
 * amounts. The listing comes in two kinds: for direct invoices, up to one invoice date with a
 * residualValue switch, and for periodic invoices, from a start date to an end date.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.IPersistenceDelegate;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;

/**
 * The six getLinesToInvoice overloads differ in three ways: one invoice date versus a date range,
 * one int charge type versus a list of Integer charge types, and whether custActivities is passed.
 * An int and a list select different overloads at compile time, so the argument's type decides
 * which query runs.
 */
public interface IPDOutOfCirculationHistory extends IPersistenceDelegate<OutOfCirculationHistory> {

	/**
	 * The garments of the customer taken out of circulation up to the invoice date, of the charge type, not charged
	 * yet in the business unit; residualValue those charged at their residual value (direct invoices).
	 */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate, int chargeType, boolean residualValue)
			throws ServerArchipelException;

	/** As above, of any of the charge types (Integer). */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate, ArrayList chargeTypes, boolean residualValue)
			throws ServerArchipelException;

	/**
	 * The garments of the customer taken out of circulation from the start date to the end date, of any of the charge
	 * types (Integer), not charged yet, in the invoice business unit (any when null), in the customer activities.
	 */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList chargeTypes,
			ArrayList custActivities) throws ServerArchipelException;

	/** As above, in every customer activity. */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList chargeTypes)
			throws ServerArchipelException;

	/** As above, of one charge type, in the customer activities. */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, int chargeType,
			ArrayList custActivities) throws ServerArchipelException;

	/** As above, of one charge type, in every customer activity. */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, int chargeType)
			throws ServerArchipelException;

	/** Marks the garments ({@link OutOfCirculationHistory}) as charged by the invoice, with their amounts. */
	void setLinesToInvoiced(ArrayList outOfCirculationLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
