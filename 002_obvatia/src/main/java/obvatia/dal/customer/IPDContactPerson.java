/*
 * Contact person persistence delegate. Besides the generic operations, it checks whether a contact
 * may be inactivated and builds the overview lists per customer number and type. It lists a
 * customer's contacts, either against a general price list or by contact and active flag. It also
 * finds or sets the invoice contact, loads a contact by number and saves a customer's whole
 * contact list in one call.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.ContactPerson;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContactPerson extends IPersistenceDelegate<ContactPerson> {

	boolean canInactivateContactPerson(long contactPersonID) throws ServerArchipelException;
	boolean existsContactPersonOverview(long customerNumber, int overviewType) throws ServerArchipelException;
	ArrayList getContactPersonOverview(long customerNumber, int custType) throws ServerArchipelException;
	ArrayList getInfoCollection(long customerID, long generalPriceListID) throws ServerArchipelException;
	ArrayList getInfoCollection(long customerID, long contactPersonID, boolean showActiveOnly) throws ServerArchipelException;
	ContactPerson getInvoiceContactPerson(long customerID) throws ServerArchipelException;
	ContactPerson loadContactPersonByNumber(int contactNumber, long customerID) throws ServerArchipelException;
	void storeAll(long customerID, ArrayList contactPersons) throws ServerArchipelException;
	void updateInvoiceContactPerson(Object contactPersonID, long customerID) throws ServerArchipelException;
}
