/*
 * Swing form for one wearer inventory record: the link between a wearer employment and a product,
 * with its size, finishing method, season, modifications, emblem, maximum and free inventory,
 * changes per week, price, dates and temporary rent stop. load fetches the record and
 * mapObjectToScreen fills the fields and rebuilds the optional tabs. The product, size and
 * finishing method combos cascade through productSelected, sizeSelected and
 * finishingMethodSelected, which also refresh the cached product list entry in plpc.
 * validateObject checks the input and may queue a phase-in record, mapScreenToObject copies the
 * fields back, and create or store send the result to the server. Wizard defaults and several
 * flags are static and shared by every instance.
 */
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
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSUtil;
import java.util.Iterator;
import javax.swing.JOptionPane;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductSize;
import obvatia.exceptions.ServerArchipelException;
import obvatia.swing.JDataEntryDialog;
import obvatia.dto.product.DTOProductConversion;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSIconProvider;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractAction;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.util.ABSStyleProperties;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import javax.swing.JCheckBox;
import obvatia.bl.product.Modification;
import obvatia.models.garment.WearerInventoryTableModel;
import obvatia.models.garment.WearersInventoryTableModel;
import obvatia.swing.DataEntryFormIC;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.scan.UniqueItemFixedInfo;
import java.text.NumberFormat;
import obvatia.forms.ABSSimpleDialog;
import java.awt.Frame;

/**
 * Zorgt voor het bijhouden van de voorraad van een wearer.
 */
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

    /** Resource bundle for the texts of this form */
    private transient ABSResourceBundle res;
    /**
     * Read-only displays of the customer number and name, the wearer number and full name, and the
     * employment sequence number. mapObjectToScreen fills them from customer and wearerEmployment
     * and blanks each one whose source is null.
     */
    private JABSRedisplayField txtCustomer, txtWearer, txtEmployment;
    /** ComboBox for the product */
    private ProductComboBox cmbProduct;
    /** ComboBox for size definition */
    private SizeDefinitionComboBox cmbSizeDefinition;
    /** ComboBox for finishing method */
    private FinishingMethodComboBox cmbFinishingMethod;
    /**
     * Season choice. mapObjectToScreen hides it first, and finishingMethodSelected shows it only
     * when the server returns seasons for the current customer, product, size and finishing
     * method. When there is exactly one season, it is selected automatically.
     */
    private SeasonComboBox cmbSeason;    
    private JLabel lblSeason;
    /**
     * Gate for cmbQualityGrade. Its listener enables the grade combo when checked and clears it
     * when unchecked. mapScreenToObject stores a special grade only while it is checked and stores
     * null otherwise.
     */
    private JABSCheckBox cbSpecialGrade;
    /**
     * Created with refreshOnlyForNewAndUsed and disabled until cbSpecialGrade is checked.
     * Read-only access keeps it disabled in every path that enables it.
     */
    private QualityGradeComboBox cmbQualityGrade;
    /** ComboBoxes for the modification */
    private ModificationComboBox[] cmbModification;
    /**
     * One redisplay per modification slot. Each shows the code of the product's modification group
     * whose sequence number minus one equals the slot index. productSelected fills them, and they
     * are cleared when the product changes or modifications are disabled.
     */
    private JABSRedisplayField[] txtModificationGroup;
    /**
     * Emblem template choice. With ALLOWEMBLEM 1 its model is replaced by a list holding only the
     * template the server proposes; otherwise it is loaded with the customer's templates. It is
     * disabled whenever its model is empty.
     */
    private EmblemTemplateComboBox cmbEmblem;

    /**
     * Opens EmblemTemplateDialog for the selected template. emblemSelectionChanged keeps it
     * enabled only while cmbEmblem has a selection.
     */
    private JABSButton btnViewEmblemTemplate;
    /**
     * Only one emblem dialog is kept. actionShowEmblemTemplate and canCloseChildDialogs destroy
     * and dispose the previous one before it is replaced or the form closes.
     */
    private EmblemTemplateDialog emblemTemplateDialog;
    /**
     * Maximum inventory, range 0 to 99999. Its change listener calls maxInventoryChanged with the
     * previous value, so changes per week can follow it according to the CHANGESWEEKRELATEDTOMAX
     * setting.
     */
    private  JABSSpinField  spMaxInventory;
    /**
     * Read-only quantity of free-of-charge garments in use. mapScreenToObject and validateObject
     * run Integer.parseInt on its text, so it must always hold a whole number; this is why add
     * mode writes "0" into it.
     */
    private  JABSRedisplayField txtFreeOfChargerQty;
    /**
     * Read-only quantity in circulation, parsed with Integer.parseInt in mapScreenToObject,
     * validateObject and hasOutstandingWO. Add mode sets it to "0" so the parse never sees empty
     * text.
     */
    private  JABSRedisplayField txtCircInventory;
    /**
     * Changes per week and maximum free-of-charge quantity, both limited to 0 to 9999. The changes
     * spinner is coupled to spMaxInventory through maxInventoryChanged and changesPerWeekChanged.
     * The free spinner is visible only with the ALLOWFREEINVENTORY setting.
     */
    private JABSSpinField spChangesPerWeek, spMaxFreeCharge;
    private JLabel lblPrice;
    /**
     * Price editor holding the actual price and the list of all price rows for this record. It is
     * visible only with WEARERINVENTPRICE on and the customer's total price flag off. In modify
     * mode, MyListener copies its price into the record.
     */
    private  JABSPriceField txtPrice;
    private JABSDateField dfDateActive, dfDateInactive;
    /**
     * Shows one of three resource texts, chosen by the record's swing suit status: 0, 1, or any
     * other value. It is visible only for customers with swing suit delivery.
     */
    private JABSRedisplayField txtSwingSuitStatus;
    private JLabel lblSwingSuitStatus;

    private JLabel lblQtyReturnedDecrease;
    /**
     * Read-only quantity still to be returned because the maximum inventory was lowered, as kept
     * on the record and recalculated by store.
     */
    private JABSRedisplayField txtQtyReturnedDecrease;
    private JLabel lblTempRSStartDate;
    private JLabel lblTempRSEndDate;
    /**
     * Temporary rent stop period. Both fields set temporaryRentDatesChanged when edited.
     * checkProductListPerCustomer disables and clears them when the product list entry has billing
     * method 5.
     */
    private JABSDateField dfTempRSStartDate;
    private JABSDateField dfTempRSEndDate;
    /**
     * Customer and employment context, given by setCustomer or setRedisplayFields. Many methods
     * read customer.getID() directly, so these are expected to be set before mapObjectToScreen
     * runs.
     */
    private Customer customer;
    private WearerEmployment wearerEmployment;

    /**
     * Static flags shared by every instance of this form. allowTotalPrice follows the last
     * customer given. allowFreeInv and wearerInvPrice come from settings read in initialize.
     * hasGARMENTDISPENSER is true with either the KUA or the KUAADVANCED module.
     */
    private static boolean allowTotalPrice = false;
    private static boolean allowFreeInv = false;
    private static boolean wearerInvPrice = false;
    private static boolean hasGARMENTDISPENSER=false;
    /**
     * Set true by setCustomer and false by setRedisplayFields. In add mode, mapObjectToScreen
     * calls setRedisplayFields while it is true, which resets it.
     */
    private static boolean fromAllInventories = false;
    /**
     * Static wizard switch set by setWizard. When true, add mode takes product, quantities,
     * prices, credit, finishing method and season from the values given to setDefaults instead of
     * the plain defaults.
     */
    private static boolean isWizard = false;
    /**
     * Wizard default product, held per instance. templateID, wearerFunctionID, putInUse,
     * changesPerWeek, price and defaultPrices below are static, so they keep the last values any
     * instance received.
     */
    private long productID = -1;
    private static long templateID = -1;
    private static long wearerFunctionID = -1;
    /**
     * Wizard default maximum inventory and changes per week, applied to the spinners in add mode.
     */
    private static int putInUse = 0;
    private static int changesPerWeek = 0;
    /**
     * Wizard default actual price and price rows. mapObjectToScreen replaces defaultPrices with
     * fresh copies bound to the new record, and clears both for customers with garment rent
     * specification 6.
     */
    private static IPOPrice price;
    private static ArrayList defaultPrices = null;
    /**
     * Reference date fixed when the form is constructed. Product list lookups, price lookups and
     * several date checks use it, so a form kept open past midnight still compares against the
     * construction day.
     */
    private java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

    /**
     * True while mapObjectToScreen loads values. During that time changesPerWeekChanged returns
     * before any price lookup, and maxInventoryChanged keeps the wizard's value instead of
     * deriving one.
     */
    private boolean firstTime = false;
    /**
     * Product, size and finishing method IDs of the loaded record, or -1 when there is none.
     * validateObject compares the current selections with them to detect a change of size or
     * finishing method, and productSelected uses prevProductID to skip reloading the same product.
     */
    private long prevProductID=-1;
    private long prevSizeID=-1;
    private long prevFinishingMethodID=-1;
    /**
     * Inactive date as loaded. validateObject uses it to detect a reactivation.
     */
    private java.sql.Date prevDateInactive = null;
    /**
     * Static copies of the loaded maximum and free-of-charge maximum. hasOutstandingWO compares
     * the spinners with them to see whether either limit was lowered.
     */
    private static int maxInventory = 1;
    private static int maxFreeOfCharge = 0;
    /**
     * Resource texts for swing suit status 0, 1 and 2, filled once in initialize.
     */
    private static String SWINGSUITSTATUS0 = null;
    private static String SWINGSUITSTATUS1 = null;
    private static String SWINGSUITSTATUS2 = null;
    /**
     * Snapshot of the stored maximum, changes per week and free maximum, taken in load. store
     * compares them with the saved values to compute quantities to return. validateObject compares
     * them with the spinners to set spMaxInventoryChange and spChangesPerWeekChange.
     */
    int prevMaxInv;
    int prevChangesPerWeek;
    int prevMaxFreeOfCharge;
    /**
     * The record currently displayed, set by mapObjectToScreen. validateObject, productSelected
     * and the listeners read it, while mapScreenToObject writes into whatever object it is passed.
     */
    WearerInventory wearerinventory;

    /**
     * True only while load calls setRedisplayFields from a dialog whose table panel class name
     * does not contain "InventoryTable". In that case setRedisplayFields keeps the wearer dates it
     * already had.
     */
    private boolean isLoad = false;
    /**
     * The wearer's own active and inactive dates. Add mode uses them as defaults, and
     * validateObject rejects a record period that starts before or ends after them.
     */
    private Date wearerDateActive = null;
    private Date wearerDateInactive = null;
    
    private JLabel lblRemark;
    private JABSStringTextField txtRemark;

    private JLabel lblInvoiceCategory;
    /**
     * Created only with the WEARERINVOICECATEGORY module, so every use checks it for null first.
     * displayAndRefreshWearerInvoiceCateg decides whether it is visible and required.
     */
    private  WearerInvoiceCategoryComboBox cmbInvoiceCategory;
    private boolean hasWEARERINVOICECATEGORY = false;
    
    private JLabel lblCredit;
    /**
     * Dispense credit, range 0 to 99, editable only with full access. In add mode it defaults to
     * the wizard credit or 0. changesPerWeekChanged copies the changes per week into it when
     * exactly three tabs are shown.
     */
    private  JABSSpinField sfCredit;

    private JLabel lblItemUsedAs;
    /**
     * Option 0 means personalized garment and option 1 means not personalized. The group is locked
     * when the record is personalized and has items in circulation.
     */
    private ABSRBBtnGroup  rbUsedAs;

    /**
     *			 START - Phase in / Phase out functionality
     * 
     */
    JTabbedPane tabbedPanel;
    //Phase In Product Panel
    JPanel phaseInProductPanel;

    /**
     * Read-only display of the phase-in record linked through PhaseOutWearerInventory, filled by
     * displayPhaseOutWearerInventory. The tab holding these fields is added only when such a link
     * is found.
     */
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

    /**
     * The wearer's dummy-for-pool flag. It is taken from the parent JWearer when there is one,
     * else from the employment's wearer. While it is set, the garment dispenser tab stays
     * disabled.
     */
    boolean dummyForPool;

    /**
     * Wizard default dispense credit, from setDefaults.
     */
    int dispenseCredit;
    /**
     * Temporary rent stop dates as loaded. In modify mode, validateObject applies its
     * not-in-the-past checks only when the dates differ from these.
     */
    Date prevTempStartDate;
    Date prevTempEndDate;

    /**
     * Cached product list entry for the current customer, product, size and finishing method.
     * sizeSelected reloads it when any key differs, and store looks it up itself while it is null.
     * plpc2 holds the same entry or, when plpc is null, the entry for the record's stored product,
     * size and finishing method at its start date; it feeds the loss charge tab.
     */
    ProductListPerCustomer plpc = null;   // reference
    ProductListPerCustomer plpc2 = null;  // prev. reference

    /**
     * CHANGESWEEKRELATEDTOMAX value. With 1, changes per week are derived as half the maximum and
     * the maximum as twice the changes plus one. With 2 they are kept equal, and with 3 they are
     * uncoupled. The boolean is true when the setting is not only its default, which lets add mode
     * overwrite even when the value drops.
     */
    int settingChangesWeekRelatedToMax;
    boolean isSettingChangesWeekRelatedToMaxFixed;

    /**
     * Replacement tab fields. mapObjectToScreen fills them from the server counts of garments
     * marked for replacement and of garments flagged, and from the record's work order.
     */
    JABSFaddingLabel titleReplacement;
    JLabel lblQtyMarkedForReplacement;
    JLabel lblQtyFlagged;
    JLabel lblReplacementWo;
    JLabel lblReplacementDate;
    JABSRedisplayField txtQtyMarkedForReplacement;
    JABSRedisplayField txtQtyFlagged;
    JABSRedisplayField txtReplacementWo;
    JABSRedisplayDate txtReplacementDate;

    /**
     * Loss charges tab fields, filled by displayLossChargeInfo and cleared by
     * emptyLossChargeInfoDisplay.
     */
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
    /**
     * Count of returned items reported by the server. Its row exists only with the
     * ROUTEASSISTANTANDROID module.
     */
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

    /**
     * Second credit row, with totals of credits that already have an invoice. The first credit row
     * sums the credits without an invoice header.
     */
    JLabel lblReturnCredited2;
    JABSRedisplayField txtQuantityCredited2;
    JABSRedisplayField txtPriceCredited2;
    JABSRedisplayField txtAmountCredited2;
/* the real credit info may be several credit rows */
    JABSRedisplayField txtInvoiceCredited2;
    JABSRedisplayDate txtDateCredited2;

    /**
     * Opens WearerInventoryCreditsDialog. It is enabled only when the record has at least one
     * credit.
     */
    JButton btnDetails;

    JPanel lossChargePanel;
    JPanel garmentDispenserPanel;

    /**
     * True after mapObjectToScreen removed the garment dispenser tab. mapScreenToObject forces the
     * pool dispenser values only while it is false.
     */
    private boolean isGarmentDispenserTabRemoved;

    /**
     * Number of weeks after the loss charge date during which the loss status reads as grace
     * period, from WEEKSLOSSGRACEPERIOD. It stays 0 when the setting cannot be read.
     */
    int settingWeeksLossGracePeriod;
    /**
     * ALLOWMODZEROCHNGPERWEEK setting. When false, an existing record with 0 changes per week has
     * its spinner locked.
     */
    boolean settingZeroChangesPerWeek;

    WearerInventoryCreditsDialog creditsDialog;

    /**
     * Set by the tab change listener. In add mode the next product action is then skipped once and
     * the flag cleared.
     */
    boolean tabChanged=false;

    /**
     * When false, productSelected returns early for a product equal to prevProductID, as long as
     * the combo holds more than one item. setRefreshProduct decides its value.
     */
    private boolean refreshProduct=true;
    /**
     * Cleared by maxInventoryChanged just before it writes changes per week. This keeps the
     * spinner's listener from pushing a new value back into the maximum; the listener sets it true
     * again afterwards.
     */
    private boolean recalculateMaxInventory = true;

    /**
     * Set by validateObject when the spinners differ from the loaded values. In modify mode with
     * CHARGEREPLACEDPRODUCT on, mapScreenToObject then clears the replacement-still-to-be-charged
     * date.
     */
    private boolean spChangesPerWeekChange = false;
    private boolean spMaxInventoryChange = false;

    /**
     * ALLOWCHANGEINVENTORYSIZE setting. With 0, validateObject refuses a size change while
     * garments are in use or work orders are open. With any other value, only open work orders
     * block it.
     */
    private int allowchangeinvSize;
    /**
     * ALLOWEMBLEM setting. 0 loads the customer's full template list; 1 limits the list to the one
     * template the server proposes.
     */
    private int allowEmblem;
    /**
     * Product whose sizes are loaded in cmbSizeDefinition. refreshSizeCombo reloads only when the
     * requested product differs, and -1 forces the next reload.
     */
    private long curProdIDForSizeRefresh = -1;
    /**
     * Advice dialog shown by store when the maximums no longer match the unique items in use. Each
     * time a new instance replaces the previous one.
     */
    FlagReturnItemsDlg flagReturnItemsDlg;
    // for the WEARERGARMENTSBUDGET module
    private boolean hasWearerGamentsBudget;
    /**
     * Customer ID last seen by setRedisplayFields. A different customer sets refreshsizes, so the
     * size combo reloads even for the same product.
     */
    private long prevCustomer = -1;
    private boolean refreshsizes=false;
    /**
     * Customer shown last by mapObjectToScreen. The merchandise product list is reloaded only when
     * the customer ID changes.
     */
    private Customer previousCustomer;

    /**
     * Phase-out/phase-in pair built by validateObject when a product conversion applies. create
     * then uses the conversion-aware server call.
     */
    protected DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory;

    /**
     * CHARGEREPLACEDPRODUCT setting. It stays false when the setting cannot be read.
     */
    private boolean chargeReplacedProduct;
    /**
     * True while the invoice category still has to be chosen. During that time setSomethingChanged
     * keeps the save buttons enabled.
     */
    private boolean setICChanged = false;
    /**
     * Set by either temporary rent stop date listener and reset at the end of mapObjectToScreen.
     * When set, mapScreenToObject resets the item that deactivated the rent stop to -1.
     */
    private boolean temporaryRentDatesChanged = false;
    /**
     * CONTRACTPO module flag. The purchase order checkbox and combos are created and placed only
     * when it is true, so other code checks it before touching them.
     */
    private boolean hasContractPo;

    private JLabel lblPurchaseOrderNumber;
    private JABSCheckBox cbSpecificPurchaseOrderNumber;
    private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
    private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;
    /**
     * ALLOWSEASONWEARERFUNCTION and ALLOWFMWEARERFUNCTION settings. Non-zero values let the wizard
     * preset season and finishing method and lock them according to their change modes.
     */
    private int allowSeasonWearerFunction;
    private int allowFMWearerFunction;

    /**
     * Wizard default finishing method and season, with their change modes, from setDefaults. They
     * are compared with the current selections in the wizard branches of refreshSizeCombo,
     * sizeSelected and finishingMethodSelected.
     */
    private long fmID = -1;
    private int fmChangeMode = 0;

    private long seasonID = -1;
    private int seasonChangeMode = 0;
    /**
     * ROUTEASSISTANTANDROID module flag, read in initializeLossChargesTab. It adds the
     * returned-in-transit row and count.
     */
    private boolean hasRaAndroidModule;
    /**
     * AMMCUSTOM module flag. With it, maxInventoryChanged overwrites changes per week only when
     * the setting is fixed or the maximum rose.
     */
    private boolean hasModuleAMMCUSTOM;
    
    /**
     * Last values seen by the two spinner listeners. They are passed as the previous value to
     * maxInventoryChanged and changesPerWeekChanged.
     */
    private int oldSpMaxInventory;
    private int oldChangesPerWeek;
    
    /**
     * Starts with an empty WearerInventory, then reads the settings and modules that steer this
     * form. Every read falls back to a default when the server call fails, so a setting error
     * never stops construction.
     */
    public JWearerInventory() {
        setCurrentObject(new WearerInventory());

        try {
             // Both the value and whether it is only the default are read. The second decides
             // whether add mode may overwrite changes per week when the maximum drops.
             settingChangesWeekRelatedToMax = ProxyAppServer.getInstance().getIntegerSettingValue("CHANGESWEEKRELATEDTOMAX");
             isSettingChangesWeekRelatedToMaxFixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("CHANGESWEEKRELATEDTOMAX");

        } catch (Exception e) { ExceptionHandler.handle(e); }

        // Defaults to true before the read and again after a failing read, so zero changes per
        // week stay editable unless the setting says otherwise.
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

        allowchangeinvSize=0;
        // Check for 'Allow change inventory size' setting (a.k.a. 'Restricting Increase
        // Only of Inventory Size')
        try{
          // 0 blocks inventory size changes while garments are in use; see validateObject.
          allowchangeinvSize = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCHANGEINVENTORYSIZE");
        }
        catch(Exception exc){
             allowchangeinvSize=0;
             ExceptionHandler.handle(exc);
        }
        allowEmblem=0;
          try{
           allowEmblem = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWEMBLEM");
          }
          catch(Exception exc){ExceptionHandler.handle(exc);}

          // Check the WEARERGARMENTSBUDGET module
          try {
            // A failing lookup turns the WEARERGARMENTSBUDGET handling off without a message;
            // checkProductListPerCustomer reads this flag.
            hasWearerGamentsBudget = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                "WEARERGARMENTSBUDGET");
          } catch (Exception e) {
            hasWearerGamentsBudget = false;
          }
          chargeReplacedProduct = false;
          try {
            chargeReplacedProduct = ProxyAppServer.getInstance().
                getBooleanSettingValue("CHARGEREPLACEDPRODUCT");
          }
          catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error getting system setting CHARGEREPLACEDPRODUCT");
          }
          
          try {
            // Errors are only logged, and the feature is switched off with 0.
            allowSeasonWearerFunction = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWSEASONWEARERFUNCTION");
          }
          catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            allowSeasonWearerFunction=0;
          }
          
          try {
            allowFMWearerFunction = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWFMWEARERFUNCTION");
          }
          catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            allowFMWearerFunction=0;
          }        
        
          try{
            // A failing lookup turns the AMMCUSTOM behaviour in maxInventoryChanged off.
            hasModuleAMMCUSTOM = ProxyAppServer.getInstance().hasModule(ABSSettings.
                getCurrentBusinessUnit().getPlant().getCode(), "AMMCUSTOM");         
          }
          catch(Exception e){
            hasModuleAMMCUSTOM =false;
          }
        }

    /**
     * Changes only this form's flag and mirrors it on the parent's save and exit buttons. A false
     * value leaves the buttons on while setICChanged is true, so a record whose invoice category
     * still has to be chosen stays saveable. Only when setICChanged is false does it also clear
     * the external-change flag.
     */
    @Override
	public void setSomethingChanged(boolean somethingChanged){
        super.setOnlySomethingChanged(somethingChanged);
        if(super.getParentDataEntryForm() != null) {
            if (somethingChanged){
                super.getParentDataEntryForm().enableSaveExitButtons(true);
            }
            else if (!setICChanged) {
                // allows to reset the external flag to false, only if ICChanged flag=false.
                super.getParentDataEntryForm().enableSaveExitButtons(false);
                super.setExternalDataChanged(false);
            }
        }
    }

    /**
     * Fills every field from the record. Add mode resets the fields to plain or wizard defaults
     * and returns early. Other modes select the stored product, size, finishing method, season,
     * grade, modifications, emblem and quantities, rebuild the optional dispenser, loss charge and
     * phase-in tabs, and load replacement counts and purchase order data.
     */
    protected void mapObjectToScreen(PersistentObject po)
    {
        boolean addMode;
        // Resetting the loaded size product forces refreshSizeCombo to reload for whatever product
        // is selected next.
        curProdIDForSizeRefresh = -1;
        wearerinventory = (WearerInventory) po;
        // Drop the cached product list entry so sizeSelected loads a fresh one for this record.
        plpc = null;
        if (wearerinventory == null)
            return;
        // Clear the previous selection IDs so the selections below count as fresh loads. They are
        // set again after each combo is filled, except in duplicate mode.
        prevProductID = -1;
        prevSizeID = -1;
        prevFinishingMethodID = -1;
        prevDateInactive = null;
        firstTime = true;

        // Remove any orange marking left from the record shown before.
        for(int i=0; i<3; i++){
            cmbModification[i].setNeedsColoring(false);
        }
        // Mode 6 is handled like add mode here, as in refreshSizeCombo and productSelected.
        addMode = (getMode()==MODE_ADD || getMode()==6);
        sfCredit.setEnabled(getAccessLevel()==ACCESS_FULL);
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
            // Reload the product list only when the customer differs from the one shown last,
            // which avoids a server round trip for the same customer.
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
        // ALLOWEMBLEM 0 loads the customer's full template list. ALLOWEMBLEM 1 with a product uses
        // only the server's proposed template through updateEmblem. Otherwise, with a saved
        // customer and no product, the full list is loaded again.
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
        cmbEmblem.setEnabled(cmbEmblem.getModel().getSize() != 0 && getAccessLevel() != ACCESS_READ_ONLY);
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
        // The parent JWearer wins over the employment's wearer for the pool flag. With neither,
        // the previous value stays.
        if (getParentPresObj()!=null) dummyForPool=((JWearer)getParentPresObj()).getDummyForPool();
        else if (wearerEmployment!=null && wearerEmployment.getWearer()!=null) dummyForPool=wearerEmployment.getWearer().isDummyForPool();
        // In add mode with a fixed setting of 1 or 2, changes per week are locked because they are
        // derived from the maximum. Outside add mode, setting 2 always locks them. Otherwise only
        // read-only access locks them.
        if ((settingChangesWeekRelatedToMax == 1 || settingChangesWeekRelatedToMax == 2) && isSettingChangesWeekRelatedToMaxFixed && addMode)
            spChangesPerWeek.setEnabled(false);
        else if (!addMode && settingChangesWeekRelatedToMax == 2)
            spChangesPerWeek.setEnabled(false);
        else
            spChangesPerWeek.setEnabled((getAccessLevel()!=ACCESS_READ_ONLY));
        // Shows the invoice category for the record's product, or for -1 when the record has none.
        // This may set setICChanged when the record has no category yet.
        displayAndRefreshWearerInvoiceCateg(wearerinventory.getWearerInvoiceCategory(), wearerinventory.getProduct()!=null?wearerinventory.getProduct().getID():-1 );
        int selIndex = -1;
        // Remember the selected tab, since tabs are removed and added further down; it is restored
        // at the end.
        selIndex = tabbedPanel.getSelectedIndex();
        if (getMode()==MODE_ADD)
        {
            // Add mode: clear every dependent combo and set defaults, then return early. The rest
            // of the method serves only existing or duplicated records.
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
            // Wizard with a product: reset the previous IDs and force refreshes so productSelected
            // does not stop at its same-product check, then mark the form changed.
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
            // Wizard template: it is loaded by ID. With ALLOWEMBLEM 1 the combo list becomes just
            // this template, or empty when the load failed.
            if (isWizard && templateID>0)
            {
                EmblemTemplate et= null;
                try
                {
                    et = ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplate(templateID);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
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

            // Record defaults come first, then the wizard or plain quantities: maximum putInUse or
            // 1, and changes per week changesPerWeek or 1.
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
            // Passing -1 as the old value makes maxInventoryChanged skip both of its branches, so
            // no changes per week are derived here.
            maxInventoryChanged(spMaxInventory.getIntValue(),-1);
            // Setting changes per week fires its listener, which in add mode can raise the
            // maximum; for example, setting 1 with 2 changes gives 2*2+1 = 5. The wizard's
            // quantity is therefore written back afterwards.
            if (isWizard && spMaxInventory.getIntValue()!=putInUse)
                spMaxInventory.setIntValue(putInUse);
            // The start date is the wearer's start date when that lies after today, otherwise
            // today. The end date follows the wearer's end date or stays empty.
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
            // Wizard prices are copied into new WearerInvPrice rows flagged 'I' and parented to
            // this record, so the static defaults are never shared by two records. Rent
            // specification 6 clears all wizard prices.
            if (isWizard)
            {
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
            // Loading is done, so from here on changes per week trigger price lookups.
            firstTime = false;
            // With rent specification 6 the price is not edited here; otherwise only full access
            // may edit it.
            if (customer.getGarmentRentSpecification()==6)
                txtPrice.setEnabled(false);
            else
                txtPrice.setEnabled(getAccessLevel()==ACCESS_FULL);
            txtRemark.setText("");
            if (isWizard)
                sfCredit.setIntValue(dispenseCredit);
            else
                sfCredit.setIntValue(0);
            // Default used as personalized
            rbUsedAs.setSelectedValue(0);
            cmbProduct.getEditor().getEditorComponent().requestFocus();
            // Baseline for the changes-per-week listener, so the next edit compares against the
            // value just set.
            oldChangesPerWeek = spChangesPerWeek.getIntValue();
            emptyLossChargeInfoDisplay();
            emptyReplacementInfoDisplay();
            tabChanged = false;
            // Index 3 is the garment dispenser tab in the order initialize adds the tabs. It is
            // enabled only when the employment has a dispenser and the wearer is not a dummy for
            // pool.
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
        } else if(getMode()==MODE_DUPLICATE){
            emptyLossChargeInfoDisplay();
            emptyReplacementInfoDisplay();
            wearerinventory.setReturnedQty(0);
            if (wearerinventory.getSwingSuitStatus()==2) wearerinventory.setSwingSuitStatus((short)1);
        }

        // Existing records get flag 'X' and new or duplicated ones get 'I', the same flags create
        // and store use.
        if (wearerinventory.getID()>0)
            wearerinventory.setDbFlag('X');
        else
            wearerinventory.setDbFlag('I');
        if (wearerinventory.getProduct()!=null)
        {
            // Selecting the product fires the combo listener, which may set prevProductID.
            // Restoring -1 keeps productSelected from treating the product as already processed.
            long oldPrevProductID = prevProductID;
            cmbProduct.refreshExtraObjectAndSelect(wearerinventory.getProduct());
            if (oldPrevProductID==-1) prevProductID = -1;
            refreshProduct = true;
            productSelected();
            // In duplicate mode the previous IDs stay -1, so validateObject sees the selections as
            // new rather than as changes that need checks on items in use.
            if (getMode()!=MODE_DUPLICATE) prevProductID = wearerinventory.getProduct().getID();
        }
        // Sizes are loaded for the record's product before the stored size is selected; the stored
        // size is added when it is not in the list.
        if (wearerinventory.getSizeDefinition()!=null)
        {
            refreshSizeCombo(wearerinventory.getProduct().getID());
            SizeDefinition sizeDefinition = wearerinventory.getSizeDefinition();
            wearerinventory.getProduct();
            cmbSizeDefinition.refreshExtraObjectAndSelect(sizeDefinition);
            if (getMode()!=MODE_DUPLICATE) prevSizeID = wearerinventory.getSizeDefinition().getID();
        }
        if (wearerinventory.getFinishingMethod()!=null)
        {
            // Finishing methods are checked for the customer, product and size (-1 without a size)
            // before the stored method is selected. finishingMethodSelected then fills seasons and
            // the emblem.
            cmbFinishingMethod.refreshAndCheckFmIsValid(customer.getID(),wearerinventory.getProduct().getID(),wearerinventory.getSizeDefinition()!=null?wearerinventory.getSizeDefinition().getID():-1);
            cmbFinishingMethod.refreshExtraObjectAndSelect(wearerinventory.getFinishingMethod());
            finishingMethodSelected();
            if (getMode()!=MODE_DUPLICATE) prevFinishingMethodID = wearerinventory.getFinishingMethod().getID();
        }
        cmbSeason.setSelectedItem(wearerinventory.getSeason());
        if (wearerinventory.getSpecialGrade()!=null)
        {
            cbSpecialGrade.setSelected(true);
            cmbQualityGrade.setSelectedItem(wearerinventory.getSpecialGrade());
            cmbQualityGrade.setEnabled(getAccessLevel()!=ACCESS_READ_ONLY);
        } else
        {
            cbSpecialGrade.setSelected(false);
            cmbQualityGrade.setSelectedItem(null);
            cmbQualityGrade.setEnabled(false);
        }
        // Stored modifications use sequence numbers 1 to 3, which map to combo slots 0 to 2.
        for (int i=0; i<3; i++)
        {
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
            // Static copies of the loaded limits, used later by hasOutstandingWO.
            spMaxInventory.setIntValue(wearerinventory.getMaxInventory());
            maxInventory = wearerinventory.getMaxInventory();
            txtFreeOfChargerQty.setText(String.valueOf(wearerinventory.getFreeOfChargerQty()));
            txtCircInventory.setText(String.valueOf(wearerinventory.getCircInventory()));
            spChangesPerWeek.setIntValue(wearerinventory.getChangesPerWeek());
            spMaxFreeCharge.setIntValue(wearerinventory.getMaxFreeOfCharge());
            maxFreeOfCharge = wearerinventory.getMaxFreeOfCharge();
            // Same -1 guard as in add mode. The changes spinner's listener may still have moved
            // the maximum, so the stored maximum is written back when it differs.
            maxInventoryChanged(spMaxInventory.getIntValue(),-1);

            if (spMaxInventory.getIntValue()!=wearerinventory.getMaxInventory())
                spMaxInventory.setIntValue(wearerinventory.getMaxInventory());
            dfDateActive.setDate(wearerinventory.getDateActive());
            dfDateInactive.setDate(wearerinventory.getDateInActive());
            prevDateInactive = wearerinventory.getDateInActive();
            // Status 0 and 1 each have their own text; any other value shows the status 2 text.
            if (wearerinventory.getSwingSuitStatus()==0)
                txtSwingSuitStatus.setText(SWINGSUITSTATUS0);
            else if (wearerinventory.getSwingSuitStatus()==1)
                txtSwingSuitStatus.setText(SWINGSUITSTATUS1);
            else
                txtSwingSuitStatus.setText(SWINGSUITSTATUS2);
            txtQtyReturnedDecrease.setText(String.valueOf(wearerinventory.getQtyToBeReturnedDecreaseMax()));
            dfTempRSStartDate.setDate(wearerinventory.getTemporaryRentStopStartDate());
            dfTempRSEndDate.setDate(wearerinventory.getTemporaryRentStopEndDate());
            // Enables or clears the temporary rent stop fields and the modification combos
            // according to plpc.
            checkProductListPerCustomer();
            txtRemark.setText(wearerinventory.getRemark());
            sfCredit.setIntValue(wearerinventory.getDispenseCredit());
            // 0 = used as personalized garment
            rbUsedAs.setSelectedValue(wearerinventory.isPersonalizedGarment()?0:1);
            // A personalized record with garments in circulation cannot be switched to
            // non-personalized here.
            if (wearerinventory.getCircInventory()>0 && wearerinventory.isPersonalizedGarment())
            {
                rbUsedAs.setEnabled(false);
            }else
                rbUsedAs.setEnabled((getAccessLevel()!=ACCESS_READ_ONLY));
        }

        txtPrice.setCustomer(customer);
        if (getMode() == MODE_MODIFY)
        {
            currentObject = wearerinventory;
        }
        // Saved records reload their prices through the field unless rent specification 6 applies.
        // Unsaved records get this record as parent and its own price list.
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
        // Remove price rows whose wearer inventory ID differs from this record, such as rows left
        // from a previously shown record. Rows without a wearer inventory stay.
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
        if (getAccessLevel() == ACCESS_READ_ONLY)
        {
            for (int i=0; i<3; i++)
                cmbModification[i].setEnabled(false);
            txtPrice.setEnabled(false);
            cmbQualityGrade.setEnabled(false);
            cbSpecialGrade.setEnabled(false);
        }

        // Duplicate: every price row is marked 'I' so the copy inserts its own rows. When the
        // record carries no rows, they are fetched from the server for the original ID and
        // attached to both the record and the field; a failure leaves the prices empty.
        if (getMode() == MODE_DUPLICATE)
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

        // Rent specification 6 shows the record's actual price read-only.
        if (customer!=null && customer.getGarmentRentSpecification()==6)
        {
            txtPrice.setEnabled(false);
            txtPrice.setPersistentObject(wearerinventory.getActualPrice());
        }else
            txtPrice.setEnabled(getAccessLevel()==ACCESS_FULL);
        // Replacement counts exist only for saved records outside add and duplicate mode. Element
        // 0 of the server result is the number marked for replacement and element 1 the number
        // flagged.
        if( getMode()!=MODE_ADD && getMode() != MODE_DUPLICATE && wearerinventory.getID()>0 )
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
                     // A work order number above 0 is shown with its entry date; otherwise the
                     // text <Multiple> is shown without a date.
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
            // With ALLOWMODZEROCHNGPERWEEK off, a saved record with 0 changes per week keeps that
            // value.
            if (!settingZeroChangesPerWeek && spChangesPerWeek.getIntValue()==0)
                spChangesPerWeek.setEnabled(false);
        } else
        {
          txtQtyMarkedForReplacement.setText("");
          txtQtyFlagged.setText("");
          txtReplacementWo.setText("");
          txtReplacementDate.setText("");
        }
        // Remove the dispenser and loss tabs so they can be added back in the right order below.
        // Index 3 is the fallback position, which the loss tab also takes once the dispenser tab
        // before it is gone.
        if (existsTabTitle(res.getString("tabGarmentDispenser")) && existsTabTitle(res.getString("tabLossCharges")))
        {
            int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));
            tabbedPanel.removeTabAt((idxTabGarmentDispenser>-1)?idxTabGarmentDispenser:3);
            int idxTabLossCharges = getTabNoForTitle(res.getString("tabLossCharges"));
            tabbedPanel.removeTabAt((idxTabLossCharges>-1)?idxTabLossCharges:3);
            isGarmentDispenserTabRemoved = true;
        }
        // Only the dispenser tab is present, so it is removed as well.
        if (existsTabTitle(res.getString("tabGarmentDispenser")))
        {
            int idxTabGarmentDispenser = getTabNoForTitle(res.getString("tabGarmentDispenser"));
            tabbedPanel.removeTabAt((idxTabGarmentDispenser>-1)?idxTabGarmentDispenser:3);
            isGarmentDispenserTabRemoved = true;
        }
 // Base frame size, made 25 pixels taller when the free inventory rows are shown.
 if (getParentFrame()!= null) {
            getParentFrame().setSize(650,470 + (allowFreeInv?25:0));
        }
        // Without the KUA modules and with no dispenser for this customer, only the loss tab may
        // come back. Otherwise the dispenser tab is added first, then the loss tab when
        // displayLossCharges allows it.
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
                // Five tabs means the dispenser tab sits at index 3, right after modifications,
                // miscellaneous and replacement.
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
                // Both optional tabs are shown, so the larger frame size is used.
                if (getParentFrame()!= null) {
                    getParentFrame().setSize(700,495 + (allowFreeInv?25:0));
                }
            } else
            {
                // No loss tab: the dispenser tab is enabled wherever it ended up, using the same
                // employment and pool rule.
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

        // Whether this record has a phase-out link decides whether the phase-in tab is shown. A
        // failed load is treated as no link.
        PhaseOutWearerInventory phaseoutwearerinventory = null;
        try{
            phaseoutwearerinventory = (PhaseOutWearerInventory)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(wearerinventory.getID(),PhaseOutWearerInventory.class,false);
        }catch(Exception ex){}

        if(phaseoutwearerinventory != null){
            tabbedPanel.addTab(res.getString("tabPhaseInProduct"),phaseInProductPanel);
        }
        else{
            if (existsTabTitle(res.getString("tabPhaseInProduct")))
            {
                int idxTabPhaseInProduct = getTabNoForTitle(res.getString("tabPhaseInProduct"));
                // Index 0 is never removed, so the modifications tab always stays.
                if(idxTabPhaseInProduct > 0)
                    tabbedPanel.removeTabAt(idxTabPhaseInProduct);
                isGarmentDispenserTabRemoved = true;
            }
        }

        // Fills the phase-in fields, or clears them when there is no link.
        displayPhaseOutWearerInventory(phaseoutwearerinventory);

        firstTime = false;
        // Baseline for the changes listener, taken after all programmatic changes above.
        oldChangesPerWeek = spChangesPerWeek.getIntValue();
        // Restore the tab selected before the rebuild if it still exists, else select the first
        // tab.
        if (selIndex>-1 && tabbedPanel.getTabCount()>selIndex)
            tabbedPanel.setSelectedIndex(selIndex);
        else
            tabbedPanel.setSelectedIndex(0);

        // Dates set while loading do not count as user changes to the rent stop.
        temporaryRentDatesChanged = false;
        // Purchase order state: the checkbox follows whether a PO is stored, then the PO combo and
        // the line combo are refreshed and selected in that order, since the lines depend on the
        // PO.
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

    /**
     * Returns true only when the size is marked as defined per product and the server's product
     * size for this product and size is active. A server error is reported and gives false.
     */
    private boolean isActiveProductSizeDefined(SizeDefinition sizeDefinition, Product prod) {
        if (sizeDefinition.isProductSizeDefined()) {
            try {
				ProductSize ps = ProxyAppServer.getInstance().getContractMgr().getProductSize(prod.getID(), sizeDefinition.getID());
				return ps.isActive();
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
				return false;
			}
        }
        return false;
    }	

	/**
	 * Finds the first standard inventory with the given product, wearer function and finishing
	 * method and returns whether its finishing method change mode is 0. With no match it returns
	 * true.
	 */
	private boolean enableFm(ArrayList<StandardInventory> standardInventories, long productID, long fmID, long wearerFunctionID) {
		for (StandardInventory si : standardInventories) {
			if (si.getProduct() != null && si.getProduct().getID() == productID && si.getWearerFunction() != null && si.getWearerFunction().getID() == wearerFunctionID) {
				if (si.getFinishingMethod() != null && si.getFinishingMethod().getID() == fmID) {
					return si.getFmChangeMode() == 0;
				}
			}
		}
		return true;
	}

	/**
	 * Same search as enableFm, but for the season: the first entry with this product, wearer
	 * function and season decides through its season change mode being 0. With no match it returns
	 * true.
	 */
	private boolean enableSeason(ArrayList<StandardInventory> standardInventories, long productID, long seasonID, long wearerFunctionID) {
		for (StandardInventory si : standardInventories) {
			if (si.getProduct().getID() == productID && si.getWearerFunction().getID() == wearerFunctionID) {
				if(si.getSeason() != null && si.getSeason().getID() == seasonID) {
					return si.getSeasonChangeMode() == 0;
				}
			}
		}
		return true;
	}
    
	
	/**
	 * Copies the values on the screen into the given wearer inventory.
	 *
	 * @param po the wearer inventory in which the values are set
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// The database flag becomes 'I' in add mode and 'X' whenever the employment is saved, with
		// 'X' winning. The rent stop end date is normalised, and pool dispenser and price special
		// cases are applied.
		WearerInventory wearerinventory = (WearerInventory) po;
		wearerinventory.setWearerEmployment(wearerEmployment);
		
		// Only a visible invoice category combo is read; when it is hidden or absent, the category
		// is cleared.
		if (cmbInvoiceCategory != null && cmbInvoiceCategory.isVisible()){
		  wearerinventory.setWearerInvoiceCategory((WearerInvoiceCategory)cmbInvoiceCategory.getSelectedItem());
		}else{
			wearerinventory.setWearerInvoiceCategory(null);
		}
		
		// Add mode starts with 'I', but a saved employment switches the flag to 'X' whatever the
		// mode.
		if(getMode() == MODE_ADD)
			wearerinventory.setDbFlag('I');
		
		if(wearerEmployment != null && wearerEmployment.getID() > 0) {
			wearerinventory.setDbFlag('X');
		}

		// Product, size and finishing method are written together and only when a product is
		// chosen, so an empty product combo leaves the stored values.
		if (cmbProduct.getSelectedItem() != null) {
			wearerinventory.setProduct((Product) cmbProduct.getSelectedItem());
			wearerinventory.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
			wearerinventory.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
		}
		wearerinventory.setSeason((Season) cmbSeason.getSelectedItem());
		// Also keeps the grade combo's enabled state in step with the checkbox.
		if(cbSpecialGrade.isSelected()) {
			wearerinventory.setSpecialGrade((QualityGrade)cmbQualityGrade.getSelectedItem());
			cmbQualityGrade.setEnabled(getAccessLevel() != ACCESS_READ_ONLY);
		} else {
			wearerinventory.setSpecialGrade(null);
			cmbQualityGrade.setEnabled(false);
		}
		wearerinventory.setAllModifications(getModificationsList());
		wearerinventory.setEmblemTemplate((EmblemTemplate)cmbEmblem.getSelectedItem());
		wearerinventory.setMaxInventory(spMaxInventory.getIntValue());
		wearerinventory.setChangesPerWeek(spChangesPerWeek.getIntValue());
		// These redisplay texts must hold integers, which mapObjectToScreen ensures.
		wearerinventory.setFreeOfChargerQty(Integer.parseInt(txtFreeOfChargerQty.getText()));
		wearerinventory.setMaxFreeOfCharge(spMaxFreeCharge.getIntValue());
		wearerinventory.setCircInventory(Integer.parseInt(txtCircInventory.getText()));
		wearerinventory.setDefaultPrices(txtPrice.getAllPrices());
		// For rent specification 6 in modify mode, the record keeps the actual price it already
		// has.
		if(!(customer != null && customer.getGarmentRentSpecification() == 6 && getMode() == MODE_MODIFY)){
			wearerinventory.setActualPrice(txtPrice.getPersistentObject());
		}
		wearerinventory.setDateActive(dfDateActive.getSQLDate());
		wearerinventory.setDateInActive(dfDateInactive.getSQLDate());
		
		wearerinventory.setRemark(txtRemark.getText());
		wearerinventory.setDispenseCredit(sfCredit.getIntValue());
		
		wearerinventory.setPersonalizedGarment(this.rbUsedAs.getSelectedValue() == 0);
		
		// New inventory for a dummy pool wearer with a garment dispenser gets credit 1 and is not
		// personalized, overriding the dispenser tab values.
		if(getMode() == MODE_ADD && !isGarmentDispenserTabRemoved && wearerEmployment.getGarmentDispenser() != null && dummyForPool){
			wearerinventory.setDispenseCredit(1);
			wearerinventory.setPersonalizedGarment(false);
		}

		if(getMode() == MODE_MODIFY && chargeReplacedProduct && 
		  (spMaxInventoryChange || spChangesPerWeekChange))
			    // if the maximum inventory or changes per week value changed, reset replStillToBeCharged date
				wearerinventory.setReplStillToBeCharged(null);
		
		// A user edit of the rent stop dates detaches the item that ended the previous rent stop,
		// using -1 for no item.
		if (temporaryRentDatesChanged){
		   wearerinventory.setRentStopDeactivatedByItem_ID(-1L);
		}
		
		// End date rules: billing method 5 drops the end date, and a start without an end becomes
		// open-ended with the ABS maximum date. When both are empty nothing is set; otherwise the
		// entered end date stays.
		Date tempRSStartDate = dfTempRSStartDate.getSQLDate();
		Date tempRSEndDate = dfTempRSEndDate.getSQLDate();
		
		if (plpc != null && plpc.getBillingMethod() == 5){   
		  tempRSEndDate = null;
		}else if (tempRSStartDate != null && tempRSEndDate == null){
		  tempRSEndDate = ABSUtil.getABSMaxDate();
		}else if (tempRSStartDate == null && tempRSEndDate == null){
		  tempRSEndDate = null;
		}
		
		wearerinventory.setTemporaryRentStopStartDate(tempRSStartDate);
		wearerinventory.setTemporaryRentStopEndDate(tempRSEndDate);
		
		// PO and line are written only with the CONTRACTPO module, since the combos exist only
		// then.
		if (hasContractPo){
			wearerinventory.setContractPurchaseOrder((ContractPurchaseOrder)cmbPurchaseOrderNumber.getSelectedItem());
			wearerinventory.setContractPurchaseOrderLine((ContractPurchaseOrderLine)cmbPurchaseOrderLine.getSelectedItem());
		}

	}
	
	/**
	 * Loads a saved record together with its employment and refreshes the redisplay fields. For an
	 * ID of 0 or less, the current object is returned unchanged.
	 */
	public PersistentObject load(long oID) throws Exception {
		if (oID > 0) {
			WearerInventory wi = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventoryAndEmployment(oID);
			WearerEmployment we = wi.getWearerEmployment();

			// Dialogs whose table panel class name contains "InventoryTable" refresh the wearer
			// dates from this employment; other dialogs keep the dates already known.
			if (((JDataEntryDialog) this.getParentDataEntryForm()).getTablePanel().getClass().getName().indexOf("InventoryTable") > 0) {
				isLoad = false;
			} else {
				isLoad = true;
			}
			// When the parent wearer form has no dispenser selected, the loaded employment's
			// dispenser is dropped, which keeps the dispenser tab disabled.
			if (((JWearer)getParentPresObj()) != null && 
				((JWearer)getParentPresObj()).getSelectedGarmentDispenser() == null){
				we.setGarmentDispenser(null);
			}
			setRedisplayFields(customer, we);
			isLoad = false;
			
			// Snapshot of the stored values that store and validateObject compare against after
			// editing.
			prevMaxInv = wi.getMaxInventory();
			prevChangesPerWeek = wi.getChangesPerWeek(); 
			prevMaxFreeOfCharge = wi.getMaxFreeOfCharge();
			
			prevTempStartDate = wi.getTemporaryRentStopStartDate();
			prevTempEndDate = wi.getTemporaryRentStopEndDate();
			
			return wi;
		} else {
			isLoad = false;
		}

		return getCurrentObject();
	}

  /**
   * Saves a changed record. New records, or records of an unsaved employment, are only flagged
   * 'I'. Saved records get their quantities to return recalculated and flags on unique items
   * attached or removed, possibly after FlagReturnItemsDlg. They are then updated on the server
   * while continueUpdate is still true.
   */
  public void store() throws Exception
  {
    WearerInventory wi = (WearerInventory) getCurrentObject();
    // A record without an end date, or with the ABS maximum end date, is not closed, so any loss
    // charge date and invoice line are dropped.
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
        // Reactivation of a lost record: the server updates the no-charge-loss state. Errors are
        // only logged, so the save goes on.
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

      // Maximum lowered below the quantity in circulation: the surplus is to be returned. For
      // example, a maximum lowered from 6 to 4 with 5 in circulation gives 1.
      if ((prevMaxInv > wi.getMaxInventory())
          && (wi.getMaxInventory() < wi.getCircInventory()))
      {
        //flag mee
        wi.setQtyToBeReturnedDecreaseMax(wi.getCircInventory() - wi.getMaxInventory());
      }
      // Maximum raised while items were still to be returned: the outstanding quantity shrinks and
      // never drops below 0. For example, circulation 5 with a new maximum of 4 gives 1, and a new
      // maximum of 6 gives 0.
      if ((prevMaxInv < wi.getMaxInventory())
          && wi.getQtyToBeReturnedDecreaseMax() > 0)
      {
        wi.setQtyToBeReturnedDecreaseMax(wi.getCircInventory() - wi.getMaxInventory());
        if (wi.getQtyToBeReturnedDecreaseMax() < 0)
        {
          wi.setQtyToBeReturnedDecreaseMax(0);
        }
      }
      // The same two rules apply to the free-of-charge maximum and quantity.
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
      // The default is to update; the advice dialog may clear continueUpdate.
      wi.setRemove(0);
      wi.setContinueUpdate(true);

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

      // Item-level reconciliation runs only for product list entries coded uniquely and for
      // records still active after today.
      if (//unique iets
          plpc != null
          && plpc.isCodeUniquely()
          && (wi.getDateInActive() == null || ABSUtil.compareSQLDates(wi.getDateInActive(), currentDate) > 0))
      {
        // Surplus in use over the new limits; for example, 5 in circulation with maximum 3 gives
        // 2. Free garments have their own surplus.
        int difference = wi.getCircInventory() - wi.getMaxInventory();
        int differenceFree = wi.getFreeOfChargerQty() - wi.getMaxFreeOfCharge();
        if (difference > 0 || differenceFree > 0)
        {
          //er zijn wellicht te veel artikelen in gebruik voor dit wearerproduct
          int items = 0;
          long itemsWithFlagReplacement = 0;
          int itemsCustomerOwned = 0;
          // Counts per category: unique items carrying flag 7, items with either replacement flag,
          // and customer-owned items, first for normal and then for free garments. A server error
          // leaves the counts at 0.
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
          // 0 means the advice dialog has not been answered yet for this record.
          int wiSelectFlagReturn = wi.getSelectFlagReturn(); //is 0 als scherm niet tevoorschijn is komen
          // The surplus exceeds what is already flagged, marked for replacement or customer owned,
          // so more items must be flagged. For example, a surplus of 3 with 1 flagged and nothing
          // else gives 3 - 1 = 2 still to be returned.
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
            // If nothing has been chosen yet: with both limits at 0 or below, every item is to be
            // returned without asking (value 2); otherwise FlagReturnItemsDlg lets the user
            // decide.
            if (wiSelectFlagReturn < 1)
            //allemaal laten fixeren
            {
              if (flagReturnItemsDlg != null)
              {
                flagReturnItemsDlg = null;
              }
              if (wi.getMaxInventory() <= 0 && wi.getMaxFreeOfCharge() <= 0)
              {
                wi.setSelectFlagReturn(2);
              }
              else //laat adviesscherm zien
              {
                flagReturnItemsDlg = new FlagReturnItemsDlg(this.getParentFrame(), wi);
                // Tells the dialog whether either limit differs from the loaded value.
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
            // Unless the choice is 1, the server attaches flags to the surplus items and the
            // outstanding quantity is reset to 0.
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
            // Screen edits still pending have to be saved even if the dialog stopped the update.
            if (isSomethingChanged())
            {
              wi.setContinueUpdate(true);
            }
          }

          // Exactly as many items are flagged as the surplus, so nothing more is to be returned.
          if (difference == items)
          {
            wi.setQtyToBeReturnedDecreaseMax(0);
          }
          if (differenceFree == itemsFree)
          {
            wi.setQtyToBeReturnedDecreaseFree(0);
          }
          // The surplus is positive but smaller than the flagged count. For example, a surplus of
          // 1 with 3 flagged gives 3 - 1 = 2 as the outstanding quantity.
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
              // Anonymous subclass whose getRemoveFlag returns true, used in this branch where the
              // flagged items exceed the surplus.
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
            // Unless the choice is 1, the server call runs with true as its second argument for
            // the surplus, and the outstanding quantity goes to 0.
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

          // The limit now covers every item in use but flagged items remain, so the server call
          // with true runs and the outstanding quantity is reset.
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
      // The server update runs only while continueUpdate is true. The advice dialog can switch it
      // off, and pending edits set it back on above.
      if (wi.isContinueUpdate())
      {
        ProxyAppServer.getInstance().getGarmentMgr().updateWearerInventory(wi);
      }

      // For product lists not coded per item, the server gets the amount by which the maximum
      // dropped; for example, 5 to 3 gives 2.
      if (plpc != null && !plpc.isCodeUniquely() && prevMaxInv - wi.getMaxInventory() > 0)
      {
        ProxyAppServer.getInstance().getGarmentMgr().attachDecreaseFlagNonUniqueItem(wi.getID(),
            prevMaxInv - wi.getMaxInventory());
      }

    }
  }

  /**
   * Inserts a new record. With an unsaved employment the record is only flagged 'I'. Otherwise the
   * server adds it, using the product conversion call when validateObject built a phase-out pair,
   * and the returned ID is stored on the current object.
   */
  public void create() throws Exception
  {
    WearerInventory wi = (WearerInventory) getCurrentObject();
    // An open-ended record carries no loss charge date.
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

  /**
   * Static, so the wizard mode applies to every instance until it is set again.
   */
  public void setWizard(boolean b)
  {
    isWizard = b;
  }

  /**
   * Stores the wizard defaults that mapObjectToScreen uses in add mode. templateID, putInUse,
   * changesPerWeek, price and defaultPrices go into static fields, and the others into this
   * instance. refreshProduct is set so the default product is fully processed.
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
   * Sets only the customer and marks that the form was opened from all inventories; the employment
   * stays as it was.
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

  /**
   * Sets customer and employment. Unless load is running for a non-inventory-table dialog, the
   * wearer's active and inactive dates are taken over for defaults and validation. A customer
   * different from the last one seen forces the next size refresh.
   */
  public void setRedisplayFields(Customer cust, WearerEmployment we)
  {
    this.customer = cust;
    this.wearerEmployment = we;
    fromAllInventories = false;
    if (cust != null)
    {
      allowTotalPrice = customer.isAllowWearerTotalPrice();
    }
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

  /**
   * Static wearer function used for default emblems and for the wizard checks.
   */
  public void setWearerFunction(long weareFunctionID)
  {
    wearerFunctionID = weareFunctionID;
  }

  /**
   * Reloads the size list for a product only when the product changed or refreshsizes is set. An
   * open popup is hidden during the reload and shown again afterwards. In the wizard, when
   * finishing method presets apply to this product and function with change mode 1, sizes are
   * filtered by the preset finishing method; otherwise the plain refresh runs.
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
      boolean addMode = this.getMode() == MODE_ADD
          || this.getMode() == 6;
      boolean modifyMode = this.getMode() == MODE_MODIFY;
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

  // radio button model for the "item used as" options
  private class UsedAsRBtnModel extends ABSRBBtnGroupModel {
    /**
     * Two options: value 0 is personalized garment and value 1 is not personalized.
     * mapScreenToObject stores a selected value of 0 as personalized.
     */
    UsedAsRBtnModel() {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 0;
      optionText[0] = res.getString("Personalized_garment");
      optionValues[1] = 1;
      optionText[1] = res.getString("Not_Personalized_garment");
    }

  }

  /**
   * Button action behind btnViewEmblemTemplate.
   */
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
      // Both settings are static and stay false when the read fails.
      wearerInvPrice = ProxyAppServer.getInstance().getBooleanSettingValue("WEARERINVENTPRICE");
      allowFreeInv = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWFREEINVENTORY");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    hasContractPo = false;
    try {
      // CONTRACTPO decides whether the purchase order controls are created at all.
      hasContractPo = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
      hasContractPo = false;
    }
    
    // Must run before txtSwingSuitStatus is created, because that field shows the status 0 text
    // right away.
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
        // Modify mode with the record's own product already loaded: only the size list is
        // refreshed, and the rest of the selection is skipped.
        if (getMode() == MODE_MODIFY) {
          Product product = (Product) cmbProduct.getSelectedItem();
          if (product != null) {
            // select invoice category
            displayAndRefreshWearerInvoiceCateg(((WearerInventory) currentObject).getWearerInvoiceCategory(), product.getID());
            //check if the product didn't change
            Product curProd = ((WearerInventory) currentObject).getProduct();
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
            // The product conversion check runs only for a product different from the last one
            // processed, or when none has been processed yet.
            if ((((Product) cmbProduct.getSelectedItem()).getID() != prevProductID) || (prevProductID == -1)) {

              long custID = customer.getID();
              long prodID = ((Product) cmbProduct.getSelectedItem()).getID();

              DTOProductConversion dtopc = ProxyAppServer.getInstance()
                                                         .getProductMgr()
                                                         .getProductConversionDTO(custID, prodID, false, -1);
              // A type 1 conversion blocks the product with an error, and a type 2 conversion asks
              // for confirmation. Refusing stores the product as processed so the same selection
              // does not ask again, and empties the size and finishing method lists.
              if (dtopc != null && dtopc.getType() == 1) {
                JOptionPane.showMessageDialog(null, res.getString("msgWarnProdConvPhaseOut1") + " "
                          + dtopc.getCode()
                          + " | "
                          + (dtopc.getDescription(ABSSettings.getCurrentLanguage()) != null ? dtopc.getDescription(ABSSettings.getCurrentLanguage())
                                                                                                   .getDescription()
                                                                                           : "")
                          + " " + res.getString("msgWarnProdConvPhaseOut2") + " " + dtopc.getStartDate(), res.getString("Error1"),
                                              JOptionPane.ERROR_MESSAGE);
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
        // In add mode, the first product action after a tab change is ignored and the flag is
        // reset.
        if (getMode() != MODE_ADD || !tabChanged) {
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
    // Every size change runs sizeSelected, which refreshes plpc and ends in
    // finishingMethodSelected.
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
        if (cbSpecialGrade.isSelected()) {
          cmbQualityGrade.setEnabled(getAccessLevel() != ACCESS_READ_ONLY);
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
    // Clearing the end date, or setting it to the ABS maximum date, also clears the shown loss
    // date, just as store clears the stored one in the same case.
    dfDateInactive.addDateChangeListener(new DateChangeListener() {
      public void dateChanged(DateChangeEvent e) {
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

    // Three modification slots, labelled with their slot number 1 to 3.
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
      // Each slot's listener colors that slot according to the selected modification.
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
    // Highlights invalid or outdated templates.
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
      // The free inventory labels are shown only with ALLOWFREEINVENTORY.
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
    spMaxInventory.setMinMaxValues(0, 99999);
    // Initial value for the listener's previous-value tracking.
    oldSpMaxInventory = spMaxInventory.getIntValue();
    spMaxInventory.addChangeListener(new ChangeListener() {
      public void stateChanged(final ChangeEvent e) {
        JABSSpinField spinField = (JABSSpinField) e.getSource();
        int newValue = spinField.getIntValue();

        // The old value is passed before it is updated, so maxInventoryChanged can tell an
        // increase from a decrease.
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
    oldChangesPerWeek = spChangesPerWeek.getIntValue();
    spChangesPerWeek.addChangeListener(new ChangeListener() {
      // note that the max inventory is adjusted except when case the inventory
      // is adjusted due to change in display inventory

      public void stateChanged(final ChangeEvent e) {
        JABSSpinField spinField = (JABSSpinField) e.getSource();
        int newValue = spinField.getIntValue();

        // Skipped once after maxInventoryChanged wrote this value, so the maximum is not derived
        // back from it.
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
    // Price type WEARERINVPRICE. MyListener reacts to its priceChanged events.
    txtPrice = new JABSPriceField(this);
    txtPrice.setPriceType("WEARERINVPRICE");
    txtPrice.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
    txtPrice.addPropertyChangeListener(new MyListener());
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
        temporaryRentDatesChanged = true;
        // A start date with an empty end copies the start into the end, so the period defaults to
        // that single day.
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
    txtRemark.setNoOfChars(40);
    txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblRemark.setLabelFor(txtRemark);

    // contract purchase order, only with the CONTRACTPO module
    if (hasContractPo) {
      // These controls exist only with CONTRACTPO. Toggling the checkbox updates the PO combo,
      // warns when no PO is active and refreshes the lines.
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
    // WEARERINVOICECATEGORY decides whether the invoice category combo is created.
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
    // Header grid: rows are numbered with gaps, and rows 10 and 11 hold the inventory and free
    // inventory, row 12 the dates.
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
    
    // Any tab switch sets tabChanged, which the product listener reads.
    tabbedPanel.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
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
    // Tab order built here: modifications 0, miscellaneous 1, replacement 2, garment dispenser 3,
    // loss charges 4. mapObjectToScreen and setMode rely on these indexes.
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
      // Row 7 is shared by the PO controls and the invoice category; each appears only with its
      // module.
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
        
    
    
    
    hasGARMENTDISPENSER = false;

    try {
      // Either KUA or KUAADVANCED enables the dispenser behaviour. The invoice category module is
      // read again in the same call sequence.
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
    
    // The phase-in panel is built here, but mapObjectToScreen adds it as a tab only when a
    // phase-out link exists.
    initializePhaseInProductTab();
    
    tabbedPanel.addTab(res.getString("tabGarmentDispenser"), garmentDispenserPanel);
    
    // finally adding the loss charge panel
    tabbedPanel.addTab(res.getString("tabLossCharges"), lossChargePanel);
    
    // getting loss grace period
    try {
      // Grace period weeks for the loss status; the value stays 0 when the setting cannot be read.
      settingWeeksLossGracePeriod = ProxyAppServer.getInstance()
                                                  .getIntegerSettingValue("WEEKSLOSSGRACEPERIOD");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    // rough setting of the general heigths and widths of the data object
    this.setLayout(new BorderLayout());
    // Header panel on top and tabs filling the rest.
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
    // Returns true on the first inventory with the same product and size IDs, ignoring finishing
    // method and dates. Entries without a product or size never match.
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
    // Passing null skips the duplicate product-and-size check.
    return validateObject(null);
  }
      
    /**
     * Checks the screen before saving and returns false on the first error shown to the user.
     * Along the way it may open the product conversion phase-in dialog, changeFinishingMethod and
     * warning dialogs. It also sets the reactivation and change flags read by mapScreenToObject
     * and store, and resets combos to their loaded values when a change is refused.
     */
    protected boolean validateObject(ArrayList allInventories) {
        if (!super.validateObject())
            return false;

        // A phase-in pair from an earlier attempt is taken off the employment's list, so repeated
        // saves do not queue it twice.
        if (dtoPhaseOutWearerInventory != null) {
            wearerEmployment.getWearerInventoriesForProductConversion().remove(dtoPhaseOutWearerInventory);
        }
        dtoPhaseOutWearerInventory = null;

        // These casts rely on the three combos having selections; initialize marks all three as
        // not-null fields.
        long prodID = ((Product) cmbProduct.getSelectedItem()).getID();
        long sizeID = ((SizeDefinition) cmbSizeDefinition.getSelectedItem())
                .getID();
        long fmID = ((FinishingMethod) cmbFinishingMethod.getSelectedItem())
                .getID();

        // Only new or duplicated records look for a product conversion and its destination size
        // mapping.
        if (getMode() == MODE_ADD || getMode() == MODE_DUPLICATE) {
            // get Product Conversion for Product or (Product;Size)
            long custID = customer.getID();
            DTOProductConversion dtopc = null;
            SizeDefinition destinationSizeDefinition = null;
            long destinationSizeID = -1;
            ProductConversionSize pcs = null;
            try {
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
                // A conversion exists: show the phase-in dialog, then build the destination record
                // as a copy of the current one.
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

                WearerInventory wearerInventoryForProductConversion = 
                    (WearerInventory) getCurrentObject().makeCopy();

                // destination SizeID:
                long specSizeID = productConversionPhaseInDlg.getSpecialSizeID() > 0 ? 
                    productConversionPhaseInDlg.getSpecialSizeID() : destinationSizeID; 
                // The dialog's special size wins over the mapped destination size. When neither
                // exists the ID stays -1, the case is logged and no destination record is made.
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
                // The same rule applies to the destination finishing method returned by the
                // dialog.
                if (destFMID == -1) {
                  ExceptionHandler.addToLog(
                          " WEARERINENTORY.ADD special fin meth not found for (ProductConversion, sourcePLPC) = ("+dtopc.getID()+", "+productConversionPhaseInDlg.getPlpcID()+") additional WearerInventory will not be added");
                    wearerInventoryForProductConversion = null; //no additional WearerInventory record  
                }


                // create destination WearerInventory record 
                if (wearerInventoryForProductConversion != null) {
                    // Destination record: converted product, chosen size and finishing method, all
                    // quantities and changes at 0, active from the conversion start date, and with
                    // the conversion's emblem template or none.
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
                    // Action 0 from the dialog aborts the save. Any other action queues the
                    // phase-out/phase-in pair on the employment when a destination record exists.
                    return false;
                } else {
                    if (wearerInventoryForProductConversion != null) {
                        dtoPhaseOutWearerInventory = new DTOPhaseOutWearerInventory();
                        dtoPhaseOutWearerInventory.setPhaseInWearerInventory(wearerInventoryForProductConversion);
                        dtoPhaseOutWearerInventory.setPhaseOutWearerInventory((WearerInventory) getCurrentObject());
                        // The size mapping is attached only when the dialog did not supply a
                        // special size.
                        if (productConversionPhaseInDlg.getSpecialSizeID() < 0 ) {
                            // only if special size is not set
                            dtoPhaseOutWearerInventory.setProductConversionSize(pcs); 
                        }
                        wearerEmployment.getWearerInventoriesForProductConversion().add(dtoPhaseOutWearerInventory);
                    }
                }
            }
        }

        boolean existWO = false;

        // The duplicate check runs only when adding under a JWearer parent and the caller passed
        // its inventory list.
        if ((getMode() == MODE_ADD || getMode() == MODE_DUPLICATE) &&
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
            // Reactivation: the old end date lies before today, and the new one is later and after
            // today; for example, it ended yesterday and now ends next month.
            wearerinventory.setReactivate(true);
        }

        // Product as originally loaded, or -1 for a new record.
        long initialProductID = ((WearerInventory) getObject()).getProduct() != null ? 
                ((WearerInventory) getObject()).getProduct().getID() : -1;

        try {
            // Open work orders are asked for only when product, size or finishing method moved
            // away from the loaded values.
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

        // A product change is refused while items are in use or work orders are open. The message
        // tells which case applies: work orders without items, items without work orders, or both.
        // The combo then goes back to the loaded product.
        if (Integer.parseInt(txtCircInventory.getText()) != 0 || Integer.parseInt(txtFreeOfChargerQty.getText()) != 0 || existWO) {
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
                // With ALLOWCHANGEINVENTORYSIZE 0, a size change is refused for items in use, open
                // work orders, or both, each with its own message. With any other value only open
                // work orders block it. In both cases the size combo goes back to the loaded size.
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

        // Changing size or finishing method while items are in use or work orders are open needs
        // confirmation. The user first confirms pending work orders when the finishing method
        // changes, then goes through changeFinishingMethod, which updates the items on the server.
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

        // The three modification slots must hold different modifications, compared by ID pair by
        // pair.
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

        // The start date must not lie after the end date.
        if (dfDateActive.getSQLDate().after(dfDateInactive.getSQLDate())) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgDate_Active"),
                    res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The record period must lie inside the wearer's active period whenever those dates are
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

        // The outstanding work order check only warns; the save continues.
        int has = hasOutstandingWO();
        if (has == 1)
            JOptionPane.showMessageDialog(this,
                    res.getString("msgCannot_decrease1"),
                    res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
        if (has == 2)
            JOptionPane.showMessageDialog(this,
                    res.getString("msgCannot_decrease2"),
                    res.getString("Warning"), JOptionPane.WARNING_MESSAGE);

        // A rent stop end date needs a start date.
        if (dfTempRSStartDate.getSQLDate() == null && dfTempRSEndDate
                .getSQLDate() != null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgTempStartDate1"),
                    res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        boolean sameTempDates = true;

        // New records always check the rent stop dates. Modified records check them only when a
        // date differs from the loaded one, so an earlier stop already in the past can be kept.
        if (getMode() != MODE_MODIFY) {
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

        // Changed rent stop dates may not lie before today.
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

        // Local lookup of today's product list entry, separate from the cached plpc field.
        ProductListPerCustomer plpc = null;
        try {
            plpc = ProxyAppServer.getInstance()
                    .getScanMgr().
                    getProductListPerCustomer(customer.getID(), prodID, sizeID, fmID,
                    ABSUtil.fromDateToLong(currentDate));
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        // Without an active product list entry, edits to the listed fields are refused, and so is
        // raising the maximum above the loaded value. Lowering the maximum is allowed.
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
        try {
            // A company short name equal to the AUS customer code turns on the check that the
            // start date lies within the product list entry's active period.
            isAUS = CustomerCode.AUS.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
        } catch (Exception e) {
            isAUS = false;
        }

        if(isAUS) {
            if (plpc != null) {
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

        // For customers without total price and without an own wearer inventory price: with
        // billing method 1 and changes per week, a default rent price for the chosen changes is
        // required, or the user must confirm saving without one.
        if (!customer.isAllowWearerTotalPrice() && (!wearerInvPrice || (wearerInvPrice && txtPrice.getPersistentObject() ==
                null))) {
            try {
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
                        if (r == JOptionPane.NO_OPTION)
                            return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // These change flags are read later by mapScreenToObject.
        if (prevMaxInv != spMaxInventory.getIntValue())
            spMaxInventoryChange = true;
        else
            spMaxInventoryChange = false;

        if (prevChangesPerWeek != spChangesPerWeek.getIntValue())
            spChangesPerWeekChange = true;
        else
            spChangesPerWeekChange = false;

        // A start after today, or an end on or before today, triggers a warning naming which
        // values changed; the save continues.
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

        // Empty start text means no stop. A start with empty end text runs until the ABS maximum
        // date.
        Date newRentStopDate = dfTempRSStartDate.getSQLDate();
        if ("".equals(dfTempRSStartDate.getText()))
            newRentStopDate = null;
        Date tillNewRentStopDate = dfTempRSEndDate.getSQLDate();
        if (newRentStopDate != null && "".equals(dfTempRSEndDate.getText()))
            tillNewRentStopDate = ABSUtil.getABSMaxDate();

        // A start date on or after the ABS maximum date is refused.
        if (ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(), ABSUtil
                .getABSMaxDate()) > -1) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgMaxDate"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (newRentStopDate == null && tillNewRentStopDate != null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgFillDates"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The start must not lie after the end, with the maximum date used for an open end.
        if (ABSUtil.compareSQLDates(dfTempRSStartDate.getSQLDate(),
                tillNewRentStopDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgTillDate"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // A checked specific-PO box requires a selected PO.
        if (hasContractPo && cbSpecificPurchaseOrderNumber.isSelected() && cmbPurchaseOrderNumber.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgPurchaseOrderNumberIsEmpty"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
           
        return true;
    }

    /**
     * True when any field that may not change without an active product list entry differs between
     * the loaded record and the screen copy. Maximum inventory is left out because validateObject
     * handles an increase of it separately.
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
     * Two nulls count as equal. Otherwise the sizes and every element pair by index must match by
     * ID, so the same modifications in another order count as different.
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

    /**
     * Compares two objects by the Long their public getID method returns, found through
     * reflection. Two nulls are equal, a single null is not, and any reflection error is logged
     * and treated as different.
     */
    private boolean equalsByObjectId ( Object obj, Object obj2 ) {
        if ( obj  == null && obj2 == null ) return true;
        if ( obj  == null) return false; 
        if ( obj2 == null) return false;
        try{
            Method objGetIDmethod = obj.getClass().getMethod("getID", null );
            Long objId  = (Long)objGetIDmethod.invoke(obj, null);
            obj2.getClass().getMethod("getID", null );
            Long objId2 = (Long)objGetIDmethod.invoke(obj2, null);
            if ( objId.longValue() == objId2.longValue() ) return true;
        }catch(Exception ex){
            ExceptionHandler.handleWithLogOnly(ex,"");
        }
        return false;
    }

    /**
     * Asks for a reason code and an optional flag before the size or finishing method of an
     * inventory with items or work orders is changed, then has the server update the items.
     * Returns false when the user cancels, and true once the server call was attempted, even when
     * it failed and was reported.
     */
    public boolean changeFinishingMethod(Component parent, long wearerEmplID, long wearerInvID, long productID,
            long oldSizeDefID, long sizeDefinitionID, long oldFinishingMethodID, long newFinisingMethodID, int circInventory, int freeOfChargeQty, boolean existWO) {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
        String message = "";

        // Message lines for a size change and for a finishing method change, worded differently
        // when work orders exist.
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

        // The flag combo is enabled only while the checkbox is ticked, and cleared when it is
        // unticked.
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
            // The dialog reopens until a reason code is chosen and, with the checkbox ticked, a
            // flag as well. Cancelling at any round returns false.
            while ((cbPutFlag.isSelected() && !cmbFlag.isFilled()) || cmbReasonCode.getSelectedItem() == null) {
                option = JOptionPane.showConfirmDialog(parent, messages, res.getString("msgConfirmation"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
                if (option != JOptionPane.OK_OPTION) {
                    return false;
                }
            }
            try {
                setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
                // The server is told to update the unique items only when garments are in use; for
                // example, 0 in circulation and 0 free gives false.
                boolean bUpdUI = circInventory + freeOfChargeQty > 0;
                ProxyAppServer.getInstance().getScanMgr().updateFinishingMethodForWearerInv(
                        wearerEmplID, wearerInvID, productID, oldSizeDefID, sizeDefinitionID, oldFinishingMethodID,
                        newFinisingMethodID, cbPutFlag.isSelected() ? ((Flag)cmbFlag.getSelectedItem()).getID() : -1,
                        ((ReasonCode)cmbReasonCode.getSelectedItem()).getID(), bUpdUI);
                setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("Unique_items_not"));
            }
            return true;
        }
        return false;
    }

    /**
     * A modification counts as inactive once today lies after its inactive date; on the inactive
     * date itself it is still active.
     */
    private boolean isModificationActive(WearerInventoryModification wm) {
        Date currentDate = new Date(System.currentTimeMillis());
        if (ABSUtil.compareSQLDates(currentDate, wm.getDateInactive()) == 1) {
            return false;
        }
        return true;
    }

    /**
     * Reacts to a new product. It reloads sizes, finishing methods, the default emblem, the
     * invoice category, the modification slots and, for rent specification 6 in add mode, the
     * price. Then it runs sizeSelected, refreshes purchase orders and resizes the frame. It
     * returns at once for the product already processed, which is tracked in prevProductID.
     */
    private void productSelected() {
        if (!refreshProduct) {
            // With refreshProduct off, the same product is skipped only while the combo has more
            // than one entry; an empty selection or a single entry always goes on.
            if (cmbProduct.getSelectedItem() == null || cmbProduct.getModel().getSize() <= 1 || ((Product)cmbProduct.getSelectedItem()).getID() != prevProductID) {
                // go on with the selection
            } else {
                return;
            }
        }//!refreshProduct
        Product product = (Product)cmbProduct.getSelectedItem();
        // A product equal to prevProductID is never processed twice, so callers reset that ID to
        // -1 to force a reload.
        if ((product!= null) && (product.getID() == prevProductID)) {
            return;
        }
        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));

        // Only a saved customer with a product gets its dependent lists loaded for that pair.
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
                // Default emblem for the customer, the product and the static wearer function.
                // With ALLOWEMBLEM 1 it becomes the only entry in the list.
                et = ProxyAppServer.getInstance().getGarmentMgr().getDefaultEmblemTemplate(customer.getID(), product.getID(), id);
            }catch(Exception e){
                e.printStackTrace();
            }
            if (allowEmblem == 1) {
                ArrayList ar  = new ArrayList();
                if (et != null) ar.add(et);
                ((ABSPOTableModel) cmbEmblem.getModel()).setDataArray(ar);
            }
            cmbEmblem.setEnabled(cmbEmblem.getModel().getSize() != 0 && getAccessLevel() != ACCESS_READ_ONLY);
            // The current emblem is kept when no default is found.
            cmbEmblem.setSelectedItem(et != null ? et : cmbEmblem.getSelectedItem());
            emblemSelectionChanged();
            // The record's category is selected when it still exists for this customer and
            // product, and otherwise added as an extra entry. A record without a category marks
            // the form as changed and focuses the combo.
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
                    setICChanged = true;
                    setSomethingChanged(true);
                    cmbInvoiceCategory.requestFocus();
                }
            }
        } else {
            // No product or an unsaved customer: the size and finishing method lists are emptied.
            // Outside add mode the emblem list is reset to the customer's templates, or emptied
            // for an unsaved customer.
            cmbSizeDefinition.removeAllItems();
            cmbFinishingMethod.removeAllItems();
            boolean addMode = getMode() == MODE_ADD || getMode() == 6;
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
            // Modification groups of the product, used for the group codes shown next to each
            // slot.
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

            // Per slot, the record's modification is considered only when the record's product is
            // the one selected. The list is loaded once without it and once with it. A longer
            // second list, such as 4 entries growing to 5, means the stored modification lies
            // outside the product's group, so it is marked as moved. Inactive or moved
            // modifications are shown in orange.
            for (int i = 0; i < 3; i++) {
                WearerInventoryModification wm = null;
                if (wearerinventory.getProduct() != null) {
                    if (wearerinventory.getProduct().getID() == ((Product)cmbProduct.getSelectedItem()).getID()) {
                        wm = wearerinventory.getModification((short) (i + 1));
                    }
                }
                cmbModification[i].removeAllItems();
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
                // New records start with empty modification slots.
                if (getMode() == MODE_ADD) {
                    cmbModification[i].setSelectedItem(null);
                }
                // An empty list disables the slot; otherwise only full access may edit it.
                if (cmbModification[i].getModel().getSize() == 0) {
                    cmbModification[i].setEnabled(false);
                } else {
                    cmbModification[i].setEnabled(getAccessLevel() == ACCESS_FULL);
                }
                txtModificationGroup[i].setText(null);
                if (prodMG != null && prodMG.size() > 0) {
                    for (int k = 0; k < prodMG.size(); k++) {
                        ProductModificationGroup pmg = (ProductModificationGroup) prodMG.get(k);
                        // Group sequence numbers are 1-based and slots are 0-based.
                        if (pmg.getSequenceNumber() - 1 == i) {
                            txtModificationGroup[i].setText(pmg.getCode());
                            break;
                        }
                    }
                }
            }
            // Rent specification 6 in add mode: the customer's rent price for the product becomes
            // the actual price and the only price row. A server result of -999 clears the price
            // instead.
            if (customer.getGarmentRentSpecification() == 6 && txtPrice.isVisible() && getMode() == MODE_ADD) {
                try{
                    double price = ProxyAppServer.getInstance().getContractMgr().getRentProductPricePerCustomer(customer.getID(),((Product)cmbProduct.getSelectedItem()).getID());
                    if (price != -999) {
                        WearerInvPrice defPrice = new WearerInvPrice();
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
        // Continue the cascade with the size, which ends in finishingMethodSelected.
        sizeSelected();
        // New product: the specific PO choice is dropped and the POs and lines are reloaded.
        if (hasContractPo) {
            cbSpecificPurchaseOrderNumber.setSelected(false);
            refreshPurchaseOrders();
            actionPurchaseOrderNumber();
        }

        // The frame is larger when the dispenser module is present or the customer uses
        // dispensers.
        if (getParentFrame() != null) {
            getParentFrame().setSize(650, 470 + (allowFreeInv ? 25 : 0));
        }

        if (hasGARMENTDISPENSER || displayGarmentDispenser(wearerinventory)) {
            if (getParentFrame() != null) {
                getParentFrame().setSize(700, 495 + (allowFreeInv ? 25 : 0));
            }
        }
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Mark this product as processed so repeated events for it return early.
        if (cmbProduct.getSelectedItem() != null) {
            prevProductID = ((Product)cmbProduct.getSelectedItem()).getID();
        }
    }
    
    /**
     * Asks the server for the emblem template matching customer, product, wearer function, size
     * and finishing method; a size or finishing method coded "*" is sent as -1. With ALLOWEMBLEM 1
     * the combo list becomes that template alone, or empty. Callers make sure customer and product
     * are set.
     */
    private void updateEmblem(){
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
     * Final step of the product, size and finishing method cascade. It reloads seasons and the
     * emblem, applies the wizard's preset finishing method and season with their change modes, and
     * then rechecks the product list rules.
     */
    private void finishingMethodSelected() {
        Product product = (Product) cmbProduct.getSelectedItem();
        SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
        FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
        // Seasons exist only for a full selection. The parent frame is packed each time so the
        // shown or hidden row fits. The record's season is selected first, then the only entry
        // when there is just one.
        if (customer != null && product != null && size != null && fm != null) {
            cmbSeason.refresh(customer.getID(), product.getID(), size.getID(), fm.getID());
            cmbSeason.setSelectedItem(wearerinventory.getSeason());
            if (cmbSeason.getItemCount() > 0) {
                if (cmbSeason.getItemCount() == 1) {
                    cmbSeason.setSelectedIndex(0);
                }
                cmbSeason.setVisible(true);
                lblSeason.setVisible(true);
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
        cmbEmblem.setEnabled(cmbEmblem.getModel().getSize() != 0 && getAccessLevel() != ACCESS_READ_ONLY);
        emblemSelectionChanged();      
        
        // Wizard preset for this product and function: the preset finishing method is selected,
        // and the combo is locked when its change mode is 0.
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

        // Same handling for the season, when both product and finishing method match the wizard
        // presets.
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

  // Wizard
  private boolean isProductFromWizard() {

    // True when the static wearer function matches the employment's function and the selected
    // product is the wizard's product. Any missing piece gives false.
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
    // Like isProductFromWizard, but also requires the selected finishing method to be the
    // wizard's.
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

  /**
   * Derives changes per week from a new maximum inventory according to CHANGESWEEKRELATEDTOMAX.
   * Setting 3 never derives, and modify mode derives only with setting 2. The old value must be 0
   * or more, and with AMMCUSTOM the value is overwritten only when the setting is fixed or the
   * maximum rose.
   */
  private void maxInventoryChanged(int newValue, int oldValue) {
    if ((settingChangesWeekRelatedToMax == 3)
        || ((settingChangesWeekRelatedToMax != 2) && (getMode() == MODE_MODIFY))) {
      return;
    }

    int val = newValue;
    // With a fixed setting the value is always overwritten; with the default setting only when the
    // maximum increased.
    boolean whenInAddModeValueCanBeOverwritten =
        isSettingChangesWeekRelatedToMaxFixed ? true : (newValue > oldValue);

    if ((spChangesPerWeek != null)
        && (settingChangesWeekRelatedToMax == 1)
        && (oldValue >= 0)
        && (!hasModuleAMMCUSTOM || whenInAddModeValueCanBeOverwritten)) {
      if (settingChangesWeekRelatedToMax == 1) {
        // Half the maximum with integer division, except that 1 stays 1: 6 gives 3, 5 gives 2, 1
        // gives 1 and 0 gives 0.
        val = (val != 1) ? (val / 2) : 1; // maxInventory/2 changesPerWeek
      }
      // While loading in the wizard, changes per week take the maximum itself.
      if (firstTime) {
        if (isWizard) {
          val = newValue;
        }
      }
      // Stops the changes spinner's listener from recomputing the maximum from the value written
      // next.
      recalculateMaxInventory = false;
      if (spChangesPerWeek.getMaxValue() < val) {
        spChangesPerWeek.setIntValue(spChangesPerWeek.getMaxValue());
      } else {
        spChangesPerWeek.setIntValue(val);
      }
      spChangesPerWeek.setIntValue(val);
      // Runs the price side of the change without recalculating the maximum.
      changesPerWeekChanged(val, oldChangesPerWeek, false);
    } else if ((spChangesPerWeek != null)
        && (settingChangesWeekRelatedToMax == 2)
        && (oldValue >= 0)
        && (!hasModuleAMMCUSTOM || whenInAddModeValueCanBeOverwritten)) {
      // Setting 2: changes per week equal the maximum, capped at the spinner's upper limit of
      // 9999.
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

  /**
   * Listener entry point, which lets the maximum follow the change.
   */
  private void changesPerWeekChanged(int newValueSPChangesPerWeek, int oldValue) {
    changesPerWeekChanged(newValueSPChangesPerWeek, oldValue, true);
  }

  /**
   * Handles a new changes-per-week value. When allowed, it raises the maximum inventory to twice
   * the changes plus one with setting 1, or to the same value otherwise; for example, 1 to 3
   * changes gives 7 with setting 1. Then, outside loading, it looks up the default rent price for
   * the changes and rewrites the price rows.
   */
  private void changesPerWeekChanged(
      int newValueSPChangesPerWeek, int oldValue, boolean recalculateMaxInventory) {
    int val = newValueSPChangesPerWeek;
    int changePerWeekForPrice = val;
    // The maximum follows only increases, never in modify mode and never with setting 3.
    if (recalculateMaxInventory
        && (spMaxInventory != null)
        && (oldValue >= 0)
        && (val > oldValue)
        && (settingChangesWeekRelatedToMax != 3)
        && (getMode() != MODE_MODIFY)) {
      if (settingChangesWeekRelatedToMax == 1) {
        val = (val * 2) + 1;
      }
      spMaxInventory.setIntValue(val);
    }
    // With exactly three tabs shown, the dispense credit follows the changes per week in add mode.
    if (getMode() == MODE_ADD && tabbedPanel.getTabCount() == 3) {
      sfCredit.setIntValue(changePerWeekForPrice);
    }
    if (firstTime) {
      return;
    }
    // Price recalculation needs WEARERINVENTPRICE, no total price, no wizard, and a full product,
    // size and finishing method selection. Employments with a wearer function keep their price.
    if (wearerInvPrice
        && (!allowTotalPrice)
        && (!isWizard)
        && (cmbProduct.getSelectedItem() != null)
        && (cmbSizeDefinition.getSelectedItem() != null)
        && (cmbFinishingMethod.getSelectedItem() != null)) {
      WearerEmployment we = null;
      if (getMode() == MODE_ADD) {
        we = wearerEmployment;
      } else {
        we = ((WearerInventory)currentObject).getWearerEmployment();
      }
      if ((we != null) && (we.getWearerFunction() != null)) {
        return;
      }
      ProductListPerCustomer plpc = null;

      try {

        // The product list entry decides whether the price is looked up per changes: billing
        // method 1 with changes per week.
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
          // New or unsaved records get a fresh price row and a fresh actual price, both flagged
          // 'I' and parented to the current object.
          if ((getMode() == MODE_ADD)
              || (getMode() == MODE_DUPLICATE)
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
            // Modify mode: the actual price is taken out of the list, then updated with flag 'U'
            // or newly created with 'I', and put back once.
            if (getMode() == MODE_MODIFY) {
              IPOPrice price = txtPrice.getActualPrice();
              ArrayList dp = txtPrice.getAllPrices();
              if (dp != null && dp.contains(price)) {
                dp.remove(price);
              }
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
        } else if ((getMode() == MODE_ADD)
            || (getMode() == MODE_DUPLICATE)
            || ((getMode() != MODE_ADD) && ((WearerInventory)currentObject).getID() <= 0)) {
          // No default price for a new or unsaved record clears the price field.
          txtPrice.refresh(null, null);

        }

      } catch (ServerArchipelException e) {
        // We'll take no action in this case
      }
    }
  }

  /**
   * Builds the modifications to store from the three combos, one entry per filled slot with
   * sequence number slot plus one. Empty slots leave gaps; for example, slots 0 and 2 give
   * sequences 1 and 3. Code, descriptions and inactive date are copied from the Modification
   * loaded by ID; a failed load keeps only the ID and sequence.
   */
  private ArrayList getModificationsList() {
    ArrayList modifs = new ArrayList();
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
    // The employment's work order line amounts are fetched only when a limit was lowered below the
    // loaded value. Example: the free maximum lowered from 4 to 2, with 2 free in use and 1 on
    // order, gives 2 < 1 + 2, so 2 is returned.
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
        if (amnt == 0) {
          return 0;
        }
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
        if (spMaxInventory.getIntValue() < amnt + Integer.parseInt(txtCircInventory.getText())) {
          return 1;
        }
      }
    }
    return 0;
  }

  /**
   * Listens to the price field. In modify mode, a priceChanged event writes the field's price into
   * the record and refreshes the dialog's current table row without firing table events.
   */
  private class MyListener implements PropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if (getMode() != MODE_MODIFY) {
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
   * Applies the rules of the cached plpc. Billing method 5 disables and clears the temporary rent
   * stop dates; any other case enables them outside read-only access. With the garments budget
   * module and a budget customer, modifications are disabled and emptied for automatic sales
   * without modifications for sales, or rent without modifications for rent.
   */
  protected void checkProductListPerCustomer() {

    if (plpc != null && plpc.getBillingMethod() == 5) {
      dfTempRSStartDate.setEnabled(false);
      dfTempRSStartDate.setDate(null);
      dfTempRSEndDate.setEnabled(false);
      dfTempRSEndDate.setDate(null);
    } else {
      dfTempRSStartDate.setEnabled((getAccessLevel() != ACCESS_READ_ONLY));
      dfTempRSEndDate.setEnabled((getAccessLevel() != ACCESS_READ_ONLY));
    }

    // Handle wearersGarmentsBudget flag
    if (hasWearerGamentsBudget && customer.isWearerGarmentsBudget() && plpc != null) {
      boolean disable =
          ((plpc.isAutomaticSales() && !plpc.isAllowModificationsForSales())
              || (!plpc.isAutomaticSales() && !plpc.isAllowModificationsForRent()));
      for (int i = 0; i < 3; i++) {
        if (disable) {
          cmbModification[i].removeAllItems();
          cmbModification[i].setSelectedItem(null);
          txtModificationGroup[i].setText(null);
        }
        cmbModification[i].setEnabled(
            !disable && (getAccessLevel() != ACCESS_READ_ONLY) && getMode() != MODE_VIEW);
      }
    }
  }

  /**
   * Reacts to a size change. It reloads plpc when customer, product, size or finishing method
   * differ from the cached entry, colors standard-length sizes, and sets plpc2 for the loss tab.
   * In the wizard it applies the finishing method and season presets, then calls
   * finishingMethodSelected.
   */
  protected void sizeSelected() {
    Product product = (Product)cmbProduct.getSelectedItem();
    SizeDefinition size = (SizeDefinition)cmbSizeDefinition.getSelectedItem();
    FinishingMethod fm = (FinishingMethod)cmbFinishingMethod.getSelectedItem();

    if (customer != null && product != null && size != null && fm != null) {
      // A cached entry with size code "*" matches every size, so another size does not trigger a
      // reload.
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

    // No entry for the current selection: plpc2 falls back to the record's stored product, size
    // and finishing method at its start date. A record lacking them throws a NullPointerException
    // here, which is ignored and leaves plpc2 as it was.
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
        // The wizard preset is applied on every size change as well.
        cmbFinishingMethod.setEnabled(fmChangeMode == 0);
        cmbFinishingMethod.setSelectedItem(new FinishingMethod(fmID));
      } else {
        cmbFinishingMethod.setEnabled(true);
      }
    }
    if (isWizard && (allowSeasonWearerFunction != 0)) {
      if (isProductFMFromWizard()) {
        cmbSeason.setEnabled(seasonChangeMode == 0);
        cmbSeason.setSelectedItem(new Season(seasonID));
      } else {
        cmbSeason.setEnabled(true);
      }
    }

    finishingMethodSelected();
  }

  /**
   * Dispense credit and the two used-as options, placed top left in the dispenser tab.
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


    /**
     * Builds the loss charges grid: a header row, then rows for to-be-returned,
     * returned-in-transit (only with the ROUTEASSISTANTANDROID module), charged for loss, credits
     * without an invoice and credits on an invoice, with the details button last. idxLine counts
     * the rows, so the optional row shifts the rest down.
     */
    private void initializeLossChargesTab() {

        hasRaAndroidModule = false;
        try {
            hasRaAndroidModule = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }



    titleLossCharges = new JABSFaddingLabel();
    titleLossCharges.setText(res.getString("titleLossCharges"));

    lblStatus = new JLabel();
    lblStatus.setText(res.getString("lblStatus"));
    txtStatus = new JABSRedisplayField();
    txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblQuantity = new JLabel();
    lblQuantity.setText(res.getString("lblQuantity"));

    lblPriceLossCharges = new JLabel();
    lblPriceLossCharges.setText(res.getString("lblPriceLossCharges"));
    lblAmount = new JLabel();
    lblAmount.setText(res.getString("lblAmount"));
    lblInvoice = new JLabel();
    lblInvoice.setText(res.getString("lblInvoice"));
    lblDate = new JLabel();
    lblDate.setText(res.getString("lblDate"));
    lblToBeReturn = new JLabel();
    lblToBeReturn.setText(res.getString("lblToBeReturn"));
    txtQuantityReturn = new JABSRedisplayField();
    txtQuantityReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    lblReturnedTransit = new JLabel();
    lblReturnedTransit.setText(res.getString("lblReturnedTransit"));
    txtQtyReturnedTransit = new JABSRedisplayField();
    txtQtyReturnedTransit.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    txtPriceReturn = new JABSRedisplayField();
    txtPriceReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtAmountReturn = new JABSRedisplayField();
    txtAmountReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblChargeForLoss = new JLabel();
    lblChargeForLoss.setText(res.getString("lblChargeForLoss"));
    txtQuantityLoss = new JABSRedisplayField();
    txtQuantityLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtPriceLoss = new JABSRedisplayField();
    txtPriceLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtAmountLoss = new JABSRedisplayField();
    txtAmountLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtInvoiceLoss = new JABSRedisplayField();
    txtInvoiceLoss.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtDateLoss = new JABSRedisplayDate(0x4);
    txtDateLoss.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblReturnCredited = new JLabel();
    lblReturnCredited.setText(res.getString("lblReturnCredited"));
    txtQuantityCredited = new JABSRedisplayField();
    txtQuantityCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtPriceCredited = new JABSRedisplayField();
    txtPriceCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtAmountCredited = new JABSRedisplayField();
    txtAmountCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    lblReturnCredited2 = new JLabel();
    lblReturnCredited2.setText(res.getString("lblReturnCredited2"));
    txtQuantityCredited2 = new JABSRedisplayField();
    txtQuantityCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtPriceCredited2 = new JABSRedisplayField();
    txtPriceCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtAmountCredited2 = new JABSRedisplayField();
    txtAmountCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtInvoiceCredited2 = new JABSRedisplayField();
    txtInvoiceCredited2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtDateCredited2 = new JABSRedisplayDate(0x4);
    txtDateCredited2.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    btnDetails = new JButton();
    btnDetails.setText(res.getString("btnDetails"));
    btnDetails.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionDisplayWearerInventoryCredits();
      }
    });


    ABSGridBagPanel panel = new ABSGridBagPanel();
    int idxLine = 1;
    panel.addFilledComponent(titleLossCharges, idxLine++, 1, 7, 1, 2);
    panel.addComponent(lblStatus, idxLine, 1);
    panel.addComponent(txtStatus, idxLine, 2);
    panel.addComponent(lblQuantity, idxLine, 3);
    panel.addComponent(lblPriceLossCharges, idxLine, 4);
    panel.addComponent(lblAmount, idxLine, 5);
    panel.addComponent(lblInvoice, idxLine, 6);
    panel.addComponent(lblDate, idxLine++, 7);
    panel.addComponent(lblToBeReturn, idxLine, 1, 2, 1);
    panel.addComponent(txtQuantityReturn, idxLine, 3);
    panel.addComponent(txtPriceReturn, idxLine, 4);
    panel.addComponent(txtAmountReturn, idxLine++, 5);
    if (hasRaAndroidModule) {
      panel.addComponent(lblReturnedTransit, idxLine, 1, 2, 1);
      panel.addComponent(txtQtyReturnedTransit, idxLine++, 3);
    }

    panel.addComponent(lblChargeForLoss, idxLine, 1, 2, 1);
    panel.addComponent(txtQuantityLoss, idxLine, 3);
    panel.addComponent(txtPriceLoss, idxLine, 4);
    panel.addComponent(txtAmountLoss, idxLine, 5);
    panel.addComponent(txtInvoiceLoss, idxLine, 6);
    panel.addComponent(txtDateLoss, idxLine++, 7);
    panel.addComponent(lblReturnCredited, idxLine, 1, 2, 1);
    panel.addComponent(txtQuantityCredited, idxLine, 3);
    panel.addComponent(txtPriceCredited, idxLine, 4);
    panel.addComponent(txtAmountCredited, idxLine++, 5);
    panel.addComponent(lblReturnCredited2, idxLine, 1, 2, 1);
    panel.addComponent(txtQuantityCredited2, idxLine, 3);
    panel.addComponent(txtPriceCredited2, idxLine, 4);
    panel.addComponent(txtAmountCredited2, idxLine, 5);
    panel.addComponent(txtInvoiceCredited2, idxLine, 6);
    panel.addComponent(txtDateCredited2, idxLine++, 7);
    panel.addComponent(btnDetails, idxLine, 7);

    lossChargePanel = new JPanel(new BorderLayout());
    lossChargePanel.add(panel, BorderLayout.NORTH);
  }

  /**
   * The loss tab is shown only in modify or view mode, for a customer that charges losses, and not
   * when plpc2 has billing method 5.
   */
  private boolean displayLossCharges(WearerInventory wi) {

    if (getMode() == MODE_MODIFY ||
        getMode() == MODE_VIEW) {
      if (customer == null) {
        return false;
      }
      else if (!customer.isChargeLossCharge()) {
        return false;
      }
      else if (plpc2 != null &&
               plpc2.getBillingMethod() == 5) {
        return false;
      }
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * The dispenser tab is shown only in modify or view mode, when the customer uses garment
   * dispensers.
   */
  private boolean displayGarmentDispenser(WearerInventory wi) {
	    if (getMode() == MODE_MODIFY ||
	        getMode() == MODE_VIEW) {
	      if (customer == null) {
	        return false;
	      }
	      else {
	        return customer.isUsesGarmentDispenser();
	      }
	    }
	    else {
	      return false;
	    }
  }


  /**
   * Fills the loss charges tab. Status 1 is an active record with an active product list entry.
   * Status 2 is an ended record without a loss charge date. Status 3 is an ended record with one,
   * shown as grace period while the loss date plus the grace weeks lies after today and as closed
   * afterwards.
   */
  private void displayLossChargeInfo(WearerInventory wi) {

    //0) pre-calc

    NumberFormat format = NumberFormat.getInstance();
    // Amounts use the customer's invoice decimals; with 2 decimals, quantity 3 at 12.5 shows 37.50
    // in an English locale.
    format.setMaximumFractionDigits(customer.getCurrency().
                                    getInvoiceAmountDecimals());
    format.setMinimumFractionDigits(customer.getCurrency().
                                    getInvoiceAmountDecimals());

    long qtyReturned = 0;
    int status = 0;
    txtQuantityReturn.setText("");
    txtPriceReturn.setText("");
    txtQtyReturnedTransit.setText("");

    //1) Is the wearer inventory still active?
    if (ABSUtil.compareSQLDates(wi.getDateInActive(),
                                new java.sql.Date(System.currentTimeMillis())) > 0 &&
        plpc2 != null
        && ABSUtil.compareSQLDates(plpc2.getDateInactive(),
                                new java.sql.Date(System.currentTimeMillis())) > 0) {

      // the wearer inventory and the product list are still active
      txtStatus.setText(res.getString("Active"));
      // Active: the quantity to return is the number of items with a replacement flag.
      try {
    	  qtyReturned = ProxyAppServer.getInstance().getScanMgr().
    	          getNoOfItemsForReplacementFlag(wi.getID());
      }
      catch (Exception ex) {
      }
      txtQuantityReturn.setText( (qtyReturned + ""));
      status = 1;
    }
    else

    if (wi.getLossChargeDate() == null) {
      // Ended without a loss date: all garments in circulation and free are to be returned.
      txtStatus.setText(res.getString("Warning"));
      qtyReturned = wi.getCircInventory() + wi.getFreeOfChargerQty();
      txtQuantityReturn.setText( (qtyReturned + ""));
      status = 2;
    }
    else {
      status = 3;
      if (ABSUtil.compareSQLDates(ABSUtil.getDatePlusWeeks(wi.
          getLossChargeDate(), settingWeeksLossGracePeriod),
                                  new java.sql.Date(System.currentTimeMillis())) > 0) {
        txtStatus.setText(res.getString("GracePeriod"));

      }
      else {
        txtStatus.setText(res.getString("Closed"));
      }
    }

    if (hasRaAndroidModule) {

	      int nrOfReturnedItems = 0;
	      try {
	    	  nrOfReturnedItems = ProxyAppServer.getInstance().getGarmentMgr()
	              .getNrOfReturnedItems(wi.getID());
	      }
	      catch (ServerArchipelException ex) {
	          ExceptionHandler.handleWithLogOnly(ex, "");
	      }
	      txtQtyReturnedTransit.setText(String.valueOf(nrOfReturnedItems));
    }



    //2) set the prices
    double replacementPrice = 0.0;
    // For statuses 1 and 2, the replacement price comes from plpc2 with price kind 3 for today; no
    // price gives 0.
    if (status < 3) {
      GenericPrice genericPrice = null;
      try {
        if (plpc2 != null) {

          genericPrice = ProxyAppServer.getInstance().getContractMgr().
              findPrice(
              3, plpc2,
              ABSUtil.fromDateToLong(new java.sql.Date(System.
              currentTimeMillis()
              )));
        }
      }
      catch (Exception ex) {
      }
      if (genericPrice != null) {
        replacementPrice = genericPrice.getPrice();
      }
      txtPriceReturn.setText(format.format(replacementPrice));
    }
    txtAmountReturn.setText("");
    txtQuantityLoss.setText("");
    txtPriceLoss.setText("");
    txtAmountLoss.setText("");

    if (status == 2) {
      // The status 2 amount multiplies the circulation quantity by the price and leaves all loss
      // and credit fields empty.
      txtAmountReturn.setText(format.format(wi.getCircInventory() * replacementPrice));
      txtInvoiceLoss.setText("");
      txtDateLoss.setText("");
      txtQuantityCredited.setText("");
      txtPriceCredited.setText("");
      txtAmountCredited.setText("");

      txtQuantityCredited2.setText("");
      txtPriceCredited2.setText("");
      txtAmountCredited2.setText("");
      txtInvoiceCredited2.setText("");
      txtDateCredited2.setText("");
    }
    else {
      if (status == 1) {
    	  txtAmountReturn.setText(format.format(qtyReturned * replacementPrice) + "");
      }


      //3) get the invoice line and invoice header for the calculation so far
      InvoiceLine invLine = null;
      InvoiceHeader invHeader = null;
      long nrOfUINP = 0;
      // Status 1 asks the server for the loss charge line and the number of items charged for
      // loss; other statuses read the invoice line stored on the record.
      if (status == 1) {
        try {
          nrOfUINP = ProxyAppServer.getInstance().getScanMgr().
              getNoOfUniqueItemNonPool_ChargedForLoss(wi.getID());
          invLine = (InvoiceLine)
              ProxyAppServer.getInstance().getBillingMgr().
              getInvoiceLineForLossCharge(wi.getID());
        }
        catch (Exception ex) {
        }
      }
      else {
        try {
          invLine = (InvoiceLine) ProxyAppServer.getInstance().getBillingMgr().
              getInvoiceLine(wi.getLossChargeInvoiceLine().getID());
        }
        catch (Exception ex) {
        }
      }

      if (invLine != null && invLine.getID() != -1) {
        try {
          invHeader = (InvoiceHeader) ProxyAppServer.getInstance().
              getBillingMgr().getInvoiceHeader(invLine.getInvoiceHeader().getID());
        }
        catch (Exception ex) {
        }
      }

      // Status 1 shows the counted items, and Multiple when the line ID is below 0. Other statuses
      // show the billed quantity and price. An adjusted line shows its adjustment amount instead
      // of its amount.
      if (invLine != null) {

        if (status != 1) {
          txtQuantityLoss.setText( (int) invLine.getBilledQty() + "");
          txtPriceLoss.setText(format.format(invLine.getPrice()));

          if (invLine.getAdjustmentReason() == null) {
            txtAmountLoss.setText(format.format(invLine.getAmount()));
          }
          else {
            txtAmountLoss.setText(format.format(invLine.getAdjustmentAmount()));
          }

        }
        else if (status == 1) {
          txtQuantityLoss.setText(nrOfUINP + "");
          if (invLine.getID() < 0) {
            txtPriceLoss.setText(res.getString("Multiple"));
            txtAmountLoss.setText(res.getString("Multiple"));
          }
          else {
            txtPriceLoss.setText(format.format(invLine.getPrice()));
            if (invLine.getAdjustmentReason() == null) {
              txtAmountLoss.setText(format.format(invLine.getAmount()));
            }
            else {
              txtAmountLoss.setText(format.format(invLine.getAdjustmentAmount()));
            }
          }
        }
      }
      // A line ID of -1 means several invoices; no header shows Unknown.
      if (invHeader != null) {
        if (invLine.getID() == -1) {
          txtInvoiceLoss.setText(res.getString("Multiple"));
        }
        else {
          txtInvoiceLoss.setText(invHeader.getInvoiceNumber() + "");
        }
      }
      else {
        txtInvoiceLoss.setText(res.getString("Unknown"));
      }

      if (status != 1) {
        txtDateLoss.setDate(wi.getLossChargeDate());
      }
      else {
        // Status 1 takes the date from the unique item charged for loss; an ID of -1 there shows
        // Multiple.
        try {
           UniqueItemFixedInfo uif = (UniqueItemFixedInfo) (Object) ProxyAppServer.getInstance().
              getScanMgr().getUniqueItemForLossCharge(wi.getID());
          if (uif != null) {

            if (uif.getID() != -1) {
              txtDateLoss.setDate(uif.getLossChargeDate());
            }
            else {
              txtDateLoss.setText(res.getString("Multiple"));
            }
          }
        }
        catch (Exception ex) {

        }

      }

      //4) the processed credit so far
      txtQuantityCredited.setText(getReturnedToBeCreditedQuantity(wi) + "");
      // Both credit rows repeat the loss price text, including Multiple.
      txtPriceCredited.setText(txtPriceLoss.getText());
      txtAmountCredited.setText(format.format(getReturnedToBeCreditedAmount(
          wi)));
      txtQuantityCredited2.setText(getReturnedToBeCreditedQuantity2(wi) + "");
      txtPriceCredited2.setText(txtPriceLoss.getText());
      txtAmountCredited2.setText(format.format(getReturnedToBeCreditedAmount2(
          wi)));
      //5) interpret the credit processing invoices
      fillInvoiceInfoAlreadyCredited(wi);
    }
    // The details button is enabled only when credits exist.
    btnDetails.setEnabled(wi.getAllWearerInventoryCredits() != null &&
                          wi.getAllWearerInventoryCredits().size() > 0);

  }

  /**
   * Clears every loss charges field; used in add and duplicate mode and by setMode.
   */
  private void emptyLossChargeInfoDisplay() {
    txtQuantityReturn.setText("");
    txtQuantityReturn.setText("");
    txtPriceReturn.setText("");
    txtStatus.setText("");
    txtAmountReturn.setText("");
    txtQuantityLoss.setText("");
    txtPriceLoss.setText("");
    txtAmountLoss.setText("");
    txtInvoiceLoss.setText("");
    txtDateLoss.setText("");
    txtQuantityCredited.setText("");
    txtPriceCredited.setText("");
    txtAmountCredited.setText("");
    txtQuantityCredited2.setText("");
    txtPriceCredited2.setText("");
    txtAmountCredited2.setText("");
    txtInvoiceCredited2.setText("");
    txtDateCredited2.setText("");

  }

  /**
   * Clears the replacement tab fields for records without replacement data.
   */
  private void emptyReplacementInfoDisplay() {
     txtQtyMarkedForReplacement.setText("");
     txtQtyFlagged.setText("");
     txtReplacementWo.setText("");
     txtReplacementDate.setText("");
  }

  /**
   * Sums the quantities of credits not yet on an invoice that have a non-zero amount; for example,
   * credits of 2 and 1 pieces with amounts give 3.
   */
  private int getReturnedToBeCreditedQuantity(WearerInventory wi) {
    if (wi.getAllWearerInventoryCredits() == null) {
      return 0;
    }

    int qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); ) {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeader() == null && wic.getAmount() != 0) {
        qty += wic.getQuantity();
      }
    }
    return qty;
  }

  /**
   * Sums the amounts of credits without an invoice header.
   */
  private double getReturnedToBeCreditedAmount(WearerInventory wi) {
    if (wi.getAllWearerInventoryCredits() == null) {
      return 0.0;
    }

    double qty = 0.0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); ) {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeader() == null) {
        qty += wic.getAmount();
      }
    }
    return qty;
  }

  /**
   * Sums the quantities of credits whose invoice header ID is above 0.
   */
  private int getReturnedToBeCreditedQuantity2(WearerInventory wi) {
    if (wi.getAllWearerInventoryCredits() == null) {
      return 0;
    }

    int qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); ) {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      if (wic.getInvoiceHeaderID() > 0) {
        qty += wic.getQuantity();
      }
    }
    return qty;
  }


/**
 * Sums the amounts of credits whose invoice header ID is above 0, the counterpart of
 * getReturnedToBeCreditedQuantity2.
 */
private double getReturnedToBeCreditedAmount2(WearerInventory wi) {
	if (wi.getAllWearerInventoryCredits()==null)
		return 0;
	double qty=0;
	Iterator it = wi.getAllWearerInventoryCredits().iterator();
	while (it.hasNext()) {
		WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
		if ( wic.getInvoiceHeaderID()>0 ) 
			qty += wic.getAmount();                       
	}

	return qty;
}


/**
 * Shows the invoice of the credits already invoiced. Exactly one collected header shows its number
 * and date, more than one shows the multiple text, and a header without a valid number shows
 * Unknown. With none, both fields stay empty.
 */
private void fillInvoiceInfoAlreadyCredited(  WearerInventory wi  ){
	
	txtInvoiceCredited2.setText("");  
	txtDateCredited2.setText("");
	
	if (wi.getAllWearerInventoryCredits()==null) return;
	ArrayList<InvoiceHeader> invoiceHeaders = new ArrayList<InvoiceHeader>();
	Iterator it = wi.getAllWearerInventoryCredits().iterator();
	
	// collect the invoice headers of the invoiced credits
	while (it.hasNext()) {
		WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
		if ( wic.getInvoiceHeaderID()>0 ) {
			invoiceHeaders.add(wic.getInvoiceHeader());  
		}                     
	}
	
	if (invoiceHeaders.size()>1)
		txtInvoiceCredited2.setText( res.getString("lblMultiple") );  
	
	if (invoiceHeaders.size()==1){
		InvoiceHeader invHeader = invoiceHeaders.get(0);
		if (invHeader!=null && invHeader.getInvoiceNumber()>=0){
			txtInvoiceCredited2.setText( invHeader.getInvoiceNumber()+"" );  
			txtDateCredited2.setDate( invHeader.getInvoiceDate() );
		}
		else
			txtInvoiceCredited2.setText( res.getString("Unknown") );  
	}
	
	
}


/**
 * Only one credits dialog exists at a time: the old one is destroyed and disposed first.
 */
private void actionDisplayWearerInventoryCredits(){
	if (creditsDialog!=null){
		creditsDialog.actionDestroy();
		creditsDialog.dispose();
	}
	creditsDialog = new WearerInventoryCreditsDialog(this.getParentFrame(), wearerinventory);
	creditsDialog.setVisible(true);
}


/**
 * Destroys the credits and emblem dialogs before the parent's own check.
 */
public boolean canCloseChildDialogs(){
	if (creditsDialog!=null){
		creditsDialog.actionDestroy();
		creditsDialog.dispose();
	}
	if (emblemTemplateDialog!=null){
		emblemTemplateDialog.actionDestroy();
		emblemTemplateDialog.dispose();
	}
	return super.canCloseChildDialogs();
}

/**
 * Decides refreshProduct. In add mode, while the product editor has focus and a product other than
 * prevProductID is selected, a false request still turns refresh on. In modify mode refresh is
 * forced when the selected product, or -2 for none, differs from the one whose sizes are loaded.
 * Otherwise the requested value applies.
 */
public void setRefreshProduct(boolean b){   
	
	if (getMode()==MODE_ADD && cmbProduct.getEditor().getEditorComponent().hasFocus() && !b 
			&& cmbProduct.getSelectedItem() != null	&& ((Product)cmbProduct.getSelectedItem()).getID() != prevProductID) {
		refreshProduct = !b;
	}
	else if (getMode()==MODE_MODIFY) {
		
		Product product = (Product)cmbProduct.getSelectedItem();
        long prodID = (product==null ? -2 : product.getID());         
		
		if (curProdIDForSizeRefresh != prodID){
			refreshProduct = true;
		}
		else{
			refreshProduct =  b;	
		}		
	}
	else{
		refreshProduct =  b;	
	}
}  


/**
 * Mode 4 clears the loss and replacement fields and disables index 4, the loss tab in initialize's
 * order, when both optional tabs exist.
 */
public void setMode(int mode) {
	super.setMode(mode);
	if(mode == 4) {
		emptyLossChargeInfoDisplay();
		emptyReplacementInfoDisplay();
		if(existsTabTitle(res.getString("tabGarmentDispenser")) && existsTabTitle(res.getString("tabLossCharges")))			
			tabbedPanel.setEnabledAt(4, false);		
				
	}
}

/**
 * The view button is enabled only while a template is selected.
 */
private void emblemSelectionChanged() {
	btnViewEmblemTemplate.setEnabled( cmbEmblem.getSelectedItem()!=null );
}


/**
 * Closes any open emblem dialog and opens a new one for the selected template; with no selection,
 * the button is disabled instead.
 */
private void actionShowEmblemTemplate() {
	EmblemTemplate et = (EmblemTemplate)cmbEmblem.getSelectedItem();
	if(emblemTemplateDialog != null) {		
		emblemTemplateDialog.setVisible(false);
		emblemTemplateDialog.actionDestroy();		
		emblemTemplateDialog.dispose();
	}
	
	if (et==null) {
		btnViewEmblemTemplate.setEnabled( false );
		return;
	}
	
	emblemTemplateDialog = new EmblemTemplateDialog(this.getParentFrame(), this, et);		
	emblemTemplateDialog.setVisible(true);
}


/**
 * Dialog that shows the selected emblem template.
 */
public class EmblemTemplateDialog extends ABSSimpleDialog {

	private JABSPresentationObject parentDataEntryForm;
	private EmblemTemplate emblemTemplate;	
	private Frame frame;
	private JEmblemTemplate absPresentationObject;
	
	/**
	 * The constructor shows the dialog itself: it builds the content, packs, centers and makes the
	 * dialog visible. A build error is only printed.
	 */
	public EmblemTemplateDialog(Frame frame, JABSPresentationObject parentDataEntryForm, EmblemTemplate emblemTemplate) {
		super(frame);
		this.frame = frame;		
		this.emblemTemplate = emblemTemplate;
		this.parentDataEntryForm = parentDataEntryForm;		
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pack();
		centerDialog();	
		setVisible(true);		
	}
	
	/**
	 * Loads the template again by ID into a read-only JEmblemTemplate without a parent
	 * presentation object, and places it in the center.
	 */
	public void jbInit() throws Exception {
		super.jbInit();		
		setTitleDialog (res.getString("lblEmblem_Text"));

		absPresentationObject = new JEmblemTemplate();	
		absPresentationObject.setParentFrame(frame);
		absPresentationObject.setParentPresentationObject(null);
		absPresentationObject.setAccessLevel(ACCESS_READ_ONLY);
		this.emblemTemplate = ( EmblemTemplate ) absPresentationObject.load(emblemTemplate.getID()); 
		absPresentationObject.mapObjectToScreen(emblemTemplate);

		JPanel centerPanel1 = new JPanel(new BorderLayout());
		centerPanel1.add (absPresentationObject, BorderLayout.CENTER);		
		getContentPane().add( centerPanel1, BorderLayout.CENTER);		
	}
	
	public boolean actionsBeforeClosing(){
		return true;
	}
	
	/**
	 * Releases the inner presentation object once; the null check lets dispose run afterwards
	 * without repeating the release.
	 */
	public void actionDestroy() {
		super.actionDestroy();
        if (absPresentationObject != null) {
        	absPresentationObject.canCloseChildDialogs();
        	absPresentationObject.actionDestroy();
        	absPresentationObject = null;
        }       
	}
	
	public boolean actionClose() {		
		return super.actionClose();
	}
	
	/**
	 * Same release as actionDestroy, for when the dialog is disposed without it.
	 */
	public void dispose() {
		if (absPresentationObject != null) {
        	absPresentationObject.canCloseChildDialogs();
        	absPresentationObject.actionDestroy();
        	absPresentationObject = null;
        }		
		super.dispose();
	}
}




/**
 * Case-insensitive search of the tab titles.
 */
protected boolean existsTabTitle(String title ){
	for (int i=0; i<tabbedPanel.getTabCount(); i++){
		if ( tabbedPanel.getTitleAt(i).equalsIgnoreCase( title ) ){
			return true;
		}
	}
	return false;
}

/**
 * Index of the first tab with this title, ignoring case, or -1.
 */
protected int getTabNoForTitle(String title ){
	for (int i=0; i<tabbedPanel.getTabCount(); i++){
		if ( tabbedPanel.getTitleAt(i).equalsIgnoreCase( title ) ){
			return i;
		}
	}
	return -1;
}



/**
 * Builds the tab that shows the phase-in product.
 */
private void initializePhaseInProductTab(){
	// Four label-field rows for product, size, emblem template and start date, kept at the top
	// left.
	ABSGridBagPanel gridPhaseIn = new ABSGridBagPanel();		
	
	gridPhaseIn.addComponent( lblPiPProduct, 1, 1);
	gridPhaseIn.addComponent( txtPiPProduct, 1, 2);

	gridPhaseIn.addComponent( lblPiPSize, 2, 1);
	gridPhaseIn.addComponent( txtPiPSize, 2, 2);
	
	gridPhaseIn.addComponent( lblPiPEmblemTemplate, 3, 1);
	gridPhaseIn.addComponent( txtPiPEmblemTemplate, 3, 2);
	
	gridPhaseIn.addComponent( lblPiPStartDate, 4, 1);
	gridPhaseIn.addComponent( txtPiPStartDate, 4, 2);

	
	
	JPanel phaseInProductPanelInner = new JPanel(new BorderLayout());
	phaseInProductPanelInner.add(gridPhaseIn, BorderLayout.WEST); 	
	
	phaseInProductPanel = new JPanel(new BorderLayout ());
	phaseInProductPanel.add(phaseInProductPanelInner, BorderLayout.NORTH);
}

 


/**
 * Refreshes the invoice category combobox for the customer and product,
 * and shows it only if invoice categories exist for them.
 */
 private void displayAndRefreshWearerInvoiceCateg(WearerInvoiceCategory curWearerInvoiceCategory, long productID){
 	// Reset first; only a record without a category sets it again below.
 	setICChanged=false;
	if (!(cmbInvoiceCategory!=null && customer!=null)) return;
	// first check whether the customer has any invoice categories at all
	cmbInvoiceCategory.refresh(customer.getID(), -1);
	// A customer without any categories hides the combo and makes it optional.
	if (((ABSPOTableModel)cmbInvoiceCategory.getModel()).getDataArray().size()==0){
		lblInvoiceCategory.setVisible(false);
		cmbInvoiceCategory.setVisible(false);	
		cmbInvoiceCategory.setNotNull( false );
	}
	
	else{		
		
		cmbInvoiceCategory.refresh( customer.getID(), productID);
		// The combo is visible and required only when the product has categories.
		boolean existsWInvCategForProduct = ((ABSPOTableModel)cmbInvoiceCategory.getModel()).getDataArray().size()!=0;

		lblInvoiceCategory.setVisible( existsWInvCategForProduct );
		cmbInvoiceCategory.setVisible( existsWInvCategForProduct );
		cmbInvoiceCategory.setNotNull( existsWInvCategForProduct );
		
		// The record's category is selected when it is still valid for the customer and product,
		// and otherwise added as an extra entry. With no category, the form is marked changed and
		// the combo focused.
		if (curWearerInvoiceCategory!=null){
			curWearerInvoiceCategory = wearerinventory.getWearerInvoiceCategory();
			try{
				// this is to ensure that the current wearer's invoice category is proposed in the combobox, even if it can be currently not applied.
				if (ProxyAppServer.getInstance().getGarmentMgr().existsWearerInvoiceCategory(customer.getID(), productID, curWearerInvoiceCategory.getCode()) )
					cmbInvoiceCategory.setSelectedItem(curWearerInvoiceCategory);
				else 
					cmbInvoiceCategory.refreshExtraObjectAndSelect(curWearerInvoiceCategory);
			}
			catch(Exception e){ExceptionHandler.handle(e);}		
		}
		else{
			setICChanged=true;
			this.setSomethingChanged(true);
			cmbInvoiceCategory.requestFocus();
		}								
	}
}

/**
 * Shows the phase-in record linked to this one: product and size with their description in the
 * current language, the emblem template, and the record's conversion start date. Without a link,
 * every field is cleared.
 */
private void displayPhaseOutWearerInventory(PhaseOutWearerInventory powi){
	if (powi==null || powi.getPhaseInWearerInventory()==null){
		txtPiPProduct.clearField();
		txtPiPSize.clearField();
		txtPiPEmblemTemplate.clearField();
		txtPiPStartDate.clearField();
		return;
	}
	if (powi.getPhaseInWearerInventory().getProduct()!=null)
		txtPiPProduct.setText( powi.getPhaseInWearerInventory().getProduct().getCode() , powi.getPhaseInWearerInventory().getProduct().getDescription(ABSSettings.getCurrentLanguage())!=null ? powi.getPhaseInWearerInventory().getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription():null);

	if (powi.getPhaseInWearerInventory().getSizeDefinition()!=null)
		txtPiPSize.setText( powi.getPhaseInWearerInventory().getSizeDefinition().getCode() , powi.getPhaseInWearerInventory().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage())!=null ? powi.getPhaseInWearerInventory().getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription():null);
	
	if (powi.getPhaseInWearerInventory().getEmblemTemplate()!=null)
		txtPiPEmblemTemplate.setText( powi.getPhaseInWearerInventory().getEmblemTemplate().getCode() , powi.getPhaseInWearerInventory().getEmblemTemplate().getDescription());
	
	txtPiPStartDate.setDate( wearerinventory.getStartDateProductConversion() );	
}


/** 
 * Colors the modification combobox when the selected modification is inactive
 * or moved from its group.
 */
private void actionModificationChanged(int i) {
	// Inactive or moved-from-group modifications get an orange editor; others take the product
	// combo's background.
	Modification m = (Modification)cmbModification[i].getSelectedItem();
	boolean inactive = (m != null && (!m.isActive() || m.isMovedFromGroup()));
	cmbModification[i].getEditor().getEditorComponent().setBackground(inactive ? Color.ORANGE : cmbProduct.getBackground());		
	cmbModification[i].setNeedsColoring(inactive);					
	cmbModification[i].backgroundColorForTextEditor(); // neded for metal renderer, otherwise the bakground is stil grey
	cmbModification[i].setColoredStandard();
}

/**
 * Unchecking clears the PO and the line. The PO combo is editable only when checked, with full
 * access, outside view mode, and a single PO is selected automatically.
 */
private void actionSpecificPurchaseOrder () {
		boolean fullAccess = (getMode() != MODE_VIEW &&	getAccessLevel() == ACCESS_FULL);
		boolean selected = cbSpecificPurchaseOrderNumber.isSelected();
		
		if (!selected) {
			// Remove selected data
			cmbPurchaseOrderNumber.clearField();
			cmbPurchaseOrderLine.clearField();
		}

		// Refresh components
		cmbPurchaseOrderNumber.setEnabled(fullAccess && selected);
		
		// If it is turn on and there is only 1 PO select it.
		if ( selected && cmbPurchaseOrderNumber.getModel().getSize() == 1 ) {
			cmbPurchaseOrderNumber.setSelectedIndex(0);
		}
		
}

/**
 * Warns when the checkbox is ticked with full access and no PO is available.
 */
private void actionSpecificPurchaseOrderShowMessage(){
		boolean fullAccess = (getMode() != MODE_VIEW &&	getAccessLevel() == ACCESS_FULL);
		
		if(cbSpecificPurchaseOrderNumber.isSelected() && fullAccess && cmbPurchaseOrderNumber.getModel().getSize() == 0){
			JOptionPane.showMessageDialog(this, res.getString("msgNoActivePO"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
		}
}

/**
 * Reloads POs for the customer, product, size, finishing method and record period, using -1 for
 * empty selections. In add mode a single PO is selected and both the checkbox and the combo are
 * locked; otherwise the checkbox is cleared and unlocked.
 */
private void refreshPurchaseOrders () {
	if( hasContractPo == true ) {
		long productId = (Product)cmbProduct.getSelectedItem() == null ? -1 : ((Product)cmbProduct.getSelectedItem()).getID();
		long sizeDefinitionId = (SizeDefinition)cmbSizeDefinition.getSelectedItem() == null ? -1 : ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID();
		long finishingMethodId = (FinishingMethod)cmbFinishingMethod.getSelectedItem() == null ? -1 : ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID();

		cmbPurchaseOrderNumber.refresh(customer.getID(), productId, dfDateActive.getSQLDate(), dfDateInactive.getSQLDate(), -1, sizeDefinitionId, finishingMethodId);
			
		if (getMode() == MODE_ADD) {
			if( cmbPurchaseOrderNumber.getModel().getSize() == 1 ) {
				cbSpecificPurchaseOrderNumber.setSelected(true);
				cbSpecificPurchaseOrderNumber.setEnabled(false);
				
				actionSpecificPurchaseOrder();
				cmbPurchaseOrderNumber.setEnabled(false);
			} else {
				cbSpecificPurchaseOrderNumber.setSelected(false);
				cbSpecificPurchaseOrderNumber.setEnabled(true);
				
				actionSpecificPurchaseOrder();
			}
		}
	}
}

/**
 * Loads the lines of the selected PO for a full selection, or clears them when no PO is selected.
 * Lines are editable with full access when some exist, and a single line is selected
 * automatically.
 */
private void actionPurchaseOrderNumber() {
	if( hasContractPo == true ) {
		boolean fullAccess = (getMode() != MODE_VIEW && getAccessLevel() == ACCESS_FULL);
		ContractPurchaseOrder contractPurchaseOrder = (ContractPurchaseOrder)cmbPurchaseOrderNumber.getSelectedItem();
		if (contractPurchaseOrder != null) {
			if( (Product)cmbProduct.getSelectedItem() != null && (SizeDefinition)cmbSizeDefinition.getSelectedItem() != null && (FinishingMethod)cmbFinishingMethod.getSelectedItem() != null ) {
				cmbPurchaseOrderLine.refresh( contractPurchaseOrder.getID(), ((Product)cmbProduct.getSelectedItem()).getID(), ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID(), ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID() );
			}
		} else {
			cmbPurchaseOrderLine.clearField();
		}
		
		cmbPurchaseOrderLine.setEnabled(fullAccess && contractPurchaseOrder != null && cmbPurchaseOrderLine.getModel().getSize() > 0);

		// If a purchase order is selected and only one line which meets the requirements exists, then automatically select that purchase order line
		if (contractPurchaseOrder != null && cmbPurchaseOrderLine.getModel().getSize() == 1) {
			cmbPurchaseOrderLine.setSelectedIndex(0);
		}
	}
}
}
