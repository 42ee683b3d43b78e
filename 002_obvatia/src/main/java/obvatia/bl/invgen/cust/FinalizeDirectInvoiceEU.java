/*
 * Runs after a direct invoice is saved and works in a fixed order. checkPrices may reject the
 * invoice first, then it takes its number, the optional database script runs, and, with turnover
 * groups, one AR transaction is built from the header totals. The transaction's details come from
 * updateHashMapTurnoverGroups, which sums line and activity amounts into a map keyed
 * "turnoverGroupID||businessUnitID". The cig field is shared state: finalize sets it, and both
 * checkPrices and the credit-squeeze step of updateHashMapTurnoverGroups read it. A caller that
 * only sums turnover must call setCig first.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionDetail;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.RunInvoiceDatabaseScripts;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Finalizes a direct EU invoice of the new mechanism as soon as it is saved: every line must have
 * a price and one line an amount, the invoice takes its number, the customer's invoice database
 * scripts run on it, and with turnover groups one debit AR transaction is booked with a detail
 * per turnover group and business unit. The amounts per turnover group are also what a turnover
 * forecast sums (updateHashMapTurnoverGroups).
 */
@Service
@Scope("prototype")
public class FinalizeDirectInvoiceEU {

	private static Logger logger = Logger.getLogger(FinalizeDirectInvoiceEU.class);

	/**
	 * The session is read once, when this prototype bean is created, so later calls use that
	 * session's language and business unit.
	 */
	protected Session session = AppServer.getCurrentSession();
	/**
	 * Messages are looked up in the session's language, fixed at construction like the session
	 * itself.
	 */
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDARTransaction pdARTransaction;

	/** The customer generator whose invoices are finalized or summed. */
	private AbstractCustomerInvoiceGenerator<?> cig;

	/**
	 * Lets updateHashMapTurnoverGroups be used without finalize. While cig is null, the
	 * credit-squeeze amount is never added to the map.
	 */
	public void setCig(AbstractCustomerInvoiceGenerator<?> cig) {
		this.cig = cig;
	}

	/**
	 * Finalizes the saved direct invoice; throws when a line has no price or no line has an amount,
	 * so that the caller leaves the invoice's notes not invoiced.
	 */
	public void finalize(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
			boolean calledFromBatchDialog) throws ServerArchipelException {
		// Must come before checkPrices, which logs through cig, and before
		// updateHashMapTurnoverGroups, which reads the settings and the credit-squeeze turnover
		// group from it.
		this.cig = custInvGen;
		// Runs before the number is drawn, so a rejected invoice never calls updateInvoiceNumber.
		checkPrices(invoiceHeader);
		// Only the sequence prefix is chosen here: client invoices from the batch dialog use
		// "SEQ_CLIENTINVOICE_", all others "SEQ_INVOICE_".
		pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, calledFromBatchDialog ? "SEQ_CLIENTINVOICE_" : "SEQ_INVOICE_");

		if (custInvGen.hasModule("INVOICESCRIPT")) {
			// A failing script is reported; the invoice stays finalized.
			try {
				// The script gets the numbered header and the session's language code, and no
				// other input. A false result is logged as an error but does not stop the booking
				// below.
				boolean runOK = Main.getBean(RunInvoiceDatabaseScripts.class).runInvoiceScript(null, invoiceHeader, session.getCurrentLanguage().getCode(), null, null, null);
				if (runOK)
					custInvGen.write_processLOG(res.getString("msgScriptSuccess"));
				else
					custInvGen.writeErrorLOG(res.getString("msgScriptExecutionFailed"));
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgScriptExecutionFailed"));
			}
		}

		// Without turnover groups no AR transaction is booked.
		if (!custInvGen.getSettingOrModule().isUseTurnoverGroup())
			return;

		// The same setting also decides, inside updateHashMapTurnoverGroups, whether the credit
		// limit amount gets its own detail.
		boolean creditSqueezeToAR = custInvGen.getSettingOrModule().isCreditSqueezeToAR();
		ARTransaction arTransaction = new ARTransaction();
		arTransaction.setBusinessUnit(session.getCurrentBusinessUnit());
		arTransaction.setBillToCustomerLinK(new CustomerLink(invoiceHeader.getDebtor().getID()));
		arTransaction.setDelToCustomerLink(new CustomerLink(invoiceHeader.getCustomer().getID()));
		arTransaction.setArtransactionDate(invoiceHeader.getInvoiceDate());
		arTransaction.setDebitCredit("D");
		arTransaction.setARTransactionType(invoiceEntities.getInvARTransactionType());
		arTransaction.setCurrency(invoiceHeader.getCurrency());
		// The header amount is the pre-billed total. With credit squeeze, the credit limit amount
		// is added, for example 100.00 + 20.00 = 120.00. The result is rounded to the currency's
		// invoice decimals.
		double arAmount = invoiceHeader.getPreBilledAmount();
		if (creditSqueezeToAR)
			arAmount += invoiceHeader.getCreditLimitAmount();
		arTransaction.setAmount(ABSUtil.round(arAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		// Collection type 1 is paid in cash (payment type 0), every other by transfer.
		arTransaction.setPaymenttype(invoiceHeader.getRealCollectionType() == 1 ? 0 : 1);
		arTransaction.setInvoiceNumber(invoiceHeader.getInvoiceNumber());
		// A new transaction starts open with nothing applied, so its full amount is outstanding.
		arTransaction.setTotalAppliedAmount(0);
		arTransaction.setIsOpen_YN(true);
		arTransaction.setInvoiceHeader(invoiceHeader);
		arTransaction.setExportStatus(0);
		// Processing happens at the customer's default business unit, else at the session's.
		arTransaction.setProcessBusinessUnitID(invoiceHeader.getCustomer().getDefaultBU() != null ? invoiceHeader.getCustomer().getDefaultBU() : session.getCurrentBusinessUnit());

		// Raw map from String keys to Double totals, filled the same way a turnover forecast fills
		// it.
		HashMap amountsPerTurnoverGroup = new HashMap();
		updateHashMapTurnoverGroups(amountsPerTurnoverGroup, invoiceHeader);
		// The list must exist before the loop, which adds each detail through the getter.
		arTransaction.setAllARTransactionDetails(new ArrayList<ARTransactionDetail>());
		for (Object key : amountsPerTurnoverGroup.keySet()) {
			// Keys are "turnoverGroupID||businessUnitID".
			String turnoverGroupAndBU = (String) key;
			double amount = (Double) amountsPerTurnoverGroup.get(key);
			ARTransactionDetail arTransactionDetail = new ARTransactionDetail();
			arTransactionDetail.setArtransaction(arTransaction);
			// The key is split at the first "||", so "12||3" gives turnover group 12 and business
			// unit 3. Both parts must parse as longs.
			arTransactionDetail.setTurnoverGroup(new TurnoverGroup(Long.parseLong(turnoverGroupAndBU.substring(0, turnoverGroupAndBU.indexOf("||")))));
			arTransactionDetail.setBusinessUnit(new BusinessUnit(Long.parseLong(turnoverGroupAndBU.substring(turnoverGroupAndBU.indexOf("||") + 2))));
			arTransactionDetail.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			// The plant-currency amount is the invoice-currency amount times the exchange rate,
			// rounded to the invoice decimals. For example, 50.00 × 1.1 gives 55.00.
			arTransactionDetail.setAmountInPlantCurrency(ABSUtil.round(amount * invoiceHeader.getCurrency().getExchangeRate(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			arTransactionDetail.setDbFlag('I');
			arTransaction.getAllARTransactionDetails().add(arTransactionDetail);
		}
		// The transaction and the details gathered in its list are handed to one create call.
		pdARTransaction.create(arTransaction);
		logger.debug("Created ARTransaction " + arTransaction.getID() + " for invoice " + invoiceHeader.getID());
	}

	/**
	 * Adds the amounts of the invoice's extended lines to the amounts per "turnoverGroupID||businessUnitID":
	 * per activity of a line at the activity's processing business unit, else as the line's own
	 * amounts per turnover group and business unit give them; with credit squeeze to AR the
	 * invoice's credit limit amount on the credit squeeze turnover group of the current business
	 * unit.
	 */
	public void updateHashMapTurnoverGroups(HashMap amountsPerTurnoverGroup, InvoiceHeader invoiceHeader) {
		// Every line is visited; the two checks below decide which lines add turnover.
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			// A miscellaneous line (type 15) without turnover group and amount is no turnover.
			if (invoiceLine.getInvoiceLineType().getID() == 15L && invoiceLine.getTurnoverGroup() == null && invoiceLine.getAmount() == 0)
				continue;
			// Only extended lines count, the same rule setAmountOfExtendedLines uses for the
			// header's pre-billed amount.
			if (!invoiceLine.isExtend())
				continue;
			addLineAmounts(amountsPerTurnoverGroup, invoiceLine);
		}
		// The credit-squeeze detail needs all four conditions: cig set, the setting on, a non-zero
		// credit limit amount and a configured credit-squeeze turnover group. It is always keyed
		// on the session's business unit.
		if (cig != null && cig.getSettingOrModule().isCreditSqueezeToAR() && invoiceHeader.getCreditLimitAmount() != 0
				&& cig.getInvoiceEntities().getTgCreditSqueeze() != null) {
			String creditSqueezeKey = cig.getInvoiceEntities().getTgCreditSqueeze().getID() + "||" + session.getCurrentBusinessUnit().getID();
			addAmount(amountsPerTurnoverGroup, creditSqueezeKey, invoiceHeader.getCreditLimitAmount());
		}
	}

	/**
	 * When the line's map is null the line adds nothing, even if it has activities. With
	 * activities, the map only acts as this gate, and the amounts come from the activities
	 * instead.
	 */
	private void addLineAmounts(HashMap amountsPerTurnoverGroup, InvoiceLine invoiceLine) {
		HashMap lineAmounts = invoiceLine.getAmountPerCustomerTurnoverGroupAndBU();
		if (lineAmounts == null)
			return;
		ArrayList<InvoiceLineActivity> activities = invoiceLine.getAllInvoiceLineActivities();
		if (activities != null && !activities.isEmpty()) {
			for (InvoiceLineActivity activity : activities) {
				// A missing processing business unit becomes -1; an ID of 0 is treated the same
				// way below.
				long businessUnitID = activity.getProcessingBusinessUnit() != null ? activity.getProcessingBusinessUnit().getID() : -1;
				// An activity without business unit is booked on the current business unit.
				if (businessUnitID == -1 || businessUnitID == 0) {
					ExceptionHandlerServer.addToLogOnly("ILA with no bu attached !!!!" + activity.getInvoiceLine() + ",linetype:" + invoiceLine.getInvoiceLineType());
					businessUnitID = session.getCurrentBusinessUnit().getID();
				}
				// Every activity is keyed on the line's turnover group. For example, activities of
				// 30 at business unit 2 and 20 at business unit 5 on group 7 add 30 to "7||2" and
				// 20 to "7||5".
				addAmount(amountsPerTurnoverGroup, invoiceLine.getTurnoverGroup().getID() + "||" + businessUnitID, activity.getAmount());
			}
		} else {
			// Without activities, the line's own per-group-and-unit totals are merged key by key.
			for (Object key : lineAmounts.keySet())
				addAmount(amountsPerTurnoverGroup, (String) key, (Double) lineAmounts.get(key));
		}
	}

	/**
	 * Adds to an existing total or starts one. Putting 10.0 and then 5.0 under "7||2" leaves 15.0.
	 */
	private void addAmount(HashMap amountsPerTurnoverGroup, String key, double amount) {
		Double total = (Double) amountsPerTurnoverGroup.get(key);
		amountsPerTurnoverGroup.put(key, total == null ? amount : total + amount);
	}

	/** Every line must have a price (-999 marks none) and one line an amount. */
	private void checkPrices(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		boolean found = false;
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			// The first priceless line throws at once, so later lines are not checked or logged.
			if (invoiceLine.getPrice() == -999) {
				String message = res.getString("Customer1") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + res.getString("Product") + " " + invoiceLine.getCode() + " " + res.getString("has_no_price");
				cig.writeErrorLOG(message);
				throw new ServerArchipelException(message);
			}
			// Any non-zero amount counts, negative ones included, and on any line, extended or
			// not.
			found = found || invoiceLine.getAmount() != 0;
		}
		if (!found) {
			String message = res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to");
			cig.writeErrorLOG(message);
			throw new ServerArchipelException(message);
		}
	}
}
