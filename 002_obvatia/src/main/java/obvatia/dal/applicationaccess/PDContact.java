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
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

	private static final String SELECT = "select CONTACT_ID, CALLNUMBER, BUSINESSUNIT_ID, CUSTOMER_ID, DEPARTMENT_ID, CONTACTPERSON_ID, CONTACTPERSONNAME, CONTACTCATEGORY_ID, CONTACTCAUSE_ID, CONTACTNOTES, PRIORITY, STATUS, STOP_ID, SHOWONROUTELIST, CREATEDBYUSER_ID, CREATEDBYUSERNAME, FOLLOWUPBYUSER_ID, FOLLOWUPBYUSERNAME, FOLLOWUPNOTES, FOLLOWUPDATE, INPROGRESSBYUSER_ID, CLOSEDBYUSER_ID, NEWDATE, INPROGRESSDATE, CLOSEDATE, SYSTEMUSER_ID, TIMESTAMP from CONTACT";

	public PDContact() {
		CREATE = "insert into CONTACT (CONTACT_ID, CALLNUMBER, BUSINESSUNIT_ID, CUSTOMER_ID, DEPARTMENT_ID, CONTACTPERSON_ID, CONTACTPERSONNAME, CONTACTCATEGORY_ID, CONTACTCAUSE_ID, CONTACTNOTES, PRIORITY, STATUS, STOP_ID, SHOWONROUTELIST, CREATEDBYUSER_ID, CREATEDBYUSERNAME, FOLLOWUPBYUSER_ID, FOLLOWUPBYUSERNAME, FOLLOWUPNOTES, FOLLOWUPDATE, INPROGRESSBYUSER_ID, CLOSEDBYUSER_ID, NEWDATE, INPROGRESSDATE, CLOSEDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(27) + ")";
		STORE = "update CONTACT set CALLNUMBER = ?, BUSINESSUNIT_ID = ?, CUSTOMER_ID = ?, DEPARTMENT_ID = ?, CONTACTPERSON_ID = ?, CONTACTPERSONNAME = ?, CONTACTCATEGORY_ID = ?, CONTACTCAUSE_ID = ?, CONTACTNOTES = ?, PRIORITY = ?, STATUS = ?, STOP_ID = ?, SHOWONROUTELIST = ?, CREATEDBYUSER_ID = ?, CREATEDBYUSERNAME = ?, FOLLOWUPBYUSER_ID = ?, FOLLOWUPBYUSERNAME = ?, FOLLOWUPNOTES = ?, FOLLOWUPDATE = ?, INPROGRESSBYUSER_ID = ?, CLOSEDBYUSER_ID = ?, NEWDATE = ?, INPROGRESSDATE = ?, CLOSEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACT_ID = ?";
		REMOVE = "delete from CONTACT where CONTACT_ID = ?";
		LOAD = SELECT + " where CONTACT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTACT where CONTACT_ID = ? for update";
	}

	private static void read(ResultSet rs, Contact po) throws SQLException {
		int index = 2;
		po.setCallNumber(rs.getLong(index++));
		long businessUnitID = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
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
		po.setShowOnRouteList(rs.getInt(index++) == 1);
		long createdByUserID = rs.getLong(index++);
		po.setCreatedByUser(rs.wasNull() ? null : new SysUserProfile(createdByUserID));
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
		po.setNewDate(rs.getDate(index++));
		po.setInprogressDate(rs.getDate(index++));
		po.setCloseDate(rs.getDate(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Contact po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, Contact po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CONTACT");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, po.getCallNumber());
		if (po.getBusinessUnit() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getBusinessUnit().getID());
		}
		if (po.getCustomerLink() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getCustomerLink().getID());
		}
		if (po.getDepartmentLink() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getDepartmentLink().getID());
		}
		if (po.getContactPerson() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getContactPerson().getID());
		}
		stmt.setString(index++, po.getContactPersonName());
		if (po.getContactCategory() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getContactCategory().getID());
		}
		if (po.getContactCause() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getContactCause().getID());
		}
		stmt.setString(index++, po.getContactNotes());
		stmt.setInt(index++, po.getPriority());
		stmt.setInt(index++, po.getStatus());
		if (po.getStop() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getStop().getID());
		}
		stmt.setInt(index++, po.isShowOnRouteList() ? 1 : 0);
		if (po.getCreatedByUser() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getCreatedByUser().getID());
		}
		stmt.setString(index++, po.getCreatedByUserName());
		if (po.getFollowUpByUser() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getFollowUpByUser().getID());
		}
		stmt.setString(index++, po.getFollowUpByUserName());
		stmt.setString(index++, po.getFollowUpNotes());
		stmt.setTimestamp(index++, po.getFollowUpdate());
		if (po.getInProgressByUser() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getInProgressByUser().getID());
		}
		if (po.getClosedByUser() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getClosedByUser().getID());
		}
		stmt.setDate(index++, po.getNewDate());
		stmt.setDate(index++, po.getInprogressDate());
		stmt.setDate(index++, po.getCloseDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Contact po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Contact po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<Contact> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Contact> al = new ArrayList<Contact>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CONTACT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Contact po = new Contact(rs.getLong(1));
				read(rs, po);
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The next value of the named sequence (such as the contact numbers of a business unit).
	 */
	public long getSequenceNextVal(String sequenceName) throws ServerArchipelException {
		try {
			if (!sequenceName.matches("[A-Za-z0-9_]+")) {
				throw new SQLException("Invalid sequence name " + sequenceName);
			}
			return getSequenceNextID(Transaction.getConnection(), sequenceName);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return -1;
	}
}
