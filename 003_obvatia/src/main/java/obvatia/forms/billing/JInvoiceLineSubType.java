/*
 * Edits one invoice line subtype record in a Swing form, loading and saving it through the
 * application server's billing manager. jbInit first reads plant module flags and system settings,
 * then calls initialize to build the widgets, then lays them out in a grid panel.
 * mapObjectToScreen fills the fields and decides which turnover-group and tax-group controls are
 * shown, enabled and required, based on the parent invoice line type. mapScreenToObject copies the
 * edited values back. The static accessors let other classes in the package reach the checkboxes
 * and combo boxes.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;

public class JInvoiceLineSubType extends JABSPresentationObject
{
    private ABSResourceBundle res;
    private static final String TAXDEFINITION = "TAXDEFINITION";
    private JLabel lblFactoryDescription;
    private JABSStringTextField txtFactoryDescription;
    private JLabel lblDescription;
    private JABSDescriptionField txtDescription;
    protected JABSDescriptionsGrid descriptionsGrid;
    /**
     * Set by jbInit from server lookups before initialize runs; each starts false and stays false
     * if its lookup is not reached.
     */
    private boolean hasVariableServices, isTaxDefinitionEU, useTurnOverGroup;
    private JABSCheckBox cbTurnoverGroup;
    private TurnoverGroupComboBox cmbTurnoverGroup;
    /**
     * Read separately in initialize; only an exact "US" value turns it on, while the EU check in
     * jbInit ignores case.
     */
    private boolean taxDefinitionUS;
    private JABSCheckBox cbTaxGroup;
    private TaxGroupComboBox cmbTaxGroup;
    private boolean hasCappedClientInvoices;
    private boolean hasResidentialFlatRate;
    private boolean hasServiceCosts;
    private boolean hasTrade;

    public JInvoiceLineSubType()
    {
        // Gives the form a current object with ID -1 before any record is loaded.
        setCurrentObject(new InvoiceLineSubType(-1L));
    }

    @Override
    public PersistentObject load(long id) throws Exception
    {
        // Loads the record by ID through the billing manager's generic loader.
        return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, InvoiceLineSubType.class);
    }

    /**
     * Relies on useTurnOverGroup and isTaxDefinitionEU already being set by jbInit; called
     * earlier, the turnover-group controls would not be created.
     */
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("InvoiceLineSubType_Res");
        try
        {
            // A null setting value throws here, which the catch turns into false plus an error
            // report.
            taxDefinitionUS = ProxyAppServer.getInstance().getStringSettingValue(TAXDEFINITION).equals("US");
        }
        catch (Exception ex)
        {
            taxDefinitionUS = false;
            ExceptionHandler.handle(ex, res.getString("Error_getting") + " " + TAXDEFINITION + " " + res.getString("systemsetting_"));
        }

        lblFactoryDescription = new JLabel();
        txtFactoryDescription = new JABSStringTextField();
        txtFactoryDescription.setNoOfChars(60);
        txtFactoryDescription.setEditable(false);
        lblFactoryDescription.setLabelFor(txtFactoryDescription);
        lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));

        lblDescription = new JLabel();
        txtDescription = new JABSDescriptionField();
        txtDescription.setNoOfChars(60);
        txtDescription.setEditable(true);
        txtDescription.setNotNull(true);
        lblDescription.setLabelFor(txtDescription);
        lblDescription.setText(res.getString("lblDescription_Text"));

        descriptionsGrid = new JABSDescriptionsGrid();
        descriptionsGrid.setDescriptionLength(60);

        // Turnover-group controls exist only when the setting is on, so every later use is guarded
        // by useTurnOverGroup and the static getters return null otherwise.
        if (useTurnOverGroup)
        {
            cbTurnoverGroup = new JABSCheckBox(res.getString("cbTurnoverGroup"));
            cbTurnoverGroup.addActionListener(new JInvoiceLineSubTypeTurnoverGroupListener(this));
            // Passes true unless the tax definition is EU.
            cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox(!isTaxDefinitionEU);
            cmbTurnoverGroup.setNotNull(true);
            cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            new JLabel(res.getString("cbTurnoverGroup")).setLabelFor(cmbTurnoverGroup);
        }

        cbTaxGroup = new JABSCheckBox(res.getString("cbTaxGroup"));
        cbTaxGroup.addActionListener(new JInvoiceLineSubTypeTaxGroupListener(this));
        cmbTaxGroup = TaxGroupComboBox.createComboBox();
        cmbTaxGroup.setNotNull(true);
        cmbTaxGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        new JLabel(res.getString("cbTaxGroup")).setLabelFor(cmbTaxGroup);
    }

    protected void jbInit()
    {
        // Resetting first means a failed lookup below leaves the related features off.
        hasVariableServices = false;
        isTaxDefinitionEU = false;
        useTurnOverGroup = false;
        hasServiceCosts = false;
        hasCappedClientInvoices = false;
        hasResidentialFlatRate = false;
        hasTrade = false;

        // All lookups share one try block, so an exception stops the remaining lookups, whose
        // flags stay false.
        try
        {
            hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
            String taxdefinition = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION");
            isTaxDefinitionEU = (taxdefinition != null) ? taxdefinition.equalsIgnoreCase("EU") : false;
            hasServiceCosts = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SERVICECOSTS");
            useTurnOverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
            hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CAPPEDCLIENTINVOICES");
            hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLIENTCEILINGAMOUNT");
            hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }

        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // Grid row counter: the factory description is row 1, the description row 2, then the
        // optional turnover-group row, then the tax-group row (row 3 or 4); the post-increment in
        // the call moves to the next row after placing the field.
        int idx = 1;
        gridBagPanel.addComponent(lblFactoryDescription, idx, 1);
        gridBagPanel.addFilledComponent(txtFactoryDescription, idx, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        idx++;
        gridBagPanel.addComponent(lblDescription, idx, 1);
        gridBagPanel.addFilledComponent(txtDescription, idx++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        if (useTurnOverGroup)
        {
            gridBagPanel.addComponent(cbTurnoverGroup, idx, 1);
            gridBagPanel.addFilledComponent(cmbTurnoverGroup, idx++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        }
        gridBagPanel.addComponent(cbTaxGroup, idx, 1);
        gridBagPanel.addFilledComponent(cmbTaxGroup, idx++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        // With only one configured language the extra-language grid is left off the panel.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) //Only display description grid if needed.
        {
            // Fixed at row 8, below the last possible field row 4, spanning 10 columns and 7 rows
            // and filling both directions.
            gridBagPanel.addFilledComponent(descriptionsGrid, 8, 1, 10, 7, GridBagConstraints.BOTH);
        }
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }

    protected void mapScreenToObject(PersistentObject po)
    {
        if (po == null)
        {
            return;
        }
        InvoiceLineSubType ilst = (InvoiceLineSubType) po;
        // Takes the grid's descriptions first and then adds the current-language description from
        // the single field.
        ilst.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        ilst.addDescription(txtDescription.getDescriptionObject());
        // Stores a turnover group only when the feature is on, the combo is shown and the box is
        // ticked; in every other case it is cleared to null, so unticking removes a saved group.
        if ((useTurnOverGroup) && (cmbTurnoverGroup.isVisible()) && (cbTurnoverGroup.isSelected()))
        {
            ilst.setTurnoverGroup((TurnoverGroup) cmbTurnoverGroup.getSelectedItem());
        }
        else
        {
            ilst.setTurnoverGroup(null);
        }

        // When the tax combo is hidden, the object's tax group is left unchanged.
        if (cmbTaxGroup.isVisible())
        {
            ilst.setTaxGroup((TaxGroup) cmbTaxGroup.getSelectedItem());
        }
    }

    protected void mapObjectToScreen(PersistentObject po)
    {
        if (po == null)
        {
            return;
        }
        InvoiceLineSubType ilst = (InvoiceLineSubType) po;
        // The read-only factory description shows the record's code.
        txtFactoryDescription.setText(ilst.getCode());
        txtDescription.setDescriptionObject(ilst.getDescription(ABSSettings.getCurrentLanguage()));
        ArrayList foreignDesc = ilst.getAllDescriptions();
        descriptionsGrid.setAllDescriptions(foreignDesc);
        // The parent may be null; then the turnover-group controls are hidden and the tax group is
        // disabled.
        InvoiceLineType ilt = (InvoiceLineType) getParentObject();
        if (useTurnOverGroup)
        {
            // Shown for line type ID 12, or by type with a matching module: type 6 needs variable
            // services, 28 service costs, 29 capped invoices or residential flat rate, and 5 or 16
            // trade. Example: type 29 with only the residential flat rate module is shown.
            boolean turnOverGroupVisible = ((ilt != null) &&
                                            (ilt.getID() == 12L || (hasVariableServices && ilt.getType() == 6) || (hasServiceCosts && ilt.getType() == 28) || ((hasCappedClientInvoices || hasResidentialFlatRate) && ilt.getType() == 29)
                                             || (hasTrade && (ilt.getType() == 5 || ilt.getType() == 16))));
            cbTurnoverGroup.setVisible(turnOverGroupVisible);
            cmbTurnoverGroup.setVisible(turnOverGroupVisible);
            if (turnOverGroupVisible)
            {
                // Trade case: type 5 with subtype 5, or type 16 with subtype 2.
                boolean isEnabledForTrade = hasTrade &&
                                            ((ilt.getType() == 5 && ilst.getSubtype() == 5L)
                                             || (ilt.getType() == 16 && ilst.getSubtype() == 2L));
                cbTurnoverGroup.setEnabled(turnOverGroupVisible && (ilt.isDefineTurnoverGroup() || isEnabledForTrade));
                cmbTurnoverGroup.setEnabled(turnOverGroupVisible && ilt.isDefineTurnoverGroup());
                cbTurnoverGroup.setSelected((ilst.getTurnoverGroup() != null) && turnOverGroupVisible && (ilt.isDefineTurnoverGroup() || isEnabledForTrade));
                cmbTurnoverGroup.setEnabled(cbTurnoverGroup.isSelected() && (ilt.isDefineTurnoverGroup() || isEnabledForTrade));
                // A group is required only while the box is ticked.
                cmbTurnoverGroup.setNotNull(cbTurnoverGroup.isSelected());
                if (isTaxDefinitionEU)
                {
                    // Under EU tax rules the combo is refreshed for the parent line type's tax
                    // group before the selection below is made.
                    if (ilt.getTurnoverGroup() != null && ilt.getTurnoverGroup().getTaxGroup() != null)
                        cmbTurnoverGroup.refresh(ilt.getTurnoverGroup().getTaxGroup().getID());
                }
                cmbTurnoverGroup.setSelectedItem(ilst.getTurnoverGroup());
            }
            else
            {
                // Hidden combos must not be required, or validation would fail on an invisible
                // field.
                cmbTurnoverGroup.setNotNull(false);
            }
        }
        cbTaxGroup.setSelected(ilst.getTaxGroup() != null);
        cmbTaxGroup.setSelectedItem(ilst.getTaxGroup());
        // Disabled for read-only access, a missing parent and line types 14, 15 and 18.
        boolean enableTG = (ilt != null && getAccessLevel() != ACCESS_READ_ONLY && ilt.getType() != 14 && ilt.getType() != 15 && ilt.getType() != 18);
        // With US tax rules it is also disabled when there are no tax groups, the line type's tax
        // type is 0, or the type is 1 to 5, 7 or 16; for example type 3 is disabled.
        if (taxDefinitionUS && (cmbTaxGroup.getItemCount() == 0 || (ilt != null && ilt.getTaxType() == 0)
                                || (ilt != null && ((ilt.getType() >= 1 && ilt.
                        getType() <= 5) || ilt.getType() == 7 || ilt.getType() == 16))))
        {
            enableTG = false;
        }
        cbTaxGroup.setEnabled(enableTG);
        // The combo is editable and required only when enabled and ticked.
        cmbTaxGroup.setEnabled(enableTG && cbTaxGroup.isSelected());
        cmbTaxGroup.setNotNull(enableTG && cbTaxGroup.isSelected());
    }

    public void create() throws Exception
    {
        PersistentObject po = getCurrentObject();
        // The server returns the new ID, which is written back onto the current object.
        po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
    }

    @Override
    public void store() throws Exception
    {
        // Sends the current object to the billing manager's generic update.
        ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
    }

    /**
     * May return null when turnover groups are not in use.
     */
    static TurnoverGroupComboBox getCmbTurnoverGroup(JInvoiceLineSubType form)
    {
        return form.cmbTurnoverGroup;
    }

    static JABSCheckBox getCbTurnoverGroup(JInvoiceLineSubType form)
    {
        return form.cbTurnoverGroup;
    }

    static TaxGroupComboBox getCmbTaxGroup(JInvoiceLineSubType form)
    {
        return form.cmbTaxGroup;
    }

    static JABSCheckBox getCbTaxGroup(JInvoiceLineSubType form)
    {
        return form.cbTaxGroup;
    }
}
