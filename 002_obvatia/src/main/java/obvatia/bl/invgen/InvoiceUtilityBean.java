/*
 * Loads the reference data used by invoice generation: the invoice, packing-note and
 * weighing-ticket status maps, the current plant's invoice line types with their special charges
 * and sequence numbers, the plant language, the direct invoice frequency, default cost centers, AR
 * transaction type and turnover groups. Every lookup is delegated to one of the pd* data-access
 * fields, and several read the plant or business unit from the current session. The list returned
 * by getAllPlantInvoiceLineTypes is the input that retrievePlantInvoiceLineTypes and
 * retrieveInvoiceLineSequence expect.
 */
package obvatia.bl.invgen;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceUtilityBean implements MethodObject {

	/**
	 * Data-access objects the methods delegate to; this class never assigns them, so a method
	 * whose field is still null fails with a NullPointerException.
	 */
	IPDPlantInvoiceLineType pdPlantInvoiceLineType;
	IPDCountry pdCountry;
	IPDInvoiceFrequency pdInvoiceFrequency;
	IPDSpecialCharge pdSpecialCharge;
	IPDPlant pdPlant;
	IPDInvoiceLineType pdInvoiceLineType;
	IPDARTransactionType pdARTransactionType;
	IPDCostCenter pdCostCenter;
	IPDProductGroupPerCustomer pdProductGroupPerCustomer;

	/**
	 * Retrieve statuses for invoice 
	 * @param session
	 * @return Map(status code, status)
	 * @throws ServerArchipelException
	 */
	protected Map<String, Status> retrieveStatusesInvoice(Session session) throws ServerArchipelException {
        // Keys are the status codes as strings ("1", "2"); each value wraps the ID the app server
        // resolves for that code in group "IN" and the session locale.
        Map<String, Status> statusInvoice = new HashMap<>();
        statusInvoice.put("1", new Status(AppServer.getInstance().getStatusID("IN", "1", session.getLocale())));
        statusInvoice.put("2", new Status(AppServer.getInstance().getStatusID("IN", "2", session.getLocale())));
        return statusInvoice;
	}

	/**
	 * Retrieve statuses for packing note 
	 * @param session
	 * @return Map(status code, status)
	 * @throws ServerArchipelException
	 */
	protected Map<String, Status> retrieveStatusesPackingNote(Session session) throws ServerArchipelException {
        Map<String, Status> statusPackingNote = new HashMap<>();
        // Same pattern for the packing-note group "PN", covering codes 10, 20 and 30.
        statusPackingNote.put("10", new Status(AppServer.getInstance().getStatusID("PN", "10", session.getLocale())));
        statusPackingNote.put("20", new Status(AppServer.getInstance().getStatusID("PN", "20", session.getLocale())));
        statusPackingNote.put("30", new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale())));
        return statusPackingNote;
	}

	/**
	 * Retrieve statuses for Weighing Ticket 
	 * @param session
	 * @return Map(status code, status)
	 * @throws ServerArchipelException
	 */
	protected Map<String, Status> retrieveStatusesWeighingTicket(Session session) throws ServerArchipelException {
        Map<String, Status> statusWeighingTicket = new HashMap<>();
        // Only codes 20 and 30 of the weighing-ticket group "WN" are loaded.
        statusWeighingTicket.put("20", new Status(AppServer.getInstance().getStatusID("WN", "20", session.getLocale())));
        statusWeighingTicket.put("30", new Status(AppServer.getInstance().getStatusID("WN", "30", session.getLocale())));
        return statusWeighingTicket;
	}

	/**
	 * Retrieve invoiceline type
	 * @return HashMap<InvoiceLineType>, or null if none of the types 1 to 4 is present
	 * @throws ServerArchipelException
	 */
	protected HashMap<Integer, InvoiceLineType> retrievePlantInvoiceLineTypes(ArrayList<PlantInvoiceLineType> plantInvoiceLineTypes) throws ServerArchipelException {
		// The helper returns null if loading any special charge fails, which also leads to a null
		// result here.
		HashMap<Integer, InvoiceLineType> invoiceLineTypesRes = retrieveInvoiceLineTypes(plantInvoiceLineTypes);
		// Null is also returned when none of the keys 1 to 4 is present, e.g. a list holding only
		// types 7 and 9.
		boolean found = invoiceLineTypesRes != null
				&& (invoiceLineTypesRes.get(1) != null
						|| invoiceLineTypesRes.get(2) != null
						|| invoiceLineTypesRes.get(3) != null
						|| invoiceLineTypesRes.get(4) != null);

		if (!found)
			return null;
		return invoiceLineTypesRes;
	}
	
	private HashMap<Integer, InvoiceLineType> retrieveInvoiceLineTypes(ArrayList<PlantInvoiceLineType> plantInvoiceLineTypes) {
		List<InvoiceLineType> invoiceLineTypesRes = null;
		// A null entry in the list throws here, outside the per-type try block, so the exception
		// reaches the caller.
		invoiceLineTypesRes = plantInvoiceLineTypes.stream().map(t -> t.getInvoiceLineType()).collect(Collectors.toList());
		HashMap<Integer, InvoiceLineType> invoiceLineTypes = new HashMap<>();
		for (InvoiceLineType invoiceLineType : invoiceLineTypesRes) {
			try {
				// Special charges are loaded only for types flagged to define them, selected by
				// the type's ID and limited to charges whose FIXEDAMOUNT is 'N'.
				if (invoiceLineType.isDefineSpecialCharge())
					invoiceLineType.setSpecialCharges(pdSpecialCharge.loadRelatedChildren(
							"select INVOICELINETYPECHARGE.INVOICELINETYPE_ID, INVOICELINETYPECHARGE.SPECIALCHARGE_ID, "
									+ "        INVOICELINETYPECHARGE.SYSTEMUSER_ID, INVOICELINETYPECHARGE.TIMESTAMP"
									+ " from INVOICELINETYPECHARGE, SPECIALCHARGE "
									+ "where INVOICELINETYPECHARGE.INVOICELINETYPE_ID = ? "
									+ "    and INVOICELINETYPECHARGE.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID "
									+ "    and SPECIALCHARGE.FIXEDAMOUNT = 'N' ", invoiceLineType.getID(), "obvatia.bl.billing.SpecialCharge"));
			} catch (Exception e) {
				// Any failure discards the whole map and returns null rather than a partial
				// result.
				return null;
			}
			// Keyed by type number, so when two entries share a type, the later one replaces the
			// earlier.
			invoiceLineTypes.put(invoiceLineType.getType(), invoiceLineType);
		}
		return invoiceLineTypes;
	}

	/**
	 * Retrieve taxable country
	 * @return Country
	 * @throws ServerArchipelException
	 */
	protected Country retrieveTaxableCountry() throws ServerArchipelException {
		return pdCountry.getTaxableCountry();
	}
	
	public ArrayList<PlantInvoiceLineType> getAllPlantInvoiceLineTypes() throws ServerArchipelException{
		Session session = AppServer.getCurrentSession();
		SelectionCriteria sc = new SelectionCriteria();
		// Limits the result to the plant of the session's current business unit.
		sc.addCondition("plant", SelectionCriteria.EQUAL, Long.valueOf(session.getCurrentBusinessUnit().getPlant().getID()),
				SelectionCriteria.AND);
		return pdPlantInvoiceLineType.getCollection(sc);
	}
	


	/**
	 * Retrieve sequence for invoiceline
	 * @return Map<invoiceline type, sequence>
	 * @throws ServerArchipelException
	 */
	public Map<Integer, Integer> retrieveInvoiceLineSequence(ArrayList<PlantInvoiceLineType> plantInvoiceLineTypes) throws ServerArchipelException {
		Map<Integer, Integer> invoiceLineSequence = new HashMap<>();
		
		// loads the special charges of the invoice line types
		retrieveInvoiceLineTypes(plantInvoiceLineTypes);

		for (PlantInvoiceLineType plantinvoiceLineType : plantInvoiceLineTypes) {
			// Duplicate type numbers keep the sequence of the last entry.
			invoiceLineSequence.put(plantinvoiceLineType.getInvoiceLineType().getType(), plantinvoiceLineType.getSequenceNumber());
		}
		return invoiceLineSequence;
	}


	/**
	 * Retrieve language for plant
	 * @return Language
	 * @throws ServerArchipelException
	 */
	protected Language retrievePlantLanguage() throws ServerArchipelException {
		Session session = AppServer.getCurrentSession();
		// The plant is loaded first so that its language is filled in before it is read.
		pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
		return session.getCurrentBusinessUnit().getPlant().getLanguage();
	}

	/**
	 * Retrieve direct invoice frequency 
	 * @return InvoiceFrequency
	 * @throws ServerArchipelException
	 */
	public InvoiceFrequency retrieveDirectInvoiceFrequency() throws ServerArchipelException {
		ArrayList<InvoiceFrequency> invFreq = getDirectInvoiceFrequencies();
		// Returns the first match when several frequencies qualify, and null when the collection
		// is null or empty.
		if (invFreq != null && !invFreq.isEmpty())
			return invFreq.get(0);
		return null;
	}

	/**
	 * @return direct invoice frequencies.
	 * @throws ServerArchipelException
	 */
	protected ArrayList<InvoiceFrequency> getDirectInvoiceFrequencies() throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Direct frequencies are those whose invoiceFrequencyNumber equals 0.
		sc.addCondition("invoiceFrequencyNumber", SelectionCriteria.EQUAL, Integer.valueOf(0), SelectionCriteria.AND);
		return pdInvoiceFrequency.getCollection(sc);
	}
	
	/**
	 * Retrieve descriptions for invoice line subtypes
	 * @return map (type, invoice line subtype), or null on failure
	 */
	public Map<Integer, InvoiceLineSubType> retrieveDescriptionForInvoiceLineSubtypeBasedOnTypes() {
        Hashtable invoiceLineSubtypeDescriptionHS = null;
        try {
            // Any exception yields null; the untyped Hashtable is returned as the typed map
            // without checking its contents.
            invoiceLineSubtypeDescriptionHS = pdInvoiceLineType.getDescriptionForInvoiceLineSubtypeBasedOnTypes(11, 0, 30, null);
        } catch (Exception e) {
            invoiceLineSubtypeDescriptionHS = null;
        }
        return invoiceLineSubtypeDescriptionHS;
    }
	
	public ARTransactionType getInvARTransactionType()throws ServerArchipelException{
		return (ARTransactionType) pdARTransactionType.getARTransactionType("D", 1);
	}

	public CostCenter getDefaultCostCenter(long customerID) throws ServerArchipelException {
		// The first cost center listed for the customer is the default; null when the customer has
		// none.
		ArrayList costCenters = pdCostCenter.getInfoCollection(customerID);
		if (costCenters == null || costCenters.size() == 0)
			return null;
		return (CostCenter)costCenters.get(0);
	}

	/**
	 * Retrieve invoicelinetype for the turnover groups (all)
	 * @return invoiceLineTypes
	 */
	public ArrayList<InvoiceLineType> retrieveInvoiceLineTypeForTurnoverGroups() throws ServerArchipelException {
        // A null criteria loads every invoice line type, not only those of the current plant.
        return pdInvoiceLineType.getCollection(null);
    }

	/**
	 * Retrieve TurnoverGroup per InvoiceLineType 
	 * @return turnoverGroupPerInvoiceLineType (HashMap<invoicelinetype, turnovergroup>)
	 */
	public Map<Integer, TurnoverGroup> retrievTurnoverGroupPerInvoiceLineType() throws ServerArchipelException{
		Map<Integer, TurnoverGroup> turnoverGroupPerInvoiceLineType = new HashMap<>();	
		ArrayList invoiceLineTypes = retrieveInvoiceLineTypeForTurnoverGroups();
		Iterator<InvoiceLineType> it = invoiceLineTypes.iterator();
		while(it.hasNext()){
			InvoiceLineType invLineType = it.next();
			// Null entries are skipped, and a repeated type number keeps the turnover group of the
			// last one.
			if(invLineType != null){
				turnoverGroupPerInvoiceLineType.put(invLineType.getType(), invLineType.getTurnoverGroup());
			}
		}
		return turnoverGroupPerInvoiceLineType;
	}
	
	/**
	 * Retrieve credit squeeze turnover group
	 * @param session
	 * @return TurnoverGroup
	 */
	public TurnoverGroup getTgCreditSqueeze(Session session) throws ServerArchipelException{
		// The lookup is keyed by the ID of the session's current business unit.
		return (TurnoverGroup) pdPlant.creditSqueezeTGOfBU(session.getCurrentBusinessUnit().getID());
	}

}
