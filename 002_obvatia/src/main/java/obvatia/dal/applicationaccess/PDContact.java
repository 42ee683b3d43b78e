/*
 * Maps CONTACT records to Contact through PDTable. A record holds the call number, customer,
 * department, contact person, category, cause and stop, plus the users who created, followed up,
 * progressed and closed it, and the date of each step. Most references are read as bare ID
 * holders, and loadDetails then fills in the customer, category and cause with one query each.
 * getSequenceNextVal hands out numbers from a named database sequence after checking the
 * characters of the name.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

@Repository
public class PDContact extends PDTable<Contact> implements IPDContact {

	/**
	 * readColumns and bindColumns walk these 24 data columns in exactly this order, so adding or
	 * moving a column means changing all three places together.
	 */
	public PDContact() {
		super("CONTACT", "CONTACT_ID", "CALLNUMBER", "BUSINESSUNIT_ID", "CUSTOMER_ID", "DEPARTMENT_ID", "CONTACTPERSON_ID", "CONTACTPERSONNAME",
				"CONTACTCATEGORY_ID", "CONTACTCAUSE_ID", "CONTACTNOTES", "PRIORITY", "STATUS", "STOP_ID", "SHOWONROUTELIST", "CREATEDBYUSER_ID",
				"CREATEDBYUSERNAME", "FOLLOWUPBYUSER_ID", "FOLLOWUPBYUSERNAME", "FOLLOWUPNOTES", "FOLLOWUPDATE", "INPROGRESSBYUSER_ID", "CLOSEDBYUSER_ID",
				"NEWDATE", "INPROGRESSDATE", "CLOSEDATE");
	}

	@Override
	protected Contact newRow(long id) {
		return new Contact(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Contact po) throws SQLException {
		po.setCallNumber(rs.getLong(index++));
		long businessUnitID = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		// CUSTOMER_ID and DEPARTMENT_ID are read into CustomerLink and DepartmentLink holders
		// carrying only that ID.
		long customerLinkID = rs.getLong(index++);
		po.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerLinkID));
		long departmentLinkID = rs.getLong(index++);
		po.setDepartmentLink(rs.wasNull() ? null : new DepartmentLink(departmentLinkID));
		long contactPersonID = rs.getLong(index++);
		po.setContactPerson(rs.wasNull() ? null : new ContactPerson(contactPersonID));
		po.setContactPersonName(rs.getString(index++));
		long contactCategoryID = rs.getLong(index++);
		po.setContactCategory(rs.wasNull() ? null : new ContactCategory(contactCategoryID));
		long contactCauseID = rs.getLong(index++);
		po.setContactCause(rs.wasNull() ? null : new ContactCause(contactCauseID));
		po.setContactNotes(rs.getString(index++));
		po.setPriority(rs.getInt(index++));
		po.setStatus(rs.getInt(index++));
		long stopID = rs.getLong(index++);
		po.setStop(rs.wasNull() ? null : new Stop(stopID));
		// A stored 1 means the contact is shown on the route list and any other value means it is
		// not; binding writes only 1 or 0.
		po.setShowOnRouteList(rs.getInt(index++) == 1);
		long createdByUserID = rs.getLong(index++);
		po.setCreatedByUser(rs.wasNull() ? null : new SysUserProfile(createdByUserID));
		// The user names are columns of CONTACT itself, read next to the user IDs rather than
		// loaded from the users.
		po.setCreatedByUserName(rs.getString(index++));
		long followUpByUserID = rs.getLong(index++);
		po.setFollowUpByUser(rs.wasNull() ? null : new SysUserProfile(followUpByUserID));
		po.setFollowUpByUserName(rs.getString(index++));
		po.setFollowUpNotes(rs.getString(index++));
		po.setFollowUpdate(rs.getTimestamp(index++));
		long inProgressByUserID = rs.getLong(index++);
		po.setInProgressByUser(rs.wasNull() ? null : new SysUserProfile(inProgressByUserID));
		long closedByUserID = rs.getLong(index++);
		po.setClosedByUser(rs.wasNull() ? null : new SysUserProfile(closedByUserID));
		// The three step dates are read and bound as SQL dates without a time of day, while
		// FOLLOWUPDATE is read and bound as a full timestamp.
		po.setNewDate(rs.getDate(index++));
		po.setInprogressDate(rs.getDate(index++));
		po.setCloseDate(rs.getDate(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Contact po) throws SQLException {
		stmt.setLong(index++, po.getCallNumber());
		setID(stmt, index++, po.getBusinessUnit());
		setID(stmt, index++, po.getCustomerLink());
		setID(stmt, index++, po.getDepartmentLink());
		setID(stmt, index++, po.getContactPerson());
		stmt.setString(index++, po.getContactPersonName());
		setID(stmt, index++, po.getContactCategory());
		setID(stmt, index++, po.getContactCause());
		stmt.setString(index++, po.getContactNotes());
		stmt.setInt(index++, po.getPriority());
		stmt.setInt(index++, po.getStatus());
		setID(stmt, index++, po.getStop());
		stmt.setInt(index++, po.isShowOnRouteList() ? 1 : 0);
		setID(stmt, index++, po.getCreatedByUser());
		stmt.setString(index++, po.getCreatedByUserName());
		setID(stmt, index++, po.getFollowUpByUser());
		stmt.setString(index++, po.getFollowUpByUserName());
		stmt.setString(index++, po.getFollowUpNotes());
		stmt.setTimestamp(index++, po.getFollowUpdate());
		setID(stmt, index++, po.getInProgressByUser());
		setID(stmt, index++, po.getClosedByUser());
		stmt.setDate(index++, po.getNewDate());
		stmt.setDate(index++, po.getInprogressDate());
		stmt.setDate(index++, po.getCloseDate());
		return index;
	}

	/** The contact's customer with its number and name, and its category and cause with their code and description in the user's language. */
	@Override
	public void loadDetails(Contact po) throws ServerArchipelException {
		CustomerLink customerLink = po.getCustomerLink();
		if (customerLink != null) {
			// Each present reference costs one query, and a reference whose row is missing keeps
			// only its ID.
			ArrayList<Object[]> rows = queryRows("select CUSTOMERNUMBER, NAME from CUSTOMER where CUSTOMER_ID = ?", customerLink.getID());
			if (!rows.isEmpty()) {
				// The number column comes back as some Number type, so it is converted through
				// Number, and a NULL number becomes 0.
				customerLink.setCustomerNumber(rows.get(0)[0] != null ? ((Number) rows.get(0)[0]).longValue() : 0);
				customerLink.setName((String) rows.get(0)[1]);
			}
		}
		ContactCategory contactCategory = po.getContactCategory();
		if (contactCategory != null) {
			ArrayList<Object[]> rows = queryRows("select CODE, DESCRIPTION from CONTACTCATEGORY where CONTACTCATEGORY_ID = ?", contactCategory.getID());
			if (!rows.isEmpty()) {
				contactCategory.setCode((String) rows.get(0)[0]);
				// Only one description is read, and descriptions files it under the session's
				// current language, so the map holds at most that one entry.
				contactCategory.setDescriptions(descriptions((String) rows.get(0)[1]));
			}
		}
		ContactCause contactCause = po.getContactCause();
		if (contactCause != null) {
			ArrayList<Object[]> rows = queryRows("select CODE, DESCRIPTION from CONTACTCAUSE where CONTACTCAUSE_ID = ?", contactCause.getID());
			if (!rows.isEmpty()) {
				contactCause.setCode((String) rows.get(0)[0]);
				contactCause.setDescriptions(descriptions((String) rows.get(0)[1]));
			}
		}
	}

	/** The description as the one of the user's language. */
	private HashMap<Long,String> descriptions(String description) {
		// A null description gives an empty map rather than a null value. The language ID comes
		// from the current session, so the key depends on the caller's session.
		HashMap<Long,String> descriptions = new HashMap<Long,String>();
		if (description != null) {
			descriptions.put(Long.valueOf(getSession().getCurrentLanguage().getID()), description);
		}
		return descriptions;
	}

	/**
	 * The next value of the named sequence (such as the contact numbers of a business unit).
	 */
	public long getSequenceNextVal(String sequenceName) throws ServerArchipelException {
		try {
			// Only letters, digits and underscores are allowed. A name such as SEQ_CONTACT passes,
			// while one holding a space or a quote is refused before it reaches getSequenceNextID.
			if (!sequenceName.matches("[A-Za-z0-9_]+")) {
				throw new SQLException("Invalid sequence name " + sequenceName);
			}
			return getSequenceNextID(Transaction.getConnection(), sequenceName);
		} catch (Exception e) {
			// A refused name and any database error both go to ExceptionHandlerServer; -1 is
			// returned only if handle returns without throwing.
			ExceptionHandlerServer.handle(e);
		}
		return -1;
	}
}
