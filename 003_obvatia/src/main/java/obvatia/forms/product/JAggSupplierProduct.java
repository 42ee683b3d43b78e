/*
 * Edit form of a supplier product, whose header holds the supplier, code, description and size
 * type, with a sizes grid and a laundry products grid side by side beneath it. mapObjectToScreen
 * and mapScreenToObject move the header fields between the screen and the current
 * AggSupplierProduct, while the sizes stay in the grid's model and are saved apart from the
 * product. create and store write the product through the product manager first; storeSizes then
 * walks the grid by each size's db flag. remove deletes the stored sizes before the product. The
 * size type combo is enabled only while the grid has no rows.
 */
package obvatia.forms.product;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.IProductMgr;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.Supplier;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * A supplier product: its supplier, code and description, its size type, the grid of its sizes (whose adding
 * opens the size selection, AvailableSupplierProductSizes) and the laundry product sizes linked to
 * them. Once the product has a size, its size type can no longer be changed. The product and its sizes
 * are saved together through the product manager.
 */
public class JAggSupplierProduct extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Set in jbInit, not in the constructor.
	 */
	private ABSResourceBundle res;
	JABSComboBox cmbSupplier;
	JABSTextField txtCode;
	JABSTextField txtDescription;
	public JABSComboBox cmbSizeType;
	SupplierProductSizesTable sizesTable;
	public AggLaundryProductsTable laundryProductsTable;

	public JAggSupplierProduct() {
		// The form starts on an unsaved product with ID -1; create replaces that ID with the one
		// genericCreate returns.
		setCurrentObject(new AggSupplierProduct(-1L));
	}

	/**
	 * Builds the header fields, loads the suppliers and size types from the server once, and lays
	 * the header out above the two grids.
	 */
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
		cmbSupplier = new JABSComboBox(new ABSPOTableModel() {
			private static final long serialVersionUID = 1L;

			public int getColumnCount() {
				return 2;
			}

			public Object getValueAt(int row, int col) {
				// Every row is cast to Supplier; column 0 is the supplier number as a Long and
				// column 1 the name.
				Supplier supplier = (Supplier) getObjectAt(row);
				return col == 0 ? Long.valueOf(supplier.getSupplierNumber()) : supplier.getName();
			}
		});
		cmbSupplier.setNotNull(true);
		cmbSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		JLabel lblSupplier = new JLabel(res.getString("lblSupplier"));
		lblSupplier.setLabelFor(cmbSupplier);
		txtCode = new JABSTextField();
		txtCode.setNotNull(true);
		// The code is limited to 30 characters and the description to 100.
		txtCode.setNoOfChars(30);
		txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDescription = new JABSTextField();
		txtDescription.setNoOfChars(100);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		JLabel lblSupplierProduct = new JLabel(res.getString("lblSupplierProduct"));
		lblSupplierProduct.setLabelFor(txtCode);

		cmbSizeType = new JABSComboBox(new POCodeMLDescriptionTableModel(true));
		cmbSizeType.setNotNull(true);
		cmbSizeType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		JLabel lblSizeType = new JLabel(res.getString("cmbSizeType_Text"));
		lblSizeType.setLabelFor(cmbSizeType);
		try {
			cmbSupplier.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllSuppliersForCombo(null));
			// The size types are copied into a new ArrayList before the combo receives them.
			cmbSizeType.setDataArray(new ArrayList(ProxyAppServer.getInstance().getProductMgr().getAllSizeTypes(null)));
		} catch (Exception ex) {
			// If the suppliers fail to load, the size types are skipped too, but the form is still
			// built.
			ExceptionHandler.handle(ex);
		}

		// The grid is built on the product current at jbInit time; mapObjectToScreen later points
		// it at each product shown.
		sizesTable = new SupplierProductSizesTable((AggSupplierProduct) getCurrentObject());
		sizesTable.setParentPresentationObject(this);
		sizesTable.setTitle(res.getString("titleSelected_Sizes"));
		laundryProductsTable = new AggLaundryProductsTable();
		laundryProductsTable.setParentPresentationObject(this);
		laundryProductsTable.setTitle(res.getString("titleLaundryProducts"));

		ABSGridBagPanel headerPanel = new ABSGridBagPanel();
		headerPanel.addComponent(lblSupplier, 1, 1);
		headerPanel.addComponent(cmbSupplier, 1, 2);
		headerPanel.addComponent(lblSupplierProduct, 2, 1);
		headerPanel.addComponent(txtCode, 2, 2);
		headerPanel.addComponent(txtDescription, 2, 3);
		headerPanel.addComponent(lblSizeType, 3, 1);
		headerPanel.addComponent(cmbSizeType, 3, 2);
		// One row and two columns with a 4-pixel gap: sizes on the left, laundry products on the
		// right.
		JPanel grids = new JPanel(new GridLayout(1, 2, 4, 0));
		grids.add(sizesTable);
		grids.add(laundryProductsTable);
		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		add(grids, BorderLayout.CENTER);
	}

	/** Shows the supplier product and reads its sizes; the size type is fixed once it has one. */
	protected void mapObjectToScreen(PersistentObject po) {
		AggSupplierProduct supplierProduct = (AggSupplierProduct) po;
		// A product without a supplier or size type shows the combo's null item.
		if (supplierProduct.getSupplier() != null)
			cmbSupplier.setSelectedItemByID(supplierProduct.getSupplier().getID());
		else
			cmbSupplier.setSelectedNullItem();
		txtCode.setText(supplierProduct.getCode());
		txtDescription.setText(supplierProduct.getDescription());
		if (supplierProduct.getSizeType() != null)
			cmbSizeType.setSelectedItemByID(supplierProduct.getSizeType().getID());
		else
			cmbSizeType.setSelectedNullItem();
		// The grid is re-pointed and repopulated every time a product is shown, so rows from a
		// product shown earlier do not remain.
		sizesTable.setParentObject(supplierProduct);
		sizesTable.populate();
		// E.g. a product with three sizes disables the size type combo, and a new product with
		// none leaves it editable.
		cmbSizeType.setEnabled(sizesTable.getTableModel().getRowCount() == 0);
	}

	/** The supplier, code, description and size type chosen. */
	protected void mapScreenToObject(PersistentObject po) {
		AggSupplierProduct supplierProduct = (AggSupplierProduct) po;
		// The selected items are cast directly, and a null selection sets null.
		supplierProduct.setSupplier((Supplier) cmbSupplier.getSelectedItem());
		supplierProduct.setCode(txtCode.getText());
		supplierProduct.setDescription(txtDescription.getText());
		supplierProduct.setSizeType((SizeType) cmbSizeType.getSelectedItem());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, AggSupplierProduct.class);
	}

	/** Creates the supplier product, then its sizes. */
	public void create() throws Exception {
		AggSupplierProduct supplierProduct = (AggSupplierProduct) getCurrentObject();
		// genericCreate returns the new ID, which must be set before storeSizes links the sizes to
		// this product.
		supplierProduct.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(supplierProduct));
		storeSizes(supplierProduct);
	}

	/** Stores the supplier product, then the sizes added and removed in the grid. */
	public void store() throws Exception {
		AggSupplierProduct supplierProduct = (AggSupplierProduct) getCurrentObject();
		// The product is updated before its sizes, which refer to it.
		ProxyAppServer.getInstance().getProductMgr().genericUpdate(supplierProduct);
		storeSizes(supplierProduct);
	}

	/** Removes the sizes of the supplier product, then the product. */
	public void remove() throws Exception {
		IProductMgr productMgr = ProxyAppServer.getInstance().getProductMgr();
		// Only sizes with a positive ID are deleted; rows that were never saved are skipped, and
		// all sizes go before the product that they refer to.
		for (Object o : sizesTable.getTableModel().getDataArray()) {
			AggSupplierProductSize size = (AggSupplierProductSize) o;
			if (size.getID() > 0)
				productMgr.genericDelete(size.getID(), AggSupplierProductSize.class);
		}
		productMgr.genericDelete(getCurrentObject().getID(), AggSupplierProduct.class);
	}

	/** Saves each size of the grid by its db flag: a new one ('I') is created for the product, a deleted one ('D') removed. */
	private void storeSizes(AggSupplierProduct supplierProduct) throws Exception {
		IProductMgr productMgr = ProxyAppServer.getInstance().getProductMgr();
		// Rows whose flag is neither 'D' nor 'I' are left untouched.
		for (Object o : sizesTable.getTableModel().getDataArray()) {
			AggSupplierProductSize size = (AggSupplierProductSize) o;
			// A 'D' row without a positive ID was never saved, so nothing is deleted for it.
			if (size.getDbFlag() == 'D') {
				if (size.getID() > 0)
					productMgr.genericDelete(size.getID(), AggSupplierProductSize.class);
			} else if (size.getDbFlag() == 'I') {
				// The size is linked to the product before it is created; for a new product this
				// is the ID create has just set.
				size.setAggSupplierProduct(supplierProduct);
				size.setID(productMgr.genericCreate(size));
				// After the flag is changed to 'X', this loop no longer treats the size as new.
				size.setDbFlag('X');
			}
		}
		// After the loop the grid is repopulated from the saved product.
		sizesTable.setParentObject(supplierProduct);
		sizesTable.populate();
	}
}
