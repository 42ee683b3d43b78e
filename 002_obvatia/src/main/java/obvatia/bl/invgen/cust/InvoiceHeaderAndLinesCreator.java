package obvatia.bl.invgen.cust;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * Saves the invoice that a customer invoice generator built: the header, which draws its number
 * from the business unit's sequence, then its lines; the run is told of each invoice and its
 * amount. A simulation (a forecast) only totals the invoice: nothing is saved and no number used.
 */
@Service
@Scope("prototype")
public class InvoiceHeaderAndLinesCreator {

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;

	/** Saves the invoice as one invoice; returns the header, or null when it has no lines. */
	public InvoiceHeader createInvoiceNoSplit(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceParametersForCustomerDTO parameters,
			InvoiceHeader invoiceHeader, boolean simulation) throws ServerArchipelException {
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty())
			return null;
		double amount = 0;
		for (Object line : invoiceHeader.getInvoiceLines())
			amount += ((InvoiceLine) line).getAmount();
		amount = ABSUtil.round(amount, 2);
		invoiceHeader.setTotalAmountExclVAT(amount);
		invoiceHeader.setPreBilledAmount(amount);
		if (!simulation) {
			invoiceHeader.setID(pdInvoiceHeader.create(invoiceHeader));
			for (Object line : invoiceHeader.getInvoiceLines()) {
				((InvoiceLine) line).setInvoiceHeader(invoiceHeader);
				((InvoiceLine) line).setID(pdInvoiceLine.create((InvoiceLine) line));
			}
		}
		custInvGen.getParentInvoiceGenerator().incrementNoOfInvoicesGenerated();
		custInvGen.getParentInvoiceGenerator().incrementGeneratedAmount(amount);
		return invoiceHeader;
	}

	/**
	 * Saves the invoice, split into one invoice per cost centre of its lines when the customer's
	 * invoices are split on cost centre (split setting 2), else as one; returns the invoices saved.
	 */
	public ArrayList<InvoiceHeader> createAndSplitInvoice(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceParametersForCustomerDTO parameters,
			InvoiceHeader invoiceHeader, boolean simulation) throws ServerArchipelException {
		ArrayList<InvoiceHeader> invoices = new ArrayList<InvoiceHeader>();
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty())
			return invoices;
		ArrayList<InvoiceHeader> parts = new ArrayList<InvoiceHeader>();
		if (invoiceHeader.getCustomer() != null && invoiceHeader.getCustomer().getSplitInvoices() == 2) {
			LinkedHashMap<Long, InvoiceHeader> perCostCenter = new LinkedHashMap<Long, InvoiceHeader>();
			for (Object line : invoiceHeader.getInvoiceLines()) {
				CostCenter costCenter = ((InvoiceLine) line).getCostCenter() != null ? ((InvoiceLine) line).getCostCenter() : parameters.getDefaultCostCenter();
				Long key = Long.valueOf(costCenter != null ? costCenter.getID() : -1L);
				InvoiceHeader part = perCostCenter.get(key);
				if (part == null) {
					part = (InvoiceHeader) invoiceHeader.makeCopy();
					part.setCostCenter(costCenter);
					part.setInvoiceLines(new ArrayList());
					perCostCenter.put(key, part);
				}
				part.getInvoiceLines().add((InvoiceLine) line);
			}
			parts.addAll(perCostCenter.values());
		} else {
			parts.add(invoiceHeader);
		}
		for (InvoiceHeader part : parts) {
			InvoiceHeader created = createInvoiceNoSplit(custInvGen, parameters, part, simulation);
			if (created != null)
				invoices.add(created);
		}
		return invoices;
	}
}
