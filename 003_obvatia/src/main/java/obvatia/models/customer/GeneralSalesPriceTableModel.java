/*
 * Supplies the seven column keys of the general sales price grid through getColumns; all other
 * behaviour comes from GeneralPSPriceTableModel.
 */
package obvatia.models.customer;

/**
 * The general sales prices with the volume the price holds from (column 6), after the columns of the
 * product and size prices.
 */
public class GeneralSalesPriceTableModel extends GeneralPSPriceTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colProductCode", "colProductDescription", "colProductGroup", "colSize",
			"colPrice", "colStartDate", "colVolume"};

	protected String[] getColumns() {
		return COLUMNS;
	}
}
