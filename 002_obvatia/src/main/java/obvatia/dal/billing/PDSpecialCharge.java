/*
 * Reads special charges and answers two lookups about customers' charges; create, store and
 * getCollection throw UnsupportedOperationException. loadInfo fills the charge from its own row
 * through a statement it prepares itself. It then reads the charge's language texts through the
 * LOAD statement it is handed. getSpecialChargeTaxGroup finds the tax group set on a customer's
 * charge. getAllSpecialChargeIDForProcessing lists the general price list's charges the customer
 * does not have yet.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The special charges (SPECIALCHARGE), with their texts per language (SPECIALCHARGE_DESC). The
 * charges are maintained elsewhere; invoicing reads them.
 */
@Repository
public class PDSpecialCharge extends PersistenceDelegate<SpecialCharge> implements IPDSpecialCharge {

	public PDSpecialCharge() {
		// LOAD reads the texts, not the charge's row, which loadInfo selects itself.
		LOAD = "select LANGUAGE_ID, DESCRIPTION from SPECIALCHARGE_DESC where SPECIALCHARGE_ID = ?";
	}

	/** Reads the charge's columns through the generic field mapping, then its texts (LOAD). */
	@Override
	public void loadInfo(PreparedStatement stmt, SpecialCharge po) throws Exception {
		ResultSet rs = null;
		PreparedStatement loadStmt = null;
		try {
			loadStmt = Transaction.getConnection().prepareStatement(
					"select " + getGenericTableFields(SpecialCharge.class) + " from SPECIALCHARGE where SPECIALCHARGE_ID = ?");
			loadStmt.setLong(1, po.getID());
			rs = loadStmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the charge id, so the generic fields are read from 2.
			genericReadDataIntoObject(rs, po, 2, SpecialCharge.class);
		} finally {
			DbUtils.close(rs, loadStmt);
		}
		// Old texts are removed first so that a reload does not add them twice.
		po.removeAllDescriptions();
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				po.addDescription(new DescriptionObject('U', new Language(rs.getLong(1)), rs.getString(2)));
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The tax group that the customer's charge is billed with; null when it has none. */
	@Override
	public TaxGroup getSpecialChargeTaxGroup(long customerID, long customerSpecialChargeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows without a tax group are left out, so null means no row for the charge or none
			// with a tax group. With several rows, the first one returned is used.
			stmt = Transaction.getConnection().prepareStatement(
					"select TAXGROUP_ID from CUSTOMERSPECIALCHARGE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ? and TAXGROUP_ID is not null");
			stmt.setLong(1, customerID);
			// customerSpecialChargeID is matched against SPECIALCHARGE_ID.
			stmt.setLong(2, customerSpecialChargeID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new TaxGroup(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The special charges that have a price in the general price list starting before the date the
	 * customer's price list ends (any, without that date) and that the customer does not have yet.
	 */
	@Override
	public ArrayList<Long> getAllSpecialChargeIDForProcessing(long generalPriceListID, Date dateInactive, long customerID) throws ServerArchipelException {
		ArrayList<Long> specialChargeIDs = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// distinct because a charge can have several price rows. The date is bound twice: a
			// null date makes "cast(? as date) is null" true and drops the start date limit.
			// Otherwise only prices starting on or before the date count.
			stmt = Transaction.getConnection().prepareStatement(
					"select distinct GSCP.SPECIALCHARGE_ID from GENERALSPECIALCHARGEPRICE GSCP "
					+ "where GSCP.GENERALPRICELIST_ID = ? and (cast(? as date) is null or GSCP.STARTDATE <= ?) "
					+ "and not exists (select 1 from CUSTOMERSPECIALCHARGE CSC where CSC.CUSTOMER_ID = ? and CSC.SPECIALCHARGE_ID = GSCP.SPECIALCHARGE_ID) "
					+ "order by GSCP.SPECIALCHARGE_ID");
			stmt.setLong(1, generalPriceListID);
			stmt.setDate(2, dateInactive);
			stmt.setDate(3, dateInactive);
			stmt.setLong(4, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				specialChargeIDs.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return specialChargeIDs;
	}

	@Override
	public long create(PreparedStatement stmt, SpecialCharge po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSpecialCharge.create");
	}

	@Override
	public void store(PreparedStatement stmt, SpecialCharge po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSpecialCharge.store");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSpecialCharge.getCollection");
	}
}
