/*
 * Builds rent-per-wearer invoice lines for a customer invoice in three ways.
 * doGenerateDirectLines, for garment rent specification 3 or 5, walks the customer's wearer
 * inventories grouped by consecutive wearer employment. Specification 3 writes one line per
 * employment with its counted inventory and delivered quantities; specification 5 writes one line
 * per distinct employment price, with the number of employments as the quantity.
 * createRENTInvoiceLinesFromSQWearer groups status-quo wearers by wearer function, accumulates
 * active wearer counts per cost center and week, and prices each function.
 * createRENTInvoiceLinesFromFixedWearers prices fixed-wearer quantities per changes-per-week value
 * and emits one line per resulting price.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.dal.customer.IPDPlpcFixedWearers;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container hand out a new instance on each lookup, so the
 * per-instance fields are not shared between lookups.
 */
@Service
@Scope(value="prototype")
public class InvoiceLineRentWearer extends AbstractInvoiceLineGenerator{
	/**
	 * Loads the fixed-wearer quantities per cost center that
	 * createRENTInvoiceLinesFromFixedWearers prices.
	 */
	private IPDPlpcFixedWearers pdPlpcFixedWearers;
	/**
	 * Supplies the default per-function wearer price used for garment rent specification 7.
	 */
	private IPDDefaultWearerPrice pdDefaultWearerPrice;
	InvoiceLineRentWearer(){
		super(1,0);
	}
	/**
	 * Entry point for direct rent lines; it only delegates, and only for garment rent
	 * specifications 3 and 5.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Index 1 is also the key used to pick the invoice line type for every line this class
		// builds.
		if(!custInvGen.isInvoiceLineTypeDefined(1)) return;
		
		// When garment rent is stopped no rent lines are built, though the special charges below
		// are still fetched.
		boolean garmentRentStop = invoiceEntities.isGarmentRentStop();

		Customer customer = invoiceHeader.getCustomer();
		// The delivery notes are only consulted by specification 3, when it counts delivered
		// quantities per inventory.
		ArrayList<PackingNote> deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		
		ArrayList<SpecialCharge> specialCharges = invoiceEntities.getSpecialCharges(custInvGen,invoiceHeader, null);

		if(!garmentRentStop){
			//Collect charges
			Map<SpecialCharge, Double> specialChargeE = invoiceEntities.getCustSpecChargeAmounts(customer, invoiceHeader.getInvoiceDate());
		
			// Other specifications produce no lines here; createGarmentRentInvLines treats 3 as
			// linear and anything else that reaches it, that is 5, as classic.
			if(customer.getGarmentRentSpecification() == 3 || customer.getGarmentRentSpecification() == 5){
				//RENTWEARER invoice lines are combination of the special charges + the RENTWEARER charges of CustSpecCharge
				createGarmentRentInvLines(customer, invoiceHeader, PersistentObject.union(specialCharges, (ArrayList)invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(1)),//union operation
						specialChargeE, deliveryNotes,custInvGen.getParam());
			}
		}
	}
	/**
	 * Consumes the wearer inventory collection. It removes each inventory as it goes, then writes
	 * lines either per employment (specification 3) or per price (specification 5).
	 */
	private void createGarmentRentInvLines(Customer customer,InvoiceHeader invoiceHeader, ArrayList specialChargesW, Map<SpecialCharge, Double> specialChargeE,
			ArrayList deliveryNotes,InvoiceParametersForCustomerDTO param) throws ServerArchipelException {
		ArrayList<WearerInventory> wearerInventories = (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.WEARERINVENTORIES);
		// No inventories means no lines, and the collection is left untouched.
		if(wearerInventories == null || wearerInventories.size() == 0) return;
		
		// Becomes false once a later inventory of the current employment is outside a rent stop on
		// the invoice date while the group's first inventory had stop dates.
		boolean haveWInvSameTempRentStop = true; // Wearer Inventories with same Temp rent stop
		boolean hasTempRentStop = false;
		// In WMU mode this starts false and is reset at each group start; outside WMU it is never
		// set false, so the write condition always holds.
		boolean existWInvWithoutTempRentStop = true;
		boolean forCompanyWMU = settingsAndModules.isForCompanyWMU();
		boolean isDeliveryDaysUS = settingsAndModules.isDeliveryDaysUS();
		if(customer.getGarmentRentSpecification() == 3){
			int billedQty =0;
			int inventoryQty =0;
			int deliveredQty =0;
			//creates RENTWEARER invoice lines LINEAR
			WearerEmployment lastWEmp = null;
			Iterator it = wearerInventories.iterator();
			
			if(forCompanyWMU) existWInvWithoutTempRentStop = false;
			
			// Marks the first inventory of a new employment group, from which the business unit
			// and the rent stop dates are taken.
			boolean weChanged = true;
			Date tempStartDate = null;
			Date tempEndDate = null;
			long processBU_ID = -1;
			//DELIVERY DAYS
			boolean bExtend = true;
			// Outside the delivery-days setting lines are always extendable; with it,
			// extendability follows whether the customer is billed on the invoice date.
			if(isDeliveryDaysUS)
				bExtend = custInvGen.isBilledOnDay(customer, invoiceHeader.getInvoiceDate());
			
			// Inventories of one employment must be adjacent, because only a change from the
			// previous inventory closes a group; a split employment would get two lines.
			while(it.hasNext()){
				WearerInventory wInventory = (WearerInventory)it.next();
				
				// The loss-charged quantity is loaded before counting because it is subtracted
				// from the circulating inventory below.
				wInventory.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInventory.getID(),false));
				
				// The previous employment's line is written before the current inventory is
				// counted, so the counters hold only lastWEmp's inventories.
				if(lastWEmp != null && !lastWEmp.equals(wInventory.getWearerEmployment())){
					// write an invoice line for the wearerEmployment
					if(lastWEmp.getActualPrice() == null){
						// A missing employment price is only logged; the line is then priced at 0.
						custInvGen.write_warningLOG("\t\tCustomer " +customer.getNumber()+": Employment price not found for : Wearer="+
								lastWEmp.getWearer().getWearerNumber()+
								", Employment="+ lastWEmp.getSequenceNumber());
					}
					
					// In WMU mode a group is skipped only when its inventories differ in rent stop
					// and none is free of a stop.
					if(!forCompanyWMU || haveWInvSameTempRentStop || existWInvWithoutTempRentStop){
						// The business unit was looked up with the product of the first inventory
						// of lastWEmp. When no unit is mapped (-1), the session's current business
						// unit is used.
						
						InvoiceLineProduct productInvLine =createProductInvoiceLine_DummyPLPC(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader,
								lastWEmp, null,forCompanyWMU? (haveWInvSameTempRentStop && !existWInvWithoutTempRentStop?
										"RENT STOP SINCE "+ABSUtil.getABSDateFormatted(session.getLocale(), tempStartDate):null)
										:lastWEmp.getWearer().getFullName(),1,
								lastWEmp.getActualPrice()==null?0:lastWEmp.getActualPrice().getPrice(),0
								,deliveredQty,1,inventoryQty,
								isDeliveryDaysUS?customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()):(customer.getPaymentMethod()==1),
								null,
								specialChargesW
								, specialChargeE, -999.0,processBU_ID,true);
						// Line numbers come from the shared counter in invoiceEntities, so they
						// continue across all generators writing to this invoice.
						productInvLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
						productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
						productInvLine.setInvoiceQtyColumn(0);
						// A fully rent-stopped group is never extended, whatever the delivery-day
						// result.
						if(forCompanyWMU && haveWInvSameTempRentStop && !existWInvWithoutTempRentStop) productInvLine.setExtend(false);
						else
							productInvLine.setExtend(bExtend);
						invoiceHeader.getInvoiceLines().add(productInvLine);
					}					
					// Counters and stop flags restart for the employment of the current inventory.
					billedQty=0;
					inventoryQty =0;
					deliveredQty = 0;
					haveWInvSameTempRentStop = true;
					hasTempRentStop = false;
					weChanged = true;
					tempStartDate = null;
					tempEndDate = null;
				}
				lastWEmp = wInventory.getWearerEmployment();
				
				// An inventory is counted unless a temporary rent stop covers the invoice date,
				// meaning the stop started on or before it and has no end or ends on or after it.
				// Example: a stop from the 1st to the 20th skips an invoice dated the 15th but
				// counts one dated the 25th.
				if((wInventory.getTemporaryRentStopStartDate() != null &&
						(ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopStartDate(),invoiceHeader.getInvoiceDate()) > 0 ||
								wInventory.getTemporaryRentStopEndDate() != null && ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) < 0)) ||
								wInventory.getTemporaryRentStopStartDate() == null){ //TempRentStop: Compare the InvoiceDate with the start and end date of WInv
					
					billedQty++;
					// Example: a circulating inventory of 5 with 2 loss-charged adds 3.
					inventoryQty += wInventory.getCircInventory()-wInventory.getLossChargedQty();
					// The delivered quantity is looked up per employment, customer, product, size
					// and finishing method, against the delivery notes fetched earlier.
					int deliveredQtyA = pdDeliveryScan.getRealDeliveredQty(lastWEmp.getID(), invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(),
							wInventory.getSizeDefinition().getID(), wInventory.getFinishingMethod().getID(), false, deliveryNotes);

					deliveredQty += deliveredQtyA;
				}
				// Removing through the iterator empties the list as the loop runs.
				it.remove();
				
				// Only the first inventory of a group sets the business unit and the reference
				// stop dates.
				if(weChanged){
					if(forCompanyWMU) existWInvWithoutTempRentStop = false;//Reset status
					processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), wInventory.getProduct().getID());
					if(processBU_ID == -1) processBU_ID = session.getCurrentBusinessUnit().getID();
					
					tempStartDate = wInventory.getTemporaryRentStopStartDate();
					tempEndDate = wInventory.getTemporaryRentStopEndDate();
					// A stop counts only when both dates are set and enclose the invoice date. A
					// start-only stop already begun is therefore treated as without stop here,
					// although the count above excluded it.
					if(tempStartDate != null && tempEndDate != null && (ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopStartDate(),invoiceHeader.getInvoiceDate()) <= 0) &&
							ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) >= 0) hasTempRentStop = true;
					else
						existWInvWithoutTempRentStop = true; // W/o TempStop
					
					weChanged = false;
				}else{
					// A later inventory breaks the "same stop" state when its stop starts after
					// the invoice date or ended before it, provided the group's first inventory
					// had that date too.
					if((wInventory.getTemporaryRentStopStartDate() != null && tempStartDate != null && ABSUtil.compareSQLDates(invoiceHeader.getInvoiceDate(), wInventory.getTemporaryRentStopStartDate()) < 0) ||
							(wInventory.getTemporaryRentStopEndDate() != null && tempEndDate != null && ABSUtil.compareSQLDates(invoiceHeader.getInvoiceDate(), wInventory.getTemporaryRentStopEndDate()) > 0)) haveWInvSameTempRentStop = false;
						
					// For later inventories only one with neither stop date counts as being
					// without a stop.
					if(wInventory.getTemporaryRentStopStartDate() == null && wInventory.getTemporaryRentStopEndDate() == null) existWInvWithoutTempRentStop = true;// W/o TempStop
				}
			}
			// By now every element has been removed, so the list handed back is empty.
			custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES, wearerInventories);
			
			//write an invoice line for the last wearerEmployment
			double price = 0;
			// The loop ran at least once, so lastWEmp holds the final employment. No later change
			// closes its group, so its line is written here with the same rules as inside the
			// loop.
			if(lastWEmp.getActualPrice() == null){
				custInvGen.write_warningLOG("\t\tCustomer " +invoiceHeader.getCustomer()+": Employment price not found for : Wearer="+lastWEmp.getWearer().getWearerNumber()+", Employment="+ lastWEmp.getSequenceNumber());
			}else{
				price = lastWEmp.getActualPrice().getPrice();
			}
			// write an invoice line for the wearerEmployment
			if(!forCompanyWMU || haveWInvSameTempRentStop || existWInvWithoutTempRentStop){
					InvoiceLineProduct productInvLine =createProductInvoiceLine_DummyPLPC(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader,
							lastWEmp,
							null,forCompanyWMU? (haveWInvSameTempRentStop && !existWInvWithoutTempRentStop?
									"RENT STOP SINCE "+ABSUtil.getABSDateFormatted(session.getLocale(), tempStartDate):null)
									:lastWEmp.getWearer().getFullName(),
							1,
								price, 0,
							deliveredQty,1,inventoryQty,
							isDeliveryDaysUS?customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()):(customer.getPaymentMethod() == 1),
							null, specialChargesW, specialChargeE, -999.0,processBU_ID,true);
					productInvLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
					productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
					productInvLine.setInvoiceQtyColumn(0);
					if(forCompanyWMU && haveWInvSameTempRentStop && !existWInvWithoutTempRentStop) productInvLine.setExtend(false);
					else 
						productInvLine.setExtend(bExtend);
					invoiceHeader.getInvoiceLines().add(productInvLine);
			}
		}else{
			//creates RENTWEARER invoice lines CLASSIC
			HashMap priceEmployees = new HashMap();
			WearerEmployment lastWEmp = null;
			Iterator it = wearerInventories.iterator();
			long processBU_ID = -1;
			//DELIVERY DAYS
			boolean bExtend = true;
			if(isDeliveryDaysUS)
				bExtend = custInvGen.isBilledOnDay(customer, invoiceHeader.getInvoiceDate());
			
			while(it.hasNext()){
				WearerInventory wInventory = (WearerInventory)it.next();
				
				// The business unit is looked up from the first inventory's product and kept,
				// falling back to the session's unit when none is mapped.
				if(processBU_ID == -1){
					processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), wInventory.getProduct().getID());
				}
				if(processBU_ID == -1) processBU_ID = session.getCurrentBusinessUnit().getID();
				
				// Each run of inventories for one employment adds one employment to its price's
				// count.
				if(lastWEmp != null && !lastWEmp.equals(wInventory.getWearerEmployment())){
					// count the wearerEmployment at its price
					Double price = null;
					if(lastWEmp.getActualPrice() == null){
						custInvGen.write_warningLOG("\t\tCustomer " +invoiceHeader.getCustomer()+": Employment price not found for : Wearer="+lastWEmp.getWearer().getWearerNumber()+", Employment="+lastWEmp.getSequenceNumber());
						// Employments without a price are counted under 0.0, so they share a line
						// with any employment priced at exactly zero.
						price = 0.0;
					}else{
						price = lastWEmp.getActualPrice().getPrice();
					}
					
					Integer noOfEmp = (Integer) priceEmployees.get(price);
					if(noOfEmp == null){
						priceEmployees.put(price, 1);
					}else{
						priceEmployees.put(price, ((noOfEmp).intValue()) + 1);
					}
					
				}
				lastWEmp = wInventory.getWearerEmployment();
				it.remove();
			}
			custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES, wearerInventories);
			//count the last wearerEmployment
			Double price = null;
			// The final employment is counted here because no later change triggers it.
			if(lastWEmp.getActualPrice() == null){
				custInvGen.write_warningLOG("\t\tCustomer " +invoiceHeader.getCustomer()+": Employment price not found for : Wearer="+lastWEmp.getWearer().getWearerNumber()+", Employment="+lastWEmp.getSequenceNumber());
				price = 0.0;
			}else{
				price = lastWEmp.getActualPrice().getPrice();
			}
			
			Integer noOfEmp = (Integer) priceEmployees.get(price);
			if(noOfEmp == null){
				priceEmployees.put(price, 1);
			}else{
				priceEmployees.put(price, ((noOfEmp).intValue()) + 1);
			}
			
			// one invoice line per price
			Set<Double> enumIter = priceEmployees.keySet();
			for (Double price1 : enumIter) {
				Integer noOfEmp1 = (Integer) priceEmployees.get(price1);
				
				InvoiceLineProduct productInvLine = createProductInvoiceLine_DummyPLPC(invoiceEntities.getInvoiceLineTypes().get(1),
						invoiceHeader, 
						null,
						noOfEmp1.toString(),"MAN AT "+invoiceHeader.getCurrency().getCode()+" "+price1.toString() ,
						1, price1, 0, 0, noOfEmp1, 0, isDeliveryDaysUS?customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()):(customer.getPaymentMethod() == 1), null, specialChargesW,specialChargeE, -999.0,processBU_ID,true);
				productInvLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
				productInvLine.setInvoiceQtyColumn(0);
				// Classic lines are never extended, unlike linear lines.
				productInvLine.setExtend(false);
				invoiceHeader.getInvoiceLines().add(productInvLine);
			}
		}
	}
	/**
	 * EU entry point; unlike doGenerateDirectLines it checks neither the line type nor the rent
	 * stop before delegating.
	 */
	public void doGenerateLinesEU(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
			InvoiceHeader invoiceHeader,
			InvoiceEntities invoiceEntities,InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO) throws ServerArchipelException{

		createRENTInvoiceLinesFromSQWearer(customerInvoiceGenerator,invoiceHeader, invoiceEntities, invoiceParametersForCustomerDTO);
	}
	/**
	 * this method create the RENT invoice lines from the statusquo wearers
	 */
	protected void createRENTInvoiceLinesFromSQWearer(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader,
			InvoiceEntities invoiceEntities,
			InvoiceParametersForCustomerDTO param)
			throws ServerArchipelException {
		// Without status-quo wearers no lines are built.
		ArrayList<SQWearer> sqWearers = (ArrayList<SQWearer>) customerInvoiceGenerator.getInitialCollection(CustomerCollection.SQWEARERS);
		if(sqWearers == null || sqWearers.size() == 0) return;

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);

		// Collects each distinct non-null wearer function in first-seen order, relying on the
		// functions' equals.
		ArrayList<WearerFunction> wearerFunctions = new ArrayList<WearerFunction>();
		Iterator it = sqWearers.iterator();
		while (it.hasNext()) {
			SQWearer sqWearer = (SQWearer) it.next();
			if(sqWearer.getWearerFunction() != null && !wearerFunctions.contains(sqWearer.getWearerFunction())){
				wearerFunctions.add(sqWearer.getWearerFunction());
			}
		}
		it = wearerFunctions.iterator();
		while (it.hasNext()) {
			WearerFunction wf = (WearerFunction) it.next();

			// Fresh lists per function keep cost center quantities from mixing between functions.
			ArrayList costCenterReportLines = new ArrayList();//Clear
			ArrayList costCenterInvoiceLines = new ArrayList();//Clear
			
			Iterator itLines = sqWearers.iterator();
			while (itLines.hasNext()){
				SQWearer sqWearer = (SQWearer) itLines.next();
			
				// Matching is by function ID, and wearers without a function are ignored.
				if(sqWearer.getWearerFunction() != null && sqWearer.getWearerFunction().getID() == wf.getID()){
					
				customerInvoiceGenerator.write_debugMessage(4,"WF=" + wf.getCode() +
						", BILLQTY=" + sqWearer.getActiveWearersWithFunction() +
						", year=" + sqWearer.getStatusQuoHeader().getYear() +
						", week=" + sqWearer.getStatusQuoHeader().getWeek());
				
				// Zero counts are skipped, so only weeks with active wearers reach the cost center
				// lists.
				if(sqWearer.getActiveWearersWithFunction() != 0){ // Balance Only
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, sqWearer.getDistributionPoint().getCostCenter(),
							sqWearer.getStatusQuoHeader().getYear(), sqWearer.getStatusQuoHeader().getWeek(),
							sqWearer.getActiveWearersWithFunction());
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqWearer.getDistributionPoint().getCostCenter(), sqWearer.getActiveWearersWithFunction());
				}
				}
			}
			// A function whose wearers all had zero counts gets no line.
			if(costCenterReportLines != null && costCenterReportLines.size() != 0){
				// The price stays 0.0 for specifications other than 6 and 7, and for 6 when the
				// function has no standard inventory.
				double price = 0.0;
				ArrayList stdInventoryLines = pdStandardInventory.getStdInventoryWFTotal(wf.getID());
				boolean nullPrice = false;
				StringBuilder sbRemark = new StringBuilder("");
				// Specification 6 sums price times put-in-use over the function's standard
				// inventory. Example: 2.5 × 4 plus 1.25 × 2 gives 12.5.
				if(invoiceHeader.getCustomer().getGarmentRentSpecification() == 6 && stdInventoryLines != null && stdInventoryLines.size() != 0){
					itLines = stdInventoryLines.iterator();
					while (itLines.hasNext()) {
						StandardInventory si = (StandardInventory) itLines.next();
						
						double productPrice = pdPrices.findCustomerProductPrice(invoiceHeader.getCustomer().getID(),si.getProduct().getID(),invoiceHeader.getEndDate());
						customerInvoiceGenerator.write_debugMessage(5,"Product="+si.getProduct().getCode()+", productPrice="+productPrice+", putInUse="+si.getPutInUse());
						// A product price of -999.0 is treated as no price; the product is listed
						// in the remark instead of being added.
						if(productPrice != -999.0){
							price += (productPrice * si.getPutInUse());
						}else{
							// products without price are listed in the remark
							nullPrice = true;
							// The first code is written bare and later ones are prefixed with a
							// comma, giving a list such as "A,B".
							if(sbRemark.toString().equals("")) sbRemark.append(si.getProduct().getCode());
							else										sbRemark.append(","+si.getProduct().getCode());
						}
					}
				}else if(invoiceHeader.getCustomer().getGarmentRentSpecification() == 7){
					// When no default wearer price is found, -999.0 marks the line as having no
					// price.
					IPOPrice poPrice = pdDefaultWearerPrice.getActualPrice(wf.getID(), invoiceHeader.getEndDate());
					price = (poPrice==null?-999.0:poPrice.getPrice());
				}
				
				// The rounding is applied first, so a missing product price still ends as exactly
				// -999.0 after the override.
				price = ABSUtil.round(price, 6);
				if(nullPrice)
					price = -999.0;
				// Quantities are processed with two more decimals than the invoice amount, no
				// discount and a factor of 1.
				double quantity = ccrp.processCostCenterReport(costCenterReportLines,
						price,
						0.0,invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,1);
				
				double notRoundedAmount = 0.0;
				// An unpriced line keeps an amount of 0.0.
				if(price != -999.0)
					notRoundedAmount =  ccil.processCostCenterInvoice(costCenterInvoiceLines, price,0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
				
				// Status-quo lines carry no product and use the function's code and description,
				// with the session's current business unit.
				InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, 
						null, null, null, wf.getCode(), wf.getDescription(), 3, 0,price,0.0,
						quantity,0,0,
						notRoundedAmount,
						session.getCurrentBusinessUnit().getID(),0,null,null,0, 0.0);
				if(nullPrice)
					invLine.setRemark(sbRemark.toString());

				// Attaching both lists keeps the per-cost-center breakdown with the invoice line.
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			}
		}
	}
	/**
	 * Prices fixed-wearer quantities for one product list entry. It changes that entry's current
	 * price for each changes-per-week value and groups the quantities by the resulting price into
	 * one invoice line each.
	 */
	public void createRENTInvoiceLinesFromFixedWearers(InvoiceHeader invoiceHeader, ArrayList datesToInvoice,
			ProductListPerCustomer plpc, HashMap<Date, Double> allActiveRENTPricesPerDate)
			throws ServerArchipelException {
		// No dates to invoice means no lines.
		if(datesToInvoice == null || datesToInvoice.size() == 0) return;
		
		// The discount is read once, before the loop below replaces the entry's current price.
		double discount = plpc.getCurrentDiscountValue(2);
		
		ArrayList endWeekends = datesToInvoice;
		// Frequencies 115 and 112 and monthly-priced frequencies are invoiced on a single date. It
		// is the first date when a next period start is set, otherwise the last; for example, with
		// dates for weeks 10 to 13 and no next period start, only week 13 is used.
		if(invoiceHeader.getInvoiceFrequency().getID() == 115L || invoiceHeader.getInvoiceFrequency().getID() == 112L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())){
			endWeekends = new ArrayList();
			if(invoiceHeader.getNextPeriodStartDate() != null)
				endWeekends.add((Date)datesToInvoice.get(0));
			else
				endWeekends.add((Date)datesToInvoice.get(datesToInvoice.size()-1));
		}
		ArrayList costCenterReportLinesFromFixedWearers = pdPlpcFixedWearers.getFixedWearerstoInvoicePerCostCenter(plpc.getID(),endWeekends,invoiceHeader.getEndDate());
		if(costCenterReportLinesFromFixedWearers == null || costCenterReportLinesFromFixedWearers.size() == 0) return;
		
		// Starts as the customer's contract coefficient but can be replaced inside the loop for
		// frequency 112.
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		// Collects each distinct changes-per-week value so that each is priced once.
		ArrayList acw = new ArrayList();//AvailableChangesPerWeek
		
		Iterator itFixedWearers = costCenterReportLinesFromFixedWearers.iterator();
		while(itFixedWearers.hasNext()){
			CostCenterReport cr = (CostCenterReport) itFixedWearers.next();
			Integer icw = cr.getChangesPerWeek();
			if(!acw.contains(icw))
				acw.add(icw);
		}
		Iterator itcw = acw.iterator();
		while(itcw.hasNext()){
			int changesPerWeek = ((Integer)itcw.next()).intValue();
			custInvGen.write_debugMessage(5,"ChangesPerWeek="+changesPerWeek);
			
			// The entry is mutated here and keeps the settings of the last changes-per-week value
			// processed once the method returns.
			plpc.setNumberWashesSpecialTreatment(changesPerWeek);
			plpc.setCurrentPrice(2,
					pdPrices.findChangesPerWeekPrice(2, changesPerWeek, invoiceHeader.getCustomer().getID(),
							plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),invoiceHeader.getEndDate(),false));
			
			Iterator it = costCenterReportLinesFromFixedWearers.iterator();
			while(it.hasNext()){
				CostCenterReport ccri = (CostCenterReport)it.next();
				// Builds a date from the report line's year and week, using the first day of the
				// week in the default Calendar, then takes the last day of that week; activity is
				// checked on that date.
				Date endOfWeek = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(ccri.getYear(), ccri.getWeek(), Calendar.getInstance().getFirstDayOfWeek()));
				if(plpc.isActive(endOfWeek) &&
						ccri.getChangesPerWeek() == changesPerWeek){
					double price = plpc.getCurrentPriceValue(2);
					
					if(invoiceHeader.getInvoiceFrequency().getID() == 115L){
						// Frequency 115 turns the price into a monthly one with a factor of 4.33.
						price = transformInMonthlyPrice(price,invoiceHeader, 4.33,false);
					}else if(invoiceHeader.getInvoiceFrequency().getID() == 112L){
						GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
						// For frequency 112 a CustomerRentPrice supplies its own coefficient. That
						// value stays in coef for later report lines and for the coefficient set
						// on the lines below.
						if(rentPriceFromPLPC instanceof CustomerRentPrice)
							coef = ((CustomerRentPrice)rentPriceFromPLPC).getCoefficient();
						price = transformInMonthlyPrice(price,invoiceHeader, coef,false);
					}
					
					// Both maps are later read back by the Double price, one invoice line per key.
					ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, ccri.getCostCenter(),
							endOfWeek,
							ccri.getQuantity(), price, false,0.0);
					
					//Account quantity for each point of delivery for this wearer (in case of different points of delivery per wearer during a week)
					ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, ccri.getCostCenter(), ccri.getQuantity(), price);
				}
			}
		}
		// When the entry was never active for any report line, nothing is written.
		if(costCenterReportLinesPerPrice == null || costCenterReportLinesPerPrice.size() == 0) return;
		
		Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
		while(itCostCenterReportLinesPerPrice.hasNext()){
			Double dPrice = (Double)itCostCenterReportLinesPerPrice.next();
			ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(dPrice);
			ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(dPrice);
			
			double price = dPrice.doubleValue();
			// With net prices on the invoice the discount is folded into the price and zeroed, so
			// it is not applied a second time during processing.
			double discount1 = discount;//reset to 0 when the net price is already discounted
			boolean isNETPRICEONINVOICE = settingsAndModules.isNETPRICEONINVOICE();
			if(isNETPRICEONINVOICE && price != -999.0){
				price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
				discount1 = 0.0;
			}
			// The finishing method's price factor scales both the report quantities and the
			// invoice amount.
			double quantity = ccrp.processCostCenterReport(costCenterReportLines,
					price,
					discount1,invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,plpc.getFinishingMethod().getPriceFactor());
			
			double notRoundedAmount = 0.0;
			if(price != -999.0)
				notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			// Fixed-wearer lines carry the product list entry's product, codes and methods, and
			// its rent business unit.
			InvoiceLine invLine = (InvoiceLine) createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, 
					plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
					plpc.getCustomCode(),plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
					price,discount1,
					quantity,0,0,
					notRoundedAmount,
					plpc.getRentBusinessUnit().getID(),0,"",plpc,0, 0.0);

			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			
			// Only frequency 112 records the coefficient used for the monthly price.
			if(invoiceHeader.getInvoiceFrequency().getID() == 112L)
				invLine.setContractCoefficient(coef);
			// Subtype 7 marks lines invoiced while a next period start is set.
			if(invoiceHeader.getNextPeriodStartDate() != null)	invLine.setInvoiceLineSubType(7L);
		}
		// The maps are local, so clearing them only drops references to lists now held by the
		// invoice lines.
		costCenterReportLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice.clear();
	}
}
