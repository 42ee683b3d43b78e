/*
 * Edits the budget protection of one contract product: four garment protection checkboxes with
 * their prices, plus a compliancy label. mapObjectToScreen takes the parent ContractProduct,
 * builds a compliancy delegate, works out the compliancy rule and customer data, wraps the product
 * in a ProductListPerCustomer and loads the contract-level protection. It then configures the
 * BudgetProtectionContractControls from all of these. A checkbox is enabled only for a garment
 * product whose contract allows that protection. mapScreenToObject writes the choices back under
 * the contract product's id, validateObject demands a price for every selected box, and
 * persistence goes through the contract manager.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductBgProtection;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSProductCompliancyLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class JContractProductBudgetProtection extends JAbsPresentationObjectForCompliency<ContractProductBgProtection> {

	private transient ABSResourceBundle res, resBudgetProtection;
	private transient ContractProductPanel contractProductPanel;
	private JABSProductCompliancyLabel compliancyLabelBudgetProtection;
	private JABSFaddingLabel flBudgetProtectionSettings;
	private BudgetProtectionContractControls plpcBudgetProtectionField;
	private CompliancyDelegate compliancyDelegate;
	/**
	 * Rebuilt on each calculateCompliancy call and holds a single entry for the budget protection
	 * field.
	 */
	private List<ContractCompliancy> contractCompliancyList = null;
	/**
	 * Starts at 999 and is replaced by the server's value in add mode; if that lookup fails, the
	 * previous value is kept.
	 */
	private int commonProductCompliancy = 999;

	public JContractProductBudgetProtection() {
		super();
		setCurrentObject(new ContractProductBgProtection());
	}
	/**
	 * @param dataEntryFormIC
	 */
	public JContractProductBudgetProtection(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setCurrentObject(new ContractProductBgProtection());
	}

	protected void jbInit() {
		// The bundles are loaded only once; initialize reads res, so they must be loaded before it
		// runs.
		if (res == null) {
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}
		if (resBudgetProtection == null) {
		 resBudgetProtection = ABSResourceBundle.getBundle("BudgetProtection_Res");
		}
	
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		int index =1;

		ABSGridBagPanel myPanel = new ABSGridBagPanel();
		// The header grid uses row 1 for the contract, row 2 for the product and start date, and
		// row 3 for size, finishing method and end date, with the labels in column 4 and the dates
		// in column 5.
		myPanel.addComponent(contractProductPanel.lblContract, index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtContract, index++, 2, 2, 1);
		myPanel.addComponent(contractProductPanel.lblProduct, index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtProduct, index, 2, 2, 1);
		myPanel.addComponent(contractProductPanel.lblStartDate, index, 4,1, 1);
		myPanel.addComponent(contractProductPanel.dfStartDate, index++, 5, 1, 1);
		myPanel.addComponent(contractProductPanel.lblSizeFinishingMethod, index, 1,1, 1);
		myPanel.addComponent(contractProductPanel.txtSize, index, 2,  1, 1);
		myPanel.addComponent(contractProductPanel.txtFinishingMethod, index, 3, 1, 1);
		myPanel.addComponent(contractProductPanel.lblEndDate, index, 4, 1, 1);
		myPanel.addComponent(contractProductPanel.dfEndDate, index, 5, 1, 1);
		
		// The row counter restarts for the outer grid, which stacks the header, the settings label
		// and the protection controls.
		index=1;
		gridBagPanel.addComponent(myPanel,index++,1,5,1);
		gridBagPanel.addFilledComponent(flBudgetProtectionSettings, index++, 1, 5, 1,2);
		gridBagPanel.addComponent(plpcBudgetProtectionField, index++, 1, 5, 1);
		setLayout(new BorderLayout());
		add(gridBagPanel,BorderLayout.NORTH);
	}
	
	private void initialize() {
		// Every call builds a new set of components, so initialize runs once, from jbInit.
		contractProductPanel = new ContractProductPanel();
		compliancyLabelBudgetProtection = new JABSProductCompliancyLabel();
		compliancyLabelBudgetProtection.setOpaque(true);
		compliancyLabelBudgetProtection.setBackground(ABSStyleProperties.freshBlue);
		compliancyLabelBudgetProtection.setName("compliancyLabelBudgetProtection");
		
		flBudgetProtectionSettings = new JABSFaddingLabel();
		flBudgetProtectionSettings.setText(res.getString("flBudgetProtectionSettings"));
		flBudgetProtectionSettings.getWestPanel().add(compliancyLabelBudgetProtection);
		
		plpcBudgetProtectionField = new BudgetProtectionContractControls(IContractFields.FIELDS.plpcBudgetProtectionField.getName(),IContractFields.FIELDS.plpcBudgetProtectionField.getName());
		plpcBudgetProtectionField.setLabelText(res.getString("lblBudgetProtection"));
		// Binds the label to the control so the label can show that field's compliancy.
		compliancyLabelBudgetProtection.setCompliancyLabelFor(plpcBudgetProtectionField);
	}

	@Override
	protected void mapObjectToScreen(ContractProductBgProtection po) {
		ContractProduct cp = (ContractProduct) this.getParentObject();
		// With no object or parent, or a negative parent id, only the protection controls are
		// cleared, and the header keeps whatever it showed before.
		if (po == null || cp == null || cp.getID() < 0) {
			plpcBudgetProtectionField.clearFields();
			return;
		}
		contractProductPanel.mapObjectToPanel(cp);
		// The delegate must exist before calculateCompliancy, which passes the customer data into
		// it.
		initCompliancyDelegate(cp);
		calculateCompliancy(cp,po);
		// The list is set after calculateCompliancy, which rebuilds it.
		compliancyDelegate.setContractCompliancyList(contractCompliancyList);
		// Registering the delegate also collects the compliancy labels, so refreshCompliancy sees
		// this state.
		setCompliancyDelegate(compliancyDelegate);
		compliancyLabelBudgetProtection.refreshCompliancy();

		// Build a product list entry from the contract product
		ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
		dummyPLPC.setProduct(cp.getProduct());
		dummyPLPC.setSizeDefinition(cp.getSizeDefinition());
		dummyPLPC.setFinishingMethod(cp.getFinishingMethod());
		dummyPLPC.setDateActive(cp.getStartDate());
		dummyPLPC.setDateInactive(cp.getEndDate());
		ContractComponentBgProtection contractBgProtection = null;
		try {
			// Contract-level protection is keyed by the contract id; if the load fails it stays
			// null and enableProtection disables every checkbox.
			contractBgProtection = (ContractComponentBgProtection) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(cp.getContract().getID(),
					ContractComponentBgProtection.class);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}

		plpcBudgetProtectionField.setContract(cp.getContract());
		plpcBudgetProtectionField.setContractBudgetProtection(contractBgProtection);
		plpcBudgetProtectionField.setProductBudgetProtection(po);
		plpcBudgetProtectionField.setPlpc(dummyPLPC);
		plpcBudgetProtectionField.setContractForPriceFields(cp.getContract());

		// The checkboxes are set from the objects loaded above before the price fields are filled.
		setCbForGarmentProtection(dummyPLPC, contractBgProtection, po);
		setScreenFields(cp.getContract().getCurrency(), dummyPLPC, po);		
		compliancyLabelBudgetProtection.setContractProductGroup(po);
		compliancyLabelBudgetProtection.setMode(compliancyDelegate.getMode());
	}
	
	/**
	 * A new delegate on each call, carrying the contract and this form's access level and mode.
	 */
	protected void initCompliancyDelegate(ContractProduct cp) {
		compliancyDelegate = new CompliancyDelegate();
		compliancyDelegate.setContract(cp.getContract());
		compliancyDelegate.setAccessLevel(getAccessLevel());
		compliancyDelegate.setMode(getMode());
	}

	/**
	 * Runs the control's setup in a fixed sequence: price fields for the currency and product,
	 * then the material maintenance checkbox and its action, then enabling the price fields, and
	 * finally the stored prices.
	 */
	protected void setScreenFields(Currency currency, ProductListPerCustomer plpc, ContractProductBgProtection contractProductBgProtection) {
		plpcBudgetProtectionField.setPriceFieldsForContract(currency,plpc);
		plpcBudgetProtectionField.setCbMaterialMaintenanceProtection();
		plpcBudgetProtectionField.actionMaterialMaintenance();
		plpcBudgetProtectionField.enablePriceFields();
		plpcBudgetProtectionField.setPrices(contractProductBgProtection);
	}

	/**
	 * Builds one ContractCompliancy for the contract. In add mode its rule comes from the server's
	 * contract-wide setting for this field; otherwise it comes from the stored object. It then
	 * passes the customers' budget protection data for this contract product to the delegate.
	 * Failures go to ExceptionHandler.handle, and if the customer lookup fails, the delegate gets
	 * no data.
	 */
	protected void calculateCompliancy(ContractProduct cp, ContractProductBgProtection po) {
		try {
			contractCompliancyList = new ArrayList<ContractCompliancy>(1);
			ContractCompliancy cc = new ContractCompliancy();
			cc.setContract(cp.getContract());
			if (this.getMode()==MODE_ADD) {
				try {
					commonProductCompliancy=ProxyAppServer.getInstance().getContractMgr().getContractCompliancyForContractAttributeName(cp.getContract().getID(),IContractFields.FIELDS.plpcBudgetProtectionField.getName());
				} catch (ServerArchipelException e) {
					ExceptionHandler.handle(e);
				} 
				cc.setCompliancyRule(commonProductCompliancy);
			}else{
				cc.setCompliancyRule(po.getCompliancyRule());
			}
			SelectionCriteria sc = new SelectionCriteria();
			// A LIKE search on the field's internal name; only the first match is used, and with
			// no match the compliancy has no attribute.
			sc.addCondition("internalName", SelectionCriteria.LIKE, IContractFields.FIELDS.plpcBudgetProtectionField.getName(), SelectionCriteria.AND); 
			try {
				List<ContractAttribute> caList = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContractAttribute.class);
				if (caList.size() > 0) {
					cc.setContractAttribute(caList.get(0));
				}
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
			contractCompliancyList.add(cc);
			List<DTOCustomerContractCompliancy> customersList = ProxyAppServer.getInstance()
					.getContractMgr().getCustomerBudgetProtectionForContractProduct(cp.getID());
			compliancyDelegate.setData(customersList);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}

	@Override
	protected void mapScreenToObject(ContractProductBgProtection contractProductBGProtection) {
		ContractProduct cp = (ContractProduct) getParentObject();
		if (contractProductBGProtection == null || cp.getID() < 0) {
			return;
		}
	
		// The protection record takes the contract product's id, which matches how load finds it.
		contractProductBGProtection.setID(cp.getID());
		// mapping screen fields to the budget protection object
		contractProductBGProtection.setMmpSpecificPercentage(plpcBudgetProtectionField.txtMaintenancePercentage.getValue());
		contractProductBGProtection.setGarmentMaintenance(plpcBudgetProtectionField.cbGarmentMaintenanceProtection.isSelected());
		contractProductBGProtection.setGarmentSetup(plpcBudgetProtectionField.cbGarmentSetupProtection.isSelected());
		contractProductBGProtection.setGarmentRepair(plpcBudgetProtectionField.cbGarmentRepairProtection.isSelected());
		contractProductBGProtection.setGarmentLoss(plpcBudgetProtectionField.cbGarmentLossProtection.isSelected());
		// The inherited delegate is set only by setCompliancyDelegate, so before a
		// mapObjectToScreen call the rule is left unchanged.
		if (delegate != null) {
			contractProductBGProtection.setCompliancyRule(compliancyLabelBudgetProtection.getCompliancyRule(IContractFields.FIELDS.plpcBudgetProtectionField.getName()));
		}
	}
	
	public void setCbForGarmentProtection(ProductListPerCustomer plpc, ContractComponentBgProtection contractBudgetProtection, ContractProductBgProtection productBudgetProtection) {
		// A product counts as a garment here only when its type of merchandise equals 2; with no
		// product, every box is disabled.
		boolean isGarment = plpc.getProduct() != null && plpc.getProduct().getTypeOfMerchandise() == 2;
		
		enableProtection(contractBudgetProtection, isGarment);	
		// Selection follows the product record alone, so a disabled box can still show as
		// selected.
		plpcBudgetProtectionField.cbGarmentSetupProtection.setSelected(productBudgetProtection != null && productBudgetProtection.isGarmentSetup());
		plpcBudgetProtectionField.cbGarmentLossProtection.setSelected(productBudgetProtection != null && productBudgetProtection.isGarmentLoss());
		plpcBudgetProtectionField.cbGarmentRepairProtection.setSelected(productBudgetProtection != null && productBudgetProtection.isGarmentRepair());
		plpcBudgetProtectionField.cbGarmentMaintenanceProtection.setSelected(productBudgetProtection != null && productBudgetProtection.isGarmentMaintenance());
	}

	/**
	 * A box is enabled only when the product is a garment and the contract-level record turns that
	 * protection on; for example, a contract allowing only loss enables just the loss box.
	 */
	protected void enableProtection(ContractComponentBgProtection contractBudgetProtection, boolean isGarment) {
		plpcBudgetProtectionField.cbGarmentSetupProtection.setEnabled(isGarment && contractBudgetProtection != null
				&& contractBudgetProtection.isGarmentSetup());
		plpcBudgetProtectionField.cbGarmentLossProtection.setEnabled(isGarment && contractBudgetProtection != null
				&& contractBudgetProtection.isGarmentLoss());			
		plpcBudgetProtectionField.cbGarmentRepairProtection.setEnabled(isGarment && contractBudgetProtection != null 
				&& contractBudgetProtection.isGarmentRepair());
		plpcBudgetProtectionField.cbGarmentMaintenanceProtection.setEnabled(isGarment && contractBudgetProtection != null 
				&& contractBudgetProtection.isGarmentMaintenance());
	}
	
	public void setCompliancyDelegate(CompliancyDelegate delegate) {
		this.delegate = delegate;
		// The registered labels are gathered again from this panel each time a delegate is set.
		this.registeredLabels = getRegisteredLabels(this);
	}
	
	@Override
	protected boolean validateObject() {
		if (!super.validateObject()) {
			return false;
		}

		// check if price of the budget protection is filled if the budget protection box is selected.
		if ((plpcBudgetProtectionField.cbGarmentSetupProtection.isSelected() && plpcBudgetProtectionField.gspPriceField.getGenericPrice() == null ) 
				|| (plpcBudgetProtectionField.cbGarmentRepairProtection.isSelected() && plpcBudgetProtectionField.grpPriceField.getGenericPrice() == null )
				|| (plpcBudgetProtectionField.cbGarmentLossProtection.isSelected() && plpcBudgetProtectionField.glpPriceField.getGenericPrice() == null)
				|| (plpcBudgetProtectionField.cbGarmentMaintenanceProtection.isSelected() && plpcBudgetProtectionField.gmpPriceField.getGenericPrice() == null)) {
			// Any one selected box without a price blocks the save, whichever of the four it is.
			JOptionPane.showMessageDialog(this,res.getString("msgFillBudgetProtectionPrice"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/** The ContractProductBgProtection of the contract product with this id (its id is the contract product's). */
	@Override
	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ContractProductBgProtection.class);
	}

	@Override
	public void create() throws Exception {
		// The current object already carries the contract product's id from mapScreenToObject, and
		// the call's result is not kept.
		ProxyAppServer.getInstance().getContractMgr().genericCreate(getCurrentObject());
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}
}
