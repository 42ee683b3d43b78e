package obvatia.forms.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.scan.FlagReturnItemsDlg;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JWearerInventory extends JABSPresentationObject {

    private transient ABSResourceBundle res;
    private JABSRedisplayField txtCustomer, txtWearer, txtEmployment;
    private ProductComboBox cmbProduct;
    private SizeDefinitionComboBox cmbSizeDefinition;
    private FinishingMethodComboBox cmbFinishingMethod;
    private SeasonComboBox cmbSeason;    
    private JLabel lblSeason;
    private JABSCheckBox cbSpecialGrade;
    private QualityGradeComboBox cmbQualityGrade;
    private ModificationComboBox[] cmbModification;
    private JABSRedisplayField[] txtModificationGroup;
    private EmblemTemplateComboBox cmbEmblem;

    private JABSButton btnViewEmblemTemplate;
    private EmblemTemplateDialog emblemTemplateDialog;
    private  JABSSpinField  spMaxInventory;
    private  JABSRedisplayField txtFreeOfChargerQty;
    private  JABSRedisplayField txtCircInventory;
    private JABSSpinField spChangesPerWeek, spMaxFreeCharge;
    private JLabel lblPrice;
    private  JABSPriceField txtPrice;
    private JABSDateField dfDateActive, dfDateInactive;
    private JABSRedisplayField txtSwingSuitStatus;
    private JLabel lblSwingSuitStatus;

    private JLabel lblQtyReturnedDecrease;
    private JABSRedisplayField txtQtyReturnedDecrease;
    private JLabel lblTempRSStartDate;
    private JLabel lblTempRSEndDate;
    private JABSDateField dfTempRSStartDate;
    private JABSDateField dfTempRSEndDate;
    private Customer customer;
    private WearerEmployment wearerEmployment;

    /**
     * These static fields are shared by every instance of this form, so one dialog changing them
     * is seen by the next.
     */
    private static boolean allowTotalPrice = false;
    private static boolean allowFreeInv = false;
    private static boolean wearerInvPrice = false;
    private static boolean hasGARMENTDISPENSER=false;
    private static boolean fromAllInventories = false;
    private static boolean isWizard = false;
    /**
     * Minus one means no product has been chosen yet; the other prev and current ID fields use the
     * same marker.
     */
    private long productID = -1;
    private static long templateID = -1;
    private static long wearerFunctionID = -1;
    private static int putInUse = 0;
    private static int changesPerWeek = 0;
    private static IPOPrice price;
    private static ArrayList defaultPrices = null;
    /**
     * Taken once when the form is created; it does not advance while the form stays open.
     */
    private java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

    private boolean firstTime = false;
    private long prevProductID=-1;
    private long prevSizeID=-1;
    private long prevFinishingMethodID=-1;
    private java.sql.Date prevDateInactive = null;
    private static int maxInventory = 1;
    private static int maxFreeOfCharge = 0;
    private static String SWINGSUITSTATUS0 = null;
    private static String SWINGSUITSTATUS1 = null;
    private static String SWINGSUITSTATUS2 = null;
    int prevMaxInv;
    int prevChangesPerWeek;
    int prevMaxFreeOfCharge;
    WearerInventory wearerinventory;

    private boolean isLoad = false;
    private Date wearerDateActive = null;
    private Date wearerDateInactive = null;
    
    private JLabel lblRemark;
    private JABSStringTextField txtRemark;

    private JLabel lblInvoiceCategory;
    private  WearerInvoiceCategoryComboBox cmbInvoiceCategory;
    private boolean hasWEARERINVOICECATEGORY = false;
    
    private JLabel lblCredit;
    private  JABSSpinField sfCredit;

    private JLabel lblItemUsedAs;
    private ABSRBBtnGroup  rbUsedAs;

    JTabbedPane tabbedPanel;
    //Phase In Product Panel
    JPanel phaseInProductPanel;

    private JLabel lblPiPProduct;
    JABSRedisplayField txtPiPProduct;
    private JLabel lblPiPSize;
    JABSRedisplayField txtPiPSize;
    private JLabel lblPiPEmblemTemplate;
    JABSRedisplayField txtPiPEmblemTemplate;
    private JLabel lblPiPStartDate;
    JABSDateField txtPiPStartDate;

    //garmentDispenser Panel
    JPanel panelGarmentDispenser;

    boolean dummyForPool;

    int dispenseCredit;
    Date prevTempStartDate;
    Date prevTempEndDate;

    /**
     * Holds the current product list entry for the customer, while the next field keeps the one
     * used before it, so the two can be compared.
     */
    ProductListPerCustomer plpc = null;   // reference
    ProductListPerCustomer plpc2 = null;  // prev. reference

    int settingChangesWeekRelatedToMax;
    boolean isSettingChangesWeekRelatedToMaxFixed;

    JABSFaddingLabel titleReplacement;
    JLabel lblQtyMarkedForReplacement;
    JLabel lblQtyFlagged;
    JLabel lblReplacementWo;
    JLabel lblReplacementDate;
    JABSRedisplayField txtQtyMarkedForReplacement;
    JABSRedisplayField txtQtyFlagged;
    JABSRedisplayField txtReplacementWo;
    JABSRedisplayDate txtReplacementDate;

    JABSFaddingLabel titleLossCharges;
    JLabel lblStatus;
    JLabel lblQuantity;
    JLabel lblPriceLossCharges;
    JLabel lblAmount;
    JLabel lblInvoice;
    JLabel lblDate;
    JABSRedisplayField txtStatus;
    // Returned (after invoice) / To Be Returned
    JLabel lblToBeReturn;
    // Returned Before Invoice)/Intermediate
    JLabel lblReturnedTransit;

    JABSRedisplayField txtQuantityReturn;
    JABSRedisplayField txtPriceReturn;
    JABSRedisplayField txtAmountReturn;
    JABSRedisplayField txtQtyReturnedTransit;

    // FOR CHARGES FOR LOSS
    JLabel lblChargeForLoss;
    JABSRedisplayField txtQuantityLoss;
    JABSRedisplayField txtPriceLoss;
    JABSRedisplayField txtAmountLoss;
    JABSRedisplayField txtInvoiceLoss;
    JABSRedisplayDate txtDateLoss;

    // FOR RET. FOR LOSS
    JLabel lblReturnCredited;
    JABSRedisplayField txtQuantityCredited;
    JABSRedisplayField txtPriceCredited;
    JABSRedisplayField txtAmountCredited;

    JLabel lblReturnCredited2;
    JABSRedisplayField txtQuantityCredited2;
    JABSRedisplayField txtPriceCredited2;
    JABSRedisplayField txtAmountCredited2;
    JABSRedisplayField txtInvoiceCredited2;
    JABSRedisplayDate txtDateCredited2;

    JButton btnDetails;

    JPanel lossChargePanel;
    JPanel garmentDispenserPanel;

    private boolean isGarmentDispenserTabRemoved;

    int settingWeeksLossGracePeriod;
    boolean settingZeroChangesPerWeek;

    WearerInventoryCreditsDialog creditsDialog;

    boolean tabChanged=false;

    private boolean refreshProduct=true;
    private boolean recalculateMaxInventory = true;

    private boolean spChangesPerWeekChange = false;
    private boolean spMaxInventoryChange = false;

    private int allowchangeinvSize;
    private int allowEmblem;
    private long curProdIDForSizeRefresh = -1;
    FlagReturnItemsDlg flagReturnItemsDlg;
    // for the WEARERGARMENTSBUDGET module
    private boolean hasWearerGamentsBudget;
    private long prevCustomer = -1;
    private boolean refreshsizes=false;
    private Customer previousCustomer;

    protected DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory;

    private boolean chargeReplacedProduct;
    private boolean setICChanged = false;
    private boolean temporaryRentDatesChanged = false;
    private boolean hasContractPo;

    private JLabel lblPurchaseOrderNumber;
    private JABSCheckBox cbSpecificPurchaseOrderNumber;
    private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
    private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;
    private int allowSeasonWearerFunction;
    private int allowFMWearerFunction;

    private long fmID = -1;
    private int fmChangeMode = 0;

    private long seasonID = -1;
    private int seasonChangeMode = 0;
    private boolean hasRaAndroidModule;
    private boolean hasModuleAMMCUSTOM;
    
    private int oldSpMaxInventory;
    private int oldChangesPerWeek;
    
    /**
     * Reads the system settings and module flags once, when the form is built. Each lookup has its
     * own try block, so one failure does not stop the rest, and each falls back to a fixed value.
     */
    public JWearerInventory() {
        setCurrentObject(new WearerInventory());

        try {
             settingChangesWeekRelatedToMax = ProxyAppServer.getInstance().getIntegerSettingValue("CHANGESWEEKRELATEDTOMAX");
             // Marks the setting as fixed only when the stored value is not the default, so the
             // default value alone never counts as fixed.
             isSettingChangesWeekRelatedToMaxFixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("CHANGESWEEKRELATEDTOMAX");

        } catch (Exception e) { ExceptionHandler.handle(e); }

        // Preset to true so that a failed lookup leaves zero changes per week allowed; the catch
        // block restores the same value because the assignment inside the try never completed.
        settingZeroChangesPerWeek = true;

        try {
          settingZeroChangesPerWeek = ProxyAppServer.getInstance().getBooleanSettingValue(
                                  "ALLOWMODZEROCHNGPERWEEK");
        }
        catch (Exception exc) {
             settingZeroChangesPerWeek = true;
             ExceptionHandler.handle(exc);
        }

        // default to true to be sure that is only set to false after checking the settings
        refreshProduct=true ;

        // Zero is the fallback for this setting; the catch block sets it again so a failed lookup
        // never leaves a partial value.
        allowchangeinvSize=0;
        // Check for 'Allow change inventory size' setting (a.k.a. 'Restricting Increase
        // Only of Inventory Size')
        try{
          allowchangeinvSize = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCHANGEINVENTORYSIZE");
        }
        catch(Exception exc){
             allowchangeinvSize=0;
             ExceptionHandler.handle(exc);
        }
        // Stays zero if the lookup fails, because the catch block only reports the exception.
        allowEmblem=0;
          try{
           allowEmblem = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWEMBLEM");
          }
          catch(Exception exc){ExceptionHandler.handle(exc);}

          // Check the WEARERGARMENTSBUDGET module
          try {
            hasWearerGamentsBudget = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                "WEARERGARMENTSBUDGET");
          } catch (Exception e) {
            hasWearerGamentsBudget = false;
          }
          // Preset to false; a failed lookup is only logged, so the dialog carries on with
          // replaced products not charged.
          chargeReplacedProduct = false;
          try {
            chargeReplacedProduct = ProxyAppServer.getInstance().
                getBooleanSettingValue("CHARGEREPLACEDPRODUCT");
          }
          catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error getting system setting CHARGEREPLACEDPRODUCT");
          }
          
          // A failed lookup is logged with no message and falls back to zero.
          try {
            allowSeasonWearerFunction = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWSEASONWEARERFUNCTION");
          }
          catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            allowSeasonWearerFunction=0;
          }
          
          // Handled the same way as the season setting: logged without a message, falling back to
          // zero.
          try {
            allowFMWearerFunction = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWFMWEARERFUNCTION");
          }
          catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            allowFMWearerFunction=0;
          }        
        
          // Like the budget module check, any exception means the module is treated as absent,
          // with nothing logged.
          try{
            hasModuleAMMCUSTOM = ProxyAppServer.getInstance().hasModule(ABSSettings.
                getCurrentBusinessUnit().getPlant().getCode(), "AMMCUSTOM");         
          }
          catch(Exception e){
            hasModuleAMMCUSTOM =false;
          }
        }

    /**
     * Keeps the Save and Exit buttons of the parent form in line with the change flag. Setting a
     * change always enables them. Clearing it disables them only while the IC change flag is
     * false.
     */
    @Override
	public void setSomethingChanged(boolean somethingChanged){
        // Records the flag through the base class without any of the button handling done here.
        super.setOnlySomethingChanged(somethingChanged);
        // With no parent form there are no buttons to update, so only the flag is stored.
        if(super.getParentDataEntryForm() != null) {
            if (somethingChanged){
                super.getParentDataEntryForm().enableSaveExitButtons(true);
            }
            else if (!setICChanged) {
                // allows to reset the external flag to false, only if ICChanged flag=false.
                super.getParentDataEntryForm().enableSaveExitButtons(false);
                // Cleared only together with disabling the buttons, so the external flag never
                // stays set while Save is off.
                super.setExternalDataChanged(false);
            }
        }
    }

}
