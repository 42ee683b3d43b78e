/*
 * Maps MASTERAGREEMENT rows for PDCodeTable. The code and the columns named in the constructor are
 * read and bound in one order, and nullable references and numbers are kept as null rather than 0.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.MasterAgreement;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The master agreements that contracts are made under (MASTERAGREEMENT, CONTRACT.MASTERAGREEMENT_ID): the owning
 * customer, the country and user group, the sign and start dates, the duration, the automatic extension period and
 * the term of notice.
 */
@Repository
public class PDMasterAgreement extends PDCodeTable<MasterAgreement> implements IPDMasterAgreement {

	public PDMasterAgreement() {
		super("MASTERAGREEMENT", "DESCRIPTION", "COUNTRY_ID", "CUSTOMER_ID", "USERGROUP_ID", "SIGNDATE", "STARTDATE", "AUTEXTENSIONPERIOD", "DURATION",
				"TERMOFNOTICE");
	}

	@Override
	protected MasterAgreement newRow(long id) {
		return new MasterAgreement(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, MasterAgreement agreement) throws SQLException {
		agreement.setCode(rs.getString(index++));
		agreement.setDescription(rs.getString(index++));
		// wasNull must be checked right after each getLong, because getLong gives 0 for NULL; a
		// NULL country, customer or user group leaves the reference null.
		long id = rs.getLong(index++);
		agreement.setCountry(rs.wasNull() ? null : new Country(id));
		id = rs.getLong(index++);
		agreement.setCustomerLink(rs.wasNull() ? null : new CustomerLink(id));
		id = rs.getLong(index++);
		agreement.setUserGroup(rs.wasNull() ? null : new UserGroup(id));
		agreement.setSignDate(rs.getDate(index++));
		agreement.setStartDate(rs.getDate(index++));
		// Unlike duration and term of notice, a NULL extension period is read as 0, not as null.
		agreement.setAutExtensionPeriod(rs.getInt(index++));
		int duration = rs.getInt(index++);
		agreement.setDuration(rs.wasNull() ? null : Integer.valueOf(duration));
		int termOfNotice = rs.getInt(index++);
		agreement.setTermOfNotice(rs.wasNull() ? null : Integer.valueOf(termOfNotice));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, MasterAgreement agreement) throws SQLException {
		// The code is bound first, ahead of the constructor's columns, in the same order
		// readColumns reads it.
		stmt.setString(index++, agreement.getCode());
		stmt.setString(index++, agreement.getDescription());
		setID(stmt, index++, agreement.getCountry());
		setID(stmt, index++, agreement.getCustomerLink());
		setID(stmt, index++, agreement.getUserGroup());
		stmt.setDate(index++, agreement.getSignDate());
		stmt.setDate(index++, agreement.getStartDate());
		stmt.setInt(index++, agreement.getAutExtensionPeriod());
		// setObject with Types.NUMERIC binds a null Integer as SQL NULL, matching the way duration
		// and term of notice are read.
		stmt.setObject(index++, agreement.getDuration(), Types.NUMERIC);
		stmt.setObject(index++, agreement.getTermOfNotice(), Types.NUMERIC);
		return index;
	}

	/** The master agreements that the search field's criteria select, by code. */
	public ArrayList<MasterAgreement> dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The criteria go to getCollection unchanged.
		return getCollection(sc);
	}
}
