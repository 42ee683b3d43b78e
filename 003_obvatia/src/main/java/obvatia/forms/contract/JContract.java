/*
 * Builds and runs a Swing data-entry screen for one contract. A header panel holds the code,
 * status, user group, description, category, currency, contract type and owner. Below it a tabbed
 * pane holds validity, price settings, components, price lists, contacts and purchase order,
 * amendments, customers, remarks, in-use-by and plants. jbInit first reads the user's rights and
 * the enabled modules from the application server, then creates the widgets, lays them out and
 * assembles the tabs; the module flags decide which widgets and tabs exist at all.
 * mapObjectToScreen copies a loaded contract into the widgets and sets what is editable from mode
 * and access level, mapScreenToObject copies the widgets back, and validateObject checks them
 * before load, store and create pass the contract to the contract manager. Category 4 swaps the
 * validity card, the owner choice and the set of tabs, and listeners keep dependent widgets in
 * step as the user edits.
 */
package obvatia.forms.contract;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractType;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.PriceIndexHistory;
import obvatia.bl.customer.PriceListCodeChangedException;
import obvatia.bl.delivery.Status;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSCompliancyTreeDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.UserGroupComboBox;
import obvatia.forms.customer.ContactPersonComboBox;
import obvatia.forms.customer.ContractCustomersTable;
import obvatia.forms.customer.CurrencyComboBox;
import obvatia.forms.customer.JABSContractSearchField;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSMasterAgreementSearchField;
import obvatia.forms.customer.JABSOwnerSearchField;
import obvatia.forms.customer.PriceIndexComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.AbsTreeDialogListBuilder;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOpenButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class JContract
    extends JABSPresentationObject {

    private static final long serialVersionUID = 1L;

    /*** Details ***/
    private Contract contract;

    /**
     * When true, validateObject skips the end-date checks and the price index history lookups. It
     * also stops the agreed price list combo from being marked mandatory, but only if set before
     * initializePriceSettingsTab runs, because that flag is read once when the combo is created.
     */
    private boolean isCancelMode = false;

    /*** business rules ***/
    private boolean isAuthRightsContract;

    /**
     * Read from the COMMISSION module of the current plant. Together with isKeepSalesPerson it
     * decides whether both commission checkboxes on the contacts tab are visible; both flags must
     * be true.
     */
    private boolean hasCommision;

    private boolean isKeepSalesPerson;

    /**
     * Group of the logged-in user. isUserGroupAllowed compares the selected maintaining group's ID
     * with it, and the price list table receives it together with hasPLAuth.
     */
    private UserGroup userUserGroup;

    /*** Header ***/

    // Contract
    private JLabel lblCode;

    /**
     * Contract code field. setSrfContractMode puts it in mode 1 in view mode and mode 2 otherwise;
     * mapScreenToObjectContractHeader reads the code from the picked contract unless the field is
     * in mode 2, and picking another saved contract here reopens the screen on that contract.
     */
    public JABSContractSearchField srfContract;

    /**
     * Created only when hasContractManagement is true, so every use of it sits behind that flag.
     */
    private ContractStatusComboBox cmbStatus;

    /**
     * When ticked in add or modify mode, the user group combo becomes editable, unless a
     * compliancy rule locks it, and validateObject then demands a group; unticking clears the
     * group.
     */
    private JABSCheckBox cbOnlyMaintained;

    private JABSRedisplayField txtUserGroupDesc;

    private JLabel lblDescription;

    private JABSStringTextField txtDescription;

    private JLabel lblCategoryCurrency;

    /**
     * Created only with contract management and otherwise null, which is why the date and
     * validation helpers test it for null. Option 4 is the route service contract category, which
     * selects the route service validity card and tab set.
     */
    public JABSOptionsComboBox cmbCategory;

    /**
     * Created only with contract management; its selection also sets the decimal places of the
     * in-use-by table through setInUseByFractionDigits.
     */
    private CurrencyComboBox cmbCurrency;

    // Contract Type
    private JLabel lblContractType;

    /**
     * Filled from the second list (index 1) of fixInfoComBo and mandatory on the screen.
     */
    private ContractTypeComboBox cmbContractType;

    // Contract Document
    private JLabel lblContractDocument;

    private JABSStringTextField txtContractDocument;

    // Sales Employee and Account Manager
    private JLabel lblSalesEmployee;

    private JABSEmployeeSearchField srfSalesEmployee;

    private JABSCheckBox cbCommisionPayableSales;

    private JLabel lblAccountManager;

    private JABSEmployeeSearchField srfAccountManager;

    private JABSCheckBox cbCommisionPayableAccMgr;

    // Customer
    private JLabel lblCustomer;

    private JABSCustomerSearchField srfCustomer;

    // Owner
    private JLabel lblOwner;

    /**
     * Owner choice with options 1 to 4, as listed above actionOwnerSelected; the selected option
     * decides which of the customer, master agreement or external owner fields is visible and what
     * setDataFromOwnerForContract writes.
     */
    private JABSOptionsComboBox cmbOwner;

    /**
     * Exists only with contract management; it shares its header cell with the customer and owner
     * fields, and only the field matching the owner option is visible.
     */
    private JABSMasterAgreementSearchField srfMasterAgreement;

    /**
     * Holds the external owner's name, address, phone, CVR number, email and country for owner
     * option 2.
     */
    private JABSOwnerSearchField srfOwner;

    /*** Tabs ***/

    // Contract Price Settings

    private JABSStringTextField txtContactPersonName;

    private JABSFaddingLabel flPriceIncreaseSettings;

    private JABSFaddingLabel flPriceIndexCodes;

    private JLabel lblStartDatePriceIncrease;

    /**
     * Mandatory start of price increases. While the previous-increase date still holds the ABS
     * maximum date, dateChangeListener copies every change of this date into the next scheduled
     * increase.
     */
    private JABSDateField dfStartDatePriceIncrease;

    private JABSCheckBox cbUpdateEvery;

    /**
     * Interval in months between price increases, 0 to 99 in steps of DEFAULT_UPDATE_EVERY. The
     * minimum value is saved as 0, meaning no regular increase.
     */
    private JABSSpinField spUpdateEvery;

    private JLabel lblPreviousPriceIncrease;

    /**
     * Never editable. New contracts get ABSUtil.getABSMaxDate() here. The start date stays
     * editable and keeps driving the next scheduled date only while this field is empty or holds
     * that maximum date.
     */
    private JABSDateField dfPreviousPriceIncrease;

    private JLabel lblNextSchedulePriceIncrease;

    private JABSDateField dfNextSchedulePriceIncrease;

    private JABSCheckBox cbWarningPriceIncrease;

    /**
     * Number of days of warning before a price increase, limited to 1 to 99, and editable only
     * while the warning checkbox is ticked.
     */
    private JABSSpinField spWarningPriceIncrease;

    private JLabel lblWarningPriceIncearseDays;

    private JLabel lblContractAgreedPriceList;

    /**
     * Enables the not-agreed price index combo and the price list table's add-price-list button.
     * checkPriceListTable locks it once the table already holds a not-agreed price list.
     */
    private JABSCheckBox cbAllowNotAgreedPriceLists;

    private JLabel lblContractNotAgreedPriceList;

    /**
     * Both price index combos are filled from the seventh list (index 6) of fixInfoComBo; the
     * agreed one is mandatory outside cancel mode, the not-agreed one only while not-agreed lists
     * are allowed.
     */
    private PriceIndexComboBox cmbContractAgreedPriceList;

    private PriceIndexComboBox cmbContractNotAgreedPriceList;

    private JABSFaddingLabel titlePriceCreation;

    /**
     * Laid out only when the CHARGESPECIALSIZE module is present, but its state is copied to and
     * from the contract in every case.
     */
    private JABSCheckBox cbUseProdSizeSurchargePricing;

    // Contract Components
    private JABSFaddingLabel flComponents;

    private JABSFaddingLabel flContractComponents;

    private JABSButton btnLoadCompliancy;

    private JABSButton btnApplyTemplate;

    private CompliancyTemplateComboBox cmbTemplate;

    private JLabel lblCompliancy;

    private JLabel lblTemplate;

    private JABSButton btnPayment;

    private JABSButton btnGarments;

    private JABSButton btnInvoicing;

    /**
     * Created on first use and reused. actionOpenContractComponent replaces it when the needed
     * dialog type changes, and actionDestroy disposes of it.
     */
    private ABSCompliancyTreeDialog dlgContractComponents;

    // Contact
    private JABSFaddingLabel flContacts;

    // Purchase Order
    private JABSFaddingLabel flPurchaseOrder;

    private JLabel lblPurchaseOrder;

    private JABSStringTextField txtPurchaseOrder;

    private JLabel lblPurchaseOrderValue;

    private JABSNumberTextField txtPurchaseOrderValue;

    private JLabel lblPurchaseOrderExpirationDate;

    private JABSDateField dfPurchaseOrderExpirationDate;

    private JLabel lblEstimatedweeklysales;

    private JABSNumberTextField spEstimatedweeklysales;

    // Amendments
    private JABSFaddingLabel flAmendments;

    private ABSFileChooserButton btnOpen;

    private JABSOpenButton btnGo;

    // Remarks
    private JABSFaddingLabel flRemarks;

    private JLabel lblRemark;

    private JABSTextArea txtRemark;

    // In use by
    private JABSFaddingLabel flInUseBy;

    private UserGroupComboBox cmbUserGroup;

    // Messages and resource bundles
    private ABSResourceBundle res;

    // Tabbed Pane
    private JTabbedPane tabbedPane;

    /**
     * Validity panel for every category except 4; tabValidityForRsc below serves category 4, and
     * both sit as cards in cardPanelValidity.
     */
    ContractValidityPanel tabValidity;

    ContractValidityRouteServiceContractPanel tabValidityForRsc;

    JPanel tabPriceSettings;

    JPanel tabComponents;

    JPanel tabPurchaseOrder;

    JPanel tabAmendments;

    JPanel tabRemark;

    private ABSGridBagPanel ph;

    private ContractPricelistTable contractPriceListTable;

    private ContractAmendmentsTable contractAmendmentsTable;

    private ContractCustomersTable contractCustomersTable;

    public ContractInUseByTable contractInUseByTable;

    private ContractPurchaseOrdersTable contractPurchaseOrdersTable;

    /**
     * Spin step of the update interval, the interval set for new contracts, and the value restored
     * when the update checkbox is ticked while the spinner is at 0.
     */
    private static final int DEFAULT_UPDATE_EVERY = 6;

    /**
     * Estimated weekly sales shown for a new contract.
     */
    private static final int DEFAULT_ESTIMATED_WEEKS = 0;

    /**
     * Card names in cardPanelValidity: "1" shows the route service validity panel, "2" the panel
     * for all other categories.
     */
    private static final String ROUTE_SERVICE_CONTRACT_LAYOUT = "1";

    private static final String OTHER_CATEGORIES_CONTRACT_LAYOUT = "2";

    /**
     * Customer-side copy of the contract taken from the last load; getUpdatedObject refreshes its
     * fields from the current contract.
     */
    private ContractCustomer contractC;

    private boolean hasPriceRatification;

    private boolean hasContractManagement;

    private boolean hasRouteAssistantContract;

    private boolean hasChargeSpecialSize;

    String saveLastZipcode;

    private boolean useColorForInactive = false;

    boolean hasPLAuth;

    /**
     * Fixed combo contents fetched from the contract manager in setSistemSettings_Modules; it must
     * be loaded before initialize, which reads its lists 0, 1 and 6 and hands the whole list to
     * the validity panel.
     */
    private ArrayList<?> fixInfoComBo;

    private boolean hasContractPO;

    /**
     * Status seen on the last status change. checkRatification compares against it and puts it
     * back into the combo when a ratification check fails.
     */
    private Status previousStatus;

    /**
     * Exists only with contract management; created in initCompliencyDelegate after the component
     * buttons exist, shared with the in-use-by table and the components dialog, and released in
     * actionDestroy.
     */
    private CompliancyDelegate compliancyDelegate;

    /**
     * Compliancy entries of the current contract, refreshed from the server by
     * loadContractCompliancyRules and actionApplyTemplate and handed to the delegate.
     */
    private List<ContractCompliancy> contractCompliancyList = null;

    /**
     * Set when a master agreement's values were copied into the validity fields in add mode;
     * choosing owner option 1 or 2 afterwards resets those fields to defaults and clears the flag.
     */
    private boolean areFieldsChangedForMasterAgreement;

    /**
     * True once any compliancy entry of the contract has rule 1; it keeps the maintained-by
     * checkbox and user group combo locked.
     */
    private boolean canNotChangeUserGroup;

    /**
     * BILLINGTAB setting; value 1 makes the invoicing button open component 12 instead of 4. A
     * failed read leaves 0.
     */
    private int ssBillingTab;

    // used for adding/removing/reindexing tabs for Route Service Contract
    private int indexContractCustomersTab, indexContactTab, indexAmendmentsTab, indexInUseByTab, indexContractPlantsTab;

    /**
     * Lists the selected customer's contact persons and highlights a stored person that is no
     * longer available.
     */
    private ContactPersonComboBox cmbContactPerson;

    private JLabel lblContactPerson;

    private JLabel lblContactPerson2;

    private JLabel lblMonths4;

    /**
     * Card panel holding both validity panels; it becomes the validity tab in buildTabbedPane.
     */
    private JPanel cardPanelValidity;

    private CardLayout validityCardLayout;

    /**
     * Created only with the ROUTEASSISTANTCONTRACT module; it is the plants tab for route service
     * contracts.
     */
    private ContractPlantsTable contractPlantsTable;

    /**
     * An empty Contract becomes the current object, so the screen has an object before anything is
     * loaded.
     */
    public JContract() {
        contract = new Contract();
        setCurrentObject(contract);
    }

    /**
     * Same as the default constructor, but tied to the given data entry form through the
     * superclass.
     */
    public JContract(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
        contract = new Contract();
        setCurrentObject(contract);
    }

    public void setUseColorForInactive(boolean useColorForInactive) {
        this.useColorForInactive = useColorForInactive;
    }

    /**
     * Reads the user's contract and price list rights, then each module flag and setting in its
     * own try block. A failed server call is only logged and leaves that flag at false or 0 while
     * the rest are still read. In the first block a failure of the COMMISSION check also skips
     * reading KEEPSALESPERSON. These flags decide which widgets initialize creates, so this must
     * run before it, as jbInit does.
     */
    public void setSistemSettings_Modules() {
        userUserGroup = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup();
        isAuthRightsContract = userUserGroup.isAuthRightsContract();
        hasPLAuth = userUserGroup.isAuthRightsPricelist();
        try {
            hasCommision = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COMMISSION");
            isKeepSalesPerson = ProxyAppServer.getInstance().getBooleanSettingValue("KEEPSALESPERSON");
        } catch (Exception e1) {
            ExceptionHandler.handleWithLogOnly(e1, e1.getMessage());
        }
        try {
            fixInfoComBo = ProxyAppServer.getInstance().getContractMgr().getFixedInfoForCombosInContractScreen();
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        try {
            hasContractPO = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        // Reset before the lookup so that a failing call leaves the flag false instead of any
        // earlier value; the same holds for the next flag and for ssBillingTab.
        hasPriceRatification = false;
        try {
            hasPriceRatification = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        hasContractManagement = false;
        try {
            hasContractManagement = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        try {
            hasRouteAssistantContract = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTCONTRACT");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        try {
            hasChargeSpecialSize = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        ssBillingTab = 0;
        try {
            ssBillingTab = ProxyAppServer.getInstance().getIntegerSettingValue("BILLINGTAB");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }

    }

    /**
     * Copies a contract into every widget and sets what may be edited from mode, access level,
     * status and category. The tab set and owner choice are settled first, then header, validity,
     * tables, page fields, add-mode defaults, the components tab and the in-use-by and plants
     * tables. It depends on all widgets from jbInit; only a few steps are guarded by the module
     * flags.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        if (getMode() == MODE_ADD) {
            // A new contract starts from emptied tables and a cleared duration so rows of the
            // previously shown contract do not remain.
            clear();
        }
        // With no contract, only the price list and component buttons are disabled and the
        // compliancy state is reset; no field is touched.
        if (po == null) {
            contractPriceListTable.btnAddPriceList.setEnabled(false);
            enableDisableContractComponentsButtons(false);
            if (compliancyDelegate != null) {
                compliancyDelegate.reset();
            }
            return;
        }
        Contract contract = (Contract) po;
        // category 4 is the route service contract
        if (contract.getCategory() == 4) {
            setTabbsForRouteServiceCategory();
        } else {
            restoreTabs();
        }
        PersistentObject parentPO = getParentObject();
        // A contract opened under a master agreement that has a user group takes that group before
        // the group combo is filled below.
        if (parentPO != null && parentPO instanceof MasterAgreement && ((MasterAgreement) parentPO).getUserGroup() != null) {
            contract.setUserGroup(((MasterAgreement) parentPO).getUserGroup());
        }
        if (hasContractPO) {
            // Replacing a purchase order number needs modify mode, full access and at least one
            // purchase order on the contract.
            contractPurchaseOrdersTable.btnReplacePONumber.setEnabled(getMode() == MODE_MODIFY && getAccessLevel() == ACCESS_FULL
                    && contract.getContractPurchaseOrderList() != null && contract.getContractPurchaseOrderList().size() > 0);
        }
        // Runs before the group is selected because, in add or modify mode with the box unticked,
        // it clears the group combo; the next lines then restore the contract's group and tick the
        // box when one is set.
        cbOnlyMaintainedChanged();
        cmbUserGroup.setSelectedItem(contract.getUserGroup());
        cbOnlyMaintained.setEnabled(!canNotChangeUserGroup && isAuthRightsContract && isAddOrModifyMode());
        cbOnlyMaintained.setSelected(cmbUserGroup.getSelectedItem() != null);
        setSrfContractMode();
        if (getMode() == MODE_ADD) {
            srfContract.requestFocus();
        }

        // True only with full access in add or modify mode; the status, category, currency and
        // owner enablement below all build on it.
        boolean enableFields = getAccessLevel() == ACCESS_FULL && isAddOrModifyMode();

        if (hasContractManagement) {
            cmbStatus.refresh();

            Status status = contract.getStatus();

            if (getMode() == MODE_ADD) {
                // A new contract starts in category 1 with option 4 offered and a mandatory
                // currency.
                cmbCategory.setSelectedOption(1);
                cmbCategory.setOptionVisible(4, true);
                cmbCurrency.setNotNull(true);
            } else if (status != null) {
                cmbStatus.setSelectedItem(status);
                // Status codes other than "10" and "20" lock the status combo; for those two the
                // choice is narrowed to them.
                setCmbStatus(enableFields, status);

                // Option 4 is offered only to a contract already in category 4. The category
                // itself can change only at status "10" while editing with full access and never
                // for category 4, so an existing contract cannot move into or out of route
                // service.
                cmbCategory.setOptionVisible(4, contract.getCategory() == 4);
                cmbCategory.setSelectedOption(contract.getCategory());
                cmbCategory.setEnabled(status.getCode().equals("10") && enableFields
                        && contract.getCategory() != 4);

                // A currency is proposed in this order: the master agreement country's default
                // currency, the contract country's default, the currency of the master agreement's
                // customer, the customer's currency. The contract's own stored currency is then
                // selected over it.
                if (contract.getMasterAgreement() != null && contract.getMasterAgreement().getCountry() != null) {
                    Country c = contract.getMasterAgreement().getCountry();
                    try {
                        // The country is reloaded to get its default currency; if the load fails
                        // the unloaded instance is used.
                        c = (Country) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(c.getID(), Country.class);
                    } catch (ServerArchipelException e) {
                        ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                    }
                    cmbCurrency.setSelectedItem(c.getDefaultCurrency());
                } else if (contract.getCountry() != null) {
                    Country c = contract.getCountry();
                    try {
                        c = (Country) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(c.getID(), Country.class);
                    } catch (ServerArchipelException e) {
                        ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                    }
                    cmbCurrency.setSelectedItem(c.getDefaultCurrency());
                } else if (contract.getMasterAgreement() != null && contract.getMasterAgreement().getCustomerLink() != null) {
                    try {
                        Currency currency = ProxyAppServer.getInstance().getCustomerMgr()
                                .getCustomerCurrency(contract.getMasterAgreement().getCustomerLink().getID());
                        cmbCurrency.setSelectedItem(currency);
                    } catch (ServerArchipelException e) {
                        ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                    }
                    cmbCurrency.setEnabled(enableFields);
                } else if (contract.getCustomer() != null) {
                    cmbCurrency.setSelectedItem(contract.getCustomer().getCurrency());
                    cmbCurrency.setEnabled(enableFields);
                }
                cmbCurrency.setSelectedItem(contract.getCurrency());
                // Currency is editable only at status "10" while editing with full access, and
                // mandatory only while editable.
                cmbCurrency.setEnabled(status.getCode().equals("10") && enableFields);
                cmbCurrency.setNotNull(cmbCurrency.isEnabled());
                if (cmbCurrency.getSelectedItem() != null) {
                    // The in-use-by table takes its amount and price decimals from the selected
                    // currency.
                    setInUseByFractionDigits((Currency) cmbCurrency.getSelectedItem());
                }
            }
        }

        // Both validity panels receive the contract whichever card is showing, so switching
        // category keeps their values current.
        tabValidityForRsc.mapObjectToScreen(contract);
        tabValidity.mapObjectToScreen(contract);

        if (isAddOrModifyMode()) {
            cmbContactPerson.setEnabled(true);
        }
        if (contract.getContactPerson() != null) {
            // The stored contact person is selected even when it is no longer in the customer's
            // active list.
            cmbContactPerson.refreshExtraObjectAndSelect(contract.getContactPerson());
        } else {
            cmbContactPerson.setSelectedItem(null);
        }
        if (contract.getContractPurchaseOrderList() != null) {
            contractPurchaseOrdersTable.populate(contract.getContractPurchaseOrderList());
        }
        if (contract.getContractGeneralPricelist() != null) {
            contractPriceListTable.populate(contract.getContractGeneralPricelist());
        }
        if (contract.getContractAmendments() != null) {
            try {
                contractAmendmentsTable.populate(contract.getContractAmendments());
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
        }
        // Linked customers are fetched by contract ID for ordinary contracts; route service
        // contracts show none.
        if (contract.getCategory() != 4) {
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("contract", SelectionCriteria.EQUAL, Long.valueOf(contract.getID()), SelectionCriteria.AND);
                contractCustomersTable.populate(sc);
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
        } else {
            contractCustomersTable.getTableModel().removeAllRows();
        }
        // The customer field is editable only while no customers are linked; for example three
        // linked rows disable it.
        srfCustomer.setEnabled(contractCustomersTable.getTableModel().getRowCount() == 0);
        selectOwner(contract);
        // Owner can change in add mode, or at status "10" while editing with full access.
        cmbOwner.setEnabled(getMode() == MODE_ADD
                || (contract.getStatus() != null && contract.getStatus().getCode().equals("10") && enableFields));

        // Price list rows can be removed, duplicated or modified only with not-agreed lists
        // allowed, price list rights, modify mode and full access.
        boolean enabled = contract.isAllowNotAgreedPriceLists() && hasPLAuth && getMode() == MODE_MODIFY && getAccessLevel() == ACCESS_FULL;
        enableContractPriceListTableComponents(contract, enabled);
        // ================== Page One =====================
        try {
            // Contract Information
            srfContract.setPersistentObject(contract);
            txtDescription.setText(contract.getDescription());
            if (contract.getUserGroup() != null) {
                cmbUserGroup.setSelectedItem(contract.getUserGroup());
            }

            if (contract.getContractType() != null) {
                cmbContractType.setSelectedItemByID(contract.getContractType().getID());
            }

            txtContractDocument.setText(contract.getContractDocument());
            btnOpen.setFieldName(contract.getContractDocument());

            // With useColorForInactive set and an employee stored, that employee's number is
            // passed to the field; otherwise the fixed value -2L is passed.
            srfSalesEmployee.setEmployeeNumberAllowed(
                    (contract.getSalesEmployee() != null && useColorForInactive) ? contract.getSalesEmployee().getEmployeeNumber()
                            : -2L);
            srfSalesEmployee.setPersistentObject(contract.getSalesEmployee());
            cbCommisionPayableSales.setSelected(contract.isCommisionPayableSales());
            srfAccountManager.setEmployeeNumberAllowed(
                    (contract.getAccountManager() != null && useColorForInactive) ? contract.getAccountManager().getEmployeeNumber()
                            : -2L);
            srfAccountManager.setPersistentObject(contract.getAccountManager());
            cbCommisionPayableAccMgr.setSelected(contract.isCommisionPayableAccMgr());
            cbCommisionPayableAccMgr.setVisible(isKeepSalesPerson && hasCommision);
            cbCommisionPayableSales.setVisible(isKeepSalesPerson && hasCommision);

            if (contract.getCustomer() != null) {
                // The customer is reloaded in full from the server, and the contract keeps the
                // loaded copy.
                Customer c = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
                        .genericLoad(contract.getCustomer().getID(), Customer.class);
                srfCustomer.setPersistentObject(c);
                contract.setCustomer(c);
            }

            // Primary Contact Person
            if (srfCustomer.getSelectedCustomer() != null && cmbContactPerson.getItemCount() == 0) {
                cmbContactPerson.setEnabled(false);
            }
            txtContactPersonName.setText(contract.getContactPersonName());

            // ====================Page Two===================
            cbUpdateEvery.setSelected(contract.getUpdateEvery() > 0);

            // Start date for price increase
            dfStartDatePriceIncrease.reinit(new Date(System.currentTimeMillis()));
            // The date field is reset to today and then given the stored date.
            dfStartDatePriceIncrease.setDate(contract.getStartDatePriceIncrease());
            // A stored interval of 12 shows 12; a stored 0 shows the spinner minimum, 0.
            spUpdateEvery
                    .setIntValue(contract.getUpdateEvery() > 0 ? contract.getUpdateEvery() : spUpdateEvery.getMinValue());
            dfPreviousPriceIncrease.setDate(contract.getPreviousPriceIncrease());

            if (getMode() != MODE_ADD) {
                // Only saved contracts show a next scheduled date; add mode clears it further
                // down.
                dfNextSchedulePriceIncrease.setDate(contract.getNextSchedulePriceIncrease());
            }
            // Once a real previous increase exists (not empty and not the ABS maximum date), the
            // start date of price increases is locked.
            if (dfPreviousPriceIncrease.getSQLDate() != null
                    && ABSUtil.compareSQLDates(dfPreviousPriceIncrease.getSQLDate(), ABSUtil.getABSMaxDate()) != 0) {
                dfStartDatePriceIncrease.setEnabled(false);
            }
            dfPreviousPriceIncrease.setEnabled(false);

            updateCmbContractAgreeAndNotAgreedPriceList(contract, contract.getAgreedPriceIndex(), cmbContractAgreedPriceList);
            updateCmbContractAgreeAndNotAgreedPriceList(contract, contract.getNotAgreedPriceIndex(),
                    cmbContractNotAgreedPriceList);

            cbAllowNotAgreedPriceLists.setSelected(contract.isAllowNotAgreedPriceLists());
            // Disables the allow-not-agreed checkbox when the price lists already contain a
            // not-agreed one.
            checkPriceListTable(contract.getContractGeneralPricelist());
            cmbContractNotAgreedPriceList.setEnabled(isAddOrModifyMode() && cbAllowNotAgreedPriceLists.isSelected());

            // ================= Page Three ======================
            // Purchase Order Details
            txtPurchaseOrder.setText(contract.getPurchaseOrder());
            txtPurchaseOrderValue.setValue(contract.getPurchaseOrderValue());

            // Purchase order expiration date
            dfPurchaseOrderExpirationDate.reinit(new Date(System.currentTimeMillis()));
            dfPurchaseOrderExpirationDate.setDate(contract.getPurchaseOrderExpirationDate());
            spEstimatedweeklysales.setValue(contract.getEstimatedweeklysales());
            // =================Page 4=====================
            txtRemark.setText(contract.getRemark());

            // =================Page 2 update price=====================
            // Warn me before price increase
            spWarningPriceIncrease.setIntValue(contract.getWarnPriceIncreaseDays());
            cbWarningPriceIncrease.setSelected(contract.isWarnPriceIncrease());
            cbUseProdSizeSurchargePricing.setSelected(contract.isUseProdSizeSurchargePricing());

        } catch (Exception ex) {
            // An exception here is only logged, so the widgets after the failing step keep their
            // earlier values.
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        // ========================= End Page Three ====================

        if (getMode() == MODE_ADD) {
            // =================Page 2 update price=====================
            // Warn me before price increase
            cbWarningPriceIncrease.setSelected(contract.isWarnPriceIncrease());
            // Defaults for a new contract override the page values above: interval 6, empty start
            // and next dates, the maximum date as previous increase and 0 estimated weekly sales.
            spWarningPriceIncrease.setIntValue(contract.getWarnPriceIncreaseDays());
            spUpdateEvery.setIntValue(DEFAULT_UPDATE_EVERY);
            dfStartDatePriceIncrease.setDate(null);
            dfPreviousPriceIncrease.setDate(ABSUtil.getABSMaxDate());
            dfNextSchedulePriceIncrease.setDate(null);
            spEstimatedweeklysales.setValue(DEFAULT_ESTIMATED_WEEKS);
        }
        // Warnings need a positive update interval and add or modify mode; the days spinner then
        // follows the checkbox.
        cbWarningPriceIncrease.setEnabled(spUpdateEvery.getIntValue() > 0 && isAddOrModifyMode());
        updateWarnCheckboxChanged(cbWarningPriceIncrease.isSelected());

        // Components tab is set after the page fields because it reads the mode and the object's
        // ID and template.
        mapObjectToScreenComponentsTab(contract);
        if (contractCustomersTable.getTableModel().getRowCount() > 0) {
            // The in-use-by table is filled only when the contract has linked customers.
            contractInUseByTable.populate();
            contractInUseByTable.actionsAfterRefresh();
        }
        if (dlgContractComponents != null) {
            // An open components dialog recalculates the compliancy of its general buttons for the
            // contract now shown.
            dlgContractComponents.refreshAndCalculateCompliencyForGeneralButtons();
        }
        // Plants are listed by contract ID only for category 4; for other categories the plants
        // table is emptied.
        if (hasRouteAssistantContract) {
            if (contract.getCategory() == 4) {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("contract", SelectionCriteria.EQUAL, Long.valueOf(contract.getID()), SelectionCriteria.AND);
                contractPlantsTable.populate(sc);
            } else {
                contractPlantsTable.getTableModel().removeAllRows();
            }
        }
    }

    /**
     * Sets the owner option and the visible owner field. Category 4 forces option 4, add mode
     * starts at option 1, and a saved contract picks option 3 when it has a master agreement and
     * contract management is on, then 2 for an external owner name, then 1 for a customer. For
     * example a modified contract with owner text and no master agreement gets option 2 and its
     * owner fields filled.
     */
    protected void selectOwner(Contract contract) {
        setOwnerOptionsVisibility(contract.getCategory());
        if (contract.getCategory() == 4) {
            cmbOwner.setSelectedOption(4);
            actionOwnerSelected(4);
        } else if (getMode() != MODE_MODIFY && getMode() != MODE_VIEW) {
            cmbOwner.setSelectedOption(1);
            actionOwnerSelected(1);
        } else {
            if (hasContractManagement && (contract.getMasterAgreement() != null)) {
                cmbOwner.setSelectedOption(3);
                actionOwnerSelected(3);
                srfMasterAgreement.setPersistentObject(contract.getMasterAgreement());
            } else if (contract.getOwner() != null) {
                cmbOwner.setSelectedOption(2);
                actionOwnerSelected(2);
                setFieldsForExternalOwner(contract);
            } else if (contract.getCustomer() != null) {
                cmbOwner.setSelectedOption(1);
                actionOwnerSelected(1);
            }
        }
    }

    /**
     * Category 4 offers only the owner option 4; every other category offers options 1 and 2, plus
     * 3 with contract management.
     */
    protected void setOwnerOptionsVisibility(int category) {
        cmbOwner.setOptionVisible(4, category == 4);
        cmbOwner.setOptionVisible(1, category != 4);
        cmbOwner.setOptionVisible(2, category != 4);
        if (hasContractManagement) {
            cmbOwner.setOptionVisible(3, category != 4);
        }
    }

    /**
     * The country shown is the current business unit plant's country, not one stored on the
     * contract.
     */
    protected void setFieldsForExternalOwner(Contract contract) {
        srfOwner.setName(contract.getOwner());
        srfOwner.setAddress(contract.getAddress());
        srfOwner.setPhoneNumber(contract.getPhoneNumber());
        srfOwner.setCVRNumber(contract.getCvrNumber());
        srfOwner.setEmail(contract.getEmail());
        srfOwner.setCountry(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
    }

    /**
     * Component buttons, the template combo and the components tab are enabled only for a saved
     * contract outside add mode, the template combo and apply button only in modify mode.
     * Compliancy rules are loaded for a positive ID. When the tab becomes disabled while selected,
     * the first tab is shown instead.
     */
    protected void mapObjectToScreenComponentsTab(Contract contract) {
        if (hasContractManagement) {
            boolean enabled = (contract.getID() > -1 && getMode() != MODE_ADD);
            enableDisableContractComponentsButtons(enabled);
            cmbTemplate.setSelectedItem(contract.getCompliancyTemplate());
            cmbTemplate.setEnabled(enabled && getMode() == MODE_MODIFY);
            btnApplyTemplate
                    .setEnabled(enabled && cmbTemplate.getSelectedItem() != null && getMode() == MODE_MODIFY);
            if (getMode() == MODE_VIEW) {
                // View mode resets the compliancy data and restores the load button's first
                // caption.
                compliancyDelegate.reset();
                btnLoadCompliancy.setText(res.getString("btnCompliancyButton"));
            }
            if (getMode() != MODE_ADD && getObject().getID() > 0) {
                loadContractCompliancyRules();
                compliancyDelegate.setContract((Contract) getObject());
                contractInUseByTable.setCompliancyDelegate(compliancyDelegate);
                compliancyDelegate.setParentPresentationObject(this);
            }
            compliancyDelegate.setAccessLevel(getAccessLevel());
            compliancyDelegate.setMode(getMode());
            int tabIndex = tabbedPane.indexOfComponent(tabComponents);
            tabbedPane.setEnabledAt(tabIndex, enabled);
            if (!enabled && tabbedPane.indexOfComponent(tabbedPane.getSelectedComponent()) == tabIndex) {
                tabbedPane.setSelectedIndex(0);
            }

        }
    }

    /**
     * Selects the index by ID, or clears the combo when the contract has none.
     */
    protected void updateCmbContractAgreeAndNotAgreedPriceList(Contract contract, PriceIndex priceIndex,
            PriceIndexComboBox priceIndexComboBox) {
        if (priceIndex != null) {
            priceIndexComboBox.setSelectedItemByID(priceIndex.getID());
        } else {
            priceIndexComboBox.clearField();
        }
    }

    protected void enableContractPriceListTableComponents(Contract contract, boolean enabled) {
        contractPriceListTable.btnRemove.setEnabled(enabled);
        contractPriceListTable.getDuplicateButton().setEnabled(enabled);
        contractPriceListTable.getModifyButton().setEnabled(enabled);
        // The add button stays enabled only if it already was and the user has price list rights.
        contractPriceListTable.getAddButton().setEnabled(contractPriceListTable.getAddButton().isEnabled() && hasPLAuth);
        contractPriceListTable.btnAddPriceList
                .setEnabled(contract.isAllowNotAgreedPriceLists() && hasPLAuth && getMode() != MODE_VIEW && getAccessLevel() == ACCESS_FULL);
    }

    protected void setSrfContractMode() {
        if (getMode() == MODE_VIEW) {
            srfContract.setMode(1);
        } else {
            srfContract.setMode(2);
        }
    }

    /**
     * Fetches the contract's compliancy entries, points each back to the current contract and
     * locks the user group when any entry has rule 1. A server error is shown through the
     * exception handler, and the delegate then receives the list held before the call.
     */
    public void loadContractCompliancyRules() {

        try {
            canNotChangeUserGroup = false;
            contractCompliancyList = ProxyAppServer.getInstance().getContractMgr()
                    .getAllContractCompliancyForContract(getObject().getID());
            for (ContractCompliancy cc : contractCompliancyList) {
                cc.setContract((Contract) getObject());
                if (cc.getCompliancyRule() == 1) {
                    canNotChangeUserGroup = true;
                }
            }
            cbOnlyMaintained.setEnabled(!canNotChangeUserGroup && isAuthRightsContract && isAddOrModifyMode());
            cmbUserGroup.setEnabled(
                    cbOnlyMaintained.isSelected() && !canNotChangeUserGroup && isAddOrModifyMode());
        } catch (ServerArchipelException ex) {
            ExceptionHandler.handle(ex);
        }
        compliancyDelegate.setContractCompliancyList(contractCompliancyList);
    }

    /**
     * Each of the five buttons needs both the given flag and a compliancy template on the current
     * contract.
     */
    private void enableDisableContractComponentsButtons(boolean enabled) {
        btnLoadCompliancy.setEnabled(enabled && ((Contract) getObject()).getCompliancyTemplate() != null);
        btnApplyTemplate.setEnabled(enabled && ((Contract) getObject()).getCompliancyTemplate() != null);
        btnGarments.setEnabled(enabled && ((Contract) getObject()).getCompliancyTemplate() != null);
        btnInvoicing.setEnabled(enabled && ((Contract) getObject()).getCompliancyTemplate() != null);
        btnPayment.setEnabled(enabled && ((Contract) getObject()).getCompliancyTemplate() != null);
    }

    /**
     * Copies the widgets into the contract: tables, header, status, category, currency, the
     * validity panel for the category, owner data, price settings, contacts, remark and price list
     * defaults. The master agreement step comes after the owner step so that a parent master
     * agreement replaces any owner or customer chosen on screen.
     */
    protected void mapScreenToObject(PersistentObject po) {
        if (po == null) {
            return;
        }
        Contract contract = (Contract) po;
        mapScreenToObjectForTables(contract);
        mapScreenToObjectContractHeader(contract);
        if (hasContractManagement) {
            contract.setStatus((Status) cmbStatus.getSelectedItem());
            contract.setCategory(cmbCategory.getSelectedOption());
            contract.setCurrency((Currency) cmbCurrency.getSelectedItem());
            // Only the visible validity card is copied: the route service panel for category 4,
            // the ordinary one otherwise.
            if (cmbCategory.getSelectedOption() == 4) {
                tabValidityForRsc.mapScreenToObject(contract);
            } else {
                tabValidity.mapScreenToObject(contract);
            }
        } else {
            tabValidity.mapScreenToObject(contract);
        }
        setDataFromOwnerForContract(contract);
        mapScreenToObjectPriceSettingstab(contract);
        mapScreenToObjectForContactTab(contract);
        contract.setRemark(txtRemark.getText());
        setContractPriceListData(contract);

        PersistentObject parentPO = getParentObject();
        // Under a master agreement the contract always belongs to it and loses owner text and
        // customer.
        if (parentPO != null && parentPO instanceof MasterAgreement) {
            contract.setMasterAgreement((MasterAgreement) parentPO);
            contract.setOwner(null);
            contract.setCustomer(null);
        }
        if (hasContractManagement) {
            contract.setCompliancyTemplate((CompliancyTemplate) cmbTemplate.getSelectedItem());
        }
        if (hasRouteAssistantContract && contract.getCategory() == 4) {
            // Route service contracts carry the plants table rows when the route assistant module
            // is on.
            contract.setPlantsPerRSContractList(contractPlantsTable.getTableModel().getDataArray());
        }
    }

    protected void mapScreenToObjectContractHeader(Contract contract) {
        // A picked contract outside mode 2 supplies its code; otherwise the typed text becomes the
        // code.
        if (srfContract.getPersistentObject() != null && srfContract.getMode() != 2) {
            contract.setCode(srfContract.getSelectedContract().getCode());
        } else {
            contract.setCode(srfContract.getText());
        }
        contract.setUserGroup((UserGroup) cmbUserGroup.getSelectedItem());
        contract.setDescription(txtDescription.getText());
        contract.setContractType((ContractType) cmbContractType.getSelectedItem());
    }

    protected void mapScreenToObjectForTables(Contract contract) {
        contract.setContractPurchaseOrderList(contractPurchaseOrdersTable.getTableModel().getDataArray());
        contract.setContractGeneralPricelist(contractPriceListTable.getTableModel().getDataArray());
        contract.setContractAmendments(contractAmendmentsTable.getTableModel().getDataArray());
        contract.setContractPurchaseOrderList(contractPurchaseOrdersTable.getTableModel().getDataArray());
    }

    protected void mapScreenToObjectForContactTab(Contract contract) {
        contract.setContractDocument(txtContractDocument.getText());
        contract.setSalesEmployee(srfSalesEmployee.getSelectedEmployee());
        contract.setCommisionPayableSales(cbCommisionPayableSales.isSelected());
        contract.setAccountManager(srfAccountManager.getSelectedEmployee());
        contract.setCommisionPayableAccMgr(cbCommisionPayableAccMgr.isSelected());
        contract.setContactPerson((ContactPerson) cmbContactPerson.getSelectedItem());
        contract.setContactPersonName(txtContactPersonName.getText());
        contract.setPurchaseOrder(txtPurchaseOrder.getText());
        // Purchase order value and estimated weekly sales go through narrowing casts to int and
        // short.
        contract.setPurchaseOrderValue((int) txtPurchaseOrderValue.getValue());
        contract.setPurchaseOrderExpirationDate(dfPurchaseOrderExpirationDate.getSQLDate());
        contract.setEstimatedweeklysales((short) spEstimatedweeklysales.getValue());
    }

    protected void mapScreenToObjectPriceSettingstab(Contract contract) {
        contract.setStartDatePriceIncrease(dfStartDatePriceIncrease.getSQLDate());
        // Spinner at its minimum saves 0 (no regular increase); any other value, for example 6,
        // saves that number as a short.
        contract.setUpdateEvery(
                spUpdateEvery.getIntValue() == spUpdateEvery.getMinValue() ? 0 : (short) spUpdateEvery.getIntValue());

        contract.setPreviousPriceIncrease(dfPreviousPriceIncrease.getSQLDate());
        contract.setNextSchedulePriceIncrease(dfNextSchedulePriceIncrease.getSQLDate());

        // Warn me before price increase
        contract.setWarnPriceIncrease(cbWarningPriceIncrease.isSelected());
        contract.setWarnPriceIncreaseDays((short) spWarningPriceIncrease.getIntValue());

        contract.setAgreedPriceIndex((PriceIndex) cmbContractAgreedPriceList.getSelectedItem());
        contract.setNotAgreedPriceIndex((PriceIndex) cmbContractNotAgreedPriceList.getSelectedItem());
        contract.setAllowNotAgreedPriceLists(cbAllowNotAgreedPriceLists.isSelected());
        contract.setUseProdSizeSurchargePricing(cbUseProdSizeSurchargePricing.isSelected());
    }

    /**
     * Option 1 keeps the chosen customer and clears owner text, address, country, CVR number and
     * phone. Option 2 keeps the owner name and, in add or modify mode, its address, email,
     * country, CVR number and phone. Option 3 keeps only the master agreement. Option 4 sets the
     * owner text "LAUNDRY" and leaves other fields as they are.
     */
    protected void setDataFromOwnerForContract(Contract contract) {
        if (cmbOwner.getSelectedOption() == 1) {
            contract.setCustomer((Customer) srfCustomer.getPersistentObject());
            contract.setOwner(null);
            contract.setAddress(null);
            contract.setCountry(null);
            contract.setCvrNumber(null);
            contract.setPhoneNumber(null);
        } else if (cmbOwner.getSelectedOption() == 2) {
            contract.setOwner(srfOwner.getName());
            contract.setCustomer(null);
            if (isAddOrModifyMode()) {
                contract.setAddress(srfOwner.getAddress());
                contract.setEmail(srfOwner.getEmail());
                contract.setCountry(srfOwner.getCountry());
                contract.setCvrNumber(srfOwner.getCVRNumber());
                contract.setPhoneNumber(srfOwner.getPhoneNumber());
            }
        } else if (hasContractManagement && cmbOwner.getSelectedOption() == 3) {
            contract.setOwner(null);
            contract.setCustomer(null);
            contract.setMasterAgreement(srfMasterAgreement.getSelectedMasterAgreement());
        } else if (cmbOwner.getSelectedOption() == 4) {
            contract.setOwner("LAUNDRY");
        }
    }

    /**
     * Every contract price list is linked to this contract, gets today as start date and the ABS
     * maximum date as end date when missing, and takes its general price list's database flag
     * unless its own flag is 'V'.
     */
    protected void setContractPriceListData(Contract contract) {
        if (contract.getContractGeneralPricelist() == null) {
            return;
        }
        for (GeneralPriceList gpl : contract.getContractGeneralPricelist()) {
            if (gpl != null && gpl.getContractPriceList() != null) {
                gpl.getContractPriceList().setContract(contract);
                if (gpl.getContractPriceList().getStartDate() == null) {
                    gpl.getContractPriceList().setStartDate(new Date(System.currentTimeMillis()));
                }
                if (gpl.getContractPriceList().getEndDate() == null) {
                    gpl.getContractPriceList().setEndDate(ABSUtil.getABSMaxDate());
                }
                if (gpl.getContractPriceList().getDbFlag() != 'V') {
                    gpl.getContractPriceList().setDbFlag(gpl.getDbFlag());
                }
            }
        }
    }

    @Override
    public PersistentObject load(long oID)
            throws Exception {
        // Plain loads pass false, so the ID is treated as a contract ID only under a master
        // agreement parent.
        return load(oID, false);
    }

    /**
     * Under a master agreement parent, or with isContract true, the ID goes to the contract
     * manager as the second argument with 0 first; otherwise as the first with 0 second. The
     * customer-side copy is cached for getUpdatedObject. Any failure is logged and gives null.
     */
    public PersistentObject load(long oID, boolean isContract)
            throws Exception {
        PersistentObject po = getParentObject();
        try {
            Contract contract;
            if ( (po instanceof MasterAgreement) || isContract) {
                contract = (Contract) ProxyAppServer.getInstance().getContractMgr().getContractAndBothPricelists(0, oID);
            } else {
                contract = (Contract) ProxyAppServer.getInstance().getContractMgr().getContractAndBothPricelists(oID, 0);
            }
            contractC = contract.getCustomerContractCache();
            return contract;
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            return null;
        }

    }

    @Override
    public void store()
            throws Exception {
        Contract po = (Contract) getCurrentObject();
        // Current contract and its price lists are sent to the contract manager in one call.
        ProxyAppServer.getInstance().getContractMgr().updateContractAndBothPricelists(po);

    }

    @Override
    public void setMode(int mode) {
        // Null checks let the mode be set before jbInit has created the code field and price list
        // table.
        super.setMode(mode);
        if (srfContract != null) {
            setSrfContractMode();
        }
        if (contractPriceListTable != null) {
            contractPriceListTable.refreshToolbar();
        }
    }

    public void create()
            throws Exception {
        PersistentObject po = getCurrentObject();
        try {
            // A changed price list code is reported as a warning with the server message; any
            // other exception reaches the caller.
            ProxyAppServer.getInstance().getContractMgr().addContractAndBothPricelists(po);
        } catch (PriceListCodeChangedException exp) {
            JOptionPane.showMessageDialog(this, res.getString("txtDifferentCode") + "\n" + exp.getMessage(),
                    res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        }
    }

    public void remove() {

    }

    /**
     * A saved contract chosen in the contract field's search is opened for change (for view with
     * read-only access) in place of the one shown.
     */
    protected void actionContractChosen() {
        Contract chosen = srfContract.getSelectedContract();
        // Nothing happens for no choice, an unsaved choice (ID 0 or less), the contract already
        // shown, or a screen not hosted in a data entry dialog.
        if (chosen == null || chosen.getID() <= 0 || chosen.getID() == getCurrentObject().getID()
                || !(getParentDataEntryForm() instanceof JDataEntryDialog)) {
            return;
        }
        try {
            // Loads with isContract true, so the chosen ID is used as a contract ID whatever the
            // parent object is.
            PersistentObject loaded = load(chosen.getID(), true);
            if (loaded == null) {
                return;
            }
            ((JDataEntryDialog) getParentDataEntryForm()).setMode(getAccessLevel() == ACCESS_FULL ? MODE_MODIFY : MODE_VIEW);
            setCurrentObject(loaded);
            // The contract's customer is shown in the owner field without the field announcing it: the screen
            // takes it as a customer chosen there, so that the contact person combo offers its contact persons.
            actionCustomerRBChanged();
            // Those contact persons replace the combo's rows: the stored one is selected among them again, as the
            // extra record (shown as unavailable) where it is no longer active.
            cmbContactPerson.refreshExtraObjectAndSelect(((Contract) loaded).getContactPerson());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    private void openFile() {

    }

    /**
     * Order matters: the validity panels and tab panels must exist before the card panel, and the
     * header's customer field must exist before the contact tab reads it.
     */
    protected void initialize() {
        createTabs();
        initializeTables();
        initializeContractHeader();
        initializeValidityCard();
        tabValidity.initialize(fixInfoComBo);
        tabValidityForRsc.initialize();
        initializePriceSettingsTab();
        initializeComponentsTab();
        initializeContactTab();
        initializeAmendmentsTab();
        initializeRemarksTab();
        initializeInUseByTab();
    }

    protected void initializeContractHeader() {
        // Contract
        lblCode = new JLabel();
        // With contract management the code label also names the status shown beside it.
        lblCode.setText(hasContractManagement ? res.getString("lblCodeStatus") : res.getString("lblCode"));
        srfContract = new JABSContractSearchField();
        srfContract.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        srfContract.setUppercase(true);
        srfContract.setDisplayOneColumn(true);
        srfContract.setNoOfChars(15);
        // Choosing a contract in this field opens that contract in place of the current one.
        srfContract.addActionListener(ev -> actionContractChosen());

        if (hasContractManagement) {
            // Status
            JLabel lblStatus = new JLabel();
            lblStatus.setText(res.getString("lblStatus"));

            cmbStatus = ContractStatusComboBox.createEmptyComboBox();
            cmbStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            // Each status change is checked against price ratification.
            cmbStatus.addActionListener(ev -> checkRatification());
            cmbStatus.setNotNull(true);
            lblStatus.setLabelFor(cmbStatus);
        }

        // User Group
        cbOnlyMaintained = new JABSCheckBox(res.getString("cbOnlyMaintained"));
        cbOnlyMaintained.addActionListener(ev -> cbOnlyMaintainedChanged());

        txtUserGroupDesc = new JABSRedisplayField();
        txtUserGroupDesc.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // User groups come from the first list (index 0) of fixInfoComBo.
        cmbUserGroup = UserGroupComboBox.createComboBox((ArrayList) fixInfoComBo.get(0));
        cmbUserGroup.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

        // Description
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription"));
        txtDescription = new JABSStringTextField();
        txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription.setNoOfChars(50);
        lblDescription.setLabelFor(txtDescription);
        txtDescription.setNotNull(true);

        // Category
        if (hasContractManagement) {
            lblCategoryCurrency = new JLabel();
            lblCategoryCurrency.setText(res.getString("lblCategoryCurrency"));
            // The route assistant flag is passed to the category model that builds the options.
            cmbCategory = new ContractCategoryComboModel(hasRouteAssistantContract).createComboBox();
            cmbCategory.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            // A category change swaps the validity card and the component buttons, and in add mode
            // also the owner options and tabs.
            cmbCategory.addItemListener(il -> actionCategory());

            lblCategoryCurrency.setLabelFor(cmbCategory);

            // Currency
            JLabel lblCategoryCurrency1 = new JLabel();
            lblCategoryCurrency1.setText(res.getString("lblCategoryCurrency"));
            cmbCurrency = CurrencyComboBox.createComboBox();
            cmbCurrency.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            cmbCurrency.setNotNull(true);

            lblCategoryCurrency1.setLabelFor(cmbCurrency);
        }

        // Contract type
        lblContractType = new JLabel();
        lblContractType.setText(res.getString("lblContractType"));
        cmbContractType = ContractTypeComboBox.createComboBox((ArrayList) fixInfoComBo.get(1));
        cmbContractType.setNotNull(true);
        lblContractType.setLabelFor(cmbContractType);

        // Customer
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        srfCustomer = new JABSCustomerSearchField();
        SelectionCriteria sc = new SelectionCriteria();
        // Customer search only lists customers whose contractusage is not 0.
        sc.addCondition("contractusage", SelectionCriteria.NOT_EQUAL, Long.valueOf(0L), SelectionCriteria.AND);
        srfCustomer.setAdditionalSelectionCriteria(sc);
        srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCustomer.setLabelFor(srfCustomer);
        srfCustomer.addActionListener(new CustomerChanged());
        // Hidden until owner option 1 is chosen.
        srfCustomer.setVisible(false);

        // Owner
        lblOwner = new JLabel();
        lblOwner.setText(res.getString("lblOwner2"));
        cmbOwner = new ContractOwnerComboModel(hasContractManagement).createComboBox();
        cmbOwner.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cmbOwner.setNotNull(true);
        // Owner changes switch which owner field is visible.
        cmbOwner.addItemListener(ev -> actionOwnerSelected(cmbOwner.getSelectedOption()));

        if (hasContractManagement) {
            srfMasterAgreement = new JABSMasterAgreementSearchField();
            srfMasterAgreement.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            srfMasterAgreement.setUppercase(true);
            srfMasterAgreement.setDisplayOneColumn(true);
            srfMasterAgreement.setNoOfChars(15);
            // Master agreement field starts hidden; choosing one in add mode copies its values
            // into the validity panels.
            srfMasterAgreement.setVisible(false);
            srfMasterAgreement.addActionListener(ev -> actionMasterAgreement());
        }

        srfOwner = new JABSOwnerSearchField();
        srfOwner.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        srfOwner.setVisible(false);
    }

    protected void initializePriceSettingsTab() {
        flPriceIncreaseSettings = new JABSFaddingLabel();
        flPriceIncreaseSettings.setText(res.getString("lblPriceIncreaseSettings"));

        flPriceIndexCodes = new JABSFaddingLabel();
        flPriceIndexCodes.setText(res.getString("lblPriceIndexCodes"));

        // Start Date
        lblStartDatePriceIncrease = new JLabel();
        lblStartDatePriceIncrease.setText(res.getString("lblStartDatePriceIncrease"));
        dfStartDatePriceIncrease = new JABSDateField();
        dfStartDatePriceIncrease.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Keeps the next scheduled date in step with the start date while no previous increase
        // exists.
        dfStartDatePriceIncrease.addPropertyChangeListener(new dateChangeListener());
        dfStartDatePriceIncrease.setNotNull(true);

        lblStartDatePriceIncrease.setLabelFor(dfStartDatePriceIncrease);

        cbUpdateEvery = new JABSCheckBox();
        cbUpdateEvery.setText(res.getString("UpdateEvery_text"));
        // The update checkbox and spinner listeners receive this form; the static accessors at the
        // end of the class expose the widgets they need.
        cbUpdateEvery.addChangeListener(new JContractUpdateEveryListener(this));

        // Update every
        spUpdateEvery = new JABSSpinField();
        spUpdateEvery.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        spUpdateEvery.setMinMaxValues(0, 99);
        spUpdateEvery.setSpinStep(DEFAULT_UPDATE_EVERY);
        spUpdateEvery.addChangeListener(new JContractUpdateIntervalListener(this));

        // Months
        lblMonths4 = new JLabel();
        lblMonths4.setText(res.getString("lblMonths"));

        // Previous price increase
        lblPreviousPriceIncrease = new JLabel();
        lblPreviousPriceIncrease.setText(res.getString("previousPriceIncrease_text"));
        lblPreviousPriceIncrease.setLabelFor(dfPreviousPriceIncrease);
        dfPreviousPriceIncrease = new JABSDateField();
        dfPreviousPriceIncrease.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // Next scheduled price increase
        lblNextSchedulePriceIncrease = new JLabel();
        lblNextSchedulePriceIncrease.setText(res.getString("nextSchedulePriceIncrease_text"));
        lblNextSchedulePriceIncrease.setLabelFor(dfNextSchedulePriceIncrease);
        dfNextSchedulePriceIncrease = new JABSDateField();
        dfNextSchedulePriceIncrease.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // Warn me before price increase
        cbWarningPriceIncrease = new JABSCheckBox(res.getString("cbWarningPriceIncrease"));
        cbWarningPriceIncrease.addChangeListener(new JContractWarningPriceIncreaseListener(this));

        spWarningPriceIncrease = new JABSSpinField();
        spWarningPriceIncrease.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        spWarningPriceIncrease.setMinMaxValues(1, 99);

        lblWarningPriceIncearseDays = new JLabel(res.getString("lblWarningPriceIncreaseDays"));

        lblContractAgreedPriceList = new JLabel();
        lblContractAgreedPriceList.setText(res.getString("lblContractAgreedPriceList"));

        lblContractNotAgreedPriceList = new JLabel();
        lblContractNotAgreedPriceList.setText(res.getString("lblContractNotAgreedPriceList"));

        cbAllowNotAgreedPriceLists = new JABSCheckBox(res.getString("cbAllowNotAgreedPriceLists"));
        cbAllowNotAgreedPriceLists.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cbAllowNotAgreedPriceLists.addActionListener(ev -> actionAllowNotAgreedPriceLists());

        cmbContractAgreedPriceList = PriceIndexComboBox.createComboBox((ArrayList) fixInfoComBo.get(6));
        cmbContractAgreedPriceList.setName("cmbContractAgreedPriceList");
        cmbContractAgreedPriceList.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Mandatory unless cancel mode was set before this method ran.
        cmbContractAgreedPriceList.setNotNull(!isCancelMode());
        cmbContractAgreedPriceList.getAccessibleContext()
                .setAccessibleName(res.getString("fillContractAgreedPriceList"));

        cmbContractNotAgreedPriceList = PriceIndexComboBox.createComboBox((ArrayList) fixInfoComBo.get(6));
        cmbContractNotAgreedPriceList.setName("cmbContractNotAgreedPriceList");
        cmbContractNotAgreedPriceList.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        cmbContractNotAgreedPriceList.getAccessibleContext()
                .setAccessibleName(res.getString("fillContractNotAgreedPriceList"));

        titlePriceCreation = new JABSFaddingLabel();
        titlePriceCreation.setText(res.getString("titlePriceCreation"));

        cbUseProdSizeSurchargePricing = new JABSCheckBox();
        cbUseProdSizeSurchargePricing.setText(res.getString("cbUseProdSizeSurchargePricing"));
        cbUseProdSizeSurchargePricing.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    }

    protected void initializeInUseByTab() {
        //
        // Page In Use By
        //
        flInUseBy = new JABSFaddingLabel();
        flInUseBy.setText(res.getString("lblInUseBy"));
    }

    protected void initializeContactTab() {
        //
        // Page Contacts
        //
        flContacts = new JABSFaddingLabel();
        flContacts.setText(res.getString("lblContacts"));

        // Sales Employee
        lblSalesEmployee = new JLabel();
        lblSalesEmployee.setText(res.getString("lblSalesEmployee"));
        srfSalesEmployee = new JABSEmployeeSearchField("Contract");
        srfSalesEmployee.setFilterForActivePlantAndDialog(true);
        srfSalesEmployee.setChangeBackgroundColorOnInactive(true);
        srfSalesEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblSalesEmployee.setLabelFor(srfSalesEmployee);

        // Commision Payable to sales employee
        cbCommisionPayableSales = new JABSCheckBox(res.getString("cbCommisionPayableSales"));
        cbCommisionPayableSales.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // Account manager
        lblAccountManager = new JLabel();
        lblAccountManager.setText(res.getString("lblAccountManager"));
        srfAccountManager = new JABSEmployeeSearchField("Contract");
        srfAccountManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfAccountManager.setFilterForActivePlantAndDialog(true);
        srfAccountManager.setChangeBackgroundColorOnInactive(true);
        lblAccountManager.setLabelFor(srfAccountManager);

        // Commision Payble to Account Manager
        cbCommisionPayableAccMgr = new JABSCheckBox(res.getString("cbCommisionPayableAccMgr"));
        cbCommisionPayableAccMgr.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblContactPerson = new JLabel();
        lblContactPerson.setText(res.getString("lblContactPerson"));
        cmbContactPerson = ContactPersonComboBox.createComboBox(true);
        cmbContactPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbContactPerson.setOptimiseCombo(false);
        cmbContactPerson.setHighlightUnavailableObject(true);
        lblContactPerson.setLabelFor(cmbContactPerson);

        lblContactPerson2 = new JLabel();
        lblContactPerson2.setText(res.getString("lblContactPerson"));
        lblContactPerson2.setLabelFor(txtContactPersonName);
        txtContactPersonName = new JABSStringTextField();
        txtContactPersonName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        flPurchaseOrder = new JABSFaddingLabel();
        flPurchaseOrder.setText(res.getString("lblPurchaseOrder"));

        // Purchase Order Number
        lblPurchaseOrder = new JLabel();
        lblPurchaseOrder.setText(res.getString("lblPurchaseOrderNumber"));
        txtPurchaseOrder = new JABSStringTextField();
        txtPurchaseOrder.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPurchaseOrder.setLabelFor(txtPurchaseOrder);

        // Purchase Order Value
        lblPurchaseOrderValue = new JLabel();
        lblPurchaseOrderValue.setText(res.getString("lblPurchaseOrderValue"));
        txtPurchaseOrderValue = new JABSNumberTextField();
        txtPurchaseOrderValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPurchaseOrderValue.setLabelFor(txtPurchaseOrderValue);

        // Purchase Order Expiration Date
        lblPurchaseOrderExpirationDate = new JLabel();
        lblPurchaseOrderExpirationDate.setText(res.getString("lblPurchaseOrderExpirationDate"));
        dfPurchaseOrderExpirationDate = new JABSDateField();
        dfPurchaseOrderExpirationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPurchaseOrderExpirationDate.setLabelFor(dfPurchaseOrderExpirationDate);

        lblEstimatedweeklysales = new JLabel();
        lblEstimatedweeklysales.setText(res.getString("lblEstimatedweeklysales"));
        spEstimatedweeklysales = new JABSNumberTextField();
        spEstimatedweeklysales.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        lblEstimatedweeklysales.setLabelFor(spEstimatedweeklysales);

        // If a customer is already chosen, its contact persons are loaded and the combo is
        // disabled when there are none.
        if (srfCustomer.getSelectedCustomer() != null) {
            if (isAddOrModifyMode()) {
                cmbContactPerson.setEnabled(true);
            }
            cmbContactPerson.refresh(srfCustomer.getSelectedCustomer().getID(), true);
            if (cmbContactPerson.getItemCount() == 0) {
                cmbContactPerson.setEnabled(false);
            }
        }

    }

    protected boolean isAddOrModifyMode() {
        return getMode() == MODE_MODIFY || getMode() == MODE_ADD;
    }

    /**
     * Panels for every tab are created first because the later initialize and layout steps fill
     * them.
     */
    protected void createTabs() {
        //
        // Page Validity
        //
        tabValidity = new ContractValidityPanel(new BorderLayout(), this);
        tabValidityForRsc = new ContractValidityRouteServiceContractPanel(new BorderLayout(), this);

        //
        // Page Price Settings
        //
        tabPriceSettings = new JPanel(new BorderLayout());

        //
        // Page Components
        //
        tabComponents = new JPanel(new BorderLayout());

        //
        // Page Contacts
        //
        tabPurchaseOrder = new JPanel(new BorderLayout());

        //
        // Page Amendements
        //
        tabAmendments = new JPanel(new BorderLayout());

        //
        // Page Remarks
        //
        tabRemark = new JPanel(new BorderLayout());
    }

    /**
     * Both validity panels become cards, with the ordinary one showing first. The card panel is
     * first added to this component but is moved into the tabbed pane by buildTabbedPane, since a
     * Swing component can have only one parent.
     */
    protected void initializeValidityCard() {
        cardPanelValidity = new JPanel();
        validityCardLayout = new CardLayout();
        cardPanelValidity.setLayout(validityCardLayout);
        cardPanelValidity.add(tabValidityForRsc, ROUTE_SERVICE_CONTRACT_LAYOUT);
        cardPanelValidity.add(tabValidity, OTHER_CATEGORIES_CONTRACT_LAYOUT);
        setLayout(new BorderLayout());
        add(cardPanelValidity, BorderLayout.CENTER);
        validityCardLayout.show(cardPanelValidity, OTHER_CATEGORIES_CONTRACT_LAYOUT);
    }

    /**
     * Plants table exists only with the route assistant module.
     */
    protected void initializeTables() {
        contractPurchaseOrdersTable = new JContractPurchaseOrdersTable(this, this);
        contractPriceListTable = new JContractPriceListsTable(this, this);
        contractPriceListTable.setPLAuth(hasPLAuth, userUserGroup);
        contractAmendmentsTable = new JContractAmendmentsTable(this, this);
        contractCustomersTable = new JContractCustomersTable(this, this);
        contractInUseByTable = new JContractInUseByTable(this, this);
        if (hasRouteAssistantContract) {
            contractPlantsTable = new ContractPlantsTable(this);
        }
    }

    /**
     * Builds the compliancy row, the template row and three component buttons. Garments opens
     * component 2, payment component 7, and invoicing component 4, or 12 when the BILLINGTAB
     * setting is 1.
     */
    protected void initializeComponentsTab() {
        flComponents = new JABSFaddingLabel();
        flComponents.setText(res.getString("flComponents"));

        // compliancy
        lblCompliancy = new JLabel(res.getString("lblCompliancy"));
        lblCompliancy.setName("lblCompliancy");
        btnLoadCompliancy = new JABSButton();
        btnLoadCompliancy.setEnabled(false);
        btnLoadCompliancy.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/RefreshGrid.gif"));
        btnLoadCompliancy.setText(res.getString("btnCompliancyButton"));
        btnLoadCompliancy.setName("btnLoadCompliancy");
        btnLoadCompliancy.setPreferredSize(new java.awt.Dimension(140, 25));
        btnLoadCompliancy.addActionListener(ev -> actionLoadCompliancy());
        lblCompliancy.setLabelFor(btnLoadCompliancy);

        lblTemplate = new JLabel(res.getString("lblTemplate"));
        lblTemplate.setName("lblTemplate");
        cmbTemplate = CompliancyTemplateComboBox.createComboBox(true);
        cmbTemplate.setName("cmbTemplate");
        cmbTemplate.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
        // Apply is offered as soon as a template is selected.
        cmbTemplate.addActionListener(ev -> btnApplyTemplate.setEnabled(cmbTemplate.getSelectedItem() != null));
        cmbTemplate.addItemListener(new JContractCompliancyTemplateListener(this));

        lblTemplate.setLabelFor(cmbTemplate);

        btnApplyTemplate = new JABSButton();
        btnApplyTemplate.setEnabled(false);
        btnApplyTemplate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Yes.gif"));
        btnApplyTemplate.setText(res.getString("btnApplyTemplate"));
        btnApplyTemplate.setName("btnApplyTemplate");
        btnApplyTemplate.setPreferredSize(new java.awt.Dimension(180, 25));
        // Applies the template on the server and reloads the compliancy data for the contract's
        // customers. The user group is unlocked when the server reports non-contract suggested
        // rules for the template; a failed check is only logged.
        btnApplyTemplate.addActionListener(ev -> {
            actionApplyTemplate();
            actionLoadCompliancy();
            try {
                if (isCompliancyTemplateMaintainedByUserGroup()) {
                    cbOnlyMaintained.setEnabled(true);
                    cmbUserGroup.setEnabled(true);
                }
            } catch (ServerArchipelException e1) {
                ExceptionHandler.handleWithLogOnly(e1, e1.getMessage());
            }
        });

        // components
        flContractComponents = new JABSFaddingLabel();
        flContractComponents.setText(res.getString("flContractComponents"));

        btnGarments = new JABSButton();
        btnGarments.setText(res.getString("lblGarments"));
        btnGarments.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnGarments.setHorizontalTextPosition(SwingConstants.CENTER);
        btnGarments.setName("btnGarments");
        btnGarments.setPreferredSize(new java.awt.Dimension(90, 90));
        btnGarments.addActionListener(ev -> actionOpenContractComponent(2));

        btnInvoicing = new JABSButton();
        btnInvoicing.setText(res.getString("lblInvoicing"));
        btnInvoicing.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnInvoicing.setHorizontalTextPosition(SwingConstants.CENTER);
        btnInvoicing.setName("btnInvoicing");
        btnInvoicing.setPreferredSize(new java.awt.Dimension(90, 90));
        btnInvoicing.addActionListener(ev -> actionOpenContractComponent(ssBillingTab == 1 ? 12 : 4));

        btnPayment = new JABSButton();
        btnPayment.setText(res.getString("lblPayment"));
        btnPayment.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnPayment.setHorizontalTextPosition(SwingConstants.CENTER);
        btnPayment.setName("btnPayment");
        btnPayment.setPreferredSize(new java.awt.Dimension(90, 90));
        btnPayment.addActionListener(ev -> actionOpenContractComponent(7));
    }

    protected void initializeAmendmentsTab() {
        //
        // Page Amendements
        //
        flAmendments = new JABSFaddingLabel();
        flAmendments.setText(res.getString("lblAmendments"));

        // Contract Document
        lblContractDocument = new JLabel();
        lblContractDocument.setText(res.getString("lblContractDocument"));
        txtContractDocument = new JABSStringTextField();
        txtContractDocument.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtContractDocument.setEditable(true);
        lblContractDocument.setLabelFor(txtContractDocument);

        // File chooser starts at the file-system root.
        btnOpen = new ABSFileChooserButton(true);
        btnOpen.setNoFilter();
        btnOpen.setStartedLocation("" + File.separatorChar);
        btnOpen.setSyncronizeTextField(txtContractDocument);
        btnOpen.setPreferredSize(new java.awt.Dimension(19, 19));
        btnOpen.setSyncronizeTextField(txtContractDocument);
        btnOpen.addActionListener(ev -> openFile());

        // Open button uses the browser path from the main frame and opens the file named in the
        // document field.
        btnGo = new JABSOpenButton(MainFrame.getBrowserPath());
        btnGo.setPreferredSize(new java.awt.Dimension(19, 19));
        btnGo.setTextFieldForFile(txtContractDocument);

    }

    protected void initializeRemarksTab() {
        //
        // Page Remarks
        //
        flRemarks = new JABSFaddingLabel();
        flRemarks.setText(res.getString("lblRemarks"));

        // Remark
        lblRemark = new JLabel();
        lblRemark.setText("Remark");
        txtRemark = new JABSTextArea();
        txtRemark.setPreferredSize(new java.awt.Dimension(300, 200));
        // Remark is limited to 13 lines and 300 characters.
        txtRemark.setMaxLines(13);
        txtRemark.setRows(13);
        txtRemark.setNoOfChars(300);
        lblRemark.setLabelFor(txtRemark);
    }

    /**
     * Category 4 shows the route service validity card and hides invoicing and payment; other
     * categories show the ordinary card. Owner options, owner choice and tabs follow the category
     * only in add mode.
     */
    private void actionCategory() {
        if (cmbCategory.getSelectedOption() == 4) {
            validityCardLayout.show(cardPanelValidity, ROUTE_SERVICE_CONTRACT_LAYOUT);
        } else {
            validityCardLayout.show(cardPanelValidity, OTHER_CATEGORIES_CONTRACT_LAYOUT);
        }

        if (hasContractManagement) {
            btnInvoicing.setVisible(cmbCategory.getSelectedOption() != 4);
            btnPayment.setVisible(cmbCategory.getSelectedOption() != 4);
        }
        if (getMode() == MODE_ADD) {
            setOwnerOptionsVisibility(cmbCategory.getSelectedOption());
            if (cmbCategory.getSelectedOption() == 4) {
                cmbOwner.setSelectedOption(4);
                setTabbsForRouteServiceCategory();
            } else {
                restoreTabs();
            }
        }
    }

    /**
     * In add mode a chosen master agreement fills both validity panels and records that it did so;
     * clearing the master agreement puts both panels back to defaults.
     */
    private void actionMasterAgreement() {
        if (srfMasterAgreement.getPersistentObject() != null && getMode() == MODE_ADD) {
            MasterAgreement ma = (MasterAgreement) srfMasterAgreement.getPersistentObject();
            tabValidity.updateFields(ma);
            tabValidityForRsc.updateFields(ma);
            areFieldsChangedForMasterAgreement = true;
        } else if (srfMasterAgreement.getPersistentObject() == null && getMode() == MODE_ADD) {
            tabValidity.refreshFieldValuesToDefault();
            tabValidityForRsc.refreshFieldValuesToDefault();
        }
    }

    /**
     * The not-agreed combo is editable and mandatory only while not-agreed lists are allowed.
     * Unticking also clears it and disables the add-price-list button, but only when the price
     * list table and its button exist.
     */
    private void actionAllowNotAgreedPriceLists() {
        boolean allowNotAgreedPriceLists = cbAllowNotAgreedPriceLists.isSelected();
        cmbContractNotAgreedPriceList.setEnabled(allowNotAgreedPriceLists);
        cmbContractNotAgreedPriceList.setNotNull(allowNotAgreedPriceLists);

        if (contractPriceListTable != null && contractPriceListTable.btnAddPriceList != null) {
            contractPriceListTable.btnAddPriceList.setEnabled(
                    allowNotAgreedPriceLists && hasPLAuth && getMode() != MODE_VIEW && getAccessLevel() == ACCESS_FULL);
            if (!cbAllowNotAgreedPriceLists.isSelected()) {
                cmbContractNotAgreedPriceList.setSelectedItem(null);
            }
        }
    }

    /**
     * Applies the selected template to the saved contract on the server, reloads the contract's
     * compliancy entries, and records the template on the current object and the contract field.
     * The component buttons are then enabled. A server error is only logged.
     */
    protected void actionApplyTemplate() {
        try {
            ProxyAppServer.getInstance().getContractMgr().applyCompliancyTemplateToContract(getObject().getID(),
                    ((CompliancyTemplate) cmbTemplate.getSelectedItem()).getID());
            contractCompliancyList = ProxyAppServer.getInstance().getContractMgr()
                    .getAllContractCompliancyForContract(getObject().getID());
            ((Contract) getObject()).setCompliancyTemplate((CompliancyTemplate) cmbTemplate.getSelectedItem());

            enableDisableContractComponentsButtons(true);
            contract.setCompliancyTemplate((CompliancyTemplate) cmbTemplate.getSelectedItem());
        } catch (ServerArchipelException ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
    }

    /**
     * Opens the components dialog on the given component with a wait cursor, which is reset in
     * every case. The route service dialog type is used for category 4; an existing dialog of
     * another type is replaced.
     */
    protected void actionOpenContractComponent(int component) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            AbsTreeDialogListBuilder.TreeDialogType treeDialogType = cmbCategory
                    .getSelectedOption() == 4
                            ? AbsTreeDialogListBuilder.TreeDialogType.CONTRACT_COMPONENTS_ROUTE_SERVICE
                            : AbsTreeDialogListBuilder.TreeDialogType.CONTRACT_COMPONENTS;
            if (dlgContractComponents == null || dlgContractComponents.getDialogType() != treeDialogType) {
                dlgContractComponents = new ABSCompliancyTreeDialog(getParentFrame(), getAccessLevel(),
                        treeDialogType);
                dlgContractComponents.setTitleDialog(res.getString("titleContractComponents"));

            }
            dlgContractComponents.setParentPresentationObject(this);
            dlgContractComponents.setParentObject(getCurrentObject());
            dlgContractComponents
                    .setCompliancyDelegate(compliancyDelegate);
            dlgContractComponents.setDefaultOpenDialog(component);
            dlgContractComponents.setVisible(true);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
            return;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Without contract management no delegate exists. Otherwise the payment, invoicing and
     * garments buttons are registered under keys 7, 3 and 1 so the delegate can update them.
     */
    private void initCompliencyDelegate() {
        if (!hasContractManagement) {
            return;
        }
        compliancyDelegate = new CompliancyDelegate();
        Map<Integer, JABSButton> list = new HashMap<>();
        list.put(7, btnPayment);
        list.put(3, btnInvoicing);
        list.put(1, btnGarments);
        compliancyDelegate.setGeneralButtonsList(list);
    }

    /**
     * Fetches the contract's customers with their compliancy, changes the button caption, hands
     * both lists to the delegate and refreshes the general buttons through the components dialog,
     * which is created with its default type if needed. A server error is only logged.
     */
    protected void actionLoadCompliancy() {
        try {
            List<DTOCustomerContractCompliancy> customersList = ProxyAppServer.getInstance().getCustomerMgr()
                    .getAllCustomersForContract(getObject().getID());
            btnLoadCompliancy.setText(res.getString("btnCompliancyButton2"));
            compliancyDelegate.setContractCompliancyList(contractCompliancyList);
            compliancyDelegate.setData(customersList);

            if (dlgContractComponents == null) {
                dlgContractComponents = new ABSCompliancyTreeDialog(getParentFrame(), getAccessLevel());
                dlgContractComponents.setTitleDialog(res.getString("titleContractComponents"));

            }
            dlgContractComponents.setParentPresentationObject(this);
            dlgContractComponents.setParentObject(getCurrentObject());
            dlgContractComponents.setCompliancyDelegate(compliancyDelegate);
            dlgContractComponents.refreshAndCalculateCompliencyForGeneralButtons();
        } catch (ServerArchipelException ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
    }

    /**
     * Order matters: the resource bundle and the module flags must be ready before any widget is
     * created, and layout comes after creation.
     */
    protected void jbInit() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("Contract_Res");
        }
        setSistemSettings_Modules();

        initialize();
        jbInitHeader();

        jbInitTabs();

        buildTabbedPane();
    }

    /**
     * Tabs are added in a fixed order, and each flag-dependent tab shifts the ones after it. The
     * positions recorded by getTabIndexes after all tabs exist are what the route service tab
     * switch relies on.
     */
    protected void buildTabbedPane() {
        tabbedPane = new JTabbedPane();

        if (hasContractPO) {
            tabbedPane.addTab(res.getString("tabPurchaseOrders"), contractPurchaseOrdersTable);
        }
        tabbedPane.add(cardPanelValidity, res.getString("tabValidity"));
        tabbedPane.add(tabPriceSettings, res.getString("tabPriceSettings"));
        if (hasContractManagement) {
            tabbedPane.add(tabComponents, res.getString("tabComponents"));
        }
        tabbedPane.addTab(res.getString("tabPriceList"), contractPriceListTable);

        tabbedPane.add(tabPurchaseOrder, res.getString("tabPurchaseOrder"));
        tabbedPane.add(res.getString("tabAmendments"), tabAmendments);

        if (hasContractManagement) {
            tabbedPane.addTab(res.getString("tabContractCustomers"), contractCustomersTable);
        }

        tabbedPane.add(tabRemark, res.getString("tabRemark"));
        tabbedPane.add(res.getString("tabInUseBy"), contractInUseByTable);
        if (hasRouteAssistantContract) {
            tabbedPane.add(res.getString("tabContractPlants"), contractPlantsTable);
        }
        getTabIndexes();

        // Header panel goes north so the tabbed pane takes the remaining space.
        final JPanel panelDummy = new JPanel();
        panelDummy.setLayout(new BorderLayout());
        panelDummy.add(ph, BorderLayout.NORTH);
        // Delegate is created here because it needs the component buttons made in initialize.
        initCompliencyDelegate();

        setLayout(new BorderLayout());
        add(panelDummy, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);

    }

    /**
     * Price settings return the next free row, which becomes the starting row of the separate
     * components panel.
     */
    protected void jbInitTabs() {
        tabValidity.jbInitTabValidity();
        tabValidityForRsc.jbInitTabValidity();
        int line = 1;
        line = jbInitPriceSettingsTab(line);

        jbInitComponentsTab(line);

        jbInitContactTab();

        jbInitAmendmentsTab();

        jbInitRemarkTab();
    }

    protected void jbInitRemarkTab() {
        // Page Remarks
        int line = 1;
        ABSGridBagPanel t6 = new ABSGridBagPanel();
        tabRemark.add(t6, BorderLayout.NORTH);
        t6.addFilledComponent(flRemarks, line++, 1, 4, 1, 2);

        t6.addFilledComponent(txtRemark, line, 1, 4, 1, 1);
    }

    protected void jbInitAmendmentsTab() {
        int line = 1;
        // ==========Page Amendements============
        ABSGridBagPanel t5 = new ABSGridBagPanel();
        tabAmendments.add(t5, BorderLayout.CENTER);
        t5.addComponent(lblContractDocument, line, 1);
        t5.addFilledComponent(txtContractDocument, line, 2, 2, 1, 2);

        btnOpen.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/RptOpen.gif"));
        btnGo.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
        t5.addComponent(btnOpen, line, 4, 1, 1);
        t5.addComponent(btnGo, line++, 5, 1, 1);

        t5.addFilledComponent(contractAmendmentsTable, line++, 1, 5, 2, 1);
    }

    /**
     * Lays out the sales and contact section and the purchase order section on the panel that the
     * tabbed pane shows as the purchase order tab.
     */
    protected void jbInitContactTab() {
        // ====================Page Contacts================
        int line = 1;

        ABSGridBagPanel t4 = new ABSGridBagPanel();
        tabPurchaseOrder.add(t4, BorderLayout.NORTH);
        t4.addFilledComponent(flContacts, line++, 1, 6, 1, 2);

        t4.addComponent(lblSalesEmployee, line, 1, 1, 1);
        t4.addComponent(srfSalesEmployee, line, 2, 2, 1);
        t4.addComponent(cbCommisionPayableSales, line++, 4);

        t4.addComponent(lblAccountManager, line, 1, 1, 1);
        t4.addComponent(srfAccountManager, line, 2, 2, 1);
        t4.addComponent(cbCommisionPayableAccMgr, line++, 4);

        t4.addComponent(lblContactPerson, line, 1);
        t4.addComponent(cmbContactPerson, line++, 2);

        t4.addComponent(lblContactPerson2, line, 1);
        t4.addComponent(txtContactPersonName, line++, 2);

        t4.addFilledComponent(flPurchaseOrder, line++, 1, 6, 1, 2);

        t4.addComponent(lblPurchaseOrder, line, 1);
        t4.addComponent(txtPurchaseOrder, line, 2);
        t4.addComponent(new JLabel(), line, 3, 1, 1);
        t4.addComponent(lblPurchaseOrderExpirationDate, line, 4);
        t4.addComponent(dfPurchaseOrderExpirationDate, line, 5);
        t4.addFilledComponent(new JLabel(), line++, 6, 1, 1, 2);

        t4.addComponent(lblPurchaseOrderValue, line, 1);
        t4.addComponent(txtPurchaseOrderValue, line, 2);
        t4.addComponent(lblEstimatedweeklysales, line, 4);
        t4.addComponent(spEstimatedweeklysales, line, 5);

    }

    protected void jbInitComponentsTab(int line) {
        ABSGridBagPanel t3 = new ABSGridBagPanel();
        tabComponents.add(t3, BorderLayout.NORTH);
        t3.addFilledComponent(flComponents, line++, 1, 4, 1, 2);

        t3.addComponent(lblCompliancy, line, 1);
        t3.addComponent(btnLoadCompliancy, line++, 2);
        t3.addComponent(lblTemplate, line, 1);
        t3.addComponent(cmbTemplate, line, 2, 2, 1);
        t3.addComponent(btnApplyTemplate, line++, 4, 1, 1);
        t3.addFilledComponent(flContractComponents, line++, 1, 4, 1, 2);

        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonsPanel.add(btnGarments);
        buttonsPanel.add(btnInvoicing);
        buttonsPanel.add(btnPayment);

        t3.addFilledComponent(buttonsPanel, line++, 1, 4, 1, 2);
    }

    protected int jbInitPriceSettingsTab(int line) {
        // =================Page 2 update price =============

        ABSGridBagPanel t2 = new ABSGridBagPanel();
        tabPriceSettings.add(t2, BorderLayout.NORTH);
        t2.addFilledComponent(flPriceIncreaseSettings, line, 1, 3, 1, 2);

        t2.addFilledComponent(flPriceIndexCodes, line++, 4, 3, 1, 2);
        t2.addComponent(lblStartDatePriceIncrease, line, 1);
        t2.addComponent(dfStartDatePriceIncrease, line, 2, 2, 1);

        t2.addComponent(lblContractAgreedPriceList, line, 5);
        t2.addComponent(cmbContractAgreedPriceList, line++, 6);

        t2.addComponent(cbUpdateEvery, line, 1);
        t2.addComponent(spUpdateEvery, line, 2);
        t2.addComponent(lblMonths4, line, 3);
        t2.addComponent(cbAllowNotAgreedPriceLists, line++, 5);

        t2.addComponent(lblPreviousPriceIncrease, line, 1);
        t2.addComponent(dfPreviousPriceIncrease, line, 2, 2, 1);
        t2.addComponent(lblContractNotAgreedPriceList, line, 5);
        t2.addComponent(cmbContractNotAgreedPriceList, line++, 6);

        t2.addComponent(lblNextSchedulePriceIncrease, line, 1);
        t2.addComponent(dfNextSchedulePriceIncrease, line++, 2, 2, 1);

        t2.addComponent(cbWarningPriceIncrease, line, 1);
        t2.addComponent(spWarningPriceIncrease, line, 2);
        t2.addComponent(lblWarningPriceIncearseDays, line++, 3);

        // Price creation rows exist only with the CHARGESPECIALSIZE module.
        if (hasChargeSpecialSize) {
            t2.addFilledComponent(titlePriceCreation, line++, 1, 3, 1, 2);
            t2.addComponent(cbUseProdSizeSurchargePricing, line++, 1);
        }
        return line;
    }

    protected void jbInitHeader() {

        ph = new ABSGridBagPanel();
        int line = 1;
        // Contract
        ph.addComponent(lblCode, line, 1);
        ph.addComponent(srfContract, line, 2);
        // With contract management the status combo takes column 3, so the maintained-by checkbox
        // and group combo move one column right.
        if (hasContractManagement) {

            ph.addComponent(cmbStatus, line, 3);
            ph.addAnchoredComponent(cbOnlyMaintained, line, 4, GridBagConstraints.EAST);
            ph.addComponent(cmbUserGroup, line, 5);
        } else {
            ph.addAnchoredComponent(cbOnlyMaintained, line, 3, GridBagConstraints.EAST);
            ph.addComponent(cmbUserGroup, line, 4);
        }
        line++;
        // Description
        ph.addComponent(lblDescription, line, 1);
        ph.addFilledComponent(txtDescription, line, 2, 4, 1, 2);
        ph.addFilledComponent(new JLabel(), line, 6, 3, 1, 2);
        line++;

        // Category/Currency and Contract Type
        if (hasContractManagement) {

            ph.addComponent(lblCategoryCurrency, line, 1);
            ph.addComponent(cmbCategory, line, 2);
            ph.addComponent(cmbCurrency, line, 3);
            ph.addComponent(lblContractType, line, 4);
            ph.addFilledComponent(cmbContractType, line, 5, 1, 1, 2);
            line++;
        } else {
            ph.addComponent(lblContractType, line, 1);
            ph.addFilledComponent(cmbContractType, line, 2, 4, 1, 2);
            line++;
        }

        // Customer/Owner
        ph.addComponent(lblOwner, line, 1);
        ph.addComponent(cmbOwner, line, 2);
        // Customer, master agreement and external owner fields share the same cell;
        // actionOwnerSelected keeps only one of them visible.
        ph.addFilledComponent(srfCustomer, line, 3, 3, 1, 2);
        if (hasContractManagement) {
            ph.addFilledComponent(srfMasterAgreement, line, 3, 3, 1, 2);
        }
        ph.addFilledComponent(srfOwner, line++, 3, 3, 1, 2);

    }

    /**
     * Checks run in a fixed order and the first failing one shows an error and returns false.
     * Warnings (inactive contact person, no price index history, different master account) do not
     * stop the save. The superclass result is returned only at the end, so it decides only when
     * every check here passes.
     */
    @Override
    protected boolean validateObject() {
        boolean bOk = super.validateObject();
        // ================== Page One =====================
        if (srfContract.getSelectedContract() == null || "".equals(srfContract.getText())) {
            // Missing code, picked or typed, stops the save.
            JOptionPane.showMessageDialog(this, res.getString("fillCode"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Check if contact person is active
        ContactPerson cp = (ContactPerson) cmbContactPerson.getSelectedItem();
        // Inactive contact person only triggers a warning.
        if (cp != null && (cp.isActive() == false)) {
            JOptionPane.showMessageDialog(this, res.getString("msgPersonInactive"), res.getString("msgWarning"),
                    JOptionPane.WARNING_MESSAGE);
        }
        // Mandatory Description
        if (txtDescription.getText().equals("")) {
            JOptionPane.showMessageDialog(this, res.getString("fillDescription"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Owner option 1 requires a chosen customer.
        if (cmbOwner.getSelectedOption() == 1 && srfCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("fillCustomer"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (cmbOwner.getSelectedOption() == 2 && !srfOwner.couldSave()) {
            return false;
        }

        if ( (cmbCategory != null) && (cmbCategory.getSelectedOption() == 4)) {
            // Only the validity card of the current category is validated.
            if (!tabValidityForRsc.validateTabFields()) {
                return false;
            }
        } else {
            if (!tabValidity.validateTabFields()) {
            return false;
        }

        }

        if (!isCancelMode()) {
            // True here means the validity panel rejected the end date's last day of month.
            if (checkContractEndDate(false)) {
                JOptionPane.showMessageDialog(this, res.getString("invalidLastDayOfMonth"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // End date before start date fails; for example start 1 May and end 30 April.
            if (ABSUtil.compareSQLDates(getContractEndDate(), getContractStartDate()) < 0) {
                JOptionPane.showMessageDialog(this, res.getString("invalidEndDateStartDate"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        if (cbOnlyMaintained.isSelected() && cmbUserGroup.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("fillMaintainBY"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!isCancelMode()) {
            try {
                // Warns when the agreed price index has no history entry dated on or before the
                // start of price increases; for example an index whose first history starts after
                // the chosen start date.
                if ( (cmbContractAgreedPriceList.getSelectedItem() != null) && (dfStartDatePriceIncrease.getSQLDate() != null)) {
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("priceindex_id", SelectionCriteria.EQUAL, Long
                            .valueOf(((PriceIndex) cmbContractAgreedPriceList.getSelectedItem()).getID()), SelectionCriteria.AND);
                    sc.addCondition("startdate", SelectionCriteria.LESS_OR_EQUAL, dfStartDatePriceIncrease.getSQLDate(), SelectionCriteria.AND);
                    ArrayList<?> pih = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, PriceIndexHistory.class);
                    if (pih == null || pih.isEmpty()) {
                        JOptionPane.showMessageDialog(this, res.getString("warningPriceIndexHistory"), res.getString("msgWarning"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
            // Same history check for the not-agreed index, done only while its combo is enabled.
            if (cmbContractNotAgreedPriceList.isEnabled()) {
                try {
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("priceindex_id", SelectionCriteria.EQUAL, Long
                            .valueOf(((PriceIndex) cmbContractNotAgreedPriceList.getSelectedItem()).getID()),
                            SelectionCriteria.AND);
                    sc.addCondition("startdate", SelectionCriteria.LESS_OR_EQUAL, dfStartDatePriceIncrease.getSQLDate(), SelectionCriteria.AND);
                    ArrayList<?> pih = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, PriceIndexHistory.class);
                    if (pih == null || pih.isEmpty()) {
                        JOptionPane.showMessageDialog(this, res.getString("warningPriceIndexHistory"),
                                res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                }
            }
        }
        // =================Page 2 update price=====================
        if (dfStartDatePriceIncrease.getText().equals("")) {
            JOptionPane.showMessageDialog(this, res.getString("fillStartDatePriceIncrease"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Allowing not-agreed price lists requires a not-agreed price index.
        if (cbAllowNotAgreedPriceLists.isSelected() && cmbContractNotAgreedPriceList.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("fillNotAgreedPriceList"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        POUpdateInfo poUpdateInfo = null;
        // reset TIMESTAMP for the modified contract
        if (( (Contract) currentObject).getID() > 0) {
            try {
                poUpdateInfo = ProxyAppServer.getInstance().getContractMgr()
                        .getPOUpdateInfo(( (Contract) currentObject).getID());
            } catch (ServerArchipelException ex) {
                ExceptionHandler.handle(ex);
            }
        }
        if (poUpdateInfo != null
                && ( ( (Contract) currentObject).getTimestamp().compareTo(poUpdateInfo.getTimestamp()) < 0
                        || ( (Contract) currentObject).getSystemUserID() != poUpdateInfo.getSystemUserID())) {
            ( (Contract) currentObject).setTimestamp(poUpdateInfo.getTimestamp());
            ( (Contract) currentObject).setSystemUserID(poUpdateInfo.getSystemUserID());
        }

        // Changing a saved contract's customer triggers a warning when the server reports a
        // different master account.
        if (srfCustomer.getSelectedCustomer() != null && ( (Contract) currentObject).getCustomer() != null
                && srfCustomer.getSelectedCustomer().getID() != ( (Contract) currentObject).getCustomer().getID()) {
            boolean hasDifferentMasterAcount = false;
            try {
                hasDifferentMasterAcount = ProxyAppServer.getInstance().getContractMgr().hasDifferentMasterAccount(
                        ( (Contract) currentObject).getID(), srfCustomer.getSelectedCustomer().getID());
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
            if (hasDifferentMasterAcount) {
                JOptionPane.showMessageDialog(this, res.getString("hasDifferentMasterAcount"),
                        res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            }
        }

        // validate contract owner
        if (hasContractManagement) {
            // Owner and code checks run only with contract management.
            if (!validateContractOwner()) {
                return false;
            }
            if (!validateContractCode()) {
                return false;
            }
        }

        // With no template selected, the result of the superclass validation decides at this
        // point. It also decides when the template check passes or throws.
        if (cmbTemplate.getSelectedItem() == null) {
            return bOk;
        }
        try {
            if (isCompliancyTemplateMaintainedByUserGroup() && cmbUserGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgCompliancyEror"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return bOk;
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            return bOk;
        }
    }

    /**
     * Server answer for the selected template; false when no template is selected.
     */
    private boolean isCompliancyTemplateMaintainedByUserGroup() throws ServerArchipelException {
        if (cmbTemplate.getSelectedItem() != null) {
            CompliancyTemplate compliancyTemplate = (CompliancyTemplate) cmbTemplate.getSelectedItem();
            Long compId = compliancyTemplate.getID();
            return ProxyAppServer.getInstance().getContractMgr().getNonContractSuggestedRulesForTemplate(compId);
        }
        return false;
    }

    /**
     * For categories other than 1 with a customer owner, asks the server for active contracts of
     * that customer in the start-to-end period, excluding the contract being edited (-1 when none
     * is picked). The first contract found is named in the error. A server failure is only logged
     * and lets validation pass.
     */
    private boolean validateContractOwner() {
        if (cmbCategory.getSelectedOption() != 1
                && cmbOwner.getSelectedOption() == 1 && srfCustomer.getSelectedCustomer() != null) {
            try {
                ArrayList<Contract> contracts = ProxyAppServer.getInstance().getCustomerMgr().getAllActiveContractAs(srfCustomer
                        .getPersistentObject().getID(), ABSUtil.fromDateToLong(getContractStartDate()), ABSUtil.fromDateToLong(getContractEndDate()),
                        2, srfContract.getSelectedContract() != null ? srfContract.getSelectedContract().getID() : -1L);
                if (contracts != null && !contracts.isEmpty()) {
                    Contract c = contracts.get(0);
                    JOptionPane.showMessageDialog(null,
                            res.getString("msgCustomerHasAlreadyAContract1") + " "
                                    + srfCustomer.getSelectedCustomer().getNumber() + " "
                                    + res.getString("msgCustomerHasAlreadyAContract2") + " "
                                    + c.getCode() + " "
                                    + c.getDescription() + " "
                                    + res.getString("msgCustomerHasAlreadyAContract3") + " "
                                    + c.getStartDate() + " "
                                    + res.getString("msgCustomerHasAlreadyAContract4") + " "
                                    + c.getEndDate(),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } catch (ServerArchipelException e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
        }
        return true;

    }

    /**
     * Only new contracts are checked: any general price list whose code equals the typed contract
     * code blocks the save. A failed lookup leaves -1 and passes.
     */
    private boolean validateContractCode() {
        if (getMode() != MODE_ADD) {
            return true;
        }
        long gplCodeAlreadyExists = -1;
        try {
            gplCodeAlreadyExists = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("GENERALPRICELIST", "CODE", "GENERALPRICELIST_ID",
                    srfContract.getText());
        } catch (ServerArchipelException e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        if (gplCodeAlreadyExists > 0) {
            JOptionPane.showMessageDialog(null, res.getString("msgContractCodeAlreadyExists"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;

    }

    /**
     * Inverts the validity panel's result, so true means the end date failed its check.
     */
    private boolean checkContractEndDate(boolean changeToLastDay) {
        if ( (cmbCategory != null) && (cmbCategory.getSelectedOption() == 4)) {
            return !tabValidityForRsc.checkContractEndDate(changeToLastDay);
        } else {
            return !tabValidity.checkContractEndDate(changeToLastDay);
        }
    }

    /**
     * Shows the contact person combo only for owner option 1 with a customer, and the free-text
     * contact name only for option 2. The combo is refilled for the customer and disabled when
     * empty. Option 2 clears the selected contact person.
     */
    protected void actionCustomerRBChanged() {

        if (lblContactPerson != null) {
            lblContactPerson.setVisible(cmbOwner.getSelectedOption() == 1 && srfCustomer.getSelectedCustomer() != null);
            cmbContactPerson.setVisible(cmbOwner.getSelectedOption() == 1 && srfCustomer.getSelectedCustomer() != null);
            lblContactPerson2.setVisible(cmbOwner.getSelectedOption() == 2);
            txtContactPersonName.setVisible(cmbOwner.getSelectedOption() == 2);
            if (srfCustomer.getSelectedCustomer() != null) {
                if (isAddOrModifyMode()) {
                    cmbContactPerson.setEnabled(true);
                }
                cmbContactPerson.refresh(srfCustomer.getSelectedCustomer().getID(), true);
                if (cmbContactPerson.getItemCount() == 0) {
                    cmbContactPerson.setEnabled(false);
                }
            }
            if (cmbOwner.getSelectedOption() == 2) {
                cmbContactPerson.setSelectedNullItem();
            }
        }
    }

    /**
     * Replaces the picked customer with a full copy from the server; a failed load is ignored and
     * the picked one stays. The contact widgets are then updated.
     */
    public void srfCustomerChanged() {
        Customer cs = (Customer) srfCustomer.getPersistentObject();
        if ( (Customer) srfCustomer.getPersistentObject() != null) {
            try {
                srfCustomer.setPersistentObject(ProxyAppServer.getInstance().getCustomerMgr()
                        .genericLoad(cs.getID(), Customer.class));
            } catch (Exception ex) {
            }
        }

        actionCustomerRBChanged();

    }

    /**
     * Copies the current contract's code, names, dates, terms and purchase order into the cached
     * customer-side copy, with the contract type as a new object carrying ID, code and
     * description. It needs a contract type on the contract. Returns null when either contract is
     * missing.
     */
    public ContractCustomer getUpdatedObject() {
        Contract contract = (Contract) getObject();
        if (contract != null && contractC != null) {
            contractC.setCode(contract.getCode());
            contractC.setDescription(contract.getDescription());
            contractC.setOwner(contract.getOwner());
            contractC.setContactPersonName(contract.getContactPersonName());
            contractC.setSignDate(contract.getSignDate());
            contractC.setStartDate(contract.getStartDate());
            contractC.setEndDate(contract.getEndDate());
            contractC.setTerminationDate(contract.getTerminationDate());
            contractC.setDuration(contract.getDuration());
            contractC.setTermOfNotice(contract.getTermOfNotice());
            contractC.setAutExtensionPeriod(contract.getAutExtensionPeriod());
            contractC.setPurchaseOrder(contract.getPurchaseOrder());
            contractC.setUserGroup(contractC.getUserGroup());
            contractC.setContractType(new ContractType(contract.getContractType().getID()));
            contractC.getContractType().setCode(contract.getContractType().getCode());
            contractC.getContractType().setDescription(contract.getContractType().getDescription());
        } else {
            return null;
        }
        return contractC;
    }

    /**
     * In add or modify mode the spinner follows the checkbox. Ticking shows the current value if
     * positive or 6 otherwise; unticking sets the minimum 0. For example ticking with the spinner
     * at 0 gives 6, and with 12 keeps 12.
     */
    public void updatePriceCheckboxChnaged(boolean selected) {
        if (isAddOrModifyMode()) {
            spUpdateEvery.setEnabled(cbUpdateEvery.isSelected());
            Integer spFVal = spUpdateEvery.getIntValue() > 0 ? spUpdateEvery.getIntValue() : DEFAULT_UPDATE_EVERY;
            spUpdateEvery.setIntValue(selected ? spFVal : spUpdateEvery.getMinValue());
        }
    }

    /**
     * Start and end dates come from the validity card of the selected category; without a category
     * combo the ordinary card is used.
     */
    public Date getContractStartDate() {
        if ( (cmbCategory != null) && (cmbCategory.getSelectedOption() == 4)) {
            return tabValidityForRsc.getDfStartDate().getSQLDate();
        } else {
            return tabValidity.getDfStartDate().getSQLDate();
        }

    }

    public Date getContractSignDate() {
        // Sign date is always read from the ordinary validity panel.
        return tabValidity.getDfSignDate().getSQLDate();
    }

    public Date getContractEndDate() {
        if ( (cmbCategory != null) && (cmbCategory.getSelectedOption() == 4)) {
            return tabValidityForRsc.getDfEndDate().getSQLDate();
        } else {
            return tabValidity.getDfEndDate().getSQLDate();
        }
    }

    public void checkPriceListTable(ArrayList<?> gpls) {
        if (gpls == null) {
            return;
        }
        // True when any row has a contract price list that is not agreed; such a row keeps
        // not-agreed lists allowed by locking the checkbox.
        boolean hasNotAgreedPL = gpls.stream()
                .filter(gpl -> ( (GeneralPriceList) gpl).getContractPriceList() != null
                        && !( (GeneralPriceList) gpl).getContractPriceList().isAgreed())
                .findFirst().isPresent();
        cbAllowNotAgreedPriceLists.setEnabled(!hasNotAgreedPL && isAddOrModifyMode());
    }

    /**
     * Outside add and modify mode nothing changes. Otherwise the group combo is editable only
     * while the box is ticked and no compliancy rule locks it, and a disabled combo loses its
     * selection.
     */
    public void cbOnlyMaintainedChanged() {
        if (isAddOrModifyMode()) {
            cmbUserGroup.setEnabled(cbOnlyMaintained.isSelected() && !canNotChangeUserGroup);
            if (!cmbUserGroup.isEnabled()) {
                cmbUserGroup.setSelectedNullItem();
            }
        }

    }

    public void setCancelMode(boolean cancelMode) {
        this.isCancelMode = cancelMode;
    }

    public boolean isCancelMode() {
        return isCancelMode;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a read-only screen passes enable changes to the superclass; at other access levels
        // the call is ignored.
        if (getAccessLevel() == ACCESS_READ_ONLY) {
            super.setEnabled(enabled);
        }
    }

    /**
     * Empties the tables and the duration of the current validity card; the purchase order table
     * only when that module is on.
     */
    public void clear() {
        cmbContractType.setSelectedNullItem();
        contractAmendmentsTable.getTableModel().removeAllRows();
        contractPriceListTable.getTableModel().removeAllRows();
        contractInUseByTable.getTableModel().removeAllRows();
        clearDuration();
        if (hasContractPO) {
            contractPurchaseOrdersTable.getTableModel().removeAllRows();
        }
    }

    public void clearDuration() {
        if ( (cmbCategory != null) && (cmbCategory.getSelectedOption() == 4)) {
            tabValidityForRsc.clearSpDuration();
        } else {
            tabValidity.clearSpDuration();
        }

    }

    public boolean isAuthRightsContract() {
        return isAuthRightsContract;
    }

    public boolean hasRouteAssistantContract() {
        return hasRouteAssistantContract;
    }

    public boolean isUserGroupAllowed() {
        if (cmbUserGroup.getSelectedItem() != null) {
            // No selected group counts as allowed; otherwise the selected group's ID must equal
            // the user's group ID.
            return ( (UserGroup) cmbUserGroup.getSelectedItem()).getID() == userUserGroup.getID();
        }
        return true;
    }

    private void updateWarnCheckboxChanged(boolean selected) {
        if (isAddOrModifyMode()) {
            spWarningPriceIncrease.setEnabled(cbWarningPriceIncrease.isSelected());
        }
    }

    public boolean isAllowNotAgreedPriceListsSelected() {
        return cbAllowNotAgreedPriceLists != null && cbAllowNotAgreedPriceLists.isSelected();
    }

    /**
     * With price ratification on and a previous status known, a change to status "20" loads the
     * price lines of every price list in the table. If any line has a ratification user ID of 0 or
     * less, an error is shown and the previous status is selected again. The status now in the
     * combo is then remembered.
     */
    private void checkRatification() {
        String statusCode = cmbStatus.getSelectedItem() != null ? ((Status) cmbStatus.getSelectedItem())
                .getCode() : "";
        if (hasPriceRatification && previousStatus != null && statusCode != previousStatus.getCode()) {
            if (statusCode.equals("20")) {
                boolean showMessage = false;
                ArrayList<GeneralPriceList> gplList = contractPriceListTable.getTableModel().getDataArray();
                if (gplList != null) {
                    for (GeneralPriceList gpl : gplList) {
                        ArrayList<GenericPrice> genericPriceList = null;
                        try {
                            genericPriceList = ProxyAppServer.getInstance().getContractMgr().loadAllPriceLines(gpl,
                                    null);
                        } catch (ServerArchipelException e) {
                            ExceptionHandler.handle(e);
                        }
                        if (genericPriceList != null) {
                            showMessage = showMessage || genericPriceList.stream()
                                    .filter(gp -> gp.getRatificationUserID() <= 0)
                                    .findFirst().isPresent();
                        }
                    }
                }
                if (showMessage) {
                    JOptionPane.showMessageDialog(null, res.getString("msgRatificationError"),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    cmbStatus.setSelectedItem(previousStatus);
                }
            }
            previousStatus = (Status) cmbStatus.getSelectedItem();
        } else {
            previousStatus = (Status) cmbStatus.getSelectedItem();
        }
    }

    /**
     * Status codes other than "10" and "20" lock the combo. For those two the combo is enabled by
     * the caller's flag, and its items are narrowed to the "10" and "20" entries before the status
     * is selected.
     */
    private void setCmbStatus(boolean enableFields, Status status) {
        if (!status.getCode().equals("10") && !status.getCode().equals("20")) {
            cmbStatus.setEnabled(false);
        } else {
            cmbStatus.setEnabled(enableFields);

            ArrayList<Status> allStatusList = ( (IABSTableModel) cmbStatus.getModel()).getDataArray();

            ArrayList<Status> statusList = allStatusList.stream()
                    .filter(statusToKeep -> statusToKeep.getCode().equals("10")
                            || statusToKeep.getCode().equals("20"))
                    .collect(Collectors.toCollection(ArrayList::new));

            cmbStatus.removeAllItems();
            ( (IABSTableModel) cmbStatus.getModel()).setDataArray(statusList);
        }
        cmbStatus.setSelectedItem(status);
    }

    // owner options: 1 customer, 2 external owner, 3 master agreement, 4 laundry
    private void actionOwnerSelected(int selectedValue) {
        // Each option shows its own owner field and, for options 2 and 3, clears the customer.
        // Options 1 and 2 clear the master agreement and undo any validity values copied from one.
        switch (selectedValue) {
            case 1:
                srfCustomer.setVisible(true);
                if (hasContractManagement) {
                    srfMasterAgreement.setVisible(false);
                    srfMasterAgreement.setPersistentObject(null);
                }
                srfOwner.setVisible(false);
                if (areFieldsChangedForMasterAgreement) {
                    tabValidity.refreshFieldValuesToDefault();
                    areFieldsChangedForMasterAgreement = false;
                }
                break;
            case 2:
                srfCustomer.setVisible(false);
                srfCustomer.setPersistentObject(null);
                if (hasContractManagement) {
                    srfMasterAgreement.setVisible(false);
                    srfMasterAgreement.setPersistentObject(null);
                }
                srfOwner.setVisible(true);
                if (areFieldsChangedForMasterAgreement) {
                    tabValidity.refreshFieldValuesToDefault();
                    areFieldsChangedForMasterAgreement = false;
                }
                break;
            case 3:
                srfCustomer.setVisible(false);
                srfCustomer.setPersistentObject(null);
                if (hasContractManagement) {
                    srfMasterAgreement.setVisible(true);
                }
                srfOwner.setVisible(false);
                break;
            case 4:
                srfCustomer.setVisible(false);
                if (hasContractManagement) {
                    srfMasterAgreement.setVisible(false);
                }
                srfOwner.setVisible(false);
                break;
            default:
                break;
        }

    }

    @Override
    public void actionDestroy() {

        // Disposes of the components dialog and releases the delegate before the superclass
        // cleanup.
        if (dlgContractComponents != null) {
            dlgContractComponents.actionDestroy();
            dlgContractComponents.dispose();
            dlgContractComponents = null;
        }
        if (compliancyDelegate != null) {
            compliancyDelegate.setParentPresentationObject(null);
            compliancyDelegate = null;
        }
        super.actionDestroy();
    }

    private void setInUseByFractionDigits(Currency currency) {
        // Invoice amount decimals always apply; price decimals only with contract management.
        contractInUseByTable.setAmountFractionDigits(currency.getInvoiceAmountDecimals());
        if (hasContractManagement) {
            contractInUseByTable.setPriceFractionDigits(currency.getDecimals());
        }
    }

    /**
     * Records the tab positions once all tabs are in place; indexOfTab gives -1 for a tab that was
     * not added.
     */
    private void getTabIndexes() {
        indexContactTab = tabbedPane.indexOfTab(res.getString("tabPurchaseOrder"));
        indexAmendmentsTab = tabbedPane.indexOfTab(res.getString("tabAmendments"));
        indexContractCustomersTab = tabbedPane.indexOfTab(res.getString("tabContractCustomers"));
        indexInUseByTab = tabbedPane.indexOfTab(res.getString("tabInUseBy"));
        indexContractPlantsTab = tabbedPane.indexOfTab(res.getString("tabContractPlants"));

    }

    /**
     * Inserts the plants tab at its recorded position if missing, then removes the four tabs if
     * still present. Each removal subtracts the number already removed. For example recorded
     * positions 3, 4, 6 and 8 become removals at 3, 3, 4 and 5.
     */
    private void setTabbsForRouteServiceCategory() {
        int index = tabbedPane.indexOfTab(res.getString("tabContractPlants"));
        if (index == -1) {
            tabbedPane.insertTab(res.getString("tabContractPlants"), null, contractPlantsTable, null, indexContractPlantsTab);

        }
        index = tabbedPane.indexOfTab(res.getString("tabPurchaseOrder"));
        if (index >= 0) {
            tabbedPane.removeTabAt(indexContactTab);
            tabbedPane.removeTabAt(indexAmendmentsTab - 1);
            tabbedPane.removeTabAt(indexContractCustomersTab - 2);
            tabbedPane.removeTabAt(indexInUseByTab - 3);
        }
    }

    /**
     * Removes the plants tab if present, then, if the four tabs were removed, reinserts them in
     * ascending recorded order so each lands at its original position.
     */
    private void restoreTabs() {
        int index = tabbedPane.indexOfTab(res.getString("tabContractPlants"));
        if (index >= 0) {
            tabbedPane.removeTabAt(index);
        }

        index = tabbedPane.indexOfTab(res.getString("tabPurchaseOrder"));
        // the tabs have been already removed
        if (index == -1) {
            tabbedPane.insertTab(res.getString("tabPurchaseOrder"), null, tabPurchaseOrder, null, indexContactTab);
            tabbedPane.insertTab(res.getString("tabAmendments"), null, tabAmendments, null, indexAmendmentsTab);
            tabbedPane.insertTab(res.getString("tabContractCustomers"), null, contractCustomersTable, null,
                    indexContractCustomersTab);
            tabbedPane.insertTab(res.getString("tabInUseBy"), null, contractInUseByTable, null,
                    indexInUseByTab);
        }

    }

    public CompliancyDelegate getCompliancyDelegate() {
        return compliancyDelegate;
    }

    /**
     * Static accessors give the listener classes access to these private widgets.
     */
    static JABSCheckBox getCbUpdateEvery(JContract form) {
        return form.cbUpdateEvery;
    }

    static JABSSpinField getSpUpdateEvery(JContract form) {
        return form.spUpdateEvery;
    }

    static JABSCheckBox getCbWarningPriceIncrease(JContract form) {
        return form.cbWarningPriceIncrease;
    }

    static void updateWarnCheckboxChanged(JContract form, boolean selected) {
        form.updateWarnCheckboxChanged(selected);
    }

    static CompliancyTemplateComboBox getCmbTemplate(JContract form) {
        return form.cmbTemplate;
    }

    static JABSButton getBtnApplyTemplate(JContract form) {
        return form.btnApplyTemplate;
    }

    /**
     * While the previous-increase date equals the ABS maximum date, any change of the start date
     * is copied into the next scheduled increase. For example picking 1 March as start also sets
     * the next increase to 1 March.
     */
    private class dateChangeListener
            implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getSource() == dfStartDatePriceIncrease && e.getPropertyName().equals("selectedItem")
                    && dfPreviousPriceIncrease.getSQLDate() != null
                    && ABSUtil.compareSQLDates(dfPreviousPriceIncrease.getSQLDate(), ABSUtil.getABSMaxDate()) == 0) {
                dfNextSchedulePriceIncrease.setDate(dfStartDatePriceIncrease.getSQLDate());
            }
        }
    }

    /**
     * Two-option model offering Contract.CUSTOMER_FROM_DB with the customer label and
     * Contract.CUSTOMER_EXTERNAL with the owner label.
     */
    protected class CustomerRBBtnGroup
            extends ABSRBBtnGroupModel {

        CustomerRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = Contract.CUSTOMER_FROM_DB;
            optionText[0] = res.getString("lblCustomer");
            optionValues[1] = Contract.CUSTOMER_EXTERNAL;
            optionText[1] = res.getString("lblOwner");
        }
    }

    /**
     * Customer field action that reloads the customer and refreshes the contact widgets.
     */
    private class CustomerChanged
            extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            srfCustomerChanged();
        }
    }

}
