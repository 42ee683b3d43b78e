package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.product.DTOProductConversion;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;
import javax.swing.JOptionPane;

public class JWearerInventory extends JABSPresentationObject {
    /**
     * This form creates WearerInventory objects. The WearerInventory object
     * represents the relation between the Wearer and the Product on the
     * following specifications:
     * - size (of the product)
     * - finishing method (of the product)
     * - changes per week (if Wearer is renting for changes)
     * - maximal inventory (for purchase)
     * - the frequences of the modifications applied to the product
     */
    private transient ABSResourceBundle res;
    private ProductComboBox cmbProduct;
    private SizeDefinitionComboBox cmbSizeDefinition;
    private FinishingMethodComboBox cmbFinishingMethod;
    private ModificationComboBox[] cmbModification;
    private JABSSpinField spMaxInventory;
    private JABSRedisplayField txtFreeOfChargerQty;
    private JABSRedisplayField txtCircInventory;
    private JABSSpinField spChangesPerWeek;
    private JABSPriceField txtPrice;
    private JABSDateField dfDateActive;
    private JABSDateField dfDateInactive;
    private JABSDateField dfTempRSStartDate;
    private JABSDateField dfTempRSEndDate;

    private Customer customer;
    private WearerEmployment wearerEmployment;
    /**
     * This flag is static, so every instance of the form shares its value.
     */
    private static boolean wearerInvPrice = false;
    /**
     * This price is static, so every instance of the form shares it.
     */
    private static IPOPrice price = null;
    private Date currentDate = new Date(System.currentTimeMillis());
    /**
     * These earlier IDs use -1 as "not yet known". Every change check above skips a key that is
     * still -1.
     */
    private long prevProductID = -1;
    private long prevSizeID = -1;
    private long prevFinishingMethodID = -1;
    private Date prevDateInactive = null;

    int prevMaxInv;
    int prevChangesPerWeek;
    WearerInventory wearerinventory;
    private Date wearerDateActive = null;
    private Date wearerDateInactive = null;
    Date prevTempStartDate;
    Date prevTempEndDate;

    ProductListPerCustomer plpc;
    private boolean spChangesPerWeekChange = false;
    private boolean spMaxInventoryChange = false;
    private int allowchangeinvSize = 0;
      
    /**
     * Runs the checks in order and returns false at the first failure, usually after showing a
     * message; true means the record may be saved. It also has side effects: it may queue a
     * phase-in record on wearerEmployment, flag reactivation, reset combo selections and reset the
     * two change flags.
     */
    protected boolean validateObject(ArrayList allInventories) {
        if (!super.validateObject())
            return false;

        // Cleared on every pass so a phase-out prepared by an earlier validation does not survive
        // into this one.
        dtoPhaseOutWearerInventory = null;

        long prodID = ((Product) cmbProduct.getSelectedItem()).getID();
        long sizeID = ((SizeDefinition) cmbSizeDefinition.getSelectedItem())
                .getID();
        long fmID = ((FinishingMethod) cmbFinishingMethod.getSelectedItem())
                .getID();

        // The product conversion phase-in step runs only in modes 1 and 4. No other mode offers
        // it.
        if (getMode() == 1 || getMode() == 4) {
            // get Product Conversion for Product or (Product;Size)
            long custID = customer.getID();
            DTOProductConversion dtopc = null;
            SizeDefinition destinationSizeDefinition = null;
            long destinationSizeID = -1;
            ProductConversionSize pcs = null;
            try {
                // Any server error is swallowed here. dtopc then stays null and the whole phase-in
                // step is skipped without a message.
                dtopc = ProxyAppServer.getInstance().getProductMgr().
                        getProductConversionDTO(custID, prodID, true, -1);
                if (dtopc != null) {
                    pcs = ProxyAppServer.getInstance().getProductMgr().
                            getProductConversionSize(dtopc.getID(), sizeID);
                    if (pcs != null) {
                        destinationSizeDefinition = pcs.
                                getDestinationSizeDefinition();
                        destinationSizeID = destinationSizeDefinition != null ?
                                destinationSizeDefinition.getID() : -1;
                    }
                }
            } catch (Exception e) { }

            // ask user if he/she wish product conversion phase in as well
            if (dtopc != null) {
                EmblemTemplate emblemTemplate = new EmblemTemplate();
                if (dtopc.getEmblemTemplateID() > 0) {
                    emblemTemplate = new EmblemTemplate(dtopc.getEmblemTemplateID());
                    emblemTemplate.setCode(dtopc.getEmblemTemplateCode());
                    emblemTemplate.setDescription(dtopc.getEmblemTemplateDescription());
                }
                ProductConversionPhaseInForm productConversionPhaseInDlg = 
                    new ProductConversionPhaseInForm(
                            getParentFrame(),
                            // DTOProductConversion
                            dtopc.getCode(),
                            dtopc.getProductID(),
                            dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ? 
                                dtopc.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "",
                            // Source
                            customer != null ? customer.getID() : -1,
                            prodID,
                            sizeID,
                            fmID,
                            // Destination
                            destinationSizeDefinition,
                            emblemTemplate,
                            dtopc.getID());
                productConversionPhaseInDlg.setVisible(true);

                // The destination record starts as a copy of the current record and is then
                // re-pointed at the converted product. It is set to null below when its size or
                // finishing method cannot be resolved.
                WearerInventory wearerInventoryForProductConversion = 
                    (WearerInventory) getCurrentObject().makeCopy();

                // destination SizeID:
                long specSizeID = productConversionPhaseInDlg.getSpecialSizeID() > 0 ? 
                    productConversionPhaseInDlg.getSpecialSizeID() : destinationSizeID; 
                if (specSizeID == -1) {
                    ExceptionHandler.addToLog(
                            " WEARERINENTORY.ADD special size not set: ProductConversionSize = " + pcs + 
                            (pcs != null ?
                                    ", ProductConversionSize.DestinationSizeDefinition  " + pcs.getDestinationSizeDefinition() :
                                        " ") + 
                                ", productConversionPhaseInDlg.getSpecialSizeID()=" + productConversionPhaseInDlg.getSpecialSizeID() + " additional WearerInventory will not be added!!!");
                    wearerInventoryForProductConversion = null; //no additional WearerInventory record  
                }

                // destination Finishing Method: 
                long destFMID = productConversionPhaseInDlg.getDestinationFinishimgMethod();
                if (destFMID == -1) {
                  ExceptionHandler.addToLog(
                          " WEARERINENTORY.ADD special fin meth not found for (ProductConversion, sourcePLPC) = ("+dtopc.getID()+", "+productConversionPhaseInDlg.getPlpcID()+") additional WearerInventory will not be added");
                    wearerInventoryForProductConversion = null; //no additional WearerInventory record  
                }


                // create destination WearerInventory record 
                if (wearerInventoryForProductConversion != null) {
                    wearerInventoryForProductConversion.setProduct(new Product(dtopc.getProductID()));
                    wearerInventoryForProductConversion.setSizeDefinition(new SizeDefinition(specSizeID));
                    wearerInventoryForProductConversion.setFinishingMethod(new FinishingMethod(destFMID));
                    wearerInventoryForProductConversion.setMaxInventory(0);
                    wearerInventoryForProductConversion.setMaxFreeOfCharge(0);
                    wearerInventoryForProductConversion.setCircInventory(0);
                    wearerInventoryForProductConversion.setFreeOfChargerQty(0);
					wearerInventoryForProductConversion.setChangesPerWeek(0);
                    wearerInventoryForProductConversion.setDateActive(dtopc.getStartDate());
                    wearerInventoryForProductConversion.setEmblemTemplate(dtopc.getEmblemTemplateID() > 0 ?
                        new EmblemTemplate(dtopc.getEmblemTemplateID()) : null);
                }

                // if Product Conversion Phase-In was not canceled add wearer inventory to phase-in
                if (productConversionPhaseInDlg.getAction() == 0) {
                    return false;
                } else {
                    if (wearerInventoryForProductConversion != null) {
                        dtoPhaseOutWearerInventory = new DTOPhaseOutWearerInventory();
                        dtoPhaseOutWearerInventory.setPhaseInWearerInventory(wearerInventoryForProductConversion);
                        dtoPhaseOutWearerInventory.setPhaseOutWearerInventory((WearerInventory) getCurrentObject());
                        // The ProductConversionSize is attached only when the size came from it. A
                        // special size from the dialog replaces that mapping, so in that case pcs
                        // is not attached.
                        if (productConversionPhaseInDlg.getSpecialSizeID() < 0 ) {
                            // only if special size is not set
                            dtoPhaseOutWearerInventory.setProductConversionSize(pcs); 
                        }
                        // Each pass that reaches this line appends one more entry to the
                        // employment's conversion list.
                        wearerEmployment.getWearerInventoriesForProductConversion().add(dtoPhaseOutWearerInventory);
                    }
                }
            }
        }

        boolean existWO = false;

        if ((getMode() == 1 || getMode() == 4) &&
                getParentPresObj() != null && getParentPresObj() instanceof JWearer){
             if (allInventories != null &&
                      existsSimilarWearerInventory(allInventories, prodID, sizeID)){
                JOptionPane.showMessageDialog(this,
                   res.getString("msgSimilarExists"),
                   res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
             }
        }

        // check for reactivation
        if (ABSUtil.compareSQLDates(prevDateInactive, dfDateInactive.getSQLDate()) < 0 &&
                ABSUtil.compareSQLDates(dfDateInactive.getSQLDate(), currentDate) > 0 && 
                ABSUtil.compareSQLDates(prevDateInactive, currentDate) < 0) {
            wearerinventory.setReactivate(true);
        }

        // The product is taken from the stored object, not from the screen, so a product change on
        // screen can be detected.
        long initialProductID = ((WearerInventory) getObject()).getProduct() != null ? 
                ((WearerInventory) getObject()).getProduct().getID() : -1;

        try {
            // The server is asked about open work orders only when the product, size or finishing
            // method differs from a known earlier value; -1 marks "no earlier value". The lookup
            // uses the old key, so it finds work orders on the existing line. A failed lookup
            // counts as no work order.
            if ((initialProductID != -1 && prodID != initialProductID) ||
                    (prevSizeID != -1 && sizeID != prevSizeID) ||
                    (prevFinishingMethodID != -1 && fmID != prevFinishingMethodID)) {
                existWO = ProxyAppServer.getInstance().getGarmentMgr().
                        existNotCompletedWorkOrderForWearerInventory(
                                wearerEmployment.getID(), 
                                initialProductID, 
                                prevSizeID, 
                                prevFinishingMethodID) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This block applies only when garments are in circulation or free of charge, or a work
        // order is open.
        if (Integer.parseInt(txtCircInventory.getText()) != 0 || Integer.parseInt(txtFreeOfChargerQty.getText()) != 0 || existWO) {
            // A product change is never allowed here. The message depends on the reason, and the
            // combo is reset to the stored product.
            if (initialProductID != -1 && prodID != initialProductID) {
                if ((Integer.parseInt(txtCircInventory.getText()) == 0 && 
                        Integer.parseInt(txtFreeOfChargerQty.getText()) == 0) || !existWO) {
                    if (Integer.parseInt(txtCircInventory.getText()) == 0 && 
                            Integer.parseInt(txtFreeOfChargerQty.getText()) == 0) {
                        JOptionPane.showMessageDialog(this,
                                res.getString("msgErrProdNotChange2"),
                                res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(this,
                                res.getString("msgErrProdNotChange1"),
                                res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(this,
                            res.getString("msgErrProdNotChange3"),
                            res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                }
                cmbProduct.setSelectedItem(new Product(initialProductID));
                return false;
            } else if (prevSizeID != -1 && sizeID != prevSizeID) {
                // With allowchangeinvSize at 0, a size change is blocked by stock or an open work
                // order. Otherwise only an open work order blocks it. In both cases the size combo
                // is reset.
                if (allowchangeinvSize == 0) {
                    if (Integer.parseInt(txtCircInventory.getText()) + 
                            Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 && !existWO)
                        JOptionPane.showMessageDialog(this,
                                res.getString("msgIt_is_not_possible_to2"),
                                res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    else if (Integer.parseInt(txtCircInventory.getText()) + 
                            Integer.parseInt(txtFreeOfChargerQty.getText()) == 0 && existWO)
                        JOptionPane.showMessageDialog(this,
                                res.getString("msgIt_is_not_possible_to3"),
                                res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    else if (Integer.parseInt(txtCircInventory.getText()) + 
                            Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 && existWO)
                        JOptionPane.showMessageDialog(this,
                                res.getString("msgIt_is_not_possible_to4"),
                                res.getString("Error1"), JOptionPane.ERROR_MESSAGE);

                    if (Integer.parseInt(txtCircInventory.getText()) + 
                            Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 || existWO) {
                        cmbSizeDefinition.setSelectedItem(new SizeDefinition(prevSizeID));
                        return false;
                    }
                } else if (existWO) {
                    JOptionPane.showMessageDialog(this,
                            res.getString("msgIt_is_not_possible_to3"),
                            res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    cmbSizeDefinition.setSelectedItem(new SizeDefinition(prevSizeID));
                    return false;
                }
            }
        }

        // A finishing method or size change with stock or open work orders is handed to
        // changeFinishingMethod. Only a finishing method change with open work orders asks the
        // user first.
        if ((prevFinishingMethodID != -1 && fmID != prevFinishingMethodID) || 
                (prevSizeID != -1 && sizeID != prevSizeID)) {
            if (Integer.parseInt(txtCircInventory.getText()) + 
                    Integer.parseInt(txtFreeOfChargerQty.getText()) > 0 || existWO) {
                int i = 0;
                if (prevFinishingMethodID != -1 && fmID != prevFinishingMethodID && existWO) {
                    i = JOptionPane.showConfirmDialog(this,
                            res.getString("msgPendingWorkOrders"),
                            res.getString("Warning"), JOptionPane.YES_NO_OPTION);
                    if (i != JOptionPane.YES_OPTION) {
                        return false;
                    };
                }
                if (!changeFinishingMethod(this, wearerEmployment.getID(), 
                        wearerinventory.getID(), prevProductID, prevSizeID, 
                        sizeID, prevFinishingMethodID, fmID, 
                        Integer.parseInt(txtCircInventory.getText()), 
                        Integer.parseInt(txtFreeOfChargerQty.getText()), existWO)) {
                    return false;
                }
            }
        }

        // The three modification slots must hold different IDs. Empty slots are skipped, so two
        // empty slots are allowed.
        if (cmbModification[0].getSelectedItem() != null && cmbModification[1]
                .getSelectedItem() != null) {
            if (((PersistentObject) cmbModification[0].getSelectedItem())
                    .getID() == ((PersistentObject) cmbModification[1]
                            .getSelectedItem()).getID()) {
                JOptionPane.showMessageDialog(this,
                        res.getString("Modifications_must"),
                        res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if (cmbModification[0].getSelectedItem() != null && cmbModification[2]
                .getSelectedItem() != null) {
            if (((PersistentObject) cmbModification[0].getSelectedItem())
                    .getID() == ((PersistentObject) cmbModification[2]
                            .getSelectedItem()).getID()) {
                JOptionPane.showMessageDialog(this,
                        res.getString("Modifications_must"),
                        res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if (cmbModification[2].getSelectedItem() != null && cmbModification[1]
                .getSelectedItem() != null) {
            if (((PersistentObject) cmbModification[2].getSelectedItem())
                    .getID() == ((PersistentObject) cmbModification[1]
                            .getSelectedItem()).getID()) {
                JOptionPane.showMessageDialog(this,
                        res.getString("Modifications_must"),
                        res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if (dfDateActive.getSQLDate().after(dfDateInactive.getSQLDate())) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgDate_Active"),
                    res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The inventory line must lie within the wearer's own active period, when that period is
        // known.
        if (wearerDateActive != null && ABSUtil.compareSQLDates(
                wearerDateActive, dfDateActive.getSQLDate()) > 0) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgWearerDateActive"),
                    res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (wearerDateInactive != null && ABSUtil.compareSQLDates(
                wearerDateInactive, dfDateInactive.getSQLDate()) < 0) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgWearerDateInactive"),
                    res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // A result of 1 or 2 only shows a warning. Save continues either way.
        int has = hasOutstandingWO();
        if (has == 1)
            JOptionPane.showMessageDialog(this,
                    res.getString("msgCannot_decrease1"),
                    res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
        if (has == 2)
            JOptionPane.showMessageDialog(this,
                    res.getString("msgCannot_decrease2"),
                    res.getString("Warning"), JOptionPane.WARNING_MESSAGE);

        if (dfTempRSStartDate.getSQLDate() == null && dfTempRSEndDate
                .getSQLDate() != null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgTempStartDate1"),
                    res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        boolean sameTempDates = true;

        // Outside mode 2, the earlier temporary dates are dropped, so the no-past-date checks
        // always run. In mode 2 they run only when a temporary date was edited, so an unchanged
        // past range is still accepted.
        if (getMode() != 2) {
            prevTempStartDate = null;
            prevTempEndDate = null;
            sameTempDates = false;
        } else {
            if (ABSUtil.compareSQLDates(prevTempStartDate, dfTempRSStartDate
                    .getSQLDate()) != 0)
                sameTempDates = false;
            if (ABSUtil.compareSQLDates(prevTempEndDate, dfTempRSEndDate
                    .getSQLDate()) != 0)
                sameTempDates = false;
        }

        if (!sameTempDates) {
            if (dfTempRSStartDate.getSQLDate() != null && ABSUtil
                    .compareSQLDates(
                            dfTempRSStartDate.getSQLDate(), new Date(System
                                    .currentTimeMillis())) < 0) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgTempStartDate2"),
                        res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (dfTempRSEndDate.getSQLDate() != null && ABSUtil
                    .compareSQLDates(
                            dfTempRSEndDate.getSQLDate(), new Date(System
                                    .currentTimeMillis())) < 0) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgTempStartDate3"),
                        res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if (dfTempRSEndDate.getSQLDate() != null && dfTempRSStartDate
                .getSQLDate() != null) {
            if (ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(),
                    dfTempRSEndDate.getSQLDate()) > 0) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgTempStartDate"),
                        res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // This local variable is the one used below, not the field of the same name.
        ProductListPerCustomer plpc = null;
        try {
            plpc = ProxyAppServer.getInstance()
                    .getScanMgr().
                    getProductListPerCustomer(customer.getID(), prodID, sizeID, fmID,
                    ABSUtil.fromDateToLong(currentDate));
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        // With no active product list entry for the product, size and finishing method today,
        // edits to the fields that need one are refused. Raising the maximum inventory above its
        // earlier value is refused too.
        if (plpc == null) {
            WearerInventory newWearerinventory = new WearerInventory();
            mapScreenToObject(newWearerinventory);
            if (isSomethingChanged() && hasChangedOnFieldsForInactivePlpc(wearerinventory, newWearerinventory)) {
                JOptionPane.showMessageDialog(this, res.getString("plpcNoActive"),
                        res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (spMaxInventory.getIntValue() > prevMaxInv) {
                JOptionPane.showMessageDialog(this, res.getString("msgWearerMaxInventory"),
                        res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        boolean isAUS = false;
        // If the company lookup fails, the company is treated as not AUS, and the date checks
        // against the product list entry are skipped.
        try {
            isAUS = CustomerCode.AUS.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
        } catch (Exception e) {
            isAUS = false;
        }

        if(isAUS) {
            if (plpc != null) {
                // For AUS, the inventory start date must fall inside the product list entry's
                // active period.
                if(ABSUtil.compareSQLDates(plpc.getDateActive(), dfDateActive.getSQLDate()) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("wearerInvStartDatePlpcNoActive"),
                            res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else if (ABSUtil.compareSQLDates(plpc.getDateInactive(), dfDateActive.getSQLDate()) < 0) {
                    JOptionPane.showMessageDialog(this, res.getString("wearerInvStartDateplpcNoActive2"),
                            res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        // The default rent price check applies only when the customer does not use total prices
        // and no explicit price object is chosen. Errors inside the check are printed and ignored.
        if (!customer.isAllowWearerTotalPrice() && (!wearerInvPrice || (wearerInvPrice && txtPrice.getPersistentObject() ==
                null))) {
            try {
                // Only billing method 1 with changes per week needs a default rent price for the
                // chosen change count.
                if (plpc.getBillingMethod() == 1 &&
                        plpc.isChangesPerWeek()) {
                    GenericRentPrice price = ProxyAppServer.
                            getInstance().
                            getContractMgr().getDefaultWearerInventoryPrice(
                                    spChangesPerWeek.getIntValue(), customer.getID(), prodID, sizeID,
                                    fmID, ABSUtil
                                    .fromDateToLong(currentDate), true, false);
                    if (price == null) {
                        int r = JOptionPane.showConfirmDialog(this,
                                res.getString("msgRentPrice") + " " +
                                        spChangesPerWeek.getIntValue() + " " + res.getString("msgChanges"),
                                res.getString("Warning"), JOptionPane.YES_NO_OPTION);
                        // Only an explicit No aborts. Closing the dialog lets the save continue
                        // without a price.
                        if (r == JOptionPane.NO_OPTION)
                            return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // These flags record whether the spinners differ from the values loaded into the form.
        // They drive the warnings below and are kept on the form after validation.
        if (prevMaxInv != spMaxInventory.getIntValue())
            spMaxInventoryChange = true;
        else
            spMaxInventoryChange = false;

        if (prevChangesPerWeek != spChangesPerWeek.getIntValue())
            spChangesPerWeekChange = true;
        else
            spChangesPerWeekChange = false;

        // An inventory line that is not yet active, or already inactive today, gets only a warning
        // about changed quantities. The save is not blocked.
        if (ABSUtil.compareSQLDates(dfDateActive.getSQLDate(), currentDate) > 0 || ABSUtil.compareSQLDates(
                dfDateInactive.getSQLDate(), currentDate) <= 0) {
            if (spChangesPerWeekChange && spMaxInventoryChange) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgWearerInventory"),
                        res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
            } else if (spChangesPerWeekChange) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgWearerInventory1"),
                        res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
            } else if (spMaxInventoryChange) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgWearerInventory2"),
                        res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
            }
        }

        // An empty start text means no rent stop. An empty end text with a start present becomes
        // the system maximum date, which makes the stop open-ended.
        Date newRentStopDate = dfTempRSStartDate.getSQLDate();
        if ("".equals(dfTempRSStartDate.getText()))
            newRentStopDate = null;
        Date tillNewRentStopDate = dfTempRSEndDate.getSQLDate();
        if (newRentStopDate != null && "".equals(dfTempRSEndDate.getText()))
            tillNewRentStopDate = ABSUtil.getABSMaxDate();

        // A start on or after the maximum date is refused, because the open-ended end date could
        // not then follow it.
        if (ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(), ABSUtil
                .getABSMaxDate()) > -1) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgMaxDate"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // An end date without a start date is refused.
        if (newRentStopDate == null && tillNewRentStopDate != null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgFillDates"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The start of the stop must not be after its end. The end is compared after it has been
        // widened to the maximum date.
        if (ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(),
                tillNewRentStopDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgTillDate"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // A purchase order must be picked when the contract has purchase orders and the
        // specific-order box is ticked.
        if (hasContractPo && cbSpecificPurchaseOrderNumber.isSelected() && cmbPurchaseOrderNumber.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgPurchaseOrderNumberIsEmpty"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
           
        return true;
    }

    protected DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory;
    private boolean hasContractPo;
    private JABSCheckBox cbSpecificPurchaseOrderNumber;
    private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
}
