/*
 * Shows the product side of a contract: a header of compliancy labels for the billing, pricing,
 * logistics and miscellaneous attribute groups, optional budget protection and image care labels,
 * and a product table for the parent contract. jbInit reads three module flags before building
 * widgets, since those flags decide which optional widgets are created and added, and every later
 * use of them checks the same flag. mapObjectToScreen works from the parent contract rather than
 * the passed record: it fills the table and asks the contract manager for each label's compliancy
 * data. The one value edited here, whether products outside the contract are allowed, is written
 * onto the parent contract and sent by store through the product manager.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.IContractFields;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.garment.JABSCompliancyPlpcBudgetProtectionField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JContractComponentsProducts extends JAbsPresentationObjectForCompliency<ContractProduct> {
	
	private ABSResourceBundle res;

	/**
	 * Lists the parent contract's products. It is created in initialize with this page and given
	 * the contract on every mapObjectToScreen.
	 */
	private ContractProductsTable contractProductsTable;

	// ///////////////////////////////////
	// presentation objects
	private JABSFaddingLabel flProductsCommonCompliancy; 

	/**
	 * Each label is linked to a compliancy widget for its attribute group and is refreshed from
	 * server data in refreshCommonProductsButtonsCompliancy.
	 */
	private JABSCompliancyLabel billingButton;
	private JABSCompliancyLabel pricingButton;
	private JABSCompliancyLabel logisticsButton;
	private JABSCompliancyLabel miscellaneousButton;
	private JABSCompliancyLabel budgetProtectionButton;
	private JABSCompliancyLabel imageCareButton;
	
	private JLabel lblProducts; 
	private JABSCheckBox cbAllowProductsNotInContract; 

	// ///////////////////////////////////
	// system settings, modules
	private boolean hasRouteAssistantContract;
	/**
	 * The module flags are set once in retrieveSystemSettingsAndModules and stay false if a check
	 * fails. The optional widgets exist only when their flag is true and are null otherwise.
	 */
	private boolean hasBudgetProtection;
	private boolean hasImageCare;

	/** {@inheritDoc} */
	@Override
	protected void jbInit() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}

		// Flags come before widgets because initialize creates the budget protection label, the
		// image care label and the allow check box only when their module is present.
		retrieveSystemSettingsAndModules();
		initialize();

		JPanel headerPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel headerGridBagPanel = new ABSGridBagPanel();

		// Row 1 holds the heading and row 2 a left-aligned flow of labels; optional labels join
		// the flow only with their module.
		int line = 1;
		headerGridBagPanel.addFilledComponent(flProductsCommonCompliancy, line++, 1, 4, 1, 2);

		JPanel panelCompliancyLabels = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelCompliancyLabels.add(billingButton);
		panelCompliancyLabels.add(pricingButton);
		panelCompliancyLabels.add(logisticsButton);
		panelCompliancyLabels.add(miscellaneousButton);
		if (hasBudgetProtection) {
			panelCompliancyLabels.add(budgetProtectionButton);
		}
		if (hasImageCare) {
			panelCompliancyLabels.add(imageCareButton);			
		}
		panelCompliancyLabels.add(lblProducts);
		if (hasRouteAssistantContract) {
			panelCompliancyLabels.add(cbAllowProductsNotInContract);
		}
		headerGridBagPanel.addComponent(panelCompliancyLabels, line++, 1);
		headerPanel.add(headerGridBagPanel, BorderLayout.WEST);

		setLayout(new BorderLayout());
		// Only the grid panel goes north; the product table fills the centre and takes any extra
		// height.
		add(headerGridBagPanel, BorderLayout.NORTH);
		add(contractProductsTable, BorderLayout.CENTER);
	}

	private void initialize() {
		
		flProductsCommonCompliancy = new JABSFaddingLabel();
		flProductsCommonCompliancy.setText(res.getString("lblProductsCommonCompliancy"));
		
		/////////////////////
		billingButton = new JABSCompliancyLabel(res.getString("lblBilling"));
		billingButton.setName("billingButton");
		billingButton.setSize(new Dimension(100, 10));
			
		// The group widget is kept only as the label's compliancy target and is not placed in the
		// layout. Each group widget gets its own attribute group number.
		JABSCompliancyContractAttributes srfBillingCompliancyAttributes = new JABSCompliancyContractAttributes(IContractFields.FIELDS.billingGroup.getName());
		srfBillingCompliancyAttributes.setContractAttributeGroupNumber(10);
		srfBillingCompliancyAttributes.setLabelText(res.getString("lblBilling"));
		billingButton.setCompliancyLabelFor(srfBillingCompliancyAttributes);
		
		/////////////////////
		pricingButton = new JABSCompliancyLabel(res.getString("lblPricing"));
		pricingButton.setName("pricingButton");
		pricingButton.setSize(new Dimension(100, 10));
			
		JABSCompliancyContractAttributes srfPricingCompliancyAttributes = new JABSCompliancyContractAttributes(IContractFields.FIELDS.pricingGroup.getName());
		srfPricingCompliancyAttributes.setContractAttributeGroupNumber(11);
		srfPricingCompliancyAttributes.setLabelText(res.getString("lblPricing"));
		pricingButton.setCompliancyLabelFor(srfPricingCompliancyAttributes);
		
		/////////////////////
		logisticsButton = new JABSCompliancyLabel(res.getString("lblLogistics"));
		logisticsButton.setName("logisticsButton");
		logisticsButton.setSize(new Dimension(100, 10));
		
		JABSCompliancyContractAttributes srfLogisticsCompliancyAttributes = new JABSCompliancyContractAttributes(IContractFields.FIELDS.logisticsGroup.getName());
		srfLogisticsCompliancyAttributes.setContractAttributeGroupNumber(12);
		srfLogisticsCompliancyAttributes.setLabelText(res.getString("lblLogistics"));
		logisticsButton.setCompliancyLabelFor(srfLogisticsCompliancyAttributes);
		
		/////////////////////
		miscellaneousButton = new JABSCompliancyLabel(res.getString("lblMiscellaneous"));
		miscellaneousButton.setName("miscellaneousButton");
		miscellaneousButton.setSize(new Dimension(100, 10));
			
		JABSCompliancyContractAttributes srfMiscellaneousCompliancyAttributes = new JABSCompliancyContractAttributes(IContractFields.FIELDS.miscellaneousGroup.getName());
		srfMiscellaneousCompliancyAttributes.setContractAttributeGroupNumber(13);
		srfMiscellaneousCompliancyAttributes.setLabelText(res.getString("lblMiscellaneous"));
		miscellaneousButton.setCompliancyLabelFor(srfMiscellaneousCompliancyAttributes);

		/////////////////////		
		addInsuranceButton();
		
		/////////////////////
		lblProducts = new JLabel(res.getString("lblProducts"));
		lblProducts.setSize(new Dimension(100, 10));
		
		if (hasRouteAssistantContract) {
			cbAllowProductsNotInContract = new JABSCheckBox();
			cbAllowProductsNotInContract.setText(res.getString("cbAllowProductsNotInContract"));
		}
		
		
		contractProductsTable = new ContractProductsTable(this);
	}
	
	
	/**
	 * Creates the budget protection and image care labels, each with its compliancy widget, only
	 * for the modules that are present. The budget protection widget also receives this page.
	 */
	private void addInsuranceButton() {
		
		if (hasBudgetProtection) {
			budgetProtectionButton = new JABSCompliancyLabel(res.getString("lblBudgetProtection"));
			budgetProtectionButton.setName("budgetProtectionButton");
			budgetProtectionButton.setSize(new Dimension(100, 10));
		
			JABSCompliancyPlpcBudgetProtectionField budgetProtectionField = new JABSCompliancyPlpcBudgetProtectionField(this, IContractFields.FIELDS.budgetProtectionGroup.getName());
			budgetProtectionField.setLabelText(res.getString("lblBudgetProtection"));
			budgetProtectionButton.setCompliancyLabelFor(budgetProtectionField);	
		}
		
		
		if (hasImageCare) {
			imageCareButton = new JABSCompliancyLabel(res.getString("lblImageCare"));
			imageCareButton.setName("imageCareButton");
			imageCareButton.setSize(new Dimension(100, 10));
		
			JABSCompliancyImageCare imageCareField = new JABSCompliancyImageCare(IContractFields.FIELDS.imageCareGroup.getName());
			imageCareField.setLabelText(res.getString("lblImageCare"));
			imageCareButton.setCompliancyLabelFor(imageCareField);	
		}
		
	}

	/** {@inheritDoc} */
	@Override
	protected void mapObjectToScreen(ContractProduct po) {
		
		// The passed record is not used; the data come from the parent contract. The parent page
		// must be a JContract for the cast to succeed.
		Contract contract = (Contract) getParentObject();
		// Kept in the inherited delegate field so each label refresh below can use it.
		delegate = ((JContract) getParentPresObj()).getCompliancyDelegate();
		
		if (hasRouteAssistantContract) {
			// The allow check box is disabled for contracts of category 4, but it still shows the
			// contract's stored setting.
			cbAllowProductsNotInContract.setEnabled(contract.getCategory() != 4);
			cbAllowProductsNotInContract.setSelected(contract.isAllowNonContractProducts());	
		}
		
		contractProductsTable.setContract(contract);
		// The table needs the contract set before populate reads it.
		contractProductsTable.populate();
		
		refreshCommonProductsButtonsCompliancy(contract);
	}

	/**
	 * Each label first gets the delegate and then data loaded by contract id. All the calls run in
	 * one try block, so a ServerArchipelException from one of them stops the labels after it from
	 * refreshing. The error is only logged and the page still opens.
	 */
	private void refreshCommonProductsButtonsCompliancy(Contract contract) {
		
		try {

			billingButton.setDelegate(delegate);
			billingButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductBillingCompliancy(contract.getID()));

			pricingButton.setDelegate(delegate);
			pricingButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCommonProductsPricingCompliancy(contract.getID()));
			
			logisticsButton.setDelegate(delegate);
			logisticsButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductLogisticsCompliancy(contract.getID()));
				
			miscellaneousButton.setDelegate(delegate);
			miscellaneousButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductMiscellaneousCompliancy(contract.getID()));
				
			if (hasBudgetProtection) {
				budgetProtectionButton.setDelegate(delegate);
				budgetProtectionButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductBudgetProtection(contract.getID()));	
			}				

			if (hasImageCare) {
				imageCareButton.setDelegate(delegate);
				imageCareButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductImageCare(contract.getID()));	
			}				
		} catch (ServerArchipelException e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	

	/** {@inheritDoc} */
	@Override
	protected void mapScreenToObject(ContractProduct po) {
		
		// Writes onto the parent contract, not onto the record; without the module nothing
		// changes.
		if (hasRouteAssistantContract) {
			((Contract) getParentObject()).setAllowNonContractProducts(cbAllowProductsNotInContract.isSelected());
		}
	}
	
	/**
	 * The page has no record of its own: it shows the products of its parent contract, so its record is
	 * a contract product of that contract that names no product.
	 */
	@Override
	public PersistentObject load(long id) {
		// The id is ignored; the record is rebuilt from the parent each time.
		ContractProduct contractProducts = new ContractProduct();
		contractProducts.setContract((Contract) getParentObject());
		return contractProducts;
	}

	/**
	 * Store.
	 * 
	 * @throws Exception
	 *             on error.
	 */
	@Override
	public void store() throws Exception {
		
		getCurrentObject();
		
		// Without the route assistant module store saves nothing. With it, only the contract id
		// and the allow flag are sent.
		if (hasRouteAssistantContract) {
			Contract contract = (Contract) getParentObject();
			ProxyAppServer.getInstance().getProductMgr().updateContractForComponentsProducts(contract.getID(), contract.isAllowNonContractProducts());
		}
	}
	
	
	/**
	 * Each module is checked in its own try block, so a failed lookup leaves only that flag false.
	 * The failure is logged with an empty message and does not stop the other checks. All three
	 * checks use the plant code of the current business unit.
	 */
	private void retrieveSystemSettingsAndModules() {
		
		try {
			hasRouteAssistantContract = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTCONTRACT");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
		try {
			hasBudgetProtection = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}

		try {
			hasImageCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
	}
	
	
}
