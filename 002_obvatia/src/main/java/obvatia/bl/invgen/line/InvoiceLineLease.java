/*
 * Makes lease lines from the SQLEASEITEMSLINES and PLPC collections, the active replacement price
 * lists of price kind 3 and the customer's default cost center. Direct and periodical generation
 * take the same path. Each lease with a non-zero quantity and a matching lease entry becomes a
 * product line, with cost center records for the week of the invoice end date. The leases that got
 * a line then replace the processed lease list of the invoice entities.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQLease;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the lease lines (line type 22) from the customer's SQLEASEITEMSLINES collection: one line
 * per lease charge at the lease price, for the lease entry (billing method 5) of the product and
 * size in the customer's product list, with its replacement price; subtype 1 when the lease is
 * tied to a wearer, else 0. A lease whose product has no lease entry is left for a later invoice.
 */
@Service
@Scope("prototype")
public class InvoiceLineLease extends AbstractInvoiceLineGenerator {

	InvoiceLineLease() {
		super(22, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Direct generation makes exactly the same lines as periodical generation.
		doGeneratePeriodicalLines(invoiceHeader);
	}

	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// When line type 22 is not defined or there are no lease lines, nothing is made and the
		// processed lease list is left as it was.
		if (!custInvGen.isInvoiceLineTypeDefined(22))
			return;
		ArrayList sqLeaseLines = custInvGen.getInitialCollection(CustomerCollection.SQLEASEITEMSLINES);
		if (sqLeaseLines == null || sqLeaseLines.isEmpty())
			return;
		custInvGen.write_debugMessage(2, "Create sq lease lines");

		Customer customer = invoiceHeader.getCustomer();
		// The product list may be null. findLeasePLPC then finds nothing, and every lease only
		// logs a warning.
		ArrayList<ProductListPerCustomer> plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);
		// These lists are fetched once for all leases, and price kind 3 is passed again to
		// findPrice below.
		ArrayList replacementPriceLists = pdPrices.getAllActivePriceLists(customer, 3, invoiceHeader.getInvoiceDate(), true);
		CostCenter defaultCostCenter = invoiceEntities.getDefaultCostCenter(customer.getID());
		// Only leases that got a line are collected, so a skipped lease is not marked processed.
		ArrayList<SQLease> invoicedLeases = new ArrayList<SQLease>();

		for (Object line : sqLeaseLines) {
			SQLease sqLease = (SQLease) line;
			custInvGen.write_debugMessage(3, "Price=" + sqLease.getPrice() + ", QTY=" + sqLease.getQuantity());
			int billQty = sqLease.getQuantity();
			// A zero quantity is skipped without a warning and is not marked processed either.
			if (billQty == 0)
				continue;
			ProductListPerCustomer plpc = findLeasePLPC(plpcs, sqLease);
			if (plpc == null) {
				custInvGen.write_warningLOG("\t\tCustomer " + customer.getNumber() + ": Product list per customer not found for : " + "Product "
						+ sqLease.getProduct().getCode() + ", Size " + sqLease.getSizeDefinition().getCode() + ", billing method LEASE");
				continue;
			}
			// A missing replacement price only warns: the line is made with replacement price 0.
			GenericPrice replacementPrice = pdPrices.findPrice(3, replacementPriceLists, plpc, invoiceHeader.getInvoiceDate());
			if (replacementPrice == null)
				custInvGen.write_warningLOG("\t\tCustomer " + customer.getNumber() + ": Replacement price not found for : " + "Product "
						+ sqLease.getProduct().getCode() + ", Size " + sqLease.getSizeDefinition().getCode());

			// The unit price is the lease's price and the amount is price times quantity; for
			// example, 2.50 x 4 gives 10.00. The billing method is 5, and billQty is passed for
			// both quantity arguments.
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(22), invoiceHeader, plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), 5, 0, sqLease.getPrice(), 0.0,
					billQty, billQty, 0L, sqLease.getPrice() * billQty, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0.0);
			invLine.setReplacementPrice(replacementPrice == null ? 0 : replacementPrice.getPrice());
			invLine.setWearerEmployment(sqLease.getWearerEmployment());
			// Subtype 1 marks a lease with a wearer employment and 0 one without; the wearer
			// employment itself is copied onto the line just above.
			invLine.setInvoiceLineSubType(sqLease.getWearerEmployment() != null ? 1L : 0L);
			// The cost center of the lease's distribution point comes first. Without a point, or
			// when the point has no cost center, the customer's default is used.
			CostCenter costCenter = sqLease.getDistributionPoint() != null && sqLease.getDistributionPoint().getCostCenter() != null
					? sqLease.getDistributionPoint().getCostCenter() : defaultCostCenter;
			// The records are booked on the year and week of the invoice end date, not on the
			// lease's own period.
			createDefaultCostCenterRecords(invLine, costCenter, ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()), ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
			invoicedLeases.add(sqLease);
		}
		// This replaces the processed lease list instead of adding to it.
		invoiceEntities.getProcessedInvoiceEntities().setSqLeaseItemsLines(invoicedLeases);
	}

	/** The lease entry (billing method 5) of the lease's product and size in the product list. */
	private ProductListPerCustomer findLeasePLPC(ArrayList<ProductListPerCustomer> plpcs, SQLease sqLease) {
		// With no product list, no lease can match.
		if (plpcs == null)
			return null;
		// This returns the first entry with billing method 5 and the same product ID and size ID.
		// The finishing method is not compared, so if several entries share a product and size,
		// the earliest in the list is used.
		for (ProductListPerCustomer plpc : plpcs) {
			if (plpc.getBillingMethod() == 5 && plpc.getProduct().getID() == sqLease.getProduct().getID()
					&& plpc.getSizeDefinition().getID() == sqLease.getSizeDefinition().getID())
				return plpc;
		}
		return null;
	}
}
