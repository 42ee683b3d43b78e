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

@SuppressWarnings({"rawtypes", "unchecked", "serial", "unused" })
@Service
@Scope("prototype")
public class InvoiceDirectGenerator  extends AbstractInvoiceGenerator_OldMechanism {


	private boolean settlementActive; // system setting
	private boolean fullUseDeliveryNote; // system setting
	private boolean packingNoteObligated; // system setting
	private int useBillToAddress; // system setting
	private int[] lineNoForColumn; // system setting
	private String[] descColumn; // system setting
	private ScheduledProcessLogFile logProcessing = null;
	private int testCount = 0;
	private boolean hasSoilTickets;
	private int chargeReplacement;
	private boolean forCompanyHUE;
	private boolean forCompanyPCO;
	private boolean splitSoilTickets;
	private boolean washOnWearerLevel;
	private boolean hasDeliveredQtyPerInventory;
	private boolean hasChargeSpecialSize;
	private boolean hasSRCRENT;
	private int directInvoiceHandlingCharges;
	private int garmentInsuranceBillDay;
	private boolean skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;	
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;	
	private boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;	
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
			LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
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
		sc.addCondition("invoiceFrequencyNumber", 1, Integer.valueOf(0), 9);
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

}
