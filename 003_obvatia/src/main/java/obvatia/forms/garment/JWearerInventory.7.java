package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.sql.Date;
import java.util.ArrayList;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Edit form for one wearer inventory line: picking a product cascades into size, finishing method,
 * season, emblem, invoice category, modifications and price. The static flags and price are shared
 * by every instance of this form in the JVM, not per window.
 */
public class JWearerInventory extends JABSPresentationObject {
    private ProductComboBox cmbProduct;
    private SizeDefinitionComboBox cmbSizeDefinition;
    private FinishingMethodComboBox cmbFinishingMethod;
    private SeasonComboBox cmbSeason;
    private JLabel lblSeason;
    private ModificationComboBox[] cmbModification;
    private JABSRedisplayField[] txtModificationGroup;
    private EmblemTemplateComboBox cmbEmblem;
    private JABSPriceField txtPrice;
    private Customer customer;
    private static boolean allowFreeInv       = false;
    private static boolean hasGARMENTDISPENSER = false;
    private static boolean isWizard = false;
    private static long    wearerFunctionID = -1;
    private static IPOPrice price = null;
    private long prevProductID = -1;
    WearerInventory wearerinventory;
    private WearerInvoiceCategoryComboBox cmbInvoiceCategory;
    private boolean hasWEARERINVOICECATEGORY;
    private boolean   refreshProduct = true;
    private int allowEmblem = 0 ;
    private boolean setICChanged = false ;
    private boolean hasContractPo ;
    private JABSCheckBox cbSpecificPurchaseOrderNumber;
    private int allowSeasonWearerFunction;
    private int allowFMWearerFunction;
    private long fmID = -1;
    private int fmChangeMode=0;
    private long seasonID = -1;
    private int seasonChangeMode=0;

    /**
     * Returns true when any field that matters for an inactive product-list-per-customer entry
     * differs between the stored and edited inventory. References compare by ID, quantities by
     * value, dates through compareSQLDates, and a null on only one side counts as a change.
     */
    private boolean hasChangedOnFieldsForInactivePlpc(WearerInventory wearerinventory, WearerInventory newWearerinventory) {

        if (!equalsByObjectId(wearerinventory.getProduct(), newWearerinventory.getProduct())
         || !equalsByObjectId(wearerinventory.getSizeDefinition(), newWearerinventory.getSizeDefinition())
         || !equalsByObjectId(wearerinventory.getFinishingMethod(), newWearerinventory.getFinishingMethod())
         || !equalsByObjectId(wearerinventory.getEmblemTemplate(), newWearerinventory.getEmblemTemplate())
         || !equalsByObjectId(wearerinventory.getSpecialGrade(), newWearerinventory.getSpecialGrade())
         || !equalsByArrayList(wearerinventory.getAllModifications(), newWearerinventory.getAllModifications())
         || wearerinventory.getFreeOfChargerQty()    != newWearerinventory.getFreeOfChargerQty()
         || wearerinventory.getCircInventory()       != newWearerinventory.getCircInventory()
         || wearerinventory.getChangesPerWeek()      != newWearerinventory.getChangesPerWeek()
         || wearerinventory.getMaxFreeOfCharge()     != newWearerinventory.getMaxFreeOfCharge()
         || ABSUtil.compareSQLDates(wearerinventory.getDateActive(), newWearerinventory.getDateActive()) != 0
         || ABSUtil.compareSQLDates(wearerinventory.getTemporaryRentStopStartDate(), newWearerinventory.getTemporaryRentStopStartDate()) != 0
         || ABSUtil.compareSQLDates(wearerinventory.getTemporaryRentStopEndDate(), newWearerinventory.getTemporaryRentStopEndDate()) != 0
         || wearerinventory.getDispenseCredit()      != newWearerinventory.getDispenseCredit()
         || wearerinventory.isPersonalizedGarment()  != newWearerinventory.isPersonalizedGarment()
         ){
            return true;
        }
        return false;
    }

    /**
     * Lists are equal only when both are null, or when they have the same size and equal IDs at
     * each index; order matters, so the same IDs in another order compare as different.
     */
    private boolean equalsByArrayList(ArrayList<Object> list, ArrayList<Object> list2){
        if ( list == null && list2 == null ) return true;
        if ( list == null || list2 == null ) return false;
        // size
        int listSize = list.size();
        int listSize2 = list2.size();
        if ( listSize != listSize2) return false;
        for (int idx=0; idx<list.size(); idx++){
            if (!equalsByObjectId(list.get(idx), list2.get(idx))) return false;
        }
        return true;
    }

    private boolean equalsByObjectId ( Object obj, Object obj2 ) {
        if ( obj  == null && obj2 == null ) return true;
        if ( obj  == null) return false; 
        if ( obj2 == null) return false;
        try{
            // Equality here is by getID only, looked up by reflection; an object without a public
            // getID, or one returning null, ends in the catch and compares as not equal.
            Method objGetIDmethod = obj.getClass().getMethod("getID", null );
            Long objId  = (Long)objGetIDmethod.invoke(obj, null);
            obj2.getClass().getMethod("getID", null );
            // The ID is read from obj2 through the Method found on obj's class, so when the two
            // objects are of unrelated classes invoke throws, the exception is logged and the
            // objects count as different.
            Long objId2 = (Long)objGetIDmethod.invoke(obj2, null);
            if ( objId.longValue() == objId2.longValue() ) return true;
        }catch(Exception ex){
            ExceptionHandler.handleWithLogOnly(ex,"");
        }
        return false;
    }

    /**
     * Asks for confirmation, a reason code and an optional flag, then moves the inventory to the
     * new size and finishing method on the server. Returns true once OK is confirmed even if the
     * server call fails, because that failure is only shown in a dialog.
     */
    public boolean changeFinishingMethod(Component parent, long wearerEmplID, long wearerInvID, long productID,
            long oldSizeDefID, long sizeDefinitionID, long oldFinishingMethodID, long newFinisingMethodID, int circInventory, int freeOfChargeQty, boolean existWO) {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
        String message = "";

        if (oldSizeDefID != sizeDefinitionID) {
            message += " " + res.getString("msgChangeSize1") + "\n";
        }
        if (oldFinishingMethodID != newFinisingMethodID) {
            if (existWO) {
                message += res.getString("msgChangeFinishingMethod1");
            } else {
                message += res.getString("msgChangeFinishingMethod2");
            }
        }
        ABSGridBagPanel panelFlag = new ABSGridBagPanel();
        JLabel lblReasonCode = new JLabel();
        lblReasonCode.setText(res.getString("lblReasonCode_Text"));
        ReasonCodeComboBox cmbReasonCode = ReasonCodeComboBox.createComboBoxGarmentReason("Wearer");
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        final JCheckBox  cbPutFlag = new JCheckBox(res.getString("cbPutFlag"));
        final FlagComboBox cmbFlag = FlagComboBox.createComboBox();
        cmbFlag.refresh(1, "Wearer", true);
        cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFlag.setEnabled(false);

        cbPutFlag.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent ie) {
                cmbFlag.setEnabled(ie.getStateChange() == ItemEvent.SELECTED);
                if (ie.getStateChange() == ItemEvent.DESELECTED) {
                    cmbFlag.setSelectedItem(null);
                }
            }
        });

        panelFlag.addComponent(lblReasonCode, 1, 1);
        panelFlag.addComponent(cmbReasonCode, 1, 2);
        panelFlag.addComponent(cbPutFlag, 2, 1);
        panelFlag.addComponent(cmbFlag, 2, 2);
        Object[] messages = {message, panelFlag};

        int option = JOptionPane.showConfirmDialog(parent, messages, res.getString("msgConfirmation"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
        if (option == JOptionPane.OK_OPTION) {
            // The dialog is shown again until a reason code is chosen and, when the flag box is
            // ticked, a flag too; Cancel at any point returns false without any change.
            while ((cbPutFlag.isSelected() && !cmbFlag.isFilled()) || cmbReasonCode.getSelectedItem() == null) {
                option = JOptionPane.showConfirmDialog(parent, messages, res.getString("msgConfirmation"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
                if (option != JOptionPane.OK_OPTION) {
                    return false;
                }
            }
            try {
                setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
                // The server is told to update the UI side only when the wearer holds stock, for
                // example circulating 2 plus free 0 gives 2 > 0, so true.
                boolean bUpdUI = circInventory + freeOfChargeQty > 0;
                ProxyAppServer.getInstance().getScanMgr().updateFinishingMethodForWearerInv(
                        wearerEmplID, wearerInvID, productID, oldSizeDefID, sizeDefinitionID, oldFinishingMethodID,
                        newFinisingMethodID, cbPutFlag.isSelected() ? ((Flag)cmbFlag.getSelectedItem()).getID() : -1,
                        ((ReasonCode)cmbReasonCode.getSelectedItem()).getID(), bUpdUI);
                // The cursor is reset only on success; after an exception it stays a wait cursor.
                setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("Unique_items_not"));
            }
            return true;
        }
        return false;
    }

    /**
     * A modification stays active up to and including its inactive date and counts as inactive
     * only after that date.
     */
    private boolean isModificationActive(WearerInventoryModification wm) {
        Date currentDate = new Date(System.currentTimeMillis());
        if (ABSUtil.compareSQLDates(currentDate, wm.getDateInactive()) == 1) {
            return false;
        }
        return true;
    }

    /**
     * Reloads every combo that depends on the product. With refreshProduct off, the same product
     * is picked again only when the combo is empty or holds at most one item; otherwise the same
     * product is skipped.
     */
    private void productSelected() {
        if (!refreshProduct) {
            if (cmbProduct.getSelectedItem() == null || cmbProduct.getModel().getSize() <= 1 || ((Product)cmbProduct.getSelectedItem()).getID() != prevProductID) {
                // go on with the selection
            } else {
                return;
            }
        }//!refreshProduct
        Product product = (Product)cmbProduct.getSelectedItem();
        // Selecting the same product again does nothing, which keeps the user's size, finishing
        // and modification choices.
        if ((product!= null) && (product.getID() == prevProductID)) {
            return;
        }
        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));

        // Customer IDs of 0 or less are treated as having no customer, so none of the
        // customer-specific combos are loaded.
        if (product != null && customer.getID() > 0) {
            refreshSizeCombo(product.getID());
            if (cmbSizeDefinition.getSelectedItem() != null && ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).isStandardLength()) {
                cmbSizeDefinition.getEditor().getEditorComponent().setBackground(ABSStyleProperties.NEW_GREEN_COLOR.brighter());
            }
            cmbFinishingMethod.refresh(customer.getID(), product.getID(), true, true, true);

            //Emblem
            long id = this.wearerFunctionID;
            EmblemTemplate et = null;
            try{
                et = ProxyAppServer.getInstance().getGarmentMgr().getDefaultEmblemTemplate(customer.getID(), product.getID(), id);
            }catch(Exception e){
                e.printStackTrace();
            }
            // When allowEmblem is 1 the emblem combo holds only the default template, or is empty
            // when there is none.
            if (allowEmblem == 1) {
                ArrayList ar  = new ArrayList();
                if (et != null) ar.add(et);
                ((ABSPOTableModel) cmbEmblem.getModel()).setDataArray(ar);
            }
            cmbEmblem.setEnabled(cmbEmblem.getModel().getSize() != 0 && getAccessLevel() != 1);
            cmbEmblem.setSelectedItem(et != null ? et : cmbEmblem.getSelectedItem());
            emblemSelectionChanged();
            if (hasWEARERINVOICECATEGORY) {
                cmbInvoiceCategory.refresh(customer.getID(), product.getID());
                if (wearerinventory.getWearerInvoiceCategory() != null) {
                    WearerInvoiceCategory curWearerInvoiceCategory = wearerinventory.getWearerInvoiceCategory();
                    try {
                        if (ProxyAppServer.getInstance().getGarmentMgr().existsWearerInvoiceCategory(customer.getID(), product.getID(), curWearerInvoiceCategory.getCode())) {
                            cmbInvoiceCategory.setSelectedItem(curWearerInvoiceCategory);
                        } else {
                            cmbInvoiceCategory.refreshExtraObjectAndSelect(curWearerInvoiceCategory);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                } else {
                    // A product with no invoice category yet marks the form as changed and moves
                    // focus there, so the category must be filled before saving.
                    setICChanged = true;
                    setSomethingChanged(true);
                    cmbInvoiceCategory.requestFocus();
                }
            }
        } else {
            cmbSizeDefinition.removeAllItems();
            cmbFinishingMethod.removeAllItems();
            // Modes 1 and 6 are taken as add modes; there the emblem combo is left untouched when
            // the product is cleared.
            boolean addMode = getMode() == 1 || getMode() == 6;
            if (!addMode) {  //not add mode
                if (customer.getID() > 0) {
                    cmbEmblem.refresh(customer.getID());
                } else {
                    ((ABSPOTableModel) cmbEmblem.getModel()).setDataArray(null);
                }
                emblemSelectionChanged();
            }
        }

        if (product != null) {
            ArrayList prodMG = null;
            try {
                prodMG = ProxyAppServer.getInstance().getProductMgr().getAllModificationGroupsForProduct(product.getID(), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            for (int i = 0; i < 3; i++) {
                cmbModification[i].setNeedsColoring(false);
                cmbModification[i].backgroundColorForTextEditor();
            }

            for (int i = 0; i < 3; i++) {
                WearerInventoryModification wm = null;
                if (wearerinventory.getProduct() != null) {
                    if (wearerinventory.getProduct().getID() == ((Product)cmbProduct.getSelectedItem()).getID()) {
                        // Stored modifications are only reused while the combo still shows the
                        // product they belong to; slots are numbered 1 to 3.
                        wm = wearerinventory.getModification((short) (i + 1));
                    }
                }
                cmbModification[i].removeAllItems();
                // Loading first without and then with the stored modification lets the size
                // difference show whether it lies outside the product's groups.
                cmbModification[i].refreshFromProduct(product.getID(), i + 1);
                int initialSize = cmbModification[i].getModel().getSize();
                cmbModification[i].refreshFromProduct(product.getID(), i + 1, wm);
                int finalSize = cmbModification[i].getModel().getSize();
                if (wm != null) {
                    if (finalSize > initialSize) {//check if too many items came- Item List should have increased because of wm (outOfGroupLoad flag)
                        wm.setMovedFromGroup(true);
                    } else {
                        wm.setMovedFromGroup(false);
                    }

                    cmbModification[i].setSelectedItem(wm);
                    wm.setActive(this. isModificationActive(wm));
                    if (!wm.isActive() || wm.isMovedFromGroup()) {
                        (cmbModification[i].getEditor().getEditorComponent()).setBackground(Color.ORANGE);
                    }
                    cmbModification[i].setNeedsColoring(!wm.isActive() || wm.isMovedFromGroup());
                    cmbModification[i].backgroundColorForTextEditor();
                    cmbModification[i].setColoredStandard();
                }
                // In mode 1 the modification is always left empty, even after a stored one was put
                // in.
                if (getMode() == 1) {
                    cmbModification[i].setSelectedItem(null);
                }
                if (cmbModification[i].getModel().getSize() == 0) {
                    cmbModification[i].setEnabled(false);
                } else {
                    cmbModification[i].setEnabled(getAccessLevel() == 0);
                }
                txtModificationGroup[i].setText(null);
                if (prodMG != null && prodMG.size() > 0) {
                    for (int k = 0; k < prodMG.size(); k++) {
                        ProductModificationGroup pmg = (ProductModificationGroup) prodMG.get(k);
                        // Group sequence numbers start at 1 and slots at 0, so group 1 fills slot
                        // 0.
                        if (pmg.getSequenceNumber() - 1 == i) {
                            txtModificationGroup[i].setText(pmg.getCode());
                            break;
                        }
                    }
                }
            }
            // Rent specification 6 in mode 1 fills a default price from the customer's contract;
            // -999 from the server means there is no price, and the price field is cleared.
            if (customer.getGarmentRentSpecification() == 6 && txtPrice.isVisible() && getMode() == 1) {
                try{
                    double price = ProxyAppServer.getInstance().getContractMgr().getRentProductPricePerCustomer(customer.getID(),((Product)cmbProduct.getSelectedItem()).getID());
                    if (price != -999) {
                        WearerInvPrice defPrice = new WearerInvPrice();
                        // The X flag and today's start date set this price up as a new record
                        // bound to the edited inventory.
                        defPrice.setDbFlag('X');
                        defPrice.setPrice(price);
                        defPrice.setStartDate(new Date(System.currentTimeMillis()));
                        defPrice.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
                        defPrice.setWearerInventory((WearerInventory)currentObject);
                        txtPrice.setPersistentObject(defPrice);
                        ArrayList prices = new ArrayList();
                        prices.add(defPrice);
                        txtPrice.setAllPrices(prices);
                    } else {
                        txtPrice.setPersistentObject(null);
                        txtPrice.setAllPrices(null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Size follows product, so its dependents are refreshed even when nothing was loaded.
        sizeSelected();
        if (hasContractPo) {
            cbSpecificPurchaseOrderNumber.setSelected(false);
            refreshPurchaseOrders();
            actionPurchaseOrderNumber();
        }

        if (getParentFrame() != null) {
            // The frame grows 25 pixels when free inventory is allowed and is widened further when
            // a garment dispenser applies.
            getParentFrame().setSize(650, 470 + (allowFreeInv ? 25 : 0));
        }

        if (hasGARMENTDISPENSER || displayGarmentDispenser(wearerinventory)) {
            if (getParentFrame() != null) {
                getParentFrame().setSize(700, 495 + (allowFreeInv ? 25 : 0));
            }
        }
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // prevProductID is updated last so the guard at the top only skips a product once it has
        // fully loaded.
        if (cmbProduct.getSelectedItem() != null) {
            prevProductID = ((Product)cmbProduct.getSelectedItem()).getID();
        }
    }
    
    /**
     * Asks the server for the emblem template of the current wearer function and product, narrowed
     * by size and finishing method. The "*" wildcard code and a missing selection are both sent as
     * -1.
     */
    private void updateEmblem(){
        // The product is expected to be non-null here; callers check that first.
        Product product = (Product) cmbProduct.getSelectedItem();
        SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
        FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
        EmblemTemplate et = null;
        long functionID = this.wearerFunctionID;
        long sizeid = -1;
        if (size != null) {
            if (size.getCode().compareTo("*") != 0) {
                sizeid = size.getID();
            }
        }
        long finishingid = -1;
        if (fm != null) {
            if (fm.getCode().compareTo("*") != 0) {
                finishingid = fm.getID();
            }
        }

        try {
            et = ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplateFromWearerFunctionOrPLPC(customer.getID(), product.getID(), functionID, sizeid, finishingid);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        if (allowEmblem == 1) {
            ArrayList ar  = new ArrayList();
            if (et != null) ar.add(et);
            ((ABSPOTableModel) cmbEmblem.getModel()).setDataArray(ar);
        }
        emblemSelectionChanged();        
    }

    /**
     * Reloads seasons for the full product, size and finishing selection and shows the season
     * field only when there is something to choose; a single season is selected automatically.
     */
    private void finishingMethodSelected() {
        Product product = (Product) cmbProduct.getSelectedItem();
        SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
        FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
        if (customer != null && product != null && size != null && fm != null) {
            cmbSeason.refresh(customer.getID(), product.getID(), size.getID(), fm.getID());
            // The stored season is selected first, and an only season then overrides it.
            cmbSeason.setSelectedItem(wearerinventory.getSeason());
            if (cmbSeason.getItemCount() > 0) {
                if (cmbSeason.getItemCount() == 1) {
                    cmbSeason.setSelectedIndex(0);
                }
                cmbSeason.setVisible(true);
                lblSeason.setVisible(true);
                // The frame is packed after every visibility change, so the parent frame must not
                // be null here.
                getParentFrame().pack();
            } else {
                // hide season combo box
                cmbSeason.setVisible(false);
                lblSeason.setVisible(false);
                getParentFrame().pack();
            }
        } else {
            //hide season combo box
            cmbSeason.removeAllItems();
            cmbSeason.setVisible(false);
            lblSeason.setVisible(false);
            getParentFrame().pack();
        }
        if (customer != null && product != null) {
            updateEmblem();
        }
        cmbEmblem.setEnabled(cmbEmblem.getModel().getSize() != 0 && getAccessLevel() != 1);
        emblemSelectionChanged();      
        
        // In wizard mode the finishing method coming from the wearer function is forced; it can be
        // changed only when fmChangeMode is not 0, and only for the wizard's product.
        if (isWizard && allowFMWearerFunction != 0) {
            if (isProductFromWizard()) {
                if (fmChangeMode == 0) {
                    cmbFinishingMethod.setEnabled(false);
                } else {
                    cmbFinishingMethod.setEnabled(true);
                }
                cmbFinishingMethod.setSelectedItem(new FinishingMethod(fmID));
            } else {
                cmbFinishingMethod.setEnabled(true);
            }
        }

        // Season is handled like finishing method, keyed on the wizard's product and finishing
        // method together.
        if (isWizard && allowSeasonWearerFunction != 0) {
            if (isProductFMFromWizard()) {
                if (seasonChangeMode == 0) {
                    cmbSeason.setEnabled(false);
                } else {
                    cmbSeason.setEnabled(true);
                }
                cmbSeason.setSelectedItem(new Season(seasonID));
            } else {
                cmbSeason.setEnabled(true);
            }
        }

        checkProductListPerCustomer();
    }
}
