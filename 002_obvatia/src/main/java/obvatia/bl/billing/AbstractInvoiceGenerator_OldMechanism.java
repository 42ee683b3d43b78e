package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Country;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import java.sql.Timestamp;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.SQWearer;
import obvatia.dal.customer.IPDPlpcServiceCostsPrice;
import obvatia.dal.customer.IPDCustomerServiceCostsPrice;
import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.invgen.line.InvoiceLineActivityProcess;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.sql.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDActivityPerInvoice;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDInvoiceCorrectionType;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxDefinition;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDCustomerBudgetProtection;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerDownPayment;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPDCustomerRestockingFeePrice;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.garment.IPDSQMatInCirculation;
import obvatia.dal.garment.IPDSQMaxItemInCirculation;
import obvatia.dal.garment.IPDSQSetInCirculation;
import obvatia.dal.garment.IPDSQWearer;
import obvatia.dal.garment.IPDTemporaryGarmentRentStop;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerEmploymentLink;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientContactPerson;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.pwb.IPDClientInvoiceCategory;
import obvatia.dal.pwb.IPDClientInvoiceCategoryCharge;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.garment.LabelLayout;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.garment.IPDLabelLayoutPrice;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import java.util.LinkedHashMap;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.SQLease;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import java.util.Collections;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.garment.IPDSQLease;
import obvatia.dal.garment.IPDSQStockCharge;
import obvatia.dal.billing.IPDMiscellaneousCharge;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.pwb.IPDClientRentAdjustment;
import obvatia.dal.pwb.IPDClientCategory;
import obvatia.dal.customer.IPDCustomerDownPaymentInvLine;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.customer.IPDAutoSoilQuantity;
import obvatia.dal.customer.IPDCustomerStmtHandlingPrice;
import obvatia.dal.customer.IPDCustomerStockChargePrice;
import obvatia.dal.garment.IPDDeliveredQtyPerInventory;
import obvatia.dal.plant.IPDPlantStmtHandlingPrice;
import obvatia.dal.billing.IPDSoilBagTag;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.bl.HelperService;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.product.Activity;
import obvatia.dal.garment.SQProcessHelper;
import obvatia.dal.garment.StatusQuoScheduledProcess;

/**
 * What the old-mechanism invoice generators (InvoiceGenerator, InvoiceDirectGenerator) share: the
 * delegates, the system settings and licence modules of the session's plant, the invoice line types
 * of the plant, the log files of a run and the messages to the caller's progress listener.
 * The settings are read once, by initializeDelegates, which each generator calls after injection.
 */
public abstract class AbstractInvoiceGenerator_OldMechanism {

	/**
	 * getClass() runs on the concrete generator, so the logger carries the subclass's name;
	 * addToLog also writes every message sent to a log file here at info level.
	 */
	protected Logger logger = Logger.getLogger(getClass());

	/**
	 * Base names of the run's log files. createLogFileForInvoice appends the start minute to them,
	 * so two runs that start in the same minute with the same base name get the same stamp.
	 */
	protected static final String PROCESSING_FILE_NAME = "InvoiceProcessing";
	protected static final String PROCESSING_FILE_NAME_FINALIZATION = "InvoiceFinalization";
	protected static final String PROCESSING_FILE_NAME_SALES_NOTE = "InvoiceSalesNotes";
	protected static final String MISSING_PRICE_FILE_NAME = "InvoiceMissingPrices";
	protected static final String NOT_PROCESSED_FILE_NAME = "InvoiceNotProcessedNotes";
	protected static final String NOT_CLOSED_BATCHES_FILE_NAME = "InvoiceNotClosedBatches";
	protected static final String NOT_INVOICED_ACTIVITTIES_FILE_NAME = "InvoiceNotInvoicedActivities";
	protected static final String NOT_INVOICED_CUSTOMERS_FILE_NAME = "InvoiceNotInvoicedCustomers";
	protected static final String DIRECT_PROCESSING_FILE_NAME = "DirectInvoiceProcessing";
	protected static final String DIRECT_MISSING_PRICE_FILE_NAME = "DirectInvoiceMissingPrices";
	protected static final String DIRECT_NOT_PROCESSED_FILE_NAME = "DirectInvoiceNotProcessedNotes";
	protected static final String DIRECT_NOT_CLOSED_BATCHES_FILE_NAME = "DirectInvoiceNotClosedBatches";

	/** SimpleDateFormat is not thread safe: it is used only inside the synchronized createLogFileForInvoice. */
	protected static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

	/** The session of the thread that creates the generator: its plant's settings apply to the whole run. */
	protected Session session = AppServer.getCurrentSession();

	/**
	 * Field initializers run in textual order, so session must already be set above when this line
	 * builds the bundle from its user's language; run messages come out in that language, not in
	 * the customer's.
	 */
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

	/** 1 writes a log file only, 2 a file and a process job, other values of zero or more a job only. */
	protected int settingLogDestination;
	/**
	 * The threshold that showDebugMessage checks: a message of level n goes out only when n is at
	 * most this value, so with 2 the levels 1 and 2 go out and level 3 does not, while a negative
	 * value silences every level from 0 up.
	 */
	protected int DEBUG_LEVEL;

	// counters of a run
	protected int noOfInvoicesGenerated;
	/**
	 * Raised once for every line whose price is -999 when saveInvoiceHeader stores an invoice, so
	 * it counts missing-price lines, not invoices.
	 */
	protected int noOfMissingPrices;
	/**
	 * Raised by checkNotProcessedNotes for each outstanding delivery note of the period it writes
	 * to the log.
	 */
	protected int noOfNotProcessedNotes;
	protected int noOfNotInvoicedActivities;
	protected int noOfNotInvoicedCustomers;
	protected int noOfNotClosedBatches;
	/**
	 * Summed by displayAmtAfterGeneratingInvoice from each invoice's pre-billed amount, which
	 * setTotals sets while the invoice is saved; nothing here sets it back to zero.
	 */
	protected double generatedAmount;
	/**
	 * The pre-billed amount of the last invoice counted by displayAmtAfterGeneratingInvoice.
	 */
	protected double lastGeneratedAmount;

	// the invoice line types of the plant, by type number
	protected InvoiceLineType[] invoiceLineTypes;
	/**
	 * The plant's sequence number of each line type, by type number; saveInvoiceHeader sorts the
	 * lines by it. A type the plant does not define keeps the default 0.
	 */
	protected int[] invoiceLineSequences;
	/**
	 * The raw PlantInvoiceLineType records behind the two arrays above, kept as read by
	 * retrievePlantInvoiceLineTypes.
	 */
	protected ArrayList plantInvoiceLineTypes;
	/**
	 * The plant's language is the second choice for the text of a special charge line when the
	 * charge has no description in the customer's language.
	 */
	protected Language plantLanguage;
	/**
	 * Null when the plant has no country; see initializeGeneralData.
	 */
	protected Currency plantCurrency;
	/**
	 * When set and the tax definition is not "US", attachTaxesToInvoiceLines looks up tax groups
	 * for this country instead of the customer's.
	 */
	protected Country taxableCountry;

	/**
	 * Each holds only the status ID found by getStatus; statusInvoice goes on every new header and
	 * statusWTicket selects the weighing tickets to invoice.
	 */
	protected Status statusInvoice;
	protected Status statusFinalInvoice;
	protected Status statusDelNotePackNote;
	protected Status statusDelNoteInProgress;
	protected Status statusDelNotePrinted;
	protected Status statusWTicket;

	// state of a run
	/** true when the run is started by the scheduled invoice job, which collects the invoices it made in invoiceCreated */
	protected boolean isRunFromInvoiceJob;
	/**
	 * Filled only by code outside this class; nothing here reads or adds to it.
	 */
	protected ArrayList invoiceCreated;
	/** the dummy ID that the next line made in memory gets, so that its cost-center lines can name it before it is saved */
	protected long crtTemporarDummyID;
	/**
	 * Set back to null by actionsAfterSwitchingCustomer when the run goes on to another customer.
	 */
	protected CostCenter lastInvoicedCostCenter;
	/** the processing business units of each activity of the customer being invoiced */
	protected Hashtable allProcessingBUPerActivity;
	/** the inventory categories that the customer's client invoices group their lines by */
	protected Hashtable allInventoryCategory;
	/**
	 * Cleared together with the client delivery note state on every change of customer.
	 */
	protected boolean customerIsCappedClientInvoice;
	/**
	 * The client delivery note with the latest delivery date that createResidentLines has invoiced
	 * so far; fillClientInvoiceHeaderInfo takes its cost centre for a client's invoice.
	 */
	protected ClientDeliveryNote latestClientDeliveryNote;
	/** per state, the tax groups whose taxes are not charged there */
	protected Hashtable suppressTaxesPerStatePerTaxGroup = new Hashtable();

	// system settings
	protected String taxDefinition;
	protected boolean deliveryDaysUS;
	/**
	 * When true, findDeliveryNotesToInvoice keeps only notes of the invoice business unit's plant
	 * and findWeighingTicketsToInvoice only tickets of that business unit; when false both pass
	 * -1, which reads all.
	 */
	protected boolean checkInvoicedBU;
	protected boolean isNETPRICEONINVOICE;
	/**
	 * When false, addInvoiceLine drops a line with zero amount and zero quantity unless its price
	 * is the missing-price mark -999.
	 */
	protected boolean zeroLines;
	protected boolean ssCogEnabled;
	protected boolean recOnSiteInventory;
	protected boolean setPricePerChange;
	protected boolean sqOnWearerLevel;
	protected boolean useTurnoverGroup;
	protected boolean specialChargeDelPerPieceRent;
	protected boolean settlementActive;
	protected boolean creditSqueezeToAR;
	protected boolean isRouteObligated;
	protected boolean onlyMinAmountInvoice;
	protected boolean minimumInvoiceAmtPDA;
	protected boolean bFinalizeZeroAmount;
	protected boolean deleteZeroLines;
	protected boolean runGarbageCollector;
	protected boolean settingStoreTestInvoiceJob;
	protected boolean defaultBUisProcessBU;
	protected boolean invoiceCollapseModels;
	protected boolean exportProteus;
	protected boolean useReferenceSQItems;
	protected boolean useReferenceSQMats;
	protected int invoicePriceDeterminationMethod;
	protected int invoiceInsuranceMethod;
	/**
	 * The number of whole weeks that must pass between a loss date and the invoice's end date
	 * before createLOSSInvoiceLines extends a loss charge line, so that it counts in the totals.
	 */
	protected int weeksWarnLossCharge;
	protected int settingEmblemsOnSalesNote;
	protected int bm2TemporaryStopRentSetting;
	protected int bm3RentBasedOnRQA;
	protected int lossForPoolMethod;
	protected int clientInvoicedBasedOn;
	protected int warnLossPeriod;
	protected int roundTotalAmntInvoice;
	protected int invoiceInactiveCPLProducts;
	protected int invoiceInactiveCustomer;
	protected int inAdvancePriceDate;
	protected int acceptGiroFormat;
	protected int exchangeRateDetermination;
	protected int exchangeRateDateDetermination;

	// licence modules
	protected boolean hasBDE;
	protected boolean hasBudgetProtection;
	protected boolean hasPWBBasis;
	protected boolean hasModulePWBBASIS;
	protected boolean hasPWBRent;
	protected boolean hasEasyCare;
	protected boolean hasImageCare;
	protected boolean hasTextileControlling;
	protected boolean hasInvoicePerActivity;
	protected boolean hasCustomerInsurancePriceProduct;
	/**
	 * With this module, saveInvoiceHeader checks the contract purchase order of every line whose
	 * type asks for a PO check and detaches the order when getPurchaseOrder reports 2 or more.
	 */
	protected boolean hasContractPO;
	protected boolean hasUnderUse;
	protected boolean hasModuleWashChangesPerWeek;
	protected boolean hasModuleFAKT;
	protected boolean hasCustomGarmentCharge;
	protected boolean hasBM2Excess;
	protected boolean hasModuleDIRECTINVOICEALLSERVICES;
	protected boolean hasRENTBASEDONMAX;
	protected boolean hasInvoiceSubscriptions;
	protected boolean hasInvoiceCurrency;
	protected boolean hasRELATEDLOANBILLING;
	protected boolean hasModuleCorrectionsInvoicesInAdvance;
	protected boolean hasTrade;
	protected boolean hasSERVICECOSTS;
	protected boolean hasRouteAssistant;
	protected boolean hasModuleCUSTOMERAUDITREPORTS;
	protected boolean hasLossForPool;
	protected boolean hasVariableServices;
	protected boolean hasWeekStatistics;
	protected boolean hasCappedClientInvoices;
	protected boolean hasResidentialFlatRate;
	protected boolean hasModuleHTSStockTransactions;

	// the database code of the company
	protected boolean forCompanyLLG;
	/**
	 * These flags come from the setting reader, while SGS, STE and URM below are compared with the
	 * database code in initializeDelegates.
	 */
	protected boolean forCompanyWMU;
	protected boolean forCompanySMG;
	protected boolean forCompanyARW;
	protected boolean forCompanySGS;
	protected boolean forCompanySTE;
	protected boolean isCustomerBNL;
	protected boolean databasecodeURM;

	/** the turnover group of each invoice line type, and the AR transaction type (debit, type 1) of an invoice */
	protected TurnoverGroup[] turnoverGroups;
	/**
	 * Looked up in initializeGeneralData with the key "D" and 1 and cast, so the delegate must
	 * return an ARTransactionType there.
	 */
	protected ARTransactionType invARTransactionType;
	/** the turnover groups of the rounding and credit squeeze lines of the business unit */
	protected TurnoverGroup tgRoundInvoiceAmnt;
	/**
	 * Nothing in this class reads these two groups or sets them.
	 */
	protected TurnoverGroup tgCreditSqueeze;

	/** true when every service of a direct invoice is billed at once (direct EU invoices) */
	protected boolean directInvoiceAllServices;

	/**
	 * Null until initializeDelegates runs; hasModule and the three get*SystemSetting methods
	 * dereference it and cannot be called before then.
	 */
	protected InvoiceSettingAndModulesReader settingReader;

	/**
	 * Not used by the code here; shouldBillRentFromSDL calls DeliverySchemeProcedures statically
	 * instead.
	 */
	protected DeliverySchemeProcedures deliverySchemeProcedures;

	/**
	 * None of the delegates below is created in this class: they must be set by the context before
	 * initializeDelegates and any line creator runs, since every one of them is dereferenced
	 * without a null check.
	 */
	protected IPDARTransaction pdARTransaction;
	protected IPDARTransactionType pdARTransactionType;
	protected IPDActivityPerInvoice pdActivityPerInvoice;
	protected IPDAddress pdAddress;
	protected IPDBatch pdBatch;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDCityCounty pdCityCounty;
	protected IPDClient pdClient;
	protected IPDClientBillingInfo pdClientBillingInfo;
	protected IPDClientContactPerson pdClientContactPerson;
	protected IPDClientDeliveryNote pdClientDeliveryNote;
	protected IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	protected IPDClientDeliveryNoteSpecCharge pdClientDeliveryNoteSpecCharge;
	protected IPDClientInvoiceCategory pdClientInvoiceCategory;
	protected IPDClientInvoiceCategoryCharge pdClientInvoiceCategoryCharge;
	protected IPDContractPurchaseOrder pdContractPurchaseOrder;
	protected IPDContractPurchaseOrderLine pdContractPurchaseOrderLine;
	protected IPDCostCenter pdCostCenter;
	protected IPDCostCenterGroup pdCostCenterGroup;
	protected IPDCountry pdCountry;
	protected IPDCurrency pdCurrency;
	protected IPDCurrencyExchangeRate pdCurrencyExchangeRate;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDCustomerBillingComment pdCustomerBillingComment;
	protected IPDCustomerBillingInfo pdCustomerBillingInfo;
	protected IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
	protected IPDCustomerBudgetProtection pdCustomerBudgetProtection;
	protected IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	protected IPDCustomerDownPayment pdCustomerDownPayment;
	protected IPDCustomerInsurancePrice pdCustomerInsurancePrice;
	protected IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;
	protected IPDCustomerPrepCharge pdCustomerPrepCharge;
	protected IPDCustomerRestockingFeePrice pdCustomerRestockingFeePrice;
	protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	protected IPDDeliveryScan pdDeliveryScan;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDFinanceCharge pdFinanceCharge;
	protected IPDInventoryCategoryProduct pdInventoryCategoryProduct;
	protected IPDInvoiceCorrectionType pdInvoiceCorrectionType;
	protected IPDInvoiceFrequency pdInvoiceFrequency;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDInvoiceLineType pdInvoiceLineType;
	protected IPDIssueHistory pdIssueHistory;
	protected IPDLabelLayoutPrice pdLabelLayoutPrice;
	protected IPDLanguage pdLanguage;
	protected IPDNonBusinessDay pdNonBusinessDay;
	protected IPDNonUniqueItem pdNonUniqueItem;
	protected IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	protected IPDOutOfCirculationHistory pdOutOfCirculationHistory;
	protected IPDPackingNote pdPackingNote;
	protected IPDPackingNoteLine pdPackingNoteLine;
	protected IPDPaymentTerms pdPaymentTerms;
	protected IPDPlant pdPlant;
	protected IPDPlantInvoiceLineType pdPlantInvoiceLineType;
	protected IPDPlantDepartment pdPlantDepartment;
	protected IPDPlantProcess pdPlantProcess;
	/**
	 * Finds the price lists and the prices, discounts and special charge prices on them for the
	 * line creators (findPrice, findDiscount, findSpecialChargePrice, getAllActivePriceLists).
	 */
	protected PricesPDHelper pdPrices;
	protected IPDPrintQueue pdPrintQueue;
	protected IPDProductFinishingMethod pdProductFinishingMethod;
	protected IPDProductGroup pdProductGroup;
	protected IPDProduct pdProduct;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDFinishingMethod pdFinishingMethod;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	protected IPDResidualValueScheme pdResidualValueScheme;
	protected IPDRoute pdRoute;
	protected IPDRouteControl pdRouteControl;
	protected IPDRouteStop pdRouteStop;
	protected IPDSQItemInCirculation pdSQItemInCirculation;
	protected IPDSQMatInCirculation pdSQMatInCirculation;
	protected IPDSQMaxItemInCirculation pdSQMaxItemInCirculation;
	protected IPDSQSetInCirculation pdSQSetInCirculation;
	protected IPDSQWearer pdSQWearer;
	protected IPDSoilTicket pdSoilTicket;
	protected IPDSoilTicketLine pdSoilTicketLine;
	protected IPDSpecialCharge pdSpecialCharge;
	protected IPDStandardDeliveryLine pdStandardDeliveryLine;
	protected IPDStates pdStates;
	protected IPDStatus pdStatus;
	protected IPDStop pdStop;
	protected IPDTaxDefinition pdTaxDefinition;
	protected IPDTaxGroup pdTaxGroup;
	protected IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	protected IPDTemporaryGarmentRentStop pdTemporaryGarmentRentStop;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	protected IPDUniqueItemLoss pdUniqueItemLoss;
	protected IPDUniqueItemNonPool pdUniqueItemNonPool;
	protected IPDUnrelatedLoan pdUnrelatedLoan;
	protected IPDWearer pdWearer;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerEmploymentLink pdWearerEmploymentLink;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
	protected IPDWeighingTicket pdWeighingTicket;
	protected IPDWorkOrder pdWorkOrder;
	protected IPDWorkOrderLine pdWorkOrderLine;
	protected IPDAutoSoilQuantity pdAutoSoilQuantity;
	protected IPDClientCategory pdClientCategory;
	protected IPDClientRentAdjustment pdClientRentAdjustment;
	protected IPDCustomerDownPaymentInvLine pdCustomerDownPaymentInvLine;
	protected IPDCustomerStmtHandlingPrice pdCustomerStmtHandlingPrice;
	protected IPDCustomerStockChargePrice pdCustomerStockChargePrice;
	protected IPDDeliveredQtyPerInventory pdDeliveredQtyPerInventory;
	protected IPDDeliveryVariations pdDeliveryVariation;
	protected IPDEmblemHistory pdEmblemHistory;
	protected IPDGarmentSalesHistory pdGarmentSalesHistory;
	protected IPDMiscellaneousCharge pdMiscellaneousCharge;
	protected IPDPlantStmtHandlingPrice pdPlantStmtHandlingPrice;
	protected IPDPrintQueueResidentialItem pdPrintQueueResidential;
	protected IPDRepairHistory pdRepairHistory;
	protected IPDSQLease pdSQLease;
	protected IPDSQStockCharge pdSQStockCharge;
	protected IPDSoilBagTag pdSoilBagTag;
	protected IPDWeighingTicketLine pdWeighingTicketLine;
	/**
	 * Neither status quo helper is used by the code here; subclasses may use them.
	 */
	protected SQProcessHelper sqProcessHelper;
	protected StatusQuoScheduledProcess sqProcess;
	protected HelperService helperService;

	/** The cost-centre quantities and amounts of an invoice line, as the new mechanism works them out. */
	protected CostCenterReportProcess costCenterReportProcess;
	/**
	 * Works the amounts of the per-cost-centre invoice lines that a line carries;
	 * addCostCenterQuantity and processCostCenterInvoice call it.
	 */
	protected CostCenterInvoiceLineProcess costCenterInvoiceLineProcess;
	/** The quantities and amounts of an invoice line per processing business unit, as the new mechanism works them out. */
	protected InvoiceLineActivityProcess invoiceLineActivityProcess;
	/**
	 * Used only through processCCDelAmounts.
	 */
	protected InvoiceLineRentUtilityBean invoiceLineRentUtilityBean;

	/**
	 * Reads the system settings and licence modules of the session's plant into the fields. The
	 * delegates themselves are injected by the context; this reads what depends on the plant.
	 */
	protected void initializeDelegates() throws ServerArchipelException {
		// Fetched from the bean container rather than injected; it must be assigned first because
		// every following line reads through it, directly or via hasModule and the
		// get*SystemSetting helpers.
		settingReader = Main.getBean(InvoiceSettingAndModulesReader.class);
		// The destination is read per plant of the session's business unit;
		// createLogFileForInvoice passes it to every log file of the run.
		settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
		DEBUG_LEVEL = getIntSystemSetting("DEBUG_LEVEL");

		// From here on the settings that the reader exposes by name are read through its getters;
		// those without a named getter are read by their system setting name.
		taxDefinition = settingReader.getTaxDefinition();
		deliveryDaysUS = settingReader.isDeliveryDaysUS();
		checkInvoicedBU = settingReader.isCheckInvoicedBU();
		isNETPRICEONINVOICE = settingReader.isNETPRICEONINVOICE();
		zeroLines = settingReader.isZeroLines();
		ssCogEnabled = settingReader.isSsCogEnabled();
		recOnSiteInventory = settingReader.isRecOnSiteInventory();
		setPricePerChange = settingReader.isSetPricePerChange();
		sqOnWearerLevel = settingReader.isSqOnWearerLevel();
		useTurnoverGroup = settingReader.isUseTurnoverGroup();
		specialChargeDelPerPieceRent = settingReader.isSpecialChargeDelPerPieceRent();
		settlementActive = settingReader.isSettlementActive();
		creditSqueezeToAR = settingReader.isCreditSqueezeToAR();
		// Boolean settings without a named getter on the reader, read by their system setting
		// names.
		isRouteObligated = getBooleanSystemSetting("ROUTEOBLIGATED");
		onlyMinAmountInvoice = getBooleanSystemSetting("ONLYMINAMOUNTINVOICE");
		minimumInvoiceAmtPDA = getBooleanSystemSetting("MINIMUMINVOICEAMTPDA");
		bFinalizeZeroAmount = getBooleanSystemSetting("FINALIZEZEROAMOUNT");
		deleteZeroLines = getBooleanSystemSetting("DELETEZEROLINES");
		runGarbageCollector = getBooleanSystemSetting("RUNGARBAGECOLLECTOR");
		settingStoreTestInvoiceJob = getBooleanSystemSetting("STORETESTINVINVOICEJOB");
		defaultBUisProcessBU = getBooleanSystemSetting("DEFAULTBUISPROCESSBU");
		invoiceCollapseModels = getBooleanSystemSetting("INVOICECOLLAPSEMODELS");
		exportProteus = getBooleanSystemSetting("EXPORTPROTEUS");
		useReferenceSQItems = getBooleanSystemSetting("USEREFERENCESQITEMS");
		useReferenceSQMats = getBooleanSystemSetting("USEREFERENCESQMATS");
		invoicePriceDeterminationMethod = settingReader.getInvoicePriceDeterminationMethod();
		invoiceInsuranceMethod = settingReader.getInvoiceInsuranceMethod();
		weeksWarnLossCharge = settingReader.getWeeksWarnLossCharge();
		settingEmblemsOnSalesNote = settingReader.getSettingEmblemsOnSalesNote();
		bm2TemporaryStopRentSetting = settingReader.getBm2TemporaryStopRentSetting();
		bm3RentBasedOnRQA = settingReader.getBm3RentBasedOnRQA();
		lossForPoolMethod = settingReader.getLossForPoolMethod();
		clientInvoicedBasedOn = settingReader.getClientInvoicedBasedOn();
		warnLossPeriod = settingReader.getWarnLossPeriod();
		roundTotalAmntInvoice = settingReader.getRoundTotalAmntInvoice();
		invoiceInactiveCPLProducts = settingReader.getInvoiceInactiveCPLProducts();
		// Integer settings read by name; the reader decides what an unknown name gives.
		invoiceInactiveCustomer = getIntSystemSetting("INVOICEINACTIVECUSTOMER");
		inAdvancePriceDate = settingReader.getInAdvancePriceDate();
		acceptGiroFormat = getIntSystemSetting("ACCEPTGIROFORMAT");
		exchangeRateDetermination = getIntSystemSetting("EXCHANGERATEDETERMINATION");
		exchangeRateDateDetermination = getIntSystemSetting("EXCHANGERATEDATEDETERMINATION");

		// The licence modules of the plant: named getters first, then modules by their name
		// through hasModule.
		hasBDE = settingReader.isModuleBDE();
		hasBudgetProtection = settingReader.isModuleBudgetProtection();
		hasPWBBasis = settingReader.isModulePWBBasis();
		// An alias that always holds the same value as hasPWBBasis, so either may be tested.
		hasModulePWBBASIS = hasPWBBasis;
		hasPWBRent = hasModule("PWBRENT");
		hasEasyCare = settingReader.isModuleEasyCare();
		hasImageCare = settingReader.isModuleImageCare();
		hasTextileControlling = settingReader.isModuleTextileControlling();
		hasInvoicePerActivity = settingReader.isInvoicePerActivity();
		hasCustomerInsurancePriceProduct = settingReader.isModuleCustomerInsurancePriceProduct();
		hasContractPO = settingReader.isModuleContractPO();
		hasUnderUse = settingReader.hasUnderUseModule();
		hasModuleWashChangesPerWeek = settingReader.isModuleWashChangesPerWeek();
		hasModuleFAKT = settingReader.isModuleFAKT();
		hasCustomGarmentCharge = settingReader.isModuleCustomGarmentCharge();
		hasBM2Excess = settingReader.isModuleBM2Excess();
		hasModuleDIRECTINVOICEALLSERVICES = settingReader.hasModuleDirectInvoiceAllServices();
		hasRENTBASEDONMAX = hasModule("RENTBASEDONMAX");
		hasInvoiceSubscriptions = hasModule("INVOICESUBSCRIPTIONS");
		hasInvoiceCurrency = hasModule("INVOICECURRENCY");
		hasRELATEDLOANBILLING = hasModule("RELATEDLOANBILLING");
		hasModuleCorrectionsInvoicesInAdvance = hasModule("CORRECTIONSINVOICESINADVANCE");
		hasTrade = hasModule("TRADE");
		hasSERVICECOSTS = hasModule("SERVICECOSTS");
		hasRouteAssistant = hasModule("ROUTEASSISTANT");
		hasModuleCUSTOMERAUDITREPORTS = hasModule("CUSTOMERAUDITREPORTS");
		hasLossForPool = hasModule("LOSSFORPOOL");
		hasVariableServices = hasModule("VARIABLESERVICES");
		hasWeekStatistics = hasModule("WEEKSTATISTICS");
		hasCappedClientInvoices = hasModule("CAPPEDCLIENTINVOICES");
		hasResidentialFlatRate = hasModule("RESIDENTIALFLATRATE");
		hasModuleHTSStockTransactions = hasModule("HTSSTOCKTRANSACTIONS");

		forCompanyLLG = settingReader.isForCompanyLLG();
		forCompanyWMU = settingReader.isForCompanyWMU();
		forCompanySMG = settingReader.isForCompanySMG();
		forCompanyARW = settingReader.isForCompanyARW();
		isCustomerBNL = settingReader.isCustomerBNL();
		// Comparing through "SGS".equals(...) makes a null database code give false for all three
		// flags instead of failing.
		String databaseCode = settingReader.getDatabaseCode();
		forCompanySGS = "SGS".equals(databaseCode);
		forCompanySTE = "STE".equals(databaseCode);
		databasecodeURM = "URM".equals(databaseCode);
	}

	/**
	 * Reads what every invoice of the run needs from the session's plant: its language and currency,
	 * the statuses of invoices, delivery notes and weighing tickets, the taxable country, the invoice
	 * line types with their sequences (false, said to the caller, when the plant has none), their
	 * turnover groups and the AR transaction type of an invoice.
	 */
	protected boolean initializeGeneralData(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, boolean direct) throws ServerArchipelException {
		// Fills the plant object that the session's business unit holds, so the language and
		// country read on the next lines come from the database.
		pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
		plantLanguage = session.getCurrentBusinessUnit().getPlant().getLanguage();
		// Null when the plant has no country; a null currency here does not stop the run, since
		// headers take the customer's currency.
		plantCurrency = session.getCurrentBusinessUnit().getPlant().getCountry() != null
				? session.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency() : null;
		// Each status is looked up by its status type and code in the session's locale; a Status
		// object carrying only that ID is stored.
		statusInvoice = getStatus("IN", "1");
		statusFinalInvoice = getStatus("IN", "2");
		statusDelNotePackNote = getStatus("PN", "10");
		statusDelNoteInProgress = getStatus("PN", "20");
		statusDelNotePrinted = getStatus("PN", "30");
		statusWTicket = getStatus("WN", "30");
		// Read once for the run; attachTaxesToInvoiceLines prefers it over the customer's country
		// outside the US tax definition.
		taxableCountry = pdCountry.getTaxableCountry();
		// Must come before the turnover groups, which are sized from invoiceLineTypes; on false
		// the caller has already been told there are no line types.
		if (!retrievePlantInvoiceLineTypes(proxyPL)) {
			return false;
		}
		// Same length as invoiceLineTypes, 39; entries stay null for types the plant does not use.
		turnoverGroups = new TurnoverGroup[invoiceLineTypes.length];
		for (int type = 0; type < invoiceLineTypes.length; type++) {
			if (invoiceLineTypes[type] != null) {
				turnoverGroups[type] = invoiceLineTypes[type].getTurnoverGroup();
			}
		}
		invARTransactionType = (ARTransactionType) pdARTransactionType.getARTransactionType("D", 1);
		return true;
	}

	private Status getStatus(String statusType, String code) throws ServerArchipelException {
		// Delegates the lookup of the status ID by type and code to the application server in the
		// session's locale.
		return new Status(AppServer.getInstance().getStatusID(statusType, code, session.getLocale()));
	}

	/**
	 * All module and setting lookups go through settingReader, so they return what it holds for
	 * the session's plant.
	 */
	protected boolean hasModule(String module) {
		return settingReader.hasModule(module);
	}

	public int getIntSystemSetting(String name) {
		return settingReader.getIntSystemSetting(name);
	}

	public boolean getBooleanSystemSetting(String name) {
		return settingReader.getBooleanSystemSetting(name);
	}

	public String getStringSystemSetting(String name) {
		return settingReader.getStringSystemSetting(name);
	}

	/**
	 * Loads the invoice line types that the plant of the session uses (types 1 to 38), indexed by their type
	 * number, with their sequence on the invoice. Says so to the caller and answers false when the
	 * plant has none of the basic types 1 to 4.
	 */
	public boolean retrievePlantInvoiceLineTypes(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		// Only the plant of the session's current business unit is selected.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", SelectionCriteria.EQUAL, Long.valueOf(session.getCurrentBusinessUnit().getPlant().getID()), SelectionCriteria.AND);
		plantInvoiceLineTypes = pdPlantInvoiceLineType.getCollection(sc);
		// Sized 39 so that a line type's number is its index; index 0 stays unused, and a type
		// number above 38 would not fit.
		invoiceLineTypes = new InvoiceLineType[39];
		invoiceLineSequences = new int[39];
		Iterator it = plantInvoiceLineTypes.iterator();
		while (it.hasNext()) {
			PlantInvoiceLineType plantInvoiceLineType = (PlantInvoiceLineType) it.next();
			InvoiceLineType invoiceLineType = plantInvoiceLineType.getInvoiceLineType();
			// Two records for the same type number leave the later one, with its sequence, in the
			// arrays.
			invoiceLineTypes[invoiceLineType.getType()] = invoiceLineType;
			invoiceLineSequences[invoiceLineType.getType()] = plantInvoiceLineType.getSequenceNumber();
		}
		// Only the first four types decide success: a plant with, say, types 5 and 16 only is
		// refused.
		boolean found = invoiceLineTypes[1] != null || invoiceLineTypes[2] != null || invoiceLineTypes[3] != null || invoiceLineTypes[4] != null;
		if (!found) {
			// Passed no log file, so the message reaches only the progress listener; writeToLog
			// skips null files entirely, the logger included.
			showErrorMessage(proxyPL, null, res.getString("No_invoice_line_types"));
		}
		return found;
	}

	public boolean isInvoiceLineTypeDefined(int invoiceLineType) {
		// Also false before retrievePlantInvoiceLineTypes has run and for numbers of 39 and up; it
		// expects a non-negative type number.
		return invoiceLineTypes != null && invoiceLineType < invoiceLineTypes.length && invoiceLineTypes[invoiceLineType] != null;
	}

	/**
	 * Opens a log file of the run in the invoice folder of the log folder, named by the process
	 * and the minute it starts.
	 */
	protected synchronized ScheduledProcessLogFile createLogFileForInvoice(String name, long absLogProcessJobID) {
		try {
			// The stamp has the form year, month, day, an underscore, the hour, the letter h and
			// the minutes, so it changes only once a minute.
			return new ScheduledProcessLogFile(name, sdf.format(Calendar.getInstance().getTime()), absLogProcessJobID, settingLogDestination);
		} catch (ServerArchipelException ex) {
			// On failure the error is only logged and null is returned; the show*Message and
			// writeToLog methods accept a null log file, so the run goes on without it.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return null;
	}

	/**
	 * Separates the fields of one log line so that the logs can be read as semicolon-separated
	 * columns.
	 */
	protected static final String LOG_SEPARATOR = ";";

	/** The header line of the log of lines without a price: one field a column, as the lines follow it. */
	protected void initLogMissingPrices(ScheduledProcessLogFile logMissingPrices) {
		// The columns follow the order in which writeMissingPrice writes each line: customer
		// number, line type, line number, code, description, quantity and remark.
		writeToLog(logMissingPrices, res.getString("Customer_") + LOG_SEPARATOR + res.getString("invoicelinetype_") + LOG_SEPARATOR
				+ res.getString("invoiceline_") + LOG_SEPARATOR + res.getString("code") + LOG_SEPARATOR + res.getString("description") + LOG_SEPARATOR
				+ res.getString("quantity") + LOG_SEPARATOR + res.getString("remark_"), 3);
	}

	/** The header line of the log of delivery notes and tickets that were not processed. */
	protected void initLogNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes) {
		// The columns follow what checkNotProcessedNotes writes: note type, note number, customer
		// number, delivery date and status ID.
		writeToLog(logNotProcessedNotes, res.getString("_Type_of_Note_") + LOG_SEPARATOR + res.getString("Note_") + LOG_SEPARATOR
				+ res.getString("Customer_") + LOG_SEPARATOR + res.getString("date") + LOG_SEPARATOR + res.getString("status"), 3);
	}

	/** The header and separator lines of the log of batches that are not closed, in fixed-width columns. */
	protected void initLogNotClosedBatches(ScheduledProcessLogFile logNotClosedBatches) {
		// The column widths 16, 6, 5, 10, 12, 30 and 10 add up to 89 characters, so the dashed
		// line of 90 below spans the whole header.
		writeToLog(logNotClosedBatches,
				ABSUtil.rightPad(res.getString("BusinessUnit"), 16, ' ')
				+ ABSUtil.rightPad(res.getString("Year"), 6, ' ')
				+ ABSUtil.rightPad(res.getString("Week"), 5, ' ')
				+ ABSUtil.rightPad(res.getString("Batch"), 10, ' ')
				+ ABSUtil.rightPad(res.getString("Day"), 12, ' ')
				+ ABSUtil.rightPad(res.getString("Customer"), 30, ' ')
				+ ABSUtil.rightPad(res.getString("NumberOfNotes"), 10, ' '), 3);
		// The separator goes out at priority DEBUG_LEVEL rather than the fixed 3 of the header
		// line.
		writeToLog(logNotClosedBatches, ABSUtil.rightPad("-", 90, '-'), DEBUG_LEVEL);
	}

	/** The header line of the log of customer activities that were not invoiced. */
	protected void initLogNotInvoicedActivities(ScheduledProcessLogFile logNotInvoicedActivities) {
		// Three columns: customer, activity code and the date the activity is invoiced till.
		writeToLog(logNotInvoicedActivities, res.getString("Customer_") + LOG_SEPARATOR + res.getString("msgActivityCode") + LOG_SEPARATOR
				+ res.getString("msgInvoicedTill"), 3);
	}

	/** A blank line and the header line of the log of customers that were not invoiced. */
	protected void initLogNotInvoicedCustomers(ScheduledProcessLogFile logNotInvoicedCustomers) {
		// The line break is written as a message of its own, so that the header stands apart from
		// what the file already holds.
		writeToLog(logNotInvoicedCustomers, "\r\n", 1);
		writeToLog(logNotInvoicedCustomers, res.getString("logCustomer") + LOG_SEPARATOR + res.getString("logName") + LOG_SEPARATOR
				+ res.getString("logLastInvoiceDate") + LOG_SEPARATOR + res.getString("logReason"), 3);
	}

	/**
	 * The listener gets the text only when present; the file gets it at priority 1, and addToLog
	 * also sends it to the logger when a file is given.
	 */
	public void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, String message) {
		if (proxyPL != null) {
			proxyPL.setMessage(message);
		}
		writeToLog(logFile, message, 1);
	}

	/**
	 * As showMessage, through the listener's warning channel and at priority 2.
	 */
	public void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, String message) {
		if (proxyPL != null) {
			proxyPL.setWarningMessage(message);
		}
		writeToLog(logFile, message, 2);
	}

	/**
	 * As showMessage, through the listener's error channel and at priority 3; used for the
	 * missing-price and no-line-type messages.
	 */
	public void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, String message) {
		if (proxyPL != null) {
			proxyPL.setErrorMessage(message);
		}
		writeToLog(logFile, message, 3);
	}

	/**
	 * A message of the given level goes out only when the DEBUG_LEVEL setting reaches it, indented
	 * by one tab a level.
	 */
	public void showDebugMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, int level, String message) {
		// Example: with DEBUG_LEVEL 2, a level 2 message "Tax ..." goes out as two tabs followed
		// by the text, a level 3 message not at all.
		if (level <= DEBUG_LEVEL) {
			StringBuilder indented = new StringBuilder();
			for (int i = 0; i < level; i++) {
				indented.append('\t');
			}
			indented.append(message);
			if (proxyPL != null) {
				proxyPL.setMessage(indented.toString());
			}
			// Debug lines reach the file at priority 5, above warnings and errors.
			writeToLog(logFile, indented.toString(), 5);
		}
	}

	/**
	 * Catches the IOException that addToLog declares and only logs it with the message, so a
	 * failing file never stops a run; a null file skips the logger as well.
	 */
	private void writeToLog(ScheduledProcessLogFile logFile, String message, int priority) {
		if (logFile != null) {
			try {
				addToLog(logFile, message, priority);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, message);
			}
		}
	}

	public void addToLog(ScheduledProcessLogFile logFile, String message, int priority) throws IOException {
		// Logged before the null check, so a direct call of addToLog with a null file still
		// reaches the logger.
		if (logger.isInfoEnabled()) {
			logger.info(message);
		}
		if (logFile == null) {
			return;
		}
		try {
			// Any ServerArchipelException of the file is logged and swallowed; only an IOException
			// goes back to the caller.
			logFile.addMessageLinePlusNewLine(message, priority);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	/**
	 * A new invoice of the customer for a period, not yet saved: its address, frequency, the route
	 * control, stop and visit it comes from (direct invoices), the business unit that invoices it,
	 * its type and dates, and the customer's currency. Its status is the plant's invoice status.
	 */
	protected InvoiceHeader createInvoiceHeader(Customer customer, Address address, InvoiceFrequency invoiceFrequency,
			RouteControl routeControl, RouteStop routeStop, Stop stop, BusinessUnit invoiceBU, int invoiceType,
			Date startDate, Date endDate, Date invoiceDate, Cluster cluster, String extraName1, String extraName2) {
		InvoiceHeader invoiceHeader = new InvoiceHeader();
		invoiceHeader.setCustomer(customer);
		// The debtor comes from the customer, so the customer object must already carry it.
		invoiceHeader.setDebtor(customer.getDebtor());
		invoiceHeader.setAddress(address);
		invoiceHeader.setInvoiceFrequency(invoiceFrequency);
		invoiceHeader.setRouteControl(routeControl);
		invoiceHeader.setRouteStop(routeStop);
		invoiceHeader.setStop(stop);
		invoiceHeader.setInvoiceBusinessUnit(invoiceBU);
		invoiceHeader.setInvoiceType(invoiceType);
		// Document type 1 for an ordinary invoice; the overload below turns revenue invoices into
		// type 4.
		invoiceHeader.setDocumentType(1);
		invoiceHeader.setStartDate(startDate);
		invoiceHeader.setEndDate(endDate);
		invoiceHeader.setInvoiceDate(invoiceDate);
		// Week and year are taken through ABSUtil's week counting, so the year stored is the one
		// that the week number belongs to.
		invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
		invoiceHeader.setStartYear(ABSUtil.getYearNumberOfWeek(startDate));
		invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
		invoiceHeader.setEndYear(ABSUtil.getYearNumberOfWeek(endDate));
		// The header's currency is the customer's; every rounding of line and total amounts later
		// reads its invoice decimals from here.
		invoiceHeader.setCurrency(customer.getCurrency());
		// statusInvoice is null until initializeGeneralData has run, and the header would then
		// carry no status.
		invoiceHeader.setStatus(statusInvoice);
		invoiceHeader.setCluster(cluster);
		invoiceHeader.setExtraName1(extraName1);
		invoiceHeader.setExtraName2(extraName2);
		// Starts with an empty list so that the line creators and addInvoiceLine can add lines
		// straight away.
		invoiceHeader.setInvoiceLines(new ArrayList());
		return invoiceHeader;
	}

	/** The same; a revenue invoice (generateRevenueInvoices) is a document of type 4. */
	protected InvoiceHeader createInvoiceHeader(Customer customer, Address address, InvoiceFrequency invoiceFrequency,
			RouteControl routeControl, RouteStop routeStop, Stop stop, BusinessUnit invoiceBU, int invoiceType,
			Date startDate, Date endDate, Date invoiceDate, Cluster cluster, String extraName1, String extraName2, boolean generateRevenueInvoices) {
		// Builds the ordinary header first and changes only the document type afterwards.
		InvoiceHeader invoiceHeader = createInvoiceHeader(customer, address, invoiceFrequency, routeControl, routeStop, stop, invoiceBU,
				invoiceType, startDate, endDate, invoiceDate, cluster, extraName1, extraName2);
		if (generateRevenueInvoices) {
			invoiceHeader.setDocumentType(4);
		}
		return invoiceHeader;
	}

	/** The days on which the given delivery notes were delivered; none when a run of sales only looked for no notes. */
	protected HashSet getDistinctDeliveryDates(ArrayList deliveryNotes) {
		// Dates are java.sql.Date values, whose equality compares their millisecond values; a note
		// without a delivery date adds null as one entry of the set.
		HashSet deliveryDates = new HashSet();
		if (deliveryNotes == null) {
			return deliveryDates;
		}
		for (Iterator it = deliveryNotes.iterator(); it.hasNext();) {
			deliveryDates.add(((PackingNote) it.next()).getDeliveryDate());
		}
		return deliveryDates;
	}

	/** The price after the line discount (a percentage), rounded to the decimals given. */
	protected double getNETPrice(double price, double discount, int decimals) {
		// Example: price 12.50, discount 20 and 2 decimals give 12.50 × 80 / 100 = 10.00; a
		// discount of 100 gives 0 and a negative discount raises the price.
		return ABSUtil.round(price * (100 - discount) / 100.0, decimals);
	}

	/** A weekly price as the price of a month of the given number of weeks, in the invoice's currency decimals. */
	protected double transformInMonthlyPrice(double weeklyPrice, InvoiceHeader invoiceHeader, double weeksPerMonth) {
		// Example: a weekly 3.25 over 4.33 weeks is 14.0725, rounded to 14.07 for a currency of
		// two invoice decimals.
		return ABSUtil.round(weeklyPrice * weeksPerMonth, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
	}

	/** Whether the invoice frequency prices its period by the month. */
	protected boolean isMonthlyPrice1(long invoiceFrequencyID) throws ServerArchipelException {
		// Loads the frequency from the database on every call; nothing is cached.
		InvoiceFrequency invoiceFrequency = new InvoiceFrequency(invoiceFrequencyID);
		pdInvoiceFrequency.loadInfo(invoiceFrequency);
		return invoiceFrequency.isMonthly();
	}

	/** Whether the cost center is one of the customer's cost centers (the list) and one of the cost-centre group's. */
	protected boolean costCenterBelongsToGroup(ArrayList<CostCenter> costCenters, CostCenter costCenter, long costCenterGroupID) {
		// A null cost centre or list answers false without any lookup.
		if (costCenter == null || costCenters == null) {
			return false;
		}
		for (CostCenter customerCostCenter : costCenters) {
			if (customerCostCenter.getID() == costCenter.getID()) {
				// The group's cost centres are read for the customer of the matching list entry,
				// through the per-group cache below.
				for (CostCenter groupCostCenter : costCentersOfGroup(customerCostCenter.getCustomer().getID(), costCenterGroupID)) {
					if (groupCostCenter.getID() == costCenter.getID()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The cost centres of each cost-centre group that the run met, by the group's ID. */
	private HashMap<Long, ArrayList<CostCenter>> costCentersPerGroup = new HashMap<Long, ArrayList<CostCenter>>();

	/** The customer's cost centres of the cost-centre group, read once a run. */
	private ArrayList<CostCenter> costCentersOfGroup(long customerID, long costCenterGroupID) {
		// The cache key is the group ID alone, so the list read for the first customer that asks
		// for a group is returned for that group for the rest of the generator's life.
		ArrayList<CostCenter> groupCostCenters = costCentersPerGroup.get(Long.valueOf(costCenterGroupID));
		if (groupCostCenters == null) {
			try {
				// A failed read is not cached, so the next call for the group tries again.
				groupCostCenters = pdCostCenter.getAllCostCentersPerCustomerAndCostCenterGroup(customerID, costCenterGroupID);
			} catch (ServerArchipelException ex) {
				// The method declares no checked exception, so the delegate's failure leaves as
				// InvoiceGenerationException, which must be unchecked.
				throw new InvoiceGenerationException(ex);
			}
			costCentersPerGroup.put(Long.valueOf(costCenterGroupID), groupCostCenters);
		}
		return groupCostCenters;
	}

	/**
	 * Whether the activity lines of an invoice line are processed by more than one business unit;
	 * a line without a processing unit is given the session's.
	 */
	protected boolean hasMoreBU(ArrayList invoiceLineActivitiesPerProcBU) {
		// A null or empty list answers false.
		if (invoiceLineActivitiesPerProcBU == null) {
			return false;
		}
		BusinessUnit procBU = null;
		boolean hasMore = false;
		for (Iterator it = invoiceLineActivitiesPerProcBU.iterator(); it.hasNext();) {
			InvoiceLineActivity invoiceLineActivity = (InvoiceLineActivity) it.next();
			// Filled in on the caller's objects even when the answer is false, so later code finds
			// no null processing unit on these lines.
			if (invoiceLineActivity.getProcessingBusinessUnit() == null) {
				invoiceLineActivity.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
			}
			// Example: lines of units 5, 5 and 7 give true at the third line; 5, 5 and 5 give
			// false.
			if (procBU == null) {
				procBU = invoiceLineActivity.getProcessingBusinessUnit();
			} else if (procBU.getID() != invoiceLineActivity.getProcessingBusinessUnit().getID()) {
				hasMore = true;
			}
		}
		return hasMore;
	}

	/** The processing business unit of the first activity line (all have the same when hasMoreBU is false). */
	protected BusinessUnit getUniqueProcessBU(ArrayList invoiceLineActivitiesPerProcBU) {
		// Expects a non-empty list; an empty one makes next() throw NoSuchElementException.
		return ((InvoiceLineActivity) invoiceLineActivitiesPerProcBU.iterator().next()).getProcessingBusinessUnit();
	}

	/**
	 * The price of the week of a delivery date, from the prices per last day of the week (for LLG the
	 * day before); -999 when the week has none, which the callers collect as deliveries without a price.
	 */
	protected double getPriceAtWeekend(Date date, Hashtable pricesPerLastDayOfWeek) {
		// The map's keys must be the dates that ABSUtil.getDateLastDayOfWeek returns, since Date
		// equality compares exact millisecond values.
		Date lastDayOfWeek = ABSUtil.getDateLastDayOfWeek(date);
		if (forCompanyLLG) {
			// For LLG the lookup key is the day before the last day of the week, so the map must
			// be keyed the same way.
			lastDayOfWeek = ABSUtil.getDatePlusDays(lastDayOfWeek, -1);
		}
		Double price = (Double) pricesPerLastDayOfWeek.get(lastDayOfWeek);
		return price != null ? price.doubleValue() : -999.0;
	}

	/** The amount delivered by the delivery schemes of the standard delivery lines; lines without a scheme count for nothing. */
	protected int calculateDeliveredAmount(ArrayList standardDeliveryLines, Hashtable deliveredAmountsPerScheme) {
		// A null list or map counts 0.
		if (standardDeliveryLines == null || deliveredAmountsPerScheme == null) {
			return 0;
		}
		int amount = 0;
		for (Iterator it = standardDeliveryLines.iterator(); it.hasNext();) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
			if (sdl.getDeliveryScheme() != null) {
				// Each line adds its scheme's whole amount, so two standard delivery lines on one
				// scheme that delivered 10 count 20.
				Integer delivered = (Integer) deliveredAmountsPerScheme.get(sdl.getDeliveryScheme());
				if (delivered != null) {
					amount += delivered.intValue();
				}
			}
		}
		return amount;
	}

	/** Gives each invoiced sales or credit note the lines of it that were invoiced. */
	protected void relinkWorkOrderLines(ArrayList salesAndCreditNotesInvoiced, ArrayList salesAndCreditNotesLines) {
		// Either list being null leaves the notes untouched.
		if (salesAndCreditNotesInvoiced == null || salesAndCreditNotesLines == null) {
			return;
		}
		for (Iterator it = salesAndCreditNotesLines.iterator(); it.hasNext();) {
			WorkOrderLine workOrderLine = (WorkOrderLine) it.next();
			// Matched through WorkOrder.equals; a line whose order is not among the invoiced notes
			// is skipped.
			int index = salesAndCreditNotesInvoiced.indexOf(workOrderLine.getWorkOrder());
			if (index >= 0) {
				WorkOrder workOrder = (WorkOrder) salesAndCreditNotesInvoiced.get(index);
				if (workOrder.getAllWorkOrderLines() == null) {
					workOrder.setAllWorkOrderLines(new ArrayList<WorkOrderLine>());
				}
				// Lines are appended without a check for those already there, so a second call
				// with the same lines adds them again.
				workOrder.getAllWorkOrderLines().add(workOrderLine);
			}
		}
	}

	/**
	 * The delivery days of the notes that are not corrections, each with its number of notes when
	 * special charges are charged per delivery note (setting SSSPCCHARGEPERDELNOT 1), else with 1.
	 */
	protected HashMap getDistinctDeliveryDatesNoCorrTickets(ArrayList deliveryNotes) {
		HashMap deliveryDates = new HashMap();
		if (deliveryNotes == null) {
			return deliveryDates;
		}
		// Read afresh on every call; any value other than 1 counts each day once.
		boolean chargePerDeliveryNote = getIntSystemSetting("SSSPCCHARGEPERDELNOT") == 1;
		for (Iterator it = deliveryNotes.iterator(); it.hasNext();) {
			PackingNote deliveryNote = (PackingNote) it.next();
			// A note that corrects another (corrected note number above 0) or has no delivery date
			// is left out.
			if (deliveryNote.getCorrectedNoteNumber() > 0 || deliveryNote.getDeliveryDate() == null) {
				continue;
			}
			// Example: three notes delivered on the same day give that day 3 with the setting at 1
			// and 1 otherwise.
			Integer count = (Integer) deliveryDates.get(deliveryNote.getDeliveryDate());
			if (count == null) {
				deliveryDates.put(deliveryNote.getDeliveryDate(), Integer.valueOf(1));
			} else if (chargePerDeliveryNote) {
				deliveryDates.put(deliveryNote.getDeliveryDate(), Integer.valueOf(count.intValue() + 1));
			}
		}
		return deliveryDates;
	}

	/**
	 * What a run forgets when it goes on to the next customer: the client delivery notes, inventory
	 * categories and capped-invoice state of the one before.
	 */
	protected void actionsAfterSwitchingCustomer(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Customer customer) {
		// lastInvoicedCostCenter is cleared here too, so no cost centre of the previous customer
		// carries over.
		latestClientDeliveryNote = null;
		allInventoryCategory = null;
		customerIsCappedClientInvoice = false;
		lastInvoicedCostCenter = null;
		showDebugMessage(proxyPL, logProcessing, 1, "Customer " + customer.getNumber());
	}

	/** Whether the date is the first of the customer's linen delivery days (1 Monday ... 7 Sunday) in its week. */
	protected boolean isFirstOfWeekBilledLinenOnDate(Date date, Customer customer) {
		return isFirstDeliveryDayOfWeek(date, customer.getLinenDeliveryDays());
	}

	/** Whether the date is the first of the customer's garment delivery days in its week. */
	protected boolean isFirstOfWeekBilledGarmentOnDate(Date date, Customer customer) {
		return isFirstDeliveryDayOfWeek(date, customer.getGarmentDeliveryDays());
	}

	/**
	 * False for a customer without delivery days, whatever the date.
	 */
	private boolean isFirstDeliveryDayOfWeek(Date date, ArrayList deliveryDays) {
		if (deliveryDays == null || deliveryDays.isEmpty()) {
			return false;
		}
		// Starts above 7, the highest day number, so the smallest day of the list always replaces
		// it.
		int firstDay = 8;
		for (Object day : deliveryDays) {
			firstDay = Math.min(firstDay, ((Number) day).intValue());
		}
		// Example: delivery days 3 and 5 make day 3 the first; only a date whose ABS weekday is 3
		// answers true.
		return ABSUtil.getABSDayOfWeek(date) == firstDay;
	}

	/**
	 * Puts the repairs in lists by the category of their repair type, keyed "0" to "9" (the invoice
	 * line sub type of their line); a repair without a type, or of another category, goes under "0".
	 */
	protected void splitRepairLinesPerSubtypes(ArrayList repairLines, Hashtable repairLinesPerSubtypes) {
		// A null list leaves the table untouched; existing lists in the table are added to.
		if (repairLines == null) {
			return;
		}
		for (Iterator it = repairLines.iterator(); it.hasNext();) {
			RepairHistory repairHistory = (RepairHistory) it.next();
			// A repair without a type counts as category 0.
			int category = repairHistory.getRepairType() != null ? repairHistory.getRepairType().getCategory() : 0;
			// Keys are strings so that createREPAIRInvoiceLines parses them back into the line's
			// sub type; category 12 would go under "0".
			String subType = String.valueOf(category >= 0 && category <= 9 ? category : 0);
			ArrayList lines = (ArrayList) repairLinesPerSubtypes.get(subType);
			if (lines == null) {
				lines = new ArrayList();
				repairLinesPerSubtypes.put(subType, lines);
			}
			lines.add(repairHistory);
		}
	}

	/**
	 * Whether the customer's special charge gets a line: the amount of the invoice lines it is
	 * charged over (those of its invoice line types, all when it names none) lies within its minimum
	 * and maximum invoice amounts (-999 where it has none).
	 */
	protected boolean shouldCreateSpChargeInvoiceLine(CustomerSpecialCharge customerSpecialCharge, ArrayList<InvoiceLine> invoiceLines) {
		// Example: minimum 100 and maximum -999 over lines of 60 and 50 of the charged types give
		// 110 and a line; a line of 90 alone gives none.
		double overAmount = 0.0;
		if (invoiceLines != null) {
			ArrayList chargedLineTypes = customerSpecialCharge.getInvoiceLineTypes();
			for (InvoiceLine invoiceLine : invoiceLines) {
				// A charge that lists no line types is charged over the amount of every line of
				// the invoice.
				if (chargedLineTypes == null || chargedLineTypes.isEmpty() || containsByID(chargedLineTypes, invoiceLine.getInvoiceLineType())) {
					overAmount += invoiceLine.getAmount();
				}
			}
		}
		return (customerSpecialCharge.getMinInvoiceAmount() == -999 || overAmount >= customerSpecialCharge.getMinInvoiceAmount())
				&& (customerSpecialCharge.getMaxInvoiceAmount() == -999 || overAmount <= customerSpecialCharge.getMaxInvoiceAmount());
	}

	/**
	 * Compares IDs only, so distinct objects loaded for the same record match; a null object never
	 * does.
	 */
	private static boolean containsByID(ArrayList persistentObjects, PersistentObject persistentObject) {
		if (persistentObject == null) {
			return false;
		}
		for (Object element : persistentObjects) {
			if (((PersistentObject) element).getID() == persistentObject.getID()) {
				return true;
			}
		}
		return false;
	}

	/** Reads once for each state the tax groups whose tax it does not charge. */
	public void loadStatesTaxGroup(States states) throws ServerArchipelException {
		// A null state, or one already read, costs no database call; the table is keyed through
		// the States object's equality.
		if (states != null && !suppressTaxesPerStatePerTaxGroup.containsKey(states)) {
			suppressTaxesPerStatePerTaxGroup.put(states, pdTaxDefinition.getTaxGroupsToSuppress(states));
		}
	}

	/** Loads the product's code, descriptions and group, once for each product object of a run. */
	protected void loadProductFromList(PersistentObjectDesc product) throws ServerArchipelException {
		// A null code marks an object that has not been loaded yet, so a list full of references
		// to one product object loads it once.
		if (product != null && product.getCode() == null) {
			pdProduct.loadInfo((Product) product);
		}
	}

	protected void loadSizeDefinitionFromList(PersistentObjectDesc sizeDefinition) throws ServerArchipelException {
		if (sizeDefinition != null && sizeDefinition.getCode() == null) {
			pdSizeDefinition.loadInfo((SizeDefinition) sizeDefinition);
		}
	}

	protected void loadFinishingMethodFromList(PersistentObjectDesc finishingMethod) throws ServerArchipelException {
		if (finishingMethod != null && finishingMethod.getCode() == null) {
			pdFinishingMethod.loadInfo((FinishingMethod) finishingMethod);
		}
	}

	/** The text that the invoice shows: the description in the given language, else the code. */
	protected void updateStrDescription(PersistentObjectDesc descObject, Language language) {
		// A null object is left alone.
		if (descObject == null) {
			return;
		}
		// Without a language or a description in it, the code stands as the text on the invoice.
		DescriptionObject description = language != null ? descObject.getDescription(language) : null;
		descObject.setStrDescription(description != null ? description.getDescription() : descObject.getCode());
	}

	/** Loads the product group and sets its text in the customer's language. */
	protected void fillPGDescription(Customer customer, ProductGroup productGroup) throws ServerArchipelException {
		if (productGroup == null) {
			return;
		}
		// Loaded only while its code is null, as in loadProductFromList.
		if (productGroup.getCode() == null) {
			pdProductGroup.loadInfo(productGroup);
		}
		updateStrDescription(productGroup, customer.getLanguage());
	}

	/** The description of an invoice line type in the given language, else its factory description. */
	protected String getInvLineDescription(InvoiceLineType invoiceLineType, Language language) {
		// Without a language or a description in it, the type's factory description is used.
		DescriptionObject description = language != null ? invoiceLineType.getDescription(language) : null;
		return description != null ? description.getDescription() : invoiceLineType.getFactoryDescription();
	}

	/** Whether a delivered product, size and finishing method is the one of the product list line (no size or method matching none). */
	protected boolean lineBelongToPLPC(ProductListPerCustomer plpc, PersistentObject product, PersistentObject sizeDefinition, PersistentObject finishingMethod) {
		// The product must match by ID and is not null-guarded on either side; size and finishing
		// method go through idOrNone, so a product list line without a size matches only delivered
		// lines without one.
		return plpc.getProduct().getID() == product.getID()
				&& idOrNone(plpc.getSizeDefinition()) == idOrNone(sizeDefinition)
				&& idOrNone(plpc.getFinishingMethod()) == idOrNone(finishingMethod);
	}

	/** The object's id, -1 for none (no object, or one read from an empty column). */
	private static long idOrNone(PersistentObject po) {
		// An ID of 0 or below counts as none, so an object read from an empty column equals a
		// missing object.
		return po != null && po.getID() > 0 ? po.getID() : -1L;
	}

	/** The year and week number of a date: a key that sums the deliveries of a week. */
	public static class YearWeek implements Serializable {
		/**
		 * Both parts come from ABSUtil's week counting of the date, so a date in the first days of
		 * a year may belong to a week of the year before.
		 */
		private final int year;
		private final int week;

		public YearWeek(Date date) {
			this.year = ABSUtil.getYearNumberOfWeek(date);
			this.week = ABSUtil.getWeekNumber(date);
		}

		public int getYear() {
			return year;
		}

		public int getWeek() {
			return week;
		}

		@Override
		public boolean equals(Object other) {
			// Two dates of the same week are equal keys, whatever their weekday.
			return other instanceof YearWeek && ((YearWeek) other).year == year && ((YearWeek) other).week == week;
		}

		@Override
		public int hashCode() {
			// Weeks run below 100, so year × 100 + week is unique per week: year 1, week 7 gives
			// 107.
			return year * 100 + week;
		}
	}

	/**
	 * Orders a customer's special charges by code, the charge that is applied to the other special
	 * charges last, so that the lines it is charged over are made before it.
	 */
	public static class MySpecialChargeComparator implements Comparator {
		/**
		 * The charge that is charged over the other special charges; null sorts by code only.
		 */
		private final SpecialCharge spChargeAppliedToSpecialCharge;

		public MySpecialChargeComparator(SpecialCharge spChargeAppliedToSpecialCharge) {
			this.spChargeAppliedToSpecialCharge = spChargeAppliedToSpecialCharge;
		}

		/**
		 * Example: codes "B" and "A" with "A" the charge applied to the other charges come out "B"
		 * then "A"; without it, "A" then "B".
		 */
		public int compare(Object first, Object second) {
			SpecialCharge charge1 = (SpecialCharge) first;
			SpecialCharge charge2 = (SpecialCharge) second;
			boolean applied1 = spChargeAppliedToSpecialCharge != null && charge1.getID() == spChargeAppliedToSpecialCharge.getID();
			boolean applied2 = spChargeAppliedToSpecialCharge != null && charge2.getID() == spChargeAppliedToSpecialCharge.getID();
			if (applied1 != applied2) {
				return applied1 ? 1 : -1;
			}
			// A missing code compares as the empty string, so it sorts first.
			String code1 = charge1.getCode() != null ? charge1.getCode() : "";
			String code2 = charge2.getCode() != null ? charge2.getCode() : "";
			return code1.compareTo(code2);
		}
	}

	/**
	 * Rounds the quantity of each cost-centre report line (per week) and sets its amount at the
	 * price per price factor less the discount; returns the sum of the rounded quantities.
	 */
	@SuppressWarnings("unchecked")
	protected double processCostCenterReport(ArrayList costCenterReportLines, double price, double discount, int decimals, int priceFactor) {
		// setCostCenterLines calls this variant with the currency's invoice decimals plus two, so
		// cost-centre amounts carry two more decimals than the invoice lines.
		return costCenterReportProcess.processCostCenterReport(costCenterReportLines, price, discount, decimals, priceFactor);
	}

	/** Rounds the quantity of each cost-centre report line and returns their sum; amounts stay as they are. */
	@SuppressWarnings("unchecked")
	protected double processCostCenterReport(ArrayList costCenterReportLines, double price, double discount, int decimals) {
		// As above without a price factor; the delegate keeps the amounts of the lines.
		return costCenterReportProcess.processCostCenterReport(costCenterReportLines, price, discount, decimals);
	}

	/**
	 * Rounds the quantity of each cost-centre invoice line and sets its amount at the price per
	 * price factor less the discount; returns the sum of the amounts. A price of -999 (none) leaves
	 * the amounts as they are.
	 */
	protected double processCostCenterInvoice(ArrayList costCenterInvoiceLines, double price, double discount, int decimals, int priceFactor) {
		// The delegate leaves the amounts alone for a price of -999, so cost-centre lines of a
		// missing-price line carry no amount.
		return costCenterInvoiceLineProcess.processCostCenterInvoice(costCenterInvoiceLines, price, discount, decimals, priceFactor);
	}

	/** Adds the quantity to the cost centre's report line of the date's week, or adds such a line; returns the line's quantity. */
	@SuppressWarnings("unchecked")
	protected double insertOrUpdateCostCenterReport(ArrayList costCenterReportLines, CostCenter costCenter, Date date, double quantity) {
		// Report lines are per cost centre and week of the date, so two dates of one week add to
		// the same line.
		return costCenterReportProcess.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, date, quantity);
	}

	/** Adds the quantity to the cost centre's invoice line, or adds such a line; returns the line's quantity. */
	protected double insertOrUpdateCostCenterInvoice(ArrayList costCenterInvoiceLines, CostCenter costCenter, double quantity) {
		// Lines are per cost centre only, with no week.
		return costCenterInvoiceLineProcess.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity);
	}

	/** The quantity of the cost-centre report lines of the week. */
	protected double processCostCenterReportPerWeek(ArrayList costCenterReportLines, int week, int year) {
		// Sums over the report lines of that year and week only.
		return costCenterReportProcess.processCostCenterReportPerWeek(costCenterReportLines, week, year);
	}

	/**
	 * Sets the amount of each activity per processing business unit at the price per price factor
	 * less the discount; returns their total quantity.
	 */
	protected double processInvoiceLineActivitiesPerProc(ArrayList invoiceLineActivitiesPerProcBU, double price, double discount, int decimals, int priceFactor) {
		// The amounts are worked out by the new-mechanism bean on the same list objects.
		return invoiceLineActivityProcess.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, discount, decimals, priceFactor);
	}

	/** Links the activities per processing business unit to the invoice line when there are two or more. */
	@SuppressWarnings("unchecked")
	protected void createInvoiceLineActivitiesPerProcBU(ArrayList invoiceLineActivitiesPerProcBU, InvoiceLine invoiceLine) {
		// With fewer than two activities the line gets no activity lines, as the existing
		// description says.
		invoiceLineActivityProcess.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invoiceLine);
	}

	/*
	 * The lines per price (or per budget and price) are kept in a Hashtable here and in a HashMap by
	 * the new mechanism: each call works on a HashMap of the same lists and takes back the lists
	 * that it added.
	 */

	/** Adds the quantity to the cost centre's invoice line at the price, or adds such a line. */
	protected void insertOrUpdateCostCenterInvoiceHT(Hashtable costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double price) {
		// The HashMap is a shallow copy of the table: lists that the bean changes in place are the
		// table's own lists, and putAll copies back any key it added.
		HashMap linesPerPrice = new HashMap(costCenterInvoiceLinesPerPrice);
		// The bean must not add a null key or value, which Hashtable.putAll would reject with a
		// NullPointerException; an entry it removes stays in the table.
		costCenterInvoiceLineProcess.insertOrUpdateCostCenterInvoiceHT(linesPerPrice, costCenter, quantity, price);
		costCenterInvoiceLinesPerPrice.putAll(linesPerPrice);
	}

	/** As above, and with updateDelQty adds the delivered quantity to the line. */
	protected void insertOrUpdateCostCenterInvoiceHT(Hashtable costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double price, double deliveredQty, boolean updateDelQty) {
		// Same copy-in, copy-back pattern as the method above.
		HashMap linesPerPrice = new HashMap(costCenterInvoiceLinesPerPrice);
		costCenterInvoiceLineProcess.insertOrUpdateCostCenterInvoiceHT(linesPerPrice, costCenter, quantity, price, deliveredQty, updateDelQty);
		costCenterInvoiceLinesPerPrice.putAll(linesPerPrice);
	}

	/** As above; with chargeExcess the line's quantity is held to the minimum. Returns the line's quantity. */
	protected double insertOrUpdateCostCenterInvoiceHT(Hashtable costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double price, double deliveredQty, boolean updateDelQty, boolean chargeExcess, double minimumQty) {
		// The quantity returned is the one the bean reports for the line after the update.
		HashMap linesPerPrice = new HashMap(costCenterInvoiceLinesPerPrice);
		double lineQuantity = costCenterInvoiceLineProcess.insertOrUpdateCostCenterInvoiceHT(linesPerPrice, costCenter, quantity, price, deliveredQty, updateDelQty, chargeExcess, minimumQty);
		costCenterInvoiceLinesPerPrice.putAll(linesPerPrice);
		return lineQuantity;
	}

	/** The same per budget and price. */
	protected double insertOrUpdateCostCenterInvoiceHTBudget(Hashtable costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double price, double deliveredQty, boolean updateDelQty, boolean chargeExcess, double minimumQty, String budget) {
		// The budget code is part of the bean's key, so one cost centre and price may have a line
		// per budget.
		HashMap linesPerPrice = new HashMap(costCenterInvoiceLinesPerPrice);
		double lineQuantity = costCenterInvoiceLineProcess.insertOrUpdateCostCenterInvoiceHTBudget(linesPerPrice, costCenter, quantity, price, deliveredQty, updateDelQty, chargeExcess, minimumQty, budget);
		costCenterInvoiceLinesPerPrice.putAll(linesPerPrice);
		return lineQuantity;
	}

	/**
	 * Adds the quantity to the cost centre's report line of the date's week at the price, or adds
	 * such a line; with chargeExcess the week's quantity is held to the minimum. Returns the line's quantity.
	 */
	protected double insertOrUpdateCostCenterReportHT(Hashtable costCenterReportLinesPerPrice, CostCenter costCenter, Date date, double quantity, double price, boolean chargeExcess, double minimumQty) {
		// The report line is per week of the date, so the minimum of chargeExcess is held per
		// week.
		HashMap linesPerPrice = new HashMap(costCenterReportLinesPerPrice);
		double lineQuantity = costCenterReportProcess.insertOrUpdateCostCenterReportHT(linesPerPrice, costCenter, date, quantity, price, chargeExcess, minimumQty);
		costCenterReportLinesPerPrice.putAll(linesPerPrice);
		return lineQuantity;
	}

	/** The same per budget and price. */
	protected void insertOrUpdateCostCenterReportHTBudgetPrice(Hashtable costCenterReportLinesPerPrice, CostCenter costCenter, Date date, double quantity, double price, String budget) {
		// Same copy-in, copy-back pattern; nothing is returned.
		HashMap linesPerPrice = new HashMap(costCenterReportLinesPerPrice);
		costCenterReportProcess.insertOrUpdateCostCenterReportHTBudgetPrice(linesPerPrice, costCenter, date, quantity, price, budget);
		costCenterReportLinesPerPrice.putAll(linesPerPrice);
	}

	/** Adds the quantity to the cost centre's report line of the week per budget, or adds such a line. */
	protected void insertOrUpdateCostCenterReportBudget(Hashtable costCenterReportLinesPerBudget, CostCenter costCenter, int year, int week, double quantity, String budgetCode) {
		// Keyed by year and week given directly rather than a date.
		HashMap linesPerBudget = new HashMap(costCenterReportLinesPerBudget);
		costCenterReportProcess.insertOrUpdateCostCenterReportBudget(linesPerBudget, costCenter, year, week, quantity, budgetCode);
		costCenterReportLinesPerBudget.putAll(linesPerBudget);
	}

	/** Adds the quantity to the activity of the processing business unit at the price, or adds such an activity. */
	protected void insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(Hashtable invoiceLineActivitiesPerProcBUPerPrice, BusinessUnit processBU, CostCenter costCenter, Date date, double quantity, double price) {
		// The cost centre and date are handed to the bean along with the processing unit and
		// price.
		HashMap activitiesPerPrice = new HashMap(invoiceLineActivitiesPerProcBUPerPrice);
		invoiceLineActivityProcess.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(activitiesPerPrice, processBU, costCenter, date, quantity, price);
		invoiceLineActivitiesPerProcBUPerPrice.putAll(activitiesPerPrice);
	}

	/**
	 * Sets the delivered quantity of each cost-centre invoice line from the amounts per cost centre
	 * (0 for a cost centre without one, all 0 without amounts); returns their sum.
	 */
	@SuppressWarnings("unchecked")
	protected int processCCDelAmounts(Hashtable amountsPerCostCenter, ArrayList costCenterInvoiceLines) {
		// A null table reaches the bean as null, which then sets every delivered quantity to 0 as
		// described.
		return invoiceLineRentUtilityBean.processCCDelAmounts(amountsPerCostCenter != null ? new HashMap(amountsPerCostCenter) : null, costCenterInvoiceLines);
	}

	/** Orders the product list lines of a customer by product, size and finishing method. */
	public static class MyPLPCComparator implements Comparator {
		/**
		 * Both product list lines must have a product; no null check is made.
		 */
		public int compare(Object first, Object second) {
			ProductListPerCustomer plpc1 = (ProductListPerCustomer) first;
			ProductListPerCustomer plpc2 = (ProductListPerCustomer) second;
			int result = Long.compare(plpc1.getProduct().getID(), plpc2.getProduct().getID());
			if (result == 0) {
				// A line without a size (or finishing method) counts as -1 and sorts before any
				// line that has one, the same keys lineBelongToPLPC matches on.
				result = Long.compare(idOrNone(plpc1.getSizeDefinition()), idOrNone(plpc2.getSizeDefinition()));
			}
			if (result == 0) {
				result = Long.compare(idOrNone(plpc1.getFinishingMethod()), idOrNone(plpc2.getFinishingMethod()));
			}
			return result;
		}
	}

	/*
	 * The invoice lines of the old mechanism: each creator reads what the caller loaded, builds the
	 * lines in memory on the invoice header and leaves the saving to saveInvoiceHeader.
	 */

	/** A product line of the invoice at the price less the discount; a price of -999 (none found) gives no amount. */
	private InvoiceLineProduct newProductLine(InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Product product,
			SizeDefinition sizeDefinition, FinishingMethod finishingMethod, String code, String description, double price,
			double discount, double billedQty, long processBU_ID, CostCenter costCenter) {
		// Builds a product line that the caller still has to add with addInvoiceLine or
		// addLineAlways.
		InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
		invoiceLine.setInvoiceHeader(invoiceHeader);
		invoiceLine.setInvoiceLineType(invoiceLineType);
		invoiceLine.setProduct(product);
		invoiceLine.setSizeDefinition(sizeDefinition);
		invoiceLine.setFinishingMethod(finishingMethod);
		invoiceLine.setProductGroup(product != null ? product.getProductGroup() : null);
		// The custom code wins over the product's code; without both the code is "-".
		invoiceLine.setCode(code != null ? code : product != null ? product.getCode() : "-");
		invoiceLine.setDescription(description != null ? description : product != null ? product.getStrDescription() : "-");
		invoiceLine.setPrice(price);
		invoiceLine.setDiscountPercentage(discount);
		invoiceLine.setBilledQty(billedQty);
		// A finishing method's price factor above 1 means the price is per that many pieces;
		// otherwise 1.
		invoiceLine.setPriceFactor(finishingMethod != null && finishingMethod.getPriceFactor() > 1 ? finishingMethod.getPriceFactor() : 1);
		// Example: price 40.00, no discount, 25 pieces, price factor 10 and 2 decimals give 40 ×
		// 25 / 10 = 100.00; price -999 keeps the mark on the line and gives amount 0, so
		// saveInvoiceHeader logs it as missing.
		invoiceLine.setAmount(price == -999.0 ? 0.0 : ABSUtil.round(getNETPrice(price, discount, 6) * billedQty / invoiceLine.getPriceFactor(),
				invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		invoiceLine.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
		// A line without a product may always be adjusted.
		invoiceLine.setAdjustmentPermitted(product == null || product.isPermitInvoiceAdjust());
		invoiceLine.setExtend(true);
		invoiceLine.setGenerated(true);
		invoiceLine.setCostCenter(costCenter);
		// A processing unit ID of 0 or below falls back to the session's business unit.
		invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID > 0 ? processBU_ID : session.getCurrentBusinessUnit().getID()));
		return invoiceLine;
	}

	/** A line of the invoice that names no product: a charge of the given amount. */
	private InvoiceLineVarious newVariousLine(InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, String code, String description,
			double price, double quantity, double amount, long processBU_ID, CostCenter costCenter) {
		InvoiceLineVarious invoiceLine = new InvoiceLineVarious();
		invoiceLine.setInvoiceHeader(invoiceHeader);
		invoiceLine.setInvoiceLineType(invoiceLineType);
		invoiceLine.setCode(code);
		// Without a description the line type's text in the customer's language is used, so the
		// header must carry a customer.
		invoiceLine.setDescription(description != null ? description : getInvLineDescription(invoiceLineType, invoiceHeader.getCustomer().getLanguage()));
		invoiceLine.setPrice(price);
		invoiceLine.setBilledQty(quantity);
		// Only the amount is rounded to the invoice decimals; the price is stored as given.
		invoiceLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		invoiceLine.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
		invoiceLine.setExtend(true);
		invoiceLine.setGenerated(true);
		// Various lines carry transaction type -999.
		invoiceLine.setTransactionType(-999);
		invoiceLine.setCostCenter(costCenter);
		invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID > 0 ? processBU_ID : session.getCurrentBusinessUnit().getID()));
		return invoiceLine;
	}

	/** Adds the line to the invoice, as the next line, when it has a quantity or an amount (or zero lines are kept). */
	private boolean addInvoiceLine(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) {
		// Example with zeroLines false: price 3.00, quantity 0 and amount 0 is dropped, while
		// price -999 with quantity 0 is kept so that it reaches the missing-price log.
		if (!zeroLines && invoiceLine.getAmount() == 0.0 && invoiceLine.getBilledQty() == 0.0 && invoiceLine.getPrice() != -999.0) {
			return false;
		}
		if (invoiceHeader.getInvoiceLines() == null) {
			invoiceHeader.setInvoiceLines(new ArrayList<InvoiceLine>());
		}
		// Numbered as the next line; saveInvoiceHeader renumbers them all after sorting unless it
		// keeps the numbers.
		invoiceLine.setLineNumber(invoiceHeader.getInvoiceLines().size() + 1);
		invoiceHeader.getInvoiceLines().add(invoiceLine);
		return true;
	}

	/**
	 * The same, the line's whole quantity and amount going to the cost centre (the customer's default
	 * one, its first, when none is given) in its cost-centre report and invoice lines, which the
	 * split of the invoice per cost centre or cost-centre group reads.
	 */
	private boolean addInvoiceLine(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine, CostCenter costCenter) throws ServerArchipelException {
		// The cost-centre records are made before the zero test, on the line object even when it
		// ends up not added.
		createCostCenterRecords(invoiceHeader, invoiceLine, costCenter);
		return addInvoiceLine(invoiceHeader, invoiceLine);
	}

	/**
	 * Gives the line one cost-centre report line and one cost-centre invoice line, of the week of the
	 * invoice's end date, holding its whole quantity and amount for the cost centre (the customer's
	 * default one, its first, when none is given).
	 */
	protected void createCostCenterRecords(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine, CostCenter costCenter) throws ServerArchipelException {
		// When neither a cost centre nor a customer default exists, null goes to the bean.
		costCenterReportProcess.createDefaultCostCenterRecords(invoiceLine, costCenter != null ? costCenter : defaultCostCenterOf(invoiceHeader), 0, 0);
	}

	/** The default cost centre of each customer that the run met, by the customer's ID. */
	private HashMap<Long, CostCenter> defaultCostCenters = new HashMap<Long, CostCenter>();

	/** The customer's default cost centre, its first, as the invoice run takes it, read once a run; null when it has none. */
	protected CostCenter defaultCostCenterOf(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// containsKey rather than a null test caches a customer without a default too, so that
		// customer is not read again.
		Long customerID = Long.valueOf(invoiceHeader.getCustomer().getID());
		if (!defaultCostCenters.containsKey(customerID)) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			defaultCostCenters.put(customerID, utilityBean.getDefaultCostCenter(customerID.longValue()));
		}
		return defaultCostCenters.get(customerID);
	}

	/** The cost centre of the distribution point (loaded when only its ID is known); null without one. */
	private CostCenter costCenterOf(DistributionPoint distributionPoint) throws ServerArchipelException {
		// Loaded while its cost centre is null and it has an ID, so a distribution point that
		// truly has no cost centre is read again on every call.
		if (distributionPoint != null && distributionPoint.getCostCenter() == null && distributionPoint.getID() > 0) {
			pdDistributionPoint.load(distributionPoint);
		}
		return distributionPoint != null ? distributionPoint.getCostCenter() : null;
	}

	/** The cost centre of the distribution point of the wearer's employment (loaded when only its ID is known); null without one. */
	private CostCenter costCenterOf(WearerEmployment wearerEmployment) throws ServerArchipelException {
		// Loaded while its distribution point is null and it has an ID.
		if (wearerEmployment != null && wearerEmployment.getDistributionPoint() == null && wearerEmployment.getID() > 0) {
			pdWearerEmployment.load(wearerEmployment);
		}
		return wearerEmployment != null ? costCenterOf(wearerEmployment.getDistributionPoint()) : null;
	}

	/** The cost centre of the status quo line's distribution point, else of its employment's; null without one. */
	private CostCenter costCenterOf(SQItemInCirculation sqItem) throws ServerArchipelException {
		// A status quo line without a distribution point falls back to its wearer employment's.
		return sqItem.getDistributionPoint() != null ? costCenterOf(sqItem.getDistributionPoint()) : costCenterOf(sqItem.getWearerEmployment());
	}

	/**
	 * A line of the given type that names no product (a client's excess amount line), not yet on
	 * the invoice: its code, text, quantity, price, discount, amount (rounded as given), percentage
	 * and remark.
	 */
	protected InvoiceLineVarious createVariousInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, String code, String description, double billedQty, double price,
			double discount, double amount, double percentage, long processBU_ID, String remark) {
		// The line gets no cost centre and is not added; the caller adds it.
		InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineType, invoiceHeader, code, description, price, billedQty, amount, processBU_ID, null);
		invoiceLine.setDiscountPercentage(discount);
		invoiceLine.setPercentage(percentage);
		invoiceLine.setRemark(remark);
		return invoiceLine;
	}

	/**
	 * Saves the invoice: numbers its lines in the plant's sequence of line types, sets its totals
	 * (with the euro rounding of the setting), stores the header with a provisional number and then
	 * its lines with their cost-centre and activity lines, and logs each line without a price to the
	 * missing-price log. Returns the ID of the stored header.
	 */
	public long saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices,
			InvoiceHeader invoiceHeader, String spCode, boolean simulationJob, boolean storeTestInvoice) throws ServerArchipelException {
		// All extra flags false: not from the batch dialog, and the lines are stored here rather
		// than by the caller.
		return saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, spCode, simulationJob, storeTestInvoice, false, false, false, false);
	}

	/**
	 * The same; with linesStoredByCaller (a manual credit invoice, whose caller stores the lines
	 * with their credited lines after it) only the header is stored, as the caller numbered it,
	 * with the totals of its lines in its currency's decimals.
	 */
	public long saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices,
			InvoiceHeader invoiceHeader, String spCode, boolean simulationJob, boolean storeTestInvoice, boolean calledFromBatchDialog,
			boolean linesStoredByCaller) throws ServerArchipelException {
		// Without linesStoredByCaller this goes to the full save with keepLineNumbers,
		// numberInvoiceNow and generateRevenueInvoices all false.
		if (!linesStoredByCaller) {
			return saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, spCode, simulationJob, storeTestInvoice, calledFromBatchDialog,
					false, false, false);
		}
		// A currency that has not been loaded is read first, since setTotals needs its invoice
		// decimals.
		if (invoiceHeader.getCurrency().getCode() == null) {
			pdCurrency.load(invoiceHeader.getCurrency());
		}
		// This path neither renumbers lines, counts missing prices, sets the cash collected nor
		// sets the provisional number -999.
		setTotals(invoiceHeader, invoiceHeader.getInvoiceLines() != null ? invoiceHeader.getInvoiceLines() : new ArrayList<InvoiceLine>());
		invoiceHeader.setID(pdInvoiceHeader.create(invoiceHeader));
		return invoiceHeader.getID();
	}

	/**
	 * Sets the invoice's totals from its extended lines, rounded to the invoice decimals of its
	 * currency: the pre-billed amount and the amount to pay, and the amount without the tax lines
	 * (types 14 and 18). Returns the amount.
	 */
	private double setTotals(InvoiceHeader invoiceHeader, ArrayList<InvoiceLine> invoiceLines) {
		// Example: extended lines of 100.00 (type 2) and 21.00 (type 18) and a non-extended 5.00
		// give amount 121.00 and 100.00 without tax.
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		double amount = 0.0;
		double amountNoVat = 0.0;
		for (InvoiceLine invoiceLine : invoiceLines) {
			if (invoiceLine.isExtend()) {
				amount += invoiceLine.getAmount();
				if (invoiceLine.getInvoiceLineType().getType() != 14 && invoiceLine.getInvoiceLineType().getType() != 18) {
					amountNoVat += invoiceLine.getAmount();
				}
			}
		}
		// The sum is rounded once at the end rather than line by line.
		amount = ABSUtil.round(amount, decimals);
		invoiceHeader.setTotalAmountExclVAT(ABSUtil.round(amountNoVat, decimals));
		invoiceHeader.setPreBilledAmount(amount);
		invoiceHeader.setPayThisAmount(amount);
		return amount;
	}

	/**
	 * The same; keepLineNumbers keeps the numbers that the lines have, and a revenue invoice
	 * (generateRevenueInvoices) is stored as a document of type 4.
	 */
	@SuppressWarnings("unchecked")
	public long saveInvoiceHeader(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices,
			InvoiceHeader invoiceHeader, String spCode, boolean simulationJob, boolean storeTestInvoice, boolean calledFromBatchDialog,
			boolean keepLineNumbers, boolean numberInvoiceNow, boolean generateRevenueInvoices) throws ServerArchipelException {
		// When the header has a list, the sort below reorders the header's own lines.
		ArrayList<InvoiceLine> invoiceLines = invoiceHeader.getInvoiceLines() != null ? invoiceHeader.getInvoiceLines() : new ArrayList<InvoiceLine>();
		if (!keepLineNumbers) {
			// List.sort is stable, so lines of one sequence and the same special-charge status
			// keep the order in which the creators added them.
			invoiceLines.sort((first, second) -> {
				// A type the plant does not define has sequence 0, so its lines sort before all
				// others.
				int sequence1 = invoiceLineSequences[first.getInvoiceLineType().getType()];
				int sequence2 = invoiceLineSequences[second.getInvoiceLineType().getType()];
				if (sequence1 != sequence2) {
					return Integer.compare(sequence1, sequence2);
				}
				// a special charge line of the code that is charged over the other charges comes last
				boolean last1 = spCode != null && !spCode.isEmpty() && spCode.equals(first.getCode());
				boolean last2 = spCode != null && !spCode.isEmpty() && spCode.equals(second.getCode());
				// Boolean.compare puts false before true, so the spCode lines end up last among
				// lines of the same sequence.
				return Boolean.compare(last1, last2);
			});
		}
		// Lines are numbered 1 to n in their sorted order.
		int lineNumber = 0;
		for (InvoiceLine invoiceLine : invoiceLines) {
			if (!keepLineNumbers) {
				invoiceLine.setLineNumber(++lineNumber);
			}
			// Every line points at this header before being stored, including lines built for
			// another header object.
			invoiceLine.setInvoiceHeader(invoiceHeader);
			// Counted and logged once per line at each save, so a simulation run counts its
			// missing prices too.
			if (invoiceLine.getPrice() == -999.0) {
				noOfMissingPrices++;
				writeMissingPrice(logMissingPrices, invoiceHeader, invoiceLine);
			}
		}
		// Totals are set after the loop, on the lines as sorted.
		double amount = setTotals(invoiceHeader, invoiceLines);
		// For payment method 1 the whole amount is recorded as collected.
		if (invoiceHeader.getCustomer().getPaymentMethod() == 1) {
			invoiceHeader.setCashCollected(amount);
		}
		if (generateRevenueInvoices) {
			invoiceHeader.setDocumentType(4);
		}
		// A provisional number; only updateInvoiceNumber below, or code elsewhere, gives the real
		// one.
		invoiceHeader.setInvoiceNumber(-999L);
		// The header is stored first so that its ID exists before any line is stored.
		long invoiceHeaderID = pdInvoiceHeader.create(invoiceHeader);
		invoiceHeader.setID(invoiceHeaderID);
		for (InvoiceLine invoiceLine : invoiceLines) {
			// getPurchaseOrder answers 0 or 1 when the line may stay on its order; 2 to 5 (none,
			// expired, over the value, unreadable) detach the order and its line before storing.
			if (hasContractPO && invoiceLine.getInvoiceLineType().isIncludePOCheck() && getPurchaseOrder(invoiceLine) > 1) {
				invoiceLine.setContractPO(null);
				invoiceLine.setContractPOLine(null);
			}
			// The line's ID is needed before its cost-centre lines can be stored against it.
			invoiceLine.setID(pdInvoiceLine.create(invoiceLine));
			if (invoiceLine.getAllCostCenterInvoiceLines() != null && !invoiceLine.getAllCostCenterInvoiceLines().isEmpty()) {
				pdInvoiceLine.createCostCenterInvoiceLines(invoiceLine.getID(), invoiceLine.getAllCostCenterInvoiceLines());
			}
			if (invoiceLine.getAllCostCenterReportLines() != null && !invoiceLine.getAllCostCenterReportLines().isEmpty()) {
				pdInvoiceLine.createCostCenterReport(invoiceLine.getID(), invoiceLine.getAllCostCenterReportLines());
			}
		}
		// Only the batch dialog numbers at once, and never a revenue invoice; the sequence name is
		// passed to the delegate.
		if (numberInvoiceNow && calledFromBatchDialog && !generateRevenueInvoices) {
			pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CLIENTINVOICE_");
		}
		// The simulation tag appears only when the job simulates and the test invoice is not
		// stored.
		showDebugMessage(proxyPL, logProcessing, 1, "Invoice " + invoiceHeaderID + " saved, amount " + amount
				+ (simulationJob && !storeTestInvoice ? " (simulation)" : ""));
		return invoiceHeaderID;
	}

	/** One line of the missing-price log: the customer, the line type, the line number, code, text and quantity. */
	private void writeMissingPrice(ScheduledProcessLogFile logMissingPrices, InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) {
		// Without a missing-price log the line is only counted by the caller, not written.
		if (logMissingPrices == null) {
			return;
		}
		// Written at error priority with no listener, so the caller's progress dialog does not
		// show it; the fields follow the header line of initLogMissingPrices.
		showErrorMessage(null, logMissingPrices, invoiceHeader.getCustomer().getNumber() + LOG_SEPARATOR
				+ invoiceLine.getInvoiceLineType().getFactoryDescription() + LOG_SEPARATOR + invoiceLine.getLineNumber() + LOG_SEPARATOR
				+ invoiceLine.getCode() + LOG_SEPARATOR + invoiceLine.getDescription() + LOG_SEPARATOR + invoiceLine.getBilledQty()
				+ LOG_SEPARATOR + res.getString("missing_price"));
	}

	/**
	 * Counts the invoice in the run's totals and tells the caller the customer, invoice date and
	 * amount of it (with the activities it was made for when it is split per activity).
	 */
	protected void displayAmtAfterGeneratingInvoice(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, int invoiceType, ArrayList custActivities) {
		// Must run after the invoice was saved, since the pre-billed amount comes from setTotals.
		noOfInvoicesGenerated++;
		lastGeneratedAmount = invoiceHeader.getPreBilledAmount();
		generatedAmount += lastGeneratedAmount;
		StringBuilder message = new StringBuilder();
		// The amount is rounded to the invoice's currency decimals for display only.
		message.append(res.getString("Customer_")).append(' ').append(invoiceHeader.getCustomer().getNumber()).append(' ')
				.append(res.getString("invoice_type")).append(' ').append(invoiceType).append(' ')
				.append(invoiceHeader.getInvoiceDate()).append(' ').append(res.getString("amount")).append(' ')
				.append(ABSUtil.round(lastGeneratedAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		if (custActivities != null) {
			// Activities without an activity object add nothing to the message.
			for (Object custActivity : custActivities) {
				Activity activity = ((CustomerActivities) custActivity).getActivity();
				if (activity != null) {
					message.append(' ').append(activity.getCode());
				}
			}
		}
		showMessage(proxyPL, logProcessing, message.toString());
	}

	/** The date of the debit AR transaction of an invoice: its invoice date. */
	protected Date computeArTransactionDate(InvoiceHeader invoiceHeader) {
		// A hook for subclasses; here simply the invoice date.
		return invoiceHeader.getInvoiceDate();
	}

	/** The earliest cut-off (invoiced-till) date of the customer's activities; null when none has one. */
	protected Date calculateMinInvoicedTillDate(ArrayList custActivities) {
		// Example: cut-off dates 10, 3 and none (in day numbers) give 3; a list with no dates, or
		// null, gives null.
		Date minDate = null;
		if (custActivities != null) {
			for (Object element : custActivities) {
				Date cutOffDate = ((CustomerActivities) element).getCutOffDate();
				// before() is strict, so of two equal dates the first one found stays.
				if (cutOffDate != null && (minDate == null || cutOffDate.before(minDate))) {
					minDate = cutOffDate;
				}
			}
		}
		return minDate;
	}

	/**
	 * Checks the contract purchase order of the line: 0 when it may be invoiced on it, 1 when the
	 * order is used up but may be exceeded (a warning), 2 when the line has none, 3 when it expired
	 * before the invoice date, 4 when the line would take it over its value, 5 when it cannot be read.
	 */
	protected int getPurchaseOrder(InvoiceLine invoiceLine) {
		// Checked in this order: no order, unreadable, expired, over the value; the first that
		// applies decides.
		ContractPurchaseOrder contractPO = invoiceLine.getContractPO();
		if (contractPO == null) {
			return 2;
		}
		try {
			// A null expiration date marks an order that has not been loaded, so an order without
			// one is read on every call.
			if (contractPO.getExpirationDate() == null) {
				pdContractPurchaseOrder.loadInfo(contractPO);
			}
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return 5;
		}
		Date invoiceDate = invoiceLine.getInvoiceHeader().getInvoiceDate();
		// An order that expires on the invoice date itself still counts as valid.
		if (contractPO.getExpirationDate() != null && invoiceDate != null && contractPO.getExpirationDate().before(invoiceDate)) {
			return 3;
		}
		// Example: value 1000, invoiced 950 and a line of 60 make 1010 > 1000, so close action 0
		// gives 1 and any other gives 4; a value of 0 or less sets no limit.
		if (contractPO.getValue() > 0 && contractPO.getInvoicedAmount() + invoiceLine.getAmount() > contractPO.getValue()) {
			return contractPO.getCloseAction() == 0 ? 1 : 4;
		}
		return 0;
	}

	/** Loads the price and number of the contract purchase order line, once for each line object of a run. */
	protected void loadContractPOLineFromList(ContractPurchaseOrderLine contractPOLine) throws ServerArchipelException {
		// Loads on every call with a positive ID; nothing here marks a line as loaded.
		if (contractPOLine != null && contractPOLine.getID() > 0) {
			pdContractPurchaseOrderLine.loadInfo(contractPOLine);
		}
	}

	/**
	 * The tax group of each invoice line type (indexed by type): outside US taxes the customer's own
	 * group for the line type (customerID -1: none), else the group related to the line type in the
	 * customer's country, when the allowed groups of the state (per line type) are given only one of those.
	 */
	protected TaxGroup[] getTaxGroupPerInvoiceLineType(ArrayList[] allowedTaxGroups, long customerID, long countryID) throws ServerArchipelException {
		// Index 0 is skipped and stays null, as do the types the plant does not define.
		TaxGroup[] taxGroups = new TaxGroup[invoiceLineTypes.length];
		for (int type = 1; type < invoiceLineTypes.length; type++) {
			if (invoiceLineTypes[type] == null) {
				continue;
			}
			// Outside the US tax definition the customer's own group for the line type is tried
			// first; the argument 4 and the trailing 0 and null are passed to the delegate as they
			// stand.
			TaxGroup taxGroup = !"US".equals(taxDefinition) && customerID > 0
					? pdTaxGroup.getRelatedTaxGroupPerCustomer(4, invoiceLineTypes[type].getID(), customerID, 0, null) : null;
			// Without a customer group the country's group for the line type is used.
			if (taxGroup == null) {
				taxGroup = pdTaxGroup.getRelatedTaxGroup(4, invoiceLineTypes[type].getID(), countryID);
			}
			// Example: a group "HIGH" for type 2 when the allowed list of type 2 holds only "LOW"
			// is cleared; a missing allowed list keeps the group.
			if (taxGroup != null && allowedTaxGroups != null && type < allowedTaxGroups.length && allowedTaxGroups[type] != null
					&& !containsByCode(allowedTaxGroups[type], taxGroup)) {
				taxGroup = null;
			}
			taxGroups[type] = taxGroup;
		}
		return taxGroups;
	}

	/**
	 * A group without a code never matches.
	 */
	private static boolean containsByCode(ArrayList taxGroups, TaxGroup taxGroup) {
		for (Object element : taxGroups) {
			if (element instanceof TaxGroup && taxGroup.getCode() != null && taxGroup.getCode().equals(((TaxGroup) element).getCode())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * What an insurance line (type 11) is: [0] its sub type, the kind of insurance (image care when
	 * the product list line has it, else the customer's garment insurance), [1] the text of that
	 * sub type in the language, else the line type's text.
	 */
	protected ArrayList getInfoForInsurance(Language language, int garmentInsurance, int imageCare) throws ServerArchipelException {
		// Example: image care 0 and garment insurance 2 give sub type 2; image care 4 gives 4.
		int subType = imageCare > 0 ? imageCare : garmentInsurance;
		Hashtable descriptions = pdInvoiceLineType.getDescriptionForInvoiceLineSubtypeBasedOnTypes(11, subType, 0,
				language != null ? language.getCode() : null);
		// The delegate's table is keyed by the sub type as an Integer.
		Object description = descriptions != null ? descriptions.get(Integer.valueOf(subType)) : null;
		ArrayList info = new ArrayList();
		info.add(Integer.valueOf(subType));
		// Returns a two-element list of the sub type as Integer and the text as String.
		info.add(description != null ? description.toString()
				: invoiceLineTypes[11] != null ? getInvLineDescription(invoiceLineTypes[11], language) : "");
		return info;
	}

	/**
	 * Gives each line of the invoice its tax group (the one it has, else that of its line type and
	 * sub type, else that of its line type) when the customer is taxable.
	 */
	protected void attachTaxesToInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// A customer that is not taxable keeps its lines without tax groups.
		Customer customer = invoiceHeader.getCustomer();
		if (invoiceHeader.getInvoiceLines() == null || !customer.isTaxable()) {
			return;
		}
		// Outside the US definition the plant's taxable country, when set, overrides the
		// customer's country.
		long countryID = taxableCountry != null && !"US".equals(taxDefinition) ? taxableCountry.getID() : customer.getCountry().getID();
		TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, customer.getID(), countryID);
		Hashtable taxGroupPerSubType = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(countryID);
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			// A line that already carries a group, such as a weight line with its category's
			// group, keeps it.
			if (invoiceLine.getTaxGroup() != null) {
				continue;
			}
			int type = invoiceLine.getInvoiceLineType().getType();
			// The sub-type table is keyed as "type*subtype", so an insurance line of sub type 2
			// looks for "11*2".
			TaxGroup taxGroup = taxGroupPerSubType != null ? (TaxGroup) taxGroupPerSubType.get(type + "*" + invoiceLine.getInvoiceLineSubType()) : null;
			// Falls back to the type's group, which may be null, leaving the line untaxed.
			invoiceLine.setTaxGroup(taxGroup != null ? taxGroup : taxGroups[type]);
		}
		showDebugMessage(proxyPL, logProcessing, 2, "Taxes attached to " + invoiceHeader.getInvoiceLines().size() + " lines");
	}

	/**
	 * The same for a US customer, after the special charges: the groups that the customer's state
	 * does not charge are taken off the lines.
	 */
	protected void attachTaxesToInvoiceLinesUS_SC(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		attachTaxesToInvoiceLines(proxyPL, logProcessing, invoiceHeader);
		// Runs the general attachment first; only then are the groups the state does not charge
		// removed.
		States states = invoiceHeader.getCustomer().getStates();
		if (states == null || invoiceHeader.getInvoiceLines() == null) {
			return;
		}
		loadStatesTaxGroup(states);
		ArrayList suppressed = (ArrayList) suppressTaxesPerStatePerTaxGroup.get(states);
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			// A line whose group is cleared here carries none, so createTAXInvoiceLines leaves it
			// out of every tax line.
			if (invoiceLine.getTaxGroup() != null && suppressed != null && containsByCode(suppressed, invoiceLine.getTaxGroup())) {
				invoiceLine.setTaxGroup(null);
			}
		}
	}

	/**
	 * Gives each line the customer's special charges that are charged over its line type; returns
	 * the special charges of the customer that apply to the invoice.
	 */
	protected ArrayList attachSpecialChargesToInvoiceLines(InvoiceHeader invoiceHeader, boolean direct) throws ServerArchipelException {
		// Charges are read for the customer with the flag true and filtered by
		// attachSpecialCharges.
		ArrayList customerSpecialCharges = pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID(), true);
		return attachSpecialCharges(invoiceHeader, customerSpecialCharges);
	}

	/** The same, for the delivery fee only: the special charges billed per delivery (frequency 3). */
	protected ArrayList attachSpecialChargesToInvoiceLinesJustDelFee(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList deliveryFees = new ArrayList();
		for (Object element : pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID(), true)) {
			// Only charges of frequency 3 are kept.
			if (((SpecialCharge) element).getFrequency() == 3) {
				deliveryFees.add(element);
			}
		}
		return attachSpecialCharges(invoiceHeader, deliveryFees);
	}

	@SuppressWarnings("unchecked")
	private ArrayList attachSpecialCharges(InvoiceHeader invoiceHeader, ArrayList customerSpecialCharges) {
		ArrayList applied = new ArrayList();
		if (customerSpecialCharges == null) {
			return applied;
		}
		for (Object element : customerSpecialCharges) {
			CustomerSpecialCharge customerSpecialCharge = (CustomerSpecialCharge) element;
			// A charge bound to another business unit than the invoice's is skipped; a charge or
			// invoice without a unit always applies.
			if (customerSpecialCharge.getBusinessUnit() != null && invoiceHeader.getInvoiceBusinessUnit() != null
					&& customerSpecialCharge.getBusinessUnit().getID() != invoiceHeader.getInvoiceBusinessUnit().getID()) {
				continue;
			}
			// A charge that names no line types is still returned, but attaches to no line.
			applied.add(customerSpecialCharge);
			if (invoiceHeader.getInvoiceLines() == null) {
				continue;
			}
			for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
				// Added without a check, so a second call puts the charge twice in a line's list.
				if (customerSpecialCharge.getInvoiceLineTypes() != null && containsByID(customerSpecialCharge.getInvoiceLineTypes(), invoiceLine.getInvoiceLineType())) {
					if (invoiceLine.getAllSpecialCharges() == null) {
						invoiceLine.setAllSpecialCharges(new ArrayList());
					}
					invoiceLine.getAllSpecialCharges().add(customerSpecialCharge);
				}
			}
		}
		return applied;
	}

	/**
	 * Whether a standard delivery line bills rent on the date: it is active on it and, for the
	 * fixed rent quantity (fixedRent), it has one.
	 */
	protected boolean shouldBillRentFromSDL(StandardDeliveryLine sdl, Date date, boolean fixedRent) {
		// A line with no fixed rent quantity bills only when fixedRent is false.
		return sdl.isActive(date) && (!fixedRent || sdl.getFixedRentQuantity() > 0);
	}

	/** The same; with checkDeliveryScheme the line's delivery scheme must be active on the date too. */
	protected boolean shouldBillRentFromSDL(StandardDeliveryLine sdl, Date date, boolean fixedRent, boolean checkDeliveryScheme) {
		if (!shouldBillRentFromSDL(sdl, date, fixedRent)) {
			return false;
		}
		// A line without a delivery scheme passes the scheme check.
		return !checkDeliveryScheme || sdl.getDeliveryScheme() == null
				|| DeliverySchemeProcedures.isDeliverySchemeActive(sdl.getDeliveryScheme(), date);
	}

	/**
	 * The customer's delivery notes of the period that are not invoiced yet, of the invoice
	 * business unit (all when the invoiced business unit is not checked), with their lines; a
	 * turnover forecast reads them the same way. Without lines of type 1 or 5 no note is read.
	 */
	protected ArrayList findDeliveryNotesToInvoice(Customer customer, int invoiceType, Date startDate, Date endDate, BusinessUnit invoiceBU,
			boolean tgForecastGen) throws ServerArchipelException {
		// Delegates with no activity filter.
		return findDeliveryNotesToInvoice(customer, invoiceType, startDate, endDate, invoiceBU, tgForecastGen, null);
	}

	/** The same, for the given activities of the customer only (all when null). */
	protected ArrayList findDeliveryNotesToInvoice(Customer customer, int invoiceType, Date startDate, Date endDate, BusinessUnit invoiceBU,
			boolean tgForecastGen, ArrayList custActivities) throws ServerArchipelException {
		// With checkInvoicedBU off, -1 stands for all plants; the remaining arguments go to the
		// delegate as they stand.
		ArrayList deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), -1L, checkInvoicedBU ? plantIDOf(invoiceBU) : -1L,
				startDate, endDate, false, true, -1, invoiceType != 2, (ArrayList) null);
		if (custActivities != null) {
			// Filtering before the lines are filled means only the kept notes have their lines
			// read.
			deliveryNotes = notesOfActivities(deliveryNotes, custActivities);
		}
		pdPackingNoteLine.fillLinesToInvoice(deliveryNotes);
		return deliveryNotes;
	}

	/** The plant of the business unit, -1 (all plants) without one. */
	private static long plantIDOf(BusinessUnit businessUnit) {
		// Static and null-safe, so a missing unit or plant reads all plants.
		return businessUnit != null && businessUnit.getPlant() != null ? businessUnit.getPlant().getID() : -1L;
	}

	/** The notes processed by the business units of the activities. */
	private ArrayList notesOfActivities(ArrayList deliveryNotes, ArrayList custActivities) {
		// A note is kept once, when the first activity matches; an activity or note without a
		// processing unit matches everything.
		ArrayList notes = new ArrayList();
		for (Object element : deliveryNotes) {
			PackingNote deliveryNote = (PackingNote) element;
			for (Object activity : custActivities) {
				BusinessUnit processBU = ((CustomerActivities) activity).getProcessBusinessUnit();
				if (processBU == null || deliveryNote.getProcessBU() == null || processBU.getID() == deliveryNote.getProcessBU().getID()) {
					notes.add(deliveryNote);
					break;
				}
			}
		}
		return notes;
	}

	/** The customer's delivery notes of the route control up to the invoice date that are not invoiced yet, with their lines, for the invoice business unit. */
	protected ArrayList findDeliveryNotesToInvoiceDirectEU(Customer customer, RouteControl routeControl, Date invoiceDate, BusinessUnit invoiceBU)
			throws ServerArchipelException {
		// Unlike the periodical read, the plant of the invoice unit always restricts the notes,
		// and the period has no start.
		ArrayList deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), routeControl != null ? routeControl.getID() : -1L,
				plantIDOf(invoiceBU), null, invoiceDate, false, true, -1, true, (ArrayList) null);
		// the notes of the route control are invoiced by the business unit of the run
		for (Object deliveryNote : deliveryNotes) {
			((PackingNote) deliveryNote).setInvoiceBU(invoiceBU);
		}
		// Lines are filled after the business unit is set on each note.
		pdPackingNoteLine.fillLinesToInvoice(deliveryNotes);
		return deliveryNotes;
	}

	/**
	 * The customer's weighing tickets (soil or clean) of the period in the ticket status of the
	 * plant that are not invoiced yet, of the invoice business unit when it is checked, with their lines.
	 */
	protected ArrayList findWeighingTicketsToInvoice(Customer customer, int invoiceType, boolean soil, Date startDate, Date endDate, BusinessUnit invoiceBU,
			boolean tgForecastGen) throws ServerArchipelException {
		return findWeighingTicketsToInvoice(customer, invoiceType, soil, startDate, endDate, invoiceBU, tgForecastGen, null);
	}

	/** The same, for the given activities of the customer only (all when null). */
	protected ArrayList findWeighingTicketsToInvoice(Customer customer, int invoiceType, boolean soil, Date startDate, Date endDate, BusinessUnit invoiceBU,
			boolean tgForecastGen, ArrayList custActivities) throws ServerArchipelException {
		// The ticket status must have been loaded by initializeGeneralData, else statusWTicket is
		// null; the end date goes to the delegate.
		ArrayList notInvoiced = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWTicket.getID(), soil,
				checkInvoicedBU && invoiceBU != null ? invoiceBU.getID() : -1L, endDate, false);
		ArrayList tickets = new ArrayList();
		for (Object element : notInvoiced) {
			WeighingTicket ticket = (WeighingTicket) element;
			// The start of the period is applied here: a ticket weighed on the start date or after
			// stays, one without a weighing date always stays.
			if (startDate == null || ticket.getWeighingDate() == null || !ticket.getWeighingDate().before(startDate)) {
				tickets.add(ticket);
			}
		}
		if (custActivities == null) {
			return tickets;
		}
		ArrayList ticketsOfActivities = new ArrayList();
		for (Object element : tickets) {
			WeighingTicket ticket = (WeighingTicket) element;
			for (Object activity : custActivities) {
				BusinessUnit processBU = ((CustomerActivities) activity).getProcessBusinessUnit();
				// Same matching rule as notesOfActivities: any activity of the ticket's processing
				// unit, or without one, keeps it.
				if (processBU == null || ticket.getProcessBU() == null || processBU.getID() == ticket.getProcessBU().getID()) {
					ticketsOfActivities.add(ticket);
					break;
				}
			}
		}
		return ticketsOfActivities;
	}

	/** The customer's weighing tickets up to the invoice date that are not invoiced yet, for a direct invoice. */
	protected ArrayList findWeighingTicketsToInvoiceDirectEU(Customer customer, boolean soil, Date invoiceDate, BusinessUnit invoiceBU, boolean direct)
			throws ServerArchipelException {
		// The business unit restricts the tickets only for a direct run and only when
		// checkInvoicedBU is on.
		return findWeighingTicketsToInvoice(customer, 1, soil, null, invoiceDate, direct ? invoiceBU : null, false, null);
	}

	/**
	 * Matches the delivery note lines against the customer's product list before any invoice line
	 * is made: a line that belongs to no product list line (with onlyWhileActive, to none active on
	 * the note's delivery date) is taken out of its note and written to the debug log.
	 */
	protected void prepareDeliveryNoteLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ArrayList plpcLines,
			ArrayList deliveryNotes, boolean onlyWhileActive) {
		// A null list is left alone; note also that a null product list removes every line of
		// every note.
		if (deliveryNotes == null) {
			return;
		}
		for (Object element : deliveryNotes) {
			PackingNote deliveryNote = (PackingNote) element;
			if (deliveryNote.getAllPackingNoteLines() == null) {
				continue;
			}
			Iterator lines = deliveryNote.getAllPackingNoteLines().iterator();
			while (lines.hasNext()) {
				PackingNoteLine line = (PackingNoteLine) lines.next();
				boolean matched = false;
				if (plpcLines != null) {
					for (Object plpcElement : plpcLines) {
						ProductListPerCustomer plpc = (ProductListPerCustomer) plpcElement;
						// With onlyWhileActive the product list line must be active on the note's
						// delivery date.
						if ((!onlyWhileActive || plpc.isActive(deliveryNote.getDeliveryDate()))
								&& lineBelongToPLPC(plpc, line.getProduct(), line.getSizeDefinition(), line.getFinishingMethod())) {
							matched = true;
							break;
						}
					}
				}
				if (!matched) {
					// Removed through the iterator, so the note's own line list shrinks and later
					// creators no longer see the line.
					lines.remove();
					showDebugMessage(proxyPL, logProcessing, 3, "Note " + deliveryNote.getNoteNumber() + ": line " + line.getID() + " matches no product list line");
				}
			}
		}
	}

	/**
	 * Writes to the log of not processed notes the customer's delivery notes of the period that are
	 * still being packed (not printed), which the run does not invoice. The client delivery notes
	 * of residents (pwbClients) are in their batches, which the log of batches reports.
	 */
	protected void checkNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, Customer customer,
			BusinessUnit invoiceBU, Date startDate, Date endDate, boolean pwbCustomers, boolean pwbClients, boolean direct, boolean customerChanged)
			throws ServerArchipelException {
		// Runs once per customer, on the call that reports the change, and never for PWB
		// customers.
		if (!pwbCustomers && customerChanged) {
			for (Object element : pdPackingNote.getOutstandingNotes(customer.getID(), invoiceBU != null ? invoiceBU.getID() : -1L)) {
				PackingNote note = (PackingNote) element;
				// Both ends of the period are inclusive; a note without a delivery date is
				// skipped.
				if (note.getDeliveryDate() == null || (startDate != null && note.getDeliveryDate().before(startDate))
						|| (endDate != null && note.getDeliveryDate().after(endDate))) {
					continue;
				}
				noOfNotProcessedNotes++;
				// The status is written as its ID, or empty when the note has none.
				showWarningMessage(null, logNotProcessedNotes, res.getString("Delivery_note") + LOG_SEPARATOR + note.getNoteNumber() + LOG_SEPARATOR
						+ customer.getNumber() + LOG_SEPARATOR + note.getDeliveryDate() + LOG_SEPARATOR
						+ (note.getStatus() != null ? note.getStatus().getID() : ""));
			}
		}
	}

	/** The same for a direct invoice up to the invoice date. */
	protected void checkNotProcessedNotes(ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches, Customer customer,
			BusinessUnit invoiceBU, Date invoiceDate, boolean direct, boolean pwbClients, boolean customerChanged) throws ServerArchipelException {
		// No start date, so every outstanding note up to the invoice date is reported.
		checkNotProcessedNotes(logNotProcessedNotes, logNotClosedBatches, customer, invoiceBU, null, invoiceDate, false, pwbClients, direct, customerChanged);
	}

	/** The days of the period on which the customer was delivered: the delivery days of its notes of the period. */
	protected ArrayList calculateDeliveries(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Customer customer, Date startDate,
			Date endDate) throws ServerArchipelException {
		// Read for all plants and units, so visits made by other business units count too.
		ArrayList deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), -1L, -1L, startDate, endDate, false, false, -1, false, (ArrayList) null);
		ArrayList visitDates = new ArrayList(getDistinctDeliveryDates(deliveryNotes));
		// Sorted in date order before the caller sees them.
		Collections.sort(visitDates);
		showDebugMessage(proxyPL, logProcessing, 2, "Visit dates " + visitDates);
		return visitDates;
	}

	/** For STE: the route number of the invoice is that of the route of the customer's route stop. */
	protected void fillRouteInfoForSTE(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		RouteStop routeStop = invoiceHeader.getRouteStop();
		if (routeStop == null) {
			return;
		}
		// Both the route stop and its route are loaded before the number is read.
		pdRouteStop.loadInfo(routeStop);
		if (routeStop.getRoute() != null) {
			pdRoute.loadInfo(routeStop.getRoute());
			invoiceHeader.setRouteNumber(routeStop.getRoute().getRouteNumber());
			showDebugMessage(proxyPL, logProcessing, 2, "Route " + routeStop.getRoute().getRouteNumber());
		}
	}

	private static boolean isSalesMerchandise(ProductListPerCustomer plpc) {
		// A product list line without a product is never sales merchandise.
		return plpc.getProduct() != null && plpc.getProduct().getTypeOfMerchandise() == 3;
	}

	/** The price of the product list line's price type, -999 (a missing price) without a current one. */
	private double plpcPrice(ProductListPerCustomer plpc, int priceType) {
		// Price type 1 is the wash price and 4 the sales price, as newPLPCLine uses them.
		return plpc.getCurrentPrice(priceType) != null ? plpc.getCurrentPriceValue(priceType) : -999.0;
	}

	/**
	 * A wash line (type 2) of the product list line, at its wash price; a sales line (type 5) at its
	 * sales price for sales merchandise (merchandise type 3).
	 */
	private InvoiceLineProduct newPLPCLine(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, double quantity, CostCenter costCenter) {
		// When type 5 is not defined, sales merchandise is billed as a wash line at its wash
		// price.
		boolean sales = isSalesMerchandise(plpc) && invoiceLineTypes[5] != null;
		int priceType = sales ? 4 : 1;
		InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[sales ? 5 : 2], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
				plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpcPrice(plpc, priceType),
				plpc.getCurrentDiscountValue(priceType), quantity, plpc.getProcessBU_ID(), costCenter);
		// The line keeps the product list line, its billing and soil count methods, and the billed
		// quantity as delivered.
		invoiceLine.setBillingMethod(plpc.getBillingMethod());
		invoiceLine.setSoilCountMethod(plpc.getSoilCountMethod());
		invoiceLine.setDeliveredQty(quantity);
		invoiceLine.setProductListPerCustomer(plpc);
		return invoiceLine;
	}

	/**
	 * The wash or sales lines of the customer's product list: each line bills what the delivery
	 * notes (and the residents' client delivery notes, which it adds to processedCDNLines) delivered
	 * of it in the period, at its current price less its discount, split over the cost centres of
	 * the notes' distribution points (and clients) in its cost-centre report and invoice lines.
	 */
	@SuppressWarnings("unchecked")
	protected void createWASHorSALESInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList plpcLines, ArrayList deliveryNotes, ArrayList cdnLines, ArrayList processedCDNLines, CostCenter defaultCostCenter,
			boolean onlyWhileActive, ArrayList onSiteInventoryForUpdate, ArrayList custActivities) {
		// Nothing is made when the plant defines neither type 2 nor type 5.
		if (plpcLines == null || invoiceLineTypes[2] == null && invoiceLineTypes[5] == null) {
			return;
		}
		for (Object element : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) element;
			// Without type 2, only sales merchandise can be billed.
			if (invoiceLineTypes[2] == null && !isSalesMerchandise(plpc)) {
				continue;
			}
			int delivered = 0;
			ArrayList cdnLinesOfPLPC = new ArrayList();
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			if (deliveryNotes != null) {
				for (Object note : deliveryNotes) {
					PackingNote deliveryNote = (PackingNote) note;
					// With onlyWhileActive a note counts only when the product list line is active
					// on its delivery date.
					if (deliveryNote.getAllPackingNoteLines() == null || (onlyWhileActive && !plpc.isActive(deliveryNote.getDeliveryDate()))) {
						continue;
					}
					for (Object line : deliveryNote.getAllPackingNoteLines()) {
						PackingNoteLine pnLine = (PackingNoteLine) line;
						if (lineBelongToPLPC(plpc, pnLine.getProduct(), pnLine.getSizeDefinition(), pnLine.getFinishingMethod())) {
							delivered += pnLine.getDeliveredAmount();
							// The cost centre is the one the note's distribution point already
							// holds; it is not loaded here.
							addCostCenterQuantity(costCenterReportLines, costCenterInvoiceLines, deliveryNote.getDistributionPoint() != null ? deliveryNote.getDistributionPoint().getCostCenter() : null,
									defaultCostCenter, deliveryNote.getDeliveryDate(), pnLine.getDeliveredAmount());
						}
					}
				}
			}
			if (cdnLines != null) {
				for (Object line : cdnLines) {
					ClientDeliveryNoteLine cdnLine = (ClientDeliveryNoteLine) line;
					if (lineBelongToPLPC(plpc, cdnLine.getProduct(), cdnLine.getSizeDefinition(), cdnLine.getFinishingMethod())) {
						// Counted and scanned quantities of the client delivery note line both
						// count.
						delivered += cdnLine.getQtyCountedOut() + cdnLine.getQtyScannedOut();
						addCostCenterQuantity(costCenterReportLines, costCenterInvoiceLines, cdnLine.getCostCenter(), defaultCostCenter, cdnLine.getClientDeliveryNote().getDeliveryDate(),
								cdnLine.getQtyCountedOut() + cdnLine.getQtyScannedOut());
						cdnLinesOfPLPC.add(cdnLine);
					}
				}
			}
			// A product list line with nothing delivered gets no line; positive and negative
			// quantities that sum to 0 also give none.
			if (delivered == 0) {
				continue;
			}
			InvoiceLineProduct invoiceLine = newPLPCLine(invoiceHeader, plpc, delivered, defaultCostCenter);
			// Cost-centre amounts are set before the zero test of addInvoiceLine.
			setCostCenterLines(invoiceHeader, invoiceLine, costCenterReportLines, costCenterInvoiceLines);
			if (addInvoiceLine(invoiceHeader, invoiceLine)) {
				showDebugMessage(proxyPL, logProcessing, 2, "Line " + invoiceLine.getCode() + " qty " + delivered + " price " + invoiceLine.getPrice());
				// Client delivery note lines are linked only when the invoice line was kept.
				for (Object line : cdnLinesOfPLPC) {
					((ClientDeliveryNoteLine) line).setInvoiceLine(invoiceLine);
					if (processedCDNLines != null) {
						processedCDNLines.add(line);
					}
				}
			}
		}
	}

	/**
	 * Adds the quantity delivered on the date to the parts of a line of the cost centre (the default
	 * one when none is given), its week's report line and its invoice line, when there is one.
	 */
	private void addCostCenterQuantity(ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, CostCenter costCenter, CostCenter defaultCostCenter,
			Date deliveryDate, double quantity) {
		// With neither a cost centre nor a default nothing is recorded, so that quantity is on the
		// invoice line but in none of its cost-centre lines.
		CostCenter lineCostCenter = costCenter != null ? costCenter : defaultCostCenter;
		if (lineCostCenter != null) {
			insertOrUpdateCostCenterReport(costCenterReportLines, lineCostCenter, deliveryDate, quantity);
			// The quantity is passed twice to the bean, with the flag true.
			costCenterInvoiceLineProcess.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, lineCostCenter, quantity, quantity, true);
		}
	}

	/** Gives the line its cost-centre report and invoice lines, their amounts at the line's price per price factor less its discount. */
	private void setCostCenterLines(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines) {
		// Example: a currency of 2 invoice decimals rounds cost-centre amounts to 4.
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2;
		int priceFactor = invoiceLine instanceof InvoiceLineProduct ? ((InvoiceLineProduct) invoiceLine).getPriceFactor() : 1;
		processCostCenterReport(costCenterReportLines, invoiceLine.getPrice(), invoiceLine.getDiscountPercentage(), decimals, priceFactor);
		processCostCenterInvoice(costCenterInvoiceLines, invoiceLine.getPrice(), invoiceLine.getDiscountPercentage(), decimals, priceFactor);
		invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
		invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	}

	/**
	 * The weight lines (soil type 3, clean type 4): for each weighing category of the customer that
	 * weighs soiled (or clean) linen, the net weight of the tickets' lines of the category at its weight price (-999, a missing
	 * price, when it has none), split over the cost centres of the lines' departments, as the split of the tickets reads them.
	 */
	protected void createWEIGHTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList wcpcLines, ArrayList weighingTickets, ArrayList deliveryNotes, ArrayList cdnHeaders, boolean soil, ArrayList transferDeliveryNotes) throws ServerArchipelException {
		// Type 3 for soil weight, 4 for clean weight.
		int type = soil ? 3 : 4;
		if (wcpcLines == null || invoiceLineTypes[type] == null || weighingTickets == null) {
			return;
		}
		for (Object element : wcpcLines) {
			WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) element;
			if (soil ? !wcpc.isWeightSoiled() : !wcpc.isWeightClean()) {
				continue;
			}
			double weight = 0.0;
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			for (Object ticket : weighingTickets) {
				ArrayList ticketLines = ((WeighingTicket) ticket).getWeighingTicketLines();
				if (ticketLines == null) {
					continue;
				}
				for (Object line : ticketLines) {
					WeighingTicketLine ticketLine = (WeighingTicketLine) line;
					if (ticketLine.getWeighingCategory() != null && ticketLine.getWeighingCategory().getID() == wcpc.getWeighingCategory().getID()) {
						// The net weight is gross minus tare, line by line.
						weight += ticketLine.getGrossWeight() - ticketLine.getTareWeight();
						// The cost centre is the one of the ticket line's department, else the
						// customer's default.
						addCostCenterQuantity(costCenterReportLines, costCenterInvoiceLines, ticketLine.getDepartment() != null ? ticketLine.getDepartment().getCostCenter() : null,
								defaultCostCenterOf(invoiceHeader), ((WeighingTicket) ticket).getWeighingDate(), ticketLine.getGrossWeight() - ticketLine.getTareWeight());
					}
				}
			}
			if (weight == 0.0) {
				continue;
			}
			// The category's code serves as both code and description; the price comes from price
			// type 5, -999 without a current one.
			InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[type], invoiceHeader, null, null, null, wcpc.getWeighingCategory().getCode(),
					wcpc.getWeighingCategory().getCode(), wcpc.getCurrentPrice(5) != null ? wcpc.getCurrentPriceValue(5) : -999.0, wcpc.getCurrentDiscountValue(5),
					ABSUtil.round(weight, 2), -1L, null);
			invoiceLine.setWeighingCategory(wcpc.getWeighingCategory());
			// The category's tax group goes on the line, so attachTaxesToInvoiceLines leaves it as
			// it is.
			invoiceLine.setTaxGroup((TaxGroup) wcpc.getTaxGroup());
			setCostCenterLines(invoiceHeader, invoiceLine, costCenterReportLines, costCenterInvoiceLines);
			addInvoiceLine(invoiceHeader, invoiceLine);
		}
	}

	/** The sales lines (type 5) of the garments sold: each sale at its sales price less its discount. */
	protected void createSALESInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList salesHistoryLines) throws ServerArchipelException {
		if (salesHistoryLines == null) {
			return;
		}
		for (Object element : salesHistoryLines) {
			// Type 5 is not checked here, so callers call this only when the plant defines it.
			GarmentSalesHistory sale = (GarmentSalesHistory) element;
			InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[5], invoiceHeader, sale.getProduct(), sale.getSizeDefinition(), null, null, null,
					sale.getSalesPrice(), sale.getDiscountPercentage(), sale.getQuantity(),
					sale.getProcessBusinessUnit() != null ? sale.getProcessBusinessUnit().getID() : -1L, null);
			invoiceLine.setWearerEmployment(sale.getWearerEmployment());
			// The amount is written back to the sale only when the line was kept.
			if (addInvoiceLine(invoiceHeader, invoiceLine, costCenterOf(sale.getDistributionPoint()))) {
				sale.setAmount(invoiceLine.getAmount());
			}
		}
	}

	/** The sales lines of the sales and credit notes (a credit note's lines are negative); returns the notes invoiced. */
	protected ArrayList createSALESInvoiceLinesFromWO(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList workOrderLines, ArrayList workOrdersInvoiced) throws ServerArchipelException {
		return createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, workOrderLines, workOrdersInvoiced, false, null, null, null);
	}

	/**
	 * The same; for sales orders (salesOrder) the lines invoiced are collected in salesOrderLinesInvoiced,
	 * and only the lines of the given delivery notes count when they are given. The sales and credit
	 * notes (work orders) that got lines go to workOrdersInvoiced; the list returned is for the delivery notes invoiced.
	 */
	@SuppressWarnings("unchecked")
	protected ArrayList createSALESInvoiceLinesFromWO(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList workOrderLines, ArrayList workOrdersInvoiced, boolean salesOrder, ArrayList salesOrderLinesInvoiced, ArrayList salesOrderEmblemsInvoiced,
			ArrayList deliveryNotes) throws ServerArchipelException {
		ArrayList notesInvoiced = new ArrayList();
		if (workOrderLines == null || invoiceLineTypes[5] == null) {
			return notesInvoiced;
		}
		for (Object element : workOrderLines) {
			WorkOrderLine workOrderLine = (WorkOrderLine) element;
			// An unfilled line is skipped; credit notes carry negative quantities, which give
			// negative lines.
			double quantity = workOrderLine.getQuantityFilled();
			if (quantity == 0) {
				continue;
			}
			WorkOrder workOrder = workOrderLine.getWorkOrder();
			InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[5], invoiceHeader, workOrderLine.getProduct(), workOrderLine.getSizeDefinition(),
					workOrderLine.getFinishingMethod(), null, null, workOrderLine.getSalesPrice(), workOrderLine.getDiscount(), quantity,
					workOrder != null && workOrder.getInvoiceBusinessUnit() != null ? workOrder.getInvoiceBusinessUnit().getID() : -1L, null);
			invoiceLine.setWearerEmployment(workOrder != null ? workOrder.getWearerEmployment() : null);
			// The cost centre is the one of the work order's distribution point.
			if (!addInvoiceLine(invoiceHeader, invoiceLine, workOrder != null ? costCenterOf(workOrder.getDistributionPoint()) : null)) {
				continue;
			}
			// The IDs of the lines kept, not the lines themselves, are collected.
			if (salesOrder && salesOrderLinesInvoiced != null) {
				salesOrderLinesInvoiced.add(Long.valueOf(workOrderLine.getID()));
			}
			// a work order line carries no delivery note
			if (workOrder != null && workOrdersInvoiced != null && !workOrdersInvoiced.contains(workOrder)) {
				// Each order goes in once, by WorkOrder equality.
				workOrdersInvoiced.add(workOrder);
			}
		}
		return notesInvoiced;
	}

	/** The emblem lines (type 12): each emblem applied at its charge, and the issues charged. */
	protected void createEMBLEMInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList issueLines, ArrayList emblemHistories, Customer customer) throws ServerArchipelException {
		if (emblemHistories != null) {
			for (Object element : emblemHistories) {
				EmblemHistory emblem = (EmblemHistory) element;
				// Emblems carry no discount; their charge is the unit price.
				InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[12], invoiceHeader, (Product) emblem.getProduct(), emblem.getSizeDefinition(), null, null,
						null, emblem.getEmblemCharge(), 0.0, emblem.getQuantity(), emblem.getBusinessUnit() != null ? emblem.getBusinessUnit().getID() : -1L, null);
				invoiceLine.setWearerEmployment(emblem.getWearerEmployment());
				if (addInvoiceLine(invoiceHeader, invoiceLine, costCenterOf(emblem.getDistributionPoint()))) {
					emblem.setAmount(invoiceLine.getAmount());
				}
			}
		}
		if (issueLines != null) {
			for (Object element : issueLines) {
				IssueHistory issue = (IssueHistory) element;
				// An issue without an amount gives no line.
				if (issue.getAmount() == 0) {
					continue;
				}
				// Example: an issue of 15.00 for 3 pieces is priced 5.00 each; one with quantity 0
				// is billed once at its whole amount.
				double price = issue.getQuantity() != 0 ? issue.getAmount() / issue.getQuantity() : issue.getAmount();
				InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[12], invoiceHeader, (Product) issue.getProduct(), (SizeDefinition) issue.getSizeDefinition(), null, null, null,
						price, 0.0, issue.getQuantity() != 0 ? issue.getQuantity() : 1, issue.getProcessBusinessUnit() != null ? issue.getProcessBusinessUnit().getID() : -1L, null);
				invoiceLine.setWearerEmployment(issue.getWearerEmployment());
				addInvoiceLine(invoiceHeader, invoiceLine, costCenterOf(issue.getDistributionPoint()));
			}
		}
	}

	/** The restocking lines (type 12, sub type 2): each garment taken back into stock at its restocking amount. */
	protected void createRESTOCKINGInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList restockingLines) throws ServerArchipelException {
		if (restockingLines == null) {
			return;
		}
		for (Object element : restockingLines) {
			OutOfCirculationHistory restocking = (OutOfCirculationHistory) element;
			// A zero quantity is taken as 1, so the unit price becomes the whole amount.
			double quantity = restocking.getQuantity() != 0 ? restocking.getQuantity() : 1;
			// The code comes from the resource bundle, so it follows the session's language.
			InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[12], invoiceHeader, restocking.getProduct(), restocking.getSizeDefinition(), null,
					res.getString("RESTOCK"), null, restocking.getAmount() / quantity, 0.0, quantity,
					restocking.getProcessBusinessUnit() != null ? restocking.getProcessBusinessUnit().getID() : -1L, null);
			invoiceLine.setInvoiceLineSubType(2);
			invoiceLine.setWearerEmployment(restocking.getWearerEmployment());
			addInvoiceLine(invoiceHeader, invoiceLine, costCenterOf(restocking.getDistributionPoint()));
		}
	}

	/** The remaining value lines (type 10): each garment out of circulation at the value charged for it. */
	protected void createREMAININGInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList outOfCircLines) throws ServerArchipelException {
		if (outOfCircLines == null) {
			return;
		}
		for (Object element : outOfCircLines) {
			OutOfCirculationHistory och = (OutOfCirculationHistory) element;
			// Example: 60.00 for 4 pieces gives 4 at 15.00.
			double quantity = och.getQuantity() != 0 ? och.getQuantity() : 1;
			InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[10], invoiceHeader, och.getProduct(), och.getSizeDefinition(), null, null, null,
					och.getAmount() / quantity, 0.0, quantity, och.getProcessBusinessUnit() != null ? och.getProcessBusinessUnit().getID() : -1L, null);
			// The sub type is the charge type of the history record as it stands.
			invoiceLine.setInvoiceLineSubType(och.getChargeType());
			invoiceLine.setWearerEmployment(och.getWearerEmployment());
			addInvoiceLine(invoiceHeader, invoiceLine, costCenterOf(och.getDistributionPoint()));
		}
	}

	/** The repair lines (type 6), per sub type of the repair type: each repair at its unit price. */
	protected void createREPAIRInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList repairLines) throws ServerArchipelException {
		// Hashtable order is unspecified, so the sub types come in no fixed order;
		// saveInvoiceHeader's stable sort keeps that order within type 6.
		Hashtable repairLinesPerSubtypes = new Hashtable();
		splitRepairLinesPerSubtypes(repairLines, repairLinesPerSubtypes);
		for (Object key : repairLinesPerSubtypes.keySet()) {
			for (Object element : (ArrayList) repairLinesPerSubtypes.get(key)) {
				RepairHistory repair = (RepairHistory) element;
				double quantity = repair.getQuantity() != 0 ? repair.getQuantity() : 1;
				// Example: unit price 0, amount 24.00 and quantity 3 give 8.00 each.
				double price = repair.getUnitPrice() != 0 ? repair.getUnitPrice() : repair.getAmount() / quantity;
				InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[6], invoiceHeader, null, null, null,
						repair.getRepairType() != null ? repair.getRepairType().getCode() : null, null, price, 0.0, quantity,
						repair.getBusinessUnit() != null ? repair.getBusinessUnit().getID() : -1L, null);
				// The key is parsed back from the string that splitRepairLinesPerSubtypes made.
				invoiceLine.setInvoiceLineSubType(Long.parseLong((String) key));
				// A repair without minutes records 0.
				invoiceLine.setRepairNumberOfMinutes(repair.getMinutes() != null ? repair.getMinutes() : 0);
				invoiceLine.setRepairPricePerMinute(repair.getPricePerMinute());
				invoiceLine.setWearerEmployment(repair.getWearerEmployment());
				if (addInvoiceLine(invoiceHeader, invoiceLine, costCenterOf(repair.getDistributionPoint()))) {
					repair.setAmount(invoiceLine.getAmount());
				}
			}
		}
	}

	/** The miscellaneous charges (type 15): each at its price, quantity, discount, tax group and turnover group. */
	protected void createMISCInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList miscLines, CostCenter defaultCostCenter) throws ServerArchipelException {
		if (miscLines == null) {
			return;
		}
		for (Object element : miscLines) {
			MiscellaneousCharge charge = (MiscellaneousCharge) element;
			// The line's amount is the charge's own amount, not price times quantity.
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[15], invoiceHeader, null, charge.getDescription(), charge.getPrice(),
					charge.getQuantity(), charge.getAmount(), charge.getBusinessUnit() != null ? charge.getBusinessUnit().getID() : -1L,
					charge.getCostCenter() != null ? charge.getCostCenter() : defaultCostCenter);
			// Set after the amount was made, so the discount does not change it.
			invoiceLine.setDiscountPercentage(charge.getDiscount());
			invoiceLine.setTaxGroup(charge.getTaxGroup());
			invoiceLine.setTurnoverGroup(charge.getTurnoverGroup());
			// The cost centre chosen above, the charge's or the default, receives the whole line.
			addInvoiceLine(invoiceHeader, invoiceLine, invoiceLine.getCostCenter());
		}
	}

	/** The lease lines (type 22): each leased garment at its lease price. */
	protected void createLEASEInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList sqLeaseItemsLines) throws ServerArchipelException {
		if (sqLeaseItemsLines == null) {
			return;
		}
		for (Object element : sqLeaseItemsLines) {
			SQLease lease = (SQLease) element;
			// Leases pass -1, so the session's business unit becomes the processing unit.
			InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[22], invoiceHeader, lease.getProduct(), lease.getSizeDefinition(), null, null, null,
					lease.getPrice(), 0.0, lease.getQuantity(), -1L, null);
			invoiceLine.setWearerEmployment(lease.getWearerEmployment());
			addInvoiceLine(invoiceHeader, invoiceLine, costCenterOf(lease.getDistributionPoint()));
		}
	}

	/** The finance charges (type 13): the percentage of each amount that was due at its cut-off date. */
	protected void createFINANCEInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList financeCharges, CostCenter defaultCostCenter) throws ServerArchipelException {
		if (financeCharges == null) {
			return;
		}
		for (Object element : financeCharges) {
			FinanceCharge financeCharge = (FinanceCharge) element;
			// Example: 500.00 due at 1.5 % gives 7.50; price and quantity stay 0, and the amount
			// keeps the line.
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[13], invoiceHeader, null, null, 0.0, 0.0,
					financeCharge.getAmountDue() * financeCharge.getPercentage() / 100.0, -1L, defaultCostCenter);
			invoiceLine.setPercentage(financeCharge.getPercentage());
			invoiceLine.setOverAmount(financeCharge.getAmountDue());
			invoiceLine.setTransactionDate(financeCharge.getCutOffDate());
			// The quantity of the single cost-centre invoice line, made by
			// createCostCenterRecords, becomes the amount due.
			if (addInvoiceLine(invoiceHeader, invoiceLine, defaultCostCenter) && invoiceLine.getAllCostCenterInvoiceLines() != null) {
				invoiceLine.getAllCostCenterInvoiceLines().get(0).setQuantity(financeCharge.getAmountDue());
			}
		}
	}

	/**
	 * The minimum invoice amount line (type 17): when the lines that count for the minimum come to
	 * less than the customer's minimum invoice amount, a line of the difference.
	 */
	protected void createMINInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			CostCenter defaultCostCenter, boolean direct) {
		// A minimum of 0 or less means no minimum.
		double minimumAmount = invoiceHeader.getCustomer().getMinimumInvoiceAmount();
		if (minimumAmount <= 0 || invoiceLineTypes[17] == null) {
			return;
		}
		double subjectAmount = 0.0;
		if (invoiceHeader.getInvoiceLines() != null) {
			for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
				// Only extended lines that count for the minimum add up, so this must run after
				// every such line was made.
				if (invoiceLine.isSubjectToMinimum() && invoiceLine.isExtend()) {
					subjectAmount += invoiceLine.getAmount();
				}
			}
		}
		if (subjectAmount < minimumAmount) {
			// Example: minimum 50.00 and counted lines of 32.40 give a line of 17.60 with 32.40 as
			// its base amount.
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[17], invoiceHeader, "Min", null, 0.0, 0.0, minimumAmount - subjectAmount, -1L,
					defaultCostCenter);
			invoiceLine.setOverAmount(subjectAmount);
			// Added without cost-centre records; the default cost centre is only set on the line.
			addInvoiceLine(invoiceHeader, invoiceLine);
			showDebugMessage(proxyPL, logProcessing, 2, "Minimum invoice amount line " + (minimumAmount - subjectAmount));
		}
	}

	/**
	 * The same over the invoices made for all cost centres of the customer: the minimum line goes on
	 * the given invoice when all of them together come to less than the minimum.
	 */
	protected void createMINInvoiceLinePerOneCostCenter(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			ArrayList generatedInvoices, boolean direct, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter) {
		// Same rules as createMINInvoiceLines, summed over all invoices given plus this one.
		double minimumAmount = invoiceHeader.getCustomer().getMinimumInvoiceAmount();
		if (minimumAmount <= 0 || invoiceLineTypes[17] == null) {
			return;
		}
		double subjectAmount = 0.0;
		ArrayList invoices = new ArrayList(generatedInvoices != null ? generatedInvoices : new ArrayList());
		// Added to the copy only, so the caller's list is unchanged.
		if (!invoices.contains(invoiceHeader)) {
			invoices.add(invoiceHeader);
		}
		for (Object element : invoices) {
			ArrayList<InvoiceLine> invoiceLines = ((InvoiceHeader) element).getInvoiceLines();
			if (invoiceLines != null) {
				for (InvoiceLine invoiceLine : invoiceLines) {
					if (invoiceLine.isSubjectToMinimum() && invoiceLine.isExtend()) {
						subjectAmount += invoiceLine.getAmount();
					}
				}
			}
		}
		// Example: minimum 100.00 over cost-centre invoices of 40.00 and 35.00 puts a line of
		// 25.00 on the given invoice.
		if (subjectAmount < minimumAmount) {
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[17], invoiceHeader, "Min", null, 0.0, 0.0, minimumAmount - subjectAmount, -1L,
					defaultCostCenter);
			invoiceLine.setOverAmount(subjectAmount);
			addInvoiceLine(invoiceHeader, invoiceLine);
		}
	}

	/**
	 * The special charge lines (type 16) of the invoice: each special charge of the customer (or
	 * the restricted ones given) at its fixed amount, times the weeks of the period (frequency 1),
	 * the deliveries (frequency 3) or once, or at its percentage of the lines it is charged over,
	 * held between its minimum and maximum. Returns the code of the charge that is charged over the
	 * other special charges ("" when none).
	 */
	@SuppressWarnings("unchecked")
	protected String createSPECIALInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			CostCenter defaultCostCenter, ArrayList helperDates, int noOfDeliveries, boolean direct, HashSet deliveryDates,
			ArrayList restrictedCustomerSpecialCharges, ArrayList deliveryNotes, ArrayList visitDates, boolean chargePerDeliveryNote,
			HashMap deliveryDatesNoCorrTickets) throws ServerArchipelException {
		// A restricted list is used as it stands, without the business-unit filter or attachment
		// to lines.
		Customer customer = invoiceHeader.getCustomer();
		ArrayList customerSpecialCharges = restrictedCustomerSpecialCharges != null ? restrictedCustomerSpecialCharges
				: attachSpecialChargesToInvoiceLines(invoiceHeader, direct);
		if (customerSpecialCharges == null || customerSpecialCharges.isEmpty() || invoiceLineTypes[16] == null) {
			return "";
		}
		// the charge that is charged over the special charge lines themselves
		CustomerSpecialCharge chargeOverSpecialCharges = null;
		// A percentage charge that lists type 16 itself is charged over the other special charges;
		// the last one found wins.
		for (Object element : customerSpecialCharges) {
			CustomerSpecialCharge customerSpecialCharge = (CustomerSpecialCharge) element;
			if (!customerSpecialCharge.isFixedAmount() && customerSpecialCharge.getInvoiceLineTypes() != null
					&& containsByID(customerSpecialCharge.getInvoiceLineTypes(), invoiceLineTypes[16])) {
				chargeOverSpecialCharges = customerSpecialCharge;
			}
		}
		ArrayList sorted = new ArrayList(customerSpecialCharges);
		// Sorted so that this charge is computed last, after all the lines it is charged over
		// exist.
		Collections.sort(sorted, new MySpecialChargeComparator(chargeOverSpecialCharges));
		// Special charge price lists (kind 10) active on the end date, read once for all charges.
		ArrayList specialChargePriceLists = pdPrices.getAllActivePriceLists(customer, 10, invoiceHeader.getEndDate(), true);
		int deliveries = noOfDeliveries;
		// Delivery days without corrections win; example: two notes on one day and one on another
		// count 3 with the per-note setting.
		if (deliveryDatesNoCorrTickets != null && !deliveryDatesNoCorrTickets.isEmpty()) {
			deliveries = 0;
			for (Object count : deliveryDatesNoCorrTickets.values()) {
				deliveries += ((Integer) count).intValue();
			}
		} else if (deliveries == 0 && deliveryDates != null) {
			deliveries = deliveryDates.size();
		}
		// One per helper date, or 1 without any.
		int weeks = helperDates != null && !helperDates.isEmpty() ? helperDates.size() : 1;
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		for (Object element : sorted) {
			CustomerSpecialCharge customerSpecialCharge = (CustomerSpecialCharge) element;
			GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, customerSpecialCharge, customer,
					invoiceHeader.getEndDate());
			double overAmount = 0.0;
			// The invoice's line list is read without a null check, so it must exist.
			for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
				if (invoiceLine.getAllSpecialCharges() != null && invoiceLine.getAllSpecialCharges().contains(customerSpecialCharge)
						|| customerSpecialCharge == chargeOverSpecialCharges && invoiceLine.getInvoiceLineType().getType() == 16) {
					overAmount += invoiceLine.getAmount();
				}
			}
			double price = 0.0;
			double quantity = 0.0;
			double percentage = 0.0;
			double amount;
			if (customerSpecialCharge.isFixedAmount()) {
				// The price list's price wins; without one the charge's amount active on the
				// invoice date is used.
				price = currentPrice != null ? currentPrice.getPrice() : customerSpecialCharge.getActiveAmount(invoiceHeader.getInvoiceDate());
				// Frequency 1 bills per week, 3 per delivery, 6 per delivery note, any other once;
				// example: 12.00 weekly over 4 weeks is 48.00.
				quantity = customerSpecialCharge.getFrequency() == 1 ? weeks : customerSpecialCharge.getFrequency() == 3 ? deliveries
						: customerSpecialCharge.getFrequency() == 6 ? (deliveryNotes != null ? deliveryNotes.size() : 0) : 1;
				amount = price * quantity;
				// A fixed charge outside its minimum and maximum invoice amounts is zeroed and so
				// gets no line.
				if (!shouldCreateSpChargeInvoiceLine(customerSpecialCharge, invoiceHeader.getInvoiceLines())) {
					amount = 0.0;
				}
			} else {
				// A list percentage counts only when above 0; otherwise the charge's active
				// percentage applies.
				percentage = currentPrice != null && currentPrice.getPercentage() > 0 ? currentPrice.getPercentage()
						: customerSpecialCharge.getActivePercentage(invoiceHeader.getInvoiceDate());
				amount = overAmount * percentage / 100.0;
				double minimumAmount = currentPrice != null && currentPrice.getMinimumAmount() > 0 ? currentPrice.getMinimumAmount() : customerSpecialCharge.getMinimumAmount();
				double maximumAmount = currentPrice != null && currentPrice.getMaximumAmount() > 0 ? currentPrice.getMaximumAmount() : customerSpecialCharge.getMaximumAmount();
				// Example: 2 % of 300.00 is 6.00, raised to a minimum of 10.00; with no base
				// amount the minimum does not apply.
				if (customerSpecialCharge.isHasMinim() && amount < minimumAmount && overAmount > 0) {
					amount = minimumAmount;
				}
				// Example: 2 % of 2000.00 is 40.00, held to a maximum of 25.00; a maximum not
				// above the minimum is ignored.
				if (customerSpecialCharge.isHasMaxim() && amount > maximumAmount && overAmount > 0 && maximumAmount > minimumAmount) {
					amount = maximumAmount;
				}
			}
			showDebugMessage(proxyPL, logProcessing, 3, "Special charge " + customerSpecialCharge.getCode() + ", overAmount=" + overAmount
					+ ", percentage=" + percentage + ", amount=" + amount);
			// Amounts that round to zero give no line.
			if (ABSUtil.round(amount, decimals) == 0.0) {
				continue;
			}
			DescriptionObject description = customerSpecialCharge.getDescription(customer.getLanguage());
			if (description == null) {
				description = customerSpecialCharge.getDescription(plantLanguage);
			}
			// The charge's business unit processes the line, else the invoice's, which must then
			// be set.
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[16], invoiceHeader, customerSpecialCharge.getCode(),
					description != null ? description.getDescription() : customerSpecialCharge.getCode(), price, quantity, amount,
					customerSpecialCharge.getBusinessUnit() != null ? customerSpecialCharge.getBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID(),
					defaultCostCenter);
			// Fixed charges mark the percentage -999.
			invoiceLine.setPercentage(customerSpecialCharge.isFixedAmount() ? -999 : percentage);
			invoiceLine.setOverAmount(ABSUtil.round(overAmount, decimals));
			// The line counts for the minimum only when its type does and the charge includes
			// itself.
			invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && customerSpecialCharge.isIncludeInInvoiceMinimum());
			invoiceLine.setTaxGroup(customerSpecialCharge.getTaxGroup());
			// Every other charge line carries the overriding charge, as attachSpecialCharges would
			// have attached it.
			if (chargeOverSpecialCharges != null && customerSpecialCharge != chargeOverSpecialCharges) {
				invoiceLine.setAllSpecialCharges(new ArrayList());
				invoiceLine.getAllSpecialCharges().add(chargeOverSpecialCharges);
			}
			addInvoiceLine(invoiceHeader, invoiceLine);
		}
		// The returned code is what saveInvoiceHeader expects as spCode to put that line last.
		return chargeOverSpecialCharges != null ? chargeOverSpecialCharges.getCode() : "";
	}

	/**
	 * The down payment lines (type 32). A down payment invoice (customerDownPayments given) charges
	 * each down payment at its amount and adds the link of its line to the list; a later invoice
	 * credits each charged down payment line of the list once.
	 */
	@SuppressWarnings("unchecked")
	protected void createDownPaymentInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList<CustomerDownPayment> customerDownPayments, ArrayList<CustomerDownPaymentInvLine> customerDownPaymentInvLines) throws ServerArchipelException {
		// The link list must not be null in either mode; charging adds to it, crediting reads it.
		if (customerDownPayments != null) {
			for (CustomerDownPayment customerDownPayment : customerDownPayments) {
				// Charged once, at price and amount equal to the down payment.
				InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[32], invoiceHeader, null, null, customerDownPayment.getAmount(), 1,
						customerDownPayment.getAmount(), -1L, customerDownPayment.getCostCenter());
				if (addInvoiceLine(invoiceHeader, invoiceLine, invoiceLine.getCostCenter())) {
					CustomerDownPaymentInvLine downPaymentInvLine = new CustomerDownPaymentInvLine();
					downPaymentInvLine.setCustomerDownPayment(customerDownPayment);
					downPaymentInvLine.setInvoiceLine(invoiceLine);
					customerDownPaymentInvLines.add(downPaymentInvLine);
				}
			}
			// A down payment invoice credits nothing.
			return;
		}
		for (CustomerDownPaymentInvLine downPaymentInvLine : customerDownPaymentInvLines) {
			InvoiceLine charged = downPaymentInvLine.getInvoiceLine();
			// Example: a charged line of 1 × 250.00 is credited as -1 at 250.00, amount -250.00.
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[32], invoiceHeader, null, null, charged.getPrice(), -charged.getBilledQty(),
					-charged.getAmount(), -1L, null);
			invoiceLine.setCredit(true);
			invoiceLine.setCreditedInvoiceLine(charged);
			// The credit goes to the cost centre of the original down payment.
			if (addInvoiceLine(invoiceHeader, invoiceLine, downPaymentInvLine.getCustomerDownPayment().getCostCenter())) {
				downPaymentInvLine.setCreditInvoiceLine(invoiceLine);
			}
		}
		showDebugMessage(proxyPL, logProcessing, 2, "Down payment lines credited: " + customerDownPaymentInvLines.size());
	}

	/**
	 * The loss credit lines (type 9) of a wearer's garment: each open credit of it (garments charged
	 * as lost and returned after all) as a negative line, which is added to the processed credits.
	 */
	@SuppressWarnings("unchecked")
	protected void createLOSS_CREDITInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			WearerInventory wearerInventory, ArrayList processedWICredits) throws ServerArchipelException {
		// Only open credits of the wearer inventory are read.
		ArrayList credits = pdWearerInventory.loadAllOpenCredits(wearerInventory.getID());
		if (credits == null) {
			return;
		}
		for (Object element : credits) {
			WearerInventoryCredit credit = (WearerInventoryCredit) element;
			double quantity = credit.getQuantity() != 0 ? credit.getQuantity() : 1;
			InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[9], invoiceHeader, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(),
					wearerInventory.getFinishingMethod(), null, null, credit.getAmount() / quantity, 0.0, -quantity, -1L, credit.getCostCenter());
			// Overwritten so the amount is exactly the credit, whatever rounding the unit price
			// went through.
			invoiceLine.setAmount(-ABSUtil.round(credit.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			invoiceLine.setWearerEmployment(wearerInventory.getWearerEmployment());
			invoiceLine.setCredit(true);
			if (addInvoiceLine(invoiceHeader, invoiceLine, invoiceLine.getCostCenter())) {
				// A credit counts as processed only when its line was kept.
				processedWICredits.add(credit);
			}
		}
	}

	/**
	 * The lines of the losses of pool garments (type 37 charges the losses, type 38 credits the
	 * garments found again): one line per processing business unit and cost centre.
	 */
	protected void createLOSS_CREDIT_ForPool_InvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, HashMap uniqueItemLosses, int invoiceLineType) throws ServerArchipelException {
		// Missing losses or an undefined line type give nothing.
		if (uniqueItemLosses == null || invoiceLineTypes[invoiceLineType] == null) {
			return;
		}
		LinkedHashMap<String, double[]> amountsPerBUAndCostCenter = new LinkedHashMap<String, double[]>();
		for (Object value : uniqueItemLosses.values()) {
			// A value may be a single loss or a list of losses.
			ArrayList losses = value instanceof ArrayList ? (ArrayList) value : new ArrayList(Collections.singletonList(value));
			for (Object element : losses) {
				UniqueItemLoss loss = (UniqueItemLoss) element;
				// Type 37 charges the loss amount, any other type credits the credit amount
				// negatively.
				double amount = invoiceLineType == 37 ? loss.getLossAmount() : -loss.getCreditAmount();
				if (amount == 0) {
					continue;
				}
				String key = loss.getProcessBuID() + "*" + loss.getCostCenterID();
				// The array holds processing unit, cost centre, count and amount; IDs travel as
				// doubles, exact up to 2^53.
				double[] amounts = amountsPerBUAndCostCenter.computeIfAbsent(key, k -> new double[] { loss.getProcessBuID(), loss.getCostCenterID(), 0, 0 });
				amounts[2] += 1;
				amounts[3] += amount;
			}
		}
		for (double[] amounts : amountsPerBUAndCostCenter.values()) {
			// Example: three losses of 20, 20 and 35 give quantity 3 at 25.00; two credits of
			// 30.00 in all give -2 at 15.00.
			double quantity = invoiceLineType == 37 ? amounts[2] : -amounts[2];
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[invoiceLineType], invoiceHeader, null, null, amounts[3] / quantity, quantity,
					amounts[3], (long) amounts[0], amounts[1] > 0 ? new CostCenter((long) amounts[1]) : null);
			addInvoiceLine(invoiceHeader, invoiceLine, invoiceLine.getCostCenter());
		}
	}

	/**
	 * The stock charge line (type 23) per processing business unit: the quantity kept in the
	 * customer's stock at the customer's stock charge price of the invoice date.
	 */
	protected void createSTOCK_CHARGELine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList sqStockChargeLines, CostCenter defaultCostCenter) throws ServerArchipelException {
		// The list must not be null; each element is an Object array whose third entry is the
		// processing unit and fourth the quantity.
		LinkedHashMap<Long, Double> quantityPerBU = new LinkedHashMap<Long, Double>();
		for (Object element : sqStockChargeLines) {
			Object[] yearWeekLine = (Object[]) element;
			// Quantities of the same unit add up, in the order units are first seen.
			quantityPerBU.merge((Long) yearWeekLine[2], (Double) yearWeekLine[3], Double::sum);
		}
		IPOPrice stockChargePrice = pdCustomerStockChargePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
		// Warned once per invoice; the lines are then made at -999 with no amount.
		if (stockChargePrice == null) {
			showWarningMessage(proxyPL, logProcessing, res.getString("Customer_") + " " + invoiceHeader.getCustomer().getNumber() + ": " + res.getString("missing_price"));
		}
		for (Long processBU_ID : quantityPerBU.keySet()) {
			double quantity = quantityPerBU.get(processBU_ID);
			double price = stockChargePrice != null ? stockChargePrice.getPrice() : -999.0;
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[23], invoiceHeader, "", null, price, quantity,
					price == -999.0 ? 0.0 : price * quantity, processBU_ID, defaultCostCenter);
			invoiceLine.setAdjustmentPermitted(true);
			addInvoiceLine(invoiceHeader, invoiceLine, defaultCostCenter);
		}
	}

	/**
	 * The garment insurance line (type 11) at the customer's insurance price: the garments in
	 * circulation of the status quo lines, with the insurance kind as sub type.
	 */
	protected void createINSURANCEInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Customer customer,
			InvoiceHeader invoiceHeader, ArrayList sqItemLines, ArrayList custActivities) throws ServerArchipelException {
		// The list must not be null, and type 11 must be defined; neither is checked here.
		int inCirculation = 0;
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		for (Object element : sqItemLines) {
			SQItemInCirculation sqItem = (SQItemInCirculation) element;
			inCirculation += sqItem.getTotalCircInv();
			// Every status quo line is recorded at the invoice's end date, on its own cost centre
			// or the default.
			addCostCenterQuantity(costCenterReportLines, costCenterInvoiceLines, costCenterOf(sqItem), defaultCostCenterOf(invoiceHeader), invoiceHeader.getEndDate(),
					sqItem.getTotalCircInv());
		}
		// Nothing in circulation means no line.
		if (inCirculation == 0) {
			return;
		}
		IPOPrice insurancePrice = pdCustomerInsurancePrice.getActualPrice(customer.getID(), invoiceHeader.getInvoiceDate());
		// Image care is passed as 0, so the sub type is always the customer's garment insurance.
		ArrayList infoForInsuranceLine = getInfoForInsurance(customer.getLanguage(), customer.getGarmentInsurance(), 0);
		InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[11], invoiceHeader, null, null, null, null, (String) infoForInsuranceLine.get(1),
				insurancePrice != null ? insurancePrice.getPrice() : -999.0, 0.0, inCirculation, customer.getDefaultBU() != null ? customer.getDefaultBU().getID() : -1L, null);
		invoiceLine.setInvoiceLineSubType(((Integer) infoForInsuranceLine.get(0)).intValue());
		invoiceLine.setInventoryQty(inCirculation);
		setCostCenterLines(invoiceHeader, invoiceLine, costCenterReportLines, costCenterInvoiceLines);
		addInvoiceLine(invoiceHeader, invoiceLine);
	}

	/**
	 * The product lines of the invoice details of a product list line (a credit of rent lines):
	 * one line per price and discount of the period, per cost centre when perCostCenter, holding its
	 * details, with the sum of their quantities and amounts; costCenterInvoiceLines, when given, go
	 * with each line.
	 */
	@SuppressWarnings("unchecked")
	protected void createInvoiceLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList invoiceLineDetails,
			ArrayList costCenterInvoiceLines, boolean perCostCenter) {
		// Null or empty details give no lines.
		if (invoiceLineDetails == null || invoiceLineDetails.isEmpty()) {
			return;
		}
		LinkedHashMap<String, ArrayList<InvoiceLineDetail>> detailsPerPrice = new LinkedHashMap<String, ArrayList<InvoiceLineDetail>>();
		for (Object element : invoiceLineDetails) {
			InvoiceLineDetail detail = (InvoiceLineDetail) element;
			// Example: details at 2.10/0, 2.10/0 and 2.30/0 give two lines, keyed "2.1*0.0" and
			// "2.3*0.0".
			String key = detail.getInvPeriodPrice() + "*" + detail.getInvPeriodDiscount()
					+ (perCostCenter && detail.getCostCenter() != null ? "*" + detail.getCostCenter().getID() : "");
			detailsPerPrice.computeIfAbsent(key, k -> new ArrayList<InvoiceLineDetail>()).add(detail);
		}
		// Billing method 1, or a plant without type 2, makes the lines type 1; otherwise type 2.
		InvoiceLineType invoiceLineType = invoiceLineTypes[plpc.getBillingMethod() == 1 || invoiceLineTypes[2] == null ? 1 : 2];
		for (ArrayList<InvoiceLineDetail> details : detailsPerPrice.values()) {
			InvoiceLineDetail first = details.get(0);
			double quantity = 0.0;
			double amount = 0.0;
			for (InvoiceLineDetail detail : details) {
				quantity += detail.getInvQty();
				amount += detail.getInvCalcAmount();
			}
			InvoiceLineProduct invoiceLine = newProductLine(invoiceLineType, invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
					plpc.getCustomCode(), plpc.getCustomDescription(), first.getInvPeriodPrice(), first.getInvPeriodDiscount(), quantity, plpc.getProcessBU_ID(),
					perCostCenter ? first.getCostCenter() : null);
			// The summed detail amounts replace price times quantity, so partial periods keep
			// their own amounts.
			invoiceLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			invoiceLine.setBillingMethod(plpc.getBillingMethod());
			invoiceLine.setSoilCountMethod(plpc.getSoilCountMethod());
			// Start and end come from the first and last details as listed, so the list must be in
			// date order.
			invoiceLine.setStartdate(first.getStartdate());
			invoiceLine.setEnddate(details.get(details.size() - 1).getEnddate());
			invoiceLine.setAllInvoiceLineDetails(details);
			// The same cost-centre list object goes with every line made here.
			if (costCenterInvoiceLines != null) {
				invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			}
			// Credits must appear whatever their amount, so the zero test is bypassed.
			addLineAlways(invoiceHeader, invoiceLine);
		}
	}

	/** Adds a line that must stand on the invoice whatever its amount (a credit of a line that was invoiced). */
	private void addLineAlways(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) {
		// Same numbering as addInvoiceLine, without its zero test.
		if (invoiceHeader.getInvoiceLines() == null) {
			invoiceHeader.setInvoiceLines(new ArrayList<InvoiceLine>());
		}
		invoiceLine.setLineNumber(invoiceHeader.getInvoiceLines().size() + 1);
		invoiceHeader.getInvoiceLines().add(invoiceLine);
	}

	/**
	 * Puts the wash and rent lines of the models of a product (a product with a parent product) on
	 * the product itself: the lines of one product, size, finishing method, price and discount
	 * become one, with the sums of their quantities and amounts.
	 */
	protected void collapseInvoiceLinesFromModelsToProducts(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (invoiceHeader.getInvoiceLines() == null) {
			return;
		}
		LinkedHashMap<String, InvoiceLineProduct> linePerProduct = new LinkedHashMap<String, InvoiceLineProduct>();
		Iterator<InvoiceLine> lines = invoiceHeader.getInvoiceLines().iterator();
		while (lines.hasNext()) {
			InvoiceLine invoiceLine = lines.next();
			int type = invoiceLine.getInvoiceLineType().getType();
			// Only product lines of types 1 and 2 are collapsed.
			if (!(invoiceLine instanceof InvoiceLineProduct) || (type != 1 && type != 2)) {
				continue;
			}
			InvoiceLineProduct productLine = (InvoiceLineProduct) invoiceLine;
			Product product = productLine.getProduct();
			if (product == null) {
				continue;
			}
			// Loaded first, so the parent product can be read.
			loadProductFromList(product);
			if (product.getParentProduct() != null) {
				Product parent = product.getParentProduct();
				loadProductFromList(parent);
				// The line now names the parent; its text falls back to the parent's code.
				productLine.setProduct(parent);
				productLine.setCode(parent.getCode());
				productLine.setDescription(parent.getStrDescription() != null ? parent.getStrDescription() : parent.getCode());
			}
			// Example: key "2*15*3*-1*1.2*0.0*0" joins lines of product 15, size 3, no finishing
			// method, price 1.20, no discount and sub type 0.
			String key = type + "*" + productLine.getProduct().getID() + "*" + (productLine.getSizeDefinition() != null ? productLine.getSizeDefinition().getID() : -1L)
					+ "*" + (productLine.getFinishingMethod() != null ? productLine.getFinishingMethod().getID() : -1L) + "*" + productLine.getPrice() + "*"
					+ productLine.getDiscountPercentage() + "*" + productLine.getInvoiceLineSubType();
			InvoiceLineProduct kept = linePerProduct.get(key);
			// The first line of a key is kept; lines without a parent product can absorb their
			// models too.
			if (kept == null) {
				linePerProduct.put(key, productLine);
				continue;
			}
			kept.setBilledQty(kept.getBilledQty() + productLine.getBilledQty());
			kept.setDeliveredQty(kept.getDeliveredQty() + productLine.getDeliveredQty());
			kept.setInventoryQty(kept.getInventoryQty() + productLine.getInventoryQty());
			// The amounts are added and rounded; the price stays that of the kept line.
			kept.setAmount(ABSUtil.round(kept.getAmount() + productLine.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			kept.setAllCostCenterInvoiceLines(joinedLines(kept.getAllCostCenterInvoiceLines(), productLine.getAllCostCenterInvoiceLines()));
			kept.setAllCostCenterReportLines(joinedLines(kept.getAllCostCenterReportLines(), productLine.getAllCostCenterReportLines()));
			// Removed through the iterator, so numbers are left with gaps until saveInvoiceHeader
			// renumbers.
			lines.remove();
			showDebugMessage(proxyPL, logProcessing, 3, "Line " + productLine.getCode() + " joined to the line of its product");
		}
	}

	/** A new list of the lines of both lists (the second left out when it is the first). */
	@SuppressWarnings("unchecked")
	private static ArrayList joinedLines(ArrayList first, ArrayList second) {
		// A new list is always returned, never one of the inputs.
		ArrayList joined = new ArrayList();
		if (first != null) {
			joined.addAll(first);
		}
		// The same list object passed twice is not doubled.
		if (second != null && second != first) {
			joined.addAll(second);
		}
		return joined;
	}

	/**
	 * A product list line made up for the first delivered line of the notes that no line of the
	 * customer's product list bills (an extra delivery): its product, size and finishing method with
	 * the wash price and discount (the sales price for sales merchandise, type 3) of the price lists
	 * on the date; null when every delivered line is billed.
	 */
	protected ProductListPerCustomer getDummyPLPC(ArrayList deliveryNotes, Customer customer, Date date, ArrayList washPriceLists,
			ArrayList washDiscountLists, ArrayList salesPriceLists, boolean onlyActive) throws ServerArchipelException {
		// Only the first line of the first note with lines is used; nothing is checked against the
		// product list.
		if (deliveryNotes == null) {
			return null;
		}
		for (Object element : deliveryNotes) {
			PackingNote deliveryNote = (PackingNote) element;
			if (deliveryNote.getAllPackingNoteLines() == null || deliveryNote.getAllPackingNoteLines().isEmpty()) {
				continue;
			}
			PackingNoteLine line = (PackingNoteLine) deliveryNote.getAllPackingNoteLines().get(0);
			ProductListPerCustomer plpc = new ProductListPerCustomer();
			plpc.setCustomer(customer);
			plpc.setProduct(line.getProduct());
			plpc.setSizeDefinition(line.getSizeDefinition());
			plpc.setFinishingMethod(line.getFinishingMethod());
			loadProductFromList(line.getProduct());
			// Merchandise type 3 is priced from the sales lists with price type 4, all others from
			// the wash lists with type 1.
			boolean sales = line.getProduct().getTypeOfMerchandise() == 3;
			GenericPrice price = pdPrices.findPrice(sales ? 4 : 1, sales ? salesPriceLists : washPriceLists, plpc, date);
			// Without a price the made-up line has no current price, so plpcPrice gives -999 for
			// it.
			if (price != null) {
				plpc.setCurrentPrice(sales ? 4 : 1, price);
			}
			// Only wash prices take a discount.
			if (!sales) {
				GenericDiscount discount = pdPrices.findDiscount(1, washDiscountLists, plpc, date);
				if (discount != null) {
					plpc.setCurrentDiscount(1, discount);
				}
			}
			return plpc;
		}
		return null;
	}

	/**
	 * A new invoice of a resident (client) of the customer, not yet saved: the customer's invoice
	 * made by createInvoiceHeader, which names the client.
	 */
	protected InvoiceHeader createClientInvoiceHeader(Customer customer, Address address, InvoiceFrequency invoiceFrequency, BusinessUnit invoiceBU,
			int invoiceType, Date startDate, Date endDate, Date invoiceDate, String extraName1, String extraName2, ClientContactPerson clientContactPerson,
			Client client, Cluster cluster, boolean generateRevenueInvoices, int clientInvoiceType) {
		// A client's invoice has no route control, route stop or stop.
		InvoiceHeader invoiceHeader = createInvoiceHeader(customer, address, invoiceFrequency, null, null, null, invoiceBU, invoiceType, startDate, endDate,
				invoiceDate, cluster, extraName1, extraName2, generateRevenueInvoices);
		InvoiceHeaderClient invoiceHeaderClient = new InvoiceHeaderClient();
		// Only the client is set on the client part of the header.
		invoiceHeaderClient.setClient(client);
		invoiceHeader.setInvoiceHeaderClient(invoiceHeaderClient);
		return invoiceHeader;
	}

	/**
	 * What a client's invoice takes from the client: the payment terms of its invoice category
	 * (the debtor's stay where it has none), and the cost centre of its latest delivery note.
	 */
	public static void fillClientInvoiceHeaderInfo(InvoiceHeader invoiceHeader, ClientDeliveryNote latestClientDeliveryNote, Client client, Customer customer,
			ClientContactPerson clientContactPerson) {
		// The client's invoice category gives the terms; the customer's debtor must be set when it
		// has none.
		ClientInvoiceCategory invoiceCategory = client.getBillingInfo() != null ? client.getBillingInfo().getInvoiceCategory() : null;
		PaymentTerms paymentTerms = invoiceCategory != null && invoiceCategory.getPaymentTerms() != null ? invoiceCategory.getPaymentTerms()
				: customer.getDebtor().getCustomerBillingInfo() != null ? customer.getDebtor().getCustomerBillingInfo().getPaymentTerms() : null;
		// Without terms the header's payment fields are left as they are.
		if (paymentTerms != null) {
			invoiceHeader.setPaymentDiscountDays(paymentTerms.getDiscountDays());
			invoiceHeader.setNetPaymentDays(paymentTerms.getNetPaymentDays());
			invoiceHeader.setPaymentDiscount(paymentTerms.getPaymentDiscount());
			invoiceHeader.setPaymentDiscount2(paymentTerms.getPaymentDiscount2());
		}
		// The cost centre is the one of the latest client delivery note, when it has one.
		if (latestClientDeliveryNote != null && latestClientDeliveryNote.getCostCenter() != null) {
			invoiceHeader.setCostCenter(latestClientDeliveryNote.getCostCenter());
		}
	}

	/**
	 * The loss charge lines (type 9) of the product list line for the wearer inventories of its product, size and
	 * finishing method, as the periodical loss lines of the customer invoice generators work them out
	 * (InvoiceLineLossCharge_Garments.createPeriodicalLossInvoiceLinePerSubtype): of an ended product list line the
	 * garments still held (sub type 33, from its end); of an active one those of a wearer who left (35) or of a line that
	 * ended (34) by the end of the period, else a decrease (39) or a replaced garment (36). A line is made for each
	 * percentage of the loss price in the wearer inventory's map (those of a depreciation loss scheme, as
	 * PDWearerInventory fills them), else one at the full price for the decrease or the garments not charged yet; it is
	 * charged once the weeks of warning since the loss have passed, and the wearer inventory then goes with it to the
	 * list of its reason (processedWINVLines, processedWINVLinesR, processedDecreaseWinv). A wearer inventory handled
	 * leaves the list given, so that no other product list line handles it again.
	 */
	@SuppressWarnings("unchecked")
	protected void createLOSSInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, ArrayList wearerInventories, boolean activePLPC, ArrayList lossPriceLists, ArrayList processedWINVLines,
			CostCenter defaultCostCenter, ArrayList processedWINVLinesR, ArrayList processedDecreaseWinv) throws ServerArchipelException {
		// Nothing is made without wearer inventories or type 9.
		if (wearerInventories == null || invoiceLineTypes[9] == null) {
			return;
		}
		Date endDate = invoiceHeader.getEndDate();
		// Replacement price type 3 on the end date.
		GenericPrice replacementPrice = pdPrices.findPrice(3, lossPriceLists, plpc, endDate);
		double price = replacementPrice != null ? replacementPrice.getPrice() : -999.0;
		for (Iterator it = wearerInventories.iterator(); it.hasNext();) {
			WearerInventory wearerInventory = (WearerInventory) it.next();
			// Skipped when it already has a dummy loss line, was processed, or does not match the
			// product list line.
			if (wearerInventory.getDummyLossChargeInvoiceLine() != null || processedWINVLines.contains(wearerInventory)
					|| !lineBelongToPLPC(plpc, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(), wearerInventory.getFinishingMethod())) {
				continue;
			}
			// Removed before the reason checks, so an inventory that gets no line is gone from the
			// list too.
			it.remove();
			// The loss-charged quantity is read afresh from the database.
			wearerInventory.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wearerInventory.getID(), false));
			// Example: 10 in circulation, 3 charged and 2 under cost of goods leave 5 open.
			int openQuantity = wearerInventory.getCircInventory() - wearerInventory.getLossChargedQty() - wearerInventory.getCircInvCOG();
			long invoiceLineSubType = 33L;
			Date lossDate = plpc.getDateInactive();
			// An ended product list line always charges sub type 33 from its end date.
			if (activePLPC) {
				Date wearerDateInactive = wearerInventory.getWearerEmployment().getWearer().getDateInactive();
				// An on-or-before comparison: a wearer who left by the end date takes precedence
				// over all other reasons.
				if (ABSUtil.compareSQLDates(wearerDateInactive, endDate) <= 0) {
					invoiceLineSubType = 35L;
					lossDate = wearerDateInactive;
				} else if (ABSUtil.compareSQLDates(wearerInventory.getDateInActive(), endDate) <= 0) {
					invoiceLineSubType = 34L;
					lossDate = wearerInventory.getDateInActive();
				} else if (wearerInventory.getDecreaseInventory() > 0) {
					invoiceLineSubType = 39L;
					lossDate = wearerInventory.getDummyFlagDecreaseStartDate();
				} else if (wearerInventory.getDummyFlagStartDate() != null && ABSUtil.compareSQLDates(wearerInventory.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) != 0) {
					invoiceLineSubType = 36L;
					lossDate = wearerInventory.getDummyFlagStartDate();
				} else {
					// An active line without any reason charges nothing.
					continue;
				}
			}
			// Nothing open and no decrease means no line.
			if (openQuantity <= 0 && wearerInventory.getDecreaseInventory() <= 0) {
				continue;
			}
			HashMap quantityPerPercentage = new HashMap();
			for (HashMap lossQuantities : new HashMap[] { wearerInventory.getHashLossInactiveWearer(), wearerInventory.getHashLossDecreaseInv(),
					wearerInventory.getHashLossReplacement(), wearerInventory.getHashLossInactivePLPC() }) {
				// The first non-empty map is taken in this fixed order, whichever reason was
				// chosen.
				if (quantityPerPercentage.isEmpty() && lossQuantities != null) {
					quantityPerPercentage.putAll(lossQuantities);
				}
			}
			if (quantityPerPercentage.isEmpty()) {
				// Without a map, one entry of 100 % bills the decrease or the open quantity.
				quantityPerPercentage.put(100, wearerInventory.getDecreaseInventory() > 0 ? wearerInventory.getDecreaseInventory() : openQuantity);
			}
			InvoiceLineProduct chargedLine = null;
			for (Object percentage : quantityPerPercentage.keySet()) {
				InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[9], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), price == -999.0 ? price : price * ((Number) percentage).doubleValue() / 100,
						0.0, (Integer) quantityPerPercentage.get(percentage), plpc.getProcessBU_ID(), defaultCostCenter);
				invoiceLine.setInvoiceLineSubType(invoiceLineSubType);
				invoiceLine.setWearerEmployment(wearerInventory.getWearerEmployment());
				invoiceLine.setProductListPerCustomer(plpc);
				// Whole weeks since the loss: 20 days count 2, so with 3 weeks of warning the line
				// stays unextended and out of the totals.
				invoiceLine.setExtend(ABSUtil.getNoDaysInBetween(lossDate, endDate) / 7 >= weeksWarnLossCharge);
				if (addInvoiceLine(invoiceHeader, invoiceLine, costCenterOf(wearerInventory.getWearerEmployment())) && invoiceLine.isExtend()) {
					// The last kept extended line is the one recorded on the inventory.
					chargedLine = invoiceLine;
				}
			}
			if (chargedLine != null) {
				wearerInventory.setLossChargeInvoiceLine(chargedLine);
				(invoiceLineSubType == 36L ? processedWINVLinesR : invoiceLineSubType == 39L ? processedDecreaseWinv : processedWINVLines).add(wearerInventory);
			}
		}
	}

	/**
	 * The resident label lines (type 27): the chargeable printed labels of the client delivery
	 * notes, one line per price; each label is given its line, price and amount and is added to
	 * processedLabels.
	 */
	@SuppressWarnings("unchecked")
	protected void createRESIDENTIAL_LABELInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList printResidentialLabelLines, ArrayList processedLabels, long clientCategoryID) throws ServerArchipelException {
		// Both lists must not be null; labels without a price are grouped under -999.
		LinkedHashMap<Double, ArrayList<PrintQueueResidentialItem>> labelsPerPrice = new LinkedHashMap<Double, ArrayList<PrintQueueResidentialItem>>();
		for (Object element : printResidentialLabelLines) {
			PrintQueueResidentialItem label = (PrintQueueResidentialItem) element;
			if (label.isChargeable()) {
				labelsPerPrice.computeIfAbsent(label.getPrice() != null ? label.getPrice() : Double.valueOf(-999.0), k -> new ArrayList<PrintQueueResidentialItem>())
						.add(label);
			}
		}
		CostCenter defaultCostCenter = defaultCostCenterOf(invoiceHeader);
		for (Double price : labelsPerPrice.keySet()) {
			ArrayList<PrintQueueResidentialItem> labels = labelsPerPrice.get(price);
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[27], invoiceHeader, null, null, price, labels.size(),
					price == -999.0 ? 0.0 : price * labels.size(), -1L, null);
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			for (PrintQueueResidentialItem label : labels) {
				// One per label at the invoice's end date, on the label's cost centre or the
				// default.
				addCostCenterQuantity(costCenterReportLines, costCenterInvoiceLines, label.getCostCenter(), defaultCostCenter, invoiceHeader.getEndDate(), 1);
			}
			setCostCenterLines(invoiceHeader, invoiceLine, costCenterReportLines, costCenterInvoiceLines);
			// A dropped line leaves its labels unmarked.
			if (!addInvoiceLine(invoiceHeader, invoiceLine)) {
				continue;
			}
			for (PrintQueueResidentialItem label : labels) {
				label.setInvoiceLine(invoiceLine);
				// Each label carries the unit price as its amount.
				label.setAmount(price == -999.0 ? 0.0 : price);
				label.setInvoicedBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
				processedLabels.add(label);
			}
		}
	}

	/**
	 * The resident wash lines (type 26) of the customer's invoice: for each product list line what
	 * the residents' client delivery notes delivered of it, at its wash price less its discount;
	 * the note lines are given their invoice line and added to processedCDNLines.
	 */
	protected void createRESIDENTIAL_WASHInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList plpcLines, ArrayList cdnLines, ArrayList processedCDNLines, ArrayList custActivities) throws ServerArchipelException {
		// Wash lines at the product list lines' current prices.
		createResidentLines(invoiceHeader, 26, plpcLines, cdnLines, processedCDNLines, null, null, false);
	}

	/** The same for a client's invoice, at the prices of the wash price and discount lists on the invoice's end date. */
	protected void createRESIDENTIAL_WASH_Client_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList cdnLines, ArrayList processedCDNLines, ArrayList washPriceLists,
			ArrayList washDiscountLists, ArrayList custActivities, long clientCategoryID) throws ServerArchipelException {
		// Wash lines at list prices found on the end date.
		createResidentLines(invoiceHeader, 26, plpcLines, cdnLines, processedCDNLines, washPriceLists, washDiscountLists, false);
	}

	/** The sales lines (type 5) of a client's invoice: the sales articles of the product list the residents got, at their sales price. */
	protected void createSALES_Client_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList plpcLines, ArrayList cdnLines, ArrayList processedCDNLines, ArrayList washPriceLists, ArrayList washDiscountLists,
			ArrayList custActivities, long clientCategoryID) throws ServerArchipelException {
		// Sales articles at their current sales prices.
		createResidentLines(invoiceHeader, 5, plpcLines, cdnLines, processedCDNLines, null, null, true);
	}

	/**
	 * One line of the type for each product list line (sales merchandise when sales, the others
	 * else) with what the client delivery note lines delivered of it; the price from the
	 * price lists when given, else the line's current price.
	 */
	@SuppressWarnings("unchecked")
	private void createResidentLines(InvoiceHeader invoiceHeader, int type, ArrayList plpcLines, ArrayList cdnLines, ArrayList processedCDNLines,
			ArrayList priceLists, ArrayList discountLists, boolean sales) throws ServerArchipelException {
		// Nothing is made when either list is null or the type is undefined.
		if (plpcLines == null || cdnLines == null || invoiceLineTypes[type] == null) {
			return;
		}
		int priceType = sales ? 4 : 1;
		CostCenter defaultCostCenter = defaultCostCenterOf(invoiceHeader);
		for (Object element : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) element;
			// A wash call skips sales merchandise and a sales call everything else.
			if (isSalesMerchandise(plpc) != sales) {
				continue;
			}
			int delivered = 0;
			ArrayList linesOfPLPC = new ArrayList();
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			for (Object line : cdnLines) {
				ClientDeliveryNoteLine cdnLine = (ClientDeliveryNoteLine) line;
				// A note line already linked to an invoice line is not counted again.
				if (cdnLine.getInvoiceLine() == null && lineBelongToPLPC(plpc, cdnLine.getProduct(), cdnLine.getSizeDefinition(), cdnLine.getFinishingMethod())) {
					delivered += cdnLine.getQtyCountedOut() + cdnLine.getQtyScannedOut();
					addCostCenterQuantity(costCenterReportLines, costCenterInvoiceLines, cdnLine.getCostCenter(), defaultCostCenter,
							cdnLine.getClientDeliveryNote() != null ? cdnLine.getClientDeliveryNote().getDeliveryDate() : invoiceHeader.getEndDate(),
							cdnLine.getQtyCountedOut() + cdnLine.getQtyScannedOut());
					linesOfPLPC.add(cdnLine);
				}
			}
			if (delivered == 0) {
				continue;
			}
			double price = plpcPrice(plpc, priceType);
			double discount = plpc.getCurrentDiscountValue(priceType);
			if (priceLists != null) {
				// A list price replaces the current price; when the list has none the line is
				// priced -999.
				GenericPrice listPrice = pdPrices.findPrice(priceType, priceLists, plpc, invoiceHeader.getEndDate());
				price = listPrice != null ? listPrice.getPrice() : -999.0;
				GenericDiscount listDiscount = discountLists != null ? pdPrices.findDiscount(priceType, discountLists, plpc, invoiceHeader.getEndDate()) : null;
				// Without a list discount, none applies.
				discount = listDiscount != null ? listDiscount.getDiscount() : 0.0;
			}
			InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[type], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
					plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), price, discount, delivered, plpc.getProcessBU_ID(), null);
			invoiceLine.setDeliveredQty(delivered);
			invoiceLine.setProductListPerCustomer(plpc);
			setCostCenterLines(invoiceHeader, invoiceLine, costCenterReportLines, costCenterInvoiceLines);
			if (!addInvoiceLine(invoiceHeader, invoiceLine)) {
				continue;
			}
			for (Object line : linesOfPLPC) {
				ClientDeliveryNoteLine cdnLine = (ClientDeliveryNoteLine) line;
				// Linked only after the line was kept; the list given must not be null.
				cdnLine.setInvoiceLine(invoiceLine);
				processedCDNLines.add(cdnLine);
				// The first note seen, or one delivered later, becomes the latest; it is cleared
				// only on a change of customer.
				if (latestClientDeliveryNote == null || cdnLine.getClientDeliveryNote() != null && cdnLine.getClientDeliveryNote().getDeliveryDate() != null
						&& latestClientDeliveryNote.getDeliveryDate() != null && cdnLine.getClientDeliveryNote().getDeliveryDate().after(latestClientDeliveryNote.getDeliveryDate())) {
					latestClientDeliveryNote = cdnLine.getClientDeliveryNote();
				}
			}
		}
	}

	/**
	 * The tax lines (type 18) of the invoice: for each tax group of its extended lines, the group's
	 * rate on the invoice's end date over the amount of those lines. In the US the lines carry the
	 * groups that the customer's state charges (attachTaxesToInvoiceLinesUS_SC).
	 */
	protected void createTAXInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// Nothing is made without lines or type 18.
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty() || invoiceLineTypes[18] == null) {
			return;
		}
		LinkedHashMap<String, Object[]> amountPerTaxGroup = new LinkedHashMap<String, Object[]>();
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			TaxGroup taxGroup = invoiceLine.getTaxGroup();
			// Lines without a group, unextended lines and tax lines add nothing.
			if (taxGroup == null || !invoiceLine.isExtend() || invoiceLine.getInvoiceLineType().getType() == 18) {
				continue;
			}
			// Groups are keyed by code, or by ID when the group has none.
			Object[] groupAmount = amountPerTaxGroup.computeIfAbsent(taxGroup.getCode() != null ? taxGroup.getCode() : String.valueOf(taxGroup.getID()),
					k -> new Object[] { taxGroup, Double.valueOf(0.0) });
			groupAmount[1] = (Double) groupAmount[1] + invoiceLine.getAmount();
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		for (Object[] groupAmount : amountPerTaxGroup.values()) {
			TaxGroup taxGroup = (TaxGroup) groupAmount[0];
			// The base amount is rounded before the rate applies.
			double overAmount = ABSUtil.round((Double) groupAmount[1], decimals);
			double rate = pdTaxGroup.getActiveTaxRate(taxGroup.getID(), invoiceHeader.getEndDate());
			// A zero rate on the end date gives no line.
			if (rate == 0.0) {
				continue;
			}
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[18], invoiceHeader, taxGroup.getCode(),
					taxGroup.getDescription() != null ? taxGroup.getDescription() : taxGroup.getCode(), 0.0, 0.0, overAmount * rate / 100.0,
					invoiceHeader.getInvoiceBusinessUnit().getID(), null);
			invoiceLine.setPercentage(rate);
			invoiceLine.setOverAmount(overAmount);
			invoiceLine.setSubjectToMinimum(false);
			invoiceLine.setTaxGroup(taxGroup);
			// Tax lines bypass the zero test.
			addLineAlways(invoiceHeader, invoiceLine);
			showDebugMessage(proxyPL, logProcessing, 2, "Tax " + taxGroup.getCode() + " " + rate + "% over " + overAmount);
		}
	}

	/**
	 * Completes and saves a client's invoice: the taxes of its lines, the customer's special
	 * charges, the minimum amount and the tax lines as asked, then saves it and marks the client
	 * delivery notes, their lines, the resident labels and the special charges it invoiced (a
	 * revenue invoice marks nothing).
	 */
	protected void createInvoiceForClient(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices,
			int invoiceType, InvoiceHeader invoiceHeader, boolean createSpecialChargeLines, boolean createMinInvAmountLines, boolean createTaxInvoiceLines,
			ArrayList processedCDNHeaders, ArrayList processedCDNLines, ArrayList processedLabelResidential, ArrayList clientDelNoteSpCharges,
			boolean generateRevenueInvoices, CostCenter defaultCostCenter) throws ServerArchipelException {
		// Taxes are attached first, before the later lines exist.
		if (createTaxInvoiceLines && isInvoiceLineTypeDefined(18)) {
			attachTaxesToInvoiceLines(proxyPL, logProcessing, invoiceHeader);
		}
		String codeSP = "";
		if (createSpecialChargeLines && isInvoiceLineTypeDefined(16)) {
			// The restricted list given here is the attached, business-unit filtered list; no
			// dates give 1 week and 0 deliveries.
			codeSP = createSPECIALInvoiceLines(proxyPL, logProcessing, invoiceHeader, defaultCostCenter, null, 0, true, null,
					attachSpecialChargesToInvoiceLines(invoiceHeader, true), null, null, false, null);
		}
		// Minimum lines only for invoice type 1.
		if (createMinInvAmountLines && invoiceType == 1 && isInvoiceLineTypeDefined(17)) {
			createMINInvoiceLines(proxyPL, logProcessing, invoiceHeader, defaultCostCenter, true);
		}
		// Tax lines come last, over every line added before.
		if (createTaxInvoiceLines && isInvoiceLineTypeDefined(18)) {
			createTAXInvoiceLines(proxyPL, logProcessing, invoiceHeader);
		}
		// Saved as a stored test invoice from the batch dialog, renumbered but not numbered now.
		saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, codeSP, false, true, true, false, false, generateRevenueInvoices);
		if (generateRevenueInvoices) {
			return;
		}
		// Each list is marked only when it has entries.
		if (processedCDNHeaders != null && !processedCDNHeaders.isEmpty()) {
			pdClientDeliveryNote.setNotesToInvoiced(processedCDNHeaders);
		}
		if (processedCDNLines != null && !processedCDNLines.isEmpty()) {
			pdClientDeliveryNoteLine.setLinesToInvoiced(processedCDNLines);
		}
		if (processedLabelResidential != null && !processedLabelResidential.isEmpty()) {
			pdPrintQueueResidential.setLinesToInvoiced(processedLabelResidential);
		}
		if (clientDelNoteSpCharges != null && !clientDelNoteSpCharges.isEmpty()) {
			pdClientDeliveryNoteSpecCharge.setLinesToInvoiced(clientDelNoteSpCharges);
		}
	}

	/**
	 * The printed label lines (type 12, sub type 11): the code labels (label type 1) at the
	 * customer's code label price and the name labels at its name label price (each else the price
	 * of the customer's label layout), one line for each with the labels' quantities.
	 */
	protected void createLABELInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList printLabelLines, CostCenter defaultCostCenter) throws ServerArchipelException {
		if (printLabelLines == null || printLabelLines.isEmpty() || invoiceLineTypes[12] == null) {
			return;
		}
		// Label type 1 counts as code labels, every other type as name labels.
		int codeLabels = 0;
		int nameLabels = 0;
		BusinessUnit processBU = null;
		for (Object element : printLabelLines) {
			PrintQueue printQueue = (PrintQueue) element;
			if (printQueue.getLabelType() == 1) {
				codeLabels += printQueue.getQuantity();
			} else {
				nameLabels += printQueue.getQuantity();
			}
			// The first label with a business unit gives the processing unit of both lines.
			if (processBU == null) {
				processBU = printQueue.getBusinessUnit();
			}
		}
		Customer customer = invoiceHeader.getCustomer();
		long processBU_ID = processBU != null ? processBU.getID() : -1L;
		// No labels of a kind means no line for it.
		if (codeLabels != 0) {
			addLabelLine(invoiceHeader, res.getString("invoiceLineCode_CodeLabel"), codeLabels,
					labelPrice(customer.getID(), 1, customer.getCodeLabelLayout(), invoiceHeader.getEndDate()), processBU_ID, defaultCostCenter);
		}
		if (nameLabels != 0) {
			addLabelLine(invoiceHeader, res.getString("invoiceLineCode_NameLabel"), nameLabels,
					labelPrice(customer.getID(), 2, customer.getNameLabelLayout(), invoiceHeader.getEndDate()), processBU_ID, defaultCostCenter);
		}
	}

	/** The customer's price of the label type on the date, else that of the label layout; -999 (missing) without either. */
	private double labelPrice(long customerID, int labelType, LabelLayout labelLayout, Date date) throws ServerArchipelException {
		// The customer's price for the label type wins.
		IPOPrice price = pdCustomerLabelLayoutPrice.getActualPrice(customerID, date, labelType);
		// Without it, the layout's price is tried when the customer has a layout.
		if (price == null && labelLayout != null) {
			price = pdLabelLayoutPrice.getActualPrice(labelLayout.getID(), date);
		}
		return price != null ? price.getPrice() : -999.0;
	}

	private void addLabelLine(InvoiceHeader invoiceHeader, String code, int quantity, double price, long processBU_ID, CostCenter costCenter) throws ServerArchipelException {
		// Example: 200 labels at 0.05 give 10.00; a missing price gives 0.
		InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[12], invoiceHeader, code, null, price, quantity,
				price == -999.0 ? 0.0 : price * quantity, processBU_ID, costCenter);
		invoiceLine.setInvoiceLineSubType(11);
		addInvoiceLine(invoiceHeader, invoiceLine, costCenter);
	}

	/**
	 * The locker rent line (type 20): the wearers that were active with a locker function in the
	 * weeks of the invoice (the status quo lines of the wearers, one a week), at the rent price of
	 * the customer's locker management per wearer and week.
	 */
	protected void createLOCKER_RENTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList sqWearerLines, CostCenter defaultCostCenter, ArrayList helperDates) throws ServerArchipelException {
		if (sqWearerLines == null || sqWearerLines.isEmpty() || invoiceLineTypes[20] == null) {
			return;
		}
		// Wearer weeks are summed per processing unit, -1 when the status quo header has none.
		LinkedHashMap<Long, Integer> wearerWeeksPerBU = new LinkedHashMap<Long, Integer>();
		for (Object element : sqWearerLines) {
			SQWearer sqWearer = (SQWearer) element;
			long processBU_ID = sqWearer.getStatusQuoHeader() != null && sqWearer.getStatusQuoHeader().getProcessBusinessUnit() != null
					? sqWearer.getStatusQuoHeader().getProcessBusinessUnit().getID() : -1L;
			wearerWeeksPerBU.merge(processBU_ID, sqWearer.getActiveWearersWithFunction(), Integer::sum);
		}
		// The customer must have locker management; it is not checked.
		double price = invoiceHeader.getCustomer().getCustomerLockerManagement().getRentPrice();
		for (Long processBU_ID : wearerWeeksPerBU.keySet()) {
			int wearerWeeks = wearerWeeksPerBU.get(processBU_ID);
			// Example: 52 wearer weeks at 1.20 give 62.40.
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[20], invoiceHeader, null, null, price, wearerWeeks, price * wearerWeeks,
					processBU_ID, defaultCostCenter);
			addInvoiceLine(invoiceHeader, invoiceLine, defaultCostCenter);
			showDebugMessage(proxyPL, logProcessing, 2, "Locker rent: " + wearerWeeks + " wearer weeks in " + (helperDates != null ? helperDates.size() : 0) + " weeks");
		}
	}

	/**
	 * The locker service line (type 21): each delivery note of the invoice is a service of the
	 * lockers, at the service price of the customer's locker management, on the cost centre of the
	 * note's distribution point.
	 */
	protected void createLOCKER_SERVICEInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList deliveryNotes) throws ServerArchipelException {
		if (deliveryNotes == null || deliveryNotes.isEmpty() || invoiceLineTypes[21] == null) {
			return;
		}
		// Each note counts as one service, whatever its lines.
		double price = invoiceHeader.getCustomer().getCustomerLockerManagement().getServicePrice();
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		for (Object note : deliveryNotes) {
			PackingNote deliveryNote = (PackingNote) note;
			addCostCenterQuantity(costCenterReportLines, costCenterInvoiceLines, deliveryNote.getDistributionPoint() != null ? deliveryNote.getDistributionPoint().getCostCenter() : null,
					defaultCostCenterOf(invoiceHeader), deliveryNote.getDeliveryDate(), 1);
		}
		// Example: 9 notes at 4.50 give 40.50.
		InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[21], invoiceHeader, null, null, price, deliveryNotes.size(),
				price * deliveryNotes.size(), -1L, null);
		setCostCenterLines(invoiceHeader, invoiceLine, costCenterReportLines, costCenterInvoiceLines);
		addInvoiceLine(invoiceHeader, invoiceLine);
	}

	/**
	 * The resident soil weight lines (type 3) of a client's invoice: for each weighing category of
	 * the customer that weighs soiled linen, the net weight of the client delivery notes of the
	 * category at the category's soil price (a note's own weight price comes first); the notes are
	 * given their line and added to processedCDNHeaders.
	 */
	@SuppressWarnings("unchecked")
	protected void createRESIDENTIAL_WEIGHTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList wcpcLines, ArrayList cdnHeaders, ArrayList processedCDNHeaders, long clientCategoryID) {
		// Nothing is made without weighing categories, client notes or type 3.
		if (wcpcLines == null || cdnHeaders == null || invoiceLineTypes[3] == null) {
			return;
		}
		for (Object element : wcpcLines) {
			WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) element;
			if (!wcpc.isWeightSoiled()) {
				continue;
			}
			LinkedHashMap<Double, ArrayList<ClientDeliveryNote>> notesPerPrice = new LinkedHashMap<Double, ArrayList<ClientDeliveryNote>>();
			for (Object note : cdnHeaders) {
				ClientDeliveryNote clientDeliveryNote = (ClientDeliveryNote) note;
				// Only notes not yet linked to a line and of this category count.
				if (clientDeliveryNote.getInvoiceLine() == null && clientDeliveryNote.getWeighingCategory() != null
						&& clientDeliveryNote.getWeighingCategory().getID() == wcpc.getWeighingCategory().getID()) {
					// A note's own weight price above 0 wins.
					double price = clientDeliveryNote.getWeightPrice() > 0 ? clientDeliveryNote.getWeightPrice() : wcpc.getCurrentPriceValue(5);
					notesPerPrice.computeIfAbsent(price, k -> new ArrayList<ClientDeliveryNote>()).add(clientDeliveryNote);
				}
			}
			for (Double price : notesPerPrice.keySet()) {
				double weight = 0.0;
				for (ClientDeliveryNote clientDeliveryNote : notesPerPrice.get(price)) {
					// Net weights are summed per price.
					weight += clientDeliveryNote.getGrossWeight() - clientDeliveryNote.getTareWeight();
				}
				InvoiceLineProduct invoiceLine = newProductLine(invoiceLineTypes[3], invoiceHeader, null, null, null, wcpc.getWeighingCategory().getCode(),
						wcpc.getWeighingCategory().getCode(), price, 0.0, ABSUtil.round(weight, 2), -1L, null);
				invoiceLine.setWeighingCategory(wcpc.getWeighingCategory());
				invoiceLine.setTaxGroup((TaxGroup) wcpc.getTaxGroup());
				// A dropped line leaves its notes unmarked.
				if (!addInvoiceLine(invoiceHeader, invoiceLine)) {
					continue;
				}
				for (ClientDeliveryNote clientDeliveryNote : notesPerPrice.get(price)) {
					clientDeliveryNote.setInvoiceLine(invoiceLine);
					processedCDNHeaders.add(clientDeliveryNote);
				}
			}
		}
	}

	/** The special charges of the client delivery notes on the customer's invoice (type 16): one line per special charge and price. */
	protected void createRESIDENTIAL_SPECIAL_Customer_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ArrayList clientDelNoteSpCharges) throws ServerArchipelException {
		// Same as the client variant below.
		createClientDeliveryNoteSpecialChargeLines(invoiceHeader, clientDelNoteSpCharges);
	}

	/** The same on a client's invoice. */
	protected void createRESIDENTIAL_SPECIAL_Client_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ArrayList clientDelNoteSpCharges) throws ServerArchipelException {
		createClientDeliveryNoteSpecialChargeLines(invoiceHeader, clientDelNoteSpCharges);
	}

	/**
	 * The special charges of client delivery notes, summed per special charge and price into one
	 * line of type 16 each (its cost centre that of the first note charged, its quantity split over
	 * the cost centres of the charges); each charge is given its invoice line.
	 */
	private void createClientDeliveryNoteSpecialChargeLines(InvoiceHeader invoiceHeader, ArrayList clientDelNoteSpCharges) throws ServerArchipelException {
		// Nothing is made without charges or type 16.
		if (clientDelNoteSpCharges == null || invoiceLineTypes[16] == null) {
			return;
		}
		LinkedHashMap<String, ArrayList<ClientDeliveryNoteSpecCharge>> chargesPerCodeAndPrice = new LinkedHashMap<String, ArrayList<ClientDeliveryNoteSpecCharge>>();
		CostCenter defaultCostCenter = defaultCostCenterOf(invoiceHeader);
		for (Object element : clientDelNoteSpCharges) {
			ClientDeliveryNoteSpecCharge charge = (ClientDeliveryNoteSpecCharge) element;
			// Example: two charges of special charge 7 at 3.00 and one at 4.00 give keys "7*3.0"
			// and "7*4.0", two lines.
			chargesPerCodeAndPrice.computeIfAbsent(charge.getSpecialCharge().getID() + "*" + charge.getPrice(), k -> new ArrayList<ClientDeliveryNoteSpecCharge>())
					.add(charge);
		}
		for (ArrayList<ClientDeliveryNoteSpecCharge> charges : chargesPerCodeAndPrice.values()) {
			ClientDeliveryNoteSpecCharge first = charges.get(0);
			double quantity = 0.0;
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			for (ClientDeliveryNoteSpecCharge charge : charges) {
				quantity += charge.getQuantity();
				addCostCenterQuantity(costCenterReportLines, costCenterInvoiceLines, charge.getCostCenter(), defaultCostCenter, invoiceHeader.getEndDate(), charge.getQuantity());
			}
			InvoiceLineVarious invoiceLine = newSpecialChargeLine(invoiceHeader, first.getSpecialCharge(), first.getPrice(), quantity,
					first.getPrice() * quantity, first.getCostCenter());
			setCostCenterLines(invoiceHeader, invoiceLine, costCenterReportLines, costCenterInvoiceLines);
			// Charges are linked only when the line was kept.
			if (addInvoiceLine(invoiceHeader, invoiceLine)) {
				for (ClientDeliveryNoteSpecCharge charge : charges) {
					charge.setInvoiceLine(invoiceLine);
				}
			}
		}
	}

	/** A special charge line (type 16) in the words of the charge in the customer's language (else the plant's). */
	private InvoiceLineVarious newSpecialChargeLine(InvoiceHeader invoiceHeader, SpecialCharge specialCharge, double price, double quantity, double amount,
			CostCenter costCenter) {
		// The customer's language is tried first, then the plant's.
		DescriptionObject description = specialCharge.getDescription(invoiceHeader.getCustomer().getLanguage());
		if (description == null) {
			description = specialCharge.getDescription(plantLanguage);
		}
		InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[16], invoiceHeader, specialCharge.getCode(),
				description != null ? description.getDescription() : specialCharge.getCode(), price, quantity, amount, -1L, costCenter);
		// The minimum counts the line only when its type does and the charge includes itself.
		invoiceLine.setSubjectToMinimum(invoiceLine.isSubjectToMinimum() && specialCharge.isIncludeInInvoiceMinimum());
		return invoiceLine;
	}

	/** The special charges of the client's invoice category, on the client's invoice (type 16). */
	protected void createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ArrayList spChargesPerInvCategory) {
		// No cost centre is passed.
		createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(proxyPL, logProcessing, invoiceHeader, spChargesPerInvCategory, null);
	}

	/**
	 * The same on the cost centre given: a fixed charge once at its amount, a percentage charge
	 * over the amount of the invoice's lines that are not special charges.
	 */
	protected void createRESIDENTIAL_SPECIAL_ClientInvCateg_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ArrayList spChargesPerInvCategory, CostCenter defaultCostCenter) {
		if (spChargesPerInvCategory == null || invoiceLineTypes[16] == null) {
			return;
		}
		// The base is taken once before any charge line, so charges do not compound; lines must
		// not be null.
		double overAmount = 0.0;
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			if (invoiceLine.isExtend() && invoiceLine.getInvoiceLineType().getType() != 16 && invoiceLine.getInvoiceLineType().getType() != 18) {
				overAmount += invoiceLine.getAmount();
			}
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		for (Object element : spChargesPerInvCategory) {
			ClientInvoiceCategoryCharge charge = (ClientInvoiceCategoryCharge) element;
			InvoiceLineVarious invoiceLine;
			if (charge.getSpecialCharge().isFixedAmount()) {
				// A fixed charge bills once at its amount.
				invoiceLine = newSpecialChargeLine(invoiceHeader, charge.getSpecialCharge(), charge.getAmount(), 1, charge.getAmount(), defaultCostCenter);
			} else {
				// Example: 3 % of 400.00 gives 12.00; with no base the line is dropped unless zero
				// lines are kept.
				invoiceLine = newSpecialChargeLine(invoiceHeader, charge.getSpecialCharge(), 0.0, 0.0, overAmount * charge.getPercentage() / 100.0, defaultCostCenter);
				invoiceLine.setPercentage(charge.getPercentage());
				invoiceLine.setOverAmount(ABSUtil.round(overAmount, decimals));
			}
			addInvoiceLine(invoiceHeader, invoiceLine);
		}
	}

	/**
	 * The service cost lines (type 28) of the rented garments (billing method 3) whose product list
	 * line charges service costs: at the line's own prices (charge 2) one line per product list
	 * line, at the customer's prices (charge 1) one line for the garments counted on their real
	 * quantity (sub type 0) and one for those counted on their maximum quantity (sub type 2), each
	 * split over the cost centres of the status quo lines' distribution points. The status quo lines
	 * counted are taken out of sqItemLines.
	 */
	protected void createSERVICE_COSTS_InvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList plpcLines, ArrayList sqItemLines) throws ServerArchipelException {
		if (plpcLines == null || sqItemLines == null || sqItemLines.isEmpty() || invoiceLineTypes[28] == null) {
			return;
		}
		// Both price beans are fetched from the container on every call.
		IPDCustomerServiceCostsPrice pdCustomerServiceCostsPrice = Main.getBean(IPDCustomerServiceCostsPrice.class);
		IPDPlpcServiceCostsPrice pdPlpcServiceCostsPrice = Main.getBean(IPDPlpcServiceCostsPrice.class);
		double realQuantity = 0;
		double maxQuantity = 0;
		ArrayList realReportLines = new ArrayList();
		ArrayList realInvoiceLines = new ArrayList();
		ArrayList maxReportLines = new ArrayList();
		ArrayList maxInvoiceLines = new ArrayList();
		for (Object element : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) element;
			// Only merchandise type 2, billing method 3 lines that charge service costs count.
			if (plpc.getProduct().getTypeOfMerchandise() != 2 || plpc.getBillingMethod() != 3 || plpc.getChargeServiceCosts() == 0) {
				continue;
			}
			// Charge 1 with the maximum flag counts the maximum inventory.
			boolean onMaximum = plpc.getChargeServiceCosts() == 1 && plpc.getChargeServiceCostsFor() == 1;
			double quantity = 0;
			// Charge 2 gets fresh lists per product list line; charge 1 shares the real or maximum
			// lists.
			ArrayList reportLines = plpc.getChargeServiceCosts() == 2 ? new ArrayList() : onMaximum ? maxReportLines : realReportLines;
			ArrayList invoiceLines = plpc.getChargeServiceCosts() == 2 ? new ArrayList() : onMaximum ? maxInvoiceLines : realInvoiceLines;
			for (Iterator it = sqItemLines.iterator(); it.hasNext();) {
				SQItemInCirculation sqItem = (SQItemInCirculation) it.next();
				if (lineBelongToPLPC(plpc, sqItem.getProduct(), sqItem.getSizeDefinition(), sqItem.getFinishingMethod())) {
					quantity += onMaximum ? sqItem.getMaxInv() : sqItem.getQtyRentedPerPiece();
					addCostCenterQuantity(reportLines, invoiceLines, costCenterOf(sqItem), defaultCostCenterOf(invoiceHeader), invoiceHeader.getEndDate(),
							onMaximum ? sqItem.getMaxInv() : sqItem.getQtyRentedPerPiece());
					// A status quo line is removed once counted, so only its first matching
					// product list line bills it.
					it.remove();
				}
			}
			if (plpc.getChargeServiceCosts() == 2) {
				PlpcServiceCostsPrice price = (PlpcServiceCostsPrice) pdPlpcServiceCostsPrice.getActualPrice(plpc.getID(), invoiceHeader.getEndDate(), 0);
				// Charge 2 prices at the product list line's own price.
				addServiceCostLine(invoiceHeader, plpc.getCustomCode() != null ? plpc.getCustomCode() : plpc.getProduct().getCode(), quantity,
						price != null ? price.getPrice() : -999.0, 1, plpc.getProcessBU_ID(), reportLines, invoiceLines);
			} else if (onMaximum) {
				maxQuantity += quantity;
			} else {
				realQuantity += quantity;
			}
		}
		CustomerServiceCostsPrice customerPrice = (CustomerServiceCostsPrice) pdCustomerServiceCostsPrice.getActualPrice(invoiceHeader.getCustomer().getID(),
				invoiceHeader.getEndDate(), 0);
		double price = customerPrice != null ? customerPrice.getPrice() : -999.0;
		// One customer price serves both the real and maximum lines.
		addServiceCostLine(invoiceHeader, "SERVICE COST", realQuantity, price, 0, -1L, realReportLines, realInvoiceLines);
		addServiceCostLine(invoiceHeader, "SERVICE COST", maxQuantity, price, 2, -1L, maxReportLines, maxInvoiceLines);
	}

	private void addServiceCostLine(InvoiceHeader invoiceHeader, String code, double quantity, double price, int subType, long processBU_ID,
			ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines) throws ServerArchipelException {
		// Zero quantity gives no line.
		if (quantity == 0) {
			return;
		}
		InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[28], invoiceHeader, code, null, price, quantity,
				price == -999.0 ? 0.0 : price * quantity, processBU_ID, null);
		invoiceLine.setInvoiceLineSubType(subType);
		setCostCenterLines(invoiceHeader, invoiceLine, costCenterReportLines, costCenterInvoiceLines);
		addInvoiceLine(invoiceHeader, invoiceLine);
	}

	/**
	 * The budget lines (type 31): for each budget of the customer that is invoiced and active at the
	 * invoice's end date, the difference between the budget's amount and the amount that the lines
	 * of the invoice charge, so that the invoice charges the budget.
	 */
	protected void createBudgetInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			long customerID) throws ServerArchipelException {
		// Budgets active at the end date; type 31 must be defined.
		ArrayList budgets = pdCustomerBudgetDefinition.getCustomerBudgetForInvoice(customerID, invoiceHeader.getEndDate());
		if (budgets == null || invoiceLineTypes[31] == null) {
			return;
		}
		double invoicedAmount = 0.0;
		// Extended lines except taxes make the invoiced amount; the list must not be null.
		for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
			if (invoiceLine.isExtend() && invoiceLine.getInvoiceLineType().getType() != 18) {
				invoicedAmount += invoiceLine.getAmount();
			}
		}
		for (Object element : budgets) {
			CustomerBudgetDefinition budget = (CustomerBudgetDefinition) element;
			if (!budget.isUsedForInvoicing()) {
				continue;
			}
			// Example: budget 1000.00 over 800.00 invoiced gives a line of 200.00.
			double difference = budget.getAmount() - invoicedAmount;
			showDebugMessage(proxyPL, logProcessing, 2, "Budget " + budget.getCode() + ": " + budget.getAmount() + ", invoiced " + invoicedAmount);
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[31], invoiceHeader, budget.getCode(), null, difference, 1, difference, -1L, null);
			// Quantity 1 keeps the line even when the difference is 0.
			invoiceLine.setSubjectToMinimum(false);
			addInvoiceLine(invoiceHeader, invoiceLine);
			// Each budget line adds to the running total that the next budget compares with.
			invoicedAmount += difference;
		}
	}

	/** The sales orders (work orders) of the lines, each once, in the order of their first line. */
	private static ArrayList<WorkOrder> salesOrdersOf(ArrayList salesOrderLines) {
		ArrayList<WorkOrder> salesOrders = new ArrayList<WorkOrder>();
		for (Object element : salesOrderLines) {
			WorkOrder workOrder = ((WorkOrderLine) element).getWorkOrder();
			// Each order appears once, by WorkOrder equality.
			if (workOrder != null && !salesOrders.contains(workOrder)) {
				salesOrders.add(workOrder);
			}
		}
		return salesOrders;
	}

	/**
	 * The postage and transport costs of the sales orders whose lines the invoice bills (type 16):
	 * per sales order the price of its delivery term for the weight of its lines on the invoice date.
	 */
	protected void createSALESOrderPostageTransportCostInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ArrayList salesOrderLines, Date startDate, Date endDate) throws ServerArchipelException {
		if (salesOrderLines == null || invoiceLineTypes[16] == null) {
			return;
		}
		for (WorkOrder salesOrder : salesOrdersOf(salesOrderLines)) {
			// The weight of the order's lines prices the delivery term on the invoice date.
			double weight = pdWorkOrder.getSalesOrderLinesWeight(salesOrder.getID());
			double transportCost = pdWorkOrder.getSalesOrderDeliveryTermUnitPrice(salesOrder.getID(), weight, invoiceHeader.getInvoiceDate());
			// A zero cost gives no line.
			if (transportCost == 0.0) {
				continue;
			}
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[16], invoiceHeader, String.valueOf(salesOrder.getWorkOrderNumber()),
					res.getString("invoiceLineText_PostageTransportCost") + " " + salesOrder.getWorkOrderNumber(), transportCost, 1, transportCost,
					salesOrder.getInvoiceBusinessUnit() != null ? salesOrder.getInvoiceBusinessUnit().getID() : -1L, null);
			addInvoiceLine(invoiceHeader, invoiceLine, costCenterOf(salesOrder.getDistributionPoint()));
		}
	}

	/**
	 * The discounts that the sales orders whose lines the invoice bills give over their lines
	 * (type 5, negative); with delivery notes given only the orders delivered on them.
	 */
	protected void createSALESOrderDiscountInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList salesOrderLines, Date startDate, Date endDate, ArrayList deliveryNotesIDs) throws ServerArchipelException {
		if (salesOrderLines == null || invoiceLineTypes[5] == null) {
			return;
		}
		for (WorkOrder salesOrder : salesOrdersOf(salesOrderLines)) {
			// The order's total line discount becomes a negative sales line.
			double discount = pdWorkOrder.getSalesOrderLinesTotalDiscount(salesOrder.getID());
			if (discount == 0.0) {
				continue;
			}
			InvoiceLineVarious invoiceLine = newVariousLine(invoiceLineTypes[5], invoiceHeader, String.valueOf(salesOrder.getWorkOrderNumber()),
					res.getString("invoiceLineText_SalesOrderDiscount") + " " + salesOrder.getWorkOrderNumber(), -discount, 1, -discount,
					salesOrder.getInvoiceBusinessUnit() != null ? salesOrder.getInvoiceBusinessUnit().getID() : -1L, null);
			addInvoiceLine(invoiceHeader, invoiceLine, costCenterOf(salesOrder.getDistributionPoint()));
		}
	}

	/** The stock transaction type of garments that a sales note takes out of stock, and of those that a credit note (origin 7) returns. */
	protected static final long SALES_NOTE_TRANSACTION_TYPE = 13;
	protected static final long CREDIT_NOTE_TRANSACTION_TYPE = 400;

	/**
	 * Books the garments of the invoiced sales and credit notes in their stock room on the date: a
	 * sales note's filled quantity out of the plant's own stock, a credit note's back in; a line
	 * whose stock the stock room does not keep is logged.
	 */
	protected void createStockTransactionsForSalesNotes(ArrayList salesAndCreditNotesInvoiced, Date date) throws ServerArchipelException {
		if (salesAndCreditNotesInvoiced == null) {
			return;
		}
		// The stock service is fetched from the container on each call.
		StockRoomService stockRoomService = Main.getBean(StockRoomService.class);
		for (Object element : salesAndCreditNotesInvoiced) {
			WorkOrder note = (WorkOrder) element;
			// Orders need their lines from relinkWorkOrderLines and a stock room, so that must run
			// first.
			if (note.getAllWorkOrderLines() == null || note.getProcessingStockRoom() == null) {
				continue;
			}
			// Origin 7 marks a credit note.
			boolean credit = note.getOrigin() == 7;
			for (WorkOrderLine line : note.getAllWorkOrderLines()) {
				if (line.getQuantityFilled() == 0) {
					continue;
				}
				// Line size definitions must be set; they are not checked.
				StockReservationPerGrade reservation = stockRoomService.getStockReservationPerGrade(note.getProcessingStockRoom().getID(), line.getProduct().getID(),
						line.getSizeDefinition().getID(), -1L, false,
						line.getRequestedGrade() != null ? line.getRequestedGrade().getID() : -1L);
				if (reservation == null) {
					logger.warn("No stock of product " + line.getProduct().getID() + " in stock room " + note.getProcessingStockRoom().getID() + " for work order "
							+ note.getWorkOrderNumber());
					continue;
				}
				// Example: 4 filled on a sales note book -4 with type 13; a credit note books +4
				// with type 400.
				stockRoomService.createOrStoreStockTransaction(reservation.getID(), line.getReasonCode() != null ? line.getReasonCode().getID() : -1L,
						credit ? line.getQuantityFilled() : -line.getQuantityFilled(), false, credit ? CREDIT_NOTE_TRANSACTION_TYPE : SALES_NOTE_TRANSACTION_TYPE,
						false, date, new Timestamp(System.currentTimeMillis()), -1, -1L, 0, 0, null, 0, 0, -1L, -1, "");
			}
		}
	}

	/**
	 * The payment terms' text for the invoice: the placeholders <NETDATE>, <DISCOUNTDATE> and
	 * <DISCOUNTDATE2> become the dates that the invoice's net payment and discount days give from
	 * its invoice date, <DISCOUNT> and <DISCOUNT2> its discount percentages.
	 */
	protected String changePaymentTermsDescValues(String paymentTermsDescription, InvoiceHeader invoiceHeader) {
		Date invoiceDate = invoiceHeader.getInvoiceDate();
		// Dates print through java.sql.Date's text form; net days 30 give the invoice date plus
		// 30; a null text fails.
		return paymentTermsDescription.replace("<NETDATE>", String.valueOf(ABSUtil.getDatePlusDays(invoiceDate, invoiceHeader.getNetPaymentDays())))
				.replace("<DISCOUNTDATE2>", String.valueOf(ABSUtil.getDatePlusDays(invoiceDate, invoiceHeader.getDiscountdays2())))
				.replace("<DISCOUNTDATE>", String.valueOf(ABSUtil.getDatePlusDays(invoiceDate, invoiceHeader.getPaymentDiscountDays())))
				.replace("<DISCOUNT2>", String.valueOf(invoiceHeader.getPaymentDiscount2()))
				.replace("<DISCOUNT>", String.valueOf(invoiceHeader.getPaymentDiscount()));
	}

	// Comparator class
	protected static class MyInvoiceLineComparator implements Comparator {

		/**
		 * Copied in the constructor.
		 */
		int[] invoiceLineSequences;
		String spCode;

		MyInvoiceLineComparator(int[] invoiceLineSequences) {
			this(invoiceLineSequences, null);
		}

		MyInvoiceLineComparator(int[] invoiceLineSequences, String spCode) {
			// The sequences are copied, so later changes to the generator's array do not affect a
			// running sort.
			this.invoiceLineSequences = new int[invoiceLineSequences.length];
			System.arraycopy(invoiceLineSequences, 0, this.invoiceLineSequences, 0, invoiceLineSequences.length);
			this.spCode = spCode;
		}

		public int compare(Object o1, Object o2) {

			int compValue;
			InvoiceLine invoiceLine1 = (InvoiceLine) o1;
			InvoiceLine invoiceLine2 = (InvoiceLine) o2;

			// Child lines sort with their parent's type.
			InvoiceLineType type1 = invoiceLine1.getParentInvoiceLineType() == null ? invoiceLine1.getInvoiceLineType() : invoiceLine1.getParentInvoiceLineType();
			InvoiceLineType type2 = invoiceLine2.getParentInvoiceLineType() == null ? invoiceLine2.getInvoiceLineType() : invoiceLine2.getParentInvoiceLineType();

			// 1st step: sort by invoice line types according to their defined sequence

			compValue = Long.compare(this.invoiceLineSequences[type1.getType()], this.invoiceLineSequences[type2.getType()]);
			if (compValue != 0) {
				return compValue;
			}

			// 2nd step - for product lines sort by wearer number

			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
				// A missing employment or wearer counts as wearer number 0, so such lines sort
				// first.
				long wn1 = (invoiceLineProduct1.getWearerEmployment() != null && invoiceLineProduct1.getWearerEmployment().getWearer() != null ? invoiceLineProduct1.getWearerEmployment().getWearer().getWearerNumber() : 0);
				long wn2 = (invoiceLineProduct2.getWearerEmployment() != null && invoiceLineProduct2.getWearerEmployment().getWearer() != null ? invoiceLineProduct2.getWearerEmployment().getWearer().getWearerNumber() : 0);
				compValue = Long.compare(wn1, wn2);
				if (compValue != 0) {
					return compValue;
				}
			}

			// 3rd step - for product lines of the same wearer, product lines of subtype 2
			// come before lines of other types

			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
				// Same employment, by equality.
				if (invoiceLineProduct1.getWearerEmployment() != null && invoiceLineProduct2.getWearerEmployment() != null && invoiceLineProduct1.getWearerEmployment().equals(invoiceLineProduct2.getWearerEmployment())) {
					// Two subtype 2 product lines with the same line number are equal, which keeps
					// them together for the group handling in updateLineNumbers.
					if (invoiceLineProduct1.getInvoiceLineType().getType() == 1 && invoiceLineProduct2.getInvoiceLineType().getType() == 1 && invoiceLineProduct1.getInvoiceLineSubType() == 2 && invoiceLineProduct2.getInvoiceLineSubType() == 2 && invoiceLineProduct1.getLineNumber() == invoiceLineProduct2.getLineNumber()) {
						return 0;
					}
					else if (invoiceLineProduct1.getInvoiceLineType().getType() == 1 && invoiceLineProduct1.getInvoiceLineSubType() == 2 && invoiceLineProduct2.getInvoiceLineType().getType() != 1) {
						return -1;
					}
					else if (invoiceLineProduct2.getInvoiceLineType().getType() == 1 && invoiceLineProduct2.getInvoiceLineSubType() == 2 && invoiceLineProduct1.getInvoiceLineType().getType() != 1) {
						return 1;
					}
				}
			}
			
			// 4th step - for product lines sort by product group code
			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
										
				// Product group codes, missing first.
				compValue = CODES.compare(invoiceLineProduct1.getProductGroup() != null ? invoiceLineProduct1.getProductGroup().getCode() : null, invoiceLineProduct2.getProductGroup() != null ? invoiceLineProduct2.getProductGroup().getCode() : null);
				if (compValue != 0) {
					return compValue;
				}	
			
			}

			// 5th step - special charge lines with the given code come after the other
			// special charge lines

			if (this.spCode != null && invoiceLine1.getInvoiceLineType().getType() == 16 && invoiceLine2.getInvoiceLineType().getType() == 16) {
				// A null code on a type 16 line throws here when spCode is set.
				if (!invoiceLine1.getCode().equals(spCode) && invoiceLine2.getCode().equals(spCode)) {
					return -1;
				} else if (invoiceLine1.getCode().equals(spCode) && !invoiceLine2.getCode().equals(spCode)) {
					return 1;
				}
			}

			// This result is overwritten or ignored below unless no later step returns, so type 18
			// lines fall through to the parent type test.
			if ((invoiceLine1.getInvoiceLineType().getType() == 18) && (invoiceLine2.getInvoiceLineType().getType() == 18)) {
				compValue = Long.compare(invoiceLine1.getLineNumber(), invoiceLine2.getLineNumber());
			}

			// Sort by code unless a line is of type 12 or 18, but do when both are of type 12
			if ((invoiceLine1.getInvoiceLineType().getType() != 12 && invoiceLine2.getInvoiceLineType().getType() != 12) && (invoiceLine1.getInvoiceLineType().getType() != 18 && invoiceLine2.getInvoiceLineType().getType() != 18)
					||	
				(invoiceLine1.getInvoiceLineType().getType() == 12 && invoiceLine2.getInvoiceLineType().getType() == 12)) {  
					// Codes in natural order, missing first.
					compValue = CODES.compare(invoiceLine1.getCode(), invoiceLine2.getCode());
					
					if (compValue != 0) {
						return compValue;
					}		
			} 

			// Lines without a parent type come before child lines.
			if (invoiceLine1.getParentInvoiceLineType() == null && invoiceLine2.getParentInvoiceLineType() != null)
				return -1;
			if (invoiceLine1.getParentInvoiceLineType() != null && invoiceLine2.getParentInvoiceLineType() == null)
				return 1;

			// Equal lines keep their order in a stable sort.
			return 0;
		}

		/** Codes in their natural order, a missing code first. */
		private static final Comparator<String> CODES = Comparator.nullsFirst(Comparator.naturalOrder());
	}
}
