/*
 * Read-only two-column grid of size code and description, with one row per
 * ProdSizeAggSupplProdSize link held in its model. It has no data entry dialog, and delete throws.
 * Reading returns a new list built from the model's own rows, so a refresh shows the same links
 * again.
 */
package obvatia.forms.product;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The laundry product sizes linked to the sizes of a supplier product (JAggSupplierProduct); a size
 * still linked here cannot be taken away in the size selection. The grid shows the links it holds:
 * the server offers no read of them yet.
 */
public class AggLaundryProductsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public AggLaundryProductsTable() {
		// Config 0 sets none of the add, modify, delete or refresh flags.
		super(false, 0);
	}

	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	/** The links the grid holds. */
	public Collection getCollection(SelectionCriteria conditions) {
		// The list is built from the model's current data, so repopulating from it keeps the same
		// rows.
		return new ArrayList(getTableModel().getDataArray());
	}

	public void deleteRecord(long id) {
		throw new UnsupportedOperationException("deleteRecord");
	}

	protected IABSTableModel initTableModel() {
		return new ABSPOTableModel() {
			private static final long serialVersionUID = 1L;
			private final ABSResourceBundle res = ABSResourceBundle.getBundle("JABSAvailableOptions_Res");

			public int getColumnCount() {
				return 2;
			}

			public String getColumnName(int col) {
				return res.getString(col == 0 ? "colCode" : "colDescription");
			}

			/** The supplier product size's size. */
			public Object getValueAt(int row, int col) {
				// Each row goes from the link to its supplier product size and then to that size's
				// definition.
				SizeDefinition size = ((ProdSizeAggSupplProdSize) getObjectAt(row)).getAggSupplierProductSize().getSize();
				// Column 0 shows the size code, and any other column shows its description.
				return col == 0 ? size.getCode() : size.getStrDescription();
			}
		};
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}
}
