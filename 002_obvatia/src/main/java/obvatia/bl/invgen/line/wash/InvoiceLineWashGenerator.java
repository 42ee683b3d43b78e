/*
 * Builds the wash and sales invoice lines for one customer invoice, along two paths. On the direct
 * path, doGenerateDirectLines handles one product-list entry (PLPC) at a time: it decides whether
 * LOG and COG lines apply, looks up their prices and hands the work to a lease, per-wearer or
 * LOG/COG helper bean. On the periodical path, initializePeriodicalMainData first loads delivery
 * notes and price lists into fields. doGenerateWashPeriodicalLines then builds per-date prices for
 * each PLPC, for dummy PLPCs made from delivery note lines, and for client-delivery-note products,
 * and passes each one to InvoiceLineWashPeriodical through createWashLine. The shared
 * invoiceEntities_Wash holder carries prices, delivery notes and per-PLPC working state between
 * these steps.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.CustomerInvoice_UtillityBean;
import obvatia.bl.invgen.cust.ProcessedCustomerCollections;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased;
import obvatia.bl.invgen.line.InvoiceLineUnderuse;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**Generates the wash (and sales) invoice lines, both direct and periodical, including lines for products
 * that are not in the product list per customer but appear in the delivery notes.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashGenerator extends AbstractInvoiceLineGenerator_PLPCbased {
	/**
	 * Both flags are recomputed at the start of each doGenerateDirectLines call, so they describe
	 * only the PLPC being processed; createWashLOGLine can be switched off later in the per-wearer
	 * branch.
	 */
	boolean createWashCOGLine; // if for this plpc line should be cog invoiced
	boolean createWashLOGLine; // if for this plpc line should be log invoiced

	/**
	 * These price and discount lists are filled by initializePeriodicalMainData and read by the
	 * wildcard-size dummy step and by doProcessDISPONSIBLE, so they hold values only after that
	 * call.
	 */
	private ArrayList wPriceLists;
	private ArrayList sPriceLists;
	private ArrayList wDiscountLists;
	int checkCOG = 0;

	/**
	 * Holds the wash and sales prices per date, the delivery notes and the per-PLPC working data.
	 * It is reset before each PLPC in the periodical path and handed to InvoiceLineWashPeriodical
	 * and InvoiceLineUnderuse, so those helpers work on the same data as this generator.
	 */
	InvoiceEntitiesWash invoiceEntities_Wash = new InvoiceEntitiesWash();
	
	public InvoiceEntitiesWash getInvoiceEntities_Wash() {
		return invoiceEntities_Wash;
	}

	/**
	 * The pair passed to the base class matches the (2, 0) pair this class passes to shouldInvoice
	 * in doGenerateDirectLines.
	 */
	InvoiceLineWashGenerator() {
		super(2, 0);
	}
	/**
	 * Creates the direct wash lines for one PLPC. After the line-type check it sets the LOG/COG
	 * flags, the tax group and the special charges. Then, if the PLPC is to be invoiced or is a
	 * dummy, it finds the LOG and COG prices, validates them together, and sends the work to
	 * exactly one of the lease, per-wearer or LOG/COG helpers. deliveredAmount,
	 * deliveredAmountCOG, deliveredAmounts, deliveryNotes and wearerInventoriesCopyForWash are
	 * read from inherited state. Afterwards it removes the wearer inventories this PLPC covered.
	 */
	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException{
		//if Wash is not defined as invoice line type, skip all wash processing
		if (!custInvGen.isInvoiceLineTypeDefined(2)) {
			return;
		}

		Customer customer = invoiceHeader.getCustomer();

		//separate COG and LOG processing
		createWashCOGLine = (plpc.isCOGEnabled(settingsAndModules.isSsCogEnabled()) || plpc.getChargeWashesOnlyForCOG() == 0);
		createWashLOGLine = plpc.isLOGEnabled();
		
		// The tax group is computed once here and passed unchanged to every helper call below.
		taxGroup = iL_UtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 2, plpc.getProduct().getID());
		Map<Integer,ArrayList<SpecialCharge>> custSpecialChargeWash = invoiceEntities.getInvLineTypeCustSpecCharges( customer);
		// The customer's type-2 special charges are merged into the inherited specialCharges list
		// with union rather than replacing it; nothing is merged when the map or its entry for 2
		// is missing.
		if (custSpecialChargeWash != null && custSpecialChargeWash.get(2) != null){
			specialCharges = PersistentObject.union(specialCharges, custSpecialChargeWash.get(2));
		}
		// All five conditions must hold. When the flag is true, the lease helper produces the
		// line, and the first wearer-inventory cleanup further down is skipped.
		boolean isDeliveredQtyPerInventoryUnitex = settingsAndModules.isModuleDeliveredQtyPerInventory() && plpc.getProduct().getTypeOfMerchandise() == 2  
				&& plpc.getBillingMethod()== 4
				&& plpc.getChargeWashesOnlyForCOG() != 4
				&& !plpc.isCodeUniquely();
		if (invoiceEntities.getInvoiceLineTypes().get(2) != null) {
			if (plpc.shouldInvoice(2, 0) || plpc.isDummy()) {
				custInvGen.write_debugMessage(4, "Wash");
				GenericWashPrice gwpCOG=null;
				// findWashPrice returns -999 when no wash price exists, so price can carry that
				// value into the validation and the helper calls.
				price = findWashPrice(plpc, invoiceHeader);
				gwpCOG= findCOGWashPrice(plpc, invoiceHeader, price, gwpCOG);
				
				// The price checked is the LOG price when a LOG line will be made; otherwise it is
				// the COG price, or -999 if none was found. The amount is the sum of both
				// deliveries, e.g. 10 LOG plus 3 COG checks 13.
				if (iL_UtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), createWashLOGLine? price: (gwpCOG!= null?gwpCOG.getPrice():-999), deliveredAmount + deliveredAmountCOG, "Wash",
								invoiceHeader.getCustomer().getNumber())) {
						custInvGen.write_debugMessage(4, "checkInvoiceLineDataOK");
						
						// The weekly-changes case is handled entirely by the lease helper. The
						// early return skips both wearer-inventory cleanups below, after the
						// copied inventories are added to the processed list.
						if(settingsAndModules.isModuleWashChangesPerWeek() && plpc.getBillingMethod() == 5 && plpc.getProduct().getTypeOfMerchandise() == 2
								&& plpc.isChangesPerWeek()
								){
							InvoiceLineWashLease invoiceLineWash_Lease= Main.getBean(InvoiceLineWashLease.class);
							invoiceLineWash_Lease.doGenerate(plpc, invoiceHeader, wearerInventoriesCopyForWash, taxGroup, custSpecChargeAmounts);
							
							if(wearerInventoriesCopyForWash != null){
								invoiceEntities.getProcessedInvoiceEntities().getProcessedWearerInventoriesForDeliveredQty().addAll(wearerInventoriesCopyForWash);
							}
							return;
						}
						int billQuantity = (int) (this.deliveredAmount  - amountToMinus);
						if(billQuantity < 0){
							billQuantity = 0;
						}
						// Same lease handling as the weekly-changes case, but without a return, so
						// the billing-method-4 garment cleanup further down still runs.
						if (isDeliveredQtyPerInventoryUnitex ){
								InvoiceLineWashLease invoiceLineWash_Lease= Main.getBean(InvoiceLineWashLease.class);
								invoiceLineWash_Lease.doGenerate(plpc, invoiceHeader, wearerInventoriesCopyForWash, taxGroup, custSpecChargeAmounts);
								
								if(wearerInventoriesCopyForWash != null){
									invoiceEntities.getProcessedInvoiceEntities().getProcessedWearerInventoriesForDeliveredQty().addAll(wearerInventoriesCopyForWash);
								}
						}else if ( customer.getGarmentRentSpecification() == 1 && settingsAndModules.isWashOnWearerLevel()) {
							// This local shadows the field. The LOG call receives 1 when a COG
							// line will follow and 0 otherwise, and the COG call receives 2.
							int checkCOG = 0;
							if (createWashCOGLine)
								checkCOG = 1;
							// Under the isAUS setting, a billing-method-3 garment with a zero wash
							// price gets no LOG line; the COG line is still decided separately.
							if(settingsAndModules.isAUS() && plpc.getBillingMethod() == 3 && plpc.getProduct().getTypeOfMerchandise() == 2) {
								if(price == 0.0) {
									createWashLOGLine=false;
								}
							}
							if (createWashLOGLine) {
								InvoiceLineWashPerWearer invoiceLineWash_PerWearer=Main.getBean(InvoiceLineWashPerWearer.class);
								invoiceLineWash_PerWearer.doGenerate(plpc, invoiceHeader, deliveredAmounts,
										deliveryNotes, checkCOG, price, discount, taxGroup,
										custSpecChargeAmounts, specialCharges);
							}

							if (createWashCOGLine) {
								checkCOG = 2;
								double priceCOG=0;
								// ChargeWashesOnlyForCOG modes 1 and 3 use the separately
								// looked-up COG price, or -999 when none was found; all other
								// modes reuse the LOG price.
								if(plpc.getChargeWashesOnlyForCOG() == 1 || plpc.getChargeWashesOnlyForCOG()==3) /*only COG*/
									priceCOG=(gwpCOG!= null)?gwpCOG.getPrice():-999;
								else
									priceCOG=price;
								// The COG line is validated again on its own, with only the COG
								// delivered amount.
								if (iL_UtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(),
										plpc.getFinishingMethod(), priceCOG, deliveredAmountCOG, "Wash COG",
										invoiceHeader.getCustomer().getNumber())) {
									InvoiceLineWashPerWearer invoiceLineWash_PerWearer=Main.getBean(InvoiceLineWashPerWearer.class);
									invoiceLineWash_PerWearer.doGenerate(plpc, invoiceHeader, deliveredAmounts,
											deliveryNotes, checkCOG, priceCOG, discount, taxGroup,
											custSpecChargeAmounts, specialCharges);
								}
							}

						} else {
							
							// The final argument to the LOG/COG helper is false for the LOG line
							// and true for the COG line.
							if ( createWashLOGLine) {
								InvoiceLineWashLogorCog invoiceLineWash_LOG=Main.getBean(InvoiceLineWashLogorCog.class);
								invoiceLineWash_LOG.doGenerate(plpc, invoiceHeader, deliveredAmounts,
										deliveryNotes, price, discount, taxGroup,
										specialCharges,custSpecChargeAmounts, false);
							}
							// A COG line is made only when there is a positive COG delivered
							// amount; zero or a negative amount skips it.
							if ( createWashCOGLine && deliveredAmountCOG > 0) {
									double priceCOG=  gwpCOG==null?-999: gwpCOG.getPrice();
									// Overwrites the inherited price with the COG price, so any
									// later reader of price during this call sees the COG value,
									// not the LOG one.
									price=priceCOG;
									if (iL_UtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(),
											plpc.getFinishingMethod(), priceCOG, deliveredAmountCOG, "Wash COG",
											invoiceHeader.getCustomer().getNumber())) {
										InvoiceLineWashLogorCog invoiceLineWash_LOG = Main.getBean(InvoiceLineWashLogorCog.class);
										invoiceLineWash_LOG.doGenerate(plpc, invoiceHeader, deliveredAmounts,
												deliveryNotes, priceCOG, discount, taxGroup, specialCharges,
												custSpecChargeAmounts, true);
										// Takes the last line of the header's list, which is
										// expected to be the COG line just generated, and gives it
										// subtype 15.
										invoiceHeader.getInvoiceLines().get(invoiceHeader.getInvoiceLines().size() - 1)
												.setInvoiceLineSubType(15L);
									}

							
							}
						}
						///////////////////////////////////////////////////////////
						// lines belonging to wearerInventoriesCopyForWash must be deleted for all PLPCs except PLPC.Code ='*'
						if(!plpc.getProduct().getCode().equals("*") &&  !isDeliveredQtyPerInventoryUnitex ){
							if(wearerInventoriesCopyForWash != null){
								// Iterator.remove is used so entries can be dropped during the
								// loop without a ConcurrentModificationException.
								Iterator itWI= wearerInventoriesCopyForWash.iterator();
								while(itWI.hasNext()){
									WearerInventory wi = (WearerInventory) itWI.next();
									if(iL_UtilityBean.lineBelongToPLPC(plpc, wi.getProduct(), wi.getSizeDefinition(), wi.getFinishingMethod())){
										itWI.remove();
									}
								}
								custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES_FOR_WASH,wearerInventoriesCopyForWash);
							}
						}
						///////////////////////////////////////////////////////////
						boolean isGarmentBM4 = plpc.getProduct().getTypeOfMerchandise() == 2
								&&	! invoiceEntities.isGarmentRentStop()
								&& plpc.getBillingMethod() == 4;
						if(!plpc.getProduct().getCode().equals("*") &&  isGarmentBM4 ){
							if(wearerInventoriesCopyForWash != null){
								Iterator itWI= wearerInventoriesCopyForWash.iterator();
								while(itWI.hasNext()){
									WearerInventory wi = (WearerInventory) itWI.next();
									if(iL_UtilityBean.lineBelongToPLPC(plpc, wi.getProduct(), wi.getSizeDefinition(), wi.getFinishingMethod())){
										itWI.remove();
									}
								}
								custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES_FOR_WASH,wearerInventoriesCopyForWash);
							}
						}
					}


				}
			}
		}

	/**
	 * Finds the COG price record for a PLPC by its ChargeWashesOnlyForCOG mode. Modes 1 and 3 look
	 * up a price using kind 4 when price usage is 1, or kind 2 otherwise. Mode 0 wraps the given
	 * LOG price in a new GenericWashPrice, so it never returns null. If the record is still null,
	 * mode 1 retries using the lookup variant with the extra true argument; mode 3 is not retried.
	 * Any other mode returns the gwpCOG passed in.
	 */
	private GenericWashPrice findCOGWashPrice(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, double price, GenericWashPrice gwpCOG) throws ServerArchipelException {
		if (plpc.getChargeWashesOnlyForCOG() == 1/*ONLY COG*/ || plpc.getChargeWashesOnlyForCOG()==3 /*only COG IGNOR INVENTORY*/) {
			 gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage()==1?4:2, invoiceHeader.getCustomer().getID(),
					plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
					invoiceHeader.getInvoiceDate(), plpc.getID());
		}
		if (plpc.getChargeWashesOnlyForCOG() == 0/*LOG and COG */ ) {
			gwpCOG = new GenericWashPrice(); gwpCOG.setPrice(price);
		}
		if (gwpCOG == null ) {
			if (plpc.getChargeWashesOnlyForCOG() == 0/*LOG and COG */ ) {
				gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage()==1?4:1, invoiceHeader.getCustomer().getID(),
						plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						invoiceHeader.getInvoiceDate(), true, plpc.getID());
			}
			if (plpc.getChargeWashesOnlyForCOG() == 1/*only COG*/) {
				gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage()==1?4:2, invoiceHeader.getCustomer().getID(),
						plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						invoiceHeader.getInvoiceDate(), true, plpc.getID());
			}
		}
		return gwpCOG;
	}
	/**
	 * Looks up the LOG wash price using kind 4 when price usage is 1, or kind 1 otherwise, at the
	 * invoice date. It returns -999 when nothing is found, the same value the COG paths use for a
	 * missing price.
	 */
	private double findWashPrice(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		GenericWashPrice gwp = null;
			gwp = pdPrices.findWashPrice(plpc.getPriceUsage()==1?4:1, invoiceHeader.getCustomer().getID(),
					plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
					invoiceHeader.getInvoiceDate(), plpc.getID());
		
		return gwp==null?-999: gwp.getPrice();
	}
	@Override
	protected String getClassName() {
		return "WASH";
	}
	
	/**
	 * Creates all periodical wash and sales lines for the header. After initialization, each PLPC
	 * that should be invoiced gets its prices rebuilt and its lines created; a wildcard-size PLPC
	 * first expands into dummy PLPCs taken from the delivery notes. Skipped PLPCs have their
	 * matching delivery note lines removed. Delivery note products with no PLPC are handled next,
	 * then client-delivery-note products, and finally the price lists are reset.
	 */
	public void doGenerateWashPeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(2)) {return;}
		InvoiceLineWashUtilityBean utility_Wash=Main.getBean(InvoiceLineWashUtilityBean.class);
		CustomerInvoice_UtillityBean utility = Main.getBean(CustomerInvoice_UtillityBean.class);
		
		// Module and setting flags are read once here and reused in every shouldInvoice call in
		// the loop.
		boolean hasUnderUse = settingsAndModules.hasModule("UNDERUSE");
		boolean ssCogEnabled = settingsAndModules.isSsCogEnabled();
		boolean ssChargeWashChangesWeek = settingsAndModules.isSsChargeWashChangesWeek();
		boolean hasHeavySoil = settingsAndModules.isModuleHeavySoil();

		custInvGen.write_debugMessage(1, "Create WASH Invoice Lines");
		// plpcs must be set before initializePeriodicalMainData, which logs its size and passes it
		// on to the price-date setup and the delivery note line preparation.
		plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);

		// A false result ends the run before any line is created. It happens only when every
		// service is invoiced directly under a company-specific setting and there are no usable
		// delivery notes.
		if (!initializePeriodicalMainData(invoiceHeader)) {
			return;
		}
		ArrayList cdnLines = custInvGen.getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTELINES);
		custInvGen.getInitialCollection(CustomerCollection.CDNFORPRINTQUEUELABEL);
		invoiceEntities_Wash.setCheckFreeOfCharge(custInvGen.getParam().isCheckFreeOfCharge());
		invoiceEntities_Wash.setCdnLines(cdnLines);
		
		if (plpcs == null || plpcs.size() == 0) {//if we do not have any direct lines, skip the processing of the plpc
			
		}else {
			Iterator it = plpcs.iterator();
			while (it.hasNext()) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
				// A PLPC is processed when it should be invoiced for wash under the current
				// settings, or when shouldInvoice(5, 0) holds.
				if(plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, false, hasHeavySoil, ssChargeWashChangesWeek)
						|| plpc.shouldInvoice(5, 0)) {
					
					// Both the wash and sales working state are cleared so that prices built for
					// the previous PLPC do not carry over.
					invoiceEntities_Wash.resetInvoiceEntitiesWASHFor_PLPC();
					invoiceEntities_Wash.resetInvoiceEntitiesSALESFor_PLPC();
					// The current wash discount is set from the discount lists at the invoice end
					// date, before the per-date prices are built.
					plpc.setCurrentDiscount(1, pdPrices.findDiscount(1, invoiceEntities_Wash.getWashDiscountPriceList(invoiceHeader), plpc, invoiceHeader.getEndDate()));
					builPriceAndDiscount(plpc, invoiceHeader);
					
					// Records how many lines existed before this PLPC, e.g. 7 existing lines give
					// 7, the index of its first new line. The value is passed to the underuse
					// generator.
					int lastLineIndex = (invoiceHeader.getInvoiceLines()==null? 0:invoiceHeader.getInvoiceLines().size()) ;
					custInvGen.write_debugMessage(2, "PROCESS PLPC "+
					plpc.getProduct().getCode()+","+plpc.getSizeDefinition().getCode()+","+plpc.getFinishingMethod().getCode()+
					", ChargeWashesOnlyForCOG= "+ plpc.getDescriptionChargeWashesOnlyForCOG());
					//Dummy PLPC generated from delivery notes if plpc Size definition is * and it is not invoice inv wash based on soil with bm3
					if(plpc.getSizeDefinition().getCode().equals("*") && !(plpc.isInvWashBasedOnSoil() && plpc.getBillingMethod()==3) ){
						// The wash flag selects the wash or the sales price lists, whether
						// discount lists are passed, and the price kind (1 for wash, 4 otherwise).
						boolean wash = plpc.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, false, hasHeavySoil, ssChargeWashChangesWeek);
						ArrayList<ProductListPerCustomer> dummyPLPCs = utility_Wash.getDummyPLPCLinesFromPN(custInvGen, invoiceHeader, plpc, deliveryNotes, 
								wash?wPriceLists:sPriceLists, wash?wDiscountLists:null, wash?1:4);
						if(dummyPLPCs != null){
							HashMap allActiveWASHPricesPerDatePerSize= new HashMap();
							HashMap allActiveSALESPricesPerDatePerSize= new HashMap();
							Iterator itDummy= dummyPLPCs.iterator();
							while(itDummy.hasNext()){
								ProductListPerCustomer dummyPLPC = (ProductListPerCustomer)itDummy.next();
								builPriceAndDiscount(dummyPLPC, invoiceHeader);
								createWashLine(invoiceHeader, dummyPLPC, true);
								
							}
							allActiveWASHPricesPerDatePerSize.clear(); allActiveWASHPricesPerDatePerSize = null;
							allActiveSALESPricesPerDatePerSize.clear(); allActiveSALESPricesPerDatePerSize = null;
						}
						
					
					}
					// The wildcard PLPC itself still gets its own lines after its dummies are
					// processed.
					createWashLine(invoiceHeader, plpc, true);
					if(hasUnderUse) {
						InvoiceLineUnderuse invLineUnderuse = Main.getBean(InvoiceLineUnderuse.class);
						invLineUnderuse.setInvoiceEntityWash(invoiceEntities_Wash);
						invLineUnderuse.doGeneratePeriodicalLines(plpc, invoiceHeader, lastLineIndex);
					}
				} else {
					custInvGen.write_debugMessage(2, "SKIP " + plpc.getProduct().getCode() + "," + plpc.getSizeDefinition().getCode()
							+ "," + plpc.getFinishingMethod().getCode());
					// Unless every service is invoiced directly, delivery note lines matching a
					// skipped PLPC are removed here, before getDummyPLPCList scans the same notes.
					if(deliveryNotes != null && !custInvGen.getInvoiceEntities().isDirectInvoiceAllServices()) utility.removeMatchingLines(custInvGen, plpc, deliveryNotes, false);
				}
			}
		}
		//Create INV-WASH lines if the product is not in the ProductListPerCustomer for this customer, but is in the delivery notes.
		ArrayList<ProductListPerCustomer> plpclistdummy = getDummyPLPCList(invoiceHeader);
		// Delivery-note products without a PLPC are created with checkDeliveryDate false, unlike
		// the PLPC loop above, which passes true.
		if (plpclistdummy != null && plpclistdummy.size() > 0) {
			Iterator<ProductListPerCustomer> itp = plpclistdummy.iterator();
			while (itp.hasNext()) {
				ProductListPerCustomer plpc2 = itp.next();
				custInvGen.write_debugMessage(2, "PROCESS PRODUCTS NOT IN PLPC "+
						plpc2.getProduct().getCode()+","+plpc2.getSizeDefinition().getCode()+","+plpc2.getFinishingMethod().getCode());

				invoiceEntities_Wash.resetInvoiceEntitiesWASHFor_PLPC();
				invoiceEntities_Wash.resetInvoiceEntitiesSALESFor_PLPC();
				builPriceAndDiscount(plpc2,invoiceHeader);
				
				createWashLine(invoiceHeader, plpc2, false);
			}
		}
		// Client-delivery-note products are handled last, after all PLPC and delivery-note
		// dummies.
		doProcessDISPONSIBLE(invoiceHeader, null, invoiceEntities.getCustomerActivities());
		invoiceEntities_Wash.resetAllPriceListFor_PLPC();
	}
	
	/**
	 * Each call configures a new periodical helper bean but hands it the shared
	 * invoiceEntities_Wash. The checkDeliveryDate flag and the delivery notes are set on that
	 * shared object, so they stay in place until the next call changes them.
	 */
	private void createWashLine(InvoiceHeader invoiceHeader, ProductListPerCustomer dummyPLPC, boolean checkDeliveryDate) throws ServerArchipelException {
		InvoiceLineWashPeriodical invWash = Main.getBean(InvoiceLineWashPeriodical.class);
		invWash.setInvEntWash(getInvoiceEntities_Wash());
		invWash.getInvEntWash().setCheckDeliveryDate(checkDeliveryDate);
		invWash.getInvEntWash().setDeliveryNotes(deliveryNotes);
		invWash.createWASHorSALESInvoiceLines(invoiceHeader, dummyPLPC);
	}
	/**
	 * The first call fills the wash price-list and price-per-date maps held by
	 * invoiceEntities_Wash, and the second fills the sales maps, both for this PLPC and the
	 * header's invoice frequency.
	 */
	private void builPriceAndDiscount(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		iL_UtilityBean.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 1,
				invoiceEntities_Wash.getAllActiveWASHPriceListsPerDate(), invoiceEntities_Wash.getAllActiveWASHPricesPerDate(), custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());
		iL_UtilityBean.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 4,
				invoiceEntities_Wash.getAllActiveSALESPriceListsPerDate(), invoiceEntities_Wash.getAllActiveSALESPricesPerDate(), custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());
		
	}
	
	
	/**
	 * Loads the delivery notes and stores each note's line IDs on the note. It collects notes that
	 * have neither lines nor containers, and shares these results with the processed-entity
	 * holder, the parameters and invoiceEntities_Wash. It then loads the wash price, sales price
	 * and wash discount lists into fields and sets up the sales/wash price dates. It returns false
	 * only in the direct-all-services case checked below.
	 */
	@Override
	protected boolean initializePeriodicalMainData(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Sales-order and from-delivery-note runs use the filtered, not-yet-invoiced notes from
		// the parameters; all other runs use the customer's initial delivery note collection.
		if (custInvGen.getGlobalParam().isForSalesOrder() || custInvGen.getParam().isFromDeliveryNote()) {
			deliveryNotes = getCollectionForSalesOrder();
		} else {

			deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		}

		deliveryNotesWihoutLines = new ArrayList<PackingNote>();
		ArrayList allPnlIds = new ArrayList();
		if (deliveryNotes != null && deliveryNotes.size() >0) {
			Iterator itDN = deliveryNotes.iterator();
			while (itDN.hasNext()) {
				PackingNote packingNote= (PackingNote) itDN.next();
				ArrayList pnlines = packingNote.getAllPackingNoteLines();
				if(pnlines!= null && pnlines.size() >0)
				{
					Iterator itLines = pnlines.iterator();
					// Each note gets its own list of line IDs; getDummyPLPCList later removes IDs
					// from this list when it drops a line.
					ArrayList pnlIdToAdd = new ArrayList();
					while(itLines.hasNext()) {
						PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
						pnlIdToAdd.add(pnLine.getID());
						allPnlIds.add(pnLine.getID());
					}
					packingNote.setPackingNoteLinesIds(pnlIdToAdd);
				}
				ArrayList pnContainer = packingNote.getAllPNContainers();
				// A note counts as having no lines only when both its lines and its containers are
				// null or empty.
				if( (pnlines == null || pnlines.size() == 0) && (pnContainer == null || pnContainer.size() == 0)) {
					deliveryNotesWihoutLines.add(packingNote);
				}
			}
		}
		//devo tener conto, se Ã¨ solo per company SMG, se ci sono delivery notes direct InvData.DIRECTATALLSERVICES
		if(custInvGen.getInvoiceEntities().isDirectInvoiceAllServices() && custInvGen.getSettingOrModule().isForCompanySMG() && 
					(deliveryNotes == null || deliveryNotes.size() == 0 || (deliveryNotes.size() == 1 && deliveryNotesWihoutLines.size() == 1))) {
			custInvGen.writeErrorLOG(res.getString("msgDirectAllServicesNoPNorPNL"));

			return false;//se c'era solo 1 packing note ed era senza linee e non ci sono delivery note allora stop
		}
 
		ProcessedCustomerCollections processEntity = custInvGen.getInvoiceEntities().getProcessedInvoiceEntities();
		processEntity.setDeliveryNotesWihoutLines(deliveryNotesWihoutLines);
		processEntity.setOnSiteInventoryAdjustment(invoiceEntities_Wash.getOnSiteInventoryForUpdate());

		//prima del ciclo
		custInvGen.getInvoiceEntities().setDeliveryDatesNoCorrTickets(deliveryNotes, settingsAndModules.getSsSpcChargePerDelNot());
		
		custInvGen.getParam().setDeliveryNotes(deliveryNotes);
		invoiceEntities_Wash.setDeliveryNotes(deliveryNotes);

		custInvGen.write_debugMessage(1, "Number of PLPC lines=" + (plpcs == null ? 0 : plpcs.size()));

		
		
		// A list that is null is logged as size -1 below.
		wPriceLists = invoiceEntities_Wash.getWashPriceList(invoiceHeader);
		sPriceLists = invoiceEntities_Wash.getSalesPriceList(invoiceHeader);
		wDiscountLists = invoiceEntities_Wash.getWashDiscountPriceList(invoiceHeader);

		custInvGen.write_debugMessage(3,
				"Number of Wash Price Lists active at " + invoiceHeader.getEndDate() + "="
						+ ((wPriceLists == null) ? -1 : wPriceLists.size()));
		custInvGen.write_debugMessage(3,
				"Number of Wash Discount Lists active at " + invoiceHeader.getEndDate() + "="
						+ ((wDiscountLists == null) ? -1 : wDiscountLists.size()));
		
		custInvGen.write_debugMessage(3,
				"Number of Sales Price Lists active at " + invoiceHeader.getEndDate() + "="
						+ ((sPriceLists == null) ? -1 : sPriceLists.size()));
		
		// The price dates are initialized from the plpcs set by the caller and the delivery notes
		// chosen above.
		invoiceEntities_Wash.initializeSalesWashPriceDates( plpcs, settingsAndModules, invoiceHeader,deliveryNotes, null,custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

		return true;
	}
	
	
	/**
	 * Drops notes with origin 11 or 12 from the parameter notes, then keeps only those not yet
	 * invoiced, fills their lines, prepares them against plpcs and stores the result back into the
	 * parameters. The deliveryNotes field is set to the parameter list as a side effect. If
	 * getNotInvoicedNotes returns null, the method returns null and the parameters are left
	 * unchanged.
	 */
	private ArrayList<PackingNote> getCollectionForSalesOrder() throws ServerArchipelException {
		ArrayList<PackingNote> deliveryNotesExcludingTrade = null;
		CustomerInvoice_UtillityBean utility = Main.getBean(CustomerInvoice_UtillityBean.class);
		deliveryNotes = custInvGen.getParam().getDeliveryNotes();
		if(deliveryNotes != null) {
			deliveryNotesExcludingTrade = new ArrayList<PackingNote>();
			
			if(deliveryNotes.size() > 0) {
				Iterator <PackingNote>itDN = deliveryNotes.iterator();
				while(itDN.hasNext()) {
					PackingNote packingNote = itDN.next();
					boolean isPackingNoteForTrade = (packingNote.getOrigin() == 11 || packingNote.getOrigin() == 12);
					if(!isPackingNoteForTrade) {
						deliveryNotesExcludingTrade.add(packingNote);
					}
				}
			}
		}
		
		ArrayList<PackingNote> deliveryNotesWash = pdPackingNote.getNotInvoicedNotes(deliveryNotesExcludingTrade);
		if ( deliveryNotesWash == null) {
			return null;
		}
		pdPackingNoteLine.fillLinesToInvoice(deliveryNotesWash);
		utility.prepareDeliveryNoteLines(custInvGen, plpcs, deliveryNotesWash, true);
		custInvGen.getParam().setDeliveryNotes(deliveryNotesWash);
		return deliveryNotesWash;
	}
	/**
	 * Repeatedly asks getDummyPLPCfromCDN for a dummy PLPC and stops only when it returns null.
	 * The first request passes the sales price lists without discount lists; later requests pass
	 * the wash price and discount lists. A dummy with customer ID -1 is only logged. Any other
	 * dummy gets sales prices per date and its lines created with checkDeliveryDate false.
	 */
	private void doProcessDISPONSIBLE(InvoiceHeader invoiceHeader, ArrayList cdnLines, ArrayList custActivities) throws ServerArchipelException {
		ProductListPerCustomer  plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), sPriceLists, null, 3, custActivities);
		
		InvoiceLineUtilityBean utility = Main.getBean(InvoiceLineUtilityBean.class);
		
		while(plpc != null) {
			if(plpc.getCustomerID() == -1) { //activity is separate or with different frequency, it is not processed here
				custInvGen.write_debugMessage(2, "PRODUCT " + plpc.getProduct().getCode() + "," + plpc.getSizeDefinition().getCode() +
						"," + plpc.getFinishingMethod().getCode() + " " + "will not be invoiced: Activity is separate or with different frequency");
			}
			else {
				custInvGen.write_debugMessage(2, "PROCESS PRODUCTS NOT IN PLPC from client delivery notes  "+
						plpc.getProduct().getCode()+","+plpc.getSizeDefinition().getCode()+","+plpc.getFinishingMethod().getCode());
				// Only the sales working state is reset, and only sales prices per date are built
				// for these dummies.
				invoiceEntities_Wash.resetInvoiceEntitiesSALESFor_PLPC();
				utility.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(), plpc, invoiceHeader, 
						4, invoiceEntities_Wash.getAllActiveSALESPriceListsPerDate(), invoiceEntities_Wash.getAllActiveSALESPricesPerDate(), custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());
				
				createWashLine(invoiceHeader, plpc, false);
			}
			plpc = getDummyPLPCfromCDN(cdnLines, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(), wPriceLists, wDiscountLists, 3, custActivities);
		}
	}
	/**
	 * Turns each line of the delivery notes that are not free of charge into a dummy PLPC for the
	 * invoice's customer. Lines whose invoice line type is not defined, or that an existing PLPC
	 * should not invoice as wash, are removed from the note. Merchandise type 3 gets a sales
	 * price; other types get a wash price and discount. The product group may be replaced by the
	 * customer's own code. Dummies get negative IDs by position: -1, -2, and so on.
	 */
	@Override
	protected ArrayList<ProductListPerCustomer> getDummyPLPCList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
		boolean hasUnderUse = settingsAndModules.hasModule("UNDERUSE");
		boolean forCompanyLLG = settingsAndModules.isForCompanyLLG();
		boolean ssCogEnabled= settingsAndModules.isSsCogEnabled();
		boolean ssChargeWashChangesWeek = settingsAndModules.isSsChargeWashChangesWeek();
		
		// These locals shadow the fields of the same names and are reloaded from
		// invoiceEntities_Wash for this call.
		ArrayList sPriceLists = invoiceEntities_Wash.getSalesPriceList(invoiceHeader);
		ArrayList wPriceLists = invoiceEntities_Wash.getWashPriceList(invoiceHeader);
		ArrayList wDiscountLists = invoiceEntities_Wash.getWashDiscountPriceList(invoiceHeader);
		
		ArrayList<ProductListPerCustomer> plpclistdummy = new ArrayList<ProductListPerCustomer>();
		if(deliveryNotes != null) {
			Iterator <PackingNote>it = deliveryNotes.iterator();
			while(it.hasNext()) {
				PackingNote packingNote= it.next();
				if(packingNote.getAllPackingNoteLines() != null && packingNote.getFreeOfChargeReason() == null) {//if not free of charge
					Iterator<PackingNoteLine> itLines= packingNote.getAllPackingNoteLines().iterator();
					while(itLines.hasNext()) {
						PackingNoteLine pnLine= itLines.next();
						ProductListPerCustomer plpc1= new ProductListPerCustomer();
						plpc1.setCustomerID(invoiceHeader.getCustomer().getID());
						// Billing method 4 is used only during the existence and shouldInvoice
						// checks; it is reset to 0 once the price has been set.
						plpc1.setBillingMethod(4);	
						plpc1.setProduct(pnLine.getProduct());
						plpc1.setSizeDefinition(pnLine.getSizeDefinition());
						plpc1.setFinishingMethod(pnLine.getFinishingMethod());
						plpc1.setDummy(true);
						int isPLPC=0;
						// When every service is invoiced directly, the existence check uses the
						// two-flag variant; the result is 0 when no matching PLPC exists and 1 or
						// 2 when one does.
						if(directInvoiceAllServices)isPLPC =pdProductListPerCustomer.existsProductListPerCustomer(plpc1, true, true);
						else
							isPLPC=pdProductListPerCustomer.existsProductListPerCustomer(plpc1);
						invoiceEntities.getProductFromList(plpc1.getProduct());
						invoiceEntities.getSizeDefinitionFromList(plpc1.getSizeDefinition());
						invoiceEntities.getFinishingMethodFromList(plpc1.getFinishingMethod());
						// Merchandise type 3 is priced from the sales lists with kind 4. Without
						// line type 5, the line is removed from both the note's ID list and its
						// lines, so it is not processed again.
						if (plpc1.getProduct().getTypeOfMerchandise() == 3) {
							if (!isInvoiceLineTypeDefined(5)) {
								packingNote.getPackingNoteLinesIds().remove(Long.valueOf(pnLine.getID()));
								itLines.remove();
								continue; //skip processing
							}
							
							plpc1.setCurrentPrice(4, pdPrices.findPrice(4, sPriceLists, plpc1, invoiceHeader.getEndDate()));
						} else {
							if(!isInvoiceLineTypeDefined(2)){
								packingNote.getPackingNoteLinesIds().remove(Long.valueOf(pnLine.getID()));
								itLines.remove();
								continue;//skip processing 
							}
							// When a PLPC exists, the line is removed from the note's lines if it
							// should not be invoiced as wash or if shouldInvoice(5, 0) holds.
							if (isPLPC == 2 || isPLPC == 1){// if is defined in plpc the wash data
							if(!plpc1.shouldInvoice(2, 0, hasUnderUse, ssCogEnabled, ssChargeWashChangesWeek) || (plpc1.shouldInvoice(5, 0))){
								 itLines.remove();
								 continue;
							}} //then skip this pnLine
							//dummy plpc WASH from delivery notes
							if( isPLPC == 0 ){
								// For a dummy with no PLPC, the company flag read at the top
								// forces ChargeWashesOnlyForCOG to 0.
								if(forCompanyLLG)plpc1.setChargeWashesOnlyForCOG(0);
							}
							plpc1.setCurrentPrice(1, pdPrices.findPrice(1, wPriceLists, plpc1, invoiceHeader.getEndDate()));
							plpc1.setCurrentDiscount(1, pdPrices.findDiscount(1, wDiscountLists, plpc1, invoiceHeader.getEndDate()));
						}

						plpc1.setBillingMethod(0);
						invoiceEntities.updateStrDescription(plpc1.getProduct(), invoiceHeader.getCustomer().getLanguage());
						invoiceEntities.updateStrDescription(plpc1.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());
						invoiceEntities.updateStrDescription(plpc1.getFinishingMethod(), invoiceHeader.getCustomer().getLanguage());
						
						// PRODUCTGROUP per customer
						boolean found = false;
						try {
							ProductGroupPerCustomer pgpc = new  ProductGroupPerCustomer();
							pgpc.setCustomer(invoiceHeader.getCustomer());
							pgpc.setProductGroup(plpc1.getProduct().getProductGroup());
							plpc1.setProcessBU_ID(packingNote.getProcessBU().getID());
							pdProductGroupPerCustomer.loadInfo(pgpc, false);
							// A customer-specific group code replaces the group's code and adds a
							// description of type 'X'. When there is no custom code, or the load
							// throws NoDataFoundException, the shared group entry is used. The
							// process BU ID is set before the load, so it is set in either case.
							if(pgpc.getCustomCode() != null) {
								plpc1.getProduct().getProductGroup().setCode(pgpc.getCustomCode());
								plpc1.getProduct().getProductGroup().addDescription(new DescriptionObject('X', null, pgpc.getCustomDescription()));
								found = true;
							}
						} catch (NoDataFoundException e) {}
						if(!found) {
							invoiceEntities.getProductGroupFromList(plpc1.getProduct().getProductGroup());
						
							invoiceEntities.updateStrDescription(plpc1.getProduct().getProductGroup(), invoiceHeader.getCustomer().getLanguage());
						}
						// END PRODUCTGROUP per customer
						
						if(plpc1 != null) {
							// The custom code and description come from the delivery line's
							// product. The ID is the negative list size after adding, e.g. the
							// third dummy gets -3, so IDs are unique within this list.
							plpc1.setCustomCode(pnLine.getProduct().getCode());
							plpc1.setCustomDescription(pnLine.getProduct().getDescription());
							plpclistdummy.add(plpc1);
							plpc1.setID(-1 * plpclistdummy.size());
						}
					}
				}
			}
		}
		return plpclistdummy;
	}
}
