/*
 * Recalculates the derived lines and totals of an invoice that a user edits by hand. A run starts
 * with refreshDBInfoForManualIH, which fills the inherited generator fields with the settings and
 * line types. The update methods then rebuild the minimum invoice amount line, a tax group's tax
 * line, or the special charge that is charged over other special charges; each can save the lines
 * and then resum the header through updateHeaderAmounts.
 * createOrUpdateInvoiceHeaderCurrencyWithLines comes last, because it converts header totals that
 * must already be computed, using the two currencies set beforehand. The bean is prototype scoped,
 * so those fields belong to one caller's run.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * What the billing service needs when a user changes an invoice by hand (a manual or credit
 * invoice): the plant's settings and invoice line types as the generators read them, and the
 * currencies that an invoice in the customer's own currency is converted between.
 */
@Service
@Scope("prototype")
public class InvoiceManualMaintenance extends AbstractInvoiceGenerator_OldMechanism {

	/** the customer's invoice currency and the currency of the plant's country, for an invoice in another currency */
	private Currency customerInvoiceCurrency;
	private Currency plantCountryCurrency;

	/**
	 * Data access for the invoice's currency rows, which are read as a list per invoice id and
	 * written back as a whole list.
	 */
	private IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;

	/** Reads the settings and the plant's invoice line types again, as a run starts. */
	public void refreshDBInfoForManualIH() throws ServerArchipelException {
		initializeDelegates();
		initializeGeneralData(null, null, false);
	}

	/** As refreshDBInfoForManualIH, for an invoice of the customer: also its taxable country. */
	public void refreshDBInfoForManualIH(long customerID) throws ServerArchipelException {
		refreshDBInfoForManualIH();
		refreshTaxableCountry(customerID);
	}

	/** Reads the taxable country again, which the customer's invoice is taxed for: the customer's own when taxable, else the first taxable one. */
	public void refreshTaxableCountry(long customerID) throws ServerArchipelException {
		Country customerCountry = pdCountry.getCountryOfCustomer(customerID);
		// A customer without a country passes -1 as its country id.
		taxableCountry = pdCountry.getTaxableCountry(customerCountry != null ? customerCountry.getID() : -1L, true);
	}

	public boolean isSettlementActive() {
		return settlementActive;
	}

	/** Whether the plant has the minimum invoice amount line type (17). */
	public boolean isMinInvAmountInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(17);
	}

	/** Whether the plant has the special charge line type (16). */
	public boolean isSpecialChargeInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(16);
	}

	/** Whether the plant has the tax line type (18). */
	public boolean isTaxInvoiceLineTypeDefinedForPlant() {
		return isInvoiceLineTypeDefined(18);
	}

	public void setCustomerInvoiceCurrency(Currency customerInvoiceCurrency) {
		this.customerInvoiceCurrency = customerInvoiceCurrency;
	}

	public void setPlantCountryCurrency(Currency plantCountryCurrency) {
		this.plantCountryCurrency = plantCountryCurrency;
	}

	/**
	 * The special charges of the invoice line's customer that are charged over the line's invoice
	 * line type.
	 */
	public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine) throws ServerArchipelException {
		// Loads the customer's special charges with the flag true and keeps those whose line types
		// include this line's type, compared by id. The line's header, customer and type must all
		// be set.
		ArrayList specialCharges = new ArrayList();
		for (Object element : pdCustomerSpecialCharge.loadAll(invoiceLine.getInvoiceHeader().getCustomer().getID(), true)) {
			SpecialCharge specialCharge = (SpecialCharge) element;
			if (specialCharge.getInvoiceLineTypes() == null) {
				// A charge without line types cannot apply to any line.
				continue;
			}
			for (InvoiceLineType invoiceLineType : specialCharge.getInvoiceLineTypes()) {
				if (invoiceLineType.getID() == invoiceLine.getInvoiceLineType().getID()) {
					specialCharges.add(specialCharge);
					// Stops at the first match, so a charge that lists the type twice is still
					// added only once.
					break;
				}
			}
		}
		return specialCharges;
	}

	/**
	 * Makes the invoice's minimum invoice amount line (type 17) the one its lines call for now:
	 * the old line goes and, when a minimum line is to be created, the difference between the
	 * customer's minimum and the lines that count for it is added as a new line. With store the
	 * lines are removed from and created in the database; with updateHeaderAmounts the invoice's
	 * amounts become the sum of its lines.
	 */
	public void updateMinimumInvoiceAmountLines(InvoiceHeader invoiceHeader, boolean createMinInvAmount, boolean store, boolean updateHeaderAmounts)
			throws ServerArchipelException {
		// Drops every existing minimum line first, so repeated calls never stack them; removing
		// through the iterator avoids a ConcurrentModificationException.
		if (invoiceHeader.getInvoiceLines() != null) {
			for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
				InvoiceLine invoiceLine = (InvoiceLine) it.next();
				if (invoiceLine.getInvoiceLineType().getType() == 17) {
					it.remove();
					// Only lines that already have a database id are deleted there; unsaved ones
					// are just dropped from the list.
					if (store && invoiceLine.getID() > 0) {
						pdInvoiceLine.remove(invoiceLine);
					}
				}
			}
		}
		// Counts the lines left after the removal, so the lines that createMINInvoiceLines adds at
		// the end start at this index. For example, 5 lines with one minimum line leave 4; a new
		// minimum line then sits at index 4 and is the only one created below.
		int linesBefore = invoiceHeader.getInvoiceLines() != null ? invoiceHeader.getInvoiceLines().size() : 0;
		if (createMinInvAmount) {
			createMINInvoiceLines(null, null, invoiceHeader, null, false);
		}
		if (store && invoiceHeader.getInvoiceLines() != null) {
			for (int i = linesBefore; i < invoiceHeader.getInvoiceLines().size(); i++) {
				InvoiceLine invoiceLine = invoiceHeader.getInvoiceLines().get(i);
				invoiceLine.setID(pdInvoiceLine.create(invoiceLine));
			}
		}
		// Runs after the lines are created, so the totals include the new minimum line.
		if (updateHeaderAmounts) {
			updateHeaderAmounts(invoiceHeader, store);
		}
	}

	/**
	 * Makes the tax line (type 18) of the line's tax group (or of the tax group given) hold the
	 * tax over the invoice's extended lines of that group now: their amount times the group's rate
	 * on the invoice date. A tax line is made when the invoice has none for the group yet. With
	 * store the tax line is saved; with updateHeaderAmounts the invoice's amounts become the sum
	 * of its lines.
	 */
	public void updateTaxGroupLines(InvoiceLine invoiceLine, boolean store, boolean updateHeaderAmounts, TaxGroup taxGroup, ArrayList<Currency> currencies)
			throws ServerArchipelException {
		InvoiceHeader invoiceHeader = invoiceLine.getInvoiceHeader();
		TaxGroup group = taxGroup != null ? taxGroup : invoiceLine.getTaxGroup();
		// Nothing is done without a tax group, without lines, or when the plant has no tax line
		// type; invoiceLineTypes is indexed by the type number.
		if (group == null || invoiceHeader.getInvoiceLines() == null || invoiceLineTypes[18] == null) {
			return;
		}
		double taxedAmount = 0.0;
		InvoiceLineVarious taxLine = null;
		for (InvoiceLine line : invoiceHeader.getInvoiceLines()) {
			// Tax lines never count toward the base. The one whose code equals the group's code is
			// the line to update, and if several match, the last one wins.
			if (line.getInvoiceLineType().getType() == 18) {
				if (group.getCode() != null && group.getCode().equals(line.getCode())) {
					taxLine = (InvoiceLineVarious) line;
				}
			} else if (line.isExtend() && line.getTaxGroup() != null && line.getTaxGroup().getID() == group.getID()) {
				taxedAmount += line.getAmount();
			}
		}
		double rate = group.getActiveTaxRate(invoiceHeader.getInvoiceDate());
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// For example, taxed lines of 100 and 50 at a rate of 21 with 2 decimals give 150 * 21 /
		// 100 = 31.50.
		double taxAmount = ABSUtil.round(taxedAmount * rate / 100d, decimals);
		if (taxLine == null) {
			taxLine = createVariousInvoiceLine(null, null, invoiceLineTypes[18], invoiceHeader, group.getCode(), group.getDescription(), 0, 0, 0, taxAmount, rate,
					invoiceHeader.getInvoiceBusinessUnit() != null ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, null);
			// A new tax line is numbered one past the current line count and appended last.
			taxLine.setLineNumber(invoiceHeader.getInvoiceLines().size() + 1);
			invoiceHeader.getInvoiceLines().add(taxLine);
		} else {
			taxLine.setAmount(taxAmount);
			taxLine.setPercentage(rate);
		}
		// Set on both paths, so an existing tax line also gets its base brought up to date.
		taxLine.setOverAmount(ABSUtil.round(taxedAmount, decimals));
		if (store) {
			// A positive id means the line is already stored, so it is updated; otherwise it is
			// inserted and keeps the id the insert returns.
			if (taxLine.getID() > 0) {
				pdInvoiceLine.storeInfo(taxLine);
			} else {
				taxLine.setID(pdInvoiceLine.create(taxLine));
			}
		}
		if (updateHeaderAmounts) {
			updateHeaderAmounts(invoiceHeader, store);
		}
	}

	/**
	 * The invoice's amounts as its lines give them: the pre-billed amount the sum of the extended
	 * lines, the amount to pay that sum with the lines' adjustments; saved with store.
	 */
	private void updateHeaderAmounts(InvoiceHeader invoiceHeader, boolean store) throws ServerArchipelException {
		double amount = 0.0;
		double adjustments = 0.0;
		if (invoiceHeader.getInvoiceLines() != null) {
			for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
				// Only extended lines make up the pre-billed amount, while adjustments are summed
				// over every line. For example, extended lines of 100 and 31.50 plus an adjustment
				// of -10 give 131.50 pre-billed and 121.50 to pay.
				if (invoiceLine.isExtend()) {
					amount += invoiceLine.getAmount();
				}
				adjustments += invoiceLine.getAdjustmentAmount();
			}
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// Each total is rounded once, after summing, at the invoice currency's decimals.
		invoiceHeader.setPreBilledAmount(ABSUtil.round(amount, decimals));
		invoiceHeader.setPayThisAmount(ABSUtil.round(amount + adjustments, decimals));
		if (store) {
			pdInvoiceHeader.storeInfo(invoiceHeader);
		}
	}

	/**
	 * Makes the line of the special charge that is charged over the other special charges (a
	 * percentage charge of the customer over line type 16) hold its percentage of the invoice's
	 * other special charge lines now, between its minimum and maximum, at the price of the special
	 * charge price lists given or else the charge's own. With store the line is saved; with
	 * updateHeaderAmounts the invoice's amounts become the sum of its lines.
	 */
	public void updateSpChargeAppliedToSpecialChargeInvLine(InvoiceHeader invoiceHeader, boolean store, boolean updateHeaderAmounts,
			ArrayList specialChargePriceLists) throws ServerArchipelException {
		ArrayList customerSpecialCharges = invoiceHeader.getCustomer().getAllSpecialCharges();
		if (customerSpecialCharges == null || invoiceHeader.getInvoiceLines() == null) {
			return;
		}
		CustomerSpecialCharge chargeOverSpecialCharges = null;
		for (Object element : customerSpecialCharges) {
			CustomerSpecialCharge customerSpecialCharge = (CustomerSpecialCharge) element;
			// Only percentage charges (not fixed amounts) whose line types include 16 qualify; if
			// several do, the last one in the customer's list wins.
			if (!customerSpecialCharge.isFixedAmount() && customerSpecialCharge.getInvoiceLineTypes() != null) {
				for (Object invoiceLineType : customerSpecialCharge.getInvoiceLineTypes()) {
					if (((InvoiceLineType) invoiceLineType).getType() == 16) {
						chargeOverSpecialCharges = customerSpecialCharge;
					}
				}
			}
		}
		if (chargeOverSpecialCharges == null) {
			return;
		}
		InvoiceLineVarious chargeLine = null;
		double overAmount = 0.0;
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			if (invoiceLine.getInvoiceLineType().getType() != 16) {
				continue;
			}
			// Among the special charge lines, the one carrying this charge's code is the line to
			// update, and all the others form its base.
			if (chargeOverSpecialCharges.getCode().equals(invoiceLine.getCode())) {
				chargeLine = (InvoiceLineVarious) invoiceLine;
			} else {
				overAmount += invoiceLine.getAmount();
			}
		}
		if (chargeLine == null) {
			// If the invoice has no line for the charge, there is nothing to update; no line is
			// created here.
			return;
		}
		GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, chargeOverSpecialCharges, invoiceHeader.getCustomer(),
				invoiceHeader.getEndDate());
		// Each price list value is used only when positive, otherwise the charge's own value is
		// used. The price is looked up at the invoice's end date, while the fallback percentage is
		// the one active on the invoice date.
		double percentage = currentPrice != null && currentPrice.getPercentage() > 0 ? currentPrice.getPercentage()
				: chargeOverSpecialCharges.getActivePercentage(invoiceHeader.getInvoiceDate());
		double minimumAmount = currentPrice != null && currentPrice.getMinimumAmount() > 0 ? currentPrice.getMinimumAmount() : chargeOverSpecialCharges.getMinimumAmount();
		double maximumAmount = currentPrice != null && currentPrice.getMaximumAmount() > 0 ? currentPrice.getMaximumAmount() : chargeOverSpecialCharges.getMaximumAmount();
		double amount = overAmount * percentage / 100.0;
		// The minimum applies only when the base is not zero, so an invoice without other special
		// charges gets 0 rather than the minimum.
		if (chargeOverSpecialCharges.isHasMinim() && amount < minimumAmount && overAmount != 0) {
			amount = minimumAmount;
		}
		// For example, a base of 200 at 5% gives 10, which is raised to a minimum of 15. A maximum
		// of 12 is then ignored because it is not above the minimum, so the line stays at 15.
		if (chargeOverSpecialCharges.isHasMaxim() && amount > maximumAmount && overAmount != 0 && maximumAmount > minimumAmount) {
			amount = maximumAmount;
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		chargeLine.setAmount(ABSUtil.round(amount, decimals));
		chargeLine.setPercentage(percentage);
		chargeLine.setOverAmount(ABSUtil.round(overAmount, decimals));
		if (store) {
			pdInvoiceLine.storeInfo(chargeLine);
		}
		if (updateHeaderAmounts) {
			updateHeaderAmounts(invoiceHeader, store);
		}
	}

	/**
	 * The invoice's amounts in the customer's invoice currency and in the plant country's currency
	 * (set before), at their rates to the invoice's own currency: new rows when create, else the
	 * stored rows of those currencies are brought up to date (a missing one is added). Saved with
	 * the invoice as their parent.
	 */
	public void createOrUpdateInvoiceHeaderCurrencyWithLines(InvoiceHeader invoiceHeader, boolean create) throws ServerArchipelException {
		// With create, the rows start empty; otherwise the invoice's stored rows are loaded and
		// updated in place.
		ArrayList headerCurrencies = create ? new ArrayList() : pdInvoiceHeaderCurrency.loadAll(invoiceHeader.getID());
		for (Currency currency : new Currency[] { customerInvoiceCurrency, plantCountryCurrency }) {
			// A currency that is not set, or that has a rate of 0, is skipped, which also keeps
			// the division below from dividing by zero.
			if (currency == null || currency.getExchangeRate() == 0) {
				continue;
			}
			InvoiceHeaderCurrency headerCurrency = null;
			for (Object element : headerCurrencies) {
				InvoiceHeaderCurrency stored = (InvoiceHeaderCurrency) element;
				// Rows are matched by currency id, and the last match wins.
				if (stored.getCurrency() != null && stored.getCurrency().getID() == currency.getID()) {
					headerCurrency = stored;
				}
			}
			if (headerCurrency == null) {
				headerCurrency = new InvoiceHeaderCurrency();
				headerCurrency.setCurrency(currency);
				// 'I' marks a row to insert and 'U' a row to update; loaded rows of other
				// currencies keep their own flag.
				headerCurrency.setDbFlag('I');
				headerCurrencies.add(headerCurrency);
			} else {
				headerCurrency.setDbFlag('U');
			}
			// the rates are to the plant's currency: the invoice's amount in that one, then in this one
			double exchangeRate = invoiceHeader.getCurrency().getExchangeRate() / currency.getExchangeRate();
			headerCurrency.setExchangeRate(exchangeRate);
			// For example, an invoice currency rate of 1.0 and a target rate of 0.8 give 1.25, so
			// 100.00 becomes 125.00 at the target currency's decimals.
			headerCurrency.setPreBilledAmount(ABSUtil.round(invoiceHeader.getPreBilledAmount() * exchangeRate, currency.getInvoiceAmountDecimals()));
			headerCurrency.setPayThisAmount(ABSUtil.round(invoiceHeader.getPayThisAmount() * exchangeRate, currency.getInvoiceAmountDecimals()));
		}
		// The header gets the whole list, including rows that were not touched, and the same list
		// is stored under the invoice's id.
		invoiceHeader.setAllInvoiceLineHeaderCurrencies(headerCurrencies);
		pdInvoiceHeaderCurrency.storeAll(invoiceHeader.getID(), headerCurrencies);
	}
}
