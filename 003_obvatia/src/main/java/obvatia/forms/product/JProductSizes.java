/*
 * Form that edits only the sizes of an existing product. Choosing a product in the search field
 * loads it from the server as the current object, and mapObjectToScreen shows it by building a new
 * ProductSizesTable in the centre. On save, mapScreenToObject compares the grid's rows with the
 * product's sizes and flags them for insertion or deletion; store then sends the product to
 * updateProduct and reloads it. validateObject blocks saving until a product has been chosen.
 */
package obvatia.forms.product;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The sizes that a product offers: the product is chosen by its code, its sizes are added (from those
 * of its size type) and removed in ProductSizesTable, and saved with the product. The screen makes no
 * products: saving stores the sizes of the product chosen.
 */
public class JProductSizes extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res;
	JABSProductSearchField srfProduct;
	ProductSizesTable sizesTable;

	public JProductSizes() {
		// An unsaved product with ID -1 is current until a product is chosen, and validateObject
		// refuses it.
		setCurrentObject(new Product(-1L));
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Product_Res");
		srfProduct = new JABSProductSearchField();
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfProduct.setNotNull(true);
		// The handler runs whenever the search field fires an action.
		srfProduct.addActionListener(e -> actionProductChosen());
		JLabel lblProduct = new JLabel(res.getString("titlelblProduct_Text"));
		lblProduct.setLabelFor(srfProduct);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblProduct, 1, 1);
		panel.addComponent(srfProduct, 1, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		// room for the grid of the sizes, which shows once a product is chosen
		setPreferredSize(new Dimension(500, 400));
	}

	/** The product chosen is read with its sizes and shown. */
	private void actionProductChosen() {
		Product chosen = srfProduct.getSelectedProduct();
		// Choosing the product already shown does nothing, so a reload does not throw away unsaved
		// changes in the grid.
		if (chosen == null || chosen.getID() == getCurrentObject().getID()) {
			return;
		}
		try {
			setCurrentObject(ProxyAppServer.getInstance().getProductMgr().getProduct(chosen.getID()));
		} catch (Exception ex) {
			// On failure the current object stays as it was.
			ExceptionHandler.handle(ex);
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Product product = (Product) po;
		// The old grid is removed first, so at most one grid ever sits in the centre.
		if (sizesTable != null) {
			remove(sizesTable);
			sizesTable = null;
		}
		// The -1 product gets no grid; a product with a positive ID gets a new grid bound to it,
		// with this form's access level.
		if (product.getID() > 0) {
			srfProduct.setPersistentObject(product);
			sizesTable = new ProductSizesTable(product);
			sizesTable.setAccessLevel(getAccessLevel());
			sizesTable.setParentPresentationObject(this);
			add(sizesTable, BorderLayout.CENTER);
		}
		// Lays the form out again after a grid has been added or removed.
		revalidate();
	}

	/**
	 * The sizes picked in the grid join the product's, to be inserted; a size of the product that the
	 * grid no longer shows is flagged for deletion.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// Without a grid there is nothing to map.
		if (sizesTable == null) {
			return;
		}
		Product product = (Product) po;
		ArrayList shown = sizesTable.getTableModel().getDataArray();
		// contains uses equals, so matching depends on how ProductSize defines equality.
		for (Object size : product.getAllProductSizes()) {
			if (!shown.contains(size))
				((ProductSize) size).setDbFlag('D');
		}
		// E.g. with stored sizes S, M and L and the grid showing M, L and XL: S is flagged 'D', XL
		// is flagged 'I' and appended, and M and L keep their flags.
		for (Object size : shown) {
			if (!product.getAllProductSizes().contains(size)) {
				((ProductSize) size).setDbFlag('I');
				product.getAllProductSizes().add(size);
			}
		}
	}

	protected boolean validateObject() {
		if (getCurrentObject().getID() <= 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgChooseProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/** The screen makes no products: the sizes of the product chosen are stored. */
	public void create() throws Exception {
		// Both create and store end in updateProduct.
		store();
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getProductMgr().updateProduct(getCurrentObject());
		// The product is reloaded after saving, so the grid is rebuilt from the stored sizes.
		setCurrentObject(ProxyAppServer.getInstance().getProductMgr().getProduct(getCurrentObject().getID()));
	}
}
