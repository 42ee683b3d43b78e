package obvatia.forms.product;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.SizeType;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * A supplier product: its code and description, its size type, the grid of its sizes (whose adding
 * opens the size selection, AvailableSupplierProductSizes) and the laundry product sizes linked to
 * them. Once the product has a size, its size type can no longer be changed.
 */
public class JAggSupplierProduct extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	private JABSRedisplayField txtSupplierProduct;
	public JABSComboBox cmbSizeType;
	SupplierProductSizesTable sizesTable;
	public AggLaundryProductsTable laundryProductsTable;

	public JAggSupplierProduct() {
		setCurrentObject(new AggSupplierProduct(-1L));
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
		txtSupplierProduct = new JABSRedisplayField();
		txtSupplierProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		JLabel lblSupplierProduct = new JLabel(res.getString("lblSupplierProduct"));
		lblSupplierProduct.setLabelFor(txtSupplierProduct);

		cmbSizeType = new JABSComboBox(new POCodeMLDescriptionTableModel(true));
		cmbSizeType.setNotNull(true);
		cmbSizeType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		JLabel lblSizeType = new JLabel(res.getString("cmbSizeType_Text"));
		lblSizeType.setLabelFor(cmbSizeType);
		try {
			cmbSizeType.setDataArray(new ArrayList(ProxyAppServer.getInstance().getProductMgr().getAllSizeTypes(null)));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		sizesTable = new SupplierProductSizesTable((AggSupplierProduct) getCurrentObject());
		sizesTable.setParentPresentationObject(this);
		sizesTable.setTitle(res.getString("titleSelected_Sizes"));
		laundryProductsTable = new AggLaundryProductsTable();
		laundryProductsTable.setParentPresentationObject(this);
		laundryProductsTable.setTitle(res.getString("titleLaundryProducts"));

		ABSGridBagPanel headerPanel = new ABSGridBagPanel();
		headerPanel.addComponent(lblSupplierProduct, 1, 1);
		headerPanel.addComponent(txtSupplierProduct, 1, 2);
		headerPanel.addComponent(lblSizeType, 2, 1);
		headerPanel.addComponent(cmbSizeType, 2, 2);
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
		txtSupplierProduct.setText(supplierProduct.getCode(), supplierProduct.getDescription());
		if (supplierProduct.getSizeType() != null)
			cmbSizeType.setSelectedItemByID(supplierProduct.getSizeType().getID());
		else
			cmbSizeType.setSelectedNullItem();
		sizesTable.setParentObject(supplierProduct);
		sizesTable.populate();
		cmbSizeType.setEnabled(sizesTable.getTableModel().getRowCount() == 0);
	}

	/** The size type chosen. */
	protected void mapScreenToObject(PersistentObject po) {
		((AggSupplierProduct) po).setSizeType((SizeType) cmbSizeType.getSelectedItem());
	}
}
