package obvatia.forms.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.scan.FlagReturnItemsDlg;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Zorgt voor het bijhouden van de voorraad van een wearer.
 */
public class JWearerInventory extends JABSPresentationObject
{
  private ProductComboBox cmbProduct;
  private SizeDefinitionComboBox cmbSizeDefinition;
  private FinishingMethodComboBox cmbFinishingMethod;
  private Customer customer;
  private WearerEmployment wearerEmployment;
  private static boolean allowTotalPrice = false;
  private static boolean fromAllInventories = false;
  private static boolean isWizard = false;
  private long productID = -1L;
  private static long templateID = -1L;
  private static long wearerFunctionID = -1L;
  private static int putInUse = 0;
  private static int changesPerWeek = 0;
  private static IPOPrice price = null;
  private static ArrayList defaultPrices = null;
  private Date currentDate = new Date(System.currentTimeMillis());
  int prevMaxInv, prevMaxFreeOfCharge;
  private boolean isLoad = false;
  private Date wearerDateActive = null;
  private Date wearerDateInactive = null;
  int dispenseCredit;
  ProductListPerCustomer plpc;
  //used to decide if the size combo needs to be refreshed
  private long curProdIDForSizeRefresh = -1L;
  FlagReturnItemsDlg flagReturnItemsDlg;
  private long prevCustomer = -1L;
  private boolean refreshsizes = false;
  protected DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory;
  private int allowFMWearerFunction;
  private long fmID = -1L;
  private int fmChangeMode = 0;
  private long seasonID = -1L;
  private int seasonChangeMode = 0;

  /**
   * Saves the edited wearer inventory. A new row (wearer employment or inventory without a
   * positive ID) is only marked with 'I' for a later insert. Otherwise the quantities to be
   * returned are recalculated from the previous maximums before the update is sent.
   */
  public void store() throws Exception
  {
    WearerInventory wi = (WearerInventory) getCurrentObject();
    // A missing inactive date or the maximum date both mean the item is still active, so any loss
    // charge date and invoice line are cleared.
    if (wi.getDateInActive() == null || ABSUtil.compareSQLDates(wi.getDateInActive(), ABSUtil.getABSMaxDate()) == 0)
    {
      wi.setLossChargeDate(null);
      wi.setLossChargeInvoiceLine(null);
    }
    //an item that is currently lost can be activated again
    if (wi.isReactivate())
    {
      try
      {
        ProxyAppServer.getInstance().getScanMgr().updateNoChargeLoss(wi.getID());
      }
      catch (Exception ex1)
      {
        ExceptionHandler.handleWithLogOnly(ex1, ex1.getMessage());
      }
    }
    if (wearerEmployment.getID() <= 0
        || wi.getID() <= 0)
    {
      ((WearerInventory) getCurrentObject()).setDbFlag('I'); //new persistent
    }
    else
    {

      // Lowering the maximum below the circulating quantity flags the surplus. Previous max 5, new
      // max 3, circulating 4: 1 to be returned.
      if ((prevMaxInv > wi.getMaxInventory())
          && (wi.getMaxInventory() < wi.getCircInventory()))
      {
        //flag mee
        wi.setQtyToBeReturnedDecreaseMax(wi.getCircInventory() - wi.getMaxInventory());
      }
      // Raising the maximum again shrinks an earlier surplus. Circulating 4, new max 6 gives -2,
      // which is clamped to 0 below.
      if ((prevMaxInv < wi.getMaxInventory())
          && wi.getQtyToBeReturnedDecreaseMax() > 0)
      {
        wi.setQtyToBeReturnedDecreaseMax(wi.getCircInventory() - wi.getMaxInventory());
        if (wi.getQtyToBeReturnedDecreaseMax() < 0)
        {
          wi.setQtyToBeReturnedDecreaseMax(0);
        }
      }
      if ((prevMaxFreeOfCharge > wi.getMaxFreeOfCharge())
          && (wi.getMaxFreeOfCharge() < wi.getFreeOfChargerQty()))
      {
        wi.setQtyToBeReturnedDecreaseFree(wi.getFreeOfChargerQty() - wi.getMaxFreeOfCharge());
        // flag mee
      }
      if ((prevMaxFreeOfCharge < wi.getMaxFreeOfCharge())
          && (wi.getQtyToBeReturnedDecreaseFree() > 0))
      {
        wi.setQtyToBeReturnedDecreaseFree(wi.getFreeOfChargerQty() - wi.getMaxFreeOfCharge());
        if (wi.getQtyToBeReturnedDecreaseFree() < 0)
        {
          wi.setQtyToBeReturnedDecreaseFree(0);
        }
      }
      // The update is allowed by default. The advice dialog can clear this flag, and the update at
      // the end only runs while it is set.
      wi.setRemove(0);
      wi.setContinueUpdate(true);

      // The product list entry is looked up with the product, size and finishing method currently
      // selected in the combos, dated today. If the lookup fails it stays null, and both the
      // unique-item handling and the non-unique decrease flag are skipped.
      if (this.plpc == null) //plpc not yet known: look it up
      {
        try
        {
          plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(customer.getID(),
              ((Product) cmbProduct.getSelectedItem()).getID(),
              ((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
              ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID(), ABSUtil.fromDateToLong(currentDate));
        }
        catch (Exception ex0)
        {
          ExceptionHandler.handleWithLogOnly(ex0, "");
        }
      }

      // The flag handling per item only applies to uniquely coded products that are not yet
      // inactive as of today.
      if (//unique iets
          plpc != null
          && plpc.isCodeUniquely()
          && (wi.getDateInActive() == null || ABSUtil.compareSQLDates(wi.getDateInActive(), currentDate) > 0))
      {
        // A positive difference means more items are in circulation (or free of charge) than the
        // new maximum allows.
        int difference = wi.getCircInventory() - wi.getMaxInventory();
        int differenceFree = wi.getFreeOfChargerQty() - wi.getMaxFreeOfCharge();
        if (difference > 0 || differenceFree > 0)
        {
          //er zijn wellicht te veel artikelen in gebruik voor dit wearerproduct
          int items = 0;
          long itemsWithFlagReplacement = 0;
          int itemsCustomerOwned = 0;
          // When a count query fails, its count silently stays 0. The comparisons below then treat
          // that category as empty.
          try
          {
            items = ProxyAppServer.getInstance().getScanMgr().getNoOfUniqueItemNonPoolForFlag(wi.getID(), 7, false);
            itemsWithFlagReplacement = ProxyAppServer.getInstance().getScanMgr().getNoOfUniqueItemNonPoolForBothReplacementFlag(wi.getID(), false, false);
            itemsCustomerOwned = ProxyAppServer.getInstance().getScanMgr().getNoOfUniqueItemsCustomerOwned(wi.getID(), false);
          }
          catch (Exception ex1)
          {
          }
          int itemsFree = 0;
          long itemsWithFlagReplacementFree = 0;
          int itemsCustomerOwnedFree = 0;
          try
          {
            itemsFree = ProxyAppServer.getInstance().getScanMgr().getNoOfUniqueItemNonPoolForFlag(wi.getID(), 7, true);
            itemsWithFlagReplacementFree = ProxyAppServer.getInstance().getScanMgr().getNoOfUniqueItemNonPoolForBothReplacementFlag(wi.getID(), false, true);
            itemsCustomerOwnedFree = ProxyAppServer.getInstance().getScanMgr().getNoOfUniqueItemsCustomerOwned(wi.getID(), true);
          }
          catch (Exception ex1)
          {
          }
          // The return choice is read before any dialog opens. A value below 1 means no choice has
          // been made yet, and the dialog is offered.
          int wiSelectFlagReturn = wi.getSelectFlagReturn(); //is 0 als scherm niet tevoorschijn is komen
          // The surplus exceeds what is already flagged, flagged for replacement or customer
          // owned. Only the part beyond the already flagged items is kept to be returned.
          if ((difference > 0 && difference > items + itemsWithFlagReplacement + itemsCustomerOwned) //te veel in netto (en die ook afschrijven)
              || (differenceFree > 0 && differenceFree > itemsFree + itemsWithFlagReplacementFree + itemsCustomerOwnedFree))
          {
            if (difference > 0 && difference > items + itemsWithFlagReplacement + itemsCustomerOwned)
            {
              //nog steeds te veel
              wi.setQtyToBeReturnedDecreaseMax(difference - items);
            }
            if (differenceFree > 0 && differenceFree > itemsFree + itemsWithFlagReplacementFree + itemsCustomerOwnedFree)
            {
              //nog steeds teveel
              wi.setQtyToBeReturnedDecreaseFree(differenceFree - itemsFree);
            }
            if (wiSelectFlagReturn < 1)
            //allemaal laten fixeren
            {
              if (flagReturnItemsDlg != null)
              {
                flagReturnItemsDlg = null;
              }
              // When both maximums are 0 or less, everything must go back. Choice 2 is set without
              // asking.
              if (wi.getMaxInventory() <= 0 && wi.getMaxFreeOfCharge() <= 0)
              {
                wi.setSelectFlagReturn(2);
              }
              else //laat adviesscherm zien
              {
                flagReturnItemsDlg = new FlagReturnItemsDlg(this.getParentFrame(), wi);
                // If the dialog was closed without saving and the update was cancelled, the
                // maximums fall back to their previous values and the form object is reset.
                flagReturnItemsDlg.isMaxInventoryChanged = (prevMaxInv != wi.getMaxInventory() || prevMaxFreeOfCharge != wi.getMaxFreeOfCharge());
                flagReturnItemsDlg.setVisible(true);

                //dialog closed without saving: restore the previous maximums
                if (flagReturnItemsDlg.isMaxInventoryChanged && !flagReturnItemsDlg.isSaveMaxInventory && !wi.isContinueUpdate())
                {
                  if (prevMaxInv != wi.getMaxInventory())
                  {
                    wi.setMaxInventory(prevMaxInv);
                  }
                  if (prevMaxFreeOfCharge != wi.getMaxFreeOfCharge())
                  {
                    wi.setMaxFreeOfCharge(prevMaxFreeOfCharge);
                  }
                  setCurrentObject(wi);
                }

              }
            }
            // Choice 1 skips attaching flags. Any other choice flags the surplus, and the pending
            // quantity is then reset to 0 because the flags now represent it.
            if (wi.isContinueUpdate() && wi.getSelectFlagReturn() != 1)
            //alleen de teveelen fixeren, i.e. de flag geven
            {
              if ( (difference > 0 && difference > items + itemsWithFlagReplacement + itemsCustomerOwned) //nog steeds te veel in netto (en afgeschreven)
              )
              {
                ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, false, false,null);
                wi.setQtyToBeReturnedDecreaseMax(0);
              }
              if ( (differenceFree > 0 && differenceFree > itemsFree + itemsWithFlagReplacementFree + itemsCustomerOwnedFree)) //nog steeds te veel in free ( en afgeschreven)
              {
                ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, false, true,null);
                wi.setQtyToBeReturnedDecreaseFree(0);
              }
            }
            // Pending changes on the form force the update through, even if the dialog cancelled
            // it.
            if (isSomethingChanged())
            {
              wi.setContinueUpdate(true);
            }
          }

          // When the surplus exactly matches the items already flagged, nothing more has to be
          // returned.
          if (difference == items)
          {
            wi.setQtyToBeReturnedDecreaseMax(0);
          }
          if (differenceFree == itemsFree)
          {
            wi.setQtyToBeReturnedDecreaseFree(0);
          }
          // Fewer items are in surplus than are flagged, for example after the maximum was raised.
          // The excess flags (items - difference) may be removed, so this dialog subclass enables
          // flag removal.
          if (
              (difference > 0 && difference < items) //maxinv zodanig verlaagd dat er teveel netto op voorraad ligt
              || (differenceFree > 0 && differenceFree < itemsFree)
              )
          {
            if (difference > 0 && difference < items) //maxinv zodanig verlaagd dat er teveel netto op voorraad ligt
            {
              wi.setQtyToBeReturnedDecreaseMax(items - difference);
            }
            if (differenceFree > 0 && differenceFree < itemsFree)
            {
              wi.setQtyToBeReturnedDecreaseFree(itemsFree - differenceFree);
            }
            if (wiSelectFlagReturn < 1) //nog geen bv. alles terugsturen gekozen
            //kunnen nog Replacement items worden teruggekregen
            {
              if (flagReturnItemsDlg != null)
              {
                flagReturnItemsDlg = null;
              }
              flagReturnItemsDlg = new FlagReturnItemsDlg(this.getParentFrame(), wi)
              {
                public boolean getRemoveFlag() //to let flags be removed
                {
                  return true;
                }
              };
              flagReturnItemsDlg.isMaxInventoryChanged = (prevMaxInv != wi.getMaxInventory() || prevMaxFreeOfCharge !=
                  wi.getMaxFreeOfCharge());
              flagReturnItemsDlg.setVisible(true);
              //dialog closed without saving: restore the previous maximums
              if (flagReturnItemsDlg.isMaxInventoryChanged && !flagReturnItemsDlg.isSaveMaxInventory && !wi.isContinueUpdate())
              {
                if (prevMaxInv != wi.getMaxInventory())
                {
                  wi.setMaxInventory(prevMaxInv);
                }
                if (prevMaxFreeOfCharge != wi.getMaxFreeOfCharge())
                {
                  wi.setMaxFreeOfCharge(prevMaxFreeOfCharge);
                }
                setCurrentObject(wi);
              }
            }
            // Here the flag call with true removes flags instead of attaching them.
            if (wi.isContinueUpdate() && wi.getSelectFlagReturn() != 1)
            //alleen niets uitsturen
            {
              if ((difference > 0 && difference < items))
              {
                //nog steeds teveel
                ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, true, false,null);
                wi.setQtyToBeReturnedDecreaseMax(0);
              }
              //clean up
              if ((differenceFree > 0 && differenceFree < itemsFree))
              {
                //nog steeds teveel
                ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, true, true,null);
                wi.setQtyToBeReturnedDecreaseFree(0);
              }
            }
            if (isSomethingChanged())
            {
              wi.setContinueUpdate(true);
            }
          }

          // With no surplus left, every remaining flag is removed.
          if (difference <= 0 && items > 0)
          {
            //maxinv verhoogd naar een waarde die hoger of gelijk aan de aantallen achter lopers
            //clean up that ought not be happening
            ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, true, false,null);
            wi.setQtyToBeReturnedDecreaseMax(0);
          }
          if (differenceFree <= 0 && itemsFree > 0)
          {
            //maxinv verhoogd naar een waarde die hoger of gelijk aan de aantallen achter lopers
            //clean up that ought not be happening
            ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, true, true,null);
            wi.setQtyToBeReturnedDecreaseFree(0);
          }

        }
        else
        {
          //nothing too many: remove the flags and reset the quantities to be returned
          wi.setSelectFlagReturn(0);
          // Neither count exceeds its maximum. The return choice is reset, and flags are removed
          // on both the normal and the free-of-charge side.
          if (difference <= 0)
          {
            ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, true, false, null);
            wi.setQtyToBeReturnedDecreaseMax(0);
          }
          if (differenceFree <= 0)
          {
            ProxyAppServer.getInstance().getGarmentMgr().attachOrRemoveFlagUniqueItem(wi, true, true, null);
            wi.setQtyToBeReturnedDecreaseFree(0);
          }
        }
      }
      if (wi.isContinueUpdate())
      {
        ProxyAppServer.getInstance().getGarmentMgr().updateWearerInventory(wi);
      }

      // Items without unique codes cannot be flagged one by one, so only the size of the drop in
      // the maximum is recorded.
      if (plpc != null && !plpc.isCodeUniquely() && prevMaxInv - wi.getMaxInventory() > 0)
      {
        ProxyAppServer.getInstance().getGarmentMgr().attachDecreaseFlagNonUniqueItem(wi.getID(),
            prevMaxInv - wi.getMaxInventory());
      }

    }
  }

  /**
   * When the wearer employment has no ID yet, the row is only marked for a later insert. Otherwise
   * it is inserted now and the new ID is stored. If phase-out data is present, the product
   * conversion variant is used.
   */
  public void create() throws Exception
  {
    WearerInventory wi = (WearerInventory) getCurrentObject();
    if (wi.getDateInActive() == null || ABSUtil.compareSQLDates(wi.getDateInActive(), ABSUtil.getABSMaxDate()) == 0)
    {
      wi.setLossChargeDate(null);
    }
    if (wearerEmployment.getID() <= 0)
    {
      ((WearerInventory) getCurrentObject()).setDbFlag('I'); //new persistent
    }
    else
    {
      //insert in db if we already have an id
      long id = -1L;
      if (dtoPhaseOutWearerInventory != null) //phase out creation
      {
        id = ProxyAppServer.getInstance().getGarmentMgr().addWearerInventoryWithProductConversion(wi, dtoPhaseOutWearerInventory);
      }
      else
      {
        id = ProxyAppServer.getInstance().getGarmentMgr().addWearerInventory(wi);
      }
      getCurrentObject().setID(id);
    }
  }

  public void remove() throws Exception
  {

  }

  public void setWizard(boolean b)
  {
    isWizard = b;
  }

  /**
   * The template values are stored in static fields, so they are shared by every instance of this
   * form. Setting them also triggers a product refresh.
   */
  public void setDefaults(long productID, long templateID,
                          int inUse, int changes,
                          int dispenseCredit, IPOPrice pr,
                          ArrayList defaultPrices,
                          long fmID, int fmChangeMode,
                          long seasonID, int seasonChangeMode)
  {
    this.productID = productID;
    JWearerInventory.templateID = templateID;
    putInUse = inUse;
    changesPerWeek = changes;
    this.dispenseCredit = dispenseCredit;
    price = pr;
    JWearerInventory.defaultPrices = defaultPrices;
    this.fmID = fmID;
    this.fmChangeMode = fmChangeMode;
    this.seasonID = seasonID;
    this.seasonChangeMode = seasonChangeMode;
    setRefreshProduct(true);
  }

  /**
   * Marks the form as opened from the overview of all inventories. This flag is static, so it
   * affects all instances.
   */
  public void setCustomer(Customer cust)
  {
    this.customer = cust;
    fromAllInventories = true;
    if (cust != null)
    {
      allowTotalPrice = customer.isAllowWearerTotalPrice();
    }
  }

  public void setRedisplayFields(Customer cust, WearerEmployment we)
  {
    this.customer = cust;
    this.wearerEmployment = we;
    fromAllInventories = false;
    if (cust != null)
    {
      allowTotalPrice = customer.isAllowWearerTotalPrice();
    }
    // The wearer's active and inactive dates are only captured while no load is in progress.
    if (!isLoad)
    {
      if (we != null)
      {
        wearerDateActive = we.getWearer() == null ? null : we.getWearer().getDateActive();
        wearerDateInactive = we.getWearer() == null ? null : we.getWearer().getDateInactive();
      }
    }
    //the sizes also need to be refreshed if the customer changed
    if ( (this.customer != null) &&
        (this.prevCustomer != customer.getID()))
    {
      this.prevCustomer = this.customer.getID();
      this.refreshsizes = true;
    }
  }

  public void setWearerFunction(long weareFunctionID)
  {
    wearerFunctionID = weareFunctionID;
  }

  /**
   * Reloads the sizes only when the product changed or a refresh was requested. An open popup is
   * closed first and reopened afterwards, so it shows the new list.
   */
  private void refreshSizeCombo(long prodID)
  {
    if (curProdIDForSizeRefresh != prodID || refreshsizes)
    {
      boolean popUp = cmbSizeDefinition.isPopupVisible();
      this.curProdIDForSizeRefresh = prodID;
      if (popUp)
      {
        cmbSizeDefinition.hidePopup();
      }
      // Modes 1 and 6 count as adding and mode 2 as modifying. In those modes the combo is asked
      // to load sizes for editing.
      boolean addMode = this.getMode() == 1
          || this.getMode() == 6;
      boolean modifyMode = this.getMode() == 2;
      // Sizes are limited to the template's finishing method only in the wizard. That needs the
      // finishing method to be allowed for the function, the same function and product as the
      // defaults, a positive finishing method ID and change mode 1.
      if (JWearerInventory.isWizard
          && allowFMWearerFunction != 0
          && this.wearerEmployment.getWearerFunction() != null
          && this.cmbProduct.getSelectedItem() != null
          && wearerFunctionID == wearerEmployment.getWearerFunction().getID()
          && fmID > 0
          && ( (Product) this.cmbProduct.getSelectedItem()).getID() == productID
          && fmChangeMode == 1
          )
      {
        cmbSizeDefinition.refreshFinishedSizes(customer.getID(), prodID, 0L,
                                               addMode || modifyMode, fmID);
      }
      else
      {
        cmbSizeDefinition.refreshFinishedSizes(customer.getID(), prodID,
            addMode || modifyMode);
      }
      if (popUp)
      {
        cmbSizeDefinition.showPopup();
      }
      this.refreshsizes = false;
    }
  }
}
