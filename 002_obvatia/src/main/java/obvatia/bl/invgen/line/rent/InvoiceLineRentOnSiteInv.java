/*
 * Builds rent lines of type 1 from on-site inventory counts. It chooses the week ends to read,
 * then loads the counted quantities per cost center from the adjustment data. Each count is priced
 * at the end of its week, and for frequency 112 the price is turned into a monthly one. The counts
 * are gathered per price in two maps that the base generator turns into lines; for frequency 112
 * each line then gets the coefficient used.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rent from the on-site inventory adjustments (line type 1), as the old mechanism makes it: the
 * counted quantities of the product list line per cost center and week of the invoice (for the
 * monthly frequencies the last week only) while the line is active, at the week-end price (for
 * frequency 112 the monthly price by the contract coefficient); one line per price, without a
 * budget code.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentOnSiteInv extends AbstractInvoiceLineGenerator {

	/**
	 * Taken from the application context when the object is built, not set from outside.
	 */
	private InvoiceLineRentUtilityBean ilR_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);

	InvoiceLineRentOnSiteInv() {
		super(1, 0);
	}

	public void createRENTInvoiceLinesFromOSIA(InvoiceHeader invoiceHeader, ArrayList<Date> helperDates, ProductListPerCustomer plpc,
			HashMap deliveredAmtIncludingNoChargePerPrice, HashMap<?, ?> allActiveRENTPricesPerDate) throws ServerArchipelException {
		// Without week ends there is nothing to read.
		if (helperDates == null || helperDates.isEmpty())
			return;
		custInvGen.write_debugMessage(3, "process OSIA");
		long invoiceFrequencyID = invoiceHeader.getInvoiceFrequency().getID();
		ArrayList<Date> endWeekends = helperDates;
		// Frequencies 115 and 112, and those isMonthlyPrice1 accepts, read only the last week end,
		// so a period of four week ends is counted once; other frequencies read every week end.
		if (invoiceFrequencyID == 115 || invoiceFrequencyID == 112 || isMonthlyPrice1(invoiceFrequencyID)) {
			endWeekends = new ArrayList<Date>();
			endWeekends.add(helperDates.get(helperDates.size() - 1));
		}
		ArrayList costCenterReportLinesFromOSIA = pdOnSiteInventoryAdjustment.getOSIAtoInvoicePerCostCenter(invoiceHeader.getCustomer().getID(),
				plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), endWeekends);
		if (costCenterReportLinesFromOSIA == null || costCenterReportLinesFromOSIA.isEmpty())
			return;
		// The coefficient starts as the customer's contract coefficient; for frequency 112 it is
		// replaced whenever the line's current rent price is a customer rent price, and that value
		// is then set on the lines.
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		for (Object line : costCenterReportLinesFromOSIA) {
			CostCenterReport counted = (CostCenterReport) line;
			// The count's year and week are turned back into the last day of that week, starting
			// from the calendar's first weekday.
			Date endOfWeek = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(counted.getYear(), counted.getWeek(),
					Calendar.getInstance().getFirstDayOfWeek()));
			// Counts of weeks in which the product list line is not active are left out.
			if (!plpc.isActive(endOfWeek))
				continue;
			double price = ilR_UtilityBean.getPriceAtWeekend(endOfWeek, allActiveRENTPricesPerDate, settingsAndModules.isForCompanyLLG());
			if (invoiceFrequencyID == 112) {
				GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
				if (rentPriceFromPLPC instanceof CustomerRentPrice)
					coef = ((CustomerRentPrice) rentPriceFromPLPC).getCoefficient();
				price = iL_UtilityBean.transformInMonthlyPrice(price, invoiceHeader, coef, false);
			}
			createCCLinesHTBudget(counted.getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, counted.getYear(), counted.getWeek(),
					counted.getQuantity(), price, "");
		}
		// The delivered amounts including no charge per price go to the line builder, unlike the
		// loan-based rent lines.
		for (InvoiceLineProduct invLine : createRENTLinesPerPrice(invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
				deliveredAmtIncludingNoChargePerPrice)) {
			if (invoiceFrequencyID == 112)
				invLine.setContractCoefficient(coef);
		}
	}
}
