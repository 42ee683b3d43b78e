package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.garment.WearerInventoryTableModel;
import obvatia.models.garment.WearersInventoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JWearerInventory extends JABSPresentationObject {

  private transient ABSResourceBundle res;
  private ProductComboBox cmbProduct;
  private SizeDefinitionComboBox cmbSizeDefinition;
  private FinishingMethodComboBox cmbFinishingMethod;
  private SeasonComboBox cmbSeason;
  private ModificationComboBox[] cmbModification;
  private JABSRedisplayField[] txtModificationGroup;
  private JABSSpinField spMaxInventory;
  private JABSRedisplayField txtFreeOfChargerQty;
  private JABSRedisplayField txtCircInventory;
  private JABSSpinField spChangesPerWeek;
  private JABSSpinField spMaxFreeCharge;
  private JABSPriceField txtPrice;
  private JABSDateField dfTempRSStartDate;
  private JABSDateField dfTempRSEndDate;
  private Customer customer;
  private WearerEmployment wearerEmployment;
  private static boolean allowTotalPrice = false;
  private static boolean wearerInvPrice = false;
  private static boolean isWizard = false;
  private long productID = -1;
  private static long wearerFunctionID = -1;
  private static IPOPrice price = null;
  private Date currentDate = new Date(System.currentTimeMillis());

  private boolean firstTime = false;
  private static int maxInventory = 1;
  private static int maxFreeOfCharge = 0;
  WearerInventory wearerinventory;
  private JLabel lblCredit;
  private JABSSpinField sfCredit;
  private JLabel lblItemUsedAs;
  private ABSRBBtnGroup rbUsedAs;
  JTabbedPane tabbedPanel;
  JPanel panelGarmentDispenser;
  ProductListPerCustomer plpc;
  ProductListPerCustomer plpc2;
  int settingChangesWeekRelatedToMax;
  boolean isSettingChangesWeekRelatedToMaxFixed;
  JPanel garmentDispenserPanel;
  private boolean recalculateMaxInventory = true;
  private boolean hasWearerGamentsBudget;
  private int allowSeasonWearerFunction;
  private int allowFMWearerFunction;
  private long fmID = -1;
  private int fmChangeMode = 0;

  private long seasonID = -1;
  private int seasonChangeMode = 0;
  private boolean hasModuleAMMCUSTOM;

  private int oldChangesPerWeek;

  // Wizard
  private boolean isProductFromWizard() {

    if ((wearerFunctionID > 0)
        && (wearerEmployment != null)
        && (wearerEmployment.getWearerFunction() != null)
        && (cmbProduct.getSelectedItem() != null)) {
      if ((wearerFunctionID == wearerEmployment.getWearerFunction().getID())
          && (((Product)cmbProduct.getSelectedItem()).getID() == productID)) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  private boolean isProductFMFromWizard() {
    if ((wearerFunctionID > 0)
        && (wearerEmployment != null)
        && (wearerEmployment.getWearerFunction() != null)
        && (cmbProduct.getSelectedItem() != null)
        && (cmbFinishingMethod.getSelectedItem() != null)) {
      if ((wearerFunctionID == wearerEmployment.getWearerFunction().getID())
          && (((Product)cmbProduct.getSelectedItem()).getID() == productID)
          && (((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID() == fmID)) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  private void maxInventoryChanged(int newValue, int oldValue) {
    // Setting 3 never links the two fields; other than setting 2, the link is also skipped in mode
    // 2.
    if ((settingChangesWeekRelatedToMax == 3)
        || ((settingChangesWeekRelatedToMax != 2) && (getMode() == 2))) {
      return;
    }

    int val = newValue;
    // With the fixed setting any change may overwrite changes per week; otherwise only an increase
    // may, and this matters only when the AMMCUSTOM module is present.
    boolean whenInAddModeValueCanBeOverwritten =
        isSettingChangesWeekRelatedToMaxFixed ? true : (newValue > oldValue);

    if ((spChangesPerWeek != null)
        && (settingChangesWeekRelatedToMax == 1)
        && (oldValue >= 0)
        && (!hasModuleAMMCUSTOM || whenInAddModeValueCanBeOverwritten)) {
      if (settingChangesWeekRelatedToMax == 1) {
        // Under setting 1 changes per week is half the max inventory, with integer division: 7
        // gives 3, 6 gives 3, and 1 stays 1 so a single item never yields zero changes.
        val = (val != 1) ? (val / 2) : 1; // maxInventory/2 changesPerWeek
      }
      // On the first pass in wizard mode the half rule is dropped and changes per week takes the
      // max inventory value unchanged.
      if (firstTime) {
        if (isWizard) {
          val = newValue;
        }
      }
      // Cleared so the spinner update below does not push a value back into max inventory, which
      // would loop between the two fields.
      recalculateMaxInventory = false;
      if (spChangesPerWeek.getMaxValue() < val) {
        spChangesPerWeek.setIntValue(spChangesPerWeek.getMaxValue());
      } else {
        spChangesPerWeek.setIntValue(val);
      }
      // This second set overrides the clamp just above, so the spinner ends on the unclamped
      // value; the clamped branch only has effect through any listener fired in between.
      spChangesPerWeek.setIntValue(val);
      // Called with recalculation off, so max inventory is not rederived from the value it just
      // produced.
      changesPerWeekChanged(val, oldChangesPerWeek, false);
    } else if ((spChangesPerWeek != null)
        && (settingChangesWeekRelatedToMax == 2)
        && (oldValue >= 0)
        && (!hasModuleAMMCUSTOM || whenInAddModeValueCanBeOverwritten)) {
      recalculateMaxInventory = false;
      if (spChangesPerWeek.getMaxValue() < val) {
        spChangesPerWeek.setIntValue(spChangesPerWeek.getMaxValue());
      } else {
        spChangesPerWeek.setIntValue(val);
      }
      changesPerWeekChanged(val, oldChangesPerWeek, false);
    }
    return;
  }

  private void changesPerWeekChanged(int newValueSPChangesPerWeek, int oldValue) {
    changesPerWeekChanged(newValueSPChangesPerWeek, oldValue, true);
  }

  private void changesPerWeekChanged(
      int newValueSPChangesPerWeek, int oldValue, boolean recalculateMaxInventory) {
    int val = newValueSPChangesPerWeek;
    int changePerWeekForPrice = val;
    // Max inventory is only pushed up on an increase of changes per week; a decrease leaves it as
    // it is.
    if (recalculateMaxInventory
        && (spMaxInventory != null)
        && (oldValue >= 0)
        && (val > oldValue)
        && (settingChangesWeekRelatedToMax != 3)
        && (getMode() != 2)) {
      if (settingChangesWeekRelatedToMax == 1) {
        // Inverse of the halving in maxInventoryChanged: 3 changes per week gives a max inventory
        // of 7.
        val = (val * 2) + 1;
      }
      spMaxInventory.setIntValue(val);
    }
    // The credit spinner exists only on the third tab, so it is only synced when the pane has
    // three tabs in mode 1.
    if (getMode() == 1 && tabbedPanel.getTabCount() == 3) {
      sfCredit.setIntValue(changePerWeekForPrice);
    }
    // During first-time initialisation the price is not reloaded.
    if (firstTime) {
      return;
    }
    if (wearerInvPrice
        && (!allowTotalPrice)
        && (!isWizard)
        && (cmbProduct.getSelectedItem() != null)
        && (cmbSizeDefinition.getSelectedItem() != null)
        && (cmbFinishingMethod.getSelectedItem() != null)) {
      WearerEmployment we = null;
      if (getMode() == 1) {
        we = wearerEmployment;
      } else {
        we = ((WearerInventory)currentObject).getWearerEmployment();
      }
      // Inventory under a wearer function gets no default price here.
      if ((we != null) && (we.getWearerFunction() != null)) {
        return;
      }
      // Shadows the field plpc; the lookup result is only used to decide the changes-per-week
      // billing flag below.
      ProductListPerCustomer plpc = null;

      try {

        plpc =
                ProxyAppServer.getInstance()
                        .getScanMgr()
                        .getProductListPerCustomer(
                                customer.getID(),
                                ((Product)cmbProduct.getSelectedItem()).getID(),
                                ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID(),
                                ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID(),
                                ABSUtil.fromDateToLong(currentDate));

      } catch (Exception e) {
        // A failed lookup leaves plpc null, and the price is then requested without the
        // changes-per-week billing flag.
        ExceptionHandler.handleWithLogOnly(e, "");
      }
      try {
        GenericRentPrice genPrice =
                ProxyAppServer.getInstance()
                        .getContractMgr()
                        .getDefaultWearerInventoryPrice(
                                changePerWeekForPrice,
                                customer.getID(),
                                ((Product)cmbProduct.getSelectedItem()).getID(),
                                ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID(),
                                ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID(),
                                ABSUtil.fromDateToLong(currentDate),
                                (plpc != null
                                        && plpc.getBillingMethod() == 1
                                        && plpc.isChangesPerWeek()),
                                true);
        if (genPrice != null) {
          // A new or unsaved inventory gets a fresh price list containing just the default price.
          if ((getMode() == 1)
              || (getMode() == 4)
              || (((WearerInventory)currentObject).getID() <= 0)) {
            ArrayList dp = new ArrayList();
            WearerInvPrice wip = new WearerInvPrice(-1);
            wip.setDbFlag('I');
            wip.setParentPriceObject(currentObject);
            wip.setPrice(genPrice.getPrice());
            wip.setStartDate(genPrice.getStartDate());
            wip.setSystemUserID(genPrice.getSystemUserID());
            wip.setTimestamp(genPrice.getTimestamp());
            dp.add(wip);

            WearerInvPrice price = new WearerInvPrice();
            price.setDbFlag('I');
            price.setWearerInventory((WearerInventory)currentObject);
            price.setID(-1);
            price.setParentPriceObject(currentObject);
            price.setPrice(genPrice.getPrice());
            price.setStartDate(genPrice.getStartDate());
            price.setSystemUserID(genPrice.getSystemUserID());
            price.setTimestamp(genPrice.getTimestamp());
            txtPrice.refresh(price, dp);
          } else {
            if (getMode() == 2) {
              IPOPrice price = txtPrice.getActualPrice();
              ArrayList dp = txtPrice.getAllPrices();
              // The current price is taken out and added back after update, so the list holds it
              // once and with the new values.
              if (dp != null && dp.contains(price)) {
                dp.remove(price);
              }
              // With no current price a new insert record is made; an existing one is marked for
              // update.
              if (price == null) {
                price = new WearerInvPrice();
                price.setParentPriceObject(currentObject);
                price.setDbFlag('I');
                price.setID(-1);
              } else {
                price.setDbFlag('U');
              }
              price.setPrice(genPrice.getPrice());
              price.setStartDate(genPrice.getStartDate());
              price.setSystemUserID(genPrice.getSystemUserID());
              price.setTimestamp(genPrice.getTimestamp());
              if (dp != null) {
                if (!dp.contains(price)) {
                  dp.add(price);
                }
              } else {
                dp = new ArrayList();
                dp.add(price);
              }
              txtPrice.refresh(price, dp);
            }
          }
        } else if ((getMode() == 1)
            || (getMode() == 4)
            || ((getMode() != 1) && ((WearerInventory)currentObject).getID() <= 0)) {
          txtPrice.refresh(null, null);

        }

      } catch (ServerArchipelException e) {
        // We'll take no action in this case
      }
    }
  }

  private ArrayList getModificationsList() {
    ArrayList modifs = new ArrayList();
    // Exactly three modification slots; empty slots are skipped, but the sequence number keeps the
    // slot position, 1 to 3.
    for (int i = 0; i < 3; i++) {
      if (cmbModification[i].getSelectedItem() != null) {
        WearerInventoryModification wm =
            new WearerInventoryModification(
                ((Modification)cmbModification[i].getSelectedItem()).getID());
        try {
          Modification m =
              (Modification)ProxyAppServer.getInstance()
                  .getProductMgr()
                  .genericLoad(wm.getID(), Modification.class);
          wm.setAllDescriptions(m.getAllDescriptions());
          wm.setCode(m.getCode());
          wm.setDateInactive(m.getDateInactive());
        } catch (Exception ex) {
          // If the load fails the modification is still added, with only its ID and sequence
          // number set.
          ex.printStackTrace();
        }
        wm.setSequenceNumber((short)(i + 1));
        modifs.add(wm);
      }
    }
    return modifs;
  }

  // Returns 2 when the free of charge limit is exceeded by outstanding work orders,
  // 1 when the max inventory is exceeded, 0 otherwise.
  private int hasOutstandingWO() {
    // A check is only needed when a limit was lowered below the value held in maxInventory or
    // maxFreeOfCharge.
    if (maxInventory > spMaxInventory.getIntValue()
        || maxFreeOfCharge > spMaxFreeCharge.getIntValue()) {
      ArrayList workOrdersLines = null;
      try {
        workOrdersLines =
            ProxyAppServer.getInstance()
                .getGarmentMgr()
                .getWorkOrderLinesAmounts(wearerEmployment.getID());
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      boolean inv = maxInventory > spMaxInventory.getIntValue();
      boolean free = maxFreeOfCharge > spMaxFreeCharge.getIntValue();
      int amnt = 0;
      if (free) {
        amnt =
            JWearer.getAmountFromWorkOrderLines(
                workOrdersLines,
                (Product)cmbProduct.getSelectedItem(),
                (SizeDefinition)cmbSizeDefinition.getSelectedItem(),
                (FinishingMethod)cmbFinishingMethod.getSelectedItem(),
                free);
        // An empty work order amount ends the check with 0, so the inventory limit below is not
        // checked in that case.
        if (amnt == 0) {
          return 0;
        }
        // Exceeded when outstanding work orders plus the current free of charge quantity are above
        // the new limit, e.g. limit 2 with 1 ordered and 2 free gives 2.
        if (spMaxFreeCharge.getIntValue()
            < amnt + Integer.parseInt(txtFreeOfChargerQty.getText())) {
          return 2;
        }
      }
      if (inv) {
        amnt =
            JWearer.getAmountFromWorkOrderLines(
                workOrdersLines,
                (Product)cmbProduct.getSelectedItem(),
                (SizeDefinition)cmbSizeDefinition.getSelectedItem(),
                (FinishingMethod)cmbFinishingMethod.getSelectedItem(),
                false);
        if (amnt == 0) {
          return 0;
        }
        // Same rule for max inventory, using the circulating inventory; a limit of 5 with 2
        // ordered and 4 circulating gives 1.
        if (spMaxInventory.getIntValue() < amnt + Integer.parseInt(txtCircInventory.getText())) {
          return 1;
        }
      }
    }
    return 0;
  }

  private class MyListener implements PropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      // Price changes are only written back to the inventory and its table row in mode 2.
      if (getMode() != 2) {
        return;
      }
      if (!evt.getPropertyName().equals("priceChanged")) {
        return;
      }
      DataEntryFormIC defIC = getParentDataEntryForm();
      if (defIC instanceof JDataEntryDialog) {
        try {
          wearerinventory.setActualPrice(txtPrice.getPersistentObject());
          // keep the table row in sync with the changed price
          if (((JDataEntryDialog)defIC)
              .getTableModel() instanceof WearerInventoryTableModel) {
            ((WearerInventoryTableModel)((JDataEntryDialog)defIC).getTableModel())
                .updateObjectWithoutFire(
                    ((JDataEntryDialog)defIC).getCurrentRowInModel(), wearerinventory);
          } else if (((JDataEntryDialog)defIC)
              .getTableModel() instanceof WearersInventoryTableModel) {
            ((WearersInventoryTableModel)((JDataEntryDialog)defIC).getTableModel())
                .updateObjectWithoutFire(
                    ((JDataEntryDialog)defIC).getCurrentRowInModel(), wearerinventory);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Option value 0 is a personalized garment and 1 a non-personalized one.
   */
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

  protected void checkProductListPerCustomer() {

    // Billing method 5 allows no temporary start and end dates, so both are cleared and locked.
    if (plpc != null && plpc.getBillingMethod() == 5) {
      dfTempRSStartDate.setEnabled(false);
      dfTempRSStartDate.setDate(null);
      dfTempRSEndDate.setEnabled(false);
      dfTempRSEndDate.setDate(null);
    } else {
      // Access level 1 keeps the dates read only.
      dfTempRSStartDate.setEnabled((getAccessLevel() != 1));
      dfTempRSEndDate.setEnabled((getAccessLevel() != 1));
    }

    // Handle wearersGarmentsBudget flag
    if (hasWearerGamentsBudget && customer.isWearerGarmentsBudget() && plpc != null) {
      // Modifications are locked when the product list does not allow them for its kind of use,
      // sales for automatic sales and rent otherwise.
      boolean disable =
          ((plpc.isAutomaticSales() && !plpc.isAllowModificationsForSales())
              || (!plpc.isAutomaticSales() && !plpc.isAllowModificationsForRent()));
      for (int i = 0; i < 3; i++) {
        if (disable) {
          // Locked slots are also emptied so no stale modification is saved.
          cmbModification[i].removeAllItems();
          cmbModification[i].setSelectedItem(null);
          txtModificationGroup[i].setText(null);
        }
        cmbModification[i].setEnabled(
            !disable && (getAccessLevel() != 1) && getMode() != 3);
      }
    }
  }

  protected void sizeSelected() {
    Product product = (Product)cmbProduct.getSelectedItem();
    SizeDefinition size = (SizeDefinition)cmbSizeDefinition.getSelectedItem();
    FinishingMethod fm = (FinishingMethod)cmbFinishingMethod.getSelectedItem();

    if (customer != null && product != null && size != null && fm != null) {
      // The product list is reloaded only when the cached one belongs to another customer,
      // product, finishing method or size; a size code of "*" matches every size.
      if (plpc == null
          || plpc.getCustomer().getID() != customer.getID()
          || plpc.getProduct().getID() != product.getID()
          || plpc.getSizeDefinition() == null
          || (plpc.getSizeDefinition().getID() != size.getID()
              && !"*".equals(plpc.getSizeDefinition().getCode()))
          || plpc.getFinishingMethod().getID() != fm.getID()) {
        try {

          plpc =
                  ProxyAppServer.getInstance()
                          .getScanMgr()
                          .getProductListPerCustomer(
                                  ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())) ,
                                  customer.getID(),
                                  product.getID(),
                                  size.getID(),
                                  fm.getID(),
                                  -1,
                                  false,
                                  true,
                                  false,
                                  false,
                                  false);
        } catch (Exception e) {
          ExceptionHandler.handle(e);
        }
      }
      checkProductListPerCustomer();
      if (size.isStandardLength()) {
        cmbSizeDefinition
            .getEditor()
            .getEditorComponent()
            .setBackground(ABSStyleProperties.NEW_GREEN_COLOR.brighter());
      }
    }

    // Without a current product list, plpc2 falls back to the one valid on the inventory's active
    // date.
    if (plpc == null) {
      try {

        plpc2 =
                ProxyAppServer.getInstance()
                        .getScanMgr()
                        .getProductListPerCustomer(
                                ABSUtil.fromDateToLong(wearerinventory.getDateActive()),
                                customer.getID(),
                                wearerinventory.getProduct().getID(),
                                wearerinventory.getSizeDefinition().getID(),
                                wearerinventory.getFinishingMethod().getID(),
                                -1, false, true, false, false, false);
      } catch (NullPointerException npe) {

      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    } else {
      plpc2 = plpc;
    }

    // Wizard
    if (isWizard && (allowFMWearerFunction != 0)) {
      if (isProductFromWizard()) {
        cmbFinishingMethod.setEnabled(fmChangeMode == 0);
        cmbFinishingMethod.setSelectedItem(new FinishingMethod(fmID));
      } else {
        cmbFinishingMethod.setEnabled(true);
      }
    }
    // The season is fixed the same way, but only when product and finishing method both match the
    // preset.
    if (isWizard && (allowSeasonWearerFunction != 0)) {
      if (isProductFMFromWizard()) {
        cmbSeason.setEnabled(seasonChangeMode == 0);
        cmbSeason.setSelectedItem(new Season(seasonID));
      } else {
        cmbSeason.setEnabled(true);
      }
    }

    // Called last so the finishing method logic sees the product list and wizard selections made
    // above.
    finishingMethodSelected();
  }

  /**
   * Lays out credit in row 1 and the two used-as buttons in rows 2 and 3, pinned to the top left.
   */
  private void initializeGarmentDispenserTab() {

    ABSGridBagPanel panel4 = new ABSGridBagPanel();

    panel4.addComponent(lblCredit, 1, 1);
    panel4.addComponent(sfCredit, 1, 2);
    panel4.addComponent(lblItemUsedAs, 2, 1);
    panel4.addComponent(rbUsedAs.getRBButton(0), 2, 2);
    panel4.addComponent(rbUsedAs.getRBButton(1), 3, 2);

    panelGarmentDispenser = new JPanel(new BorderLayout());

    panelGarmentDispenser.add(panel4, BorderLayout.WEST);

    garmentDispenserPanel = new JPanel(new BorderLayout());

    garmentDispenserPanel.add(panelGarmentDispenser, BorderLayout.NORTH);
  }
}
