/*
 * Builds rent lines of type 1 for mats from two status quo collections into one pair of per-price
 * maps. The advance part books each matching SQMATINADVANCE line's quantity in circulation for
 * every week end of the next period, at the price on the next period start. The correction part
 * takes the matching SQMAT lines whose week ends are among corrHelperDates and books them in their
 * own year and week, at their own date's price. The base generator then makes one line per price,
 * and each line's delivered quantity is computed from its cost center lines.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQMatInCirculation;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rent of mats in advance (line type 1), as the old mechanism makes it: the quantity in
 * circulation of each cost center in the last status quo of mats (SQMATINADVANCE) for each week
 * of the next period, at the rent price at its start; then the weeks of the correction period
 * after the previous invoice (corrHelperDates) in arrear from the mats of those weeks (SQMAT).
 * One line per price; the delivered quantities are those of the cost centers.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSQMats extends AbstractInvoiceLineGenerator {

	/**
	 * Taken from the application context when the object is built, not set from outside.
	 */
	private InvoiceLineRentUtilityBean ilR_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);

	InvoiceLineRentSQMats() {
		super(1, 0);
	}

	public void createRENTInAdvanceInvoiceLinesFromSQMats(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, HashMap<?, ?> deliveredAmtIncludingNoChargeCC,
			ArrayList priceLists, ArrayList<Date> corrHelperDates, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		// These sizes have a product list line of their own for the same product and finishing
		// method; a "*" line skips them.
		ArrayList<SizeDefinition> sizesInvoicedPerCPFM = iLR_InvoiceEntities.retriveSizesInvoicedPerCPFM(plpc);
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		ArrayList sqMatLinesForAdvance = custInvGen.getInitialCollection(CustomerCollection.SQMATINADVANCE);
		// The advance part needs both next period dates; without either, only the correction part
		// runs.
		if (sqMatLinesForAdvance != null && invoiceHeader.getNextPeriodStartDate() != null && invoiceHeader.getNextPeriodEndDate() != null) {
			ArrayList<Date> weekEnds = ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
			// One price for all weeks of the next period, read at its start.
			double price = getRentPriceFromLists(plpc, priceLists, invoiceHeader.getNextPeriodStartDate());
			for (Object line : sqMatLinesForAdvance) {
				SQMatInCirculation sqMat = (SQMatInCirculation) line;
				if (!sqLineBelongsToPLPC(plpc, sqMat.getProduct(), sqMat.getSizeDefinition(), sqMat.getFinishingMethod())
						|| !sizeNotInvoicedSeparately(plpc, sqMat.getSizeDefinition(), sizesInvoicedPerCPFM))
					continue;
				for (Date weekEnd : weekEnds) {
					// The same quantity goes into every week, so 12 mats in circulation over a
					// next period of four week ends book 48 for the cost center.
					createCCLinesHTBudget(sqMat.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
							ABSUtil.getYearNumberOfWeek(weekEnd), ABSUtil.getWeekNumber(weekEnd), sqMat.getQtyInCirculation(), price, "");
				}
			}
		}
		// the weeks after the previous invoice up to this one are billed from their own mats
		ArrayList sqMatLines = custInvGen.getInitialCollection(CustomerCollection.SQMAT);
		// A missing or empty corrHelperDates skips the correction part.
		if (sqMatLines != null && corrHelperDates != null && corrHelperDates.size() > 0) {
			for (Object line : sqMatLines) {
				SQMatInCirculation sqMat = (SQMatInCirculation) line;
				// Besides the product and size checks, a status quo line counts only when the last
				// day of its week is one of corrHelperDates.
				if (!sqLineBelongsToPLPC(plpc, sqMat.getProduct(), sqMat.getSizeDefinition(), sqMat.getFinishingMethod())
						|| !sizeNotInvoicedSeparately(plpc, sqMat.getSizeDefinition(), sizesInvoicedPerCPFM)
						|| !ABSUtil.containsDate(corrHelperDates, ABSUtil.getDateLastDayOfWeek(sqMat.getStatusQuoHeader().getStatusQuoDate())))
					continue;
				// Each correction line is priced at its own status quo date, so weeks can fall
				// into different price groups.
				double price = getRentPriceFromLists(plpc, priceLists, sqMat.getStatusQuoHeader().getStatusQuoDate());
				createCCLinesHTBudget(sqMat.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
						sqMat.getStatusQuoHeader().getYear(), sqMat.getStatusQuoHeader().getWeek(), sqMat.getQtyInCirculation(), price, "");
			}
		}
		// Lines are created even without delivered amounts; only the delivered quantity update is
		// skipped then.
		ArrayList<InvoiceLineProduct> invoiceLines = createRENTLinesPerPrice(invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null);
		if (deliveredAmtIncludingNoChargeCC == null)
			return;
		for (InvoiceLineProduct invLine : invoiceLines) {
			if (invLine.getAllCostCenterInvoiceLines() != null)
				invLine.setDeliveredQty(ilR_UtilityBean.processCCDelAmounts(deliveredAmtIncludingNoChargeCC, invLine.getAllCostCenterInvoiceLines()));
		}
	}

	/** The rent price of the line at the date from the price lists, -999 when it has none. */
	private double getRentPriceFromLists(ProductListPerCustomer plpc, ArrayList priceLists, Date date) throws ServerArchipelException {
		// Without price lists, or with no price found, the price is -999.
		GenericPrice price = priceLists != null ? pdPrices.findPrice(2, priceLists, plpc, date) : null;
		return price != null ? price.getPrice() : -999;
	}

	/** A "*" line leaves out the sizes that have a line of their own. */
	private boolean sizeNotInvoicedSeparately(ProductListPerCustomer plpc, Integer sizeDefinitionID, ArrayList<SizeDefinition> sizesInvoicedPerCPFM) {
		// A line whose size code is not "*", or a missing size list or size, keeps every size.
		if (!plpc.getSizeDefinition().getCode().equals("*") || sizesInvoicedPerCPFM == null || sizeDefinitionID == null)
			return true;
		for (SizeDefinition size : sizesInvoicedPerCPFM) {
			// Sizes are compared by ID as long values.
			if (size.getID() == sizeDefinitionID.longValue())
				return false;
		}
		return true;
	}
}
