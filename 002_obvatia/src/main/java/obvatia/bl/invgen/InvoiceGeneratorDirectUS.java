/*
 * Generates direct invoices for one route control (a route driven on one day) by handing each of
 * its route stops to a customer invoice generator. doGenerate stores status 2 on the route control
 * in a separate transaction, locks it, reads the stops through collect, and then runs
 * processRouteStop for each stop in its own nested session, where a failing stop is logged and the
 * loop goes on. Once the try block is entered, its finally stores status 3, even after an
 * exception. The fields invoiceDate and routeList carry state between methods: doGenerate sets
 * invoiceDate for processStop, and initializeFixedData reads routeList from the parameters. After
 * all inputs, endOperations can generate soil tickets for each route control.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlUS;
import obvatia.bl.invgen.cust.SoilTicketGenetaror;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class supports Invoice Generation (for direct invoices)
 * A Route Control (= a selected driven route on a certain day) is the input object <br>
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorDirectUS extends AbstractInvoiceGenerator<RouteControl>
{

  /**
   * Driving date of the route control in progress; every stop's invoice uses it as its start, end
   * and invoice date.
   */
  private Date invoiceDate;
  /**
   * Only read in validateParameters, where true turns on the business unit check; nothing here
   * sets it to false.
   */
  private boolean invoices = true;
  /**
   * When true, the route control is marked as route list printed, both after the stops are
   * processed and when it has no stops.
   */
  private boolean routeList;
  
  /* 
   * Each Route Stop is one unit for the progressbar.
   * 
   */  
  @Override
  @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
  public ArrayList doGenerate(RouteControl routeControl) throws ServerArchipelException
  {
    // Mark the route control as in progress in its own transaction
    ((InvoiceGeneratorDirectUS) self(this)).doUpdateStatusOfPersistentObject(routeControl);

    // The finally runs on every exit from this block, including the early return and any
    // exception, which still propagates afterwards.
    try 
    {
      pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
      // Get invoice date from Route Control
      invoiceDate = routeControl.getDrivingDate();
      
      // Get all Route Stops for the Route Control
      List<RouteStop> routeStops = (List<RouteStop>)getInitialGlobalCollection(routeControl ,GlobalCollection.ROUTESTOP , invoiceParametersForGlobalUseDTO);
      
      // If no RouteStops available return
      if(!(checkRouteStops(routeStops, routeControl)))
      {
        // Returning here still runs the finally, so a route control without stops also ends with
        // status 3.
        return null;
      }
      // Scales the progress bar by the stop count, e.g. 1 unit and 12 stops gives 12 units,
      // matching one incrementProgressBar per stop.
      setNoOfUnitsBar(routeStops.size()*getNoOfUnitsBar());
      
      // For each route stop create an stop
      for (RouteStop routeStop : routeStops)
      {
        // Only ServerArchipelException is caught, so any other exception ends the loop, though the
        // finally still closes the nested session.
        try
        { 
          // Each stop gets a fresh dummy session built from the current one, and processRouteStop
          // is called through self(this) like the other @AbsTransactional methods here.
          AppServer.startNestedSession(AppServer.getInstance().createNewDummySessionFromSession(AppServer.getCurrentSession()));
          ((InvoiceGeneratorDirectUS) self(this)).processRouteStop(routeStop, routeControl); // TRX ROLLBACK needed in case of problems
          // Reached only when processRouteStop returns normally, which includes stops it skipped
          // as already invoiced or of invalid status.
          incrementProgressBar();
        }
        catch (ServerArchipelException ex)
        {
          // A failing stop is only logged, and the loop continues with the next stop.
          writeErrorLOG(ex.getMessage());     
        }
        finally
        {
          // Pairs with startNestedSession for each stop, whether it succeeded or failed.
          AppServer.endNestedSession();
        }
      }

      // Assign RL to route control
      if (routeList)
        routeControl.setRouteListPrinted(true); 
    }
    finally
    {          
      writeProcessLOG("\tSet Route Control Invoice Generation Status completed");
      // 3 is the status that validateParameters rejects, so a route control that got here is
      // refused on a later run.
      routeControl.setInvoicesGenStatus(3); 
      pdRouteControl.storeInfo(routeControl);
    }
    return null;
  }
  
  @Override
  @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
  public void doGenerateAndExportSoilTickets(RouteControl routeControl) throws ServerArchipelException
  {
    // Delegates to a new SoilTicketGenetaror bean; the global parameters must be an
    // InvoiceParametersForDirectDTO, or the cast throws.
    SoilTicketGenetaror soilTicketGenerator = Main.getBean(SoilTicketGenetaror.class);
    soilTicketGenerator.doGenerate(this, routeControl, routeList, ((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO));
  }
  
  @Override
  protected void lockSequences() throws ServerArchipelException
  {
    // Locks the current business unit's SEQ_CONSIGNMENT sequence.
    PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");
  }
  
  @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
  public void processRouteStop(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException
  {
    // The customer is locked before the existence check, so the check and the invoice creation run
    // under that lock in this transaction.
    pdCustomer.lockAndGetUpdateInfo(routeStop.getCustomer());
    
    // Check if invoice was already generated for this Route Stop
    if(checkIfExistAlreadyAnInvoiceForTheSameRoute(routeStop, routeControl))
      return;
    
    // Create Stop
    Stop stop = new Stop(routeStop.getSystemUserID());
    
    // The stop is loaded by the route stop's system user ID, and its route control and customer
    // are set only afterwards.
    pdStop.loadInfo(stop);    
    stop.setRouteControl(routeControl);
    stop.setCustomer(routeStop.getCustomer());

    // The route stop takes its route from the route control; processStop passes that route on in
    // the customer parameters.
    routeStop.setRoute(routeControl.getRoute());
    if(!(validateStopStatus(stop, routeStop)))
      return;

    processStop(routeStop, stop);
    
  }

  /**
   * @param routeStop
   * @param stop
   * @throws ServerArchipelException
   */
  private void processStop(RouteStop routeStop, Stop stop) throws ServerArchipelException
  {
    // A new customer generator bean is created for each stop and linked back to this generator as
    // its parent.
    AbstractCustomerInvoiceGenerator<RouteStop> cig = (AbstractCustomerInvoiceGenerator<RouteStop>)Main.getBean(CustomerInvoiceGeneratorRouteControlUS.class);
    cig.setParentAbstractInvoiceGenerator(this);
    
    InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
    custParams.setCustomer(routeStop.getCustomer());
    custParams.setStop(stop);
    custParams.setRouteStop(routeStop);
    custParams.setRouteControl(stop.getRouteControl());
    custParams.setRoute(routeStop.getRoute());
    // Start and end dates are the same, so each invoice covers the single driving day.
    custParams.setStartDate(invoiceDate);
    custParams.setEndDate(invoiceDate);
    invoiceParametersForGlobalUseDTO.setInvoiceDate(invoiceDate);
    cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
    cig.doGenerate(routeStop, invoiceEntities, custParams);
    
    // Assign manual invoices to route control
    pdRouteControl.assignManualInvoicesToRouteControl(stop.getRouteControl(), routeStop);
  }
  
  private boolean checkIfExistAlreadyAnInvoiceForTheSameRoute(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException
  {
    // The key is customer ID, current business unit ID and route control ID, so a customer is
    // invoiced at most once per route control and business unit.
    if(pdInvoiceHeader.existsGeneratedInvoice(routeStop.getCustomer().getID(), session.getCurrentBusinessUnit().getID(), routeControl.getID()))    
    {
      writeProcessLOG("Process Route Stop "+routeStop.getStopNumber()+", Customer "+routeStop.getCustomer().getNumber());
      writeWarningLOG("\t\tCustomer "+routeStop.getCustomer().getNumber()+": Invoice is already generated");
      return true;
    }
    return false;
  }
  
  private boolean checkRouteStops(List<RouteStop> routeStops, RouteControl routeControl) throws ServerArchipelException
  {
    // A null list and an empty list are handled the same way.
    if(routeStops==null || routeStops.isEmpty())
    {
      writeProcessLOG("\tNo Customer visited on the date !");
      
      // Assign RL to route control
      if (routeList)
        routeControl.setRouteListPrinted(true); 
      
      return false;
    }
    else
    {
      return true;
    }
  }

  protected boolean validateRouteControlPackingStatus(RouteControl routeControl) throws ServerArchipelException
  {
    // With settlement active and delivery notes not in full use, packing status 2, 3 or 4 is
    // accepted; in every other case only 4 is. For example, status 3 passes the first branch but
    // fails the second.
    if (getInvoiceSettingAndModulesReader().isSettlementActive() && !getInvoiceSettingAndModulesReader().isFullUseDeliveryNote())
    {
      if (routeControl.getPackingstatus() != 2 && routeControl.getPackingstatus() != 3 && routeControl.getPackingstatus() != 4)
      {
        writeProcessLOG("\tPut up documents are neither printed nor in progress !");
        return false;
      }
    }
    // otherwise the put up documents must be completed
    else if (routeControl.getPackingstatus() != 4)
    {
      writeProcessLOG("\tPut up documents are not completed !");
      return false;
    }
    return true;
  }
  
  @Override
  protected boolean validateParameters(RouteControl routeControl) throws ServerArchipelException
  {    
    // When invoices is false the ternary gives false, and the business unit check is skipped.
    if(invoices ? !pdRouteControl.canInvoiceForBU(routeControl.getID(), session.getCurrentBusinessUnit().getID()) : false)
    {
      writeProcessLOG("Route Control has already Invoices of another Business Unit connected !");
      return false;
    }
    if(routeControl.getInvoicesGenStatus()==3)
    {
      writeProcessLOG("\tInvoices are already generated !");
      return false;
    }
    //Packing note required?
    boolean packingNoteObligated = getBooleanSystemSetting("PACKINGNOTEOBLIGATED");
    // Packing status is only checked when the PACKINGNOTEOBLIGATED system setting is true.
    if(!packingNoteObligated)
      return true;
    if(!validateRouteControlPackingStatus(routeControl))
      return false;
    return true;
  }

  @Override
  protected void initializeFixedData(List<RouteControl> inputParams, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException
  {
    // Remember whether the route list is requested
    routeList = ((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isRoutelist();
    
    // routeList has already been read, so it is set even when this check throws.
    if(inputPersistentObjects==null || inputPersistentObjects.isEmpty())
    {
      writeProcessLOG("No Route Control selected !");
      throw new ServerArchipelException("No Route Control selected !");
    }
  }


  @Override  
  protected void initializeFixedDataPersistentObjectDependent(RouteControl routeControl) throws ServerArchipelException
  {
    // Invoice line types must be defined before a route control can be processed.
    if (invoiceEntities.getInvoiceLineTypes()==null)
      throw new ServerArchipelException("InvoiceLineTypes not defined!");

    // The route control and its route are loaded so the log line below can read the route number
    // and driving date.
    pdRouteControl.loadInfo(routeControl);
    pdRoute.loadInfo(routeControl.getRoute());    
    writeProcessLOG("Process Route Control for Route "+routeControl.getRoute().getRouteNumber()+", Date "+ABSUtil.getDefaultDateFormat().format(routeControl.getDrivingDate()));
  }

  
  /**
   * It should initialize the data collection to be processed
   * @throws ServerArchipelException 
   */
  @Override
  protected List<?> collect(RouteControl routeControl, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException
  {
    switch (name)
    {
      case ROUTESTOP :
      {
        // Stops are selected by the original driving date, and sort type 1 is passed as a true
        // flag.
        return pdRouteStop.getRouteStopsAtCustomersToInvoice(routeControl, routeControl.getOriginalDrivingDate(), session.getCurrentBusinessUnit(), invoiceEntities.getDirectInvoiceFrequency(), ((InvoiceParametersForDirectDTO)param).getSorttype() == 1);
      }
    }
    // ROUTESTOP is the only collection; any other name throws.
    throw new IllegalArgumentException("Collection "+name+" not implemented!!! Check "+this.getClass().getName()+".collect method");
  }

  @Override
  @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
  public void doUpdateStatusOfPersistentObject(RouteControl routeControl) throws ServerArchipelException
  {
    // This runs in its own REQUIRES_NEW transaction, separate from the generation; the finally of
    // doGenerate later stores 3.
    routeControl.setInvoicesGenStatus(2);
    pdRouteControl.storeInfo(routeControl);
  }

  // Generates and exports the soil tickets of each route control if requested
  @Override
  protected void endOperations(List<RouteControl> inputParams) throws ServerArchipelException
  {
    // Soil tickets are made only when requested, one call through self(this) per route control,
    // each in its own transaction.
    if (((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isSoiltickets())
    {
      for (RouteControl obj : inputParams)
      {
        ((InvoiceGeneratorDirectUS) self(this)).doGenerateAndExportSoilTickets(obj);  
      }
    }
  }
  
  @Override
  public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO invoiceParameters) throws ServerArchipelException
  {
    return true;
  }
  
  @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
  public void doGenerateDpCostSpecification(RouteControl routeControl) throws ServerArchipelException
  {
    // Passes the route control ID and the current log job ID.
    pdInvoiceHeader.generateDpCostSpecification(routeControl.getID(), invoiceLog.getAbsLogProcessJobID());
  }

}
