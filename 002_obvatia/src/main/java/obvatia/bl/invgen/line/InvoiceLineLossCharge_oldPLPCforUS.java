package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class InvoiceLineLossCharge_oldPLPCforUS extends
		InvoiceLineLossCharge_Garments {

	InvoiceLineLossCharge_oldPLPCforUS() {
		super(9, 33);
	}
	
	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException{
		// for U.S customers ...
		if(custInvGen.isInvoiceLineTypeDefined(9)&&plpc.getProduct().getTypeOfMerchandise()==2){
			this.custInvGen.write_debugMessage(2, "CREATE LOSS CHARGE LINES ");
			custInvGen.write_debugMessage(3, "Process old "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode()+", Billing method "+plpc.getBillingMethod());
				
			// Billing method 5 never gets loss charge lines.
			if(plpc.getBillingMethod()==5)  // lines with billing method 5 are skipped
				return;
			// The line number before processing tells whether any loss line was created further
			// down.
			int oldlastLineNumber= invoiceEntities.getLastLineNumber();
			// Inside the outer check the merchandise type is always 2, so this branch is never
			// taken and only the else branch runs.
			if (plpc.getProduct().getTypeOfMerchandise()!=2){
				if((plpc.getInventoryInCirc()-plpc.getQuantityReturned()) > 0 ){
					createDirectLossInvoiceLine(customer, plpc, null,  
							plpc.getInventoryInCirc()-plpc.getQuantityReturned(), plpc.getDateInactive(),
							invoiceHeader, taxGroup,
							null, custSpecChargeAmounts,
							invoiceEntities.getInvLineTypeCustSpecCharges(customer),
							0L, 
							bExtend, amountToMinus);
				}
					
			}else{
				if(customer.isChargeLossCharge()){
					
					ArrayList<WearerInventory> wInvLinesDepreciation= (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.OLD_WEARERINV);
					
					// With depreciation loss the list is replaced by inventories taken from the
					// wash copy; removing them there keeps them from being handled again for wash.
					if (customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme()!=null){
						// depreciation loss inventories are taken out of the wash copy
						wInvLinesDepreciation= pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(wearerInventoriesCopyForWash, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);
						wearerInventoriesCopyForWash.removeAll(wInvLinesDepreciation);
					}
					if (wInvLinesDepreciation!=null){
						WearerInventory wInv;
						for(Iterator it= wInvLinesDepreciation.iterator(); it.hasNext();){
							wInv= (WearerInventory)it.next();
							
							// The charged quantity is reset first, so the billable quantity is
							// circulation minus COG, e.g. 10 in circulation with 2 COG gives 8.
							wInv.setLossChargedQty(0);
							if (iL_UtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod()) && (wInv.getCircInventory()-wInv.getLossChargedQty()-wInv.getCircInvCOG())> 0){  //it is a valid line for PLPC							
								
								long invoiceLineSubType= 33L;
								Date endDate= wInv.getWearerEmployment().getWearer().getDateInactive();
								Date endDateWearerInv= wInv.getDateInActive();
								// the end date is the earliest of the wearer, wearer inventory and plpc inactive dates
								
								if(ABSUtil.compareSQLDates(endDate, plpc.getDateInactive())<0){
									if(ABSUtil.compareSQLDates(endDateWearerInv, endDate)<0){
										endDate= endDateWearerInv;
									}
									//else is already set 
								}else{
									if(ABSUtil.compareSQLDates(endDateWearerInv, plpc.getDateInactive())<0){
										endDate= endDateWearerInv;
									}else{
										endDate= plpc.getDateInactive();  // otherwise the plpc inactive date is used
									}
								}
								
								// one line per loss charge percentage
								if(wInv.getHashLossInactiveWearer()!=null && wInv.getHashLossInactiveWearer().size()>0){  //when the inventory record of that product contains a wearer inactive partial quantity, then for each wearerinactive qty the calculations should be done.
									
									// Each key is a loss percentage mapped to its quantity, giving
									// one line per percentage.
									Iterator itHash= wInv.getHashLossInactiveWearer().keySet().iterator();
									double percentage= 0.0;
									int qty= 0;
									while(itHash.hasNext()){
										percentage= (Double)itHash.next();
										qty= (Integer)wInv.getHashLossInactiveWearer().get(percentage);	
										createDirectLossInvoiceLine(customer, plpc, wInv,  
													qty, endDate,
													invoiceHeader, taxGroup,
													null, custSpecChargeAmounts,
													invoiceEntities.getInvLineTypeCustSpecCharges(customer),
													invoiceLineSubType, 
													true, percentage);
									}
								}else if(wInv.getHashLossInactivePLPC()!=null && wInv.getHashLossInactivePLPC().size()>0){  //it is possible that the wearer is active but the plpc should contain two or more percentage entries, so we establish different invoice lines for the diverse values
									
									Iterator itHash= wInv.getHashLossInactivePLPC().keySet().iterator();
									double percentage= 0.0;
									int qty= 0;
									while(itHash.hasNext()){
										percentage= (Double)itHash.next();
										qty= (Integer)wInv.getHashLossInactivePLPC().get(percentage);	
										// Unlike the wearer branch, every percentage line gets the
										// full remaining quantity rather than the mapped one.
										createDirectLossInvoiceLine(customer, plpc, wInv,  
													wInv.getCircInventory()-wInv.getLossChargedQty()-wInv.getCircInvCOG(), endDate,  //it sends the whole qty, independently
													invoiceHeader, taxGroup,
													null, custSpecChargeAmounts,
													invoiceEntities.getInvLineTypeCustSpecCharges(customer),
													invoiceLineSubType, 
													true, percentage);
									}	
								}else{
									createDirectLossInvoiceLine(customer, plpc, wInv,  
											wInv.getCircInventory()-wInv.getLossChargedQty()-wInv.getCircInvCOG(), endDate,
											invoiceHeader, taxGroup,
											null, custSpecChargeAmounts,
											invoiceEntities.getInvLineTypeCustSpecCharges(customer),
											invoiceLineSubType, 
											false, 0.0);
								}
								// once a loss charge line has been created the wearer inventory is removed from the list
								if(oldlastLineNumber != invoiceEntities.getLastLineNumber()){
									it.remove();
								}
								
								// keep track of the processed wearer inventories per sub type
								if(invoiceLineSubType==33L || invoiceLineSubType==34L || invoiceLineSubType==35L){
									invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventories().add(wInv);
								}
								if(invoiceLineSubType==36L){
									invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesR().add(wInv);
								}
							}
						}
						
						// Handled inventories are taken out of the shared OLD_WEARERINV collection
						// so later processing does not charge them again.
						custInvGen.reduceDataToProcess(CustomerCollection.OLD_WEARERINV, wInvLinesDepreciation);
					}
				}			
			}
		}
	}
}
