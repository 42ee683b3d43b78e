/*
 * Loads a range of OR set items into a cart through one data-layer call, then turns the loaded
 * count into a message text from the resource bundle.
 */
package obvatia.bl.ors;

import java.sql.Timestamp;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.garment.Stay;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;

/** The OR (operating-room) set logic that the product manager hands on to. */
@Service
public class ORSService extends GenericService {

	/**
	 * Data-layer access for unique items; this class does no checking of the code range itself.
	 */
	private IPDUniqueItem pdUniqueItem;

	/**
	 * Loads the OR set items with an ID code from the first to the last into the cart at once, with who loaded and who
	 * assembles them, where they stay, the kind of load and the treatment; gives the message of how many were loaded
	 * (the message that none were when no item has such a code).
	 */
	public String quickLoadORSAssembler(String firstUniqueItemID, String lastUniqueItemID, long cartID, double cartVolume,
			long loadEmployeeID, long assembleEmployeeID, Timestamp timestamp, Stay stay, int type, long treatmentTypeID) throws ServerArchipelException {
		// A null stay is sent as -1, so the data layer always receives a plain id.
		int loaded = pdUniqueItem.loadIntoORSCart(firstUniqueItemID, lastUniqueItemID, cartID, cartVolume, loadEmployeeID, assembleEmployeeID, timestamp,
				stay != null ? stay.getID() : -1, type, treatmentTypeID);
		// For example, 12 loaded items give "12 " followed by the msgItems_loaded text, while 0
		// gives the msgNo_items_loaded text alone.
		return loaded == 0 ? getResourceBundle().getString("msgNo_items_loaded") : loaded + " " + getResourceBundle().getString("msgItems_loaded");
	}
}
