package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTaxGroup extends IPersistenceDelegate<TaxGroup> {

	TaxGroup getRelatedTaxGroup(int type, long parentID, long countryID) throws ServerArchipelException;
	TaxGroup getRelatedTaxGroupPerCustomer(int type, long parentID, long customerID, int taxType, Date date) throws ServerArchipelException;
	TaxGroup getTaxGroupForCode(String code, long countryID) throws ServerArchipelException;
	Hashtable getTaxGroupPerInvoiceLineSubType(long countryID) throws ServerArchipelException;
	ArrayList loadTaxGroupsForCountry(long countryID) throws ServerArchipelException;

	/** The rate (percent) of the tax group on the date: that of its latest start date up to the date, 0 without one. */
	double getActiveTaxRate(long taxGroupID, Date date) throws ServerArchipelException;
}
