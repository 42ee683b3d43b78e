/*
 * Reads city and county tax authorities and their dated tax rates; nothing here writes them.
 * loadInfo fills the code and name through the LOAD select set in the constructor. loadDetails
 * runs its own query to attach the rate list. create, store and getCollection all throw
 * UnsupportedOperationException, so only loading by id works.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.TaxRate;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The city and county tax authorities of US customers (CITYCOUNTY): their code and name, and their tax rates per
 * tax type, each from its start date on (CITYCOUNTYTAXRATE).
 */
@Repository
public class PDCityCounty extends PersistenceDelegate<CityCounty> implements IPDCityCounty {

	public PDCityCounty() {
		// Only LOAD is set. This delegate has no insert, update or delete SQL.
		LOAD = "select TAXAUTHORITYCODE, NAME from CITYCOUNTY where CITYCOUNTY_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CityCounty po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing authority fails with NO_DATA_FOUND instead of leaving the name empty.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setTaxAuthorityCode(rs.getString(1));
			po.setName(rs.getString(2));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The tax rates of the authority. */
	@Override
	public void loadDetails(CityCounty po) throws ServerArchipelException {
		ArrayList taxRates = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rates come ascending by STARTDATE, so the rates of one tax type follow each other in
			// the order they took effect.
			stmt = prepare("select CITYCOUNTYTAXRATE_ID, TAXTYPE, STARTDATE, RATE from CITYCOUNTYTAXRATE where CITYCOUNTY_ID = ? order by STARTDATE",
					po.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				TaxRate taxRate = new TaxRate(rs.getLong(1));
				taxRate.setTaxType(rs.getInt(2));
				taxRate.setStartDate(rs.getDate(3));
				taxRate.setRate(rs.getDouble(4));
				taxRates.add(taxRate);
			}
		} catch (SQLException e) {
			// On an SQL error the handler runs and the rates read so far, possibly none, are still
			// set on po.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The list replaces any rates po already held.
		po.setAllTaxRates(taxRates);
	}

	@Override
	public long create(PreparedStatement stmt, CityCounty po, long sysUserID) throws Exception {
		// Tax authorities are never created or changed through this class.
		throw new UnsupportedOperationException("PDCityCounty.create");
	}

	@Override
	public void store(PreparedStatement stmt, CityCounty po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCityCounty.store");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCityCounty.getCollection");
	}
}
