/*
 * Shows the sizes of the product set as the parent object, read straight from the product's own
 * size list. Sizes whose db flag is 'D' are hidden, and deleting a row only sets that flag on the
 * matching size, so nothing is removed from the list. Adding opens the size selection instead of
 * an entry dialog and passes it this panel and the parent presentation object.
 */
package obvatia.forms.product;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

/**
 * The sizes of a product (code and description per row). Adding opens the selection of the sizes of
 * the product's size type (AvailableProductSizeDefinitions), whose picks become rows here; a deleted
 * size is flagged 'D' in the product. The product's form stores the rows with the product.
 */
public class ProductSizesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public ProductSizesTable(Product product) {
		// Only the add and delete actions are switched on through the configuration bits.
		super(false, CFG_ADD | CFG_DELETE);
		setParentObject(product);
		// Rows are loaded right after the parent is set because getCollection reads the product
		// from it. The cast holds because getCollection always builds an ArrayList.
		tableModel.populate((ArrayList) getCollection(null));
	}

	/** Opens the selection of the sizes instead of a data-entry dialog. */
	protected void openDialog(int mode) throws Exception {
		new AvailableProductSizeDefinitions(getAccessLevel(), this).actionOpen(mode, this, getParentPresentationObject());
	}

	/** No data-entry dialog: openDialog opens the selection of the sizes. */
	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	/** The product's sizes, without those flagged for deletion. */
	public Collection getCollection(SelectionCriteria conditions) {
		ArrayList sizes = new ArrayList();
		Product product = (Product) getParentObject();
		// A missing product and a null size list both give an empty list instead of an exception.
		if (product != null && product.getAllProductSizes() != null) {
			for (Object o : product.getAllProductSizes()) {
				// For example, of three sizes with one flagged 'D', two rows are shown.
				if (((ProductSize) o).getDbFlag() != 'D')
					sizes.add(o);
			}
		}
		return sizes;
	}

	/** Flags the product's size for deletion. */
	public void deleteRecord(long id) {
		// Every size with a matching ID is flagged, and an unknown ID changes nothing. Unlike
		// getCollection, this needs a product with a size list.
		for (Object o : ((Product) getParentObject()).getAllProductSizes()) {
			if (((ProductSize) o).getID() == id)
				((ProductSize) o).setDbFlag('D');
		}
	}

	protected IABSTableModel initTableModel() {
		return new POCodeMLDescriptionTableModel(true);
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Column 0 (code) is 100 pixels wide and column 1 (description) 300.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}
}
