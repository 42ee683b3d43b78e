/*
 * Lets the user pick which size definitions of a product's size type the product carries, and
 * turns each pick into a new product size row. Sizes come from the server through
 * getInitialCollectionAvailable and are filtered by the product's merchandise type. Rows already
 * in the parent table panel that are not flagged 'D' count as selected. The header shows the
 * product and its size type in the current language. Whether the product group is sent along
 * depends on a plant module that initModules checks.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class AvailableProductSizeDefinitions extends JABSAvailableOptions
{
	// Variable declaration
	private ABSResourceBundle					res;
	/**
	 * Header label and field for the product code and description, filled by
	 * fillHeaderPanelControls.
	 */
	private JLabel												lblProduct;
	private JABSRedisplayField						txtProduct;
	private JLabel												lblSizeType;
	private JABSRedisplayField						txtSizeType;
	/**
	 * True when the current plant has the CHARGESPECIALSIZE module; it keeps its default false
	 * until initModules has run at the end of the constructor.
	 */
	private boolean												hasChargeSpecialSizeModule;

	public AvailableProductSizeDefinitions(int accessLevel, JABSTablePanel tablePanel)
	{
		super(accessLevel, tablePanel);
		// res is assigned only in createHeaderPanel, so these lookups need that method to have run
		// already.
		setTitleForm(res.getString("titleMaintain_Sizes_Per"));
		setTitleAvailable(res.getString("titleAvailable_Sizes"));
		setTitleSelected(res.getString("titleSelected_Sizes"));
		table.setSortingAllowed(false);
		initModules();
	}
	
	/**
	 * Gets
	 * 
	 * @return in its collectionAvailable all the sizes per size type 
	 */
	public ArrayList getInitialCollectionAvailable()
	{
		ArrayList allData = new ArrayList();
		// Both values come from the parent product; a product without a size type fails here,
		// before the try block.
		long sizeTypeID = ((Product)getParentObject()).getSizeType().getID();
		int merchandizeType = ((Product)getParentObject()).getTypeOfMerchandise();
		try
		{
			// The second argument is true only for merchandise type 4; the product group ID is
			// sent only with the module, otherwise -1L.
			allData = ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForSizeType(sizeTypeID, merchandizeType == 4, hasChargeSpecialSizeModule ? ((Product)getParentObject()).getProductGroup().getID() : -1L);
			// For example, a product of type 1 loses the "*" size while types 2 and 5 keep it; the
			// filter builds a new list and does not remove from the server's list.
			if(merchandizeType != 2 && merchandizeType != 5) //remove the * size
			{
				ArrayList data = new ArrayList();
				Iterator it = allData.iterator();
				while(it.hasNext())
				{
					SizeDefinition size = (SizeDefinition) it.next();
					if(!size.getCode().equals("*"))
						data.add(size);
				}
				allData = data;
			}
		}
		catch(Exception ex)
		{
		}
		
		// If the server call throws, the empty list created above is returned.
		return allData;
	}
	
	/**
	 * Get the selected collection
	 * 
	 * @return selected collection
	 */
	public ArrayList getCollectionSelected()
	{
		ArrayList selectedArray = new ArrayList();
		Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
		while(it.hasNext())
		{
			ProductSize ps = (ProductSize) it.next();
			// Rows flagged 'D' are left out, so sizes marked for deletion show as available again.
			if(ps.getDbFlag() != 'D')
			{
					selectedArray.add(ps);
			}
		}
		
		return selectedArray;
	}
	
	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po)
	{
		SizeDefinition sd = (SizeDefinition) po;
		Product product = ((Product)getParentObject());
		// The new ProductSize takes the definition's ID and its size data, and takes packing,
		// weight, provision group and square meters from the parent product.
		ProductSize ps = new ProductSize(sd.getID());
		ps.setProduct(product);
		ps.setCode(sd.getCode());
		ps.setUnfinishedLength(sd.isUnfinishedLength());
		ps.setAllDescriptions(sd.getAllDescriptions());
		ps.setSpecialSize(false);
		ps.setPackingAmount(product.getPackingAmount());
		ps.setTheoreticalWeight(product.getTheoreticalWeight());
		ps.setProvisionGroup(product.getDefaultProvisionGroup());
		ps.setSquareMeters(product.getSquareMeters());
		ps.setSizeGroupingCode(sd.getSizeGroupingCode());
		
		ps.setExecutedBy(1);
		ps.setActive(true);

		ps.setMySizeBillingGroup(sd.getSizeBillingGroup());
		
		// Stamped with the current system user and the current time.
		ps.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
		ps.setTimestamp(new Timestamp(System.currentTimeMillis()));
		
		return ps;
	}

	public void fillHeaderPanelControls()
	{
		Product product = (Product) this.getParentObject();
		if (product != null) 
		{
			// A missing description in the current language shows the code with empty text.
			if (product.getDescription(ABSSettings.getCurrentLanguage()) == null)
				txtProduct.setText(product.getCode(), "");
			else
				txtProduct.setText(product.getCode(),product.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			
			SizeType sizeType = product.getSizeType();
			if(sizeType.getDescription(ABSSettings.getCurrentLanguage()) == null)
				txtSizeType.setText(sizeType.getCode(), "");
			else
				txtSizeType.setText(sizeType.getCode(),sizeType.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		
		}
		else 
		{
			// With no parent product both fields are cleared.
			txtProduct.setText("");
			txtSizeType.setText("");
		}
	}

	protected void createHeaderPanel()
	{
		// Loaded first because every label below reads its text from this bundle.
		res = ABSResourceBundle.getBundle("Product_Res");
		
		headerPanel = new ABSGridBagPanel();
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("titlelblProduct_Text"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblProduct.setLabelFor(txtProduct);

		lblSizeType = new JLabel();
		lblSizeType.setText(res.getString("lblSizeType_Text"));
		txtSizeType = new JABSRedisplayField();
		txtSizeType.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSizeType.setLabelFor(txtSizeType);
		
		// Fields are filled before they are placed in the grid at rows 1 and 2, label in column 1
		// and field in column 2.
		fillHeaderPanelControls();
		
		((ABSGridBagPanel)headerPanel).addComponent(lblProduct, 1, 1);
		((ABSGridBagPanel)headerPanel).addComponent(txtProduct, 1, 2);
		((ABSGridBagPanel)headerPanel).addComponent(lblSizeType, 2, 1);
		((ABSGridBagPanel)headerPanel).addComponent(txtSizeType, 2, 2);
	}
	
	private void initModules()
	{
		try
		{
			hasChargeSpecialSizeModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
		}
		catch(Exception e)
		{
			// A failed check is only logged, and the flag stays false.
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}
}
