/*
 * Shows one emblem template line of a parent emblem template in a Swing form and saves it through
 * the garment manager on the application server. initialize builds the widgets and reads an
 * embroidery module check and two integer settings, and jbInit lays the widgets out in a header
 * and four tabs. mapObjectToScreen fills the widgets from a line and mapScreenToObject copies them
 * back. When a product or size is picked, prices are fetched from the contract manager: kind 7 for
 * the piece price and kind 4 for the optional sales price. The Definition radio group switches
 * between a predefined product, which locks the appearance fields, and a user-defined emblem,
 * which unlocks them.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.Placement;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.MainFrame;
import obvatia.forms.contract.JGenericContractPriceField;
import obvatia.forms.customer.JGenericPriceField;
import obvatia.forms.product.ColorComboBox;
import obvatia.forms.product.EmblemFontComboBox;
import obvatia.forms.product.FabricComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOneColumnComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSOpenButton;
import obvatia.util.ABSProperties;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 *	<p>Class for displaying details about Emblem</p>
 */

public class JEmblem extends JABSPresentationObject
{
	/**
	 * Resource bundle loaded in initialize; the radio group models read it in their constructors,
	 * so it must be set before they are created.
	 */
	ABSResourceBundle 									res;
	JLabel 											lblCustomer;
	JLabel 											lblCode;
	JABSRedisplayField 								txtCustomer;
	JABSRedisplayField 								txtCode;
	JLabel 											lblType;
	JLabel 											lblDefinition;
	ABSRBBtnGroup 									rbEmblemType;
	ABSRBBtnGroup 									rbDefinition;
	JLabel 											lblProduct;
	JABSProductSearchField 							srfProduct;
	JLabel 											lblSize;
	SizeDefinitionComboBox 							cmbSizeDefinition;
	JLabel 											lblFabric;
	JLabel 											lblFont;
	FabricComboBox 									cmbFabric;
	EmblemFontComboBox 								cmbFont;
	JLabel 											lblFontSize;
	JABSSpinField 									spFontSize;
	JLabel 											lblColors;
	JLabel 											lblBackground;
	JLabel 											lblText;
	JLabel 											lblBorder;
	ColorComboBox 									cmbBackgroundColor;
	ColorComboBox 									cmbTextColor;
	ColorComboBox 									cmbBorderColor;
	JLabel 											lblDescription;
	JABSStringTextField 							txtDescription;
	JLabel 											lblPlacement;
	PlacementComboBox 								cmbPlacement;
	JLabel 											lblAttachmentBy;
	AttachmentByComboBox 							cmbAttachmentBy;
	JLabel 											lblQtyGarment;
	JABSSpinField 									sfQtyGarment;
	JLabel 											lblPricePiece;
	/**
	 * Piece price field bound to price kind 7, the same kind used for findPrice and the specific
	 * price-list priority lookups.
	 */
	JGenericPriceField 								priceField;
	JLabel 											lblEmblemPicture;
	JLabel 											lblPlacementPicture;
	JABSScrollablePicture 							lblPaintEmblemPicture;
	JABSScrollablePicture 							lblPaintPlacementPicture;
	ImageComboBox 									cmbEmblemPicture;
	ImageComboBox 									cmbPlacementPicture;
	/**
	 * Last product loaded in full from the product manager; actionProductSelected compares its ID
	 * with the search field's product to avoid reloading the same product.
	 */
	Product 										product;
	/**
	 * Customer of the parent template, set only in mapObjectToScreen when the template has a
	 * customer; actionProductSelected and validateObject read it.
	 */
	Customer 										customer;
	/**
	 * Line being edited; the size and product actions write the selected product and size straight
	 * into it before any save.
	 */
	EmblemTemplateLine 								currentObject;
	private	JTabbedPane								mainPanel;
	/**
	 * True only when the module check in initialize succeeds; it decides whether the lettering
	 * rows are laid out and whether the embroidery tab is toggled per template.
	 */
	private boolean									hasEMBROIDERY;
	private boolean									isLetteringLine1Mandatory;

	private	JABSFaddingLabel 						lblEmbroideryLettering;
	private JABSCheckBox 							cbEmbroideryLettering;
	private JABSTextField 							txtLetteringLine1;
	private	JLabel 									lblLetteringLine2;
	private JABSTextField 							txtLetteringLine2;
	private	JLabel 									lblLetteringLine3;
	private JABSTextField 							txtLetteringLine3;
	private	JABSFaddingLabel 						lblEmbroideryInfo;
	private JLabel 									lblFilePathOriginal;
	private JABSStringTextField 					txtFilePathOriginal;
	private ABSFileChooserButton 					btnChooseFileOriginal;
	private JLabel 									lblFilePathProduction;
	private JABSStringTextField 					txtFilePathProduction;
	private ABSFileChooserButton 					btnChooseFileProduction;
	private JLabel 									lblStitchCount;
	private JABSRealTextField 						realStitchCount;
	private JLabel 									lblSetupFee;
	private JABSRealTextField 						realSetupFee;
	private JLabel 									lblColorPalette;
	private JABSStringTextField 					txtColorPalette;
	private EmbroideryColorTable 					embroideryColorTable;
	JLabel 											lblSalesPrice;
	/**
	 * Sales price field, created only when settingEmblemsOnSalesNote is 1, so every use of it is
	 * guarded by that test.
	 */
	JGenericPriceField 								salesPrice;
	private JABSOpenButton							btnGoOriginal;
	private JABSOpenButton							btnGoProduction;
	private JLabel									lblCurrencyCode;
	/**
	 * Read from the EMBLEMSONSALESNOTE setting; 0 when the read fails. Only the value 1 creates
	 * and shows the sales price label, field and currency code.
	 */
	private int										settingEmblemsOnSalesNote;
	/**
	 * Read from the EMBLEMUNIQUEPLACEMENT setting; 0 when the read fails. A positive value makes
	 * both placement combos refresh for the template and line IDs before a selection is made.
	 */
	private int										settingEmblemUniquePlacement;




	/**
	* Constructs a class for displaying details about Emblem
	* 
	*/
	public JEmblem()
	{
		// Starts with an empty line so the form has a current object before any load.
		setCurrentObject(new EmblemTemplateLine());
	}


	/**
	* This method maps the values from the object to the parameter to the screen.
	* @param po Object which is visualized.
	*/
	protected void mapObjectToScreen(PersistentObject po)
	{
		EmblemTemplateLine line = (EmblemTemplateLine) po;
		// The parent template can be null, so the code below tests it before using its customer or
		// ID.
		EmblemTemplate et = (EmblemTemplate) getParentObject();
		java.util.ArrayList products = new java.util.ArrayList();

		// A failure to attach the parent is reported in a dialog but mapping continues with the
		// rest of the line.
		try
		{
			// Map parent
			line.setEmblemTemplate(et);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
		}

		// Stored so the listeners and selection actions work on the same instance that is being
		// shown.
		currentObject = line;

		// A new line starts as a predefined product with no product chosen. A product search,
		// limited to the search field's merchandise types, checks whether any predefined product
		// exists. If none is found the predefined button is disabled and user-defined (2) is
		// selected. If the search fails, user-defined is selected but the button is left as it
		// was.
		if (getMode() == MODE_ADD)
		{
			rbDefinition.setSelectedValue(1);
			srfProduct.setPersistentObject(null);
			line.setProduct(null);
			// determine if any product is found when searching for the first one
			try
			{
				products = ProxyAppServer.getInstance().getProductMgr().getAllProductsForSearchField(null, null, ABSSettings.getCurrentBusinessUnit().getID(), -1L, -1L, -1L, 66, 0, srfProduct.getAllowedTypesOfMerchandizes(), null, false);
				if (products != null && products.size() != 0)
				{
					// make at least one product type radio enabled
					// if the current program does not allow to create product
					// the button is disabled
					rbDefinition.getRBButton(1).setEnabled(ACCESS_FULL == getAccessLevel());
				}
				else
				{
					rbDefinition.getRBButton(1).setEnabled(false);
					rbDefinition.setSelectedValue(2);
				}
			}
			catch (Exception e)
			{
				rbDefinition.setSelectedValue(2);
				ExceptionHandler.handle(e);
			}
		}

		// The header fields, the line's customer ID, the three colour lists and the colour table
		// are set only when the parent template has a customer.
		if (null != et && null != et.getCustomer())
		{
			txtCustomer.setText(String.valueOf(et.getCustomer().getNumber()), et.getCustomer().getName());
			txtCode.setText(et.getCode(), et.getDescription());
			customer = et.getCustomer();
			line.setCustomerID(et.getCustomer().getID());
			// colour kinds: 0 background, 1 text, 2 border
			cmbBackgroundColor.refreshForEmblemTypeAndCustomer(0,et.getCustomer().getID());
			cmbTextColor.refreshForEmblemTypeAndCustomer(1,et.getCustomer().getID());
			cmbBorderColor.refreshForEmblemTypeAndCustomer(2,et.getCustomer().getID());
			embroideryColorTable.setCustomerID(et.getCustomer().getID());
		}

		rbEmblemType.setSelectedValue(line.getEmblemType());
		// In add mode the product was cleared above, so only an existing line shows its stored
		// product.
		if (getMode() != MODE_ADD)
			srfProduct.setPersistentObject(line.getProduct());

		// Predefined (1) is chosen when the line has a product or when the add-mode search found
		// products; otherwise user-defined (2). Outside add mode the list is still the empty one
		// created above, so an existing line without a product shows 2.
		rbDefinition.setSelectedValue(line.getProduct() == null && (products == null || products.size() == 0) ? 2 : 1);

		cmbSizeDefinition.setSelectedItem(line.getSizeDefinition());
		cmbFabric.setSelectedItem(line.getFabric());
		cmbFont.setSelectedItem(line.getFont());
		spFontSize.setIntValue(line.getFontSize());
		cmbBackgroundColor.setSelectedItem(line.getBkgColor());
		cmbTextColor.setSelectedItem(line.getTextColor());
		cmbBorderColor.setSelectedItem(line.getBorderColor());
		txtDescription.setText(line.getDescription());
		
		// The list is refreshed before the line's placement is selected, so the selection is made
		// against the refreshed entries.
		if (settingEmblemUniquePlacement > 0 && et != null)
			cmbPlacement.refresh(et.getID(), line.getID());
		cmbPlacement.setSelectedItem(line.getPlacement());
		
		cmbAttachmentBy.setSelectedIndex(line.getAttachmentBy());
		sfQtyGarment.setIntValue(line.getQtyPerGarment());
		cmbEmblemPicture.setSelectedItem(line.getEmblemImage());
		// A line tied to a product takes its picture from that product, so the emblem picture can
		// be changed only for user-defined lines and only with full access.
		if (line.getProduct() == null)
			cmbEmblemPicture.setEnabled(ACCESS_FULL == getAccessLevel());
		else
			cmbEmblemPicture.setEnabled(false);
		
		if (settingEmblemUniquePlacement > 0 && et != null)
			cmbPlacementPicture.refresh(et.getID(), line.getID());
		cmbPlacementPicture.setSelectedItem(line.getPlacementImage());
		// Called directly so both preview labels show the pictures just selected.
		actionEmblemPictureSelected();
		actionPlacementPictureSelected();

		try
		{
			Currency currency = null;
			if (null != et
					&& null != et.getCustomer())
			{
				currency = et.getCustomer().getCurrency();
				// The customer's currency is reloaded by ID to get its decimal count. Minimum and
				// maximum fraction digits are both set to it, so with 2 decimals a value of 12.5
				// is shown as 12.50.
				currency = (Currency)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(currency.getID(), Currency.class);
				// set the number format for the numeric field
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(currency.getDecimals());
				nf.setMinimumFractionDigits(currency.getDecimals());
				priceField.setNumberFormat(nf);
				if (settingEmblemsOnSalesNote == 1)
				{
					salesPrice.setNumberFormat(nf);
					// A sales price (kind 4) is looked up for today only when both product and
					// size are set; without them the field is disabled and marked not applicable.
					if (line.getProduct() != null &&
						line.getSizeDefinition() != null)
					{
						line.setCurrentPrice(
							4,
							ProxyAppServer.getInstance().getContractMgr().findPrice(
								4,
								line,
								ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis()))));
						salesPrice.setGenericPrice(line.getCurrentPrice(4));
					}
					salesPrice.setParentPO(line);
					if (line.getProduct() == null ||
						line.getSizeDefinition() == null)
					{
						salesPrice.setEnabled(false);
						salesPrice.setNotApplicable();	
					}
					lblCurrencyCode.setText(et.getCustomer().getCurrency().getCode());
				}
			}
			else if (settingEmblemsOnSalesNote == 1)
			{
				lblCurrencyCode.setText("");
			}
			// Lines with a product use the customer's specific price-list priority as of today,
			// for kind 7 on the piece price and kind 4 on the sales price. User-defined lines get
			// priority 0 for both.
			if (line.getProduct() != null)
			{
				priceField.setSpecificPriority(
					ProxyAppServer.getInstance().getContractMgr().getSpecificPriceListPriority(et.getCustomer().getID(), 7, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis()))));
				if (settingEmblemsOnSalesNote == 1)
				{
					salesPrice.setSpecificPriority(
						ProxyAppServer.getInstance().getContractMgr().getSpecificPriceListPriority(et.getCustomer().getID(), 4, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis()))));
				}
			}
			else
			{
				priceField.setSpecificPriority(0);
				// User-defined lines also get sales price priority 0.
				if (settingEmblemsOnSalesNote == 1)
				{
					salesPrice.setSpecificPriority(0);
				}
			}
			priceField.setAccessLevel(getAccessLevel());

			// A duplicated line drops the copied prices. This must happen before setParentPO below
			// so the price field is bound to the cleared line.
			if (getMode() == MODE_DUPLICATE)
			{
				line.setAllPrices(null);
			}
			priceField.setParentPO(line);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
		}
		
		// Lettering values are mapped only with the embroidery module. The embroidery tab is
		// disabled when the parent template is not an embroidery template, and enabled when there
		// is no template or it is one. The tab is found by its localized title, so it must match
		// the title used in jbInit.
		if(hasEMBROIDERY)
		{
			cbEmbroideryLettering.setSelected(line.isEmbroideryLettering());
			if(et != null && !et.isEmbroidery())
			{
				getTabbedPane().setEnabledAt(getTabbedPane().indexOfTab(res.getString("tabEmbroidery_Info")), false);
			}
			else
			{
				getTabbedPane().setEnabledAt(getTabbedPane().indexOfTab(res.getString("tabEmbroidery_Info")), true);	
			}
			txtLetteringLine1.setText(line.getEmbroideryLetteringLine1());
			txtLetteringLine2.setText(line.getEmbroideryLetteringLine2());
			txtLetteringLine3.setText(line.getEmbroideryLetteringLine3());
			enableOrDisableLetteringLines();
		}
		// The embroidery file, stitch, fee, palette and colour fields are mapped whether or not
		// the embroidery module is present.
		txtFilePathOriginal.setText(line.getEmbroideryFilePathOriginal());
		txtFilePathProduction.setText(line.getEmbroideryFilePathProduction());
		realStitchCount.setValue(line.getStitchCount());
		realSetupFee.setValue(line.getSetupFee());
		txtColorPalette.setText(line.getColorPalette());
		embroideryColorTable.populate(line.getEmbroideryColors());
		if(null != customer)
		{
			// The setup fee field is sized from the customer's invoice amount decimals: with 2
			// decimals it allows 7 characters and 2 fraction digits.
			int decs = customer.getCurrency().getInvoiceAmountDecimals();
			realSetupFee.setNoOfChars(5 + decs);
			realSetupFee.setFractionDigits(decs);
		}
	}


	
	private void enableOrDisableLetteringLines()
	{
		if(cbEmbroideryLettering.isSelected())
		{
			if (rbEmblemType.getSelectedValue() == 2) // embroidery is by NAME
			{
				txtLetteringLine1.setEnabled(false);
				txtLetteringLine1.setText(res.getString("CopiedFromWearer"));
				txtLetteringLine2.setEnabled(false);
				txtLetteringLine2.setText(""); 
				txtLetteringLine3.setEnabled(false);
				txtLetteringLine3.setText(""); 
			}
			else
			{
				txtLetteringLine1.setEnabled(getMode() != MODE_VIEW && ACCESS_FULL == getAccessLevel());
				if(null != currentObject)
				{
					txtLetteringLine1.setText(currentObject.getEmbroideryLetteringLine1());
					txtLetteringLine2.setText(currentObject.getEmbroideryLetteringLine2());
					txtLetteringLine3.setText(currentObject.getEmbroideryLetteringLine3());
				}
				else //new object
				{
					txtLetteringLine1.setText(""); 
				}
				txtLetteringLine2.setEnabled(getMode() != MODE_VIEW && ACCESS_FULL == getAccessLevel());
				txtLetteringLine3.setEnabled(getMode() != MODE_VIEW && ACCESS_FULL == getAccessLevel());
			}
		}
		else
		{
			txtLetteringLine1.setEnabled(false);
			txtLetteringLine1.setText(""); 
			txtLetteringLine2.setEnabled(false);
			txtLetteringLine2.setText(""); 
			txtLetteringLine3.setEnabled(false);
			txtLetteringLine3.setText(""); 
		}
	}
	
	
	/**
	* This method maps the values from the screen to the object which is visualized.
	* @param po Object which is visualized.
	*/
	protected void mapScreenToObject(PersistentObject po)
	{
		EmblemTemplateLine line = (EmblemTemplateLine) po;

		line.setEmblemType(rbEmblemType.getSelectedValue());
		line.setEmblemTemplate((EmblemTemplate) getParentObject());
		line.setProduct((Product) srfProduct.getPersistentObject());
		line.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
		line.setFabric((Fabric) cmbFabric.getSelectedItem());
		line.setFont((EmblemFont) cmbFont.getSelectedItem());
		line.setFontSize(spFontSize.getIntValue());
		line.setBkgColor((Color) cmbBackgroundColor.getSelectedItem());
		line.setTextColor((Color) cmbTextColor.getSelectedItem());
		line.setBorderColor((Color) cmbBorderColor.getSelectedItem());
		line.setDescription(txtDescription.getText());
		line.setPlacement((Placement) cmbPlacement.getSelectedItem());
		line.setAttachmentBy(cmbAttachmentBy.getSelectedIndex());
		line.setQtyPerGarment(sfQtyGarment.getIntValue());
		line.setEmblemImage((Image) cmbEmblemPicture.getSelectedItem());
		line.setPlacementImage((Image) cmbPlacementPicture.getSelectedItem());
		line.setEmbroideryFilePathOriginal(txtFilePathOriginal.getText());
		line.setEmbroideryFilePathProduction(txtFilePathProduction.getText());
		// The stitch count field has no fraction digits, and the cast drops any fractional part.
		line.setStitchCount((int)realStitchCount.getValue());
		line.setSetupFee(realSetupFee.getValue());
		line.setColorPalette(txtColorPalette.getText());
		// The colour rows are read from the table model's data array, so edits in the table reach
		// the line only here.
		line.setEmbroideryColors(embroideryColorTable.getTableModel().getDataArray());
		line.setEmbroideryLettering(cbEmbroideryLettering.isSelected());
		line.setEmbroideryLetteringLine1(txtLetteringLine1.getText());
		line.setEmbroideryLetteringLine2(txtLetteringLine2.getText());
		line.setEmbroideryLetteringLine3(txtLetteringLine3.getText());
			
		// Only the piece price is written here; the sales price reaches the line through
		// setCurrentPrice in the selection and mapping code.
		line.setPrice(priceField.getGenericPrice());
	}


	/**
	* This method loads a persistent object for this class EmblemTemplateLine
	* @return emblemTemplateLine return the object EmblemTemplateLine
	*/
	public PersistentObject load(long id) throws Exception
	{
		return ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplateLine(id);
	}

	/**
	* This method stores a persistent object for this class EmblemTemplateLine.
	*/
	public void store() throws Exception
	{
		ProxyAppServer.getInstance().getGarmentMgr().updateEmblemTemplateLine((EmblemTemplateLine) getCurrentObject());
	}

	/**
	* This method creates a persistent object for this class EmblemTemplateLine.
	*/
	public void create() throws Exception
	{
		EmblemTemplateLine po = (EmblemTemplateLine) getCurrentObject();
		// The server returns the new line's ID, which is written back so later stores update the
		// same record.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().addEmblemTemplateLine(po));
	}

	/**
	* This method removes a persistent object for this class EmblemTemplateLine.
	*/
	public void remove() throws Exception
	{
	}

	/**
	* Action executed after a size is selected.
	*/
	public void actionSizeSelected()
	{
		// Nothing happens until both a product and a size are chosen, because both are needed to
		// identify a price.
		if (srfProduct.getPersistentObject() == null
			|| cmbSizeDefinition.getSelectedItem() == null)
			return;

		try
		{
			// Product and size are written into the current line before the lookups, since
			// findPrice receives the line itself.
			currentObject.setProduct((Product) srfProduct.getPersistentObject());
			currentObject.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());

			// product and size are both needed to identify the price
			if (getMode() == MODE_ADD)
				currentObject.setCurrentPrice(7, ProxyAppServer.getInstance().getContractMgr().findPrice(7, currentObject, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis()))));
			priceField.setParentPO(currentObject);
			if (settingEmblemsOnSalesNote == 1)
			{
				// A failed sales price lookup is treated as no price. A found price enables the
				// field and is stored as the line's current kind 4 price. With no price, the field
				// is set to not applicable only when the specific priority is negative.
				salesPrice.setParentPO(currentObject);
				GenericPrice genericSalesPrice = null;
				try
				{
					genericSalesPrice = 
						ProxyAppServer.getInstance().getContractMgr().findPrice(
							4,
							currentObject,
							ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
					salesPrice.setGenericPrice(genericSalesPrice);
				}
				catch (Exception e)
				{
					// do nothing, if price not found, we get an exception
				}
				if (genericSalesPrice != null)
				{
					salesPrice.setEnabled(true);
					salesPrice.getParentPO().setCurrentPrice(
						4,
						genericSalesPrice);
				}
				else
				{
					// if a specific priority not set, display 'Not applicable'
					if (salesPrice.getSpecificPriority () < 0)
					{
						salesPrice.setEnabled(false);
						salesPrice.setNotApplicable();
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}


	/**
	* An action executed after the usser selected a Product.
	*/
	public void actionProductSelected()
	{
		// Handles both a product being picked and the search field being cleared.
		if (srfProduct.getPersistentObject() != null)
		{
			// The chosen size is remembered because refreshing the size list for the product
			// replaces its entries; it is reselected afterwards if still present.
			SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
			cmbSizeDefinition.refreshForEmblems(srfProduct.getPersistentObject().getID());
			cmbSizeDefinition.setSelectedItem(size);
			// The product is reloaded in full only when its ID differs from the cached one. If the
			// reload fails, the product object from the search field is kept.
			if (product == null || product.getID() != srfProduct.getPersistentObject().getID())
			{
				product = (Product) srfProduct.getPersistentObject();
				try
				{
					product = (Product) ProxyAppServer.getInstance().getProductMgr().getProduct(product.getID());
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
				}
			}
			// Picture, fabric, font and colours are copied from the product and its emblem
			// product, and the picture combo is locked so the line keeps the product's picture.
			cmbEmblemPicture.setSelectedItem(product.getImage());
			actionEmblemPictureSelected();
			cmbEmblemPicture.setEnabled(false);
			cmbFabric.setSelectedItem(product.getFabric());
			cmbFont.setSelectedItem(product.getEmblemProduct().getFont());
			cmbBackgroundColor.setSelectedItem(product.getColor());
			cmbTextColor.setSelectedItem(product.getEmblemProduct().getTextColor());
			cmbBorderColor.setSelectedItem(product.getEmblemProduct().getBorderColor());

			try
			{
				priceField.setSpecificPriority(
					ProxyAppServer.getInstance().getContractMgr().getSpecificPriceListPriority(
						customer.getID(), 7, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis()))));
				priceField.setParentPO(currentObject);
				if (settingEmblemsOnSalesNote == 1)
				{
					salesPrice.setSpecificPriority(
						ProxyAppServer.getInstance().getContractMgr().getSpecificPriceListPriority(
							customer.getID(), 4, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis()))));
					salesPrice.setParentPO(currentObject);
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
			// Unlike actionSizeSelected, the sales price stays enabled here only for a positive
			// specific priority; 0 or below marks it not applicable.
			if (settingEmblemsOnSalesNote == 1)
			{
				if (salesPrice.getSpecificPriority() > 0)
				{
					salesPrice.setEnabled(true);
				}
				else
				{
					salesPrice.setEnabled(false);
					salesPrice.setNotApplicable();
				}
			}
			// The emblem type follows the product, which the type group listener can use to
			// re-evaluate the lettering fields.
			rbEmblemType.setSelectedValue(product.getEmblemProduct().getEmblemType());
		}
		else
		{
			// With no product, the size list is reloaded without a product filter, the previous
			// size is kept when possible, and both price fields get priority 0.
			SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
			cmbSizeDefinition.refreshForEmblems();
			cmbSizeDefinition.setSelectedItem(size);
			cmbEmblemPicture.setEnabled(ACCESS_FULL == getAccessLevel());
			try
			{
				priceField.setSpecificPriority(0);
				priceField.setParentPO(currentObject);
				if (settingEmblemsOnSalesNote == 1)
				{
					salesPrice.setSpecificPriority(0);
					salesPrice.setParentPO(currentObject);
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
	}


	/**
	* Method executed when user change the image for the emblem
	*/
	protected void actionEmblemPictureSelected()
	{
		// The selected Image is reloaded by ID and its image data is turned into an icon. If the
		// reload fails, the combo's own item is used. A null selection clears the preview.
		if (cmbEmblemPicture.getSelectedItem() != null)
		{
			Image image = (Image) cmbEmblemPicture.getSelectedItem();
			try
			{
				image = (Image) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(image.getID(), Image.class);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
			ImageIcon imageIcon = new ImageIcon(image.getImageData());

			lblPaintEmblemPicture.setIcon(imageIcon);
		}
		else
		{
			lblPaintEmblemPicture.setIcon(null);
		}
	}


	/**
	* Method executed when user change the image for the placement
	*/
	protected void actionPlacementPictureSelected()
	{
		// Same flow as the emblem picture, for the placement preview.
		if (cmbPlacementPicture.getSelectedItem() != null)
		{
			Image image = (Image) cmbPlacementPicture.getSelectedItem();
			try
			{
				image = (Image) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(image.getID(), Image.class);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
			ImageIcon imageIcon = new ImageIcon(image.getImageData());

			lblPaintPlacementPicture.setIcon(imageIcon);
		}
		else
		{
			lblPaintPlacementPicture.setIcon(null);
		}
	}



	/**
	* This method initilaizes variables of component of the class
	* JEmblem. It apply also the localization of the lables of the fields. 
	* These labels that have been initialize will be use to indicate the value of the field.
	*/
	protected void initialize()
	{
		try
		{
			// A failed module check is treated as no embroidery lettering, without a message.
			hasEMBROIDERY = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "EMBROIDERYLETTERING"); 
		}
		catch(Exception ex)
		{
			hasEMBROIDERY = false;
		}
		// The defaults are set before each read so a failed read leaves 0 rather than an older
		// value.
		settingEmblemsOnSalesNote = 0;
		try
		{
			settingEmblemsOnSalesNote = ProxyAppServer.getInstance().getIntegerSettingValue("EMBLEMSONSALESNOTE");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		settingEmblemUniquePlacement = 0;
		try
		{
			settingEmblemUniquePlacement = ProxyAppServer.getInstance().getIntegerSettingValue("EMBLEMUNIQUEPLACEMENT");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		// Must be loaded before the radio group models below, whose constructors read their labels
		// from it.
		res = ABSResourceBundle.getBundle("EmblemTemplate_Res");

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSRedisplayField();
		txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCode.setLabelFor(txtCode);
		lblType = new JLabel();
		lblType.setText(res.getString("lblType_Text"));
		
		rbEmblemType = new EmblemTypeRBBtnGroup().createABSRBBtnGroup();
		
		// Any property change on the type group re-runs the lettering rules, for example switching
		// to type 2 locks the lines.
		rbEmblemType.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				enableOrDisableLetteringLines();
			}
		});
				
		lblDefinition = new JLabel();
		lblDefinition.setText(res.getString("lblDefinition_Text"));
		
		rbDefinition = new DefinitionRBBtnGroup().createABSRBBtnGroup();

		// Switches the form between predefined product and user-defined emblem.
		rbDefinition.addPropertyChangeListener(new DefinitionListener());
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		srfProduct = new JABSProductSearchField();

		srfProduct.setAllowedTypesOfMerchandize(4);
		srfProduct.setFilterForBusinessUnit(true);
		srfProduct.setType('B');

		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		// Each action on the product search field runs the product selection logic, including when
		// the field is cleared.
		srfProduct.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionProductSelected();
			}
		});
		srfProduct.getAccessibleContext().setAccessibleName(lblProduct.getText());
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setNotNull(true);
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		// A size change triggers the price lookups in actionSizeSelected.
		cmbSizeDefinition.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				actionSizeSelected();
			}
		});
		lblSize.setLabelFor(cmbSizeDefinition);
		lblFabric = new JLabel();
		lblFabric.setText(res.getString("lblFabric_Text"));
		cmbFabric = FabricComboBox.createComboBox();
		cmbFabric.setNotNull(true);
		cmbFabric.refreshForEmblem();
		cmbFabric.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD); 
		lblFabric.setLabelFor(cmbFabric);
		lblFont = new JLabel();
		lblFont.setText(res.getString("lblFont_Text"));
		cmbFont = EmblemFontComboBox.createComboBox();
		cmbFont.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD); 
		lblFont.setLabelFor(cmbFont);
		lblFontSize = new JLabel();
		lblFontSize.setText(res.getString("lblFont_Size"));
		spFontSize = new JABSSpinField();
		spFontSize.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD); 
		
		// Font size is limited to 1 through 999 in steps of 1.
		spFontSize.setMinMaxValues(1, 999);
		spFontSize.setSpinStep(1);

		lblFontSize.setLabelFor(spFontSize);
		lblColors = new JLabel();
		lblColors.setText(res.getString("lblColors_Text"));
		lblBackground = new JLabel();
		lblBackground.setText(res.getString("lblBackground_Text"));
		cmbBackgroundColor = ColorComboBox.createComboBox();
		cmbBackgroundColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD); 
		cmbBackgroundColor.refreshForEmblem();
		lblBackground.setLabelFor(cmbBackgroundColor);
		lblText = new JLabel();
		lblText.setText(res.getString("lblText_Text"));
		cmbTextColor = ColorComboBox.createComboBox();
		cmbTextColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD); 
		cmbTextColor.refreshForEmblem();
		lblText.setLabelFor(cmbTextColor);
		lblBorder = new JLabel();
		lblBorder.setText(res.getString("lblBorder_Text"));
		cmbBorderColor = ColorComboBox.createComboBox();
		cmbBorderColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD); 
		cmbBorderColor.refreshForEmblem();
		lblBorder.setLabelFor(cmbBorderColor);
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));
		txtDescription = new JABSStringTextField();
		txtDescription.setNoOfChars(80);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDescription.setLabelFor(txtDescription);
		lblPlacement = new JLabel();
		lblPlacement.setText(res.getString("lblPlacement_Text"));
		cmbPlacement = PlacementComboBox.createComboBox();
		cmbPlacement.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);		
		lblPlacement.setLabelFor(cmbPlacement);
		lblAttachmentBy = new JLabel();
		lblAttachmentBy.setText(res.getString("lblAttachmentBy_Text"));
		cmbAttachmentBy = new AttachmentByComboBox();
		cmbAttachmentBy.setNotNull(true);
		cmbAttachmentBy.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD); 
		lblAttachmentBy.setLabelFor(cmbAttachmentBy);
		lblQtyGarment = new JLabel();
		lblQtyGarment.setText(res.getString("lblQtyGarment_Text"));
		sfQtyGarment = new JABSSpinField();
		
		// Quantity per garment is limited to 1 through 99 and cannot be empty.
		sfQtyGarment.setMinMaxValues(1, 99);
		sfQtyGarment.setNotNull(true);

		sfQtyGarment.getAccessibleContext().setAccessibleName(lblQtyGarment.getText());
		lblPricePiece = new JLabel();
		lblPricePiece.setText(res.getString("lblPricePiece_Text"));
		// After the price dialog closes, the form is marked as changed so prices edited in the
		// dialog count as unsaved edits.
		priceField =
			new JGenericPriceField(7)
		{
			public void openDialog()
			{
				super.openDialog();
				JEmblem.this.setSomethingChanged(true);
			}
		};

		priceField.setParentTitle(res.getString("priceField_ParentTitle"));
		priceField.setNumberFormat(NumberFormat.getInstance());
		priceField.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		// Sales price widgets exist only with the setting at 1; otherwise they stay null and are
		// never laid out.
		if (settingEmblemsOnSalesNote == 1)
		{
			lblSalesPrice = new JLabel();
			lblSalesPrice.setText(res.getString("lblSalesPrice_Text"));
			salesPrice = new JGenericContractPriceField();
			salesPrice.setParentTitle(res.getString("priceField_ParentTitle"));
			salesPrice.setNumberFormat(NumberFormat.getInstance());
			salesPrice.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
			lblCurrencyCode = new JLabel();
		}
		lblEmblemPicture = new JLabel();
		lblEmblemPicture.setText(res.getString("lblEmblemPicture_Text"));

		cmbEmblemPicture = ImageComboBox.createComboBox(1);
		cmbEmblemPicture.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblEmblemPicture.setLabelFor(cmbEmblemPicture);
		cmbEmblemPicture.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionEmblemPictureSelected();
			}
		});

		lblPlacementPicture = new JLabel();
		lblPlacementPicture.setText(res.getString("lblEmblemPicture_Text"));

		cmbPlacementPicture = ImageComboBox.createComboBox(2);
		cmbPlacementPicture.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPlacementPicture.setLabelFor(cmbPlacementPicture);
		cmbPlacementPicture.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionPlacementPictureSelected();
			}
		});
		lblPaintEmblemPicture = new JABSScrollablePicture(null);
		lblPaintPlacementPicture = new JABSScrollablePicture(null);

		// The lettering widgets are created even without the module because the mapping methods
		// and enableOrDisableLetteringLines use them unconditionally.
		lblEmbroideryLettering = new JABSFaddingLabel();
		lblEmbroideryLettering.setText(res.getString("lblEmbroideryLettering"));
		cbEmbroideryLettering = new JABSCheckBox();
		cbEmbroideryLettering.setText(res.getString("lblEmbroideryLettering"));
		cbEmbroideryLettering.addItemListener(new java.awt.event.ItemListener() 
			{
				public void itemStateChanged(ItemEvent event) 
				{
					enableOrDisableLetteringLines();
				}
			}
		);
		txtLetteringLine1 = new JABSStringTextField();
		txtLetteringLine1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblLetteringLine2 = new JLabel();
		lblLetteringLine2.setText(res.getString("lblLetteringLine2"));
		txtLetteringLine2 = new JABSStringTextField();
		txtLetteringLine2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblLetteringLine3 = new JLabel();
		lblLetteringLine3.setText(res.getString("lblLetteringLine3"));
		txtLetteringLine3 = new JABSStringTextField();
		txtLetteringLine3.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblEmbroideryInfo = new JABSFaddingLabel();
		lblEmbroideryInfo.setText(res.getString("lblEmbroideryInfo"));

		lblFilePathOriginal = new JLabel();
		lblFilePathOriginal.setText(res.getString("lblFilePathOriginal_Text"));
		txtFilePathOriginal = new JABSStringTextField();
		lblFilePathOriginal.setLabelFor(txtFilePathOriginal);
		txtFilePathOriginal.setNotNull(false);
		txtFilePathOriginal.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Each chooser button writes the chosen path into its paired text field and starts
		// browsing in the user's home folder.
		btnChooseFileOriginal = new ABSFileChooserButton();
		btnChooseFileOriginal.setSyncronizeTextField(txtFilePathOriginal);
		btnChooseFileOriginal.setStartedLocation(System.getProperty("user.home"));
		btnChooseFileOriginal.setPreferredSize(new Dimension(20,20));
		btnChooseFileOriginal.setRetrievePath(true);
		btnChooseFileOriginal.setNoFilter();
		lblFilePathProduction = new JLabel();
		lblFilePathProduction.setText(res.getString("lblFilePathProduction_Text"));
		txtFilePathProduction = new JABSStringTextField();		
		lblFilePathProduction.setLabelFor(txtFilePathProduction);
		txtFilePathProduction.setNotNull(false);
		txtFilePathProduction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		btnChooseFileProduction = new ABSFileChooserButton();
		btnChooseFileProduction.setSyncronizeTextField(txtFilePathProduction);
		btnChooseFileProduction.setStartedLocation(System.getProperty("user.home"));
		btnChooseFileProduction.setPreferredSize(new Dimension(20,20));
		btnChooseFileProduction.setRetrievePath(true);
		btnChooseFileProduction.setNoFilter();
		
		lblStitchCount = new JLabel();
		lblStitchCount.setText(res.getString("lblStitchCount_Text"));
		realStitchCount = new JABSRealTextField();
		// Stitch counts are whole numbers of up to 7 characters.
		realStitchCount.setFractionDigits(0);
		realStitchCount.setNoOfChars(7);
		realStitchCount.setNotNull(true);
		lblStitchCount.setLabelFor(realStitchCount);
		
		lblSetupFee = new JLabel();
		lblSetupFee.setText(res.getString("lblSetupFee_Text"));
		// Fraction digits and width of the setup fee are set later in mapObjectToScreen from the
		// customer's currency.
		realSetupFee = new JABSRealTextField();
		realSetupFee.setNotNull(true);
		lblSetupFee.setLabelFor(realSetupFee);
		
		lblColorPalette = new JLabel();
		lblColorPalette.setText(res.getString("lblColorPalette_Text"));
		txtColorPalette = new JABSStringTextField();
		txtColorPalette.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblColorPalette.setLabelFor(txtColorPalette);
		embroideryColorTable = new EmbroideryColorTable(this);
		embroideryColorTable.setPreferredSize(new Dimension(558, 200));
		
		
		// Each open button gets the browser path from the properties file and the text field whose
		// file it opens.
		btnGoOriginal = new JABSOpenButton(getBrowserPath());
		btnGoOriginal.setPreferredSize(new Dimension(19,19));
		btnGoOriginal.setTextFieldForFile(txtFilePathOriginal);
		btnGoProduction = new JABSOpenButton(getBrowserPath());
		btnGoProduction.setPreferredSize(new Dimension(19,19));
		btnGoProduction.setTextFieldForFile(txtFilePathProduction);
	}


	/**
	* This method initurilizes the gui components of the current panel.
	* This step imply that the component must be instantiate before
	* in the method <code>initilaize</code>.
	*/
	protected void jbInit()
	{
		// initialize must run first so every widget and the two settings exist before layout.
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCustomer, 1, 1);
		gridBagPanel.addComponent(txtCustomer, 1, 2, 3, 1);
		gridBagPanel.addComponent(lblCode, 2, 1);
		gridBagPanel.addComponent(txtCode, 2, 2, 1, 1);
		
		ABSGridBagPanel tabEmblemDetails = new ABSGridBagPanel();

		tabEmblemDetails.addComponent(lblType, 1, 1);
		tabEmblemDetails.addComponent(rbEmblemType.getRBButton(1), 1, 2, 1, 1);
		tabEmblemDetails.addComponent(rbEmblemType.getRBButton(2), 1, 3, 1, 1);
		tabEmblemDetails.addFilledComponent(rbEmblemType.getRBButton(3), 1, 5, 2, 1, GridBagConstraints.HORIZONTAL);
		tabEmblemDetails.addComponent(lblDefinition, 2, 1);
		tabEmblemDetails.addComponent(rbDefinition.getRBButton(1), 2, 2, 1, 1);
		tabEmblemDetails.addComponent(rbDefinition.getRBButton(2), 3, 2, 1, 1);
		tabEmblemDetails.addComponent(lblProduct, 4, 1);
		tabEmblemDetails.addFilledComponent(srfProduct, 4, 2, 5, 1, GridBagConstraints.HORIZONTAL);
		tabEmblemDetails.addComponent(lblSize, 5, 1);
		tabEmblemDetails.addComponent(cmbSizeDefinition, 5, 2, 2, 1);
		tabEmblemDetails.addComponent(lblFabric, 6, 1);
		tabEmblemDetails.addComponent(cmbFabric, 6, 2, 2, 1);
		tabEmblemDetails.addComponent(lblFont, 7, 1);
		tabEmblemDetails.addComponent(cmbFont, 7, 2, 2, 1);
		tabEmblemDetails.addComponent(lblFontSize, 8, 1);
		tabEmblemDetails.addComponent(spFontSize, 8, 2);
		tabEmblemDetails.addComponent(lblColors, 5, 4, 1, 1);
		tabEmblemDetails.addComponent(lblBackground, 6, 4, 1, 1);
		tabEmblemDetails.addComponent(cmbBackgroundColor, 6, 5, 2, 1);
		tabEmblemDetails.addComponent(lblText, 7, 4, 1, 1);
		tabEmblemDetails.addComponent(cmbTextColor, 7, 5, 2, 1);
		tabEmblemDetails.addComponent(lblBorder, 8, 4, 1, 1);
		tabEmblemDetails.addComponent(cmbBorderColor, 8, 5, 2, 1);

		tabEmblemDetails.addComponent(lblDescription, 9, 1);
		tabEmblemDetails.addFilledComponent(txtDescription, 9, 2, 5, 1, GridBagConstraints.HORIZONTAL);
		
		tabEmblemDetails.addComponent(lblPlacement, 10, 1);
		tabEmblemDetails.addComponent(cmbPlacement, 10, 2, 2, 1);
		tabEmblemDetails.addComponent(lblAttachmentBy, 11, 1);
		tabEmblemDetails.addComponent(cmbAttachmentBy, 11, 2, 2, 1);
		tabEmblemDetails.addComponent(lblQtyGarment, 10, 4, 1, 1);
		tabEmblemDetails.addFilledComponent(sfQtyGarment, 10, 6, 1, 1, GridBagConstraints.HORIZONTAL);
		tabEmblemDetails.addComponent(lblPricePiece, 11, 4, 1, 1);
		tabEmblemDetails.addFilledComponent(priceField, 11, 5, 2, 1, GridBagConstraints.HORIZONTAL);
		if (settingEmblemsOnSalesNote == 1)
		{
			tabEmblemDetails.addComponent(lblSalesPrice, 12, 4, 1, 1);
			tabEmblemDetails.addFilledComponent(salesPrice, 12, 5, 2, 1, GridBagConstraints.HORIZONTAL);
			tabEmblemDetails.addComponent(lblCurrencyCode, 12, 7);
		}
		
		// Row counter for the embroidery panel, advanced by the post-increments. With the module,
		// the lettering block uses rows 1 to 5 and the original file path row is 6; without it,
		// that row is 1.
		int lineCounter = 1;
		ABSGridBagPanel embroideryInfoPanel = new ABSGridBagPanel();
		
		
		if(hasEMBROIDERY)
		{
			embroideryInfoPanel.addFilledComponent(lblEmbroideryLettering, lineCounter++, 1, 8,  1, GridBagConstraints.HORIZONTAL);
			embroideryInfoPanel.addComponent(cbEmbroideryLettering, lineCounter, 1);
			embroideryInfoPanel.addComponent(txtLetteringLine1, lineCounter++, 2, 4,  1);
			embroideryInfoPanel.addAnchoredComponent(lblLetteringLine2, lineCounter, 1,  GridBagConstraints.EAST);
			embroideryInfoPanel.addComponent(txtLetteringLine2, lineCounter++, 2, 4,  1);
			embroideryInfoPanel.addAnchoredComponent(lblLetteringLine3, lineCounter, 1,  GridBagConstraints.EAST);
			embroideryInfoPanel.addComponent(txtLetteringLine3, lineCounter++, 2, 4,  1);
			
			embroideryInfoPanel.addFilledComponent(lblEmbroideryInfo, lineCounter++, 1, 8,  1,GridBagConstraints.HORIZONTAL);
		}
		embroideryInfoPanel.addComponent(lblFilePathOriginal, lineCounter, 1);
		embroideryInfoPanel.addComponent(txtFilePathOriginal, lineCounter, 2, 4,  1);
		embroideryInfoPanel.addComponent(btnChooseFileOriginal, lineCounter, 6);
		embroideryInfoPanel.addComponent(btnGoOriginal, lineCounter, 7);
		JLabel fillerlbl = new JLabel();
		fillerlbl.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		embroideryInfoPanel.addFilledComponent(fillerlbl, lineCounter++, 8);
		embroideryInfoPanel.addComponent(lblFilePathProduction, lineCounter, 1);
		embroideryInfoPanel.addComponent(txtFilePathProduction, lineCounter, 2, 4,  1);
		embroideryInfoPanel.addComponent(btnChooseFileProduction, lineCounter, 6);
		embroideryInfoPanel.addComponent(btnGoProduction, lineCounter, 7);
		JLabel fillerlbl2 = new JLabel();
		fillerlbl2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		embroideryInfoPanel.addFilledComponent(fillerlbl2, lineCounter++, 8);
		
		embroideryInfoPanel.addComponent(lblStitchCount, lineCounter, 1);
		embroideryInfoPanel.addComponent(realStitchCount, lineCounter, 2);
		JLabel filler = new JLabel();
		filler.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		embroideryInfoPanel.addFilledComponent(filler, lineCounter, 3);
		embroideryInfoPanel.addComponent(lblSetupFee, lineCounter, 4);
		embroideryInfoPanel.addComponent(realSetupFee, lineCounter++ , 5);		
		embroideryInfoPanel.addComponent(lblColorPalette, lineCounter, 1);
		embroideryInfoPanel.addComponent(txtColorPalette, lineCounter, 2, 4,  1);
		
	
		JPanel embroideryInfoNorth = new JPanel(new BorderLayout());
		embroideryInfoNorth.add(embroideryInfoPanel,BorderLayout.NORTH);
		
		JPanel tabEmbroideryInfo = new JPanel(new BorderLayout());
		tabEmbroideryInfo.add(embroideryInfoNorth, BorderLayout.NORTH);
		// Added without a constraint, so the colour table takes the centre of the BorderLayout and
		// fills the space left under the fields.
		tabEmbroideryInfo.add(embroideryColorTable);
		
		
		
		JPanel detailsWestPanel = new JPanel(new BorderLayout());
		JPanel detailsNorthPanel = new JPanel(new BorderLayout());
		detailsWestPanel.add(tabEmblemDetails, BorderLayout.WEST);
		detailsNorthPanel.add(detailsWestPanel, BorderLayout.NORTH);
		
		// Tabs are added in this order: details, embroidery info, emblem picture, placement
		// picture. The emblem picture panel is built before the embroidery tab is added.
		mainPanel = new JTabbedPane();
		mainPanel.addTab(res.getString("tabEmblem_Details"), detailsNorthPanel);

		
		JPanel tabEmblemPicture = new JPanel(new BorderLayout());
		ABSGridBagPanel emblemPicturePanel = new ABSGridBagPanel();
		
		emblemPicturePanel.addComponent(lblEmblemPicture, 1, 1);
		emblemPicturePanel.addComponent(cmbEmblemPicture, 1, 2, 4, 1);
		
		JScrollPane scrollPane = new JScrollPane(lblPaintEmblemPicture);
		scrollPane.setPreferredSize(new Dimension(500, 300));
		
		emblemPicturePanel.addFilledComponent(scrollPane, 2, 1, 5, 10, GridBagConstraints.BOTH);
		tabEmblemPicture.add(emblemPicturePanel, BorderLayout.WEST);
		mainPanel.addTab(res.getString("tabEmbroidery_Info"), tabEmbroideryInfo);
		mainPanel.addTab(res.getString("tabEmblem_Picture"), tabEmblemPicture);
		
		JPanel tabPlacementPicture = new JPanel(new BorderLayout());
		ABSGridBagPanel placementPicturePanel = new ABSGridBagPanel();

		placementPicturePanel.addComponent(lblPlacementPicture, 1, 1);
		placementPicturePanel.addComponent(cmbPlacementPicture, 1, 2, 4, 1);
		
		JScrollPane scrollPane2 = new JScrollPane(lblPaintPlacementPicture);
		scrollPane2.setPreferredSize(new Dimension(500, 300));
		
		placementPicturePanel.addFilledComponent(scrollPane2, 2, 1, 5, 10, GridBagConstraints.BOTH);
		tabPlacementPicture.add(placementPicturePanel, BorderLayout.WEST);
		mainPanel.addTab(res.getString("tabPlacement_Picture"), tabPlacementPicture);



		setLayout(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(gridBagPanel, BorderLayout.WEST);
		add(northPanel, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	* ABSRBBtnGroupModel to show the Emblem Type option buttons
	*/
	protected class EmblemTypeRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * Emblem type values 1, 2 and 3; value 2 is the case enableOrDisableLetteringLines treats
		 * as lettering copied from the wearer.
		 */
		EmblemTypeRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("lblCompany");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblName");
			optionValues[2] = 3;
			optionText[2] = res.getString("lblOther_Not_Defined");
		}
	}

	/**
	* ABSRBBtnGroupModel to show if user wants a predefined emblem product or a self emblem
	*/
	protected class DefinitionRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * Values 1 (predefined product) and 2 (user-defined) are the numbers tested in
		 * mapObjectToScreen and DefinitionListener.
		 */
		DefinitionRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("lblPredefined_Product");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblUser_Defined");
		}
	}


	/**
	* Listener for the Definition radio button
	*/
	private class DefinitionListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Reacts only to events whose source is the definition group.
			if (evt.getSource() == rbDefinition)
			{
				switch (rbDefinition.getSelectedValue())
				{
					case 1 : // predefined product
					{
						// Predefined: the product becomes mandatory and editable with full access,
						// while fabric, font, size, colours and emblem type are locked because
						// they come from the product.
						srfProduct.setEnabled(ACCESS_FULL == getAccessLevel());
						srfProduct.setNotNull(true);
						cmbFabric.setEnabled(false);
						cmbFont.setEnabled(false);
						// refresh sizedefinition contained by the product
						// otherwise the product and size cannot match in the emblem template line.
						cmbSizeDefinition.refreshForEmblems(srfProduct.getSelectedProduct() == null ? 0 : srfProduct.getSelectedProduct().getID());
						spFontSize.setEnabled(false);
						cmbBackgroundColor.setEnabled(false);
						cmbTextColor.setEnabled(false);
						cmbBorderColor.setEnabled(false);
						rbEmblemType.setEnabled(false);
						break;
					}
					case 2 : // user defined
					{
						// User-defined: the product is cleared and actionProductSelected runs so
						// the size list, picture combo and price priorities are reset. The
						// appearance fields unlock with full access, and the sales price is marked
						// not applicable.
						srfProduct.setEnabled(false);
						srfProduct.setNotNull(false);
						srfProduct.setPersistentObject(null);
						actionProductSelected();
						cmbFabric.setEnabled(ACCESS_FULL == getAccessLevel());
						cmbFont.setEnabled(ACCESS_FULL == getAccessLevel());
						spFontSize.setEnabled(ACCESS_FULL == getAccessLevel());
						cmbBackgroundColor.setEnabled(ACCESS_FULL == getAccessLevel());
						cmbTextColor.setEnabled(ACCESS_FULL == getAccessLevel());
						cmbBorderColor.setEnabled(ACCESS_FULL == getAccessLevel());

						if (settingEmblemsOnSalesNote == 1)
						{
							salesPrice.setEnabled(false);
							salesPrice.setNotApplicable();	
						}
						rbEmblemType.setEnabled(true);
						break;
					}
				}
			}
		}
	}


	/**
	* Attachment By 		<ul>
	*  Internal Value: 0					Resource key: lblUnknown	<br>
	*  Internal Value: 1					Resource key: lblLocal_stockroom	<br>
	*  Internal Value: 2					Resource key: lblCentral_stockroom	<br>
	*  Internal Value: 3					Resource key: lblSupplier	<br>
	*  Internal Value: 4					Resource key: lblStocked	<br>
	*  </ul>
	*/
	public class AttachmentByComboBox extends JABSOneColumnComboBox
	{
		/**
		 * Bundle of this combo, loaded in refresh.
		 */
		ABSResourceBundle 		res ;

		// Constructors AttachmentByComboBox
		public AttachmentByComboBox()
		{
			super();
		}

		public AttachmentByComboBox(DefaultComboBoxModel defTableModel)
		{
			super(defTableModel);
		}

		/**
		* Falls back to the first entry when the index is out of range.
		*/
		public void setSelectedIndex(int anIndex)
		{
			// For example, with five entries an index of 7 or -2 selects entry 0, while -1 is
			// passed through unchanged.
			if (anIndex < -1 ||
				anIndex >= dataModel.getSize())
				super.setSelectedIndex(0); // is set 1st available entry
			else
				super.setSelectedIndex(anIndex);
		}


		/**
		 * Builds five entries whose element values equal their positions. The selected index
		 * therefore equals the stored attachment value that the mapping methods pass through
		 * setSelectedIndex and getSelectedIndex.
		 */
		protected void refresh()
		{
			// Retrieve res bundle
			res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
			String settingValue = "";

			int numberOfElements = 5;

			DefaultComboBoxModel cmbModel =	new DefaultComboBoxModel();
			elements = new Object[numberOfElements];
			elementsText = new String[numberOfElements];

			elements[0] = new Integer(0);
			elementsText[0] = res.getString("lblUnknown");
			cmbModel.addElement(elementsText[0]);
			elements[1] = new Integer(1);
			elementsText[1] = res.getString("lblLocal_stockroom");
			cmbModel.addElement(elementsText[1]);
			elements[2] = new Integer(2);
			elementsText[2] = res.getString("lblCentral_stockroom");
			cmbModel.addElement(elementsText[2]);
			elements[3] = new Integer(3);
			elementsText[3] = res.getString("lblSupplier");
			cmbModel.addElement(elementsText[3]);
			elements[4] = new Integer(4);
			elementsText[4] = res.getString("lblStocked");
			cmbModel.addElement(elementsText[4]);


			setModel(cmbModel);
		}
	}


	/**
	* Called to validate all input before saving data
	*/
	 protected boolean validateObject()
	 {
	 	// Each check stops at the first failure and returns false after showing its message.
	 	if (false == super.validateObject())
	 		return false;
	 	
	 	// Both embroidery file paths are limited to 60 characters.
	 	if(60 < txtFilePathOriginal.getText().length())
	 	{
	 		JOptionPane.showMessageDialog(this, res.getString("lblFilePathOriginal_Text") + " " + res.getString("at_most_60"));
	 		return false;
	 	}
	 	if(60 < txtFilePathProduction.getText().length())
	 	{
	 		JOptionPane.showMessageDialog(this, res.getString("lblFilePathProduction_Text")+ " "+res.getString("must have at most 60 chars"));
	 		return false;
	 	}
		if(txtLetteringLine1.isEnabled() && (null == txtLetteringLine1.getText()  || 0 == txtLetteringLine1.getText().length()))
		{
			JOptionPane.showMessageDialog(this, res.getString("msgLetteringLine1Mandatory"));
			return false;
		}
	 	// Only a warning: the message is shown when the customer has no pre-charge, but validation
	 	// still returns true.
	 	if (!customer.isChargePreCharge() && priceField.getText() != null)
	 	{
	 		JOptionPane.showMessageDialog(this, 
	 					res.getString("msgEmblemNotCharge") + " " + 
	 					customer.getNumber() + " " + res.getString("msgCustPrepCharge_notChecked"));
	 	}
	 	
	 	 return true;
	}
	 
	 private JTabbedPane getTabbedPane()
	 {
		 return mainPanel;
	 }
	 
	 /**
	  * Reads BrowserPath from the property file named by MainFrame. If loading fails with an
	  * IOException, the property is read from the unloaded properties object.
	  */
	 private String getBrowserPath()
	 {
		 ABSProperties prop = new ABSProperties();
    	try
    	{
    		MainFrame.getInstance();
			prop.load(MainFrame.getPropertyFileName());
    	}
    	catch(java.io.IOException e)
    	{
    		//just use default value
    	}
    	return prop.getProperty("BrowserPath");
	 }
	 
}
