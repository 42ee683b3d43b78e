/*
 * Generates invoices for one route control at a time: doGenerate locks and loads it, collects the
 * route stops whose customers need invoicing, and runs each stop through processRouteStop in its
 * own transaction. A stop is invoiced in one of two ways. Normally it goes to a route-control
 * customer generator once per invoicing business unit of the customer. When direct all-services
 * invoicing applies, it goes to a periodical customer generator inside a nested dummy session for
 * the customer's invoicing business unit, and those sessions are cached per business unit for the
 * current route control. The status goes to 2 in doUpdateStatusOfPersistentObject and to 3 when
 * doGenerate ends. The side loggers opened in initializeFixedData are summarised in endOperations.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlEU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup a fresh instance, so invoiceDate and the session cache
 * belong to a single generation run.
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorDirectEU extends AbstractInvoiceGenerator<RouteControl> {

	/**
	 * Driving date of the route control being processed; used as invoice date and as cut-off date
	 * for all-services invoicing.
	 */
	private Date 		invoiceDate;

	//Dummy sessions per invoicing business unit, used for direct invoicing of all services
	private HashMap sessionPerInvoicingBU;
		
	IPDBusinessUnit pdBusinessUnit;
	IPDPlant pdPlant;
		
	@Override
	@AbsTransactional (doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(RouteControl rc) throws ServerArchipelException {
		// The finally block below runs even when locking, collecting or a stop fails, so the
		// status is updated in every case.
		try {
			//Lock route control
			pdRouteControl.lockAndGetUpdateInfo(rc, "NOWAIT");
			pdRouteControl.loadInfo(rc);

			this.invoiceDate = rc.getDrivingDate();
			
			writeProcessLOG(res.getString("Process_Route_Control") + rc.getRoute().getRouteNumber() 
					+ res.getString("_Date") + ABSUtil.getDefaultDateFormat().format(rc.getDrivingDate()));

			//Get all RouteStop with non-invoiced orders
			List<RouteStop> routeStops = (List<RouteStop>)getInitialGlobalCollection(rc, GlobalCollection.ROUTESTOP, invoiceParametersForGlobalUseDTO);
			// A null or empty list makes checkRouteStops throw InvoiceGenerationException, which
			// ends this route control after the finally block has run.
			if (!checkRouteStops(routeStops)) return null;
			
			// The sub progress bar gets one step per route stop.
			setNoOfSubunitsBar(routeStops.size());
			// Clearing the cache makes each route control build its dummy sessions from scratch in
			// generateDirectAllServices.
			this.sessionPerInvoicingBU = null;
			
			// The call goes through self(this) rather than this, so the REQUIRES_NEW transaction
			// declared on processRouteStop can apply to each stop separately.
			for (RouteStop routeStop : routeStops) {			
				((InvoiceGeneratorDirectEU)self(this)).processRouteStop(routeStop, rc);
				super.incrementProgressSubBar();
			}
			super.incrementProgressBar();
			
		}  finally {
			writeProcessLOG("\tSet Route Control Invoice Generation Status completed");
			// Status 3 is set here whatever happened in the try block; status 2 was set earlier by
			// doUpdateStatusOfPersistentObject.
			rc.setInvoicesGenStatus(3);
			pdRouteControl.storeInfo(rc);
		}
		
		return invoicesGenerated;
	}

	/**
	 * Either throws or returns true, so a caller's false branch is not reached.
	 */
	private boolean checkRouteStops(List<RouteStop> routeStops) {
		if (routeStops == null || routeStops.isEmpty()) {
			//No customer found
			throw new InvoiceGenerationException(invoiceLog, String.valueOf("\t" + res.getString("No_Customer_found_")));
		}
		return true;
	}

	
	
	
	/*-------------- Methods overridden from AbstractInvoiceGenerator --------------*/


	
	@Override
	protected void lockSequences() throws ServerArchipelException {
		// Locks the invoice number sequence of the session's current business unit.
		PlantService.lockBUSequence(session.getCurrentBusinessUnit(),"SEQ_INVOICE");
	}

	/**
	 * Collects the route stops at customers to invoice for the given route control.
	 * @param rc			RouteControl for which the route stops are collected
	 * @param name			Collection to return
	 * @param param			Parameters; sort type 1 orders the route stops alphabetically
	 * @return List of route stops
	 * @throws ServerArchipelException
	 */
	@Override
	protected List<?> collect(RouteControl rc, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		switch (name) {
			case ROUTESTOP:
				// Sort type 1 passes true for alphabetical order and any other value passes false;
				// param must be an InvoiceParametersForDirectDTO or the cast fails.
				return pdRouteStop.getRouteStopsAtCustomersToInvoice(rc, session.getCurrentBusinessUnit(), ((InvoiceParametersForDirectDTO)param).getSorttype() == 1? true:false);				
			default:
				// ROUTESTOP is the only collection this generator supports.
				throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + this.getClass().getName() + ".collect method");	
		}
	}
	
		
	/**
	 * Sets the invoice generation status of the route control to generating
	 * @throws ServerArchipelException
	 */
	@Override
	public void doUpdateStatusOfPersistentObject(RouteControl rc) throws ServerArchipelException {
		// Status 2 marks the route control as being generated until doGenerate sets 3.
		rc.setInvoicesGenStatus(2);
		pdRouteControl.storeInfo(rc);
	}

	
	
	
	/**
	 * Writes final result in the logs and exports soil tickets if requested
	 * @throws ServerArchipelException
	 */
	@Override
	protected void endOperations(List<RouteControl> inputParams) throws ServerArchipelException {

		// One module flag drives both the addToLog calls and whether the finalization log is
		// written.
		boolean hasModuleDIRECTINVOICEALLSERVICES = this.getInvoiceSettingAndModulesReader().hasModule("DIRECTINVOICEALLSERVICES");
							
		// Each side log is mentioned only when its counter is above zero, with the counter and the
		// log file name in the message.
		if (noOfMissingPrices > 0) {
			addToLog(true, hasModuleDIRECTINVOICEALLSERVICES, logMissingPrices, res.getString(" proxyPL_ErrorMessage2") + " " + noOfMissingPrices + " " + res.getString("missing_prices_see_") + logMissingPrices.getLogProcessing().getLogFileName() + ">", 1);
		}
		if (noOfNotProcessedNotes > 0) {
			addToLog(true, hasModuleDIRECTINVOICEALLSERVICES, logNotProcessedNotes, res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotProcessedNotes + " " + res.getString("not_processed_notes") + logNotProcessedNotes.getLogProcessing().getLogFileName() + ">", 1);						
		}		
		if (noOfNotClosedBatches > 0) {
			addToLog(true, hasModuleDIRECTINVOICEALLSERVICES, logNotClosedBatches, res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotClosedBatches + " " + res.getString("not_cloased_batches") + logNotClosedBatches.getLogProcessing().getLogFileName() + ">", 1);						
		}		
		
		addToLog(true, hasModuleDIRECTINVOICEALLSERVICES, invoiceLog, res.getString("Number_of_invoices") + " " + noOfInvoicesGenerated, 1);
		// The total is rounded to 7 decimal places before logging.
		addToLog(true, hasModuleDIRECTINVOICEALLSERVICES, invoiceLog, res.getString("Total_invoice_amount") + " " + ABSUtil.round(generatedAmount, 7), 1);
		
		//Finalize log if the module is set to true
		if (hasModuleDIRECTINVOICEALLSERVICES) {			
			addToLogWithoutProxyPL(logFinalization, res.getString("msgNumber_of_invoices") + " " + noOfInvoicesGenerated, 1);
			addToLogWithoutProxyPL(logFinalization, res.getString("msgTotal_amount") + " " + ABSUtil.round(generatedAmount, 7), 1);
		}
		
		
		// Soil tickets are generated per input route control through the self proxy, and only when
		// the direct parameters request them.
		if (((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isSoiltickets())
			for (RouteControl obj : inputParams)  
				((InvoiceGeneratorDirectEU)self(this)).doGenerateAndExportSoilTickets(obj);
			
	}

	/**
	 * Set data which are accessed many times during process (progress bar and loggers)
	 * @param inputParams
	 * @throws ServerArchipelException
	 */
	@Override
	protected void initializeFixedData(List<RouteControl> inputParams, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
	
		// One progress unit per route control.
		setNoOfUnitsBar(inputParams.size());
		
		int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();					
		String dialogCode = this.invoiceParametersForGlobalUseDTO.getDialogcode();
		
		// All side loggers share the job ID of invoiceLog, tying them to the same process job.
		logMissingPrices = initializeInvoiceLogger(param.getCallbackobject(), DIRECT_MISSING_PRICE_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		
		logNotProcessedNotes = initializeInvoiceLogger(param.getCallbackobject(), DIRECT_NOT_PROCESSED_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());

		logFinalization = initializeInvoiceLogger(param.getCallbackobject(), PROCESSING_FILE_NAME_FINALIZATION, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
				
		logSystemSettingsAndModules(false);
		
		//Log not closed batches if necessary
		if (this.getInvoiceSettingAndModulesReader().isModulePWBBasis())
			logNotClosedBatches = initializeInvoiceLogger(param.getCallbackobject(), DIRECT_NOT_CLOSED_BATCHES_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		
		try {
			logMissingPrices.initLogMissingPrices();
			logNotProcessedNotes.initLogNotProcessedNotes();
			if (this.getInvoiceSettingAndModulesReader().isModulePWBBasis())
				logNotClosedBatches.initLogNotClosedBatches();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setNoOfUnitsBar(inputParams.size());
	}
	
	/**
	 * No per route control setup is needed here.
	 */
	@Override
	protected void initializeFixedDataPersistentObjectDependent(RouteControl rc) throws ServerArchipelException {		
	}


	/**
	 * Empty here, so the call in initializeFixedData writes nothing.
	 */
	@Override
	protected void logSystemSettingsAndModules(boolean periodicalInvoice) {
	}
	
	/**
	 * Runs in a new committed transaction per stop and chooses between all-services invoicing and
	 * ordinary stop invoicing.
	 */
	@AbsTransactional (doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void processRouteStop(RouteStop routeStop, RouteControl rc) throws ServerArchipelException {
		 
		routeStop.setRoute(rc.getRoute());
		// The stop is identified by the route stop's system user ID and then loaded.
		Stop stop = new Stop(routeStop.getSystemUserID());
		pdStop.loadInfo(stop);
		stop.setRouteControl(rc);
		stop.setCustomer(routeStop.getCustomer());

		routeStop.setRoute(rc.getRoute());
		// A stop that fails validation is skipped without invoicing.
		if (!validateStopStatus(stop, routeStop)) return;
		
		int credited = -1;
		// All-services invoicing needs four conditions: both modules, a customer invoice frequency
		// with ID 5, and an original driving date after the customer's latest cut-off date. For
		// example, a driving date one day after that cut-off compares above 0 and takes this
		// branch.
		if (invoiceSettingAndModulesReader.hasModuleDirectInvoiceAllServices() && 
				invoiceSettingAndModulesReader.isModuleFAKT() && 
				routeStop.getCustomer().getInvoiceFrequency().getID() == 5L && 
				ABSUtil.compareSQLDates(rc.getOriginalDrivingDate(),pdCustomerActivities.getMaxCutOffDate(routeStop.getCustomer().getID())) > 0) {
			credited = pdInvoiceHeader.getInvoiceCredited(stop.getID());
			// Only credited values below 0 or equal to 2 lead to generation; any other value, e.g.
			// 1, leaves the stop uninvoiced and does not fall back to processStop.
			if (credited < 0 || credited == 2) {
				getInvoiceEntities().setDirectInvoiceAllServices(true);
				generateDirectAllServices(routeStop, rc, stop);
			}
		} else {
			processStop(routeStop, stop);
		}
		
	}

	private void generateDirectAllServices(RouteStop routeStop, RouteControl rc, Stop stop) throws ServerArchipelException {

		invoiceEntities.setDirectInvoiceAllServices(true);
		
		if (sessionPerInvoicingBU == null) sessionPerInvoicingBU = new HashMap<BusinessUnit, Session>();
		
		// The invoicing business unit comes from the customer's first activity, so the customer
		// needs at least one activity.
		BusinessUnit invoicingBUFromCA = ((CustomerActivities)routeStop.getCustomer().getAllCustomerActivities().get(0)).getInvoiceBusinessUnit();
		
		Session ds;
		// The first stop for a business unit loads it and its plant, and creates a dummy session
		// for that plant with the current user profile. It then caches the session.
		if (!sessionPerInvoicingBU.containsKey(invoicingBUFromCA)) {			
			pdBusinessUnit.loadInfo(invoicingBUFromCA);			
			
			ds = AppServer.getInstance().createDummySession(invoicingBUFromCA.getPlant());
			ds.setSysUserProfile(session.getSysUserProfile());
			pdPlant.loadInfo(invoicingBUFromCA.getPlant());
			
			ds.setBusinessUnit(invoicingBUFromCA);
			
			sessionPerInvoicingBU.put(invoicingBUFromCA, ds);
		} else {
			// For a known business unit, the stored key equal to this one is used, so later code
			// works with the instance loaded when the session was created.
			Iterator itInvoicingBUFromCA = sessionPerInvoicingBU.keySet().iterator();
			for (BusinessUnit invoicingBU = new BusinessUnit(-1L); itInvoicingBUFromCA.hasNext(); ) {				
				invoicingBU = (BusinessUnit) itInvoicingBUFromCA.next();
				if (invoicingBUFromCA.equals(invoicingBU)) {
					invoicingBUFromCA = invoicingBU;
					break;
				}
			}
			ds = (Session)sessionPerInvoicingBU.get(invoicingBUFromCA);
		}		

		// ID 5 matches the invoice frequency checked in processRouteStop.
		InvoiceFrequency invoiceFrequencyAllServices = new InvoiceFrequency(5L);

		ArrayList custActivities = null;
		
		try {
			// The nested session is ended in finally, so the dummy session is closed even if
			// generation throws.
			AppServer.startNestedSession(ds);
			
			// Each stop gets a fresh periodical generator that reports back to this parent
			// generator.
			CustomerInvoiceGeneratorPeriodical cig = Main.getBean(CustomerInvoiceGeneratorPeriodical.class);
			cig.setParentAbstractInvoiceGenerator(this);
			InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
			custParams.setCustomer(routeStop.getCustomer());
			custParams.setCheckFreeOfCharge(false);
			custParams.setStop(stop);
			custParams.setRouteStop(routeStop);
			custParams.setRouteControl(stop.getRouteControl());
			custParams.setRoute(routeStop.getRoute());
			custParams.setInvoiceType(1);
			custParams.setCustomerChanged(true);
						
			// The invoice date is written into the shared global parameters before they are copied
			// into globalParam.
			invoiceParametersForGlobalUseDTO.setInvoiceDate(invoiceDate);
			
			//Set invoice frequency all services
			invoiceEntities.setInvoiceFrequency(invoiceFrequencyAllServices);
			
			InvoiceParametersForPeriodicalInvoiceDTO globalParam = new InvoiceParametersForPeriodicalInvoiceDTO();
			globalParam.setInvoiceDate(invoiceParametersForGlobalUseDTO.getInvoiceDate());
			globalParam.setInvoiceFrequency(invoiceFrequencyAllServices);
			// Cut-off and invoice date are both the driving date.
			globalParam.setCutOffDate(invoiceDate);
			globalParam.setInvoiceBU(invoicingBUFromCA);
			cig.setGlobalParam(globalParam);
			
			//Load the activities of the stop's customer invoiced by the BU
			custActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(routeStop.getCustomer().getID(), globalParam.getInvoiceBU().getID(), null, -1L, -1L);
			// The activities this business unit invoices for the customer are handed to the
			// periodical generator through invoiceEntities.
			invoiceEntities.setCustomerActivities(custActivities);
			
			cig.doGenerate(routeStop.getCustomer(), invoiceEntities, custParams);
		} finally {
			AppServer.endNestedSession();
		}		

		
	}

	/**
	 * Locks the customer and creates invoices once per business unit that invoices this customer;
	 * an empty list of business units produces no invoice.
	 */
	private void processStop(RouteStop routeStop, Stop stop)
			throws ServerArchipelException {
		Customer customer = routeStop.getCustomer();
		pdCustomer.lockAndGetUpdateInfo(customer);
		
		ArrayList<Long> invoiceBusinessUnitIDs = pdCustomerActivities.getAllInvoiceBUForCustomer(customer.getID());
		
		for (Long buID : invoiceBusinessUnitIDs) {
			BusinessUnit invoiceBU = new BusinessUnit(buID);
			pdBusinessUnit.loadInfo(invoiceBU);

			// A new generator bean per business unit keeps parameters from one unit out of the
			// next.
			AbstractCustomerInvoiceGenerator<RouteStop> cig = (AbstractCustomerInvoiceGenerator<RouteStop>) Main.getBean(CustomerInvoiceGeneratorRouteControlEU.class);
			
			cig.setParentAbstractInvoiceGenerator(this);

			InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
			custParams.setCustomer(customer);
			custParams.setCheckFreeOfCharge(false);
			custParams.setStop(stop);
			custParams.setRouteStop(routeStop);
			custParams.setRouteControl(stop.getRouteControl());
			custParams.setRoute(routeStop.getRoute());
			
			// The shared global parameters are reused for each business unit, with the invoice
			// date set each time.
			invoiceParametersForGlobalUseDTO.setInvoiceDate(invoiceDate);
			cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
			custParams.setInvoiceBU(invoiceBU);
			cig.setParameters(custParams);
			cig.doGenerate(routeStop, invoiceEntities, custParams);
		}		
	}
	
}
