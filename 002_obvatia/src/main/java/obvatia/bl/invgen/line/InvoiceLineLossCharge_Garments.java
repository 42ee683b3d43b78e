/*
 * Turns garment inventory that wearers still hold into loss-charge invoice lines of line type 9,
 * by two routes. doGenerateDirectLines works per product line on the old wearer inventories, picks
 * a subtype from whichever inactive or flag date has passed, and calls createDirectLossInvoiceLine
 * once per percentage entry or once for the whole outstanding quantity. doGeneratePeriodicalLines
 * walks the old product lines and hands inventory lists to
 * createPeriodicalLossInvoiceLinePerSubtype, which prices through cost center processing in
 * createPeriodicalLossInvoiceLine. Both routes share the processed-inventory lists and each
 * inventory's loss-line fields, so inventory recorded by the direct route is skipped by the
 * periodical one.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the container build a new instance on each lookup, so the instance state
 * used below belongs to one generator instance.
 */
@Service
@Scope("prototype")
public class InvoiceLineLossCharge_Garments extends AbstractInvoiceLineGenerator_PLPCbased
{
	InvoiceLineRentUtilityBean iLR_UtilityBean;
	
	/**
	 * Uses line type 9, the type both generation methods check with isInvoiceLineTypeDefined and
	 * create their lines with, and subtype 35.
	 */
	InvoiceLineLossCharge_Garments()
	{
		this( 9, 35 );
	}

	InvoiceLineLossCharge_Garments( int invoiceLineType, int invoiceLineSubType )
	{
		super( invoiceLineType, invoiceLineSubType );
		
		iLR_UtilityBean = Main.getBean( InvoiceLineRentUtilityBean.class );
	}

	/**
	 * Charges, for one product line, the old wearer inventories that belong to it. An inventory
	 * leaves the working list when it got a line or image care excluded it, so later passes do not
	 * charge it again; one whose call created no line stays in the list.
	 */
	@Override
	public void doGenerateDirectLines( ProductListPerCustomer plpc, InvoiceHeader invoiceHeader )  
	throws ServerArchipelException 
	{
		// Check if the particular type of line is required to be checked for this customer
		if( !custInvGen.isInvoiceLineTypeDefined( 9 ) )
			return;

		// Fetch the WearerInventory marked for invoice as a LOSS charge
		ArrayList<WearerInventory> oldWearerInventories = (ArrayList<WearerInventory>)custInvGen.getInitialCollection( CustomerCollection.OLD_WEARERINV );
		
		// Without depreciation this is the same list object as oldWearerInventories, so
		// it.remove() below shrinks that collection directly.
		ArrayList wInvLinesDepreciation = oldWearerInventories;

		// Depreciation applies only to merchandise type 2 when the customer has both loss charge
		// and depreciation loss enabled and the product line has a scheme; the inventories the
		// scheme selects are taken out of the old list and charged from their own list.
		if( plpc.getProduct().getTypeOfMerchandise() == 2
				&& customer.isChargeLossCharge()
				&& customer.isDepreciationLossCharge()
				&& plpc.getDepreciationLossScheme() != null ) 
		{
			wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(oldWearerInventories, invoiceHeader.getEndDate(),
						plpc.getDepreciationLossScheme().getID(), plpc );
			
			oldWearerInventories.removeAll( wInvLinesDepreciation );

			// Hands the shortened list back to custInvGen under OLD_WEARERINV.
			custInvGen.reduceDataToProcess( CustomerCollection.OLD_WEARERINV, oldWearerInventories );
		}

		if( wInvLinesDepreciation != null )
		{
			for( Iterator it = wInvLinesDepreciation.iterator(); it.hasNext(); ) 
			{
				WearerInventory wInv = (WearerInventory) it.next();

				// Resetting the charged quantity first makes the outstanding quantity below
				// circulating inventory minus getCircInvCOG(): 5 in circulation and 1 there gives
				// 4 to charge.
				wInv.setLossChargedQty( 0 );

				// Inventories of another product, size or finishing method are skipped and stay in
				// the list for the product line they belong to.
				if(!iL_UtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod()))
					continue;
			
				// The product line is ready to be processed
				if( 			
						( (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG()) > 0 
					 			|| (wInv.getDecreaseInventory() > 0 ) )
						&& plpc.getBillingMethod() != 5
					)
				{
					// Reached only when something is outstanding or decreased and the billing
					// method is not 5. The cascade takes the first date on or before the invoice
					// date: wearer inactive gives 35, inventory inactive 34, then a positive
					// decrease gives 39 with its start date, a flag start date other than the max
					// date 36. If none applies the subtype stays 1 and dateInactive stays null.
					Date dateInactive = null;
					long invoiceLineSubType = 1L;
				
					if( ABSUtil.compareSQLDates( wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceHeader.getInvoiceDate()) <= 0 )
					{
						dateInactive = wInv.getWearerEmployment().getWearer().getDateInactive();
						invoiceLineSubType = 35L;
					}
					else if( ABSUtil.compareSQLDates( wInv.getDateInActive(), invoiceHeader.getInvoiceDate()) <= 0 )
					{
						dateInactive = wInv.getDateInActive();
						invoiceLineSubType = 34L;
					}
				
					// Charge the decrease in inventory
					else if (wInv.getDecreaseInventory() > 0 )
					{
						dateInactive = wInv.getDummyFlagDecreaseStartDate();
						invoiceLineSubType = 39L;
					}
					else if( wInv.getDummyFlagStartDate() != null && ABSUtil.compareSQLDates( wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) != 0 )
					{
						dateInactive = wInv.getDummyFlagStartDate();
						invoiceLineSubType = 36L;
					}
				
					// Without image care every line is created; with it, image care values 2, 3, 6
					// and 7 suppress the lines, the same values that make
					// createDirectLossInvoiceLine bill zero quantity under easy care.
					boolean createLossLines = hasImageCare ? 					
									(plpc.getImageCare() != 2 
											&& plpc.getImageCare() != 3 
											&& plpc.getImageCare() != 6
											&& plpc.getImageCare() != 7
									)
									: true;
					
					// createDirectLossInvoiceLine numbers each line it adds through
					// getAndIncrementLastLineNumber, so a changed number shows that at least one
					// line was created; the call returns without a line when the product line has
					// a utility correction date on or before the invoice date.
					int oldlastLineNumber = invoiceEntities.getLastLineNumber(); 
					if( createLossLines )
					{
						// Only the first non-empty map is used, in this order: inactive wearer,
						// replacement, decrease, inactive product line. Each entry maps a
						// percentage to a quantity and gives one line, e.g. {50.0=2, 25.0=1} gives
						// 2 pieces at half price and 1 at a quarter.
						if( wInv.getHashLossInactiveWearer() != null && wInv.getHashLossInactiveWearer().size() > 0 )
					 	{
							Iterator itHash = wInv.getHashLossInactiveWearer().keySet().iterator();
		
							double percentage=0;
							int qty = 0;
							
							while(itHash.hasNext()){
								// Keys here must be Double and values Integer or the casts throw
								// ClassCastException; the replacement and decrease maps use
								// Integer keys instead.
								percentage = (Double)itHash.next();
								qty =(Integer) wInv.getHashLossInactiveWearer().get(percentage);
								
								custInvGen.write_debugMessage(4,"CREATE LOSS CHARGE LINES ");
			
								// useDepreciation true scales the price by the percentage; the
								// special charges argument is null, so only the customer's type 9
								// special charges are attached.
								createDirectLossInvoiceLine( customer, plpc, wInv, qty, dateInactive, 
										invoiceHeader, taxGroup, null, custSpecChargeAmounts, 
										invoiceEntities.getInvLineTypeCustSpecCharges( customer ),
										invoiceLineSubType, true, percentage );
							}
					 	}						
						else if( wInv.getHashLossReplacement() != null && wInv.getHashLossReplacement().size() > 0 )
					 	{
							Iterator itHash = wInv.getHashLossReplacement().keySet().iterator();
		
							int percentage=0;
							int qty = 0;
							
							while(itHash.hasNext()){
								percentage = (Integer)itHash.next();
								qty =(Integer) wInv.getHashLossReplacement().get(percentage);
								
								custInvGen.write_debugMessage(4,"CREATE LOSS CHARGE LINES ");
			
								createDirectLossInvoiceLine( customer, plpc, wInv, qty, dateInactive, 
										invoiceHeader, taxGroup, null, custSpecChargeAmounts, 
										invoiceEntities.getInvLineTypeCustSpecCharges( customer ),
										invoiceLineSubType, true, percentage );
							}
					 	}
						else if( wInv.getHashLossDecreaseInv() != null && wInv.getHashLossDecreaseInv().size() > 0 )
					 	{
							Iterator itHash = wInv.getHashLossDecreaseInv().keySet().iterator();
		
							int percentage=0;
							int qty = 0;
							
							while(itHash.hasNext()){
								percentage = (Integer)itHash.next();
								qty =(Integer) wInv.getHashLossDecreaseInv().get(percentage);
								
								custInvGen.write_debugMessage(4,"CREATE LOSS CHARGE LINES ");
			
								createDirectLossInvoiceLine( customer, plpc, wInv, qty, dateInactive, 
										invoiceHeader, taxGroup, null, custSpecChargeAmounts, 
										invoiceEntities.getInvLineTypeCustSpecCharges( customer ),
										invoiceLineSubType, true, percentage );
							}
					 	}
						else if( wInv.getHashLossInactivePLPC() != null && wInv.getHashLossInactivePLPC().size() > 0 )
					 	{
							Iterator itHash = wInv.getHashLossInactivePLPC().keySet().iterator();
		
							double percentage=0;
							int qty = 0;
							
							while(itHash.hasNext()){
								percentage = (Double)itHash.next();
								qty =(Integer) wInv.getHashLossInactivePLPC().get(percentage);
								
								custInvGen.write_debugMessage(4,"CREATE LOSS CHARGE LINES ");
			
								createDirectLossInvoiceLine( customer, plpc, wInv, qty, dateInactive, 
										invoiceHeader, taxGroup, null, custSpecChargeAmounts, 
										invoiceEntities.getInvLineTypeCustSpecCharges( customer ),
										invoiceLineSubType, true, percentage );
							}
					 	}
						else
						{
							custInvGen.write_debugMessage(4,"CREATE LOSS CHARGE LINES ");

							// With no percentage map, one line carries the decrease if there is
							// one, else the outstanding quantity; useDepreciation is false, so the
							// last argument does not touch the price.
							createDirectLossInvoiceLine( customer, plpc, wInv, 
									wInv.getDecreaseInventory() > 0 ? wInv.getDecreaseInventory(): wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG()  , 
									dateInactive, 
									invoiceHeader, taxGroup, null, custSpecChargeAmounts, 
									invoiceEntities.getInvLineTypeCustSpecCharges( customer ),
									invoiceLineSubType, false, amountToMinus );
						}
					}
					
					// An inventory leaves the list when image care suppressed its lines or a line
					// was written; otherwise it stays for a later pass.
					if( !createLossLines || oldlastLineNumber != invoiceEntities.getLastLineNumber() )
						it.remove();
					
					// The inventory is recorded by subtype whether or not a line was written; the
					// periodical route skips anything found in the processed loss list.
					if( invoiceLineSubType == 33L 	|| 
							invoiceLineSubType == 34L || 
							invoiceLineSubType == 35L )
					{
						invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventories().add( wInv );
					}

					// Copies the inventory's loss line to the dummy field;
					// createDirectLossInvoiceLine sets that line only for an extended line, and a
					// non-null dummy line makes the periodical route skip the inventory.
					if( invoiceLineSubType == 39L) {
						invoiceEntities.getProcessedInvoiceEntities().getProcessedLossDecreaseWearerInventories().add( wInv );
						wInv.setDummyLossChargeInvoiceLine(wInv.getLossChargeInvoiceLine());
					}

					if( invoiceLineSubType == 36L ) 
					{
						invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesR().add( wInv );
						wInv.setDummyLossChargeInvoiceLine(wInv.getLossChargeInvoiceLine());
					}
				}
			}
			
			// Hands the list back to custInvGen; without depreciation it is the same list the
			// iterator shortened.
			custInvGen.reduceDataToProcess( CustomerCollection.OLD_WEARERINV, oldWearerInventories );

		}
	}
	
	/**
	 * Builds one loss line and appends it to the header: the type 3 price, possibly halved and
	 * scaled by a percentage, zeroed under budget protection, an extend decision from the weeks
	 * since dateInactive, and zero quantity under easy care insurance.
	 */
	public void createDirectLossInvoiceLine(Customer customer,
											ProductListPerCustomer plpc,
											WearerInventory wInventory,
											int billQuantity,
											Date dateInactive,  
											InvoiceHeader invoiceHeader,
											TaxGroup taxGroup,
											ArrayList specialCharges,
											HashMap<SpecialCharge, Double> custSpecChargeAmounts,
											Map<Integer, ArrayList<SpecialCharge>> map,
											long invoiceLineSubType,
											boolean useDepreciation,
											double percentage ) 
	throws ServerArchipelException
	{
		// -999 marks a missing price; the halving below is skipped for it.
		double price = plpc.getCurrentPriceValue( 3 );
		
		// Halving needs a found price, a non-zero subtype and reduceReplacementPrice true, e.g. 80
		// becomes 40.
		if( price != -999
				&& invoiceLineSubType != 0L 
				&& reduceReplacementPrice(wInventory, settingsAndModules.isForCompanyWMU())){
			 price = 0.5*price;
		}
		
		// The percentage is applied after halving: 40 at 25 percent gives 10.
		if (useDepreciation) {
			price = (percentage*price)/100;
		}
		
		// No charge when budget protection covers garment loss for both the product line and the distribution point
		if (settingsAndModules.isModuleBudgetProtection()) {
			boolean setPriceForLossCharge = (
					plpc.getPlpcBudgetProtection() != null &&
					plpc.getPlpcBudgetProtection().isGarmentLoss() &&
					wInventory.getWearerEmployment().getDistributionPoint() != null &&
					wInventory.getWearerEmployment().getDistributionPoint().getDistribPointBgProtection() != null &&
					wInventory.getWearerEmployment().getDistributionPoint().getDistribPointBgProtection().isGarmentLoss() 										
					);
			price = (setPriceForLossCharge ? 0.0 : price);
		}
		
		// Setting 1 starts the count one day after the inactive date.
		if (settingsAndModules.getWarnLossPeriod() == 1) {
			dateInactive = ABSUtil.getDatePlusDays(dateInactive, 1);
		}
		
		// Integer division keeps whole weeks only: 20 days gives 2, 6 days gives 0.
		int noOfWeeks = (ABSUtil.getNoDaysInBetween( dateInactive, invoiceHeader.getInvoiceDate() ))/7;
		int weeksWarnLossCharge = settingsAndModules.getWeeksWarnLossCharge();
		// Passing the weeks threshold is not enough. With US delivery days, handling-charge
		// setting 0 extends; setting 1 extends for merchandise type 1 or 2 unless the matching
		// skip flag is set; setting 2 extends when the product line is billed on the invoice date.
		// Otherwise only payment method 1 extends.
		boolean extend = noOfWeeks >= weeksWarnLossCharge;
		if( extend ) 
		{
			int directInvoiceHandlingCharges = settingsAndModules.getDirectInvoiceHandlingCharges();
			
			extend = settingsAndModules.isDeliveryDaysUS() ?
					(
					  			settingsAndModules.getDirectInvoiceHandlingCharges() == 0 ||
					  			(directInvoiceHandlingCharges == 1 
						 					&&
												(
												(plpc.getProduct().getTypeOfMerchandise() == 1
														&& !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen())
												||
												(plpc.getProduct().getTypeOfMerchandise() == 2
														&& !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm())
												)
									) ||
									( directInvoiceHandlingCharges == 2
											&& plpc.isBilledOnDate( invoiceHeader.getInvoiceDate()) 
									)
					)
						: customer.getPaymentMethod() == 1;
		}
		
		// The condition reduces to a correction date that is set and not after the invoice date;
		// then no line is made, which the caller sees as an unchanged line number.
		if( plpc.getDateUtilCorrection() != null &&
				 !(plpc.getDateUtilCorrection() != null && ABSUtil.compareSQLDates( plpc.getDateUtilCorrection(), invoiceHeader.getInvoiceDate() ) > 0))	
			return ;
			
		// A missing price is only logged; the line is still built with -999 as its price.
		if( price == -999 ) 
		{
			custInvGen.write_warningLOG( "\t\tCustomer " + customer.getNumber() + ": Loss charges price not found for : " + 
										 "Product " + plpc.getProduct().getCode() + ", " + 
										 "Size " + plpc.getSizeDefinition().getCode() + ", " + 								 
										 "Finishing Method " + plpc.getFinishingMethod().getCode() + ", " + 								 
										 "Bill Quantity " + billQuantity);
		}

		// With a null inventory these steps are skipped and the line takes the product line's
		// size.
		if( wInventory != null )
		{
			custInvGen.loadWearerInvntoryFromLists( wInventory );
			
			iL_UtilityBean.updateStrDescription(wInventory.getSizeDefinition(),customer.getLanguage(),invoiceEntities);			
		}
		
		// Easy care validation
		boolean chargeZeroAmountForEasyCare = hasEasyCare && 
		(customer.getGarmentInsurance() == 2 ||
		 customer.getGarmentInsurance() == 3 ||
		 customer.getGarmentInsurance() == 7  ||
		 customer.getGarmentInsurance() == 6)
		&& ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0 &&
		(plpc.getImageCare() == 2
		 || plpc.getImageCare() == 3
		 || plpc.getImageCare() == 6
		 || plpc.getImageCare() == 7);
		if (chargeZeroAmountForEasyCare) {
			billQuantity = 0 ;
		}
			custInvGen.write_debugMessage( 4, "Create loss charge invoice line: " +
					   										"Product=" + plpc.getProduct().getCode() +
					   										", SizeDef=" + plpc.getSizeDefinition().getCode() +
					   										", FinMeth=" + plpc.getFinishingMethod().getCode() +
					   										", BilledQty=" + billQuantity +
					   										", Price=" + price +
					   										", InvoiceLineSubType= "+invoiceLineSubType
					   									   );
			
			
			// Billed and delivered quantity are both billQuantity; the unadjusted type 3 price
			// goes in separately from the adjusted price, and the special charges are the union of
			// the argument and the customer's type 9 list.
			InvoiceLineProduct lossInvoiceLine = 
				createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get( 9 ),
					   					 invoiceHeader, 
					   					 plpc.getProduct(), 
					   					 wInventory == null ? plpc.getSizeDefinition() : wInventory.getSizeDefinition(), 
					   					 plpc.getFinishingMethod(),
					   					 plpc.getCustomCode(),
					   					 plpc.getCustomDescription(),
					   					 plpc.getBillingMethod(),
					   					 plpc.getSoilCountMethod(), 
					   					 price, 
					   					 0.0, 
					   					 0.0, 
					   					billQuantity,
					   					 billQuantity,
					   					 extend,
					   					 taxGroup, 
					   					 null, 
					   					 PersistentObject.union(specialCharges, (ArrayList)invoiceEntities.getInvLineTypeCustSpecCharges( customer ).get( 9 ) ),
					   					 custSpecChargeAmounts,
					   					 plpc.getCurrentPriceValue( 3 ),  
					   					 true,
					   					 plpc.getProcessBU_ID(), 
					   					 plpc,false );	
			
				// With threshold 6 and 2 weeks elapsed, a line that is not extended gets the
				// billed-in remark with 4 and lossWeeksToGo 4; past the threshold lossWeeksToGo is
				// clamped to 0.
				lossInvoiceLine.setRemark( extend ? res.getString( "msgUnreturnedMerch" ) :  res.getString( "msgLossChargesBilledIn" ) + " " + 
						(weeksWarnLossCharge - noOfWeeks ) + " " + res.getString( "msgWeeks" ) );
			lossInvoiceLine.setLossWeeksToGo( Math.max( weeksWarnLossCharge - noOfWeeks, 0 ) );
			lossInvoiceLine.setParentInvoiceLineType( invoiceEntities.getInvoiceLineTypes().get(1));
			lossInvoiceLine.setDelayedEvenExchange( plpc.getDelayedEvenExchange() );
			// Incrementing the last line number here is what the caller's before-and-after
			// comparison relies on.
			lossInvoiceLine.setLineNumber( invoiceEntities.getAndIncrementLastLineNumber());
			lossInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);

			if( wInventory != null )
			{
				if( wInventory.getWearerEmployment() != null )
					pdWearerEmploymentLink.loadRelatedInfoForInvoice( wInventory.getWearerEmployment() );

				lossInvoiceLine.setWearerEmployment( wInventory.getWearerEmployment() );
				
				// Only an extended line is stored on the inventory; the direct route copies it to
				// the dummy field for subtypes 36 and 39.
				if( extend )
					wInventory.setLossChargeInvoiceLine( lossInvoiceLine );
				
			}
				
			invoiceHeader.getInvoiceLines().add( lossInvoiceLine );
			
		
	}

	/**
	 * True only with the company WMU setting and an inventory that became inactive more than 90
	 * days after it became active: inactive on day 91 halves the price, on day 90 it does not.
	 */
	protected boolean reduceReplacementPrice(WearerInventory wInv, boolean forCompanyWMU) {
		if(!forCompanyWMU)
			return false;

		if(ABSUtil.compareSQLDates( wInv.getDateInActive(), ABSUtil.getDatePlusDays(wInv.getDateActive(), 90)) <= 0)
			return false; 
		else
			return true;
	}
	@Override
	protected String getClassName() {
		return "Loss Charge Garments";
	}

		/**
		 * Charges one product line in the periodical route. Merchandise type 1 gets one line for
		 * circulating minus returned quantity; otherwise, if the customer charges losses, each
		 * listed inventory not yet handled gets lines by subtype and percentage map and is
		 * recorded when its line is extended. Inventories that reach the end of the loop body
		 * leave the given list.
		 */
		public void createPeriodicalLossInvoiceLinePerSubtype(InvoiceHeader invoiceHeader, 
				  							  ProductListPerCustomer plpc, 
				  							  ArrayList wearerInventories, 
				  							  ArrayList priceLists,
				  							  boolean activePLPC) 
		throws ServerArchipelException
		{
					// Shared with the direct route; processedWinv is read to skip inventories
					// already charged.
					ArrayList<WearerInventory> processedWinv = invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventories();
					ArrayList<WearerInventory> processedWinvR = invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesR();
					ArrayList<WearerInventory> processedDecreaseWinv = invoiceEntities.getProcessedInvoiceEntities().getProcessedLossDecreaseWearerInventories();

					
					// Merchandise type 1 is charged by product line only, with subtype 0 and the
					// default cost center; wearerInventories and the customer's loss setting play
					// no part here.
					if( plpc.getProduct().getTypeOfMerchandise() == 1 )
					{						
						double price = plpc.getCurrentPriceValue( 3 );			
						long invoiceLineSubType = 0;
						if( (plpc.getInventoryInCirc() - plpc.getQuantityReturned()) > 0 )
						{
							custInvGen.write_debugMessage(3,"createLOSSInvoiceLines");
		
							createPeriodicalLossInvoiceLine( plpc, 
									invoiceHeader, 
									plpc.getDateInactive(), 
									invoiceEntities.getDefaultCostCenter( invoiceHeader.getCustomer().getID() ), 
									plpc.getInventoryInCirc() - plpc.getQuantityReturned(), 
									price,invoiceLineSubType );
								
						}

						
					}
					else if ( invoiceHeader.getCustomer().isChargeLossCharge()) {
							
							if( wearerInventories == null || wearerInventories.size() == 0 )
								return;
							// The type 3 price is looked up for the product line at the invoice
							// end date; -999 marks a missing price, and
							// createPeriodicalLossInvoiceLine then leaves the amount at 0.
							GenericPrice gp = pdPrices.findPrice( 3, priceLists, plpc, invoiceHeader.getEndDate() );
							double price = gp == null ? -999 : gp.getPrice(); 
							
							long invoiceLineSubType = 1L;
							for( Iterator it = wearerInventories.iterator(); it.hasNext(); ) 
							{
								long invoiceLineSubType2 = -1;
								WearerInventory wInv = (WearerInventory) it.next();
								
								// Inventories with a dummy loss line or already in the processed
								// loss list are skipped and stay in the list.
								if( wInv.getDummyLossChargeInvoiceLine() != null || processedWinv.contains(wInv) )
									continue;
								
								// Ensure that they were not already charged as an extend invoice line
								wInv.setLossChargedQty( pdWearerInventory.loadLossChargedQty( wInv.getID(), true ) );
		
									
								// For an active product line, skips the inventory when none of its
								// four dates falls before the end date and either nothing is
								// outstanding or there is no decrease; compareSQLDates(end, date)
								// <= 0 means the date is on or after the end date.
								if(	 activePLPC && 
								 		 ABSUtil.compareSQLDates( invoiceHeader.getEndDate(), wInv.getWearerEmployment().getWearer().getDateInactive()) <= 0 &&
										 ABSUtil.compareSQLDates( invoiceHeader.getEndDate(), wInv.getDateInActive() ) <= 0 &&
										 ABSUtil.compareSQLDates( invoiceHeader.getEndDate(), wInv.getDummyFlagStartDate() ) <= 0 && 
										 ABSUtil.compareSQLDates( invoiceHeader.getEndDate(), wInv.getDummyFlagDecreaseStartDate() ) <= 0 &&
									((wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG()) <= 0 || wInv.getDecreaseInventory() == 0) 
									) 
								{
									continue;
								}
								
								if(!iL_UtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod()))
									continue;

											 
								if(plpc.getSizeDefinition().getCode().equals("*")){									
									gp = pdPrices.findPrice( 3, priceLists, plpc, invoiceHeader.getEndDate() );
									price = gp == null ? -999 : gp.getPrice();
								}									
								
								Date dateInactive = null;
								Date dateInactive2 = null;
								
								// Active product lines use the direct route's cascade against the
								// end date; a decrease with a flag start date also keeps subtype
								// 36 and that date as a second subtype. Inactive product lines use
								// subtype 33 and the product line's inactive date; both calls in
								// doGeneratePeriodicalLines pass false and take this branch.
								if(activePLPC){
									if( ABSUtil.compareSQLDates( wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceHeader.getEndDate()) <= 0 )
									{
										dateInactive = wInv.getWearerEmployment().getWearer().getDateInactive();
										invoiceLineSubType = 35L;
									}
									else if( ABSUtil.compareSQLDates( wInv.getDateInActive(), invoiceHeader.getEndDate()) <= 0 )
									{
										dateInactive = wInv.getDateInActive();
										invoiceLineSubType = 34L;
									}
									
									// Charge the decrease in inventory
									else if (wInv.getDecreaseInventory() > 0 )
									{
										dateInactive = wInv.getDummyFlagDecreaseStartDate();
										invoiceLineSubType = 39L;
										
										if( wInv.getDummyFlagStartDate() != null && ABSUtil.compareSQLDates( wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) != 0 )
										{
											dateInactive2 = wInv.getDummyFlagStartDate();
											invoiceLineSubType2 = 36L;
										}
									}
									
									else if( wInv.getDummyFlagStartDate() != null && ABSUtil.compareSQLDates( wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) != 0 )
									{
										dateInactive = wInv.getDummyFlagStartDate();
										invoiceLineSubType = 36L;
									}
								}
								else{
									dateInactive = plpc.getDateInactive();
									invoiceLineSubType = 33L;
								}
		
								InvoiceLineProduct ilp = null;
								InvoiceLineProduct decreaseLine = null;
								
								if( wInv.getWearerEmployment() != null )
									pdWearerEmploymentLink.loadRelatedInfoForInvoice( wInv.getWearerEmployment() );
								
								iL_UtilityBean.loadSizeDefinitionFromList(wInv.getSizeDefinition());
								iL_UtilityBean.updateStrDescription(wInv.getSizeDefinition(),invoiceHeader.getCustomer().getLanguage(),invoiceEntities);
		 
								
								// Only inventories with something to charge get lines; the rest
								// reach it.remove() below without one.
								if( (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG()) > 0 
										|| wInv.getDecreaseInventory() > 0 ) 
								{

									custInvGen.write_debugMessage(3,"createLOSSInvoiceLines");
												
									// Unlike the direct route, decrease and replacement maps are
									// both used when both are filled, decrease lines as subtype 39
									// and replacement lines as 36; the inactive wearer map still
									// comes first and the inactive product line map last.
									if(wInv.getHashLossInactiveWearer() != null && wInv.getHashLossInactiveWearer().size() > 0 ){
										if(processedWinv.contains(wInv))
											continue;
										
										Iterator itHash = wInv.getHashLossInactiveWearer().keySet().iterator();
											
										double percentage=0;
										int qty = 0;
										
										while(itHash.hasNext()){
											percentage = (Double)itHash.next();
											qty =(Integer) wInv.getHashLossInactiveWearer().get(percentage);
											
	
											// Each line uses the cost center of the wearer's
											// distribution point, and the price is scaled per
											// entry: 120 at 50 percent gives 60.
											ilp = createPeriodicalLossInvoiceLine( plpc, 
																				invoiceHeader, 
																				dateInactive, 
																				wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), 
																				qty, 
																				price*percentage/100,invoiceLineSubType );											
											ilp.setSizeDefinition(wInv.getSizeDefinition());
											ilp.setWearerEmployment(wInv.getWearerEmployment());

										}
									}else if (wInv.getHashLossDecreaseInv() != null && wInv.getHashLossDecreaseInv().size() > 0
											||
										wInv.getHashLossReplacement() != null && wInv.getHashLossReplacement().size() > 0){
										
										if(wInv.getHashLossDecreaseInv() != null && wInv.getHashLossDecreaseInv().size() > 0)
										{
											if(processedWinv.contains(wInv))
												continue;
											
											Iterator itHash = wInv.getHashLossDecreaseInv().keySet().iterator();
												
											int percentage=0;
											int qty = 0;
													
											while(itHash.hasNext()){
												percentage = (Integer)itHash.next();
												qty =(Integer) wInv.getHashLossDecreaseInv().get(percentage);
												
		
												ilp = createPeriodicalLossInvoiceLine( plpc, 
																					invoiceHeader, 
																					dateInactive, 
																					wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), 
																					qty, 
																					price*percentage/100,39L );											
												ilp.setSizeDefinition(wInv.getSizeDefinition());
												ilp.setWearerEmployment(wInv.getWearerEmployment());
												
												// Switching to the second subtype and date makes the
												// replacement lines below use the flag start date
												// and files the inventory as subtype 36 in the
												// extend handling.
												if(invoiceLineSubType2 != -1){
													invoiceLineSubType = invoiceLineSubType2;
													dateInactive = dateInactive2;
												}
											}
											// Keeps the last decrease line so its own extend flag
											// can be checked after replacement lines have taken
											// over ilp.
											decreaseLine = ilp;
										}
										
										if(wInv.getHashLossReplacement() != null && wInv.getHashLossReplacement().size() > 0)
										{
											if(processedWinv.contains(wInv))
												continue;

											Iterator itHash = wInv.getHashLossReplacement().keySet().iterator();
												
											int percentage=0;
											int qty = 0;
													
											while(itHash.hasNext()){
												percentage = (Integer)itHash.next();
												qty =(Integer) wInv.getHashLossReplacement().get(percentage);

												ilp = createPeriodicalLossInvoiceLine( plpc, 
																					invoiceHeader, 
																					dateInactive, 
																					wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), 
																					qty, 
																					price*percentage/100,36L );											
												ilp.setSizeDefinition(wInv.getSizeDefinition());
												ilp.setWearerEmployment(wInv.getWearerEmployment());
											}
										}
										
									}else if(wInv.getHashLossInactivePLPC() != null && wInv.getHashLossInactivePLPC().size() > 0){
		
										Iterator itHash = wInv.getHashLossInactivePLPC().keySet().iterator();
										
										double percentage=0;
										int qty = 0;
										
										while(itHash.hasNext()){
											percentage = (Double)itHash.next();
											qty =(Integer) wInv.getHashLossInactivePLPC().get(percentage);
											
	
											ilp = createPeriodicalLossInvoiceLine( plpc, 
																				invoiceHeader, 
																				dateInactive, 
																				wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), 
																				qty, 
																				price*percentage/100,invoiceLineSubType );											
											ilp.setSizeDefinition(wInv.getSizeDefinition());
											ilp.setWearerEmployment(wInv.getWearerEmployment());
										}
										
										
									}else{
											// One line for the decrease if there is one, else the
											// outstanding quantity, at the full price.
											ilp = createPeriodicalLossInvoiceLine( plpc, 
																				invoiceHeader, 
																				dateInactive, 
																				wInv.getWearerEmployment().getDistributionPoint().getCostCenter(), 
																				wInv.getDecreaseInventory() > 0 ? wInv.getDecreaseInventory() : wInv.getCircInventory()-wInv.getLossChargedQty() - wInv.getCircInvCOG(), 
																				price,invoiceLineSubType );										
									}
									
									// Applies to whichever line was created last; when a map had
									// several entries, only that last line is checked for extend
									// below (and a decrease line before a replacement on its own).
									ilp.setSizeDefinition(wInv.getSizeDefinition());
									ilp.setWearerEmployment(wInv.getWearerEmployment());
									
									// Only an extended line marks the inventory as charged: it
									// becomes the inventory's loss line and the inventory joins
									// the processed list for its subtype, which the skip check at
									// the top of the loop reads for subtypes 33 to 35.
									if(ilp.isExtend()){
										wInv.setLossChargeInvoiceLine(ilp);

										if(invoiceLineSubType == 33L 
												|| invoiceLineSubType == 34L 
												|| invoiceLineSubType == 35L ){

											processedWinv.add( wInv );
										}

										if(invoiceLineSubType == 36L )  {
											processedWinvR.add( wInv );
										}
										if(invoiceLineSubType == 39L )  {
											processedDecreaseWinv.add( wInv );
										}
											
									}

									// A decrease line followed by the replacement subtype goes by its own
									// extend flag: the decrease is charged, with that line, when it is.
									if(decreaseLine != null && invoiceLineSubType2 != -1 && decreaseLine.isExtend()){
										wInv.setLossChargeInvoiceLine(decreaseLine);
										processedDecreaseWinv.add( wInv );
									}

									// Stores the three lists back on the processed entities after
									// each inventory that got lines.
									invoiceEntities.getProcessedInvoiceEntities().setProcessedLossWearerInventories( processedWinv );
									invoiceEntities.getProcessedInvoiceEntities().setProcessedLossWearerInventoriesR( processedWinvR );
									invoiceEntities.getProcessedInvoiceEntities().setProcessedLossDecreaseWearerInventories( processedDecreaseWinv );

									custInvGen.write_debugMessage(6, "\tWearer="+wInv.getWearerEmployment().getWearer()+", Emp="+wInv.getWearerEmployment().getSequenceNumber() );
								}	
								
								// An inventory that reaches this point leaves the list with or
								// without a line; when the list is the customer collection itself,
								// the next product line no longer sees it.
								it.remove();
									
							}
						
					}

		}

	/**
	 * Prices one loss line through a single cost center: the report and invoice processes turn
	 * quantity and price into a bill quantity and an unrounded amount, and extend follows the
	 * weeks threshold alone, without the settings the direct route checks.
	 */
	private InvoiceLineProduct createPeriodicalLossInvoiceLine( ProductListPerCustomer plpc, 
			  													InvoiceHeader invoiceHeader, 
			  													Date dateInactive,    
			  													CostCenter costCenter,
			  													int quantity, 
			  													double price,
			  													long invoiceLineSubType ) 
	throws ServerArchipelException
	{
		// Counts whole weeks up to the invoice end date, where the direct route counts to the
		// invoice date: 30 days gives 4.
		int noOfWeeks = (ABSUtil.getNoDaysInBetween( dateInactive, invoiceHeader.getEndDate() ))/7;			

		custInvGen.write_debugMessage( 6, "LOSS: Product=" + plpc.getProduct().getCode() + ", Size=" + plpc.getSizeDefinition().getCode() +
				   						  ", FinMeth=" + plpc.getFinishingMethod().getCode() + ", Quantity=" + quantity + ", Price=" + price);
					   	
		// Each list gets one entry for this cost center and quantity and is attached to the line
		// at the end.
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		
		CostCenterInvoiceLineProcess ccil = Main.getBean( CostCenterInvoiceLineProcess.class );		
		CostCenterReportProcess ccrp = Main.getBean( CostCenterReportProcess.class );		

		ccrp.insertOrUpdateCostCenterReport( costCenterReportLines,	costCenter, invoiceHeader.getEndDate(), quantity );
		ccil.insertOrUpdateCostCenterInvoice( costCenterInvoiceLines, costCenter, quantity );
	
		// Two decimals beyond the currency's keep extra precision: 4 for a currency with 2
		// decimals.
		double billquantity = ccrp.processCostCenterReport( costCenterReportLines,
															price,
															0.0,
															invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
															true, 1, 
															false,false );	

		double notRoundedAmount = 0;
		// With a missing price the unrounded amount stays 0 while the line still carries -999 as
		// its price.
		if( price != -999 )
			notRoundedAmount = ccil.processCostCenterInvoice( costCenterInvoiceLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
		
		InvoiceLineProduct invLine = createProductInvoiceLine( invoiceEntities.getInvoiceLineTypes().get( 9 ),  
															   invoiceHeader,  
															   plpc.getProduct(),
															   plpc.getSizeDefinition(), 
															   plpc.getFinishingMethod(), 
															   plpc.getCustomCode(),
															   plpc.getCustomDescription(),
															   plpc.getBillingMethod(),
															   plpc.getSoilCountMethod(),
															   price, 
															   0.0,
															   billquantity,
															   0,
															   0L,
															   notRoundedAmount,
															   plpc.getProcessBU_ID(),
															   0,
															   "",
															   plpc,
															   noOfWeeks,notRoundedAmount );
		
		
	int weeksWarnLossCharge = settingsAndModules.getWeeksWarnLossCharge();
	// With threshold 6 and 4 weeks, extend is false, the remark says billed in 2 weeks and
	// lossWeeksToGo is 2; at 6 weeks or more extend is true and lossWeeksToGo is 0.
	invLine.setExtend( !(noOfWeeks < weeksWarnLossCharge)) ;
	invLine.setRemark( noOfWeeks >= weeksWarnLossCharge  ? res.getString( "msgUnreturnedMerch" ) :  res.getString( "msgLossChargesBilledIn" ) + " " + 
			(weeksWarnLossCharge - noOfWeeks ) + " " + res.getString( "msgWeeks" ) );
	invLine.setLossWeeksToGo( Math.max(weeksWarnLossCharge - noOfWeeks, 0) );
	invLine.setDelayedEvenExchange( plpc.getDelayedEvenExchange() );
	invLine.setInvoiceLineSubType(invoiceLineSubType);
	invLine.setAllCostCenterReportLines( costCenterReportLines );
	invLine.setAllCostCenterInvoiceLines( costCenterInvoiceLines );

	return invLine;
}
	
	/**
	 * For each old product line, charges inventories of inactive product lines unless the billing
	 * method is 5, then, for merchandise type 2 when the customer charges losses, the old wearer
	 * inventories; a depreciation scheme narrows each list first.
	 */
	public void doGeneratePeriodicalLines( InvoiceHeader invoiceHeader ) 
	throws ServerArchipelException
	{
		if( !custInvGen.isInvoiceLineTypeDefined( 9 ) )
			return; 
		
		initializeMainData( invoiceHeader );
		
		custInvGen.write_debugMessage(1,"Create LOSS Lines");

		// Fetch the PLPC marked for invoice as a loss charge
		ArrayList<ProductListPerCustomer> oldPlpcLines = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection( CustomerCollection.OLD_PLPC );
		ArrayList<WearerInventory> wearerInvInactiveOrWithReplacement = (ArrayList<WearerInventory>)custInvGen.getInitialCollection( CustomerCollection.OLD_WEARERINV );
		
		// Type 3 price lists active at the end date are fetched once and reused for every product
		// line.
		ArrayList lossPriceLists = pdPrices.getAllActivePriceLists( invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), true );

		if( oldPlpcLines != null ) 
		{
			for (Iterator it = oldPlpcLines.iterator(); it.hasNext(); ) 
			{
				ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();

				ArrayList<WearerInventory> wearerInvInactivePLPC = (ArrayList<WearerInventory>) custInvGen.getInitialCollection( CustomerCollection.WEARERINV_INACTIVE_PLPC );

				
				if (plpc.getBillingMethod() != 5) {
					
					// Without a scheme this is the collection object itself, so inventories the
					// per-subtype method removes leave it; with a scheme the selected ones are
					// taken out of it and charged from their own list.
					ArrayList wInvLinesDepreciation = wearerInvInactivePLPC;

					if( customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null ) 
					{
						wInvLinesDepreciation = pdWearerInventory.getWearerInvToInvoiceDepreciationLossInactivePLPC( wearerInvInactivePLPC, invoiceHeader.getEndDate(),
								plpc.getDepreciationLossScheme().getID(), plpc.getProduct().getID() );

						wearerInvInactivePLPC.removeAll( wInvLinesDepreciation );
					}
			
					createPeriodicalLossInvoiceLinePerSubtype( invoiceHeader, plpc, wInvLinesDepreciation, lossPriceLists, false );
					
				}

				// Without a scheme the per-subtype method removes handled inventories from the old
				// wearer inventory collection itself.
				if( customer.isChargeLossCharge() && plpc.getProduct().getTypeOfMerchandise() == 2 )
				{
					ArrayList wInvLinesDepreciation = wearerInvInactiveOrWithReplacement;
					
					if( customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null )
					{
						wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss( wearerInvInactiveOrWithReplacement, invoiceHeader.getEndDate(),
								plpc.getDepreciationLossScheme().getID(), plpc );

						wearerInvInactivePLPC.removeAll( wInvLinesDepreciation );

					}
					
					createPeriodicalLossInvoiceLinePerSubtype( invoiceHeader, plpc, wInvLinesDepreciation, lossPriceLists, false );
				}
				
			}
		}
		
	}
	
}
