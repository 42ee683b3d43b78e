/*
 * Must run after the lines it tops up are on the header, since the budget difference is taken from
 * the lines already there; each budget line is then counted in turn.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the budget lines (line type 31), as the old mechanism does: for each budget of the
 * customer that is used for invoicing and active at the invoice's end date (the BUDGETS
 * collection), the difference between the budget's amount and the amount that the extended lines
 * of the invoice already charge, so that the invoice charges the budget.
 */
@Service
@Scope("prototype")
public class InvoiceLineBudget extends AbstractInvoiceLineGenerator {

	InvoiceLineBudget() {
		super(31, 0);
	}

	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// No lines when the plant lacks line type 31 or the customer has no budget definition.
		if (!custInvGen.isInvoiceLineTypeDefined(31) || !invoiceHeader.getCustomer().isCustomerBudgetDef())
			return;
		ArrayList budgets = custInvGen.getInitialCollection(CustomerCollection.BUDGETS);
		if (budgets == null || budgets.isEmpty())
			return;
		// Sums only the extended lines and leaves out lines of type 18.
		double invoicedAmount = 0.0;
		if (invoiceHeader.getInvoiceLines() != null) {
			for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
				if (invoiceLine.isExtend() && invoiceLine.getInvoiceLineType().getType() != 18)
					invoicedAmount += invoiceLine.getAmount();
			}
		}
		// invoicedAmount grows by each difference, so every budget is compared with the lines plus
		// the earlier budget lines. Lines of 800 with budgets of 1000 and 1500 give lines of 200
		// and 500; a budget below the running total gives a negative line.
		for (Object element : budgets) {
			CustomerBudgetDefinition budget = (CustomerBudgetDefinition) element;
			if (!budget.isUsedForInvoicing())
				continue;
			double difference = budget.getAmount() - invoicedAmount;
			custInvGen.write_debugMessage(2, "Budget " + budget.getCode() + ": " + budget.getAmount() + ", invoiced " + invoicedAmount);
			InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(31), invoiceHeader, budget.getCode(), null,
					1, 0D, 0.0, difference, difference, invoiceHeader.getInvoiceBusinessUnit().getID(), budget.getCode(), 0D, 0D, 0, 0D);
			// Budget lines are kept out of the minimum amount check.
			invLine.setSubjectToMinimum(false);
			invoicedAmount += difference;
		}
	}
}
