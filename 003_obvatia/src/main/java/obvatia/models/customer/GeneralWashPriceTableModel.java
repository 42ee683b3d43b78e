/*
 * Supplies the eleven column keys of the general wash price grid through getColumns; the rest
 * comes from GeneralPSPriceTableModel.
 */
package obvatia.models.customer;

/**
 * The general wash prices: product code, description and group, size code and description, finishing
 * method, price (column 6), start date, size billing group, priority and the time of the last change.
 */
public class GeneralWashPriceTableModel extends GeneralPSPriceTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The rent keys without type of rent and changes per week, which moves the price from index 8
	 * to index 6.
	 */
	private static final String[] COLUMNS = {"colProductCode", "colProductDescription", "colProductGroup", "colSize",
			"colSizeDescription", "colFinishingMethod", "colPrice", "colStartDate", "colSizeBillingGroup", "colPriority",
			"colChanged"};

	protected String[] getColumns() {
		return COLUMNS;
	}
}
