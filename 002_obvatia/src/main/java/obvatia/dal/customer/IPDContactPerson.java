package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.ContactPerson;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContactPerson extends IPersistenceDelegate<ContactPerson> {

	boolean canInactivateContactPerson(long p0) throws ServerArchipelException;
	boolean existsContactPersonOverview(long p0, int p1) throws ServerArchipelException;
	ArrayList getContactPersonOverview(long p0, int p1) throws ServerArchipelException;
	ArrayList getInfoCollection(long p0, long p1) throws ServerArchipelException;
	ArrayList getInfoCollection(long p0, long p1, boolean p2) throws ServerArchipelException;
	ContactPerson getInvoiceContactPerson(long p0) throws ServerArchipelException;
	ContactPerson loadContactPersonByNumber(int p0, long p1) throws ServerArchipelException;
	void storeAll(long p0, ArrayList p1) throws ServerArchipelException;
	void updateInvoiceContactPerson(Object p0, long p1) throws ServerArchipelException;
}
