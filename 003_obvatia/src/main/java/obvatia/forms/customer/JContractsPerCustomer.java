/*
 * Edits one customer contract in a Swing form. initialize builds and configures the widgets, and
 * jbInit lays them out on a grid. mapObjectToScreen and mapScreenToObject copy values between the
 * ContractsPerCustomer object and the widgets, and load, create and store pass that object to the
 * application server's contract manager. Server settings read in the constructor supply defaults
 * for new contracts and decide whether a sales person is kept, while module and database checks in
 * initialize decide whether the commission boxes, the image or easy care percentage and the notice
 * weeks field exist at all. Two radio groups are chained: the anniversary price adjustment choice
 * enables or clears the CPI-or-fixed choice, which in turn enables the fixed percentage fields.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GainLostReason;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSOpenButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JContractsPerCustomer extends JABSPresentationObject
{	
	/**
	 * Field initializers run only after the superclass constructor returns, so if initialize is
	 * reached from there this bundle is still null; initialize reloads it in that case.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("ContractsPerCustomer_Res");
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblCode;
    private JABSStringTextField txtCode;
    private JLabel lblSignDate;
    private JABSDateField dfSignDate;
    private JLabel lblDateActive;
    private JABSDateField dfDateActive;
    private JLabel lblDateInactive;
    private JABSDateField dfDateInactive;
    private JLabel lblContinueService;
    private JABSCheckBox cbContinueService;
    private JLabel lblSignalingWeeks;
    private JABSNumberTextField txtSignalingWeeks;
    private JLabel lblContractDocument;
    private JABSStringTextField txtContractDocument;
	private ABSFileChooserButton btnChooseReport;
    private JABSOpenButton btnOpenReport;
    private JLabel lblPurchaseOrder;
    private JABSStringTextField txtPurchaseOrder;
    private JLabel lblPurchaseOrderExpirationDate;
    private JABSDateField dfPurchaseOrderExpirationDate;
    private JLabel lblPurchaseOrderValue;
    private JABSRealTextField txtPurchaseOrderValue;
    private JLabel lblNextAnniversaryDate;
    private JABSDateField dfNextAnniversaryDate;
    private JLabel lblAnniversaryPriceAdj;
    private ABSRBBtnGroup rbAnniversaryPriceAdj;
    private ABSRBBtnGroup rbCpiBased;
    private JLabel lblFixedWashPerc;    
    private JABSRealTextField txtFixedWashPerc;
    private JLabel lblFixedRentPerc;
    private JABSRealTextField txtFixedRentPerc;
    private JLabel lblFixedReplacePerc;
    private JABSRealTextField txtFixedReplacePerc;
    private JLabel lblFixedSalesPerc;
    private JABSRealTextField txtFixedSalesPerc;
    private JLabel lblFixedWeightPerc;
    private JABSRealTextField txtFixedWeightPerc;
    private JLabel lblFixedImageCarePerc;
    private JABSRealTextField txtFixedImageCarePerc;
    private JLabel lblEstimatedWeeklySales;
    private JABSRealTextField txtEstimatedWeeklySales;
    private JLabel lblContactPerson;
    private ContactPersonComboBox cmbContactPerson;
    private JLabel lblGainReason;
	private GainLostReasonComboBox cmbGainReason;
	private JLabel lblLostReason;
	private GainLostReasonComboBox cmbLostReason;
    private JLabel lblLostCompetitor;
    private CompetitorComboBox cmbLostCompetitor;
    private JLabel lblGainCompetitor;
    private CompetitorComboBox cmbGainCompetitor;
    private JABSFaddingLabel titleStart;
    private JABSFaddingLabel titleEnd;
    private JABSFaddingLabel titleAnnualPriceIncrease;
    private JABSFaddingLabel titlePurchaseOrder;
    private JLabel lblSalesPerson;
    private JABSEmployeeSearchField srfSalesPerson;
    private JLabel lblAccountManager;
    private JABSEmployeeSearchField srfAccountManager;
    /**
     * Default for the price adjustment group on new contracts; starts at 1 and is replaced by the
     * ANNIVERSARYPRICEADJ server setting when that read succeeds.
     */
    private int settingAnniversaryPriceAdj;
    /**
     * Signaling weeks written into a new contract's field by mapObjectToScreen; read from the
     * SIGNALINGWEEKS setting and otherwise left at 0.
     */
    private int settingSignalingWeeks;
    /**
     * When false, the sales person row is hidden and mapScreenToObject stores null as the sales
     * person whatever the field holds.
     */
    private boolean settingKeepSalesPerson;
	/**
	 * Set in initialize from the COMMISSION module of the current plant; when false the two
	 * commission check boxes are never created, so each use of them is guarded by this flag.
	 */
	private boolean commission;	
	/**
	 * Image care and easy care share one percentage field; it is created only when either flag is
	 * set, and each access to it checks both flags.
	 */
	private boolean imageCare;
	private JABSCheckBox cbCommissionPayableSales;
	private JABSCheckBox cbCommissionPayableAccMngr;
	/**
	 * When true, mapObjectToScreen passes the contract's current employee numbers to the search
	 * fields as allowed numbers; otherwise -2L is passed.
	 */
	private boolean useColorForInactive = false;
	private JLabel lblNoticeWeeks;
    private JABSNumberTextField txtNoticeWeeks;
    /**
     * True when the server's database code matches CustomerCode.DFD ignoring case; only then is
     * the notice weeks field created, placed and mapped.
     */
    private boolean isDFD;
    private boolean easyCare;

    /**
     * Reads the three server settings in one try block, so a failure on the first or second read
     * skips the ones after it and leaves the defaults assigned just before.
     */
    public JContractsPerCustomer()
	{
        super();
        // Starts with an empty contract so the form has a current object before anything is
        // loaded.
        setCurrentObject(new ContractsPerCustomer());
		settingAnniversaryPriceAdj = 1;
		settingKeepSalesPerson = false;

		try {
			settingAnniversaryPriceAdj = ProxyAppServer.getInstance().getIntegerSettingValue("ANNIVERSARYPRICEADJ");
			settingSignalingWeeks = ProxyAppServer.getInstance().getIntegerSettingValue("SIGNALINGWEEKS");
			settingKeepSalesPerson = ProxyAppServer.getInstance().getBooleanSettingValue("KEEPSALESPERSON");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Without the keep setting the sales person is hidden and its not-null rule dropped, so
		// the empty, invisible field does not demand a value; its commission box is hidden as well
		// when commission is on.
		if(!settingKeepSalesPerson){
			lblSalesPerson.setVisible(false);
			srfSalesPerson.setVisible(false);
			srfSalesPerson.setNotNull(false);
			if (commission){
				cbCommissionPayableSales.setVisible(false);
			}			
		}

    }
	
    /*
     * When set, the currently assigned employees stay allowed in the search fields
     */
	public void setUseColorForInactive(boolean useColorForInactive) {
		this.useColorForInactive = useColorForInactive;
	}

    /**
     * Fills every widget from the contract, then sets the enabled state of the price fields from
     * the resulting radio selections. Enabling is always skipped under read-only access, while
     * disabling applies at any access level.
     */
    protected void mapObjectToScreen(PersistentObject po)
	{
        ContractsPerCustomer contract = (ContractsPerCustomer) po;
        Customer cust = (Customer) getParentObject();

        // The customer field is left as it was when no parent customer is set.
        if (cust != null)
            txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName());

        txtCode.setText(contract.getCode());
		// The allowed employee number is set before the employee itself is assigned; with no sales
		// person, or with useColorForInactive off, -2L is passed instead.
		srfSalesPerson.setEmployeeNumberAllowed(
				contract.getSalesPerson() != null && useColorForInactive ? contract.getSalesPerson().getEmployeeNumber() : -2L);
		srfSalesPerson.setPersistentObject(contract.getSalesPerson());
		srfAccountManager.setEmployeeNumberAllowed(
				contract.getAccountManager() != null && useColorForInactive ? contract.getAccountManager().getEmployeeNumber() : -2L);
		srfAccountManager.setPersistentObject(contract.getAccountManager());
        dfSignDate.setDate(contract.getSignDate());
        dfDateActive.setDate(contract.getDateActive());
        dfDateInactive.setDate(contract.getDateInactive());
        cbContinueService.setSelected(contract.isContinueService());
        // For a new contract this stored value is replaced straight after by the server default.
        txtSignalingWeeks.setValue(contract.getSignalingWeeks());
        // mode 1: inserting a new contract
        if (getMode() == MODE_ADD)
        	txtSignalingWeeks.setValue(settingSignalingWeeks);
        if(isDFD){
        	txtNoticeWeeks.setValue(contract.getNoticeWeeks());
        }
        txtContractDocument.setText(contract.getContractDocument());
        txtPurchaseOrder.setText(contract.getPurchaseOrder());
        dfPurchaseOrderExpirationDate.setDate(contract.getPurchaseOrderExpirationDate());
        txtPurchaseOrderValue.setValue(contract.getPurchaseOrderValue());
        dfNextAnniversaryDate.setDate(contract.getNextAnniversaryDate());
        // New contracts take settingAnniversaryPriceAdj instead of the stored choice, so they
        // start on option 1 unless the server setting said otherwise.
        if (getMode() == MODE_ADD)
        	rbAnniversaryPriceAdj.setSelectedValue(settingAnniversaryPriceAdj);
        else
        	rbAnniversaryPriceAdj.setSelectedValue(contract.getAnniversaryPriceAdj());
        
        // True maps to option 1 and false to option 2. mapScreenToObject turns only option 1 back
        // into true, so a cleared group (-1) is saved as false and shows as option 2 on the next
        // load, unless option 1 of the price group clears it again below.
        rbCpiBased.setSelectedValue(contract.isCpiBased() ? 1 : 2);
        txtFixedWashPerc.setValue(contract.getFixedWashPerc());
        txtFixedRentPerc.setValue(contract.getFixedRentPerc());
        txtFixedReplacePerc.setValue(contract.getFixedReplacePerc());
        txtFixedSalesPerc.setValue(contract.getFixedSalesPerc());
        txtFixedWeightPerc.setValue(contract.getFixedWeightPerc());
        // The combined image or easy care percentage is filled only when that field was created.
        if(imageCare || easyCare){        	
        	txtFixedImageCarePerc.setValue(contract.getFixedImageCarePerc());
        }
        txtEstimatedWeeklySales.setValue(contract.getEstimatedWeeklySales());
        
        if (cust != null) {
            // Contact persons are first loaded for the customer ID. If none come back, the list is
            // taken from the active contact persons of the JCustomer form behind the parent
            // dialog's table panel, which relies on that chain of casts holding. The box is
            // disabled while the list stays empty.
            cmbContactPerson.refresh(cust.getID(), true);

            if (cmbContactPerson.getModel().getSize() == 0) {
                cmbContactPerson.refresh(
                        ((JCustomer) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getParentPresentationObject()).getActiveContactPersons());
                if (cmbContactPerson.getModel().getSize() == 0)
                    cmbContactPerson.setEnabled(false);
                else
                	// access level 1: read only
                	if (getAccessLevel() != ACCESS_READ_ONLY)
                		cmbContactPerson.setEnabled(true);
            } else {
            	if (getAccessLevel() != ACCESS_READ_ONLY)
            		cmbContactPerson.setEnabled(true);
            }
        }

        // Runs whether or not a customer is set, selecting the contract's stored contact person
        // after the list has been refilled.
        cmbContactPerson.refreshExtraObjectAndSelect(contract.getContactPerson());
        cmbGainReason.setSelectedItem(contract.getGainReason());
        cmbLostReason.setSelectedItem(contract.getLostReason());
        cmbLostCompetitor.setSelectedItem(contract.getLostCompetitor());
        cmbGainCompetitor.setSelectedItem(contract.getGainCompetitor());

        // Option 1 disables the CPI group and every percentage field and clears the CPI choice,
        // but unlike the change listener it leaves the loaded percentage values in place; options
        // 2 and 3 only enable the CPI group.
        switch (rbAnniversaryPriceAdj.getSelectedValue()) {
        case 1:
            rbCpiBased.setEnabled(false);
            rbCpiBased.deselectAll();
            txtFixedWashPerc.setEnabled(false);
            txtFixedRentPerc.setEnabled(false);
            txtFixedReplacePerc.setEnabled(false);
            txtFixedSalesPerc.setEnabled(false);
            txtFixedWeightPerc.setEnabled(false);
            if(imageCare || easyCare){
            	txtFixedImageCarePerc.setEnabled(false);
            }
            break;
        case 2:
        	if (getAccessLevel() != ACCESS_READ_ONLY)
        		rbCpiBased.setEnabled(true);
        	break;
        case 3:
        	if (getAccessLevel() != ACCESS_READ_ONLY)
        		rbCpiBased.setEnabled(true);
        	break;
        default:
        	break;
        }

        // Read after the first switch, so a group cleared there reports -1 and its fields stay
        // disabled. Example: a contract with adjustment 1 and CPI false has the group set to 2
        // above, cleared to -1 by deselectAll, and its fields disabled here.
        switch (rbCpiBased.getSelectedValue()) {
        case -1:
            txtFixedWashPerc.setEnabled(false);
            txtFixedRentPerc.setEnabled(false);
            txtFixedReplacePerc.setEnabled(false);
            txtFixedSalesPerc.setEnabled(false);
            txtFixedWeightPerc.setEnabled(false);
            if(imageCare || easyCare) 
            	txtFixedImageCarePerc.setEnabled(false);
            break;
        case 1:            
            txtFixedWashPerc.setEnabled(false);
            txtFixedRentPerc.setEnabled(false);
            txtFixedReplacePerc.setEnabled(false);
            txtFixedSalesPerc.setEnabled(false);
            txtFixedWeightPerc.setEnabled(false);
            if(imageCare || easyCare) 
            	txtFixedImageCarePerc.setEnabled(false);	            	
            break;
        case 2:
        	if (getAccessLevel() != ACCESS_READ_ONLY) {
        		txtFixedWashPerc.setEnabled(true);
        		txtFixedRentPerc.setEnabled(true);
        		txtFixedReplacePerc.setEnabled(true);
        		txtFixedSalesPerc.setEnabled(true);
        		txtFixedWeightPerc.setEnabled(true);
        		if(imageCare || easyCare) 
                	txtFixedImageCarePerc.setEnabled(true);
        	}
            break;
        default:
        	break;
        }
        // Each action call first sets the check box's enabled state from the chosen employee, and
        // only then is the stored flag applied to the box.
        if (commission){
        	actionSalesPersonSelected();
        	cbCommissionPayableSales.setSelected(contract.isCommissionPayableSales());
        	actionAccountManagerSelected();
        	cbCommissionPayableAccMngr.setSelected(contract.isCommissionPayableAccMngr());
        }
    }

    /**
     * Copies the widgets back into the contract. Fields that were not created because of the
     * module or database flags are skipped, so the contract keeps its earlier values for them.
     */
    protected void mapScreenToObject(PersistentObject po)
	{
        ContractsPerCustomer contract = (ContractsPerCustomer) po;
        Customer cust = (Customer) getParentObject();

        // The parent customer is always written, even when it is null.
        contract.setCustomer(cust);
        contract.setCode(txtCode.getText());
        if (!settingKeepSalesPerson){
        	contract.setSalesPerson(null);
        } else {
        	// Only with the keep setting on is the chosen sales person stored.
        	contract.setSalesPerson(srfSalesPerson.getSelectedEmployee());
        }
        contract.setAccountManager(srfAccountManager.getSelectedEmployee());
        contract.setSignDate(dfSignDate.getSQLDate());
        contract.setDateActive(dfDateActive.getSQLDate());
        contract.setDateInactive(dfDateInactive.getSQLDate());
        contract.setContinueService(cbContinueService.isSelected());
        // The field value is cast to int before it is stored.
        contract.setSignalingWeeks((int) txtSignalingWeeks.getValue());
        if(isDFD){
        	contract.setNoticeWeeks((int) txtNoticeWeeks.getValue());
        }
        contract.setContractDocument(txtContractDocument.getText());
        contract.setPurchaseOrder(txtPurchaseOrder.getText());
        contract.setPurchaseOrderExpirationDate(dfPurchaseOrderExpirationDate.getSQLDate());
        contract.setPurchaseOrderValue(txtPurchaseOrderValue.getValue());
        contract.setNextAnniversaryDate(dfNextAnniversaryDate.getSQLDate());
        contract.setAnniversaryPriceAdj(rbAnniversaryPriceAdj.getSelectedValue());
        // Only option 1 gives true; option 2 and the cleared state -1 both give false.
        contract.setCpiBased(rbCpiBased.getSelectedValue() == 1);
        contract.setFixedWashPerc(txtFixedWashPerc.getValue());
        contract.setFixedRentPerc(txtFixedRentPerc.getValue());
        contract.setFixedReplacePerc(txtFixedReplacePerc.getValue());
        contract.setFixedSalesPerc(txtFixedSalesPerc.getValue());
        contract.setFixedWeightPerc(txtFixedWeightPerc.getValue());
        if(imageCare || easyCare) 
        	contract.setFixedImageCarePerc(txtFixedImageCarePerc.getValue());
        contract.setEstimatedWeeklySales(txtEstimatedWeeklySales.getValue());
        contract.setContactPerson((ContactPerson) cmbContactPerson.getSelectedItem());
        contract.setGainReason((GainLostReason)cmbGainReason.getSelectedItem());
        contract.setLostReason((GainLostReason)cmbLostReason.getSelectedItem());
        contract.setLostCompetitor((Competitor)cmbLostCompetitor.getSelectedItem());
        contract.setGainCompetitor((Competitor)cmbGainCompetitor.getSelectedItem());
        if (commission){
        	contract.setCommissionPayableSales(cbCommissionPayableSales.isSelected());
        	contract.setCommissionPayableAccMngr(cbCommissionPayableAccMngr.isSelected());
        }
    }

	/**
	 * Loads by ID through the contract manager's generic loader, typed as ContractsPerCustomer.
	 */
	@Override
	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ContractsPerCustomer.class);
	}

	/**
	 * Sends the current object to the contract manager as an update.
	 */
	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}
	
	/**
	 * Creates the current object on the server and sets the returned ID on it, so the object
	 * carries its new ID afterward.
	 */
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}
	
	public void remove() {}

    /**
     * Option values 1, 2 and 3 in button order, with labels from lblNo, lblAutomatic and
     * lblSignal_only; the switches on this group and the getRBButton(1..3) calls in jbInit rely on
     * these numbers.
     */
    private class AnniversaryPriceAdjRBBtnGroup extends ABSRBBtnGroupModel {
        AnniversaryPriceAdjRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("lblNo");

            optionValues[1] = 2;
            optionText[1] = res.getString("lblAutomatic");

            optionValues[2] = 3;
            optionText[2] = res.getString("lblSignal_only");
        }
    }

    /**
     * Reacts to changes of the price group. Option 1 clears the CPI choice, disables everything
     * and zeroes every percentage. Options 2 and 3 enable the CPI group unless read-only and
     * select CPI when nothing is chosen yet, so a fresh enable starts on option 1.
     */
    private class AnniversaryPriceAdjChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events from any other source are ignored.
            if (evt.getSource() == rbAnniversaryPriceAdj) {
                switch (rbAnniversaryPriceAdj.getSelectedValue()) {
                case 1:
                    rbCpiBased.deselectAll();
                    rbCpiBased.setEnabled(false);
                    txtFixedWashPerc.setEnabled(false);
                    txtFixedWashPerc.setValue(0.0);
                    txtFixedRentPerc.setEnabled(false);
                    txtFixedRentPerc.setValue(0.0);
                    txtFixedReplacePerc.setEnabled(false);
                    txtFixedReplacePerc.setValue(0.0);
                    txtFixedSalesPerc.setEnabled(false);
                    txtFixedSalesPerc.setValue(0.0);
                    txtFixedWeightPerc.setEnabled(false);
                    txtFixedWeightPerc.setValue(0.0);
                    if(imageCare || easyCare){ 
                    	txtFixedImageCarePerc.setEnabled(false);
                    	txtFixedImageCarePerc.setValue(0.0);
                    }
                    break;
                case 2:
                	if (getAccessLevel() != ACCESS_READ_ONLY) {
                		rbCpiBased.setEnabled(true);
                		if (rbCpiBased.getSelectedValue() == -1)
                			rbCpiBased.setSelectedValue(1);
                	}
                	break;
                case 3:
                	if (getAccessLevel() != ACCESS_READ_ONLY) {
                		rbCpiBased.setEnabled(true);
                		if (rbCpiBased.getSelectedValue() == -1)
                			rbCpiBased.setSelectedValue(1);
                	}
                	break;
                default:
                	break;
                }
            }
        }
    }

    /**
     * Values 1 and 2 in button order; 1 saves as CPI true, and getSelectedValue gives -1 when
     * neither is chosen.
     */
    private class CPIBasedRBBtnGroup extends ABSRBBtnGroupModel {
        CPIBasedRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("lblConsumer_Price_Index");

            optionValues[1] = 2;
            optionText[1] = res.getString("lblFixed");
        }
    }

    /**
     * Option 1 disables the fixed percentage fields but keeps their values; option 2 enables them
     * unless read-only; any other value, such as -1 after deselectAll, changes nothing.
     */
    private class CPIBasedChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == rbCpiBased) {
                switch (rbCpiBased.getSelectedValue()) {
                case 1:
                    txtFixedWashPerc.setEnabled(false);
                    txtFixedRentPerc.setEnabled(false);
                    txtFixedReplacePerc.setEnabled(false);
                    txtFixedSalesPerc.setEnabled(false);
                    txtFixedWeightPerc.setEnabled(false);
                    if(imageCare || easyCare) 
                    	txtFixedImageCarePerc.setEnabled(false);
                    break;
                case 2:
                	if (getAccessLevel() != ACCESS_READ_ONLY) {
                		txtFixedWashPerc.setEnabled(true);
                		txtFixedRentPerc.setEnabled(true);
                		txtFixedReplacePerc.setEnabled(true);
                		txtFixedSalesPerc.setEnabled(true);
                		txtFixedWeightPerc.setEnabled(true);
                		if(imageCare || easyCare) 
                        	txtFixedImageCarePerc.setEnabled(true);
                	}
                	break;
                default:
                	break;
                }
            }
        }
    }

    /**
     * Creates and configures all widgets and reads the DFD, image care, easy care and commission
     * flags; jbInit calls it first, so every flag jbInit branches on is known before placement
     * starts.
     */
    protected void initialize()
	{
    	if(res == null)
    		res = ABSResourceBundle.getBundle("ContractsPerCustomer_Res");
    	
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(new Dimension(500, 21));
        lblCustomer.setLabelFor(txtCustomer);
        
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        // The code is required, upper-cased and limited to 12 characters.
        txtCode.setNoOfChars(12);
        txtCode.setNotNull(true);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(new Dimension(125, 21));
        lblCode.setLabelFor(txtCode);
        
        lblSalesPerson = new JLabel();
        lblSalesPerson.setText(res.getString("lblSalesPerson_Text"));
        srfSalesPerson = new JABSEmployeeSearchField("Customer");
        // Required by default; the constructor drops this rule when the keep setting is off.
        srfSalesPerson.setNotNull(true);
        srfSalesPerson.setFilterForActivePlantAndDialog(true);
        srfSalesPerson.setPreferredSize(new Dimension(500, 21));
        srfSalesPerson.setChangeBackgroundColorOnInactive(true);
        // Choosing or clearing a sales person updates its commission box through
        // actionSalesPersonSelected; the account manager field below works the same way.
        srfSalesPerson.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSalesPersonSelected();
				
			}});
        lblSalesPerson.setLabelFor(srfSalesPerson);
        
        lblAccountManager = new JLabel();
        lblAccountManager.setText(res.getString("lblAccountManager_Text"));
        srfAccountManager = new JABSEmployeeSearchField("Customer");
        srfAccountManager.setPreferredSize(new Dimension(500, 21));  
        srfAccountManager.setChangeBackgroundColorOnInactive(true);
        srfAccountManager.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAccountManagerSelected();
			}});
        srfAccountManager.setFilterForActivePlantAndDialog(true);
        lblAccountManager.setLabelFor(srfAccountManager);

		lblSignDate = new JLabel();
		lblSignDate.setText(res.getString("lblSignDate_Text"));
        dfSignDate = new JABSDateField();
        dfSignDate.setNotNull(true);
        lblSignDate.setLabelFor(dfSignDate);
        
        lblDateActive = new JLabel();
        lblDateActive.setText(res.getString("lblDateActive_Text"));
        dfDateActive = new JABSDateField();
        dfDateActive.setNotNull(true);
        lblDateActive.setLabelFor(dfDateActive);

        lblDateInactive = new JLabel();
        lblDateInactive.setText(res.getString("lblDateInactive_Text"));
        dfDateInactive = new JABSDateField();
        dfDateInactive.setNotNull(true);
        dfDateInactive.setEndDateField();
        lblDateInactive.setLabelFor(dfDateInactive);

        lblContinueService = new JLabel();
        lblContinueService.setText(res.getString("lblContinueService_Text"));
        cbContinueService = new JABSCheckBox();
        cbContinueService.setText(res.getString("cbContinueService_Text"));
        cbContinueService.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblContinueService.setLabelFor(cbContinueService);

        lblSignalingWeeks = new JLabel();
        lblSignalingWeeks.setText(res.getString("lblSignalingWeeks_Text"));
        txtSignalingWeeks = new JABSNumberTextField();
        txtSignalingWeeks.setPreferredSize(ABSGridBagPanel.TINY_FIELD);        
        lblSignalingWeeks.setLabelFor(txtSignalingWeeks);
        
        // Any failure reading the database code counts as not DFD, so the notice weeks widgets are
        // simply not created.
        try {
        	isDFD = CustomerCode.DFD.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        	
        } catch (Exception e) {
        	isDFD = false;
        }
        if(isDFD){
        	lblNoticeWeeks = new JLabel();
            lblNoticeWeeks.setText(res.getString("lblNoticeWeeks_Text"));
            txtNoticeWeeks = new JABSNumberTextField();
            txtNoticeWeeks.setPreferredSize(ABSGridBagPanel.TINY_FIELD);        
            // Notice weeks accept 0 to 999 in at most three characters.
            txtNoticeWeeks.setMinValue(0L);
            txtNoticeWeeks.setMaxValue(Long.valueOf(999L));
            txtNoticeWeeks.setNoOfChars(3);
            lblNoticeWeeks.setLabelFor(txtNoticeWeeks);
        }
        
        lblContractDocument = new JLabel();
        lblContractDocument.setText(res.getString("lblContractDocument_Text"));
        txtContractDocument = new JABSStringTextField();
        txtContractDocument.setNoOfChars(255);
        // Not editable by typing: the path comes from the chooser button synchronised with this
        // field, or from mapObjectToScreen.
        txtContractDocument.setEditable(false);
        txtContractDocument.setPreferredSize(new Dimension(500, 21));
        lblContractDocument.setLabelFor(txtContractDocument);
        
 		btnChooseReport = new ABSFileChooserButton(true);
		btnChooseReport.setTitle(res.getString("btnChooseReport_Title"));
		btnChooseReport.addFilters(new String[]{"htm", "html"}, res.getString("html_Filter"));
		btnChooseReport.addFilter("pdf", res.getString("pdf_Filter"));
		btnChooseReport.addFilter("doc", res.getString("doc_Filter"));
		btnChooseReport.addFilters(new String[]{"jpg", "jpeg", "gif", "bmp", "png", "tiff", "targa"}, res.getString("img_Filter"));
		btnChooseReport.addFilter("txt", res.getString("txt_Filter"));
		// The chooser starts at the file system's root separator, a one-character path such as
		// "/".
		btnChooseReport.setStartedLocation("" + File.separatorChar);
		btnChooseReport.setSyncronizeTextField(txtContractDocument);
		btnChooseReport.setPreferredSize(new Dimension(20, 20));
		
		btnOpenReport = new JABSOpenButton();
		btnOpenReport.setTextFieldForFile(txtContractDocument);
		btnOpenReport.setPreferredSize(new Dimension(20, 20));
		
		lblPurchaseOrder = new JLabel();
        lblPurchaseOrder.setText(res.getString("lblPurchaseOrder_Text"));
        txtPurchaseOrder = new JABSStringTextField();
        txtPurchaseOrder.setNoOfChars(30);
        txtPurchaseOrder.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblPurchaseOrder.setLabelFor(txtPurchaseOrder);

        lblPurchaseOrderExpirationDate = new JLabel();
        lblPurchaseOrderExpirationDate.setText(res.getString("lblPurchaseOrderExpirationDate_Text"));
        dfPurchaseOrderExpirationDate = new JABSDateField();
        lblPurchaseOrderExpirationDate.setLabelFor(dfPurchaseOrderExpirationDate);

        lblPurchaseOrderValue = new JLabel();
        lblPurchaseOrderValue.setText(res.getString("lblPurchaseOrderValue_Text"));
        txtPurchaseOrderValue = new JABSRealTextField();
        txtPurchaseOrderValue.setNoOfChars(12);
        txtPurchaseOrderValue.setFractionDigits(2);
        txtPurchaseOrderValue.setPreferredSize(new Dimension(150, 21));
        lblPurchaseOrderValue.setLabelFor(txtPurchaseOrderValue);

        lblNextAnniversaryDate = new JLabel();
        lblNextAnniversaryDate.setText(res.getString("lblNextAnniversaryDate_Text"));
        dfNextAnniversaryDate = new JABSDateField();
        dfNextAnniversaryDate.setNotNull(true);
        lblNextAnniversaryDate.setLabelFor(dfNextAnniversaryDate);

        lblAnniversaryPriceAdj = new JLabel();
        lblAnniversaryPriceAdj.setText(res.getString("lblAnniversaryPriceAdj_Text"));
        // Each group model builds its own ABSRBBtnGroup; the listeners attached here are the two
        // change listeners above.
        rbAnniversaryPriceAdj = new AnniversaryPriceAdjRBBtnGroup().createABSRBBtnGroup();
        rbAnniversaryPriceAdj.addPropertyChangeListener(new AnniversaryPriceAdjChangeListener());

        rbCpiBased = new CPIBasedRBBtnGroup().createABSRBBtnGroup();
        rbCpiBased.addPropertyChangeListener(new CPIBasedChangeListener());

        lblFixedWashPerc = new JLabel();
        lblFixedWashPerc.setText(res.getString("lblFixedWashPerc_Text"));
        txtFixedWashPerc = new JABSRealTextField(5, 2);
        txtFixedWashPerc.setFractionDigits(2);
        txtFixedWashPerc.setNotNull(true);        
        txtFixedWashPerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblFixedWashPerc.setLabelFor(txtFixedWashPerc);

        lblFixedRentPerc = new JLabel();
        lblFixedRentPerc.setText(res.getString("lblFixedRentPerc_Text"));
        txtFixedRentPerc = new JABSRealTextField(5, 2);
        txtFixedRentPerc.setFractionDigits(2);
        txtFixedRentPerc.setNotNull(true);
        txtFixedRentPerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblFixedRentPerc.setLabelFor(txtFixedRentPerc);
        
        lblFixedReplacePerc = new JLabel();
        lblFixedReplacePerc.setText(res.getString("lblFixedReplacePerc_Text"));
        txtFixedReplacePerc = new JABSRealTextField(5, 2);
        txtFixedReplacePerc.setFractionDigits(2);
        txtFixedReplacePerc.setNotNull(true);
        txtFixedReplacePerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblFixedReplacePerc.setLabelFor(txtFixedReplacePerc);

        lblFixedSalesPerc = new JLabel();
        lblFixedSalesPerc.setText(res.getString("lblFixedSalesPerc_Text"));
        txtFixedSalesPerc = new JABSRealTextField(5, 2);
        txtFixedSalesPerc.setFractionDigits(2);
        txtFixedSalesPerc.setNotNull(true);
        txtFixedSalesPerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblFixedSalesPerc.setLabelFor(txtFixedSalesPerc);

        lblFixedWeightPerc = new JLabel();
        lblFixedWeightPerc.setText(res.getString("lblFixedWeightPerc_Text"));
        txtFixedWeightPerc = new JABSRealTextField(5, 2);
        txtFixedWeightPerc.setFractionDigits(2);
        txtFixedWeightPerc.setNotNull(true);
        txtFixedWeightPerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblFixedWeightPerc.setLabelFor(txtFixedWeightPerc);
        
        // A failure goes to ExceptionHandler and the flag keeps its current value; the easy care
        // and commission checks below work the same way.
        try {
			imageCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"IMAGECARE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
        
		try {
			easyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"EASYCARE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
        
        // One field serves both modules; when both are present the image care label text is used.
        if(imageCare || easyCare){
        	lblFixedImageCarePerc = new JLabel();
        	if(imageCare){
        		lblFixedImageCarePerc.setText(res.getString("lblFixedImageCarePerc_Text"));
        	} else {
        		lblFixedImageCarePerc.setText(res.getString("lblFixedEasyCarePerc_Text"));
        	}            
        	txtFixedImageCarePerc = new JABSRealTextField(5, 2);
        	txtFixedImageCarePerc.setFractionDigits(2);
        	txtFixedImageCarePerc.setNotNull(true);        
        	txtFixedImageCarePerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        	lblFixedImageCarePerc.setLabelFor(txtFixedImageCarePerc);
        }

        lblEstimatedWeeklySales = new JLabel();
        lblEstimatedWeeklySales.setText(res.getString("lblEstimatedWeeklySales_Text"));
        txtEstimatedWeeklySales = new JABSRealTextField();
        txtEstimatedWeeklySales.setNoOfChars(8);
        txtEstimatedWeeklySales.setFractionDigits(2);
        txtEstimatedWeeklySales.setPreferredSize(new Dimension(150, 21));
        txtEstimatedWeeklySales.setNotNull(true);
        lblEstimatedWeeklySales.setLabelFor(txtEstimatedWeeklySales);

        lblContactPerson = new JLabel();
        lblContactPerson.setText(res.getString("lblContactPerson_Text"));
        cmbContactPerson = ContactPersonComboBox.createComboBox(true);
        cmbContactPerson.setHighlightUnavailableObject(true, false);
        cmbContactPerson.setPreferredSize(new Dimension(225, 21));
        lblContactPerson.setLabelFor(cmbContactPerson);

        lblGainReason = new JLabel();
        lblGainReason.setText(res.getString("lblGainReason_Text"));
        cmbGainReason = GainLostReasonComboBox.createComboBox(true);
        cmbGainReason.setPreferredSize(new Dimension(225, 21));
        lblGainReason.setLabelFor(cmbGainReason);

        lblLostReason = new JLabel();
        lblLostReason.setText(res.getString("lblLostReason_Text"));
        cmbLostReason = GainLostReasonComboBox.createComboBox(false);
        cmbLostReason.setPreferredSize(new Dimension(225, 21));
        lblLostReason.setLabelFor(cmbLostReason);

        lblLostCompetitor = new JLabel();
        lblLostCompetitor.setText(res.getString("lblLostCompetitor_Text"));
        cmbLostCompetitor = CompetitorComboBox.createComboBox();
        cmbLostCompetitor.setPreferredSize(new Dimension(225, 21));
        lblLostCompetitor.setLabelFor(cmbLostCompetitor);

        lblGainCompetitor = new JLabel();
        lblGainCompetitor.setText(res.getString("lblGainCompetitor_Text"));
        cmbGainCompetitor = CompetitorComboBox.createComboBox(false);
        cmbGainCompetitor.setPreferredSize(new Dimension(225, 21));
        lblGainCompetitor.setLabelFor(cmbGainCompetitor);
        // The gain competitor box reuses the lost box's data array, so both offer the same
        // competitors.
        cmbGainCompetitor.setDataArray(cmbLostCompetitor.getDataArray());

        titleStart = new JABSFaddingLabel();
        titleStart.setText(res.getString("titleStart_Text"));
        titleEnd = new JABSFaddingLabel();
        titleEnd.setText(res.getString("titleEnd_Text"));
        titleAnnualPriceIncrease = new JABSFaddingLabel();
        titleAnnualPriceIncrease.setText(res.getString("titleAnnualPriceIncrease_Text"));
        titlePurchaseOrder = new JABSFaddingLabel();
        titlePurchaseOrder.setText(res.getString("lblPurchaseOrder_Text"));
        try {
			commission = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"COMMISSION");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// With commission, the employee fields switch to LONG_FIELD to leave room for the check
		// boxes jbInit places beside them.
		if (commission){	
			cbCommissionPayableSales = new JABSCheckBox();
			cbCommissionPayableSales.setText(res.getString("cbCommissionPayable"));			
			cbCommissionPayableAccMngr = new JABSCheckBox();
			cbCommissionPayableAccMngr.setText(res.getString("cbCommissionPayable"));
			srfSalesPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			srfAccountManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}
    }

	/**
	 * Builds the widgets through initialize and places them on one ABSGridBagPanel, where the
	 * number after each component is its row. Rows up to 13 are fixed; the price and purchase
	 * order rows are counted with line, so the DFD row shifts everything after it down by one.
	 */
	protected void jbInit()
	{
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCustomer, 1, 1, 1, 1);
		gridBagPanel.addComponent(txtCustomer, 1, 2, 12, 1);

		gridBagPanel.addComponent(lblCode, 2, 1, 1, 1);
		gridBagPanel.addComponent(txtCode, 2, 2, 1, 1);

		gridBagPanel.addComponent(lblContractDocument, 3, 1, 1, 1);
		gridBagPanel.addComponent(txtContractDocument, 3, 2, 11, 1);

		ABSGridBagPanel gridBagPanelReport = new ABSGridBagPanel();
		gridBagPanelReport.addComponent(btnChooseReport, 1, 1);
		// On Linux the open button is left out, so the chooser panel holds only the choose button
		// there.
		if (!ABSUtil.isLinuxOS()) gridBagPanelReport.addComponent(btnOpenReport, 1, 2);
		gridBagPanel.addComponent(gridBagPanelReport, 3, 12, 1, 1);
	
		gridBagPanel.addComponent(lblSalesPerson, 4, 1, 1, 1);	
		// Without commission the employee field spans 11 columns; with it 4, leaving column 6
		// onward free for the check box.
		gridBagPanel.addAnchoredComponent(srfSalesPerson, 4, 2, commission ? 4 : 11, 1, GridBagConstraints.WEST);
		if (commission){
			gridBagPanel.addComponent(cbCommissionPayableSales, 4, 6, 8, 1);
		}
		
		gridBagPanel.addComponent(lblAccountManager, 5, 1, 1, 1);
		gridBagPanel.addAnchoredComponent(srfAccountManager, 5, 2, commission ? 4 : 11, 1, GridBagConstraints.WEST);
		if (commission){
			gridBagPanel.addComponent(cbCommissionPayableAccMngr, 5, 6, 8, 1);
		}
		
		gridBagPanel.addFilledComponent(titleStart, 6, 1, 16, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblDateActive, 7, 1, 1, 1);
		gridBagPanel.addComponent(dfDateActive, 7, 2, 1, 1);

		gridBagPanel.addComponent(lblSignDate, 8, 1, 1, 1);
		gridBagPanel.addComponent(dfSignDate, 8, 2, 1, 1);

		gridBagPanel.addComponent(lblNextAnniversaryDate, 9, 1, 1, 1);
		gridBagPanel.addComponent(dfNextAnniversaryDate, 9, 2, 1, 1);

		gridBagPanel.addComponent(lblContactPerson, 7, 3, 3, 1);
		gridBagPanel.addComponent(cmbContactPerson, 7, 6, 8, 1);

		gridBagPanel.addComponent(lblGainReason, 8, 3, 3, 1);
		gridBagPanel.addComponent(cmbGainReason, 8, 6, 8, 1);

		gridBagPanel.addComponent(lblGainCompetitor, 9, 3, 3, 1);
		gridBagPanel.addComponent(cmbGainCompetitor, 9, 6, 8, 1);

		gridBagPanel.addFilledComponent(titleEnd, 10, 1, 16, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblDateInactive, 11, 1, 1, 1);
		gridBagPanel.addComponent(dfDateInactive, 11, 2, 1, 1);

		gridBagPanel.addComponent(cbContinueService, 12, 2, 1, 1);
		gridBagPanel.addComponent(lblLostReason, 11, 3, 3, 1);
		gridBagPanel.addComponent(cmbLostReason, 11, 6, 8, 1);

		gridBagPanel.addComponent(lblLostCompetitor, 12, 3, 3, 1);
		gridBagPanel.addComponent(cmbLostCompetitor, 12, 6, 8, 1);
		
		gridBagPanel.addComponent(lblSignalingWeeks, 13, 3, 5, 1);
		gridBagPanel.addComponent(txtSignalingWeeks, 13, 8, 6, 1);
		
		// Without DFD the price block starts at row 14; with DFD the notice weeks take row 14 and
		// everything below moves down one row.
		int line;
		int firstLine;
		if(isDFD){
			gridBagPanel.addComponent(lblNoticeWeeks, 14, 1, 1, 1);
			gridBagPanel.addComponent(txtNoticeWeeks, 14, 2, 1, 1);
			line = 15;
			firstLine = line;
		} else {
			line = 14;
			firstLine = line;
		}

		// Example without DFD: the title takes row 14, the label and first button row 15, the
		// other two buttons rows 16 and 17.
		gridBagPanel.addFilledComponent(titleAnnualPriceIncrease, line++, 1, 16, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblAnniversaryPriceAdj, line, 1, 1, 1);
		gridBagPanel.addComponent(rbAnniversaryPriceAdj.getRBButton(1), line++, 2, 1, 1);
		gridBagPanel.addComponent(rbAnniversaryPriceAdj.getRBButton(2), line++, 2, 1, 1);
		gridBagPanel.addComponent(rbAnniversaryPriceAdj.getRBButton(3), line++, 2, 1, 1);
		
		// line restarts one row below the title so the CPI options sit beside the price buttons.
		// Without DFD, CPI option 1 goes to row 15, the percentage labels to row 16, and option 2
		// to row 17 next to the percentage fields.
		line = firstLine + 1;
		gridBagPanel.addComponent(rbCpiBased.getRBButton(1), line++, 3, 5, 1);
		gridBagPanel.addComponent(rbCpiBased.getRBButton(2), line + 1, 3, 1, 1);
		gridBagPanel.addComponent(lblFixedRentPerc, line, 4, 1, 1);
		gridBagPanel.addComponent(lblFixedWashPerc, line, 6, 1, 1);
        gridBagPanel.addComponent(lblFixedReplacePerc, line, 8, 2, 1);
		gridBagPanel.addComponent(lblFixedSalesPerc, line, 10, 1, 1);
		gridBagPanel.addComponent(lblFixedWeightPerc, line, 12, 1, 1);
		// Both branches advance line by one, so the rows below do not depend on the module flags.
		if(imageCare || easyCare){	
			gridBagPanel.addComponent(lblFixedImageCarePerc, line++, 14, 2, 1);
		} else {
			line++;
		}
		
		JLabel lblPerc1 = new JLabel("%");
		JLabel lblPerc2 = new JLabel("%");
		JLabel lblPerc3 = new JLabel("%");
		JLabel lblPerc4 = new JLabel("%");
		JLabel lblPerc5 = new JLabel("%");
		JLabel lblPerc6 = new JLabel("%");
		
        // These fields share the row of CPI option 2, 17 without DFD.
        gridBagPanel.addComponent(txtFixedRentPerc, line, 4, 1, 1);
        gridBagPanel.addComponent(lblPerc1, line, 5, 1, 1);
        gridBagPanel.addComponent(txtFixedWashPerc, line, 6, 1, 1);
        gridBagPanel.addComponent(lblPerc2, line, 7, 1, 1);
        gridBagPanel.addComponent(txtFixedReplacePerc, line, 8, 1, 1);
        gridBagPanel.addComponent(lblPerc3, line, 9, 1, 1);
        gridBagPanel.addComponent(txtFixedSalesPerc, line, 10, 1, 1);
        gridBagPanel.addComponent(lblPerc4, line, 11, 1, 1);
        gridBagPanel.addComponent(txtFixedWeightPerc, line, 12, 1, 1);
        gridBagPanel.addComponent(lblPerc5, line, 13, 1, 1);
        if(imageCare || easyCare){
        	gridBagPanel.addComponent(txtFixedImageCarePerc, line, 14, 1, 1);
        	gridBagPanel.addComponent(lblPerc6, line++, 15, 1, 1);
        } else {
        	line++;
        }
        // Continuing the example without DFD: the title takes row 18, purchase order and its value
        // row 19, and the expiration date and estimated weekly sales share row 20.
        gridBagPanel.addFilledComponent(titlePurchaseOrder, line++, 1, 16, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblPurchaseOrder, line, 1, 1, 1);
        gridBagPanel.addComponent(txtPurchaseOrder, line, 2, 1, 1);
        gridBagPanel.addComponent(lblPurchaseOrderExpirationDate, line + 1, 1, 1, 1);
        gridBagPanel.addComponent(dfPurchaseOrderExpirationDate, line + 1, 2, 1, 1);
        gridBagPanel.addComponent(lblPurchaseOrderValue, line, 3, 3, 1);
        gridBagPanel.addFilledComponent(txtPurchaseOrderValue, line++, 6, 4, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblEstimatedWeeklySales, line, 3, 3, 1);
        gridBagPanel.addFilledComponent(txtEstimatedWeeklySales, line, 6, 4, 1, GridBagConstraints.HORIZONTAL);
        
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}
	
    /**
     * Runs the superclass checks first, then the anniversary date rule, then the start date check;
     * the first failure shows an error dialog and returns false.
     */
    @Override
    protected boolean validateObject()
	{
        if (!super.validateObject())
            return false;

        // The next anniversary date may not lie in the past while the contract is still active
        Date now = new Date(System.currentTimeMillis());
        // Example: an anniversary a week ago and an inactive date next month put now after the
        // first and before the second, so saving is refused; a past anniversary on a contract
        // whose inactive date has already passed is accepted.
        if (ABSUtil.compareSQLDates(now, dfNextAnniversaryDate.getSQLDate()) > 0 && ABSUtil.compareSQLDates(now, dfDateInactive.getSQLDate()) < 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgDateInFuture") , res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The cast requires this form to sit in a ContractsPerCustomerDialog; that dialog's table
        // rows are the contracts compared against.
        ContractsPerCustomerTable.ContractsPerCustomerDialog contractsPerCustomerDialog = (ContractsPerCustomerTable.ContractsPerCustomerDialog) getParentDataEntryForm();
        ArrayList contractsPerCustomer = contractsPerCustomerDialog.getTableModel().getDataArray();

        for (Iterator i = contractsPerCustomer.iterator(); i.hasNext();) {
            ContractsPerCustomer contractPerCustomer = (ContractsPerCustomer) i.next();

            // Only while adding: any listed contract with the same active date blocks the save.
            // Edits skip the check, so an edited contract is never compared with its own row.
            if (getMode() == MODE_ADD &&
                    ABSUtil.compareSQLDates(contractPerCustomer.getDateActive(), dfDateActive.getSQLDate()) == 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgContractPerCustomerSameStartDate") , res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }
    
    /**
     * Does nothing without commission, since the box does not exist then. With no employee the box
     * is cleared and disabled; otherwise it follows the search field's enabled state, so a
     * disabled field keeps its box disabled.
     */
    private void actionSalesPersonSelected() {
		if (!commission)
			return;

		if (srfSalesPerson.getSelectedEmployee() == null) {
			cbCommissionPayableSales.setSelected(false);
			cbCommissionPayableSales.setEnabled(false);
		} else {
			cbCommissionPayableSales.setEnabled(srfSalesPerson.isEnabled());
		}
	}
    
    /**
     * Same rule as actionSalesPersonSelected, applied to the account manager field and its
     * commission box.
     */
    private void actionAccountManagerSelected() {
		if (!commission)
			return;

		if (srfAccountManager.getSelectedEmployee() == null) {
			cbCommissionPayableAccMngr.setSelected(false);
			cbCommissionPayableAccMngr.setEnabled(false);
		} else {
			cbCommissionPayableAccMngr.setEnabled(srfAccountManager.isEnabled());
		}
	}
}
