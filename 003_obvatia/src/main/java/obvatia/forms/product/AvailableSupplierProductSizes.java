/*
 * Lets the user pick the sizes a supplier product carries and keeps the pick list in step with the
 * supplier product sizes already in the parent table panel. Available sizes are every size
 * definition of the supplier product's size type except "*". From that list getCollectionAvailable
 * drops any size whose ID matches a selected row. A pick becomes a new AggSupplierProductSize
 * flagged 'I', and rows already of that type pass through unchanged. Deselecting is blocked while
 * a laundry product row on the parent JAggSupplierProduct screen still uses the size. Saving
 * disables the parent's size type combo once any size stays selected.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AvailableSupplierProductSizes extends JABSAvailableOptions
{

	// Variable declaration
	private ABSResourceBundle	res;
	/**
	 * Header label and field that show the supplier number and name.
	 */
	private JLabel						lblSupplier;
	private JABSRedisplayField	txtSupplier;
	private JLabel						lblSupplierProduct;
	private JABSRedisplayField	txtSupplierProduct;
	private JLabel						lblSizeType;
	private JABSRedisplayField	txtSizeType;

	/**
	 * Constructor.
	 */
	public AvailableSupplierProductSizes(int accessLevel, JABSTablePanel tablePanel)
	{
		super(accessLevel, tablePanel);
		// res is assigned only in createHeaderPanel, so these lookups need that method to have run
		// already.
		setTitleForm(res.getString("titleMaintain_Sizes_PerSupplierProduct"));
		setTitleAvailable(res.getString("titleAvailable_Sizes"));
		setTitleSelected(res.getString("titleSelected_Sizes"));
		table.setSortingAllowed(false);
	}

	public void fillHeaderPanelControls()
	{
		// The parent is cast through Object to AggSupplierProduct, and a null parent clears all
		// three fields.
		AggSupplierProduct supplierProduct = (AggSupplierProduct) (Object) this.getParentObject();
		if (supplierProduct != null)
		{
			// A supplier product with no supplier shows an empty supplier field.
			txtSupplier.setText(	supplierProduct.getSupplier() != null ?
														(supplierProduct.getSupplier().getSupplierNumber() + " - " + supplierProduct.getSupplier().getName()) : "");
			txtSupplierProduct.setText(supplierProduct.getCode(), supplierProduct.getDescription());

			SizeType sizeType = supplierProduct.getSizeType();
			// With no size type, the size type field keeps whatever text it already had.
			if (sizeType != null)
				if (sizeType.getDescription(ABSSettings.getCurrentLanguage()) == null)
					txtSizeType.setText(sizeType.getCode(), "");
				else
					txtSizeType.setText(sizeType.getCode(), sizeType.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		}
		else
		{
			txtSupplier.setText("");
			txtSupplierProduct.setText("");
			txtSizeType.setText("");
		}
	}

	protected void createHeaderPanel()
	{
		// The bundle is loaded first because the labels below take their text from it.
		res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

		headerPanel = new ABSGridBagPanel();
		lblSupplier = new JLabel();
		lblSupplier.setText(res.getString("lblSupplier"));
		txtSupplier = new JABSRedisplayField();
		txtSupplier.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSupplier.setLabelFor(txtSupplier);

		lblSupplierProduct = new JLabel();
		lblSupplierProduct.setText(res.getString("lblSupplierProduct"));
		txtSupplierProduct = new JABSRedisplayField();
		txtSupplierProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSupplierProduct.setLabelFor(txtSupplierProduct);

		lblSizeType = new JLabel();
		lblSizeType.setText(res.getString("cmbSizeType_Text"));
		txtSizeType = new JABSRedisplayField();
		txtSizeType.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSizeType.setLabelFor(txtSizeType);

		// Fields are filled before the grid places them in rows 1 to 3, label in column 1 and
		// field in column 2.
		fillHeaderPanelControls();

		((ABSGridBagPanel) headerPanel).addComponent(lblSupplier, 1, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtSupplier, 1, 2);
		((ABSGridBagPanel) headerPanel).addComponent(lblSupplierProduct, 2, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtSupplierProduct, 2, 2);
		((ABSGridBagPanel) headerPanel).addComponent(lblSizeType, 3, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtSizeType, 3, 2);
	}

	/**
	 * SizeDefinition => AggSupplierProductSize
	 */
	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po)
	{
		AggSupplierProductSize ps;
		// A row that is already an AggSupplierProductSize, such as one the supplier product
		// already has, is returned as it is.
		if (po instanceof AggSupplierProductSize)
			ps = (AggSupplierProductSize) po;
		else
		{
			SizeDefinition sd = (SizeDefinition) po;
			AggSupplierProduct product = (AggSupplierProduct) (Object) this.getParentObject();
			ps = new AggSupplierProductSize();
			ps.setSize(sd);
			ps.setAggSupplierProduct(product);
			// New rows are active from today's date, converted through java.sql.Date, and take the
			// order and price terms levels of the parent supplier product.
			ps.setDateActive(new Date(Calendar.getInstance().getTime().getTime()));
			ps.setOrderTermsLevel(product.getOrderTermsLevel());
			ps.setPriceTermsLevel(product.getPriceTermsLevel());
			// Flag 'I' marks the row as new, unlike rows passed through above, which keep their
			// own flag.
			ps.setDbFlag('I');
		}

		return ps;
	}

	/**
	 * AggSupplierProductSize => AggSupplierProductSize
	 */
	public ArrayList getCollectionSelected()
	{
		ArrayList selectedArray = new ArrayList();
		Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
		while (it.hasNext())
		{
			AggSupplierProductSize ps = (AggSupplierProductSize) it.next();
			// Rows flagged 'D' are left out, so their sizes count as available again in
			// getCollectionAvailable.
			if (ps.getDbFlag() != 'D')
				selectedArray.add(ps);
		}

		return selectedArray;
	}

	/**
	 * Gets the initialCollectionAvailabe All the sizes per size type. So no
	 * sizeGroupingCode specified
	 */
	public ArrayList getInitialCollectionAvailable()
	{
		ArrayList allData = new ArrayList();

		try
		{
			// Read inside the try, so a supplier product without a size type goes to
			// ExceptionHandler.handle and the empty list is returned.
			long sizeTypeID = ((AggSupplierProduct) (Object) getParentObject()).getSizeType().getID();
			// No merchandise flag and -1L for the group, and the "*" size is always filtered out
			// below, whatever the product.
			allData = ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForSizeType(sizeTypeID, false, -1L);

			ArrayList data = new ArrayList();
			Iterator it = allData.iterator();
			while (it.hasNext())
			{
				SizeDefinition size = (SizeDefinition) it.next();
				if (!size.getCode().equals("*"))
					data.add(size);
			}
			allData = data;

		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}

		return allData;
	}

	/**
	 * Table model for the available sizes.
	 */
	protected IABSTableModel initTableModel()
	{
		// The available table uses its own model class, built around this dialog.
		return new AvailableSupplierProductSizesTableModel(this);
	}

	/**
	 * Takes away every size whose ID matches the size of a selected row; for example, available
	 * IDs 1, 2 and 3 with one selected row of size 2 give 1 and 3.
	 */
	public ArrayList getCollectionAvailable()
	{
		ArrayList<SizeDefinition> actualCollectionAvailable = new ArrayList();
		ArrayList<AggSupplierProductSize> collectionSelected = getCollectionSelected();
		// Null until the initial collection has been set, and then null is returned.
		if (initialCollectionAvailable == null)
			return null;

		Iterator itInit = initialCollectionAvailable.iterator();
		if (collectionSelected != null && collectionSelected.size() > 0)
		{
			Iterator itSelected = null;
			while (itInit.hasNext())
			{
				// The selected list is walked again for each available size, so the cost grows
				// with both lists.
				itSelected = collectionSelected.iterator();
				SizeDefinition size = (SizeDefinition) itInit.next();
				boolean exists = false;
				while (itSelected.hasNext())
				{
					AggSupplierProductSize currentSize = (AggSupplierProductSize) itSelected.next();
					if (currentSize.getSize().getID() == size.getID())
					{
						exists = true;
						break;
					}
				}
				if (exists == false)
					actualCollectionAvailable.add(size);
			}
			return actualCollectionAvailable;
		}

		// With nothing selected, the initial list itself is returned, not a copy.
		return initialCollectionAvailable;
	}

	@Override
	protected boolean actionsBeforeDeselect(PersistentObject po)
	{
		// The laundry check below runs only when the base class already allows the deselect.
		boolean result = super.actionsBeforeDeselect(po);
		if (result)
		{
			// The deselected object is a size picked in this dialog (SizeDefinition) or one the
			// supplier product has (AggSupplierProductSize); its size's match against laundry rows
			// uses equals, not the ID.
			SizeDefinition currentSize = po instanceof AggSupplierProductSize ? ((AggSupplierProductSize) po).getSize() : (SizeDefinition) po;
			// The parent presentation object must be a JAggSupplierProduct, since its laundry
			// products table is read directly.
			JAggSupplierProduct parentScreen = (JAggSupplierProduct) (Object) this.getParentPresentationObject();
			AggLaundryProductsTable laundryProductsTable = parentScreen.laundryProductsTable;
			ArrayList<ProdSizeAggSupplProdSize> list = laundryProductsTable.getTableModel().getDataArray();
			for (ProdSizeAggSupplProdSize p : list)
			{
				if (p.getAggSupplierProductSize().getSize().equals(currentSize))
				{
					// One matching laundry row is enough to warn and keep the size selected.
					JOptionPane.showMessageDialog(this, res.getString("msgCannotDeleteSuppProductSize"), res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}

		return result;
	}

	@Override
	public boolean actionSave()
	{
		// The combo check below runs whatever the base save returned, and that result is passed on
		// unchanged.
		boolean result = super.actionSave();
		JAggSupplierProduct parentScreen = (JAggSupplierProduct) (Object) this.getParentPresentationObject();
		ArrayList<AggSupplierProductSize> list = getCollectionSelected();
		boolean shouldDisableSizeType = false;
		for (AggSupplierProductSize p : list)
		{
			// At least one selected row not flagged 'D' disables the parent's size type combo;
			// nothing here re-enables it when no size is left.
			if (p.getDbFlag() != 'D')
			{
				shouldDisableSizeType = true;
				break;
			}
		}
		if (shouldDisableSizeType == true)
			parentScreen.cmbSizeType.setEnabled(false);
		return result;
	}
}
