/*
 * Table model over GenericPrice rows in which every column is identified by its resource key, not
 * its index. getColumns gives the keys, and getColumnName, getColumnClass and getValueAt each look
 * the key up, so a subclass changes the grid by overriding getColumns alone. Values come from the
 * price itself or from getters found by reflection, which give null for a price class that lacks
 * them.
 */
package obvatia.models.customer;

import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The prices of a general price list of products per size (sales and replacement prices): each row is
 * the price record; the columns are 0 product code, 1 product description, 2 product group, 3 size,
 * 4 price, 5 start date. The other general price grids name their own columns (getColumns), read the
 * same way from the price and its product, size and finishing method.
 */
public class GeneralPSPriceTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colProductCode", "colProductDescription", "colProductGroup", "colSize",
			"colPrice", "colStartDate"};

	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	/** The resource keys of the columns, in model order. */
	protected String[] getColumns() {
		return COLUMNS;
	}

	public int getColumnCount() {
		return getColumns().length;
	}

	public String getColumnName(int col) {
		return res.getString(getColumns()[col]);
	}

	public Class<?> getColumnClass(int col) {
		// The class is chosen by key: colVolume gives Integer, colChanged gives Timestamp, and any
		// key not listed, such as colSize, gives String.
		String column = getColumns()[col];
		if (column.equals("colPrice")) {
			return Double.class;
		}
		if (column.equals("colStartDate")) {
			return Date.class;
		}
		if (column.equals("colChanged")) {
			return Timestamp.class;
		}
		if (column.equals("colChangesPerWeek") || column.equals("colTypeOfRent") || column.equals("colVolume")
				|| column.equals("colPriority") || column.equals("colPriceComponent")) {
			return Integer.class;
		}
		return String.class;
	}

	public Object getValueAt(int row, int col) {
		GenericPrice price = (GenericPrice) getObjectAt(row);
		if (price == null) {
			return null;
		}
		String column = getColumns()[col];
		// Read by reflection once per cell, whatever the column; a price class without getProduct
		// leaves the three product columns null.
		Product product = (Product) property(price, "getProduct");
		if (column.equals("colProductCode")) {
			return product == null ? null : product.getCode();
		} else if (column.equals("colProductDescription")) {
			return product == null ? null : product.getDescription();
		} else if (column.equals("colProductGroup")) {
			return product == null ? null : code(product.getProductGroup());
		} else if (column.equals("colSize")) {
			// code gives null unless the size is a PersistentObjectDesc, so a missing getter and a
			// null size both show empty.
			return code(property(price, "getSizeDefinition"));
		} else if (column.equals("colSizeDescription")) {
			Object size = property(price, "getSizeDefinition");
			return size instanceof PersistentObjectDesc ? ((PersistentObjectDesc) size).getStrDescription() : null;
		} else if (column.equals("colFinishingMethod")) {
			return code(property(price, "getFinishingMethod"));
		} else if (column.equals("colSizeBillingGroup")) {
			return code(property(price, "getSizeBillingGroup"));
		} else if (column.equals("colTypeOfRent")) {
			// These four are returned exactly as their getters give them, or as null when the
			// price class has no such getter.
			return property(price, "getTypeOfRent");
		} else if (column.equals("colChangesPerWeek")) {
			return property(price, "getChangesPerWeek");
		} else if (column.equals("colVolume")) {
			return property(price, "getVolume");
		} else if (column.equals("colPriceComponent")) {
			return property(price, "getPriceComponent");
		} else if (column.equals("colPrice")) {
			return Double.valueOf(price.getPrice());
		} else if (column.equals("colStartDate")) {
			return price.getStartDate();
		} else if (column.equals("colPriority")) {
			return Integer.valueOf(price.getPriority());
		} else if (column.equals("colChanged")) {
			return price.getTimestamp();
		}
		// A key that none of the branches knows gives null.
		return null;
	}

	/**
	 * Code of a described object; null for anything else, including null.
	 */
	private static String code(Object po) {
		return po instanceof PersistentObjectDesc ? ((PersistentObjectDesc) po).getCode() : null;
	}

	/** The value of the price's getter; null when its class has none. */
	private static Object property(Object po, String getter) {
		// Same lookup as in POCodeMLDescriptionTableModel. Only public getters are found, and a
		// missing one yields null. Any other reflective failure, including a throwing getter,
		// becomes an IllegalStateException naming the class and the getter.
		try {
			Method m = po.getClass().getMethod(getter);
			return m.invoke(po);
		} catch (NoSuchMethodException e) {
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(po.getClass().getName() + "." + getter, e);
		}
	}
}
