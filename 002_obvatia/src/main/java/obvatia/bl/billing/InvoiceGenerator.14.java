package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup its own instance, so the invoice and amount counters
 * updated in createInvoice add up only over the calls made on that one instance.
 */
@Service
@Scope(value = "prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent
{
    /**
     * Completes the supplied invoice header with special charge, minimum amount and tax lines,
     * saves it, marks all processed source lines as invoiced and reports the result.
     *
     *@return the saved invoice header, or null if no invoice was created
     *@exception ServerArchipelException
     */
    public InvoiceHeader createInvoice(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, int invoiceType, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter, ArrayList deliveryNotes, ArrayList soilTickets, ArrayList cleanTickets, ArrayList salesHistoryLines, ArrayList repairLines, ArrayList outOfCircLines, ArrayList restockingLines, ArrayList issueLines, ArrayList miscLines, ArrayList sqLeaseItemsLines, ArrayList sqStockChargeLines, ArrayList printLabelLines, ArrayList helperDates, int noOfDeliveries, boolean direct, ArrayList transferDeliveryNotes, HashSet deliveryDates, ArrayList salesAndCreditNotesInvoiced, boolean createSpecialChargeLines, boolean createMinInvAmountLines, boolean createTaxInvoiceLines, ArrayList processedWINVLines, ArrayList processedWINVCredits, ArrayList financeCharges, ArrayList cdNotes, ArrayList processedCDNLines, ArrayList printResidentialLabelLines, ArrayList deliveryNotesCopy, ArrayList visitDates, ArrayList processedWINVLinesR, ArrayList processedDecreaseWINV, ArrayList clientDelNoteSpCharges, ArrayList emblemHistories, boolean alwaysAttachTaxes, HashMap deliveryDatesNoCorrTickets, boolean simulationJob, ArrayList onSiteInventoryForUpdate, Boolean isEndOfYearInvoicing, boolean createTransactions, boolean settingStoreTestInvoiceJob, boolean generateRevenueInvoices, ArrayList uiLOSSPOOL, ArrayList uiLOSSCREDIT, ScheduledProcessLogFile logFinalization, InvoiceFinalization invoiceFinalization, ArrayList gshForSalesOrderLinesInvoiced,ArrayList gshForSalesOrderLineEmblemsInvoiced, ArrayList deliveryNotesWihoutLines, ArrayList<CustomerDownPaymentInvLine> allCdnpInvLines) throws ServerArchipelException, IOException
    {
		//checks the taxation of the invoice lines 
		if(createTaxInvoiceLines &&isInvoiceLineTypeDefined(18))
		{
		    attachTaxesToInvoiceLines(proxyPL,logProcessing,invoiceHeader);
		}
		
	    if( !direct && //Model to Product
	    	invoiceCollapseModels && 
	    	!hasTextileControlling && 
	    	(isInvoiceLineTypeDefined(1) || isInvoiceLineTypeDefined(2)))
	    {
			showDebugMessage(proxyPL,logProcessing,1,"Collapse RENT and WASH Invoice Lines from MODEL level to PRODUCT level");
			collapseInvoiceLinesFromModelsToProducts(proxyPL, logProcessing, invoiceHeader);
	    }
	    
	    // Stays null when no special charge lines are built; the save then receives an empty
	    // string instead.
	    String codeSP = null;
	    if( createSpecialChargeLines && 
	    	isInvoiceLineTypeDefined(16) )
		{	
	    	ArrayList restrictedCustomerSpecialCharges = null;
		    //GET RESTRICTED RANGE OF SPECIAL CHARGES
			restrictedCustomerSpecialCharges = attachSpecialChargesToInvoiceLines(invoiceHeader, direct);
		
			showDebugMessage(proxyPL,logProcessing,1,"Create SPECIAL CHARGE Invoice Lines");
			codeSP = createSPECIALInvoiceLines(proxyPL, logProcessing, invoiceHeader, defaultCostCenter, helperDates, noOfDeliveries, direct, deliveryDates, restrictedCustomerSpecialCharges, deliveryNotes, visitDates, (hasBDE || this.databasecodeURM), deliveryDatesNoCorrTickets);
		}
	    
	    if( createTaxInvoiceLines &&
	    	isInvoiceLineTypeDefined(18) && "US".equals(taxDefinition))
		{
	    	// This runs after the special charge lines are created; moved before line 59, it would
	    	// run before those lines exist.
	    	attachTaxesToInvoiceLinesUS_SC(proxyPL,logProcessing,invoiceHeader);
		}
		
		// the minimum invoice amount is only checked when this is not end of year invoicing
	    if(	isEndOfYearInvoicing != null &&  !isEndOfYearInvoicing.booleanValue() && 
	    	invoiceHeader.getCustomer().getMinInvoiceAmountToBeReached() > 0)
	    {
	    	// Only lines flagged as extended count toward this total. With a minimum of 50,
	    	// extended lines of 30 stop the invoice, while a total of 0 lets it go on to the
	    	// normal minimum amount handling.
	    	double tia = 0;
			if( invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0)
			{
			    for( Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext(); )
			    {
					InvoiceLine invLine = (InvoiceLine) it.next();
					if(invLine.isExtend())
					{
					    tia += invLine.getAmount();
					}
			    }
			}
			
			//no min invoice amount to be reached because of extended items only
			if( invoiceHeader.getCustomer().getMinInvoiceAmountToBeReached() > tia &&
			    tia > 0)
			{
			    showDebugMessage(proxyPL,logProcessing,1,res.getString("Customer_") + " " + invoiceHeader.getCustomer().getNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("invoice_amount") + " " + ABSUtil.round(tia, 3) + " " + res.getString("less_agreed") + " " + res.getString("Minimum_invoice") + " " + ABSUtil.round(invoiceHeader.getCustomer().getMinInvoiceAmountToBeReached(), 3));
			    // Rolling back here discards everything written in the current transaction,
			    // including the tax and special charge lines added above.
			    Transaction.rollback();
			    return null;
			}
	    }
	    
	    // min invoice amount
		if( processedWINVCredits == null &&
			(invoiceHeader.getCustomer().getSplitInvoices() == 0 || invoiceHeader.getCustomer().isMinInvoicePerSplitGroup()) &&
		    createMinInvAmountLines && invoiceType == 1 && isInvoiceLineTypeDefined(17) )
		{
			// Minimum amount lines are only added for invoice type 1 and when no wearer inventory
			// credits were passed in. The customer must also either not split invoices or apply
			// the minimum per split group.
			showDebugMessage(proxyPL,logProcessing,1,"Create MIN INVOICE AMOUNT Invoice Line");
			createMINInvoiceLines(proxyPL, logProcessing, invoiceHeader, defaultCostCenter, direct);
		}
		
		// taxes
	    if(createTaxInvoiceLines && isInvoiceLineTypeDefined(18))
		{
	    	showDebugMessage(proxyPL,logProcessing,1,"Create TAX Invoice Lines");
	    	// Consolidated debtors get no tax lines here unless alwaysAttachTaxes forces them.
	    	if( alwaysAttachTaxes ||
	    	    !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() )
	    	{
	    		createTAXInvoiceLines(proxyPL, logProcessing, invoiceHeader);
	    	}
		}

	    if( doNotProcessInArrearPeriod )
		{
		    // Frequencies with an ID below 100 clear the month range; otherwise both months come
		    // from the start date.
		    if(invoiceHeader.getCustomer().getInvoiceFrequency().getID() < 100L)
		    {
		    	invoiceHeader.setStartMonth(0);
		    	invoiceHeader.setEndMonth(0);
		    }
		    else
		    {
		    	invoiceHeader.setStartMonth( ABSUtil.getMonthNumber(invoiceHeader.getStartDate()) );
		    	invoiceHeader.setEndMonth( ABSUtil.getMonthNumber(invoiceHeader.getStartDate()) );
		    }
		    // The order matters: months and weeks are read before the dates are overwritten. For a
		    // start date of the 1st of a month, the month stays that month, while both dates
		    // become the last day of the previous month.
		    invoiceHeader.setStartWeek( ABSUtil.getWeekNumber(invoiceHeader.getEndDate()) );
		    invoiceHeader.setEndWeek( ABSUtil.getWeekNumber(invoiceHeader.getEndDate()) );
		    invoiceHeader.setStartDate( ABSUtil.getDatePlusDays(invoiceHeader.getStartDate(), -1) );
		    // The end date takes the start date already moved back one day, so both dates end up
		    // equal.
		    invoiceHeader.setEndDate( invoiceHeader.getStartDate() );
		}

		// An invoice without lines is never saved; the else branch rolls the transaction back.
		if(	invoiceHeader.getInvoiceLines() != null &&
		    invoiceHeader.getInvoiceLines().size() != 0)
		{
		    //SAVE THE INVOICE
		    saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, (codeSP != null ? codeSP : ""), simulationJob, settingStoreTestInvoiceJob, false, false, false, generateRevenueInvoices);
		   
		    //UPDATE ALL PROCESSED ITEMS AS BEING INVOICED
		    if( !generateRevenueInvoices && 
			    (!simulationJob || settingStoreTestInvoiceJob)  )
		    {
			    // Source lines are marked as invoiced only for non-revenue runs that are real runs
			    // or simulations that store test invoices.
			    if(hasTrade)
			    {
				    if( gshForSalesOrderLinesInvoiced != null &&
						gshForSalesOrderLinesInvoiced.size() > 0
					  )
				    {
					    pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(gshForSalesOrderLinesInvoiced, invoiceHeader);
					    pdPackingNoteLine.setLinesToInvoicedForSalesOrder(gshForSalesOrderLinesInvoiced, invoiceHeader);
				    }
				    
				    if( gshForSalesOrderLineEmblemsInvoiced != null &&
						gshForSalesOrderLineEmblemsInvoiced.size() > 0
					  )
				    {
					    pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(gshForSalesOrderLineEmblemsInvoiced, invoiceHeader);
					    pdPackingNoteLine.setLinesToInvoicedForSalesOrder(gshForSalesOrderLineEmblemsInvoiced, invoiceHeader);
					    pdEmblemHistory.setLinesToInvoicedForSalesOrder(gshForSalesOrderLineEmblemsInvoiced, invoiceHeader);
				    }
			    }
			    
			    	// This adds to the caller's deliveryNotes list, and creates a list when none
			    	// was passed, so notes without lines are marked as invoiced too.
			    	if( deliveryNotesWihoutLines != null)
				{
					if(deliveryNotes == null){
					    deliveryNotes=new ArrayList();
					}
					deliveryNotes.addAll(deliveryNotesWihoutLines);
				}
			    if( deliveryNotes != null )
			    {
				    pdPackingNote.setDeliveryNotesToInvoiced(deliveryNotes, invoiceHeader);
			    }
				
			    if( cleanTickets != null )
			    {
				    // Clean and soil tickets are marked through the same call, one list after the
				    // other.
				    pdWeighingTicket.setWeighingTicketsToInvoiced(cleanTickets, invoiceHeader);
			    }
			    
			    if( soilTickets != null )
			    {
				    pdWeighingTicket.setWeighingTicketsToInvoiced(soilTickets, invoiceHeader);
			    }
			    if( transferDeliveryNotes != null )
			    {
				    pdWeighingTicket.setTransferWeighingTicketsToInvoiced(transferDeliveryNotes, invoiceHeader);
			    }
	
			    if( salesHistoryLines != null )
			    {
				    pdGarmentSalesHistory.setLinesToInvoiced(salesHistoryLines, invoiceHeader);
			    }
			
			    if( repairLines != null )
			    {
				    pdRepairHistory.setLinesToInvoiced(repairLines, invoiceHeader);
			    }
			    
			    if( outOfCircLines != null )
			    {
				    pdOutOfCirculationHistory.setLinesToInvoiced(outOfCircLines, invoiceHeader);
			    }
	
			    if( restockingLines != null )
			    {
				    pdOutOfCirculationHistory.setLinesToInvoiced(restockingLines, invoiceHeader);
			    }		
			    
			    if( issueLines != null )
			    {
				    pdIssueHistory.setLinesToInvoiced(issueLines, invoiceHeader);
			    }
	
			    if( emblemHistories != null )
			    {
				    pdEmblemHistory.setLinesToInvoiced(emblemHistories, invoiceHeader);
			    }
	
			    if( miscLines != null )
			    {
				    pdMiscellaneousCharge.setLinesToInvoiced(miscLines, invoiceHeader);
			    }
	
			    //processedCancelledLines
			    pdMiscellaneousCharge.setCancelledLinesToInvoiced(invoiceHeader);
	
			    if( sqLeaseItemsLines != null )
			    {
				    pdSQLease.setLinesToInvoiced(sqLeaseItemsLines, invoiceHeader);
			    }
	
			    if( printLabelLines != null )
			    {
				    pdPrintQueue.setLinesToInvoiced(printLabelLines, invoiceHeader);
			    }
			    
			    
	
			    // With split mode 2, a work order is marked only when its distribution point's
			    // cost center matches defaultCostCenter. Work orders with no distribution point or
			    // cost center are not marked, and none are marked when defaultCostCenter is null.
			    if(invoiceHeader.getCustomer().getSplitInvoices() == 2 && salesAndCreditNotesInvoiced != null)
			    {
				    ArrayList salesNoteInvoicedArray = new ArrayList();
					
				    for(Iterator it = salesAndCreditNotesInvoiced.iterator(); it.hasNext(); )
				    {
					WorkOrder workOrder = (WorkOrder) it.next();
					if(workOrder.getDistributionPoint() != null)
					{
						if((workOrder.getDistributionPoint().getCostCenter() != null)  && (defaultCostCenter != null))
						{
						    if(workOrder.getDistributionPoint().getCostCenter().getID() == defaultCostCenter.getID())  
						    {
				    	salesNoteInvoicedArray.add(workOrder);
				    		}
						}
					}
				    }
					
				    if(salesNoteInvoicedArray.size() > 0)
				    {
					pdWorkOrder.setLinesToInvoiced(salesNoteInvoicedArray, invoiceHeader);
				    }
	
			    }
			    else
			    {
				    if( salesAndCreditNotesInvoiced != null )
				    {
					pdWorkOrder.setLinesToInvoiced(salesAndCreditNotesInvoiced, invoiceHeader);
				    }
			    }
			    
			    if( salesAndCreditNotesInvoiced != null )
				{
					pdGarmentSalesHistory.setLinesToInvoicedForWO(salesAndCreditNotesInvoiced, invoiceHeader);
				}
				
			     if(createTransactions){
					createStockTransactionsForSalesNotes(salesAndCreditNotesInvoiced,invoiceHeader.getInvoiceDate());
				 }
				
					
			    if( processedWINVLines != null )
			    {
			    	pdWearerInventory.updateLossInvoiceLine(processedWINVLines);
			    }
			    	
			    if( processedDecreaseWINV != null )
			    {
			    	pdUniqueItemFixedInfo.updateLossInvoiceLine(processedDecreaseWINV, invoiceHeader.getInvoiceDate(), true); 
			    }
	
			    if( processedWINVLines != null )
			    {
			    	pdUniqueItemFixedInfo.updateLossInvoiceLine(processedWINVLines, true);
					
			    }
				
			    if( processedWINVLinesR != null ){
		
			    	pdUniqueItem.updateLossInvoiceLine(processedWINVLinesR, invoiceHeader.getInvoiceDate());
				}
				
				if( processedDecreaseWINV != null )
				{
					pdUniqueItem.updateLossDecreaseInvoiceLine(processedDecreaseWINV, invoiceHeader.getInvoiceDate());  
				}					
				
			    // Either list may be null here; both are passed through as they are.
			    if( processedWINVLines != null || processedWINVLinesR != null ){
			    	
			    	pdUniqueItemNonPool.updateChargedForLoss(processedWINVLines, processedWINVLinesR, invoiceHeader.getInvoiceDate(), true);
				}
				
				if( processedDecreaseWINV != null )
				{
					pdUniqueItemNonPool.updateChargedForLossDecreaseMaxInv(processedDecreaseWINV, invoiceHeader.getInvoiceDate()); 
				}	
				
			    if( processedWINVLines != null || processedWINVLinesR != null ){
			    	
			    	pdNonUniqueItem.updateChargedForLoss(processedWINVLines, processedWINVLinesR, invoiceHeader.getInvoiceDate());
				}
				
				if( processedDecreaseWINV != null )
				{
					pdNonUniqueItem.updateChargedForLossDecreaseInv(processedDecreaseWINV, invoiceHeader.getInvoiceDate());
				}
				
	
			    if( financeCharges != null )
			    {
				    pdFinanceCharge.setDateProcessed(financeCharges, invoiceHeader.getInvoiceDate());
			    }
	
			    if( processedWINVCredits != null )
			    {
					pdWearerInventory.updateOpenCredits(processedWINVCredits, invoiceHeader.getID());
			    }
				
				if( sqStockChargeLines != null )
			    {
					pdSQStockCharge.setLinesToInvoiced(invoiceHeader.getCustomer().getID(),
													   invoiceHeader.getInvoiceBusinessUnit().getID(),
													   invoiceHeader.getID(),
													   invoiceHeader.getStartDate(),
													   invoiceHeader.getEndDate()
													  );
			    }
			   	if( cdNotes != null )
				{
					pdClientDeliveryNote.setNotesToInvoiced(cdNotes);
				}
			    if( processedCDNLines != null )
			    {
					pdClientDeliveryNoteLine.setLinesToInvoiced(processedCDNLines);
			    }
	
				if( printResidentialLabelLines != null )
			    {
					pdPrintQueueResidential.setLinesToInvoiced(printResidentialLabelLines);
				}
					if( clientDelNoteSpCharges != null )
					{
						pdClientDeliveryNoteSpecCharge.setLinesToInvoiced(clientDelNoteSpCharges);
					}
				
					if( allCdnpInvLines != null )
					{
						// The flag is true only for invoice type 8.
						pdCustomerDownPaymentInvLine.setLinesToInvoiced(allCdnpInvLines, invoiceHeader.getInvoiceType() == 8);
					}
			    
				//update only when the invoice is stored
			    if( ((simulationJob && settingStoreTestInvoiceJob) || !simulationJob) &&
					onSiteInventoryForUpdate != null ) //update only if a record exists
			    {
					pdOnSiteInventoryAdjustment.setLinesToInvoiced(onSiteInventoryForUpdate, invoiceHeader.getID());
			    }
			    
			    if( uiLOSSPOOL != null )
			    {
					pdUniqueItemLoss.setLinesInvoiced( uiLOSSPOOL, invoiceHeader.getID(), true);
			    }
	
			    if( uiLOSSCREDIT != null )
			    {
					pdUniqueItemLoss.setLinesInvoiced( uiLOSSCREDIT, invoiceHeader.getID(), false);
			    }
		    }
		    // A failed direct finalization rolls back the whole transaction, including all the
		    // marking above, and returns no invoice.
		    if(	direct &&
			    !finalizeDirectInvoiceEU(proxyPL, logProcessing, invoiceHeader, false))
		    {
            		Transaction.rollback();
        		return null;
		    }
		    
		    if (directInvoiceAllServices &&
				invoiceHeader != null &&
				invoiceHeader.getInvoiceLines()!= null)
		    {
			try 
			{
			    // A finalization bean is fetched only when the caller did not pass one in.
			    if (invoiceFinalization == null)
			    {
				invoiceFinalization = (InvoiceFinalization) Main.getBean(InvoiceFinalization.class);
			    }

			    ArrayList data = new ArrayList();
			    data.add(invoiceHeader.getID()); 
			    // The invoice ID list holds a single entry, and the customer number is passed as
			    // both range bounds, so only this customer's new invoice is in scope.
			    ArrayList result = invoiceFinalization.finalizeInvoices(proxyPL, data, -1L, 5L, invoiceHeader.getCustomer().getNumber(), invoiceHeader.getCustomer().getNumber(), true, null, null, false, false, 0L, 0L, true, true, invoiceHeader.getInvoiceBusinessUnit(), false, false, false,directInvoiceAllServices, logFinalization);
			    // A null result undoes the saved invoice and every marking, like a failed direct
			    // finalization.
			    if( result == null)
			    {
		            Transaction.rollback();
	        		return null;
			    }
			}
			catch (Exception e) 
			{
				//an exception during finalization does not roll back the generated invoice
			}
		    } 
		    
		    // Commit happens before the summary messages and counters, so a failure while building
		    // messages does not undo the stored invoice.
		    Transaction.commit();
		    	    
		    //GET LAST CREATED INVOICE'S AMOUNT FOR REFERENCE
		    InvoiceHeader lastIH = null;
		    String lastAmountText = "";
		    if(invoiceType == 1 &&
		       !direct)
		    {
		    	// The business unit filter is -1 unless checkInvoicedBU is set.
		    	lastIH = pdInvoiceHeader.getPreviousGeneratedInvoice(invoiceHeader.getCustomer().getID(), invoiceHeader.getID(), invoiceHeader.getSplitUpCode(), true, (checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1), invoiceHeader.getCustomerActivitiesInvoiced());
		    	// When no previous invoice exists, the message shows 0 as its amount.
		    	lastAmountText = res.getString("last_gen_invoice") + " " + res.getString("frequency") + invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() + " " + (lastIH == null? 0 : lastIH.getPreBilledAmount()) + ", ";
		    }	
		    
		    String splitText = "";
		    if(invoiceHeader.getSplitUpCode() != null)
		    {
		    	splitText = res.getString("CostCenter") + " " + invoiceHeader.getSplitUpCode() + ", ";
		    }
		    if(!direct)
		    { 
			showMessage(proxyPL,logProcessing,res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ", " + splitText + " " + res.getString("invoice_amount") + " " + invoiceHeader.getPreBilledAmount() + ", " + lastAmountText + res.getString("invoice_period") + " " + ABSUtil.getDefaultDateFormat().format(invoiceHeader.getStartDate()) + "/" + ABSUtil.getDefaultDateFormat().format(invoiceHeader.getEndDate()));			
		    }
		    else //if generated directly then show the invoice number also
		    {
                showMessage(proxyPL,logProcessing,res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ":" + " " + splitText + " " + res.getString("Invoice1") + " " + invoiceHeader.getInvoiceNumber());
		    }				     		    						    		
		    showMessage(proxyPL, logProcessing, "\r\n");
		    showMessage(proxyPL, logProcessing, "\r\n");
			
			/*
			 * count how many invoices were generated
			 */
			noOfInvoicesGenerated++;
			
			/*
	 		 * count how much was generated
	 		 */
			if(lastIH != null)
			{
				// Previous amounts are only added for type 1 invoices that are not direct, because
				// lastIH stays null otherwise.
				lastGeneratedAmount += lastIH.getPreBilledAmount();
			}	
			generatedAmount += invoiceHeader.getPreBilledAmount();
			
			if(simulationJob && !settingStoreTestInvoiceJob){
				Transaction.rollback();
			}
			
		    return invoiceHeader;
		}
		else //NO INVOICE LINES GENERATED
		{
		    // Rolls back anything attached to the header during this call, since nothing was
		    // saved.
		    Transaction.rollback();
		    showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
		}	
		
		return null;
    }

}
