package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the container build a new generator for each bean request, so the nested
 * generator used per stop keeps its own counters separate from this one's.
 */
@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {
	/**
	 * Running totals for route status control; this method only adds to them and never resets
	 * them.
	 */
	protected double totalGeneratedAmountOnRSC = 0;

	protected int noOfInvoicesGeneratedOnRSC = 0;     	
								
	private ArrayList processRouteControl(ProxyCallbackProgressListener proxyPL, 
			BusinessUnit invoiceBU, RouteControl routeControl, int sortingType,
			ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, 
			ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logFinalization,
			InvoiceFinalization invoiceFinalization, ScheduledProcessLogFile logNotClosedBatches)
	throws ServerArchipelException, ProcessCancelledException{
		ArrayList generatedInvoicesPerRouteControl = new ArrayList();

		try {			
			
			InvoiceFrequency invoiceFrequency = new InvoiceFrequency(0L);

			InvoiceFrequency invoiceFrequencyAllServices = null;

			Hashtable sessionPerInvoicingBU = null;
			Session ds = null;
			pdRouteControl.loadInfo(routeControl);

			pdRoute.loadInfo(routeControl.getRoute());

			showMessage(proxyPL, logProcessing, res.getString("Process_Route_Control") + routeControl.getRoute().getRouteNumber()+
					res.getString("_Date") + ABSUtil.getDefaultDateFormat().format(routeControl.getDrivingDate()));			

			ArrayList routeStops = pdRouteStop.getRouteStopsAtCustomersToInvoice(routeControl, session.getCurrentBusinessUnit(), sortingType == 1);
			// A route control with no stops to invoice returns an empty list and does not get its
			// invoice status updated.
			if (routeStops == null || routeStops.size() == 0 ){
				showMessage(proxyPL, logProcessing, "\t"+res.getString("No_Customer_found_")); //$NON-NLS$
				return generatedInvoicesPerRouteControl;
			}

			// One progress unit per stop; line 230 advances it for skipped stops too, so the bar
			// always completes.
			proxyPL.setNoOfSubunitsBar(routeStops.size());
			RouteStop rS = null;					
			// Reset for each stop so a value left over from an earlier stop cannot select the
			// all-services path.
			int credited = -1;
			Stop stop;
			for (Iterator it = routeStops.iterator(); it.hasNext(); )  {
				rS = (RouteStop)it.next();
				rS.setRoute(routeControl.getRoute());
				stop = new Stop(rS.getSystemUserID());
				ArrayList generatedInvoicesPerStop = null; 
				pdStop.loadInfo(stop);
				if (stop.getStatus() == 1){
					showWarningMessage(proxyPL, logProcessing,res.getString("Customer1") + " " + rS.getCustomer().getNumber() + ":"+ " " + //$NON-NLS-1$ //$NON-NLS-2$
							res.getString("No_invoice_was")); //$NON-NLS-1$
					//Do not generate invoices
				}else if (stop.getStatus() == 2){
					// The move-to stop, its route and its route control are loaded first because
					// the warning below reads the route number, description and driving date from
					// them.
					pdStop.loadInfo(stop.getMoveToStop());

					pdRouteStop.loadInfo(stop.getMoveToStop().getRouteStop());
					pdRoute.loadInfo(stop.getMoveToStop().getRouteStop().getRoute());
					pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
					showWarningMessage(proxyPL, logProcessing,res.getString("Customer1") + " " + rS.getCustomer().getNumber() + ":"+ " " + //$NON-NLS-1$ //$NON-NLS-2$
							res.getString("No_invoice_was1") + " " + stop.getMoveToStop().getRouteStop().getRoute().getRouteNumber() + " " + //$NON-NLS-1$
							stop.getMoveToStop().getRouteStop().getRoute().getDescription() + " " +
							res.getString("for_driving_date") + " "+ ABSUtil.getDefaultDateFormat().format(stop.getMoveToStop().getRouteControl().getDrivingDate())); //$NON-NLS-1$
					//Do not generate invoices
				}else if (stop.getServices() == 1){
					showWarningMessage(proxyPL, logProcessing,res.getString("Customer1") + " " + rS.getCustomer().getNumber() + ":"+ " " + //$NON-NLS-1$ //$NON-NLS-2$
							res.getString("GenerateDirectInvoicesStop_Services_1")); //$NON-NLS-1$
					//Do not generate invoices					
				}
				else if (stop.getStatus() == 3){
					// A status 3 stop loads its move-out stop and route control, then is invoiced
					// exactly like the default branch below.
					stop.setMoveOutStop(pdStop.getMoveOutStop(stop.getID()));
					pdRouteControl.loadInfo(stop.getMoveOutStop().getRouteControl());					
					credited = -1;				
					if (hasModuleDIRECTINVOICEALLSERVICES && hasModuleFAKT && rS.getCustomer().getInvoiceFrequency().getID() == 5L &&
							ABSUtil.compareSQLDates(routeControl.getOriginalDrivingDate(), pdCustomerActivities.getMaxCutOffDate(rS.getCustomer().getID())) > 0) {				
						credited = pdInvoiceHeader.getInvoiceCredited(stop.getID());
						// Any other credited value generates nothing for this stop, so the null
						// result adds nothing to the list.
						if (credited < 0 || credited == 2) {
							directInvoiceAllServices = true;
							if (sessionPerInvoicingBU == null)
								sessionPerInvoicingBU = new Hashtable();
							// Only the first customer activity decides the invoicing business
							// unit; an empty list ends in the general Exception handler, which
							// rolls back and skips the remaining stops.
							BusinessUnit buFilterInvoicingBU = ((CustomerActivities)rS.getCustomer().getAllCustomerActivities().get(0)).getInvoiceBusinessUnit();
							// One dummy session is built per invoicing business unit and cached,
							// so later stops of the same unit reuse it.
							if (! sessionPerInvoicingBU.containsKey(buFilterInvoicingBU)){
								pdBusinessUnit.loadInfo(buFilterInvoicingBU);
								ds = AppServer.getInstance().createDummySession(buFilterInvoicingBU.getPlant());
								ds.setSysUserProfile(session.getSysUserProfile());
								pdPlant.loadInfo(buFilterInvoicingBU.getPlant());								
								ds.setBusinessUnit(buFilterInvoicingBU);			
								sessionPerInvoicingBU.put(buFilterInvoicingBU, ds);
							}else{
								// use the already loaded business unit stored as key
								Iterator itInvoicingBU = sessionPerInvoicingBU.keySet().iterator();
								// The loop body is empty: it stops at the stored key equal to the
								// filter, and the containsKey check above guarantees such a key
								// exists.
								BusinessUnit invoicingBU = new BusinessUnit(-1L);
								for(; itInvoicingBU.hasNext() && !buFilterInvoicingBU.equals(invoicingBU); 
								invoicingBU = (BusinessUnit)itInvoicingBU.next());
								if (buFilterInvoicingBU.equals(invoicingBU))
									buFilterInvoicingBU = invoicingBU;
								ds = (Session)sessionPerInvoicingBU.get(buFilterInvoicingBU);
							}				 		
							if (invoiceFrequencyAllServices == null){
								invoiceFrequencyAllServices = new InvoiceFrequency(5L);
								pdInvoiceFrequency.loadInfo(invoiceFrequencyAllServices);
							}
							// The nested session wraps only the generation, and finally ends it
							// even when generation throws.
							try {
								AppServer.startNestedSession(ds);	
								InvoiceGenerator ig = (InvoiceGenerator) Main.getBean(InvoiceGenerator.class);
								// The customer number is both the lower and the upper bound, so
								// only this customer is invoiced; the original driving date is
								// both the start date and the invoice date.
								generatedInvoicesPerStop = ig.generateInvoices(proxyPL, 
										buFilterInvoicingBU, null/*groupingBU*/, invoiceFrequencyAllServices, rS.getCustomer().getNumber(), 
										rS.getCustomer().getNumber(), false/*hasDimensionTypes*/, 
										routeControl.getOriginalDrivingDate()/*fromDate*/, null /*daysStorage*/, null /*daysStorageCharges*/,
										routeControl.getOriginalDrivingDate()/*invoiceDate*/, false /*daysStorageInPlant*/, null /*daysStorageNote*/, 
										null/*invoiceNote*/, false /*sameDueDate*/, true /*assignCreditedInvoice*/, 0/*documentDateOption*/, 
										false /*closeInvoices*/, 
										0L /*paymentTermsAtDate*/, 0L /*paymentTermsAtFooter*/, false/*createCreditNote*/, 
										false/*automaticCreditedInvoicePayment*/, false/*cashDiscountAtInvoiceLevel*/, 

										Boolean.valueOf(false)/*invoiceOutsideBU*/, false /*improveDunning*/, "RouteStatusControl", //$NON-NLS-1$ 
										false, false, routeControl, rS, stop, true /*createRSC*/,
										logProcessing, logMissingPrices, logNotProcessedNotes, logFinalization, invoiceFinalization, null); //$NON-NLS-1$ //$NON-NLS-2$

								// Totals come from the nested generator's own fields and are added
								// only when it returned at least one invoice.
								if (generatedInvoicesPerStop != null && generatedInvoicesPerStop.size() > 0 && generatedInvoicesPerStop.get(0) != null){									
									((InvoiceHeader)generatedInvoicesPerStop.get(0)).setInvoiceType(2);	
									totalGeneratedAmountOnRSC+=ig.generatedAmount;
									noOfInvoicesGeneratedOnRSC+=ig.noOfInvoicesGenerated;
								}
							} finally{								
								AppServer.endNestedSession();
							}
						}
					}else {				
						directInvoiceAllServices = false;						

						generatedInvoicesPerStop = processCustomerDirectInvoiceEU(proxyPL, rS.getCustomer(), 
								invoiceBU, routeControl.getDrivingDate(), routeControl,
								stop, rS, invoiceFrequency, 
								logProcessing, logMissingPrices, logNotProcessedNotes, logNotClosedBatches);
						// This path reads this instance's own generatedAmount and
						// noOfInvoicesGenerated, as they stand after the call.
						totalGeneratedAmountOnRSC+=generatedAmount;
						noOfInvoicesGeneratedOnRSC+=noOfInvoicesGenerated;
					}
					//Generate Direct Invoices	
					if (generatedInvoicesPerStop != null && generatedInvoicesPerStop.size() > 0 && generatedInvoicesPerStop.get(0) != null){
						generatedInvoicesPerRouteControl.addAll(generatedInvoicesPerStop);
					}
				}else {
					credited = -1;
					if (hasModuleDIRECTINVOICEALLSERVICES && hasModuleFAKT && rS.getCustomer().getInvoiceFrequency().getID() == 5L &&
							ABSUtil.compareSQLDates(routeControl.getOriginalDrivingDate(), pdCustomerActivities.getMaxCutOffDate(rS.getCustomer().getID())) > 0) {				
						credited = pdInvoiceHeader.getInvoiceCredited(stop.getID());
						if (credited < 0 || credited == 2) {
							directInvoiceAllServices = true;
							if (sessionPerInvoicingBU == null)
								sessionPerInvoicingBU = new Hashtable();
							BusinessUnit buFilterInvoicingBU = ((CustomerActivities)rS.getCustomer().getAllCustomerActivities().get(0)).getInvoiceBusinessUnit();
							if (! sessionPerInvoicingBU.containsKey(buFilterInvoicingBU)){
								pdBusinessUnit.loadInfo(buFilterInvoicingBU);
								ds = AppServer.getInstance().createDummySession(buFilterInvoicingBU.getPlant());
								ds.setSysUserProfile(session.getSysUserProfile());
								pdPlant.loadInfo(buFilterInvoicingBU.getPlant());								
								ds.setBusinessUnit(buFilterInvoicingBU);			
								sessionPerInvoicingBU.put(buFilterInvoicingBU, ds);
							}else{
								// use the already loaded business unit stored as key
								Iterator itInvoicingBU = sessionPerInvoicingBU.keySet().iterator();
								BusinessUnit invoicingBU = new BusinessUnit(-1L);
								for(; itInvoicingBU.hasNext() && !buFilterInvoicingBU.equals(invoicingBU); 
								invoicingBU = (BusinessUnit)itInvoicingBU.next());
								if (buFilterInvoicingBU.equals(invoicingBU))
									buFilterInvoicingBU = invoicingBU;
								ds = (Session)sessionPerInvoicingBU.get(buFilterInvoicingBU);
							}				 		
							if (invoiceFrequencyAllServices == null){
								invoiceFrequencyAllServices = new InvoiceFrequency(5L);
								pdInvoiceFrequency.loadInfo(invoiceFrequencyAllServices);
							}						
							// Unlike the status 3 branch, this call runs in the current session
							// without starting a nested one.
							InvoiceGenerator ig = (InvoiceGenerator) Main.getBean(InvoiceGenerator.class);
							generatedInvoicesPerStop = ig.generateInvoices(proxyPL, 
									buFilterInvoicingBU, null/*groupingBU*/, invoiceFrequencyAllServices, rS.getCustomer().getNumber(), 
									rS.getCustomer().getNumber(), false/*hasDimensionTypes*/, 
									routeControl.getOriginalDrivingDate()/*fromDate*/, null /*daysStorage*/, null /*daysStorageCharges*/,
									routeControl.getOriginalDrivingDate()/*invoiceDate*/, false /*daysStorageInPlant*/, null /*daysStorageNote*/, 
									null /*invoiceNote*/, false /*sameDueDate*/, true /*assignCreditedInvoice*/, 0/*documentDateOption*/, 
									false /*closeInvoices*/,
									0L /*paymentTermsAtDate*/, 0L /*paymentTermsAtFooter*/, false /*createCreditNote*/,
									false /*automaticCreditedInvoicePayment*/, false /*cashDiscountAtInvoiceLevel*/, 

									Boolean.valueOf(false)/*invoiceOutsideBU*/, false /*improveDunning*/, "RouteStatusControl", //$NON-NLS-1$ 
									false, false, routeControl, rS, stop, true /*createRSC*/,
									logProcessing, logMissingPrices, logNotProcessedNotes, logFinalization, invoiceFinalization, null);
							
							if (generatedInvoicesPerStop != null && generatedInvoicesPerStop.size() > 0 && generatedInvoicesPerStop.get(0) != null){									
									((InvoiceHeader)generatedInvoicesPerStop.get(0)).setInvoiceType(2);	
									totalGeneratedAmountOnRSC+=ig.generatedAmount;
									noOfInvoicesGeneratedOnRSC+=ig.noOfInvoicesGenerated;
							}
						}
					} else {				
						directInvoiceAllServices = false;

						generatedInvoicesPerStop = processCustomerDirectInvoiceEU(proxyPL, rS.getCustomer(), invoiceBU, routeControl.getDrivingDate(),
								routeControl, stop, 
								rS, invoiceFrequency, 
								logProcessing, logMissingPrices, logNotProcessedNotes, logNotClosedBatches);
						totalGeneratedAmountOnRSC+=generatedAmount;
						noOfInvoicesGeneratedOnRSC+=noOfInvoicesGenerated;
					}					
					if (generatedInvoicesPerStop != null && generatedInvoicesPerStop.size() > 0 && generatedInvoicesPerStop.get(0) != null){
						generatedInvoicesPerRouteControl.addAll(generatedInvoicesPerStop);
					}						
				}
				proxyPL.incrementSubUnitsBar();
			}
			// Stored only after every stop finished without an exception; the rollback handlers
			// below leave the status unchanged.
			routeControl.setInvoicesGenStatus(3);			
			pdRouteControl.storeInfo(routeControl);			
		} catch (ProcessCancelledException pce) {
			throw pce;
		} catch (SeqNextValFailure snvfe ){
			// A sequence failure is reported and rethrown without a rollback here, ending the run
			// for the caller.
			showErrorMessage(proxyPL, logProcessing,"\t" + res.getString("ERROR_Maximum_Invoice")); //$NON-NLS-1$ //$NON-NLS-2$
			throw snvfe;
		} catch (ServerArchipelException sae ){
			showErrorMessage(proxyPL, logProcessing, "\t"+res.getString("ERROR") + sae.getOriginalMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			Transaction.rollback();
		} catch (Exception ex ){
			showErrorMessage(proxyPL, logProcessing,"\t"+res.getString("Unexpected_Error") + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Invoices1")); //$NON-NLS-1$
			Transaction.rollback();
		}		
		// After a caught error this returns the invoices collected before the failure, even though
		// their transaction was rolled back.
		return generatedInvoicesPerRouteControl;
	}
}
