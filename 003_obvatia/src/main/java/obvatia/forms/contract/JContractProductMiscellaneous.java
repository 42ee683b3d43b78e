/*
 * Swing data-entry panel for the miscellaneous data of one contract product: custom code and
 * description, EAN/NAN numbers, one or two sales employees, a commission flag, gain/loss reasons
 * and competitors, and a remark, with a compliancy label for the miscellaneous group. jbInit reads
 * server settings and module flags first, then initialize builds the widgets from them and jbInit
 * lays them out. mapObjectToScreen fills the widgets from the edited object and its parent
 * ContractProduct, sets visibility from the same flags and rebuilds the compliancy delegate.
 * mapScreenToObject writes the widgets back, and validateObject asks the server about EAN/NAN
 * uniqueness and checks that the two sales employees differ. load, create and store send the
 * object through the contract manager.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductMiscellaneous;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.CompetitorComboBox;
import obvatia.forms.customer.GainLostReasonComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSGridBagPanelCompliancy;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSProductCompliancyLabel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Editor whose current object is a ContractProductMiscellaneous and whose parent object is the
 * owning ContractProduct. It registers as a DateChangeListener but ignores every date change.
 */
public class JContractProductMiscellaneous
	extends JAbsPresentationObjectForCompliency<ContractProductMiscellaneous>
	implements DateChangeListener {
  
  /**
   * Loaded in jbInit and then read by initialize and by the validation dialogs, so jbInit must run
   * before either of them.
   */
  private transient ABSResourceBundle res;
  
  // CONTRACTPRODUCTPANEL
  private transient ContractProductPanel contractProductPanel;
  
  // MISCELLANEOUS
  private JABSFaddingLabel flMiscellaneous;
  private JLabel lblCustomCode;
  private JABSStringTextField txtCustomCode;
  private JLabel lblCustomDescription;
  private JABSStringTextField txtCustomDescription;
  private JLabel lblEANNumber;
  private JABSStringTextField txtEANNumber;
  private JLabel lblNANNumber;
  private JABSStringTextField txtNANNumber;
  private JLabel lblSalesPerson;
  /**
   * First sales employee field. Its label reads "Sales employee 1" or "Sales person" depending on
   * hasZipSalesEmployee.
   */
  private JABSEmployeeSearchField srfSalesPerson;
  private JABSCheckBox cbCommissionPayable;
  private JLabel lblSalesEmployee2;
  /**
   * Second sales employee field, shown only with the ZIPSALESEMPLOYEE module.
   */
  private JABSEmployeeSearchField srfSalesEmployee2;
  private JLabel lblGainReason;
  
  // comboboxes
  private GainLostReasonComboBox cmbGainReason;
  private JLabel lblGainedFrom;
  /**
   * Both competitor combos are built from the same fixed list, so they offer identical choices.
   */
  private CompetitorComboBox cmbGainCompetitor;
  private JLabel lblLostReason;
  private GainLostReasonComboBox cmbLostReason;
  private JLabel lblLostTo;
  private CompetitorComboBox cmbLostCompetitor;
  
  private JLabel lblRemark;
  private JABSTextArea txtRemark;
  
  /**
   * Fixed data for the combos: index 5 holds the gain reasons, 6 the competitors,
   * 7 the lost reasons
   */
  private ArrayList comboFixedInfo = null;
  
  /**
   * Set in jbInit and false if the module lookup throws. It controls the EAN/NAN visibility,
   * mapping in both directions and the uniqueness checks.
   */
  private boolean hasEdiFakt;
  
  /**
   * Keeps its default false if the module lookup throws, because the catch only logs.
   */
  private boolean hasZipSalesEmployee;
  
  /**
   * Read from the server only when hasZipSalesEmployee is true, and consulted in validateObject
   * only under that same condition.
   */
  private boolean allowDuplicateSalesPersonSysSetting;
  
  /**
   * The commission check box is laid out and shown only when hasCommission is true and
   * commissionExtension equals 1.
   */
  private boolean hasCommission;
  private int commissionExtension;
  
  /**
   * Value of the KEEPSALESPERSON setting; when true the "Sales person" field is shown
   * on the screen.
   */
  private boolean settingKeepSalesPerson;
  
  // COMPLIANCY //
  private JABSProductCompliancyLabel compliancyLabelMiscellaneous;
  
  /**
   * Replaced by a new instance on every mapObjectToScreen call, so no state carries over between
   * loaded objects.
   */
  private CompliancyDelegate compliancyDelegate;
  
  /**
   * Rebuilt by calculateCompliancy as a one-entry list and handed to the delegate afterwards.
   */
  private List<ContractCompliancy> contractCompliancyList = null;
  
  /**
   * Named after the miscellaneous group field so compliancy lookups by that name find it;
   * compliancyLabelMiscellaneous points at it.
   */
  private ABSGridBagPanelCompliancy miscellaneousGroup = null;
  
  // compliancy of the miscellaneous group fetched from the contract
  private int commonProductCompliancy = 999;
  
  // /////////////////////////////////////////////////////////////////////////////
  
  public JContractProductMiscellaneous() {
    // Starts with an empty object so mapping has a target before any load.
    setCurrentObject(new ContractProductMiscellaneous());
  }
  
  /**
   * Same as the no-argument constructor, but passes the hosting form to the base class.
   */
  public JContractProductMiscellaneous(DataEntryFormIC dataEntryFormIC) {
    super(dataEntryFormIC);
    setCurrentObject(new ContractProductMiscellaneous());
  }
  
  /**
   * Order matters: res, comboFixedInfo and the module flags must be set before initialize(), which
   * reads all of them while building widgets.
   */
  protected void jbInit() {
    if (res == null) {
      res = ABSResourceBundle.getBundle("ContractComponents_Res");
    }
    try {
      // The combo lists come from this single server call; initialize indexes into the result.
      comboFixedInfo =
          ProxyAppServer.getInstance().getContractMgr()
              .getFixedInfoForCombosInPLPCScreen();
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    
    // Unlike the module checks below, this read has no catch of its own.
    settingKeepSalesPerson =
        ProxyAppServer.getInstance().getBooleanSettingValue("KEEPSALESPERSON");
    
    // /////////////////////////////////////////////////////////////////////////////
    // checks if the plant has the EDIFAKT module
    try {
      hasEdiFakt =
          ProxyAppServer.getInstance().hasModule(
              ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKT");
    } catch (Exception ex) {
      hasEdiFakt = false;
    }
    
    // Preset to 0 so a failed setting read leaves the commission check box out of the layout.
    commissionExtension = 0;
    try {
      commissionExtension =
          ProxyAppServer.getInstance().getIntegerSettingValue("COMMISSIONEXTENSION");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
    }
    
    // check if the plant has the ZIPSALESEMPLOYEE module
    try {
      hasZipSalesEmployee =
          ProxyAppServer.getInstance().hasModule(
              ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
              "ZIPSALESEMPLOYEE");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
    }
    
    try {
      hasCommission =
          ProxyAppServer.getInstance().hasModule(
              ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COMMISSION");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
    }
    
    // The duplicate setting only matters with the second sales employee, so it is not fetched
    // otherwise.
    if (hasZipSalesEmployee) {
      try {
        allowDuplicateSalesPersonSysSetting =
            ProxyAppServer.getInstance().getBooleanSettingValue(
                "ALLOWDUPLSALESPERSONPLPC");
      } catch (Exception ex) {
        // The error text names the setting, and the flag falls back to false, which makes
        // validation demand distinct employees.
        ExceptionHandler.handle(ex, res.getString("msgErrorGettingSystemSetting") + " "
            + "ALLOWDUPLSALESPERSONPLPC");
        allowDuplicateSalesPersonSysSetting = false;
      }
    }
    // /////////////////////////////////////////////////////////////////////////////
    
    initialize();
    
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    
    // index is the grid row. Each row's last component uses index++ so the next row starts below
    // it; the third row does not advance because myPanel ends there.
    int index = 1; // gridBagPanel.addXXX uses absolute coordinates
    
    // Inner panel for the three header rows taken from ContractProductPanel: contract/owner,
    // product/start date, size and finishing method/end date.
    ABSGridBagPanel myPanel = new ABSGridBagPanel();
    
    // ///////// ContractProductPanel
    myPanel.addComponent(contractProductPanel.lblContract, index, 1, 1, 1);
    myPanel.addComponent(contractProductPanel.txtContract, index, 2, 2, 1);
    myPanel.addComponent(contractProductPanel.lblOwner, index, 4, 1, 1);
    myPanel.addComponent(contractProductPanel.txtOwner, index++, 5, 1, 1);
    // ///////
    myPanel.addComponent(contractProductPanel.lblProduct, index, 1, 1, 1);
    myPanel.addComponent(contractProductPanel.txtProduct, index, 2, 2, 1);
    myPanel.addComponent(contractProductPanel.lblStartDate, index, 4, 1, 1);
    myPanel.addComponent(contractProductPanel.dfStartDate, index++, 5, 1, 1);
    // ///////
    myPanel.addComponent(contractProductPanel.lblSizeFinishingMethod, index, 1, 1, 1);
    myPanel.addComponent(contractProductPanel.txtSize, index, 2, 1, 1);
    myPanel.addComponent(contractProductPanel.txtFinishingMethod, index, 3, 1, 1);
    myPanel.addComponent(contractProductPanel.lblEndDate, index, 4, 1, 1);
    myPanel.addComponent(contractProductPanel.dfEndDate, index, 5, 1, 1);
    
    index = 1; // fresh start
    // ////// myPanel
    gridBagPanel.addComponent(myPanel, index++, 1, 5, 1);
    
    // Miscellaneous
    gridBagPanel.addFilledComponent(flMiscellaneous, index++, 1, 5, 1, 2);
    
    // From here each row puts a label in column 1 and its field in column 2; wide fields span up
    // to four columns.
    gridBagPanel.addComponent(lblCustomCode, index, 1);
    gridBagPanel.addComponent(txtCustomCode, index++, 2);
    gridBagPanel.addComponent(lblCustomDescription, index, 1);
    gridBagPanel.addFilledComponent(txtCustomDescription, index++, 2, 4, 1, 2);
    gridBagPanel.addComponent(lblEANNumber, index, 1);
    gridBagPanel.addComponent(txtEANNumber, index++, 2);
    gridBagPanel.addComponent(lblNANNumber, index, 1);
    gridBagPanel.addComponent(txtNANNumber, index++, 2);
    gridBagPanel.addFilledComponent(lblSalesPerson, index, 1);
    
    // Both branches advance index exactly once. With commission extension 1 the sales person field
    // takes columns 2-3 and the check box columns 4-5 of the same row; otherwise the row holds
    // only the field.
    if (hasCommission && commissionExtension == 1) {
      gridBagPanel.addFilledComponent(srfSalesPerson, index, 2, 2, 1, 2);
      gridBagPanel.addFilledComponent(cbCommissionPayable, index++, 4, 2, 1, 2);
    } else {
      gridBagPanel.addFilledComponent(srfSalesPerson, index++, 2, 2, 1, 2);
    }
    
    gridBagPanel.addComponent(lblSalesEmployee2, index, 1);
    gridBagPanel.addFilledComponent(srfSalesEmployee2, index++, 2, 2, 1, 2);
    gridBagPanel.addComponent(lblGainReason, index, 1);
    gridBagPanel.addFilledComponent(cmbGainReason, index++, 2, 4, 1, 2);
    gridBagPanel.addComponent(lblGainedFrom, index, 1);
    gridBagPanel.addFilledComponent(cmbGainCompetitor, index++, 2, 4, 1, 2);
    gridBagPanel.addComponent(lblLostReason, index, 1);
    gridBagPanel.addFilledComponent(cmbLostReason, index++, 2, 4, 1, 2);
    gridBagPanel.addComponent(lblLostTo, index, 1);
    gridBagPanel.addFilledComponent(cmbLostCompetitor, index++, 2, 4, 1, 2);
    
    gridBagPanel.addComponent(lblRemark, index, 1);
    // Remark is the last row, so index is not advanced.
    gridBagPanel.addFilledComponent(txtRemark, index, 2, 4, 1, 2);
    
    // ////// gridBagPanel
    setLayout(new BorderLayout());
    // Placing the panel at NORTH keeps it at its preferred height at the top of the editor.
    add(gridBagPanel, BorderLayout.NORTH);
    
  }
  
  /**
   * Needs res, comboFixedInfo and hasZipSalesEmployee already set by jbInit.
   */
  private void initialize() {
    contractProductPanel = new ContractProductPanel();
    
    // //// MISCELLANEOUS ////////
    flMiscellaneous =
        new JABSFaddingLabel(res.getString("titleMiscellaneous"), UIManager
            .getFont("FaddingLabel.font"));
    
    lblCustomCode = new JLabel(res.getString("lblCustomCode"));
    txtCustomCode = new JABSStringTextField();
    txtCustomCode.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
    lblCustomCode.setLabelFor(txtCustomCode);
    
    lblCustomDescription = new JLabel(res.getString("lblCustomDescription"));
    txtCustomDescription = new JABSStringTextField();
    txtCustomDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblCustomDescription.setLabelFor(txtCustomDescription);
    
    lblEANNumber = new JLabel(res.getString("lblEANNumber"));
    txtEANNumber = new JABSStringTextField();
    // EAN entry is limited to 5 digits, which matches the 5-character formatting in
    // mapObjectToScreen and lets mapScreenToObject parse it as a long.
    txtEANNumber.setNoOfChars(5);
    txtEANNumber.setAllowOnlyDigits(true);
    txtEANNumber.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
    lblEANNumber.setLabelFor(txtEANNumber);
    
    lblNANNumber = new JLabel(res.getString("lblNANNumber"));
    txtNANNumber = new JABSStringTextField();
    // NAN entry allows 13 digits, which always fits in a long for Long.parseLong in
    // mapScreenToObject.
    txtNANNumber.setNoOfChars(13);
    txtNANNumber.setAllowOnlyDigits(true);
    txtNANNumber.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
    lblNANNumber.setLabelFor(txtNANNumber);
    
    lblSalesPerson = new JLabel();
    // The chosen text is also used below as the field's accessible name, so screen readers match
    // the visible label.
    String labelNameStr =
        (hasZipSalesEmployee ? res.getString("lblSalesEmployee1") : res
            .getString("lblSalesPerson"));
    lblSalesPerson.setText(labelNameStr);
    
    // Shows the employee as inactive only when one is set, employeeNumberAllowed is positive and
    // employeeDoesNotCorespond is set. mapObjectToScreen passes -2 when nothing is stored, so an
    // empty stored value never triggers it.
    srfSalesPerson = new JABSEmployeeSearchField("Contract") {
      @Override
      protected boolean shouldDisplayInactive(Employee emp) {
        return emp != null && employeeNumberAllowed > 0
            && this.employeeDoesNotCorespond;
      }
    };
    srfSalesPerson.setChangeBackgroundColorOnInactive(true);
    srfSalesPerson.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    srfSalesPerson.setFilterForActivePlantAndDialog(true);
    srfSalesPerson.getAccessibleContext().setAccessibleName(labelNameStr);
    // labelNameStr like Sales person/Sales employee 1
    // to set correctly the name for accessibility
    
    cbCommissionPayable = new JABSCheckBox(res.getString("cbCommissionPayable"));
    
    lblSalesEmployee2 = new JLabel();
    lblSalesEmployee2.setText(res.getString("lblSalesEmployee2"));
    
    // Same inactive-display rule as the first sales employee field.
    srfSalesEmployee2 = new JABSEmployeeSearchField("Contract") {
      @Override
      protected boolean shouldDisplayInactive(Employee emp) {
        return emp != null && employeeNumberAllowed > 0
            && this.employeeDoesNotCorespond;
      }
    };
    srfSalesEmployee2.setChangeBackgroundColorOnInactive(true);
    srfSalesEmployee2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    
    srfSalesEmployee2.setFilterForActivePlantAndDialog(true);
    srfSalesEmployee2.getAccessibleContext().setAccessibleName(
        res.getString("lblSalesEmployee2"));
    
    lblGainReason = new JLabel();
    lblGainReason.setText(res.getString("lblGainReason"));
    // Selections are compared against these fixed lists when mapObjectToScreen calls
    // setSelectedItem.
    cmbGainReason =
        GainLostReasonComboBox.createComboBox((ArrayList) comboFixedInfo.get(5));
    cmbGainReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblGainReason.setLabelFor(cmbGainReason);
    
    lblGainedFrom = new JLabel();
    lblGainedFrom.setText(res.getString("lblGainedFrom"));
    cmbGainCompetitor =
        CompetitorComboBox.createComboBox((ArrayList) comboFixedInfo.get(6));
    cmbGainCompetitor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblGainedFrom.setLabelFor(cmbGainCompetitor);
    
    lblLostReason = new JLabel();
    lblLostReason.setText(res.getString("lblLostReason"));
    cmbLostReason =
        GainLostReasonComboBox.createComboBox((ArrayList) comboFixedInfo.get(7));
    cmbLostReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblLostReason.setLabelFor(cmbLostReason);
    
    lblLostTo = new JLabel();
    lblLostTo.setText(res.getString("lblLostTo"));
    // Reuses the competitor list at index 6, the same as cmbGainCompetitor.
    cmbLostCompetitor =
        CompetitorComboBox.createComboBox((ArrayList) comboFixedInfo.get(6));
    cmbLostCompetitor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblLostTo.setLabelFor(cmbLostCompetitor);
    
    lblRemark = new JLabel();
    lblRemark.setText(res.getString("lblRemark"));
    txtRemark = new JABSTextArea();
    // Remark input is limited to 80 characters.
    txtRemark.setNoOfChars(80);
    txtRemark.setPreferredSize(new Dimension(350, 100));
    lblRemark.setLabelFor(txtRemark);
    
    // COMPLIANCY //
    compliancyLabelMiscellaneous = new JABSProductCompliancyLabel();
    compliancyLabelMiscellaneous.setOpaque(true);
    // Opaque is needed for the blue background to paint.
    compliancyLabelMiscellaneous.setBackground(ABSStyleProperties.freshBlue);
    compliancyLabelMiscellaneous.setName("compliancyLabelMiscellaneous");
    
    // The same group name is used as both arguments; mapScreenToObject later asks the label for
    // the rule under this name.
    miscellaneousGroup =
        new ABSGridBagPanelCompliancy(IContractFields.FIELDS.miscellaneousGroup.getName(),
            IContractFields.FIELDS.miscellaneousGroup.getName());
    miscellaneousGroup.setLabelText(res.getString("lblMiscellaneous"));
    
    compliancyLabelMiscellaneous.setCompliancyLabelFor(miscellaneousGroup);
    
    // COMPLIANCY //
    flMiscellaneous.getWestPanel().add(compliancyLabelMiscellaneous);
  }
  
  @Override
  protected void mapObjectToScreen(ContractProductMiscellaneous cprms) {
    
    ContractProduct cp = (ContractProduct) getParentObject();
    // Nothing is mapped unless the object and parent exist and the parent ID is at least 0;
    // otherwise the widgets keep their previous contents.
    if (cprms != null && cp != null && cp.getID() >= 0) {
      // Fills the shared header rows from the parent contract product.
      contractProductPanel.mapObjectToPanel(cp);
      
      txtCustomCode.setText(cprms.getCustomCode());
      txtCustomDescription.setText(cprms.getCustomDescription());
      
      // Without EDIFAKT the EAN/NAN text is left untouched; the fields are hidden further down.
      if (hasEdiFakt) {
        // set EAN-number
        if (cprms.getEanNumber() != 0 && cprms.getEanNumber() != -999) {
          txtEANNumber.setText(ABSUtil.getFixLengthLong(cprms.getEanNumber(), 5, true));
        } else {
          txtEANNumber.setText("");
        }
        
        // set NAN-number
        if (cprms.getNanNumber() != 0 && cprms.getNanNumber() != -999) {
          txtNANNumber.setText(ABSUtil.getFixLengthLong(cprms.getNanNumber(), 13, true));
        } else {
          txtNANNumber.setText("");
        }
      }
      
      // The allowed number must be set before setPersistentObject so the inactive check in
      // shouldDisplayInactive sees it; -2 is passed when no employee is stored.
      srfSalesPerson.setEmployeeNumberAllowed(cprms.getSalesEmployee() == null ? -2
          : cprms.getSalesEmployee().getEmployeeNumber());
      srfSalesPerson.setPersistentObject(cprms.getSalesEmployee());
      
      srfSalesEmployee2.setEmployeeNumberAllowed(cprms.getSalesEmployee2() == null ? -2
          : cprms.getSalesEmployee2().getEmployeeNumber());
      srfSalesEmployee2.setPersistentObject(cprms.getSalesEmployee2());
      
      cbCommissionPayable.setSelected(cprms.isCommissionPayable());
      
      cmbGainReason.setSelectedItem(cprms.getGainReason());
      cmbGainCompetitor.setSelectedItem(cprms.getGainCompetitor());
      cmbLostReason.setSelectedItem(cprms.getLostReason());
      cmbLostCompetitor.setSelectedItem(cprms.getLostCompetitor());
      
      txtRemark.setText(cprms.getRemark());
      
      // EAN/NAN fields are shown only with the EDIFAKT module
      if (this.hasEdiFakt) {
        lblEANNumber.setVisible(true);
        txtEANNumber.setVisible(true);
        lblNANNumber.setVisible(true);
        txtNANNumber.setVisible(true);
      } else {
        lblEANNumber.setVisible(false);
        txtEANNumber.setVisible(false);
        lblNANNumber.setVisible(false);
        txtNANNumber.setVisible(false);
      }
      
      // Shown when any one condition holds. For example, without KEEPSALESPERSON and
      // ZIPSALESEMPLOYEE, with COMMISSION but extension 2, the field is hidden.
      lblSalesPerson
          .setVisible(this.settingKeepSalesPerson
              || this.hasZipSalesEmployee
              || (this.hasCommission && this.commissionExtension == 1));
      srfSalesPerson
          .setVisible(this.settingKeepSalesPerson
              || this.hasZipSalesEmployee
              || (this.hasCommission && this.commissionExtension == 1));
      
      cbCommissionPayable
          .setVisible(this.hasCommission && this.commissionExtension == 1);
      
      lblSalesEmployee2.setVisible(this.hasZipSalesEmployee);
      srfSalesEmployee2.setVisible(this.hasZipSalesEmployee);
      
      // compliancy calculation
      initCompliancyDelegate(cp);
      calculateCompliancy(cp, cprms);
      compliancyDelegate.setContractCompliancyList(contractCompliancyList);
      this.setCompliancyDelegate(compliancyDelegate);
      
      // update compliancy labels
      compliancyLabelMiscellaneous.refreshCompliancy();
      
      // The label gets the edited object and the delegate's mode after the refresh.
      compliancyLabelMiscellaneous.setContractProductGroup(cprms);
      compliancyLabelMiscellaneous.setMode(compliancyDelegate.getMode());
    }
  }
  
  @Override
  protected void mapScreenToObject(ContractProductMiscellaneous cprms) {
    if (cprms == null) {
      return;
    }
    
    // The miscellaneous record takes its ID from the parent contract product; load relies on that
    // shared ID.
    cprms.setID(getParentObject().getID());
    cprms.setCustomCode(txtCustomCode.getText());
    cprms.setCustomDescription(txtCustomDescription.getText());
    
    // Without EDIFAKT the object's EAN/NAN values are left as they were loaded.
    if (hasEdiFakt) {
      // set EAN-number
      if (txtEANNumber.isFilled()) {
        cprms.setEanNumber(Long.parseLong(txtEANNumber.getText()));
      } else {
        cprms.setEanNumber(0);
      }
      
      // set NAN-number
      if (txtNANNumber.isFilled()) {
        cprms.setNanNumber(Long.parseLong(txtNANNumber.getText()));
      } else {
        cprms.setNanNumber(0);
      }
    }
    
    cprms.setCommissionPayable(cbCommissionPayable.isSelected());
    
    cprms.setGainReason((GainLostReason) cmbGainReason.getSelectedItem());
    cprms.setGainCompetitor((Competitor) cmbGainCompetitor.getSelectedItem());
    cprms.setLostReason((GainLostReason) cmbLostReason.getSelectedItem());
    cprms.setLostCompetitor((Competitor) cmbLostCompetitor.getSelectedItem());
    
    // Both sales employees are written even when their fields are hidden by module settings.
    cprms.setSalesEmployee(srfSalesPerson.getSelectedEmployee());
    cprms.setSalesEmployee2(srfSalesEmployee2.getSelectedEmployee());
    
    cprms.setRemark(txtRemark.getText());
    
    // COMPLIANCY //
    if (delegate != null) {
      cprms.setCompliancyRule(compliancyLabelMiscellaneous
              .getCompliancyRule(IContractFields.FIELDS.miscellaneousGroup.getName()));
    }
  }
  
  /**
   * DateChangeListener Interface
   */
  public void dateChanged(DateChangeEvent e) {
    // nothing to do on date changes
  }
  
  @Override
  protected boolean validateObject() {
    try {
      // ean number validation
      if (hasEdiFakt
          &&
          txtEANNumber.isFilled()
          &&
          !ProxyAppServer
              .getInstance()
              .getContractMgr()
              .isEANNumberUnique(
                  ((ContractProduct) getParentObject()).getContract().getID(),
                  ((ContractProductMiscellaneous) currentObject).getID(),
                  Long.parseLong(txtEANNumber.getText()))) {
        int option =
            JOptionPane.showConfirmDialog(this, res.getString("msgEanExist"), res
                .getString("msgWarning"), JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // A duplicate is accepted if the user answers Yes; any other answer, including closing the
        // dialog, stops the save.
        if (option != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      // nan number validation
      if (hasEdiFakt
          &&
          txtNANNumber.isFilled()
          &&
          !ProxyAppServer
              .getInstance()
              .getContractMgr()
              .isNANNumberUnique(
                  ((ContractProduct) getParentObject()).getContract().getID(),
                  ((ContractProduct) getParentObject()).getProduct().getID(),
                  ((ContractProductMiscellaneous) currentObject).getID(),
                  Long.parseLong(txtNANNumber.getText()))) {
        int option =
            JOptionPane.showConfirmDialog(this, res.getString("msgNanExist"), res
                .getString("msgWarning"), JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
          return false;
        }
      }
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    
    // if the zip sales employee module exists and the system setting
    // "ALLOWDUPLSALESPERSONPLPC" is false, the sales person and the second sales
    // employee must differ
    if (hasZipSalesEmployee && !allowDuplicateSalesPersonSysSetting) {
      Employee emp1 = srfSalesPerson.getSelectedEmployee();
      Employee emp2 = srfSalesEmployee2.getSelectedEmployee();
      // Employees are compared by ID; if either field is empty, the check passes.
      if (emp1 != null && emp2 != null && emp1.getID() == emp2.getID()) {
        JOptionPane.showMessageDialog(this, res.getString("msgSameSalesEmployee") + "\n"
            + res.getString("msgPleaseSelectDifferentSalesEmployee"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Copies the contract, access level and current mode into a new delegate each time.
   */
  protected void initCompliancyDelegate(ContractProduct cp) {
    compliancyDelegate = new CompliancyDelegate();
    compliancyDelegate.setContract(cp.getContract());
    compliancyDelegate.setAccessLevel(this.getAccessLevel());
    compliancyDelegate.setMode(this.getMode());
  }
  
  /**
   * Builds the compliancy list and the customer data for the miscellaneous group
   */
  protected void calculateCompliancy(ContractProduct cp,
      ContractProductMiscellaneous po) {
    try {
      
      // Only one entry is ever added, hence capacity 1.
      contractCompliancyList = new ArrayList<ContractCompliancy>(1);
      ContractCompliancy cc = new ContractCompliancy();
      cc.setContract(cp.getContract());
      
      // set compliancy rule
      if (this.getMode() == MODE_ADD) {
        
        try {
          commonProductCompliancy =
              ProxyAppServer
                  .getInstance()
                  .getContractMgr()
                  .getContractCompliancyForContractAttributeName(
                      cp.getContract().getID(),
                      IContractFields.FIELDS.miscellaneousGroup.getName());
        } catch (ServerArchipelException e) {
          ExceptionHandler.handle(e);
        }
        
        cc.setCompliancyRule(commonProductCompliancy);
      } else {
        cc.setCompliancyRule(po.getCompliancyRule());
      }
      
      SelectionCriteria sc = new SelectionCriteria();
      // LIKE match on internalName; only the first returned attribute is used, and with no match
      // the entry has no attribute.
      sc.addCondition("internalName", SelectionCriteria.LIKE,
          IContractFields.FIELDS.miscellaneousGroup.getName(), SelectionCriteria.AND);
      
      // set the group
      try {
        List<ContractAttribute> caList =
            ProxyAppServer.getInstance().getApplicationAccessMgr()
                .genericGetAll(sc, ContractAttribute.class);
        
        if (caList.size() > 0) {
          cc.setContractAttribute(caList.get(0));
        }
      } catch (ServerArchipelException e) {
        ExceptionHandler.handle(e);
      }
      
      contractCompliancyList.add(cc);
      
      // customers list
      List<DTOCustomerContractCompliancy> customersList =
          ProxyAppServer.getInstance().getContractMgr()
              .getCustomerMiscellaneousCompliancyForContractProduct(po.getID());
      
      compliancyDelegate.setData(customersList);
      
    } catch (ServerArchipelException e) {
      ExceptionHandler.handle(e);
    }
  }
  
  /**
   * Sets the compliancy delegate and also populates the registeredLabels
   */
  public void setCompliancyDelegate(CompliancyDelegate delegate) {
    // delegate is the inherited field that mapScreenToObject checks; registeredLabels is rebuilt
    // by scanning this panel, so the widgets must already exist.
    this.delegate = delegate;
    // update registered labels
    registeredLabels = getRegisteredLabels(this);
  }

  /** The ContractProductMiscellaneous of the contract product with this id (its id is the contract product's). */
  @Override
  public PersistentObject load(long id) throws Exception {
    // Uses the contract manager's generic load with the class to pick the record type.
    return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ContractProductMiscellaneous.class);
  }

  @Override
  public void create() throws Exception {
    // Sends the current object as a new record, normally after mapScreenToObject has filled it.
    ProxyAppServer.getInstance().getContractMgr().genericCreate(getCurrentObject());
  }

  @Override
  public void store() throws Exception {
    // Updates the existing record with the current object's field values.
    ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
  }
}
