/*
 * Supplies the thirteen column keys of the general rent price grid through getColumns; all other
 * behaviour comes from GeneralPSPriceTableModel.
 */
package obvatia.models.customer;

/**
 * The general rent prices: product code, description and group, size code and description, finishing
 * method, type of rent, changes per week, price (column 8), start date, size billing group, priority and
 * the time of the last change.
 */
public class GeneralRentPriceTableModel extends GeneralPSPriceTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colProductCode", "colProductDescription", "colProductGroup", "colSize",
			"colSizeDescription", "colFinishingMethod", "colTypeOfRent", "colChangesPerWeek", "colPrice", "colStartDate",
			"colSizeBillingGroup", "colPriority", "colChanged"};

	/**
	 * Returns the shared static array, not a copy, so a caller that changes it changes the columns
	 * of every rent price model.
	 */
	protected String[] getColumns() {
		return COLUMNS;
	}
}
