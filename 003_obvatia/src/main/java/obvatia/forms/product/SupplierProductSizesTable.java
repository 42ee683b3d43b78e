/*
 * Shows the sizes of the supplier product set as the parent object. Rows are read from the product
 * manager by the supplier product's ID, and deleting a row flags it 'D' in the table model. Adding
 * first makes the parent screen write its fields to the supplier product. The size selection then
 * opens only when a size type is set on it.
 */
package obvatia.forms.product;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The sizes of a supplier product (JAggSupplierProduct): the server's rows, then those picked in the
 * size selection (AvailableSupplierProductSizes), which adding opens; a deleted size is flagged 'D'.
 */
public class SupplierProductSizesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public SupplierProductSizesTable(AggSupplierProduct supplierProduct) {
		super(false, CFG_ADD | CFG_DELETE);
		// No rows are loaded in the constructor.
		setParentObject(supplierProduct);
	}

	/** Opens the selection of the sizes of the chosen size type instead of a data-entry dialog. */
	protected void openDialog(int mode) throws Exception {
		// The screen's fields are written to the supplier product first, so a size type just
		// picked on screen is seen by the check below.
		JAggSupplierProduct parentScreen = (JAggSupplierProduct) getParentPresentationObject();
		if (parentScreen != null)
			parentScreen.mapScreenToObject(getParentObject());
		// the sizes offered are those of the size type: none before one is chosen
		if (((AggSupplierProduct) getParentObject()).getSizeType() == null)
			return;
		// parentScreen may be null here and is passed on as it is.
		new AvailableSupplierProductSizes(getAccessLevel(), this).actionOpen(mode, this, parentScreen);
	}

	/** No data-entry dialog: openDialog opens the selection of the sizes. */
	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	/** The sizes the server holds for the supplier product (none for a new one). */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		AggSupplierProduct supplierProduct = (AggSupplierProduct) getParentObject();
		// A supplier product that is not yet stored (ID 0 or less) has no sizes on the server, so
		// no call is made.
		if (supplierProduct == null || supplierProduct.getID() <= 0)
			return new ArrayList();
		// The ID condition is ANDed onto the result of makeCopy, or onto fresh criteria when none
		// are given. For example, ID 42 adds AGGSUPPLIERPRODUCT_ID = 42.
		SelectionCriteria sc = conditions != null ? (SelectionCriteria) conditions.makeCopy() : new SelectionCriteria();
		sc.addCondition("AGGSUPPLIERPRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(supplierProduct.getID()), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getProductMgr().getAllAggSupplierProductSizes(sc);
	}

	/** Flags the size for deletion. */
	public void deleteRecord(long id) {
		// The model's rows are searched, not the supplier product, and a flagged row stays in the
		// model.
		for (Object o : getTableModel().getDataArray()) {
			if (((AggSupplierProductSize) o).getID() == id)
				((AggSupplierProductSize) o).setDbFlag('D');
		}
	}

	protected IABSTableModel initTableModel() {
		return new ABSPOTableModel() {
			private static final long serialVersionUID = 1L;
			// Column headers come from the available-options resource bundle.
			private final ABSResourceBundle res = ABSResourceBundle.getBundle("JABSAvailableOptions_Res");

			public int getColumnCount() {
				return 2;
			}

			public String getColumnName(int col) {
				return res.getString(col == 0 ? "colCode" : "colDescription");
			}

			public Object getValueAt(int row, int col) {
				// Each row is an AggSupplierProductSize, and the code and description shown are
				// those of its size definition.
				SizeDefinition size = ((AggSupplierProductSize) getObjectAt(row)).getSize();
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
