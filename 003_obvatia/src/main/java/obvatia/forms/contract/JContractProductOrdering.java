/*
 * Edits the ordering and logistics settings of one contract product, held in a
 * ContractProductOrderDelivery stored under the contract product's id. jbInit builds the widgets
 * through initialize and lays them out. mapObjectToScreen copies stored values in, recomputes
 * which widgets are enabled or visible, and rebuilds the logistics compliancy delegate.
 * mapScreenToObject copies the values back, and create or store send the object to the contract
 * manager. Two item listeners keep dependent widgets in step while editing, and
 * componentValueChanged re-runs the enablement rules when billing components report new values;
 * the parent object is always cast to ContractProduct.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductOrderDelivery;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.contract.DTOContractForContractProduct;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.ProductListPerCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSGridBagPanelCompliancy;
import obvatia.swing.ChangeAwareComponent;
import obvatia.swing.ComponentValueChangedEvent;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCompliancyCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSProductCompliancyLabel;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * <p>
 * Contract product add Ordering form
 * </p>
 */
public class JContractProductOrdering extends JAbsPresentationObjectForCompliency<ContractProductOrderDelivery> {
    public static final String COMP_NAME_SOILCOUNTMETHOD = "ContractProductOrdering.SoilCountMethod"; //$NON-NLS-1$

    /**
     * Loaded lazily in jbInit and read by initialize for every caption, so initialize must not run
     * before it is set.
     */
    private transient ABSResourceBundle res;
    /**
     * Supplies the contract, owner, product, date and size fields of the header rows, filled by
     * mapObjectToPanel from the parent contract product.
     */
    private transient ContractProductPanel contractProductPanel;
    private JABSFaddingLabel flOrdering;
    private JABSFaddingLabel flLogistics;
    private JLabel lblOrderMethod;
    private JABSCheckBox cbOrderViaWeb;
    /**
     * Makes the delayed even exchange and fixed delivery scheme radio buttons mutually exclusive;
     * in add mode it is cleared so neither starts selected.
     */
    private ButtonGroup btnGroupDelayedFixed;
    private JABSRadioButton rbDelayedEvenExchange;
    private JABSOptionsComboBox cmbReturnMerchandise;
    private JABSRadioButton rbFixedDeliveryScheme;
    private JABSCheckBox cbStraightEvenExchange;
    private JABSCheckBox cbDeeDeliveryFrequency;
    private JLabel lblInclude;
    private JLabel lblReturn;
    private JABSCheckBox cbSoilCounted;
    @ChangeAwareComponent(componentName = COMP_NAME_SOILCOUNTMETHOD)
    private JABSOptionsComboBox cmbSoilCountMethod;
    private JLabel lblAllowReturnToStock;
    private JABSOptionsComboBox cmbAllowReturnToStock;
    private JLabel lblRaggedItemAction;
    private JABSOptionsComboBox cmbRaggedItemAction;
    private JABSCompliancyCheckBox cbCleanCounted;
    private JABSCompliancyCheckBox cbOnSiteInventoryCount;
    private JABSCompliancyCheckBox cbCodeUniquely;
    private JABSCompliancyCheckBox cbAutomaticSales;
    private JABSCompliancyCheckBox cbCustomerRelated;
    private JABSCompliancyCheckBox cbAutoReplAfterLifeTime;
    /**
     * Created near the end of initialize; it handles both ordering radio buttons and the return
     * merchandise combo.
     */
    private transient MyItemListener myItemListener;
    /**
     * Handles only the straight even exchange and soil counted check boxes.
     */
    private transient MyCBListener cbListener;
    /**
     * Shows and edits the compliancy rule of the logistics group; mapScreenToObject reads the rule
     * back from it.
     */
    private JABSProductCompliancyLabel compliancyLabelLogistic;

    /** Compliancy rules of the logistics group */
    private List<ContractCompliancy> contractCompliancyList = null;

    /**
     * Rebuilt by initCompliancyDelegate on every mapObjectToScreen, so it carries the current
     * contract, access level and mode; calculateCompliancy needs it to exist.
     */
    private CompliancyDelegate compliancyDelegate;
    /**
     * Compliancy panel identified by the logistics group's field name; the logistics compliancy
     * label is bound to it.
     */
    private ABSGridBagPanelCompliancy logisticGroup = null;

    /** The compliancy that the product has as a whole */
    private int commonProductCompliancy = 999;

    /**
     * No-arg constructor
     */
    public JContractProductOrdering() {
        // A fresh empty object gives the form a non-null current object before anything is loaded;
        // the other constructor does the same after the superclass constructor runs.
        setCurrentObject(new ContractProductOrderDelivery());
    }

    /**
     * Constructor
     * 
     * @param dataEntryFormIC the parent that manages the current form
     */
    public JContractProductOrdering(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
        setCurrentObject(new ContractProductOrderDelivery());
    }

    /**
     * Builds the form once: initialize creates every widget, then three sections are stacked in
     * one outer grid, the header at row 1, the Ordering heading and panel at rows 2 and 3, and the
     * Logistics heading and boxes from row 4. The outer grid sits in the NORTH slot of a
     * BorderLayout, so it keeps its preferred height.
     */
    protected void jbInit() {
        // Gets the resourse bundle for the Ordering form of contract products
        if (res == null) {
            res = ABSResourceBundle.getBundle("ContractComponents_Res"); //$NON-NLS-1$
        }

        // Must run before the layout below, which reads every widget it creates.
        this.initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        int index = 1;
        ABSGridBagPanel myPanel = new ABSGridBagPanel();

        // addComponent takes row, column, width and height; index++ on the last call of a row
        // moves to the next row. For example txtContract spans columns 2 and 3, so the owner label
        // starts at column 4, and the header fills rows 1 to 3.
        myPanel.addComponent(contractProductPanel.lblContract, index, 1, 1, 1);
        myPanel.addComponent(contractProductPanel.txtContract, index, 2, 2, 1);
        myPanel.addComponent(contractProductPanel.lblOwner, index, 4, 1, 1);
        myPanel.addComponent(contractProductPanel.txtOwner, index++, 5, 1, 1);

        myPanel.addComponent(contractProductPanel.lblProduct, index, 1, 1, 1);
        myPanel.addComponent(contractProductPanel.txtProduct, index, 2, 2, 1);
        myPanel.addComponent(contractProductPanel.lblStartDate, index, 4, 1, 1);
        myPanel.addComponent(contractProductPanel.dfStartDate, index++, 5, 1, 1);

        myPanel.addComponent(contractProductPanel.lblSizeFinishingMethod, index, 1, 1, 1);
        myPanel.addComponent(contractProductPanel.txtSize, index, 2, 1, 1);
        myPanel.addComponent(contractProductPanel.txtFinishingMethod, index, 3, 1, 1);
        myPanel.addComponent(contractProductPanel.lblEndDate, index, 4, 1, 1);
        myPanel.addComponent(contractProductPanel.dfEndDate, index, 5, 1, 1);
        // The header panel spans five columns of outer row 1.
        gridBagPanel.addComponent(myPanel, 1, 1, 5, 1);

        // ---------------------------------------------------------------------

        index = 1;
        // The ordering panel has its own grid starting again at row 1: the delayed radio button,
        // then the return combo and dee check box indented in columns 3 and 4, then the fixed
        // scheme radio button, straight even exchange under it at column 3, and order via web on
        // row 6.
        ABSGridBagPanel orderingPanel = new ABSGridBagPanel();

        orderingPanel.addComponent(this.lblOrderMethod, index, 1);
        orderingPanel.addFilledComponent(this.rbDelayedEvenExchange, index++, 2, 3, 1,
                GridBagConstraints.HORIZONTAL);
        orderingPanel.addComponent(this.lblReturn, index, 3);
        orderingPanel.addComponent(this.cmbReturnMerchandise, index++, 4);
        orderingPanel.addComponent(this.lblInclude, index, 3);
        orderingPanel.addComponent(this.cbDeeDeliveryFrequency, index++, 4);
        orderingPanel.addFilledComponent(this.rbFixedDeliveryScheme, index++, 2, 3, 1,
                GridBagConstraints.HORIZONTAL);
        orderingPanel.addFilledComponent(this.cbStraightEvenExchange, index++, 3, 2, 1,
                GridBagConstraints.HORIZONTAL);
        orderingPanel.addComponent(this.cbOrderViaWeb, index++, 2);

        gridBagPanel.addFilledComponent(this.flOrdering, 2, 1, 5, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(orderingPanel, 3, 1, 5, 1);

        // ---------------------------------------------------------------------

        index = 4;
        // Outer rows 1 to 3 hold the header, the Ordering heading and the ordering panel, so the
        // Logistics heading takes row 4; the boxes follow from row 5, with the first two rows
        // shared with combos in columns 3 and 4.
        gridBagPanel.addFilledComponent(this.flLogistics, index++, 1, 4, 1, GridBagConstraints.HORIZONTAL);

        gridBagPanel.addComponent(this.cbSoilCounted, index, 1);
        gridBagPanel.addComponent(this.cmbSoilCountMethod, index, 2);
        gridBagPanel.addComponent(this.lblAllowReturnToStock, index, 3);
        gridBagPanel.addComponent(this.cmbAllowReturnToStock, index++, 4);
        gridBagPanel.addComponent(this.cbCleanCounted, index, 1);
        gridBagPanel.addComponent(this.lblRaggedItemAction, index, 3);
        gridBagPanel.addComponent(this.cmbRaggedItemAction, index++, 4);
        gridBagPanel.addComponent(this.cbOnSiteInventoryCount, index++, 1);
        gridBagPanel.addComponent(this.cbCodeUniquely, index++, 1);
        gridBagPanel.addComponent(this.cbAutomaticSales, index++, 1);
        gridBagPanel.addComponent(this.cbCustomerRelated, index++, 1);
        gridBagPanel.addFilledComponent(this.cbAutoReplAfterLifeTime, index, 1, 4, 1,
                GridBagConstraints.HORIZONTAL);

        // ---------------------------------------------------------------------

        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.NORTH);
    }

    /**
     * Initializes the form fields
     */
    private void initialize() {
        // Creates widgets only; their values come later from mapObjectToScreen, and their
        // enablement from setEnabledFields and the listeners.
        this.contractProductPanel = new ContractProductPanel();

        this.flOrdering = new JABSFaddingLabel(this.res.getString("treeOrdering"), // $NON-NLS-1$
                UIManager.getFont("FaddingLabel.font")); //$NON-NLS-1$
        this.lblOrderMethod = new JLabel(this.res.getString("lblOrderMethod")); //$NON-NLS-1$
        this.rbDelayedEvenExchange = new JABSRadioButton();
        this.rbDelayedEvenExchange.setText(this.res.getString("rbDelayedEvenExchange")); //$NON-NLS-1$
        this.rbDelayedEvenExchange.addItemListener(this.myItemListener);
        this.rbFixedDeliveryScheme = new JABSRadioButton();
        this.rbFixedDeliveryScheme.setText(this.res.getString("rbFixedDeliveryScheme")); //$NON-NLS-1$
        this.rbFixedDeliveryScheme.addItemListener(this.myItemListener);

        this.btnGroupDelayedFixed = new ButtonGroup();
        this.btnGroupDelayedFixed.add(this.rbDelayedEvenExchange);
        this.btnGroupDelayedFixed.add(this.rbFixedDeliveryScheme);

        this.cbStraightEvenExchange = new JABSCheckBox();
        this.cbStraightEvenExchange.setText(this.res.getString("cbStraightEvenExchange")); //$NON-NLS-1$

        this.cbOrderViaWeb = new JABSCheckBox();
        this.cbOrderViaWeb.setText(this.res.getString("cbOrderViaWeb")); //$NON-NLS-1$
        this.lblReturn = new JLabel();
        this.lblReturn.setText(this.res.getString("lblReturn")); //$NON-NLS-1$

        // The return merchandise choices come from ProductListPerCustomerTableModel's return
        // merchandise group model; the combo is enabled and required only while delayed even
        // exchange is selected.
        this.cmbReturnMerchandise = ProductListPerCustomerTableModel.createReturnMerchandiseRBGroupModel(true)
                .createComboBox();

        this.lblReturn.setLabelFor(this.cmbReturnMerchandise);
        this.cmbReturnMerchandise.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblInclude = new JLabel();
        this.lblInclude.setText(this.res.getString("lblInclude")); //$NON-NLS-1$

        this.cbDeeDeliveryFrequency = new JABSCheckBox();
        this.cbDeeDeliveryFrequency.setText(this.res.getString("cbDeeDeliveryFrequency")); //$NON-NLS-1$

        this.flLogistics = new JABSFaddingLabel(this.res.getString("treeLogistics"), // $NON-NLS-1$
                UIManager.getFont("FaddingLabel.font")); //$NON-NLS-1$

        this.cbSoilCounted = new JABSCheckBox();
        this.cbSoilCounted.setText(this.res.getString("cbSoilCounted")); //$NON-NLS-1$

        // MyCBListener enables this combo only while cbSoilCounted is ticked and shows option 2 or
        // option 3 depending on straight even exchange.
        this.cmbSoilCountMethod = ProductListPerCustomerTableModel.createSoilCountedRBGroupModel()
                .createComboBox();
        this.lblAllowReturnToStock = new JLabel(this.res.getString("lblAllowReturnToStock")); //$NON-NLS-1$

        this.cmbAllowReturnToStock = ProductListPerCustomerTableModel.createAllowReturnToStockRBGroup()
                .createComboBox();
        // The return-to-stock combo is required yet starts with no selection; option 3 is hidden
        // here and never made visible again in this class, while option 1 is shown or hidden per
        // size definition in mapObjectToScreen.
        this.cmbAllowReturnToStock.setNotNull(true);
        this.cmbAllowReturnToStock.setSelectedItem(null);
        this.cmbAllowReturnToStock.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        this.cmbAllowReturnToStock.setOptionVisible(3, false);
        this.lblAllowReturnToStock.setLabelFor(this.cmbAllowReturnToStock);
        this.lblRaggedItemAction = new JLabel(this.res.getString("lblRaggedItemAction")); //$NON-NLS-1$

        this.cmbRaggedItemAction = ProductListPerCustomerTableModel.createRaggedItemActionsRBGroup()
                .createComboBox();
        this.cmbRaggedItemAction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each compliancy check box gets a name string in its constructor, and the same string
        // serves as the resource key for its text.
        this.cbCleanCounted = new JABSCompliancyCheckBox("cbCleanCounted"); //$NON-NLS-1$
        this.cbCleanCounted.setText(this.res.getString("cbCleanCounted")); //$NON-NLS-1$
        this.cbOnSiteInventoryCount = new JABSCompliancyCheckBox("cbOnSiteInventoryCount"); //$NON-NLS-1$
        this.cbOnSiteInventoryCount.setText(this.res.getString("cbOnSiteInventoryCount")); //$NON-NLS-1$
        this.cbCodeUniquely = new JABSCompliancyCheckBox("cbCodeUniquely"); //$NON-NLS-1$
        this.cbCodeUniquely.setText(this.res.getString("cbCodeUniquely")); //$NON-NLS-1$
        this.cbAutomaticSales = new JABSCompliancyCheckBox("cbAutomaticSales"); //$NON-NLS-1$
        this.cbAutomaticSales.setText(this.res.getString("cbAutomaticSales")); //$NON-NLS-1$
        this.cbCustomerRelated = new JABSCompliancyCheckBox("cbCustomerRelated"); //$NON-NLS-1$
        this.cbCustomerRelated.setText(this.res.getString("cbCustomerRelated")); //$NON-NLS-1$
        this.cbAutoReplAfterLifeTime = new JABSCompliancyCheckBox("cbAutoReplAfterLifeTime"); //$NON-NLS-1$
        this.cbAutoReplAfterLifeTime.setText(this.res.getString("cbAutoReplAfterLifeTime")); //$NON-NLS-1$

        // Listeners are created once every widget they touch exists, since their handlers read
        // other fields; this one covers both radio buttons and the return merchandise combo.
        this.myItemListener = new MyItemListener();
        this.rbDelayedEvenExchange.addItemListener(this.myItemListener);
        this.rbFixedDeliveryScheme.addItemListener(this.myItemListener);
        this.cmbReturnMerchandise.addItemListener(this.myItemListener);

        // The check-box listener reacts only to straight even exchange and soil counted.
        this.cbListener = new MyCBListener();
        this.cbStraightEvenExchange.addItemListener(this.cbListener);
        this.cbSoilCounted.addItemListener(this.cbListener);

        // Compliancy label for the logistics group, made opaque so its background colour shows; it
        // is bound to logisticGroup and placed in the west panel of the Ordering heading.
        this.compliancyLabelLogistic = new JABSProductCompliancyLabel();
        this.compliancyLabelLogistic.setOpaque(true);

        this.compliancyLabelLogistic.setBackground(ABSStyleProperties.freshBlue);

        this.compliancyLabelLogistic.setName("compliancyLabelLogistic");

        // Both constructor arguments are the logistics group's field name, the same name used for
        // the server lookups in calculateCompliancy and for reading the rule in mapScreenToObject.
        this.logisticGroup = new ABSGridBagPanelCompliancy(IContractFields.FIELDS.logisticsGroup.getName(),
                IContractFields.FIELDS.logisticsGroup.getName());
        this.logisticGroup.setLabelText(this.res.getString("lblLogistics"));
        this.compliancyLabelLogistic.setCompliancyLabelFor(this.logisticGroup);
        this.flOrdering.getWestPanel().add(this.compliancyLabelLogistic);

    }

    /**
     * Copies stored values into the widgets, then recalculates enablement and compliancy. When the
     * object or the parent contract product is missing, or the parent id is negative, it returns
     * at once and leaves widgets, delegate and compliancy label untouched.
     */
    @Override
    @SuppressWarnings("hiding")
    protected void mapObjectToScreen(ContractProductOrderDelivery cpod) {
        ContractProduct cp = (ContractProduct) this.getParentObject();

        if ((cpod == null) || (cp == null) || (cp.getID() < 0)) {
            return;
        }
        this.contractProductPanel.mapObjectToPanel(cp);
        // Outside add mode the stored values drive the widgets; changing a selection fires the
        // listeners, which adjust dependent widgets before setEnabledFields runs.
        if (this.getMode() != MODE_ADD) {
            // DelayedEvenExchange holds both the choice and the return option: a value above zero
            // selects the delayed radio, and the same value is selected in the return combo, so 4
            // selects delayed and option 4; zero selects the fixed scheme, which is what
            // mapScreenToObject writes for it.
            this.rbDelayedEvenExchange.setSelected(cpod.getDelayedEvenExchange() > 0);
            this.rbFixedDeliveryScheme.setSelected(cpod.getDelayedEvenExchange() == 0);
            this.cmbReturnMerchandise.setSelectedOption(cpod.getDelayedEvenExchange());
            this.cbDeeDeliveryFrequency.setSelected(cpod.getDeeDeliveryFrequency() > 0);
            this.cbStraightEvenExchange.setSelected(cpod.isStraightEvenExchange());
            this.cbOrderViaWeb.setSelected(cpod.isOrderViaWeb());

            this.cbCodeUniquely.setSelected(cpod.isCodeUniquely());

            this.cbCleanCounted.setSelected(cpod.isCleanCount());
            // When the box changes to ticked, MyCBListener puts option 1 into the method combo, so
            // the stored method must be set after this line; a stored method of 0 leaves the box
            // unticked.
            this.cbSoilCounted.setSelected(cpod.getSoilCountMethod() > 0);
            this.cmbSoilCountMethod.setSelectedOption(cpod.getSoilCountMethod());
            this.cbAutomaticSales.setSelected(cpod.isAutomaticSales());
            this.cbOnSiteInventoryCount.setSelected(cpod.isOnsiteInventoryCount());
            this.cbCustomerRelated.setSelected(cpod.isCustomerRelated());
            this.cbAutoReplAfterLifeTime.setSelected(cpod.isAutoReplAfterLifeTime());

            this.cmbAllowReturnToStock.setSelectedOption(cpod.getAllowReturnToStock());
            this.cmbRaggedItemAction.setSelectedOption(cpod.getRaggedItemAction());

        } else {// add
            // In add mode no stored values are copied; the radio group starts empty, and a product
            // of merchandise type 3 gets automatic sales ticked and locked.
            this.btnGroupDelayedFixed.clearSelection();
            if ((cp.getProduct() != null)
                    && (cp.getProduct().getTypeOfMerchandise() == 3)) {
                this.cbAutomaticSales.setSelected(true);
                this.cbAutomaticSales.setEnabled(false);
            }

        }
        // Return-to-stock option 1 is offered only for a size definition with code "*"; any other
        // code, or no size definition, hides it.
        if ((cp.getSizeDefinition() != null) && (cp.getSizeDefinition().getCode().equals("*"))) {
            this.cmbAllowReturnToStock.setOptionVisible(1, true);

        } else {
            this.cmbAllowReturnToStock.setOptionVisible(1, false);
        }

        // setEnabledFields reads product and size definition from cpod, so they are copied from
        // the parent first.
        cpod.setProduct(cp.getProduct());
        cpod.setSizeDefinition(cp.getSizeDefinition());
        setEnabledFields(cpod);

        // The delegate must exist before calculateCompliancy fills its data. It then receives the
        // rule list and is installed by setCompliancyDelegate, after which the logistics label is
        // refreshed, bound to cpod and put into the delegate's mode.
        initCompliancyDelegate(cp);

        // Recalculate the compliancy rules
        calculateCompliancy(cp, cpod);

        this.compliancyDelegate.setContractCompliancyList(this.contractCompliancyList);

        setCompliancyDelegate(this.compliancyDelegate);

        this.compliancyLabelLogistic.refreshCompliancy();

        this.compliancyLabelLogistic.setContractProductGroup(cpod);

        this.compliancyLabelLogistic.setMode(this.compliancyDelegate.getMode());

    }

    /**
     * Copies widget values back into cpod; the id is taken from the parent, so the object is
     * stored under the contract product's id.
     */
    @Override
    @SuppressWarnings("boxing")
    protected void mapScreenToObject(ContractProductOrderDelivery cpod) {
        if (cpod == null) {
            return;
        }
        cpod.setID(this.getParentObject().getID());

        // The fixed scheme, or no radio selected, is written as 0, which mapObjectToScreen shows
        // as the fixed scheme; otherwise the selected return option is written.
        if (this.rbDelayedEvenExchange.isSelected()) {

            cpod.setDelayedEvenExchange(this.cmbReturnMerchandise.getSelectedOption());
        } else {
            cpod.setDelayedEvenExchange(0);
        }

        // Dee delivery frequency is stored as 1 or 0.
        cpod.setDeeDeliveryFrequency(this.cbDeeDeliveryFrequency.isSelected() ? 1 : 0);

        cpod.setStraightEvenExchange(this.cbStraightEvenExchange.isSelected());
        cpod.setOrderViaWeb(this.cbOrderViaWeb.isSelected());

        cpod.setCodeUniquely(this.cbCodeUniquely.isSelected());
        cpod.setCleanCount(this.cbCleanCounted.isSelected());

        // An empty soil count method is stored as 0, which mapObjectToScreen reads back as soil
        // not counted.
        if (this.cmbSoilCountMethod.getSelectedItem() != null) {
            cpod.setSoilCountMethod(this.cmbSoilCountMethod.getSelectedOption());
        } else {
            cpod.setSoilCountMethod(0);
        }

        cpod.setAutomaticSales(this.cbAutomaticSales.isSelected());
        cpod.setOnsiteInventoryCount(this.cbOnSiteInventoryCount.isSelected());
        cpod.setCustomerRelated(this.cbCustomerRelated.isSelected());
        cpod.setAutoReplAfterLifeTime(this.cbAutoReplAfterLifeTime.isSelected());

        cpod.setAllowReturnToStock(this.cmbAllowReturnToStock.getSelectedOption());

        // The ragged item combo is visible only for linen or garment products; otherwise the value
        // already in cpod is kept.
        if (this.cmbRaggedItemAction.isVisible()) {
            cpod.setRaggedItemAction(this.cmbRaggedItemAction.getSelectedOption());
        }

        // delegate is set by setCompliancyDelegate during mapObjectToScreen; without it the
        // compliancy rule in cpod is left as it was.
        if (this.delegate != null) {
            cpod.setCompliancyRule(this.compliancyLabelLogistic
                    .getCompliancyRule(IContractFields.FIELDS.logisticsGroup.getName()));
        }

    }

    // =========================================================================

    private class MyCBListener implements ItemListener {
        /**
         * Widgets are enabled only with full access outside view mode. Ticking soil counted
         * enables the method combo, defaults it to option 1 and makes it required. Unticking
         * disables it, drops the requirement and clears it. In both cases on-site inventory count
         * is re-evaluated. Straight even exchange swaps options: ticked shows option 2 and hides
         * 3, unticked does the reverse.
         */
        @Override
        public void itemStateChanged(ItemEvent ie) {
            boolean enabled = (JContractProductOrdering.this.getAccessLevel() == ACCESS_FULL)
                    && (JContractProductOrdering.this.getMode() != MODE_VIEW);

            if (ie.getSource() == JContractProductOrdering.this.cbSoilCounted) {
                JContractProductOrdering.this.cmbSoilCountMethod.setEnabled(enabled
                        && JContractProductOrdering.this.cbSoilCounted.isSelected());

                // Set not null and default value for cmbSoilCountMethod
                // if cbSoilCounted is selected
                if (cbSoilCounted.isSelected()) {
                    JContractProductOrdering.this.cmbSoilCountMethod.setSelectedOption(1);
                    if (JContractProductOrdering.this.cmbSoilCountMethod.isEnabled()) {
                        JContractProductOrdering.this.cmbSoilCountMethod.setNotNull(true);
                    }
                } else {
                    // When the box is unticked the line above has just disabled the combo, so the
                    // requirement is dropped before the selection is cleared.
                    if (!JContractProductOrdering.this.cmbSoilCountMethod.isEnabled()) {
                        JContractProductOrdering.this.cmbSoilCountMethod.setNotNull(false);
                    }
                    JContractProductOrdering.this.cmbSoilCountMethod.setSelectedItem(null);
                }
                setcbOnSiteInventoryCountEnabledAndSelected();

            }
            if (ie.getSource() == JContractProductOrdering.this.cbStraightEvenExchange) {
                JContractProductOrdering.this.cmbSoilCountMethod.setOptionVisible(2,
                        JContractProductOrdering.this.cbStraightEvenExchange.isSelected());

                JContractProductOrdering.this.cmbSoilCountMethod.setOptionVisible(3,
                        !JContractProductOrdering.this.cbStraightEvenExchange.isSelected());

            }
        }
    }

    // =========================================================================

    private class MyItemListener implements ItemListener {
        /**
         * Neither branch checks ie.getStateChange(), so each runs when its source is deselected as
         * well as selected. Delayed even exchange enables and requires the return combo per access
         * and forces straight even exchange off. The fixed scheme disables, un-requires and clears
         * the return combo, clears and disables dee frequency, and enables straight even exchange
         * per access.
         */
        @Override
        public void itemStateChanged(ItemEvent ie) {
            boolean enabled = (JContractProductOrdering.this.getAccessLevel() == ACCESS_FULL)
                    && (JContractProductOrdering.this.getMode() != MODE_VIEW);

            if (ie.getSource() == JContractProductOrdering.this.rbDelayedEvenExchange) {
                JContractProductOrdering.this.cmbReturnMerchandise.setEnabled(enabled);
                JContractProductOrdering.this.cmbReturnMerchandise.setNotNull(enabled);
                JContractProductOrdering.this.cbStraightEvenExchange.setEnabled(false);
                JContractProductOrdering.this.cbStraightEvenExchange.setSelected(false);

            }
            if (ie.getSource() == JContractProductOrdering.this.rbFixedDeliveryScheme) {
                JContractProductOrdering.this.cmbReturnMerchandise.setEnabled(false);
                JContractProductOrdering.this.cmbReturnMerchandise.setNotNull(false);
                JContractProductOrdering.this.cmbReturnMerchandise.setSelectedItem(null);
                JContractProductOrdering.this.cbDeeDeliveryFrequency.setSelected(false);
                JContractProductOrdering.this.cbDeeDeliveryFrequency.setEnabled(false);
                JContractProductOrdering.this.cbStraightEvenExchange.setEnabled(enabled);

            }
            // Dee delivery frequency is allowed only for return options that
            // ProductListPerCustomer accepts for the dee scheme and only with edit rights;
            // otherwise it is also unticked.
            if (ie.getSource() == JContractProductOrdering.this.cmbReturnMerchandise) {
                boolean b = enabled
                        && (ProductListPerCustomer
                                .isReturnMerchandiseForDeeDeliveryScheme(JContractProductOrdering.this.cmbReturnMerchandise
                                        .getSelectedOption()));
                if (!b) {
                    JContractProductOrdering.this.cbDeeDeliveryFrequency.setSelected(false);

                }
                JContractProductOrdering.this.cbDeeDeliveryFrequency.setEnabled(b);

            }

        }
    }

    // /////////////////////////////////////////////////////////////////////////
    public void componentValueChanged(final ComponentValueChangedEvent evt) {
        // Reacts to billing components reporting a non-null value. Each value goes to
        // setInitialValue for the widgets whose rule helpers later read it through
        // getRelatedValueForComponent with the same component name. A temporary event returns
        // right after that, so the enablement rules run only for a final one.
        boolean enabled = getAccessLevel() != ACCESS_READ_ONLY;

        // The billing method has an impact on the enablement of cbAutomaticSales

        if ("ContractProductBilling.BillingMethod".equals(evt.getComponentName()) && evt.getNewValue() != null) {
            // Only a billing method change marks the form as changed here.
            setSomethingChanged(true);
            // There is an impact on the cbCodeUniquely and rbFixedDeliveryScheme
            setInitialValue(this.rbFixedDeliveryScheme, "ContractProductBilling.BillingMethod",
                    evt.getNewValue());
            // cbCodeUniquely's rule reads the billing method through rbFixedDeliveryScheme, and
            // cbCustomerRelated's rule reads it through cbAutomaticSales, which is why no value is
            // set for cbCustomerRelated itself.
            setInitialValue(this.cbCodeUniquely, "ContractProductBilling.BillingMethod", evt.getNewValue());
            setInitialValue(this.cbAutomaticSales, "ContractProductBilling.BillingMethod", evt.getNewValue());
            if (evt.isTemporary()) {
                return;
            }
            setRbFixedDelSchemeEnabled();
            setCbCodeUniquelyEnabledAndSelected();
            setCbAutomaticSalesEnabled();
            setCbCustomerRelatedEnabled();
        }

        if ("ContractProductBilling.ChargeWashOnlyForCOG".equals(evt.getComponentName())
                && evt.getNewValue() != null) {
            setInitialValue(this.cbAutomaticSales, "ContractProductBilling.ChargeWashOnlyForCOG",
                    evt.getNewValue());
            if (evt.isTemporary()) {
                return;
            }
            setCbAutomaticSalesEnabled();
        }

        if ("ContractProductBilling.ChangesPerWeek".equals(evt.getComponentName())
                && evt.getNewValue() != null) {
            // There is an impact on the rbFixedDeliveryScheme

            setInitialValue(this.rbFixedDeliveryScheme, "ContractProductBilling.ChangesPerWeek",
                    evt.getNewValue());
            if (evt.isTemporary()) {
                return;
            }
            setRbFixedDelSchemeEnabled();
        }

    }

    /**
     * Enables cbCustomerRelated depending on the contract and the billing method; a lease billing method
     * selects it unless the product is an "OR" pack.
     */
    private void setCbCustomerRelatedEnabled() {
        // Example: billing method 5 with pack type 1 disables the box and ticks it; with pack type
        // 2 the box is only disabled. The box is never unticked here, and when the contract DTO
        // has a customerRelated value of 0 it stays disabled.
        boolean enabled = (getAccessLevel() == ACCESS_FULL)
                && (getMode() != MODE_VIEW);
        Integer billMethod = (Integer) getRelatedValueForComponent(this.cbAutomaticSales,
                "ContractProductBilling.BillingMethod");
        boolean isBillMethodLease = (billMethod != null)
                && (billMethod.intValue() == 5);
        ContractProduct contractProduct = (ContractProduct) this.getParentObject();
        DTOContractForContractProduct dto = contractProduct != null ? contractProduct
                .getDtoContractForContractProduct() : null;
        boolean isCustomerRelated = (dto != null ? dto.getCustomerRelated() > 0 : false);
        boolean isORPack = (contractProduct != null) && (contractProduct.getProduct() != null)
                && (contractProduct.getProduct().getPackType() == 2);

        this.cbCustomerRelated.setEnabled(enabled && isCustomerRelated && !isBillMethodLease);
        if (isBillMethodLease && !isORPack) {
            this.cbCustomerRelated.setSelected(true);
        }

    }

    /**
     * Enables cbAutomaticSales depending on the contract, the billing method and the charge wash setting.
     */
    private void setCbAutomaticSalesEnabled() {
        // Uses not-read-only rather than full access, unlike most rules in this class.
        boolean enabled = (getAccessLevel() != ACCESS_READ_ONLY)
                && (getMode() != MODE_VIEW);

        DTOContractForContractProduct dto = (ContractProduct) this.getParentObject() != null ? ((ContractProduct) this
                .getParentObject()).getDtoContractForContractProduct() : null;
        boolean isAllowAutomaticSales = dto != null ? dto.isAllowAutomaticSales() : false;
        Integer billMethod = (Integer) getRelatedValueForComponent(this.cbAutomaticSales,
                "ContractProductBilling.BillingMethod");
        Integer chargeWasheOnlyCog = (Integer) getRelatedValueForComponent(this.cbAutomaticSales,
                "ContractProductBilling.ChargeWashOnlyForCOG");

        // Billing method 4 together with charge wash 4 forces the box on and locks it. Because
        // setSelected takes alwaysSelected, any other pair, including a missing value, unticks it,
        // and the box stays disabled when the contract DTO does not allow automatic sales.
        boolean alwaysSelected = (billMethod != null)
                && (billMethod.intValue() == 4)
                && (chargeWasheOnlyCog != null)
                && (chargeWasheOnlyCog.intValue() == 4);

        this.cbAutomaticSales.setEnabled(enabled && isAllowAutomaticSales && !alwaysSelected);
        this.cbAutomaticSales.setSelected(alwaysSelected);

    }

    /**
     * Enables cbCodeUniquely for linen or garment and selects it when it is mandatory.
     */
    private void setCbCodeUniquelyEnabledAndSelected() {
        ContractProduct contractProduct = (ContractProduct) this.getParentObject();
        boolean isORPack = (contractProduct != null) && (contractProduct.getProduct() != null)
                && (contractProduct.getProduct().getPackType() == 2);
        boolean isLinenOrGarment = contractProduct != null && contractProduct.getProduct() != null
                && (contractProduct.getProduct().getTypeOfMerchandise() == 1 || contractProduct
                        .getProduct().getTypeOfMerchandise() == 2);

        boolean enabled = (getAccessLevel() != ACCESS_READ_ONLY) && (isLinenOrGarment)
                && (getMode() != MODE_VIEW);
        Integer billMethod = (Integer) getRelatedValueForComponent(this.rbFixedDeliveryScheme,
                "ContractProductBilling.BillingMethod");

        // && binds tighter than ||, so an OR pack (pack type 2) is always selected whatever the
        // billing method; otherwise billing method 5 selects it. Example: pack type 1, merchandise
        // type 2 and method 5 give disabled and ticked; method 3 gives enabled with edit rights
        // and the tick unchanged.
        boolean alwaysSelected = (billMethod != null)
                && (billMethod.intValue() == 5) || isORPack; // "OR" pack is always code uniquely

        this.cbCodeUniquely.setEnabled(enabled && !alwaysSelected);
        if (alwaysSelected) {
            this.cbCodeUniquely.setSelected(true);
        }

    }

    /**
     * Enables the fixed delivery scheme depending on the billing method and changes per week.
     */
    private void setRbFixedDelSchemeEnabled() {
        // The fixed scheme is disabled only for billing method 1 with changes per week true; a
        // missing value on either side leaves it enabled under full access. It is never deselected
        // here.
        boolean enabled = (getAccessLevel() == ACCESS_FULL)
                && (getMode() != MODE_VIEW);
        Integer billMethod = (Integer) getRelatedValueForComponent(this.rbFixedDeliveryScheme,
                "ContractProductBilling.BillingMethod");
        Boolean chgPerWeek = (Boolean) getRelatedValueForComponent(this.rbFixedDeliveryScheme,
                "ContractProductBilling.ChangesPerWeek");

        this.rbFixedDeliveryScheme.setEnabled(enabled
                && ((billMethod == null) || (billMethod.intValue() != 1)
                || (chgPerWeek == null) || !chgPerWeek));
    }

    /**
     * Enables on site inventory count only when soil is counted, and clears it otherwise.
     */
    private void setcbOnSiteInventoryCountEnabledAndSelected() {
        // Example: a product of merchandise type 1 with soil counted ticked and full access
        // enables the box; unticking soil counted disables and clears it.
        boolean enabled = (getAccessLevel() == ACCESS_FULL)
                && (getMode() != MODE_VIEW);
        ContractProduct contractProduct = (ContractProduct) this.getParentObject();
        boolean isLinenOrGarment = (contractProduct != null && (contractProduct.getProduct() != null))
                && (contractProduct.getProduct().getTypeOfMerchandise() == 1 || contractProduct
                        .getProduct().getTypeOfMerchandise() == 2);

        this.cbOnSiteInventoryCount.setEnabled(enabled && isLinenOrGarment && this.cbSoilCounted.isSelected());
        if (!this.cbSoilCounted.isSelected()) {
            this.cbOnSiteInventoryCount.setSelected(false);
        }
    }

    /**
     * Sets all form fields to enabled or disabled depending on the access level
     * 
     * @param cpod
     */
    public void setEnabledFields(final ContractProductOrderDelivery cpod) {
        // Applies enablement from access level, mode, product, size definition, the contract DTO
        // and the current radio selections, so it must follow the value mapping in
        // mapObjectToScreen; cpod must already carry product and size definition.
        boolean enabled = (getAccessLevel() == ACCESS_FULL)
                && (getMode() != MODE_VIEW);
        boolean isLinenOrGarment = (cpod.getProduct() != null)
                && (cpod.getProduct().getTypeOfMerchandise() == 1 || cpod.getProduct()
                        .getTypeOfMerchandise() == 2);
        DTOContractForContractProduct dto = (ContractProduct) this.getParentObject() != null ? ((ContractProduct) this
                .getParentObject()).getDtoContractForContractProduct() : null;
        this.rbDelayedEvenExchange.setEnabled(enabled && isLinenOrGarment);
        // The return combo is required exactly when it is enabled; the soil count method combo
        // below follows the same rule.
        this.cmbReturnMerchandise.setEnabled(enabled && this.rbDelayedEvenExchange.isSelected());
        this.cmbReturnMerchandise.setNotNull(this.cmbReturnMerchandise.isEnabled());
        this.cbStraightEvenExchange.setEnabled(enabled && this.rbFixedDeliveryScheme.isSelected());
        // Order via web is hidden rather than disabled unless the contract allows internet
        // ordering and the product's merchandise type is 2.
        this.cbOrderViaWeb.setVisible((dto != null ? dto.isInternetOrdering() : false)
                && ((cpod.getProduct() != null) && (cpod.getProduct().getTypeOfMerchandise() == 2)));

        // Dee frequency follows the stored delay value rather than the combo: only 1, 2, 4 and 8
        // enable it, so a stored 0, the fixed scheme, keeps it disabled.
        this.cbDeeDeliveryFrequency
                .setEnabled(enabled
                        && ((cpod.getDelayedEvenExchange() == 1)
                || (cpod.getDelayedEvenExchange() == 2)
                || (cpod.getDelayedEvenExchange() == 4)
                || (cpod.getDelayedEvenExchange() == 8)));
        // Soil counting also needs the contract DTO's soil count flag; a missing DTO disables it.
        this.cbSoilCounted.setEnabled(enabled && isLinenOrGarment && (dto != null ? dto.isSoilCount() : false));
        this.cmbSoilCountMethod.setEnabled(enabled && this.cbSoilCounted.isSelected());
        this.cmbSoilCountMethod.setNotNull(this.cmbSoilCountMethod.isEnabled());
        // A size code of "*", or no size definition, disables clean counted.
        boolean normalSize = (cpod.getSizeDefinition() != null)
                && !cpod.getSizeDefinition().getCode().equals("*");

        this.cbCleanCounted.setEnabled(enabled && normalSize);
        // These helpers run last because they read selections set above, such as cbSoilCounted.
        setCbCodeUniquelyEnabledAndSelected();
        setCbCustomerRelatedEnabled();
        setcbOnSiteInventoryCountEnabledAndSelected();
        this.lblRaggedItemAction.setVisible(isLinenOrGarment);
        this.cmbRaggedItemAction.setVisible(isLinenOrGarment);

    }

    /**
     * @param cp
     */
    protected void initCompliancyDelegate(final ContractProduct cp) {
        // Each call replaces the delegate, so it reflects the contract and the current access
        // level and mode.
        this.compliancyDelegate = new CompliancyDelegate();
        this.compliancyDelegate.setContract(cp.getContract());
        this.compliancyDelegate.setAccessLevel(getAccessLevel());
        this.compliancyDelegate.setMode(getMode());
    }

    /**
     * @param cp
     * @param po
     */
    protected void calculateCompliancy(final ContractProduct cp, final ContractProductOrderDelivery po) {
        // Builds a one-entry rule list for the logistics group and loads per-customer logistics
        // compliancy into the delegate; failures go to ExceptionHandler and leave whatever was
        // already built. initCompliancyDelegate must have run first.
        try {
            this.contractCompliancyList = new ArrayList<ContractCompliancy>(1);

            // Compliancy rule at this level
            ContractCompliancy cc = new ContractCompliancy();
            cc.setContract(cp.getContract());
            // In add mode the rule is the contract-level one fetched from the server; if that
            // fetch fails, the last fetched value is used, initially 999. Otherwise the rule
            // stored in po is used.
            if (getMode() == MODE_ADD) {
                try {
                    this.commonProductCompliancy = ProxyAppServer.getInstance().getContractMgr()
                            .getContractCompliancyForContractAttributeName(cp.getContract().getID(),
                                    IContractFields.FIELDS.logisticsGroup.getName());
                } catch (ServerArchipelException e) {
                    ExceptionHandler.handle(e);
                }
                cc.setCompliancyRule(this.commonProductCompliancy);
            } else {
                cc.setCompliancyRule(po.getCompliancyRule());
            }

            // The logistics group's contract attribute is looked up by internal name; only the
            // first match is attached, and with no match the rule has no attribute.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("internalName", SelectionCriteria.LIKE, IContractFields.FIELDS.logisticsGroup.getName(), SelectionCriteria.AND);
            try {
                List<ContractAttribute> caList = ProxyAppServer.getInstance().getApplicationAccessMgr()
                        .genericGetAll(sc, ContractAttribute.class);
                if (caList.size() > 0) {
                    cc.setContractAttribute(caList.get(0));
                }
            } catch (ServerArchipelException e) {
                ExceptionHandler.handle(e);
            }

            this.contractCompliancyList.add(cc);

            // Runs after the rule is added, so a failure here leaves the one-entry list in place
            // but the delegate without customer data.
            List<DTOCustomerContractCompliancy> customersList = ProxyAppServer.getInstance()
                    .getContractMgr().getCustomerLogisticsCompliancyForContractProduct(po.getID());
            this.compliancyDelegate.setData(customersList);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }

    }

    /**
     * Installs the delegate in the inherited field that mapScreenToObject checks, and re-collects
     * this form's registered labels through getRegisteredLabels.
     */
    public void setCompliancyDelegate(final CompliancyDelegate delegate) {
        this.delegate = delegate;
        this.registeredLabels = getRegisteredLabels(this);
    }

    /** The ContractProductOrderDelivery of the contract product with this id (its id is the contract product's). */
    @Override
    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ContractProductOrderDelivery.class);
    }

    /**
     * create inserts and store updates the current object as it stands, both through the contract
     * manager.
     */
    @Override
    public void create() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericCreate(getCurrentObject());
    }

    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
    }
}
