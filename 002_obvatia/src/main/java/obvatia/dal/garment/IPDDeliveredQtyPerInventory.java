package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The quantities delivered per wearer inventory on a driving date (table DELIVEREDQTYPERINVENTORY), charged once.
 */
public interface IPDDeliveredQtyPerInventory {

	/** Marks the delivered quantities of the given wearer inventories on the driving date as invoiced by the invoice. */
	void setLinesToInvoiced(long invoiceHeaderID, ArrayList wearerInventories, Date drivingDate) throws ServerArchipelException;
}
