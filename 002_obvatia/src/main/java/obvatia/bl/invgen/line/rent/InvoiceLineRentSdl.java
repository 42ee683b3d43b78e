/*
 * Builds rent lines from the fixed rent quantities of standard delivery lines. All three flows
 * follow the same pattern: quantities are added into two local maps by cost center, week and price
 * via createCCLinesHTBudget, and createRENTLinesPerPrice emits them once. The arrear flow walks
 * the invoice's week-end dates. The in-advance flow walks the week ends of the next period. When a
 * correction window is given, it then recomputes each week of that window and subtracts what the
 * correction invoice lines already billed. getBilledReportLines is the shared filter over earlier
 * lines. It is used both to find the cost centers to correct and to sum what they were billed.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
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
 * Rent from the fixed rent quantities of the standard delivery lines of a product list line (line
 * type 1), as the old mechanism makes it: in arrear for each week end of the invoice on which the
 * line bills rent, at the week-end price (for the monthly frequencies once, at the last week end,
 * times the weeks or months of the period); in advance for each week of the next period at the
 * price at its start, with the weeks of the correction period corrected against the rent billed
 * in advance for them. One line per price and cost-center set.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSdl extends AbstractInvoiceLineGenerator {

	private InvoiceLineRentUtilityBean ilR_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);

	InvoiceLineRentSdl() {
		super(1, 0);
	}

	/**
	 * helperDates must be in order: the first element is taken as the period start and the last as
	 * its end. Each element is a week-end date and also a key of allActiveRENTPricesPerDate. A
	 * null or empty list returns with no lines. A product list line with a rent price per delivery
	 * frequency throws UnsupportedOperationException.
	 */
	public void createRENTInvoiceLinesFromSDL(InvoiceHeader invoiceHeader, ArrayList<Date> helperDates, ProductListPerCustomer plpc,
			HashMap<?, ?> allActiveRENTPricesPerDate, ArrayList discountLists, HashMap deliveredAmtIncludingNoChargePerPrice,
			HashMap deliveredAmtPerDelSchemePerPrice) throws ServerArchipelException {
		if (helperDates == null || helperDates.isEmpty())
			return;
		// The rent price per delivery frequency (changes per week prices) is not made here.
		if (plpc.isRentPriceFrequency())
			throw new UnsupportedOperationException("createRENTInvoiceLinesFromSDL: rent price per delivery frequency");
		Date startDate = helperDates.get(0);
		Date endDate = helperDates.get(helperDates.size() - 1);
		ArrayList<Date> endWeekends = helperDates;
		// For frequency ID 115, or when isMonthlyPrice1 holds, the period collapses to its last
		// week end. Only that date is priced and walked, and the delivery lines are read for that
		// single day.
		boolean monthly = invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID());
		if (monthly) {
			startDate = endDate;
			endWeekends = new ArrayList<Date>();
			endWeekends.add(endDate);
		}
		custInvGen.write_debugMessage(3, "process SDL: start date=" + startDate + ", end date=" + endDate);
		// Without delivery lines no rent line is made for this product list line, even when prices
		// exist.
		ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), startDate, endDate);
		if (standardDeliveryLines == null || standardDeliveryLines.isEmpty())
			return;
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		for (Date date : endWeekends) {
			Object weekEndPrice = allActiveRENTPricesPerDate != null ? allActiveRENTPricesPerDate.get(date) : null;
			// A week end with no entry in the price map gets -999, and that value is passed on as
			// the price.
			double price = weekEndPrice != null ? ((Double) weekEndPrice).doubleValue() : -999;
			// Under isMonthlyPrice1 the week-end price is multiplied by the number of weeks or
			// months in the invoice period. Example: 2.50 with 4 in the period gives 10.00. The
			// -999 value is left unmultiplied.
			if (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()) && price != -999)
				price = price * invoiceHeader.getInvoiceFrequency().getNoOfWeekOrMonthInInvoicePeriod();
			for (StandardDeliveryLine sdl : standardDeliveryLines) {
				// Lines with zero fixed rent quantity are skipped, and so are lines that
				// shouldBillRentFromSDL rejects for this date. Every call in this class passes
				// false for both flags.
				if (sdl.getFixedRentQuantity() == 0 || !ilR_UtilityBean.shouldBillRentFromSDL(custInvGen, sdl, date, false, false))
					continue;
				custInvGen.write_debugMessage(6, "StdDelLineID=" + sdl.getID() + ", FixedRentQty=" + sdl.getFixedRentQuantity() + ", date=" + date + ", price=" + price);
				// Year and week are derived from the date itself, so each week end books into its
				// own week. The cost center is reached through the distribution point of the
				// delivery line's product list.
				createCCLinesHTBudget(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice,
						costCenterInvoiceLinesPerPrice, ABSUtil.getYearNumberOfWeek(date), ABSUtil.getWeekNumber(date), sdl.getFixedRentQuantity(), price, "");
			}
		}
		createRENTLinesPerPrice(invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, deliveredAmtIncludingNoChargePerPrice);
	}

	/**
	 * This method has two independent parts. Rent for the next period runs only when both its
	 * start and end dates are set. The correction runs only when correction lines are given and
	 * the correction start lies strictly before its end. Either part, both or neither may produce
	 * lines.
	 */
	public void createRENTInAdvanceInvoiceLinesFromSDL(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, Date startDateCorrections,
			Date endDateCorrections, int startYearCorrections, int startWeekCorrections, int endYearCorrections, int endWeekCorrections,
			ArrayList correctionInvoiceLines, ArrayList priceLists, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		if (invoiceHeader.getNextPeriodStartDate() != null && invoiceHeader.getNextPeriodEndDate() != null) {
			// Every week end between the next period's start and end is walked for every delivery
			// line, so a line billing rent in all 4 weeks of the period contributes its quantity 4
			// times.
			ArrayList<Date> weekEnds = ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
			ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getNextPeriodStartDate(),
					invoiceHeader.getNextPeriodEndDate());
			// One price, read from the price lists at the next period's start, is used for every
			// week of the period.
			double price = getRentPriceFromLists(plpc, priceLists, invoiceHeader.getNextPeriodStartDate());
			custInvGen.write_debugMessage(3, "RENT in advance from SDL between " + invoiceHeader.getNextPeriodStartDate() + " and "
					+ invoiceHeader.getNextPeriodEndDate() + ", price=" + price);
			HashMap costCenterReportLinesPerPrice = new HashMap();
			HashMap costCenterInvoiceLinesPerPrice = new HashMap();
			// Unlike the arrear path, a null list of delivery lines still reaches
			// createRENTLinesPerPrice, with empty maps.
			if (standardDeliveryLines != null) {
				for (StandardDeliveryLine sdl : standardDeliveryLines) {
					for (Date weekEnd : weekEnds) {
						if (sdl.getFixedRentQuantity() != 0 && ilR_UtilityBean.shouldBillRentFromSDL(custInvGen, sdl, weekEnd, false, false))
							createCCLinesHTBudget(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice,
									costCenterInvoiceLinesPerPrice, ABSUtil.getYearNumberOfWeek(weekEnd), ABSUtil.getWeekNumber(weekEnd), sdl.getFixedRentQuantity(), price, "");
					}
				}
			}
			createRENTLinesPerPrice(invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null);
		}
		if (correctionInvoiceLines != null && startDateCorrections != null && endDateCorrections != null
				&& ABSUtil.compareSQLDates(startDateCorrections, endDateCorrections) < 0)
			createRENTInAdvanceCorrectionInvoiceLinesFromSDL(invoiceHeader, plpc, correctionInvoiceLines, priceLists, startDateCorrections, endDateCorrections,
					startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections);
	}

	/**
	 * Corrects the rent billed in advance for the weeks of the correction period: per week and cost
	 * center, the fixed rent quantities of the standard delivery lines that bill rent that week,
	 * less what the correction invoice lines of the product billed for it.
	 */
	private void createRENTInAdvanceCorrectionInvoiceLinesFromSDL(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList correctionInvoiceLines,
			ArrayList priceLists, Date startDateCorrections, Date endDateCorrections, int startYearCorrections, int startWeekCorrections, int endYearCorrections,
			int endWeekCorrections) throws ServerArchipelException {
		// A null or empty delivery line list ends the correction, so nothing billed in advance for
		// the window is credited back then.
		ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), startDateCorrections, endDateCorrections);
		if (standardDeliveryLines == null || standardDeliveryLines.isEmpty())
			return;
		// The correction price is read at the end of the week that holds the correction start
		// date, and it serves every week of the window.
		double price = getRentPriceFromLists(plpc, priceLists, ABSUtil.getDateLastDayOfWeek(startDateCorrections));
		// The loop bounds come from the year and week arguments, not from the correction dates.
		// Each pair becomes a day of that week per the default Calendar's first day of the week,
		// then that week's last day.
		Date firstWeekEnd = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(startYearCorrections, startWeekCorrections, Calendar.getInstance().getFirstDayOfWeek()));
		Date lastWeekEnd = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(endYearCorrections, endWeekCorrections, Calendar.getInstance().getFirstDayOfWeek()));
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		// Steps seven days at a time from the first to the last week end inclusive. Weeks 10 to 12
		// of one year give three passes. An end week before the start week gives none.
		for (Date weekEnd = firstWeekEnd; ABSUtil.compareSQLDates(weekEnd, lastWeekEnd) <= 0; weekEnd = ABSUtil.getDatePlusDays(weekEnd, 7)) {
			int year = ABSUtil.getYearNumberOfWeek(weekEnd);
			int week = ABSUtil.getWeekNumber(weekEnd);
			// Rebuilt for every week. As a HashMap keyed by CostCenter objects, merging and lookup
			// rely on CostCenter's equals and hashCode.
			HashMap<CostCenter, Integer> quantitiesPerCC = new HashMap<CostCenter, Integer>();
			for (StandardDeliveryLine sdl : standardDeliveryLines) {
				if (sdl.getFixedRentQuantity() == 0 || !ilR_UtilityBean.shouldBillRentFromSDL(custInvGen, sdl, weekEnd, false, false))
					continue;
				// Several delivery lines of one cost center add up: quantities 5 and 3 give 8.
				quantitiesPerCC.merge(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), sdl.getFixedRentQuantity(), Integer::sum);
			}
			// Cost centers billed earlier but without a delivery line this week enter with 0, so
			// their difference is negative and the earlier billing is credited.
			for (CostCenterReport report : getBilledReportLines(correctionInvoiceLines, plpc, year, week))
				quantitiesPerCC.putIfAbsent(report.getCostCenter(), 0);
			for (CostCenter costCenter : quantitiesPerCC.keySet()) {
				// Example: 8 due and 10 billed gives -2, a credit. 8 due and 8 billed gives 0,
				// which is still passed to createCCLinesHTBudget because this path has no zero
				// check.
				double difference = quantitiesPerCC.get(costCenter) - getAlreadyBilledQuantity(correctionInvoiceLines, plpc, costCenter, year, week);
				custInvGen.write_debugMessage(5, "Correction RENT in advance year/week=" + year + "/" + week + ", cost center=" + costCenter.getID() + ", difference=" + difference);
				createCCLinesHTBudget(costCenter, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, year, week, difference, price, "");
			}
		}
		createRENTLinesPerPrice(invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null);
	}

	/** The rent price of the line at the date from the price lists, -999 when it has none. */
	private double getRentPriceFromLists(ProductListPerCustomer plpc, ArrayList priceLists, Date date) throws ServerArchipelException {
		// findPrice is called only when price lists are present, with 2 as its first argument.
		GenericPrice price = priceLists != null ? pdPrices.findPrice(2, priceLists, plpc, date) : null;
		return price != null ? price.getPrice() : -999;
	}

	/** The quantity of the week and cost center that the earlier rent lines of the product, size and finishing method billed. */
	private double getAlreadyBilledQuantity(ArrayList billedLines, ProductListPerCustomer plpc, CostCenter costCenter, int year, int week) {
		double quantity = 0;
		for (CostCenterReport report : getBilledReportLines(billedLines, plpc, year, week)) {
			// getBilledReportLines keeps only report lines that have a cost center, so
			// getCostCenter() is not null here. The match is by ID, not by object identity.
			if (report.getCostCenter().getID() == costCenter.getID())
				quantity += report.getQuantity();
		}
		return quantity;
	}

	/** The cost center report lines of the week, with a cost center, of the earlier rent lines of the product, size and finishing method. */
	private ArrayList<CostCenterReport> getBilledReportLines(ArrayList billedLines, ProductListPerCustomer plpc, int year, int week) {
		ArrayList<CostCenterReport> reports = new ArrayList<CostCenterReport>();
		// billedLines must not be null. createRENTInAdvanceInvoiceLinesFromSDL starts the
		// correction only when correctionInvoiceLines is non-null.
		for (Object element : billedLines) {
			InvoiceLineProduct billedLine = (InvoiceLineProduct) element;
			if (billedLine.getAllCostCenterReportLines() == null
					|| !sqLineBelongsToPLPC(plpc, billedLine.getProduct(), billedLine.getSizeDefinition(), billedLine.getFinishingMethod()))
				continue;
			for (Object line : billedLine.getAllCostCenterReportLines()) {
				CostCenterReport report = (CostCenterReport) line;
				// Year and week are both matched, so week 1 of two different years stays apart.
				if (report.getYear() == year && report.getWeek() == week && report.getCostCenter() != null)
					reports.add(report);
			}
		}
		return reports;
	}
}
