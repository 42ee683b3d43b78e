/*
 * Persistence contract for special charges. It adds a customer special charge's tax group, related
 * children loaded from SQL text and ordering that the caller supplies, and the ids of the charges
 * to process for a price list, date and customer.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;

public interface IPDSpecialCharge extends IPersistenceDelegate<SpecialCharge> {

	TaxGroup getSpecialChargeTaxGroup(long customerID, long customerSpecialChargeID) throws ServerArchipelException;
	ArrayList loadRelatedChildren(String sql, long parentID, String orderBy) throws ServerArchipelException;

	ArrayList<Long> getAllSpecialChargeIDForProcessing(long generalPriceListID, Date dateInactive, long customerID) throws ServerArchipelException;

}
