package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {

	/**
	 * This method is used to create RENT in arrear invoice lines from the given status quo lines. Every
	 * matching SQItemInCirculation is distributed over cost center lines (regular, beyond life time,
	 * deposit stock, return pool and free of charge) and removed from the passed list; afterwards one
	 * invoice line is created per price key and line kind.
	 * 
	 * @param plpc
	 *            - {@link ProductListPerCustomer}
	 * @param wEmp
	 *            - wearer employment when invoicing on wearer level, otherwise null
	 * @param sqLines
	 *            - list of {@link SQItemInCirculation}; processed items are removed from it
	 * @param rentReturnPoolItems
	 *            - true when only the return pool items are to be processed
	 * @throws ServerArchipelException
	 */
	private void createRENTInArrearInvoiceLinesFromSQItem(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, Date startDate,
			ProductListPerCustomer plpc, WearerEmployment wEmp, ArrayList sqLines,
			Hashtable deliveredAmtIncludingNoChargePerPrice, Hashtable allActiveRENTPricesPerDate,
			boolean rentReturnPoolItems) throws ServerArchipelException {
		// Without status quo lines, nothing is created.
		if (sqLines == null) {
			return;
		}
		double discount = plpc.getCurrentDiscountValue(2);
		long invQuantity = 0L;
		Hashtable costCenterReportLinesPerPrice = new Hashtable<>();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable<>();
		Hashtable costCenterReportBeyondLinesPerPrice = new Hashtable<>();
		Hashtable costCenterInvoiceBeyondLinesPerPrice = new Hashtable<>();
		Hashtable costCenterReportDepositStockLinesPerPrice = new Hashtable<>();
		Hashtable costCenterInvoiceDepositStockLinesPerPrice = new Hashtable<>();
		Hashtable costCenterReportLinesPerPricePool = new Hashtable<>();
		Hashtable costCenterInvoiceLinesPerPricePool = new Hashtable<>();
		ArrayList costCenterReportLinesFreeOfCharge = new ArrayList<>();
		ArrayList costCenterInvoiceLinesFreeOfCharge = new ArrayList<>();
		Hashtable invoicelineActivitiesPerProcBU_PerPrice = new Hashtable<>();
		Hashtable invoicelineActivitiesBeyondPerProcBU_PerPrice = new Hashtable<>();
		Hashtable invoicelineActivitiesDepositStockPerProcBU_PerPrice = new Hashtable<>();
		Hashtable invoicelineActivitiesFreeOfChargePerProcBU = new Hashtable<>();
		int startYear = ABSUtil.getYearNumberOfWeek(startDate);
		int startWeek = ABSUtil.getWeekNumber(startDate);
		// The status quo of the week before is used, so the start week moves back one week. Year
		// and week are recomputed because the shift can cross a year boundary.
		if (useSQItemFromPreviousWeek) {
			startDate = ABSUtil.getDatePlusWeeks(startDate, -1);
			startYear = ABSUtil.getYearNumberOfWeek(startDate);
			startWeek = ABSUtil.getWeekNumber(startDate);
		}
		showDebugMessage(proxyPL, logProcessing, 3,
				"process SQItemInCirculation" + (rentReturnPoolItems ? "for Return Pool items" : "") + ": start date="
				+ startDate + ", start year=" + startYear + ", start week=" + startWeek);
		if (wEmp != null) {
			showDebugMessage(proxyPL, logProcessing, 4, "wemp=" + wEmp.getID());
		}
		// This is the last week that ends before the invoice end date. It is the only week
		// accepted for the frequencies handled in the else branch below.
		Date lastDateFromWeekBeforeEndDate = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
		int maxYear = ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
		int maxWeek = ABSUtil.getWeekNumber(lastDateFromWeekBeforeEndDate);
		// a budget is only used when it is valid at the invoice end date and flagged for invoicing
		boolean useBudget = false;
		if (hasTextileControlling && plpc.getBudgetUsage() == 2 && plpc.getCustomerBudegetDef() != null) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
			if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0
					&& ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0
					&& budget.isUsedForInvoicing()) {
				useBudget = true;
			}
		}
		ArrayList allProcessingBU = (ArrayList) allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup()
				.getActivity());
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		Iterator it = sqLines.iterator();
		while (it.hasNext()) {
			SQItemInCirculation sqItemInCirculation = (SQItemInCirculation) it.next();
			boolean dateOk = true;
			// For frequency 115, frequency 112 and the frequencies isMonthlyPrice1 accepts, only
			// one week counts. All other frequencies check a week range from the start week and
			// the plpc active period.
			if (invoiceHeader.getInvoiceFrequency().getID() != 115L
					&& invoiceHeader.getInvoiceFrequency().getID() != 112L
					&& !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
				// status quo week must lie after the start week and inside the plpc validity
				dateOk = startYear < sqItemInCirculation.getStatusQuoHeader().getYear() || startYear
						== sqItemInCirculation.getStatusQuoHeader().getYear()
						&& startWeek <= sqItemInCirculation.getStatusQuoHeader().getWeek();
				int startYearPLPC = ABSUtil.getYearNumberOfWeek(plpc.getDateActive());
				int startWeekPLPC = ABSUtil.getWeekNumber(plpc.getDateActive());
				int endYearPLPC = ABSUtil.getYearNumberOfWeek(plpc.getDateInactive());
				int endWeekPLPC = ABSUtil.getWeekNumber(plpc.getDateInactive());
				dateOk = dateOk && (startYearPLPC <= sqItemInCirculation.getStatusQuoHeader().getYear()
						&& startWeekPLPC <= sqItemInCirculation.getStatusQuoHeader().getWeek()
						|| startYearPLPC < sqItemInCirculation.getStatusQuoHeader().getYear());
				int startYearNewPLPC = ABSUtil.getYearNumberOfWeek(plpc.getDateUtilCorrection());
				int startWeekNewPLPC = ABSUtil.getWeekNumber(plpc.getDateUtilCorrection());
				if (plpc.getDateUtilCorrection() != null && startYearNewPLPC == endYearPLPC
						&& endWeekPLPC == startWeekNewPLPC) {
					// the corrected plpc starts in the end week, so the end week itself is excluded
					dateOk = dateOk && (endYearPLPC >= sqItemInCirculation.getStatusQuoHeader().getYear()
							&& endWeekPLPC > sqItemInCirculation.getStatusQuoHeader().getWeek()
							|| endYearPLPC > sqItemInCirculation.getStatusQuoHeader().getYear());
				} else {
					dateOk = dateOk && (endYearPLPC >= sqItemInCirculation.getStatusQuoHeader().getYear()
							&& endWeekPLPC >= sqItemInCirculation.getStatusQuoHeader().getWeek()
							|| endYearPLPC > sqItemInCirculation.getStatusQuoHeader().getYear());
				}
			} else {
				// only the last week before the invoice end date is used
				dateOk = maxYear == sqItemInCirculation.getStatusQuoHeader().getYear()
						&& maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek();
			}
			// On wearer level, an item without a wearer employment cannot be matched. A warning is
			// written for each such item, and it is left in the list.
			if (wEmp != null && sqItemInCirculation.getWearerEmployment() == null) {
				showWarningMessage(proxyPL, logProcessing, res.getString("msgSQONWEARERLEVEL"));
				continue;
			}
			// Without a wearer employment, every wearer is accepted.
			boolean wearerOk = wEmp == null || wEmp.getID() == sqItemInCirculation.getWearerEmployment().getID();
			if (dateOk && wearerOk && plpc.getProduct().getID() == sqItemInCirculation.getProduct().getID()
					&& (plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefinition().getID()
					|| plpc.getSizeDefinition().getCode().equals("*"))
					&& plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethod().getID()) {
				// invQuantity sums the inventory of all matched items over all prices. The same
				// total is set on every wearer level regular and deposit stock line.
				invQuantity += sqItemInCirculation.getTotalCircInv();
				double price = getPriceAtWeekend(sqItemInCirculation.getStatusQuoHeader().getStatusQuoDate(),
						allActiveRENTPricesPerDate);
				// For frequency 112, the weekly price is turned into a monthly price with the
				// contract coefficient. The rent price coefficient of the plpc takes precedence
				// when one exists.
				if (invoiceHeader.getInvoiceFrequency().getID() == 112L) {
					GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
					if (rentPriceFromPLPC instanceof CustomerRentPrice) {
						// coef is overwritten here and is not reset for the next item. Later items
						// and the contract coefficient set at line 240 therefore use the value
						// from the last CustomerRentPrice seen, or the customer contract
						// coefficient if there was none.
						coef = ((CustomerRentPrice) rentPriceFromPLPC).getCoefficient();
					}
					price = transformInMonthlyPrice(price, invoiceHeader, coef);
				}
				showDebugMessage(proxyPL, logProcessing, 4,
						"QTYRENTED=" + sqItemInCirculation.getQtyRentedPerPiece() + ", QTYBEYOND="
						+ sqItemInCirculation.getBeyondLifeTimeCirc() + ", QTYSEASONFREE="
						+ sqItemInCirculation.getFreeSeasonCircInv() + ", QTYDEPOSITSTOCK="
						+ sqItemInCirculation.getQtyRentedDepositStock() + ", QTYRENTEDPOOL="
						+ sqItemInCirculation.getQtyRentedPerPiecePool() + ", YEAR="
						+ sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK="
						+ sqItemInCirculation.getStatusQuoHeader().getWeek() + ", price=" + price + ", BU_ID="
						+ sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnit().getID());
				// An empty budget code means the item is not booked against a budget.
				String budgetCode = "";
				if (hasTextileControlling) {
					if (useBudget) {
						// Items flagged as having no department budget get no budget code even
						// when the budget is used.
						if (sqItemInCirculation.isNoDepartmentBudget()) {
							budgetCode = "";
						} else {
							budgetCode = plpc.getCustomerBudegetDef().getCode();
						}
					}
					if (!budgetCode.equals("")) {
						// distribution points without budget get no budget code
						ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
						if (list != null) {
							Iterator iterator = list.iterator();
							while (iterator.hasNext()) {
								PLPCDistribPointNoBudget plpcDistribPointNoBudget = (PLPCDistribPointNoBudget) iterator.next();
								if (sqItemInCirculation.getDistributionPoint()
										.equals(plpcDistribPointNoBudget.getDistributionPoint())) {
									budgetCode = "";
									break;
								}
							}
						}
					}
				}
				// The regular quantity is the rented quantity minus the free season quantity, e.g.
				// 10 rented and 2 season free gives 8. The free of charge quantity is only filled
				// when the plpc shows free of charge rent on the invoice. It is issued + season
				// free + rent stop, plus the beyond life time quantity when the percentage after
				// depreciation is 0. For example, 1 + 2 + 0 + 3 = 6.
				createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece()
						- sqItemInCirculation.getFreeSeasonCircInv(), sqItemInCirculation.getBeyondLifeTimeCirc(),
						sqItemInCirculation.getQtyRentedDepositStock(), sqItemInCirculation.getQtyRentedPerPiecePool(),
						plpc.isShowFOCRentOnInvoice()
						? sqItemInCirculation.getFreeIssuedCircInv() + sqItemInCirculation.getFreeSeasonCircInv()
						+ sqItemInCirculation.getQtyCustomerRentStop() + (plpc.getPercentageAfterDepreciation() == 0
						? sqItemInCirculation.getBeyondLifeTimeCirc() : 0L) : 0L,
						sqItemInCirculation.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice,
						costCenterInvoiceLinesPerPrice, costCenterReportBeyondLinesPerPrice,
						costCenterInvoiceBeyondLinesPerPrice, costCenterReportDepositStockLinesPerPrice,
						costCenterInvoiceDepositStockLinesPerPrice, costCenterReportLinesPerPricePool,
						costCenterInvoiceLinesPerPricePool, costCenterReportLinesFreeOfCharge,
						costCenterInvoiceLinesFreeOfCharge, sqItemInCirculation.getStatusQuoHeader().getYear(),
						sqItemInCirculation.getStatusQuoHeader().getWeek(), plpc.getPercentageAfterDepreciation(),
						price, 0.0, false, rentReturnPoolItems, budgetCode,
						allProcessingBU.size() > 0 ? sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnit()
						: null, invoicelineActivitiesPerProcBU_PerPrice, invoicelineActivitiesBeyondPerProcBU_PerPrice,
						invoicelineActivitiesDepositStockPerProcBU_PerPrice, invoicelineActivitiesFreeOfChargePerProcBU);
				// Only matched items are removed, so the caller keeps the unmatched ones for later
				// passes. Items skipped by the wearer level check above also stay in the list.
				it.remove();
			}
		}
		// BEGIN regular rent lines
		if (costCenterReportLinesPerPrice != null && costCenterReportLinesPerPrice.size() != 0 && !rentReturnPoolItems) {
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				KeyStructure key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(key);
				ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(key);
				ArrayList invoicelineActivitiesPerProcBU = (ArrayList) invoicelineActivitiesPerProcBU_PerPrice.get(key);
				// The delivered amount is looked up with the key price before any net price
				// conversion.
				int deliveredAmtIncludingNoCharge = getDeliveredAmtIncludingNoChargefromHTHT(key.getPrice(),
						deliveredAmtIncludingNoChargePerPrice);
				double price = key.getPrice();
				double discount1 = discount;
				// The discount is folded into the net price and then set to 0, so it is not
				// applied twice on the line.
				if (isNETPRICEONINVOICE && price != -999.0) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0.0;
				}
				// Amounts are computed with two more decimals than the invoice amount. Rounding
				// happens later, from the not rounded amount.
				double quantity = processCostCenterReport(costCenterReportLines, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				// A regular rent line is only created for a positive quantity. The other line
				// kinds below are created even when their quantity is 0.
				if (quantity > 0.0) {
					processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, discount1,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
					double notRoundedAmount = 0.0;
					// A price of -999.0 is treated as a marker. The quantity is still counted, but
					// no net price and no amount are computed for it.
					if (price != -999.0) {
						notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount1,
								invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
								deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor());
					}
					InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
							invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
							plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
							plpc.getSoilCountMethod(), price, discount1, quantity, deliveredAmtIncludingNoCharge, 0L,
							notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc);
					if (invoiceHeader.getInvoiceFrequency().getID() == 112L) {
						invLine.setContractCoefficient(coef);
					}
					if (wEmp != null) {
						pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
						invLine.setInvoiceLineSubType(1L);
						invLine.setWearerEmployment(wEmp);
						invLine.setInventoryQty(invQuantity);
					}
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					// When the activities span several processing business units, they are split
					// per unit and the line gets no single processing business unit. With exactly
					// one activity entry, that unit is set on the line.
					boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
					if (hasMoreBU) {
						createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
						continue;
					}
					if (invoicelineActivitiesPerProcBU != null && invoicelineActivitiesPerProcBU.size() == 1) {
						invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesPerProcBU));
					}
				}
			}
		}
		// END regular rent lines
		// BEGIN beyond life time lines
		if (costCenterReportBeyondLinesPerPrice != null && costCenterReportBeyondLinesPerPrice.size() != 0
				&& !rentReturnPoolItems) {
			Iterator itCostCenterReportLinesPerPrice = costCenterReportBeyondLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				KeyStructure key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				ArrayList costCenterReportBeyondLines = (ArrayList) costCenterReportBeyondLinesPerPrice.get(key);
				ArrayList costCenterInvoiceBeyondLines = (ArrayList) costCenterInvoiceBeyondLinesPerPrice.get(key);
				ArrayList invoicelineActivitiesBeyondPerProcBU = (ArrayList) invoicelineActivitiesBeyondPerProcBU_PerPrice.get(key);
				double price = key.getPrice();
				// Beyond life time items are charged at the percentage after depreciation, so the
				// rest is given as a discount. For example, 30 percent gives a discount of 70.
				double discount1 = 100 - plpc.getPercentageAfterDepreciation();
				if (isNETPRICEONINVOICE && price != -999.0) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0.0;
				}
				double quantity = processCostCenterReport(costCenterReportBeyondLines, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0;
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceBeyondLines, price, discount1,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
				}
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesBeyondPerProcBU, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
						invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
						plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
						plpc.getSoilCountMethod(), price, discount1, quantity, 0, 0L, notRoundedAmount,
						plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc);
				if (wEmp != null) {
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
					invLine.setInvoiceLineSubType(1L);
					invLine.setWearerEmployment(wEmp);
				}
				invLine.setAllCostCenterReportLines(costCenterReportBeyondLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceBeyondLines);
				boolean hasMoreBU = hasMoreBU(invoicelineActivitiesBeyondPerProcBU);
				if (hasMoreBU) {
					createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesBeyondPerProcBU, invLine);
					continue;
				}
				if (invoicelineActivitiesBeyondPerProcBU != null && invoicelineActivitiesBeyondPerProcBU.size() == 1) {
					invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesBeyondPerProcBU));
				}
			}
		}
		// END beyond life time lines
		// BEGIN deposit stock lines
		if (costCenterReportDepositStockLinesPerPrice != null && costCenterReportDepositStockLinesPerPrice.size() != 0
				&& !rentReturnPoolItems) {
			Iterator itCostCenterReportLinesPerPrice = costCenterReportDepositStockLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				KeyStructure key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				ArrayList costCenterReportDepositStockLines = (ArrayList) costCenterReportDepositStockLinesPerPrice.get(key);
				ArrayList costCenterInvoiceDepositStockLines = (ArrayList) costCenterInvoiceDepositStockLinesPerPrice.get(key);
				ArrayList invoicelineActivitiesDepositStockPerProcBU = (ArrayList) invoicelineActivitiesDepositStockPerProcBU_PerPrice.get(key);
				double price = key.getPrice();
				double discount1 = discount;
				// deposit stock is charged with a percentage of the rent price
				double priceForDepositStock = -999.0;
				if (price != -999.0) {
					// The deposit stock price is a percentage of the rent price, rounded to the
					// currency decimals. For example, 2.50 at 40 percent gives 1.00.
					priceForDepositStock = ABSUtil.round(price * plpc.getDepositStockChargePercentage() / 100.0,
							invoiceHeader.getCurrency().getDecimals());
				}
				if (isNETPRICEONINVOICE && price != -999.0) {
					priceForDepositStock = getNETPrice(priceForDepositStock, discount1,
							invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0.0;
				}
				double quantity = processCostCenterReport(costCenterReportDepositStockLines, priceForDepositStock,
						discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0;
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoice(costCenterInvoiceDepositStockLines,
							priceForDepositStock, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
				}
				// The activities of deposit stock lines are priced with the full key price, not
				// with priceForDepositStock, while the report and invoice cost center lines use
				// the reduced price.
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesDepositStockPerProcBU, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
						invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
						plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
						plpc.getSoilCountMethod(), priceForDepositStock, discount1, quantity, 0, 0L, notRoundedAmount,
						plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc);
				// Deposit stock lines always get subtype 14, also on wearer level, where other
				// lines get subtype 1.
				invLine.setInvoiceLineSubType(14L);
				if (wEmp != null) {
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
					invLine.setWearerEmployment(wEmp);
					invLine.setInventoryQty(invQuantity);
				}
				invLine.setAllCostCenterReportLines(costCenterReportDepositStockLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceDepositStockLines);
				boolean hasMoreBU = hasMoreBU(invoicelineActivitiesDepositStockPerProcBU);
				if (hasMoreBU) {
					createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesDepositStockPerProcBU, invLine);
					continue;
				}
				if (invoicelineActivitiesDepositStockPerProcBU != null
						&& invoicelineActivitiesDepositStockPerProcBU.size() == 1) {
					invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesDepositStockPerProcBU));
				}
			}
		}
		// END deposit stock lines
		// BEGIN rent not returned pool items
		if (costCenterReportLinesPerPricePool != null && costCenterReportLinesPerPricePool.size() != 0
				&& plpc.getChargeRentNoReturnPoolAfterWeeks() > 0 && plpc.isCodeUniquely()
				&& plpc.getInventoryBillingType() == 4) {
			if (!recOnSiteInventory) {
				showDebugMessage(proxyPL, logProcessing, 3,
						"No invoice line for Rent Not Returned Pool Items will be created because system setting RECORDONSITEINVENTORY = N.");
			}
			Iterator itcostCenterReportLinesPerPricePool = costCenterReportLinesPerPricePool.keySet().iterator();
			// The loop condition repeats the setting check, so no pool line is created when it is
			// off, even though the pool cost center lines were already collected.
			while (itcostCenterReportLinesPerPricePool.hasNext() && recOnSiteInventory) {
				KeyStructure key = (KeyStructure) itcostCenterReportLinesPerPricePool.next();
				ArrayList costCenterReportPoolLines = (ArrayList) costCenterReportLinesPerPricePool.get(key);
				ArrayList costCenterInvoicePoolLines = (ArrayList) costCenterInvoiceLinesPerPricePool.get(key);
				double price = key.getPrice();
				double discount1 = discount;
				if (isNETPRICEONINVOICE && price != -999.0) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0.0;
				}
				double quantity = processCostCenterReport(costCenterReportPoolLines, price, discount1,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0;
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoice(costCenterInvoicePoolLines, price, discount1,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
				}
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1],
						invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
						plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
						plpc.getSoilCountMethod(), price, discount1, quantity, 0, 0L, notRoundedAmount,
						plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc);
				// Pool lines are never on wearer level and carry no inventory quantity, even when
				// wEmp is given.
				invLine.setInvoiceLineSubType(44L);
				invLine.setWearerEmployment(null);
				invLine.setInventoryQty(0.0);
				invLine.setAllCostCenterReportLines(costCenterReportPoolLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoicePoolLines);
			}
		}
		// END rent not returned pool items
		// BEGIN free of charge lines
		if (costCenterReportLinesFreeOfCharge != null && costCenterReportLinesFreeOfCharge.size() != 0) {
			// Free of charge items are collected in one list over all prices, so at most one line
			// with price and discount 0 is created.
			double quantity = processCostCenterReport(costCenterReportLinesFreeOfCharge, 0.0, 0.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					plpc.getFinishingMethod().getPriceFactor());
			processCostCenterInvoice(costCenterInvoiceLinesFreeOfCharge, 0.0, 0.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					plpc.getFinishingMethod().getPriceFactor());
			InvoiceLineType invLineType = invoiceLineTypes[1];
			ArrayList<InvoiceLineSubType> invLineSubTypes = new ArrayList<>();
			InvoiceLineSubType invLineSubType = new InvoiceLineSubType();
			invLineSubType.setSubtype(45L);
			invLineSubTypes.add(invLineSubType);
			// This replaces the subtype list on the shared invoiceLineTypes[1] object rather than
			// on a copy. Every later line created with invoiceLineTypes[1] therefore carries this
			// single subtype 45 list.
			invLineType.setSubType(invLineSubTypes);
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invLineType, invoiceHeader,
					plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
					plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), 0.0, 0.0, quantity,
					0, 0, plpc.getRentBusinessUnit().getID(), 0, null, plpc);
			invLine.setInvoiceLineSubType(45L);
			invLine.setWearerEmployment(null);
			invLine.setInventoryQty(0.0);
			invLine.setAllCostCenterReportLines(costCenterReportLinesFreeOfCharge);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesFreeOfCharge);
		}
		// END free of charge lines
		// BEGIN garbage collection
		costCenterReportLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice.clear();
		costCenterReportBeyondLinesPerPrice.clear();
		costCenterInvoiceBeyondLinesPerPrice.clear();
		costCenterReportDepositStockLinesPerPrice.clear();
		costCenterInvoiceDepositStockLinesPerPrice.clear();
		costCenterReportLinesPerPricePool.clear();
		costCenterInvoiceLinesPerPricePool.clear();
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice = null;
		costCenterReportBeyondLinesPerPrice = null;
		costCenterInvoiceBeyondLinesPerPrice = null;
		costCenterReportDepositStockLinesPerPrice = null;
		costCenterInvoiceDepositStockLinesPerPrice = null;
		costCenterReportLinesPerPricePool = null;
		costCenterInvoiceLinesPerPricePool = null;
		// END garbage collection
	}

}
