/*
 * Reads consignment notes from CONSIGNMENTNOTE for the web portal and writes none.
 * getConsignmentNotesForWeb adds the customer condition to the caller's criteria, and
 * getCollection runs SELECT with them, ordered by NOTENUMBER. Property names used in the criteria
 * become columns through getDBColumnByProperty.
 */
package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The consignment notes of the customers (CONSIGNMENTNOTE): number, date and customer, as the web portal lists them.
 * The calls on one row are reached by nothing and throw.
 */
@Repository
public class PDConsignmentNote extends PersistenceDelegate<ConsignmentNote> implements IPDConsignmentNote {

	/**
	 * Columns 1 to 6 are what the mapper in getCollection reads by position.
	 */
	private static final String SELECT = "select CONSIGNMENTNOTE_ID, NOTENUMBER, CUSTOMER_ID, CONSIGNMENTDATE, SYSTEMUSER_ID, TIMESTAMP from CONSIGNMENTNOTE";

	/** The customer's consignment notes that meet the criteria, by number. */
	public ArrayList<ConsignmentNote> getConsignmentNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException {
		// The caller's criteria object is changed in place, not copied, so after the call it also
		// holds the customer condition. A null gives a fresh criteria holding only that condition.
		SelectionCriteria customerCriteria = sc != null ? sc : new SelectionCriteria();
		// "customer" is a property name, which getDBColumnByProperty turns into CUSTOMER_ID.
		customerCriteria.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		return getCollection(customerCriteria);
	}

	@Override
	public long create(PreparedStatement stmt, ConsignmentNote note, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDConsignmentNote.create");
	}

	@Override
	public void store(PreparedStatement stmt, ConsignmentNote note, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDConsignmentNote.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ConsignmentNote note) throws Exception {
		throw new UnsupportedOperationException("PDConsignmentNote.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// NOTENUMBER is the order clause that selectObjects receives; the lambda maps one row to a
		// note.
		return selectObjects(SELECT, sc, "NOTENUMBER", rs -> {
			ConsignmentNote note = new ConsignmentNote(rs.getLong(1));
			note.setNoteNumber(rs.getLong(2));
			// A customer ID of 0 or less, including the 0 that getLong returns for NULL, leaves
			// the note without a customer.
			note.setCustomer(rs.getLong(3) > 0 ? new Customer(rs.getLong(3)) : null);
			note.setConsignmentDate(rs.getDate(4));
			note.setSystemUserID(rs.getLong(5));
			note.setTimestamp(rs.getTimestamp(6));
			return note;
		});
	}

	/** The columns of the properties that the web portal's search names. */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("noteNumber".equals(property)) {
			return "NOTENUMBER";
		} else if ("customer".equals(property)) {
			return "CUSTOMER_ID";
		} else if ("consignmentDate".equals(property)) {
			return "CONSIGNMENTDATE";
		}
		// Any other name passes through as the column name.
		return property;
	}
}
