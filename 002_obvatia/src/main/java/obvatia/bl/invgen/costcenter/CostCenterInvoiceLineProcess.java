/*
 * Builds lists of CostCenterInvoiceLine in which every insert adds to the first line of the same
 * cost centre ID, so a list filled only through these methods holds one line per cost centre. The
 * lists live either directly with the caller or in a HashMap of lists keyed by price, by a
 * KeyStructure of budget and price, or by budget code. All insert variants end in the six-argument
 * insertOrUpdateCostCenterInvoice or in its _Excess clamp. processCostCenterInvoice then rounds
 * the quantities, prices each line and sums the amounts. The caller's lists and maps are changed
 * in place, and the bean keeps no state of its own.
 */
package obvatia.bl.invgen.costcenter;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.CostCenter;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The cost centre split of an invoice line: one CostCenterInvoiceLine per cost centre, with its
 * quantity, delivered quantity and amount; the counterpart of CostCenterReportProcess, which
 * splits the same quantities per week.
 */
@Service
@Scope("prototype")
public class CostCenterInvoiceLineProcess implements MethodObject {

	/**
	 * Package-private, so code outside this package cannot call new on it; the prototype scope
	 * makes the Spring context hand out a new bean on each request.
	 */
	CostCenterInvoiceLineProcess() {
	}

	/** Adds the quantity to the cost centre's line, or appends a line; returns the line's quantity. */
	public double insertOrUpdateCostCenterInvoice(ArrayList costCenterInvoiceLines, CostCenter costCenter, double quantity) {
		return insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, 0D, 0D, false);
	}

	public double insertOrUpdateCostCenterInvoice(ArrayList costCenterInvoiceLines, CostCenter costCenter, double quantity, double amount) {
		return insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, amount, 0D, false);
	}

	/** The delivered quantity is added only with updateDelQty. */
	public double insertOrUpdateCostCenterInvoice(ArrayList costCenterInvoiceLines, CostCenter costCenter, double quantity, double deliveredQty, boolean updateDelQty) {
		return insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, 0D, deliveredQty, updateDelQty);
	}

	/**
	 * The search stops at the first matching line. The delivered quantity is cast to int before it
	 * is added, which drops any fraction: 2.7 adds 2 and -2.7 adds -2. Example: a line at 3 plus
	 * quantity 2 returns 5.
	 */
	public double insertOrUpdateCostCenterInvoice(ArrayList costCenterInvoiceLines, CostCenter costCenter, double quantity, double amount, double deliveredQty, boolean updateDelQty) {
		for (Iterator it = costCenterInvoiceLines.iterator(); it.hasNext();) {
			CostCenterInvoiceLine line = (CostCenterInvoiceLine) it.next();
			if (line.getCostCenter().getID() == costCenter.getID()) {
				line.setQuantity(line.getQuantity() + quantity);
				line.setAmount(line.getAmount() + amount);
				if (updateDelQty)
					line.setDeliveredQuantity(line.getDeliveredQuantity() + (int) deliveredQty);
				return line.getQuantity();
			}
		}
		// There is no line for the cost centre yet. Without updateDelQty the new line's delivered
		// quantity stays at whatever CostCenterInvoiceLine starts with.
		CostCenterInvoiceLine line = new CostCenterInvoiceLine();
		line.setCostCenter(costCenter);
		line.setQuantity(quantity);
		line.setAmount(amount);
		if (updateDelQty)
			line.setDeliveredQuantity((int) deliveredQty);
		costCenterInvoiceLines.add(line);
		return line.getQuantity();
	}

	/** As above without an amount; the line is taken out when asked and its quantity comes to 0. */
	public double insertOrUpdateCostCenterInvoice(ArrayList costCenterInvoiceLines, CostCenter costCenter, double quantity, double deliveredQty, boolean updateDelQty, boolean removeZeroQtyLine) {
		// The total is compared with exactly 0.0, so a total that only nearly nets out after
		// adding fractions keeps its line. Example: a line at 2 plus -2 gives 0, and every line of
		// that cost centre is removed through the iterator, which avoids a
		// ConcurrentModificationException.
		double total = insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, 0D, deliveredQty, updateDelQty);
		if (removeZeroQtyLine && total == 0.0) {
			for (Iterator it = costCenterInvoiceLines.iterator(); it.hasNext();) {
				if (((CostCenterInvoiceLine) it.next()).getCostCenter().getID() == costCenter.getID())
					it.remove();
			}
		}
		return total;
	}

	/**
	 * The quantity of the cost centre's line is kept between 0 and minimumQty: a total above the
	 * minimum, or below zero, becomes the minimum.
	 */
	protected double insertOrUpdateCostCenterInvoice_Excess(ArrayList costCenterInvoiceLines, CostCenter costCenter, double quantity, double minimumQty) {
		// Example with minimumQty 10: a line at 8 plus 5 gives 13 and becomes 10, and 3 plus -5
		// gives -2 and also becomes 10. A line at 3 plus 4 gives 7, which is kept. Amount and
		// delivered quantity are never touched here.
		for (Iterator it = costCenterInvoiceLines.iterator(); it.hasNext();) {
			CostCenterInvoiceLine line = (CostCenterInvoiceLine) it.next();
			if (line.getCostCenter().getID() == costCenter.getID()) {
				double total = line.getQuantity() + quantity;
				line.setQuantity(total > minimumQty || total < 0 ? minimumQty : total);
				return line.getQuantity();
			}
		}
		CostCenterInvoiceLine line = new CostCenterInvoiceLine();
		line.setCostCenter(costCenter);
		line.setQuantity(quantity > minimumQty || quantity < 0 ? minimumQty : quantity);
		costCenterInvoiceLines.add(line);
		return line.getQuantity();
	}

	/*-------------- lines kept per price (the key is the price) or per budget and price --------------*/

	public void insertOrUpdateCostCenterInvoiceHT(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double price) {
		insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, costCenter, quantity, price, 0D, false, false, 0D);
	}

	public void insertOrUpdateCostCenterInvoiceHT(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double amount, double price) {
		// The price serves only as the map key; the amount is added as given and is not worked out
		// from the price.
		insertOrUpdateCostCenterInvoice(linesFor(costCenterInvoiceLinesPerPrice, price), costCenter, quantity, amount, 0D, false);
	}

	public void insertOrUpdateCostCenterInvoiceHT(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double price, double deliveredQty, boolean updateDelQty) {
		insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, costCenter, quantity, price, deliveredQty, updateDelQty, false, 0D);
	}

	/** With chargeExcess the quantity is clamped to minimumQty; returns the line's quantity. */
	public double insertOrUpdateCostCenterInvoiceHT(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double price, double deliveredQty, boolean updateDelQty, boolean chargeExcess, double minimumQty) {
		// The price is boxed to a Double key, so lines share a list only when Double.equals holds:
		// 1.0 and 1.00 share one, while 0.0 and -0.0 do not.
		ArrayList lines = linesFor(costCenterInvoiceLinesPerPrice, price);
		// In this branch deliveredQty and updateDelQty are ignored, and no amount is added.
		if (chargeExcess)
			return insertOrUpdateCostCenterInvoice_Excess(lines, costCenter, quantity, minimumQty);
		return insertOrUpdateCostCenterInvoice(lines, costCenter, quantity, 0D, deliveredQty, updateDelQty);
	}

	public void insertOrUpdateCostCenterInvoiceHTBudget(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double amount, double price, double deliveredQty, boolean updateDelQty, String budget) {
		// Lines share a list only when KeyStructure's equals and hashCode treat the two budget and
		// price pairs as the same key.
		insertOrUpdateCostCenterInvoice(linesFor(costCenterInvoiceLinesPerPrice, new KeyStructure(budget, price)), costCenter, quantity, amount, deliveredQty, updateDelQty);
	}

	public double insertOrUpdateCostCenterInvoiceHTBudget(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double price, double deliveredQty, boolean updateDelQty, boolean chargeExcess, double minimumQty, String budget) {
		ArrayList lines = linesFor(costCenterInvoiceLinesPerPrice, new KeyStructure(budget, price));
		if (chargeExcess)
			return insertOrUpdateCostCenterInvoice_Excess(lines, costCenter, quantity, minimumQty);
		return insertOrUpdateCostCenterInvoice(lines, costCenter, quantity, 0D, deliveredQty, updateDelQty);
	}

	/**
	 * Adds the quantity to the cost center's invoice line of the budget code, or adds such a line;
	 * with removeZeroQtyLine a line whose quantity comes to 0 is taken out.
	 */
	public void insertOrUpdateCostCenterInvoiceBudget(HashMap costCenterInvoiceLinesPerBudget, CostCenter costCenter, double quantity, boolean removeZeroQtyLine, String budgetCode) {
		// The map here is keyed by the budget code alone, and HashMap accepts a null key, so lines
		// without a code collect under null.
		insertOrUpdateCostCenterInvoice(linesFor(costCenterInvoiceLinesPerBudget, budgetCode), costCenter, quantity, 0D, false, removeZeroQtyLine);
	}

	/**
	 * Returns the stored list, or creates, stores and returns an empty one, so callers can always
	 * add to the result and their additions land in the map. A key mapped to null counts as
	 * missing.
	 */
	private ArrayList linesFor(HashMap costCenterInvoiceLinesPerKey, Object key) {
		ArrayList lines = (ArrayList) costCenterInvoiceLinesPerKey.get(key);
		if (lines == null) {
			lines = new ArrayList();
			costCenterInvoiceLinesPerKey.put(key, lines);
		}
		return lines;
	}

	/*-------------- amounts --------------*/

	public double processCostCenterInvoice(ArrayList costCenterInvoiceLines, double price, double discount, int decimals, int priceFactor) {
		return processCostCenterInvoice(costCenterInvoiceLines, price, discount, decimals, priceFactor, false);
	}

	/**
	 * Rounds each line's quantity and sets its amount, (price / priceFactor) × quantity less the
	 * discount percentage, rounded to the decimals (with useRound5 then to whole units); returns
	 * the sum of the amounts. A price of -999 (no price) leaves the amounts as they are.
	 */
	public double processCostCenterInvoice(ArrayList costCenterInvoiceLines, double price, double discount, int decimals, int priceFactor, boolean useRound5) {
		double total = 0;
		// A priceFactor of 0 or below would make the unit price infinite or flip its sign, so it
		// is taken as 1.
		if (priceFactor <= 0)
			priceFactor = 1;
		if (costCenterInvoiceLines == null)
			return total;
		for (Iterator it = costCenterInvoiceLines.iterator(); it.hasNext();) {
			CostCenterInvoiceLine line = (CostCenterInvoiceLine) it.next();
			// The quantity is rounded first, so the amount is priced on the rounded quantity.
			line.setQuantity(ABSUtil.round(line.getQuantity(), decimals));
			// The test is exact, so only -999.0 itself skips pricing; in that case the quantity is
			// still rounded and the line's existing amount is still summed.
			if (price != -999.0) {
				// Example: price 125, priceFactor 10, quantity 3, discount 20: 12.5 × 3 = 37.5, ×
				// 80 = 3000, / 100 = 30.00; with useRound5 it becomes 30.
				double amount = ABSUtil.round((((price / priceFactor) * line.getQuantity()) * (100 - discount)) / 100, decimals);
				if (useRound5)
					amount = ABSUtil.round(amount, 0);
				line.setAmount(amount);
			}
			// The total is the plain sum of the rounded line amounts and is not rounded again.
			total += line.getAmount();
		}
		return total;
	}

	/** The lines of the cost centre; null for a null or empty list. */
	public ArrayList extractCostCenterInvoice(ArrayList costCenterInvoiceLines, long costCenterID) {
		// A non-empty list with no line of the cost centre gives an empty list rather than null,
		// so callers see two different results for "nothing".
		if (costCenterInvoiceLines == null || costCenterInvoiceLines.isEmpty())
			return null;
		ArrayList result = new ArrayList();
		for (Iterator it = costCenterInvoiceLines.iterator(); it.hasNext();) {
			CostCenterInvoiceLine line = (CostCenterInvoiceLine) it.next();
			if (line.getCostCenter().getID() == costCenterID)
				result.add(line);
		}
		return result;
	}
}
