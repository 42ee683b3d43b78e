/*
 * Persistence calls for WeighingCategoryPerCustomer. Beyond the inherited calls it loads rows to
 * invoice for a date or period, rows per processing, invoice and internal business unit, and
 * single rows valid at a date. It also runs yes/no checks on EAN numbers, lifespans and whether
 * any category exists. The overloads of getWCPCToInvoice and getCollectionByBU grow by adding
 * flags. All getWCPCToInvoice forms and the two shortest getCollectionByBU forms return untyped
 * lists.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

public interface IPDWeighingCategoryPerCustomer extends IPersistenceDelegate<WeighingCategoryPerCustomer> {

	public ArrayList getWCPCToInvoice(Customer customer, Date invoiceDate) throws ServerArchipelException;
	public ArrayList getWCPCToInvoice(Customer customer, Date startDate, Date endDate) throws ServerArchipelException;
	/**
	 * The longest form adds a list of customer activities.
	 */
	public ArrayList getWCPCToInvoice(Customer customer, Date startDate, Date endDate, ArrayList customerActivities) throws ServerArchipelException;
	/**
	 * Fills details into the PersistentObject passed in, with or without taxes, and returns
	 * nothing.
	 */
	public void loadWeighingCategoryPerCustomerDetails(PersistentObject obj, boolean loadTaxes) throws ServerArchipelException;
	public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer(long customerID, long weighingCategoryID, Date date) throws ServerArchipelException;
	/**
	 * The only method here declared to throw SQLException instead of ServerArchipelException, so
	 * callers must catch it separately. It also takes a progress listener.
	 */
	public void setWeighingCategoryPerCustomerInactive(ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate) throws SQLException;
	public ArrayList<WeighingCategoryPerCustomer> getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id) throws ServerArchipelException;
	public ArrayList<WeighingCategoryPerCustomer> getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id, boolean callFromTSWeighingTicket, boolean checkInvoiceBU) throws ServerArchipelException;
	/**
	 * The longest form adds an internal processing business unit and a checkInternalBU flag beside
	 * callFromTSWeighingTicket and checkInvoiceBU.
	 */
	public ArrayList<WeighingCategoryPerCustomer> getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id, long internalProcessingBU_ID, boolean callFromTSWeighingTicket, boolean checkInternalBU, boolean checkInvoiceBU) throws ServerArchipelException;
	public ArrayList getCollectionByBU(long customer_id, long processBU_id) throws ServerArchipelException;
	public ArrayList getCollectionByBU(long customer_id, long processBU_id, boolean callFromTSWeighingTicket, boolean checkInvoiceBU) throws ServerArchipelException;
	public boolean isEANNumberUnique(long customerID, long wcpcID, long eanNumber) throws ServerArchipelException;
	public WeighingCategory getResidentialWeighingCategory(long customerID, Date deliveryDate) throws ServerArchipelException;
	public List<WeighingCategoryPerCustomer> getWeighingCategoryPerCustomerForWeightClean(long customerID) throws ServerArchipelException;
	public long getFirstWeighingCategoryForWeighingCategoryPerCustomer(long customerID) throws ServerArchipelException;
	public List<WeighingCategory> getWeighingCategorySoilForExchangeCart(long customerId) throws ServerArchipelException;
	/**
	 * Checks one customer against both a processing business unit id and an internal business unit
	 * id.
	 */
	public boolean isAnyWeighingCategoryDefinedForCustomer(long customerId, long processingBuID, long internalBuID) throws ServerArchipelException;
	/** Whether the period overlaps no other row of the same customer (id excluded), with the extra field = value filters. */
	public boolean checkLifeSpan(long id, Date startDate, Date endDate, ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException;
}
