/*
 * Imports transactions sent from the mobile device into the route's delivery, pickup and
 * soil-count records, and also exports delivery/pickup info and creates soil counts for stops.
 * processDeliveryTransactions groups the incoming transactions by route control ID. For each route
 * it loads the deliveries and pickups once, then applies each transaction in turn. Soil-count
 * transactions update soil ticket lines directly, while all other transactions change the shared
 * in-memory list, which is written back after each one. The data-access and processing helpers,
 * log formatters and option flags used here are inherited from the base class.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.dto.ra.DeliveryPickUpDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Provide methods to process and update delivery data from Route assistant mobile with common details
 */


@Service
@Scope("prototype")
public class RAMobileDelivery extends RouteAssistantMobileBasicWS{
	
	
	/**
	 * The stop-list string is passed on unchanged to the packing-note data access, and its result
	 * list is returned as is.
	 */
	public List<DeliveryPickUpDTO> exportDelPickUpInfo(String stopistForRoutesDownloaded ) throws ServerArchipelException
	{	
		return pdPackingNote.getDelPickUpInfoForRAMobile(stopistForRoutesDownloaded);
	}
	
	
	/**
	 * Process all delivery transactions per route
	 */
	public void processDeliveryTransactions( List<TransactionDTO> allDeliveryTrans )	throws Exception
	{
		// A null or empty list is not an error; it only writes a log message and returns.
		if (allDeliveryTrans != null && allDeliveryTrans.size() > 0)
		{
			try
			{
				List<TransactionDTO> deliveryTransPerRouteList ;
				Iterator<Map.Entry<Long, List<TransactionDTO>>> itHash ;
				
				Map.Entry<Long, List<TransactionDTO>> pairsHash = null;
				Map<Long, List<TransactionDTO>> allDelivTransHMPerRoute = null;
				TransactionDTO delivTrans = null;
				RouteControl rc ;
				
				// First create HashMap where ROuteCOntrolID is used as key, and the list of corresponding DeliveryTransactions for that route is stored in value List.  
				for (TransactionDTO delivTrans1 : allDeliveryTrans) {
					delivTrans = delivTrans1;
					// The map is created when the first element is seen, so after the loop it is
					// never null for a non-empty input.
					if (allDelivTransHMPerRoute == null)
						allDelivTransHMPerRoute = new HashMap<Long, List<TransactionDTO>>();
						
					// Transactions are appended in input order, so each route's list keeps the
					// order in which the device sent them. The order in which routes are visited
					// comes from HashMap iteration and is unspecified.
					deliveryTransPerRouteList = allDelivTransHMPerRoute.get(delivTrans.getRouteID());	
					if (deliveryTransPerRouteList == null)
						deliveryTransPerRouteList = new ArrayList<TransactionDTO>();
					deliveryTransPerRouteList.add(delivTrans);	
					// Putting the list back matters only for a newly created list. For example,
					// route IDs 7, 7, 9 give {7: [t1, t2], 9: [t3]}.
					allDelivTransHMPerRoute.put(delivTrans.getRouteID(), deliveryTransPerRouteList);	
				}
		
				if ( allDelivTransHMPerRoute != null && allDelivTransHMPerRoute.size() > 0) {
					// Iterate through each entry in HashMap -> key=>routeControlID, value=>All delivery transactions per RoutecontrolID
					itHash = allDelivTransHMPerRoute.entrySet().iterator(); 
					pairsHash = null;
					long routeControlID  = -1;
					deliveryTransPerRouteList = null;

					while (itHash.hasNext()) { 
						pairsHash = itHash.next(); 
						routeControlID = pairsHash.getKey();
						deliveryTransPerRouteList = pairsHash.getValue();
						// The minimal route-control info is used for the START/END log lines and
						// is the RouteControl that every per-route step receives.
						rc = pdRouteControl.loadRouteControlMinInfo(routeControlID);
						writeMessage("START processing Delivery Transactions for route:" + rc.getRoute().getRouteNumber() + " " + sdftLogUS.format(rc.getDrivingDate()) + " RouteControlID=" + rc.getID()); 		
			        	
						if (deliveryTransPerRouteList != null && deliveryTransPerRouteList.size() > 0)
							processDeliveryTransPerRoute(rc, deliveryTransPerRouteList);
						
						writeMessage("END processing Delivery Transactions for route:" + rc.getRoute().getRouteNumber() + " " + sdftLogUS.format(rc.getDrivingDate()) + " RouteControlID=" + rc.getID());
					} 
				} // if ( allDelivTransHMPerRoute != null && allDelivTransHMPerRoute.size() > 0)		
			}
			catch (Exception ex)
			{
		       // The same exception is rethrown after logging, so a failure stops all remaining
		       // routes. This method does not undo updates already written for earlier routes.
		       writeError("Error while processing DeliveryTransactions " , ex);
		       throw ex;
			}	
		}
		else	
			writeMessage("No Delivery Transactions found to import!");
	}
	
	private void processDeliveryTransPerRoute ( RouteControl rc, List<TransactionDTO> deliveryTransPerRouteList)  throws ServerArchipelException
	{
		ArrayList<DeliveryOrPickUp> delAndPickUpsList;
		Iterator<TransactionDTO> itDelivTransDTO ;
		
		TransactionDTO transDTO = null;
		
		boolean editDelQty ;
		
    	// The route's deliveries and pickups are loaded once and shared by every transaction of
    	// the route. Quantities and DB flags set by an earlier transaction are therefore visible
    	// to later ones.
    	delAndPickUpsList = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(rc, (long) -1, (long) -1, true, true, false, null, false);
    	
    	// Write Log all deliveries and pickUps retrieved from database
		printAllDeliveriesAndPickUpsLog(rc, delAndPickUpsList);
		
		itDelivTransDTO = deliveryTransPerRouteList.iterator();
    	// The delivery-quantity edit option is read once per route and applies to all of that
    	// route's transactions.
    	editDelQty = getEditDelQty();
    	
    	//Process each transaction in delPick.Transactions per one route
		while (itDelivTransDTO.hasNext()) 
		{
			transDTO = itDelivTransDTO.next();
			
			// Process Soilcounts transactions
			if (transDTO.getType().intValue() == 403) // SoilCount type
			{
				// Only type 403 goes to soil-count handling; every other type value is treated as
				// a delivery/pickup transaction.
				processSoilCountTrans(rc, transDTO);
			} // If Type is not SoilCount.						
			else
				processDeliveriesAndPickUpTrans(rc, delAndPickUpsList, editDelQty, transDTO);
		} // While loop	
	}
	
	private void processSoilCountTrans(RouteControl rc, TransactionDTO transDTO) throws ServerArchipelException
	{
	
		// long1 holds the soil ticket line ID; without it the transaction is ignored. long2, when
		// present, becomes the keypad count.
		if (transDTO.getLong1()!= null)
		{
			SoilTicketLine soilTicketLine = new SoilTicketLine(transDTO.getLong1());
			pdSoilTicketLine.load(soilTicketLine);
			
			if (transDTO.getLong2()!= null)
				soilTicketLine.setCountKeyPad(transDTO.getLong2().intValue());
			
			// The line is stored before its ticket is handled, so the keypad count is saved even
			// when the line has no ticket.
			pdSoilTicketLine.store(soilTicketLine);
			SoilTicket soilTicket  = soilTicketLine.getSoilTicket();
			
			if (soilTicket != null)
			{
				pdSoilTicket.loadInfo(soilTicket);
				// Update countDate from SOILTICKET according to date in transaction
				if (transDTO.getLongDate1() != null)
				{
					Date countDate = ABSUtil.fromLongToDate ( transDTO.getLongDate1());
					// The ticket's count date is replaced and stored only when compareSQLDates
					// returns 1 for the stored date against the transaction date. soilTicket is
					// the same reference as soilTicketLine.getSoilTicket(), so storeInfo saves the
					// changed date.
					if (soilTicketLine.getSoilTicket() != null && ABSUtil.compareSQLDates(soilTicketLine.getSoilTicket().getCountDate(), countDate) == 1 )
					{
						soilTicketLine.getSoilTicket().setCountDate(countDate);
						pdSoilTicket.storeInfo(soilTicket);
					}
				}
			
				// Attach the routecontrol to the soil ticket (for judging reasonability)
				soilTicketLine.getSoilTicket().setRouteControl(rc);				
				// Update soilTicketLine ADntSoilTicket Regarding reasonaibility 

				pdSoilTicketLine.updateSoilReasonability(soilTicketLine);
			
				// update routecontrol
				if (rc.getSoilcountstatus() == 1) {
					// Status 1 moves to 2 both in memory and in the ROUTECONTROL column, and other
					// statuses are left alone. Because rc is shared, only the first soil-count
					// transaction of a route with status 1 issues the column update.
					rc.setSoilcountstatus(2);
					pdRouteControl.updateColumn("ROUTECONTROL","soilcountstatus", rc.getID(), rc.getSoilcountstatus(), 2);
				}
			}	
		}	
		
	} // Process SoilCountTrans end
	
	/**
	 * One transaction is applied to every matching record in the route's list, and then the whole
	 * list is written back. A route with N non-soil transactions is therefore written back N
	 * times.
	 */
	private void processDeliveriesAndPickUpTrans(RouteControl rc, ArrayList<DeliveryOrPickUp> delAndPickUpsList, boolean editDelQty, 
												TransactionDTO transDTO) throws ServerArchipelException
	{
		Iterator<DeliveryOrPickUp> itDelAndPickUp;
		DeliveryOrPickUp deliveryOrPickUp= null;
		
		//Set the working variables, converting amounts to integer types
		long pnlID = -1;  
		long straightEvenReturnID = -1;
		long sclID = -1;
	
		// 1 = packing note line, 2 = straight even return, 3 = offline soil count line
		int sourceRecord = transDTO.getLong2().intValue();
		// long2 says which ID long3 carries, and the other two stay -1. Any other long2 value
		// leaves all three IDs at -1, so no record matches any rule, but the list is still written
		// back.
		switch (sourceRecord) 
		{
		case 1:
			pnlID = transDTO.getLong3();
			break;
		case 2:
			straightEvenReturnID = transDTO.getLong3();
			break;
		case 3:
			sclID = transDTO.getLong3();
			break;
		}

		// long4 is the delivered quantity, long5 the pickup quantity and long6 the delivery-scheme
		// ID. Each is narrowed to int with intValue, so values beyond the int range wrap.
		Integer delQty = (transDTO.getLong4() != null ? Integer.valueOf(transDTO.getLong4().intValue()) : null);
		Integer pickQty = (transDTO.getLong5() != null ? Integer.valueOf(transDTO.getLong5().intValue()) : null);
		Integer dsID = (transDTO.getLong6() != null ? Integer.valueOf(transDTO.getLong6().intValue()) : null);
		
		// Process each deliveryOrPickUp from a single transaction 
		itDelAndPickUp = delAndPickUpsList.iterator();
		while (itDelAndPickUp.hasNext()) 
		{	
			deliveryOrPickUp = itDelAndPickUp.next();	
						
			// Update delivery quantities from Delivery Transaction
			if ( editDelQty )					
				processDeliveryInfo( pnlID, delQty, deliveryOrPickUp, dsID); // Update QtyDelivered
				
			// Update pickup quantities by the transaction
			if ( pickQty != null) 
			{	
				// A pickup quantity of 0 still goes through the packing-note and
				// straight-even-return rules, which can set returned quantities to 0. The
				// soil-count-only rule below skips a zero quantity.
				processPickUpInfo(pnlID, dsID,  pickQty, deliveryOrPickUp,  delAndPickUpsList,  straightEvenReturnID);
				
				// Update straight even return Only
				processStraightEvenReturn(straightEvenReturnID, deliveryOrPickUp,  pickQty);
			}
			
			// SoilCount ONLY
			if (pickQty != null && sclID > 0 && pickQty.intValue() != 0)
			{
					// Runs only for source 3 (sclID set), and touches only the record whose soil
					// count line has that ID.
					processSoilCountOnly( deliveryOrPickUp, sclID, pickQty);
			}
			
		} // End for delAndPickUpsList		

	    //Update all deliveries and pickUps from delAndPickUpsList
		updateAllDeliveriesAndPickUps(rc, delAndPickUpsList);
	}

	/**
	 * Writes one log line per loaded record at level 6. It dereferences product, size, finishing
	 * method, distribution point and stop on every record.
	 */
	private void printAllDeliveriesAndPickUpsLog(RouteControl rc , ArrayList<DeliveryOrPickUp> delAndPickUpsList ) throws ServerArchipelException
	{
		Iterator<DeliveryOrPickUp> itDelAndPickUp ;
		DeliveryOrPickUp deliveryOrPickUp ;
		
		itDelAndPickUp = delAndPickUpsList.iterator();
		writeMessage("Delivery/PickUp records retrieved from database for route:" + rc.getRoute().getRouteNumber() + " " + sdftLogUS.format(rc.getDrivingDate()) + " RouteControlID=" + rc.getID()); 
		while (itDelAndPickUp.hasNext())
		{
			deliveryOrPickUp = itDelAndPickUp.next();
			writeMessage("DeliveryOrPickUp record serID=" + deliveryOrPickUp.getID() + " packingNoteID=" + 
					(deliveryOrPickUp.getPackingNoteLine() != null ? deliveryOrPickUp.getPackingNoteLine().getID() : -1L) + " prodID=" 
					+ deliveryOrPickUp.getProduct().getID() + " sizeID=" + deliveryOrPickUp.getSizeDefinition().getID() 
					+ " fmID=" + deliveryOrPickUp.getFinishingMethod().getID() + " distrPointID=" 
					+ deliveryOrPickUp.getDistributionPoint().getID() + " stopID=" + deliveryOrPickUp.getStop().getID() +" deliveryOrPickUp.getSoilCountLine()=" + deliveryOrPickUp.getSoilCountLine(), 6);
		}	
	}
	
	/**
	 * Only the record whose packing note line ID equals pnlID gets the delivered quantity and the
	 * 'U' packing-note flag. dsID is used only in the log text.
	 */
	private void processDeliveryInfo(long pnlID,  Integer delQty,   DeliveryOrPickUp deliveryOrPickUp, Integer dsID) throws ServerArchipelException
	{
		if ( pnlID > 0 && delQty != null && deliveryOrPickUp.getPackingNoteLine() != null && deliveryOrPickUp.getPackingNoteLine().getID() == pnlID )
		{
			writeMessage("Set delQty=" + delQty + " for packingNoteLineID=" + pnlID + " and deliveryschemeID=" + dsID, 2);
			deliveryOrPickUp.setQtyDelivered(delQty);
			deliveryOrPickUp.setDbFlagPNLPDS('U');
		}
	}
	
	private void processPickUpInfo( long pnlID, Integer dsID,  Integer pickQty,  DeliveryOrPickUp deliveryOrPickUp,  
									ArrayList<DeliveryOrPickUp> delAndPickUpsList, long straightEvenReturnID) throws ServerArchipelException
	{			
		Iterator<DeliveryOrPickUp> itDelAndPickUpSameProduct;
	   	DeliveryOrPickUp deliveryOrPickUpSameProduct;
	   	
	   	int prevCountedQty ;
	   	
		if ( pnlID > 0 && deliveryOrPickUp.getPackingNoteLine() != null && deliveryOrPickUp.getPackingNoteLine().getID() == pnlID) 
		{	
			// Straight even in delivery scheme OR Retour van Tenen in delivery scheme
			if ( dsID != null && dsID.intValue() > -1 && deliveryOrPickUp.getDeliveryScheme() != null && deliveryOrPickUp.getDeliveryScheme().getID() == dsID.intValue()) 
			{
				// For a record in the transaction's delivery scheme, a positive ID marks an update
				// and ID -1 marks an insert. Any other ID leaves the record unchanged.
				if ( deliveryOrPickUp.getID() > 0) 
				{
					writeMessage("Set pickpQty=" + pickQty + " for straightEvenReturnID=" + deliveryOrPickUp.getID() + " and deliveryschemeID=" + dsID, 2);	
					deliveryOrPickUp.setQtyReturned(pickQty);
					deliveryOrPickUp.setDbFlag('U');
				}
				else if ( deliveryOrPickUp.getID() == -1 ) 
				{
					writeMessage("Insert pickupQty=" + pickQty + " for straightEvenReturnID=" + straightEvenReturnID, 2);
					deliveryOrPickUp.setDbFlag('I');
					deliveryOrPickUp.setQtyReturned(pickQty);				
				}
			}			
			else if (deliveryOrPickUp.getSoilCountLine() != null) // SoilCount for offline delivery creation 
			{
				// The pickup is added to the existing count, and the -999 marker counts as 0. For
				// example, -999 plus 5 gives 5, and 3 plus 5 gives 8.
				if (pickQty.intValue() != 0)
				{
					writeMessage("Set pickupQty=" + pickQty + " for SoilCountLineID=" + deliveryOrPickUp.getSoilCountLine().getID(), 5);
					deliveryOrPickUp.getSoilCountLine().setDbFlag('U');
					// -999 marks a line that has not been counted yet
					prevCountedQty = (deliveryOrPickUp.getSoilCountLine().getCounted() != -999 ? deliveryOrPickUp.getSoilCountLine().getCounted() : 0 );				
					deliveryOrPickUp.getSoilCountLine().setCounted(prevCountedQty + pickQty);	
				}
				else
					writeMessage("Skip updating pickupQty=" + pickQty + " for SoilCountLineID=" + deliveryOrPickUp.getSoilCountLine().getID(), 2);
			}
			else // find soil count lines with same product,size,finishingmethod,distrpoint,stop,and sum picupqty.
			{
				// Outside those two cases, the pickup is added to every soil count line in the
				// route list with the same product, size, finishing method, distribution point and
				// stop. No DB flag is set on those lines here. The current record has no soil
				// count line, so it is not among them.
				itDelAndPickUpSameProduct = delAndPickUpsList.iterator();
				
				while (itDelAndPickUpSameProduct.hasNext()) 
			    {
			    	deliveryOrPickUpSameProduct = itDelAndPickUpSameProduct.next();
					if (deliveryOrPickUpSameProduct.getSoilCountLine()!=null)
					{
						if ( deliveryOrPickUp.getProduct().getID() == deliveryOrPickUpSameProduct.getProduct().getID() && deliveryOrPickUp.getSizeDefinition().getID() == deliveryOrPickUpSameProduct.getSizeDefinition().getID() 
								&& deliveryOrPickUp.getFinishingMethod().getID()  == deliveryOrPickUpSameProduct.getFinishingMethod().getID() && deliveryOrPickUp.getDistributionPoint().getID()  == deliveryOrPickUpSameProduct.getDistributionPoint().getID()
							&& deliveryOrPickUp.getStop().getID() == deliveryOrPickUpSameProduct.getStop().getID() )
						{
							prevCountedQty = (deliveryOrPickUpSameProduct.getSoilCountLine().getCounted() != -999 ? deliveryOrPickUpSameProduct.getSoilCountLine().getCounted() : 0 );				
							deliveryOrPickUpSameProduct.getSoilCountLine().setCounted(prevCountedQty + pickQty);
						}		
					}
			    }
			}
		}	 
		
	}
	/**
	 * Matches the record whose ID is the straight-even-return ID, or a record whose linked list
	 * contains that ID. If the record is already flagged 'U', by this transaction or an earlier
	 * one on the shared list, the pickup is added; otherwise it replaces the returned quantity.
	 * For example, an earlier 3 flagged 'U' plus a pickup of 2 gives 5.
	 */
	private void processStraightEvenReturn(long straightEvenReturnID, DeliveryOrPickUp deliveryOrPickUp, Integer pickQty) throws ServerArchipelException
	{
				
		// Update straight even return Only
		if (straightEvenReturnID > 0 && (deliveryOrPickUp.getID() == straightEvenReturnID ||( deliveryOrPickUp.getLinkedStrEvenReturnRecords() != null && deliveryOrPickUp.isSERInLinkList(straightEvenReturnID)))) 
		{
			// Both branches change the record the same way; they differ only in the log message.
			if (deliveryOrPickUp.getLinkedStrEvenReturnRecords() != null && deliveryOrPickUp.isSERInLinkList(straightEvenReturnID) && deliveryOrPickUp.getID() != straightEvenReturnID)
			{
				writeMessage("Set pickupQty=" + pickQty + " for straightEvenReturnID=" + straightEvenReturnID + " in link with deliveryOrPickUp.getID()=" +deliveryOrPickUp.getID(), 2);
				if (deliveryOrPickUp.getDbFlag() == 'U') {
					deliveryOrPickUp.setQtyReturned(deliveryOrPickUp.getQtyReturned() + pickQty.intValue());
					writeMessage("Update - set pickupQty=" + deliveryOrPickUp.getQtyReturned() + pickQty, 2);
				}
				else
					deliveryOrPickUp.setQtyReturned(pickQty);
				deliveryOrPickUp.setDbFlag('U');
			}
			else
			{
				//Update straight even return info by the transaction
				writeMessage("Set pickupQty=" + pickQty + " for straightEvenReturnID=" + straightEvenReturnID, 2);
				if (deliveryOrPickUp.getDbFlag() == 'U') {
					deliveryOrPickUp.setQtyReturned(deliveryOrPickUp.getQtyReturned() + pickQty.intValue());
					writeMessage("Update - set pickupQty=" + deliveryOrPickUp.getQtyReturned() + pickQty, 2);
				}
				else
					deliveryOrPickUp.setQtyReturned(pickQty);
				deliveryOrPickUp.setDbFlag('U');
			}
		}
	}

	/**
	 * The counted value becomes the pickup plus the keypad count, or the pickup alone when the
	 * keypad is unset. For example, keypad 4 and pickup 6 give a count of 10.
	 */
	private void processSoilCountOnly(DeliveryOrPickUp deliveryOrPickUp, long sclID, Integer pickQty)
	{
		
		if (deliveryOrPickUp.getSoilCountLine() != null && deliveryOrPickUp.getSoilCountLine().getID() == sclID)
		{
			writeMessage("Set pickupQty=" + pickQty + " for SOILCOUNT ONLY,SoilCountLineID=" + sclID +  pickQty, 2);
			deliveryOrPickUp.getSoilCountLine().setDbFlag('U');
			// -999 marks an unset keypad count
			if (deliveryOrPickUp.getSoilCountLine().getCountKeyPad() == -999)
				deliveryOrPickUp.getSoilCountLine().setCounted(pickQty);
			else
				deliveryOrPickUp.getSoilCountLine().setCounted(pickQty.intValue() + deliveryOrPickUp.getSoilCountLine().getCountKeyPad());
		}
	}
	
	private void updateAllDeliveriesAndPickUps(RouteControl rc, ArrayList<DeliveryOrPickUp> delAndPickUpsList )
	{
		try
		{
			writeMessage("Update all delivery and pickUps for route:" + rc.getRoute().getRouteNumber() + " " + sdftLogUS.format(rc.getDrivingDate()) + " RouteControlID=" + rc.getID(), 2);
			// Failures are logged and rethrown, so the caller does not continue with the next
			// transaction or the next route.
			straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(rc, delAndPickUpsList, true, false);			
		}
		catch (Exception e)
		{
			writeError("Error when process / update all delivery and pickUps \\n exception msg : " + e.getMessage(), e);
			// Wrapping in an unchecked exception lets it leave a method that declares none. The
			// outer catch in processDeliveryTransactions then logs it and rethrows the wrapper.
			throw new RuntimeException(e);
	    }
		
	}
	

	
	/**
	 * Try to create soilcounts for the given stops when RA soilcount exchange is enabled.
	 * @param stopList stops to create soilcounts for.
	 */

	public void createSoilCount(List<Stop> stopList ) throws ServerArchipelException
	{
		// The processing bean is fetched from the application context on each call.
		SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
		// The plant is set on the session's current business unit before soil counts are fetched.
		session.getCurrentBusinessUnit().setPlant(getPlant());
		// Retrieve soil count, too 
		try
		{
			// When the soil-count exchange option is off, nothing is created. Inside this branch
			// the third argument is always true, because the condition already requires that
			// option.
			if (isSOILCOUNTINSTREVENEXCH)
				for (Stop stop : stopList)
				{
					settlementAndSoilCountProcessing.getSoilCounts(stop.getRouteControl(), false, isLST || isSOILCOUNTINSTREVENEXCH, stop.getID(), true);
			    }
		}
		catch (Exception e)
		{
		    // Errors are only logged and not rethrown. The first failing stop ends the loop, so
		    // later stops get no soil counts, and the caller is not told.
		    writeError("Error when retrieving all soil counts  \\n exception msg : " + e.getMessage(), e);
		}
		
	}

	
}
