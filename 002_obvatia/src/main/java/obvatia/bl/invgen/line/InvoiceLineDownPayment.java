/*
 * Lines of both kinds use line type 32 and the same description. Each line is dated by the year
 * and week of the invoice's end date for its cost center records. Debit lines read the down
 * payments already loaded into the invoice entities. Credit lines come from
 * pdCustomerDownPaymentInvLine, which is queried by customer and end date. Every line goes into
 * getCustomerDownPaymentInvLines together with its down payment link.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.dal.customer.IPDCustomerDownPaymentInvLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Down payment lines (line type 32). A down payment invoice charges each down payment of the
 * customer for the run's date (doGenerateDebitLines); a later periodical invoice credits the
 * down payments charged up to its end date and not credited yet (doGenerateCreditLines). Each
 * line is kept with its down payment in the invoice entities, so that the run stores which line
 * charged or credited which down payment once the invoice is saved.
 */
@Service
@Scope("prototype")
public class InvoiceLineDownPayment extends AbstractInvoiceLineGenerator {

	/**
	 * Queried only by doGenerateCreditLines, for the charged down payments of the customer up to
	 * the end date.
	 */
	IPDCustomerDownPaymentInvLine pdCustomerDownPaymentInvLine;

	InvoiceLineDownPayment() {
		super(32, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A direct run makes only the debit lines; credits come from doGenerateCreditLines alone.
		doGenerateDebitLines(invoiceHeader);
	}

	/** A line for each down payment of the invoice entities, at its amount, on its cost center. */
	public void doGenerateDebitLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A null down payment list makes no lines; an empty one logs the step and makes none.
		if (!custInvGen.isInvoiceLineTypeDefined(32) || invoiceEntities.getCustomerDownPayments() == null)
			return;
		custInvGen.write_debugMessage(1, "Create DOWN_PAYMENT Debit Invoice Lines");
		InvoiceLineType downPaymentType = invoiceEntities.getInvoiceLineTypes().get(32);
		String description = getInvLineDescription(downPaymentType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage());
		CostCenter defaultCostCenter = invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID());
		for (CustomerDownPayment downPayment : invoiceEntities.getCustomerDownPayments()) {
			InvoiceLineVarious invLine = createVariousInvoiceLine(downPaymentType, invoiceHeader, "", description, 1, 0D, 0.0, downPayment.getAmount(),
					downPayment.getAmount(), invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0D, 0D, 0, 0D);
			// The down payment's own cost center is used, or the customer's default when it has
			// none.
			createDefaultCostCenterRecords(invLine, downPayment.getCostCenter() != null ? downPayment.getCostCenter() : defaultCostCenter,
					ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()), ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
			// A new link per debit line; the credit side later fills setCreditInvoiceLine on the
			// link loaded back for it.
			CustomerDownPaymentInvLine downPaymentInvLine = new CustomerDownPaymentInvLine();
			downPaymentInvLine.setCustomerDownPayment(downPayment);
			downPaymentInvLine.setInvoiceLine(invLine);
			invoiceEntities.getCustomerDownPaymentInvLines().add(downPaymentInvLine);
		}
	}

	/** A credit line for each down payment charged up to the invoice's end date and not credited yet. */
	public void doGenerateCreditLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(32))
			return;
		ArrayList<CustomerDownPaymentInvLine> chargedDownPayments = pdCustomerDownPaymentInvLine.getLinesToInvoice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		if (chargedDownPayments == null || chargedDownPayments.isEmpty())
			return;
		custInvGen.write_debugMessage(1, "Create DOWN_PAYMENT Credit Invoice Lines");
		InvoiceLineType downPaymentType = invoiceEntities.getInvoiceLineTypes().get(32);
		String description = getInvLineDescription(downPaymentType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage());
		CostCenter defaultCostCenter = invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID());
		for (CustomerDownPaymentInvLine downPaymentInvLine : chargedDownPayments) {
			// The credit mirrors the charging line: quantity and amount are negated, and the price
			// is kept, so a charge of 1 × 250 is credited as -1 and -250 at price 250.
			InvoiceLineVarious creditLine = createVariousInvoiceLine(downPaymentType, invoiceHeader, "", description,
					-downPaymentInvLine.getInvoiceLine().getBilledQty(), 0D, 0.0, -downPaymentInvLine.getInvoiceLine().getAmount(),
					downPaymentInvLine.getInvoiceLine().getPrice(), invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0D, 0D, 0, 0D);
			// Credits always go to the customer's default cost center, even when the charge used
			// the down payment's own.
			createDefaultCostCenterRecords(creditLine, defaultCostCenter, ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()),
					ABSUtil.getWeekNumber(invoiceHeader.getEndDate()));
			// The link read back from the store gets the credit line and is added to the entities,
			// so it is stored again with the invoice.
			downPaymentInvLine.setCreditInvoiceLine(creditLine);
			invoiceEntities.getCustomerDownPaymentInvLines().add(downPaymentInvLine);
		}
	}
}
