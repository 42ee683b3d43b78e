/*
 * Maps CONTACTPERSON rows to ContactPerson objects and answers the customer screen's questions
 * about them: the invoice contact person, a contact by number, lists filtered by activity, and
 * overviews by customer number. Most lookups build SelectionCriteria for the base getCollection;
 * saving walks a list and stores each entry by its flag. The invoice contact flag is set for a
 * whole customer in one UPDATE, so only the chosen person keeps Y.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The CONTACTPERSON rows: the contact persons of a customer, by name; one of them may be the customer's
 * invoice contact person.
 */
@Repository
public class PDContactPerson extends PDTable<ContactPerson> implements IPDContactPerson {

	public PDContactPerson() {
		super("CONTACTPERSON", "NAME", "CUSTOMER_ID", "NAME", "ACTIVE", "INVOICECONTACTPERSON");
	}

	@Override
	protected ContactPerson newRow(long id) {
		return new ContactPerson(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ContactPerson contactPerson) throws SQLException {
		contactPerson.setCustomer(new Customer(rs.getLong(index++)));
		contactPerson.setName(rs.getString(index++));
		// ACTIVE 1 means active; 0, any other number or NULL read as inactive.
		contactPerson.setActive(rs.getInt(index++) == 1);
		// Only the exact string Y marks the invoice contact person; N, NULL or anything else does
		// not.
		contactPerson.setInvoiceContactPerson("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ContactPerson contactPerson) throws SQLException {
		setID(stmt, index++, contactPerson.getCustomer());
		stmt.setString(index++, contactPerson.getName());
		// Booleans are written back in the forms readColumns accepts, 1 or 0 and Y or N, so a read
		// and store round trip keeps them.
		stmt.setInt(index++, contactPerson.isActive() ? 1 : 0);
		stmt.setString(index++, contactPerson.isInvoiceContactPerson() ? "Y" : "N");
		return index;
	}

	/** The customer's invoice contact person; null when it has none. */
	@Override
	public ContactPerson getInvoiceContactPerson(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		sc.addCondition("INVOICECONTACTPERSON", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		ArrayList<ContactPerson> contactPersons = getCollection(sc);
		// Should several rows carry Y, the first by name is returned.
		return contactPersons.isEmpty() ? null : contactPersons.get(0);
	}

	/** Saves the contact persons of the customer by their db flag: 'I' inserted, 'U' updated, 'D' removed. */
	@Override
	public void storeAll(long customerID, ArrayList contactPersons) throws ServerArchipelException {
		// A null list is nothing to save, not an error.
		if (contactPersons == null) {
			return;
		}
		for (Object o : contactPersons) {
			ContactPerson contactPerson = (ContactPerson) o;
			// Every entry is tied to the customer passed in before storing, whatever customer it
			// held before.
			contactPerson.setCustomer(new Customer(customerID));
			storeByFlag(contactPerson);
		}
	}

	@Override
	public boolean canInactivateContactPerson(long contactPersonID) throws ServerArchipelException {
		// True when no row has this id with flag Y, so it is also true for an id that does not
		// exist.
		return selectValue("SELECT 1 FROM CONTACTPERSON WHERE CONTACTPERSON_ID = ? AND INVOICECONTACTPERSON = ?", contactPersonID, "Y") == null;
	}

	@Override
	/** Whether the customer with the number has contact persons. */
	public boolean existsContactPersonOverview(long customerNumber, int overviewType) throws ServerArchipelException {
		// Builds the whole overview only to test it for emptiness; overviewType plays no part.
		return !getContactPersonOverview(customerNumber, overviewType).isEmpty();
	}

	@Override
	/** The contact persons of the customer with the number, by name. */
	public ArrayList getContactPersonOverview(long customerNumber, int custType) throws ServerArchipelException {
		// One customer number may match several CUSTOMER rows, so the contact persons of all of
		// them are collected with IN; custType plays no part.
		ArrayList<Object> customerIDs = selectColumn("SELECT CUSTOMER_ID FROM CUSTOMER WHERE CUSTOMERNUMBER = ?", customerNumber);
		if (customerIDs.isEmpty()) {
			return new ArrayList<ContactPerson>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.IN, customerIDs, SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	public ArrayList getInfoCollection(long customerID, long generalPriceListID) throws ServerArchipelException {
		// generalPriceListID is not used; -1 as contact id together with false for showActiveOnly
		// returns every contact person of the customer.
		return getInfoCollection(customerID, -1L, false);
	}

	@Override
	public ArrayList getInfoCollection(long customerID, long contactPersonID, boolean showActiveOnly) throws ServerArchipelException {
		ArrayList<ContactPerson> contactPersons = new ArrayList<ContactPerson>();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		for (ContactPerson contactPerson : getCollection(sc)) {
			// With showActiveOnly an inactive person still stays when its id equals
			// contactPersonID: for inactive 5 and active 6, contactPersonID 5 keeps both, any
			// other id keeps only 6.
			if (!showActiveOnly || contactPerson.isActive() || contactPerson.getID() == contactPersonID) {
				contactPersons.add(contactPerson);
			}
		}
		return contactPersons;
	}

	@Override
	/** The customer's contact person with the number (CONTACTPERSONNUMBER); null when it has none. */
	public ContactPerson loadContactPersonByNumber(int contactNumber, long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		sc.addCondition("CONTACTPERSONNUMBER", SelectionCriteria.EQUAL, Integer.valueOf(contactNumber), SelectionCriteria.AND);
		ArrayList<ContactPerson> contactPersons = getCollection(sc);
		return contactPersons.isEmpty() ? null : contactPersons.get(0);
	}

	@Override
	public void updateInvoiceContactPerson(Object contactPersonID, long customerID) throws ServerArchipelException {
		// One statement sets Y on the given person and N on every other person of the customer; an
		// id that is not of this customer leaves all of them at N.
		update("UPDATE CONTACTPERSON SET INVOICECONTACTPERSON = CASE WHEN CONTACTPERSON_ID = ? THEN ? ELSE ? END WHERE CUSTOMER_ID = ?", contactPersonID,
				"Y", "N", customerID);
	}
}
