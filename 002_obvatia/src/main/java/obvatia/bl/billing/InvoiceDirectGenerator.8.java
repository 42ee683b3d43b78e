package obvatia.bl.billing;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.product.FinishingMethod;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {
	
	private ScheduledProcessLogFile logProcessing = null;
	
	private int directInvoiceHandlingCharges;
	private boolean skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;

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


}
