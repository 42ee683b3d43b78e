/*
 * Turns a built invoice into saved invoices. createAndSplitInvoice sorts the lines into copies of
 * the header, one per cost centre or cost-centre group, held in a LinkedHashMap so the parts keep
 * the order in which their first line appeared. Each part then goes through createInvoiceNoSplit.
 * That method totals the part's extended lines and, unless simulating, saves the header before its
 * lines so they can refer to its ID. Each line's cost-centre rows are saved after the line,
 * because they are keyed on its new ID. The parent generator's invoice count and amount are
 * updated in both real and simulated runs.
 */
package obvatia.bl.invgen.cust;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDCostCenter;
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
	private CostCenterReportProcess costCenterReportProcess;
	private IPDCostCenter pdCostCenter;

	/** Saves the invoice as one invoice; returns the header, or null when it has no lines. */
	public InvoiceHeader createInvoiceNoSplit(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceParametersForCustomerDTO parameters,
			InvoiceHeader invoiceHeader, boolean simulation) throws ServerArchipelException {
		// An empty invoice returns before the parent's counters are touched, so it is not counted.
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty())
			return null;
		// Computed in simulations too, so a forecast still gets the header total and the amount it
		// adds to the run.
		double amount = InvoiceHeaderCreator.setAmountOfExtendedLines(invoiceHeader);
		if (!simulation) {
			// The header is saved first; each line below stores a reference to it before the line
			// itself is saved.
			invoiceHeader.setID(pdInvoiceHeader.create(invoiceHeader));
			for (Object line : invoiceHeader.getInvoiceLines()) {
				((InvoiceLine) line).setInvoiceHeader(invoiceHeader);
				((InvoiceLine) line).setID(pdInvoiceLine.create((InvoiceLine) line));
				// The cost-centre rows need the line's ID, so they are written only after the line
				// exists.
				if (((InvoiceLine) line).getAllCostCenterInvoiceLines() != null)
					pdInvoiceLine.createCostCenterInvoiceLines(((InvoiceLine) line).getID(), ((InvoiceLine) line).getAllCostCenterInvoiceLines());
				if (((InvoiceLine) line).getAllCostCenterReportLines() != null)
					pdInvoiceLine.createCostCenterReport(((InvoiceLine) line).getID(), ((InvoiceLine) line).getAllCostCenterReportLines());
			}
		}
		// These counters run whether or not anything was saved.
		custInvGen.getParentInvoiceGenerator().incrementNoOfInvoicesGenerated();
		custInvGen.getParentInvoiceGenerator().incrementGeneratedAmount(amount);
		return invoiceHeader;
	}

	/**
	 * Saves the invoice, split into one invoice per cost centre of its lines when the customer's
	 * invoices are split on cost centre (split setting 2), per cost-centre group of those cost
	 * centres when split on cost-centre group (split setting 4), else as one; returns the invoices saved.
	 * A line split over cost centres (its cost-centre invoice lines) goes to each of their invoices
	 * with the quantity and amount of that cost centre; a line without them goes to its own cost
	 * centre's invoice, else to the default cost centre's.
	 */
	public ArrayList<InvoiceHeader> createAndSplitInvoice(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceParametersForCustomerDTO parameters,
			InvoiceHeader invoiceHeader, boolean simulation) throws ServerArchipelException {
		ArrayList<InvoiceHeader> invoices = new ArrayList<InvoiceHeader>();
		// With no lines nothing is saved or counted, and the list is empty rather than null.
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty())
			return invoices;
		ArrayList<InvoiceHeader> parts = new ArrayList<InvoiceHeader>();
		// Group split applies when either the header's split level or the customer's split setting
		// is 4. Splitting of any kind also needs a customer, as the next check requires.
		boolean perCostCenterGroup = invoiceHeader.getSplitLevel() == 4 || invoiceHeader.getCustomer() != null && invoiceHeader.getCustomer().getSplitInvoices() == 4;
		if (invoiceHeader.getCustomer() != null && (invoiceHeader.getCustomer().getSplitInvoices() == 2 || perCostCenterGroup)) {
			// The customer's cost centres let a new part carry the customer's own cost-centre
			// object in place of the line's.
			ArrayList costCenters = custInvGen.getInitialCollection(CustomerCollection.COSTCENTERS);
			// This map's nullness is the switch invoiceOfCostCenter uses: null keys parts by cost
			// centre, non-null keys them by group.
			HashMap<Long, CostCenterGroup> groupOfCostCenter = perCostCenterGroup ? new HashMap<Long, CostCenterGroup>() : null;
			// Each of the customer's cost centres is mapped to its group. A cost centre found in
			// several groups ends up under the last group read.
			if (perCostCenterGroup)
				for (Object group : custInvGen.getInitialCollection(CustomerCollection.COSTCENTERGROUPS))
					for (CostCenter costCenter : pdCostCenter.getAllCostCentersPerCustomerAndCostCenterGroup(invoiceHeader.getCustomer().getID(), ((CostCenterGroup) group).getID()))
						groupOfCostCenter.put(Long.valueOf(costCenter.getID()), (CostCenterGroup) group);
			LinkedHashMap<Long, InvoiceHeader> perCostCenter = new LinkedHashMap<Long, InvoiceHeader>();
			for (Object line : invoiceHeader.getInvoiceLines()) {
				InvoiceLine invoiceLine = (InvoiceLine) line;
				// A line with no cost-centre split goes whole to one part: its own cost centre's,
				// else the default cost centre's.
				if (invoiceLine.getAllCostCenterInvoiceLines() == null || invoiceLine.getAllCostCenterInvoiceLines().isEmpty()) {
					CostCenter costCenter = invoiceLine.getCostCenter() != null ? invoiceLine.getCostCenter() : parameters.getDefaultCostCenter();
					invoiceOfCostCenter(perCostCenter, invoiceHeader, costCenter, costCenters, groupOfCostCenter).getInvoiceLines().add(invoiceLine);
					continue;
				}
				for (Object part : invoiceLine.getAllCostCenterInvoiceLines()) {
					CostCenterInvoiceLine costCenterInvoiceLine = (CostCenterInvoiceLine) part;
					// Each split row gets its own copy of the line, and the original line is not
					// added to any part.
					InvoiceLine costCenterLine = (InvoiceLine) invoiceLine.makeCopy();
					// The copy keeps only its own row, wrapped in a mutable list, so only that row
					// is saved with it.
					costCenterLine.setAllCostCenterInvoiceLines(new ArrayList(Collections.singletonList(costCenterInvoiceLine)));
					// The report lines are narrowed to this row's cost centre.
					costCenterLine.setAllCostCenterReportLines(costCenterReportProcess.extractCostCenterReport(invoiceLine.getAllCostCenterReportLines(),
							costCenterInvoiceLine.getCostCenter().getID()));
					// Product lines take billed and delivered quantities from the row, and various
					// lines take the row's quantity as their over amount. Other line types keep
					// the original's quantities.
					if (costCenterLine instanceof InvoiceLineProduct) {
						costCenterLine.setBilledQty(costCenterInvoiceLine.getQuantity());
						((InvoiceLineProduct) costCenterLine).setDeliveredQty(costCenterInvoiceLine.getDeliveredQuantity());
					} else if (costCenterLine instanceof InvoiceLineVarious) {
						((InvoiceLineVarious) costCenterLine).setOverAmount(costCenterInvoiceLine.getQuantity());
					}
					// The row's amount is rounded to the currency's invoice decimals, so 33.333
					// with 2 decimals becomes 33.33.
					costCenterLine.setAmount(ABSUtil.round(costCenterInvoiceLine.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					invoiceOfCostCenter(perCostCenter, invoiceHeader, costCenterInvoiceLine.getCostCenter(), costCenters, groupOfCostCenter).getInvoiceLines().add(costCenterLine);
				}
			}
			parts.addAll(perCostCenter.values());
		} else {
			// Without a split setting the header itself is the only part and is saved unchanged.
			parts.add(invoiceHeader);
		}
		for (InvoiceHeader part : parts) {
			// Each part is saved and counted as a separate invoice.
			InvoiceHeader created = createInvoiceNoSplit(custInvGen, parameters, part, simulation);
			if (created != null)
				invoices.add(created);
		}
		return invoices;
	}

	/**
	 * The invoice of the cost centre among those split off the invoice, a copy of the invoice made
	 * when the cost centre has none yet, with the customer's cost centre and its code and description;
	 * with the cost-centre groups of the cost centres given, the invoice of the cost centre's group,
	 * with the group's code and description.
	 */
	private InvoiceHeader invoiceOfCostCenter(LinkedHashMap<Long, InvoiceHeader> perCostCenter, InvoiceHeader invoiceHeader, CostCenter costCenter,
			ArrayList costCenters, HashMap<Long, CostCenterGroup> groupOfCostCenter) {
		// A group is looked up only in group mode and only for a known cost centre.
		CostCenterGroup costCenterGroup = groupOfCostCenter != null && costCenter != null ? groupOfCostCenter.get(Long.valueOf(costCenter.getID())) : null;
		// In group mode the key is the group ID, or -1 when the cost centre is null or belongs to
		// no group. In cost-centre mode it is the cost centre ID, or -1 when null. For example,
		// cost centres 11 and 12 in group 4 both map to key 4 and share one invoice.
		Long key = Long.valueOf(groupOfCostCenter != null ? (costCenterGroup != null ? costCenterGroup.getID() : -1L) : costCenter != null ? costCenter.getID() : -1L);
		InvoiceHeader part = perCostCenter.get(key);
		if (part == null) {
			// Runs only when a part is first made, swapping in the customer's cost centre with the
			// same ID.
			for (Object customerCostCenter : costCenters != null ? costCenters : new ArrayList())
				if (costCenter != null && ((CostCenter) customerCostCenter).getID() == costCenter.getID())
					costCenter = (CostCenter) customerCostCenter;
			// The part starts as a copy of the whole header, but gets its own empty line list
			// below so parts never share lines.
			part = (InvoiceHeader) invoiceHeader.makeCopy();
			// Only cost-centre mode sets the header's cost centre. Group mode keeps the copied one
			// and changes only the split-up code and description.
			if (groupOfCostCenter == null) {
				part.setCostCenter(costCenter);
				part.setSplitUpCode(costCenter != null ? costCenter.getCode() : null);
				part.setSplitUpDesc(costCenter != null ? costCenter.getDescription() : null);
			} else {
				part.setSplitUpCode(costCenterGroup != null ? costCenterGroup.getCode() : null);
				part.setSplitUpDesc(costCenterGroup != null ? costCenterGroup.getDescription() : null);
			}
			part.setInvoiceLines(new ArrayList());
			perCostCenter.put(key, part);
		}
		return part;
	}
}
