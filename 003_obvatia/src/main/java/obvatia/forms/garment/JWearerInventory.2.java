package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JWearerInventory extends JABSPresentationObject
{

    private transient ABSResourceBundle res;
    private JABSRedisplayField   txtCustomer;
    private JABSRedisplayField   txtWearer;
    private JABSRedisplayField   txtEmployment;
    private ProductComboBox                    cmbProduct;
    private SizeDefinitionComboBox             cmbSizeDefinition;
    private FinishingMethodComboBox            cmbFinishingMethod;
    private SeasonComboBox                     cmbSeason;
    private JLabel                             lblSeason;
    private JABSCheckBox                       cbSpecialGrade;
    private QualityGradeComboBox               cmbQualityGrade;
    private ModificationComboBox               cmbModification[];
    private JABSRedisplayField                 txtModificationGroup[];
    private EmblemTemplateComboBox             cmbEmblem;
    private JABSSpinField spMaxInventory;
    private JABSRedisplayField   txtFreeOfChargerQty;
    private JABSRedisplayField   txtCircInventory;
    private JABSSpinField spChangesPerWeek;
    private JABSSpinField spMaxFreeCharge;
    private JLabel                             lblPrice;

    private JABSPriceField                     txtPrice;
    private JABSDateField                      dfDateActive;
    private JABSDateField                      dfDateInactive;
    private JABSRedisplayField                 txtSwingSuitStatus;
    private JLabel                             lblSwingSuitStatus;
    private JABSRedisplayField                 txtQtyReturnedDecrease;
    private JABSDateField                      dfTempRSStartDate;
    private JABSDateField                      dfTempRSEndDate;
    private Customer                           customer;
    private WearerEmployment                   wearerEmployment;
    private static boolean                            allowTotalPrice = false;
    private static boolean                            allowFreeInv    = false;
    private static boolean                            wearerInvPrice  = false;
    private static boolean                            hasGARMENTDISPENSER = false;
    private static boolean                            fromAllInventories = false;
    private static boolean                            isWizard = false;
    private long                               productID       = -1;
    private static long                               templateID = -1;
    private static int                                putInUse = 0;
    private static int                                changesPerWeek = 0;
    private static IPOPrice                                  price = null;
    private static ArrayList                          defaultPrices = null;
    private Date                               currentDate     = new Date(System.currentTimeMillis());
    private boolean                            firstTime       = false;
    private long                               prevProductID   = -1;
    private long                               prevSizeID      = -1;
    private long                               prevFinishingMethodID = -1;
    private Date                               prevDateInactive = null;
    private static int                                maxInventory      = 1;
    private static int                                maxFreeOfCharge      = 0;
    private static String SWINGSUITSTATUS0 = null;
    private static String SWINGSUITSTATUS1 = null;
    private static String SWINGSUITSTATUS2 = null;
    WearerInventory                            wearerinventory;
    private Date                               wearerDateActive = null;
    private Date                               wearerDateInactive = null;
    private JABSStringTextField                txtRemark;
    private JABSSpinField                      sfCredit;
    private ABSRBBtnGroup                      rbUsedAs;
    JTabbedPane                                tabbedPanel;
    JPanel                                     phaseInProductPanel;
    boolean                                    dummyForPool;
    int                                        dispenseCredit;
    ProductListPerCustomer                     plpc;
    int                                        settingChangesWeekRelatedToMax;
    boolean                                    isSettingChangesWeekRelatedToMaxFixed;
    JABSRedisplayField                         txtQtyMarkedForReplacement;
    JABSRedisplayField                         txtQtyFlagged;
    JABSRedisplayField                         txtReplacementWo;
    JABSRedisplayDate                          txtReplacementDate;
    JPanel                                     lossChargePanel;
    JPanel                                     garmentDispenserPanel;
    private boolean                            isGarmentDispenserTabRemoved;
    boolean                                    settingZeroChangesPerWeek;
    boolean                                    tabChanged = false;
    private boolean                            refreshProduct = true;
    private int                                allowEmblem = 0;
    private long                               curProdIDForSizeRefresh = -1;
    private boolean                            refreshsizes = false;
    private Customer                           previousCustomer;
    private boolean                            temporaryRentDatesChanged = false;
    private boolean                            hasContractPo;
    private JABSCheckBox                       cbSpecificPurchaseOrderNumber;
    private ContractPurchaseOrderComboBox      cmbPurchaseOrderNumber;
    private ContractPurchaseOrderLineComboBox  cmbPurchaseOrderLine;
    private int                                oldChangesPerWeek;

    /**
     * Fills every control from a WearerInventory; a null object leaves the screen untouched. Mode
     * 1 is add and returns early with defaults, mode 4 works on a copy of an existing record, and
     * every other mode loads the stored values. Many static fields (wizard values, price flags,
     * maxInventory) are shared by all instances of this form, so one screen's values carry over
     * into the next.
     */
    protected void mapObjectToScreen(PersistentObject po)
    {
        boolean addMode;
        // Cleared before the null check so a later size refresh never reuses the product of a
        // previously shown record.
        curProdIDForSizeRefresh = -1;
        wearerinventory = (WearerInventory) po;
        plpc = null;
        if (wearerinventory == null)
            return;
        // The prev* values track the last product, size and finishing method shown, so the
        // selection handlers can tell a real user change from this programmatic load; reset here
        // so the first selection always counts as new.
        prevProductID = -1;
        prevSizeID = -1;
        prevFinishingMethodID = -1;
        prevDateInactive = null;
        // Stays true while controls are filled, so change listeners can skip their side effects;
        // it is cleared again at both exits of the method.
        firstTime = true;

        for(int i=0; i<3; i++){
            cmbModification[i].setNeedsColoring(false);
        }
        // Modes 1 and 6 both count as adding, which matters for the changes-per-week lock below.
        addMode = (getMode()==1 || getMode()==6);
        sfCredit.setEnabled(getAccessLevel()==0);
        txtPrice.setVisible(wearerInvPrice && !allowTotalPrice);
        lblPrice.setVisible(wearerInvPrice && !allowTotalPrice);
        if (customer==null)
        {
            txtCustomer.setText("");
            txtSwingSuitStatus.setVisible(false);
            lblSwingSuitStatus.setVisible(false);
        } else
        {
            cmbProduct.resetCustomerForRefresh();
            txtCustomer.setText(String.valueOf(customer.getNumber()),
                                          customer.getName(),customer.isDisplayInactive());
            // The merchandise product list is reloaded only when the customer differs from the
            // last one shown, which avoids a server round trip for every record of the same
            // customer.
            if (previousCustomer==null || previousCustomer.getID()!=customer.getID())
            {
                cmbProduct.refreshMerchandiseGarmentsPerCustomerMinimalInfo(customer.getID(),false);
            }
            allowTotalPrice = customer.isAllowWearerTotalPrice();
            // Show the swing suit status only for swing suit delivery customers
            if (customer.isSwingSuitDelivery())
            {
                txtSwingSuitStatus.setVisible(true);
                lblSwingSuitStatus.setVisible(true);
            }
            else
            {
                txtSwingSuitStatus.setVisible(false);
                lblSwingSuitStatus.setVisible(false);
            }
            previousCustomer = customer;
        }
        Product product = (Product)cmbProduct.getSelectedItem();
        // With allowEmblem 0 the emblem list is per customer; with 1 it depends on the chosen
        // product, so the customer-wide list is only loaded while no product is selected.
        if (allowEmblem == 0)
        {
            if (customer != null)
            {
                cmbEmblem.refresh(customer.getID());
            }
        } else if (allowEmblem == 1 && product!=null && customer != null)
            updateEmblem();
        else if (customer!=null && customer.getID()>0 && product==null)
            cmbEmblem.refresh(customer.getID());
        // An empty emblem list or read-only access (level 1) leaves the emblem combo disabled.
        cmbEmblem.setEnabled(cmbEmblem.getModel().getSize() != 0 && getAccessLevel() != 1);
        if (wearerEmployment==null)
        {
            txtWearer.setText("");
            txtEmployment.setText("");
        } else
        {
            txtEmployment.setText(String.valueOf(wearerEmployment.getSequenceNumber()));
            if (wearerEmployment.getWearer()==null)
                txtWearer.setText("");
            else
            {
                try
                {
                    txtWearer.setText(String.valueOf(wearerEmployment.getWearer().getWearerNumber()),
                                      wearerEmployment.getWearer().getFullName(),
                                      wearerEmployment.getWearer().isDisplayInactive());
                } catch (Exception e1)
                {
                    JOptionPane.showMessageDialog(this,res.getString("Enter_first_the"),
                                                  res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        cmbSeason.setVisible(false);
        lblSeason.setVisible(false);
        // A parent JWearer form takes precedence over the employment's wearer when deciding the
        // pool-dummy flag; with neither, the previous value of dummyForPool is kept.
        if (getParentPresObj()!=null) dummyForPool=((JWearer)getParentPresObj()).getDummyForPool();
        else if (wearerEmployment!=null && wearerEmployment.getWearer()!=null) dummyForPool=wearerEmployment.getWearer().isDummyForPool();
        // Settings 1 and 2 tie changes per week to max inventory. When that tie is fixed, the
        // field is locked on add; setting 2 also locks it for existing records.
        if ((settingChangesWeekRelatedToMax == 1 || settingChangesWeekRelatedToMax == 2) && isSettingChangesWeekRelatedToMaxFixed && addMode)
            spChangesPerWeek.setEnabled(false);
        else if (!addMode && settingChangesWeekRelatedToMax == 2)
            spChangesPerWeek.setEnabled(false);
        else
            spChangesPerWeek.setEnabled((getAccessLevel()!=1));
        displayAndRefreshWearerInvoiceCateg(wearerinventory.getWearerInvoiceCategory(), wearerinventory.getProduct()!=null?wearerinventory.getProduct().getID():-1 );
        // Remember the selected tab, because tabs are removed and added below and the same tab
        // should be reselected afterwards when it still exists.
        int selIndex = -1;
        selIndex = tabbedPanel.getSelectedIndex();
        if (getMode()==1)
        {
            curProdIDForSizeRefresh = -1;
            cmbSizeDefinition.removeAllItems();
            cmbFinishingMethod.removeAllItems();
            cmbFinishingMethod.setEnabled(true);

            if (fromAllInventories)
                setRedisplayFields(customer, wearerEmployment);

            cmbSizeDefinition.refreshExtraObjectAndSelect(null);

            cmbFinishingMethod.refreshExtraObjectAndSelect(null);
            for (int i=0; i<3; i++)
            {
                cmbModification[i].setSelectedItem(null);
                cmbModification[i].setEnabled(false);
                txtModificationGroup[i].setText(null);
            }
            // In wizard mode the product comes preselected. prevProductID and prevSizeID are set
            // to -1 so productSelected treats it as a new choice and loads sizes, and the form is
            // marked changed so the prefilled record can be saved.
            if (isWizard && productID>0)
            {
                prevProductID = -1;
                prevSizeID    = -1;
                refreshsizes = true;
                setRefreshProduct(true);
                cmbProduct.setSelectedItem(new Product(productID));
                productSelected();
                setSomethingChanged(true);
            } else
            cmbProduct.setSelectedItem(null);
            cbSpecialGrade.setSelected(false);
            cmbQualityGrade.setSelectedItem(null);
            cmbQualityGrade.setEnabled(false);
            if (isWizard && templateID>0)
            {
                EmblemTemplate et= null;
                try
                {
                    et = (EmblemTemplate)ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplate(templateID);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // With product-bound emblems, the combo model is replaced by a list holding only
                // the wizard template (or nothing if it failed to load), so the template can be
                // selected below.
                if (allowEmblem == 1)
                {
                    ArrayList ar = new ArrayList();
                    if (et != null) ar.add(et);
                    ((ABSPOTableModel)cmbEmblem.getModel()).setDataArray(ar);
                }
                cmbEmblem.refreshExtraObjectAndSelect(et);
            }else
            cmbEmblem.refreshExtraObjectAndSelect(null);
            cmbEmblem.setEnabled(cmbEmblem.getModel().getSize() > 0);
            emblemSelectionChanged();

            wearerinventory.fillDefaultValues();
            if (isWizard)
                spMaxInventory.setIntValue(putInUse);
            else
                spMaxInventory.setIntValue(1);
            spMaxFreeCharge.setIntValue(0);
            txtFreeOfChargerQty.setText("0");
            txtCircInventory.setText("0");
            if (isWizard)
                spChangesPerWeek.setIntValue(changesPerWeek);
            else
                spChangesPerWeek.setIntValue(1);
            // maxInventoryChanged can adjust the spinner, so in wizard mode the putInUse value is
            // put back afterwards.
            maxInventoryChanged(spMaxInventory.getIntValue(),-1);
            if (isWizard && spMaxInventory.getIntValue()!=putInUse)
                spMaxInventory.setIntValue(putInUse);
            // The active date is never earlier than today: a wearer start date in the past gives
            // way to the current date, while one in the future is kept.
            if (wearerDateActive!=null && ABSUtil.compareSQLDates(wearerDateActive,currentDate)>0)
                dfDateActive.setDate(wearerDateActive);
            else
                dfDateActive.setDate(currentDate);
            if (wearerDateInactive!=null)
              dfDateInactive.setDate(wearerDateInactive);
            else
              dfDateInactive.setDate(null);
            txtSwingSuitStatus.setText(SWINGSUITSTATUS0);
            txtPrice.setCustomer(customer);
            dfTempRSEndDate.setDate(null);
            dfTempRSStartDate.setDate(null);
            if (isWizard)
            {
                // The wizard's default prices are copied into new WearerInvPrice rows flagged 'I'
                // and owned by this inventory; rent specification 6 has no per-wearer price, so
                // prices are dropped instead. customer must not be null here.
                if (defaultPrices!=null && defaultPrices.size()>0 && customer.getGarmentRentSpecification() != 6)
                {
                    Iterator it = defaultPrices.iterator();
                    ArrayList dp = new ArrayList();
                    while (it.hasNext())
                    {
                        DefaultWearerInvPrice dwip = (DefaultWearerInvPrice)it.next();
                        WearerInvPrice wip = new WearerInvPrice(-1);
                        wip.setDbFlag('I');
                        wip.setParentPriceObject(wearerinventory);
                        wip.setPrice(dwip.getPrice());
                        wip.setStartDate(dwip.getStartDate());
                        wip.setSystemUserID(dwip.getSystemUserID());
                        wip.setTimestamp(dwip.getTimestamp());
                        dp.add(wip);
                    }
                    defaultPrices = dp;
                }
                if (customer.getGarmentRentSpecification() == 6)
                {
                    price = null;
                    defaultPrices = null;
                }
                txtPrice.refresh(price, defaultPrices);
            }else
            txtPrice.refresh(wearerinventory.getActualPrice(),
                             wearerinventory.getDefaultPrices());
            firstTime = false;
            if (customer.getGarmentRentSpecification()==6)
                txtPrice.setEnabled(false);
            else
                txtPrice.setEnabled(getAccessLevel()==0);
            txtRemark.setText("");
            if (isWizard)
                sfCredit.setIntValue(dispenseCredit);
            else
                sfCredit.setIntValue(0);
            // Default used as personalized
            rbUsedAs.setSelectedValue(0);
            cmbProduct.getEditor().getEditorComponent().requestFocus();
            // Baseline used to detect later user edits of changes per week.
            oldChangesPerWeek = spChangesPerWeek.getIntValue();
            emptyLossChargeInfoDisplay();
            emptyReplacementInfoDisplay();
            tabChanged = false;
            // Tab 3 is the garment dispenser tab while it is present. It is enabled only for a
            // wearer with a dispenser who is not a pool dummy.
            if (!isGarmentDispenserTabRemoved && tabbedPanel.getTabCount()>=4)
            {
                if (wearerEmployment!=null && wearerEmployment.getGarmentDispenser()!=null && !dummyForPool)
                {
                    tabbedPanel.setEnabledAt(3,true);
                } else
                {
                    tabbedPanel.setEnabledAt(3,false);
                }
            }
            return;
        } else if(getMode()==4){
            // Mode 4 builds a new record from an existing one: returned quantity starts at 0,
            // status 2 falls back to 1, and all prices are flagged 'I' further down so they are
            // inserted again.
            emptyLossChargeInfoDisplay();
            emptyReplacementInfoDisplay();
            wearerinventory.setReturnedQty(0);
            if (wearerinventory.getSwingSuitStatus()==2) wearerinventory.setSwingSuitStatus((short)1);
        }

        // 'X' marks a stored record with no pending change, 'I' a record still to be inserted.
        if (wearerinventory.getID()>0)
            wearerinventory.setDbFlag('X');
        else
            wearerinventory.setDbFlag('I');
        if (wearerinventory.getProduct()!=null)
        {
            // productSelected overwrites prevProductID; a value of -1 before the call is put back,
            // so a first load does not look like a product change.
            long oldPrevProductID = prevProductID;
            cmbProduct.refreshExtraObjectAndSelect(wearerinventory.getProduct());
            if (oldPrevProductID==-1) prevProductID = -1;
            refreshProduct = true;
            productSelected();
            // In mode 4 prev* IDs stay -1, so every value counts as newly chosen for the copy.
            if (getMode()!=4) prevProductID = wearerinventory.getProduct().getID();
        }
        if (wearerinventory.getSizeDefinition()!=null)
        {
            // Assumes a size definition is only ever set together with a product; a size without a
            // product would throw here.
            refreshSizeCombo(wearerinventory.getProduct().getID());
            SizeDefinition sizeDefinition = wearerinventory.getSizeDefinition();
            wearerinventory.getProduct();
            cmbSizeDefinition.refreshExtraObjectAndSelect(sizeDefinition);
            if (getMode()!=4) prevSizeID = wearerinventory.getSizeDefinition().getID();
        }
        if (wearerinventory.getFinishingMethod()!=null)
        {
            // Valid finishing methods depend on customer, product and size (-1 when no size), so
            // the list is rebuilt before the stored method is selected.
            cmbFinishingMethod.refreshAndCheckFmIsValid(customer.getID(),wearerinventory.getProduct().getID(),wearerinventory.getSizeDefinition()!=null?wearerinventory.getSizeDefinition().getID():-1);
            cmbFinishingMethod.refreshExtraObjectAndSelect(wearerinventory.getFinishingMethod());
            finishingMethodSelected();
            if (getMode()!=4) prevFinishingMethodID = wearerinventory.getFinishingMethod().getID();
        }
        cmbSeason.setSelectedItem(wearerinventory.getSeason());
        if (wearerinventory.getSpecialGrade()!=null)
        {
            cbSpecialGrade.setSelected(true);
            cmbQualityGrade.setSelectedItem(wearerinventory.getSpecialGrade());
            cmbQualityGrade.setEnabled(getAccessLevel()!=1);
        } else
        {
            cbSpecialGrade.setSelected(false);
            cmbQualityGrade.setSelectedItem(null);
            cmbQualityGrade.setEnabled(false);
        }
        for (int i=0; i<3; i++)
        {
            // Modification slots are numbered 1 to 3 while the combos are indexed 0 to 2.
            WearerInventoryModification wm = wearerinventory.getModification((short)(i+1));
            cmbModification[i].setSelectedItem(wm);
        }
        if (wearerinventory.getEmblemTemplate()!=null)
            cmbEmblem.refreshExtraObjectAndSelect(wearerinventory.getEmblemTemplate());
        else
            cmbEmblem.refreshExtraObjectAndSelect(null);
        emblemSelectionChanged();
        if (wearerinventory!=null)
        {
            spMaxInventory.setIntValue(wearerinventory.getMaxInventory());
            maxInventory = wearerinventory.getMaxInventory();
            txtFreeOfChargerQty.setText(String.valueOf(wearerinventory.getFreeOfChargerQty()));
            txtCircInventory.setText(String.valueOf(wearerinventory.getCircInventory()));
            spChangesPerWeek.setIntValue(wearerinventory.getChangesPerWeek());
            spMaxFreeCharge.setIntValue(wearerinventory.getMaxFreeOfCharge());
            maxFreeOfCharge = wearerinventory.getMaxFreeOfCharge();
            // maxInventoryChanged may change the spinner value, so the stored max inventory is set
            // back afterwards.
            maxInventoryChanged(spMaxInventory.getIntValue(),-1);

            if (spMaxInventory.getIntValue()!=wearerinventory.getMaxInventory())
                spMaxInventory.setIntValue(wearerinventory.getMaxInventory());
            dfDateActive.setDate(wearerinventory.getDateActive());
            dfDateInactive.setDate(wearerinventory.getDateInActive());
            prevDateInactive = wearerinventory.getDateInActive();
            if (wearerinventory.getSwingSuitStatus()==0)
                txtSwingSuitStatus.setText(SWINGSUITSTATUS0);
            else if (wearerinventory.getSwingSuitStatus()==1)
                txtSwingSuitStatus.setText(SWINGSUITSTATUS1);
            else
                txtSwingSuitStatus.setText(SWINGSUITSTATUS2);
            txtQtyReturnedDecrease.setText(String.valueOf(wearerinventory.getQtyToBeReturnedDecreaseMax()));
            dfTempRSStartDate.setDate(wearerinventory.getTemporaryRentStopStartDate());
            dfTempRSEndDate.setDate(wearerinventory.getTemporaryRentStopEndDate());
            checkProductListPerCustomer();
            txtRemark.setText(wearerinventory.getRemark());
            sfCredit.setIntValue(wearerinventory.getDispenseCredit());
            // 0 = used as personalized garment
            rbUsedAs.setSelectedValue(wearerinventory.isPersonalizedGarment()?0:1);
            // A personalized garment with garments in circulation cannot switch its usage type.
            if (wearerinventory.getCircInventory()>0 && wearerinventory.isPersonalizedGarment())
            {
                rbUsedAs.setEnabled(false);
            }else
                rbUsedAs.setEnabled((getAccessLevel()!=1));
        }

        txtPrice.setCustomer(customer);
        if (getMode() == 2)
        {
            currentObject = wearerinventory;
        }
        // Stored records reload prices from the server, except under rent specification 6. New
        // records take prices from the object itself.
        if (wearerinventory.getID()>0)
        {
            if (customer.getGarmentRentSpecification() != 6)
                txtPrice.refresh();
        }
        else
        {
            txtPrice.setParentPO(wearerinventory);
            if (wearerinventory!=null)
                txtPrice.refresh(wearerinventory.getActualPrice(), wearerinventory.getDefaultPrices());
        }
        // Keep only the prices that belong to this wearer inventory
        ArrayList pra = txtPrice.getAllPrices();
        if (pra!=null && pra.size()>0)
        {
            Iterator it = pra.iterator();
            while (it.hasNext())
            {
                WearerInvPrice wip = (WearerInvPrice) it.next();
                if(wip.getWearerInventory()!=null && wip.getWearerInventory().getID()!=wearerinventory.getID())
                    it.remove();
            }
            txtPrice.setAllPrices(pra);
        }
        // Access level 1 is read-only for modifications, price and grade.
        if (getAccessLevel() == 1)
        {
            for (int i=0; i<3; i++)
                cmbModification[i].setEnabled(false);
            txtPrice.setEnabled(false);
            cmbQualityGrade.setEnabled(false);
            cbSpecialGrade.setEnabled(false);
        }

        // A copy takes the source's prices as new rows. If none are in memory they are loaded from
        // the server under the source ID; a load failure leaves the copy without prices.
        if (getMode() == 4)
        {
            ArrayList pr = wearerinventory.getDefaultPrices();
            if (pr!=null && pr.size()>0)
            {
                WearerInvPrice wip = null;
                Iterator it = pr.iterator();
                while (it.hasNext())
                {
                    wip = (WearerInvPrice) it.next();
                    wip.setDbFlag('I');
                }
            }else
            {
                try
                {
                    ArrayList pri = ProxyAppServer.getInstance().getGarmentMgr().
                            getAllPrices(wearerinventory.getID(),txtPrice.getPriceType());
                    if (pri!=null && pri.size()>0)
                    {
                        WearerInvPrice wipi = null;
                        Iterator iti = pri.iterator();
                        while (iti.hasNext())
                        {
                            wipi = (WearerInvPrice) iti.next();
                            wipi.setDbFlag('I');
                        }
                        wearerinventory.setDefaultPrices(pri);
                        txtPrice.setAllPrices(pri);
                    }
                } catch (Exception e)
                {
                }

            }
        }

        // Under rent specification 6 the price cannot be edited and shows the actual price only.
        if (customer!=null && customer.getGarmentRentSpecification()==6)
        {
            txtPrice.setEnabled(false);
            txtPrice.setPersistentObject(wearerinventory.getActualPrice());
        }else
            txtPrice.setEnabled(getAccessLevel()==0);
        // Replacement counts exist only for stored records outside add and copy modes. Index 0 of
        // the result holds garments marked for replacement, index 1 garments flagged.
        if( getMode()!=1 && getMode() != 4 && wearerinventory.getID()>0 )
        {
            ArrayList counts=null;
            try
            {
                counts = ProxyAppServer.getInstance().getGarmentMgr().countGarmentsMarkedForReplacement((wearerinventory.getID()));
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
            if(counts !=null){
                     txtQtyMarkedForReplacement.setText(((Long)counts.get(0)).longValue()+"");
                     txtQtyFlagged.setText(((Long)counts.get(1)).longValue()+"");
                     // With no single work order the replacement order shows as "<Multiple>".
                     if(wearerinventory.getWorkOrder()!=null && wearerinventory.getWorkOrder().getWorkOrderNumber()>0){
                         txtReplacementWo.setText(wearerinventory.getWorkOrder().getWorkOrderNumber()+"");
                        txtReplacementDate.setDate(wearerinventory.getWorkOrder().getEntryDate());
                     }
                     else {
                         txtReplacementWo.setText("<Multiple>");
                         txtReplacementDate.setDate((Date)null);
                     }
                 }else{
                         txtQtyMarkedForReplacement.setText("");
                         txtQtyFlagged.setText("");
                     }
            // Zero changes per week locks the field unless the setting allows zero changes per
            // week.
            if (!settingZeroChangesPerWeek && spChangesPerWeek.getIntValue()==0)
                spChangesPerWeek.setEnabled(false);
        } else
        {
          txtQtyMarkedForReplacement.setText("");
          txtQtyFlagged.setText("");
          txtReplacementWo.setText("");
          txtReplacementDate.setText("");
        }
        // Dispenser and loss-charge tabs are removed together and added again below as needed.
        // When a title lookup fails, index 3 is the fallback position.
        if (existsTabTitle(res.getString("tabGarmentDispenser")) && existsTabTitle(res.getString("tabLossCharges")))
        {
            int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));
            tabbedPanel.removeTabAt((idxTabGarmentDispenser>-1)?idxTabGarmentDispenser:3);
            int idxTabLossCharges = getTabNoForTitle(res.getString("tabLossCharges"));
            tabbedPanel.removeTabAt((idxTabLossCharges>-1)?idxTabLossCharges:3);
            isGarmentDispenserTabRemoved = true;
        }
        if (existsTabTitle(res.getString("tabGarmentDispenser")))
        {
            int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));
            tabbedPanel.removeTabAt((idxTabGarmentDispenser>-1)?idxTabGarmentDispenser:3);
            isGarmentDispenserTabRemoved = true;
        }
 if (getParentFrame()!= null) {
            // The frame grows with extra tabs, plus 25 pixels when free inventory fields are
            // shown.
            getParentFrame().setSize(650,470 + (allowFreeInv?25:0));
        }
        // The dispenser tab appears when the installation has a garment dispenser or the record
        // calls for one; loss charges follow it.
        if (!hasGARMENTDISPENSER && !displayGarmentDispenser(wearerinventory))
        {
            if (displayLossCharges(wearerinventory))
            {
                tabbedPanel.addTab(res.getString("tabLossCharges"),lossChargePanel);
                displayLossChargeInfo(wearerinventory);
            }
        } else
        {
            tabbedPanel.addTab(res.getString("tabGarmentDispenser"),garmentDispenserPanel);
            isGarmentDispenserTabRemoved = false;
            if (displayLossCharges(wearerinventory))
            {
                tabbedPanel.addTab(res.getString("tabLossCharges"),lossChargePanel);
                displayLossChargeInfo(wearerinventory);
                // Five tabs means the dispenser tab sits at index 3 next to loss charges.
                if(tabbedPanel.getTabCount() == 5)
                {
                    if (wearerEmployment!=null && wearerEmployment.getGarmentDispenser()!=null && !dummyForPool)
                    {
                        tabbedPanel.setEnabledAt(3,true);
                    } else
                    {
                        tabbedPanel.setEnabledAt(3,false);
                    }
                }
                if (getParentFrame()!= null) {
                    getParentFrame().setSize(700,495 + (allowFreeInv?25:0));
                }
            } else
            {
                if (existsTabTitle(res.getString("tabGarmentDispenser")))
                {
                    int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));
                    if (wearerEmployment!=null && wearerEmployment.getGarmentDispenser()!=null && !dummyForPool)
                    {
                        tabbedPanel.setEnabledAt(idxTabGarmentDispenser,true);
                    } else
                    {
                        tabbedPanel.setEnabledAt(idxTabGarmentDispenser,false);
                    }
                }
            }
        }

        PhaseOutWearerInventory phaseoutwearerinventory = null;
        try{
            // A failed phase-out load counts as no phase-out, so that tab is removed. Index 0 is
            // never removed.
            phaseoutwearerinventory = (PhaseOutWearerInventory)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(wearerinventory.getID(),PhaseOutWearerInventory.class,false);
        }catch(Exception ex){}

        if(phaseoutwearerinventory != null){
            tabbedPanel.addTab(res.getString("tabPhaseInProduct"),phaseInProductPanel);
        }
        else{
            if (existsTabTitle(res.getString("tabPhaseInProduct")))
            {
                int idxTabPhaseInProduct = getTabNoForTitle(res.getString("tabPhaseInProduct"));
                if(idxTabPhaseInProduct > 0)
                    tabbedPanel.removeTabAt(idxTabPhaseInProduct);
                isGarmentDispenserTabRemoved = true;
            }
        }

        displayPhaseOutWearerInventory(phaseoutwearerinventory);

        firstTime = false;
        oldChangesPerWeek = spChangesPerWeek.getIntValue();
        // Reselect the earlier tab only if it still exists after the tab changes, otherwise the
        // first one.
        if (selIndex>-1 && tabbedPanel.getTabCount()>selIndex)
            tabbedPanel.setSelectedIndex(selIndex);
        else
            tabbedPanel.setSelectedIndex(0);

        temporaryRentDatesChanged = false;
        // The purchase-order line list depends on the chosen order, so the checkbox, then the
        // order, then the line are set in that sequence.
        if (hasContractPo)
        {
            cbSpecificPurchaseOrderNumber.setSelected(wearerinventory.getContractPurchaseOrder()!=null);
            actionSpecificPurchaseOrder();
            if (wearerinventory.getContractPurchaseOrder()!= null)
                cmbPurchaseOrderNumber.refreshExtraObjectAndSelect(wearerinventory.getContractPurchaseOrder());
            else
                cmbPurchaseOrderNumber.clearField();
            actionPurchaseOrderNumber();
            if (wearerinventory.getContractPurchaseOrderLine()!=null)
                cmbPurchaseOrderLine.refreshExtraObjectAndSelect(wearerinventory.getContractPurchaseOrderLine());
            else
                cmbPurchaseOrderLine.clearField();
        }
    }

}
