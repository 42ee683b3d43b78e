/*
 * Holds the caches and per-run settings that invoice generation shares while it processes one
 * plant, customer after customer and product list after product list. Most getters load on first
 * use: when the field is null they fetch the value through InvoiceUtilityBean or
 * InvoiceLineUtilityBean (obtained from Main.getBean), store it, and return it on later calls. The
 * finishing method, size definition, product and product group lists serve as lookup caches that
 * copy known attributes onto the caller's object or load and remember it.
 * resetInvoiceEntitiesForCustomer must run between customers and resetInvoiceEntitiesFor_PLPC
 * between product lists, because several cached values were loaded for one customer or one product
 * list and would otherwise be reused. Line numbers and temporary dummy IDs come from lazily
 * created counters that start at 1.
 */
package obvatia.bl.invgen;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoice_UtillityBean;
import obvatia.bl.invgen.cust.ProcessedCustomerCollections;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Null is the "not loaded" marker for the lazily loaded fields, so nulling a field, as the reset
 * methods do, makes its getter fetch it again on the next call.
 */
public class InvoiceEntities {
	
	//filldescription
	private HashMap<ProductGroup , ProductGroupPerCustomer> productGroupsPerCustomer;
	
	/**
	 * Created here, but nulled by the customer reset; getCalculatedAmounts_perPLPC then creates it
	 * again before use.
	 */
	protected HashMap<ProductListPerCustomer, HashMap<AMOUNTS, Double>> calculatedAmounts_perPLPC = new HashMap<ProductListPerCustomer, HashMap<AMOUNTS, Double>>();
	/**
	 * Not touched by either reset method, so a list retrieved for a product list stays available
	 * for every later customer in the same instance.
	 */
	private HashMap<ProductListPerCustomer, ArrayList<SpecialCharge>> specialChargeMap;

	private boolean cleanWeight;
	private boolean fromInAdvToInArrear;
	private HashMap<Long, ArrayList<ClientDeliveryNote>> allCDNPerClient;
	private Client client;
	private CostCenter defaultCostCenter;
	/**
	 * Holds the first special charge of one line type's list for the current customer; it stays
	 * null when that list is absent, so every call then looks it up again in the cached map.
	 */
	private SpecialCharge spChargeAppliedToSpecialCharge;
	private InvoiceFrequency invoiceFrequency;
	private Date endDateCorrections;
	private boolean useSQItemFromPreviousWeek;
	private Country taxableCountry;
	private boolean doNotProcessInArrearPeriod;
	private ARTransactionType invARTransactionType;
	private boolean usedForCreditInv;
	private boolean runFromInvoiceJob;
	private boolean simulationJob;
	private CostCenter lastInvoicedCostCenter;
	
	private boolean garmentRentStop;	
	
	protected ArrayList<InvoiceHeader> invoiceCreated;
	
	/**
	 * Lazily created by getCrtTemporarDummyID; first value 1.
	 */
	private AtomicInteger crtTemporarDummyID;
	/**
	 * Lazily created by getLastLineNumber; first value 1, and nulled per customer so numbering
	 * restarts.
	 */
	private AtomicInteger lastLineNumber;
	private boolean update;
	
	private ArrayList<CustomerActivities> customerActivities;
	private Map<String, Status> statusPackingNote;
	private Map<String, Status> statusWeighingTicket;
	private Map<String, Status> statusInvoice;
	private Map<States, ArrayList<TaxGroup>> suppressTaxesPerStatePerTaxGroup;
	/**
	 * Customer special charges grouped by invoice line type number; loaded once per customer.
	 */
	private Map<Integer, ArrayList<SpecialCharge>> invLineTypeCustSpecCharges;
	private Map<Integer, InvoiceLineSubType> invoiceLineSubtypeDescriptionHS;
	/**
	 * Amounts per special charge for the current customer, loaded with the invoice date of the
	 * first call after a reset.
	 */
	private Map<SpecialCharge, Double> custSpecChargeAmounts;
	private Map<Integer, InvoiceLineType> invoiceLineTypes;
	private Map<Integer, TurnoverGroup> turnoverGroupPerInvoiceLineType;
	/**
	 * Tax type per invoice line type, built from the same line type list as the turnover group
	 * map.
	 */
	private Map<Integer, Integer> taxTypesPerInvoiceLineType;
	private ArrayList<InvoiceHeader> invoicesForClientExcessAmounts;
	private ArrayList<SpecialCharge> specialCharges;
	private ArrayList<StandardDeliveryLine> standardDeliveryLines;
	
	private HashSet<Date> deliveryDates;
	
	
	private ArrayList<Date> helperDates;

	/**
	 * Stays 0 unless setRoundTotalAmntInvoice changes it.
	 */
	protected int roundTotalAmntInvoice = 0; 	// 0 is the default value
	protected boolean runGarbageCollector = false;  // Boolean variable that tells us if we are using GarbageCollector
	/**
	 * Raw list with package access, set through setVisitDates and read through getVisitDates.
	 */
	ArrayList visitDates = null;
	
	protected Hashtable allProcessingBUPerActivity;
	
	protected InvoiceHeader firstInvoiceCreated;
	
	private ArrayList<CustomerDownPayment> customerDownPayments;
	private ArrayList<CustomerDownPaymentInvLine> customerDownPaymentInvLines;
	
	private Date startDate;
	private Date endDate;

	private boolean createTaxInvoiceLines;
	
	//lists of all entities needed
	private ArrayList<FinishingMethod> finishingMethods;
	private ArrayList<SizeDefinition> sizeDefinitions;
	private ArrayList<Product> products;
	private ArrayList<ProductGroup> productGroups;	
	private HashMap deliveryDatesNoCorrTickets;
	
	private boolean invoiceCustomer;
	private Language plantLanguage;
	
	private int invoiceLineType;
		
	private Hashtable allInventoryCategory;
	
	private boolean directInvoiceAllServices;
	
	//for store all activities not invoiced
	private HashSet activitiesNotInvoiced = new HashSet();
	
	private ArrayList<PlantInvoiceLineType> plantInvoiceLineTypes;
	/**
	 * Maps invoice line type to its sequence number; getInvoiceLineSequence turns absent types
	 * into 0.
	 */
	private Map<Integer, Integer> invoiceLineSequences ;
	private boolean correctionInvoice;
	
	private InvoiceHeader previousIH;
	
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	private boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	private boolean skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES;	
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm;
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen;
	private boolean skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	/**
	 * Replaced by a new, empty instance on every customer reset.
	 */
	private ProcessedCustomerCollections processedInvoiceEntities;
 	private TurnoverGroup tgCreditSqueeze;	
	
 	public boolean isFromInAdvToInArrear() {
		return fromInAdvToInArrear;
	}

	public void setFromInAdvToInArrear(boolean fromInAdvToInArrear) {
		this.fromInAdvToInArrear = fromInAdvToInArrear;
	}

	public HashMap getDeliveryDatesNoCorrTickets() {
		return deliveryDatesNoCorrTickets;
	}

	public boolean isCleanWeight() {
		return cleanWeight;
	}

	public void setCleanWeight(boolean cleanWeight) {
		this.cleanWeight = cleanWeight;
	}

	private Session session;
	
	public Date getEndDateCorrections() {
		return endDateCorrections;
	}

	public void setEndDateCorrections(Date endDateCorrections) {
		this.endDateCorrections = endDateCorrections;
	}

	public ArrayList<CustomerActivities> getCustomerActivities() {
		return customerActivities;
	}

	public void setCustomerActivities(ArrayList<CustomerActivities> customerActivities) {
		this.customerActivities = customerActivities;
	}

	public boolean isDoNotProcessInArrearPeriod() {
		return doNotProcessInArrearPeriod;
	}

	public void setDoNotProcessInArrearPeriod(boolean doNotProcessInArrearPeriod) {
		this.doNotProcessInArrearPeriod = doNotProcessInArrearPeriod;
	}

	public boolean isUseSQItemFromPreviousWeek() {
		return useSQItemFromPreviousWeek;
	}

	public void setUseSQItemFromPreviousWeek(boolean useSQItemFromPreviousWeek) {
		this.useSQItemFromPreviousWeek = useSQItemFromPreviousWeek;
	}

	/**
	 * The session current at construction is kept and later used by the status and credit-squeeze
	 * lookups, so an instance stays tied to that session. The four entity lists and the
	 * product-group map are created here because their lookup methods use them without a null
	 * check.
	 */
	public InvoiceEntities() {
		this.session = AppServer.getCurrentSession();
		this.finishingMethods = new ArrayList<FinishingMethod>();
		this.sizeDefinitions = new ArrayList<SizeDefinition>();
		this.products = new ArrayList<Product>();
		this.productGroups = new ArrayList<ProductGroup>();
		productGroupsPerCustomer = new HashMap<ProductGroup, ProductGroupPerCustomer>();
	}
	
	/**
	 * On the first call after creation or a customer reset the counter is created at 0 and
	 * advanced once, so this returns 1; later calls return the current value without advancing it.
	 */
	public int getLastLineNumber() {
		if (lastLineNumber == null) {
			lastLineNumber = new AtomicInteger();
			lastLineNumber.getAndIncrement();
		}
		return lastLineNumber.get();
	}
	
	/**
	 * Returns the current value and then advances it: after a reset the first call yields 1, the
	 * second 2, and getLastLineNumber then reports 3.
	 */
	public int getAndIncrementLastLineNumber(){
		if (this.lastLineNumber == null){
			// Called only to create the counter at 1; its return value is ignored.
			getLastLineNumber();
		}
		return this.lastLineNumber.getAndIncrement();
	}

	
	/**
	 * Memoizes the delivered amounts per product list. Generator and delivery notes are used only
	 * on a cache miss, so a later call for the same plpc with other notes still gets the first
	 * result until the customer reset nulls the map. A null result from the bean is stored but
	 * reads back as null, so it is computed again on the next call.
	 */
	public HashMap<AMOUNTS, Double> getCalculatedAmounts_perPLPC(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,ArrayList<PackingNote> deliveryNotes, ProductListPerCustomer plpc) throws ServerArchipelException {
		if (calculatedAmounts_perPLPC == null) {
			calculatedAmounts_perPLPC = new HashMap<ProductListPerCustomer, HashMap<AMOUNTS, Double>>();
		}
		if (calculatedAmounts_perPLPC.get(plpc) != null) {
			return (calculatedAmounts_perPLPC.get(plpc));
		}
		
		// not cached yet: calculate it
		InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);

		HashMap< AMOUNTS, Double > calculatedAmounts;
		calculatedAmounts = invoiceLine_UtilityBean.calculateDeliveredAmount(customerInvoiceGenerator, deliveryNotes, plpc);
		
		calculatedAmounts_perPLPC.put(plpc, calculatedAmounts);
		return (calculatedAmounts_perPLPC.get(plpc));
	}
	
	/**
	 * Results are merged into the map with putAll, so it collects entries for every state asked
	 * about since the last customer reset. If the bean's result lacks a key for the requested
	 * state, the contains check fails again and the next call retrieves once more.
	 */
	private Map<States, ArrayList<TaxGroup>> getSuppressTaxesPerStatePerTaxGroup(States states) throws ServerArchipelException {
		if (suppressTaxesPerStatePerTaxGroup == null) { 
			suppressTaxesPerStatePerTaxGroup = new HashMap< States, ArrayList<TaxGroup> >();
		}
		
		if (suppressTaxesPerStatePerTaxGroup.keySet().contains(states)) { //daten sind bereits drin
			return suppressTaxesPerStatePerTaxGroup;
		}
		
		InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
		
		suppressTaxesPerStatePerTaxGroup.putAll(invoiceLine_UtilityBean.retrieveSuppressTaxesPerStatePerTaxGroup(states));
		return suppressTaxesPerStatePerTaxGroup;
	}
	
	/**
	 * Returns null when no entry exists for the given state.
	 */
	public ArrayList<TaxGroup> getSuppressTaxesPerState (States states) throws ServerArchipelException {
		Map<States, ArrayList<TaxGroup>> suppressTaxesPerStatePerTaxGroup = getSuppressTaxesPerStatePerTaxGroup(states);
		return suppressTaxesPerStatePerTaxGroup.get(states);		
	}

	/**
	 * The customer only matters for the first load after a reset, since both this value and the
	 * map it comes from are cached per customer.
	 */
	public SpecialCharge getSpChargeAppliedToSpecialCharge(Customer customer) throws ServerArchipelException {
		if (spChargeAppliedToSpecialCharge == null) {
			
			Map<Integer, ArrayList<SpecialCharge>> invLineTypeCustSpecCh = getInvLineTypeCustSpecCharges(customer);
			// invoice line type of special charges applied to special charges
			ArrayList<SpecialCharge> specialChList = invLineTypeCustSpecCh.get(16);
			
			// The first list element is taken as the single charge of that type.
			spChargeAppliedToSpecialCharge = specialChList != null ? specialChList.get(0) : null;
		}
		return spChargeAppliedToSpecialCharge;
	}
	
	/**
	 * Built from the plant invoice line types, which are loaded once and never reset, so the
	 * sequence map lives for the whole instance.
	 */
	public Map<Integer, Integer > getInvoiceLineSequences() throws ServerArchipelException {
		if (invoiceLineSequences == null) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			invoiceLineSequences =  utilityBean.retrieveInvoiceLineSequence( getPlantInvoiceLineTypes() ) ;
			
		}
		return invoiceLineSequences;
	}

	/**
	 * Both a load failure and a line type without a sequence yield 0, so callers see no difference
	 * between the two cases.
	 */
	public int getInvoiceLineSequence(Integer linetype){
		Integer seqNO = null;
		try {
			seqNO = getInvoiceLineSequences().get(linetype);
		} catch (ServerArchipelException e) {
			return 0;
		}
		if(seqNO == null) {
			return 0;
		}
		return seqNO;

	}

	/**
	 * Lookup uses FinishingMethod.equals through indexOf. On a hit, code, descriptions and price
	 * factor are copied onto the argument; on a miss the bean fills the argument, which is then
	 * added so that later equal objects copy from it. Either way the caller's own object is filled
	 * and returned, not the cached instance.
	 */
	public FinishingMethod getFinishingMethodFromList(FinishingMethod finishingMethod) throws ServerArchipelException {
		
		int finishingMethodIndex = finishingMethods.indexOf(finishingMethod);

		if (finishingMethodIndex >= 0) {

			FinishingMethod finMeth = finishingMethods.get(finishingMethodIndex);
			
			finishingMethod.setCode(finMeth.getCode());
			finishingMethod.setAllDescriptions(finMeth.getAllDescriptions());
			finishingMethod.setPriceFactor(finMeth.getPriceFactor());
		} else {
			InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			invoiceLine_UtilityBean.loadFinishingMethodFromList(finishingMethod);
			finishingMethods.add(finishingMethod);
		}
		return finishingMethod;
	}

	/**
	 * Same pattern as getFinishingMethodFromList; only code and descriptions are copied on a hit.
	 */
	public SizeDefinition getSizeDefinitionFromList(SizeDefinition sizeDefinition) throws ServerArchipelException {
		
		int sizeDefinitionIndex = sizeDefinitions.indexOf(sizeDefinition);
		
		if (sizeDefinitionIndex >= 0) {
			SizeDefinition sizeDef = sizeDefinitions.get(sizeDefinitionIndex);
			
			sizeDefinition.setCode(sizeDef.getCode());
			sizeDefinition.setAllDescriptions(sizeDef.getAllDescriptions());
		} else {
			InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			invoiceLine_UtilityBean.loadSizeDefinitionFromList(sizeDefinition);
			sizeDefinitions.add(sizeDefinition);
		}
		return sizeDefinition;
	}

	/**
	 * Same list cache pattern; on a hit seven attributes are copied, including product group, pack
	 * contents and parent product.
	 */
	public Product getProductFromList(Product product) throws ServerArchipelException {
		
		int productIndex = products.indexOf(product);
		
		if (productIndex >= 0) {
			Product listedProduct = products.get(productIndex);
			
			product.setCode(listedProduct.getCode());
			product.setProductGroup(listedProduct.getProductGroup());
			product.setShortDescription(listedProduct.getShortDescription());
			product.setAllDescriptions(listedProduct.getAllDescriptions());		
			product.setTypeOfMerchandise(listedProduct.getTypeOfMerchandise());
			product.setAllPackContents(listedProduct.getAllPackContents());
			product.setParentProduct(listedProduct.getParentProduct());
			
		} else {
			InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			invoiceLine_UtilityBean.loadProductFromList(product);
			products.add(product);
		}
		return product;
	}

	/**
	 * Reloads when the map is null or empty, so an empty result is fetched again on every call.
	 */
	public Map<Integer, InvoiceLineSubType> getInvoiceLineSubtypeDescriptionHS() {
		
		if (invoiceLineSubtypeDescriptionHS == null || invoiceLineSubtypeDescriptionHS.isEmpty()) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			invoiceLineSubtypeDescriptionHS = utilityBean.retrieveDescriptionForInvoiceLineSubtypeBasedOnTypes();
		}
		
		return invoiceLineSubtypeDescriptionHS;
	}

	/**
	 * Plant-wide value, loaded once and not cleared by either reset.
	 */
	public Country getTaxableCountry() throws ServerArchipelException {
		
		if (taxableCountry == null ) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			taxableCountry =  utilityBean.retrieveTaxableCountry();
		}
		return taxableCountry;
	}

	public boolean isSkipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
		return skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}


	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
		return skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}

	public boolean isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
		return skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}

	
	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm() {
		return skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm;
	}

	
	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen() {
		return skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen;
	}

	
	public boolean isSkipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
		return skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}

	/**
	 * This and the two following status getters use the session captured by the constructor and
	 * are loaded once per instance.
	 */
	public Map<String, Status> getStatusPackingNote() throws ServerArchipelException {
		
		if (statusPackingNote == null) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			statusPackingNote =  utilityBean.retrieveStatusesPackingNote(session);
		}
		
		return statusPackingNote;
	}

	public Map<String, Status> getStatusWeighingTicket() throws ServerArchipelException {
		if (statusWeighingTicket == null) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			statusWeighingTicket =  utilityBean.retrieveStatusesWeighingTicket(session);
		}
		
		return statusWeighingTicket;
	}

	public Map<String, Status> getStatusInvoice() throws ServerArchipelException {
		
		if (statusInvoice == null) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			statusInvoice =  utilityBean.retrieveStatusesInvoice(session);
		}
		return statusInvoice;
	}

	/**
	 * The line types handed to the bean are a copy of the values of getInvoiceLineTypes, loading
	 * those first if needed. The customer is used only on the first call after a reset; later
	 * calls return the map for whichever customer loaded it.
	 */
	public Map<Integer, ArrayList<SpecialCharge>> getInvLineTypeCustSpecCharges(Customer customer) throws ServerArchipelException {
		
		if (invLineTypeCustSpecCharges == null)  {
			
			InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			invLineTypeCustSpecCharges =  invoiceLine_UtilityBean.initInvLineTypeSpecialCharges(customer, new ArrayList<InvoiceLineType>(getInvoiceLineTypes().values()));
		}
		return invLineTypeCustSpecCharges;
	}
	/**
	 * Customer and invoice date matter only on the first call after a customer reset.
	 */
	public Map<SpecialCharge, Double> getCustSpecChargeAmounts(Customer customer, Date invoiceDate) throws ServerArchipelException {
		if (custSpecChargeAmounts == null)  {
			
			InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			custSpecChargeAmounts =  invoiceLine_UtilityBean.initSpecialChargesAmounts (customer, invoiceDate);
		}
		return custSpecChargeAmounts;
	}
	
	/**
	 * Derived from the plant invoice line types and kept for the whole instance; the result is
	 * keyed by line type number.
	 */
	public Map<Integer, InvoiceLineType> getInvoiceLineTypes() throws ServerArchipelException {
		
		if (invoiceLineTypes == null) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			invoiceLineTypes = utilityBean.retrievePlantInvoiceLineTypes(getPlantInvoiceLineTypes());
		}
		return invoiceLineTypes;
		
	}

	/**
	 * Also sets the specialCharges field as a side effect. The invoice header supplies only the
	 * customer and is used only when nothing is cached for this plpc; a null list from the bean is
	 * stored but reads back as null, so it is retrieved again on the next call.
	 */
	public ArrayList<SpecialCharge> getSpecialCharges(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc)
			throws ServerArchipelException {
			
		if (specialChargeMap == null) {
				specialChargeMap = new HashMap<ProductListPerCustomer, ArrayList<SpecialCharge>>();
		}
		this.specialCharges = specialChargeMap.get(plpc);
		if (specialCharges == null) {
			InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			
				specialCharges = invoiceLine_UtilityBean.retrieveSpecialChargesPerProductFM(customerInvoiceGenerator, invoiceHeader.getCustomer(), plpc);
				specialChargeMap.put(plpc, specialCharges);
			
		}
		return specialCharges;
	}

	/**
	 * Loaded once and then returned for any plpc until resetInvoiceEntitiesFor_PLPC or the
	 * customer reset nulls it, so that reset has to run before lines are fetched for the next
	 * product list.
	 */
	public ArrayList<StandardDeliveryLine> getStandardDeliveryLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {
		
		if (standardDeliveryLines == null) {	
			
			InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			
			
			// The invoice date comes from the header passed on the call that loads the list.
			standardDeliveryLines = invoiceLine_UtilityBean.retrieveStandardDeliveryLines(customerInvoiceGenerator, invoiceHeader.getInvoiceDate(), plpc);
		}
		return standardDeliveryLines;
	}


	/**
	 * Plant-wide; also the fallback language used by updateStrDescription.
	 */
	public Language getPlantLanguage() throws ServerArchipelException {
		if (plantLanguage == null) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
				plantLanguage =  utilityBean.retrievePlantLanguage();
		}
		return plantLanguage;
	}

	/**
	 * Same list cache pattern; on a hit code, descriptions and activity are copied onto the
	 * argument.
	 */
	public ProductGroup getProductGroupFromList(ProductGroup productGroup) throws ServerArchipelException {
		
		int productGroupIndex = productGroups.indexOf(productGroup);

		if (productGroupIndex >= 0) {
			ProductGroup pg = productGroups.get(productGroupIndex);
			
			productGroup.setCode(pg.getCode());
			productGroup.setAllDescriptions(pg.getAllDescriptions());
			productGroup.setActivity(pg.getActivity());
		} else {
			InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			invoiceLine_UtilityBean.loadProductGroupFromList(productGroup);
			productGroups.add(productGroup);
		}
		return productGroup;
	}
	
	

	/**
	 * Returns a value preset through setInvoiceFrequency without retrieving; otherwise loads the
	 * direct invoice frequency once.
	 */
	public InvoiceFrequency getDirectInvoiceFrequency() throws ServerArchipelException {
		if (invoiceFrequency == null) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			invoiceFrequency = utilityBean.retrieveDirectInvoiceFrequency();
		}
		return invoiceFrequency;
	}
	
	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}


 
	/**
	 * Clears customer-scoped state before processing the next customer. Plant-wide caches,
	 * specialChargeMap and the temporary dummy ID counter are kept.
	 */
	public void resetInvoiceEntitiesForCustomer() {

		customerActivities = null;
		update = false;
		allProcessingBUPerActivity = null;
		custSpecChargeAmounts = null;
		invLineTypeCustSpecCharges = null; 
		spChargeAppliedToSpecialCharge = null;
		suppressTaxesPerStatePerTaxGroup = null;
		
		specialCharges = null;
		standardDeliveryLines = null;
		// The getter creates a new map when it finds null here.
		calculatedAmounts_perPLPC = null;
		// Cleared rather than nulled because fillPGDescription uses this map without a null check.
		productGroupsPerCustomer.clear();
		
		// The next customer's line numbers start again at 1.
		lastLineNumber = null;
		
		// A new empty instance, so the getter never needs to create one during the customer's run.
		processedInvoiceEntities = new ProcessedCustomerCollections(); 
		deliveryDates = null;
		useSQItemFromPreviousWeek = false;
		doNotProcessInArrearPeriod = false;
		lastInvoicedCostCenter = null;
		defaultCostCenter = null;
		
		
	}

	/**
	 * Created on first access if no customer reset has run yet.
	 */
	public ProcessedCustomerCollections getProcessedInvoiceEntities() {
		if (processedInvoiceEntities == null){
			processedInvoiceEntities = new ProcessedCustomerCollections(); 
		}
		return processedInvoiceEntities;
	}


	public void setSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES(
			boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
		this.skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}


	public void setSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES(
			boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
		this.skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}



	public void setSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm(
			boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) {
		this.skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm;
	}





	public void setSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen(
			boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen) {
		this.skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen = skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen;
	}


	public void setSkipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES(
			boolean skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
		this.skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}


	public void setSkipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES(
			boolean skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
		this.skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}

	public void setGarmentRentStop(boolean garmentRentStop) {
		this.garmentRentStop = garmentRentStop;
	}
	public boolean isGarmentRentStop() {
		return garmentRentStop;
	}

	
	/**
	 * Clears only the two per-product-list fields; entries in specialChargeMap remain, so
	 * getSpecialCharges still serves cached lists by plpc.
	 */
	public void resetInvoiceEntitiesFor_PLPC() {

		specialCharges = null;
		standardDeliveryLines = null;
	}
	

	/**
	 * Loaded once; both the sequence map and the line type map are built from this list.
	 */
	private ArrayList<PlantInvoiceLineType> getPlantInvoiceLineTypes() throws ServerArchipelException {
		if (plantInvoiceLineTypes == null ) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			plantInvoiceLineTypes = utilityBean.getAllPlantInvoiceLineTypes();
		}
		return plantInvoiceLineTypes;
	}

	public ArrayList<InvoiceHeader> getInvoicesForClientExcessAmounts() {
		return invoicesForClientExcessAmounts;
	}

	public void setInvoicesForClientExcessAmounts(
			ArrayList<InvoiceHeader> invoicesForClientExcessAmounts) {
		this.invoicesForClientExcessAmounts = invoicesForClientExcessAmounts;
	}

	public HashMap<Long, ArrayList<ClientDeliveryNote>> getAllCDNPerClient() {
		return allCDNPerClient;
	}

	public void setAllCDNPerClient(HashMap<Long, ArrayList<ClientDeliveryNote>> allCDNPerClient) {
		this.allCDNPerClient = allCDNPerClient;
	}

	public boolean isUsedForCreditInv() {
		return usedForCreditInv;
	}

	public void setUsedForCreditInv(boolean usedForCreditInv) {
		this.usedForCreditInv = usedForCreditInv;
	}

	public boolean isRunFromInvoiceJob() {
		return runFromInvoiceJob;
	}

	public void setRunFromInvoiceJob(boolean runFromInvoiceJob) {
		this.runFromInvoiceJob = runFromInvoiceJob;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}


	public boolean isCreateTaxInvoiceLines() {
		return createTaxInvoiceLines;
	}

	public void setCreateTaxInvoiceLines(boolean createTaxInvoiceLines) {
		this.createTaxInvoiceLines = createTaxInvoiceLines;
	}

	/**
	 * The customer ID is used only on the first call after a customer reset; later calls return
	 * the cost center already loaded.
	 */
	public CostCenter getDefaultCostCenter(long customerID) throws ServerArchipelException {
		if (defaultCostCenter == null){
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			defaultCostCenter = utilityBean.getDefaultCostCenter(customerID);
		}
		return defaultCostCenter;
	}
	
	
	//filldescription
	public void updateStrDescription(PersistentObjectDesc poDesc, Language customerLanguage) throws ServerArchipelException {
		
		DescriptionObject dObj = poDesc.getDescription(customerLanguage);
		if (dObj == null) {			 
			dObj = poDesc.getDescription(getPlantLanguage());		 
		}
		if (dObj != null) {
			dObj.setLanguage(null);
		}
	}
	
	/**
	 * Resolves a product group's code and description for a customer in two ways. When a
	 * per-customer record with a custom code exists, that code replaces the group's code and the
	 * custom description is added. Otherwise the group is filled from the plant product group
	 * cache and its description is resolved by customer language with the plant language as
	 * fallback.
	 */
	public void fillPGDescription(Customer c,ProductGroup pg) throws ServerArchipelException
	{
		ProductGroupPerCustomer pgpc = null;
		// The cache is keyed by product group only, not by customer. Customer reset clears this
		// map, so entries are not reused for later customers.
		if (productGroupsPerCustomer.containsKey(pg))
		{
			pgpc = productGroupsPerCustomer.get(pg);
		}
		else
		{
			pgpc = new ProductGroupPerCustomer();
			pgpc.setCustomer(c);
			pgpc.setProductGroup(pg);			
			try
			{
				InvoiceLineUtilityBean utilityBean = Main.getBean(InvoiceLineUtilityBean.class);
				// A NoDataFoundException skips the put, so groups without a per-customer record
				// are not cached.
				utilityBean.loadProductGroupPerCustomer(pgpc);
				productGroupsPerCustomer.put(pg, pgpc);			
			}
			catch(NoDataFoundException ndfe)
			{
				pgpc = null;
			}			
		}
		
		// A record found without a custom code falls through to the plant-level path as well.
		if (pgpc != null && pgpc.getCustomCode() != null)
		{			
			pg.setCode(pgpc.getCustomCode());
			pg.addDescription(new DescriptionObject('X', null, pgpc.getCustomDescription()));		
		}
		else if (pg != null)
		{				
			getProductGroupFromList(pg);
			updateStrDescription(pg, c.getLanguage());
		}
	}

	public ARTransactionType getInvARTransactionType() throws ServerArchipelException {
		if (invARTransactionType == null) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			return utilityBean.getInvARTransactionType();
		}
		return invARTransactionType;
	}
	
	public int getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(int invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public CostCenter getLastInvoicedCostCenter() {
		return lastInvoicedCostCenter;
	}

	public void setLastInvoicedCostCenter(CostCenter lastInvoicedCostCenter) {
		this.lastInvoicedCostCenter = lastInvoicedCostCenter;
	}

	/**
	 * Built once from the line types that the bean returns for turnover groups and kept across
	 * customers; if a type appears twice, the later entry wins.
	 */
	public Map<Integer, TurnoverGroup> getTurnoverGroupPerInvoiceLineType() throws ServerArchipelException {
		if (turnoverGroupPerInvoiceLineType != null) {
			return turnoverGroupPerInvoiceLineType;
		}
		turnoverGroupPerInvoiceLineType = new HashMap<Integer, TurnoverGroup>();
		InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
		ArrayList<InvoiceLineType> invoiceLineTypes = utilityBean.retrieveInvoiceLineTypeForTurnoverGroups();
		
		for (InvoiceLineType invLineType : invoiceLineTypes) {
			turnoverGroupPerInvoiceLineType.put(invLineType.getType(), invLineType.getTurnoverGroup());
		}
		
		return turnoverGroupPerInvoiceLineType;
	}

	public void setTurnoverGroupPerInvoiceLineType(
			Map<Integer, TurnoverGroup> turnoverGroupPerInvoiceLineType) {
		this.turnoverGroupPerInvoiceLineType = turnoverGroupPerInvoiceLineType;
	}

	/**
	 * Same source list as the turnover group map, here mapping each line type to its tax type;
	 * also kept across customers.
	 */
	public Map<Integer, Integer> getTaxTypesPerInvoiceLineType() throws ServerArchipelException {
		if (taxTypesPerInvoiceLineType != null) {
			return taxTypesPerInvoiceLineType;
		}
		taxTypesPerInvoiceLineType = new HashMap<Integer, Integer>();
		InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
		ArrayList<InvoiceLineType> invoiceLineTypesForTG = utilityBean.retrieveInvoiceLineTypeForTurnoverGroups();
		
		for (InvoiceLineType invLineType : invoiceLineTypesForTG) {
			taxTypesPerInvoiceLineType.put(invLineType.getType(), invLineType.getTaxType());
		}
		
		return taxTypesPerInvoiceLineType;
	}

	public void setTaxTypesPerInvoiceLineType(
			Map<Integer, Integer> taxTypesPerInvoiceLineType) {
		this.taxTypesPerInvoiceLineType = taxTypesPerInvoiceLineType;
	}

	public HashSet<Date> getDeliveryDates() {
		return deliveryDates;
	}

	public void setDeliveryDates(HashSet<Date> deliveryDates) {
		this.deliveryDates = deliveryDates;
	}
	
	public InvoiceHeader getPreviousIH() {
		return previousIH;
	}

	public void setPreviousIH(InvoiceHeader previousIH) {
		this.previousIH = previousIH;
	}
	
	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}
	
	/**
	 * Creates the counter at 1 on first use and returns the current value without advancing; the
	 * customer reset leaves this counter running.
	 */
	public int getCrtTemporarDummyID() {
		if (crtTemporarDummyID == null) {
			crtTemporarDummyID = new AtomicInteger();
			crtTemporarDummyID.getAndIncrement();
		}
		return crtTemporarDummyID.get();
	}
	
	/**
	 * Returns the current ID and then advances: the first call yields 1, the next 2.
	 */
	public int getAndIncrementCrtTemporarDummyID(){
		if (this.crtTemporarDummyID == null){
			getCrtTemporarDummyID();
		}
		return this.crtTemporarDummyID.getAndIncrement();
	}
	
	public ArrayList<Date> getHelperDates() {
		return helperDates;
	}

	public void setHelperDates(ArrayList<Date> helperDates) {
		this.helperDates = helperDates;
	}
	
	public ArrayList<CustomerDownPayment> getCustomerDownPayments() {
		return customerDownPayments;
	}

	public void setCustomerDownPayments(
			ArrayList<CustomerDownPayment> customerDownPayments) {
		this.customerDownPayments = customerDownPayments;
	}
	
	/**
	 * Created on first access so callers can add lines without a null check.
	 */
	public ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentInvLines() {
		if (customerDownPaymentInvLines == null){
			customerDownPaymentInvLines = new ArrayList<CustomerDownPaymentInvLine>();
		}
		return customerDownPaymentInvLines;
	}

	public void setCustomerDownPaymentInvLines(
			ArrayList<CustomerDownPaymentInvLine> customerDownPaymentInvLines) {
		this.customerDownPaymentInvLines = customerDownPaymentInvLines;
	}
	
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	public int getRoundTotalAmntInvoice() {
		return roundTotalAmntInvoice;
	}

	public void setRoundTotalAmntInvoice(int roundTotalAmntInvoice) {
		this.roundTotalAmntInvoice = roundTotalAmntInvoice;
	}
	
	public boolean isRunGarbageCollector() {
		return runGarbageCollector;
	}

	public void setRunGarbageCollector(boolean runGarbageCollector) {
		this.runGarbageCollector = runGarbageCollector;
	}

	public void setVisitDates(ArrayList<Date> visitDates) {
		this.visitDates = visitDates;
	}

	public Hashtable getAllProcessingBUPerActivity() {
		return allProcessingBUPerActivity;
	}

	public void setAllProcessingBUPerActivity(
			Hashtable allProcessingBUPerActivity) {
		this.allProcessingBUPerActivity = allProcessingBUPerActivity;
	}
	
	public InvoiceHeader getFirstInvoiceCreated() {
		return firstInvoiceCreated;
	}

	public void setFirstInvoiceCreated(InvoiceHeader firstInvoiceCreated) {
		this.firstInvoiceCreated = firstInvoiceCreated;
	}
	
	/**
	 * Replaces the stored value with the distinct delivery dates that CustomerInvoice_UtillityBean
	 * computes from the given notes and the per-delivery-note charge setting.
	 */
	public void setDeliveryDatesNoCorrTickets(ArrayList<PackingNote> deliveryNotes, int ssSpcChargePerDelNot)
	{
		CustomerInvoice_UtillityBean utility = Main
		.getBean(CustomerInvoice_UtillityBean.class);
		deliveryDatesNoCorrTickets = utility.getDistinctDeliveryDatesNoCorrTickets(deliveryNotes , ssSpcChargePerDelNot);
	}

	


	public boolean isInvoiceCustomer() {
		return invoiceCustomer;
	}

	public void setInvoiceCustomer(boolean invoiceCustomer) {
		this.invoiceCustomer = invoiceCustomer;
	}
	
	public ArrayList getVisitDates() {
		return visitDates;
	}

	public Hashtable getAllInventoryCategory() {
		return allInventoryCategory;
	}

	public void setAllInventoryCategory(Hashtable allInventoryCategory) {
		this.allInventoryCategory = allInventoryCategory;
	}
	
	public void setDirectInvoiceAllServices(boolean directInvoiceAllServices) {
		this.directInvoiceAllServices = directInvoiceAllServices;
	}

	public boolean isDirectInvoiceAllServices() {
		return directInvoiceAllServices;
	}

	public HashSet getActivitiesNotInvoiced() {
		return activitiesNotInvoiced;
	}

	public void setActivitiesNotInvoiced(HashSet activitiesNotInvoiced) {
		this.activitiesNotInvoiced = activitiesNotInvoiced;
	}
	
	/**
	 * A ServerArchipelException is printed and null is returned; since the field stays null, the
	 * next call tries the retrieval again.
	 */
	public TurnoverGroup getTgCreditSqueeze() {
		if (tgCreditSqueeze == null)
		{
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			try {
				tgCreditSqueeze = utilityBean.getTgCreditSqueeze(session);
			} catch (ServerArchipelException e) {
				e.printStackTrace();
			}
			
		}
		return tgCreditSqueeze;
	}
	
	
	public boolean isCorrectionInvoice() {
		return correctionInvoice;
	}

	public void setCorrectionInvoice(boolean correctionInvoice) {
		this.correctionInvoice = correctionInvoice;
	}
	public boolean isSimulationJob() {
		return simulationJob;
	}

	public void setSimulationJob(boolean simulationJob) {
		this.simulationJob = simulationJob;
	}

	/**
	 * Created on first access, so callers can add created headers to the returned list directly.
	 */
	public ArrayList<InvoiceHeader> getInvoiceCreated() {
		if(invoiceCreated == null){
			invoiceCreated = new ArrayList<InvoiceHeader>();
		}
		
		return invoiceCreated;
	}

	public void setInvoiceCreated(ArrayList<InvoiceHeader> invoiceCreated) {
		this.invoiceCreated = invoiceCreated;
	}
	
	

}
