/*
 * Builds rent lines of type 1 for unrelated loans still outstanding at the invoice end date. Every
 * loan of the product list line's product and size is charged its delivered quantity for each week
 * end of the invoice period from the loan's start on. Week ends that are among the non-business
 * days in arrear are skipped, and everything is booked on the customer's default cost center.
 * Prices are found per week end, and the base generator makes one line per price.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rent of loans still outstanding at the end of the invoice (line type 1), as the old mechanism
 * makes it: each loan of the product list line's product and size, for every week end of the
 * invoice from its start on that is not a closed day of the customer, on the customer's default
 * cost center, at the week-end rent price; one line per price.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentOutstandingLoan extends AbstractInvoiceLineGenerator {

	/**
	 * Data access for the outstanding loans; it must be set before lines are made.
	 */
	private IPDUnrelatedLoan pdUnrelatedLoan;

	InvoiceLineRentOutstandingLoan() {
		super(1, 0);
	}

	public void createInvoiceLine(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Loans are found by customer, product and size at the invoice end date; the finishing
		// method plays no part.
		ArrayList loans = pdUnrelatedLoan.getOutstandingLoansForRent(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
				plpc.getSizeDefinition().getID(), invoiceHeader.getEndDate());
		if (loans == null || loans.isEmpty())
			return;
		CostCenter costCenter = customerInvoiceGenerator.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());
		ArrayList<Date> nonBusinessDaysInArrear = iLR_InvoiceEntities.getNonBusinessDaysInArrear();
		// A loan is counted once for each of these week ends.
		ArrayList<Date> weekEnds = ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		for (Object element : loans) {
			UnrelatedLoan loan = (UnrelatedLoan) element;
			for (Date weekEnd : weekEnds) {
				// A loan started on the 10th with week ends on the 7th, 14th and 21st is charged
				// for two weeks.
				if (ABSUtil.compareSQLDates(loan.getStartDate(), weekEnd) > 0
						|| (nonBusinessDaysInArrear != null && ABSUtil.containsDate(nonBusinessDaysInArrear, weekEnd)))
					continue;
				// A missing price gives -999, which forms a price group of its own.
				GenericPrice rentPrice = pdPrices.findPrice(2, plpc, weekEnd);
				createCCLinesHTBudget(costCenter, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, ABSUtil.getYearNumberOfWeek(weekEnd),
						ABSUtil.getWeekNumber(weekEnd), loan.getDeliveredQty(), rentPrice != null ? rentPrice.getPrice() : -999, "");
			}
		}
		customerInvoiceGenerator.write_debugMessage(3, "Outstanding loans of " + plpc.getProduct().getCode() + ": " + loans.size());
		// No delivered amounts are passed for these loans.
		createRENTLinesPerPrice(invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null);
	}
}
