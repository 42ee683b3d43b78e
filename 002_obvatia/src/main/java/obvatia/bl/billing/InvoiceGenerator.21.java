package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {
	/**
	 * Builds rent invoice lines for one customer product from rental quantity adjustments, grouped
	 * by budget code and weekly price. It returns without adding lines when there are no helper
	 * dates or no standard delivery lines to invoice.
	 */
	private void createRENTInvoiceLinesFromRQA(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList helperDates,
			ProductListPerCustomer plpc, Hashtable deliveredAmtIncludingNoChargePerPrice,
			Hashtable allActiveRENTPricesPerDate, java.sql.Date startDate, java.sql.Date endDate, boolean inadvance,
			boolean justAdditions) throws ServerArchipelException {
		if ((helperDates == null) || (helperDates.size() == 0)) {
			return;
		}
		showDebugMessage(proxyPL, logProcessing, 3, "process RQA"); //$NON-NLS-1$
		ArrayList costCenterReportLinesRQA;
		CostCenterReport ccri;
		java.sql.Date endOfWeek;

		InvoiceLine invLine;
		Hashtable costCenterReportLinesPerBudgetPrice = null;
		Hashtable costCenterInvoiceLinesPerBudgetPrice = null;
		ArrayList costCenterReportLines;
		ArrayList costCenterInvoiceLines;
		double discount;
		double discount1;
		double price;
		double quantity;
		double notRoundedAmount;
		int deliveredAmtIncludingNoCharge;
		String budgetCode;
		double coef;
		GenericPrice rentPriceFromPLPC;
		discount = plpc.getCurrentDiscountValue(2);
		//rent price from RQA
		ArrayList endWeekends = helperDates;
		// For these frequencies only the last helper date is passed to the query, so adjustments
		// are fetched for a single week end rather than for each one.
		if ((invoiceHeader.getInvoiceFrequency().getID() == 115)
				|| (invoiceHeader.getInvoiceFrequency().getID() == 112)
				|| (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))) {
			endWeekends = new ArrayList();
			if (helperDates.size() > 0) {
				endWeekends.add(helperDates.get(helperDates.size() - 1));
			}
		}
		boolean useBudget = false;
		// A budget code is used only when budget usage is 2 and the budget definition covers
		// endDate and is marked for invoicing.
		if ((plpc.getBudgetUsage() == 2)
				&& (plpc.getCustomerBudegetDef() != null)) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
			if ((ABSUtil.compareSQLDates(budget.getStartDate(), endDate) <= 0)
					&& (ABSUtil.compareSQLDates(budget.getEndDate(), endDate) >= 0) && budget.isUsedForInvoicing()) {
				useBudget = true;
			}
		}
		ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), startDate, endDate,
				false, this.invoiceInactiveCPLProducts);
		if ((standardDeliveryLines == null) || (standardDeliveryLines.size() == 0)) {
			return;
		}
		StandardDeliveryLine sdl;
		Iterator itSdl = standardDeliveryLines.iterator();
		costCenterReportLinesPerBudgetPrice = new Hashtable();
		costCenterInvoiceLinesPerBudgetPrice = new Hashtable();
		KeyStructure key;
		coef = invoiceHeader.getCustomer().getContractCoefficient();
		while (itSdl.hasNext()) {
			sdl = (StandardDeliveryLine) itSdl.next();
			costCenterReportLinesRQA = pdRentalQuantityAdjustment.getRQAtoInvoicePerCostCenter(invoiceHeader.getCustomer()
					.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
					plpc.getFinishingMethod().getID(), endWeekends, sdl.getID(), null);
			if ((costCenterReportLinesRQA != null) && (costCenterReportLinesRQA.size() != 0)) {
				budgetCode = ""; //$NON-NLS-1$
				if (useBudget) {
					// Delivery lines that allow return to stock never carry a budget code.
					if (sdl.getProductListPerCustomer().getAllowReturnToStock() > 0) {
						budgetCode = ""; //$NON-NLS-1$
					} else {
						budgetCode = plpc.getCustomerBudegetDef().getCode();
					}
					// Distribution points listed as without budget drop the code, even when the
					// budget applies.
					if (!budgetCode.equals("")) { //$NON-NLS-1$
						// distribution points listed as without budget get no budget code
						ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
						if (list != null) {
							for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list) {
								if (sdl.getProductListPerDistrPoint().getDistributionPoint()
										.equals(plpcDistribPointNoBudget.getDistributionPoint())) {
									budgetCode = ""; //$NON-NLS-1$
									break;
								}
							}
						}
					}
				}
				Iterator it = costCenterReportLinesRQA.iterator();
				while (it.hasNext()) {
					ccri = (CostCenterReport) it.next();
					// The week is rebuilt from year and week number using the JVM's default first
					// day of the week, so week ends depend on the default locale.
					endOfWeek = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(ccri.getYear(),
							ccri.getWeek(), Calendar.getInstance().getFirstDayOfWeek()));
					// The delivery line decides whether a week is billed. The OSIA path checks the
					// product's active state instead.
					if (shouldBillRentFromSDL(sdl, endOfWeek, false, false)) {
						price = getPriceAtWeekend(endOfWeek, allActiveRENTPricesPerDate);
						if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
							rentPriceFromPLPC = plpc.getCurrentPrice(2);
							if (rentPriceFromPLPC instanceof CustomerRentPrice) {
								// This replaces coef for every later week and delivery line. The
								// last value found is the one stored on the invoice lines.
								coef = ((CustomerRentPrice) rentPriceFromPLPC).getCoefficient();
							}
							price = transformInMonthlyPrice(price, invoiceHeader, coef);
						}
						// A price of -999 is a marker value. Only in-advance runs fall back to the
						// product's current rent price. Otherwise -999 is kept and the amount
						// calculation is skipped.
						if ((inadvance) && (price == -999)) {
							price = plpc.getCurrentPriceValue(2);
						}
						// Report and invoice lines are grouped per price and budget code. Each
						// group becomes one invoice line.
						insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerBudgetPrice, ccri
								.getCostCenter(), endOfWeek, ccri.getQuantity(), price, budgetCode);
						insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerBudgetPrice, ccri
								.getCostCenter(), ccri.getQuantity(), price, ccri.getQuantity(), false, false, 0,
								budgetCode);
					}
				} //loop CCRI
			} //end RQA
		} //loop SDL
		if ((costCenterReportLinesPerBudgetPrice != null) && (costCenterReportLinesPerBudgetPrice.size() != 0)) {
			//generate lines for IL
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerBudgetPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				costCenterReportLines = (ArrayList) costCenterReportLinesPerBudgetPrice.get(key);
				costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudgetPrice.get(key);
				price = key.getPrice();
				String budget = key.getBudget();
				discount1 = discount;
				// With net prices on invoices, the discount is folded into the price and the
				// discount is set to 0 so it is not applied twice. The -999 marker is left
				// untouched.
				if (isNETPRICEONINVOICE && price != -999) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
				// The lookup uses the key's gross price, not the net price computed above, because
				// the delivered amounts are stored per gross price.
				deliveredAmtIncludingNoCharge = getDeliveredAmtIncludingNoChargefromHTHT(key.getPrice(),
						deliveredAmtIncludingNoChargePerPrice);
				// Two extra decimals beyond the invoice amount precision keep rounding error out
				// of the intermediate sums.
				quantity = processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency()
						.getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				notRoundedAmount = 0;
				// Only in-advance runs that invoice additions skip groups with no positive
				// quantity. All other runs create a line even for zero quantity.
				if ((!inadvance) || (!justAdditions) || (quantity > 0)) {
					if (price != -999) {
						notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount1,
								invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
								deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor());
					}
					invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
							invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc
									.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc
									.getSoilCountMethod(), price, discount1, quantity, deliveredAmtIncludingNoCharge,
							0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, budget, plpc);
					if (inadvance) {
						// Sub type 7 marks lines invoiced in advance.
						invLine.setInvoiceLineSubType(7L);
					}
					if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
						invLine.setContractCoefficient(coef);
					}
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				}
			} //loop per costcenter report
		} //end RQA
		costCenterReportLinesPerBudgetPrice.clear();
		costCenterInvoiceLinesPerBudgetPrice.clear();
		costCenterReportLinesPerBudgetPrice = null;
		costCenterInvoiceLinesPerBudgetPrice = null;
	}

	/**
	 * Builds rent invoice lines from on-site inventory adjustments, grouped by weekly price only.
	 * These lines never carry a budget code. It returns early when there are no helper dates or no
	 * adjustments.
	 */
	private void createRENTInvoiceLinesFromOSIA(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList helperDates,
			ProductListPerCustomer plpc, Hashtable deliveredAmtIncludingNoChargePerPrice,
			Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException {
		if ((helperDates == null) || (helperDates.size() == 0)) {
			return;
		}
		showDebugMessage(proxyPL, logProcessing, 3, "process OSIA"); //$NON-NLS-1$
		double price;
		double discount;
		double discount1;
		double quantity;
		ArrayList costCenterReportLinesFromOSIA;
		CostCenterReport ccri;
		java.sql.Date endOfWeek;
		Hashtable costCenterReportLinesPerPrice;
		Hashtable costCenterInvoiceLinesPerPrice;
		ArrayList costCenterReportLines;
		ArrayList costCenterInvoiceLines;
		double notRoundedAmount;
		int deliveredAmtIncludingNoCharge;

		GenericPrice rentPriceFromPLPC;
		discount = plpc.getCurrentDiscountValue(2);
		ArrayList endWeekends = helperDates;
		if ((invoiceHeader.getInvoiceFrequency().getID() == 115)
				|| (invoiceHeader.getInvoiceFrequency().getID() == 112)
				|| (isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))) {
			endWeekends = new ArrayList();
			// No size check is needed here because empty helper dates already returned above.
			endWeekends.add(helperDates.get(helperDates.size() - 1));
		}
		costCenterReportLinesPerPrice = new Hashtable();
		costCenterInvoiceLinesPerPrice = new Hashtable();

		costCenterReportLinesFromOSIA = pdOnSiteInventoryAdjustment.getOSIAtoInvoicePerCostCenter(invoiceHeader.getCustomer()
				.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
				plpc.getFinishingMethod().getID(), endWeekends);
		if ((costCenterReportLinesFromOSIA == null) || (costCenterReportLinesFromOSIA.size() == 0)) {
			return;
		}
		// As in the RQA path, a customer rent price coefficient found in the loop replaces the
		// contract coefficient. The last one found is stored on the lines.
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		Iterator it = costCenterReportLinesFromOSIA.iterator();
		while (it.hasNext()) {
			ccri = (CostCenterReport) it.next();
			endOfWeek = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(ccri.getYear(),
					ccri.getWeek(), Calendar.getInstance().getFirstDayOfWeek()));
			if (plpc.isActive(endOfWeek)) {
				price = getPriceAtWeekend(endOfWeek, allActiveRENTPricesPerDate);
				if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
					rentPriceFromPLPC = plpc.getCurrentPrice(2);
					if (rentPriceFromPLPC instanceof CustomerRentPrice) {
						coef = ((CustomerRentPrice) rentPriceFromPLPC).getCoefficient();
					}
					price = transformInMonthlyPrice(price, invoiceHeader, coef);
				}
				insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, ccri.getCostCenter(), endOfWeek, ccri
						.getQuantity(), price, false, 0);
				insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, ccri.getCostCenter(), ccri
						.getQuantity(), price);
			}
		} //loop CCRI
		if ((costCenterReportLinesPerPrice != null) && (costCenterReportLinesPerPrice.size() != 0)) {
			//generate lines for IL
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				// Keys are the Double prices used when grouping. They stay gross even when net
				// pricing changes price below.
				Double dPrice = (Double) itCostCenterReportLinesPerPrice.next();
				costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(dPrice);
				costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(dPrice);
				price = dPrice.doubleValue();
				discount1 = discount;
				if (isNETPRICEONINVOICE && price != -999) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
				deliveredAmtIncludingNoCharge = getDeliveredAmtIncludingNoChargefromHTHT(dPrice,
						deliveredAmtIncludingNoChargePerPrice);
				quantity = processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency()
						.getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				showDebugMessage(proxyPL, logProcessing, 3, "price = " + price + " quantity=" + quantity); //$NON-NLS-1$

				// Unlike the RQA path, groups whose quantity is zero or negative never produce an
				// invoice line.
				if (quantity <= 0) {
					continue;
				}
				notRoundedAmount = 0;
				if (price != -999) {
					notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount1,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor());
				}
				InvoiceLine invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
						invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc
								.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc
								.getSoilCountMethod(), price, discount1, quantity, deliveredAmtIncludingNoCharge, 0,
						notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, "", plpc); //$NON-NLS-1$

				if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
					invLine.setContractCoefficient(coef);
				}
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			} //loop per costcenter report
		}
		costCenterReportLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice.clear();

		costCenterReportLinesFromOSIA = null;
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice = null;
	}

}
