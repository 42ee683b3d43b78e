/*
 * Runs as two public steps that share one SelectionCriteria and must be called in order. The first
 * step reads the customer and the lost day and returns a copy of the criteria, extended with the
 * id of the invoice it created; the second step reads that id back. The private helpers read a
 * condition's value (null when the field has no condition), turn the lost day into a date and look
 * up the status the items are ragged with.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * Records a lost customer in two steps. The first charges the residual value of the laundry's items that the customer
 * keeps: each item's value by the residual value scheme of its product group from the customer's replacement price,
 * one invoice line an item, on an invoice of the customer's default business unit. The second settles the invoice
 * (its lines' total is the amount to pay), rags the items and makes the customer inactive from the day it is lost.
 * The criteria name the customer (CUSTOMER_ID), the day it is lost (DATEINACTIVE, none: today) and the reason the
 * items are ragged (REASONCODE_ID, optional); the first step hands the second its invoice (INVOICEHEADER_ID).
 */
@Service
public class RecordLostCustomerProcedures extends GenericService {

	private IPDCustomer pdCustomer;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;

	private static Object value(SelectionCriteria sc, String field) {
		SelectionCriteria.ConditionObject condition = sc.getConditionForField(field);
		return condition != null ? condition.getValue() : null;
	}

	private static Date lostDate(SelectionCriteria sc) {
		// DATEINACTIVE may come as a date, with its time cleared, or as a number, through
		// fromLongToDate. When it is missing or of any other type, today is used.
		Object date = value(sc, "DATEINACTIVE");
		return date instanceof java.util.Date ? ABSUtil.getDateClear((java.util.Date) date)
				: date instanceof Number ? ABSUtil.fromLongToDate(((Number) date).longValue()) : ABSUtil.getTruncSysdate();
	}

	/**
	 * Looked up for the session's locale on every call; it is handed to getItemsForResidualValue
	 * in the first step and to ragItemsOfCustomer in the second.
	 */
	private long raggedStatusID() throws ServerArchipelException {
		return AppServer.getInstance().getStatusID("UI", "90", getSession().getLocale());
	}

	/** The criteria given with the id of the residual value invoice (INVOICEHEADER_ID) where one was made. */
	public SelectionCriteria recordLostCustomer_calcResValAndCreateInvoice(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		proxyPL.startProcess();
		// CUSTOMER_ID must be given as a number.
		long customerID = ((Number) value(sc, "CUSTOMER_ID")).longValue();
		Date lostDate = lostDate(sc);
		ArrayList<Object[]> items = pdCustomer.getItemsForResidualValue(customerID, lostDate, raggedStatusID());
		// The bar counts every item, including those that end with no invoice line.
		proxyPL.setNoOfUnitsBar(items.size());
		ArrayList<InvoiceLine> lines = new ArrayList<InvoiceLine>();
		for (Object[] item : items) {
			ResidualValueScheme scheme = new ResidualValueScheme();
			scheme.setCalculationWeeks(((Number) item[8]).intValue());
			// Only element 1 of the scheme's result is used, as a percentage. Null values at item
			// index 4 and 6 are passed as 0, and a null date at index 5 is passed as null.
			double percentage = (Double) scheme.determineResidualValue(lostDate, item[4] != null ? ((Number) item[4]).intValue() : 0, item[5] != null ? ABSUtil.getDateClear((java.util.Date) item[5]) : null,
					item[6] != null ? ((Number) item[6]).intValue() : 0).get(1);
			// Price times percentage is rounded to whole cents: a price of 12.34 at 25 gives
			// 308.5, rounded to 309, so 3.09. A null price gives 0.
			double residualValue = Math.round((item[7] != null ? ((Number) item[7]).doubleValue() : 0) * percentage) / 100.0;
			// Items worth nothing get no invoice line.
			if (residualValue > 0) {
				InvoiceLineProduct line = new InvoiceLineProduct();
				line.setCode((String) item[1]);
				line.setProduct(new Product(((Number) item[2]).longValue()));
				line.setSizeDefinition(item[3] != null ? new SizeDefinition(((Number) item[3]).longValue()) : null);
				line.setDeliveredQty(1);
				line.setBilledQty(1);
				line.setPrice(residualValue);
				line.setAmount(residualValue);
				lines.add(line);
			}
			proxyPL.incrementBar();
		}
		// Without lines no invoice is made and no INVOICEHEADER_ID is added, so the second step
		// returns null.
		SelectionCriteria result = (SelectionCriteria) sc.makeCopy();
		if (lines.isEmpty()) {
			return result;
		}
		Customer customer = new Customer(customerID);
		pdCustomer.load(customer);
		InvoiceHeader ih = new InvoiceHeader();
		ih.setCustomer(customer);
		ih.setInvoiceBusinessUnit(customer.getDefaultBU());
		ih.setCurrency(customer.getCurrency());
		// The invoice date, start date and end date are all the lost day.
		ih.setInvoiceDate(lostDate);
		ih.setStartDate(lostDate);
		ih.setEndDate(lostDate);
		ih.setStatus(new Status(AppServer.getInstance().getStatusID("IN", "1", getSession().getLocale())));
		ih.setInvoiceComments(getResourceBundle().getString("msgResidualValueInvoice"));
		// The header is created before its lines, which then refer to it and are numbered 1, 2,
		// ... in item order.
		long invoiceHeaderID = pdInvoiceHeader.create(ih);
		int lineNumber = 0;
		for (InvoiceLine line : lines) {
			line.setInvoiceHeader(ih);
			line.setLineNumber(++lineNumber);
			pdInvoiceLine.create(line);
		}
		result.addCondition("INVOICEHEADER_ID", SelectionCriteria.EQUAL, Long.valueOf(invoiceHeaderID), SelectionCriteria.AND);
		return result;
	}

	/** The settled residual value invoice with its lines; null where the first step made none. */
	public InvoiceHeader recordLostCust_FinalizeInvAndRagGarments(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		proxyPL.startProcess();
		Customer customer = new Customer(((Number) value(sc, "CUSTOMER_ID")).longValue());
		Object reasonCodeID = value(sc, "REASONCODE_ID");
		// The items are ragged and the customer made inactive before the invoice is checked, so
		// this also happens when no invoice was made. A missing REASONCODE_ID is passed as null.
		pdCustomer.ragItemsOfCustomer(customer.getID(), raggedStatusID(), reasonCodeID != null ? Long.valueOf(((Number) reasonCodeID).longValue()) : null);
		customer.setDateInactive(lostDate(sc));
		pdCustomer.updateCustomerForRecordLost(customer);
		Object invoiceHeaderID = value(sc, "INVOICEHEADER_ID");
		if (invoiceHeaderID == null) {
			return null;
		}
		InvoiceHeader ih = new InvoiceHeader(((Number) invoiceHeaderID).longValue());
		pdInvoiceHeader.load(ih);
		pdInvoiceHeader.loadDetails(ih);
		// The amount to pay is the sum of the stored line amounts; for example, lines of 3.09 and
		// 1.50 give 4.59.
		double total = 0;
		for (InvoiceLine line : ih.getInvoiceLines()) {
			total += line.getAmount();
		}
		ih.setPayThisAmount(total);
		pdInvoiceHeader.store(ih);
		return ih;
	}
}
