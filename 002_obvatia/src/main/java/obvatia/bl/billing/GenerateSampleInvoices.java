/*
 * Generates sample invoices for the route controls that match a customer number range, chain,
 * master account and delivery date. generateSampleInvoices stores the filter values in fields,
 * prepares an InvoiceDirectGenerator bean and a log file, and loads the route controls. It then
 * passes each route control to processRouteControl, which checks the business unit and calls
 * generateInvoices. generateInvoices locks the session and the route control, narrows the route
 * stops with filterRouteStops, and gives each stop to processRouteStop, which either skips it with
 * a warning or generates and commits its invoice. The filter fields and logProcessing are set in
 * generateSampleInvoices and read by the other methods, so that method must run first.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * With prototype scope Spring gives each lookup a new instance, so the per-run fields below
 * (filters, log file) are not shared between runs started through separate lookups.
 */
@Service
@Scope("prototype")
public class GenerateSampleInvoices implements MethodObject {

	private static final String TAB = "\t";
	private static final String SPACE = " ";


	/**
	 * Captured once, when the instance is built, from the session current on that thread; every
	 * later business-unit lookup and lock uses this session.
	 */
	private Session session = AppServer.getCurrentSession();

	/**
	 * Stays null until a log job is created; the finally block in generateSampleInvoices checks
	 * for null because the run can fail before that point.
	 */
	private ScheduledProcessLogFile logProcessing = null;

	private IPDRoute pdRoute;
	private IPDStop pdStop;
	private IPDRouteStop pdRouteStop;
	private IPDRouteControl pdRouteControl;
	private IPDCustomer pdCustomer;
	private IPDInvoiceHeader pdInvoiceHeader;

	/**
	 * When true, each route control must pass the generator's packing status check before any stop
	 * is invoiced.
	 */
	private boolean packingNoteObligated;

	/**
	 * Filter values copied from the generateSampleInvoices arguments; a value greater than zero
	 * turns on the matching filter in filterRouteStops.
	 */
	private long minCustomerNumber;
	private long maxCustomerNumber;
	private long chainID;
	private long masterAccountID;


	public GenerateSampleInvoices() {
	}

	/**
	 * Runs after construction, reading the PACKINGNOTEOBLIGATED setting for the plant of the
	 * session's current business unit.
	 */
	@PostConstruct
	private void initialize() throws ServerArchipelException {
		this.packingNoteObligated = AppServer.getInstance().getBooleanSettingValue(this.session.getCurrentBusinessUnit().getPlant(), "PACKINGNOTEOBLIGATED");
	}



	/**
	 * Returns true only when every route control reports success; an early check that fails, a
	 * cancellation or any exception gives false. deliveryDate is a long that ABSUtil converts to a
	 * date for the route control query.
	 */
	public boolean generateSampleInvoices(CallbackObject callbackObject, long minCustomerNumber, long maxCustomerNumber, long chainID, long masterAccountID, long deliveryDate) throws ServerArchipelException {

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(callbackObject);
		InvoiceDirectGenerator invoiceDirectGenerator = Main.getBean(InvoiceDirectGenerator.class);
		boolean completed = true;
		long absLogProcessJobID = -1;

		int testCount = 0;

		try {

			this.minCustomerNumber = minCustomerNumber;
			this.maxCustomerNumber = maxCustomerNumber;
			this.chainID = chainID;
			this.masterAccountID = masterAccountID;

			proxyPL.startProcess();

			// The log job is created first because its ID is needed to open the log file.
			absLogProcessJobID = invoiceDirectGenerator.createAbsLogProcessJob("GenerateSampleInvoices");
			this.logProcessing = invoiceDirectGenerator.createLogFile(absLogProcessJobID);

			invoiceDirectGenerator.plantLanguage = invoiceDirectGenerator.getPlantLanguage();

			// An early return here still runs the finally block, so the progress is ended and the
			// log file is closed.
			if (!invoiceDirectGenerator.retrievePlantInvoiceLineTypes(proxyPL)) {
				return false;
			}

			//Retrieve route controls
			List<RouteControl> routeControls = this.pdRouteControl.getCollectionForSampleInvoices(minCustomerNumber, maxCustomerNumber, chainID, masterAccountID, ABSUtil.fromLongToDate(deliveryDate));
			// A null or empty result stops the run before any lock is taken.
			if (routeControls == null || routeControls.isEmpty()) {
				showErrorMessage(proxyPL, null, "No route control without real invoices found !", invoiceDirectGenerator);
				return false;
			}

			//Retrieve direct invoice frequencies
			ArrayList<InvoiceFrequency> invFreq = invoiceDirectGenerator.getDirectInvoiceFrequencies();
			if (invFreq == null || invFreq.isEmpty()) {
				showErrorMessage(proxyPL, null, "Direct invoice frequency not found!", invoiceDirectGenerator);
				return false;
			}
			// Only the first direct invoice frequency returned is used for all route controls.
			InvoiceFrequency invoiceFrequency = invFreq.get(0);
			invoiceDirectGenerator.determineStatuses();

			// One progress unit per route control; the bar advances after each control whatever
			// its outcome.
			proxyPL.setNoOfUnitsBar(routeControls.size());

			for (RouteControl routeControl : routeControls) {
				// processRouteControl is called before the && is evaluated, so every control is
				// processed even after an earlier one failed.
				boolean routeControlProcessedOK = processRouteControl(proxyPL, invoiceFrequency, routeControl, invoiceDirectGenerator);
				completed = completed && routeControlProcessedOK;
				proxyPL.incrementBar();
			}

		} catch (ProcessCancelledException pce) {
			completed = false;
		} catch (Exception ex) {
			completed = false;
			showErrorMessage(proxyPL, null, "ERROR " + ex.getMessage(), invoiceDirectGenerator);
			ExceptionHandlerServer.handleWithLogOnly(ex, "Generate Sample Invoices");
		} finally {
			// Runs on every path; a failure while writing the log is only logged, so it cannot
			// replace the return value or an exception already thrown.
			proxyPL.endProcess(this.session);
			try {
				if (this.logProcessing != null) {
					this.logProcessing.addMessageLinePlusNewLine("No Of Customers processed: " + testCount);
					this.logProcessing.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Generate Sample Invoices"); // don't rethrow
			}
		}

		return completed;
	}

	/**
	 * Returns false when the control belongs to another business unit or when an error occurs;
	 * errors are rolled back and swallowed so the caller moves on to the next control, while
	 * cancellation is rethrown to stop the whole run.
	 */
	private boolean processRouteControl( ProxyCallbackProgressListener proxyPL
									   , InvoiceFrequency invoiceFrequency
									   , RouteControl routeControl
									   , InvoiceDirectGenerator invoiceDirectGenerator) throws ServerArchipelException {

		try {

			this.pdRouteControl.loadInfo(routeControl);
			this.pdRoute.loadInfo(routeControl.getRoute()); //for diagnose

			// Loading the control and its route first provides the route number and driving date
			// for this log line.
			showMessage(proxyPL, this.logProcessing, "Process Route Control for Route" + SPACE + routeControl.getRoute().getRouteNumber() + ", " +
					"Date" + SPACE + ABSUtil.getDefaultDateFormat().format(routeControl.getDrivingDate()), invoiceDirectGenerator);
			if (!this.pdRouteControl.canInvoiceForBU(routeControl.getID(), this.session.getCurrentBusinessUnit().getID())) {
				showWarningMessage(proxyPL, this.logProcessing, "Route Control has already Invoices of another Business Unit connected !", invoiceDirectGenerator);
				return false;
			}

			return generateInvoices(proxyPL, invoiceFrequency, routeControl, invoiceDirectGenerator);

		} catch (ProcessCancelledException pce) {
			throw pce;
		} catch (ServerArchipelException sae) {
			showErrorMessage(proxyPL, this.logProcessing, TAB + "ERROR " + sae.getOriginalMessage(), invoiceDirectGenerator);
			Transaction.rollback();
		} catch (Exception ex) {
			showErrorMessage(proxyPL, this.logProcessing, TAB + "Unexpected Error " + ex.getMessage(), invoiceDirectGenerator);
			ExceptionHandlerServer.handleWithLogOnly(ex, "Generate Sample Invoices"); // don't rethrow just to continue with next control
			Transaction.rollback();
		}

		return false;
	}

	/**
	 * Holds the session lock for the whole route control and releases it in the finally block,
	 * including on early returns. A ResourceBusyException from the NOWAIT lock is reported as a
	 * run already in progress. Returns true when invoices were already generated, and otherwise
	 * true only if every processed stop succeeded.
	 */
	protected boolean generateInvoices( ProxyCallbackProgressListener proxyPL
									  , InvoiceFrequency invoiceFrequency
									  , RouteControl routeControl
									  , InvoiceDirectGenerator invoiceDirectGenerator) throws ServerArchipelException {
		try {
			try {
				this.session.lock();

				this.pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");

				// 3: invoices generation completed
				if (routeControl.getInvoicesGenStatus() == 3) {
					showErrorMessage(proxyPL, this.logProcessing, TAB + "Invoices are already generated !", invoiceDirectGenerator);
					Transaction.rollback();
					// An already completed control counts as success, so it does not make the
					// overall run fail.
					return true;
				}

				if (this.packingNoteObligated) {
					if (!invoiceDirectGenerator.validateRouteControlPackingStatus(proxyPL, routeControl)) {
						return false;
					}
				}

				ArrayList<RouteStop> allRouteStops = this.pdRouteStop.getRouteStopsAtCustomersToInvoice( routeControl, routeControl.getOriginalDrivingDate()
						, this.session.getCurrentBusinessUnit(), invoiceFrequency, true );

				if (allRouteStops == null || allRouteStops.isEmpty()) {
					showErrorMessage(proxyPL, this.logProcessing, TAB + "No Customer visited on the date !", invoiceDirectGenerator);
					Transaction.rollback();
					return false;
				}

				ArrayList<RouteStop> neededRouteStops = filterRouteStops(allRouteStops);
				if (neededRouteStops.isEmpty()) {
					showErrorMessage(proxyPL, this.logProcessing, TAB + "Customer not visited on the date !", invoiceDirectGenerator);
					Transaction.rollback();
					return false;
				}

				boolean shouldComplete = true;
				// Reserves seven sub-units per stop; for example, 4 stops give a sub-bar of 28.
				proxyPL.setNoOfSubunitsBar(neededRouteStops.size() * 7);
				for (RouteStop routeStop : neededRouteStops) {
					// processRouteStop is on the left of &&, so it runs for every stop even after
					// a failure.
					shouldComplete = processRouteStop(proxyPL, invoiceFrequency, routeControl, routeStop, invoiceDirectGenerator) && shouldComplete;
				}
				return shouldComplete;

			} catch (ResourceBusyException rb) {
				showErrorMessage(proxyPL, this.logProcessing, TAB + "Error Invoice Generation Process was already started.", invoiceDirectGenerator);
				ExceptionHandlerServer.handleWithLogOnly(rb, "Error");
			} catch (ProcessCancelledException pce) {
				throw pce;
			} catch (Exception ex) {
				showErrorMessage(proxyPL, this.logProcessing, TAB + "Error" + SPACE + ex.getMessage(), invoiceDirectGenerator);
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
		} finally {
			this.session.unlock();
		}

		return false;
	}

	/**
	 * The filters do not combine. Each active filter works on the full list and replaces the
	 * earlier result, so the master account filter takes precedence over chain, and chain over the
	 * customer range. For example, chainID 5 and masterAccountID 9 keep only stops of master
	 * account 9. With no filter active the list stays empty, and generateInvoices reports that no
	 * customer was visited.
	 */
	private ArrayList<RouteStop> filterRouteStops(ArrayList<RouteStop> allRouteStops) {

		ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();

		// The range applies only when both bounds are positive; min 100 with max 0 gives no range
		// filter.
		if (this.minCustomerNumber > 0 && this.maxCustomerNumber > 0) {
			neededRouteStops = filterRouteStopsByCustomer(allRouteStops);
		}

		if (this.chainID > 0) {
			neededRouteStops = filterRouteStopsByChain(allRouteStops);
		}

		if (this.masterAccountID > 0) {
			neededRouteStops = filterRouteStopsByMasterAccount(allRouteStops);
		}

		return neededRouteStops;
	}

	private ArrayList<RouteStop> filterRouteStopsByCustomer(ArrayList<RouteStop> allRouteStops) {
		ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();

		for (RouteStop rs : allRouteStops) {
			// Both bounds are inclusive: min 100 and max 200 keep customers 100 and 200.
			if (rs.getCustomer().getNumber() >= this.minCustomerNumber && rs.getCustomer().getNumber() <= this.maxCustomerNumber) {
				neededRouteStops.add(rs);
			}
		}

		return neededRouteStops;
	}

	private ArrayList<RouteStop> filterRouteStopsByChain(ArrayList<RouteStop> allRouteStops) {
		ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();

		for (RouteStop rs : allRouteStops) {
			// Customers without a chain are never kept by this filter.
			if (rs.getCustomer().getChain() != null) {
				if (rs.getCustomer().getChain().getID() == this.chainID) {
					neededRouteStops.add(rs);
				}
			}
		}

		return neededRouteStops;
	}

	private ArrayList<RouteStop> filterRouteStopsByMasterAccount(ArrayList<RouteStop> allRouteStops) {
		ArrayList<RouteStop> neededRouteStops = new ArrayList<RouteStop>();

		for (RouteStop rs : allRouteStops) {
			// Customers without a master account are never kept by this filter.
			if (rs.getCustomer().getMasterAccount() != null) {
				if (rs.getCustomer().getMasterAccount().getID() == this.masterAccountID) {
					neededRouteStops.add(rs);
				}
			}
		}

		return neededRouteStops;
	}

	/**
	 * Handles one stop in its own transaction. It re-locks the route control and locks the
	 * customer, then checks in order: an invoice already exists for this route control, a sample
	 * invoice already exists for the original driving date, or the loaded Stop is cancelled, moved
	 * out, special orders only, or moved in. Skipped stops only log a warning and still return
	 * true. It commits only when an invoice was generated, and returns false after a rolled-back
	 * ServerArchipelException so the next stop can run.
	 */
	private boolean processRouteStop(ProxyCallbackProgressListener proxyPL, InvoiceFrequency invoiceFrequency, RouteControl routeControl, RouteStop routeStop, InvoiceDirectGenerator invoiceDirectGenerator) throws ServerArchipelException {
		boolean shouldComplete = true;

		routeStop.setRoute(routeControl.getRoute()); // set route to routeStop

		boolean commit = false;

		try {
			this.pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
			this.pdCustomer.lockAndGetUpdateInfo(routeStop.getCustomer());

			if (this.pdInvoiceHeader.existsGeneratedInvoice(routeStop.getCustomer().getID(),this.session.getCurrentBusinessUnit().getID(), routeControl.getID())) {
				showMessage(proxyPL, this.logProcessing, TAB
						+ "Process Route Stop" + SPACE + routeStop.getStopNumber() + ", " +
						"Customer" + SPACE + routeStop.getCustomer().getNumber(), invoiceDirectGenerator);
				showWarningMessage(proxyPL, this.logProcessing, TAB + TAB
						+ "Customer" + SPACE + routeStop.getCustomer().getNumber()
						+ ":" + SPACE + "Invoice is already generated", invoiceDirectGenerator);
			} else if (this.pdInvoiceHeader.existsGeneratedSampleInvoice( routeStop.getCustomer().getID()
																		, this.session.getCurrentBusinessUnit().getID()
																		, routeControl.getOriginalDrivingDate()) ) {

				showMessage(proxyPL, this.logProcessing, TAB
						+ "Process Route Stop" + SPACE + routeStop.getStopNumber() + ", " +
						"Customer" + SPACE + routeStop.getCustomer().getNumber(), invoiceDirectGenerator);
				showWarningMessage(proxyPL, this.logProcessing, TAB + TAB
						+ "Customer" + SPACE + routeStop.getCustomer().getNumber()
						+ ":" + SPACE + "Sample invoice is already generated", invoiceDirectGenerator);

			} else {
				// The Stop is keyed by the route stop's getSystemUserID value and filled by
				// pdStop.loadInfo.
				Stop stop = new Stop(routeStop.getSystemUserID());

				this.pdStop.loadInfo(stop);

				// status 1: cancelled
				if (stop.getStatus() == 1) {
					showMessage(proxyPL, this.logProcessing, TAB
							+ "Process Route Stop" + SPACE + routeStop.getStopNumber() + ", " +
							"Customer" + SPACE + routeStop.getCustomer().getNumber(), invoiceDirectGenerator);
					showWarningMessage(proxyPL, this.logProcessing, TAB + TAB
							+ "Customer" + SPACE + routeStop.getCustomer().getNumber()
							+ ":" + SPACE + "No invoice was generated since the stop was cancelled !", invoiceDirectGenerator);

				// status 2: moved out
				} else if (stop.getStatus() == 2) {
					showMessage(proxyPL, this.logProcessing, TAB
							+ "Process Route Stop" + SPACE + routeStop.getStopNumber() + ", " +
							"Customer" + SPACE + routeStop.getCustomer().getNumber(), invoiceDirectGenerator);
					// The moved-to stop, its route control and its route are loaded so the warning
					// can name the target route, its description and its driving date.
					this.pdStop.loadInfo(stop.getMoveToStop());
					this.pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
					this.pdRoute.loadInfo(stop.getMoveToStop().getRouteControl().getRoute());
					showWarningMessage(proxyPL, this.logProcessing, TAB + TAB
							+ "Customer" + SPACE + routeStop.getCustomer().getNumber()
							+ ":" + SPACE + "No invoice was generated since the stop was moved to route" + SPACE
							+ stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + SPACE
							+ stop.getMoveToStop().getRouteControl().getRoute().getDescription() + SPACE + "for driving date" + SPACE
							+ ABSUtil.getDefaultDateFormat().format(stop.getMoveToStop().getRouteControl().getDrivingDate()), invoiceDirectGenerator);
				// services 1: special orders only
				} else if (stop.getServices() == 1 ) {
					showMessage(proxyPL, this.logProcessing, TAB
							+ "Process Route Stop" + SPACE + routeStop.getStopNumber() + ", " +
							"Customer" + SPACE + routeStop.getCustomer().getNumber(), invoiceDirectGenerator);
					showWarningMessage(proxyPL, this.logProcessing, TAB + TAB
							+ "Customer" + SPACE + routeStop.getCustomer().getNumber()
							+ ":" + SPACE + "No invoice was generated since the stop is used only for special orders!", invoiceDirectGenerator);
				// status 3: moved in
				} else if (stop.getStatus() == 3) {
					// A moved-in stop is invoiced with the original driving date of the route
					// control of the stop it was moved out of, not with this control's date.
					Stop moveOutStop = this.pdStop.getMoveOutStop(stop.getID());
					if (moveOutStop != null) {
						stop.setMoveOutStop(moveOutStop);
						this.pdRouteControl.loadInfo(stop.getMoveOutStop().getRouteControl());
						invoiceDirectGenerator.generateInvoice(proxyPL, invoiceFrequency, routeControl, routeStop, stop, routeStop.getCustomer(), stop.getMoveOutStop().getRouteControl().getOriginalDrivingDate(), false,  true);
						commit = true;
					} else {
						showMessage(proxyPL, this.logProcessing, TAB
								+ "Process Route Stop" + SPACE + routeStop.getStopNumber() + ", " +
								"Customer" + SPACE + routeStop.getCustomer().getNumber(), invoiceDirectGenerator);
						showWarningMessage(proxyPL, this.logProcessing, TAB + TAB
								+ "Customer" + SPACE + routeStop.getCustomer().getNumber()
								+ ":" + SPACE + "No invoice was generated since the stop was moved in, but the moved out stop could not be found!", invoiceDirectGenerator);
					}
				} else {
					// Ordinary stops are invoiced with this route control's original driving date.
					invoiceDirectGenerator.generateInvoice(proxyPL, invoiceFrequency, routeControl, routeStop, stop, routeStop.getCustomer(), routeControl.getOriginalDrivingDate(), false,  true);
					commit = true;
				}
			}

			if (commit) {
				Transaction.commit();
				// The route control is locked again after the commit so the following stops run
				// with it locked.
				this.pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
			}

		} catch (ResourceBusyException rb) {
			// Rethrown so generateInvoices reports the busy resource and stops processing the
			// remaining stops of this control.
			Transaction.rollback();
			shouldComplete = false;
			throw rb;
		} catch (ServerArchipelException sae) {
			Transaction.rollback();
			// After the rollback the route control is locked again so later stops can still be
			// processed.
			this.pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
			showErrorMessage(proxyPL, this.logProcessing, TAB + TAB + "ERROR" + SPACE + sae.getMessage(), invoiceDirectGenerator);
			shouldComplete = false;
		}
		return shouldComplete;
	}

	/**
	 * These three helpers pass every message through the generator, so the progress listener and
	 * the log file receive the same output formatting as direct invoice generation.
	 */
	private void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, String message, InvoiceDirectGenerator invoiceDirectGenerator) {
		invoiceDirectGenerator.showMessage(proxyPL,logFile,message);
	}

	private void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, String message, InvoiceDirectGenerator invoiceDirectGenerator) {
		invoiceDirectGenerator.showErrorMessage(proxyPL,logFile,message);
	}

	private void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, String message, InvoiceDirectGenerator invoiceDirectGenerator) {
		invoiceDirectGenerator.showWarningMessage(proxyPL,logFile,message);
	}
}
