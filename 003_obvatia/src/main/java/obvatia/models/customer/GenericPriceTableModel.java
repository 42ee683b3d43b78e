/*
 * Shows and edits the prices of one kind, each row a GenericPrice, with headers from the
 * Prices_Res bundle. setValueAt writes an edit straight into the row's object, marks a price that
 * is already stored as updated and then tells the table that row changed. The kind of price is
 * fixed when the model is built and is the same on every row.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GenericPrice;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * The prices of one kind of a parent record: 0 start date and 1 price (both can be changed), 2 code and
 * 3 description of the price list, 4 priority, 5 the user who ratified, 6 the kind of price, 7 the user
 * who changed it last, 8 when, 9 the price's database state. A changed stored price is flagged 'U'.
 */
public class GenericPriceTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colStartDate", "colPrice", "colPriceList", "colPriceListDescription",
			"colPriority", "colRatificationUser", "colPriceType", "colChangedBy", "colChanged", "colState"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
	/**
	 * Set once by the constructor; column 6 shows this value on every row instead of reading it
	 * from the price.
	 */
	private final int priceType;

	public GenericPriceTableModel(int priceType) {
		this.priceType = priceType;
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	/**
	 * The classes must match what getValueAt returns for each column, and setValueAt casts edited
	 * values back to Date and Number.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return Double.class;
		case 4:
		case 6:
			return Integer.class;
		case 5:
		case 7:
			return Long.class;
		case 8:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	public boolean isCellEditable(int row, int col) {
		return col == 0 || col == 1;
	}

	public Object getValueAt(int row, int col) {
		GenericPrice price = (GenericPrice) getObjectAt(row);
		switch (col) {
		case 0:
			return price.getStartDate();
		case 1:
			return Double.valueOf(price.getPrice());
		case 2:
			return price.getGeneralPriceList() == null ? null : price.getGeneralPriceList().getCode();
		case 3:
			return price.getGeneralPriceList() == null ? null : price.getGeneralPriceList().getDescription();
		case 4:
			return Integer.valueOf(price.getPriority());
		case 5:
			return Long.valueOf(price.getRatificationUserID());
		case 6:
			return Integer.valueOf(priceType);
		case 7:
			return Long.valueOf(price.getSystemUserID());
		case 8:
			return price.getTimestamp();
		default:
			// Column 9 and any higher index show the one-character database flag as text, so 'U'
			// becomes "U".
			return String.valueOf(price.getDbFlag());
		}
	}

	public void setValueAt(Object value, int row, int col) {
		GenericPrice price = (GenericPrice) getObjectAt(row);
		if (col == 0) {
			price.setStartDate((Date) value);
		} else if (col == 1) {
			// A cleared price cell becomes 0; any Number, Integer or Double, is accepted.
			price.setPrice(value == null ? 0 : ((Number) value).doubleValue());
		}
		// Only a price with a positive ID is stored already, so only it is flagged 'U'; a new
		// price keeps the flag it has.
		if (price.getID() > 0) {
			price.setDbFlag('U');
		}
		// Refreshes only the edited row, so the new value and the flag column show at once.
		fireTableRowsUpdated(row, row);
	}
}
