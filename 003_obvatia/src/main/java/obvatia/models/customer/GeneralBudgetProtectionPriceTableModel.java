/*
 * Budget protection price grid: it only supplies its own column keys, from which the parent
 * resolves names, classes and values, putting colPriceComponent at column 4.
 */
package obvatia.models.customer;

/**
 * The general budget protection prices: product code, description and group, size, the price component
 * the price is for, price (column 5) and start date.
 */
public class GeneralBudgetProtectionPriceTableModel extends GeneralPSPriceTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colProductCode", "colProductDescription", "colProductGroup", "colSize",
			"colPriceComponent", "colPrice", "colStartDate"};

	protected String[] getColumns() {
		return COLUMNS;
	}
}
