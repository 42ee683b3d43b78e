package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {

		
	protected void generateSalesOrderInvoiceForDeliveryNotes(ProxyCallbackProgressListener proxyPL, ArrayList deliveryNotes, BusinessUnit invoiceBU, Date invoiceDate, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, long debtorID) throws ServerArchipelException{
		// Null or empty input returns before any lock is taken, so no unlock is needed on this
		// path.
		if(deliveryNotes== null || deliveryNotes.size()< 1) return;
		Customer customer = ((PackingNote) deliveryNotes.get(0)).getCustomer();
		Iterator itDNBU = deliveryNotes.iterator();
		if (itDNBU.hasNext()){
			PackingNote packingNote = ((PackingNote) itDNBU.next());
			// The invoiceBU argument is always replaced by the invoice business unit of the first
			// delivery note.
			invoiceBU = packingNote.getInvoiceBU();
		}
		ArrayList<PackingNote> deliveryNotesCopy = new ArrayList<>();
		for(Iterator deliveryNotesIt = deliveryNotes.iterator(); deliveryNotesIt.hasNext();){
			PackingNote oldDN = (PackingNote) deliveryNotesIt.next();
			// The copies are taken before the lines are bound to the invoice header below.
			// ArrayList.clone gives a new list that holds the same line objects.
			PackingNote dn = (PackingNote) oldDN.makeCopy();
			if(oldDN.getAllPackingNoteLines()!= null){
				dn.setAllPackingNoteLines((ArrayList) oldDN.getAllPackingNoteLines().clone());
			}
			
			deliveryNotesCopy.add(dn);
		}
		try {
			// The invoice sequence and the session are locked for the whole run. The finally block
			// releases both on every path, including the returns in the catch blocks.
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();
			pdCustomer.loadInfo(customer);
			pdCustomer.loadCustomerInfoForInvoice(customer);
			if (customer.getDebtor().getCustomerBillingInfo() != null)
				pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
			// A debtorID below 1 is looked up from the customer. A value of -999 skips the debtor
			// override.
			if (debtorID < 1) debtorID = helperService.getIdByCode("CUSTOMER", "DEBTOR_ID", "CUSTOMER_ID", customer.getID());
			// A different debtor brings its own invoice info and payment terms and replaces the
			// customer's debtor for this invoice.
			if (debtorID != -999 && customer.getDebtor().getID() != debtorID){
				Customer debtor = new Customer(debtorID);
				pdCustomer.loadCustomerInfoForInvoice(debtor);
				if (debtor.getDebtor().getCustomerBillingInfo() != null)
					pdPaymentTerms.loadInfo(debtor.getDebtor().getCustomerBillingInfo().getPaymentTerms());
				customer.setDebtor(debtor.getDebtor());
			}
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
			customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
			
			pdCustomer.lockAndGetUpdateInfo(customer);
			// the first cost center of the customer is used as default
			ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
			CostCenter defaultCostCenter = null;
			if (costCenters != null && costCenters.size() != 0)
				defaultCostCenter = (CostCenter)costCenters.get(0);
			InvoiceFrequency invoiceFrequency = new InvoiceFrequency(0);
			Address invoiceAddress = customer.getInvoiceAddress()!= null ?customer.getInvoiceAddress():
									 customer.getDebtor().getInvoiceAddress();
			// For customer type 1 the debtor's invoice address is always used, even when the
			// customer has its own.
			if(customer.getCustomerType()== 1)
				invoiceAddress =customer.getDebtor().getInvoiceAddress();  
			InvoiceHeader invoiceHeader = createInvoiceHeader(customer, invoiceAddress, invoiceFrequency, null, null, null, invoiceBU, 4, invoiceDate, invoiceDate, invoiceDate, null, customer.getInvoiceAddress() != null?customer.getExtraname1():customer.getDebtor().getExtraname1(), customer.getInvoiceAddress() != null?customer.getExtraname2():customer.getDebtor().getExtraname2());
			// A header covering several delivery notes cannot carry a single route or stop.
			if(deliveryNotes.size() > 1){
				invoiceHeader.setRouteControl(null);
				invoiceHeader.setStop(null);
				invoiceHeader.setRouteStop(null);
			}
			else{
				RouteControl routeControl = ((PackingNote) deliveryNotes.get(0)).getRouteControl();
				Stop stop = ((PackingNote) deliveryNotes.get(0)).getStop();
				invoiceHeader.setRouteControl(routeControl);
				if (routeControl != null){
					// The route stop carries only the route of the route control.
					RouteStop routeStop = new RouteStop();
					routeStop.setRoute(routeControl.getRoute());
					invoiceHeader.setStop(stop);
					invoiceHeader.setRouteStop(routeStop); 
				}
				else {
					invoiceHeader.setStop(null);
					invoiceHeader.setRouteStop(null);
				}
			}
			ArrayList deliveryNotesIDs = new ArrayList<>();
			if(deliveryNotes.size() > 0){
				for(Iterator itDN = deliveryNotes.iterator(); itDN.hasNext();){
					PackingNote packingNote = (PackingNote)itDN.next();
					deliveryNotesIDs.add(packingNote.getID());
	        		ArrayList pnlines = packingNote.getAllPackingNoteLines();
					if(pnlines != null && pnlines.size() > 0){
						Iterator itLines = pnlines.iterator();
						ArrayList pnlIdToAdd = new ArrayList();
						while(itLines.hasNext()){
		        			PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
		        			// Every delivery note line is bound to the new header, and its ID is
		        			// recorded on its note.
		        			pnLine.setInvoiceHeader(invoiceHeader);
		        			pnlIdToAdd.add(pnLine.getID());
		        		}
		        		packingNote.setPackingNoteLinesIds(pnlIdToAdd);
		        	}
				}
			}
			invoiceHeader.setStatus(statusFinalInvoice);
			ArrayList gshForSalesOrderLinesInvoiced = new ArrayList();
			ArrayList gshForSalesOrderLineEmblemsInvoiced = new ArrayList();
			ArrayList salesAndCreditNotesLinesForSalesOrder = null;
			// Sales and credit note lines are picked up only when trade is active and the customer
			// is invoiced directly or has invoice frequency number 5.
			if((customer.isDirectInvSalesNotes() || 
				customer.getInvoiceFrequency().getInvoiceFrequencyNumber() == 5) &&
				hasTrade
			   ){
				salesAndCreditNotesLinesForSalesOrder = pdWorkOrderLine.getLinesToInvoiceForSalesOrder(invoiceBU, customer, deliveryNotesIDs, (settingEmblemsOnSalesNote==1));
			    if(isInvoiceLineTypeDefined(5)){
				     showDebugMessage(proxyPL, logProcessing, 1, "Number of Sales/Credit Notes Lines="+ salesAndCreditNotesLinesForSalesOrder.size()); 
				     showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Lines from Sales/Credit Delivery Notes");
				     createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLinesForSalesOrder, null, true, gshForSalesOrderLinesInvoiced, gshForSalesOrderLineEmblemsInvoiced, deliveryNotes);
				     createSALESOrderDiscountInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLinesForSalesOrder, null, null, deliveryNotesIDs);
			    }
			    if(isInvoiceLineTypeDefined(16)){
				     createSALESOrderPostageTransportCostInvoiceLines(proxyPL, logProcessing, invoiceHeader , salesAndCreditNotesLinesForSalesOrder, null, null);
			    }
			}
			HashMap deliveryDatesNoCorrTickets =  getDistinctDeliveryDatesNoCorrTickets(deliveryNotes);
			// When no lines were created, everything done so far is rolled back and no invoice is
			// produced.
			if(invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0){
				
				// product lines first, then the other lines; each group sorted by invoice line sequence
				ArrayList<InvoiceLine> linesPreOrdered1 = new ArrayList();
				ArrayList<InvoiceLine> linesPreOrdered2 = new ArrayList();
				for (InvoiceLine lineCrt : invoiceHeader.getInvoiceLines()){
					if (lineCrt instanceof InvoiceLineProduct){
						linesPreOrdered1.add(lineCrt);
					}
					else
						linesPreOrdered2.add(lineCrt);
				}
				Collections.sort(linesPreOrdered1, new MyInvoiceLineComparator(invoiceLineSequences, null));
				Collections.sort(linesPreOrdered2, new MyInvoiceLineComparator(invoiceLineSequences, null));
				// Product lines end up before all other lines.
				linesPreOrdered1.addAll(linesPreOrdered2);
				invoiceHeader.setInvoiceLines(linesPreOrdered1);
							
				createInvoices(proxyPL, logProcessing, logMissingPrices, 4, invoiceHeader,
						costCenters, defaultCostCenter, deliveryNotes, null, null, null, null, null,
						null, null, null, null, null, null, null, 0, true, null, null, null, true, true, true, null, null,
						null, null, null, null, deliveryNotesCopy, null, null, null, null, null, true, deliveryDatesNoCorrTickets, false, null, null, null, false,
						true, false, null, null, null, gshForSalesOrderLinesInvoiced, gshForSalesOrderLineEmblemsInvoiced, null, null);
			}//endif invoice lines ==null
			else{
				Transaction.rollback();
				showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", "+res.getString("no_invoice_created")+", "+res.getString("nothing_found_to"));
			}
		}//end try
		catch(ProcessCancelledException pce){
			// A cancellation is rolled back and passed on to the caller.
			Transaction.rollback();
			throw pce;
		}
		catch (ServerArchipelException ex) {
			// Other errors are rolled back, reported and logged, but not rethrown.
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", "+res.getString("ERROR_")+ ex.getOriginalMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return;
		}
		catch (Exception ex) {
			Transaction.rollback();
			showMessage(proxyPL, logProcessing, res.getString("Customer")+" "+customer.getNumber()+", "+res.getString("ERROR_")+ ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error"));
			return;
		}
		finally {		
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.unlock();
	    }
		return;
	}

	/**
     * Recalculates the RENT lines for the period and subtracts the quantities already billed on the
     * previous invoice (see subtractInvoiceQuantities()), adding the differences as correction lines.
     */
    public void createRENTInAdvanceCorrectionFromRQAbm3RentBasedOnRQA(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
    		InvoiceHeader invoiceHeader, ArrayList currHelperDates, ProductListPerCustomer plpc,
            Hashtable deliveredAmtIncludingNoChargePerPrice,
            Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException {

        //-Create a temporary Invoice Header
        InvoiceHeader ih2 = (InvoiceHeader)invoiceHeader.makeCopy();
        // Lines are built on a copy with an empty list, so only the corrected lines reach the real
        // header.
        ih2.setInvoiceLines(new ArrayList());

        // With rent period 1, negative differences are clamped to 0, so the correction never
        // credits.
        boolean justAdditions =  false;
		if (invoiceHeader.getCustomer().getRentPeriod() == 1)
			justAdditions = true;
        createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, ih2, currHelperDates,
                                        plpc,
                                        deliveredAmtIncludingNoChargePerPrice,
                                        allActiveRENTPricesPerDate,
                                        invoiceHeader.getStartDate(), invoiceHeader.getEndDate(),
                                        true, justAdditions);
      //-load the lines of the previous invoice, to subtract their quantities

        if (previousIH != null && previousIH.getNextPeriodStartDate()!=null) { //-previous invoice

            SelectionCriteria sc1 = new SelectionCriteria();
            sc1.addCondition("invoiceHeader", 1, previousIH.getID(), 9);
            previousIH.setInvoiceLines(pdInvoiceLine.getCollection(sc1,true,true,false,true));
            // If the previous invoice has no lines, the method returns before anything is added to
            // the invoice, so the recalculated lines are discarded too.
            if (previousIH.getInvoiceLines() == null || previousIH.getInvoiceLines().size() < 1) return;

            //-method: restrict previous iLines to similar one of cur bill
            for (Iterator it=previousIH.getInvoiceLines().iterator();it.hasNext();){
                Object il = it.next();
                if (!(il instanceof InvoiceLineProduct)){
                    // Only product lines of this product, size and finishing method, with line
                    // type invoiceLineTypes[1] and subtype 7, take part in the subtraction.
                    it.remove();
                    continue;
                }
                InvoiceLineProduct ilp = (InvoiceLineProduct)il;
                if (ilp.getProduct().getID() != plpc.getProduct().getID() ||
                    ilp.getSizeDefinition().getID() != plpc.getSizeDefinition().getID() ||
                    ilp.getFinishingMethod().getID() != plpc.getFinishingMethod().getID() ||
                    ilp.getInvoiceLineType().getID() != invoiceLineTypes[1].getID() ||
                    ilp.getInvoiceLineSubType() != 7L) {
                        it.remove();
                        continue;
                }
                //-reverse the billed quantity and amount; the cost center report lines keep their sign
                ilp.setBilledQty(ilp.getBilledQty() * -1.0);
                ilp.setAmount(ilp.getAmount() * -1.0);
                // The cost center report lines must be loaded here because
                // subtractInvoiceQuantities matches on them per cost center, year and week.
                ArrayList allccrLines = pdInvoiceLine.getCostCenterReportLines(ilp.getID());
                ilp.setAllCostCenterReportLines(allccrLines);
            }
        }
        ArrayList correctedInvoiceLines = (ArrayList)ih2.getInvoiceLines();
        if (previousIH != null && previousIH.getInvoiceLines() != null && ih2.getInvoiceLines() != null){
            correctedInvoiceLines = subtractInvoiceQuantities(justAdditions,ih2.getInvoiceLines(),previousIH.getInvoiceLines());

        }

        if (correctedInvoiceLines != null && correctedInvoiceLines.size() > 0){
            for (Iterator it=correctedInvoiceLines.iterator();it.hasNext();){
                InvoiceLineProduct ilp = (InvoiceLineProduct)it.next();
                // Correction lines are marked with subtype 8, which keeps them apart from the
                // subtype 7 lines selected above.
                ilp.setInvoiceLineSubType(8L);
                ilp.setInvoiceHeader(invoiceHeader);
                //-recalculate the inv line qty according to selected ccr (they can produce qty < 0 !)
                ilp.setBilledQty(processCostCenterReport(ilp.getAllCostCenterReportLines(),ilp.getPrice(),ilp.getDiscountPercentage(),0));
                if(justAdditions)
                	if(ilp.getBilledQty() < 0){
                		ilp.setBilledQty(0);
                	}
                // The amount is always recomputed after the quantity, rounded to the currency's
                // invoice amount decimals.
                ilp.setAmount(ABSUtil.round(ilp.getBilledQty()*ilp.getPrice(),invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }
            invoiceHeader.getInvoiceLines().addAll(correctedInvoiceLines);
        }
    }

    
    protected ArrayList subtractInvoiceQuantities(boolean justAdditions, ArrayList invLinesToBeInvoiced, ArrayList invLinesAlreadyInvoiced){
        ArrayList invLinesCorrected = new ArrayList();
        // When there are no previously invoiced lines, the lines to be invoiced are returned
        // unchanged and no corrections are made.
        for (Iterator it1=invLinesAlreadyInvoiced.iterator();!it1.hasNext();){
            return invLinesToBeInvoiced;
        }

        for (Iterator itAlreadyInvoiced = invLinesAlreadyInvoiced.iterator();itAlreadyInvoiced.hasNext();){
            InvoiceLineProduct ilpAlreadyInvoiced = (InvoiceLineProduct)itAlreadyInvoiced.next();
            for (int i=0;ilpAlreadyInvoiced.getAllCostCenterReportLines().size() > i;i++){
                CostCenterReport ccrAlreadyInvoiced = (CostCenterReport)(ilpAlreadyInvoiced.getAllCostCenterReportLines().get(i));
                boolean foundInToBeInvoiced = false;
                for (Iterator itToBeInvoiced = invLinesToBeInvoiced.iterator();itToBeInvoiced.hasNext();){
                    InvoiceLineProduct ilpToBeInvoiced = (InvoiceLineProduct)itToBeInvoiced.next();
                    for (int j=0;ilpToBeInvoiced.getAllCostCenterReportLines().size() > j;j++){
                        CostCenterReport ccrToBeInvoiced = (CostCenterReport)(ilpToBeInvoiced.getAllCostCenterReportLines().get(j));
                        if (
                            (ilpToBeInvoiced.getProduct().equals(ilpAlreadyInvoiced.getProduct())) &&
                            (ilpToBeInvoiced.getSizeDefinition().equals(ilpAlreadyInvoiced.getSizeDefinition())) &&
                            (ilpToBeInvoiced.getFinishingMethod().equals(ilpAlreadyInvoiced.getFinishingMethod())) &&
                            (
                        		((ilpToBeInvoiced.getDeliverySchemeCode() == null && ilpAlreadyInvoiced.getDeliverySchemeCode() == null) || 
                        	       (ilpToBeInvoiced.getDeliverySchemeCode() != null && ilpAlreadyInvoiced.getDeliverySchemeCode() != null && 
                        	    		   ilpToBeInvoiced.getDeliverySchemeCode().equals(ilpAlreadyInvoiced.getDeliverySchemeCode())) || (ilpToBeInvoiced.getBillingMethod() == 3) )
                		) &&
                            (ccrAlreadyInvoiced.getCostCenter().equals(ccrToBeInvoiced.getCostCenter())) &&
                            (ccrAlreadyInvoiced.getYear() == ccrToBeInvoiced.getYear()) &&
                            (ccrAlreadyInvoiced.getWeek() == ccrToBeInvoiced.getWeek())){
                                foundInToBeInvoiced =  true;
                                double newQty=0.0;
                                    // The difference is billed for this cost center and week: 10
                                    // now and 7 already invoiced gives 3; 10 now and 12 already
                                    // invoiced gives -2, which becomes 0 when justAdditions is
                                    // set.
                                    newQty = ccrToBeInvoiced.getQuantity() - ccrAlreadyInvoiced.getQuantity();
                                if(justAdditions){
                                	if (newQty<0) newQty = 0;
                                }
                                ccrToBeInvoiced.setQuantity(newQty);
                                // The difference is priced with the price and discount of the
                                // previous invoice line, not the recalculated ones.
                                ilpToBeInvoiced.setPrice(ilpAlreadyInvoiced.getPrice());
                                ilpToBeInvoiced.setDiscountPercentage(ilpAlreadyInvoiced.getDiscountPercentage());
                                break;
                        } //end if (ilp1...
                    }//end for (inner loop)
                }//end for
                // A cost center week billed before but absent now is credited in full. For
                // example, 5 already invoiced gives -5. With justAdditions it becomes 0 and the
                // line is not added.
                if (!foundInToBeInvoiced){
                        //-add it
                        double newQty=0.0;
                                newQty = 0.0 - ccrAlreadyInvoiced.getQuantity();
                        if(justAdditions){
                        	if (newQty<0) newQty = 0;
                        }

                        if (newQty!=0.0){
                            ccrAlreadyInvoiced.setQuantity(newQty);
                            invLinesCorrected.add(ilpAlreadyInvoiced);
                        }
                }
            }//end for (loop outer)
        }//end for
        // The credit-only lines come first, followed by all lines to be invoiced, including those
        // left unmatched.
        invLinesCorrected.addAll(invLinesToBeInvoiced);
        return invLinesCorrected;
    }
    
}
