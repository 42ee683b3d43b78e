package obvatia.bl.billing;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDClientInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {

	private IPDRouteControl pdRouteControl;	
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDARTransaction pdARTransaction;
	private IPDSoilTicket pdSoilTicket;	
	private IPDPlant pdPlant;
	private IPDPackingNote pdPackingNote;
	private IPDCurrency pdCurrency;
	private IPDClientInvoiceHeader pdClientInvoiceHeader;
	
    /**
     * Assigns the given invoices to the route control.
     * @return the messages to show and the end-of-process flag
     * @throws ServerArchipelException 
     */
    protected ArrayList updateInvoiceHeaderRouteControl(ArrayList vInvoiceHeaders, RouteControl rc,
    	boolean bCheckInvoiceDate, boolean assignRoute) throws ServerArchipelException {
        // The result always has two entries: the message text (null when nothing needs to be
        // shown, empty when the list is null) and the end-of-process flag, which this method
        // always leaves false.
        ArrayList returnInfo = new ArrayList();

        boolean END_PROCESS = false;
        String EMPTY = "";
        if (vInvoiceHeaders == null) {
        	returnInfo.add(EMPTY);
        	returnInfo.add(END_PROCESS);
            return returnInfo;      
        }
        long statusIdSettled = AppServer.getInstance().getStatusID("IN", "2", 
                getSession().getLocale()); /* invoice status settled */


        Iterator it = vInvoiceHeaders.iterator();
        String errorMsgToShow = null;
        boolean isFirstIH = true;
        while (it.hasNext()) {
            InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
            pdInvoiceHeader.load(invoiceHeader);
            
            // The route check runs only for the first invoice, using its customer and invoice
            // type; the later invoices are assumed to pass the same check.
            if(isFirstIH){
    			SelectionCriteria sc = new SelectionCriteria();				
    			sc.addCondition("drivingDate", 1, rc.getDrivingDate(), 9);  				
    			ArrayList ar = pdRouteControl.getAllRouteControlsForSpecialOrders(sc, invoiceHeader.getCustomer().getID(), rc.getRoute().getID(), 
    				assignRoute, assignRoute ? invoiceHeader.getInvoiceType() == 2 : false);				
    			// If no route control is found, the method returns before any invoice is changed.
    			if(ar == null || ar.size() == 0){
    		       	String errorMsg = null;
    				errorMsg = getResourceBundle().getString("msgErrorRoute2");

    				returnInfo.add(errorMsg);
    	        	returnInfo.add(END_PROCESS);
    	            return returnInfo;
    			}
    			isFirstIH = false;
    		}
            
            Stop stop = null;
            long packingNoteID = 0;
            boolean isSpecialOrder = false;
            try{
            	// Origin 5 marks a packing note for a special order; any failure here is swallowed
            	// and the invoice is then treated as a regular one with packingNoteID 0.
            	packingNoteID = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoiceHeader.getID(), 5);
            	if(packingNoteID != 0) isSpecialOrder = true;
            } catch (Exception e) {
            }   
            
            if (bCheckInvoiceDate) {
            	stop = billingService.getStopForRouteControlAndCustomer(
            			invoiceHeader.getCustomer(), rc, null, invoiceHeader.getInvoiceDate(), isSpecialOrder);
            } else {
            	stop = billingService.getStopForRouteControlAndCustomer(
            			invoiceHeader.getCustomer(), rc, isSpecialOrder);
            }
            String errorMsg = null;
            // A settled invoice gets an error message, but a stop in status 1 or 2 below replaces
            // that message rather than adding to it.
            if (invoiceHeader.getStatus().getID() == statusIdSettled) {
            	errorMsg = getResourceBundle().getString("msgInvoice") + " "
            			+ invoiceHeader.getInvoiceNumber() + " "
            			+ "is already settled. " +  getResourceBundle().getString("msgBilling10") + ". "; //invoice is already settled
            }
            if (stop != null) {
                if (stop.getStatus() == 1) {
                	errorMsg = getResourceBundle().getString("msgInvoice") + " "
                			+ invoiceHeader.getInvoiceNumber() + " "
                			+ getResourceBundle().getString("msgNotAssigned") + " " 
                			+ getResourceBundle().getString("msgBilling10") + ". " +
                			getResourceBundle().getString("msgBilling1");
                } else if (stop.getStatus() == 2) {
                	errorMsg = getResourceBundle().getString("msgInvoice") + " "
                			+ invoiceHeader.getInvoiceNumber() + " "    
                			+ getResourceBundle().getString("msgNotAssigned") + " "
                			+ getResourceBundle().getString("msgBilling2") + " " 
                			+ stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " " 
                			+ stop.getMoveToStop().getRouteControl().getRoute().getDescription() 
                			+ " " +  getResourceBundle().getString("msgBilling3") + " "
                			+ stop.getMoveToStop().getRouteControl().getDrivingDate() + " "
                			+ ". " + getResourceBundle().getString("msgBilling8");
                }
            }
            // Invoices with an error are skipped and collected into one message, one line each;
            // the rest of the list is still processed, so a partial assignment is possible.
            if (errorMsg != null) {
                if (errorMsgToShow == null) {
                    errorMsgToShow = "";
                } else {
                    errorMsgToShow += "\n";
                }
                errorMsgToShow += errorMsg;
            } else {
                pdInvoiceHeader.updateInvoiceHeaderRouteControl(invoiceHeader, rc, stop);
                pdSoilTicket.updateRouteControl(invoiceHeader.getInvoiceNumber(), rc, stop);
                
                boolean soilTicketCompleted = false;
                // Soil count status 3 makes the soil tickets of the invoice complete straight
                // away. The "completed" message is shown only when unprocessed tickets were found,
                // but completeSoilTickets is called even when the list is null or empty.
                if ( (rc != null) && (rc.getSoilcountstatus() == 3) ) {
                    // complete the unprocessed soil tickets of the invoice
                        SelectionCriteria sc = new SelectionCriteria();
                        sc.addCondition("invoiceNumber", 1, new Long(invoiceHeader.getInvoiceNumber()), 9);
                        sc.addCondition("processed", 1, "N", 9);
                        
                        ArrayList soilTickets = pdSoilTicket.getCollection(sc);
                    if ( (soilTickets != null) && (soilTickets.size() > 0) ) {
                        soilTicketCompleted = true;
                    }
             			                       
                    SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = 
            	            		(SettlementAndSoilCountProcessing)Main.getBean(SettlementAndSoilCountProcessing.class);
                    
                    settlementAndSoilCountProcessing.completeSoilTickets(null, soilTickets, rc, false);
                }
                
                if (soilTicketCompleted) {                	
                    if (errorMsgToShow == null) {
                        errorMsgToShow = "";
                    } else {
                        errorMsgToShow += "\n";
                    }
                    errorMsgToShow += getResourceBundle().getString("msgSoil") + " " 
                        + invoiceHeader.getInvoiceNumber() + " " + getResourceBundle().getString("msgIsCompleted");               
                }

                // update the packing note
        		try{
        			// The stop's route control takes the route of rc before the packing note is
        			// updated. A failure here is only logged, so the invoice and soil ticket
        			// updates above still stand.
        			if(packingNoteID > 0){
        				stop.getRouteControl().setRoute(rc.getRoute());
        				pdPackingNote.updatePackingNoteWithStop(packingNoteID, stop);
        			}
            	}
            	catch(Exception erse){
            		ExceptionHandlerServer.handleWithLogOnly(erse, erse.getMessage());
            	}    
            }
        }
        
    	returnInfo.add(errorMsgToShow);
    	returnInfo.add(END_PROCESS);
        return returnInfo;
    }

	public ArrayList getAllClientInvoiceHeaders(SelectionCriteria sc, String orderByColumn, 
			boolean filterForRouteControlNotNull) throws ServerArchipelException {
		return pdClientInvoiceHeader.getCollection(sc, orderByColumn, filterForRouteControlNotNull);
	}

    /**
    *
    * Determines whether two different invoices of the same customer are
    * split up parts covering the same period.
    *
    * @param	invoiceHeader1		  The first invoice.
    * @param	invoiceHeader2		  The second invoice.
    *
    */
    protected boolean isSplitUpInvoice(InvoiceHeader invoiceHeader1, InvoiceHeader invoiceHeader2) {
		// All conditions must hold: different IDs, the same customer, the first invoice has no
		// parent (ID <= 0), both have a non-empty split-up code, and the start and end dates are
		// equal. The check is not symmetric, because the parent rule applies to the first invoice
		// only.
		return (invoiceHeader1.getID() != invoiceHeader2.getID()) && 
			(invoiceHeader1.getCustomer().getID() == invoiceHeader2.getCustomer().getID()) &&
            (invoiceHeader1.getParentInvoiceHeaderID() <= 0) && 
            (invoiceHeader1.getSplitUpCode() != null) && (!invoiceHeader1.getSplitUpCode().isEmpty()) &&
            (invoiceHeader2.getSplitUpCode() != null) && (!invoiceHeader2.getSplitUpCode().isEmpty()) && 
            (ABSUtil.compareSQLDates(invoiceHeader1.getStartDate(), invoiceHeader2.getStartDate()) == 0) && 
            (ABSUtil.compareSQLDates(invoiceHeader1.getEndDate(), invoiceHeader2.getEndDate()) == 0);
    	
    }

	/**
	 * This returns null for null input, for the non-1 bookkeeping system, and when nothing needs
	 * reporting. Otherwise the list holds the IDs of parent transactions whose children block the
	 * reset, plus a trailing 0 when selected children were left that their parents did not cover.
	 */
	protected ArrayList resetExportedFlag(ArrayList vTransactions) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		if(vTransactions == null) return null;

		int bookKeepingSystem = AppServer.getIntSettingValue("BOOKKEEPINGSYSTEM");
			
		// With bookkeeping system 1, a transaction that is its own parent is a head. If
		// getAllChildTransactions(id, 0) returns any children, the head is not reset and only its
		// ID is reported. Otherwise the head and all its children are reset together.
		if(bookKeepingSystem == 1){
			ArrayList all = new ArrayList();
			
			ArrayList childs = new ArrayList();
			ArrayList selectedChilds = new ArrayList();
			ArrayList allChilds = new ArrayList();
			  
			Iterator it = vTransactions.iterator();
			while(it.hasNext()){
				ARTransaction a = (ARTransaction)it.next();
				pdARTransaction.loadInfo(a);
				// A transaction without a parent is reset on its own.
				if (a.getParentARTransaction() != null) {
					if(a.getParentARTransaction().getID() == a.getID()){
						childs = pdARTransaction.getAllChildTransactions(a.getID(), 0);
						if(childs != null && childs.size() > 0){
							result.add(a.getID());
							childs = pdARTransaction.getAllChildTransactions(a.getID(), -1);
							if(childs == null)childs = new ArrayList();
							Iterator itC = childs.iterator();
							while(itC.hasNext()){
								ARTransaction c = (ARTransaction)itC.next();
								allChilds.add(new ARTransaction(c.getID()));
							}
					    }else{
							all.add(a);
							childs = pdARTransaction.getAllChildTransactions(a.getID(), -1);
							if(childs == null)childs = new ArrayList();
							Iterator itC = childs.iterator();
							while(itC.hasNext()){
								ARTransaction c = (ARTransaction)itC.next();
						    	all.add(new ARTransaction(c.getID()));
								allChilds.add(new ARTransaction(c.getID()));
							}
					    }	
					}else{
						// A child picked directly is held back; it is dropped from the list below
						// if its head already brought it in.
						selectedChilds.add(a.getID());
					}
				}else{
					all.add(a);
				}
			}
			it = selectedChilds.iterator();
			while(it.hasNext()){
				long id = (Long)it.next();				
				ARTransaction a = new ARTransaction(id);
				// contains relies on ARTransaction equality, since the list holds new instances
				// built from IDs only.
				if(allChilds.contains(a)){
					it.remove();
				}
			}
			
			// 0 is a marker entry, not a transaction ID.
			if(selectedChilds != null && selectedChilds.size() > 0)result.add(0l);
			
			pdARTransaction.resetExportedFlag(all, false);
		}else{
			// For other systems, the whole list is reset with the flag true and nothing is
			// reported back.
			pdARTransaction.resetExportedFlag(vTransactions, true);
			result = null;
		}
		if(result != null && result.size() == 0)result = null;
		return result; 
    }
	
	 public static void addToLog(FileWriter fw, String message) throws IOException {
			fw.write(message+"\r\n");
	    }
	    
	    public static void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message, boolean error)
		{
			try
			{
				// With no listener, nothing is written to the log file either.
				if (proxyPL == null)
				{
					return;
				}
			    if (error){
			    	proxyPL.setErrorMessage(message);
			    }else{
			        proxyPL.setMessage(message);					
			    }	
				// fw must not be null once proxyPL is set; an IOException is only logged.
				addToLog(fw, message );
			}
			catch (IOException ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot write to invoice log");
			}
		}
	    
	    
		/**
		 * Null is allowed, and errors on close are only logged.
		 */
		public static void closeLog( FileWriter logProcessing)
		{
			
			try
			{
				if (logProcessing != null)
					logProcessing.close();
				
			} catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error closing log files");
			}
		}
		
	    public static File createLogFile(String fileName)
		{
        	Calendar cal = Calendar.getInstance();    	
    		// For example, "INV" at 14:05 on the 3rd of March of a year yields
    		// INV_yyyy0303_14h05.log. Names are precise to the minute, so two runs in the same
    		// minute get the same file.
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");	

    		fileName = fileName +  "_" + sdf.format(cal.getTime()) + ".log";
    		String folder = null;
    		// With no log folder configured, the INVOICE folder is relative to the working
    		// directory.
    		if(ABSFolders.getInstance().getLogFolder().length() > 0){
    			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "INVOICE";
    		}else{
    			folder = "INVOICE";
    		}	
    		HelperTools.makeFolder(folder);
	        return new File(folder, fileName);
	        
	    }
	    
		/**
		 * Only proxyPL, pl's processed objects, printInvoiceDate and sortOn reach the process; the
		 * other range and date arguments are not used here.
		 */
		public void printAndExportStatement(CallbackObject pl, int sortOn, long minCustNo, long maxCustNo, long frequencyID, boolean includeZeroAmount, 
				String minChainCode,String maxChainCode, long layoutID,  long defaultBUId, java.sql.Date cutOffDate, java.sql.Date statementDate,
				java.sql.Date printInvoiceDate, StatementGenerator sg,ProxyCallbackProgressListenerWithLogger proxyPL	
				) throws ServerArchipelException{
			
			
			boolean exportToASCII = AppServer.getBooleanSettingValue("ASCIIPRINTSTATEMENT");
			int statementEmailAndPrint = AppServer.getIntSettingValue("STATEMENTEMAILANDPRINT");
	        String pdfExportPath = AppServer.getStringSettingValue("PDFEXPORTPATH");
	        int arAggingMethod = AppServer.getIntSettingValue("ARAGINGMETHOD");
	        String reportPath = AppServer.getStringSettingValue("REPORT_PATH");

			StatementGeneratorProcess sgp = 	(StatementGeneratorProcess)Main
				            		            								.getBean(StatementGeneratorProcess.class);			
			
			// The printing settings are read from the application server for each call.
			sgp.printAndExportStatements(proxyPL, statementEmailAndPrint, pdfExportPath, arAggingMethod, reportPath, pl.getProcessedObjects() , exportToASCII, printInvoiceDate, sortOn, true);
		
		}

		/**
		 * Checks whether all packing note lines belong to the same invoice.
		 * @param pnlLines
		 * @return true if the lines share one invoice header
		 */
		public boolean checkInvoiceHeader(ArrayList pnlLines) {
			// check invoices from packing notes
			if (pnlLines == null || pnlLines.size() == 0){
				return false;
			}
			Iterator it = pnlLines.iterator();
			InvoiceHeader ih = null;
			// Only the first line's invoice may be null, which gives false; a null invoice on a
			// later line would throw.
			ih = ((PackingNoteLine)it.next()).getInvoiceHeader();
			if (ih == null) {
				return false;
			} else {
				long prevLineInvoiceID = ih.getID();
				long lineInvoiceID = -1;
				while (it.hasNext()) {
					lineInvoiceID = ((PackingNoteLine)it.next()).getInvoiceHeader().getID();
					if(prevLineInvoiceID != lineInvoiceID) {
						return false;
					}
				}
			}
			return true;
		}
		
		public String formatStringWithNewLine(String s) {
			StringBuilder result = new StringBuilder("");
			// The regex "\\\\n" matches a literal backslash followed by n, not a newline. Each
			// part gets a CRLF, so "a\nb" becomes "a\r\nb\r\n".
			for (String line : s.split("\\\\n")) {
				ABSUtil.concatenateStringsToStringBuilder(result, new String[]{line, "\r\n"});
			}
			return result.toString();
		}

	    public boolean isUNDERUSEPerWeek() throws ServerArchipelException{
	    	int underuseMethod = AppServer.getIntSettingValue("UNDERUSEMETHOD");
	    	boolean hasUnderUseModule = AppServer.getInstance().hasModule("UNDERUSE");
	    	// Weekly underuse needs both the UNDERUSE module and method setting 2.
	    	return hasUnderUseModule && underuseMethod == 2;
	    }
	    
	    public Session makeDummySession(BusinessUnit businessUnit) throws ServerArchipelException{
	    	// The session is made for the unit's plant, and the unit is then set explicitly.
	    	Session ds = AppServer.getInstance().createDummySession(businessUnit.getPlant());
	    	ds.setBusinessUnit(businessUnit);
	    	return ds;
	    }		
	    
		public void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(message);
			}
			if(fw != null){
				try {
					// Priorities in use: 1 is a message, 2 a warning, 3 an error, and -1 is the
					// default with no priority.
					addToLog(fw, message, 3);
				} catch (IOException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
				}
			}
		}

		public void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {			
			if (proxyPL != null) {
				proxyPL.setWarningMessage(message);
			}
			if(fw != null){
				try {
					addToLog(fw, message, 2);
				} catch (IOException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
				}
			}
		}
	    
	    public void addToLog(ScheduledProcessLogFile fw, String message) throws IOException {
	    	addToLog(fw, message, -1);
	    }
	    
	    public void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws IOException {
	    	
	    	// The message goes to the logger as well as the file; a ServerArchipelException from
	    	// the file is only logged, and fw must not be null.
	    	if(logger.isInfoEnabled()){
	    		logger.info(message);
	    	}
	    	try{
				fw.addMessageLinePlusNewLine(message, priority);
	    	}catch(ServerArchipelException ex){
	    		ExceptionHandlerServer.handleWithLogOnly(ex, "");
	    	}
	    }

	    
		public void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {
			if (proxyPL != null) {
				proxyPL.setMessage(message);
			}				
			if(fw != null){
				try {
					addToLog(fw, message, 1);
				} catch (IOException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
				}
			}
		}

		public RouteControl getRouteControlForRouteAndDateC(long routeID, long ldeliveryDate) throws ServerArchipelException {
	        java.sql.Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
		    // The route control is found by route ID and driving date, so one control per route
		    // and day is expected.
		    long rcID = HelperService.getIDByCode("ROUTECONTROL","ROUTECONTROL_ID","ROUTE_ID",
	                	new Long(routeID),"DRIVINGDATE",deliveryDate);
		    RouteControl routecontrol = new RouteControl(rcID);
		    pdRouteControl.load(routecontrol);
		    pdPlant.load(routecontrol.getPlant());	    
		    pdCurrency.load(routecontrol.getPlant().getCountry().getDefaultCurrency());
		    
		    /* fill amount fields from invoice headers */
		    routecontrol = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), 
			    routecontrol);

		    // The totals are overwritten with the sums taken from the invoice headers.
		    routecontrol.setTotalCodPlusAdj(routecontrol.getSumInvoicesTotalCODPlusAdj());
		    routecontrol.setTotalCodMinusAdj(routecontrol.getSumInvoicesTotalCODMinusAdj());
		    routecontrol.setTotalChargePlusAdj(routecontrol.getSumInvoicesTotalChargePlusAdj());
		    routecontrol.setTotalChargeMinusAdj(routecontrol.getSumInvoicesTotalChargeMinusAdj());
		    routecontrol.setTotalCodPayThisAmnt(routecontrol.getSumInvoicesCODPayThisAmnt());
		    routecontrol.setTotalChargePayThisAmnt(routecontrol.getSumInvoicesChargePayThisAmnt());
		    routecontrol.setTotalChargeCollections(routecontrol.getSumInvoicesTotalChargeCollections());
		    routecontrol.setTotalCodUndelivered(routecontrol.getSumInvoicesTotalCODUndelivered());
		    routecontrol.setTotalChargeUndelivered(routecontrol.getSumInvoicesTotalChargeUndelivered());
		    routecontrol.setTotalCodDelayed(routecontrol.getSumInvoicesTotalCODDelayed());

		    return routecontrol;
		  }   
		
}
