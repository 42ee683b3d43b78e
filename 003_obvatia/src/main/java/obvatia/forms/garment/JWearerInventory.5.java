package obvatia.forms.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.dto.product.DTOProductConversion;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JWearerInventory extends JABSPresentationObject {

  private transient ABSResourceBundle res;

  // customer
  private JABSRedisplayField txtCustomer;
  // wearer
  private JABSRedisplayField txtWearer;
  // employment
  private JABSRedisplayField txtEmployment;
  // product
  private ProductComboBox cmbProduct;
  private SizeDefinitionComboBox cmbSizeDefinition;
  private FinishingMethodComboBox cmbFinishingMethod;
  private SeasonComboBox cmbSeason;
  private JLabel lblSeason;
  private JABSCheckBox cbSpecialGrade;
  private QualityGradeComboBox cmbQualityGrade;

  // modifications of the wearer modifications which need to be displayed
  private ModificationComboBox[] cmbModification;
  private JABSRedisplayField[] txtModificationGroup;

  private EmblemTemplateComboBox cmbEmblem;
  private JABSButton btnViewEmblemTemplate;

  // inventory
  private JABSSpinField spMaxInventory;
  private JABSRedisplayField txtFreeOfChargerQty;
  private JABSRedisplayField txtCircInventory;
  // changes per week
  private JABSSpinField spChangesPerWeek;
  private JABSSpinField spMaxFreeCharge;
  // price and date active
  private JLabel lblPrice;
  private JABSPriceField txtPrice;
  private JABSDateField dfDateActive;
  // date inactive
  private JABSDateField dfDateInactive;

  private JABSRedisplayField txtSwingSuitStatus;
  private JLabel lblSwingSuitStatus;
  private JLabel lblQtyReturnedDecrease;
  private JABSRedisplayField txtQtyReturnedDecrease;
  private JLabel lblTempRSStartDate;
  private JLabel lblTempRSEndDate;
  private JABSDateField dfTempRSStartDate;
  private JABSDateField dfTempRSEndDate;

  // customer of the current product
  private Customer customer;

  // flag which determines if the inventory setting allows free of charge products
  private static boolean allowFreeInv = false;
  // flag which determines if the wearer inventory's price is to be used
  private static boolean wearerInvPrice = false;
  // flag which diplays if garment dispenser have been bought
  private static boolean hasGARMENTDISPENSER = false;

  // holds the ID of the product, before the current one was last changed
  private long prevProductID = -1;

  // Strings used for Swing Suit Status
  private static String SWINGSUITSTATUS0 = null;
  private static String SWINGSUITSTATUS1 = null;
  private static String SWINGSUITSTATUS2 = null;

  // new controls for remark
  private JLabel lblRemark;
  private JABSStringTextField txtRemark;
  
  //new controls for wearer invoice category
  private JLabel lblInvoiceCategory;
  private WearerInvoiceCategoryComboBox cmbInvoiceCategory;
  private boolean hasWEARERINVOICECATEGORY;

  private JLabel lblCredit;
  private JABSSpinField sfCredit;

  // Item Used as
  private JLabel lblItemUsedAs;
  private ABSRBBtnGroup rbUsedAs;

  // tab panels
  JTabbedPane tabbedPanel;

  // Phase In
  private JLabel lblPiPProduct;
  JABSRedisplayField txtPiPProduct;
  private JLabel lblPiPSize;
  JABSRedisplayField txtPiPSize;
  private JLabel lblPiPEmblemTemplate;
  JABSRedisplayField txtPiPEmblemTemplate;
  private JLabel lblPiPStartDate;
  JABSDateField txtPiPStartDate;

  // Replacement
  JABSFaddingLabel titleReplacement;
  JLabel lblQtyMarkedForReplacement;
  JLabel lblQtyFlagged;
  JLabel lblReplacementWo;
  JLabel lblReplacementDate;
  JABSRedisplayField txtQtyMarkedForReplacement;
  JABSRedisplayField txtQtyFlagged;
  JABSRedisplayField txtReplacementWo;
  JABSRedisplayDate txtReplacementDate;

  //Dates
  JABSRedisplayDate txtDateLoss;
  
  // panel used zu display loss charge details
  JPanel lossChargePanel;
  // stores the setting for the number of weeks of grace period
  int settingWeeksLossGracePeriod;

  // additional tabs
  JPanel garmentDispenserPanel;
  // firef when tab is changed
  boolean tabChanged = false;
  //special flag used in the "changes per week" changed method
  private boolean recalculateMaxInventory = true;
  // product ID of current product for size refresh
  private long curProdIDForSizeRefresh = -1;
  // this flag is set when the temporary stop/rental dates are changed
  private boolean temporaryRentDatesChanged = false;

  // Declare members for Contract Purchase Order
  private boolean hasContractPo;
  private JLabel lblPurchaseOrderNumber;
  private JABSCheckBox cbSpecificPurchaseOrderNumber;
  private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
  private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;

  private int oldSpMaxInventory;

  private int oldChangesPerWeek;

  // radio button model for the "item used as" options
  private class UsedAsRBtnModel extends ABSRBBtnGroupModel {
    UsedAsRBtnModel() {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 0;
      optionText[0] = res.getString("Personalized_garment");
      optionValues[1] = 1;
      optionText[1] = res.getString("Not_Personalized_garment");
    }

  }

  private class ActionShowEmblemTemplate extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      actionShowEmblemTemplate();
    }
  }

  // initialize the data Object
  protected void initialize() {

    // init Resources
    res = ABSResourceBundle.getBundle("Wearer_Res");
    // check if the wearerInventory's default price is to be used
    try {
      wearerInvPrice = ProxyAppServer.getInstance().getBooleanSettingValue("WEARERINVENTPRICE");
      allowFreeInv = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWFREEINVENTORY");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    hasContractPo = false;
    // If the module check fails, contract purchase order controls are never built; the fields stay
    // null, so all later use must stay under hasContractPo.
    try {
      hasContractPo = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
      hasContractPo = false;
    }
    
    // These static status texts depend on the resource bundle, so they are set only after res is
    // loaded and before the status field uses SWINGSUITSTATUS0.
    SWINGSUITSTATUS0 = res.getString("lblNot_yet_charged");
    SWINGSUITSTATUS1 = res.getString("lblCharged_on_next_invoice");
    SWINGSUITSTATUS2 = res.getString("lblSwing_suit_charged");
    
    // customer
    // ////////
    ABSGridBagPanel panel = new ABSGridBagPanel();
    JLabel lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblCustomer.setLabelFor(txtCustomer);
    // wearer
    // ///////////////
    JLabel lblWearer = new JLabel();
    lblWearer.setText(res.getString("lblWearer_Text"));
    txtWearer = new JABSRedisplayField();
    txtWearer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblWearer.setLabelFor(txtWearer);
    // employment
    // ////////////////
    JLabel lblEmployment = new JLabel();
    lblEmployment.setText(res.getString("lblEmployment_Text"));
    txtEmployment = new JABSRedisplayField();
    txtEmployment.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
    lblEmployment.setLabelFor(txtEmployment);

    // product
    // /////////
    JLabel lblProduct = new JLabel();
    lblProduct.setText(res.getString("lblProduct_Text"));
    // using the special static creation method which also highlights inactive products
    cmbProduct = ProductComboBox.createComboBoxWithHightlightInactive();
    cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    cmbProduct.setNotNull(true);
    cmbProduct.setOptimiseCombo(true);

    cmbProduct.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Mode 2 is the only mode that takes this shortcut; other modes always fall through to the
        // conversion check below.
        if (getMode() == 2) {
          Product product = (Product) cmbProduct.getSelectedItem();
          if (product != null) {
            // select invoice category
            displayAndRefreshWearerInvoiceCateg(((WearerInventory) currentObject).getWearerInvoiceCategory(), product.getID());
            //check if the product didn't change
            Product curProd = ((WearerInventory) currentObject).getProduct();
            // In mode 2, reselecting the product already stored on the current inventory, and
            // already checked, only reloads its sizes and skips the conversion check and
            // productSelected().
            if (curProd != null && product.getID() == curProd.getID()) {
              if (product.getID() == prevProductID) {
                // only refresh the sizes
                refreshSizeCombo(product.getID());
                sizeSelected();
                return;
              }
            }
          }
        }
        // check for a product conversion of the selected product for the customer
        
        try {
          if (cmbProduct.getSelectedItem() != null) {
            // The phase-in/phase-out check runs only when the selected product differs from the
            // last one checked, or when none has been checked yet (-1), so the same warning is not
            // shown twice for one choice.
            if ((((Product) cmbProduct.getSelectedItem()).getID() != prevProductID) || (prevProductID == -1)) {

              // customer must already be set before a product is chosen; otherwise this call
              // throws and the catch below swallows it.
              long custID = customer.getID();
              long prodID = ((Product) cmbProduct.getSelectedItem()).getID();

              DTOProductConversion dtopc = ProxyAppServer.getInstance()
                                                         .getProductMgr()
                                                         .getProductConversionDTO(custID, prodID, false, -1);
              // Conversion type 1 is treated as blocking: after the error dialog, size and
              // finishing method are cleared and productSelected() is not called, so the form
              // cannot go on with this product.
              if (dtopc != null && dtopc.getType() == 1) {
                JOptionPane.showMessageDialog(null, res.getString("msgWarnProdConvPhaseOut1") + " "
                          + dtopc.getCode()
                          + " | "
                          + (dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ? dtopc.getDescription(ABSSettings.getCurrentLanguage())
                                                                                                   .getDescription()
                                                                                           : "")
                          + " " + res.getString("msgWarnProdConvPhaseOut2") + " " + dtopc.getStartDate(), res.getString("Error1"),
                                              JOptionPane.ERROR_MESSAGE);
                // Recording the product as checked stops the next action event for the same
                // selection from showing the dialog again.
                prevProductID = prodID;
                // force combo refresh on next sizeSelected() for same product
                curProdIDForSizeRefresh = -1;
                cmbSizeDefinition.removeAllItems();
                cmbFinishingMethod.removeAllItems();
                return;
              } else if (dtopc != null && dtopc.getType() == 2) {
                int optSel = JOptionPane.showConfirmDialog(null, res.getString("msgWarnProdConvPhaseIn1") + " "
                          + dtopc.getCode()
                          + " | "
                          + (dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ? dtopc.getDescription(ABSSettings.getCurrentLanguage())
                                                                                                   .getDescription()
                                                                                           : "")
                          + " " + res.getString("msgWarnProdConvPhaseIn2") + " " + dtopc.getStartDate() + " "
                                                       + res.getString("msgWarnProdConvPhaseIn3"), res.getString("Warning"),
                                                           JOptionPane.YES_NO_OPTION);
                // Any answer other than YES, including closing the dialog, is handled like the
                // blocking case above.
                if (optSel != JOptionPane.YES_OPTION) {
                  // return unless "YES"
                  prevProductID = prodID;
                  // force combo refresh on next sizeSelected() for same product
                  curProdIDForSizeRefresh = -1;
                  cmbSizeDefinition.removeAllItems();
                  cmbFinishingMethod.removeAllItems();
                  return;
                }
              }
            }
          }
        } catch (Exception e1) {
          // ignored
        }
        // In mode 1 the first product event after a tab switch is consumed without reloading
        // product data; the flag is reset so later selections work normally.
        if (getMode() != 1 || !tabChanged) {
          productSelected();
        } else{
          tabChanged = false;
        }
      }
    });

    lblProduct.setLabelFor(cmbProduct);
    // sizde definition
    // /////////////////
    JLabel lblSizeDefinition = new JLabel();
    lblSizeDefinition.setText(res.getString("lblSizeDefinition_Text"));
    // Using the special static creation method with parameter for highlighting outdated sizes
    cmbSizeDefinition = SizeDefinitionComboBox.createComboBox(true);
    cmbSizeDefinition.setPreferredSize(new Dimension(502, 19));
    cmbSizeDefinition.setNotNull(true);
    cmbSizeDefinition.setHighlightUnavailableObject(true, false);
    lblSizeDefinition.setLabelFor(cmbSizeDefinition);
    cmbSizeDefinition.setColoredStandardLength();
    cmbSizeDefinition.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sizeSelected();
      }
    });
    // finishing method
    // //////////////////
    JLabel lblFinishingMethod = new JLabel();
    lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
    // Using the special static creation method with parameter for highlighting outdated finishing
    // methods
    cmbFinishingMethod = FinishingMethodComboBox.createComboBox(true);
    cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    cmbFinishingMethod.setNotNull(true);
    cmbFinishingMethod.setHighlightUnavailableObject(true, false);
    lblFinishingMethod.setLabelFor(cmbFinishingMethod);
    cmbFinishingMethod.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        finishingMethodSelected();
      }
    });
    // season
    // ///////////////////
    lblSeason = new JLabel();
    lblSeason.setText(res.getString("lblSeason"));
    cmbSeason = SeasonComboBox.createComboBox();
    cmbSeason.setNotNull(false);
    cmbSeason.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblSeason.setLabelFor(cmbSeason);
    // Special Grade
    // /////////////////
    cbSpecialGrade = new JABSCheckBox();
    cbSpecialGrade.setText(res.getString("cbSpecialGrade_Text"));
    cbSpecialGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cbSpecialGrade.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The quality grade can only be edited while special grade is ticked and access level is
        // not 1; unticking also clears the chosen grade.
        if (cbSpecialGrade.isSelected()) {
          cmbQualityGrade.setEnabled(getAccessLevel() != 1);
        } else {
          cmbQualityGrade.setEnabled(false);
          cmbQualityGrade.setSelectedItem(null);
        }
      }
    });

    // Quality grade
    // ////////////////
    cmbQualityGrade = QualityGradeComboBox.createComboBox(false, false);
    cmbQualityGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    cmbQualityGrade.refreshOnlyForNewAndUsed();
    // Disabled at start; it is enabled only through the special grade check box.
    cmbQualityGrade.setEnabled(false);

    // datum activ & inactive
    // ////////
    JLabel lblDateActive = new JLabel();
    lblDateActive.setText(res.getString("lblStart_Date"));
    dfDateActive = new JABSDateField();
    dfDateActive.setNotNull(true);
    lblDateActive.setLabelFor(dfDateActive);
    // date inactive
    // ////////////////
    JLabel lblDateInactive = new JLabel();
    lblDateInactive.setText(res.getString("lblEnd_Date"));
    dfDateInactive = new JABSDateField();
    dfDateInactive.setEndDateField();
    dfDateInactive.addDateChangeListener(new DateChangeListener() {
      public void dateChanged(DateChangeEvent e) {
        // A missing end date or the maximum date both mean the inventory does not end, so any loss
        // date shown is cleared.
        if (dfDateInactive.getSQLDate() == null
                 || ABSUtil.compareSQLDates(dfDateInactive.getSQLDate(), ABSUtil.getABSMaxDate()) == 0) {
          txtDateLoss.setDate(null);
        }
      }
    });

    // modification (3 iterations similar structure)
    // //////
    JLabel[] lblModification = new JLabel[3];
    txtModificationGroup = new JABSRedisplayField[3];
    cmbModification = new ModificationComboBox[3];

    for (int i = 0; i < 3; i++) {
      lblModification[i] = new JLabel();
      lblModification[i].setText(res.getString("lblModification") + String.valueOf(i + 1));
      cmbModification[i] = ModificationComboBox.createComboBox();
      cmbModification[i].setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      cmbModification[i].setColoredStandard();
      lblModification[i].setLabelFor(cmbModification[i]);
    }

    // adding listener which fires when a modification changes
    cmbModification[0].addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionModificationChanged(0);
      }
    });

    cmbModification[1].addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionModificationChanged(1);
      }
    });

    cmbModification[2].addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionModificationChanged(2);
      }
    });

    txtModificationGroup[0] = new JABSRedisplayField();
    txtModificationGroup[0].setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
    txtModificationGroup[1] = new JABSRedisplayField();
    txtModificationGroup[1].setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
    txtModificationGroup[2] = new JABSRedisplayField();
    txtModificationGroup[2].setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

    // emblem
    // ////////
    JLabel lblEmblem = new JLabel();
    lblEmblem.setText(res.getString("lblEmblem_Text"));
    cmbEmblem = EmblemTemplateComboBox.createComboBoxWithInvalidHightlight();
    // HIGHLIGHT THE INVALID/OUTDATED EMBLEM ARRAY
    cmbEmblem.setHighlightUnavailableObject(true);
    cmbEmblem.setOptimiseCombo(true);
    cmbEmblem.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblEmblem.setLabelFor(cmbEmblem);
    cmbEmblem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        emblemSelectionChanged();
      }
    });

    btnViewEmblemTemplate = new JABSButton();
    btnViewEmblemTemplate.setText(res.getString("btnViewEmblemTemplate"));
    btnViewEmblemTemplate.setIcon(ABSIconProvider.getInstance()
                                                 .getImageIcon("/obvatia/icons/emblemtemplate4.gif"));
    btnViewEmblemTemplate.addActionListener(new ActionShowEmblemTemplate());

    // maximum inventory
    // //////////////////
    // column 1:
    JLabel lblMax = new JLabel();
    lblMax.setText(res.getString("lblMax_Text"));
    JLabel lblMax2 = new JLabel();
    lblMax2.setText(res.getString("lblMax_Text"));
    JLabel lblFreeInventory = new JLabel();
    lblFreeInventory.setText(res.getString("lblFree_Inventory"));
    JLabel lblCirc = new JLabel();
    lblCirc.setText(res.getString("lblCirc_Text"));
    JLabel lblCirc2 = new JLabel();
    lblCirc2.setText(res.getString("lblCirc_Text"));
    // turning labels on or off dependent on the allowFreeInv setting

    
    if (allowFreeInv) {
      lblFreeInventory.setVisible(true);
      lblMax2.setVisible(true);
      lblCirc2.setVisible(true);
    } else {
      lblFreeInventory.setVisible(false);
      lblMax2.setVisible(false);
      lblCirc2.setVisible(false);
    }
    
    // swing suit status label
    lblSwingSuitStatus = new JLabel();
    lblSwingSuitStatus.setText(res.getString("lblSwing_Suit_Status"));
    // swing suit text field
    txtSwingSuitStatus = new JABSRedisplayField();
    txtSwingSuitStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtSwingSuitStatus.setText(SWINGSUITSTATUS0);
    
    // column 2:
    JLabel lblInventory = new JLabel();
    lblInventory.setText(res.getString("lblInventory_Text"));
    spMaxInventory = new JABSSpinField();
    // Max inventory is limited to 0..99999, changes per week and free maximum to 0..9999, credit
    // to 0..99.
    spMaxInventory.setMinMaxValues(0, 99999);
    // Seeds the tracked value from the spinner's initial value so the first change event has a
    // valid old value.
    oldSpMaxInventory = spMaxInventory.getIntValue();
    spMaxInventory.addChangeListener(new ChangeListener() {
      public void stateChanged(final ChangeEvent e) {
        JABSSpinField spinField = (JABSSpinField) e.getSource();
        int newValue = spinField.getIntValue();

        // The previous value is passed so maxInventoryChanged can work from the difference; it
        // must be updated after the call, or the next change would see a wrong old value.
        maxInventoryChanged(newValue, oldSpMaxInventory);
        // keeping track of the maxInventory
        oldSpMaxInventory = newValue;
      }
    });
    lblInventory.setLabelFor(spMaxInventory);
    // max inventory for free of charge garments
    txtFreeOfChargerQty = new JABSRedisplayField();
    txtFreeOfChargerQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    if (allowFreeInv) {
      txtFreeOfChargerQty.setVisible(true);
    } else {
      txtFreeOfChargerQty.setVisible(false);
    }

    // Circulation inventory
    txtCircInventory = new JABSRedisplayField();
    txtCircInventory.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    // column 3:
    JLabel lblChangesPerWeek = new JLabel();
    lblChangesPerWeek.setText(res.getString("lblChangesPerWeek_Text"));
    spChangesPerWeek = new JABSSpinField();
    spChangesPerWeek.setMinMaxValues(0, 9999);
    // Same seeding as for max inventory: the first changes-per-week event compares against the
    // initial value.
    oldChangesPerWeek = spChangesPerWeek.getIntValue();
    spChangesPerWeek.addChangeListener(new ChangeListener() {
      // note that the max inventory is adjusted except when case the inventory
      // is adjusted due to change in display inventory

      public void stateChanged(final ChangeEvent e) {
        JABSSpinField spinField = (JABSSpinField) e.getSource();
        int newValue = spinField.getIntValue();

        // Cleared elsewhere just before max inventory code sets this spinner, so that change does
        // not feed back into a max inventory recalculation.
        if (recalculateMaxInventory) {
          changesPerWeekChanged(newValue, oldChangesPerWeek);
        }
        // flag used to prevent recalculation of changes per week in case the max inventory is changed
        recalculateMaxInventory = true;
        // keeping track of the changesPerWeek
        oldChangesPerWeek = newValue;
      }
    });
    lblChangesPerWeek.setLabelFor(spChangesPerWeek);
    spMaxFreeCharge = new JABSSpinField();
    spMaxFreeCharge.setMinMaxValues(0, 9999);

    if (allowFreeInv) {
      spMaxFreeCharge.setVisible(true);
    } else {
      spMaxFreeCharge.setVisible(false);
    }

    // column 4:
    // txtPrice
    lblPrice = new JLabel();
    lblPrice.setText(res.getString("lblPrice_Text"));
    txtPrice = new JABSPriceField(this);
    txtPrice.setPriceType("WEARERINVPRICE");
    txtPrice.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
    txtPrice.addPropertyChangeListener(new MyListener());
    // The price field and its label are only shown when the wearer inventory price setting is on.
    if (wearerInvPrice) {
      txtPrice.setVisible(true);
      lblPrice.setVisible(true);
    } else {
      txtPrice.setVisible(false);
      lblPrice.setVisible(false);
    }
    lblPrice.setLabelFor(txtPrice);

    lblQtyReturnedDecrease = new JLabel();
    lblQtyReturnedDecrease.setText(res.getString("lblQtyReturnedDecrease"));
    txtQtyReturnedDecrease = new JABSRedisplayField();
    txtQtyReturnedDecrease.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    lblTempRSStartDate = new JLabel();
    lblTempRSStartDate.setText(res.getString("lblStart_Date"));
    dfTempRSStartDate = new JABSDateField();
    dfTempRSStartDate.addDateChangeListener(new DateChangeListener() {
      public void dateChanged(final DateChangeEvent e) {
        // Any edit of either date sets this flag; nothing here clears it.
        temporaryRentDatesChanged = true;
        // Filling an empty end date with the start date means a start without an end gives a
        // one-day period; an end date already entered is kept.
        if (dfTempRSStartDate.getSQLDate() != null && dfTempRSEndDate.getSQLDate() == null) {
          dfTempRSEndDate.setDate(dfTempRSStartDate.getSQLDate());
        }
      }
    });

    lblTempRSEndDate = new JLabel();
    lblTempRSEndDate.setText(res.getString("lblEnd_Date"));
    dfTempRSEndDate = new JABSDateField();
    dfTempRSEndDate.addDateChangeListener(new DateChangeListener() {
      public void dateChanged(final DateChangeEvent e) {
        temporaryRentDatesChanged = true;
      }
    });

    // remark
    // ///////
    lblRemark = new JLabel();
    lblRemark.setText(res.getString("lblRemark_Text"));
    txtRemark = new JABSStringTextField();
    // The remark is limited to 40 characters.
    txtRemark.setNoOfChars(40);
    txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblRemark.setLabelFor(txtRemark);

    // contract purchase order, only with the CONTRACTPO module
    if (hasContractPo) {
      lblPurchaseOrderNumber = new JLabel(res.getString("lblPurchaseOrderNumber"));
      cbSpecificPurchaseOrderNumber = new JABSCheckBox(res.getString("cbSpecific"));
      cbSpecificPurchaseOrderNumber.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          actionSpecificPurchaseOrder();
          actionSpecificPurchaseOrderShowMessage();
          actionPurchaseOrderNumber();
        }
      });
      cmbPurchaseOrderNumber = ContractPurchaseOrderComboBox.createEmptyComboBox(true);
      cmbPurchaseOrderNumber.setHighlightUnavailableObject(true);
      cmbPurchaseOrderNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
      lblPurchaseOrderNumber.setLabelFor(cmbPurchaseOrderNumber);
      cmbPurchaseOrderNumber.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          actionPurchaseOrderNumber();
        }
      });
      cmbPurchaseOrderLine = ContractPurchaseOrderLineComboBox.createEmptyComboBox();
      cmbPurchaseOrderLine.setHighlightUnavailableObject(true);
      cmbPurchaseOrderLine.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    }

    // wearer invoice category
    // ////////////////////////
    hasWEARERINVOICECATEGORY = false;
    try {
      hasWEARERINVOICECATEGORY = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERINVOICECATEGORY");
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    if (hasWEARERINVOICECATEGORY) {
      lblInvoiceCategory = new JLabel();
      lblInvoiceCategory.setText(res.getString("lblInvoiceCategory"));
      cmbInvoiceCategory = WearerInvoiceCategoryComboBox.createComboBox();
      cmbInvoiceCategory.setHighlightUnavailableObject(true, false);
      cmbInvoiceCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblInvoiceCategory.setLabelFor(cmbInvoiceCategory);
      cmbInvoiceCategory.setOptimiseCombo(true);
    }

    // credit
    // ///////
    lblCredit = new JLabel();
    lblCredit.setText(res.getString("lblCredit"));
    sfCredit = new JABSSpinField();
    sfCredit.setMinMaxValues(0, 99);
    sfCredit.setNotNull(true);
    sfCredit.getAccessibleContext().setAccessibleName(lblCredit.getText());
    lblCredit.setLabelFor(sfCredit);

    // item used as
    // /////////////
    lblItemUsedAs = new JLabel();
    lblItemUsedAs.setText(res.getString("lblItemUsedAs"));
    rbUsedAs = new UsedAsRBtnModel().createABSRBBtnGroup();

    // phase in product
    // /////////////////
    lblPiPProduct = new JLabel();
    lblPiPProduct.setText(res.getString("Product"));
    txtPiPProduct = new JABSRedisplayField();
    txtPiPProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblPiPSize = new JLabel();
    lblPiPSize.setText(res.getString("Size"));
    txtPiPSize = new JABSRedisplayField();
    txtPiPSize.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblPiPEmblemTemplate = new JLabel();
    lblPiPEmblemTemplate.setText(res.getString("EmblemTemplate"));
    txtPiPEmblemTemplate = new JABSRedisplayField();
    txtPiPEmblemTemplate.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblPiPStartDate = new JLabel();
    lblPiPStartDate.setText(res.getString("lblStartDate"));
    txtPiPStartDate = new JABSDateField();
    txtPiPStartDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtPiPStartDate.setEnabled(false);

    // replacement
    // ////////////
    titleReplacement = new JABSFaddingLabel();
    titleReplacement.setText(res.getString("titleReplacement"));
    lblQtyMarkedForReplacement = new JLabel();
    lblQtyMarkedForReplacement.setText(res.getString("lblQtyMarkedForReplacement"));
    txtQtyMarkedForReplacement = new JABSRedisplayField();
    txtQtyMarkedForReplacement.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblQtyFlagged = new JLabel();
    lblQtyFlagged.setText(res.getString("lblQtyFlagged"));
    txtQtyFlagged = new JABSRedisplayField();
    txtQtyFlagged.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblReplacementWo = new JLabel();
    lblReplacementWo.setText(res.getString("lblReplacementWo"));
    txtReplacementWo = new JABSRedisplayField();
    txtReplacementWo.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblReplacementDate = new JLabel();
    lblReplacementDate.setText(res.getString("lblReplacementDate"));
    txtReplacementDate = new JABSRedisplayDate(4);
    txtReplacementDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    // horizontal placement
    // ////////////////////
    panel.addFilledComponent(lblCustomer, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);
    panel.addFilledComponent(txtCustomer, 1, 2, 7, 1, GridBagConstraints.HORIZONTAL);
    // row 2
    panel.addFilledComponent(lblWearer, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL);
    panel.addFilledComponent(txtWearer, 2, 2, 7, 1, GridBagConstraints.HORIZONTAL);
    panel.addComponent(txtEmployment, 2, 9, 1, 1);
    // row 4
    panel.addFilledComponent(lblProduct, 4, 1, 1, 1, GridBagConstraints.HORIZONTAL);
    panel.addFilledComponent(cmbProduct, 4, 2, 7, 1, GridBagConstraints.HORIZONTAL);
    // row 5
    panel.addFilledComponent(lblSizeDefinition, 5, 1, 1, 1, GridBagConstraints.HORIZONTAL);
    panel.addFilledComponent(cmbSizeDefinition, 5, 2, 7, 1, GridBagConstraints.HORIZONTAL);
    // row 6
    panel.addFilledComponent(lblFinishingMethod, 6, 1, 1, 1, GridBagConstraints.HORIZONTAL);
    panel.addFilledComponent(cmbFinishingMethod, 6, 2, 7, 1, GridBagConstraints.HORIZONTAL);
    // row 7
    panel.addFilledComponent(lblSeason, 7, 1, 1, 1, GridBagConstraints.HORIZONTAL);
    panel.addFilledComponent(cmbSeason, 7, 2, 7, 1, GridBagConstraints.HORIZONTAL);
    // row 8
    panel.addFilledComponent(lblChangesPerWeek, 8, 1, 1, 1, GridBagConstraints.HORIZONTAL);
    panel.addComponent(spChangesPerWeek, 8, 2);
    // Price
    panel.addComponent(lblPrice, 8, 6);
    panel.addFilledComponent(txtPrice, 8, 7, 2, 1, GridBagConstraints.HORIZONTAL);

    // row 10
    // adding a panel to the maximum inventory to show the Inventory
    JPanel panelInventory = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panelInventory.setBorder(new EmptyBorder(0, 0, 0, 0));
    panelInventory.add(lblInventory);
    panelInventory.add(lblMax);
    panel.addComponent(panelInventory, 10, 1);
    panel.addComponent(spMaxInventory, 10, 2);

    panel.addComponent(lblCirc, 10, 4);
    panel.addComponent(txtCircInventory, 10, 5, 1, 1);

    // row 11
    // free inventory: maximum quantity of garments setting
    JPanel panelInventory2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panelInventory2.setBorder(new EmptyBorder(0, 0, 0, 0));
    panelInventory2.add(lblFreeInventory);
    panelInventory2.add(lblMax2);
    panel.addComponent(panelInventory2, 11, 1);
    panel.addComponent(spMaxFreeCharge, 11, 2);
    // label Circ2
    panel.addComponent(lblCirc2, 11, 4);
    // textfield for Circulation Inventory
    panel.addComponent(txtFreeOfChargerQty, 11, 5, 1, 1);

    // row 12
    panel.addFilledComponent(lblDateActive, 12, 1, 2, 1, GridBagConstraints.HORIZONTAL);
    panel.addComponent(dfDateActive, 12, 2, 2, 1);
    
    panel.addComponent(lblDateInactive, 12, 6);
    panel.addFilledComponent(dfDateInactive, 12, 7, 2, 1, GridBagConstraints.HORIZONTAL);
    
    
    tabbedPanel = new JTabbedPane();    
    
    tabbedPanel.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          // Read and cleared by the product combo listener so that in mode 1 the product event
          // raised by a tab change does not reload product data.
          tabChanged  = true;
        }
      });
    
    
    // tab 1: modifications
    // //////////////////////
    ABSGridBagPanel panel1 = new ABSGridBagPanel();
    JABSFaddingLabel titleModifications = new JABSFaddingLabel();
    titleModifications.setText(res.getString("titleModifications"));
    panel1.addFilledComponent(titleModifications, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);

    panel1.addComponent(lblEmblem, 2, 1, 2, 1);
    panel1.addComponent(cmbEmblem, 2, 3);
    panel1.addFilledComponent(btnViewEmblemTemplate, 2, 4, 1, 1, GridBagConstraints.BOTH);
    for (int i = 0; i < 3; i++) {
      panel1.addComponent(lblModification[i], 3 + i, 1);
      panel1.addComponent(txtModificationGroup[i], 3 + i, 2);
      panel1.addComponent(cmbModification[i], 3 + i, 3, 2, 1);
    }
    
    // save the resulting panel
    JPanel panel0 = new JPanel(new BorderLayout());
    panel0.add(panel1, BorderLayout.NORTH);
    tabbedPanel.addTab(res.getString("tabModifications"), panel0);
    
    // /////////////////////////////////////////////////////
    // ///////////// MISCELLANEOUS TAB ////////////////////
    // /////////////////////////////////////////////////////
    // tab 2: miscellaneous
    // ///////////////////////
    // remark
    ABSGridBagPanel panel2 = new ABSGridBagPanel();
    JABSFaddingLabel titleMiscellaneous = new JABSFaddingLabel();
    titleMiscellaneous.setText(res.getString("titleMiscellaneous"));
    
    JABSFaddingLabel titleTemporaryRentStop = new JABSFaddingLabel();
    titleTemporaryRentStop.setText(res.getString("titleTemporaryRentStop"));

    panel2.addFilledComponent(titleMiscellaneous, 1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
    
    panel2.addFilledComponent(titleTemporaryRentStop, 1, 4, 2, 1, GridBagConstraints.HORIZONTAL);    

    // Special Grade Check box
    panel2.addComponent(cbSpecialGrade, 2, 1, 3, 1);

    // Quality Grade Combobox
    panel2.addFilledComponent(cmbQualityGrade, 3, 1, 3, 1, GridBagConstraints.HORIZONTAL);
    // Qty Returned Decrease
    panel2.addComponent(lblQtyReturnedDecrease, 4, 1, 2, 1);
    panel2.addComponent(txtQtyReturnedDecrease, 4, 3, 1, 1);

    // Other Miscellaneous Data
    panel2.addComponent(lblTempRSStartDate, 2, 4);
    panel2.addComponent(dfTempRSStartDate, 2, 5);
    panel2.addComponent(lblTempRSEndDate, 3, 4);
    panel2.addComponent(dfTempRSEndDate, 3, 5);
    
    

    panel2.addComponent(lblSwingSuitStatus, 4, 4, 2, 1);
    panel2.addComponent(txtSwingSuitStatus, 5, 4, 2, 1);

    panel2.addComponent(lblRemark, 6, 1);
    panel2.addFilledComponent(txtRemark, 6, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    
    // row 7: Contract Purchase Order access, using possibility for specific order
    if (hasContractPo) {
      panel2.addComponent(lblPurchaseOrderNumber, 7, 1, 1, 1);
      panel2.addComponent(cbSpecificPurchaseOrderNumber, 7, 2, 1, 1);
      panel2.addComponent(cmbPurchaseOrderNumber, 7, 3, 5, 1);
     
      panel2.addFilledComponent(cmbPurchaseOrderLine, 7, 5, 4, 1, GridBagConstraints.HORIZONTAL);
    }

    //row 7: Wearer Invoice Category
    if (hasWEARERINVOICECATEGORY){
      panel2.addComponent(lblInvoiceCategory, 7, 1);
      panel2.addFilledComponent(cmbInvoiceCategory, 7, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    }
    
    
    
    // save the resulting panel
    JPanel panel3 = new JPanel(new BorderLayout());
    panel3.add(panel2, BorderLayout.NORTH);

    tabbedPanel.addTab(res.getString("tabMiscellaneous"), panel3);

    
    
    // //////////////////////////////
    // tab 3: replacement
    // ///////////////////
    ABSGridBagPanel panelRepl = new ABSGridBagPanel();
    // title
    panelRepl.addFilledComponent(titleReplacement, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);
    // static fields
    panelRepl.addComponent(lblQtyMarkedForReplacement, 2, 1);
    panelRepl.addComponent(txtQtyMarkedForReplacement, 2, 2);

    panelRepl.addComponent(lblReplacementWo, 2, 3);
    panelRepl.addComponent(txtReplacementWo, 2, 4);
    panelRepl.addComponent(lblQtyFlagged, 3, 1);
    panelRepl.addComponent(txtQtyFlagged, 3, 2);
    panelRepl.addComponent(lblReplacementDate, 3, 3);
    panelRepl.addComponent(txtReplacementDate, 3, 4);
    // save the 4-th panel
    JPanel panel5 = new JPanel(new BorderLayout());
    panel5.add(panelRepl, BorderLayout.NORTH);
    tabbedPanel.addTab(res.getString("tabReplacement"), panel5);
        
    
    
    
    // This second lookup runs again after the invoice category controls were built from the first
    // one; if the results differ, the flag no longer matches whether those controls exist.
    hasGARMENTDISPENSER = false;

    try {
      hasGARMENTDISPENSER = ProxyAppServer.getInstance()
                                          .hasModule(ABSSettings.getCurrentBusinessUnit()
                                                                  .getPlant()
                                                                  .getCode(), "KUA")
                || ProxyAppServer.getInstance()
                .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                           "KUAADVANCED");
      
      hasWEARERINVOICECATEGORY = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERINVOICECATEGORY");
      
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }

    // stores the setting for the number of weeks of grace period
    settingWeeksLossGracePeriod = 0;

    // initialise the loss charge tab
    initializeLossChargesTab();
    // initialise the garment dispenser tab
    initializeGarmentDispenserTab();
    
    initializePhaseInProductTab();
    
    tabbedPanel.addTab(res.getString("tabGarmentDispenser"), garmentDispenserPanel);
    
    // finally adding the loss charge panel
    tabbedPanel.addTab(res.getString("tabLossCharges"), lossChargePanel);
    
    // getting loss grace period
    try {
      settingWeeksLossGracePeriod = ProxyAppServer.getInstance()
                                                  .getIntegerSettingValue("WEEKSLOSSGRACEPERIOD");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    // rough setting of the general heigths and widths of the data object
    this.setLayout(new BorderLayout());
    this.add(panel, BorderLayout.NORTH);
    this.add(tabbedPanel, BorderLayout.CENTER);
  }

  // standard method to call initialize
  protected void jbInit() {
    initialize();
  }
  
  /*
   * returns true if inventory already exists for this product and size
   */
  public boolean existsSimilarWearerInventory(ArrayList allInventories, long prodID, long sizeID) {
    WearerInventory wi = null;

    // for all inventories
    for (Iterator it = allInventories.iterator(); it.hasNext();) {
      wi = (WearerInventory) it.next();
      if (wi.getProduct() != null && wi.getSizeDefinition() != null
          && wi.getProduct().getID() == prodID && wi.getSizeDefinition().getID() == sizeID) {
        return true;
      }
    }
    return false;
  }

  /**
   * returns if the data object is ready to be saved.
   */
  @Override
  protected boolean validateObject() {
    // Runs the full validation with a null argument.
    return validateObject(null);
  }

}
