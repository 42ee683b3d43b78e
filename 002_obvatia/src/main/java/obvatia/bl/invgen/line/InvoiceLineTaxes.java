/*
 * Works out the taxes of an invoice in two stages: it first gives each invoice line a tax group,
 * then adds tax lines of invoice line type 18 to the header. The tax definition setting picks the
 * regime. "US" sums taxed amounts per tax type 1 to 3 and adds a state line plus city and county
 * lines. Any other value groups the lines per tax group and adds one line per group at that
 * group's rate. The tax line methods read the groups that the attach methods set, so the attach
 * step must run first. The invoiceLineType map and the suppression cache are instance state that
 * these methods share.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDTaxDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring build a new instance for each lookup, so the cached line type map
 * and the per-state suppression lists belong to one generator instance only.
 */
@Service @Scope("prototype")
public class InvoiceLineTaxes extends AbstractInvoiceLineGenerator {
	/**
	 * Data access objects that load the customer's state, its city and county tax authorities, and
	 * the tax groups whose state tax is suppressed.
	 */
	IPDStates pdStates;
	IPDCityCounty pdCityCounty;
	IPDTaxDefinition pdTaxDefinition;

	/**
	 * Cache from a States object to the list of tax groups whose state tax is suppressed. It is
	 * filled only by loadStatesTaxGroup, one fetch per state, and read by createTAXInvoiceLinesUS.
	 */
	protected Hashtable suppressTaxesPerStatePerTaxGroup = new Hashtable();

	/**
	 * Value of the tax definition setting that selects the US regime; every other non-null value
	 * takes the EU path.
	 */
	public static final String TAX_US = "US";

	/**
	 * Invoice line types keyed by integer. Several methods fill it lazily, and
	 * getTaxGroupPerInvoiceLineType overwrites it. Each tax line created here takes its type from
	 * key 18 of this map.
	 */
	Map<Integer, InvoiceLineType> invoiceLineType;
	/**
	 * Passes 18 and 0 to the superclass; 18 is the same key this class uses for the type of every
	 * tax line it creates.
	 */
	InvoiceLineTaxes(){ super(18, 0);}
	
	/**
	 * Direct line generation consists only of adding the tax lines for the header.
	 */
	@Override public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		addTaxGroupLines(invoiceHeader);
		
	}

	/**
	 * Checks the preconditions in turn, then sends the header to the US or EU variant.
	 */
	public void addTaxGroupLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		// Every tax line is built from line type 18, so nothing can be added when that type is not
		// defined.
		if (!isInvoiceLineTypeDefined(18))
			return;
		
		Customer customer = invoiceHeader.getCustomer();
		// A non-taxable customer gets no tax lines.
		if(!customer.isTaxable())
			return;

		// Refreshed here so that the variants below work with the current entity set's line types.
		invoiceLineType = invoiceEntities.getInvoiceLineTypes();

		String taxDefinition = settingsAndModules.getTaxDefinition();
		
		// With no tax definition, no tax lines are added. A null value would otherwise fall into
		// the EU branch.
		if (taxDefinition == null)
			return;
			
		if (TAX_US.equals(taxDefinition))
			addTaxGroupLinesUS(invoiceHeader);
		else 
			addTaxGroupLinesEU(invoiceHeader);

	}
	
	/**
	 * Sets or validates the tax group of each line against the groups allowed in the customer's
	 * state, sums the extended amounts per tax type, and then creates up to three lines per tax
	 * type 1 to 3: state, city and county. It returns early when there are no lines or the
	 * customer has no state.
	 */
	public void addTaxGroupLinesUS(InvoiceHeader invoiceHeader) throws ServerArchipelException {

		Customer customer = invoiceHeader.getCustomer();
		if((invoiceHeader.getInvoiceLines() == null) || (invoiceHeader.getInvoiceLines().size() == 0))
			return;
		
		if(customer.getStates() == null)
			return;

		// Case-insensitive match of the company short name against the AMM customer code; only
		// this enables the tax type 3 override further down.
		boolean isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
		if (invoiceLineType == null)
			invoiceLineType = invoiceEntities.getInvoiceLineTypes();
	
		// Allowed groups keyed by line type ID. Key 0 maps to null, so a line whose type ID is 0
		// finds no list, and every check below that needs a non-null list skips it.
		HashMap<Integer,ArrayList<TaxGroup>> allowedTaxGroupsPerLineType = new HashMap<Integer,ArrayList<TaxGroup>>();
		allowedTaxGroupsPerLineType.put(0, null);
		
		// Covers IDs 1 to 34 inclusive; a type ID outside that range also yields null from get,
		// with the same effect as key 0.
		for(int ilt = 1; ilt <= 34; ilt++) {
			allowedTaxGroupsPerLineType.put(ilt, pdTaxGroup.loadStatesTaxGroups(customer.getStates().getID(), ilt));
		}
		
		// Default group per line type, keyed by getType() and not by ID, with groups outside the
		// allowed list already replaced by null. The -1 customer ID is not read on the US path.
		HashMap<Integer,TaxGroup> taxGroupsPerLineType = getTaxGroupPerInvoiceLineType(custInvGen, allowedTaxGroupsPerLineType,-1L,customer.getCountry().getID(),isAMM);
		// Groups keyed by "type*subtype" for the customer's country; for example, type 5 with
		// subtype 2 is looked up as "5*2".
		Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
		
		if(customer.getStates() != null) 
			pdStates.loadInfo(customer.getStates());
		
		// Authority data is loaded before the loop because the tax lines below read the rates and
		// names of the state, city and county.
		if(customer.getCityTaxAuthority() != null) 
			pdCityCounty.load(customer.getCityTaxAuthority());
		
		if(customer.getCountyTaxAuthority() !=  null) 
			pdCityCounty.load(customer.getCountyTaxAuthority());
		
		// Indexed by tax type, so every line's tax type must lie in 0..3 or the array access
		// throws. Index 0 can accumulate, but no tax line is ever made for it.
		double amount[] = new double[4];
		double amountForState[] = new double[4];
		boolean createTaxLine[] = new boolean[4];
		boolean existsTaxGroupNotSuppressed[] = new boolean[4];
		for(int i = 0; i < 4; i++) {
			amount[i] = 0d;
			amountForState[i] = 0d;
			createTaxLine[i] = false;
			existsTaxGroupNotSuppressed[i] = false;
		}
		
		InvoiceLine invoiceLine;
		// Tax groups listed here still count toward the city and county base, but not toward the
		// state base.
		ArrayList suppressPerTaxGroup = invoiceEntities.getSuppressTaxesPerState(invoiceHeader.getCustomer().getStates());
		TaxGroup taxGroup;
		String key;
		for(Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			invoiceLine = (InvoiceLine) it.next();
			
			/*
			 * tax group not set at invoice generation
			 */
			if (invoiceLine.getTaxGroup() == null) {
				
				// A subtype-specific group wins only if the allowed list for the line's type ID
				// contains it; otherwise the per-type default below is used, and that default may
				// itself be null.
				if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0 ) {
					key = invoiceLine.getInvoiceLineType().getType()+"*"+invoiceLine.getInvoiceLineSubType();	
					taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
					
					if (taxGroup != null) {
						//only take it when it is allowed for the customer state
						if (allowedTaxGroupsPerLineType.get((int)(invoiceLine.getInvoiceLineType().getID())) != null && allowedTaxGroupsPerLineType.get((int)(invoiceLine.getInvoiceLineType().getID())).contains(taxGroup))
							invoiceLine.setTaxGroup(taxGroup);
					}
				}
				
				// Fallback by getType(); the value may be null when the state allows no default
				// group for this type.
				if ( invoiceLine.getTaxGroup() == null)
					invoiceLine.setTaxGroup(taxGroupsPerLineType.get(invoiceLine.getInvoiceLineType().getType()));		
			}
			else {
				/*
				 * we got it from the invoice line
				 */
				if(allowedTaxGroupsPerLineType.get((int)(invoiceLine.getInvoiceLineType().getID())) != null && !allowedTaxGroupsPerLineType.get((int)(invoiceLine.getInvoiceLineType().getID())).contains(invoiceLine.getTaxGroup()))
					invoiceLine.setTaxGroup(null);
			}
			
			// The tax type is copied from the line type before the optional override, so it
			// decides which amount bucket the line feeds.
			invoiceLine.setTaxType(invoiceLine.getInvoiceLineType().getTaxType());
			
			/*
			 * Alabama: some tax groups on some various line subtypes use tax type 3
			 */
			if (isAMM && 
				(invoiceLine.getInvoiceHeader().getCustomer() != null) &&
				(invoiceLine.getInvoiceHeader().getCustomer().getStates() != null) &&
				(invoiceLine.getInvoiceHeader().getCustomer().getStates().getCode().startsWith("AL")) &&
				(invoiceLine.getTaxGroup() != null) &&
				((invoiceLine.getTaxGroup().getCode().equals("05")) || (invoiceLine.getTaxGroup().getCode().equals("09")) || (invoiceLine.getTaxGroup().getCode().equals("11")) ) &&
				invoiceLine.getInvoiceLineType().getID() == 1L &&
				(invoiceLine.getInvoiceLineSubType() == 0L || invoiceLine.getInvoiceLineSubType() == 1L ||
					 invoiceLine.getInvoiceLineSubType() == 2L || invoiceLine.getInvoiceLineSubType() == 3L ||
					 invoiceLine.getInvoiceLineSubType() == 4L || invoiceLine.getInvoiceLineSubType() == 5L) ) {
				
				// Reached only for AMM, a customer state code starting with "AL", tax group code
				// 05, 09 or 11, line type ID 1 and subtype 0 to 5; such lines are summed under tax
				// type 3.
				invoiceLine.setTaxType(3);
			}
			
			// Only extended lines that have a tax group, and only when a taxable country exists,
			// are summed. Example: under tax type 1, 100 in group A and 50 in suppressed group B
			// give amount[1]=150 and amountForState[1]=100.
			if (invoiceLine.isExtend() && invoiceLine.getTaxGroup() != null && invoiceEntities.getTaxableCountry() != null) {
				
				amount[invoiceLine.getTaxType()] += invoiceLine.getAmount();
				if (!(suppressPerTaxGroup.contains(invoiceLine.getTaxGroup()))) {
					amountForState[invoiceLine.getTaxType()] += invoiceLine.getAmount();
				 	existsTaxGroupNotSuppressed[invoiceLine.getTaxType()] = true;
				}
				createTaxLine[invoiceLine.getTaxType()] = true;
			}
		}
		
		String taxText;
		double localPerc;
		InvoiceLineVarious invoiceLine1;
		String sName;
		
		// Runs only over tax types 1 to 3, and skips a type that no qualifying line touched.
		for (int taxType = 1; taxType <= 3; taxType++) {
			if (!createTaxLine[taxType])
				continue;
			
			taxText = "";
			switch (taxType) {
				case 1:
					taxText = "Tax";
				break;
				case 2:
					taxText = "Tax";
				break;
				case 3:
					taxText = "Tax";
				break;
			}
			
			// The state line is skipped when its base is zero, unless the zero lines setting asks
			// for zero-amount lines.
			if (amountForState[taxType] != 0 || settingsAndModules.isZeroLines())
			{
				// The state code serves as both line code and description prefix, so an empty code
				// triggers a reload of the state's data first.
				if ("".equals(customer.getStates().getCode())) 
				{
					pdStates.loadInfo(customer.getStates());
				}
				// Tax amount = round(stateBase * stateRate / 100, currency decimals); 100 at 6.5%
				// with 2 decimals gives 6.5. The rate shown is 0 when every group of this tax type
				// was suppressed. The boolean is true under the delivery-days US setting, and
				// otherwise it is whether the payment method equals 1.
				invoiceLine1 = createVariousInvoiceLine(invoiceLineType.get(Integer.valueOf(18)), invoiceHeader, customer.getStates().getCode(), customer.getStates().getCode() + " " + taxText, ABSUtil.round(amountForState[taxType] * customer.getStates().getActiveTaxRateValue(taxType,invoiceHeader.getInvoiceDate()) / 100d,invoiceHeader.getCurrency().getInvoiceAmountDecimals()), (existsTaxGroupNotSuppressed[taxType] ? customer.getStates().getActiveTaxRateValue(taxType,invoiceHeader.getInvoiceDate()) : 0), (settingsAndModules.isDeliveryDaysUS() ? true : customer.getPaymentMethod() == 1), null, null, null, 0d, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(),0.0,0.0);
				// The base is stored rounded to the currency's decimals.
				invoiceLine1.setOverAmount(ABSUtil.round(amountForState[taxType],invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				// Draws the next number from the shared counter in invoiceEntities, so tax lines
				// follow the lines already numbered.
				invoiceLine1.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				invoiceLine1.setTaxType(taxType);
			}
			
			// The city line is decided on its own, even when no state line was made. Its base is
			// amount[], suppressed groups included, and the product is not rounded here. The
			// business unit comes from the session, whereas the state line uses the invoice's.
			if (customer.getCityTaxAuthority() != null) 
			{
				localPerc = customer.getCityTaxAuthority().getActiveTaxRateValue(taxType,invoiceHeader.getInvoiceDate());
				if (localPerc != 0) 
				{
					invoiceLine1 = createVariousInvoiceLine(invoiceLineType.get(Integer.valueOf(18)), invoiceHeader, customer.getCityTaxAuthority().getTaxAuthorityCode(), customer.getCityTaxAuthority().getName() + " " + taxText, amount[taxType] * localPerc / 100d, localPerc, (settingsAndModules.isDeliveryDaysUS() ? true : customer.getPaymentMethod() == 1), null, null, null, 0d, null, null, session.getCurrentBusinessUnit().getID(),0.0,0.0);
					invoiceLine1.setOverAmount(ABSUtil.round(amount[taxType],invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					invoiceLine1.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
									
					invoiceLine1.setTaxType(taxType);
					// When the created line has no code, the first 11 characters of the authority
					// name become the code; "Riverside City" becomes "Riverside C".
					if (invoiceLine1.getCode() == null){
						sName = customer.getCityTaxAuthority().getName();
						if (sName != null && sName.length() > 0) {
							invoiceLine1.setCode(sName.substring(0,Math.min(sName.length(),11)));
						}
					}
				}
			} 
			// Same steps as the city line, using the county authority's rate and name.
			if (customer.getCountyTaxAuthority() != null) 
			{
				localPerc = customer.getCountyTaxAuthority().getActiveTaxRateValue(taxType,invoiceHeader.getInvoiceDate());
				if (localPerc != 0d) {
					invoiceLine1 = createVariousInvoiceLine(invoiceLineType.get(Integer.valueOf(18)), invoiceHeader, customer.getCountyTaxAuthority().getTaxAuthorityCode(), customer.getCountyTaxAuthority().getName() + " " + taxText, amount[taxType] * localPerc / 100d, localPerc, (settingsAndModules.isDeliveryDaysUS() ? true : customer.getPaymentMethod() == 1), null, null, null, 0d, null, null, session.getCurrentBusinessUnit().getID(),0.0,0.0);
					invoiceLine1.setOverAmount(ABSUtil.round(amount[taxType],invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					invoiceLine1.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
					invoiceLine1.setTaxType(taxType);
					if (invoiceLine1.getCode() == null){
						sName = customer.getCountyTaxAuthority().getName();
						if (sName != null && sName.length() > 0) {
							invoiceLine1.setCode(sName.substring(0,Math.min(sName.length(),11)));
						}					
					}
				}
			}
		}
	}	

	/**
	 * Assigns each line a tax group, groups the extended lines by that TaxGroup object, and adds
	 * one tax line per group at the group's rate. A group whose rate is zero gets no line.
	 */
	public void addTaxGroupLinesEU(InvoiceHeader invoiceHeader) throws ServerArchipelException {

		if((invoiceHeader.getInvoiceLines() == null) || (invoiceHeader.getInvoiceLines().size() == 0))
			return;

		if (invoiceLineType == null)
			invoiceLineType = invoiceEntities.getInvoiceLineTypes();

		Customer customer = invoiceHeader.getCustomer();

		// Per-type defaults that prefer a customer-specific group and otherwise fall back to the
		// taxable country's group.
		HashMap<Integer,TaxGroup> taxGroupsPerInvoiceLineType = getTaxGroupPerInvoiceLineType(custInvGen, null,customer.getID(),customer.getCountry().getID(),false);
		
		Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
		//group the invoice lines per tax group to see what tax group lines to add to the invoice
		Hashtable invLinesTaxed = new Hashtable();
		TaxGroup taxGroup;

		InvoiceLine invoiceLine;
		for(Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			invoiceLine = (InvoiceLine) it.next();
			
			/*
			 * tax group not set at invoice generation
			 */
			taxGroup = invoiceLine.getTaxGroup();
			// Order of precedence: the group already on the line, then the "type*subtype" entry,
			// then the per-type default. Unlike the US path, no allowed-list check is made.
			if (taxGroup == null) {
				
				if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0 ) {
					String key = invoiceLine.getInvoiceLineType().getType()+"*"+invoiceLine.getInvoiceLineSubType();	
					taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
				}
				
				if ( taxGroup == null)
					taxGroup = taxGroupsPerInvoiceLineType.get(invoiceLine.getInvoiceLineType().getType());		
			}
			// Written back even when unchanged, so a line can end up with a null group.
			invoiceLine.setTaxGroup(taxGroup);
			
			// The Hashtable key is the TaxGroup object itself, so two lines share an entry only
			// when their groups are equal under TaxGroup's equals and hashCode.
			if (taxGroup != null && invoiceLine.isExtend()) {		
				ArrayList invLines= (ArrayList) invLinesTaxed.get(taxGroup);
				if (invLines == null){
					invLines = new ArrayList();
					invLines.add(invoiceLine);
					invLinesTaxed.put(taxGroup,invLines);
				}
				else {
					invLines.add(invoiceLine);	
				}
			}
		}

		//one tax line per tax group over the summed amount of its invoice lines
		InvoiceLine invoiceLineTmp;
		ArrayList invLines;
		double factor;
		TaxGroup foundTaxGroup;
		InvoiceLineVarious invoiceLine1;

		double overAmount;
		// Hashtable enumeration order is not defined, so the order of line numbers across groups
		// is not fixed.
		for(Enumeration enumIter = invLinesTaxed.keys();enumIter.hasMoreElements();){
			taxGroup = (TaxGroup)enumIter.nextElement();

			invLines = (ArrayList) invLinesTaxed.get(taxGroup);
			overAmount = 0d;
			if (invLines != null){
				for(Iterator itl = invLines.iterator(); itl.hasNext();) {
					invoiceLineTmp = (InvoiceLine) itl.next();
					overAmount = overAmount + invoiceLineTmp.getAmount();
				}
			}

			// The rate is looked up again by code and the customer's country; if the code is
			// unknown there, the whole generation fails with an exception.
			foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup.getCode(), invoiceHeader.getCustomer().getCountry().getID());
			if (foundTaxGroup == null)
				throw new ServerArchipelException("Tax group " + taxGroup.getCode() + " " + "not defined", "Tax group " + taxGroup.getCode() + " " + "not defined");

			// Uses the rate active on the invoice end date. Example: a base of 200 at 21% with 2
			// decimals gives a tax line of 42.0 over a base of 200.0.
			factor = foundTaxGroup.getActiveTaxRate(invoiceHeader.getEndDate());
			
			if (factor != 0d){
				invoiceLine1 = createVariousInvoiceLine(invoiceLineType.get(Integer.valueOf(18)), invoiceHeader, taxGroup.getCode(), taxGroup.getDescription(), ABSUtil.round((overAmount *factor) / 100,invoiceHeader.getCurrency().getInvoiceAmountDecimals()), factor,  (settingsAndModules.isDeliveryDaysUS() ? true : customer.getPaymentMethod() == 1), null, null, null, 0d, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(), 0.0,0.0);
				invoiceLine1.setOverAmount(ABSUtil.round(overAmount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				invoiceLine1.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			}

		}
		taxGroupsPerInvoiceLineType = null;

	}

	/**
	 * Builds a map from the line type's getType() value to its default tax group, and as a side
	 * effect replaces the invoiceLineType field with the generator's line types. The tax
	 * definition must be non-null, since it is dereferenced directly. When several line types
	 * share one getType() value, the last one iterated wins, and HashMap value order is undefined.
	 */
	public HashMap<Integer,TaxGroup> getTaxGroupPerInvoiceLineType(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,HashMap<Integer,ArrayList<TaxGroup>> allowedTaxGroups,long customerID,long customerCountryID, boolean onlyCustomerTax) throws ServerArchipelException { 
		
		HashMap<Integer,TaxGroup> taxGroupsPerInvoiceLineType = new HashMap<Integer,TaxGroup>();
		invoiceLineType = customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes();
		ArrayList<InvoiceLineType> invoiceLineTypeList = new ArrayList<InvoiceLineType>(invoiceLineType.values());
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		Country taxableCountry = customerInvoiceGenerator.getInvoiceEntities().getTaxableCountry();
		TaxGroup tg = null;
		
		// On the US path, only line types with a non-zero tax type get an entry, and only when an
		// allowed list map is given. The country is customerCountryID unless that is -1, in which
		// case the taxable country is used.
		if (taxDefinition.equals(TAX_US) ) {
			for(InvoiceLineType ilt : invoiceLineTypeList) {
				if (ilt != null && ilt.getTaxType() != 0 && allowedTaxGroups != null) {
					tg = pdTaxGroup.getRelatedTaxGroup(4, ilt.getID(), customerCountryID != -1 ? customerCountryID : taxableCountry.getID());
					taxGroupsPerInvoiceLineType.put(ilt.getType(), tg);
					
					// A default group not found in the allowed list for the type's ID is stored as
					// null; a type ID with no allowed list also ends up null.
					if (allowedTaxGroups.get((int)ilt.getID()) != null && allowedTaxGroups.get((int)ilt.getID()).contains(taxGroupsPerInvoiceLineType.get(ilt.getType())))
						continue;
					
					taxGroupsPerInvoiceLineType.put(ilt.getType(),null);
				}
			}
		} else {
			for(InvoiceLineType ilt : invoiceLineTypeList) {
				if (ilt != null) {
					// Every non-null type is resolved through getApplicableTaxGroup with 4, tax
					// type 0 and no date. Without a taxable country, -1 is passed, so only a
					// customer-specific group can be found.
					tg = getApplicableTaxGroup(customerInvoiceGenerator,4, ilt.getID(), taxableCountry != null ? taxableCountry.getID() : -1L, customerID, 0,null,onlyCustomerTax);
					taxGroupsPerInvoiceLineType.put(ilt.getType(), tg);
				}
			}
		}
		return taxGroupsPerInvoiceLineType;
	}
	
	/**
	 * Resolves a group for a parent ID, where the first argument selects the kind of lookup.
	 */
	public TaxGroup getApplicableTaxGroup(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,int type, long parentID, long taxableCountryID, long customerID,int taxType,Date endDate, boolean onlyCustomerTax) throws ServerArchipelException {
		TaxGroup custTaxGroup;
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		
		// The customer-specific lookup is tried only outside the US regime and only for a positive
		// customer ID. A customer-specific group found there wins. With onlyCustomerTax set, that
		// result is returned even when null, and the country fallback is skipped.
		if (!taxDefinition.equals(TAX_US) && customerID > 0 )  {
			//check if exists a customer specific tax
			custTaxGroup = pdTaxGroup.getRelatedTaxGroupPerCustomer(type, parentID, customerID, taxType,endDate);
			if (custTaxGroup != null || onlyCustomerTax){
				return custTaxGroup;
			}
		}

		// Country-level fallback; a country ID of zero or below returns null.
		if (taxableCountryID > 0 ) {
			return pdTaxGroup.getRelatedTaxGroup(type, parentID, taxableCountryID);
		}
		return null;
	}
	
	/**
	 * Assigns tax groups for the EU regime by the kind of line: product lines take a product
	 * group, preferring the customer-specific one; weighing lines take a weighing category group;
	 * some types keep their own group; all others take line-type defaults. It does nothing for a
	 * non-taxable customer, when there is no taxable country, or when there are no lines.
	 */
	public void attachTaxesToInvoiceLinesEU(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {

		if(!invoiceHeader.getCustomer().isTaxable())
			return;

		Country taxableCountry = invoiceEntities.getTaxableCountry();

		if (taxableCountry == null)
			return;

		if((invoiceHeader.getInvoiceLines() == null) || (invoiceHeader.getInvoiceLines().size() == 0))
			return;

		// Country-level defaults only: the -1 customer ID skips the customer-specific step.
		HashMap<Integer, TaxGroup> taxGroupsPerLineType = getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, null,-1,0,false);
		// Customer-specific defaults only: onlyCustomerTax makes each entry null when the customer
		// has no group of its own for that type.
		HashMap<Integer, TaxGroup> taxGroupsOnCustPerInvoiceType = getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, null,invoiceHeader.getCustomer().getID(),-1,true);
		Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
		
		TaxGroup taxGroup;
		InvoiceLineProduct invoiceLineProduct;
		
		InvoiceLine invoiceLine;
		for(Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			invoiceLine = (InvoiceLine) it.next();
			taxGroup = null;
			
			// Lines without a type are left untouched.
			if (invoiceLine.getInvoiceLineType() == null)
				continue;
			
			// Treated as product lines: type ID 1 or 2, or getType() 7, 8, 22, 26 or 30, or type 5
			// with a subtype other than 5. Such lines must be InvoiceLineProduct instances, or the
			// cast below throws.
			if (invoiceLine.getInvoiceLineType().getID() == 1L || invoiceLine.getInvoiceLineType().getID() == 2L ||
			    invoiceLine.getInvoiceLineType().getType() == 7 || invoiceLine.getInvoiceLineType().getType() == 8 ||
			    (invoiceLine.getInvoiceLineType().getType() == 5 && invoiceLine.getInvoiceLineSubType() != 5L) ||
			    invoiceLine.getInvoiceLineType().getType() == 22 || invoiceLine.getInvoiceLineType().getType() == 26 ||
			    invoiceLine.getInvoiceLineType().getType() == 30) {

				//tax group of the product, customer specific first
				invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				
				if(invoiceLineProduct.getProduct() != null) {
					// The tax type for the customer-specific lookup comes from the line type ID
					// and subtype; no end date is passed.
					int taxType = getTaxTypeForCustomerSpecificTax(invoiceLine.getInvoiceLineType().getID(),invoiceLine.getInvoiceLineSubType());
					taxGroup = getApplicableTaxGroup(customerInvoiceGenerator, 2,invoiceLineProduct.getProduct().getID(), taxableCountry.getID(), invoiceHeader.getCustomer().getID(),taxType,null);
				}
			} else if(invoiceLine.getInvoiceLineType().getType() == 4 ||
					invoiceLine.getInvoiceLineType().getType() == 3) {
				
				//tax group of the weighing category
				invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				// The weighing category must be non-null. The lookup uses tax type 0 and the
				// invoice end date.
				taxGroup = getApplicableTaxGroup(customerInvoiceGenerator, 3, invoiceLineProduct.getWeighingCategory().getID(), taxableCountry.getID(), invoiceHeader.getCustomer().getID(),0,invoiceHeader.getEndDate());
			} else if (invoiceLine.getInvoiceLineType().getType() == 5 && invoiceLine.getInvoiceLineSubType() == 5L) {
				// Type 5 with subtype 5 keeps the group it already carries, as do types 16 and 15
				// below.
				taxGroup = invoiceLine.getTaxGroup();
			} else if (invoiceLine.getInvoiceLineType().getType() == 16) {
				taxGroup = invoiceLine.getTaxGroup();
			} else if (invoiceLine.getInvoiceLineType().getType() == 15) {
				taxGroup = invoiceLine.getTaxGroup();
			} else {
				// Precedence for all other types: the customer-specific default, then the
				// "type*subtype" entry, then the country default.
				taxGroup = taxGroupsOnCustPerInvoiceType.get(invoiceLine.getInvoiceLineType().getType());
				
				if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0 ) {
					String key = invoiceLine.getInvoiceLineType().getType()+"*"+invoiceLine.getInvoiceLineSubType();	
					taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
				}
				
				if ( taxGroup == null)
					taxGroup = taxGroupsPerLineType.get(invoiceLine.getInvoiceLineType().getType());
			}
			
			/*
			 * tax group not set at invoice generation
			 */
			if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0 ) {
				// A shared fallback for every branch that left the group null, such as a product
				// line with no product or no product group.
				String key = invoiceLine.getInvoiceLineType().getType()+"*"+invoiceLine.getInvoiceLineSubType();	
				taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
			}
			
			if ( taxGroup == null)
				taxGroup = taxGroupsPerLineType.get(invoiceLine.getInvoiceLineType().getType());		
			
			// Overwrites whatever group the line had, and can set null.
			invoiceLine.setTaxGroup(taxGroup);
		}
		taxGroupsPerLineType = null;
	}
	
	/**
	 * Maps a line type ID and subtype to the tax type used for customer-specific lookups.
	 * Examples: ID 2 with subtype 15 gives 5, ID 2 with any other subtype gives 2, IDs 7, 8 and 9
	 * give 3, ID 5 gives 4, and any unlisted ID gives 0. It takes IDs, so a line admitted above by
	 * getType() alone may map to 0.
	 */
	public static int getTaxTypeForCustomerSpecificTax(long invoiceLineTypeID, long invoiceLineSubtype) {
		if (invoiceLineTypeID == 1L || 
		   	invoiceLineTypeID == 22L || 
		   	invoiceLineTypeID == 11L ||
		   	invoiceLineTypeID == 30L) {
			return 1;
		} else if (invoiceLineTypeID == 2L) {
			if (invoiceLineSubtype == 15L)
				return 5;
			return 2;
		} else if (invoiceLineTypeID == 7L ||    
				   invoiceLineTypeID == 8L ||
				   invoiceLineTypeID == 9L ) {
			return 3;
		} else if (invoiceLineTypeID == 5L) {
			return 4;
		}
		return 0;
	}
	
	/**
	 * The same lookup with onlyCustomerTax false, so a missing customer-specific group falls back
	 * to the country group.
	 */
	public TaxGroup getApplicableTaxGroup(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,int type, long parentID, long taxableCountryID, long customerID,int taxType,Date endDate) throws ServerArchipelException {
		return getApplicableTaxGroup(customerInvoiceGenerator,type,parentID,taxableCountryID,customerID,taxType,endDate,false);
	}

	/**
	 * "US" goes to the variant without the SC suffix; every other value, null included, goes to
	 * the EU variant.
	 */
	public void attachTaxesToInvoiceLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		if (TAX_US.equals(taxDefinition)) {
			attachTaxesToInvoiceLinesUS_NO_SC(customerInvoiceGenerator,invoiceHeader,invoiceEntities);
		} else 
			attachTaxesToInvoiceLinesEU(customerInvoiceGenerator,invoiceHeader,invoiceEntities);
	}
	
	/**
	 * Assigns tax groups for the US regime, using country-level product and weighing category
	 * groups with no customer-specific step. Each group is then checked against the groups allowed
	 * in the customer's state. Every line must have a line type, as it is dereferenced without a
	 * check.
	 */
	protected void attachTaxesToInvoiceLinesUS_NO_SC(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {

		if(!invoiceHeader.getCustomer().isTaxable())
			return;

		if((invoiceHeader.getInvoiceLines() == null) || (invoiceHeader.getInvoiceLines().size() == 0))
			return;

		if(invoiceHeader.getCustomer().getStates() == null)
			return;

		Country taxableCountry = invoiceEntities.getTaxableCountry();
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		
		if (taxableCountry == null)
			return;
		
		if (taxDefinition == null)
			return;
				
		// Uses loadInfo for the city and county authorities, whereas the tax line creators use
		// load.
		if(invoiceHeader.getCustomer().getStates() != null) 
			pdStates.loadInfo(invoiceHeader.getCustomer().getStates());
		
		if(invoiceHeader.getCustomer().getCityTaxAuthority() != null) 
			pdCityCounty.loadInfo(invoiceHeader.getCustomer().getCityTaxAuthority());
		
		if(invoiceHeader.getCustomer().getCountyTaxAuthority() !=  null) 
			pdCityCounty.loadInfo(invoiceHeader.getCustomer().getCountyTaxAuthority());
		
		// Allowed groups for type IDs 1 to 34; key 0 and every ID outside that range have no list.
		HashMap<Integer,ArrayList<TaxGroup>> allowedTaxGroups = new HashMap<Integer,ArrayList<TaxGroup>>();
		allowedTaxGroups.put(0, null);
		for(int ilt = 1;ilt <= 34;ilt++)
			allowedTaxGroups.put(ilt, pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(),ilt));
		
		HashMap<Integer, TaxGroup> taxGroupsPerInvoiceType = getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, allowedTaxGroups,-1L,invoiceHeader.getCustomer().getCountry().getID(),false);
		InvoiceLine invoiceLine;
		TaxGroup taxGroup;
		InvoiceLineProduct invoiceLineProduct;
		
		for(Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			invoiceLine = (InvoiceLine) it.next();
			taxGroup = null;
			
			// The product set here differs from the EU one: it tests ID 22 rather than type 22,
			// and leaves out type 30.
			if (invoiceLine.getInvoiceLineType().getID() == 1L || invoiceLine.getInvoiceLineType().getID() == 2L ||
			    invoiceLine.getInvoiceLineType().getType() == 7 || invoiceLine.getInvoiceLineType().getType() == 8 ||
			    (invoiceLine.getInvoiceLineType().getType() == 5 && invoiceLine.getInvoiceLineSubType() != 5L) ||
			    invoiceLine.getInvoiceLineType().getID() == 22L || invoiceLine.getInvoiceLineType().getType() == 26) {

				//tax group of the product
				invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				if(invoiceLineProduct.getProduct() != null)
					taxGroup = pdTaxGroup.getRelatedTaxGroup(2, invoiceLineProduct.getProduct().getID(), taxableCountry.getID());

			 } else if(invoiceLine.getInvoiceLineType().getType() == 4 ||
					invoiceLine.getInvoiceLineType().getType() == 3) {
				
				//tax group of the weighing category
				invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
				taxGroup = pdTaxGroup.getRelatedTaxGroup(3,invoiceLineProduct.getWeighingCategory().getID(), taxableCountry.getID());
			} else if (invoiceLine.getInvoiceLineType().getType() == 5 && invoiceLine.getInvoiceLineSubType() == 5L) {
				taxGroup = invoiceLine.getTaxGroup();
			} else if (invoiceLine.getInvoiceLineType().getType() == 16) {
				taxGroup = invoiceLine.getTaxGroup();
			} else if (invoiceLine.getInvoiceLineType().getType() == 15) {
				taxGroup = invoiceLine.getTaxGroup();
			}
			
			// The default is already filtered by the allowed list, so it needs no check here.
			if (taxGroup == null) {
				invoiceLine.setTaxGroup(taxGroupsPerInvoiceType.get(invoiceLine.getInvoiceLineType().getType()));
			}
			else {
				//check if the taxgroup of the invoiceline is allowed for the customer state
				if(allowedTaxGroups.get((int)invoiceLine.getInvoiceLineType().getID()) != null && allowedTaxGroups.get((int)invoiceLine.getInvoiceLineType().getID()).contains(taxGroup)) {
					invoiceLine.setTaxGroup(taxGroup);
				} else {
					invoiceLine.setTaxGroup(null);
				}
			}
		}
	}

	/**
	 * Revalidates only lines of type 16 against the groups allowed in the customer's state; every
	 * other line keeps its group. The guards match those of the variant without the SC suffix.
	 */
	public void attachTaxesToInvoiceLinesUS_SC(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if(!invoiceHeader.getCustomer().isTaxable())
			return;
		
		if((invoiceHeader.getInvoiceLines() == null) || (invoiceHeader.getInvoiceLines().size() == 0))
			return;
		
		if(invoiceHeader.getCustomer().getStates() == null)
			return;
		
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		Country taxableCountry = customerInvoiceGenerator.getInvoiceEntities().getTaxableCountry();
		
		if (taxableCountry == null)
			return;
		
		if (taxDefinition == null)
			return;
				
		HashMap<Integer,ArrayList<TaxGroup>> allowedTaxGroups = new HashMap<Integer,ArrayList<TaxGroup>>();
		allowedTaxGroups.put(0, null);
		for(int ilt = 1;ilt <= 34;ilt++)
			allowedTaxGroups.put(ilt, pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(),ilt));
		
		HashMap<Integer, TaxGroup> taxGroups = getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, allowedTaxGroups,-1L,invoiceHeader.getCustomer().getCountry().getID(),false);

		TaxGroup taxGroup;
		InvoiceLine invoiceLine;
		for(Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			invoiceLine = (InvoiceLine) it.next();
			taxGroup = null;
			
			// A type 16 line without a group takes the per-type default; a line with a group keeps
			// it only if the allowed list for its type ID contains it.
			if (invoiceLine.getInvoiceLineType().getType() == 16) {
				taxGroup = invoiceLine.getTaxGroup();
				if(taxGroup == null)
					invoiceLine.setTaxGroup(taxGroups.get(invoiceLine.getInvoiceLineType().getType()));
				else {
					//check if the taxgroup of the invoiceline is allowed for the customer state
					if(allowedTaxGroups.get((int)invoiceLine.getInvoiceLineType().getID()) != null && allowedTaxGroups.get((int)invoiceLine.getInvoiceLineType().getID()).contains(taxGroup)) {
						invoiceLine.setTaxGroup(taxGroup);
					} else {
						invoiceLine.setTaxGroup(null);
					}
				}
			}
		}
	}

	/* Sums the amounts of the given invoice lines (all tax types) and collects their
	 * cost center report lines, cost center invoice lines and activities.
	 * Return total amount (all tax types)
	 */
	public double processTaxOrChargedInvLines(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,ArrayList invoiceLines,ArrayList costCenterReportLines,ArrayList costCenterInvoiceLines,ArrayList invoiceLineActivitiesPerProcBU,boolean showDebugInfo) {
		
		// A null or empty list returns 0 and leaves all three output lists unchanged.
		if (invoiceLines == null || invoiceLines.size() == 0)
			return 0;
		
		// The process beans are fetched through Main on every call.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		
		double amount = 0d;
		InvoiceLine invoiceLine;
		CostCenterReport ccr;
		CostCenterInvoiceLine cci;
		InvoiceLineActivity ila;
		for(Iterator it = invoiceLines.iterator(); it.hasNext();) {
			invoiceLine = (InvoiceLine) it.next();

			if (showDebugInfo )
				customerInvoiceGenerator.write_debugMessage(6, "InvLineType=" + invoiceLine.getInvoiceLineType().getType() + ", CODE=" + invoiceLine.getCode() + ", tax=" +(invoiceLine.getTaxGroup() != null ? invoiceLine.getTaxGroup().getCode() : " ")  + ", amt=" +  invoiceLine.getAmount() + ", qty=" + invoiceLine.getBilledQty()); 

			
			// Amounts of every tax type are summed without rounding.
			amount += invoiceLine.getAmount();
			/*
			 * CCRLINES
			 */
			ArrayList ccRLines = invoiceLine.getAllCostCenterReportLines();
			
			if(ccRLines != null && ccRLines.size() != 0) {
				for(Iterator itCCRLines = ccRLines.iterator(); itCCRLines.hasNext();) {	
					ccr = (CostCenterReport) itCCRLines.next();
					// Each cost center report line is passed to insertOrUpdateCostCenterReport
					// along with the caller's list and its cost center, year, week and amount.
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, ccr.getCostCenter(), ccr.getYear(), ccr.getWeek(), ccr.getAmount());
					
					// Activities come from the report lines only when the line's activity list is
					// null. The processing business unit is used when it is set with a positive
					// ID, otherwise the customer's default one, and the cost center is null. A
					// non-null but empty activity list therefore adds no activities at all.
					if ( invoiceLine.getAllInvoiceLineActivities() == null ) {
						ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, 
								invoiceLine.getProcessingBusinessUnit() != null && invoiceLine.getProcessingBusinessUnit().getID() > 0 ?  invoiceLine.getProcessingBusinessUnit(): invoiceLine.getInvoiceHeader().getCustomer().getDefaultBU(), 
								null, ccr.getYear(), ccr.getWeek(), ccr.getQuantity(), ccr.getAmount());	
					}
				}
			}
			
			/*
			 * CCILINES
			 */
			ArrayList ccILines = invoiceLine.getAllCostCenterInvoiceLines();
			if(ccILines != null && ccILines.size() != 0) {
				for(Iterator itCCILines = ccILines.iterator(); itCCILines.hasNext();) {	
					cci = (CostCenterInvoiceLine) itCCILines.next();
					// Cost center invoice lines are passed on by cost center and amount.
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cci.getCostCenter(), cci.getAmount());
				}
			}
			
			/*
			 * INVOICE LINE ACTIVITIES
			 */
			ArrayList ilaLines = invoiceLine.getAllInvoiceLineActivities();
			
			if(ilaLines != null && ilaLines.size() != 0) {
				for(Iterator itILA = ilaLines.iterator(); itILA.hasNext();) {	
					ila = (InvoiceLineActivity) itILA.next();
					// Activity lines already on the invoice line are passed on with their own
					// business unit, cost center, year, week, quantity and amount.
					ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, 
							ila.getProcessingBusinessUnit(), ila.getCostCenter(), 
							ila.getYear(), ila.getWeek(), ila.getBilledQty(), ila.getAmount());	
				}
			}
			
		}
		return amount;
		
	}
	
	/**
	 * Same dispatch as attachTaxesToInvoiceLines: "US" goes to the US variant, every other value
	 * to the EU variant.
	 */
	public void createTAXInvoiceLines(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,InvoiceHeader invoiceHeader) throws ServerArchipelException {
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		if (TAX_US.equals(taxDefinition)) { 
			createTAXInvoiceLinesUS(customerInvoiceGenerator,invoiceHeader);
		} else {
			createTAXInvoiceLinesEU(customerInvoiceGenerator,invoiceHeader);
		}
	}
	
	/**
	 * Creates US tax lines and gives each one cost center report and invoice lines derived from
	 * the taxed lines. The amounts are bucketed by the line type's tax type, not by the line's
	 * own, so the tax type 3 override from addTaxGroupLinesUS has no effect here. It returns early
	 * when no line type carries a tax type above 0.
	 */
	private void createTAXInvoiceLinesUS(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,InvoiceHeader invoiceHeader) throws ServerArchipelException {
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		if (invoiceLineType == null)
			invoiceLineType = invoiceEntities.getInvoiceLineTypes();
		
		if(!invoiceHeader.getCustomer().isTaxable())
			return;
		
		if((invoiceHeader.getInvoiceLines() == null) || (invoiceHeader.getInvoiceLines().size() == 0))
			return;
		
		if(invoiceHeader.getCustomer().getStates() == null)
			return;
		
		Country taxableCountry = invoiceEntities.getTaxableCountry();
		
		if(taxableCountry == null)
			return;
		
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		if(taxDefinition == null)
			return;
		
		if (!existLinesTaxable(invoiceHeader.getInvoiceLines()))
			return;
			
		// amountForState is not reset in the loop, but Java initializes new double arrays to 0.
		double amount[] = new double[4];
		double amountForState[] = new double[4];

		ArrayList[] ccReportLines = new ArrayList[4];
		ArrayList[] ccInvoiceLines = new ArrayList[4];
		for(int i = 0; i < 4; i++)
		{
			amount[i] = 0.0d;
			ccReportLines[i] = new ArrayList();
			ccInvoiceLines[i] = new ArrayList();
		}
		
		// Fills the suppression cache for the state on first use, so the get below finds the list.
		loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());
		ArrayList suppressPerTaxGroup = (ArrayList) suppressTaxesPerStatePerTaxGroup.get(invoiceHeader.getCustomer().getStates());
		InvoiceLine invoiceLine;
		for(Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			invoiceLine = (InvoiceLine) it.next();
			if (invoiceLine.isExtend() && invoiceLine.getTaxGroup() != null) {
				amount[invoiceLine.getInvoiceLineType().getTaxType()] += invoiceLine.getAmount();
				
				if (!(suppressPerTaxGroup.contains(invoiceLine.getTaxGroup())))
					amountForState[invoiceLine.getInvoiceLineType().getTaxType()] += invoiceLine.getAmount();
				
				// Cost center lines are loaded from the database by line ID only when absent, and
				// kept on the line for later use.
				if (invoiceLine.getAllCostCenterReportLines() == null)
					invoiceLine.setAllCostCenterReportLines(pdInvoiceLine.getCostCenterReportLines(invoiceLine.getID()));
				
				for(Iterator itCCLines = invoiceLine.getAllCostCenterReportLines().iterator(); itCCLines.hasNext();) {
					CostCenterReport ccR = (CostCenterReport) itCCLines.next();
					// Merged into the list for this line's tax type, suppressed groups included.
					ccrp.insertOrUpdateCostCenterReport(ccReportLines[invoiceLine.getInvoiceLineType().getTaxType()],ccR.getCostCenter(), ccR.getYear(),ccR.getWeek(),ccR.getAmount());
				}
				if (invoiceLine.getAllCostCenterInvoiceLines() == null)
					invoiceLine.setAllCostCenterInvoiceLines(pdInvoiceLine.getCostCenterInvoiceLines(invoiceLine.getID()));
				
				for(Iterator itCCILines = invoiceLine.getAllCostCenterInvoiceLines().iterator(); itCCILines.hasNext();) {
					CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine) itCCILines.next();
					ccil.insertOrUpdateCostCenterInvoice(ccInvoiceLines[invoiceLine.getInvoiceLineType().getTaxType()], ccIL.getCostCenter(),ccIL.getAmount());
                }
			}
		}
		// The state cannot be null here because of the earlier guard, so in practice this reload
		// runs when the city or county authority is missing. All three are then replaced by
		// freshly loaded values.
		if(invoiceHeader.getCustomer().getStates() == null || invoiceHeader.getCustomer().getCityTaxAuthority() == null || invoiceHeader.getCustomer().getCountyTaxAuthority() == null)
		{
			Customer custAux = new Customer(invoiceHeader.getCustomer().getID());
			pdCustomer.loadCustomerInfoForInvoice(custAux);
			invoiceHeader.getCustomer().setStates(custAux.getStates());
			invoiceHeader.getCustomer().setCityTaxAuthority(custAux.getCityTaxAuthority());
			invoiceHeader.getCustomer().setCountyTaxAuthority(custAux.getCountyTaxAuthority());
		}
		
		// Full load of the state and authorities before their rates are read below.
		if(invoiceHeader.getCustomer().getStates() != null) 
			pdStates.load(invoiceHeader.getCustomer().getStates());
		
		if(invoiceHeader.getCustomer().getCityTaxAuthority() != null) 
			pdCityCounty.load(invoiceHeader.getCustomer().getCityTaxAuthority());
		
		if(invoiceHeader.getCustomer().getCountyTaxAuthority() !=  null) 
			pdCityCounty.load(invoiceHeader.getCustomer().getCountyTaxAuthority());
	
		// Zero-amount tax lines are made unless the system setting equals 3.
		boolean zeroLines = (custInvGen.getSettingOrModule().getIntSystemSetting("ZEROAMOUNTINVOICELINES") != 3);
	
		for (int taxType = 1; taxType <= 3; taxType++) {
			// The description text comes from the resource bundle key "Tax1".
			String taxText = res.getString("Tax1");
			InvoiceLineVarious invoiceLine1;
			double taxRate;
			double localPerc;
			//rounding amounts or not
			int roundTotalAmntInvoice = custInvGen.getSettingOrModule().getIntSystemSetting("ROUNDTOTALINVOICEAMNT");
			// Example: a base of 1234.56 at 7.25% gives 89.5056, which becomes 89.51 with 2
			// decimals, or 90 when the setting is 3.
			if (amountForState[taxType] != 0 || zeroLines){
				taxRate = invoiceHeader.getCustomer().getStates().getActiveTaxRateValue(taxType,invoiceHeader.getInvoiceDate());
				double amountInvoiceLine = amountForState[taxType] * taxRate /100d;
				
				if (roundTotalAmntInvoice == 3)
					amountInvoiceLine = ABSUtil.round(amountInvoiceLine,0);
				else 
					amountInvoiceLine = ABSUtil.round(amountInvoiceLine,invoiceHeader.getCurrency().getInvoiceAmountDecimals());
				
				// The over amount stays unrounded, unlike in addTaxGroupLinesUS; the billed
				// quantity is 0 and the line is marked extended.
				invoiceLine1 = createVariousInvoiceLine(invoiceLineType.get(Integer.valueOf(18)), invoiceHeader, invoiceHeader.getCustomer().getStates().getCode(), invoiceHeader.getCustomer().getStates().getCode() + " " + taxText, amountInvoiceLine, taxRate, false,null,null,null,0d,null,null, invoiceHeader.getInvoiceBusinessUnit().getID(),0.0,0.0);
				invoiceLine1.setOverAmount(amountForState[taxType]);
				
				invoiceLine1.setBilledQty(0);
				invoiceLine1.setExtend(true);
								
				invoiceLine1.setTaxType(taxType);
				
				// The per-type cost center lines are processed with the state rate as a fraction,
				// at two more decimals than the currency; with 2 decimals that is 4.
				ccrp.processCostCenterReport(ccReportLines[taxType], taxRate / 100,0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						roundTotalAmntInvoice == 3,1,false,(roundTotalAmntInvoice == 3));
				
				ccil.processCostCenterInvoice(ccInvoiceLines[taxType], taxRate / 100, 0,invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1,roundTotalAmntInvoice == 3);
				
				// The state line takes the per-type lists themselves, while the city and county
				// lines below work on copies, so each local line's lists are processed apart from
				// these.
				invoiceLine1.setAllCostCenterReportLines(ccReportLines[taxType]);
				invoiceLine1.setAllCostCenterInvoiceLines(ccInvoiceLines[taxType]);
			}
	
			// Local lines are considered when the full base is non-zero, when zero lines are
			// allowed, or when the document type is 4 or 5.
			if(amount[taxType] != 0 || zeroLines || invoiceHeader.getDocumentType() == 4 || invoiceHeader.getDocumentType() == 5) 
			{
				if(invoiceHeader.getCustomer().getCityTaxAuthority() != null){
					localPerc = invoiceHeader.getCustomer().getCityTaxAuthority().getActiveTaxRateValue(taxType,invoiceHeader.getInvoiceDate());
					if (localPerc != 0)
					{
						// The local base includes suppressed groups; as with the state line, the
						// result is rounded to whole units or to currency decimals.
						double amountInvoiceLine = amount[taxType] * localPerc / 100d;
						
						if (roundTotalAmntInvoice == 3)
							amountInvoiceLine = ABSUtil.round(amountInvoiceLine,0);
						else 
							amountInvoiceLine = ABSUtil.round(amountInvoiceLine,invoiceHeader.getCurrency().getInvoiceAmountDecimals());
						
						invoiceLine1 = createVariousInvoiceLine(invoiceLineType.get(Integer.valueOf(18)), invoiceHeader, invoiceHeader.getCustomer().getCityTaxAuthority().getTaxAuthorityCode(), invoiceHeader.getCustomer().getCityTaxAuthority().getName() + " " + taxText, amountInvoiceLine, localPerc,false,null,null,null,0d,null,null, invoiceHeader.getInvoiceBusinessUnit().getID(),0.0,0.0);
						
						invoiceLine1.setOverAmount(amount[taxType]);
						
						invoiceLine1.setBilledQty(0);
						invoiceLine1.setExtend(true);
											
						invoiceLine1.setTaxType(taxType);
						
						//copy to each invoice line
						invoiceLine1.setAllCostCenterReportLines(new ArrayList());
						for(Iterator itCC = ccReportLines[taxType].iterator(); itCC.hasNext();) {
							CostCenterReport ccR = (CostCenterReport) itCC.next();
							ccR = (CostCenterReport) ccR.makeCopy();
							invoiceLine1.getAllCostCenterReportLines().add(ccR);
						}
						
						invoiceLine1.setAllCostCenterInvoiceLines(new ArrayList());
						for(Iterator itCC = ccInvoiceLines[taxType].iterator(); itCC.hasNext();) {
							CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine) itCC.next();
							ccIL = (CostCenterInvoiceLine) ccIL.makeCopy();
							invoiceLine1.getAllCostCenterInvoiceLines().add(ccIL);
						}
						// A missing code becomes the description, cut to 11 characters when
						// longer; "Riverside City Tax" becomes "Riverside C".
						if (invoiceLine1.getCode() == null) {
							String descr = invoiceLine1.getDescription();
							if (descr != null && descr.length() >= 11) 
								descr = descr.substring(0,11);
							invoiceLine1.setCode(descr);
						}
						// The copies are processed with the city rate as a fraction.
						ccrp.processCostCenterReport(invoiceLine1.getAllCostCenterReportLines(),
								localPerc / 100,0,invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
								roundTotalAmntInvoice == 3,1,false,(roundTotalAmntInvoice == 3));
						
						ccil.processCostCenterInvoice(invoiceLine1.getAllCostCenterInvoiceLines(), localPerc / 100, 0,invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1,roundTotalAmntInvoice == 3);
					}
				}
				if(invoiceHeader.getCustomer().getCountyTaxAuthority() != null) {
					localPerc = invoiceHeader.getCustomer().getCountyTaxAuthority().getActiveTaxRateValue(taxType,invoiceHeader.getInvoiceDate());
					if (localPerc != 0)
					{
						// Same steps as the city line, using the county rate and name.
						double amountInvoiceLine = amount[taxType] * localPerc / 100d;
						if (roundTotalAmntInvoice == 3)
							amountInvoiceLine = ABSUtil.round(amountInvoiceLine,0);
						else 
							amountInvoiceLine = ABSUtil.round(amountInvoiceLine,invoiceHeader.getCurrency().getInvoiceAmountDecimals());
						
						invoiceLine1 = createVariousInvoiceLine(invoiceLineType.get(Integer.valueOf(18)), invoiceHeader, invoiceHeader.getCustomer().getCountyTaxAuthority().getTaxAuthorityCode(), invoiceHeader.getCustomer().getCountyTaxAuthority().getName() + " " + taxText, amountInvoiceLine, localPerc, false,null,null,null,0d,null,null, invoiceHeader.getInvoiceBusinessUnit().getID(),0.0,0.0);
						invoiceLine1.setOverAmount(amount[taxType]);
						
						invoiceLine1.setBilledQty(0);
						invoiceLine1.setExtend(true);
											
						invoiceLine1.setTaxType(taxType);
						
						//copy to each invoice line
						invoiceLine1.setAllCostCenterReportLines(new ArrayList());
						for(Iterator itCC = ccReportLines[taxType].iterator(); itCC.hasNext();) {
							CostCenterReport ccR = (CostCenterReport) itCC.next();
							ccR = (CostCenterReport) ccR.makeCopy();
							invoiceLine1.getAllCostCenterReportLines().add(ccR);
						}
						
						invoiceLine1.setAllCostCenterInvoiceLines(new ArrayList());
						for(Iterator itCC = ccInvoiceLines[taxType].iterator(); itCC.hasNext();) {
							CostCenterInvoiceLine ccIL = (CostCenterInvoiceLine) itCC.next();
							ccIL = (CostCenterInvoiceLine) ccIL.makeCopy();
							invoiceLine1.getAllCostCenterInvoiceLines().add(ccIL);
						}
						if (invoiceLine1.getCode() == null) {
							String descr = invoiceLine1.getDescription();
							if (descr != null && descr.length() >= 11) 
								descr = descr.substring(0,11);
							invoiceLine1.setCode(descr);
						}
						// The county line's copied lists are processed with the county rate.
						ccrp.processCostCenterReport(invoiceLine1.getAllCostCenterReportLines(), localPerc / 100,
								0,invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,roundTotalAmntInvoice== 3 ,1,false,(roundTotalAmntInvoice == 3));
						
						ccil.processCostCenterInvoice(invoiceLine1.getAllCostCenterInvoiceLines(), localPerc / 100, 0,invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1,roundTotalAmntInvoice == 3);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true at the first line whose line type has a tax type above 0, and false for an
	 * empty list. The list and each line's type must be non-null.
	 */
	public boolean existLinesTaxable (ArrayList invoiceLines)
	{
		boolean existLines = false;
		InvoiceLine invoiceLine;
		for(Iterator it = invoiceLines.iterator(); it.hasNext();) {
			invoiceLine = (InvoiceLine)it.next();
			if (invoiceLine.getInvoiceLineType().getTaxType()>0) {
				existLines=true;
				break;
			}
		}
		return existLines;
	}

	protected void loadStatesTaxGroup(States states) throws ServerArchipelException{
		// Fetches at most once per state for this instance; the key relies on States' equals and
		// hashCode.
		if (suppressTaxesPerStatePerTaxGroup.containsKey(states))
			return;
		
		ArrayList suppressPerTaxGroup = pdTaxDefinition.getTaxGroupsToSuppress(states);
		suppressTaxesPerStatePerTaxGroup.put(states,suppressPerTaxGroup);
	}
	
	/**
	 * Creates EU tax lines, one per tax group code, with cost center lines scaled by the group's
	 * rate. A reduction for Belgian debtors applies to the base only. Lines without a tax group,
	 * or not extended, are ignored.
	 */
	protected void createTAXInvoiceLinesEU(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		if(!invoiceHeader.getCustomer().isTaxable())
			return;
		
		Country taxableCountry = customerInvoiceGenerator.getInvoiceEntities().getTaxableCountry();
	
		if(taxableCountry == null)
			return;
		
		if (invoiceLineType == null)
			invoiceLineType = invoiceEntities.getInvoiceLineTypes();
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
    	
		// This path reads the rounding choice from a dedicated getter, not from the
		// ROUNDTOTALINVOICEAMNT system setting.
		int roundTotalAmntInvoice = customerInvoiceGenerator.getSettingOrModule().getRoundTotalAmntInvoice();
		
		if((invoiceHeader.getInvoiceLines() == null) || (invoiceHeader.getInvoiceLines().size() == 0))
			return;
		
		Hashtable invLinesTaxed = new Hashtable();

		//group the invoice lines per tax group code to see what tax group lines to add to the invoice
		InvoiceLine invoiceLine;
		for(Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			invoiceLine = (InvoiceLine) it.next();
			if (invoiceLine.getTaxGroup() != null && invoiceLine.isExtend()) {
				
				// Keyed by the group's code string, so distinct TaxGroup objects with the same
				// code land in one bucket; the US-style path keys by the object instead.
				ArrayList invLines= (ArrayList) invLinesTaxed.get(invoiceLine.getTaxGroup().getCode());
				if (invLines == null){
					invLines = new ArrayList();
				}  
				invLines.add(invoiceLine);
				invLinesTaxed.put(invoiceLine.getTaxGroup().getCode(),invLines);				
			}
		}
		
		//one tax line per tax group over the summed amount of its invoice lines
		TaxGroup foundTaxGroup;
		ArrayList costCenterReportLines;
		ArrayList costCenterInvoiceLines;

		for(Enumeration enumIter = invLinesTaxed.keys();enumIter.hasMoreElements();){
			String taxGroup = (String)enumIter.nextElement();

			ArrayList invLines = (ArrayList) invLinesTaxed.get(taxGroup);
			costCenterReportLines = new ArrayList();
			costCenterInvoiceLines = new ArrayList();
			
			// Sums the bucket and collects its cost center lines; the activity list is passed as
			// null and debug output is on.
			double overAmount = processTaxOrChargedInvLines(customerInvoiceGenerator, invLines, costCenterReportLines, costCenterInvoiceLines, null, true);
			
			// The report lines are processed once with a factor of 1 here, and again with the tax
			// rate if a line is created.
			ccrp.processCostCenterReport(costCenterReportLines,1d,0d,invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,true,1,false);

			//Belgian debtors: the taxed amount is reduced by the credit limit percentage
			if (invoiceHeader.getDebtor() != null && invoiceHeader.getDebtor().getCountry() != null && "BE".equals(invoiceHeader.getDebtor().getCountry().getCode())) {
				// Only the base is reduced, not the cost center lists; a base of 1000 with a
				// percentage of 2 becomes 980.
				if (invoiceHeader.getCreditLimitPerc() != 0.0)
					overAmount -= (overAmount * invoiceHeader.getCreditLimitPerc() / 100);
			}

			// An unknown code for the customer's country aborts generation with a localized
			// message.
			foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup, invoiceHeader.getCustomer().getCountry().getID());
			if (foundTaxGroup == null)
				throw new ServerArchipelException(res.getString("Tax_group1") + " " + taxGroup + " " + res.getString("not_defined1"), res.getString("Tax_group1") + " " + taxGroup + " " + res.getString("not_defined1"));

			double factor = foundTaxGroup.getActiveTaxRate(invoiceHeader.getEndDate());
			// True only when the database code is "LTS" or "CIW".
			boolean createTaxLineForZeroPercentage = AppServer.getInstance().getDatabaseCode() != null && (AppServer.getInstance().getDatabaseCode().equals("LTS") || AppServer.getInstance().getDatabaseCode().equals("CIW"));
			//no tax line for a 0% tax unless the database asks for it
			
			if (!(factor == 0 && !createTaxLineForZeroPercentage) && overAmount != 0){
				
				customerInvoiceGenerator.write_debugMessage(4, "TaxGroup: " + taxGroup + ", percentage=" + factor + ", overAmount=" + overAmount);
				// Example: a base of 980 at 21% gives 205.8, or 206 when rounding to whole units.
				double amount = (overAmount * factor) / 100;
				//rounding amounts or not
				if (roundTotalAmntInvoice == 3) 
					amount = ABSUtil.round(amount,0);
				else amount = ABSUtil.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals());

				// A different createVariousInvoiceLine overload, which takes the base, rate and
				// computed amount directly; the over amount is not rounded.
				InvoiceLine invoiceLine1 = createVariousInvoiceLine(invoiceLineType.get(Integer.valueOf(18)), invoiceHeader, taxGroup, foundTaxGroup.getDescription(), 0.0d, overAmount, factor,  amount, 0.0d, invoiceHeader.getInvoiceBusinessUnit().getID(),"",0.0,0.0,0,0);
			
				// The bucket's lists are processed with the rate as a fraction before being
				// attached to the new line.
				ccrp.processCostCenterReport(costCenterReportLines,factor / 100,0,invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,true,1,false,roundTotalAmntInvoice == 3);
				ccil.processCostCenterInvoice(costCenterInvoiceLines,factor / 100, 0,invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1,roundTotalAmntInvoice == 3);
				invoiceLine1.setAllCostCenterReportLines(costCenterReportLines);
				
				invoiceLine1.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			}
		}
		invLinesTaxed.clear();
		invLinesTaxed =  null;
	}
	/**
	 * Returns allowed tax groups for every key in the line type map, not just 1 to 34. The map is
	 * empty outside the US regime or when the customer has no state.
	 */
	public HashMap<Integer,ArrayList<TaxGroup>> getStatesTaxGroups(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,InvoiceHeader invoiceHeader,String taxDefinition) throws ServerArchipelException{
		Map<Integer,InvoiceLineType> invoiceLineTypes = customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes();
		HashMap<Integer,ArrayList<TaxGroup>> allowedTaxGroups = new HashMap<Integer,ArrayList<TaxGroup>>();
		
		if (taxDefinition.equals(TAX_US)) {
			if(invoiceHeader.getCustomer().getStates() == null)
				return allowedTaxGroups;
			for(Integer i: invoiceLineTypes.keySet())
				allowedTaxGroups.put(i, pdTaxGroup.loadStatesTaxGroups(invoiceHeader.getCustomer().getStates().getID(), i.longValue()));
		}
		
		return allowedTaxGroups;
	}

	/*
	 * Creates the tax lines for an invoice made at client level
	 */
	public void createTAXInvoiceLinesForClientInvoice(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Client-level invoices always take the EU path, whatever the tax definition setting says.
		createTAXInvoiceLinesEU(custInvGen,invoiceHeader);
	}
	
}
