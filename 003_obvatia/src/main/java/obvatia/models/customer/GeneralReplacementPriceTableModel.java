/*
 * Supplies the seven column keys of the general replacement price grid through getColumns; all
 * other behaviour comes from GeneralPSPriceTableModel.
 */
package obvatia.models.customer;

/**
 * The general replacement prices with their size billing group (column 6), after the columns of the
 * product and size prices.
 */
public class GeneralReplacementPriceTableModel extends GeneralPSPriceTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colProductCode", "colProductDescription", "colProductGroup", "colSize",
			"colPrice", "colStartDate", "colSizeBillingGroup"};

	protected String[] getColumns() {
		return COLUMNS;
	}
}
