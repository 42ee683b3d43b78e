package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.PlantService;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {
	
	private boolean settlementActive;
	
	private boolean fullUseDeliveryNote;
	
	private boolean packingNoteObligated;
	
	private ScheduledProcessLogFile logProcessing = null;
	
	/** 
	 * Method generateInvoices
	 * Generate invoices for the customers visited on a route control.
	 * @param proxyPL
	 * @param invoiceFrequency
	 * @param routeControl
	 * @param sortingType  
	 * @param routeList 
	 * @return the generated invoice headers, or null if none were generated or an error occurred
	 * @throws ServerArchipelException
	 */
	@SuppressWarnings("resource")
	protected ArrayList<InvoiceHeader> generateInvoices(ProxyCallbackProgressListener proxyPL, InvoiceFrequency invoiceFrequency, 
			RouteControl routeControl, int sortingType, boolean routeList) 
			throws ServerArchipelException {
		// The business unit invoice sequence lock and the session lock are always released in the
		// finally block, even on early returns and errors.
		try {		
			//Lock mutual exclusive processes
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.lock();
			//Check if the required route control can be locked without waiting
			pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
			//Check invoices already are generated for the route (status 3)
			if(routeControl.getInvoicesGenStatus() == 3) {
				showErrorMessage(proxyPL, logProcessing, "\tInvoices are already generated !");
				Transaction.rollback();
				return null;
			}
			// When the packing check fails, the helper has already rolled back, so this method
			// just returns null.
			if(packingNoteObligated) {
				if(!validateRouteControlPackingStatus(proxyPL, routeControl))
					return null;
			}
			//Get RouteStops
			ArrayList<RouteStop> routeStops = pdRouteStop.getRouteStopsAtCustomersToInvoice(routeControl, 
					routeControl.getOriginalDrivingDate(), session.getCurrentBusinessUnit(), invoiceFrequency, sortingType == 1);
			// An empty route still counts as fully invoiced. The rollback undoes nothing written
			// yet and ends the transaction holding the locks; a new transaction then stores status
			// 3.
			if(routeStops == null || routeStops.isEmpty()) {
				showErrorMessage(proxyPL, logProcessing, "\tNo Customer visited on the date !");
				Transaction.rollback();
				if(routeList)
					routeControl.setRouteListPrinted(true);
				//Invoices of this route are generated and completed since no customer is on the route
				routeControl.setInvoicesGenStatus(3);
				pdRouteControl.storeInfo(routeControl);
				Transaction.commit();
				return null;
			}
			boolean shouldComplete = true;
			Iterator<RouteStop> it = routeStops.iterator();
			// Seven progress units are reserved per route stop.
			proxyPL.setNoOfSubunitsBar(routeStops.size() * 7);
			// Stays null when no invoice is generated, so callers get null rather than an empty
			// list.
			ArrayList<InvoiceHeader> arrayResult= null;
			while(it.hasNext()) {
				RouteStop routeStop = it.next();
				routeStop.setRoute(routeControl.getRoute());
				boolean commit = false;
				try {
					// Re-acquired before every stop because each successful stop commits, which
					// releases the row lock taken before the loop or after the previous commit.
					pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
					pdCustomer.lockAndGetUpdateInfo(routeStop.getCustomer());
					//More than one route stop may belong to the same customer, verify the invoice is not already generated for this customer
					if (!pdInvoiceHeader.existsGeneratedInvoice(routeStop.getCustomer().getID(),
							session.getCurrentBusinessUnit().getID(), routeControl.getID())) {
						Stop stop = new Stop(routeStop.getSystemUserID());
						pdStop.loadInfo(stop);
						//Stop status: 1 = cancelled, 2 = moved out, 3 = moved in
						if(stop.getStatus() == 1) {
							showMessage(proxyPL, logProcessing, "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
							showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + routeStop.getCustomer().getNumber() + ": No invoice was generated since the stop was cancelled !");
						} else if(stop.getStatus() == 2) {
							showMessage(proxyPL, logProcessing, "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
							pdStop.loadInfo(stop.getMoveToStop());
							pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
							pdRoute.loadInfo(stop.getMoveToStop().getRouteControl().getRoute());
							showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + routeStop.getCustomer().getNumber()+": No invoice was generated since the stop was moved to route" + " " + stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " "
									+ stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " "
											+ "for driving date" + " " + ABSUtil.getDefaultDateFormat().format(stop.getMoveToStop().getRouteControl().getDrivingDate()));
						} else if(stop.getServices() == 1) {
							showMessage(proxyPL, logProcessing, "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
							showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + routeStop.getCustomer().getNumber()+": No invoice was generated since the stop is used only for special orders!");
						}
						else if(stop.getStatus() == 3) {
							// A moved-in stop is invoiced with the original driving date of the
							// route it was moved out of, not this route's date.
							Stop moveOutStop = pdStop.getMoveOutStop(stop.getID());
							if(moveOutStop != null) {
								stop.setMoveOutStop(moveOutStop);
								pdRouteControl.loadInfo(stop.getMoveOutStop().getRouteControl());
								InvoiceHeader ih = generateInvoice(proxyPL, invoiceFrequency, routeControl, routeStop, stop, routeStop.getCustomer(),
										stop.getMoveOutStop().getRouteControl().getOriginalDrivingDate(), false);
								commit = true;
								arrayResult = addToArrayResult(arrayResult, ih);
								pdRouteControl.assignManualInvoicesToRouteControl(routeControl, routeStop);
							} else {
								showMessage(proxyPL, logProcessing, "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
								showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + routeStop.getCustomer().getNumber()+": No invoice was generated since the stop was moved in, but the moved out stop could not be found!");
							}
						} else {
							InvoiceHeader ih = generateInvoice(proxyPL, invoiceFrequency, routeControl, routeStop, stop, routeStop.getCustomer(), routeControl.getOriginalDrivingDate(), false);
							commit = true;
							arrayResult = addToArrayResult(arrayResult, ih);
							pdRouteControl.assignManualInvoicesToRouteControl(routeControl, routeStop);
						}
					} else {
						showMessage(proxyPL, logProcessing, "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
						showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + routeStop.getCustomer().getNumber()+": Invoice is already generated");
					}					
					// Each invoiced stop is committed on its own, so invoices already generated
					// stay committed if a later stop fails; the route control is stored in the
					// same transaction.
					if(commit) {
						pdRouteControl.storeInfo(routeControl);
						Transaction.commit();
						//acquire again the lock on route control
						pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
					}
				} catch (SequenceNotFound snf) {
					//rollback invoice generation transaction
					Transaction.rollback();
					// Sequence, next-value and busy errors roll back only the current stop and
					// abort the whole loop; the outer handlers report them and return null.
					shouldComplete = false;
					throw snf;
				}
				catch (SeqNextValFailure snvfe) {
					//rollback invoice generation transaction
					Transaction.rollback();
					shouldComplete = false;
					throw snvfe;
				}
				catch (ResourceBusyException rb) {
					//rollback invoice generation transaction
					Transaction.rollback();
					shouldComplete = false;
					throw rb;
				} catch (ServerArchipelException sae) {
				    //rollback invoice generation transaction
					Transaction.rollback();
					// The rollback released the route control lock, so it is taken again before
					// moving to the next stop; this error is logged and the loop goes on, but the
					// route is not marked complete.
					pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
					showErrorMessage(proxyPL, logProcessing, "\t\tERROR " + sae.getMessage());
					shouldComplete = false;
				}
			} //end while it 
			// Status 3 is set only when no stop raised an error. Skipped stops (cancelled, moved
			// out, special orders, already invoiced) do not block completion, so a rerun invoices
			// only the failed customers.
			if(shouldComplete) {
				showMessage(proxyPL, logProcessing, "\tSet Route Control Invoice Generation Status completed");
				pdRouteControl.loadInfo(routeControl);
				routeControl.setInvoicesGenStatus(3);
				if(routeList)
					routeControl.setRouteListPrinted(true);
				pdRouteControl.storeInfo(routeControl);
				Transaction.commit();
			}
			return arrayResult;
		}catch (SequenceNotFound snf) {
		 	showErrorMessage(proxyPL, logProcessing, "\tError " + snf.getOriginalMessage());
		 	ExceptionHandlerServer.handleWithLogOnly(snf, "Error");
		 	return null;
		}
		catch (SeqNextValFailure snvf) {
		 	showErrorMessage(proxyPL, logProcessing, "\tError " + snvf.getOriginalMessage());
		 	ExceptionHandlerServer.handleWithLogOnly(snvf, "Error");
		 	return null;
		}
		catch (ResourceBusyException rb) {
		 	showErrorMessage(proxyPL, logProcessing, "\tError Invoice Generation Process was already started.");
		 	ExceptionHandlerServer.handleWithLogOnly(rb, "Error");
		 	return null;
		} catch (Exception ex) {
			showErrorMessage(proxyPL, logProcessing, "\tError " + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			return null;
		} finally {
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");
			session.unlock();
		}		
	}
	
	/**
	 * Creates the list on the first call only; a null invoice header is added as it is.
	 */
	public ArrayList<InvoiceHeader> addToArrayResult(ArrayList<InvoiceHeader> arrayResult, InvoiceHeader ih) {
		if(arrayResult==null)
			arrayResult = new ArrayList<InvoiceHeader>();
		arrayResult.add(ih);
		return arrayResult;
	}
	
	protected boolean validateRouteControlPackingStatus(ProxyCallbackProgressListener proxyPL, RouteControl routeControl) throws ServerArchipelException {
		// With settlement active and delivery notes not fully used, packing status 2, 3 or 4 is
		// accepted; in every other case only 4 passes.
		if(settlementActive && !fullUseDeliveryNote) {
			//packing status must be 2, 3 or 4
			if(routeControl.getPackingstatus() != 2 && 
					routeControl.getPackingstatus() != 3 && 
					routeControl.getPackingstatus() != 4) {
				showErrorMessage(proxyPL, logProcessing, "\tPut up documents are neither printed nor in progress !");
				// Rolls back the caller's open transaction and drops its locks before the caller
				// returns null.
				Transaction.rollback();
				return false;
			}
		}
		else {
			//packing status must be 4
			if(routeControl.getPackingstatus() != 4) {
				showErrorMessage(proxyPL, logProcessing, "\tPut up documents are not completed !");
				Transaction.rollback();
				return false;
			}
		}
		return true;
	}
	
	protected InvoiceHeader generateInvoice(ProxyCallbackProgressListener proxyPL, InvoiceFrequency invoiceFrequency, 
			RouteControl routeControl, RouteStop routeStop, Stop stop, Customer customer, Date invoiceDate, 
			boolean doCommit) throws ServerArchipelException {
		// Passes false as the extra final argument.
		return generateInvoice(proxyPL, invoiceFrequency, routeControl, routeStop, stop,  customer, invoiceDate, doCommit,false);
	}
}
