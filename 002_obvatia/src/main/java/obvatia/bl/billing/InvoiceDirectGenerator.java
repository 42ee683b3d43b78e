package obvatia.bl.billing;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.util.ABSUtil;
import java.util.Enumeration;
import java.util.Hashtable;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.PlantService;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.SequenceNotFound;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.WearerInventory;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.bl.garment.SQLease;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.DescriptionObject;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.product.ProductGroup;
import java.util.HashMap;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.garment.WorkOrder;

/**
 * Creates ALL kind of direct invoices.
 * Invoice Generator creates invoice lines directly from available data (packing note lines, packing note containers
 * and weighing tickets).
 * <p>
 * Prototype scope gives each request its own instance, which matters because a run keeps its state
 * in fields: logProcessing, testCount, the skip flags, the bill-day setting and the cached plant
 * line types. One instance can still be called for many customers: the skip flags are therefore
 * reset at the start of every generateInvoice call.
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial", "unused" })
@Service
@Scope("prototype")
public class InvoiceDirectGenerator  extends AbstractInvoiceGenerator_OldMechanism {

    /*------------------------------------------------------------------------*\
    |*							Private Attributes					*|
    \*------------------------------------------------------------------------*/

	private IPDContact pdContact;
	private boolean settlementActive; // system setting
	private boolean fullUseDeliveryNote; // system setting
	private boolean packingNoteObligated; // system setting
	/** Use bill to address flag; 1 selects the customer's visit address for the invoice header. */
	private int useBillToAddress; // system setting
	private int[] lineNoForColumn; // system setting
	private String[] descColumn; // system setting
	// LOG file (used to write all important info in a file)
	/** stored once for internal processing purposes : the log file that will contain information on the invoice
	 * generation process. Created per run (e.g. in generateSalesNotesDirectUSInvoices) and closed in its
	 * finally block; createInvoiceHeaderAndLines and createSalesNoteInvoice write to it, so it is only
	 * valid during that run. */
	private ScheduledProcessLogFile logProcessing = null;
	/**
	 * Counts customers reaching createSalesNoteInvoice, including those that end without an
	 * invoice. It is reset at the start of each run and written to the log at the end.
	 */
	private int testCount = 0;
	private boolean hasSoilTickets;
	private int chargeReplacement;
	private boolean forCompanyHUE;
	private boolean forCompanyPCO;
	private boolean splitSoilTickets;
	private boolean washOnWearerLevel;
	private boolean hasDeliveredQtyPerInventory;
    // Special size charge settings
	private boolean hasChargeSpecialSize;
	private boolean hasSRCRENT;
	/** setting for the handling charges of a direct invoice (DIRECTINVHANDLINGCHARGES) */
	private int directInvoiceHandlingCharges;
	private int garmentInsuranceBillDay;
	/**
	 * All skip flags default to false, so lines are marked as invoiced unless a flag is set.
	 */
	private boolean skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;	
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;	
	/**if remained value of the worn products need to be skipped according to DIRECTINVHANDLINGCHARGES parameter , 
	 * then this variable is set to true and calculations are not made.
	 * needed as the method of Remain Value has no return values */
	private boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;	
	//Used for checking if the lines should be created according to
    // direct handling charges option and if the customer has delivery days (RSC)
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = false;	
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen= false;	
	private boolean skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES= false;	
	private boolean isAUS;
	private boolean chargeReplacedProduct;
	private Date lastCustomerInvoicedBillingDate;
	private int soilTicketCopySystemSetting;
	private int changesPerWeekPricing;
	private int ssSizeSpecialChargeOptions;

	
	@PostConstruct
	private void initialize () throws ServerArchipelException {
		initializeDelegates();
		this.settlementActive = getBooleanSystemSetting("SETTLEMENTACTIVE");
		this.fullUseDeliveryNote = getBooleanSystemSetting("FULLUSEDELIVERYNOTE");
		this.chargeReplacement = getIntSystemSetting("CHARGEREPLACEMENT");
		this.splitSoilTickets = getBooleanSystemSetting("SPLITSOILTICKETS");
		this.useBillToAddress = getIntSystemSetting("USBILLTOADDRESS");
		this.washOnWearerLevel = getBooleanSystemSetting("WASHONWEARERLEVEL");
		this.hasDeliveredQtyPerInventory = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "DELIVEREDQTYPERINVENTORY");
		this.hasChargeSpecialSize = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
		this.packingNoteObligated =  getBooleanSystemSetting("PACKINGNOTEOBLIGATED");
		this.directInvoiceHandlingCharges = getIntSystemSetting("DIRECTINVHANDLINGCHARGES");
		this.garmentInsuranceBillDay = getIntSystemSetting("GARMENTINSURANCEBILLDAY");
		this.soilTicketCopySystemSetting = getIntSystemSetting("SOILTICKETCOPY");
		this.ssSizeSpecialChargeOptions = getIntSystemSetting("SIZESPECIALCHARGEOPTIONS");

		// indexes 1 to 5 hold the GarmentRentColumn groups
		this.lineNoForColumn = new int[6];
		this.descColumn = new String[6];
		for (int i=1;i<=5;i++) {
			this.lineNoForColumn[i] = getIntSystemSetting("GARMENTRENTCOLUMNLINE" + i);
			this.descColumn[i] = getStringSystemSetting("GARMENTRENTCOLUMN" + i);
		}

		// Only the two database codes "HUE" and "PCO" switch on company behaviour; a null code or
		// any failure while reading it leaves both flags false, so generation continues as for any
		// other company.
		try {
			String customerCode =AppServer.getInstance().getDatabaseCode();
			if (customerCode != null) {
				this.forCompanyHUE = customerCode.equals("HUE");
				this.forCompanyPCO = customerCode.equals("PCO");
			}
			else {
				this.forCompanyHUE = false;
				this.forCompanyPCO = false;
			}
		}catch (Exception e) {
			this.forCompanyHUE = false;
			this.forCompanyPCO = false;
			ExceptionHandlerServer.handle(e);
		}
		this.lastCustomerInvoicedBillingDate = null;
		// A failure while checking the SRCRENT module is swallowed and treated as "module absent",
		// unlike the earlier hasModule calls, whose exceptions abort initialization.
		try {
			hasSRCRENT = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "SRCRENT");
		} catch (Exception ex) {
			hasSRCRENT = false;
		}
		this.chargeReplacedProduct = false;
		// The default false stays in place if this setting cannot be read; the error is only
		// logged, so the bean is still created.
		try {
			this.chargeReplacedProduct = getBooleanSystemSetting("CHARGEREPLACEDPRODUCT");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting CHARGEREPLACEDPRODUCT");
		}
		this.changesPerWeekPricing = getIntSystemSetting("CHANGESPERWEEKPRICING");
	}
			
	
	public ArrayList<InvoiceHeader> generateRCInvoices(CallbackObject pl, int sortingType, ArrayList routeControls, 
			boolean invoices, boolean soilTickets, boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL =  new ProxyCallbackProgressListener(pl);
		boolean completed = true;
		testCount = 0;
		long absLogProcessJobID = -1;
		ArrayList<InvoiceHeader> ihs = null;
		Iterator<RouteControl> itRouteControls;
		try {
			proxyPL.startProcess();
			absLogProcessJobID =  createAbsLogProcessJob(dialogCode);
			this.logProcessing = createLogFile(absLogProcessJobID);
			this.plantLanguage = getPlantLanguage();
			if (!retrievePlantInvoiceLineTypes(proxyPL)) {
				return null;
			}
			if (routeControls == null || routeControls.isEmpty()) {
				showErrorMessage(proxyPL, null, "No Route Control selected !");
				return null;
			}
			ArrayList<InvoiceFrequency> invFreq = getDirectInvoiceFrequencies();
			if (invFreq == null || invFreq.isEmpty()) {
				showErrorMessage(proxyPL, null, "Direct invoice frequency not found !");
				return null;
			}
			// Only the first frequency found is used, even if the selection returns several.
			InvoiceFrequency invoiceFrequency = invFreq.get(0); 
			determineStatuses();
			proxyPL.setNoOfUnitsBar(routeControls.size());

			itRouteControls = routeControls.iterator();
			while (itRouteControls.hasNext()) { 
				RouteControl routeControl = itRouteControls.next();
				// ihs is overwritten on every pass, so only the headers of the last route control
				// are returned to the caller.
				ihs = processRouteControl(proxyPL, invoiceFrequency, routeControl, sortingType, 
						invoices, soilTickets, routeList, exportSoilTickets);
				proxyPL.incrementBar();
			}
		} 
		catch (ProcessCancelledException pce) {
			completed = false;
			throw pce;
		} catch (SeqNextValFailure snvfe) {
			completed = false;
			showErrorMessage(proxyPL, null, snvfe.getMessage());
			return null;
		} catch (Exception ex) {
			completed = false;
			showErrorMessage(proxyPL, null, "ERROR " + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, "Generate Invoices");
		}
		finally {
			// plantInvoiceLineTypes is cleared so the next run reloads it; testCount is reset at
			// the start of each run and reported here.
			proxyPL.endProcess(session);
			plantInvoiceLineTypes = null;
			try {
				if (this.logProcessing != null) {
					this.logProcessing.addMessageLinePlusNewLine("No Of Customers processed: "+ this.testCount);
					this.logProcessing.end();
				}
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Generate Invoices");
			}
		}

		return ihs;
	}

		
	// Loads the fixed status codes that generation needs: invoice "IN"/"1", packing note "PN" at
	// 10, 20 and 30, and "WN"/"30".
	protected void determineStatuses() throws ServerArchipelException {
	    this.statusInvoice =  determineStatus("IN", "1");
	    this.statusDelNotePackNote =  determineStatus("PN", "10");
	    this.statusDelNoteInProgress =  determineStatus("PN", "20");
	    this.statusDelNotePrinted = determineStatus("PN", "30");
	    this.statusWTicket = determineStatus("WN", "30");

	}	

	protected ScheduledProcessLogFile createLogFile(long absLogProcessJobID) {
		ScheduledProcessLogFile logFile = null;
		// A file log is created for destinations 1 and 2 only; for any other value this returns
		// null and the finally block in generateRCInvoices skips logging.
		if (settingLogDestination == 1 || settingLogDestination == 2) { //in case 2 we want LOG and DB info, in case 3: DB only
			logFile = createLogFileForInvoice(PROCESSING_FILE_NAME, absLogProcessJobID);
		}		
		return logFile;
	}

	protected long createAbsLogProcessJob(String dialogCode) {
		long absLogProcessJobID = -1;
		// A database job entry is created for every destination from 0 upward except 1, so
		// destination 2 gets both a file and a database entry, and 3 gets only the database entry.
		// When no entry is created the ID stays -1.
		if (settingLogDestination > -1 && settingLogDestination != 1) {//in case 2 we want LOG and DB info, in case 3: DB only
			// here we create an entry in AbsLogProcess
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode);
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}	
		}
		return absLogProcessJobID;
	}

	protected Language getPlantLanguage() throws ServerArchipelException {
		// The plant info is loaded first, so the language is read from an up-to-date plant.
		pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
		return session.getCurrentBusinessUnit().getPlant().getLanguage();
	}

	@SuppressWarnings("unchecked")
	protected ArrayList<InvoiceFrequency> getDirectInvoiceFrequencies() throws ServerArchipelException  {
		SelectionCriteria sc = new SelectionCriteria();
		// Selects the invoice frequencies whose number matches 0; these are treated as the direct
		// invoice frequency.
		sc.addCondition("invoiceFrequencyNumber", SelectionCriteria.EQUAL, Integer.valueOf(0), SelectionCriteria.AND);
		ArrayList<InvoiceFrequency> invFreq;
		invFreq = pdInvoiceFrequency.getCollection(sc);
		return invFreq;
	}

	// Builds a lookup key from type and code and fills the rest from the unique index. The same
	// Status object is returned whether or not the load found a row.
	protected Status determineStatus(String statusType, String statusCode) throws ServerArchipelException {
		Status status = new Status(); 
		status.setStatusType(statusType);
		status.setCode(statusCode);
		pdStatus.loadByUniqueIndex(status);
		return status;
	}

@SuppressWarnings("unchecked")
//adds the tax group lines, US or EU style depending on the tax definition
public int addTaxGroupLines(Customer customer, InvoiceHeader invoiceHeader, int lastLineNumber) throws ServerArchipelException {
	// No tax lines are added when line type 18 is not defined for the plant, the customer is not
	// taxable, or the tax country or definition is missing; the line number is then returned
	// unchanged.
	if (!this.isInvoiceLineTypeDefined(18)) {
		return lastLineNumber;
	}
	if (!customer.isTaxable()) {
		return lastLineNumber;
	}
	if (this.taxableCountry == null) {
		return lastLineNumber;
	}
	if (this.taxDefinition == null) {
		return lastLineNumber;
	}
	
	// Only the exact definition "US" uses the US layout; every other value uses the EU layout.
	if (this.taxDefinition.equals("US")) {
		return addTaxGroupLinesUS(customer, invoiceHeader,  lastLineNumber );
	}
	else {	
		return addTaxGroupLinesEU(customer, invoiceHeader,  lastLineNumber );
	}
	
}
	
	/**
	 * Adds state, city and county tax lines for a US invoice and returns the last line number
	 * used. It returns lastLineNumber unchanged when there are no lines or the customer has no
	 * state. Lines with no tax group get one from the subtype table, but only if that group is
	 * allowed for the line type, and otherwise from the default per type. A preset group that the
	 * state does not allow for the line type is cleared, so that line is not taxed.
	 */
	public int addTaxGroupLinesUS( Customer customer, InvoiceHeader invoiceHeader, int lastLineNumber ) throws ServerArchipelException {
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0 || customer.getStates() == null) return lastLineNumber;
	    boolean isAMM = (CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()));

		// Index 0 stays null and indexes 1 to 34 hold the tax groups allowed for the customer's
		// state per invoice line type ID. A line type ID above 34 would throw
		// ArrayIndexOutOfBoundsException in the lookups below.
		ArrayList[] allowedTaxGroups = new ArrayList[35];
    	allowedTaxGroups[0] = null;
    	for (int ilt = 1; ilt <= 34; ilt++) allowedTaxGroups[ilt] = pdTaxGroup.loadStatesTaxGroups(customer.getStates().getID(), ilt);

		TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType( allowedTaxGroups, -1l, customer.getCountry().getID() );
		Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType( customer.getCountry().getID() );
		
		// All four arrays are indexed by tax type, and only 1 to 3 are read when tax lines are
		// built. A line type whose tax type is 0 adds to slot 0, which is never billed, and a tax
		// type above 3 throws.
		double[] amount = new double[4];
		double[] amountForState = new double[4];
		boolean[] createTaxLine = new boolean[4];
		boolean[] existsTaxGroupNotSuppressed = new boolean[4];
		for( int i = 0 ; i < 4 ; i++ ) {
			amount[i] = 0.0;
			amountForState[i] = 0.0;
			createTaxLine[i] = false;
			existsTaxGroupNotSuppressed[i] = false;
		}
		
		loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());
		ArrayList suppressPerTaxGroup = (ArrayList)suppressTaxesPerStatePerTaxGroup.get(invoiceHeader.getCustomer().getStates()); 
		
		Iterator it = invoiceHeader.getInvoiceLines().iterator();
		while (it.hasNext()) {
			InvoiceLine invoiceLine = (InvoiceLine)it.next();
			if (invoiceLine.getTaxGroup() == null) {
                if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
                    // The key has the form "<type>*<subtype>", for example "1*3". The same format
                    // appears as "13*0" for finance charges.
                    String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
                    TaxGroup taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
                    if (taxGroup != null && allowedTaxGroups[(int) invoiceLine.getInvoiceLineType().getID()] != null &&
                            allowedTaxGroups[(int) invoiceLine.getInvoiceLineType().getID()].contains(taxGroup)) {
                        invoiceLine.setTaxGroup(taxGroup);
                    }
                }
                if (invoiceLine.getTaxGroup() == null) invoiceLine.setTaxGroup(taxGroups[invoiceLine.getInvoiceLineType().getType()]);
			}
			else if (allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()] != null && !allowedTaxGroups[(int)invoiceLine.getInvoiceLineType().getID()].contains(invoiceLine.getTaxGroup())) {
				invoiceLine.setTaxGroup(null);
			}

			invoiceLine.setTaxType(invoiceLine.getInvoiceLineType().getTaxType());
			// AMM: tax groups 05, 09 and 11 on Alabama lines of type 1 with subtypes 0-5 use tax type 3
			if (isAMM && invoiceLine.getInvoiceHeader().getCustomer() != null && invoiceLine.getInvoiceHeader().getCustomer().getStates() != null && 
	        		invoiceLine.getInvoiceHeader().getCustomer().getStates().getCode().startsWith("AL") && 
	        		invoiceLine.getTaxGroup() != null && 
	        		(invoiceLine.getTaxGroup().getCode().equals("05") || invoiceLine.getTaxGroup().getCode().equals("09") || invoiceLine.getTaxGroup().getCode().equals("11")) &&
	        		invoiceLine.getInvoiceLineType().getID() == 1L &&
	        		(invoiceLine.getInvoiceLineSubType() == 0L || invoiceLine.getInvoiceLineSubType() == 1L || invoiceLine.getInvoiceLineSubType() == 2L ||
	        			invoiceLine.getInvoiceLineSubType() == 3L || invoiceLine.getInvoiceLineSubType() == 4L || invoiceLine.getInvoiceLineSubType() == 5L)
	        		)
	           invoiceLine.setTaxType(3);
		          
			// Only extended lines with a tax group count, and only when the customer's country is
			// taxable. amount gathers every such line and feeds city and county tax.
			// amountForState leaves out groups suppressed for the state and feeds state tax.
			if (invoiceLine.isExtend() && invoiceLine.getTaxGroup() != null && pdCountry.getTaxableCountry(invoiceHeader.getCustomer().getCountry().getID(), false) != null) {
			    amount[invoiceLine.getTaxType()] += invoiceLine.getAmount();
                if (!suppressPerTaxGroup.contains(invoiceLine.getTaxGroup())) {
                    amountForState[invoiceLine.getTaxType()] += invoiceLine.getAmount();
                    existsTaxGroupNotSuppressed[invoiceLine.getTaxType()] = true;
                }
                createTaxLine[invoiceLine.getTaxType()] = true;
			}
		}
		
		for( int taxType = 1 ; taxType <= 3 ; taxType++ ) {
		    if (!createTaxLine[taxType]) continue;
	        
		    String taxText = "";
            switch (taxType) {
                case 1  : taxText = "Tax"; break;
                case 2  : taxText = "Tax"; break;
                case 3  : taxText = "Tax"; break;
                default : break;
            }

            // When the state tax base is zero and zero lines are not wanted, no state line is
            // added, but the line number still moves on unless tax is split. In the unsplit layout
            // the city and county lines below reuse that number.
            if( amountForState[taxType] == 0 && !zeroLines ) {
                if( !customer.getStates().isSplitTaxOnInvoice() ) lastLineNumber++;
            }
            else {
                // State tax is rounded to the currency's invoice decimals. For example, 250.00 at
                // 6.5% gives 16.25. If every taxed group was suppressed, the line shows a 0 rate
                // but still carries the computed amount.
                InvoiceLineVarious invoiceLine = createVariousInvoiceLine( invoiceLineTypes[18], invoiceHeader, customer.getStates().getCode(), customer.getStates().getCode() + " " + taxText,
                        ABSUtil.round( amountForState[taxType] * customer.getStates().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate()) / 100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() ), 
                        !existsTaxGroupNotSuppressed[taxType] ? 0.0 : customer.getStates().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate()), 
                        deliveryDaysUS ? true : customer.getPaymentMethod() == 1,
                        null, null, null, 0.0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID() );
                
                invoiceLine.setOverAmount( ABSUtil.round(amountForState[taxType], invoiceHeader.getCurrency().getInvoiceAmountDecimals()) );
                lastLineNumber ++;
                invoiceLine.setLineNumber(lastLineNumber);
                invoiceLine.setTaxType(taxType);
                invoiceHeader.getInvoiceLines().add(invoiceLine);
            }
            
            if( customer.getCityTaxAuthority() != null ) {
                double localPerc = customer.getCityTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
                if( localPerc != 0.0 ) {
                    // City tax is computed on the full amount, including suppressed groups, and
                    // its amount is not rounded, unlike the state line.
                    InvoiceLineVarious invoiceLine = createVariousInvoiceLine( invoiceLineTypes[18], invoiceHeader, customer.getCityTaxAuthority().getTaxAuthorityCode(), customer.getCityTaxAuthority().getName() + " " + taxText,
                            amount[taxType] * localPerc / 100.0, localPerc, deliveryDaysUS ? true : customer.getPaymentMethod() == 1, null, null, null, 0.0, null, null, session.getCurrentBusinessUnit().getID() );
                    
                    invoiceLine.setOverAmount( ABSUtil.round(amount[taxType], invoiceHeader.getCurrency().getInvoiceAmountDecimals()) );
                    // The number only advances when tax is split. Otherwise this line shares the
                    // number of the state line or the reserved slot.
                    if( customer.getStates().isSplitTaxOnInvoice() ) lastLineNumber ++;
                    invoiceLine.setLineNumber(lastLineNumber);
                    invoiceLine.setTaxType(taxType);
                    invoiceHeader.getInvoiceLines().add(invoiceLine);
                    if (invoiceLine.getCode() == null) {
                        String sName = customer.getCityTaxAuthority().getName();
                        // With no code on the line, the first 11 characters of the authority name
                        // are used instead, for example "Springfield County" becomes
                        // "Springfield".
                        if (sName != null && sName.length() > 0) invoiceLine.setCode(sName.substring(0, Math.min(sName.length(), 11)));
                    }
                }
            }
            
            if( customer.getCountyTaxAuthority() != null ) {
                double localPerc = customer.getCountyTaxAuthority().getActiveTaxRateValue(taxType, invoiceHeader.getInvoiceDate());
                if( localPerc != 0.0 ) {
                    // County tax follows the same rules as city tax: it uses the full unsuppressed
                    // amount, the amount is not rounded, and the number is shared unless tax is
                    // split.
                    InvoiceLineVarious invoiceLine = createVariousInvoiceLine( invoiceLineTypes[18], invoiceHeader, customer.getCountyTaxAuthority().getTaxAuthorityCode(), customer.getCountyTaxAuthority().getName() + " " + taxText,
                            amount[taxType] * localPerc / 100.0, localPerc, deliveryDaysUS ? true : customer.getPaymentMethod() == 1, null, null, null, 0.0, null, null, session.getCurrentBusinessUnit().getID() );
                    
                    invoiceLine.setOverAmount( ABSUtil.round(amount[taxType], invoiceHeader.getCurrency().getInvoiceAmountDecimals()) );
                    if( customer.getStates().isSplitTaxOnInvoice() ) lastLineNumber ++;
                    invoiceLine.setLineNumber(lastLineNumber);
                    invoiceLine.setTaxType(taxType);
                    invoiceHeader.getInvoiceLines().add(invoiceLine);
                    if (invoiceLine.getCode() == null) {
                        String sName = customer.getCountyTaxAuthority().getName();
                        if (sName != null && sName.length() > 0) invoiceLine.setCode(sName.substring(0, Math.min(sName.length(), 11)));
                    }
                }
            }
		}
		
		return lastLineNumber;
	}

    /**
     * Adds one tax line per tax group for an EU invoice and returns the last line number used.
     * Each group is taxed on the sum of its extended lines. The rate comes from the group found by
     * code for the customer's country, taken at the invoice end date. A group code not defined for
     * the country throws, and a zero rate adds no line.
     */
    public int addTaxGroupLinesEU( Customer customer, InvoiceHeader invoiceHeader, int lastLineNumber ) throws ServerArchipelException {
        if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0) return lastLineNumber;

        TaxGroup[] taxGroups = getTaxGroupPerInvoiceLineType(null, customer.getID(), customer.getCountry().getID());
        Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType( customer.getCountry().getID() );
        Hashtable invLinesTaxed = new Hashtable();

        Iterator it = invoiceHeader.getInvoiceLines().iterator();
        while (it.hasNext()) {
            InvoiceLine invoiceLine = (InvoiceLine)it.next();

            TaxGroup taxGroup = invoiceLine.getTaxGroup();
            if (taxGroup == null) {
                if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size()>0) {
                    String key=invoiceLine.getInvoiceLineType().getType()+"*"+invoiceLine.getInvoiceLineSubType();
                    taxGroup=(TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
                }
                if (taxGroup == null) taxGroup=taxGroups[invoiceLine.getInvoiceLineType().getType()];
            }
            // This writes back the resolved group, or null when none is found, so every line
            // leaves here with its final tax group.
            invoiceLine.setTaxGroup(taxGroup);
            if (taxGroup != null && invoiceLine.isExtend()) {
                ArrayList invLines = (ArrayList)invLinesTaxed.get(taxGroup);
                if (invLines == null) {
                    invLines = new ArrayList();
                    invLines.add(invoiceLine);
                    invLinesTaxed.put(taxGroup, invLines);
                }
                else invLines.add(invoiceLine);
            }
        }

        // Hashtable enumeration order is not defined, so the order of tax line numbers across
        // groups can vary from run to run.
        Enumeration enum_ = invLinesTaxed.keys();
        while (enum_.hasMoreElements()) {
            TaxGroup taxGroup = (TaxGroup)enum_.nextElement();
            ArrayList invLines = (ArrayList)invLinesTaxed.get(taxGroup);
            double overAmount = 0.0;
            if (invLines != null) {
                Iterator i = invLines.iterator();
                while (i.hasNext()) {
                    InvoiceLine invLine = (InvoiceLine)i.next();
                    overAmount += invLine.getAmount();
                }
            }

            TaxGroup foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup.getCode(), invoiceHeader.getCustomer().getCountry().getID());
            if (foundTaxGroup == null) throw new ServerArchipelException("Tax group " + taxGroup.getCode() + " " + "not defined", "Tax group " + taxGroup.getCode() + " " + "not defined");
            {
                double factor = foundTaxGroup.getActiveTaxRate(invoiceHeader.getEndDate());
                if (factor != 0.0) {
                    InvoiceLineVarious invoiceLine = createVariousInvoiceLine( invoiceLineTypes[18], invoiceHeader, taxGroup.getCode(), taxGroup.getDescription(),
                            ABSUtil.round( overAmount * factor / 100.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() ),
                            factor, deliveryDaysUS ? true : customer.getPaymentMethod() == 1, null, null, null, 0.0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID() );
                    invoiceLine.setOverAmount(ABSUtil.round(overAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                    lastLineNumber++;
                    invoiceLine.setLineNumber(lastLineNumber);
                    invoiceHeader.getInvoiceLines().add(invoiceLine);
                }
            }
        }
        taxGroups = null;
        return lastLineNumber;
    }
	
	public int addFinanceChargeLines( Customer customer, InvoiceHeader invoiceHeader, int lastLineNumber ) throws ServerArchipelException {
		return addFinanceChargeLines( customer, invoiceHeader, lastLineNumber, false );
	}

	/**
	 * Finance charge lines are only added to an invoice whose line list exists but is still empty.
	 * A null list or one that already has lines is left alone.
	 */
	public int addFinanceChargeLines( Customer customer, InvoiceHeader invoiceHeader, int lastLineNumber, boolean sampleInvoice ) throws ServerArchipelException {
		if( !isInvoiceLineTypeDefined( 13 ) ) return lastLineNumber;
		if( invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().isEmpty() ) {
		    if (customer.getDebtor().getCustomerBillingInfo() == null) pdCustomer.loadDebtorInfoForInvoice(customer.getDebtor());
		    CustomerBillingInfo cbi = customer.getDebtor().getCustomerBillingInfo();
			// A null billing info after loading would throw NullPointerException here.
			if( cbi.getFinanceChargePutOn() == 1 && cbi.getFinanceChargeDays() > 0 ) {
		        ArrayList financeCharges = pdFinanceCharge.getOutstandingFinanceChargesForCustomer( customer.getID(), false );
		        if( financeCharges != null && !financeCharges.isEmpty() ) {
		            Iterator it = financeCharges.iterator();
	                FinanceCharge fc;
	                Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
	                TaxGroup taxGroup = null;
	                if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
	                    String key = "13*0";
	                    taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
	                }
	                // The tax group comes from subtype key "13*0" and otherwise falls back to
	                // getTaxGroup with 4 and line type 13.
	                if (taxGroup == null) taxGroup = getTaxGroup(customer, 4, 13L);
	                while( it.hasNext() ) {
	                    fc = (FinanceCharge)it.next();
                        // For example, 1200.00 due at 1.5% gives 18.00.
                        double amount = fc.getAmountDue() * fc.getPercentage() / 100.0;
	                    InvoiceLineVarious invoiceLine = createVariousInvoiceLine( invoiceLineTypes[13], invoiceHeader, null, getInvLineDescription( invoiceLineTypes[13], invoiceHeader.getCustomer().getLanguage() ),
	                                ABSUtil.round( amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() ), fc.getPercentage(), true, taxGroup, fc.getCutOffDate(), null, 0.0, null, null, session.getCurrentBusinessUnit().getID() );
	                    invoiceLine.setOverAmount( fc.getAmountDue() );
	                    // A charge that rounds to zero or less adds no line, yet it is still
	                    // marked processed below.
	                    if( invoiceLine.getAmount() > 0.0 ) {
	                        lastLineNumber ++;
	                        invoiceLine.setLineNumber(lastLineNumber);
	                        invoiceHeader.getInvoiceLines().add(invoiceLine);
	                    }
	                    // Sample invoices leave finance charges unprocessed so that a real run can
	                    // still bill them.
	                    if( !sampleInvoice ) {
	                        fc.setDateProcessed( invoiceHeader.getInvoiceDate() );
	                        pdFinanceCharge.store( fc );
	                    }
	                }
		        }
			}
		}
		
		return lastLineNumber;
	}

    /**
     * Returns the generated headers, or null when invoices were not requested, the route control
     * belongs to another business unit, or an error was logged and rolled back. Cancellation and
     * sequence exhaustion are rethrown to the caller.
     */
    private ArrayList<InvoiceHeader> processRouteControl( ProxyCallbackProgressListener proxyPL, InvoiceFrequency invoiceFrequency, RouteControl routeControl, int sortingType, 
            boolean invoices, boolean soilTickets, boolean routeList, boolean exportSoilTickets ) throws ServerArchipelException {

        // This is changed before soil tickets are generated, so the sequence-limit message names
        // the generator that ran last.
        String generationType = "Invoice Number";
        try {
            pdRouteControl.loadInfo( routeControl );
            pdRoute.loadInfo( routeControl.getRoute() );
            showMessage(proxyPL, logProcessing, "Process Route Control for Route " + routeControl.getRoute().getRouteNumber() + ", Date " + ABSUtil.getDefaultDateFormat().format( routeControl.getDrivingDate() ) );
            boolean shouldComplete = false;
            
            ArrayList<InvoiceHeader> ihs = null;
            if( invoices ) {
                if( !pdRouteControl.canInvoiceForBU( routeControl.getID(), session.getCurrentBusinessUnit().getID() ) ) {
                    showWarningMessage(proxyPL, logProcessing, "Route Control has already Invoices of another Business Unit connected !" );
                    return null;
                }
                ihs = generateInvoices( proxyPL, invoiceFrequency, routeControl, sortingType, routeList );
            }
            if( soilTickets ) {
                generationType = "Soil Ticket";
                generateSoilTickets( proxyPL, routeControl, true, routeList, shouldComplete );
            }
            if( exportSoilTickets && hasSoilTickets ) exportSoilTickets( proxyPL, logProcessing, routeControl );
            return ihs;
        }
    	catch( ProcessCancelledException pce) {
    		// Cancellation is rethrown before the generic handlers so that it is neither logged as
    		// an error nor rolled back here.
    		throw pce;
    	}
        catch( SeqNextValFailure snvfe ) {
            showErrorMessage(proxyPL, logProcessing, "\tERROR Maximum " + generationType + " reached !");
            throw snvfe;
        }
        catch( ServerArchipelException sae ) {
            showErrorMessage(proxyPL, logProcessing, "\tERROR " + sae.getOriginalMessage() );
            Transaction.rollback();
            return null;
        }
        catch( Exception ex ) {
            showErrorMessage(proxyPL, logProcessing, "\tUnexpected Error " + ex.getMessage() );
            ExceptionHandlerServer.handleWithLogOnly( ex, "Generate Invoices" );
            Transaction.rollback();
        }
        return null;
    }
	
	/** 
	 * Method generateInvoices
	 * Generate invoices for the customers visited on a route control.
	 * @param proxyPL
	 * @param invoiceFrequency
	 * @param routeControl
	 * @param sortingType  
	 * @param routeList 
	 * @return the generated invoice headers, or null if none were generated or an error occurred
	 * @throws ServerArchipelException
	 */
	@SuppressWarnings("resource")
	protected ArrayList<InvoiceHeader> generateInvoices(ProxyCallbackProgressListener proxyPL, InvoiceFrequency invoiceFrequency, 
			RouteControl routeControl, int sortingType, boolean routeList) 
			throws ServerArchipelException {
		// The business unit invoice sequence lock and the session lock are always released in the
		// finally block, even on early returns and errors.
		try {		
			//Lock mutual exclusive processes
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();
			//Check if the required route control can be locked without waiting
			pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
			//Check invoices already are generated for the route (status 3)
			if(routeControl.getInvoicesGenStatus() == 3) {
				showErrorMessage(proxyPL, logProcessing, "\tInvoices are already generated !");
				Transaction.rollback();
				return null;
			}
			// When the packing check fails, the helper has already rolled back, so this method
			// just returns null.
			if(packingNoteObligated) {
				if(!validateRouteControlPackingStatus(proxyPL, routeControl))
					return null;
			}
			//Get RouteStops
			ArrayList<RouteStop> routeStops = pdRouteStop.getRouteStopsAtCustomersToInvoice(routeControl, 
					routeControl.getOriginalDrivingDate(), session.getCurrentBusinessUnit(), invoiceFrequency, sortingType == 1);
			// An empty route still counts as fully invoiced. The rollback undoes nothing written
			// yet and ends the transaction holding the locks; a new transaction then stores status
			// 3.
			if(routeStops == null || routeStops.isEmpty()) {
				showErrorMessage(proxyPL, logProcessing, "\tNo Customer visited on the date !");
				Transaction.rollback();
				if(routeList)
					routeControl.setRouteListPrinted(true);
				//Invoices of this route are generated and completed since no customer is on the route
				routeControl.setInvoicesGenStatus(3);
				pdRouteControl.storeInfo(routeControl);
				Transaction.commit();
				return null;
			}
			boolean shouldComplete = true;
			Iterator<RouteStop> it = routeStops.iterator();
			// Seven progress units are reserved per route stop.
			proxyPL.setNoOfSubunitsBar(routeStops.size() * 7);
			// Stays null when no invoice is generated, so callers get null rather than an empty
			// list.
			ArrayList<InvoiceHeader> arrayResult= null;
			while(it.hasNext()) {
				RouteStop routeStop = it.next();
				routeStop.setRoute(routeControl.getRoute());
				boolean commit = false;
				try {
					// Re-acquired before every stop because each successful stop commits, which
					// releases the row lock taken before the loop or after the previous commit.
					pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
					pdCustomer.lockAndGetUpdateInfo(routeStop.getCustomer());
					//More than one route stop may belong to the same customer, verify the invoice is not already generated for this customer
					if (!pdInvoiceHeader.existsGeneratedInvoice(routeStop.getCustomer().getID(),
							session.getCurrentBusinessUnit().getID(), routeControl.getID())) {
						Stop stop = new Stop(routeStop.getSystemUserID());
						pdStop.loadInfo(stop);
						//Stop status: 1 = cancelled, 2 = moved out, 3 = moved in
						if(stop.getStatus() == 1) {
							showMessage(proxyPL, logProcessing, "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
							showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + routeStop.getCustomer().getNumber() + ": No invoice was generated since the stop was cancelled !");
						} else if(stop.getStatus() == 2) {
							showMessage(proxyPL, logProcessing, "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
							pdStop.loadInfo(stop.getMoveToStop());
							pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
							pdRoute.loadInfo(stop.getMoveToStop().getRouteControl().getRoute());
							showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + routeStop.getCustomer().getNumber()+": No invoice was generated since the stop was moved to route" + " " + stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " "
									+ stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " "
											+ "for driving date" + " " + ABSUtil.getDefaultDateFormat().format(stop.getMoveToStop().getRouteControl().getDrivingDate()));
						} else if(stop.getServices() == 1) {
							showMessage(proxyPL, logProcessing, "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
							showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + routeStop.getCustomer().getNumber()+": No invoice was generated since the stop is used only for special orders!");
						}
						else if(stop.getStatus() == 3) {
							// A moved-in stop is invoiced with the original driving date of the
							// route it was moved out of, not this route's date.
							Stop moveOutStop = pdStop.getMoveOutStop(stop.getID());
							if(moveOutStop != null) {
								stop.setMoveOutStop(moveOutStop);
								pdRouteControl.loadInfo(stop.getMoveOutStop().getRouteControl());
								InvoiceHeader ih = generateInvoice(proxyPL, invoiceFrequency, routeControl, routeStop, stop, routeStop.getCustomer(),
										stop.getMoveOutStop().getRouteControl().getOriginalDrivingDate(), false);
								commit = true;
								arrayResult = addToArrayResult(arrayResult, ih);
								pdRouteControl.assignManualInvoicesToRouteControl(routeControl, routeStop);
							} else {
								showMessage(proxyPL, logProcessing, "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
								showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + routeStop.getCustomer().getNumber()+": No invoice was generated since the stop was moved in, but the moved out stop could not be found!");
							}
						} else {
							InvoiceHeader ih = generateInvoice(proxyPL, invoiceFrequency, routeControl, routeStop, stop, routeStop.getCustomer(), routeControl.getOriginalDrivingDate(), false);
							commit = true;
							arrayResult = addToArrayResult(arrayResult, ih);
							pdRouteControl.assignManualInvoicesToRouteControl(routeControl, routeStop);
						}
					} else {
						showMessage(proxyPL, logProcessing, "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
						showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + routeStop.getCustomer().getNumber()+": Invoice is already generated");
					}					
					// Each invoiced stop is committed on its own, so invoices already generated
					// stay committed if a later stop fails; the route control is stored in the
					// same transaction.
					if(commit) {
						pdRouteControl.storeInfo(routeControl);
						Transaction.commit();
						//acquire again the lock on route control
						pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
					}
				} catch (SequenceNotFound snf) {
					//rollback invoice generation transaction
					Transaction.rollback();
					// Sequence, next-value and busy errors roll back only the current stop and
					// abort the whole loop; the outer handlers report them and return null.
					shouldComplete = false;
					throw snf;
				}
				catch (SeqNextValFailure snvfe) {
					//rollback invoice generation transaction
					Transaction.rollback();
					shouldComplete = false;
					throw snvfe;
				}
				catch (ResourceBusyException rb) {
					//rollback invoice generation transaction
					Transaction.rollback();
					shouldComplete = false;
					throw rb;
				} catch (ServerArchipelException sae) {
				    //rollback invoice generation transaction
					Transaction.rollback();
					// The rollback released the route control lock, so it is taken again before
					// moving to the next stop; this error is logged and the loop goes on, but the
					// route is not marked complete.
					pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
					showErrorMessage(proxyPL, logProcessing, "\t\tERROR " + sae.getMessage());
					shouldComplete = false;
				}
			} //end while it 
			// Status 3 is set only when no stop raised an error. Skipped stops (cancelled, moved
			// out, special orders, already invoiced) do not block completion, so a rerun invoices
			// only the failed customers.
			if(shouldComplete) {
				showMessage(proxyPL, logProcessing, "\tSet Route Control Invoice Generation Status completed");
				pdRouteControl.loadInfo(routeControl);
				routeControl.setInvoicesGenStatus(3);
				if(routeList)
					routeControl.setRouteListPrinted(true);
				pdRouteControl.storeInfo(routeControl);
				Transaction.commit();
			}
			return arrayResult;
		}catch (SequenceNotFound snf) {
		 	showErrorMessage(proxyPL, logProcessing, "\tError " + snf.getOriginalMessage());
		 	ExceptionHandlerServer.handleWithLogOnly(snf, "Error");
		 	return null;
		}
		catch (SeqNextValFailure snvf) {
		 	showErrorMessage(proxyPL, logProcessing, "\tError " + snvf.getOriginalMessage());
		 	ExceptionHandlerServer.handleWithLogOnly(snvf, "Error");
		 	return null;
		}
		catch (ResourceBusyException rb) {
		 	showErrorMessage(proxyPL, logProcessing, "\tError Invoice Generation Process was already started.");
		 	ExceptionHandlerServer.handleWithLogOnly(rb, "Error");
		 	return null;
		} catch (Exception ex) {
			showErrorMessage(proxyPL, logProcessing, "\tError " + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			return null;
		} finally {
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.unlock();
		}		
	}
	
	/**
	 * Creates the list on the first call only; a null invoice header is added as it is.
	 */
	public ArrayList<InvoiceHeader> addToArrayResult(ArrayList<InvoiceHeader> arrayResult, InvoiceHeader ih) {
		if(arrayResult==null)
			arrayResult = new ArrayList<InvoiceHeader>();
		arrayResult.add(ih);
		return arrayResult;
	}
	
	protected boolean validateRouteControlPackingStatus(ProxyCallbackProgressListener proxyPL, RouteControl routeControl) throws ServerArchipelException {
		// With settlement active and delivery notes not fully used, packing status 2, 3 or 4 is
		// accepted; in every other case only 4 passes.
		if(settlementActive && !fullUseDeliveryNote) {
			//packing status must be 2, 3 or 4
			if(routeControl.getPackingstatus() != 2 && 
					routeControl.getPackingstatus() != 3 && 
					routeControl.getPackingstatus() != 4) {
				showErrorMessage(proxyPL, logProcessing, "\tPut up documents are neither printed nor in progress !");
				// Rolls back the caller's open transaction and drops its locks before the caller
				// returns null.
				Transaction.rollback();
				return false;
			}
		}
		else {
			//packing status must be 4
			if(routeControl.getPackingstatus() != 4) {
				showErrorMessage(proxyPL, logProcessing, "\tPut up documents are not completed !");
				Transaction.rollback();
				return false;
			}
		}
		return true;
	}
	
	protected InvoiceHeader generateInvoice(ProxyCallbackProgressListener proxyPL, InvoiceFrequency invoiceFrequency, 
			RouteControl routeControl, RouteStop routeStop, Stop stop, Customer customer, Date invoiceDate, 
			boolean doCommit) throws ServerArchipelException {
		// Passes false as the extra final argument.
		return generateInvoice(proxyPL, invoiceFrequency, routeControl, routeStop, stop,  customer, invoiceDate, doCommit,false);
	}

    /**
     * Orders wearer inventories so that those whose replacement is still to be
     * charged ("Y") come first, then "N", then those without a value.
     */
    // Puts inventory with a replacement still to be charged ("Y") first and unset values last.
    protected static class MyWearerInventoryComparator implements Comparator {
        /**
         * Sorts "Y" (replacement still to be charged) first, then "N", then null. Two equal values
         * return 0, and so do the pairs "Y" vs null and "N" vs "N". The replacement scan in
         * generateInvoice relies on the "Y" entries coming first.
         */
        @Override
        public int compare(Object o1, Object o2) {
            WearerInventory wi1 = (WearerInventory) o1;
            WearerInventory wi2 = (WearerInventory) o2;
            // Any "Y" on the left beats any non-"Y" on the right, including null.
            if ("Y".equals(wi1.getReplStillToBeCharged()) && !"Y".equals(wi2.getReplStillToBeCharged())) {
                return -1;
            }
            // "N" comes before a missing value.
            if ("N".equals(wi1.getReplStillToBeCharged()) && wi2.getReplStillToBeCharged() == null) {
                return -1;
            }
            // A missing value comes after any present value, whether "Y" or "N".
            if (wi1.getReplStillToBeCharged() == null && wi2.getReplStillToBeCharged() != null) {
                return 1;
            }
            if ("N".equals(wi1.getReplStillToBeCharged()) && "Y".equals(wi2.getReplStillToBeCharged())) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Collects everything to invoice for the customer of the given route stop,
     * builds the invoice (and, when credits exist, the loss credit invoice) and
     * stores it.
     *
     * @return the generated invoice header, or null when the customer is not visited on the date
     */
    protected InvoiceHeader generateInvoice(ProxyCallbackProgressListener proxyPL, InvoiceFrequency invoiceFrequency,
            RouteControl routeControl, RouteStop routeStop, Stop stop, Customer customer, Date invoiceDate,
            boolean doCommit, boolean sampleInvoice) throws ServerArchipelException {
        // Counted once per call, including calls that return null because the customer is not
        // visited.
        testCount++;
        actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);
        showMessage(proxyPL, logProcessing,
                "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + customer.getNumber());
        showDebugMessage(proxyPL, logProcessing, 2,
                "Garment Rent Specification: " + customer.getGarmentRentSpecification());
        try {
            // Customers not visited or moved in a stop on the invoice date get no invoice. The
            // caller receives null, and nothing is created or committed for them.
            if (!deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(invoiceDate, customer.getID(), true)) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + customer.getNumber() + ": Customer is not visited on this date");
                return null;
            }
        } catch (Exception ex) {
            showWarningMessage(proxyPL, logProcessing, "\t\t" + ex.getMessage());
            return null;
        }
        // Delivery days are loaded per kind: 2 for garment and 1 for linen, as the debug messages
        // below show.
        customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));
        customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 1));
        showDebugMessage(proxyPL, logProcessing, 6,
                "Customer GARMENT DELIVERY DAYS=" + customer.getGarmentDeliveryDays());
        showDebugMessage(proxyPL, logProcessing, 6, "Customer LINNEN DELIVERY DAYS=" + customer.getLinenDeliveryDays());
        if (customer.getStates() != null) {
            pdStates.loadInfo(customer.getStates());
        }
        if (customer.getCityTaxAuthority() != null) {
            pdCityCounty.load(customer.getCityTaxAuthority());
        }
        if (customer.getCountyTaxAuthority() != null) {
            pdCityCounty.load(customer.getCountyTaxAuthority());
        }
        if (isInvoiceLineTypeDefined(11) && hasBudgetProtection && customer.getCustomerBudgetProtection() != null) {
            pdCustomerBudgetProtection.loadInfo(customer.getCustomerBudgetProtection());
        }
        // When useBillToAddress is 1, the invoice goes to the customer's visit address. Any other
        // value uses the debtor's invoice address.
        Address address = useBillToAddress == 1 ? customer.getVisitAddress() : customer.getDebtor().getInvoiceAddress();
        // Invoice, period-start and period-end dates are all the same invoice date, so a direct
        // invoice covers a single day.
        InvoiceHeader invoiceHeader = createInvoiceHeader(customer, address, invoiceFrequency, routeControl, routeStop,
                stop, session.getCurrentBusinessUnit(), 1, invoiceDate, invoiceDate, invoiceDate, null, null, null);
        // Sample invoices get their own document and invoice type. Further down they also get a
        // number equal to their ID, and their source documents are left unmarked.
        if (sampleInvoice) {
            invoiceHeader.setDocumentType(8);
            invoiceHeader.setInvoiceType(9);
        }
        boolean garmentRentStop = pdTemporaryGarmentRentStop.isDateInStopPeriod(customer.getID(),
                invoiceHeader.getInvoiceDate());
        if (garmentRentStop) {
            showDebugMessage(proxyPL, logProcessing, 2, "Customer is in rent stop period");
        }
        boolean existsAnotherInvoice = false;
        // The "another invoice this week" check only runs when deliveryDaysUS is off. With it on,
        // existsAnotherInvoice stays false.
        if (!deliveryDaysUS) {
            existsAnotherInvoice = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(),
                    session.getCurrentBusinessUnit().getID(),
                    ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()),
                    ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate())) > -1L;
        }
        if (existsAnotherInvoice) {
            showDebugMessage(proxyPL, logProcessing, 2, "Another invoice found this week");
        }
        // Billing info is loaded lazily and cached on the debtor. Later customers of the same
        // debtor then reuse it without another load.
        CustomerBillingInfo billingInfo = invoiceHeader.getDebtor().getCustomerBillingInfo();
        if (billingInfo == null) {
            billingInfo = new CustomerBillingInfo(invoiceHeader.getDebtor().getID());
            pdCustomerBillingInfo.loadInfo(billingInfo);
            invoiceHeader.getDebtor().setCustomerBillingInfo(billingInfo);
        }
        boolean addPrintStatementFee = false;
        // A printed-statement fee is only considered when all of these hold: line type 33 exists,
        // statements are sent (value 1), and they are not sent by e-mail.
        boolean checkStatementSettings = isInvoiceLineTypeDefined(33) && billingInfo.getSendStatement() == 1
                && !billingInfo.isSendStatementByEMail();
        if (checkStatementSettings) {
            Date lastStatementDate = pdInvoiceHeader.getLastCustomerStatementDate(customer.getID());
            // Without a previous statement date no fee is added.
            if (lastStatementDate != null) {
                // -1 widens the search to the whole billing account. A customer ID restricts it to
                // that delivered-to customer when statements are per customer.
                long delToCustomerID = billingInfo.isStatementPerCustomer() ? invoiceHeader.getCustomer().getID() : -1L;
                // The fee is charged only once per statement period: if any invoice was already
                // generated between the last statement and this invoice date, no fee is added.
                addPrintStatementFee = !pdInvoiceHeader.existsGeneratedInvoiceInPeriod(billingInfo.getID(),
                        lastStatementDate, invoiceHeader.getInvoiceDate(), delToCustomerID);
            }
        }
        if (isInvoiceLineTypeDefined(16)) {
            customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID(), false, false, true, true));
        } else {
            customer.setAllSpecialCharges(null);
        }
        Hashtable custSpecChargeAmounts = initSpecialChargesAmounts(customer, invoiceHeader.getInvoiceDate());
        // Indexed directly by invoice line type number (1, 5, 10, 11, 12, 15, 16, 22, 23 are used
        // below). A type of 35 or more would not fit.
        ArrayList[] invLineTypeCustSpecCharges = new ArrayList[35];
        initInvLineTypeSpecialCharges(invLineTypeCustSpecCharges, customer);
        // Stored in a field rather than a local, so helper methods can read it. It is only
        // refreshed under this condition and otherwise keeps the value from an earlier call.
        if (deliveryDaysUS && directInvoiceHandlingCharges == 1) {
            lastCustomerInvoicedBillingDate = pdInvoiceHeader.getLastCustomerInvoicedBillingDate(invoiceHeader.getCustomer()
                    .getID());
        }
        ArrayList plpcLines = null;
        // Product list lines feed garment rent (1), lease wash (2) and sales (5), so they are
        // loaded if any of those line types exists.
        if (isInvoiceLineTypeDefined(1) || isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(5)) {
            plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceHeader.getInvoiceDate(),
                    plantLanguage.getID());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of PLPC lines=" + plpcLines.size());
        }
        // Progress bar ticks advance once per collection phase, whether or not the phase found
        // anything.
        proxyPL.incrementSubUnitsBar();
        ArrayList oldPlpcLines = null;
        ArrayList oldWInvLines = null;
        if (isInvoiceLineTypeDefined(9)) {
            oldPlpcLines = pdProductListPerCustomer.getPLPCForLossChargesToInvoice(customer,
                    invoiceHeader.getInvoiceDate(), plantLanguage.getID());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of OLD PLPC lines=" + oldPlpcLines.size());
            if (customer.isChargeLossCharge()) {
                // Old wearer inventories for loss charges are only loaded when the customer is
                // charged loss charges. Otherwise oldWInvLines stays null.
                oldWInvLines = pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customer.getID(),
                        invoiceHeader.getInvoiceDate(), weeksWarnLossCharge);
                showDebugMessage(proxyPL, logProcessing, 2, "Number of OLD WINV lines=" + oldWInvLines.size());
            }
        }
        proxyPL.incrementSubUnitsBar();
        ArrayList deliveryNotes = null;
        if (isInvoiceLineTypeDefined(1) || isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(4)
                || isInvoiceLineTypeDefined(5)) {
            ArrayList allowedStatuses = new ArrayList<>();
            // Printed delivery notes are always invoiceable. With settlement active, notes in
            // progress count too. Packing notes count as well unless full delivery note use is on.
            allowedStatuses.add(statusDelNotePrinted);
            if (settlementActive) {
                allowedStatuses.add(statusDelNoteInProgress);
                if (!fullUseDeliveryNote) {
                    allowedStatuses.add(statusDelNotePackNote);
                }
            }
            deliveryNotes = pdPackingNote.getNotInvoicedNotesAlsoFromOtherRC(customer.getID(), allowedStatuses,
                    session.getCurrentBusinessUnit().getID(), routeControl.getID(), invoiceHeader.getInvoiceDate(),
                    false, false, true, false);
            pdPackingNoteLine.fillLinesToInvoice(deliveryNotes);
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Delivery Notes=" + deliveryNotes.size());
            // Delivery note lines are matched against the product list lines before any invoice
            // lines are built. The later product list processing depends on that preparation.
            prepareDeliveryNoteLines(proxyPL, null, plpcLines, deliveryNotes, false);
        }
        proxyPL.incrementSubUnitsBar();
        ArrayList wearerInventories = null;
        ArrayList processedWearerInventories = new ArrayList<>();
        ArrayList processedWearerInventoriesForDeliveredQty = new ArrayList<>();
        // Recomputed on every call from the company short name; the comparison ignores case.
        isAUS = CustomerCode.AUS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
        ArrayList notInvoicedReplacingWI = new ArrayList<>();
        if (isInvoiceLineTypeDefined(1)) {
            // Rent specifications 1, 2, 3, 4 and 6 count here. 5 is excluded, although 3 and 5
            // both trigger garment rent lines further down.
            boolean allGarmentRentSecification = customer.getGarmentRentSpecification() == 1
                    || customer.getGarmentRentSpecification() == 2 || customer.getGarmentRentSpecification() == 3
                    || customer.getGarmentRentSpecification() == 4 || customer.getGarmentRentSpecification() == 6;
            wearerInventories = pdWearerInventory.getWearerInvToInvoice(customer.getID(),
                    invoiceHeader.getInvoiceDate(), false, routeControl.getDrivingDate(),
                    forCompanyWMU && allGarmentRentSecification, null, sampleInvoice, false);
            // The sort and replacement scan only run when replaced products are charged. Sorting
            // puts all "Y" inventories at the front of the list.
            if (chargeReplacedProduct && wearerInventories.size() > 0) {
                Collections.sort(wearerInventories, new MyWearerInventoryComparator());
                // Remember replacing inventories that have no invoicable items in circulation yet
                Iterator it = wearerInventories.iterator();
                while (it.hasNext()) {
                    WearerInventory wInventory = (WearerInventory) it.next();
                    if ("Y".equals(wInventory.getReplStillToBeCharged())) {
                        // A value of 0 or less means no replacing inventory is linked.
                        long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), false);
                        if (replWiID > 0L) {
                            boolean considerRepl = pdWearerInventory.hasInvoicableItemsInCirculation(replWiID,
                                    invoiceHeader.getInvoiceDate());
                            // Each replacing inventory is remembered only once, even if several
                            // replaced inventories point to it. It is listed only when it has
                            // nothing invoiceable in circulation yet.
                            if (!considerRepl && !notInvoicedReplacingWI.contains(replWiID)) {
                                notInvoicedReplacingWI.add(Long.valueOf(replWiID));
                            }
                        }
                    }
                }
            }
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Wearer Inventories=" + wearerInventories.size());
        }
        ArrayList wearerInventoriesCopyForWash = null;
        ArrayList deliveryScansForWash = null;
        if (isInvoiceLineTypeDefined(2)) {
            wearerInventoriesCopyForWash = pdWearerInventory.getWearerInvForLeaseWashToInvoice(customer.getID(),
                    invoiceHeader.getInvoiceDate(), hasDeliveredQtyPerInventory);
            showDebugMessage(proxyPL, logProcessing, 2,
                    "Number of Wearer Inventories for invoice wash=" + wearerInventoriesCopyForWash.size());
            // Delivery scans per wearer are only used for rent specification 1 with wash on wearer
            // level. deliveryNotes may be null here if none of line types 1, 2, 4 or 5 is defined.
            if (customer.getGarmentRentSpecification() == 1 && washOnWearerLevel) {
                deliveryScansForWash = pdDeliveryScan.getDeliveryScansPerWearerToInvoice(deliveryNotes,
                        plantLanguage.getID(), customer);
                if (deliveryScansForWash != null && deliveryScansForWash.size() > 0) {
                    showDebugMessage(proxyPL, logProcessing, 2,
                            "Number of Delivery Scans for invoice wash=" + deliveryScansForWash.size());
                }
            }
        }
        proxyPL.incrementSubUnitsBar();
        ArrayList weighingCategories = null;
        // Weighing categories are needed for both soil (3) and clean (4) weighing tickets.
        if (isInvoiceLineTypeDefined(4) || isInvoiceLineTypeDefined(3)) {
            weighingCategories = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer,
                    invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Weighing Categories=" + weighingCategories.size());
        }
        ArrayList soilTickets = null;
        ArrayList soilTicketLines = null;
        if (isInvoiceLineTypeDefined(3)) {
            // The boolean selects soil tickets (true) versus clean tickets (false). Both use the
            // same ticket status.
            soilTickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWTicket.getID(), true,
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getInvoiceDate(), false);
            soilTicketLines = pdWeighingTicketLine.getLinesToInvoice(customer.getID(), statusWTicket.getID(), true,
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2,
                    "Number of Soil Weighing Tickets=" + soilTickets.size() + ", agregate lines="
                    + soilTicketLines.size());
        }
        ArrayList cleanTickets = null;
        ArrayList cleanTicketLines = null;
        if (isInvoiceLineTypeDefined(4)) {
            cleanTickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWTicket.getID(), false,
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getInvoiceDate(), false);
            cleanTicketLines = pdWeighingTicketLine.getLinesToInvoice(customer.getID(), statusWTicket.getID(), false,
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2,
                    "Number of Clean Weighing Tickets=" + cleanTickets.size() + ", agregate lines "
                    + cleanTicketLines.size());
        }
        ArrayList salesHistoryLines = null;
        ArrayList salesAndCreditNotesLines = null;
        if (isInvoiceLineTypeDefined(5)) {
            salesHistoryLines = pdGarmentSalesHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer,
                    invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Sales History Lines=" + salesHistoryLines.size());
            boolean shouldCheckRoute = true;
            // In US delivery-day mode with direct handling charges 1 or 2, sales and credit notes
            // are taken regardless of route.
            if (deliveryDaysUS && (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2)) {
                shouldCheckRoute = false;
            }
            salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(session.getCurrentBusinessUnit(),
                    customer, routeControl.getRoute().getID(), false, settingEmblemsOnSalesNote == 1, shouldCheckRoute);
            showDebugMessage(proxyPL, logProcessing, 2,
                    "Number of Sales or Credit Notes Lines=" + salesAndCreditNotesLines.size());
        }
        ArrayList arTransactions = null;
        // Outstanding cash-delay transactions are only carried for payment method 1.
        if (isInvoiceLineTypeDefined(14) && customer.getPaymentMethod() == 1) {
            arTransactions = pdARTransaction.getOutstandCashDelayTransactions(customer.getDebtor().getID(),
                    customer.getID());
            showDebugMessage(proxyPL, logProcessing, 2,
                    "Number of Outstanding Cash Delay Transactions=" + arTransactions.size());
        }
        proxyPL.incrementSubUnitsBar();
        ArrayList emblemHistories = null;
        ArrayList issueHistories = null;
        ArrayList restockingLines = null;
        if (isInvoiceLineTypeDefined(12)) {
            emblemHistories = pdEmblemHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer,
                    invoiceHeader.getInvoiceDate());
            issueHistories = pdIssueHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer,
                    invoiceHeader.getInvoiceDate());
            restockingLines = pdOutOfCirculationHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer,
                    invoiceHeader.getInvoiceDate(), 2, false);
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Emblem History Lines=" + emblemHistories.size());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Issue History Lines=" + issueHistories.size());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of ReStocking Lines=" + restockingLines.size());
        }
        ArrayList miscLines = null;
        if (isInvoiceLineTypeDefined(15)) {
            miscLines = pdMiscellaneousCharge.getNotInvoicedLines(customer.getID(), 0,
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Miscellaneous=" + miscLines.size());
        }
        ArrayList remainingValueLines = null;
        if (isInvoiceLineTypeDefined(10)) {
            ArrayList allowedChargeTypes = new ArrayList<>();
            allowedChargeTypes.add(Integer.valueOf(1));
            allowedChargeTypes.add(Integer.valueOf(4));
            allowedChargeTypes.add(Integer.valueOf(3));
            remainingValueLines = pdOutOfCirculationHistory.getLinesToInvoice(session.getCurrentBusinessUnit(),
                    customer, invoiceHeader.getInvoiceDate(), allowedChargeTypes, true);
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Out Of Circ Lines=" + remainingValueLines.size());
        }
        ArrayList sqLeaseItemsLines = null;
        if (isInvoiceLineTypeDefined(22)) {
            // The lease process runs first so that the lease lines read right after it include
            // what it produced.
            sqProcess.runSQLeaseFromInvoicing(customer.getID());
            sqLeaseItemsLines = pdSQLease.getLinesToInvoiceForCustomer(customer.getID(),
                    session.getCurrentBusinessUnit().getID());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of SQLease Lines=" + sqLeaseItemsLines.size());
        }
        double sqStockChargeQuantity = 0.0;
        Hashtable stockChargeQuantityPerBU = new Hashtable<>();
        if (isInvoiceLineTypeDefined(23)) {
            stockChargeQuantityPerBU = pdSQStockCharge.getQuantityToInvoiceForCustomer(customer.getID(),
                    session.getCurrentBusinessUnit().getID());
            // The total quantity is read from pdSQStockCharge after the per-business-unit call. It
            // depends on that call having run first.
            sqStockChargeQuantity = pdSQStockCharge.getQuantityToInvoice();
            showDebugMessage(proxyPL, logProcessing, 2, "Quantity of SQStockCharge =" + sqStockChargeQuantity);
        }
        ArrayList repairLines = null;
        if (isInvoiceLineTypeDefined(6)) {
            repairLines = pdRepairHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer,
                    invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Repair Lines=" + repairLines.size());
        }
        ArrayList<CustomerProdSizeFM> insuranceLinesPerPSFM = null;
        // Insurance per product/size/finishing method only applies with price type 1, a non-zero
        // garment insurance, and neither image care nor easy care.
        if (customer.getInsurancePriceType() == 1 && isInvoiceLineTypeDefined(11) && customer.getGarmentInsurance() != 0
                && !hasImageCare && !hasEasyCare) {
            if (deliveryDaysUS) {
                // In US delivery-day mode, insurance is collected only on the customer's billing
                // day. Otherwise it is collected once per week, skipped when another invoice
                // already exists that week.
                if (isBilledOnDay(customer, invoiceHeader.getInvoiceDate())) {
                    // Method 1 takes the quantity currently in circulation. Any other method takes
                    // the maximum quantity.
                    if (invoiceInsuranceMethod == 1) {
                        insuranceLinesPerPSFM = pdWearerInventory.getInCircInventoryPerPSFM(customer.getID(),
                                invoiceHeader.getInvoiceDate());
                    } else {
                        insuranceLinesPerPSFM = pdWearerInventory.getMaxInventoryPerPSFM(customer.getID(),
                                invoiceHeader.getInvoiceDate());
                    }
                    showDebugMessage(proxyPL, logProcessing, 2,
                            "Number of PSFM in Wearer Inventories=" + insuranceLinesPerPSFM.size());
                }
            } else if (!existsAnotherInvoice) {
                if (invoiceInsuranceMethod == 1) {
                    insuranceLinesPerPSFM = pdSQItemInCirculation.getLinesToInvoiceForCustomerPerPSFM(customer.getID(),
                            invoiceHeader.getInvoiceDate());
                } else {
                    insuranceLinesPerPSFM = pdSQItemInCirculation.getLinesToInvoiceForCustomerPerPSFM_MaxQty(customer.getID(),
                            invoiceHeader.getInvoiceDate());
                }
                showDebugMessage(proxyPL, logProcessing, 2,
                        "Number of PSFM in SQItemInCirculation=" + insuranceLinesPerPSFM.size());
            }
        }
        proxyPL.incrementSubUnitsBar();
        ArrayList wearerInvCredits = pdWearerInventory.getAllWearerInventoriesWithCredits(customer.getID());
        showDebugMessage(proxyPL, logProcessing, 2, "Number of Wearer Inv Credits=" + wearerInvCredits.size());
        InvoiceHeader creditLossInvoiceHeader = null;
        // Credits go on a separate loss credit invoice (type 4), copied from the main header
        // before any lines are added. Without credits no such header exists.
        if (wearerInvCredits != null && wearerInvCredits.size() != 0) {
            creditLossInvoiceHeader = (InvoiceHeader) invoiceHeader.makeCopy();
            creditLossInvoiceHeader.setInvoiceType(4);
        }
        proxyPL.incrementSubUnitsBar();
        skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
        // The skip flags below apply only in US delivery-day mode. They suppress line groups on
        // days that are not the customer's linen or garment billing day. Handling-charge setting 1
        // affects every group; setting 2 affects only the general, garment and linen flags.
        if (deliveryDaysUS && directInvoiceHandlingCharges == 1
                && !customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
            skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
        }
        skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
        if (deliveryDaysUS && directInvoiceHandlingCharges == 1
                && !customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
            skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
        }
        skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
        if (deliveryDaysUS && (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2)
                && !customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
            skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
        }
        skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = false;
        if (deliveryDaysUS && (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2)
                && !customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate())) {
            skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = true;
        }
        skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen = false;
        if (deliveryDaysUS && (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2)
                && !customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
            skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen = true;
        }
        skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
        if (deliveryDaysUS && directInvoiceHandlingCharges == 1
                && !customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate())) {
            skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
        }
        int lastLineNumber = 0;
        // Line numbers start at 1: lastLineNumber is incremented before each new line is numbered.
        invoiceHeader.setInvoiceLines(new ArrayList<>());
        ArrayList processedLossWearerInventories = new ArrayList<>();
        ArrayList processedLossWearerInventoriesR = new ArrayList<>();
        ArrayList processedLossDecreaseWearerInventories = new ArrayList<>();
        // Two passes keep the line order stable: every product list line with a real size is
        // invoiced before any line with the "*" size. Both passes remove what they process, so
        // plpcLines is empty afterwards.
        if (plpcLines != null) {
            // Lines with a real size first, lines with the "*" size afterwards
            Iterator it = plpcLines.iterator();
            while (it.hasNext()) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                if (!plpc.getSizeDefinition().getCode().equals("*")) {
                    lastLineNumber = processProductListPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                            plpc, deliveryNotes, wearerInventories, wearerInventoriesCopyForWash, custSpecChargeAmounts,
                            invLineTypeCustSpecCharges, oldWInvLines, existsAnotherInvoice, processedWearerInventories,
                            garmentRentStop, processedLossWearerInventories, deliveryScansForWash,
                            processedLossWearerInventoriesR, processedWearerInventoriesForDeliveredQty,
                            processedLossDecreaseWearerInventories, notInvoicedReplacingWI);
                    it.remove();
                }
            }
            it = plpcLines.iterator();
            while (it.hasNext()) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                if (plpc.getSizeDefinition().getCode().equals("*")) {
                    lastLineNumber = processProductListPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                            plpc, deliveryNotes, wearerInventories, wearerInventoriesCopyForWash, custSpecChargeAmounts,
                            invLineTypeCustSpecCharges, oldWInvLines, existsAnotherInvoice, processedWearerInventories,
                            garmentRentStop, processedLossWearerInventories, deliveryScansForWash,
                            processedLossWearerInventoriesR, processedWearerInventoriesForDeliveredQty,
                            processedLossDecreaseWearerInventories, notInvoicedReplacingWI);
                    // Merchandise type 2 with the "*" size also gets loss processing for old
                    // wearer inventories, right after its normal lines.
                    if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                        lastLineNumber = processOldProductListPerCustomer(proxyPL, customer, invoiceHeader,
                                lastLineNumber, plpc, custSpecChargeAmounts, invLineTypeCustSpecCharges, oldWInvLines,
                                null, processedLossWearerInventories, processedLossWearerInventoriesR);
                    }
                    it.remove();
                }
            }
        }
        processDeliveryNoteLines(proxyPL, customer, invoiceHeader, lastLineNumber, deliveryNotes, custSpecChargeAmounts,
                invLineTypeCustSpecCharges);
        // Garment rent lines are built here only for rent specifications 3 and 5, and never during
        // a rent stop period.
        if (!garmentRentStop
                && (customer.getGarmentRentSpecification() == 3 || customer.getGarmentRentSpecification() == 5)) {
            lastLineNumber = createGarmentRentInvLines(proxyPL, customer, invoiceHeader, wearerInventories,
                    invLineTypeCustSpecCharges[1], custSpecChargeAmounts, lastLineNumber, processedWearerInventories,
                    deliveryNotes);
        }
        if (oldPlpcLines != null) {
            Iterator it = oldPlpcLines.iterator();
            while (it.hasNext()) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                // Old product list lines under image care 2, 3, 6 or 7 never get loss lines. At
                // most they get image care lines, and only once per product, size and finishing
                // method per week.
                if (hasImageCare && (plpc.getImageCare() == 2 || plpc.getImageCare() == 3 || plpc.getImageCare() == 6
                        || plpc.getImageCare() == 7)) {
                    if (isInvoiceLineTypeDefined(11) && hasImageCare && plpc.getImageCare() != 0
                            && plpc.isFirstBilledOnDate(invoiceHeader.getInvoiceDate())) {
                        Date minDate = ABSUtil.getDateABSFirstDayOfWeek(invoiceHeader.getInvoiceDate());
                        Date maxDate = ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getInvoiceDate());
                        if (!pdInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek(minDate, maxDate,
                                invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
                                plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID())) {
                            showDebugMessage(proxyPL, logProcessing, 2, "CREATE IMAGECARE LINES ");
                            lastLineNumber = createImageCareLines(proxyPL, customer, plpc, invoiceHeader,
                                    lastLineNumber, null, null);
                        }
                    }
                    continue;
                }
                // Merchandise type 2 is processed twice: once against current wearer inventories
                // with old ones as a fallback, and once against old wearer inventories alone.
                if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                    lastLineNumber = processOldProductListPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                            plpc, custSpecChargeAmounts, invLineTypeCustSpecCharges, wearerInventories, oldWInvLines,
                            processedLossWearerInventories, processedLossWearerInventoriesR);
                    lastLineNumber = processOldProductListPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                            plpc, custSpecChargeAmounts, invLineTypeCustSpecCharges, oldWInvLines, null,
                            processedLossWearerInventories, processedLossWearerInventoriesR);
                    continue;
                }
                // Other merchandise is processed without any wearer inventories.
                lastLineNumber = processOldProductListPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                        plpc, custSpecChargeAmounts, invLineTypeCustSpecCharges, null, null,
                        processedLossWearerInventories, processedLossWearerInventoriesR);
            }
        }
        if (isInvoiceLineTypeDefined(9)) {
            processUnrelatedLoans(proxyPL, customer, invoiceHeader, lastLineNumber, custSpecChargeAmounts,
                    invLineTypeCustSpecCharges);
        }
        if (weighingCategories != null && weighingCategories.size() != 0) {
            Iterator itWCat = weighingCategories.iterator();
            while (itWCat.hasNext()) {
                WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) itWCat.next();
                lastLineNumber = processWeighingCategoryPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                        wcpc, deliveryNotes, soilTicketLines, cleanTicketLines, custSpecChargeAmounts);
            }
        }
        if (salesHistoryLines != null && salesHistoryLines.size() != 0) {
            // On a non-garment-billing day in US delivery-day mode, collected sales history lines
            // are left uninvoiced. Only a warning is logged.
            if (skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no garment billing day. No garment SALES lines will be created!");
            } else {
                lastLineNumber = createSalesLines(proxyPL, customer, invoiceHeader, salesHistoryLines,
                        invLineTypeCustSpecCharges[5], custSpecChargeAmounts, lastLineNumber);
            }
        }
        ArrayList salesAndCreditNotesInvoiced = new ArrayList<>();
        if (salesAndCreditNotesLines != null && salesAndCreditNotesLines.size() != 0) {
            showDebugMessage(proxyPL, logProcessing, 2, "PROCESS SALES AND CREDIT NOTES ");
            lastLineNumber = createSALESInvoiceLinesFromWO(proxyPL, customer, invoiceHeader, salesAndCreditNotesLines,
                    invLineTypeCustSpecCharges[5], custSpecChargeAmounts, lastLineNumber, salesAndCreditNotesInvoiced,
                    true);
        }
        if (isInvoiceLineTypeDefined(11) && customer.getGarmentInsurance() != 0 && !hasImageCare && !hasEasyCare
                && !garmentRentStop && !hasBudgetProtection) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE INSURANCE LINES ");
            lastLineNumber = createInsuranceLines(proxyPL, customer, invoiceHeader, insuranceLinesPerPSFM,
                    custSpecChargeAmounts, invLineTypeCustSpecCharges[11], existsAnotherInvoice, lastLineNumber);
        }
        // Emblem lines are attempted when either history list was loaded, even if it is empty.
        if (emblemHistories != null || issueHistories != null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE EMBLEM LINES ");
            if (skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no linen billing day. No EMBLEM lines will be created!");
            } else {
                lastLineNumber = createEmblemLines(proxyPL, customer, invoiceHeader, emblemHistories, issueHistories,
                        invLineTypeCustSpecCharges[12], custSpecChargeAmounts, lastLineNumber);
            }
        }
        if (restockingLines != null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE RESTOCKING(EMBLEM) LINES ");
            if (skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no linen billing day. No RESTOCKING(EMBLEM) lines will be created!");
            } else {
                lastLineNumber = createRestockingLines(proxyPL, customer, invoiceHeader, restockingLines,
                        invLineTypeCustSpecCharges[12], custSpecChargeAmounts, lastLineNumber);
            }
        }
        if (remainingValueLines != null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE REMAINING VALUE LINES ");
            if (skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no linen billing day. No REMAINING VALUE lines will be created!");
            } else {
                lastLineNumber = createRemainingValueInvoiceLines(proxyPL, customer, invoiceHeader, remainingValueLines,
                        invLineTypeCustSpecCharges[10], custSpecChargeAmounts, lastLineNumber);
            }
        }
        if (sqLeaseItemsLines != null && sqLeaseItemsLines.size() > 0) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE LEASE LINES ");
            lastLineNumber = createSQLeaseLines(proxyPL, customer, invoiceHeader, sqLeaseItemsLines,
                    invLineTypeCustSpecCharges[22], custSpecChargeAmounts, lastLineNumber);
        }
        // A zero total stock charge quantity creates no line, even if per-business-unit quantities
        // exist.
        if (sqStockChargeQuantity != 0.0) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE STOCK CHARGE LINES ");
            lastLineNumber = createSQStockChargeLine(proxyPL, customer, invoiceHeader, stockChargeQuantityPerBU,
                    invLineTypeCustSpecCharges[23], custSpecChargeAmounts, lastLineNumber);
        }
        if (miscLines != null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE MISCELLANEOUS LINES ");
            Iterator<MiscellaneousCharge> itMiscLines = miscLines.iterator();
            // Outside US delivery-day mode, miscellaneous lines are only extended for payment
            // method 1.
            boolean extend = deliveryDaysUS ? true : customer.getPaymentMethod() == 1;
            while (itMiscLines.hasNext()) {
                MiscellaneousCharge mc = itMiscLines.next();
                InvoiceLine invLine = createVariousInvoiceLine(invoiceLineTypes[15], invoiceHeader, null,
                        mc.getDescription(), mc.getAmount(), 0.0, extend, mc.getTaxGroup(), null, mc.getTurnoverGroup(),
                        mc.getPrice(), invLineTypeCustSpecCharges[15], custSpecChargeAmounts,
                        session.getCurrentBusinessUnit().getID());
                invLine.setDiscountPercentage(mc.getDiscount());
                invLine.setBilledQty(mc.getQuantity());
                lastLineNumber++;
                invLine.setLineNumber(lastLineNumber);
                invoiceHeader.getInvoiceLines().add(invLine);
            }
        }
        if (repairLines != null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE REPAIR LINES ");
            if (skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no linen billing day. No REPAIR lines will be created!");
            } else {
                lastLineNumber = createRepairInvoiceLines(proxyPL, customer, invoiceHeader, repairLines,
                        invLineTypeCustSpecCharges[6], custSpecChargeAmounts, lastLineNumber);
            }
        }
        // Counts as having a delivery note when at least one distinct delivery date exists among
        // the notes.
        boolean existsDeliveryNote = false;
        HashSet hs = getDistinctDeliveryDates(deliveryNotes);
        if (hs != null && hs.size() >= 1) {
            existsDeliveryNote = true;
        }
        SpecialCharge spChargeAppliedToSpecialCharge = null;
        // Special charges are only added when the invoice already has lines with a non-zero
        // invoiced quantity. The first type-16 special charge, if any, is the one applied to other
        // special charges.
        if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0
                && calculateQtyInvoiced(invoiceHeader) != 0.0) {
            if (invLineTypeCustSpecCharges[16] != null && invLineTypeCustSpecCharges[16].size() >= 1) {
                spChargeAppliedToSpecialCharge = (SpecialCharge) invLineTypeCustSpecCharges[16].get(0);
            }
            lastLineNumber = addSpecialChargeLines(proxyPL, customer, invoiceHeader, custSpecChargeAmounts,
                    lastLineNumber, spChargeAppliedToSpecialCharge, existsDeliveryNote);
        }
        // The minimum invoice line is evaluated after all charge and special charge lines.
        // Finance, tax, cash-delay and statement fee lines are added later and do not count
        // towards it.
        if (invoiceHeader.getInvoiceLines() != null && shouldCreateMinInvoiceLine(invoiceHeader)
                && isInvoiceLineTypeDefined(17) && customer.getMinimumInvoiceAmount() != 0.0) {
            // Sum of the extended lines that count towards the minimum invoice amount
            double amount = 0.0;
            Iterator<InvoiceLine> it = invoiceHeader.getInvoiceLines().iterator();
            while (it.hasNext()) {
                InvoiceLine invoiceLine = it.next();
                if (invoiceLine.isSubjectToMinimum() && invoiceLine.isExtend()) {
                    amount += invoiceLine.getAmount();
                }
            }
            // Read as (amount == 0 and onlyMinAmountInvoice) or amount > 0. A negative total never
            // creates a minimum line.
            boolean createMinLine = amount == 0.0 && onlyMinAmountInvoice || amount > 0.0;
            if (createMinLine) {
                // Example: a minimum of 100.0 with 60.0 of qualifying lines gives a 40.0 line.
                // With 150.0 of qualifying lines the value is -50.0, and no line is made.
                double minAmount = customer.getMinimumInvoiceAmount() - amount;
                // After the customer's inactive date the minimum is dropped entirely.
                if (customer.getDateInactive() != null
                        && invoiceHeader.getInvoiceDate().compareTo(customer.getDateInactive()) > 0) {
                    minAmount = 0.0;
                    showDebugMessage(proxyPL, logProcessing, 3,
                            "Minimum invoice amount line will not be created because invoice date is greater than del to customer date inactive.");
                }
                // With the PDA minimum setting and a route assistant in US settlement mode, a
                // minimum line is still written, with amount 0.0, when nothing is missing.
                if (minAmount > 0.0 || deliveryDaysUS && settlementActive && minimumInvoiceAmtPDA && hasRouteAssistant) {
                    InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceLineTypes[17], invoiceHeader, "Min",
                            getInvLineDescription(invoiceLineTypes[17], invoiceHeader.getCustomer().getLanguage()),
                            minAmount > 0.0 ? minAmount : 0.0, 0.0,
                            deliveryDaysUS ? true : customer.getPaymentMethod() == 1, null, null, null, 0.0, null, null,
                            session.getCurrentBusinessUnit().getID());
                    lastLineNumber++;
                    invoiceLine.setLineNumber(lastLineNumber);
                    invoiceHeader.getInvoiceLines().add(invoiceLine);
                }
            }
        }
        // Finance charges only on a garment or linen billing day.
        if (customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate())
                || customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
            lastLineNumber = addFinanceChargeLines(customer, invoiceHeader, lastLineNumber, sampleInvoice);
        }
        // Tax group lines are computed before cash-delay transaction lines and the statement fee
        // line are appended.
        lastLineNumber = addTaxGroupLines(customer, invoiceHeader, lastLineNumber);
        if (arTransactions != null && arTransactions.size() != 0) {
            Iterator itArTrans = arTransactions.iterator();
            while (itArTrans.hasNext()) {
                ARTransaction arTransaction = (ARTransaction) itArTrans.next();
                // Credit transactions ("C") are carried as negative amounts. Example: a credit of
                // 200.0 with 50.0 applied gives -150.0.
                int factor = arTransaction.getDebitCredit().equals("C") ? -1 : 1;
                String code = String.valueOf(arTransaction.getInvoiceNumber());
                // The invoice number used as the line code is cut to its first 12 characters.
                if (code.length() > 12) {
                    code = code.substring(0, 12);
                }
                InvoiceLine invLine = createVariousInvoiceLine(invoiceLineTypes[14], invoiceHeader, code,
                        getInvLineDescription(invoiceLineTypes[14], invoiceHeader.getCustomer().getLanguage()),
                        factor * (arTransaction.getAmount() - arTransaction.getTotalAppliedAmount()), 0.0, true, null,
                        null, null, 0.0, null, null, session.getCurrentBusinessUnit().getID());
                // These lines only show outstanding amounts. They are not extended and carry no
                // billed quantity.
                invLine.setExtend(false);
                invLine.setBilledQty(0.0);
                lastLineNumber++;
                invLine.setLineNumber(lastLineNumber);
                invoiceHeader.getInvoiceLines().add(invLine);
            }
        }
        if (addPrintStatementFee) {
            InvoiceLineVarious invLine = createStatementFeeLine(invoiceHeader, lastLineNumber++);
            invoiceHeader.getInvoiceLines().add(invLine);
        }
        showWINVWarnings(proxyPL, wearerInventories, oldWInvLines, invoiceDate);
        ArrayList processedWICredits = new ArrayList<>();
        if (creditLossInvoiceHeader != null) {
            if (skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no garment billing day. No loss credit lines will be created!");
            } else {
                Iterator it = wearerInvCredits.iterator();
                // The loss credit invoice numbers its lines on its own, starting from 0.
                int lineNumber = 0;
                while (it.hasNext()) {
                    WearerInventory wINV = (WearerInventory) it.next();
                    lineNumber = addLossCreditInvLine(proxyPL, customer, creditLossInvoiceHeader, wINV, lineNumber,
                            processedWICredits);
                }
                lineNumber = addTaxGroupLines(customer, creditLossInvoiceHeader, lineNumber);
            }
        }
        // Only an invoice with at least one line is stored. An invoice holding only cash-delay or
        // statement fee lines is still stored.
        if (!invoiceHeader.getInvoiceLines().isEmpty()) {
            String spCode = null;
            if (spChargeAppliedToSpecialCharge != null) {
                spCode = spChargeAppliedToSpecialCharge.getCode();
            }
            createInvoiceHeaderAndLines(invoiceHeader, spCode, proxyPL);
            // Sample invoices take their ID as number, and their source documents are not marked
            // as invoiced, so the same items stay available for a real invoice.
            if (sampleInvoice) {
                pdInvoiceHeader.updateSampleInvoiceNumber(invoiceHeader);
                invoiceHeader.setInvoiceNumber(invoiceHeader.getID());
            } else {
                updateInvoiceSourceDocuments(proxyPL, routeControl, customer, invoiceDate, invoiceHeader, deliveryNotes,
                        processedWearerInventories, processedWearerInventoriesForDeliveredQty, soilTickets,
                        cleanTickets, salesHistoryLines, emblemHistories, issueHistories, restockingLines, miscLines,
                        remainingValueLines, sqLeaseItemsLines, repairLines, processedLossWearerInventories,
                        processedLossWearerInventoriesR, processedLossDecreaseWearerInventories,
                        salesAndCreditNotesInvoiced);
            }
            showMessage(proxyPL, logProcessing, "\t\tCreate invoice " + invoiceHeader.getInvoiceNumber());
            proxyPL.addProcessedObject(invoiceHeader.getInvoiceNumber());
        } else {
            showWarningMessage(proxyPL, logProcessing,
                    "\tCustomer " + customer.getNumber() + ": Nothing found to invoice");
        }
        // The loss credit invoice is stored independently of the main invoice, even when the main
        // invoice had nothing to invoice.
        if (!skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES && creditLossInvoiceHeader != null
                && !creditLossInvoiceHeader.getInvoiceLines().isEmpty()) {
            createCreditLossInvoiceHeaderAndLines(creditLossInvoiceHeader);
            if (sampleInvoice) {
                pdInvoiceHeader.updateSampleInvoiceNumber(creditLossInvoiceHeader);
                creditLossInvoiceHeader.setInvoiceNumber(creditLossInvoiceHeader.getID());
            } else {
                updateCreditLossInvoiceSourceDocuments(routeControl, customer, creditLossInvoiceHeader,
                        processedWICredits);
            }
            showMessage(proxyPL, logProcessing,
                    "\t\tCreate loss credit invoice " + creditLossInvoiceHeader.getInvoiceNumber());
            proxyPL.addProcessedObject(creditLossInvoiceHeader.getInvoiceNumber());
        }
        // Without doCommit the caller owns the transaction and must commit or roll back both
        // invoices.
        if (doCommit) {
            Transaction.commit();
        }
        proxyPL.incrementSubUnitsBar();
        // The header is returned even when it was not stored because it had no lines.
        return invoiceHeader;
    } 
	
	/**
	 * A minimum line is needed when the invoiced quantity is non-zero, including negative, or when
	 * the customer is billed garments or linen on the invoice date.
	 */
	private boolean shouldCreateMinInvoiceLine(InvoiceHeader invoiceHeader) {
		return (calculateQtyInvoiced(invoiceHeader) != 0 
				|| invoiceHeader.getCustomer().isBilledGarmOnDate(invoiceHeader.getInvoiceDate())
				|| invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate()));
	}
	
	private void updateInvoiceSourceDocuments(ProxyCallbackProgressListener proxyPL, RouteControl routeControl, Customer customer, Date invoiceDate, InvoiceHeader invoiceHeader, ArrayList deliveryNotes, ArrayList processedWearerInventories, ArrayList processedWearerInventoriesForDeliveredQty, ArrayList soilTickets, ArrayList cleanTickets, ArrayList salesHistoryLines, ArrayList emblemHistories, ArrayList issueHistories, ArrayList restockingLines, ArrayList miscLines, ArrayList remainingValueLines, ArrayList sqLeaseItemsLines, ArrayList repairLines, ArrayList processedLossWearerInventories, ArrayList processedLossWearerInventoriesR, ArrayList processedLossDecreaseWearerInventories, ArrayList salesAndCreditNotesInvoiced) throws ServerArchipelException {
		pdPackingNote.setDeliveryNotesToInvoiced(deliveryNotes, invoiceHeader);
		pdWeighingTicket.setWeighingTicketsToInvoiced(soilTickets, invoiceHeader);
		pdWeighingTicket.setWeighingTicketsToInvoiced(cleanTickets, invoiceHeader);
		pdGarmentSalesHistory.setLinesToInvoiced(salesHistoryLines, invoiceHeader);

		pdWearerInventory.updateSwingSuitSetCharged(processedWearerInventories, (short) 1, (short) 2);
		pdWearerInventory.updateReplStillToBeCharged(processedWearerInventories);

		pdMiscellaneousCharge.setLinesToInvoiced(miscLines, invoiceHeader);
		pdMiscellaneousCharge.setCancelledLinesToInvoiced(invoiceHeader);
	
		// When this flag is set, issue, emblem and restocking lines are not marked as invoiced and
		// stay open.
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
			pdIssueHistory.setLinesToInvoiced(issueHistories, invoiceHeader);
			pdEmblemHistory.setLinesToInvoiced(emblemHistories, invoiceHeader);
			pdOutOfCirculationHistory.setLinesToInvoiced(restockingLines, invoiceHeader);
		}

		// When this flag is set, remaining-value lines stay un-invoiced.
		if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
			pdOutOfCirculationHistory.setLinesToInvoiced(remainingValueLines, invoiceHeader);
		}

		// solidquip lease
		pdSQLease.setLinesToInvoiced(sqLeaseItemsLines, invoiceHeader);

		pdSQStockCharge.setLinesToInvoiced(customer.getID(), session
				.getCurrentBusinessUnit().getID(), invoiceHeader.getID());

		// repair lines are only set to invoiced when they are not skipped
		if (!skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
			pdRepairHistory.setLinesToInvoiced(repairLines, invoiceHeader);
		}

		// wearer inventory handling update
		pdWearerInventory.updateLossInvoiceLine(processedLossWearerInventories);
		
		// The loss-decrease lists are processed only when the garment skip flag is false. Plain
		// loss lists are processed either way.
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) {
			if (processedLossDecreaseWearerInventories != null) pdWearerInventory.updateLossInvoiceLine(processedLossDecreaseWearerInventories);
		}
		
		// unique item fixed info update
		if (processedLossWearerInventories != null) pdUniqueItemFixedInfo.updateLossInvoiceLine(processedLossWearerInventories, false);
		
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) {
			if (processedLossDecreaseWearerInventories!=null) pdUniqueItemFixedInfo.updateLossInvoiceLine(processedLossDecreaseWearerInventories, invoiceHeader.getInvoiceDate(), false);
		}
		
		// unique item handling update
		pdUniqueItem.updateLossInvoiceLine(processedLossWearerInventoriesR, invoiceHeader.getInvoiceDate());
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) pdUniqueItem.updateLossDecreaseInvoiceLine(processedLossDecreaseWearerInventories, invoiceHeader.getInvoiceDate());
		
		pdUniqueItemNonPool.updateChargedForLoss(processedLossWearerInventories, processedLossWearerInventoriesR, invoiceHeader.getInvoiceDate(), false);
			
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) pdUniqueItemNonPool.updateChargedForLossDecreaseMaxInv(processedLossDecreaseWearerInventories, invoiceDate);
		
		// non-unique item handling update
		
		pdNonUniqueItem.updateChargedForLoss(processedLossWearerInventories, processedLossWearerInventoriesR, invoiceHeader.getInvoiceDate());
		
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) pdNonUniqueItem.updateChargedForLossDecreaseInv(processedLossDecreaseWearerInventories, invoiceDate);
		
		// Delivered quantities are keyed to the route's driving date, not to the invoice date.
		pdDeliveredQtyPerInventory.setLinesToInvoiced(invoiceHeader.getID(), processedWearerInventoriesForDeliveredQty, routeControl.getDrivingDate());
		pdWorkOrder.setLinesToInvoiced(salesAndCreditNotesInvoiced, invoiceHeader);

		pdGarmentSalesHistory.setLinesToInvoicedForWO(salesAndCreditNotesInvoiced, invoiceHeader);

		// The status is set before storeInfo below, so it is persisted together with the updated
		// totals.
		routeControl.setInvoicesGenStatus(2);

		// update totals in routecontrol
		if (customer.getPaymentMethod() == 1) {
			routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled() + invoiceHeader.getPreBilledAmount());
			routeControl.setTotalCodPayThisAmnt(routeControl.getTotalCodPayThisAmnt() + invoiceHeader.getPreBilledAmount());
			routeControl.setTotalCodPlusAdj(routeControl.getTotalCodPlusAdj() + invoiceHeader.getTotalPlusAdjustment());
			routeControl.setTotalCodMinusAdj(routeControl.getTotalCodMinusAdj()	+ invoiceHeader.getTotalMinusAdjustment());
		}
		
		if (customer.getPaymentMethod() == 2) {
			routeControl.setTotalChargePreBilled(routeControl
					.getTotalChargePreBilled()
					+ invoiceHeader.getPreBilledAmount());
			routeControl.setTotalChargePayThisAmnt(routeControl
					.getTotalChargePayThisAmnt()
					+ invoiceHeader.getPreBilledAmount());
			routeControl.setTotalChargePlusAdj(routeControl
					.getTotalChargePlusAdj()
					+ invoiceHeader.getTotalPlusAdjustment());
			routeControl.setTotalChargeMinusAdj(routeControl
					.getTotalChargeMinusAdj()
					+ invoiceHeader.getTotalMinusAdjustment());
		}
		
		pdRouteControl.storeInfo(routeControl);
		// The real invoice number is assigned only after all source documents and route totals
		// have been updated and stored.
		pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CONSIGNMENT_");

		// set changes for documents if necessary

		if (hasModuleCUSTOMERAUDITREPORTS && deliveryDaysUS) {
			// This runs only when the audit-reports module and the delivery-day flag are both set.
			// Changes are recorded only for delivery type 'B' entries that fall on the invoice's
			// weekday. If several entries match, updateChanges_Customer_Wearer is called once for
			// each.
			ArrayList deliveryDays = pdCustomer.loadDeliveryDays(customer.getID(), 1);
			
			int day = ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate());
			if ( (deliveryDays != null) && (deliveryDays.size() > 0) ) { 
				for(Iterator it = deliveryDays.iterator(); it.hasNext();) {
					DeliveryDay dd = (DeliveryDay)it.next();
					if (dd.getDeliveryType() == 'B')  {
						if (dd.getDayNumber() == day) {
							showMessage(proxyPL, logProcessing, "\t\tUpdate changes for customer/wearer/plpd ");
							pdInvoiceHeader.updateChanges_Customer_Wearer(invoiceHeader.getID(), invoiceHeader.getCustomer().getID());
						}
					}
				}
			}
		}
	}

	private void createCreditLossInvoiceHeaderAndLines(InvoiceHeader creditLossInvoiceHeader) throws ServerArchipelException {
		// The returned amount is rounded to the currency's invoice decimals before it is stored as
		// both the pre-billed amount and the pay-this amount.
		double amount = updateLineNumbers(creditLossInvoiceHeader.getInvoiceLines(), creditLossInvoiceHeader.getCurrency().getInvoiceAmountDecimals(), null);
		amount = ABSUtil.round(amount, creditLossInvoiceHeader.getCurrency().getInvoiceAmountDecimals());
		
		double amountNoVat = 0;		
		// calculate total extend amount value
		for (Iterator itLine = creditLossInvoiceHeader.getInvoiceLines().iterator(); itLine.hasNext();) {
			InvoiceLine invoiceLine = (InvoiceLine) itLine.next();
			if (invoiceLine.isExtend()) { 
				// Only extend lines count toward the total excluding VAT, and lines of type 14 and
				// 18 are left out. For example, extend lines of 12.50 (type 3) and 4.00 (type 14)
				// give 12.50.
				if ((invoiceLine.getInvoiceLineType().getID() != 14)
						&& (invoiceLine.getInvoiceLineType().getID() != 18)) {
					amountNoVat += invoiceLine.getAmount();
				}
			}
		}
		
		amountNoVat = ABSUtil.round(amountNoVat, creditLossInvoiceHeader.getCurrency().getInvoiceAmountDecimals());
		creditLossInvoiceHeader.setTotalAmountExclVAT(amountNoVat);
		// placeholder invoice number, replaced later by updateInvoiceNumber
		creditLossInvoiceHeader.setInvoiceNumber(-999);
		creditLossInvoiceHeader.setPreBilledAmount(amount);
		creditLossInvoiceHeader.setPayThisAmount(amount);
		
		// The header is persisted before its lines, and the lines are then created in list order.
		pdInvoiceHeader.create(creditLossInvoiceHeader);
		for (Iterator itInvLines = creditLossInvoiceHeader.getInvoiceLines().iterator(); itInvLines.hasNext();) {
			InvoiceLine invLine = (InvoiceLine) itInvLines.next();
			pdInvoiceLine.create(invLine);
		}
	}
	
	private void updateCreditLossInvoiceSourceDocuments(RouteControl routeControl, Customer customer, InvoiceHeader creditLossInvoiceHeader, ArrayList processedWICredits) throws ServerArchipelException {
		pdWearerInventory.updateOpenCredits(processedWICredits, creditLossInvoiceHeader.getID());
		if (customer.getPaymentMethod() == 1) {
			routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled() + creditLossInvoiceHeader.getPreBilledAmount());
			routeControl.setTotalCodPayThisAmnt(routeControl.getTotalCodPayThisAmnt() + creditLossInvoiceHeader.getPreBilledAmount());
			// Credit-loss amounts for payment method 1 also go into the delayed COD total. The
			// method 2 branch has no delayed total.
			routeControl.setTotalCodDelayed(routeControl.getTotalCodDelayed() + creditLossInvoiceHeader.getPreBilledAmount());
		}
		
		if (customer.getPaymentMethod() == 2) {
			routeControl.setTotalChargePreBilled(routeControl.getTotalChargePreBilled() + creditLossInvoiceHeader.getPreBilledAmount());
			routeControl.setTotalChargePayThisAmnt(routeControl.getTotalChargePayThisAmnt() + creditLossInvoiceHeader.getPreBilledAmount());
		}
		
		pdRouteControl.storeInfo(routeControl);
		// The real invoice number replaces the placeholder only after the route control totals
		// have been stored.
		pdInvoiceHeader.updateInvoiceNumber(creditLossInvoiceHeader, "SEQ_CONSIGNMENT_");
	}
	
	
	/** 
	 * Show warnings for wearer inventories in following situations:
	 * 
	 * - No lease charged for wearer inventories
	 * - Wearer inventory (inactive) not found in product catalog
	 * - Wearer inventory (active) not found in product catalog but replaced items are existing
	 * 
	 * @throws ServerArchipelException
	 */
	
	private void showWINVWarnings(ProxyCallbackProgressListener proxyPL, ArrayList wearerInventories, ArrayList oldWInvLines, Date invoiceDate) throws ServerArchipelException {
		// A null or empty list produces no warning.
		if (wearerInventories != null) {
			if (!wearerInventories.isEmpty()) {
				showWarningMessage(proxyPL, logProcessing, "\t\t WARNING No lease charged for wearer inventories, please check if OK");
				for(Iterator it = wearerInventories.iterator();it.hasNext();){
					WearerInventory wInv = (WearerInventory)it.next();
					loadProductFromList(wInv.getProduct());
					loadSizeDefinitionFromList(wInv.getSizeDefinition());
					loadFinishingMethodFromList(wInv.getFinishingMethod());
					showWarningMessage(proxyPL, logProcessing, "\t\t\tWearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber() + ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber() + ", Product: " + wInv.getProduct().getCode() +", Size Definition: " + wInv.getSizeDefinition().getCode() + ", Finishing Method: " + wInv.getFinishingMethod().getCode());
				}
			}	
		}
		
		/** 
		 * Warn for wearer inventories that are inactive, or whose wearer is inactive,
		 * at the invoice date; these are removed so that only active ones remain
		 * for the next warning.
		 */ 
		if (oldWInvLines != null) {
			if (!oldWInvLines.isEmpty()) {
				boolean inactiveWIMessageGiven = false; 
				for(Iterator it = oldWInvLines.iterator(); it.hasNext();){
					WearerInventory wInv = (WearerInventory)it.next();
					// Entries are skipped only when both the inventory's and the wearer's inactive
					// dates fall after the invoice date. Every other entry is reported here and
					// removed, so the next loop sees only the skipped ones.
					if ( (ABSUtil.compareSQLDates(wInv.getDateInActive(), invoiceDate) > 0) && (ABSUtil.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceDate) > 0) ) { 
						continue;
					}
					loadProductFromList(wInv.getProduct());
					loadSizeDefinitionFromList(wInv.getSizeDefinition());
					loadFinishingMethodFromList(wInv.getFinishingMethod());	
					if (!inactiveWIMessageGiven) {
						showWarningMessage(proxyPL, logProcessing, "\t\tWARNING Wearer inventories (inactive) not found in product catalog:" );
						inactiveWIMessageGiven = true;
					}
					showWarningMessage(proxyPL, logProcessing, "\t\t\tWearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber() + ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber() + ", Product: " + wInv.getProduct().getCode() +", Size Definition: " + wInv.getSizeDefinition().getCode() + ", Finishing Method: " + wInv.getFinishingMethod().getCode());
					// Removing through the iterator avoids a ConcurrentModificationException. The
					// caller's list is changed in place.
					it.remove();
				}
			}
		}
		
		// At this point the list holds only entries that survived the first loop. Nothing is
		// removed here.
		if (oldWInvLines != null) {
			if (!oldWInvLines.isEmpty()) {
				boolean activeWIForReplacedItemsMessageGiven = false; 
				for(Iterator it = oldWInvLines.iterator(); it.hasNext();){
					WearerInventory wInv = (WearerInventory)it.next();
					loadProductFromList(wInv.getProduct());
					loadSizeDefinitionFromList(wInv.getSizeDefinition());
					loadFinishingMethodFromList(wInv.getFinishingMethod());
					if (!activeWIForReplacedItemsMessageGiven) {
						showWarningMessage(proxyPL, logProcessing, "\t\tWARNING Wearer inventories (active) not found in product catalog and have replaced items: " );
						activeWIForReplacedItemsMessageGiven = true;
					}
					showWarningMessage(proxyPL, logProcessing, "\t\t\tWearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber() + ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber() + ", Product: " + wInv.getProduct().getCode() +", Size Definition: " + wInv.getSizeDefinition().getCode() + ", Finishing Method: " + wInv.getFinishingMethod().getCode() + ", no of replaced items: " + wInv.getCircInventory() );
				}
			}	
		}
	}

	
	/**  
	 * Check if a customer has to be billed on a given day.
	 */
	private boolean isBilledOnDay(Customer customer, Date date) throws ServerArchipelException {
		// The garment check is used only when the customer has garment delivery days and
		// garmentInsuranceBillDay is 1. Otherwise the linen check decides. When the route is
		// obligated, a route stop must also exist on that date and weekday.
		if ( (customer.getGarmentDeliveryDays().size() > 0) && (garmentInsuranceBillDay == 1) ) { 
			if (isFirstOfWeekBilledGarmentOnDate(date, customer)) {
				if (isRouteObligated) {
					if (pdRouteStop.checkIfExistsRouteStop( -1, date,-1, customer.getID(), ABSUtil.getABSDayOfWeek(date))) {
						return true;
					}
					return false;
				} else {
					return true;
				}
			}
			return false;
		} else {
			if (isFirstOfWeekBilledLinenOnDate(date, customer)) {
				if (isRouteObligated) {
					if (pdRouteStop.checkIfExistsRouteStop( -1, date,-1, customer.getID(), ABSUtil.getABSDayOfWeek(date))) {
						return true;
					}
					return false;
				} else {
					return true;
					}
				}
			return false;
		}
	
	}

	/**
	 * Check if first delivery day per week.
	 */
	private boolean isFirstDeliveryDayOfWeek(Customer customer, Date date) {
		// Only the first entry in the linen delivery day list is compared, so the list order
		// decides the result. A null or empty list returns false.
		int dayNo = ABSUtil.getABSDayOfWeek(date);
		if ((customer.getLinenDeliveryDays() != null) && customer.getLinenDeliveryDays().size() > 0) { 
			if (((DeliveryDay)customer.getLinenDeliveryDays().get(0)).getDayNumber() == dayNo) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the insurance lines for one invoice and returns the last line number used, so the
	 * caller can continue numbering from it. If no line is created, the incoming lastLineNumber is
	 * returned unchanged.
	 */
	private int createInsuranceLines(ProxyCallbackProgressListener proxyPL,
			Customer customer, InvoiceHeader invoiceHeader,
			ArrayList<CustomerProdSizeFM> insuranceLinesPerPSFM, Hashtable custSpecChargeAmounts,
			ArrayList specCharges, boolean existsAnotherInvoice, int lastLineNumber) throws ServerArchipelException {
		// Price type 0 charges one line on the customer's total inventory. Any other type prices
		// each product/size/finishing-method entry, and only when insuranceLinesPerPSFM is
		// non-null and non-empty.
		if (customer.getInsurancePriceType() == 0){// by customer
			int invInCirc = 0;
			if(deliveryDaysUS){
				if(isBilledOnDay(customer, invoiceHeader.getInvoiceDate())){
					if (invoiceInsuranceMethod == 1){//by In Circ.Amount
						invInCirc = pdWearerInventory.getInCircInventory(customer.getID(),
								invoiceHeader.getInvoiceDate());
						// COG garments in circulation are subtracted, so they are not insured. For
						// example, 120 in circulation minus 20 COG gives a quantity of 100.
						invInCirc = (int) (invInCirc - pdUniqueItem.countCOGGarmentsInCirc(customer.getID(), 
								invoiceHeader.getInvoiceDate(), false));
					} else {//by max inventory(counted per day)
						invInCirc = pdWearerInventory.getMaxInventory(customer.getID(),
								invoiceHeader.getInvoiceDate());
						invInCirc = (int) (invInCirc - pdUniqueItem.countCOGGarmentsInCirc(customer.getID(), 
								invoiceHeader.getInvoiceDate(), true));
					}
				}
			} else {
				// When another invoice already exists, invInCirc stays 0 and no customer-level
				// insurance line is created for this invoice.
				if (!existsAnotherInvoice) {
					if (invoiceInsuranceMethod == 1) {// by In Circ.Amount
						invInCirc = pdSQItemInCirculation.getInCircInventoryForCustomer(customer.getID(),
								invoiceHeader.getInvoiceDate());
					} else {// by max inventory(counted per day)
						invInCirc = pdSQItemInCirculation.getMaxInventoryForCustomer(customer.getID(),
								invoiceHeader.getInvoiceDate());
					}
				}
			}
			// A subtraction larger than the inventory would give a negative quantity, so it is
			// clamped to zero, and then no line is created.
			if (invInCirc < 0) {
				invInCirc = 0;
			}
			if (invInCirc != 0) {// if inventory != 0
				showDebugMessage(proxyPL, logProcessing, 3, "Create insurance line, qty =" + invInCirc);
				// create 1 line for insurance
				lastLineNumber = createInsuranceLine_PricePerCustomer(proxyPL, invInCirc,
						customer, invoiceHeader, specCharges, custSpecChargeAmounts, lastLineNumber);
			}

		} else if (insuranceLinesPerPSFM!=null && insuranceLinesPerPSFM.size() > 0) {
			// When the customer has its own insurance price products, each entry is priced on its
			// own. Otherwise every entry is handed to createInsuranceLines_PricePerProduct in one
			// call.
			if (hasCustomerInsurancePriceProduct) {
				showDebugMessage(proxyPL, logProcessing, 2, "Create plpc insurance lines");				
				for (CustomerProdSizeFM customerProdSizeFM : insuranceLinesPerPSFM) {
					//find the price that corresponds to plpc
					GenericPrice price = pdPrices.findPLPCInsurancePriceForInvoiceLines(customerProdSizeFM.getCustomer().getID(), 
							customerProdSizeFM.getProduct().getID(), customerProdSizeFM.getSizeDefinition().getID(), 
							customerProdSizeFM.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate());					
					if (price != null) {
						lastLineNumber = createInsuranceLine_PricePerProduct(
								proxyPL, customer, invoiceHeader,
								customerProdSizeFM.getProduct(), customerProdSizeFM.getSizeDefinition(), customerProdSizeFM.getFinishingMethod(),
								customerProdSizeFM.getQty(), price.getPrice(),
								specCharges, custSpecChargeAmounts, lastLineNumber);
						//find that line whose lineNum = lastLineNumber and set the desc and the subType of the line with the new values for plpc
						ArrayList<InvoiceLine> invoiceLines = invoiceHeader.getInvoiceLines();
						// The line just created is found through the returned line number, so its
						// description and subtype can be replaced with the insurance text. This
						// relies on line numbers being unique within the header.
						for (InvoiceLine invoiceLine : invoiceLines) {
							if (invoiceLine.getLineNumber() == lastLineNumber) {
								ArrayList infoForInsuranceLine = getInfoForInsurance(
										invoiceHeader.getCustomer().getLanguage(), invoiceHeader.getCustomer().getGarmentInsurance(), 0);
								// The list from getInfoForInsurance is read by position: index 0
								// holds the subtype and index 1 holds the description.
								int invLineSubType = (Integer) infoForInsuranceLine.get(0);
								String description = (String) infoForInsuranceLine.get(1);
								invoiceLine.setInvoiceLineSubType(invLineSubType);
								invoiceLine.setDescription(description);
								invoiceLine.setInvoicelineSubTypeDescription(description);
								break;
							}
						}
					} else {
						// When there is no customer-specific price, the general insurance price is
						// used, with its own product, size and finishing method but the entry's
						// quantity. If there is no price at all, the entry is skipped.
						GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice)pdPrices.findPrice(9, customerProdSizeFM, invoiceHeader.getInvoiceDate());
						if (generalInsurancePrice != null) {
							lastLineNumber = createInsuranceLine_PricePerProduct(
									proxyPL, customer, invoiceHeader,
									generalInsurancePrice.getProduct(), generalInsurancePrice.getSizeDefinition(), generalInsurancePrice.getFinishingMethod(),
									customerProdSizeFM.getQty(), generalInsurancePrice.getPrice(),
									specCharges, custSpecChargeAmounts, lastLineNumber);
						}						
					}
				}
			} else {
				lastLineNumber = createInsuranceLines_PricePerProduct(proxyPL,
						insuranceLinesPerPSFM, customer, invoiceHeader, specCharges,
						custSpecChargeAmounts,lastLineNumber);
			}
		}
		return lastLineNumber;
	}
	
	/**
	 * Adds the image care line for one customer product and returns the last line number used.
	 */
	private int createImageCareLines(ProxyCallbackProgressListener proxyPL,
			Customer customer, ProductListPerCustomer plpc, 
			InvoiceHeader invoiceHeader, int lastLineNumber, ArrayList specialCharges, 
			Hashtable custSpecChargeAmounts)throws ServerArchipelException{
		int invInCirc = 0;
		// Only merchandise types 1 and 2 have a quantity source. For any other type the quantity
		// stays 0 and no line is added.
		if (plpc.getProduct().getTypeOfMerchandise() == 1) {//if linen
			invInCirc = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(customer.getID(), 
					plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate());
		} else if (plpc.getProduct().getTypeOfMerchandise() == 2){//if garment
			if (invoiceInsuranceMethod == 1){//by In Circ.Amount
				invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						invoiceHeader.getInvoiceDate(), false, true, -1);
			} else {//by max inventory(counted per day)
				invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						invoiceHeader.getInvoiceDate(), true, true, -1);
			}
		}
		
		// This check compares with zero only, so a negative quantity still creates a line.
		if (invInCirc != 0) {// if inventory != 0
			showDebugMessage(proxyPL, logProcessing, 3, "Create imagecare line, qty =" + invInCirc);
			// create imagecare lines 
			lastLineNumber = createInsuranceLine_PricePerCustomer(proxyPL, invInCirc,
					customer, invoiceHeader, specialCharges, custSpecChargeAmounts,
					lastLineNumber, plpc);
		}
		
		return lastLineNumber;
	}

	/**
	 * Returns the number of the last inserted invoice line
	 * 
	 * @throws ServerArchipelException Exception in ABS server
	 */
	private int processProductListPerCustomer(ProxyCallbackProgressListener proxyPL, Customer customer,
			InvoiceHeader invoiceHeader, int lastLineNumber, ProductListPerCustomer plpc, ArrayList deliveryNotes,
			ArrayList wearerInventories, ArrayList wearerInventoriesCopyForWash, Hashtable custSpecChargeAmounts,
			ArrayList[] invLineTypeCustSpecCharges, ArrayList oldWearerInventories, boolean existsAnotherInvoice,
			ArrayList processedWearerInventories, boolean garmentRentStop,
			ArrayList processedLossWearerInventories, ArrayList deliveryScansForWash,
			ArrayList processedLossWearerInventoriesR, ArrayList processedWearerInventoriesForDeliveredQty,
			ArrayList processedLossDecreaseWearerInventories, ArrayList notInvoicedReplacingWI)
			throws ServerArchipelException {
		showDebugMessage(proxyPL, logProcessing, 3, "Process " + plpc.getProduct().getCode() + ", "
				+ plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode()
				+ ", Billing method " + plpc.getBillingMethod() + ", charge wash charges for "
				+ plpc.getDescriptionChargeWashesOnlyForCOG());

		Date startDayOfWeek = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
		Date endDayOfWeek = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());

		// Loop through delivery notes to process delivered and replaced
		// clothing, then remove them
		Hashtable htable = new Hashtable();
		int deliveredAmount = 0;
		int deliveredAmountCOG = 0;
		int deliveredAmountIncludingNoCharge = 0;

		int replaceAmount = 0;
		int replaceAmountBilled = 0;
		int replaceAmountLoss = 0;
		int replaceAmountLossBilled = 0;

		int autoReplaceAmount = 0;

		// A separate COG wash line is wanted when COG is enabled for this entry, or when COG
		// washes are not charged separately (mode 0).
		boolean createWashCOGLine = plpc.isCOGEnabled(ssCogEnabled)
				|| plpc.getChargeWashesOnlyForCOG() == 0;
		boolean createWashLOGLine = plpc.isLOGEnabled();

		int deliveredQtyPerInventory = 0;
		long prevDistribPoint = -1l;
		long prevProd = -1l;
		boolean found = false;
		java.util.Date prevDate = null;

		// Delivered quantity per inventory only applies to garments (merchandise type 2) on
		// billing method 1 that are charged per change per week.
		boolean isDeliveredQtyPerInventory = hasDeliveredQtyPerInventory
				&& plpc.getProduct().getTypeOfMerchandise() == 2
				&& plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek();
		boolean isDeliveredQtyPerInventoryUnitex = hasDeliveredQtyPerInventory
				&& plpc.getProduct().getTypeOfMerchandise() == 2
				&& plpc.getBillingMethod() == 4
				&& plpc.getChargeWashesOnlyForCOG() != 4 && !plpc.isCodeUniquely();

		// Replacement lines are extended when US delivery days are on and the handling-charge mode
		// allows it. Mode 0 always allows it, mode 1 needs the customer to be billed for linen on
		// the invoice date, and mode 2 needs this product list entry to be billed on that date.
		boolean replaceExtend = deliveryDaysUS
				&& (directInvoiceHandlingCharges == 0
						|| (directInvoiceHandlingCharges == 1
								&& invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate()))
						|| (directInvoiceHandlingCharges == 2
								&& plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())));

		Hashtable delAmountsPerScheme = new Hashtable();
		PackingNote deliveryNote;
		if (deliveryNotes != null) {
			for (Iterator it = deliveryNotes.iterator(); it.hasNext();) {
				deliveryNote = (PackingNote) it.next();

				ArrayList deliveryNoteLines = deliveryNote.getAllPackingNoteLines();
				if (deliveryNoteLines != null) {
					for (Iterator itDelNoteLines = deliveryNoteLines.iterator(); itDelNoteLines.hasNext();) {
						PackingNoteLine delNoteLine = (PackingNoteLine) itDelNoteLines.next();
						if (!lineBelongToPLPC(plpc, delNoteLine.getProduct(), delNoteLine.getSizeDefinition(),
								delNoteLine.getFinishingMethod())) {
							continue;
						}

						AbstractInvoiceGenerator_OldMechanism.YearWeek yw = new AbstractInvoiceGenerator_OldMechanism.YearWeek(
								deliveryNote.getDeliveryDate());

						// For this company with deliver-replace quantity, the delivered amount on
						// the note line is reduced by the replacement quantity. This changes the
						// line object itself, so any later reader of the same line sees the
						// reduced value.
						if (plpc.isDeliverReplaceQty() && forCompanyPCO) {
							delNoteLine.setDeliveredAmount(
									delNoteLine.getDeliveredAmount() - delNoteLine.getReplacementQty());
						}

						// With billing method 4, COG wash mode 4 and note origin 4, the line
						// counts as a sale. It is dropped from the note without being added to any
						// total.
						if (plpc.getBillingMethod() == 4
								&& plpc.getChargeWashesOnlyForCOG() == 4
								&& deliveryNote.getOrigin() == 4) {
							showDebugMessage(proxyPL, logProcessing, 5,
									"Removing line as Sales : DelivNote=" + deliveryNote.getNoteNumber() + ", DelAmt="
											+ delNoteLine.getDeliveredAmount() + ", ReplAmt="
											+ delNoteLine.getReplacementQty()
											+ ", AutoReplAmt=" + delNoteLine.getAutoReplacementQty()
											+ (createWashCOGLine
													? ", DelAmtCOG=" + delNoteLine.getDeliveredCogQty()
															+ ", NoChargeFirstIssueCOG="
															+ delNoteLine.getNoChargeFirstIssueCog()
													: " "));
							itDelNoteLines.remove();
							continue;
						}

						// Billable delivered quantity is the delivered amount minus every
						// no-charge part. For example, 20 delivered with 3 free first issue and 2
						// free pool delivery gives 15.
						int deliveredAmt = delNoteLine.getDeliveredAmount() - delNoteLine.getNoChargeFirstIssue()
								- delNoteLine.getNoChargeActiveSeason() - delNoteLine.getNoChargeFirstIssueCog()
								- delNoteLine.getNoChargeGDDeliveryForPool()
								- delNoteLine.getNoChargeGDDeliveryForPoolCOG();

						// When a COG line is made, COG pieces move out of the normal quantity into
						// their own total. The COG no-charge parts subtracted above are added back
						// so they are not taken off twice. For example, 15 billable with 5 COG
						// delivered, 1 of them free first issue, leaves 15 - 5 + 1 = 11 normal and
						// 4 COG.
						if (createWashCOGLine) {
							deliveredAmt = deliveredAmt - delNoteLine.getDeliveredCogQty()
									+ delNoteLine.getNoChargeFirstIssueCog()
									+ delNoteLine.getNoChargeGDDeliveryForPoolCOG();
							deliveredAmountCOG += delNoteLine.getDeliveredCogQty()
									- delNoteLine.getNoChargeFirstIssueCog()
									- delNoteLine.getNoChargeGDDeliveryForPoolCOG();
						}

						// Per-week totals keyed by year and week. They are used later to cap the
						// free-of-charge quantity once per week.
						if (htable.containsKey(yw)) {
							Integer amount = (Integer) htable.get(yw);
							htable.put(yw, Integer.valueOf(amount.intValue() + deliveredAmt));
						} else {
							htable.put(yw, Integer.valueOf(deliveredAmt));
						}

						// Delivered quantities per delivery scheme come from the
						// straight-even-exchange scheme lines or from the non-SEE lines, depending
						// on the entry. They feed the delivered amount for rent per price.
						if (plpc.isStraightEvenExchange()) {
							if (delNoteLine.getAllDeliverySchemes() != null) {
								for (Iterator itSchemes = delNoteLine.getAllDeliverySchemes().iterator(); itSchemes
										.hasNext();) {
									PackingNoteLinePerDelScheme pnlds = (PackingNoteLinePerDelScheme) itSchemes.next();
									if (delAmountsPerScheme.containsKey(pnlds.getDeliveryScheme())) {
										Integer amount = (Integer) delAmountsPerScheme.get(pnlds.getDeliveryScheme());
										delAmountsPerScheme.put(pnlds.getDeliveryScheme(),
												Integer.valueOf(amount.intValue() + pnlds.getDeliveredQty()));
									} else {
										delAmountsPerScheme.put(pnlds.getDeliveryScheme(),
												Integer.valueOf(pnlds.getDeliveredQty()));
									}
								}
							}
						} else {
							if (delNoteLine.getAllDeliverySchemesNonSee() != null) {
								for (Iterator itSchemes = delNoteLine.getAllDeliverySchemesNonSee()
										.iterator(); itSchemes.hasNext();) {
									PnLinePerDelSchemeNonSee pnldsNonSee = (PnLinePerDelSchemeNonSee) itSchemes.next();
									if (delAmountsPerScheme.containsKey(pnldsNonSee.getDeliveryScheme())) {
										Integer amount = (Integer) delAmountsPerScheme
												.get(pnldsNonSee.getDeliveryScheme());
										delAmountsPerScheme.put(pnldsNonSee.getDeliveryScheme(),
												Integer.valueOf(amount.intValue() + pnldsNonSee.getDeliveredQty()));
									} else {
										delAmountsPerScheme.put(pnldsNonSee.getDeliveryScheme(),
												Integer.valueOf(pnldsNonSee.getDeliveredQty()));
									}
								}
							}
						}
						deliveredAmount += deliveredAmt;
						replaceAmount += delNoteLine.getReplacementQty();
						replaceAmountLoss += delNoteLine.getReplacementLossQty();

						// For auto replacement methods 2 and 3, the quantity is counted only once
						// per delivery date and distribution point. A line is counted when the
						// date and the distribution point both differ from the previous note, when
						// the date is the same but the point differs, when the point is the same
						// but the date differs, or when nothing has been counted yet. This relies on the notes arriving ordered by date and
						// point. Because prevDate and prevDistribPoint are only updated after each
						// whole note, the comparison always uses the previous note, not the
						// previous line.
						if (plpc.getSrcMethod() == 2
								|| plpc.getSrcMethod() == 3) {
							if (prevDistribPoint != deliveryNote.getDistributionPoint().getID()
									&& ABSUtil.compareSQLDates(prevDate, deliveryNote
											.getDeliveryDate()) != 0
									|| (prevDate != null && ABSUtil
											.compareSQLDates(prevDate,
													deliveryNote.getDeliveryDate()) == 0
											&& prevDistribPoint != -1
											&& prevDistribPoint != deliveryNote
													.getDistributionPoint()
													.getID())
									|| (prevDate != null && prevDistribPoint == deliveryNote.getDistributionPoint().getID()
											&& ABSUtil.compareSQLDates(prevDate, deliveryNote.getDeliveryDate()) != 0)
									|| found == false) {
								autoReplaceAmount += delNoteLine.getAutoReplacementQty();
								found = true;
							}
						} else {
							autoReplaceAmount += delNoteLine.getAutoReplacementQty();
						}
						deliveredAmountIncludingNoCharge += delNoteLine.getDeliveredAmount();
						showDebugMessage(proxyPL, logProcessing, 5, "DelivNote=" + deliveryNote.getNoteNumber() + ", DelAmt="
								+ deliveredAmt + ", DelAmtNoCharge="
								+ (delNoteLine.getDeliveredAmount() - deliveredAmt) + ", ReplAmt="
								+ delNoteLine.getReplacementQty() + ", AutoReplAmt="
								+ delNoteLine.getAutoReplacementQty()
								+ (createWashCOGLine
										? ", DelAmtCOG=" + delNoteLine.getDeliveredCogQty()
												+ ", NoChargeFirstIssueCOG=" + delNoteLine.getNoChargeFirstIssueCog()
										: " "));
						// Processed lines are removed from the shared note, so a later product
						// list entry never counts them again.
						itDelNoteLines.remove();
					}
				}
				// Tracked for the once-per-date-and-point auto replacement rule above.
				prevDistribPoint = deliveryNote.getDistributionPoint().getID();
				prevDate = deliveryNote.getDeliveryDate();
			}
		}

		// Delivered quantity per inventory
		if (isDeliveredQtyPerInventory && wearerInventories != null) {
			for (Iterator it = wearerInventories.iterator(); it.hasNext();) {
				WearerInventory wi = (WearerInventory) it.next();
				// Counts only the wearer inventories that are in circulation. The AUS exception
				// also counts them for billing method 3 with inventory billing type 2.
				if (lineBelongToPLPC(plpc, wi.getProduct(), wi.getSizeDefinition(), wi.getFinishingMethod())
						&& (wi.getCircInventory() != 0
								|| (isAUS && plpc.getBillingMethod() == 3
										&& plpc.getInventoryBillingType() == 2))) {
					deliveredQtyPerInventory = deliveredQtyPerInventory + wi.getDeliveredQtyPerInventory();
				}
			}
		}

		// When the free quantity frequency is 0, the free allowance applies per week and is capped
		// by that week's delivery. For example, an allowance of 5 with weeks of 3 and 8 frees 3 +
		// 5 = 8. For any other frequency the allowance is subtracted once, in full.
		int amountToMinus = 0;
		if (plpc.getFreeQtyFrequency() == 0) {
			for (Iterator itAmounts = htable.values().iterator(); itAmounts.hasNext();) {
				Integer amount = (Integer) itAmounts.next();
				amountToMinus += Math.min(amount.intValue(), plpc.getQtyFreeOfCharge());
			}
		} else {
			amountToMinus = plpc.getQtyFreeOfCharge();
		}

		showDebugMessage(proxyPL, logProcessing, 4, "DelAmt=" + deliveredAmount + ", DelAmtNoCharge="
				+ (deliveredAmountIncludingNoCharge - deliveredAmount) + ", ReplAmt="
				+ replaceAmount + ", ReplAmtLoss=" + replaceAmountLoss + ", AutoReplAmt="
				+ autoReplaceAmount + ", Free Of Charge from plpc=" + amountToMinus
				+ (createWashCOGLine ? ", DelAmtCOG excludingNoChargeFirstIssueCOG=" + deliveredAmountCOG : " "));

		boolean parentExtend = false;
		TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());

		int replaceLineNumber = 0;

		ArrayList specialCharges = getApplicableCharges(customer, pdProductFinishingMethod
				.loadRelatedSpecialCharges(plpc.getProduct().getID(), plpc.getFinishingMethod().getID(), 0,
						specialChargeDelPerPieceRent));

		boolean rentCreated = false;

		boolean firstLineExtend = true;

		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate Rent records
		 *
		 */
		showDebugMessage(proxyPL, logProcessing, 4,
				"Plpc is delivered on invoicedate : " + plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate()));
		// Rent is skipped when another invoice already exists. For this company (forCompanyARW) it
		// is also skipped unless the entry is delivered on the invoice date.
		if (isInvoiceLineTypeDefined(1)
				&& plpc.shouldInvoice(1, customer.getGarmentRentSpecification())
				&& ((!forCompanyARW) || plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate()))
				&& ((!existsAnotherInvoice))) {
			if (plpc.getProduct().getTypeOfMerchandise() == 1 || (plpc
					.getProduct().getTypeOfMerchandise() == 2
					&& plpc.getBillingMethod() == 2)) {
				int billQuantity = 0;
				double price = plpc.getCurrentPriceValue(2);
				double discount = plpc.getCurrentDiscountValue(2);
				boolean bExtend = true;

				ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(),
						invoiceHeader.getInvoiceDate(), invoiceHeader.getInvoiceDate());


				SoilReasonability soilResonability = pdSoilTicketLine.getSoilReasonability(
						session.getCurrentBusinessUnit().getID(), customer.getID(), plpc.getProduct().getID(),
						plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate()));

				String delSchemeCode = null;

				if (plpc.getBillingMethod() == 1) {
					showDebugMessage(proxyPL, logProcessing, 4, "standardDeliveryLines="
							+ (standardDeliveryLines == null ? 0 : standardDeliveryLines.size()));
					if (plpc.isRentPriceFrequency()) {
						showDebugMessage(proxyPL, logProcessing, 4, "Rent price frequency");

						// With rent price frequency, the standard delivery lines are grouped by
						// the changes-per-week price of their scheme frequency. A price that is
						// not found is keyed as -999. The price is looked up again only when the
						// frequency changes, so lines of the same price group together only if
						// lines with equal frequency are next to each other.
						Hashtable sdlPerPrice = new Hashtable();
						if (standardDeliveryLines != null && standardDeliveryLines.size() != 0) {
							int frequency = -1;
							ArrayList currentList = null;
							for (Iterator it = standardDeliveryLines.iterator(); it
									.hasNext();) {
								StandardDeliveryLine sdl = (StandardDeliveryLine) it
										.next();
								// skip standard delivery lines without
								// delivery scheme or which don't need to produce rent
								if (sdl.getDeliveryScheme() == null || !shouldBillRentFromSDL(sdl,
										invoiceHeader.getInvoiceDate(), false, true)) {
									continue;
								}

								if (frequency == -1 || frequency != sdl
										.getDeliveryScheme().getFrequency()) {
									frequency = sdl.getDeliveryScheme().getFrequency();
									GenericPrice gPrice = pdPrices
											.findChangesPerWeekPrice(plpc.getRentType(hasUnderUse),
													frequency, invoiceHeader.getCustomer().getID(),
													sdl.getProductListPerDistrPoint().getProduct().getID(),
													sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
													sdl.getProductListPerDistrPoint().getFinishingMethod().getID(),
													invoiceHeader.getEndDate());
									Double dprice = gPrice == null ? Double.valueOf(-999d)
											: Double.valueOf(gPrice.getPrice());
									currentList = (ArrayList) sdlPerPrice.get(dprice);
									if (currentList == null) {
										currentList = new ArrayList();
									}
									sdlPerPrice.put(dprice, currentList);
									showDebugMessage(proxyPL, logProcessing, 4,
											"Frequency=" + frequency + ", Price=" + dprice);
								}
								currentList.add(sdl);
							}

							Enumeration enumIter = sdlPerPrice.keys();
							// Reset here because it is recomputed for each price group.
							deliveredAmountIncludingNoCharge = 0;
							while (enumIter.hasMoreElements()) {
								Double dprice = (Double) enumIter.nextElement();
								price = dprice == null ? -999d : dprice.doubleValue();
								deliveredAmountIncludingNoCharge = calculateDeliveredAmount(
										(ArrayList) sdlPerPrice.get(dprice),
										delAmountsPerScheme);
								billQuantity = calculateRentQtyFromSDL(invoiceHeader.getInvoiceDate(),
										(ArrayList) sdlPerPrice.get(dprice));
								delSchemeCode = calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(),
										(ArrayList) sdlPerPrice.get(dprice));

								bExtend = deliveryDaysUS ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())
										: (customer.getPaymentMethod() == 1);
								if (bExtend) {
									bExtend = isDelivered(invoiceHeader.getInvoiceDate(),
											(ArrayList) sdlPerPrice.get(dprice));
								}

								// Every price group except the last gets its own rent line here.
								// The values of the last group stay in price, billQuantity,
								// bExtend and delSchemeCode and are written by the common rent
								// line further down.
								if (enumIter.hasMoreElements()) {
									if (!checkInvoiceLineData(proxyPL, plpc.getProduct(),
											plpc.getSizeDefinition(), plpc.getFinishingMethod(), price,
											billQuantity, "Rent", customer.getNumber())) {
										continue;
									}
									InvoiceLineProduct invoiceLine = createProductInvoiceLine(proxyPL,
											invoiceLineTypes[1], invoiceHeader,
											plpc.getProduct(), plpc.getSizeDefinition(),
											plpc.getFinishingMethod(), plpc.getCustomCode(),
											plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price,
											discount,
											(bExtend && firstLineExtend) || plpc.isStraightEvenExchange()
													? deliveredAmountIncludingNoCharge
													: deliveredAmount,
											billQuantity, plpc.getInventoryInCirc(), bExtend, taxGroup,
											null,
											PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[1]),
											custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
										plpc.getProcessBU_ID(), plpc);
									if (bExtend) {
										firstLineExtend = false;
									}

									lastLineNumber++;
									invoiceLine.setLineNumber(lastLineNumber);
									invoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
									invoiceLine.setDeliverySchemeCode(delSchemeCode);

									if (soilResonability != null) {
										invoiceLine.setSoil1(soilResonability.getCurrentQty());
										invoiceLine.setSoil2(soilResonability.getPickupQty1());
										invoiceLine.setSoilAverage(soilResonability.getSoilAverage());
									}
									invoiceHeader.getInvoiceLines().add(invoiceLine);

									// Auto replacement method 4 adds a linked line right after an
									// extended rent line. The line is filled from the rent line's
									// product, size and finishing method, which is why the PLPC is
									// set on the rent line first.
									if (plpc.getSrcMethod() == 4 && invoiceLine.isExtend()) {
										// Additional auto replacement line linked to the rent line

										InvoiceLineProduct autoReplacementInvoiceLine = new InvoiceLineProduct();
										invoiceLine.setPLPC(plpc);
										billingService.fillPSFMInfoForInvoiceLine(invoiceLine, autoReplacementInvoiceLine);

										lastLineNumber++;
										autoReplacementInvoiceLine.setLineNumber(lastLineNumber);
										autoReplacementInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);
										addSpecialChargesToInvLine(autoReplacementInvoiceLine,
												PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[8]), custSpecChargeAmounts);
										invoiceHeader.getInvoiceLines().add(autoReplacementInvoiceLine);
									}
								}
							}
						}
					} else {
						showDebugMessage(proxyPL, logProcessing, 4, "Rent price normal");
						billQuantity = calculateRentQtyFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
						bExtend = isDelivered(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
						delSchemeCode = calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
					}

					// Budget protection
					if (plpc.getProduct().getTypeOfMerchandise() == 1
							&& customer.getCustomerBudgetProtection() != null
							&& customer.getCustomerBudgetProtection()
									.getMaterialMaintenacePercentage() > 0.0
							&& plpc.getPlpcBudgetProtection() != null
							&& (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999.0
									|| plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() > 0.0)
							&& billQuantity != 0) {
						lastLineNumber = createBudgetProtectionLine(proxyPL, billQuantity, customer, invoiceHeader,
								specialCharges, custSpecChargeAmounts, lastLineNumber, plpc, 0);
					}
				} else if (plpc.getBillingMethod() == 2) {

					// The SRC rent setting with deliver-replace quantity: auto replacements are
					// billed separately, so they are taken out of the delivered amount before the
					// minimum check.
					if (hasSRCRENT && plpc.getSrcMethod() > 0 && plpc
							.isDeliverReplaceQty()) {
						deliveredAmount -= autoReplaceAmount;
					}

					delSchemeCode = calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
					showDebugMessage(proxyPL, logProcessing, 4, "Rent based on min");
					showDebugMessage(proxyPL, logProcessing, 4, "standardDeliveryLines="
							+ (standardDeliveryLines == null ? 0 : standardDeliveryLines.size()));

					boolean billDeliveredAmt_YN = false;
					bExtend = true;
					// Decides whether the minimum rent applies today. Frequency 1 is the last
					// delivery of the week, 2 is a delivery week of the scheme, 4 is a delivery
					// day with more delivered than auto replaced, and 5 is a delivery day, falling
					// back to 4 when no scheme is set.
					switch (plpc.getMinFrequency()) {
						case 1 :
							billDeliveredAmt_YN = plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate())
									&& plpc.isDateLastDeliveryOfWeek(invoiceHeader.getInvoiceDate());
							break;
						case 2 :
							billDeliveredAmt_YN = plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate());
							int year = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
							int week = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());
							if (plpc.getDeeDeliveryScheme() != null) {
								billDeliveredAmt_YN = DeliverySchemeProcedures.isWeekDeliveryWeek(year, week,
										plpc.getDeeDeliveryScheme().getFrequency(),
										plpc.getDeeDeliveryScheme().getOffsetWeek());
							}
							break;
						case 4 :
							billDeliveredAmt_YN = plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate())
									&& deliveredAmount > autoReplaceAmount;
							break;
						case 5 :

							billDeliveredAmt_YN = plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate());
							if (plpc.getDeeDeliveryScheme() == null) {
								showWarningMessage(proxyPL, logProcessing, "Customer "
										+ customer.getNumber() + ": No delivery scheme is set in product list per customer for product"
										+ plpc.getProduct().getCode() + ", size "
										+ plpc.getSizeDefinition().getCode() + ", finishing method "
										+ plpc.getFinishingMethod().getCode() + "!");
								// This changes the entry itself, so the frequency-4 rules further
								// down apply to it as well.
								plpc.setMinFrequency(4);
								billDeliveredAmt_YN = billDeliveredAmt_YN
										&& deliveredAmount > autoReplaceAmount;
							}
							break;
						default :
							break;
					}

					if (billDeliveredAmt_YN) {
						// For weekly minimums, rent already billed earlier this week is subtracted
						// from the minimum, so the week as a whole reaches the minimum only once.
						// A negative history counts as 0.
						int alreadyBilledAmount = plpc.getMinFrequency() == 1
								? pdInvoiceLine.getBilledAmountRentGenerated(customer.getID(),
										plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), startDayOfWeek, endDayOfWeek, true)
								: 0;
						if (alreadyBilledAmount < 0) {
							alreadyBilledAmount = 0;
						}
						showDebugMessage(proxyPL, logProcessing, 4, "Already billed " + alreadyBilledAmount
								+ " in " + startDayOfWeek + "/" + endDayOfWeek);

						int minQuantity = plpc.getMinQuantityToInvoice();
						// With charge replacement mode 2, auto replacements that will not get
						// their own priced line are folded into the minimum quantity.
						if (chargeReplacement == 2
								&& (plpc.isPriceZero(3)
										|| !isInvoiceLineTypeDefined(8)
										|| !plpc.shouldInvoice(8, 0)
										|| plpc.getProduct()
												.getTypeOfMerchandise() != 1)) {
							// Minimum rent includes the auto replacement quantity

							minQuantity += autoReplaceAmount;

							if (plpc.getMinFrequency() != 4) {
								// charging replacement expects minimum frequency 4
								showWarningMessage(proxyPL, logProcessing, "Customer "
										+ customer.getNumber() + ": Charge replacement system setting is on, but min frequency is "
										+ plpc.getMinFrequency());
							}
						}

						if (deliveryDaysUS && plpc.getMinFrequency() == 1) {
							if (plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
								// Add the rent generated earlier in the week
								deliveredAmount += pdInvoiceLine.getBilledAmountRentGenerated(customer.getID(),
										plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), startDayOfWeek, endDayOfWeek, false);
							}
						}

						// Bills the larger of the remaining minimum and the actual delivery. For
						// example, a minimum of 50 with 30 already billed and 12 delivered bills
						// 20.
						billQuantity = Math.max(minQuantity - alreadyBilledAmount, deliveredAmount);

						// Frequency 4 bills nothing when nothing net was delivered, even if a
						// minimum is set.
						if (plpc.getMinFrequency() == 4 && deliveredAmount <= 0) {
							billQuantity = 0;
						}

						if (plpc.getMinFrequency() == 5) {
							int year = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
							int week = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());
							boolean isWeekDeliveryWeek = DeliverySchemeProcedures.isWeekDeliveryWeek(year, week,
									plpc.getDeeDeliveryScheme().getFrequency(),
									plpc.getDeeDeliveryScheme().getOffsetWeek());
							if (!isWeekDeliveryWeek) {
								billQuantity = 0;
								bExtend = false;
							} else { // Normal Scheme. If no deliveries -> no
										// rent
								if (deliveryDaysUS) {
									if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
										billQuantity = 0;
										bExtend = false;
									}
								} else {
									int day = ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate());
									boolean isCustDelivered = pdCustomerDeliveryScheme.isCustomerDeliveredOnDay(
											invoiceHeader.getCustomer()
													.getID(),
											plpc.getDeeDeliveryScheme()
													.getID(),
											plpc.getProduct()
													.getTypeOfMerchandise(),
											day);
									if (!isCustDelivered) {
										billQuantity = 0;
										bExtend = false;
									}
								}
							}
						}
					} else {
						billQuantity = deliveredAmount;
					}
					// This overrides the minimum calculation entirely: only deliveries beyond auto
					// replacements are billed.
					if (plpc.isAutoReplacementDifference()) {
						billQuantity = deliveredAmount - autoReplaceAmount;
					}
					// Check temporary stop
					boolean tempDelStopDefined = false;
					// A temporary delivery stop for rent sets both rent and auto replacement to
					// zero for this entry.
					if (bm2TemporaryStopRentSetting == 1 && deliveryDaysUS) {
						tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(
								customer.getID(), plpc.getProduct().getID(),
								plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), -1L,
								invoiceHeader.getInvoiceDate());
						if (tempDelStopDefined) {
							billQuantity = 0;
							autoReplaceAmount = 0;
						}
					}
				} else if (plpc.getBillingMethod() == 3) {
					delSchemeCode = calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
					// On-site inventory quantity
					if (plpc.getInventoryBillingType() == 3) {
						if (recOnSiteInventory) {
							billQuantity = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpc.getID(),
									invoiceHeader.getInvoiceDate());
						} else {
							showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "
									+ invoiceHeader.getCustomer().getNumber()
									+ ": On-Site Inventory Only for Product" + " " + plpc.getProduct().getCode()
									+ ", " + " " + "Size" + " "
									+ plpc.getSizeDefinition().getCode() + ", "
									+ " " + "Finishing Method" + " "
									+ plpc.getFinishingMethod().getCode());
						}
					} else {
						billQuantity = plpc.getInventoryInCirc();
					}
				}

				// Auto replacement quantity charged as rent
				if (plpc.getProduct().getTypeOfMerchandise() == 1 && hasSRCRENT
						&& plpc.getSrcMethod() != 0 && plpc.getSrcChargeRent() == 1 && plpc
								.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
					billQuantity += autoReplaceAmount;
					boolean tempDelStopDefined = false;
					if (bm2TemporaryStopRentSetting == 1 && deliveryDaysUS) {
						tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(
								customer.getID(), plpc.getProduct().getID(),
								plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), -1L,
								invoiceHeader.getInvoiceDate());
						if (tempDelStopDefined) {
							billQuantity = 0;
							autoReplaceAmount = 0;
						}
					}
				}

				if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), price, billQuantity, "Rent",
						invoiceHeader.getCustomer().getNumber())) {
					// use extend according to current payment method
					boolean extend = deliveryDaysUS ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())
							: (customer.getPaymentMethod() == 1);
					// Extend follows the payment method or billing day, but for billing method 1,
					// and for billing method 2 with frequency 5, the delivery-scheme result may
					// still turn it off.
					if (plpc.getBillingMethod() == 1 && extend
							|| (plpc.getBillingMethod() == 2 && plpc
									.getMinFrequency() == 5
									&& extend)) {
						// use extend according to delivery scheme
						extend = bExtend;
					}

					InvoiceLineProduct rentInvoiceLine = createProductInvoiceLine(proxyPL,
							invoiceLineTypes[1], invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
							plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							price, discount,
							plpc.getBillingMethod() == 2
									&& plpc.isAutoReplacementDifference()
											? billQuantity
											: ((bExtend && firstLineExtend) || plpc.isStraightEvenExchange()
													? deliveredAmountIncludingNoCharge
													: 0),
							billQuantity, plpc.getInventoryInCirc(), extend, taxGroup, null,
							PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[1]),
							custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
							plpc.getProcessBU_ID(), plpc);

					lastLineNumber++;
					rentInvoiceLine.setLineNumber(lastLineNumber);
					rentInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
					rentInvoiceLine.setDeliverySchemeCode(delSchemeCode);

					if (plpc.getBillingMethod() == 2) {
						rentInvoiceLine.setMinQuantity(plpc.getMinimumQuantity());
						rentInvoiceLine.setMinPercentage(plpc.getMinimumTurnAround());
					}

					if (soilResonability != null) {
						rentInvoiceLine.setSoil1(soilResonability.getCurrentQty());
						rentInvoiceLine.setSoil2(soilResonability.getPickupQty1());
						rentInvoiceLine.setSoilAverage(soilResonability.getSoilAverage());
					}
					// Replacement and auto replacement lines reuse this line number, so they
					// appear grouped with their parent rent line.
					replaceLineNumber = lastLineNumber;

					invoiceHeader.getInvoiceLines().add(rentInvoiceLine);
					rentCreated = true;

					// Replacement lines take over the extend flag of their parent line.
					parentExtend = rentInvoiceLine.isExtend();

					if (plpc.getSrcMethod() == 4 && rentInvoiceLine.isExtend()) {
						// Additional auto replacement line linked to the rent line

						InvoiceLineProduct autoReplacementInvoiceLine = new InvoiceLineProduct();
						rentInvoiceLine.setPLPC(plpc);
						billingService.fillPSFMInfoForInvoiceLine(rentInvoiceLine, autoReplacementInvoiceLine);

						lastLineNumber++;
						autoReplacementInvoiceLine.setLineNumber(lastLineNumber);
						autoReplacementInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);
						addSpecialChargesToInvLine(autoReplacementInvoiceLine,
								PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[8]), custSpecChargeAmounts);
						invoiceHeader.getInvoiceLines().add(autoReplacementInvoiceLine);
					}

				}
			} else if (plpc.getProduct().getTypeOfMerchandise() == 2 && plpc.getBillingMethod() == 3
					&& plpc.getInventoryBillingType() == 3) {
				// Garment rent based on on-site inventory
				if (recOnSiteInventory) {
					SoilReasonability soilResonability = pdSoilTicketLine.getSoilReasonability(
							session.getCurrentBusinessUnit().getID(), customer.getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
							ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate()));
					int billQuantity = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpc.getID(),
							invoiceHeader.getInvoiceDate());
					double price = plpc.getCurrentPriceValue(2);
					double discount = plpc.getCurrentDiscountValue(2);
					boolean bExtend = true;

					if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
							plpc.getFinishingMethod(), price, billQuantity, "Rent", customer.getNumber())) {
						// use extend according to current payment method
						boolean extend = deliveryDaysUS ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())
								: (customer.getPaymentMethod() == 1);
						if (plpc.getBillingMethod() == 1 && extend) {
							extend = bExtend;
						}

						InvoiceLineProduct rentInvoiceLine = createProductInvoiceLine(proxyPL,
								invoiceLineTypes[1], invoiceHeader, plpc.getProduct(),
								plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
								plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
								price, discount,
								isDeliveredQtyPerInventory ? deliveredQtyPerInventory
										: deliveredAmountIncludingNoCharge,
								billQuantity, plpc.getInventoryInCirc(), extend, taxGroup, null,
								PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[1]),
								custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
								plpc.getProcessBU_ID(), plpc);

						lastLineNumber++;
						rentInvoiceLine.setLineNumber(lastLineNumber);
						rentInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

						if (plpc.getBillingMethod() == 2) {
							rentInvoiceLine.setMinQuantity(plpc.getMinimumQuantity());
							rentInvoiceLine.setMinPercentage(plpc.getMinimumTurnAround());
						}

						if (soilResonability != null) {
							rentInvoiceLine.setSoil1(soilResonability.getCurrentQty());
							rentInvoiceLine.setSoil2(soilResonability.getPickupQty1());
							rentInvoiceLine.setSoilAverage(soilResonability.getSoilAverage());
						}
						replaceLineNumber = lastLineNumber;

						invoiceHeader.getInvoiceLines().add(rentInvoiceLine);
						rentCreated = true;

						parentExtend = rentInvoiceLine.isExtend();

						if (isDeliveredQtyPerInventory) {
							processedWearerInventoriesForDeliveredQty.addAll(wearerInventories);
						}

						if (plpc.getSrcMethod() == 4 && rentInvoiceLine.isExtend()) {
							// Additional auto replacement line linked to the rent line

							InvoiceLineProduct autoReplacementInvoiceLine = new InvoiceLineProduct();
							rentInvoiceLine.setPLPC(plpc);
							billingService.fillPSFMInfoForInvoiceLine(rentInvoiceLine, autoReplacementInvoiceLine);

							lastLineNumber++;
							autoReplacementInvoiceLine.setLineNumber(lastLineNumber);
							autoReplacementInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);
							addSpecialChargesToInvLine(autoReplacementInvoiceLine,
									PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[8]), custSpecChargeAmounts);
							invoiceHeader.getInvoiceLines().add(autoReplacementInvoiceLine);
						}
					}
				} else {
					showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "
							+ invoiceHeader.getCustomer().getNumber()
							+ ": On-Site Inventory Only for Product" + " " + plpc.getProduct().getCode()
							+ ", " + " " + "Size" + " "
							+ plpc.getSizeDefinition().getCode() + ", "
							+ " " + "Finishing Method" + " "
							+ plpc.getFinishingMethod().getCode());
				}
			} else if (plpc.getProduct().getTypeOfMerchandise() == 2 && !garmentRentStop
					&& plpc.getBillingMethod() != 2) {
				// If garment, loop through wearer inventories
				lastLineNumber = createGarmentRentInvLinesPerPLPC(proxyPL, customer, invoiceHeader, plpc,
						wearerInventories, taxGroup,
						PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[1]), custSpecChargeAmounts,
						lastLineNumber, processedWearerInventories, deliveryNotes, isDeliveredQtyPerInventory,
						processedWearerInventoriesForDeliveredQty, notInvoicedReplacingWI);
			}
		}
		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate Wash records
		 *
		 */
		if (isInvoiceLineTypeDefined(2) && plpc.shouldInvoice(2, 0)) {
			showDebugMessage(proxyPL, logProcessing, 4, "Wash");

			double price = 0.0;
			GenericWashPrice gwpCOG = null;
			GenericWashPrice gwp = null;
			// Price usage 1 selects wash price kind 4. Otherwise kind 1 is the normal wash price
			// and kind 2 the COG price, used for COG modes 1 and 3.
			gwp = pdPrices.findWashPrice(
					plpc.getPriceUsage() == 1 ? 4
							: 1,
					invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
					plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
					invoiceHeader.getInvoiceDate(), plpc.getID());

			if (plpc.getChargeWashesOnlyForCOG() == 1
					|| plpc.getChargeWashesOnlyForCOG() == 3) {
				gwpCOG = pdPrices.findWashPrice(
						plpc.getPriceUsage() == 1 ? 4
								: 2,
						invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
						plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						invoiceHeader.getInvoiceDate(), plpc.getID());
			}

			if (plpc.getChargeWashesOnlyForCOG() == 0) {
				gwpCOG = gwp;
			}

			price = (gwp == null ? -999.0 : gwp.getPrice());

			// When no COG price is found, the lookup is retried with the extra flag set, only for
			// modes 0 and 1.
			if (gwpCOG == null) {
				if (plpc.getChargeWashesOnlyForCOG() == 0) {
					gwpCOG = pdPrices.findWashPrice(
							plpc.getPriceUsage() == 1 ? 4
									: 1,
							invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
							invoiceHeader.getInvoiceDate(), true, plpc.getID());
				}

				if (plpc.getChargeWashesOnlyForCOG() == 1) {
					gwpCOG = pdPrices.findWashPrice(
							plpc.getPriceUsage() == 1 ? 4
									: 2,
							invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
							invoiceHeader.getInvoiceDate(), true, plpc.getID());
				}
			}
			double discount = plpc.getCurrentDiscountValue(1);

			if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
					plpc.getFinishingMethod(),
					(createWashLOGLine ? price : (gwpCOG != null ? gwpCOG.getPrice() : -999.0)),
					deliveredAmount + deliveredAmountCOG, "Wash",
					invoiceHeader.getCustomer().getNumber())) {
				showDebugMessage(proxyPL, logProcessing, 4, "checkInvoiceLineDataOK");

				if (hasModuleWashChangesPerWeek && plpc.getBillingMethod() == 5
						&& plpc.getProduct().getTypeOfMerchandise() == 2 && plpc
								.isChangesPerWeek()) {
					int prevLastLineNumber = lastLineNumber;
					lastLineNumber = createWashInvLinesForLease(proxyPL, customer, invoiceHeader, plpc,
							deliveryNotes, wearerInventoriesCopyForWash, taxGroup,
							PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
							custSpecChargeAmounts, lastLineNumber, false);
					// Lease wash lines may serve as the parent for replacements when no rent line
					// was made. The parent is the first line just added.
					if (replaceLineNumber == 0 && prevLastLineNumber != lastLineNumber) {
						replaceLineNumber = prevLastLineNumber + 1;
						parentExtend = deliveryDaysUS ? true : (customer.getPaymentMethod() == 1);
					}
				} else {

					// The free-of-charge allowance never drives the wash quantity below zero.
					int billQuantity = (deliveredAmount - amountToMinus);
					if (billQuantity < 0) {
						billQuantity = 0;
					}

					if (isDeliveredQtyPerInventoryUnitex) {

						lastLineNumber = createWashInvLinesForLease(proxyPL, customer, invoiceHeader, plpc,
								deliveryNotes, wearerInventoriesCopyForWash, taxGroup,
								PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
								custSpecChargeAmounts, lastLineNumber, true);
						processedWearerInventoriesForDeliveredQty.addAll(wearerInventoriesCopyForWash);

					} else if ((customer.getGarmentRentSpecification() == 1) && washOnWearerLevel) {
						int prevLastLineNumber = lastLineNumber;
						int checkCOG = 0;
						if (createWashCOGLine) {
							checkCOG = 1;
						}

						// For AUS, billing method 3 garments with a zero wash price get no normal
						// wash line.
						if (isAUS && plpc.getBillingMethod() == 3
								&& plpc.getProduct().getTypeOfMerchandise() == 2
								&& price == 0.0) {
							createWashLOGLine = false;
						}

						if (createWashLOGLine) {
							lastLineNumber = createWashInvLinesPerWearer(proxyPL,
									invoiceLineTypes[2], invoiceHeader, plpc, price, discount,
									deliveredAmount, billQuantity,
									deliveryDaysUS ? true : (customer
											.getPaymentMethod() == 1),
									taxGroup,
									PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
									custSpecChargeAmounts, deliveryScansForWash, lastLineNumber, checkCOG);
							if (replaceLineNumber == 0 && prevLastLineNumber != lastLineNumber) {
								replaceLineNumber = prevLastLineNumber + 1;
								parentExtend = deliveryDaysUS ? true : (customer
										.getPaymentMethod() == 1);
							}
						}

						if (createWashCOGLine) {
							checkCOG = 2;
							double priceCOG = 0.0;
							if (plpc.getChargeWashesOnlyForCOG() == 1
									|| plpc.getChargeWashesOnlyForCOG() == 3) {
								priceCOG = gwpCOG != null ? gwpCOG.getPrice() : -999.0;
							} else {
								priceCOG = gwp != null ? gwp.getPrice() : -999.0;
							}
							if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
									plpc.getFinishingMethod(), priceCOG, deliveredAmountCOG, "Wash COG",
									invoiceHeader.getCustomer().getNumber())) {
								lastLineNumber = createWashInvLinesPerWearer(proxyPL,
										invoiceLineTypes[2], invoiceHeader, plpc, priceCOG,
										discount, deliveredAmountCOG, deliveredAmountCOG,
										deliveryDaysUS ? true : (customer
												.getPaymentMethod() == 1),
										taxGroup,
										PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
										custSpecChargeAmounts, deliveryScansForWash, lastLineNumber, checkCOG);

								if (replaceLineNumber == 0 && prevLastLineNumber != lastLineNumber) {
									replaceLineNumber = prevLastLineNumber + 1;
									parentExtend = deliveryDaysUS ? true : (customer
											.getPaymentMethod() == 1);
								}
							}
						}
					} else {
						if (createWashLOGLine) {
							InvoiceLineProduct washInvoiceLine = createProductInvoiceLine(proxyPL,
									invoiceLineTypes[2], invoiceHeader, plpc.getProduct(),
									plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
									plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price,
									discount, deliveredAmount, billQuantity, 0,
									deliveryDaysUS ? true : (customer
											.getPaymentMethod() == 1),
									taxGroup, null,
									PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
									custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
							plpc.getProcessBU_ID(), plpc);

							lastLineNumber++;
							washInvoiceLine.setLineNumber(lastLineNumber);
							washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
							if (replaceLineNumber == 0) {
								replaceLineNumber = lastLineNumber;
								parentExtend = washInvoiceLine.isExtend();
							}
							invoiceHeader.getInvoiceLines().add(washInvoiceLine);
						}

						if (createWashCOGLine && deliveredAmountCOG > 0) {
							double priceCOG = (gwpCOG == null ? -999.0 : gwpCOG.getPrice());
							if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
									plpc.getFinishingMethod(), priceCOG, deliveredAmountCOG, "Wash COG",
									invoiceHeader.getCustomer().getNumber())) {
								InvoiceLineProduct washInvoiceLineCOG = createProductInvoiceLine(proxyPL,
										invoiceLineTypes[2], invoiceHeader, plpc.getProduct(),
										plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
										plpc.getCustomDescription(), plpc.getBillingMethod(),
										plpc.getSoilCountMethod(), priceCOG, discount, deliveredAmountCOG,
										deliveredAmountCOG, 0,
										deliveryDaysUS ? true : (customer
												.getPaymentMethod() == 1),
										taxGroup, null,
										PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
										custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
								plpc.getProcessBU_ID(), plpc);

								lastLineNumber++;
								washInvoiceLineCOG.setLineNumber(lastLineNumber);
								washInvoiceLineCOG.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
								washInvoiceLineCOG
										.setInvoiceLineSubType(15L);
								if (replaceLineNumber == 0) {
									replaceLineNumber = lastLineNumber;
									parentExtend = washInvoiceLineCOG.isExtend();
								}
								invoiceHeader.getInvoiceLines().add(washInvoiceLineCOG);
							}
						}
					}

					// remove processed wearer inventories of this plpc
					if (!plpc.getProduct().getCode().equals("*")) {
						if (!isDeliveredQtyPerInventoryUnitex) {
							for (Iterator itWI = wearerInventoriesCopyForWash.iterator(); itWI.hasNext();) {
								WearerInventory wi = (WearerInventory) itWI.next();
								if (lineBelongToPLPC(plpc, wi.getProduct(), wi.getSizeDefinition(),
										wi.getFinishingMethod())) {
									itWI.remove();
								}
							}
						}

						boolean isGarmentBM4 = plpc.getProduct().getTypeOfMerchandise() == 2
								&& !garmentRentStop && plpc.getBillingMethod() == 4;
						if (isGarmentBM4) {
							for (Iterator itWI = wearerInventories.iterator(); itWI.hasNext();) {
								WearerInventory wi = (WearerInventory) itWI.next();
								if (lineBelongToPLPC(plpc, wi.getProduct(), wi.getSizeDefinition(),
										wi.getFinishingMethod())) {
									itWI.remove();
								}
							}
						}
					}
				}
			}
		}

		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate SALES records
		 *
		 */
		if (isInvoiceLineTypeDefined(5)
				&& plpc.shouldInvoice(5, 0)) {
			// With handling-charge modes 1 and 2, sales are billed only on the entry's billing
			// day.
			if (deliveryDaysUS && (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2)
					&& !plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
				// Don't do anything if today is not this customers bill day
				showWarningMessage(proxyPL, logProcessing,
						"\t\tPLPC has no billing day. No SALES lines will be created!");
			} else {

				double price = plpc.getCurrentPriceValue(4);
				double discount = plpc.getCurrentDiscountValue(4);

				if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), price, deliveredAmount, "Sales",
						invoiceHeader.getCustomer().getNumber())) {
					InvoiceLineProduct salesInvoiceLine = createProductInvoiceLine(proxyPL,
							invoiceLineTypes[5], invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
							plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							price, discount, deliveredAmount, deliveredAmount, 0,
							deliveryDaysUS ? true : (customer
									.getPaymentMethod() == 1),
							taxGroup, null,
							PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[5]),
							custSpecChargeAmounts, 0.0, plpc.getProcessBU_ID(), plpc);

					lastLineNumber++;
					salesInvoiceLine.setLineNumber(lastLineNumber);
					salesInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
					invoiceHeader.getInvoiceLines().add(salesInvoiceLine);
				}
			}
		}

		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate Replace records
		 *
		 */
		if (!plpc.isPriceZero(3) && isInvoiceLineTypeDefined(7)
				&& plpc.shouldInvoice(7, 0)) {
			if (plpc.getProduct().getTypeOfMerchandise() != 1) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Replacement ignored. This is not linen. Quantity = " + replaceAmount);
			} else if (replaceLineNumber == 0) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Replacement ignored. Neither rent nor wash created.");
			} else {
				double price = plpc.getCurrentPriceValue(3);
				double discount = plpc.getCurrentDiscountValue(3);

				// On billing days, replacements generated since the last invoiced billing date are
				// added to today's quantity. The start date is the customer's date for mode 1 and
				// the entry's date for mode 2, with a 7-day fallback.
				if (deliveryDaysUS && replaceExtend && directInvoiceHandlingCharges != 0) {

					if (directInvoiceHandlingCharges == 1) {
						replaceAmountBilled = replaceAmount
								+ pdInvoiceLine.getBilledAmountReplacementGenerated(
										customer.getID(), plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), 0,
										lastCustomerInvoicedBillingDate != null ? lastCustomerInvoicedBillingDate
												: ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7),
										invoiceHeader.getInvoiceDate(), !replaceExtend);
					} else {
						Date lastInvoicedBillingDateForPLPC = pdInvoiceLine
								.getLastInvoicedBillingDateForPLPC(customer.getID(),
										plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID());

						replaceAmountBilled = replaceAmount
								+ pdInvoiceLine.getBilledAmountReplacementGenerated(
										customer.getID(), plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), 0,
										lastInvoicedBillingDateForPLPC != null ? lastInvoicedBillingDateForPLPC
												: ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7),
										invoiceHeader.getInvoiceDate(), !replaceExtend);
					}
				}

				if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), price, replaceAmount, "Replace",
						invoiceHeader.getCustomer().getNumber())) {
					// A line is made when there is either a current or an accumulated replacement
					// quantity. Billed quantity prefers the accumulated value.
					if (replaceAmountBilled != 0 || replaceAmount != 0) {
						InvoiceLineProduct replaceInvoiceLine = createProductInvoiceLine(proxyPL,
								invoiceLineTypes[7], invoiceHeader, plpc.getProduct(),
								plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
								plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
								price, discount, replaceAmount,
								replaceAmountBilled != 0 ? replaceAmountBilled : replaceAmount, 0, parentExtend,
								taxGroup, null, invLineTypeCustSpecCharges[7],
								custSpecChargeAmounts, price, plpc.getProcessBU_ID(), plpc);
						replaceInvoiceLine.setLineNumber(replaceLineNumber);
						replaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

						invoiceHeader.getInvoiceLines().add(replaceInvoiceLine);

						// Extend is set after the line is created and added, so it overrides the
						// parent extend passed to the factory.
						replaceInvoiceLine.setExtend(replaceExtend);
					}
				}
			}
		}

		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate Replace records
		 *
		 */
		if (!plpc.isPriceZero(3) && isInvoiceLineTypeDefined(7)
				&& plpc.shouldInvoice(7, 0)) {
			if (plpc.getProduct().getTypeOfMerchandise() != 1) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Replacement ignored. This is not linen. Quantity = " + replaceAmountLoss);
			} else if (replaceLineNumber == 0) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Replacement ignored. Neither rent nor wash created.");
			} else {
				double price = plpc.getCurrentPriceValue(3);
				double discount = plpc.getCurrentDiscountValue(3);

				if (deliveryDaysUS && replaceExtend && directInvoiceHandlingCharges != 0) {
					if (directInvoiceHandlingCharges == 1) {
						replaceAmountLossBilled = replaceAmountLoss
								+ pdInvoiceLine.getBilledAmountReplacementGenerated(
										customer.getID(), plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), 1,
										lastCustomerInvoicedBillingDate != null ? lastCustomerInvoicedBillingDate
												: ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7),
										invoiceHeader.getInvoiceDate(), !replaceExtend);
					} else {
						Date lastInvoicedBillingDateForPLPC = pdInvoiceLine
								.getLastInvoicedBillingDateForPLPC(customer.getID(),
										plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID());

						replaceAmountLossBilled = replaceAmountLoss
								+ pdInvoiceLine.getBilledAmountReplacementGenerated(
										customer.getID(), plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), 1,
										lastInvoicedBillingDateForPLPC != null ? lastInvoicedBillingDateForPLPC
												: ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7),
										invoiceHeader.getInvoiceDate(), !replaceExtend);
					}
				}

				if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), price, replaceAmountLoss, "Replace",
						invoiceHeader.getCustomer().getNumber())) {
					if (replaceAmountLoss != 0 || replaceAmountLossBilled != 0) {
						InvoiceLineProduct replaceInvoiceLine = createProductInvoiceLine(proxyPL,
								invoiceLineTypes[7], invoiceHeader, plpc.getProduct(),
								plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
								plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
								price, discount, replaceAmountLoss,
								replaceAmountLossBilled != 0 ? replaceAmountLossBilled : replaceAmountLoss, 0,
								parentExtend, taxGroup, null, invLineTypeCustSpecCharges[7],
								custSpecChargeAmounts, price, plpc.getProcessBU_ID(), plpc);
						replaceInvoiceLine.setInvoiceLineSubType(1L);
						replaceInvoiceLine.setLineNumber(replaceLineNumber);
						replaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

						invoiceHeader.getInvoiceLines().add(replaceInvoiceLine);

						replaceInvoiceLine.setExtend(replaceExtend);
					}
				}

			}
		}

		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate Automatic Replacement records
		 *
		 */
		if (autoReplaceAmount != 0 && !plpc.isPriceZero(3)
				&& isInvoiceLineTypeDefined(8)
				&& plpc.shouldInvoice(8, 0)) {
			if (plpc.getProduct().getTypeOfMerchandise() != 1) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Auto replacement ignored. This is not linen. Quantity = " + autoReplaceAmount);
			} else if (replaceLineNumber == 0) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Auto Replacement ignored. Neither rent nor wash created.");
			} else {
				double price = plpc.getCurrentPriceValue(3);
				double discount = plpc.getCurrentDiscountValue(3);

				if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), price, autoReplaceAmount, "Replace",
						invoiceHeader.getCustomer().getNumber())) {
					InvoiceLineProduct autoReplaceInvoiceLine = createProductInvoiceLine(proxyPL,
							invoiceLineTypes[8], invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
							plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							price, discount, plpc.isAutoReplacementDifference()|| plpc.isDeliverReplaceQty() ? autoReplaceAmount: 0, autoReplaceAmount, 0, parentExtend,
							null, null, invLineTypeCustSpecCharges[8],
							custSpecChargeAmounts, price, plpc.getProcessBU_ID(), plpc);

					autoReplaceInvoiceLine.setLineNumber(replaceLineNumber);
					autoReplaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

					invoiceHeader.getInvoiceLines().add(autoReplaceInvoiceLine);
					// The parent is the rent line type when rent was created, otherwise the wash
					// line type.
					if (rentCreated) {
						autoReplaceInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);
					} else {
						autoReplaceInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[2]);
					}
					autoReplaceInvoiceLine.setExtend(parentExtend);
				}
			}
		}

		ArrayList wInvLinesDepreciation = oldWearerInventories;
		// When depreciation loss charging applies to garments, only the inventories chosen by the
		// depreciation scheme are charged here. They are also removed from the old list so they
		// are not charged twice elsewhere.
		if ((plpc.getProduct().getTypeOfMerchandise() == 2)
				&& customer.isDepreciationLossCharge() && (plpc.getDepreciationLossScheme()) != null) {
			wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(
					oldWearerInventories, invoiceHeader.getEndDate(),
					plpc.getDepreciationLossScheme().getID(), plpc);
			// remove other possible loss invoicing lines
			oldWearerInventories.removeAll(wInvLinesDepreciation);
		}

		/*
		 * Loss Charge
		 */

		if (wInvLinesDepreciation != null) {
			for (Iterator it = wInvLinesDepreciation.iterator(); it.hasNext();) {
				WearerInventory wInv = (WearerInventory) it.next();
				wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), false));

				if (lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(),
						wInv.getFinishingMethod())) {

					// Charges what is still in circulation and not yet loss-charged or COG, or any
					// inventory decrease. Billing method 5 is excluded.
					if (((wInv.getCircInventory()
							- wInv.getLossChargedQty()
							- wInv.getCircInvCOG() > 0) || wInv.getDecreaseInventory() > 0)
							&& plpc.getBillingMethod() != 5) {
						Date dateInactive = null;
						long invoiceLineSubType = 1L;
						// The subtype records why the loss is charged: 35 inactive wearer, 34
						// inactive inventory, 39 inventory decrease, 36 replacement with a dummy
						// flag set. It stays 1 when none of these apply.
						if (ABSUtil.compareSQLDates(wInv.getWearerEmployment().getWearer()
								.getDateInactive(), invoiceHeader.getInvoiceDate()) <= 0) {
							dateInactive = wInv.getWearerEmployment().getWearer()
									.getDateInactive();
							invoiceLineSubType = 35L;
						} else {
							if (ABSUtil.compareSQLDates(wInv.getDateInActive(), invoiceHeader
									.getInvoiceDate()) <= 0) {
								dateInactive = wInv.getDateInActive();
								invoiceLineSubType = 34L;
							} else {
								if (wInv.getDecreaseInventory() > 0) {
									dateInactive = wInv.getDummyFlagDecreaseStartDate();
									invoiceLineSubType = 39L;
								} else {
									if (wInv.getDummyFlagStartDate() != null && ABSUtil
											.compareSQLDates(wInv.getDummyFlagStartDate(),
													ABSUtil.getABSMaxDate()) != 0) {
										// Replacement loss with dummy flag set
										dateInactive = wInv.getDummyFlagStartDate();
										invoiceLineSubType = 36L;
									}
								}
							}
						}

						// ImageCare modes 2, 3, 6 and 7, and budget protection for garment loss on
						// both the entry and the distribution point, suppress loss lines.
						boolean createLossLines = hasImageCare
								? plpc.getImageCare() != 2
										&& plpc.getImageCare() != 3
										&& plpc.getImageCare() != 6
										&& plpc.getImageCare() != 7
								: true;
						if (hasBudgetProtection) {
							createLossLines = plpc.getPlpcBudgetProtection() == null
									|| !plpc.getPlpcBudgetProtection().isGarmentLoss()
									|| (wInv.getWearerEmployment().getDistributionPoint()
											.getDistribPointBgProtection() == null
									|| !wInv.getWearerEmployment()
											.getDistributionPoint()
											.getDistribPointBgProtection()
											.isGarmentLoss());
						}

						int oldlastLineNumber = lastLineNumber;
						if (createLossLines) {
							// Loss quantities split by percentage are charged one line per
							// percentage key. Only the first non-empty map of inactive wearer,
							// replacement and decrease is used. The inactive-PLPC map is used only
							// when none of those have entries.
							if (wInv.getHashLossInactiveWearer() != null
									&& wInv.getHashLossInactiveWearer().size() > 0) {
								Iterator itHash = wInv.getHashLossInactiveWearer().keySet()
										.iterator();
								double percentage = 0.0;
								int qty = 0;
								while (itHash.hasNext()) {
									percentage = (Double) itHash.next();
									qty = (Integer) wInv.getHashLossInactiveWearer()
											.get(percentage);
									showDebugMessage(proxyPL, logProcessing, 4, "CREATE LOSS CHARGE LINES ");
									lastLineNumber = addLossChargeInvoiceLine(proxyPL, customer, plpc, wInv, qty,
											dateInactive, invoiceHeader, lastLineNumber, taxGroup, null,
											custSpecChargeAmounts, invLineTypeCustSpecCharges, invoiceLineSubType,
											true, percentage);
								}
							} else if (wInv.getHashLossReplacement() != null
									&& wInv.getHashLossReplacement().size() > 0) {
								Iterator itHash = wInv.getHashLossReplacement().keySet()
										.iterator();
								int percentage = 0;
								int qty = 0;
								while (itHash.hasNext()) {
									percentage = (Integer) itHash.next();
									qty = (Integer) wInv.getHashLossReplacement().get(percentage);
									showDebugMessage(proxyPL, logProcessing, 4, "CREATE LOSS CHARGE LINES ");
									lastLineNumber = addLossChargeInvoiceLine(proxyPL, customer, plpc, wInv, qty,
											dateInactive, invoiceHeader, lastLineNumber, taxGroup, null,
											custSpecChargeAmounts, invLineTypeCustSpecCharges, invoiceLineSubType,
											true, percentage);
								}
							} else if (wInv.getHashLossDecreaseInv() != null
									&& wInv.getHashLossDecreaseInv().size() > 0) {
								Iterator itHash = wInv.getHashLossDecreaseInv().keySet()
										.iterator();
								int percentage = 0;
								int qty = 0;
								while (itHash.hasNext()) {
									percentage = (Integer) itHash.next();
									qty = (Integer) wInv.getHashLossDecreaseInv().get(percentage);
									showDebugMessage(proxyPL, logProcessing, 4, "CREATE LOSS CHARGE LINES ");
									lastLineNumber = addLossChargeInvoiceLine(proxyPL, customer, plpc, wInv, qty,
											dateInactive, invoiceHeader, lastLineNumber, taxGroup, null,
											custSpecChargeAmounts, invLineTypeCustSpecCharges, invoiceLineSubType,
											true, percentage);
								}
							} else {

								if (wInv.getHashLossInactivePLPC() != null
										&& wInv.getHashLossInactivePLPC().size() > 0) {
									Iterator itHash = wInv.getHashLossInactivePLPC().keySet()
											.iterator();
									double percentage = 0;
									int qty = 0;
									while (itHash.hasNext()) {
										percentage = (Double) itHash.next();
										qty = (Integer) wInv.getHashLossInactivePLPC()
												.get(percentage);
										showDebugMessage(proxyPL, logProcessing, 4, "CREATE LOSS CHARGE LINES ");
										lastLineNumber = addLossChargeInvoiceLine(proxyPL, customer, plpc, wInv, qty,
												dateInactive, invoiceHeader, lastLineNumber, taxGroup, null,
												custSpecChargeAmounts, invLineTypeCustSpecCharges, invoiceLineSubType,
												true, percentage);
									}
								} else {

									showDebugMessage(proxyPL, logProcessing, 4, "CREATE LOSS CHARGE LINES ");
									lastLineNumber = addLossChargeInvoiceLine(proxyPL, customer, plpc, wInv,
											(wInv.getDecreaseInventory() > 0
													? wInv.getDecreaseInventory()
													: wInv.getCircInventory()
															- wInv.getLossChargedQty()
															- wInv.getCircInvCOG()),
											dateInactive, invoiceHeader, lastLineNumber, taxGroup, null,
											custSpecChargeAmounts, invLineTypeCustSpecCharges, invoiceLineSubType);
								}
							}
						}
						// An inventory leaves the list when it was charged or intentionally
						// skipped. Otherwise it stays for a later pass.
						if (!createLossLines || (oldlastLineNumber != lastLineNumber)) {
							it.remove();
						}

						// Subtype 33 is never assigned here, so only 34 and 35 reach this list.
						if ((invoiceLineSubType == 33L)
								|| (invoiceLineSubType == 34L)
								|| (invoiceLineSubType == 35L)) {
							processedLossWearerInventories.add(wInv);
						}
						if (invoiceLineSubType == 39L) {
							processedLossDecreaseWearerInventories.add(wInv);
							wInv.setDummyLossChargeInvoiceLine(wInv.getLossChargeInvoiceLine());
						}
						if (invoiceLineSubType == 36L) {
							processedLossWearerInventoriesR.add(wInv);
							wInv.setDummyLossChargeInvoiceLine(wInv.getLossChargeInvoiceLine());
						}
					}
				}
			}
		}

		if (isInvoiceLineTypeDefined(11)
				&& hasImageCare && plpc.getImageCare() != 0) {

			Date minDate = ABSUtil.getDateABSFirstDayOfWeek(invoiceHeader.getInvoiceDate());
			Date maxDate = ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getInvoiceDate());
			// Care lines are made only on the entry's first billing day and at most once per ABS
			// week.
			if (plpc.isFirstBilledOnDate(invoiceHeader.getInvoiceDate())
					&& !pdInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek(
							minDate, maxDate, invoiceHeader.getCustomer().getID(),
							plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
							plpc.getFinishingMethod().getID())) {
				showDebugMessage(proxyPL, logProcessing, 2, "CREATE IMAGECARE LINES ");
				lastLineNumber = createImageCareLines(proxyPL, customer, plpc, invoiceHeader, lastLineNumber,
						PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[11]),
						custSpecChargeAmounts);
			}
		}

		if (isInvoiceLineTypeDefined(11) && hasEasyCare
				&& customer.getGarmentInsurance() != 0
				&& ABSUtil.compareSQLDates(customer.getInsuranceStartDate(),
						invoiceHeader.getInvoiceDate()) <= 0
				&& plpc.getImageCare() != 0) {

			Date minDate = ABSUtil.getDateABSFirstDayOfWeek(invoiceHeader.getInvoiceDate());
			Date maxDate = ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getInvoiceDate());
			if (plpc.isFirstBilledOnDate(invoiceHeader.getInvoiceDate())
					&& !pdInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek(
							minDate, maxDate, invoiceHeader.getCustomer().getID(),
							plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
							plpc.getFinishingMethod().getID())) {

				showDebugMessage(proxyPL, logProcessing, 2, "CREATE EASYCARE LINES ");

				lastLineNumber = createEasyCareLines(proxyPL, customer, plpc, invoiceHeader, lastLineNumber,
						PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[11]),
						custSpecChargeAmounts);
			}
		}

		if (isInvoiceLineTypeDefined(11) && hasBudgetProtection
				&& customer.getCustomerBudgetProtection() != null
				&& plpc.getPlpcBudgetProtection() != null) {
			showDebugMessage(proxyPL, logProcessing, 2, "CREATE BUDGETPROTECTION LINES ");

			lastLineNumber = createBudgetProtectionLines(proxyPL, customer, plpc, invoiceHeader, lastLineNumber,
					PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[11]),
					custSpecChargeAmounts);
		}

		return lastLineNumber;
	}

	//---------------------------------------------------------------------------------------------------------------------------------------
	private int calculateRentQtyFromSDL(Date date, ArrayList sdlines) {
		if (sdlines == null || sdlines.size() == 0) return 0;
		Iterator it = sdlines.iterator();
		int qty = 0;
		while (it.hasNext()) {
			StandardDeliveryLine sdl = (StandardDeliveryLine)it.next();
			// Only lines that the rent rule bills on this date add their fixed rent quantity; an
			// empty or null list gives 0.
			if(shouldBillRentFromSDL(sdl, date, true)){
				qty += sdl.getFixedRentQuantity();
			}
		}
		return qty;
	}

	//---------------------------------------------------------------------------------------------------------------------------------------
	private String calculateDelSchemeFromSDL(Date date, ArrayList sdlines) {
		if (sdlines == null || sdlines.size() == 0) return null;
		Iterator it = sdlines.iterator();
		while (it.hasNext()) {
			StandardDeliveryLine sdl = (StandardDeliveryLine)it.next();
			// The first active line that has a delivery scheme decides the result; later lines are
			// ignored.
			if (sdl.isActive(date) && sdl.getDeliveryScheme() != null) return sdl.getDeliveryScheme().getCode();
		}
		return null;
	}

	//-------------------------------------------------------------------------------------------------------------------------------------------
	private boolean isDelivered (Date date, ArrayList sdlines) {

		if (sdlines == null || sdlines.size() == 0) return false;

		Iterator it = sdlines.iterator();
		while (it.hasNext()) {

			StandardDeliveryLine sdl = (StandardDeliveryLine)it.next();
			if (sdl.isActive(date) && sdl.getDeliveryScheme() != null){
				// An active line counts only if its delivery scheme is itself active on the date.
				if (deliverySchemeProcedures.isDeliverySchemeActive(sdl.getDeliveryScheme(), date)) return true;
			}

			if (sdl.isActive(date) && sdl.getDeliveryScheme() == null){
				//an active line without a delivery scheme counts as delivered
				return true;
			}

		}
		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------------------------------
	private int processUnrelatedLoans(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, int lastLineNumber, Hashtable custSpecChargeAmounts, ArrayList[] invLineTypeCustSpecCharges) throws ServerArchipelException{

		// Each loan becomes at most one loss charge line. Line numbers continue from
		// lastLineNumber, and the last number used is returned so the caller can keep numbering.
		ArrayList unrelatedLoans = pdUnrelatedLoan.getCollectionForLossCharges(customer.getID(), invoiceHeader.getInvoiceDate());

		if (unrelatedLoans == null || unrelatedLoans.size() == 0) return lastLineNumber;

		// price lists:
		ArrayList priceLists = pdPrices.getAllActivePriceLists(customer, 3, invoiceHeader.getInvoiceDate(), true);

		// create loss charge invoice lines for unrelated loan merchandise:
		Iterator it = unrelatedLoans.iterator();
		while (it.hasNext()){
			UnrelatedLoan ul = (UnrelatedLoan)it.next();

			loadProductFromList(ul.getProduct());
			updateStrDescription(ul.getProduct(), customer.getLanguage());

			fillPGDescription(customer, ul.getProduct().getProductGroup());

			loadSizeDefinitionFromList(ul.getSizeDefinition());
			updateStrDescription(ul.getSizeDefinition(), customer.getLanguage());

			ArrayList prodFinMeths = pdProductFinishingMethod.loadAll(ul.getProduct().getID());
			// A product without finishing methods cannot be priced, so the loan is reported and
			// skipped.
			if (prodFinMeths == null || prodFinMeths.size() == 0) {

				showErrorMessage(
						         proxyPL,
						         logProcessing,
						         "\t\t" + "Customer " + customer.getNumber() + ": Product " + ul.getProduct().getCode() + " without finishing methods"
						    	);

			}
			else {

				showDebugMessage(
						         proxyPL,
						         logProcessing,
						         3,
						         "Process loan " + ul.getProduct().getCode() + ", " + ul.getSizeDefinition().getCode()
						        );

				// tax group for loss charges of the product
				TaxGroup taxGroup = getTaxGroup(customer, 2, ul.getProduct().getID());

				// process unrelated loan: one invoiced line, with the first finishing method of the product

				int replaceLineNumber = 0;

				// no special charges for unrelated loaned merchandise
				ArrayList specialCharges = null;

				// Only the first finishing method is used, so the loan becomes exactly one invoice
				// line whatever other methods the product has.
				FinishingMethod fm = (FinishingMethod)prodFinMeths.get(0);
				loadFinishingMethodFromList(fm);
				updateStrDescription(fm, customer.getLanguage());


				// create a dummy plpc as extra reference for creating the invoice line:
				ProductListPerCustomer dummyPlpc = new ProductListPerCustomer();
				dummyPlpc.setCustomer(customer);
				dummyPlpc.setProduct(ul.getProduct());
				dummyPlpc.setSizeDefinition(ul.getSizeDefinition());
				dummyPlpc.setFinishingMethod(fm);
				// The dummy plpc exists only to feed price lookup and line creation; it is never
				// persisted here.
				dummyPlpc.setBillingMethod(1);

				// default price check:
				GenericPrice gPrice = pdPrices.findPrice(3, priceLists, dummyPlpc, invoiceHeader.getInvoiceDate());

				// create loss charge invoice line
				// weeks between the loan start date and the invoice date
				int noOfWeeks = ABSUtil.getNoDaysInBetween(ul.getStartDate(), invoiceHeader.getInvoiceDate()) / 7;
				// The number of weeks is whole weeks only, because integer division drops the
				// rest; e.g. 20 days gives 2. Extended billing starts once this reaches
				// weeksWarnLossCharge.
				boolean extend = (noOfWeeks >= weeksWarnLossCharge);

				//--- STATIC ERROR CHECK-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
				if (checkInvoiceLineData(proxyPL, dummyPlpc.getProduct(), dummyPlpc.getSizeDefinition(), dummyPlpc.getFinishingMethod(), (gPrice == null ? -999 : gPrice.getPrice()), ul.getDeliveredQty(), "Loss charges", customer.getNumber())){


					InvoiceLineProduct lossInvoiceLine =
						createProductInvoiceLine(
								proxyPL,
											             invoiceLineTypes[9],
										    	         invoiceHeader,
										        	     dummyPlpc.getProduct(),
										            	 dummyPlpc.getSizeDefinition(),
										                 dummyPlpc.getFinishingMethod(),
										                 null,  // custom product code
										                 null,  // custom product name
										                 9,
										                 0,  // soil count method
										                 (gPrice == null ? -999 : gPrice.getPrice()),
										                 0.0,
														 0,
														 ul.getDeliveredQty(),
														 ul.getDeliveredQty(),
														 extend,  // only if at least weeksWarnLossCharge weeks overdue
														 taxGroup,
														 null, //customer spec charge
														 PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[9]),
														 custSpecChargeAmounts,
														 (gPrice == null ? -999 : gPrice.getPrice()),
														 dummyPlpc.getProcessBU_ID()
												        );

					// status:
					if (noOfWeeks >= weeksWarnLossCharge)
						lossInvoiceLine.setRemark(res.getString("msgUnreturnedMerch"));
					else
						lossInvoiceLine.setRemark(	res.getString("msgLossChargesBilledIn") + " " + (weeksWarnLossCharge - noOfWeeks) + " " + res.getString("msgWeeks")	);

					// subtype by type of merchandise
					lossInvoiceLine.setInvoiceLineSubType( (ul.getProduct().getTypeOfMerchandise() == 1 ? 0L : 1L) );

					// Weeks left before the loss is charged; this never goes negative once the
					// limit has passed.
					lossInvoiceLine.setLossWeeksToGo(Math.max(weeksWarnLossCharge - noOfWeeks, 0));

					// related loss charge invoice line type
					lossInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);

					// no delayed even exchange:
					lossInvoiceLine.setDelayedEvenExchange(0);

					// related product
					lossInvoiceLine.setRelatedProduct(2);

					// set line number
					lastLineNumber++;
                    lossInvoiceLine.setLineNumber(lastLineNumber);

					// add:
					invoiceHeader.getInvoiceLines().add(lossInvoiceLine);

				}//end static check

			}
		}

		return lastLineNumber;

	}

	//-----------------------------------------------------------------------------------------------------------------------------------------
	private int processOldProductListPerCustomer(ProxyCallbackProgressListener proxyPL,
	        									  Customer customer,
	        									  InvoiceHeader invoiceHeader,
	        									  int lastLineNumber,
	        									  ProductListPerCustomer plpc,
	        									  Hashtable custSpecChargeAmounts,
	        									  ArrayList[] invLineTypeCustSpecCharges,
	        									  ArrayList wearerInventoriesToCheckForLoss,
	        									  ArrayList oldWearerInv,
	        									  ArrayList processedLossWearerInventories,
	        									  ArrayList processedLossWearerInventoriesR)
	        									  throws ServerArchipelException
	        							{

		// show information message:
		showDebugMessage(
				         proxyPL,
				         logProcessing,
				         2,
				         "CREATE LOSS CHARGE LINES "
				        );

		showDebugMessage(
				         proxyPL,
						 logProcessing,
				         3,
						 "Process old " + plpc.getProduct().getCode() + ", " +
												 plpc.getSizeDefinition().getCode() + ", " +
												 plpc.getFinishingMethod().getCode() + ", " +
						 						 "Billing method " + plpc.getBillingMethod()
				        );

		// Billing method 5 produces no loss charge lines, and the line number is returned
		// unchanged.
		if (plpc.getBillingMethod() == 5) return lastLineNumber;

		// tax group for loss charges of the product
		TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());

		int oldlastLineNumber = lastLineNumber;

		// process product lines
		if (plpc.getProduct().getTypeOfMerchandise() != 2) {
			// Non-type-2 merchandise is billed as one line for the quantity still out, which is
			// inventory in circulation minus returned. Nothing is billed when this is zero or
			// less.
			if (plpc.getInventoryInCirc() - plpc.getQuantityReturned() > 0){

				//--- INVOICE LINE ----------------------------------------------------------------------------------------------------------------------------------
				lastLineNumber = addLossChargeInvoiceLine(
														proxyPL,
														customer,
														plpc,
														null, //wearerinventory
														plpc.getInventoryInCirc() - plpc.getQuantityReturned(),
														plpc.getDateInactive(),
														invoiceHeader,
														lastLineNumber,
														taxGroup,
														  null,
														custSpecChargeAmounts,
														invLineTypeCustSpecCharges,
														0
													    );

			}

		} else {

			// per wearer inventory line, only if the customer is charged loss charges
			if (customer.isChargeLossCharge()) {

				// if loss charges based on depreciation:
				ArrayList wInvLinesDepreciation = wearerInventoriesToCheckForLoss;
				// Depreciation billing replaces the candidate list only when the customer uses it
				// and the plpc has a scheme; otherwise every candidate is checked.
				if (customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {

					wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(   wearerInventoriesToCheckForLoss,
							                                                                                invoiceHeader.getEndDate(),
							                                                                                plpc.getDepreciationLossScheme().getID(),
							                                                                                plpc);

					// Wearer inventories billed on depreciation are removed from the shared list,
					// so the caller no longer sees them as candidates for ordinary loss checks.
					// This mutates the caller's list.
					wearerInventoriesToCheckForLoss.removeAll(wInvLinesDepreciation);

				}

				// The repository call may yield null, in which case no loss lines are added.
				if (wInvLinesDepreciation != null) {
					Iterator it = wInvLinesDepreciation.iterator();
					while (it.hasNext()){
						WearerInventory wInv = (WearerInventory)it.next();
						// The loss-charged quantity is reloaded from storage before the open
						// quantity is computed, so credits or charges made earlier in this run are
						// taken into account.
						wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), false));
						//only the lines that belong to the plpc
						if(!lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod()) ) continue;
						// Only units still in circulation, minus those already loss-charged and
						// those counted as COG, are billed; e.g. circ 10, loss-charged 3, COG 2
						// leaves 5 to charge, and 0 or less skips the wearer inventory.
						if (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG() > 0){

							//subtype: default
							long invoiceLineSubType = 33L;

							// end date: earliest of wearer, wearer inventory and plpc inactive dates
							Date endDate = wInv.getWearerEmployment().getWearer().getDateInactive();
							Date endDateWearerInv = wInv.getDateInActive();
							// The end date is the earliest of three dates: the wearer's inactive
							// date, the wearer inventory's inactive date and the plpc inactive
							// date. E.g. wearer 2024-05, inventory 2024-03, plpc 2024-04 gives
							// 2024-03.
							if (ABSUtil.compareSQLDates(endDate, plpc.getDateInactive()) < 0) {
								if (ABSUtil.compareSQLDates(endDateWearerInv, endDate) < 0) endDate = endDateWearerInv;
							}
							else {
								if (ABSUtil.compareSQLDates(endDateWearerInv, plpc.getDateInactive()) < 0) endDate = endDateWearerInv;
								else endDate = plpc.getDateInactive();
							}

							//if there is a hashmap : one invoice line by percentage
							if (wInv.getHashLossInactiveWearer() != null && wInv.getHashLossInactiveWearer().size() > 0){
								Iterator itHash = wInv.getHashLossInactiveWearer().keySet().iterator();
								double percentage = 0;
								int qty = 0;
								while (itHash.hasNext()) {
									// Keys are Double percentages and values are Integer
									// quantities; another key or value type fails the cast at run
									// time.
									percentage = (Double)itHash.next();
									qty = (Integer)wInv.getHashLossInactiveWearer().get(percentage);

									//--- INVOICE LINE ----------------------------------------------------------------------------------------------------------------------------------
									lastLineNumber = addLossChargeInvoiceLine(
																			proxyPL,
																			customer,
																			plpc,
																			wInv,
																			qty,
																			endDate,
																			invoiceHeader,
																			lastLineNumber,
																			taxGroup,
																			  null,
																			custSpecChargeAmounts,
																			invLineTypeCustSpecCharges,
																			invoiceLineSubType,
																			true,
																			percentage
																			);
								}
							}else if (wInv.getHashLossInactivePLPC() != null && wInv.getHashLossInactivePLPC().size() > 0){
								// Each percentage key gets its own line, but every line bills the
								// full open quantity; the mapped quantity is read and not used
								// here, unlike the inactive-wearer branch above.
								Iterator itHash = wInv.getHashLossInactivePLPC().keySet().iterator();
								double percentage = 0;
								int qty = 0;
								while (itHash.hasNext()) {
									percentage = (Double)itHash.next();
									qty = (Integer)wInv.getHashLossInactivePLPC().get(percentage);
									//--- INVOICE LINE ----------------------------------------------------------------------------------------------------------------------------------
									lastLineNumber = addLossChargeInvoiceLine(
																			proxyPL,
																			customer,
																			plpc,
																			wInv,
																			wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG(),
																			endDate,
																			invoiceHeader,
																			lastLineNumber,
																			taxGroup,
																			  null,
																			custSpecChargeAmounts,
																			invLineTypeCustSpecCharges,
																			invoiceLineSubType,
																			true,
																			percentage
																			 );
								}
							}else{
								lastLineNumber = addLossChargeInvoiceLine(
																		proxyPL,
																		customer,
																		plpc,
																		wInv,
																		wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG(),
																		endDate,
																		invoiceHeader,
																		lastLineNumber,
																		taxGroup,
																		  null,
																		custSpecChargeAmounts,
																		invLineTypeCustSpecCharges,
																		invoiceLineSubType
																	    );
							}

							// remove wearerinventory from list of wearer inventories to check for loss charges
							if (oldlastLineNumber != lastLineNumber) it.remove();
							// The subtype is fixed at 33 above, so only the first list ever
							// receives entries here; the 34, 35 and 36 branches only matter if the
							// subtype becomes variable.
							if (invoiceLineSubType == 33L || invoiceLineSubType == 34L || invoiceLineSubType == 35L)
								processedLossWearerInventories.add(wInv);
							if (invoiceLineSubType == 36L)
								processedLossWearerInventoriesR.add(wInv);

							// When the plpc went inactive before the invoice date but the wearer
							// inventory and the wearer are still active after it, the wearer
							// inventory is taken out of the old wearer inventory list so it is not
							// handled again as old.
							if (ABSUtil.compareSQLDates(plpc.getDateInactive(), invoiceHeader.getInvoiceDate()) < 0
									&& ABSUtil.compareSQLDates(wInv.getDateInActive(), invoiceHeader.getInvoiceDate()) > 0
									&& ABSUtil.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceHeader.getInvoiceDate()) > 0)
								if (oldWearerInv != null && oldWearerInv.contains(wInv)) oldWearerInv.remove(wInv);

						}
					}
				}
			}
		}

		return lastLineNumber;
	}


	//-----------------------------------------------------------------------------------------------------------------------------------------
	private int addLossCreditInvLine(ProxyCallbackProgressListener proxyPL,
									 Customer customer,
									 InvoiceHeader invoiceHeader,
									 WearerInventory wInventory,
									 int lastLineNumber,
									 ArrayList processedCredits)
									 throws ServerArchipelException {

		// find the old product list item, if any
		ProductListPerCustomer plpc = pdProductListPerCustomer.getOldProductListPerCustomer(
																							  invoiceHeader.getInvoiceDate(),
																							  customer.getID(),
																						      wInventory.getProduct().getID(),
																						      wInventory.getSizeDefinition().getID(),
																						      wInventory.getFinishingMethod().getID()
																						     );


		//check if skipped according to the billing days
		skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
		// The billing-day check applies only to US delivery days with direct handling-charge mode
		// 2. Products on a plpc follow the plpc billing days, and garments without a plpc follow
		// the customer's garment billing days.
		if (deliveryDaysUS && directInvoiceHandlingCharges == 2){
			if (plpc != null){
				if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) ) {
					showWarningMessage(
					        		  	proxyPL,
							  			logProcessing,
							  			"\t\t" + "Customer " + invoiceHeader.getCustomer() + ": Product list per customer has no billing day: Product " + wInventory.getProduct().getCode() + ", Size " + wInventory.getSizeDefinition().getCode()
							  		  );
					skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			} else {
				//garment
				if (!customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate())){
					skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			}
		}

		if (!skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES){
			ArrayList creditLines = pdWearerInventory.loadAllOpenCredits(wInventory.getID() );

			// No open credits means no credit line and no line number change.
			if (creditLines.size() == 0) return lastLineNumber;

			loadProductFromList(wInventory.getProduct());
			updateStrDescription(wInventory.getProduct(), customer.getLanguage());

			loadSizeDefinitionFromList(wInventory.getSizeDefinition());
			updateStrDescription(wInventory.getSizeDefinition(), customer.getLanguage());

			loadFinishingMethodFromList(wInventory.getFinishingMethod());
			updateStrDescription(wInventory.getFinishingMethod(), customer.getLanguage());

			fillPGDescription(customer, wInventory.getProduct().getProductGroup());

			// The price factor is forced to 1 so the finishing method does not scale the credit.
			wInventory.getFinishingMethod().setPriceFactor(1);

			// total quantity and amount of the open credits:

			int billQuantity = 0; double amount = 0;
			Iterator it = creditLines.iterator();
			while (it.hasNext()) {
				WearerInventoryCredit wic = (WearerInventoryCredit)it.next();
				billQuantity += wic.getQuantity();
				amount += wic.getAmount();
			}

			// round the amount to 6 decimals in case of float point errors:
			amount = ABSUtil.round(amount, 6);

			long processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), wInventory.getProduct().getID());

			// -1 means the customer has no process business unit for this product, so the
			// session's current unit is used instead.
			if (processBU_ID == -1) processBU_ID = session.getCurrentBusinessUnit().getID();

			TaxGroup taxGroup = getTaxGroup(customer, 2, wInventory.getProduct().getID());

			//--- PROCESS INVOICE LINE --------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

			InvoiceLineProduct lossCreditInvoiceLine =
				createProductInvoiceLine(
						                      proxyPL,
										      invoiceLineTypes[9],
								    	      invoiceHeader,
								        	  wInventory.getProduct(),
								              wInventory.getSizeDefinition(),
								              wInventory.getFinishingMethod(),
								              (plpc != null)?plpc.getCustomCode():null,
								              (plpc != null)?plpc.getCustomDescription():null,
								              (plpc != null)?plpc.getBillingMethod():9,
   											  (plpc != null)?plpc.getSoilCountMethod():0,
								              0.0, //price
       										  0.0,
    										   -billQuantity,
         									   billQuantity,
       										   wInventory.getCircInventory(),
       										  true,  // extend ID number on extend barcodes
      										  taxGroup,
      										  null, //customer spec charge
      										  null,
      										 null,
      										 0,
      										 processBU_ID,
      										 plpc
      										 );

			//for the creditted line, we take the price of the loss charge
			double price = 0.0;
			// A credit reuses the price of the original loss charge when it is known. Otherwise it
			// uses the average credit price, e.g. amount 45.00 over 3 units gives 15.00, rounded
			// to the currency's decimals. With a zero quantity the price stays 0.
			if ( wInventory.getLossChargeInvoiceLine() != null ){
				price = wInventory.getLossChargeInvoiceLine().getPrice();
			}else{
				//take average price of the credits
				if (billQuantity != 0.0 )
					price = ABSUtil.round( Math.abs(amount / (double)billQuantity),  customer.getCurrency().getDecimals()

					);
			}
			lossCreditInvoiceLine.setPrice( price );
			// The amount is set directly rather than derived from price times quantity, so the
			// credit equals exactly the credited sum.
			lossCreditInvoiceLine.setAmount(-amount);


			if (plpc != null){
				lossCreditInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
			}
			// set line number
			lastLineNumber++;
			lossCreditInvoiceLine.setLineNumber(lastLineNumber);

			//add personal info on invoice line

			if (wInventory.getWearerEmployment() != null)
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());

			lossCreditInvoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
			lossCreditInvoiceLine.setInvoiceLineSubType(16L);

			// add:
			if (invoiceHeader.getInvoiceLines() == null) invoiceHeader.setInvoiceLines(new ArrayList<>());
			invoiceHeader.getInvoiceLines().add(lossCreditInvoiceLine);

			// The credits are recorded as processed only after the line has been added, so the
			// caller can close exactly these credits.
			processedCredits.addAll(creditLines);

		}  //end skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES

		return lastLineNumber;

	}
	//-----------------------------------------------------------------------------------------------------------------------------------------



	//--- INVOICE LINE ----------------------------------------------------------------------------------------------------------------------------------------------
	private int addLossChargeInvoiceLine(ProxyCallbackProgressListener proxyPL,
									     Customer customer,
									     ProductListPerCustomer plpc,
									     WearerInventory wInventory,
									     int billQuantity,
									     Date dateInactive,
									     InvoiceHeader invoiceHeader,
									     int lastLineNumber,
									     TaxGroup taxGroup,
									     ArrayList specialCharges,
									     Hashtable custSpecChargeAmounts,
									     ArrayList[] invLineTypeCustSpecCharges,
									     long invoiceLineSubType)
										 throws ServerArchipelException {

		// This overload passes false and a 0 percentage, so the line is billed without any
		// percentage split.
		return addLossChargeInvoiceLine(	proxyPL,
										 customer,
									     plpc,
									     wInventory,
									     billQuantity,
									     dateInactive,
									     invoiceHeader,
									     lastLineNumber,
									     taxGroup,
									     specialCharges,
									     custSpecChargeAmounts,
									     invLineTypeCustSpecCharges,
									     invoiceLineSubType,
									     false,
									     0
										 );
	}

	/**
	 * Adds one loss-charge line for an unreturned item and returns the updated last line number,
	 * which is unchanged when no line is created.
	 */
	private int addLossChargeInvoiceLine(ProxyCallbackProgressListener proxyPL, Customer customer, ProductListPerCustomer plpc, WearerInventory wInventory, int billQuantity, java.sql.Date dateInactive, InvoiceHeader invoiceHeader,
			int lastLineNumber, TaxGroup taxGroup, ArrayList specialCharges, Hashtable custSpecChargeAmounts, ArrayList[] invLineTypeCustSpecCharges, long invoiceLineSubType, boolean useDepreciation, double percentage)
			throws ServerArchipelException {
		double price = plpc.getCurrentPriceValue(3);
		//Unter bestimmten Umstaenden soll der Preis halbiert werden
		if (price != -999.00 && invoiceLineSubType != 0 && reduceReplacementPrice(wInventory))
			price = price / 2;
		
		// Depreciation keeps only the given percentage, e.g. 40 on a price of 25.00 gives 10.00.
		// This runs after halving, so both can apply.
		if (useDepreciation)
			price = percentage * price / 100;
		
		// With warnLossPeriod 1 the count starts the day after deactivation, so 7 days span one
		// week only from the following day.
		if (warnLossPeriod==1)
			dateInactive = ABSUtil.getDatePlusDays(dateInactive, 1);
		
		// Whole weeks since the item went inactive, truncated; 20 days gives 2 weeks. The line is
		// extended only once this reaches weeksWarnLossCharge.
		int noOfWeeks = ABSUtil.getNoDaysInBetween(dateInactive, invoiceHeader.getInvoiceDate()) / 7;
		boolean extend = (noOfWeeks >= weeksWarnLossCharge);
		if (extend)
		{
			// For US delivery days, extend depends on directInvoiceHandlingCharges: 0 always
			// extends, 1 extends only for merchandise type 1 or 2 whose skip flag is clear, 2
			// extends only if the product is billed on the invoice date. Otherwise only payment
			// method 1 extends.
			extend = deliveryDaysUS ? (directInvoiceHandlingCharges == 0
				|| (directInvoiceHandlingCharges == 1 && (
						(plpc.getProduct().getTypeOfMerchandise() == 1 && !skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen)
						|| (plpc.getProduct().getTypeOfMerchandise() == 2 && !skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm)))
				|| (directInvoiceHandlingCharges == 2 && plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())))
				: (customer.getPaymentMethod() == 1);
		}
		
		// The line is built unless a utilisation-correction date exists on or before the invoice
		// date; the second null test is redundant because the first branch already covers null.
		if (plpc.getDateUtilCorrection() == null
				|| !(plpc.getDateUtilCorrection() != null && ABSUtil.compareSQLDates(plpc.getDateUtilCorrection(), invoiceHeader.getInvoiceDate()) <= 0))
		{
			if (price == -999)
				showWarningMessage(proxyPL, logProcessing,
						"\t\tCustomer " + customer.getNumber() + ": Loss charges price not found for : Product " + plpc.getProduct().getCode() + ", Size " + plpc.getSizeDefinition().getCode() + ", Finishing Method " + plpc.getFinishingMethod().getCode() + ", Bill Quantity " + billQuantity);

			if (wInventory != null)
			{
				loadSizeDefinitionFromList(wInventory.getSizeDefinition());
				updateStrDescription(wInventory.getSizeDefinition(), customer.getLanguage());
			}

			// Easy-care insurance types 2, 3, 6 and 7 that started by the invoice date zero the
			// quantity, but the line is still written so the loss stays documented.
			boolean chargeZeroAmountForEasyCare = hasEasyCare && (customer.getGarmentInsurance() == 2 || customer.getGarmentInsurance() == 3 || customer.getGarmentInsurance() == 7 || customer.getGarmentInsurance() == 6)
					&& ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0
					&& (plpc != null && (
							plpc.getImageCare() == 2 || plpc.getImageCare() == 3
							|| plpc.getImageCare() == 6 || plpc.getImageCare() == 7));
			
			//Bei Easy-Care-Anspruch wird die Loss-Charge-Rechnungszeile mit Menge 0 verrechnet
			if (chargeZeroAmountForEasyCare)
				billQuantity = 0;
				
			
			showDebugMessage(proxyPL, logProcessing, 4, "Create loss charge invoice line: Product=" + plpc.getProduct().getCode() + ", SizeDef=" + plpc.getSizeDefinition().getCode() + ", FinMeth="
					+ plpc.getFinishingMethod().getCode() + ", BilledQty=" + billQuantity + ", Price=" + price + ", InvoiceLineSubType= " + invoiceLineSubType);

			InvoiceLineProduct lossInvoiceLine = this.createProductInvoiceLine(proxyPL, this.invoiceLineTypes[9], invoiceHeader, plpc.getProduct(),
					wInventory == null ? plpc.getSizeDefinition() : wInventory.getSizeDefinition(), plpc.getFinishingMethod(),
					plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price,
					0, 0, billQuantity, billQuantity, extend, taxGroup,
					null, PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[9]), custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
					plpc.getProcessBU_ID(), plpc);

			if (extend)
				lossInvoiceLine.setRemark(res.getString("msgUnreturnedMerch"));
			else
				lossInvoiceLine.setRemark(res.getString("msgLossChargesBilledIn") + " " + (weeksWarnLossCharge - noOfWeeks) + " " + res.getString("msgWeeks"));
			// Clamped at zero so lines already past the warning period never show negative weeks
			// remaining.
			lossInvoiceLine.setLossWeeksToGo(Math.max(weeksWarnLossCharge - noOfWeeks, 0));
			lossInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);
			lossInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
			lastLineNumber = lastLineNumber + 1;
			lossInvoiceLine.setLineNumber(lastLineNumber);

			lossInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);

			if (wInventory != null)
			{
				if (wInventory.getWearerEmployment() != null)
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());

				lossInvoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
				// Only extended lines are linked back to the inventory; a warning-only line leaves
				// it free for a later charge.
				if (extend)
					wInventory.setLossChargeInvoiceLine(lossInvoiceLine);
			}

			invoiceHeader.getInvoiceLines().add(lossInvoiceLine);
		}
		
		return lastLineNumber;
	}

	/**
	 * Splits a wash charge into one line per delivery scan, then bills any quantity the scans did
	 * not cover on one summary line. checkCOG 1 takes only scans without charge washing, 2 only
	 * those with it (subtype 15), and 0 takes all.
	 */
	private int createWashInvLinesPerWearer(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, double price, double discount,
			int deliveredQty, int billedQty, boolean extend, TaxGroup taxGroup, ArrayList specialCharges, Hashtable custSpecChargeAmounts, ArrayList deliveryScansForWash, int lastLineNumber, int checkCOG)
			throws ServerArchipelException
	{
		if (deliveryScansForWash != null && deliveryScansForWash.size() != 0)
		{
			// Only with checkCOG 0 are neighbouring scans of the same wearer and article whose
			// charge-washing flags differ merged, since both kinds go on the same line there.
			if (checkCOG == 0)
			{
				//Aufeinanderfolgende Scans desselben Wearers/Artikels mit unterschiedlichem ChargeWashing zusammenfassen
				Iterator it2 = deliveryScansForWash.iterator();
				DeliveryScan ds2 = null;
				DeliveryScan ds1;
				Product product;
				SizeDefinition sizeDef;
				FinishingMethod finMethod;
				boolean found = false;
				
				while (it2.hasNext())
				{
					ds1 = (DeliveryScan) it2.next();
					product = new Product(ds1.getProductLink().getID());
					sizeDef = new SizeDefinition(ds1.getSizeDefinitionLink().getID());
					finMethod = new FinishingMethod(ds1.getFinishingMethod().getID());
					
					if (lineBelongToPLPC(plpc, product, sizeDef, finMethod))
					{
						if (ds2 != null
							    && ds2.getProductLink().getID() == ds1.getProductLink().getID()
							    && ds2.getSizeDefinitionLink().getID() == ds1.getSizeDefinitionLink().getID()
							    && ds2.getFinishingMethod().getID() == ds1.getFinishingMethod().getID()
							    && ds2.getWearerEmploymentLink().getID() == ds1.getWearerEmploymentLink().getID()
							    && ds2.isChargeWashing() != ds1.isChargeWashing())
						{
							ds2.setTotalNumberOfPieces(ds1.getTotalNumberOfPieces() + ds2.getTotalNumberOfPieces());
							it2.remove();
							// Reset after a merge so the merged scan is not merged again with a
							// third scan.
							ds2 = null;
						}
				
						if (ds2 == null)
							ds2 = ds1;
					}
				}
			}
			
			Iterator itDel = deliveryScansForWash.iterator();
			DeliveryScan ds = null;
			Product product;
			SizeDefinition sizeDef;
			FinishingMethod finMethod;
			
			// Stops once the billed quantity is used up; scans left over stay in the list for
			// later calls.
			while (itDel.hasNext() && billedQty > 0)
			{
				ds = (DeliveryScan) itDel.next();
				product = new Product(ds.getProductLink().getID());
				sizeDef = new SizeDefinition(ds.getSizeDefinitionLink().getID());
				finMethod = new FinishingMethod(ds.getFinishingMethod().getID());
	
				if (lineBelongToPLPC(plpc, product, sizeDef, finMethod) 
					&& ((checkCOG == 1 && !ds.isChargeWashing()) || (checkCOG == 2 && ds.isChargeWashing()) || checkCOG == 0))
				{
					InvoiceLineProduct washInvoiceLine = this.createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, plpc.getProduct(), ds.getSizeDefinitionLink().getSizeDefinition(), plpc
							.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, ds.getTotalNumberOfPieces(),
							ds.getTotalNumberOfPieces(), 0, extend, taxGroup, null, specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3), plpc.getProcessBU_ID(), plpc);
	
					lastLineNumber = lastLineNumber + 1;
					washInvoiceLine.setInvoiceLineSubType(1);
					if (checkCOG == 2)
						washInvoiceLine.setInvoiceLineSubType(15);
					
					washInvoiceLine.setLineNumber(lastLineNumber);
					washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
					if (ds.getWearerEmploymentLink() != null)
					{
						washInvoiceLine.setWearerEmployment(new WearerEmployment(ds.getWearerEmploymentLink().getID()));
						pdWearerEmploymentLink.loadRelatedInfoForInvoice(washInvoiceLine.getWearerEmployment());
					}

					invoiceHeader.getInvoiceLines().add(washInvoiceLine);

					showDebugMessage(proxyPL, logProcessing, 6, "DeliveryScans: " + " ,Wearer=" + washInvoiceLine.getWearerEmployment().getWearer().getWearerNumber() + " ,Quantity=" + ds.getTotalNumberOfPieces());

					// do not bill less than 0
					billedQty -= ds.getTotalNumberOfPieces();
					// The last scan may be larger than the remaining quantity, so both counters
					// are clamped at zero and the summary line is never negative.
					if (billedQty < 0)
						billedQty = 0;
					deliveredQty -= ds.getTotalNumberOfPieces();
					if (deliveredQty < 0)
						deliveredQty = 0;

					// Consumed scans are removed from the shared list so another product-list
					// entry cannot bill them twice.
					itDel.remove();
				}
			}
		}
		
		if (billedQty > 0)
		{
			InvoiceLineProduct washInvoiceLine = this.createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc
					.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, deliveredQty, billedQty, 0, extend, taxGroup, null,
					specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3), plpc.getProcessBU_ID(), plpc);
	
			lastLineNumber = lastLineNumber + 1;
			washInvoiceLine.setLineNumber(lastLineNumber);
			washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
			
			if (checkCOG == 2)
				washInvoiceLine.setInvoiceLineSubType(15);
			
			invoiceHeader.getInvoiceLines().add(washInvoiceLine);
		}
		
		return lastLineNumber;
	}
	
	/**
	 * Creates one lease wash line (subtype 13) per wearer inventory matching the product-list
	 * entry and returns the last line number used.
	 */
	private int createWashInvLinesForLease(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, 
			ProductListPerCustomer plpc, ArrayList deliveryNotes, ArrayList wearerInventoriesCopyForWash,
			TaxGroup taxGroup, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber, boolean deliveredQtyPerInventory)
			throws ServerArchipelException
	{
		//Verleasen
		if (wearerInventoriesCopyForWash != null && wearerInventoriesCopyForWash.size() != 0)
		{
			Iterator it = wearerInventoriesCopyForWash.iterator();
			while (it.hasNext())
			{
				WearerInventory wInventory = (WearerInventory) it.next();
				loadSizeDefinitionFromList(wInventory.getSizeDefinition());
				updateStrDescription(wInventory.getSizeDefinition(), customer.getLanguage());
				if (lineBelongToPLPC(plpc, wInventory.getProduct(), wInventory.getSizeDefinition(), wInventory.getFinishingMethod()))
				{
					showDebugMessage(proxyPL, logProcessing, 6, "WInventory=" + wInventory.getID() + " Product=" + plpc.getProduct().getCode() + ", Size=" + wInventory.getSizeDefinition().getCode()
							+ ", FinMethod=" + plpc.getFinishingMethod().getCode());
					int m_delivered = 0;
					int billedQty = 0;
					if (deliveredQtyPerInventory)
					{
						billedQty = wInventory.getDeliveredQtyPerInventory();
						m_delivered = billedQty;
					}
					else
					{
						// Without delivery notes the delivered quantity stays 0, so only the
						// changes per week are billed.
						if (deliveryNotes.size() >= 1)
							m_delivered = pdDeliveryScan.getRealDeliveredQty(wInventory.getWearerEmployment().getID(), -1, plpc.getProduct().getID(),
									wInventory.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), true, deliveryNotes);
						billedQty = wInventory.getChangesPerWeek();
						//Bei Ueberverbrauch die gelieferte Menge verrechnen
						if (plpc.isChargeOverUse() 
							&& m_delivered > wInventory.getChangesPerWeek())
							billedQty = m_delivered;
					}
					

					double price;
					// The second condition is always true once the first holds, so in effect a
					// wash price is looked up only with per-inventory quantities and a nonzero COG
					// setting.
					if (deliveredQtyPerInventory
						&& (!deliveredQtyPerInventory || plpc.getChargeWashesOnlyForCOG() != 0))
					{
						// COG setting 2 looks up price kind 1 and any other nonzero setting looks
						// up kind 2.
						GenericWashPrice gwp = this.pdPrices.findWashPrice((plpc.getChargeWashesOnlyForCOG() != 2 ? 2 : 1), invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition()
								.getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), 
								plpc.getID());
						//-999 kennzeichnet einen fehlenden Preis
						price = (gwp == null ? -999 : gwp.getPrice());
					}
					else
					{
						price = plpc.getCurrentPriceValue(1);
					}
					double discount = plpc.getCurrentDiscountValue(1);
					
					if (this.checkInvoiceLineData(proxyPL, plpc.getProduct(), wInventory.getSizeDefinition(), plpc.getFinishingMethod(), price, billedQty, "Wash", customer.getNumber()))
					{
						InvoiceLineProduct washInvoiceLine = this.createProductInvoiceLine(proxyPL, this.invoiceLineTypes[2], invoiceHeader, plpc.getProduct(), wInventory.getSizeDefinition(), plpc
								.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, m_delivered, billedQty,
								0, deliveryDaysUS ? true : customer.getPaymentMethod() == 1, taxGroup, null, specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
								plpc.getProcessBU_ID(), plpc);
	
						washInvoiceLine.setInvoiceLineSubType(13);
						
						lastLineNumber = lastLineNumber + 1;
						washInvoiceLine.setLineNumber(lastLineNumber);
						washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
	
						if (wInventory.getWearerEmployment() != null)
							pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());
						washInvoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
						// Positive means under-use, negative means over-use, e.g. 5 changes and 7
						// delivered gives -2.
						washInvoiceLine.setQtyOverUnderUse((double) (wInventory.getChangesPerWeek() - m_delivered));
	
						invoiceHeader.getInvoiceLines().add(washInvoiceLine);
					}
	
					// Inventories are used up only in the weekly mode; with per-inventory
					// quantities the list stays whole for later passes.
					if (!deliveredQtyPerInventory)
						it.remove();
				}
			}
		}
		
		return lastLineNumber;
	}
    
    /**
     * Creates the rent invoice lines of one product list per customer from the wearer inventories
     * belonging to it and returns the last line number used.
     */
    private int createGarmentRentInvLinesPerPLPC(ProxyCallbackProgressListener proxyPL, Customer customer,
            InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
            ArrayList wearerInventories, TaxGroup taxGroup,
            ArrayList specialCharges, Hashtable custSpecChargeAmounts,
            int lastLineNumber, ArrayList processedWearerInventories,
            ArrayList deliveryNotes, boolean isDeliveredQtyPerInventory,
            ArrayList processedWearerInventoriesForDeliveredQty, 
            ArrayList notInvoicedReplacingWI) throws ServerArchipelException {
        
        // With a null or empty inventory list nothing is created and the incoming lastLineNumber
        // is returned unchanged.
        if ((wearerInventories != null) && (wearerInventories.size() !=0)){
            // Garment rent specifications 3 and 5 produce no lines in this method; 1 and 2 give
            // lines per wearer inventory, and 4 gives one summed line.
            if ((customer.getGarmentRentSpecification() != 3) && (customer.getGarmentRentSpecification() != 5)) {
                showDebugMessage(proxyPL, logProcessing, 5, "GRSPEC="+customer.getGarmentRentSpecification()+" Product="+plpc.getProduct().getID()+", Size="+plpc.getSizeDefinition().getID()+", FinMethod="+plpc.getFinishingMethod().getID());

                Date tempStartDate = null;
                Date tempEndDate = null;
                boolean hasInvoicedSwingSuit = false;
                
                boolean isSetForCustomGarmentCharge = false;
                // The custom garment charge applies only when line type 34 is defined and both the
                // generator flag and the customer flag are set. The residual value scheme is
                // loaded here so that the charge line created further down can use it.
                if (isInvoiceLineTypeDefined(34)){
                    if (hasCustomGarmentCharge && customer.isCustomGarmentCharge()) {
                        isSetForCustomGarmentCharge = true;
                        if (plpc.getResidualValueScheme() != null) {
                            pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
                        }
                    }
                }
                
                // Specifications 1 and 2 handle each wearer inventory of this product list on its
                // own.
                if ((customer.getGarmentRentSpecification() == 1) || (customer.getGarmentRentSpecification() == 2)) {
                    Iterator it = wearerInventories.iterator();

                    while (it.hasNext()) {
                        WearerInventory wInventory = (WearerInventory) it.next();
                        // The loss charged quantity is reloaded before filtering because
                        // circulation minus loss drives both the skip checks and the billed
                        // quantity below.
                        wInventory.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInventory.getID(), false));
                        // An inventory is taken only if it matches this product list. It also
                        // needs stock in circulation, or a type 9 invoice, or the AUS case where
                        // billing method 3 with inventory billing type 2 or billing method 1 is
                        // billed without circulation. When replaced products are charged, the
                        // replacement flag must be null or "Y".
                        if (lineBelongToPLPC(plpc, wInventory.getProduct(), wInventory.getSizeDefinition(), wInventory.getFinishingMethod()) &&
                            (wInventory.getCircInventory() != 0 ||
                                invoiceHeader.getInvoiceType() == 9 ||
                                (isAUS && 
                                    ((plpc.getBillingMethod() == 3 && 
                                            plpc.getInventoryBillingType() == 2) || 
                                     (plpc.getBillingMethod() == 1)) 
                                )
                            )
                            &&
                            (!chargeReplacedProduct ||
                            (chargeReplacedProduct && (wInventory.getReplStillToBeCharged() == null ||
                            wInventory.getReplStillToBeCharged().equals("Y"))))
                            ) {
                            
                            showDebugMessage(proxyPL, logProcessing, 6, "WInventory="+wInventory.getID()+" Product="+wInventory.getProduct().getID()+", Size="+wInventory.getSizeDefinition().getID()+", FinMethod="+wInventory.getFinishingMethod().getID()+", winv.circ="+wInventory.getCircInventory()+", winv.loss="+wInventory.getLossChargedQty()+", winv.changes="+wInventory.getChangesPerWeek());
                            
                            boolean considerLine = true;
                            boolean hasTempRentStop = false;
                            // Inventories listed as not invoiced replacements are skipped before
                            // the it.remove below runs. They therefore stay in wearerInventories
                            // and are not added to processedWearerInventories.
                            if (notInvoicedReplacingWI.size() > 0 && notInvoicedReplacingWI.contains(wInventory.getID())) {
                                showDebugMessage(proxyPL, logProcessing, 6, "Not invoiced processed WI"+wInventory.getID());
                                continue;
                            } else if ("Y".equals(wInventory.getReplStillToBeCharged()) && chargeReplacedProduct) {
                                long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), false);
                                if (replWiID > 0) {
                                    considerLine = notInvoicedReplacingWI.contains(replWiID);
                                    if (!considerLine) {
                                    	// The replaced inventory is billed anyway when the agreed
                                    	// quantity changed: for billing method 3 the max inventory
                                    	// differs from the old one, and for billing method 1 the
                                    	// changes per week differ from the old value. Both values
                                    	// must be above zero. The flag is then cleared to null;
                                    	// otherwise it becomes "N" and is marked for storing.
                                    	if ( ((plpc.getBillingMethod() == 3) &&
                    					( (wInventory.getMaxInventory() > 0) && (wInventory.getOldMaxInventory() > 0) &&
                    				    (wInventory.getOldMaxInventory() != wInventory.getMaxInventory()) )) || 
                    				((plpc.getBillingMethod() == 1) && 
                                     (( (wInventory.getChangesPerWeek() > 0) && (wInventory.getOldChangesPerWeek() > 0) && 
                                     (wInventory.getChangesPerWeek() != wInventory.getOldChangesPerWeek())))) ) {
                                        	wInventory.setReplStillToBeCharged(null);
                                        	considerLine = true;
                                        }
                                        else {
                                            wInventory.setReplStillToBeCharged("N");
                                        }
                                        wInventory.setStore_replStillToBeCharged(true);
                                    }
                                }
                            } else if (!chargeReplacedProduct) {
                                // Without charging of replaced products, an inventory that has a
                                // replacement and a negative net circulation is skipped outright.
                                // For example, a circulation of 1 with a loss of 2 gives -1, so
                                // the inventory is skipped.
                                long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), true);
                                showDebugMessage(proxyPL, logProcessing, 6, "    Found workorder for replacement "+replWiID+")");
                                if (replWiID > 0 && wInventory.getCircInventory() - wInventory.getLossChargedQty() < 0) {
                                    showDebugMessage(proxyPL, logProcessing, 6, "Not invoiced replaced"+wInventory.getID());
                                    continue;
                                }
                                // A type 9 invoice always considers the line. Other invoices need
                                // items in circulation as of the invoice date.
                                considerLine = invoiceHeader.getInvoiceType() == 9 
                                        || pdWearerInventory.hasInvoicableItemsInCirculation(wInventory.getID(), invoiceHeader.getInvoiceDate());
                                if (!considerLine) {
                                    showDebugMessage(proxyPL, logProcessing, 6, "    WInv not considered because there is no unique or non unique item in circulation issued based on it");
                                }
                            }
                            
                            // For merchandise type 2 billed by changes per week, a net circulation
                            // of zero still passes here, as does any type 9 invoice. In the
                            // specification 4 branch the net must be above zero.
                            if (plpc.getProduct().getTypeOfMerchandise() == 2 &&
                                    plpc.getBillingMethod() == 1
                                    && plpc.isChangesPerWeek() && considerLine && chargeReplacedProduct) {
                                considerLine = wInventory.getCircInventory() - wInventory.getLossChargedQty() >= 0 
                                        || invoiceHeader.getInvoiceType() == 9;
                                if (!considerLine) {
                                    showDebugMessage(proxyPL, logProcessing, 6, "    WInv not considered because CircInventory("+wInventory.getCircInventory()+") <= ReturnedQty ("+wInventory.getLossChargedQty()+")");
                                } else { 
                                    considerLine = pdWearerInventory.hasInvoicableItemsInCirculation(wInventory.getID(), invoiceHeader.getInvoiceDate());
                                    if (!considerLine) {
                                        showDebugMessage(proxyPL, logProcessing, 6, "    WInv not considered because there is no unique or non unique item in circulation issued based on it");
                                    }
                                }
                            }
                            
                            // A rent stop counts only when the invoice date lies within the start
                            // and end dates, both included, and both dates are set.
                            if (forCompanyWMU) { 
                                tempStartDate =wInventory.getTemporaryRentStopStartDate();
                                tempEndDate =wInventory.getTemporaryRentStopEndDate();
                                
                                if ((tempStartDate != null && tempEndDate != null) &&
                                        (ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate()) <= 0) &&
                                        (ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) >= 0)){
                                    hasTempRentStop = true;
                                }
                            }
                            boolean tempDelStopDefined = false;
                            // Billing method 3 checks a delivery stop for this exact product,
                            // size, finishing method and distribution point. If one is found, no
                            // line is made, but the inventory is still marked processed below.
                            if (plpc.getBillingMethod() == 3) { 
                                tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), wInventory.getProduct().getID(), 
                                        wInventory.getSizeDefinition().getID(), wInventory.getFinishingMethod().getID(), 
                                        wInventory.getWearerEmployment().getDistributionPoint().getID(), invoiceHeader.getInvoiceDate());
                            } 
                            if (considerLine && !tempDelStopDefined) {
                                // Inventories that are not considered still reach it.remove and
                                // processedWearerInventories at the end of this block.
                                int billedQty = 0;
                                int deliveredQty = 0;
                                if (isDeliveredQtyPerInventory) {
                                    deliveredQty = wInventory.getDeliveredQtyPerInventory();
                                } else {
                                    deliveredQty = pdDeliveryScan.getRealDeliveredQty(wInventory.getWearerEmployment().getID(), 
                                            invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(),
                                            wInventory.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), false, deliveryNotes);
                                }
                                showDebugMessage(proxyPL, logProcessing, 6, "Delqty="+deliveredQty);
                                if ( (plpc.getBillingMethod() == 1) 
                                        && plpc.isChangesPerWeek()) {
                                    // While a replaced product is pending, the old changes per
                                    // week are billed, or 0 when replaced products are not
                                    // charged. An inventory in swing suit status 1 adds one unit;
                                    // for example, 3 changes per week plus a swing suit bills 4.
                                    billedQty = ("Y".equals(wInventory.getReplStillToBeCharged()) ?
                                            (chargeReplacedProduct ? wInventory.getOldChangesPerWeek() : 0) : wInventory.getChangesPerWeek());
                                    if (wInventory.getSwingSuitStatus() == 1) {
                                        billedQty++;
                                        hasInvoicedSwingSuit = true;
                                    }
                                    // charge over use: at least the delivered quantity is billed
                                    if (plpc.isChargeOverUse() && billedQty < deliveredQty) {
                                        billedQty = deliveredQty;
                                    }
                                } else {
                                    if (plpc.getInventoryBillingType() == 1) {
                                        // Inventory billing type 1 bills net circulation; a
                                        // circulation of 5 with a loss of 1 bills 4. On a type 9
                                        // invoice with zero circulation, the max inventory is
                                        // billed instead. Type 2 bills the max inventory, or the
                                        // old max while a replaced product is pending.
                                        billedQty = ((invoiceHeader.getInvoiceType() == 9) && (wInventory.getCircInventory() == 0) ? 
                                                wInventory.getMaxInventory() : (wInventory.getCircInventory()-wInventory.getLossChargedQty()));
                                    } else if (plpc.getInventoryBillingType() == 2) {                   
                                        billedQty = ("Y".equals(wInventory.getReplStillToBeCharged()) ?
                                                (chargeReplacedProduct ? wInventory.getOldMaxInventory() : 0) : wInventory.getMaxInventory());
                                    }
                                    if (wInventory.getSwingSuitStatus() == 1 && plpc.getBillingMethod() == 1) {
                                        billedQty++;
                                        hasInvoicedSwingSuit = true;
                                    }
                                }
                                // The flag is reused here for the product-list-wide delivery stop,
                                // where -1L stands for no distribution point. This stop forces the
                                // billed quantity to 0 but still creates the line.
                                tempDelStopDefined = false;
                                if (bm2TemporaryStopRentSetting == 1) {
                                    if (deliveryDaysUS) {
                                        tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
                                                -1L, invoiceHeader.getInvoiceDate());
                                        if (tempDelStopDefined) {
                                            billedQty = 0;
                                        }
                                    }
                                }
                                // -999 marks that the inventory has no actual price, so a price is
                                // looked up from the product list.
                                double price = (wInventory.getActualPrice() != null ? wInventory.getActualPrice().getPrice() : -999);
                                if (price == -999) {
                                    if ((plpc.getRentType(hasUnderUse) == 1) || plpc.getRentType(hasUnderUse) == 5) {
                                        if (hasChargeSpecialSize) {
                                            // The size is set on a copy, so the shared product
                                            // list keeps its own size for the other inventories.
                                            // If no price is found by size, the price stays -999.
                                            ProductListPerCustomer plpcCopy = (ProductListPerCustomer) plpc.makeCopy();
                                            plpcCopy.setSizeDefinition(wInventory.getSizeDefinition());
                                            GenericRentPrice grp = pdPrices.findRentPriceBySizeBillingGroup(plpcCopy, invoiceHeader.getInvoiceDate());
                                            if (grp != null) {
                                                price = grp.getPrice();
                                            }
                                        } else {
                                            price = plpc.getCurrentPriceValue(2);
                                        }
                                    }
                                    if (plpc.getRentType(hasUnderUse) == 2) {
                                        // While a replaced product is pending, the price for
                                        // changes per week is looked up with the old changes per
                                        // week, so the price matches the billed quantity.
                                        GenericRentPrice grp = pdPrices.findChangesPerWeekPrice(2,
                                                (chargeReplacedProduct && "Y".equals(wInventory.getReplStillToBeCharged()) ?
                                                        wInventory.getOldChangesPerWeek() : wInventory.getChangesPerWeek()),
                                                customer.getID(), plpc.getProduct().getID(), wInventory.getSizeDefinition().getID(),
                                                plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(),
                                                changesPerWeekPricing == 0, true);
                                        if (grp != null) {
                                            price = grp.getPrice();
                                        }
                                    }
                                }
                                double discount = plpc.getCurrentDiscountValue(2);
                                boolean dataOk = true;
                                // Line data is validated only for specification 1.
                                if (customer.getGarmentRentSpecification() == 1) {
                                    dataOk = checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price,
                                            billedQty, "Rent", customer.getNumber());
                                }
                                // With a rent stop under specification 2, no line is made when the
                                // wearer has another employment inventory in the stop period.
                                if (forCompanyWMU && customer.getGarmentRentSpecification() == 2 && hasTempRentStop
                                        && pdWearerInventory.existsOtherWearerInvEmployment(wInventory.getWearerEmployment().getID(),
                                                invoiceHeader.getInvoiceDate(), tempStartDate, tempEndDate)) {
                                    dataOk = false;
                                }
                                if (dataOk) {
                                    loadSizeDefinitionFromList(wInventory.getSizeDefinition());
                                    updateStrDescription(wInventory.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());
                                    if (isDeliveredQtyPerInventory) {
                                        processedWearerInventoriesForDeliveredQty.add(wInventory);
                                    }
                                    // For billing method 1 on the PCO database, the inventory
                                    // quantity passed is the max inventory, or the old max while
                                    // pending. Otherwise it is net circulation, or the max
                                    // inventory on a type 9 invoice with zero circulation.
                                    InvoiceLineProduct prodInvLine = createProductInvoiceLine(proxyPL,
                                            invoiceLineTypes[1] , invoiceHeader, plpc.getProduct(), wInventory.getSizeDefinition(),
                                            plpc.getFinishingMethod(), plpc.getCustomCode(), 
                                            (forCompanyWMU && hasTempRentStop ? "RENT STOP SINCE "+ABSUtil.getABSDateFormatted(session.getLocale(),tempStartDate) : plpc.getCustomDescription()),
                                            plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, deliveredQty,
                                            billedQty,
                                            (plpc.getBillingMethod() == 1 && "PCO".equals(AppServer.getInstance().getDatabaseCode()) ?
                                                    (chargeReplacedProduct && "Y".equals(wInventory.getReplStillToBeCharged()) ? wInventory.getOldMaxInventory() : wInventory.getMaxInventory()) :
                                                    (invoiceHeader.getInvoiceType() == 9 && wInventory.getCircInventory() == 0 ? wInventory.getMaxInventory() : wInventory.getCircInventory()-wInventory.getLossChargedQty())),
                                            (deliveryDaysUS ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : customer.getPaymentMethod() == 1),
                                            taxGroup, null, specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3), true,
                                            plpc.getProcessBU_ID(), plpc, hasInvoicedSwingSuit);
                                    // Lines under a rent stop are flagged not to be extended.
                                    if (forCompanyWMU && hasTempRentStop) {
                                        prodInvLine.setExtend(false);
                                    }
                                    // Specification 1 gives each inventory its own line number.
                                    if (customer.getGarmentRentSpecification() == 1) {
                                        lastLineNumber++;
                                        prodInvLine.setLineNumber(lastLineNumber);
                                        invoiceHeader.getInvoiceLines().add(prodInvLine);
                                    } else {
                                        // lines of the same wearer employment and invoice column are merged into one line
                                        int matchLine = findMatchingLineNumber(wInventory.getWearerEmployment(), invoiceHeader.getInvoiceLines(),
                                                lineNoForColumn[plpc.getProduct().getInvoiceColumn()], plpc.getProduct().getID());
                                        if (matchLine != -1) {
                                            InvoiceLineProduct prodInvLineParent = (InvoiceLineProduct) invoiceHeader.getInvoiceLines().get(matchLine);
                                            prodInvLine.setLineNumber(prodInvLineParent.getLineNumber());
                                            // A line with the same code is folded into the parent:
                                            // quantities and amount are added, and the size is
                                            // cleared because sizes may differ. A parent price of
                                            // 0 takes the new price. A line with a different code
                                            // is inserted at the parent's position, shares its
                                            // line number and does not raise lastLineNumber.
                                            if (prodInvLine.getCode().equals(prodInvLineParent.getCode())) {
                                                prodInvLineParent.setSizeDefinition(null);
                                                prodInvLineParent.setBilledQty(prodInvLineParent.getBilledQty() + prodInvLine.getBilledQty());
                                                prodInvLineParent.setAmount(prodInvLineParent.getAmount() + prodInvLine.getAmount());
                                                prodInvLineParent.setDeliveredQty(prodInvLineParent.getDeliveredQty() + prodInvLine.getDeliveredQty());
                                                prodInvLineParent.setInventoryQty(prodInvLineParent.getInventoryQty() + prodInvLine.getInventoryQty());
                                                if (prodInvLineParent.getPrice() == 0.0) {
                                                    prodInvLineParent.setPrice(prodInvLine.getPrice());
                                                }
                                            } else {
                                                invoiceHeader.getInvoiceLines().add(matchLine, prodInvLine);
                                            }
                                        } else {
                                            lastLineNumber++;
                                            prodInvLine.setLineNumber(lastLineNumber);
                                            invoiceHeader.getInvoiceLines().add(prodInvLine);
                                        }
                                        // The product short description is replaced by the column
                                        // description, so every line in a column shows the same
                                        // text.
                                        prodInvLine.getProduct().setShortDescription(descColumn[plpc.getProduct().getInvoiceColumn()]);
                                    }
                                    prodInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
                                    if (wInventory.getWearerEmployment() != null) {
                                        pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());
                                    }
                                    prodInvLine.setWearerEmployment(wInventory.getWearerEmployment());
                                    if (hasContractPO) {
                                        prodInvLine.setContractPOLine(wInventory.getContractPurchaseOrderLine());
                                        prodInvLine.setContractPO(wInventory.getContractPurchaseOrder());
                                    }
                                    prodInvLine.setInvoiceQtyColumn(plpc.getProduct().getInvoiceColumn());
                                    // A custom garment charge line follows only when something is
                                    // billed and a residual value scheme exists, for a flagged
                                    // product or an embroidery emblem.
                                    if (isSetForCustomGarmentCharge && (plpc.getProduct().isCustomGarmentCharge() ||
                                            (wInventory.getEmblemTemplate() != null && wInventory.getEmblemTemplate().isEmbroidery()))
                                            && plpc.getResidualValueScheme() != null && billedQty > 0) {
                                        showDebugMessage(proxyPL, logProcessing, 4, "CREATE CUSTOM GARMENT CHARGE LINE");
                                        InvoiceLineProduct ilCGC = createCustomGarmentChargeLine(proxyPL, customer, invoiceHeader,
                                                specialCharges, custSpecChargeAmounts, billedQty, plpc, wInventory);
                                        lastLineNumber++;
                                        ilCGC.setLineNumber(lastLineNumber);
                                        invoiceHeader.getInvoiceLines().add(ilCGC);
                                    }
                                }
                            }
                            
                            // Removing the inventory stops later product lists from picking it up
                            // again.
                            it.remove();
                            processedWearerInventories.add(wInventory);
                        }
                    }
                } else if (customer.getGarmentRentSpecification() == 4) { 
                    //will be only one rent invoice line for all products
                    int billedQty = 0;
                    int inventory = 0;
                    int deliveredQty = 0;
                    Iterator it = wearerInventories.iterator();
                    
                    boolean haveWInvSameTempRentStop = true;
                    boolean hasTempRentStop = false;
                    // we check is exist a wearer inventory without rent stop, by default for company wmu is false otherwise is true
                    boolean existWInvWithoutTempRentStop = true;
                    if (forCompanyWMU) {
                        existWInvWithoutTempRentStop = false;
                    }
                    Date prevTempStartDate = null;
                    Date prevTempEndDate = null;
                    while (it.hasNext()) {
                        WearerInventory wInventory = (WearerInventory) it.next();
                        showDebugMessage(proxyPL, logProcessing, 6, "WInventory= Product="+wInventory.getProduct().getID()+", Size="+wInventory.getSizeDefinition().getID()+", FinMethod="+wInventory.getFinishingMethod().getID());
                        if (lineBelongToPLPC(plpc, wInventory.getProduct(), wInventory.getSizeDefinition(), wInventory.getFinishingMethod()) &&
                                (wInventory.getCircInventory() != 0 ||
                                (plpc.getInventoryBillingType() == 1 && invoiceHeader.getInvoiceType() == 9 ) ||
                                (isAUS && plpc.getBillingMethod() == 3 &&
                                        plpc.getInventoryBillingType() == 2) ||
                                (plpc.getBillingMethod() == 1))
                                &&
                                (!chargeReplacedProduct ||
                                 (chargeReplacedProduct && (wInventory.getReplStillToBeCharged() == null ||
                                wInventory.getReplStillToBeCharged().equals("Y"))))
                             ){
                            // The rent stop flag is reset for each inventory. tempStartDate and
                            // tempEndDate, however, keep the values of the last inventory that set
                            // them.
                            hasTempRentStop = false;
                            
                            boolean tempDelStopDefined = false;
                            if (plpc.getBillingMethod() == 3) { 
                                tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), wInventory.getProduct().getID(), 
                                        wInventory.getSizeDefinition().getID(), wInventory.getFinishingMethod().getID(), 
                                        wInventory.getWearerEmployment().getDistributionPoint().getID(), invoiceHeader.getInvoiceDate());
                            } 
                            boolean considerLine = true;
                            if ("Y".equals(wInventory.getReplStillToBeCharged()) && chargeReplacedProduct) {
                                long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), false);
                                if (replWiID > 0) {
                                    // Here the replaced product is billed only when its
                                    // replacement has no invoicable items in circulation. A
                                    // changed quantity clears the flag to null; otherwise it is
                                    // set to "N".
                                    considerLine = !pdWearerInventory.hasInvoicableItemsInCirculation(replWiID, invoiceHeader.getInvoiceDate());
                                    if (!considerLine) {
                                    	if ( ((wInventory.getMaxInventory() > 0) && (wInventory.getOldMaxInventory() > 0) && 
                    					  (wInventory.getOldMaxInventory() != wInventory.getMaxInventory())) || 
                                        ( (wInventory.getChangesPerWeek() > 0) && (wInventory.getOldChangesPerWeek() > 0) && 
                                                (wInventory.getChangesPerWeek() != wInventory.getOldChangesPerWeek())) ) { 
                    						wInventory.setReplStillToBeCharged(null);
                                        }
                                        else {
                                            wInventory.setReplStillToBeCharged("N");
                                        }
                                    }
                                }
                            }
                            if (plpc.getProduct().getTypeOfMerchandise() == 2 &&
                                    plpc.getBillingMethod() == 1
                                    && plpc.isChangesPerWeek() && considerLine) {
                                // In this branch the net circulation must be strictly positive; a
                                // circulation of 2 with a loss of 2 excludes the inventory.
                                considerLine = wInventory.getCircInventory() - wInventory.getLossChargedQty() > 0;
                                if (!considerLine) {
                                    showDebugMessage(proxyPL, logProcessing, 6, "    WInv not considered because CircInventory("+wInventory.getCircInventory()+") <= ReturnedQty ("+wInventory.getLossChargedQty()+")");
                                } else { 
                                    considerLine = pdWearerInventory.hasInvoicableItemsInCirculation(wInventory.getID(), invoiceHeader.getInvoiceDate());
                                    if (!considerLine) {
                                        showDebugMessage(proxyPL, logProcessing, 6, "    WInv not considered because there is no unique or non unique item in circulation issued based on it");
                                    }
                                }
                            }
                            
                            if (forCompanyWMU) {
                                tempStartDate =wInventory.getTemporaryRentStopStartDate();
                                tempEndDate =wInventory.getTemporaryRentStopEndDate();
                                // all wearer inventories must share the same rent stop period
                                if ((prevTempStartDate != null && tempStartDate != null &&
                                        ABSUtil.compareSQLDates(tempStartDate, prevTempStartDate) != 0) ||
                                        (prevTempEndDate != null && tempEndDate != null &&
                                        ABSUtil.compareSQLDates(tempEndDate, prevTempEndDate) != 0)) {
                                    // Once any two consecutive inventories differ in their start
                                    // or end date, the shared rent stop text is no longer used.
                                    haveWInvSameTempRentStop = false;
                                }
                                if ((tempStartDate != null && tempEndDate != null) &&
                                        (ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate()) <= 0) &&
                                        (ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) >= 0)){
                                    hasTempRentStop = true;
                                } else {
                                    // This records that at least one inventory bills normally,
                                    // which allows the summed line to be created.
                                    existWInvWithoutTempRentStop = true;
                                }
                                prevTempStartDate = tempStartDate;
                                prevTempEndDate = tempEndDate;
                            }
                            
                            // Inventories under a rent stop or a delivery stop add nothing to the
                            // totals, but they are still removed and marked processed.
                            if (considerLine && !hasTempRentStop && !tempDelStopDefined ) {
                                int deliveredQtyA = 0;
                                if (isDeliveredQtyPerInventory) {
                                    deliveredQtyA = wInventory.getDeliveredQtyPerInventory();
                                } else {
                                    deliveredQtyA = pdDeliveryScan.getRealDeliveredQty(wInventory.getWearerEmployment().getID(), 
                                            invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(), wInventory.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), false, deliveryNotes);
                                } 
                                showDebugMessage(proxyPL, logProcessing, 6, "Delqty="+deliveredQtyA);
                                if ( (plpc.getBillingMethod() == 1) 
                                        && plpc.isChangesPerWeek()) {
                                    billedQty += (chargeReplacedProduct && "Y".equals(wInventory.getReplStillToBeCharged()) ?
                                            wInventory.getOldChangesPerWeek() : wInventory.getChangesPerWeek());
                                    // charge over use: the delivered quantity above the changes per week is billed as well
                                    if (plpc.isChargeOverUse()) {
                                        // Over use adds the delivered quantity above the changes
                                        // per week. For example, 3 changes per week with 5
                                        // delivered adds 2.
                                        if (wInventory.getChangesPerWeek() < deliveredQtyA) {
                                            billedQty += (deliveredQtyA - wInventory.getChangesPerWeek());
                                        }
                                    }
                                } else {
                                    if (plpc.getInventoryBillingType() == 1) {
                                        billedQty += ((invoiceHeader.getInvoiceType() == 9) && (wInventory.getCircInventory() == 0) ?
                                                wInventory.getMaxInventory() : (wInventory.getCircInventory()-wInventory.getLossChargedQty()));
                                    } else if (plpc.getInventoryBillingType() == 2) {
                                        billedQty += (chargeReplacedProduct && "Y".equals(wInventory.getReplStillToBeCharged()) ?
                                                wInventory.getOldMaxInventory() : wInventory.getMaxInventory());
                                    }
                                }
                                // The inventory total is net circulation whatever billing type
                                // applies.
                                inventory += wInventory.getCircInventory()-wInventory.getLossChargedQty();
                                deliveredQty += deliveredQtyA;
                            }
                            
                            it.remove();
                            processedWearerInventories.add(wInventory);
                            if (isDeliveredQtyPerInventory) {
                                processedWearerInventoriesForDeliveredQty.addAll(wearerInventories);
                            }
                        }
                    }
                    // For billing method 3 with an inventory billing type other than 1 or 2, the
                    // summed quantity is replaced by the circulation recorded on the product list.
                    if (plpc.getBillingMethod() == 3) {
                        if (plpc.getInventoryBillingType() != 1 &&
                                plpc.getInventoryBillingType() != 2) {
                            billedQty = plpc.getInventoryInCirc();
                        }
                    } 
                    boolean tempDelStopDefined = false;
                    if (bm2TemporaryStopRentSetting == 1) {
                        if (deliveryDaysUS) {
                            tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), plpc.getProduct().getID(), 
                                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), -1L, invoiceHeader.getInvoiceDate());
                            if (tempDelStopDefined) {
                                billedQty = 0;
                            }
                        }
                    }
                    // The price stays -999 if the rent type is neither 1, 2 nor 5, or if no price
                    // for changes per week is found.
                    double price = -999;
                    if ((plpc.getRentType(hasUnderUse) == 1) || (plpc.getRentType(hasUnderUse) == 5)) {
                        price = plpc.getCurrentPriceValue(2);
                    }
                    if (plpc.getRentType(hasUnderUse) == 2) {
                        // The price for changes per week is looked up for a quantity of 1, meaning
                        // a price per single change.
                        GenericRentPrice grp = pdPrices.findChangesPerWeekPrice(2,  1, customer.getID(), 
                                plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(),
                                false, setPricePerChange);
                        if (grp != null) {
                            price = grp.getPrice();
                        }
                    }
                    double discount = plpc.getCurrentDiscountValue(2);
                    // The line is created only if the data is valid and, under rent stops, some
                    // inventory bills normally or all inventories share one stop period.
                    if(checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price,
                                            billedQty, "Rent", customer.getNumber()) &&
                       (existWInvWithoutTempRentStop || haveWInvSameTempRentStop)) {
                        // This rechecks the rent stop with the dates of the last inventory that
                        // set them, to decide on the "RENT STOP SINCE" text.
                        if ((tempStartDate != null && tempEndDate != null) &&
                                (ABSUtil.compareSQLDates(tempStartDate, invoiceHeader.getInvoiceDate()) <= 0) &&
                                (ABSUtil.compareSQLDates(tempEndDate, invoiceHeader.getInvoiceDate()) >= 0)){
                            hasTempRentStop = true;
                        }
                        InvoiceLineProduct prodInvLine = createProductInvoiceLine(proxyPL,
                                invoiceLineTypes[1] , invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
                                plpc.getFinishingMethod(), plpc.getCustomCode(), 
                                (forCompanyWMU && haveWInvSameTempRentStop && hasTempRentStop ? "RENT STOP SINCE "+ABSUtil.getABSDateFormatted(session.getLocale(),tempStartDate) : plpc.getCustomDescription()),
                                plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, deliveredQty,
                                billedQty, inventory, (deliveryDaysUS ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : customer.getPaymentMethod() == 1),
                                taxGroup, null, specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3), 
                                plpc.getProcessBU_ID(), plpc);
                        lastLineNumber++;
                        prodInvLine.setLineNumber(lastLineNumber);
                        invoiceHeader.getInvoiceLines().add(prodInvLine);
                        prodInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
                        // The summed line covers many wearers, so no wearer employment is
                        // attached.
                        prodInvLine.setWearerEmployment(null);
                        prodInvLine.setInvoiceQtyColumn(plpc.getProduct().getInvoiceColumn());
                        if (forCompanyWMU && haveWInvSameTempRentStop && hasTempRentStop) {
                            prodInvLine.setExtend(false);
                        }
                    }
                }
                
            }
            
        }
        
        // This is the last line number used, which the caller uses to continue numbering.
        return lastLineNumber;
    }
			
	private int createGarmentRentInvLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, ArrayList wInvs, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber, ArrayList pWInvs, ArrayList deliveryNotes) throws ServerArchipelException {
  	if ((wInvs==null) || (wInvs.size()==0))
  		return lastLineNumber;
  	// Garment rent specification 3 creates one line per wearer employment. Any other specification
  	// creates one line per distinct employment price.
  	if (customer.getGarmentRentSpecification()==3) {
  		int billedQty = 0;
  		int inventoryQty = 0;
  		int deliveredQty = 0;
  		WearerEmployment lastWEmp = null;
  		Iterator it = wInvs.iterator();
  		boolean haveWInvSameTempRentStop = true; // True when all Wearer inventories has the same temporary rent stop
  		boolean hasTempRentStop = false; // True when the current wearer's inventory has a temporary rent stop on the invoice date
  		boolean existWInvWithoutTempRentStop = true;
  		if (forCompanyWMU)
  			existWInvWithoutTempRentStop = false;
  		boolean weChanged = true;
  		Date tempStartDate = null;
  		Date tempEndDate = null;

  		long processBU_ID = -1;
  		boolean bExtend = false;
  		// When deliveryDaysUS is set, extension depends on whether the customer is billed on the
  		// invoice date. Otherwise every line is extended.
  		if(deliveryDaysUS)
  			bExtend = isBilledOnDay(customer, invoiceHeader.getInvoiceDate());
  		else
  			bExtend = true;
  		
  		while (it.hasNext()) {
  			WearerInventory wInv = (WearerInventory)it.next();
 			wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), false));
  			if (lastWEmp!=null)
  				if (!lastWEmp.equals(wInv.getWearerEmployment())){
  					// Check the price of the employment
  					if (lastWEmp.getActualPrice() == null)
  						showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "+customer.getNumber()+": Employment price not found for : "
  								+"Wearer="+lastWEmp.getWearer().getWearerNumber() 
  								+", Employment="+lastWEmp.getSequenceNumber());
  					// Create the invoice line
  					if (!forCompanyWMU || (forCompanyWMU && (haveWInvSameTempRentStop || existWInvWithoutTempRentStop))) {
  						
 					  // The lookup uses the product of the inventory that starts the next
 					  // employment, not an inventory of lastWEmp. The final line after the loop
 					  // reuses whatever value was found last, and stays -1 when there was only one
 					  // employment.
 					  processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), wInv.getProduct().getID());
 					  if(processBU_ID == -1) // not defined for this product, use the current business unit
 					    processBU_ID = session.getCurrentBusinessUnit().getID();
  						InvoiceLineProduct productInvLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[1], invoiceHeader, lastWEmp, null, 
   								forCompanyWMU ? 
   								(haveWInvSameTempRentStop && !existWInvWithoutTempRentStop ? "RENT STOP SINCE " + ABSUtil.getABSDateFormatted(this.session.getLocale(),tempStartDate) : null)
   								:lastWEmp.getWearer().getFullName(), 1, (lastWEmp.getActualPrice() == null) ? 0 : lastWEmp.getActualPrice().getPrice(), 0, deliveredQty, 
   								1, inventoryQty, deliveryDaysUS ? customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) :  customer.getPaymentMethod()==1, 
   								null, specialCharges, custSpecChargeAmounts, -999 , processBU_ID);
  						lastLineNumber ++;
  						productInvLine.setLineNumber(lastLineNumber);
  						productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
  						productInvLine.setInvoiceQtyColumn(0);
  						// A line for an employment whose inventories are all under a rent stop is
  						// never extended.
  						if(forCompanyWMU && haveWInvSameTempRentStop && !existWInvWithoutTempRentStop )
  							productInvLine.setExtend(false);
  						else
  							productInvLine.setExtend(bExtend);
  						invoiceHeader.getInvoiceLines().add(productInvLine);
  					}
  					// These resets must run before lastWEmp moves to the new employment. Otherwise
  					// the counts and rent stop flags would carry over into the next wearer's line.
  					billedQty = 0;
  					inventoryQty = 0;
  					deliveredQty = 0;
  					haveWInvSameTempRentStop = true;
  					hasTempRentStop = false;
  					weChanged = true;
  					tempStartDate = null;
  					tempEndDate = null;
  				}
  			// wInvs must be grouped by wearer employment. An employment that shows up in two
  			// separate runs gets two invoice lines.
  			lastWEmp = wInv.getWearerEmployment();
  			// Count only inventories without a temporary rent stop covering the invoice date
  			if ((wInv.getTemporaryRentStopStartDate()==null) || 
  					(wInv.getTemporaryRentStopStartDate()!=null) && ((ABSUtil.compareSQLDates(wInv.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate())>0 || ABSUtil.compareSQLDates(wInv.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate())<0) ))
  			 {
  					// billedQty is counted but never passed on. Only inventoryQty and deliveredQty
  					// reach the invoice line.
  					billedQty ++;				
  					// Quantities already charged as loss are taken out of the circulating
  					// inventory. For example, 5 circulating minus 2 loss charged gives 3.
  					inventoryQty += (wInv.getCircInventory() - wInv.getLossChargedQty()); 
  					int delQtyForWInv = pdDeliveryScan.getRealDeliveredQty(lastWEmp.getID(), invoiceHeader.getCustomer().getID(),
  							wInv.getProduct().getID(), wInv.getSizeDefinition().getID(), wInv.getFinishingMethod().getID(), false, deliveryNotes);
  					deliveredQty += delQtyForWInv;
  			} 
  			// Every processed inventory is moved out of wInvs into pWInvs, so the caller's wInvs
  			// is empty when this method returns.
  			it.remove();
  			pWInvs.add(wInv);
  			// The first inventory of an employment sets the reference rent stop dates. The
  			// inventories after it only compare against those dates.
  			if (weChanged) {
  				if (forCompanyWMU)
  					existWInvWithoutTempRentStop = false;
  				tempStartDate = wInv.getTemporaryRentStopStartDate();
  				tempEndDate = wInv.getTemporaryRentStopEndDate();
  				if (tempStartDate != null && tempEndDate != null &&
  						ABSUtil.compareSQLDates(wInv.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate()) <= 0 &&
  						ABSUtil.compareSQLDates(wInv.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) >= 0)
  					hasTempRentStop = true;
  				else
  					existWInvWithoutTempRentStop = true;
  				weChanged = false;
  			} else {	// check if all the wearer inventories have the same temporary rent stop
  				// This clears the "same rent stop" flag only when the invoice date falls outside
  				// this inventory's stop period. It does not compare the dates with tempStartDate
  				// or tempEndDate.
  				if ((wInv.getTemporaryRentStopStartDate() != null && tempStartDate!=null && ABSUtil.compareSQLDates(invoiceHeader.getInvoiceDate(), wInv.getTemporaryRentStopStartDate()) < 0) ||
  						(wInv.getTemporaryRentStopEndDate() != null && tempEndDate!=null && ABSUtil.compareSQLDates(invoiceHeader.getInvoiceDate(), wInv.getTemporaryRentStopEndDate()) > 0))
  					haveWInvSameTempRentStop = false;
  				if (wInv.getTemporaryRentStopStartDate()==null && wInv.getTemporaryRentStopEndDate()==null)
  					existWInvWithoutTempRentStop = true;
  			}
  		}
  		// This emits the line for the last employment, since the loop only emits a line when the
  		// employment changes. wInvs is not empty here, so lastWEmp is set.
  		double price = 0;
  		if (lastWEmp.getActualPrice() == null)
  			showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "+invoiceHeader.getCustomer()+": Employment price not found for : "
  					+"Wearer="+lastWEmp.getWearer().getWearerNumber() 
  					+", Employment="+lastWEmp.getSequenceNumber());
  		else
  			price = lastWEmp.getActualPrice().getPrice();
  		if (!forCompanyWMU || (forCompanyWMU && (haveWInvSameTempRentStop || existWInvWithoutTempRentStop))) {
  			InvoiceLineProduct productInvLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[1], invoiceHeader, lastWEmp, null, 
  					forCompanyWMU ?
  							(haveWInvSameTempRentStop && !existWInvWithoutTempRentStop ? "RENT STOP SINCE "+ABSUtil.getABSDateFormatted(this.session.getLocale(),tempStartDate):null)
  							:lastWEmp.getWearer().getFullName(), 1, price, 0, deliveredQty, 1, inventoryQty, 
  							deliveryDaysUS ? customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) :  customer.getPaymentMethod()==1, 
  							null, specialCharges, custSpecChargeAmounts, -999 , processBU_ID);
  			lastLineNumber ++;
  			productInvLine.setLineNumber(lastLineNumber);
  			productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
  			productInvLine.setInvoiceQtyColumn(0);
  			if (forCompanyWMU && haveWInvSameTempRentStop && !existWInvWithoutTempRentStop)
  				productInvLine.setExtend(false);
  			else
  				productInvLine.setExtend(bExtend);
  			invoiceHeader.getInvoiceLines().add(productInvLine);
  		}
  	} else {
  		Hashtable hashtable = new Hashtable();
  		WearerEmployment lastWEmp = null;
  		Iterator it = wInvs.iterator();
  		
  		long processBU_ID = -1;
  		boolean bExtend = false;
  		if(deliveryDaysUS)
  			bExtend = isBilledOnDay(customer, invoiceHeader.getInvoiceDate());
  		else
  			bExtend = true;

  		while (it.hasNext()) {
  			WearerInventory wInventory = (WearerInventory)it.next();
  			
  		  // The process business unit is looked up once, from the first inventory's product, and
  		  // then reused for every per-price line. This differs from specification 3, which looks
  		  // it up again for each employment.
  		  if (processBU_ID == -1) {
  		    processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), wInventory.getProduct().getID());
  		    if(processBU_ID == -1) {
  		      processBU_ID = session.getCurrentBusinessUnit().getID();
  		    }
  		  }
  			if (lastWEmp!=null)
  				if (!lastWEmp.equals(wInventory.getWearerEmployment())){
  					Double price = null;
    				if (lastWEmp.getActualPrice() == null) {
    					showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "+invoiceHeader.getCustomer()+": Employment price not found for : "
    							+"Wearer="+lastWEmp.getWearer().getWearerNumber() 
    							+", Employment="+lastWEmp.getSequenceNumber());
    					price = new Double(0);
    				} else
    					price = new Double(lastWEmp.getActualPrice().getPrice());
    				
        		// Prices are grouped by Double value, so employments with equal prices share one
        		// line. With prices 12.5, 12.5 and 20, the result is two lines with quantities 2
        		// and 1.
        		Integer noOfEmp = (Integer)hashtable.get(price);
        		if (noOfEmp == null)
        			hashtable.put(price, new Integer(1));
        		else
        			hashtable.put(price, new Integer(noOfEmp.intValue()+1));
  				}
  			lastWEmp = wInventory.getWearerEmployment();
  			it.remove();
  			pWInvs.add(wInventory);
  		}
  		// last wearer employment
  		Double price = null;
			if (lastWEmp.getActualPrice() == null) {
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "+invoiceHeader.getCustomer()+": Employment price not found for : "
						+"Wearer="+lastWEmp.getWearer().getWearerNumber() 
						+", Employment="+lastWEmp.getSequenceNumber());
				price = new Double(0);
			} else
				price = new Double(lastWEmp.getActualPrice().getPrice());
 		Integer noOfEmp = (Integer)hashtable.get(price);
 		if (noOfEmp == null)
 			hashtable.put(price, new Integer(1));
  		else
  			hashtable.put(price, new Integer(noOfEmp.intValue()+1));
  		// Hashtable key order is unspecified, so the order of the per-price lines, and the line
  		// numbers they get, can differ from run to run.
  		Enumeration enumIter = hashtable.keys();
  		while (enumIter.hasMoreElements()) {
  			Double price1 = (Double)enumIter.nextElement();
  			Integer noOfEmp1 = (Integer)hashtable.get(price1);
  			InvoiceLineProduct productInvLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[1], invoiceHeader, null, noOfEmp1.toString(), 
  					"MAN AT " + invoiceHeader.getCurrency().getCode() +" " +price1.toString(), 1, price1.doubleValue() , 0, 0, noOfEmp1.intValue(), 0, 
  					deliveryDaysUS ? customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) :  customer.getPaymentMethod()==1, 
  					null, specialCharges, custSpecChargeAmounts, -999 , processBU_ID);
  			lastLineNumber ++;
  			productInvLine.setLineNumber(lastLineNumber);
  			productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
  			productInvLine.setInvoiceQtyColumn(0);
  			productInvLine.setExtend(false);
  			// Every price line is built with extend set to false, unlike the per-employment lines
  			// of specification 3, which follow bExtend.
  			invoiceHeader.getInvoiceLines().add(productInvLine);
  		}
  	}
  	return lastLineNumber;
  }
  
  private int createSalesLines(ProxyCallbackProgressListener proxyPL,Customer customer, 
  		InvoiceHeader invoiceHeader, ArrayList salesHistoryLines, ArrayList specialCharges, 
  		Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException {

  	ArrayList salesPriceLists = null;
  	
  	salesPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, invoiceHeader.getEndDate(), true);
  	showDebugMessage(proxyPL, logProcessing, 1, "Create SALES lines based on garment sales history");
    showDebugMessage(proxyPL, logProcessing, 2, "Number of Sales Price Lists " +(salesPriceLists == null? -1 : salesPriceLists.size()));
  	boolean extend = (deliveryDaysUS) ? customer.isDeliveredGarmOnDate(invoiceHeader.getInvoiceDate()) :  customer.getPaymentMethod()==1;
  	
  	double price = 0;
		int billQty = 0;
		double amount = 0;
		Product product = null;
		BusinessUnit processBU = null;
		WearerEmployment wEmp = null;
  	String remark = "";
  	boolean bLine = false;

  	TaxGroup taxGroup = null;
  	
  	boolean wEmpLevel = ((customer.getGarmentRentSpecification()== 1) || (customer.getGarmentRentSpecification()== 2) || (customer.getGarmentRentSpecification()== 3));
  	showDebugMessage(proxyPL, logProcessing, 3, "Customer's garment rent specification: "+ customer.getGarmentRentSpecification());
  	Iterator it = salesHistoryLines.iterator();
		while (it.hasNext()) {       			
  		GarmentSalesHistory gsh = (GarmentSalesHistory)it.next();
  		showDebugMessage(proxyPL, logProcessing, 3, "PROCESS Product "+gsh.getProduct().getCode()+", gsh.ID = "+gsh.getID()+", quantity= "+gsh.getQuantity()+", status = "+gsh.getStatus());
  		bLine = wEmpLevel;
  		if (bLine) {
  			// A change in wearer employment, including a change to or from none, closes the
  			// current line. This check applies only to specifications 1 to 3.
  			if ((wEmp != null && gsh.getWearerEmployment() == null) || (wEmp == null && gsh.getWearerEmployment() != null) ||
  				(wEmp != null && gsh.getWearerEmployment() != null && wEmp.getID() != gsh.getWearerEmployment().getID()))
  				bLine = true;
  			else
  				bLine = false;
  		}
  		
  		// On a change of product, process business unit or employment, the accumulated quantities
  		// are flushed into one sales line. A group whose quantity adds up to 0 produces no line.
  		if((product != null) && (processBU != null)) {
  		  if (product.getID() != gsh.getProduct().getID() || bLine || (processBU.getID() != gsh.getProcessBusinessUnit().getID())) {
    			if (billQty != 0) {
    				loadProductFromList(product);
    				updateStrDescription(product, customer.getLanguage());
    				fillPGDescription(customer, product.getProductGroup());
    				taxGroup = this.getTaxGroup(customer, 2, product.getID());
    				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[5],invoiceHeader,product, null, null, null, null,
    						0, 0, price, 0, billQty, billQty, 0, extend, taxGroup, (TurnoverGroup)null, specialCharges, custSpecChargeAmounts, 0, false, processBU.getID());
    				invLine.setAmount(amount);
    				this.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
    				lastLineNumber ++;
    				invLine.setLineNumber(lastLineNumber);
    				if (wEmp!=null)
    				  pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
    				
    				invLine.setWearerEmployment(wEmp);
    				if (wEmpLevel)
    					invLine.setParentInvoiceLineType(invoiceLineTypes[1]);
    				invoiceHeader.getInvoiceLines().add(invLine);
    			} 
    			remark = "";
    			price = 0;
    			billQty = 0;
    			amount = 0;
    			if (wEmpLevel)
  				  wEmp = gsh.getWearerEmployment();
    			// The tax group is fetched again only when the product or business unit changes.
    			// When only the employment changed, the previous one is kept.
    			if ((product.getID() != gsh.getProduct().getID()) || (processBU.getID() != gsh.getProcessBusinessUnit().getID())) {
    				product = gsh.getProduct();
    				processBU = gsh.getProcessBusinessUnit();
    				taxGroup = this.getTaxGroup(customer, 2, product.getID());
    			}
    		}
  		} else {// First iteration
  			product = gsh.getProduct();
  			processBU = gsh.getProcessBusinessUnit();
				if (wEmpLevel)
					wEmp = gsh.getWearerEmployment();
  		}
  		ProductListPerCustomer plpc = new ProductListPerCustomer();
  		plpc.setBillingMethod(4);
  		plpc.setCustomerID(invoiceHeader.getCustomer().getID());
  		plpc.setProduct(gsh.getProduct());
  		plpc.setSizeDefinition(gsh.getSizeDefinition());
  		GenericPrice currentPrice = pdPrices.findPrice(4, salesPriceLists, plpc, invoiceHeader.getEndDate());
  				 
			if ( currentPrice == null) {
				loadProductFromList(gsh.getProduct());
				loadSizeDefinitionFromList(gsh.getSizeDefinition());
			  showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "+invoiceHeader.getCustomer()
	  				+": Sales price not found for : Product "+gsh.getProduct().getCode()
	  				+", Size "+gsh.getSizeDefinition().getCode());
			}

  		// -999 marks a sales price that has not been set. The price is then filled in from the
  		// price list, and the amount is computed. For example, price 10 × quantity 3 with a 20 %
  		// discount gives 24.
  		if (gsh.getSalesPrice()== -999) {
  			gsh.setSalesPrice((currentPrice==null)? -999 : currentPrice.getPrice());
  			double discount = (gsh.getDiscountPercentage()== -999) ?  0 : gsh.getDiscountPercentage();
  			gsh.setAmount((currentPrice==null) ? 0 : 
  				ABSUtil.round(gsh.getSalesPrice()*gsh.getQuantity()*(100-discount)/100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
  		}
 
  		// PRICE, QTY, AMOUNT per PRODUCT / EMPLOYMENT
  		if (gsh.getStatus() == 0) {
  			// price only ever becomes -999 here. It is never set from the price list, so lines
  			// otherwise carry price 0 along with the summed amount.
  			if (currentPrice==null)
  				price = -999;
    		// Only history with status 0 adds to the line's amount and quantity.
    		amount += gsh.getAmount();
        billQty += gsh.getQuantity();			
  		}
		}
		// Last sales history
		if (billQty != 0) {
			loadProductFromList(product);
			updateStrDescription(product, customer.getLanguage());
			fillPGDescription(customer, product.getProductGroup());
			// For the last line, the tax group is refreshed only when line type 18 is defined and
			// the customer is taxable. Otherwise the one from the previous group is kept.
			if (isInvoiceLineTypeDefined(18) && customer.isTaxable())
				taxGroup = this.getTaxGroup(customer, 2, product.getID());
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[5],invoiceHeader,product, null, null, null, null,
					0, 0, price, 0, billQty, billQty, 0, extend, taxGroup, (TurnoverGroup)null, specialCharges, custSpecChargeAmounts, 0, false, processBU.getID());
			lastLineNumber ++;
			invLine.setLineNumber(lastLineNumber);
			invLine.setAmount(amount);
			if (wEmp!=null)
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
			
			invLine.setWearerEmployment(wEmp);
			if (wEmpLevel)
				invLine.setParentInvoiceLineType(invoiceLineTypes[1]);
			addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
			invoiceHeader.getInvoiceLines().add(invLine);
		}
		
		return lastLineNumber;
  }

    private int createSALESInvoiceLinesFromWO(ProxyCallbackProgressListener proxyPL, Customer customer,
                                                InvoiceHeader invoiceHeader, ArrayList salesAndCreditNotesLines, ArrayList specialCharges, Hashtable custSpecChargeAmounts,
                                                int lastLineNumber, ArrayList salesAndCreditNotesInvoiced, boolean fromRSC) throws ServerArchipelException {

        proxyPL.setNoOfSubunitsBar(salesAndCreditNotesInvoiced.size());

        boolean extend = true;
        Hashtable wolEmblemsPerProductSizePriceHT = new Hashtable();

        double billQty = 0;
        double amount = 0;
        long invoiceLineSubType = 0;
        ProductListPerCustomer plpc;
        Date salesDate = null;
        int prevWorkOrderNumber = -1;
        TaxGroup taxGroup = null;

        Iterator it = salesAndCreditNotesLines.iterator();


        // When both the linen and the garment skip flags are set for an RSC run, every line would
        // be skipped, so the method returns before touching the iterator. lastLineNumber is
        // returned unchanged.
        if (fromRSC && (skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm)) {
            showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
                    + ":  has no billing day. No SALES lines will be created!");
            return lastLineNumber;
        }

        boolean createLines = false;
        // Pre-scan: stops at the first line that would survive the RSC merchandise-type filter.
        // This avoids logging work or touching the invoice when every line would be skipped.
        while (!createLines && it.hasNext()) {
            WorkOrderLine wol = (WorkOrderLine) it.next();
            loadProductFromList(wol.getProduct());

            //RSC Customers does not have billing days
            if (fromRSC && ((wol.getProduct().getTypeOfMerchandise() == 1 && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen) || (wol.getProduct().getTypeOfMerchandise() == 2 && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm))) {
                continue;
            }
            createLines = true;
        }

        if (!createLines) {
            showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
                    + ":  has no billing day. No SALES lines will be created!");
            return lastLineNumber;
        }

        it = salesAndCreditNotesLines.iterator();
        while (it.hasNext()) {
            proxyPL.incrementSubUnitsBar();
            WorkOrderLine wol = (WorkOrderLine) it.next();
            salesDate = wol.getWorkOrder().getCompletionDate();

            loadProductFromList(wol.getProduct());

            //RSC Customers does not have billing days
            if (fromRSC && ((wol.getProduct().getTypeOfMerchandise() == 1 && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen) ||
                    (wol.getProduct().getTypeOfMerchandise() == 2 && skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm))) {
                continue;
            }

            loadSizeDefinitionFromList(wol.getSizeDefinition());
            loadFinishingMethodFromList(wol.getFinishingMethod());

            String supplMsg = "";

            // Origin 6 bills the filled quantity as a positive sales line (subtype 17). Origin 7
            // bills the returned quantity negated, as a credit line (subtype 18). For any other
            // origin, billQty, invoiceLineSubType and supplMsg keep the values from the previous
            // line, or the initial 0 and empty string.
            if (wol.getWorkOrder().getOrigin() == 6) {
                invoiceLineSubType = 17L;
                supplMsg = " SALES NOTE=";
                billQty = wol.getQuantityFilled();
            } else if (wol.getWorkOrder().getOrigin() == 7) {
                invoiceLineSubType = 18L;
                supplMsg = " CREDIT NOTE=";
                billQty = -wol.getQuantityReturned();
            }

            if (prevWorkOrderNumber != wol.getWorkOrder().getWorkOrderNumber()) {
                showDebugMessage(proxyPL, logProcessing, 3, "PROCESS " + supplMsg + wol.getWorkOrder().getWorkOrderNumber() + ", Sales Date=" + salesDate);
            }

            plpc = null;
            // Any failure while loading descriptions or the customer price list is swallowed, so
            // plpc can stay null. The custom code and description arguments below must therefore
            // tolerate null.
            try {
                updateStrDescription(wol.getProduct(), invoiceHeader.getCustomer().getLanguage());

                updateStrDescription(wol.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());

                updateStrDescription(wol.getFinishingMethod(), invoiceHeader.getCustomer().getLanguage());


                fillPGDescription(invoiceHeader.getCustomer(), wol.getProduct().getProductGroup());

                plpc = pdProductListPerCustomer.getProductListPerCustomer(
                        invoiceHeader.getInvoiceDate(),
                        invoiceHeader.getCustomer().getID(),
                        wol.getProduct().getID(),
                        wol.getSizeDefinition().getID(),
                        wol.getFinishingMethod().getID());
            } catch (Exception e) {
                //do nothing
            }

            taxGroup = getTaxGroup(customer, 2, wol.getProduct().getID());

            // Set after the debug check above, so the "PROCESS" message is logged once per run of
            // consecutive lines from the same work order.
            prevWorkOrderNumber = wol.getWorkOrder().getWorkOrderNumber();

            // The -999 sentinel is never billed. Only origin 6 replaces it, and every later use
            // checks origin 6 again before reading netSalesPrice. Example: price 20.00, discount
            // 15, 2 decimals gives 20.00 * 0.85 = 17.00.
            double netSalesPrice = -999;
            if (wol.getWorkOrder().getOrigin() == 6) { // use discounted sales price
                netSalesPrice = ABSUtil.round(
                        wol.getSalesPrice() * ((100.00d - wol.getDiscount()) / 100.00d),
                        invoiceHeader.getCurrency().getInvoiceAmountDecimals()); // use price-amount decimals
            }
            showDebugMessage(proxyPL, logProcessing, 4, "Product=" + wol.getProduct().getCode()
                    + ", SizeDef=" + wol.getSizeDefinition().getCode()
                    + ", FinMeth=" + wol.getFinishingMethod().getCode()
                    + ", BilledQty=" + billQty
                    + ", SalesPrice=" + (wol.getWorkOrder().getOrigin() == 6 ? netSalesPrice : wol.getSalesPrice()));
            if (wol.getWorkOrder().getOrigin() == 6) {
                amount = billQty * netSalesPrice;
            } else {
                amount = billQty * wol.getSalesPrice();
            }

            // The finishing method's price factor is forced to 1 before the line is built,
            // overwriting whatever value the loaded object held.
            wol.getFinishingMethod().setPriceFactor(1);

            InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL,
                    invoiceLineTypes[5],
                    invoiceHeader,
                    wol.getProduct(),
                    wol.getSizeDefinition(),
                    wol.getFinishingMethod(),
                    forCompanyWMU ? String.valueOf(wol.getWorkOrder().getWorkOrderNumber()) : (plpc != null ? plpc.getCustomCode() : null), // use WO order# for WMU
                    forCompanyWMU ? wol.getWorkOrder().getRemark() : (plpc != null ? plpc.getCustomDescription() : null), // use WO remark for WMU
                    0,
                    0, // priceFactor
                    wol.getWorkOrder().getOrigin() == 6 ? netSalesPrice : wol.getSalesPrice(),
                    0,
                    (int) billQty,
                    (int) billQty, // set billable qty
                    0,
                    extend,
                    taxGroup,
                    (TurnoverGroup) null,
                    specialCharges,
                    custSpecChargeAmounts, 0,
                    false, // override extend with Special Charges categories - For LINEN
                    wol.getWorkOrder().getBusinessUnit().getID(),
                    plpc);

            // This overrides whatever amount createProductInvoiceLine computed. It uses billQty
            // times the discounted price, rounded to the currency's invoice-amount decimals.
            invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals())); // use price-amount decimals

            // Add Special Charge Amounts per InvoiceLine
            addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);

            // Line numbers continue from the caller's last number. The caller must keep the
            // returned value to avoid duplicate numbers.
            lastLineNumber++;
            invLine.setLineNumber(lastLineNumber);
            invLine.setInvoiceLineSubType(invoiceLineSubType);
            invoiceHeader.getInvoiceLines().add(invLine);

            // Each work order is recorded once, even though several of its lines are invoiced.
            if (!salesAndCreditNotesInvoiced.contains(wol.getWorkOrder())) {
                salesAndCreditNotesInvoiced.add(wol.getWorkOrder());
            }

            // Emblems are grouped by product, size and sales price across all work order lines.
            // This yields one combined invoice line per group instead of one per emblem. Emblems
            // missing a product or size are left out.
            if (settingEmblemsOnSalesNote == 1) {
                if (wol.getAllEmblems() != null && wol.getAllEmblems().size() > 0) {
                    Iterator itEmblems = wol.getAllEmblems().iterator();
                    while (itEmblems.hasNext()) {
                        WorkOrderLineEmblem wole = (WorkOrderLineEmblem) itEmblems.next();
                        if (wole.getProduct() != null && wole.getSizeDefinition() != null) {
                            ProductSizePrice psp = new ProductSizePrice(wole.getProduct().getID(), wole.getSizeDefinition().getID(), wole.getSalesPrice());
                            ArrayList<WorkOrderLineEmblem> wolEmblems = (ArrayList<WorkOrderLineEmblem>) wolEmblemsPerProductSizePriceHT.get(psp);
                            if (wolEmblems == null) {
                                wolEmblems = new ArrayList<WorkOrderLineEmblem>();
                            }
                            wolEmblems.add(wole);
                            wolEmblemsPerProductSizePriceHT.put(psp, wolEmblems);
                        }
                    }
                }
            }
        } // while


        // The grouped emblem lines reuse the tax group and subtype of the last processed work
        // order line.
        if (settingEmblemsOnSalesNote == 1) {
            if (wolEmblemsPerProductSizePriceHT.size() > 0) {
                // The line number returned by the emblem call is discarded, so the value returned
                // below does not count the emblem lines.
                createSALESInvoiceLineForWOLE(proxyPL,
                        logProcessing,
                        invoiceHeader,
                        wolEmblemsPerProductSizePriceHT,
                        extend,
                        taxGroup,
                        invoiceLineSubType,
                        lastLineNumber,
                        specialCharges,
                        custSpecChargeAmounts);
                wolEmblemsPerProductSizePriceHT.clear();
            }
        }

        return lastLineNumber;
    }


    /**
     * Builds one invoice line per product/size/price group, using the summed issued quantity times
     * the group price. Returns the updated last line number.
     */
    private int createSALESInvoiceLineForWOLE(ProxyCallbackProgressListener proxyPL,
                                                ScheduledProcessLogFile logProcessing,
                                                InvoiceHeader invoiceHeader,
                                                Hashtable wolEmblemsPerProductSizePriceHT,
                                                boolean extend,
                                                TaxGroup taxGroup,
                                                long invoiceLineSubType,
                                                int lastLineNumber,
                                                ArrayList specialCharges,
                                                Hashtable custSpecChargeAmounts) throws ServerArchipelException {

        InvoiceLine invLine;
        double amount = 0;

        showDebugMessage(proxyPL, logProcessing, 3, "create SALES Invoice Line For WOL Emblem ");

        Iterator it = wolEmblemsPerProductSizePriceHT.keySet().iterator();
        while (it.hasNext()) {
            ProductSizePrice psp = (ProductSizePrice) it.next();
            double price = psp.getPrice();

            // Product and size objects are rebuilt from their IDs and filled from the loaded
            // lists, because the grouping key holds only IDs and the price.
            Product product = new Product(psp.getProduct_ID());
            SizeDefinition size = new SizeDefinition(psp.getSizeDefinition_ID());

            loadProductFromList(product);
            loadSizeDefinitionFromList(size);

            updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());
            updateStrDescription(size, invoiceHeader.getCustomer().getLanguage());

            ArrayList<WorkOrderLineEmblem> wolEmblems = (ArrayList<WorkOrderLineEmblem>) wolEmblemsPerProductSizePriceHT.get(psp);

            int billQty = 0;
            amount = 0;
            Iterator itEmblems = wolEmblems.iterator();
            while (itEmblems.hasNext()) {
                WorkOrderLineEmblem wole = (WorkOrderLineEmblem) itEmblems.next();
                billQty += wole.getQtyIssued();
            }
            amount = billQty * price;


            invLine = createProductInvoiceLine(proxyPL,
                    invoiceLineTypes[5],
                    invoiceHeader,
                    product,
                    size,
                    null,
                    null,
                    null,
                    0,
                    0, // priceFactor
                    price,
                    0,
                    billQty,
                    billQty, // set billable qty
                    0,
                    extend,
                    taxGroup,
                    null,
                    specialCharges,
                    custSpecChargeAmounts, 0,
                    false, // override extend with Special Charges categories - For LINEN
                    session.getCurrentBusinessUnit().getID());

            invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals())); // use price-amount decimals

            // Add Special Charge Amounts per InvoiceLine
            addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);

            lastLineNumber++;
            invLine.setLineNumber(lastLineNumber);
            invLine.setInvoiceLineSubType(invoiceLineSubType);
            invoiceHeader.getInvoiceLines().add(invLine);
        }

        return lastLineNumber;
    }


    /**
     * Creates emblem and issue charge lines, either per wearer employment or once for the whole
     * customer. Returns the last line number used.
     */
    private int createEmblemLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader,
                                    ArrayList emblemLines, ArrayList issueLines, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException {
        showDebugMessage(proxyPL, logProcessing, 2, "US=" + deliveryDaysUS);
        showDebugMessage(proxyPL, logProcessing, 2, "EmblemSpecification=" + customer.getEmblemSpecification());
        // Outside US delivery-day mode the customer's emblem specification is forced to 4. This
        // disables per-wearer grouping below and changes the customer object held by the caller.
        if (!deliveryDaysUS)
            customer.setEmblemSpecification(4);

        // Emblem charges fall within the free period until the active date plus the number of
        // no-prep-charge days.
        Date endFreeDate = ABSUtil.getDatePlusDays(customer.getDateActive(), customer.getDaysNoPrepCharge());
        showDebugMessage(proxyPL, logProcessing, 2, "End Free Date=" + endFreeDate);

        ArrayList wearerEmployments = new ArrayList();
        // Only specifications 1 and 2 split lines by wearer employment.
        boolean perWearer = customer.getEmblemSpecification() == 2 || customer.getEmblemSpecification() == 1;

        // The single null entry makes the loop below call the per-employment overload exactly once
        // for the whole customer.
        if (!perWearer) // if direct invoicing does not inlude wearer(emplmt) assumably there is only one wearer per order/customer
            wearerEmployments.add(null);

        Iterator it = issueLines.iterator();
        WearerEmployment wEmployment;
        while (it.hasNext()) {
            IssueHistory ih = (IssueHistory) it.next();
            // Employments are collected in first-seen order without duplicates, so each wearer
            // gets one pass. In non-per-wearer mode the history rows are detached from their
            // wearer, which matches the single null pass.
            if (perWearer) {
                if (!wearerEmployments.contains(ih.getWearerEmployment()))
                    wearerEmployments.add(ih.getWearerEmployment());
            } else
                ih.setWearerEmployment(null);
        }

        it = emblemLines.iterator();
        while (it.hasNext()) {
            EmblemHistory eh = (EmblemHistory) it.next();
            if (perWearer) {
                if (!wearerEmployments.contains(eh.getWearerEmployment()))
                    wearerEmployments.add(eh.getWearerEmployment());
            } else
                eh.setWearerEmployment(null);
        }

        it = wearerEmployments.iterator();
        while (it.hasNext()) {
            wEmployment = (WearerEmployment) it.next();
            // The null entry used in non-per-wearer mode is passed on without loading employment
            // info.
            if (wEmployment != null)
                // this method fills only some info but does NOT load employment info completely
                pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmployment);


            lastLineNumber = createEmblemLines(proxyPL, customer, invoiceHeader, wEmployment, endFreeDate, emblemLines, issueLines, specialCharges, custSpecChargeAmounts, lastLineNumber);
        }

        return lastLineNumber;
    }




	/** Creates the prep charge and emblem invoice lines for a single wearer employment.
	Amounts and quantities are summed per process business unit; with detailed grouping
	the emblem lines are also split per emblem type and price. Returns the last invoice
	line number used. */
	private int createEmblemLines (ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader,
		WearerEmployment wEmployment, Date endFreeDate, ArrayList emblemLines, ArrayList issueLines,
		ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException
	{
		InvoiceLine invLine;
		Iterator it;
		boolean bOK = false;

		double globalPrice = 0, price = 0, amount;
		int billQty;
		boolean detailed, priceNull, excludeBudgetProtection;
		IssueHistory ih;
		EmblemHistory eh;
		BusinessUnit processBU;
		ProductListPerCustomer plpc;
		IPOPrice poPrice;
		GenericPrice gp;
		EmblemTemplateLine etl;
		Hashtable billedQtyForProcessBU, amountForProcessBU;

		if (wEmployment == null)
			showDebugMessage (proxyPL, logProcessing, 2, "Wearer=null");
		else
			showDebugMessage (proxyPL, logProcessing, 2, "Wearer="+wEmployment.getWearer().getWearerNumber()+", employment="+wEmployment.getSequenceNumber());

		// issue lines
		billQty = 0;
		amount = 0;
		// Detailed grouping applies to emblem specifications 1 and 3. It creates separate prep
		// charge lines and splits emblem lines by emblem type and price. Any other value uses
		// simple grouping, with one line per process business unit.
		detailed = customer.getEmblemSpecification() == 3 || customer.getEmblemSpecification() == 1;
		priceNull = false;
		processBU = null;
		excludeBudgetProtection = hasBudgetProtection && customer.getCustomerBudgetProtection()!=null && customer.getCustomerBudgetProtection().isGarmentSetup();
		billedQtyForProcessBU = new Hashtable();
		amountForProcessBU = new Hashtable();

		it = issueLines.iterator();
		while (it.hasNext())
		{
			ih = (IssueHistory)it.next();
			// Matches a line to this employment by ID. When both are null, this call picks up the
			// lines that have no wearer employment.
			bOK = (ih.getWearerEmployment()==null && wEmployment==null) || (ih.getWearerEmployment()!=null && wEmployment!=null && ih.getWearerEmployment().getID()==wEmployment.getID());
			if (!bOK) continue;
			// In detailed mode a line is written each time the process business unit changes. This
			// assumes the issue lines arrive grouped by unit.
			if (processBU==null)
				processBU = ih.getProcessBusinessUnit();
			else if (detailed && processBU.getID() != ih.getProcessBusinessUnit().getID()) // detailed grouping, but new processBU encountered
			{
				// must create invoice line from the billQty and amount sums calculated previously for this bu
				if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())!=0) // but there is really an amount...
				{
					invLine = createProductInvoiceLine (proxyPL,invoiceLineTypes[12],
						invoiceHeader, wEmployment, "PREP CHARGE",
						getInvLineDescription (invoiceLineTypes[12],customer.getLanguage()),
						0, price, 0, 0, billQty, 0, true, null, null, null, 0, false,
						processBU.getID()); // send process bu
					// The line sums lines that may have different prices, so it carries no unit
					// price. It shows -999 only to flag that some price was missing.
					invLine.setPrice(priceNull?-999: 0);
					invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					if (customer.getEmblemSpecification()==1 || customer.getEmblemSpecification()==2)
						invLine.setParentInvoiceLineType (invoiceLineTypes[1]);			
					addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
					// The counter is incremented before it is assigned, so numbering continues
					// after the lastLineNumber passed in. The returned value is the last number
					// used.
					lastLineNumber ++;
					invLine.setLineNumber(lastLineNumber);
					invLine.setInvoiceLineSubType(9);
					invLine.setCode("PREP CHARGE");
					invoiceHeader.getInvoiceLines().add(invLine);
				}
				
				billQty = 0;
				amount = 0;
				if (price != -999)
					price = 0; // reset for following processBU
				processBU = ih.getProcessBusinessUnit();
			}

			// prep charge price valid at the invoice end date
			poPrice = pdCustomerPrepCharge.getActualPrice (
				invoiceHeader.getCustomer().getID(),invoiceHeader.getEndDate(),
				ih.getReasonCode()==null ? -1 : ih.getReasonCode().getID());
			// -999 is the marker for "no price found". It is stored on the history and checked
			// everywhere below, so it must never be a real price.
			price = poPrice==null ? -999: poPrice.getPrice();
			// This stays true for the whole call once any issue line lacks a price. It makes every
			// prep charge line created afterwards show price -999.
			if (price == -999) priceNull = true;
			ih.setPrepCharge(price); // might be -999

			// check if should have this object as 'Excluded from Invoice, by Budget Prot.'
			if (excludeBudgetProtection)
			{
				plpc = pdProductListPerCustomer.getProductListPerCustomer (
					invoiceHeader.getInvoiceDate(),
					customer.getID(),
					ih.getProduct().getID(),
					ih.getSizeDefinition().getID(),
					-1, -1, false, true);
				if (ih.getDistributionPoint() != null && ih.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() && // budget protection setup at DPoint level
				plpc.getPlpcBudgetProtection()!=null && plpc.getPlpcBudgetProtection().isGarmentSetup()) // budget protection setup at Product level
					ih.setIssueStatus(3); // exclude from invoice
			}




			// A missing price contributes 0 to the amount. Otherwise the amount is rounded, for
			// example price 2.50 and quantity 3 give 7.50 at 2 decimals.
			ih.setAmount(price==-999 ? 0 : ABSUtil.round(price*ih.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

			// recalculate status
			if (ih.getIssueStatus()==1 || ih.getIssueStatus()==2)
			{
				if (price == -999)
					ih.setPrepCharge(0); // reset
			}
			else if (!ih.getReasonCode().isAllowPrepCharges() && ih.getIssueStatus()==0)
				ih.setIssueStatus(3);
			else if (ABSUtil.compareSQLDates (ih.getAssignDate(), endFreeDate) < 0)
					ih.setIssueStatus(4);
			else if (price == -999)
				ih.setIssueStatus(5);
			// price was missing before but is present now: reset the status
			else if (ih.getIssueStatus() == 5)
				ih.setIssueStatus(0);

			showDebugMessage (proxyPL, logProcessing, 3, "Issue History ID="+ih.getID()+", QTY="+ih.getQuantity()+
				", Price="+price+
				", ReasonCodeID="+(ih.getReasonCode()==null ? -999 : ih.getReasonCode().getID())+
				", STATUS="+ih.getIssueStatus()+
				", ASSIGNDATE="+ih.getAssignDate());

			// Only status 0 lines are summed. Sums are kept per process business unit, so a unit
			// that appears again later keeps accumulating.
			if (ih.getIssueStatus()==0) // still to be invoiced
			{
				// In simple grouping these totals are never written out here. The emblem loop
				// below keeps adding to the same tables, so the resulting EMBLEM line per unit
				// includes the prep charges. For example, issue amount 5 plus emblem amount 3
				// gives one line of 8.
				if (billedQtyForProcessBU.get(processBU.getID()) != null)
				{
					billQty = ((Integer)billedQtyForProcessBU.get(processBU.getID())).intValue();
					amount = ((Double)amountForProcessBU.get(processBU.getID())).doubleValue();
				}
				else
				{
					billQty = 0;
					amount = 0;
				}
				amount += ih.getAmount();
				billQty += ih.getQuantity();
				billedQtyForProcessBU.put(processBU.getID(), new Integer(billQty));
				amountForProcessBU.put (processBU.getID(),new Double(amount));
			}
		}

		// The loop only writes a unit's line when the next unit starts, so the last unit is
		// written here.
		if (detailed) // if detailed grouping, must handle last processBU anyway, since it wasn't handled above
		{
			if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())!=0) // but there is really an amount...
			{
				invLine = createProductInvoiceLine (proxyPL,invoiceLineTypes[12],
					invoiceHeader, wEmployment, "PREP CHARGE",
					getInvLineDescription (invoiceLineTypes[12],customer.getLanguage()),
					0, price, 0, 0, billQty, 0, true, null, null, null, 0, false,
					processBU.getID()); // send process bu
				invLine.setPrice(priceNull?-999: 0);
				invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				if (customer.getEmblemSpecification()==1 || customer.getEmblemSpecification()==2)
					invLine.setParentInvoiceLineType (invoiceLineTypes[1]);			
				addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
				lastLineNumber ++;
				invLine.setLineNumber(lastLineNumber);
				invLine.setInvoiceLineSubType(9);
				invLine.setCode("PREP CHARGE");
				invoiceHeader.getInvoiceLines().add(invLine);
			}

			billQty = 0;
			amount = 0;
			if (price != -999)
				price = 0; // reset
		}

		
		// emblem line
		it = emblemLines.iterator();
		// Indexed directly by emblem type 1..3, and index 0 is left null. Any other emblem type
		// value fails on lookup.
		Hashtable[] prices = new Hashtable[4]; // 3 emblem price categories
		Hashtable[] billedQtyForProcessBU_detail = new Hashtable[4];
		Hashtable[] amountForProcessBU_detail = new Hashtable[4];
		for (int i=1; i<4; i++)
		{
			prices[i] = new Hashtable();
			billedQtyForProcessBU_detail[i] = new Hashtable();
			amountForProcessBU_detail[i] = new Hashtable();
		}

		while (it.hasNext())
		{
			eh = (EmblemHistory)it.next();
			bOK = (eh.getWearerEmployment()==null && wEmployment==null) || (eh.getWearerEmployment()!=null && wEmployment!=null && eh.getWearerEmployment().getID()==wEmployment.getID());
			if (!bOK) continue;
			long processBU_ID = eh.getBusinessUnit().getID();
			showDebugMessage (proxyPL, logProcessing, 4,"type "+eh.getEmblemType()+" status "+eh.getStatus());



			boolean excludeBP = false;
			if (excludeBudgetProtection) // excluded if budget protection is set up at both DPoint and product level
			{
				plpc = pdProductListPerCustomer.getProductListPerCustomer (
					invoiceHeader.getInvoiceDate(),
					customer.getID(),
					eh.getProduct().getID(),
					eh.getSizeDefinition()!=null ? eh.getSizeDefinition().getID() : -1,
					-1, -1, false);
				if (eh.getDistributionPoint() != null && eh.getDistributionPoint().getDistribPointBgProtection()!=null && eh.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() && // budget protection setup at DPoint level
				plpc != null && plpc.getPlpcBudgetProtection()!=null && plpc.getPlpcBudgetProtection().isGarmentSetup()) // budget protection setup at Product level
					excludeBP = true; // exclude from invoice
			}


			if (eh.getEmblemProduct()!= null && eh.getSizeDefinition() != null)	// product is present
			{
				// A temporary template line carrying the emblem product and size, so that the
				// price is looked up by product rather than by the stored template line. An ID of
				// -1 is used when there is no template line.
				etl = new EmblemTemplateLine (eh.getEmblemTemplateLine()==null ? -1 : eh.getEmblemTemplateLine().getID()); // may be Empty, but not null
				etl.setEmblemTemplate(new EmblemTemplate());
				etl.getEmblemTemplate().setCustomer(customer);
				etl.setProduct(new Product(eh.getEmblemProduct().getID()));
				etl.setSizeDefinition(eh.getSizeDefinition());
				gp = pdPrices.findPrice(7,etl,invoiceHeader.getInvoiceDate());
				showDebugMessage (proxyPL, logProcessing, 4,"general price for "+eh.getEmblemProduct().getID()+
					" size "+eh.getSizeDefinition().getID()+" is "+gp);
				eh.setEmblemCharge (gp==null ? -999 : gp.getPrice());
			}
			else if (eh.getEmblemTemplateLine()!=null)
			{
				// price valid at the invoice date
				eh.getEmblemTemplateLine().setEmblemTemplate (new EmblemTemplate());
				eh.getEmblemTemplateLine().getEmblemTemplate().setCustomer (customer);
				gp = pdPrices.findPrice (7,
					eh.getEmblemTemplateLine(),invoiceHeader.getInvoiceDate());
				eh.setEmblemCharge (gp==null ? -999 : gp.getPrice());
			}
			else
			{
				showWarningMessage (proxyPL, logProcessing, "\t\tCustomer "+
						customer.getNumber()+": Emblem History line that is nether product nor emblem template !");
				// Lines with neither a product and size nor a template line are skipped entirely.
				// They are not counted in any sum.
				continue;
			}

			// Grouped by charge, with the Double used as the key. All unpriced lines share the
			// -999 group.
			ArrayList al = (ArrayList)prices[eh.getEmblemType()].get(eh.getEmblemCharge());
			if (al == null)
			{
				al = new ArrayList();
				prices[eh.getEmblemType()].put(eh.getEmblemCharge(), al); // make only one entry per price, but contain all lines having this price (for detailed grouping)
			}
			// Once set, this price stays -999 for the rest of the call. It is passed to the
			// simple-grouping emblem lines.
			if (eh.getEmblemCharge()==-999) price=-999; // this header has at least one emblem line without price
			// Only status 0 lines enter the price groups. Detailed emblem lines are built solely
			// from these groups, so lines with any other status never reach a detailed line.
			if (eh.getStatus()==0) al.add(eh); // only lines still to be invoiced

			// recalculate amount from the current price
			if (eh.getEmblemCharge()==-999)
			{
				eh.setAmount(0);
				// Makes every simple-grouping emblem line created in this call show price -999.
				globalPrice = -999;
			}
			else
				eh.setAmount(ABSUtil.round(eh.getEmblemCharge()*eh.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

			// Budget protection zeroes quantity and amount on the history itself, not only in the
			// sums. The line is then billed as zero.
			if (excludeBP)
			{
				eh.setQuantity(0);
				eh.setAmount(0);
			}



			// In detailed mode these sums are only used for their set of process business unit
			// keys. The quantities and amounts written come from re-summing the price groups
			// below.
			if (detailed)
			{
				if (billedQtyForProcessBU_detail[eh.getEmblemType()].get(processBU_ID) != null)
				{
					billQty = ((Integer)billedQtyForProcessBU_detail[eh.getEmblemType()].get(processBU_ID)).intValue();
					amount = ((Double)amountForProcessBU_detail[eh.getEmblemType()].get(processBU_ID)).doubleValue();
				}
				else
				{
					billQty = 0;
					amount = 0;
				}
				billQty += (excludeBP ? 0 : eh.getQuantity());
				amount += (excludeBP ? 0 : eh.getAmount());
				billedQtyForProcessBU_detail[eh.getEmblemType()].put(processBU_ID, new Integer(billQty));
				amountForProcessBU_detail[eh.getEmblemType()].put(processBU_ID, new Double(amount));
			}
			else // simple grouping
			{
				if (billedQtyForProcessBU.get(processBU_ID) != null)
				{
					billQty = ((Integer)billedQtyForProcessBU.get(processBU_ID)).intValue();
					amount = ((Double)amountForProcessBU.get(processBU_ID)).doubleValue();
				}
				else
				{
					billQty = 0;
					amount = 0;
				}
				billQty += (excludeBP ? 0 : eh.getQuantity());
				amount += (excludeBP ? 0 : eh.getAmount());
				billedQtyForProcessBU.put(processBU_ID, new Integer(billQty));
				amountForProcessBU.put(processBU_ID, new Double(amount));
			}
		}

		if (detailed) // must make lines on eval Hashtables
		{
			Enumeration enumIter, enumProcessBU;
			Double price1;
			ArrayList lines;
			Iterator itLines;
			String description = null;
			for (int i=1; i<4; i++)
			{
				enumIter = prices[i].keys();
				while (enumIter.hasMoreElements())
				{
					price1 = (Double)enumIter.nextElement();
					lines = (ArrayList)prices[i].get(price1);
					description = null;
					// The description depends on emblem type: 1 is company, 2 is name, 3 is other.
					if (i == 3)
						description = "Other Emblems";
					else if (i == 1)
						description = "Company Emblems";
					else if (i == 2)
						description = "Name Emblems";
					// further, for this price, make lines for each process bu (eval billedQty...) - detailed grouping
					enumProcessBU = billedQtyForProcessBU_detail[i].keys();
					while (enumProcessBU.hasMoreElements())
					{
						// Keys were stored by autoboxing a long, so they come back as Long.
						long processBU_ID = ((Long)enumProcessBU.nextElement()).longValue();
						// get all lines having this price and processBU, sum up qtys and amounts
						itLines = lines.iterator();
						billQty = 0;
						amount = 0;
						while (itLines.hasNext())
						{
							eh = (EmblemHistory)itLines.next();
							if (eh.getBusinessUnit().getID()==processBU_ID)
							{
								billQty += eh.getQuantity();
								amount += eh.getAmount();
							}
						}
						if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())!=0) // but there is really an amount...
						{
							invLine = createProductInvoiceLine (proxyPL,invoiceLineTypes[12],
								invoiceHeader, wEmployment, "EMBLEM", description,
								0, price1.doubleValue(), 0, 0, billQty, 0, true, null, null, null, 0,
								false, processBU_ID); // send process bu
							invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							lastLineNumber ++;
							invLine.setLineNumber(lastLineNumber);
							if (customer.getEmblemSpecification()==1 || customer.getEmblemSpecification()==2)
								invLine.setParentInvoiceLineType (invoiceLineTypes[1]);
							// Specification 2 bills emblems as prep charges, with subtype 9 and
							// the PREP CHARGE code. Other specifications use subtype 10.
							if (customer.getEmblemSpecification()==2)
							{
								invLine.setInvoiceLineSubType(9);
								invLine.setCode("PREP CHARGE");
							}
							else
								invLine.setInvoiceLineSubType(10);
							addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
							invoiceHeader.getInvoiceLines().add(invLine);
						}
					}
				}
			}
		}
		else // simple grouping: one line per process bu
		{
			Enumeration enumProcessBU = billedQtyForProcessBU.keys();
			while (enumProcessBU.hasMoreElements())
			{
				long processBU_ID = ((Long)enumProcessBU.nextElement()).longValue();
				// Every key in one table is also put into the other, so both gets return non-null.
				billQty = ((Integer)billedQtyForProcessBU.get(processBU_ID)).intValue();
				amount = ((Double)amountForProcessBU.get(processBU_ID)).doubleValue();
				if (ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals())!=0) // but there is really an amount...
				{
					invLine = createProductInvoiceLine (proxyPL,invoiceLineTypes[12],
						invoiceHeader, wEmployment, "EMBLEM",
						getInvLineDescription (invoiceLineTypes[12],customer.getLanguage()),
						0, price, 0, 0, billQty, 0, true, null, null, null, 0,
						false, processBU_ID); // send process bu
					invLine.setPrice(globalPrice);
					invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					lastLineNumber ++;
					invLine.setLineNumber(lastLineNumber);
					if (customer.getEmblemSpecification()==1 || customer.getEmblemSpecification()==2)
						invLine.setParentInvoiceLineType (invoiceLineTypes[1]);
					if (customer.getEmblemSpecification()==2)
					{
						invLine.setInvoiceLineSubType(9);
						invLine.setCode("PREP CHARGE");
					}
					else
						invLine.setInvoiceLineSubType(10);
					addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
					invoiceHeader.getInvoiceLines().add(invLine);
				}
			}
		}





		return lastLineNumber;
	}
	
	/**
	 * Creates restocking invoice lines
	 * @param invoiceHeader
	 * @param restockingLines
	 * @param specialCharges
	 * @param custSpecChargeAmounts
	 * @param lastLineNumber
	 * @return lastLineNumber 
	 * @throws ServerArchipelException 
	 */
	private int createRestockingLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, ArrayList restockingLines, 
								ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException
	{
		showDebugMessage(proxyPL, logProcessing, 2, "Create restocking lines");
		
		if(restockingLines == null || restockingLines.size() == 0)
			return lastLineNumber;
			
		double price = 0, billQty = 0, amount = 0;
		String remark = "";
		InvoiceLine invLine = null;
		OutOfCirculationHistory och;
		BusinessUnit processBU = null;
		IPOPrice poPrice = pdCustomerRestockingFeePrice.getActualPrice(invoiceHeader.getCustomer().getID(), 
				invoiceHeader.getInvoiceDate());
		
		String code, description;
		
		boolean excludeBudgetProtection = hasBudgetProtection && customer.getCustomerBudgetProtection()!=null && customer.getCustomerBudgetProtection().isGarmentSetup();
		ProductListPerCustomer plpc;
		
		Iterator it = restockingLines.iterator();
		
		while(it.hasNext())
		{
			och = (OutOfCirculationHistory)it.next();
			if(processBU == null)
				processBU = och.getProcessBusinessUnit();
			else
			{
				//generate lines per BU
				if(processBU.getID() != och.getProcessBusinessUnit().getID())
				{		
					if(billQty != 0)
					{						
						// The previous business unit's total is written before processBU moves on.
						// Note that billQty and amount are not reset here, so they keep adding
						// across business units.
						price = poPrice == null ? -999.0 : poPrice.getPrice();
						
						code = res.getString("RESTOCK");
						description = res.getString("RESTOCK_DESCR");
						invLine = createVariousInvoiceLine(invoiceLineTypes[12], invoiceHeader, code, description,
								ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, true, null, null, null, price, specialCharges, custSpecChargeAmounts, processBU.getID());
						invLine.setBilledQty(billQty);
						
						lastLineNumber++;
						invLine.setLineNumber(lastLineNumber);
						
						invLine.setInvoiceLineSubType(12);
						
						//put also in invoice header's lines
						invoiceHeader.getInvoiceLines().add(invLine);
					}
					processBU = och.getProcessBusinessUnit();	
				}
			}
			
			// Every record gets the residual value, including records that are not billed. -999.0
			// means no restocking fee price was found, and the amount is then 0.
			och.setResidualValue(poPrice == null ? -999.0 : poPrice.getPrice());
			if(excludeBudgetProtection)
			{				
				plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(),
						och.getProduct().getID(), och.getSizeDefinition().getID(), -1, -1, false);
				
				// Status 3 excludes the item when both the distribution point and the product list
				// entry have garment setup budget protection. getDistribPointBgProtection is not
				// null-checked here.
				if(och.getDistributionPoint()!=null && och.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentSetup())
					och.setStatus(3);
			}
			
			//round the amount per line
			och.setAmount(poPrice == null ? 0 : 
				 ABSUtil.round(och.getResidualValue() * och.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			
			showDebugMessage(proxyPL, logProcessing, 3, "Price="+och.getResidualValue()+", QTY="+och.getQuantity()+", STATUS="+och.getStatus());
			// Only records with status 0 count towards the billed quantity and amount.
			if(och.getStatus() == 0)
			{
				amount += och.getAmount();
				billQty+= och.getQuantity();
			}
		}
		
		// The last business unit's line is written after the loop. processBU is non-null here
		// because billQty can only be non-zero after at least one record was read.
		if(billQty!=0)
		{
			price = poPrice == null ? -999.0 : poPrice.getPrice();
			
			code = res.getString("RESTOCK");
			description = res.getString("RESTOCK_DESCR");
			invLine = createVariousInvoiceLine(invoiceLineTypes[12], invoiceHeader, code, description,
					ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, true, null, null, null, price, specialCharges, custSpecChargeAmounts, processBU.getID());
			invLine.setBilledQty(billQty);
			
			lastLineNumber++;
			invLine.setLineNumber(lastLineNumber);
			
			invLine.setInvoiceLineSubType(12);
			
			//put also in invoice header's lines
			invoiceHeader.getInvoiceLines().add(invLine);		}			
		
		return lastLineNumber;
	}
	
	/**
	 * Creates repair invoice lines
	 * @param invoiceHeader
	 * @param repairLines
	 * @param specialCharges
	 * @param custSpecChargeAmounts
	 * @param lastLineNumber
	 * @return lastLineNumber 
	 * @throws ServerArchipelException 
	 */
	private int createRepairInvoiceLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, ArrayList repairLines, 
											ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException
	{
		
		showDebugMessage(proxyPL, null, 2, "Create REPAIR lines");
		
		if(repairLines == null || repairLines.size() == 0)
			return lastLineNumber;
		
		ArrayList repairPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 6, invoiceHeader.getInvoiceDate(), true);
		
		// The first repair seeds the grouping keys, so the first record does not count as a type
		// change.
		RepairHistory rh1 = (RepairHistory)repairLines.get(0);
		WearerEmployment lastWEmp = rh1.getWearerEmployment(); 
		Product lastProduct = rh1.getUniqueItem() != null ? rh1.getUniqueItem().getProduct() : null;
		SizeDefinition lastSize = rh1.getUniqueItem() != null ? rh1.getUniqueItem().getSizeDefinition() : null;
		FinishingMethod lastFM = rh1.getUniqueItem() != null ? rh1.getUniqueItem().getFinishingMethod() : null;
		int lastRepairTypeCategory = rh1.getRepairType().getCategory();
		
		int billQty = 0;
		double amount = 0;
		
		RepairHistory rh = null;
		ArrayList lastRHs = new ArrayList();
		
		//generate repair lines
		int subtypes=1;
		Hashtable repairLinesPerSubtypes = new Hashtable();
		// With variable services the repairs are split into ten subtype lists keyed "0" to "9",
		// and each index becomes the invoice line subtype. Otherwise all repairs go under key "0"
		// as subtype 0.
		if(hasVariableServices){
			subtypes = 10;
			splitRepairLinesPerSubtypes(repairLines, repairLinesPerSubtypes);
		}else{
			subtypes = 1;
			repairLinesPerSubtypes.put(String.valueOf(0), repairLines);
		}
				
		ArrayList repairLinesPerSubType;
		BusinessUnit processBU = null;
		
		boolean excludeBudgetProtection = hasBudgetProtection && customer.getCustomerBudgetProtection()!=null && customer.getCustomerBudgetProtection().isGarmentRepair();
		boolean excludeBP;
		ProductListPerCustomer plpc;
		
		for( int i=0; i<subtypes; i++)
		{			
			repairLinesPerSubType = (ArrayList)repairLinesPerSubtypes.get(String.valueOf(i));
			if(repairLinesPerSubType == null || repairLinesPerSubType.size()<1) continue;
			
			Iterator it = repairLinesPerSubType.iterator();
			while(it.hasNext())
			{
				rh = (RepairHistory)it.next();	
				
				if(processBU == null)
					processBU = rh.getBusinessUnit();
				else
				{
					//generate lines per BU
					if(processBU.getID() != rh.getBusinessUnit().getID())
					{		
						if(billQty > 0)
						{
							int prevLastLineNumber = lastLineNumber;
							lastLineNumber = createRepairLine(proxyPL, customer, invoiceHeader, lastWEmp, lastProduct, lastSize, lastFM, billQty, amount, specialCharges,
									custSpecChargeAmounts, lastLineNumber, i, processBU.getID(), lastRepairTypeCategory);
							
							//no line was created: mark the repair lines as excluded
							if(prevLastLineNumber == lastLineNumber){
								setStatusForLastRHLines(lastRHs, 3);
							}
						}
						processBU = rh.getBusinessUnit();
					}
				}
				
				showDebugMessage(proxyPL, null, 5, "wemp="+(rh.getWearerEmployment() == null ? 0 : rh.getWearerEmployment().getID())
					+", product="+(rh.getUniqueItem() == null || rh.getUniqueItem().getProduct() == null ? 0 : rh.getUniqueItem().getProduct().getID())
					+", size="+(rh.getUniqueItem() == null || rh.getUniqueItem().getSizeDefinition() == null ? 0 : rh.getUniqueItem().getSizeDefinition().getID())
					+", finMeth="+(rh.getUniqueItem() == null || rh.getUniqueItem().getFinishingMethod() == null ? 0 : rh.getUniqueItem().getFinishingMethod().getID())
					+", status="+rh.getStatus());
				// Repairs are grouped by wearer employment, product, size, finishing method and
				// repair type category. A change in any of these closes the current group and
				// starts a new line.
				if(rhTypeChanged(rh, lastWEmp, lastProduct, lastSize, lastFM, lastRepairTypeCategory))
				{
					if(billQty > 0)
					{
						int prevLastLineNumber = lastLineNumber;
						lastLineNumber = createRepairLine(proxyPL, customer, invoiceHeader, lastWEmp, lastProduct, lastSize, lastFM, billQty, amount, specialCharges,
								custSpecChargeAmounts, lastLineNumber, i, processBU.getID(), lastRepairTypeCategory);
						
						//no line was created: mark the repair lines as excluded
						if(prevLastLineNumber == lastLineNumber){
							setStatusForLastRHLines(lastRHs, 3);
						}
					}
					
					lastWEmp = rh.getWearerEmployment();
					lastProduct = rh.getUniqueItem() == null ? null : rh.getUniqueItem().getProduct();
					lastSize = rh.getUniqueItem() == null ? null : rh.getUniqueItem().getSizeDefinition();
					lastFM = rh.getUniqueItem() == null ? null : rh.getUniqueItem().getFinishingMethod();
					lastRepairTypeCategory = rh.getRepairType().getCategory();
					
					
					billQty = 0;
					amount = 0;
					lastRHs.clear();
				}		
				
				GenericRepairPrice currentPrice = pdPrices.findRepairPrice(repairPriceLists, rh.getRepairType(), invoiceHeader.getCustomer(), invoiceHeader.getEndDate());			
				rh.setPricePerMinute(currentPrice == null ? -999.0 : currentPrice.getPricePerMinute());
				rh.setUnitPrice(currentPrice == null ? -999.0 : currentPrice.getPrice());
				// The amount is quantity times (unit price + price per minute * minutes), rounded
				// to the invoice decimals. For example, 2 * (3.00 + 0.50 * 4) = 10.00. With no
				// price found, both prices are set to -999.0 and the amount to 0.
				rh.setAmount(currentPrice == null ? 0.0 : 
					ABSUtil.round(rh.getQuantity() * (rh.getUnitPrice() + rh.getPricePerMinute() * rh.getMinutes()) , invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
								
				showDebugMessage(proxyPL, logProcessing, 3, "PRICE PER MINUTE="+rh.getPricePerMinute()+", PER UNIT="+rh.getUnitPrice()+", MINUTES="+rh.getMinutes());
				excludeBP = false;
				// Budget protection is checked against the current group's product, size and
				// finishing method (the last* values). It needs all three to be present.
				if(excludeBudgetProtection && lastProduct!=null && lastSize!=null && lastFM!=null)
				{				
					plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(),
							lastProduct.getID(), lastSize.getID(), lastFM.getID(), -1, false, true);
					
					if(rh.getDistributionPoint()!=null && rh.getDistributionPoint().getDistribPointBgProtection()!=null && rh.getDistributionPoint().getDistribPointBgProtection().isGarmentRepair() 
							&& plpc!=null && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentRepair())
						excludeBP = true;
				}
					
				//check if need to exclude repair due to way of billing
				//repairs already excluded are not checked again
				if(rh.getStatus() != 3)
				{
					if(excludeBP){
						rh.setStatus(3);						
					}else if (rh.getRepairType().getCategory() == 1){
						
						if(rh.getUniqueItem() != null && rh.getUniqueItem().isCustomerOwned()){
							//customer owned garment
							if(invoiceHeader.getCustomer().getChargeRepairCog() != 2){
								rh.setStatus(3);
							}
						}else{
							//normal garment
							if(invoiceHeader.getCustomer().getChargeRepairs() != 2){
								rh.setStatus(3);
							}
						}
					}
					else{
						if(invoiceHeader.getCustomer().getVariableServices() != 2){
							rh.setStatus(3);
						}
					}
				}
					
				//do not add repair line if it is already been invoiced
				if(rh.getStatus() == 0){
					amount += rh.getAmount();
					billQty += rh.getQuantity();
					lastRHs.add(rh);
				}
			}		
			
			if(billQty > 0)
			{
				int prevLastLineNumber = lastLineNumber;
				lastLineNumber = createRepairLine(proxyPL, customer, invoiceHeader, lastWEmp, lastProduct, lastSize, lastFM, billQty, amount, specialCharges,
													custSpecChargeAmounts, lastLineNumber, i, processBU.getID(), lastRepairTypeCategory);
				
				//no line was created: mark the repair lines as excluded
				if(prevLastLineNumber == lastLineNumber){
					setStatusForLastRHLines(lastRHs, 3);
				}
				// The totals are reset per subtype only when variable services split the repairs.
				// With a single subtype the loop runs once, so no reset is needed.
				if(hasVariableServices){
					billQty = 0;
					amount = 0;
					lastRHs.clear();
				}
			}
		}
	
	     return lastLineNumber;
	}
	
	/**
	 * Creates one repair invoice line
	 * @param invoiceHeader
	 * @param wemp
	 * @param product
	 * @param sizeDef
	 * @param finMeth
	 * @param billQty
	 * @param amount
	 * @param specialCharges
	 * @param custSpecChargeAmounts
	 * @param lastLineNumber
	 * @param invoiceLineSubtype
	 * @param processBU_ID
	 * @param lastRepairTypeCategory
	 * @return lastLineNumber
	 * @throws ServerArchipelException
	 */
	private int createRepairLine(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, WearerEmployment wemp, Product product, SizeDefinition sizeDef,
			FinishingMethod finMeth, int billQty, double amount, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber, int invoiceLineSubtype, long processBU_ID, int lastRepairTypeCategory) throws ServerArchipelException
	{
		if(wemp != null)
		{
			try
			{
				pdWearerEmployment.loadRelatedInfo(wemp);			
			}
			catch(Exception e)
			{
				WearerEmploymentLink wempL = new WearerEmploymentLink(wemp.getID());
				pdWearerEmploymentLink.loadInfo(wempL);
				wemp.setWearer(new Wearer());
				wemp.getWearer().setWearerNumber(wempL.getWearerNumber());
				wemp.getWearer().setFullName(wempL.getWearerName());
			}
		}
		
		if(product != null)
		{
			loadProductFromList(product);		
			updateStrDescription(product, customer.getLanguage());
		}
			
		if(sizeDef != null)
		{
			loadSizeDefinitionFromList(sizeDef);
			updateStrDescription(sizeDef, customer.getLanguage());
		}
		
		if(finMeth != null)
		{
			loadFinishingMethodFromList(finMeth);
			updateStrDescription(finMeth, customer.getLanguage());		
			//set the finishing method's price factor to per unit
			finMeth.setPriceFactor(1);
		
		}
		
		//check if there is a plpc 
		ProductListPerCustomer plpc = null;
		if(product!=null && sizeDef!=null && finMeth!=null){
			plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(), product.getID(), sizeDef.getID(), finMeth.getID());		
		}
		
		
		// This field is reset on every call, so only the result for the current line applies.
		skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
		
		// When both flags apply, the product list entry's billing day is checked if an entry
		// exists, and otherwise the customer's linen billing day. If the invoice date is not a
		// billing day, no line is written.
		if (deliveryDaysUS && directInvoiceHandlingCharges==2){
			if(plpc!=null){
				if(!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())){
						
					// This message calls getCode on product and sizeDef. A product list entry is
					// only looked up when both are non-null, so they are set whenever this branch
					// runs.
					showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer() + ": Product list per customer has no billing day: Product " + product.getCode() + ", Size " +sizeDef.getCode());
					
					skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			}
			else{
				
				if(!customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())){
					showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer() + ":  has no linen billing day: ");
					
					skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			}
		}
		
		
		//check if image care of the plpc covers repairs
		boolean hasImageCareForRepair = false;
		if(plpc!=null){
			if(hasImageCare){
				// Image care values 1, 3, 5 and 7 are the ones treated as covering repairs.
				hasImageCareForRepair =  plpc.getImageCare() == 1 || 
						  plpc.getImageCare() == 3 || 
						  plpc.getImageCare() == 5 ||
						  plpc.getImageCare() == 7;
			}
		}
		
		boolean isModificationCharge = lastRepairTypeCategory == 3;
		boolean hasBudgetProtectionForRepair = hasBudgetProtection && customer.getCustomerBudgetProtection()!=null && customer.getCustomerBudgetProtection().isGarmentRepair() 
		&& plpc!=null && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentRepair()
		&& wemp!=null && (wemp.getDistributionPoint().getDistribPointBgProtection() != null && wemp.getDistributionPoint().getDistribPointBgProtection().isGarmentRepair());
		
		
		// A repair line is written only when the billing-day check did not skip it and the repair
		// is not fully covered: it is billed if image care is off, there is no product list entry,
		// image care does not cover repairs, it is a modification charge, or budget protection for
		// repairs does not apply.
		if(!skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES && (!hasImageCare || plpc==null || !hasImageCareForRepair || isModificationCharge || !hasBudgetProtectionForRepair ) ){
		
			//repairs covered by easy care are billed with zero quantity
			if(hasEasyCare && 
					(customer.getGarmentInsurance() == 1 || 
					customer.getGarmentInsurance() == 3 || 
					customer.getGarmentInsurance() == 5 ||
					customer.getGarmentInsurance() == 7) &&
					ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0 &&
					plpc!=null && (plpc.getImageCare() == 5 || plpc.getImageCare() == 7
						  || plpc.getImageCare() == 1 || plpc.getImageCare() == 3 ) )
			{
				billQty = 0;
			}		
			
			TaxGroup taxGroup = product == null ? null : getTaxGroup(customer, 2, product.getID());
			showDebugMessage(proxyPL, null, 4, "Create line billQty="+billQty+", amount="+amount);
			InvoiceLineProduct ilp = createProductInvoiceLine(proxyPL, invoiceLineTypes[6], invoiceHeader, product, sizeDef, finMeth, 
						plpc!=null ? plpc.getCustomCode() : null,plpc!=null ? plpc.getCustomDescription() : null, plpc!=null ? plpc.getBillingMethod() : 0,
						0,0,0,0,billQty, 0, true, taxGroup, null, specialCharges, custSpecChargeAmounts, 0.0, false, processBU_ID, plpc);
			
			ilp.setWearerEmployment(wemp);
			ilp.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				
			this.addSpecialChargesToInvLine(ilp, specialCharges, custSpecChargeAmounts);
	
			lastLineNumber++;
			ilp.setLineNumber(lastLineNumber);
			ilp.setInvoiceLineSubType(invoiceLineSubtype);
			//put also in invoice header's lines
			invoiceHeader.getInvoiceLines().add(ilp);
			
		}

		return lastLineNumber;		
	}
	
	private boolean rhTypeChanged (RepairHistory rh, WearerEmployment lastWEmp, Product lastProduct,
			SizeDefinition lastSize, FinishingMethod lastFM, int lastRepairTypeCategory) {
		// Any difference in wearer employment, product, size, finishing method or repair type
		// category starts a new group. A missing unique item compares as a null product, size and
		// finishing method.
		if (!equals(rh.getWearerEmployment(), lastWEmp)) return true;
		if (!equals(rh.getUniqueItem()==null ? null : rh.getUniqueItem().getProduct(), lastProduct)) return true;
		if (!equals(rh.getUniqueItem()==null ? null : rh.getUniqueItem().getSizeDefinition(), lastSize)) return true;
		if (!equals(rh.getUniqueItem()==null ? null : rh.getUniqueItem().getFinishingMethod(), lastFM)) return true;
		if (rh.getRepairType().getCategory() != lastRepairTypeCategory) return true;
		
		return false;
	}
	
	private boolean ochTypeChanged (OutOfCirculationHistory och, WearerEmployment lastWEmp, Product lastProduct,
			SizeDefinition lastSize, BusinessUnit processBU) {
		// A repair type category does not exist here. The process business unit takes its place,
		// so items handled by different business units are never summed into the same line.
		if (!equals(och.getWearerEmployment(), lastWEmp)) return true;
		if (!equals(och.getProduct(), lastProduct)) return true;
		if (!equals(och.getSizeDefinition(), lastSize)) return true;
		if (!equals(och.getProcessBusinessUnit(), processBU)) return true;
			
		return false;
	}
	
	/**
	 * Null-tolerant identity check by ID. Two nulls are equal, one null and one non-null are not,
	 * and two non-null objects are equal when their IDs match, whatever their other fields hold.
	 */
	private boolean equals (PersistentObject po1, PersistentObject po2) {
		if (po1!=null && po2==null) return false;
		if (po1==null && po2!=null) return false;
		if (po1!=null && po2!=null && po1.getID()!=po2.getID()) return false;
		
		return true;
	}
	
	private int createRemainingValueInvoiceLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, 
			ArrayList remainingValueLines, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException {
		// An empty or null list writes no line and hands back the incoming line number unchanged.
		// Otherwise the first element seeds the grouping state, so the caller is expected to pass
		// the list already ordered by wearer employment, product, size and process business unit,
		// because a new line is written whenever any of these changes.
		if (remainingValueLines == null || remainingValueLines.size() == 0) return lastLineNumber;
		ArrayList replacePriceLists = pdPrices.getAllActivePriceLists(customer, 3, invoiceHeader.getInvoiceDate(), true);
		
		showDebugMessage(proxyPL, logProcessing, 2,"Number of Remaining values lines " + remainingValueLines.size());
		
		double price = 0, billQty = 0, amount = 0;
		String remark = "";
		OutOfCirculationHistory och = null;
		OutOfCirculationHistory firstOch = (OutOfCirculationHistory)remainingValueLines.get(0);
		double billQtyWE = 0, amountWE = 0;
		WearerEmployment lastWEmp = firstOch.getWearerEmployment(); 
		OutOfCirculationHistory lastOCH = firstOch;
		Product lastProduct = firstOch.getProduct();
		SizeDefinition lastSize = firstOch.getSizeDefinition();
		ReasonCode lastReasonCode = firstOch.getReasonCode();
		RagReason lastRagReason = firstOch.getRagReason();
		GenericPrice currentPrice = null;
		String code = res.getString("REMAIN");
		String description = getInvLineDescription(invoiceLineTypes[10], invoiceHeader.getCustomer().getLanguage());
		ProductListPerCustomer plpc = !hasImageCare && !hasEasyCare ? null : pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare
			(invoiceHeader.getInvoiceDate(), customer.getID(), lastProduct.getID(), lastSize.getID(), false, true);
		// assume that the first line is just like all other ones
		BusinessUnit processBU = firstOch.getProcessBusinessUnit(); 
		boolean excludeBudgetProtection = hasBudgetProtection && customer.getCustomerBudgetProtection() != null &&
						customer.getCustomerBudgetProtection().isGarmentMaintenance();
		boolean excludeBP = false;
		Iterator it = remainingValueLines.iterator();
ochLoop:	while (it.hasNext()) {
			och = (OutOfCirculationHistory)it.next();
			excludeBP = false;
			// is it an out of circulation item
			if (och.getStatus() != 5) {
				// -999.0 is the sentinel for a residual value that is missing. Such items skip the
				// price lookup and the billing-day filter and go straight to the status rules
				// below.
				if (och.getResidualValue() != -999.0) {
					// Find a plpc for supplying the finishing method
					if (plpc == null) {
						plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(customer.getID(), 
								och.getProduct().getID(), -1, och.getSizeDefinition().getID(), -1L, invoiceHeader.getInvoiceDate());
						// A transient, unsaved entry is built only so that findPrice and the
						// delivery-day lookup have a product, size and finishing method to work
						// with.
						if (plpc == null) { // no list
							plpc = new ProductListPerCustomer(); // plpc needed for reading price
							plpc.setBillingMethod(1);
							plpc.setCustomerID(customer.getID());
							plpc.setProduct(och.getProduct());
							plpc.setSizeDefinition(och.getSizeDefinition());
							plpc.setFinishingMethod(new FinishingMethod(och.getDummyFinishingMethodID()));
						}
					}
					currentPrice = pdPrices.findPrice(3, replacePriceLists, plpc, invoiceHeader.getInvoiceDate());
					if (excludeBudgetProtection && och.getDistributionPoint() != null &&  och.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup()
							&& plpc.getPlpcBudgetProtection() != null &&  plpc.getPlpcBudgetProtection().isGarmentMaintenance()) {
						excludeBP = true;
						och.setQuantity(0);
						och.setStatus(3);
					}
					if (!ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU)) {
						// Only items in the current group are repriced. An item that opens a new
						// group keeps its stored residual value and amount.
						if (och.getResidualValue() == -999.0 || 
							och.getResidualValue() == 0) // a residual value of 0 counts as missing
							och.setResidualValue((currentPrice == null ? -999.0 : currentPrice.getPrice()));
						// The amount is filled only when it is not already positive. As a worked
						// example, a residual value of 12.50, quantity 2 and percentage 40 gives
						// 12.50*2*40/100 = 10.00, rounded to the currency's invoice decimals.
						if (!(och.getAmount() > 0))
							och.setAmount(currentPrice == null ? 0 : ABSUtil.round(och.getResidualValue() * och.getQuantity() * 
									och.getToBeChargePercentage()/100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					}
					if (plpc.getFinishingMethod() == null)
						plpc.setFinishingMethod(new FinishingMethod(och.getDummyFinishingMethodID()));
					plpc.setDeliveryDays(pdProductListPerCustomer.loadActiveDeliveryDays(Transaction.getConnection(),
							plpc.getID(), invoiceHeader.getInvoiceDate(), plpc.getCustomerID(), plpc.getProduct().getID(), 
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID()));
					// The empty branch keeps the item. Any item whose entry is not billed on the
					// invoice date, and is not covered by the customer's garment or linen billing
					// day, is dropped from the list and is not counted.
					if (plpc==null || plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) || 
							(plpc.getDeliveryDays().size()==0 && (customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) || customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())))) {
					} else {
						it.remove();
						continue ochLoop;
					}
				}
				
				// A charge percentage of 0 wins over the customer flag. Status 3 or 4 keeps the
				// item out of the accumulation below, which only takes status 0, status 5 or
				// budget-protection exclusions.
				if (och.getToBeChargePercentage() == 0)
					och.setStatus(3);
				else if (!invoiceHeader.getCustomer().isChargeResidualValue()) 
					och.setStatus(4);
			} else
				och.setAmount(ABSUtil.round(och.getResidualValue() * och.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			
			// Items excluded by budget protection still go through here so that they close the
			// running group, because ochTypeChanged is forced true for them. They are never added
			// to the totals.
			if (och.getStatus() == 0 || och.getStatus() == 5 || excludeBP) {
				if (och.getChargeType() == 1 && currentPrice == null && och.getResidualValue() == -999.0 && och.getWearerEmployment() == null) {
					price = -999.0;
					loadProductFromList(och.getProduct());
					loadSizeDefinitionFromList(och.getSizeDefinition());
					// The remark collects every product and size that had no price. The leading
					// comma is removed when the remark is written.
					remark += ",(" + och.getProduct().getCode() + "," + och.getSizeDefinition().getCode() + ")";
				} 
				boolean ochTypeChanged = ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU) || excludeBP;
				
				skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
				if (deliveryDaysUS && directInvoiceHandlingCharges == 2) {
					if (plpc != null && !plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
						showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer().getNumber() +
								": Product list per customer has no billing day: Product " + plpc.getProduct().getCode() + ", Size " +
								plpc.getSizeDefinition().getCode());
						skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
					}
				}
				
				// For image care values 4 to 7 nothing is billed. The previous item is marked
				// status 1 and all totals are reset, which drops any quantity already accumulated
				// for that group.
				if (hasImageCare && plpc != null && (plpc.getImageCare() == 4 || 
						plpc.getImageCare() == 5 || 
						plpc.getImageCare() == 6 ||
						plpc.getImageCare() == 7)) {
					// do not bill
					lastOCH.setStatus(1);
					lastOCH = och;
					billQty=0;amount=0;billQtyWE=0;amountWE=0;
					if (ochTypeChanged) {
						lastWEmp = och.getWearerEmployment();
						lastProduct = och.getProduct();
						lastSize = och.getSizeDefinition();
						lastReasonCode = och.getReasonCode();
						lastRagReason = och.getRagReason();
						plpc = !hasImageCare && !hasEasyCare ? null : pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare
								(invoiceHeader.getInvoiceDate(), customer.getID(), lastProduct.getID(), lastSize.getID(), false, true);
						if (hasImageCare && plpc != null && (plpc.getImageCare() == 4 || 
								plpc.getImageCare() == 5 || 
								plpc.getImageCare() == 6 ||
								plpc.getImageCare() == 7)) {
						
						} else if (och.getWearerEmployment() != null) {
							amountWE += och.getAmount();
							billQtyWE += och.getQuantity();
						} else {
							amount += och.getAmount();
							billQty += och.getQuantity();
						}
					}
				} else { // normal case
					// The running totals are written only when the group changes. Wearer-bound
					// quantities go to a residual-value line, and the rest go to a single REMAIN
					// line.
					if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES && ochTypeChanged) {
						// write the cumulative
						boolean chargeZeroAmountForEasyCare = hasEasyCare && (customer.getGarmentInsurance()==4 ||
								customer.getGarmentInsurance()==6 || customer.getGarmentInsurance()==7 || customer.getGarmentInsurance()==5) &&
							ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <=0 && plpc != null && 
							(plpc.getImageCare() == 4 || plpc.getImageCare() == 6 ||
							 plpc.getImageCare() == 5 || plpc.getImageCare() == 7) && 
							(lastReasonCode.getChargeResidualInsurance() == 0 || lastRagReason.getChargeResidualInsurance() == 0);
						if (billQtyWE > 0 && lastWEmp != null) {
							if (chargeZeroAmountForEasyCare) amountWE = 0;
							createRemainValueProductInvoiceLine (proxyPL, logProcessing, invoiceHeader, lastProduct, lastSize, 
								lastWEmp, billQtyWE, amountWE, price, specialCharges, custSpecChargeAmounts, lastLineNumber, processBU.getID());
							// In this branch the counter is only advanced, and the line number is
							// not passed to createProductInvoiceLine.
							lastLineNumber++;
							billQtyWE = 0; amountWE = 0;
						} else if (billQty != 0 || chargeZeroAmountForEasyCare) {
							if (chargeZeroAmountForEasyCare) {
								// For easy care with the insurance active on the invoice date, a
								// zero-quantity line is still written when the reason or rag
								// reason has no residual charge.
								billQty = 0;
							}
							createProductInvoiceLine(proxyPL, invoiceLineTypes[10], invoiceHeader,
									null, null, null, code, description, plpc != null ? plpc.getBillingMethod() : 0, 0, price, 0, (int)billQty, (int)billQty, 0, true, null, (TurnoverGroup)null, specialCharges,
									custSpecChargeAmounts, 0, processBU.getID(), plpc);
							lastLineNumber++;
							billQty = 0; amount = 0;
						}
						lastWEmp = och.getWearerEmployment();
						lastProduct = och.getProduct();
						lastSize = och.getSizeDefinition();
						processBU = och.getProcessBusinessUnit();
						lastOCH = och;
						lastReasonCode = och.getReasonCode();
						lastRagReason = och.getRagReason();
						// plpc is re-read for the new group's product and size. When neither image
						// care nor easy care applies it becomes null, and the next residual-valued
						// item reloads it above.
						plpc = !hasImageCare && !hasEasyCare ? null : pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare
								(invoiceHeader.getInvoiceDate(), customer.getID(), lastProduct.getID(), lastSize.getID(), false, true);
					}
					if (!excludeBP) { 
						if (och.getWearerEmployment() != null) {
							amountWE += och.getAmount();
							billQtyWE += och.getQuantity();
						} else {
							amount += och.getAmount();
							billQty += och.getQuantity();
						}
					}
				}
			}
			showDebugMessage(proxyPL, logProcessing, 6, och.getID() + "wEmp=" + (och.getWearerEmployment() == null ? 0 : och.getWearerEmployment().getID()) + ", product=" + 
			(och.getProduct() == null ? 0 : och.getProduct().getID()) + ", size=" + (och.getSizeDefinition() == null ? 0 : och.getSizeDefinition().getID()) + 
			", RESVAL=" + ( och.getResidualValue() == -999.0 ? 0 : och.getResidualValue())
			+ ", QTY=" + och.getQuantity() + ", PERC=" + och.getToBeChargePercentage() + ", STATUS=" + och.getStatus());
		}
		// After the loop, the last open group is still unwritten. The same billing-day and image
		// care checks decide whether it is flushed.
		if (deliveryDaysUS && directInvoiceHandlingCharges == 2) {
			if (plpc != null && !plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer().getNumber() +
						": Product list per customer has no billing day: Product " + plpc.getProduct().getCode() + ", Size " +
						plpc.getSizeDefinition().getCode());
				skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
			}
		}
		if (skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES || hasImageCare && plpc != null && (plpc.getImageCare() == 4 || 
				plpc.getImageCare() == 5 || 
				plpc.getImageCare() == 6 ||
				plpc.getImageCare() == 7)) {
			// do not bill
			lastOCH.setStatus(1);
		} else {
			// write the cumulative
			boolean chargeZeroAmountForEasyCare = hasEasyCare && (customer.getGarmentInsurance()==4 ||
					customer.getGarmentInsurance()==6 || customer.getGarmentInsurance()==7 || customer.getGarmentInsurance()==5) &&
					ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <=0 && plpc != null &&
					(plpc.getImageCare() == 4 || 
					plpc.getImageCare() == 6 ||
					plpc.getImageCare() == 5 ||
					plpc.getImageCare() == 7) &&
					(lastReasonCode.getChargeResidualInsurance() == 0 ||
						lastRagReason.getChargeResidualInsurance() == 0);
			if (billQtyWE > 0 && lastWEmp != null) {
				if (chargeZeroAmountForEasyCare) amountWE = 0;
				createRemainValueProductInvoiceLine (proxyPL, logProcessing, invoiceHeader, lastProduct, lastSize, 
					lastWEmp, billQtyWE, amountWE, price, specialCharges, custSpecChargeAmounts, lastLineNumber, processBU.getID());
				lastLineNumber++;
			} else if (billQty != 0 || chargeZeroAmountForEasyCare) {
				if (chargeZeroAmountForEasyCare) {
					billQty = 0;
				}
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[10], invoiceHeader,
						null, null, null, code, description, plpc != null ? plpc.getBillingMethod() : 0, 0, price, 0, (int)billQty, (int)billQty, 0, true, null, (TurnoverGroup)null, specialCharges,
						custSpecChargeAmounts, 0, processBU.getID(), plpc);
				// The remark is cut to 300 characters.
				if (!remark.equals("")) {
					invLine.setRemark("(Product, Size)=" + remark.substring(1));
					if (invLine.getRemark().length() > 300)
						invLine.setRemark(invLine.getRemark().substring(0, 300));
				}
				// For the final REMAIN line, the amount and price are overwritten with the
				// accumulated amount and the last price. The counter is incremented before it is
				// assigned, so this line gets the next number.
				invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				invLine.setPrice(price);
				lastLineNumber++;
				invLine.setLineNumber(lastLineNumber);
				invoiceHeader.getInvoiceLines().add(invLine);
				addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
			}
		}
		return lastLineNumber;
	}

	protected void createRemainValueProductInvoiceLine(ProxyCallbackProgressListener proxyPL,
	                                                 ScheduledProcessLogFile logProcessing,
	                                                 InvoiceHeader invoiceHeader,
	                                                 Product product,
	                                                 SizeDefinition sizeDef,
	                                                 WearerEmployment wEmp,
	                                                 double billQtyWE,
	                                                 double amountWE,
	                                                 double price,
	                                                 ArrayList specialCharges,
	                                                 Hashtable custSpecChargeAmounts,
	                                                 int lastLineNumber,
	                                                 long processBU_ID)
	                                                 throws ServerArchipelException
	{

		// Stays null when the lookup fails or throws; every later use checks for null and falls
		// back to customer level billing days and empty custom code, description and methods.
		ProductListPerCustomer plpc = null;
		try
		{
			//getting the corresponding products and size definitions from the local tables

			loadProductFromList(product);
			loadSizeDefinitionFromList(sizeDef);
			updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());

			updateStrDescription(sizeDef, invoiceHeader.getCustomer().getLanguage());
			//fill product group description before we come to product line printing
			fillPGDescription(invoiceHeader.getCustomer(), product.getProductGroup());

			//this list is found for billing day
			plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(),
			                                                          invoiceHeader.getCustomer().getID(), product.getID(), sizeDef
			                                                                  .getID(), (long) -1);
			// -1 means no process billing unit was given, so the unit is looked up for this
			// customer and product; a failure in that lookup is swallowed and leaves -1.
			if (processBU_ID == -1)
			{
				processBU_ID = pdCustomerActivities.getProcessBUForProduct(invoiceHeader.getCustomer().getID(),
				                                                           product.getID());
			}

		}
		catch (Exception e)
		{

		}

		// Reset on every call because the field outlives the call; a true value left from an
		// earlier product would otherwise suppress this product's residual value line.
		skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
		//check if handling charges are set to 2 (linen billing days) and if yes check if the
		//customer has a linen billing day for the next credit days to pay this invoice
		if (deliveryDaysUS && directInvoiceHandlingCharges == 2)
		{
			if (plpc != null)
			{
				if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))
				{

					showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer().getNumber()
					                                           + ": Product list per customer has no billing day: " + "Product "
					                                           + product.getCode() + ", Size " + sizeDef.getCode());
					// The warning is logged and no residual value line is created for this product
					// and size.
					skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			}
			else
			{
				//products not in billing bill everything / no price
				//so in this case check the standard or individual billing day
				if (!invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate()))
				{

					showWarningMessage(
					                   proxyPL,
					                   logProcessing,
					                   "\t\tCustomer "
					                           + invoiceHeader.getCustomer().getNumber()
					                           + ":  has no linen billing day: "
					                           + "");
					// Without a product list per customer the customer's own linen billing day
					// decides; if the invoice date is not one, the residual value line is skipped.
					skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}

			}
		}

		// Reached always unless the check above ran (US delivery days with
		// DIRECTINVHANDLINGCHARGES set to 2) and found no billing day.
		if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES)
		{
			InvoiceLineProduct invLine;
			//load all related info (if not yet loaded).
			pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
			showDebugMessage(proxyPL, logProcessing, 3, "Create line for product "
			                                                                             + product.getCode() + ", size "
			                                                                             + sizeDef.getCode() + ", wearer "
			                                                                             + wEmp.getWearer().getWearerNumber()
			                                                                             + ", billQty=" + billQtyWE + ", amount="
			                                                                             + amountWE);
			TaxGroup taxGroup = getTaxGroup(invoiceHeader.getCustomer(), 2,
			                                product.getID());

			// Billed and delivered quantity are both billQtyWE truncated toward zero, so 2.7
			// becomes 2; the amount is set separately from amountWE and is not recomputed from
			// quantity times price.
			invLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[10],
			                                   invoiceHeader, product, sizeDef, null, (
			                                           plpc != null ? plpc.getCustomCode() : null),
			                                   (plpc != null ?
			                                           plpc.getCustomDescription() : null), (
			                                           plpc != null ?
			                                           plpc.getBillingMethod() : 0),
			                                   (plpc != null ?
			                                           plpc.getSoilCountMethod() : 0),
			                                   price, 0.0, (int) billQtyWE, (int) billQtyWE, 0, true, taxGroup, null,
			                                   specialCharges, custSpecChargeAmounts, price, processBU_ID, plpc);

			// The parent line type differs from the line's own type, linking the residual value
			// line under another line type.
			invLine.setParentInvoiceLineType(invoiceLineTypes[1]);
			invLine.setWearerEmployment(wEmp);
			invLine.setAmount(amountWE);
			invLine.setPrice(price);
			// The line number is incremented before it is assigned, but only the local copy
			// changes; the caller's counter is not advanced by this method.
			lastLineNumber++;
			invLine.setLineNumber(lastLineNumber);

			invoiceHeader.getInvoiceLines().add(invLine);
			addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
		}

	}

	/**
	 * Creates one line per sq lease with a quantity; leases without product list per customer
	 * or without billing day are removed from the list.
	 * @param proxyPL
	 * @param customer
	 * @param invoiceHeader
	 * @param sqLeaseLines
	 * @param specialCharges
	 * @param custSpecChargeAmounts
	 * @param lastLineNumber
	 * @return lastLineNumber
	 * @throws ServerArchipelException
	 */
	private int createSQLeaseLines(ProxyCallbackProgressListener proxyPL, Customer customer,
	                               InvoiceHeader invoiceHeader, ArrayList sqLeaseLines, ArrayList specialCharges,
	                               Hashtable custSpecChargeAmounts,
	                               int lastLineNumber) throws ServerArchipelException
	{
		// Replacement price lists are loaded once for the whole loop and passed to each price
		// lookup.
		ArrayList replacementPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),
		                                                                  3, invoiceHeader
		                                                                          .getInvoiceDate(), true);
		InvoiceLineProduct invLine;
		SQLease sqLease;
		double price;
		int billQty;
		GenericPrice currentPrice;
		double replacementPrice = 0;
		Product product = null;
		SizeDefinition sizeDef = null;
		String remark = "";
		TaxGroup taxGroup = null;
		ProductListPerCustomer plpc;
		price = 0;
		billQty = 0;
		WearerEmployment wEmp = null;
		showDebugMessage(proxyPL, logProcessing, 2, "Create sq lease lines");
		if (sqLeaseLines == null || sqLeaseLines.size() == 0)
			return lastLineNumber;

		// Leases are removed from the list through the iterator while looping, so the caller's
		// list afterwards holds only leases that passed both product list checks; leases with
		// quantity 0 are skipped but kept.
		for (Iterator it = sqLeaseLines.iterator(); it.hasNext(); )
		{
			sqLease = (SQLease) it.next();
			showDebugMessage(proxyPL, logProcessing, 3, "Price=" + sqLease.getPrice()
			                                                                             + ", QTY=" + sqLease.getQuantity());
			// The quantity is truncated to int, so a lease quantity below 1 counts as 0 and
			// produces no line.
			billQty = sqLease.getQuantity();
			price = sqLease.getPrice();
			if (billQty == 0)
				continue;

			wEmp = sqLease.getWearerEmployment(); //normally external wearers have null wearerEmployment
			// Product and size definition are only reloaded when the ID changes from the previous
			// lease, so sorting leases by product and size saves repeated loading; the tax group
			// follows the product.
			if (product == null || product.getID() != sqLease.getProduct().getID())
			{
				product = sqLease.getProduct();
				loadProductFromList(product); //sqLease normally does not hold synchronized object
				updateStrDescription(product, customer.getLanguage());
				fillPGDescription(customer, product.getProductGroup());
				taxGroup = getTaxGroup(customer, 2, product.getID());
			}

			if (sizeDef == null || sizeDef.getID() != sqLease.getSizeDefinition().getID())
			{
				sizeDef = sqLease.getSizeDefinition();
				loadSizeDefinitionFromList(sizeDef); //sqLease normally does not hold synchronized object
				updateStrDescription(sizeDef, customer.getLanguage());
			}

			currentPrice = null;
			replacementPrice = 0;
			// Billing method 5 restricts the lookup to the lease entry of the product list per
			// customer.
			plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(),
			                                                          invoiceHeader.getCustomer().getID(), product.getID(), sizeDef
			                                                                  .getID(), (long) -1,
			                                                          5);

			if (plpc == null)
			{
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
				                                           + ": Product list per customer not found for : " + "Product "
				                                           + product.getCode() + ", Size " + sizeDef.getCode()
				                                           + ", billing method LEASE");
				// Only an iterator removal is safe here; removing from the list directly while
				// iterating would throw a ConcurrentModificationException.
				it.remove(); //do not continue further
				continue;
			}

			if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))
			{
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
				                                           + ": Product list per customer has no billing day: " + "Product "
				                                           + product.getCode() + ", Size " + sizeDef.getCode()
				                                           + ", billing method LEASE");
				it.remove(); //do not continue further
				continue;
			}

			// Blank custom code and description fall back to the product's own values; this writes
			// onto the looked up plpc object, not only onto the line.
			if (plpc.getCustomCode() == null || plpc.getCustomCode().trim().equals(""))
				plpc.setCustomCode(product.getCode());

			if ((plpc.getCustomDescription() == null || plpc.getCustomDescription().trim().equals(""))
			    && (product.getStrDescription() != null))
				plpc.setCustomDescription(product.getStrDescription());

			//take replacement price also
			currentPrice = pdPrices.findPrice(3, replacementPriceLists, plpc, invoiceHeader
			                                                                                                             .getInvoiceDate());
			// With US delivery days this is always true, since the billing day check above already
			// passed; otherwise it depends on customer payment method 1.
			boolean extend = deliveryDaysUS ?
			                        plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) :
			                        invoiceHeader.getCustomer().getPaymentMethod() == 1;
			// A missing replacement price only logs a warning; the line is still created with
			// replacement price 0.
			if (currentPrice == null)
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
				                                           + ": Replacement price not found for : " + "Product "
				                                           + product.getCode() + ", Size " + sizeDef.getCode());
			else
				replacementPrice = currentPrice.getPrice();

			plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(invoiceHeader.getCustomer().getID(), product
			                                                                                                               .getID()));

			// A null turnover group means the turnover group is not taken into account for this
			// line.
			invLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[22],
			                                   invoiceHeader, product, sizeDef, null, plpc.getCustomCode(),
			                                   plpc.getCustomDescription(), 5, 0, price, 0.0, billQty,
			                                   billQty, 0, extend, taxGroup, (TurnoverGroup) null, //null --> do not take turnover group into account
			                                   specialCharges, custSpecChargeAmounts, replacementPrice, false, plpc.getProcessBU_ID());

			addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
			// Here the number is assigned before incrementing, unlike the other line builders, so
			// the first lease line gets lastLineNumber itself and the returned value is one past
			// the last line used.
			invLine.setLineNumber(lastLineNumber);

			if (wEmp != null)
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp); //load necessary info (it is not yet loaded)

			invLine.setWearerEmployment(wEmp);
			// Subtype 1 marks a lease tied to a wearer employment, 0 one without.
			invLine.setInvoiceLineSubType(wEmp != null ?
			                                      1L :
			                                      0L);
			lastLineNumber++;
			invoiceHeader.getInvoiceLines().add(invLine); //add line to the invoice

		}

		return lastLineNumber;
	}

	/** One stock charge line per process billing unit.
	 * Even if the price is 0.0 the line will be created.
	 * @param proxyPL
	 * @param customer
	 * @param invoiceHeader
	 * @param sqStockChargeQuantityPerBU
	 * @param specialCharges
	 * @param custSpecChargeAmounts
	 * @param lastLineNumber
	 * @return lastLineNumber
	 * @throws ServerArchipelException
	 */
	private int createSQStockChargeLine(ProxyCallbackProgressListener proxyPL, Customer customer,
	                                    InvoiceHeader invoiceHeader, Hashtable sqStockChargeQuantityPerBU,
	                                    ArrayList specialCharges, Hashtable custSpecChargeAmounts,
	                                    int lastLineNumber) throws ServerArchipelException
	{
		InvoiceLine invLine;
		double price;
		double amount;
		double billQty;
		long processBU_ID;
		// Keys are process billing unit IDs as Long and values are quantities as Double; each key
		// yields one line, and an empty table yields none.
		Iterator it = sqStockChargeQuantityPerBU.keySet().iterator();

		//load sq Stock Charge taxGroup
		TaxGroup taxGroup = null;
		// A tax group stored under line type 23 and subtype 0 in the country's table wins;
		// otherwise the customer's standard tax group for this line type is used.
		Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
		if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0)
		{ //may be even no tax groups per invoice line subtypes are defined yet
			String key = "23*0";
			taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
		}
		if (taxGroup == null)
		{
			//take the standard one
			taxGroup = getTaxGroup(customer, 4, 23L);
		}
		price = 0;
		// The price is looked up once for the invoice date and used for every billing unit.
		IPOPrice poPrice = pdCustomerStockChargePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader
		                                                                                                                 .getInvoiceDate());
		price = 0;

		while (it.hasNext())
		{
			processBU_ID = (Long) it.next();
			billQty = (Double) sqStockChargeQuantityPerBU.get(processBU_ID);
			showDebugMessage(proxyPL, logProcessing, 2,
			                 "Create sq stock charge line, quantity = " + billQty);
			// With no price found the line is still created with price 0 and amount 0, and the
			// warning is repeated for each billing unit.
			if (poPrice == null)
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
				                                           + ": Customer stock charge price not found. ");
			else
			{
				price = poPrice.getPrice();
				showDebugMessage(proxyPL, logProcessing, 3, "Price=" + price + ", QTY="
				                                                                             + billQty);
			}

			// Rounded to the currency's invoice decimals, for example 1.25 times 3.0 with 2
			// decimals gives 3.75.
			amount = ABSUtil.round(price * billQty, invoiceHeader.getCurrency().getInvoiceAmountDecimals());

			invLine = createVariousInvoiceLine(invoiceLineTypes[23], invoiceHeader, "",
			                                   getInvLineDescription(invoiceLineTypes[23], invoiceHeader
			                                                                                                                        .getCustomer().getLanguage()), amount, 0.0,
			                                   true, taxGroup, null, null, price, null, null, processBU_ID);

			invLine.setBilledQty(billQty);
			invLine.setAdjustmentPermitted(true);

			// Numbering uses the current value and then increments, the same as the lease lines.
			invLine.setLineNumber(lastLineNumber);
			lastLineNumber++;
			invoiceHeader.getInvoiceLines().add(invLine); //add line to the invoice
		}

		return lastLineNumber;
	}

	/**
	 * Without a product list per customer the customer level insurance price is used and the line
	 * gets no product.
	 */
	protected int createInsuranceLine_PricePerCustomer(ProxyCallbackProgressListener proxyPL,
	                                                   int invInCirc,
	                                                   Customer customer,
	                                                   InvoiceHeader invoiceHeader,
	                                                   ArrayList specialCharges,
	                                                   Hashtable custSpecChargeAmounts,
	                                                   int lastLineNumber) throws ServerArchipelException
	{
		return createInsuranceLine_PricePerCustomer(proxyPL, invInCirc, customer, invoiceHeader, specialCharges,
		                                            custSpecChargeAmounts, lastLineNumber, null);

	}

	/**
	 * Same as the variant with a product list per customer, but without a wearer employment.
	 */
	protected int createInsuranceLine_PricePerCustomer(ProxyCallbackProgressListener proxyPL,
	                                                   int invInCirc,
	                                                   Customer customer,
	                                                   InvoiceHeader invoiceHeader,
	                                                   ArrayList specialCharges,
	                                                   Hashtable custSpecChargeAmounts,
	                                                   int lastLineNumber,
	                                                   ProductListPerCustomer plpc) throws ServerArchipelException
	{

		return createInsuranceLine_PricePerCustomer(proxyPL, invInCirc, customer, invoiceHeader, specialCharges,
		                                            custSpecChargeAmounts, lastLineNumber, plpc, null);
	}

	protected int createInsuranceLine_PricePerCustomer(ProxyCallbackProgressListener proxyPL,
	                                                   int invInCirc,
	                                                   Customer customer,
	                                                   InvoiceHeader invoiceHeader,
	                                                   ArrayList specialCharges,
	                                                   Hashtable custSpecChargeAmounts,
	                                                   int lastLineNumber,
	                                                   ProductListPerCustomer plpc,
	                                                   WearerEmployment wEmp) throws ServerArchipelException
	{
		// Set to -999.0 when no price is found; checkInvoiceLineData receives this value and
		// decides whether a line is made.
		Double price = null;
		if (plpc != null)
		{
			GenericPrice gwp = pdPrices.findInsurancePrice(customer.getID(), plpc.getProduct().getID(), plpc
			                                                                                                    .getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader
			                                                                                                                                                                     .getInvoiceDate(), hasImageCare);

			//-999.0 marks a price that was not found
			price = (gwp == null ?
			                Double.valueOf(-999.0) :
			                Double.valueOf(gwp.getPrice()));
		}
		else
		{
			IPOPrice priceI = pdCustomerInsurancePrice.getActualPrice(customer.getID(), invoiceHeader.getInvoiceDate());
			price = (priceI == null ?
			                Double.valueOf(-999.0) :
			                Double.valueOf(priceI.getPrice()));
		}

		//at this level use for garment insurance the language of the customer and not of the customer address
		//so call this method with language of customer not of invoiceHeader.getAddressCustomer.getLanguage()
		ArrayList infoForInsuranceLine = getInfoForInsurance(invoiceHeader.getCustomer().getLanguage(), invoiceHeader
		                                                                                                       .getCustomer().getGarmentInsurance(), (
		                                                     plpc != null ?
		                                                             plpc.getImageCare() : 0));

		// The insurance info list holds the line subtype at index 0 and the description at index
		// 1; subtype 0 means the insurance kind is unknown.
		int invLineSubType = ((Integer) infoForInsuranceLine.get(0)).intValue();
		String description = (String) infoForInsuranceLine.get(1);
		if (invLineSubType == 0)
			description = "Insurance unknown !!!";

		InvoiceLineProduct invLineProduct = null;
		if (plpc == null)
		{
			// The customer level line is booked on the customer's default billing unit.
			if (checkInvoiceLineData(proxyPL, null, null, null, price.doubleValue(), invInCirc, "Insurance", customer
			                                                                                                  .getNumber()))
			{
				invLineProduct = createEmptyPInvoiceLine(proxyPL, invoiceLineTypes[11],
				                                         null, description, invoiceHeader, invInCirc, price,
				                                         0.0, true,
				                                         null,
				                                         specialCharges, custSpecChargeAmounts, invoiceHeader.getCustomer().getDefaultBU().getID());
			}
		}
		else
		{
			// A temporary delivery stop for rent sets the quantity in circulation to 0 for image
			// care products; this only applies with US delivery days and the temporary stop
			// setting at 1.
			boolean tempDelStopDefined = false;
			if ((hasImageCare || hasEasyCare) && plpc.getImageCare() != 0)
			{
				if (bm2TemporaryStopRentSetting == 1 && deliveryDaysUS)
				{
					tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), plpc.getProduct()
					                                                                                         .getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod()
					                                                                                                                                         .getID(), -1L, invoiceHeader.getInvoiceDate());

					if (tempDelStopDefined)
						invInCirc = 0;
				}
			}

			// The product line bills invInCirc as quantity, so a temporary stop turns it into a
			// zero quantity line if the check still lets it through.
			if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price
			                                                                                                                  .doubleValue(), invInCirc, "Insurance", customer
			                                                                                                                                                          .getNumber()))
			{

				TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());
				invLineProduct = createProductInvoiceLine(proxyPL, invoiceLineTypes[11],
				                                          invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc
				                                                                                                             .getFinishingMethod(), plpc.getProduct().getCode(), description,
				                                          plpc.getBillingMethod(), 0, price.doubleValue(), 0.0, 0, invInCirc, invInCirc, true,
				                                          taxGroup, null, specialCharges, custSpecChargeAmounts, 0.0, plpc.getProcessBU_ID(), plpc);
				if (wEmp != null)
				{
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
					invLineProduct.setWearerEmployment(wEmp);
				}
			}
		}

		// The line number is incremented before it is assigned, so the first insurance line gets
		// lastLineNumber plus one; nothing is numbered or added when the check refused the line.
		if (invLineProduct != null)
		{
			lastLineNumber++;
			invLineProduct.setLineNumber(lastLineNumber);
			invoiceHeader.getInvoiceLines().add(invLineProduct);
			invLineProduct.setInvoiceLineSubType(invLineSubType);
		}

		return lastLineNumber;
	}


    /**
     * Creates Insurance Invoice Lines based on price entered on Product level
     * @return The last line number added.
     */
    protected int createInsuranceLines_PricePerProduct(ProxyCallbackProgressListener proxyPL,
                                                       ArrayList insuranceLinesPerPSFM,
                                                       Customer customer,
                                                       InvoiceHeader invoiceHeader,
                                                       ArrayList specialCharges,
                                                       Hashtable custSpecChargeAmounts,
                                                       int lastLineNumber)
            throws ServerArchipelException {

        showDebugMessage(proxyPL, logProcessing, 2,
                "Create insurance lines defined on product level");

        // Keyed by GeneralInsurancePrice object, so grouping relies on that class's
        // equals/hashCode. Each value is a list of Integer quantities, one per CustomerProdSizeFM
        // that resolved to that price.
        Hashtable insuranceInfoPerPrice  = new Hashtable(); // per price a list with quantities
        Iterator it = insuranceLinesPerPSFM.iterator();
        ArrayList currentList = null;

        while (it.hasNext()){
            CustomerProdSizeFM custProdSizeFM = (CustomerProdSizeFM) it.next();
            // Try to get the GeneralInsurancePrice, defined per CustomerProdSizeFM
            GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice) pdPrices.findPrice(9,
                    custProdSizeFM, invoiceHeader.getInvoiceDate());

            if (generalInsurancePrice != null){
                // Products sharing the same GeneralInsurancePrice key are collected under one
                // list, so their quantities end up on a single combined line instead of one line
                // each.
                currentList = (ArrayList) insuranceInfoPerPrice.get(generalInsurancePrice);
                if (currentList == null){
                    currentList = new ArrayList();
                }
                insuranceInfoPerPrice.put(generalInsurancePrice, currentList);
                // The list is put back before the add. That is harmless for a new list and needed
                // so the newly created list is actually stored.
                currentList.add(Integer.valueOf(custProdSizeFM.getQty()));

            }else{ // no general insurance Price defined for this product and customer ==> create insurance invoicelines PerProduct
                // Without a general price, the line is created at once with -999 as the price, so
                // it is numbered before any grouped line from the second pass.
                lastLineNumber = createInsuranceLine_PricePerProduct(proxyPL,
                        customer,
                        invoiceHeader,
                        custProdSizeFM.getProduct(),
                        custProdSizeFM.getSizeDefinition(),
                        custProdSizeFM.getFinishingMethod(),
                        custProdSizeFM.getQty(),
                        -999,
                        specialCharges,
                        custSpecChargeAmounts,
                        lastLineNumber
                        );
            }
        }

        // the second pass handles if a generic insurance type is used on more than one product.
        Enumeration enumIter = insuranceInfoPerPrice.keys();
        // Each distinct GeneralInsurancePrice becomes exactly one invoice line carrying the summed
        // quantity of every product that mapped to it. Hashtable key order is not defined, so line
        // numbers across these grouped lines can come out in any order.
        while (enumIter.hasMoreElements()){
            GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice) enumIter.nextElement();
            currentList = (ArrayList) insuranceInfoPerPrice.get(generalInsurancePrice);
            int quantity = 0;

            Iterator itQty = currentList.iterator();
            while (itQty.hasNext()){
                // Integer sum with no overflow guard. For example, quantities 10, 5 and 3 give one
                // line with quantity 18.
                quantity += ((Integer) itQty.next()).intValue();
            }

            // The summed quantity is validated here before the per-line call validates it again. A
            // group that fails is skipped silently and adds no line.
            if (checkInvoiceLineData(proxyPL,
                            generalInsurancePrice.getProduct(),
                            generalInsurancePrice.getSizeDefinition(),
                            generalInsurancePrice.getFinishingMethod(),
                            generalInsurancePrice.getPrice(), quantity, "Insurance", customer.getNumber())){

                    lastLineNumber = createInsuranceLine_PricePerProduct(proxyPL,
                            customer,
                            invoiceHeader,
                            generalInsurancePrice.getProduct(),
                            generalInsurancePrice.getSizeDefinition(),
                            generalInsurancePrice.getFinishingMethod(),
                            quantity,
                            generalInsurancePrice.getPrice(),
                            specialCharges,
                            custSpecChargeAmounts,
                            lastLineNumber);
            }
        }
        // Returns the input lastLineNumber unchanged when no line passed validation, so callers
        // can keep chaining numbers.
        return lastLineNumber;
    }



    /**
     * Creates an Insurance line, based on a Product/SizeDefinition combination.
     * @return The last line number added.
     */
    protected int createInsuranceLine_PricePerProduct(ProxyCallbackProgressListener proxyPL,
                                                      Customer customer,
                                                      InvoiceHeader invoiceHeader,
                                                      Product product,
                                                      SizeDefinition sizeDefinition,
                                                      FinishingMethod finishingMethod,
                                                      int quantity,
                                                      double price,
                                                      ArrayList specialCharges,
                                                      Hashtable custSpecChargeAmounts,
                                                      int lastLineNumber)
            throws ServerArchipelException {

        // Make sure all objects are loaded in memory
        loadProductFromList(product);
        // Loaded before the debug message and validation because getCode and the descriptions
        // below read these objects.
        loadSizeDefinitionFromList(sizeDefinition);
        loadFinishingMethodFromList(finishingMethod);

        showDebugMessage(proxyPL, logProcessing, 3,
                "Create Insurance Line Per Product "+product.getCode()+", "+sizeDefinition.getCode()+", "+
                finishingMethod.getCode());

        // Validation failure is not an error. The caller simply keeps its current line number and
        // no line is added.
        if (!checkInvoiceLineData(proxyPL, product, sizeDefinition, finishingMethod, price,
                                  quantity, "Insurance Price", customer.getNumber())) {
            return lastLineNumber;
        }

        TaxGroup taxGroup = getTaxGroup(customer, 2, product.getID());

        // Always get the Descriptions on the correct language
        updateStrDescription(product, customer.getLanguage());
        updateStrDescription(sizeDefinition, customer.getLanguage());
        updateStrDescription(finishingMethod, customer.getLanguage());
        // Descriptions are switched to the customer's language before being copied into code and
        // description below, so the order of these steps matters.
        fillPGDescription(customer, product.getProductGroup());

        String code = product.getCode();
        String description = product.getStrDescription();

        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(),
                customer.getID(), product.getID(), sizeDefinition.getID(), finishingMethod.getID());

        if (plpc != null){
            // A custom code or description made only of blanks is ignored, and the product's own
            // value is used instead.
            if (plpc.getCustomCode() != null && !plpc.getCustomCode().trim().equals("")){
                code = plpc.getCustomCode();
            }
            if (plpc.getCustomDescription() != null && !plpc.getCustomDescription().trim().equals("")){
                description = plpc.getCustomDescription();
            }
        }
        // This sets the price factor on the shared FinishingMethod object itself, not on a copy,
        // so any later use of the same instance in this run sees a factor of 1.
        finishingMethod.setPriceFactor(1);

        long processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), product.getID());
        InvoiceLineProduct invoiceLine = createProductInvoiceLine(proxyPL,
                invoiceLineTypes[11], // insurance line type
                invoiceHeader,
                product, sizeDefinition, finishingMethod,
                code, description,
                plpc!=null?plpc.getBillingMethod():0, 0,
                price,
                0,
                0, quantity, 0,
                true, // Always extend insurances!
                taxGroup, null, // no turnover group
                specialCharges,
                custSpecChargeAmounts,
                0,
                processBU_ID
                );


        // Line numbers are assigned only after the line exists, so a line rejected by validation
        // never uses up a number.
        lastLineNumber = lastLineNumber + 1;
        invoiceLine.setLineNumber(lastLineNumber);
        invoiceHeader.getInvoiceLines().add(invoiceLine);

        return lastLineNumber;
    }




    /**
     * Creates the wash and sales invoice lines for the delivered items of the delivery notes.
     * @return The last line number added.
     */
    private int processDeliveryNoteLines(ProxyCallbackProgressListener proxyPL,
                                         Customer customer,
                                         InvoiceHeader invoiceHeader,
                                         int lastLineNumber,
                                         ArrayList deliveryNotes,
                                         Hashtable custSpecChargeAmounts,
                                         ArrayList[] invLineTypeCustSpecCharges)
            throws ServerArchipelException {

        // wash price lists, wash discount lists and sales price lists
        ArrayList wPriceLists = pdPrices.getAllActivePriceLists(
                invoiceHeader.getCustomer(),1,invoiceHeader.getEndDate(),true);
        ArrayList wDiscountLists = pdPrices.getAllActivePriceLists(
                invoiceHeader.getCustomer(),1,invoiceHeader.getEndDate(),false);
        ArrayList sPriceLists = pdPrices.getAllActivePriceLists(
                invoiceHeader.getCustomer(), 4,invoiceHeader.getEndDate(), true);

        // A value of -1 in these messages means the lookup returned null, while 0 means an empty
        // list.
        showDebugMessage(proxyPL, logProcessing, 3,
                "Number of Wash Price Lists="+(wPriceLists == null?-1:wPriceLists.size()));
        showDebugMessage(proxyPL, logProcessing, 3,
                "Number of Wash Discount Lists="+(wDiscountLists == null?-1:wDiscountLists.size()));
        showDebugMessage(proxyPL, logProcessing, 3,
                "Number of Sales Price Lists="+(sPriceLists == null?-1: sPriceLists.size()));

        // Each call is expected to return the next product list per customer that still has
        // delivery lines, or null when none are left. processDummyPLPC removes the lines it
        // consumes, which is what makes this loop end. If a call kept returning a PLPC whose lines
        // were not removed, the loop would never stop.
        ProductListPerCustomer plpc = getDummyPLPC(
                deliveryNotes, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(),
                wPriceLists, wDiscountLists,  sPriceLists, false);

        while (plpc != null) {

            showDebugMessage(proxyPL, logProcessing, 3,
                    "PROCESS EXTRA "+
                    plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+
                    plpc.getFinishingMethod().getCode());

            lastLineNumber = processDummyPLPC(proxyPL, customer, invoiceHeader, lastLineNumber, plpc,
                    deliveryNotes, custSpecChargeAmounts, invLineTypeCustSpecCharges);

            plpc = getDummyPLPC(deliveryNotes, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(),
                    wPriceLists, wDiscountLists, sPriceLists, false);
        }
        return lastLineNumber;
    }




        /**
         * Gets the delivery notes that would belong to this Price List! It then generates an extraordinary service based on the
         * deliveries that are not billed yet!
         * @return The last line number added.
         */
        private int processDummyPLPC(ProxyCallbackProgressListener proxyPL,
                                     Customer customer,
                                     InvoiceHeader invoiceHeader,
                                     int lastLineNumber,
                                     ProductListPerCustomer plpc,
                                     ArrayList deliveryNotes,
                                     Hashtable custSpecChargeAmounts,
                                     ArrayList[] invLineTypeCustSpecCharges)
                throws ServerArchipelException {

            int deliveredAmount = 0;
            /**
             * Based on the price defined on the plpc, select the delivery lines and generate an extraordinary line!
             */
            if (deliveryNotes != null){
                Iterator it = deliveryNotes.iterator();
                while(it.hasNext()){
                    PackingNote deliveryNote = (PackingNote) it.next();

                    ArrayList deliveryNoteLines = deliveryNote.getAllPackingNoteLines();
                    if (deliveryNoteLines != null){
                        Iterator itDelNoteLines = deliveryNoteLines.iterator();
                        while (itDelNoteLines.hasNext()){
                            PackingNoteLine delNoteLine = (PackingNoteLine) itDelNoteLines.next();
                            if (lineBelongToPLPC(plpc, delNoteLine.getProduct(), delNoteLine.getSizeDefinition(),
                                                 delNoteLine.getFinishingMethod()) ){
                                // The billed amount is the delivered amount minus all free
                                // quantities. For example, 20 delivered with 2 first issue, 1
                                // active season, 3 COG and 0 pool gives 14. The result can go
                                // negative.
                                deliveredAmount = deliveredAmount +
                                    delNoteLine.getDeliveredAmount() -
                                    delNoteLine.getNoChargeFirstIssue() -
                                    delNoteLine.getNoChargeActiveSeason() -
                                    delNoteLine.getDeliveredCogQty() -
                                    delNoteLine.getNoChargeGDDeliveryForPool();

                                showDebugMessage(proxyPL, logProcessing, 5,
                                        "Delivery Note="+deliveryNote.getNoteNumber()+", DeliveredAmount="+deliveredAmount);
                                //Make sure it can't be processed twice!
                                itDelNoteLines.remove();
                            }
                        }
                    }
                }
            }

        showDebugMessage(proxyPL, logProcessing, 4, "DeliveredAmount="+deliveredAmount);


        // Determine the price for the dummyPLPC; merchandise type 3 uses the sales price, the others the wash price
        GenericPrice gp = plpc.getCurrentPrice(
                plpc.getProduct().getTypeOfMerchandise() != 3?1:4);
        GenericDiscount gd = null;
        // Only wash items get a discount. Sales lines always carry a discount of 0.
        if (plpc.getProduct().getTypeOfMerchandise() != 3){
            gd = plpc.getCurrentDiscount(1);
        }

        // A missing price is passed as -999 so validation can reject it. The delivery lines have
        // already been removed above, so a rejected PLPC leaves those deliveries unbilled in this
        // run.
        if (!(checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
                                   gp == null ? -999 : gp.getPrice(),
                                   deliveredAmount,
                                   plpc.getProduct().getTypeOfMerchandise() != 3 ?
                                           "Wash":"Sales", customer.getNumber()))) {
            return lastLineNumber;
        }

        // Line type 5 is used for sales and 2 for wash, matching the invoiceLineTypes index chosen
        // below. If the type is not defined, no line is made.
        if (plpc.getProduct().getTypeOfMerchandise() == 3){
            if (!isInvoiceLineTypeDefined(5)) {return lastLineNumber;}
        }else{
            if (!isInvoiceLineTypeDefined(2)) {return lastLineNumber;}
        }

        TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());

        /**
         * Get the special charges applicable for the product and finishing method
         */
        ArrayList specialCharges = getApplicableCharges(customer,
                pdProductFinishingMethod.loadRelatedSpecialCharges(plpc.getProduct().getID(),
                        plpc.getFinishingMethod().getID(), 0));

        InvoiceLineProduct washInvoiceLine =
                createProductInvoiceLine(proxyPL,
                        invoiceLineTypes[plpc.getProduct().getTypeOfMerchandise() != 3
                                           ? 2 : 5],
                        invoiceHeader,
                        plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
                        null, // custom code
                        null, // custom description
                        0,
                        0,
                        gp==null?0:gp.getPrice(),
                        gd==null?0:gd.getDiscount(),
                        deliveredAmount,
                        deliveredAmount,
                        0, // No inventory
                        deliveryDaysUS?true:customer.getPaymentMethod() == 1, // det. whether to extend by # of days
                        taxGroup,
                        null, // no turnover group
                        PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
                        custSpecChargeAmounts, -999,
                        plpc.getProcessBU_ID(), plpc);

            lastLineNumber = lastLineNumber + 1;
            washInvoiceLine.setLineNumber(lastLineNumber);
            invoiceHeader.getInvoiceLines().add(washInvoiceLine);

        return lastLineNumber;
    }




    /**
     * Creates the weighing invoice line related to a WeighingCategoryPerCustomer.
     * @return The last line number added.
     */
    private int processWeighingCategoryPerCustomer(ProxyCallbackProgressListener proxyPL,
                                                   Customer customer,
                                                   InvoiceHeader invoiceHeader,
                                                   int lastLineNumber,
                                                   WeighingCategoryPerCustomer wcpc,
                                                   ArrayList deliveryNotes,
                                                   ArrayList soilTickets,
                                                   ArrayList cleanTickets,
                                                   Hashtable custSpecChargeAmounts)
            throws ServerArchipelException {

        // Invoice method 1 produces no weighing line at all.
        if (wcpc.getInvoiceMethod() == 1){
            return lastLineNumber;
        }

        double billedQty = 0;
        InvoiceLineType invoiceLineType = null;
        // invoice method 2 bills the soil tickets
        if (wcpc.getInvoiceMethod() == 2){
            // Method 2 bills the soil ticket net weight. Method 3 bills the clean ticket net
            // weight plus the packing note container weights.
            billedQty = getWCategNetAmount(wcpc.getWeighingCategory(), soilTickets);
            if (!isInvoiceLineTypeDefined(3)) {return lastLineNumber;}
        }
        // invoice method 3 bills the clean tickets and the packing note containers
        if (wcpc.getInvoiceMethod() == 3){
            billedQty = getWCategNetAmount(wcpc.getWeighingCategory(), cleanTickets);
            if (!isInvoiceLineTypeDefined(4)) {return lastLineNumber;}

            if (deliveryNotes != null && deliveryNotes.size() != 0){
                Iterator it = deliveryNotes.iterator();
                while(it.hasNext()){
                    PackingNote pn = (PackingNote) it.next();
                    if (pn.getAllPNContainers() != null && pn.getAllPNContainers().size() != 0){
                        Iterator itPNC = pn.getAllPNContainers().iterator();
                        while (itPNC.hasNext()){
                            PackingNoteContainer pnc = (PackingNoteContainer) itPNC.next();
                            // Containers without a weighing category are skipped. Matching is done
                            // by ID, not by object identity.
                            if (pnc.getWeighingCategory() != null &&
                                pnc.getWeighingCategory().getID() == wcpc.getWeighingCategory().getID()){
                                // Net weight is gross minus tare. For example, 125.5 minus 5.5
                                // adds 120.0. A matched container is removed from the note, so a
                                // second category with the same ID cannot bill it again.
                                billedQty += (pnc.getGrossWeight() - pnc.getTareWeight());
                                itPNC.remove();
                            }
                        }
                    }
                }
            }
        }

        // If validation fails, the matched containers have already been removed and are not
        // billed.
        if (!checkInvoiceLineData(proxyPL, wcpc.getWeighingCategory(),
                                  wcpc.getCurrentPriceValue(5), billedQty)) {
            return lastLineNumber;
        }

        TaxGroup taxGroup = getTaxGroup(customer, 3, wcpc.getWeighingCategory().getID());
        InvoiceLineProduct weighingInvLine =
                createWeighingInvoiceLine(proxyPL,
                        wcpc.getInvoiceMethod() == 2,
                        invoiceHeader,
                        wcpc,
                        billedQty,
                        deliveryDaysUS?customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate()):customer.getPaymentMethod() == 1,
                        taxGroup,
                        getApplicableCharges(customer,
                            pdSpecialCharge.loadRelatedChildren("select WEIGHINGCATEGORY_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP " +
                                                                " from WEIGHINGCATEGORYCHARGE "+
                                                                "where WEIGHINGCATEGORY_ID = ?",
                            wcpc.getWeighingCategory().getID(),
                            "obvatia.bl.billing.SpecialCharge")),
                        custSpecChargeAmounts,
                        customer.getLanguage(),
                        pdCustomerActivities.getProcessBUForWeighingCategory(customer.getID(),
                                wcpc.getWeighingCategory().getID()));

        lastLineNumber = lastLineNumber + 1;
        weighingInvLine.setLineNumber(lastLineNumber);
        invoiceHeader.getInvoiceLines().add(weighingInvLine);

        return lastLineNumber;
    }




    /**
     * Creates an InvoiceLineProduct with the special charges added to the line and without a product list per customer.
     * @param replacePrice If a new value has to be entered, then explicitly fill in this value, or leave -999
     * @return Returns the created InvoiceLineProduct;
     */
    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL,
                                                        InvoiceLineType invoiceLineType,
                                                        InvoiceHeader invoiceHeader,
                                                        Product product,
                                                        SizeDefinition sizeDefinition,
                                                        FinishingMethod finMethod,
                                                        String customCode,
                                                        String customDescription,
                                                        int billingMethod,
                                                        int soilCountMethod,
                                                        double price,
                                                        double discount,
                                                        int deliveredQty,
                                                        int billedQty,
                                                        int inventoryQty,
                                                        boolean extend,
                                                        TaxGroup taxGroup,
                                                        TurnoverGroup turnoverGroup,
                                                        ArrayList specialCharges,
                                                        Hashtable custSpecChargeAmounts,
                                                        double replacePrice,
                                                        long processBU_ID
    ) throws ServerArchipelException {
        // This overload always adds special charges to the line and passes no PLPC.
        return createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, product, sizeDefinition,
                finMethod, customCode, customDescription, billingMethod, soilCountMethod, price,
                discount, deliveredQty, billedQty, inventoryQty, extend, taxGroup, turnoverGroup,
                specialCharges, custSpecChargeAmounts, replacePrice, true, processBU_ID, null);
    }

    /**
     * this method adds a boolean on top, telling whether the special charges are added to the invoice line.
     * @throws obvatia.exceptions.ServerArchipelException
     */
    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL,
                                                        InvoiceLineType invoiceLineType,
                                                        InvoiceHeader invoiceHeader,
                                                        Product product,
                                                        SizeDefinition sizeDefinition,
                                                        FinishingMethod finMethod,
                                                        String customCode,
                                                        String customDescription,
                                                        int billingMethod,
                                                        int soilCountMethod,
                                                        double price,
                                                        double discount,
                                                        int deliveredQty,
                                                        int billedQty,
                                                        int inventoryQty,
                                                        boolean extend,
                                                        TaxGroup taxGroup,
                                                        TurnoverGroup turnoverGroup,
                                                        ArrayList specialCharges,
                                                        Hashtable custSpecChargeAmounts,
                                                        double replacePrice,
                                                        boolean addSpecialChargesToLine,
                                                        long processBU_ID
    ) throws ServerArchipelException {
        // This overload lets the caller choose whether charges are added, and passes no PLPC. It
        // delegates to the base-class version, whose argument order puts the flag before
        // processBU_ID.
        return createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, product, sizeDefinition, finMethod, customCode,
                customDescription, billingMethod, soilCountMethod, price, discount, deliveredQty, billedQty, inventoryQty, extend,
                taxGroup, turnoverGroup, specialCharges, custSpecChargeAmounts, replacePrice, addSpecialChargesToLine, processBU_ID, null);

    }



    /**
     * Creates an InvoiceLineProduct for the given product list per customer, with the special charges added to the line.
     * @throws obvatia.exceptions.ServerArchipelException
     */
    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL,
                                                        InvoiceLineType invoiceLineType,
                                                        InvoiceHeader invoiceHeader,
                                                        Product product,
                                                        SizeDefinition sizeDefinition,
                                                        FinishingMethod finMethod,
                                                        String customCode,
                                                        String customDescription,
                                                        int billingMethod,
                                                        int soilCountMethod,
                                                        double price,
                                                        double discount,
                                                        int deliveredQty,
                                                        int billedQty,
                                                        int inventoryQty,
                                                        boolean extend,
                                                        TaxGroup taxGroup,
                                                        TurnoverGroup turnoverGroup,
                                                        ArrayList specialCharges,
                                                        Hashtable custSpecChargeAmounts,
                                                        double replacePrice,
                                                        long processBU_ID,
                                                        ProductListPerCustomer plpc) throws ServerArchipelException {
        // This overload always adds special charges and forwards the PLPC.
        return createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, product, sizeDefinition, finMethod,
                customCode, customDescription, billingMethod, soilCountMethod, price, discount, deliveredQty,
                billedQty, inventoryQty, extend, taxGroup, turnoverGroup, specialCharges, custSpecChargeAmounts,
                replacePrice, true, processBU_ID, plpc);
    }

    /*********************************************
    * CREATE INVOICE LINES FOR ENTITIES
    *********************************************/

    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType,
                    InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition, FinishingMethod finMethod,
                    String customCode, String customDescription, int billingMethod, int soilCountMethod,
                    double price, double discount, int deliveredQty, int billedQty, int inventoryQty,
                    boolean extend, TaxGroup taxGroup, TurnoverGroup turnoverGroup,
                    ArrayList specialCharges, Hashtable custSpecChargeAmounts, double replacePrice,
                    boolean addSpecialChargesToLine, long processBU_ID, ProductListPerCustomer plpc)
                    throws ServerArchipelException{
        // Builds the product line with no swing suit invoiced.
        return createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, product,
            sizeDefinition, finMethod, customCode, customDescription, billingMethod, soilCountMethod,
            price, discount, deliveredQty, billedQty, inventoryQty, extend, taxGroup, turnoverGroup,
            specialCharges, custSpecChargeAmounts, replacePrice, addSpecialChargesToLine, processBU_ID, plpc, false);
    }

    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType,
                    InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition, FinishingMethod finMethod,
                    String customCode, String customDescription, int billingMethod, int soilCountMethod,
                    double price, double discount, int deliveredQty, int billedQty, int inventoryQty,
                    boolean extend, TaxGroup taxGroup, TurnoverGroup turnoverGroup,
                    ArrayList specialCharges, Hashtable custSpecChargeAmounts, double replacePrice,
                    boolean addSpecialChargesToLine, long processBU_ID, ProductListPerCustomer plpc,
                    boolean hasInvoicedSwingSuit)
                    throws ServerArchipelException{
        // -999 arrives as a "no price" marker; it is turned into 0 here, so the amount is always
        // computed from a real number and the stored price is never -999.
        if(price == -999){
            price = 0;
        }
        InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
        invoiceLine.setInvoiceHeader(invoiceHeader);
        invoiceLine.setLineNumber(0);
        invoiceLine.setInvoiceLineType(invoiceLineType);
        invoiceLine.setInvoiceLineSubType(0);
        invoiceLine.setProduct(product);
        invoiceLine.setSizeDefinition(sizeDefinition);
        invoiceLine.setFinishingMethod(finMethod);
        invoiceLine.setWearerEmployment(null);
        invoiceLine.setWeighingCategory(null);

        // The custom code or description wins; without one, the product's value is used, and a
        // line with no product gets "-".
        invoiceLine.setCode(customCode != null ? customCode : 
                product != null ? product.getCode() : "-");
        invoiceLine.setDescription(customDescription != null ? customDescription : 
            product != null ? product.getStrDescription() : "-");
        invoiceLine.setDeliveredQty(deliveredQty);
        invoiceLine.setBilledQty(billedQty);
        invoiceLine.setInventoryQty(inventoryQty);
        invoiceLine.setInvoiceQtyColumn(0);
        invoiceLine.setAdjustmentBilledQty(0);
        invoiceLine.setAdjustmentPrice(0);
        invoiceLine.setAdjustmentAmount(0);
        invoiceLine.setAdjustmentReason(null);
         invoiceLine.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
        invoiceLine.setBillingMethod(billingMethod);
        // Lines with no product always allow invoice adjustment; otherwise the product's own
        // setting decides.
        invoiceLine.setAdjustmentPermitted(product  != null ? product.isPermitInvoiceAdjust() : true);
        invoiceLine.setSoilCountMethod(soilCountMethod);
        invoiceLine.setSoilQuantity(0);
        invoiceLine.setAbusedQuantity(0);
        invoiceLine.setProductGroup(product != null ? product.getProductGroup() : null);
        invoiceLine.setTaxGroup(taxGroup);
        invoiceLine.setExtend(extend);
        invoiceLine.setPrice(price);
        invoiceLine.setDiscountPercentage(discount);
        
        // The turnoverGroup argument is not stored; the line always leaves this builder with no
        // turnover group.
        invoiceLine.setTurnoverGroup(null);
        invoiceLine.setReplacementPrice(replacePrice);

        // Price Factor
        int priceFactor = 1;
        // Factors of 1 or less, including 0 and negatives, fall back to 1, which keeps the divisor
        // below from ever being zero.
        if(finMethod != null && finMethod.getPriceFactor() > 1){
            priceFactor = finMethod.getPriceFactor();
        }
        invoiceLine.setPriceFactor(priceFactor);

        double notRoundAmount = 0.0;
        // Price was already mapped from -999 to 0 above, so this test always passes here; the
        // amount is billed units times price, less the discount percentage.
        if(invoiceLine.getPrice() != -999){
            // billedQty and priceFactor are both ints, so this division truncates before the price
            // is applied: 5 billed with a factor of 2 charges 2 units, not 2.5, and 1 billed with
            // a factor of 2 charges nothing.
            notRoundAmount = (invoiceLine.getBilledQty() / priceFactor) * invoiceLine.getPrice() * (100 - invoiceLine.getDiscountPercentage()) / 100;
        }
        invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
        invoiceLine.setGenerated(true);
        invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));

         // An entry with an ID of 0 or less is not linked to the line.
         if (plpc != null && plpc.getID() > 0) {
            invoiceLine.setProductListPerCustomer(plpc);
        }

        // Stored as 1 or 0 depending on whether a swing suit was invoiced.
        invoiceLine.setSwingSuitBilledQty(hasInvoicedSwingSuit ? 1 : 0);
             
        //Add Special Charges        
        if(addSpecialChargesToLine){
            addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);
        }
        
        // Is there a special size group price available?
        if (useSpecialCharge(invoiceLineType, plpc)) {
            invoiceLine.setSpecialSizeGroupPrice(pdPrices.isSpecialPrice(plpc, invoiceHeader.getInvoiceDate(), price, invoiceLineType.getType()));
        }
       
        return invoiceLine;
    }

    private boolean useSpecialCharge(InvoiceLineType invoiceLineType, ProductListPerCustomer plpc) {
        // plpc is dereferenced once the special size flag is set, so with that flag on, callers
        // must pass a non-null customer product entry. Each line type is matched to one option: 1
        // to rent, 5 to sales and 7 to replacement price.
        return hasChargeSpecialSize
                && plpc.getCustomer().isUseProdSizeSurchargePricing()
                && (invoiceLineType.getType() == 1 && PriceTypeBySSChargeSpecialSize.isForRentPrice(ssSizeSpecialChargeOptions)
                || invoiceLineType.getType() == 5 && PriceTypeBySSChargeSpecialSize.isForSalesPrice(ssSizeSpecialChargeOptions)
                || invoiceLineType.getType() == 7 && PriceTypeBySSChargeSpecialSize.isForReplacementPrice(ssSizeSpecialChargeOptions));
    }
    
    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType,
                    InvoiceHeader invoiceHeader, WearerEmployment wearerEmployment, String customCode, String customDescription,
                    int billingMethod, double price, double discount, int deliveredQty, int billedQty, int inventoryQty,
                    boolean extend, TaxGroup taxGroup, ArrayList specialCharges, Hashtable custSpecChargeAmounts,
                    double replacePrice, long processBU_ID)
                    throws ServerArchipelException{
        // Builds the wearer line with special charges always added.
        return createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, wearerEmployment,
            customCode, customDescription, billingMethod, price, discount, deliveredQty, billedQty, inventoryQty,
            extend, taxGroup, specialCharges, custSpecChargeAmounts, replacePrice, true, processBU_ID);
    }

    /**
     * Builds a line charged to a wearer employment instead of a product: there is no product, size
     * or finishing method, adjustment is never permitted and no price factor is applied.
     */
    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType,
                    InvoiceHeader invoiceHeader, WearerEmployment wearerEmployment, String customCode, String customDescription,
                    int billingMethod, double price, double discount, int deliveredQty, int billedQty, int inventoryQty,
                    boolean extend, TaxGroup taxGroup,
                    ArrayList specialCharges, Hashtable custSpecChargeAmounts, double replacePrice,
                    boolean addSpecialChargesToLine, long processBU_ID)
                    throws ServerArchipelException{
        if(price == -999){
            price = 0;
        }
        InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
        invoiceLine.setInvoiceHeader(invoiceHeader);
        invoiceLine.setLineNumber(0);
        invoiceLine.setInvoiceLineType(invoiceLineType);
        invoiceLine.setInvoiceLineSubType(0);
        invoiceLine.setProduct(null);
        invoiceLine.setSizeDefinition(null);
        invoiceLine.setFinishingMethod(null);
        invoiceLine.setWearerEmployment(wearerEmployment);
        invoiceLine.setWeighingCategory(null);
        invoiceLine.setCode(customCode);
        invoiceLine.setDescription(customDescription);
        invoiceLine.setDeliveredQty(deliveredQty);
        invoiceLine.setBilledQty(billedQty);
        invoiceLine.setInventoryQty(inventoryQty);
        invoiceLine.setInvoiceQtyColumn(0);
        invoiceLine.setAdjustmentBilledQty(0);
        invoiceLine.setAdjustmentPrice(0);
        invoiceLine.setAdjustmentAmount(0);
        invoiceLine.setAdjustmentReason(null);
        invoiceLine.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
        invoiceLine.setBillingMethod(billingMethod);
        invoiceLine.setAdjustmentPermitted(false);
        invoiceLine.setSoilCountMethod(0);
        invoiceLine.setSoilQuantity(0);
        invoiceLine.setAbusedQuantity(0);
        invoiceLine.setProductGroup(null);
        invoiceLine.setTurnoverGroup(null);
        invoiceLine.setTaxGroup(taxGroup);
        invoiceLine.setExtend(extend);
        invoiceLine.setPrice(price);
        invoiceLine.setDiscountPercentage(discount);
        invoiceLine.setTurnoverGroup(null);
        invoiceLine.setReplacementPrice(replacePrice);

        double notRoundAmount = 0.0;
        if(invoiceLine.getPrice() != -999){
            notRoundAmount = invoiceLine.getBilledQty() * invoiceLine.getPrice() * (100 - invoiceLine.getDiscountPercentage()) / 100;
        }
        invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
        invoiceLine.setGenerated(true);
        invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));

      
        //Add Special Charges
        if(addSpecialChargesToLine){
            addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);
        }
        return invoiceLine;
    }


    private InvoiceLineProduct createWeighingInvoiceLine(ProxyCallbackProgressListener proxyPL, boolean soil, InvoiceHeader invoiceHeader,
                    WeighingCategoryPerCustomer wcpc, double billedQty, boolean extend, TaxGroup taxGroup, ArrayList specialCharges,
                    Hashtable custSpecChargeAmounts, Language language, long processBU_ID)
                    throws ServerArchipelException{
        InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
        invoiceLine.setInvoiceHeader(invoiceHeader);
        invoiceLine.setLineNumber(0);
        // Soil lines take line type 3 and the others take type 4; that array must hold at least
        // five entries.
        invoiceLine.setInvoiceLineType(soil ? invoiceLineTypes[3] : invoiceLineTypes[4]);
        // Subtype 42 is used only for non-soil lines whose category has a weighting use of 1.
        if(!soil && wcpc.getWeighingCategory().getWeightingUse() == 1){
            invoiceLine.setInvoiceLineSubType(42L);
        }
        else{
            invoiceLine.setInvoiceLineSubType(0);
        }
        invoiceLine.setProduct(null);
        invoiceLine.setSizeDefinition(null);
        invoiceLine.setFinishingMethod(null);
        invoiceLine.setWearerEmployment(null);
        invoiceLine.setWeighingCategory(wcpc.getWeighingCategory());
        invoiceLine.setCode(wcpc.getWeighingCategory().getCode());
        DescriptionObject dObj = wcpc.getWeighingCategory().getDescription(language);
        // Falls back to the description in the current plant's language; if neither exists, the
        // line description is null.
        if(dObj == null){
            dObj = wcpc.getWeighingCategory().getDescription(session.getCurrentBusinessUnit().getPlant().getLanguage());
        }
        invoiceLine.setDescription(dObj == null ? null : dObj.getDescription());
        // The weight is kept to 5 decimals, and for non-soil lines the delivered quantity follows
        // this rounded value.
        invoiceLine.setBilledQty(ABSUtil.round(billedQty, 5));
        invoiceLine.setDeliveredQty(soil ? 0 : invoiceLine.getBilledQty());
        invoiceLine.setInventoryQty(0);
        invoiceLine.setInvoiceQtyColumn(0);
        invoiceLine.setAdjustmentBilledQty(0);
        invoiceLine.setAdjustmentPrice(0);
        invoiceLine.setAdjustmentAmount(0);
        invoiceLine.setAdjustmentReason(null);
        invoiceLine.setSubjectToMinimum(invoiceLine.getInvoiceLineType().isIncludeInMinimumCalc());
        invoiceLine.setBillingMethod(0);
        invoiceLine.setAdjustmentPermitted(true);
        invoiceLine.setSoilCountMethod(0);
        invoiceLine.setSoilQuantity(0);
        invoiceLine.setAbusedQuantity(0);
        invoiceLine.setProductGroup(null);
        invoiceLine.setTurnoverGroup(null);
        invoiceLine.setTaxGroup(taxGroup);
        invoiceLine.setExtend(extend);
        invoiceLine.setGenerated(true);
        // Price and discount come from the customer's weighing category for line type 5.
        invoiceLine.setPrice(wcpc.getCurrentPriceValue(5));
        invoiceLine.setDiscountPercentage(wcpc.getCurrentDiscountValue(5));
        double notRoundAmount = 0.0;
        // If price still is -999 assume zero
         if(invoiceLine.getPrice() == -999){
            invoiceLine.setPrice(0);
        }
        if(invoiceLine.getPrice() != -999){
            notRoundAmount = invoiceLine.getBilledQty() * invoiceLine.getPrice() * (100 - invoiceLine.getDiscountPercentage()) / 100;
        }
        invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

        // A processing bu_id of -1 means the current business unit
        if (processBU_ID == -1) {
            processBU_ID = session.getCurrentBusinessUnit().getID();
        }
        invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));

        //Add Special Charges
        addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);
        return invoiceLine;
    }

    private InvoiceLineProduct createEmptyPInvoiceLine(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType,
                    String code, String description, InvoiceHeader invoiceHeader, double billedQty, double price,
                    double discount, boolean extend, TaxGroup taxGroup, ArrayList specialCharges,
                    Hashtable custSpecChargeAmounts, long processBU_ID)
                    throws ServerArchipelException{
        InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
        invoiceLine.setInvoiceHeader(invoiceHeader);
        invoiceLine.setLineNumber(0);
        invoiceLine.setInvoiceLineType(invoiceLineType);
        invoiceLine.setInvoiceLineSubType(0);
        invoiceLine.setProduct(null);
        invoiceLine.setSizeDefinition(null);
        invoiceLine.setFinishingMethod(null);
        invoiceLine.setWearerEmployment(null);
        invoiceLine.setWeighingCategory(null);
        invoiceLine.setCode(code);
        invoiceLine.setDescription(description);
        // A delivered quantity of -999 marks this line as having no delivery count, unlike the
        // product and weighing lines, which store a real count.
        invoiceLine.setDeliveredQty(-999);
        invoiceLine.setBilledQty(billedQty);
        invoiceLine.setInventoryQty(0);
        invoiceLine.setInvoiceQtyColumn(0);
        invoiceLine.setAdjustmentBilledQty(0);
        invoiceLine.setAdjustmentPrice(0);
        invoiceLine.setAdjustmentAmount(0);
        invoiceLine.setAdjustmentReason(null);
        invoiceLine.setSubjectToMinimum(invoiceLine.getInvoiceLineType().isIncludeInMinimumCalc());
        invoiceLine.setBillingMethod(0);
        invoiceLine.setAdjustmentPermitted(false);
        invoiceLine.setSoilCountMethod(0);
        invoiceLine.setSoilQuantity(0);
        invoiceLine.setAbusedQuantity(0);
        invoiceLine.setProductGroup(null);
        invoiceLine.setTurnoverGroup(null);
        // The taxGroup, extend and turnoverGroup arguments are ignored: this line always has no
        // tax group, is extended and has no turnover group.
        invoiceLine.setTaxGroup(null);
        invoiceLine.setExtend(true);
        invoiceLine.setPrice(price);
        invoiceLine.setDiscountPercentage(discount);
        invoiceLine.setGenerated(true);
        double notRoundAmount = 0.0;
        // Unlike the other builders, this one does not map a -999 price to 0, so a -999 price is
        // stored on the line and its amount stays 0.
        if(invoiceLine.getPrice() != -999){
            notRoundAmount = invoiceLine.getBilledQty() * invoiceLine.getPrice() * (100 - invoiceLine.getDiscountPercentage()) / 100;
        }
        invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
        invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));

        //Add Special Charges
        addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);

        return invoiceLine;
    }

    private InvoiceLineVarious createVariousInvoiceLine(InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader,
                    String code, String description, double amount, double percentage, boolean extend,
                    TaxGroup taxGroup, Date transDate, TurnoverGroup turnoverGroup, double price,
                    ArrayList specialCharges, Hashtable custSpecChargeAmounts, long processBU_ID)
                    throws ServerArchipelException{
        // Delegates with the last two extra arguments set to 0.
        return createVariousInvoiceLine(invoiceLineType, invoiceHeader, code, description,
            amount, percentage, extend, taxGroup, transDate, turnoverGroup, price,
            specialCharges, custSpecChargeAmounts, processBU_ID, 0, 0);
    } 
	
	/**
	 * Will add to invoiceHeader.getInvoiceLines() new InvoiceLineVarious(s)
	 * @param proxyPL
	 * @param customer
	 * @param invoiceHeader
	 * @param specChargesAmounts, current applicable Special Charges and their amounts
	 * @param lastLineNumber
	 * @throws ServerArchipelException 
	 */
	private int addSpecialChargeLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, 
			Hashtable specChargesAmounts, int lastLineNumber, 
			SpecialCharge spChargeAppliedToSpecialCharge, boolean existsDeliveryNote) throws ServerArchipelException {
	
		ArrayList specialChargePriceLists;
		TaxGroup taxGroup;

		if (customer.getAllSpecialCharges() == null)
			return lastLineNumber;
				
		showDebugMessage(proxyPL, logProcessing, 2, "Create special charge lines");
		// The sort order decides which charge lines are built before the charge applied to special
		// charges. Only lines created earlier in the loop add their amount to its base (see the
		// accumulation below), so changing the comparator changes that line's amount.
		Collections.sort(customer.getAllSpecialCharges(), new MySpecialChargeComparator(spChargeAppliedToSpecialCharge));

//		sum the over amount for spChargeAppliedToSpecialCharge
		Iterator it = customer.getAllSpecialCharges().iterator();
		
		// This is the base for the charge applied to special charges. It starts with the amounts
		// stored for it in the map and grows as each later charge line is created.
		double overAmountForSpChargeAppliedToSpecialCharge = 0; 
		
		specialChargePriceLists = pdPrices.getAllActivePriceLists(customer, 10, invoiceHeader.getEndDate(), true);
		
		while(it.hasNext()) {
			CustomerSpecialCharge csc = (CustomerSpecialCharge)it.next();
			if (spChargeAppliedToSpecialCharge != null && spChargeAppliedToSpecialCharge.equals(csc)) {
				// The cast unboxes the map value, so every customer charge needs an entry in
				// specChargesAmounts. initSpecialChargesAmounts seeds each one with 0.
				overAmountForSpChargeAppliedToSpecialCharge += (Double)specChargesAmounts.get(csc);
			}							
		}
		
		it = customer.getAllSpecialCharges().iterator();
		
		while(it.hasNext()) {
			CustomerSpecialCharge csc = (CustomerSpecialCharge)it.next();
			if (spChargeAppliedToSpecialCharge != null && spChargeAppliedToSpecialCharge.equals(csc)) {
				// A zero base produces no line, even when a minimum amount is configured.
				if (overAmountForSpChargeAppliedToSpecialCharge != 0) {
//				create Special Charge for Special Charge line
					InvoiceLineVarious invoiceLineVarious;
					double percentage, amount;
					String description = null;
					
					if (spChargeAppliedToSpecialCharge.getDescription(customer.getLanguage()) != null) {
						description = spChargeAppliedToSpecialCharge.getDescription(customer.getLanguage()).getDescription();
					} else if (spChargeAppliedToSpecialCharge.getDescription(plantLanguage) != null) {
						description = spChargeAppliedToSpecialCharge.getDescription(plantLanguage).getDescription();
					}
					GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, spChargeAppliedToSpecialCharge, invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
					taxGroup = getTaxGroup(customer, 5, spChargeAppliedToSpecialCharge.getID());
					// A customer price percentage is used only when it is positive. Otherwise the
					// charge's own active percentage on the invoice date applies.
					percentage = currentPrice != null && currentPrice.getPercentage() > 0 ? currentPrice.getPercentage() : spChargeAppliedToSpecialCharge.getActivePercentage(invoiceHeader.getInvoiceDate()); 
					amount = overAmountForSpChargeAppliedToSpecialCharge * percentage / 100;
					
					double spcMinAmount = currentPrice != null && currentPrice.getMinimumAmount() > 0 ? currentPrice.getMinimumAmount() : spChargeAppliedToSpecialCharge.getMinimumAmount(); 					
					double spcMaxAmount = currentPrice != null && currentPrice.getMaximumAmount() > 0 ? currentPrice.getMaximumAmount() : spChargeAppliedToSpecialCharge.getMaximumAmount(); 					
					
					// The minimum lifts the amount only for a positive base. The maximum caps it
					// only when it is greater than the minimum, so a maximum of 0 or one below the
					// minimum is ignored.
					if (amount < spcMinAmount && overAmountForSpChargeAppliedToSpecialCharge > 0 && spChargeAppliedToSpecialCharge.isHasMinim())
						amount = spcMinAmount;
					if (amount > spcMaxAmount && overAmountForSpChargeAppliedToSpecialCharge > 0 && spcMaxAmount > spcMinAmount && spChargeAppliedToSpecialCharge.isHasMaxim())
						amount = spcMaxAmount;
										
					// The base is rounded to the currency's invoice decimals before it is logged
					// and stored on the line.
					overAmountForSpChargeAppliedToSpecialCharge = 
						ABSUtil.round(overAmountForSpChargeAppliedToSpecialCharge, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
					amount = 					
						ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
					
					showDebugMessage(proxyPL, logProcessing, 3,
						"SpecialCharge applied to special charge invoice line: " +
						spChargeAppliedToSpecialCharge.getCode() + ", " + 
						"overAmount=" + overAmountForSpChargeAppliedToSpecialCharge + ", " +
						"percentage=" + percentage + ", " +
						"amount=" + amount);


					if (amount != 0) {
						// Line type index 16 is used for every special charge line built here.
						invoiceLineVarious = createVariousInvoiceLine(invoiceLineTypes[16], invoiceHeader, 
									spChargeAppliedToSpecialCharge.getCode(), description, 
									ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), percentage, 
									deliveryDaysUS ? true : 			
									customer.getPaymentMethod() == 1, 
									taxGroup, null, null, 0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(),
									spcMinAmount,
									spcMaxAmount);
						// A line counts toward the invoice minimum only if both its line type and
						// the charge include it.
						invoiceLineVarious.setSubjectToMinimum(invoiceLineVarious.isSubjectToMinimum() &&
								spChargeAppliedToSpecialCharge.isIncludeInInvoiceMinimum());
						invoiceLineVarious.setOverAmount(
								ABSUtil.round(overAmountForSpChargeAppliedToSpecialCharge, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
						lastLineNumber++;
						invoiceLineVarious.setLineNumber(lastLineNumber);
						invoiceHeader.getInvoiceLines().add(invoiceLineVarious);
					}
				}
			} else {
				InvoiceLineVarious invoiceLineVarious;
				double percentage = 0.0, amount = 0.0, overAmount = 0.0;
				double price = 0;
				//If we have several Charges - the 'percentage' variable must be re-initialized 
				
	//			get the active special charge price for the invoice end date
				GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, csc, invoiceHeader.getCustomer(), invoiceHeader.getEndDate() );			
				
				// A price that starts after the invoice end date is not yet in force, so this
				// charge is skipped entirely.
				if (currentPrice != null && ABSUtil.compareSQLDates(currentPrice.getStartDate(), invoiceHeader.getEndDate()) > 0)
					continue;
				// This writes the price start date onto the customer charge object itself, not
				// onto a copy made here.
				if (currentPrice != null)
					csc.setStartDate(currentPrice.getStartDate());							
				
				double spcMinAmount = 0;
				double spcMaxAmount = 0;
				// A charge is skipped when it has no price and a zero active percentage or amount.
				// A fixed charge with frequency 3 is kept even at zero. With deliveryDaysUS set,
				// frequency-1 charges are also skipped depending on directInvoiceHandlingCharges,
				// the first delivery day of the week and whether the customer is billed on the
				// invoice date.
				if ((!csc.isFixedAmount() ?
						currentPrice == null && csc.getActivePercentage(invoiceHeader.getEndDate()) == 0 
						: currentPrice == null && csc.getActiveAmount(invoiceHeader.getEndDate()) == 0 && csc.getFrequency() != 3) 
					|| deliveryDaysUS && csc.getFrequency() == 1 
					&& (
						!this.isFirstDeliveryDayOfWeek(customer, invoiceHeader.getInvoiceDate()) && directInvoiceHandlingCharges == 0 
						|| (directInvoiceHandlingCharges == 1  ||
							directInvoiceHandlingCharges == 2) && !customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate())) )
					continue;
				else if (csc.isFixedAmount()){
					
					double activeAmount = csc.getActiveAmount(invoiceHeader.getInvoiceDate());
					
					price = currentPrice != null ? currentPrice.getPrice() : activeAmount;
					// -999 in the percentage marks the line as a fixed amount rather than a
					// percentage.
					percentage = -999;
					amount = currentPrice != null ? currentPrice.getPrice() : activeAmount;
					// A frequency-6 charge is only billed when a delivery note exists.
					if (csc.getFrequency() == 6 && !existsDeliveryNote)
						amount = 0;
					
	//			for Every... type, test also MinInvoiceAmount and MaxInvoiceAmount
					showDebugMessage(proxyPL, logProcessing, 3,
							"Fixed amount specialCharge: " + csc.getCode() + ", " +
							"freq=" + csc.getFrequency() + ", " +
							"amount=" + amount +
							(csc.getMinInvoiceAmount() == -999 ? "" : ", MinInvoiceAmount=" + csc.getMinInvoiceAmount()) +
							(csc.getMaxInvoiceAmount() == -999 ? "" : ", MaxInvoiceAmount=" + csc.getMaxInvoiceAmount())
							);

					// When the charge may not be created, its amount is zeroed so no line is added
					// further down. The message text is only built here and is not logged.
					boolean shouldCreate = shouldCreateSpChargeInvoiceLine(csc, invoiceHeader.getInvoiceLines());
					if (!shouldCreate) {
						String strMsgg = "\t\tSpecialCharge inv line will not be created because the over amount ";
						// -999 means no minimum or maximum invoice amount is set.
						if (csc.getMinInvoiceAmount() != -999)
							strMsgg += " is smaller than " + csc.getMinInvoiceAmount() + "(MinInvAmt)";
						if (csc.getMaxInvoiceAmount() != -999) {
							if (csc.getMinInvoiceAmount() != -999) 
								strMsgg += " or ";
							strMsgg += " is bigger than " + csc.getMaxInvoiceAmount() + "(MaxInvAmt)";
						}
						amount = 0;
					}
					// These frequencies stop billing once the invoice date is after the customer's
					// inactive date.
					if ( (csc.getFrequency() == 1 ||
							csc.getFrequency() == 3 ||
							csc.getFrequency() == 2)
							&& customer.getDateInactive() != null
							&& invoiceHeader.getInvoiceDate().compareTo(customer.getDateInactive()) > 0) {
						amount = 0;
						showDebugMessage(proxyPL, logProcessing, 3,
							"SpecialCharge inv line will not be created because invoice date is greater than del to customer date inactive.");
					}
					
				} else {
					percentage = currentPrice != null ? currentPrice.getPercentage() : csc.getActivePercentage(invoiceHeader.getInvoiceDate()); 
					// Percentage charges use the accumulated extended amounts of the lines
					// carrying this charge as their base. For example, a base of 200.00 at 5
					// percent gives 10.00.
					overAmount = (Double)specChargesAmounts.get(csc);
					amount = overAmount * percentage / 100;
					
					if (csc.isHasMinim()) {
						// Unlike the applied-to-special-charge branch, the customer price's
						// minimum and maximum are taken here even when they are 0.
						spcMinAmount = currentPrice != null ? currentPrice.getMinimumAmount() : csc.getMinimumAmount(); 
						if (amount < spcMinAmount && overAmount > 0)
							amount = spcMinAmount;
					}
					
					if (csc.isHasMaxim()) {
						spcMaxAmount = currentPrice != null ? currentPrice.getMaximumAmount() : csc.getMaximumAmount(); 					
						if (amount > spcMaxAmount && overAmount > 0 && spcMaxAmount > spcMinAmount)
							amount = spcMaxAmount;
					}
						
					showDebugMessage(proxyPL, logProcessing, 3,
						"Percentage specialCharge: " + csc.getCode() + ", " +
						"overAmount=" + overAmount + ", " +
						"percentage=" + percentage + ", " +
						"amount=" + amount);
				}
				
				String description = null;				
				
				if (csc.getDescription(customer.getLanguage()) != null) {
					description = csc.getDescription(customer.getLanguage()).getDescription();
				} else if (csc.getDescription(plantLanguage) != null) {
					description = csc.getDescription(plantLanguage).getDescription();
				}
				taxGroup = getTaxGroup(customer, 5 ,csc.getID());
				// A zero amount creates no line and does not advance the line number.
				if (amount != 0) {
					amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
					invoiceLineVarious = createVariousInvoiceLine(invoiceLineTypes[16], invoiceHeader, 
							csc.getCode(), description, amount, percentage, deliveryDaysUS ? true : customer.getPaymentMethod() == 1, 
							taxGroup, null, null, 0, null, null, 
							csc.getBusinessUnit() != null ? csc.getBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID(),
							spcMinAmount,
							spcMaxAmount);
					invoiceLineVarious.setSubjectToMinimum(invoiceLineVarious.isSubjectToMinimum() &&
								csc.isIncludeInInvoiceMinimum());
					invoiceLineVarious.setOverAmount(
							ABSUtil.round(overAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					// Each line created here carries the applied charge and adds its rounded
					// amount to that charge's base. This is why it must be processed after these
					// lines.
					if (spChargeAppliedToSpecialCharge != null) {
						invoiceLineVarious.setAllSpecialCharges(new ArrayList());
						invoiceLineVarious.getAllSpecialCharges().add(spChargeAppliedToSpecialCharge);
						overAmountForSpChargeAppliedToSpecialCharge += amount;
					}	
					lastLineNumber++;
					invoiceLineVarious.setLineNumber(lastLineNumber);
					
					if (csc.getFrequency() == 9){
						if (csc.isFixedAmount()){
							// For frequency 9 with a fixed amount, the amount is multiplied by the
							// active wearer count. For example, 12 wearers at 2.50 gives 30.00.
							// The value added to the base above is the unit amount, because it is
							// taken before this multiplication.
							double billedQty = pdWearer.getCountActiveWearersPerCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), -1);
							invoiceLineVarious.setBilledQty(billedQty);
							invoiceLineVarious.setAmount(billedQty * amount);
						}
						else
							invoiceLineVarious.setBilledQty(0);
					}
					// Fixed charges keep their unit price on the line, since
					// createVariousInvoiceLine was given 0.
					if (csc.isFixedAmount())
						invoiceLineVarious.setPrice(price);
					
					invoiceHeader.getInvoiceLines().add(invoiceLineVarious);
				}
			}
		}
		return lastLineNumber;		
	}	
	
	/**
	 * Null or empty charges, or a null amounts map, leave the line with no special charges.
	 */
	private void addSpecialChargesToInvLine(InvoiceLine invoiceLine, ArrayList specialCharges, Hashtable specChargesAmounts) {
		if (specialCharges == null || specialCharges.size() == 0 || specChargesAmounts == null) {
			invoiceLine.setAllSpecialCharges(null);
			return;
		}
		
		invoiceLine.setAllSpecialCharges(new ArrayList());

		Iterator it = specialCharges.iterator();		
		while(it.hasNext()) {
			SpecialCharge specialCharge = (SpecialCharge)it.next();
			invoiceLine.getAllSpecialCharges().add(specialCharge);
			// Only extended lines with a nonzero amount add to the charge bases. For example, a
			// 40.00 line added to an existing 60.00 stores 100.00.
			if (invoiceLine.isExtend() && invoiceLine.getAmount() != 0) {
				Double amount = (Double)specChargesAmounts.get(specialCharge);
				if (amount == null)
					amount = new Double(0);
				specChargesAmounts.put(specialCharge, amount + invoiceLine.getAmount());
			}
		}
	}
	
	/**
	 * Sums gross minus tare for the category. Matched lines are removed from the caller's list, so
	 * a second call for the same category returns 0.
	 */
	private double getWCategNetAmount(WeighingCategory wCateg, ArrayList weighTicketLines) {
		if (weighTicketLines == null || weighTicketLines.size() == 0)
			return 0;
		
		double netAmount = 0;
		Iterator it = weighTicketLines.iterator();
		while(it.hasNext()) {
			WeighingTicketLine wtl = (WeighingTicketLine)it.next();
			if (wtl.getWeighingCategory().equals(wCateg)) {
				netAmount += wtl.getGrossWeight() - wtl.getTareWeight();
				it.remove();
			}
		}
		
		return netAmount;		
	}

	/**
	 * Returns that objects from specialCharges collection which belong to Customer cust.getAllSpecialCharges()
	 * @param cust
	 * @param specialCharges
	 */
	private ArrayList getApplicableCharges(Customer cust, ArrayList specialCharges) {
		// Returns null, never an empty list, when nothing applies.
		if (cust.getAllSpecialCharges() == null 
			|| cust.getAllSpecialCharges().size() == 0
			|| specialCharges == null
			|| specialCharges.size() == 0)
			return null;
		
		ArrayList applicableCharges = new ArrayList();
		Iterator it = specialCharges.iterator();
		while(it.hasNext()) {
			SpecialCharge specialCharge = (SpecialCharge)it.next();
			if (cust.getAllSpecialCharges().contains(specialCharge))
				applicableCharges.add(specialCharge);
		}
		
		return applicableCharges.size() == 0 ? null : applicableCharges; 
	}	
	
//	initialize the special charges amounts for the given customer
	private Hashtable initSpecialChargesAmounts(Customer customer, Date invoiceDate) throws ServerArchipelException {
		if (customer.getAllSpecialCharges() == null)
			return null;
		
		// Every customer charge starts at 0 so later lookups always find a value. A customer
		// without charges gets null instead of a map.
		Hashtable specChargesAmounts = new Hashtable(customer.getAllSpecialCharges().size());
		
		Iterator it = customer.getAllSpecialCharges().iterator();
		
		while(it.hasNext()) {
			SpecialCharge specialCharge = (SpecialCharge)it.next();
			specChargesAmounts.put(specialCharge, new Double(0));
		}
		
		return specChargesAmounts;
	}
	
	private void initInvLineTypeSpecialCharges(ArrayList[] invLineTypeCustSpecCharges, Customer customer) 
	throws ServerArchipelException {
		for (int i = 0; i < invLineTypeCustSpecCharges.length; i++) {
			// Slots for line types that do not define special charges are set to null, so callers
			// must check for null.
			if (invoiceLineTypes[i] != null && invoiceLineTypes[i].isDefineSpecialCharge())
				invLineTypeCustSpecCharges[i] = PersistentObject.intersect(customer.getAllSpecialCharges(), invoiceLineTypes[i].getSpecialCharges());
			else 
				invLineTypeCustSpecCharges[i] = null;
		}
	}
	
	private InvoiceLineVarious createVariousInvoiceLine(InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, 
			String code, String description, double amount, double percentage, boolean extend, TaxGroup taxGroup, 
			Date transDate, TurnoverGroup turnoverGroup, double price, 
			ArrayList specialCharges, Hashtable custSpecChargeAmounts, long processBU_ID, double minimumAmount, double maximumAmount) throws ServerArchipelException {
		InvoiceLineVarious invoiceLineVarious = new InvoiceLineVarious();
		
		invoiceLineVarious.setInvoiceHeader(invoiceHeader);
		// Line number stays 0 until the caller assigns the next number.
		invoiceLineVarious.setLineNumber(0);
		invoiceLineVarious.setInvoiceLineType(invoiceLineType);
		invoiceLineVarious.setCode(code);
		invoiceLineVarious.setDescription(description);
		invoiceLineVarious.setPrice(price);
		invoiceLineVarious.setDiscountPercentage(0);
		invoiceLineVarious.setExtend(extend);
		invoiceLineVarious.setAmount(amount);
		invoiceLineVarious.setAdjustmentBilledQty(0);
		invoiceLineVarious.setAdjustmentPrice(0);
		invoiceLineVarious.setAdjustmentAmount(0);
		invoiceLineVarious.setAdjustmentReason(null);
		invoiceLineVarious.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
		invoiceLineVarious.setTaxGroup(taxGroup);
		invoiceLineVarious.setAdjustmentPermitted(false);
		invoiceLineVarious.setPercentage(percentage);
		invoiceLineVarious.setRemark(null);		
		invoiceLineVarious.setTransactionDate(transDate);
		// -999 is stored as the transaction type of generated lines.
		invoiceLineVarious.setTransactionType( -999);
		invoiceLineVarious.setTurnoverGroup(turnoverGroup);	
		invoiceLineVarious.setGenerated(true);
		invoiceLineVarious.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
		invoiceLineVarious.setMinimumAmount(minimumAmount);
		invoiceLineVarious.setMaximumAmount(maximumAmount);
		
		// This runs after setAmount and setExtend because it reads both to update the charge
		// amounts.
		addSpecialChargesToInvLine(invoiceLineVarious, specialCharges, custSpecChargeAmounts);		
		
		return invoiceLineVarious;
	}


	/**
	 * The price -999 marks a price that was not found; a warning is logged but the line is still
	 * kept if zeroLines is set. A line with a zero price or quantity is kept only when zeroLines
	 * is set.
	 */
	private boolean checkInvoiceLineData(ProxyCallbackProgressListener proxyPL,  Product product, SizeDefinition sizeDefinition, FinishingMethod finMethod, double price, double billQuantity, String priceType, long customerNumber) {
		// The warning reads sizeDefinition and finMethod, so both must be non-null whenever
		// product is non-null.
		if (price == -999d && product != null) {
			showWarningMessage(proxyPL, this.logProcessing, "\t\tCustomer " + customerNumber + ": " + priceType + " price not found for : Product " + product.getCode() + ", Size " + sizeDefinition.getCode() + ", Finishing Method " + finMethod.getCode() + ", Bill Quantity " + billQuantity);
		}
		if (price != 0d && billQuantity != 0.0) {
			return true;
		} else {
			return this.zeroLines;
		}
	}

	/**
	 * Same rule as the product variant: -999 logs a warning, and zero price or quantity keeps the
	 * line only when zeroLines is set.
	 */
	private boolean checkInvoiceLineData(ProxyCallbackProgressListener proxyPL, WeighingCategory wCategory, double price, double billQuantity) {
		if (price == -999d) {
			showWarningMessage(proxyPL, this.logProcessing, "\t\tWeighing price not found for : Weighing category " + wCategory.getCode() + ", Bill Quantity " + billQuantity);
		}
		if (price != 0d && billQuantity != 0.0) {
			return true;
		} else {
			return this.zeroLines;
		}
	}

	/**
	 * Returns the index of the line for this wearer employment in the column mapped to lineSeq
	 * with the same product; otherwise the index of the last line that matched apart from the
	 * product, or -1 if none matched.
	 */
	private int findMatchingLineNumber(WearerEmployment wEmp, ArrayList invoiceLines, int lineSeq, long productID) {
		if (invoiceLines == null || invoiceLines.size() == 0)
			return -1;
		Iterator it = invoiceLines.iterator();
		int index = 0;
		int foundindex = -1;
		while (it.hasNext()) {
			InvoiceLine invoiceLine = (InvoiceLine) it.next();
			if (invoiceLine instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				// The quantity column indexes lineNoForColumn, so a column outside the array
				// throws.
				if (invoiceLineProduct.getWearerEmployment() != null && invoiceLineProduct.getWearerEmployment().equals(wEmp) && lineNoForColumn[invoiceLineProduct.getInvoiceQtyColumn()] == lineSeq) {
						if (invoiceLineProduct.getProduct().getID() == productID)
							return index;
						else foundindex = index;
				}
			}
			index++;
		}
		return foundindex;
	}

	/**
	 * Sorts the lines, gives them new line numbers and returns the rounded total of the extended
	 * lines. The list is changed in place.
	 */
	private double updateLineNumbers(ArrayList invoiceLines, int decimals, String spChargeAppliedToSpecialCharge) {
		
		if (forCompanyHUE){
			Collections.sort(invoiceLines, new MyHUEInvoiceLineComparator(this.invoiceLineSequences));
 		}else{
			Collections.sort(invoiceLines, new MyInvoiceLineComparator(this.invoiceLineSequences, spChargeAppliedToSpecialCharge));
		}

		int newLineNumber = 0;
		int lastLineNumber = 0;
		int lastType = 0;
		int normal_sequence=0;
	
		double amount = 0.0;
		Iterator it = invoiceLines.iterator();
		while (it.hasNext()) {
			InvoiceLine invoiceLine = (InvoiceLine) it.next();
			// Lines already renumbered share the previous line's old number and type here, so they
			// stay with it; subtype 2 and type 18 lines keep the number set by the line before
			// them.
			if ((lastLineNumber == invoiceLine.getLineNumber()) && (lastType == invoiceLine.getInvoiceLineType().getType())) {
				if (invoiceLine.getInvoiceLineSubType() != 2 && invoiceLine.getInvoiceLineType().getID() != 18) {
					if ((invoiceLine.getInvoiceLineType().getID() == 18) || (invoiceLine.getInvoiceLineType().getID() == 16) || (invoiceLine.getInvoiceLineType().getID() == 17))
                   			newLineNumber++;
					else{ 
							normal_sequence++;
							// Normal lines use their own counter, so a type 16, 17 or 18 block
							// pushed to 8000 or higher does not shift the numbering of later
							// normal lines.
							newLineNumber = normal_sequence; 
					}
				}
			} else {
				if ((invoiceLine.getInvoiceLineType().getID() == 18) || (invoiceLine.getInvoiceLineType().getID() == 16) || (invoiceLine.getInvoiceLineType().getID() == 17))
                   			newLineNumber++;
				else{ 
						normal_sequence++;
						newLineNumber = normal_sequence; }
				
				// Type 18 lines are never numbered below 9500; later type 18 lines count up from
				// there, e.g. 9500, 9501, 9502.
				if ((invoiceLine.getInvoiceLineType().getID() == 18) && (newLineNumber < 9500))
					newLineNumber = 9500;
				
				int startMin = 0, startSpecial = 0;
				// Lines of type 17 start at 8000 and lines of type 16 at 9000 when type 17 comes
				// first in the line sequences, otherwise the other way round
				if (invoiceLineSequences[17] < invoiceLineSequences[16]) {
					startMin = 8000;
					startSpecial = 9000;
				} else {
					startMin = 9000;
					startSpecial = 8000;
				}
				if ((invoiceLine.getInvoiceLineType().getID() == 17) && (newLineNumber < startMin))
					newLineNumber = startMin;
				if ((invoiceLine.getInvoiceLineType().getID() == 16) && (newLineNumber < startSpecial))
					newLineNumber = startSpecial;
				// Only lines that open a new group record their old number, so every following
				// line with the same old number and type joins that group.
				lastLineNumber = invoiceLine.getLineNumber();
			}
			lastType = invoiceLine.getInvoiceLineType().getType();
			invoiceLine.setLineNumber(newLineNumber);

			// Amounts are rounded before summing, so the total equals the sum of the printed line
			// amounts.
			invoiceLine.setAmount(ABSUtil.round(invoiceLine.getAmount(), decimals));
			// Type 14 lines and lines that are not extended are renumbered but left out of the
			// returned total.
			if (invoiceLine.isExtend() && invoiceLine.getInvoiceLineType().getID() != 14)
				amount += invoiceLine.getAmount();
		}
		return amount;
	}

	/**
	 * 
	 * Sort logic for HUE only
	 * 
	 */
	private static class MyHUEInvoiceLineComparator implements Comparator {

		int[] invoiceLineSequences;

		MyHUEInvoiceLineComparator(int[] invoiceLineSequences) {
			
			this.invoiceLineSequences = new int[invoiceLineSequences.length];
			for(int i = 0; i < invoiceLineSequences.length; i++) {
				this.invoiceLineSequences[i] = invoiceLineSequences[i];
			} 
			
		
		}

		public int compare(Object o1, Object o2) {

			int compValue;
			InvoiceLine invoiceLine1 = (InvoiceLine) o1;
			InvoiceLine invoiceLine2 = (InvoiceLine) o2;

			// 1st step - for product lines sort by wearer number

			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
				// Unlike the general comparator, this does not check for a null wearer, so an
				// employment without a wearer throws.
				long wn1 = invoiceLineProduct1.getWearerEmployment() == null ? 0 : invoiceLineProduct1.getWearerEmployment().getWearer().getWearerNumber();
				long wn2 = invoiceLineProduct2.getWearerEmployment() == null ? 0 : invoiceLineProduct2.getWearerEmployment().getWearer().getWearerNumber();
				compValue = compareNumbers(wn1, wn2);
				if (compValue != 0) {
					return compValue;
				}
			}

			// 2nd step - if both are product Lines sort by product code
			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
				compValue = compareStrings(invoiceLineProduct1.getProduct() != null ? invoiceLineProduct1.getProduct().getCode() : null, invoiceLineProduct2.getProduct() != null ? invoiceLineProduct2.getProduct().getCode() : null);
				if (compValue != 0) {
					return compValue;
				}
			}
			// 3rd step - if both are product Lines sort by size code
			if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct) {
				InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct) invoiceLine1;
				InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct) invoiceLine2;
				compValue = compareStrings(invoiceLineProduct1.getSizeDefinition() != null ? invoiceLineProduct1.getSizeDefinition().getCode() : null, invoiceLineProduct2.getSizeDefinition() != null ? invoiceLineProduct2.getSizeDefinition().getCode() : null);
				if (compValue != 0) {
					return compValue;
				}
			}
			int type1 = invoiceLine1.getParentInvoiceLineType() == null ? invoiceLine1.getInvoiceLineType().getType() : invoiceLine1.getParentInvoiceLineType().getType();
			int type2 = invoiceLine2.getParentInvoiceLineType() == null ? invoiceLine2.getInvoiceLineType().getType() : invoiceLine2.getParentInvoiceLineType().getType();
			compValue = compareNumbers(this.invoiceLineSequences[type1], this.invoiceLineSequences[type2]);
			
			if (compValue != 0) {
				return compValue;
			}

			
			if (invoiceLine1.getParentInvoiceLineType() == null && invoiceLine2.getParentInvoiceLineType() != null)
				return -1;
			if (invoiceLine1.getParentInvoiceLineType() != null && invoiceLine2.getParentInvoiceLineType() == null)
				return 1;



			return 0;
		}

		private int compareNumbers(long n1, long n2) {
			if (n1 == n2)
				return 0;
			return (n1 < n2) ? -1 : 1;
		}

		private int compareStrings(String s1, String s2) {
			if (s1 == null && s2 == null)
				return 0;
			if (s1 == null)
				return -1;
			if (s2 == null)
				return 1;
			return s1.compareTo(s2);
		}
	}


	
	/**
	 * The soil ticket sequence and the session stay locked until the finally block, including on
	 * the early returns, so concurrent runs cannot hand out the same ticket numbers.
	 */
	private void generateSoilTickets(final ProxyCallbackProgressListener proxyPL, RouteControl routeControl, final boolean ascending, final boolean routeList, final boolean completeIt) throws ServerArchipelException {
		try {
			this.hasSoilTickets = false;
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_SOILTICKET");
			session.lock();
			
			showMessage(proxyPL, this.logProcessing, "\tGenerate Soil Tickets ");
			pdRouteControl.load(routeControl);
			// Tickets are never generated twice for a route that is already marked as printed.
			if (routeControl.isSoilTicketPrinted()) {
				showErrorMessage(proxyPL, this.logProcessing, "\t\tSoil tickets already printed.");
				return;
			}
			ArrayList invoices = pdInvoiceHeader.getInvoicesWithoutSWTicket(routeControl.getID());
			if (invoices == null || invoices.size() == 0) {
				showWarningMessage(proxyPL, this.logProcessing, "\t\tNo invoice without soil ticket found.");
				return;
			}
			// Set before the loop, so it is true even if every invoice yields zero tickets.
			this.hasSoilTickets = true;
			Iterator it = invoices.iterator();
			while (it.hasNext()) {
				InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
				int noOfTickets = generateSoilTicketsOneInvoice(proxyPL, routeControl, invoiceHeader);
				if (noOfTickets == 0) {
					showMessage(proxyPL, this.logProcessing, "\t\tInvoice Header " + invoiceHeader.getInvoiceNumber() + " No soil lines found ");
				}
			}
			// Without completeIt the tickets are generated but the route is not marked, so a later
			// run can generate them again.
			if (completeIt){
				routeControl.setSoilTicketPrinted(true);
			}
			
			if (routeList && completeIt){
				routeControl.setRouteListPrinted(true);
			}
			pdRouteControl.storeInfo(routeControl);
			// Committed inside the locked section so the sequence is released only after the new
			// tickets are stored.
			Transaction.commit();
		} finally {
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_SOILTICKET");
			session.unlock();
		}
	}

	
	/**
	 * Returns true if the group is already known or has a soil receiving department; in that case
	 * it is registered once in pgKey and once in that department's list in soilDepKey. Returns
	 * false and registers nothing for a group without a department.
	 */
	private boolean checkProductGroup(final ProxyCallbackProgressListener proxyPL, ProductGroup pg, HashMap pgKey, HashMap soilDepKey) throws ServerArchipelException{
		// Check if product group was already inserted in existing Soil Tickets
		if (pgKey.containsKey(pg)) return true;
	
		pdProductGroup.loadInfo(pg);

		if (pg.getSoilReceivingPlantDepartment() != null){
			pgKey.put(pg, new ArrayList());
			if (!soilDepKey.containsKey(pg.getSoilReceivingPlantDepartment())) 
				soilDepKey.put(pg.getSoilReceivingPlantDepartment(), new ArrayList());
			ArrayList al = (ArrayList)soilDepKey.get(pg.getSoilReceivingPlantDepartment());
			if (al != null && !al.contains(pg)) {
				showDebugMessage(proxyPL, this.logProcessing,4,"Add Product Group: "+pg.getCode() + " to "+pg.getSoilReceivingPlantDepartment().getID());
				al.add(pg);
			}
			return true;
		}
		return false;
	}

    //==================================================================================================================
    // Private - Process methods
    //------------------------------------------------------------------------------------------------------------------
	/*
		Creates the soil tickets of one invoice.
		When splitSoilTickets is set, the lines whose product group has a soil department are moved
		to a soil ticket per soil department; the first soil ticket created has no soil department.
		Otherwise one soil ticket is created for all lines.
	*/

    private int generateSoilTicketsOneInvoice(ProxyCallbackProgressListener proxyPL, RouteControl routeControl,
                                              InvoiceHeader invoiceHeader) throws ServerArchipelException {

        // These invoice lines are shared by every soil ticket built for this invoice. Each call
        // removes the lines it matches, so a later ticket only sees what earlier tickets left
        // over.
        ArrayList invoiceLines = pdInvoiceLine.getSoilCountInvLines(invoiceHeader.getID());

        //Get all the soil lines for the customer
        ArrayList soilPLPC = pdProductListPerCustomer.getSoilPLPC(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceDate());

        ArrayList loanLines = pdUnrelatedLoan.getCollectionForSoilTicket(invoiceHeader.getCustomer().getID(),
                invoiceHeader.getInvoiceDate(), false);
        // Lines are taken out of soilPLPC and loanLines as they are grouped, so the first ticket
        // receives only the leftovers with no soil department.
        if (splitSoilTickets) {
            //Start the list of ProductGroups per Sibling Soil Department
            HashMap plpcPerPG = new HashMap();
            HashMap ulPerPG = new HashMap(); // unrelated loans per product group
            HashMap pgPerSoilDep = new HashMap();  // To keep track of PG, SoilDep

            if (soilPLPC != null) {
                Iterator it = soilPLPC.iterator();
                while (it.hasNext()) {
                    ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();

                    ProductGroup pg = plpc.getProduct().getProductGroup();
                    boolean hasSoilDep = checkProductGroup(proxyPL, pg, plpcPerPG, pgPerSoilDep);
                    if (hasSoilDep) {
                        //get the list to the specific pg
                        ArrayList al = (ArrayList) plpcPerPG.get(pg);
                        if (al != null) {
                            al.add(plpc);
                            showDebugMessage(proxyPL, logProcessing, 5,
                                    "Add PLPC Product: " + plpc.getProduct().getCode() + " to " + pg.getCode());
                            // Removal keeps this plpc off the no-department ticket; it is only
                            // removed when a list for its product group exists.
                            it.remove();
                        }
                    }
                }
            }
            if (loanLines != null) {
                Iterator it = loanLines.iterator();
                while (it.hasNext()) {
                    UnrelatedLoan ul = (UnrelatedLoan) it.next();

                    ProductGroup pg = ul.getProduct().getProductGroup();
                    boolean hasSoilDep = checkProductGroup(proxyPL, pg, ulPerPG, pgPerSoilDep);
                    if (hasSoilDep) {
                        //get the list to the specific pg
                        ArrayList al = (ArrayList) ulPerPG.get(pg);
                        if (al != null) {
                            al.add(ul);
                            showDebugMessage(proxyPL, logProcessing, 5,
                                    "Add UL Product: " + ul.getProduct().getCode() + " to " + pg.getCode());
                            it.remove();
                        }
                    }
                }
            }

            //Create a soil ticket for the soilPLPC and loans with no soil department
            int noOfTickets = 0;

            showDebugMessage(proxyPL, logProcessing, 5, "Create soil ticket for no Soil Department");
            // The no-department ticket is built before the department tickets, so it takes any
            // matching invoice lines first.
            noOfTickets += generateOneSoilTicket(proxyPL, routeControl, invoiceHeader, invoiceLines, soilPLPC, loanLines);

            // One ticket per soil department, combining the lines of all product groups mapped to
            // it; a department whose groups yield no line adds 0 to the count.
            Iterator itSoilDep = pgPerSoilDep.keySet().iterator();
            while (itSoilDep.hasNext()) {
                PlantDepartment soilDep = (PlantDepartment) itSoilDep.next();
                // Department details are loaded only when the debug level makes the code of the
                // next message visible.
                if (DEBUG_LEVEL >= 3) {
                    pdPlantDepartment.loadInfo(soilDep);
                }
                showDebugMessage(proxyPL, logProcessing, 3,
                        "Create soil ticket for Soil Department: " + soilDep.getCode());

                ArrayList mySoilPLPC = new ArrayList();
                ArrayList myLoanLines = new ArrayList();

                //get the pgs for this soil department
                ArrayList pgs = (ArrayList) pgPerSoilDep.get(soilDep);
                Iterator itPg = pgs.iterator();
                while (itPg.hasNext()) {
                    ProductGroup pg = (ProductGroup) itPg.next();
                    showDebugMessage(proxyPL, logProcessing, 4, "Product Group: " + pg.getCode());

                    ArrayList listToAdd = (ArrayList) plpcPerPG.get(pg);
                    if (listToAdd != null) {
                        mySoilPLPC.addAll(listToAdd);
                    }
                    listToAdd = (ArrayList) ulPerPG.get(pg);
                    if (listToAdd != null) {
                        myLoanLines.addAll((ArrayList) ulPerPG.get(pg));
                    }

                }

                noOfTickets += generateOneSoilTicket(proxyPL, routeControl, invoiceHeader, invoiceLines, mySoilPLPC, myLoanLines);

            }

            return noOfTickets;
        }

        return generateOneSoilTicket(proxyPL, routeControl, invoiceHeader, invoiceLines, soilPLPC, loanLines);

    }

    /**
     * Builds and stores one soil ticket from the given lists and returns 1, or returns 0 when no
     * line results. The lists are consumed: matched invoice lines and handled plpc entries are
     * removed from them.
     */
    private int generateOneSoilTicket(ProxyCallbackProgressListener proxyPL, RouteControl routeControl, InvoiceHeader invoiceHeader, ArrayList invoiceLines, ArrayList soilPLPC, ArrayList loanLines)
            throws ServerArchipelException {
        //create a soilTicket for this invoice
        SoilTicket soilTicket = new SoilTicket();
        soilTicket.setCustomer(invoiceHeader.getCustomer());
        soilTicket.setStop(invoiceHeader.getStop());
        soilTicket.setRouteControl(routeControl);
        if (invoiceHeader.getRouteStop() != null) {
            soilTicket.setRouteStopNumber(invoiceHeader.getRouteStop().getStopNumber());
        } else {
            soilTicket.setRouteStopNumber(0);
        }
        soilTicket.setInvoiceNumber(invoiceHeader.getInvoiceNumber());
        soilTicket.setInvoiceDate(invoiceHeader.getInvoiceDate());
        soilTicket.setProcessBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
        // The max date marks count, import and export as not yet done.
        soilTicket.setCountDate(ABSUtil.getABSMaxDate());
        soilTicket.setImportDate(ABSUtil.getABSMaxDate());
        soilTicket.setExportDate(ABSUtil.getABSMaxDate());
        soilTicket.setEmployee(null);

        addLinesToSoilTicket(proxyPL, soilTicket, invoiceLines, soilPLPC, loanLines, invoiceHeader.getCustomer().getID());

        // Only tickets with at least one line are stored and counted.
        if (soilTicket.getAllSoilTicketsLines() == null || soilTicket.getAllSoilTicketsLines().size() == 0) {
            // Soil Ticket with no items will not be created
            return 0;
        }

        soilTicket.setSoilTicketNumber((int) pdContact.getSequenceNextVal("SEQ_SOILTICKET_" + session.getCurrentBusinessUnit().getCode()));
        pdSoilTicket.create(soilTicket);
        showMessage(proxyPL, logProcessing,
                "\t\tInvoice Header " + invoiceHeader.getInvoiceNumber() + " Create soil ticket " + soilTicket.getSoilTicketNumber());

        //generate soil bag tag if system settings uses it.
        if (soilTicketCopySystemSetting == 1) {
            // With no route stop on the stop, no bag tag is created.
            int noOfCopies = 0;
            pdStop.loadInfo(invoiceHeader.getStop());
            if (invoiceHeader.getStop().getRouteStop() != null) {
                RouteStop rs = new RouteStop(invoiceHeader.getStop().getRouteStop().getID());
                pdRouteStop.loadInfo(rs);
                noOfCopies = rs.getSoilTickets();
            }
            for (int i = 1; i <= noOfCopies; i++) {
                SoilBagTag soilBagTag = new SoilBagTag();
                soilBagTag.setSoilTicket(soilTicket);
                // The copy index is padded to two digits and appended to the ticket number, e.g.
                // ticket 4512, copy 3 gives 451203. From copy 100 on, three digits are appended.
                // The result must fit in a long.
                String soilBagTagNumber = soilTicket.getSoilTicketNumber() + "" + ((i < 10) ? "0" + i : i);
                soilBagTag.setSoilBagTagNumber(Long.parseLong(soilBagTagNumber));
                soilBagTag.setStatus(0);
                pdSoilBagTag.create(soilBagTag);
            }
        }
        return 1;
    }

    /**
     * For each plpc line we want to find if we have a related invoice line, there is a special case, when we have a special size
     * we should create a soil line per size found in the invoice line. The inventory should be consolidate per product, size and
     * finishing method
     */
    private void addLinesToSoilTicket(ProxyCallbackProgressListener proxyPL, SoilTicket soilTicket,
                                      ArrayList invoiceLines, ArrayList soilPLPC, ArrayList loanLines, long custID) throws ServerArchipelException {
        //Add soil ticket lines
        int inventoryQty = 0;
        //Create a SoilTicketLine for all lines in the invoice
        if (invoiceLines == null) {
            invoiceLines = new ArrayList();
        }
        if (soilPLPC == null) {
            soilPLPC = new ArrayList();
        }
        // Any lines already on the ticket are replaced.
        soilTicket.setAllSoilTicketsLines(new ArrayList());
        // The route is loaded because the auto-soil lookup needs its driving day.
        pdRoute.loadInfo(soilTicket.getRouteControl().getRoute());

        // not add plpc twice
        // go through plpc and create new SoilTicketLine
        Iterator itSoilPLPC = soilPLPC.iterator();
        while(itSoilPLPC.hasNext()){
            ProductListPerCustomer plpc = (ProductListPerCustomer)itSoilPLPC.next();
            
            // Do nothing for code-uniquely PLPC of merchandise type 2
            if(plpc.getProduct().getTypeOfMerchandise() == 2 &&
               plpc.isCodeUniquely()){
                
                continue;
            }
            
            // Special-size entries are left in the list for the second pass.
            if(plpc.getSizeDefinition().getID() == pdProductListPerCustomer.getSpecialSizeID()){
                continue;
            }
            showDebugMessage(proxyPL, logProcessing, 4, "Product plpc: " + plpc.getProduct().getCode());

            SoilTicketLine stl = new SoilTicketLine(-1L);
            stl.setProduct(plpc.getProduct());
            stl.setSizeDefinition(plpc.getSizeDefinition());
            stl.setFinishingMethod(plpc.getFinishingMethod());
            stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
            stl.setUnrelatedLoan(false);
            if (plpc.getAutoSoil() != 0) {
                int autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(), soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
                //No auto-soil quantity for the driving day, use 0
                if (autoSoilQty == -1) {
                    autoSoilQty = 0;
                }
                stl.setAutoSoilQuantity(autoSoilQty);
                stl.setCountKeyPad(autoSoilQty);
            } else {
                //If plpc not set for auto-soil, set to -999
                stl.setAutoSoilQuantity(-999);
            }

            boolean firstFound = true;
            //go through invoice lines and see if there is any related
            Iterator itInvLines = invoiceLines.iterator();
            // With no invoice lines at all, the inventory comes from the product list instead of
            // the invoice.
            if(invoiceLines.size()>0){
                while(itInvLines.hasNext()){
                    InvoiceLineProduct prodInvoiceLine = (InvoiceLineProduct)itInvLines.next();    

                    // All invoice lines with the same product, size and finishing method are
                    // summed into one line. The first match supplies the invoice line number.
                    if(prodInvoiceLine.getProduct().getID() == stl.getProduct().getID() &&
                       prodInvoiceLine.getSizeDefinition().getID() == stl.getSizeDefinition().getID() &&
                       prodInvoiceLine.getFinishingMethod().getID() == stl.getFinishingMethod().getID()){
                        if(firstFound){
                            // set inv line id
                            stl.setInvoiceLineNumber(prodInvoiceLine.getLineNumber());
                            firstFound = false;
                        }

                        stl.setInventory(stl.getInventory() + (int)prodInvoiceLine.getInventoryQty());

                        // Removing the matched invoice line keeps later plpc entries and later
                        // tickets from counting it again.
                        itInvLines.remove(); // remove product line as we already created SoilTicketLine
                    }
                }
            }else{

                // no invoice lines: merchandise type 2 gets inventory 0,
                // other products their circulating inventory
                if(plpc.getProduct().getTypeOfMerchandise() == 2){
                    stl.setInventory(0);
                }else{
                    // Circulating inventory is taken as of the current date, not the invoice date.
                    inventoryQty = pdProductListPerCustomer.getCirculatingInventory(custID,
                                                                                    -1L,
                                                                                    new java.sql.Date(System.currentTimeMillis()),
                                                                                    plpc.getProduct().getID(),
                                                                                    plpc.getSizeDefinition().getID(),
                                                                                    plpc.getFinishingMethod().getID(),
                                                                                    false
                                                                                    );
                    stl.setInventory(inventoryQty);
                }
            }
            stl.setDbFlag('I');
            soilTicket.getAllSoilTicketsLines().add(stl);
            // plpc is done, we remove it so we don't deal it again
            
            itSoilPLPC.remove(); 
        }

        
        // stl is carried between invoice lines so that consecutive matches of one size share a
        // line. It is reset to null after each plpc entry.
        SoilTicketLine stl = null;
        itSoilPLPC = soilPLPC.iterator();
        while(itSoilPLPC.hasNext()){
            ProductListPerCustomer plpc = (ProductListPerCustomer)itSoilPLPC.next();
            
            // Do nothing for code-uniquely PLPC of merchandise type 2
            if(plpc.getProduct().getTypeOfMerchandise()==2 &&
               plpc.isCodeUniquely()){
                
                continue;
            }
            
            
            if(plpc.getSizeDefinition().getID() == pdProductListPerCustomer.getSpecialSizeID()){
                
                showDebugMessage(proxyPL, logProcessing, 4, "Product plpc *: " + plpc.getProduct().getCode());

                boolean firstFound = true;
                //go through invoice lines and see if there is any related
                Iterator itInvLines = invoiceLines.iterator();
                // Special-size matching ignores the plpc size; each distinct invoice-line size
                // becomes its own line.
                if(invoiceLines.size()>0){
                    while(itInvLines.hasNext()){
                        InvoiceLineProduct prodInvoiceLine = (InvoiceLineProduct)itInvLines.next();

                        if( prodInvoiceLine.getProduct().getID() == plpc.getProduct().getID() &&
                            prodInvoiceLine.getFinishingMethod().getID() == plpc.getFinishingMethod().getID()){

                            // Opens a new line on the first match, or when an invoice line carries
                            // a different non-zero size than the current line. Size 0 never opens
                            // a new line and adds to the current one, so two invoice lines of size
                            // 3 then 0 give one line with both quantities.
                            if(stl==null
                                || ( (prodInvoiceLine.getSizeDefinition().getID() != stl.getSizeDefinition().getID())
                                    && (prodInvoiceLine.getSizeDefinition().getID()!=0L) ) )
                            {
                                if(stl!=null){
                                    stl.setDbFlag('I');
                                    soilTicket.getAllSoilTicketsLines().add(stl);
                                }

                                stl = new SoilTicketLine(-1L);
                                stl.setProduct(plpc.getProduct());
                                stl.setSizeDefinition(prodInvoiceLine.getSizeDefinition());
                                stl.setFinishingMethod(plpc.getFinishingMethod());
                                stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                                stl.setUnrelatedLoan(false);
                                if (plpc.getAutoSoil() != 0) {
                                    int autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(), soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
                                    if (autoSoilQty == -1) {
                                        autoSoilQty = 0;
                                    }
                                    stl.setAutoSoilQuantity(autoSoilQty);
                                    stl.setCountKeyPad(autoSoilQty);
                                }else {
                                    stl.setAutoSoilQuantity(-999);
                                }

                                // Restarts the invoice line number for the new line.
                                firstFound = true;

                            }

                            if (firstFound) {
                                // set inv line id
                                stl.setInvoiceLineNumber(prodInvoiceLine.getLineNumber());
                                firstFound = false;
                            }
                            
                            stl.setInventory(stl.getInventory() + (int) prodInvoiceLine.getInventoryQty());

                            itInvLines.remove(); // remove product line as we already created SoilTicketLine
                        }
                    }
                }else{
                    // With no invoice lines, the special-size line keeps the plpc's own size.
                    if(stl==null){
                        stl = new SoilTicketLine(-1L);
                        stl.setProduct(plpc.getProduct());
                        stl.setSizeDefinition(plpc.getSizeDefinition());
                        stl.setFinishingMethod(plpc.getFinishingMethod());
                        stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                        stl.setUnrelatedLoan(false);

                        if (plpc.getAutoSoil() != 0) {
                            int autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(), soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
                            if (autoSoilQty == -1) {
                                autoSoilQty = 0;
                            }
                            stl.setAutoSoilQuantity(autoSoilQty);
                            stl.setCountKeyPad(autoSoilQty);
                        }else {
                            stl.setAutoSoilQuantity(-999);
                        }
                    }
                    // no invoice lines: merchandise type 2 gets inventory 0, other products their circulating inventory
                    if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                        stl.setInventory(0);
                    } else {
                        inventoryQty = pdProductListPerCustomer.getCirculatingInventory(custID,
                                -1L,
                                new java.sql.Date(System.currentTimeMillis()),
                                plpc.getProduct().getID(),
                                plpc.getSizeDefinition().getID(),
                                plpc.getFinishingMethod().getID(),
                                false);
                        stl.setInventory(inventoryQty);
                    }
                }

                // Stays null when no invoice line matched, so a special-size plpc with no matching
                // invoice line adds nothing.
                if(stl!=null){
                    stl.setDbFlag('I');
                    soilTicket.getAllSoilTicketsLines().add(stl);
                    stl = null; // soil ticket line full and ready
                }
    
            }
            // plpc is done, we remove it so we don't deal it again
            itSoilPLPC.remove(); 
        }

        // Loan lines always use the product's first finishing method. A product with none is
        // reported and skipped.
        if (loanLines != null && loanLines.size() != 0) {
            Iterator itLoans = loanLines.iterator();
            while (itLoans.hasNext()) {
                UnrelatedLoan ul = (UnrelatedLoan) itLoans.next();
                ArrayList prodFinMeths = pdProductFinishingMethod.loadAll(ul.getProduct().getID());
                if (prodFinMeths != null && prodFinMeths.size() != 0) {
                    showDebugMessage(proxyPL, logProcessing, 4, "Product ul: " + ul.getProduct().getCode());

                    stl = new SoilTicketLine(-1L);
                    stl.setProduct(ul.getProduct());
                    stl.setSizeDefinition(ul.getSizeDefinition());
                    stl.setFinishingMethod((FinishingMethod) prodFinMeths.get(0));
                    stl.setDelayedEvenExchange(0);
                    // The loan's delivered quantity is used as the line inventory.
                    stl.setInventory(ul.getDeliveredQty());
                    stl.setUnrelatedLoan(true);
                    stl.setDbFlag('I');
                    soilTicket.getAllSoilTicketsLines().add(stl);
                } else {
                    showErrorMessage(proxyPL, logProcessing, "\t\tProduct without finishing methods");
                }
            }
        }

    }

    private void exportSoilTickets(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, RouteControl routeControl)
            throws ServerArchipelException {
        ExportSoilTicket exportST = Main.getBean(ExportSoilTicket.class);
        exportST.exportSoilTicketsFromRouteControl(proxyPL, logProcessing, routeControl);
    }

    /**
     * Returns null when tax invoice line type 18 is not defined or the customer is not taxable.
     * With "US", the lookup uses the customer's country. Otherwise it uses the configured taxable
     * country, or returns null if none is set.
     */
    private TaxGroup getTaxGroup(Customer customer, int per, long id)
            throws ServerArchipelException {
        //Check if the tax invoice line type is defined
        if (!isInvoiceLineTypeDefined(18)) {
            return null;
        }

        //check if customer is taxable
        if (customer.isTaxable() == false) {
            return null;
        }

        if (taxDefinition.equals("US")) {
            //get tax group for the customer country
            return pdTaxGroup.getRelatedTaxGroup(per, id, customer.getCountry().getID());
        } else if (taxableCountry != null) {
            return pdTaxGroup.getRelatedTaxGroup(per, id, taxableCountry.getID());
        } else {
            return null;
        }
    }
	

	/**
	 * Creates the invoice header and lines based on the information and the
	 * values stored on the invoice object.
	 * 
	 * @param invoiceHeader
	 *            the invoice header object.
	 * @param spCode
	 *            may be null.
	 */
	protected void createInvoiceHeaderAndLines(InvoiceHeader invoiceHeader,
			String spCode , ProxyCallbackProgressListener proxyPL)
			throws ServerArchipelException {

		// The rounded grand total, including every line, sets both the pre-billed and the pay-this
		// amounts.
		double amount = updateLineNumbers(invoiceHeader.getInvoiceLines(),
				invoiceHeader.getCurrency().getInvoiceAmountDecimals(), spCode);
		// Set the total amount.
		amount = ABSUtil.round(amount, invoiceHeader.getCurrency()
				.getInvoiceAmountDecimals());

		// The amount excluding VAT is summed separately, from extended lines only. Line types 14
		// and 18 are left out, so it can be lower than the grand total.
		double amountNoVat = 0;
		// Total of the extended lines, excluding line types 14 and 18
		Iterator itLine = invoiceHeader.getInvoiceLines().iterator();
		while (itLine.hasNext()) {
			InvoiceLine invoiceLine = (InvoiceLine) itLine.next();
			if (invoiceLine.isExtend()
					&& invoiceLine.getInvoiceLineType().getID() != 14L
					&& invoiceLine.getInvoiceLineType().getID() != 18L) {
				amountNoVat = amountNoVat + invoiceLine.getAmount();
			}
		}
		amountNoVat = ABSUtil.round(amountNoVat, invoiceHeader.getCurrency()
				.getInvoiceAmountDecimals());

		invoiceHeader.setTotalAmountExclVAT(amountNoVat);
		
		// Placeholder number so the header can be persisted; createSalesNoteInvoice assigns the
		// real number from a sequence after the lines are stored.
		invoiceHeader.setInvoiceNumber(-999L);
		invoiceHeader.setPreBilledAmount(amount);
		invoiceHeader.setPayThisAmount(amount);
		// payment method 1: the cash collected is filled with the total amount
		if(invoiceHeader.getCustomer().getPaymentMethod()==1)
			invoiceHeader.setCashCollected(amount);
		
		// Euro rounding is applied only when the setting is positive, and only after the totals
		// above are set, so it acts on the final amounts.
		if (roundTotalAmntInvoice > 0) {
			invoiceHeader.roundEUAmounts(roundTotalAmntInvoice);
		}
		// The header must be created before its lines so the lines can reference the stored
		// header.
		pdInvoiceHeader.create(invoiceHeader);

		Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();

		String message = null;
		
		while (itInvLines.hasNext()) {

			InvoiceLine invLine = (InvoiceLine) itInvLines.next();

			// The purchase order check runs only when contract POs are in use and the line type
			// asks for it. Other lines are stored unchanged.
			if (hasContractPO && invLine.getInvoiceLineType().isIncludePOCheck()) {
				int ret = getPurchaseOrder(invLine);
				
				// A result of 1 only sets a warning text and keeps the PO. Results 2 to 5 are
				// errors. Any other value leaves message holding the text from an earlier line.
				switch (ret) {
				case 1:
					message = "Warning: Used up but continuing";
					break;
				case 2:
					message = "Error: no PO found";
					break;
				case 3:
					message = "Error: PO is expired";
					break;
				case 4:
					message = "Error: PO is used up";
					break;
				case 5:
					message = "Error: Others see log";
					break;				
				}				
				
				
				// On error the PO link is cleared rather than aborting, so the line is still
				// invoiced, just without a contract PO.
				if (ret > 1) {// There was an error
					showDebugMessage(proxyPL, logProcessing, 3, 
							"Get PurchaseOrder for invoice line " + 
							invLine.getCode() + 
							(invLine instanceof InvoiceLineProduct && ((InvoiceLineProduct) invLine).getSizeDefinition() != null && ((InvoiceLineProduct) invLine).getFinishingMethod() != null ? 
									", size = " + ((InvoiceLineProduct) invLine).getSizeDefinition().getCode() + ", FM = " + ((InvoiceLineProduct) invLine).getFinishingMethod().getCode() : "") + 
									", lineType = " + invLine.getInvoiceLineType().getFactoryDescription() + ", lineSubType = " +
									invLine.getInvoiceLineSubType() + ": " + message);
					
					invLine.setContractPO(null);
					invLine.setContractPOLine(null);	
				}
				else {		
					if(invLine.getContractPOLine()!=null){

						loadContractPOLineFromList(invLine.getContractPOLine());
						// The PO line is unlinked when its price differs from the invoice line
						// price. The comparison is exact double equality, so even tiny rounding
						// differences count as a mismatch.
						if((Double.valueOf(invLine.getContractPOLine().getPrice())!=null)&&(invLine.getContractPOLine().getPrice()!=invLine.getPrice())){
							showDebugMessage(proxyPL, logProcessing, 3, 
									res.getString("msgErrorPricePOL") + " " + 
									invLine.getCode() + 
									(invLine instanceof InvoiceLineProduct && ((InvoiceLineProduct) invLine).getSizeDefinition() != null && ((InvoiceLineProduct) invLine).getFinishingMethod() != null ? 
											", size = " + ((InvoiceLineProduct) invLine).getSizeDefinition().getCode() + ", FM = " + ((InvoiceLineProduct) invLine).getFinishingMethod().getCode() : "") + 
									", lineType = " + invLine.getInvoiceLineType().getFactoryDescription() + ", lineSubType = " +
									invLine.getInvoiceLineSubType());
							invLine.setContractPO(null);
							invLine.setContractPOLine(null);		
						}
					}
				}
			}
			// Every line is stored, whether or not it passed the PO check.
			pdInvoiceLine.create(invLine);

		}

	}
	
	/**
	 * Returns one entry per customer and business unit pair. An entry is null when no invoice was
	 * made for that pair. Errors are logged and reported, not thrown, so the list may be partial.
	 */
	public ArrayList generateSalesNotesDirectUSInvoices(CallbackObject pl,
			ArrayList workOrders, Date myDate, String calledFromDialog)
			throws ServerArchipelException {

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

		long startTime = System.currentTimeMillis();
		testCount=0;

		long absLogProcessJobID = -1;

		ArrayList invoices = new ArrayList();
		try {

			proxyPL.startProcess();

			absLogProcessJobID = createAbsLogProcessJob(calledFromDialog);

		    logProcessing = createLogFileForInvoice(PROCESSING_FILE_NAME_SALES_NOTE,
					absLogProcessJobID);

			String infoBU = "Invoice Business Unit "
					+ session.getCurrentBusinessUnit();
			// only added to logProcessing
			logProcessing.addMessageLine(infoBU);

			// Get plant language
			plantLanguage = getPlantLanguage();

			// Loads the plant invoice line types that the later isInvoiceLineTypeDefined checks
			// depend on. The finally block clears this cache again.
			if (!retrievePlantInvoiceLineTypes(proxyPL)) {
				return invoices;
			}
			if (workOrders == null || workOrders.isEmpty()) {
				showErrorMessage(proxyPL, logProcessing, "No Sales note selected !");
				return invoices;
			}

			// Sales note lines are invoiced as line type 5, so the run stops early if the plant
			// has not defined it.
			if (!isInvoiceLineTypeDefined(5)) {
				showErrorMessage(proxyPL, logProcessing, "Sales invoice line type not defined per plant!");
				return invoices;
			}

			statusInvoice = determineStatus("IN", "1");

			HashMap workOrdersPerCustomerAndBU = new HashMap();
			// group the work orders per business unit and customer
			Iterator itWO = workOrders.iterator();
			// A failing work order, for example one whose timestamp changed, is logged and
			// skipped; the rest of the selection continues.
			while (itWO.hasNext()) {
				try {
					WorkOrder workOrder = (WorkOrder) itWO.next();

					// check the timestamp of the work order
					pdWorkOrder.checkTimestamp(workOrder);
					BusinessUnit bu = workOrder.getInvoiceBusinessUnit() != null ? workOrder
							.getInvoiceBusinessUnit()
							: session.getCurrentBusinessUnit();
					HashMap workOrdersPerCustomer = (HashMap) workOrdersPerCustomerAndBU
							.get(bu);
					// Business unit details are loaded once, the first time each unit is seen.
					if (workOrdersPerCustomer == null) {
						workOrdersPerCustomer = new HashMap();
						pdBusinessUnit.loadInfo(bu);
					}
					// Work orders without a customer are dropped. Their business unit is still
					// registered, possibly with an empty customer map.
					if (workOrder.getCustomer() != null) {
						ArrayList custWorkOrders = (ArrayList) workOrdersPerCustomer
								.get(workOrder.getCustomer());
						if (custWorkOrders == null) {
							custWorkOrders = new ArrayList();
						}
						custWorkOrders.add(workOrder);
						workOrdersPerCustomer.put(workOrder.getCustomer(),
								custWorkOrders);
					}

					workOrdersPerCustomerAndBU.put(bu, workOrdersPerCustomer);

				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e,
							"Workorder timestamp already changed. Reload it again !" + e.getMessage());
				}
			}

			if (workOrdersPerCustomerAndBU == null
					|| workOrdersPerCustomerAndBU.size() == 0) {
				showErrorMessage(proxyPL, logProcessing, "No Customer selected !");
				return invoices;
			}

			proxyPL.setNoOfUnitsBar(workOrdersPerCustomerAndBU.keySet()
					.size());

			Iterator itCustomerAndBU = workOrdersPerCustomerAndBU.keySet()
					.iterator();
			// One invoice is created per customer within each business unit. The progress bar is
			// sized by business unit count but advanced once per customer.
			while (itCustomerAndBU.hasNext()) {
				BusinessUnit bu = (BusinessUnit) itCustomerAndBU.next();
				HashMap workOrdersPerCustomer = (HashMap) workOrdersPerCustomerAndBU
						.get(bu);
				Iterator itCustomer = workOrdersPerCustomer.keySet().iterator();
				while (itCustomer.hasNext()) {
					Customer customer = (Customer) itCustomer.next();
					ArrayList wos = (ArrayList) workOrdersPerCustomer
							.get(customer);
					invoices.add(createSalesNoteInvoice(proxyPL, customer, wos,
							myDate, bu));
					proxyPL.incrementBar();
				}
			}

		} catch (SeqNextValFailure snvfe) {
			showErrorMessage(proxyPL, logProcessing, snvfe.getMessage());

		} catch (Exception ex) {
			showErrorMessage(proxyPL, logProcessing, "ERROR " + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex,
					"Generate Invoices");
		} finally {
			proxyPL.endProcess(session);

			// Clear the cached plant invoice line types.
			plantInvoiceLineTypes = null;
			try {
				if (logProcessing != null) {
					logProcessing.addMessageLinePlusNewLine("No Of Customers processed: " + testCount);
					logProcessing.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,
						"Generate Invoices");
			}
		}

		return invoices;

	}
	
	
	private InvoiceHeader createSalesNoteInvoice(ProxyCallbackProgressListener proxyPL, Customer customer, 
			ArrayList workOrders, Date myDate, BusinessUnit bu) throws ServerArchipelException {
		
		Date invoiceDate = myDate;
		// Incremented before any early return, so customers that produce no invoice are counted
		// too.
		testCount++;
		// load the customer
		pdCustomer.loadInfo(customer);
		pdCustomer.loadCustomerInfoForInvoice(customer);

		if (customer.getDebtor().getCustomerBillingInfo() != null) {
			pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
		}

		actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);

		// Special charges are loaded here and loaded again later when line type 16 is defined, or
		// cleared when it is not.
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer
				.getID(), false, false, false, true));
		// load invoice comments
		customer.setInvoiceComment(pdCustomerBillingComment
				.loadInvoiceComment(customer.getID()));

		// load delivery days
		customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer
				.getID(), 2));

		customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer
				.getID(), 1));

		showDebugMessage(proxyPL, logProcessing, 6,
				"Customer GARMENT DELIVERY DAYS=" + customer.getGarmentDeliveryDays());
		showDebugMessage(proxyPL, logProcessing, 6,
				"Customer LINNEN DELIVERY DAYS=" + customer.getLinenDeliveryDays());

		SelectionCriteria sc = new SelectionCriteria();
		// Selects the invoice frequency whose number is 0, which is used as the direct frequency.
		// If none exists, the customer is skipped.
		sc.addCondition("invoiceFrequencyNumber", SelectionCriteria.EQUAL,
				Integer.valueOf(0) , SelectionCriteria.AND);
		ArrayList invFreq = pdInvoiceFrequency.getCollection(sc);
		if (invFreq == null || invFreq.size()==0) {
				showErrorMessage(proxyPL, logProcessing, "Direct invoice frequency not found !");
				return null;
		}
		InvoiceFrequency directInvoiceFrequency = (InvoiceFrequency) invFreq.get(0);
			
		// lock the customer for updating
		pdCustomer.lockAndGetUpdateInfo(customer);

		if(customer.getStates()!=null){
			pdStates.loadInfo(customer.getStates());
		}
		if(customer.getCityTaxAuthority()!=null){
			pdCityCounty.load(customer.getCityTaxAuthority());
		}
		if(customer.getCountyTaxAuthority()!=null){
			pdCityCounty.load(customer.getCountyTaxAuthority());
		}
		

		
		// The same date is used for the invoice date and both period dates.
		InvoiceHeader invoiceHeader = createInvoiceHeader(customer,
				useBillToAddress == 1 ? customer.getVisitAddress() : customer.getDebtor().getInvoiceAddress(),
				directInvoiceFrequency, null, null, null, bu, 4,
				invoiceDate, invoiceDate, invoiceDate, null, null, null);
		boolean existsAnotherInvoice = false;
		long existingIHNr = -1;
		// Unless US delivery days are enabled, a customer gets at most one generated invoice per
		// week of the invoice date, for that business unit.
		if (!deliveryDaysUS) {
			 existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), bu
					.getID(), ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()), ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
			 existsAnotherInvoice = existingIHNr > -1;
		}
		if (existsAnotherInvoice) {
			showDebugMessage(proxyPL, logProcessing, 2, "Another invoice ( " + existingIHNr + ") found this week for customer " + customer.getNumber());
			return null;

		} else {
			
			if (isInvoiceLineTypeDefined(16)) {
				// load all the specialcharges assigned to the customer
				customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(
						customer.getID(), false, false, false, true));
			} else {
				customer.setAllSpecialCharges(null);
			}

			Hashtable custSpecChargeAmounts = initSpecialChargesAmounts(customer,
					invoiceHeader.getInvoiceDate());
			
			// Indexed by invoice line type ID; index 5 supplies the sales line charges.
			ArrayList[] invLineTypeCustSpecCharges = new ArrayList[35];
			initInvLineTypeSpecialCharges(invLineTypeCustSpecCharges, customer);

			ArrayList salesAndCreditNotesLines = pdWorkOrderLine
				.getLinesToInvoiceForSalesCreditNotes(bu, customer, workOrders, settingEmblemsOnSalesNote == 1 );
				
				
			if(salesAndCreditNotesLines != null && salesAndCreditNotesLines.size()>0) {
				int lastLineNumber = 0;
				invoiceHeader.setInvoiceLines(new ArrayList());
				ArrayList salesAndCreditNotesInvoiced = new ArrayList();
				lastLineNumber = createSALESInvoiceLinesFromWO(proxyPL, customer, invoiceHeader, 
						salesAndCreditNotesLines, invLineTypeCustSpecCharges[5], custSpecChargeAmounts, lastLineNumber, salesAndCreditNotesInvoiced, false);

				// Relinking and stock transactions apply only to the lines actually invoiced,
				// which may be fewer than those fetched.
				relinkWorkOrderLines(salesAndCreditNotesInvoiced, salesAndCreditNotesLines);
				createStockTransactionsForSalesNotes(salesAndCreditNotesInvoiced, myDate);

				lastLineNumber = addTaxGroupLines(customer, invoiceHeader, lastLineNumber);

				// only create the invoice when it has lines
					if (invoiceHeader.getInvoiceLines().size() > 0) {
						
						createInvoiceHeaderAndLines(invoiceHeader, null, proxyPL);
						
						// update the work order lines status to INVOICED
						pdWorkOrder.setLinesToInvoiced(salesAndCreditNotesInvoiced,
								invoiceHeader);
						// The real invoice number comes from the consignment sequence, replacing
						// the placeholder set before the lines were stored.
						pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CONSIGNMENT_");
						showMessage(proxyPL, logProcessing, "Generated invoice: "
										+ invoiceHeader.getInvoiceNumber() + " Customer " + customer.getNumber());
						
						
						Iterator it = workOrders.iterator();
						while( it.hasNext()){
							WorkOrder wo = (WorkOrder) it.next();
							showMessage(proxyPL, logProcessing, (wo.getOrigin() == 6 ? "Sales note: " : "Credit note: " ) + wo.getWorkOrderNumber());
						}
						
						// Lines are dropped after storage so the returned headers do not keep
						// every line in memory.
						invoiceHeader.setInvoiceLines(null);

						// To keep track of the processing
						proxyPL.addProcessedObject(invoiceHeader.getInvoiceNumber());
					} else {
						showWarningMessage(proxyPL, logProcessing, "\tNothing found to invoice");
					}
					// Commit for each customer
					Transaction.commit();
				
					// The header is returned even when it had no lines and was never stored, so
					// the caller gets a non-null entry that carries no invoice.
					return invoiceHeader;
						
			}
			else {
				showErrorMessage(proxyPL, logProcessing, "No invoice generated for customer " + customer.getNumber() + "; no proper sales/credit note line found among selected notes" );
				return null;
			}

		}

	}

    protected boolean reduceReplacementPrice(WearerInventory wInv) {
        // The 90-day reduction applies only when generating for the WMU company; every other
        // company keeps the full replacement price.
        if (!forCompanyWMU) return false;
        // Returns true only when the inactive date falls more than 90 days after the active date;
        // exactly 90 days or fewer still returns false.
        if (ABSUtil.compareSQLDates(wInv.getDateInActive(), ABSUtil.getDatePlusDays(wInv.getDateActive(), 90)) <= 0) {
            return false;
        }
        return true;
    }

    private void setStatusForLastRHLines(ArrayList lastRHs, int status) {
        if ((lastRHs != null) && (lastRHs.size() > 0)) {
            Iterator it = lastRHs.iterator();
            RepairHistory lastRH = null;
            while (it.hasNext()) {
                lastRH = (RepairHistory) it.next();
                lastRH.setStatus(status);
            }
        }
    }

    private int createEasyCareLines(ProxyCallbackProgressListener proxyPL, Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
                                    int lastLineNumber, ArrayList specialCharges, Hashtable custSpecChargeAmounts) throws ServerArchipelException {
        // A breakdown setting of 0 bills one line for the whole product, size and finishing
        // method; any other value bills one line per wearer employment.
        if (customer.getInvWearerBreakdown() == 0) {
            int invInCirc = 0;
            // Only merchandise type 2 has easycare inventory; for other types the quantity stays 0
            // and no line is created.
            if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                // Insurance method 1 passes false for the flag that method 2 and others pass as
                // true; both calls are otherwise identical.
                if (invoiceInsuranceMethod == 1) {
                    invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), false, false, -1);
                } else {
                    invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), true, false, -1);
                }
            }
            if (invInCirc != 0) {
                showDebugMessage(proxyPL, logProcessing, 3, "Create easycare line, qty =" + invInCirc);
                lastLineNumber = createInsuranceLine_PricePerCustomer(proxyPL, invInCirc, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, lastLineNumber, plpc);
            }
        } else {
            ArrayList arResult = null;
            if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                if (invoiceInsuranceMethod == 1) {
                    arResult = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), false);
                } else {
                    arResult = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), true);
                }
            }
            if ((arResult != null) && (arResult.size() > 0)) {
                Iterator it = arResult.iterator();
                while (it.hasNext()) {
                    WearerInventory winv = (WearerInventory) it.next();
                    // Zero quantities are skipped so no empty lines are created; negative
                    // quantities still produce a line.
                    if (winv.getCircInventory() != 0) {
                        showDebugMessage(proxyPL, logProcessing, 3, "Create easycare line, qty =" + winv.getCircInventory());
                        lastLineNumber = createInsuranceLine_PricePerCustomer(proxyPL, winv.getCircInventory(), customer, invoiceHeader, specialCharges, custSpecChargeAmounts, lastLineNumber, plpc, winv.getWearerEmployment());
                    }
                }
            }
        }
        return lastLineNumber;
    }

    private InvoiceLineVarious createStatementFeeLine(InvoiceHeader invoiceHeader, int lastLineNumber) throws ServerArchipelException {
        // Line type 33 is the statement fee; the same index is used for the description and the
        // tax group.
        InvoiceLineType invoiceLineTypeStatementFee = invoiceLineTypes[33];
        String lineTypeDescription = pdInvoiceLineType.getDescriptionByType(33, session.getCurrentBusinessUnit().getPlant().getLanguage().getID());
        // An empty description for the plant language falls back to the bill-to customer's
        // language.
        if ("".equals(lineTypeDescription)) {
            lineTypeDescription = pdInvoiceLineType.getDescriptionByType(33, invoiceHeader.getBillToCustomer().getLanguage().getID());
        }

        double price = 0.0;
        IPOPrice ipoPrice = null;
        // A debtor-specific statement handling price, if flagged and found, takes precedence over
        // the plant price.
        if (invoiceHeader.getDebtor().getCustomerBillingInfo().isSpecStatementHandlingPrice()) ipoPrice = pdCustomerStmtHandlingPrice.getActualPrice(invoiceHeader.getDebtor().getID(), invoiceHeader.getInvoiceDate());
        if (ipoPrice == null) ipoPrice = pdPlantStmtHandlingPrice.getActualPrice(session.getCurrentBusinessUnit().getPlant().getID(), invoiceHeader.getInvoiceDate());

        // With no price found at either level the fee line is still created, at 0.0.
        if (ipoPrice != null) {
            price = ipoPrice.getPrice();
        }

        InvoiceLineVarious invoiceLine = new InvoiceLineVarious();
        invoiceLine.setInvoiceHeader(invoiceHeader);
        invoiceLine.setInvoiceLineType(invoiceLineTypeStatementFee);
        invoiceLine.setInvoiceLineSubType(0L);
        invoiceLine.setCode("-");
        invoiceLine.setDescription(lineTypeDescription);
        invoiceLine.setBilledQty(1);
        invoiceLine.setPrice(price);
        invoiceLine.setAmount(price);
        invoiceLine.setSubjectToMinimum(invoiceLineTypeStatementFee.isIncludeInMinimumCalc());
        invoiceLine.setTaxType(invoiceLineTypeStatementFee.getTaxType());
        invoiceLine.setTaxGroup(getTaxGroup(invoiceHeader.getCustomer(), 4, 33L));
        invoiceLine.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
        if (hasContractPO && invoiceLine.getInvoiceLineType().isIncludePOCheck()) {
            getPurchaseOrder(invoiceLine);
        }
        // The caller's line number is used as is here, unlike the other creators which increment
        // it first.
        invoiceLine.setLineNumber(lastLineNumber);
        return invoiceLine;
    }

    private int createBudgetProtectionLines(ProxyCallbackProgressListener proxyPL, Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
                                            int lastLineNumber, ArrayList specialCharges, Hashtable custSpecChargeAmounts) throws ServerArchipelException {
        int invInCirc = 0;
        // Material maintenance applies only to merchandise type 1 with a positive customer
        // percentage, billing method other than 1, and a PLPC percentage that is either unset
        // (-999.0) or positive.
        if ((plpc.getProduct().getTypeOfMerchandise() == 1) && (customer.getCustomerBudgetProtection().getMaterialMaintenacePercentage() > 0.0)
                && (plpc.getBillingMethod() != 1) && (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999.0 || plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() > 0.0)) {
            invInCirc = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), -1L, -1, false, true, true);
            if (invInCirc != 0) {
                lastLineNumber = createBudgetProtectionLine(proxyPL, invInCirc, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, lastLineNumber, plpc, 0);
            }
        } else if (plpc.getProduct().getTypeOfMerchandise() == 2) {

            // Budget protection types: 1 = maintenance, 2 = setup, 3 = loss, 4 = repair
            for (int j = 1; j <= 4; j++) {
                if (((j == 2) && (plpc.getPlpcBudgetProtection().isGarmentSetup()))
                        || ((j == 1) && (plpc.getPlpcBudgetProtection().isGarmentMaintenance()))
                        || ((j == 3) && (plpc.getPlpcBudgetProtection().isGarmentLoss()))
                        || ((j == 4) && (plpc.getPlpcBudgetProtection().isGarmentRepair()))) {
                    invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), false, true, j);
                    if (invInCirc != 0) {
                        lastLineNumber = createBudgetProtectionLine(proxyPL, invInCirc, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, lastLineNumber, plpc, j);
                    }
                }
            }
        }
        return lastLineNumber;
    }

    protected int createBudgetProtectionLine(ProxyCallbackProgressListener proxyPL, int invInCirc, Customer customer, InvoiceHeader invoiceHeader, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber, ProductListPerCustomer plpc, int budgetProtectionType)
            throws ServerArchipelException {
        // -999.0 is the "no price" marker used throughout; it stays when no percentage price or
        // budget protection price is found.
        Double price = -999.0;
        // Type 0 is the material maintenance case; its price is derived from price value 2 rather
        // than looked up.
        if ((budgetProtectionType == 0) && (plpc.getCurrentPriceValue(2) != -999.0)) {
            // A PLPC-specific percentage of -999.0 means none is set, so the customer-wide
            // percentage applies; e.g. 20.00 at 15% gives 3.00 before rounding to the currency's
            // decimals.
            if (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999.0) {
                price = plpc.getCurrentPriceValue(2) * customer.getCustomerBudgetProtection().getMaterialMaintenacePercentage() / 100.0;
            } else {
                price = plpc.getCurrentPriceValue(2) * plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() / 100.0;
            }
            price = ABSUtil.round(price, invoiceHeader.getCurrency().getDecimals());
        } else if (budgetProtectionType > 0) {
            GenericPrice gwp = pdPrices.findBudgetProtectionPrice(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), budgetProtectionType, invoiceHeader.getInvoiceDate());
            price = (gwp == null ? -999.0 : gwp.getPrice());
        }
        ArrayList infoForInsuranceLine = getInfoForInsurance(invoiceHeader.getCustomer().getLanguage(), budgetProtectionType, 0);
        int invLineSubType = ((Integer) infoForInsuranceLine.get(0)).intValue();

        showDebugMessage(proxyPL, logProcessing, 3, "Create invLineSubType " + invLineSubType + " line, qty =" + invInCirc);
        TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());

        InvoiceLineProduct invLineProduct = createProductInvoiceLine(proxyPL, invoiceLineTypes[11],
                invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
                0, price, 0.0, 0, invInCirc, invInCirc, true,
                taxGroup, null, specialCharges, custSpecChargeAmounts, 0.0, plpc.getProcessBU_ID(), plpc);
        // The line number is incremented before use, so lastLineNumber always holds the number of
        // the last line added.
        lastLineNumber = lastLineNumber + 1;
        invLineProduct.setLineNumber(lastLineNumber);
        invoiceHeader.getInvoiceLines().add(invLineProduct);
        // The subtype is set after the line is added to the header, on the same object, so the
        // header sees it.
        invLineProduct.setInvoiceLineSubType(invLineSubType);
        return lastLineNumber;
    }

    private InvoiceLineProduct createCustomGarmentChargeLine(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int billedQty, ProductListPerCustomer plpc, WearerInventory wInventory) throws ServerArchipelException {
        TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());

        Double price = -999.0;
        // The check on calculation weeks avoids dividing by zero; e.g. a residual value of 52.00
        // over 26 weeks charges 2.00 per line.
        if (plpc.getCurrentPriceValue(3) != -999.0 && plpc.getResidualValueScheme().getCalculationWeeks() != 0) {
            price = ABSUtil.round(plpc.getCurrentPriceValue(3) / plpc.getResidualValueScheme().getCalculationWeeks(), invoiceHeader.getCurrency().getDecimals());
        }
        InvoiceLineProduct invoiceLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[34],
                invoiceHeader, plpc.getProduct(), wInventory.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
                0, price, 0.0, 0, billedQty, billedQty, true,
                taxGroup, null, specialCharges, custSpecChargeAmounts, 0.0, true, plpc.getProcessBU_ID(), plpc);
        invoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
        // Contract PO references are copied from the inventory only when the invoice uses contract
        // POs.
        if (hasContractPO) {
            invoiceLine.setContractPOLine(wInventory.getContractPurchaseOrderLine());
            invoiceLine.setContractPO(wInventory.getContractPurchaseOrder());
        }
        // Tax type is taken from line type 34 and overrides whatever createProductInvoiceLine set.
        invoiceLine.setTaxType(invoiceLineTypes[34].getTaxType());
        return invoiceLine;
    }

    private double calculateQtyInvoiced(InvoiceHeader invoiceHeader) {
        // Sums billed quantities of extended lines only; lines with isExtend false are left out.
        double qty = invoiceHeader.getInvoiceLines().stream().filter(t -> t.isExtend()).
                mapToDouble(t -> t.getBilledQty()).sum();
        return qty;
    }

    /** the billing service, which fills the product, size and finishing method of an automatic replacement line */
    protected BillingService billingService;

    /**
     * Generates the soil tickets of the route control's invoices without one and exports them,
     * into the given progress and log: what a direct invoice run of the new mechanism asks for.
     */
    public void generateAndExportSoilTickets(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, RouteControl routeControl, boolean routeList)
            throws ServerArchipelException {
        this.logProcessing = logProcessing;
        generateSoilTickets(proxyPL, routeControl, true, routeList, false);
        if (hasSoilTickets)
            exportSoilTickets(proxyPL, logProcessing, routeControl);
    }
}
