/*
 * Turns each repair in the REPAIRLINES collection into a product line. For each one it derives the
 * quantity and price and sets the subtype, wearer and cost center. It then writes the line's
 * amount back onto the repair and appends the repair to the processed repair list of the invoice
 * entities. Direct and periodical generation take the same path.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.scan.RepairHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the repair lines (line type 6) from the customer's REPAIRLINES collection: one line per
 * repair at its unit price (else its amount over its quantity), the sub type being the category of
 * its repair type (0 to 9, else 0), as the old mechanism's repair lines are made. The repairs that
 * got a line are kept as processed.
 */
@Service
@Scope("prototype")
public class InvoiceLineRepair extends AbstractInvoiceLineGenerator {

	InvoiceLineRepair() {
		super(6, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Direct generation makes exactly the same lines as periodical generation.
		doGeneratePeriodicalLines(invoiceHeader);
	}

	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(6))
			return;
		ArrayList repairLines = custInvGen.getInitialCollection(CustomerCollection.REPAIRLINES);
		if (repairLines == null || repairLines.isEmpty())
			return;
		custInvGen.write_debugMessage(2, "CREATE REPAIR LINES ");

		CostCenter defaultCostCenter = invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID());
		// The processed list is appended to, not replaced, so each call adds its repairs again.
		ArrayList<RepairHistory> invoicedRepairs = invoiceEntities.getProcessedInvoiceEntities().getRepairLines();
		for (Object line : repairLines) {
			RepairHistory repair = (RepairHistory) line;
			// A zero quantity counts as 1, so the division below never divides by zero.
			double quantity = repair.getQuantity() != 0 ? repair.getQuantity() : 1;
			// For example, with no unit price, an amount of 30.00 and quantity 3 give a price of
			// 10.00. With quantity 0, the whole amount becomes the price.
			double price = repair.getUnitPrice() != 0 ? repair.getUnitPrice() : repair.getAmount() / quantity;
			int minutes = repair.getMinutes() != null ? repair.getMinutes() : 0;
			// The line has no product, size or finishing method, and the repair type's code is
			// used as the custom code. The business unit is the repair's, or else the invoice's.
			// The minutes (0 when null) and the price per minute are passed on, and the amount
			// passed is 0.0.
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(6), invoiceHeader, null, null, null,
					repair.getRepairType() != null ? repair.getRepairType().getCode() : null, null, 0, 0, price, 0.0, quantity, 0, 0L, 0.0,
					repair.getBusinessUnit() != null ? repair.getBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID(), 0, "", null,
					repair.getMinutes() != null ? repair.getMinutes() : 0, repair.getPricePerMinute());
			int category = repair.getRepairType() != null ? repair.getRepairType().getCategory() : 0;
			// A category outside 0 to 9, such as 12 or -1, becomes subtype 0.
			invLine.setInvoiceLineSubType(category >= 0 && category <= 9 ? category : 0);
			invLine.setWearerEmployment(repair.getWearerEmployment());
			// The distribution point's cost center comes first, and the customer's default is used
			// otherwise.
			CostCenter costCenter = repair.getDistributionPoint() != null && repair.getDistributionPoint().getCostCenter() != null
					? repair.getDistributionPoint().getCostCenter() : defaultCostCenter;
			createDefaultCostCenterRecords(invLine, costCenter, ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()), ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
			// The repair takes on whatever amount the created line holds, replacing its own
			// earlier amount.
			repair.setAmount(invLine.getAmount());
			invoicedRepairs.add(repair);
		}
	}
}
