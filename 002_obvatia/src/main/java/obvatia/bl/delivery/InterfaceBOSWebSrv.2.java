package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessAddPackingNote;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.math.BigInteger;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv {

	protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	@AbsTransactional(doCommit = true)
	public String addPackingNote(obvatia.webservice.generated.xmlbindings.addpackingnoterequest.AddPackingNoteRequest packingNote, obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader header) throws ServerArchipelException {
		String returnCode = "";
		String codeError = "";
		String codeAdditional = "";
		String response = "";
		PackingNote packNote = new PackingNote(-1); 
		ArrayList<PackingNoteLine> pnlList = new ArrayList<PackingNoteLine>();
		try {
			returnCode = "OK";
			try {
				initializeWebServiceForUsage(hasWS_DELIVERYVARIATION_PACKINGNOTE, "WS_DELIVERYVARIATION_PACKINGNOTE");
				
				WebServiceLog wsLog = null;
				wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
				Date today = new Date(System.currentTimeMillis());
				// A message already processed successfully within a day is answered from its log record
			  	if (wsLog != null && wsLog.getReturnCode().equals("OK") && wsLog.getFunction().equalsIgnoreCase(header.getFunction()) && ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1) {
		    		returnCode = "OK";
		    		msgResponse.setMessageID(header.getMessageID());
		    		msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
		    		msgResponse.setCode(wsLog.getCode());
		    		msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " + dateTimeFormat.format(wsLog.getRequestTimestamp()));
		    		// The stored XML is returned as is, so a replayed call gets the same response
		    		// body as the first one without touching packing notes.
		    		response = wsLog.getData() != null ? wsLog.getData().toString() : "";
		    		return response;
			  	}
				int extendedRemark = 0;
				try {
					extendedRemark = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXTENDEDREMARK");
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXTENDEDREMARK");
				}
				
				// A missing line array is the only check made before the date parts are read.
				// Later steps assume pnLines is not null.
				if (packingNote.getPackingnote().getPackingnoteLines() == null) {
					codeError = "PNT005"; // Packing note line(s) not present. 
					returnCode = "ERROR";
				}
				if (returnCode.equals("OK")) {
					// Missing time parts default to zero, so a date given without a time becomes
					// midnight. For example, 2024-03-05 with no hours becomes 05-03-2024
					// 00:00:00.000.
					if (packingNote.getPackingnote().getDeliverydate().getMilliseconds() == null) {
						packingNote.getPackingnote().getDeliverydate().setMilliseconds(new BigInteger("0"));
					}
					if (packingNote.getPackingnote().getDeliverydate().getSeconds() == null) {
						packingNote.getPackingnote().getDeliverydate().setSeconds(new BigInteger("0"));
					}
					if (packingNote.getPackingnote().getDeliverydate().getMinutes() == null) {
						packingNote.getPackingnote().getDeliverydate().setMinutes(new BigInteger("0"));
					}
					if (packingNote.getPackingnote().getDeliverydate().getHours() == null) {
						packingNote.getPackingnote().getDeliverydate().setHours(new BigInteger("0"));
					}
					java.sql.Timestamp deliveryDate = ABSUtil.getTimestamp(packingNote.getPackingnote().getDeliverydate().getYear().intValue(), packingNote.getPackingnote().getDeliverydate().getMonth().intValue(), 
							packingNote.getPackingnote().getDeliverydate().getDay().intValue(), packingNote.getPackingnote().getDeliverydate().getHours().intValue() , packingNote.getPackingnote().getDeliverydate().getMinutes().intValue(), 
						packingNote.getPackingnote().getDeliverydate().getSeconds().intValue(), packingNote.getPackingnote().getDeliverydate().getMilliseconds().intValue());
					obvatia.webservice.generated.xmlbindings.addpackingnoterequest.ArrayOfPackingnoteLine pnLines = packingNote.getPackingnote().getPackingnoteLines();
					List packLines = pnLines.getPackingnoteLine();
					Iterator itList = packLines.iterator();
					long prodID = -1;
					// Only the first line's product code resolves prodID. The other lines are
					// checked one by one later, inside getPackingNoteLine.
					if(itList.hasNext()) {
						obvatia.webservice.generated.xmlbindings.addpackingnoterequest.PackingnoteLine packnoteline = (obvatia.webservice.generated.xmlbindings.addpackingnoterequest.PackingnoteLine) itList.next();
						try {
							prodID = HelperService.getIDByCode("PRODUCT","CODE","PRODUCT_ID",packnoteline.getProductCode());
						} catch (Exception ex) {
							ExceptionHandlerServer.handleWithLogOnly(ex, "Error when determine product code! error : " + ex.getMessage());
						}
					}
					// -1 means the lookup found nothing or threw. A list with no lines also leaves
					// it at -1 and ends with PRD001.
					if (prodID == -1) {
						codeError = "PRD001"; // Product could not be identified. 
						returnCode = "ERROR";
					}
					else {
						try {
							packNote = getPackingNote(new Date(deliveryDate.getTime()), packingNote.getPackingnote().getCustomerNumber(), packingNote.getPackingnote().getDepartmentNumber(), packingNote.getPackingnote().getDistributionPointNumber(), packingNote.getPackingnote().getDeliveryPointCode(), packingNote.getPackingnote().getBusinessUnitCode(), 
									packingNote.getPackingnote().getTransportarticleCode(), packingNote.getPackingnote().getRemark(), extendedRemark, packingNote.getPackingnote().getReferenceNumber(), prodID, packingNote.getPackingnote().getPlantdepartmentCode());
						}
						catch (Exception ex) {
							codeError = "PNT007"; // Packing note could not be created. 
							returnCode = "ERROR";
							ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						}
						// If getPackingNote threw, packNote is still the placeholder made with -1.
						// Processing then goes to the else branch, which overwrites PNT007 with
						// that placeholder's remark.
						if(packNote.getID() != -1) { 
							long custID = 0, buID = 0;
							// If either lookup fails, returnCode becomes ERROR, but the lines are
							// still built with ID 0 and setAllPackingNoteLines is skipped.
							try {
								custID = HelperService.getIDByCode("CUSTOMER","CUSTOMERNUMBER","CUSTOMER_ID", Long.valueOf(packingNote.getPackingnote().getCustomerNumber()));
								buID = HelperService.getIDByCode("BUSINESSUNIT","CODE","BUSINESSUNIT_ID",packingNote.getPackingnote().getBusinessUnitCode());
							} catch (Exception ex) {
								ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
								returnCode = "ERROR";
							}
							itList = packLines.iterator();
							while (itList.hasNext()) {
								obvatia.webservice.generated.xmlbindings.addpackingnoterequest.PackingnoteLine packnoteline = (obvatia.webservice.generated.xmlbindings.addpackingnoterequest.PackingnoteLine) itList.next();
								try {
									PackingNoteLine pnl = getPackingNoteLine(packnoteline.getProductCode(), custID, new Date(deliveryDate.getTime()), 
											packnoteline.getSizeCode(), buID, packnoteline.getFinishingMethodCode(), packnoteline.getQuantityLOG().intValue(), packnoteline.getLocation(), packNote.getID(), packnoteline.getPackingInstructions(), packNote.getInvoiceBU().getID());
									if (pnl.getID() != -1) {
										pnlList.add(pnl);
									}
									else {
										// A line that comes back with ID -1 carries its error code
										// in the packing instructions remark. The loop stops at
										// the first such line.
										codeError = pnl.getRemarkForPackingInstructions(); 
										returnCode = "ERROR";
										break;
									}
								}
								catch(Exception ex) {
									codeError = "PNT008"; // Packing note line could not be created. 
									returnCode = "ERROR";
									ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
								}
							}
							// The lines are attached only when every line succeeded. The commit
							// check and convertPNToXML both depend on getAllPackingNoteLines being
							// non-null.
							if (returnCode.equals("OK") == true) {
								packNote.setAllPackingNoteLines(pnlList);
							}
						}
						else {
							codeError = packNote.getRemark(); 
							returnCode = "ERROR";
						}
					}
				}
				// Commit happens only when the note got an ID, its lines were attached and no step
				// set returnCode to ERROR. Otherwise everything written so far in this call,
				// including route control status updates, is rolled back.
				if (packNote.getID() > -1 && packNote.getAllPackingNoteLines() != null && returnCode.equals("OK")) {
					Transaction.commit();
				}
				else {
					Transaction.rollback();
				}
			}
			catch (ABSWebServiceException webEx) {
				codeError = webEx.getMessage();
				codeAdditional = webEx.getAditionalErrorMessage();
				returnCode = "ERROR";
			}
			// The log record is written even on error, so a repeated message ID can be detected.
			// If writing the log fails, the work is rolled back as well.
			try {
				try {
					if (packNote.getID() > -1 && packNote.getAllPackingNoteLines() != null){
						response = ProcessAddPackingNote.convertPNToXML(packNote);
					}
					else {
						response = ProcessAddPackingNote.convertNULLToXML(packNote);
					}
				}
				catch(Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "Error when creating data field for WebServiceLog!");
				}
		  		// The record is stored with status "New" together with the response XML. The
		  		// replay check at the start of this method reads it back through getData.
		  		isProcessedWebServiceLog(header.getMessageID(), "New", header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError, ErrorMessages.getInstance().getMessage(codeError), response, null, codeAdditional);
			}
			catch(Exception ex1) {
				Transaction.rollback();
				ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
			}
			msgResponse.setMessageID(header.getMessageID());
			msgResponse.setResponseCode(returnCode);
			msgResponse.setCode(codeError);
			// codeAdditional is appended directly after the message text, with no separator.
			msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAdditional);
			return response;
		}
		catch(ServerArchipelException ex) {
			// Catch errors on this level
    		Transaction.rollback();
	  		ExceptionHandlerServer.handleWithLogOnly(ex, "Error on delivery variation function! " + ex.getMessage());
			return response;
		}
	}

	private PackingNote addPackingNoteRecord(Date deliveryDate, String remark, String pnRemark, long distrpointID, long delPointID, long plantDeptID, long transportArtID, long buID, long custID, long invBUID, String referenceNumber, BusinessUnit bu) throws ServerArchipelException {
		try{
			PackingNote pn = new PackingNote();

			pn.setEmployee(null);
			pn.setProductionDate(deliveryDate);
			pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "10", session.getLocale())));
			pn.getStatus().setCode("10");
			pn.setDistributionPoint(new DistributionPoint(distrpointID));
			pn.setDeliveryPoint(new DeliveryPoint(delPointID));
			pn.setDeliveryDate(deliveryDate);
			pn.setPlantDepartment(new PlantDepartment(plantDeptID));
			// -1 means there is no transport article, and the field is left unset.
			if (transportArtID != -1) {
				pn.setTransportArticle(new TransportArticle(transportArtID));
			}
			pn.setRemark(remark);
			pn.setPnRemark(pnRemark);
			pn.setProcessBU(new BusinessUnit(buID));
			try {
				// Any failure here, such as an empty route list, is swallowed and the route stays
				// unset. The route is set again further down in any case.
				ArrayList route = pdRoute.getRoutesForPendingDeliveries(deliveryDate, custID, delPointID);
				pn.setRoute((Route)route.get(0));
			}
			catch(Exception e) {
			}
			pn.setCleanReturn(false);
			pn.setSequenceNumber((byte) 1);
			pn.setDeadline(null);
			pn.setOccupancy((short) 100);
			pn.setInvoiceBU(new BusinessUnit(invBUID));
			// The route stop is looked up for the specific delivery point first, then with -1L for
			// any delivery point of the customer.
			RouteStop rs = deliveryService.getRouteStopForCustomerForDate(custID, deliveryDate, delPointID, buID);															
			if (rs == null)
			{
				rs = deliveryService.getRouteStopForCustomerForDate(custID, deliveryDate, -1L, buID);			
			}
			int val = AppServer.getInstance().getIntSettingValue(bu.getPlant(), "ROUTECONTROLCREATION");
			// Setting ROUTECONTROLCREATION to 1 turns off creating a new route control when none
			// exists for the route and date.
			boolean createRouteControl = (val != 1);
			Route route = rs == null ? null : rs.getRoute();
			RouteControl routeControl = null;
			if (route != null)
			{
				routeControl = (RouteControl) pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
				// Packing status 1 moves to 2 when a packing note is added to an existing route
				// control.
				if (routeControl != null && routeControl.getPackingstatus() == 1)
				{
					pdRouteControl.updateRouteControlPackingStatus(routeControl.getID(), 2);
				}
			} 				
			if (route != null && routeControl == null && createRouteControl)
			{
				pdRoute.loadInfo(route);
				routeControl = PackingNoteGenerator.createNewRouteControl(session, pdRouteControl, route, deliveryDate, route.getPlant(), 2, true);
			}
			Stop stop = null;	
			if (routeControl != null) // route control is present
			{																																					
				stop = billingService.getStopForRouteControlAndCustomer(new Customer(custID), routeControl, rs);							
			}
			else
			{
				// Without a route control, the customer's existing stop for that date supplies the
				// route control and route. rs is cleared so the stop number comes from that stop.
				stop = pdStop.getStopForCustomerForDate(custID, deliveryDate);						
				if (stop != null)
				{
					pdRouteControl.loadInfo(stop.getRouteControl());
					pdRoute.loadInfo(stop.getRouteControl().getRoute());
					routeControl = stop.getRouteControl();
					if (routeControl != null && routeControl.getPackingstatus() == 1)
					{
						pdRouteControl.updateRouteControlPackingStatus(routeControl.getID(), 2);
					}
					route = routeControl != null ? routeControl.getRoute() : null;
					rs = null;	
				}						
			}
			pn.setRouteControl(routeControl);
			pn.setRoute(route);
			pn.setStop(stop);
			if (stop != null) pn.setStopNumber(stop.getStopNumber());
			else pn.setStopNumber(rs == null ? 0 : rs.getStopNumber());
			pn.setOriginalDate(deliveryDate);
			pn.setOrigin(0);
			pn.setCorrectedNoteNumber(0);
			pn.setReferenceNumber(referenceNumber);
			pn.setReturnDateLoan(null);
			pn.setWeek(ABSUtil.getWeekNumber(deliveryDate));
			pn.setDayNumber(ABSUtil.getABSDayOfWeek(deliveryDate));
			pn.setYear(ABSUtil.getYearNumber(deliveryDate));
			pn.setPricesCalculated(false);
			pn.setShowOnInvoiceAppendix(true);
			pn.setDeliveryRemark(false);
			pn.setExported(false);
			pn.setCorrectedNoteNumber(0);
			pn.setReturnDateLoan(null);
			pn.setConsignmentNoteID(-1);
			pn.setStraightEvenReturn(false);
			pn.setNoOfGarmentsInLocker(0);
			pn.setNoOfLockers(0);
			pn.setBulkPackingNoteID(-1);
			pn.setFreeOfChargeReason(null);
			pn.setWeighingTicket(null);
			// A new PackingNote is expected to have note number 0, so the next number is drawn
			// from the business unit's sequence.
			if (pn.getNoteNumber() == 0)
			{
	  			long noteNumber = pdPackingNote.getNoteNumber(bu.getCode());
				pn.setNoteNumber(noteNumber);
			}
			// This overrides the -1 set above, so the note is stored with consignment note ID
			// -999.
			pn.setConsignmentNoteID(-999);
			pdPackingNote.create(pn);

			return pn;
		}catch (Exception ex) 
		{
			// Any failure returns null after ExceptionHandlerServer.handle runs, so callers must
			// check for a null note.
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}
}
