/*
 * Turns the weekly maximum-inventory status quo lines into rent invoice lines.
 * createRENTInvoiceLinesFromSQMaxItem filters the lines to the product list line and the start
 * date. For each cost center and week it subtracts what getAlreadyBilledQuantity finds in earlier
 * rent lines. The positive remainder goes through createCCLinesHTBudget into two per-price maps
 * that belong to that one call. createRENTLinesPerPrice emits those maps once at the end, so every
 * call produces its own lines per price. The week-end price comes from InvoiceLineRentUtilityBean.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rent from the maximum inventory per week (rent based on max) in arrear (line type 1), as the
 * old mechanism makes it: per week from the start date, the maximum quantity of each cost center
 * at the week-end price, less what earlier invoices billed of the week already; one line per
 * price.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSQMax extends AbstractInvoiceLineGenerator {

	/**
	 * Fetched from Main while the instance is built, so the bean has to be obtainable from Main
	 * before this prototype is created.
	 */
	private InvoiceLineRentUtilityBean ilR_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);

	InvoiceLineRentSQMax() {
		super(1, 0);
	}

	/**
	 * Returns with no lines when sqMaxItemLines is null. An empty list still reaches
	 * createRENTLinesPerPrice, with empty maps. Every element has to be an SQMaxItemInCirculation,
	 * or the cast throws ClassCastException. Only dummyPLPC decides which lines belong.
	 */
	public void createRENTInvoiceLinesFromSQMaxItem(InvoiceHeader invoiceHeader, Date startDate, ProductListPerCustomer dummyPLPC, ArrayList sqMaxItemLines,
			HashMap<?, ?> allActiveRENTPricesPerDate, ArrayList alreadyBilledQtyPerWeek, ProductListPerCustomer plpc,
			InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		if (sqMaxItemLines == null)
			return;
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		for (Object line : sqMaxItemLines) {
			SQMaxItemInCirculation sqMaxItem = (SQMaxItemInCirculation) line;
			// The week end is compared, not the status quo date. A week that starts before
			// startDate but ends on or after it is therefore still billed.
			if (!sqLineBelongsToPLPC(dummyPLPC, sqMaxItem.getProduct(), sqMaxItem.getSizeDefinition(), sqMaxItem.getFinishingMethod())
					|| ABSUtil.compareSQLDates(ABSUtil.getDateLastDayOfWeek(sqMaxItem.getStatusQuoHeader().getStatusQuoDate()), startDate) < 0)
				continue;
			int year = sqMaxItem.getStatusQuoHeader().getYear();
			int week = sqMaxItem.getStatusQuoHeader().getWeek();
			CostCenter costCenter = sqMaxItem.getDistributionPoint().getCostCenter();
			// Example: MAXINV 12 for a cost center whose earlier invoices billed 8 of that week
			// leaves 4 to bill. With 15 already billed the result is -3, and the check below makes
			// no line, so over-billing is never credited here.
			double quantity = sqMaxItem.getMaxInv() - getAlreadyBilledQuantity(alreadyBilledQtyPerWeek, dummyPLPC, costCenter, year, week);
			double price = ilR_UtilityBean.getPriceAtWeekend(sqMaxItem.getStatusQuoHeader().getStatusQuoDate(), allActiveRENTPricesPerDate, settingsAndModules.isForCompanyLLG());
			// The value logged as "billed" is the remaining quantity after the subtraction, not
			// the amount billed earlier.
			custInvGen.write_debugMessage(6, "SQMaxItem year/week=" + year + "/" + week + ", MAXINV=" + sqMaxItem.getMaxInv() + ", billed=" + quantity);
			if (quantity > 0)
				createCCLinesHTBudget(costCenter, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, year, week, quantity, price, "");
		}
		// Null is passed for the delivered-amount map, unlike the SQSet and SDL arrear paths.
		createRENTLinesPerPrice(invoiceHeader, dummyPLPC, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null);
	}

	/** The quantity of the week and cost center that the earlier rent lines of the product, size and finishing method billed. */
	private double getAlreadyBilledQuantity(ArrayList alreadyBilledLines, ProductListPerCustomer plpc, CostCenter costCenter, int year, int week) {
		// A null list gives 0, so the full MAXINV is billed. Report lines without a cost center
		// are skipped before the IDs are compared, so they never count. Every earlier line
		// matching the product, size and finishing method adds to the sum.
		double quantity = 0;
		if (alreadyBilledLines == null)
			return quantity;
		for (Object element : alreadyBilledLines) {
			InvoiceLineProduct billedLine = (InvoiceLineProduct) element;
			if (billedLine.getAllCostCenterReportLines() == null
					|| !sqLineBelongsToPLPC(plpc, billedLine.getProduct(), billedLine.getSizeDefinition(), billedLine.getFinishingMethod()))
				continue;
			for (Object line : billedLine.getAllCostCenterReportLines()) {
				CostCenterReport report = (CostCenterReport) line;
				if (report.getYear() == year && report.getWeek() == week && report.getCostCenter() != null && report.getCostCenter().getID() == costCenter.getID())
					quantity += report.getQuantity();
			}
		}
		return quantity;
	}
}
