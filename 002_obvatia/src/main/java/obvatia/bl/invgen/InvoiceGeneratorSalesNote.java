/*
 * Sorts sales notes into groups by customer and invoicing business unit before the run loop
 * starts. It then swaps the run's objects for the customers, so the loop visits each customer
 * once. setParameters fills the parameters of one customer and business unit from such a group.
 */
package obvatia.bl.invgen;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The invoices of sales notes: the run is given the sales notes (work orders) to invoice, and
 * makes one invoice per customer and invoicing business unit. initializeFixedData groups the
 * notes so, and the customers become the objects that doGenerate is called for.
 */
public abstract class InvoiceGeneratorSalesNote extends AbstractInvoiceGenerator<PersistentObject> {

	/** The sales notes of each customer, per invoicing business unit. */
	protected HashMap<PersistentObject, HashMap<BusinessUnit, ArrayList<WorkOrder>>> workOrdersPerCustomer;

	@Override
	protected void initializeFixedData(List<PersistentObject> inputParams, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		// Linked maps keep first-seen order, so customers, and business units within a customer,
		// follow the order of the input notes.
		workOrdersPerCustomer = new LinkedHashMap<PersistentObject, HashMap<BusinessUnit, ArrayList<WorkOrder>>>();
		for (PersistentObject po : inputParams) {
			// Every input must be a WorkOrder, or the cast throws ClassCastException.
			WorkOrder workOrder = (WorkOrder) po;
			// Notes A (customer X, unit 1), B (X, unit 2), C (Y, unit 1) and D (X, unit 1) give X:
			// {1: [A, D], 2: [B]} and Y: {1: [C]}; keys match through their equals and hashCode.
			HashMap<BusinessUnit, ArrayList<WorkOrder>> perBU = workOrdersPerCustomer.get(workOrder.getCustomer());
			if (perBU == null) {
				perBU = new LinkedHashMap<BusinessUnit, ArrayList<WorkOrder>>();
				workOrdersPerCustomer.put(workOrder.getCustomer(), perBU);
			}
			ArrayList<WorkOrder> workOrders = perBU.get(workOrder.getInvoiceBusinessUnit());
			if (workOrders == null) {
				workOrders = new ArrayList<WorkOrder>();
				perBU.put(workOrder.getInvoiceBusinessUnit(), workOrders);
			}
			workOrders.add(workOrder);
		}
		// From here on the run's objects are customers, not notes, so validateParameters and
		// doGenerate(obj) receive customers.
		inputPersistentObjects = new ArrayList<PersistentObject>(workOrdersPerCustomer.keySet());
	}

	/** The parameters of the invoice of the customer's sales notes of one invoicing business unit. */
	protected void setParameters(Customer customer, BusinessUnit invoiceBU, ArrayList<WorkOrder> workOrders, InvoiceParametersForCustomerDTO custParams) {
		custParams.setCustomer(customer);
		// If the customer has its own invoice address, the address and both extra names come from
		// the customer; otherwise all three come from the debtor.
		custParams.setAddress(customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress());
		custParams.setExtraName1((customer.getInvoiceAddress() != null) ? customer.getExtraname1() : customer.getDebtor().getExtraname1());
		custParams.setExtraName2((customer.getInvoiceAddress() != null) ? customer.getExtraname2() : customer.getDebtor().getExtraname2());
		custParams.setInvoiceBU(invoiceBU);
		custParams.setInvoiceDate(invoiceParametersForGlobalUseDTO.getInvoiceDate());
		custParams.setWorkOrders(workOrders);
		// True only when the emblem setting for sales notes equals 1.
		custParams.setParam1Boolean(getInvoiceSettingAndModulesReader().getSettingEmblemsOnSalesNote() == 1);
	}

	/** Loads the customer with its invoice data, debtor and invoice address. */
	protected void loadCustomerAndBillingInfo(Customer customer) throws ServerArchipelException {
		pdCustomer.loadCustomerInfoForInvoice(customer);
	}
}
