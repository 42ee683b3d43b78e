/*
 * Generates invoices for one customer at a time from work orders grouped by invoice business unit,
 * handing each unit's invoice to a customer-level EU sales note generator. doGenerate holds the BU
 * invoice sequence lock and the session lock for the whole customer. It reads the customer's
 * BU-to-work-order map held by the parent and, for each BU, sets up a child generator with this
 * object as parent, the shared global parameters and per-BU customer parameters. Each invoice a
 * child creates is exported and added to invoices, which callers read through getInvoices because
 * doGenerate returns null.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesNoteEU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Main generator for invoicing of lines that stays on work order, after
 * the conversion to invoice lines and stays as separated/different GBM
 * on work order
 * </p>
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorSalesNoteEU extends InvoiceGeneratorSalesNote {

	/**
	 * invoices generated in this run
	 */
	private ArrayList<InvoiceHeader> invoices = new ArrayList<InvoiceHeader>();

	/*
	 * override from parent
	 */
	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(PersistentObject cu) throws ServerArchipelException {
		try {
			// Taken before any invoice is built and released in the finally block, so both locks
			// are freed even when a child generator throws.
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();
			Customer customer = (Customer) cu;
			// load additional customer info
			loadCustomerAndBillingInfo(customer);
			HashMap<BusinessUnit, ArrayList<WorkOrder>> workOrdersPerCustomerAndBU = workOrdersPerCustomer.get(cu);
			// The sub-bar gets one step per business unit and each loop pass increments it once;
			// the main bar advances once per customer after the loop.
			getProxyPL().setNoOfSubunitsBar(workOrdersPerCustomerAndBU.keySet().size());
			Iterator<BusinessUnit> itCustomerAndBU = workOrdersPerCustomerAndBU.keySet().iterator();

			while (itCustomerAndBU.hasNext()) {

				BusinessUnit invoiceBU = itCustomerAndBU.next();
				ArrayList<WorkOrder> workOrdersPerCustomer = workOrdersPerCustomerAndBU.get(invoiceBU);
				// create customer invoicing generator

				CustomerInvoiceGeneratorSalesNoteEU cig = Main
						.getBean(CustomerInvoiceGeneratorSalesNoteEU.class);

				cig.setParentAbstractInvoiceGenerator(this);

				InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();

				setParameters(customer, invoiceBU, workOrdersPerCustomer, custParams);

				cig.setGlobalParam(invoiceParametersForGlobalUseDTO);

				// call PL
				cig.doGenerate(customer, invoiceEntities, custParams);

				// A child run may end without an invoice; only created invoices are exported and
				// recorded.
				if (cig.getCreatedInvoice() != null) {
					pdInvoiceHeader.export_AxaptaDK(cig.getCreatedInvoice());
					invoices.add(cig.getCreatedInvoice());
				}
				getProxyPL().incrementSubUnitsBar();
			}
			getProxyPL().incrementBar();
		} finally {
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.unlock();
		}
		return null;
	}

	/**
	 * Nothing here clears the list, so on a reused instance it holds the invoices of every
	 * customer processed so far.
	 */
	public ArrayList<InvoiceHeader> getInvoices() {
		return invoices;
	}

	public void setInvoices(ArrayList<InvoiceHeader> invoices) {
		this.invoices = invoices;
	}

	@Override
	public void doUpdateStatusOfPersistentObject(PersistentObject obj) throws ServerArchipelException {
	}

	@Override
	protected boolean validateParameters(PersistentObject obj) throws ServerArchipelException {
		// Accepts every object; no parameter checks are made for this generator.
		return true;
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(PersistentObject customer) throws ServerArchipelException {
	}

	@Override
	protected List<?> collect(PersistentObject po, GlobalCollection name,
			InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
		return null;
	}

}
