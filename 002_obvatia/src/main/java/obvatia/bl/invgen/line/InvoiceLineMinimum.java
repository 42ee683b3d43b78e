/*
 * Tops up a resident's invoice to the customer's minimum invoice amount. It sums the lines already
 * on the header that are both subject to minimum and extended, and when that sum falls short it
 * adds one line for the difference. It only sees lines present when it is called, so it has to run
 * after the other lines of the header are made.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the minimum invoice amount line (line type 17), as the old mechanism does: when the
 * extended lines that count for the minimum come to less than the customer's minimum invoice
 * amount, a line of the difference, over the amount they come to.
 */
@Service
@Scope("prototype")
public class InvoiceLineMinimum extends AbstractInvoiceLineGenerator {

	InvoiceLineMinimum() {
		super(17, 0);
	}

	/** The minimum line of a resident's (client's) invoice, on the cost center given (none when null). */
	public void doGenerateResidentialLine(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, CostCenter costCenter,
			InvoiceEntities clientInvoiceEntities) throws ServerArchipelException {
		double minimumAmount = invoiceHeader.getCustomer().getMinimumInvoiceAmount();
		// A minimum of zero or less means the customer has no minimum, so no line is made.
		if (minimumAmount <= 0 || !customerInvoiceGenerator.isInvoiceLineTypeDefined(17))
			return;
		double subjectAmount = 0.0;
		if (invoiceHeader.getInvoiceLines() != null) {
			for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
				// A line counts only when it is flagged both as subject to minimum and as
				// extended.
				if (invoiceLine.isSubjectToMinimum() && invoiceLine.isExtend())
					subjectAmount += invoiceLine.getAmount();
			}
		}
		// For example, a minimum of 50.00 with counted lines summing to 42.00 gives a line of
		// 8.00. At 50.00 or more, no line is made.
		if (subjectAmount >= minimumAmount)
			return;
		customerInvoiceGenerator.write_debugMessage(2, "Minimum invoice amount line " + (minimumAmount - subjectAmount));
		// The line type comes from the client's invoice entities, not the inherited ones. The
		// counted sum is carried on the line beside the difference, which is the line's amount.
		InvoiceLineVarious invLine = createVariousInvoiceLine(clientInvoiceEntities.getInvoiceLineTypes().get(17), invoiceHeader, "Min", null, 0.0, subjectAmount,
				0.0, minimumAmount - subjectAmount, 0.0, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0D, 0D, 0, 0D);
		// The cost center is set after creation. A null cost center leaves the line without one,
		// and no cost center records are made here.
		invLine.setCostCenter(costCenter);
	}
}
