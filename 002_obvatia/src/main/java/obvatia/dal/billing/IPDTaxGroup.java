/*
 * Persistence contract for tax groups, adding the lookups that decide which group applies. A group
 * can be found by a related object's type and parent id in a country or for a customer, by code,
 * per invoice line sub type, per state, or for an auto-replacement invoice line type. A further
 * lookup gives the rate a group has on a date.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTaxGroup extends IPersistenceDelegate<TaxGroup> {

	TaxGroup getRelatedTaxGroup(int type, long parentID, long countryID) throws ServerArchipelException;
	/**
	 * Differs from getRelatedTaxGroup by resolving for a customer rather than a country, and takes
	 * a tax type and a date besides.
	 */
	TaxGroup getRelatedTaxGroupPerCustomer(int type, long parentID, long customerID, int taxType, Date date) throws ServerArchipelException;
	TaxGroup getTaxGroupForCode(String code, long countryID) throws ServerArchipelException;
	Hashtable getTaxGroupPerInvoiceLineSubType(long countryID) throws ServerArchipelException;
	ArrayList loadTaxGroupsForCountry(long countryID) throws ServerArchipelException;

	/** The rate (percent) of the tax group on the date: that of its latest start date up to the date, 0 without one. */
	double getActiveTaxRate(long taxGroupID, Date date) throws ServerArchipelException;

	/**
	 * The tax groups defined for the state (TAXDEFINITION) that the invoice line type (its number) may carry: those
	 * that its sub types name, or all of the state's when its sub types name none; by code.
	 */
	ArrayList loadStatesTaxGroups(long statesID, long invoiceLineType) throws ServerArchipelException;

	/** The tax group of the customer's product on a line of the invoice line type (its id) in the country; null when none. */
	TaxGroup getRelatedTaxGroupForAutoReplacementInvoiceLineType(long customerID, long productID, long countryID, long invoiceLineTypeID)
			throws ServerArchipelException;
}
